/*
 * Shows a modal list of entries with a title strip, a scrollable clipped row area and a set of
 * action buttons, for subclasses to fill through the setup, drawEntry, onSelect, onCancel and
 * onEntryClick hooks. The constructor sizes and centres the dialog on the canvas and builds
 * buttons whose actions come back to handleAction, several of them acting on selectedEntry. open
 * runs setup before refreshScroll, so entries filled in setup set the scroll range. Each frame
 * onUpdate steps the DragScroller, handleInput moves button focus and row selection by keys, and
 * handleClick turns a pointer tap into a row index using the same row geometry that paint draws.
 */
package game8;

// Scrollable list dialog with entry selection and action buttons
public class ListDialog extends ItemListLayout {
    public String title = "";
    public int viewHeight = 0;
    public ObjectList items = new ObjectList();
    public DragScroller scroller;
    public Item2 selectedEntry;
    /**
     * Counts down once per update after a click, and the row highlight shows while it is above 0.
     */
    private int flashSelected = 0;
    public int padding = 5;
    public int selectedIndex = 0;
    /**
     * Index into items of the button that key 5 activates and that handleClick shows as hovered in
     * key mode.
     */
    public int focusIndex;
    public ObjectList entries;
    public String titleText = "";
    public Button okButton;
    public Button cancelButton;
    public Button upButton;
    public Button downButton;
    public Button menuButton;
    public Button helpButton;
    public Button closeButton;
    /**
     * Row offset from originY used only by drawFooter.
     */
    public int footerY;
    public boolean loading = false;
    public boolean clickSelectsEntry = false;

    public ListDialog(byte type, ObjectList list, String titleText, int defaultW, int defaultH) {
        super(type);
        entries = list;
        title = Strings.emptyListText;
        this.titleText = titleText;
        // The width is the canvas width less 30 but never more than defaultW, and the height is
        // defaultH capped to the canvas below the title bar.
        super.width = GameCanvas.canvasWidth - 30;
        spacing = 34;
        if (super.width > defaultW) super.width = defaultW;
        super.height = defaultH;
        if (super.height > GameCanvas.canvasHeight - GameState.titleBarHeight) super.height = GameCanvas.canvasHeight - GameState.titleBarHeight;
        originX = GameCanvas.centerX - super.width / 2;
        originY = GameCanvas.centerY - super.height / 2;
        // The row area is the height less the title bar, 10 px and one button height, e.g. 300 -
        // 40 - 10 - 30 = 220 for a 40 px title bar.
        viewHeight = super.height - GameState.titleBarHeight - 10 - Button.defaultHeight;
        // The four-argument constructor keeps full int ids, so close keeps 100 and help keeps -1
        // when handleAction receives them.
        okButton = new Button(Strings.okText, 0, 0, this);
        cancelButton = new Button(Strings.cancelText, 2, 0, this);
        helpButton = new Button(Strings.notifyLabel, -1, 0, this);
        closeButton = new Button(Strings.closeText, 100, 0, this);
        items.clear();
        items.add(okButton);
        // With pointer input the cancel button sits as a sprite at the right of the title strip
        // and is drawn and handled as hoverButton; otherwise it joins items as a second bottom
        // button.
        if (GameState.inputEnabled) {
            cancelButton.setPlacement(originX + 20 + super.width - 40, originY + GameState.titleBarHeight / 2 - 2 + 8, ActionBar.iconSheet, "");
            hoverButton = cancelButton;
        } else {
            items.add(cancelButton);
        }
        focusIndex = 0;
        scroller = new DragScroller();
        layoutItemsOffset(0, items);
        // The entry's own menu item (profile); InventoryScreen offers it as selectButton.
        selectButton = upButton = new Button(Strings.profileText, 4, 0, this);
        downButton = new Button(Strings.messageText, 5, 0, this);
        menuButton = new Button(Strings.removeText, 6, 0, this);
        super.rightCommand = cancelButton;
        super.centerCommand = closeButton;
        super.leftCommand = okButton;
    }

