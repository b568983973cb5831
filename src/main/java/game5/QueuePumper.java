/*
 * Runs as the background sender for a Connection. About every 10 ms while owner.running is true,
 * if owner.ready is set, it drains queue from the front through Connection.sendPacket. Other
 * threads add packets to the public queue; Vector locks each single call, not the peek-then-remove
 * pair.
 */
package game5;

import java.io.IOException;
import java.util.Vector;

public final class QueuePumper implements Runnable {

    public final Vector queue;
    private Connection owner;

    public QueuePumper(Connection owner) {
        this.owner = owner;
        this.queue = new Vector();
    }

    public final void run() {
        try {
            if (false) {
                throw new IOException();
            }
            while (this.owner.running) {
                PacketBuffer packet;
                if (this.owner.ready) {
                    // Packets go out first in, first out; while ready is false they wait in the
                    // queue.
                    while (this.queue.size() > 0) {
                        packet = (PacketBuffer) this.queue.elementAt(0);
                        this.queue.removeElementAt(0);
                        Connection.sendPacket(this.owner, packet);
                    }
                }

                try {
                    // An interrupted sleep is ignored; the loop ends only when running becomes
                    // false.
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                }
            }
        } catch (IOException error) {
            error.printStackTrace();
        }

    }
}
