package game9;

/**
 * Archive list dialog.
 *
 * Shows a scrolling list of archive entries; each row has an icon, a title,
 * a progress count and either a status line or a status button.
 */
public final class ArchiveListDialog extends ActionMenu2 {
    /** Entries shown in the list. */
    public static ObjectList archive;

    /** Apply widget, offered for claimable entries. */
    private Widget okButton;

    static {
        // The class is registered under id 79 before the static list is created.
        Static.regClass(79);
        cinitclone();
    }

    /**
     * Static initialization: creates the static archive list.
     */
    public static void cinitclone() {
        archive = new ObjectList("MsgArchiDaily.vecArchi");
    }

    /**
     * Opens the archive list dialog with the given title and item list.
     * Configures layout dimensions, scroller, buttons, and widget focus.
     *
     * @param title dialog heading text
     * @param list  archive items to display
     */
    public final void open(String title, ObjectList list) {
        // The previous list is emptied before the reference switches to the caller's list.
        archive.clear();
        archive = list;
        dialogWidth = 260;
        dialogHeight = 180;
        if (dialogWidth > GameCanvas.screenWidth) {
            dialogWidth = GameCanvas.screenWidth;
        }
        // When the height does not fit, it is reduced to the view height minus 26.
        if (dialogHeight > GameCanvas.screenHeight - 26) {
            dialogHeight = GameState.viewHeight - 26;
        }
        left = (GameCanvas.screenWidth / 2) - (dialogWidth / 2);
        // Centered, then shifted down 13 pixels.
        top = ((GameCanvas.screenHeight / 2) - (dialogHeight / 2)) + 13;
        rowHeight = 46;
        this.title = title;
        // Set up the drag scroller for the item list area
        super.scroller = new DragScroller(left, top + 38, dialogWidth, dialogHeight - 40, 0, 0,
                (list.size() * rowHeight) - (dialogHeight - 60), false);
        this.okButton = new Widget(Strings.applyText, 13, this);
        this.okButton = BaseHandler.styleButton(this.okButton, 0);
        this.backButton = new Widget(Strings.backText, -1, this);
        // Without a touch screen, row 0 is focused and the apply widget is built for it. With
        // touch, the back button becomes a close icon at the top-right.
        if (!GameState.touchScreen) {
            this.selectedRow = 0;
            this.previousFocus = this.backButton;
            this.backButton = BaseHandler.styleButton(this.backButton, 2);
            // build the initial widget list
            rebuildRows();
        } else {
            if (GameState.isKeypadMode()) {
                this.selectedRow = 0;
            } else {
                this.selectedRow = -1;
            }
            this.backButton.place(left + (dialogWidth / 2) + 72, top - 14, Colors.closeIcon, "");
            if (BaseHandler.activeHandler == null) {
                // Lowered 19 pixels to match the title, which is drawn at top instead of top - 19
                // when there is no active handler.
                this.backButton.y += 19;
            }
        }
        this.focusedWidget = this.backButton;
        this.widgets.add(this.backButton);
    }

    /**
     * Handles widget actions.
     * ID=13: apply the selected archive entry.
     *
     * @param actionId widget ID (-1 = back)
     */
    public final void onAction(int actionId, int data) {
        switch (actionId) {
            case -1:
                GameState.closeDialog();
                break;
            case 13:
                // Applies to the highlighted row; the row index is sent as a byte.
                Network.getInstance().sendArchiveAction((byte) this.selectedRow, (byte) 1);
                break;
        }
    }

