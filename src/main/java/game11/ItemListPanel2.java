/*
 * List panel of items whose buttons, identified by action ids 15 to 25, send item commands to the
 * server and drop the acted-on entry from the local list. The constructor builds every button but
 * only places the primary and cancel buttons, and where depends on touch mode; other actions are
 * reached through onAction, onConfirm and the context menu built in onClose. Static sprites and
 * slot sizes are shared by all instances and drawSlot, set by cinitclone and reset by clears.
 */
package game11;

public final class ItemListPanel2 extends ListPanel
{
    private Button primaryButton;
    public Button discardButton;
    public Button sellButton;
    public Button removeButton;
    public static Button useButton;
    public Button equipButton;
    public Button unequipButton;
    public Button infoButton;
    public Button tradeButton;
    public Button upgradeButton;
    public Button leftToggleButton;
    public Button rightToggleButton;
    public static SpriteSheet itemIcon;
    public static ImageLoader lockedIcon;
    public static int slotWidth;
    public static int slotHeight;

    static {
        Static.regClass(112);
        cinitclone();
    }

    /**
     * clears sets these to 0, so slot drawing has zero size until this runs again.
     */
    public static void cinitclone() {
        slotWidth = 120;
        slotHeight = 40;
    }

    public ItemListPanel2(final byte n, final ObjectList list) {
        super((byte)(-3), list, Strings.itemListTitle, 180, 180);
        // Example: with a height of 180 and a title bar of 20, the list gets 150 pixels, less one
        // button height outside touch mode, where the button row sits below it.
        super.listHeight = super.height - GameState.titleBarHeight - 10;
        if (!GameState.touchMode) {
            super.listHeight -= Button.defaultHeight;
        }
        this.layoutScroll();
        this.primaryButton = new Button(Strings.openLabel, 15, this);
        this.discardButton = new Button(Strings.discardLabel, 16, this);
        this.sellButton = new Button(Strings.confirmLabel, 17, this);
        this.removeButton = new Button(Strings.removeLabel, 18, this);
        ItemListPanel2.useButton = new Button(Strings.confirmLabel, 19, this);
        this.equipButton = new Button(Strings.confirmLabel, 20, this);
        this.unequipButton = new Button(Strings.confirmLabel, 21, this);
        this.infoButton = new Button(Strings.infoLabel, 22, this);
        this.tradeButton = new Button(Strings.openLabel, 23, this);
        this.upgradeButton = new Button(Strings.confirmLabel, 24, this);
        // Both toggle buttons share action 25; the third argument (0 or 1) comes back as n2 in
        // onAction and selects which toggle command is sent.
        this.leftToggleButton = new Button(Strings.confirmLabel, 25, 0, this);
        this.rightToggleButton = new Button(Strings.alternateLabel, 25, 1, this);
        super.buttons.clear();
        if (!GameState.touchMode) {
            super.buttons.add(this.primaryButton);
        }
        // In touch mode cancel moves to the right soft button instead of the on-screen row.
        if (GameState.touchMode) {
            super.rightSoftButton = super.cancelButton;
        }
        else {
            super.buttons.add(super.cancelButton);
        }
        super.backButton = super.cancelButton;
        super.defaultButton = this.primaryButton;
        super.focusIndex = 0;
        super.doubleClick = true;
        this.layoutItemsAt(0, super.buttons);
    }

    public final void onBuild() {
        if (!GameState.touchMode) {
            super.focusIndex = 0;
        }
        this.layoutItemsAt(0, super.buttons);
    }

