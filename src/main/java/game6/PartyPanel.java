/*
 * Party list dialog kept as one instance: getInstance builds it once over Player.objectList,
 * onItemChosen and onConfirm open a button menu for the selected row, and onResize turns the
 * invite (10) and leave (11) codes into Network requests. Because the button set depends on
 * Game.isLeader when the instance is built, clears must run before getInstance can reflect a
 * change.
 */
package game6;

public final class PartyPanel extends ListDialog {

    private static PartyPanel instance;
    public static boolean loaded = false;

    private ActionButton inviteButton = new ActionButton(Strings.inviteLabel, 10, this);
    private ActionButton leaveButton = new ActionButton(Strings.leaveLabel, 11, this);

    static {
        Static.regClass(99);
        cinitclone();
    }

    public static void cinitclone() {
        loaded = false;
    }

    public static PartyPanel getInstance() {
        return (instance == null) ? (instance = new PartyPanel((byte)-2, Player.objectList)) : instance;
    }

    private PartyPanel(byte kind, ObjectList list) {
        super((byte)-2, list, Strings.title, 200, 180);

        // Non-leaders get firstButton and secondButton; a leader gets leaveButton, with
        // secondButton kept only as initialButton.
        items.clear();

        if (!Game.isLeader)
            items.add(firstButton);
        else
            items.add(leaveButton);

        if (Game.isLeader)
            initialButton = secondButton;
        else
            items.add(secondButton);

        rightCommand = secondButton;
        leftCommand = firstButton;
        centerCommand = firstButton;
        scrollOffset = 0;
        setItems(0, items);
    }

    public final void onResize(int action, int x) {
        switch (action) {
            // Codes 10 and 11 are the ids given to inviteButton and leaveButton; invite needs a
            // selected row and sends its playerId, leave sends 0.
            case 10:
                if (selected != null)
                    Network.getInstance().sendRequest((byte)1, selected.playerId);//invit
                return;
            case 11:
                Network.getInstance().sendRequest((byte)2, 0);//leave
                return;
            default:
                super.onResize(action, x);
                return;
        }
    }

    public final void onItemChosen() {
        if (rows.size() == 0) return;

        if (selectedRow >= 0 && selectedRow < rows.size()) {
            selected = (Buff)rows.get(selectedRow);
            // Choosing one's own row, matched on ownerId, opens nothing.
            if (selected == null || selected.playerId == ((Actor)GameScreen.gameData).ownerId)
                return;

            ObjectList list = new ObjectList();
            list.add(thirdButton);
            list.add(fourthButton);
            list.add(inviteButton);
            list.add(cancelButton);

            Game.dialogHost.open(list, 2, selected.name);
        }
    }

    public final void onConfirm() {
        ObjectList list = new ObjectList();
        String title = Strings.emptyLabel;
        if (selectedRow>=0 && selectedRow<rows.size()) {
            selected = (Buff)rows.get(selectedRow);
            if (selected != null) {
                list.add(thirdButton);
                list.add(fourthButton);
                list.add(inviteButton);
                list.add(cancelButton);
                title = selected.name;
            }
        }
        // leaveButton is always offered; with no valid row it is the only entry and the title is
        // Strings.emptyLabel.
        list.add(leaveButton);
        Game.dialogHost.open(list, 2, title);
    }

    public final void drawRow(PaintContext g, Buff data, int i, int x, int y, int rowHeightTotal) {
        if (data == null) return;

        String name = data.name;

        // A non-negative level appends a suffix: name X at level 7 becomes "X - " + levelLabel + "
        // 7".
        if (data.level >= 0)
            name = new StringBuffer(String.valueOf(name)).append(" - ").append(Strings.levelLabel).append(" ").append(data.level).toString();

        BaseScreen.frameDrawer.drawFrame(data.icon, i + 25, x + 5, 0, 3, g);
        Fonts.TextRenderer.drawText(g, name, i + 30, x, 0);
        Fonts.smallFont.drawText(g, data.statusLine, i + 25, x + Game.rowHeight, 0);
        Actor.drawAvatar(g, data.spriteId, data.spriteX, data.spriteY,i+10,x+lineHeight/2+32, 0);
    }

    public static  void clears(){
        // Clearing instance makes the next getInstance build a fresh panel.
        loaded = false;
        instance = null;
    }
}
