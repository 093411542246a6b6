/*
 * Runs on its own thread to open a TCP socket to host and port. It wires the data streams into the
 * shared Connection, starts the sender and reader threads, and reports success or failure through
 * ActionContext.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class SocketConnector implements Runnable {

    private Connection client;
    private final String host;
    private final int port;

    SocketConnector(Connection gameClient, String host, int port) {
        client = gameClient;
        this.host = host;
        this.port = port;
    }

    public void run() {
        client.connecting = true;
        // Priority 1 is Thread.MIN_PRIORITY.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        client.active = true;

        try {
            Connection.setSocket(client, (SocketConnection) Connector.open("socket://" + host + ":" + port));
            Connection.setOutput(client, Connection.getSocket(client).openDataOutputStream());
            client.input = Connection.getSocket(client).openDataInputStream();
            // Both streams are in place before the sender and reader threads start.
            new Thread(Connection.getSender(client)).start();
            client.readerThread = new Thread(new SocketReader(client));
            client.readerThread.start();
            client.connecting = false;
            ActionContext.connectionOpened();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            // After a failure connecting stays true. The connection is closed and the failure is
            // reported only when a listener is set.
            if (client.listener != null) {
                client.close();
                ActionContext.connectionFailed();
            }
        }
    }
}
