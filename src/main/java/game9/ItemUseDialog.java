/*
 * A list dialog of character-like entries with an extra "use" action. Selecting an entry owned by
 * someone other than the local player opens a select/cancel dialog titled with its name. The back
 * key opens a menu whose buttons depend on whether the device is touch-driven. Each row draws an
 * avatar, a name with an optional level suffix, a status line and a composed actor figure.
 */
package game9;

public final class ItemUseDialog extends ListScreen
{
  private Widget useButton;
  
  public static ItemUseDialog instance;
  
  /**
   * The window type argument is not passed on; the list is given a fixed 200 by 180 size.
   */
  public ItemUseDialog(byte type, ObjectList items, String title, byte windowType) {
    super(type, items, title, 200, 180);
    useButton = new Widget(Strings.use, 14, this);
  }
  
  /**
   * The use action forwards a touch to the shared item dialog's action button and marks this
   * dialog closed. Other actions go to the list screen.
   */
  public final void onAction(int action, int k) {
    switch (action) {
      case 14:
        GameState.itemDialog.actionButton.handleTouch();
        closed = true;
        break;
      default:
        super.onAction(action, k);
    }
  }
  
  /**
   * Entries owned by the local player's actor id open no dialog.
   */
  public final void onSelect() {
    if (entries.size() == 0)
      return;
    selectedItem = (Player)entries.get(selectedRow);
    if (selectedItem != null && selectedItem.owner != ((Actor)Stage.player).id) {
      ObjectList buttons;
      (buttons = new ObjectList()).add(selectCommand);
      buttons.add(cancelCommand);
      if (buttons.size() > 0) {
        GameState.dialogs.show(buttons, 2, selectedItem.name);
      }
    } 
  }
  
  /**
   * Touch devices get only the use button under the default title. Key devices also get select,
   * titled with the selected name, and cancel.
   */
  public final void onBack() {
    ObjectList buttons = new ObjectList();
    String message = Strings.defaultTitle;
    if (entries.size() > 0) {
      selectedItem = (Player)entries.get(selectedRow);
      if (selectedItem != null && !GameState.touchScreen) {
        buttons.add(selectCommand);
        message = selectedItem.name;
      } 
    } 
    buttons.add(useButton);
    if (!GameState.touchScreen)
      buttons.add(cancelCommand); 
    GameState.dialogs.show(buttons, 2, message);
  }
  
  public final void drawItem(Painter g, Player item, int x, int y, int width, int height) {
    if (item == null)
      return; 
    String displayText = item.name;
    // A non-negative slot appends the level text, so "Knight" with slot 3 becomes "Knight - " +
    // levelLabel + " 3".
    if (item.slot >= 0) {
      displayText = new StringBuffer(String.valueOf(displayText)).append(" - ").append(Strings.levelLabel).append(" ").append(item.slot).toString();
    }
    BaseHandler.avatarImages.draw(item.avatar, x + 25, y + 5, 0, 3, g);
    Fonts.TextRenderer.draw(g, displayText, x + 30, y, 0);
    Fonts.smallFont.draw(g, item.statusText, x + 25, y + GameState.lineHeight, 0);
    Actor.draw(g, item.head, item.body, item.legs, x + 10, y + rowHeight / 2 + 32, 0);
  }
  
  static {
    Static.regClass(36);
    cinitclone();
  }

  public static void cinitclone() {
  }

  public static void clears() {
    ItemUseDialog.instance = null;
    return;
  }

}
