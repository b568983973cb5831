/*
 * Shows a centered, scrollable list of archive entries, each with an icon, a name, count/max
 * progress and a state badge, and lets the player claim entries that are ready. open fills the
 * shared static list and builds the scroller and buttons. update drives scrolling, pointer clicks
 * and key moves, which all change selectedIndex, and rebuildButtons then decides from the selected
 * entry's state which buttons exist. A claim goes out through requestArchive with the row index,
 * either from a tap on a ready row or from the claim button's command 13.
 */
package game.ui;

// 档案弹窗 — 显示档案条目列表及进度，可领取
public final class ArchiveDialog extends Alerts {
    /**
     * Static and so shared by every instance: open replaces it, clears() nulls it, and render,
     * clicks and keys all index it by row.
     */
    public static ObjectList archiveList;    // 档案条目数据列表
    private Button openButton;                   // 领取按钮

    static {
        Static.regClass(79);
        cinitclone();
    }

    public static void cinitclone() {
        archiveList = new ObjectList("MsgArchiDaily.vecArchi");
    }

    // 打开弹窗，初始化布局和按钮
    public final void open(String title, ObjectList entries) {
        // The old list is cleared before it is replaced, so passing in the very list already held
        // here would empty the caller's entries.
        ArchiveDialog.archiveList.clear();
        ArchiveDialog.archiveList = entries;
        // The size is a fixed 260x180, shrunk to fit the screen; the height keeps 26 pixels of
        // headroom and originY moves down by 13, half of that.
        width = 260;
        height = 180;
        if (width > GameView.screenWidth) {
            width = GameView.screenWidth;
        }
        if (height > GameView.screenHeight - 26) {
            height = GameState.screenHeight - 26;
        }
        originX = GameView.screenWidth / 2 - width / 2;
        originY = GameView.screenHeight / 2 - height / 2 + 13;
        rowHeight = 46;
        this.title = title;
        // The maximum scroll is the total row height minus the visible list height: 5 entries give
        // 5*46 - (180-60) = 110, while 2 entries give 92 - 120 = -28.
        scroller = new ScrollController(originX, originY + 38, width, height - 40, 0, 0, entries.size() * rowHeight - (height - 60), false);
        // Command 13 reaches handleAction as a claim; the button that attachButton returns
        // replaces the original.
        openButton = new Button(Strings.claimLabel, 13, this);
        openButton = BasePacketHandler.attachButton(openButton, 0);
        closeButton = new Button(Strings.closeLabel, -1, this);
        // In the key layout the first row starts selected, and rebuildButtons adds the claim and
        // close buttons from that row's state; baseCloseButton keeps the close button from before
        // attachButton.
        if (!GameState.touchMode) {
            selectedIndex = 0;
            baseCloseButton = closeButton;
            closeButton = BasePacketHandler.attachButton(closeButton, 2);
            rebuildButtons();
        } else {
            // In the touch layout a row starts selected only when a mouse is present, and the
            // close button sits at the frame's top right, 19 pixels lower when there is no
            // fallbackImage, as the title is in render.
            if (GameState.hasMouse()) {
                selectedIndex = 0;
            } else {
                selectedIndex = -1;
            }
            closeButton.setPlacement(originX + width / 2 + 72, originY - 14, Counters.fontHolder, "");
            if (BasePacketHandler.fallbackImage == null) {
                closeButton.posY += 19;
            }
        }
        defaultButton = closeButton;
        components.add(closeButton);
    }

    // 处理按钮命令
    public final void handleAction(int command, int param) {
        // Only close (-1) and claim (13) act; the claim sends selectedIndex cast to a byte.
        switch (command) {
            case -1:
                GameState.closeMenu();
                break;
            case 13:
                Network2.getInstance().requestArchive((byte)selectedIndex, (byte)1);
                return;
        }
    }

