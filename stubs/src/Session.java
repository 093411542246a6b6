/*
 * Stand-in for the game's real server: one client connection. Its reader thread reads frames
 * (command byte, four-byte big-endian body length, body) and hands each to the server; send writes
 * one frame. account is null until the login succeeds; game and room are the ones last listed.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class Session implements Runnable {

    public Account account;
    /** The game of the last room list (102), -1 before. */
    public int game = -1;
    /** The room of the last table list (103), -1 before. */
    public int room = -1;

    private final StandInServer server;
    private final Socket socket;
    private final DataOutputStream out;
    private volatile boolean open = true;

    Session(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        socket.setTcpNoDelay(true);
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (open) {
                int code = in.readUnsignedByte();
                int length = in.readInt();
                if (length < 0 || length > 1 << 20) {
                    break;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                server.received(this, code, body);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close();
            server.closed(this);
        }
    }

    /** Sends one frame; a failed write closes the connection. */
    public void send(int code, byte[] body) {
        if (!open) {
            return;
        }
        synchronized (out) {
            try {
                out.writeByte(code);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    public void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
