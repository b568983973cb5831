/*
 * Decodes server messages read from a ByteStream and applies them to client state: entering a
 * scene, shop, bag and list dialogs, skill slot tables, per-unit status, equipment tabs, crafting
 * and upgrade screens, voice data and grid dialogs. Each handler reads its fields in a fixed order
 * from byteStream.getInput(), so the order of the reads is the message layout and must match the
 * sender byte for byte. Results go into shared static state such as GameState, GameScreen,
 * BaseScreen, TradeDialog and UpgradeSkillScreen, which later handlers and screens read back.
 * Every method catches Exception itself, so a malformed message stops only that handler partway
 * through. handleWindowEvent builds tab items through readComplexObject and readEntry.
 */
package game11;

public final class PacketHandler extends BaseHandler {

    private short[][] iconIdGroups = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public ByteStream packet = null;
    /**
     * The locals named itemId in handleItemUpdate3, readEntry and handleEffectEvent shadow this
     * field, so none of those methods reads or writes it.
     */
    private static short itemId;
    public static ImageLoader[] slots;

    /**
     * Enters a scene whose static data is cached in DataHolder.sharedStore. The message is then
     * read in this order: mode byte, flag byte, posX and posY shorts, hp, mp, maxHp and maxMp
     * ints, a byte that selects map reload or mode setup, the new screen mode byte, two effect
     * bytes and a phase byte. When the new screen mode is 3, a pair table and a UTF string follow.
     */
    public final void applyScene(ByteStream byteStream, short sceneId) {
        try {
            // Network state and players are reset before the cache lookup, so they are cleared
            // even when the scene data is missing and the method returns early.
            GameState.netState.reset();
            GameScreen.resetPlayers();
            // The cache key is the decimal text of the id, so sceneId 42 looks up "42".
            DataHolder sceneData = (DataHolder) DataHolder.sharedStore.get(String.valueOf(sceneId));
            if (sceneData == null) {
                // Returns before any byte of the payload is read, so the rest of this message is
                // left unconsumed.
                Network.getInstance().requestMap(sceneId);
                return;
            } else {
                GameState.mapState.mapId = sceneId;
                // The name stays empty while the scene is applied and is set to sceneData.label
                // near the end, so it stays empty if an exception aborts the method.
                Images.currentName = "";
                GameState.netState.mode = byteStream.getInput().readByte();
                byte flag = byteStream.getInput().readByte();
                ((Enemy) GameScreen.world).moveTarget = null;
                GameScreen.world.posX = byteStream.getInput().readShort();
                GameScreen.world.posY = byteStream.getInput().readShort();
                // The start coordinates are taken from the spawn position just read, not from the
                // message.
                GameScreen.world.startX = GameScreen.world.posX;
                GameScreen.world.startY = GameScreen.world.posY;
                GameScreen.world.hp = byteStream.getInput().readInt();
                GameScreen.world.mp = byteStream.getInput().readInt();
                GameScreen.world.maxHp = byteStream.getInput().readInt();
                GameScreen.world.maxMp = byteStream.getInput().readInt();
                // Despite its name, this byte chooses what happens below: 1 reloads map data and
                // particles from the cached scene and sets the default screen mode, 0 runs
                // mode-specific setup. Any other value does neither, and Format.transitioning then
                // keeps whatever value it had before.
                byte prevMode = byteStream.getInput().readByte();
                // Runs before screenMode is overwritten by the next read, so these branches act on
                // the mode being left. Leaving mode 3 deactivates the world unit, and leaving mode
                // 4 loads the fallback resources.
                if (Format.screenMode == 3) {
                    GameScreen.world.active = false;
                } else if (Format.screenMode == 4) {
                    ResourceLoader.load(ResourceLoader.fallback);
                }

                Format.screenMode = byteStream.getInput().readByte();
                // Uses the freshly read mode. Only mode 1 together with isSpecialLevel() sets the
                // target timer to 60.
                if (Format.screenMode == 1 && isSpecialLevel()) {
                    GameScreen.targetTimer = 60;
                }

                if (prevMode == 1) {
                    Format.transitioning = true;
                    // Map layout and label come from the cached DataHolder, not from the message.
                    GameState.mapState.loadData(sceneData.buffer);
                    GameState.netState.label = sceneData.bytes;
                    Format.particles.clear();
                    // For map ids 157, 159 and 161 the particle list stays empty because it was
                    // cleared on the line above.
                    if (GameState.mapState.mapId != 157 && GameState.mapState.mapId != 159 && GameState.mapState.mapId != 161) {
                        for (int i = 0; i < sceneData.pointMap.size(); ++i) {
                            Particle particle = (Particle) sceneData.pointMap.get(i);
                            Format.particles.add(particle);
                        }
                    }
                }

                // Mode setup runs only on this path: mode 5 sets up scrolling, 8 starts the event
                // scene and 12 the tutorial. Other modes get no setup here.
                if (prevMode == 0) {
                    Format.transitioning = false;
                    if (Format.screenMode == 5) {
                        setupScrolling(false);
                    } else if (Format.screenMode == 8) {
                        EventScene.start();
                    } else if (Format.screenMode == 12) {
                        Tutorial.start();
                    }
                }

                // These scene values are copied whichever branch ran above.
                GameScreen2.modeId = sceneData.flag;
                GameScreen2.stage = sceneData.version;
                GameScreen2.running = true;
                // The flag byte read near the top is applied only when map data was reloaded.
                if (prevMode == 1) {
                    GameState.defaultScreen.setMode(flag);
                }

                // All three bytes are read before the test below, so the stream position does not
                // depend on the branch taken.
                byte effB = byteStream.getInput().readByte();
                byte effA = byteStream.getInput().readByte();
                GameScreen2.phase = byteStream.getInput().readByte();
                // Effect layer A is rebuilt only for a non-negative effB while GameState is not
                // locked. For example, effB = -1 clears it even when unlocked.
                if (effB >= 0 && !GameState.locked) {
                    GameScreen.effectLayerA = new Command(effB, effA);
                } else {
                    GameScreen.effectLayerA = null;
                }

                // Mode 3 sends request 0 and then reads tableSize rows of two bytes each, followed
                // by a UTF string. With tableSize 3 the loop consumes 6 bytes before the string.
                if (Format.screenMode == 3) {
                    Network.getInstance().sendRequest((byte) 0);
                    Player.moveState = Player.targetState;
                    byte tableSize = byteStream.getInput().readByte();
                    Enemy.pairTable = PairTableFactory.createPairTable(tableSize, 2);

                    for (int i = 0; i < tableSize; ++i) {
                        for (byte j = 0; j < 2; ++j) {
                            Enemy.pairTable[i][j] = byteStream.getInput().readByte();
                        }
                    }

                    Player.lastMessage = byteStream.getInput().readUTF();
                }

                Images.currentName = sceneData.label;
                // Mode 4 gives the world unit a Behavior at its current position and class, action
                // (4, 3) and stage 4. Layer B is set only while unlocked. Otherwise a transition
                // outside mode 5 clears the behavior and layer B and sets action (7, 7).
                if (Format.screenMode == 4) {
                    GameScreen.world.behavior = new Behavior(((Enemy) GameScreen.world).ownerId, GameScreen.world.posX, GameScreen.world.posY, 0, (byte) GameScreen.world.classId);
                    GameScreen.world.setAction(4, 3);
                    GameScreen.world.stage = 4;
                    if (!GameState.locked) {
                        GameScreen.effectLayerB = new Command((byte) 4, (byte) 0);
                    }
                } else if (Format.transitioning && Format.screenMode != 5) {
                    GameScreen.world.behavior = null;
                    GameScreen.world.setAction(7, 7);
                    GameScreen.effectLayerB = null;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one index byte and passes it to Images.select. A read failure is ignored.
     */
    public static void setStatusByte(ByteStream byteStream) {
        try {
            byte index = byteStream.getInput().readByte();
            Images.select(index);
        } catch (Exception e) {
        }

    }

    /**
     * Action 0 reads a title and a list of shop entries and opens an archive dialog. Each entry is
     * read as two UTF strings, two ints, a short and a byte. Action 1 changes the rating of one
     * entry that is already listed, chosen by index.
     */
    public static void handleItemUpdate3(ByteStream byteStream) {
        try {
            byte action = byteStream.getInput().readByte();
            if (action == 0) {
                String shopTitle = byteStream.getInput().readUTF();
                // The count is a signed byte, so a list holds at most 127 entries, and a negative
                // count yields an empty dialog.
                byte itemListSize = byteStream.getInput().readByte();
                ObjectList itemList = new ObjectList();

                for (int i = 0; i < itemListSize; ++i) {
                    String desc = byteStream.getInput().readUTF();
                    String price = byteStream.getInput().readUTF();
                    int shopId = byteStream.getInput().readInt();
                    int remaining = byteStream.getInput().readInt();
                    short itemId = byteStream.getInput().readShort();
                    byte typeId = byteStream.getInput().readByte();
                    ArchiveEntry entry = new ArchiveEntry(desc, price, shopId, remaining, itemId, typeId);
                    itemList.add(entry);
                }

                ArchiveDailyDialog daily = GameState.createArchive(shopTitle, itemList);
                GameState.showDialog(daily);
            } else if (action == 1) {
                byte idx = byteStream.getInput().readByte();
                // Out-of-range or missing entries return before the rating byte is read.
                if (ArchiveDailyDialog.archiveEntries == null || idx < 0 || idx >= ArchiveDailyDialog.archiveEntries.size()) {
                    return;
                }

                ArchiveEntry entry = (ArchiveEntry) ArchiveDailyDialog.archiveEntries.get(idx);
                entry.rating = byteStream.getInput().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each record starts with a kind byte. Kinds 0 and 2 carry two UTF strings and kind 1 carries
     * four. Any other kind carries none and leaves texts unset. A rank byte always ends the
     * record.
     */
    public static void handleBagItems(ByteStream byteStream) {
        try {
            ObjectList itemList = new ObjectList();
            byte listSize = byteStream.getInput().readByte();

            for (int o = 0; o < listSize; ++o) {
                ItemRecord itemRecord = new ItemRecord();
                itemRecord.kind = byteStream.getInput().readByte();
                if (itemRecord.kind != 0 && itemRecord.kind != 2) {
                    if (itemRecord.kind == 1) {
                        itemRecord.texts = new String[4];
                        itemRecord.texts[0] = byteStream.getInput().readUTF();
                        itemRecord.texts[1] = byteStream.getInput().readUTF();
                        itemRecord.texts[2] = byteStream.getInput().readUTF();
                        itemRecord.texts[3] = byteStream.getInput().readUTF();
                    }
                } else {
                    itemRecord.texts = new String[2];
                    itemRecord.texts[0] = byteStream.getInput().readUTF();
                    itemRecord.texts[1] = byteStream.getInput().readUTF();
                }

                itemRecord.rank = byteStream.getInput().readByte();
                itemList.add(itemRecord);
            }

            DialogPanel dialog = GameState.createPanel(itemList);
            GameState.showDialog(dialog);
        } catch (Exception e) {
        }

    }

    /**
     * Builds a SlotSet of slotCount slots. Each slot is read as an item code short, a level byte
     * and a state byte. The set is stored in CacheHelper.cache under the decimal text of dataId.
     */
    public static void handleSkillTable(ByteStream byteStream) {
        try {
            short dataId = byteStream.getInput().readShort();
            byte slotCount = byteStream.getInput().readByte();
            SlotSet slotSet = new SlotSet(slotCount);

            // The loop bound comes from the array the SlotSet allocated, so the number of slots
            // read depends on how SlotSet sizes it from slotCount.
            for (int i = 0; i < slotSet.slots.length; ++i) {
                slotSet.slots[i] = new Slot();
                slotSet.slots[i].itemCode = byteStream.getInput().readShort();
                slotSet.slots[i].level = byteStream.getInput().readByte();
                slotSet.slots[i].state = byteStream.getInput().readByte();
            }

            CacheHelper.cache.put(String.valueOf(dataId), slotSet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the unit with owner id 0. If none is found, it returns before the timer and state
     * type are read.
     */
    public static void handleUnitState(ByteStream byteStream) {
        try {
            short actorId = byteStream.getInput().readShort();
            Enemy enemy = Enemy.find(actorId, (byte) 0);
            if (enemy == null) {
                return;
            }

            // Reset first so the paths that return without setting a state leave 0. State type 1
            // maps to 6, and 2 or 3 map to 1. Values above 10 keep 0, and every other value (0,
            // negatives, 4 to 10) maps to 4.
            enemy.animState = 0;
            enemy.timer = byteStream.getInput().readInt();
            byte stateType = byteStream.getInput().readByte();
            if (stateType == 1) {
                enemy.animState = 6;
                return;
            }

            if (stateType != 2 && stateType != 3) {
                if (stateType > 10) {
                    return;
                }

                enemy.animState = 4;
                return;
            }

            enemy.animState = 1;
        } catch (Exception e) {
        }

    }

    /**
     * The title is read for every dialog type. Type 0 opens a list of two fixed entries taken from
     * SellInventoryScreen. Type 1 reads count entries of type byte, UTF name and quantity short.
     * Type 2 shows the title as a message.
     */
    public static void handleMapLoad(ByteStream byteStream) {
        try {
            byte dialogType = byteStream.getInput().readByte();
            String title = byteStream.getInput().readUTF();
            if (dialogType == 0) {
                ObjectList bagEntries = new ObjectList();
                bagEntries.add(SellInventoryScreen.fontSmall);
                bagEntries.add(SellInventoryScreen.fontLarge);
                GameState.openList(title, bagEntries, true);
            } else if (dialogType == 1) {
                ObjectList bagEntries = new ObjectList();
                byte countByte = byteStream.getInput().readByte();

                for (int i = 0; i < countByte; ++i) {
                    byte entryType = byteStream.getInput().readByte();
                    String bufferTitle = byteStream.getInput().readUTF();
                    short qty = byteStream.getInput().readShort();
                    // The loop index is passed as the item's id argument, so the third entry gets
                    // 2. The remaining fields are zero.
                    GameItem bagEntry = new GameItem(entryType, (short) i, qty, (short) 0, (byte) 0, (byte) 0);
                    bagEntry.baseName = bufferTitle;
                    bagEntries.add(bagEntry);
                }

                Dialog bagDialog = new Dialog();
                bagDialog.show(title, bagEntries, null, true);
                GameState.openDialog(bagDialog);
            } else if (dialogType == 2) {
                // The default screen is cleared only when another screen is current.
                if (GameState.currentScreen != GameState.defaultScreen) {
                    GameState.defaultScreen.clear();
                }

                GameState.showMessage(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up with owner id 2. The facing byte is read before the null check, so it is consumed
     * even when no unit matches.
     */
    public static void handleEquipState(ByteStream byteStream) {
        try {
            short actorId = byteStream.getInput().readShort();
            Enemy enemy = Enemy.find(actorId, (byte) 2);
            byte facing = byteStream.getInput().readByte();
            if (enemy == null) {
                return;
            }

            enemy.facing = facing;
            enemy.refreshState();
        } catch (Exception e) {
        }

    }

    /**
     * All three fields are read before the lookup, so the message is fully consumed whether or not
     * the unit exists.
     */
    public static void handleTargetUpdate(ByteStream byteStream) {
        try {
            short actorId = byteStream.getInput().readShort();
            byte ownerId = byteStream.getInput().readByte();
            short iconId = byteStream.getInput().readShort();
            Enemy enemy = Enemy.find(actorId, ownerId);
            if (enemy == null) {
                return;
            }

            enemy.iconId = iconId;
            enemy.iconSet = GameState.iconRef;
        } catch (Exception e) {
        }

    }

    /**
     * Returns before mode and value are read when the unit is not found.
     */
    public static void handleBuffUpdate(ByteStream byteStream) {
        try {
            short actorId = byteStream.getInput().readShort();
            byte ownerId = byteStream.getInput().readByte();
            Enemy enemy = Enemy.find(actorId, ownerId);
            if (enemy == null) {
                return;
            }

            byte mode = byteStream.getInput().readByte();
            short value = byteStream.getInput().readShort();
            // Mode 0 stores the value only for a unit whose ownerKey matches the world unit's.
            // Mode 6 applies the value as a buff to any found unit. Other modes are read and
            // ignored.
            if (enemy.ownerKey == GameScreen.world.ownerKey && mode == 0) {
                enemy.buffValue = value;
            }

            if (mode != 6) {
                return;
            }

            enemy.applyBuff(value);
        } catch (Exception e) {
        }

    }

    /**
     * Kind 2 builds the equipment tab screen. Kinds 3 and 9 fill one tab with items read from the
     * message. Kind 8 opens a byte resource. Any other kind is ignored.
     */
    public final void handleWindowEvent(ByteStream byteStream) {
        try {
            byte kind = byteStream.getInput().readByte();
            int centerY;
            if (kind == 2) {
                // Offset = halfWidth - (Panel4.height + 130) / 2, clamped at 0. With halfWidth 160
                // and height 200 it is 160 - 165 = -5, which becomes 0.
                centerY = GameCanvas.halfWidth - (Panel4.height + 130) / 2;
                if (centerY < 0) {
                    centerY = 0;
                }

                GameState.tabScreen = new TabScreen(centerY, (byte) 0);
                ObjectList equipTabs = new ObjectList();
                equipTabs.add(new ItemListPanel(Strings.tabLabelKind0, null, GameState.tabScreen, (byte) 0));
                // setTabs receives the list when it holds only the first panel. The remaining
                // panels and the sell screen are appended to that same list object afterwards.
                GameState.tabScreen.setTabs(equipTabs);
                equipTabs.add(new ItemListPanel(Strings.tabLabelKind1, null, GameState.tabScreen, (byte) 1));
                equipTabs.add(new ItemListPanel(Strings.tabLabelKind2, null, GameState.tabScreen, (byte) 2));
                equipTabs.add(new ItemListPanel(Strings.tabLabelKind5, null, GameState.tabScreen, (byte) 5));
                equipTabs.add(new ItemListPanel(Strings.tabLabelKind6, null, GameState.tabScreen, (byte) 6));
                equipTabs.add(new ItemListPanel(Strings.tabLabelKind3, null, GameState.tabScreen, (byte) 3));
                // The sell tab wraps Player.inventory with kind 5 and the same offset. Its buttons
                // are created before it joins the tab list.
                GameState.sellScreen = new SellInventoryScreen(Strings.sellTabLabel, Player.inventory, (byte) 5, centerY);
                GameState.sellScreen.createButtons();
                equipTabs.add(GameState.sellScreen);
                // Index 0 is selected before entering from the default screen, and selectTab runs
                // last.
                GameState.tabScreen.selectedIndex = 0;
                GameState.tabScreen.enterFrom(GameState.defaultScreen);
                GameState.tabScreen.selectTab();
            } else {
                if (kind == 3) {
                    // Without a tab screen the message is dropped before the tab index is read.
                    if (GameState.tabScreen == null) {
                        return;
                    }

                    byte tabIndex = byteStream.getInput().readByte();
                    // Each item is a complex object followed by an int index, an int tier and a
                    // flags byte.
                    int itemCount = byteStream.getInput().readShort();
                    ObjectList equipItems = new ObjectList();

                    for (int i = 0; i < itemCount; ++i) {
                        GameItem equipItem = readComplexObject(byteStream);
                        equipItem.index = byteStream.getInput().readInt();
                        equipItem.setTier(byteStream.getInput().readInt());
                        equipItem.flags = byteStream.getInput().readByte();
                        equipItems.add(equipItem);
                    }

                    GameState.tabScreen.updateTabItems(tabIndex, equipItems);
                    return;
                }

                if (kind == 8) {
                    byte totalByte = byteStream.getInput().readByte();
                    byte[] wholeData = new byte[totalByte];

                    for (int b = 0; b < totalByte; ++b) {
                        wholeData[b] = (byte) 0;
                    }

                    ByteBlob blob = new ByteBlob();
                    blob.load(wholeData, (byte) 1);
                    GameState.openResource(blob);
                } else {
                    // Kinds other than 2, 3, 8 and 9 are ignored.
                    if (kind != 9) {
                        return;
                    }

                    if (GameState.tabScreen == null) {
                        return;
                    }

                    byte tabIndex = byteStream.getInput().readByte();
                    int tabEntries = byteStream.getInput().readShort();
                    ObjectList tabItems = new ObjectList();

                    for (int i = 0; i < tabEntries; ++i) {
                        // Entry kind 3 uses the complex layout. Every other kind goes through
                        // readEntry, which builds items only for kinds 4 and 7.
                        byte entryKind = byteStream.getInput().readByte();
                        GameItem tabItem = null;
                        if (entryKind == 3) {
                            tabItem = readComplexObject(byteStream);
                        } else {
                            tabItem = readEntry(byteStream, entryKind);
                        }

                        // Even when no item was built, the trailing int, int and byte are consumed
                        // so the next entry starts at the correct offset.
                        if (tabItem == null) {
                            byteStream.getInput().readInt();
                            byteStream.getInput().readInt();
                            byteStream.getInput().readByte();
                            continue;
                        }

                        tabItem.index = byteStream.getInput().readInt();
                        tabItem.setTier(byteStream.getInput().readInt());
                        tabItem.flags = byteStream.getInput().readByte();
                        tabItems.add(tabItem);
                    }

                    GameState.tabScreen.updateTabItems(tabIndex, tabItems);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always reads three shorts first: durability, item id and quantity. Tab 4 fills the item from
     * its PotionTable entry and tab 7 from a template in GameItem.bmpCache. Any other tab returns
     * null. An exception also returns null, and the caller treats that like an unknown kind.
     */
    private static GameItem readEntry(ByteStream byteStream, byte tabId) {
        try {
            short durability = byteStream.getInput().readShort();
            short itemId = byteStream.getInput().readShort();
            short quantity = byteStream.getInput().readShort();
            GameItem item = null;
            PotionTable itemEntry;
            GameItem template;
            if (tabId == 4) {
                itemEntry = PotionTable.find(itemId);
                item = new GameItem(tabId, itemEntry.itemId, itemId);
                item.defense = durability;
                item.stack = quantity;
                item.baseName = itemEntry.baseName;
                item.displayName = itemEntry.baseName;
                // For unlimited entries the item joins PotionTable.pool when getMenuItems(shopId)
                // returns false. Limited entries get their description text wrapped in instead.
                if (itemEntry.unlimited) {
                    if (!item.getMenuItems(itemEntry.shopId)) {
                        PotionTable.pool.add(item);
                    }
                } else {
                    item.addWrapped(itemEntry.descText);
                }
            } else if (tabId == 7) {
                template = (ShopItem) GameItem.bmpCache.get(String.valueOf(itemId));
                item = new GameItem(tabId, template.itemId, itemId);
                item.defense = durability;
                item.stack = quantity;
                item.baseName = template.baseName;
                item.displayName = template.baseName;
                item.addWrapped(template.descText);
            }

            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Dispatches on the type byte. Type 20 opens the combine screen and 21 sets its result. Types
     * 13, 17 and 19 drive TradeDialog. Types 8 and 12 drive UpgradeSkillScreen. Types 9 and 14
     * fill a slot of BaseScreen.slotItems, 10 and 15 clear all slots, and 11 and 16 show a
     * message. Any other type is ignored.
     */
    public final void handleEffectEvent(ByteStream byteStream) {
        try {
            byte type = byteStream.getInput().readByte();
            if (type == 20) {
                ByteStream stream = byteStream;

                try {
                    String text = stream.getInput().readUTF();
                    byte itemCount = stream.getInput().readByte();
                    // One extra element is kept for the result item, which goes in the last index.
                    // With itemCount 3, inputs fill 0 to 2 and the result fills 3.
                    GameItem[] items = new GameItem[itemCount + 1];

                    for (int i = 0; i < itemCount; ++i) {
                        short invId = stream.getInput().readShort();
                        short maxStack = stream.getInput().readShort();
                        byte itemType = stream.getInput().readByte();
                        short itemId = stream.getInput().readShort();
                        GameItem item = new GameItem(itemType, itemId, invId);
                        item.maxStack = maxStack;
                        items[i] = item;
                        // The stack count is copied from the inventory item with the same type and
                        // code. Otherwise the new item keeps its default.
                        GameItem found = GameItem.findByTypeAndCode(itemType, invId, Player.inventory);
                        if (found != null) {
                            item.stack = found.stack;
                        }
                    }

                    // Fixed trailer after the inputs: int, short, int, then result code and stack
                    // shorts, body type byte, body id short and a count byte.
                    int sect = stream.getInput().readInt();
                    short host = stream.getInput().readShort();
                    int itemType = stream.getInput().readInt();
                    short resultCode = stream.getInput().readShort();
                    short resultStack = stream.getInput().readShort();
                    byte bodyType = stream.getInput().readByte();
                    short bodyId = stream.getInput().readShort();
                    byte count = stream.getInput().readByte();
                    GameItem item = new GameItem(bodyType, bodyId, resultCode);
                    item.stack = resultStack;
                    items[items.length - 1] = item;
                    // The new screen is assigned before the static init and setItems run, so both
                    // act on this instance.
                    BaseScreen.activeScreen = new BaseScreen((byte) 20, itemCount);
                    BaseScreen.init(count, sect, host, itemType);
                    BaseScreen.activeScreen.setItems(items);
                    BaseScreen.activeScreen.title = text;
                    BaseScreen.activeScreen.enterFrom(GameState.defaultScreen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (type == 21) {
                byte statusCode = byteStream.getInput().readByte();
                String statusText = byteStream.getInput().readUTF();
                BaseScreen.activeScreen.message = statusText;
                // Code 1 marks success as status 1. Every other code becomes status 2.
                if (statusCode == 1) {
                    BaseScreen.activeScreen.status = 1;
                } else {
                    BaseScreen.activeScreen.status = 2;
                }

                return;
            } else if (type == 13) {
                TradeDialog.instance = new TradeDialog((byte) 8, -1);
                TradeDialog.instance.enterFrom(GameState.defaultScreen);
                return;
            } else if (type == 14) {
                byte act = byteStream.getInput().readByte();
                short slotId = byteStream.getInput().readShort();
                byte bodyType = byteStream.getInput().readByte();
                short cost = byteStream.getInput().readShort();
                GameItem found = GameItem.findByTypeAndCode(bodyType, slotId, Player.inventory);
                if (found != null) {
                    // Only body type 3 keeps the inventory item's icon row. Every other type uses
                    // 5. The act byte is used directly as the slot index.
                    byte rarity = found.iconRow;
                    if (bodyType != 3) {
                        rarity = 5;
                    }

                    GameItem item = new GameItem(bodyType, found.level, found.itemId, cost, rarity, found.enchant);
                    BaseScreen.slotItems[act] = item;
                }

                return;
            } else if (type == 15) {
                for (int i = 0; i < BaseScreen.slotItems.length; ++i) {
                    BaseScreen.slotItems[i] = null;
                }

                return;
            } else if (type == 16) {
                String message = byteStream.getInput().readUTF();
                GameState.showMessage(message);
                return;
            } else if (type == 17) {
                byte status = byteStream.getInput().readByte();
                String info = byteStream.getInput().readUTF();
                TradeDialog.instance.message = info;
                // Success is status 1 and any other code becomes 3, unlike type 21, which uses 2.
                if (status == 1) {
                    TradeDialog.instance.status = 1;
                } else {
                    TradeDialog.instance.status = 3;
                }

                return;
            } else if (type == 19) {
                byte progress = byteStream.getInput().readByte();
                TradeDialog.instance.percent = progress;
                return;
            } else if (type == 8) {
                UpgradeSkillScreen.instance = new UpgradeSkillScreen();
                UpgradeSkillScreen.instance.allocateSlots();
                UpgradeSkillScreen.instance.enterFrom(GameState.defaultScreen);
                return;
            } else if (type == 9) {
                byte sect = byteStream.getInput().readByte();
                short host = byteStream.getInput().readShort();
                byte entryType = byteStream.getInput().readByte();
                short cost = byteStream.getInput().readShort();
                // Entry type 104 is resolved through Item2.findById with rarity 0 instead of
                // through the inventory.
                if (entryType == 104) {
                    GameItem item = Item2.findById(host);
                    GameItem slotItem = new GameItem(entryType, item.level, item.itemId, cost, (byte) 0, item.enchant);
                    BaseScreen.slotItems[sect] = slotItem;
                    return;
                }

                GameItem found = GameItem.findByTypeAndCode(entryType, host, Player.inventory);
                if (found != null) {
                    byte rarity = found.iconRow;
                    if (entryType != 3) {
                        rarity = 5;
                    }

                    GameItem slotItem = new GameItem(entryType, found.level, found.itemId, cost, rarity, found.enchant);
                    BaseScreen.slotItems[sect] = slotItem;
                }

                return;
            } else if (type == 10) {
                for (int i = 0; i < BaseScreen.slotItems.length; ++i) {
                    BaseScreen.slotItems[i] = null;
                }

                return;
            } else if (type == 11) {
                String statusMsg = byteStream.getInput().readUTF();
                GameState.showMessage(statusMsg);
                return;
            } else if (type != 12) {
                return;
            } else {
                byte statusInt = byteStream.getInput().readByte();
                String statusText2 = byteStream.getInput().readUTF();
                UpgradeSkillScreen.instance.message = statusText2;
                if (statusInt == 1) {
                    UpgradeSkillScreen.instance.status = 1;
                } else {
                    UpgradeSkillScreen.instance.status = 3;
                }

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Action 2 creates the voice data if needed (clearing it only on creation) and stores a byte
     * payload. Action 3 clears it and shows it. Action 1 clears the menus.
     */
    public static void handleSoundCommand(ByteStream byteStream) {
        try {
            byte b = byteStream.getInput().readByte();
            String pairEntry = " cmdEvent action = ";
            pairEntry = pairEntry + b;
            if (b == 2) {
                if (GameState.voice == null) {
                    GameState.voice = new VoiceData();
                    GameState.voice.clear();
                }

                // The length prefix is a single signed byte, so one message carries at most 127
                // bytes.
                byte[] dumpData = new byte[byteStream.getInput().readByte()];

                for (int i = 0; i < dumpData.length; ++i) {
                    dumpData[i] = byteStream.getInput().readByte();
                }

                GameState.voice.setData(dumpData);
            } else if (b == 3) {
                if (GameState.voice == null) {
                    GameState.voice = new VoiceData();
                }

                GameState.voice.clear();
                GameState.showDialog(GameState.voice);
            } else if (b == 1) {
                GameState.clearMenus();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The action byte is used only when the grid is first created. A GridData that already exists
     * keeps its own.
     */
    public static void handleGridUpdate(ByteStream byteStream) {
        try {
            byte action = byteStream.getInput().readByte();
            byte sub = byteStream.getInput().readByte();
            // Sub 2 reads count pairs, each a short id and a byte type. When the grid has to be
            // created here, its cells start as null.
            if (sub == 2) {
                if (GameState.gridData == null) {
                    GameState.gridData = new GridData(action);
                    GameState.gridData.setCells((short[][]) null);
                }

                byte count = byteStream.getInput().readByte();
                short[] pairId = new short[count];
                byte[] pairType = new byte[count];

                for (int b = 0; b < count; ++b) {
                    pairId[b] = byteStream.getInput().readShort();
                    pairType[b] = byteStream.getInput().readByte();
                }

                GameState.gridData.setCellData(pairId, pairType);
                return;
            }

            // Sub 3 reads a jagged table: a row count, then for each row a length short and that
            // many shorts. Two rows of lengths 3 and 1 consume 2 + 8 + 4 bytes. The table is
            // installed and the grid dialog is shown.
            if (sub == 3) {
                if (GameState.gridData == null) {
                    GameState.gridData = new GridData(action);
                }

                short cellCount = byteStream.getInput().readShort();
                short[][] cellData = new short[cellCount][];

                for (int dataRow = 0; dataRow < cellCount; ++dataRow) {
                    short rowCount = byteStream.getInput().readShort();
                    cellData[dataRow] = new short[rowCount];

                    for (int cell = 0; cell < rowCount; ++cell) {
                        cellData[dataRow][cell] = byteStream.getInput().readShort();
                    }
                }

                GameState.gridData.setCells(cellData);
                GameState.showDialog(GameState.gridData);
            } else if (sub == 1) {
                GameState.clearMenus();
            }
        } catch (Exception e) {
        }

    }
}
