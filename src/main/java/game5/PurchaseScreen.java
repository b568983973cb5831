/*
 * A ScrollMenu2 list of Item2 entries with a popup menu for choosing an entry and another for
 * cancelling. The cancel menu also offers a shortcut to the bag; renderItem draws each row with
 * icon, name, level, subtitle and stats.
 */
package game5;

public final class PurchaseScreen extends ScrollMenu2 {

    /**
     * Action 14 opens the main screen's bag menu and marks this screen done.
     */
    private MenuItem actionButton2 = new MenuItem(Strings.bagLabel, 14, this);
    public static PurchaseScreen instance;

    static {
        Static.regClass(36);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public PurchaseScreen(byte mode, ObjectList entries, String title, byte flag) {
        super(mode, entries, title, 200, 180);
    }

    public final void onAction(int action, int arg) {
        switch(action) {
        case 14:
            Game.mainScreen.menuBag.activate();
            this.done = true;
            break;
        default:
            super.onAction(action, arg);
        }

    }

    public final void onChoose() {
        if (this.entries.size() != 0) {
            this.selected = (Item2)this.entries.get(this.selectedIndex);
            // The popup appears only for entries not owned by the current actor, compared by
            // ownerId against its id.
            if (this.selected != null && this.selected.ownerId != ((Actor)GameScreen.gameState).id) {
                ObjectList list = new ObjectList();
                list.add(this.actionButton);
                list.add(this.backButton);
                if (list.size() > 0) {
                    Game.popupMenu.show(list, 2, this.selected.name);
                }

            }
        }
    }

    /**
     * On keypad devices the menu offers the action for the selected entry, titled with its name,
     * plus a back button. On touch devices only the bag shortcut is shown, under the generic
     * title.
     */
    public final void onCancel() {
        ObjectList list = new ObjectList();
        String title = Strings.menuTitle;
        if (this.entries.size() > 0) {
            this.selected = (Item2)this.entries.get(this.selectedIndex);
            if (this.selected != null && !Game.touchScreen) {
                list.add(this.actionButton);
                title = this.selected.name;
            }
        }

        list.add(this.actionButton2);
        if (!Game.touchScreen) {
            list.add(this.backButton);
        }

        Game.popupMenu.show(list, 2, title);
    }

    public final void renderItem(Painter graphics, Item2 item, int x, int y, int width, int height) {
        if (item != null) {
            String label = item.name;
            // A non-negative level is appended after " - ", the level label and a space, for
            // example level 3 ends in " 3".
            if (item.level >= 0) {
                label = new StringBuffer(String.valueOf(label)).append(" - ").append(Strings.levelLabel).append(" ").append(item.level).toString();
            }

            Assets.iconSheet.drawIcon(item.iconId, x + 25, y + 5, 0, 3, graphics);
            Fonts.nameFont.drawString(graphics, label, x + 30, y, 0);
            Fonts.detailFont.drawString(graphics, item.subtitle, x + 25, y + Game.lineHeight, 0);
            // Stats are drawn 32 below the middle of the row.
            Actor.drawStats(graphics, item.attack, item.defense, item.speed, x + 10, y + this.rowHeight / 2 + 32, 0);
        }
    }

    public static void clears() {
        instance = null;
    }
}
