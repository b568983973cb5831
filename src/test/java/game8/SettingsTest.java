package game8;

import static org.junit.Assert.*;

import game8.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

    /**
     * Opens the world's menu, waits for it to show, then picks the command with that number.
     */
    static void options(int command) throws Exception {
        Play.press(Play.SOFT_LEFT);
        Play.await("the options menu", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen;
            }
        });
        Play.pickCommand(command);
    }

    /** The colours the canvas paints along the row at y, painted on the display's thread. */
    static int[] colours(int y) {
        // The image is as large as the canvas, so the whole frame is painted and any row y inside
        // it can be read.
        final Image image = Image.createImage(GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        final boolean[] done = new boolean[1];
        // The paint runs through callSerially, so it happens on the display's thread and not on
        // the test's.
        Display.getDisplay(GameMidlet.midlet).callSerially(new Runnable() {
            public void run() {
                Play.canvas.paint(image.getGraphics());
                done[0] = true;
            }
        });
        // Waits at most 100 × 20 ms = 2 s for the paint. An interrupt ends the wait early.
        for (int i = 0; i < 100 && !done[0]; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        int[] rgb = new int[GameCanvas.canvasWidth];
        image.getRGB(rgb, 0, rgb.length, 0, y, rgb.length, 1);
        // Drops the alpha byte, so the 0xD8A04E compare in lit() does not depend on the alpha the
        // image reports.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    /** Does the row through that point show a box lit as a selected button is (Widget.drawButtonFrame's third frame)? */
    static boolean lit(int x, int y) {
        int[] row = colours(y);
        // Scans one button width centred on x. x must lie at least half a button width inside the
        // canvas, or the index falls outside the row array.
        for (int i = x - Button.defaultWidth / 2; i < x + Button.defaultWidth / 2; i++) {
            if (row[i] == 0xD8A04E) return true;
        }
        return false;
    }

    @BeforeClass
    public static void start() throws Exception {
        Play.enterWorld("opal");
    }

    @Test
    public void theWorldsOptionsToggleAndTheirWindowsSave() throws Exception {
        // keys move the menu's selection: the entry moved to is drawn selected (its box lights up)
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.options);
        Play.pressGame(Canvas.DOWN);
        // The label's position is read after DOWN. The lit check polls, because the selection is
        // drawn by a later paint.
        final int[] second = Screen.find(((Button) GameState.popupMenu.items.get(1)).label);
        Play.await("the second entry drawn selected", new Play.Condition() {
            public boolean holds() {
                return lit(second[0], second[1]);
            }
        });
        // Each toggle is checked as a flip, not as a value, so the test holds whichever state the
        // settings start in.
        boolean grid = GameScreen2.showGrid;
        Play.pickCommand(43);
        assertTrue("grid flips", GameScreen2.showGrid != grid);
        boolean music = GameScreen2.musicOn;
        options(55);
        assertTrue("music flips", GameScreen2.musicOn != music);

        // auto pick-up is on: a tap on the top of its box turns it off (it ran Auto attack, the row above), and the
        // menu stays; on again through its window, whose OK saves
        assertTrue(Player.autoTarget);
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.autoPickup);
        int[] pickup = Screen.find(Strings.autoPickup);
        // The box spans 12 px above the label's centre. The tap must land in this entry and not in
        // Auto attack above it, which the next check confirms stayed on.
        Play.tapAt(pickup[0], pickup[1] - 11); // the box's top but one row: it is 24 px tall, centred on the label
        Screen.await(Strings.checkOff + Strings.autoPickup);
        assertTrue(Screen.shows(Strings.checkOn + Strings.autoAttack));
        Screen.tap(Strings.autoPickup); // a touch player taps the entry: the menu goes, its window shows
        Play.await("the auto pick-up window", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof SkillMenu && !GameState.popupMenu.isOpen;
            }
        });
        Screen.await(Strings.skillRowLabels[2]); // the window opens wide enough to show its rows
        Screen.await(Strings.autoPickup); // titled after the switch that opens it (it was titled Auto play)
        Play.pressGame(Canvas.RIGHT); // the first row's hint: what is picked up (it spoke of HP potions)
        InvitesTest.awaitWrapped("Pick up items above grade 1.");
        Play.pressGame(Canvas.FIRE); // closes the notice
        Screen.tap(Strings.okLabel); // its OK is drawn at its foot, and a touch player taps it
        Play.await("the window closed", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null;
            }
        });
        assertTrue(Player.autoTarget);
        // Byte 2 of the saved settings record holds the auto pick-up flag, 1 for on.
        byte[] saved = GameMidlet.loadRecord("SUB_set_opal");
        assertEquals("saved on", 1, saved[2]);

        // auto attack likewise, through its potion window
        options(18);
        assertFalse(Player.autoAttack);
        options(18);
        Play.await("the potion window", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof OptionsScreen;
            }
        });
        Screen.await(Strings.autoLabel);
        Play.pressGame(Canvas.LEFT); // the first row is the HP at which a potion is drunk (it read Music volume)
        Screen.await("Use HP potion at HP 20%");
        Play.pressGame(Canvas.FIRE); // closes the notice
        Screen.await(Strings.okLabel);
        Play.pressGame(Canvas.FIRE);
        Play.await("the window closed", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null;
            }
        });
        assertTrue(Player.autoAttack);

        // the auto play window opens wide enough to show its rows; keys flip its check box (row 2),
        // close the notice, move down to its Confirm, and fire keeps the flag and closes the window
        byte flag = Player.flag;
        options(19);
        Screen.await(Strings.itemsRowLabel);
        Screen.await("Auto play"); // it sets the auto play mode and skills (it was titled Auto pick-up)
        // Two DOWN presses reach row 2, where RIGHT flips the check box.
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.flagToggledMessage);
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.DOWN);
        Screen.await(Strings.confirmLabel);
        Play.pressGame(Canvas.FIRE);
        Play.await("the filter closed", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null;
            }
        });
        // Only a change is required, so the test holds from either starting value of the flag.
        assertTrue(Player.flag != flag);
    }

    @Test
    public void theAutoPotionDrinksOneElixirForOneNeed() throws Exception {
        // five Elixirs from the Shop: its second item, x5
        Play.select("Shop");
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the shop", TabScreen.class);
        ShopTab shop = (ShopTab) ((TabScreen) GameState.currentScreen).currentTab;
        // At most three RIGHT presses, stopping once the item with template 2 is selected.
        for (int i = 0; i < 3 && (shop.selectedItem == null || shop.selectedItem.templateId != 2); i++) {
            Play.pressGame(Canvas.RIGHT);
        }
        Play.press(Play.SOFT_LEFT);
        Screen.await("x5");
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        Play.await("the Elixirs", new Play.Condition() {
            public boolean holds() {
                return MainItem.findItem((byte) 4, (short) 2, Player.inventory) != null;
            }
        });
        final MainItem elixir = MainItem.findItem((byte) 4, (short) 2, Player.inventory);
        assertEquals(5, elixir.quantity);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        // auto attack (on) off and on again: its window drinks MP potions from MP 90% on
        options(18);
        options(18);
        Play.pressGame(Canvas.DOWN);
        // Each RIGHT raises a notice that FIRE closes before the next press. Six steps must leave
        // the row's value at 90.
        for (int i = 0; i < 6; i++) {
            Play.pressGame(Canvas.RIGHT);
            Play.pressGame(Canvas.FIRE); // closes the notice
        }
        assertEquals(90, OptionsScreen.soundVolume);
        Play.pressGame(Canvas.FIRE);
        // Focus (the second skill) on key 1 from the skills tab, cast: 5 of 50 mp spent leaves 90%
        Play.skillOnKey1(1);
        Play.press('1');
        Play.await("an Elixir drunk", new Play.Condition() {
            public boolean holds() {
                return elixir.quantity < 5;
            }
        });
        // The two seconds let any further drinking show. An exact 4 then proves that only one
        // Elixir went.
        Thread.sleep(2000);
        // one Elixir for the one need: the stack goes down by one (each tick sent another until "You have no Elixir.")
        assertEquals(4, elixir.quantity);
        Screen.await("50/50");
        // Strike (the first skill) on key 1, on a framed monster: one Elixir a strike (its hit result, carrying the
        // strike's mp, lands after the Elixir's answer; a second Elixir was then spent for nothing)
        Play.skillOnKey1(0);
        Play.toMonstersRow();
        for (int n = 0; n < 3; n++) {
            // Up to 12 presses of 0 cycle the focus until a monster with hp above 0 is framed.
            for (int i = 0; i < 12 && !(GameScreen2.focus instanceof Monster2 && GameScreen2.focus.hp > 0); i++) {
                Play.press('0');
            }
            final int had = elixir.quantity;
            Play.press('1');
            Play.await("an Elixir drunk", new Play.Condition() {
                public boolean holds() {
                    return elixir.quantity < had;
                }
            });
            Thread.sleep(2000);
            assertEquals("one Elixir for the strike's need", had - 1, elixir.quantity);
        }
        Screen.await("50/50");
    }
}
