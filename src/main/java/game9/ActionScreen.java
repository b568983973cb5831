/*
 * Shows a list of shop or inventory items whose behaviour is set by the numeric mode given to the
 * constructor. It builds command buttons and turns their commands into network requests or
 * confirmation dialogs. It also keeps a preview actor, listPanel, dressed like the hero, which can
 * show the selected item's weapon, pet or state list. buildItemList does the selecting: it reads
 * shopItems at pickedIndex, stores that entry as selectedItem and updates the preview. refresh
 * rewrites the status line of each item whose lastTick and quantity are both zero, then calls
 * buildItemList. The buttons and the preview actor are static, so each new screen replaces the
 * previous screen's, and clears sets them all to null.
 */
package game9;

public final class ActionScreen extends ShopPanel {
    public static Widget tradeButton;
    public static Widget useButton;
    public static Widget infoButton;
    public static Widget questButton;
    public static Widget sellButton;
    public static Widget equipButton;
    public static Widget upgradeButton;
    public static Widget dropButton;
    private static Widget badgeLeft;
    private static Widget badgeRight;
    /**
     * Preview actor created in cinitclone and copied from the hero by applyState and applyStates.
     * drawOverlay draws it and afterUpdate animates it, but only in modes 103, 105, 112, 113 and
     * 114.
     */
    private static Actor listPanel;

    /**
     * Amounts offered by the quantity picker in case 4. Each becomes an "x1", "x5" or "x20" button
     * whose id is the amount itself, and case 14 sends that id as the amount.
     */
    private int[] countSteps = {1, 5, 20};
    /**
     * Weapon id most recently previewed through applyState(7, ...); afterUpdate cycles the preview
     * only while this equals 772.
     */
    private short actionType = -1;
    /**
     * Counter whose value mod 3 is added to actionType, so the preview steps through 772, 773 and
     * 774 and then repeats.
     */
    private short animStep = 0;

    static {
        Static.regClass(57);
        // cinitclone has to run before any constructor so that applyState and applyStates have a
        // listPanel to write into.
        cinitclone();
    }

    public static void cinitclone() {
        listPanel = new Actor();
    }

    public ActionScreen(String title, ObjectList items, byte mode, int bgImage) {
        // The item count passed to the superclass is taken once here, from the list's size at
        // construction.
        super(title, items, items.size(), bgImage);
        this.mode = mode;

        this.columns = 1;
        // Mode 6 lays the items out in an eight-column grid; every other mode uses one column.
        if (mode == 6) {
            this.columns = 8;
        }

        // Sets the starting preview to the hero's own look. Modes 103 and 112 go through
        // applyState and modes 105, 113 and 114 through applyStates. Both do nothing while
        // GameScreen.hero is null.
        if (this.mode == 103) {
            applyState(-1, 0);
        } else if (this.mode == 112) {
            applyState(-1, 0);
        } else if (this.mode == 105) {
            applyStates(-1, null);
        } else if (this.mode == 113 || this.mode == 114) {
            applyStates(-1, null);
        }

        // The numbers here are the el_type values handled in onCommand, and the optional third
        // argument arrives there as el_id. So tradeButton, upgradeButton and dropButton all reach
        // case 3 and differ only by id 0, 1 and 2. The sell and equip buttons both reach case 13.
        infoButton = new Widget(Strings.info, 11, this);
        questButton = new Widget(Strings.quest, 12, this);
        sellButton = new Widget(Strings.sell, 13, this);
        equipButton = new Widget(Strings.equip, 13, this);
        upgradeButton = new Widget(Strings.ok, 3, 1, this);
        useButton = new Widget(Strings.use, 4, this);
        tradeButton = new Widget(Strings.use, 3, 0, this);
        dropButton = new Widget(Strings.ok, 3, 2, this);
        badgeLeft = new Widget(Strings.upgrade, 15, this);
        badgeRight = new Widget(Strings.menu, 16, this);
        this.subPanel = new Widget(Strings.ok, 10, this);

        // In modes 113 and 114 the upgrade button carries id 3, so case 3 asks the plain "name?"
        // question instead of giving the owned-stacks text.
        if (this.mode == 113 || this.mode == 114) {
            upgradeButton = new Widget(Strings.ok, 3, 3, this);
        }

        refreshItems();
    }