    /**
     * Renders the archive list: panel, title, row backgrounds, icons,
     * titles, progress counts, status lines or buttons, and widgets.
     */
    public final void render(Painter g) {
        // draw panel
        BaseHandler.drawPanel(g, left, top, dialogWidth, dialogHeight, 0);
        if (BaseHandler.activeHandler == null) {
            BaseHandler.drawText(g, title, left + (dialogWidth / 2), top, 2, 0, 8);
        } else {
            BaseHandler.drawText(g, title, left + (dialogWidth / 2), top - 19, 2, 0, 8);
        }
        int sx = left + 30; // scrollerX
        int sy = top + 38;  // scrollerY
        int sw = dialogWidth - 60; // scrollerWidth
        clipArea(g);
        for (int i = 0; i < archive.size(); i++) {
            g.setColor(-6124184);
            // frame around the selected row
            if (this.selectedRow == i) {
                g.setColor(-4948685);
                g.fillRect(sx - 1, sy + 5 - 1, sw + 2, rowHeight - 10 + 2);
                g.setColor(-2044008);
            }
            // row background
            g.fillRect(sx, sy + 5, sw, rowHeight - 10);
            // draw icon
            g.drawImage(BaseHandler.iconFrame, sx + 2 + 16, sy + (rowHeight / 2), 3);
            ArchiveItem item = (ArchiveItem) archive.get(i);
            short iconId = item.iconId;
            // Special entries always use icon 19, whatever iconId they carry.
            if (item.state == ArchiveItem.STATE_SPECIAL) {
                iconId = 19; // fixed icon for special entries
            }
            ImageRef img = IconLoader.load(iconId, IconLoader.iconSet, (short) 9000);
            if (img.image != null) {
                g.drawImage(img.image, sx + 2 + 16, sy + (rowHeight / 2), 3);
            }
            // title bar
            g.setColor(-3561096);
            if (this.selectedRow == i) {
                g.setColor(-595792);
            }
            g.fillRect(sx + 40, sy + 5 + 4, sw - 44, 12);

            // Draw item title
            if (item.state == ArchiveItem.STATE_SPECIAL) {
                Fonts.titleFont.drawString(g, Strings.specialItemTitle, sx + 42, sy + 9, 0);
            } else {
                Fonts.titleFont.drawString(g, item.title, sx + 42, sy + 9, 0);
                // progress count at the right edge
                Fonts.plainFont.drawString(g, new StringBuffer(String.valueOf(item.progress)).append("/").append(item.goal).toString(), (sx + sw) - 6, sy + 9, 1);
            }

            // status line, only while it lies inside the visible list area
            if (-super.scroller.offset + sy + 12 + 12 > top + 38 - 2 && -super.scroller.offset + sy + 12 + 12 < (top + 38 - 2) + dialogHeight - 70) {
                if (item.scrollPeriod > 0 && item.state == 0) {
                    // scrolling description text
                    g.setClip(sx + 40, sy + 5 + 12, sw - 44, 20);
                    // Text slides left one pixel per frame and jumps back every scrollPeriod
                    // frames.
                    Fonts.plainFont.drawString(g, item.description, (sx + 55) - GameState.frameCount % item.scrollPeriod, (sy + 12) + 12, 0);
                    // Restores the list clip and translation after the narrower description clip.
                    clipArea(g);
                } else if (item.state == ArchiveItem.STATE_CLAIMABLE) {
                    g.drawRegion(BaseHandler.statusButtons, 0, 0, 28, 15, 0, (sx + sw) - 20, sy + 30, 3);
                    Fonts.buttonFont.drawString(g, Strings.applyText, (sx + sw) - 30, sy + 25, 1);
                } else if (item.state == ArchiveItem.STATE_DONE) {
                    g.drawRegion(BaseHandler.statusButtons, 0, 15, 28, 15, 0, (sx + sw) - 20, sy + 30, 3);
                    Fonts.labelFont.drawString(g, Strings.doneText, (sx + sw) - 30, sy + 25, 1);
                } else if (item.state == ArchiveItem.STATE_SPECIAL) {
                    g.drawRegion(BaseHandler.statusButtons, 0, 30, 28, 15, 0, (sx + sw) - 20, sy + 30, 3);
                    Fonts.labelFont.drawString(g, Strings.specialStatusText, (sx + sw) - 30, sy + 25, 1);
                } else {
                    // plain text
                    Fonts.plainFont.drawString(g, item.description, sx + 42, (sy + 12) + 12, 0);
                }
            }
            // sy advances per row, so the separator is drawn at the top edge of the next row.
            sy += rowHeight;
            // draw separator below every row but the last
            if (i < archive.size() - 1) {
                g.setColor(-2573687);
                g.fillRect(sx + 6, sy - 1, sw - 12, 2);
            }
        }
        GameState.resetClip(g);
        // draw widgets
        if (this.widgets != null) {
            for (int i = 0; i < this.widgets.size(); i++) {
                Widget w = (Widget) this.widgets.get(i);
                w.draw(g, w.x, w.y);
            }
            return;
        }
    }

