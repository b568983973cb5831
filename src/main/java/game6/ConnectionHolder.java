package game6;

/**
 * Holds a PacketBuffer session and hands it to the Bus.
 */
public class ConnectionHolder {
	protected PacketBuffer session;
	private Bus manager = Bus.a();

	/**
	 * Hands the current session to the Bus; before createSession runs, that session is null.
	 */
	public final void disconnect() {
		manager.b(session);
	}

	public final void createSession(byte type) {
		session = new PacketBuffer(type);
	}
}
