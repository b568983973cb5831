/*
 * Screens that can be opened become the single GameState.currentScreen, remember a parent for
 * going back, and ask GameState for state 2 when they open. Static helpers read and write a
 * stateFlag, but only on the inventory, shop and bank screens and only while one of them is
 * current. Subclasses override paint, onKey and onCancel; here those are empty or pass through.
 */
package game4;

/**
 * Base screen with navigation: parent screen support and state toggling.
 * Extends Widget with back-navigation and screen open/close lifecycle.
 */
public class NavigableScreen extends Widget {

    static {
        Static.regClass(113);
        cinitclone();
    }

    /**
     * Opens as a top-level screen: the parent field is left unchanged, and the chat entry's
     * firstLine is cleared, which openFrom does not do.
     */
    public void enter() {
        GameState.clearInput();
        GameState.chatEntry.firstLine = false;
        GameState.refreshUi();
        GameState.currentScreen = this;
        this.resetFlags();
        this.setBusy();
    }

    /**
     * A null parentScreen keeps whatever parent was stored before, so reopening with null does not
     * break the back chain.
     */
    public void openFrom(NavigableScreen parentScreen) {
        if (parentScreen != null) {
            this.parent = parentScreen;
        }

        GameState.clearInput();
        GameState.currentScreen = this;
        GameState.refreshUi();
        this.resetFlags();
        this.setBusy();
    }

    public void setBusy() {
        GameState.requestedState = 2;
    }

    /**
     * Clears flashTimer on each of the three focus widgets that is set, so no highlight flash
     * carries over from an earlier visit.
     */
    public final void resetFlags() {
        if (this.primaryFocus != null) {
            this.primaryFocus.flashTimer = 0;
        }

        if (this.secondaryFocus != null) {
            this.secondaryFocus.flashTimer = 0;
        }

        if (this.tertiaryFocus != null) {
            this.tertiaryFocus.flashTimer = 0;
        }
    }

    public void paint(ScreenGraphics g) {
        super.paint(g);
    }

    public void onKey(int key) {
    }

    public void onCancel() {
    }

    /**
     * Calls made while any other screen is current change nothing.
     */
    public static void setStateFlag(byte value) {
        if (GameState.currentScreen == GameState.inventoryScreen) {
            GameState.inventoryScreen.stateFlag = value;
        }

        if (GameState.currentScreen == GameState.shopScreen) {
            GameState.shopScreen.stateFlag = value;
        }

        if (GameState.currentScreen == GameState.bankScreen) {
            GameState.bankScreen.stateFlag = value;
        }
    }

    /**
     * True only when the current screen is the inventory, shop or bank screen and that screen's
     * stateFlag is 1.
     */
    public static boolean isStateFlagSet(byte value) {
        return (GameState.currentScreen == GameState.inventoryScreen && GameState.inventoryScreen.stateFlag == 1) || (GameState.currentScreen == GameState.shopScreen && GameState.shopScreen.stateFlag == 1) || (GameState.currentScreen == GameState.bankScreen && GameState.bankScreen.stateFlag == 1);
    }

    /**
     * Set by openFrom; TradePanel's back command reopens it and passes the parent's own parent
     * along, so the chain still works one more step back.
     */
    public NavigableScreen parent;

    public static void cinitclone() {
    }

    public static void clears() {
        sharedState = null;
    }

    public static SharedState sharedState;
}
