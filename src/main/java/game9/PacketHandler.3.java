/*
 * Decodes server messages by reading fields from the packet's input stream in a fixed order and
 * applying them to shared static game state: the hero, looked-up actors, the chat window, quests
 * and bullets. Each handler wraps its reads in a try/catch that returns, sometimes after printing
 * the stack trace, so a short or malformed packet stops at the failing field and keeps every
 * assignment made before it. loadPlayerState calls readSkillTable partway through the same stream,
 * so both must read fields in exactly the order the server writes them. Floating text is raised
 * for any actor outside the game state, and only for the hero in game.
 */
package game9;

public final class PacketHandler extends BaseHandler {
    private short[][] iconIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    private short[][] idleAnimIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public PacketBuffer connection = null;
    public static byte mode2;
    /**
     * Static, so every handler instance shares it; readNpcDialog overwrites it with the first
     * short of each dialog packet.
     */
    private static short cursorY;

    /**
     * Reads an actor id short, one short stored on the actor, then an int XP amount. An unknown or
     * dead actor ends handling before the second short is read.
     */
    public static void handleXpGain(PacketBuffer packet) {
        try {
            short readShort;
            Actor actor;
            if ((actor = Actor.findActor((int) (readShort = packet.getInputStream().readShort()), (byte) 0)) == null || actor.isDead())
                return;
            // The second short lands in value for actors of type 100 and in count for every other
            // type; for example, a type 3 actor stores it in count.
            if (actor.type == 100)
                actor.value = packet.getInputStream().readShort();
            else
                actor.count = packet.getInputStream().readShort();
            int readInt = packet.getInputStream().readInt();
            if (!GameState.inGame || actor == GameScreen.hero)
                GameScreen.showFloatText(new StringBuffer(String.valueOf(readInt)).append("xp").toString(), actor.x, actor.y - actor.height, (byte) 1);
            if (actor == GameScreen.hero && GameScreen.showChat)
                GameState.chatWindow.addMessage(Strings.systemChannel, "+Xp: ", new StringBuffer().append(readInt).toString(), (byte) 1, false);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same flow as handleXpGain but with no stored short: the int amount follows the actor id
     * directly, the text uses style 24, and the chat line is labelled "+XpSkill: ".
     */
    public static void handleXpSkillGain(PacketBuffer packet) {
        try {
            short readShort;
            Actor actor;
            if ((actor = Actor.findActor((int) (readShort = packet.getInputStream().readShort()), (byte) 0)) == null || actor.isDead())
                return;
            int readInt = packet.getInputStream().readInt();
            if (!GameState.inGame || actor == GameScreen.hero)
                GameScreen.showFloatText(new StringBuffer(String.valueOf(readInt)).append("xp").toString(), actor.x, actor.y - actor.height, (byte) 24);
            if (actor == GameScreen.hero && GameScreen.showChat)
                GameState.chatWindow.addMessage(Strings.systemChannel, "+XpSkill: ", new StringBuffer().append(readInt).toString(), (byte) 1, false);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The two ints are read in order; if the second read fails, serverTime keeps the new value and
     * serverTicks keeps the old one.
     */
    public static void readStatValues(PacketBuffer packet) {
        try {
            Config.serverTime = packet.getInputStream().readInt();
            Config.serverTicks = packet.getInputStream().readInt();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Fills the hero from a login/state packet. The reset block runs only while no hero exists, so
     * later packets of this kind refresh the hero's fields without clearing caches or repeating
     * the startup requests.
     */
    public final void loadPlayerState(PacketBuffer packet) {
        try {
            if (GameScreen.hero == null) {
                GameScreen.hero = new Player();
                Menu.load(GameState.session.accountField.getText(), GameState.session.passwordField.getText());
                // Adding the hero to playerList lets it be found with the other players.
                GameScreen.playerList.add(GameScreen.hero);
                GameState.chatWindow.stateCache.clear();
                Player.invenList.clear();
                Player.allowedIds = new short[0];
                GameState.hud.stageIndex = 0;
                GameState.hud.refresh();
                GameState.hud.inventory.reset();
                GameState2.sprites.clear();
                GameState2.icons.clear();
                GameState2.cursor = null;
                GameState2.background = null;
                GameState2.palette = null;
                GameState2.cache = null;
                TimerState.state = null;
                Config.options.removeAll();
                Config.menuIndex = 0;
                Player.event.clear();
                Player.chest.clear();
                Player.inventory.clear();
                Player.invenClan.clear();
                Player.pendingItem = null;
                Player.stageIndex = 0;
                Player.dirty = false;
                Player.lastSaveTime = 0L;
                Colors.text.set(0);
                Colors.border.set(0);
                Colors.fill.set(0);
                Colors.shade.set(0);
                Config.loginStage = 0;
                GameScreen.menuMode = -1;
                GameScreen.pendingTarget = null;
                GameState.chatWindow.addMessage(Strings.welcomeSender, "", Strings.welcomeMessage, (byte) 1, false);
                GameState.chatWindow.scrollTo(0);
                GameState.chatWindow.refresh();
                GameScreen.readyPlayerCount = 0;
                Options.initialized = false;
                Player.connected = true;
                Player.ready = true;
                Player.loginCount = 1;
                Player.autoSave = 0;
                Player.mapId = -1;
                // Only the slots are nulled; the array and its length are kept.
                for (int i = 0; i < Player.itemTable.length; i++)
                    Player.itemTable[i] = null;
                GameScreen.hero.selection = null;
                GameState.dialogBox = null;
                ResourceCache.items = null;
                SkillUpgradeScreen.instance = null;
                Player.setLocked(false);
                // Eight payload-free requests go out with first byte 0 and second bytes 1, 8, 2,
                // 3, 4, 5, 6, 7 in that order.
                Network.getInstance().send((byte) 0, (byte) 1, null);
                Network.getInstance().send((byte) 0, (byte) 8, null);
                Network.getInstance().send((byte) 0, (byte) 2, null);
                Network.getInstance().send((byte) 0, (byte) 3, null);
                Network.getInstance().send((byte) 0, (byte) 4, null);
                Network.getInstance().send((byte) 0, (byte) 5, null);
                Network.getInstance().send((byte) 0, (byte) 6, null);
                Network.getInstance().send((byte) 0, (byte) 7, null);
                if (Player.gameMode == 1)
                    GameState2.showNotice(Strings.gameModeNotice, Fonts.normal);
            }
            ((Actor) GameScreen.hero).id = packet.getInputStream().readShort();
            GameScreen.hero.name = packet.getInputStream().readUTF();
            Menu.setTitle(GameScreen.hero.name);
            GameScreen.hero.hp = packet.getInputStream().readInt();
            GameScreen.hero.mp = packet.getInputStream().readInt();
            GameScreen.hero.maxHp = packet.getInputStream().readInt();
            GameScreen.hero.maxMp = packet.getInputStream().readInt();
            GameScreen.hero.type = packet.getInputStream().readShort();
            GameScreen.hero.count = packet.getInputStream().readShort();
            GameScreen.hero.bonusA = packet.getInputStream().readShort();
            GameScreen.hero.value = packet.getInputStream().readShort();
            GameScreen.hero.gold = packet.getInputStream().readInt();
            ((Actor) GameScreen.hero).direction = packet.getInputStream().readByte();
            GameScreen.hero.loaded = true;
            GameScreen.hero.exp = packet.getInputStream().readInt();
            Player.classId = packet.getInputStream().readShort();
            ((Actor) GameScreen.hero).look = packet.getInputStream().readByte();
            // This byte is read and discarded so that the following fields stay aligned.
            packet.getInputStream().readByte();
            Player.facing = packet.getInputStream().readByte();
            ((Actor) GameScreen.hero).faction = packet.getInputStream().readByte();
            // Reset before the effect loop so that questLevel stays 0 unless an effect with id 25
            // arrives.
            Player.questLevel = 0;
            // Consumes the skill section from the same stream, so it must stay between the faction
            // byte and the mapIndex short. Because readSkillTable catches its own exceptions, this
            // method then carries on reading from wherever that section stopped.
            readSkillTable(packet);
            Player.mapIndex = packet.getInputStream().readShort();
            byte readByte1;
            // One count byte sizes both arrays. All levels are read first, then all bonuses; for
            // example, a count of 3 consumes six bytes in total.
            Player.statLevels = new byte[readByte1 = packet.getInputStream().readByte()];
            Player.statBonuses = new byte[readByte1];
            for (int i = 0; i < Player.statLevels.length; i++)
                Player.statLevels[i] = packet.getInputStream().readByte();
            for (int i = 0; i < Player.statBonuses.length; i++)
                Player.statBonuses[i] = packet.getInputStream().readByte();
            ((PlayerCharacter) GameScreen.hero).inventoryInfo.clear();
            // Number of (byte id, int value) effect pairs that follow.
            byte readByte2 = packet.getInputStream().readByte();
            for (int i = 0; i < readByte2; i++) {
                UnitEffect effect;
                // Effects with ids 5 through 9 are left out of inventoryInfo, while ids 0–4 and 10
                // and up are kept. Every effect, including the skipped ones, still goes through
                // the skill and quest checks below.
                if ((effect = new UnitEffect(packet.getInputStream().readByte(), packet.getInputStream().readInt())).id <= 4 || effect.id >= 10)
                    ((PlayerCharacter) GameScreen.hero).inventoryInfo.add(effect);
                // Row 0 of skillLevels holds ids and row 1 holds values. A matching id copies the
                // effect value into row 1 at the same column.
                for (int j = 0; j < Player.skillLevels[0].length; j++)
                    if (effect.id == Player.skillLevels[0][j])
                        Player.skillLevels[1][j] = effect.value;
                if (effect.id == 25)
                    Player.questLevel = (short) effect.value;
            }
            // Runs once, after all effects have been applied to skillLevels.
            Player.updateBonusLevel();
            Player.names[0] = Item2.formatValue(Player.skillLevels[1][0], (byte) 0);
            Player.names[1] = Item2.formatValue(Player.skillLevels[1][1], (byte) 1);
            // Combines value 2 with value 3 read as a per-thousand bonus, using integer division.
            // For example, 500 and 200 give 500 + 100000/1000 = 600. Slots 3 to 5 use values 4 to
            // 6.
            Player.names[2] = new StringBuffer().append(Player.skillLevels[1][2] + Player.skillLevels[1][2] * Player.skillLevels[1][3] / 1000).toString();
            Player.names[3] = Item2.formatValue(Player.skillLevels[1][4], (byte) 1);
            Player.names[4] = Item2.formatValue(Player.skillLevels[1][5], (byte) 1);
            Player.names[5] = Item2.formatValue(Player.skillLevels[1][6], (byte) 1);
            // The trailing slot values are optional; a missing value falls back to -1
            short readShort;
            // Each slot has its own try, so a failure on a later read leaves the earlier slots
            // with their real values.
            try {
                readShort = packet.getInputStream().readShort();
            } catch (Exception e) {
                readShort = -1;
            }
            GameScreen.hero.setSlotA(readShort);
            int i = 0;
            short readShort1;
            try {
                readShort1 = packet.getInputStream().readShort();
            } catch (Exception e) {
                readShort1 = -1;
            }
            GameScreen.hero.setSlotB(readShort1);
            int j = 0;
            short readShort2;
            try {
                readShort2 = packet.getInputStream().readShort();
            } catch (Exception e) {
                readShort2 = -1;
            }
            GameScreen.hero.setSlotC(readShort2);
            return;
        } catch (Exception e) {
            Exception cause = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a count byte, then for each entry a UTF name, two shorts, an effect count byte and
     * that many (byte id, int value) pairs. setSkills is called only after every entry has parsed;
     * a failure on any read leaves the previous skills in place.
     */
    public static void readSkillTable(PacketBuffer packet) {
        try {
            byte readByte;
            Slot[] slots = new Slot[readByte = packet.getInputStream().readByte()];
            for (int i = 0; i < readByte; i++) {
                String name = packet.getInputStream().readUTF();
                short readShort = packet.getInputStream().readShort();
                short readShort1 = packet.getInputStream().readShort();
                byte readByte1;
                UnitEffect[] effects = new UnitEffect[readByte1 = packet.getInputStream().readByte()];
                for (int j = 0; j < effects.length; j++)
                    effects[j] = new UnitEffect(packet.getInputStream().readByte(), packet.getInputStream().readInt());
                // The slot index is the entry's position in the packet, not a value read from it.
                slots[i] = new Slot((byte) i, readShort, readShort1, name, effects);
            }
            SkillManager.setSkills(slots);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens an NPC dialog, menu or shop. While stateCharSelect equals stateLobby, nothing is read
     * and any open menu or popup is dropped instead.
     */
    public final void readNpcDialog(PacketBuffer packet) {
        if (GameState.stateCharSelect == GameState.stateLobby) {
            GameState.menuScreen = null;
            GameState.popupScreen = null;
            return;
        }
        try {
            cursorY = packet.getInputStream().readShort();
            // The type byte selects the screen: 0 opens a dialog with flag true, 1 opens an
            // ActionMenu2 from message and title (the options are parsed but not used), 2 opens a
            // dialog with flag false, and 3 opens a shop. Any other value opens nothing.
            byte readByte = packet.getInputStream().readByte();
            String title = packet.getInputStream().readUTF();
            String message = packet.getInputStream().readUTF();
            ObjectList options = new ObjectList();
            byte readByte1 = packet.getInputStream().readByte();
            for (int i = 0; i < readByte1; i++) {
                String label = packet.getInputStream().readUTF();
                byte readByte2 = packet.getInputStream().readByte();
                // This handler is passed to every option widget it creates.
                Widget widget = new Widget(label, 0, readByte2, this);
                byte readByte3;
                // A negative picture byte means the option has no picture; a value of 0 or more
                // becomes an Item2 of kind 100 shown on the widget.
                if ((readByte3 = packet.getInputStream().readByte()) >= 0) {
                    byte picture = readByte3;
                    Widget widget1 = widget;
                    widget1.setPicture(new Item2((byte) 100, picture, (short) 0));
                    widget = widget1;
                }
                options.add(widget);
            }
            if (readByte == 0) {
                GameState.openDialog(message, options, true);
            } else if (readByte == 1) {
                ActionMenu2 menu;
                (menu = new ActionMenu2()).setup(message, title);
                GameState.openScreen(menu);
            } else if (readByte == 2) {
                GameState.openDialog(message, options, false);
            } else if (readByte == 3) GameState.openShop(message, false, packet.getInputStream().readInt(), options);
            return;
        } catch (Exception e) {
            Exception cause = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a list of items, each as short, byte, short, byte and a UTF label, then a source actor
     * (short id plus byte category) and a fallback actor id. It then launches one Bullet per item
     * from the origin actor's position.
     */
    public static void spawnEffects(PacketBuffer packet) {
        try {
            ObjectList items = new ObjectList();
            byte readByte = packet.getInputStream().readByte();
            for (int i = 0; i < readByte; i++) {
                short readShort = packet.getInputStream().readShort();
                byte readByte1 = packet.getInputStream().readByte();
                short readShort1 = packet.getInputStream().readShort();
                byte readByte2 = packet.getInputStream().readByte();
                String label = packet.getInputStream().readUTF();
                Item2 item;
                (item = new Item2(readByte1, readShort, readShort1, label, (byte) 0)).state = readByte2;
                items.add(item);
            }
            short readShort = packet.getInputStream().readShort();
            byte readByte1 = packet.getInputStream().readByte();
            short readShort1 = packet.getInputStream().readShort();
            int originX = 0;
            int originY = 0;
            Actor source;
            // The source actor is looked up with its own category; the fallback id is always
            // looked up with category 0.
            if ((source = Actor.findActor((int) readShort, readByte1)) != null) {
                originX = source.x;
                originY = source.y;
            } else {
                Actor fallback;
                if ((fallback = Actor.findActor((int) readShort1, (byte) 0)) != null) {
                    originX = fallback.x;
                    originY = fallback.y;
                }
            }
            // An origin of (0,0) is handled the same as finding no actor, so nothing spawns, even
            // for an actor standing at that point.
            if (originX == 0 && originY == 0)
                return;
            // Up to three items spawn at the origin with no separate target; four or more get
            // target points on rings.
            if (items.size() <= 3) {
                for (int i = 0; i < items.size(); i++) {
                    Item2 item = (Item2) items.get(i);
                    Bullet bullet;
                    GameScreen.addBullet(bullet = new Bullet(item.kind, item.frame, item.extra, originX, originY, item.itemId, item.state));
                }
            } else {
                // Larger drops are spread over widening rings around the origin
                int radius = 40;
                // Ring sizes: indexes 0–7 use radius 40 with step 45 (8 × 45 = 360), indexes 8–19
                // use radius 60 with step 30 (12 × 30 = 360), and indexes 20–35 use radius 80 with
                // step 22. From index 36 on, radius 100 with step 15 is used. Each ring starts at
                // a random offset below its step.
                int step = 45;
                int angle = MathUtil.randomBelow(45);
                for (int index = 0; index < items.size(); index++) {
                    if (index == 8) {
                        radius = 60;
                        step = 30;
                        angle = MathUtil.randomBelow(30);
                    } else if (index == 20) {
                        radius = 80;
                        step = 22;
                        angle = MathUtil.randomBelow(22);
                    } else if (index == 36) {
                        radius = 100;
                        step = 15;
                        angle = MathUtil.randomBelow(15);
                    }
                    // The lookup result times the radius is divided by 1000. A cosine value of
                    // 1000 at radius 40 therefore places the target exactly 40 to the right of
                    // originX. The angle keeps growing across items and is passed through
                    // normalizeAngle before each lookup.
                    int targetX = originX + MathUtil.cos(MathUtil.normalizeAngle(angle)) * radius / 1000;
                    int targetY = originY + MathUtil.sin(MathUtil.normalizeAngle(angle)) * radius / 1000;
                    Item2 item = (Item2) items.get(index);
                    Bullet bullet;
                    GameScreen.addBullet(bullet = new Bullet(item.kind, item.frame, item.extra, originX, originY, item.itemId, item.state, targetX, targetY));
                    angle += step;
                }
            }
            return;
        } catch (Exception e) {
            Exception cause = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a bullet id, the bullet's category byte and a target actor id. It then shows the hit
     * text, links the bullet to its target and, for category-5 hits on the hero, advances quest
     * progress.
     */
    public static void handleMobHit(PacketBuffer packet) {
        try {
            short readShort = packet.getInputStream().readShort();
            byte readByte = packet.getInputStream().readByte();
            short readShort1 = packet.getInputStream().readShort();
            Actor bullet;
            // A missing or dead bullet ends handling. If the found actor is not a Bullet, the cast
            // throws and the catch returns silently.
            if ((bullet = (Bullet) Actor.findActor((int) readShort, readByte)) == null || bullet.isDead())
                return;
            Actor target;
            if ((target = Actor.findActor((int) readShort1, (byte) 0)) == null || target.isDead()) {
                // If the target is missing or already dead, the bullet is marked dead so that it
                // is not left without a target.
                bullet.dead = true;
                return;
            }
            if (target == GameScreen.hero) {
                if (GameScreen.menuMode == 9)
                    ActionBar.setOpen(false);
                ActionBar.flash(8);
            }
            // Category 4 with damage 5 uses the effect colour and style 10. Categories 3 and 4
            // with positive damage use the negated damage as the style; for example, damage 3
            // gives style -3. Every other case uses style 5.
            if (!GameState.inGame || target == GameScreen.hero)
                if (bullet.category == 4 && bullet.damage == 5)
                    GameScreen.showFloatText(bullet.name, target.x, target.y - target.height / 2, (byte) 10, BaseHandler.effectColor, 0);
                else if ((bullet.category == 3 || bullet.category == 4) && bullet.damage > 0)
                    GameScreen.showFloatText(bullet.name, target.x, target.y - target.height / 2, (byte) -bullet.damage);
                else GameScreen.showFloatText(bullet.name, target.x, target.y - target.height / 2, (byte) 5);
            bullet.target = target;
            if (target == GameScreen.hero && readByte == 5) {
                short itemId = bullet.itemId;
                Quest quest = null;
                int found = 0;
                // Picks one category-1 quest that has an unfinished type-2 goal for this bullet's
                // itemId. A candidate is considered only if its kind is no greater than that of
                // the quest chosen so far. Given matches of kinds 3 and then 2, the kind 2 quest
                // wins; a match of kind 1 ends the search at once.
                for (int i = 0; i < Player.quest.size() && found == 0; i++) {
                    Quest candidate;
                    if ((candidate = (Quest) Player.quest.get(i)).category == 1 && (quest == null || quest.kind >= candidate.kind))
                        for (int j = 0; j < candidate.typeVector.size(); j++) {
                            QuestProgress progress;
                            if ((progress = (QuestProgress) candidate.typeVector.get(j)).type == 2 && progress.itemId == itemId && progress.currentValue < progress.maxValue) {
                                quest = candidate;
                                if (candidate.kind == 1)
                                    found = 1;
                                break;
                            }
                        }
                }
                if (quest != null)
                    for (int i = 0; i < quest.typeVector.size(); i++) {
                        QuestProgress progress;
                        if ((progress = (QuestProgress) quest.typeVector.get(i)).type == 2 && progress.itemId == itemId && progress.currentValue < progress.maxValue) {
                            progress.currentValue++;
                            break;
                        }
                    }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Acts only while loginStage is 7. It reads a bullet id, its category and an effect id, then
     * links the bullet to the first active buff with that effectId.
     */
    public static void handleWeaponSelect(PacketBuffer packet) {
        try {
            if (Config.loginStage != 7)
                return;
            short readShort = packet.getInputStream().readShort();
            byte readByte = packet.getInputStream().readByte();
            byte readByte1 = packet.getInputStream().readByte();
            Actor bullet;
            if ((bullet = (Bullet) Actor.findActor((int) readShort, readByte)) == null || bullet.isDead())
                return;
            Buff buff = null;
            for (int i = 0; i < GameScreen.activeBuffs.size(); i++) {
                Buff candidate;
                if ((candidate = (Buff) GameScreen.activeBuffs.get(i)).effectId == readByte1) {
                    buff = candidate;
                    break;
                }
            }
            if (buff != null)
                bullet.buff = buff;
            else bullet.dead = true;
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void handleKill(PacketBuffer packet) {
        try {
            Actor actor;
            // The id short is read before the category byte because Java evaluates arguments from
            // left to right. The hero is never marked dead by this handler.
            if ((actor = Actor.findActor((int) packet.getInputStream().readShort(), packet.getInputStream().readByte())) == GameScreen.hero)
                return;
            if (actor == null || actor.dead)
                return;
            actor.dead = true;
            // An actor that is already dead keeps its state; a live one is marked dead and moved
            // to state 2.
            actor.state = 2;
            return;
        } catch (Exception e) {
            Exception cause = e;
            e.printStackTrace();
            return;
        }
    }

}
