/*
 * Shows a shop or inventory list on top of ShopGrid, and a numeric mode decides how it lays out,
 * which buttons it offers and what the preview shows. The constructor sets the grid width, copies
 * the player's look into a shared preview figure and builds the action buttons. handleCommand
 * turns their command codes into confirm dialogs, quantity choices and network requests.
 * createItems and refresh rebuild each entry's status line, the selected entry's menu and the
 * preview. The preview and every button are static, so all instances share them, and each new
 * instance replaces the buttons.
 */
package game11;

public final class ActionMenu extends ShopGrid {
    public static Button sellButton;
    public static Button buyButton;
    public static Button useButton;
    public static Button dropButton;
    public static Button equipButton;
    public static Button unequipButton;
    public static Button upgradeButton;
    public static Button sortButton;
    private static Button infoButton;
    private static Button closeButton;
    /**
     * Shared figure that shows the selected item on a copy of the world character; cinitclone
     * creates it, clears sets it to null, and afterTick checks for null before using it.
     */
    private static Enemy itemPreview;
    /**
     * Bulk amounts for the quantity chooser; each becomes an "x1"/"x5"/"x20" button whose arg is
     * the amount that command 14 sends as the trade quantity.
     */
    private int[] quantities;
    /**
     * Action id last set through applyState mode 7, -1 before that; afterTick reads it to decide
     * whether to cycle action variants.
     */
    private short lastAction;
    /**
     * Counter whose value modulo 3 is added to lastAction in afterTick; it only ever increases.
     */
    private short animFrame;

    /**
     * Runs from the static initializer right after the class is registered, so the preview figure
     * exists before any instance is built.
     */
    public static void cinitclone() {
        itemPreview = new Enemy();
    }

    static {
        Static.regClass(57);
        cinitclone();
    }

    /**
     * The grid takes items.size() as its entry count; mode 6 uses 8 columns and every other mode
     * 1.
     */
    public ActionMenu(String title, ObjectList items, byte mode, int arg) {
        super(title, items, items.size(), arg);
        this.quantities = new int[]{1, 5, 20};
        this.lastAction = -1;
        this.animFrame = 0;
        this.mode = mode;
        this.columns = 1;
        if (mode == 6) {
            this.columns = 8;
        }
        // Modes 103 and 112 copy the world character's look into the preview, and modes 105, 113
        // and 114 do the same through applyStateWithList with -1, which applies no parts list.
        if (this.mode == 103) {
            applyState(-1, 0);
        } else if (this.mode == 112) {
            applyState(-1, 0);
        } else if (this.mode == 105 || this.mode == 113 || this.mode == 114) {
            applyStateWithList(-1, null);
        }
        // The second Button argument matches a case label in handleCommand (11 use, 12 drop, 13
        // equip and unequip, 4 quantity chooser, 3 confirm, 15 info, 16 category menu, 10 entry
        // menu).
        useButton = new Button(Strings.useText, 11, this);
        dropButton = new Button(Strings.dropText, 12, this);
        equipButton = new Button(Strings.equipText, 13, this);
        unequipButton = new Button(Strings.unequipText, 13, this);
        // For command 3 the third argument picks the confirm text: sellButton passes 0 (trade
        // one), upgradeButton 1 (price line), sortButton 2 (price only when rowSpan is nonzero).
        upgradeButton = new Button(Strings.selectText, 3, 1, this);
        buyButton = new Button(Strings.tradeText, 4, this);
        sellButton = new Button(Strings.tradeText, 3, 0, this);
        sortButton = new Button(Strings.selectText, 3, 2, this);
        infoButton = new Button(Strings.infoText, 15, this);
        closeButton = new Button(Strings.menuTitle, 16, this);
        this.topEntry = new Button(Strings.selectText, 10, this);
        // Modes 113 and 114 swap upgradeButton to arg 3, which asks a plain question with no
        // price.
        if (this.mode == 113 || this.mode == 114) {
            upgradeButton = new Button(Strings.selectText, 3, 3, this);
        }
        // Runs only after all buttons exist, since the rebuilt rows may refer to the static
        // buttons.
        rebuildItems();
    }

