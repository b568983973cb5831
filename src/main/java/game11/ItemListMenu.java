/*
 * Shows each quest from Player.questList as a scrollable row with a stage icon, a title line and a
 * description line. refreshSelection builds the DragScroller from the list height and, on touch
 * devices, preselects the first row. handleInput and handleTouch change selectedIndex and call
 * selectItem, which loads the selected quest's texts into the two ScrollingText tickers.
 * updateScroll advances the scroller and tickers each frame, and paint draws only the rows in
 * view, shifted by the scroll offset. Action 0, or tapping the selected row again, opens a Dialog
 * for the selected quest.
 */
package game11;

public final class ItemListMenu extends Panel4 {
    private DragScroller viewport;
    private ScrollingText nameScroll = new ScrollingText(0);
    private ScrollingText priceScroll = new ScrollingText(0);
    private ColorBar highlight = new ColorBar();
    private int visibleCount = 0;
    private QuestEntry selected;
    public static Button painter;
    public static boolean ready;
    static { Static.regClass(65); cinitclone(); }

    public static void cinitclone() {
        ready = false;
    }

    /**
     * Row height is 32, or 36 in largeMode; visibleCount is one more than the rows that fit, so a
     * partly shown bottom row is drawn too, e.g. height 200 gives 200/32+1 = 7.
     */
    public ItemListMenu(String title) {
        super.title = title;
        viewport = new DragScroller();
        columns = 4;
        rowHeight = 32;
        if (largeMode) {
            rowHeight = 36;
        }
        painter = new Button(Strings.selectLabel, 0, this);
        nameScroll = new ScrollingText(width - (margin + 16 + 14));
        priceScroll = new ScrollingText(width - (margin + 16 + 20));
        visibleCount = height / rowHeight + 1;
    }

    public final void refreshSelection() {
        // Scroll range is the total list height minus the view height plus three margins; e.g. 10
        // quests at 32 with height 200 and margin 8 give 320-200+24 = 144.
        int range = Player.questList.size() * rowHeight - height + margin * 3;
        viewport = new DragScroller(x, y, width, height, 0, 0, range, true);
        // Scroll bar sits just right of the panel and spans its height less two margins.
        highlight.drawBar(x + width + margin, y + margin / 2, height - (margin << 1), -7967666);
        // With touch, the first quest is preselected and its default command shown; without touch
        // nothing is selected (-1) until a key moves the selection.
        if (GameState.hasTouch()) {
            selectedIndex = 0;
            if (Player.questList.size() > 0) {
                selectItem(selectedIndex);
                if (selected != null) {
                    ((BaseHandler) this).leftCommand = selected.getDefaultCommand();
                }
            } else {
                ((BaseHandler) this).leftCommand = null;
            }
            ((BaseHandler) this).shownCommand = ((BaseHandler) this).leftCommand;
        } else {
            selectedIndex = -1;
        }
    }

    /**
     * Action 0 opens the selected quest's details and does nothing if none is selected; other
     * actions are ignored.
     */
    public final void handleAction(int action, int targetId) {
        switch (action) {
        case 0:
            if (selected == null) {
                return;
            }
            openDetail();
        default:
        }
    }

    public final void paint(Painter painter) {
        GameState.resetPainter(painter);
        BaseHandler.drawPanel(painter, x, y, width, height - margin, (byte)0, 4);
        drawFrame(painter);
        int rowBase = margin << 1;
        int textX = margin + 16;
        // Only rows from the one at the scroll offset up to visibleCount rows later are drawn;
        // e.g. offset 100 with rowHeight 32 gives rows 3 to 9, the first at y = 2*margin+96 in the
        // coordinates drawFrame set up.
        int startRow = viewport.offset / rowHeight;
        int endRow = startRow + visibleCount;
        int rowY = rowBase + startRow * rowHeight;
        
        for (int row = startRow; row < endRow; ++row) {
            // Rows outside the list still advance rowY so that later rows keep their positions.
            if (row < 0 || row >= Player.questList.size()) {
                rowY += rowHeight;
                continue;
            }
            QuestEntry quest = (QuestEntry) Player.questList.get(row);
            BaseHandler.indicatorImage.drawFrame(quest.stage + 1, textX + 6, rowY + rowHeight / 4, 0, 3, painter);
            
            boolean scrolling = nameScroll.scrolling || priceScroll.scrolling;
            // Plain text is drawn unless this is the selected row, mode flag 1 is set, a ticker is
            // running and the scroller has settled with offset equal to position.
            if (!scrolling || selectedIndex != row || !BaseScreen2.isModeFlagSet((byte) 1) || viewport.offset != viewport.position) {
                // Quests at stage 0 show the unknown label, with the type name appended only for
                // type 0.
                if (quest.stage == 0) {
                    String label = Strings.unknownType + (quest.type == 0 ? quest.getTypeName() : "");
                    FontSet.titleFont.drawText(painter, label, textX + 14, rowY - 2, 0);
                } else {
                    String info = quest.title + quest.getTypeName();
                    FontSet.valueFont.drawText(painter, info, textX + 14, rowY - 2, 0);
                }
                FontSet.descFont.drawText(painter, quest.description, textX + 20, rowY + GameState.lineOffset - 2 - 2, 0);
            } else {
                // the selected row scrolls its texts inside a clipped area
                painter.setClipRect(textX + 14, rowY - 2, nameScroll.maxWidth, rowHeight);
                if (quest.stage == 0) {
                    String label = Strings.unknownType + (quest.type == 0 ? quest.getTypeName() : "");
                    FontSet.titleFont.drawText(painter, label, textX + 14 - nameScroll.scrollOffset, rowY - 2, 0);
                } else {
                    String info = quest.title + quest.getTypeName();
                    FontSet.valueFont.drawText(painter, info, textX + 14 - nameScroll.scrollOffset, rowY - 2, 0);
                }
                FontSet.descFont.drawText(painter, quest.description, textX + 20 - priceScroll.scrollOffset, rowY + GameState.lineOffset - 2 - 2, 0);
                // Restores the panel clip and scroll translation in place of the narrow clip set
                // for this row, so the following rows draw normally.
                drawFrame(painter);
            }
            
            if (selectedIndex == row && BaseScreen2.isModeFlagSet((byte) 1)) {
                // Cursor shifts left by 0, 1 or 2 pixels, changing every two frames.
                int cursorOffset = (GameState.frameTick / 2) % 3;
                painter.drawRegion(BaseHandler.cursorImage, 0, 0, 12, 16, 4, textX - cursorOffset, rowY + 4, 10);
            }
            rowY += rowHeight;
        }
        
        // Base panel content, and the scroll bar when the list can scroll, are drawn only while
        // mode flag 1 is set.
        if (BaseScreen2.isModeFlagSet((byte) 1)) {
            super.paint(painter);
            if (viewport.maxOffset > 0) {
                highlight.render(painter);
            }
        }
    }

