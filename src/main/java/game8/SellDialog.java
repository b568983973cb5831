/*
 * List dialog of Item2 entries with a per-entry popup menu and a refresh action. Selecting an
 * entry offers up and help buttons, unless the entry's messageId equals the current game's id. The
 * cancel menu always offers refresh, and adds up and help outside touch mode. Refresh (action 14)
 * only plays the menu sound and sets loading; every other action goes to ListDialog.
 */
package game8;

public final class SellDialog extends ListDialog {

  private Button refreshButton= new Button(Strings.refreshLabel, 14, this);
  public static SellDialog instance;

  public SellDialog(byte type, ObjectList list, String title, byte flags) {
    super(type, list, title, 200, 180);
  }

  public final void handleAction(int action, int arg) {
    switch (action) {
      case 14:
        GameState.mainScreen.menuSound.activate();
        loading= true;
        return;
      default:
        super.handleAction(action, arg);
        return;
    }
  }

  public final void onSelect() {
    // An empty list opens no menu.
    if (entries.size() == 0) {
      return;
    }
    selectedEntry= (Item2) entries.get(selectedIndex);
    if (selectedEntry != null
            && selectedEntry.messageId != GameScreen2.game.id) {
      ObjectList vector= new ObjectList();

      vector.add(upButton);
      vector.add(helpButton);
      if (vector.size() > 0) {
        GameState.popupMenu.show(vector, 2, selectedEntry.playerName);
      }
    }
  }

  public final void onCancel() {
    ObjectList vector= new ObjectList();
    String text= Strings.listTitle;
    if (entries.size() > 0) {
      selectedEntry = (Item2) entries.get(selectedIndex);
      // In touch mode the menu keeps the list title and has no up button.
      if (selectedEntry != null && !GameState.touchMode) {
        vector.add(upButton);
        text= selectedEntry.playerName;
      }
    }
    vector.add(refreshButton);
    if (!GameState.touchMode) {
      vector.add(helpButton);
    }
    GameState.popupMenu.show(vector, 2, text);
  }

  public final void drawEntry(GfxContext g, Item2 item, int x, int y, int width, int height) {
    if (item == null)
      return;
    String str = item.playerName;
    // A negative level is left off; level 3 gives the name, " - ", levelLabel and " 3".
    if (item.level >= 0) {
      str = new StringBuffer(String.valueOf(str)).append(" - ").append(Strings.levelLabel).append(" ").append(item.level).toString();
    }
    Widget.iconRenderer.drawFrame(item.itemId, x + 25, y + 5, 0, 3, g);
    Fonts.titleFont.drawString(g, str, x + 30, y, 0);
    Fonts.bodyFont.drawString(g, item.title, x + 25, y + GameState.lineHeight, 0);
    Unit.drawParts(g, item.bodyPart, item.headPart, item.hatPart, x + 10, y + rowHeight / 2 + 32, 0);
  }
  
  static {
    Static.regClass(36);
    cinitclone();
  }

  public static void cinitclone(){ }

  public static void clears(){
    instance= null;
  }
}
