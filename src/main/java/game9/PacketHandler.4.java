package game9;

/**
 * Decodes server packets that rebuild the player's item lists, refresh money and status counters,
 * and update actor hit points, mana and flags. Each reader pulls fields from the buffer's input
 * stream in a fixed order, so the read order is the wire layout. Most readers catch their own
 * exceptions.
 */
public final class PacketHandler extends BaseHandler {

    public PacketBuffer connection = null;
    private static short cursorX;
    private static short cursorY;
    /**
     * Vertical offset for floating numbers in updateStats. It starts at 0 and steps by 10, and it
     * wraps to 0 once it passes 20, so successive updates draw at offsets 0, 10, 20, 0, 10, 20 and
     * so on.
     */
    private int tickCounter = 0;
    private static short pendingId;
    private static short lastMsgId;

    /**
     * Shared body of readSelfUpdate (mode 100, the inventory) and readOtherUpdate (mode 99, the
     * chest). The first byte selects an action: 0 replaces every entry of a kind, 1 inserts or
     * replaces one entry, 2 removes one entry, 3 refreshes counters, and 6 sets a per-mode value.
     * Any exception is printed and the rest of the update is skipped, including the flag and sort
     * steps at the end.
     */
    private void applyUpdate(PacketBuffer pb1, ObjectList list1, byte mode) {
        try {
            // The action byte comes before the kind byte on the wire. The kind picks both the
            // entry reader and the group of list entries that the action touches.
            byte action = pb1.getInputStream().readByte();
            byte kind = pb1.getInputStream().readByte();
            ImageCache ic;
            if (action == 0) {
                // Every entry of this kind is cleared first, so a full list replaces the old one
                // and is not merged with it. A count of zero or less reads no entries and leaves
                // that kind empty.
                Item2.removeByKind(kind, list1);
                byte count = pb1.getInputStream().readByte();
                ShopEntry se;
                ShopItem shopItem;
                ServerInfo si;
                // Kinds 4 and 8 share the entity reader, kind 3 uses the character reader, kind 5
                // the named-item reader and kind 7 the skill reader. For any other kind, only the
                // clearing and the count byte take effect.
                if (kind == 4 || kind == 8) {
                    for (int i1 = 0; i1 < count; i1++) {
                        // A reader that failed returns null, and null results are never added. The
                        // list then holds fewer entries than the count.
                        if ((ic = readEntity(pb1, false, kind)) != null) {
                            list1.add(ic);
                        }
                    }
                } else if (kind == 3) {
                    for (int i1 = 0; i1 < count; i1++) {
                        if ((si = readCharacterEntry(pb1)) != null) {
                            list1.add(si);
                        }
                    }
                } else if (kind == 5) {
                    for (int i1 = 0; i1 < count; i1++) {
                        if ((se = readNamedItem(pb1)) != null) {
                            list1.add(se);
                        }
                    }
                } else if (kind == 7) {
                    for (int i1 = 0; i1 < count; i1++) {
                        if ((shopItem = readSkillEntry(pb1, false)) != null) {
                            list1.add(shopItem);
                        }
                    }
                }
            } else if (action == 1) {
                // Action 1 carries a single entry and no count byte, and it uses the same per-kind
                // readers as action 0.
                Item2 item;
                if (kind == 4 || kind == 8) {
                    if ((item = readEntity(pb1, false, kind)) == null) {
                        // Returning here also skips tabSwitched and the sort check below. The list
                        // stays unchanged when the entry could not be read.
                        return;
                    }
                    Item2 existing;
                    // An existing entry with the same kind and id is matched here. The new item is
                    // inserted at that entry's index, which keeps the list position, and the old
                    // entry is then removed.
                    if ((existing = Item2.findByKind(kind, item.kind, list1)) == null) {
                        list1.add(item);
                    } else {
                        list1.insert(item, list1.indexOf(existing));
                        list1.remove(existing);
                    }
                } else if (kind == 3) {
                    if ((item = readCharacterEntry(pb1)) == null) {
                        return;
                    }
                    Item2 existing;
                    if ((existing = Item2.findByKind(kind, item.kind, list1)) == null) {
                        list1.add(item);
                    } else {
                        list1.insert(item, list1.indexOf(existing));
                        list1.remove(existing);
                    }
                } else if (kind == 5) {
                    if ((item = readNamedItem(pb1)) == null) {
                        return;
                    }
                    Item2 existing;
                    if ((existing = Item2.findByKind(kind, item.kind, list1)) == null) {
                        list1.add(item);
                    } else {
                        list1.insert(item, list1.indexOf(existing));
                        list1.remove(existing);
                    }
                } else if (kind == 7) {
                    if ((item = readSkillEntry(pb1, false)) == null) {
                        return;
                    }
                    Item2 existing;
                    if ((existing = Item2.findByKind(kind, item.kind, list1)) == null) {
                        list1.add(item);
                    } else {
                        list1.insert(item, list1.indexOf(existing));
                        list1.remove(existing);
                    }
                }
                // Marks the list for sorting. The sort happens at the end of this method, but only
                // when a list screen is showing.
                ShopPanel.needsReset = true;
            } else if (action == 2) {
                // Action 2 carries only the id to remove. An id that matches nothing still runs
                // the slot clearing and the screen refresh.
                short itemId = pb1.getInputStream().readShort();
                Item2 item;
                if ((item = Item2.findByKind(kind, itemId, list1)) != null) {
                    // The removed object is left with amount 0 and loaded set, before it leaves
                    // the list.
                    item.amount = 0;
                    item.loaded = true;
                    list1.remove(item);
                }
                // This applies only to the player's own inventory with kind 4. Any skill slot
                // whose item has a kind field equal to the removed id is emptied, so no slot keeps
                // pointing at the removed object.
                if (mode == 100 && kind == 4) {
                    TileSlot slot;
                    for (int i1 = 0; i1 < Player.skillSlots.length; i1++) {
                        for (int i2 = 0; i2 < Player.skillSlots[i1].length; i2++) {
                            if ((slot = Player.skillSlots[i1][i2]).item != null
                                    && slot.item.kind == itemId) {
                                slot.item = null;
                            }
                        }
                    }
                }
                // The current screen is rebuilt only while state2 is active. On other screens the
                // change shows up the next time they are built.
                if (GameState.state == GameState.state2) {
                    GameState.currentScreen.update();
                }
            } else if (action == 3) {
                // Exp (long) and gold (int) are read in both modes. Only mode 100 goes on to read
                // hp, mp and four status bytes, and every mode then reads score, cash and points
                // as ints. The packet layout therefore depends on the mode.
                long expValue = pb1.getInputStream().readLong();
                int goldValue = pb1.getInputStream().readInt();
                if (mode == 100) {
                    int changed = 0;
                    short hpValue = pb1.getInputStream().readShort();
                    short s1 = hpValue;
                    int i2 = goldValue;
                    long l1 = expValue;
                    Object o1 = null;
                    String s2;
                    // The old value is compared with the new one before it is overwritten at the
                    // assignments below. For example, an old exp of 1500 and an incoming 1200
                    // yields the text "-300". Where the text is drawn depends on which screen
                    // state is active.
                    if (World.game.exp != l1) {
                        if (World.game.exp > l1) {
                            s2 = new StringBuffer("-").append(World.game.exp - l1).toString();
                        } else {
                            s2 = new StringBuffer("+").append(l1 - World.game.exp).toString();
                        }
                        if (GameState.state == GameState.state2 || GameState.state == GameState.shopList) {
                            // The last argument differs for each counter: 0 for exp, 1 for gold, 2
                            // for hp, 7 for score, 8 for cash and 9 for points.
                            SkillTabScreen.addEffect(s2, ItemSlot2.chatX - 20, ItemSlot2.chatY + 10,
                                    (byte) 10, BaseHandler.textColor, 0);
                        } else if (GameState.state == GameState.state3) {
                            World.addFloatText(s2, World.game.posX, World.game.posY -
                                    World.game.height, (byte) 10, BaseHandler.textColor, 0);
                        }
                    }
                    // Gold uses the same signed-difference text as exp. It is drawn one row lower
                    // on list screens, and it is also shown on the lucky wheel screen.
                    if (World.game.gold != i2) {
                        if (World.game.gold > i2) {
                            s2 = new StringBuffer("-").append(World.game.gold - i2).toString();
                        } else {
                            s2 = new StringBuffer("+").append(i2 - World.game.gold).toString();
                        }
                        if (GameState.state == GameState.state2 || GameState.state == GameState.shopList) {
                            SkillTabScreen.addEffect(s2, ItemSlot2.chatX - 20, ItemSlot2.chatY + 23,
                                    (byte) 10, BaseHandler.textColor, 1);
                        } else if (GameState.state == GameState.state3) {
                            World.addFloatText(s2, World.game.posX, World.game.posY -
                                    World.game.height, (byte) 10, BaseHandler.textColor, 1);
                            // A gold change on the state3 screen also starts a 40-step flash of
                            // type 0. An hp loss or a status change uses type 1 instead.
                            GameState2.flashTime = 40;
                            GameState2.flashType = 0;
                        } else if (GameState.state == LuckyWheelScreen.instance) {
                            LuckyWheelScreen.instance.showMessage(s2, ItemSlot2.chatX - 10, ItemSlot2.chatY + 36,
                                    (byte) 10, BaseHandler.textColor, 1);
                        }
                    }
                    // Only an hp drop produces a number and a flash, and only on state3. An hp
                    // gain is applied silently.
                    if (Player.hp > s1 && GameState.state == GameState.state3) {
                        World.addFloatText(new StringBuffer("-").append(Player.hp - s1).toString(),
                                World.game.posX, World.game.posY - World.game.height, (byte) 10,
                                BaseHandler.textColor, 2);
                        GameState2.flashTime = 40;
                        GameState2.flashType = 1;
                    }
                    // The stored values are overwritten only after all three differences have been
                    // computed from them. Moving these lines earlier would make every difference
                    // zero.
                    World.game.exp = expValue;
                    World.game.gold = goldValue;
                    Player.hp = hpValue;
                    // Mp sits between hp and the status bytes on the wire, and it is stored
                    // without any comparison.
                    Player.mpPoints = pb1.getInputStream().readShort();
                    byte statusA;
                    // The status bytes arrive in the order A, C, B, D. Only a change in A or B
                    // sets the changed marker that triggers the flash. C and D are stored without
                    // any comparison.
                    if ((statusA = pb1.getInputStream().readByte()) != Player.statusA) {
                        changed = 1;
                    }
                    Player.statusC = pb1.getInputStream().readByte();
                    Player.statusA = statusA;
                    byte statusB;
                    if ((statusB = pb1.getInputStream().readByte()) != Player.statusB) {
                        changed = 1;
                    }
                    Player.statusB = statusB;
                    Player.statusD = pb1.getInputStream().readByte();
                    if (changed != 0) {
                        GameState2.flashTime = 40;
                        GameState2.flashType = 1;
                    }
                }
                // The score effect needs the score screen to exist and to be the active state. The
                // new score is stored either way.
                int scoreA;
                if ((scoreA = pb1.getInputStream().readInt()) != World.game.score
                        && GameState.scoreScreen != null && GameState.state == GameState.scoreScreen) {
                    Object o1 = null;
                    String s1;
                    if (World.game.score > scoreA) {
                        s1 = new StringBuffer("-").append(World.game.score - scoreA).toString();
                    } else {
                        s1 = new StringBuffer("+").append(scoreA - World.game.score).toString();
                    }
                    SkillTabScreen.addEffect(s1, ItemSlot2.chatX - 20, ItemSlot2.chatY + 36, (byte) 10,
                            BaseHandler.textColor, 7);
                }
                World.game.score = scoreA;
                int cashA;
                // The cash difference is shown only while the skill book is the active state.
                // Otherwise the new value is stored silently.
                if ((cashA = pb1.getInputStream().readInt()) != World.game.cash
                        && GameState.state == SkillBook.instance) {
                    Object o1 = null;
                    String s1;
                    if (World.game.cash > cashA) {
                        s1 = new StringBuffer("-").append(World.game.cash - cashA).toString();
                    } else {
                        s1 = new StringBuffer("+").append(cashA - World.game.cash).toString();
                    }
                    SkillBook.addEffect(s1, ItemSlot2.chatX - 10, ItemSlot2.chatY + 36, (byte) 10,
                            BaseHandler.textColor, 8);
                }
                World.game.cash = cashA;
                int pointsA;
                // Points follow the same rule as cash: an effect appears only while the skill book
                // is active, and it is added through SkillTabScreen.
                if ((pointsA = pb1.getInputStream().readInt()) != World.game.points
                        && GameState.state == SkillBook.instance) {
                    Object o1 = null;
                    String s1;
                    if (World.game.points > pointsA) {
                        s1 = new StringBuffer("-").append(World.game.points - pointsA).toString();
                    } else {
                        s1 = new StringBuffer("+").append(pointsA - World.game.points).toString();
                    }
                    new StringBuffer("Add effect num diemNap ").append(s1).toString();
                    SkillTabScreen.addEffect(s1, ItemSlot2.chatX - 20, ItemSlot2.chatY + 36, (byte) 10,
                            BaseHandler.textColor, 9);
                }
                World.game.points = pointsA;
            } else if (action == 6) {
                // Action 6 carries one short. In mode 100 it becomes bonusA and is handed to the
                // state2 panel. In mode 99 it becomes bonusB and is copied into the level of every
                // slot of type 7 in the shop list, but only while that list is showing.
                if (mode == 100) {
                    Player.bonusA = pb1.getInputStream().readShort();
                    GameState.state2.panel.setTarget(Player.bonusA);
                } else if (mode == 99) {
                    Player.bonusB = pb1.getInputStream().readShort();
                    if (GameState.state == GameState.shopList) {
                        for (int i1 = 0; i1 < GameState.shopList.entries.count(); i1++) {
                            ItemSlot2 slot;
                            if ((slot = (ItemSlot2) GameState.shopList.entries.get(i1)).slotType == 7) {
                                slot.level = Player.bonusB;
                            }
                        }
                    }
                }
            }
            // This flag is set after every action that reaches this point, including actions the
            // method does not recognise.
            SkillTabScreen.tabSwitched = true;
            int c;
            // needsRefresh is cleared once the inventory holds fewer entries than bonusA. For
            // example, with bonusA 30 and 29 entries the flag drops, while with 30 entries it
            // stays set.
            if (mode == 100 && Player.needsRefresh) {
                if ((c = Player.inventory.count()) < Player.bonusA) {
                    Player.needsRefresh = false;
                }
            }
            // If the list was marked but no list screen is showing, needsReset stays set. A later
            // update made while state2 or shopList is active then performs the sort.
            if (ShopPanel.needsReset && (GameState.state == GameState.state2 || GameState.state == GameState.shopList)) {
                Item2.sortItems(list1);
                ShopPanel.needsReset = false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads an item id and an amount as shorts. Kind 4 takes its template from ImageCache, and
     * kind 8 looks it up in Item2.lastTick under the id as a string. A template whose data is
     * ready is copied into a full item. Otherwise a bare placeholder is built and queued for later
     * resolution.
     */
    private static ImageCache readEntity(PacketBuffer pb1, boolean highlighted, byte kind) {
        ImageCache item = null;
        try {
            short itemId = pb1.getInputStream().readShort();
            short amount = pb1.getInputStream().readShort();
            ImageCache template = null;
            if (kind == 4) {
                template = ImageCache.get(itemId);
            }

            if (kind == 8) {
                template = (ImageCache) Item2.lastTick.get(itemId + "");
            }

            item = null;
            if (template.dataReady) {
                item = new ImageCache(kind, itemId, template.level, template.title, template.quality);
                item.setDetails(template.iconId, template.price, template.priceType, template.detail,
                        template.requiredLevel, template.category, template.requiredClass);
                item.amount = amount;
                item.highlighted = highlighted;
                if (kind == 8) {
                    item.description = template.description;
                }

                // When the template's options cannot all be copied, the item is still returned,
                // but it is also queued in incompleteItems.
                if (!item.copyOptions(template.options)) {
                    ImageCache.incompleteItems.add(item);
                }
            } else {
                // The placeholder keeps only the kind, id, amount and highlight flag, and
                // unresolvedItems tracks it until its data is filled in.
                item = new ImageCache(kind, itemId, amount, highlighted);
                ImageCache.unresolvedItems.add(item);
            }

            // Both of these ids request an inventory screen refresh, whether or not the template
            // was ready.
            if (itemId == 232) {
                InventoryScreen.refreshRequested = true;
            }

            if (itemId == 441) {
                InventoryScreen.refreshRequested = true;
            }

            // Binding runs for both full items and placeholders. If a step after construction
            // throws, the partly set item is still returned.
            TileSlot.bind(item);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return item;
    }

    /**
     * Wire layout: a type byte, a UTF name, a flag byte and two shorts. The constructor receives
     * the second short before the first, so the argument order differs from the read order.
     */
    private static DataRecord readRecordA(PacketBuffer pb1) {
        DataRecord record = null;

        try {
            byte type = pb1.getInputStream().readByte();
            String name = pb1.getInputStream().readUTF();
            byte flag = pb1.getInputStream().readByte();
            short valueA = pb1.getInputStream().readShort();
            short valueB = pb1.getInputStream().readShort();
            record = new DataRecord(type, valueB, valueA, name, flag);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return record;
    }

    /**
     * Uses the same layout as readRecordA, but the flag byte and the second short are read only to
     * skip them. The kind comes from the caller, not from the stream.
     */
    private static PickupSprite readRecordB(PacketBuffer pb1, byte kind) {
        PickupSprite sprite = null;

        try {
            byte type = pb1.getInputStream().readByte();
            String name = pb1.getInputStream().readUTF();
            pb1.getInputStream().readByte();
            short value = pb1.getInputStream().readShort();
            pb1.getInputStream().readShort();
            sprite = new PickupSprite(type, value, name, kind);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return sprite;
    }

    /**
     * Wire layout: a type byte, two UTF strings, a short value, then a count byte followed by that
     * many shorts. A negative count makes the array allocation throw, so the method prints the
     * error and returns null.
     */
    private static BuffDef readMonsterEntry(PacketBuffer pb1) {
        BuffDef buff = null;

        try {
            byte type = pb1.getInputStream().readByte();
            String name = pb1.getInputStream().readUTF();
            String text = pb1.getInputStream().readUTF();
            short value = pb1.getInputStream().readShort();
            byte count = pb1.getInputStream().readByte();
            short[] values = new short[count];

            for (int i1 = 0; i1 < values.length; ++i1) {
                values[i1] = pb1.getInputStream().readShort();
            }

            buff = new BuffDef(type, value, name, text, values);
            buff.highlighted = true;
            buff.setDescription(buff.description);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return buff;
    }

    /**
     * The id is a single byte here, unlike the short ids of the other readers. It is used as a
     * string key into Item2.cacheB. The resulting entry is always given kind 7, and the template's
     * level is narrowed to a byte.
     */
    private static ShopItem readSkillEntry(PacketBuffer pb1, boolean highlighted) {
        ShopItem item = null;

        try {
            byte itemId = pb1.getInputStream().readByte();
            short amount = pb1.getInputStream().readShort();
            Item2 template = (ShopItem) Item2.cacheB.get(itemId + "");
            item = new ShopItem((byte) 7, itemId, template.title, template.subType, (byte) template.level, amount,
                    template.iconId, template.price, template.quality);
            item.highlighted = highlighted;
            item.setDescription(template.description);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return item;
    }

    /**
     * Reads a fixed block of character fields, then two effect lists that are each prefixed by a
     * count byte, and finally a count-prefixed list of rank shorts. The constructor takes flagE,
     * and the remaining fields go through setStats in a different order from the wire.
     */
    private static ServerInfo readCharacterEntry(PacketBuffer pb1) {
        ServerInfo info = null;

        try {
            short id = pb1.getInputStream().readShort();
            String name = pb1.getInputStream().readUTF();
            byte flagA = pb1.getInputStream().readByte();
            byte flagB = pb1.getInputStream().readByte();
            short valueA = pb1.getInputStream().readShort();
            short valueB = pb1.getInputStream().readShort();
            byte flagC = pb1.getInputStream().readByte();
            byte flagD = pb1.getInputStream().readByte();
            byte flagE = pb1.getInputStream().readByte();
            byte flagF = pb1.getInputStream().readByte();
            byte flagG = pb1.getInputStream().readByte();
            int amount = pb1.getInputStream().readInt();
            short valueC = pb1.getInputStream().readShort();
            byte flagH = pb1.getInputStream().readByte();
            byte flagI = pb1.getInputStream().readByte();
            byte slotCount = pb1.getInputStream().readByte();
            UnitEffect[] effectsA = null;
            effectsA = new UnitEffect[slotCount];

            int i1;
            byte effKind;
            short effValue;
            // First-list effects all get the default menu color.
            for (i1 = 0; i1 < slotCount; ++i1) {
                effKind = pb1.getInputStream().readByte();
                effValue = pb1.getInputStream().readShort();
                effectsA[i1] = new UnitEffect(effKind, effValue);
                effectsA[i1].color = MenuItem.defaultColor;
            }
            byte slotCountB = pb1.getInputStream().readByte();
            // The combined array holds the first list followed by the second. For example, counts
            // of 2 and 3 give five effects, with indices 0 and 1 as the first list and 2 to 4 as
            // the second. setEffects receives slotCount so that it can tell the two parts apart.
            UnitEffect[] effects = new UnitEffect[slotCount + slotCountB];

            int i2;
            for (i2 = 0; i2 < slotCount; ++i2) {
                effects[i2] = new UnitEffect(effectsA[i2].type, effectsA[i2].value, effectsA[i2].color);
            }

            for (i2 = 0; i2 < slotCountB; ++i2) {
                effKind = pb1.getInputStream().readByte();
                effValue = pb1.getInputStream().readShort();
                effects[i2 + slotCount] = new UnitEffect(effKind, effValue);
                // A second-list effect takes the color cached for its kind, and color 4 when that
                // cached color is 0.
                if (Item2.cachedIcon[effKind].color != 0) {
                    effects[i2 + slotCount].color = Item2.cachedIcon[effKind].color;
                } else {
                    effects[i2 + slotCount].color = 4;
                }
            }

            byte flagJ = pb1.getInputStream().readByte();
            byte rankCount = pb1.getInputStream().readByte();
            short[] ranks = new short[rankCount];
            for (int i3 = 0; i3 < ranks.length; ++i3) {
                ranks[i3] = pb1.getInputStream().readShort();
            }

            info = new ServerInfo((byte) 3, id, valueA, name, flagE);
            info.setStats(valueB, flagA, flagD, amount, flagB, flagC, flagJ, ranks, valueC, flagH, flagI);
            info.baseId = id;
            info.lockState = flagF;
            // A lock state of 1 forces quality 1, which overrides whatever quality the constructor
            // set.
            if (info.lockState == 1) {
                info.quality = 1;
            }

            info.refineLevel = flagG;
            info.setEffects(effects, slotCount);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return info;
    }

    /**
     * Wire layout: a short id, a UTF name and a short amount. Every entry gets the default
     * description. Unlike the other readers, an exception here is dropped without printing, and
     * null is returned.
     */
    private static ShopEntry readNamedItem(PacketBuffer pb1) {
        ShopEntry entry = null;
        try {
            short id = pb1.getInputStream().readShort();
            String name = pb1.getInputStream().readUTF();
            short valueA = pb1.getInputStream().readShort();
            entry = new ShopEntry((byte) 5, id, name);
            entry.amount = valueA;
            entry.setDescription(Strings.defaultDescription);
        } catch (Exception e1) {
        }
        return entry;
    }

    /**
     * Own-inventory updates use mode 100, which enables the extra stat fields, skill-slot clearing
     * and the needsRefresh check in applyUpdate.
     */
    public final void readSelfUpdate(PacketBuffer pb1) {
        applyUpdate(pb1, Player.inventory, (byte) 100);
    }

    /**
     * Chest updates use mode 99, which reads no hp or status fields and routes action 6 into
     * bonusB.
     */
    public final void readOtherUpdate(PacketBuffer pb1) {
        applyUpdate(pb1, Player.chest, (byte) 99);
    }

    /**
     * Reads an item id and looks it up among kind-4 inventory entries. The following amount short
     * is read only when the item is found. Category 1 or 2 items are shown on screen with their
     * new amount.
     */
    public static void removeItem(PacketBuffer pb1) {
        try {
            short itemId = pb1.getInputStream().readShort();
            Item2 item;
            if ((item = Item2.findByKind((byte) 4, itemId, Player.inventory)) != null) {
                short value = pb1.getInputStream().readShort();
                item.amount = value;
                if (item.category == 1 || item.category == 2) {
                    GameState2.showItem(item);
                }

                // An amount of zero or less removes the item. It also clears both summon
                // references, applies the same bonusA rule as applyUpdate, and empties any skill
                // slot whose item kind matches the id.
                if (value <= 0) {
                    World.game.summonA = null;
                    World.game.summonB = null;
                    Player.inventory.remove(item);
                    int c;
                    if (Player.needsRefresh && (c = Player.inventory.count()) < Player.bonusA) {
                        Player.needsRefresh = false;
                    }

                    for (int i1 = 0; i1 < Player.skillSlots.length; i1++) {
                        for (int i2 = 0; i2 < Player.skillSlots[i1].length; i2++) {
                            TileSlot slot;
                            if ((slot = Player.skillSlots[i1][i2]).item != null &&
                                    slot.item.kind == itemId) {
                                slot.item = null;
                            }
                        }
                    }
                    if (GameState.state == GameState.state2) {
                        GameState.currentScreen.update();
                    }
                }
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Reads a target id and type, and then, only if a live actor matches, reads maxHp, hp and an
     * hp delta as ints. Type 1 targets stop there, while every other type also reads maxMp, mp and
     * an mp delta. When no actor matches, the remaining fields are left unread.
     */
    public final void updateStats(PacketBuffer pb1) {
        try {
            short targetId = pb1.getInputStream().readShort();
            byte targetType = pb1.getInputStream().readByte();
            Actor actor;
            if (!((actor = Actor.find((int) targetId, targetType)) == null || actor.isRemoved())) {
                actor.maxHp = pb1.getInputStream().readInt();
                int newHp = pb1.getInputStream().readInt();
                int hpDelta;
                // A delta of zero draws nothing. A positive delta gets an explicit plus sign, and
                // a negative delta already carries its minus sign.
                if ((hpDelta = pb1.getInputStream().readInt()) != 0) {
                    String s1 = new StringBuffer().append(hpDelta).toString();
                    if (hpDelta > 0) {
                        s1 = new StringBuffer("+").append(hpDelta).toString();
                    }
                    if (actor == World.game) {
                        // Only the player's own actor shows numbers. Hp is drawn 12 to the left
                        // and mp 12 to the right, both three quarters of the height up. For
                        // example, a height of 40 gives 40 / 4 * 3 = 30, less tickCounter.
                        World.addFloatText(s1, actor.posX - 12, actor.posY -
                                actor.height / 4 * 3 - tickCounter, (byte) 3);
                    }
                }
                actor.hp = newHp;
                // handleDeath is called when an actor in state 4 comes back with positive hp.
                if (actor.state == 4 && actor.hp > 0) {
                    actor.handleDeath();
                }
                Item3 member;
                // For type 0 targets, every party member whose target id matches receives the new
                // hp, the max hp and the base max mp.
                if (targetType == 0) {
                    for (int i1 = 0; i1 < Player.party.count(); i1++) {
                        if ((member = (Item3) Player.party.get(i1)).targetId == targetId &&
                                targetType == 0) {
                            member.update(newHp, actor.maxHp, actor.baseMaxMp);
                        }
                    }
                }

                if (targetType != 1) {
                    actor.maxMp = pb1.getInputStream().readInt();
                    int newMp = pb1.getInputStream().readInt();
                    int mpDelta;
                    if ((mpDelta = pb1.getInputStream().readInt()) != 0) {
                        String s1 = new StringBuffer().append(mpDelta).toString();
                        if (mpDelta > 0) {
                            s1 = new StringBuffer("+").append(mpDelta).toString();
                        }
                        if (actor == World.game) {
                            World.addFloatText(s1, actor.posX + 12, actor.posY -
                                    actor.height / 4 * 3 - tickCounter, (byte) 4);
                        }
                    }
                    actor.mp = newMp;
                }
                // staggers consecutive floating numbers vertically
                tickCounter += 10;
                if (tickCounter > 20) {
                    tickCounter = 0;
                }
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Reads a target id and three flag bytes before the lookup, and it always searches actors of
     * type 0. The trailing short and the two further flag bytes are read only when a live actor is
     * found.
     */
    public static void updateFlags(PacketBuffer pb1) {
        try {
            short targetId = pb1.getInputStream().readShort();
            byte flagA = pb1.getInputStream().readByte();
            byte flagB = pb1.getInputStream().readByte();
            byte flagC = pb1.getInputStream().readByte();
            Actor actor;
            if (!((actor = Actor.find((int) targetId, (byte) 0)) == null || actor.isRemoved())) {
                byte oldFlagA = actor.flagA;
                actor.flagA = flagA;
                actor.flagB = flagB;
                actor.flagC = flagC;
                if (actor == World.game) {
                    // The toggle label shows the on text for any nonzero flagA and the off text
                    // for 0.
                    GameState.state3.toggleButton.label = Strings.labelOn;
                    if (flagA == 0) {
                        GameState.state3.toggleButton.label = Strings.labelOff;
                    }
                    if (Config.mode == 1) {
                        Network.get().notifyToggle(flagA, (byte) 1);
                    }
                    // The on message appears whenever the old flagA was 0. The off message appears
                    // only when a nonzero flag becomes 0. A change between two nonzero values
                    // shows no message.
                    if (oldFlagA == 0) {
                        GameState2.showMessage(Strings.msgOn, Fonts.small);
                    } else if (flagA == 0) {
                        GameState2.showMessage(Strings.msgOff, Fonts.small);
                    }
                }
                // This short is read only to skip it. The two bytes after it are stored as flagD
                // and flagE.
                pb1.getInputStream().readShort();
                actor.flagD = pb1.getInputStream().readByte();
                actor.flagE = pb1.getInputStream().readByte();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads a count byte followed by that many shorts, and replaces Player.listSlots with a new
     * array. A negative count throws before the assignment, so the old array stays in place and
     * the error is dropped silently.
     */
    public static void readIndexList(PacketBuffer pb1) {
        try {
            byte count = pb1.getInputStream().readByte();
            Player.listSlots = new short[count];
            for (int i1 = 0; i1 < count; i1++) {
                Player.listSlots[i1] = pb1.getInputStream().readShort();
            }
        } catch (Exception e1) {
        }
    }
}
