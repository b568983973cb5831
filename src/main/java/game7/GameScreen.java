/*
 * Base for the game's full-screen views: open and enter both clear keys, make this the current
 * screen, request a repaint, zero the soft-button press timers and then call the overridable
 * updateState, which by default sets the global mode to 2. open also hides the dialog, while enter
 * first records a non-null caller as parent so a later back step can return to it. The static
 * helpers act only on whichever of the room, loading or server-list screens is current.
 */
package game7;

public class GameScreen extends Draw
{
	public GameScreen parent;
	public static ScreenCache cachedScreen;

	static
	{
		Static.regClass(113);
		cinitclone();
	}

	public void open()
	{
		GameState.resetKeys();
		GameState.dialog.visible = false;
		GameState.requestRepaint();
		GameState.currentScreen = this;
		resetTimers();
		updateState();
	}

	public void enter(GameScreen gameScreen)
	{
		if (gameScreen != null)
		{
			parent = gameScreen;
		}
		GameState.resetKeys();
		GameState.currentScreen = this;
		GameState.requestRepaint();
		resetTimers();
		updateState();
	}

	public void updateState()
	{
		GameState.mode = 2;
	}

	/**
	 * Each soft button may be null on a given screen, so each is checked before its timer is
	 * cleared.
	 */
	public final void resetTimers()
	{
		if (leftButton != null)
		{
			leftButton.pressTimer = 0;
		}
		if (centerButton != null)
		{
			centerButton.pressTimer = 0;
		}
		if (rightButton != null)
		{
			rightButton.pressTimer = 0;
		}
	}

	@Override
	public void drawScreen(Painter g)
	{
		super.drawScreen(g);
	}

	@Override
	public void onTick()
	{
	}

	public void onKey(int keyCode)
	{
	}

	/**
	 * Writes the status only to the one screen that is current; if none of the three is current,
	 * nothing changes.
	 */
	public static void setStateAll(byte state)
	{
		if (GameState.currentScreen == GameState.roomScreen)
		{
			GameState.roomScreen.status = state;
		}
		if (GameState.currentScreen == GameState.loadingScreen)
		{
			GameState.loadingScreen.status = state;
		}
		if (GameState.currentScreen == GameState.serverList)
		{
			GameState.serverList.status = state;
		}
	}

	/**
	 * True only when the current screen is one of the three and its own status equals 1.
	 */
	public static boolean isActive(byte status)
	{
		if (GameState.currentScreen == GameState.roomScreen
				&& GameState.roomScreen.status == 1)
		{
			return true;
		}
		if (GameState.currentScreen == GameState.loadingScreen
				&& GameState.loadingScreen.status == 1)
		{
			return true;
		}
		if (GameState.currentScreen == GameState.serverList
				&& GameState.serverList.status == 1)
		{
			return true;
		}
		return false;
	}

	public static void cinitclone()
	{
	}

	public static void clears()
	{
		cachedScreen = null;
	}
}
