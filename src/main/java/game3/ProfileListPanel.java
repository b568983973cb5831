/*
 * A ListDialog of Item3 rows with an extra action button that sends command 14. That command
 * activates the main screen's profile button and sets loading. onSelect shows a popup only for
 * rows not owned by the hero. onConfirm builds a popup whose buttons and title depend on
 * touchScreen. drawItem lays out icon, name with score, subtitle and figure for each row.
 */
package game3;

public final class ProfileListPanel extends ListDialog {
    private ButtonWidget actionButton;
    public static ProfileListPanel instance;

    static {
        Static.regClass(36);
        initStatics();
    }

    public ProfileListPanel(byte dialogType, ObjectList objectList, String title, byte variant) {
        // The dialog size is fixed at 200 by 180; the variant argument is not used.
        super(dialogType, objectList, title, 200, 180);
        this.actionButton = new ButtonWidget(Strings.actionLabel, 14, this);
    }

    public final void onCommand(final int command, final int value) {
        switch (command) {
            case 14:
                GameState3.mainScreen.profileButton.activate();
                super.loading = true;
                break;
            default: {
                super.onCommand(command, value);
            }
            break;
        }
    }

    public final void onSelect() {
        // An empty list returns early; otherwise selectedIndex is read as a valid index into
        // items.
        if (super.items.size() == 0) {
            return;
        }
        super.selectedItem = (Item3) super.items.get(super.selectedIndex);
        if (super.selectedItem == null) {
            return;
        }
        // Rows whose ownerId matches the hero's playerId get no popup.
        if (super.selectedItem.ownerId != ((Actor2) GameWorldScreen.hero).playerId) {
            final ObjectList list;
            (list = new ObjectList()).add(super.topButton);
            list.add(super.extraButton);
            if (list.size() > 0) {
                GameState3.popupMenu.show(list, 2, super.selectedItem.name);
            }
        }
    }

    public final void onConfirm() {
        final ObjectList list = new ObjectList();
        String title = Strings.defaultTitle;
        if (super.items.size() > 0) {
            super.selectedItem = (Item3) super.items.get(super.selectedIndex);
            // On touch screens the top button is left out and the popup keeps the default title.
            if (super.selectedItem != null && !GameState3.touchScreen) {
                list.add(super.topButton);
                title = super.selectedItem.name;
            }
        }
        list.add(this.actionButton);
        if (!GameState3.touchScreen) {
            list.add(super.extraButton);
        }
        GameState3.popupMenu.show(list, 2, title);
    }

    public final void drawItem(final Graphics2 g, final Item3 item3, final int x, final int y, final int cellWidth, final int cellHeight) {
        if (item3 == null) {
            return;
        }
        String s = item3.name;
        // The score is appended only when it is 0 or more; e.g. score 12 gives "name -
        // <scoreLabel> 12".
        if (item3.score >= 0) {
            s = s
                    + " - " + Strings.scoreLabel + " " + item3.score;
        }
        Widget.iconSheet.drawIcon(item3.iconId,
                x + 25, y + 5, 0, 3, g);
        Fonts.titleFont.drawString(g, s, x + 30, y, 0);
        Fonts.bodyFont.drawString(g, item3.subtitle, x + 25, y
                + GameState3.lineHeight, 0);
        // The figure sits near the left edge, vertically placed from the row height.
        Actor2.drawFigure(g, item3.look, item3.outfit,
                item3.accessory, x + 10,
                y + this.rowHeight / 2 + 32, 0);
    }

    public static void initStatics() {
    }

    public static void clears() {
        instance = null;
    }
}
