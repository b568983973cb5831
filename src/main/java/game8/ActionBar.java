package game8;

/** Base of the tabbed item/skill panels: cell grid, cursor, tabs and detail tooltip. */
public class ActionBar extends GameScreen {

    /** A tab panel fills the screen right of the tab strip (baseX root, 44 px: its tabs are centred 22 px in), above the soft keys. */
    public ActionBar() {
        // barX, barY, barWidth, barHeight, tabSize, panelHeight and the content fields are static,
        // so every new tab rewrites them for all tabs.
        barX = root;
        barY = barTop;
        barWidth = GameCanvas.canvasWidth - root;
        // Stops above the soft-key row, which is Button.defaultHeight tall.
        barHeight = GameCanvas.canvasHeight - Button.defaultHeight - barTop;
        tabSize = 24;
        defaultCellSize = GameState.cellSize;
        // Content starts at the strip's centre line, 22 px in, and contentWidth loses the same 22.
        contentLeft = root + 22;
        contentTop = barTop;
        contentWidth = barWidth - 22;
        contentHeight = barHeight;
        padding = panelPadding = 4;
        // The panel clears the whole 44 px strip and a 32 px header; example: root 0 and barTop 20
        // give panelLeft 44 and panelTop 52.
        panelLeft = panelX = root + 44;
        panelTop = panelY = contentTop + 32;
        // Leaves panelPadding free at the right edge of the canvas.
        panelWidth = GameCanvas.canvasWidth - panelLeft - panelPadding;
        panelHeight = GameCanvas.canvasHeight - Button.defaultHeight - panelTop;
        // The gold, exp and point change texts (PacketHandler) rise from the top right of the panel.
        anchorX = barX + barWidth - 20;
        anchorY = barTop;
    }

    /** The tab screen steps its current tab through onUpdate; the tabs step in update. */
    public void onUpdate() {
        update();
    }

    public void update() {
    }

    /** A tab draws its content under the panel's clip and translation; its soft keys are drawn on the whole screen. */
    public void paint(GfxContext g) {
        GameState.resetClip(g);
        super.paint(g);
    }

    public void handleAction(int id, int param) {
        // Command -1 goes back to the parent screen; with no parent it goes to onCommand like any
        // other id.
        if (id == -1 && parentScreen != null) parentScreen.enter();
        else onCommand(id, param);
    }

    /** Currency counter (coin and the player's gold) at x, y; LuckyWheel draws it top right. The flag is not read. */
    public static void draw(GfxContext g, int x, int y, boolean flag) {
        // Nothing is drawn until the world game exists.
        if (GameScreen2.game == null) return;
        int textX = x;
        if (Widget.coinSprite != null) {
            // The coin is centred on its half width, 5 px down; the number starts 1 px past the
            // coin, or at x with no coin sprite.
            Widget.coinSprite.drawFrame(0, x + Widget.coinSprite.cellWidth / 2, y + 5, 0, 3, g);
            textX += Widget.coinSprite.cellWidth + 1;
        }
        Fonts.numberFont.drawString(g, Widget.formatNumber(GameScreen2.game.gold), textX, y, 0);
    }

    /**
     * Item detail box: a panel with the item's name and its info lines (ItemLabel text in its kind's
     * style); lines, when given, are the compared values that line up one-to-one with them, drawn at the right.
     */
    public static void drawItemTooltip(GfxContext g, MainItem item, ObjectList lines, byte style, int x, int y, int w, int h, boolean changed, Object owner, int mode) {
        if (item == null) return;
        Widget.drawPanel(g, x, y, w, h, (byte) 1, 1);
        int ty = y + 4;
        // Name centred across the box in style 6; info lines start one lineHeight below it.
        Widget.drawText(g, item.label, x + w / 2, ty, 2, (byte) 6);
        // A line is drawn only if the next would stay above the bottom edge; example: y 0, h 60,
        // lineHeight 14 gives lines at 18, 32 and 46 and drops the rest.
        for (int i = 0; i < item.infoLines.size() && ty + GameState.lineHeight < y + h; i++) {
            ty += GameState.lineHeight;
            ItemLabel line = (ItemLabel) item.infoLines.get(i);
            Widget.drawText(g, line.describe(), x + 4, ty, 0, line.kind);
            // Compared lines past the item's own info lines are never drawn.
            if (lines != null && i < lines.size()) {
                line = (ItemLabel) lines.get(i);
                Widget.drawText(g, line.describe(), x + w - 4, ty, 1, line.kind);
            }
        }
    }

