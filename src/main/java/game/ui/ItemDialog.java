/*
 * A scrolling list dialog of actors that adds its own action button (command 14) to the inherited
 * OK and help buttons. Selecting a row whose ownerId differs from the id of GameScreen.gameState
 * opens a popup with OK and help, titled with the actor's name. Cancelling opens a popup that
 * always holds the action button, plus OK and help when not in touch mode. Each row is drawn as an
 * icon, the name with an optional level, a description line and a stat bar.
 */
package game.ui;

public final class ItemDialog extends ScrollMenu2 {

    private Button actionButton;

    public static ItemDialog instance;

    public ItemDialog(final byte b, final ObjectList list, final String s, final byte b2) {
        super(b, list, s, 200, 180);
        // The command id 14 given here is the case onCommand intercepts; changing one without the
        // other sends the button to the superclass handler.
        this.actionButton = new Button(Strings.actionLabel, 14, this);
    }

    @Override
    public final void onCommand(final int n, final int n2) {
        switch (n) {
            case 14: {
                // Command 14 triggers the main screen's refresh button and marks the dialog
                // expanded; every other id falls through to ScrollMenu2.
                GameState.mainScreen.refreshButton.fire();
                super.expanded = true;
                return;
            }
            default: {
                super.onCommand(n, n2);
            }
        }
    }

    @Override
    public final void onSelect() {
        if (super.items.size() == 0) {
            return;
        }
        // selectedItem is updated even when the owner matches; in that case no popup opens.
        if ((super.selectedItem = (Actor) super.items.get(super.selectedRow)) != null && super.selectedItem.ownerId != ((Enemy) GameScreen.gameState).id) {
            final ObjectList list;
            (list = new ObjectList()).add(super.okButton);
            list.add(super.helpButton);
            if (list.size() > 0) {
                GameState.popupMenu.show(list, 2, super.selectedItem.name);
            }
        }
    }

    @Override
    public final void onCancel() {
        final ObjectList list = new ObjectList();
        // The popup title stays Strings.defaultTitle when the list is empty, no row is selected or
        // touch mode is on.
        Object o = Strings.defaultTitle;
        if (super.items.size() > 0) {
            super.selectedItem = (Actor) super.items.get(super.selectedRow);
            if (super.selectedItem != null && !GameState.touchMode) {
                list.add(super.okButton);
                o = super.selectedItem.name;
            }
        }
        // The action button is added in every case, so this popup is never empty.
        list.add(this.actionButton);
        if (!GameState.touchMode) {
            list.add(super.helpButton);
        }
        GameState.popupMenu.show(list, 2, (String) o);
    }

    @Override
    public final void drawItem(final ScreenCanvas screenCanvas, final Actor actor, final int n, final int n2, final int n3, final int n4) {
        if (actor == null) {
            return;
        }
        String s = actor.name;
        // A negative level means no suffix; level 3 yields "name - <levelLabel> 3".
        if (actor.level >= 0) {
            s = new StringBuffer(String.valueOf(s)).append(" - ").append(Strings.levelLabel).append(" ").append(actor.level).toString();
        }
        BasePacketHandler.iconSheet.drawFrame(actor.iconIndex, n + 25, n2 + 5, 0, 3, screenCanvas);
        Fonts.TextRenderer.drawString(screenCanvas, s, n + 30, n2, 0);
        Fonts.small.drawString(screenCanvas, actor.description, n + 25, n2 + GameState.lineHeight, 0);
        // The bar's vertical position depends on rowHeight, so it moves with the row size.
        Enemy.drawStatBar(screenCanvas, actor.statValue, actor.statMax, actor.statKind, n + 10, n2 + super.rowHeight / 2 + 32, 0);
    }

    static {
        Static.regClass(36);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        ItemDialog.instance = null;
    }
}
