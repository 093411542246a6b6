import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * Frames (command byte, four-byte body length, body) in both directions: a body that its reader
 * leaves half read does not shift the packet after it.
 */
public class FramingTest {

    private static void frame(DataOutputStream out, int code, byte[] body) throws IOException {
        out.writeByte(code);
        out.writeInt(body.length);
        out.write(body);
    }

    @Test
    public void clientReaderGivesEachBodyItsOwnBuffer() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wire);
        frame(out, 8, new Bytes().b(0).b(1).i(7).i(5000).i(-1).i(-1).done());
        frame(out, 104, new Bytes().utf("tiếp theo").done());
        final Connection connection = Connection.getInstance();
        final Vector seen = new Vector();
        connection.input = new DataInputStream(new ByteArrayInputStream(wire.toByteArray()));
        connection.active = true;
        connection.setHandler(new Handler() {
            public void handleMessage(Packet packet) {
                try {
                    if (packet.command == 8) {
                        // reads two fields of six, as a handler that stops early does
                        seen.addElement(packet.payload().readByte() + " " + packet.payload().readByte());
                    } else {
                        seen.addElement(packet.command + " " + packet.payload().readUTF() + " " + packet.payload().available());
                        connection.active = false;
                    }
                } catch (IOException e) {
                    seen.addElement(e.toString());
                }
            }
        });
        new SocketReader(connection).run();
        assertEquals("0 1", seen.elementAt(0));
        assertEquals("104 tiếp theo 0", seen.elementAt(1));
    }

    @Test
    public void serverReadsEachBodyToItsLengthOnly() throws Exception {
        StandInServer server = StandInServer.start(0);
        TestClient client = new TestClient(server.port());
        try {
            client.login("an", "an");
            // a room list request with three bytes more than the server reads, then achievements
            client.send(102, new byte[] { 2, 113, 113, 113 });
            client.send(113, new byte[0]);
            assertEquals(2, client.next(105).in.readByte());
            assertEquals(5 * 9, client.next(111).body.length);
        } finally {
            client.close();
            server.stop();
        }
    }
}
