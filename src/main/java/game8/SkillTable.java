package game8;

/** Base of the slot windows (craft, upgrade, roll, trade): slot grid, buttons and a mode. */
public class SkillTable extends GameScreen {

    public static SkillTable instance;

    /** For the windows that lay themselves out in their own constructor (SkillUpgradeScreen, RollDialog). */
    public SkillTable() {
        instance = this;
    }

    public SkillTable(byte mode, int selected) {
        this.mode = mode;
        this.selectedIndex = selected;
        instance = this;
        setup(mode, selected);
    }

    /** Lays the window out for its mode; the subclasses that have slots allocate them here. */
    public void setup(byte mode, int selected) {
    }

    public void handleAction(int id, int param) {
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
        materials = items;
        refresh();
    }

    public void refresh() {
    }

    /** Plays an effect in the window; the effects step and are dropped in the subclass update. */
    public void addEffect(short id, int variant, int x, int y, int targetX, int targetY) {
        if (actors == null) actors = new ObjectList();
        Actor a = GameScreen2.createEffect(id, variant, x, y, (short) 0, (byte) 0, (byte) 0, null);
        if (a != null) actors.add(a);
    }

    public void spawnEffect(short id, int variant, int x, int y, int targetX, int targetY) {
        addEffect(id, variant, x, y, targetX, targetY);
    }
    public static MainItem[] slots;
    public int owner;
    public Button heading;
    public Fonts font;
    /** x of the hint lines (success rate, bonus) CraftPanel draws at y textX. */
    public int hintX;

    // hooks the slot windows override
    public void draw(GfxContext g) {
    }

    /** Window frame and title of the slot window. */
    public void drawHeader(GfxContext g) {
        Widget.drawFrame(g, panelX, panelY, width, height, (byte) 0, 2);
        if (titleText != null) Widget.drawText(g, titleText, panelX + width / 2, panelY + 4, 2, (byte) 6);
    }

    /** Item info box of the selected item, placed by the subclass (TradeWindow.drawSelection); the window's paint draws it. */
    public MainItem infoItem;
    public ObjectList infoLines;
    public int infoX;
    public int infoY;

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

    public void drawHighlight(GfxContext g, int x, int y, MainItem item) {
    }

    /** Whether an item may go into this window's slots. */
    public boolean acceptsItem(short id, byte type) {
        return true;
    }

    public void updateAnimation() {
    }

    public void updateButtons() {
    }

    public void refreshButtonLabels() {
    }

    public Button getPrimaryButton() {
        return actionButton;
    }

    public void finish() {
        if (parentScreen != null) parentScreen.enter();
    }

    public static int Q;
    public Button actionButton;
    public static Object active;
    public static int activeSlot;
    public ObjectList actors;
    public ObjectList buttonBar;
    public int buttonHeight;
    public int buttonWidth;
    public ObjectList buttons;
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
    public Button focusComponent;
    public Button focusItem;
    public int focusState;
    public Button focused;
    public int frameCount;
    public int gap;
    public int halfWidth;
    public int height;
    public Button hovered;
    public int iconSize;
    public boolean listDirty;
    public ObjectList listItems;
    public int listWidth;
    public int listX;
    public int listY;
    public static MainItem[] materials;
    public int mode;
    public Button okButton;
    public int panelWidth;
    public int panelX;
    public int panelY;
    public static String[] rateLabels;
    public boolean refreshPending;
    public Button renderable;
    public String resultMessage;
    public int rollType;
    public int rowCount;
    public DragScroller scroller;
    public Button secondButtonCompact;
    public Button selectedButtonCompact;
    public int selectedIndex;
    public MainItem selectedItem;
    public static MainItem[] selectedItems;
    public int selectedRow;
    public static ObjectList skills;
    public static short[] skillsA;
    public static short[] skillsB;
    public ObjectList skillsFull;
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

    public static void configure(byte a0, int a1, int a2, int a3) {
    }

    public void drawOverlay(GfxContext a0) {
    }

    public void drawSideButtons(GfxContext a0) {
    }

    public void paintLayer(GfxContext a0, int a1) {
    }

    public void postUpdate() {
    }

    public void rebuildList() {
    }

    public void refreshSides() {
    }

    public void refreshSkills() {
    }

    public static void setRequirements(byte a0, int a1, short a2, int a3) {
    }

    public void updateHover() {
    }

    public void updateSelection() {
    }

    public void updateSlots() {
    }

    public void updateTouch() {
    }
}
