/*
 * Shows a centered, scrollable list panel with a title bar, rows of entries spaced 34 pixels
 * apart, and a row of buttons. The buttons pass this panel as their callback, so
 * MenuItem.activate() routes their action ids into onAction. A DragScroller holds the scroll
 * position: layout() sets its range from the entry count, draw() translates rows by it, and
 * handleTouch() maps taps back to row indexes through it. Keys move selectedIndex over entries and
 * focusIndex over buttons. onChoose, onCancel, onItemPicked, onLayout and renderItem are empty
 * hooks for subclasses to fill.
 */
package game5;

public class ScrollMenu2 extends ListPanel {
    public String title = "";
    /**
     * Visible height of the list area between the title bar and the button row.
     */
    public int contentHeight = 0;
    public ObjectList buttons = new ObjectList();
    public DragScroller scroller;
    public Item2 selected;
    /**
     * Set to 5 after a row is tapped and counted down in onUpdate; while above 0, the selection
     * highlight is drawn even without key navigation.
     */
    private int scrollDelay = 0;
    public int padding = 5;
    /**
     * Becomes -1 for an empty list when touch input is off.
     */
    public int selectedIndex = 0;
    /**
     * Index into buttons for keyboard focus.
     */
    public int focusIndex;
    public ObjectList entries;
    public String header = "";
    public MenuItem confirmButton;
    public MenuItem closeButton;
    public MenuItem actionButton;
    public MenuItem cancelButton;
    public MenuItem deleteButton;
    public MenuItem backButton;
    public MenuItem helpButton;
    /**
     * Vertical start of the clip used only by renderBottom.
     */
    public int footerOffset;
    public boolean loading = false;
    /**
     * When true, taps in a narrow column near the right edge of rows other than the first go to
     * onItemPicked instead of choosing the row.
     */
    public boolean multiSelect = false;

    public ScrollMenu2(byte type, ObjectList list, String headerText, int maxWidth, int maxHeight) {
        super(type);
        this.entries = list;
        this.title = Strings.title;
        this.header = headerText;
        // Width is the screen less 30 pixels, capped at maxWidth; height is maxHeight, capped at
        // the screen less the title bar.
        this.cellWidth = GameCanvas.screenWidth - 30;
        this.spacing = 34;
        if (this.cellWidth > maxWidth) {
            this.cellWidth = maxWidth;
        }

        this.cellHeight = maxHeight;
        if (this.cellHeight > GameCanvas.screenHeight - Game.titleHeight) {
            this.cellHeight = GameCanvas.screenHeight - Game.titleHeight;
        }

        this.originX = GameCanvas.halfWidth - this.cellWidth / 2;
        this.originY = GameCanvas.halfHeight - this.cellHeight / 2;
        // The list height leaves room for the title, a 10-pixel gap and one default button height:
        // cellHeight 300 with titleHeight 40 gives 300-40-10-30 = 220.
        this.contentHeight = this.cellHeight - Game.titleHeight - 10 - MenuItem.defaultHeight;
        // Action ids used by onAction: confirm 0, close 2, back -1, help 100.
        this.confirmButton = new MenuItem(Strings.confirmLabel, 0, 0, this);
        this.closeButton = new MenuItem(Strings.closeLabel, 2, 0, this);
        this.backButton = new MenuItem(Strings.backLabel, -1, 0, this);
        this.helpButton = new MenuItem(Strings.helpLabel, 100, 0, this);
        this.buttons.clear();
        this.buttons.add(this.confirmButton);
        // With touch input, the close button becomes a sprite in the title bar 20 pixels inside
        // the right edge and is kept as topButton; otherwise it joins the button row.
        if (Game.inputEnabled) {
            this.closeButton.setLayout(this.originX + 20 + this.cellWidth - 40, this.originY + Game.titleHeight / 2 - 2 + 8, Panel4.background, "");
            this.topButton = this.closeButton;
        } else {
            this.buttons.add(this.closeButton);
        }

        this.focusIndex = 0;
        this.scroller = new DragScroller();
        this.layoutRow(0, this.buttons);
        // These three buttons are not added to buttons here, so this class neither draws nor
        // updates them.
        this.actionButton = new MenuItem(Strings.actionLabel, 4, 0, this);
        this.cancelButton = new MenuItem(Strings.cancelLabel, 5, 0, this);
        this.deleteButton = new MenuItem(Strings.deleteLabel, 6, 0, this);
        this.focusClose = this.closeButton;
        this.focusHelp = this.helpButton;
        this.focusConfirm = this.confirmButton;
    }

