/*
 * Builds a centred clan window whose four tab panels share one content rectangle computed once in
 * the constructor. Each frame's render and update run the screen beneath first, then pass on to
 * the back button and to whichever tab selectTab last made active. Tab changes come from keys 4
 * and 6 or a tap on the tab strip, and both paths end in selectTab, which rebuilds the button list
 * and calls the tab's onShow. setActive, render and update share a per-tab needsRedraw flag that
 * marks changes in tabs not on screen with a highlight. Static helpers search and edit the member
 * list of the world's current clan.
 */
package game10;

// A tabbed clan window. Each of the four tabs is a panel fed from the clan
// given to the constructor; the selected tab is shown below the tab strip.
public final class ListPanel extends ChatTabScreen {
    /**
     * Shared by every instance: each constructor overwrites it, handleAction reacts to its id 5,
     * and clears sets it to null.
     */
    private static MenuButton backButton;
    private Clan clan;
    public ChatPanel scrollBar;
    public Frame header;
    public Grid itemList;
    public ItemListPanel2 footer;
    /**
     * Set by setActive whenever any tab reports a change; only cinitclone and clears reset it.
     */
    public static boolean dirty;
    /**
     * Buttons that get pointer input first and are drawn last; rebuildChildren keeps only the back
     * button in it.
     */
    private ObjectList children;

    static {
        Static.regClass(75);
        cinitclone();
    }

    public static void cinitclone() {
        ListPanel.dirty = false;
    }

    public ListPanel(final Clan clan) {
        this.children = new ObjectList();
        this.clan = clan;
        width = 240;
        height = 220;
        selectedIndex = 0;
        // Clamp to the screen, leaving the HUD height plus 10 px free vertically; posX and posY
        // are derived from the clamped size.
        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        if (height > GameCanvas.screenHeight - GameState2.hudHeight - 10) {
            height = GameCanvas.screenHeight - GameState2.hudHeight - 10;
        }
        posX = GameCanvas.halfWidth - width / 2;
        // Compact layout centres vertically; otherwise the window is lifted by half the HUD
        // height.
        if (GameState2.compactLayout) {
            posY = GameCanvas.halfHeight - height / 2;
        } else {
            posY = GameCanvas.halfHeight - height / 2 - GameState2.hudHeight / 2;
        }
        headerHeight = 24;
        innerX = posX + headerHeight + padding;
        innerY = posY + headerHeight + padding;
        // The content area loses the header plus three paddings in height, and two header heights
        // plus two paddings in width.
        innerHeight = height - headerHeight - padding - (padding << 1);
        innerWidth = width - (headerHeight << 1) - (padding << 1);
        // Each of the four tabs gets a quarter of the strip, then innerWidth is rounded down so
        // the strip is exactly four tab widths; e.g. with padding 3, innerWidth 187 gives rowWidth
        // (187+6)/4 = 48 and innerWidth 48*4-6 = 186.
        rowWidth = (innerWidth + (padding << 1)) / 4;
        innerWidth = (rowWidth << 2) - (padding << 1);
        // Two rows beyond those that fit completely into innerHeight.
        visibleRows = innerHeight / GameState2.cellSize + 2;

        // Tab 0 is the chat panel, with a focused text field 60 px in from the left at the bottom
        // of the content area and four buttons with ids 0 to 3.
        scrollBar = new ChatPanel(Strings.close, (byte) 3);
        final ChatPanel panel = scrollBar;
        panel.left = this.innerX;
        panel.top = this.innerY;
        panel.width = this.innerWidth;
        panel.height = this.innerHeight;
        panel.padding = padding;
        panel.visibleRows = this.visibleRows;
        panel.input = new InputField(this.innerX + 60, this.innerY + this.innerHeight - InputField.preferredHeight(),
                this.innerWidth - 60);
        panel.input.setLabel(Strings.chatPrompt);
        panel.input.setFocused(true);
        panel.select(0, (byte) 0);
        panel.actionButton = new MenuButton(Strings.chatAction, 0, panel);
        panel.optionButton = new MenuButton(Strings.chatOption, 1, panel);
        panel.extraButton = new MenuButton(Strings.chatExtra, 2, panel);
        panel.closeButton = new MenuButton(Strings.close, 3, panel);
        // Outside compact layout the panel's close button doubles as its soft key.
        if (!GameState2.compactLayout) {
            panel.softKeyButton = panel.closeButton;
        }
        tabs.add(scrollBar);

        header = new Frame(Strings.emptyText, (byte) 4);
        header.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight, padding, this.visibleRows);
        tabs.add(header);

