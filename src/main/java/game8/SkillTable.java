package game8;

/** Base of the slot windows (craft, upgrade, roll, trade): slot grid, buttons and a mode. */
public class SkillTable extends GameScreen {

    /**
     * Both constructors set this to the window being built, and nothing in this class clears it,
     * so it keeps pointing at the last window made.
     */
    public static SkillTable instance;

    /** For the windows that lay themselves out in their own constructor (SkillUpgradeScreen, RollDialog). */
    public SkillTable() {
        // Layout fields stay zero here. A subclass using this constructor must set cellSize and
        // columns itself before draw, updateInput or updateHover divide by them.
        instance = this;
    }

    /** Lays out the slot window (panel x/y/width/height, the item list on its left half), then the subclass setup. */
    public SkillTable(byte mode, int selected) {
        // mode and selectedIndex are set before the layout and setup, so setup can read them as
        // well as its parameters.
        this.mode = mode;
        this.selectedIndex = selected;
        instance = this;
        cellSize = 24;
        width = GameCanvas.canvasWidth - 10;
        // The width is capped at 300 on large canvases; a 240 canvas gives 230.
        if (width > 300) width = 300;
        // Leaves room for the header above and the soft-key row below, with 8 px to spare.
        height = GameCanvas.canvasHeight - GameState.headerHeight - Button.defaultHeight - 8;
        // The panel is centred horizontally, and x/y start equal to panelX/panelY.
        x = panelX = GameCanvas.centerX - width / 2;
        y = panelY = GameState.headerHeight;
        listX = x + 5;
        listY = y + 20;
        // Rounded down to whole 24 px cells: width 230 gives (115 - 5) / 24 = 4 cells, 96 px;
        // width 300 gives 145 / 24 = 6 cells, 144 px.
        listWidth = (width / 2 - 5) / cellSize * cellSize;
        listHeight = height - 25;
        // This divides exactly, since listWidth is a multiple of cellSize.
        columns = listWidth / cellSize;
        buttonWidth = cellSize / 3;
        hintX = listX + listWidth + 6;
        heading = new Button("", -2, this);
        // setup runs inside this constructor, before a subclass's field initializers and
        // constructor body. Anything setup stores in a subclass field that has an initializer is
        // overwritten afterwards.
        setup(mode, selected);
    }

    // ---- what the game loop calls ----

    public void paint(GfxContext g) {
        draw(g);
    }

    public void onUpdate() {
        update();
    }

    /** Soft right goes back unless the window set its own, soft left runs leftCommand, fire the centre key or okButton. */
    public void handleInput() {
        // Only one key is handled per call, in this order. The arrows reach updateInput only when
        // none of the three keys is down.
        if (GameState.keys[GameState.KEY_SOFT_RIGHT]) {
            // Each key is cleared before its action runs, so the same press does not run it again
            // on the next frame.
            GameState.clearKey(GameState.KEY_SOFT_RIGHT);
            // Without a rightCommand, the soft right key goes to handleAction(-1, 0), which
            // returns to parentScreen.
            if (rightCommand != null) rightCommand.activate();
            else handleAction(-1, 0);
        } else if (GameState.keys[GameState.KEY_SOFT_LEFT]) {
            GameState.clearKey(GameState.KEY_SOFT_LEFT);
            if (leftCommand != null) leftCommand.activate();
        } else if (GameState.keys[5]) {
            GameState.clearKey(5);
            // centerSoftKey wins over okButton; with neither set, the key is just consumed.
            Button center = centerSoftKey != null ? centerSoftKey : okButton;
            if (center != null) center.activate();
        } else {
            updateInput();
        }
    }

    public void handlePointer() {
        // The list is hit-tested only on a pending click, but the buttons update on every call.
        if (GameState.pendingClick) updateHover();
        updateButtons();
    }

    /** Arrows move the selection in the item list. */
    public void updateInput() {
        int old = selectedIndex;
        // Keys 0 and 2 move by one item, and keys 1 and 3 move by a whole row (columns). Only the
        // first pressed key counts.
        if (GameState.isKeyPressed(0)) {
            GameState.clearKey(0);
            selectedIndex--;
        } else if (GameState.isKeyPressed(2)) {
            GameState.clearKey(2);
            selectedIndex++;
        } else if (GameState.isKeyPressed(1)) {
            GameState.clearKey(1);
            selectedIndex -= columns;
        } else if (GameState.isKeyPressed(3)) {
            GameState.clearKey(3);
            selectedIndex += columns;
        }
        // The clamp, action menu and scroll run only when the selection actually moved.
        if (selectedIndex != old) refreshSelection();
    }

