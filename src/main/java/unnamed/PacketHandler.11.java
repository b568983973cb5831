/*
 * Decodes incoming packets and writes the results into shared static game state: the loaded map
 * and player, archive, record and shop dialogs, actors, the tab window, the tool bar, the item
 * action and skill upgrade panels, and the voice and grid data. Each handler reads fields one
 * after another from the single stream behind buffer.input(), so the order and width of every read
 * must match the sender's layout; one missed or extra read shifts every later field. Every handler
 * wraps its reads in a try block that prints or ignores an exception, so a short or malformed
 * packet leaves behind whatever fields were already set. Several message types only work after
 * another type has created the object they update.
 */
package unnamed;

public final class PacketHandler extends BaseHandler {
    /**
     * Five rows of three consecutive ids running from 212 to 226, indexed by row first and then by
     * position within the row.
     */
    private short[][] buffEffectIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public PacketBuffer connection = null;
    private static short extraValue;
    public static GameImage[] menuItems;

    /**
     * Applies a map load. The tile is looked up first, keyed by the decimal text of tileId (42
     * becomes "42"). The body is then read in this order: layout byte, group byte, two position
     * shorts, four stat ints, flag byte, mode byte, two layer bytes and a scene byte, plus a pair
     * table and a name when the new mode is 3. A missing tile is reported and the method returns
     * before any body field is read.
     */
    public final void handleMapLoad(PacketBuffer buffer, short tileId) {
        try {
            // These resets run before the tile lookup, so they take effect even when the tile is
            // missing and the method returns early.
            Game.hud.clear();
            GameWorldScreen.resetMatch();

            TileData tile;
            if ((tile = (TileData) TileData.shared.get(new StringBuffer().append(tileId).toString())) == null) {
                Messenger.instance().reportMissing(tileId);
                return;
            }

            Game.mapState.currentId = tileId;
            // The hint is emptied here and only set to the tile label once every read has
            // succeeded, so a failure partway through leaves it empty.
            Cursor.hint = "";
            Game.hud.layoutMode = buffer.input().readByte();

            byte groupId = buffer.input().readByte();
            ((Actor) GameWorldScreen.playerData).target = null;
            GameWorldScreen.playerData.posX = buffer.input().readShort();
            GameWorldScreen.playerData.posY = buffer.input().readShort();
            // The spawn point is set to the position just read, so a fresh load always starts with
            // spawn and position equal.
            GameWorldScreen.playerData.spawnX = GameWorldScreen.playerData.posX;
            GameWorldScreen.playerData.spawnY = GameWorldScreen.playerData.posY;
            GameWorldScreen.playerData.statA = buffer.input().readInt();
            GameWorldScreen.playerData.statB = buffer.input().readInt();
            GameWorldScreen.playerData.statC = buffer.input().readInt();
            GameWorldScreen.playerData.statD = buffer.input().readInt();

            byte flagOne = buffer.input().readByte();
            if (Config.mode == 3) {
                GameWorldScreen.playerData.hidden = false;
            } else if (Config.mode == 4) {
                ResourceLoader.load(ResourceLoader.defaultSet);
            }

            // The new mode is stored first and then tested; the 60 tick buff timer is set only
            // when the new mode is 1 and isSpecialScene() also holds.
            if ((Config.mode = buffer.input().readByte()) == 1 && isSpecialScene()) {
                GameWorldScreen.timerBuffs = 60;
            }
            // A flag of 1 marks an in-game map: map bytes come from the tile, and the particle
            // list is rebuilt from the tile's point map. For ids 157, 159 and 161 the list stays
            // empty after the clear.
            if (flagOne == 1) {
                Config.inGame = true;
                Game.mapState.setBytes(tile.secondaryBytes);
                Game.hud.mapData = tile.primaryBytes;
                Config.particles.clear();
                if (Game.mapState.currentId != 157 && Game.mapState.currentId != 159 && Game.mapState.currentId != 161) {
                    for (int i = 0; i < tile.pointMap.size(); i++) {
                        Particle particle = (Particle) tile.pointMap.get(i);
                        Config.particles.add(particle);
                    }
                }
            }

            int i;
            // A flag of 0 leaves the game and may start a mode specific scene. Any flag other than
            // 0 or 1 leaves Config.inGame as it was.
            if (flagOne == 0) {
                Config.inGame = false;
                if (Config.mode == 5) {
                    setupLayout(false);
                } else if (Config.mode == 8) {
                    EventScene.start();
                } else if (Config.mode == 12) {
                    Tutorial.start();
                }
            }

            // Set for every flag value once the tile is known, so ready becomes true even when the
            // map was not entered.
            GameFlags.layerId = tile.layer;
            GameFlags.tileId = tile.tileId;
            GameFlags.ready = true;
            if (flagOne == 1) {
                Game.mainScreen.setMode(groupId);
            }

            // The scene byte is read before the layer test, so the stream advances by three bytes
            // whichever branch runs. A negative lower byte or offline play clears the lower layer;
            // lower 2 with upper 5 gives Command(2, 5).
            byte lower = buffer.input().readByte();
            byte upper = buffer.input().readByte();
            GameFlags.sceneKind = buffer.input().readByte();
            if (lower < 0 || Game.offline) {
                GameWorldScreen.lowerLayer = null;
            } else {
                GameWorldScreen.lowerLayer = new Command(lower, upper);
            }

            // The pair table has size rows of two bytes each, so a size of 3 reads six bytes,
            // followed by the player name as a UTF string.
            if (Config.mode == 3) {
                Messenger.instance().reset((byte) 0);
                LocalPlayer.targetMode = LocalPlayer.idleState;

                byte size = buffer.input().readByte();
                Actor.pairs = PairGrid.newPairArray(size, 2);

                for (i = 0; i < size; i++) {
                    for (int j = 0; j < 2; j++) {
                        Actor.pairs[i][j] = buffer.input().readByte();
                    }
                }
                LocalPlayer.playerName = buffer.input().readUTF();
            }

            Cursor.hint = tile.label;

            // Mode 4 builds a new inventory at the player's position and facing and sets the upper
            // layer to Command(4, 0) unless offline. Otherwise an in-game map outside mode 5 drops
            // the inventory and clears the upper layer; outside the game, or in mode 5, both stay
            // as they were.
            if (Config.mode == 4) {
                GameWorldScreen.playerData.inventory = new Inventory(((Actor) GameWorldScreen.playerData).sprite, GameWorldScreen.playerData.posX, GameWorldScreen.playerData.posY, 0, (byte) GameWorldScreen.playerData.facing);
                GameWorldScreen.playerData.setState(4, 3);
                GameWorldScreen.playerData.stance = 4;

                if (!Game.offline) {
                    GameWorldScreen.upperLayer = new Command((byte) 4, (byte) 0);
                }
            } else if (Config.inGame && Config.mode != 5) {
                GameWorldScreen.playerData.inventory = null;
                GameWorldScreen.playerData.setState(7, 7);
                GameWorldScreen.upperLayer = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads a single style byte; a failed read is swallowed and the cursor keeps its current
     * style.
     */
    public static void handleCursorChange(PacketBuffer buffer) {
        try {
            Cursor.setStyle(buffer.input().readByte());
        } catch (Exception exception) {
            // ignored
        }
    }

    /**
     * Type 0 opens a titled archive dialog built from count entries. Type 1 changes the status
     * byte of one entry already in ArchiveDialog.archive. Other types read nothing more.
     */
    public static void handleArchiveUpdate(PacketBuffer buffer) {
        try {
            byte type = buffer.input().readByte();
            if (type == 0) {
                String title = buffer.input().readUTF();
                byte count = buffer.input().readByte();
                ObjectList items = new ObjectList();

                for (int i = 0; i < count; i++) {
                    // Java evaluates arguments left to right, so the stream is read as UTF, UTF,
                    // int, int, short, byte, in the order the constructor takes them.
                    items.add(new ArchiveItem(buffer.input().readUTF(), buffer.input().readUTF(), buffer.input().readInt(), buffer.input().readInt(), buffer.input().readShort(), buffer.input().readByte()));
                }

                ArchiveDialog archiveDialog;
                Game.push(archiveDialog = Game.show(title, items));
            } else if (type == 1) {
                byte index = buffer.input().readByte();

                // An index outside the current archive returns before the status byte is read, so
                // that byte stays unread in the stream.
                if (ArchiveDialog.archive == null || index < 0 || index >= ArchiveDialog.archive.size()) {
                    return;
                }

                ArchiveItem archiveItem;
                (archiveItem = (ArchiveItem) ArchiveDialog.archive.get(index)).status = buffer.input().readByte();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads count records, each a kind byte, then a number of UTF strings that depends on the
     * kind, then a level byte. Kinds 0 and 2 carry two strings, kind 1 carries four, and any other
     * kind carries none and gets no texts array. For example, kinds 1 then 0 read 1+4+1 and then
     * 1+2+1 fields.
     */
    public static void handleRecordList(PacketBuffer buffer) {
        try {
            ObjectList records = new ObjectList();

            byte count = buffer.input().readByte();
            for (int i = 0; i < count; i++) {
                ItemRecord record;
                (record = new ItemRecord()).kind = buffer.input().readByte();
                if (record.kind == 0 || record.kind == 2) {
                    record.texts = new String[2];
                    record.texts[0] = buffer.input().readUTF();
                    record.texts[1] = buffer.input().readUTF();
                } else if (record.kind == 1) {
                    record.texts = new String[4];
                    record.texts[0] = buffer.input().readUTF();
                    record.texts[1] = buffer.input().readUTF();
                    record.texts[2] = buffer.input().readUTF();
                    record.texts[3] = buffer.input().readUTF();
                }
                record.level = buffer.input().readByte();
                records.add(record);
            }

            // One window is shown after all records are read; a count of zero shows none.
            if (count > 0) {
                ChoiceDialog choice;
                Game.push(choice = Game.show(records));
            }
        } catch (Exception exception) {
            // ignored
        }
    }

    /**
     * Reads a bank id and a slot count, then one short, byte, byte triple per element of the slots
     * array the SlotBank constructor creates. The bank is stored in the entry cache under the
     * decimal text of the id, so bank 7 is stored as "7".
     */
    public static void handleSlotBank(PacketBuffer buffer) {
        try {
            short bankId = buffer.input().readShort();
            byte count = buffer.input().readByte();
            SlotBank bank = new SlotBank(count);
            for (int i = 0; i < bank.slots.length; i++) {
                bank.slots[i] = new Slot();
                bank.slots[i].itemId = buffer.input().readShort();
                bank.slots[i].count = buffer.input().readByte();
                bank.slots[i].state = buffer.input().readByte();
            }

            CacheLoader.entryCache.put(new StringBuffer().append(bankId).toString(), bank);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Looks up the actor with kind 0, reads a stamp int and a pose byte, and maps the pose to a
     * state code. Pose 1 gives 6, poses 2 and 3 give 1, any other pose up to 10 gives 4, and
     * anything above 10 keeps 0. So pose 7 gives 4 and pose 11 gives 0. An unknown actor returns
     * before the stamp is read.
     */
    public static void handleActorState(PacketBuffer buffer) {
        try {
            Actor actor;
            short readShort = buffer.input().readShort();
            if ((actor = Actor.findActor(readShort, (byte) 0)) == null) {
                return;
            }

            // Resetting to 0 first is what leaves poses above 10 at state 0.
            actor.stateCode = 0;
            actor.stamp = buffer.input().readInt();
            byte pose = buffer.input().readByte();
            if (pose == 1) {
                actor.stateCode = 6;
            } else if (pose == 2 || pose == 3) {
                actor.stateCode = 1;
            } else if (pose <= 10) {
                actor.stateCode = 4;
            }
        } catch (Exception exception) {
            // ignored
        }
    }

    /**
     * The title is read for every mode. Mode 0 shows the sell and drop lists, mode 1 shows a shop
     * of count entries, and mode 2 makes sure the main screen is active and then opens a titled
     * window.
     */
    public static void handleShopDialog(PacketBuffer buffer) {
        try {
            byte mode = buffer.input().readByte();
            String title = buffer.input().readUTF();

            if (mode == 0) {
                ObjectList lists = new ObjectList();
                lists.add(InventoryTab.sellList);
                lists.add(InventoryTab.dropList);
                Game.show(title, lists, true);
            } else if (mode == 1) {
                ObjectList list = new ObjectList();
                byte count = buffer.input().readByte();

                for (int i = 0; i < count; i++) {
                    byte kind = buffer.input().readByte();
                    String name = buffer.input().readUTF();
                    short price = buffer.input().readShort();
                    Item item;
                    (item = new Item(kind, (short) i, price, (short) 0, (byte) 0, (byte) 0)).name = name;
                    list.add(item);
                }

                BaseScreen2 shopScreen;
                (shopScreen = new BaseScreen2()).init(title, list, null, true);
                Game.show(shopScreen);
            } else if (mode == 2) {
                if (Game.currentScreen != Game.mainScreen) {
                    Game.mainScreen.enter();
                }

                Game.openWindow(title);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The flag byte is read before the null check, so the stream advances by the same amount
     * whether or not an actor with kind 2 is found.
     */
    public static void handleActorFlag(PacketBuffer buffer) {
        try {
            Actor actor;
            short readShort = buffer.input().readShort();
            actor = Actor.findActor(readShort, (byte) 2);
            byte flagByte = buffer.input().readByte();
            if (actor == null) {
                return;
            }
            actor.flagByte = flagByte;
            actor.refreshFlags();
        } catch (Exception exception) {
            // ignored
        }
    }

    /**
     * The id short is read before the kind byte because arguments are evaluated left to right. The
     * value short is also read before the null check, so the read length does not depend on the
     * lookup.
     */
    public static void handleActorValue(PacketBuffer buffer) {
        try {
            Actor actor = Actor.findActor(buffer.input().readShort(), buffer.input().readByte());
            short readShort = buffer.input().readShort();
            if (actor == null) {
                return;
            }
            actor.valueShort = readShort;
            actor.sourceId = Game.lastSource;
        } catch (Exception exception) {
            // ignored
        }
    }

    /**
     * Event 0 stores the value only for an actor in the same group as the player, and event 6
     * passes it to applyExtra. Other event types read both fields and change nothing.
     */
    public static void handleActorEvent(PacketBuffer buffer) {
        try {
            Actor actor;
            if ((actor = Actor.findActor(buffer.input().readShort(), buffer.input().readByte())) == null) {
                return;
            }

            byte eventType = buffer.input().readByte();
            short value = buffer.input().readShort();
            if (actor.groupId == GameWorldScreen.playerData.groupId && eventType == 0) {
                actor.extraStat = value;
            }

            if (eventType == 6) {
                actor.applyExtra(value);
            }
        } catch (Exception exception) {
            // ignored
        }
    }

    /**
     * Handles tab window messages. Type 2 builds the window, types 3 and 9 fill a tab of an
     * existing window, and type 8 shows a byte blob. Types 3 and 9 return without reading further
     * when no tab screen exists yet.
     */
    public final void handleTabWindow(PacketBuffer buffer) {
        try {
            byte packetType = buffer.input().readByte();

            if (packetType == 2) {
                // Centres a panel 130 pixels wider than BaseScreen.panelWidth using integer
                // division. For example, halfWidth 120 and panelWidth 150 give 120 - 140 = -20,
                // which is clamped to 0.
                int tabX = GameCanvas.halfWidth - (BaseScreen.panelWidth + 130) / 2;
                if (tabX < 0) {
                    tabX = 0;
                }

                Game.tabScreen = new TabScreen(tabX, (byte) 0);

                ObjectList buttons = new ObjectList();
                buttons.add(new ButtonItem(Strings.labelBuy, null, Game.tabScreen, (byte) 0));

                // setTabs receives the list while it holds only the buy button; the add calls that
                // follow extend that same list object.
                Game.tabScreen.setTabs(buttons);
                buttons.add(new ButtonItem(Strings.labelSell, null, Game.tabScreen, (byte) 1));
                buttons.add(new ButtonItem(Strings.labelGive, null, Game.tabScreen, (byte) 2));
                buttons.add(new ButtonItem(Strings.labelUse, null, Game.tabScreen, (byte) 5));
                buttons.add(new ButtonItem(Strings.labelDrop, null, Game.tabScreen, (byte) 6));
                buttons.add(new ButtonItem(Strings.labelClose, null, Game.tabScreen, (byte) 3));

                (Game.inventoryTab = new InventoryTab(Strings.labelTitle, LocalPlayer.inventory, (byte) 5, tabX)).buildButtons();

                buttons.add(Game.inventoryTab);
                // The index is set before the screen is entered and the tab selected, so selection
                // starts at the first tab.
                Game.tabScreen.tabIndex = 0;
                Game.tabScreen.enterFrom(Game.mainScreen);
                Game.tabScreen.selectTab();
                return;
            }

            if (packetType == 3) {
                if (Game.tabScreen == null) {
                    return;
                }
                byte tabIndex = buffer.input().readByte();
                short itemCount = buffer.input().readShort();
                ObjectList items = new ObjectList();

                // Each entry is a readMonster record followed by a jump int, a duration int and a
                // visibility byte, read in that order.
                for (int i = 0; i < itemCount; i++) {
                    Item item;
                    item = readMonster(buffer);
                    item.jump = buffer.input().readInt();
                    item.setDuration(buffer.input().readInt());
                    item.visible = buffer.input().readByte();
                    items.add(item);
                }

                Game.tabScreen.updateTab(tabIndex, items);
                return;
            }

            if (packetType == 8) {
                // Only the length byte is consumed here; the blob gets that many zero bytes and no
                // data bytes are read from the stream.
                byte[] byteData = new byte[buffer.input().readByte()];
                for (int i = 0; i < byteData.length; i++) {
                    byteData[i] = 0;
                }

                ByteBlob byteBlob;
                (byteBlob = new ByteBlob()).setData(byteData, (byte) 1);
                Game.show(byteBlob);
                return;
            }

            if (packetType == 9) {
                if (Game.tabScreen == null) {
                    return;
                }
                byte tabIndex = buffer.input().readByte();
                short itemCount = buffer.input().readShort();
                ObjectList items = new ObjectList();

                // Each entry starts with a type byte: type 3 goes to readMonster and every other
                // type to readItemRecord.
                for (int i = 0; i < itemCount; i++) {
                    Item item = null;
                    byte itemType = buffer.input().readByte();

                    if (itemType == 3) {
                        item = readMonster(buffer);
                    } else {
                        // readItemRecord returns null for types other than 4 and 7, and when a
                        // read fails; a null entry's trailing fields are read past and the entry
                        // is left out of the list.
                        item = readItemRecord(buffer, itemType);
                    }

                    if (item == null) {
                        buffer.input().readInt();
                        buffer.input().readInt();
                        buffer.input().readByte();
                        continue;
                    }

                    item.jump = buffer.input().readInt();
                    item.setDuration(buffer.input().readInt());
                    item.visible = buffer.input().readByte();
                    items.add(item);
                }

                Game.tabScreen.updateTab(tabIndex, items);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Always reads three shorts first, even for types it does not build, so the caller's stream
     * position is the same for every type. The value named quantity is the lookup key: the
     * registry id for type 4, and the decimal text key into Item.cacheU for type 7. The value
     * named itemId becomes effectD. For a replaceable type 4 entry whose createList call returns
     * false, the new item is also appended to ItemRegistry.registry.
     */
    private static Item readItemRecord(PacketBuffer buffer, byte type) {
        Item outInstance = null;
        try {
            short itemId = buffer.input().readShort();
            short quantity = buffer.input().readShort();
            short rank = buffer.input().readShort();

            if (type == 4) {
                ItemRegistry registry = ItemRegistry.findById(quantity);
                Item newItem;
                (newItem = new Item(type, registry.index, quantity)).effectD = itemId;
                newItem.rank = rank;
                newItem.name = registry.name;
                newItem.displayName = registry.name;

                if (!registry.replaceable) {
                    newItem.addLines(registry.description);
                } else if (!newItem.createList(registry.codeC)) {
                    ItemRegistry.registry.add(newItem);
                }

                outInstance = newItem;
            } else if (type == 7) {
                Item consumable = (ConsumableItem) Item.cacheU.get(new StringBuffer().append(quantity).toString());
                Item newItem = new Item(type, consumable.index, quantity);
                newItem.effectD = itemId;
                newItem.rank = rank;
                newItem.name = consumable.name;
                newItem.displayName = consumable.name;
                newItem.addLines(consumable.description);
                outInstance = newItem;
            }
        } catch (Exception exception) {
            // ignored
        }
        return outInstance;
    }

    /**
     * Dispatches on a dialog type byte. Type 20 creates the tool bar and 21 updates it; 13 creates
     * the item action panel and 17 and 19 update it; 8 creates the skill upgrade screen and 12
     * updates it. Types 14 and 9 fill one tool bar slot, 15 and 10 clear every slot, and 16 and 11
     * open an info window. An update that arrives before its create type fails on a null instance
     * and is printed by the outer catch.
     */
    public final void handleDialogUpdate(PacketBuffer buffer) {
        try {
            byte dialogType = buffer.input().readByte();
            if (dialogType == 20) {
                // The inner catch prints type 20 failures itself, so a failure there never reaches
                // the outer handler.
                try {
                    PacketBuffer packetBuffer = buffer;
                    String dialogTitle = packetBuffer.input().readUTF();

                    byte itemCount = packetBuffer.input().readByte();
                    // One extra element holds the result item, so itemCount 3 gives four slots:
                    // indices 0 to 2 are offered items and index 3 is the result.
                    Item[] npcItems = new Item[itemCount + 1];

                    for (int i = 0; i < itemCount; i++) {
                        short serial = packetBuffer.input().readShort();
                        short avail = packetBuffer.input().readShort();
                        byte opcode = packetBuffer.input().readByte();
                        short target = packetBuffer.input().readShort();

                        Item npcItem;
                        (npcItem = new Item(opcode, target, serial)).maxHits = avail;
                        npcItems[i] = npcItem;

                        Item stored;
                        // When the local inventory holds a matching item, its rank is copied onto
                        // the offered item.
                        if ((stored = Item.findByCategory(opcode, serial, LocalPlayer.inventory)) != null) {
                            npcItem.rank = stored.rank;
                        }
                    }

                    int firstAmount = packetBuffer.input().readInt();
                    short firstCount = packetBuffer.input().readShort();
                    int secondAmount = packetBuffer.input().readInt();
                    short resultSerial = packetBuffer.input().readShort();
                    short resultRank = packetBuffer.input().readShort();
                    byte resultType = packetBuffer.input().readByte();
                    short resultTarget = packetBuffer.input().readShort();
                    byte directionType = packetBuffer.input().readByte();

                    Item result;
                    (result = new Item(resultType, resultTarget, resultSerial)).rank = resultRank;
                    npcItems[npcItems.length - 1] = result;

                    // A new tool bar replaces any earlier one; configure runs before setItems and
                    // before the screen is entered.
                    ToolBar.current = new ToolBar((byte) 20, itemCount);
                    ToolBar.configure(directionType, firstAmount, firstCount, secondAmount);
                    ToolBar.current.setItems(npcItems);
                    ToolBar.current.label = dialogTitle;
                    ToolBar.current.enterFrom(Game.mainScreen);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (dialogType == 21) {
                // Any state other than 1 maps to 2.
                byte state = buffer.input().readByte();
                String title = buffer.input().readUTF();
                ToolBar.current.title = title;
                if (state == 1) {
                    ToolBar.current.state = 1;
                } else {
                    ToolBar.current.state = 2;
                }
            } else if (dialogType == 13) {
                ItemActionPanel.instance = new ItemActionPanel((byte) 8, -1);
                ItemActionPanel.instance.enterFrom(Game.mainScreen);
            } else if (dialogType == 14) {
                // Copies an inventory item into tool bar slot slot with the quantity from the
                // packet. The slot type is kept from the inventory item only for style 3 and is
                // otherwise 5, so style 2 gives 5. When no inventory item matches, the slot is
                // left as it was; an out-of-range slot throws and is printed by the outer catch.
                byte slot = buffer.input().readByte();
                short index = buffer.input().readShort();
                byte styleId = buffer.input().readByte();
                short qty = buffer.input().readShort();

                Item baseItem;
                if ((baseItem = Item.findByCategory(styleId, index, LocalPlayer.inventory)) != null) {
                    byte slotType = baseItem.slotT;
                    if (styleId != 3) {
                        slotType = 5;
                    }

                    Item clone = new Item(styleId, baseItem.kind, baseItem.index, qty, slotType, baseItem.plus);
                    ToolBar.items[slot] = clone;
                }
            } else if (dialogType == 15) {
                for (int i = 0; i < ToolBar.items.length; i++) {
                    ToolBar.items[i] = null;
                }
            } else if (dialogType == 16) {
                String info = buffer.input().readUTF();
                Game.openWindow(info);
            } else if (dialogType == 17) {
                // Any value other than 1 sets state 3.
                byte athletic = buffer.input().readByte();
                String status = buffer.input().readUTF();
                ItemActionPanel.instance.title = status;
                if (athletic == 1) {
                    ItemActionPanel.instance.state = 1;
                } else {
                    ItemActionPanel.instance.state = 3;
                }
            } else if (dialogType == 19) {
                byte progress = buffer.input().readByte();
                ItemActionPanel.instance.percent = progress;
            } else if (dialogType == 8) {
                SkillUpgradeScreen.instance = new SkillUpgradeScreen();
                SkillUpgradeScreen.instance.initSlots();
                SkillUpgradeScreen.instance.enterFrom(Game.mainScreen);
            } else if (dialogType == 9) {
                byte slot = buffer.input().readByte();
                short index = buffer.input().readShort();
                byte styleId = buffer.input().readByte();
                short qty = buffer.input().readShort();

                // Style 104 takes its data from the skill lookup with slot type 0; every other
                // style follows the same inventory copy as type 14.
                if (styleId == 104) {
                    Item skillRef = Skill.findById(index);
                    Item skillItem = new Item(styleId, skillRef.kind, skillRef.index, qty, (byte) 0, skillRef.plus);
                    ToolBar.items[slot] = skillItem;
                } else {
                    Item baseItem;
                    if ((baseItem = Item.findByCategory(styleId, index, LocalPlayer.inventory)) != null) {
                        byte slotType = baseItem.slotT;
                        if (styleId != 3) {
                            slotType = 5;
                        }

                        Item clone = new Item(styleId, baseItem.kind, baseItem.index, qty, slotType, baseItem.plus);
                        ToolBar.items[slot] = clone;
                    }
                }
            } else if (dialogType == 10) {
                for (int i = 0; i < ToolBar.items.length; i++) {
                    ToolBar.items[i] = null;
                }
            } else if (dialogType == 11) {
                String info = buffer.input().readUTF();
                Game.openWindow(info);
            } else if (dialogType == 12) {
                byte state = buffer.input().readByte();
                String title = buffer.input().readUTF();
                SkillUpgradeScreen.instance.title = title;
                if (state == 1) {
                    SkillUpgradeScreen.instance.state = 1;
                } else {
                    SkillUpgradeScreen.instance.state = 3;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Action 2 appends a data block: the voice data is created and reset only if absent, then a
     * length byte and that many bytes are read. Action 3 creates the data if absent, always resets
     * it, and pushes it. Action 1 clears pending commands.
     */
    public static void handleVoiceEvent(PacketBuffer buffer) {
        try {
            byte action = buffer.input().readByte();
            new StringBuffer(" cmdEvent action = ").append(action).toString();
            if (action == 2) {
                if (Game.voiceData == null) {
                    (Game.voiceData = new VoiceData()).reset();
                }
                byte[] byteData = new byte[buffer.input().readByte()];

                for (int i = 0; i < byteData.length; i++) {
                    byteData[i] = buffer.input().readByte();
                }

                Game.voiceData.setData(byteData);
            } else if (action == 3) {
                if (Game.voiceData == null) {
                    Game.voiceData = new VoiceData();
                }
                Game.voiceData.reset();
                Game.push(Game.voiceData);
            } else if (action == 1) {
                Game.clearCommands();
            }
        } catch (Exception exception) {
            // ignored
        }
    }

    /**
     * The column byte is read for every action but only used when grid data must be created, so an
     * existing grid keeps its column count. Action 2 reads a count byte and then interleaved
     * pairs, so a count of 2 reads short, byte, short, byte. Action 3 reads a row count short,
     * then for each row a length short followed by that many shorts, replaces the rows and pushes
     * the grid. Action 1 clears pending commands.
     */
    public static void handleGridUpdate(PacketBuffer buffer) {
        try {
            byte columns = buffer.input().readByte();
            byte action = buffer.input().readByte();
            if (action == 2) {
                if (Game.gridData == null) {
                    (Game.gridData = new GridData(columns)).setRows((short[][]) null);
                }
                short[] ids = new short[buffer.input().readByte()];
                byte[] amounts = new byte[ids.length];

                for (int i = 0; i < ids.length; i++) {
                    ids[i] = buffer.input().readShort();
                    amounts[i] = buffer.input().readByte();
                }

                Game.gridData.setCells(ids, amounts);
            } else if (action == 3) {
                if (Game.gridData == null) {
                    Game.gridData = new GridData(columns);
                }
                short[][] grid = new short[buffer.input().readShort()][];

                for (int i = 0; i < grid.length; i++) {
                    grid[i] = new short[buffer.input().readShort()];

                    for (int j = 0; j < grid[i].length; j++) {
                        grid[i][j] = buffer.input().readShort();
                    }
                }

                Game.gridData.setRows(grid);
                Game.push(Game.gridData);
            } else if (action == 1) {
                Game.clearCommands();
            }
        } catch (Exception exception) {
            // ignored
        }
    }
}
