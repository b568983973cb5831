/*
 * Runs as a background loop that drains PacketBuffers from the shared messages Vector and passes
 * each to ConnectionManager.handlePacket. It keeps going while the connection's running flag is
 * set and sleeps 10 ms between passes. Other code appends packets to messages. Nothing is consumed
 * while connected is false, so packets wait in the queue until the connection comes back.
 */
package game7;

import java.io.IOException;
import java.util.Vector;

public final class MessagePump implements Runnable {
    private ConnectionManager connection;
    public final Vector messages;

    public MessagePump(final ConnectionManager connection) {
        this.connection = connection;
        this.messages = new Vector();
    }

    public final void run() {
        try {
            while (this.connection.running) {
                if (this.connection.connected) {
                    // First in, first out: the oldest packet at index 0 is read and removed before
                    // it is handled, so each packet is handled only once.
                    while (this.messages.size() > 0) {
                        final PacketBuffer packetBuffer = (PacketBuffer)this.messages.elementAt(0);
                        this.messages.removeElementAt(0);
                        ConnectionManager.handlePacket(this.connection, packetBuffer);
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
