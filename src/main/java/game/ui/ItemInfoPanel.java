/*
 * A modal panel that pages through a list of actors one at a time, drawn centred on top of its
 * parent screen. Left and right keys, or taps on the left and right halves of the screen, move the
 * index and keep it within the list. The frame's arrow style reflects whether there are earlier or
 * later entries. The back command (-1) re-enters the parent and passes along the parent's own
 * parent, so the chain of screens is kept.
 */
package game.ui;

public final class ItemInfoPanel extends BaseScreen {

    public static ItemInfoPanel instance;

    private Button backButton;

    private int panelX;

    private int panelY;

    private int panelWidth;

    private int panelHeight;

    private int index;

    /**
     * The no-argument constructor keeps this empty list; the other constructor replaces it with
     * the caller's list.
     */
    private ObjectList actors = new ObjectList();

    public ItemInfoPanel() {
    }

    public ItemInfoPanel(final ObjectList actors, final byte b, final byte b2) {
        this.actors = actors;
        this.panelWidth = BasePacketHandler.popupWidth;
        this.panelHeight = BasePacketHandler.popupHeight;
        // Centred on screen; for example, with halfWidth 120 and panelWidth 200, panelX is 20.
        this.panelX = GameView.halfWidth - this.panelWidth / 2;
        this.panelY = GameView.halfHeight - this.panelHeight / 2;
        this.backButton = new Button(Strings.back, -1, this);
        // layoutButton returns the placed button, which replaces the field and becomes the default
        // button.
        this.backButton = BasePacketHandler.layoutButton(this.backButton, 2);
        super.defaultButton = this.backButton;
    }

    @Override
    public final void onCommand(final int n, final int n2) {
        switch (n) {
            case -1:
                // The parent is re-entered with its own parent, so closing this panel restores the
                // screen below it. Case -1 then falls into the empty default case.
                if (super.parent != null) {
                    super.parent.enterWithParent(((BaseScreen) super.parent).parent);
                }
            default:
        }
    }

    @Override
    public final void draw(final ScreenCanvas screenCanvas) {
        if (super.parent != null) {
            super.parent.draw(screenCanvas);
        }
        GameState.resetClip(screenCanvas);
        final int x = this.panelX;
        final ScreenCanvas screenCanvas2 = screenCanvas;
        final ItemInfoPanel itemInfoPanel = this;
        // which paging arrows the frame shows
        int arrows = 2;
        // With one actor the style is 3, at the first entry it is 1, at the last entry it is 0,
        // and otherwise it stays 2. For example, 4 actors at index 3 give 0.
        if (itemInfoPanel.actors.size() == 1) {
            arrows = 3;
        } else if (itemInfoPanel.index == 0) {
            arrows = 1;
        } else if (itemInfoPanel.index == itemInfoPanel.actors.size() - 1) {
            arrows = 0;
        }
        BasePacketHandler.drawPagedFrame(screenCanvas2, x, this.panelY, this.panelWidth, this.panelHeight, arrows);
        // The bounds check skips drawing when the list is empty, because index 0 is then out of
        // range.
        if (this.index >= 0 && this.index < this.actors.size()) {
            drawActor(screenCanvas, (Actor) this.actors.get(this.index), this.panelX, this.panelY, this.panelWidth);
        }
        super.drawCommands(screenCanvas);
    }

    /**
     * Draws the actor's name centred at x + width/2. Only when the actor has an avatar are the
     * avatar and its value drawn below the name; a null actor draws nothing.
     */
    public static void drawActor(final ScreenCanvas screenCanvas, final Actor actor, final int n, final int n2, final int n3) {
        if (actor == null) {
            return;
        }
        BasePacketHandler.drawText(screenCanvas, actor.name, n + n3 / 2, n2 + 102, 2, 0, 8);
        if (actor.avatar == null) {
            return;
        }
        actor.avatar.render(screenCanvas, n + n3 / 2, n2 + 80, false);
        NumberRenderer.draw(screenCanvas, actor.avatar.value, n + n3 / 2 + 4, n2 + 130);
    }

    @Override
    public final void update() {
        if (super.parent != null) {
            // The parent keeps updating while this panel is on top.
            super.parent.update();
        }
        super.update();
    }

    @Override
    public final void handleInput() {
        // Key 0 moves to the previous entry and key 2 to the next. Each key is cleared so that one
        // press moves one step. With an empty list, size - 1 is -1, so the index stays at 0.
        if (GameState.isKeyPressed(0)) {
            if (this.index > 0) {
                --this.index;
            }
            GameState.clearKey(0);
        } else if (GameState.isKeyPressed(2)) {
            if (this.index < this.actors.size() - 1) {
                ++this.index;
            }
            GameState.clearKey(2);
        }
        super.handleInput();
    }

    @Override
    public final void handleTouch() {
        super.handleTouch();
        // The inherited touch handling runs first so buttons take the tap. Clearing tapPending in
        // the left-half branch stops the right-half check from using the same tap.
        if (GameState.tapPending && GameState.isTapIn(0, 0, GameView.halfWidth, GameView.screenHeight)) {
            GameState.tapPending = false;
            if (this.index > 0) {
                --this.index;
            }
        }
        if (GameState.tapPending && GameState.isTapIn(GameView.halfWidth, 0, GameView.halfWidth, GameView.screenHeight)) {
            GameState.tapPending = false;
            if (this.index < this.actors.size() - 1) {
                ++this.index;
            }
        }
    }

    static {
        Static.regClass(35);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        ItemInfoPanel.instance = null;
    }
}
