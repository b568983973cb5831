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
        setup(Strings.groupTitle, "");
        height = (entries.size() + 1) * GameState.lineHeight + Button.defaultHeight + 24;
        if (height > GameCanvas.canvasHeight - 20) height = GameCanvas.canvasHeight - 20;
        top = GameCanvas.centerY - height / 2;
        backButton.setPlacement(GameCanvas.centerX, top + height - Button.defaultHeight / 2 - 4, null, backButton.label);
        super.open(calledFrom);
    }

    public void paint(GfxContext g) {
        GameState.drawBackground(g);
        drawChrome(g);
        int y = top + GameState.lineHeight + 12;
        for (int i = 0; i < entries.size(); i++) {
            TooltipPanel p = ((Item2) entries.get(i)).portrait;
            Fonts.TextRenderer.drawString(g, p.baseName, left + 10, y + i * GameState.lineHeight, Fonts.LEFT);
            Fonts.TextRenderer.drawString(g, p.fontSize + " " + p.lineSpacing + " " + p.padding, left + width - 10, y + i * GameState.lineHeight, Fonts.RIGHT);
        }
        drawChildren(g);
        paintSoftKeys(g);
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