    /**
     * Clips drawing to the scrollable list area and applies the scroll offset.
     */
    private void clipArea(Painter g) {
        GameState.resetClip(g);
        // 2px padding around item viewport
        g.setClip((left + 30) - 2, (top + 38) - 2, (dialogWidth - 60) + 4, (dialogHeight - 60));
        g.translate(0, -super.scroller.offset); // vertical scroll translate
    }

    /**
     * Per-frame update: scroller, pointer, keys.
     */
    public final void tick() {
        super.scroller.update();
        handleClick();
        handleKeys();
        // A touch press removes the keyboard highlight.
        if (GameState.touchScreen && GameState.pointerDown && this.selectedRow != -1) {
            this.selectedRow = -1;
        }
    }

    /**
     * Handles click selection on the list items.
     * Tapping a claimable row immediately sends the action to the server.
     */
    public final void handleClick() {
        super.scroller.handleDrag();
        if (GameState.mouseClicked && archive.size() > 0) {
            int listX = left + 30;
            int listY = top + 38;
            if (GameState.isPointerIn(listX, listY, dialogWidth - 60, dialogHeight - 60)) {
                // For example, pointer 100 pixels below listY with offset 38 gives 138 / 46 = row
                // 3.
                int clickedRow = (((GameState.mouseY - listY) + super.scroller.offset) / rowHeight);
                if (clickedRow >= 0 && clickedRow < archive.size()) {
                    int oldRow = clickedRow;
                    ArchiveItem item = (ArchiveItem) archive.get(oldRow);
                    if (item.state == ArchiveItem.STATE_CLAIMABLE) {
                        // Tapping a claimable row claims it immediately, without the apply button.
                        Network.getInstance().sendArchiveAction((byte) oldRow, (byte) 1);
                    }
                    this.selectedRow = clickedRow;
                    // While the apply button is shown for a row chosen by keys, the buttons follow
                    // the tapped row; where it is not shown (the touch layout) none is added.
                    if (this.widgets.indexOf(this.okButton) >= 0) {
                        this.rebuildRows();
                    }
                }
                GameState.mouseClicked = false;
            }
        }
        super.handleClick();
    }

    /**
     * Handles d-pad navigation: row selection with Up/Down.
     */
    public final void handleKeys() {
        boolean changed = false;
        // up to earlier row
        if (GameState.isKeyDown(1)) {
            this.selectedRow--;
            GameState.consumeKey(1);
            changed = true;
        } else if (GameState.isKeyDown(3)) {
            // down to later row
            this.selectedRow++;
            GameState.consumeKey(3);
            changed = true;
        }
        if (changed) {
            // Keeps the selection within 0..size-1 before widgets are rebuilt for it.
            this.selectedRow = BaseHandler.clampIndex(this.selectedRow, archive.size() - 1, false);
            rebuildRows();
            // scroll to selected row
            if (GameState.isKeypadMode()) {
                // Centers the row after the selected one. For example, with dialog height 180, row
                // 2 gives 3 * 46 - 60 = 78.
                super.scroller.scrollTo((this.selectedRow + 1) * rowHeight - ((dialogHeight - 60) / 2));
            }
        }
        updateTitle();
        if (!GameState.touchScreen) {
            updateButtons();
        }
    }

    /**
     * Rebuilds the interactive widget list based on the currently selected row.
     * Claimable entries get the apply button; the back button is always added.
     */
    private void rebuildRows() {
        this.widgets.clear();
        if (selectedRow >= 0 && selectedRow < archive.size()) {
            ArchiveItem item = (ArchiveItem) archive.get(selectedRow);
            if (item.state == ArchiveItem.STATE_CLAIMABLE) {
                // claimable: show apply button
                this.selectedWidget = this.okButton;
                this.hoverWidget = this.okButton;
                this.widgets.add(this.okButton);
            } else {
                this.selectedWidget = null;
                this.hoverWidget = null;
            }
        }
        // always show back button
        this.widgets.add(this.backButton);
    }

    /**
     * Clears the static archive reference.
     */
    public static void clears() {
        // Drops the shared list reference.
        archive = null;
    }
}
