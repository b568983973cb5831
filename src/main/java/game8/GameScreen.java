/*
 * A base screen widget that makes itself GameState's current screen, either with enter() or with
 * open(), which also records the calling screen to go back to. Both paths clear the screen stack,
 * refresh the UI, reset the flash timers of the three soft-key commands and call requestRedraw().
 * The static helpers read or write a status byte on whichever of the menu, tab or screenC screens
 * is current. A Camera is created in the static field when the class loads, and clearStatics()
 * drops it.
 */
package game8;

public class GameScreen extends Widget {

    public GameScreen parentScreen;
    /**
     * This is a Camera and is separate from GameState.currentScreen, which holds the active
     * screen.
     */
    public static Camera currentScreen;

    static {
        Static.regClass(113);
        initStatics();
    }

    /**
     * Leaves parentScreen as it is. The chat bubble's dirty flag is also cleared here. Clearing
     * the screens has to happen before this screen is assigned as current.
     */
    public void enter() {
        GameState.clearScreens();
        GameState.chatBubble.dirty = false;
        GameState.refreshUi();
        GameState.currentScreen = this;
        this.clearAnimations();
        requestRedraw(); 
    }

    /**
     * Passing null keeps any parent recorded earlier, so the back path is not lost.
     */
    public void open(GameScreen calledScreen) {
        if (calledScreen != null) {
            this.parentScreen = calledScreen;
        }
        GameState.clearScreens();
        GameState.currentScreen = this;
        GameState.refreshUi();
        this.clearAnimations();
        requestRedraw(); 
    }

    public void requestRedraw() {
        // Only sets the mode flag to 2. The repaint itself is left to whatever reads
        // GameState.screenMode.
        GameState.screenMode = 2;
    }

    public final void clearAnimations() {
        if (this.leftCommand != null) {
            this.leftCommand.flashTimer = 0;
        }
        if (this.rightCommand != null) {
            this.rightCommand.flashTimer = 0;
        }
        if (this.centerCommand != null) {
            this.centerCommand.flashTimer = 0;
        }
    }

    public void paint(GfxContext g) {
        super.paint(g);
    }

    public void onUpdate() {
    }

    public void onKeyPress(int key) {
    }

    public static void setModeStatus(byte status) {

        // The status changes only on whichever of the three screens is current (the menu and the server tab screen: their mode); any other screen
        // is left unchanged.
        if (GameState.currentScreen == GameState.menuScreen) {
            GameState.menuScreen.mode = status;
        }
        if (GameState.currentScreen == GameState.tabScreen) {
            GameState.tabScreen.mode = status;
        }
        if (GameState.currentScreen == GameState.screenC) {
            GameState.screenC.status = status;
        }    
    }

    /**
     * Returns true only when the current screen is the menu, tab or screenC screen and that
     * screen's mode or status is 1. Any other current screen returns false.
     */
    public static boolean isModeActive(byte check) {
        if (GameState.currentScreen == GameState.menuScreen
                && GameState.menuScreen.mode == 1) {

            return true;

        } else if (GameState.currentScreen == GameState.tabScreen
                && GameState.tabScreen.mode == 1) {

            return true;

        } else if (GameState.currentScreen == GameState.screenC
                && GameState.screenC.status == 1) {

            return true;
        }

        return false;
    } 

    public static void initStatics() {
        currentScreen = new Camera();
    }

    public static void clearStatics() {
        currentScreen = null;
    }
}
