/*
 * Opens a connection for its Manager owner on the calling thread. It also starts an ExitTask
 * thread, then sets up the socket, its output and input streams, the writer thread and a
 * PacketReader thread, and finally sends a KEY packet. Any failure goes to the catch, which may
 * report it through Manager.failureListener.
 */
package game8;

public final class ConnectTask implements Runnable {

    private final String host;
    private final int port;
    final Manager owner;

    ConnectTask(Manager owner, String host, int port) {
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    public final void run() {
        // Cleared first, so that a cancellation left over from an earlier attempt cannot silence
        // this attempt's failure report at the check in the catch.
        Manager.cancelled = false;
        (new Thread(new ExitTask(this))).start();
        this.owner.opening = true;
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        this.owner.active = true;

        try {
            Manager.setSocket(this.owner, new SocketClient(this.host, this.port));
            Manager.setOutput(this.owner, Manager.getSocket(this.owner).openOutput());
            this.owner.input = Manager.getSocket(this.owner).openInput();
            (new Thread(Manager.getWriter(this.owner))).start();
            this.owner.reader = new Thread(new PacketReader(this.owner));
            this.owner.reader.start();
            this.owner.lastTime = System.currentTimeMillis();
            // The opening flag is cleared only after the KEY packet is queued. After any earlier
            // failure it stays true.
            Manager.sendPacket(this.owner, new Packet(Msg.KEY));
            this.owner.opening = false;
        } catch (Exception e) {
            try {
                // Waits 500 ms before reading Manager.cancelled, so a cancellation set during the
                // pause makes the failure silent.
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }

            if (Manager.cancelled) {
                return;
            }

            // With no listener registered, the failure is dropped and the owner is not
            // disconnected.
            if (Manager.failureListener != null) {
                this.owner.disconnect();
                Manager.failureListener.fire();
            }

        }
    }
}