    /**
     * Every confirm dialog opened here carries a button with command 5, so accepting sends a
     * one-unit trade for the selected entry; with no selection, commands 3, 4, 5, 6 and 13 do
     * nothing.
     */
    public final void handleCommand(int cmd, int arg) {
        String msg;
        switch (cmd) {
            case 3:
                if (this.selected == null) {
                    return;
                }
                // Modes 116 and 118 ask about the entry's displayName and use the accept label,
                // whatever arg is.
                if (this.mode == 116 || this.mode == 118) {
                    GameState.showConfirm(new StringBuffer().append(Strings.actionQuestion).append(this.selected.displayName).append(".").toString(), new Button(Strings.acceptText, 5, 1, this), true);
                    return;
                } else if (arg == 1) {
                    // The price uses rank in the primary currency, or rowSpan in the secondary one
                    // when rank is 0; when both are at most 0 no price is shown. Example: rank 0,
                    // rowSpan 30 gives priceText, "30", secondaryCurrency and a full stop.
                    String msg2 = new StringBuffer().append(Strings.priceText).append(" ").append(((GameItem) this.selected).rank).append(" ").append(Strings.primaryCurrency).append(".").toString();
                    if (((GameItem) this.selected).rank == 0) {
                        msg2 = new StringBuffer().append(Strings.priceText).append(" ").append(this.selected.rowSpan).append(" ").append(Strings.secondaryCurrency).append(".").toString();
                    }
                    if (((GameItem) this.selected).rank <= 0 && this.selected.rowSpan <= 0) {
                        msg2 = "";
                    }
                    GameState.showConfirm(new StringBuffer().append(Strings.buyQuestion).append(this.selected.baseName).append("?\n").append(msg2).toString(), new Button(Strings.tradeText, 5, 1, this), true);
                    return;
                } else if (arg == 2) {
                    // With rowSpan 0 the question has no price part; otherwise rowSpan is added in
                    // the secondary currency.
                    if (this.selected.rowSpan == 0) {
                        GameState.showConfirm(new StringBuffer().append(Strings.actionQuestion).append(this.selected.baseName).append(Strings.actionSuffix).toString(), new Button(Strings.selectText, 5, 1, this), true);
                        return;
                    } else {
                        GameState.showConfirm(new StringBuffer().append(Strings.actionQuestion).append(this.selected.baseName).append(Strings.actionSuffix).append(" ").append(Strings.priceText).append(" ").append(this.selected.rowSpan).append(" ").append(Strings.secondaryCurrency).append(".").toString(), new Button(Strings.selectText, 5, 1, this), true);
                        return;
                    }
                } else if (arg == 3) {
                    GameState.showConfirm(new StringBuffer().append(Strings.actionQuestion).append(this.selected.baseName).append("?").toString(), new Button(Strings.selectText, 5, 1, this), true);
                    return;
                } else {
                    GameState.showConfirm(new StringBuffer().append(Strings.buyQuestion).append("1 ").append(this.selected.baseName).append("?").toString(), new Button(Strings.tradeText, 5, 1, this), true);
                    return;
                }
            case 4:
                if (this.selected == null) {
                    return;
                }
                if (this.mode == 116 || this.mode == 118) {
                    GameState.showConfirm(new StringBuffer().append(Strings.actionQuestion).append(this.selected.displayName).append(".").toString(), new Button(Strings.acceptText, 5, 1, this), true);
                    return;
                }
                ObjectList btns = new ObjectList();
                // The per-unit cost line uses rank when it is positive and otherwise rowSpan in
                // the secondary currency.
                if (((GameItem) this.selected).rank > 0) {
                    msg = new StringBuffer().append("(").append(((GameItem) this.selected).rank).append(" ").append(Strings.primaryCurrency).append(" / 1 ").append(Strings.perItemText).append(")").toString();
                } else {
                    msg = new StringBuffer().append("(").append(this.selected.rowSpan).append(" ").append(Strings.secondaryCurrency).append(" / 1 ").append(Strings.perItemText).append(")").toString();
                }
                for (int i = 0; i < this.quantities.length; i++) {
                    Button b = new Button(new StringBuffer().append("x").append(this.quantities[i]).toString(), 14, this.quantities[i], this);
                    if (GameState.touchMode) {
                        // In touch mode each quantity button is given shrink 3.
                        b.shrink = 3;
                    }
                    btns.add(b);
                }
                GameState.showTitledChoice(new StringBuffer().append(Strings.quantityPrompt).append("\n").append(msg).toString(), btns, true, this.selected.baseName);
                return;
            case 5:
                if (this.selected == null) {
                    return;
                }
                NetSender.getInstance().sendTrade(this.mode, this.selected.level, (short) 1, this.selected.itemType);
                GameState.showNotice(Strings.waitingText, true);
                return;
            case 6:
                if (this.selected == null) {
                    return;
                }
                // Quantity typed into the parent panel's field: unreadable text or a negative
                // number becomes 1, so "abc" and "-4" both send 1, while "0" is sent as 0.
                int qty = 0;
                try {
                    qty = Integer.parseInt(this.parentPanel.inputField.getText());
                    if (qty < 0) {
                        qty = 1;
                    }
                } catch (Exception e) {
                    qty = 1;
                }
                // The open dialog is closed before the waiting message is shown and the trade is
                // sent.
                GameState.closeDialog();
                GameState.showMessage(Strings.waitingText);
                NetSender.getInstance().sendTrade(this.mode, this.selected.level, (short) qty, this.selected.itemType);
                return;
            case 10:
                // createItems also selects the entry under the cursor and updates the preview; a
                // null result means no entry there, so no popup opens.
                ObjectList btns2 = createItems();
                if (btns2 != null) {
                    GameState.popupMenu.open(btns2, 2, Strings.menuTitle);
                    return;
                }
                return;
            case 11:
                NetSender.getInstance().sendToggle((byte) 1);
                return;
            case 12:
                NetSender.getInstance().sendToggle((byte) 0);
                return;
            case 13:
                if (this.selected == null) {
                    return;
                }
                NetSender.getInstance().sendEquip(this.selected.level, this.selected.itemType);
                GameState.showMessage(Strings.waitingText);
                return;
            case 14:
                // Presses are ignored while cooldown is positive; each accepted press sends arg as
                // the quantity and sets cooldown to 5.
                if (this.cooldown <= 0) {
                    NetSender.getInstance().sendTrade(this.mode, this.selected.level, (short) arg, this.selected.itemType);
                    this.cooldown = 5;
                    return;
                }
                return;
            case 15:
                // The same type-7 request goes through a different sender call on screen 18, on
                // screen 15, and on any other screen.
                if (BaseScreen.currentScreen == 18) {
                    NetSender.getInstance().requestListExtended((byte) 7, (short) 0, (byte) 0, (byte) 0);
                    return;
                } else if (BaseScreen.currentScreen == 15) {
                    NetSender.getInstance().requestStoreList((byte) 7, (short) 0, (byte) 0, (byte) 0);
                    return;
                } else {
                    NetSender.getInstance().requestList((byte) 7, (short) 0, (byte) 0);
                    return;
                }
            case 16:
                final ActionMenu actionMenu = this;
                ObjectList btns3 = new ObjectList();
                // Each category button carries its number (9, 12, 10, 13) as arg, and command 17
                // sends that number as the list type.
                btns3.add(new Button(Strings.categoryNineText, 17, 9, actionMenu));
                btns3.add(new Button(Strings.categoryTwelveText, 17, 12, actionMenu));
                btns3.add(new Button(Strings.categoryTenText, 17, 10, actionMenu));
                btns3.add(new Button(Strings.categoryThirteenText, 17, 13, actionMenu));
                GameState.listMenu.open(btns3, 2, Strings.menuTitle);
                return;
            case 17:
                NetSender.getInstance().requestList((byte) arg, (short) 0, (byte) 0);
                return;
            default:
                return;
        }
    }

