/*
 * Runs as a one-shot timer for a Link. After the wait it checks the connected flag on the link's
 * owner and, only if still set, tears the connection down by clearing the shared flags and
 * signalling Connection.worker.
 */
package game4;

public final class DelayedShutdown implements Runnable {
    private Link owner;

    DelayedShutdown(Link owner) {
        this.owner = owner;
    }

    // after 20 seconds, force the connection closed if it is still open
    public final void run() {
        try {
            // An interrupt ends the wait early but still falls through to the connected check
            // below.
            Thread.sleep(20000L);
        } catch (InterruptedException e) {
        }
        Link link;
        if ((link = this.owner).owner.connected) {
            try {
                Link link1;
                // Any exception here is swallowed, so the flags below are cleared even if this
                // call fails.
                Connection.a((link1 = this.owner).owner).a();
            } catch (Exception e) {
            }
            Connection.closing = true;
            Link link1;
            (link1 = this.owner).owner.connected = false;
            Link link2;
            (link2 = this.owner).owner.sending = false;
            Connection.worker.b();
        }
    }
}
