/*
 * Reads framed packets from a connection's input on its own thread and hands each one to
 * Connection.handlePacket until the connection closes or a read fails. readPacket takes one type
 * byte, then either lets Connection.readSpecial parse a fixed-layout packet or reads a two-byte
 * length and that many body bytes. A key packet switches the shared connection into encrypted
 * mode, after which type, length and body bytes all pass through Connection.decode. When the loop
 * ends on a stopped connection, the title screen is reset or refreshed, and a retry may start.
 */
package game3;

public final class PacketReader
  implements Runnable
{
  private Connection connection;
  
  PacketReader(Connection connection) {
    this.connection = connection;
  }
  
  public final void run() {
    try {
      // Ends either when the connection closes or when readPacket yields null, which covers both a
      // body cut short and any exception during a read.
      while (connection.isOpen()) {
        Packet packet = readPacket();
        if (packet == null)
          break; 
        try {
          if (packet.type == -27) {
            byte keyLength = packet.getInput().readByte();
            connection.key = new byte[keyLength];
            for (int i = 0; i < keyLength; i++)
              connection.key[i] = packet.getInput().readByte(); 
            // each key byte is chained with the one before it
            for (int i = 0; i < connection.key.length - 1; i++)
              connection.key[i + 1] = (byte)(connection.key[i + 1] ^ connection.key[i]); 
            // Each step reads the already chained previous byte, so raw key [a, b, c] ends as [a,
            // a^b, a^b^c]. From here on, readPacket decodes every incoming byte.
            connection.encrypted = true;
            // The key packet is consumed here and never reaches handlePacket.
            continue;
          } 
          Connection.handlePacket(packet);
        } catch (Exception exception) {
          // A failure while handling one packet is printed, and the loop goes on with the next
          // packet.
          exception.printStackTrace();
        } 
      } 
    } catch (Exception exception) {}
    if (connection.stopped) {
      // With a title screen showing, more than 500 ms since the connection's last activity returns
      // to the title; otherwise the screen is only refreshed.
      if (Connection.titleScreen != null)
        if (System.currentTimeMillis() - connection.lastActivity > 500L) {
          TitleScreen titleScreen = Connection.titleScreen;
          GameState3.returnToTitle();
        } else {
          Connection.titleScreen.refresh();
        }  
      // A retry starts only if Connection.findRetry finds one for this connection.
      if (Connection.findRetry(connection) != null)
        Connection.retry(connection); 
    } 
  }
  /**
   * Returns null when the body is cut short by end of stream or when any exception is thrown, and
   * run then stops reading.
   */
  private Packet readPacket() {
    Packet packet = null;
    try {
      byte[] body;
      Connection.packetCount++;
      int length;
      byte type = connection.input.readByte();
      if (connection.encrypted)
        type = Connection.decode(connection, type); 
      // these packet types have their own fixed layout
      if (type == -39 || type == -101 || type == -93 || type == 76) {
        packet = Connection.readSpecial(connection, type);
      } else {
        if (connection.encrypted) {
          byte high = connection.input.readByte();
          byte low = connection.input.readByte();
          // Each length byte is decoded on its own, then the two are joined high byte first:
          // decoded 0x01 and 0x02 give 258.
          length = (Connection.decode(connection, high) & 0xFF) << 8 | Connection.decode(connection, low) & 0xFF;
        } else {
          length = connection.input.readUnsignedShort();
        } 
        body = new byte[length];
        int read = 0;
        int offset = 0;
        // read returns -1 at end of stream, which ends the loop early; a return of 0 simply tries
        // again.
        while (read != -1 && offset < length) {
          if ((read = connection.input.read(body, offset, length - offset)) > 0) {
            offset += read;
            connection.bytesRead += offset + 5;
          } 
        } 
        if (offset < length)
          return null;
        // Body bytes are decoded in order, only after the full body has arrived.
        if (connection.encrypted)
          for (int i = 0; i < body.length; i++)
            body[i] = Connection.decode(connection, body[i]);  
        packet = new Packet(type, body);
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
    return packet;
  }
}
