/*
 * Shows the list of Player.entries as one shared panel and turns the player's choices into network
 * actions. getInstance builds the panel on first use, and clears drops it so the next call
 * rebuilds it. onSelect and onBack open a popup of item commands for the highlighted row. The
 * chosen command comes back through onCommand, where use and close send actions 1 and 2 and any
 * other id goes to ListScreen.
 */
package game9;

public final class InventoryPanel extends ListScreen {

    public static boolean initialized;
    private Widget useButton;
    private Widget closeButton10;
    private static InventoryPanel instance;

    static {
        Static.regClass(99);
        cinitclone();
    }

    public static void cinitclone() {
        initialized = false;
    }

    public static InventoryPanel getInstance(){
		if (instance == null){
			instance = new InventoryPanel((byte) -2, Player.entries);
		}
		return instance;
    }

    private InventoryPanel(byte mode, ObjectList entries) {
        // The panel always opens with mode -2 on the given entries, titled panelTitle and sized
        // 200 by 180.
        super((byte) -2, entries, Strings.panelTitle, 200, 180);
        // Command ids 10 and 11 link these widgets to the matching cases in onCommand.
        this.useButton = new Widget(Strings.useText, 10, this);
        this.closeButton10 = new Widget(Strings.closeText, 11, this);
        // The inherited button bar is rebuilt. Touch screens show close in the bar and bind
        // confirm to the right soft command, while other devices show leftButton and confirmButton
        // in the bar.
        this.buttons.clear();
        if (!GameState.touchScreen) {
            this.buttons.add(this.leftButton);
        } else {
            this.buttons.add(this.closeButton10);
        }
        if (GameState.touchScreen) {
            this.rightCommand = this.confirmButton;
        } else {
            this.buttons.add(this.confirmButton);
        }
        this.fireCommand = this.confirmButton;
        this.leftCommand = this.leftButton;
        this.backCommand = this.leftButton;
        this.selectedButton = 0;
        this.setMenu(0, this.buttons);
    }
	
    public final void onCommand(int command, int arg) {
        switch(command) {
            case 10:
                if(this.selectedItem != null) {
                    // Sends the selected item's charId. With no selection, nothing is sent.
                    Network.getInstance().sendAction((byte)1, this.selectedItem.charId);
                }
                return;
            case 11:
                // Close carries no item, so 0 is sent as its argument.
                Network.getInstance().sendAction((byte)2, 0);
                return;
            default:
                super.onCommand(command, arg);
        }
    }
	
    public final void onSelect() {
        if(this.items.size() != 0) {
            // An out-of-range row leaves selectedItem unchanged and opens nothing.
            if(this.selectedRow >= 0 && this.selectedRow < this.items.size()) {
                this.selectedItem = (Item3)this.items.get(this.selectedRow);
                // A row whose charId equals the hero's id gets no popup, so the hero's own entry
                // cannot be acted on by selecting it.
                if(this.selectedItem != null && this.selectedItem.charId != ((Actor)GameScreen.hero).id) {
                    ObjectList menu;
                    (menu = new ObjectList()).add(this.extraButton);
                    menu.add(this.deleteButton);
                    menu.add(this.useButton);
                    menu.add(this.cancelButton);
                    GameState.popupMenu.show(menu, 2, this.selectedItem.name);
                }
            }
        }
    }
	
    public final void onBack() {
        ObjectList menu = new ObjectList();
        String title = Strings.defaultTitle;
        // Unlike onSelect, the back menu always opens and does not exclude the hero's entry. With
        // no valid row it holds only close, under defaultTitle.
        if(this.selectedRow >= 0 && this.selectedRow < this.items.size()) {
            this.selectedItem = (Item3)this.items.get(this.selectedRow);
            if(this.selectedItem != null) {
                menu.add(this.extraButton);
                menu.add(this.deleteButton);
                menu.add(this.useButton);
                menu.add(this.cancelButton);
                title = this.selectedItem.name;
            }
        }
        menu.add(this.closeButton10);
        GameState.popupMenu.show(menu, 2, title);
    }
	
    public final void drawItem(Painter g, Item3 item, int x, int y, int width, int height) {
        if(item == null) {
            return;
        }
        String label = item.name;
        // A negative level leaves the level suffix off the label.
        if(item.level >= 0) {
            label = label + " - " + Strings.levelText + " " + item.level;
        }

       BaseHandler.iconSheet.draw(item.iconId, x + 25, y + 5, 0, 3, g);
       Fonts.titleFont.drawString(g, label, x + 30, y, 0);
       Fonts.textFont.drawString(g, item.info, x + 25, y + GameState.lineHeight, 0);
       // The attribute row sits half an itemHeight plus 32 below y, under the name and info lines.
       Actor.drawAttributes(g, item.attrType, item.attrLevel, item.attrValue, x + 10, y + itemHeight / 2 + 32, 0);
    }

    public static void clears() {
        // Resetting instance makes the next getInstance build a new panel with fresh widgets.
        initialized = false;
        instance = null;
    }

}
