/*
 * Turns server packets into client state: each method reads fields from the packet's DataInput in
 * a fixed wire order and writes them into shared static screens, caches and actors such as
 * GameState, GameScreen, Collision, Actor and Effect. Fields carry no tags, so a read out of order
 * or a skipped field shifts everything after it, which is why some handlers read fields they then
 * discard. Many handlers branch on a leading action or command byte, and some rely on an earlier
 * packet: shop category updates need the shop screen that action 2 builds, and crafting result
 * commands need the screen their opening command created. Each method catches every exception,
 * either logging or silently dropping it, and keeps whatever state was already applied.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Packet handlers that read server messages and apply them to maps, items,
// shops, crafting screens, units and dialogs.
public final class PacketHandler extends BasePacketHandler {

    /**
     * Five rows of three consecutive ids, running from 212 to 226 in row order, so row r and
     * column c hold 212 + 3r + c; for example row 2, column 1 holds 219.
     */
    private short[][] effectIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};

    public PacketBuffer currentPacket = null;

    private static short   itemId;

    public static Bitmap[] sprites;
    /**
     * Set to 30 each time handleDataPacket2 loads a type 98 collision block.
     */
    public static int counter;


	/**
	 * Reads a map-change packet and rebuilds the scene and player state for the new map. The scene
	 * and players are reset before the cache check, so on a cache miss the scene stays empty while
	 * the map is requested, and the rest of the packet is left unread.
	 */
	public final void handle07_GotoMap(PacketBuffer packetBuffer, short mapId) {
        try {
            GameState.mapScene.reset();
            GameScreen.resetPlayers();
            DataMap mapData;
            // The cache key is the map id as decimal text, so map 42 is looked up as "42".
            if((mapData = (DataMap)DataMap.cache.get(new StringBuffer().append(mapId).toString())) == null) {
                // The map is not cached yet; ask the server for it.
                Network2.getInstance().requestMap(mapId);
            } else {
                GameState.currentMap.mapId = mapId;
                ChatBox.mapTitle = "";
                // From here on, fields are read strictly in wire order: mode, zone, position, four
                // stat ints, the map-data flag, the new map type, three event bytes, and for type
                // 3 a stage table and name. Reordering any read shifts every later field.
                GameState.mapScene.mode = packetBuffer.getDataInput().readByte();

                // The zone is held until the map-data flag is known; it is applied to the main
                // screen only when map data is present.
                byte zone = packetBuffer.getDataInput().readByte();

                ((Actor)GameScreen.gameState).target = null;
                GameScreen.gameState.x = packetBuffer.getDataInput().readShort();
                GameScreen.gameState.y = packetBuffer.getDataInput().readShort();
                // The move target is set to the new position so that the player does not head for
                // a point on the previous map.
                GameScreen.gameState.targetX = GameScreen.gameState.x;
                GameScreen.gameState.targetY = GameScreen.gameState.y;

                GameScreen.gameState.hp = packetBuffer.getDataInput().readInt();
                GameScreen.gameState.maxHp = packetBuffer.getDataInput().readInt();
                GameScreen.gameState.mp = packetBuffer.getDataInput().readInt();
                GameScreen.gameState.maxMp = packetBuffer.getDataInput().readInt();

                // A value of 1 applies the cached layout below. A value of 0 skips it, and the map
                // type then picks a per-type start action instead.
                byte hasMapData = packetBuffer.getDataInput().readByte();
                // These checks see the type of the map being left, because the new type is read
                // only in the next step. Leaving a type 3 map deactivates the player, and leaving
                // a type 4 map stops the current logger.
                if(Collision.mapType == 3) {
                    GameScreen.gameState.active = false;
                } else if(Collision.mapType == 4) {
                    Logger.stop(Logger.current);
                }

				// The assignment stores the new map type before the comparison, so every later
				// check in this method uses the new value. The pulse counter is set to 60 only for
				// type 1 maps where isBossStage holds.
				if ((Collision.mapType = packetBuffer.getDataInput().readByte()) == 0x1 && isBossStage()) {
                    GameScreen.pulseTicks = 60;
                }

                // The shared collision list is cleared and then refilled with the cached map's
                // particles, except on maps 157, 159 and 161, which keep an empty list.
                if(hasMapData == 1) {
                    Collision.mapLoaded = true;
                    GameState.currentMap.setData(mapData.payload);
                    GameState.mapScene.background = mapData.header;
                    Collision.mapObjects.clear();
                    if(GameState.currentMap.mapId != 157 && GameState.currentMap.mapId != 159 && GameState.currentMap.mapId != 161) {
                        for(int i = 0; i < mapData.vecPointMap.size(); ++i) {
                            Particle particle = (Particle)mapData.vecPointMap.get(i);

                            Collision.mapObjects.add(particle);
                        }
                    }
                }

                // Without map data, only types 5, 8 and 12 trigger a start action; other types
                // just mark the map as not loaded.
                if(hasMapData == 0) {
                    Collision.mapLoaded = false;
                    if(Collision.mapType == 5) {
                        resetLayout(false);
                    } else if(Collision.mapType == 8) {
						SoundPlayer.start();
					} else if(Collision.mapType == 12) {
						MusicPlayer.start();
					}
                }

                // Kind and flags come from the cache whichever way the flag was set, and
                // layoutDirty asks for the screen layout to be redone.
                GameScreen2.mapKind = mapData.kind;
                GameScreen2.mapFlags = mapData.flags;
                GameScreen2.layoutDirty = true;
                if(hasMapData == 1) {
                    GameState.mainScreen.setZone(zone);
                }

                // A negative event type, or the skipEvents setting, clears the current event;
                // otherwise an event is built from the type and parameter. The effect byte sits
                // between them on the wire and is consumed in both cases.
                byte eventType = packetBuffer.getDataInput().readByte();
                byte eventParam = packetBuffer.getDataInput().readByte();
                GameScreen2.mapEffect = packetBuffer.getDataInput().readByte();
                if(eventType < 0 || GameState.skipEvents) {
                    GameScreen.currentEvent = null;
                } else {
                    GameScreen.currentEvent = new Event(eventType, eventParam);
                }

                // Type 3 maps tell the server the client is ready, restart the stage counter and
                // read a table of byte pairs. For example, a count of 2 is followed by four bytes
                // that fill stagePairs[0][0], [0][1], [1][0] and [1][1].
                if(Collision.mapType == 3) {
                    Network2.getInstance().sendReady((byte)0);

                    Player.stageIndex = Player.startStageIndex;

                    byte pairCount;
                    Actor.stagePairs = IntPairs.createPairs(pairCount = packetBuffer.getDataInput().readByte(), 2);
                    for(int i = 0; i < pairCount; ++i) {
                        for(int j = 0; j < 2; ++j) {
                            Actor.stagePairs[i][j] = packetBuffer.getDataInput().readByte();
                        }
                    }

                    // The stage name is the last field, and it exists only for type 3 maps.
                    Player.stageName = packetBuffer.getDataInput().readUTF();
                }

                // The title cleared earlier is restored from the cached label only after every
                // field has been read, so a read failure leaves it empty.
                ChatBox.mapTitle = mapData.label;
                // Type 4 maps give the player bounds at its current position, set state (4, 3) and
                // queue event 4 unless events are skipped. Other loaded maps, except type 5, clear
                // the bounds and pending event and use state (7, 7). Unloaded maps and type 5 keep
                // the player's state unchanged.
                if(Collision.mapType == 4) {
                    GameScreen.gameState.bounds = new Bounds(((Actor)GameScreen.gameState).sprite, GameScreen.gameState.x, GameScreen.gameState.y, 0, (byte)GameScreen.gameState.direction);
                    GameScreen.gameState.setState(4, 3);
                    GameScreen.gameState.action = 4;
                    if(!GameState.skipEvents) {
                        GameScreen.pendingEvent = new Event((byte)4, (byte)0);
                    }
                } else if(Collision.mapLoaded && Collision.mapType != 5) {
                    GameScreen.gameState.bounds = null;
                    GameScreen.gameState.setState(7, 7);
                    GameScreen.pendingEvent = null;
                }
            }
        } catch (Exception e) {
            // A read or lookup failure is logged, and any state already applied stays in place.
            e.printStackTrace();
        }

    }


    /**
     * Reads one byte and passes it to the chat box setting; a short packet is ignored without
     * logging.
     */
    public static void handleSettingByte(PacketBuffer packetBuffer) {
        try {
            byte value = packetBuffer.getDataInput().readByte();
            ChatBox.applySetting(value);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Action 0 builds and shows an archive dialog from a titled list, and action 1 updates the
     * status of one entry already listed. Other action values read nothing further.
     */
    public static void handleItemList2(PacketBuffer packetBuffer) {
        try {
            byte action = packetBuffer.getDataInput().readByte();
            ArchiveDialog dialog;
            if(action == 0) {
                String title = packetBuffer.getDataInput().readUTF();
                byte count = packetBuffer.getDataInput().readByte();
                ObjectList items = new ObjectList();

                for(int i = 0; i < count; ++i) {
                    // Java evaluates constructor arguments from left to right, so the six reads
                    // follow the wire order: two strings, two ints, a short and a byte per entry.
                    items.add(new ArchiveItem(packetBuffer.getDataInput().readUTF(),
                        packetBuffer.getDataInput().readUTF(),
                        packetBuffer.getDataInput().readInt(),
                        packetBuffer.getDataInput().readInt(),
                        packetBuffer.getDataInput().readShort(),
                        packetBuffer.getDataInput().readByte()));
                }

                GameState.showDialog(dialog = GameState.createArchiveDialog(title, items));
            } else if(action == 1) {
                byte index = packetBuffer.getDataInput().readByte();
                ArchiveItem item;
                // The index is checked against the current list, and the status byte is read only
                // when the index falls inside it; index 5 on a three-entry list leaves every entry
                // unchanged.
                if(ArchiveDialog.archiveList != null && index >= 0 && index < ArchiveDialog.archiveList.size()) {
                    (item = (ArchiveItem)ArchiveDialog.archiveList.get(index)).status = packetBuffer.getDataInput().readByte();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a counted list of name groups and shows them all in one choice dialog.
     */
    public static void handleShopList(PacketBuffer packetBuffer) {
        try {
            ObjectList entries = new ObjectList();
            byte count = packetBuffer.getDataInput().readByte();

            for(int i = 0; i < count; ++i) {
                NameList entry;
                (entry = new NameList()).kind = packetBuffer.getDataInput().readByte();
                // Kinds 0 and 2 carry two strings and kind 1 carries four. Any other kind carries
                // none, leaves names null and goes straight to the selected byte.
                if(entry.kind == 0 || entry.kind == 2) {
                    entry.names = new String[2];
                    entry.names[0] = packetBuffer.getDataInput().readUTF();
                    entry.names[1] = packetBuffer.getDataInput().readUTF();
                } else if(entry.kind == 1) {
                    entry.names = new String[4];
                    entry.names[0] = packetBuffer.getDataInput().readUTF();
                    entry.names[1] = packetBuffer.getDataInput().readUTF();
                    entry.names[2] = packetBuffer.getDataInput().readUTF();
                    entry.names[3] = packetBuffer.getDataInput().readUTF();
                }

                entry.selected = packetBuffer.getDataInput().readByte();
                entries.add(entry);
            }

            // One dialog is shown after all entries are read; a count of zero shows none.
            if(count > 0) {
                ChoiceDialog dialog;
                GameState.showDialog(dialog = GameState.createChoiceDialog(entries));
            }
        } catch (Exception e) {
            ;
        }

    }


    /**
     * Reads a slot set and stores it in the shared cache under its id as decimal text, so set 7 is
     * stored as "7". Each slot in the new set's array takes four bytes on the wire: a short id, a
     * type byte and an amount byte.
     */
    public static void handleSpriteSet(PacketBuffer packetBuffer) {
        try {
            short setId = packetBuffer.getDataInput().readShort();
            byte size = packetBuffer.getDataInput().readByte();
            SlotSet slotSet = new SlotSet(size);

            for(int i = 0; i < slotSet.slot.length; ++i) {
                slotSet.slot[i] = new Slot();
                slotSet.slot[i].id = packetBuffer.getDataInput().readShort();
                slotSet.slot[i].type = packetBuffer.getDataInput().readByte();
                slotSet.slot[i].amount = packetBuffer.getDataInput().readByte();
            }

            CacheManager.cache.put(new StringBuffer().append(setId).toString(), slotSet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the wire state type of a type 0 actor onto its state field. The state is first reset to
     * 0 and the time is stored. Type 1 then gives 6, types 2 and 3 give 1, types above 10 keep 0,
     * and every other value, including 0 and negatives, gives 4; for example, type 5 ends in state
     * 4 and type 11 in state 0. An unknown actor ends the handler before any other field is read.
     */
    public static void handleUnitState(PacketBuffer packetBuffer) {
        try {
            short actorId = packetBuffer.getDataInput().readShort();
            Actor actor;
            if((actor = Actor.find((int)actorId, (byte)0)) == null) {
                return;
            }

            actor.state = 0;
            actor.stateTime = packetBuffer.getDataInput().readInt();
            byte stateType;
            if((stateType = packetBuffer.getDataInput().readByte()) == 1) {
                actor.state = 6;
                return;
            }

            if(stateType == 2 || stateType == 3) {
                actor.state = 1;
                return;
            }

            if(stateType > 0x0A) {
                return;
            }

            actor.state = 4;
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Menu type 0 shows the weapon and armor upgrade buttons, type 1 shows a text box of
     * server-listed items, and type 2 brings the main screen forward and shows the title as a
     * message. The title is read for every type, so any other type consumes it and shows nothing.
     */
    public static void handleMapLoad(PacketBuffer packetBuffer) {
        try {
            byte menuType = packetBuffer.getDataInput().readByte();
            String title = packetBuffer.getDataInput().readUTF();
            ObjectList entries;
            if(menuType == 0) {
                (entries = new ObjectList()).add(InventoryTab.weaponUpgradeButton);
                entries.add(InventoryTab.armorUpgradeButton);
                GameState.showButtonMenu(title, entries, true);
            } else {
                GameItem item;
                if(menuType == 1) {
                    entries = new ObjectList();
                    byte count = packetBuffer.getDataInput().readByte();

                    for(int i = 0; i < count; ++i) {
                        byte type = packetBuffer.getDataInput().readByte();
                        String name = packetBuffer.getDataInput().readUTF();
                        short itemValue = packetBuffer.getDataInput().readShort();
                        (item = new GameItem(type, (short)i, itemValue, (short)0, (byte)0, (byte)0)).name = name;
                        // The loop index becomes each item's second constructor value, so entries
                        // are numbered 0, 1, 2 in wire order.
                        entries.add(item);
                    }

                    TextBox textBox;
                    (textBox = new TextBox()).init(title, entries, null, true);
                    GameState.showTextBox(textBox);
                } else if(menuType == 2) {
                    if(GameState.currentScreen != GameState.mainScreen) {
                        GameState.mainScreen.show();
                    }

                    GameState.showMessage(title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The effect byte is read before the null check, so the whole record is consumed even when no
     * type 2 actor has this id. A found actor takes the effect and recomputes it through
     * updateEffect.
     */
    public static void handleUnitStatus(PacketBuffer packetBuffer) {
        try {
            short actorId = packetBuffer.getDataInput().readShort();
            Actor actor = Actor.find((int)actorId, (byte)2);
            byte effectType = packetBuffer.getDataInput().readByte();
            if(actor == null) {
                return;
            }

            actor.effectType = effectType;
            actor.updateEffect();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Looks up the actor by id and the sent type, then stamps the weapon id with the current game
     * time.
     */
    public static void handleUnitWeapon(PacketBuffer packetBuffer) {
        try {
            short actorId = packetBuffer.getDataInput().readShort();
            byte actorType = packetBuffer.getDataInput().readByte();
            Actor actor = Actor.find((int)actorId, actorType);
            short weaponId = packetBuffer.getDataInput().readShort();
            if(actor == null) {
                return;
            }

            actor.weaponId = weaponId;
            actor.weaponTime = GameState.currentTime;
        } catch (Exception e) {
            return;
        }

    }

    /**
     * The actor is resolved before the timer fields are read, so an unknown actor ends the handler
     * with those fields unread. Timer type 0 updates the value only for actors in the player's
     * group, and type 6 starts a timer on any actor that was found; other types have no effect.
     */
    public static void handleUnitTimer(PacketBuffer packetBuffer) {
        try {
            short actorId = packetBuffer.getDataInput().readShort();
            byte actorType = packetBuffer.getDataInput().readByte();
            Actor actor;
            if((actor = Actor.find((int)actorId, actorType)) == null) {
                return;
            }

            byte timerType = packetBuffer.getDataInput().readByte();
            short timerValue = packetBuffer.getDataInput().readShort();
            if(actor.groupId == GameScreen.gameState.groupId && timerType == 0) {
                actor.timerValue = timerValue;
            }

            if(timerType == 6) {
                actor.startTimer(timerValue);
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Action 2 builds the shop screen, actions 3 and 9 fill one of its categories, and action 8
     * shows a byte blob. Actions 3 and 9 return at once if no shop screen exists, so they depend
     * on an earlier action 2.
     */
    public final void handleBattleData(PacketBuffer packetBuffer) {
        try {
            byte action;
            if((action = packetBuffer.getDataInput().readByte()) == 2) {
                int top;
                // The top offset is the view height minus half of the content height plus 130. For
                // a height of 320 and a content height of 270, top is 320 - 400 / 2 = 120; a
                // negative result is clamped to 0.
                if((top = GameView.height - (DialogLayout.contentHeight + 130) / 2) < 0) {
                    top = 0;
                }

                GameState.shopScreen = new TabScreen(top, (byte)0);
                ObjectList tabs;
                (tabs = new ObjectList()).add(new ItemListPanel(Strings.categoryTitle0, null, GameState.shopScreen, (byte)0));
                // The tabs hold categories 0, 1, 2, 5, 6 and 3 in that order, then the inventory
                // tab built from the player's inventory; selectedTab 0 picks the first of them.
                GameState.shopScreen.setTabs(tabs);
                tabs.add(new ItemListPanel(Strings.categoryTitle1, null, GameState.shopScreen, (byte)1));
                tabs.add(new ItemListPanel(Strings.categoryTitle2, null, GameState.shopScreen, (byte)2));
                tabs.add(new ItemListPanel(Strings.categoryTitle5, null, GameState.shopScreen, (byte)5));
                tabs.add(new ItemListPanel(Strings.categoryTitle6, null, GameState.shopScreen, (byte)6));
                tabs.add(new ItemListPanel(Strings.categoryTitle3, null, GameState.shopScreen, (byte)3));

                (GameState.shopInventoryTab = new InventoryTab(Strings.inventoryTitle, Player.inventory, (byte)5, top)).refresh();
                tabs.add(GameState.shopInventoryTab);
                GameState.shopScreen.selectedTab = 0;
                GameState.shopScreen.open(GameState.mainScreen);
                GameState.shopScreen.refresh();

            } else if(action == 3) {
                if(GameState.shopScreen == null) {
                    return;
                }

                byte category = packetBuffer.getDataInput().readByte();
                short count = packetBuffer.getDataInput().readShort();
                ObjectList items = new ObjectList();

                // Each entry is a full item definition followed by a buy price int, a sell price
                // int and a currency byte.
                for(int i = 0; i < count; ++i) {
                    GameItem item;
                    (item = readItemDef(packetBuffer)).price = packetBuffer.getDataInput().readInt();
                    item.setSellPrice(packetBuffer.getDataInput().readInt());
                    item.currencyType = packetBuffer.getDataInput().readByte();

                    items.add(item);
                }

                GameState.shopScreen.setItems(category, items);
            } else if(action == 8) {
                byte length;
                byte[] data = new byte[length = packetBuffer.getDataInput().readByte()];

                for(int i = 0; i < length; ++i) {
                    data[i] = 0;
                }

                ByteBlob blob;
                (blob = new ByteBlob()).setData(data, (byte)1);
                GameState.showByteBlob(blob);
            } else if(action == 9) {
                if(GameState.shopScreen == null) {
                    return;
                }

                byte category = packetBuffer.getDataInput().readByte();
                short count = packetBuffer.getDataInput().readShort();
                ObjectList items = new ObjectList();

                for(int i = 0; i < count; ++i) {
                    byte itemType = packetBuffer.getDataInput().readByte();
                    Object previousItem = null;
                    GameItem item;
                    // Type 3 entries carry a full item definition; other types are looked up by id.
                    if(itemType == 3) {
                        item = readItemDef(packetBuffer);
                    } else {
                        item = readSkillItem(packetBuffer, itemType);
                    }

                    // A type the reader does not handle, or a failed lookup, yields null. The buy
                    // price, sell price and currency are still read and dropped, so the next entry
                    // starts at the right byte.
                    if(item == null) {
                        packetBuffer.getDataInput().readInt();
                        packetBuffer.getDataInput().readInt();
                        packetBuffer.getDataInput().readByte();
                        continue;
                    }

                    item.price = packetBuffer.getDataInput().readInt();
                    item.setSellPrice(packetBuffer.getDataInput().readInt());
                    item.currencyType = packetBuffer.getDataInput().readByte();

                    items.add(item);
                }

                GameState.shopScreen.setItems(category, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a slot id, an item id and a kind id, then builds a display item from the equipment
     * table for type 4 or from the level cache for type 7; any other type returns null. All three
     * shorts are read before any lookup, so a failed lookup, which throws inside the try, returns
     * null with the stream already past this entry's header.
     */
    private static GameItem readSkillItem(PacketBuffer packet, byte type) {
        try {
            short slotId = packet.getDataInput().readShort();
            short itemId = packet.getDataInput().readShort();
            short kindId = packet.getDataInput().readShort();
            GameItem newItem = null;
            if(type == 4) {
                EquipItem equipItem = EquipItem.findById(itemId);
                (newItem = new GameItem(type, equipItem.iconIndex, itemId)).slotIndex = slotId;
                newItem.kind = kindId;
                newItem.name = equipItem.name;
                newItem.displayName = equipItem.name;
                // Items with an icon try to apply it now and are queued in pendingIcons when
                // applyIcon returns false; items without an icon show the description instead.
                if(equipItem.hasIcon) {
                    if(!newItem.applyIcon(equipItem.iconId)) {
                        EquipItem.pendingIcons.add(newItem);
                    }
                } else {
                    newItem.setDescription(equipItem.description);
                }
            }
            else if(type == 7) {
                GameItem shopItem = (ShopItem)GameItem.levelCache.get(new StringBuffer().append(itemId).toString());
                (newItem = new GameItem(type, shopItem.iconIndex, itemId)).slotIndex = slotId;
                newItem.kind = kindId;
                newItem.name = shopItem.name;
                newItem.displayName = shopItem.name;
                newItem.setDescription(shopItem.description);
            }

            return newItem;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Dispatches on one command byte across three item screens. Command 20 opens the crafting
     * effect with its recipe and 21 sets its result. Command 13 opens the alchemy panel, and 17
     * and 19 set its result and success rate. Command 8 opens the skill upgrade screen and 12 sets
     * its result. Commands 14 and 9 place item copies in the shared Effect.slots, 15 and 10 empty
     * them, and 16 and 11 show a message. Result commands need the instance created by an earlier
     * opening command; a null instance throws, and the outer catch logs it.
     */
    public final void handleCommand(PacketBuffer packet) {
        try {
            byte commandType = packet.getDataInput().readByte();
            if(commandType != 20) {
                if(commandType == 21) {

                    byte successRate = packet.getDataInput().readByte();
                    String result = packet.getDataInput().readUTF();
                    Effect.instance.resultMessage = result;
                    // A success byte of 1 gives result state 1 and any other value gives 2 here,
                    // while the alchemy and skill results below use 3 instead.
                    if(successRate == 1) {
                        Effect.instance.resultState = 1;
                    } else {
                        Effect.instance.resultState = 2;
                    }
                } else if(commandType == 13){
                    (AlchemyPanel.instance = new AlchemyPanel((byte) 8, -1)).open(GameState.mainScreen);
                } else if(commandType == 14){
                    byte slotNo = packet.getDataInput().readByte();
                    short itemId = packet.getDataInput().readShort();
                    byte itemType = packet.getDataInput().readByte();
                    short itemWeight = packet.getDataInput().readShort();
                    GameItem targetTem;
                    if((targetTem = GameItem.find(itemType, itemId, Player.inventory)) != null) {
                        // An equipment item (type 3) keeps its own grade in the copy, and every
                        // other type gets 5 in that field. If the item is not in the inventory,
                        // the slot keeps its previous content.
                        byte slot = targetTem.grade;
                        if(itemType != 3) {
                            slot = 5;
                        }

                        GameItem copyItem = new GameItem(itemType, targetTem.category, targetTem.iconIndex, itemWeight, slot, targetTem.rarity);
                        Effect.slots[slotNo] = copyItem;
                    }
                } else if(commandType == 15){
                    // Clears every slot of the shared array, not only the ones filled by the last
                    // command.
                    for(int i = 0; i < Effect.slots.length; i++) {
                        Effect.slots[i] = null;
                    }
                } else if(commandType == 16){
                    String resultMessage = packet.getDataInput().readUTF();
                    GameState.showMessage(resultMessage);
                } else if(commandType == 17){
                    byte successRate2 = packet.getDataInput().readByte();
                    String result2 = packet.getDataInput().readUTF();
                    AlchemyPanel.instance.resultMessage = result2;
                    if(successRate2 == 1) {
                        AlchemyPanel.instance.resultState = 1;
                    } else {
                        AlchemyPanel.instance.resultState = 3;
                    }
                } else if(commandType == 19){
                    byte successRate3 = packet.getDataInput().readByte();
                    AlchemyPanel.instance.successRate = successRate3;
                } else if(commandType == 8){
                    (UpgradeSkillScreen.instance = new UpgradeSkillScreen()).resetSkillSlots();
                    UpgradeSkillScreen.instance.open(GameState.mainScreen);
                } else if(commandType == 9){
                    byte slotNo2 = packet.getDataInput().readByte();
                    short itemId2 = packet.getDataInput().readShort();
                    byte itemType2 = packet.getDataInput().readByte();
                    short itemWeight2 = packet.getDataInput().readShort();
                    // Type 104 is looked up in the skill table instead of the inventory, gets 0 in
                    // the grade field, and returns once it is placed.
                    if(itemType2 == 104) {
                        GameItem weightItem = SkillItem.findById(itemId2);
                        GameItem copyItem2 = new GameItem(itemType2, weightItem.category, weightItem.iconIndex, itemWeight2, (byte)0, weightItem.rarity);
                        Effect.slots[slotNo2] = copyItem2;
                        return;
                    }

                    GameItem targetTem2;
                    if((targetTem2 = GameItem.find(itemType2, itemId2, Player.inventory)) != null) {
                        byte slot2 = targetTem2.grade;
                        if(itemType2 != 3) {
                            slot2 = 5;
                        }

                        GameItem copyItem3 = new GameItem(itemType2, targetTem2.category, targetTem2.iconIndex, itemWeight2, slot2, targetTem2.rarity);
                        Effect.slots[slotNo2] = copyItem3;
                    }
                } else if(commandType == 10){
                    for(int i = 0; i < Effect.slots.length; i++) {
                        Effect.slots[i] = null;
                    }
                } else if(commandType == 11){
                    String message = packet.getDataInput().readUTF();
                    GameState.showMessage(message);
                } else if(commandType == 12){
                    byte successRateCmd12 = packet.getDataInput().readByte();
                    String resultMsg3 = packet.getDataInput().readUTF();
                    UpgradeSkillScreen.instance.resultMessage = resultMsg3;
                    if(successRateCmd12 == 1) {
                        UpgradeSkillScreen.instance.resultState = 1;
                    } else {
                        UpgradeSkillScreen.instance.resultState = 3;
                    }
                }
            } else {
                try {
                    PacketBuffer buffer = packet;
                    String resultString = buffer.getDataInput().readUTF();
                    byte itemCount = buffer.getDataInput().readByte();
                    // One extra element holds the result item at the end. With 3 ingredients the
                    // array has length 4: indexes 0 to 2 hold the ingredients and index 3 holds
                    // the result.
                    GameItem[] resultItems = new GameItem[itemCount + 1];

                    // Load items
                    for(int i = 0; i < itemCount; i++) {
                        short typeId = buffer.getDataInput().readShort();
                        short itemId = buffer.getDataInput().readShort();
                        byte subTypeId = buffer.getDataInput().readByte();
                        short quantity = buffer.getDataInput().readShort();

                        // Each ingredient record is a short, a short, a byte and a short. The
                        // second short is stored as requiredAmount, and the kind is copied from a
                        // matching inventory item when the player holds one.
                        GameItem loadedItem = new GameItem(subTypeId, quantity, typeId);
                        loadedItem.requiredAmount = itemId;
                        resultItems[i] = loadedItem;

                        GameItem itemData = GameItem.find(subTypeId, typeId, Player.inventory);
                        if(itemData != null) {
                            loadedItem.kind = itemData.kind;
                        }
                    }

                    // Load result item
                    int goldCost = buffer.getDataInput().readInt();
                    // Cost fields follow the ingredient list: a gold int, a success short and an
                    // extra int. Then come the result item's id, kind, type, amount and the
                    // success byte.
                    short successRate = buffer.getDataInput().readShort();
                    int extraCost = buffer.getDataInput().readInt();
                    short resultId = buffer.getDataInput().readShort();
                    short kindVal = buffer.getDataInput().readShort();
                    byte resultItemType = buffer.getDataInput().readByte();
                    short resultItemAmount = buffer.getDataInput().readShort();
                    byte resultSuccessByte = buffer.getDataInput().readByte();

                    GameItem resultItem = new GameItem(resultItemType, resultItemAmount, resultId);
                    resultItem.kind = kindVal;
                    resultItems[resultItems.length - 1] = resultItem;

                    // The new effect replaces any earlier instance, and the count passed here
                    // matches the number of ingredient entries in the array.
                    Effect.instance = new Effect((byte) 20, itemCount);

                    Effect.setRequirements(resultSuccessByte, goldCost, successRate, extraCost);

                    Effect.instance.setItems(resultItems);
                    Effect.instance.title = resultString;
                    Effect.instance.open(GameState.mainScreen);
                } catch (Exception ex) {
                    // Failures inside the recipe read are logged here, so they never reach the
                    // outer catch.
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Streams voice data in chunks. Action 2 appends one length-prefixed chunk, creating and
     * resetting the buffer on first use; action 3 resets the buffer and shows it; action 1 closes
     * the dialog. A chunk of four bytes is sent as a length byte of 4 followed by the four data
     * bytes. Failures are dropped silently.
     */
    public static void handleSoundEvent(PacketBuffer packetBuffer) {
        try {
            byte action = packetBuffer.getDataInput().readByte();
            new StringBuffer(" cmdEvent action = ").append(action).toString();
            if(action == 2) {
                if(GameState.voiceData == null) {
                    (GameState.voiceData = new VoiceData()).reset();
                }

                byte length;
                byte[] data = new byte[length = packetBuffer.getDataInput().readByte()];

                for(int i = 0; i < length; ++i) {
                    data[i] = packetBuffer.getDataInput().readByte();
                }

                GameState.voiceData.append(data);
            } else if(action == 3) {
                if(GameState.voiceData == null) {
                    GameState.voiceData = new VoiceData();
                }

                GameState.voiceData.reset();
                GameState.showDialog(GameState.voiceData);
            } else if(action == 1) {
                GameState.closeDialog();
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Reads a grid type byte and then an action byte; the grid type is used only when the grid is
     * first created. Action 2 patches cells from pairs of a short and a byte, action 3 replaces
     * every row and shows the dialog, and action 1 closes it.
     */
    public static void handleTileData(PacketBuffer packetBuffer) {
        try {
            byte gridType = packetBuffer.getDataInput().readByte();
            byte action = packetBuffer.getDataInput().readByte();
            if(action == 2) {
                if(GameState.gridData == null) {
                    (GameState.gridData = new GridData(gridType)).setRows((short[][])null);
                }

                byte count;
                short[] cells = new short[count = packetBuffer.getDataInput().readByte()];
                byte[] values = new byte[count];

                for(int i = 0; i < count; ++i) {
                    cells[i] = packetBuffer.getDataInput().readShort();
                    values[i] = packetBuffer.getDataInput().readByte();
                }

                GameState.gridData.setCells(cells, values);
            } else if(action == 3) {
                if(GameState.gridData == null) {
                    GameState.gridData = new GridData(gridType);
                }

                short rowCount;
                // Rows are jagged, and each one is prefixed by its own short length; 2 rows of
                // lengths 3 and 1 take 2 + (2 + 6) + (2 + 2) = 14 bytes.
                short[][] rows = new short[rowCount = packetBuffer.getDataInput().readShort()][];

                for(int i = 0; i < rowCount; ++i) {
                    short rowLength = packetBuffer.getDataInput().readShort();
                    rows[i] = new short[rowLength];

                    for(int j = 0; j < rowLength; ++j) {
                        rows[i][j] = packetBuffer.getDataInput().readShort();
                    }
                }

                GameState.gridData.setRows(rows);
                GameState.showDialog(GameState.gridData);
            } else if(action == 1) {
                GameState.closeDialog();
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Copies the bytes that available() reports into a separate stream, so each loader reads only
     * this payload. Type 4 loads and refreshes equipment, 1 loads the chat log, 98 loads collision
     * data, 97 loads anchors, and 96 stores one description.
     */
    public static void handleDataPacket2(PacketBuffer packetBuffer) {
        try {
            byte dataType = packetBuffer.getDataInput().readByte();
            byte[] data = new byte[packetBuffer.getDataInput().available()];
            packetBuffer.getDataInput().read(data);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(byteStream);
            if(dataType == 4) {
                EquipItem.load(stream, (byte)4);
                EquipItem.refreshAll();
            } else if(dataType == 1) {
                ChatLog.load(stream);
            } else if(dataType == 98) {
                Collision.load(stream);
                // Each collision load resets the counter to 30 and lowers loadCount by one.
                counter = 30;
                Collision.loadCount--;
            } else if(dataType == 97) {
                Anchor2.load(stream);
            } else if(dataType == 96) {
                byte key = stream.readByte();
                String description = stream.readUTF();
                // The description is cached under the key byte as decimal text, so key -3 is
                // stored as "-3", and the item layout is then recomputed.
                GameItem.descCache.put(new StringBuffer().append(key).toString(), description);
                ItemData.updateLayout();
            }
        } catch (Exception e) {
            ;
        }

    }
}
