/*
 * Runs on its own thread and hands queued packets to Manager.handlePacket, oldest first, while the
 * connection is running. Packets wait in pending until connection.ready is set, and the loop polls
 * every 10 ms.
 */
package game8;

import java.io.IOException;
import java.util.Vector;

public final class EventPump implements Runnable {
  public final Vector pending;
  private Manager connection;

  public EventPump(Manager manager) {
    connection = manager;
    pending= new Vector();
  }

  public final void run() {
    try {
      // keeps the IOException handler valid
      if (false) {
        throw (IOException) null;
      }
      while (connection.running) {
        if (connection.ready) {
          while (pending.size() > 0) {
            Packet packet= (Packet) pending.elementAt(0);
            pending.removeElementAt(0);
            Manager.handlePacket(connection, packet);
          }
        }
        try {
          Thread.sleep(10L);
        } catch (InterruptedException e) {}
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