    /**
     * Receives the ids given to this dialog's buttons; the profile, message, remove and notify
     * actions do nothing until selectedEntry is set.
     */
    public void handleAction(int actionId, int actionParam) {
        switch (actionId) {
            case 0:
                onCancel();
                return;
            case 1:
                onSelect();
                return;
            case 2: // back to the parent screen
                if (parentScreen != null) {
                    parentScreen.open(parentScreen.parentScreen);
                } else {
                    GameState.menuScreen.enter();
                }
                return;
            case 4: // view profile
                if (selectedEntry != null) {
                    GameScreen2.requestInfoByName(selectedEntry.playerName);
                }
                return;
            case 5: // send private message
                if (selectedEntry != null) {
                    GameState.chatScreen.appendMessage(selectedEntry.playerName, "", "", (byte)0, true);
                    GameState.chatScreen.open(GameState.menuScreen);
                }
                return;
            case 6: // remove from list
                if (selectedEntry != null) {
                    Network.getInstance().removeEntry((byte)0, selectedEntry.messageId);
                }
                return;
            case 100: // close
                onSelect();
                return;
            case -1: // notify
                if (selectedEntry != null) {
                    Network.getInstance().notifyEntry(selectedEntry.messageId);
                }
                return;
        }
    }

    public void layoutScroll() {
        // Maximum scroll is the rows' total height less the view plus padding at both ends, e.g.
        // 10 rows at 34 px with a 220 px view gives 340 - 220 + 10 = 130; a list that fits gives a
        // negative value.
        int contentHeight = entries.size() * spacing - viewHeight + (padding << 1);
        scroller = new DragScroller(originX, originY + GameState.titleBarHeight, super.width, viewHeight, 0, 0, contentHeight, true);
    }

    public final void open(GameScreen calledFrom) {
        super.open(calledFrom);
        setup();
        refreshScroll();
    }

    /**
     * Hook run by open before the scroll range is computed; empty here.
     */
    public void setup() {
    }

