/*
 * Shows a scrollable list of archive entries in a centred panel and lets the player pick one by
 * key, tap or click; the choice goes out through the Dispatcher. open must run first. It replaces
 * the shared static list, sizes and centres the panel, builds the DragScroller whose range comes
 * from the row count, and creates the OK (id 13) and Cancel (id -1) buttons. Each update ticks the
 * scroller, then handles mouse, then keys. Both input paths change selectedIndex, which paint
 * highlights and refreshList reads to decide whether OK joins the panel.
 */
package game10;

public final class ArchiveDialog extends MenuScreen3 {
    /**
     * Static, so every instance shares one list; open replaces it and clears sets it to null.
     */
    public static ObjectList archive;
    private MenuButton okButton;

    static {
        // Runs once at class load: registers with Static under 79, then builds a named empty list,
        // so archive is non-null before the first open.
        Static.regClass(79);
        cinitclone();
    }

    public static void cinitclone() {
        archive = new ObjectList("MsgArchiDaily.vecArchi");
    }

    /**
     * items must be non-null because its size sets the scroll range. The list held until now is
     * cleared before the field is reassigned.
     */
    public final void open(String input, ObjectList items) {
        archive.clear();
        archive = items;
        width = 260;
        height = 180;
        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        if (height > GameCanvas.screenHeight - 26) {
            height = GameState2.maxHeight - 26;
        }
        // Example on a 320x240 screen: left = 160 - 130 = 30 and top = 120 - 90 + 13 = 43, so the
        // panel sits 13 pixels below true centre.
        left = GameCanvas.screenWidth / 2 - width / 2;
        top = GameCanvas.screenHeight / 2 - height / 2 + 13;
        rowHeight = 46;
        title = input;
        // The maximum scroll is content height minus the 120-pixel visible band. Five rows give 5
        // * 46 - 120 = 110; an empty list gives -120.
        super.scroller = new DragScroller(left, top + 38, width, height - 40, 0, 0, (archive.size() * rowHeight) - (height - 60), false);
        okButton = new MenuButton(Strings.okLabel, 13, this);
        okButton = Assets.placeButton(okButton, 0);
        closeButton = new MenuButton(Strings.cancelLabel, -1, this);
        // Outside compact mode row 0 starts selected, and refreshList builds the panel with OK
        // only if that row is of the locked kind.
        if (!GameState2.compact) {
            selectedIndex = 0;
            rawCloseButton = closeButton;
            closeButton = Assets.placeButton(closeButton, 2);
            refreshList();
        } else {
            // In compact mode touch input starts on row 0, while other pointer input starts with
            // no row (-1), so nothing is highlighted.
            if (GameState2.isTouchMode()) {
                selectedIndex = 0;
            } else {
                selectedIndex = -1;
            }
            // Places the close button near the panel's top-right corner. It moves down 19 pixels
            // when there is no cursorWidget, the same shift paint uses for the title.
            closeButton.setBounds(left + width / 2 + 72, top - 14, Component.font, "");
            if (Assets.cursorWidget == null) {
                closeButton.y += 19;
            }
        }
        defaultButton = closeButton;
        panel.add(closeButton);
    }

    /**
     * OK sends the selected row index cast to a byte, so indices above 127 wrap negative. Cancel
     * closes the menu, and any other id is ignored.
     */
    public final void onButton(int button, int action) {
        switch (button) {
            case -1:
                GameState2.closeMenu();
                break;
            case 13:
                Dispatcher.getInstance().sendChoice((byte) selectedIndex, (byte) 1);
                return;
            default:
                break;
        }
    }

