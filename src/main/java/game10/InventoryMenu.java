/*
 * Runs a single shared slide-in menu of buttons. enter builds the buttons from itemTypes rows,
 * filtered by game state, and hands the list to a DragScroller. scrollOffset slides the column in
 * from the left, and closing slides it back out until running is cleared. Taps and keys pick a
 * row; activating a button stops the menu. onCommand maps command numbers, which match the type
 * values given to the buttons, to popups or panels.
 */
package game10;

public final class InventoryMenu extends ScrollableMenu {

    /**
     * Created lazily by getInstance and released by clears.
     */
    private static InventoryMenu instance;


    public static SpriteSheet[] icons;
    public static Image background;
    public static Image trackImage;

    private DragScroller scroller;
    private boolean closing = false;
    private int scrollSpeed = 10;
    private int scrollOffset;

    /**
     * Each row is {command type, index into icons}; the first row is {0, 0}.
     */
    private static int[][] itemTypes;

    /**
     * Colour pairs for the two track lines: entries 0 and 1 while the menu is fully open, entries
     * 2 and 3 while it slides.
     */
    private int[] colors = new int[]{
            0xFF8F4500,
            0xFFFFFFFF,
            0xFFFFFFFF,
            0xFFFFEB10
    };

    public static InventoryMenu getInstance() {
        if (instance == null) {
            instance = new InventoryMenu();
        }
        return instance;
    }

    /**
     * Resets state and rebuilds the button list on every entry, so filter conditions are
     * re-checked each time.
     */
    public final void enter() {
        reset();
        closing = false;
        placeholder = new MenuButton("", -1, this);

        // Touch input starts with the first row selected; otherwise nothing is selected (-1).
        if (GameState2.isTouchActive()) {
            selected = 0;
        } else {
            selected = -1;
        }
        items = new ObjectList();

        for (int i = 0; i < itemTypes.length; ++i) {

            // Types 5 and below always show. Type 6 needs a non-empty inventory and type 10 a drop
            // table. With the current table, every row shows except type 6 when the inventory is
            // empty.
            if (itemTypes[i][0] <= 5
                    || ((itemTypes[i][0] == 6) && (Player.inventory.size() > 0))
                    || (itemTypes[i][0] == 7)
                    || (itemTypes[i][0] == 8)
                    || (itemTypes[i][0] == 9)
                    || (itemTypes[i][0] == 12) || (itemTypes[i][0] == 11)
                    || ((itemTypes[i][0] == 10) && (GameScreen.world.dropTable != null))
                    || itemTypes[i][0] == 13) {
                int t;
                MenuButton f = new MenuButton(
                        ((t = itemTypes[i][0]) >= 0
                                && t < Strings.itemNames.length) ? Strings.itemNames[t] : Strings.defaultName,
                        itemTypes[i][0], this
                );
                f.setSprite(icons[itemTypes[i][1]]);
                items.add(f);
            }
        }

        tileSize = 60;
        // Starts 40 px off to the left; updateScroll adds scrollSpeed 10 per tick, so it is fully
        // in after 4 ticks.
        scrollOffset = -40;

        itemHeight = 50;
        listX = 0;

        if (GameState2.hasSidebar) listX = 30;

        listY = 0;

        // The scroll limit is rows times itemHeight minus screen height; for example, 11 rows at
        // 50 px on a 320 px screen gives 230.
        scroller = new DragScroller(
                listX,
                listY,
                itemHeight,
                GameCanvas.screenHeight, 0,
                0, items.size() * itemHeight - GameCanvas.screenHeight,
                true
        );

        refreshLayout();
        running = true;
        GameState2.setScreen(getInstance());
        // The placeholder button gets focus rather than any real row.
        focused = placeholder;
    }

    /**
     * -1 starts the slide-out. 0 and 3 open the bag or shop popup with their two panels, and other
     * known commands activate one panel each.
     */
    public final void onCommand(int command, int arg) {
        switch (command) {
            case -1:
                closing = true;
                break;
            case 0:
                ObjectList bagTraders = new ObjectList();
                bagTraders.add(GameState2.panels.bagItems);
                bagTraders.add(GameState2.panels.bagSlots);
                GameState2.popup.open(bagTraders, 2, Strings.bagTitle);
                break;
            case 1:
                GameState2.panels.bagSlots.activate();
                break;
            case 2:
                GameState2.panels.bagTabs.activate();
                break;
            case 3:
                ObjectList shopTraders = new ObjectList();
                shopTraders.add(GameState2.panels.shopItems);
                shopTraders.add(GameState2.panels.shopSlots);
                GameState2.popup.open(shopTraders, 2, Strings.shopTitle);
                break;
            case 4:
                GameState2.panels.shopSlots.activate();
                break;
            case 5:
                GameState2.panels.shopTabs.activate();
                break;
            case 6:
                GameState2.panels.equipSlots.activate();
                break;
            case 7:
                GameState2.panels.equipTabs.activate();
                break;
            case 8:
                GameState2.panels.skillSlots.activate();
                break;
            case 9:
                GameState2.panels.skillTabs.activate();
                break;
            case 10:
                GameState2.panels.questSlots.activate();
                break;
            case 11:
                GameState2.panels.questTabs.activate();
                break;
            case 12:
                GameState2.panels.cashSlots.activate();
                break;
            case 13:
                GameState2.panels.cashTabs.activate();
        }

    }

