/*
 * Shows a centered, scrollable panel with one row per ArchiveItem and lets the player claim a row,
 * either by tapping a claimable row or through the claim button; both send an archive request
 * carrying the row index. open must run first: it swaps in the caller's list, sizes the panel to
 * the screen, and builds the scroller and buttons. Each frame, update animates the scroller and
 * then handles clicks and keys, while drawArchive paints the rows inside the clip and offset that
 * drawHeader sets. selectedIndex is shared by drawing, input, rebuildSelection and the network
 * request.
 */
package game6;

public final class ArchiveDailyDialog extends Dialog5 {
    /**
     * Row source shared by every instance because it is static; open replaces it with the caller's
     * list, so rows reflect whatever that list holds at draw time.
     */
    public static ObjectList vecArchi;
    /**
     * Button with the claim label and command 13; rebuildSelection keeps it in children only while
     * the selected row is claimable.
     */
    private ActionButton closeButton;

    static {
        // Registers under 79 and then builds the empty list, so vecArchi exists as soon as the
        // class is loaded.
        Static.regClass(79);
        cinitclone();
    }

    public static void cinitclone() {
        vecArchi = new ObjectList("MsgArchiDaily.vecArchi");
    }

    /**
     * Example on a 240x320 screen: width 260 is cut to 240, height 180 stays, x = 120 - 120 = 0
     * and y = 160 - 90 + 13 = 83.
     */
    public final void open(String title, ObjectList localServer) {
        vecArchi.clear();
        vecArchi = localServer;
        width = 260;
        height = 180;
        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        // When the screen is shorter than the panel plus 26 pixels, the height comes from
        // Game.maxHeight minus 26.
        if (height > GameCanvas.screenHeight -
                26) {
            height = Game.maxHeight - 26;
        }
        x = GameCanvas.screenWidth / 2 - width /
                2;
        y = GameCanvas.screenHeight / 2 - height /
                2 + 13;
        rowHeight = 46;
        this.title = title;
        // The viewport starts 38 pixels below the panel top, and the scroll range is the list
        // height minus the visible band; for example, 5 rows of 46 pixels with height 180 give 230
        // - 120 = 110 pixels.
        super.scroller = new ScrollController
                (x, y + 38, width, height - 40, 0, 0, vecArchi.size() *
                        rowHeight - (height
                        - 60), false);
        closeButton = new ActionButton(Strings.claimLabel, 13, this);
        closeButton = BaseScreen.attach(closeButton, 0);
        cancelButton =
                new ActionButton
                        (Strings.closeLabel, -1, this);
        // In key mode the first row is selected and rebuildSelection fills children. In touch mode
        // the selection depends on whether the screen scrolls, and the close button becomes an
        // icon at the top-right corner, dropped 19 pixels when no other window is active.
        if (!Game.touchMode) {
            selectedIndex = 0;
            savedButton = cancelButton;
            cancelButton = BaseScreen.attach(cancelButton, 2);
            rebuildSelection();
        } else {
            if (Game.isScrollable()) {
                selectedIndex = 0;
            } else {
                selectedIndex = -1;
            }
            cancelButton.setPlacement(x + width / 2 + 72, y - 14,
                    Actor3.closeIcon, "");
            if (BaseScreen.activeWindow == null) {
                cancelButton.posY += 19;
            }
        }
        // The cancel button is added here as well, so drawArchive renders it in both input modes.
        focusButton = cancelButton;
        children.add(cancelButton);
    }

    /**
     * Command -1 closes the menu. Command 13 claims the selected row; because of the byte cast, an
     * index above 127 would wrap negative.
     */
    public final void handleCommand(int action, int id) {
        switch (action) {
        case -1:
            Game.closeMenu();
            break;

        case 13:
            Network.getInstance().sendArchiveRequest((byte) selectedIndex, (byte) 1);
            break;
        }
    }

