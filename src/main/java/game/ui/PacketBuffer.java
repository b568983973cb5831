/*
 * Holds a type byte and either a stream pair for writing a packet into memory or one for reading a
 * packet from a byte array. The one-byte constructor prepares writing, the two-argument
 * constructor prepares reading, and the empty constructor prepares neither. The getter for the
 * side that was not created returns null. toByteArray throws NullPointerException unless the
 * buffer was made for writing.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PacketBuffer {
    public byte type;
    private ByteArrayOutputStream byteOut = null;
    private DataOutputStream dataOut = null;
    private ByteArrayInputStream byteIn = null;
    private DataInputStream dataIn = null;
    public byte flag = 0;

    public PacketBuffer() {
    }

    /**
     * The argument named flag is stored in type; the flag field keeps its initial 0.
     */
    public PacketBuffer(final byte flag) {
        this.type = flag;
        this.byteOut = new ByteArrayOutputStream();
        this.dataOut = new DataOutputStream(this.byteOut);
    }

    PacketBuffer(final byte type, final byte[] b) {
        this.type = type;
        this.byteIn = new ByteArrayInputStream(b);
        this.dataIn = new DataInputStream(this.byteIn);
    }

    public final byte[] toByteArray() {
	return this.byteOut.toByteArray();
    }

    public final DataInputStream getDataInput() {
	return this.dataIn;
    }

    public final DataOutputStream getDataOutput() {
	return this.dataOut;
    }
}
