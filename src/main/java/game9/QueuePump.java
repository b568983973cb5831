/*
 * Runs on its own thread and sends queued packets for one connection in first-in order. Other code
 * adds packets to the shared queue; this loop sends them only while the owner is both connected
 * and ready.
 */
package game9;

import java.io.IOException;
import java.util.Vector;

public final class QueuePump implements Runnable
{
  /**
   * The packet queue.
   */
  public final Vector queue;
  
  private Connection owner;
  
  public QueuePump(Connection owner) {
    this.owner = owner;
    queue = new Vector();
  }
  
  /**
   * Polls every 10 ms until owner.connected turns false. While the connection is not ready,
   * packets stay queued. An IOException from sending prints its trace and ends the thread, leaving
   * any remaining packets unsent.
   */
  public final void run() {
    try {
      if (false) {
        throw (IOException) null;
      }
      while (owner.connected) {
        if (owner.ready) {
          while (queue.size() > 0) {
            Packet packet = (Packet)queue.elementAt(0);
            queue.removeElementAt(0);
            Connection.send(owner, packet);
          }
        }
        try {
          Thread.sleep(10L);
        } catch (InterruptedException e) {}
      }
    } catch (IOException e) {
      IOException e1 = e;
      e.printStackTrace();
      return;
    }
    return;
  }
}
