package game3;

/**
 * Waits 20 seconds and, if the connection's N flag is still set, closes it
 * and clears its state flags.
 */
public final class ResetTask implements Runnable {
   private R owner;

   ResetTask(R owner) {
      this.owner = owner;
   }

   /**
    * After 20 seconds the connection is reset only if N is still set. If N was cleared in the
    * meantime, nothing happens.
    */
   public final void run() {
      try {
         Thread.sleep(20000L);
      } catch (InterruptedException interrupted) {
      }

      if (this.owner.connection.N) {
         try {
            Connection.a(this.owner.connection).a();
         } catch (Exception ignored) {
         }

         Connection.m = true;
         this.owner.connection.N = false;
         this.owner.connection.n = false;
         Connection.a_3.b();
      }

   }
}
