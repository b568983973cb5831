package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UniformTest {

    static Button labelled(String label) {
        for (int i = 0; i < GameState.popupMenu.items.size(); i++) {
            Button b = (Button) GameState.popupMenu.items.get(i);
            if (label.equals(b.label)) {
                return b;
            }
        }
        throw new AssertionError("the menu lists " + label);
    }

    @Test
    public void anOutfitIsSavedOnTheEquipmentTabAndWornFromTheMenu() throws Exception {
        Play.enterWorld("dresser");
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        final TabScreen menu = (TabScreen) GameState.currentScreen;
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.LEFT);
        Play.await("inside the equipment tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof ItemSlotScreen2 && menu.mode == 1;
            }
        });
        Play.press(Play.SOFT_RIGHT);
        Play.pick(labelled(Strings.setNames[0]));
        assertEquals(1, Player.uniforms.size());
        assertEquals(0, ((SlotGroup) Player.uniforms.get(0)).category);
        // the menu's last tab lists the world's commands: the outfit one wears the saved set
        Play.pressGame(Canvas.LEFT);
        for (int i = 0; i < 4; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.await("the command list", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof ListPanel;
            }
        });
        final SlotGroup outfit = (SlotGroup) Player.uniforms.get(0);
        outfit.dirty = 0;
        Play.pressGame(Canvas.LEFT);
        int at = GameState.mainScreen.buildMainMenu().indexOf(GameState.mainScreen.menuMail);
        for (int i = 0; i < at; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.FIRE);
        Play.await("the outfit worn", new Play.Condition() {
            public boolean holds() {
                return outfit.dirty == 1;
            }
        });
    }
}
