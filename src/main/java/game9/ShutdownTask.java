package game9;

public final class ShutdownTask implements Runnable {
    private ServerConnection server;
    
    ShutdownTask(ServerConnection server) {
        this.server = server;
    }
    
    /**
     * Waits 20 seconds, then tears down the connection only if the session is still marked open.
     */
    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {}
        if (server.connection.Session) {
            try {
                Connection.bind(server.connection).close();
            } catch (Exception e) {}
            // Flags are set after the close attempt, so they are cleared even when close throws.
            Connection.closing = true;
            server.connection.Session = false;
            server.connection.NetState = false;
            Connection.cleanupTask.run();
        }
    }
}
