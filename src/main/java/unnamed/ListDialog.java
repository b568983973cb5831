/*
 * Draws a centred modal panel with a header, a scrollable list of ActorTemplate entries and a row
 * of buttons. drawItem, layoutItems, onConfirm, onCancel and onItemPicked are empty hooks for
 * subclasses. The constructor sizes the panel from the requested size clamped to the screen and
 * creates buttons whose handler is this dialog, so presses come back through handleAction.
 * enterFrom lets layoutItems fill the entries and then rebuilds the scroller from their count.
 * Each frame, handleInput moves focus and row selection by keys, updateDialog handles taps on
 * buttons and rows, and draw paints the parent, the panel, the clipped list and the buttons.
 */
package unnamed;

public class ListDialog extends ItemButtonRow {
    public String title;
    /**
     * Height of the scrolled list: panel height minus the header, a 10-pixel gap and one button
     * row.
     */
    public int listHeight;
    /**
     * Footer buttons, walked by draw, handleInput and updateDialog.
     */
    public ObjectList items;
    public Scroller scroller;
    /**
     * The action cases of handleAction do nothing while this is null.
     */
    public ActorTemplate selected;
    /**
     * Set to 5 on a row tap. While it is positive, the selected row stays highlighted without menu
     * focus. onEnter counts it down.
     */
    private int scrollTimer;
    public int padding;
    /**
     * -1 means no row. refreshLayout sets that for an empty list outside touch mode.
     */
    public int selectedRow;
    public int selectedItem;
    public ObjectList entries;
    public String subtitle;
    public Button okButton;
    public Button cancelButton;
    public Button actionButton;
    public Button deleteButton;
    public Button infoButton;
    public Button helpButton;
    public Button backButton;
    public int footerY;
    /**
     * While true, a spinner replaces the list.
     */
    public boolean interactive;
    /**
     * Turns on a 30-pixel tap zone at the right end of each row, except row 0, that calls
     * onItemPicked.
     */
    public boolean doubleTapEnabled;

    public ListDialog(final byte type, final ObjectList entries, final String subtitle, final int rowWidth, final int rowHeight) {
        super(type);
        this.title = "";
        this.listHeight = 0;
        this.items = new ObjectList();
        this.scrollTimer = 0;
        this.padding = 5;
        this.selectedRow = 0;
        this.subtitle = "";
        this.interactive = false;
        this.doubleTapEnabled = false;
        this.entries = entries;
        this.title = Strings.title;
        this.subtitle = subtitle;
        // The width is the screen width less 30, or rowWidth if that is smaller. A 240 screen with
        // a 300 request gives 210.
        super.rowWidth = GameCanvas.screenWidth - 30;
        super.rowPadding = 34;
        if (super.rowWidth > rowWidth) {
            super.rowWidth = rowWidth;
        }
        super.rowHeight = rowHeight;
        // The height is capped so the panel plus header fits on the screen.
        if (super.rowHeight > GameCanvas.screenHeight - Game.headerHeight) {
            super.rowHeight = GameCanvas.screenHeight - Game.headerHeight;
        }
        super.originX = GameCanvas.halfWidth - super.rowWidth / 2;
        super.originY = GameCanvas.halfHeight - super.rowHeight / 2;
        // A 200-pixel panel with a 40-pixel header leaves 200 - 40 - 10 - 30 = 120.
        this.listHeight = super.rowHeight - Game.headerHeight - 10 - Button.defaultHeight;
        // Action codes are ok 0, cancel 2, help -1 and back 100, each routed to handleAction here.
        this.okButton = new Button(Strings.okLabel, 0, 0, this);
        this.cancelButton = new Button(Strings.cancelLabel, 2, 0, this);
        this.helpButton = new Button(Strings.helpLabel, -1, 0, this);
        this.backButton = new Button(Strings.backLabel, 100, 0, this);
        this.items.clear();
        this.items.add(this.okButton);
        // In touch mode, cancel becomes a close icon in the header's right end and is kept outside
        // items.
        if (Game.touchMode) {
            this.cancelButton.setBoundsAndText(super.originX + 20 + super.rowWidth - 40, super.originY + Game.headerHeight / 2 - 2 + 8, BaseScreen.closeIcon, "");
            this.touchButton = this.cancelButton;
        } else {
            this.items.add(this.cancelButton);
        }
        this.selectedItem = 0;
        this.scroller = new Scroller();
        // The action, delete and info buttons are made after this layout, so they are not placed
        // in the row.
        this.layoutRowAt(0, this.items);
        this.actionButton = new Button(Strings.actionLabel, 4, 0, this);
        this.deleteButton = new Button(Strings.deleteLabel, 5, 0, this);
        this.infoButton = new Button(Strings.infoLabel, 6, 0, this);
        this.focusedButton = this.cancelButton;
        this.leftButton = this.backButton;
        this.rightButton = this.okButton;
    }

