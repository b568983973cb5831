/*
 * Shows the entries of Player.entryList in a single shared dialog and turns menu choices into
 * network actions. getInstance builds the dialog on first use, and clears drops it so the next
 * call builds a new one. Selecting or confirming an entry opens Game.popupMenu with the dialog's
 * own use button, whose action 10 sends action 1 with the selected entry's id. The sell button's
 * action 11 sends action 2 with 0. drawItem renders each row with icon, name and level, status
 * text and appearance.
 */
package game3;

public final class ItemInfoPanel extends ListDialog
{
    public static boolean loaded;
    private ButtonWidget useButton = new ButtonWidget(Strings.useText, 10, this);
    private ButtonWidget sellButton = new ButtonWidget(Strings.sellText, 11, this);
    private static ItemInfoPanel instance;

    static {
        Static.regClass(99);
        cinitclone();
    }

    public static void cinitclone() {
        loaded = false;
    }

    public static ItemInfoPanel getInstance() {
        if (ItemInfoPanel.instance == null) {
            ItemInfoPanel.instance = new ItemInfoPanel((byte)(-2), Player.entryList);
        }
        return ItemInfoPanel.instance;
    }

    private ItemInfoPanel(final byte kind, final ObjectList list) {
        super((byte)(-2), list, Strings.panelTitle, 200, 180);
        // The default buttons are replaced. Without a touch screen the bar shows the left and
        // right buttons; with one it shows only the sell button, and the right button serves as
        // the touch close control.
        this.buttons.clear();
        if (!Game.touchScreen) {
            this.buttons.add(super.leftButton);
        } else {
            this.buttons.add(this.sellButton);
        }
        if (Game.touchScreen) {
            super.touchCloseButton = super.rightButton;
        } else {
            this.buttons.add(super.rightButton);
        }
        // The escape key maps to the right button, and the left key and fire both map to the left
        // button, whatever the screen type.
        super.escapeButton = super.rightButton;
        super.leftKeyButton = super.leftButton;
        super.fireButton = super.leftButton;
        super.focusIndex = 0;
        super.setButtons(0, this.buttons);
    }

    @Override
    public final void handleAction(final int actionId, final int param) {
        switch (actionId) {
            case 10: {
                // The use action does nothing until an entry has been selected.
                if (super.selectedItem != null) {
                    Network.getInstance().sendAction((byte)1, super.selectedItem.id);
                    break;
                }
                break;
            }
            case 11: {
                Network.getInstance().sendAction((byte)2, 0);
                break;
            }
            // Any other action id goes to the ListDialog handling.
            default: {
                super.handleAction(actionId, param);
            }
        }
    }

    @Override
    public final void onSelect() {
        // An out-of-range selectedIndex leaves selectedItem as it was and opens no menu.
        if (super.items.size() == 0) {
            return;
        }
        if (super.selectedIndex >= 0 && super.selectedIndex < super.items.size()) {
            super.selectedItem = (Item3)super.items.get(super.selectedIndex);
            // no menu for the local player's own entry
            if (super.selectedItem != null && super.selectedItem.id != ((Actor2)GameWorldScreen.hero).id) {
                final ObjectList list;
                (list = new ObjectList()).add(super.topButton);
                list.add(super.middleButton);
                list.add(this.useButton);
                list.add(super.extraButton);
                Game.popupMenu.show(list, 2, super.selectedItem.name);
            }
        }
    }

    @Override
    public final void onConfirm() {
        // The sell button is always offered. The entry buttons and the entry's name as title are
        // added only for a valid selection; otherwise Strings.defaultTitle is shown.
        final ObjectList list = new ObjectList();
        String title = Strings.defaultTitle;
        if (super.selectedIndex >= 0 && super.selectedIndex < super.items.size()) {
            super.selectedItem = (Item3)super.items.get(super.selectedIndex);
            if (super.selectedItem != null) {
                list.add(super.topButton);
                list.add(super.middleButton);
                list.add(this.useButton);
                list.add(super.extraButton);
                title = super.selectedItem.name;
            }
        }
        list.add(this.sellButton);
        Game.popupMenu.show(list, 2, title);
    }

    @Override
    public final void drawItem(final Graphics2 g, final Item3 item, final int x, final int y, final int width, final int height) {
        if (item == null) {
            return;
        }
        String text = item.name;
        // A negative level hides the level suffix. Level 5 gives "name - <levelLabel> 5".
        if (item.level >= 0) {
            text = String.valueOf(text) + " - " + Strings.levelLabel + " " + item.level;
        }
        Widget.iconSheet.drawFrame(item.icon, x + 25, y + 5, 0, 3, g);
        Fonts.TextRenderer.drawString(g, text, x + 30, y, 0);
        Fonts.smallFont.drawString(g, item.status, x + 25, y + Game.lineHeight, 0);
        // The appearance is drawn half a row down plus 32 px, using the rowHeight of ListDialog.
        Actor2.drawAppearance(g, item.head, item.body, item.legs, x + 10, y + rowHeight / 2 + 32, 0);
    }

    public static void clears() {
        ItemInfoPanel.loaded = false;
        ItemInfoPanel.instance = null;
    }
}
