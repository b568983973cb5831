package game8;

/**
 * Stand-in: the screen PacketHandler.handleSceneObjects opens (the "party list"); the class is
 * missing in every copy. It keeps the entries (Item2 with a TooltipPanel portrait) and their three
 * values; it draws nothing of its own.
 */
public final class Party extends GameScreen {

    public static Party instance;
    public ObjectList entries;

    public Party(ObjectList entries) {
        this.entries = entries;
    }

    /** Sub-code 1: new values for the entry with the given id. */
    public void update(byte id, short x, int y, int z) {
        for (int i = 0; i < entries.size(); i++) {
            Item2 entry = (Item2) entries.get(i);
            if (entry.messageId == id && entry.portrait != null) {
                entry.portrait.fontSize = x;
                entry.portrait.lineSpacing = y;
                entry.portrait.padding = z;
                requestRedraw();
                return;
            }
        }
    }
}
