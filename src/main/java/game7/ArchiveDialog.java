/*
 * Shows a scrollable list of archive entries in a centered panel, one 46-pixel row per
 * ArchiveItem, each with an icon, a name, a count and a strip whose content depends on the item's
 * kind. open swaps the caller's list into the shared static archive field and builds the scroller
 * and buttons. Each frame, update runs scroller momentum, pointer input and key input, and paint
 * draws the rows through a clip shifted by the scroller offset. selectedIndex ties these together:
 * keys and taps move it, refreshButtons rebuilds the button row from the selected item's kind, and
 * action 13 sends that index through Net.
 */
package game7;

public final class ArchiveDialog extends Dialog5 {
    /**
     * Shared by every instance and read by paint and both input handlers; open puts the caller's
     * list object here, and clears sets it to null, so cinitclone must run again before the next
     * open, which calls clear on it.
     */
    public static ObjectList archive;
    /**
     * Carries the claim label and action 13; refreshButtons puts it in the button row only while
     * the selected item is of kind KIND_CLAIM.
     */
    private MenuButton closeButton;

    static {
        Static.regClass(79);
        // Gives archive a starting list, so the first open has a list to clear.
        cinitclone();
    }

    public static void cinitclone() {
        archive = new ObjectList("MsgArchiDaily.vecArchi");
    }

