/*
 * Shows chat conversations as a row of tabs above a scrolling list of message lines. addMessageAt
 * sends each message to the tab whose name matches its first string, creating the tab when none
 * does. selectTab makes a tab active, scrolls it to its newest line and links its input field to
 * the send button. handleInput and onClick change the tab or the scroll, and paint lays the tabs
 * out around the wider selected tab, drawing only the rows near the scroll offset. tabs,
 * selectedIndex and activeTab are shared by these methods, and activeTab is set only in selectTab.
 */
package game11;

public class ChatPanel extends BaseScreen2 {

    public int posX;
    public int posY;
    public int width;
    public int height;
    public int padding;
    public int innerX;
    public int innerY;
    public int innerWidth;
    public int innerHeight;
    /**
     * tabWidth is also the margin around the message area and the unit for the tab strip's height.
     */
    public int tabWidth;
    public int visibleRows;
    /**
     * Width of the selected tab; every other tab is drawn half as wide.
     */
    public int tabSpacing;
    public ObjectList tabs;
    public ChatItem activeTab;
    public int selectedIndex;
    /**
     * Vertical scroller for message rows; its height is the furthest scroll position, rows times
     * rowHeight minus the visible height.
     */
    private DragScroller contentScroll;
    /**
     * Horizontal scroller for the tab strip, read as an x shift in paint and onClick.
     */
    private DragScroller tabScroll;
    private Button titleButton;
    private Button firstButton;
    private Button thirdButton;
    /**
     * scrollOffset and lastRow are the first and last row indices paint tries to draw.
     */
    private int scrollOffset;
    private int lastRow;

    public ChatPanel() {
        tabs = new ObjectList("ChatTabScreen.vecTabChat");
        selectedIndex = 0;
        width = 225;
        height = 194;
        padding = 5;

        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        // The panel is kept 10 pixels clear of the bottom bar.
        if (height > GameCanvas.screenHeight - GameState.bottomBarHeight - 10) {
            height = GameCanvas.screenHeight - GameState.bottomBarHeight - 10;
        }
        posX = GameCanvas.halfWidth - (width / 2);
        // Touch layouts centre the panel vertically; others also raise it by half the bottom bar.
        if (GameState.touchLayout) {
            posY = GameCanvas.halfHeight - (height / 2);
        } else {
            posY = GameCanvas.halfHeight - (height / 2) - GameState.bottomBarHeight / 2;
        }
        tabWidth = 24;
        innerX = posX + tabWidth + padding;
        innerY = posY + tabWidth + padding;
        // With the defaults, the message area is 194-24-15 = 155 high and 225-48-10 = 167 wide.
        innerHeight = height - tabWidth - padding - (padding << 1);
        innerWidth = width - (tabWidth << 1) - (padding << 1);
        // The two extra rows cover rows that are partly visible at both edges.
        visibleRows = innerHeight / GameState.rowHeight + 2;
        contentScroll = new DragScroller();
        tabScroll = new DragScroller();
        tabSpacing = 60;
        // Button ids 0 to 3 match the cases of onAction.
        titleButton = new Button(Strings.tabLabel, 0, this);
        if (GameState.touchLayout) {
            titleButton.setLayout(posX + width - tabWidth / 2, posY + tabWidth / 10 + padding / 2 + 2 * (tabWidth / 5), Anchor.bottomAnchor, "");
        } else {
            titleButton = BaseHandler.attach(titleButton, 1);
        }
        focusedButton = titleButton;
        defaultButton = focusedButton;
        firstButton = new Button(new StringBuffer(String.valueOf(Strings.tabLabel)).append(" ").append(Strings.suffixA).toString(), 1, this);
        new Button(new StringBuffer(String.valueOf(Strings.tabLabel)).append(" ").append(Strings.suffixB).toString(), 2, this);
        thirdButton = new Button(Strings.thirdLabel, 3, this);
    }

    public final void setGameMode() {
        GameState.gameMode = 2;
    }

