/*
 * Forms the base screen: open and openFrom reset the global state, make this the current screen,
 * clear the button cooldowns and request a redraw. openFrom also records a parent for back
 * navigation. The static helpers set or test stateValue only on whichever of three state screens
 * is current.
 */
package game10;

public class MenuScreen2 extends Assets {

    public MenuScreen2 parent;

    public void open() {
        // Unlike openFrom, this also clears chatBubble.firstIndex, refreshes before switching
        // screens and leaves parent unchanged.
        GameState2.resetState();
        GameState2.chatBubble.firstIndex = false;
        GameState2.refreshView();
        GameState2.currentScreen = this;
        clearSelections();
        requestRedraw();
    }

    public void openFrom(MenuScreen2 p) {
        // A null argument keeps the earlier parent, so a root screen reopened with a null
        // grandparent keeps its back target.
        if (p != null) {
            parent = p;
        }
        GameState2.resetState();
        GameState2.currentScreen = this;
        GameState2.refreshView();
        clearSelections();
        requestRedraw();
    }

    public void requestRedraw() {
        GameState2.redrawState = 2;
    }

    public final void clearSelections() {
        // Each button may be absent, so each is checked before its cooldown is set to zero.
        if (headerButton != null) {
            headerButton.cooldown = 0;
        }
        if (primaryButton != null) {
            primaryButton.cooldown = 0;
        }
        if (backButton != null) {
            backButton.cooldown = 0;
        }
    }

    public void render(Painter g) {
        super.render(g);
    }

    public void onClose() {
    }

    public void onKey(int keyCode) {
    }

    // Static fields
    public static Overlay overlay;

    static {
        Static.regClass(113);
        initConstants();
    }

    public static void setStateValue(byte val) {
        // When none of the three state screens is current, no value is written.
        if (GameState2.currentScreen == GameState2.stateScreenA) {
            GameState2.stateScreenA.stateValue = val;
        }
        if (GameState2.currentScreen == GameState2.stateScreenB) {
            GameState2.stateScreenB.stateValue = val;
        }
        if (GameState2.currentScreen == GameState2.stateScreenC) {
            GameState2.stateScreenC.stateValue = val;
        }
    }

    public static boolean isStateActive(byte checkVal) {
        // True only when the current screen is one of the three state screens and its stateValue
        // is 1.
        if (GameState2.currentScreen == GameState2.stateScreenA && GameState2.stateScreenA.stateValue == 1) {
            return true;
        }
        if (GameState2.currentScreen == GameState2.stateScreenB && GameState2.stateScreenB.stateValue == 1) {
            return true;
        }
        if (GameState2.currentScreen == GameState2.stateScreenC && GameState2.stateScreenC.stateValue == 1) {
            return true;
        }
        return false;
    }

    public static void initConstants() {
    }

    public static void clearStatics() {
        overlay = null;
    }
}
