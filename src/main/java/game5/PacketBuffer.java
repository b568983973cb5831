package game5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PacketBuffer {
   public byte type;
   private ByteArrayOutputStream outBuffer = null;
   private DataOutputStream outStream = null;
   private ByteArrayInputStream inBuffer = null;
   private DataInputStream inStream = null;
   public byte flags = 0;
   public PacketBuffer() {
   }

   public PacketBuffer(byte packetType) {
      this.type = packetType;

      this.outBuffer = new ByteArrayOutputStream();
      this.outStream = new DataOutputStream(this.outBuffer);
   }

   PacketBuffer(byte packetType, byte data[]) {
      this.type = packetType;

      this.inBuffer = new ByteArrayInputStream(data);
      this.inStream = new DataInputStream(this.inBuffer);
   }
   public final byte[] toBytes() {
      return this.outBuffer.toByteArray();
   }
   public final DataInputStream getInputStream() {
      return this.inStream;
   }
   public final DataOutputStream getOutputStream() {
      return this.outStream;
   }
}
