/*
 * Decodes server packets that update the client's item lists, the hero's counters and limits, and
 * actor stats and status. All reads come in wire order from packetBuffer.getInput().
 * handleItemListUpdate is reached through readFullUpdate, with the hero inventory and tag 100, or
 * through readPartialUpdate, with the chest list and tag 99. It dispatches on an operation byte
 * and an item-kind byte to the static readers, which build item objects from the stream. Results
 * go straight into shared static state in Hero, GameScreen2.session and GameState, and can spawn
 * floating text effects. Exceptions are caught in each method, so fields assigned before a failing
 * read keep their new values.
 */
package game7;

public final class PacketHandler extends Draw {

    public PacketBuffer packet = null;
    private static short storedShort;
    private static short heldShort;
    /**
     * Vertical offset for the hero's floating stat text, advanced after each readStatUpdate.
     * Starting at 0, successive calls leave it at 10, then 20, then back to 0, so the next three
     * texts use offsets 10, 20 and 0.
     */
    private int effectOffsetY = 0;
    private static short cachedShort;
    private static short backupShort;

    // operation 0 replaces every item of one kind, 1 adds or replaces one item, 2 removes one,
    // 3 updates the hero's counters, 6 updates a limit
    private void handleItemListUpdate(PacketBuffer packetBuffer, ObjectList list, byte updateType) {
        // The updateType tag decides the hero-only behaviour below: 100 means the inventory list
        // and 99 the chest list. Any exception is printed at the end, and whatever was already
        // added or assigned stays in place.
        try {
            // Each message starts with an operation byte and an item-kind byte. Kind 4 or 8 goes
            // to readItem, 3 to readItemSlot, 5 to readShopEntry and 7 to readShopItem. For any
            // other kind, operations 0 and 1 read nothing more.
            byte operation = packetBuffer.getInput().readByte();
            byte itemType = packetBuffer.getInput().readByte();
            if (operation == 0) {
                // All existing entries of this kind are dropped before the new ones are read, so
                // afterwards the list holds exactly the packet's entries for the kind. Entries of
                // other kinds are left alone.
                Item.removeByKind(itemType, list);
                // The count is a signed byte, so values above 127 arrive negative and the loops
                // below then run zero times.
                byte itemCount = packetBuffer.getInput().readByte();
                if (itemType == 4 || itemType == 8) {
                    for (int i = 0; i < itemCount; i++) {
                        Item3 item = readItem(packetBuffer, false, itemType);
                        // A reader returns null when its read failed, and such entries are skipped
                        // instead of being added.
                        if (item != null) {
                            list.add(item);
                        }
                    }
                } else if (itemType == 3) {
                    for (int i = 0; i < itemCount; i++) {
                        ItemSlot slot = readItemSlot(packetBuffer);
                        if (slot != null) {
                            list.add(slot);
                        }
                    }
                } else if (itemType == 5) {
                    for (int i = 0; i < itemCount; i++) {
                        ShopEntry entry = readShopEntry(packetBuffer);
                        if (entry != null) {
                            list.add(entry);
                        }
                    }
                } else if (itemType == 7) {
                    for (int i = 0; i < itemCount; i++) {
                        ShopItem shopItem = readShopItem(packetBuffer, false);
                        if (shopItem != null) {
                            list.add(shopItem);
                        }
                    }
                }
            } else if (operation == 1) {
                // Operation 1 carries a single item. If an item of the same kind and typeId
                // already exists, the new one takes its index so list order is kept. Otherwise the
                // new item is appended. Returning on a null read also skips the rebuild flag and
                // the shared tail after the branches.
                Item newItem;
                Item existingItem;
                if (itemType == 4 || itemType == 8) {
                    newItem = readItem(packetBuffer, false, itemType);
                    if (newItem == null) {
                        return;
                    }
                    existingItem = Item.findByKindAndId(itemType, newItem.typeId, list);
                    if (existingItem == null) {
                        list.add(newItem);
                    } else {
                        list.replace(newItem, list.indexOf(existingItem));
                    }
                } else if (itemType == 3) {
                    newItem = readItemSlot(packetBuffer);
                    if (newItem == null) {
                        return;
                    }
                    existingItem = Item.findByKindAndId(itemType, newItem.typeId, list);
                    if (existingItem == null) {
                        list.add(newItem);
                    } else {
                        list.replace(newItem, list.indexOf(existingItem));
                    }
                } else if (itemType == 5) {
                    newItem = readShopEntry(packetBuffer);
                    if (newItem == null) {
                        return;
                    }
                    existingItem = Item.findByKindAndId(itemType, newItem.typeId, list);
                    if (existingItem == null) {
                        list.add(newItem);
                    } else {
                        list.replace(newItem, list.indexOf(existingItem));
                    }
                } else if (itemType == 7) {
                    newItem = readShopItem(packetBuffer, false);
                    if (newItem == null) {
                        return;
                    }
                    existingItem = Item.findByKindAndId(itemType, newItem.typeId, list);
                    if (existingItem == null) {
                        list.add(newItem);
                    } else {
                        list.replace(newItem, list.indexOf(existingItem));
                    }
                }
                // Marks the list for sorting. The sort only runs while the current screen is
                // gameScreen or panel, so on any other screen the flag stays set until a later
                // update.
                ShopPanel.rebuildPending = true;
            } else if (operation == 2) {
                // Operation 2 carries only the typeId of the item to remove.
                short itemId = packetBuffer.getInput().readShort();
                Item removeItem;
                if ((removeItem = Item.findByKindAndId(itemType, itemId, list)) != null) {
                    // The stack is zeroed and needsSync set on the object itself before removal,
                    // so other holders of this same reference see it emptied.
                    removeItem.stack = 0;
                    removeItem.needsSync = true;
                    list.remove(removeItem);
                }
                // Only for the hero inventory and kind 4: every skill-bar slot holding an item
                // with the removed typeId is cleared, not just the first match.
                if (updateType == 100 && itemType == 4) {
                    for (int row = 0; row < Hero.skillBar.length; row++) {
                        for (int col = 0; col < Hero.skillBar[row].length; col++) {
                            TileSlot tileSlot;
                            if ((tileSlot = Hero.skillBar[row][col]).item != null && tileSlot.item.typeId == itemId) {
                                tileSlot.item = null;
                            }
                        }
                    }
                }
                if (GameState.currentScreen == GameState.gameScreen) {
                    GameState.menuScreen.refresh();
                }
            } else if (operation == 3) {
                // The operation 3 layout is a long gold value and an int xp. For tag 100 these are
                // followed by short stamina, short intellect, and bytes for strength, luck, mana
                // and dexterity. Then, for either tag, come ints for rubies, tickets and credits.
                // The reads must stay in this order.
                long newGold = packetBuffer.getInput().readLong();
                int newXp = packetBuffer.getInput().readInt();
                String deltaText;
                if (updateType == 100) {
                    boolean statsChanged = false;
                    short stamina = packetBuffer.getInput().readShort();
                    // The delta text is old minus new, built before the assignment further down.
                    // For example, gold 500 falling to 350 gives "-150". It floats above the hero
                    // on hudScreen, or goes through TabScreen on gameScreen or panel. Other
                    // screens show nothing, but the value is still stored.
                    if (GameScreen2.session.gold != newGold) {
                        if (GameScreen2.session.gold > newGold) {
                            deltaText = new StringBuffer("-").append(GameScreen2.session.gold - newGold).toString();
                        } else {
                            deltaText = new StringBuffer("+").append(newGold - GameScreen2.session.gold).toString();
                        }
                        if (GameState.currentScreen != GameState.gameScreen
                                && GameState.currentScreen != GameState.panel) {
                            if (GameState.currentScreen == GameState.hudScreen) {
                                GameScreen2.addTextEffect(deltaText, GameScreen2.session.posX,
                                        GameScreen2.session.posY - GameScreen2.session.height, (byte) 10, Draw.DEFAULT_COLOR, 0);
                            }
                        } else {
                            TabScreen.addEffect(deltaText, BaseScreen.anchorX - 20, BaseScreen.anchorY + 10, (byte) 10,
                                    Draw.DEFAULT_COLOR, 0);
                        }
                    }
                    // Xp uses the same sign rule with effect type 1. On hudScreen it also pulses
                    // the cursor in mode 0 for 40 ticks, and on the lucky wheel it appears as a
                    // wheel message.
                    if (GameScreen2.session.xp != newXp) {
                        if (GameScreen2.session.xp > newXp) {
                            deltaText = new StringBuffer("-").append(GameScreen2.session.xp - newXp).toString();
                        } else {
                            deltaText = new StringBuffer("+").append(newXp - GameScreen2.session.xp).toString();
                        }
                        if (GameState.currentScreen != GameState.gameScreen
                                && GameState.currentScreen != GameState.panel) {
                            if (GameState.currentScreen == GameState.hudScreen) {
                                GameScreen2.addTextEffect(deltaText, GameScreen2.session.posX,
                                        GameScreen2.session.posY - GameScreen2.session.height, (byte) 10, Draw.DEFAULT_COLOR, 1);
                                Cursor.pulseTicks = 40;
                                Cursor.pulseMode = 0;
                            } else if (GameState.currentScreen == LuckyWheel.instance) {
                                LuckyWheel.instance.showMessage(deltaText, BaseScreen.anchorX - 10,
                                        BaseScreen.anchorY + 36, (byte) 10, Draw.DEFAULT_COLOR, 1);
                            }
                        } else {
                            TabScreen.addEffect(deltaText, BaseScreen.anchorX - 20, BaseScreen.anchorY + 23, (byte) 10,
                                    Draw.DEFAULT_COLOR, 1);
                        }
                    }
                    // Only a drop in stamina is shown. For example, 30 falling to 25 shows "-5",
                    // while a rise is stored silently.
                    if (Hero.stamina > stamina && GameState.currentScreen == GameState.hudScreen) {
                        GameScreen2.addTextEffect(new StringBuffer("-").append(Hero.stamina - stamina).toString(),
                                GameScreen2.session.posX, GameScreen2.session.posY - GameScreen2.session.height,
                                (byte) 10, Draw.DEFAULT_COLOR, 2);
                        Cursor.pulseTicks = 40;
                        Cursor.pulseMode = 1;
                    }
                    // These are stored only after all the comparisons above, because those
                    // comparisons need the old values.
                    GameScreen2.session.gold = newGold;
                    GameScreen2.session.xp = newXp;
                    Hero.stamina = stamina;
                    Hero.intellect = packetBuffer.getInput().readShort();
                    byte statByte;
                    // On the wire, strength comes before luck, then mana, then dexterity. Only
                    // changes to strength or mana set statsChanged. Intellect, luck and dexterity
                    // are overwritten without a pulse.
                    if ((statByte = packetBuffer.getInput().readByte()) != Hero.strength) {
                        statsChanged = true;
                    }
                    Hero.luck = packetBuffer.getInput().readByte();
                    Hero.strength = statByte;
                    if ((statByte = packetBuffer.getInput().readByte()) != Hero.mana) {
                        statsChanged = true;
                    }
                    Hero.mana = statByte;
                    Hero.dexterity = packetBuffer.getInput().readByte();
                    // A strength or mana change pulses the cursor in mode 1 for 40 ticks, the same
                    // pulse as a stamina drop.
                    if (statsChanged) {
                        Cursor.pulseTicks = 40;
                        Cursor.pulseMode = 1;
                    }
                }
                // The three balances are read for both tags. Each is stored unconditionally, but
                // its delta is shown only on one particular screen.
                int newBalance;
                // A ruby delta appears only when secondaryScreen exists and is the current screen.
                if ((newBalance = packetBuffer.getInput().readInt()) != GameScreen2.session.rubies
                        && GameState.secondaryScreen != null
                        && GameState.currentScreen == GameState.secondaryScreen) {
                    if (GameScreen2.session.rubies > newBalance) {
                        deltaText = new StringBuffer("-").append(GameScreen2.session.rubies - newBalance).toString();
                    } else {
                        deltaText = new StringBuffer("+").append(newBalance - GameScreen2.session.rubies).toString();
                    }
                    TabScreen.addEffect(deltaText, BaseScreen.anchorX - 20, BaseScreen.anchorY + 36, (byte) 10,
                            Draw.DEFAULT_COLOR, 7);
                }
                GameScreen2.session.rubies = newBalance;
                // Ticket deltas go through ChatScene.addEffect. The credits delta below is tested
                // against the same chat screen but drawn through TabScreen.addEffect with effect
                // type 9.
                if ((newBalance = packetBuffer.getInput().readInt()) != GameScreen2.session.tickets
                        && GameState.currentScreen == ChatScene.STATE_CHAT) {
                    if (GameScreen2.session.tickets > newBalance) {
                        deltaText = new StringBuffer("-").append(GameScreen2.session.tickets - newBalance).toString();
                    } else {
                        deltaText = new StringBuffer("+").append(newBalance - GameScreen2.session.tickets).toString();
                    }
                    ChatScene.addEffect(deltaText, BaseScreen.anchorX - 10, BaseScreen.anchorY + 36, (byte) 10,
                            Draw.DEFAULT_COLOR, 8);
                }
                GameScreen2.session.tickets = newBalance;
                if ((newBalance = packetBuffer.getInput().readInt()) != GameScreen2.session.credits
                        && GameState.currentScreen == ChatScene.STATE_CHAT) {
                    if (GameScreen2.session.credits > newBalance) {
                        deltaText = new StringBuffer("-").append(GameScreen2.session.credits - newBalance).toString();
                    } else {
                        deltaText = new StringBuffer("+").append(newBalance - GameScreen2.session.credits).toString();
                    }
                    new StringBuffer("Add effect num diemNap ").append(deltaText).toString();
                    TabScreen.addEffect(deltaText, BaseScreen.anchorX - 20, BaseScreen.anchorY + 36, (byte) 10,
                            Draw.DEFAULT_COLOR, 9);
                }
                GameScreen2.session.credits = newBalance;
            } else if (operation == 6) {
                // Operation 6 reads one short. Tag 100 makes it the hero's maxEnergy and pushes it
                // to the session, and tag 99 makes it Hero.level. Any other tag reads nothing.
                if (updateType == 100) {
                    Hero.maxEnergy = packetBuffer.getInput().readShort();
                    GameState.gameScreen.session.setMaxEnergy(Hero.maxEnergy);
                } else if (updateType == 99) {
                    Hero.level = packetBuffer.getInput().readShort();
                    if (GameState.currentScreen == GameState.panel) {
                        // While the panel is showing, each child of kind 7 gets the new level at
                        // once.
                        for (int i = 0; i < GameState.panel.children.size(); i++) {
                            BaseScreen child;
                            if ((child = (BaseScreen) GameState.panel.children.get(i)).kind == 7) {
                                child.level = Hero.level;
                            }
                        }
                    }
                }
            }

            // Reached after every operation, including unknown ones, so the tab screen always
            // redraws after such a message.
            TabScreen.isDirty = true;
            // Once the inventory holds fewer items than maxEnergy, waveStarted is cleared. For
            // example, with maxEnergy 20 and 19 items, it becomes false.
            if (updateType == 100 && Hero.waveStarted) {
                int count;
                if ((count = Hero.inventoryList.size()) < Hero.maxEnergy) {
                    Hero.waveStarted = false;
                }
            }
            if (ShopPanel.rebuildPending && (GameState.currentScreen == GameState.gameScreen
                    || GameState.currentScreen == GameState.panel)) {
                Item.sortItems(list);
                ShopPanel.rebuildPending = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The wire layout is short typeId then short stack. Only kinds 4 and 8 find a template: kind 4
     * by Item3.findById and kind 8 from itemRegistry keyed by the decimal id string. For any other
     * kind, or a missing template, the template access throws, the trace is printed and null is
     * returned.
     */
    private static Item3 readItem(PacketBuffer packetBuffer, boolean isLoot, byte itemKind) {
        Item3 item = null;

        try {
            short typeId = packetBuffer.getInput().readShort();
            short stack = packetBuffer.getInput().readShort();
            Item3 itemTemplate = null;
            if (itemKind == 4) {
                itemTemplate = Item3.findById(typeId);
            }
            if (itemKind == 8) {
                itemTemplate = (Item3) Item.itemRegistry.get(new StringBuffer().append(typeId).toString());
            }

            // A defined template is cloned into a fresh Item3 with its stats. An undefined one
            // yields a bare item holding only kind, id and stack, which is recorded in
            // Item3.itemList.
            if (itemTemplate.isDefined) {
                item = new Item3(itemKind, typeId, itemTemplate.iconId, itemTemplate.baseName, itemTemplate.price);
                item.copyFrom(((Item) itemTemplate).attack, itemTemplate.defense, itemTemplate.durability,
                        itemTemplate.quality, itemTemplate.range, itemTemplate.displayKind, itemTemplate.speed);
                item.stack = stack;
                // Every caller shown here passes false.
                item.fresh = isLoot;
                if (itemKind == 8) {
                    item.description = itemTemplate.description;
                }
                // Items whose template requirement is not met are also recorded in
                // Item3.equipList.
                if (!item.meetsRequirement(itemTemplate.requirement)) {
                    Item3.equipList.add(item);
                }
            } else {
                item = new Item3(itemKind, typeId, stack, isLoot);
                Item3.itemList.add(item);
            }

            // Either of these two type ids sets Flags.dirty.
            if (typeId == 232) {
                Flags.dirty = true;
            }
            if (typeId == 441) {
                Flags.dirty = true;
            }

            // Every item built here, defined or not, is handed to TileSlot.placeItem before it is
            // returned.
            TileSlot.placeItem(item);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return item;
    }

    /**
     * The wire order is byte id, UTF name, byte kind, short, short. The constructor takes the
     * second short before the first.
     */
    private static DataRecord readDataRecord(PacketBuffer packetBuffer) {
        DataRecord record = null;

        try {
            byte recordId = packetBuffer.getInput().readByte();
            String name = packetBuffer.getInput().readUTF();
            byte kind = packetBuffer.getInput().readByte();
            short firstValue = packetBuffer.getInput().readShort();
            short secondValue = packetBuffer.getInput().readShort();
            record = new DataRecord(recordId, secondValue, firstValue, name, kind);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return record;
    }

    /**
     * Reads byte group, UTF name, an ignored byte, short icon and an ignored short. The ignored
     * fields are still read to keep the stream position aligned.
     */
    private static Prop readProp(PacketBuffer packetBuffer, byte itemKind) {
        Prop item = null;

        try {
            byte groupId = packetBuffer.getInput().readByte();
            String name = packetBuffer.getInput().readUTF();
            packetBuffer.getInput().readByte();
            short iconId = packetBuffer.getInput().readShort();
            packetBuffer.getInput().readShort();

            item = new Prop(groupId, iconId, name, itemKind);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return item;
    }

    /**
     * A byte count precedes the linked skill ids. A negative count throws when the array is
     * created, and the method returns null. The new buff is marked fresh and given its own
     * description.
     */
    private static BuffDef readBuffDef(PacketBuffer packetBuffer) {
        BuffDef buff = null;

        try {
            byte category = packetBuffer.getInput().readByte();
            String title = packetBuffer.getInput().readUTF();
            String description = packetBuffer.getInput().readUTF();
            short iconId = packetBuffer.getInput().readShort();
            byte linkCount = packetBuffer.getInput().readByte();
            short[] linkedSkills = new short[linkCount];
            for (int i = 0; i < linkedSkills.length; i++) {
                linkedSkills[i] = packetBuffer.getInput().readShort();
            }
            buff = new BuffDef(category, iconId, title, description, linkedSkills);
            buff.fresh = true;
            buff.addDescription(buff.description);
            return buff;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return buff;
    }

    /**
     * Here the typeId is a single byte followed by a short stack. The template is looked up in
     * Item.templates by the decimal id string, and a missing template makes the method return
     * null. The kind is always 7, and the template's icon id is narrowed to a byte.
     */
    private static ShopItem readShopItem(PacketBuffer packetBuffer, boolean isLoot) {
        ShopItem item = null;

        try {
            byte typeId = packetBuffer.getInput().readByte();
            short stack = packetBuffer.getInput().readShort();
            ShopItem itemTemplate = (ShopItem) Item.templates.get(new StringBuffer().append(typeId).toString());

            item = new ShopItem((byte) 7, typeId, itemTemplate.baseName, itemTemplate.subtype,
                    (byte) itemTemplate.iconId, stack, itemTemplate.attack, itemTemplate.defense, itemTemplate.price);
            item.fresh = isLoot;
            item.addDescription(itemTemplate.description);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return item;
    }

    private static ItemSlot readItemSlot(PacketBuffer packetBuffer) {
        ItemSlot itemSlot = null;

        try {
            // A fixed header comes first, then counted stat lists, then a set id with its counted
            // linked ids. Every field must be consumed in this order for the next entry in the
            // same packet to start at the right byte.
            short templateId = packetBuffer.getInput().readShort();
            String name = packetBuffer.getInput().readUTF();
            byte category = packetBuffer.getInput().readByte();
            byte subKind = packetBuffer.getInput().readByte();
            short iconId = packetBuffer.getInput().readShort();
            short baseStat = packetBuffer.getInput().readShort();
            byte grade = packetBuffer.getInput().readByte();
            byte rank = packetBuffer.getInput().readByte();
            byte price = packetBuffer.getInput().readByte();
            byte variant = packetBuffer.getInput().readByte();
            byte slotIndex = packetBuffer.getInput().readByte();
            int value = packetBuffer.getInput().readInt();
            short bonus = packetBuffer.getInput().readShort();
            byte level = packetBuffer.getInput().readByte();
            byte levelCap = packetBuffer.getInput().readByte();
            byte baseStatCount = packetBuffer.getInput().readByte();
            // Each base stat is tagged with tier Tooltip.KIND_FOURTH.
            ItemStat[] baseStats = new ItemStat[baseStatCount];

            byte statKind;
            short statValue;
            for (int i = 0; i < baseStatCount; ++i) {
                statKind = packetBuffer.getInput().readByte();
                statValue = packetBuffer.getInput().readShort();
                baseStats[i] = new ItemStat(statKind, statValue);
                baseStats[i].tier = Tooltip.KIND_FOURTH;
            }

            byte extraStatCount = packetBuffer.getInput().readByte();
            // Combines copies of the base stats with the extra stats that follow. For example, 2
            // base and 3 extra give 5 entries, with the extras at indexes 2 to 4.
            ItemStat[] allStats = new ItemStat[baseStatCount + extraStatCount];

            for (int i = 0; i < baseStatCount; ++i) {
                allStats[i] = new ItemStat(baseStats[i].kind, baseStats[i].value, baseStats[i].tier);
            }

            for (int i = 0; i < extraStatCount; ++i) {
                statKind = packetBuffer.getInput().readByte();
                statValue = packetBuffer.getInput().readShort();
                allStats[i + baseStatCount] = new ItemStat(statKind, statValue);
                // An extra stat takes the default tier of its stat kind from Item.itemTypes,
                // falling back to 4 when that default is 0.
                if (Item.itemTypes[statKind].defaultTier != 0) {
                    allStats[i + baseStatCount].tier = Item.itemTypes[statKind].defaultTier;
                } else {
                    allStats[i + baseStatCount].tier = 4;
                }
            }

            byte setId = packetBuffer.getInput().readByte();
            byte linkedCount;
            short[] linkedIds = new short[linkedCount = packetBuffer.getInput().readByte()];

            for (int i = 0; i < linkedIds.length; ++i) {
                linkedIds[i] = packetBuffer.getInput().readShort();
            }

            itemSlot = new ItemSlot((byte) 3, templateId, iconId, name, price);
            itemSlot.setDetails(baseStat, category, rank, value, subKind, grade, setId, linkedIds, bonus, level, levelCap);
            itemSlot.templateId = templateId;
            itemSlot.variant = variant;
            // Variant 1 overrides the price byte read from the packet with 1.
            if (itemSlot.variant == 1) {
                itemSlot.price = 1;
            }

            itemSlot.slot = slotIndex;
            // setStats receives the base count so it can tell base entries from extra ones in the
            // combined array.
            itemSlot.setStats(allStats, baseStatCount);
            return itemSlot;
        } catch (Exception exception) {
            exception.printStackTrace();
            return itemSlot;
        }
    }

    /**
     * Reads short typeId, UTF name and short stack. Failures are swallowed without a trace. A
     * failure after construction still returns the partly filled item.
     */
    private static ShopEntry readShopEntry(PacketBuffer packetBuffer) {
        ShopEntry item = null;

        try {
            short typeId = packetBuffer.getInput().readShort();
            String name = packetBuffer.getInput().readUTF();
            short stack = packetBuffer.getInput().readShort();

            item = new ShopEntry((byte) 5, typeId, name);
            item.stack = stack;
            item.addDescription(Strings.TEXT_ENTRY_DESCRIPTION);
        } catch (Exception exception) {
        }

        return item;
    }

    public final void readFullUpdate(PacketBuffer packetBuffer) {
        // Inventory updates use tag 100, which turns on the hero-specific branches.
        handleItemListUpdate(packetBuffer, Hero.inventoryList, (byte) 100);
    }

    public final void readPartialUpdate(PacketBuffer packetBuffer) {
        // Chest updates use tag 99, which affects only operation 6, where the short sets
        // Hero.level.
        handleItemListUpdate(packetBuffer, Hero.chestList, (byte) 99);
    }

    /**
     * Sets a new stack for an inventory item of kind 4. The new-stack short is read only when the
     * item is found. Exceptions are swallowed silently.
     */
    public static void readRemoveItem(PacketBuffer packetBuffer) {
        try {
            short typeId = packetBuffer.getInput().readShort();
            Item item = Item.findByKindAndId((byte) 4, typeId, Hero.inventoryList);
            if (item != null) {
                short newStack = packetBuffer.getInput().readShort();
                item.stack = newStack;
                // Items with displayKind 1 or 2 are passed to Cursor.setItem after their stack
                // changes.
                if (item.displayKind == 1 || item.displayKind == 2) {
                    Cursor.setItem(item);
                }

                // At zero or below, both session summons are cleared, the item is removed,
                // waveStarted is rechecked against maxEnergy, and every skill-bar slot holding
                // this typeId is emptied.
                if (newStack <= 0) {
                    GameScreen2.session.summon1 = null;
                    GameScreen2.session.summon2 = null;
                    Hero.inventoryList.remove(item);

                    int count;
                    if (Hero.waveStarted && (count = Hero.inventoryList.size()) < Hero.maxEnergy) {
                        Hero.waveStarted = false;
                    }

                    for (int row = 0; row < Hero.skillBar.length; row++) {
                        for (int col = 0; col < Hero.skillBar[row].length; col++) {
                            TileSlot tileSlot;
                            if ((tileSlot = Hero.skillBar[row][col]).item != null
                                    && tileSlot.item.typeId == typeId) {
                                tileSlot.item = null;
                            }
                        }
                    }

                    if (GameState.currentScreen == GameState.gameScreen) {
                        GameState.menuScreen.refresh();
                        return;
                    }
                }
            }

            return;
        } catch (Exception exception) {
        }
    }

    /**
     * The wire layout is short id, byte type, then ints for hp, energy and hp change. For any type
     * other than 1, ints for mp, max mp and mp change follow. A missing or dead actor returns
     * after the first two reads.
     */
    public final void readStatUpdate(PacketBuffer packetBuffer) {
        try {
            short actorId = packetBuffer.getInput().readShort();
            byte actorType = packetBuffer.getInput().readByte();
            Actor actor = Actor.findActor(actorId, actorType);
            if (actor == null || actor.isDead()) {
                return;
            }

            actor.hp = packetBuffer.getInput().readInt();
            int newEnergy = packetBuffer.getInput().readInt();
            int hpChange;
            if ((hpChange = packetBuffer.getInput().readInt()) != 0) {
                // The change is shown with a sign. For example, -35 gives "-35" and 20 gives
                // "+20". It is drawn only for the player's own session actor.
                String hpText = new StringBuffer().append(hpChange).toString();
                if (hpChange > 0) {
                    hpText = new StringBuffer("+").append(hpChange).toString();
                }
                if (actor == GameScreen2.session) {
                    // Integer division comes first. For example, a height of 50 gives 50/4 = 12
                    // and 12*3 = 36, so the text sits 36 pixels plus the current stagger above
                    // posY.
                    GameScreen2.addTextEffect(hpText, actor.posX - 12,
                            actor.posY - actor.height / 4 * 3 - effectOffsetY, (byte) 3);
                }
            }

            actor.energy = newEnergy;
            // An actor in state 4 is revived as soon as it has positive energy.
            if (actor.state == 4 && actor.energy > 0) {
                actor.revive();
            }

            if (actorType == 0) {
                // For player actors, type 0, each party entry with the same id receives the new
                // energy, hp and max hp.
                for (int i = 0; i < Hero.partyList.size(); i++) {
                    Friend friend;
                    if ((friend = (Friend) Hero.partyList.get(i)).playerId == actorId && actorType == 0) {
                        friend.applyStats(newEnergy, actor.hp, actor.maxHp);
                    }
                }
            }

            if (actorType != 1) {
                actor.mp = packetBuffer.getInput().readInt();
                int newMaxMp = packetBuffer.getInput().readInt();
                int mpChange;
                if ((mpChange = packetBuffer.getInput().readInt()) != 0) {
                    String mpText = new StringBuffer().append(mpChange).toString();
                    if (mpChange > 0) {
                        mpText = new StringBuffer("+").append(mpChange).toString();
                    }
                    if (actor == GameScreen2.session) {
                        GameScreen2.addTextEffect(mpText, actor.posX + 12,
                                actor.posY - actor.height / 4 * 3 - effectOffsetY, (byte) 4);
                    }
                }
                actor.maxMp = newMaxMp;
            }

            // staggers consecutive floating texts vertically
            effectOffsetY += 10;
            if (effectOffsetY > 20) {
                effectOffsetY = 0;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The wire layout is short id, then bytes for aggro, attack mode and move mode. Then comes a
     * short that is skipped, followed by facing and frame bytes. The trailing four reads happen
     * only for a live player actor, so they are left unread otherwise.
     */
    public static void readStatusUpdate(PacketBuffer packetBuffer) {
        try {
            short actorId = packetBuffer.getInput().readShort();
            byte aggroType = packetBuffer.getInput().readByte();
            byte attackMode = packetBuffer.getInput().readByte();
            byte moveMode = packetBuffer.getInput().readByte();
            Actor actor = Actor.findActor(actorId, (byte) 0);
            if (actor == null || actor.isDead()) {
                return;
            }

            byte oldAggroType = actor.aggroType;
            actor.aggroType = aggroType;
            actor.attackMode = attackMode;
            actor.moveMode = moveMode;

            if (actor == GameScreen2.session) {
                // The label is set to the free text and then switched to the locked text when the
                // aggro type is 0.
                GameState.hudScreen.label.text = Strings.TEXT_MODE_FREE;
                if (aggroType == 0) {
                    GameState.hudScreen.label.text = Strings.TEXT_MODE_LOCKED;
                }

                if (Config.notifyEnabled == 1) {
                    // When notifications are enabled, the new aggro type is forwarded through Net.
                    Net.get().setStatus(aggroType, (byte) 1);
                }

                // A message is shown only when the aggro type crosses zero in either direction. A
                // change between two non-zero values shows nothing.
                if (oldAggroType == 0 && aggroType != 0) {
                    Cursor.showText(Strings.TEXT_ENABLED, Fonts.defaultFont);
                } else if (oldAggroType != 0 && aggroType == 0) {
                    Cursor.showText(Strings.TEXT_DISABLED, Fonts.defaultFont);
                }
            }

            packetBuffer.getInput().readShort();
            actor.facing = packetBuffer.getInput().readByte();
            actor.frame = packetBuffer.getInput().readByte();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void readShortArray(PacketBuffer packetBuffer) {
        try {
            byte count;
            // A negative count throws before the assignment, which leaves pendingTargets
            // unchanged. A read failing inside the loop leaves the new, partly filled array in
            // place. Both cases are swallowed silently.
            Hero.pendingTargets = new short[count = packetBuffer.getInput().readByte()];
            for (int i = 0; i < count; i++) {
                Hero.pendingTargets[i] = packetBuffer.getInput().readShort();
            }
            return;
        } catch (Exception readerException) {
            return;
        }
    }
}
