/*
 * Decodes server packets that animate entities, rebuild the map's object list and open list or
 * shop dialogs. handleEntityAction reads a fixed header (action byte, object id, target type, a
 * short value), finds the entity with Enemy.findEnemy, then reads only the extra fields its action
 * needs and calls GameScreen effect or state methods. handleObjectSpawns clears all enemies and
 * builds Monster objects from a counted list. handleDialogUpdate reads entries whose layout
 * depends on a list-type byte, adds price, level or equipped info lines, and then builds a new
 * TabScreen entered over GameState.parentScreen. Each method catches any exception and prints it,
 * so a short packet stops that method partway, keeping whatever it already changed.
 */
package game.ui;

//Network Response Packets
public final class PacketHandler extends BasePacketHandler {
    public Packet currentPacket = null;

    /**
     * The four header fields are read before the switch, so each case reads only its own trailing
     * fields, in wire order. attackType is reused per case as an animation value, an effect value
     * or a state argument. Effects are placed at the found entity's x and y unless a case says
     * otherwise.
     */
    public final void handleEntityAction(Packet packet) {
        try {
            byte actionType = packet.getDataInput().readByte();
            short objID = packet.getDataInput().readShort();
            byte targetType = packet.getDataInput().readByte();
            short attackType = packet.getDataInput().readShort();
            int enemyFrame = 0;
            int target_hp = 0;
            // Holds the extra byte or short that some cases read: an effect variant in cases 8 and
            // 9, a server id in cases 16 to 18.
            int hca_calculated = 0;
            Enemy enemyObj;
            // actions 16 to 18 do not need the entity itself
            if((enemyObj = Enemy.findEnemy(objID, targetType)) == null || enemyObj.isGone())
                if(actionType < 16 || actionType >  18)
                    return;
            // Reached when the entity exists and is not gone, or when the action is 16, 17 or 18
            // whatever the lookup gave. For example, action 5 with an unknown id returns before
            // its extra id and type are read. Those bytes are left unread, which is harmless
            // because nothing else reads this packet.
            switch (actionType) {
                case 0:
                    // The local-player branch switches the screen mode (to 13 or to 19, chosen by
                    // the current screen or the player's frame). It then restyles info lines on
                    // the player's own items before the effect below is spawned.
                    if (enemyObj == GameScreen.currentPlayer) {
                        if (GameScreen.currentScreen == 13)
                            GameScreen.changeMode(13, 0);
                        else if (GameScreen.currentPlayer.frame == 20)
                            GameScreen.changeMode(19, 0);
                        // Scans every item of type 3 whose frame equals the player's frame and
                        // sets style 4 on each of its KIND_LOW info lines; other lines keep their
                        // style.
                        for (int i = 0; i < Player.items.size(); i++) {
                            GameItem gi;
                            if ((gi = (GameItem)Player.items.get(i)).itemType == 3 && gi.frame == GameScreen.currentPlayer.frame) {
                                for (int j = 0; j < gi.infoLines.size(); j++) {
                                    ChatMessage cl;
                                    if ((cl = (ChatMessage)gi.infoLines.get(j)).kind == ChatMessage.KIND_LOW)
                                        cl.msgStyle = 4;
                                }
                            }
                        }
                    }
                    // Spawned for whichever entity was found, not only the local player.
                    GameScreen.spawnEffect((short)28, 0, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)enemyObj.attackAnim, enemyObj);
                    break;
                case 1:
                    if (enemyObj == GameScreen.currentPlayer) {
                        // Reopens the parent screen only when the entity is the local player and
                        // the main or tab screen is showing. Cases 20 and 23 do the same for any
                        // entity.
                        if (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.tabScreen)
                            GameState.parentScreen.open();
                    }
                    enemyObj.startAnimation((byte)3, (short)165, (short)0);
                    break;
                case 2: {
                    // Coordinates arrive in tiles and are scaled by 24 pixels: a tile of 5 gives
                    // 120. The short cast wraps above tile 1365, since 1366 * 24 = 32784 becomes
                    // negative.
                    short newX = (short)(packet.getDataInput().readShort() * 24);
                    short newY = (short)(packet.getDataInput().readShort() * 24);
                    enemyObj.x = newX;
                    enemyObj.y = newY;
                    // The position is set before the animation starts, so the animation runs from
                    // the new tile.
                    enemyObj.startAnimation((byte)3, (short)17, attackType);
                    break;
                }
                case 3:
                    if (enemyObj != null)
                        GameScreen.spawnEffect((short)46, 0, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)enemyObj.attackAnim, enemyObj);
                    break;
                case 4: {
                    // Cases 4 and 5 read a second entity's id and type and pass them with
                    // attackType. They differ only in effect id, 96 or 97.
                    short otherId = packet.getDataInput().readShort();
                    byte otherType = packet.getDataInput().readByte();
                    GameScreen.spawnEffectWithValue((short)96, 0, enemyObj.x, enemyObj.y, otherId, otherType, (byte)enemyObj.attackAnim, enemyObj, attackType);
                    break;
                }
                case 5: {
                    short otherId = packet.getDataInput().readShort();
                    byte otherType = packet.getDataInput().readByte();
                    GameScreen.spawnEffectWithValue((short)97, 0, enemyObj.x, enemyObj.y, otherId, otherType, (byte)enemyObj.attackAnim, enemyObj, attackType);
                    break;
                }
                case 6:
                    Enemy enemyObjOther;
                    // Java evaluates arguments left to right, so the short id is read before the
                    // type byte, matching the wire order. The effect is placed at the other entity
                    // but owned by enemyObj. reset runs even when that other entity is not found.
                    if ((enemyObjOther = Enemy.findEnemy(packet.getDataInput().readShort(), packet.getDataInput().readByte())) != null)
                        GameScreen.spawnEffect((short)101, 0, enemyObjOther.x, enemyObjOther.y, enemyObjOther.animName, enemyObjOther.animFrame, (byte)0, enemyObj);
                    enemyObj.reset();
                    break;
                case 7:
                    GameScreen.spawnEffect((short)101, 0, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)0, enemyObj);
                    break;
                case 8:
                    // Cases 8 and 9 read one extra byte and pass it as the effect's variant
                    // argument.
                    hca_calculated = packet.getDataInput().readByte();
                    GameScreen.spawnEffect((short)104, hca_calculated, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)0, enemyObj);
                    break;
                case 9:
                    hca_calculated = packet.getDataInput().readByte();
                    GameScreen.spawnEffect((short)105, hca_calculated, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)0, enemyObj);
                    break;
                case 10:
                    GameScreen.spawnEffect((short)106, 0, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)0, enemyObj);
                    break;
                case 11:
                    // No trailing fields; the effect carries no value or target.
                    GameScreen.spawnEffectSimple((short)115, 0, enemyObj.x, enemyObj.y, 0, (byte)0, enemyObj);
                    break;
                case 12: {
                    short otherId = packet.getDataInput().readShort();
                    byte otherType = packet.getDataInput().readByte();
                    // Maps the skill id to variant 0 to 6. Any id not listed keeps 0, the same as
                    // 180. For example, 193 gives 3.
                    short skillId = packet.getDataInput().readShort();
                    int variant = 0;
                    if (skillId == 180) {
                        variant = 0;
                    } else if (skillId == 181) {
                        variant = 1;
                    } else if (skillId == 182) {
                        variant = 2;
                    } else if (skillId == 193) {
                        variant = 3;
                    } else if (skillId == 233) {
                        variant = 4;
                    } else if (skillId == 234) {
                        variant = 5;
                    } else if (skillId == 235) {
                        variant = 6;
                    }
                    GameScreen.spawnEffect((short)127, variant, enemyObj.x, enemyObj.y, otherId, otherType, (byte)0, enemyObj);
                    break;
                }
                case 13: {
                    short otherId = packet.getDataInput().readShort();
                    byte otherType = packet.getDataInput().readByte();
                    short skillId = packet.getDataInput().readShort();
                    // Uses the same skill table as case 12 shifted by 10, with 10 as the default.
                    // For example, 234 gives 15 and an unlisted id gives 10.
                    int variant = 10;
                    if (skillId == 180) {
                        variant = 10;
                    } else if (skillId == 181) {
                        variant = 11;
                    } else if (skillId == 182) {
                        variant = 12;
                    } else if (skillId == 193) {
                        variant = 13;
                    } else if (skillId == 233) {
                        variant = 14;
                    } else if (skillId == 234) {
                        variant = 15;
                    } else if (skillId == 235) {
                        variant = 16;
                    }
                    GameScreen.spawnEffect((short)127, variant, enemyObj.x, enemyObj.y, otherId, otherType, (byte)0, enemyObj);
                    break;
                }
                case 14:
                    // Cases 14 and 15 pass the entity's own id and type as the target pair, with
                    // effect ids 130 and 131.
                    GameScreen.spawnEffectWithValue((short)130, 0, enemyObj.x, enemyObj.y, objID, targetType, (byte)0, enemyObj, attackType);
                    break;
                case 15:
                    GameScreen.spawnEffectWithValue((short)131, 0, enemyObj.x, enemyObj.y, objID, targetType, (byte)0, enemyObj, attackType);
                    break;
                case 16:
                    // Cases 16 to 18 read a server id and scan GameScreen.players, considering
                    // only entries whose animFrame is 0. They never touch enemyObj, which is why
                    // the early return lets them through. Case 16 sets state 1 and spawns effect
                    // 149 on each such player whose target is null or has a different server id.
                    hca_calculated = packet.getDataInput().readShort();
                    for (int i = 0; i < GameScreen.players.size(); i++) {
                        Enemy enemy;
                        if ((enemy = (Enemy)GameScreen.players.get(i)).animFrame == 0)
                            if (enemy.target == null || hca_calculated != enemy.target.server_id) {
                                enemy.setState((short)1, attackType);
                                GameScreen.spawnEffectWithValue((short)149, 0, enemy.x, enemy.y, enemy.animName, enemy.animFrame, (byte)0, enemy, attackType);
                            }
                    }
                    break;
                case 17:
                    hca_calculated = packet.getDataInput().readShort();
                    for (int i = 0; i < GameScreen.players.size(); i++) {
                        Enemy enemy;
                        // Same filter as case 16, with two effects per player. The second passes
                        // attackType / 10 using integer division, so 57 becomes 5.
                        if ((enemy = (Enemy)GameScreen.players.get(i)).animFrame == 0 && (enemy.target == null || enemy.target.server_id != hca_calculated)) {
                            GameScreen.spawnEffectWithValue((short)151, 0, enemy.x, enemy.y, enemy.animName, enemy.animFrame, (byte)0, enemy, attackType);
                            GameScreen.spawnEffectWithValue((short)150, 0, enemy.x, enemy.y, enemy.animName, enemy.animFrame, (byte)0, enemy, attackType / 10);
                        }
                    }
                    break;
                case 18:
                    hca_calculated = packet.getDataInput().readShort();
                    for (int i = 0; i < GameScreen.players.size(); i++) {
                        Enemy enemy;
                        // Selects the opposite set from case 17: only players whose target has
                        // exactly this server id. Each gets effect 151 with variant 1 and then
                        // state 11.
                        if ((enemy = (Enemy)GameScreen.players.get(i)).animFrame == 0 && enemy.target != null && enemy.target.server_id == hca_calculated) {
                            GameScreen.spawnEffectWithValue((short)151, 1, enemy.x, enemy.y, enemy.animName, enemy.animFrame, (byte)0, enemy, attackType);
                            enemy.setState((short)11, attackType);
                        }
                    }
                    break;
                case 19:
                    // The label is raised by half the entity's height, so it sits at the top edge
                    // when y is the centre: y 200 and h 40 put it at 180.
                    GameScreen.spawnLabel((short)80, 0, enemyObj.x, enemyObj.y - enemyObj.h / 2, (byte)0, null);
                    GameScreen.spawnEffectWithValue((short)152, 0, enemyObj.x, enemyObj.y, objID, targetType, (byte)0, enemyObj, attackType / 10);
                    break;
                case 20:
                    // Unlike case 1, this reopens the parent screen whatever entity the action is
                    // for.
                    if (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.tabScreen)
                        GameState.parentScreen.open();
                    GameScreen.spawnEffect((short)153, 0, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)0, enemyObj);
                    break;
                case 21:
                    GameScreen.spawnEffectWithValue((short)156, 0, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)0, enemyObj, attackType);
                    break;
                case 22:
                    GameScreen.spawnEffect((short)159, 0, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)enemyObj.attackAnim, enemyObj);
                    break;
                case 23:
                    if (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.tabScreen)
                        GameState.parentScreen.open();
                    GameScreen.spawnEffect((short)158, 0, enemyObj.x, enemyObj.y, enemyObj.animName, enemyObj.animFrame, (byte)0, enemyObj);
                    break;
                case 24:
                    // The effect is drawn 2 pixels above the entity's y.
                    GameScreen.spawnEffect((short)162, 0, enemyObj.x, enemyObj.y - 2, enemyObj.animName, enemyObj.animFrame, (byte)0, enemyObj);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enemies are cleared before any field is read, so a malformed packet leaves only the objects
     * added before the failure. The count is a signed byte: a value above 127 reads as negative
     * and the loop runs zero times, leaving the list empty.
     */
    public static void handleObjectSpawns(Packet packet) {
        GameScreen.clearEnemies();
        try {
            byte objectCount = packet.getDataInput().readByte();
            boolean refreshed = false;
            for (int i = 0; i < objectCount; i++) {
                short serverId = packet.getDataInput().readShort();
                // Per-object order is id, three UTF strings, x, y, then six single bytes. A custom
                // object adds offsets and an animation table after them; a plain one adds two
                // frame bytes.
                String name1 = packet.getDataInput().readUTF();
                String label = packet.getDataInput().readUTF();
                String name2 = packet.getDataInput().readUTF();
                short x = packet.getDataInput().readShort();
                short y = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                byte isfgnd = packet.getDataInput().readByte();
                byte attackAnim = packet.getDataInput().readByte();
                byte hasHp = packet.getDataInput().readByte();
                byte custom = packet.getDataInput().readByte();
                Monster obj = new Monster(name1, label, serverId, x, y, attackAnim, hasHp, custom);
                // The byte read as type becomes the object's direction. It is also compared with
                // 98 below to trigger the save reload.
                obj.direction = type;
                obj.tag = name2;
                obj.foreground = isfgnd;
                // Custom objects get two offsets and a fixed 26 by 52 box, widened to 100 when
                // Collision.r_quality is 4. They then read a slot count, and for each slot a flag
                // byte, followed by a short only when the flag is 1.
                if (custom != 0) {
                    obj.setXOffset(packet.getDataInput().readShort());
                    obj.setYOffset(packet.getDataInput().readShort());
                    obj.h = 52;
                    obj.w = 26;
                    if (Collision.r_quality == 4)
                        obj.w = 100;
                    short[] anims = new short[packet.getDataInput().readByte()];
                    // Slots are pre-filled with -1 so a slot whose flag is not 1 keeps -1. Flags
                    // 1, 0, 1 over three slots give {a, -1, c}.
                    for (int j = 0; j < anims.length; j++)
                        anims[j] = -1;
                    for (int j = 0; j < anims.length; j++) {
                        byte hasGraphic;
                        if ((hasGraphic = packet.getDataInput().readByte()) == 1)
                            anims[j] = packet.getDataInput().readShort();
                    }
                    obj.setFrames(anims);
                } else {
                    // Non-custom objects instead carry two bytes, read in order and passed to
                    // setAnimFrame.
                    obj.setAnimFrame(packet.getDataInput().readByte(), packet.getDataInput().readByte());
                }
                // Every spawned object starts not animating and collidable, and is added to the
                // screen before init runs.
                obj.animating = false;
                obj.collidable = true;
                GameScreen.addObject(obj);
                obj.init();
                // The refreshed flag limits the reload to the first object of type 98 in this
                // packet, however many follow.
                if (type == 98 && !refreshed) {
                    GameSaveLoader2.getSaverInstance().reload();
                    refreshed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the scene number, header text, list type and entry count, then one record per entry in
     * the format of that list type. An unrecognised list type reads no entries, but the dialog is
     * still built with an empty list. The entry loops finish before any UI is touched, so a read
     * failure opens nothing.
     */
    public final void handleDialogUpdate(Packet packet) {
        try {
            byte sceneNum = packet.getDataInput().readByte();
            String header = packet.getDataInput().readUTF();
            byte listType = packet.getDataInput().readByte();
            short itemCount = packet.getDataInput().readShort();
            ObjectList items = new ObjectList();
            // Types 4 and 8 use readEntry. A positive price adds a gold line, otherwise a positive
            // level adds a level line, and an entry with neither gets no info line.
            if (listType == 4 || listType == 8) {
                for (int i = 0; i < itemCount; i++) {
                    GameItem item;
                    if ((item = readEntry(packet, true, listType)) != null) {
                        if (item.price > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.price + " " + Strings.goldSuffix, (byte)5);
                        } else if (item.reqLevel > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.reqLevel + " " + Strings.levelSuffix, (byte)5);
                        }
                        items.add(item);
                    }
                }
            } else if (listType == 3) {
                for (int i = 0; i < itemCount; i++) {
                    // The price type and price follow each definition and are read even when the
                    // definition is null, which keeps the stream aligned for the next entry. A
                    // price type of 0 labels the price as gold; any other value uses the level
                    // suffix.
                    GameItem item = readItemDef(packet);
                    byte priceType = packet.getDataInput().readByte();
                    int price = packet.getDataInput().readInt();
                    if (item != null) {
                        item.price = price;
                        item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.price + " " + ((priceType == 0) ? Strings.goldSuffix : Strings.levelSuffix), (byte)5);
                        items.add(item);
                    }
                }
            } else if (listType == 7) {
                for (int i = 0; i < itemCount; i++) {
                    GameItem item;
                    // Unlike types 4 and 8, a buff entry with no positive price always gets a
                    // level line, even when the level is 0.
                    if ((item = readBuffEntry(packet, true)) != null) {
                        if (item.price > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.price + " " + Strings.goldSuffix, (byte)5);
                        } else {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.reqLevel + " " + Strings.levelSuffix, (byte)5);
                        }
                        items.add(item);
                    }
                }
            } else if (listType == 102) {
                for (int i = 0; i < itemCount; i++) {
                    GameItem item;
                    // Each record is followed by an int price and a short level. Only free entries
                    // get an equipped check: the item's defenseBonus is compared with the player's
                    // defenseBonuses entry at index item.slot. A slot at or past the end of that
                    // array never matches.
                    item = readRecord(packet);
                    item.price = packet.getDataInput().readInt();
                    item.reqLevel = packet.getDataInput().readShort();
                    if (item != null) {
                        if (item.price > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.price + " " + Strings.goldSuffix, (byte)5);
                        } else if (item.reqLevel > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.reqLevel + " " + Strings.levelSuffix, (byte)5);
                        } else {
                            boolean equipped = false;
                            if (GameScreen.currentPlayer.defenseBonuses != null)
                                for (int j = 0; j < GameScreen.currentPlayer.defenseBonuses.length; j++) {
                                    if (j == item.slot && item.defenseBonus == GameScreen.currentPlayer.defenseBonuses[j]) {
                                        item.addInfo(Strings.equippedText, (byte)4);
                                        item.status = 1;
                                        equipped = true;
                                    }
                                }
                            if (!equipped) {
                                item.addInfo(Strings.unequippedText, (byte)1);
                                item.status = 1;
                            }
                        }
                        items.add(item);
                    }
                }
                // Runs once after the whole type-102 list has been read, not per entry.
                GameSaveLoader2.getSaverInstance().sync();
            } else if (listType == 103 || listType == 108) {
                for (int i = 0; i < itemCount; i++) {
                    // Free entries are marked equipped when their characterId equals the player's
                    // characterId, or altCharacterId for type 108. Equipped entries get status 4
                    // and the rest status 1.
                    short curFrame = GameScreen.currentPlayer.characterId;
                    if (listType == 108)
                        curFrame = ((Enemy)GameScreen.currentPlayer).altCharacterId;
                    GameItem item;
                    // Entries with characterId 772 also show their name and get the new tag before
                    // price or level info is added.
                    if ((item = readMonsterRecord(packet, listType)).characterId == 772) {
                        item.showName = true;
                        item.addInfoText(Strings.newTag);
                    }
                    item.price = packet.getDataInput().readInt();
                    item.reqLevel = packet.getDataInput().readShort();
                    if (item != null) {
                        if (item.price > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.price + " " + Strings.goldSuffix, (byte)5);
                        } else if (item.reqLevel > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.reqLevel + " " + Strings.levelSuffix, (byte)5);
                        } else if (item.characterId == curFrame) {
                            item.addInfo(Strings.equippedText, (byte)4);
                            item.status = 4;
                        } else {
                            item.addInfo(Strings.unequippedText, (byte)1);
                            item.status = 1;
                        }
                        items.add(item);
                    }
                }
            } else if (listType == 105) {
                for (int i = 0; i < itemCount; i++) {
                    GameItem item;
                    // Checks run in order: positive price, positive level, price -2 (empty text),
                    // price -1 (broken text, status 6), then equipped when itemId equals
                    // Player.playerId. Scene 114 skips the equipped mark. For example, price 0,
                    // level 0 and a matching id in scene 114 falls through to the unequipped text.
                    item = readQuestRecord(packet);
                    item.price = packet.getDataInput().readInt();
                    item.reqLevel = packet.getDataInput().readShort();
                    if (item != null) {
                        if (item.price > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.price + " " + Strings.goldSuffix, (byte)5);
                        } else if (item.reqLevel > 0) {
                            item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.reqLevel + " " + Strings.levelSuffix, (byte)5);
                        } else if (item.price == -2) {
                            item.addInfo(Strings.emptyText, (byte)5);
                        } else if (item.price == -1) {
                            item.addInfo(Strings.brokenText, (byte)6);
                            item.status = 6;
                        } else if (item.itemId == Player.playerId && sceneNum != 114) {
                            item.addInfo(Strings.equippedText, (byte)4);
                            item.status = 4;
                        } else {
                            item.addInfo(Strings.unequippedText, (byte)1);
                            item.status = 1;
                        }
                        items.add(item);
                    }
                }
            } else if (listType == 107) {
                for (int i = 0; i < itemCount; i++) {
                    // Type 107 records are read field by field here and built into PotionData. The
                    // price is only a short in this format, not an int.
                    short objectId = packet.getDataInput().readShort();
                    short itemId = packet.getDataInput().readShort();
                    String name = packet.getDataInput().readUTF();
                    String cat = packet.getDataInput().readUTF();
                    short price = packet.getDataInput().readShort();
                    GameItem item;
                    if ((item = new PotionData(objectId, itemId, name, cat, price)).price > 0) {
                        item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.price + " " + Strings.goldSuffix, (byte)5);
                    } else if (item.reqLevel > 0) {
                        item.addInfo(String.valueOf(Strings.countPrefix) + " " + item.reqLevel + " " + Strings.levelSuffix, (byte)5);
                    }
                    items.add(item);
                }
            } else if (listType == 11) {
                for (int i = 0; i < itemCount; i++) {
                    // Type 11 builds a plain GameItem with its name shown and the category string
                    // as its only info text. No price or equipped line is added.
                    GameItem item = new GameItem();
                    item.itemId = packet.getDataInput().readShort();
                    item.itemType = packet.getDataInput().readByte();
                    item.displayName = packet.getDataInput().readUTF();
                    item.characterId = packet.getDataInput().readShort();
                    String cat = packet.getDataInput().readUTF();
                    item.showName = true;
                    item.addInfoText(cat);
                    items.add(item);
                }
            }
            ShopPanel dlg = null;
            // A new TabScreen replaces GameState.tabScreen on every call. Panels are then
            // collected in display order: scene 110 puts a fresh clan inventory tab first; other
            // scenes put GameState.panel first, except list type 107, which has no leading panel.
            GameState.tabScreen = new TabScreen(Counters.root, (byte)0);
            ObjectList panels = new ObjectList();
            if (sceneNum == 110) {
                GameState.tabScreen.gotoAnim = true;
                InventoryTab ip = GameState.inventoryTab = new InventoryTab(Strings.upgradeTitle, Player.clanInventory, (byte)4, Counters.root);
                GameState.inventoryTab.init();
                panels.add(ip);
            } else if (listType != 107) {
                panels.add(GameState.panel);
            } else {
                GameState.tabScreen.gotoAnim = true;
            }
            // Scene 99 builds a ContextMenu over Player.chest instead of the items read above. It
            // assigns ContextMenu's static button fields, so each call replaces the buttons from
            // the previous one. Every other scene shows the read items in an ActionMenu2, kept in
            // dlg.
            if (sceneNum == 99) {
                GameState.panel.setMode((byte)2);
                ContextMenu contextMenu;
                ShopPanel menuPanel = contextMenu = new ContextMenu(header, Player.chest, Counters.root);
                new Button(Strings.closeLabel, 2, menuPanel);
                ContextMenu.okButton = new Button(Strings.okLabel, 4, menuPanel);
                ContextMenu.cancelButton = new Button(Strings.okLabel, 11, menuPanel);
                ContextMenu.infoButton = new Button(Strings.infoLabel, 7, menuPanel);
                ContextMenu.confirmButton = new Button(Strings.confirmLabel, 9, menuPanel);
                menuPanel.focusWidget = new Button(Strings.focusLabel, 10, menuPanel);
                ContextMenu.shareButton = new Button(Strings.shareLabel, 13, menuPanel);
                panels.add(contextMenu);
            } else {
                GameState.panel.setMode((byte)1);
                dlg = new ActionMenu2(header, items, sceneNum, Counters.root);
                panels.add(dlg);
            }
            GameState.tabScreen.setTabs(panels);
            // Tab 1 selects the dialog added after the leading panel. Type 107 has no leading
            // panel, so its dialog is at index 0.
            if (listType != 107) {
                GameState.tabScreen.currentTab = 1;
            } else {
                GameState.tabScreen.currentTab = 0;
            }
            // The screen is entered over the parent first, then given mode 0 for scene 99 or mode
            // 1 otherwise, and only then is the chosen tab selected.
            GameState.tabScreen.enterWithParent(GameState.parentScreen);
            if (sceneNum == 99) {
                GameState.tabScreen.mode = 0;
            } else {
                GameState.tabScreen.mode = 1;
            }
            GameState.tabScreen.selectTab();
            // Only scene 101 reloads the dialog's items, after the tab is selected; dlg is null
            // for scene 99.
            if (sceneNum != 101 || dlg == null)
                return;
            dlg.reloadItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
