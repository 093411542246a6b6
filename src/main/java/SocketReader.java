/*
 * The reader thread of one socket. It reads frames (command byte, four-byte body length, body),
 * reads each body whole into its own buffer and hands the packet to the connection's listener.
 * When the stream fails while the connection is still meant to be up, the connection is closed
 * and the loss is reported.
 */
import java.io.DataInputStream;

final class SocketReader implements Runnable {

    private final Connection client;
    private final DataInputStream input;

    SocketReader(Connection client) {
        this.client = client;
        this.input = client.input;
    }

    public void run() {
        try {
            while (client.active && client.input == input) {
                int command = input.readUnsignedByte();
                byte[] body = new byte[input.readInt()];
                input.readFully(body);
                Packet packet = new Packet(command, body);
                try {
                    if (client.listener != null) {
                        client.listener.handleMessage(packet);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (client.active && client.input == input) {
                client.close();
                ActionContext.connectionLost();
            }
        }
    }
}