    public final void paint(Painter painter) {
        Assets.drawPanel(painter, left, top, width, height, 0);
        // With a cursorWidget present the title is drawn 19 pixels higher.
        if (Assets.cursorWidget == null) {
            Assets.drawIconLabel(painter, title, left + width / 2, top, 2, 0, 8);
        } else {
            Assets.drawIconLabel(painter, title, left + width / 2, top - 19, 2, 0, 8);
        }
        int rowX = left + 30;
        int rowY = top + 38;
        int rowWidth = width - 60;
        // Clips and translates before the rows, so row coordinates are content coordinates and
        // anything outside the list band is cut off.
        drawFrame(painter);
        for (int i = 0; i < archive.size(); i++) {
            painter.setColor(-6124184);
            // The selected row gets a 1-pixel border rectangle drawn first, then a lighter fill
            // over it.
            if (selectedIndex == i) {
                painter.setColor(-4948685);
                painter.fillRect(rowX - 1, rowY + 5 - 1, rowWidth + 2, rowHeight - 10 + 2);
                painter.setColor(-2044008);
            }
            painter.fillRect(rowX, rowY + 5, rowWidth, rowHeight - 10);
            painter.drawImage(Assets.frameIcon, rowX + 2 + 16, rowY + rowHeight / 2, 3);
            ArchiveItem entry;
            short itemId = (entry = (ArchiveItem) archive.get(i)).itemId;
            // Empty entries show the icon for id 19 instead of their own.
            if (entry.kind == ArchiveItem.KIND_EMPTY) {
                itemId = 19;
            }
            LoadResult result;
            // When the lookup yields no image, only the frame icon is drawn.
            if ((result = ItemFactory.lookupIcon(itemId, ItemFactory.fallbackId, (short) 9000)).image != null) {
                painter.drawImage(result.image, rowX + 2 + 16, rowY + rowHeight / 2, 3);
            }
            painter.setColor(-3561096);
            if (selectedIndex == i) {
                painter.setColor(-595792);
            }
            painter.fillRect(rowX + 40, rowY + 5 + 4, rowWidth - 44, 12);
            if (entry.kind == ArchiveItem.KIND_EMPTY) {
                Fonts.TextRenderer.drawText(painter, Strings.emptyLabel, rowX + 42, rowY + 9, 0);
            } else {
                Fonts.TextRenderer.drawText(painter, entry.name, rowX + 42, rowY + 9, 0);
                // Right-aligned 6 pixels inside the row edge, for example "3/10".
                Fonts.smallFont.drawText(painter, new StringBuffer(String.valueOf(entry.count)).append("/").append(entry.max).toString(), rowX + rowWidth - 6, rowY + 9, 1);
            }
            // The second line, at rowY + 24 in content coordinates, is drawn only when its screen
            // position lies between top + 36 and top + 36 + height - 70. With height 180 that is a
            // 110-pixel band.
            if (-super.scroller.position + rowY + 12 + 12 > top + 38 - 2 && -super.scroller.position + rowY + 12 + 12 < top + 38 - 2 + height - 70) {
                // Ticker text moves left one pixel per frame and jumps back every period frames.
                // It is clipped to a 20-pixel strip, and drawFrame then restores the list clip.
                if (entry.period > 0 && entry.kind == 0) {
                    painter.setClip(rowX + 40, rowY + 5 + 12, rowWidth - 44, 20);
                    Fonts.smallFont.drawText(painter, entry.text, rowX + 55 - GameState2.frameCounter % entry.period, rowY + 12 + 12, 0);
                    drawFrame(painter);
                } else if (entry.kind == ArchiveItem.KIND_LOCKED) {
                    // Sheet rows 0, 15 and 30 pick the 28x15 badge for the locked, open and empty
                    // kinds.
                    painter.drawRegion(Assets.sheet, 0, 0, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
                    Fonts.headerFont.drawText(painter, Strings.okLabel, rowX + rowWidth - 30, rowY + 25, 1);
                } else if (entry.kind == ArchiveItem.KIND_OPEN) {
                    painter.drawRegion(Assets.sheet, 0, 15, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
                    Fonts.font.drawText(painter, Strings.lockedLabel, rowX + rowWidth - 30, rowY + 25, 1);
                } else if (entry.kind == ArchiveItem.KIND_EMPTY) {
                    painter.drawRegion(Assets.sheet, 0, 30, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
                    Fonts.font.drawText(painter, Strings.specialLabel, rowX + rowWidth - 30, rowY + 25, 1);
                } else {
                    Fonts.smallFont.drawText(painter, entry.text, rowX + 42, rowY + 12 + 12, 0);
                }
            }
            rowY += rowHeight;
            // Separators go only between rows, never after the last.
            if (i < archive.size() - 1) {
                painter.setColor(-2573687);
                painter.fillRect(rowX + 6, rowY - 1, rowWidth - 12, 2);
            }
        }
        // The clip is reset first so the panel buttons are drawn in unscrolled screen positions.
        GameState2.resetClip(painter);
        if (panel != null) {
            for (int i = 0; i < panel.size(); i++) {
                MenuButton actor = (MenuButton) panel.get(i);
                actor.drawAt(painter, actor.x, actor.y);
            }
            return;
        }
    }

    private void drawFrame(Painter painter) {
        GameState2.resetClip(painter);
        // The clip takes a 2-pixel margin around the list area, whose width is width - 60 and
        // which begins 30 pixels in from left.
        painter.setClip(left + 30 - 2, top + 38 - 2, width - 60 + 4, height - 60);
        painter.translate(0, -super.scroller.position);
    }

    public final void update() {
        super.scroller.tick();
        handleMouse();
        handleInput();
        // In compact mode, holding the pointer down drops the selection.
        if (GameState2.compact && GameState2.pointerDown && selectedIndex != -1) {
            selectedIndex = -1;
        }
    }

    public final void handleMouse() {
        super.scroller.updateY();
        if (GameState2.mouseClicked && archive.size() > 0) {
            int actorX = left + 30;
            int actorY = top + 38;
            if (GameState2.contains(actorX, actorY, width - 60, height - 60)) {
                int newIndex;
                // Row = (mouseY - listTop + scroll) / 46. A click 100 pixels below the list top
                // with scroll 30 gives 130 / 46 = 2.
                if ((newIndex = (GameState2.mouseY - actorY + super.scroller.position) / rowHeight) >= 0 && newIndex < archive.size()) {
                    int i = newIndex;
                    ArchiveItem entry;
                    // Locked-kind rows send their choice immediately on click, without going
                    // through OK.
                    if ((entry = (ArchiveItem) archive.get(i)).kind == ArchiveItem.KIND_LOCKED) {
                        Dispatcher.getInstance().sendChoice((byte) i, (byte) 1);
                    }
                    selectedIndex = newIndex;
                    // While OK is shown for a row chosen by keys, the buttons follow the tapped
                    // row; where it is not shown (the touch layout) none is added.
                    if (panel.indexOf(okButton) >= 0) {
                        refreshList();
                    }
                }
                // The click is consumed only inside the list area; a click elsewhere stays set for
                // super.handleMouse.
                GameState2.mouseClicked = false;
            }
        }
        super.handleMouse();
    }

    public final void handleInput() {
        boolean changed = false;
        // Keys 1 and 3 move one row per press, since each key is cleared once read.
        if (GameState2.isKeyDown(1)) {
            selectedIndex--;
            GameState2.clearKey(1);
            changed = true;
        } else if (GameState2.isKeyDown(3)) {
            selectedIndex++;
            GameState2.clearKey(3);
            changed = true;
        }
        if (changed) {
            // Bounded by the last index; for an empty list the bound is -1.
            selectedIndex = Assets.clamp(selectedIndex, archive.size() - 1, false);
            refreshList();
            if (GameState2.isTouchMode()) {
                // In touch mode the selected row is centred. Row 2 gives 3 * 46 - 60 = 78.
                super.scroller.setOffset((selectedIndex + 1) * rowHeight - (height - 60) / 2);
            }
        }
        refreshState();
        if (!GameState2.compact) {
            handleTouch();
        }
    }

    /**
     * Rebuilds the panel so OK, when present, comes before close. A selection out of range, such
     * as -1, leaves focus and hover as they were and adds only close.
     */
    private void refreshList() {
        panel.clear();
        if (selectedIndex >= 0 && selectedIndex < archive.size()) {
            ArchiveItem entry;
            if ((entry = (ArchiveItem) archive.get(selectedIndex)).kind == ArchiveItem.KIND_LOCKED) {
                focusButton = okButton;
                super.hoverButton = okButton;
                panel.add(okButton);
            } else {
                focusButton = null;
                super.hoverButton = null;
            }
        }
        panel.add(closeButton);
    }

    /**
     * After this, open and paint need a new list assigned before they can use archive.
     */
    public static void clears() {
        archive = null;
    }
}