    public void paint(GfxContext g) {
        // Parent frame first
        if (parentScreen != null) parentScreen.paint(g);
        // While the dialog screen is current only the parent is painted.
        if (GameState.currentScreen == GameState.dialogScreen) return;
        GameState.drawBackground(g);
        drawHeader(g);
        // The clip and translation hold for the rows; drawBackground resets them before the buttons.
        g.setClip(originX, originY + GameState.titleBarHeight + padding, super.width, viewHeight - padding);
        g.translate(0, -scroller.scrollOffset);
        int contentX = originX + 30;
        int contentY = originY + GameState.titleBarHeight + 10;
        if (loading) {
            MenuWindow.spinner.drawFrame(GameState.tick/6 % MenuWindow.spinner.frameCount, originX + super.width/2, contentY + spacing, 0, 3, g);
        } else if (entries.size() == 0) {
            Fonts.titleFont.drawString(g, title, originX + super.width/2, originY + super.height/2, Fonts.CENTER);
        } else {
            // The highlight is drawn before the rows so entries paint over it, and it shows only
            // in key mode or for the five updates after a click.
            if (selectedIndex >= 0 && (GameState.isKeyMode() || flashSelected > 0)) {
                drawRowHighlight(g, contentX, contentY - 2, super.width - 40);
            }
            // Rows are laid out from 10 px below the title bar at spacing px each, the same
            // geometry handleClick uses to find a clicked row.
            for (int j = 0; j < entries.size(); j++) {
                Item2 entry = (Item2)entries.get(j);
                drawEntry(g, entry, contentX, contentY, j, super.width - 60);
                contentY += spacing;
            }
        }
        // The buttons are drawn after this reset, outside the row clip and scroll shift.
        GameState.drawBackground(g);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Button btn = (Button)items.get(i);
                btn.draw(g, btn.posX, btn.posY);
            }
        }
        if (hoverButton != null) {
            hoverButton.draw(g, hoverButton.posX, hoverButton.posY);
        }
    }

    public void drawHeader(GfxContext g) {
        // Draws the frame, a rounded strip 20 px in from each side behind the title, and the title
        // centred on it.
        drawPanel(g, originX, originY, super.width, super.height, super.height);
        g.setColor(-805042);
        g.fillRoundRect(originX + 20, originY + GameState.titleBarHeight / 2 - 2, super.width - 40, 16, 4, 4);
        Fonts.headingFont.drawString(g, titleText, originX + super.width / 2, originY + GameState.titleBarHeight / 2, Fonts.CENTER);
    }

    public void drawRowHighlight(GfxContext g, int x, int y, int w) {
        x -= 10;
        g.setColor(-4147789);
        // The rectangle is placed at selectedIndex rows down, in the scrolled coordinates set by
        // paint.
        g.fillRect(x + padding / 2, y + selectedIndex * spacing, w - padding / 2, spacing);
    }

    // Override — see subclass
    public void drawEntry(GfxContext g, Item2 entry, int x, int y, int idx, int w) {
        // No-op: subclass override draws entry at (x, y)
    }

    /**
     * The scroller steps every update, so drag and key-driven scrolling settle over several
     * frames.
     */
    public void onUpdate() {
        scroller.step();
        if (parentScreen != null) parentScreen.onUpdate();
        // The flash countdown pauses while a popup menu or a modal is open.
        if (!GameState.popupMenu.isOpen && GameState.activeDialog == null) {
            if (flashSelected > 0) flashSelected--;
        }
    }

    public void handleInput() {
        // keys 0 and 2 move the focus between the buttons
        if (items != null) {
            int count = items.size();
            if (GameState.isKeyMode() && count > 0) {
                if (GameState.isKeyPressed(0)) { focusIndex--; GameState.clearKey(0); }
                else if (GameState.isKeyPressed(2)) { focusIndex++; GameState.clearKey(2); }
                // Focus is clamped to 0..count-1; handleClick lights the focused button.
                focusIndex = Widget.clamp(focusIndex, count - 1, false);
            }
        }
        // keys 1 and 3 move the list selection
        boolean moved = false;
        // Moving the selection clamps it to the last entry and sets the scroll target so the row
        // sits near the view's middle, e.g. index 5 with spacing 34 and a 220 px view targets 6 *
        // 34 - 110 = 94.
        if (GameState.isKeyPressed(1)) {
            selectedIndex--;
            GameState.clearKey(1);
            moved = true;
        } else if (GameState.isKeyPressed(3)) {
            selectedIndex++;
            GameState.clearKey(3);
            moved = true;
        }
        if (moved) {
            selectedIndex = Widget.clamp(selectedIndex, entries.size() - 1, false);
            scroller.setTarget((selectedIndex + 1) * spacing - viewHeight / 2);
        }
        // key 5 activates the focused button; with none (the compact layout) the centre command takes it
        if (GameState.keys[5] && items != null && focusIndex < items.size()) {
            GameState.clearKey(5);
            Button btn = (Button)items.get(focusIndex);
            btn.activate();
        }
        handleKeys();
    }

    public void handleClick() {
        // The scroller reads the pointer before buttons and rows, so a drag moves the list before
        // a tap is judged.
        scroller.trackPointerY();
        super.handleClick();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Button btn = (Button)items.get(i);
                btn.updateInput();
                if (GameState.isKeyMode()) btn.hovered = i == focusIndex;
            }
        }
        if (GameState.pendingClick && entries.size() > 0) {
            // Only handle if the pointer is inside the list area
            if (GameState.isPointerIn(originX, originY + GameState.titleBarHeight, super.width, viewHeight)) {
                GameState.pendingClick = false;
                // Row index comes from the pointer y relative to the first row's top (10 px below
                // the title bar, as paint draws it) plus the scroll offset, divided by row spacing.
                // For example, y 50 px below that top with offset 34 and spacing 34 gives row 2.
                int index = (GameState.pointerY - (originY + GameState.titleBarHeight + 10) + scroller.scrollOffset) / spacing;
                if (index >= 0 && index < entries.size()) {
                    // The entry-click zone is 30 px wide, centred at originX + width - 30, the
                    // right end of the width given to drawEntry; with width 300 that is x between
                    // originX + 255 and originX + 285, and row 0 never uses it.
                    if (clickSelectsEntry) {
                        // a click near the right end of a row after the first goes to the entry itself
                        if (GameState.pointerX < originX + 30 + (super.width - 60) + 15
                            && GameState.pointerX > originX + 30 + (super.width - 60) - 15
                            && index > 0) {
                            onEntryClick((Item2)entries.get(index));
                        } else {
                            selectedIndex = index;
                            onSelect();
                            flashSelected = 5;
                        }
                    } else {
                        selectedIndex = index;
                        onSelect();
                        flashSelected = 5;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the scroll range from the current entry count. With pointer input off, an empty
     * list sets the selection to -1, which paint's highlight check skips, and an index past the
     * end goes back to 0.
     */
    public final void refreshScroll() {
        layoutScroll();
        if (!GameState.inputEnabled) {
            if (entries.size() == 0) selectedIndex = -1;
            if (selectedIndex >= entries.size()) selectedIndex = 0;
        }
    }

    /**
     * Hooks left empty here; row taps and the button actions call them.
     */
    public void onSelect() {}

    public void onCancel() {}

    public void onEntryClick(Item2 entry) {}

    /**
     * Resets the drawing state, then clips to the area starting at footerY - 1 and shifts by the
     * scroll offset, so the caller draws the footer in scrolled coordinates.
     */
    public final void drawFooter(GfxContext g) {
        GameState.drawBackground(g);
        g.setClip(originX, originY + footerY - 1, super.width, viewHeight - padding);
        g.translate(0, -scroller.scrollOffset);
    }
}
