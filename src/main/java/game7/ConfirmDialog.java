/*
 * A friend-list dialog built on ListDialog: each row shows a Friend's status icon, name with
 * optional level, status text and avatar. Accept and cancel open popup menus. The refresh button
 * built in the constructor sends command 14 back to onCommand, which triggers the friend panel's
 * refresher and sets the inherited loading flag. Every other command falls through to ListDialog.
 * onAccept only offers a menu for an entry whose playerId differs from the current session's
 * player.
 */
package game7;

public final class ConfirmDialog extends ListDialog {
    private MenuButton refreshButton;
    public static ConfirmDialog instance;

    static {
        Static.regClass(36);
        cinitclone();
    }

    public ConfirmDialog(final byte type, final ObjectList list, final String title, final byte flags) {
        super(type, list, title, 200, 180);
        // The refresh button is bound to command id 14 with this dialog as its target, so pressing
        // it arrives at the case 14 branch of onCommand below.
        this.refreshButton = new MenuButton(Strings.refreshLabel, 14, this);
    }

    @Override
    public final void onCommand(final int command, final int arg) {
        switch (command) {
            case 14: {
                // Refreshing only starts the friend panel's refresher and raises the inherited
                // loading flag; the list itself is not touched here.
                GameState.friendPanel.refresher.trigger();
                this.loading = true;
                break;
            }
            default: {
                super.onCommand(command, arg);
                break;
            }
        }
    }

    @Override
    public final void onAccept() {
        // An empty list has no valid selectedIndex, so this returns before items.get would be
        // called on it.
        if (this.items.size() == 0) {
            return;
        }
        this.selectedItem = (Friend)this.items.get(this.selectedIndex);
        // The menu is skipped for the row that is the player's own entry, found by matching the
        // session Actor's playerId.
        if (this.selectedItem != null && this.selectedItem.playerId != ((Actor)GameScreen2.session).playerId) {
            final ObjectList list = new ObjectList();
            list.add(super.extraButton);
            list.add(super.backButton);
            if (list.size() > 0) {
                GameState.popupMenu.show(list, 2, this.selectedItem.name);
            }
        }
    }

    @Override
    public final void onCancel() {
        final ObjectList objectList = new ObjectList();
        String title = Strings.listTitle;
        // The popup title stays listTitle when the list is empty or in touch mode; otherwise it
        // becomes the selected friend's name.
        if (this.items.size() > 0) {
            this.selectedItem = (Friend)this.items.get(this.selectedIndex);
            // In touch mode the extra button and the back button are left out, so refresh may be
            // the only entry.
            if (this.selectedItem != null && !GameState.touchMode) {
                objectList.add(super.extraButton);
                title = this.selectedItem.name;
            }
        }
        objectList.add(this.refreshButton);
        if (!GameState.touchMode) {
            objectList.add(super.backButton);
        }
        GameState.popupMenu.show(objectList, 2, title);
    }

    @Override
    public final void drawItem(final Painter painter, final Friend friend, final int x, final int y, final int width, final int height) {
        if (friend == null) {
            return;
        }
        String label = friend.name;
        // A negative level hides the suffix; level 5 gives "Name - " + levelLabel + " 5".
        if (friend.level >= 0) {
            label = String.valueOf(label) + " - " + Strings.levelLabel + " " + friend.level;
        }
        Draw.statusIcons.draw(friend.statusIcon, x + 25, y + 5, 0, 3, painter);
        Fonts.TextRenderer.drawString(painter, label, x + 30, y, 0);
        Fonts.detailFont.drawString(painter, friend.statusText, x + 25, y + GameState.lineHeight, 0);
        // The avatar is placed 10 px in from the row's left edge, and 32 px below the row's
        // vertical middle, itemHeight / 2.
        Actor.drawAvatar(painter, friend.headId, friend.bodyId, friend.legsId, x + 10, y + itemHeight / 2 + 32, 0);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        ConfirmDialog.instance = null;
    }
}