    /**
     * Drawing order matters: first the panel and title (raised 19 pixels when a window is active),
     * then drawHeader's clip and scroll offset for the rows, and last a clip reset so the buttons
     * can draw outside the list area.
     */
    public final void drawArchive(Graphics2 g) {
        BaseScreen.drawPanel(g, x, y, width, height, 0);
        if (BaseScreen.activeWindow == null) {
            BaseScreen.drawText(g, title, x + width / 2, y, 2, 0, 8);
        } else {
            BaseScreen.drawText(g, title, x + width / 2, y - 19, 2, 0, 8);
        }
        int left = x + 30;
        int top = y + 38;
        int rowWidth = width - 60;
        drawHeader(g);
        // Each row gets a framed background with a one-pixel highlight border when selected, an
        // icon (icon 19 stands in for empty rows), and a name bar. Filled rows also show
        // "current/max" right-aligned.
        for (int index = 0; index < vecArchi.size(); index++) {
            g.setColor(0xFFA28D68);
            if (selectedIndex == index) {
                g.setColor(0xFFB47D33);
                g.fillRect(left - 1, top + 5 - 1, rowWidth + 2, rowHeight - 10 + 2);
                g.setColor(0xFFE0CF98);
            }
            g.fillRect(left, top + 5, rowWidth, rowHeight - 10);
            g.drawImage(BaseScreen.iconBg, left + 2 + 16,
                    top + rowHeight / 2, 3);
            ArchiveItem item = (ArchiveItem) vecArchi.get(index);
            short iconId = item.id;
            if (item.type == ArchiveItem.TYPE_EMPTY) {
                iconId = 19;
            }
            Frame frame;
            if ((frame = Resources.loadIcon(iconId, Resources.iconSet,
                    (short) 9000)).image != null) {
                g.drawImage(frame.image, left + 2 + 16,
                        top + rowHeight / 2, 3);
            }
            g.setColor(0xFFC9A978);
            if (selectedIndex == index) {
                g.setColor(0xFFF6E8B0);
            }
            g.fillRect(left + 40, top + 5 + 4, rowWidth - 44, 12);
            if (item.type == ArchiveItem.TYPE_EMPTY) {
                Fonts.textRenderer.drawText(g, Strings.emptySlotName, left + 42, top + 9, 0);
            } else {
                Fonts.textRenderer.drawText(g, item.name, left + 42, top + 9, 0);
                Fonts.tinyFont.drawText(g, new StringBuffer().append(item.current).append("/").append(item.max).toString(), left + rowWidth - 6, top + 9, 1);
            }
            // The status or description part is drawn only when its baseline (top + 24, minus the
            // scroll) falls between y + 36 and y + 36 + height - 70.
            if ((-scroller.position + top + 12 + 12 > y + 38 - 2) &&
                    (-scroller.position + top + 12 + 12 < y + 38 - 2 + height - 70)) {
                // For type 0 with a duration, the description scrolls left one pixel per tick and
                // restarts every duration ticks. For example, with duration 200 and tick 450, x =
                // left + 55 - 50 = left + 5.
                if ((item.duration > 0) &&
                        (item.type == 0)) {
                    // scrolling description inside its own clip
                    g.setClip(left + 40, top + 5 + 12, rowWidth - 44, 20);
                    Fonts.tinyFont.drawText(g, item.description, left + 55 - Game.frameTick % item.duration, top + 12 + 12, 0);
                    // Puts back the list-wide clip in place of the narrow description clip before
                    // the next row draws.
                    drawHeader(g);
                } else if (item.type == ArchiveItem.TYPE_CLAIMABLE) {
                    g.drawRegion(BaseScreen.spriteSheet, 0, 0,
                            28, 15, 0, left + rowWidth - 20,
                            top + 30, 3);
                    Fonts.titleFont.drawText(g, Strings.claimLabel,
                            left + rowWidth - 30, top + 25, 1);
                } else if (item.type == ArchiveItem.TYPE_DONE) {
                    g.drawRegion(BaseScreen.spriteSheet, 0, 15,
                            28, 15, 0, left + rowWidth - 20,
                            top + 30, 3);
                    Fonts.smallFont.drawText(g, Strings.doneLabel,
                            left + rowWidth - 30, top + 25, 1);
                } else if (item.type == ArchiveItem.TYPE_EMPTY) {
                    g.drawRegion(BaseScreen.spriteSheet, 0, 30,
                            28, 15, 0, left + rowWidth - 20,
                            top + 30, 3);
                    Fonts.smallFont.drawText(g, Strings.emptyLabel,
                            left + rowWidth - 30, top + 25, 1);
                } else {
                    Fonts.tinyFont.drawText(g, item.description, left + 42, top + 12 + 12, 0);
                }
            }
            // Rows are stacked by advancing top, and a divider is drawn between rows but not after
            // the last one.
            top += rowHeight;
            if (index < vecArchi.size() - 1) {
                g.setColor(0xFFD8BA89);
                g.fillRect(left + 6, top - 1, rowWidth - 12, 2);
            }
        }
        Game.resetClip(g);
        if (children != null)
            for (int buttonIndex = 0; buttonIndex < children.count();
                    buttonIndex++) {
                ActionButton button;
                (button =
                        (ActionButton) children.get
                                (buttonIndex)).render
                        (g, button.posX, button.posY);
            }
    }

