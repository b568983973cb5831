/*
 * Opens a socket for a Connection owner on its own thread. It marks the owner connecting and
 * active, builds a SocketClient and hands its streams to the owner. It then starts writer and
 * reader threads, stamps the connect time and sends a first packet. On any exception it waits 500
 * ms, then closes the owner and notifies the static fallback, unless closing was set meanwhile.
 */
package game.ui;

public final class ConnectTask implements Runnable {
    private final String host;
    private final int port;
    final Connection owner;

    ConnectTask(Connection owner, String host, int port) {
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    public final void run() {
        Connection.closing = false;
        new Thread(new ResetTask(this)).start();
        this.owner.connecting = true;
        Thread.currentThread().setPriority(1);
        this.owner.active = true;

        try {
            Connection.setTarget(this.owner, new SocketClient(this.host, this.port));
            Connection.setOutput(this.owner, Connection.getLink(this.owner).openOutputStream());
            this.owner.input = Connection.getLink(this.owner).openInputStream();
            (new Thread(Connection.newWriter(this.owner))).start();
            this.owner.readerThread = new Thread(new PacketReader(this.owner));
            this.owner.readerThread.start();
            this.owner.connectedAt = System.currentTimeMillis();
            Connection.send(this.owner, new PacketBuffer((byte) -27));
            // connecting is cleared only after every step above succeeds; when an exception
            // escapes, it stays true.
            this.owner.connecting = false;
        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }
            // A close requested during the half-second wait returns quietly, so the owner is not
            // closed again and the fallback is not called.
            if (Connection.closing) {
                return;
            }
            if (Connection.fallback != null) {
                this.owner.close();

                Connection.fallback.onFail();
            }
        }
    }
}
