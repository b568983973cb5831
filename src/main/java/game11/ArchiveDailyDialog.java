/*
 * Shows a scrollable list of archive entries in a centred dialog and lets the player pick one,
 * sending an archive request for the chosen row. open sizes the dialog, builds the DragScroller
 * and the OK and back buttons, and stores the entry list in the static archiveEntries, which draw,
 * handleClick, handleKeys and refreshSelection all read. Each frame, update runs the scroller,
 * then pointer input, then key input. The selected row index drives both the highlight in draw and
 * which buttons refreshSelection puts in the buttons list.
 */
package game11;

public final class ArchiveDailyDialog extends Dialog {
    /**
     * Static, so open replaces it for every instance; clears sets it to null and cinitclone builds
     * a fresh empty list.
     */
    public static ObjectList archiveEntries;
    /**
     * In the buttons list only while the selected row's entry is KIND_READY; refreshSelection adds
     * or leaves it out on each rebuild.
     */
    private Button okButton;

    public final void open(String title, ObjectList entries) {
        // The previous list is emptied before the reference is swapped for the caller's list,
        // which draw and the input handlers then index by row.
        archiveEntries.clear();
        archiveEntries = entries;
        // Fixed 260 by 180 size, shrunk below to fit the screen; the height check keeps 26 pixels
        // of the screen height free.
        this.dialogWidth = 260;
        this.dialogHeight = 180;
        if (this.dialogWidth > GameCanvas.screenWidth) {
            this.dialogWidth = GameCanvas.screenWidth;
        }

        if (this.dialogHeight > GameCanvas.screenHeight - 26) {
            this.dialogHeight = GameState.maxHeight - 26;
        }

        // Centres the dialog; the extra 13 is half of the 26 reserved pixels. With a screen width
        // of 320 and the full 260 width, dialogX is 160 - 130 = 30.
        this.dialogX = GameCanvas.screenWidth / 2 - this.dialogWidth / 2;
        this.dialogY = GameCanvas.screenHeight / 2 - this.dialogHeight / 2 + 13;
        // Each entry takes 46 pixels; draw, handleClick and the scroll arithmetic all step by this
        // height.
        this.rowHeight = 46;
        this.title = title;
        // The scroll area starts 38 pixels below the dialog top, and the last numeric argument is
        // the list height less the 120-pixel visible part. With 5 entries it is 5 * 46 - 120 =
        // 110; with 2 entries it is -28.
        super.scroller = new DragScroller(this.dialogX, this.dialogY + 38, this.dialogWidth, this.dialogHeight - 40, 0, 0, entries.size() * this.rowHeight - (this.dialogHeight - 60), false);
        // Action 13 reaches onAction case 13, which sends the request; the back button's action -1
        // reaches case -1.
        this.okButton = new Button(GC.okLabel, 13, this);
        this.okButton = BaseHandler.decorate(this.okButton, 0);
        this.backButton = new Button(GC.backLabel, -1, this);
        // With keys the first row starts selected and refreshSelection puts OK in the list when
        // that row is ready; savedBackButton keeps the undecorated back button.
        if (!GameState.touchMode) {
            this.selectedRow = 0;
            this.savedBackButton = this.backButton;
            this.backButton = BaseHandler.decorate(this.backButton, 2);
            this.refreshSelection();
        } else {
            // In touch mode no row is highlighted unless the panel is open, and the back button
            // sits near the top right; it moves 19 pixels lower when there is no customHandler,
            // matching the title, which draw places 19 pixels higher when a customHandler exists.
            if (GameState.isPanelOpen()) {
                this.selectedRow = 0;
            } else {
                this.selectedRow = -1;
            }

            this.backButton.setLayout(this.dialogX + this.dialogWidth / 2 + 72, this.dialogY - 14, Anchor.fallbackSprite, "");
            if (BaseHandler.customHandler == null) {
                this.backButton.posY += 19;
            }
        }

        this.focusedButton = this.backButton;
        this.buttons.add(this.backButton);
    }

    public final void onAction(int action, int param) {
        switch(action) {
            // Back clears the selection and then falls through to the shared break.
            case -1:
                GameState.clearSelection();
            default:
                break;
            // Sends the selected row index, cast to a byte, as the first argument of the request.
            case 13:
                NetSender.getInstance().sendArchiveRequest((byte)this.selectedRow, (byte)1);
        }
    }

