/*
 * Shows a scrollable list of Combatant entries with a row of action buttons, and sends the chosen
 * action for the selected entry through Dispatcher. The constructor sizes the list, builds buttons
 * whose action ids run from 15 to 25, and puts only the main and confirm buttons in the row.
 * onAction switches on those ids: most send a message with the selected entry's id, remove the
 * entry, clamp the selection and refresh the view. drawSlot and drawRow read the static icon
 * sprite sheet, marker image and slot size, and clearStatics empties those fields.
 */
package game10;

public final class ItemPanel extends ScrollMenu {

    private MenuButton mainButton;

    public MenuButton sellButton;

    public MenuButton discardButton;

    public MenuButton examineButton;

    public MenuButton tradeButton;

    public MenuButton giftButton;

    public MenuButton dropButton;

    public MenuButton mailButton;

    public MenuButton upgradeButton;

    public MenuButton reserveButton;

    public MenuButton deleteButton4;

    // Static fields
    public static MenuButton linkButton;

    public static SpriteSheet itemIconRenderer;

    public static Image decorImage;

    /**
     * Set to 120 by initConstants and reset to 0 by clearStatics, so initConstants must run again
     * after clearStatics or drawSlot draws a zero-width panel.
     */
    public static int slotWidth;

    public static int slotHeight;

    static {
        Static.regClass(112);
        // Runs at class load, so the slot size has its values before any panel exists.
        initConstants();
    }

    public static void initConstants() {
        slotWidth = 120;
        slotHeight = 40;
    }

    public ItemPanel(byte x, ObjectList items_) {
        super((byte) -3, items_, game10.Strings.ITEM_PANEL_TITLE, 180, 180);
        // The list gets the item height minus the footer and a 10-pixel margin; in the full layout
        // it also loses one button height for the button row. For example, an item height of 180,
        // a footer of 20 and buttons 30 high give 150, then 120.
        listHeight = itemHeight - GameState2.footerHeight - 10;
        if (!GameState2.compactLayout) {
            listHeight -= MenuButton.defaultHeight;
        }
        // Called after listHeight is final so the list is laid out with the reduced height.
        layoutList();
        mainButton = new MenuButton(game10.Strings.BUTTON_USE, 15, this);
        sellButton = new MenuButton(game10.Strings.BUTTON_SELL, 16, this);
        discardButton = new MenuButton(game10.Strings.LABEL_DEFAULT, 17, this);
        examineButton = new MenuButton(game10.Strings.BUTTON_EXAMINE, 18, this);
        // linkButton is static, so each new panel replaces the one kept by the previous panel.
        linkButton = new MenuButton(game10.Strings.LABEL_DEFAULT, 19, this);
        tradeButton = new MenuButton(game10.Strings.LABEL_DEFAULT, 20, this);
        giftButton = new MenuButton(game10.Strings.LABEL_DEFAULT, 21, this);
        dropButton = new MenuButton(game10.Strings.BUTTON_DROP, 22, this);
        mailButton = new MenuButton(game10.Strings.BUTTON_USE, 23, this);
        upgradeButton = new MenuButton(game10.Strings.LABEL_DEFAULT, 24, this);
        // This button and the next share action id 25 and differ only by variant 0 or 1, which
        // onAction turns into message type 1 or 2.
        reserveButton = new MenuButton(game10.Strings.LABEL_DEFAULT, 25, 0, this);
        deleteButton4 = new MenuButton(game10.Strings.BUTTON_DELETE, 25, 1, this);
        // Emptied so the row holds only the buttons added below.
        items.clear();
        if (!GameState2.compactLayout) {
            items.add(mainButton);
        }
        if (GameState2.compactLayout) {
            // The compact layout has no confirm button in the row, so confirmButton becomes the
            // primary button instead.
            primaryButton = confirmButton;
        } else {
            items.add(confirmButton);
        }
        defaultButton = confirmButton;
        initialButton = mainButton;
        focusIndex = 0;
        scrollOnTap = true;
        layoutRow(0, items);
    }

    @Override
    public final void layoutButtons() {
        // Only the full layout moves focus back to the first button on each relayout; the compact
        // layout keeps its focus.
        if (!GameState2.compactLayout) {
            focusIndex = 0;
        }
        layoutRow(0, items);
    }