        itemList = new Grid(Strings.settingsLabels, (byte) 5, this.clan);
        final Grid grid = itemList;
        ((ChatBubble) grid).left = this.innerX;
        grid.top = this.innerY;
        grid.width = this.innerWidth;
        ((ChatBubble) grid).height = this.innerHeight;
        grid.padding = padding;
        grid.visibleRows = this.visibleRows;
        grid.rowHeight = GameState2.cellSize + 4;
        // labelFont and valueFont are static, so this changes them for every Grid.
        Grid.labelFont = TextRenderer.smallFont;
        Grid.valueFont = TextRenderer.boldFont;
        // Widths of the info labels in the label font, measured once here.
        grid.labelWidths = new int[Strings.infoLabels.length];
        for (int i = 0; i < Strings.infoLabels.length; i++) {
            grid.labelWidths[i] = Grid.labelFont.stringWidth(Strings.infoLabels[i]);
        }
        // lines is cleared before wrapping; with no clan, or if wrapping yields nothing, lineCount
        // falls back to 2.
        grid.lines = null;
        if (grid.clan != null) {
            grid.wrapText(grid.clan.description, this.innerWidth - 6);
        }
        // Rows are the info labels, 3 extra rows, the info rows and at least 2 description lines.
        final int fixedRows = Strings.infoLabels.length + 3 + Strings.infoRows.length;
        grid.lineCount = 2;
        if (grid.lines != null) {
            grid.lineCount = grid.lines.length;
        }
        if (grid.lineCount < 2) {
            grid.lineCount = 2;
        }
        // The scroll limit is all rows times rowHeight plus 5 px minus the visible height; e.g. 20
        // rows of 14 px in a 150 px area give 280+5-150 = 135 px of scrolling.
        final int totalRows = fixedRows + grid.lineCount;
        ((ChatBubble) grid).scroller = new ScrollArea(this.innerX, this.innerY, this.innerWidth, this.innerHeight,
                grid.rowHeight, 0, totalRows * grid.rowHeight + 5 - this.innerHeight, true);
        grid.scrollOffset = 0;
        grid.primaryButton = new MenuButton(Strings.primaryAction, 1, grid);
        grid.secondaryButton = new MenuButton(Strings.secondaryAction, 2, grid);
        grid.tertiaryButton = new MenuButton(Strings.tertiaryAction, 3, grid);
        tabs.add(itemList);

        // Tab 3 uses the same content rectangle and starts at row 0.
        footer = new ItemListPanel2(Strings.settingsLabels, (byte) 5);
        final ChatBubble list = footer;
        list.left = this.innerX;
        list.top = this.innerY;
        list.width = this.innerWidth;
        list.height = this.innerHeight;
        list.padding = padding;
        list.visibleRows = this.visibleRows;
        list.select(0, (byte) 0);
        tabs.add(footer);
        tabs.size();
        tabs.size();
        selectedIndex = 0;
        // Id 5 sends presses to handleAction, which resets the shared panel.
        ListPanel.backButton = new MenuButton(Strings.confirmLabel, 5, this);
        // Compact layout shows the button as a close icon 13 px inside the window's top-right
        // corner; otherwise it becomes the wrapped soft-key button.
        if (GameState2.compactLayout) {
            ListPanel.backButton.setPosition(posX + width - 13, posY + 13, Component.closeIcon, "");
        } else {
            ListPanel.backButton = Assets.wrapButton(ListPanel.backButton, 2);
            softKeyButton = ListPanel.backButton;
        }
        // Seeds the child list before any tab has been selected.
        rebuildChildren(null, (byte) -1);

