/*
 * Scrollable list of the player's quests, where each row shows a status icon, a title line and a
 * note. The selected row's text scrolls sideways when it is too wide. refresh recomputes the
 * vertical scroll range from the quest count and, in touch mode, selects the first quest. Key and
 * touch input move the selection, and a second tap or the Open command opens a MenuWindow for the
 * selected quest. update steps the vertical scroller, the hint bar and both text scrollers, and
 * paint draws only the rows the scroll offset makes visible.
 */
package game8;

public final class ItemListScreen extends ActionBar {

    private DragScroller scroll;
    private Quest selected;
    public static Button current;
    private TextScroller nameScroller = new TextScroller(0);
    private TextScroller noteScroller = new TextScroller(0);
    private Banner hintBar = new Banner();
    private int visibleCount = 0;
    public static boolean loaded = false;

    static {
        Static.regClass(65);
        cinitclone();
    }

    public static void cinitclone() {
        loaded = false;
    }

    /**
     * visibleCount is one more than the number of whole rows that fit, so a partly scrolled row at
     * the bottom is still painted; e.g. panelHeight 200 and rowHeight 32 give 200/32+1 = 7.
     */
    public ItemListScreen(String titleText) {
        super.title = titleText;
        scroll = new DragScroller();
        pad = 4;
        rowHeight = 32;
        if (compact) rowHeight = 36;
        current = Widget.placeButton(new Button(Strings.buttonLabel, 0, this), 0);
        // Text widths are the panel width less the margin and the icon indent, 14 for the title
        // and 20 for the note, matching the x offsets paint uses.
        nameScroller = new TextScroller(panelWidth - (padding + 16 + 14));
        noteScroller = new TextScroller(panelWidth - (padding + 16 + 20));
        visibleCount = panelHeight / rowHeight + 1;
    }

    public final void activate() {
        refresh();
    }

    public final void refresh() {
        // The maximum scroll is the height of all rows less the view height, plus three paddings
        // of margin. For example, 10 quests at rowHeight 32, panelHeight 200 and padding 4 give
        // 320 − 200 + 12 = 132; with few quests the value is negative.
        int i = Player.quests.size() * rowHeight - panelHeight + padding * 3;
        scroll = new DragScroller(panelX, panelY, panelWidth, panelHeight, 0, 0, i, true);
        hintBar.place(panelX + panelWidth + padding, panelY + padding / 2, panelHeight - (padding << 1), -7967666);
        // In touch mode the first quest is preselected and its action button made active.
        // Otherwise nothing is selected (-1) until a key moves the selection.
        if (GameState.isTouchMode()) {
            selectedIndex = 0;
            if (Player.quests.size() > 0) {
                selectItem(selectedIndex);
                if (selected != null) activeButton = selected.getActionButton();
            } else {
                activeButton = null;
            }
            hoverButton = activeButton;
        } else {
            selectedIndex = -1;
        }
    }

    public final void onCommand(int key, int param) {
        switch (key) {
            case 0:
                // The Open button (0) opens the detail dialog only when a quest is selected.
                if (selected == null) return;
                openDetail();
                break;
            default:
                break;
        }
    }

    public final void paint(GfxContext g) {
        GameState.resetClip(g);
        Widget.drawPanel(g, panelX, panelY, panelWidth, panelHeight - padding, (byte) 0, 4);
        paintFrame(g);
        // Rows start two paddings down. Only rows from the one the scroll offset reaches, up to
        // visibleCount later, are visited, and curY stays in list coordinates because paintFrame
        // translated by -scrollOffset. For example, offset 70 with rowHeight 32 starts at row 2
        // with curY = 2·padding + 64.
        int baseY = (padding << 1);
        int iconX = padding + 16;
        int startIdx = scroll.scrollOffset / rowHeight;
        int endIdx = startIdx + visibleCount;
        int curY = baseY + rowHeight * startIdx;
        for (int i = startIdx; i < endIdx; i++) {
            boolean inRange = (i >= 0 && i < Player.quests.size());
            if (inRange) {
                Quest quest = (Quest) Player.quests.get(i);
                Widget.statusIcons.drawFrame(quest.status + 1, iconX + 6, curY + rowHeight / 4, 0, 3, g);
                // Sideways scrolling is drawn only for the selected row, in mode 1, and once the
                // vertical scroll has settled on its target. The clip confines text to the
                // scroller width, and paintFrame is called afterwards to reset the clip to the
                // list area.
                boolean scrolling = (nameScroller.scrolling || noteScroller.scrolling) && selectedIndex == i && GameScreen.isModeActive((byte) 1) && scroll.scrollOffset == scroll.scrollTarget;
                if (scrolling) {
                    g.setClip(iconX + 14, curY - 2, nameScroller.visibleWidth, rowHeight);
                    // Quests with status 0 show the hidden title in the small font, with the type
                    // name appended only for type 0.
                    if (quest.status == 0) {
                        Fonts.small.drawString(g, Strings.hiddenTitle + (quest.type == 0 ? quest.getTypeName() : ""), iconX + 14 - nameScroller.scrollOffset, curY - 2, 0);
                    } else {
                        Fonts.body.drawString(g, quest.title + " " + Strings.infoSeparator + " " + quest.getTypeName(), iconX + 14 - nameScroller.scrollOffset, curY - 2, 0);
                    }
                    Fonts.note.drawString(g, quest.note, iconX + 20 - noteScroller.scrollOffset, curY + GameState.lineHeight - 2 - 2, 0);
                    paintFrame(g);
                } else {
                    if (quest.status == 0) {
                        Fonts.small.drawString(g, Strings.hiddenTitle + (quest.type == 0 ? quest.getTypeName() : ""), iconX + 14, curY - 2, 0);
                    } else {
                        Fonts.body.drawString(g, quest.title + " " + Strings.infoSeparator + " " + quest.getTypeName(), iconX + 14, curY - 2, 0);
                    }
                    Fonts.note.drawString(g, quest.note, iconX + 20, curY + GameState.lineHeight - 2 - 2, 0);
                }
                if (selectedIndex == i && GameScreen.isModeActive((byte) 1)) {
                    // The cursor shifts between 0 and 2 pixels left of the icon, changing every
                    // two global ticks.
                    g.drawRegion(Widget.cursorImage, 0, 0, 12, 16, 4, iconX - GameState.tick / 2 % 3, curY + 4, 10);
                }
            }
            curY += rowHeight;
        }
        // The base bar is painted only in mode 1. The hint bar is also limited to mode 1, and
        // appears only when the list is taller than the view.
        if (GameScreen.isModeActive((byte) 1)) {
            super.paint(g);
            if (scroll.maxOffset > 0) hintBar.paint(g);
        }
    }

