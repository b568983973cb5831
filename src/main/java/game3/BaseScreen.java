/*
 * Base class for screens that can become Game.currentScreen. open and openFrom both reset the
 * overlay, refresh the UI, zero the flash timers of the primary, back and close buttons, and then
 * call applyMode, which subclasses may override and which by default sets Game.nextState to 2.
 * openFrom also records the caller as parentScreen so that a screen can later reopen it.
 */
package game3;

public class BaseScreen extends widget {
  public BaseScreen parentScreen;

  public static scroller screenCache;

public BaseScreen(){
super();
}

public void open(){
Game.resetOverlay();
Game.inputPromptWidget.firstPiece=false;
Game.refreshUI();
Game.currentScreen=this;
clearCounters();
applyMode();
}

public void openFrom(BaseScreen source){
if(source!=null){
// A null source keeps whatever parentScreen was already stored instead of clearing it.
parentScreen=source;
}
Game.resetOverlay();
Game.currentScreen=this;
Game.refreshUI();
clearCounters();
applyMode();
}

public void applyMode(){
Game.nextState=2;
}

public final void clearCounters(){
if(primaryButton!=null){
primaryButton.flashTimer=0;
}
if(backButton!=null){
backButton.flashTimer=0;
}
if(closeButton!=null){
closeButton.flashTimer=0;
}
}

public void draw(graphics2 g){
super.draw(g);
}

public void update(){}

public void onKey(int keyCode){}

/**
 * Has no effect when the current screen is not the menu, settings or chat screen.
 */
public static void setMode(byte targetMode){
if(Game.currentScreen==Game.menuScreen){
Game.menuScreen.mode=targetMode;
}
if(Game.currentScreen==Game.settingsScreen){
Game.settingsScreen.mode=targetMode;
}
if(Game.currentScreen==Game.chatScreen){
Game.chatScreen.mode=targetMode;
}
}

public static boolean isModeActive(byte targetMode){
if(Game.currentScreen==Game.menuScreen&&Game.menuScreen.mode==1){
return true;
}
if(Game.currentScreen==Game.settingsScreen&&Game.settingsScreen.mode==1){
return true;
}
if(Game.currentScreen==Game.chatScreen&&Game.chatScreen.mode==1){
return true;
}
return false;
}

public static void cinitclone(){}

public static void clears(){
screenCache=null;
}

static {
Static.regClass(113);
cinitclone();
}

}