    public final void onCommand(int el_type, int el_id) {
        // Every command that needs an item returns at once when selectedItem is null, except 14.
        // Commands 3 and 4 only open dialogs; the requests are sent by 5, 6, 13 and 14.
        switch (el_type) {
        case 3:
            if (this.selectedItem == null) {
                return;
            }
            // Modes 116 and 118 replace every case 3 prompt with a fixed notice. Its button still
            // carries type 5, so confirming it still reaches case 5.
            if (this.mode == 116 || this.mode == 118) {
                GameState.showDialog(new StringBuffer(String.valueOf(Strings.dropPrompt)).append(this.selectedItem.shortName).append(".").toString(), new Widget(Strings.cannotTrade, 5, 1, this), true);
            } else if (el_id == 1) {
                // The owned count is given in stacks (lastTick) and falls back to pieces
                // (quantity) when lastTick is 0. The line is dropped when both are at most zero.
                // Example: lastTick 3 gives "owned 3 stacks."; lastTick 0 with quantity 7 gives
                // "owned 7 pieces."
                String message = new StringBuffer(String.valueOf(Strings.owned)).append(" ").append(((Item2) this.selectedItem).lastTick).append(" ").append(Strings.stacks).append(".").toString();
                if (((Item2) this.selectedItem).lastTick == 0) {
                    message = new StringBuffer(String.valueOf(Strings.owned)).append(" ").append(this.selectedItem.quantity).append(" ").append(Strings.pieces).append(".").toString();
                }

                if (((Item2) this.selectedItem).lastTick <= 0 && this.selectedItem.quantity <= 0) {
                    message = "";
                }

                GameState.showDialog(new StringBuffer(String.valueOf(Strings.sellQuestion)).append(this.selectedItem.name).append("?\n").append(message).toString(), new Widget(Strings.use, 5, 1, this), true);
            } else if (el_id == 2) {
                // When nothing is owned, the owned-count suffix is left out.
                if (this.selectedItem.quantity == 0) {
                    GameState.showDialog(new StringBuffer(String.valueOf(Strings.dropPrompt)).append(this.selectedItem.name).append(Strings.dropSuffix).toString(), new Widget(Strings.ok, 5, 1, this), true);
                } else {
                    GameState.showDialog(new StringBuffer(String.valueOf(Strings.dropPrompt)).append(this.selectedItem.name).append(Strings.dropSuffix).append(" ").append(Strings.owned).append(" ").append(this.selectedItem.quantity).append(" ").append(Strings.pieces).append(".").toString(), new Widget(Strings.ok, 5, 1, this), true);
                }
            } else if (el_id == 3) {
                GameState.showDialog(new StringBuffer(String.valueOf(Strings.dropPrompt)).append(this.selectedItem.name).append("?").toString(), new Widget(Strings.ok, 5, 1, this), true);
            } else {
                // Id 0, from tradeButton, asks about exactly one unit, which matches the amount of
                // 1 that case 5 sends.
                GameState.showDialog(new StringBuffer(String.valueOf(Strings.sellQuestion)).append("1 ").append(this.selectedItem.name).append("?").toString(), new Widget(Strings.use, 5, 1, this), true);
            }
            break;
        case 4:
            if (this.selectedItem == null) {
                return;
            }
            if (this.mode == 116 || this.mode == 118) {
                GameState.showDialog(new StringBuffer(String.valueOf(Strings.dropPrompt)).append(this.selectedItem.shortName).append(".").toString(), new Widget(Strings.cannotTrade, 5, 1, this), true);
                return;
            }

            ObjectList btnList = new ObjectList();
            String title = null;
            // The picker title counts stacks when lastTick is positive and pieces otherwise.
            if (((Item2) this.selectedItem).lastTick > 0) {
                title = new StringBuffer("(").append(((Item2) this.selectedItem).lastTick).append(" ").append(Strings.stacks).append(" / 1 ").append(Strings.perUnit).append(")").toString();
            } else {
                title = new StringBuffer("(").append(this.selectedItem.quantity).append(" ").append(Strings.pieces).append(" / 1 ").append(Strings.perUnit).append(")").toString();
            }

            for (int i = 0; i < this.countSteps.length; i++) {
                Widget btn = new Widget(new StringBuffer("x").append(this.countSteps[i]).toString(), 14, this.countSteps[i], this);
                if (GameState.showIcon) {
                    btn.pressDepth = 3;
                }
                btnList.add(btn);
            }

            GameState.showList(new StringBuffer(String.valueOf(Strings.quantity)).append("\n").append(title).toString(), btnList, true, this.selectedItem.name);
            break;
        case 5:
            if (this.selectedItem == null) {
                return;
            }
            // Every confirmation from case 3 ends here, so the amount is always 1 whichever prompt
            // was shown.
            Network.getInstance().sendBuy(this.mode, this.selectedItem.kind, (short) 1, this.selectedItem.tabId);
            GameState.showMessage(Strings.done, true);
            break;
        case 6:
            if (this.selectedItem == null) {
                return;
            }
            int amount = 0;
            try {
                // A negative or unparseable input becomes 1; zero passes through unchanged.
                // Example: "-4" gives 1, "abc" gives 1 and "12" gives 12.
                if ((amount = Integer.parseInt(this.shopTab.input.getText())) < 0) {
                    amount = 1;
                }
            } catch (Exception e) {
                amount = 1;
            }
            // The dialog is closed and the message shown before the request goes out.
            GameState.closeDialog();
            GameState.showMessage(Strings.done);
            Network.getInstance().sendBuy(this.mode, this.selectedItem.kind, (short) amount, this.selectedItem.tabId);
            break;
        case 10:
            // A null list means no item sits at pickedIndex, and then no menu opens.
            ObjectList list = buildItemList();
            if (list != null) {
                GameState.listMenu.show(list, 2, Strings.menu);
            }
            break;
        case 11:
            Network.getInstance().sendToggle((byte) 1);
            break;
        case 12:
            Network.getInstance().sendToggle((byte) 0);
            break;
        case 13:
            if (this.selectedItem == null) {
                return;
            }
            Network.getInstance().sendRemove(this.selectedItem.kind, this.selectedItem.tabId);
            GameState.showMessage(Strings.done);
            break;
        case 14:
            // Presses are ignored while cooldown is above zero, and each accepted press sets it to
            // 5. Unlike the other item commands, this one reads selectedItem without a null check.
            if (cooldown > 0) {
                return;
            }
            Network.getInstance().sendBuy(this.mode, this.selectedItem.kind, (short) el_id, this.selectedItem.tabId);
            cooldown = 5;
            break;
        case 15:
            // Picks one of three craft requests from ActionPanel.phase: 18, 15, or anything else.
            if (ActionPanel.phase == 18) {
                Network.getInstance().sendCraft((byte) 7, (short) 0, (byte) 0, (byte) 0);
            } else if (ActionPanel.phase == 15) {
                Network.getInstance().sendCraftAlt((byte) 7, (short) 0, (byte) 0, (byte) 0);
            } else {
                Network.getInstance().sendCraftShort((byte) 7, (short) 0, (byte) 0);
            }
            break;
        case 16:
            ObjectList items = new ObjectList();
            // Each option's id (9, 12, 10, 13) comes back through case 17 and is sent as the first
            // argument of sendCraftShort. The menu order differs from the id order.
            items.add(new Widget(Strings.optionA, 17, 9, this));
            items.add(new Widget(Strings.optionD, 17, 12, this));
            items.add(new Widget(Strings.optionB, 17, 10, this));
            items.add(new Widget(Strings.optionC, 17, 13, this));
            GameState.sideMenu.show(items, 2, Strings.menu);
            break;
        case 17:
            Network.getInstance().sendCraftShort((byte) el_id, (short) 0, (byte) 0);
            break;
        }
    }

