/*
 * Makes a screen the one the game shows and asks for a redraw. activate and enterFrom both close
 * whatever GameState3 has open, store this screen in GameState3.currentScreen, refresh the UI and
 * zero the flash timers. enterFrom also records the screen to go back to. The static helpers act
 * only when the current screen is one of three specific screens held in GameState3.
 */
package game6;

public class BaseScreen2 extends Widget
{
	/**
	 * Set only by enterFrom with a non-null parent, so entering with null keeps the earlier
	 * back-link.
	 */
	public BaseScreen2 parentScreen;
	public static ScreenRef currentScreen;

	static {
		Static.regClass(113);
		cinitclone();
    }

    public static void cinitclone() {
    }

	public void activate()
	{
		GameState3.closeAll();
		GameState3.logPanel.firstLine = false;
		// Here the UI is refreshed before currentScreen changes, while enterFrom sets
		// currentScreen first.
		GameState3.refreshUi();
		GameState3.currentScreen = this;
		this.resetFlags();
		requestRedraw();
	}

	public void enterFrom(BaseScreen2 parent)
	{
		if (parent != null)
			parentScreen = parent;
		GameState3.closeAll();
		GameState3.currentScreen = this;
		GameState3.refreshUi();
		this.resetFlags();
		requestRedraw();
	}

	public void requestRedraw()
	{
		// Both entry methods end here, so a subclass that overrides this changes how every entry
		// requests a redraw.
		GameState3.screenState = 2;
	}

	public final void resetFlags()
	{
		// Each slot that is present gets its timer zeroed, and missing slots are skipped.
		if (primary        != null) primary.flashTimer        = 0;
		if (secondary      != null) secondary.flashTimer      = 0;
		if (tertiary       != null) tertiary.flashTimer       = 0;
	}

	public void draw(Graphics2 g)
	{
		super.draw(g);
	}

	public void onTick(int delta)
	{}

	public void onShow() {}

	/** Set the mode of the current screen if it is one of the supported screens. */
	public static void setMode(byte mode)
	{
		// The checks are independent, so if the current screen is none of the three, nothing
		// changes.
		if (GameState3.currentScreen == GameState3.upgradeScreen)
			GameState3.upgradeScreen.mode = mode;
		if (GameState3.currentScreen == GameState3.optionsScreen)
			GameState3.optionsScreen.mode = mode;
		if (GameState3.currentScreen == GameState3.helpScreen)
			GameState3.helpScreen.mode = mode;
	}

	/** Check if the current screen is one of the supported screens and is in mode 1. */
	public static boolean isMode(byte mode)
	{
		if (GameState3.currentScreen == GameState3.upgradeScreen && GameState3.upgradeScreen.mode == 1)
			return true;
		if (GameState3.currentScreen == GameState3.optionsScreen && GameState3.optionsScreen.mode == 1)
			return true;
		if (GameState3.currentScreen == GameState3.helpScreen   && GameState3.helpScreen.mode == 1)
			return true;
		return false;
	}

    public static void clears() {
    	currentScreen = null;
    }
}
