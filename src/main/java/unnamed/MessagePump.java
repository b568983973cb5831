/*
 * Background loop that sends queued PacketBuffers over a Connection. While the connection runs,
 * each pass with output ready drains the queue oldest first, then the loop sleeps 10 ms. An
 * IOException from a write ends the loop after printing its trace.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class MessagePump implements Runnable {
	private Connection client;
	public final Vector queue;

	public MessagePump(final Connection client) {
		this.client = client;
		this.queue = new Vector();
	}

	public final void run() {
		try {
			while (this.client.running) {
				if (this.client.outputReady) {
					while (this.queue.size() > 0) {
						final PacketBuffer packetBuffer = (PacketBuffer) this.queue.elementAt(0);
						this.queue.removeElementAt(0);
						Connection.write(this.client, packetBuffer);
					}
				}
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ex) {
				}
			}
		} catch (IOException ex2) {
			ex2.printStackTrace();
		}
	}
}
