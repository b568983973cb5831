/*
 * Decodes server packets that change the inventory and chest lists, the currencies and capacities,
 * item counts, actor HP and MP, combat status and shortcut ids. The results go into static game
 * state and trigger on-screen feedback. handleInventoryUpdate and handleChestUpdate both pass
 * their packets to applyUpdate. It picks an operation from the first packet byte and an entry
 * reader from the second, so the buffer is consumed strictly in wire order and each reader must
 * read exactly the fields that were sent. Entry readers return null when reading throws, and
 * applyUpdate skips null entries.
 */
package game3;

// This file shows one section of the class PacketHandler, whose other sections are in other files.
// This section reads and applies item, skill and entity data from incoming packets, and holds
// several handlers that update the player, NPCs and objects.
public final class PacketHandler extends Widget {

    public PacketBuffer connection = null;
    private static short itemIndex;
    private static short lastId;
    /**
     * Vertical offset added to the local player's floating HP and MP text so that successive
     * updates do not overlap; handleHpMpUpdate cycles it through 0, 10 and 20.
     */
    private int rowOffset = 0;
    private static short lastRequestId;
    private static short lastResponseId;

    // type 0: full list, 1: add or replace one entry, 2: remove one entry, 3: currencies, 6: capacity
    private void applyUpdate(PacketBuffer buffer, ObjectList list, byte kind) {
        // The kind argument tells which list is being updated: 100 for Player.inventory and 99 for
        // Player.chest. Only those values unlock the quick-slot cleanup, the power and rank block
        // of a currency update, and the capacity targets. The second byte selects the entry
        // format: 4 and 8 for object entries, 3 for item definitions, 5 for skill entries and 7
        // for holder entries; for types 0 and 1 any other value reads nothing more.
        try {
            Items item = null;

            byte type = buffer.reader().readByte();
            byte targetTemplate = buffer.reader().readByte();

            if (type == 0) {
                Item.clearKind(targetTemplate, list);

                // The count is a signed byte, so at most 127 entries arrive per packet, and a
                // negative value makes the loops below do nothing.
                byte count = buffer.reader().readByte();
                if (targetTemplate == 4 || targetTemplate == 8) {
                    for (short i = 0; i < count; ++i) {
                        // An entry that fails to decode comes back null and is dropped without
                        // stopping the loop.
                        item = readObjectEntry(buffer, false, targetTemplate);
                        if (item == null) {
                            continue;
                        }

                        list.add(item);
                    }
                } else if (targetTemplate == 3) {
                    for (short i = 0; i < count; ++i) {
                        ItemSlot slot = readItemDef(buffer);
                        if (slot == null) {
                            continue;
                        }

                        list.add(slot);
                    }
                } else if (targetTemplate == 5) {
                    for (short i = 0; i < count; ++i) {
                        ShopEntry shop = readSkillEntry(buffer);
                        if (shop == null) {
                            continue;
                        }

                        list.add(shop);
                    }
                } else if(targetTemplate == 7){
                    for (short i = 0; i < count; ++i) {
                        InventoryItem holder = readHolderEntry(buffer, false);
                        if (holder == null) {
                            continue;
                        }
                        list.add(holder);
                    }
                }
            } else if (type == 1) {
                if (targetTemplate == 4 || targetTemplate == 8) {
                    item = readObjectEntry(buffer, false, targetTemplate);
                    if (item == null) {
                        return;
                    }

                    // When an entry with the same template and id already exists it is replaced at
                    // its position; otherwise the new entry is appended. For example, an update
                    // for id 12 where id 12 sits at index 3 overwrites index 3.
                    Item existing = Item.find(targetTemplate, item.id, list);
                    if (existing == null) {
                        list.add(item);
                    } else {
                        list.set(item, list.indexOf(existing));
                    }

                } else if (targetTemplate == 3) {
                    Item slot = readItemDef(buffer);
                    if (slot == null) {
                        return;
                    }

                    Item existing = Item.find(targetTemplate, slot.id, list);
                    if (existing == null) {
                        list.add(slot);
                    } else {
                        list.set(slot, list.indexOf(existing));
                    }
                } else if (targetTemplate == 5) {
                    Item shop = readSkillEntry(buffer);
                    if (shop == null) {
                        return;
                    }

                    Item existing = Item.find(targetTemplate, shop.id, list);
                    if (existing == null) {
                        list.add(shop);
                    } else {
                        list.set(shop, list.indexOf(existing));
                    }
                } else if(targetTemplate == 7){
                    Item holder = readHolderEntry(buffer, false);
                    if (holder == null) {
                        return;
                    }

                    Item existing = Item.find(targetTemplate, holder.id, list);
                    if (existing == null) {
                        list.add(holder);
                    } else {
                        list.set(holder, list.indexOf(existing));
                    }
                }

                // Marks the list as needing a refresh; the check at the end of the method runs it
                // only if the inventory or storage screen is showing.
                ShopPanel.filterPending = true;
            } else if (type == 2) {
                // A removal carries only the id; an id that is not found is ignored, but the
                // quick-slot cleanup and the screen refresh below still run.
                short id = buffer.reader().readShort();
                Item removed = Item.find(targetTemplate, id, list);
                if (removed != null) {
                    // The removed entry is also zeroed and locked, so any code still holding a
                    // reference to it sees an emptied, locked item.
                    removed.level = 0;
                    removed.isLocked = true;
                    list.remove(removed);
                }
                // Only inventory removals of template 4 clear quick slots, and every slot holding
                // an item with the removed id is emptied.
                if (kind == 100) {
                    if (targetTemplate == 4) {
                        for(int i = 0; i < Player.quickSlots.length; i++)
                        {
                            for(int j = 0; j < Player.quickSlots[i].length; j++)
                            {
                                TileSlot slot = Player.quickSlots[i][j];
                                if(slot.item != null)
                                {
                                    if(slot.item.id == id)
                                    {
                                        slot.item = null;
                                    }
                                }
                            }
                        }
                    }
                }
                if (Game.currentScreen == Game.inventoryScreen) {
                    Game.inventoryView.refresh();
                }
            } else if (type == 3) {
                // Wire order for a currency update: money as a long and gold as an int. For the
                // inventory only, these follow: power, max power, rank, rank progress, tier and
                // tier progress. Then, for both lists, guild, diemtu and diemnap as ints. The
                // chest form lacks the middle block, so kind decides how many bytes follow.
                long money = buffer.reader().readLong();
                int gold = buffer.reader().readInt();
                if (kind == 100) {
                    boolean updatePlayer = false;
                    short power = buffer.reader().readShort();
                    // Despite the old prefix, these hold the incoming values; the current ones
                    // stay in GameWorldScreen.game and Player until the assignments further down.
                    short oldPower = power;
                    int oldGold = gold;
                    long oldMoney = money;
                    String moneyMsg = null;
                    // The floating text is the signed change from the stored value to the incoming
                    // one. A stored 500 with an incoming 300 gives "-200"; a stored 300 with an
                    // incoming 500 gives "+200". The text is shown only on the inventory, storage
                    // or world screen.
                    if (GameWorldScreen.game.money != oldMoney) {
                        if (GameWorldScreen.game.money > oldMoney) {
                            moneyMsg = new StringBuffer("-").append(GameWorldScreen.game.money - oldMoney).toString();
                        } else {
                            moneyMsg = new StringBuffer("+").append(oldMoney - GameWorldScreen.game.money).toString();
                        }
                        if (Game.currentScreen == Game.inventoryScreen || Game.currentScreen == Game.storageScreen) {
                            TabScreen.addEffect(moneyMsg, BasePanel.originX - 20, BasePanel.originY + 10, (byte) 10, Widget.effectColor, 0);
                        } else if (Game.currentScreen == Game.worldScreen) {
                            GameWorldScreen.addFloatingText(moneyMsg, GameWorldScreen.game.x, GameWorldScreen.game.y - GameWorldScreen.game.height, (byte) 10, Widget.effectColor, 0);
                        }
                    }
                    // Gold follows the same rule as money. On the world screen a gold change also
                    // sets the flash timer to 40 with target 0, and the lucky-wheel screen gets
                    // its own floater.
                    if (GameWorldScreen.game.gold != oldGold) {
                        if (GameWorldScreen.game.gold > oldGold) {
                            moneyMsg = new StringBuffer("-").append(GameWorldScreen.game.gold - oldGold).toString();
                        } else {
                            moneyMsg = new StringBuffer("+").append(oldGold - GameWorldScreen.game.gold).toString();
                        }
                        if (Game.currentScreen == Game.inventoryScreen || Game.currentScreen == Game.storageScreen) {
                            TabScreen.addEffect(moneyMsg, BasePanel.originX - 20, BasePanel.originY + 23, (byte) 10, Widget.effectColor, 1);
                        } else if (Game.currentScreen == Game.worldScreen) {
                            GameWorldScreen.addFloatingText(moneyMsg, GameWorldScreen.game.x, GameWorldScreen.game.y - GameWorldScreen.game.height, (byte) 10, Widget.effectColor, 1);
                            Art.flashTimer = 40;
                            Art.flashTarget = 0;
                        } else if(Game.currentScreen == LuckyWheel.current)
                        {
                            LuckyWheel.current.addFloater(moneyMsg, BasePanel.originX - 10, BasePanel.originY + 36, (byte) 10, Widget.effectColor, 1);
                        }
                    }
                    // Only a drop in power is announced, and only on the world screen, with the
                    // same flash as a rank change.
                    if (Player.power > oldPower && Game.currentScreen == Game.worldScreen) {
                        GameWorldScreen.addFloatingText(new StringBuffer("-").append(Player.power - oldPower).toString(), GameWorldScreen.game.x, GameWorldScreen.game.y - GameWorldScreen.game.height, (byte) 10, Widget.effectColor, 2);
                        Art.flashTimer = 40;
                        Art.flashTarget = 1;
                    }
                    // Stored values are overwritten only after all the comparisons, because the
                    // texts above depend on the previous values.
                    GameWorldScreen.game.money = money;
                    GameWorldScreen.game.gold = gold;
                    Player.power = oldPower;
                    Player.maxPower = buffer.reader().readShort();
                    byte oldLevel = Player.rank;
                    // Rank and tier are assigned and compared in one step; a change in either sets
                    // the flash once, with target 1, after both are read.
                    if ((Player.rank = buffer.reader().readByte()) != oldLevel) {
                        updatePlayer = true;
                    }
                    Player.rankProgress = buffer.reader().readByte();
                    oldLevel = Player.tier;
                    if ((Player.tier = buffer.reader().readByte()) != oldLevel) {
                        updatePlayer = true;
                    }
                    Player.tierProgress = buffer.reader().readByte();
                    if (updatePlayer) {
                        Art.flashTimer = 40;
                        Art.flashTarget = 1;
                    }
                }
                // Guild, diemtu and diemnap follow the same compare, announce and store pattern,
                // each announced only on its own screen. The stored value is updated even when no
                // text is shown.
                int guild = buffer.reader().readInt();
                if (guild != GameWorldScreen.game.guildPoints && Game.bonusScreen != null && Game.currentScreen == Game.bonusScreen) {
                    String guildMsg = null;
                    if (GameWorldScreen.game.guildPoints > guild) {
                        guildMsg = new StringBuffer("-").append(GameWorldScreen.game.guildPoints - guild).toString();
                    } else {
                        guildMsg = new StringBuffer("+").append(guild - GameWorldScreen.game.guildPoints).toString();
                    }
                    TabScreen.addEffect(guildMsg, BasePanel.originX - 20, BasePanel.originY + 36, (byte) 10, Widget.effectColor, 7);
                }
                GameWorldScreen.game.guildPoints = guild;
                int diemtu = buffer.reader().readInt();
                if (diemtu != GameWorldScreen.game.cultivationPoints && Game.currentScreen == ChatScene.current) {
                    String diemtuMsg = null;
                    if (GameWorldScreen.game.cultivationPoints > diemtu) {
                        diemtuMsg = new StringBuffer("-").append(GameWorldScreen.game.cultivationPoints - diemtu).toString();
                    } else {
                        diemtuMsg = new StringBuffer("+").append(diemtu - GameWorldScreen.game.cultivationPoints).toString();
                    }
                    ChatScene.addEffect(diemtuMsg, BasePanel.originX - 10, BasePanel.originY + 36, (byte) 10, Widget.effectColor, 8);
                }
                GameWorldScreen.game.cultivationPoints = diemtu;
                int diemnap = buffer.reader().readInt();
                if (diemnap != GameWorldScreen.game.rechargePoints && Game.currentScreen == ChatScene.current) {
                    String diemnapMsg = null;
                    if (GameWorldScreen.game.rechargePoints > diemnap) {
                        diemnapMsg = new StringBuffer("-").append(GameWorldScreen.game.rechargePoints - diemnap).toString();
                    } else {
                        diemnapMsg = new StringBuffer("+").append(diemnap - GameWorldScreen.game.rechargePoints).toString();
                    }
                    new StringBuffer("Add effect num diemNap ").append(diemnapMsg).toString();
                    TabScreen.addEffect(diemnapMsg, BasePanel.originX - 20, BasePanel.originY + 36, (byte) 10, Widget.effectColor, 9);
                }
                GameWorldScreen.game.rechargePoints = diemnap;
            } else if (type == 6) {
                if (kind == 100) {
                    // The new inventory capacity is pushed straight into the inventory grid,
                    // whether or not that screen is showing.
                    Player.inventoryCapacity = buffer.reader().readShort();
                    Game.inventoryScreen.itemGrid.setCapacity(Player.inventoryCapacity);
                } else if (kind == 99) {
                    // The chest capacity is copied into panels of kind 7, but only while the
                    // storage screen is the current screen.
                    Player.chestCapacity = buffer.reader().readShort();
                    if (Game.currentScreen == Game.storageScreen) {
                        for (int i = 0; i < Game.storageScreen.panels.size(); i++) {
                            BasePanel b = (BasePanel) Game.storageScreen.panels.get(i);
                            if (b.kind == 7) {
                                b.capacity = Player.chestCapacity;
                            }
                        }
                    }
                }
            }
            // Set after any update that did not throw, including update types not handled above.
            TabScreen.pendingReload = true;

            int inventory = 0;
            // A full inventory is unflagged once its size falls below capacity: with a capacity of
            // 40, 39 items clear the flag and 40 items keep it.
            if (kind == 100 && Player.inventoryFull) {
                inventory = Player.inventory.size();
                if (inventory < Player.inventoryCapacity) {
                    Player.inventoryFull = false;
                }
            }
            // Returns unless a refresh is pending and the inventory or storage screen is showing;
            // in that case the pending flag stays set for a later call.
            if ((!ShopPanel.filterPending || (Game.currentScreen != Game.inventoryScreen) && Game.currentScreen != Game.storageScreen)) {
                return;
            }
            Item.refreshList(list);
            ShopPanel.filterPending = false;

        } catch (Exception ex) {
            // A failure while reading or applying is printed and swallowed, so changes made before
            // the failure remain.
            ex.printStackTrace();
        }
        return;
    }
    /**
     * Reads an id and a level as shorts and builds an Items entry of kind 4 or 8 from its
     * template. The finished entry is passed to TileSlot.assignItem.
     */
    private static Items readObjectEntry(PacketBuffer buffer, boolean hidden, byte kind) {
        Items out = null;
        Items temp = null;
        try {
            short id = buffer.reader().readShort();
            short level = buffer.reader().readShort();

            if (kind == 4) {
                temp = Items.getTemplate(id);
            }
            if (kind == 8) {
                // Special templates are keyed by the decimal string of the id, so id 45 is looked
                // up as "45".
                temp = (Items) Item.specialTemplates.get(new StringBuffer().append(id).toString());
            }
            out = null;
            // A loaded template yields a full entry copying its icon, name, stack mode and stats.
            // If that entry's image does not load, the entry is queued in Items.pendingImages. An
            // unloaded template yields a bare entry queued in Items.pendingTemplates.
            if (temp.templateLoaded) {
                out = new Items(kind, id, temp.iconId, temp.name, temp.stackMode);
                out.init(((Item) (temp)).value, temp.rarity, temp.levelLimit, temp.genderLimit, temp.cost, temp.category, temp.expiry);
                out.level = level;
                out.isHidden = hidden;
                if (kind == 8) {
                    // Only kind 8 entries take a description from the template.
                    out.description = temp.description;
                }
                if (!out.loadImage(temp.imageId)) {
                    Items.pendingImages.add(out);
                }
            } else {
                out = new Items(kind, id, level, hidden);
                Items.pendingTemplates.add(out);
            }
            // Either of these two ids sets Flags.hasSpecialItem.
            if(id == 232)
            {
                Flags.hasSpecialItem = true;
            }
            
            if(id == 441)
            {
                Flags.hasSpecialItem = true;
            }
            
            // Every decoded entry, full or bare, is passed on here.
            TileSlot.assignItem(out);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Reads an attribute byte, a name, a dependency byte, a level and an id. The constructor takes
     * them in a different order from the wire, so the reads must keep this sequence. Returns null
     * if reading fails.
     */
    private static DataRecord readNamedEntry(PacketBuffer buffer) {
        DataRecord out = null;
        try {
            byte attribute = buffer.reader().readByte();
            String name = buffer.reader().readUTF();
            byte dependency = buffer.reader().readByte();
            short level = buffer.reader().readShort();
            short id = buffer.reader().readShort();
            out = new DataRecord(attribute, id, level, name, dependency);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Reads a byte id, a name, a discarded byte, a short, and a second discarded short. The
     * discarded reads keep the buffer aligned for the data that follows.
     */
    private static ShrineTile readSimpleEntry(PacketBuffer buffer, byte kind) {
        ShrineTile out = null;
        try {
            byte id = buffer.reader().readByte();
            String name = buffer.reader().readUTF();
            buffer.reader().readByte();
            short temp = buffer.reader().readShort();
            buffer.reader().readShort();
            out = new ShrineTile(id, temp, name, kind);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Reads an id, a short text and a long text, a duration value and a byte-counted list of
     * shorts; a count of 3 reads three shorts into a three-element array. A negative count throws
     * and leaves the result null. The entry is marked hidden and its description is wrapped for
     * display.
     */
    private static BuffDef readTemplate(PacketBuffer buffer) {
        BuffDef out = null;
        try {
            byte id = buffer.reader().readByte();
            String shortInfo = buffer.reader().readUTF();
            String info = buffer.reader().readUTF();
            short durationTemplate = buffer.reader().readShort();
            byte count = buffer.reader().readByte();
            short[] template = new short[count];
            for (int i = 0; i < template.length; ++i) {
                template[i] = buffer.reader().readShort();
            }
            out = new BuffDef(id, durationTemplate, shortInfo, info, template);
            out.isHidden = true;
            out.wrapDescription(out.description);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return out;
    }
    /**
     * Reads only a byte id and a short object value. The name, subtype, icon, value, rarity, stack
     * mode and description come from Item.holderTemplates, keyed by the decimal string of the id,
     * and the icon is narrowed to a byte.
     */
    private static InventoryItem readHolderEntry(PacketBuffer buffer, boolean hidden) {
        InventoryItem out = null;
        try {
            byte id = buffer.reader().readByte();
            short object = buffer.reader().readShort();
            Item temp = (InventoryItem) Item.holderTemplates.get(new StringBuffer().append(id).toString());
            out = new InventoryItem((byte) 7,id, temp.name, temp.subType, (byte)temp.iconId, object,temp.value, temp.rarity, temp.stackMode);
            out.isHidden = hidden;
            out.wrapDescription(temp.description);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return out;
    }
    /**
     * Reads a full template-3 item definition field by field. The layout must match the sender
     * exactly, since each read starts where the previous one ended.
     */
    private static ItemSlot readItemDef(PacketBuffer buffer) {
        ItemSlot out = null;
        try {
            short core = buffer.reader().readShort();
            String name = buffer.reader().readUTF();
            byte gemListSize = buffer.reader().readByte();
            byte flag = buffer.reader().readByte();
            short attack = buffer.reader().readShort();
            short defense = buffer.reader().readShort();
            byte requiredLevel = buffer.reader().readByte();
            byte requiredPower = buffer.reader().readByte();
            byte gemColorCount = buffer.reader().readByte();
            byte level = buffer.reader().readByte();
            byte flag2 = buffer.reader().readByte();
            int price = buffer.reader().readInt();
            short gemCount = buffer.reader().readShort();
            byte attackSet = buffer.reader().readByte();
            byte defenseSet = buffer.reader().readByte();
            byte detailCount = buffer.reader().readByte();
            // Attributes arrive in two counted groups, and this first group is given the color
            // ItemLabel.LEVEL_MAX.
            ItemSlot2[] details = null;
            details = new ItemSlot2[detailCount];
            for (int i = 0; i < detailCount; ++i) {
                byte buffer2 = buffer.reader().readByte();
                short template2 = buffer.reader().readShort();
                details[i] = new ItemSlot2(buffer2, template2);
                details[i].color = ItemLabel.LEVEL_MAX;
            }
            byte templateAttributeCount = buffer.reader().readByte();
            // Both groups are merged into one array, first group first: counts of 2 and 3 give
            // five slots, with 0–1 from the first group and 2–4 from the second. Passing
            // detailCount to setAttributes marks the split.
            ItemSlot2[] extendedDetails = new ItemSlot2[detailCount + templateAttributeCount];

            for (int i = 0; i < detailCount; ++i) {
                extendedDetails[i] = new ItemSlot2(details[i].attributeId, details[i].amount, details[i].color);
            }

            for (int i = 0; i < templateAttributeCount; ++i) {
                byte buffer2 = buffer.reader().readByte();
                short template2 = buffer.reader().readShort();
                extendedDetails[i + detailCount] = new ItemSlot2(buffer2, template2);
                // Second-group colors come from Item.attributeTemplates, falling back to 4 when
                // the template value is 0.
                if (Item.attributeTemplates[buffer2].value != 0) {
                    extendedDetails[i + detailCount].color = Item.attributeTemplates[buffer2].value;
                } else {
                    extendedDetails[i + detailCount].color = 4;
                }
            }

            byte targetType = buffer.reader().readByte();
            byte extraCount = buffer.reader().readByte();
            short[] extras = new short[extraCount];
            for (int i = 0; i < extraCount; ++i) {
                extras[i] = buffer.reader().readShort();
            }
            // The byte read as level becomes bindType, and a bindType of 1 forces stackMode 1;
            // flag2 becomes powerRequirement.
            out = new ItemSlot((byte)3, core, attack, name, gemColorCount);
            out.setStats(defense, gemListSize, requiredPower, price, flag, requiredLevel, targetType, extras, gemCount, attackSet, defenseSet);
            out.baseId = core;
            out.bindType = level;
            if (out.bindType == 1) {
                out.stackMode = 1;
            }
            out.powerRequirement = flag2;
            out.setAttributes(extendedDetails, detailCount);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * Reads an id, a name and a cost, stores the cost in level, and uses the shared
     * Strings.skillNote as the description. Failures are swallowed without printing and return
     * null.
     */
    private static ShopEntry readSkillEntry(PacketBuffer buffer) {
        ShopEntry out = null;
        try {
            short id = buffer.reader().readShort();
            String name = buffer.reader().readUTF();
            short cost = buffer.reader().readShort();
            out = new ShopEntry((byte) 5, id, name);
            out.level = cost;
            out.wrapDescription(Strings.skillNote);
        } catch (Exception ex) {
        }

        return out;
    }

    /**
     * Applies an inventory packet. Kind 100 enables the quick-slot cleanup, the power and rank
     * block, and the capacity handling that only the inventory gets.
     */
    public final void handleInventoryUpdate(PacketBuffer buffer) {
        // Đọc item

        applyUpdate(buffer, Player.inventory, (byte) 100);
    }

    /**
     * Applies a chest packet. Kind 99 sends capacity changes to the storage screen panels and
     * skips the power and rank block of currency updates.
     */
    public final void handleChestUpdate(PacketBuffer buffer) {
        applyUpdate(buffer, Player.chest, (byte) 99);
    }

    /**
     * Sets the level of a template-4 inventory item, and if the id is not in the inventory the new
     * value is not read at all. Items of category 1 or 2 also refresh their quick item. A level of
     * 0 or below removes the item: the selection is cleared, the full flag is rechecked against
     * capacity, quick slots holding the id are emptied, and the inventory view is refreshed if it
     * is showing.
     */
    public static void handleItemQuantity(PacketBuffer buffer) {
        try {
            short id = buffer.reader().readShort();
            Item item = Item.find((byte) 4, id, Player.inventory);
            if (item != null) {
                short level = buffer.reader().readShort();
                item.level = level;

                if (item.category == 1 || item.category == 2) {
                    Art.updateQuickItem(item);
                }
                if (level <= 0) {
                    GameWorldScreen.game.selectedItem = null;
                    GameWorldScreen.game.selectedItemInfo = null;
                    Player.inventory.remove(item);
                    if (Player.inventoryFull) {
                        int inventory = Player.inventory.size();
                        if (inventory < Player.inventoryCapacity) {
                            Player.inventoryFull = false;
                        }
                    }
                    for(int i = 0; i < Player.quickSlots.length; i++)
                    {
                        for(int j = 0; j < Player.quickSlots[i].length; j++)
                        {
                            TileSlot slot = Player.quickSlots[i][j];
                            if(slot.item != null)
                            {
                                if(slot.item.id == id)
                                {
                                    slot.item = null;
                                }
                            }
                        }
                    }
                    if (Game.currentScreen == Game.inventoryScreen) {
                        Game.inventoryView.refresh();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Applies HP, and MP for any gender byte other than 1, to the actor found by id and gender. An
     * unknown or removed actor returns before the rest of the packet is read. The field order is
     * max HP, HP and HP change, then max MP, MP and MP change.
     */
    public final void handleHpMpUpdate(PacketBuffer buffer) {
        try {
            short id = buffer.reader().readShort();
            byte gender = buffer.reader().readByte();
            Actor2 actor = Actor2.find((int) id, (byte) gender);
            if (actor == null) {
                return;
            }
            if (actor.isRemoved()) {
                return;
            }
            actor.maxHp = buffer.reader().readInt();
            int dxp = buffer.reader().readInt();
            int hpMessage;
            // A nonzero change is shown as floating text on the local player only, with a plus
            // sign on positive values: 15 shows "+15" and -15 shows "-15".
            if ((hpMessage = buffer.reader().readInt()) != 0) {
                String hpMsg = new StringBuffer().append(hpMessage).toString();
                if (hpMessage > 0) {
                    hpMsg = new StringBuffer("+").append(hpMessage).toString();
                }
                if (actor == GameWorldScreen.game) {
                    GameWorldScreen.addStatText(hpMsg, actor.x - 12, actor.y - actor.height / 4 * 3 - rowOffset, (byte) 3);
                }
            }
            actor.hp = dxp;
            // An actor in state 4 whose HP is now above 0 is revived.
            if (actor.state == 4 && actor.hp > 0) {
                actor.revive();
            }
            // For gender 0, party members with the same id receive the new HP, max HP and level.
            if (gender == 0) {
                for (int i = 0; i < Player.party.size(); ++i) {
                    Item3 f = (Item3) Player.party.get(i);
                    if (f.memberId == id && gender == 0) {
                        f.updateHp(dxp, actor.maxHp, actor.level);
                    }
                }
            }
            if (gender != 1) {
                actor.maxMp = buffer.reader().readInt();
                int mxp = buffer.reader().readInt();
                if ((hpMessage = buffer.reader().readInt()) != 0) {
                    String mpMsg = new StringBuffer().append(hpMessage).toString();
                    if (hpMessage > 0) {
                        mpMsg = new StringBuffer("+").append(hpMessage).toString();
                    }
                    if (actor == GameWorldScreen.game) {
                        GameWorldScreen.addStatText(mpMsg, actor.x + 12, actor.y - actor.height / 4 * 3 - rowOffset, (byte) 4);
                    }
                }
                actor.mp = mxp;
            }
            // Staggers consecutive floating texts vertically
            if ((rowOffset += 10) > 20) {
                // The values used run 0, 10, 20 and back to 0, because the check follows the
                // increment: 20 becomes 30, which exceeds 20.
                rowOffset = 0;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Updates the status, fight type and mount of the gender-0 actor with this id, then reads the
     * partner status and fight type after a discarded short. An unknown or removed actor returns
     * before the partner fields are read.
     */
    public static void handleStatusUpdate(PacketBuffer buffer) {
        try {
            short id = buffer.reader().readShort();
            byte targetStatus = buffer.reader().readByte();
            byte targetFightType = buffer.reader().readByte();
            byte targetMountId = buffer.reader().readByte();
            Actor2 actor = Actor2.find((int) id, (byte) 0);
            if (actor == null) {
                return;
            }
            if (actor.isRemoved()) {
                return;
            }
            byte prevStatus = actor.status;
            actor.status = targetStatus;
            actor.fightType = targetFightType;
            actor.mountId = targetMountId;
            if (actor == GameWorldScreen.game) {
                // The on label is set first and replaced by the off label when the status is 0.
                Game.worldScreen.statusButton.label = Strings.modeOnLabel;
                if (targetStatus == 0) {
                    Game.worldScreen.statusButton.label = Strings.modeOffLabel;
                }
                // When Config.statusSync is 1 the status is sent back through the network.
                if (Config.statusSync == 1) {
                    Network.getInstance().sendStatus(targetStatus, (byte) 1);
                }
                // The on message appears only when moving from 0 to a nonzero status; the off
                // message appears whenever the new status is 0.
                if (prevStatus == 0 && targetStatus != 0) {
                    Art.showMessage(Strings.modeOnMessage, Fonts.defaultFont);
                } else if (targetStatus == 0) {
                    Art.showMessage(Strings.modeOffMessage, Fonts.defaultFont);
                }
            }
            buffer.reader().readShort();
            actor.partnerStatus = buffer.reader().readByte();
            actor.partnerFightType = buffer.reader().readByte();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces Player.shortcutIds with a new array of shorts whose length is the leading count
     * byte. A count of 0 yields an empty array, and a failure partway through leaves the partly
     * filled array in place.
     */
    public static void handleShortcutIds(PacketBuffer buffer) {
        try {
            byte count = buffer.reader().readByte();
            Player.shortcutIds = new short[count];
            for (int i = 0; i < count; ++i) {
                Player.shortcutIds[i] = buffer.reader().readShort();
            }
        } catch (Exception ex) {
        }
    }

}