    // 绘制面板和列表项
    public final void render(ScreenCanvas canvas) {
        // The frame and title are drawn first, the title 19 pixels higher when fallbackImage
        // exists; the rows follow in clipped, scrolled space and the buttons come last.
        BasePacketHandler.drawDialogBox(canvas, originX, originY, width, height, 0);
        if (BasePacketHandler.fallbackImage == null) {
            BasePacketHandler.drawLabel(canvas, title, originX + width / 2, originY, 2, 0, 8);
        } else {
            BasePacketHandler.drawLabel(canvas, title, originX + width / 2, originY - 19, 2, 0, 8);
        }
        int listX = originX + 30;
        int listY = originY + 38;
        int contentWidth = width - 60;
        drawFrame(canvas);
        // Each row is 46 high with a 5-pixel inset; the selected row gets a darker rectangle 1
        // pixel larger on every side, then a lighter fill on top.
        for (int i = 0; i < archiveList.size(); i++) {
            canvas.setColor(0xFFA28D68);
            if (selectedIndex == i) {
                canvas.setColor(0xFFB47D33);
                canvas.fillRect(listX - 1, listY + 5 - 1, contentWidth + 2, rowHeight - 10 + 2);
                canvas.setColor(0xFFE0CF98);
            }
            canvas.fillRect(listX, listY + 5, contentWidth, rowHeight - 10);
            canvas.drawImage(BasePacketHandler.iconSheet, listX + 2 + 16, listY + rowHeight / 2, 3);
            ArchiveItem item = (ArchiveItem) archiveList.get(i);
            short iconTileId = item.itemId;
            // Entries in the unknown state show tile 19 instead of their own icon, and below they
            // hide their name and progress too.
            if (item.state == ArchiveItem.STATE_UNKNOWN) {
                iconTileId = 19;
            }
            ImageHolder icon = TileTable.lookup(iconTileId, TileTable.defaultTable, (short) 9000);
            if (icon.image != null) {
                canvas.drawImage(icon.image, listX + 2 + 16, listY + rowHeight / 2, 3);
            }
            canvas.setColor(0xFFC9A978);
            if (selectedIndex == i) {
                canvas.setColor(0xFFF6E8B0);
            }
            canvas.fillRect(listX + 40, listY + 5 + 4, contentWidth - 44, 12);
            if (item.state == ArchiveItem.STATE_UNKNOWN) {
                Fonts.TextRenderer.draw(canvas, Strings.unknownItem, listX + 42, listY + 9, 0);
            } else {
                Fonts.TextRenderer.draw(canvas, item.name, listX + 42, listY + 9, 0);
                int maxWidth = contentWidth - 6;
                // Progress is right-aligned 6 pixels inside the row's right edge.
                Fonts.numberFont.draw(canvas, item.count + "/" + item.max, listX + maxWidth, listY + 9, 1);
            }
            // listY does not include scrolling, so subtracting scroller.position gives the detail
            // line's screen y. With originY 0 and position 0 the bounds are 36 and 146, so row 0
            // (62) and row 1 (108) pass and row 2 (154) does not.
            if (-scroller.position + listY + 12 + 12 > originY + 38 - 2
                    && -scroller.position + listY + 12 + 12 < originY + 38 - 2 + height - 70) {
                // With a positive period and state 0 the description slides left by frameTime %
                // period and restarts each period; drawFrame then sets the list clip again.
                if (item.period > 0 && item.state == 0) {
                    canvas.setClipRect(listX + 40, listY + 5 + 12, contentWidth - 44, 20);
                    Fonts.numberFont.draw(canvas, item.description, listX + 55 - GameState.frameTime % item.period, listY + 12 + 12, 0);
                    drawFrame(canvas);
                } else if (item.state == ArchiveItem.STATE_READY) {
                    canvas.drawImageRegion(BasePacketHandler.buttonSheet, 0, 0, 28, 15, 0, listX + contentWidth - 20, listY + 30, 3);
                    Fonts.buttonFont.draw(canvas, Strings.claimLabel, listX + contentWidth - 30, listY + 25, 1);
                } else if (item.state == ArchiveItem.STATE_CLAIMED) {
                    canvas.drawImageRegion(BasePacketHandler.buttonSheet, 0, 15, 28, 15, 0, listX + contentWidth - 20, listY + 30, 3);
                    Fonts.smallFont.draw(canvas, Strings.claimedLabel, listX + contentWidth - 30, listY + 25, 1);
                } else if (item.state == ArchiveItem.STATE_UNKNOWN) {
                    canvas.drawImageRegion(BasePacketHandler.buttonSheet, 0, 30, 28, 15, 0, listX + contentWidth - 20, listY + 30, 3);
                    Fonts.smallFont.draw(canvas, Strings.doneLabel, listX + contentWidth - 30, listY + 25, 1);
                } else {
                    Fonts.numberFont.draw(canvas, item.description, listX + 42, listY + 12 + 12, 0);
                }
            }
            // A divider is drawn between rows only, never after the last one.
            listY += rowHeight;
            if (i < archiveList.size() - 1) {
                canvas.setColor(0xFFD8BA89);
                canvas.fillRect(listX + 6, listY - 1, contentWidth - 12, 2);
            }
        }
        GameState.drawOverlay(canvas);
        if (components != null) {
            // Buttons are drawn last, at their own positions, so they sit over the list.
            for (int i = 0; i < components.size(); i++) {
                Button button = (Button) components.get(i);
                button.drawAt(canvas, button.posX, button.posY);
            }
        }
    }

