package game8;

import game8.com.silvershield.onepiece.GameMidlet;

/**
 * Modal window base (also the plain message/info dialog made with new MenuWindow()): a centred
 * panel with a title, a button row and an optional scroller; closes through its back button.
 */
public class MenuWindow extends GameScreen {

    /**
     * One flag for every window: show sets it, and close clears it whichever window closes.
     */
    public static boolean showing;
    public int width;
    public int height;
    public int rowHeight;
    public int selectedIndex;
    public int cellSize;
    public int panelWidth;
    public int mode;
    public String title;
    public String text;
    public String[] lines;
    public ObjectList buttons = new ObjectList();
    public DragScroller scroller;
    public Button backButton;
    public Button okButton;
    public boolean closing;

    /** Opens a window above the current screen. */
    public static void show(MenuWindow w) {
        showing = true;
        GameState.showWindow(w);
    }

    /** Message dialog: a title, wrapped body text and a back button. */
    public void setup(String title, String body) {
        this.title = title;
        this.text = body;
        // This runs first because the wrap width below needs width set.
        initLayout();
        // The text wraps 10 pixels in from each side.
        lines = Fonts.plainFont.wrap(body, width - 20);
        // The lines plus two rows, a button and 20 pixels. With 3 lines, line height 14 and a
        // 30-pixel button: 5*14+30+20 = 120. The result is capped 20 below the canvas height.
        height = (lines.length + 2) * GameState.lineHeight + Button.defaultHeight + 20;
        if (height > GameCanvas.canvasHeight - 20) height = GameCanvas.canvasHeight - 20;
        // Centred again for the height just set; initLayout centred the old one.
        top = GameCanvas.centerY - height / 2;
        backButton = new Button(Strings.backLabel, -1, this);
        backButton.setPlacement(GameCanvas.centerX, top + height - Button.defaultHeight / 2 - 4, null, Strings.backLabel);
        // Any earlier buttons are dropped, so back is the only button.
        buttons = new ObjectList();
        buttons.add(backButton);
        // Back is also the right soft key.
        rightCommand = backButton;
    }

