/*
 * Decodes server messages from a PacketBuffer's input stream and applies them to the game world
 * and the user interface. handleAction reads a fixed four-field header, finds the addressed actor
 * and, chosen by the action code, spawns effects, moves the actor or changes other players.
 * loadObjects builds object definitions record by record and adds them to GameWorldScreen.
 * handleInventoryUpdate turns one list of entries into Item objects, each with a status line, then
 * builds a new TabScreen around them and opens it over Game.backScreen. Every method reads fields
 * in the exact order the server writes them, so a wrong read leaves all the later fields out of
 * step.
 */
package game3;

// Reads server messages and applies them: actor actions and effects, object loading,
// and the item list windows.
public final class PacketHandler extends Widget {
    public PacketBuffer connection = null;

    /**
     * Reads the action header (action code, actor id and type, a short value), then any extra
     * fields that the chosen case needs. Cases that need the actor end with a return. Any
     * exception is printed and swallowed, so a malformed message ends the handling with no effect
     * beyond what was already applied.
     */
    public final void handleAction(PacketBuffer packet) {
        try {
            byte action = packet.getInput().readByte();
            short actorId = packet.getInput().readShort();
            byte actorType = packet.getInput().readByte();
            short value = packet.getInput().readShort();
            int extraA = 0;
            int extraB = 0;
            int extraC = 0;
            Actor2 actor;
            // Actions 16 to 18 act on the players list rather than on the addressed actor, so they
            // carry on even when that actor is missing or dead. Every other action stops here in
            // that case, and its extra fields are left unread.
            if (((actor = Actor2.findActor((int)actorId, actorType)) == null || actor.isDead()) && (action < 16 || action > 18)) {
                return;
            }
            
            switch (action) {
                case 0:
                    // Only the hero's own action 0 changes the stage and the inventory. Other
                    // actors just get the effect spawned below.
                    if (actor == GameWorldScreen.hero) {
                        // Stage 13 is set again with 0. Zone 20 leads to stage 19. Any other case
                        // keeps the stage as it is.
                        if (GameWorldScreen.stage == 13) {
                            GameWorldScreen.setStage(13, 0);
                        } else if (GameWorldScreen.hero.zone == 20) {
                            GameWorldScreen.setStage(19, 0);
                        }
                        
                        // For each inventory item of type 3 in the hero's current zone, every
                        // entry at LEVEL_LOW gets kind 4. Items in other zones are not touched.
                        for (int i = 0; i < Player.inventory.size(); i++) {
                            Item item;
                            if ((item = (Item)Player.inventory.get(i)).type == 3 && item.zone == GameWorldScreen.hero.zone) {
                                for (int j = 0; j < item.entries.size(); j++) {
                                    ItemLabel cell;
                                    if ((cell = (ItemLabel)item.entries.get(j)).level == ItemLabel.LEVEL_LOW) {
                                        cell.kind = 4;
                                    }
                                }
                            }
                        }
                    }
                    
                    GameWorldScreen.spawnEffect((short)28, 0, actor.posX, actor.posY, actor.facing, actor.team, (byte)actor.direction, actor);
                    return;
                    
                case 1:
                    // The back screen is opened only for the hero, and only when the game state
                    // equals STATE_WORLD or the current screen.
                    if (actor == GameWorldScreen.hero && (Game.state == Game.STATE_WORLD || Game.state == Game.screen)) {
                        Game.backScreen.open();
                    }

                    actor.playAction((byte)3, (short)165, (short)0);
                    return;
                    
                case 2: {
                    // Grid coordinates are scaled by 24 and cast to short. For example, 10 becomes
                    // 240. Inputs above 1365 pass 32767 and wrap to negative values.
                    short newX = (short)(packet.getInput().readShort() * 24);
                    short newY = (short)(packet.getInput().readShort() * 24);
                    actor.posX = newX;
                    actor.posY = newY;
                    // The position is written before playAction runs, so the action starts at the
                    // new place. The header value is passed on as its third argument.
                    actor.playAction((byte)3, (short)17, value);
                    return;
                }
                    
                case 3:
                    if (actor != null) {
                        GameWorldScreen.spawnEffect((short)46, 0, actor.posX, actor.posY, actor.facing, actor.team, (byte)actor.direction, actor);
                        return;
                    }
                    break;
                    
                case 4: {
                    short effectArg = packet.getInput().readShort();
                    byte effectArg2 = packet.getInput().readByte();
                    // Cases 4 and 5 differ only in effect id. Both pass the two extra fields where
                    // other cases pass facing and team, and both add the header value as the last
                    // argument.
                    GameWorldScreen.spawnEffect((short)96, 0, actor.posX, actor.posY, effectArg, effectArg2, (byte)actor.direction, actor, value);
                    return;
                }
                    
                case 5: {
                    short effectArg = packet.getInput().readShort();
                    byte effectArg2 = packet.getInput().readByte();
                    GameWorldScreen.spawnEffect((short)97, 0, actor.posX, actor.posY, effectArg, effectArg2, (byte)actor.direction, actor, value);
                    return;
                }
                    
                case 6: {
                    Actor2 other;
                    // The second actor is read from the stream either way, which keeps the reads
                    // in step. The effect appears at that actor's position but still belongs to
                    // the header actor. The header actor's path is reset even if the lookup finds
                    // nothing.
                    if ((other = Actor2.findActor((int)packet.getInput().readShort(), packet.getInput().readByte())) != null) {
                        GameWorldScreen.spawnEffect((short)101, 0, other.posX, other.posY, other.facing, other.team, (byte)0, actor);
                    }
                    
                    actor.resetPath();
                    return;
                }
                    
                case 7:
                    GameWorldScreen.spawnEffect((short)101, 0, actor.posX, actor.posY, actor.facing, actor.team, (byte)0, actor);
                    return;
                    
                case 8:
                    // Cases 8 and 9 read one more byte and pass it as the effect's second
                    // argument, where most other cases pass 0.
                    GameWorldScreen.spawnEffect((short)104, packet.getInput().readByte(), actor.posX, actor.posY, actor.facing, actor.team, (byte)0, actor);
                    return;
                    
                case 9:
                    GameWorldScreen.spawnEffect((short)105, packet.getInput().readByte(), actor.posX, actor.posY, actor.facing, actor.team, (byte)0, actor);
                    return;
                    
                case 10:
                    GameWorldScreen.spawnEffect((short)106, 0, actor.posX, actor.posY, actor.facing, actor.team, (byte)0, actor);
                    return;
                    
                case 11:
                    // Uses a shorter spawnEffect overload that takes no facing or team.
                    GameWorldScreen.spawnEffect((short)115, 0, actor.posX, actor.posY, 0, (byte)0, actor);
                    return;
                    
                case 12: {
                    short effectArg = packet.getInput().readShort();
                    byte effectArg2 = packet.getInput().readByte();
                    // The code field picks the effect variant for effect 127. The seven codes
                    // listed map to 0 to 6, and any other code keeps the default of 0. For
                    // example, 193 gives variant 3.
                    short code = packet.getInput().readShort();
                    int variant = 0;
                    if (code == 180) {
                        variant = 0;
                    } else if (code == 181) {
                        variant = 1;
                    } else if (code == 182) {
                        variant = 2;
                    } else if (code == 193) {
                        variant = 3;
                    } else if (code == 233) {
                        variant = 4;
                    } else if (code == 234) {
                        variant = 5;
                    } else if (code == 235) {
                        variant = 6;
                    }
                    
                    GameWorldScreen.spawnEffect((short)127, variant, actor.posX, actor.posY, effectArg, effectArg2, (byte)0, actor);
                    return;
                }
                    
                case 13: {
                    short effectArg = packet.getInput().readShort();
                    byte effectArg2 = packet.getInput().readByte();
                    short code = packet.getInput().readShort();
                    // Same mapping as action 12 but offset by 10, so 193 gives 13. An unlisted
                    // code falls back to 10, not 0.
                    int variant = 10;
                    if (code == 180) {
                        variant = 10;
                    } else if (code == 181) {
                        variant = 11;
                    } else if (code == 182) {
                        variant = 12;
                    } else if (code == 193) {
                        variant = 13;
                    } else if (code == 233) {
                        variant = 14;
                    } else if (code == 234) {
                        variant = 15;
                    } else if (code == 235) {
                        variant = 16;
                    }
                    
                    GameWorldScreen.spawnEffect((short)127, variant, actor.posX, actor.posY, effectArg, effectArg2, (byte)0, actor);
                    return;
                }
                    
                case 14:
                    // Cases 14 and 15 pass the header's actor id and type as the spawnEffect
                    // arguments where most cases pass facing and team.
                    GameWorldScreen.spawnEffect((short)130, 0, actor.posX, actor.posY, actorId, actorType, (byte)0, actor, value);
                    return;
                    
                case 15:
                    GameWorldScreen.spawnEffect((short)131, 0, actor.posX, actor.posY, actorId, actorType, (byte)0, actor, value);
                    return;
                    
                case 16: {
                    // Each player on team 0 whose target is null, or whose target id differs from
                    // groupId, takes effect 1 with the header value and gets effect 149. Players
                    // that target the group are skipped.
                    short groupId = packet.getInput().readShort();
                    
                    for (int i = 0; i < GameWorldScreen.players.size(); i++) {
                        Actor2 other;
                        if ((other = (Actor2)GameWorldScreen.players.get(i)).team == 0 && (other.target == null || groupId != other.target.id)) {
                            other.applyEffect((short)1, value);
                            GameWorldScreen.spawnEffect((short)149, 0, other.posX, other.posY, other.facing, other.team, (byte)0, other, value);
                        }
                    }
                    return;
                }
                    
                case 17: {
                    // Uses the same filter as action 16. Each matching player gets effect 151 with
                    // the full value and effect 150 with value / 10, which is integer division.
                    // For example, a value of 57 passes 5.
                    short groupId = packet.getInput().readShort();
                    
                    for (int i = 0; i < GameWorldScreen.players.size(); i++) {
                        Actor2 other;
                        if ((other = (Actor2)GameWorldScreen.players.get(i)).team == 0 && (other.target == null || other.target.id != groupId)) {
                            GameWorldScreen.spawnEffect((short)151, 0, other.posX, other.posY, other.facing, other.team, (byte)0, other, value);
                            GameWorldScreen.spawnEffect((short)150, 0, other.posX, other.posY, other.facing, other.team, (byte)0, other, value / 10);
                        }
                    }
                    return;
                }
                    
                case 18: {
                    // This is the opposite filter to actions 16 and 17: only team-0 players whose
                    // target is non-null and whose id matches groupId get effect 151 in variant 1
                    // and then effect 11 with the value.
                    short groupId = packet.getInput().readShort();
                    
                    for (int i = 0; i < GameWorldScreen.players.size(); i++) {
                        Actor2 other;
                        if ((other = (Actor2)GameWorldScreen.players.get(i)).team == 0 && other.target != null && other.target.id == groupId) {
                            GameWorldScreen.spawnEffect((short)151, 1, other.posX, other.posY, other.facing, other.team, (byte)0, other, value);
                            other.applyEffect((short)11, value);
                        }
                    }
                    return;
                }
                    
                case 19:
                    // Effect 80 is placed half the actor's height above posY, with no owner.
                    // Effect 152 follows at the feet with value / 10.
                    GameWorldScreen.spawnEffect((short)80, 0, actor.posX, actor.posY - actor.height / 2, (byte)0, null);
                    GameWorldScreen.spawnEffect((short)152, 0, actor.posX, actor.posY, actorId, actorType, (byte)0, actor, value / 10);
                    return;
                    
                case 20:
                    // Actions 20 and 23 open the back screen for any actor, with no hero check as
                    // in action 1, provided the state is STATE_WORLD or the current screen.
                    if (Game.state == Game.STATE_WORLD || Game.state == Game.screen) {
                        Game.backScreen.open();
                    }
                    
                    GameWorldScreen.spawnEffect((short)153, 0, actor.posX, actor.posY, actor.facing, actor.team, (byte)0, actor);
                    return;
                    
                case 21:
                    GameWorldScreen.spawnEffect((short)156, 0, actor.posX, actor.posY, actor.facing, actor.team, (byte)0, actor, value);
                    return;
                    
                case 22:
                    GameWorldScreen.spawnEffect((short)159, 0, actor.posX, actor.posY, actor.facing, actor.team, (byte)actor.direction, actor);
                    return;
                    
                case 23:
                    if (Game.state == Game.STATE_WORLD || Game.state == Game.screen) {
                        Game.backScreen.open();
                    }
                    
                    GameWorldScreen.spawnEffect((short)158, 0, actor.posX, actor.posY, actor.facing, actor.team, (byte)0, actor);
                    return;
                    
                case 24:
                    // The effect is drawn 2 units above the actor's position.
                    GameWorldScreen.spawnEffect((short)162, 0, actor.posX, actor.posY - 2, actor.facing, actor.team, (byte)0, actor);
                    return;
                
                // Unknown action codes are ignored, and their payload is not read.
                default:
                    return;
            }
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

    /**
     * removeDeadPlayers runs before any bytes are read, so it happens even if the message then
     * fails to decode. A parse error is printed and stops the loading, but objects added before
     * the failure stay in the world.
     */
    public static void loadObjects(PacketBuffer packet) {
        GameWorldScreen.removeDeadPlayers();
        
        try {
            // The count is a signed byte, so at most 127 records fit. A zero or negative value
            // skips the loop.
            byte count = packet.getInput().readByte();
            int flushed = 0;
            
            // Each record is fixed fields (an id, three UTF strings, two size shorts and five
            // bytes), followed by a tail whose layout depends on hasSprites.
            for (int i = 0; i < count; i++) {
                short id = packet.getInput().readShort();
                String name = packet.getInput().readUTF();
                String label = packet.getInput().readUTF();
                String text = packet.getInput().readUTF();
                short sizeX = packet.getInput().readShort();
                short sizeY = packet.getInput().readShort();
                byte type = packet.getInput().readByte();
                byte rotation = packet.getInput().readByte();
                byte spriteIndex = packet.getInput().readByte();
                byte layer = packet.getInput().readByte();
                byte hasSprites = packet.getInput().readByte();
                
                GameObjectDef def;
                (def = new GameObjectDef(name, label, id, sizeX, sizeY, spriteIndex, layer, hasSprites)).category = type;
                def.label = text;
                def.rotation = rotation;
                
                // A nonzero hasSprites means the record carries two offset shorts, a sprite count
                // byte and one flag per sprite. A zero value means it carries two size bytes
                // instead.
                if (hasSprites != 0) {
                    def.setOffsetX(packet.getInput().readShort());
                    def.setOffsetY(packet.getInput().readShort());
                    // Default sprite size is 52 by 26. At detail level 4 the width becomes 100.
                    def.spriteHeight = 52;
                    def.spriteWidth = 26;
                    
                    if (Config.detail == 4) {
                        def.spriteWidth = 100;
                    }
                    
                    byte spriteCount;
                    short[] spriteIds = new short[spriteCount = packet.getInput().readByte()];
                    
                    for (int j = 0; j < spriteIds.length; j++) {
                        // Slots start at -1, so a slot whose flag is not 1 stays empty. For a
                        // count of 3 with flags 1, 0, 1, the array becomes [a, -1, b].
                        spriteIds[j] = -1;
                    }
                    
                    for (int j = 0; j < spriteCount; j++) {
                        byte flag;
                        if ((flag = packet.getInput().readByte()) == 1) {
                            // A sprite id short follows only a flag of exactly 1. Any other flag
                            // value carries no id.
                            spriteIds[j] = packet.getInput().readShort();
                        }
                    }
                    
                    def.setSprites(spriteIds);
                } else {
                    def.setSize(packet.getInput().readByte(), packet.getInput().readByte());
                }
                
                // Every definition is added hidden and active, then refreshed once it is in the
                // world.
                def.visible = false;
                def.active = true;
                GameWorldScreen.addObject(def);
                def.refresh();
                
                // The first record of type 98 in a message triggers a single flushQueue. Later
                // type-98 records in the same message do not, because the flushed marker is now
                // set.
                if (type == 98 && flushed == 0) {
                    Network.instance().flushQueue();
                    flushed = 1;
                }
            }
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

    /**
     * The header is the window type, a title, the list type and a short entry count. The list type
     * picks the entry format and how each status line is chosen. The window type picks the panel
     * layout. Entries are collected into a fresh list and handed to the new panel. A parse error
     * stops the method before the screen is replaced.
     */
    public final void handleInventoryUpdate(PacketBuffer packet) {
        try {
            byte windowType = packet.getInput().readByte();
            String title = packet.getInput().readUTF();
            byte listType = packet.getInput().readByte();
            short count = packet.getInput().readShort();
            ObjectList items = new ObjectList();
            
            // List types 4 and 8 use readObjectEntry. A null result is dropped from the list. A
            // positive durability gives a "gained" line, and otherwise positive charges give a
            // "lost" line. Entries with neither get no line.
            if (listType == 4 || listType == 8) {
                for (int i = 0; i < count; i++) {
                    Item item;
                    if ((item = readObjectEntry(packet, true, listType)) != null) {
                        if (item.durability > 0) {
                            // All the status lines follow the form prefix, space, number, space,
                            // suffix, stored at level 5. For example, a durability of 12 gives
                            // prefix + " 12 " + gainedSuffix.
                            item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.durability).append(" ").append(Strings.gainedSuffix).toString(), (byte)5);
                        } else if (item.charges > 0) {
                            item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.charges).append(" ").append(Strings.lostSuffix).toString(), (byte)5);
                        }
                        
                        items.add(item);
                    }
                }
            } else if (listType == 3) {
                for (int i = 0; i < count; i++) {
                    Item item = readItemDef(packet);
                    // The sign byte and the int value are read even when readItemDef returns null,
                    // so the next entry still starts at the right place.
                    byte sign = packet.getInput().readByte();
                    int value = packet.getInput().readInt();
                    
                    if (item != null) {
                        item.durability = value;
                        // A sign of 0 shows the value as gained, and any other sign shows it as
                        // lost. The value is stored into durability first, so the line shows it.
                        item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.durability).append(" ").append(sign == 0 ? Strings.gainedSuffix : Strings.lostSuffix).toString(), (byte)5);
                        items.add(item);
                    }
                }
            } else if (listType == 7) {
                for (int i = 0; i < count; i++) {
                    Item item;
                    if ((item = readHolderEntry(packet, true)) != null) {
                        if (item.durability > 0) {
                            item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.durability).append(" ").append(Strings.gainedSuffix).toString(), (byte)5);
                        } else {
                            // Unlike the other lists, type 7 always adds a line. When durability
                            // is not positive, it shows the charges as lost even when they are 0.
                            item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.charges).append(" ").append(Strings.lostSuffix).toString(), (byte)5);
                        }
                        
                        items.add(item);
                    }
                }
            } else {
                Item item;
                boolean matched;
                if (listType == 102) {
                    for (int i = 0; i < count; i++) {
                        ((Item)(item = readNamedEntry(packet))).durability = packet.getInput().readInt();
                        item.charges = packet.getInput().readShort();
                        
                        if (item != null) {
                            if(item.durability > 0) {
                                item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.durability).append(" ").append(Strings.gainedSuffix).toString(), (byte)5);
                            } else if(item.charges > 0) {
                                item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.charges).append(" ").append(Strings.lostSuffix).toString(), (byte)5);
                            } else {
                                matched = false;
                                // Only the equippedIds slot whose index equals item.slot is
                                // compared with equipId. A null array, or a slot outside its
                                // length, leaves matched false. Both outcomes set status 1, and
                                // only the text and its level differ.
                                if (GameWorldScreen.hero.equippedIds != null) {
                                    for (int j = 0; j < GameWorldScreen.hero.equippedIds.length; j++) {
                                        if (j == item.slot && item.equipId == GameWorldScreen.hero.equippedIds[j]) {
                                            item.insertEntry(Strings.msgReady, (byte)4);
                                            item.status = 1;
                                            matched = true;
                                        }
                                    }
                                }
                                
                                if (!matched) {
                                    item.insertEntry(Strings.msgNotReady, (byte)1);
                                    item.status = 1;
                                }
                            }
                            
                            items.add(item);
                        }
                    }
                    
                    // refreshView runs once after all the type 102 entries are read, not once for
                    // each entry.
                    Network.instance().refreshView();
                } else {
                    if (listType == 103 || listType == 108) {
                        for (int i = 0; i < count; i++) {
                            // Type 103 compares each entry with the hero's defaultItemId, and type
                            // 108 compares it with weaponItemId. The id is read again on each pass
                            // of the loop.
                            short expectedId = GameWorldScreen.hero.defaultItemId;
                            if (listType == 108) {
                                expectedId = ((Actor2)GameWorldScreen.hero).weaponItemId;
                            }
                            
                            // Item id 772 is marked hidden and gets the bound text before its
                            // durability and charges are read.
                            if ((item = readSimpleEntry(packet, listType)).itemId == 772) {
                                item.isHidden = true;
                                item.addText(Strings.msgBound);
                            }
                            
                            item.durability = packet.getInput().readInt();
                            item.charges = packet.getInput().readShort();
                            
                            if (item != null) {
                                if (item.durability > 0) {
                                    item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.durability).append(" ").append(Strings.gainedSuffix).toString(), (byte)5);
                                } else if (item.charges > 0) {
                                    item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.charges).append(" ").append(Strings.lostSuffix).toString(), (byte)5);
                                } else if (item.itemId == expectedId) {
                                    item.insertEntry(Strings.msgReady, (byte)4);
                                    item.status = 4;
                                } else {
                                    item.insertEntry(Strings.msgNotReady, (byte)1);
                                    item.status = 1;
                                }
                                
                                items.add(item);
                            }
                        }
                    } else if (listType == 105) {
                        for (int i = 0; i < count; i++) {
                            ((Item)(item = readTemplate(packet))).durability = packet.getInput().readInt();
                            item.charges = packet.getInput().readShort();
                            
                            if (item != null) {
                                if (item.durability > 0) {
                                    item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.durability).append(" ").append(Strings.gainedSuffix).toString(), (byte)5);
                                } else if (item.charges > 0) {
                                    item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.charges).append(" ").append(Strings.lostSuffix).toString(), (byte)5);
                                } else if (item.durability == -2) {
                                    item.insertEntry(Strings.msgCannotUse, (byte)5);
                                } else if (item.durability == -1) {
                                    item.insertEntry(Strings.msgLimited, (byte)6);
                                    item.status = 6;
                                } else if (item.kind == Player.kindFilter && windowType != 114) {
                                    item.insertEntry(Strings.msgReady, (byte)4);
                                    item.status = 4;
                                } else {
                                    item.insertEntry(Strings.msgNotReady, (byte)1);
                                    item.status = 1;
                                }
                                
                                items.add(item);
                            }
                        }
                    } else if (listType == 107) {
                        for (int i = 0; i < count; i++) {
                            // Type 107 entries are read inline as id, count, name, description and
                            // value, and are built by the Items constructor. No null check is
                            // needed, since the constructor always returns an object.
                            short itemId = packet.getInput().readShort();
                            short itemCount = packet.getInput().readShort();
                            String itemName = packet.getInput().readUTF();
                            String itemDesc = packet.getInput().readUTF();
                            short itemValue = packet.getInput().readShort();
                            
                            if ((item = new Items(itemId, itemCount, itemName, itemDesc, itemValue)).durability > 0) {
                                item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.durability).append(" ").append(Strings.gainedSuffix).toString(), (byte)5);
                            } else if (item.charges > 0) {
                                item.insertEntry(new StringBuffer(String.valueOf(Strings.prefix)).append(" ").append(item.charges).append(" ").append(Strings.lostSuffix).toString(), (byte)5);
                            }
                            
                            items.add(item);
                        }
                    } else if (listType == 11) {
                        for (int i = 0; i < count; i++) {
                            (item = new Item()).kind = packet.getInput().readShort();
                            item.type = packet.getInput().readByte();
                            item.displayName = packet.getInput().readUTF();
                            item.itemId = packet.getInput().readShort();
                            String text = packet.getInput().readUTF();
                            item.isHidden = true;
                            item.addText(text);
                            items.add(item);
                        }
                    }
                }
            }

            // Any other list type reads nothing past the header, so the panel opens with an empty
            // list. Game.screen is replaced with a new TabScreen before the tabs are chosen.
            ShopPanel shopPanel = null;
            Game.screen = new TabScreen(BasePanel.root, (byte)0);
            ObjectList tabs = new ObjectList();
            
            // Window type 110 puts a clan-inventory tab first. Otherwise the side menu comes
            // first, except for list type 107, which has no leading tab.
            if (windowType == 110) {
                Game.screen.drawFlag = true;
                (Game.inventoryTab = new InventoryTab(Strings.dialogTitle, Player.clanInventory, (byte)4, BasePanel.root)).initButtons();
                tabs.add(Game.inventoryTab);
            } else if (listType != 107) {
                tabs.add(Game.sideMenu);
            } else {
                Game.screen.drawFlag = true;
            }

            // Window type 99 builds a chest menu over Player.chest, with fixed buttons stored in
            // ActionMenu2's static fields, and ignores the decoded items. Every other window type
            // shows the items in an ActionMenu. The side menu's tab type is set to 2 or 1 to
            // match.
            if (windowType == 99) {
                Game.sideMenu.setTabType((byte)2);
                ActionMenu2 actionMenu;
                ShopPanel menuPanel = actionMenu = new ActionMenu2(title, Player.chest, BasePanel.root);
                new ButtonWidget(Strings.labelOk, 2, menuPanel);
                ActionMenu2.rootMenu = new ButtonWidget(Strings.labelSelect, 4, menuPanel);
                ActionMenu2.helpMenu = new ButtonWidget(Strings.labelSelect, 11, menuPanel);
                ActionMenu2.backMenu = new ButtonWidget(Strings.labelBack, 7, menuPanel);
                ActionMenu2.confirmMenu = new ButtonWidget(Strings.labelConfirm, 9, menuPanel);
                menuPanel.selectedCard = new ButtonWidget(Strings.labelInfo, 10, menuPanel);
                ActionMenu2.exitMenu = new ButtonWidget(Strings.labelExit, 13, menuPanel);
                tabs.add(actionMenu);
            } else {
                Game.sideMenu.setTabType((byte)1);
                shopPanel = new ActionMenu(title, items, windowType, BasePanel.root);
                tabs.add(shopPanel);
            }

            Game.screen.setTabs(tabs);
            if (listType != 107) {
                // The panel is tab 1 when a tab comes before it. With list type 107 and window
                // type other than 110, the panel is the only tab, so index 0 is used.
                Game.screen.tabIndex = 1;
            } else {
                Game.screen.tabIndex = 0;
            }
            
            // The screen opens over the back screen before tabState is set and selectTab runs, so
            // the selection applies to the opened screen.
            Game.screen.openFrom(Game.backScreen);
            if (windowType == 99) {
                Game.screen.tabState = 0;
            } else {
                Game.screen.tabState = 1;
            }
            
            Game.screen.selectTab();
            // Only window type 101 updates the shop panel's selection. shopPanel is non-null for
            // every window type except 99, so this check passes whenever the type is 101.
            if (windowType != 101 || shopPanel == null) {
                return;
            }
            
            shopPanel.updateSelection();
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

}
