/*
 * Shows a centred, scrollable list of Buff rows under a title bar, with action buttons, and turns
 * key and pointer input into a selected row and commands. The constructor sizes the panel from the
 * screen and builds buttons that call back into onCommand with ids 0, 2, -1, 100, 4, 5 and 6.
 * enterFrom runs onBuild and then refreshSelection, so the scroller is sized for whatever rows
 * onBuild produced. handleInput moves the button cursor and selectedRow by keys, activate forwards
 * pointer input to the buttons and maps a remaining tap in the list to a row, and draw paints the
 * parent screen, panel, selection bar, rows and buttons. onBuild, drawRow, onItemChosen, onConfirm
 * and onItemActivated are empty hooks here.
 */
package game6;

public class ListDialog extends ItemLayout
{
    public String title;
    /**
     * Visible list height: panel height minus header, a 10 px gap and one button row.
     */
    public int listHeight;
    public ObjectList items;
    public ScrollController scroller;
    /**
     * Row used by commands -1, 4, 5 and 6; each does nothing while it is null.
     */
    public Buff selected;
    /**
     * Set to 5 on a row tap and counted down by onShow; while positive the selection bar shows
     * even without key input.
     */
    private int hoverTimer;
    public int rowInset;
    /**
     * Index into rows; -1 marks no selection.
     */
    public int selectedRow;
    /**
     * Index into items of the button that key input moves and key 5 fires.
     */
    public int cursorIndex;
    public ObjectList rows;
    public String subtitle;
    public ActionButton firstButton;
    public ActionButton secondButton;
    public ActionButton thirdButton;
    public ActionButton fourthButton;
    public ActionButton fifthButton;
    public ActionButton cancelButton;
    public ActionButton okButton;
    /**
     * Read only by drawStatic for its clip top.
     */
    public int contentTop;
    public boolean showingSpinner;
    /**
     * When set, a tap near the right end of a row can activate it directly instead of choosing it.
     */
    public boolean allowDoubleClick;
    
    
    public ListDialog(final byte b, final ObjectList rows, final String subtitle, final int width, final int height) {
        super(b);
        this.title = "";
        this.listHeight = 0;
        this.items = new ObjectList();
        this.hoverTimer = 0;
        this.rowInset = 5;
        this.selectedRow = 0;
        this.subtitle = "";
        this.showingSpinner = false;
        this.allowDoubleClick = false;
        this.rows = rows;
        this.title = Strings.emptyText;
        this.subtitle = subtitle;
        // Width is screen width minus 30, capped at the requested width: screen 240, requested 300
        // gives 210.
        this.width = GameCanvas.screenWidth - 30;
        this.padding = 34;
        if (this.width > width) {
            this.width = width;
        }
        this.height = height;
        if (this.height > GameCanvas.screenHeight - Game.headerHeight) {
            this.height = GameCanvas.screenHeight - Game.headerHeight;
        }
        this.x = GameCanvas.halfWidth - this.width / 2;
        this.y = GameCanvas.halfHeight - this.height / 2;
        // e.g. height 200 with a 30 px header gives 200 - 30 - 10 - 30 = 130.
        this.listHeight = this.height - Game.headerHeight - 10 - ActionButton.DEFAULT_HEIGHT;
        this.firstButton = new ActionButton(Strings.confirmText, 0, 0, this);
        this.secondButton = new ActionButton(Strings.backText, 2, 0, this);
        this.cancelButton = new ActionButton(Strings.cancelText, -1, 0, this);
        this.okButton = new ActionButton(Strings.okText, 100, 0, this);
        this.items.clear();
        this.items.add(this.firstButton);
        // With a pointer, back becomes a sprite button at the title bar's right end and the
        // focused button; otherwise it joins the key-navigable items.
        if (Game.pointerActive) {
            this.secondButton.setPlacement(this.x + 20 + this.width - 40, this.y + Game.headerHeight / 2 - 2 + 8, Panel4.frame, "");
            this.focusedButton = this.secondButton;
        }
        else {
            this.items.add(this.secondButton);
        }
        this.cursorIndex = 0;
        this.scroller = new ScrollController();
        // Lays out only the buttons in items; the view, message and request buttons below are
        // created afterwards and are not in items.
        this.layoutItems(0, this.items);
        this.thirdButton = new ActionButton(Strings.viewText, 4, 0, this);
        this.fourthButton = new ActionButton(Strings.messageText, 5, 0, this);
        this.fifthButton = new ActionButton(Strings.requestText, 6, 0, this);
        this.secondFocus = this.secondButton;
        this.okFocus = this.okButton;
        this.firstFocus = this.firstButton;
    }
    