    /**
     * Takes the entry at selectedIndex from the shared list, makes it the selection and gets its
     * mode-specific menu. The preview then shows the entry's action (103), costume (112) or parts
     * list (105, 113, 114). With no entry the method returns null, and the preview goes back to
     * the world's current action (103) or costume (112), or to a fresh copy of the character
     * (105).
     */
    public final ObjectList createItems() {
        ObjectList items = null;
        GameItem item = (GameItem) ShopGrid.items.get(this.selectedIndex);
        if (item != null) {
            this.selected = item;
            items = this.selected.getMenuItems(this.mode);
            if (this.mode == 103) {
                applyState(7, this.selected.itemId);
            } else if (this.mode == 112) {
                applyState(6, this.selected.itemId);
            } else if (this.mode == 105 || this.mode == 113 || this.mode == 114) {
                applyStateWithList(7, this.selected.cells);
            }
        } else if (this.mode == 103) {
            applyState(7, GameScreen.world.actionId);
        } else if (this.mode == 112) {
            applyState(6, ((Enemy) GameScreen.world).costumeId);
        } else if (this.mode == 105) {
            applyStateWithList(-1, null);
        }
        return items;
    }

    public final void drawItemOverlay(Painter g, GameItem item, int x, int y) {
        // In mode 101 only, marks the entry that matches pendingItem on both itemType and level.
        if (ShopGrid.pendingItem != null && item.itemType == ShopGrid.pendingItem.itemType && item.level == ShopGrid.pendingItem.level && this.mode == 101) {
            g.drawImage(Widget.selectionMark, x, y, 40);
        }
    }