    /**
     * Used before the rows and after each sliding description: it clips to the list area widened
     * by 2 pixels on each side and shifts drawing up by the scroll position, so rows are laid out
     * in unscrolled coordinates.
     */
    private void drawFrame(ScreenCanvas canvas) {
        GameState.drawOverlay(canvas);
        canvas.setClipRect(originX + 30 - 2, originY + 38 - 2, width - 60 + 4, height - 60);
        canvas.translate(0, -scroller.position);
    }

    // 每帧更新
    public final void update() {
        // The order is momentum, then pointer, then keys; in touch mode a frame with justTapped
        // set clears the highlight after the click has been handled.
        scroller.applyMomentum();
        handleClick();
        handleKeys();
        if (GameState.touchMode && GameState.justTapped && selectedIndex != -1) {
            selectedIndex = -1;
        }
    }

    // 处理点击
    public final void handleClick() {
        // The drag is updated first so scroller.position is current for the row math below.
        scroller.updateDragY();
        if (GameState.clicked && archiveList.size() > 0) {
            int itemsX = originX + 30;
            int itemsY = originY + 38;
            if (GameState.isPointerIn(itemsX, itemsY, width - 60, height - 60)) {
                int clickY = GameState.pointerY;
                // Maps the pointer to a content row: 100 pixels below the list top with position
                // 40 gives (100+40)/46 = 3.
                int clickedIndex = (clickY - itemsY + scroller.position) / rowHeight;
                if (clickedIndex >= 0 && clickedIndex < archiveList.size()) {
                    int archiveIndex = clickedIndex;
                    ArchiveItem item = (ArchiveItem) archiveList.get(archiveIndex);
                    // A tap on a ready row claims it at once, without going through the claim
                    // button.
                    if (item.state == ArchiveItem.STATE_READY) {
                        Network2.getInstance().requestArchive((byte) archiveIndex, (byte) 1);
                    }
                    selectedIndex = clickedIndex;
                    // While the claim button is shown for a row chosen by keys, the buttons follow
                    // the tapped row; where it is not shown (the touch layout) none is added.
                    if (components.indexOf(openButton) >= 0) {
                        rebuildButtons();
                    }
                }
                // Only a click inside the list is consumed here, so super.handleClick sees only
                // clicks outside it.
                GameState.clicked = false;
            }
        }
        super.handleClick();
    }

    // 处理键盘输入
    public final void handleKeys() {
        boolean changed = false;
        // Key 1 moves up and key 3 moves down; each key is consumed, so one press moves one row.
        if (GameState.isKeyDown(1)) {
            selectedIndex--;
            GameState.consumeKey(1);
            changed = true;
        } else if (GameState.isKeyDown(3)) {
            selectedIndex++;
            GameState.consumeKey(3);
            changed = true;
        }
        if (changed) {
            // The index is clamped against the last row and the buttons are rebuilt; with a mouse
            // the scroller centers the row, e.g. row 2 at height 180 gives (2+1)*46 - 60 = 78.
            selectedIndex = BasePacketHandler.clamp(selectedIndex, archiveList.size() - 1, false);
            rebuildButtons();
            if (GameState.hasMouse()) {
                scroller.setOffset((selectedIndex + 1) * rowHeight - (height - 60) / 2);
            }
        }
        // Hover and, in the key layout, updateInput run every frame whether the selection moved or
        // not.
        updateHover();
        if (!GameState.touchMode) {
            updateInput();
        }
    }

    private void rebuildButtons() {
        // The components are rebuilt from scratch: the claim button goes first when the selected
        // row is ready and close always goes last; an out-of-range selection leaves focusedButton
        // and hoveredButton as they were.
        components.clear();
        if (selectedIndex >= 0 && selectedIndex < archiveList.size()) {
            ArchiveItem item = (ArchiveItem) archiveList.get(selectedIndex);
            if (item.state == ArchiveItem.STATE_READY) {
                focusedButton = openButton;
                hoveredButton = openButton;
                components.add(openButton);
            } else {
                focusedButton = null;
                hoveredButton = null;
            }
        }
        components.add(closeButton);
    }

    // 清理档案数据
    public static void clears() {
        // open calls clear() on this field before replacing it, so a list must be assigned again
        // before the next open.
        archiveList = null;
    }
}
