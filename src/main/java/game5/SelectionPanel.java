/*
 * A single list panel over GameState.friendList. Choosing an entry opens a dialog of actions for
 * that friend. Button code 10 sends network message 1 with the selected friend's id, and code 11
 * sends message 2 with 0. getInstance builds the panel on first call, clears drops it, and the
 * button row depends on GameState3.alternate at construction.
 */
package game5;

public final class SelectionPanel extends ScrollMenu2 {

    private Button2 useButton;
    private Button2 closeButton4;

    private SelectionPanel(byte flag, ObjectList items) {

        super((byte)-2, items, GameState2.panelTitle, 200, 180);
        this.useButton = new Button2(GameState2.useLabel, 10, this);
        this.closeButton4 = new Button2(GameState2.closeLabel, 11, this);
        // The inherited row is replaced: normally confirm and close, or in alternate mode
        // closeButton4 alone, with closeButton moved to primaryButton.
        this.buttons.clear();
        if (!GameState3.alternate) this.buttons.add(this.confirmButton);
        else                   this.buttons.add(this.closeButton4);
        if (GameState3.alternate)  this.primaryButton = this.closeButton;
        else                   this.buttons.add(this.closeButton);
        this.focusedButton = this.closeButton;
        this.lastSelected  = this.confirmButton;
        this.lastFocused   = this.confirmButton;
        this.focusIndex    = 0;
        this.layoutRow(0, this.buttons);
    }

    public final void onAction(int code, int ev) {

        switch (code) {

        case 10:
            // Nothing is sent without a selected entry.
            if (this.selected != null)
                Network.getInstance().send((byte) 1, this.selected.id);
            break;

        case 11:
            Network.getInstance().send((byte) 2, 0);
            break;

        default:
            super.onAction(code, ev);
        }
    }

    public final void onChoose() {

        ObjectList buttons;
        if (this.items.size() == 0)
            return;

        if (this.selectedIndex >= 0
                && this.selectedIndex < this.items.size()) {

            this.selected = (Friend) this.items.get(this.selectedIndex);

            // An entry whose id equals the local game's team gets no dialog.
            if (this.selected != null && this.selected.id != ((Actor) World.game).team) {

                (buttons = new ObjectList()).add(this.actionButton);
                buttons.add(this.cancelButton);
                buttons.add(this.useButton);
                buttons.add(this.backButton);
                GameState3.dialogs.open(buttons, 2, this.selected.name);
            }
        }
    }

    public final void onCancel() {

        ObjectList   buttons = new ObjectList();
        String       title = GameState2.emptyText;

        if (this.selectedIndex >= 0
                && this.selectedIndex < this.items.size()) {

            this.selected = (Friend) this.items.get(this.selectedIndex);
            if (this.selected != null) {

                buttons.add(this.actionButton);
                buttons.add(this.cancelButton);
                buttons.add(this.useButton);
                buttons.add(this.backButton);
                title = this.selected.name;
            }
        }
        // closeButton4 is always added, so this dialog opens even with no valid selection, titled
        // with emptyText.
        buttons.add(this.closeButton4);
        GameState3.dialogs.open(buttons, 2, title);
    }

    public final void renderItem(Painter painter, Friend f, int x, int y, int w, int h) {

        if (f == null)
            return;

        String label = f.name;

        // The level is appended only when it is non-negative, giving for example name - levelLabel
        // 5.
        if (f.level >= 0) label += " - " + GameState2.levelLabel + " " + f.level;

        Widget.frameSprite.drawIcon(f.icon, x + 25,  y + 5, 0, 3, painter);
        Fonts.textRenderer.drawText(painter, label, x + 30, y, 0);
        Fonts.small.drawText(painter, f.title, x + 25, y + GameState3.rowOffset, 0);

        // The bar sits 32 below the vertical middle of the row.
        Actor.drawBar(painter, f.hp, f.maxHp, f.mp,
                x + 10, y + this.rowHeight / 2 + 32, 0);
    }

    public static void clears() {
        SelectionPanel.ready = false;
        SelectionPanel.instance = null;
    }

    static {
        Static.regClass(99);
        cinitclone();
    }

    public static boolean ready;

    private static SelectionPanel instance;

    public static void cinitclone() {
        SelectionPanel.ready = false;
    }

    /**
     * Created on first call; a call after clears builds a new panel.
     */
    public static SelectionPanel getInstance() {
        if (SelectionPanel.instance == null)
            return SelectionPanel.instance = new SelectionPanel((byte) -2, GameState.friendList);
        return SelectionPanel.instance;
    }
}
