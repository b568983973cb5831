/*
 * Shows a lazily created singleton list dialog over LocalPlayer.listItems and draws each entry
 * with its icon, name, level, description and avatar. Choosing a row through onConfirm or onCancel
 * opens a popup menu for that entry. The two buttons created here report back through onTouch with
 * ids 10 and 11, and onTouch turns them into Messenger requests. After clears drops the instance,
 * the next getInstance builds a fresh dialog that reads Game.buyMode again.
 */
package unnamed;

public final class Config2 extends ListDialog {

    private static Config2 instance;

    public static boolean active = false;

    /**
     * Carries touch id 10, which onTouch turns into request 1 for the selected entry's id.
     */
    private Button confirmBtn;

    /**
     * Carries touch id 11, which onTouch turns into request 2 with a zero argument; onCancel also
     * appends it to every menu.
     */
    private Button closeBtn;

    static {
        Static.regClass(99);
        cinitclone();
    }

    public static void cinitclone() {
        active = false;
    }

    /**
     * The constructor reads Game.buyMode only once, so a mode change shows up only after clears
     * has reset the instance.
     */
    public static Config2 getInstance() {

        if (instance == null) {

            return instance = new Config2((byte) -2, LocalPlayer.listItems);

        }

        return instance;

    }

    private Config2(final byte type, final ObjectList list) {

        super((byte) -2, list, Strings.shopTitle, 200, 180);

        this.confirmBtn = new Button(Strings.confirmLabel, 10, this);

        this.closeBtn = new Button(Strings.cancelLabel, 11, this);

        // The list is rebuilt from scratch. In buy mode it holds only closeBtn and cancelBtn
        // becomes the primary element; otherwise it holds okBtn followed by cancelBtn.
        this.items.clear();

        if (!Game.buyMode) {

            this.items.add(this.okBtn);

        } else {

            this.items.add(this.closeBtn);

        }

        if (Game.buyMode) {

            this.primaryElement = this.cancelBtn;

        } else {

            this.items.add(this.cancelBtn);

        }

        this.cancelWidget = this.cancelBtn;

        this.confirmWidget = this.okBtn;

        this.toolkit = this.okBtn;

        this.primaryRef = 0;

        this.scrollTo(0, this.items);

    }

    @Override
    public final void onTouch(final int id, final int value) {

        switch (id) {

            case 10:
                // If no row has been chosen yet through onConfirm or onCancel, the touch is
                // ignored.
                if (this.activeItem != null) {

                    Messenger.getInstance().sendRequest((byte) 1, this.activeItem.id);

                }

                return;

            case 11:
                Messenger.getInstance().sendRequest((byte) 2, 0);

                return;

            default:
                super.onTouch(id, value);

        }

    }

    @Override
    public final void onConfirm() {

        if (this.itemSource.size() == 0) {

            return;

        }

        if (this.cursorRow >= 0 && this.cursorRow < this.itemSource.size()) {

            this.activeItem = (ActorTemplate) this.itemSource.get(this.cursorRow);

            // A row whose id matches the local player's own actor gets no menu.
            if (this.activeItem != null && this.activeItem.id != ((Actor) World.playerData).id) {

                final ObjectList menu = new ObjectList();

                menu.add(this.selectBtn);

                menu.add(this.purgeBtn);

                menu.add(this.confirmBtn);

                menu.add(this.helpBtn);

                Game.popupMenu.show(menu, 2, this.activeItem.name);

            }

        }

    }

    @Override
    public final void onCancel() {

        // Unlike onConfirm, this always opens a menu; with no valid row the menu holds only
        // closeBtn under Strings.defaultText.
        final ObjectList menu = new ObjectList();

        String title = Strings.defaultText;

        if (this.cursorRow >= 0 && this.cursorRow < this.itemSource.size()) {

            this.activeItem = (ActorTemplate) this.itemSource.get(this.cursorRow);

            if (this.activeItem != null) {

                menu.add(this.selectBtn);

                menu.add(this.purgeBtn);

                menu.add(this.confirmBtn);

                menu.add(this.helpBtn);

                title = this.activeItem.name;

            }

        }

        menu.add(this.closeBtn);

        Game.popupMenu.show(menu, 2, title);

    }

    @Override
    public final void drawItem(final ScreenGraphics graphics, final ActorTemplate item, final int x, int y, final int width, final int height) {

        if (item == null) {

            return;

        }

        String label = item.name;

        // A negative level leaves the bare name, while level 3 gives the name, " - ",
        // Strings.levelLabel, a space and 3.
        if (item.level >= 0) {

            label = label + " - " + Strings.levelLabel + " " + item.level;

        }

        BaseHandler.imageDrawer.draw(item.icon, x + 25, y + 5, 0, 0x3, graphics);

        Fonts.TextRenderer.drawText(graphics, label, x + 30, y, 0);

        Fonts.fontSmall.drawText(graphics, item.description, x + 25, y + Game.rowOffset, 0);

        Actor.drawAvatar(graphics, item.sprite, item.frame, item.tint, x + 10, y + this.itemHeight / 2 + 32, 0);

    }

    public static void clears() {

        active = false;

        instance = null;

    }

}
