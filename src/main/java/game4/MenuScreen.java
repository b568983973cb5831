/*
 * Builds a centred, four-tab panel (messages with an input field and buttons, members, group info,
 * records) and binds each tab to the lists of the Effect passed in. The constructor sizes the
 * panel to the screen, lays out each tab in the same content box, and adds the tabs to `tabs` in
 * display order. `tick` and `onPress` change `selectedIndex` from the left and right keys or a
 * touch on the tab strip, then call `selectTab`. `paint` draws the parent screen, the panel, the
 * tab strip and the selected tab. The static lookups scan the main player's party members. The
 * close button in `titleLabel2` and the `needsRedraw` flag are static, shared by all instances,
 * and reset by `clears`.
 */
package game4;

/**
 * Tab i occupies `tabWidth` pixels starting at `contentX - padding`, and `tabWidth` is a quarter
 * of the strip, matching the four tabs added in the constructor.
 */
final public class MenuScreen extends ChatScreen
{
    private static Button titleLabel2;
    private Effect owner;
    public MessageListPanel itemList;
    public Frame header;
    public Grid chatBox;
    public ListPanel footer;
    public static boolean needsRedraw;
    private ObjectList childWidgets;

    public MenuScreen(final Effect owner) {
        this.childWidgets = new ObjectList();
        this.owner = owner;
        this.panelWidth = 240;
        this.panelHeight = 220;
        this.selectedIndex = 0;
        // Clamps the panel to the scaled screen. The height also leaves room for the HUD height
        // plus 10 px.
        if (this.panelWidth > ScreenSize.scaledWidth) {
            this.panelWidth = ScreenSize.scaledWidth;
        }
        if (this.panelHeight > ScreenSize.scaledHeight - GameState.hudHeight - 10) {
            this.panelHeight = ScreenSize.scaledHeight - GameState.hudHeight - 10;
        }
        // In compact mode the panel is centred vertically. Otherwise it is raised by half the HUD
        // height.
        this.panelX = ScreenSize.halfWidth - this.panelWidth / 2;
        if (GameState.compact) {
            this.panelY = ScreenSize.halfHeight - this.panelHeight / 2;
        }
        else {
            this.panelY = ScreenSize.halfHeight - this.panelHeight / 2 - GameState.hudHeight / 2;
        }
        this.tabHeight = 24;
        this.contentX = this.panelX + this.tabHeight + this.padding;
        this.contentY = this.panelY + this.tabHeight + this.padding;
        // The list height drops the tab strip and three paddings. For example, with a height of
        // 220, tabHeight 24 and padding 4, the list gets 220 - 24 - 12 = 184.
        this.listHeight = this.panelHeight - this.tabHeight - this.padding - (this.padding << 1);
        this.contentWidth = this.panelWidth - (this.tabHeight << 1) - (this.padding << 1);
        // Rounds the content width down so it splits evenly into four tabs. For example, with a
        // panel width of 230 and padding 4, contentWidth = 230 - 48 - 8 = 174, tabWidth = 182 / 4
        // = 45, and contentWidth becomes 180 - 8 = 172.
        this.tabWidth = (this.contentWidth + (this.padding << 1)) / 4;
        this.contentWidth = (this.tabWidth << 2) - (this.padding << 1);
        // Two extra rows so a partly scrolled list still fills the visible area.
        this.visibleRows = this.listHeight / GameState.cellSize + 2;
        // messages tab: bounds, input field and its buttons
        this.itemList = new MessageListPanel(Strings.messagesTitle, (byte)3);
        final MessageListPanel itemList = this.itemList;
        itemList.left = this.contentX;
        itemList.top = this.contentY;
        itemList.width = this.contentWidth;
        itemList.height = this.listHeight;
        itemList.padding = this.padding;
        itemList.rows = this.visibleRows;
        // The input field starts 60 px right of the content edge, spans the rest of the width, and
        // sits on the bottom of the list area.
        itemList.popup = new Settings(this.contentX + 60, this.contentY + this.listHeight - Settings.defaultHeight(), this.contentWidth - 60);
        itemList.popup.setHint(Strings.inputHint);
        itemList.popup.setActive(true);
        itemList.setSelection(0, (byte)0);
        // The codes 0 to 3 tell the messages tab which of its buttons fired.
        itemList.sendButton = new Button(Strings.sendLabel, 0, itemList);
        itemList.clearButton = new Button(Strings.clearLabel, 1, itemList);
        itemList.optionsButton = new Button(Strings.optionsLabel, 2, itemList);
        itemList.tabButton = new Button(Strings.messagesTitle, 3, itemList);
        // Outside compact mode, the tab button also serves as the tab's soft key.
        if (!GameState.compact) {
            itemList.softButton = itemList.tabButton;
        }
        this.tabs.add(this.itemList);
        this.header = new Frame(Strings.membersTitle, (byte)4);
        this.header.layout(this.contentX, this.contentY, this.contentWidth, this.listHeight, this.padding, this.visibleRows);
        this.tabs.add(this.header);
        // group info tab: label widths, wrapped description and scroll range
        this.chatBox = new Grid(Strings.infoTitle, (byte)5, GameScreen.mainPlayer.party);
        final Grid chatBox = this.chatBox;
        chatBox.left = this.contentX;
        chatBox.top = this.contentY;
        chatBox.width = this.contentWidth;
        chatBox.height = this.listHeight;
        chatBox.padding = this.padding;
        chatBox.rows = this.visibleRows;
        chatBox.rowHeight = GameState.cellSize + 4;
        // The static fonts must be set before the label widths below are measured with
        // `labelFont`.
        Grid.labelFont = Fonts.header;
        Grid.textFont = Fonts.plain;
        chatBox.labelWidths = new int[Strings.infoLabels.length];
        for (int i = 0; i < Strings.infoLabels.length; ++i) {
            chatBox.labelWidths[i] = Grid.labelFont.stringWidth(Strings.infoLabels[i]);
        }
        // `lines` stays null when there is no party group, which the row count below relies on.
        chatBox.lines = null;
        if (chatBox.group != null) {
            chatBox.wrapText(chatBox.group.description, this.contentWidth - 6);
        }
        // The scrollable height counts the labels, the info rows, three fixed rows and at least
        // two description lines. For example, with 4 labels, 2 info rows, 5 wrapped lines, a
        // rowHeight of 20 and a list of 184, the scroll range ends at 14 * 20 + 5 - 184 = 101.
        final int fixedRows = Strings.infoLabels.length + 3 + Strings.infoRows.length;
        chatBox.lineCount = 2;
        if (chatBox.lines != null) {
            chatBox.lineCount = chatBox.lines.length;
        }
        if (chatBox.lineCount < 2) {
            chatBox.lineCount = 2;
        }
        final int totalRows = fixedRows + chatBox.lineCount;
        chatBox.scrollBar = new ScrollBar(this.contentX, this.contentY, this.contentWidth, this.listHeight, chatBox.rowHeight, 0, totalRows * chatBox.rowHeight + 5 - this.listHeight, true);
        chatBox.scrollPos = 0;
        chatBox.joinButton = new Button(Strings.joinLabel, 1, chatBox);
        chatBox.leaveButton = new Button(Strings.leaveLabel, 2, chatBox);
        chatBox.inviteButton = new Button(Strings.inviteLabel, 3, chatBox);
        this.tabs.add(this.chatBox);
        // The records tab reuses the info title and the same content box as the other tabs.
        this.footer = new ListPanel(Strings.infoTitle, (byte)5);
        final ChatEntry footer = this.footer;
        footer.left = this.contentX;
        footer.top = this.contentY;
        footer.width = this.contentWidth;
        footer.height = this.listHeight;
        footer.padding = this.padding;
        footer.rows = this.visibleRows;
        footer.setSelection(0, (byte)0);
        this.tabs.add(this.footer);
        this.tabs.size();
        this.tabs.size();
        this.selectedIndex = 0;
        // Code 5 routes presses of this close button to `handleAction`, which refreshes the HUD.
        MenuScreen.titleLabel2 = new Button(Strings.closeLabel, 5, this);
        // In compact mode the button is drawn 13 px inside the panel's top-right corner. Otherwise
        // it is bound to soft key 2 and shown as the title label.
        if (GameState.compact) {
            MenuScreen.titleLabel2.place(this.panelX + this.panelWidth - 13, this.panelY + 13, ActorBase.icon, "");
        }
        else {
            MenuScreen.titleLabel2 = Widget.attachSoftKey(MenuScreen.titleLabel2, 2);
            this.titleLabel = MenuScreen.titleLabel2;
        }
        // Seeds `childWidgets` with the close button, which `paint` draws and `onPress` hit-tests.
        this.rebuildChildren(null, (byte)(-1));
        // The owner's lists are bound last, after every tab has been created.
        this.header.items = this.owner.members;
        this.chatBox.group = this.owner;
        this.itemList.items = this.owner.messages;
        this.footer.items = this.owner.records;
        this.firstButton = MenuScreen.titleLabel2;
    }

