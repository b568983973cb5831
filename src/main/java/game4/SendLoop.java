package game4;

import java.io.IOException;
import java.util.Vector;

/**
 * Outbound packet queue thread.
 */
public final class SendLoop implements Runnable {
	public final Vector pendingActions;
	private Connection client;

	/**
	 * Constructor - initialize send loop with client reference.
	 */
	public SendLoop(Connection client) {
		this.client = client;
		pendingActions = new Vector();
	}

	/**
	 * Main send loop - sends queued packets.
	 */
	public final void run() {
		try {
			// Packets go out only while hasPending is set, oldest first. An IOException ends the
			// thread for good.
			while (client.running) {
				if (client.hasPending) {
					while (pendingActions.size() > 0) {
						PacketBuffer packet = (PacketBuffer) pendingActions
								.elementAt(0);
						pendingActions.removeElementAt(0);
						Connection.sendPacket(client, packet);
					}
				}
				try {
					// Polls every 10 ms.
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
