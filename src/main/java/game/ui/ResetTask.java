package game.ui;

public final class ResetTask implements Runnable {
    public final void run() {
        try {
            // Waits 20 seconds, and an interrupt only ends the wait early; the check below still
            // runs.
            Thread.sleep(20000L);
        } catch (InterruptedException interruptedexception) {
        }
        // drop a session that is still pending after the wait
        if (owner.client.Session) {
            try {
                Connection.forOwner(owner.client).disconnect();
            } catch (Exception exception) {
            }
            Connection.timedOut = true;
            owner.client.Session = false;
            owner.client.NetState = false;
            Connection.worker.reset();
        }
    }
    private GameClient owner;
    ResetTask(GameClient owner) {
        this.owner = owner;
    }
}