    private void paintFrame(GfxContext g) {
        GameState.resetClip(g);
        // Clips to the panel interior above the bottom padding. It then moves the origin to the
        // panel corner and up by the scroll offset, so rows are drawn at list coordinates.
        g.setClip(panelX - 1, panelY + 1, panelWidth + 2, panelHeight - 1 - padding - 1);
        g.translate(panelX, panelY);
        g.translate(0, -scroll.scrollOffset);
    }

    /**
     * The note scroller is stepped here. It waits 10 frames, then advances each frame, and
     * returns to 0 once it reaches extraScroll. When not scrolling, it is held at 0.
     */
    public final void update() {
        scroll.step();
        hintBar.track(scroll.scrollOffset, scroll.maxOffset);
        nameScroller.advanceScroll();
        TextScroller scroller = noteScroller;
        // The early return keeps a pass running. A finished pass or an idle scroller falls through
        // to the reset.
        if (scroller.scrolling) {
            scroller.frameCounter++;
            if (scroller.frameCounter > 10) {
                scroller.scrollOffset = scroller.scrollOffset + scroller.scrollStep;
            }
            if (scroller.scrollOffset < scroller.extraScroll) {
                return;
            }
        }
        scroller.scrollOffset = 0;
        scroller.frameCounter = 0;
    }

    public final void handleInput() {
        boolean changed = false;
        // Keys 1 and 3 move the selection up and down and are cleared, so one press moves one row.
        // Keys 0 and 2 set mode status 0.
        if (GameState.isKeyPressed(1)) {
            selectedIndex--;
            GameState.clearKey(1);
            changed = true;
        } else if (GameState.isKeyPressed(3)) {
            selectedIndex++;
            GameState.clearKey(3);
            changed = true;
        }
        if (GameState.isKeyPressed(0) || GameState.isKeyPressed(2)) {
            GameScreen.setModeStatus((byte) 0);
            GameState.clearKey(0);
            GameState.clearKey(2);
        }
        if (changed) {
            // The index is clamped against the last quest index before the quest is looked up.
            selectedIndex = Widget.clamp(selectedIndex, Player.quests.size() - 1, false);
            selectItem(selectedIndex);
            if (selected != null) {
                activeButton = selected.getActionButton();
                hoverButton = activeButton;
            }
            if (GameState.isTouchMode()) {
                // The target places the selected row near the middle of the view; e.g. index 5,
                // rowHeight 32 and panelHeight 200 give 6·32 − 100 = 92.
                scroll.setTarget((selectedIndex + 1) * rowHeight - panelHeight / 2);
            }
        }
        super.handleInput();
    }

    public final void handleTouch() {
        scroll.trackPointerY();
        if (GameState.pointerPressed && Player.quests.size() > 0 && GameState.isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
            // The tapped row is found from the pointer's y within the view plus the current scroll
            // offset, less the two margins above the first painted row.
            int idx = (GameState.pointerY - panelY + scroll.scrollOffset - (padding << 1)) / rowHeight;
            if (idx >= 0 && idx < Player.quests.size()) {
                // A tap on the already selected row opens its detail, while a tap on another row
                // only selects it.
                if (idx == selectedIndex) {
                    openDetail();
                } else {
                    selectedIndex = idx;
                }
                selectItem(selectedIndex);
                activeButton = selected.getActionButton();
            }
            // The press flag is cleared before the base class handles touch, so the base class
            // does not act on the same press.
            GameState.pointerPressed = false;
        }
        super.handleTouch();
    }

    private void selectItem(int i) {
        // ObjectList.get returns null for an out-of-range index, such as 0 on an empty list, so
        // selected can end up null.
        selected = (Quest) Player.quests.get(i);
        if (selected != null) {
            String name = selected.title + " " + Strings.infoSeparator + " " + selected.getTypeName();
            if (selected.status == 0) name = Strings.hiddenTitle;
            nameScroller.startScroll(name, Fonts.nameFont);
            noteScroller.startScroll(selected.note, Fonts.price);
        }
    }

    private void openDetail() {
        MenuWindow window = new MenuWindow();
        window.open(selected, false);
        GameState.showWindow(window);
    }

    /**
     * Resets the shared button and the loaded flag, as the static initializer does for loaded.
     */
    public static void clears() {
        current = null;
        loaded = false;
    }
}
