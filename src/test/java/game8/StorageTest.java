package game8;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StorageTest {

    /**
     * The version stored for the named table, as ResourceLoader reads it back.
     */
    static short stored(String name) {
        return ResourceLoader.loadVersion(name);
    }

    /** The left soft key's menu, its amount entry, the amount typed in and confirmed. */
    static void moveAmount(String amount) throws Exception {
        Play.press(Play.SOFT_LEFT);
        // Down to the amount entry, then fire twice to reach its text box; the left soft key
        // confirms the typed amount.
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.FIRE);
        Play.typeNative(amount);
        Play.press(Play.SOFT_LEFT);
    }

    @Test
    public void theLoginAndTheTablesAreStoredAndUsedOnTheNextLogin() throws Exception {
        Play.start();
        Play.login("tess", "pw");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        Play.await("the tables", new Play.Condition() {
            public boolean holds() {
                return stored("VerdataMon") == 1 && stored("VerdataNameMap") == 2 && stored("VerdataUpgradeSave") == 1;
            }
        });
        assertEquals("Harbor", Settings.mapName((short) 1));
        assertEquals(2, Network.ID_NAME_MAP);
        assertEquals(1, Network.ID_UPGRADE);
        // Cleared first, so the next assertion proves that loadSavedUser read the stored name.
        ResourceLoader.savedUserName = "";
        ResourceLoader.loadSavedUser();
        assertEquals("tess", ResourceLoader.savedUserName);

        // A stored name map that differs from the server's: the next login must read this one.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(1);
        // Map 1 is named "Stored" here, which differs from the server's "Harbor", so seeing it
        // proves the stored table was read.
        out.writeUTF("Stored");
        ResourceLoader.store(bytes.toByteArray(), "dataNameMap");
        // Cleared so the wait below shows that the upgrade table is loaded again on the next
        // login.
        UpgradeDataLoader.data = null;

        Play.press(Play.SOFT_RIGHT); // back to the login screen, which ends the session
        Play.awaitScreen("the login screen", Effects.class);
        Play.login("tess", "pw");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        Play.await("the stored name map", new Play.Condition() {
            public boolean holds() {
                return "Stored".equals(Settings.mapName((short) 1)) && UpgradeDataLoader.data != null;
            }
        });
        // Gives a late server table half a second to overwrite the stored name, which the next
        // assertion rules out.
        Thread.sleep(500);
        assertEquals("the server's table was not asked for again", "Stored", Settings.mapName((short) 1));
        assertEquals(2, Network.ID_NAME_MAP);

        // the hero stores 2 of its 3 potions in the Banker's chest, then takes 1 out: each box shows what is left
        Play.press(Play.SOFT_LEFT);
        Play.typeNative("tess");
        Screen.await("tess");
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await(Strings.chat);
        Play.talkTo("Banker");
        Play.awaitScreen("the chest", TabScreen.class);
        Play.pressGame(Canvas.UP); // the bag, its potions
        Play.pressGame(Canvas.RIGHT);
        // With 3 potions, storing 2 leaves 1 in the bag; the chest then holds 2, and taking 1 out
        // leaves 1.
        Screen.await(Strings.quantityText + ": 3");
        moveAmount("2"); // store
        Screen.await(Strings.quantityText + ": 1");
        Play.pressGame(Canvas.LEFT); // the chest, its potions
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.quantityText + ": 2");
        moveAmount("1"); // take out
        Screen.await(Strings.quantityText + ": 1");
    }
}