    public void drawDetail(GfxContext g, MainItem item, ObjectList lines, byte style, int x, int y, boolean changed, Object owner, int mode) {
        // The box is the item's own wrapWidth by boxHeight, so item must be non-null here.
        drawItemTooltip(g, item, lines, style, x, y, item.wrapWidth, item.boxHeight, changed, owner, mode);
    }

    /** Opens the detail box for an item at a position. */
    public void openDetail(MainItem item, int x, int y) {
        previewItem = item;
        infoX = x;
        infoY = y;
        detailX = x;
        detailY = y;
        // A visible box also makes showDetails stop counting and reset its timer.
        detailsVisible = true;
    }

    /**
     * These three names all open the same detail box as openDetail.
     */
    public void openItemPopup(MainItem item, int x, int y) { openDetail(item, x, y); }
    public void showItemAt(MainItem item, int x, int y) { openDetail(item, x, y); }
    public void showItemInfoAt(MainItem item, int x, int y) { openDetail(item, x, y); }

    public void drawHighlight(GfxContext g, int x, int y, int w, int h) {
        g.setColor(0xFFF3B74E);
        g.drawRect(x, y, w, h);
    }

    public static SpriteSheet buttonIcon;
    public static int rowHeight;
    public static Button tooltipLabel;
    public static SpriteSheet iconSheet;
    public int activeTab;

    /** The button a tab offers to its host screen. */
    public Button getContent() {
        return primaryButton;
    }
    public static int panelHeight;

    public void paintItemDetails(GfxContext g, MainItem item, ObjectList lines, byte style, int x, int y, boolean changed, Object owner, int mode) {
        drawDetail(g, item, lines, style, x, y, changed, owner, mode);
    }

    public int tabType;
    public static int anchorX;
    public static int anchorY;
    public static int animTick;
    public static SpriteSheet backIcon;
    public static SpriteSheet backStyle;
    public static int barHeight;
    public static int barTop;
    public static int barWidth;
    public static int barX;
    public static int barY;
    public static SpriteSheet buttonImage;
    public static SpriteSheet buttonSprite;
    public String caption;
    public int cellHeight;
    public static int cellSize = GameState.cellSize;
    public static CountdownTimer clockTimer = new CountdownTimer();
    public static SpriteSheet closeIcon;
    public boolean compact;
    public static int contentHeight;
    public static int contentLeft;
    public static int contentTop;
    public static int contentWidth;
    /** Chat send cooldown shown in place of the send label (ChatLog). */
    public static CountdownTimer countLabel = new CountdownTimer();
    public int cursor;
    public int defaultCellSize;
    public static int detailOffset;
    public int detailTimer;
    public int detailX;
    public int detailY;
    public boolean detailsVisible;
    public Button downFocus;
    public static int elapsedTicks;
    public Button extraButton;
    public Button firstTouchButton;
    public int tabColumns;
    public int gap;
    public int headerHeight;
    public int heroId;
    public int iconIndex;
    public int idleTicks;
    public static int infoMargin;
    public int infoX;
    public int infoY;
    public int itemCount;
    public int kind;
    public boolean large;
    public boolean largeRows;
    public int layoutMode;
    public int layoutStyle;
    public int layoutType;
    public Button leftFocus;
    public int level;
    public int lineHeight;
    public String name;
    public int originX;
    public int originY;
    public int pad;
    public int padding;
    public int panelLeft;
    public int panelPadding;
    public int panelTop;
    public int panelWidth;
    public int panelX;
    public int panelY;
    public int posX;
    public int posY;
    public MainItem previewItem;
    public static CountdownTimer primaryStatTimer = new CountdownTimer();
    public Button rightFocus;
    public static int root;
    public int rowCount;
    public int s;
    public int scrollStep;
    public Button secondTouchButton;
    public static CountdownTimer secondaryStatTimer = new CountdownTimer();
    public int selectedIndex;
    public int selectedKey;
    public int selection;
    public static int slotOffset;
    public static int slotSize;
    public static SpriteSheet spinStyle;
    public int state;
    public static SpriteSheet style;
    public int tabMode;
    public static int tabSize;
    public static CountdownTimer tertiaryStatTimer = new CountdownTimer();
    public String title;
    public boolean tooltipShown;
    public int type;
    public Button upFocus;
    public boolean wideLayout;

