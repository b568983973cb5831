/*
 * Shows Player.questList as a vertically scrolling list of rows, each with a number, a title and a
 * notes line, and opens a Screen for the chosen quest. layout() sizes the DragScroller from the
 * list length. updateAnimation() steps the scrolling and the two marquee labels. handleInput()
 * moves the selection by keys and updateState() moves it by pointer taps. selectItem() loads the
 * chosen quest into selectedItem and both labels, and painting translates the graphics by the
 * scroll position so rows are drawn in list coordinates.
 */
package game3;

public final class ItemListScreen extends BasePanel {

    /**
     * Supplies position, offset and maxOffset for the list; layout() rebuilds it with the current
     * list length.
     */
    private DragScroller container;

    private Quest selectedItem;

    public static ButtonWidget scrollBar;

    private ScrollingText nameLabel = new ScrollingText(0);

    private ScrollingText valueLabel = new ScrollingText(0);

    private ProgressBar progressBar = new ProgressBar();

    /**
     * Rows drawn per frame: one more than fits in height, so a partly shown row at the bottom is
     * still painted.
     */
    private int visibleCount = 0;
    
    public static boolean active;

    static {Static.regClass(65); cinitclone();}

    public static void cinitclone() { active = false; }

    public ItemListScreen(String title) {
        super.title = title;
        container = new DragScroller();
        rows = 4;
        itemHeight = 32;
        if (largeText) {
            itemHeight = 36;
        }
        scrollBar = new ButtonWidget(Strings.buttonLabel, 0, this);
        // The view widths are the panel width minus the x where each line is drawn (iconX + 14 for
        // the title, iconX + 20 for the notes), so each label covers the space left of its row.
        nameLabel = new ScrollingText(width - (padding + 16 + 14));
        valueLabel = new ScrollingText(width - (padding + 16 + 20));
        // With height 160 and itemHeight 32 this gives 6 rows.
        visibleCount = height / itemHeight + 1;
    }

    public final void layout() {
        // Scroll range is the full list height minus the visible height plus three paddings; 10
        // quests at 32 with height 200 and padding 4 gives 320 - 200 + 12 = 132, and a short list
        // gives a negative value.
        int totalHeight = Player.questList.size() * itemHeight - height + padding * 3;
        container = new DragScroller(x, y, width, height, 0, 0, totalHeight, true);
        progressBar.setBounds(x + width + padding, y + padding / 2, height - (padding << 1), -7967666);
        // In touch mode the first row is preselected and its detail screen exposed; otherwise -1
        // leaves nothing selected.
        if (Game.isTouchMode()) {
            selectedIndex = 0;
            if (Player.questList.size() > 0) {
                selectItem(selectedIndex);
                if (selectedItem != null) ((Widget) this).detailScreen = selectedItem.getDefaultScreen();
            } else {
                ((Widget) this).detailScreen = null;
            }
            ((Widget) this).lastDetailScreen = ((Widget) this).detailScreen;
        } else {
            selectedIndex = -1;
        }
    }

    public final void onAction(int id, int arg) {
        switch (id) {
            case 0: {
                // view item
                if (selectedItem == null) break;
                openItemDialog();
                break;
            }
        }
    }

    public final void paintItems(Graphics2 g) {
        Game.setGraphics(g);
        Widget.drawPanel(g, x, y, width, height - padding, (byte) 0, 4);
        paintCursor(g);
        int offsetY = padding << 1;
        int iconX = padding + 16;
        // The first row drawn comes from the scroll position: position 70 with itemHeight 32 gives
        // row 2, drawn at y 2*padding + 64 in translated coordinates.
        int startIdx = container.position / itemHeight;
        int endIdx = startIdx + visibleCount;
        int drawY = offsetY + startIdx * itemHeight;
        for (int i = startIdx; i < endIdx; i++) {
            // Indexes past the list end draw nothing, but drawY still advances.
            if (i >= 0 && i < Player.questList.size()) {
                Quest q = (Quest) Player.questList.get(i);
                Widget.digits.drawNumber(q.state + 1, iconX + 6, drawY + itemHeight / 4, 0, 3, g);
                // Rows are drawn statically unless this row is selected, mode 1 is active, the
                // scroller is at rest (position equals offset) and either label needs scrolling;
                // only then is the text clipped to the label width and shifted left by its
                // scrollPos.
                if (!nameLabel.needsScroll && !valueLabel.needsScroll || selectedIndex != i || !BaseScreen.isModeActive((byte) 1) || container.position != container.offset) {
                    if (q.state == 0) {
                        // A quest in state 0 shows the price label, followed by the type name only
                        // when its kind is 0.
                        Fonts.accent.drawString(g, new StringBuffer().append(Strings.priceLabel).append(q.kind == 0 ? q.getTypeName() : "").toString(), iconX + 14, drawY - 2, 0);
                    } else {
                        Fonts.regular.drawString(g, new StringBuffer().append(q.titleText).append(q.getTypeName()).toString(), iconX + 14, drawY - 2, 0);
                    }
                    Fonts.small.drawString(g, q.notes, iconX + 20, drawY + Game.fontOffset - 2 - 2, 0);
                } else {
                    g.clipRect(iconX + 14, drawY - 2, nameLabel.viewWidth, itemHeight);
                    if (q.state == 0) {
                        Fonts.accent.drawString(g, new StringBuffer().append(Strings.priceLabel).append(q.kind == 0 ? q.getTypeName() : "").toString(), iconX + 14 - nameLabel.scrollPos, drawY - 2, 0);
                    } else {
                        Fonts.regular.drawString(g, new StringBuffer().append(q.titleText).append(q.getTypeName()).toString(), iconX + 14 - nameLabel.scrollPos, drawY - 2, 0);
                    }
                    Fonts.small.drawString(g, q.notes, iconX + 20 - valueLabel.scrollPos, drawY + Game.fontOffset - 2 - 2, 0);
                    paintCursor(g);
                }
                if (selectedIndex == i && BaseScreen.isModeActive((byte) 1)) {
                    // The arrow bobs horizontally by animFrame / 2 % 3, giving offsets of 0, 1 or
                    // 2 pixels.
                    g.drawRegion(Widget.cursorSprite, 0, 0, 12, 16, 4, iconX - Game.animFrame / 2 % 3, drawY + 4, 10);
                }
            }
            drawY += itemHeight;
        }
        // The scroll indicator is drawn only in mode 1 and only when there is something to scroll.
        if (BaseScreen.isModeActive((byte) 1)) {
            super.paintItems(g);
            if (container.maxOffset > 0) progressBar.draw(g);
        }
    }

