/*
 * Decodes server packets from a PacketBuffer's input stream and applies them to shared game state
 * held in static fields such as GameScreen2.session, GameState, Cursor, Hero, Net and
 * ChatManager2. Each handler reads its fields one after another, so the read order must match the
 * order the sender wrote them, including values that are read and thrown away. Every handler wraps
 * its reads in a try block. A short or malformed packet therefore stops decoding part way, and any
 * state already changed stays changed. The two private readers build Friend records that callers
 * receive, possibly half filled.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Draw {

    public PacketBuffer packet = null;
    private static short pendingNoticeId;
    private static short itemId;

    /**
     * Reads an int id, a UTF name, six avatar shorts, then two ints for rank points and fame,
     * attaching a fresh Actor as the avatar. If a read fails the trace is printed and the Friend
     * is returned as filled so far, or null if even the id could not be read.
     */
    private static Friend readFriendDetailed(PacketBuffer p) {
        Friend f = null;
        try {
            int id = p.getInput().readInt();
            f = new Friend(id);
            f.name = p.getInput().readUTF();
            // Exact, case-sensitive match against the logged-in player's name marks the entry as
            // the player's own.
            if (f.name.compareTo(GameScreen2.session.name) == 0) {
                f.isSelf = true;
            }
            // The six parts arrive in the order face, hair, head, weapon, body, leg and are
            // buffered in locals before the avatar is created.
            short face = p.getInput().readShort();
            short hair = p.getInput().readShort();
            short head = p.getInput().readShort();
            short weapon = p.getInput().readShort();
            short body = p.getInput().readShort();
            short leg = p.getInput().readShort();
            f.avatar = new Actor();
            f.avatar.setFace(face);
            f.avatar.setHair(hair);
            f.avatar.head = head;
            f.avatar.weapon = weapon;
            ((Actor) f.avatar).body = body;
            f.avatar.leg = leg;
            f.avatar.rankPoints = p.getInput().readInt();
            f.avatar.fame = p.getInput().readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f;
    }

    /**
     * Compact form: a short id, a name passed through GameMidlet.decodeText, a raw description,
     * then level and rank as shorts. It has the same partial-result behaviour on failure as the
     * detailed reader.
     */
    private static Friend readFriendBasic(PacketBuffer p) {
        Friend f = null;
        try {
            short id = p.getInput().readShort();
            f = new Friend(id);
            f.name = GameMidlet.decodeText(p.getInput().readUTF());
            f.description = p.getInput().readUTF();
            f.level = p.getInput().readShort();
            f.rank = p.getInput().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f;
    }

    /**
     * Mode 0 takes the font from Draw.getFont and mode 1 from Draw.getAltFont. Any other mode
     * passes a null font to setFont.
     */
    public static void onServerInfo(PacketBuffer p) {
        try {
            byte mode = p.getInput().readByte();
            String title = GameMidlet.decodeText(p.getInput().readUTF());
            byte fontId = p.getInput().readByte();
            ChatMessage cmsg = new ChatMessage(title, mode);
            Fonts font = null;
            if (mode == 0) {
                font = Draw.getFont(fontId);
            }
            if (mode == 1) {
                font = Draw.getAltFont(fontId);
            }
            cmsg.setFont(font);
            // The display time is an optional trailing short. Its own try block lets a packet
            // without it still queue the message with the default displayTime.
            try {
                cmsg.displayTime = p.getInput().readShort();
            } catch (Exception e) {
            }
            Cursor.addMessage(cmsg);
            String debug_tmp_first_2_second_3 = "vao day info server info=" + title;
        } catch (Exception ex) {
        }
    }

    /**
     * For each data table, a server version is compared with the version stored in Net. On a
     * mismatch the table is requested with requestData, otherwise the cached copy is loaded
     * through ResourceLoader.open.
     */
    public static void onDataVersions(PacketBuffer p) {
        try {
            short monVer = p.getInput().readShort();
            short pmdVer = p.getInput().readShort();

            // In offline-data mode the monster and potion versions are consumed but nothing is
            // requested or loaded. Only PlayScreen.active is set.
            if (!GameState.offlineData) {
                if (monVer != Net.monsterVersion) {
                    Net.getInstance().requestData((byte) 15);
                } else {
                    ChatLog.load(ResourceLoader.open("dataMon"), false);
                }
                if (pmdVer != Net.potionVersion) {
                    Net.getInstance().requestData((byte) 28);
                } else {
                    Item3.load(ResourceLoader.open("dataPotion"), false, (byte) 4);
                }
            } else {
                PlayScreen.active = true;
            }
            short attrLoaded = p.getInput().readShort();
            if (attrLoaded != Net.attributeVersion) {
                Net.getInstance().requestData((byte) 2);
            } else {
                Item.load(ResourceLoader.open("dataAttri"), false);
            }

            // This short is read and discarded so that the next field lines up; the same is done
            // again further down.
            p.getInput().readShort();
            short mapNameLoaded = p.getInput().readShort();
            if (mapNameLoaded != Net.mapNameVersion) {
                Net.getInstance().requestData((byte) 6);
            } else {
                Config.load(ResourceLoader.open("dataNameMap"), false);
            }
            short potionNameLoaded = p.getInput().readShort();
            if (potionNameLoaded != Net.questPotionNameVersion) {
                Net.getInstance().requestData((byte) 7);
            } else {
                Quest.load(ResourceLoader.open("dataNamePotionquest"), false);
            }
            p.getInput().readShort();
            short loadedVer = p.getInput().readShort();
            // Image data is never requested here. When its version changes, the image cache is
            // cleared only if a version was already known (not -1). The new version is then stored
            // in Net and persisted. For example, stored -1 and server 5 gives no cache clear, and
            // the version becomes 5.
            if (loadedVer != Net.imageVersion) {
                if (Net.imageVersion != -1) {
                    GameMidlet.clearImageCache();
                }
                Net.imageVersion = loadedVer;
                ResourceLoader.saveVersion(loadedVer, "VerdataImageSave");
            }
            short upgradeLoaded = p.getInput().readShort();
            if (upgradeLoaded != Net.upgradeVersion) {
                Net.getInstance().requestData((byte) 12);
            } else {
                UpgradeDataLoader.load(ResourceLoader.open("dataUpgradeSave"), false);
            }
            short clanPotionLoaded = p.getInput().readShort();
            if (clanPotionLoaded != Net.clanPotionVersion) {
                Net.getInstance().requestData((byte) 29);
            } else {
                Item3.load(ResourceLoader.open("dataPotionClan"), false, (byte) 8);
            }
            // Runs once every table has been either loaded or requested. On the login screen it
            // retries login with the typed user and password; on the server screen it shows the
            // dialog host.
            Hud.dataReady = true;
            GameState.onDataLoaded();
            if (GameState.current == GameState.loginScreen) {
                GameState.loginScreen.login(false, (byte) 0, GameState.loginScreen.userField.getText(), GameState.loginScreen.passField.getText());
            } else if (GameState.current == GameState.serverScreen) {
                DialogHost.show(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A screen id short is present only for mode 21. It is read before the busy check so the
     * stream stays aligned, and is then forced to -1 while busy.
     */
    public static void onRoomInfo(PacketBuffer p) {
        try {
            byte mode = p.getInput().readByte();
            String title = null;
            short screenId = -1;
            if (mode == 21) {
                screenId = p.getInput().readShort();
            }
            if (GameScreen2.isBusy) {
                screenId = -1;
            }
            title = p.getInput().readUTF();
            String desc = p.getInput().readUTF();
            byte count = p.getInput().readByte();
            FloatingItem[] items = new FloatingItem[count];
            // Each entry is a byte id, a UTF label, a short item id, an int price and a byte. The
            // loop index becomes the FloatingItem's short id, and the price is stored in its slot
            // field.
            for (int i = 0; i < count; i++) {
                byte id = p.getInput().readByte();
                String el = p.getInput().readUTF();
                short iid = p.getInput().readShort();
                int price = p.getInput().readInt();
                byte sb = p.getInput().readByte();
                items[i] = new FloatingItem((short) i, id, el, 0, 0, iid, sb);
                items[i].slot = price;
            }
            MenuState ss = new MenuState();
            // Modes 23 and 24 attach the items to a shop FloatingItem spawned at the player's
            // position and differ only in the short passed (325 or 326). Mode 22 stores the menu,
            // bound to the session actor, as pendingMenu instead of showing it. Every other mode
            // shows it at once.
            if (mode == 23) {
                FloatingItem w = new FloatingItem((short) -1, (byte) 4, Strings.shopTitle, GameScreen2.session.x, GameScreen2.session.y, (short) 325, (byte) 4);
                ((Actor) w).menuItems = items;
                GameScreen2.addActor(w);
            } else if (mode == 24) {
                FloatingItem w = new FloatingItem((short) -1, (byte) 4, Strings.shopTitle, GameScreen2.session.x, GameScreen2.session.y, (short) 326, (byte) 4);
                ((Actor) w).menuItems = items;
                GameScreen2.addActor(w);
            } else if (mode == 22) {
                ss.setup(mode, title, desc, items, screenId, GameScreen2.session);
                GameState.pendingMenu = ss;
            } else {
                ss.setup(mode, title, desc, items, screenId);
                GameState.showMenu(ss);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void onNotice(PacketBuffer p) {
        try {
            byte mode = p.getInput().readByte();
            // Only mode 0 is decoded; other modes read nothing past the mode byte.
            switch (mode) {
                case 0: {
                    short dialogId = p.getInput().readShort();
                    String msg = p.getInput().readUTF();
                    short acceptInduct = p.getInput().readShort();
                    byte isFollow = 0;
                    // The follow flag is an optional trailing byte, read only if input remains,
                    // and defaults to 0.
                    if (p.getInput().available() > 0) {
                        isFollow = p.getInput().readByte();
                    }
                    Friend.showDialog(dialogId, (byte) 3, msg, Strings.noticeTitle, acceptInduct, isFollow);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The layout is a fixed nine-field header, then one entry per receiver, then a trailer byte.
     * The local itemId hides the static field of the same name.
     */
    public static void onBattleResult(PacketBuffer p) {
        try {
            byte floatType = p.getInput().readByte();
            short itemId = p.getInput().readShort();
            short targetActorId = p.getInput().readShort();
            byte targetCat = p.getInput().readByte();
            short margin = p.getInput().readShort();
            short count = p.getInput().readShort();
            int actionCooldown = p.getInput().readInt();
            byte animId = p.getInput().readByte();
            byte subCategory = p.getInput().readByte();

            // For float type 1 the target, looked up by id and category, gets action 1 with the
            // count. The player's own actor is excluded.
            if (floatType == 1) {
                Actor target = Actor.find((int) targetActorId, targetCat);
                if (target != null && target != GameScreen2.session) {
                    target.setAction((byte) 1, count, (short) 0);
                }
            }
            Item2 wd = new Item2(itemId);
            wd.setCooldown(actionCooldown);
            wd.value = margin;
            ObjectList receivers = new ObjectList();

            // subCategory gives the number of receiver ids, each looked up with animId as its
            // category. The stat pairs are read only when the receiver is found locally and is the
            // player's own actor; for other receivers only the id is consumed.
            for (int i = 0; i < subCategory; i++) {
                short tid = p.getInput().readShort();
                Actor receiver = Actor.find((int) tid, animId);
                if (receiver != null) {
                    receivers.add(receiver);
                    if (receiver == GameScreen2.session) {
                        byte numStats = p.getInput().readByte();
                        for (int j = 0; j < numStats; j++) {
                            byte index = p.getInput().readByte();
                            short value = p.getInput().readShort();
                            ItemStat is = new ItemStat(index, value);
                            wd.stats.add(is);
                        }
                    }
                    // Skill 2057 puts the receiver in state 3 for the hit's duration before
                    // receiveHit runs.
                    if (wd.skillId == 2057) {
                        receiver.setState((short) 3, wd.duration);
                    }
                    receiver.receiveHit(wd);
                }
            }
            // A trailer value of 3 means the effect id, count and time follow, and applyEffect
            // runs on every receiver found above. Any other value ends the packet.
            byte num = p.getInput().readByte();
            if (num == 3) {
                short effId = p.getInput().readShort();
                short count2 = p.getInput().readShort();
                short disable = p.getInput().readShort();
                wd.hasArea = true;
                wd.effectId = effId;
                wd.effectCount = count2;
                wd.effectTime = disable;
                for (int i = 0; i < receivers.size(); i++) {
                    Actor receiver = (Actor) receivers.get(i);
                    receiver.applyEffect();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void onPlayerStats(PacketBuffer p) {
        try {
            // The play mode, HUD, camera and player list are reset before anything is read. A
            // failed read, which is silently swallowed, therefore leaves a reset screen holding
            // partial values.
            PlayScreen.mode = 0;
            GameState.hud.reset();
            GameState.camera.mode = GameState.camera.defaultMode;
            GameScreen2.resetPlayers();
            GameState.hud.mapType = p.getInput().readByte();
            byte pet = p.getInput().readByte();
            ((Actor) GameScreen2.session).moveTarget = null;
            GameScreen2.session.x = p.getInput().readShort();
            GameScreen2.session.y = p.getInput().readShort();
            GameScreen2.session.maxHp = p.getInput().readInt();
            GameScreen2.session.hp = p.getInput().readInt();
            GameScreen2.session.maxMp = p.getInput().readInt();
            GameScreen2.session.mp = p.getInput().readInt();
            PlayScreen.areaId = p.getInput().readByte();
            PlayScreen.mapId = p.getInput().readShort();
            // Loading is flagged before entering the main screen, and the pet byte read earlier is
            // passed to enter.
            PlayScreen.loading = true;
            GameState.mainScreen.enter(pet);

        } catch (Exception ex) {
        }
    }

    /**
     * The actor is looked up with category 0. Its skillLevels array is replaced by a new one sized
     * to the received count and filled in wire order.
     */
    public static void onSkillLevels(PacketBuffer p) {
        try {
            short actorId = p.getInput().readShort();
            byte skillCount = p.getInput().readByte();
            Actor target = Actor.find((int) actorId, (byte) 0);
            target.skillLevels = new short[skillCount];
            for (int i = 0; i < skillCount; i++) {
                short skillId = p.getInput().readShort();
                target.skillLevels[i] = skillId;
            }
        } catch (Exception ex) {
        }
    }

    public static void onRawData(PacketBuffer p) {
        try {
            // The length prefix is a signed byte, so at most 127 bytes can follow. The bytes are
            // parsed into a ByteBlob from offset 0 and handed to GameState.
            byte size = p.getInput().readByte();
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = p.getInput().readByte();
            }

            ByteBlob o = new ByteBlob();
            o.read(data, (byte) 0);
            GameState.setBlob(o);
        } catch (Exception ex) {
        }
    }

    public static void onRelogin(PacketBuffer p) {
        try {
            // Only status 0 continues: the key is read, the login screen's menu mode is reset to
            // 0, and the reconnect uses that key. Any other status is ignored.
            byte status = p.getInput().readByte();
            if (status != 0) {
                return;
            }
            String key = p.getInput().readUTF();
            GameState.loginScreen.menuMode = 0;
            GameState.loginScreen.selectCommand();
            GameState.reconnect(key);
        } catch (Exception ex) {
        }
    }

    public static void onItemTimer(PacketBuffer p) {
        try {
            short slotItemId = p.getInput().readShort();
            // Every world actor is checked against the id. Each match reads its own state byte,
            // plus an int value when the state is nonzero; a zero state resets the value to 0
            // without reading further.
            for(int i = 0; i < World.actors.size(); i++) {
                Actor actor = (Actor) World.actors.get(i);
                if (actor.id == slotItemId) {
                    actor.timerState = p.getInput().readByte();
                    if (actor.timerState != 0) {
                        actor.timerValue = p.getInput().readInt();
                    } else {
                        actor.timerValue = 0L;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * The actor is looked up with category 1 and is ignored if absent.
     */
    public static void onClearTarget(PacketBuffer p) {
        try {
            short actorId = p.getInput().readShort();
            Actor carried = Actor.find((int) actorId, (byte) 1);
            if (carried == null) {
                return;
            }
            // Actors still inside the visible area keep their state
            if (carried.x >= GameScreen.cachedScreen.viewX && carried.x <= GameScreen.cachedScreen.viewX + Display.width) {
                return;
            }
            // Only actors outside the horizontal view range reach this point. For example, with
            // viewX 100 and a width of 240, x = 340 is kept, while x = 341 gets hp 0 and its
            // target cleared.
            carried.hp = 0;
            carried.setTarget((Actor) null);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a progress notice: the complete font when cur >= max, otherwise the in-progress font.
     * For example, 3/5 uses inProgress and 5/5 uses complete.
     */
    public static void onDamageReport(PacketBuffer p) {
        try {
            short actorId = p.getInput().readShort();
            byte entityType = p.getInput().readByte();
            short curVal = p.getInput().readShort();
            short maxVal = p.getInput().readShort();
            Fonts font = Fonts.inProgress;
            if (curVal >= maxVal) {
                font = Fonts.complete;
            }
            // Type 1 names a monster from Catalog. Type 5 names an entry of Option.names, only
            // when the id is within that array. Other types read their fields but show nothing.
            if (entityType == 1) {
                ChatLog fp = Catalog.getMonster(actorId);
                Cursor.addNotice(Strings.killProgress + " " + fp.name + ": " + curVal + "/" + maxVal, font);
            } else if (entityType == 5 && actorId < Option.names.length) {
                Cursor.addNotice(Strings.collectProgress + " " + Option.names[actorId] + ": " + curVal + "/" + maxVal, font);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Spawns shell 56 at the target point in the source's facing direction. Nothing is spawned
     * when the source is missing or dead.
     */
    public static void onUseSkill(PacketBuffer p) {
        try {
            short actorId = p.getInput().readShort();
            byte actorType = p.getInput().readByte();
            short targetX = p.getInput().readShort();
            short targetY = p.getInput().readShort();
            Actor source = Actor.find((int) actorId, actorType);
            if (source == null || source.isDead()) {
                return;
            }
            GameScreen2.spawnShell((short) 56, 0, targetX, targetY, actorId, actorType, (byte) source.facing, source);
        } catch (Exception ex) {
        }
    }

    public static void onSkillResult(PacketBuffer p) {
        try {
            short actorId = p.getInput().readShort();
            byte actorType = p.getInput().readByte();
            String caaa_debug62 = "SkillSpec cat = " + actorType;
            int per = 0;
            ObjectList ods = new ObjectList();
            ObjectList targets = new ObjectList();
            Actor source = Actor.find((int) actorId, actorType);
            // Returning here leaves the rest of the packet unread.
            if (source == null || source.isDead()) {
                return;
            }
            short skillId = p.getInput().readShort();
            SkillData skill = new SkillData(source.id, source.category);
            short dura = p.getInput().readShort();
            byte targetMode = p.getInput().readByte();
            // Two skill ids bypass the normal cast. 10014 spawns shell 69 with no further reads.
            // 10016 skips two shorts, then spawns shell 70 at each point it receives.
            switch (skillId) {
                case 10014: {
                    GameScreen2.spawnShell((short) 69, 0, 0, 0, actorId, actorType, (byte) source.facing, source);
                    return;
                }

                case 10016: {
                    p.getInput().readShort();
                    p.getInput().readShort();
                    byte numTargets = p.getInput().readByte();
                    for (int i = 0; i < numTargets; i++) {
                        // Java evaluates arguments left to right, so the first short read becomes
                        // the first constructor argument.
                        Projectile pt = new Projectile(p.getInput().readShort(), p.getInput().readShort());
                        GameScreen2.spawnShell((short) 70, 0, pt.x, pt.y, actorId, actorType, (byte) source.facing, source);
                    }
                    return;
                }
            }
            // Any target mode other than 0 or 2 is normalised to 0; for example, 1 becomes 0.
            if (targetMode != 0 && targetMode != 2) {
                targetMode = 0;
            }
            // The cast data uses id -1 and timing (2, 0, duration). The new hp and mp shorts plus
            // the point list are attached before castSkill receives it together with a one-element
            // list holding the source's SkillData.
            ActorData od = new ActorData((short) -1, skillId);
            od.setTiming((byte) 2, (short) 0, dura);
            short newHp = p.getInput().readShort();
            short newMp = p.getInput().readShort();
            byte count = p.getInput().readByte();
            for (int i = 0; i < count; i++) {
                Projectile t = new Projectile(p.getInput().readShort(), p.getInput().readShort());
                targets.add(t);
            }
            od.setTargets(newHp, newMp, targets, targetMode);
            ods.add(skill);
            source.castSkill(od, ods);
        } catch (Exception ex) {
        }
    }

    public static void onHpUpdate(PacketBuffer p) {
        try {
            // All six fields are read before the lookup, so the packet is fully consumed even when
            // the actor is missing or dead.
            short actorId = p.getInput().readShort();
            byte category = p.getInput().readByte();
            int newHp = p.getInput().readInt();
            int newMax = p.getInput().readInt();
            short effectId = p.getInput().readShort();
            short charId = p.getInput().readShort();

            Actor target = Actor.find((int) actorId, category);
            if (target == null || target.isDead()) {
                return;
            }
            target.maxHp = newMax;
            String caaa_debug44 = "add hp eff name=" + target.name + " maxhp=" + target.maxHp;
            // A gain gets an explicit "+", while a loss already carries "-" from int-to-string
            // conversion. For example, hp 80 to 100 shows "+20". With height 50 the text sits 36
            // pixels above y, since 50/4 = 12 and 12*3 = 36. No text appears for a zero change.
            String add_hp = newHp - target.hp + "";
            if (newHp > target.hp) {
                add_hp = "+" + (newHp - target.hp);
            }
            if (newHp - target.hp != 0) {
                GameScreen2.addTextEffect(add_hp, target.x, target.y - (target.height / 4) * 3, (byte) 3);
            }
            target.hp = newHp;

            // An effect id of -1 means no effect to add.
            if (effectId != -1) {
                target.addEffect(effectId, charId);
            }
            // A change to the player's own HP is followed by sending the current position to the
            // server.
            if (target == GameScreen2.session) {
                Net.getInstance().sendPosition((short) target.x, (short) target.y);
            }
            String caaa_debug = "nhan update HP=" + newHp + "  " + newMax + " ideff = " + effectId;
        } catch (Exception ex) {
        }
    }

    public static void onServerBlob(PacketBuffer p) {
        try {
            // Counts the packet, then wraps the serial and all remaining bytes in a DataPacket on
            // DebugLog.queue. onGameReady later uses that queue's size as the total.
            ChatManager2.packetCount++;
            String serial = p.getInput().readUTF();

            byte[] data = new byte[p.getInput().available()];
            p.getInput().read(data);
            DebugLog.queue.add(new DataPacket(serial, data));
        } catch (Exception ex) {
        }
    }

    public static void onSysMessage(PacketBuffer p) {
        try {
            String content = p.getInput().readUTF();
            // Scanning goes one index at a time, and a matching entry is replaced by the entry
            // right after it. The prefixed text is shown, and the trailing short sets the
            // progress.
            for (int i = 0; i < Strings.messageMap.length; i++) {
                if (content.compareTo(Strings.messageMap[i]) == 0) {
                    content = Strings.messageMap[i + 1];
                    break;
                }
            }
            ChatManager2.setMessage(Strings.systemPrefix + content);
            ChatManager2.setProgress(0, p.getInput().readShort());
        } catch (Exception ex) {
        }
    }

    /**
     * Takes no packet. It sets the ready text and state 3, takes the total from the queued blob
     * count, then refreshes the chat screen.
     */
    public static void onGameReady() {
        try {
            ChatManager2.setMessage(Strings.gameReadyText);
            ChatManager2.state = 3;
            ChatManager2.total = DebugLog.queue.size();
            GameState.chatScreen.refresh();
        } catch (Exception ex) {
        }
    }

    public static void onBuffList(PacketBuffer p) {
        try {
            byte size = p.getInput().readByte();
            // A size of zero or less hides the buff list and clears the selection. Both paths
            // reset Hero.lastTarget.
            if (size <= 0) {
                Cursor.buffsVisible = false;
                Hero.lastTarget = -1;
                Cursor.buffSelection = -1;
                return;
            }
            Cursor.buffsVisible = true;
            Hero.lastTarget = -1;
            // Hero.reserved is replaced, not appended to, and the buff timer restarts at 30 with
            // no selection.
            Hero.reserved = new short[size];
            for (int i = 0; i < size; i++) {
                short s = p.getInput().readShort();
                Hero.reserved[i] = s;
            }
            Cursor.buffTimer = 30;
            Cursor.buffSelection = -1;
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the other handlers, this is an instance method. After the name, the stats arrive as
     * four ints followed by level, job, face and hair shorts.
     */
    public final void onCharacterData(PacketBuffer p) {
        try {
            Actor a = new Actor();
            a.name = p.getInput().readUTF();
            a.maxHp = p.getInput().readInt();
            a.maxMp = p.getInput().readInt();
            a.hp = p.getInput().readInt();
            a.mp = p.getInput().readInt();
            a.level = p.getInput().readShort();
            a.job = p.getInput().readShort();
            a.setFace(p.getInput().readShort());
            a.setHair(p.getInput().readShort());

            short pet = p.getInput().readShort();
            // A pet id of 0 or more means a pet level and a decoded pet name follow; a negative id
            // means neither is present.
            if (pet >= 0) {
                a.pet = new Renderer();
                a.pet.id = pet;
                a.pet.level = p.getInput().readShort();
                String t = GameMidlet.decodeText(p.getInput().readUTF());
                a.pet.name = t;
            }
            byte size = p.getInput().readByte();
            String caaa_debug33 = "size " + size;
            short[] info = new short[size];
            // Slots are prefilled with -1 so that slots with no worn item keep -1 when passed to
            // setWearing.
            for (int i = 0; i < info.length; i++) {
                info[i] = -1;
            }
            for (int i = 0; i < size; i++) {
                byte isWear = p.getInput().readByte();
                // For a worn slot, the item record comes first and is stored under the slot index
                // as a string key, then its id short follows.
                if (isWear == 1) {
                    ItemSlot s = readMonsterInfo(p);
                    a.equipment.put("" + i, s);
                    short id = p.getInput().readShort();
                    info[i] = id;
                }
                String caaa_debug = "isWear " + isWear + " mWear " + i + " = " + info[i];
            }
            a.setWearing(info);
            // Both full-set fields are always read. The id is applied only when the flag is 0, and
            // the full-set level byte comes last.
            byte isFullset = p.getInput().readByte();
            short fullSet = p.getInput().readShort();
            if (isFullset == 0) {
                a.fullSetId = fullSet;
            }
            a.fullSetLevel = p.getInput().readByte();
            String caaa_debug22 = "fullset = " + a.fullSetLevel;
            ActorBinder d = new ActorBinder(a);
            GameState.showCharacter(d);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All remaining bytes go to SpriteAnimation.load with the flag set to true.
     */
    public static void onLoadBlob(PacketBuffer p) {
        try {
            byte[] data = new byte[p.getInput().available()];
            p.getInput().read(data);
            SpriteAnimation.load(data, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The player's money is replaced with the received int, not adjusted by it.
     */
    public static void onMoneyUpdate(PacketBuffer p) {
        try {
            int money = p.getInput().readInt();
            GameScreen2.session.money = money;
        } catch (Exception ex) {
        }
    }
}