    public void refreshSelection() {
        // The index is clamped against the last index; on an empty list that bound is -1.
        selectedIndex = Widget.clamp(selectedIndex, listItems.size() - 1, false);
        // createActionMenu reads listItems.get(selectedIndex), so it runs only when the list has
        // entries.
        if (listItems.size() > 0) {
            createActionMenu();
            // Scrolls so the bottom of the selected row meets the bottom of the list. Index 9 with
            // 4 columns is row 2, so the target is (2 + 1) * 24 - listHeight = 72 - listHeight.
            scroller.setTarget((selectedIndex / columns + 1) * cellSize - listHeight);
        }
    }

    /** Takes the list entry at selectedIndex as selectedItem; returns its action menu. */
    public ObjectList createActionMenu() {
        // The base version only records selectedItem and offers no menu; refreshSelection ignores
        // the result.
        selectedItem = (MainItem) listItems.get(selectedIndex);
        return null;
    }

    /** Steps the list, the effects and the subclass animation. */
    public void update() {
        // The list is rebuilt from the inventory every frame. selectedIndex is left as it is, and
        // only refreshSelection clamps it.
        rebuildList();
        if (scroller != null) scroller.step();
        for (int i = 0; i < actors.size(); ++i) {
            Actor a = (Actor) actors.get(i);
            a.step();
            // Removed actors are dropped in the same pass. The --i keeps the next actor, which
            // moves into slot i, from being skipped.
            if (a.removed) {
                actors.remove(a);
                --i;
            }
        }
        updateAnimation();
    }