    /**
     * Cases that return handle the action fully; 22, 24 and 25 break and so also pass through to
     * the base handler, as do unknown ids.
     */
    public final void onAction(final int n, final int n2) {
        switch (n) {
            case 2: {
                GameScreen.countReadyPlayers();
                if (super.parent != null) {
                    // Passes the parent's own parent so that screen's back link is kept when it is
                    // re-entered.
                    super.parent.enterFrom(((BaseScreen2)super.parent).parent);
                    return;
                }
                GameState.homeScreen.enter();
                return;
            }
            case 25: {
                if (super.selected != null) {
                    NetSender.instance().sendToggleCommand((byte)((n2 == 0) ? 1 : 2), (short)super.selected.id, super.selected.amount);
                    GameState.requestRedraw();
                }
                break;
            }
            case 24: {
                if (super.selected != null) {
                    NetSender.instance().sendTextCommand((byte)12, "", (short)super.selected.id, (byte)0);
                    break;
                }
                break;
            }
            case 15: {
                // Re-reads selected from selectedIndex because the cursor may have moved since
                // selected was last set.
                if (super.selectedIndex >= 0 && super.selectedIndex < super.entries.size()) {
                    super.selected = (Item3)super.entries.get(super.selectedIndex);
                }
                if (super.selected != null) {
                    super.selected.activate();
                    return;
                }
                return;
            }
            case 16: {
                if (super.selected != null) {
                    NetSender.instance().sendIdCommand((byte)3, super.selected.id);
                    // 16, 17, 19, 20 and 21 all drop the entry locally right after sending,
                    // without waiting for a reply, then refresh the selection so it no longer
                    // points at the removed item.
                    super.entries.remove(super.selected);
                    this.refreshSelection();
                    GameState.requestRedraw();
                    return;
                }
                return;
            }
            case 17: {
                if (super.selected != null) {
                    NetSender.instance().sendShortCommand((byte)4, (short)super.selected.id);
                    super.entries.remove(super.selected);
                    this.refreshSelection();
                    GameState.requestRedraw();
                    return;
                }
                return;
            }
            case 19: {
                if (super.selected != null) {
                    NetSender.instance().sendAmountCommand((byte)1, (short)super.selected.id, super.selected.amount);
                    super.entries.remove(super.selected);
                    this.refreshSelection();
                    GameState.requestRedraw();
                }
                return;
            }
            case 20: {
                if (super.selected != null) {
                    NetSender.instance().sendItemCommand((byte)6, (short)super.selected.id, (byte)0, 1, "");
                    super.entries.remove(super.selected);
                    this.refreshSelection();
                    GameState.requestRedraw();
                    return;
                }
                return;
            }
            case 21: {
                if (super.selected != null) {
                    NetSender.instance().sendShortCommand((byte)6, (short)super.selected.id);
                    super.entries.remove(super.selected);
                    this.refreshSelection();
                    GameState.requestRedraw();
                    return;
                }
                return;
            }
            case 18: {
                this.onEntryChosen(super.selected);
                GameState.requestRedraw();
                return;
            }
            case 22: {
                if (super.selected != null) {
                    GameScreen.sendChat(super.selected.name);
                    ItemSlotPanel.pendingTarget = super.selected;
                }
                break;
            }
            case 23: {
                // Skipped when chat is already showing so the chat panel never becomes its own
                // parent.
                if (super.selected == null || GameState.currentScreen == GameState.chatPanel) {
                    return;
                }
                GameState.chatPanel.addMessageDefault(super.selected.name, "", "", (byte)0, true);
                // Entering with the current screen as parent lets the chat panel return here.
                GameState.chatPanel.enterFrom(GameState.currentScreen);
                return;
            }
        }
        super.onAction(n, n2);
    }

    public final void onConfirm() {
        // Lets the confirm key act as the primary button.
        this.primaryButton.press();
    }

    public final void onClose() {
        if (super.entries.size() == 0) {
            return;
        }
        if (super.selectedIndex >= 0 && super.selectedIndex < super.entries.size()) {
            super.selected = (Item3)super.entries.get(super.selectedIndex);
            // No menu is offered for the entry whose id matches the world object's id.
            if (super.selected == null || super.selected.id == ((Enemy)GameScreen.world).id) {
                return;
            }
            final ObjectList list;
            (list = new ObjectList()).add(this.primaryButton);
            // The first row gets only the primary action; e.g. index 0 shows one item, index 3
            // shows primary and remove.
            if (super.selectedIndex != 0) {
                list.add(this.removeButton);
            }
            GameState.contextMenu.show(list, 2, super.selected.name);
        }
    }