    public void activate() {
    }

    public void addTo(ObjectList items) {
    }

    /** The tab strip's backing: a plain panel down the left of the bar. */
    public static void drawBar(GfxContext g, int baseX, boolean hint, byte scroll) {
        Widget.drawPanel(g, baseX, barTop, 44, barHeight, (byte) 1, 1);
    }

    /** One box per tab, from barTop + 36 like TabScreen.handleTouch; the selected one framed, each with its initial. */
    public static void drawTabs(GfxContext g, int baseX, ObjectList tabs, int selected) {
        // The first tab is centred 36 px below barTop; if the column would pass the bar's bottom,
        // the whole column is centred instead. Example: barTop 20, barHeight 200, tabSize 24: 3
        // tabs start at 44; 10 tabs would end at 284, so they start at 0.
        int top = barTop + 36 - tabSize / 2;
        if (top + tabs.size() * tabSize > barTop + barHeight) {
            top = barTop + barHeight / 2 - tabs.size() * tabSize / 2;
        }
        for (int i = 0; i < tabs.size(); i++) {
            ActionBar tab = (ActionBar) tabs.get(i);
            String name = tab.title != null ? tab.title : tab.caption;
            int x = baseX + 22 - tabSize / 2, y = top + i * tabSize;
            // Boxes are 2 px smaller than their step, leaving a gap between tabs.
            Widget.drawPanel(g, x, y, tabSize - 2, tabSize - 2, (byte) (i == selected ? 2 : 0), 1);
            if (name != null && name.length() > 0) {
                Widget.drawText(g, name.substring(0, 1), x + tabSize / 2 - 1, y + 5, 2, (byte) (i == selected ? 0 : 6));
            }
        }
    }

    /** By keys the left soft key and fire run the tab's up-focus button (InventoryPanel's first button), the right soft key its left-focus one (the right slot's); in touch mode they hold none, as a tap takes the drawn buttons themselves (InventoryPanel.handleTouch). */
    public void layoutBar() {
        leftCommand = GameState.touchMode ? null : upFocus;
        centerCommand = leftCommand;
        rightCommand = GameState.touchMode ? null : leftFocus;
    }

    public void refresh() {
    }

    public void refreshSoftKeys() {
    }

    /** The equipment tab's four timers (the server's resource updates) count down; elapsedTicks alternates their text with the plain values. */
    public static void tickAll() {
        primaryStatTimer.tick();
        secondaryStatTimer.tick();
        tertiaryStatTimer.tick();
        clockTimer.tick();
        // Cycles through 0 to 119.
        if (++elapsedTicks >= 120) elapsedTicks = 0;
    }

    public void setState(short eventId, byte eventState) {
    }

    /** A still selection opens its detail box after five update ticks (drawSelection places it via openDetail). */
    public void showDetails() {
        if (!detailsVisible) {
            // The counter is reset only while the box is shown, so if drawSelection leaves it
            // hidden, it runs again on every later tick.
            if (++detailTimer >= 5) drawSelection();
        } else {
            detailTimer = 0;
        }
    }

    public void drawSelection() {
    }

    public void updateDrag() {
    }
}