    public final void draw(Painter painter) {
        // The title sits on the frame's top edge, or 19 pixels above it when a customHandler is
        // set.
        BaseHandler.drawFrame(painter, this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, 0);
        if (BaseHandler.customHandler == null) {
            BaseHandler.drawLabel(painter, this.title, this.dialogX + this.dialogWidth / 2, this.dialogY, 2, 0, 8);
        } else {
            BaseHandler.drawLabel(painter, this.title, this.dialogX + this.dialogWidth / 2, this.dialogY - 19, 2, 0, 8);
        }

        // The list is inset 30 pixels on each side and begins 38 pixels below the top; drawFrame
        // clips to this area and shifts drawing by the scroll offset, so rows are placed by
        // unscrolled coordinates.
        int left = this.dialogX + 30;
        int rowY = this.dialogY + 38;
        int rowWidth = this.dialogWidth - 60;
        this.drawFrame(painter);

        for(int row = 0; row < archiveEntries.size(); ++row) {
            painter.setColor(-6124184);
            // A selected row first gets a backing one pixel larger on every side, then its body in
            // a different colour.
            if (this.selectedRow == row) {
                painter.setColor(-4948685);
                painter.fillRect(left - 1, rowY + 5 - 1, rowWidth + 2, this.rowHeight - 10 + 2);
                painter.setColor(-2044008);
            }

            painter.fillRect(left, rowY + 5, rowWidth, this.rowHeight - 10);
            painter.drawImage(BaseHandler.rowIcon, left + 2 + 16, rowY + this.rowHeight / 2, 3);
            ArchiveEntry entry;
            // Empty entries show a fixed icon id in place of their own, and the icon is drawn only
            // when the lookup returned an image.
            short iconId = (entry = (ArchiveEntry)archiveEntries.get(row)).iconId;
            if (entry.kind == ArchiveEntry.KIND_EMPTY) {
                iconId = 19;
            }

            IconImage icon;
            if ((icon = ItemFactory.lookupIcon(iconId, ItemFactory.iconSheet, (short)9000)).image != null) {
                painter.drawImage(icon.image, left + 2 + 16, rowY + this.rowHeight / 2, 3);
            }

            painter.setColor(-3561096);
            if (this.selectedRow == row) {
                painter.setColor(-595792);
            }

            // A 12-pixel strip right of the icon holds the title with count/maxCount, or the empty
            // label for empty entries.
            painter.fillRect(left + 40, rowY + 5 + 4, rowWidth - 44, 12);
            if (entry.kind == ArchiveEntry.KIND_EMPTY) {
                FontSet.TextRenderer.drawText(painter, GC.emptyLabel, left + 42, rowY + 9, 0);
            } else {
                FontSet.TextRenderer.drawText(painter, entry.title, left + 42, rowY + 9, 0);
                FontSet.smallFont.drawText(painter, entry.count + "/" + entry.maxCount, left + rowWidth - 6, rowY + 9, 1);
            }

            // only the rows inside the visible scroll area get their second line
            if (-this.scroller.offset + rowY + 12 + 12 > this.dialogY + 38 - 2 && -this.scroller.offset + rowY + 12 + 12 < this.dialogY + 38 - 2 + this.dialogHeight - 70) {
                // Kind 0 entries with a period scroll their description: x moves left by tick %
                // period pixels and jumps back each period, clipped to the strip beside the icon,
                // after which drawFrame sets the list clip again.
                if (entry.period > 0 && entry.kind == 0) {
                    painter.setClipRect(left + 40, rowY + 5 + 12, rowWidth - 44, 20);
                    FontSet.smallFont.drawText(painter, entry.description, left + 55 - GameState.tick % entry.period, rowY + 12 + 12, 0);
                    this.drawFrame(painter);
                } else if (entry.kind == ArchiveEntry.KIND_READY) {
                    painter.drawRegion(BaseHandler.stampSheet, 0, 0, 28, 15, 0, left + rowWidth - 20, rowY + 30, 3);
                    FontSet.titleFont.drawText(painter, GC.okLabel, left + rowWidth - 30, rowY + 25, 1);
                } else if (entry.kind == ArchiveEntry.KIND_DONE) {
                    painter.drawRegion(BaseHandler.stampSheet, 0, 15, 28, 15, 0, left + rowWidth - 20, rowY + 30, 3);
                    FontSet.boldFont.drawText(painter, GC.cancelLabel, left + rowWidth - 30, rowY + 25, 1);
                } else if (entry.kind == ArchiveEntry.KIND_EMPTY) {
                    painter.drawRegion(BaseHandler.stampSheet, 0, 30, 28, 15, 0, left + rowWidth - 20, rowY + 30, 3);
                    FontSet.boldFont.drawText(painter, GC.removeLabel, left + rowWidth - 30, rowY + 25, 1);
                } else {
                    FontSet.smallFont.drawText(painter, entry.description, left + 42, rowY + 12 + 12, 0);
                }
            }

            rowY += this.rowHeight;
            // A separator goes between rows but not after the last one.
            if (row < archiveEntries.size() - 1) {
                painter.setColor(-2573687);
                painter.fillRect(left + 6, rowY - 1, rowWidth - 12, 2);
            }
        }

        // Buttons are drawn after the clip is reset, at their own positions outside the scrolled
        // list.
        GameState.resetClip(painter);
        if (this.buttons != null) {
            for(int index = 0; index < this.buttons.size(); ++index) {
                Button button = (Button)this.buttons.get(index);
                button.renderAt(painter, button.posX, button.posY);
            }

        }
    }

