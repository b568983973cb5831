package game9;

/**
 * UI screen/widget/menu handler class.
 */

public class BaseScreen extends BaseHandler
{
    public BaseScreen parentScreen;
    public static Menu        cacheMenu;

    static
    {
        Static.regClass(113);
        cinitclone();
    }
    
    /**
     * Makes this screen the current one.
     */
    public void enter()
    {
        // Unlike enterFrom, this also hides the overlay and leaves parentScreen unchanged.
        GameState.resetInput();
        GameState.overlay.visible = false;
        GameState.requestRedraw();

        GameState.currentScreen = this;
        resetCounters();
        setActiveMode();
    }
    
    /**
     * Makes this screen the current one, remembering a given parent screen.
     * 
     * @param parent
     *            the parent screen reference, ignored when null
     */
    public void enterFrom(BaseScreen parent)
    {
        // A null parent keeps the previously stored parent, so returning still has a target.
        if( parent != null )
            parentScreen = parent;

        GameState.resetInput();
        GameState.currentScreen = this;
        GameState.requestRedraw();
        resetCounters();
        setActiveMode();
    }

    /**
     * Sets the pending game state for this screen.
     */
    public void setActiveMode()
    {
        // Subclasses override this to request another state; here it is always 2.
        GameState.pendingState = 2;
    }

    /**
     * Zeroes the counters of whichever of the three widgets exist; null ones are skipped.
     */
    public final void resetCounters()
    {
        if( primaryWidget != null )
            primaryWidget.counter = 0;

        if( defaultButton != null )
            defaultButton.counter = 0;

        if( secondaryWidget != null )
            secondaryWidget.counter = 0;
    }

    public void drawScreen(Painter g)
    {
        super.drawScreen(g);
    }

    public void onUpdate() { }

    public void onCommand(int cmd) { }

    /**
     * Sets the state code of the current screen if it is one of the input,
     * dialog or menu screens.
     * 
     * @param state the state code to store
     */
    public static void setStateCode(byte state)
    {
        // Does nothing when some other screen is current.
        if( GameState.currentScreen == GameState.inputScreen )
            GameState.inputScreen.stateCode = state;
        
        if( GameState.currentScreen == GameState.dialogScreen )
            GameState.dialogScreen.stateCode = state;
        
        if( GameState.currentScreen == GameState.menuScreen )
            GameState.menuScreen.stateCode = state;
    }
    
    /**
     * Checks whether the current screen is the input, dialog or menu screen
     * and its state code is 1.
     * 
     * @param state not used
     * @return true if the current screen is one of those screens with state code 1
     */
    public static boolean isStateCode(byte state)
    {
        if( GameState.currentScreen == GameState.inputScreen && GameState.inputScreen.stateCode == 1 )
            return true;
        
        if( GameState.currentScreen == GameState.dialogScreen && GameState.dialogScreen.stateCode == 1 )
            return true;
        
        if( GameState.currentScreen == GameState.menuScreen && GameState.menuScreen.stateCode == 1 )
            return true;
        
        return false;
    }
    
    public static void cinitclone()
    {

    }
    
    public static void clears()
    {
        cacheMenu = null;
    }
}
