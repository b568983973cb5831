/*
 * Shows the quest list as a scrolling panel with one row per entry in GameState.questList. Each
 * row is drawn with a status icon, a title line and a smaller label line. A Scroller viewport
 * supplies the scroll position. Keys step selectedIndex, while a tap maps the pointer to a row.
 * Selecting a row loads its title and label into two TextScrollers, which scroll overflowing text
 * sideways, and makes the quest's default command the active one. Tapping the selected row again,
 * or action 0, opens a QuestDetailScreen for the selected quest.
 */
package unnamed;

public final class ListMenu extends BaseScreen {
    private Scroller viewport;
    private Quest selected;
    public static Button menuHandle;
    /**
     * Both text scrollers are replaced in the constructor with widths fitted to the row text.
     */
    private TextScroller titleText = new TextScroller(0);
    private TextScroller detailText = new TextScroller(0);
    private HeaderBar headerBar = new HeaderBar();
    private int visibleRows = 0;
    public static boolean initialized;

    static {
        Static.regClass(65);
        cinitclone();
    }

    public ListMenu(String label) {
        super.title = label;
        viewport = new Scroller();
        style = 4;
        // Rows are 32 pixels high, or 36 when largeRows is set.
        rowHeight = 32;

        if (largeRows)
            rowHeight = 36;

        // The button is static, so each new ListMenu replaces the shared handle.
        menuHandle = new Button(Strings.menuLabel, 0, this);
        // The title width leaves room for the margin, the 16-pixel indent and the 14-pixel title
        // offset used in paintItems. The label line uses a 20-pixel offset instead.
        titleText = new TextScroller(width - (margin + 16 + 14));
        detailText = new TextScroller(width - (margin + 16 + 20));
        // One extra row covers a part-visible row at the bottom, e.g. height 200 with 32-pixel
        // rows gives 200 / 32 + 1 = 7.
        visibleRows = height / rowHeight + 1;
    }

    public final void layoutItems() {
        // The scroll range is the content height minus the view height plus three margins, e.g. 10
        // quests of 32 pixels in a 200-pixel view with margin 4 give 320 - 200 + 12 = 132. The
        // result is negative when the list fits.
        int totalHeight = GameState.questList.size() * rowHeight - height + margin * 3;
        viewport = new Scroller(x, y, width, height, 0, 0, totalHeight, true);
        headerBar.setBounds(x + width + margin, y + margin / 2, height - (margin << 1), -7967666);

        // In keypad mode the first quest is preselected so the arrow keys have a start row. In
        // touch mode the index stays -1 until a row is tapped.
        if (Game.isKeypadMode()) {
            selectedIndex = 0;

            if (GameState.questList.size() > 0) {
                selectItem(selectedIndex);

                if (selected != null)
                    ((BaseHandler) this).command = selected.getDefaultCommand();
            } else
                ((BaseHandler) this).command = null;

            ((BaseHandler) this).activeCommand = ((BaseHandler) this).command;
        } else
            selectedIndex = -1;
    }

    /**
     * Only action 0 is handled, and only while a quest is selected. Other actions are ignored.
     */
    public final void onAction(int action, int commandIndex) {
        switch (action) {
            case 0:
                if (selected == null)
                    return;

                showItemMenu();
                return;
        }
    }

    public final void paintItems(ScreenGraphics g) {
        Game.resetClip(g);
        BaseHandler.drawPanel(g, x, y, width, height - margin,
                (byte) 0, 4);
        paintSelectionFrame(g);
        // paintSelectionFrame has just moved the origin up by the scroll position, so rows are
        // placed in content coordinates, starting two margins down.
        int _y = margin << 1;
        int _x = margin + 16;
        // Drawing starts at the first row that is at least partly visible, e.g. scroll position 70
        // with 32-pixel rows starts at row 2. Indices past the list end are skipped.
        int startRow = viewport.position / rowHeight;
        int endRow = startRow + visibleRows;
        _y += rowHeight * startRow;

        for (int i = startRow; i < endRow; i++) {
            if (i >= 0 && i < GameState.questList.size()) {
                Quest quest = (Quest) GameState.questList.get(i);
                // The icon frame is the quest state plus one.
                BaseHandler.statusIcons.drawFrame(quest.state + 1, _x + 6, _y + rowHeight / 4, 0, 3, g);
                // Text is drawn as is unless four things hold: this is the selected row, its text
                // overflows, mode 1 is active and the viewport rests at its drag offset. Only then
                // is the text clipped and shifted by the scroll offsets.
                if ((!titleText.overflowing && !detailText.overflowing) || selectedIndex != i || !ModeScreen.isModeActive((byte) 1) || viewport.position != viewport.dragOffset) {
                    // State 0 shows the hidden title instead of the real one, and adds the type
                    // name only for kind 0.
                    if (quest.state == 0)
                        Fonts.greyText.drawString(g, (new StringBuffer(String.valueOf(Strings.hiddenTitle))).append(quest.kind == 0 ? quest.getTypeName() : "").toString(), _x + 14, _y - 2, 0);
                    else
                        Fonts.boldText.drawString(g, (new StringBuffer(String.valueOf(quest.title))).append(quest.getTypeName()).toString(), _x + 14, _y - 2, 0);

                    Fonts.smallText.drawString(g, quest.label, _x + 20, (_y + Game.lineHeight) - 2 - 2, 0);
                } else {
                    g.setClip(_x + 14, _y - 2, titleText.viewWidth, rowHeight);
                    if (quest.state == 0)
                        Fonts.greyText.drawString(g, (new StringBuffer(String.valueOf(Strings.hiddenTitle))).append(quest.kind == 0 ? quest.getTypeName() : "").toString(), (_x + 14) - titleText.scrollOffset, _y - 2, 0);
                    else
                        Fonts.boldText.drawString(g, (new StringBuffer(String.valueOf(quest.title))).append(quest.getTypeName()).toString(), (_x + 14) - titleText.scrollOffset, _y - 2, 0);

                    Fonts.smallText.drawString(g, quest.label, (_x + 20) - detailText.scrollOffset, (_y + Game.lineHeight) - 2 - 2, 0);
                    paintSelectionFrame(g);
                }
                // The pointer's x offset cycles through 0, 1 and 2, changing every two frames.
                if (selectedIndex == i && ModeScreen.isModeActive((byte) 1))
                    g.drawRegion(BaseHandler.pointerImage, 0, 0, 12, 16, 4, (_x - Game.frameCounter / 2 % 3), _y + 4, 10);
            }
            _y += rowHeight;
        }

        // The inherited items and the bar are painted only in mode 1, and the bar only when the
        // list can scroll.
        if (ModeScreen.isModeActive((byte) 1)) {
            super.paintItems(g);

            if (viewport.maxPosition > 0)
                headerBar.paint(g);
        }
    }

