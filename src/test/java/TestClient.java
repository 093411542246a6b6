import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * A raw socket client of the wire protocol for tests: it sends frames (command byte, four-byte
 * body length, body) and keeps every frame it receives, so next(code) can wait for one of a code
 * while frames of other codes stay queued for later.
 */
final class TestClient {

    /** One received frame; in reads its body from the start. */
    static final class Frame {
        final int code;
        final byte[] body;
        final DataInputStream in;

        Frame(int code, byte[] body) {
            this.code = code;
            this.body = body;
            this.in = new DataInputStream(new ByteArrayInputStream(body));
        }
    }

    private final Socket socket;
    private final DataOutputStream out;
    private final Vector frames = new Vector();

    TestClient(int port) throws IOException {
        socket = new Socket("localhost", port);
        socket.setTcpNoDelay(true);
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        int code = in.readUnsignedByte();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        synchronized (frames) {
                            frames.addElement(new Frame(code, body));
                            frames.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Sync, then login; returns the reply (100 logged in, 101 refused, 102 unknown name). */
    Frame login(String name, String password) throws IOException, InterruptedException {
        send(100, new byte[0]);
        send(101, new Bytes().utf(name).utf(password).utf("1.3").done());
        long end = System.currentTimeMillis() + 5000;
        Frame f = null;
        while (f == null && System.currentTimeMillis() < end) {
            f = poll(100, 50);
            if (f == null) {
                f = poll(101, 0);
            }
            if (f == null) {
                f = poll(102, 0);
            }
        }
        if (f == null) {
            throw new AssertionError("no login reply");
        }
        return f;
    }

    void send(int code, byte[] body) throws IOException {
        synchronized (out) {
            out.writeByte(code);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }

    /** The next frame of code, waiting up to five seconds; fails the test when none comes. */
    Frame next(int code) throws InterruptedException {
        Frame f = poll(code, 5000);
        if (f == null) {
            throw new AssertionError("no frame " + code);
        }
        return f;
    }

    /** The next frame of code, or null after millis. */
    Frame poll(int code, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (frames) {
            while (true) {
                for (int i = 0; i < frames.size(); i++) {
                    Frame f = (Frame) frames.elementAt(i);
                    if (f.code == code) {
                        frames.removeElementAt(i);
                        return f;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                frames.wait(left);
            }
        }
    }

    /** Drops every frame received so far. */
    void clear() {
        synchronized (frames) {
            frames.removeAllElements();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
