/*
 * One protocol packet, used both ways. An outgoing packet is built with Packet(command) and its
 * body written through getWriter(); Connection.send copies
 * the bytes, so release() may follow at once. An incoming packet wraps its whole body, read by
 * SocketReader, in its own stream, so payload() reports available() 0 exactly at
 * the end of this packet's body. On the wire each packet is one command byte, a four-byte
 * big-endian body length, then the body.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Packet {

    /** The command code. */
    public int command;

    private ByteArrayOutputStream buffer;
    private DataOutputStream writer;
    private DataInputStream reader;

    public Packet(int command) {
        this.command = command;
        buffer = new ByteArrayOutputStream();
        writer = new DataOutputStream(buffer);
    }

    /** An incoming packet over a body that was read whole. */
    public Packet(int command, byte[] body) {
        this.command = command;
        reader = new DataInputStream(new ByteArrayInputStream(body));
    }

    public final DataOutputStream getWriter() {
        return writer;
    }

    public final DataInputStream payload() {
        return reader;
    }

    /** A copy of the body written so far. */
    public final byte[] toByteArray() {
        if (buffer == null) {
            return new byte[0];
        }
        return buffer.toByteArray();
    }

    /** Drops the streams; a packet already passed to Connection.send has been copied. */
    public final void release() {
        try {
            if (writer != null) {
                writer.close();
            }
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
        }
        writer = null;
        reader = null;
        buffer = null;
    }
}