    public final void render(Painter painter) {
        GameState2.prepare(painter);
        int x = listX + scrollOffset;

        // Draws screenHeight / tileSize + 1 tiles so the bottom is covered; for example, 320 / 60
        // gives 6 tiles reaching 360.
        for (int i = 0; i <= GameCanvas.screenHeight / tileSize; ++i) {
            painter.drawImage(background, x, i * tileSize, 0);
        }
        if (GameState2.hasSidebar)
            for (int i = 0; i <= GameCanvas.screenHeight / tileSize; ++i) {
                painter.drawImage(background, x - 60, i * tileSize, 0);
            }
        int y = 0;
        // Picks the second 24 px frame of trackImage, and the second colour pair, while the menu
        // is still sliding.
        if (scrollOffset != 0) {
            y = 1;
        }
        painter.drawRegion(trackImage, 0, y * 24, 13, 24, 0, x + tileSize,
                GameCanvas.screenHeight / 2 - 12, 0);
        painter.setColor(colors[y << 1]);
        // The two lines run above and below the 24 px handle, which is centred vertically.
        painter.fillRect(x + tileSize + 1, 0, 1, GameCanvas.screenHeight / 2 - 12);
        painter.fillRect(x + tileSize + 1, GameCanvas.screenHeight / 2 + 12, 1,
                GameCanvas.screenHeight / 2 - 12);
        painter.setColor(colors[(y << 1) + 1]);
        painter.fillRect(x + tileSize, 0, 1, GameCanvas.screenHeight / 2 - 11);
        painter.fillRect(x + tileSize, GameCanvas.screenHeight / 2 + 11, 1,
                GameCanvas.screenHeight / 2 - 11);
        // Shifts everything drawn after this up by the scroll position, so the rows scroll while
        // the background and track above do not.
        painter.translate(0, -scroller.position);

        for (int i = 0; i < items.size(); ++i) {
            MenuButton f = (MenuButton) items.get(i);
            int z;
            // The selected row draws frame 1 of its button.
            if (selected == i) {
                z = 1;
            } else {
                z = 0;
            }

            f.drawFrame(
                    painter, x + tileSize / 2,
                    listY + itemHeight / 2 + i * itemHeight - 5, (byte) z
            );

            Fonts.smallRenderer.drawText(
                    painter, f.text,
                    x + tileSize / 2, listY + itemHeight / 2 + 7 + i * itemHeight, 2
            );
        }
    }

    /**
     * Input is read only while open. Closing slides left 10 px per tick until past -tileSize
     * (-60), then stops the menu.
     */
    public final void updateScroll() {
        if (!closing) {
            if (scrollOffset < 0) scrollOffset += scrollSpeed;
            scroller.tick();
            handleInput();
        } else {
            scrollOffset -= scrollSpeed;
            if (scrollOffset < -tileSize) running = false;
        }

    }

    public final void handleInput() {
        int y;
        if (GameState2.touchHandled) {
            // A tap outside the list area closes the menu. Inside, the row is (scroller.position +
            // scrollPos) / itemHeight; for example, (100 + 130) / 50 gives row 4.
            if (!GameState2.isInside(listX, listY, itemHeight, GameCanvas.screenHeight)) {
                closing = true;
            } else if ((y = (scroller.position + GameState2.scrollPos) / itemHeight) >= 0
                    && y < items.size()) {
                MenuButton f = (MenuButton) items.get(y);
                f.activate();
                running = false;
            }
        }

        // Drag scrolling is updated before the superclass input handling runs.
        scroller.updateY();
        super.handleInput();
    }

    public final void updateSelection() {
        int p = selected;
        // Keys 0 or 1 move the selection up and keys 2 or 3 move it down; both keys of the pair
        // are consumed.
        if (!GameState2.isPressed(0) && !GameState2.isPressed(1)) {
            if (GameState2.isPressed(2) || GameState2.isPressed(3)) {
                ++selected;
                GameState2.consume(2);
                GameState2.consume(3);
            }
        } else {
            --selected;
            GameState2.consume(0);
            GameState2.consume(1);
        }

        selected = Assets.clamp(selected, items.size() - 1, false);
        // Key 5 activates the selected row only when the index is in range, which keeps the -1
        // no-selection state out.
        if (GameState2.pressed[5]) {
            GameState2.releaseKey(5);
            if (selected < items.size() && selected >= 0) {
                ((MenuButton) items.get(selected)).activate();
                running = false;
            }
        }

        if (p != selected && GameState2.isTouchActive()) {
            // Centres the new selection; for example, row 5 at 50 px on a 320 px screen gives 300
            // - 160 = 140.
            scroller.setOffset((selected + 1) * itemHeight - GameCanvas.screenHeight / 2);
        }

        refreshSelection();
    }

    /**
     * Releases the shared instance and static assets; enter needs itemTypes again, so cinitclone
     * must run first.
     */
    public static void clears() {
        instance = null;
        icons = null;
        background = null;
        trackImage = null;
        itemTypes = null;
    }


    static {
        // Registers under index 30 and builds itemTypes on class load.
        Static.regClass(30);
        cinitclone();
    }

    public static void cinitclone() {
        itemTypes = new int[][]{
                new int[2],
                {12, 12},
                {7, 7},
                {2, 2},
                {13, 13},
                {3, 3},
                {5, 5},
                {6, 6},
                {9, 8},
                {11, 11},
                {8, 9}
        };
    }
}