        // Populate the tab data with the clan's actual content. 
        ((ChatBubble) this.header).details = this.clan.members;
        // clan must be non-null here, since its fields are read directly.
        this.itemList.clan = this.clan;
        ((ChatBubble) this.scrollBar).details = this.clan.chatMembers;
        ((ChatBubble) this.footer).details = this.clan.achievements;
        // The back button also serves as the escape action.
        escapeButton = ListPanel.backButton;
    }
	
	/**
	 * Only action 5, from the back button, does anything.
	 */
	public void handleAction(final int n, final int n2) {
        switch (n) {
            case 5: {
                GameState2.panel.reset();
            }
        }
    }

    public void render(final Painter g) {
        // The screen underneath is painted first and the overlay drawn over it, so this window
        // appears on top.
        if (super.parent != null) {
            super.parent.render(g);
        }
        GameState2.paintOverlay(g);
        Component.drawWindow(g, posX, posY, width, height);
        Assets.drawFrame(g, innerX - padding, innerY - padding, innerWidth + (padding << 1) - 1,
                innerHeight + (padding << 1), (byte) 0, 4);
        // Clip to the tab strip: half a header height in from each side, one header plus two
        // paddings tall.
        g.setClip(posX + headerHeight / 2, posY, width - headerHeight, headerHeight + (padding << 1));
        for (int i = 0; i < tabs.size(); ++i) {
            final ChatBubble chatBubble = (ChatBubble) tabs.get(i);
            // n picks the tab image row (0 normal, 1 selected) and the label frame 2*i+n.
            int n = 0;
            if (i == selectedIndex) {
                n = 1;
            }
            // Each tab is a 25 px left cap and a mirrored (transform 2) right cap placed at the
            // two ends of its rowWidth slot.
            g.drawRegion(Assets.tabImage, 0, n * 19, 25, 19, 0, innerX - padding + i * rowWidth, posY + headerHeight - 18, 0);
            g.drawRegion(Assets.tabImage, 0, n * 19, 25, 19, 2, innerX - padding + i * rowWidth + rowWidth - 25, posY + headerHeight - 18, 0);
            Assets.tabLabel.drawAt((i << 1) + n, innerX - padding + i * rowWidth + rowWidth / 2, posY + headerHeight / 2 + 3, 0, 3, g);
            // Tabs flagged by setActive show a highlight until update clears the flag while that
            // tab is active.
            if (chatBubble.needsRedraw) {
                g.drawImage(ItemPanel.highlightImage, innerX - padding + i * rowWidth + 5, posY + 7, 0);
            }
        }
        GameState2.paintOverlay(g);
        if (activeTab != null) {
            GameState2.paintOverlay(g);
            activeTab.paint(g);
        }
        // While paused the buttons are not drawn.
        if (GameState2.isPaused()) {
            return;
        }
        for (int j = 0; j < children.size(); ++j) {
            final MenuButton menuButton = (MenuButton) children.get(j);
            menuButton.draw(g, menuButton.posX, menuButton.posY);
        }
    }

    public void update() {
        if (super.parent != null) {
            super.parent.update();
        }
        if (activeTab != null) {
            activeTab.update();
            // Clearing the flag here means only tabs not on screen keep their highlight.
            if (activeTab.needsRedraw) {
                activeTab.needsRedraw = false;
            }
        }
        Component.updater.step();
    }

    public void handleKeys() {
        // The old index is kept so selectTab, and with it onShow, runs only on a real change.
        int selectedIndex = this.selectedIndex;
        // Key 4 steps to the previous tab and key 6 to the next, clamped to 0..tabs.size()-1; each
        // key is consumed so it is handled once.
        if (GameState2.keyStates[4]) {
            GameState2.consume(4);
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        } else if (GameState2.keyStates[6]) {
            GameState2.consume(6);
            if (this.selectedIndex < tabs.size() - 1) {
                ++this.selectedIndex;
            }
        }
        if (selectedIndex != this.selectedIndex) {
            this.selectTab(this.selectedIndex);
        }
        if (activeTab != null) {
            activeTab.handleKeys();
        }
        // Base processing and tab layout run after the open tab has had the keys.
        this.updateBase();
        this.layoutTabs();
    }

    public void handleMouse() {
        // Buttons get the pointer first, then the open tab, then the tab strip.
        if (children != null) {
            for (int i = 0; i < children.size(); ++i) {
                final MenuButton menuButton;
                (menuButton = (MenuButton) children.get(i)).handleInput();
            }
        }
        if (activeTab != null) {
            activeTab.handleMouse();
        }
        // The strip hit box starts 24 px above the header bottom and is 28 px tall; the tab is the
        // pointer's offset divided by rowWidth, e.g. 100 px in with rowWidth 48 gives tab 2. The
        // tap is consumed whether or not it lands on a tab.
        if (GameState2.tapped && GameState2.isInside(innerX - padding, posY + headerHeight - 24, innerWidth + (padding << 1), 28)) {
            final int n;
            if ((n = (GameState2.pointerX - (innerX - padding)) / rowWidth) >= 0 && n <= tabs.size()) {
                this.selectTab(selectedIndex = n);
            }
            GameState2.tapped = false;
        }
    }

    public void selectTab(final int n) {
        // The child list is rebuilt before the new tab's onShow runs.
        selectedIndex = n;
        if (n >= 0 && n <= tabs.size()) {
            activeTab = (ChatBubble) tabs.get(n);
            this.rebuildChildren(null, (byte) -1);
            activeTab.onShow();
        }
    }

    /**
     * Both arguments are ignored; the list always ends up holding just the back button.
     */
    private void rebuildChildren(final MenuButton tag, final byte b) {
        this.children.clear();
        this.children.add(ListPanel.backButton);
    }

    /**
     * Linear scan of the current clan's members; entries with identity -1 never match, so asking
     * for -1 returns null, as does having no current clan.
     */
    public static Combatant findByIdentity(final short n) {
        if (GameScreen.world.currentClan == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.world.currentClan.members.size(); ++i) {
            final Combatant combatant;
            if ((combatant = (Combatant) GameScreen.world.currentClan.members.get(i)).identity != -1 && combatant.identity == n) {
                return combatant;
            }
        }
        return null;
    }

    /**
     * Returns the first member whose name equals s exactly (compareTo gives 0), or null without a
     * clan; s must be non-null.
     */
    public static Combatant findByName(final String s) {
        if (GameScreen.world.currentClan == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.world.currentClan.members.size(); ++i) {
            final Combatant combatant = (Combatant) GameScreen.world.currentClan.members.get(i);
            if (s.compareTo(combatant.name) == 0) {
                return combatant;
            }
        }
        return null;
    }

    /**
     * Removes only the first member with that name and stops; does nothing without a current clan.
     */
    public static void removeByName(final String s) {
        if (GameScreen.world.currentClan != null) {
            for (int i = 0; i < GameScreen.world.currentClan.members.size(); ++i) {
                if (((Combatant) GameScreen.world.currentClan.members.get(i)).name.compareTo(s) == 0) {
                    GameScreen.world.currentClan.members.remove(i);
                    return;
                }
            }
        }
    }

    // Marks a tab other than the open one as changed.
    public void setActive(final ChatBubble chatBubble) {
        // With no open tab nothing is flagged, but dirty is set in every case.
        if (activeTab != null && activeTab != chatBubble) {
            chatBubble.needsRedraw = true;
        }
        ListPanel.dirty = true;
    }

    /**
     * After this a new ListPanel must be built before the back button exists again.
     */
    public static void clears() {
        ListPanel.backButton = null;
        ListPanel.dirty = false;
    }
}
