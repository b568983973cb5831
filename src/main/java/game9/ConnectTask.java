/*
 * Opens a connection to the stored address and port on the calling thread, hands the streams to a
 * writer thread and a reader thread, and sends a first packet. A shutdown task thread starts
 * alongside. On failure it pauses, then disconnects and reports unless aborted or no handler is
 * set.
 */
package game9;

public final class ConnectTask implements Runnable {

    private final String serverAddress;
    private final int port;

    final Connection connection;

    ConnectTask(Connection connection, String serverAddress, int port) {
        this.connection = connection;
        this.serverAddress = serverAddress;
        this.port = port;
    }

    public final void run() {
        // Cleared first, so the check after a failure sees only an abort raised during this
        // attempt.
        Connection.aborted = false;

        (new Thread(new ShutdownTask(this))).start();

        connection.connecting = true;
        Thread.currentThread().setPriority(1);
        this.connection.running = true;

        try {
            Connection.openSocket(connection, new HostPort(this.serverAddress, this.port));
            Connection.setInput(this.connection, Connection.getSocket(this.connection).openInput());
            this.connection.streams = Connection.getSocket(this.connection).openOutput();
            (new Thread(Connection.writerTask(this.connection))).start();
            this.connection.readerThread = new Thread(new MessageReader(this.connection));
            this.connection.readerThread.start();
            this.connection.connectedAt = System.currentTimeMillis();
            Connection.sendPacket(this.connection, new PacketBuffer((byte) -27));
            // Only reached on success; a failure leaves connecting set to true.
            connection.connecting = false;
        } catch (Exception ex) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException interrupted) {
            }

            if (Connection.aborted) {
                return;
            }

            if (Connection.errorHandler != null) {
                this.connection.disconnect();
                Connection.errorHandler.handle();
            }

        }
    }
}