    /** Parent screen, frame and title, the item list, the slots, the subclass hints, effects, message, buttons and the soft keys handleInput runs. */
    public void draw(GfxContext g) {
        // The parent screen is painted first so this window overlays it. The clip is then reset in
        // case the parent left one set.
        if (parentScreen != null) parentScreen.paint(g);
        GameState.resetClip(g);
        drawHeader(g);
        Widget.drawFrame(g, listX - 2, listY - 2, listWidth + 4, listHeight + 4, (byte) 1, 1);
        // Clips the grid so rows scrolled past the list's edges are not drawn over the frame.
        g.setClip(listX, listY, listWidth, listHeight);
        int offset = scroller == null ? 0 : scroller.scrollOffset;
        for (int i = 0; i < listItems.size(); i++) {
            MainItem item = (MainItem) listItems.get(i);
            // Cell position comes from the index: index 5 with 4 columns is column 1, row 1, so cx
            // = listX + 24 and cy = listY + 24 - offset.
            int cx = listX + i % columns * cellSize;
            int cy = listY + i / columns * cellSize - offset;
            item.draw(g, cx + cellSize / 2, cy + cellSize / 2, cellSize);
            // The hook gets the cell's bottom edge as y, not its top.
            drawHighlight(g, cx, cy + cellSize, item);
            // The selection frame shows only while focusArea is 0.
            if (i == selectedIndex && focusArea == 0) {
                g.setColor(-1);
                g.drawRect(cx, cy, cellSize - 1, cellSize - 1);
            }
        }
        // The clip is reset so the slots and everything after them are not cut to the list area.
        GameState.resetClip(g);
        if (slotPositions != null) {
            for (int i = 0; i < slotPositions.length; i++) {
                Widget.drawSlot(g, slotPositions[i][0], slotPositions[i][1], cellSize, cellSize, (byte) 1, 3);
                // slots is static and set by setArticles with any length. A position past its end,
                // or a hidden item, leaves that slot empty.
                if (i < slots.length && slots[i] != null && !slots[i].hidden) {
                    slots[i].draw(g, slotPositions[i][0] + cellSize / 2, slotPositions[i][1] + cellSize / 2, cellSize);
                }
            }
        }
        // Paint order sets the layering: the subclass hooks, then effects, info box, message,
        // buttons and soft keys, with popups last and on top.
        drawBonusSlot(g);
        drawHints(g);
        drawSlots(g);
        drawOffers(g);
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.get(i);
            if (a.sprite != null) {
                a.drawBack(g);
                a.drawAt(g, 0, 0);
            }
        }
        // Drawn after the slots so the box covers them.
        if (infoItem != null) ActionBar.drawItemTooltip(g, infoItem, infoLines, (byte) 0, infoX, infoY, infoItem.wrapWidth, infoItem.boxHeight, false, null, 0);
        if (message != null) Widget.drawText(g, message, x + width / 2, y + height - 4 - GameState.lineHeight, 2);
        for (int i = 0; i < buttons.size(); i++) {
            Button b = (Button) buttons.get(i);
            b.draw(g, b.posX, b.posY);
        }
        if (leftCommand != null) leftCommand.draw(g, Button.defaultWidth / 2 + 2, GameCanvas.canvasHeight - Button.defaultHeight / 2 - 2);
        // A centre soft key that is also in buttons was already drawn in the loop above, so it is
        // not drawn twice.
        if (centerSoftKey != null && buttons.indexOf(centerSoftKey) < 0) centerSoftKey.draw(g, GameCanvas.centerX, GameCanvas.canvasHeight - Button.defaultHeight / 2 - 2);
        if (rightCommand != null) rightCommand.draw(g, GameCanvas.canvasWidth - Button.defaultWidth / 2 - 2, GameCanvas.canvasHeight - Button.defaultHeight / 2 - 2);
        drawPopups(g);
    }

    /** Lays the window out for its mode; the subclasses that have slots allocate them here. */
    public void setup(byte mode, int selected) {
    }

    public void handleAction(int id, int param) {
        // -1 returns to the parent only if there is one. Without a parent, -1 goes to onCommand
        // like any other id.
        if (id == -1 && parentScreen != null) parentScreen.enter();
        else onCommand(id, param);
    }

    public String message;
    public String title;
    public String resultText;
    public int resultState;
    public int resultType;
    public int insuranceValue;

    /** Result/materials pushed by the server; subclasses lay them out in refresh. */
    public void setArticles(MainItem[] items) {
        // slots is static, so this replaces the slots that every slot window draws.
        slots = items;
        refresh();
    }

    public void refresh() {
        // listDirty is cleared before the rebuild.
        listDirty = false;
        rebuildList();
    }

    /** Plays an effect in the window; the effects step and are dropped in the subclass update. */
    public void addEffect(short id, int variant, int x, int y, int targetX, int targetY) {
        // Covers actors having been set to null; the field starts as an empty list.
        if (actors == null) actors = new ObjectList();
        Actor a = GameScreen2.createEffect(id, variant, x, y, (short) 0, (byte) 0, (byte) 0, null);
        // An effect that createEffect could not make is skipped.
        if (a != null) actors.add(a);
    }

    public void spawnEffect(short id, int variant, int x, int y, int targetX, int targetY) {
        addEffect(id, variant, x, y, targetX, targetY);
    }
    /**
     * Shared by all slot windows, not held per instance.
     */
    public static MainItem[] slots;
    public int owner;
    public Button heading;
    public Fonts font;
    /** x of the hint lines (success rate, bonus) CraftPanel draws at y textX. */
    public int hintX;

    // hooks the slot windows override
    /** Window frame and title of the slot window. */
    public void drawHeader(GfxContext g) {
        Widget.drawFrame(g, panelX, panelY, width, height, (byte) 0, 2);
        // The title is centred 4 px below the panel top.
        if (titleText != null) Widget.drawText(g, titleText, panelX + width / 2, panelY + 4, 2, (byte) 6);
    }

    /** Item info box of the selected item, placed by the subclass (TradeWindow.drawSelection, from refreshSelection); draw paints it over the slots with ActionBar.drawItemTooltip, as the shop draws its detail box. */
    public MainItem infoItem;
    public ObjectList infoLines;
    public int infoX;
    public int infoY;

    /**
     * Passing null hides the box. The info lines are built once here, not on every draw.
     */
    public void showItemInfo(MainItem item, int x, int y) {
        infoItem = item;
        infoLines = item == null ? null : MainItem.diffLabels(item);
        infoX = x;
        infoY = y;
    }

    public void drawHints(GfxContext g) {
    }

    public void drawBonusSlot(GfxContext g) {
    }

    /** The trade window's hooks: its slots, both sides' names and gold, their popups. */
    public void drawSlots(GfxContext g) {
    }

    public void drawOffers(GfxContext g) {
    }

    public void drawPopups(GfxContext g) {
    }

    public void drawHighlight(GfxContext g, int x, int y, MainItem item) {
    }

    /** Whether an item is kept out of this window's list. */
    public boolean isBlocked(short id, byte type) {
        // The base version keeps every inventory item in the list.
        return false;
    }

    public void updateAnimation() {
    }

    public void updateButtons() {
        for (int i = 0; i < buttons.size(); i++) {
            ((Button) buttons.get(i)).updateInput();
        }
    }

    public Button getPrimaryButton() {
        return actionButton;
    }

    public void finish() {
        // Without a parent screen, nothing happens.
        if (parentScreen != null) parentScreen.enter();
    }

    public static int windowMode;
    public Button actionButton;
    public static Object active;
    public static int activeSlot;
    public ObjectList actors = new ObjectList();
    public int buttonWidth;
    public ObjectList buttons = new ObjectList();
    public Button cancelButton;
    public Button cancelCommand;
    public String caption;
    public int cellSize;
    public Button centerSoftKey;
    public Button closeButton;
    public int columns;
    public Button defaultFocus;
    public DragScroller dragScroller;
    public int focusArea;
    public Button focusItem;
    public Button focused;
    public int frameCount;
    public int gap;
    public int halfWidth;
    public int height;
    public Button hovered;
    public int iconSize;
    public boolean listDirty;
    public ObjectList listItems = new ObjectList();
    public int listWidth;
    public int listX;
    public int listY;
    public int mode;
    public Button okButton;
    public int panelWidth;
    public int panelX;
    public int panelY;
    public static String[] rateLabels;
    public boolean refreshPending;
    public Button renderable;
    public int rollType;
    public int rowCount;
    public DragScroller scroller;
    public int selectedIndex;
    public MainItem selectedItem;
    public int selectedRow;
    public static ObjectList skills;
    public static short[] skillsA;
    public static short[] skillsB;
    public ObjectList skillsFull = new ObjectList();
    public int[][] slotCells;
    public int slotCount;
    public static MainItem[] slotItems;
    public int[][] slotPositions;
    public int spacing;
    public int state;
    public int stateTimer;
    public int textX;
    public int textY;
    public int timer;
    public String titleText;
    public boolean touchActive;
    public Button upgradeButton;
    public int width;
    public int x;
    public int y;

    public static void configure(byte resultType, int maxValue, int currentValue, int addValue) {
    }

    /** The slots (iconSize square) with their items, and under them, across the panel, the result of the last request (resultText, once resultState is set). */
    public void drawOverlay(GfxContext g) {
        // Same slot drawing as in draw, but sized by iconSize rather than cellSize.
        for (int i = 0; i < slotPositions.length; i++) {
            Widget.drawSlot(g, slotPositions[i][0], slotPositions[i][1], iconSize, iconSize, (byte) 1, 3);
            if (i < slots.length && slots[i] != null && !slots[i].hidden) {
                slots[i].draw(g, slotPositions[i][0] + iconSize / 2, slotPositions[i][1] + iconSize / 2, iconSize);
            }
        }
        // The result box appears only once resultState is non-zero and there is text.
        if (resultState != 0 && resultText != null) {
            String[] lines = Fonts.plainFont.wrap(resultText, width - gap * 2);
            // Reads slotPositions[0], so at least one slot position is needed. The box starts 6 px
            // under the first slot row.
            int top = slotPositions[0][1] + iconSize + 6;
            // The height fits the wrapped lines plus 4: three lines at a line height of 12 give 40
            // px.
            Widget.drawPanel(g, panelX + gap / 2, top - 2, width - gap, lines.length * GameState.lineHeight + 4);
            for (int i = 0; i < lines.length; i++) {
                Widget.drawText(g, lines[i], panelX + width / 2, top + i * GameState.lineHeight, 2);
            }
        }
    }

    /** The soft-key commands; in touch mode the window draws its buttons itself. */
    public void drawSideButtons(GfxContext g) {
        // Soft keys are painted only outside touch mode.
        if (!GameState.isTouchMode()) paintSoftKeys(g);
    }

    /** The window's effects (skillsFull) of one layer: -1 under the slots, 0 over everything. */
    public void paintLayer(GfxContext g, int layer) {
        // Only effects whose layer equals the argument are drawn, so each layer needs its own
        // call.
        for (int i = 0; i < skillsFull.size(); i++) {
            Actor a = (Actor) skillsFull.get(i);
            if (a.layer == layer) a.draw(g);
        }
    }

    public void postUpdate() {
    }

    /** The player's inventory less what the window blocks. */
    public void rebuildList() {
        // Cleared first so the repeated calls, once per frame from update, do not add items twice.
        listItems.clear();
        for (int i = 0; i < Player.inventory.size(); i++) {
            MainItem item = (MainItem) Player.inventory.get(i);
            // The list keeps inventory order, so selectedIndex counts unblocked items only.
            if (!isBlocked(item.templateId, item.category)) listItems.add(item);
        }
    }

    public void refreshSides() {
    }

    public void refreshSkills() {
    }

    public static void setRequirements(byte a0, int a1, short a2, int a3) {
    }

    /** A tap in the item list selects the item under it (TradeWindow's override first takes the taps on its offer slots). */
    public void updateHover() {
        if (GameState.isPointerIn(listX, listY, listWidth, listHeight)) {
            // The row comes from the pointer's y plus the scroll offset, the column from its x.
            // Pointing 30 px right and 50 px down with offset 0 and 4 columns gives row 2, column
            // 1, index 9. A tap below the last item gives an index past the end, which
            // refreshSelection clamps.
            selectedIndex = (GameState.pointerY - listY + scroller.scrollOffset) / cellSize * columns + (GameState.pointerX - listX) / cellSize;
            refreshSelection();
        }
    }

    public void updateSelection() {
    }

    /** A result from the server (state 1 made, 3 failed): its message is shown. */
    public void updateSlots() {
        if (state == 1 || state == 3) {
            // state is reset before the message is shown, so each result is shown once.
            state = 0;
            GameState.showMessage(message);
        }
    }

    public void updateTouch() {
    }
}