    public final void drawExtras(Painter g, int x, int y) {
        // Mode 102 draws every world part slot, but puts the selected entry's bonus in the slot
        // whose index equals its upgrade, so the entry shows as if fitted; part 100 with value 0
        // is drawn last.
        if (this.mode == 102) {
            if (GameScreen.world.partSlots == null) {
                return;
            }
            for (int i = 0; i < GameScreen.world.partSlots.length; i++) {
                if (this.selected != null && i == this.selected.upgrade) {
                    DataRecord.drawPart(g, this.selected.bonus, this.selected.upgrade, x, y, 0, 0);
                } else {
                    DataRecord.drawPart(g, GameScreen.world.partSlots[i], i, x, y, 0, 0);
                }
            }
            DataRecord.drawPart(g, (short) 0, 100, x, y, 0, 0);
        } else if (this.mode == 103 || this.mode == 105 || this.mode == 112 || this.mode == 113 || this.mode == 114) {
            // The shadow is drawn before the figure so the figure is painted over it, both 4
            // pixels below y.
            itemPreview.drawShadow(g, x, y + 4);
            itemPreview.drawFigure(g, x, y + 4, true);
        }
    }

    /**
     * Finds the first entry matching both itemType and level and turns it into a free, available
     * entry: both prices go to 0, its info lines are rebuilt with the available line and
     * description, and iconRow becomes 1. Only the first match changes, and with no match nothing
     * changes.
     */
    public final void resetTarget(short id, byte type) {
        for (int i = 0; i < items.size(); i++) {
            GameItem item = (GameItem) items.get(i);
            if (item.itemType == type && item.level == id) {
                item.rank = 0;
                item.rowSpan = 0;
                item.infoList.clear();
                item.insertLine(Strings.availableText, (byte) 1);
                item.isInfo = true;
                if (item.descText != null && item.descText.length() > 0) {
                    item.addWrapped(item.descText);
                }
                item.iconRow = 1;
                return;
            }
        }
    }

    /**
     * Only free entries (rank and rowSpan both 0) get their status line rebuilt: "current" with
     * iconRow 4 if the entry matches what the world character has now, otherwise "available" with
     * iconRow 1. Mode 114 entries keep their lines. At the end the menu and preview are rebuilt
     * for the current selection.
     */
    public final void refresh() {
        if (this.mode == 103 || this.mode == 112) {
            // Mode 103 compares against the world's action id and mode 112 against its costume id.
            short skill = GameScreen.world.actionId;
            if (this.mode == 112) {
                skill = ((Enemy) GameScreen.world).costumeId;
            }
            for (int i = 0; i < items.size(); i++) {
                GameItem item = (GameItem) items.get(i);
                if (item.rank == 0 && item.rowSpan == 0) {
                    item.infoList.clear();
                    if (item.itemId == skill) {
                        item.insertLine(Strings.currentText, (byte) 4);
                        item.iconRow = 4;
                    } else {
                        item.insertLine(Strings.availableText, (byte) 1);
                        item.iconRow = 1;
                    }
                }
            }
        } else if (this.mode == 102) {
            for (int i2 = 0; i2 < items.size(); i2++) {
                GameItem item2 = (GameItem) items.get(i2);
                if (item2.rank == 0 && item2.rowSpan == 0) {
                    // Only the slot whose index equals the entry's upgrade counts; if upgrade is
                    // outside the slot range, the entry's lines are left as they were.
                    for (int j = 0; j < GameScreen.world.partSlots.length; j++) {
                        if (item2.upgrade == j) {
                            item2.infoList.clear();
                            if (item2.bonus == GameScreen.world.partSlots[j]) {
                                item2.iconRow = 4;
                                item2.insertLine(Strings.currentText, (byte) 4);
                            } else {
                                item2.iconRow = 1;
                                item2.insertLine(Strings.availableText, (byte) 1);
                            }
                        }
                    }
                }
            }
        } else if (this.mode == 105 || this.mode == 113) {
            for (int i3 = 0; i3 < items.size(); i3++) {
                GameItem item3 = (GameItem) items.get(i3);
                if (item3.rank == 0 && item3.rowSpan == 0) {
                    item3.infoList.clear();
                    // Modes 105 and 113 compare the entry's level with Player.selectedIndex, and
                    // both cases add the description again after the status line.
                    if (item3.level == Player.selectedIndex) {
                        item3.insertLine(Strings.currentText, (byte) 4);
                        item3.iconRow = 4;
                        item3.isInfo = true;
                        if (item3.descText != null && item3.descText.length() > 0) {
                            item3.addWrapped(item3.descText);
                        }
                    } else {
                        item3.insertLine(Strings.availableText, (byte) 1);
                        item3.iconRow = 1;
                        item3.isInfo = true;
                        if (item3.descText != null && item3.descText.length() > 0) {
                            item3.addWrapped(item3.descText);
                        }
                    }
                }
            }
        }
        setSubItems(createItems());
    }

