package game8;

/**
 * Character select: the account's characters from the char-list packet (PacketHandler
 * readObjectList fills list). Select plays the chosen one; create opens CharacterCreateScreen
 * while there is a free slot.
 */
public final class ActorList extends GameScreen {

    /** The account's characters (PlayerShip), filled by the char-list handler. */
    public static ObjectList list = new ObjectList("ActorList.list");
    /** Row of the character sent to the server; -1 until one is played (reset on login). */
    public static int selectedIndex = -1;
    /** Characters an account may hold; create is offered only below this. */
    public static final int MAX_CHARACTERS = 3;

    /**
     * Created on first use and kept, so the cursor and buttons survive between shows.
     */
    private static ActorList instance;

    private int cursor;
    private int rowHeight = 40;
    private int top;
    private Button selectButton;
    private Button createButton;

    public static ActorList instance() {
        if (instance == null) {
            instance = new ActorList();
        }
        return instance;
    }

    private ActorList() {
        selectButton = Widget.placeButton(new Button(Strings.selectLabel, 0, this), 0);
        createButton = Widget.placeButton(new Button(Strings.create, 1, this), 1);
    }

    /** Shows the list over the login screen with the first character under the cursor. */
    public final void show() {
        cursor = 0;
        // Centres the rows on the canvas; example: centerY 160 and 3 rows of 40 give top 100.
        top = GameCanvas.centerY - list.size() * rowHeight / 2;
        leftCommand = selectButton;
        // The create key is chosen only here, so it reflects the list size at the time of showing.
        rightCommand = list.size() < MAX_CHARACTERS ? createButton : null;
        open(GameState.loginScreen);
    }

    public final void onCommand(int id, int param) {
        switch (id) {
            case 0:
                // The bounds check also stops a select on an empty list.
                if (cursor >= 0 && cursor < list.size()) {
                    selectedIndex = cursor;
                    GameState.beginNetwork();
                    // The server gets the character's id; the row is kept in selectedIndex.
                    Network.getInstance().selectCharacter(((Unit) list.get(cursor)).id);
                    GameState.endNetwork();
                }
                break;
            case 1:
                // Checked again here, so no path can open creation at the limit.
                if (list.size() < MAX_CHARACTERS) {
                    CharacterCreateScreen.getInstance().open(this);
                }
                break;
            default:
                break;
        }
    }

    public final void handleInput() {
        if (list.size() > 0) {
            if (GameState.isKeyDown(1)) {
                GameState.clearKey(1);
                // Wraps: up from the first row goes to the last.
                cursor = Widget.clamp(cursor - 1, list.size() - 1, true);
            } else if (GameState.isKeyDown(3)) {
                GameState.clearKey(3);
                cursor = Widget.clamp(cursor + 1, list.size() - 1, true);
            } else if (GameState.keys[5]) {
                GameState.clearKey(5);
                onCommand(0, 0);
                // Fire plays the row and skips the base input handling this update.
                return;
            }
        }
        super.handleInput();
    }

    /** A tap on a row moves the cursor there; a tap on the current row plays it. */
    public final void handleTouch() {
        for (int i = 0; i < list.size(); i++) {
            if (GameState.wasClicked(0, top + i * rowHeight, GameCanvas.canvasWidth, rowHeight)) {
                // The tap is taken so the base screen does not handle it too.
                GameState.pendingClick = false;
                if (cursor == i) {
                    onCommand(0, 0);
                    return;
                }
                cursor = i;
            }
        }
        super.handleTouch();
    }

    public final void paint(GfxContext g) {
        GameState.drawBackground(g);
        int w = GameCanvas.canvasWidth - 40;
        for (int i = 0; i < list.size(); i++) {
            Unit unit = (Unit) list.get(i);
            int y = top + i * rowHeight;
            Widget.drawPanel(g, 20, y + 2, w, rowHeight - 4, (byte) (i == cursor ? 2 : 1), 1);
            Unit.drawParts(g, unit.bodyPart, unit.headPart, unit.hatPart, 40, y + rowHeight - 6, 2);
            Widget.drawText(g, unit.playerName, 70, y + 6, Fonts.LEFT, (byte) 0);
            Widget.drawText(g, Strings.levelLabel + " " + unit.level, 70, y + 6 + GameState.lineHeight, Fonts.LEFT, (byte) 0);
        }
        super.paint(g);
    }
}