    public void onAction(int action, int arg) {
        // Actions -1, 4, 5 and 6 act on the selected entry and do nothing when none is selected.
        switch (action) {
            case -1:
                if (this.selected != null) {
                    Network.getInstance().sendFriendCommand(this.selected.friendId);
                    return;
                }
                break;
            case 0:
                this.onCancel();
                return;
            case 1:
                this.onChoose();
                return;
            case 2:
                // Close returns to the parent's previous screen when there is a parent, otherwise
                // to the game's previous screen.
                if (this.parentScreen != null) {
                    this.parentScreen.openFrom(((NavigableScreen)this.parentScreen).previousScreen);
                    return;
                }

                Game.previousScreen.enter();
                return;
            case 4:
                if (this.selected != null) {
                    GameScreen.sendCommand(this.selected.friendName);
                    return;
                }
                break;
            case 5:
                if (this.selected != null) {
                    Game.dialog.open(this.selected.friendName, "", "", (byte)0, true);
                    Game.dialog.openFrom(Game.previousScreen);
                    return;
                }
                break;
            case 6:
                if (this.selected != null) {
                    Network.getInstance().sendFriendCommand((byte)0, this.selected.friendId);
                    return;
                }
                break;
            case 100:
                // Help runs the same hook as action 1.
                this.onChoose();
            default:
        }
    }

    public void layout() {
        // The scroll range is the full row height plus top and bottom padding, minus the visible
        // height: 10 entries at 34 with contentHeight 200 and padding 5 give 340 - 200 + 10 = 150.
        int maxScroll = this.entries.size() * this.spacing - this.contentHeight + (this.padding << 1);
        this.scroller = new DragScroller(this.originX, this.originY + Game.titleHeight, this.cellWidth, this.contentHeight, 0, 0, maxScroll, true);
    }

    /**
     * onLayout runs before updateSelection, so a subclass can fill entries before the scroll range
     * and selection are computed.
     */
    public final void openFrom(NavigableScreen parent) {
        super.openFrom(parent);
        this.onLayout();
        this.updateSelection();
    }

    public void onLayout() {
    }

    public void draw(Painter painter) {
        // The parent screen is drawn first as a backdrop; nothing more is drawn while the dialog
        // is the current screen.
        if (this.parentScreen != null) {
            this.parentScreen.draw(painter);
        }

        if (Game.currentScreen == Game.dialog) {
            return;
        }

        Game.drawHud(painter);
        this.renderHeader(painter);
        // The clip hides rows under the title and padding, and the translation scrolls the rows by
        // the scroller position.
        painter.setClip(this.originX, this.originY + Game.titleHeight + this.padding, this.cellWidth, this.contentHeight - this.padding);
        painter.translate(0, -this.scroller.position);
        int rowX = this.originX + 30;
        int rowY = this.originY + Game.titleHeight + 10;
        if (this.loading) {
            MessageBox.spinner.drawFrame(Game.tick / 6 % MessageBox.spinner.frameCount, this.originX + this.cellWidth / 2, rowY + this.spacing, 0, 3, painter);
        } else if (this.entries.size() == 0) {
            Fonts.bigFont.drawText(painter, this.title, this.originX + this.cellWidth / 2, this.originY + this.cellHeight / 2, 2);
        } else {
            // The highlight shows only during key navigation or shortly after a tap.
            if (this.selectedIndex >= 0 && (Game.keyNavActive() || this.scrollDelay > 0)) {
                this.renderRow(painter, rowX, rowY - 2, this.cellWidth - 40);
            }

            // Subclasses draw each entry through renderItem, one row every spacing pixels from
            // rowY.
            for (int index = 0; index < this.entries.size(); ++index) {
                this.renderItem(painter, (Item2)this.entries.get(index), rowX, rowY, index, this.cellWidth - 60);
                rowY += this.spacing;
            }
        }

        Game.drawHud(painter);
        MenuItem button;
        int i;
        if (this.buttons != null) {
            for (i = 0; i < this.buttons.size(); ++i) {
                button = (MenuItem)this.buttons.get(i);
                button.render(painter, button.posX, button.posY);
            }
        }

        // The title-bar close button is drawn after the row buttons.
        if (this.topButton != null) {
            button = this.topButton;
            this.topButton.render(painter, button.posX, button.posY);
        }

    }

    public void renderHeader(Painter painter) {
        drawPanel(painter, this.originX, this.originY, this.cellWidth, this.cellHeight, this.cellHeight);
        painter.setColor(-805042);
        // Title strip: a 16-pixel rounded bar inset 20 pixels from each side.
        painter.fillRoundedRect(this.originX + 20, this.originY + Game.titleHeight / 2 - 2, this.cellWidth - 40, 16, 4, 4);
        Fonts.titleFont.drawText(painter, this.header, this.originX + this.cellWidth / 2, this.originY + Game.titleHeight / 2, 2);
    }

    public void renderRow(Painter painter, int x, int y, int width) {
        // Highlights the selected row: shifted 10 pixels left, inset by padding/2 (2 pixels), and
        // offset down by selectedIndex rows.
        x -= 10;
        painter.setColor(-4147789);
        painter.fillRect(x + this.padding / 2, y + this.selectedIndex * this.spacing, width - this.padding / 2, this.spacing);
    }

    public void renderItem(Painter painter, Item2 item, int x, int y, int index, int width) {
    }

