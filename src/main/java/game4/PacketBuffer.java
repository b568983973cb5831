package game4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A buffer either writes (type only) or reads (type plus bytes). The getter for the unused side
 * returns null, and toBytes throws NullPointerException on a reading or no-arg buffer.
 */
public final class PacketBuffer {
	private ByteArrayOutputStream byteOut = null;
	private DataOutputStream dataOut = null;
	public byte type;
	private ByteArrayInputStream byteIn = null;
	private DataInputStream dataIn = null;
	public byte state = 0;
	public PacketBuffer() {
	}
	public PacketBuffer(byte type) {
		this.type = type;
		byteOut = new ByteArrayOutputStream();
		dataOut = new DataOutputStream(byteOut);
	}
	PacketBuffer(byte type, byte[] data) {
		this.type = type;
		byteIn = new ByteArrayInputStream(data);
		dataIn = new DataInputStream(byteIn);
	}
	public final byte[] toBytes() {
		return byteOut.toByteArray();
	}
	public final DataInputStream getDataIn() {
		return dataIn;
	}
	public final DataOutputStream getDataOut() {
		return dataOut;
	}
}
