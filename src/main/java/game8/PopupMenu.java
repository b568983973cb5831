package game8;

/**
 * List popup held by GameState (popupMenu, dialog, windowManager, menuHost…): a titled column of
 * buttons; up/down move, fire or a tap activates, the right soft key or clear closes.
 */
public class PopupMenu {

    public boolean isOpen;
    public boolean visible;
    public int slotCount;
    public String title;
    /** The title wrapped to the popup's width, one line each. */
    public String[] titleLines;
    public ObjectList items = new ObjectList();
    public int selectedIndex;
    public int anchor;
    public int x;
    public int y;
    public int width;
    public int height;
    public int rowHeight = Button.defaultHeight;
    /** Talk text still typing out (Quest waits for isDone before the next page); null when none. */
    public TextView textBox;
    /** Where each button stood before setItems laid it out in the column ({x, y} by twos), and its sprite (setPlacement sizes its box by it): close() puts them back. */
    private int[] before = new int[0];
    private SpriteSheet[] sprites = new SpriteSheet[0];

    public void show(ObjectList list, int anchor, String title) {
        this.title = title;
        this.anchor = anchor;
        setItems(list);
        isOpen = true;
        visible = true;
    }

    public void open(ObjectList list, int anchor, String title) { show(list, anchor, title); }
    public void openList(ObjectList list, int anchor, String title) { show(list, anchor, title); }
    public void showList(ObjectList list, int anchor, String title) { show(list, anchor, title); }
    public void showMenu(ObjectList list, int anchor, String title) { show(list, anchor, title); }

    /**
     * closable is not used; the popup is always centred (anchor 2).
     */
    public void showMenu(String title, ObjectList list, boolean closable) { show(list, 2, title); }

    public void add(Button b) {
        items.add(b);
        setItems(items);
    }

    /** Lays the buttons out in a centred column. */
    public void setItems(ObjectList list) {
        // A popup already showing first puts its current buttons back, because before and sprites
        // are about to be overwritten for the new list.
        if (visible) putBack();
        // A list other than items is copied, so later changes to the caller's list do not reach
        // the popup. add passes items itself, so nothing is copied then.
        if (list != items) {
            items = new ObjectList();
            for (int i = 0; i < list.size(); i++) items.add(list.get(i));
        }
        slotCount = items.size();
        // Every new layout starts with the first row selected.
        selectedIndex = 0;
        width = Button.defaultWidth + 40;
        titleLines = Widget.fontFor((byte) 6).wrap(title, width - 10);
        // Example: 3 rows of 30 px, lineHeight 14 and one title line give 90 + 14 + 16 = 120. The
        // height is capped at 10 px less than the canvas height.
        height = slotCount * rowHeight + GameState.lineHeight * titleLines.length + 16;
        if (height > GameCanvas.canvasHeight - 10) height = GameCanvas.canvasHeight - 10;
        x = GameCanvas.centerX - width / 2;
        // Anchor 2 centres the popup vertically. Any other anchor puts its bottom edge 5 px above
        // the canvas bottom.
        y = anchor == 2 ? GameCanvas.centerY - height / 2 : GameCanvas.canvasHeight - height - 5;
        before = new int[slotCount * 2];
        sprites = new SpriteSheet[slotCount];
        for (int i = 0; i < slotCount; i++) {
            Button b = (Button) items.get(i);
            before[2 * i] = b.posX;
            before[2 * i + 1] = b.posY;
            sprites[i] = b.sprite;
            b.setPlacement(GameCanvas.centerX, y + GameState.lineHeight * titleLines.length + 12 + i * rowHeight + rowHeight / 2, null, b.label);
        }
    }

    public void showMessage(String text) {
        ObjectList l = new ObjectList();
        show(l, 2, text);
    }

    public void close() {
        putBack();
        isOpen = false;
        visible = false;
    }

    private void putBack() {
        for (int i = 0; i < slotCount; i++) {
            Button b = (Button) items.get(i);
            b.setPlacement(before[2 * i], before[2 * i + 1], sprites[i], b.label);
        }
    }

    public void update() {
        if (!isOpen) return;
        if (GameState.isKeyPressed(1)) {
            GameState.clearKey(1);
            selectedIndex = Widget.clamp(selectedIndex - 1, slotCount - 1, true);
        } else if (GameState.isKeyPressed(3)) {
            GameState.clearKey(3);
            selectedIndex = Widget.clamp(selectedIndex + 1, slotCount - 1, true);
        } else if (GameState.keys[5] && slotCount > 0) {
            GameState.clearKey(5);
            Button b = (Button) items.get(selectedIndex);
            // close runs before activate, so the buttons are back in place before the action runs.
            // An action that opens this popup again is then not undone by the close.
            close();
            b.activate();
            return;
        } else if (GameState.keys[GameState.KEY_CLEAR] || GameState.keys[GameState.KEY_SOFT_RIGHT]) {
            GameState.clearKey(GameState.KEY_CLEAR);
            GameState.clearKey(GameState.KEY_SOFT_RIGHT);
            close();
            return;
        }
        ObjectList shown = items;
        // The loop stops at the first row whose tap closed the popup.
        for (int i = 0; i < slotCount && isOpen; i++) {
            Button b = (Button) items.get(i);
            boolean click = GameState.pendingClick;
            // a tap below this row's half-way line belongs to the row below: the hit boxes' 5-px margins overlap there
            if (!click || i + 1 == slotCount || GameState.pointerY < b.posY + rowHeight / 2) b.updateInput();
            if (!GameState.pointerDown && !GameState.dragging) b.hovered = i == selectedIndex;
            // a tap ran this entry: the menu goes, as it does for fire, unless the entry showed another in it
            if (click && !GameState.pendingClick && items == shown) close();
        }
        // A release outside the frame closes the popup, after the rows have had their chance at
        // the tap.
        if (isOpen && GameState.pointerReleased && !GameState.isPointerIn(x, y, width, height)) close();
    }

    public void paint(GfxContext g) {
        if (!visible) return;
        Widget.drawFrame(g, x, y, width, height, (byte) 0, 2);
        // Title lines are centred, starting 6 px below the top edge and one lineHeight apart.
        for (int i = 0; title != null && i < titleLines.length; i++) Widget.drawText(g, titleLines[i], GameCanvas.centerX, y + 6 + i * GameState.lineHeight, 2, (byte) 6);
        for (int i = 0; i < slotCount; i++) {
            Button b = (Button) items.get(i);
            b.draw(g, b.posX, b.posY);
        }
    }

    /** Talk menu: the options under a text, for an NPC. */
    public void show(ObjectList list, String text, int npcId, byte mode, boolean closable, int extra) {
        // npcId, mode, closable and extra are not used; the text becomes the centred popup's
        // title.
        show(list, 2, text);
    }

    /**
     * Only the title is shown; unused, body, mode and closable have no effect, and the popup has
     * no rows.
     */
    public void showMessage(String title, String unused, String body, byte mode, boolean closable) {
        ObjectList l = new ObjectList();
        show(l, 2, title);
    }

    /**
     * Only list and title are used; the popup is always centred.
     */
    public void showList(ObjectList list, String title, int param, byte mode, boolean closable, int extra, boolean keep) {
        show(list, 2, title);
    }

    /**
     * layout is passed on as the anchor; count and param are not used.
     */
    public void showMenu(ObjectList list, int layout, byte count, short param, String title) {
        show(list, layout, title);
    }




}
