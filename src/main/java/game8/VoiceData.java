package game8;

/**
 * Stand-in window: no copy has this class. PacketHandler.handleMessageCommand fills it with the
 * indexes the server sends (action 2) and shows it (action 3); it keeps the indexes only.
 */
public final class VoiceData extends GameScreen {
	public byte[] indexes;

	public void reset() {
		indexes = null;
	}

	public void setIndexes(byte[] indexes) {
		this.indexes = indexes;
	}
}
