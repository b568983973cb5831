package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TabMenuTest {

    @Test
    public void eachTabOfTheMenuIsShownWhenChosen() throws Exception {
        Play.enterWorld("browser");
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        final TabScreen menu = (TabScreen) GameState.currentScreen;
        // '#' always opens the menu on the bag tab.
        assertTrue(menu.currentTab instanceof InventoryTab);
        // down the strip to the equipment tab: shown, it offers its item list and categories
        Play.pressGame(Canvas.DOWN);
        Play.await("the equipment tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof ItemSlotScreen2 && menu.currentTab.leftCommand != null
                    && menu.currentTab.rightCommand != null;
            }
        });
        assertTrue("the equipment tab draws its slots", drawsInItsPanel(menu.currentTab));
        Play.pressGame(Canvas.DOWN);
        Play.await("the skills tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof SkillMenu2;
            }
        });
        Screen shown = Screen.now();
        // The strip draws each tab by its first letter. The skills tab's centre is kept for a tap
        // after the menu has closed.
        int[] skillsTab = (int[]) shown.centres.get(shown.texts.indexOf(Strings.tabSkills.substring(0, 1)));
        Play.pressGame(Canvas.DOWN);
        // the tasks tab lists the quests: each row's note is seen
        Screen.await(((Quest) Player.quests.get(0)).note);
        // into the list: its first task's Open (the left soft key) shows the task's window; back twice returns to the strip
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.DOWN);
        Play.press(Play.SOFT_LEFT);
        Screen.await(((Quest) Player.quests.get(0)).title);
        Play.press(Play.SOFT_RIGHT);
        // a tap on the drawn Open shows it too
        Screen.tap(Strings.buttonLabel);
        Play.await("the task's window", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof MenuWindow;
            }
        });
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.pressGame(Canvas.DOWN);
        Play.await("the attributes tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof SkillUpgradeScreen2;
            }
        });
        assertTrue("the attributes tab draws its list", drawsInItsPanel(menu.currentTab));
        // the main-menu tab (key mode) lists the world's commands
        Play.pressGame(Canvas.DOWN);
        Screen.await(GameState.mainScreen.menuSettings.label);
        ActionBar list = menu.currentTab; // its panel is painted under the rows, down to its foot
        // Sampled at the panel's middle, two paddings above its foot, so a panel painted short of
        // its foot fails.
        assertTrue("the main-menu tab draws its panel", paintedAt(list, list.panelX + list.panelWidth / 2, list.panelY + list.panelHeight - list.padding * 2));
        // by taps: the strip's M enters the list; a tap on a row selects it, a second tap runs it (Friends: the friend list)
        shown = Screen.now();
        int[] listTab = (int[]) shown.centres.get(shown.texts.indexOf(Strings.menu.substring(0, 1)));
        Play.tapAt(listTab[0], listTab[1]);
        Screen.tap(GameState.mainScreen.menuSettings.label);
        // These frames give a row that ran on the first tap time to switch screens before the
        // check.
        Play.frames(10);
        assertSame("a first tap only selects the row", menu, GameState.currentScreen);
        Screen.tap(GameState.mainScreen.menuSettings.label);
        Play.awaitScreen("the friend list", ItemInfoPanel.class);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);

        // a tap on the map where the skills tab was drawn, then keys: '#' opens the bag on the strip, and back leads out
        Play.tapAt(skillsTab[0], skillsTab[1]);
        Play.press('#');
        Screen.await(Strings.backLabel);
        assertTrue(menu.currentTab instanceof InventoryTab);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);

        // as a touch player (a tap on the map first): the HUD's Menu button slides in the side menu, whose entry is picked by a tap
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.menu);
        Screen.await(Strings.menuItemNames[0]);
        Screen.tap(Strings.menuItemNames[0]);
        Screen.await(GameState.mainScreen.menuSettings.label);
        // on this map its quick chat entry is the title list; its More opens a popup titled More
        Play.press(Play.SOFT_RIGHT);
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.menu);
        Screen.await(Strings.titlesLabel);
        ScrollMenu side = ScrollMenu.getInstance();
        // At most 12 steps down until the selected row is More; a negative selectedIndex means no
        // row is selected yet.
        for (int i = 0; i < 12 && (side.selectedIndex < 0 || !Strings.more.equals(((Button) side.items.get(side.selectedIndex)).label)); i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.FIRE);
        Screen.await(GameState.mainScreen.menuExit.label);
        Screen.await(Strings.more);

        // back in the world by a tap (it is entered again, in touch mode), the right soft key under the drawn Chat opens the chat's text box, not the menu
        Play.press(Play.SOFT_RIGHT);
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.chat);
        Play.typeNative("/maxattr");
        Play.awaitScreen("the max-level attributes", ListScreen.class);
        // The back command is tapped where it is placed rather than found by its label.
        Button back = GameState.currentScreen.rightCommand; // in touch mode its back is an icon at the top right
        Play.tapAt(back.posX, back.posY);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.press(Play.SOFT_RIGHT);
        Play.await("the chat's text box", new Play.Condition() {
            public boolean holds() {
                return Play.textBoxShown();
            }
        });

        // the attributes tab: by keys, its Add points view spends 2 points twice; then a tap on the points line above the rows spends none
        Play.typeNative("");
        Play.awaitScreen("the world", GameScreen2.class);
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        // At most 6 steps down, since the tab the strip opens on decides how far the attributes
        // tab is.
        for (int i = 0; i < 6 && !(menu.currentTab instanceof SkillUpgradeScreen2); i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.await("the attributes tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof SkillUpgradeScreen2;
            }
        });
        Play.pressGame(Canvas.RIGHT); // into the tab
        Play.pressGame(Canvas.RIGHT); // on to its Add points view
        // The view starts at 5 points; each +2 leaves 3 and then 1, so the loop runs for left = 3
        // and left = 1.
        Screen.await(Strings.pointsLabel + 5);
        for (int left = 3; left >= 1; left -= 2) {
            Play.press(Play.SOFT_LEFT);
            Play.await("the point menu", new Play.Condition() {
                public boolean holds() {
                    return GameState.popupMenu.isOpen;
                }
            });
            Play.pick(UniformTest.labelled("+2"));
            Screen.await(Strings.pointsLabel + left);
        }
        // With 1 point left, the tap has to leave the count at 1.
        Screen.tap(Strings.pointsLabel + 1);
        Play.frames(20);
        assertTrue("a tap on the points line spends no point", Screen.shows(Strings.pointsLabel + 1));
    }

    /** Paints the tab alone onto a white image: is the point painted? */
    private static boolean paintedAt(ActionBar tab, int x, int y) {
        // A new mutable image is white, so any pixel that is not white was painted by the tab.
        Image image = Image.createImage(GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        GfxContext g = new GfxContext();
        g.graphics = image.getGraphics();
        tab.paint(g);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, so the alpha is masked off before comparing with white.
        return (rgb[0] & 0xFFFFFF) != 0xFFFFFF;
    }

    /** Paints the tab alone onto a white image: something must land in its panel, above the soft keys. */
    private static boolean drawsInItsPanel(ActionBar tab) {
        Image image = Image.createImage(GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        GfxContext g = new GfxContext();
        g.graphics = image.getGraphics();
        tab.paint(g);
        // One button's height is taken off the panel so the soft key row at its foot does not
        // count.
        int w = tab.panelWidth, h = tab.panelHeight - Button.defaultHeight;
        int[] rgb = new int[w * h];
        // Reads the w × h pixels of the panel with a scanlength of w, one image row per w entries.
        image.getRGB(rgb, 0, w, tab.panelLeft, tab.panelTop, w, h);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF) return true;
        }
        return false;
    }
}
