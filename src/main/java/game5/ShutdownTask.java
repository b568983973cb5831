/*
 * Runs as a watchdog for a ConnectTask. If the connection is still marked connecting, it closes
 * the socket (ignoring errors), sets the timed-out flag, clears the connecting and active flags
 * and notifies the listener.
 */
package game5;

/**
 * Abandons a connection attempt that is still pending after 20 seconds.
 */
public final class ShutdownTask
implements Runnable {
    private ConnectTask owner;

    ShutdownTask(ConnectTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // An interrupt only ends the wait early; the connecting check below still runs.
        try {
            Thread.sleep(20000L);
        }
        catch (InterruptedException interruptedException) {
        }
        if (this.owner.connection.connecting) {
            try {
                Connection.getSocket(this.owner.connection).close();
            }
            catch (Exception ignored) {}
            Connection.timedOut = true;
            this.owner.connection.connecting = false;
            this.owner.connection.active = false;
            Connection.listener.onTimeout();
        }
    }
}