    /**
     * Resets the clip, clips to the list area with 2 pixels of slack, and translates by the scroll
     * offset.
     */
    private void drawFrame(Painter painter) {
        GameState.resetClip(painter);
        painter.setClipRect(this.dialogX + 30 - 2, this.dialogY + 38 - 2, this.dialogWidth - 60 + 4, this.dialogHeight - 60);
        painter.translate(0, -this.scroller.offset);
    }

    public final void update() {
        this.scroller.animate();
        this.handleClick();
        this.handleKeys();
        // A touch drag drops the highlight.
        if (GameState.touchMode && GameState.dragging && this.selectedRow != -1) {
            this.selectedRow = -1;
        }

    }

    public final void handleClick() {
        this.scroller.updateY();
        int left;
        int top;
        // Runs only for a press inside the list area while entries exist; the press flag is
        // cleared before super.handleClick runs.
        if (GameState.mousePressed && archiveEntries.size() > 0 && GameState.inside(left = this.dialogX + 30, top = this.dialogY + 38, this.dialogWidth - 60, this.dialogHeight - 60)) {
            int row;
            // Screen y becomes list y by adding the scroll offset, then is divided by the row
            // height: with top 88, offset 30 and mouseY 150, (150 - 88 + 30) / 46 = 2.
            if ((row = (GameState.mouseY - top + this.scroller.offset) / this.rowHeight) >= 0 && row < archiveEntries.size()) {
                int index = row;
                ArchiveEntry entry;
                // Tapping a ready row sends the request at once, without going through the OK
                // button.
                if ((entry = (ArchiveEntry)archiveEntries.get(index)).kind == ArchiveEntry.KIND_READY) {
                    NetSender.getInstance().sendArchiveRequest((byte)index, (byte)1);
                }

                this.selectedRow = row;
                // While OK is shown for a row chosen by keys, the buttons follow the tapped row;
                // where it is not shown (the touch layout) none is added.
                if (this.buttons.indexOf(this.okButton) >= 0) {
                    this.refreshSelection();
                }
            }

            GameState.mousePressed = false;
        }

        super.handleClick();
    }

    public final void handleKeys() {
        boolean moved = false;
        // Key codes 1 and 3 move the selection up or down one row, and each key is cleared after
        // it moves the selection.
        if (GameState.isKeyDown(1)) {
            --this.selectedRow;
            GameState.clearKey(1);
            moved = true;
        } else if (GameState.isKeyDown(3)) {
            ++this.selectedRow;
            GameState.clearKey(3);
            moved = true;
        }

        if (moved) {
            // The index is clamped to the list and the buttons are rebuilt; with the panel open
            // the scroller brings the selected row near the middle, e.g. row 3 at height 180 gives
            // 4 * 46 - 60 = 124.
            this.selectedRow = BaseHandler.clampIndex(this.selectedRow, archiveEntries.size() - 1, false);
            this.refreshSelection();
            if (GameState.isPanelOpen()) {
                this.scroller.setPosition((this.selectedRow + 1) * this.rowHeight - (this.dialogHeight - 60) / 2);
            }
        }

        // Buttons are refreshed every frame but laid out only when keys are in use.
        this.refreshButtons();
        if (!GameState.touchMode) {
            this.layoutButtons();
        }

    }

    /**
     * Rebuilds the button list: OK comes first, with both focus neighbours set to it, only for a
     * ready row; back is always added last. A selection of -1 or past the end leaves just back.
     */
    private void refreshSelection() {
        this.buttons.clear();
        if (this.selectedRow >= 0 && this.selectedRow < archiveEntries.size()) {
            ArchiveEntry entry;
            if ((entry = (ArchiveEntry)archiveEntries.get(this.selectedRow)).kind == ArchiveEntry.KIND_READY) {
                this.focusLeft = this.okButton;
                this.focusRight = this.okButton;
                this.buttons.add(this.okButton);
            } else {
                this.focusLeft = null;
                this.focusRight = null;
            }
        }

        this.buttons.add(this.backButton);
    }

    static {
        // Runs when the class loads; cinitclone creates the empty static list.
        Static.regClass(79);
        cinitclone();
    }

    public static void cinitclone() {
        archiveEntries = new ObjectList("MsgArchiDaily.vecArchi");
    }

    /**
     * open, draw and the input handlers dereference archiveEntries, so cinitclone has to run again
     * before they do.
     */
    public static void clears() {
        archiveEntries = null;
    }
}