    public static void drawSlot(final Painter painter, final int n, final int n2, final Item3 item3) {
        if (item3 == null) {
            return;
        }
        // Centres the slot on n; with the width of 120, n = 200 gives a left edge of 140.
        final int n3 = n - ItemListPanel2.slotWidth / 2;
        BaseHandler.drawPanel(painter, n3, n2, ItemListPanel2.slotWidth, ItemListPanel2.slotHeight, (byte)1, 2);
        // Icon sits 15 pixels in and vertically centred (slotHeight / 2 = 20 for the default
        // height).
        ItemListPanel2.itemIcon.drawFrame(item3.iconIndex, n3 + 15, n2 + ItemListPanel2.slotHeight / 2, 0, 3, painter);
        FontSet.TextRenderer.drawString(painter, item3.name, n3 + 30, n2 + GameState.lineHeight / 2, 0);
        // Description sits one line height below the name (half, then one and a half line heights
        // down).
        FontSet.subFont.drawString(painter, item3.description, n3 + 35, n2 + GameState.lineHeight / 2 * 3, 0);
    }

    /**
     * n and n2 are the row's left and top, n3 its index in entries and n4 its width.
     */
    public final void drawEntry(final Painter painter, final Item3 item3, final int n, int n2, final int n3, final int n4) {
        if (item3 == null) {
            return;
        }
        final String i = item3.name;
        FontSet.TextRenderer.drawString(painter, i, n + 25, n2, 0);
        FontSet.subFont.drawString(painter, item3.description, n + 30, n2 + GameState.lineHeight, 0);
        ItemListPanel2.itemIcon.drawFrame(item3.iconIndex, n + 10, n2 + super.padding / 2, 0, 3, painter);
        if (item3.isNew) {
            // The isNew badge is offset 8 pixels right and up from the icon centre, at its corner.
            painter.drawImage(ItemListPanel2.lockedIcon, n + 10 + 8, n2 + super.padding / 2 - 8, 3);
        }
        if (n3 < super.entries.size() - 1) {
            // separator line below every row except the last
            final int n5 = n2 - 6;
            painter.setColor(BaseHandler.palette[4]);
            painter.fillRect(n + 4, n5 + 3 + super.padding - 1, n4 - 8, 2);
            painter.fillRect(n + 4 + 1, n5 + 3 + super.padding - 2, n4 - 8 - 2, 4);
        }
        // Every row but the first shows a drill-in arrow at its right edge in touch mode.
        if (n3 != 0 && GameState.touchMode) {
            painter.drawImage(BaseHandler.arrowIcon, n + n4, n2 + super.padding / 2, 3);
        }
    }

    /**
     * Besides removing the entry, clears its isNew mark and, for type 2 entries, closes the chat
     * tab whose title exactly equals the entry name; only the first match is removed.
     */
    public final void onEntryChosen(Item3 selected) {
        if (selected == null) {
            return;
        }
        if (selected.isNew) {
            selected.isNew = false;
        }
        if (selected.type == 2) {
            // close the chat tab that belongs to this entry
            final String i = selected.name;
            final ChatPanel chatPanel = GameState.chatPanel;
            for (int j = 0; j < chatPanel.tabs.size(); j++) {
                final ChatTab tab;
                if ((tab = (ChatTab)chatPanel.tabs.get(j)).title.compareTo(i) == 0) {
                    chatPanel.tabs.removeAt(j);
                    break;
                }
            }
            // The tab count has shrunk, so the chat selection is clamped against the new last
            // index to keep it inside the list.
            chatPanel.selectedIndex = BaseHandler.clampIndex(chatPanel.selectedIndex, chatPanel.tabs.size() - 1, false);
        }
        super.entries.remove(selected);
        this.refreshSelection();
        if (GameState.hasSelectionCursor()) {
            // Example: with three entries and index 2 selected, removal leaves two, so the clamp
            // is against last index 1.
            super.selectedIndex = BaseHandler.clampIndex(super.selectedIndex, super.entries.size() - 1, false);
        }
        GameScreen.countReadyPlayers();
    }

    public static void clears() {
        ItemListPanel2.useButton = null;
        ItemListPanel2.itemIcon = null;
        ItemListPanel2.lockedIcon = null;
        ItemListPanel2.slotWidth = 0;
        ItemListPanel2.slotHeight = 0;
    }
}