    /**
     * Resets the clip, then limits drawing to the row area (2 pixels wider on each side, height -
     * 60 tall) and shifts the origin up by the scroll position, so rows placed at unscrolled
     * coordinates appear scrolled.
     */
    private void drawHeader(Graphics2 g) {
        Game.resetClip(g);
        g.setClip(x + 30 - 2, y + 38 - 2, width - 60 + 4, height -
                60);
        g.translate(0, -scroller.position);
    }

    public final void update() {
        scroller.animate();
        handleClick();
        handleKeys();
        // Runs after click and key handling: in touch mode, a press while a row is selected sets
        // the selection back to -1.
        if (Game.touchMode &&
                Game.pressed &&
                (selectedIndex != -1)) {
            selectedIndex = -1;
        }
    }

    /**
     * The row is found from the pointer plus the scroll. For example, with top 121, pointer 200
     * and scroll 30, (200 - 121 + 30) / 46 = 2, the third row. A claimable row is claimed on the
     * tap itself.
     */
    public final void handleClick() {
        scroller.updateVertical();
        if (Game.clicked &&
                (vecArchi.size() > 0)) {
            int left = x + 30;
            int top = y + 38;
            if (Game.inArea(left, top, width - 60, height - 60)) {
                int row;
                if (((row = (Game.pointerY - top +
                        scroller.position) / rowHeight) >= 0) &&
                        (row < vecArchi.size())) {
                    int target = row;
                    if (((ArchiveItem) vecArchi.get(target)).type ==
                            ArchiveItem.TYPE_CLAIMABLE) {
                        Network.getInstance().sendArchiveRequest((byte) target, (byte) 1);
                    }
                    selectedIndex =
                            row;
                    // While the claim button is shown for a row chosen by keys, the buttons follow
                    // the tapped row; where it is not shown (the touch layout) none is added.
                    if (children.indexOf(closeButton) >= 0) {
                        rebuildSelection();
                    }
                }
                // Any click inside the list area is consumed here, even below the last row, before
                // the base handler runs.
                Game.clicked = false;
            }
        }
        super.handleClick();
    }

    /**
     * Key 1 moves up and key 3 moves down, at most one step per frame, and up takes precedence.
     */
    public final void handleKeys() {
        int moved = 0;
        if (Game.isKeyDown(1)) {
            selectedIndex -= 1;
            Game.clearKey(1);
            moved = 1;
        } else if (Game.isKeyDown(3)) {
            selectedIndex += 1;
            Game.clearKey(3);
            moved = 1;
        }
        if (moved != 0) {
            selectedIndex = BaseScreen.clampIndex(selectedIndex, vecArchi.size() - 1, false);
            rebuildSelection();
            if (Game.isScrollable()) {
                // Centers the selection in the view: with selection 3 and height 180, the offset
                // is 4 * 46 - 60 = 124.
                scroller.setOffset((selectedIndex + 1) * rowHeight -
                        (height - 60) / 2);
            }
        }
        updateLayout();
        if (!Game.touchMode) {
            refreshFocus();
        }
    }

    /**
     * Rebuilds children from scratch. The claim button comes first, and becomes active and
     * selected, only for a claimable row; otherwise both references are cleared. With no valid
     * selection they are left unchanged. Cancel is always appended last.
     */
    private void rebuildSelection() {
        children.clear();
        if ((selectedIndex >= 0) &&
                (selectedIndex < vecArchi.size())) {
            ArchiveItem item;
            if ((item =
                    (ArchiveItem) vecArchi.get
                            (selectedIndex)).type ==
                    ArchiveItem.TYPE_CLAIMABLE) {
                activeButton
                        = closeButton;
                selectedButton
                        = closeButton;
                children.add(closeButton);
            } else {
                activeButton =
                        null;
                selectedButton =
                        null;
            }
        }
        children.add(cancelButton);
    }

    /**
     * After this the list is null until cinitclone creates it again.
     */
    public static void clears() {
        vecArchi = null;
    }

}
