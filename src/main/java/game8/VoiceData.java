package game8;

/**
 * A server window (no copy has this class): PacketHandler.handleMessageCommand shows it (action 3),
 * gives it the indexes of the quick-chat phrases it offers (action 2) and closes it (action 1). It
 * lists those phrases; its back soft key closes it.
 */
public final class VoiceData extends MenuWindow {
	public byte[] indexes;

	public void reset() {
		// With no indexes the window shows the quick-chat title over empty text.
		indexes = null;
		setup(Strings.quickChat, "");
	}

	public void setIndexes(byte[] indexes) {
		this.indexes = indexes;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < indexes.length; i++) {
			if (i > 0) text.append('\n');
			// An index outside the phrase table shows as its number, so unknown server values
			// still appear.
			text.append(indexes[i] >= 0 && indexes[i] < Strings.quickChats.length ? Strings.quickChats[indexes[i]] : String.valueOf(indexes[i]));
		}
		setup(Strings.quickChat, text.toString());
	}
}
