/*
 * Worker loop for a Connection2 session. While the session runs and is connected, it takes
 * pendingMessages in arrival order and hands each Packet to Connection2.processPacket, then sleeps
 * 10 ms. An IOException from processing ends the loop.
 */
package game10;

import java.io.IOException;
import java.util.Vector;

public final class MessageQueueRunner implements Runnable {

	public final Vector pendingMessages;

	private Connection2 session;

	public MessageQueueRunner(final Connection2 session) {
		this.session = session;
		this.pendingMessages = new Vector();
	}

	public final void run() {
		try {
			while (this.session.running) {
				if (this.session.connected) {
					while (this.pendingMessages.size() > 0) {
						final Packet packet = (Packet) this.pendingMessages.elementAt(0);
						this.pendingMessages.removeElementAt(0);
						Connection2.processPacket(this.session, packet);
					}
				}
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ignored) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
