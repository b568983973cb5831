/*
 * Runs as a sender loop for a Connection: while the owner is running, it drains the shared queue
 * of ByteStreams in FIFO order. Draining happens only when hasOutgoing is set. The loop sleeps 10
 * ms between passes. An IOException caught at the outer level ends the loop and prints its trace.
 */
package game11;

import java.io.IOException;
import java.util.Vector;

public final class QueuePump implements Runnable
{
    private Connection owner;
    /**
     * Other code adds ByteStreams to this queue; this loop only takes them from the head.
     */
    public final Vector queue;
    
    public QueuePump(final Connection owner) {
        this.owner = owner;
        this.queue = new Vector();
    }
    
    @Override
    public final void run() {
        try {
            // keeps the IOException handler valid for the compiler
            if (false) {
                throw (IOException) null;
            }
            while (owner.running) {
                if (owner.hasOutgoing) {
                    while (queue.size() > 0) {
                        final ByteStream byteStream = (ByteStream)queue.elementAt(0);
                        // The head is removed before sending, so a stream is never sent twice.
                        queue.removeElementAt(0);
                        Connection.send(owner, byteStream);
                    }
                }
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException ignored) {}
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
