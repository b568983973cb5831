/*
 * A background loop that sends packets queued by other threads. Callers add PacketBuffer objects
 * to the public Vector; while the connection is running and ready, run() removes and sends them
 * oldest first. It polls every 10 ms until running turns false, and an IOException from send ends
 * the loop.
 */
package game.ui;

import java.io.IOException;
import java.util.Vector;

public final class MessagePump implements Runnable {

    private Connection connection;

    public final Vector queue;

    public MessagePump(final Connection connection) {
        this.connection = connection;
        this.queue = new Vector();
    }

    @Override
    public final void run() {
        try {
            while (this.connection.running) {
                if (this.connection.ready) {
                    // The element is read at index 0 and then removed, which keeps sending in FIFO
                    // order.
                    while (this.queue.size() > 0) {
                        final PacketBuffer packetBuffer = (PacketBuffer) this.queue.elementAt(0);
                        this.queue.removeElementAt(0);
                        Connection.send(this.connection, packetBuffer);
                    }
                }
                try {
                    // The short sleep keeps the polling loop from spinning; an interrupt is
                    // ignored and the loop continues.
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