    /**
     * Called both from case 10 and from refresh. It changes selectedItem only when an item is
     * found, and it returns that item's list for the current mode, or null when nothing sits at
     * pickedIndex.
     */
    public final ObjectList buildItemList() {
        ObjectList itemList = null;
        Item2 item = null;
        if ((item = (Item2) shopItems.get(pickedIndex)) != null) {
            this.selectedItem = item;
            itemList = this.selectedItem.getList(this.mode);

            // Mode 103 previews weaponSlot as a weapon (slot 7); mode 112 previews the same field
            // as a pet (slot 6).
            if (this.mode == 103) {
                applyState(7, this.selectedItem.weaponSlot);
            } else if (this.mode == 112) {
                applyState(6, this.selectedItem.weaponSlot);
            } else if (this.mode == 105) {
                applyStates(7, this.selectedItem.stateList);
            } else if (this.mode == 113 || this.mode == 114) {
                applyStates(7, this.selectedItem.stateList);
            }
        } else if (this.mode == 103) {
            applyState(7, GameScreen.hero.weaponId);
        } else if (this.mode == 112) {
            applyState(6, ((Actor) GameScreen.hero).petId);
        } else if (this.mode == 105) {
            applyStates(-1, null);
        }

        return itemList;
    }

    public final void drawItem(Painter g, Item2 item, int x, int y) {
        // Only in mode 101: the item matching pendingItem on both tabId and kind gets the
        // selection icon.
        if (ShopPanel.pendingItem != null && item.tabId == ShopPanel.pendingItem.tabId && item.kind == ShopPanel.pendingItem.kind && this.mode == 101) {
            g.drawImage(BaseHandler.selectIcon, x, y, 40);
        }
    }

