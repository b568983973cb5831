package unnamed;

public final class ShutdownTask implements Runnable {
    private Server owner;
    
    ShutdownTask(final Server owner) {
        this.owner = owner;
    }
    
    // gives up on a connection that is still waiting after 20 seconds
    public final void run() {
        try {
            Thread.sleep(20000L);
        }
        catch (InterruptedException ex) {}
        if (this.owner.owner.waiting) {
            try {
                // Closing the socket is meant to end a blocked read or connect. A failure there is
                // ignored so the state is still reset.
                Connection.socketOf(this.owner.owner).close();
            }
            catch (Exception ex) {}
            Connection.timedOut = true;
            this.owner.owner.waiting = false;
            this.owner.owner.connected = false;
            Connection.connectionManager.reset();
        }
    }
}
