/*
 * Acts as a watchdog run as a Runnable: it waits 20 seconds, then, if the connect task's owner is
 * still connecting, closes its link, marks a timeout, clears the connecting and active flags and
 * resets the connection worker.
 */
package game.ui;

public final class ResetTask implements Runnable {
    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException interruptedexception) {
        }
        // drop a session that is still pending after the wait
        if (owner.owner.connecting) {
            try {
                // Close failures are swallowed so the state reset below still runs.
                Connection.getLink(owner.owner).close();
            } catch (Exception exception) {
            }
            Connection.timedOut = true;
            owner.owner.connecting = false;
            owner.owner.active = false;
            Connection.worker.reset();
        }
    }
    private ConnectTask owner;
    ResetTask(ConnectTask owner) {
        this.owner = owner;
    }
}
