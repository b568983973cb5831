/*
 * Wraps one network packet as a type byte plus streams for its body. The constructor that takes
 * only a type creates an in-memory output stream, so getOutput and toBytes work for packets built
 * this way. The package-private constructor that takes data wraps those bytes in an input stream
 * for getInput, and there toBytes throws NullPointerException because no output stream exists. The
 * no-argument constructor creates neither stream.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PacketBuffer {
    public byte type;
    private ByteArrayOutputStream byteOut;
    private DataOutputStream dataOut;
    private ByteArrayInputStream byteIn;
    private DataInputStream dataIn;
    public byte flags;

    public PacketBuffer() {
        byteOut = null;
        dataOut = null;
        byteIn = null;
        dataIn = null;
        flags = 0;
    }

    public PacketBuffer(byte packetType) {
        byteOut = null;
        dataOut = null;
        byteIn = null;
        dataIn = null;
        flags = 0;
        type = packetType;
        byteOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteOut);
    }

    PacketBuffer(byte packetType, byte data[]) {
        byteOut = null;
        dataOut = null;
        byteIn = null;
        dataIn = null;
        flags = 0;
        type = packetType;
        byteIn = new ByteArrayInputStream(data);
        dataIn = new DataInputStream(byteIn);
    }

    public final byte[] toBytes() {
        return byteOut.toByteArray();
    }

    public final DataInputStream getInput() {
        return dataIn;
    }

    public final DataOutputStream getOutput() {
        return dataOut;
    }
}
