/*
 * Reads fields from a PacketBuffer's data input, in the fixed order the sender writes them, and
 * applies them to client-side item lists, actors and player state. readInventoryUpdate and
 * readChestUpdate pass Player.inventory or Player.chest, with tag 100 or 99, to readObjectUpdate.
 * That method picks a per-kind reader (readObjectEntry, readItemDefinition, readSimpleEntry,
 * readRelatedItem) and adds, replaces or removes entries. The remaining public readers update one
 * stack count, actor HP/MP/SP, actor mode fields or the pending party ids. Each method catches its
 * own exceptions, so a failed read leaves whatever was already applied in place. Shared statics in
 * Player, GameScreen.gameData, ClientState and ShopGridPanel carry the results to the rest of the
 * client.
 */
package game6;

// Decodes server packets that update item lists, spawned entries and player state,
// and handles removals and stat changes.
public final class PacketHandler extends BaseScreen
{
    
    public PacketBuffer connection = null;
    /**
     * Extra height subtracted from the y of floating HP/MP text in readActorStats. It goes 0, 10,
     * 20 and then back to 0, so consecutive updates draw at different heights instead of on top of
     * each other.
     */
    private int floatOffset = 0;
    
    private static short bonus;
    private static short auxA;
    private static short auxB;
    private static short lastAck;
    
