/*
 * Decodes server packets from a PacketBuffer's input stream and writes the decoded values into
 * shared static game state (World, Game, Config, Session, MapInfo and several caches), opening
 * windows, dialogs or scenes as needed. Each handler reads its fields in a fixed order, so the
 * reads must match the server's byte layout exactly; dropping or adding one read shifts every
 * field after it. Several handlers branch on a leading action, kind or type byte. Each handler
 * catches exceptions itself, so a short or malformed packet stops it partway and keeps any state
 * already assigned.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * 接收服务器数据包
 */
public final class PacketHandler extends Assets
{
    /**
     * Five rows of three consecutive short values each, running from 212 to 226.
     */
    private short[][] attackFrames = (new short[][] {
        {
            212, 213, 214
        }, {
            215, 216, 217
        }, {
            218, 219, 220
        }, {
            221, 222, 223
        }, {
            224, 225, 226
        }
    });
    public PacketBuffer connection = null;
    private static short clientVersion;
    public static ImageEntry entries[];
    /**
     * Set to 30 each time a type-98 configuration block is loaded by handleBinaryPacket.
     */
    public static int countdown;

    /**
     * Switches the client to screen screenId using cached MapData and the player fields in packet;
     * when the map is not cached yet, it requests the map instead and reads nothing more from the
     * packet.
     */
    public final void applyScreenUpdate(PacketBuffer packet, short screenId)
    {
        try
        {
            // Resetting the level screen and clearing players happens before the cache lookup, so
            // the old screen's players are gone even when the method returns early for a missing
            // map.
            Game.levelScreen.reset();
            World.clearPlayers();
            
            // Map data is cached under the decimal text of the id, for example screenId 42 becomes
            // the key "42".
            MapData mapData = (MapData)MapData.cache.get((new StringBuffer()).append(screenId).toString());
            if(mapData == null)
            {
                // The return leaves every remaining byte of this packet unread.
                Network.instance().requestMap(screenId);
                return;
            }
            
            Game.mapState.mapId = screenId;
            Images.statusText = "";
            // Read order from here: target tab byte, background colour byte, x and y shorts, hp,
            // maxHp, mp and maxMp ints, level-data flag byte, then the new mode byte.
            Game.levelScreen.targetTab = packet.getInputStream().readByte();
            byte bgColor = packet.getInputStream().readByte();
            ((Actor)World.gameState).target = null;
            World.gameState.posX = packet.getInputStream().readShort();
            World.gameState.posY = packet.getInputStream().readShort();
            // The last position is set equal to the new position, so both start at the same point
            // on the new screen.
            World.gameState.lastX = World.gameState.posX;
            World.gameState.lastY = World.gameState.posY;
            World.gameState.hp = packet.getInputStream().readInt();
            World.gameState.maxHp = packet.getInputStream().readInt();
            World.gameState.mp = packet.getInputStream().readInt();
            World.gameState.maxMp = packet.getInputStream().readInt();
            byte hasLevelData = packet.getInputStream().readByte();
            
            // This test still sees the mode from before the update read below, so it reacts to the
            // mode being left: leaving 3 hides the player and leaving 4 triggers a refresh.
            if(Config.mode == 3)
            {
                World.gameState.visible = false;
            }
            else
            if(Config.mode == 4)
            {
                Refresher.refresh(Refresher.instance);
            }
            
            // Every later mode check in this method uses the newly read value.
            Config.mode = packet.getInputStream().readByte();
            if(Config.mode == 1 && isSpecialLevel())
            {
                World.shakeTimer = 60;
            }
            
            // A flag of 1 marks the player logged in, hands the map's extra and data to the level
            // screen, and rebuilds the message list from the map's points.
            if(hasLevelData == 1)
            {
                Config.loggedIn = true;
                Game.mapState.setExtra(mapData.extra);
                Game.levelScreen.pendingData = mapData.data;
                Config.messages.clear();
                // For maps 157, 159 and 161 the message list stays empty after the clear above.
                if(!(Game.mapState.mapId == 157 || Game.mapState.mapId == 159 || Game.mapState.mapId == 161))
                {
                    for(int i = 0; i < mapData.pointMap.size(); i++)
                    {
                        Particle msg = (Particle)mapData.pointMap.get(i);
                        Config.messages.add(msg);
                    }
                }
            }
            
            // A flag of 0 marks the player logged out and starts a scene for modes 5, 8 or 12. A
            // flag that is neither 0 nor 1 leaves loggedIn unchanged.
            if(hasLevelData == 0)
            {
                Config.loggedIn = false;
                if(Config.mode == 5)
                {
                    initScene(false);
                }
                else
                if(Config.mode == 8)
                {
                    EventScene.start();
                }
                else
                if(Config.mode == 12)
                {
                    Tutorial.start();
                }
            }
            
            // These MapInfo fields are set from the cached map whatever the flag's value.
            MapInfo.kind = mapData.kind;
            MapInfo.scrollOffset = mapData.count;
            MapInfo.ready = true;
            
            // The colour byte is read in every case so the stream stays aligned, but it is applied
            // only when level data was sent.
            if(hasLevelData == 1)
            {
                Game.currentScreen.setBackground(bgColor);
            }
            
            // A negative command id, or offline play, leaves bossPanel null; otherwise a Command
            // is built from the id and type.
            byte commandId = packet.getInputStream().readByte();
            byte commandType = packet.getInputStream().readByte();
            MapInfo.phase = packet.getInputStream().readByte();
            
            if(commandId >= 0 && !Game.offline)
            {
                World.bossPanel = new Command(commandId, commandType);
            }
            else
            {
                World.bossPanel = null;
            }
            
            // Mode 3 packets carry an extra trailer that other modes do not: the network phase and
            // stance are reset first, then a count byte, count pairs of position bytes and a UTF
            // map name are read. With a count of 2, four position bytes follow the count.
            if(Config.mode == 3)
            {
                Network.instance().setPhase((byte)0);
                Player.pendingStance = Player.defaultStance;
                byte count = packet.getInputStream().readByte();
                Actor.positions = ArrayFactory.create(count, 2);
                
                for(int i = 0; i < count; i++)
                {
                    for(int j = 0; j < 2; j++)
                    {
                        Actor.positions[i][j] = packet.getInputStream().readByte();
                    }
                }
                
                Player.mapName = packet.getInputStream().readUTF();
            }
            
            // Status text was cleared at the start and is set to the map name only after every
            // earlier read succeeded.
            Images.statusText = mapData.name;
            
            // Mode 4 gives the player an Inventory built from its name, position and facing, with
            // state 4,3; the boss target is created only when online. Otherwise a logged-in player
            // outside mode 5 loses the inventory and boss target and gets state 7,7. When not
            // logged in, neither branch runs.
            if(Config.mode == 4)
            {
                World.gameState.inventory = new Inventory(((Actor)World.gameState).name, World.gameState.posX, World.gameState.posY, 0, (byte)World.gameState.facing);
                World.gameState.setState(4, 3);
                World.gameState.currentAction = 4;
                if(!Game.offline)
                {
                    World.bossTarget = new Command((byte)4, (byte)0);
                }
            }
            else
            if(Config.loggedIn && Config.mode != 5)
            {
                World.gameState.inventory = null;
                World.gameState.setState(7, 7);
                World.bossTarget = null;
            }
        }
        catch(Exception ex)
        {
            // A failed read prints the trace; fields already assigned above keep their new values.
            ex.printStackTrace();
        }
    }