    public void handleAction(final int action, final int arg) {
        // Codes come from the constructor's buttons. 0 runs onCancel, 1 and 100 run onConfirm, and
        // 2 leaves the dialog.
        switch (action) {
            case -1: {
                if (this.selected != null) {
                    Messenger.getInstance().removeFriend(this.selected.name);
                    break;
                }
                break;
            }
            case 2: {
                // Goes back to the parent's previous screen, or to Game.backScreen when there is
                // no parent.
                if (super.parent != null) {
                    super.parent.enterFrom(((ModeScreen)super.parent).previousScreen);
                    break;
                }
                Game.backScreen.enter();
                break;
            }
            case 0: {
                this.onCancel();
                break;
            }
            case 1:
            case 100: {
                this.onConfirm();
                break;
            }
            case 4: {
                if (this.selected != null) {
                    GameWorldScreen.openTarget(this.selected.id);
                    break;
                }
                break;
            }
            case 5: {
                if (this.selected != null) {
                    Game.dialogs.showDetail(this.selected.id, "", "", (byte) 0, true);
                    Game.dialogs.setBackScreen(Game.backScreen);
                    break;
                }
                break;
            }
            case 6: {
                if (this.selected != null) {
                    Messenger.getInstance().sendRequest((byte)0, this.selected.name);
                    break;
                }
                break;
            }
        }
    }

    public void layoutScroll() {
        // Scroll range is all rows minus the visible height plus padding above and below. For 10
        // rows of 34, listHeight 120 and padding 5, that is 340 - 120 + 10 = 230.
        final int contentHeight = this.entries.size() * this.rowPadding - this.listHeight + (this.padding << 1);
        this.scroller = new Scroller(super.originX, super.originY + Game.headerHeight, super.rowWidth, this.listHeight, 0, 0, contentHeight, true);
    }

    public final void enterFrom(final ModeScreen modeScreen) {
        super.enterFrom(modeScreen);
        // The layoutItems hook runs first, so refreshLayout measures the entries it fills.
        this.layoutItems();
        this.refreshLayout();
    }

    public void layoutItems() {
    }

    public void draw(final ScreenGraphics screenGraphics) {
        if (this.parent != null) {
            this.parent.draw(screenGraphics);
        }
        // Only the parent is drawn while Game.dialogs is the current screen.
        if (Game.screen == Game.dialogs) {
            return;
        }
        Game.drawBackdrop(screenGraphics);
        this.drawFrame(screenGraphics);
        // Clips to the list area below the header and shifts by the scroll position, so rows are
        // drawn in content coordinates.
        screenGraphics.setClip(super.originX, super.originY + Game.headerHeight + this.padding, super.rowWidth, this.listHeight - this.padding);
        screenGraphics.translate(0, -this.scroller.position);
        int rowX = super.originX + 30;
        int rowY = super.originY + Game.headerHeight + 10;
        if (this.interactive) {
            Sprites.spinner.draw(Game.tick / 6 % Sprites.spinner.frameCount, super.originX + super.rowWidth / 2, rowY + this.rowPadding, 0, 3, screenGraphics);
        }
        else if (this.entries.size() == 0) {
            Fonts.boldFont.drawText(screenGraphics, this.title, super.originX + super.rowWidth / 2, super.originY + super.rowHeight / 2, 2);
        }
        else {
            // The row highlight shows only with menu focus or during the few frames after a tap.
            if (this.selectedRow >= 0 && (Game.hasMenuFocus() || this.scrollTimer > 0)) {
                this.drawRow(screenGraphics, rowX, rowY - 2, super.rowWidth - 40);
            }
            for (int i = 0; i < this.entries.size(); ++i) {
                this.drawItem(screenGraphics, (ActorTemplate)this.entries.get(i), rowX, rowY, i, super.rowWidth - 60);
                rowY += this.rowPadding;
            }
        }
        Game.drawBackdrop(screenGraphics);
        if (this.items != null) {
            for (int j = 0; j < this.items.size(); ++j) {
                final Button button;
                (button = (Button)this.items.get(j)).render(screenGraphics, button.posX, button.posY);
            }
        }
        if (this.touchButton != null) {
            this.touchButton.render(screenGraphics, this.touchButton.posX, this.touchButton.posY);
        }
    }

    public void drawFrame(final ScreenGraphics screenGraphics) {
        this.drawPanel(screenGraphics, super.originX, super.originY, super.rowWidth, super.rowHeight, super.rowHeight);
        screenGraphics.setColor(-805042);
        screenGraphics.fillRoundRect(super.originX + 20, super.originY + Game.headerHeight / 2 - 2, super.rowWidth - 40, 16, 4, 4);
        Fonts.headerFont.drawText(screenGraphics, this.subtitle, super.originX + super.rowWidth / 2, super.originY + Game.headerHeight / 2, 2);
    }

    /**
     * Fills one rowPadding-high band at selectedRow * rowPadding below y, inset by half the
     * padding.
     */
    public void drawRow(final ScreenGraphics screenGraphics, final int x, final int y, final int width) {
        final int left = x - 10;
        screenGraphics.setColor(-4147789);
        screenGraphics.fillRect(left + this.padding / 2, y + this.selectedRow * this.rowPadding, width - this.padding / 2, this.rowPadding);
    }

