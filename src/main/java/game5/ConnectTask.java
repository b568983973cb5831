/*
 * Opens a client socket connection on its own thread. It marks the connection as connecting and
 * online, starts a shutdown watcher and opens the socket and its two streams. It then starts a
 * writer thread and a reader thread, records the activity time and sends an opening packet. If any
 * step throws, it pauses half a second and, unless a shutdown is under way, disconnects and
 * notifies a registered error listener.
 */
package game5;

public final class ConnectTask implements Runnable {

    private final String host;
    private final int port;

    final Connection connection;

    ConnectTask(final Connection conn, final String host, final int port) {
        this.connection = conn;
        this.host = host;
        this.port = port;
    }

    public final void run() {
        // Cleared before the shutdown thread starts, so a flag left over from an earlier session
        // cannot stop the error report in the catch block.
        Connection.shuttingDown = false;
        new Thread(new ShutdownTask(this)).start();

        this.connection.connecting = true;
        Thread.currentThread().setPriority(1);
        this.connection.online = true;


        try {

            // The socket has to be stored first, because the next two lines read it back through
            // getSocket to open its streams.
            Connection.setSocket(connection, new SocketClient(this.host, this.port));
            Connection.setOutput(connection, Connection.getSocket(this.connection).openOutput());
            this.connection.input = Connection.getSocket(this.connection).openInput();

            new Thread(Connection.writerTask(this.connection)).start();
            this.connection.readerThread = new Thread(new MessageReader(this.connection));
            this.connection.readerThread.start();
            this.connection.lastActive = System.currentTimeMillis();
            Connection.send(this.connection, new PacketBuffer((byte) -27));
            this.connection.connecting = false;
        } catch (Exception ex) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex1) {
            }
            // Errors are reported only when no shutdown is in progress and a listener exists;
            // otherwise the task just ends.
            if (!Connection.shuttingDown) {
                if (Connection.errorListener != null) {
                    this.connection.disconnect();
                    Connection.errorListener.onError();
                }
            }

            return;
        }
    }
}