    public final void open(String label, ObjectList list) {
        // Empties the previous list object before dropping it, so whoever passed that list to an
        // earlier open sees it cleared.
        ArchiveDialog.archive.clear();
        ArchiveDialog.archive = list;
        this.width = 260;
        this.height = 180;
        if (this.width > GameCanvas.screenWidth) {
            this.width = GameCanvas.screenWidth;
        }
        // When 180 exceeds screenHeight - 26, the height is taken from GameState.maxHeight - 26
        // instead.
        if (this.height > GameCanvas.screenHeight - 26) {
            this.height = GameState.maxHeight - 26;
        }
        this.left = (GameCanvas.screenWidth / 2) - (this.width / 2);
        // The +13 moves the panel down by half of those 26 pixels.
        this.top = (GameCanvas.screenHeight / 2) - (this.height / 2) + 13;
        this.rowHeight = 46;
        this.title = label;
        // The scroll range is the total row height less the visible row area: 5 rows give 5*46 -
        // (180-60) = 110, and lists of two rows or fewer give a negative range.
        this.scroller = new ScrollController(this.left, this.top + 38, this.width, this.height - 40, 0, 0, (list.size() * this.rowHeight) - (this.height - 60), false);
        this.closeButton = new MenuButton(Strings.claimLabel, 13, this);
        this.closeButton = Draw.register(this.closeButton, 0);
        this.confirmButton = new MenuButton(Strings.closeLabel, -1, this);
        // Key layouts start on row 0 and let refreshButtons build the button row; touch layouts
        // place the confirm button as an icon near the panel's top right and select row 0 only for
        // touch-pointer input, -1 meaning no selection.
        if (!GameState.touchMode) {
            this.selectedIndex = 0;
            this.savedButton = this.confirmButton;
            this.confirmButton = Draw.register(this.confirmButton, 2);
            refreshButtons();
        } else {
            if (GameState.isTouchPointer()) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex = -1;
            }
            this.confirmButton.setTextIcon(this.left + (this.width / 2) + 72, this.top - 14, BaseScreen.icon, "");
            // Without a frame image, paint draws the title 19 pixels lower, so the button moves
            // down with it.
            if (Draw.frameImage == null) {
                this.confirmButton.posY += 19;
            }
        }
        this.defaultButton = this.confirmButton;
        this.buttons.add(this.confirmButton);
    }

    public final void runAction(int id, int world) {
        switch (id) {
            case -1:
                GameState.dismiss();
                return;
            case 13:
                // The selected row index is narrowed to a byte before it is sent; the second
                // argument is 1, as in handleMouse.
                Net.getInstance().requestAt((byte) this.selectedIndex, (byte) 1);
                return;
            default:
                return;
        }
    }

    public final void paint(Painter g) {
        Draw.drawPanel(g, this.left, this.top, this.width, this.height, 0);
        if (Draw.frameImage == null) {
            Draw.drawLabel(g, this.title, this.left + (this.width / 2), this.top, 2, 0, 8);
        } else {
            Draw.drawLabel(g, this.title, this.left + (this.width / 2), this.top - 19, 2, 0, 8);
        }
        // This row geometry matches applyClip and handleMouse: a 30-pixel inset on each side and a
        // 38-pixel band for the header, so changing it here means changing it there too.
        int rowX = this.left + 30;
        int rowY = this.top + 38;
        int rowWidth = this.width - 60;
        // From here on, drawing is shifted up by the scroller offset, so rowY stays in list
        // coordinates.
        applyClip(g);
        for (int i = 0; i < archive.size(); i++) {
            g.setColor(-6124184);
            // The selected row gets a one-pixel border and a lighter fill.
            if (this.selectedIndex == i) {
                g.setColor(-4948685);
                g.fillRect(rowX - 1, (rowY + 5) - 1, rowWidth + 2, (this.rowHeight - 10) + 2);
                g.setColor(-2044008);
            }
            g.fillRect(rowX, rowY + 5, rowWidth, this.rowHeight - 10);
            g.drawImage(Draw.avatarImage, rowX + 2 + 16, rowY + (this.rowHeight / 2), 3);
            ArchiveItem item;
            short iconId = (item = (ArchiveItem) archive.get(i)).itemId;
            // Placeholder rows show icon 19 whatever their itemId.
            if (item.kind == ArchiveItem.KIND_PLACEHOLDER) {
                iconId = 19;
            }
            IconRef icon;
            // An icon with no image is skipped, which leaves only the avatar image in that spot.
            if ((icon = ItemFactory.create(iconId, ItemFactory.fallback, (short) 9000)).image != null) {
                g.drawImage(icon.image, rowX + 2 + 16, rowY + (this.rowHeight / 2), 3);
            }
            g.setColor(-3561096);
            if (this.selectedIndex == i) {
                g.setColor(-595792);
            }
            g.fillRect(rowX + 40, rowY + 5 + 4, rowWidth - 44, 12);
            if (item.kind == ArchiveItem.KIND_PLACEHOLDER) {
                Fonts.textRenderer.drawText(g, Strings.placeholderName, rowX + 42, rowY + 9, 0);
            } else {
                Fonts.textRenderer.drawText(g, item.name, rowX + 42, rowY + 9, 0);
                // Count and max are drawn right-aligned, e.g. 3/10.
                Fonts.small.drawText(g, new StringBuffer(String.valueOf(item.count)).append("/").append(item.max).toString(), (rowX + rowWidth) - 6, rowY + 9, 1);
            }
            // Converts the row's text line (rowY + 24) to screen space by subtracting the offset,
            // and draws the lower strip only inside the band from top + 36 down height - 70
            // pixels; with offset 0 and top 40, the first row's line is at 102, between 76 and
            // 186.
            if (-this.scroller.offset + rowY + 12 + 12 > this.top + 38 - 2 && -this.scroller.offset + rowY + 12 + 12 < (this.top + 38 - 2) + this.height - 70) {
                // Kind 0 with a positive duration scrolls its effect text left one pixel per frame
                // and wraps every duration frames: duration 100 and frameTick 250 start the text
                // at rowX + 5. The > 0 test also keeps the modulo from dividing by zero.
                if (item.duration > 0 && item.kind == 0) {
                    g.setClip(rowX + 40, rowY + 5 + 12, rowWidth - 44, 20);
                    Fonts.small.drawText(g, item.effect, (rowX + 55) - (GameState.frameTick % item.duration), rowY + 12 + 12, 0);
                    // Resets the clip to the list area after the narrow marquee clip.
                    applyClip(g);
                } else if (item.kind == ArchiveItem.KIND_CLAIM) {
                    // Claim, use and placeholder rows each take a 28 by 15 tile from the tile
                    // sheet, at y 0, 15 and 30, with a caption right-aligned beside it; any other
                    // kind shows its effect text plainly.
                    g.drawRegion(Draw.tileSheet, 0, 0, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
                    Fonts.title.drawText(g, Strings.claimLabel, (rowX + rowWidth) - 30, rowY + 25, 1);
                } else if (item.kind == ArchiveItem.KIND_USE) {
                    g.drawRegion(Draw.tileSheet, 0, 15, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
                    Fonts.regular.drawText(g, Strings.useLabel, (rowX + rowWidth) - 30, rowY + 25, 1);
                } else if (item.kind == ArchiveItem.KIND_PLACEHOLDER) {
                    g.drawRegion(Draw.tileSheet, 0, 30, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
                    Fonts.regular.drawText(g, Strings.placeholderLabel, (rowX + rowWidth) - 30, rowY + 25, 1);
                } else {
                    Fonts.small.drawText(g, item.effect, rowX + 42, rowY + 12 + 12, 0);
                }
            }
            rowY += this.rowHeight;
            // Dividers are drawn only between rows, never after the last one.
            if (i < archive.size() - 1) {
                g.setColor(-2573687);
                g.fillRect(rowX + 6, rowY - 1, rowWidth - 12, 2);
            }
        }
        GameState.drawBackdrop(g);
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); i++) {
                MenuButton button;
                (button = (MenuButton) this.buttons.get(i)).drawAt(g, button.posX, button.posY);
            }
            return;
        }
    }

    /**
     * The clip is the row area widened by 2 pixels, and the translation makes row coordinates
     * scroll; paint calls this once before the rows and again after each marquee.
     */
    private void applyClip(Painter g) {
        GameState.drawBackdrop(g);
        g.setClip(this.left + 30 - 2, this.top + 38 - 2, (this.width - 60) + 4, this.height - 60);
        g.translate(0, -this.scroller.offset);
    }

    public final void update() {
        this.scroller.applyMomentum();
        handleMouse();
        handleKeys();
        // In touch mode, a pending release clears the selection, so the highlight ends once
        // GameState reports it.
        if (GameState.touchMode && GameState.pendingRelease && this.selectedIndex != -1) {
            this.selectedIndex = -1;
        }
    }

    public final void handleMouse() {
        this.scroller.updateVertical();
        if (GameState.pointerPressed && archive.size() > 0) {
            int lx = this.left + 30;
            int ly = this.top + 38;
            if (GameState.hitTest(lx, ly, this.width - 60, this.height - 60)) {
                int itemIndex;
                // Row index from the tap: pointerY 150, ly 78 and offset 46 give (72 + 46) / 46 =
                // 2.
                if ((itemIndex = ((GameState.pointerY - ly) + this.scroller.offset) / this.rowHeight) >= 0 && itemIndex < archive.size()) {
                    int pick = itemIndex;
                    ArchiveItem item;
                    // A claim row sends its request on the tap itself, before the selection moves
                    // to it.
                    if ((item = (ArchiveItem) archive.get(pick)).kind == ArchiveItem.KIND_CLAIM) {
                        Net.getInstance().requestAt((byte) pick, (byte) 1);
                    }
                    this.selectedIndex = itemIndex;
                    // While the claim button is shown for a row chosen by keys, the buttons follow
                    // the tapped row; where it is not shown (the touch layout) none is added.
                    if (this.buttons.indexOf(this.closeButton) >= 0) {
                        this.refreshButtons();
                    }
                }
                // The press is consumed only when it lands inside the row area, so presses
                // elsewhere still reach super.handleMouse.
                GameState.pointerPressed = false;
            }
        }
        super.handleMouse();
    }

    public final void handleKeys() {
        boolean dirty = false;
        // Key 1 moves the selection up and key 3 moves it down; each key is released after one
        // step, so holding it does not repeat every frame.
        if (GameState.isKeyDown(1)) {
            this.selectedIndex--;
            GameState.releaseKey(1);
            dirty = true;
        } else if (GameState.isKeyDown(3)) {
            this.selectedIndex++;
            GameState.releaseKey(3);
            dirty = true;
        }
        if (dirty) {
            // Draw.clamp bounds the new index using the last row index.
            this.selectedIndex = Draw.clamp(this.selectedIndex, archive.size() - 1, false);
            refreshButtons();
            if (GameState.isTouchPointer()) {
                // With touch-pointer input the list also scrolls so the selected row sits near the
                // middle: selection 3 with height 180 gives 4*46 - 60 = 124.
                this.scroller.setOffset((this.selectedIndex + 1) * this.rowHeight - (this.height - 60) / 2);
            }
        }
        refreshFrame();
        // Focus handling runs only outside touch mode.
        if (!GameState.touchMode) {
            handleFocus();
        }
    }

    /**
     * Rebuilds the button row from the selection. For a claim row, the claim button leads and
     * becomes focused and hovered; any other row in range clears focus and hover, and an
     * out-of-range index leaves them as they were. The confirm button is added last in every case.
     */
    private void refreshButtons() {
        this.buttons.clear();
        if (this.selectedIndex >= 0 && this.selectedIndex < archive.size()) {
            ArchiveItem item;
            if ((item = (ArchiveItem) archive.get(this.selectedIndex)).kind == ArchiveItem.KIND_CLAIM) {
                this.focusedButton = this.closeButton;
                this.hoverButton = this.closeButton;
                this.buttons.add(this.closeButton);
            } else {
                this.focusedButton = null;
                this.hoverButton = null;
            }
        }
        this.buttons.add(this.confirmButton);
    }

    public static void clears() {
        archive = null;
    }
}
