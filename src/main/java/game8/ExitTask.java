/*
 * Waits 20 seconds, then, if the owner's session is still opening, closes its socket, sets
 * Manager.timedOut, marks the session neither opening nor active and refreshes the status view
 * when one exists.
 */
package game8;

public final class ExitTask implements Runnable
{
   private ConnectTask owner;

   ExitTask(ConnectTask owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      try
      {
         // An interrupt only ends the wait early, and the opening check below still runs.
         Thread.sleep(20000L);
      }
      catch (InterruptedException e)
      {
      }

      // after 20 seconds, drop a session that is still opening
      if (this.owner.owner.opening)
      {
         try
         {
            Manager.getSocket(this.owner.owner).close();
         }
         catch (Exception e)
         {
         }

         Manager.timedOut = true;
         this.owner.owner.opening = false;
         this.owner.owner.active = false;
         if (Manager.statusView != null)
         {
            Manager.statusView.refresh();
         }
      }
   }
}
