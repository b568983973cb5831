package game8;

public final class ExitTask implements Runnable
{
   private Client owner;

   ExitTask(Client owner)
   {
      this.owner = owner;
   }

   /**
    * Waits 20 seconds; an interrupt just ends the wait early and the check still runs.
    */
   public final void run()
   {
      try
      {
         Thread.sleep(20000L);
      }
      catch (InterruptedException e)
      {
      }

      // after 20 seconds, drop a session that is still marked active
      if (this.owner.text.Session)
      {
         try
         {
            // Close failures are ignored so the session state below is reset either way.
            Manager.getConnection(this.owner.text).close();
         }
         catch (Exception e)
         {
         }

         Manager.timedOut = true;
         this.owner.text.Session = false;
         this.owner.text.NetState = false;
         Manager.statusView.refresh();
      }
   }
}
