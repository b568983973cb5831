/*
 * Watchdog run on its own thread for a ConnectTask: it waits 20 seconds, then, if the connection
 * is still connecting, closes its socket, flags a timeout, clears the connecting and running flags
 * and resets the connection manager.
 */
package unnamed;

public final class ShutdownTask implements Runnable {
    private ConnectTask owner;
    
    ShutdownTask(final ConnectTask owner) {
        this.owner = owner;
    }
    
    // gives up on a connection that is still waiting after 20 seconds
    public final void run() {
        try {
            Thread.sleep(20000L);
        }
        catch (InterruptedException ex) {}
        if (this.owner.connection.connecting) {
            try {
                Connection.socketOf(this.owner.connection).close();
            }
            catch (Exception ex) {}
            Connection.timedOut = true;
            this.owner.connection.connecting = false;
            this.owner.connection.running = false;
            Connection.connectionManager.reset();
        }
    }
}
