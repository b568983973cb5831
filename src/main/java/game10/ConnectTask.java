/*
 * Opens a network connection for its owning Connection2 on a worker thread. It starts an
 * IdleTimeout thread, creates the socket, stores the socket's output and input streams on the
 * owner, and starts the writer and PacketReader threads. It then stamps lastActivity and sends a
 * first packet. The connecting flag is cleared only after every one of these steps succeeds.
 */
package game10;

public final class ConnectTask implements Runnable {

   private final String host;
   private final int port;
   final Connection2 owner;

   ConnectTask(Connection2 owner, String host, int port) {
      this.owner = owner;
      this.host = host;
      this.port = port;
   }

   public final void run() {
      Connection2.cancelled = false;
      (new Thread(new IdleTimeout(this))).start();
      this.owner.connecting = true;
      Thread.currentThread().setPriority(1);
      this.owner.running = true;

      try {
         String hostName = this.host;
         int portNumber = this.port;
         String address = hostName;
         ConnectTask task = this;
         Connection2.setSocket(this.owner, new SocketClient(address, portNumber));
         Connection2.setOutput(task.owner, Connection2.socket(task.owner).openOutput());
         task.owner.input = Connection2.socket(task.owner).openInput();
         (new Thread(Connection2.writer(task.owner))).start();
         task.owner.readerThread = new Thread(new PacketReader(task.owner));
         task.owner.readerThread.start();
         task.owner.lastActivity = System.currentTimeMillis();
         Connection2.send(task.owner, new Packet((byte)-27));
         this.owner.connecting = false;
      } catch (Exception ex) {
         try {
            // On any failure it waits half a second. If the attempt was cancelled in that time it
            // exits quietly; otherwise it resets the owner and reports the failure, but only when
            // a listener is registered.
            Thread.sleep(500L);
         } catch (InterruptedException interrupted) {
            ;
         }

         if (Connection2.cancelled) {
            return;
         }

         if (Connection2.listener != null) {
            this.owner.reset();
            Connection2.listener.notifyFailed();
         }
      }
   }
}
