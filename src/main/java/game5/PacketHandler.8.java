/*
 * Decodes incoming server packets into changes to the client's shared static state. Each handler
 * reads a leading action byte, then reads the remaining fields in the exact order the server wrote
 * them. Updates go to Character.current, Character.equipped, ItemUsePanel.instance,
 * Upgrade.instance, RouletteWindow.instance and TradeScreen.instance. The item, equip and upgrade
 * handlers share one pattern: create the panel on demand, then show text, build a confirm menu
 * with this handler as listener, store a dialog message, or put copies of inventory items into
 * fixed equipped slots and refresh the view. A read or lookup exception ends the handler inside
 * its catch block.
 */
package game5;

// Reads server packets and acts on them: commands, item, equipment, upgrade, craft and trade messages.
public final class PacketHandler extends Assets {

    public PacketBuffer connection = null;

    public static byte state;

    /**
     * Overwritten by the trailing short of each menu-opening packet (action 1 in the item, equip
     * and upgrade handlers). It is static, so the value is shared by all instances and remains
     * after the call returns.
     */
    private static short clientVersion;

    /**
     * Reads a command id and a value. A negative id clears the boss panel; any other id first
     * builds a StatusInfo from both bytes and is then dispatched. Id 9 dismisses any open dialog
     * and pauses the level, 8 cancels the dialog, 1 closes it, and other ids only set the panel.
     */
    public static void handleCommand(PacketBuffer packet) {
        // Returns before reading anything while the game is locked or the level is paused. Once id
        // 9 sets paused, later commands are ignored until paused is cleared.
        if (Game.locked || LevelScreen.paused) {
            return;
        }
        try {
            // Both bytes are read before the sign check, so the stream moves past the whole
            // command even when the id is negative.
            byte cmdId = packet.getInputStream().readByte();
            byte cmdValue = packet.getInputStream().readByte();

            if (cmdId < 0) {
                GameScreen.bossPanel = null;
                return;
            }

            // The panel is replaced for every non-negative id, including ids the switch does not
            // handle.
            GameScreen.bossPanel = new StatusInfo(cmdId, cmdValue);
            switch (cmdId) {
                // Id 9 sets paused after dismissing, which makes every later call return at the
                // guard above.
                case 9:
                    if (Game.activeDialog != null) {
                        Game.activeDialog.dismiss();
                    }
                    LevelScreen.paused = true;
                    return;
                case 8:
                    if (Game.activeDialog != null) {
                        Game.activeDialog.cancel();
                    }
                    return;
                case 1:
                    if (Game.activeDialog != null) {
                        Game.activeDialog.close();
                        return;
                    }
                    return;
            }
        } catch (Exception ex) {
            // Failures here are swallowed silently, whereas the instance handlers below print the
            // stack trace.
            return;
        }
    }