    public void drawItem(final ScreenGraphics screenGraphics, final ActorTemplate actorTemplate, final int x, final int y, final int index, final int width) {
    }

    public void onEnter() {
        // Advances scroll motion every frame, then lets the parent update. scrollTimer counts down
        // only while the stats view is closed and no active screen is set.
        this.scroller.applyPhysics();
        if (this.parent != null) {
            this.parent.onEnter();
        }
        if (!Game.hud.statsOpen && Game.activeScreen == null && this.scrollTimer > 0) {
            --this.scrollTimer;
        }
    }

    public void handleInput() {
        if (this.items != null) {
            final int size = this.items.size();
            if (Game.hasMenuFocus() && size > 0) {
                final int selectedItem = this.selectedItem;
                // Keys 0 and 2 move focus among the buttons, and keys 1 and 3 move the list row.
                // Each consumed key is cleared so it acts once.
                if (Game.isKeyDown(0)) {
                    --this.selectedItem;
                    Game.clearKey(0);
                }
                else if (Game.isKeyDown(2)) {
                    ++this.selectedItem;
                    Game.clearKey(2);
                }
                this.selectedItem = BaseHandler.clampIndex(this.selectedItem, size - 1, false);
                // Hover flags are rewritten only when the index changes, leaving exactly the
                // focused button hovered.
                if (selectedItem != this.selectedItem && Game.hasMenuFocus()) {
                    for (int i = 0; i < size; ++i) {
                        final Button button = (Button)this.items.get(i);
                        if (i == this.selectedItem) {
                            button.hovered = true;
                        }
                        else {
                            button.hovered = false;
                        }
                    }
                }
            }
        }
        boolean b = false;
        if (Game.isKeyDown(1)) {
            --this.selectedRow;
            Game.clearKey(1);
            b = true;
        }
        else if (Game.isKeyDown(3)) {
            ++this.selectedRow;
            Game.clearKey(3);
            b = true;
        }
        if (b) {
            this.selectedRow = BaseHandler.clampIndex(this.selectedRow, this.entries.size() - 1, false);
            // Scrolls the row towards mid-list. Row 3 with rowPadding 34 and listHeight 120 gives
            // 4 * 34 - 60 = 76.
            this.scroller.setOffset((this.selectedRow + 1) * this.rowPadding - this.listHeight / 2);
        }
        // Key 5 presses the focused button.
        if (Game.keys[5]) {
            Game.consumeKey(5);
            if (this.items != null && this.selectedItem < this.items.size()) {
                ((Button)this.items.get(this.selectedItem)).activate();
            }
        }
        this.updateLayout();
    }

    public void updateDialog() {
        this.scroller.updateDragX();
        super.updateDialog();
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                final Button button;
                (button = (Button)this.items.get(i)).updateClick();
            }
        }
        // A tap inside the list picks a row only after the buttons above have had their chance to
        // take the click.
        if (Game.clickConsumed && this.entries.size() > 0 && Game.isPointerIn(super.originX, super.originY + Game.headerHeight, super.rowWidth, this.listHeight)) {
            Game.clickConsumed = false;
            final int row;
            // The row is found from the pointer's content y. With the pointer 50 below the list
            // top, scroll 100 and rowPadding 34, that is (50 - 10 + 100) / 34 = 4.
            if ((row = (Game.pointerY - (super.originY + Game.headerHeight + 10) + this.scroller.position) / this.rowPadding) >= 0 && row < this.entries.size()) {
                if (this.doubleTapEnabled) {
                    // The zone is 30 wide and centred on the right end of the drawItem width.
                    if (Game.pointerX < super.originX + 30 + (super.rowWidth - 60) + 15 && Game.pointerX > super.originX + 30 + (super.rowWidth - 60) - 15 && row > 0) {
                        this.onItemPicked((ActorTemplate)this.entries.get(row));
                        return;
                    }
                    this.selectedRow = row;
                    this.onConfirm();
                    this.scrollTimer = 5;
                }
                else {
                    this.selectedRow = row;
                    this.onConfirm();
                    this.scrollTimer = 5;
                }
            }
        }
    }

    public final void refreshLayout() {
        this.layoutScroll();
        // Clamping applies only with keys. In touch mode selectedRow keeps its value.
        if (!Game.touchMode) {
            if (this.entries.size() == 0) {
                this.selectedRow = -1;
            }
            if (this.selectedRow >= this.entries.size()) {
                this.selectedRow = 0;
            }
        }
    }

    public void onConfirm() {
    }

    public void onCancel() {
    }

    public void onItemPicked(final ActorTemplate actorTemplate) {
    }

    public final void drawFooter(final ScreenGraphics screenGraphics) {
        Game.drawBackdrop(screenGraphics);
        // Sets up the same scrolled clip as the list, starting one pixel above footerY.
        screenGraphics.setClip(super.originX, super.originY + this.footerY - 1, super.rowWidth, this.listHeight - this.padding);
        screenGraphics.translate(0, -this.scroller.position);
    }
}
