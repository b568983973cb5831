/*
 * Decodes server messages into client game state. Each handler reads fields from the packet's
 * input stream in a fixed wire order, then writes the results into shared static state such as
 * GameState, GameScreen, Constants, ActionPanel and ItemCache, or opens a dialog or screen.
 * Several handlers read a subcommand byte first and branch on it, and the rest of the layout
 * depends on that branch. Read failures are caught inside each handler: some print the stack trace
 * and some return silently, so a bad packet leaves whatever state was already written. loadMap
 * needs the map's DataMap to be cached already, and it asks the server for the map when it is not.
 */
package game9;

public final class PacketHandler extends BaseHandler {
    /**
     * Five rows of three consecutive short ids, running from 212 to 226.
     */
    private short[][] idleAnimIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};

    public PacketBuffer connection = null;
    private static short pendingId;

    public static MenuItem[] menuItems;

    /**
     * Reads in this order: next scene byte, entry byte, position shorts, four stat ints, scene
     * flag byte, new scene type byte, two action bytes, mode byte, then for scene type 3 a pair
     * table and a UTF name. If the map is not cached, nothing is read from the packet, so the
     * caller must not expect the packet to be consumed.
     */
    public final void loadMap(PacketBuffer packet, short mapId) {
        try {
            GameState.sceneManager.reset();
            GameScreen.resetWorld();
            DataMap map;
            // The cache key is the decimal text of the id, so map 157 is looked up as "157".
            if ((map = (DataMap) DataMap.cache.get(new StringBuffer().append(mapId).toString())) == null) {
                // Map data not cached yet: ask the server for it first
                Network.get().requestMap(mapId);
                return;
            }
            GameState.mapState.mapId = mapId;
            // Clears the text first; it is set to the map label only after every read below has
            // succeeded, so a failed read leaves it empty.
            GameState2.pendingText = "";
            GameState.sceneManager.nextScene = packet.getInputStream().readByte();
            // Held back and passed to mainScreen.enter later, and only when the scene flag is 1.
            byte readByte = packet.getInputStream().readByte();
            ((Actor) GameScreen.hero).target = null;
            GameScreen.hero.posX = packet.getInputStream().readShort();
            GameScreen.hero.posY = packet.getInputStream().readShort();
            // The start position is copied from the position just read, so both begin equal.
            GameScreen.hero.startX = GameScreen.hero.posX;
            GameScreen.hero.startY = GameScreen.hero.posY;
            GameScreen.hero.statA = packet.getInputStream().readInt();
            GameScreen.hero.statB = packet.getInputStream().readInt();
            GameScreen.hero.statC = packet.getInputStream().readInt();
            GameScreen.hero.statD = packet.getInputStream().readInt();
            byte readByte1 = packet.getInputStream().readByte();
            // This still tests the previous scene type, because the new value is stored further
            // down, so hiding the hero or loading pending resources reacts to the scene being
            // left.
            if (Constants.sceneType == 3) {
                GameScreen.hero.visible = false;
            } else if (Constants.sceneType == 4) {
                ResourceLoader.load(ResourceLoader.pending);
            }
            // The new scene type is stored whatever the result; the 60 tick load timer is set only
            // for type 1 when isSpecialScene also holds.
            if ((Constants.sceneType = packet.getInputStream().readByte()) == 1 && isSpecialScene()) {
                GameScreen.loadTimer = 60;
            }
            // Flag 1 enters the scene using the cached map's header, payload and point list. The
            // item panel is cleared every time, but it is refilled only for maps other than 157,
            // 159 and 161, which stay empty.
            if (readByte1 == 1) {
                Constants.inScene = true;
                GameState.mapState.setHeader(map.header);
                GameState.sceneManager.label = map.payload;
                Constants.itemPanel.clear();
                if (GameState.mapState.mapId != 157 && GameState.mapState.mapId != 159 && GameState.mapState.mapId != 161) {
                    for (int i = 0; i < map.pointMap.size(); i++) {
                        Particle particle = (Particle) map.pointMap.get(i);
                        Constants.itemPanel.add(particle);
                    }
                }
            }
            // Flag 0 leaves the scene, and scene types 5, 8 and 12 then open their own views; any
            // other flag value leaves inScene as it was.
            if (readByte1 == 0) {
                Constants.inScene = false;
                if (Constants.sceneType == 5) {
                    initScrollLayout(false);
                } else if (Constants.sceneType == 8) {
                    EventScene.open();
                } else if (Constants.sceneType == 12) {
                    Tutorial.open();
                }
            }
            // Both values come from the cached map, not from the packet, so GameScene.mapId holds
            // map.version rather than the requested id.
            GameScene.fadeLevel = map.kind;
            GameScene.mapId = map.version;
            GameScene.paused = true;
            if (readByte1 == 1) {
                GameState.mainScreen.enter(readByte);
            }
            // All three bytes are read on every path to keep the stream aligned; a negative first
            // byte, such as -1, or offline play clears the pending action.
            byte readByte2 = packet.getInputStream().readByte();
            byte readByte3 = packet.getInputStream().readByte();
            GameScene.mode = packet.getInputStream().readByte();
            if (readByte2 >= 0 && !GameState.offline) {
                GameScreen.pendingAction = new ActionData(readByte2, readByte3);
            } else {
                GameScreen.pendingAction = null;
            }
            // Tests the newly read scene type. The table has one row per count, with two bytes per
            // row, so a count of 3 reads 6 bytes before the UTF name.
            if (Constants.sceneType == 3) {
                Network.get().setStage((byte) 0);
                Player.stage = Player.defaultStage;
                byte readByte4;
                Actor.pairTable = IntMatrixFactory.newIntPairs(readByte4 = packet.getInputStream().readByte(), 2);
                for (int i = 0; i < readByte4; i++) {
                    for (int j = 0; j < 2; j++) {
                        Actor.pairTable[i][j] = packet.getInputStream().readByte();
                    }
                }
                Player.displayName = packet.getInputStream().readUTF();
            }
            GameState2.pendingText = map.label;
            // Scene type 4 puts the hero on a new Item built from its sprite, position and
            // direction and sets stage 4; the pending scene is queued only when online, and both
            // paths return early.
            if (Constants.sceneType == 4) {
                GameScreen.hero.currentItem = new Item(((Actor) GameScreen.hero).spriteId, GameScreen.hero.posX, GameScreen.hero.posY, 0, (byte) GameScreen.hero.dir);
                GameScreen.hero.moveTo(4, 3);
                GameScreen.hero.stage = 4;
                if (!GameState.offline) {
                    GameScreen.pendingScene = new ActionData((byte) 4, (byte) 0);
                    return;
                }
                return;
            }
            // Out of scene, or in scene type 5, the hero's item and pending scene are left
            // untouched.
            if (!Constants.inScene || Constants.sceneType == 5) {
                return;
            }
            GameScreen.hero.currentItem = null;
            GameScreen.hero.moveTo(7, 7);
            GameScreen.pendingScene = null;
            return;
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Passes one status byte on; a read failure is ignored without output.
     */
    public static void handleStatus(PacketBuffer packet) {
        try {
            GameState2.setStatus(packet.getInputStream().readByte());
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Subcommand 0 opens a new archive list, 1 changes the flag of one entry in the list already
     * open, and any other value is ignored with nothing further read.
     */
    public static void handleItemUpdate2(PacketBuffer packet) {
        try {
            byte readByte;
            if ((readByte = packet.getInputStream().readByte()) == 0) {
                String title = packet.getInputStream().readUTF();
                byte readByte1 = packet.getInputStream().readByte();
                ObjectList items = new ObjectList();
                for (int i = 0; i < readByte1; i++) {
                    // Java evaluates the arguments left to right, so each entry is read as UTF,
                    // UTF, int, int, short, byte.
                    items.add(new ArchiveItem(packet.getInputStream().readUTF(), packet.getInputStream().readUTF(), packet.getInputStream().readInt(), packet.getInputStream().readInt(), packet.getInputStream().readShort(), packet.getInputStream().readByte()));
                }
                ArchiveListDialog dialog;
                GameState.open(dialog = GameState.openArchive(title, items));
                return;
            } else if (readByte != 1) {
                return;
            } else {
                // Update the flag of one entry in the open archive list
                byte readByte1 = packet.getInputStream().readByte();
                // A negative index such as -1, an index at or past the end, or no open archive
                // returns before the flag byte is read.
                if (ArchiveListDialog.archive == null || readByte1 < 0 || readByte1 >= ArchiveListDialog.archive.size()) {
                    return;
                }
                ArchiveItem item;
                (item = (ArchiveItem) ArchiveListDialog.archive.get(readByte1)).flagValue = packet.getInputStream().readByte();
                return;
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Record layouts 0 and 2 carry two texts and layout 1 carries four; any other layout carries
     * no texts and leaves texts unset, but its state byte is still read.
     */
    public static void handleOptions(PacketBuffer packet) {
        try {
            ObjectList options = new ObjectList();
            byte readByte = packet.getInputStream().readByte();
            for (int i = 0; i < readByte; i++) {
                ItemRecord record;
                (record = new ItemRecord()).layout = packet.getInputStream().readByte();
                if (record.layout == 0 || record.layout == 2) {
                    record.texts = new String[2];
                    record.texts[0] = packet.getInputStream().readUTF();
                    record.texts[1] = packet.getInputStream().readUTF();
                } else if (record.layout == 1) {
                    record.texts = new String[4];
                    record.texts[0] = packet.getInputStream().readUTF();
                    record.texts[1] = packet.getInputStream().readUTF();
                    record.texts[2] = packet.getInputStream().readUTF();
                    record.texts[3] = packet.getInputStream().readUTF();
                }
                // Read for every record whatever its layout, since it follows the texts on the
                // wire.
                record.state = packet.getInputStream().readByte();
                options.add(record);
            }
            ItemSet itemSet;
            // This opens one dialog after the loop, with the full list of records read. A count of
            // zero opens nothing.
            if (readByte > 0) {
                GameState.open(itemSet = GameState.openItemSet(options));
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads a key short and a slot count, then one id short, count byte and state byte per slot,
     * four bytes each, and stores the table in ItemCache under the decimal text of the key.
     */
    public static void handleStoreUpdate(PacketBuffer packet) {
        try {
            short readShort = packet.getInputStream().readShort();
            byte readByte = packet.getInputStream().readByte();
            SlotTable table = new SlotTable(readByte);
            // The loop runs over the slots array as SlotTable sized it from the count byte.
            for (int i = 0; i < table.slots.length; i++) {
                table.slots[i] = new Slot();
                table.slots[i].id = packet.getInputStream().readShort();
                table.slots[i].count = packet.getInputStream().readByte();
                table.slots[i].state = packet.getInputStream().readByte();
            }
            ItemCache.cache.put(new StringBuffer().append(readShort).toString(), table);
            return;
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Looks up a type 0 actor; when none matches it returns before the owner and status are read.
     * Otherwise mode is reset to 0 and then mapped: status 1 gives 6, status 2 or 3 gives 1,
     * status above 10 keeps 0, and anything else, 0 or 4 to 10 or negative, gives 4.
     */
    public static void handleUnitStatus(PacketBuffer packet) {
        try {
            short readShort;
            Actor actor;
            if ((actor = Actor.find((int) (readShort = packet.getInputStream().readShort()), (byte) 0)) == null) {
                return;
            } else {
                actor.mode = 0;
                actor.owner = packet.getInputStream().readInt();
                byte readByte;
                if ((readByte = packet.getInputStream().readByte()) == 1) {
                    actor.mode = 6;
                    return;
                } else if (readByte == 2 || readByte == 3) {
                    actor.mode = 1;
                    return;
                } else if (readByte > 10) {
                    return;
                } else {
                    actor.mode = 4;
                    return;
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Subcommand 0 shows the bag and bank buttons, 1 shows a menu built from the packet, and 2
     * shows a notice; the title is read before the branch on every path.
     */
    public static void handleGroupUpdate(PacketBuffer packet) {
        try {
            byte readByte = packet.getInputStream().readByte();
            String title = packet.getInputStream().readUTF();
            if (readByte == 0) {
                ObjectList items;
                (items = new ObjectList()).add(InventoryTab.bagButton);
                items.add(InventoryTab.bankButton);
                GameState.openDialog(title, items, true);
                return;
            } else if (readByte == 1) {
                ObjectList items = new ObjectList();
                byte readByte1 = packet.getInputStream().readByte();
                // Each entry is a kind byte, a label and a short; the loop index becomes the
                // item's second constructor argument, so entries are numbered 0, 1, 2 in packet
                // order.
                for (int i = 0; i < readByte1; i++) {
                    byte readByte2 = packet.getInputStream().readByte();
                    String label = packet.getInputStream().readUTF();
                    short readShort = packet.getInputStream().readShort();
                    Item2 item;
                    (item = new Item2(readByte2, (short) i, readShort, (short) 0, (byte) 0, (byte) 0)).label = label;
                    items.add(item);
                }
                ActionMenu2 menu;
                (menu = new ActionMenu2()).setContent(title, items, null, true);
                GameState.display(menu);
                return;
            } else if (readByte != 2) {
                return;
            } else {
                // The main screen is cleared only while another screen is active, before the
                // notice is shown.
                if (GameState.activeScreen != GameState.mainScreen) {
                    GameState.mainScreen.clear();
                }
                GameState.showNotice(title);
                return;
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Unlike handleUnitStatus, the flag byte is read before the null check, so the packet is read
     * in full even when no type 2 actor matches.
     */
    public static void handleEntityFlag(PacketBuffer packet) {
        try {
            short readShort;
            Actor actor = Actor.find((int) (readShort = packet.getInputStream().readShort()), (byte) 2);
            byte readByte = packet.getInputStream().readByte();
            if (actor == null) {
                return;
            } else {
                actor.flag = readByte;
                // Called after the new flag is stored, so it sees the updated value.
                actor.onFlagChanged();
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handleEntityValue(PacketBuffer packet) {
        try {
            // The id short and then the type byte are read as arguments, left to right.
            Actor actor = Actor.find((int) packet.getInputStream().readShort(), packet.getInputStream().readByte());
            // Read before the null check so the whole record is read whether or not the actor
            // exists.
            short readShort = packet.getInputStream().readShort();
            if (actor == null) {
                return;
            }
            actor.effectId = readShort;
            // The effect is stamped with the current GameState.seq.
            actor.seq = GameState.seq;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * A missing actor returns before the kind byte and value short are read.
     */
    public static void handleEntityState(PacketBuffer packet) {
        try {
            Actor actor;
            if ((actor = Actor.find((int) packet.getInputStream().readShort(), packet.getInputStream().readByte())) == null) {
                return;
            } else {
                byte readByte = packet.getInputStream().readByte();
                short readShort = packet.getInputStream().readShort();
                // Kind 0 updates the counter only for actors in the hero's group; kind 6 applies
                // the value through setValue. Other kinds change nothing.
                if (actor.groupId == GameScreen.hero.groupId && readByte == 0) {
                    actor.counter = readShort;
                }
                if (readByte != 6) {
                    return;
                }
                actor.setValue(readShort);
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Subcommand 2 builds the tabbed screen, 3 and 9 refill one of its tabs, 8 shows a byte blob,
     * and other values are ignored.
     */
    public final void handleWindow(PacketBuffer packet) {
        try {
            byte readByte;
            if ((readByte = packet.getInputStream().readByte()) == 2) {
                int x;
                // Centers a panel of width panelHeight + 130 on halfWidth and clamps it at 0; with
                // halfWidth 100 and panelHeight 110 the result is 100 - 120 = -20, so it becomes
                // 0.
                if ((x = GameCanvas.halfWidth - (Colors.panelHeight + 130) / 2) < 0) {
                    x = 0;
                }
                GameState.currentScreen = new SkillTabScreen(x, (byte) 0);
                ObjectList tabs = new ObjectList();
                // Tabs are added with type ids 0, 1, 2, 5, 6 and 3 in that order, then the
                // inventory tab, which is built with id 5.
                tabs.add(new ItemListView(Strings.tabLabel0, null, GameState.currentScreen, (byte) 0));
                GameState.currentScreen.setTabs(tabs);
                tabs.add(new ItemListView(Strings.tabLabel1, null, GameState.currentScreen, (byte) 1));
                tabs.add(new ItemListView(Strings.tabLabel2, null, GameState.currentScreen, (byte) 2));
                tabs.add(new ItemListView(Strings.tabLabel5, null, GameState.currentScreen, (byte) 5));
                tabs.add(new ItemListView(Strings.tabLabel6, null, GameState.currentScreen, (byte) 6));
                tabs.add(new ItemListView(Strings.tabLabel3, null, GameState.currentScreen, (byte) 3));
                (GameState.inventoryTab = new InventoryTab(Strings.inventoryLabel, Player.inventory, (byte) 5, x)).initButtons();
                tabs.add(GameState.inventoryTab);
                // The first tab is chosen before the screen is entered and the tab is selected.
                GameState.currentScreen.selectedIndex = 0;
                GameState.currentScreen.enterFrom(GameState.mainScreen);
                GameState.currentScreen.selectTab();
                return;
            } else if (readByte == 3) {
                // Without an open screen it returns at once, and the tab type, count and entries
                // are left unread.
                if (GameState.currentScreen == null) {
                    return;
                } else {
                    byte readByte1 = packet.getInputStream().readByte();
                    short readShort = packet.getInputStream().readShort();
                    ObjectList items = new ObjectList();
                    // Each entry is a character entry followed by a flags int, a duration int and
                    // a sort order byte.
                    for (int i = 0; i < readShort; i++) {
                        Item2 item;
                        (item = readCharacterEntry(packet)).flags = packet.getInputStream().readInt();
                        item.setDuration(packet.getInputStream().readInt());
                        item.sortOrder = packet.getInputStream().readByte();
                        items.add(item);
                    }
                    GameState.currentScreen.refreshTabsByType(readByte1, items);
                    return;
                }
            } else if (readByte == 8) {
                byte readByte1;
                // Only the count comes from the packet, and the blob is loaded with that many zero
                // bytes; a negative count throws and is caught below.
                byte[] bytes = new byte[readByte1 = packet.getInputStream().readByte()];
                for (int i = 0; i < readByte1; i++) {
                    bytes[i] = 0;
                }
                ByteBlob blob;
                (blob = new ByteBlob()).load(bytes, (byte) 1);
                GameState.display(blob);
                return;
            } else if (readByte == 9) {
                if (GameState.currentScreen == null) {
                    return;
                } else {
                    byte readByte1 = packet.getInputStream().readByte();
                    short readShort = packet.getInputStream().readShort();
                    ObjectList items = new ObjectList();
                    // Each entry starts with a type byte that picks the layout of the rest.
                    for (int i = 0; i < readShort; i++) {
                        byte readByte2 = packet.getInputStream().readByte();
                        Object entry = null;
                        Item2 item;
                        // Type 3 entries use the character entry layout, others the slot layout
                        if (readByte2 == 3) {
                            item = readCharacterEntry(packet);
                        } else {
                            item = readSlot(packet, readByte2);
                        }
                        // readSlot returns null for types other than 4 and 7 or on failure; such
                        // an entry's trailing fields are read past and the entry is left out.
                        if (item == null) {
                            packet.getInputStream().readInt();
                            packet.getInputStream().readInt();
                            packet.getInputStream().readByte();
                            continue;
                        }
                        item.flags = packet.getInputStream().readInt();
                        item.setDuration(packet.getInputStream().readInt());
                        item.sortOrder = packet.getInputStream().readByte();
                        items.add(item);
                    }
                    GameState.currentScreen.refreshTabsByType(readByte1, items);
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads three shorts, a position, an id and a power, for every type, so six bytes are used
     * even when the type is neither 4 nor 7 and null is returned. A failed lookup, such as an id
     * missing from the image cache, throws and also returns null.
     */
    private static Item2 readSlot(PacketBuffer packet, byte type) {
        try {
            short readShort = packet.getInputStream().readShort();
            short readShort1 = packet.getInputStream().readShort();
            short readShort2 = packet.getInputStream().readShort();
            Item2 item = null;
            if (type == 4) {
                ImageCache entry = ImageCache.findEntry(readShort1);
                (item = new Item2(type, entry.itemId, readShort1)).pos = readShort;
                item.power = readShort2;
                item.label = entry.name;
                item.displayName = entry.name;
                // Deferred entries try to load the image from their source and are queued in
                // ImageCache.waiting if that fails; other entries take the cached image directly.
                if (entry.deferred) {
                    // Queue the item until its image can be loaded
                    if (!item.tryLoadImage(entry.source)) {
                        ImageCache.waiting.add(item);
                    }
                } else {
                    item.setImage(entry.image);
                }
            } else if (type == 7) {
                // The shop cache is keyed by the decimal text of the id.
                Item2 shopItem = (ShopItem) Item2.cacheB.get(new StringBuffer().append(readShort1).toString());
                (item = new Item2(type, shopItem.itemId, readShort1)).pos = readShort;
                item.power = readShort2;
                item.label = shopItem.label;
                item.displayName = shopItem.label;
                item.setImage(shopItem.image);
            }
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Branches on a subcommand byte. Subcommands 20 and 21 drive ActionPanel, 13, 17 and 19 drive
     * ItemActionPanel, and 8 and 12 drive SkillUpgradeScreen. Each follow-up step dereferences the
     * static instance that its opening subcommand created, so a follow-up arriving first throws
     * and is printed by the outer catch.
     */
    public final void handleScriptCommand(PacketBuffer packet) {
        try {
            byte readByte;
            if ((readByte = packet.getInputStream().readByte()) == 20) {
                PacketBuffer source = packet;
                try {
                    String title = source.getInputStream().readUTF();
                    byte readByte1;
                    // One extra slot at the end holds the result item
                    Item2[] items = new Item2[(readByte1 = source.getInputStream().readByte()) + 1];
                    for (int i = 0; i < readByte1; i++) {
                        // Each input is an id short, a cooldown short, a kind byte and a further
                        // short passed as the item id.
                        short readShort = source.getInputStream().readShort();
                        short readShort1 = source.getInputStream().readShort();
                        byte readByte2 = source.getInputStream().readByte();
                        short readShort2 = source.getInputStream().readShort();
                        Item2 item;
                        (item = new Item2(readByte2, readShort2, readShort)).cooldownMs = readShort1;
                        items[i] = item;
                        Item2 owned;
                        // When the player already owns a matching item, its power is copied;
                        // otherwise the constructor default stays.
                        if ((owned = Item2.findByKind(readByte2, readShort, Player.inventory)) != null) {
                            item.power = owned.power;
                        }
                    }
                    // The trailing fields are read in wire order, but the last byte is passed
                    // first to configure, ahead of the int, short and int read before it.
                    int readInt = source.getInputStream().readInt();
                    short readShort = source.getInputStream().readShort();
                    int readInt1 = source.getInputStream().readInt();
                    short readShort1 = source.getInputStream().readShort();
                    short readShort2 = source.getInputStream().readShort();
                    byte readByte2 = source.getInputStream().readByte();
                    short readShort3 = source.getInputStream().readShort();
                    byte readByte3 = source.getInputStream().readByte();
                    Item2 item;
                    (item = new Item2(readByte2, readShort3, readShort1)).power = readShort2;
                    items[items.length - 1] = item;
                    // The panel is created with type 20 and the input count, before its static
                    // configuration and items are set.
                    ActionPanel.current = new ActionPanel((byte) 20, readByte1);
                    ActionPanel.configure(readByte3, readInt, readShort, readInt1);
                    ActionPanel.current.setItems(items);
                    ActionPanel.current.title = title;
                    ActionPanel.current.enter(GameState.mainScreen);
                    return;
                } catch (Exception e) {
                    Exception error = e;
                    e.printStackTrace();
                    return;
                }
            } else if (readByte == 21) {
                byte readByte1 = packet.getInputStream().readByte();
                String text = packet.getInputStream().readUTF();
                ActionPanel.current.text = text;
                // Flag 1 sets mode 1; any other flag sets mode 2.
                if (readByte1 == 1) {
                    ActionPanel.current.mode = 1;
                    return;
                }
                ActionPanel.current.mode = 2;
                return;
            } else if (readByte == 13) {
                (ItemActionPanel.instance = new ItemActionPanel((byte) 8, -1)).enter(GameState.mainScreen);
                return;
            } else if (readByte == 14) {
                byte readByte1 = packet.getInputStream().readByte();
                short readShort = packet.getInputStream().readShort();
                byte readByte2 = packet.getInputStream().readByte();
                short readShort1 = packet.getInputStream().readShort();
                Item2 owned;
                if ((owned = Item2.findByKind(readByte2, readShort, Player.inventory)) != null) {
                    // Kind 3 keeps the owned item's rarity, and every other kind is shown with
                    // rarity 5.
                    byte rarity = owned.rarity;
                    if (readByte2 != 3) {
                        rarity = 5;
                    }
                    Item2 slotItem = new Item2(readByte2, owned.kind, owned.itemId, readShort1, rarity, owned.extra);
                    // The slot index comes straight from the packet; an index outside itemSlots
                    // throws and is printed by the outer catch.
                    ActionPanel.itemSlots[readByte1] = slotItem;
                    return;
                }
                // When nothing matching is owned, the slot keeps its previous item.
                return;
            } else if (readByte == 15) {
                for (int i = 0; i < ActionPanel.itemSlots.length; i++) {
                    ActionPanel.itemSlots[i] = null;
                }
                return;
            } else if (readByte == 16) {
                String text;
                GameState.showNotice(text = packet.getInputStream().readUTF());
                return;
            } else if (readByte == 17) {
                byte readByte1 = packet.getInputStream().readByte();
                String text = packet.getInputStream().readUTF();
                ItemActionPanel.instance.text = text;
                // Flag 1 sets mode 1, and any other flag sets mode 3, where ActionPanel would use
                // 2.
                if (readByte1 == 1) {
                    ItemActionPanel.instance.mode = 1;
                    return;
                }
                ItemActionPanel.instance.mode = 3;
                return;
            } else if (readByte == 19) {
                byte readByte1 = packet.getInputStream().readByte();
                // The raw byte is stored as the percent, with no range check.
                ItemActionPanel.instance.percent = readByte1;
                return;
            } else if (readByte == 8) {
                (SkillUpgradeScreen.instance = new SkillUpgradeScreen()).resetItemArray();
                SkillUpgradeScreen.instance.enter(GameState.mainScreen);
                return;
            } else if (readByte == 9) {
                byte readByte1 = packet.getInputStream().readByte();
                short readShort = packet.getInputStream().readShort();
                byte readByte2 = packet.getInputStream().readByte();
                short readShort1 = packet.getInputStream().readShort();
                // Kind 104 is looked up among equipment by id instead of in the inventory, and the
                // slot item gets rarity 0.
                if (readByte2 == 104) {
                    Item2 equip = EquipItem.findById(readShort);
                    Item2 slotItem = new Item2(readByte2, equip.kind, equip.itemId, readShort1, (byte) 0, equip.extra);
                    ActionPanel.itemSlots[readByte1] = slotItem;
                    return;
                }
                Item2 owned;
                if ((owned = Item2.findByKind(readByte2, readShort, Player.inventory)) != null) {
                    byte rarity = owned.rarity;
                    if (readByte2 != 3) {
                        rarity = 5;
                    }
                    Item2 slotItem = new Item2(readByte2, owned.kind, owned.itemId, readShort1, rarity, owned.extra);
                    ActionPanel.itemSlots[readByte1] = slotItem;
                    return;
                }
                return;
            } else if (readByte == 10) {
                for (int i = 0; i < ActionPanel.itemSlots.length; i++) {
                    ActionPanel.itemSlots[i] = null;
                }
                return;
            } else if (readByte == 11) {
                String text;
                GameState.showNotice(text = packet.getInputStream().readUTF());
                return;
            } else if (readByte != 12) {
                return;
            } else {
                byte readByte1 = packet.getInputStream().readByte();
                String text = packet.getInputStream().readUTF();
                SkillUpgradeScreen.instance.text = text;
                if (readByte1 == 1) {
                    SkillUpgradeScreen.instance.mode = 1;
                    return;
                }
                SkillUpgradeScreen.instance.mode = 3;
                return;
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Subcommand 2 plays a block of bytes, 3 resets and opens the voice view, 1 clears all views,
     * and others are ignored.
     */
    public static void handleCmdEvent(PacketBuffer packet) {
        try {
            byte readByte = packet.getInputStream().readByte();
            new StringBuffer(" cmdEvent action = ").append(readByte).toString();
            if (readByte == 2) {
                // The voice object is reset only when it is first created here, so an existing one
                // keeps its state between plays, while subcommand 3 resets it every time.
                if (GameState.voice == null) {
                    (GameState.voice = new VoiceData()).reset();
                }
                byte readByte1;
                // The length byte is followed by that many data bytes, all copied before play.
                byte[] data = new byte[readByte1 = packet.getInputStream().readByte()];
                for (int i = 0; i < readByte1; i++) {
                    data[i] = packet.getInputStream().readByte();
                }
                GameState.voice.play(data);
                return;
            } else if (readByte == 3) {
                if (GameState.voice == null) {
                    GameState.voice = new VoiceData();
                }
                GameState.voice.reset();
                GameState.open(GameState.voice);
                return;
            } else if (readByte != 1) {
                return;
            } else {
                GameState.clearAll();
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The first byte is used only when the grid is created here; once GridData exists it is read
     * and ignored. The second byte picks the subcommand.
     */
    public static void handleGridUpdate(PacketBuffer packet) {
        try {
            byte readByte = packet.getInputStream().readByte();
            byte readByte1;
            if ((readByte1 = packet.getInputStream().readByte()) == 2) {
                if (GameState.gridData == null) {
                    (GameState.gridData = new GridData(readByte)).setCells((short[][]) null);
                }
                byte readByte2;
                // Subcommand 2 sends pairs of an id short and a value byte, so a count of 4 reads
                // 12 bytes.
                short[] ids = new short[readByte2 = packet.getInputStream().readByte()];
                byte[] values = new byte[readByte2];
                for (int i = 0; i < readByte2; i++) {
                    ids[i] = packet.getInputStream().readShort();
                    values[i] = packet.getInputStream().readByte();
                }
                GameState.gridData.update(ids, values);
                return;
            } else if (readByte1 == 3) {
                if (GameState.gridData == null) {
                    GameState.gridData = new GridData(readByte);
                }
                short readShort;
                // Rows can differ in length: each row sends its own length short, then its cells.
                // Two rows of 3 and 1 cells read 2 + (2 + 6) + (2 + 2) = 14 bytes.
                short[][] cells = new short[readShort = packet.getInputStream().readShort()][];
                for (int i = 0; i < readShort; i++) {
                    short readShort1 = packet.getInputStream().readShort();
                    cells[i] = new short[readShort1];
                    for (int j = 0; j < readShort1; j++) {
                        cells[i][j] = packet.getInputStream().readShort();
                    }
                }
                GameState.gridData.setCells(cells);
                // The grid is opened only after the full cell table is in place.
                GameState.open(GameState.gridData);
                return;
            } else if (readByte1 != 1) {
                return;
            } else {
                GameState.clearAll();
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

}