    /**
     * Dispatches on an action byte. 0 shows a text, and 1 builds a menu from a key cost and a
     * chest id. 2 and 3 store a message with dialog mode 1 or 2, and 4 to 6 fill equipped slots 0,
     * 1 and 2. 7 opens a fresh type-5 Character view, and 15 to 17 drive the roulette window.
     */
    public final void handleItemMessage(PacketBuffer buffer) {
        try {
            byte action = buffer.getInputStream().readByte();

            // Every action other than 7 relies on Character.current, so a type-5 Character is
            // created on demand. Action 7 is excluded because it replaces the Character itself.
            if (action != 7 && Character.current == null) {
                Character.current = new Character((byte) 5, -1);
            }
            if (action == 0) {
                String text = buffer.getInputStream().readUTF();
                Game.showText(text);
                return;
            }
            if (action == 1) {
                String title = buffer.getInputStream().readUTF();
                int keyCost = buffer.getInputStream().readInt();
                short chestId = buffer.getInputStream().readShort();
                // The trailing short is only remembered in clientVersion and consumed to keep the
                // stream aligned; it does not change the menu.
                clientVersion = buffer.getInputStream().readShort();
                ObjectList options = new ObjectList();

                // Only positive amounts get an option. With keyCost 50 and chestId 0, the menu
                // holds the option labelled "50" and the confirm entry.
                if (keyCost > 0) {
                    // The cost becomes the label as decimal text. The chest option below differs
                    // only in its third argument (2 instead of 1) and its hit-box row (1 instead
                    // of 0).
                    MenuItem keyOption = new MenuItem(new StringBuffer().append(keyCost).toString(), 1, 1, this);
                    keyOption.setHitBox(ANCHOR_START, 1, 0, 0);
                    options.add(keyOption);
                }
                if (chestId > 0) {
                    MenuItem chestOption = new MenuItem(new StringBuffer().append(chestId).toString(), 1, 2, this);
                    chestOption.setHitBox(ANCHOR_START, 1, 1, 0);
                    options.add(chestOption);
                }

                // The confirm entry is added in every case, so the menu has at least one entry
                // even when both amounts are zero or negative.
                MenuItem confirm = new MenuItem(Strings.confirm, 1, 0, this);
                options.add(confirm);
                Game.showMenu(title, options, false);
                return;
            }
            if (action == 2) {
                String message = buffer.getInputStream().readUTF();
                // Works because Character.current was created above if it was null.
                Character.current.message = message;
                Character.current.dialogMode = 1;
                return;
            }
            if (action == 3) {
                String message = buffer.getInputStream().readUTF();
                Character.current.message = message;
                Character.current.dialogMode = 2;
                return;
            }
            if (action == 4) {
                short id = buffer.getInputStream().readShort();
                // Finds the category-3 item in the player's inventory. A new Item with quantity 1
                // goes into slot 0, keeping the found id, type, slot index and enhance level, so
                // the inventory entry itself is not placed in the equipped array.
                Item item = Item.findItem((byte) 3, id, Player.inventory);
                if (item != null) {
                    item = new Item((byte) 3, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                    Character.equipped[0] = item;
                    // reload runs only when the item was found, while refreshView below runs in
                    // either case.
                    Character.current.reload();
                }
                Character.current.refreshView();
                return;
            }
            if (action == 5) {
                byte unlocked = buffer.getInputStream().readByte();
                short itemId = buffer.getInputStream().readShort();
                // A zero flag empties slot 1 and resets equipRank to 1. The item id is still read
                // beforehand, so the stream stays aligned.
                if (unlocked == 0) {
                    Character.equipped[1] = null;
                    Character.equipRank = 1;
                } else {
                    Item item = Item.findItem((byte) 7, itemId, Player.inventory);
                    if (item != null) {
                        // Grade 4 gives rank 10 and grade 2 gives 20. Any other grade keeps the
                        // previous equipRank, and a missing item leaves both slot 1 and the rank
                        // unchanged.
                        if (item.grade == 4) {
                            Character.equipRank = 10;
                        } else if (item.grade == 2) {
                            Character.equipRank = 20;
                        }
                        item = new Item((byte) 7, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                        Character.equipped[1] = item;
                    }
                }
                Character.current.refreshView();
                return;
            }
            if (action == 6) {
                byte flag = buffer.getInputStream().readByte();
                short id = buffer.getInputStream().readShort();
                // Same as action 5, but for slot 2 and without touching equipRank.
                if (flag == 0) {
                    Character.equipped[2] = null;
                } else {
                    Item item = Item.findItem((byte) 7, id, Player.inventory);
                    if (item != null) {
                        item = new Item((byte) 7, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                        Character.equipped[2] = item;
                    }
                }
                Character.current.refreshView();
                return;
            }
            if (action == 7) {
                Character.current = new Character((byte) 5, -1);
                Character.current.show(Game.screen);
                return;
            }
            if (action == 15) {
                // The roulette window is created once and reused by later packets.
                if (RouletteWindow.instance == null) {
                    RouletteWindow.instance = new RouletteWindow();
                }
                RouletteWindow.instance.show(Game.screen);
                return;
            }
            // Passes the action byte itself (16 or 17) to startRoll along with the text. This
            // expects the window created by action 15 to exist.
            if (action == 16 || action == 17) {
                String text = buffer.getInputStream().readUTF();
                RouletteWindow.instance.startRoll(action, text);
            }

            return;
        } catch (Exception ex) {
            // Read errors are printed, and the rest of the packet is ignored.
            ex.printStackTrace();
        }
    }

    /**
     * Follows the action layout of handleItemMessage, using a type-15 Character and menu options
     * that carry 12 instead of 1. Action 4 fills slots 0, 4 and 5, action 6 also reads an upgrade
     * level into slot 2's quality, and action 14 fills slot 3. There is no roulette branch.
     */
    public final void handleEquipMessage(PacketBuffer buffer) {
        try {
            byte action = buffer.getInputStream().readByte();

            // As in the item handler, action 7 is left out because it builds its own Character.
            if (action != 7 && Character.current == null) {
                Character.current = new Character((byte) 15, -1);
            }
            if (action == 0) {
                String text = buffer.getInputStream().readUTF();
                Game.showText(text);
                return;
            }
            if (action == 1) {
                String title = buffer.getInputStream().readUTF();
                int upgradeCost = buffer.getInputStream().readInt();
                short equipId = buffer.getInputStream().readShort();
                clientVersion = buffer.getInputStream().readShort();
                ObjectList options = new ObjectList();

                if (upgradeCost > 0) {
                    MenuItem costOption = new MenuItem(new StringBuffer().append(upgradeCost).toString(), 12, 1, this);
                    costOption.setHitBox(ANCHOR_START, 1, 0, 0);
                    options.add(costOption);
                }
                if (equipId > 0) {
                    MenuItem equipOption = new MenuItem(new StringBuffer().append(equipId).toString(), 12, 2, this);
                    equipOption.setHitBox(ANCHOR_START, 1, 1, 0);
                    options.add(equipOption);
                }

                MenuItem confirm = new MenuItem(Strings.confirm, 1, 0, this);
                options.add(confirm);
                Game.showMenu(title, options, false);
                return;
            }
            if (action == 2) {
                String message = buffer.getInputStream().readUTF();
                Character.current.message = message;
                Character.current.dialogMode = 1;
                return;
            }
            if (action == 3) {
                String message = buffer.getInputStream().readUTF();
                Character.current.message = message;
                Character.current.dialogMode = 2;
                return;
            }
            if (action == 4) {
                // Action 4 carries three records in a fixed order: a rune id for slot 0, then two
                // (shop id, quality) pairs for slots 4 and 5.
                short runeId = buffer.getInputStream().readShort();
                Item item = Item.findItem((byte) 3, runeId, Player.inventory);
                if (item != null) {
                    item = new Item((byte) 3, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                    Character.equipped[0] = item;
                }

                // The slot 4 and 5 items are not taken from the inventory. They are built from the
                // ShopItem cached under the shop id's decimal text, for example key "105" for id
                // 105, so the cache must hold an entry for each id.
                short shopId = buffer.getInputStream().readShort();
                short quality = buffer.getInputStream().readShort();
                ShopItem shopItem = (ShopItem) Item.bitmapCache.get(new StringBuffer().append(shopId).toString());
                // The three-argument constructor takes category 7, the cached type id and the shop
                // id; quality is then set from the packet.
                Item equip = new Item((byte) 7, shopItem.typeId, shopId);
                equip.quality = quality;
                Character.equipped[4] = equip;

                short shopId2 = buffer.getInputStream().readShort();
                short quality2 = buffer.getInputStream().readShort();
                ShopItem shopItem2 = (ShopItem) Item.bitmapCache.get(new StringBuffer().append(shopId2).toString());
                Item equip2 = new Item((byte) 7, shopItem2.typeId, shopId2);
                equip2.quality = quality2;
                Character.equipped[5] = equip2;
                // Unlike actions 5, 6 and 14, this branch does not call refreshView.
                return;
            }
            if (action == 5) {
                byte unlocked = buffer.getInputStream().readByte();
                short itemId = buffer.getInputStream().readShort();
                if (unlocked == 0) {
                    Character.equipped[1] = null;
                    Character.equipRank = 1;
                } else {
                    Item item = Item.findItem((byte) 7, itemId, Player.inventory);
                    if (item != null) {
                        if (item.grade == 4) {
                            Character.equipRank = 10;
                        } else if (item.grade == 2) {
                            Character.equipRank = 20;
                        }
                        item = new Item((byte) 7, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                        Character.equipped[1] = item;
                    }
                }
                Character.current.refreshView();
                return;
            }
            if (action == 6) {
                byte flag = buffer.getInputStream().readByte();
                short id = buffer.getInputStream().readShort();
                // The upgrade level is read before the flag is checked, so it is consumed even
                // when the slot is cleared.
                byte upgradeLevel = buffer.getInputStream().readByte();
                if (flag == 0) {
                    Character.equipped[2] = null;
                } else {
                    Item item = Item.findItem((byte) 7, id, Player.inventory);
                    if (item != null) {
                        item = new Item((byte) 7, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                        // The upgrade level is stored as quality on this copy only, not on the
                        // inventory entry.
                        item.quality = upgradeLevel;
                        Character.equipped[2] = item;
                    }
                }
                Character.current.refreshView();
                return;
            }
            // Action 14 mirrors action 6 for slot 3, but without an upgrade level byte.
            if (action == 14) {
                byte flag = buffer.getInputStream().readByte();
                short id = buffer.getInputStream().readShort();
                if (flag == 0) {
                    Character.equipped[3] = null;
                } else {
                    Item item = Item.findItem((byte) 7, id, Player.inventory);
                    if (item != null) {
                        item = new Item((byte) 7, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                        Character.equipped[3] = item;
                    }
                }
                Character.current.refreshView();
                return;
            }
            // Action 7 discards any existing Character and shows a new type-15 one.
            if (action == 7) {
                Character.current = new Character((byte) 15, -1);
                Character.current.show(Game.screen);
            }

            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles upgrade dialogs with a type-18 Character; action 7 is checked early. Action 4 fills
     * a variable number of trailing equipped slots and then applies a damage range, cooldown and
     * mode. Actions 5 and 6 carry extra trailing bytes, and action 14 updates slot 3.
     */
    public final void handleUpgradeMessage(PacketBuffer buffer) {
        try {
            byte action = buffer.getInputStream().readByte();
            new StringBuffer("nhan type upgrade dial =").append(action).toString();
            if (action != 7 && Character.current == null) {
                Character.current = new Character((byte) 18, -1);
            }
            if (action == 0) {
                String text = buffer.getInputStream().readUTF();
                Game.showText(text);
                return;
            }
            // Checked before the other actions because it replaces Character.current outright.
            if (action == 7) {
                Character.current = new Character((byte) 18, -1);
                Character.current.show(Game.screen);
                return;
            }
            if (action == 4) {
                short runeId = buffer.getInputStream().readShort();
                Item item = Item.findItem((byte) 3, runeId, Player.inventory);
                if (item != null) {
                    item = new Item((byte) 3, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                    Character.equipped[0] = item;
                }

                // The count says how many (shop id, quality) pairs follow, and they fill equipped
                // from the end backwards. With a six-slot array and a count of 2, the first pair
                // goes to index 5 and the second to index 4. A count of 0 or less reads no pairs.
                byte count = buffer.getInputStream().readByte();
                for (int i = 1; i <= count; i++) {
                    short shopId = buffer.getInputStream().readShort();
                    short quality = buffer.getInputStream().readShort();
                    ShopItem shopItem = (ShopItem) Item.bitmapCache.get(new StringBuffer().append(shopId).toString());
                    Item equip = new Item((byte) 7, shopItem.typeId, shopId);
                    equip.quality = quality;
                    Character.equipped[Character.equipped.length - i] = equip;
                }

                // Three ints and a mode byte follow the pairs. The mode is stored as tradeMode and
                // also passed, with the damage range and cooldown, to applyUpgradeResult.
                // insuranceValue is reset to 0 before that call.
                int minDamage = buffer.getInputStream().readInt();
                int maxDamage = buffer.getInputStream().readInt();
                int cooldown = buffer.getInputStream().readInt();
                byte mode = buffer.getInputStream().readByte();
                Character.current.tradeMode = mode;
                Character.current.insuranceValue = 0;
                Character.applyUpgradeResult(mode, minDamage, maxDamage, cooldown);
                Character.current.refreshView();
                return;
            }
            if (action == 1) {
                String title = buffer.getInputStream().readUTF();
                clientVersion = buffer.getInputStream().readShort();
                ObjectList options = new ObjectList();
                // This menu reads no amounts and always holds a fixed option built with (18, 0)
                // plus the confirm entry.
                MenuItem actionOption = new MenuItem(Strings.labelAction, 18, 0, this);
                options.add(actionOption);
                MenuItem confirm = new MenuItem(Strings.confirm, 1, 0, this);
                options.add(confirm);
                Game.showMenu(title, options, false);
                return;
            }
            if (action == 2) {
                String message = buffer.getInputStream().readUTF();
                Character.current.message = message;
                Character.current.dialogMode = 1;
                return;
            }
            if (action == 3) {
                String message = buffer.getInputStream().readUTF();
                Character.current.message = message;
                Character.current.dialogMode = 2;
                return;
            }
            if (action == 5) {
                byte unlocked = buffer.getInputStream().readByte();
                short itemId = buffer.getInputStream().readShort();
                // In this handler, action 5 carries an upgrade level that becomes slot 1's
                // quality. There is no grade check, although emptying the slot still resets
                // equipRank to 1.
                byte upgradeLevel = buffer.getInputStream().readByte();
                if (unlocked == 0) {
                    Character.equipped[1] = null;
                    Character.equipRank = 1;
                } else {
                    Item item = Item.findItem((byte) 7, itemId, Player.inventory);
                    if (item != null) {
                        item = new Item((byte) 7, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                        item.quality = upgradeLevel;
                        Character.equipped[1] = item;
                    }
                }
                // A trailing byte is read and dropped to keep the stream aligned with the packet
                // layout.
                buffer.getInputStream().readByte();
                Character.current.refreshView();
                return;
            }
            if (action == 6) {
                byte flag = buffer.getInputStream().readByte();
                short id = buffer.getInputStream().readShort();
                byte upgradeLevel = buffer.getInputStream().readByte();
                if (flag == 0) {
                    Character.equipped[2] = null;
                } else {
                    Item item = Item.findItem((byte) 7, id, Player.inventory);
                    if (item != null) {
                        item = new Item((byte) 7, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                        item.quality = upgradeLevel;
                        Character.equipped[2] = item;
                    }
                }
                // The trailing byte of action 6 becomes insuranceValue. It is read after the slot
                // update and before the refresh.
                Character.current.insuranceValue = buffer.getInputStream().readByte();
                Character.current.refreshView();
                new StringBuffer(" valueBaoHiem = ").append(Character.current.insuranceValue).toString();
                return;
            }
            // Any action not handled above ends here; action 14 continues to the slot-3 update
            // below.
            if (action != 14) {
                return;
            }
            byte flag = buffer.getInputStream().readByte();
            short id = buffer.getInputStream().readShort();
            if (flag == 0) {
                Character.equipped[3] = null;
            } else {
                Item item = Item.findItem((byte) 7, id, Player.inventory);
                if (item != null) {
                    item = new Item((byte) 7, item.itemId, item.typeId, (short) 1, item.slotIndex, item.enhanceLevel);
                    Character.equipped[3] = item;
                }
            }
            Character.current.refreshView();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A leading dial code selects one of two sub-protocols. Code 0 drives ItemUsePanel by placing
     * found inventory items in equipped slots 0 and 1. Code 1 drives the Upgrade window using
     * cached shop items. Each sub-protocol reads its own action byte inside its own catch, and
     * other dial codes are ignored.
     */
    public final void handleCraftMessage(PacketBuffer buffer) {
        try {
            byte dialCode = buffer.getInputStream().readByte();
            if (dialCode == 0) {
                PacketBuffer packet = buffer;
                try {
                    byte craftAction;
                    // Action 3 builds and shows a fresh panel, so only the other actions create
                    // the instance on demand.
                    if ((craftAction = packet.getInputStream().readByte()) != 3 && ItemUsePanel.instance == null) {
                        ItemUsePanel.instance = new ItemUsePanel((byte) 0, -1);
                    }
                    if (craftAction == 0) {
                        short craftItemId = packet.getInputStream().readShort();
                        byte craftType = packet.getInputStream().readByte();
                        short craftQuality = packet.getInputStream().readShort();
                        Item craftSlot;
                        if ((craftSlot = Item.findItem(craftType, craftItemId, Player.inventory)) != null) {
                            byte equipSlot = craftSlot.slotIndex;
                            // Category 3 items keep their own slot index; every other category is
                            // put in slot 5. For example, a category-7 item with slotIndex 2 is
                            // copied with slot 5.
                            if (craftType != 3) {
                                equipSlot = 5;
                            }
                            // The packet's short goes in the fourth constructor argument, where
                            // the equip handlers pass 1. Slot 1 is then cleared, dropping any
                            // earlier result.
                            Item equippedCraft = new Item(craftType, craftSlot.itemId, craftSlot.typeId, craftQuality, equipSlot, craftSlot.enhanceLevel);
                            Character.equipped[0] = equippedCraft;
                            Character.equipped[1] = null;
                            // Returns only when the item was found; otherwise control falls
                            // through to the end of the inner try.
                            return;
                        }
                    } else if (craftAction == 1) {
                        String craftText = packet.getInputStream().readUTF();
                        // The text is stored on the panel before the item fields are read, so it
                        // is kept even if the item is not found.
                        ItemUsePanel.instance.text = craftText;
                        short craftedItemId = packet.getInputStream().readShort();
                        byte craftedType = packet.getInputStream().readByte();
                        short craftedQuality = packet.getInputStream().readShort();
                        Item craftedSlot;
                        if ((craftedSlot = Item.findItem(craftedType, craftedItemId, Player.inventory)) != null) {
                            byte equipSlot = craftedSlot.slotIndex;
                            if (craftedType != 3) {
                                equipSlot = 5;
                            }
                            // This copy takes its category from the found item rather than from
                            // the packet byte. It is flagged locked in slot 1, and the panel
                            // switches to mode 1.
                            Item equippedCraft = new Item(craftedSlot.category, craftedSlot.itemId, craftedSlot.typeId, craftedQuality, equipSlot, craftedSlot.enhanceLevel);
                            Character.equipped[1] = equippedCraft;
                            Character.equipped[1].isLocked = true;
                            ItemUsePanel.instance.mode = 1;
                            return;
                        }
                    } else {
                        if (craftAction == 3) {
                            ItemUsePanel.instance = new ItemUsePanel((byte) 0, -1);
                            ItemUsePanel.instance.show(Game.screen);
                            return;
                        }

                        if (craftAction == 2) {
                            String craftError = packet.getInputStream().readUTF();
                            Game.showText(craftError);
                            return;
                        }
                    }
                } catch (Exception ex) {
                }
                // Errors in the dial-0 branch are swallowed by the empty catch, and the method
                // ends here either way.
                return;
            }

            if (dialCode != 1) {
                return;
            }
            PacketBuffer packet = buffer;
            try {
                byte upgradeAction;
                // Action 0 reads a title and a count of (shop id, type, quality) records, then
                // builds that many upgrade entries.
                if ((upgradeAction = packet.getInputStream().readByte()) == 0) {
                    String title = packet.getInputStream().readUTF();
                    byte count = packet.getInputStream().readByte();
                    Item[] upgrades;
                    upgrades = new Item[count];
                    for (int i = 0; i < count; i++) {
                        // Each entry starts as an empty Item, so the array has no nulls when the
                        // type is not 7 or the cache has no entry.
                        upgrades[i] = new Item();
                        short shopId = packet.getInputStream().readShort();
                        byte shopType = packet.getInputStream().readByte();
                        short shopQuality = packet.getInputStream().readShort();
                        ShopItem lookup = null;
                        // Only type-7 records are looked up in the cache; other types keep the
                        // empty Item.
                        if (shopType == 7) {
                            lookup = (ShopItem) Item.bitmapCache.get(new StringBuffer().append(shopId).toString());
                        }
                        if (lookup != null) {
                            byte equipSlot = lookup.slotIndex;
                            if (shopType != 3) {
                                equipSlot = 5;
                            }
                            upgrades[i] = new Item(shopType, lookup.itemId, lookup.typeId, shopQuality, equipSlot, lookup.enhanceLevel);
                        }
                    }
                    // Upgrade is created once on demand. open receives the title and the array
                    // before the window is shown.
                    if (Upgrade.instance == null) {
                        Upgrade.instance = new Upgrade();
                    }
                    Upgrade.instance.open(title, upgrades);
                    Upgrade.instance.show(Game.screen);
                    return;
                }
                if (upgradeAction == 1) {
                    // Action 1 clears the screen first, then reads and drops a string that
                    // precedes the item record.
                    Game.clearScreen();
                    int viewMode = 0;
                    packet.getInputStream().readUTF();
                    short shopId = packet.getInputStream().readShort();
                    byte shopType = packet.getInputStream().readByte();
                    // The pair type 7 with shop id 8 selects view mode 1; every other record uses
                    // mode 0.
                    if (shopType == 7 && shopId == 8) {
                        viewMode = 1;
                    }
                    short shopQuality = packet.getInputStream().readShort();
                    Item lookup = null;
                    Item selected = null;
                    if (shopType == 7) {
                        lookup = (ShopItem) Item.bitmapCache.get(new StringBuffer().append(shopId).toString());
                    }
                    if (lookup != null) {
                        byte equipSlot = lookup.slotIndex;
                        if (shopType != 3) {
                            equipSlot = 5;
                        }
                        selected = new Item(shopType, lookup.itemId, lookup.typeId, shopQuality, equipSlot, lookup.enhanceLevel);
                    }
                    if (Upgrade.instance == null) {
                        Upgrade.instance = new Upgrade();
                    }
                    // setItem runs only when the lookup succeeded, although the Upgrade instance
                    // is created either way.
                    if (selected != null) {
                        Upgrade.instance.setItem(selected, (byte) viewMode);
                        return;
                    }
                } else if (upgradeAction == 2) {
                    String upError = packet.getInputStream().readUTF();
                    Game.showText(upError);
                    return;
                }
            } catch (Exception ex) {
                // Dial-1 errors are printed here; the outer catch only covers the first read.
                ex.printStackTrace();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Each packet starts with an action byte and a side byte; side 0 updates myOffer and side 1
     * updates otherOffer. Action 0 opens a new trade screen, and 1 sets gold or adds or removes an
     * item. 3 and 4 set an offer's status to 1 or 2, and 2 sets its status text. 5 refreshes the
     * screen and shows an error, and 6 shows a popup.
     */
    public final void handleTradeMessage(PacketBuffer buffer) {
        try {
            byte action = buffer.getInputStream().readByte();
            byte side = buffer.getInputStream().readByte();
            // Every action except 0 needs an instance, so one is created on demand. Action 0
            // creates its own unconditionally below.
            if (action != 0 && TradeScreen.instance == null) {
                TradeScreen.instance = new TradeScreen((byte) 6, 1);
            }
            if (action == 0) {
                String otherPlayer = buffer.getInputStream().readUTF();
                TradeScreen.instance = new TradeScreen((byte) 6, 1);
                TradeScreen.instance.otherOffer.playerName = otherPlayer;
                TradeScreen.instance.viewState = 0;
                // pendingState is reached through the cast to Character. It is 0 when online and
                // -1 otherwise, and only a non-negative value gets the selection menu.
                if (Game.isOnline()) {
                    ((Character) TradeScreen.instance).pendingState = 0;
                } else {
                    ((Character) TradeScreen.instance).pendingState = -1;
                }
                if (((Character) TradeScreen.instance).pendingState >= 0) {
                    TradeScreen.instance.setMenu(TradeScreen.instance.buildSelectionMenu());
                }
                TradeScreen.instance.show(Game.screen);
                return;
            }
            if (action == 1) {
                byte itemCategory = buffer.getInputStream().readByte();
                // Category 6 carries a gold amount instead of an item and replaces the side's gold
                // rather than adding to it. A side other than 0 or 1 reads the amount and drops
                // it.
                if (itemCategory == 6) {
                    int goldAmount = buffer.getInputStream().readInt();
                    if (side == 0) {
                        TradeScreen.instance.myOffer.gold = goldAmount;
                        return;
                    }
                    if (side == 1) {
                        TradeScreen.instance.otherOffer.gold = goldAmount;
                        return;
                    }
                    return;
                }
                // For items, itemAction 1 adds a full record parsed by category (3, 7 or 4), and
                // itemAction 0 removes by id. Any other category or action leaves parsed null and
                // changes nothing.
                byte itemAction = buffer.getInputStream().readByte();
                Item parsed = null;
                if (itemAction == 1) {
                    if (itemCategory == 3) {
                        parsed = readEquipment(buffer);
                    }
                    if (itemCategory == 7) {
                        parsed = readMountItem(buffer, false);
                    }
                    if (itemCategory == 4) {
                        parsed = readObjectUpdate(buffer, false, itemCategory);
                    }
                } else if (itemAction == 0) {
                    short itemId = buffer.getInputStream().readShort();
                    // A withdrawn item is matched only on id and category, so its remaining fields
                    // get fixed values.
                    parsed = new Item(itemCategory, itemId, (short) 0, (short) 1, (byte) 0, (byte) 0);
                }
                if (parsed != null) {
                    TradeScreen trade = TradeScreen.instance;
                    TradeOffer offer;
                    // Unlike the gold and status branches, any side other than 0 counts as the
                    // other player's offer here.
                    if (side == 0) {
                        offer = trade.myOffer;
                    } else {
                        offer = trade.otherOffer;
                    }
                    if (itemAction == 0) {
                        // Remove every listed item matching the withdrawn one
                        for (int i = 0; i < offer.items.size(); i++) {
                            Item listed;
                            if ((listed = (Item) offer.items.get(i)).itemId == parsed.itemId && listed.category == parsed.category) {
                                offer.items.remove(listed);
                                // Stepping i back after a removal keeps the loop from skipping the
                                // next entry. For items [A, B, B] with B withdrawn, removing index
                                // 1 shifts the second B into index 1. i-- makes the loop check
                                // that index again, which leaves [A].
                                i--;
                            }
                        }
                    } else if (itemAction == 1) {
                        offer.items.add(parsed);
                    }
                    if (side == 0) {
                        // Only changes to the player's own offer trigger refreshOffer.
                        trade.refreshOffer();
                    }
                    return;
                }
                return;
            }
            if (action == 3) {
                if (side == 0) {
                    // Status 1 on the own side also sets up the offer buttons; for the other side
                    // only the status is recorded.
                    TradeScreen.instance.myOffer.status = 1;
                    TradeScreen.instance.setupOfferButtons();
                    return;
                }
                if (side == 1) {
                    TradeScreen.instance.otherOffer.status = 1;
                    return;
                }
                return;
            }
            if (action == 4) {
                if (side == 0) {
                    // Status 2 likewise switches the own side to the cancel buttons.
                    TradeScreen.instance.myOffer.status = 2;
                    TradeScreen.instance.setupCancelButtons();
                    return;
                }
                if (side == 1) {
                    TradeScreen.instance.otherOffer.status = 2;
                    return;
                }
                return;
            }
            if (action == 2) {
                String offerText = buffer.getInputStream().readUTF();
                if (side == 0) {
                    TradeScreen.instance.myOffer.statusText = offerText;
                    return;
                }
                if (side == 1) {
                    TradeScreen.instance.otherOffer.statusText = offerText;
                    return;
                }
                return;
            }
            if (action == 5) {
                String errorText = buffer.getInputStream().readUTF();
                // The screen is refreshed before the error text is shown.
                Game.screen.refresh();
                Game.showText(errorText);
                return;
            }
            if (action != 6) {
                return;
            }
            // Java evaluates arguments left to right, so the short is read before the string,
            // matching the packet layout. The popup also gets the fixed byte 4 and
            // Strings.serverMessage.
            Popup.show(buffer.getInputStream().readShort(), (byte) 4, buffer.getInputStream().readUTF(), Strings.serverMessage, 0, 0);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