    @Override
    public final void onAction(int actionId, int variant) {
        switch (actionId) {
            // Id 2 returns to the parent screen, passing the parent's own parent as its back
            // target, or to the main menu when there is no parent, and skips super.onAction.
            case 2:
                GameScreen.countReadyPlayers();
                if (parent != null) {
                    parent.openFrom(parent.parent);
                    return;
                }
                GameState2.mainMenu.open();
                return;
            case 15:
                // When selectedIndex is out of range, the entry selected earlier stays selected.
                if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
                    selectedItem = (Combatant) itemList.get(selectedIndex);
                }
                if (selectedItem != null) {
                    selectedItem.select();
                }
                return;
            // Ids 16, 17, 19, 20 and 21 send different messages but then all remove the entry
            // locally, clamp the selection and refresh; with no selected entry they do nothing.
            case 16:
                if (selectedItem != null) {
                    Dispatcher.getInstance().send((byte) 3, selectedItem.id);
                    itemList.remove(selectedItem);
                    clampSelection();
                    GameState2.refreshView();
                }
                return;
            case 17:
                if (selectedItem != null) {
                    Dispatcher.getInstance().sendUpdate((byte) 4, (short) selectedItem.id);
                    itemList.remove(selectedItem);
                    clampSelection();
                    GameState2.refreshView();
                }
                return;
            case 18:
                // onItemTap checks for null itself, so no guard is needed here.
                onItemTap(selectedItem);
                GameState2.refreshView();
                return;
            case 19:
                if (selectedItem != null) {
                    Dispatcher.getInstance().send((byte) 1, (short) selectedItem.id, selectedItem.count);
                    itemList.remove(selectedItem);
                    clampSelection();
                    GameState2.refreshView();
                }
                return;
            case 20:
                if (selectedItem != null) {
                    Dispatcher.getInstance().send((byte) 6, (short) selectedItem.id, (byte) 0, 1, "");
                    itemList.remove(selectedItem);
                    clampSelection();
                    GameState2.refreshView();
                }
                return;
            case 21:
                if (selectedItem != null) {
                    Dispatcher.getInstance().sendUpdate((byte) 6, (short) selectedItem.id);
                    itemList.remove(selectedItem);
                    clampSelection();
                    GameState2.refreshView();
                }
                return;
            case 22:
                if (selectedItem != null) {
                    GameScreen.sendChat(selectedItem.name);
                    ItemSlotPanel.pendingItem = selectedItem;
                }
                break;
            case 23:
                // Skipped when the chat screen is already current, so chat is never opened with
                // itself as parent.
                if (selectedItem != null && GameState2.currentScreen != GameState2.chatScreen) {
                    GameState2.chatScreen.addMessage(selectedItem.name, "", "", (byte) 0, true);
                    GameState2.chatScreen.openFrom(GameState2.currentScreen);
                }
                return;
            case 24:
                if (selectedItem != null) {
                    Dispatcher.getInstance().send((byte) 12, "", (short) selectedItem.id, (byte) 0);
                }
                break;
            case 25:
                if (selectedItem != null) {
                    // Variant 0 sends message type 1, any other variant sends type 2; unlike the
                    // other send actions, the entry stays in the list.
                    Dispatcher.getInstance().sendUpdate(variant == 0 ? (byte) 1 : (byte) 2, (short) selectedItem.id, selectedItem.count);
                    GameState2.refreshView();
                }
                break;
            default:
                break;
        }
        // Reached only by ids 22, 24, 25 and unknown ids, since every other case returns first.
        super.onAction(actionId, variant);
    }

    @Override
    public final void confirm() {
        // The confirm key triggers the main button, not confirmButton.
        mainButton.activate();
    }

    @Override
    public final void cancel() {
        // With an empty list there is nothing to show a menu for.
        if (itemList.size() == 0) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
            selectedItem = (Combatant) itemList.get(selectedIndex);
            // No context menu for the local player's own entry
            if (selectedItem != null && selectedItem.id != ((Actor2) GameScreen.world).localPlayerId) {
                ObjectList menu = new ObjectList();
                menu.add(mainButton);
                // The first entry gets only the main button; this matches drawRow, which draws no
                // arrow on row 0.
                if (selectedIndex != 0) {
                    menu.add(examineButton);
                }
                GameState2.contextMenu.show(menu, 2, selectedItem.name);
            }
        }
    }

    // ====================================================================
    // drawSlot
    // ====================================================================
    public static void drawSlot(Painter g, int cx, int y, Combatant slot) {
        if (slot == null) {
            return;
        }
        // Centres the slot on cx: with cx 160 and a width of 120 the panel starts at x 100.
        int x = cx - slotWidth / 2;
        Assets.drawPanel(g, x, y, slotWidth, slotHeight, (byte) 1, 2);
        itemIconRenderer.drawFrame(slot.iconId, x + 15, y + slotHeight / 2, 0, 3, g);

        // Draw item name
        Fonts.textRenderer.draw(g, slot.name, x + 30, y + GameState2.lineHeight / 2, 0);

        // Draw subtitle/info
        Fonts.labelRenderer.draw(g, slot.subtitle, x + 35, y + GameState2.lineHeight / 2 * 3, 0);
    }

    // ====================================================================
    // drawRow
    // ====================================================================
    public final void drawRow(Painter g, Combatant entity, int x, int y, int index, int w) {
        if (entity == null) {
            return;
        }
        String title = entity.name;
        Fonts.textRenderer.draw(g, title, x + 25, y, 0);

        // Second line label
        Fonts.labelRenderer.draw(g, entity.subtitle, x + 30, y + GameState2.lineHeight, 0);

        // Icon
        itemIconRenderer.drawFrame(entity.iconId, x + 10, y + spacing / 2, 0, 3, g);

        // Highlight marker
        if (entity.highlighted) {
            // The marker is drawn 8 pixels right of and 8 pixels above the icon centre.
            g.drawImage(decorImage, x + 10 + 8, y + spacing / 2 - 8, 3);
        }

        // Divider
        if (index < itemList.size() - 1) {
            // Every row except the last gets a divider. The first rectangle starts at y plus
            // spacing minus 4 and is 2 high; the second is inset by one pixel on each side and is
            // 4 high from one pixel above. With y 100 and spacing 40 they cover 136 to 137 and 135
            // to 138.
            int sepY = y - 6;
            g.setColor(Assets.palette[4]);
            g.fillRect(x + 4, sepY + 3 + spacing - 1, w - 8, 2);
            g.fillRect(x + 4 + 1, sepY + 3 + spacing - 2, w - 8 - 2, 4);
        }

        // Arrow
        if (index != 0 && GameState2.compactLayout) {
            // The arrow appears at the right edge only in the compact layout and never on row 0.
            g.drawImage(Assets.arrowImage, x + w, y + spacing / 2, 3);
        }
    }

    public final void onItemTap(Combatant entity) {
        if (entity != null) {
            if (entity.highlighted) {
                entity.highlighted = false;
            }
            // For kind 2 entries, the first chat tab whose text equals the entry name is removed.
            // The tab selection is clamped to the last tab index even when no tab matched.
            if (entity.kind == 2) {
                ChatTabScreen chatScreen = GameState2.chatScreen;
                String title = entity.name;
                ChatTabScreen screen = chatScreen;
                for (int i = 0; i < screen.tabs.size(); i++) {
                    ChatBubble popup;
                    if ((popup = (ChatBubble) screen.tabs.get(i)).fullText.compareTo(title) == 0) {
                        screen.tabs.remove(i);
                        break;
                    }
                }
                screen.selectedIndex = Assets.clampIndex(screen.selectedIndex, screen.tabs.size() - 1, false);
            }
            itemList.remove(entity);
            clampSelection();
            // When hasOverflow reports true, selectedIndex is clamped again against the shortened
            // list.
            if (GameState2.hasOverflow()) {
                selectedIndex = Assets.clampIndex(selectedIndex, itemList.size() - 1, false);
            }
            GameScreen.countReadyPlayers();
        }
    }

    // ====================================================================
    // Clear static refs
    // ====================================================================
    public static void clearStatics() {
        // Empties every static field, including the size fields; initConstants restores the size.
        linkButton = null;
        itemIconRenderer = null;
        decorImage = null;
        slotWidth = 0;
        slotHeight = 0;
    }
}