    public final void drawOverlay(Painter g, int x, int y) {
        // Mode 102 draws every equipment slot from hero.equipIds but puts the selected item's
        // equipId in its own slotIndex. Example: selected slotIndex 2 shows the hero's gear in
        // slots 0, 1, 3 and so on, and the item in slot 2.
        if (this.mode == 102) {
            if (GameScreen.hero.equipIds != null) {
                for (int i = 0; i < GameScreen.hero.equipIds.length; i++) {
                    if (this.selectedItem != null && i == this.selectedItem.slotIndex) {
                        DataRecord.drawSlot(g, this.selectedItem.equipId, this.selectedItem.slotIndex, x, y, 0, 0);
                    } else {
                        DataRecord.drawSlot(g, GameScreen.hero.equipIds[i], i, x, y, 0, 0);
                    }
                }

                DataRecord.drawSlot(g, (short) 0, 100, x, y, 0, 0);
            }
        } else if (this.mode == 103 || this.mode == 105 || this.mode == 112 || this.mode == 113 || this.mode == 114) {
            // The preview is drawn 4 pixels lower, shadow first so the body covers it.
            listPanel.drawShadow(g, x, y + 4);
            listPanel.drawBody(g, x, y + 4, true);
        }
    }

    /**
     * Finds the first item with tabId == parent and kind == entryIdx, clears its owned counts and
     * lines, and gives it the normal status and its description. It stops after the first match
     * and does nothing when no item matches.
     */
    public final void resetItem(short entryIdx, byte parent) {
        for (int i = 0; i < shopItems.size(); i++) {
            Item2 item = (Item2) shopItems.get(i);
            if (item.tabId == parent && item.kind == entryIdx) {
                item.lastTick = 0;
                item.quantity = 0;
                item.lines.clear();
                item.insertLine(Strings.statusNormal, (byte) 1);
                item.dirty = true;
                if (item.description != null && item.description.length() > 0) {
                    item.addText(item.description);
                }
                item.status = 1;
                return;
            }
        }
    }

    public final void refresh() {
        // Only items with lastTick and quantity both zero get a status rewrite: 4 with the active
        // line when equipped, 1 with the normal line otherwise. Mode 114 is not handled here.
        if (this.mode == 103 || this.mode == 112) {
            // Mode 103 compares weaponSlot with the hero's weapon id; mode 112 compares the same
            // field with the pet id.
            short equipped = GameScreen.hero.weaponId;
            if (this.mode == 112) {
                equipped = ((Actor) GameScreen.hero).petId;
            }
            for (int i = 0; i < shopItems.size(); i++) {
                Item2 item = (Item2) shopItems.get(i);
                if (item.lastTick != 0 || item.quantity != 0) {
                    continue;
                }
                item.lines.clear();
                if (item.weaponSlot == equipped) {
                    item.insertLine(Strings.statusActive, (byte) 4);
                    item.status = 4;
                } else {
                    item.insertLine(Strings.statusNormal, (byte) 1);
                    item.status = 1;
                }
            }
        } else if (this.mode == 102) {
            for (int i = 0; i < shopItems.size(); i++) {
                Item2 item = (Item2) shopItems.get(i);
                if (item.lastTick != 0 || item.quantity != 0) {
                    continue;
                }
                // An item whose slotIndex is outside the range of equipIds matches no slot and
                // keeps its old lines.
                for (int slot = 0; slot < GameScreen.hero.equipIds.length; slot++) {
                    if (item.slotIndex == slot) {
                        item.lines.clear();
                        if (item.equipId == GameScreen.hero.equipIds[slot]) {
                            item.status = 4;
                            item.insertLine(Strings.statusActive, (byte) 4);
                        } else {
                            item.status = 1;
                            item.insertLine(Strings.statusNormal, (byte) 1);
                        }
                    }
                }
            }
        } else if (this.mode == 105 || this.mode == 113) {
            for (int i = 0; i < shopItems.size(); i++) {
                Item2 item = (Item2) shopItems.get(i);
                if (item.lastTick != 0 || item.quantity != 0) {
                    continue;
                }
                item.lines.clear();
                if (item.kind == Player.activeKind) {
                    item.insertLine(Strings.statusActive, (byte) 4);
                    item.status = 4;
                    item.dirty = true;
                    // In this branch description is checked for null, as in resetItem.
                    if (item.description != null && item.description.length() > 0) {
                        item.addText(item.description);
                    }
                } else {
                    item.insertLine(Strings.statusNormal, (byte) 1);
                    item.status = 1;
                    item.dirty = true;
                    if (item.description != null && item.description.length() > 0) {
                        item.addText(item.description);
                    }
                }
            }
        }

        // Re-selects the item at pickedIndex so the preview and menu list follow the new statuses.
        applyCurrent(buildItemList());
    }

