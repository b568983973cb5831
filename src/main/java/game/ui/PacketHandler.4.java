/*
 * Decodes server packets that change the player's inventory and chest, item records, character
 * HP/MP and combat mode, and writes the results into shared static game state such as Player,
 * World.game and the GameState3 screens. Inventory and chest packets enter through onPlayerUpdate
 * and onNpcUpdate, which call handleUpdate; it dispatches on a command byte and calls the static
 * read* parsers to turn each wire record into an item object before adding, replacing or removing
 * it in the container. Every handler reads fields from packet.reader() in a fixed order, so the
 * read sequence is the wire format. Handlers catch all exceptions, so a bad packet leaves whatever
 * was applied before the failure in place.
 */
package game.ui;

/**
 * Most handlers are static and touch only global state; onHpChange is the one that uses
 * per-instance state, through textStep.
 */
public final class PacketHandler extends BasePacketHandler {

    public Packet currentPacket = null;

    private static short mapId;

    private static short cooldown;

    // Vertical offset for stacked floating numbers; cycles 0, 10, 20
    private int textStep = 0;

    private static short itemId;

    private static short lastSlotIndex;

    /**
     * Handles a container update: replace all items of one type (cmd 0), add or update
     * one item (cmd 1), remove one item (cmd 2), update the owner's stats (cmd 3) or
     * update the container capacity (cmd 6).
     *
     * @param packet    incoming packet
     * @param container target container (Player.inventory or Player.chest)
     * @param ownerType 100 = player inventory, 99 = chest
     */
    private void handleUpdate(Packet packet, ObjectList container, byte ownerType) {
        // Any exception below is printed and swallowed, so changes made before the failure stay
        // applied and the trailing refresh steps are skipped.
        try {
            // Every container packet starts with a command byte and an item-type byte; the rest of
            // the layout depends on both.
            byte cmd      = packet.reader().readByte();
            byte itemType = packet.reader().readByte();
            if (cmd == 0) {
                // Full replace
                GameItem.removeByType(itemType, container);
                // The entry count is read only after the old items of this type are gone, so a
                // count of zero leaves the container with no items of the type. For a type outside
                // 3, 4, 5, 7 and 8, the entries are not read, but the clear has already happened.
                byte entryCount = packet.reader().readByte();
                // Types 4 and 8 share one record layout and differ only in which definition cache
                // readEntry consults.
                if (itemType == 4 || itemType == 8) {
                    for (int i = 0; i < entryCount; i++) {
                        PotionData item;
                        // An entry that fails to parse yields null and is skipped, so the
                        // container can end up with fewer items than entryCount.
                        if ((item = readEntry(packet, false, itemType)) != null) container.add(item);
                    }
                } else if (itemType == 3) {
                    for (int i = 0; i < entryCount; i++) {
                        ItemData item;
                        if ((item = readItemDef(packet)) != null) container.add(item);
                    }
                } else if (itemType == 5) {
                    for (int i = 0; i < entryCount; i++) {
                        QuestObject item;
                        if ((item = readSimpleEntry(packet)) != null) container.add(item);
                    }
                } else if (itemType == 7) {
                    for (int i = 0; i < entryCount; i++) {
                        ShopItem item;
                        if ((item = readBuffEntry(packet, false)) != null) container.add(item);
                    }
                }
            } else if (cmd == 1) {
                // Add / update
                if (itemType == 4 || itemType == 8) {
                    GameItem item;
                    // Returning here exits handleUpdate entirely. That skips
                    // ShopPanel.refreshPending, TabScreen.pendingRefresh and the inventory-full
                    // check at the end.
                    if ((item = readEntry(packet, false, itemType)) == null) return;
                    GameItem existing;
                    // Matching is by type and id. An existing entry is overwritten at its own
                    // index, so its position in the container is kept rather than moved to the
                    // end.
                    if ((existing = GameItem.findByTypeAndId(itemType, item.id, container)) == null) {
                        container.add(item);
                    } else {
                        container.set(item, container.indexOf(existing));
                    }
                } else if (itemType == 3) {
                    GameItem item;
                    if ((item = readItemDef(packet)) == null) return;
                    GameItem existing;
                    if ((existing = GameItem.findByTypeAndId(itemType, item.id, container)) == null) {
                        container.add(item);
                    } else {
                        container.set(item, container.indexOf(existing));
                    }
                } else if (itemType == 5) {
                    GameItem item;
                    if ((item = readSimpleEntry(packet)) == null) return;
                    GameItem existing;
                    if ((existing = GameItem.findByTypeAndId(itemType, item.id, container)) == null) {
                        container.add(item);
                    } else {
                        container.set(item, container.indexOf(existing));
                    }
                } else if (itemType == 7) {
                    GameItem item;
                    if ((item = readBuffEntry(packet, false)) == null) return;
                    GameItem existing;
                    if ((existing = GameItem.findByTypeAndId(itemType, item.id, container)) == null) {
                        container.add(item);
                    } else {
                        container.set(item, container.indexOf(existing));
                    }
                }
                // This flag is set even when the type matched none of the branches. The sort at
                // the end of handleUpdate clears it, but only while an inventory or chest screen
                // is showing.
                ShopPanel.refreshPending = true;
            } else if (cmd == 2) {
                // Remove
                short itemId = packet.reader().readShort();
                GameItem found;
                // An id with no matching item is ignored. A found item is zeroed and flagged as
                // removed before it leaves the container, so any other holder of the reference
                // sees it as gone.
                if ((found = GameItem.findByTypeAndId(itemType, itemId, container)) != null) {
                    found.count  = 0;
                    found.removed = true;
                    container.remove(found);
                }
                // Quick slots hold only player-inventory items of type 4, so chest removals and
                // other types skip the scan.
                if (ownerType == 100 && itemType == 4) {
                    for (int gx = 0; gx < Player.quickSlots.length; gx++) {
                        for (int gy = 0; gy < Player.quickSlots[gx].length; gy++) {
                            MapTile tile;
                            // Each quick-slot cell is assumed to be a non-null tile; only its item
                            // reference is cleared.
                            if ((tile = Player.quickSlots[gx][gy]).item != null && tile.item.id == itemId) {
                                tile.item = null;
                            }
                        }
                    }
                }
                // Outside the inventory screen the item panel is not refreshed here.
                if (GameState3.current == GameState3.inventoryScreen) {
                    GameState3.itemPanel.refresh();
                }
            } else if (cmd == 3) {
                // State command block
                long  yuBao  = packet.reader().readLong();
                // Wire order for cmd 3 is: long yuanBao, int coins, then for the player only short
                // energy, short maxEnergy, byte level, byte levelPercent, byte rank and byte
                // rankPercent, and then for both owners int seasonPoints, int xu and int
                // rechargePoints.
                int   taskId = packet.reader().readInt();
                if (ownerType == 100) {
                    int    levelUp  = 0;
                    short  newHp    = packet.reader().readShort();
                    // Despite their names, oldMax, oldTask and oldYuBao hold the new values from
                    // the packet; the old values are still in World.game and Player until they are
                    // assigned further down.
                    short  oldMax   = newHp;
                    int    oldTask  = taskId;
                    long   oldYuBao = yuBao;
                    Object dummy    = null;
                    // The sign shows the change from the stored value to the incoming one. For
                    // example, stored 500 and incoming 450 gives "-50"; stored 450 and incoming
                    // 500 gives "+50".
                    if (World.game.yuanBao != oldYuBao) {
                        String sign;
                        if (World.game.yuanBao > oldYuBao) {
                            sign = new StringBuffer("-").append(World.game.yuanBao - oldYuBao).toString();
                        } else {
                            sign = new StringBuffer("+").append(oldYuBao - World.game.yuanBao).toString();
                        }
                        // The same text is placed on screen in a different way depending on the
                        // active screen: at a fixed screen offset in tab screens, or above the
                        // character in the world. Other screens show nothing.
                        if (GameState3.current == GameState3.inventoryScreen || GameState3.current == GameState3.chestScreen) {
                            TabScreen.addEffect(sign, Counters.centerX - 20, Counters.centerY + 10, (byte) 10, BasePacketHandler.effectFont, 0);
                        } else if (GameState3.current == GameState3.gameScreen) {
                            World.addEffect(sign, World.game.x, World.game.y - World.game.height, (byte) 10, BasePacketHandler.effectFont, 0);
                        }
                    }
                    // Coins follow the same sign rule as yuanBao. Their text sits 13 pixels lower
                    // in tab screens, and it is also shown in the lucky-wheel dialog.
                    if (World.game.coins != oldTask) {
                        String sign;
                        if (World.game.coins > oldTask) {
                            sign = new StringBuffer("-").append(World.game.coins - oldTask).toString();
                        } else {
                            sign = new StringBuffer("+").append(oldTask - World.game.coins).toString();
                        }
                        if (GameState3.current == GameState3.inventoryScreen || GameState3.current == GameState3.chestScreen) {
                            TabScreen.addEffect(sign, Counters.centerX - 20, Counters.centerY + 23, (byte) 10, BasePacketHandler.effectFont, 1);
                        } else if (GameState3.current == GameState3.gameScreen) {
                            World.addEffect(sign, World.game.x, World.game.y - World.game.height, (byte) 10, BasePacketHandler.effectFont, 1);
                            // A coin change in the world view also starts a 40-tick flash of type
                            // 0.
                            Images.flashTimer = 40;
                            Images.flashType  = 0;
                        } else if (GameState3.current == LuckyWheelDialog.instance) {
                            LuckyWheelDialog.instance.showMessage(sign, Counters.centerX - 10, Counters.centerY + 36, (byte) 10, BasePacketHandler.effectFont, 1);
                        }
                    }
                    // Only a drop in energy is shown. For example, energy 80 with an incoming 65
                    // shows "-15"; a rise updates the value with no text.
                    if (Player.energy > oldMax && GameState3.current == GameState3.gameScreen) {
                        World.addEffect(new StringBuffer("-").append(Player.energy - oldMax).toString(), World.game.x, World.game.y - World.game.height, (byte) 10, BasePacketHandler.effectFont, 2);
                        Images.flashTimer = 40;
                        Images.flashType  = 1;
                    }
                    // These assignments must come after the comparisons above, because the
                    // comparisons need the old stored values to compute the deltas.
                    World.game.yuanBao = yuBao;
                    World.game.coins = taskId;
                    Player.energy = oldMax;
                    Player.maxEnergy = packet.reader().readShort();
                    byte oldLevel;
                    // Reading and comparing in one step, a changed level or a changed rank sets
                    // levelUp. Either one starts the type-1 flash below.
                    if ((oldLevel = packet.reader().readByte()) != Player.level) levelUp = 1;
                    // levelPercent is read between level and rank, so this read must stay in its
                    // place in the sequence.
                    Player.levelPercent = packet.reader().readByte();
                    Player.level = oldLevel;
                    byte oldCurrency;
                    if ((oldCurrency = packet.reader().readByte()) != Player.rank) levelUp = 1;
                    Player.rank = oldCurrency;
                    Player.rankPercent = packet.reader().readByte();
                    if (levelUp != 0) {
                        Images.flashTimer = 40;
                        Images.flashType  = 1;
                    }
                }
                int seasonPoints;
                // The season-points delta is shown only while the season screen exists and is
                // current. The value itself is stored in every case.
                if ((seasonPoints = packet.reader().readInt()) != World.game.seasonPoints && GameState3.seasonScreen != null && GameState3.current == GameState3.seasonScreen) {
                    Object dummy = null;
                    String label;
                    if (World.game.seasonPoints > seasonPoints) {
                        label = new StringBuffer("-").append(World.game.seasonPoints - seasonPoints).toString();
                    } else {
                        label = new StringBuffer("+").append(seasonPoints - World.game.seasonPoints).toString();
                    }
                    TabScreen.addEffect(label, Counters.centerX - 20, Counters.centerY + 36, (byte) 10, BasePacketHandler.effectFont, 7);
                }
                // This and the xu and rechargePoints fields are also read for chest packets,
                // because this part sits outside the ownerType check.
                World.game.seasonPoints = seasonPoints;
                int xu;
                // Changes to xu and rechargePoints show text only while the task list is the
                // current screen.
                if ((xu = packet.reader().readInt()) != World.game.xu && GameState3.current == TaskList.instance) {
                    Object dummy = null;
                    String label;
                    if (World.game.xu > xu) {
                        label = new StringBuffer("-").append(World.game.xu - xu).toString();
                    } else {
                        label = new StringBuffer("+").append(xu - World.game.xu).toString();
                    }
                    TaskList.addEffect(label, Counters.centerX - 10, Counters.centerY + 36, (byte) 10, BasePacketHandler.effectFont, 8);
                }
                World.game.xu = xu;
                int rechargePoints;
                if ((rechargePoints = packet.reader().readInt()) != World.game.rechargePoints && GameState3.current == TaskList.instance) {
                    Object dummy = null;
                    String label;
                    if (World.game.rechargePoints > rechargePoints) {
                        label = new StringBuffer("-").append(World.game.rechargePoints - rechargePoints).toString();
                    } else {
                        label = new StringBuffer("+").append(rechargePoints - World.game.rechargePoints).toString();
                    }
                    new StringBuffer("Add effect num diemNap ").append(label).toString();
                    TabScreen.addEffect(label, Counters.centerX - 20, Counters.centerY + 36, (byte) 10, BasePacketHandler.effectFont, 9);
                }
                World.game.rechargePoints = rechargePoints;
            } else if (cmd == 6) {
                // Capacity is a single short. For the inventory it is also pushed to the inventory
                // grid, whether or not that screen is showing.
                if (ownerType == 100) {
                    Player.inventoryCapacity = packet.reader().readShort();
                    GameState3.inventoryScreen.grid.setCapacity(Player.inventoryCapacity);
                } else if (ownerType == 99) {
                    Player.chestCapacity = packet.reader().readShort();
                    // For the chest, only counter entries of type 7 on the open chest screen are
                    // updated; a closed screen keeps its old counters until it is rebuilt.
                    if (GameState3.current == GameState3.chestScreen) {
                        for (int k = 0; k < GameState3.chestScreen.entries.size(); k++) {
                            Counters counter;
                            if ((counter = (Counters) GameState3.chestScreen.entries.get(k)).type == 7) {
                                counter.value = Player.chestCapacity;
                            }
                        }
                    }
                }
            }
            // Every command that completes without an early return marks the tab screens for a
            // refresh, including unknown commands.
            TabScreen.pendingRefresh = true;
            // The full flag is only ever cleared here, never set. For example, 30 items with a
            // capacity of 40 clears it.
            if (ownerType == 100 && Player.inventoryFull) {
                int usedSlots;
                if ((usedSlots = Player.inventory.size()) < Player.inventoryCapacity) Player.inventoryFull = false;
            }
            // Sorting happens only on inventory or chest screens. Otherwise refreshPending stays
            // set, and a later update sorts the container when one of those screens is up.
            if (ShopPanel.refreshPending && (GameState3.current == GameState3.inventoryScreen || GameState3.current == GameState3.chestScreen)) {
                GameItem.sortItems(container);
                ShopPanel.refreshPending = false;
            }
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
    }

    // =========================================================================
    //  Item / object parsers
    // =========================================================================

    /**
     * Parses a PotionData entry of type 4 or 8.
     * <p>
     * Fields read from the packet:
     *   short itemId   — item ID
     *   short count    — quantity
     * <p>
     * If the cached definition is loaded, the entry is built from it and queued for
     * image loading when its image is not ready; otherwise a bare entry is created and
     * queued until its definition arrives.
     *
     * @param packet     incoming packet
     * @param hideHeader value stored in the entry's hideHeader flag
     * @param type       item type byte (4 or 8)
     */
    private static PotionData readEntry(Packet packet, boolean hideHeader, byte type) {
        // Wire layout is short itemId followed by short count. The result stays null if reading or
        // lookup throws, and the caller then skips the entry.
        PotionData result = null;
        try {
            short itemId = packet.reader().readShort();
            short count  = packet.reader().readShort();
            PotionData cached = null;
            // Type 4 looks its definition up through PotionData.getDefinition. Type 8 uses
            // GameItem.iconCache keyed by the decimal id string, so id 57 becomes "57".
            if (type == 4) {
                cached = PotionData.getDefinition(itemId);
            }
            if (type == 8) {
                cached = (PotionData) GameItem.iconCache.get(new StringBuffer().append(itemId).toString());
            }
            result = null;
            // A loaded definition is copied field by field into a fresh entry, so each inventory
            // stack has its own count and hideHeader. Only type 8 also copies the description.
            if (cached.loaded) {
                result = new PotionData(type, itemId, cached.level, cached.name, cached.grade);
                result.setStats(cached.price, cached.iconId, cached.requiredLevel, cached.gender, cached.job, cached.useType, cached.tradeFlag);
                result.count  = count;
                result.hideHeader = hideHeader;
                if (type == 8) {
                    result.description  = cached.description;
                }
                // When the image cannot be loaded now, the entry waits in pendingImages.
                if (!result.loadImage(cached.imageId)) {
                    PotionData.pendingImages.add(result);
                }
            } else {
                // Without a loaded definition, a bare entry holding only type, id, count and
                // hideHeader is queued in pendingDefinitions to be filled in later.
                result = new PotionData(type, itemId, count, hideHeader);
                PotionData.pendingDefinitions.add(result);
            }
            // Either of these two ids sets the shared hasSpecialItem flag. Nothing in this method
            // clears it.
            if (itemId == 232) {
                Inventory.hasSpecialItem = true;
            }
            if (itemId == 441) {
                Inventory.hasSpecialItem = true;
            }
            // Both the loaded branch and the bare branch pass their entry to MapTile.bindItem
            // before returning.
            MapTile.bindItem(result);
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Parses a SlotRenderer entry.
     * <p>
     * Fields read from the packet:
     *   byte   typeId    — type
     *   String title     — display name
     *   byte   state     — state
     *   short  x
     *   short  y
     *
     * @param packet incoming packet
     */
    private static SlotRenderer readRecord(Packet packet) {
        SlotRenderer npc = null;
        try {
            byte typeId = packet.reader().readByte();
            String title = packet.reader().readUTF();
            byte state = packet.reader().readByte();
            short x = packet.reader().readShort();
            short y = packet.reader().readShort();
            // The constructor receives y ahead of x, which is the reverse of the wire order.
            npc = new SlotRenderer(typeId, y, x, title, state);
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
        return npc;
    }


    /**
     * Parses a SpellObject entry.
     * <p>
     * Fields read from the packet:
     *   byte   typeId     — type
     *   String name       — display name
     *   byte              — skipped
     *   short  resourceId — resource ID
     *   short             — skipped
     *
     * @param packet incoming packet
     * @param type   type byte passed to the SpellObject
     */
    private static SpellObject readMonsterRecord(Packet packet, byte type) {
        SpellObject enemy = null;
        try {
            byte typeId = packet.reader().readByte();
            String name = packet.reader().readUTF();
            // This byte and the short after it are read only to advance past them; their values
            // are dropped.
            packet.reader().readByte();
            short resourceId = packet.reader().readShort();
            packet.reader().readShort();
            enemy = new SpellObject(typeId, resourceId, name, type);
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
        return enemy;
    }


    /**
     * Parses a RecipeObject entry.
     * <p>
     * Fields read from the packet:
     *   byte    typeId  — type identifier
     *   String  name    — record name
     *   String  prev    — second text
     *   short   actorId
     *   byte    count   — number of parameter values
     *   short[] params  — parameter values
     * <p>
     * Sets hideHeader and applies the record's own description.
     *
     * @param packet incoming packet
     */
    private static RecipeObject readQuestRecord(Packet packet) {
        RecipeObject npc = null;
        try {
            byte typeId = packet.reader().readByte();
            String name = packet.reader().readUTF();
            String prev = packet.reader().readUTF();
            short actorId = packet.reader().readShort();
            byte count;
            // The array length comes straight from a signed byte. A negative count throws, which
            // is caught, so the method returns null.
            short[] params = new short[count = packet.reader().readByte()];
            for (int i = 0; i < params.length; i++) {
                params[i] = packet.reader().readShort();
            }
            npc = new RecipeObject(typeId, actorId, name, prev, params);
            npc.hideHeader = true;
            // The record is handed back its own description field, after hideHeader has already
            // been set.
            npc.applyDescription(npc.description);
            return npc;
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
        return npc;
    }


    /**
     * Parses a ShopItem entry (type 7) from its cached definition.
     * <p>
     *   byte   itemId — item ID, key into the definition cache
     *   short  sub    — quantity
     */
    private static ShopItem readBuffEntry(Packet packet, boolean hideHeader) {
        ShopItem npc = null;
        try {
            // The id is a single byte here, unlike the short ids of the other item types. It keys
            // GameItem.levelCache as a decimal string.
            byte itemId = packet.reader().readByte();
            short sub   = packet.reader().readShort();
            GameItem fp = (ShopItem) GameItem.levelCache.get(new StringBuffer().append(itemId).toString());
            // Name, bonus, level, price, icon and grade come from the cached definition; only the
            // quantity comes from the packet. A failed lookup is caught and leaves the result
            // null.
            npc = new ShopItem((byte) 7, itemId, fp.name, fp.hpBonus, (byte) fp.level, sub, fp.price, fp.iconId, fp.grade);
            npc.hideHeader = hideHeader;
            npc.applyDescription(fp.description);
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
        return npc;
    }


    /**
     * Parses an ItemData definition (type 3) with its base and extra options.
     * <p>
     * Base options get the ChatMessage.KIND_TOP color; extra options take the color
     * of their option type, or 4 when that is zero.
     *
     * @param packet incoming packet
     * @return parsed ItemData, or null on error
     */
    private static ItemData readItemDef(Packet packet) {
        ItemData npc = null;
        try {
            // Fields are read in strict wire order; several are then passed to ItemData in a
            // different order through the constructor and applyData.
            short itemId = packet.reader().readShort();
            String name = packet.reader().readUTF();
            byte typeId = packet.reader().readByte();
            byte rarity = packet.reader().readByte();
            short price = packet.reader().readShort();
            short cellIndex = packet.reader().readShort();
            byte level = packet.reader().readByte();
            byte playerImageFile = packet.reader().readByte();
            byte attack = packet.reader().readByte();
            byte defense = packet.reader().readByte();
            byte vitality = packet.reader().readByte();
            int hpBonus = packet.reader().readInt();
            short mpBonus = packet.reader().readShort();
            byte soundFile = packet.reader().readByte();
            byte effectFile = packet.reader().readByte();
            byte item2 = packet.reader().readByte();
            Object dummy = null;
            // item2 base options come first as optionId/value pairs; item3 extra options follow
            // after a second count byte.
            InventoryEntry[] writeLines1 = new InventoryEntry[item2];
            for (int i = 0; i < item2; i++) {
                byte info = packet.reader().readByte();
                short optionValue = packet.reader().readShort();
                writeLines1[i] = new InventoryEntry(info, optionValue);
                writeLines1[i].color = ChatMessage.KIND_TOP;
            }
            byte item3 = packet.reader().readByte();
            // The combined array holds base options followed by extra ones. For example, 2 base
            // and 3 extra fill indices 0 to 1 with base options and 2 to 4 with extra ones.
            InventoryEntry[] info2 = new InventoryEntry[item2 + item3];
            for (int j = 0; j < item2; j++) {
                info2[j] = new InventoryEntry(writeLines1[j].optionId, writeLines1[j].value, writeLines1[j].color);
            }
            for (int k = 0; k < item3; k++) {
                byte extraId = packet.reader().readByte();
                short extraValue = packet.reader().readShort();
                info2[k + item2] = new InventoryEntry(extraId, extraValue);
                // The extra-option color comes from the price field of that option's entry in
                // GameItem.itemTypes; extraId indexes that array directly.
                if (GameItem.itemTypes[extraId].price != 0) {
                    info2[k + item2].color = GameItem.itemTypes[extraId].price;
                } else {
                    info2[k + item2].color = 4;
                }
            }
            byte slot = packet.reader().readByte();
            byte paramCount;
            // The trailing parameter list has a byte count followed by that many shorts, preceded
            // by one slot byte.
            short[] params = new short[paramCount = packet.reader().readByte()];
            for (int l = 0; l < paramCount; l++) {
                params[l] = packet.reader().readShort();
            }
            npc = new ItemData((byte) 3, itemId, price, name, attack);
            npc.applyData(cellIndex, typeId, playerImageFile, hpBonus, rarity, level, slot, params, mpBonus, soundFile, effectFile);
            npc.templateId = itemId;
            npc.bound = defense;
            // A value of 1 for bound forces the grade to 1, overriding whatever the constructor or
            // applyData set.
            if (npc.bound == 1) {
                npc.grade = 1;
            }
            npc.upgrade = vitality;
            // The base-option count is passed along so writeLines can tell base lines from extra
            // ones in the combined array.
            npc.writeLines(info2, item2);
            return npc;
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
            // A failure after construction returns the partly configured item rather than null.
            return npc;
        }
    }


    /**
     * Parses a QuestObject entry (type 5) — id, name and count.
     *
     * @param packet incoming packet
     */
    private static QuestObject readSimpleEntry(Packet packet) {
        QuestObject npc = null;
        try {
            // Wire layout is short id, UTF name, short count. Every type-5 entry gets the same
            // shared quest-item text as its description.
            short id = packet.reader().readShort();
            String name = packet.reader().readUTF();
            short count = packet.reader().readShort();
            npc = new QuestObject((byte) 5, id, name);
            npc.count = count;
            npc.applyDescription(Strings.questItemText);
        } catch (Exception ex) {
        }
        return npc;
    }


    // =========================================================================
    //  GameItem container update (player inventory / chest)
    // =========================================================================

    /**
     * Player inventory update: delegates to handleUpdate with ownerType=100 and
     * container = Player.inventory.
     */
    public final void onPlayerUpdate(Packet packet) {
        // The inventory owner code 100 enables the player-only branches in handleUpdate: quick
        // slots, the stats block, inventory capacity and the full flag.
        handleUpdate(packet, Player.inventory, (byte) 100);
    }


    /**
     * Chest update: delegates to handleUpdate with ownerType=99 and
     * container = Player.chest.
     */
    public final void onNpcUpdate(Packet packet) {
        // The chest owner code 99 skips the player stats block but still reads the points fields,
        // and it routes capacity updates to the chest counters.
        handleUpdate(packet, Player.chest, (byte) 99);
    }

    // =========================================================================
    //  Item count update / removal
    // =========================================================================

    /**
     * Updates the count of a type-4 item in the player's inventory and removes it,
     * along with its quick slots, once the count drops to zero.
     */
    public static void onItemRemove(Packet packet) {
        try {
            // The new count is read only when the item is found. For an unknown id the rest of the
            // packet is left unread.
            short itemId = packet.reader().readShort();
            GameItem item;
            if ((item = GameItem.findByTypeAndId((byte) 4, itemId, Player.inventory)) != null) {
                short newStars = packet.reader().readShort();
                item.count = newStars;
                // Items with useType 1 or 2 have their shortcut refreshed with the new count
                // before the zero check.
                if (item.useType == 1 || item.useType == 2) {
                    Images.updateShortcut(item);
                }
                // A count at or below zero removes the item and clears the current selection and
                // target, even when they pointed at something else.
                if (newStars <= 0) {
                    World.game.selectedItem = null;
                    World.game.selectedTarget = null;
                    Player.inventory.remove(item);
                    int usedSlots;
                    if (Player.inventoryFull && (usedSlots = Player.inventory.size()) < Player.inventoryCapacity) {
                        Player.inventoryFull = false;
                    }
                    for (int gx = 0; gx < Player.quickSlots.length; gx++) {
                        for (int gy = 0; gy < Player.quickSlots[gx].length; gy++) {
                            MapTile tile;
                            if ((tile = Player.quickSlots[gx][gy]).item != null && tile.item.id == itemId) {
                                tile.item = null;
                            }
                        }
                    }
                    if (GameState3.current == GameState3.inventoryScreen) {
                        GameState3.itemPanel.refresh();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }


    // =========================================================================
    //  Character state updates
    // =========================================================================

    /**
     * Reads an HP/MP-change packet and applies it to the identified character.
     */
    public final void onHpChange(Packet packet) {
        try {
            // Wire layout is short id, byte slotType, int maxHp, int hp, int hpDelta, then, unless
            // slotType is 1, int maxMp, int mp, int mpDelta. An unknown or removed character ends
            // the read early.
            short aid = packet.reader().readShort();
            byte  slotType = packet.reader().readByte();
            Enemy enemy;
            if ((enemy = Enemy.find((int) aid, slotType)) == null) return;
            if (enemy.isRemoved()) return;
            enemy.maxHp = packet.reader().readInt();
            int hp;
            int newHp = hp = packet.reader().readInt();
            int deltaHp;
            // A zero delta shows no text. A delta of -35 shows "-35" and 20 shows "+20". Text
            // appears only for the player's own character.
            if ((deltaHp = packet.reader().readInt()) != 0) {
                String hpText = new StringBuffer().append(deltaHp).toString();
                if (deltaHp > 0) hpText = new StringBuffer("+").append(deltaHp).toString();
                if (enemy == World.game) {
                    World.addText(hpText, enemy.x - 12, enemy.y - enemy.height / 4 * 3 - textStep, (byte) 3);
                }
            }
            enemy.hp = newHp;
            // A character in state 4 that receives positive HP is revived.
            if (enemy.state == 4 && enemy.hp > 0) enemy.revive();
            // Party entries that share the id are updated only for slotType 0, using the HP just
            // read and the new maxHp and level.
            if (slotType == 0) {
                for (int i = 0; i < Player.partyMembers.size(); i++) {
                    Actor item;
                    if ((item = (Actor) Player.partyMembers.get(i)).id == aid && slotType == 0) {
                        item.setQuantity(hp, enemy.maxHp, enemy.level);
                    }
                }
            }
            // The MP block is present in the packet for every slotType except 1; its text is drawn
            // 24 pixels to the right of the HP text.
            if (slotType != 1) {
                enemy.maxMp = packet.reader().readInt();
                int cachedHp;
                int newCachedHp = cachedHp = packet.reader().readInt();
                int deltaCachedHp;
                if ((deltaCachedHp = packet.reader().readInt()) != 0) {
                    String  label   = new StringBuffer().append(deltaCachedHp).toString();
                    if (deltaCachedHp > 0) label = new StringBuffer("+").append(deltaCachedHp).toString();
                    if (enemy == World.game) {
                        World.addText(label, enemy.x + 12, enemy.y - enemy.height / 4 * 3 - textStep, (byte) 4);
                    }
                }
                enemy.mp = newCachedHp;
            }
            // The offset is advanced once per applied packet, so consecutive popups stack: 0, 10,
            // 20, then 30 wraps back to 0.
            textStep += 10;
            if (textStep > 20) textStep = 0;
        } catch (Exception ex) {
        }
    }


    /**
     * Reads a combat-mode packet and applies the mode flags to the character; for the
     * player's own character it also updates the mode button and shows a notice.
     */
    public static void onItemState(Packet packet) {
        try {
            // Wire layout is short id, byte mode, byte flag, byte type, a short that is skipped,
            // then byte teamColor and byte teamType. Lookup always uses slot type 0.
            short aid      = packet.reader().readShort();
            byte  enemyId  = packet.reader().readByte();
            byte  modeFlag = packet.reader().readByte();
            byte  modeType = packet.reader().readByte();
            Enemy enemy;
            if ((enemy = Enemy.find((int) aid, (byte) 0)) == null) return;
            if (enemy.isRemoved()) return;
            // The previous mode is captured before it is overwritten so the notice can tell
            // switching on from switching off.
            byte prevBurnTimer = enemy.combatMode;
            enemy.combatMode = enemyId;
            enemy.combatFlag = modeFlag;
            enemy.combatType = modeType;
            if (enemy == World.game) {
                GameState3.gameScreen.modeButton.label = Strings.modeOn;
                // The button reads modeOff only for mode 0; any other mode reads modeOn.
                if (enemyId == 0) GameState3.gameScreen.modeButton.label = Strings.modeOff;
                if (Collision.syncMode == 1) {
                    Network2.getInstance().requestMode(enemyId, (byte) 1);
                }
                // If the previous mode was 0, the enabled notice shows, even when the new mode is
                // also 0. Otherwise the disabled notice shows only when the new mode is 0.
                if (prevBurnTimer == 0) {
                    Images.showNotice(Strings.modeEnabledNotice, Fonts.regular);
                } else if (enemyId == 0) {
                    Images.showNotice(Strings.modeDisabledNotice, Fonts.regular);
                }
            }
            // Team fields are read after the player-only block, so a failure in that block leaves
            // them unchanged.
            packet.reader().readShort();
            enemy.teamColor  = packet.reader().readByte();
            enemy.teamType = packet.reader().readByte();
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
    }


    /**
     * Reads a slot ID list from the packet and stores it in Player.slotIds.
     */
    public static void onSlotList(Packet packet) {
        try {
            // A byte count precedes the ids, and a count of 0 gives an empty array. A negative
            // count throws before the assignment, so the previous Player.slotIds is kept.
            Player.slotIds = new short[packet.reader().readByte()];
            for (int i = 0; i < Player.slotIds.length; i++) {
                Player.slotIds[i] = packet.reader().readShort();
            }
        } catch (Exception ex) {
        }
    }

}
