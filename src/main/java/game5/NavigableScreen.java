/*
 * A base screen that becomes Game.currentScreen through enter or openFrom and keeps a back link in
 * previousScreen. Both entry paths reset transient game state, refresh the UI and clear the flash
 * timers of three buttons. They then call setDefaultState, which subclasses may override and which
 * by default sets busyState to 2. enter also clears the chat bubble's first-line flag but leaves
 * previousScreen untouched. Static helpers read and write modeFlag on whichever of three state
 * screens is current.
 */
package game5;

public class NavigableScreen extends Assets
{
    public NavigableScreen previousScreen;
    public static Dialog cachedDialog;

    public void enter() {
        Game.resetTransient();
        Game.chatBubble.firstLine = false;
        Game.refreshUi();
        Game.currentScreen = this;
        this.resetCounters();
        this.setDefaultState();
    }

    public void openFrom(NavigableScreen navigableScreen) {
        // A null argument keeps the existing back link rather than erasing it.
        if (navigableScreen != null) {
            this.previousScreen = navigableScreen;
        }
        Game.resetTransient();
        Game.currentScreen = this;
        Game.refreshUi();
        this.resetCounters();
        this.setDefaultState();
    }

    public void setDefaultState() {
        Game.busyState = 2;
    }

    public final void resetCounters() {
        if (this.firstButton != null) {
            this.firstButton.flashTimer = 0;
        }
        if (this.defaultButton != null) {
            this.defaultButton.flashTimer = 0;
        }
        if (this.lastButton != null) {
            this.lastButton.flashTimer = 0;
        }
    }

    @Override
    public void draw(Painter painter) {
        super.draw(painter);
    }

    @Override
    public void onUpdate() {
    }

    public void onTimer(int n) {
    }

    public static void setModeFlag(byte by) {
        // Only the state screen that is current gets the flag; if none of the three is current,
        // nothing changes.
        if (Game.currentScreen == Game.stateScreenA) {
            Game.stateScreenA.modeFlag = by;
        }
        if (Game.currentScreen == Game.stateScreenB) {
            Game.stateScreenB.modeFlag = by;
        }
        if (Game.currentScreen == Game.stateScreenC) {
            Game.stateScreenC.modeFlag = by;
        }
    }

    public static boolean isModeFlagSet(byte by) {
        // True only when the current screen is one of the three state screens and its modeFlag
        // equals 1.
        if (Game.currentScreen == Game.stateScreenA && Game.stateScreenA.modeFlag == 1) {
            return true;
        }
        if (Game.currentScreen == Game.stateScreenB && Game.stateScreenB.modeFlag == 1) {
            return true;
        }
        if (Game.currentScreen == Game.stateScreenC && Game.stateScreenC.modeFlag == 1) {
            return true;
        }
        return false;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        cachedDialog = null;
    }

    static {
        Static.regClass(113);
        NavigableScreen.cinitclone();
    }
}
