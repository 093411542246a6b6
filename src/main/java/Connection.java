/*
 * The one socket to the game server. open starts a SocketConnector on its own thread and returns
 * at once. send queues a copy of a packet's frame (command byte, four-byte body length, body) for
 * the sender thread, so it may be called before the socket is up, from the paint path or from
 * the reader thread. connected is set while the socket is up; close clears it, drops the queue
 * and shuts the streams. Incoming packets go to the listener set by setHandler (AppState).
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.SocketConnection;

public final class Connection {

    private static Connection instance;

    public boolean connected;
    public boolean connecting;
    /** The run flag of the sender and reader loops. */
    public boolean active;
    public DataInputStream input;
    public Thread readerThread;
    public Handler listener;

    private SocketConnection socket;
    private DataOutputStream output;
    /** Frames waiting for the sender thread, oldest first. */
    private final Vector queue = new Vector();

    public static Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    public final void setHandler(Handler listener) {
        this.listener = listener;
    }

    public final void open(String host, int port) {
        synchronized (queue) {
            // Packets left from an earlier failed attempt are not sent on the new socket.
            queue.removeAllElements();
        }
        new Thread(new SocketConnector(this, host, port)).start();
    }

    public final void send(Packet packet) {
        byte[] body = packet.toByteArray();
        byte[] frame = new byte[body.length + 5];
        frame[0] = (byte) packet.command;
        frame[1] = (byte) (body.length >> 24);
        frame[2] = (byte) (body.length >> 16);
        frame[3] = (byte) (body.length >> 8);
        frame[4] = (byte) body.length;
        System.arraycopy(body, 0, frame, 5, body.length);
        synchronized (queue) {
            queue.addElement(frame);
            queue.notifyAll();
        }
    }

    public final void close() {
        active = false;
        connected = false;
        synchronized (queue) {
            queue.removeAllElements();
            queue.notifyAll();
        }
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
        input = null;
        output = null;
        socket = null;
    }

    static void setSocket(Connection c, SocketConnection s) {
        c.socket = s;
    }

    static SocketConnection getSocket(Connection c) {
        return c.socket;
    }

    static void setOutput(Connection c, DataOutputStream out) {
        c.output = out;
        c.connected = true;
    }

    /** The sender loop for the output stream in place now. */
    static Runnable getSender(Connection c) {
        return c.new Sender(c.output);
    }

    private final class Sender implements Runnable {

        private final DataOutputStream out;

        Sender(DataOutputStream out) {
            this.out = out;
        }

        public void run() {
            try {
                while (true) {
                    byte[] frame;
                    synchronized (queue) {
                        while (queue.isEmpty() && active && output == out) {
                            queue.wait();
                        }
                        if (!active || output != out) {
                            return;
                        }
                        frame = (byte[]) queue.elementAt(0);
                        queue.removeElementAt(0);
                    }
                    out.write(frame);
                    out.flush();
                }
            } catch (Exception e) {
                if (active && output == out) {
                    close();
                    ActionContext.connectionLost();
                }
            }
        }
    }
}