    /**
     * The mode parameter hides the field of the same name, and the field is not touched here. -1
     * copies the world character's costume, action and look and resets its animation; 7 sets the
     * action, stores it in lastAction and restarts the frames; 6 sets the costume only. Any other
     * value does nothing.
     */
    private void applyState(int mode, int arg) {
        if (mode == -1) {
            if (GameScreen.world != null) {
                itemPreview.setCostume(((Enemy) GameScreen.world).costumeId);
                itemPreview.setAction(GameScreen.world.actionId);
                itemPreview.bodyType = GameScreen.world.bodyType;
                ((Enemy) itemPreview).headType = ((Enemy) GameScreen.world).headType;
                itemPreview.hairType = GameScreen.world.hairType;
                ((Enemy) itemPreview).colorScheme = ((Enemy) GameScreen.world).colorScheme;
                itemPreview.frameIndex = 0;
                itemPreview.frameTick = 0;
                // Runs last, after every appearance field has been copied.
                itemPreview.rebuildLook();
            }
        } else if (mode == 7) {
            itemPreview.setAction((short) arg);
            this.lastAction = (short) arg;
            itemPreview.frameIndex = 0;
            itemPreview.frameTick = 0;
        } else if (mode == 6) {
            itemPreview.setCostume((short) arg);
        }
    }

    /**
     * Only whether tmp is -1 matters: -1 just copies the world character's look, including
     * accessoryType, while any other value then applies the given parts list and rebuilds the look
     * again.
     */
    private static void applyStateWithList(int tmp, short[] cells) {
        if (GameScreen.world != null) {
            itemPreview.setCostume(((Enemy) GameScreen.world).costumeId);
            itemPreview.setAction(GameScreen.world.actionId);
            itemPreview.bodyType = GameScreen.world.bodyType;
            ((Enemy) itemPreview).headType = ((Enemy) GameScreen.world).headType;
            itemPreview.hairType = GameScreen.world.hairType;
            itemPreview.accessoryType = GameScreen.world.accessoryType;
            itemPreview.frameIndex = 0;
            itemPreview.frameTick = 0;
            ((Enemy) itemPreview).colorScheme = ((Enemy) GameScreen.world).colorScheme;
            itemPreview.rebuildLook();
        }
        if (tmp != -1) {
            itemPreview.setParts(cells);
            ((Enemy) itemPreview).colorScheme = ((Enemy) GameScreen.world).colorScheme;
            itemPreview.rebuildLook();
        }
    }

    /**
     * Mode 6 gets the info button and mode 111 the close button; other modes have no header
     * button.
     */
    public final Button createHeader() {
        if (this.mode == 6) {
            return infoButton;
        }
        if (this.mode == 111) {
            return closeButton;
        }
        return null;
    }

    public final void afterTick() {
        if ((this.mode == 103 || this.mode == 105 || this.mode == 112 || this.mode == 113 || this.mode == 114) && itemPreview != null) {
            // Every 100 frames the preview turns around; a facing of 1 becomes 0 and any other
            // value becomes 1.
            if (GameState.frameCount % 100 == 0) {
                if (itemPreview.facing == 1) {
                    itemPreview.facing = 0;
                } else {
                    itemPreview.facing = 1;
                }
            }
            // action 772 cycles through three variants in the preview
            if (this.mode == 103 && this.lastAction == 772 && GameState.frameCount % 60 == 0) {
                // Example: animFrame 0, 1, 2, 3 gives actions 772, 773, 774, 772, one step every
                // 60 frames, with the animation restarting at frame 0.
                itemPreview.setAction((short) (this.lastAction + (this.animFrame % 3)));
                itemPreview.frameIndex = 0;
                this.animFrame = (short) (this.animFrame + 1);
            }
        }
    }

    /**
     * Drops every static reference; a new instance rebuilds the buttons, but the preview comes
     * back only through cinitclone.
     */
    public static void clears() {
        sellButton = null;
        buyButton = null;
        useButton = null;
        dropButton = null;
        equipButton = null;
        unequipButton = null;
        upgradeButton = null;
        sortButton = null;
        infoButton = null;
        closeButton = null;
        itemPreview = null;
    }
}