    /**
     * Ids 1 and 100 both reach onItemChosen; id 2 returns to the parent's own parent, or to the
     * navigator when there is no parent.
     */
    public void onCommand(final int n, final int n2) {
        switch (n) {
            case -1: {
                if (this.selected != null) {
                    Network.instance().sendRequest(this.selected.targetId);
                    break;
                }
                break;
            }
            case 0: {
                this.onConfirm();
                break;
            }
            case 1: {
                this.onItemChosen();
                break;
            }
            case 2: {
                if (this.parentScreen != null) {
                    this.parentScreen.enterFrom(((BaseScreen2)this.parentScreen).parentScreen);
                }
                else {
                    Game.navigator.activate();
                }
                break;
            }
            case 4: {
                if (this.selected != null) {
                    GameScreen.openPlayer(this.selected.index);
                    break;
                }
                break;
            }
            case 5: {
                if (this.selected != null) {
                    Game.dialogScreen.showDialog(this.selected.index, "", "", (byte)0, true);
                    Game.dialogScreen.enterFrom(Game.navigator);
                    break;
                }
                break;
            }
            case 6: {
                if (this.selected != null) {
                    Network.instance().sendRequest((byte)0, this.selected.targetId);
                    break;
                }
                break;
            }
            case 100: {
                this.onItemChosen();
                break;
            }
        }
    }
    
    public void resetScroller() {
        // Scroll range is content height minus visible height plus both insets: 10 rows of 34 with
        // listHeight 130 gives 340 - 130 + 10 = 220; short lists give a negative range.
        final int n = this.rows.size() * this.padding - this.listHeight + (this.rowInset << 1);
        this.scroller = new ScrollController(this.x, this.y + Game.headerHeight, this.width, this.listHeight, 0, 0, n, true);
    }
    
    public final void enterFrom(final BaseScreen2 baseScreen) {
        // onBuild must fill rows before refreshSelection sizes the scroller from them.
        super.enterFrom(baseScreen);
        this.onBuild();
        this.refreshSelection();
    }
    
    public void onBuild() {
    }
    
    public void draw(final GameGraphics bc) {
        // The parent is painted first so the dialog overlays it; nothing else is drawn while the
        // dialog screen is primary.
        if (this.parentScreen != null) {
            this.parentScreen.draw(bc);
        }
        if (Game.primaryScreen == Game.dialogScreen) {
            return;
        }
        Game.drawOverlays(bc);
        this.drawBackground(bc);
        // Clips to the list band and shifts up by the scroll position, so rows outside the band
        // are cut off.
        bc.setClip(this.x, this.y + Game.headerHeight + this.rowInset, this.width, this.listHeight - this.rowInset);
        bc.translate(0, -this.scroller.position);
        final int n = this.x + 30;
        int n2 = this.y + Game.headerHeight + 10;
        if (this.showingSpinner) {
            BaseScreen3.spinnerFrames.drawFrame(Game.tick / 6 % BaseScreen3.spinnerFrames.frameCount, this.x + this.width / 2, n2 + this.padding, 0, 3, bc);
        }
        else if (this.rows.size() == 0) {
            Fonts.outlineFont.drawText(bc, this.title, this.x + this.width / 2, this.y + this.height / 2, 2);
        }
        else {
            // The bar shows only during key input or for a few frames after a tap.
            if (this.selectedRow >= 0 && (Game.hasInput() || this.hoverTimer > 0)) {
                this.drawSelectionBar(bc, n, n2 - 2, this.width - 40);
            }
            // Rows stack at padding (34 px) intervals from 10 px below the header.
            for (int i = 0; i < this.rows.size(); ++i) {
                this.drawRow(bc, (Buff)this.rows.get(i), n, n2, i, this.width - 60);
                n2 += this.padding;
            }
        }
        Game.drawOverlays(bc);
        if (this.items != null) {
            for (int j = 0; j < this.items.size(); ++j) {
                final ActionButton actionButton;
                (actionButton = (ActionButton)this.items.get(j)).render(bc, actionButton.posX, actionButton.posY);
            }
        }
        // The focused button is drawn last so it sits on top.
        if (this.focusedButton != null) {
            this.focusedButton.render(bc, this.focusedButton.posX, this.focusedButton.posY);
        }
    }
    
    public void drawBackground(final GameGraphics bc) {
        this.drawPanel(bc, this.x, this.y, this.width, this.height, this.height);
        bc.setColor(-805042);
        // Rounded strip behind the subtitle, inset 20 px from each side of the panel.
        bc.fillRoundRect(this.x + 20, this.y + Game.headerHeight / 2 - 2, this.width - 40, 16, 4, 4);
        Fonts.shadowFont.drawText(bc, this.subtitle, this.x + this.width / 2, this.y + Game.headerHeight / 2, 2);
    }
    
    public void drawSelectionBar(final GameGraphics bc, final int n, final int n2, final int n3) {
        final int n4 = n - 10;
        bc.setColor(-4147789);
        // Row i's bar starts at n2 + i*padding and is padding tall; with n = x+30 its left edge is
        // x+20+rowInset/2 = x+22.
        bc.fillRect(n4 + this.rowInset / 2, n2 + this.selectedRow * this.padding, n3 - this.rowInset / 2, this.padding);
    }
    
    public void drawRow(final GameGraphics bc, final Buff buff, final int n, final int n2, final int n3, final int n4) {
    }
    