    public void setup(String title, ObjectList items, Object unused, boolean closable) {
        // Joins the items one per line through String.valueOf, so a null item shows as "null".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(String.valueOf(items.get(i)));
        }
        setup(title, sb.toString());
    }

    public void initLayout() {
        // Zero means unset, so a width or height set earlier keeps its value. Width is capped at
        // 240: a 320 canvas gives 300, cut to 240; a 176 canvas gives 156.
        if (width == 0) width = GameCanvas.canvasWidth - 20;
        if (width > 240) width = 240;
        if (height == 0) height = GameCanvas.canvasHeight / 2;
        if (rowHeight == 0) rowHeight = GameState.lineHeight;
        // The panel starts at full width, so refreshLayout widens it only when baseWidth is
        // larger.
        panelWidth = width;
        left = GameCanvas.centerX - width / 2;
        top = GameCanvas.centerY - height / 2;
    }

    /** Button ids go through onAction, then handleButton: back (-1) closes, others reach onCommand. */
    public void handleAction(int id, int param) {
        onAction(id, param);
    }

    /** Closes a window layer, or returns to the screen this one was opened from. */
    public void close() {
        // A window that is not the layer and has no parent goes nowhere, but both flags are still
        // cleared.
        closing = false;
        showing = false;
        if (GameState.windowScreen == this) GameState.closeDialog();
        else if (parentScreen != null) parentScreen.enter();
    }

    public void handleButton(int id, int param) {
        // -1 is the back button's id, as setup gives it.
        if (id == -1) close();
        else onCommand(id, param);
    }

    public void showItem(EquipItem item) {
        setup(item.label, item.description == null ? "" : item.description);
    }

    public void showQuest(Quest quest, boolean closable) {
        // The talk pages (split on ">") each start with their speaker's digit (Quest.showPage), which is not shown.
        String text = "";
        // No page text means no pages, and the body stays empty unless the quest is taken.
        String[] pages = quest.pageText == null ? new String[0] : Fonts.split(quest.pageText, ">");
        for (int i = 0; i < pages.length; i++) {
            text = text + (i > 0 ? "\n" : "") + GameMidlet.substring(pages[i], 1, pages[i].length());
        }
        // A taken quest (status 1) has no talk pages: its goal, and each target's count.
        if (quest.status == 1) {
            // This replaces any talk text built above.
            text = quest.summary;
            for (int i = 0; i < quest.typeQuest.size(); i++) {
                QuestTarget t = (QuestTarget) quest.typeQuest.get(i);
                // One row per target, as name: count/max, e.g. "Wolf: 3/10".
                text = text + "\n" + t.displayName + ": " + t.count + "/" + t.maxCount;
            }
        }
        setup(quest.title, text);
        // From the NPC, an offered (0) or done (2) quest gets the button that starts its talk (Quest action 1); fire takes it.
        if (closable && (quest.status == 0 || quest.status == 2)) {
            okButton = new Button(quest.status == 0 ? Strings.newQuestLabel : Strings.doneQuestLabel, 1, quest);
            // The two buttons sit at a quarter and three quarters of the width: left 40 and width
            // 240 put them at 100 and 220. Both keep the back button's height.
            okButton.setPlacement(left + width / 4, backButton.posY, null, okButton.label);
            backButton.setPlacement(left + width * 3 / 4, backButton.posY, null, backButton.label);
            // OK is entry 0 and back is entry 1, the two values Left and Right set selectedIndex
            // to.
            buttons = new ObjectList();
            buttons.add(okButton);
            buttons.add(backButton);
        }
    }

    public void setTarget(Unit target) {
        setup(target.name, target.message == null ? "" : target.message);
    }

    public void setMessage(String message) {
        showToast(message);
    }

    public void showDescription(String message) {
        showToast(message);
    }

    public void exitScreen() {
        close();
    }

    public void paint(GfxContext g) {
        drawChrome(g);
        if (lines != null) {
            int y = top + GameState.lineHeight + 12;
            for (int i = 0; i < lines.length; i++) {
                Widget.drawText(g, lines[i], GameCanvas.centerX, y + i * GameState.lineHeight, 2, (byte) 0);
            }
        }
        drawChildren(g);
        paintSoftKeys(g);
    }

    /** Frame and title bar. */
    public void drawChrome(GfxContext g) {
        Widget.drawFrame(g, left, top, width, height, (byte) 0, 2);
        drawHeader(g);
    }

    public void drawHeader(GfxContext g) {
        if (title != null) Widget.drawText(g, title, left + width / 2, top + 4, 2, (byte) 6);
    }

    public void drawChildren(GfxContext g) {
        if (buttons == null) return;
        for (int i = 0; i < buttons.size(); i++) {
            Button b = (Button) buttons.get(i);
            b.draw(g, b.posX, b.posY);
        }
    }

    public void update() {
        // Widening runs every frame, before a pending close can exit.
        refreshLayout();
        // A close asked for earlier runs here, and this frame takes no input.
        if (closing) {
            exitScreen();
            return;
        }
        if (scroller != null) scroller.step();
        updateInput();
        handleInput();
        handleTouch();
        // updateInput clears the hover outside touch mode: the quest offer's button that fire runs is lit for keys
        if (buttons.indexOf(okButton) >= 0 && GameState.isKeyMode()) ((Button) buttons.get(selectedIndex)).hovered = true;
    }

    public void updateInput() {
        super.updateInput();
        if (buttons == null) return;
        for (int i = 0; i < buttons.size(); i++) ((Button) buttons.get(i)).updateInput();
    }

    public void handleInput() {
        // Left and Right move the quest offer's focus between its two buttons (okButton among them; a DropdownMenu's is its soft key)
        if (buttons.indexOf(okButton) >= 0 && (GameState.isKeyDown(0) || GameState.isKeyDown(2))) {
            selectedIndex = GameState.isKeyDown(0) ? 0 : 1;
            // Both arrows are cleared so nothing later in this frame acts on them.
            GameState.clearKey(0);
            GameState.clearKey(2);
        }
        if (GameState.keys[5] && buttons != null && buttons.size() > 0) {
            // Fire is cleared before the button runs, so it acts once.
            GameState.clearKey(5);
            ((Button) buttons.get(clamp(selectedIndex, buttons.size() - 1, false))).activate();
        }
        super.handleInput();
    }

    public void showToast(String message) {
        GameState.showMessage(message);
    }

    public int panelX;
    public int panelY;
    public int cellWidth;
    public int visibleRows;
    public String titleText;

    public void resetLayout() {
        initLayout();
        panelX = left;
        panelY = top;
    }

    public void onAction(int id, int param) {
        handleButton(id, param);
    }

    public void showStatus(String message) {
        showToast(message);
    }

    public void open(Quest quest, boolean closable) {
        showQuest(quest, closable);
    }

    /** Index of the focused entry of buttons (OptionsScreen, ToggleMenu). */
    public int focusedButton;

    public SpriteSheet iconSheet;


    public Button unwrappedBackButton;
    public Button gridOkButton;
    public int gridPanelWidth;
    public int gridBaseWidth;
    public Button actionButton;
    public static SpriteSheet animation;
    public static boolean autoRefresh;
    public boolean gridClosing;
    public int barWidth;
    public int baseWidth;
    public ObjectList buttonList;
    public DragScroller gridScroller;
    public Button closeButton;
    public int column;
    public int columnWidth;
    public int contentWidth;
    public Button gridBackButton;
    public int gridCellSize;
    public String gridTitle;
    public int focusIndex;
    public int focusRow;
    public Button focused;
    public Fonts font;
    public SpriteSheet gridIconSheet;
    public int iconSize;
    public int inset;
    public int selectedCell;
    public static SpriteSheet loadingSprite;
    public int markerPad;
    public int gridWidth;
    public int gridHeight;
    public int originX;
    public int originY;
    public Button rawBackButton;
    public int selectedSlot;
    public int slotSize;
    public static SpriteSheet spinner;
    public int gridLeft;
    public int tab;
    public int gridTop;
    public int gridMode;

    public void clearInputFlags() {
    }

    public void refreshGrid() {
    }

    public void closeGrid() {
    }

    public void updateGridCursor() {
    }

    /** The window opens from a thin strip: each frame its panel widens toward the full width (baseWidth). */
    public void refreshLayout() {
        if (panelWidth < baseWidth) {
            // The panel widens 20 pixels a frame: from 0 to a 240 base takes 12 frames, and the
            // last step never passes baseWidth.
            panelWidth += 20;
            if (panelWidth > baseWidth) panelWidth = baseWidth;
        }
    }

    /**
     * Lays the buttons side by side along the window's foot, as setup and showQuest place theirs,
     * and shows button focus hovered when hover is set. The settings windows pass (-2, false) as
     * they open: no button is focused, so their keys start on their rows.
     */
    public void setFocus(int focus, boolean hover) {
        for (int i = 0; i < buttons.size(); i++) {
            Button b = (Button) buttons.get(i);
            // Button i is centred at (2i+1)/(2n) of the width: two buttons sit at 1/4 and 3/4,
            // three at 1/6, 3/6 and 5/6.
            b.setPlacement(left + width * (2 * i + 1) / (2 * buttons.size()), top + height - Button.defaultHeight / 2 - 4, null, b.label);
            // Only the focused button is lit; a focus matching no index, such as -2, lights none.
            b.hovered = hover && i == focus;
        }
    }

    public void updateSelection() {
    }

    /** Shows a server notice as floating text over the world. */
    public static void show(Mob notice) {
        // No window opens: the notice is only added to GameScreen2.numbers.
        GameScreen2.numbers.add(notice);
    }

    /** Sizes a server list for its title and that many rows, centred, its back button under them. */
    final void fitRows(String title, int rows) {
        // setup makes the back button that is moved below.
        setup(title, "");
        // The rows plus one title row, the button and 24 pixels. With 5 rows at line height 14 and
        // a 30-pixel button: 6*14+30+24 = 138. The result is capped 20 below the canvas height.
        height = Math.min((rows + 1) * GameState.lineHeight + Button.defaultHeight + 24, GameCanvas.canvasHeight - 20);
        top = GameCanvas.centerY - height / 2;
        backButton.setPlacement(GameCanvas.centerX, top + height - Button.defaultHeight / 2 - 4, null, backButton.label);
    }

    /** Row i of such a list: a name at the left, its values at the right. */
    final void drawRow(GfxContext g, int i, String name, String values) {
        // Row 0 sits where paint puts the first text line, one line plus 12 pixels below the top.
        int y = top + GameState.lineHeight + 12 + i * GameState.lineHeight;
        Fonts.TextRenderer.drawString(g, name, left + 10, y, Fonts.LEFT);
        // Values are right-aligned 10 pixels in from the right edge.
        Fonts.TextRenderer.drawString(g, values, left + width - 10, y, Fonts.RIGHT);
    }
}
