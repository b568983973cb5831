/*
 * ShopGrid menu whose onCommand turns button command numbers into chest-item actions. Most cases
 * need selectedItem and send NetSender a byte action code with the item's level and type and a
 * count. Selling more than one item takes two steps: command 5 or 11 opens a prompt whose buttons
 * carry commands 6 or 12, and command 6 reads the typed count from the dialog kept in parentPanel.
 * The command buttons are static and shared by all instances; the constructor replaces cmdReply
 * and clears nulls them all.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;

public final class PlayerMenu extends ShopGrid
{
  public static Button cmdOk;
  public static Button cmdSend;
  public static Button cmdCopy;
  public static Button cmdReply;
  public static Button cmdClose;
  public static Button cmdDelete;
  
  static
  {
	  Static.regClass(68);
    initStatics();
  }
  
  public PlayerMenu(String caption, ObjectList items, int kind)
  {
    super(caption, items, Player.skillCap, kind);
    this.maxVisible = 7;
    // Each new menu replaces the shared reply button; its command 8 sends action 5.
    cmdReply = new Button(Strings.replyLabel, 8, this);
  }
  
  public final void onCommand(int command, int choice)
  {
    switch (command)
    {
    case 6: 
      if (this.selectedItem == null) {
        return;
      }
      int count;
      try
      {
        // A negative or unparsable count becomes 1, and the count is then capped at the stack of
        // the matching chest item, so "50" with a stack of 12 sends 12 and "abc" sends 1.
        if ((count = Integer.parseInt(this.parentPanel.inputField.getText())) < 0) {
          count = 1;
        }
      }
      catch (Exception e)
      {
        count = 1;
      }
      GameItem item;
      // If the item is no longer in the chest nothing is sent and the menu stays open.
      if ((item = GameItem.findByTypeAndCode(this.selectedItem.itemType, this.selectedItem.level, Player.chestItems)) == null) {
        return;
      }
      if (count > item.stack) {
        count = item.stack;
      }
      GameState.closeMenu();
      NetSender.instance().send((byte)2, this.selectedItem.level, this.selectedItem.itemType, count);
      return;
    case 2: 
      if (this.selectedItem == null) {
        return;
      }
      // Shows a prompt with the stack size and base name whose confirm button carries command 3.
      GameState.showDialog(GameMidlet.formatText(Strings.quantityPrompt, new String[] { "" + this.selectedItem.stack, this.selectedItem.baseName }), new Button(Strings.confirmLabel, 3, 1, this), true);
      return;
    case 4: 
      if (this.selectedItem == null) {
        return;
      }
      NetSender.instance().send((byte)2, this.selectedItem.level, this.selectedItem.itemType, 1);
      return;
    case 3: 
      if (this.selectedItem == null) {
        return;
      }
      NetSender.instance().send((byte)4, this.selectedItem.level, this.selectedItem.itemType, 1);
      return;
    // The menu closes first; a single item is sent at once, while a larger stack opens a count
    // prompt whose OK button carries command 6.
    case 5: 
      GameState.closeMenu();
      if (this.selectedItem == null) {
        return;
      }
      if (this.selectedItem.stack == 1) {
        NetSender.instance().send((byte)2, this.selectedItem.level, this.selectedItem.itemType, 1);
      } else {
        this.parentPanel = GameState.showDialog(Strings.countPrompt, new Button(Strings.okLabel, 6, 0, this), true, this.selectedItem.displayName);
        // Only the freshly shown count prompt becomes the active dialog.
        GameState.activeDialog = this.parentPanel;
      }
      return;
    case 12: 
      if (this.selectedItem == null) {
        return;
      }
      // Choice 0 sends the whole stack; any choice closes the menu.
      if (choice == 0) {
        NetSender.instance().send((byte)2, this.selectedItem.level, this.selectedItem.itemType, this.selectedItem.stack);
      }
      GameState.closeMenu();
      return;
    case 11: 
      if (this.selectedItem == null) {
        return;
      }
      // A stack of one is sent at once; otherwise a dialog offers sell (command 12) or quit
      // (command 5).
      if (this.selectedItem.stack == 1)
      {
        NetSender.instance().send((byte)2, this.selectedItem.level, this.selectedItem.itemType, 1);
      }
      else
      {
        ObjectList options = new ObjectList();
        options.add(new Button(Strings.sellLabel, 12, 0, this));
        options.add(new Button(Strings.quitLabel, 5, 0, this));
        GameState.showDialog(new StringBuffer(String.valueOf(Strings.dropPrompt)).append(this.selectedItem.displayName).toString(), options, true, this.selectedItem.baseName);
      }
      return;
    case 9: 
      // Shows the shared reply, copy and delete buttons as a menu.
      ObjectList menu = new ObjectList();
      menu.add(cmdReply);
      menu.add(cmdCopy);
      menu.add(cmdDelete);
      GameState.menuOverlay.showMenu(menu, 2, Strings.menuTitle);
      return;
    case 13: 
      Player.broadcastAliveMonstersB();
      return;
    case 7: 
      Player.broadcastStatusB((byte)7);
      return;
    case 10: 
      ObjectList children;
      // The menu is shown only when createItems finds the chest item.
      if ((children = createItems()) != null) {
        GameState.menuOverlay.showMenu(children, 2, Strings.menuTitle);
      }
      return;
    case 8: 
      NetSender.instance().send((byte)5, (short)0, (byte)0, 0);
      return;
    }
  }
  
  /**
   * Looks up the chest item keyed by this menu's title, makes it the selected item as a side
   * effect and returns its children, or null if it is not found.
   */
  public final ObjectList createItems()
  {
    ObjectList children = null;
    GameItem item;
    if ((item = (GameItem)Player.chestItems.get(this.title)) != null)
    {
      this.selectedItem = item;
      children = this.selectedItem.getChildren();
    }
    return children;
  }
  
  public final Button getCmdReply()
  {
    return cmdReply;
  }
  
  public static void initStatics() {}
  
  public static void clears()
  {
    cmdOk = (cmdSend = cmdCopy = cmdReply = cmdClose = cmdDelete = null);
  }
}