    // clips to the list area and moves the origin to the scrolled list position
    private void paintSelectionFrame(ScreenGraphics g) {
        Game.resetClip(g);
        g.setClip(x - 1, y + 1, width + 2, height - 1 - margin - 1);
        g.translate(x, y);
        g.translate(0, -viewport.position);
    }

    public final void tick() {
        // Each tick applies scroll physics, updates the bar from the new position, and advances
        // the title scroll.
        viewport.applyPhysics();
        headerBar.update(viewport.position, viewport.maxPosition);
        titleText.updateScroll();
        // An overflowing label waits 10 ticks, then scrolls by scrollSpeed until its offset
        // reaches scrollLimit. It then resets its offset and pause counter and starts again. A
        // label that fits stays at offset 0.
        if (detailText.overflowing) {
            detailText.pauseTicks++;

            if (detailText.pauseTicks > 10)
                detailText.scrollOffset += detailText.scrollSpeed;

            if (detailText.scrollOffset < detailText.scrollLimit)
                return;
        }

        detailText.scrollOffset = 0;
        detailText.pauseTicks = 0;
    }

    public final void handleInput() {
        boolean selectionChanged = false;

        // Keys 1 and 3 step the selection up and down. Each key is released after use, so one
        // press moves one row.
        if (Game.isKeyPressed(1)) {
            selectedIndex--;
            Game.releaseKey(1);
            selectionChanged = true;
        } else if (Game.isKeyPressed(3)) {
            selectedIndex++;
            Game.releaseKey(3);
            selectionChanged = true;
        }

        // Keys 0 and 2 leave the list by switching to mode 0.
        if (Game.isKeyPressed(0) || Game.isKeyPressed(2)) {
            ModeScreen.setCurrentMode((byte) 0);
            Game.releaseKey(0);
            Game.releaseKey(2);
        }

        if (selectionChanged) {
            // The stepped index is clamped against the last list index before the row is selected.
            selectedIndex = BaseHandler.clampIndex(selectedIndex, GameState.questList.size() - 1, false);
            selectItem(selectedIndex);

            if (selected != null) {
                ((BaseHandler) this).command = selected.getDefaultCommand();
                ((BaseHandler) this).activeCommand = ((BaseHandler) this).command;
            }

            if (Game.isKeypadMode())
                viewport.setOffset((selectedIndex + 1) * rowHeight - height / 2);
        }

        super.handleInput();
    }

    public final void handleTouch() {
        viewport.updateDragX();

        if (Game.pointerReleased && GameState.questList.size() > 0 && Game.isPointerIn(x, y, width, height)) {
            // Adding the scroll position converts the tap to content space, e.g. a tap 50 pixels
            // below the top at position 70 with 32-pixel rows hits row (50 + 70) / 32 = 3.
            int index = (Game.pointerY - y + viewport.position) / rowHeight;

            if (index >= 0 && index < GameState.questList.size()) {
                // A tap on the row that is already selected opens its detail screen, while a tap
                // on any other row only selects it.
                if (index == selectedIndex)
                    showItemMenu();
                else
                    selectedIndex = index;

                selectItem(selectedIndex);
                ((BaseHandler) this).command = selected.getDefaultCommand();
            }
            // The release is consumed even when the tap misses every row, so it is not handled
            // again.
            Game.pointerReleased = false;
        }

        super.handleTouch();
    }

    private void selectItem(int index) {
        // ObjectList.get returns null for an index out of range, hence the null check.
        selected = (Quest) GameState.questList.get(index);

        if (selected != null) {
            String typeName = (new StringBuffer(String.valueOf(selected.title))).append(selected.getTypeName()).toString();

            // A quest in state 0 shows only the hidden title, without its type name.
            if (selected.state == 0)
                typeName = Strings.hiddenTitle;

            titleText.setText(typeName, Fonts.boldFont);
            detailText.setText(selected.label, Fonts.smallFont);
        }
    }

    private void showItemMenu() {
        QuestDetailScreen menu = new QuestDetailScreen();
        menu.init(selected, false);
        Game.showScreen(menu);
    }

    /**
     * Drops the shared menu handle and marks the class as not initialized.
     */
    public static void clears() {
        menuHandle = null;
        initialized = false;
    }

    public static void cinitclone() {
        initialized = false;
    }
}
