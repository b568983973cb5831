package game8;

/**
 * A packet is either writable, built from a type, or readable, built from a type and data. On a
 * readable packet toBytes throws and getOutputStream returns null; on a writable one
 * getInputStream returns null.
 */
public final class Packet
{
    public byte type;
    private java.io.ByteArrayOutputStream outBuffer;
    private java.io.DataOutputStream outStream;
    private java.io.ByteArrayInputStream inBuffer;
    private java.io.DataInputStream inStream;
    public byte flags;

    public Packet()
    {
        super();
        outBuffer = null;
        outStream = null;
        inBuffer = null;
        inStream = null;
        flags = 0;
    }

    public Packet(byte type)
    {
        super();
        outBuffer = null;
        outStream = null;
        inBuffer = null;
        inStream = null;
        flags = 0;
        this.type = type;
        outBuffer = new java.io.ByteArrayOutputStream();
        outStream = new java.io.DataOutputStream(outBuffer);
    }

    /**
     * data must not be null, because ByteArrayInputStream rejects it.
     */
    Packet(byte type, byte[] data)
    {
        super();
        outBuffer = null;
        outStream = null;
        inBuffer = null;
        inStream = null;
        flags = 0;
        this.type = type;
        inBuffer = new java.io.ByteArrayInputStream(data);
        inStream = new java.io.DataInputStream(inBuffer);
    }

    /**
     * Returns a copy of everything written so far.
     */
    public final byte[] toBytes()
    {
        return outBuffer.toByteArray();
    }

    public final java.io.DataInputStream getInputStream()
    {
        return inStream;
    }

    public final java.io.DataOutputStream getOutputStream()
    {
        return outStream;
    }


}
