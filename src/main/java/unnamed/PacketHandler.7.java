/*
 * Decodes server packets from a PacketBuffer's input stream and applies them to shared static game
 * state: the local player, the actor list, menus, chat notices, cached data tables and login flow.
 * Each handler reads its fields in one fixed order that mirrors the packet layout, so adding,
 * removing or reordering a read shifts every later field. Every method wraps its reads in a catch
 * of Exception, so a failure stops the handler at that point and keeps whatever it had already
 * assigned. handleDataVersions compares server version numbers with Messenger's stored ones, loads
 * matching cached tables or requests new ones, then resumes login.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

/**
 * Holds static packet handlers plus one instance handler, handleItemInfo; each takes the
 * PacketBuffer to read from as a parameter.
 */
public final class PacketHandler extends BaseHandler {

    public PacketBuffer connection = null;
    private static short extraValue;
    private static short heightOffset;

    /**
     * Reads a full character record: int id, UTF name, six shorts for position, size, facing and
     * state, then two ints for base HP and MP. If a read fails, it returns null when the id read
     * failed and otherwise the partly filled template.
     */
    private static ActorTemplate readCharacter(PacketBuffer connection) {
        ActorTemplate template = null;
        try {
            int templateId = connection.input().readInt();
            template = new ActorTemplate(templateId);
            template.name = connection.input().readUTF();
            // compareTo returning 0 means an exact, case-sensitive match with the local player's
            // name, which flags this template as the player's own.
            if (template.name.compareTo(GameWorldScreen.playerData.displayName) == 0) {
                template.self = true;
            }
            short worldX = connection.input().readShort();
            short worldY = connection.input().readShort();
            short width = connection.input().readShort();
            short height = connection.input().readShort();
            short facing = connection.input().readShort();
            short state = connection.input().readShort();
            template.actor = new Actor();
            template.actor.setPosX(worldX);
            template.actor.setPosY(worldY);
            template.actor.spriteWidth = width;
            template.actor.bodyHeight = height;
            ((Actor) template.actor).direction = facing;
            template.actor.state = state;
            template.actor.hpBase = connection.input().readInt();
            template.actor.mpBase = connection.input().readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return template;
    }

    /**
     * Shorter character layout: the id is a short here rather than an int, and it is followed by
     * normalized name, guild, rank and class id.
     */
    private static ActorTemplate readBriefCharacter(PacketBuffer connection) {
        ActorTemplate template = null;
        try {
            short templateId = connection.input().readShort();
            template = new ActorTemplate(templateId);
            template.name = GameMidlet.normalizeText(connection.input().readUTF());
            template.guild = connection.input().readUTF();
            template.rank = connection.input().readShort();
            template.classId = connection.input().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return template;
    }

    /**
     * Shows a server text bubble; the style byte is read as a font style when type is 0 and as a
     * font kind when type is 1, while any other type passes a null font to setFont.
     */
    public static void handleServerInfo(PacketBuffer connection) {
        try {
            byte type = connection.input().readByte();
            String message = GameMidlet.normalizeText(connection.input().readUTF());
            byte style = connection.input().readByte();
            ChatMessage bubble = new ChatMessage(message, type);
            Fonts font = null;
            if (type == 0) {
                font = BaseHandler.fontByStyle(style);
            }
            if (type == 1) {
                font = BaseHandler.fontByKind(style);
            }
            bubble.setFont(font);
            // The lifetime short is optional: if the packet ends before it, the inner catch
            // swallows the error and the bubble keeps its default lifetime but is still added.
            try {
                bubble.lifetime = connection.input().readShort();
            } catch (Exception e) {
            }
            Cursor.addMessage(bubble);
            new StringBuffer("vao day info server info=").append(message).toString();
        } catch (Exception e) {
        }
    }

    // Loads each cached data table whose version matches the server's, requests the others.
    public static void handleDataVersions(PacketBuffer connection) {
        try {
            // Version order on the wire: mob, potion, attribute, one ignored short, name map, name
            // table, another ignored short, image, upgrade, clan potion.
            short mobDataVersion = connection.input().readShort();
            short potionDataVersion = connection.input().readShort();
            // Offline mode skips the mob and potion checks and marks the map as loaded, but both
            // shorts are still read above so the later fields stay aligned.
            if (!Game.offline) {
                if (mobDataVersion != Messenger.dataMonVersion) {
                    Messenger.instance().request((byte) 15);
                } else {
                    ChatLog.load(ResourceLoader.openStream("dataMon"), false);
                }
                if (potionDataVersion != Messenger.dataPotionVersion) {
                    Messenger.instance().request((byte) 28);
                } else {
                    ItemRegistry.load(ResourceLoader.openStream("dataPotion"), false, (byte) 4);
                }
            } else {
                GameMapScreen.loaded = true;
            }
            short itemDataVersion = connection.input().readShort();
            if (itemDataVersion != Messenger.dataAttriVersion) {
                Messenger.instance().request((byte) 2);
            } else {
                Item.load(ResourceLoader.openStream("dataAttri"), false);
            }
            // Read and discarded only to advance past a version field this handler does not use.
            connection.input().readShort();
            short nameMapVersion = connection.input().readShort();
            if (nameMapVersion != Messenger.dataNameMapVersion) {
                Messenger.instance().request((byte) 6);
            } else {
                Config.load(ResourceLoader.openStream("dataNameMap"), false);
            }
            short nameTableVersion = connection.input().readShort();
            if (nameTableVersion != Messenger.dataNamePotionVersion) {
                Messenger.instance().request((byte) 7);
            } else {
                Quest.readNameTable(ResourceLoader.openStream("dataNamePotionquest"), false);
            }
            // Second discarded short; without this read the image version would be taken from the
            // wrong field.
            connection.input().readShort();
            short imageDataVersion = connection.input().readShort();
            // The image version triggers no request; the local image cache is cleared only if a
            // version had already been stored (not -1), then the new one is saved. Example: stored
            // 3, server 4 clears the cache and saves 4; stored -1 just saves 4.
            if (imageDataVersion != Messenger.imageVersion) {
                if (Messenger.imageVersion != -1) {
                    GameMidlet.clearImageCache();
                }
                Messenger.imageVersion = imageDataVersion;
                ResourceLoader.saveVersion(imageDataVersion, "VerdataImageSave");
            }
            short gemVersion = connection.input().readShort();
            if (gemVersion != Messenger.dataUpgradeVersion) {
                Messenger.instance().request((byte) 12);
            } else {
                UpgradeDataLoader.load(ResourceLoader.openStream("dataUpgradeSave"), false);
            }
            short clanPotionVersion = connection.input().readShort();
            if (clanPotionVersion != Messenger.dataPotionClanVersion) {
                Messenger.instance().request((byte) 29);
            } else {
                ItemRegistry.load(ResourceLoader.openStream("dataPotionClan"), false, (byte) 8);
            }
            // Runs only after every table has been loaded or requested; on the login screen it
            // retries login with the typed user and password and returns, and on the dialog screen
            // it shows the dialog instead.
            LoginScreen.loggedIn = true;
            Game.refresh();
            if (Game.currentScreen == Game.loginScreen) {
                Game.loginScreen.tryLogin(false, (byte) 0, Game.loginScreen.userField.getText(), Game.loginScreen.passField.getText());
                return;
            }
            if (Game.currentScreen == Game.dialogScreen) {
                DialogState.setVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an option menu from the packet; only subCommand 21 carries an extra actor id, and
     * when showDebug is set the id is forced back to -1.
     */
    public static void handleBattleStart(PacketBuffer connection) {
        try {
            byte subCommand = connection.input().readByte();
            short actorId = -1;
            if (subCommand == 21) {
                actorId = connection.input().readShort();
            }
            if (GameWorldScreen.showDebug) {
                actorId = -1;
            }
            String title = connection.input().readUTF();
            String subtitle = connection.input().readUTF();
            // optionCount is a signed byte, so at most 127 options; a negative value throws when
            // the array is created and the handler ends in the catch.
            byte optionCount = connection.input().readByte();
            Projectile[] options = new Projectile[optionCount];
            for (int i = 0; i < optionCount; i++) {
                byte optionType = connection.input().readByte();
                String optionName = connection.input().readUTF();
                short optionId = connection.input().readShort();
                int optionData = connection.input().readInt();
                byte optionEffect = connection.input().readByte();
                // Each option's first argument is its loop index, so options are numbered 0, 1, 2
                // in packet order; the int data is stored separately in value.
                options[i] = new Projectile((short) i, optionType, optionName, 0, 0, optionId, optionEffect);
                options[i].value = optionData;
            }
            MenuState menuState = new MenuState();
            // Sub-commands 23 and 24 differ only in the 325 versus 326 argument; both attach the
            // options as children of a popup at the player's position and return before menuState
            // is used.
            if (subCommand == 23) {
                Projectile menuEntry = new Projectile((short) -1, (byte) 4, Strings.title, GameWorldScreen.playerData.posX, GameWorldScreen.playerData.posY, (short) 325, (byte) 4);
                ((Actor) menuEntry).children = options;
                GameWorldScreen.showPopup(menuEntry);
                return;
            }
            if (subCommand == 24) {
                Projectile menuEntry = new Projectile((short) -1, (byte) 4, Strings.title, GameWorldScreen.playerData.posX, GameWorldScreen.playerData.posY, (short) 326, (byte) 4);
                ((Actor) menuEntry).children = options;
                GameWorldScreen.showPopup(menuEntry);
                return;
            }
            // Sub-command 22 passes the player data to init and assigns Game.menuState directly
            // rather than through Game.setMenu, which is used for every other sub-command.
            if (subCommand == 22) {
                menuState.init(subCommand, title, subtitle, options, actorId, GameWorldScreen.playerData);
                Game.menuState = menuState;
            } else {
                menuState.init(subCommand, title, subtitle, options, actorId);
                Game.setMenu(menuState);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleNotice(PacketBuffer connection) {
        try {
            // Only category 0 is handled; any other category returns without reading the rest of
            // the packet.
            byte category = connection.input().readByte();
            if (category != 0) {
                return;
            }
            short characterId = connection.input().readShort();
            String message = connection.input().readUTF();
            short duration = connection.input().readShort();
            byte color = 0;
            // The color byte is optional and read only while bytes remain, defaulting to 0.
            if (connection.input().available() > 0) {
                color = connection.input().readByte();
            }
            ActorTemplate.addEntry(characterId, (byte) 3, message, Strings.systemPrefix, duration, color);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one attack record to a list of targets; all header fields are read first, then a
     * variable-length target list, then a trailing flag.
     */
    public static void handleAttackResult(PacketBuffer connection) {
        try {
            byte category = connection.input().readByte();
            short attackerId = connection.input().readShort();
            short targetId = connection.input().readShort();
            byte attackerType = connection.input().readByte();
            short level = connection.input().readShort();
            short damage = connection.input().readShort();
            int timestamp = connection.input().readInt();
            byte targetType = connection.input().readByte();
            byte targetCount = connection.input().readByte();
            Actor attacker;
            // For category 1 the actor found by targetId and attackerType, unless it is the local
            // player, gets effect 1 with the damage value.
            if (category == 1 && (attacker = Actor.findActor(targetId, attackerType)) != null && attacker != GameWorldScreen.playerData) {
                attacker.applyEffectFull((byte) 1, damage, (short) 0);
            }
            ObjectRecord record = new ObjectRecord(attackerId);
            record.setTimestamp(timestamp);
            record.slot = level;
            ObjectList targets = new ObjectList();
            for (int i = 0; i < targetCount; i++) {
                Actor target;
                short targetRef = connection.input().readShort();
                // Targets not present locally are skipped; a group block is read only for a target
                // that is the local player.
                if ((target = Actor.findActor(targetRef, targetType)) == null) {
                    continue;
                }
                targets.add(target);
                if (target == GameWorldScreen.playerData) {
                    byte groupCount = connection.input().readByte();
                    for (int j = 0; j < groupCount; j++) {
                        byte index = connection.input().readByte();
                        short count = connection.input().readShort();
                        ItemSlot2 tracked = new ItemSlot2(index, count);
                        record.entries.add(tracked);
                    }
                }
                // Targets receive event 3 with the record code before the record is applied, but
                // only when the record's type is 2057.
                if (record.type == 2057) {
                    target.sendEvent((short) 3, record.code);
                }
                target.applyRecord(record);
            }
            // A trailing flag of 3 announces a position block for the record
            byte nextFlag = connection.input().readByte();
            if (nextFlag == 3) {
                short posX = connection.input().readShort();
                short posY = connection.input().readShort();
                short heading = connection.input().readShort();
                record.visible = true;
                record.posX = posX;
                record.posY = posY;
                record.heading = heading;
                // Targets already hold the record, so refreshing them after the position is set
                // lets them pick up the new coordinates.
                for (int j = 0; j < targets.size(); j++) {
                    ((Actor) targets.get(j)).refresh();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears clan inventory, HUD, reserve amount and match state before reading, then refills the
     * player's position, HP, MP and save point from the packet.
     */
    public static void handleCharacterReset(PacketBuffer connection) {
        try {
            GameMapScreen.clanInventory = 0;
            Game.hudView.reset();
            Game.worldScreen.reserveAmount = Game.worldScreen.defaultReserve;
            GameWorldScreen.resetMatch();
            Game.hudView.savedTab = connection.input().readByte();
            // The safety flag is read here to keep the field order but applied last, after
            // respawned is set.
            byte safetyFlag = connection.input().readByte();
            ((Actor) GameWorldScreen.playerData).target = null;
            GameWorldScreen.playerData.posX = connection.input().readShort();
            GameWorldScreen.playerData.posY = connection.input().readShort();
            GameWorldScreen.playerData.maxHp = connection.input().readInt();
            GameWorldScreen.playerData.hp = connection.input().readInt();
            GameWorldScreen.playerData.maxMp = connection.input().readInt();
            GameWorldScreen.playerData.mp = connection.input().readInt();
            GameMapScreen.saveSlot = connection.input().readByte();
            GameMapScreen.saveIndex = connection.input().readShort();
            GameMapScreen.respawned = true;
            Game.sceneState.setMode(safetyFlag);
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the equipIds array of the kind-0 actor with slotCount shorts; if that actor is not
     * found, the first assignment throws and the catch ends the handler.
     */
    public static void handleCooldowns(PacketBuffer connection) {
        try {
            short actorId = connection.input().readShort();
            byte slotCount = connection.input().readByte();
            Actor actor = Actor.findActor(actorId, (byte) 0);
            actor.equipIds = new short[slotCount];
            for (int i = 0; i < slotCount; i++) {
                short value = connection.input().readShort();
                actor.equipIds[i] = value;
            }
        } catch (Exception ex) {
        }
    }

    public static void handleRawData(PacketBuffer connection) {
        try {
            // The length is a signed byte, so the blob is at most 127 bytes; a negative length
            // throws when the array is created.
            byte size = connection.input().readByte();
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = connection.input().readByte();
            }
            ByteBlob blob = new ByteBlob();
            blob.setData(data, (byte) 0);
            Game.loadData(blob);
        } catch (Exception ex) {
        }
    }

    public static void handleSystemMessage2(PacketBuffer connection) {
        try {
            // Only type 0 is acted on: it resets the login screen to mode 0, clears its lists and
            // shows the message; other types return without reading further.
            byte type = connection.input().readByte();
            switch (type) {
                case 0: {
                    String message = connection.input().readUTF();
                    Game.loginScreen.mode = 0;
                    Game.loginScreen.clearLists();
                    Game.showMessage(message);
                    return;
                }
                default: {
                    return;
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void handleEquipChange(PacketBuffer connection) {
        try {
            short actorId = connection.input().readShort();
            // Sets status and status time for every actor whose id matches; a status of 0 zeroes
            // the time and no int follows, while any other status is followed by an int time.
            for (int i = 0; i < ActorList.actors.size(); i++) {
                Actor actor = (Actor) ActorList.actors.get(i);
                if (actor.actorId == actorId) {
                    actor.status = connection.input().readByte();
                    if (actor.status == 0) {
                        actor.statusTime = 0L;
                    } else {
                        actor.statusTime = connection.input().readInt();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void handleClearTarget(PacketBuffer connection) {
        try {
            byte actorKind = (byte) 1;
            short actorId = connection.input().readShort();
            Actor actor = Actor.findActor(actorId, actorKind);
            // Only actors outside the visible strip are reset; the check is inclusive. Example:
            // viewX 100 and screen width 240 keep posX 100 through 340 untouched, while posX 50 or
            // 400 get HP 0 and no target.
            if (actor == null || actor.posX >= ModeScreen.sharedData.viewX && actor.posX <= ModeScreen.sharedData.viewX + GameCanvas.screenWidth) {
                return;
            }
            actor.hp = 0;
            actor.setTarget((Actor) null);
        } catch (Exception ex) {
        }
    }

    public static void handleDamageReport(PacketBuffer connection) {
        try {
            short actorId = connection.input().readShort();
            byte statType = connection.input().readByte();
            short current = connection.input().readShort();
            short maximum = connection.input().readShort();
            Fonts color = Fonts.normal;
            // Reaching or passing the maximum switches the notice to the danger font; for example
            // 10/10 is shown in danger color and 9/10 in normal.
            if (current >= maximum) {
                color = Fonts.danger;
            }
            // Stat type 1 names the entry through Catalog.findById; type 5 indexes ValueBar.names,
            // bounded only from above; any other type shows nothing.
            if (statType == 1) {
                ChatLog template = Catalog.findById(actorId);
                Cursor.showNotice(new StringBuffer(String.valueOf(Strings.levelPrefix)).append(" ").append(template.name).append(": ").append(current).append("/").append(maximum).toString(), color);
            } else if (statType == 5 && actorId < ValueBar.names.length) {
                Cursor.showNotice(new StringBuffer(String.valueOf(Strings.valuePrefix)).append(" ").append(ValueBar.names[actorId]).append(": ").append(current).append("/").append(maximum).toString(), color);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All four fields are read before the lookup, so a missing or dead actor is dropped without
     * leaving unread fields behind.
     */
    public static void handleUseSkill(PacketBuffer connection) {
        try {
            short actorId = connection.input().readShort();
            byte actorKind = connection.input().readByte();
            short skillId = connection.input().readShort();
            short direction = connection.input().readShort();
            Actor actor = Actor.findActor(actorId, actorKind);
            if (actor == null || actor.isDead()) {
                return;
            }
            GameWorldScreen.addStampEffect((short) 56, 0, skillId, direction, actorId, actorKind, (byte) actor.facing, actor);
        } catch (Exception ex) {
        }
    }

    /**
     * Only the id and kind are read before the lookup; a missing or dead actor returns at once and
     * the rest of the packet is left unread.
     */
    public static void handleSkillUpgrade(PacketBuffer connection) {
        try {
            short actorId = connection.input().readShort();
            byte actorKind = connection.input().readByte();
            new StringBuffer("SkillSpec cat = ").append(actorKind).toString();
            Actor actor = Actor.findActor(actorId, actorKind);
            if (actor == null || actor.isDead()) {
                return;
            }
            short level = connection.input().readShort();
            // The tracker records the actor's current id and level and is passed to useSkill only
            // in the default branch.
            PositionHolder tracker = new PositionHolder(actor.actorId, actor.level);
            short ratio = connection.input().readShort();
            byte skillCategory = connection.input().readByte();
            // Any category other than 0 or 2 is coerced to 0; for example 1 or 3 becomes 0.
            if (skillCategory != 0 && skillCategory != 2) {
                skillCategory = (byte) 0;
            }
            // 10014 adds stamp 69 and reads nothing more, 10016 skips two shorts and adds stamp 70
            // at each listed point, and every other level builds a UnitInfo with stage, a second
            // short and target points before useSkill.
            switch (level) {
                case 10014:
                    GameWorldScreen.addStampEffect((short) 69, 0, 0, 0, actorId, actorKind, (byte) actor.facing, actor);
                    break;
                default:
                    ObjectList trackers = new ObjectList();
                    ObjectList targets = new ObjectList();
                    UnitInfo unitInfo = new UnitInfo((short) -1, level);
                    unitInfo.configure((byte) 2, (short) 0, ratio);
                    short stage = connection.input().readShort();
                    short mXSS = connection.input().readShort();
                    byte targetCount = connection.input().readByte();
                    for (int i = 0; i < targetCount; i++) {
                        short tx = connection.input().readShort();
                        short ty = connection.input().readShort();
                        Bullet target = new Bullet(tx, ty);
                        targets.add(target);
                    }
                    unitInfo.setTargets(stage, mXSS, targets, skillCategory);
                    trackers.add(tracker);
                    actor.useSkill(unitInfo, trackers);
                    break;
                case 10016:
                    connection.input().readShort();
                    connection.input().readShort();
                    byte pointCount = connection.input().readByte();
                    for (int j = 0; j < pointCount; j++) {
                        // Java evaluates arguments left to right, so the first short becomes x and
                        // the second y.
                        Bullet bullet = new Bullet(connection.input().readShort(), connection.input().readShort());
                        GameWorldScreen.addStampEffect((short) 70, 0, bullet.x, bullet.y, actorId, actorKind, (byte) actor.facing, actor);
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads all six fields before the lookup, so a missing or dead actor is dropped without
     * partial reads.
     */
    public static void handleHpUpdate(PacketBuffer connection) {
        try {
            short actorId = connection.input().readShort();
            byte actorKind = connection.input().readByte();
            int hp = connection.input().readInt();
            int maxhp = connection.input().readInt();
            short effectType = connection.input().readShort();
            short effectDuration = connection.input().readShort();
            Actor actor = Actor.findActor(actorId, actorKind);
            if (actor == null || actor.isDead()) {
                return;
            }
            actor.maxHp = maxhp;
            new StringBuffer("add hp eff name=").append(actor.displayName).append(" maxhp=").append(actor.maxHp).toString();
            // A negative difference already carries its minus sign from string conversion, and a
            // positive one gets "+" added. Example: old 80, new 100 gives "+20"; old 100, new 70
            // gives "-30".
            String change = "" + (hp - actor.hp);
            if (hp > actor.hp) {
                change = new StringBuffer("+").append(hp - actor.hp).toString();
            }
            // No bubble for an unchanged value; the bubble sits three quarters of the sprite
            // height above the actor, using integer division first, so height 50 gives 50/4=12,
            // times 3, 36 pixels.
            if (hp - actor.hp != 0) {
                GameWorldScreen.addBubble(change, actor.posX, actor.posY - (actor.spriteHeight / 4) * 3, (byte) 3);
            }
            actor.hp = hp;
            // An effect type of -1 means no effect to apply.
            if (effectType != -1) {
                actor.applyEffect(effectType, effectDuration);
            }
            // Sends the local player's own position back to the server after its HP changes.
            if (actor == GameWorldScreen.playerData) {
                Messenger.instance().sendPosition((short) actor.posX, (short) actor.posY);
            }
            new StringBuffer("nhan update HP=").append(hp).append("  ").append(maxhp).append(" ideff = ").append(effectType).toString();
        } catch (Exception ex) {
        }
    }

    public static void handleDataPacket(PacketBuffer connection) {
        try {
            // The count is incremented before any read, so it also counts packets whose reads then
            // fail.
            ++ChatManager2.receivedCount;
            String filename = connection.input().readUTF();
            // Everything after the file name is treated as payload, using available() as the
            // length.
            byte[] payload = new byte[connection.input().available()];
            connection.input().read(payload);
            DataPacket entry = new DataPacket(filename, payload);
            DebugLog.messageQueue.push(entry);
        } catch (Exception ex) {
        }
    }

    public static void handleSelectServer(PacketBuffer connection) {
        try {
            String serverName = connection.input().readUTF();
            // A match at index i is replaced by the element at i+1, so the array is laid out as a
            // name followed by its alias; every index is compared, not only even ones.
            for (int i = 0; i < Strings.nameAliases.length; i++) {
                if (serverName.compareTo(Strings.nameAliases[i]) != 0) {
                    continue;
                }
                serverName = Strings.nameAliases[i + 1];
                break;
            }
            ChatManager2.sendMessage(new StringBuffer(String.valueOf(Strings.serverPrefix)).append(serverName).toString());
            short savedBuildNumber = connection.input().readShort();
            ChatManager2.addLine(0, savedBuildNumber);
        } catch (Exception ex) {
        }
    }

    /**
     * Sets pendingCount to the number of DataPackets queued by handleDataPacket so far before
     * starting the session manager.
     */
    public static void handleServerConnect() {
        try {
            ChatManager2.sendMessage(Strings.infoText);
            ChatManager2.mode = 3;
            ChatManager2.pendingCount = DebugLog.messageQueue.size();
            Game.sessionManager.start();
        } catch (Exception ex) {
        }
    }

    public static void handleHotkeys(PacketBuffer connection) {
        try {
            byte count = connection.input().readByte();
            // A count of zero or less turns the selection off; otherwise count shorts fill
            // spawnTable and the timer starts at 30. Both paths reset tempTarget and selectedIndex
            // to -1.
            if (count <= 0) {
                Cursor.selectionActive = false;
                LocalPlayer.tempTarget = -1;
                Cursor.selectedIndex = -1;
            } else {
                Cursor.selectionActive = true;
                LocalPlayer.tempTarget = -1;
                LocalPlayer.spawnTable = new short[count];
                for (int i = 0; i < count; i++) {
                    LocalPlayer.spawnTable[i] = connection.input().readShort();
                }
                Cursor.timer = 30;
                Cursor.selectedIndex = -1;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The only instance handler: it builds a fresh Actor from the packet for display in a
     * TownDialog, not one taken from the actor list.
     */
    public final void handleItemInfo(PacketBuffer connection) {
        try {
            Actor actor = new Actor();
            actor.displayName = connection.input().readUTF();
            actor.maxHp = connection.input().readInt();
            actor.maxMp = connection.input().readInt();
            actor.hp = connection.input().readInt();
            actor.mp = connection.input().readInt();
            actor.attack = connection.input().readShort();
            actor.defense = connection.input().readShort();
            actor.setPosX(connection.input().readShort());
            actor.setPosY(connection.input().readShort());
            short accessIndex = connection.input().readShort();
            // A negative index means the packet has no container block; a non-negative one is
            // followed by a count short and a label.
            if (accessIndex >= 0) {
                actor.container = new Access();
                actor.container.index = accessIndex;
                actor.container.count = connection.input().readShort();
                String label = GameMidlet.normalizeText(connection.input().readUTF());
                actor.container.label = label;
            }
            byte size = connection.input().readByte();
            new StringBuffer("size ").append(size).toString();
            // Each wear slot starts as -1 so a slot whose flag is not 1 stays marked empty.
            short[] array = new short[size];
            for (int i = 0; i < array.length; i++) {
                array[i] = -1;
            }
            for (int i = 0; i < size; i++) {
                byte isWear = connection.input().readByte();
                // For a worn slot the item record comes first, then a short wear id; equipment is
                // keyed by the slot index as a string, such as "2".
                if (isWear == 1) {
                    ItemSlot instance = readMonster(connection);
                    actor.equipment.put(new StringBuffer().append(i).toString(), instance);
                    array[i] = connection.input().readShort();
                }
                new StringBuffer("isWear ").append(isWear).append(" mWear ").append(i).append(" = ").append(array[i]).toString();
            }
            actor.setWearing(array);
            byte rankFlag = connection.input().readByte();
            short rankValue = connection.input().readShort();
            // The rank short is always read to stay aligned, but it is applied only when the flag
            // is 0.
            if (rankFlag == 0) {
                actor.rank = rankValue;
            }
            actor.fullSetFlag = connection.input().readByte();
            new StringBuffer("fullset = ").append(actor.fullSetFlag).toString();
            TownDialog dialog = new TownDialog(actor);
            Game.setScreen(dialog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleZipData(PacketBuffer connection) {
        try {
            // Takes every remaining byte as sprite data and passes it to
            // SpriteAnimation.loadSprites with true.
            byte[] data = new byte[connection.input().available()];
            connection.input().read(data);
            SpriteAnimation.loadSprites(data, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleMoneyUpdate(PacketBuffer connection) {
        try {
            // Replaces the player's gold with the received amount rather than adding to it.
            int amount = connection.input().readInt();
            GameWorldScreen.playerData.gold = amount;
        } catch (Exception ex) {
        }
    }

}