    /**
     * Slot -1 copies the hero's whole look and rebuilds. Slot 7 sets the weapon, records it in
     * actionType and restarts the animation. Slot 6 sets only the pet. Any other slot does
     * nothing. Slots 7 and 6 change only the named part, without a rebuild.
     */
    private void applyState(int slot, int index) {
        if (slot == -1) {
            if (GameScreen.hero != null) {
                listPanel.setPet(((Actor) GameScreen.hero).petId);
                listPanel.setWeapon(GameScreen.hero.weaponId);
                listPanel.facing = GameScreen.hero.facing;
                ((Actor) listPanel).group = ((Actor) GameScreen.hero).group;
                listPanel.style = GameScreen.hero.style;
                ((Actor) listPanel).sprite = ((Actor) GameScreen.hero).sprite;
                listPanel.animFrame = 0;
                listPanel.animTime = 0;
                listPanel.rebuild();
            }
        } else if (slot == 7) {
            listPanel.setWeapon((short) index);
            this.actionType = (short) index;
            listPanel.animFrame = 0;
            listPanel.animTime = 0;
        } else if (slot == 6) {
            listPanel.setPet((short) index);
        }
    }

    /**
     * Always starts from a copy of the hero when one exists, and this copy includes spriteOffsetY,
     * which applyState does not copy. For any slot other than -1 the state list is then applied
     * and the actor rebuilt again. The states array is not read when slot is -1, so null is fine
     * there.
     */
    private static void applyStates(int slot, short[] states) {
        if (GameScreen.hero != null) {
            listPanel.setPet(((Actor) GameScreen.hero).petId);
            listPanel.setWeapon(GameScreen.hero.weaponId);
            listPanel.facing = GameScreen.hero.facing;
            ((Actor) listPanel).group = ((Actor) GameScreen.hero).group;
            listPanel.style = GameScreen.hero.style;
            listPanel.spriteOffsetY = GameScreen.hero.spriteOffsetY;
            listPanel.animFrame = 0;
            listPanel.animTime = 0;
            ((Actor) listPanel).sprite = ((Actor) GameScreen.hero).sprite;
            listPanel.rebuild();
        }

        if (slot != -1) {
            listPanel.setStates(states);
            ((Actor) listPanel).sprite = ((Actor) GameScreen.hero).sprite;
            listPanel.rebuild();
        }
    }

    /**
     * Mode 6 gets badgeLeft (command 15), mode 111 gets badgeRight (command 16), and every other
     * mode gets no sub-panel.
     */
    public final Widget buildSubPanel() {
        if (this.mode == 6) {
            return badgeLeft;
        }
        if (this.mode == 111) {
            return badgeRight;
        }
        return null;
    }

    public final void afterUpdate() {
        if ((this.mode == 103 || this.mode == 105 || this.mode == 112 || this.mode == 113 || this.mode == 114) && listPanel != null) {
            // The preview's blink flag flips every 100 frames.
            if (GameState.frameNumber % 100 == 0) {
                if (listPanel.blink == 1) {
                    listPanel.blink = 0;
                } else {
                    listPanel.blink = 1;
                }
            }

            if (this.mode == 103) {
                if (this.actionType == 772) {
                    if (GameState.frameNumber % 60 == 0) {
                        // Every 60 frames the weapon advances by animStep % 3. Example: animStep
                        // 0, 1, 2, 3 shows 772, 773, 774, 772.
                        listPanel.setWeapon((short) (this.actionType + this.animStep % 3));
                        listPanel.animFrame = 0;
                        this.animStep++;
                    }
                }
            }
        }
    }

    public static void clears() {
        tradeButton = null;
        useButton = null;
        infoButton = null;
        questButton = null;
        sellButton = null;
        equipButton = null;
        upgradeButton = null;
        dropButton = null;
        badgeLeft = null;
        badgeRight = null;
        listPanel = null;
    }
}