    /**
     * Clips to the list area in screen coordinates first, then moves the origin to the panel
     * corner raised by the scroll position, so rows can be drawn at their list y.
     */
    private void paintCursor(Graphics2 g) {
        Game.setGraphics(g);
        g.clipRect(x - 1, y + 1, width + 2, height - 1 - padding - 1);
        g.translate(x, y);
        g.translate(0, -container.position);
    }

    public final void updateAnimation() {
        container.stepScroll();
        progressBar.setProgress(container.position, container.maxOffset);
        nameLabel.step();
        // the value label scrolls after a short delay and restarts once it passes its limit
        ScrollingText label = valueLabel;
        if (label.needsScroll) {
            label.ticks++;
            if (label.ticks > 10) {
                label.scrollPos += label.speed;
            }
            // Returning keeps the current position. The reset below runs when the label needs no
            // scrolling or has reached its limit, and during the first 10 ticks the position stays
            // at 0.
            if (label.scrollPos < label.scrollLimit) {
                return;
            }
        }
        label.scrollPos = 0;
        label.ticks = 0;
    }

    public final void handleInput() {
        boolean changed = false;
        if (Game.isKeyHeld(1)) {
            // up
            selectedIndex--;
            Game.consumeKey(1);
            changed = true;
        } else if (Game.isKeyHeld(3)) {
            // down
            selectedIndex++;
            Game.consumeKey(3);
            changed = true;
        }
        // Keys 0 and 2 switch to mode 0 and both are consumed together.
        if (Game.isKeyHeld(0) || Game.isKeyHeld(2)) {
            BaseScreen.setMode((byte) 0);
            Game.consumeKey(0);
            Game.consumeKey(2);
        }
        if (changed) {
            // The new index is bounded against the last list index before the quest is loaded.
            selectedIndex = Widget.clamp(selectedIndex, Player.questList.size() - 1, false);
            selectItem(selectedIndex);
            if (selectedItem != null) {
                ((Widget) this).detailScreen = selectedItem.getDefaultScreen();
                ((Widget) this).lastDetailScreen = ((Widget) this).detailScreen;
            }
            if (Game.isTouchMode()) {
                // Centers the selected row: index 4 with itemHeight 32 and height 160 gives 160 -
                // 80 = 80.
                container.setOffset((selectedIndex + 1) * itemHeight - height / 2);
            }
        }
        super.handleInput();
    }

    public final void updateState() {
        container.updateDragX();
        if (Game.pointerPressed && Player.questList.size() > 0 && Game.pointerInside(x, y, width, height)) {
            // The row comes from the pointer's y inside the panel plus the scroll position: 50 px
            // down with position 70 and itemHeight 32 gives 120 / 32 = 3.
            int idx = (Game.pointerY - y + container.position) / itemHeight;
            if (idx >= 0 && idx < Player.questList.size()) {
                // A tap on the row that is already selected opens it; a tap on another row only
                // selects it.
                if (idx == selectedIndex) {
                    openItemDialog();
                } else {
                    selectedIndex = idx;
                }
                selectItem(selectedIndex);
                ((Widget) this).detailScreen = selectedItem.getDefaultScreen();
            }
            // The press is consumed even when it falls outside any row, so it is not handled
            // again.
            Game.pointerPressed = false;
        }
        super.updateState();
    }

    private void selectItem(int index) {
        // ObjectList.get returns null for a bad index; the labels then keep their old text.
        selectedItem = (Quest) Player.questList.get(index);
        if (selectedItem != null) {
            String title = new StringBuffer().append(selectedItem.titleText).append(selectedItem.getTypeName()).toString();
            // Unlike the painted row, the marquee title for state 0 is only the price label.
            if (selectedItem.state == 0) {
                title = Strings.priceLabel;
            }
            nameLabel.setText(title, Fonts.regularFont);
            valueLabel.setText(selectedItem.notes, Fonts.smallFont);
        }
    }

    private void openItemDialog() {
        Screen s = new Screen();
        s.setQuest(selectedItem, false);
        Game.pushScreen(s);
    }

    /**
     * Resets the static fields shared across instances.
     */
    public static void clears() { scrollBar = null; active = false; }

}
