/*
 * Holds a single shared side menu that slides in from the left edge, lists the game windows that
 * currently apply, and opens one when an entry is chosen. buildItems filters the static type table
 * into buttons, sizes a vertical scroller and installs the instance as the overlay. updateScroll
 * animates scrollOffset: it slides in until it reaches 0, and once stopped is set by Back, a tap
 * outside the column or command -1, it slides out until visible turns false. Choosing an entry by
 * tap or key fires its command through onCommand and hides the menu at once, with no slide-out.
 */
package game.ui;

public final class ScrollMenu extends ListState {
    private boolean stopped;
    private ScrollController scrollbar;
    private int scrollStep;
    private int scrollOffset;
    private int[] barColors;

    /**
     * Creates the instance lazily and returns the same one until clears resets it.
     */
    public static ScrollMenu getInstance() {
        if (instance == null) {
            return instance = new ScrollMenu();
        } else {
            return instance;
        }
    }

    public ScrollMenu() {
        stopped = false;
        // The slide moves 10 pixels per update in both directions.
        scrollStep = 10;
        // Two colour pairs, chosen by barState * 2 and barState * 2 + 1: the first pair when
        // still, the second while sliding.
        barColors = (new int[]{
                -7387904, -1, -1, -5360
        });
    }

    public final void buildItems() {
        reset();
        stopped = false;
        backButton = new Button("", -1, this);
        if (GameState.isKeyMode())
            selectedIndex = 0;
        else
            selectedIndex = -1;
        items = new ObjectList();
        // Each row pairs a command id with an icon index. An id is kept if it is 5 or less, one of
        // 7, 8, 9, 11, 12 or 13, 6 only with party members, or 10 only during an active trade.
        for (int i = 0; i < itemTypeTable.length; i++) {
            if (itemTypeTable[i][0] > 5 &&
                (itemTypeTable[i][0] != 6 || Player.partyMembers.size() <= 0) &&
                 itemTypeTable[i][0] != 7 &&
                 itemTypeTable[i][0] != 8 &&
                 itemTypeTable[i][0] != 9 &&
                 itemTypeTable[i][0] != 12 &&
                 itemTypeTable[i][0] != 11 &&
                (itemTypeTable[i][0] != 10 || World.instance.activeTrade == null) &&
                 itemTypeTable[i][0] != 13)
                continue;
            int id = itemTypeTable[i][0];
            // Ids outside the label table fall back to a generic label instead of throwing.
            Button item = new Button(id >= 0 && id < Strings.menuLabels.length ? Strings.menuLabels[id] : Strings.fallbackMenuLabel, itemTypeTable[i][0], this);
            item.setIcon(icons[itemTypeTable[i][1]]);
            items.add(item);
        }

        // visibleRows serves here as the column width in pixels: the background tiles, the edge
        // tab and the item centres are all placed from it.
        super.visibleRows = 60;
        // Starting at -40 and adding 10 per update, the menu is fully in after 4 updates.
        scrollOffset = -40;
        super.rowHeight = 50;
        scrollPad = 0;
        if (GameState.sideBarShown)
            scrollPad = 30;
        top = 0;
        // The scroll range is the total item height minus the screen height.
        scrollbar = new ScrollController(scrollPad, top, super.rowHeight, GameView.screenHeight, 0, 0, items.size() * super.rowHeight - GameView.screenHeight, true);
        layoutItems();
        visible = true;
        GameState.setOverlay(getInstance());
        backButtonRef = backButton;
    }

    /**
     * Each id from the type table opens its window, and ids 0 and 3 open two windows as tabs; -1
     * is the Back button and starts the slide-out.
     */
    public final void onCommand(int command, int param) {
        switch (command) {
            case 0:
                ObjectList list;
                (list = new ObjectList()).add(GameState.windows.inventory);
                list.add(GameState.windows.equipment);
                GameState.tabHost.open(list, 2, Strings.inventoryTitle);
                break;
            case 2:
                GameState.windows.character.show();
                break;
            case 1:
                GameState.windows.equipment.show();
                break;
            case 3:
                ObjectList list1;
                (list1 = new ObjectList()).add(GameState.windows.skills);
                list1.add(GameState.windows.quests);
                GameState.tabHost.open(list1, 2, Strings.skillsTitle);
                break;
            case 4:
                GameState.windows.quests.show();
                break;
            case 5:
                GameState.windows.friends.show();
                break;
            case 6:
                GameState.windows.party.show();
                break;
            case 7:
                GameState.windows.clan.show();
                break;
            case 8:
                GameState.windows.mail.show();
                break;
            case 9:
                GameState.windows.achievements.show();
                break;
            case 11:
                GameState.windows.ranking.show();
                break;
            case 10:
                GameState.windows.trade.show();
                break;
            case 12:
                GameState.windows.settings.show();
                break;
            case 13:
                GameState.windows.help.show();
                break;
            case -1:
                stopped = true;
                break;
            default:
                break;
        }
    }

