package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Byte-array backed buffer exposing a DataOutputStream for writing
 * or a DataInputStream for reading.
 */
public final class PacketBuffer {
    /** Channel id given at construction. */
    public byte channel;

    /** Backing byte array output stream for writing. */
    private ByteArrayOutputStream outBytes;

    /** Typed data output stream wrapping outBytes. */
    private DataOutputStream outStream;

    /** Backing byte array input stream for reading. */
    private ByteArrayInputStream inBytes;

    /** Typed data input stream wrapping inBytes. */
    private DataInputStream inStream;

    /**
     * Starts at 0 in every constructor.
     */
    public byte flags;

    /**
     * Creates an empty buffer with no stream set up.
     */
    public PacketBuffer() {
        outBytes = null;
        outStream = null;
        inBytes = null;
        inStream = null;
        flags = 0;
    }

    /**
     * Creates a write-mode buffer with a new ByteArrayOutputStream.
     *
     * @param channel the channel id
     */
    public PacketBuffer(byte channel) {
        // Each instance works in one mode only. A write buffer has no input stream, and a read
        // buffer has no output stream.
        outBytes = null;
        outStream = null;
        inBytes = null;
        inStream = null;
        flags = 0;
        this.channel = channel;
        outBytes = new ByteArrayOutputStream();
        // DataOutputStream writes multi-byte values in big-endian order.
        outStream = new DataOutputStream(outBytes);
    }

    /**
     * Creates a read-mode buffer from existing raw bytes.
     *
     * @param channel the channel id
     * @param rawData the byte array to read from
     */
    PacketBuffer(byte channel, byte[] rawData) {
        outBytes = null;
        outStream = null;
        inBytes = null;
        inStream = null;
        flags = 0;
        this.channel = channel;
        // The stream reads directly from rawData, so changes to that array show up in later reads.
        inBytes = new ByteArrayInputStream(rawData);
        inStream = new DataInputStream(inBytes);
    }

    /**
     * Converts the output stream contents to a raw byte array.
     *
     * @return the buffer contents as bytes
     * @see #outBytes
     */
    public final byte[] toBytes() {
        // Throws NullPointerException on a read-mode or empty buffer. Each call returns a new
        // array.
        return outBytes.toByteArray();
    }

    /**
     * Returns the typed input stream for reading packet fields.
     *
     * @return the DataInputStream, or null if this is a write buffer
     * @see #inStream
     */
    public final DataInputStream input() {
        return inStream;
    }

    /**
     * Returns the typed output stream for writing packet fields.
     *
     * @return the DataOutputStream, or null if this is a read buffer
     * @see #outStream
     */
    public final DataOutputStream output() {
        return outStream;
    }
}
