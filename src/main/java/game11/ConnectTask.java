/*
 * Opens a socket to the stored host and port on a low-priority thread. It attaches the output
 * channel and input stream to the connection, starts the writer and reader threads, and sends a
 * one-byte opening packet. If any step throws, it waits half a second and, unless the attempt was
 * cancelled, disconnects and calls the static error handler.
 */
package game11;

public final class ConnectTask implements Runnable {
   private final String serverAddress;
   private final int serverPort;
   final Connection connection;

   ConnectTask(Connection cxn, String address, int port) {
      super();
      this.connection = cxn;
      this.serverAddress = address;
      this.serverPort = port;
   }

   @Override
   public final void run() {
      // The cancel flag is reset first, so a cancel left over from an earlier attempt cannot hide
      // this attempt's failure.
      Connection.cancelled = false;
      new Thread(new DelayedExitTask(this)).start();
      this.connection.connecting = true;
      Thread.currentThread().setPriority(1);
      this.connection.active = true;

      try {
         Connection.setUrl(this.connection, new SocketClient(this.serverAddress, this.serverPort));
         Connection.setChannel(this.connection, Connection.getSocket(this.connection).openOutputStream());
         this.connection.input = Connection.getSocket(this.connection).openInputStream();
         new Thread(Connection.createWriter(this.connection)).start();
         this.connection.reader = new Thread(new PacketReader(this.connection));
         this.connection.reader.start();
         this.connection.startTime = System.currentTimeMillis();
         Connection.sendPacket(this.connection, new ByteStream((byte)-27));
         // The connecting flag is cleared only here, so it stays true if any step above throws.
         this.connection.connecting = false;
      } catch (Exception e) {
         try {
            Thread.sleep(500L);
         } catch (InterruptedException ie) {
         }

         if (Connection.cancelled) {
            return;
         }

         if (Connection.errorHandler != null) {
            this.connection.disconnect();
            Connection.errorHandler.handle();
         }
      }
   }
}