    /**
     * Resets the painter, clips to the panel interior less the bottom margin, then translates to
     * the panel origin moved up by the scroll offset, so paint can draw rows at their list
     * positions.
     */
    private void drawFrame(Painter painter) {
        GameState.resetPainter(painter);
        painter.setClipRect(x - 1, y + 1, width + 2, height - 1 - margin - 1);
        painter.translate(x, y);
        painter.translate(0, -viewport.offset);
    }

    public final void updateScroll() {
        viewport.animate();
        highlight.setScroll(viewport.offset, viewport.maxOffset);
        nameScroll.tickScroll();

        // advance the second text after a short pause, restart once it passed its limit
        ScrollingText scroll = priceScroll;
        // Example: with speed 1 and limit 40, pauseTicks passes 10 on the 11th tick, offset
        // reaches 40 on the 50th tick and then snaps back to 0 with the pause count cleared.
        if (scroll.scrolling) {
            scroll.pauseTicks++;
            if (scroll.pauseTicks > 10) {
                scroll.scrollOffset += scroll.scrollSpeed;
            }
            if (scroll.scrollOffset < scroll.scrollLimit) {
                return;
            }
        }
        scroll.scrollOffset = 0;
        scroll.pauseTicks = 0;
    }

    /**
     * Keys 1 and 3 step the selection up or down; keys 0 and 2 only set mode flag 0 and are
     * consumed.
     */
    public final void handleInput() {
        boolean moved = false;
        if (GameState.isKeyDown(1)) {
            --selectedIndex;
            GameState.clearKey(1);
            moved = true;
        } else if (GameState.isKeyDown(3)) {
            ++selectedIndex;
            GameState.clearKey(3);
            moved = true;
        }
        if (GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
            BaseScreen2.setModeFlag((byte) 0);
            GameState.clearKey(0);
            GameState.clearKey(2);
        }
        if (moved) {
            selectedIndex = BaseHandler.wrapIndex(selectedIndex, Player.questList.size() - 1, false);
            selectItem(selectedIndex);
            if (selected != null) {
                ((BaseHandler) this).leftCommand = selected.getDefaultCommand();
                ((BaseHandler) this).shownCommand = ((BaseHandler) this).leftCommand;
            }
            if (GameState.hasTouch()) {
                // On touch devices the scroller moves so the selected row's bottom edge is at
                // mid-view; e.g. index 4, rowHeight 32, height 200 gives 5*32-100 = 60.
                viewport.setPosition((selectedIndex + 1) * rowHeight - height / 2);
            }
        }
        super.handleInput();
    }

    public final void handleTouch() {
        viewport.updateY();
        if (GameState.pointerPressed && Player.questList.size() > 0 && GameState.isPointerIn(x, y, width, height)) {
            // Turns pointer Y into a row by removing the panel top and the two-margin inset and
            // adding the scroll offset; e.g. 90 below the top, offset 30, margin 8: (90+30-16)/32
            // = 3.
            int index = (GameState.pointerY - y + viewport.offset - (margin << 1)) / rowHeight;
            if (index >= 0 && index < Player.questList.size()) {
                // Tapping the row that is already selected opens its details; tapping any other
                // row only selects it.
                if (index == selectedIndex) {
                    openDetail();
                } else {
                    selectedIndex = index;
                }
                selectItem(selectedIndex);
                ((BaseHandler) this).leftCommand = selected.getDefaultCommand();
            }
            // Any press inside the panel is consumed, even one below the last row.
            GameState.pointerPressed = false;
        }
        super.handleTouch();
    }

    private void openDetail() {
        Dialog dialog = new Dialog();
        dialog.setEntry(selected, false);
        GameState.showDialog(dialog);
    }

    /**
     * An out-of-range index makes ObjectList.get return null, leaving selected null and the
     * tickers unchanged.
     */
    private void selectItem(int index) {
        selected = (QuestEntry) Player.questList.get(index);
        if (selected != null) {
            String name = selected.title + selected.getTypeName();
            if (selected.stage == 0) {
                name = Strings.unknownType;
            }
            nameScroll.startScroll(name, FontSet.TextRenderer);
            priceScroll.startScroll(selected.description, FontSet.smallFont);
        }
    }

    public static void clears() {
        painter = null;
        ready = false;
    }
}