    public static void handleStatus(PacketBuffer packet)
    {
        try
        {
            // One byte selects the weather. Any failure is ignored silently.
            byte status = packet.getInputStream().readByte();
            Images.setWeather(status);
        }
        catch(Exception e) { }
    }

    /**
     * Action 0 builds and shows an archive window from a list of spawn entries; action 1 updates
     * the status of one entry already shown.
     */
    public static void handleItemUpdate2(PacketBuffer packet)
    {
        try
        {
            // Each action-0 entry is name and description UTF strings, x and y ints, a map id
            // short and a fly byte.
            byte action = packet.getInputStream().readByte();
            if(action == 0)
            {
                String name = packet.getInputStream().readUTF();
                byte n = packet.getInputStream().readByte();
                ObjectList list = new ObjectList();
                for(int i = 0; i < n; i++)
                {
                    String aName = packet.getInputStream().readUTF();
                    String aDesc = packet.getInputStream().readUTF();
                    int x = packet.getInputStream().readInt();
                    int y = packet.getInputStream().readInt();
                    short mapId = packet.getInputStream().readShort();
                    byte fly = packet.getInputStream().readByte();
                    SpawnData arch = new SpawnData(aName, aDesc, x, y, mapId, fly);
                    list.add(arch);
                }

                ArchiveWindow window = Game.createArchive(name, list);
                Game.showWindow(window);
            }
            else
            if(action == 1)
            {
                // The index is read as a signed byte, so values above 127 arrive negative and fail
                // the range check. When the check fails, the status byte is not read.
                int index = packet.getInputStream().readByte();
                if(ArchiveWindow.entries != null && index >= 0 && index < ArchiveWindow.entries.size())
                {
                    SpawnData arch = (SpawnData)ArchiveWindow.entries.get(index);
                    arch.status = packet.getInputStream().readByte();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads a count byte, then that many item records, and shows them in one list window.
     */
    public static void handleInventoryList(PacketBuffer packet)
    {
        try
        {
            int count = 0;
            ObjectList list = new ObjectList();
            
            count = packet.getInputStream().readByte();
            for(int i = 0; i < count; i++)
            {
                ItemRecord item = new ItemRecord();
                
                item.kind = packet.getInputStream().readByte();
                // Kinds 0 and 2 carry two strings and kind 1 carries four. Any other kind reads no
                // strings and leaves values unset, and the level byte is read next.
                if(item.kind == 0 || item.kind == 2)
                {
                    item.values = new String[2];
                    item.values[0] = packet.getInputStream().readUTF();
                    item.values[1] = packet.getInputStream().readUTF();
                }
                else
                if(item.kind == 1)
                {
                    item.values = new String[4];
                    item.values[0] = packet.getInputStream().readUTF();
                    item.values[1] = packet.getInputStream().readUTF();
                    item.values[2] = packet.getInputStream().readUTF();
                    item.values[3] = packet.getInputStream().readUTF();
                }
                
                // Every record ends with a level byte, whatever its kind.
                item.level = packet.getInputStream().readByte();
                list.add(item);
            }
            
            // One list window is created and shown after all records are read. A count of zero
            // shows no window.
            if(count > 0)
            {
                ListWindow window = Game.createListWindow(list);
                Game.showWindow(window);
            }
        }
        catch(Exception e)
        {
            // On a failed read, the records read so far are discarded and no window is shown.
            return;
        }
    }

    /**
     * Reads a store set (an id short, a slot-count byte, then four bytes per slot: item id short,
     * amount byte, durability byte) and caches it under the decimal id.
     */
    public static void handleStoreData(PacketBuffer packet)
    {
        try
        {
            short id = packet.getInputStream().readShort();

            byte length = packet.getInputStream().readByte();
            SlotSet set = new SlotSet(length);
            
            // The loop bound is set.slots.length, so the number of slots read is whatever SlotSet
            // allocated from the length byte.
            for(int i = 0; i < set.slots.length; i++)
            {
                set.slots[i] = new Slot();
                Slot slot = set.slots[i];
                
                slot.itemId = packet.getInputStream().readShort();
                slot.amount = packet.getInputStream().readByte();
                slot.durability = packet.getInputStream().readByte();
            }
            
            // The key matches the decimal-string form used by other lookups here, for example id 7
            // is stored as "7".
            CacheLoader.cache.put((new StringBuffer()).append(id).toString(), set);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Updates the flags and mode of the type-0 actor with the given id.
     */
    public static void handleUnitState(PacketBuffer packet)
    {
        try
        {
            // When the actor is not found, the method returns before its flags and state fields
            // are read.
            short id = packet.getInputStream().readShort();
            Actor actor = Actor.find(id, (byte)0);
            if(actor == null)
            {
                return;
            }
            
            // Mode is reset to 0 first, so a state that matches no branch below leaves it at 0.
            actor.mode = 0;
            actor.flags = packet.getInputStream().readInt();
            
            // State 1 gives mode 6, and 2 or 3 give mode 1. Any other value up to 10, including 0
            // and negatives from the signed byte, gives mode 4, and values above 10 keep 0. For
            // example, state 0 gives 4 and state 11 gives 0.
            byte state = packet.getInputStream().readByte();
            if(state == 1)
            {
                actor.mode = 6;
            }
            else
            if(state == 2 || state == 3)
            {
                actor.mode = 1;
            }
            else
            if(state <= 10)
            {
                actor.mode = 4;
            }
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * A kind byte and a title string select a confirm dialog, an item menu or a named screen.
     */
    public static void handleMenuUpdate(PacketBuffer packet)
    {
        try
        {
            byte kind = packet.getInputStream().readByte();
            String name = packet.getInputStream().readUTF();
            
            // Kind 0 offers the two shared confirm and cancel entries under the given title.
            if(kind == 0)
            {
                ObjectList list = new ObjectList();
                
                list.add(InventoryTab.confirmEntry);
                list.add(InventoryTab.cancelEntry);
                
                Game.openDialog(name, list, true);
            }
            else
            if(kind == 1)
            {
                // Each menu entry is a type byte, a name string and an icon short.
                ObjectList items = new ObjectList();
                
                int size = packet.getInputStream().readByte();
                for(int i = 0; i < size; i++)
                {
                    byte type = packet.getInputStream().readByte();
                    String itemName = packet.getInputStream().readUTF();
                    short iconId = packet.getInputStream().readShort();
                    
                    // The entry's position i is passed as the item's second constructor value, so
                    // entries are numbered from 0 in packet order.
                    Item item = new Item(type, (short)i, iconId, (short)0, (byte)0, (byte)0);
                    item.baseName = itemName;
                    items.add(item);
                }
                
                MessageBox msgPanel = new MessageBox();
                msgPanel.setup(name, items, null, true);
                
                Game.showDialog(msgPanel);
            }
            else
            if(kind == 2)
            {
                // The current screen is closed only when it differs from the pending screen, and
                // then the named screen opens.
                if(Game.pendingScreen != Game.currentScreen)
                {
                    Game.currentScreen.close();
                }
                
                Game.openNamedScreen(name);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the state of the type-2 actor with the given id and has it refresh.
     */
    public static void handleBoxState(PacketBuffer packet)
    {
        try
        {
            short actorId = packet.getInputStream().readShort();
            Actor actor = Actor.find(actorId, (byte)2);
            
            // The state byte is read before the null check, so both fields are consumed even when
            // no actor matches.
            byte state = packet.getInputStream().readByte();
            if(actor == null)
            {
                return;
            }
            
            actor.state = state;
            actor.refreshState();
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Records an owner id on the actor found by id and the seed byte.
     */
    public static void handleRoomOwner(PacketBuffer packet)
    {
        try
        {
            short playerId = packet.getInputStream().readShort();
            byte seed = packet.getInputStream().readByte();
            Actor player = Actor.find(playerId, seed);
            // The owner short is read before the null check. The owner info comes from
            // Game.ownerName, not from the packet.
            short owner = packet.getInputStream().readShort();
            if(player == null)
            {
                return;
            }
            
            player.ownerId = owner;
            player.ownerInfo = Game.ownerName;
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Applies a tile change of a given kind to the actor found by id and seed.
     */
    public static void handleTileChange(PacketBuffer packet)
    {
        try
        {
            short playerId = packet.getInputStream().readShort();
            byte seed = packet.getInputStream().readByte();
            
            Actor player = Actor.find(playerId, seed);
            // When no actor matches, the method returns before reading the kind and tile id.
            if(player == null)
            {
                return;
            }
            
            byte kind = packet.getInputStream().readByte();
            short tileId = packet.getInputStream().readShort();
            
            // Kind 0 sets the tile index only for an actor in the local player's group. Kind 6
            // below applies the tile to any matching actor.
            if(player.groupId == World.gameState.groupId && kind == 0)
            {
                player.tileIndex = tileId;
            }
            
            if(kind == 6)
            {
                player.applyTile(tileId);
            }
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Action 2 builds and shows the tab screen. Actions 3 and 9 fill one tab's items, and action 8
     * installs sound data.
     */
    public final void handleMapCommand(PacketBuffer packet)
    {
        try
        {
            byte action = packet.getInputStream().readByte();            

            if(action == 2)
            {
                // Centres a panel of width Align.width + 130 on halfW, clamped at 0. With halfW
                // 120 and width 150 this gives 120 - 140 = -20, so panelX becomes 0.
                int panelX = GameCanvas.halfW - (Align.width + 130) / 2;
                if(panelX < 0)
                {
                    panelX = 0;
                }
                Game.tabScreen = new TabScreen(panelX, (byte)0);

                ObjectList tabs = new ObjectList();
                Button btnTitle = new Button(Texts.tabBasicText, null, Game.tabScreen, (byte)0);
                tabs.add(btnTitle);
                // The remaining buttons and the inventory tab are added to the same list object
                // after setTabs has received it. The button ids go 0, 1, 2, 5, 6, 3.
                Game.tabScreen.setTabs(tabs);
                
                tabs.add(new Button(Texts.tabAttrText, null, Game.tabScreen, (byte)1));
                tabs.add(new Button(Texts.tabSkillText, null, Game.tabScreen, (byte)2));
                tabs.add(new Button(Texts.tabAttackText, null, Game.tabScreen, (byte)5));
                tabs.add(new Button(Texts.tabVipText, null, Game.tabScreen, (byte)6));
                tabs.add(new Button(Texts.tabBagText, null, Game.tabScreen, (byte)3));
                
                // Action 2 reads nothing more from the packet; the bag tab is built from the
                // player's inventory.
                Game.inventoryTab = new InventoryTab(Texts.bagTitle, Player.inventory, (byte)5, panelX);
                Game.inventoryTab.refresh();

                tabs.add(Game.inventoryTab);
                Game.tabScreen.selectedTab = 0;
                Game.tabScreen.setParent(Game.currentScreen);
                Game.tabScreen.show();
            }
            else
            if(action == 3)
            {
                // Without a tab screen from an earlier action 2, the packet is ignored.
                if(Game.tabScreen == null)
                {
                    return;
                }
                
                // 读取标签页ID, 和物品数量
                byte tabNumber = packet.getInputStream().readByte();
                // Each entry is an equipment record followed by a price int, a count int and a
                // subcategory byte.
                short itemCount = packet.getInputStream().readShort();
                ObjectList itemList = new ObjectList();
                for(int i = 0; i < itemCount; i++)
                {
                    Item newItem = PacketHandler.readEquipment(packet);
                    newItem.price = packet.getInputStream().readInt();
                    newItem.setCount(packet.getInputStream().readInt());
                    newItem.subCategory = packet.getInputStream().readByte();
                    itemList.add(newItem);
                }
                
                Game.tabScreen.setTabItems(tabNumber, itemList);
            }
            else
            if(action == 8)
            {
                // Only the length comes from the packet; the array is filled with zeros before
                // loading. A length byte above 127 reads negative, and creating the array then
                // throws and is caught below.
                int dataLength = packet.getInputStream().readByte();
                byte[] data = new byte[dataLength];

                for(int i = 0; i < data.length; i++)
                {
                    data[i] = 0;
                }
                
                ByteBlob blob = new ByteBlob();
                blob.load(data, (byte)1);
                Game.setSoundData(blob);
            }
            else
            if(action == 9)
            {
                if(Game.tabScreen == null)
                {
                    return;
                }
                
                // 读取标签页ID, 和物品数量
                byte tabNumber = packet.getInputStream().readByte();
                short itemCount = packet.getInputStream().readShort();
                ObjectList items = new ObjectList();
                for(int i = 0; i < itemCount; i++)
                {
                    // Unlike action 3, each entry here starts with its own category byte; category
                    // 3 is read as equipment.
                    byte category = packet.getInputStream().readByte();
                    Item newItem = null;

                    if(category == 3)
                    {
                        newItem = readEquipment(packet);
                    }
                    else
                    {
                        // readMapItem returns null for categories other than 4 and 7, or when a
                        // read fails; such an entry's trailing fields are read past and the entry
                        // is left out of the list.
                        newItem = readMapItem(packet, category);
                    }
                    
                    // The nine skipped bytes match the price, count and subcategory fields that a
                    // kept entry reads below.
                    if(newItem == null)
                    {
                        packet.getInputStream().readInt();
                        packet.getInputStream().readInt();
                        packet.getInputStream().readByte();
                        continue;
                    }

                    newItem.price = packet.getInputStream().readInt();
                    newItem.setCount(packet.getInputStream().readInt());
                    newItem.subCategory = packet.getInputStream().readByte();
                    items.add(newItem);
                }
                
                Game.tabScreen.setTabItems(tabNumber, items);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a map id, item id and amount (three shorts) for any category, then builds an Item from
     * a definition for category 4 or 7. Any other category returns null after those six bytes.
     */
    private static Item readMapItem(PacketBuffer packet, byte category)
    {
        Item newItem;
        
        try
        {
            // These six bytes are consumed before the category test, so the caller only needs to
            // skip the trailing fields.
            short mapId = packet.getInputStream().readShort();
            short itemId = packet.getInputStream().readShort();
            short amount = packet.getInputStream().readShort();
            newItem = null;
            
            if(category == 4)
            {
                ItemDef item = ItemDef.findDef(itemId);
                newItem = new Item(category, item.level, itemId);
                newItem.instanceId = mapId;
                newItem.amount = amount;
                newItem.baseName = item.baseName;
                newItem.displayName = item.baseName;
                
                // When the definition has an attribute key that cannot be applied yet, the item is
                // queued in pendingItems; without an attribute key, it gets the plain description.
                if(item.hasAttr)
                {
                    if(!newItem.tryApplyAttr(item.attrKey))
                    {
                        ItemDef.pendingItems.add(newItem);
                    }
                }
                else
                {
                    newItem.setDescription(item.description);
                }
            }
            else
            if(category == 7)
            {
                // Shop items come from the bitmap cache under the decimal item id. When nothing is
                // cached, the field access throws and the method returns null.
                ShopItem item = (ShopItem)Item.bitmapCache.get((new StringBuffer()).append(itemId).toString());
                newItem = new Item(category, item.level, itemId);
                newItem.instanceId = mapId;
                newItem.amount = amount;
                newItem.baseName = item.baseName;
                newItem.displayName = item.baseName;
                newItem.setDescription(item.description);
            }
        }
        catch(Exception ex)
        {
            // Any exception, including one from a failed lookup, turns into a null return, which
            // the caller treats as a skipped entry.
            return null;
        }
        
        return newItem;
    }

    /**
     * Action byte dispatch for crafting and upgrade flows. Actions 20 and 21 drive
     * Session.current, 13 to 19 drive ItemUsePanel.instance, 8 to 12 drive
     * SkillUpgradeScreen.instance, and both panels share Session.slots.
     */
    public final void handleGameCommand(PacketBuffer packet)
    {
        try
        {
            byte action = packet.getInputStream().readByte();
            if(action == 20)
            {
                Item inventory[] = null;
                try
                {
                    PacketBuffer defRequest = packet;

                    String name = defRequest.getInputStream().readUTF();
                    byte itemCount = defRequest.getInputStream().readByte();
                    // The array has one more slot than the requirement count; the last slot holds
                    // the result item. With itemCount 3, slots 0 to 2 hold requirements and slot 3
                    // the result.
                    inventory = new Item[itemCount + 1];
                    for(int i = 0; i < itemCount; i++)
                    {
                        short id = defRequest.getInputStream().readShort();
                        short itemId = defRequest.getInputStream().readShort();
                        byte category = defRequest.getInputStream().readByte();
                        short level = defRequest.getInputStream().readShort();
                        Item newItem = new Item(category, level, id);
                        newItem.requiredCount = itemId;
                        inventory[i] = newItem;
                        // A requirement's amount is copied from the matching inventory item when
                        // the player has one; otherwise it keeps the Item constructor's value.
                        Item item = Item.findItem(category, id, Player.inventory);
                        if(item != null)
                        {
                            newItem.amount = item.amount;
                        }
                    }

                    // The trailer after the requirements is an int, a short, an int, two shorts, a
                    // byte, a short and a subcategory byte, in that order.
                    int itemId = defRequest.getInputStream().readInt();
                    short heroId = defRequest.getInputStream().readShort();
                    int magicId = defRequest.getInputStream().readInt();
                    short mapId = defRequest.getInputStream().readShort();
                    short durability = defRequest.getInputStream().readShort();
                    byte category = defRequest.getInputStream().readByte();
                    short itemId2 = defRequest.getInputStream().readShort();
                    byte subCategory = defRequest.getInputStream().readByte();
                    Item result = new Item(category, itemId2, mapId);
                    result.amount = durability;
                    inventory[inventory.length - 1] = result;
                    
                    // Session.current is replaced only after every field has been read, so a
                    // failed read keeps the previous session.
                    Session.current = new Session((byte)20, itemCount);
                    Session.setRequirements(subCategory, itemId, heroId, magicId);
                    Session.current.setItems(inventory);
                    Session.current.title = name;
                    Session.current.setParent(Game.currentScreen);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                // The inner catch has handled any failure, so action 20 always ends here.
                return;
            }
            if(action == 21)
            {
                // Relies on Session.current from an earlier action 20. When it is null, the
                // assignment throws and the outer catch handles it.
                byte mode = packet.getInputStream().readByte();
                String recipeName = packet.getInputStream().readUTF();
                Session.current.message = recipeName;
                
                if(mode == 1)
                {
                    Session.current.resultState = 1;
                }
                else
                {
                    Session.current.resultState = 2;
                }
            }
            else
            if(action == 13)
            {
                ItemUsePanel.instance = new ItemUsePanel((byte)8, -1);
                ItemUsePanel.instance.setParent(Game.currentScreen);
            }
            else
            if(action == 14)
            {
                // Puts a copy of an inventory item into Session.slots at index. An index outside
                // the array throws and is caught; an item not found leaves the slot unchanged.
                byte index = packet.getInputStream().readByte();
                short itemId = packet.getInputStream().readShort();
                byte itemType = packet.getInputStream().readByte();
                short itemData = packet.getInputStream().readShort();
                Item item = Item.findItem(itemType, itemId, Player.inventory);
                if(item != null)
                {
                    byte subCategory = item.quality;
                    // Only type 3 keeps the item's own quality as its subcategory; every other
                    // type uses 5.
                    if(itemType != 3)
                    {
                        subCategory = 5;
                    }
                    Item slotItem = new Item(itemType, item.slot, item.level, itemData, subCategory, item.variant);
                    Session.slots[index] = slotItem;
                }
            }
            else
            if(action == 15)
            {
                // Clears every shared slot; action 10 below does the same for the upgrade flow.
                for(int i = 0; i < Session.slots.length; i++)
                {
                    Session.slots[i] = null;
                }
            }
            else
            if(action == 16)
            {
                String screenId = packet.getInputStream().readUTF();
                Game.openNamedScreen(screenId);
            }
            else
            if(action == 17)
            {
                // On the item-use panel, mode 1 sets result state 1 and any other mode sets 3;
                // this differs from action 21, which uses 2.
                byte mode = packet.getInputStream().readByte();
                String recipeName = packet.getInputStream().readUTF();
                ItemUsePanel.instance.message = recipeName;
                
                if(mode == 1)
                {
                    ItemUsePanel.instance.resultState = 1;
                }
                else
                {
                    ItemUsePanel.instance.resultState = 3;
                }
            }
            else
            if(action == 19)
            {
                // The power byte is read into an int and narrowed back to a byte, so its value is
                // unchanged.
                int power = packet.getInputStream().readByte();

                ItemUsePanel.instance.power = (byte)power;
            }
            else
            if(action == 8)
            {
                SkillUpgradeScreen.instance = new SkillUpgradeScreen();
                SkillUpgradeScreen.instance.prepare();
                SkillUpgradeScreen.instance.setParent(Game.currentScreen);
            }
            else
            if(action == 9)
            {
                byte index = packet.getInputStream().readByte();
                short itemId = packet.getInputStream().readShort();
                byte itemType = packet.getInputStream().readByte();
                short itemData = packet.getInputStream().readShort();
                
                // Type 104 takes its slot and level from a skill item looked up by id, with
                // subcategory 0; other types follow the inventory lookup used by action 14.
                if(itemType == 104)
                {
                    Item skillItem = SkillItem.findById(itemId);
                    Item slotItem = new Item(itemType, skillItem.slot, skillItem.level, itemData, (byte)0, skillItem.variant);
                    Session.slots[index] = slotItem;
                }
                else
                {
                    Item item = Item.findItem(itemType, itemId, Player.inventory);

                    if(item != null)
                    {
                        byte subCategory = item.quality;
                        if(itemType != 3)
                        {    
                            subCategory = 5;
                        }
                        Item slotItem = new Item(itemType, item.slot, item.level, itemData, subCategory, item.variant);
                        Session.slots[index] = slotItem;
                    }
                }
            }
            else
            if(action == 10)
            {
                for(int i = 0; i < Session.slots.length; i++)
                {
                    Session.slots[i] = null;
                }
            }
            else
            if(action == 11)
            {
                String screenId = packet.getInputStream().readUTF();
                Game.openNamedScreen(screenId);
            }
            else
            if(action == 12)
            {
                byte mode = packet.getInputStream().readByte();
                String recipeName = packet.getInputStream().readUTF();
                SkillUpgradeScreen.instance.message = recipeName;
                
                if(mode == 1)
                {
                    SkillUpgradeScreen.instance.resultState = 1;
                }
                else
                {
                    SkillUpgradeScreen.instance.resultState = 3;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Action 2 appends voice data, action 3 resets and shows the voice window, and action 1 closes
     * the screen. Failures are ignored silently.
     */
    public static void handleAudioCommand(PacketBuffer packet)
    {
        try
        {
            byte action = packet.getInputStream().readByte();
            StringBuffer sb = new StringBuffer();
            sb.append(" cmdEvent action = ").append(action);
            
            if(action == 2)
            {
                // The voice object is reset only when newly created, so later action-2 packets go
                // into the same object.
                if(Game.voiceData == null)
                {
                    Game.voiceData = new VoiceData();
                    Game.voiceData.reset();
                }
                
                // The length is a signed byte, so at most 127 bytes are taken; a negative length
                // throws on array creation and is ignored.
                int length = packet.getInputStream().readByte();
                byte[] data = new byte[length];
                for(int i = 0; i < data.length; i++)
                {
                    data[i] = packet.getInputStream().readByte();
                }
                
                Game.voiceData.setData(data);
            }
            else
            if(action == 3)
            {
                // Here the reset runs whether or not the object already existed, then the window
                // is shown.
                if(Game.voiceData == null)
                {
                    Game.voiceData = new VoiceData();
                }
                
                Game.voiceData.reset();
                Game.showWindow(Game.voiceData);
            }
            else
            if(action == 1)
            {
                Game.closeScreen();
            }
        }
        catch(Exception ex) { }
    }

    /**
     * A map command byte comes before the action byte and is used only when a new GridData is
     * created; an existing grid keeps its original value.
     */
    public static void handleTileMapCommand(PacketBuffer packet)
    {
        try
        {
            // Action 2 applies per-cell updates, action 3 replaces the whole grid and shows it,
            // and action 1 closes the screen.
            byte mapCmd = packet.getInputStream().readByte();
            byte action = packet.getInputStream().readByte();
            if(action == 2)
            {
                // A grid created by action 2 starts with a null grid before the updates are
                // applied.
                if(Game.gridData == null)
                {
                    Game.gridData = new GridData(mapCmd);
                    Game.gridData.setGrid((short[][])null);
                }
                
                // 影响的格子数量
                int length = packet.getInputStream().readByte();
                short gridDef[] = new short[length];
                byte direction[] = new byte[length];
                for(int i = 0; i < length; i++)
                {
                    gridDef[i] = packet.getInputStream().readShort();
                    direction[i] = packet.getInputStream().readByte();
                }
                
                Game.gridData.update(gridDef, direction);
            }
            else
            if(action == 3)
            {
                if(Game.gridData == null)
                {
                    Game.gridData = new GridData(mapCmd);
                }
                
                // 影响的格子数量
                int gridCount = packet.getInputStream().readShort();
                // Rows can differ in length. For example, 2 rows of lengths 3 and 1 take 2 + (2 +
                // 6) + (2 + 2) = 14 bytes.
                short[][] gridDef = new short[gridCount][];
                for(int i = 0; i < gridCount; i++)
                {
                    // Each row starts with its own length short, followed by that many shorts.
                    int defLen = packet.getInputStream().readShort();
                    gridDef[i] = new short[defLen];
                    for(int j = 0; j < defLen; j++)
                    {
                        gridDef[i][j] = packet.getInputStream().readShort();
                    }
                }
                
                Game.gridData.setGrid(gridDef);
                Game.showWindow(Game.gridData);
            }
            else
            if(action == 1)
            {
                Game.closeScreen();
            }
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Reads a type byte, copies the rest of the packet into a separate stream and passes it to the
     * loader for that type. Bytes of an unknown type are consumed and discarded.
     */
    public static void handleBinaryPacket(PacketBuffer packet)
    {
        try
        {
            byte type = packet.getInputStream().readByte();
            // The copy is sized by available(), so each loader reads from its own stream instead
            // of the packet's.
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(byteInput);
            
            if(type == 4)
            {
                ItemDef.load(dataInput, (byte)4);
                ItemDef.refreshDefs();
            }
            else
            if(type == 1)
            {
                ChatLog.load(dataInput);
            }
            else
            if(type == 98)
            {
                Config.loadConfig(dataInput);
                // Loading configuration also resets countdown to 30 and decrements the retry
                // count.
                countdown = 30;
                Config.retries--;
            }
            else
            if(type == 97)
            {
                Animation.readFrames(dataInput);
            }
            else
            if(type == 96)
            {
                byte stringId = dataInput.readByte();
                String str = dataInput.readUTF();
                // Type 96 stores one string under its byte id as decimal text, for example id 5 as
                // "5", then refreshes the skill info.
                Item.textCache.put((new StringBuffer()).append(stringId).toString(), str);
                SkillInfo.refresh();
            }
        }
        catch(Exception e) { }
    }
}