    public final void drawList(Graphics2 g) {
        GameState.prepare(g);
        // The left edge of the column, moved by the slide and pushed right by 30 when the side bar
        // is shown.
        int y = scrollPad + scrollOffset;
        // The background image repeats down the screen every visibleRows pixels, with one extra
        // tile to cover the remainder.
        for (int i = 0; i <= GameView.screenHeight / super.visibleRows; i++)
            g.drawImage(iconFont, y, i * super.visibleRows, 0);

        if (GameState.sideBarShown)
            for (int i = 0; i <= GameView.screenHeight / super.visibleRows; i++)
                g.drawImage(iconFont, y - 60, i * super.visibleRows, 0);

        int barState;
        // The 13x24 tab comes from barFont row 0 when still and row 1 while sliding, centred
        // vertically on the column's right edge.
        g.drawRegion(barFont, 0, (barState = (scrollOffset != 0 ? 1 : 0)) * 24,
                13, 24, 0, y + super.visibleRows, GameView.screenHeight / 2 - 12, 0);
        // The two edge lines are split around the 24-pixel tab so they do not draw over it.
        g.setColor(barColors[barState << 1]);
        g.fillRect(y + super.visibleRows + 1, 0, 1, GameView.screenHeight / 2 - 12);
        g.fillRect(y + super.visibleRows + 1, GameView.screenHeight / 2 + 12, 1, GameView.screenHeight / 2 - 12);
        g.setColor(barColors[(barState << 1) + 1]);
        g.fillRect(y + super.visibleRows, 0, 1, GameView.screenHeight / 2 - 11);
        g.fillRect(y + super.visibleRows, GameView.screenHeight / 2 + 11, 1, GameView.screenHeight / 2 - 11);
        // Items are drawn in content coordinates, so the translate applies the scroll; row i is
        // centred at top + 25 + 50 * i.
        g.translate(0, -scrollbar.scrollY);
        for (int index = 0; index < items.size(); index++) {
            Button item = (Button) items.get(index);
            int highlighted;
            if (selectedIndex == index) {
                highlighted = 1;
            } else {
                highlighted = 0;
            }
            item.drawIcon(g, y + super.visibleRows / 2, top + super.rowHeight / 2 + index * super.rowHeight - 5, (byte) highlighted);
            Fonts.captionFont.drawString(g, item.label, y + super.visibleRows / 2, top + super.rowHeight / 2 + 7 + index * super.rowHeight, 2);
        }
    }

    public final void updateScroll() {
        if (!stopped) {
            // The slide-in stops at 0, and only then does the tab switch back to its still look.
            if (scrollOffset < 0)
                scrollOffset += scrollStep;
            scrollbar.update();
            handleTouch();
        } else {
            // Hidden once past -visibleRows: from 0 that takes 7 updates, reaching -70.
            scrollOffset -= scrollStep;
            if (scrollOffset < -super.visibleRows)
                visible = false;
        }
    }

    public final void handleTouch() {
        if (GameState.clickPending) {
            // A tap outside the column closes the menu with the slide-out animation.
            if (!GameState.inArea(scrollPad, top, super.rowHeight, GameView.screenHeight)) {
                stopped = true;
            } else {
                int i;
                // The row comes from the scrolled content position: scrollY 30 with pointerY 120
                // gives 150 / 50 = row 3, the fourth item.
                if ((i = (scrollbar.scrollY + GameState.pointerY) / super.rowHeight) >= 0 && i < items.size()) {
                    ((Button) items.get(i)).fire();
                    // A selection hides the menu at once, skipping the slide-out.
                    visible = false;
                }
            }
        }
        scrollbar.handleDrag();
        super.handleTouch();
    }

    public final void handleInput() {
        int prevSelection = selectedIndex;
        // Left and up both move up the list, and right and down both move down; the pair is
        // released together.
        if (GameState.isPressed(0) || GameState.isPressed(1)) {
            selectedIndex--;
            GameState.release(0);
            GameState.release(1);
        } else if (GameState.isPressed(2) || GameState.isPressed(3)) {
            selectedIndex++;
            GameState.release(2);
            GameState.release(3);
        }
        selectedIndex = Widget.clamp(selectedIndex, items.size() - 1, false);
        if (GameState.pressed[5]) {
            GameState.consume(5);
            if (selectedIndex < items.size() && selectedIndex >= 0) {
                ((Button) items.get(selectedIndex)).fire();
                visible = false;
            }
        }
        // In key mode the view scrolls so the row below the selection sits at mid-screen: index 4
        // on a 320-pixel screen scrolls to 250 - 160 = 90.
        if (prevSelection != selectedIndex && GameState.isKeyMode())
            scrollbar.scrollTo((selectedIndex + 1) * super.rowHeight - GameView.screenHeight / 2);
        refreshSelection();
    }

    /**
     * Drops the shared instance and its art; cinitclone must rebuild the type table before
     * buildItems runs again.
     */
    public static void clears() {
        instance = null;
        icons = null;
        iconFont = null;
        barFont = null;
        itemTypeTable = null;
    }

    private static ScrollMenu instance;
    public static Sprite[] icons;
    public static Bitmap iconFont, barFont;
    private static int[][] itemTypeTable;
    static {
        Static.regClass(30);
        cinitclone();
    }

    public static void cinitclone() {
        // Column 0 is the command id passed to onCommand, and column 1 indexes icons; ids 8 and 9
        // swap their icons.
        itemTypeTable = new int[][]{
                new int[2], {
                12, 12
        }, {
                7, 7
        }, {
                2, 2
        }, {
                13, 13
        }, {
                3, 3
        }, {
                5, 5
        }, {
                6, 6
        }, {
                9, 8
        }, {
                11, 11
        }, {
                8, 9
        }
        };
    }
}