    /**
     * Advances the scroller and the parent screen every update; scrollDelay counts down only when
     * no game data wait or popup menu is active.
     */
    public void onUpdate() {
        this.scroller.step();
        if (this.parentScreen != null) {
            this.parentScreen.onUpdate();
        }

        if (!Game.gameData.waiting && Game.popupMenu == null && this.scrollDelay > 0) {
            --this.scrollDelay;
        }

    }

    public void handleInput() {
        if (this.buttons != null) {
            int count = this.buttons.size();
            // Keys 0 and 2 move button focus; after clamping, only the focused button is marked
            // hovered.
            if (Game.keyNavActive() && count > 0) {
                int previous = this.focusIndex;
                if (Game.isKeyPressed(0)) {
                    --this.focusIndex;
                    Game.consumeKey(0);
                } else if (Game.isKeyPressed(2)) {
                    ++this.focusIndex;
                    Game.consumeKey(2);
                }

                this.focusIndex = Assets.clampIndex(this.focusIndex, count - 1, false);
                if (previous != this.focusIndex && Game.keyNavActive()) {
                    for (int i = 0; i < count; ++i) {
                        MenuItem button = (MenuItem)this.buttons.get(i);
                        if (i == this.focusIndex) {
                            button.hovered = true;
                        } else {
                            button.hovered = false;
                        }
                    }
                }
            }
        }

        boolean moved = false;
        // Keys 1 and 3 move the selected entry, and the scroller recenters on it.
        if (Game.isKeyPressed(1)) {
            --this.selectedIndex;
            Game.consumeKey(1);
            moved = true;
        } else if (Game.isKeyPressed(3)) {
            ++this.selectedIndex;
            Game.consumeKey(3);
            moved = true;
        }

        if (moved) {
            this.selectedIndex = Assets.clampIndex(this.selectedIndex, this.entries.size() - 1, false);
            // Centers the row below the selection: index 4 with spacing 34 and contentHeight 200
            // gives an offset of 5*34 - 100 = 70.
            this.scroller.setOffset((this.selectedIndex + 1) * this.spacing - this.contentHeight / 2);
        }

        // Key 5 activates the focused button, if focusIndex is in range.
        if (Game.keys[5]) {
            Game.clearKey(5);
            if (this.buttons != null && this.focusIndex < this.buttons.size()) {
                ((MenuItem)this.buttons.get(this.focusIndex)).activate();
            }
        }

        this.processNavigation();
    }

    /**
     * Updates scroll dragging and every row button, then turns a pending click inside the list
     * area into a row choice.
     */
    public void handleTouch() {
        this.scroller.updateScrollY();
        super.handleTouch();
        int index;
        if (this.buttons != null) {
            for (index = 0; index < this.buttons.size(); ++index) {
                ((MenuItem)this.buttons.get(index)).update();
            }
        }

        if (Game.clickPending && this.entries.size() > 0 && Game.hoveredIn(this.originX, this.originY + Game.titleHeight, this.cellWidth, this.contentHeight)) {
            Game.clickPending = false;
            // Converts the tap to a row: pointerY 80 below the first row's top with scroll 30
            // gives (80+30)/34 = 3. Integer division truncates toward zero, so taps in the
            // 10-pixel gap above the first row still map to row 0.
            index = (Game.pointerY - (this.originY + Game.titleHeight + 10) + this.scroller.position) / this.spacing;
            if (index >= 0 && index < this.entries.size()) {
                if(this.multiSelect) {
                    // The pick column is a 30-pixel-wide band centered 30 pixels inside the right
                    // edge of the panel.
                    if(Game.pointerX < this.originX + 30 + (this.cellWidth - 60) + 15 && Game.pointerX > this.originX + 30 + (this.cellWidth - 60) -15 && index > 0) {
                        onItemPicked((Item2) this.entries.get(index));
                    }else {
                        this.selectedIndex = index;
                        this.onChoose();
                        this.scrollDelay = 5;
                    }
                }else {
                    this.selectedIndex = index;
                    this.onChoose();
                    this.scrollDelay = 5;
                }
            }

        }
    }

    /**
     * Rebuilds the scroll range; without touch input, it also sets selectedIndex to -1 for an
     * empty list and back to 0 when it is past the end.
     */
    public final void updateSelection() {
        this.layout();
        if (!Game.inputEnabled) {
            if (this.entries.size() == 0) {
                this.selectedIndex = -1;
            }

            if (this.selectedIndex >= this.entries.size()) {
                this.selectedIndex = 0;
            }

        }
    }

    /**
     * Empty hooks; subclasses supply the behavior for choose, cancel and pick.
     */
    public void onChoose() {
    }

    public void onCancel() {
    }

    public void onItemPicked(Item2 picked) {

    }

    /**
     * Sets a footer clip and scroll translation and leaves them in place for the caller's drawing.
     */
    public final void renderBottom(Painter painter) {
        Game.drawHud(painter);
        painter.setClip(this.originX, this.originY + this.footerOffset - 1, this.cellWidth, this.contentHeight - this.padding);
        painter.translate(0, -this.scroller.position);
    }
}
