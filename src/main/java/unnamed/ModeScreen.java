/*
 * Base screen that becomes Game.currentScreen on entry. Entering clears transient game state,
 * refreshes the screen, zeroes the flash timers of up to three buttons and then calls setMode,
 * which sets stateCode to 2 unless a subclass overrides it. The static helpers act only when the
 * current screen is one of the three mode screens.
 */
package unnamed;

public class ModeScreen extends BaseHandler
{
	public ModeScreen previousScreen;
	public static SharedData sharedData;

	static { Static.regClass(113); cinitclone(); }

	public void enter() 
	{ 
		Game.clearTransient(); 
		// Unlike enterFrom, enter also unhides the main menu and refreshes before switching
		// screens.
		Game.mainMenu.hidden = false; 
		Game.refreshScreen(); 
		Game.currentScreen = this; 
		this.resetCounters(); 
		this.setMode(); 
	}

	public void enterFrom(ModeScreen prev) 
	{ 
		// A null prev keeps the earlier previousScreen, so the back chain is not broken.
		if (prev != null) 
		{ 
			this.previousScreen = prev; 
		} 

		Game.clearTransient(); 
		Game.currentScreen = this; 
		Game.refreshScreen(); 
		this.resetCounters(); 
		this.setMode(); 
	}

	public void setMode() 
	{ 
		Game.stateCode = 2; 
	}

	public final void resetCounters() 
	{ 
		if (this.firstButton != null) 
		{ 
			this.firstButton.flashTimer = 0; 
		} 

		if (this.secondButton != null) 
		{ 
			this.secondButton.flashTimer = 0; 
		} 

		if (this.thirdButton != null) 
		{ 
			this.thirdButton.flashTimer = 0; 
		} 

	}

	public void draw(ScreenGraphics g) 
	{ 
		super.draw(g);
	}

	public void onEnter() 
	{ 
	}

	public void onTick(int tick) 
	{ 
	}

	public static void setCurrentMode(byte mode) 
	{ 
		if (Game.currentScreen == Game.modeScreenA) 
		{ 
			Game.modeScreenA.mode = mode; 
		} 

		if (Game.currentScreen == Game.modeScreenB) 
		{ 
			Game.modeScreenB.mode = mode; 
		} 


		if (Game.currentScreen == Game.modeScreenC) 
		{ 
			Game.modeScreenC.mode = mode; 
		} 
	}

	/**
	 * Returns true only when the current screen is one of the three mode screens and its mode
	 * equals 1.
	 */
	public static boolean isModeActive(byte mode) 
	{ 
		if (Game.currentScreen == Game.modeScreenA && Game.modeScreenA.mode == 1) 
		{ 
			return true; 
		} 
		else if (Game.currentScreen == Game.modeScreenB && Game.modeScreenB.mode == 1) 
		{ 
			return true; 
		} 
		else if (Game.currentScreen == Game.modeScreenC && Game.modeScreenC.mode == 1) 
		{ 
			return true; 
		} 
		else 
		{ 
			return false; 
		} 
	}

	public static void cinitclone() 
	{ 
	}

	public static void clears() 
	{ 
		sharedData = null; 
	}
}
