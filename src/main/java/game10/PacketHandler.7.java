/*
 * Decodes incoming server packets and applies them to the client's shared static game state:
 * cached data tables, shops, chat and notice text, skill and HP effects, actor timers and the
 * player's own stats and coins. Each handler reads fields from the packet's data input in a fixed
 * order, so adding or moving a read shifts every later field. Most handlers catch every exception,
 * and many do so silently, so a short or malformed packet stops processing at the failing read and
 * leaves only the earlier updates applied. The handlers share state only through the static
 * holders they write to, such as GameScreen, GameState2, ChatPanel2 and Dispatcher.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

// Handlers that read incoming server packets: loading game data, shops, notices, skills,
// actor updates and player info. Members declared in other sections and used here:
//   private static EquipData readEquipment(Packet cb1)
public final class PacketHandler extends Assets {
    public Packet reader = null;

    private static short activeSlot;
    private static short equipSlot;

    /**
     * Builds a Combatant from a packet laid out as int id, UTF name, then six shorts (position,
     * frame size, frame index, frame count), then int exp and int gold. The combatant is flagged
     * as selected when its name exactly equals the local world object's name. A fresh Actor2
     * becomes the owner, which the cast on the frameIndex line relies on. If a read fails, the
     * exception is printed and a partly filled object is returned, or null if the first read
     * failed.
     */
    private static Combatant readItemInfo(Packet cb1) {
        Combatant info = null;
        try {
            int id = cb1.getDataInput().readInt();
            info = new Combatant(id);
            info.name = cb1.getDataInput().readUTF();
            if (info.name.compareTo(GameScreen.world.name) == 0) {
                info.selected = true;
            }
            short x = cb1.getDataInput().readShort();
            short y = cb1.getDataInput().readShort();
            short fwidth = cb1.getDataInput().readShort();
            short fheight = cb1.getDataInput().readShort();
            short findex = cb1.getDataInput().readShort();
            short fcount = cb1.getDataInput().readShort();
            info.owner = new Actor2();
            info.owner.setX(x);
            info.owner.setY(y);
            info.owner.frameWidth = fwidth;
            info.owner.frameHeight = fheight;
            ((Actor2) info.owner).frameIndex = findex;
            info.owner.frameCount = fcount;

            info.owner.exp = cb1.getDataInput().readInt();
            info.owner.gold = cb1.getDataInput().readInt();

        } catch (Exception err) {
            err.printStackTrace();
        }
        return info;
    }

    /**
     * Reads a short id rather than the int used by readItemInfo. Only the name is passed through
     * localize; the message is kept as sent. As in readItemInfo, a failed read returns a partly
     * filled object or null.
     */
    private static Combatant readItemBrief(Packet cb1) {
        Combatant info = null;
        try {
            short id = cb1.getDataInput().readShort();
            info = new Combatant(id);
            info.name = GameMidlet.localize(cb1.getDataInput().readUTF());
            info.message = cb1.getDataInput().readUTF();
            info.iconId = cb1.getDataInput().readShort();
            info.timestamp = cb1.getDataInput().readShort();
        } catch (Exception err) {
            err.printStackTrace();
        }
        return info;
    }

    /**
     * The packet holds a type byte, a UTF text and a font byte. Type 0 uses fontA and type 1 uses
     * fontB; any other type leaves the font null before setFont is called.
     */
    public static void onServerInfo(Packet cb1) {
        try {
            byte type = cb1.getDataInput().readByte();
            String s = GameMidlet.localize(cb1.getDataInput().readUTF());
            byte ft = cb1.getDataInput().readByte();
            Message2 msg = new Message2(s, type);
            Fonts f = null;
            if (type == 0) {
                f = Assets.fontA(ft);
            }
            if (type == 1) {
                f = Assets.fontB(ft);
            }
            msg.setFont(f);
            // The colour short is optional: if the packet ends here, the inner catch drops the
            // error and the message is still added with its default colour.
            try {
                msg.color = cb1.getDataInput().readShort();
            } catch (Exception e) {
            }
            ChatPanel2.addMessage(msg);
            new StringBuffer("vao day info server info=").append(s).toString();
        } catch (Exception err) {
        }
    }

    /**
     * For each cached table, the server sends a version short. When it differs from the id held in
     * Dispatcher, the table is requested again by its request code. When it matches, the table is
     * loaded from the locally stored stream.
     */
    public static void onLoadData(Packet cb1) {
        try {
            short md = cb1.getDataInput().readShort();
            short pt = cb1.getDataInput().readShort();
            // Monster and potion tables are checked only when GameState2 is not already loading.
            // While loading, their two shorts are still read, which keeps the stream aligned, and
            // the world screen is only marked ready.
            if (!GameState2.isLoading) {
                if (md != Dispatcher.monsterDataId) {
                    Dispatcher.getInstance().request((byte) 15);
                } else {
                    DataInputStream f = Account.openStream("dataMon");
                    MonsterData.load(f, false);
                }
                if (pt != Dispatcher.potionDataId) {
                    Dispatcher.getInstance().request((byte) 28);
                } else {
                    DataInputStream f = Account.openStream("dataPotion");
                    PotionData.load(f, false, (byte) 4);
                }
            } else {
                WorldScreen.ready = true;
            }
            short idata = cb1.getDataInput().readShort();
            if (idata != Dispatcher.attriDataId) {
                Dispatcher.getInstance().request((byte) 2);
            } else {
                DataInputStream f = Account.openStream("dataAttri");
                Item.loadDefinitions(f, false);
            }
            // The first short read here is overwritten at once, so it only moves the stream past
            // one field before the name-map version is read.
            short iptdata = cb1.getDataInput().readShort();
            iptdata = cb1.getDataInput().readShort();
            if (iptdata != Dispatcher.nameMapId) {
                Dispatcher.getInstance().request((byte) 6);
            } else {
                DataInputStream f = Account.openStream("dataNameMap");
                Config.load(f, false);
            }
            iptdata = cb1.getDataInput().readShort();
            if (iptdata != Dispatcher.namePotionId) {
                Dispatcher.getInstance().request((byte) 7);
            } else {
                DataInputStream f = Account.openStream("dataNamePotionquest");
                Quest.loadFromStream(f, false);
            }
            // As above, the first short only moves the stream forward; the second one is the image
            // version.
            short pid = cb1.getDataInput().readShort();
            pid = cb1.getDataInput().readShort();
            // A changed image version clears caches only when a version was stored before
            // (anything other than -1). The new version is then kept in Dispatcher and saved, so
            // it is the value compared on the next load.
            if (pid != Dispatcher.imageVersion) {
                if (Dispatcher.imageVersion != -1) {
                    GameMidlet.clearCaches();
                }
                Dispatcher.imageVersion = pid;
                Account.saveImage(pid, "VerdataImageSave");
            }
            short ipnImage = cb1.getDataInput().readShort();
            if (ipnImage != Dispatcher.upgradeDataId) {
                Dispatcher.getInstance().request((byte) 12);
            } else {
                DataInputStream f = Account.openStream("dataUpgradeSave");
                UpgradeData.load(f, false);
            }
            short upData = cb1.getDataInput().readShort();
            if (upData != Dispatcher.potionClanId) {
                Dispatcher.getInstance().request((byte) 29);
            } else {
                DataInputStream f = Account.openStream("dataPotionClan");
                PotionData.load(f, false, (byte) 8);
            }
            // This runs after every table has been checked. On the login screen it reconnects with
            // the typed user name and password; on the menu screen it resets the menu instead.
            Flags.loginPending = true;
            GameState2.resetAll();
            if (GameState2.currentScreen == GameState2.loginScreen) {
                GameState2.loginScreen.connect(false, (byte) 0, GameState2.loginScreen.userBox.getText(), GameState2.loginScreen.passBox.getText());
            } else if (GameState2.currentScreen == GameState2.menuScreen) {
                MenuScreen2.reset(true);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Only shop type 21 carries the extra popup id short. When the menu is locked, that short is
     * still read to keep the stream aligned, but it is then discarded by resetting it to -1.
     */
    public static void onOpenShop(Packet cb1) {
        try {
            byte id = cb1.getDataInput().readByte();
            short popId = -1;
            if (id == 21) {
                popId = cb1.getDataInput().readShort();
            }
            if (GameScreen.menuLocked) {
                popId = -1;
            }
            String caption = cb1.getDataInput().readUTF();
            String desc = cb1.getDataInput().readUTF();
            // The item count is a signed byte, so a value above 127 arrives as negative. The array
            // allocation then throws, and the catch below prints the error and no shop opens.
            byte count = cb1.getDataInput().readByte();
            DamagePopup[] sit = new DamagePopup[count];
            // Each entry is read as byte, UTF name, short, int, byte. Its loop index becomes the
            // entry id, and the int is stored in spawnDelay.
            for (int t = 0; t < count; t++) {
                byte mt = cb1.getDataInput().readByte();
                String name = cb1.getDataInput().readUTF();
                short mid = cb1.getDataInput().readShort();
                int p = cb1.getDataInput().readInt();
                byte slotCount = cb1.getDataInput().readByte();
                sit[t] = new DamagePopup((short) t, mt, name, 0, 0, mid, slotCount);
                sit[t].spawnDelay = p;
            }
            ShopMenu sm = new ShopMenu();
            // Types 23 and 24 show a popup at the player's position with the entries attached as
            // its steps instead of opening the ShopMenu. Type 22 only assigns the menu to
            // GameState2.shopMenu, while every other type goes through openShop.
            if (id == 23) {
                DamagePopup sp = new DamagePopup((short) -1, (byte) 4, Strings.shopTitle, GameScreen.world.posX, GameScreen.world.posY, (short) 325, (byte) 4);
                ((Actor2) sp).steps = sit;
                GameScreen.showPopup(sp);
            } else if (id == 24) {
                DamagePopup sp = new DamagePopup((short) -1, (byte) 4, Strings.shopTitle, GameScreen.world.posX, GameScreen.world.posY, (short) 326, (byte) 4);
                ((Actor2) sp).steps = sit;
                GameScreen.showPopup(sp);
            } else if (id == 22) {
                sm.open(id, caption, desc, sit, popId, GameScreen.world);
                GameState2.shopMenu = sm;
            } else {
                sm.open(id, caption, desc, sit, popId);
                GameState2.openShop(sm);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Only notice id 0 is handled. Any other id returns before the remaining fields are read.
     */
    public static void onNotice(Packet cb1) {
        try {
            byte id = (byte) cb1.getDataInput().readByte();
            if (id != 0) {
                return;
            }
            short kind = cb1.getDataInput().readShort();
            String s2 = cb1.getDataInput().readUTF();
            short audioId = cb1.getDataInput().readShort();
            byte scope = 0;
            // The scope byte is optional and defaults to 0 when the packet ends after the audio
            // id, so both the shorter and the longer layout are accepted.
            if (cb1.getDataInput().available() > 0) {
                scope = cb1.getDataInput().readByte();
            }
            Combatant.send(kind, (byte) 3, s2, Strings.systemSender, audioId, scope);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * The header is read in full before any actor is looked up. Only skill id 1 sets a state on
     * the single target, and only when that target exists and is not the local world object.
     */
    public static void onSkillList(Packet cb1) {
        try {
            byte skillId = (byte) cb1.getDataInput().readByte();
            short casterId = cb1.getDataInput().readShort();
            short targetId = cb1.getDataInput().readShort();
            byte durationVal = (byte) cb1.getDataInput().readByte();
            short potency = cb1.getDataInput().readShort();
            short rangePayload = cb1.getDataInput().readShort();
            int activeTicks = cb1.getDataInput().readInt();
            byte actorKind = cb1.getDataInput().readByte();
            byte targetCount = cb1.getDataInput().readByte();
            Actor2 singleTarget;
            if (skillId == 1) {
                singleTarget = Actor2.findActor(targetId, durationVal);
                if (singleTarget != null && singleTarget != GameScreen.world) {
                    singleTarget.setState((byte) 1, rangePayload, (short) 0);
                }
            }
            // One SkillState is shared by every target in the list below. Effect entries added for
            // the local player are therefore also present on the same object when it is applied to
            // targets handled later in the loop.
            SkillState ss = new SkillState(casterId);
            ss.setTime(activeTicks);
            ss.potency = potency;
            ObjectList lstTargets = new ObjectList();
            // Each target's short id is resolved using the actor kind from the header. The block
            // of effect entries (a count byte, then byte and short pairs) is read only when the
            // resolved actor is the local world object. When the lookup returns null, nothing
            // beyond that id is read for it.
            for (int i = 0; i < targetCount; i++) {
                short targetKind = cb1.getDataInput().readShort();
                Actor2 aSkill = Actor2.findActor(targetKind, actorKind);
                if (aSkill != null) {
                    lstTargets.add(aSkill);
                    if (aSkill == GameScreen.world) {
                        int entryCount = cb1.getDataInput().readByte();
                        for (int k = 0; k < entryCount; k++) {
                            byte entryId = cb1.getDataInput().readByte();
                            short entryVal = cb1.getDataInput().readShort();
                            SkillEntry2 entry = new SkillEntry2(entryId, entryVal);
                            ss.effects.add(entry);
                        }
                    }

                    // This check uses the SkillState's own skillId field, not the byte skill id
                    // read at the top of this handler.
                    if (ss.skillId == 2057) {
                        aSkill.applyStatus((short) 3, ss.speed);
                    }
                    aSkill.applySkill(ss);
                }
            }
            // The trailing byte selects the ending. Only value 3 is followed by three more shorts,
            // which are stored as the target x, y and z. The state is then marked finished and
            // each collected target is refreshed.
            byte endFlag = cb1.getDataInput().readByte();
            byte skillKind = endFlag;
            if (skillKind == 3) {
                short deltaX = cb1.getDataInput().readShort();
                short deltaY = cb1.getDataInput().readShort();
                short pSize = cb1.getDataInput().readShort();
                ss.finished = true;
                ss.targetX = deltaX;
                ss.targetY = deltaY;
                ss.targetZ = pSize;
                for (int l = 0; l < lstTargets.size(); l++) {
                    Actor2 aRefresh = (Actor2) lstTargets.get(l);
                    aRefresh.refresh();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * The screens and the world are reset first, and the position, HP, MP and slot values read
     * from the packet are written after resetWorld. The reason byte is kept until the end, where
     * it sets the map screen mode.
     */
    public static void onReloadPlayer(Packet cb1) {
        try {
            WorldScreen.stage = 0;
            GameState2.worldScreen.open();
            GameState2.settingsScreen.current = GameState2.settingsScreen.defaultValue;
            GameScreen.resetWorld();
            GameState2.worldScreen.savedFlag = cb1.getDataInput().readByte();
            byte reason = cb1.getDataInput().readByte();
            ((Actor2) GameScreen.world).target = null;
            GameScreen.world.posX = cb1.getDataInput().readShort();
            GameScreen.world.posY = cb1.getDataInput().readShort();
            GameScreen.world.maxHp = cb1.getDataInput().readInt();
            GameScreen.world.hp = cb1.getDataInput().readInt();
            GameScreen.world.maxMp = cb1.getDataInput().readInt();
            GameScreen.world.mp = cb1.getDataInput().readInt();
            WorldScreen.slotA = cb1.getDataInput().readByte();
            WorldScreen.slotB = cb1.getDataInput().readShort();
            WorldScreen.active = true;
            GameState2.mapScreen.setMode(reason);
        } catch (Exception err) {
        }
    }

    /**
     * Looks the actor up with kind 0 and replaces its item id array with size shorts. If no actor
     * matches, the null access is swallowed silently and the ids are left unread.
     */
    public static void onSetShortcuts(Packet cb1) {
        try {
            short id = cb1.getDataInput().readShort();
            byte size = cb1.getDataInput().readByte();
            Actor2 aclay = Actor2.findActor(id, (byte) 0);

            aclay.itemIds = new short[size];
            for (int t = 0; t < size; t++) {
                aclay.itemIds[t] = cb1.getDataInput().readShort();
            }
        } catch (Exception err) {
        }
    }

    /**
     * The length is a single signed byte, so at most 127 bytes are read. The bytes are decoded
     * with mode 0, and the decoder is then installed globally through GameState2.setDecoder.
     */
    public static void onLoadBlob(Packet cb1) {
        try {
            byte size = cb1.getDataInput().readByte();
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = cb1.getDataInput().readByte();
            }
            ByteDecoder bd = new ByteDecoder();
            bd.decode(data, (byte) 0);
            GameState2.setDecoder(bd);
        } catch (Exception err) {
        }
    }

    /**
     * Only error id 0 is shown. The login screen mode is set back to 0 and its selection refreshed
     * before the message is displayed.
     */
    public static void onLoginError(Packet cb1) {
        try {
            byte id = cb1.getDataInput().readByte();
            if (id != 0) {
                return;
            }
            String s = cb1.getDataInput().readUTF();
            GameState2.loginScreen.mode = 0;
            GameState2.loginScreen.updateSelection();
            GameState2.showMessage(s);
        } catch (Exception err) {
        }
    }

    /**
     * Every actor in the list with a matching id reads its own flag byte from the stream. A
     * non-zero flag is followed by an int end time, which is widened to long; a zero flag clears
     * the end time. If no actor matches, nothing after the id is read.
     */
    public static void onUpdateItemStatus(Packet cb1) {
        try {
            short id = cb1.getDataInput().readShort();
            for (int i = 0; i < ActorList.actors.size(); i++) {
                Actor2 aStatus = (Actor2) ActorList.actors.get(i);
                if (aStatus.id == id) {
                    aStatus.timerFlag = cb1.getDataInput().readByte();
                    if ((int) aStatus.timerFlag != 0) {
                        aStatus.timerEnd = cb1.getDataInput().readInt();
                    } else {
                        aStatus.timerEnd = 0L;
                    }
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * The actor is looked up with kind 1. Targets outside the visible range have their HP set to 0
     * and their target cleared. For example, with cameraX 100 and screenWidth 240, an actor at
     * posX 350 is cleared, while one at posX 200 is left alone.
     */
    public static void onClearTarget(Packet cb1) {
        try {
            short id = cb1.getDataInput().readShort();
            Actor2 aTarget = Actor2.findActor(id, (byte) 1);
            if (aTarget == null) {
                return;
            }
            // Targets still inside the visible area are left as they are
            if (aTarget.posX >= Camera.overlay.cameraX
                    && aTarget.posX <= Camera.overlay.cameraX + GameCanvas.screenWidth) {
                return;
            }
            aTarget.hp = 0;
            aTarget.setTarget((Actor2) null);
        } catch (Exception err) {
        }
    }

    /**
     * The progress text turns to the full colour once the current count reaches the maximum. For
     * example, 5/5 uses fullColor and 3/5 uses defaultColor.
     */
    public static void onShowScore(Packet cb1) {
        try {
            short value = cb1.getDataInput().readShort();
            byte type = cb1.getDataInput().readByte();
            short cur = cb1.getDataInput().readShort();
            short max = cb1.getDataInput().readShort();
            Fonts color = Fonts.defaultColor;
            if (cur >= max) {
                color = Fonts.fullColor;
            }
            // Type 1 names a monster looked up by value. If the lookup returns null, the name
            // access throws and the error is printed. Types other than 1 and 5 show nothing.
            if (type == 1) {
                MonsterData z1;
                z1 = MonsterRegistry.findMonster(value);
                ChatPanel2.addMessage(Strings.monsterLabel + " " + z1.name + ": " + cur + "/" + max, color);
                return;
            }
            if (type == 5) {
                // Quest labels are indexed directly by value, so any value at or beyond the array
                // length is ignored instead of throwing.
                if (value >= QuestLabel.names.length) {
                    return;
                }
                ChatPanel2.addMessage(Strings.nameLabel + " " + QuestLabel.names[value] + ": " + cur + "/" + max, color);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * The x and y are always read, but a timed bullet is added only for a live actor found with
     * the given id and type.
     */
    public static void onApplyEffect(Packet cb1) {
        try {
            short id = cb1.getDataInput().readShort();
            byte type = cb1.getDataInput().readByte();
            short x = cb1.getDataInput().readShort();
            short y = cb1.getDataInput().readShort();
            Actor2 bything = Actor2.findActor(id, type);
            if (bything == null) {
                return;
            }
            if (bything.isDead()) {
                return;
            }
            GameScreen.addTimedBullet((short) 56, 0, x, y, id, type, (byte) bything.typeId, bything);
        } catch (Exception err) {
        }
    }

    /**
     * When the caster is missing or dead, the handler returns before reading the skill id, so the
     * rest of the packet is never read.
     */
    public static void onSkillEffect(Packet cb1) {
        try {
            short id = cb1.getDataInput().readShort();
            byte cat = cb1.getDataInput().readByte();
            new StringBuffer("SkillSpec cat = ").append(cat).toString();
            int xTo = 0;
            ObjectList available = new ObjectList();
            ObjectList hitPoints = new ObjectList();
            Actor2 asy = Actor2.findActor(id, cat);

            if (asy == null) {
                return;
            }
            if (asy.isDead()) {
                return;
            }
            short skillId = cb1.getDataInput().readShort();
            SkillEntry s2 = new SkillEntry(asy.id, asy.category);
            short level = cb1.getDataInput().readShort();
            byte type = cb1.getDataInput().readByte();
            ActionRequest info;
            switch (skillId) {
                // Skill 10014 reads nothing more and adds one timed bullet at the caster. Skill
                // 10016 reads a start point and then a count of points, and adds one timed bullet
                // at each point.
                case 10014:
                    GameScreen.addTimedBullet((short) 69, 0, 0, 0, id, cat, (byte) asy.typeId, asy);
                    break;
                case 10016:
                    short x0 = cb1.getDataInput().readShort();
                    short y0 = cb1.getDataInput().readShort();
                    byte pcount = cb1.getDataInput().readByte();
                    for (int i = 0; i < pcount; i++) {
                        short x = cb1.getDataInput().readShort();
                        short y = cb1.getDataInput().readShort();
                        Bullet en = new Bullet(x, y);
                        GameScreen.addTimedBullet((short) 70, 0, en.posX, en.posY, id, cat, (byte) asy.typeId, asy);
                    }
                    break;

                default:
                    // Only hit types 0 and 2 are passed on; any other type falls back to 0. For
                    // example, type 1 becomes 0, while type 2 stays 2.
                    byte hitType = 0;
                    if (type == 0 || type == 2) {
                        hitType = type;
                    }
                    // The request is built with id -1, the skill id and the level. The start point
                    // and every hit point read below are set as its targets, and the caster then
                    // performs it with a single SkillEntry made from its own id and category.
                    info = new ActionRequest((short) -1, skillId);
                    info.setInfo((byte) 2, (short) 0, level);

                    short startX = cb1.getDataInput().readShort();
                    short startY = cb1.getDataInput().readShort();
                    byte inputCount = cb1.getDataInput().readByte();
                    for (int i = 0; i < inputCount; i++) {
                        short inputX = cb1.getDataInput().readShort();
                        short inputY = cb1.getDataInput().readShort();
                        Bullet inputPos = new Bullet(inputX, inputY);
                        hitPoints.add(inputPos);
                    }
                    info.setTargets(startX, startY, hitPoints, hitType);
                    available.add(s2);
                    asy.performSkill(info, available);
                    break;
            }
        } catch (Exception err) {
        }
    }

    /**
     * The HP field holds the new absolute HP, not a change. The popup shows the difference from
     * the current HP. For example, 80 going to 100 shows "+20", and 80 going to 60 shows "-20",
     * because the minus sign comes from the number itself.
     */
    public static void onUpdateHp(Packet cb1) {
        try {
            short id = cb1.getDataInput().readShort();
            byte type = cb1.getDataInput().readByte();
            int addhp = cb1.getDataInput().readInt();
            int maxHpNew = cb1.getDataInput().readInt();
            short effId = cb1.getDataInput().readShort();
            short idsk = cb1.getDataInput().readShort();
            Actor2 asy = Actor2.findActor(id, type);
            if (asy == null) {
                return;
            }
            if (asy.isDead()) {
                return;
            }
            asy.maxHp = maxHpNew;
            new StringBuffer("add hp eff name=").append(asy.name).append(" maxhp=").append(asy.maxHp).toString();
            String s = "" + (addhp - asy.hp);
            if (addhp > asy.hp) {
                s = "+" + (addhp - asy.hp);
            }
            // No popup is shown when HP is unchanged. The popup is raised three quarters of the
            // actor's height above it, using integer division: a height of 40 gives 40/4*3 = 30.
            if (addhp - asy.hp != 0) {
                GameScreen.addInfoBox(s, asy.posX, asy.posY - asy.height / 4 * 3, (byte) 3);
            }
            asy.hp = addhp;
            // An effect id of -1 means no status is applied. When the updated actor is the local
            // player, its position is also sent back through the Dispatcher.
            if (effId != -1) {
                asy.applyStatus(effId, idsk);
            }
            if (asy == GameScreen.world) {
                Dispatcher.getInstance().sendPosition((short) asy.posX, (short) asy.posY);
            }
            new StringBuffer("nhan update HP=").append(addhp).append("  ").append(maxHpNew).append(" ideff = ")
                    .append(effId).toString();
        } catch (Exception err) {
        }
    }

    /**
     * The data count is increased before any read, so it counts the packet even when the read
     * below fails. The key is read first, and every remaining byte is then forwarded with it over
     * the connection.
     */
    public static void onRecvData(Packet cb1) {
        try {
            NoticeBoard.dataCount++;
            String key = cb1.getDataInput().readUTF();
            byte[] data = new byte[cb1.getDataInput().available()];
            cb1.getDataInput().read(data);
            Connection.link.send(new NamedData(key, data));
        } catch (Exception err) {
        }
    }

    public static void onShowText(Packet cb1) {
        try {

            // The text is compared with each key in messageKeys, and on a match it is replaced by
            // the entry that follows. Text that matches nothing is shown unchanged. The position
            // short is read after the text.
            String s = cb1.getDataInput().readUTF();
            for (int t = 0; t < Strings.messageKeys.length; t++) {
                if (s.compareTo(Strings.messageKeys[t]) == 0) {
                    s = Strings.messageKeys[t + 1];
                    break;
                }
            }
            NoticeBoard.addLine(Strings.noticePrefix + s);
            NoticeBoard.showAt(0, cb1.getDataInput().readShort());
        } catch (Exception err) {
        }
    }

    /**
     * Takes no packet: shows the welcome line in mode 3 with the current connection state, then
     * starts the connection screen.
     */
    public static void showStartup() {
        try {
            NoticeBoard.addLine(Strings.welcomeText);
            NoticeBoard.mode = 3;
            NoticeBoard.status = Connection.link.state();
            GameState2.connectionScreen.start();
        } catch (Exception err) {
        }
    }

    /**
     * A size of zero or below hides the panel and clears both selections. Otherwise the panel is
     * shown, the ids are stored in Player.tempIds and a 30-tick delay is set.
     */
    public static void onSetBuffs(Packet cb1) {
        try {
            byte size = (byte) cb1.getDataInput().readByte();
            if (size <= 0) {
                ChatPanel2.active = false;
                Player.selectedTarget = -1;
                ChatPanel2.selectedIndex = -1;
                return;
            }
            ChatPanel2.active = true;
            Player.selectedTarget = -1;
            Player.tempIds = new short[size];
            for (int i = 0; i < size; i++) {
                Player.tempIds[i] = cb1.getDataInput().readShort();
            }
            ChatPanel2.delayTicks = 30;
            ChatPanel2.selectedIndex = -1;
        } catch (Exception err) {
        }
    }

    /**
     * Builds a fresh Actor2 only for display in an ItemSlotPanel; the world object is not changed.
     * Clan fields follow only when the clan id is zero or above.
     */
    public final void onReadPlayer(Packet cb1) {
        try {
            Actor2 aInfo = new Actor2();
            // name
            aInfo.name = cb1.getDataInput().readUTF();
            aInfo.maxHp = cb1.getDataInput().readInt();
            aInfo.maxMp = cb1.getDataInput().readInt();
            aInfo.hp = cb1.getDataInput().readInt();
            aInfo.mp = cb1.getDataInput().readInt();
            aInfo.level = cb1.getDataInput().readShort();
            aInfo.classId = cb1.getDataInput().readShort();
            aInfo.setX(cb1.getDataInput().readShort());
            aInfo.setY(cb1.getDataInput().readShort());
            short clanId = cb1.getDataInput().readShort();
            if (clanId >= 0) {
                aInfo.clan = new Clan();
                aInfo.clan.emblemId = clanId;
                aInfo.clan.ownerId = cb1.getDataInput().readShort();
                String s3 = GameMidlet.localize(cb1.getDataInput().readUTF());
                aInfo.clan.name = s3;

            }
            byte size = cb1.getDataInput().readByte();
            new StringBuffer("size ").append(size).toString();
            // Every slot starts at -1, so slots that are not worn keep -1 in the array passed to
            // setEquipment.
            short[] idEquip = new short[size];
            for (int t = 0; t < idEquip.length; t++) {
                idEquip[t] = -1;
            }
            // For a worn slot, the equipment record is read first and stored under the slot index
            // as a string key, for example "0". That slot's id short is read only after the
            // record.
            for (int i = 0; i < size; i++) {
                byte isWear = cb1.getDataInput().readByte();
                short vIdEquip;
                if (isWear == 1) {
                    EquipData abc = readEquipment(cb1);
                    aInfo.equipment.put(i + "", abc);
                    vIdEquip = cb1.getDataInput().readShort();
                    idEquip[i] = vIdEquip;
                }
                new StringBuffer("isWear ").append(isWear).append(" mWear ").append(i).append(" = ").append(idEquip[i])
                        .toString();
            }
            aInfo.setEquipment(idEquip);
            // The equipment id short is always read, which keeps the stream aligned, but it is
            // applied only when the full-set byte is 0.
            byte bFullSet = cb1.getDataInput().readByte();
            short eqId = cb1.getDataInput().readShort();
            if (bFullSet == 0) {
                aInfo.equipId = eqId;
            }
            aInfo.fullSet = cb1.getDataInput().readByte();
            new StringBuffer("fullset = ").append(aInfo.fullSet).toString();
            ItemSlotPanel slot;
            slot = new ItemSlotPanel(aInfo);
            GameState2.showPanel(slot);

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Passes every remaining byte of the packet to the sprite parser in a single call.
     */
    public static void onRecvBytes(Packet cb1) {
        try {
            byte[] s = new byte[cb1.getDataInput().available()];
            cb1.getDataInput().read(s);
            AnimatedSprite.parseSprite(s, true);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Replaces the player's coin total with the sent int. Any read failure is ignored.
     */
    public static void onSetCoin(Packet cb1) {
        try {
            GameScreen.world.coins = cb1.getDataInput().readInt();
        } catch (Exception err) {
        }
    }
}