    // action 0 replaces all entries of a kind, 1 adds or replaces one entry, 2 removes one entry,
    // 3 updates currencies and player stats, 6 updates limits
    private void readObjectUpdate(final PacketBuffer connection, final ObjectList l, final byte n) {
        // Any read failure, such as running out of bytes, is printed by the catch and ends the
        // update. A list already cleared by action 0 can therefore stay partly refilled.
        try {
            // Every action starts with the same two-byte header: the action, then the entry kind
            // that the action applies to.
            final byte action = connection.getDataInput().readByte();
            final byte type = connection.getDataInput().readByte();
            if (action == 0) {
                // Only entries of this kind are cleared, so entries of other kinds stay in the
                // list. The count is read afterwards, so this clear happens even when the count is
                // zero.
                Item.removeByKind(type, l);
                // The count is a signed byte, so a value of 128 or more reads as negative and none
                // of the loops run. For kinds without a branch below, the list is still cleared of
                // that kind and no entries are read.
                final byte count = connection.getDataInput().readByte();
                // Kinds 4 and 8 share one reader, which picks its template source from the kind
                // value passed in.
                if (type == 4 || type == 8) {
                    for (int i = 0; i < count; ++i) {
                        SpawnedItem obj;
                        // A reader returns null when it caught an exception. That entry is skipped
                        // and the loop carries on with the next one.
                        if ((obj = readObjectEntry(connection, false, type)) != null) {
                            l.add(obj);
                        }
                    }
                }
                else if (type == 3) {
                    for (int j = 0; j < count; ++j) {
                        ItemDefinition obj2;
                        if ((obj2 = readItemDefinition(connection)) != null) {
                            l.add(obj2);
                        }
                    }
                }
                else if (type == 5) {
                    for (int k = 0; k < count; ++k) {
                        SimpleItem obj3;
                        if ((obj3 = readSimpleEntry(connection)) != null) {
                            l.add(obj3);
                        }
                    }
                }
                else if (type == 7) {
                    for (int l2 = 0; l2 < count; ++l2) {
                        ShopItem obj4;
                        if ((obj4 = readRelatedItem(connection, false)) != null) {
                            l.add(obj4);
                        }
                    }
                }
            }
            else if (action == 1) {
                // An existing entry with the same kind and itemId is overwritten at its index,
                // which keeps the list order. Otherwise the new entry is appended at the end.
                if (type == 4 || type == 8) {
                    Item obj6;
                    if ((obj6 = readObjectEntry(connection, false, type)) == null) {
                        // Returning here also skips the code after the action branches:
                        // needsReload, the gotoFlag check and the sort.
                        return;
                    }
                    final Item itemByKindAndId;
                    if ((itemByKindAndId = Item.findByKindAndId(type, obj6.itemId, l)) == null) {
                        l.add(obj6);
                    }
                    else {
                        // ObjectList.set takes the element first and the index second.
                        l.set(obj6, l.indexOf(itemByKindAndId));
                    }
                }
                else if (type == 3) {
                    Item obj7;
                    if ((obj7 = readItemDefinition(connection)) == null) {
                        return;
                    }
                    final Item itemByKindAndId2;
                    if ((itemByKindAndId2 = Item.findByKindAndId(type, obj7.itemId, l)) == null) {
                        l.add(obj7);
                    }
                    else {
                        l.set(obj7, l.indexOf(itemByKindAndId2));
                    }
                }
                else if (type == 5) {
                    Item obj7;
                    if ((obj7 = readSimpleEntry(connection)) == null) {
                        return;
                    }
                    final Item itemByKindAndId3;
                    if ((itemByKindAndId3 = Item.findByKindAndId(type, obj7.itemId, l)) == null) {
                        l.add(obj7);
                    }
                    else {
                        l.set(obj7, l.indexOf(itemByKindAndId3));
                    }
                }
                else if (type == 7) {
                    Item obj7;
                    if ((obj7 = readRelatedItem(connection, false)) == null) {
                        return;
                    }
                    final Item itemByKindAndId4;
                    if ((itemByKindAndId4 = Item.findByKindAndId(type, obj7.itemId, l)) == null) {
                        l.add(obj7);
                    }
                    else {
                        l.set(obj7, l.indexOf(itemByKindAndId4));
                    }
                }
                // This is set after any action 1 that was not cut short, even for kinds without a
                // branch. If the current screen does not allow sorting below, the flag stays set
                // and a later update on gameScreen or shopScreen does the sort.
                ShopGridPanel.refreshRequested = true;
            }
            else if (action == 2) {
                final short short1;
                final Item itemByKindAndId5;
                // The removed item gets stack 0 and selected true before it is dropped, so any
                // other holder of the same object sees it as emptied.
                if ((itemByKindAndId5 = Item.findByKindAndId(type, short1 = connection.getDataInput().readShort(), l)) != null) {
                    itemByKindAndId5.stack = 0;
                    itemByKindAndId5.selected = true;
                    l.remove(itemByKindAndId5);
                }
                // Only for the inventory (tag 100) and kind 4: skill bar slots are cleared by
                // itemId alone. This runs even when no list entry matched, so stale slot
                // references are dropped anyway.
                if (n == 100 && type == 4) {
                    for (int i = 0; i < Player.skillBars.length; ++i) {
                        for (int k = 0; k < Player.skillBars[i].length; ++k) {
                            final GridSlot gridSlot;
                            if ((gridSlot = Player.skillBars[i][k]).item != null && gridSlot.item.itemId == short1) {
                                gridSlot.item = null;
                            }
                        }
                    }
                }
                if (Game.currentScreen == Game.gameScreen) {
                    Game.worldScreen.refreshMenu();
                }
            }
            else if (action == 3) {
                // Layout: long exp and int coins. For tag 100 only, these follow: short hpRegen,
                // short buffTimer, byte spRegen, byte itemCooldown, byte mpRegen, byte
                // debuffTimer. For every tag, the action ends with int cash, int points and int
                // bonusPoints. Chest updates (99) skip the middle block.
                final long long1 = connection.getDataInput().readLong();
                final int int1 = connection.getDataInput().readInt();
                if (n == 100) {
                    // Set to 1 if spRegen or mpRegen changes, so the screen shakes once for either
                    // change.
                    byte b = 0;
                    final short n2 = connection.getDataInput().readShort();
                    final long exp2 = long1;
                    final int coins = int1;
                    // Deltas are shown as signed text. For example, a stored exp of 500 and an
                    // incoming 320 give "-180", while an incoming 620 gives "+120".
                    if (GameScreen.gameData.exp != exp2) {
                        String s3;
                        if (GameScreen.gameData.exp > exp2) {
                            s3 = new StringBuffer("-").append(GameScreen.gameData.exp - exp2).toString();
                        }
                        else {
                            s3 = new StringBuffer("+").append(exp2 - GameScreen.gameData.exp).toString();
                        }
                        final String text = s3;
                        // The text is drawn only on these screens. On any other screen the new
                        // value is still stored below, but nothing is shown.
                        if (Game.currentScreen == Game.gameScreen || Game.currentScreen == Game.shopScreen) {
                            // The y offsets of 10, 23 and 36 below the anchor put the exp, coin
                            // and cash texts on separate rows.
                            TabScreen.addEffect(text, Actor3.anchorX - 20, Actor3.anchorY + 10, (byte)10, BaseScreen.textStyle, 0);
                        }
                        else if (Game.currentScreen == Game.townScreen) {
                            GameScreen.showText(text, GameScreen.gameData.posX, GameScreen.gameData.posY - GameScreen.gameData.height, (byte)10, BaseScreen.textStyle, 0);
                        }
                    }
                    if (GameScreen.gameData.coins != coins) {
                        String s4;
                        if (GameScreen.gameData.coins > coins) {
                            s4 = new StringBuffer("-").append(GameScreen.gameData.coins - coins).toString();
                        }
                        else {
                            s4 = new StringBuffer("+").append(coins - GameScreen.gameData.coins).toString();
                        }
                        final String text3 = s4;
                        if (Game.currentScreen == Game.gameScreen || Game.currentScreen == Game.shopScreen) {
                            TabScreen.addEffect(text3, Actor3.anchorX - 20, Actor3.anchorY + 23, (byte)10, BaseScreen.textStyle, 1);
                        }
                        else if (Game.currentScreen == Game.townScreen) {
                            GameScreen.showText(text3, GameScreen.gameData.posX, GameScreen.gameData.posY - GameScreen.gameData.height, (byte)10, BaseScreen.textStyle, 1);
                            // A coin change in town starts a 40-tick shake with direction 0. HP
                            // and regen changes use direction 1.
                            ClientState.shakeTimer = 40;
                            ClientState.shakeDir = 0;
                        }
                        else if (Game.currentScreen == LuckyWheelDialog.instance) {
                            LuckyWheelDialog.instance.showMessage(text3, Actor3.anchorX - 10, Actor3.anchorY + 36, (byte)10, BaseScreen.textStyle, 1);
                        }
                    }
                    // Only a drop is shown, and only in town. A rise in hpRegen is stored without
                    // any text.
                    if (Player.hpRegen > n2 && Game.currentScreen == Game.townScreen) {
                        GameScreen.showText("-" + (Player.hpRegen - n2), GameScreen.gameData.posX, GameScreen.gameData.posY - GameScreen.gameData.height, (byte)10, BaseScreen.textStyle, 2);
                        ClientState.shakeTimer = 40;
                        ClientState.shakeDir = 1;
                    }
                    // These stores must come after the comparisons above. Storing first would make
                    // every comparison equal, so no delta text or shake would appear.
                    GameScreen.gameData.exp = long1;
                    GameScreen.gameData.coins = int1;
                    Player.hpRegen = n2;
                    Player.buffTimer = connection.getDataInput().readShort();
                    final byte b2;
                    // The old spRegen is compared before it is overwritten. itemCooldown is read
                    // in between because it sits between spRegen and mpRegen in the stream.
                    if ((b2 = connection.getDataInput().readByte()) != Player.spRegen) {
                        b = 1;
                    }
                    Player.itemCooldown = connection.getDataInput().readByte();
                    Player.spRegen = b2;
                    final byte b3;
                    if ((b3 = connection.getDataInput().readByte()) != Player.mpRegen) {
                        b = 1;
                    }
                    Player.mpRegen = b3;
                    Player.debuffTimer = connection.getDataInput().readByte();
                    if (b != 0) {
                        ClientState.shakeTimer = 40;
                        ClientState.shakeDir = 1;
                    }
                }
                final int int2;
                // Cash is read for both tags. The bonusScreen null check stops a false match when
                // both it and currentScreen are null.
                if ((int2 = connection.getDataInput().readInt()) != GameScreen.gameData.cash && Game.bonusScreen != null && Game.currentScreen == Game.bonusScreen) {
                    String s5;
                    if (GameScreen.gameData.cash > int2) {
                        s5 = new StringBuffer("-").append(GameScreen.gameData.cash - int2).toString();
                    }
                    else {
                        s5 = new StringBuffer("+").append(int2 - GameScreen.gameData.cash).toString();
                    }
                    TabScreen.addEffect(s5, Actor3.anchorX - 20, Actor3.anchorY + 36, (byte)10, BaseScreen.textStyle, 7);
                }
                // Stored whether or not the delta text was shown, so later comparisons use the
                // latest value.
                GameScreen.gameData.cash = int2;
                final int int3;
                // Points and bonusPoints deltas are shown only while EffectRenderer.instance is
                // the current screen.
                if ((int3 = connection.getDataInput().readInt()) != GameScreen.gameData.points && Game.currentScreen == EffectRenderer.instance) {
                    String s6;
                    if (GameScreen.gameData.points > int3) {
                        s6 = new StringBuffer("-").append(GameScreen.gameData.points - int3).toString();
                    }
                    else {
                        s6 = new StringBuffer("+").append(int3 - GameScreen.gameData.points).toString();
                    }
                    EffectRenderer.addEffect(s6, Actor3.anchorX - 10, Actor3.anchorY + 36, (byte)10, BaseScreen.textStyle, 8);
                }
                GameScreen.gameData.points = int3;
                final int int4;
                if ((int4 = connection.getDataInput().readInt()) != GameScreen.gameData.bonusPoints && Game.currentScreen == EffectRenderer.instance) {
                    String s7;
                    if (GameScreen.gameData.bonusPoints > int4) {
                        s7 = new StringBuffer("-").append(GameScreen.gameData.bonusPoints - int4).toString();
                    }
                    else {
                        s7 = new StringBuffer("+").append(int4 - GameScreen.gameData.bonusPoints).toString();
                    }
                    final String str3 = s7;
                    new StringBuffer("Add effect num diemNap ").append(str3).toString();
                    TabScreen.addEffect(s7, Actor3.anchorX - 20, Actor3.anchorY + 36, (byte)10, BaseScreen.textStyle, 9);
                }
                GameScreen.gameData.bonusPoints = int4;
            }
            else if (action == 6) {
                // For tag 100, a short maxUnits is read and pushed into gameData. For tag 99, a
                // short unitRange is read. Any other tag reads nothing for this action.
                if (n == 100) {
                    Player.maxUnits = connection.getDataInput().readShort();
                    Game.gameScreen.gameData.setMaxUnits(Player.maxUnits);
                }
                else if (n == 99) {
                    Player.unitRange = connection.getDataInput().readShort();
                    if (Game.currentScreen == Game.shopScreen) {
                        // While the shop is open, the new range is copied to every kind-7 entry in
                        // its items. Every element is cast to Actor3, and a failed cast ends up in
                        // the outer catch.
                        for (int n3 = 0; n3 < Game.shopScreen.items.size(); ++n3) {
                            final Actor3 actor3;
                            if ((actor3 = (Actor3)Game.shopScreen.items.get(n3)).kind == 7) {
                                actor3.range = Player.unitRange;
                            }
                        }
                    }
                }
            }
            // Set after every action that was not ended by an early return.
            TabScreen.needsReload = true;
            // gotoFlag is cleared once the inventory has room. For example, with maxUnits 20, a
            // size of 19 clears it and a size of 20 keeps it.
            if (n == 100 && Player.gotoFlag) {
                final int size;
                if ((size = Player.inventory.size()) < Player.maxUnits) {
                    Player.gotoFlag = false;
                }
            }
            // Sorting happens only while gameScreen or shopScreen is current. Clearing the flag
            // afterwards stops the same list from being sorted again on the next update.
            if (ShopGridPanel.refreshRequested && (Game.currentScreen == Game.gameScreen || Game.currentScreen == Game.shopScreen)) {
                Item.sortItems(l);
                ShopGridPanel.refreshRequested = false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads a short id and a short stack count, then finds a template for the id: findTemplate for
     * kind 4, iconCache for kind 8. A template with details is copied into a full SpawnedItem
     * registered in activeItems. Otherwise a bare item is built and registered in allItems. Either
     * way the item is placed through GridSlot.place.
     */
    private static SpawnedItem readObjectEntry(final PacketBuffer packetBuffer, final boolean compact, final byte kind) {
        SpawnedItem spawnedItem = null;
        try {
            final short short1 = packetBuffer.getDataInput().readShort();
            final short short2 = packetBuffer.getDataInput().readShort();
            SpawnedItem spawnedItem2 = null;
            if (kind == 4) {
                spawnedItem2 = SpawnedItem.findTemplate(short1);
            }
            if (kind == 8) {
                // iconCache is keyed by the id as decimal text, so id 57 is looked up under "57".
                spawnedItem2 = (SpawnedItem)Item.iconCache.get(new StringBuffer().append(short1).toString());
            }
            spawnedItem = null;
            // A missing template throws here, and the catch returns null. An exception after
            // construction still returns the built item.
            if (spawnedItem2.hasDetails) {
                (spawnedItem = new SpawnedItem(kind, short1, spawnedItem2.iconIndex, spawnedItem2.baseName, spawnedItem2.rank)).init(spawnedItem2.rate, spawnedItem2.rarity, spawnedItem2.minAgility, spawnedItem2.cost, spawnedItem2.minLevel, spawnedItem2.displayType, spawnedItem2.extraText);
                spawnedItem.stack = short2;
                spawnedItem.compact = compact;
                if (kind == 8) {
                    spawnedItem.description = spawnedItem2.description;
                }
                // The detailed item joins activeItems only when hasName returns false for the
                // template's nameId.
                if (!spawnedItem.hasName(spawnedItem2.nameId)) {
                    SpawnedItem.activeItems.add(spawnedItem);
                }
            }
            else {
                spawnedItem = new SpawnedItem(kind, short1, short2, compact);
                SpawnedItem.allItems.add(spawnedItem);
            }
            if (short1 == 232) {
                SceneFlags.refreshFlag = true;
            }
            if (short1 == 441) {
                SceneFlags.refreshFlag = true;
            }
            // Items from both branches reach GridSlot.place.
            GridSlot.place(spawnedItem);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return spawnedItem;
    }
    
    /**
     * Layout: byte, UTF string, byte, short, short. Returns null if any read fails.
     */
    private static TextEntry readTextEntry(final PacketBuffer packetBuffer) {
        TextEntry textEntry2 = null;
        try {
            final byte byte1 = packetBuffer.getDataInput().readByte();
            final String utf = packetBuffer.getDataInput().readUTF();
            final byte byte2 = packetBuffer.getDataInput().readByte();
            final short short1 = packetBuffer.getDataInput().readShort();
            final short short2 = packetBuffer.getDataInput().readShort();
            // The two shorts reach the constructor in swapped order: the second one read comes
            // before the first.
            final TextEntry textEntry = new TextEntry(byte1, short2, short1, utf, byte2);
            textEntry2 = textEntry;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return textEntry2;
    }
    
    /**
     * Reads the same layout as readTextEntry but discards the middle byte and the trailing short.
     * The direction comes from the caller, not the stream.
     */
    private static Turret readMapEntry(final PacketBuffer packetBuffer, final byte direction) {
        Turret mapE = null;
        try {
            final byte byte1 = packetBuffer.getDataInput().readByte();
            final String utf = packetBuffer.getDataInput().readUTF();
            // Read only to move past the field, so the following short is taken from the right
            // position.
            packetBuffer.getDataInput().readByte();
            final short short1 = packetBuffer.getDataInput().readShort();
            packetBuffer.getDataInput().readShort();
            final Turret mapE2 = new Turret(byte1, short1, utf, direction);
            mapE = mapE2;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return mapE;
    }
    
    /**
     * Layout: byte, two UTF strings, short, a byte count, then that many shorts. A negative count
     * throws NegativeArraySizeException, and the method returns null.
     */
    private static SkillInfo2 readSkillInfo(final PacketBuffer packetBuffer) {
        SkillInfo2 skill = null;
        try {
            final byte byte1 = packetBuffer.getDataInput().readByte();
            final String utf = packetBuffer.getDataInput().readUTF();
            final String utf2 = packetBuffer.getDataInput().readUTF();
            final short short1 = packetBuffer.getDataInput().readShort();
            final short[] array = new short[packetBuffer.getDataInput().readByte()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = packetBuffer.getDataInput().readShort();
            }
            SkillInfo2 skillInfo2 = new SkillInfo2(byte1, short1, utf, utf2, array);
            skillInfo2.compact = true;
            // The text is set from the entry's own description after construction, and compact is
            // set just before it.
            skillInfo2.setText(skillInfo2.description);
            skill = skillInfo2;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return skill;
    }
    
    /**
     * Reads a byte id and a short, then copies name, quality, icon, rate, rarity, rank and
     * description from the descCache template keyed by the id as decimal text. If no template is
     * found, the field access throws and the method returns null.
     */
    private static ShopItem readRelatedItem(final PacketBuffer packetBuffer, final boolean compact) {
        ShopItem relatedItem = null;
        try {
            final byte byte1 = packetBuffer.getDataInput().readByte();
            final short short1 = packetBuffer.getDataInput().readShort();
            final ShopItem shopItem = (ShopItem)Item.descCache.get(new StringBuffer().append(byte1).toString());
            final ShopItem relatedItem2 = new ShopItem((byte)7, byte1, shopItem.baseName, shopItem.quality, (byte)shopItem.iconIndex, short1, shopItem.rate, shopItem.rarity, shopItem.rank);
            relatedItem = relatedItem2;
            relatedItem2.compact = compact;
            relatedItem2.setText(shopItem.description);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return relatedItem;
    }
    
    /**
     * Reads one kind-3 item definition: fixed fields, two lists of (byte type, short id) slot
     * entries, one more byte, and a list of shorts. Returns null if any read or lookup fails.
     */
    private static ItemDefinition readItemDefinition(final PacketBuffer packetBuffer) {
        ItemDefinition itemDefinition = null;
        try {
            final short short1 = packetBuffer.getDataInput().readShort();
            final String utf = packetBuffer.getDataInput().readUTF();
            final byte byte1 = packetBuffer.getDataInput().readByte();
            final byte byte2 = packetBuffer.getDataInput().readByte();
            final short short2 = packetBuffer.getDataInput().readShort();
            final short short3 = packetBuffer.getDataInput().readShort();
            final byte byte3 = packetBuffer.getDataInput().readByte();
            final byte byte4 = packetBuffer.getDataInput().readByte();
            final byte byte5 = packetBuffer.getDataInput().readByte();
            final byte byte6 = packetBuffer.getDataInput().readByte();
            final byte byte7 = packetBuffer.getDataInput().readByte();
            final int int1 = packetBuffer.getDataInput().readInt();
            final short short4 = packetBuffer.getDataInput().readShort();
            final byte byte8 = packetBuffer.getDataInput().readByte();
            final byte byte9 = packetBuffer.getDataInput().readByte();
            // Both slot counts are signed bytes widened to int. A negative value throws when the
            // array is allocated.
            final int n = packetBuffer.getDataInput().readByte();
            final SlotEntry[] array = new SlotEntry[n];
            for (int i = 0; i < n; ++i) {
                final byte byte10 = packetBuffer.getDataInput().readByte();
                final short short5 = packetBuffer.getDataInput().readShort();
                array[i] = new SlotEntry(byte10, short5);
                // Every slot in the first list is put in group KIND_TOP.
                array[i].group = SkillLabel.KIND_TOP;
            }
            final int m = packetBuffer.getDataInput().readByte();
            // The combined array holds copies of the first n slots followed by the m new ones. For
            // example, n = 2 and m = 3 give indexes 0–1 for the copies and 2–4 for the new slots.
            final SlotEntry[] array2 = new SlotEntry[n + m];
            for (int j = 0; j < n; ++j) {
                array2[j] = new SlotEntry(array[j].type, array[j].id, array[j].group);
            }
            for (int k = 0; k < m; ++k) {
                final byte byte11 = packetBuffer.getDataInput().readByte();
                final short short6 = packetBuffer.getDataInput().readShort();
                array2[k + n] = new SlotEntry(byte11, short6);
                // The group comes from the template's rate for that slot type, or 4 when the rate
                // is 0. A type byte outside itemTemplates throws, and the method returns null.
                if (Item.itemTemplates[byte11].rate != 0) {
                    array2[k + n].group = Item.itemTemplates[byte11].rate;
                }
                else {
                    array2[k + n].group = 4;
                }
            }
            final byte byte12 = packetBuffer.getDataInput().readByte();
            final short[] array3 = new short[packetBuffer.getDataInput().readByte()];
            for (int l = 0; l < array3.length; ++l) {
                array3[l] = packetBuffer.getDataInput().readShort();
            }
            // Constructor and setStats arguments do not follow read order. Any change to the
            // stream layout must keep this mapping to the locals.
            final ItemDefinition itemDefinition2 = new ItemDefinition((byte)3, short1, short2, utf, byte5);
            itemDefinition = itemDefinition2;
            itemDefinition2.setStats(short3, byte1, byte4, int1, byte2, byte3, byte12, array3, short4, byte8, byte9);
            itemDefinition.code = short1;
            itemDefinition.extended = byte6;
            // An extended value of 1 forces rank to 1. Other values leave rank as the constructor
            // and setStats left it.
            if (itemDefinition.extended == 1) {
                itemDefinition.rank = 1;
            }
            itemDefinition.element = byte7;
            // n tells setEntries where the KIND_TOP slots end and the appended slots begin in the
            // combined array.
            itemDefinition.setEntries(array2, n);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return itemDefinition;
    }
    
    /**
     * Layout: short id, UTF name, short stack. The text is always Strings.DEFAULT_TEXT, and
     * failures return null without printing.
     */
    private static SimpleItem readSimpleEntry(final PacketBuffer packetBuffer) {
        SimpleItem simpleItem = null;
        try {
            final short short1 = packetBuffer.getDataInput().readShort();
            final String utf = packetBuffer.getDataInput().readUTF();
            final short short2 = packetBuffer.getDataInput().readShort();
            final SimpleItem simpleItem2 = new SimpleItem((byte)5, short1, utf);
            simpleItem = simpleItem2;
            simpleItem2.stack = short2;
            simpleItem.setText(Strings.DEFAULT_TEXT);
        }
        catch (Exception ex) {}
        return simpleItem;
    }
    
    /**
     * Tag 100 enables the inventory-only parts of readObjectUpdate: the regen and timer block,
     * maxUnits, skill bar clearing and the gotoFlag check.
     */
    public final void readInventoryUpdate(final PacketBuffer packetBuffer) {
        this.readObjectUpdate(packetBuffer, Player.inventory, (byte)100);
    }
    
    /**
     * Tag 99 enables only the chest branch of action 6, which updates unitRange.
     */
    public final void readChestUpdate(final PacketBuffer packetBuffer) {
        this.readObjectUpdate(packetBuffer, Player.chest, (byte)99);
    }
    
    /**
     * Reads a short item id and, only if a kind-4 inventory item matches, a short stack. When
     * nothing matches, the stack field is never read.
     */
    public static void readItemQuantity(final PacketBuffer packetBuffer) {
        try {
            final short short1 = packetBuffer.getDataInput().readShort();
            Item item;
            if ((item = Item.findByKindAndId((byte)4, short1, Player.inventory)) != null) {
                final short short2 = packetBuffer.getDataInput().readShort();
                item.stack = short2;
                // Display types 1 and 2 are notified with the new stack, including a zero stack,
                // before any removal.
                if (item.displayType == 1 || item.displayType == 2) {
                    ClientState.notifyItem(item);
                }
                // A stack of zero or below removes the item. It also clears both monster
                // references in gameData and every skill bar slot with the same id, and rechecks
                // gotoFlag against maxUnits.
                if (short2 <= 0) {
                    GameScreen.gameData.primaryMonster = null;
                    GameScreen.gameData.secondaryMonster = null;
                    Player.inventory.remove(item);
                    if (Player.gotoFlag) {
                        final int size;
                        if ((size = Player.inventory.size()) < Player.maxUnits) {
                            Player.gotoFlag = false;
                        }
                    }
                    for (int i = 0; i < Player.skillBars.length; ++i) {
                        for (int j = 0; j < Player.skillBars[i].length; ++j) {
                            final GridSlot gridSlot;
                            if ((gridSlot = Player.skillBars[i][j]).item != null && gridSlot.item.itemId == short1) {
                                gridSlot.item = null;
                            }
                        }
                    }
                    if (Game.currentScreen == Game.gameScreen) {
                        Game.worldScreen.refreshMenu();
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Layout: short id, byte type, then only for a live, found actor: int maxHp, int hp, int
     * hpChange. For types other than 1, three more ints follow: mp, sp, mpChange. Nothing after
     * the header is read for a missing or dead actor.
     */
    public final void readActorStats(final PacketBuffer packetBuffer) {
        try {
            final short short1 = packetBuffer.getDataInput().readShort();
            final byte byte1 = packetBuffer.getDataInput().readByte();
            Actor actor;
            if ((actor = Actor.find((int)short1, byte1)) != null && !actor.isDead()) {
                actor.maxHp = packetBuffer.getDataInput().readInt();
                final int int1 = packetBuffer.getDataInput().readInt();
                final int hpChange;
                // Change text is drawn only for the player's own actor. A positive change gets a
                // "+" and a negative one already has its "-", so 40 shows "+40" and -35 shows
                // "-35".
                if ((hpChange = packetBuffer.getDataInput().readInt()) != 0) {
                    String s = new StringBuffer().append(hpChange).toString();
                    if (hpChange > 0) {
                        s = new StringBuffer("+").append(hpChange).toString();
                    }
                    if (actor == GameScreen.gameData) {
                        // HP text sits 12 left of the actor and MP text 12 right, both three
                        // quarters of its height above posY, minus floatOffset. For example, a
                        // height of 40 puts the text 30 above posY.
                        GameScreen.showText(s, actor.posX - 12, actor.posY - actor.height / 4 * 3 - this.floatOffset, (byte)3);
                    }
                }
                actor.hp = int1;
                if (actor.state == 4 && actor.hp > 0) {
                    actor.kill();
                }
                // For type 0, every party entry whose targetId matches gets the new hp, maxHp and
                // level.
                if (byte1 == 0) {
                    for (int i = 0; i < Player.partyList.size(); ++i) {
                        final Buff obj;
                        if ((obj = (Buff)Player.partyList.get(i)).targetId == short1 && byte1 == 0) {
                            obj.apply(int1, actor.maxHp, actor.level);
                        }
                    }
                }
                if (byte1 != 1) {
                    actor.mp = packetBuffer.getDataInput().readInt();
                    final int int2 = packetBuffer.getDataInput().readInt();
                    final int mpChange;
                    if ((mpChange = packetBuffer.getDataInput().readInt()) != 0) {
                        String s2 = new StringBuffer().append(mpChange).toString();
                        if (mpChange > 0) {
                            s2 = new StringBuffer("+").append(mpChange).toString();
                        }
                        if (actor == GameScreen.gameData) {
                            GameScreen.showText(s2, actor.posX + 12, actor.posY - actor.height / 4 * 3 - this.floatOffset, (byte)4);
                        }
                    }
                    // The first int after the type check goes into mp and the second into sp,
                    // matching their order in the stream.
                    actor.sp = int2;
                }
                // Step through 0, 10, 20, then reset to 0 once it would exceed 20.
                this.floatOffset += 10;
                if (this.floatOffset <= 20) {
                    return;
                }
                this.floatOffset = 0;
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Layout: short id, byte facing, byte frame, byte flags, then a skipped short, byte
     * spriteIndex and byte spriteSet. The last three are read only for a live actor found with
     * type 0.
     */
    public static void readActorMode(final PacketBuffer packetBuffer) {
        try {
            final short short1 = packetBuffer.getDataInput().readShort();
            final byte byte1 = packetBuffer.getDataInput().readByte();
            final byte byte2 = packetBuffer.getDataInput().readByte();
            final byte byte3 = packetBuffer.getDataInput().readByte();
            Actor actor;
            if ((actor = Actor.find((int)short1, (byte)0)) != null && !actor.isDead()) {
                // The previous facing chooses the message. If it was 0, MSG_LOCKED is shown
                // whatever the new value is. Otherwise a new value of 0 shows MSG_UNLOCKED.
                final byte facing = actor.facing;
                actor.facing = byte1;
                actor.frame = byte2;
                actor.flags = byte3;
                if (actor == GameScreen.gameData) {
                    Game.townScreen.hud.label = Strings.MODE_NORMAL;
                    if (byte1 == 0) {
                        Game.townScreen.hud.label = Strings.MODE_ALT;
                    }
                    // When autoAck is 1, the new facing is sent straight back with a second
                    // argument of 1.
                    if (Config.autoAck == 1) {
                        Network.get().sendCommand(byte1, (byte)1);
                    }
                    if (facing == 0) {
                        ClientState.showMessage(Strings.MSG_LOCKED, Fonts.smallFont);
                    }
                    else if (byte1 == 0) {
                        ClientState.showMessage(Strings.MSG_UNLOCKED, Fonts.smallFont);
                    }
                }
                packetBuffer.getDataInput().readShort();
                actor.spriteIndex = packetBuffer.getDataInput().readByte();
                actor.spriteSet = packetBuffer.getDataInput().readByte();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * A byte count followed by that many shorts. A negative count throws before the assignment, so
     * the old array stays. A failure partway through leaves zeros in the unread slots.
     */
    public static void readPendingPartyIds(final PacketBuffer packetBuffer) {
        try {
            Player.pendingPartyIds = new short[packetBuffer.getDataInput().readByte()];
            for (int i = 0; i < Player.pendingPartyIds.length; ++i) {
                Player.pendingPartyIds[i] = packetBuffer.getDataInput().readShort();
            }
        }
        catch (Exception ex) {}
    }

}
