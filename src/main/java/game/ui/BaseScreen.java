/*
 * Base for screens that take over as the current screen through activate or enterWithParent, both
 * of which close menus, refresh global state, zero the pulse of the screen's three buttons and end
 * with applyMode. Its static helpers pass a row index to whichever of the list, roster or chat
 * screens is current.
 */
package game.ui;

public class BaseScreen extends BasePacketHandler {
	public BaseScreen parent;

	public static ScreenCache sharedCache;

	public void activate() {
		GameState.closeMenus();
		// Only activate clears this flag, and it refreshes before making itself current, while
		// enterWithParent does the reverse.
		GameState.chatEntry.firstIndex = false;
		GameState.refresh();
		GameState.currentScreen = this;
		this.clearTimers();
		this.applyMode();
	}

	public void enterWithParent(BaseScreen newParent) {
		// A null argument keeps the existing parent, which ItemPanel's action 2 uses to return.
		if (newParent != null) {
			this.parent = newParent;
		}

		GameState.closeMenus();
		GameState.currentScreen = this;
		GameState.refresh();
		this.clearTimers();
		this.applyMode();
	}

	public void applyMode() {
		GameState.screenState = 2;
	}

	public final void clearTimers() {
		if (this.mainButton != null) {
			this.mainButton.pulse = 0;
		}

		if (this.compactBackButton != null) {
			this.compactBackButton.pulse = 0;
		}

		if (this.extraButton != null) {
			this.extraButton.pulse = 0;
		}

	}

	public void drawScreen(ScreenCanvas canvas) {
		super.drawScreen(canvas);
	}

	public void onLoad() {
	}

	public void onTimer(int value) {
	}

	public static void setSubIndex(byte index) {
		// Only the screen that is current is updated; if none of the three is current, nothing
		// changes.
		if (GameState.currentScreen == GameState.listScreen) {
			GameState.listScreen.selectedRow = index;
		}

		if (GameState.currentScreen == GameState.rosterScreen) {
			GameState.rosterScreen.selectedRow = index;
		}

		if (GameState.currentScreen == GameState.chatScreen) {
			GameState.chatScreen.selectedRow = index;
		}

	}

	public static boolean isSubIndexOne(byte index) {
		// The argument is not read; the result is true only when the current screen is one of the
		// three and its selectedRow is 1.
		if (GameState.currentScreen == GameState.listScreen && GameState.listScreen.selectedRow == 1) {
			return true;
		} else if (GameState.currentScreen == GameState.rosterScreen && GameState.rosterScreen.selectedRow == 1) {
			return true;
		} else {
			return GameState.currentScreen == GameState.chatScreen && GameState.chatScreen.selectedRow == 1;
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		sharedCache = null;
	}

	static {
		Static.regClass(113);
		cinitclone();
	}
}
