/*
 * Reads framed packets from the connection on its own thread and hands each one to Bus.dispatch
 * until the connection closes or a read fails. A packet of type -27 is not dispatched: it carries
 * a cipher key that is stored on the connection and switches it to encrypted mode, after which
 * readPacket decodes every type, length and payload byte through Bus.decodeByte. When the loop
 * ends on a reconnecting connection, run either returns to login or resubmits chat, then restarts
 * a pending session.
 */
package game6;

public final class PacketReader implements Runnable {

  private Bus connection;

  PacketReader(Bus connection) {
    this.connection = connection;
  }

  public final void run() {
    try
    {
      PacketBuffer packet;
      while (this.connection.isOpen() && (packet = readPacket()) != null)
      {
        try
        {
          if (packet.type == -27)
          {
            PacketBuffer copy = packet;
            PacketReader reader = this;
            // key packet: read the key and chain-XOR it, then switch to decoding
            byte keyLength;
            // A negative length byte makes the array allocation throw; the inner catch prints it
            // and reading continues with the key unchanged.
            reader.connection.cipherKey = new byte[keyLength = copy.getDataInput().readByte()];
            for (int i = 0; i < keyLength; ++i)
            {
              reader.connection.cipherKey[i] = copy.getDataInput().readByte();
            }
            // Each key byte is XORed with the already-chained byte before it, so keys 1,2,4 become
            // 1,3,7.
            for (int i = 0; i < reader.connection.cipherKey.length - 1; ++i)
            {
              reader.connection.cipherKey[i + 1] ^= reader.connection.cipherKey[i];
            }
            reader.connection.encrypted = true;
            continue;
          }
          Bus.dispatch(packet);
        }
        catch (Exception ex)
        {
          Exception error = ex;
          ex.printStackTrace();
        }
      }
    }
    catch (Exception ex)
    {
    }
    
    // Reached once the connection reports closed or readPacket returns null; more than 500 ms
    // since lastSeen goes back to login instead of resubmitting.
    if (this.connection.reconnecting)
    {
      if (Bus.submitter != null)
      {
        if (System.currentTimeMillis() - this.connection.lastSeen > 500L)
        {
          ChatSubmitter submitter = Bus.submitter;
          Game.returnToLogin();
        }
        else
        {
          Bus.submitter.submitChat();
        }
      }
      if (Bus.pending(this.connection) != null)
      {
        Bus.startSession(this.connection);
      }
    }
  }

  private PacketBuffer readPacket() {
    try
    {
      ++Bus.readCount;
      byte type = this.connection.input.readByte();
      if (this.connection.encrypted)
      {
        type = Bus.decodeByte(this.connection, type);
      }
      if (type == -39 || type == -101 || type == -93 || type == 76)
      {
        // These four types have their own format, so the length prefix below is not read for them.
        return Bus.readSpecial(this.connection, type);
      }
      int length;
      if (this.connection.encrypted)
      {
        byte hi = this.connection.input.readByte();
        byte lo = this.connection.input.readByte();
        // Big-endian length from two decoded bytes, e.g. 0x01 and 0x2C give 300.
        length = (Bus.decodeByte(this.connection, hi) & 0xff) << 8 |
                    Bus.decodeByte(this.connection, lo) & 0xff;
      }
      else
      {
        length = this.connection.input.readUnsignedShort();
      }
      
      byte[] data = new byte[length];
      int readResult = 0;
      int total = 0;
      // read may return fewer bytes than asked, so it loops until length is filled; -1 at end of
      // stream stops early and the packet is dropped as null.
      while (readResult != -1 && total < length)
      {
        if ((readResult = this.connection.input.read(data, total, length - total)) > 0)
        {
          total += readResult;
          this.connection.bytesReceived += 5 + total;
        }
      }
      if (total < length)
      {
        return null;
      }
      if (this.connection.encrypted)
      {
        for (int k = 0; k < data.length; ++k)
        {
          data[k] = Bus.decodeByte(this.connection, data[k]);
        }
      }
      PacketBuffer packet;
      return packet = new PacketBuffer(type, data);
    }
    catch (Exception ex)
    {
      Exception error = ex;
      ex.printStackTrace();
      return null;
    }
  }
}
