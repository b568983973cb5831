/*
 * Acts as a connection timeout: after sleeping 20 seconds it closes the socket, resets the
 * connection flags and runs the cleanup task, but only if the connection is still connecting.
 */
package game9;

public final class ShutdownTask implements Runnable {
    private ConnectTask server;
    
    ShutdownTask(ConnectTask server) {
        this.server = server;
    }
    
    /**
     * Waits 20 seconds, then tears down the connection only if it is still connecting.
     */
    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {}
        // An interrupted sleep falls through to this check early.
        if (server.connection.connecting) {
            try {
                Connection.getSocket(server.connection).close();
            } catch (Exception e) {}
            Connection.closing = true;
            server.connection.connecting = false;
            server.connection.running = false;
            Connection.cleanupTask.run();
        }
    }
}
