package game8;

/**
 * Stand-in: the screen PacketHandler.handleSceneObjects opens (the "party list"); the class is
 * missing in every copy. It keeps the entries (Item2 with a TooltipPanel portrait) and their three
 * values, lists them, a name and its values a row, and its back soft key returns to the screen it
 * was opened over.
 */
public final class Party extends MenuWindow {

    public static Party instance;
    public ObjectList entries;

    public Party(ObjectList entries) {
        this.entries = entries;
    }

    public final void open(GameScreen calledFrom) {
        // fitRows runs before super.open and uses the entry count at that moment.
        fitRows(Strings.groupTitle, entries.size());
        super.open(calledFrom);
    }

    public void paint(GfxContext g) {
        GameState.drawBackground(g);
        drawChrome(g);
        for (int i = 0; i < entries.size(); i++) {
            TooltipPanel p = ((Item2) entries.get(i)).portrait;
            // Each row shows the portrait's base name and its three values joined by single
            // spaces, e.g. "Name 3 10 2". Every entry here must be an Item2 with a portrait, which
            // update does not require.
            drawRow(g, i, p.baseName, p.fontSize + " " + p.lineSpacing + " " + p.padding);
        }
        drawChildren(g);
        paintSoftKeys(g);
    }

    /** Sub-code 1: new values for the entry with the given id. */
    public void update(byte id, short x, int y, int z) {
        // Only the first entry with this id and a portrait changes. An id with no match changes
        // nothing and asks for no redraw.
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
