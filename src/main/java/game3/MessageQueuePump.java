/*
 * Runs on its own thread and sends queued packets for a Connection. While owner.running is true,
 * it empties pending front-first whenever owner.connected is true, then sleeps 10 ms. Vector
 * methods are synchronized one call at a time, so other threads can append while this loop
 * removes. An IOException from a send ends the loop after printing its trace.
 */
package game3;

import java.io.IOException;
import java.util.Vector;

public final class MessageQueuePump implements Runnable {
    public final Vector pending;
    private Connection owner;

    public MessageQueuePump(final Connection owner) {
        this.owner = owner;
        this.pending = new Vector();
    }

    public final void run() {
        try {
            while (this.owner.running) {
                if (this.owner.connected) {
                    while (this.pending.size() > 0) {
                        final PacketBuffer packetBuffer = (PacketBuffer) this.pending.elementAt(0);
                        // The packet is removed before sending, so order is first-in first-out and
                        // a packet whose send throws is not retried.
                        this.pending.removeElementAt(0);
                        Connection.sendPacket(this.owner, packetBuffer);
                    }
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
