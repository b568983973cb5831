/*
 * Waits 20 seconds, then, if the owner's connection still has an open session, disconnects it,
 * marks ConnectionManager closed, clears the connection's session and network flags and stops the
 * worker.
 */
package game7;

public final class ExitWatchdog
implements Runnable {
    private GameClient owner;

    ExitWatchdog(GameClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // An interrupt only cuts the wait short; the session check below still runs.
            Thread.sleep(20000L);
        }
        catch (InterruptedException e) {
            // empty catch block
        }
        if (this.owner.connection.session) {
            try {
                GameClient gameClient = this.owner;
                ConnectionManager.close(gameClient.connection).disconnect();
            }
            catch (Exception e) {
                // empty catch block
            }
            ConnectionManager.closed = true;
            this.owner.connection.session = false;
            this.owner.connection.netState = false;
            ConnectionManager.worker.stop();
        }
    }
}
