/*
 * Base for full-screen handlers: entering one makes it the global current screen, requests a
 * redraw, resets soft-button press states and applies its game mode. enter() is a plain switch
 * that also hides the overlay, while enterFrom() also records where to go back to. The static
 * helpers read and write a mode flag on whichever of three designated flag screens is current.
 */
package game11;

public class BaseScreen2 extends BaseHandler
{
    public BaseScreen2 parent;
    public static SharedState cachedState;

    static {
        Static.regClass(113);
        cinitclone();
    }

    /**
     * Unlike enterFrom, this keeps any existing parent and also hides the overlay.
     */
    public void enter() {
        GameState.clearInput();
        GameState.overlay.shown = false;
        GameState.requestRedraw();
        GameState.currentScreen = this;
        this.clearPending();
        this.setGameMode();
    }

    /**
     * A null parent leaves the previous parent in place, so re-entering without a caller keeps the
     * back chain.
     */
    public void enterFrom(final BaseScreen2 parent) {
        if (parent != null) {
            this.parent = parent;
        }
        GameState.clearInput();
        GameState.currentScreen = this;
        GameState.requestRedraw();
        this.clearPending();
        this.setGameMode();
    }

    /**
     * Called last by both entry paths, so a subclass override decides the mode that stays in
     * effect.
     */
    public void setGameMode() {
        GameState.gameMode = 2;
    }

    /**
     * Resetting pressState keeps a press begun on the previous screen from carrying over.
     */
    public final void clearPending() {
        if (super.leftSoftButton != null) {
            super.leftSoftButton.pressState = 0;
        }
        if (super.rightSoftButton != null) {
            super.rightSoftButton.pressState = 0;
        }
        if (super.centerSoftButton != null) {
            super.centerSoftButton.pressState = 0;
        }
    }

    public void paint(final Painter painter) {
        super.paint(painter);
    }

    public void onLeave() {
    }

    public void onUpdate(final int n) {
    }

    /**
     * Writes only to the flag screen that is current; if none of the three is current, nothing
     * changes.
     */
    public static void setModeFlag(final byte b) {
        if (GameState.currentScreen == GameState.primaryFlagScreen) {
            GameState.primaryFlagScreen.modeFlag = b;
        }
        if (GameState.currentScreen == GameState.secondaryFlagScreen) {
            GameState.secondaryFlagScreen.modeFlag = b;
        }
        if (GameState.currentScreen == GameState.tertiaryFlagScreen) {
            GameState.tertiaryFlagScreen.modeFlag = b;
        }
    }

    /**
     * True only when the current screen is one of the three flag screens and its flag equals 1.
     */
    public static boolean isModeFlagSet(final byte b) {
        return (GameState.currentScreen == GameState.primaryFlagScreen && GameState.primaryFlagScreen.modeFlag == 1) || (GameState.currentScreen == GameState.secondaryFlagScreen && GameState.secondaryFlagScreen.modeFlag == 1) || (GameState.currentScreen == GameState.tertiaryFlagScreen && GameState.tertiaryFlagScreen.modeFlag == 1);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        BaseScreen2.cachedState = null;
    }
}
