package game8;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the tap test runs first, from the world; the others leave windows open
public class RankingTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.enterWorld("rita");
        Bob.arrives();
    }

    @Test
    public void theRankingListsThePlayersOnline() throws Exception {
        GameState.mainScreen.menuSound.activate();
        Play.awaitScreen("the ranking", SellDialog.class);
        ObjectList entries = SellDialog.instance.entries;
        // Two players are online: the hero and Bob.
        assertEquals(2, entries.size());
        for (int i = 0; i < entries.size(); i++) {
            Item2 e = (Item2) entries.get(i);
            // Only the hero's own row is marked self.
            assertEquals(e.playerName.equals("rita"), e.self);
            assertTrue(e.playerName, e.playerName.equals("rita") || e.playerName.equals("Bob"));
            // Both are new characters, at level 1.
            assertEquals(1, e.level);
        }
    }

    @Test
    public void searchingBobShowsHisProfile() throws Exception {
        // a tap on the prompt's close icon sends nothing; a tap on its OK sends the name typed
        Dialog d = typeInSearch("bob");
        // The second is for a profile to arrive if the close tap had sent the name, so the null
        // check means something.
        Play.tap(d.focusButton);
        Thread.sleep(1000);
        assertNull("the prompt closed and no profile came", GameState.windowScreen);
        typeInSearch("bob");
        Screen.tap(Strings.ok);
        Play.await("Bob's profile", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof ItemSlotPanel;
            }
        });
        // The panel's player is private and is read by reflection.
        java.lang.reflect.Field player = ItemSlotPanel.class.getDeclaredField("player");
        player.setAccessible(true);
        assertEquals("Bob", ((Unit) player.get(GameState.windowScreen)).name);
        // opened by a tap: the touch layout, close among the panel's buttons and no slot cursor
        ItemSlotPanel panel = (ItemSlotPanel) GameState.windowScreen;
        assertTrue("close on the panel", panel.buttons.indexOf(panel.rightCommand) >= 0);
        // -1 means no slot is selected.
        assertEquals(-1, panel.selectedSlot);
    }

    @Test
    public void aProfileOpenedByTapsClosesByATap() throws Exception {
        // from the world: its Menu, Friends, Ranking, Bob's row, Profile, all by taps
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.menu);
        Screen.tap(Strings.menuItemNames[0]);
        Screen.tap(GameState.mainScreen.menuSound.label);
        // The prefix matches Bob's row whatever follows his name.
        Screen.tap("Bob - ");
        Screen.tap(Strings.profileText);
        Play.await("Bob's profile", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof ItemSlotPanel;
            }
        });
        Screen.tap(Strings.closeLabel);
        Play.await("the profile closed", new Play.Condition() {
            public boolean holds() {
                return !(GameState.windowScreen instanceof ItemSlotPanel);
            }
        });
    }

    /**
     * Opens the search prompt, taps the centre of its field to open the text box, types the name
     * and waits until it shows. Returns the prompt for its buttons.
     */
    private static Dialog typeInSearch(String name) throws Exception {
        GameState.mainScreen.menuEmote2.activate();
        Dialog d = (Dialog) GameState.windowScreen;
        TextBox f = d.inputField;
        // The field's centre, for example x 10 and width 100 give 60.
        Play.tapAt(f.x + f.width / 2, f.y + f.height / 2);
        Play.typeNative(name);
        Screen.await(name);
        return d;
    }
}
