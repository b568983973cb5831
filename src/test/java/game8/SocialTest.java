package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SocialTest {

    /**
     * Set once for the class. Every test shares this second client and the hero's state, including
     * the mode the earlier tests leave.
     */
    static Bob bob;
    static short hero;

    @BeforeClass
    public static void start() throws Exception {
        Play.enterWorld("sally");
        bob = Bob.arrives();
        hero = GameScreen2.game.id;
    }

    /** Picks a world command (its command number) from the world's main menu, as FriendsTest and ClanTest do. */
    static void command(int action) throws Exception {
        // Searches a freshly built menu by action id. A missing command fails the test with its
        // number.
        ObjectList list = GameState.mainScreen.buildMainMenu();
        for (int i = 0; i < list.size(); i++) {
            if (((Button) list.get(i)).actionId == action) {
                ((Button) list.get(i)).activate();
                return;
            }
        }
        throw new AssertionError("the main menu has no command " + action);
    }

    /** The next onObjectState Bob is sent about this unit: its mode. */
    static byte modeBobSees(short id) throws Exception {
        DataInputStream p;
        // Skips state messages about other units. The mode byte follows the unit id in the same
        // message.
        while ((p = bob.expect(Msg.S_ON_OBJECT_STATE)).readShort() != id) {
        }
        return p.readByte();
    }

    static void awaitMode(final Unit u, final int mode) throws InterruptedException {
        Play.await("mode " + mode, new Play.Condition() {
            public boolean holds() {
                return u.mode == mode;
            }
        });
    }

    @Test
    public void anEmoteBecomesTheHerosModeForAll() throws Exception {
        // more, emotes: the last one (emote 8)
        command(39);
        Play.pick(GameState.mainScreen.menuExit);
        Play.await("the emote list", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen && ((Button) GameState.popupMenu.items.get(0)).actionId == 5;
            }
        });
        Play.pickCommand(5);
        awaitMode(GameScreen2.game, 8);
        assertEquals("Bob sees it", 8, modeBobSees(hero));
    }

    @Test
    public void pkModeTogglesForAllAndBobsShowsToo() throws Exception {
        // more, PK: mode 0 (PK, as a unit starts) goes to -1 and back, anything else to 0
        for (int i = 0; i < 2; i++) {
            // Mode 0 goes to -1 and any other mode goes to 0, so two passes return to the starting
            // mode.
            int mode = ((Unit) GameScreen2.game).mode == 0 ? -1 : 0;
            command(39);
            Play.pick(GameState.mainScreen.menuStore);
            awaitMode(GameScreen2.game, mode);
            assertEquals(mode == 0 ? Strings.TEXT_ACTIVE : Strings.TEXT_IDLE, GameState.mainScreen.menuStore.label);
            assertEquals("Bob sees it", mode, modeBobSees(hero));
        }
        // Bob turns his off: the hero's view of him changes
        bob.d.writeByte(-1);
        bob.d.writeByte(0);
        bob.send(Msg.C_ACTION_BB);
        awaitMode(Unit.find(bob.id, (byte) 0), -1);
        assertTrue("the hero and Bob show their names", lit(GameScreen2.game) > 0 && lit(Unit.find(bob.id, (byte) 0)) > 0);
    }

    /** Pixels a unit's paint lights on a black canvas, its feet at the bottom middle. */
    static int lit(Unit u) {
        Image img = Image.createImage(GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        GfxContext g = new GfxContext();
        g.graphics = img.getGraphics();
        g.graphics.setColor(0);
        g.graphics.fillRect(0, 0, img.getWidth(), img.getHeight());
        // The feet are placed 20 px above the bottom edge, so the name above the unit stays on the
        // image.
        u.drawAt(g, img.getWidth() / 2, img.getHeight() - 20, false);
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            n += (rgb[i] & 0xFFFFFF) != 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aTitleReachesBobAndHisQuickChatShowsInTheHerosLog() throws Exception {
        // titles (quick chat on scene type 10 maps), on this map the title list: the last title
        command(49);
        // The watch is set up before the title is picked, and checked after Bob has received it.
        Screen.Watch notice = new Screen.Watch(GameScreen2.game.name + ": " + Strings.titles[Strings.titles.length - 1]);
        Play.await("the title list", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen && ((Button) GameState.popupMenu.items.get(0)).actionId == 51;
            }
        });
        Screen.await("Titles");
        Play.pickCommand(51);
        int last = Strings.titles.length - 1;
        assertEquals(Strings.titles[last], GameScreen2.game.displayName);
        DataInputStream p;
        // Skips title messages about other units until one names the hero. A player type byte and
        // the title index follow.
        while ((p = bob.expect(Msg.S_HANDLE_CHARACTER_TITLE)).readShort() != hero) {
        }
        assertEquals("a player", 0, p.readByte());
        assertEquals("the title", last, p.readByte());
        notice.await();
        // Bob takes title 1: he says it in a bubble over his head, a text of its own on the hero's screen
        Screen.Watch said = new Screen.Watch("\n" + Strings.titles[1] + "\n");
        bob.d.writeUTF(Strings.titles[1]);
        bob.send(Msg.C_CHAT_COMMAND);
        said.await();
        // Bob's quick chat phrase 1 on channel 3
        bob.d.writeByte(2);
        bob.d.writeByte(1);
        bob.d.writeByte(3);
        bob.d.writeUTF("Bob");
        bob.send(Msg.C_ACTION_BBBU);
        final String line = "Bob: " + Strings.quickChats[1];
        Play.await("Bob's phrase in the chat log", new Play.Condition() {
            public boolean holds() {
                // The phrase must be entry 0 of the chat log. An empty log is checked first, so
                // get(0) cannot fail.
                return Cursor.chatLog.size() > 0 && line.equals(((ChatLine) Cursor.chatLog.get(0)).text);
            }
        });
    }
}