    /**
     * Trims histories, then re-selects the current tab so its scroll is reset, before the base
     * class enters.
     */
    public final void enterFrom(BaseScreen2 screen) {
        ChatPanel panel;
        int i;
        
        panel = this;
        // Trim long histories of ordinary tabs back to their last 30 lines
        for (i = 0; i < panel.tabs.size(); i++) {
            ChatItem item;
            
            item = (ChatItem) panel.tabs.get(i);
            // Modes 3 and 5 are never trimmed. A tab with 45 lines loses its oldest 15, and
            // trimming starts only past 40 lines.
            if (item.mode != 3 && item.mode != 5 && item.detailList.size() > 40) {
                int extra;
                
                extra = item.detailList.size() - 30;
                for (int j = 0; j < extra; j++) {
                    item.detailList.remove(0);
                }
            }
        }
        selectTab(selectedIndex);
        super.enterFrom(screen);
    }

    public void onAction(int i, int j) {
        ChatPanel panel;
        
        switch (i) {
            case 0:
                panel = this;
                firstButton.press();
                return;
            case 1:
                // Hands control back to the parent, giving it its own parent, or pops the screen
                // stack when there is no parent.
                if (super.parent != null) {
                    super.parent.enterFrom(((BaseScreen2) super.parent).parent);
                    return;
                }
                GameState.screenStack.goBack();
                return;
            case 2:
                // Tab 0 cannot be closed; closing it acts like pressing firstButton.
                if (selectedIndex == 0) {
                    firstButton.press();
                    return;
                }
                if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
                    tabs.remove(selectedIndex);
                }
                // The clamp is bounded by the new last index after the removal.
                selectedIndex = BaseHandler.clamp(selectedIndex, tabs.size() - 1, false);
                selectTab(selectedIndex);
                if (tabs.size() == 1 && !GameState.touchLayout) {
                    titleButton.text = Strings.tabLabel;
                    return;
                }
                break;
            case 3:
                // Sends only when the active tab has an input field, passing the world label.
                if (activeTab != null && ((ChatItem) activeTab).inputField != null) {
                    activeTab.sendText(GameScreen.world.label);
                }
                break;
        }
    }

    public void paint(Painter graphics) {
        if (super.parent != null) {
            // The parent screen is drawn first, so the panel overlays it.
            super.parent.paint(graphics);
        }
        GameState.paintHud(graphics);
        Anchor.drawFrame(graphics, posX, posY, width, height);
        BaseHandler.drawBox(graphics, innerX - padding, innerY - padding, innerWidth + (padding << 1), innerHeight + (padding << 1), (byte) 0, 4);
        // The tab strip is clipped to the top band and shifted left by tabScroll.offset.
        graphics.setClip(posX + tabWidth / 2, posY, width - tabWidth, tabWidth + (padding << 1));
        graphics.translate(-tabScroll.offset, 0);
        int i = innerX;
        // Tabs before the selected one run rightward 30 pixels apart. Tabs after it start one
        // half-width further on to make room for the 60-pixel selected tab. With selected index 1,
        // tab 0 is at innerX, the selected tab covers innerX+30 to +90, and tab 2 starts at
        // innerX+90.
        for (int j = 0; j < selectedIndex && j < tabs.size(); j++) {
            ChatItem temp;
            int k;
            
            temp = (ChatItem) tabs.get(j);
            k = 2;
            // An unread tab blinks, using style 1 for 4 ticks out of every 8, shifted by its
            // blinkTimer.
            if (temp.unread && (temp.blinkTimer + GameState.tickCount) % 8 < 4) {
                k = 1;
            }
            BaseHandler.drawBox(graphics, i, posY + tabWidth / 10 + padding / 2, tabSpacing / 2, 4 * (tabWidth / 5), (byte) 1, k);
            FontSet.font.drawText(graphics, temp.shortName, i + 2, posY + tabWidth / 10 + padding / 2 + 2, 0);
            i += tabSpacing / 2;
        }
        
        for (int j = tabs.size() - 1; j > selectedIndex && (j < tabs.size() && j >= 0); j--) {
            ChatItem temp;
            int k;
            
            temp = (ChatItem) tabs.get(j);
            k = 2;
            if (temp.unread && (temp.blinkTimer + GameState.tickCount) % 8 < 4) {
                k = 1;
            }
            BaseHandler.drawBox(graphics, innerX + tabSpacing / 2 + j * (tabSpacing / 2), posY + tabWidth / 10 + padding / 2, tabSpacing / 2 + 1, 4 * (tabWidth / 5), (byte) 1, k);
            FontSet.font.drawText(graphics, temp.shortName, innerX + tabSpacing / 2 + j * (tabSpacing / 2) + 4, posY + tabWidth / 10 + padding / 2 + 2, 0);
        }
        
        if (activeTab != null) {
            BaseHandler.drawBox(graphics, innerX + tabSpacing / 2 * selectedIndex, posY + tabWidth / 10 + padding / 2, tabSpacing, 4 * (tabWidth / 5), (byte) 1, 4);
            
            int iconX = 0;
            // Tab 0 shows a state icon when the game is not idle, and its name moves 9 pixels
            // right to clear it.
            if (selectedIndex == 0 && !GameState.isIdle()) {
                iconX = 9;
                Colors.chatIcons.drawIcon(GameState.iconState == 0 ? GameState.iconFrame : 3, innerX + tabSpacing / 2 * selectedIndex + 9, posY + tabWidth / 10 + padding / 2 + 2 + 5, 0, 3, graphics);
            }
            
            FontSet.nameFont.drawText(graphics, activeTab.displayName, innerX + tabSpacing / 2 * selectedIndex + tabSpacing / 2 + iconX, posY + tabWidth / 10 + padding / 2 + 2, 2);
            GameState.paintHud(graphics);
            if (((ChatItem) activeTab).inputField != null) {
                ((ChatItem) activeTab).inputField.paint(graphics);
            }
            
            // The clip leaves out the input field's height, or grows by padding when there is no
            // input field.
            graphics.setClip(innerX - padding, innerY - padding, innerWidth + (padding << 1), innerHeight - (((ChatItem) activeTab).inputField != null ? ((ChatItem) activeTab).inputField.height : -padding) + 2);
            graphics.translate(0, -contentScroll.offset);
            // Only rows near the offset are drawn. With rowHeight 12 and offset 60, drawing starts
            // at row 3 and runs to 3 plus visibleRows, skipping indices outside the list.
            scrollOffset = contentScroll.offset / GameState.rowHeight - 2;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            lastRow = scrollOffset + visibleRows;
            for (int j = scrollOffset; j <= lastRow; j++) {
                if (j >= ((ChatItem) activeTab).detailList.size() || j < 0) {
                    continue;
                }
                ChatLine line;
                
                line = (ChatLine) ((ChatItem) activeTab).detailList.get(j);
                BaseHandler.resolve(line.icon).draw(graphics, line.offsetX, innerX, innerY + j * GameState.rowHeight, 0);
            }
        }
        GameState.paintHud(graphics);
        super.paint(graphics);
        // The background is painted only when the content can scroll.
        if (activeTab != null && contentScroll.height > 0) {
            activeTab.background.paint(graphics);
        }
    }

    /**
     * Updates the parent, both scrollers, the tab background (with the current offset and range)
     * and the input field.
     */
    public void onLeave() {
        if (super.parent != null) {
            super.parent.onLeave();
        }
        tabScroll.updateY();
        contentScroll.updateY();
        if (activeTab != null) {
            activeTab.background.setScroll(contentScroll.offset, contentScroll.height);
        }
        if (((ChatItem) activeTab).inputField != null) {
            ((ChatItem) activeTab).inputField.update();
        }
        super.onLeave();
    }

    public void handleInput() {
        
        int i = selectedIndex;
        // Only one key is handled per call, checked in the order 4, 6, 2, 8, and that key is
        // consumed.
        if (GameState.keyDown[4]) {
            GameState.consumeKey(4);
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        } else if (GameState.keyDown[6]) {
            GameState.consumeKey(6);
            if (selectedIndex < tabs.size() - 1) {
                selectedIndex++;
            }
        } else if (GameState.keyDown[2]) {
            GameState.consumeKey(2);
            // Scrolling moves one row per key press and stays between 0 and the scroll range.
            contentScroll.position -= GameState.rowHeight;
            if (contentScroll.position < 0) {
                contentScroll.position = 0;
            }
        } else if (GameState.keyDown[8]) {
            GameState.consumeKey(8);
            contentScroll.position += GameState.rowHeight;
            if (contentScroll.position > contentScroll.height) {
                contentScroll.position = contentScroll.height;
            }
        }
        if (i != selectedIndex) {
            selectTab(selectedIndex);
            // Centres the selected tab: tab 3 spans innerX+90 to +150, so its centre at innerX+120
            // minus half the panel width becomes the scroll target.
            tabScroll.setPosition(innerX + selectedIndex * tabSpacing / 2 + tabSpacing / 2 - width / 2);
        }
        ChatPanel panel = this;
        super.handleInput();
        postInput();
    }


    /**
     * Runs only the base-class input handling, without the key handling of this class's
     * handleInput.
     */
    public final void updateBase() {
        super.handleInput();
    }

    public void onClick() {
        
        tabScroll.updateX();
        contentScroll.animate();
        // Hits in the tab band are mapped to a tab index through the tab scroll offset.
        if (GameState.isPointerIn(posX + tabWidth / 2, posY, width - tabWidth, tabWidth + (padding << 1))) {
            int i;
            
            // Tabs after the selected one are shifted by the wider selected tab
            if ((i = (tabScroll.offset + GameState.pointerX - innerX) / (tabSpacing / 2)) > selectedIndex) {
                i--;
            }
            // With selected index 1 and offset 0, a touch at innerX+100 gives 3, lowered to 2, the
            // tab drawn from innerX+90. A touch at innerX+70 gives 2, lowered to 1, the selected
            // tab, so nothing changes.
            if (i >= 0 && i < tabs.size() && i != selectedIndex) {
                selectTab(i);
            }
        }
        if (((ChatItem) activeTab).inputField != null) {
            ((ChatItem) activeTab).inputField.handleTouch();
        }
        super.onClick();
    }

    /**
     * Forwards the update to the active input field before the base class.
     */
    public final void onUpdate(int i) {
        if (((ChatItem) activeTab).inputField != null) {
            ((ChatItem) activeTab).inputField.onUpdate(i);
        }
        super.onUpdate(i);
    }

    public final void updateScroll(int i, byte flag) {
        
        // j is the height left for rows once the input field is subtracted.
        int j = innerHeight;
        if (((ChatItem) activeTab).inputField != null) {
            j -= ((ChatItem) activeTab).inputField.height;
        }
        if (activeTab != null) {
            if (flag == 1) {
                int temp = contentScroll.position;
                int k = 0;
                // k is 0 when the view is at either end, 1 when it is more than innerHeight above
                // the range end, and 2 when it is within innerHeight of the end.
                if (temp != 0 && temp != contentScroll.height) {
                    if (temp < contentScroll.height - innerHeight) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                }
                if (contentScroll == null) {
                    contentScroll = new DragScroller(innerX, innerY, innerWidth, j, 0, 0, ((ChatItem) activeTab).detailList.size() * GameState.rowHeight - j, true);
                } else {
                    // The range is recomputed for the current line count. For example, 20 lines of
                    // 12 pixels with j 130 give 110, and a negative result becomes 0.
                    contentScroll.height = ((ChatItem) activeTab).detailList.size() * GameState.rowHeight - j;
                    if (contentScroll.height < 0) {
                        contentScroll.height = 0;
                    }
                }
                // A view at either end jumps to the new bottom.
                if (k == 0) {
                    contentScroll.setPosition(contentScroll.height);
                    return;
                }
                // Setting offset as well as position keeps a view that was far from the end
                // exactly in place.
                if (k == 1) {
                    contentScroll.setPosition(temp);
                    contentScroll.offset = temp;
                    return;
                }
                // A view near the end moves down by i rows.
                contentScroll.setPosition(temp + i * GameState.rowHeight);
                return;
            }
            if (flag == 0) {
                // Mode 0 rebuilds the scroller and places both position and offset at the bottom,
                // so the newest line shows at once.
                contentScroll = new DragScroller(innerX, innerY, innerWidth, j, 0, 0, ((ChatItem) activeTab).detailList.size() * GameState.rowHeight - j, true);
                contentScroll.setPosition(contentScroll.height);
                contentScroll.offset = contentScroll.height;
            }
        }
    }

    public final void addMessage(String s, String s1, String s2, byte flag, boolean flag2) {
        // When OptionsMenu.isAllowed(2, s) holds, the message is delivered only if a tab named s
        // already exists, and no tab is created. Otherwise it always goes through. Both paths
        // deliver with byte 0 and false.
        if (OptionsMenu.isAllowed(2, s)) {
            for (int i = 0; i < tabs.size(); i++) {
                ChatItem temp;
                
                if ((temp = (ChatItem) tabs.get(i)).name.compareTo(s) == 0) {
                    addMessageDefault(s, s1, s2, (byte) 0, false);
                    return;
                }
            }
            return;
        }
        addMessageDefault(s, s1, s2, (byte) 0, false);
    }

    public final void addMessageDefault(String s, String s1, String s2, byte flag, boolean flag2) {
        // Passes -1 as the position argument that ChatItem.addMessage receives.
        addMessageAt(s, s1, s2, flag, flag2, -1);
    }


    public final void addMessageAt(String s, String s1, String s2, byte byte0, boolean flag, int i) {
        if (s2 == null) {
            return;
        }

        // Non-empty text also posts a kind-2 entry for s, previewing the first wrapped line with
        // "..." when the text wraps; selectTab later clears that entry's unread flag.
        if (s2.length() > 0) {
            String[] item;
            String preview;

            String[] lines = (item = FontSet.font.wrapText(s2, ItemListPanel2.slotWidth - 50));
            String previewOfLine = lines[0];
            if (lines.length > 1) {
                previewOfLine = new StringBuffer(String.valueOf(previewOfLine)).append("...").toString();
            }
            preview = previewOfLine;
            Item3.post(-1, (byte) 2, s, preview, 0, 0);
        }
        
        for (int j = 0; j < tabs.size(); j++) {
            ChatItem temp;
            
            // Tab names must match exactly, by compareTo returning 0.
            if ((temp = (ChatItem) tabs.get(j)).name.compareTo(s) == 0) {
                // flag only moves selectedIndex; activeTab changes when selectTab next runs.
                if (flag) {
                    selectedIndex = j;
                }
                // Empty text finds or creates the tab but adds no line.
                if (s2.length() > 0) {
                    temp.addMessage(new StringBuffer(String.valueOf(s1)).append(s2).toString(), s, i);
                }
                return;
            }
        }
        
        // A new tab is appended at the end, so existing tab indices do not shift.
        ChatItem temp = new ChatItem(s, byte0);
        if (s2.length() > 0) {
            temp.addMessage(new StringBuffer(String.valueOf(s1)).append(s2).toString(), s, i);
        }
        
        tabs.add(temp);
        if (flag) {
            selectedIndex = tabs.size() - 1;
        }
        if (!GameState.touchLayout) {
            titleButton.text = Strings.tabLabel;
        }
        
        int k;
        // The tab scroll range grows once the tabs plus one spare half-width pass innerWidth. With
        // innerWidth 167 and 5 tabs, 180-167 gives 13.
        if ((k = (tabs.size() + 1) * tabSpacing / 2 - innerWidth) > 0) {
            tabScroll.height = k;
        }
    }

    public void selectTab(int index) {
        selectedIndex = index;
        // The index is stored even when out of range; activeTab then keeps its old value.
        if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
            activeTab = (ChatItem) tabs.get(selectedIndex);
            ListPanel panel;
            
            // Marks the first matching kind-2 entry of the active list panel as read.
            if (GameState.activePanel != null && (panel = (ListPanel) GameState.activePanel).entries != null) {
                for (int k = 0; k < panel.entries.size(); k++) {
                    Item3 item;
                    if ((item = (Item3) panel.entries.get(k)).label.compareTo(activeTab.name) == 0 && item.kind == 2) {
                        item.unread = false;
                        break;
                    }
                }
            }
            
            activeTab.unread = false;
            // Resets the content scroller to the new tab's bottom.
            updateScroll(0, (byte) 0);
            ChatPanel panel2 = this;
            // With a dialog open, the tab's input field is activated and the send button becomes
            // the primary action; without a field, both focus and action are cleared.
            if (GameState.isDialogOpen() && panel2.activeTab != null) {
                if (((ChatItem) panel2.activeTab).inputField != null) {
                    if (!GameState.touchLayout) {
                        panel2.focusTarget = ((ChatItem) panel2.activeTab).inputField.target;
                    }
                    ((ChatItem) panel2.activeTab).inputField.setActive(true);
                    panel2.primaryAction = panel2.thirdButton;
                } else {
                    panel2.focusTarget = null;
                    panel2.primaryAction = null;
                }
            }
            // Selecting the default tab empties Player.logText.
            if (activeTab.name.compareTo(Strings.defaultTab) == 0) {
                Player.logText = "";
            }
        }
    }

    public final void resetTabScroll() {
        // Uses the same range formula as addMessageAt, (tabs + 1) half-widths minus innerWidth.
        tabScroll = new DragScroller(posX, posY, innerWidth, tabWidth + (padding << 1), 0, 0, (tabs.size() + 1) * tabSpacing / 2 - innerWidth, true);
    }
}
