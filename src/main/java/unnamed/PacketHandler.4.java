/*
 * Decodes server update packets into the local player's inventory and chest lists, currencies,
 * stats, HP/MP and combat status. updateInventory and updateChest both go through handleUpdate,
 * which reads an action byte and a category byte, then calls a per-category reader (readEntity,
 * readMonster, readNpc, readEquipment). Each reader consumes a fixed field sequence from the
 * packet's input stream and builds one list entry. State is shared through static fields on
 * LocalPlayer, GameWorldScreen.playerData, ShopTab and TabScreen, which the handlers change and
 * mark for UI refresh. Fields must be read in exactly the order they were written, because the
 * stream carries no field markers.
 */
package unnamed;

public final class PacketHandler extends BaseHandler {
    public PacketBuffer connection = null;

    // action: 0 replaces a whole category, 1 adds or replaces one entry, 2 removes one entry,
    // 3 updates currencies and stats, 6 updates limits
    private void handleUpdate(PacketBuffer packet, ObjectList list, byte mode) {
        // The mode byte selects the list-specific extras. 100 (inventory) adds skill-bar cleanup,
        // the extra currency and bonus fields, and the partyFull reset; 99 (chest) adds the
        // pathRange update. Any exception prints its trace and abandons the rest of the packet,
        // but updates already applied stay in place.
        try {
            // Every action starts with the action byte followed by the category byte, so these two
            // reads must stay first and in this order.
            byte action = packet.input().readByte();
            byte kind = packet.input().readByte();
            if (action == 0) {
                // Action 0 first removes every entry of this category, so the incoming entries
                // become the whole category. The count is a signed byte, so it ranges from -128 to
                // 127, and a negative count runs no iterations. A reader returning null just skips
                // that entry.
                Item.removeByCategory(kind, list);

                byte length = packet.input().readByte();

                // Categories 4 and 8 share readEntity, which gets the category passed through. For
                // any category other than 3, 4, 5, 7 and 8, only the count is read and nothing is
                // added.
                if (kind == 4 || kind == 8) {
                    for (int i = 0; i < length; i++) {
                        ItemRegistry data = null;
                        if ((data = readEntity(packet, false, kind)) != null) {
                            list.add(data);
                        }
                    }
                } else if (kind == 3) {
                    for (int i = 0; i < length; i++) {
                        ItemSlot data = null;
                        if ((data = readMonster(packet)) != null) {
                            list.add(data);
                        }
                    }
                } else if (kind == 5) {
                    for (int i = 0; i < length; i++) {
                        ShopEntry data = null;
                        if ((data = readNpc(packet)) != null) {
                            list.add(data);
                        }
                    }
                } else if (kind == 7) {
                    for (int i = 0; i < length; i++) {
                        ConsumableItem data = null;
                        if ((data = readEquipment(packet, false)) != null) {
                            list.add(data);
                        }
                    }
                }
            } else if (action == 1) {
                // Action 1 carries a single entry. If its reader returns null, the method returns
                // at once, which also skips the reloadTab flag and the sort at the end.
                Item data = null;

                if (kind == 4 || kind == 8) {
                    if ((data = readEntity(packet, false, kind)) == null) return;
                } else if (kind == 3) {
                    if ((data = readMonster(packet)) == null) return;
                } else if (kind == 5) {
                    if ((data = readNpc(packet)) == null) return;
                } else if (kind == 7) {
                    if ((data = readEquipment(packet, false)) == null) return;
                }

                // data stays null for any category outside 3, 4, 5, 7 and 8. Nothing is added in
                // that case, but refreshFlag is still set.
                if (data != null) {
                    Item old = null;
                    // Entries are matched by category plus data.kind. A match is replaced at the
                    // old entry's index, which keeps list order; otherwise the new entry is
                    // appended.
                    if ((old = Item.findByCategory(kind, data.kind, list)) == null) {

                        list.add(data);
                    } else {
                        list.set(data, list.indexOf(old));
                    }
                }
                ShopTab.refreshFlag = true;
            } else if (action == 2) {
                // Action 2 names the entry to remove by a short id. Before removal its rank is set
                // to 0 and isLocked to true, so any other reference to the same object sees those
                // values.
                short kind2 = packet.input().readShort();
                Item data;
                if ((data = Item.findByCategory(kind, kind2, list)) != null) {
                    data.rank = 0;
                    data.isLocked = true;
                    list.remove(data);
                }
                // Only for inventory category 4, every skill-bar slot whose item has the removed
                // kind is emptied. This runs even when no list entry matched.
                if (mode == 100 && kind == 4) {
                    for (int x = 0; x < LocalPlayer.skillBars.length; x++) {
                        for (int y = 0; y < LocalPlayer.skillBars[x].length; y++) {
                            TileSlot slot = LocalPlayer.skillBars[x][y];
                            if (slot.item != null && slot.item.kind == kind2) {
                                slot.item = null;
                            }
                        }
                    }
                }
                if (Game.currentState == Game.worldState)
                    Game.mapScreen.refresh();


            } else if (action == 3) {
                // Gold (long) and coins (int) are read in both modes, but only mode 100 uses them
                // and reads the regen and bonus fields after them. In chest packets the three stat
                // ints therefore follow coins directly.
                long gold = packet.input().readLong();
                int coins = packet.input().readInt();
                if (mode == 100) {
                    short regenCounter = packet.input().readShort();
                    boolean hasBuff = false;
                    // The floating text shows the signed difference from the old value, which is
                    // why the new value is stored only later. For example, old gold 500 and new
                    // 350 gives "-150". Where it appears depends on the current state.
                    if (GameWorldScreen.playerData.gold != gold) {

                        String text;
                        if (GameWorldScreen.playerData.gold > gold) {
                            text = "-" + (GameWorldScreen.playerData.gold - gold);
                        } else text = "+" + (gold - GameWorldScreen.playerData.gold);
                        if (Game.currentState == Game.worldState || Game.currentState == Game.listState) {
                            TabScreen.addEffect(text, BaseScreen.hudX - 20, BaseScreen.hudY + 10, (byte) 10, WHITE, 0);
                        } else if (Game.currentState == Game.menuState) {
                            GameWorldScreen.addBubbleWithIcon(text, GameWorldScreen.playerData.posX, GameWorldScreen.playerData.posY-GameWorldScreen.playerData.spriteHeight, (byte) 10, WHITE, 0);
                        }

                    }
                    // Coins follow the same pattern as gold but with a different last argument.
                    // Only coins also add a popup on the lucky wheel screen.
                    if (GameWorldScreen.playerData.coins != coins) {

                        String text;
                        if (GameWorldScreen.playerData.coins > coins) {
                            text = "-" + (GameWorldScreen.playerData.coins - coins);
                        } else text = "+" + (coins - GameWorldScreen.playerData.coins);
                        if (Game.currentState == Game.worldState || Game.currentState == Game.listState) {
                            TabScreen.addEffect(text, BaseScreen.hudX - 20, BaseScreen.hudY + 23, (byte) 10, WHITE, 1);
                        } else if (Game.currentState == Game.menuState) {
                            GameWorldScreen.addBubbleWithIcon(text, GameWorldScreen.playerData.posX, GameWorldScreen.playerData.posY-GameWorldScreen.playerData.spriteHeight, (byte) 10, WHITE, 1);
                            Cursor.animTicks = 40;
                            Cursor.animFrame = 0;
                        } else if (Game.currentState == LuckyWheelScreen.instance) {
                            LuckyWheelScreen.instance.addPopup(text, BaseScreen.hudX - 10, BaseScreen.hudY + 36, (byte) 10, WHITE, 1);
                        }

                    }
                    // Only a drop in regenCounter is shown, and only while the menu state is
                    // current.
                    if (LocalPlayer.regenCounter > regenCounter && Game.currentState == Game.menuState) {
                        GameWorldScreen.addBubbleWithIcon("-" + (LocalPlayer.regenCounter - regenCounter), GameWorldScreen.playerData.posX, GameWorldScreen.playerData.posY-GameWorldScreen.playerData.spriteHeight, (byte) 10, WHITE, 2);
                        Cursor.animTicks = 40;
                        Cursor.animFrame = 1;
                    }

                    // Stored only after both comparisons above, because those comparisons need the
                    // previous values.
                    GameWorldScreen.playerData.gold = gold;
                    GameWorldScreen.playerData.coins = coins;
                    LocalPlayer.regenCounter = regenCounter;
                    // Bonus fields arrive as C (short), then B, E, A, D (bytes). hasBuff becomes
                    // true when B or A differs from the stored value; it then runs the cursor
                    // animation at frame 1 for 40 ticks.
                    LocalPlayer.statBonusC = packet.input().readShort();
                    byte statBonusB = packet.input().readByte();

                    // B must be compared before the assignment two lines below. E is read in
                    // between to keep the stream order.
                    if (statBonusB != LocalPlayer.statBonusB) hasBuff = true;
                    LocalPlayer.statBonusE = packet.input().readByte();
                    LocalPlayer.statBonusB = statBonusB;
                    byte statBonusA = packet.input().readByte();
                    if (statBonusA != LocalPlayer.statBonusA) hasBuff = true;
                    LocalPlayer.statBonusA = statBonusA;
                    LocalPlayer.statBonusD = packet.input().readByte();
                    if (hasBuff) {
                        Cursor.animTicks = 40;
                        Cursor.animFrame = 1;
                    }

                }
                // Three stat ints (A, B, C) follow in both modes and are always stored. Each shows
                // a delta only in one specific state; statA additionally requires optionalState to
                // be non-null.
                int diemC = packet.input().readInt();
                if (diemC != GameWorldScreen.playerData.statA && Game.optionalState != null && Game.currentState == Game.optionalState) {
                    String text;
                    if (GameWorldScreen.playerData.statA > diemC) {
                        text = "-" + (GameWorldScreen.playerData.statA - diemC);
                    } else text = "+" + (diemC - GameWorldScreen.playerData.statA);
                    TabScreen.addEffect(text, BaseScreen.hudX - 20, BaseScreen.hudY + 36, (byte) 10, WHITE, 7);

                }
                GameWorldScreen.playerData.statA = diemC;
                diemC = packet.input().readInt();
                // statB's delta appears through ChatScene, and only while ChatScene.chatMode is
                // the current state.
                if (diemC != GameWorldScreen.playerData.statB && Game.currentState == ChatScene.chatMode) {
                    String text;
                    if (GameWorldScreen.playerData.statB > diemC) {
                        text = "-" + (GameWorldScreen.playerData.statB - diemC);
                    } else text = "+" + (diemC - GameWorldScreen.playerData.statB);
                    ChatScene.addEffect(text, BaseScreen.hudX - 10, BaseScreen.hudY + 36, (byte) 10, WHITE, 8);

                }
                GameWorldScreen.playerData.statB = diemC;
                diemC = packet.input().readInt();
                // statC uses the same state condition as statB, but its effect goes to TabScreen.
                if (diemC != GameWorldScreen.playerData.statC && Game.currentState == ChatScene.chatMode) {
                    String text;
                    if (GameWorldScreen.playerData.statC > diemC) {
                        text = "-" + (GameWorldScreen.playerData.statC - diemC);
                    } else text = "+" + (diemC - GameWorldScreen.playerData.statC);
                    new StringBuffer("Add effect num diemNap ").append(text).toString();
                    TabScreen.addEffect(text, BaseScreen.hudX - 20, BaseScreen.hudY + 36, (byte) 10, WHITE, 9);

                }
                GameWorldScreen.playerData.statC = diemC;
            } else if (action == 6) {
                // Action 6 carries one short whose meaning depends on mode. For the inventory it
                // is partyLimit, which is passed on to the world state's connection. For the chest
                // it is pathRange, which is copied into every kind-7 widget when the list state is
                // showing.
                if (mode == 100) {
                    LocalPlayer.partyLimit = packet.input().readShort();
                    Game.worldState.connection.setLevel(LocalPlayer.partyLimit);
                } else if (mode == 99) {
                    LocalPlayer.pathRange = packet.input().readShort();
                    if (Game.currentState == Game.listState) {
                        for (int i = 0; i < Game.listState.widgets.size(); i++) {
                            BaseScreen widget = (BaseScreen) Game.listState.widgets.get(i);
                            if (widget.kind == 7) {
                                widget.value = LocalPlayer.pathRange;
                            }
                        }
                    }
                }
            }
            // Set after every action that does not return early, including actions with no
            // matching branch.
            TabScreen.reloadTab = true;
            int length;
            // For the inventory only, partyFull is cleared once the item count falls below
            // partyLimit. With a limit of 20, 19 items clears it and 20 keeps it.
            if (mode == 100 && LocalPlayer.partyFull) {
                length = LocalPlayer.inventory.size();
                if (length < LocalPlayer.partyLimit) {
                    LocalPlayer.partyFull = false;
                }
            }
            // Sorting waits for a state that shows the list. If neither state is current,
            // refreshFlag stays set, so a later update in one of those states does the sort.
            if (ShopTab.refreshFlag && (Game.currentState == Game.worldState || Game.currentState == Game.listState)) {
                Item.sortItems(list);
                ShopTab.refreshFlag = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads id and rank shorts. The template comes from ItemRegistry.find for category 4, or from
     * cacheV keyed by the id's decimal string for category 8. For any other category registry
     * stays null, the dereference below throws, and the method returns null. An exception after
     * construction returns the partly set up entry.
     */
    private static ItemRegistry readEntity(PacketBuffer packet, boolean isEquiped, byte category) {
        ItemRegistry data = null;
        try {
            short kind = packet.input().readShort();
            short rank = packet.input().readShort();
            ItemRegistry registry = null;
            if (category == 4) {
                registry = ItemRegistry.find(kind);
            } else if (category == 8) {
                registry = (ItemRegistry) Item.cacheV.get(kind + "");
            }
            data = null;
            // Stackable templates are copied field by field into a new entry, with the description
            // copied for category 8 only. The copy joins ItemRegistry.registry unless
            // matches(codeC) holds. Non-stackable entries are built from category, id, rank and
            // flag and go to ItemRegistry.others.
            if (registry.isStackable) {
                data = new ItemRegistry(category, kind, registry.index, registry.name, registry.kindJ);
                data.setAttributes(registry.extra, registry.flagF, registry.hitsU, registry.bonus, registry.timeT, registry.levelL, registry.iconName);
                data.rank = rank;
                data.isPlain = isEquiped;
                if (category == 8) {
                    data.description = registry.description;
                }

                if (!data.matches(registry.codeC))
                    ItemRegistry.registry.add(data);
            } else {
                data = new ItemRegistry(category, kind, rank, isEquiped);
                ItemRegistry.others.add(data);
            }
            if (kind == 232) {
                Flags.dirty = true;
            }
            if (kind == 441) {
                Flags.dirty = true;
            }
            // Runs for every entry built by either branch.
            TileSlot.assign(data);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }


    /**
     * Reads byte, UTF, byte, short, short in that order. The constructor takes rank before
     * graphicId, unlike the read order.
     */
    private static DataRecord readNameInfo(PacketBuffer packet) {
        DataRecord wardrobe = null;
        try {
            byte kind = packet.input().readByte();
            String xp = packet.input().readUTF();
            byte flagF = packet.input().readByte();
            short graphicId = packet.input().readShort();
            short rank = packet.input().readShort();

            wardrobe = new DataRecord(kind, rank, graphicId, xp, flagF);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wardrobe;
    }


    /**
     * All five fields are read to advance the stream, but mapId and tp are not passed on. The kind
     * comes from the caller, not from the packet.
     */
    private static TileObject readDescriptor(PacketBuffer packet, byte kind) {
        TileObject descriptor = null;
        try {

            byte mapX = packet.input().readByte();
            String mapY = packet.input().readUTF();
            byte mapId = packet.input().readByte();
            short to = packet.input().readShort();
            short tp = packet.input().readShort();

            descriptor = new TileObject(mapX, to, mapY, kind);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return descriptor;
    }

    /**
     * The id list is prefixed by a byte count, so a negative count throws and the method returns
     * null. The built entry is marked plain, and setDescription is called with its own
     * description.
     */
    private static BuffDef readTemplate(PacketBuffer packet) {
        BuffDef display = null;
        try {
            byte slotId = packet.input().readByte();
            String title = packet.input().readUTF();
            String text = packet.input().readUTF();
            short iconId = packet.input().readShort();
            short[] ids = new short[packet.input().readByte()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = packet.input().readShort();
            }
            display = new BuffDef(slotId, iconId, title, text, ids);
            display.isPlain = true;
            display.setDescription(display.description);
            return display;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return display;
    }

    /**
     * The item id is a byte, and the template comes from cacheU keyed by the id's decimal string.
     * Only the price comes from the packet, and the category is fixed at 7. The flag argument
     * becomes isPlain. Any exception before construction returns null.
     */
    private static ConsumableItem readEquipment(PacketBuffer packet, boolean isJuice) {
        ConsumableItem data = null;
        try {
            byte itemId = packet.input().readByte();
            short price = packet.input().readShort();
            Item it = (ConsumableItem) Item.cacheU.get(itemId + "");
            data = new ConsumableItem((byte) 7, itemId, it.name, it.kindQ, (byte) it.index, price, it.extra, it.flagF, it.kindJ);
            data.isPlain = isJuice;
            data.setDescription(it.description);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Shared across all actors, this offset cycles 0, 10, 20, 0 so that successive HP/MP bubbles
     * are staggered vertically.
     */
    private int textOffset = 0;

    /**
     * Reads a long fixed sequence: header fields, then sockets, then nodes, then ids. An exception
     * at any point returns null if it happens before construction, or the partly filled entry if
     * after.
     */
    private static ItemSlot readMonster(PacketBuffer packet) {

        ItemSlot data = null;
        try {
            short slotId = packet.input().readShort();
            String name = packet.input().readUTF();
            byte category = packet.input().readByte();
            byte skinId = packet.input().readByte();
            short isPlain = packet.input().readShort();
            short maxHp = packet.input().readShort();
            byte level = packet.input().readByte();
            byte xp = packet.input().readByte();
            byte rarity = packet.input().readByte();
            byte doubleFlag = packet.input().readByte();
            byte tier = packet.input().readByte();
            int requiredXp = packet.input().readInt();

            short power = packet.input().readShort();
            byte bonusA = packet.input().readByte();
            byte bonusB = packet.input().readByte();

            ItemSlot2[] sockets = null;
            ItemSlot2[] items = null;

            byte itemCount, nodeCount;
            // itemCount socket pairs (byte kind, short value) are colored Label.kindD. The
            // combined items array copies them first, then appends nodeCount further pairs read
            // after the node count.
            itemCount = packet.input().readByte();
            sockets = new ItemSlot2[itemCount];
            for (int i = 0; i < itemCount; i++) {
                byte itemId = packet.input().readByte();
                short passiveId = packet.input().readShort();
                sockets[i] = new ItemSlot2(itemId, passiveId);
                sockets[i].color = Label.kindD;
            }
            nodeCount = packet.input().readByte();
            items = new ItemSlot2[itemCount + nodeCount];
            for (int i = 0; i < itemCount; i++) {
                items[i] = new ItemSlot2(sockets[i].kind, sockets[i].value, sockets[i].color);
            }
            for (int i = 0; i < nodeCount; i++) {
                byte kind = packet.input().readByte();
                short value = packet.input().readShort();
                items[i + itemCount] = new ItemSlot2(kind, value);
                // The node kind indexes Item.entries directly, so it must be a valid non-negative
                // index. Its color is the entry's extra value, or 4 when that value is 0.
                if (Item.entries[kind].extra != 0)
                    items[i + itemCount].color = Item.entries[kind].extra;
                else {
                    items[i + itemCount].color = 4;
                }
            }

            short[] ids = null;
            byte petCount, spellCount;
            // spellCount is read before petCount, but only petCount ids follow in the stream.
            // spellCount is passed to setValues as a number.
            spellCount = packet.input().readByte();
            petCount = packet.input().readByte();
            ids = new short[petCount];
            for (int i = 0; i < petCount; i++) {
                ids[i] = packet.input().readShort();

            }
            data = new ItemSlot((byte) 3, slotId, isPlain, name, rarity);
            data.setValues(maxHp, category, xp, requiredXp, skinId, level, spellCount, ids, power, bonusA, bonusB);
            data.slotId = slotId;
            data.isDouble = doubleFlag;
            // A doubleFlag of exactly 1 also sets kindJ to 1; any other value leaves kindJ
            // unchanged.
            if (data.isDouble == 1) data.kindJ = 1;
            data.tier = tier;

            // itemCount is passed along with the combined array so the socket/node boundary can be
            // recovered.
            data.setSockets(items, itemCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }


    /**
     * Reads short id, UTF name, short rank, then sets the shared shop label. Exceptions are
     * swallowed without a trace, and the method returns null or a partly set up entry.
     */
    private static ShopEntry readNpc(PacketBuffer packet) {
        ShopEntry data = null;
        try {
            short kind = packet.input().readShort();
            String name = packet.input().readUTF();
            short rank = packet.input().readShort();
            data = new ShopEntry((byte) 5, kind, name);
            data.rank = rank;
            data.setLabel(Strings.shopEntryLabel);

        } catch (Exception ex) {
        }
        return data;
    }


    private static short extraValue;
    private static short heightOffset;


    /**
     * Mode 100 enables the inventory-only paths in handleUpdate.
     */
    public final void updateInventory(PacketBuffer packet) {
        handleUpdate(packet, LocalPlayer.inventory, (byte) 100);

    }

    /**
     * Mode 99 enables the chest-only pathRange path in handleUpdate.
     */
    public final void updateChest(PacketBuffer packet) {
        handleUpdate(packet, LocalPlayer.chest, (byte) 99);

    }


    private static short nextIndex;

    /**
     * Looks up a category-4 inventory entry by id. The rank short is read only when the entry is
     * found. A rank of 0 or below removes the entry, clears both minions and matching skill-bar
     * slots, rechecks partyFull and refreshes the map in the world state. Exceptions are ignored.
     */
    public static void updateItemRank(PacketBuffer packet) {
        try {
            short slotId = packet.input().readShort();
            Item data = null;
            if ((data = Item.findByCategory((byte) 4, slotId, LocalPlayer.inventory)) != null) {
                short rank = packet.input().readShort();
                data.rank = rank;
                if (data.levelL == 1 || data.levelL == 2) Cursor.setItem(data);
                if (rank <= 0) {
                    GameWorldScreen.playerData.minion1 = null;
                    GameWorldScreen.playerData.minion2 = null;
                    LocalPlayer.inventory.remove(data);
                    int length;
                    if (LocalPlayer.partyFull) {
                        length = LocalPlayer.inventory.size();
                        if (length < LocalPlayer.partyLimit) {
                            LocalPlayer.partyFull = false;
                        }
                    }

                    for (int x = 0; x < LocalPlayer.skillBars.length; x++) {
                        for (int y = 0; y < LocalPlayer.skillBars[x].length; y++) {
                            TileSlot slot = LocalPlayer.skillBars[x][y];
                            if (slot.item != null && slot.item.kind == slotId) {
                                slot.item = null;
                            }
                        }
                    }
                    if (Game.currentState == Game.worldState) {
                        Game.mapScreen.refresh();
                    }
                }

            }
        } catch (Exception ex) {
        }
    }

    private static short currentTargetId;

    /**
     * The actor is found by id and type byte c. A missing or dead actor returns before the
     * remaining fields are read. Fields are maxHp, hp and hpDelta, then, unless c is 1, maxMp, mp
     * and mpDelta.
     */
    public final void updateHpMp(PacketBuffer packet) {
        try {
            short slotId = packet.input().readShort();
            byte c = packet.input().readByte();
            Actor data = null;
            if ((data = Actor.find((int) slotId, c)) == null) return;
            if (data.isDead()) return;

            int maxHp = packet.input().readInt();
            data.maxHp = maxHp;
            int hp = packet.input().readInt();
            int hpDelta = packet.input().readInt();
            if (hpDelta != 0) {
                // A negative delta already carries its minus sign, so only positive values get
                // "+": -35 shows "-35" and 12 shows "+12". Bubbles appear only for the local
                // player.
                String text = hpDelta + "";
                if (hpDelta > 0) text = "+" + hpDelta;

                if (data == GameWorldScreen.playerData) {
                    GameWorldScreen.addBubble(text, data.posX - 12, data.posY - data.spriteHeight / 4 * 3 - textOffset, (byte) 3);
                }
            }
            data.hp = hp;
            // An actor in state 4 whose new hp is above zero gets die() called.
            if (data.state == 4 && data.hp > 0) {
                data.die();
            }


            // For type 0, every party entry whose actorId matches receives the new hp, maxHp and
            // the actor's current energy.
            if (c == 0) {
                for (int m = 0; m < LocalPlayer.party.size(); m++) {
                    ActorTemplate mob = (ActorTemplate) LocalPlayer.party.get(m);
                    if (mob.actorId == slotId && c == 0) {
                        mob.applyUpdate(hp, data.maxHp, data.energy);
                    }
                }
            }
            // MP fields are present in the packet only when c is not 1, so this check must match
            // the sender's layout.
            if (c != 1) {
                data.maxMp = packet.input().readInt();
                int mp = packet.input().readInt();
                int mpDelta = packet.input().readInt();
                if (mpDelta != 0) {
                    String text = mpDelta + "";
                    if (mpDelta > 0) text = "+" + mpDelta;
                    if (data == GameWorldScreen.playerData) {
                        GameWorldScreen.addBubble(text, data.posX + 12, data.posY - data.spriteHeight / 4 * 3 - textOffset, (byte) 4);
                    }
                }
                data.mp = mp;
            }
            // Advances by 10 and wraps after 20, giving offsets 0, 10, 20.
            textOffset += 10;
            if (textOffset > 20) textOffset = 0;
        } catch (Exception ex) {
        }
    }

    /**
     * Only type-0 actors are looked up. The four leading fields are read before the lookup, but
     * the trailing fields are read only for a live actor that was found.
     */
    public static void updateActorStatus(PacketBuffer packet) {
        try {
            short slotId = packet.input().readShort();
            byte targetType = packet.input().readByte();
            byte aggro = packet.input().readByte();
            byte flagEnable = packet.input().readByte();

            Actor data = null;
            if ((data = Actor.find((int) slotId, (byte) 0)) == null) return;
            if (data.isDead()) return;
            byte old = data.targetType;
            data.targetType = targetType;
            data.aggro = aggro;
            data.statusFlag = flagEnable;

            // For the local player, the menu label shows on or off depending on targetType. When
            // the previous value was 0, the on message is shown; otherwise a new value of 0 shows
            // the off message.
            if (data == GameWorldScreen.playerData) {
                Game.menuState.menuWidget.text = Strings.modeOnLabel;
                if (targetType == 0) {
                    Game.menuState.menuWidget.text = Strings.modeOffLabel;
                }
                if (Config.mode == 1) {
                    Messenger.getInstance().notify(targetType, (byte) 1);
                }
                if (old == 0) {
                    Cursor.showMessage(Strings.modeOnMessage, Fonts.font);
                } else if (targetType == 0) {
                    Cursor.showMessage(Strings.modeOffMessage, Fonts.font);
                }
            }
            // A short is read and discarded so that moveDir and stance are read from their correct
            // positions.
            packet.input().readShort();
            data.moveDir = packet.input().readByte();
            data.stance = packet.input().readByte();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the pending id array wholesale from a byte count followed by that many shorts. A
     * negative count throws before assignment, so the previous array is kept.
     */
    public static void readPendingPartyIds(PacketBuffer packet) {
        try {
            LocalPlayer.pendingPartyIds = new short[packet.input().readByte()];
            for (int i = 0; i < LocalPlayer.pendingPartyIds.length; i++) {
                LocalPlayer.pendingPartyIds[i] = packet.input().readShort();
            }
        } catch (Exception ignore) {
        }
    }

}