    public void onShow() {
        // The scroller animates on every call; hoverTimer counts down only when no menu move is
        // under way and no overlay is open.
        this.scroller.animate();
        if (this.parentScreen != null) {
            this.parentScreen.onShow();
        }
        if (!Game.gameState.menuMove && Game.overlayScreen == null && this.hoverTimer > 0) {
            --this.hoverTimer;
        }
    }
    
    public void handleInput() {
        if (this.items != null) {
            final int size = this.items.size();
            if (Game.hasInput() && size > 0) {
                final int cursorIndex = this.cursorIndex;
                // Keys 0 and 2 move the button cursor, keys 1 and 3 the row; each key is consumed
                // so one press moves one step.
                if (Game.isKeyDown(0)) {
                    --this.cursorIndex;
                    Game.consumeKey(0);
                }
                else if (Game.isKeyDown(2)) {
                    ++this.cursorIndex;
                    Game.consumeKey(2);
                }
                this.cursorIndex = BaseScreen.clamp(this.cursorIndex, size - 1, false);
                // Only the button under the cursor is marked hovered, so its background pulses.
                if (cursorIndex != this.cursorIndex && Game.hasInput()) {
                    for (int i = 0; i < size; ++i) {
                        final ActionButton actionButton = (ActionButton)this.items.get(i);
                        if (i == this.cursorIndex) {
                            actionButton.hovered = true;
                        }
                        else {
                            actionButton.hovered = false;
                        }
                    }
                }
            }
        }
        boolean b = false;
        if (Game.isKeyDown(1)) {
            --this.selectedRow;
            Game.consumeKey(1);
            b = true;
        }
        else if (Game.isKeyDown(3)) {
            ++this.selectedRow;
            Game.consumeKey(3);
            b = true;
        }
        if (b) {
            // A changed row is clamped to the row list.
            this.selectedRow = BaseScreen.clamp(this.selectedRow, this.rows.size() - 1, false);
            // Scrolls so the selected row's bottom sits mid-list: row 5, padding 34 and listHeight
            // 130 give 6*34 - 65 = 139.
            this.scroller.setOffset((this.selectedRow + 1) * this.padding - this.listHeight / 2);
        }
        if (Game.keyStates[5]) {
            // Releasing key 5 first makes one press fire the button once.
            Game.releaseKey(5);
            if (this.items != null && this.cursorIndex < this.items.size()) {
                ((ActionButton)this.items.get(this.cursorIndex)).activate();
            }
        }
        this.syncFocus();
    }
    
    public void activate() {
        this.scroller.updateVertical();
        super.activate();
        // Buttons see the pointer first, so a click they take never reaches the row test below.
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                final ActionButton actionButton;
                (actionButton = (ActionButton)this.items.get(i)).updateInput();
            }
        }
        // Only a click still unclaimed and inside the list band selects a row.
        if (Game.clickConsumed && this.rows.size() > 0 && Game.isHovered(this.x, this.y + Game.headerHeight, this.width, this.listHeight)) {
            Game.clickConsumed = false;
            final int n;
            // Row is the pointer's offset below the first row plus scroll, divided by padding: 40
            // px below with scroll 34 gives (40+34)/34 = 2; division truncates toward zero, so up
            // to 33 px above the first row still maps to row 0.
            if ((n = (Game.pointerY - (this.y + Game.headerHeight + 10) + this.scroller.position) / this.padding) < 0 || n >= this.rows.size()) {
                return;
            }
            if (this.allowDoubleClick) {
                // a tap near the right end of any row but the first activates that row directly
                if (Game.pointerX < this.x + 30 + (this.width - 60) + 15 && Game.pointerX > this.x + 30 + (this.width - 60) - 15 && n > 0) {
                    // Activates the tapped row without changing selectedRow or hoverTimer.
                    this.onItemActivated((Buff)this.rows.get(n));
                    return;
                }
                this.selectedRow = n;
                this.onItemChosen();
                this.hoverTimer = 5;
            }
            else {
                this.selectedRow = n;
                this.onItemChosen();
                this.hoverTimer = 5;
            }
        }
    }
    
    public final void refreshSelection() {
        // Without a pointer, an empty list gets -1 and an out-of-range index resets to 0.
        this.resetScroller();
        if (!Game.pointerActive) {
            if (this.rows.size() == 0) {
                this.selectedRow = -1;
            }
            if (this.selectedRow >= this.rows.size()) {
                this.selectedRow = 0;
            }
        }
    }
    
    public void onItemChosen() {
    }
    
    public void onConfirm() {
    }
    
    public void onItemActivated(final Buff buff) {
    }
    
    public final void drawStatic(final GameGraphics bc) {
        Game.drawOverlays(bc);
        // Sets the same clip and scroll shift as draw, but from contentTop, and leaves the
        // translation in place without drawing rows.
        bc.setClip(this.x, this.y + this.contentTop - 1, this.width, this.listHeight - this.rowInset);
        bc.translate(0, -this.scroller.position);
    }
}