    /**
     * Only code 5, the close button, does anything: it refreshes the HUD, then falls through to
     * return.
     */
    public final void handleAction(final int n, final int lastTabMode) {
        switch (n) {
            case 5: {
                GameState.hud.refresh();
            }
            default: {
                return;
            }
        }
    }

    public final void paint(final ScreenGraphics g) {
        // The parent screen is painted first so this panel overlays it.
        if (this.parent != null) {
            this.parent.paint(g);
        }
        GameState.draw(g);
        ActorBase.drawPanel(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        Widget.drawBox(g, this.contentX - this.padding, this.contentY - this.padding, this.contentWidth + (this.padding << 1) - 1, this.listHeight + (this.padding << 1), (byte)0, 4);
        // Clips drawing to the tab strip so the tab caps cannot spill past the panel's rounded
        // sides.
        g.setClipRect(this.panelX + this.tabHeight / 2, this.panelY, this.panelWidth - this.tabHeight, this.tabHeight + (this.padding << 1));
        for (int i = 0; i < this.tabs.size(); ++i) {
            final ChatEntry chatEntry = (ChatEntry)this.tabs.get(i);
            int n = 0;
            if (i == this.selectedIndex) {
                n = 1;
            }
            // The tab caps come from 19-px rows of `tabLeft`, with row 1 used for the selected
            // tab. The right cap reuses the same region with transform 2 (mirror), placed 25 px
            // from the tab's right edge.
            g.drawRegion(Widget.tabLeft, 0, n * 19, 25, 19, 0, this.contentX - this.padding + i * this.tabWidth, this.panelY + this.tabHeight - 18, 0);
            g.drawRegion(Widget.tabLeft, 0, n * 19, 25, 19, 2, this.contentX - this.padding + i * this.tabWidth + this.tabWidth - 25, this.panelY + this.tabHeight - 18, 0);
            // Each tab has two icon frames: 2i when normal and 2i+1 when selected. For example,
            // selected tab 2 draws frame 5.
            Widget.icons.draw((i << 1) + n, this.contentX - this.padding + i * this.tabWidth + this.tabWidth / 2, this.panelY + this.tabHeight / 2 + 3, 0, 3, g);
            // A dirty flag, set by `setActiveItem` and cleared by `onCancel`, marks tabs with
            // unseen changes.
            if (chatEntry.dirty) {
                g.drawImage(Icons.highlight, this.contentX - this.padding + i * this.tabWidth + 5, this.panelY + 7, 0);
            }
        }
        GameState.draw(g);
        if (this.selectedTab != null) {
            GameState.draw(g);
            this.selectedTab.paint(g);
        }
        // The child buttons, here only the close button, are drawn only when the game is not
        // fullscreen.
        if (!GameState.isFullscreen()) {
            for (int j = 0; j < this.childWidgets.size(); ++j) {
                final Button button;
                (button = (Button)this.childWidgets.get(j)).drawAt(g, button.posX, button.posY);
            }
        }
    }

    public final void onCancel() {
        // The parent is cancelled before the selected tab. The selected tab's unseen-changes mark
        // is cleared because the user was on it.
        if (this.parent != null) {
            this.parent.onCancel();
        }
        if (this.selectedTab != null) {
            this.selectedTab.onCancel();
            if (this.selectedTab.dirty) {
                this.selectedTab.dirty = false;
            }
        }
        ActorBase.timer.update();
    }

    public final void tick() {
        // Keeps the old index so `selectTab` runs only when a key actually moved the selection.
        final int selectedIndex = this.selectedIndex;
        // Key 4 moves left, stopping at 0, and key 6 moves right, stopping at the last tab. The
        // else-if lets only one move happen per tick, and `consumeKey` keeps a held key from
        // repeating.
        if (GameState.keys[4]) {
            GameState.consumeKey(4);
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        }
        else if (GameState.keys[6]) {
            GameState.consumeKey(6);
            if (this.selectedIndex < this.tabs.size() - 1) {
                ++this.selectedIndex;
            }
        }
        if (selectedIndex != this.selectedIndex) {
            this.selectTab(this.selectedIndex);
        }
        if (this.selectedTab != null) {
            this.selectedTab.tick();
        }
        this.tickBase();
        this.refreshLayout();
    }

    public final void onPress() {
        // Order matters: child buttons first, then the selected tab, then the tab strip.
        if (this.childWidgets != null) {
            for (int i = 0; i < this.childWidgets.size(); ++i) {
                final Button button;
                (button = (Button)this.childWidgets.get(i)).onHit();
            }
        }
        if (this.selectedTab != null) {
            this.selectedTab.onPress();
        }
        // The hit area is the strip's width and 28 px starting 24 px above the tab bottom. The tab
        // is the touch offset divided by `tabWidth`. For example, with a tabWidth of 48, a touch
        // 100 px into the strip gives tab 2.
        if (GameState.touchActive && GameState.hitTest(this.contentX - this.padding, this.panelY + this.tabHeight - 24, this.contentWidth + (this.padding << 1), 28)) {
            final int n;
            if ((n = (GameState.touchX - (this.contentX - this.padding)) / this.tabWidth) >= 0 && n <= this.tabs.size()) {
                this.selectTab(this.selectedIndex = n);
            }
            // Clears the touch so it is not handled again on the next press.
            GameState.touchActive = false;
        }
    }

    public final void selectTab(final int selectedIndex) {
        // The index is stored before the range check, so an out-of-range value is still kept in
        // `selectedIndex`.
        this.selectedIndex = selectedIndex;
        if (selectedIndex < 0 || selectedIndex > this.tabs.size()) {
            return;
        }
        this.selectedTab = (ChatEntry)this.tabs.get(this.selectedIndex);
        // Resets the children to the close button, then calls `onClose` on the newly selected tab.
        this.rebuildChildren(null, (byte)(-1));
        this.selectedTab.onClose();
    }

    private void rebuildChildren(Button titleLabel2, final byte b) {
        // Whatever arguments are passed, the list ends up holding only the shared close button.
        this.childWidgets.clear();
        this.childWidgets.add(MenuScreen.titleLabel2);
    }

    /**
     * Returns the first party member whose id equals n. Members with id -1 are skipped even when n
     * is -1. Returns null with no party or no match.
     */
    public static Group findPlayerById(final short n) {
        if (GameScreen.mainPlayer.party == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.mainPlayer.party.members.size(); ++i) {
            final Group group;
            if ((group = (Group)GameScreen.mainPlayer.party.members.get(i)).id != -1 && group.id == n) {
                return group;
            }
        }
        return null;
    }

    public static Group findPlayerByName(final String s) {
        if (GameScreen.mainPlayer.party == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.mainPlayer.party.members.size(); ++i) {
            final Group group;
            // An exact, case-sensitive match through `compareTo`, so s must be non-null.
            if (s.compareTo((group = (Group)GameScreen.mainPlayer.party.members.get(i)).name) == 0) {
                return group;
            }
        }
        return null;
    }

    public static void removePlayerByName(final String s) {
        if (GameScreen.mainPlayer.party == null) {
            return;
        }
        for (int i = 0; i < GameScreen.mainPlayer.party.members.size(); ++i) {
            final Group group;
            // Only the first matching member is removed. Returning right away means the index
            // shift from `remove` is never seen.
            if ((group = (Group)GameScreen.mainPlayer.party.members.get(i)).name.compareTo(s) == 0) {
                GameScreen.mainPlayer.party.members.remove(i);
                return;
            }
        }
    }

    public final void setActiveItem(final ChatEntry chatEntry) {
        // Marks the entry dirty only when another tab is showing, so its tab gets the highlight.
        // `needsRedraw` is set in every case.
        if (this.selectedTab != null && this.selectedTab != chatEntry) {
            chatEntry.dirty = true;
        }
        MenuScreen.needsRedraw = true;
    }

    public static void cinitclone() {
        MenuScreen.needsRedraw = false;
    }

    public static void clears() {
        // Dropping the shared close button forces the next constructor to build a new one.
        MenuScreen.titleLabel2 = null;
        MenuScreen.needsRedraw = false;
    }

    static {
        // Registers the class under id 75, then sets the statics to their start values.
        Static.regClass(75);
        cinitclone();
    }
}
