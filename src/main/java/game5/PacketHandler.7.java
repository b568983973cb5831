/*
 * Decodes server messages into client state. Each reader except showLoadingScreen takes a Packet
 * and pulls fields from its DataInputStream in a fixed wire order. The results go to shared static
 * holders such as GameScreen, Game, ClientState, ChatManager2 and Network, or to actors found with
 * Actor.findById. Because reads are sequential, the order of read calls in each method is the
 * message layout: reading one field too few or too many shifts every later field. Each reader
 * wraps its work in a try block that prints or swallows exceptions, so a short packet stops
 * decoding midway and keeps whatever was already assigned.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

public final class PacketHandler extends Widget {
    public Packet connection = null;
    private static short pendingCount;
    private static short pendingTotal;

    /**
     * Reads a full actor record into an Item2 holding a fresh Actor: an int id, a UTF name, six
     * shorts (x, y, width, height, layer, type) and two ints. If a read fails, the exception is
     * printed and the partly filled Item2 is returned, or null if even the id could not be read.
     */
    private static Item2 readActorInfo(final Packet session) {
        Item2 proxy = null;
        try {
            final int uid = session.getInputStream().readInt();
            proxy = new Item2(uid);
            proxy.name = session.getInputStream().readUTF();
            // This is an exact, case-sensitive match against the local player's name, so only an
            // identical name sets isSelf.
            if (proxy.name.compareTo(GameScreen.gameState.name) == 0) {
                proxy.isSelf = true;
            }
            final short x = session.getInputStream().readShort();
            final short y = session.getInputStream().readShort();
            final short width = session.getInputStream().readShort();
            final short height = session.getInputStream().readShort();
            final short layer = session.getInputStream().readShort();
            final short type = session.getInputStream().readShort();
            proxy.actor = new Actor();
            proxy.actor.setX(x);
            proxy.actor.setY(y);
            proxy.actor.width = width;
            proxy.actor.height = height;
            ((Actor) proxy.actor).layer = layer;
            proxy.actor.shopId = type;
            proxy.actor.admin = session.getInputStream().readInt();
            proxy.actor.mobId = session.getInputStream().readInt();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return proxy;
    }

    /**
     * Reads a shorter record than readActorInfo. The id arrives as a short instead of an int,
     * followed only by the name (passed through GameMidlet.convertText), title, level and rank. It
     * fails the same way: null if the id read fails, otherwise a possibly partial Item2.
     */
    private static Item2 readActorBrief(final Packet packet) {
        Item2 proxy = null;
        try {
            final short uid = packet.getInputStream().readShort();
            proxy = new Item2(uid);
            proxy.name = GameMidlet.convertText(packet.getInputStream().readUTF());
            proxy.title = packet.getInputStream().readUTF();
            proxy.level = packet.getInputStream().readShort();
            proxy.rank = packet.getInputStream().readShort();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return proxy;
    }

    /**
     * Turns a server text into a ChatMessage. The layout is a type byte, a UTF text, a color byte
     * and an optional timeout short. Type 0 takes its font from Widget.getFont and type 1 from
     * Widget.getAltFont; any other type sets a null font on the message.
     */
    public static void readServerInfo(final Packet packet) {
        try {
            final byte type = packet.getInputStream().readByte();
            final String s = GameMidlet.convertText(packet.getInputStream().readUTF());
            final byte color = packet.getInputStream().readByte();
            final ChatMessage message = new ChatMessage(s, type);
            Fonts font = null;
            if (type == 0) {
                font = Widget.getFont(color);
            }
            if (type == 1) {
                font = Widget.getAltFont(color);
            }
            message.setFont(font);
            // The timeout has its own try block, so a packet that ends after the color byte still
            // posts the message without setting a timeout.
            try {
                message.timeout = packet.getInputStream().readShort();
            }
            catch (Exception ex2) {}
            ClientState.addMessage(message);
            new StringBuffer("vao day info server info=").append(s).toString();
        }
        catch (Exception ex) {}
    }

    /**
     * Compares each server data version with the value cached in Network. A mismatch sends a
     * request byte to fetch new data; a match reloads the saved copy through ResourceLoader, with
     * false as the second load argument. The shorts arrive in this order: monster, potion,
     * attribute, a skipped value, name map, quest names, another skipped value, image version,
     * upgrade, clan potion. The screen is refreshed at the end.
     */
    public static void checkDataVersions(final Packet packet) {
        try {
            final short villageDataId = packet.getInputStream().readShort();
            final short dataVersion = packet.getInputStream().readShort();
            // While Game.loading is set, the monster and potion checks are not acted on and
            // LevelScreen.dataDeferred is set instead. Both shorts were already read, so the later
            // fields stay aligned.
            if (!Game.loading) {
                if (villageDataId != Network.monsterDataId) {
                    Network.getInstance().sendRequest((byte)15);
                }
                else {
                    final DataInputStream data = ResourceLoader.openStream("dataMon");
                    SpawnData.load(data, false);
                }
                if (dataVersion != Network.potionDataId) {
                    Network.getInstance().sendRequest((byte)28);
                }
                else {
                    final DataInputStream data2 = ResourceLoader.openStream("dataPotion");
                    ItemDef.load(data2, false, (byte)4);
                }
            }
            else {
                LevelScreen.dataDeferred = true;
            }
            final short equipmentDataId = packet.getInputStream().readShort();
            if (equipmentDataId != Network.attributeDataId) {
                Network.getInstance().sendRequest((byte)2);
            }
            else {
                final DataInputStream attr = ResourceLoader.openStream("dataAttri");
                Item.load(attr, false);
            }
            // unused version value
            packet.getInputStream().readShort();
            // Despite the local name, this value is checked against Network.nameMapDataId and
            // reloads the name map data.
            final short projectileDataId = packet.getInputStream().readShort();
            if (projectileDataId != Network.nameMapDataId) {
                Network.getInstance().sendRequest((byte)6);
            }
            else {
                final DataInputStream imagedata2 = ResourceLoader.openStream("dataNameMap");
                Config.load(imagedata2, false);
            }
            final short questNameVersion = packet.getInputStream().readShort();
            if (questNameVersion != Network.questNameDataId) {
                Network.getInstance().sendRequest((byte)7);
            }
            else {
                final DataInputStream questName = ResourceLoader.openStream("dataNamePotionquest");
                Quest.readNames(questName, false);
            }
            // unused version value
            packet.getInputStream().readShort();
            final short imageVersion = packet.getInputStream().readShort();
            // A changed image version is stored in Network and saved through ResourceLoader. The
            // image cache is cleared only when the cached value was not -1. For example, cached -1
            // and server 5 sets 5 without clearing; cached 5 and server 6 clears the cache, then
            // sets 6.
            if (imageVersion != Network.imageVersion) {
                if (Network.imageVersion != -1) {
                    GameMidlet.clearImageCache();
                }
                Network.imageVersion = imageVersion;
                ResourceLoader.setImageVersion(imageVersion, "VerdataImageSave");
            }
            final short upgradeDataId = packet.getInputStream().readShort();
            if (upgradeDataId != Network.upgradeDataId) {
                Network.getInstance().sendRequest((byte)12);
            }
            else {
                final DataInputStream data3 = ResourceLoader.openStream("dataUpgradeSave");
                UpgradeDataLoader.load(data3, false);
            }
            final short clanPotionDataId = packet.getInputStream().readShort();
            if (clanPotionDataId != Network.clanPotionDataId) {
                Network.getInstance().sendRequest((byte)29);
            }
            else {
                final DataInputStream data4 = ResourceLoader.openStream("dataPotionClan");
                ItemDef.load(data4, false, (byte)8);
            }
            // After all versions are handled, the HUD is shown and Game is reset. If the active
            // screen is current, it is reopened with its stored bounds and offsets; if the menu
            // screen is current, the dialog host is re-enabled.
            Hud.visible = true;
            Game.reset();
            if (Game.state == Game.activeScreen) {
                Game.activeScreen.open(false, (byte)0, Game.activeScreen.bounds.value(), Game.activeScreen.offsets.value());
            }
            else if (Game.state == Game.menuScreen) {
                DialogHost.setActive(true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a list of options from the packet and presents it one of four ways, depending on the
     * type byte. Each option has five fields: category byte, title, subId short, int value and
     * resourceId byte. They go into a Projectile whose first argument is the option's position in
     * the list.
     */
    public static void readSelectionMenu(final Packet packet) {
        try {
            final byte type = packet.getInputStream().readByte();
            short gameMode = -1;
            // The gameMode short is present only for type 21. GameScreen.hideMenus forces -1 after
            // the read, so the stream still moves past the field.
            if (type == 21) {
                gameMode = packet.getInputStream().readShort();
            }
            if (GameScreen.hideMenus) {
                gameMode = -1;
            }
            final String title = packet.getInputStream().readUTF();
            final String description = packet.getInputStream().readUTF();
            final byte nOptions = packet.getInputStream().readByte();
            final Projectile[] options = new Projectile[nOptions];
            for (int i = 0; i < nOptions; ++i) {
                final byte category = packet.getInputStream().readByte();
                final String optionTitle = packet.getInputStream().readUTF();
                final short subId = packet.getInputStream().readShort();
                final int val = packet.getInputStream().readInt();
                final byte resourceId = packet.getInputStream().readByte();
                options[i] = new Projectile((short)i, category, optionTitle, 0, 0, subId, resourceId);
                options[i].value = val;
            }
            final MenuState menu = new MenuState();
            // Types 23 and 24 open no menu. Each places a Projectile carrying the options at the
            // player's position, and they differ only in the short passed (325 or 326). Type 22
            // binds the menu to the player and parks it in Game.pendingMenu. Every other type is
            // shown at once through Game.showMenu.
            if (type == 23) {
                final Projectile actor = new Projectile((short)(-1), (byte)4, Strings.questTitle, GameScreen.gameState.x, GameScreen.gameState.y, (short)325, (byte)4);
                ((Actor) actor).options = options;
                GameScreen.addSprite(actor);
            }
            else if (type == 24) {
                final Projectile actor = new Projectile((short)(-1), (byte)4, Strings.questTitle, GameScreen.gameState.x, GameScreen.gameState.y, (short)326, (byte)4);
                ((Actor) actor).options = options;
                GameScreen.addSprite(actor);
            }
            else if (type == 22) {
                menu.initWithOwner(type, title, description, options, gameMode, GameScreen.gameState);
                Game.pendingMenu = menu;
            }
            else {
                menu.init(type, title, description, options, gameMode);
                Game.showMenu(menu);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only code 0 is handled; any other code returns after the first byte.
     */
    public static void readNoticeMessage(final Packet packet) {
        try {
            final byte code = packet.getInputStream().readByte();
            if (code != 0) {
                return;
            }
            final short title = packet.getInputStream().readShort();
            final String content = packet.getInputStream().readUTF();
            final short keepLocked = packet.getInputStream().readShort();
            byte flag2 = 0;
            // The trailing flag byte is optional: it is read only while bytes remain, otherwise 0
            // is passed.
            if (packet.getInputStream().available() > 0) {
                flag2 = packet.getInputStream().readByte();
            }
            Item2.showMessage(title, (byte)3, content, Strings.noticeTitle, keepLocked, flag2);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes an item delivery to several targets. The header holds flag, userId, userSession,
     * kind, itemId, remainingTime, an int weaponId, the kind used to look up targets, and
     * targetCount.
     */
    public static void readAttackResult(final Packet packet) {
        try {
            final byte flag = packet.getInputStream().readByte();
            final short userId = packet.getInputStream().readShort();
            final short userSession = packet.getInputStream().readShort();
            final byte kind = packet.getInputStream().readByte();
            final short itemId = packet.getInputStream().readShort();
            final short remainingTime = packet.getInputStream().readShort();
            final int weaponId = packet.getInputStream().readInt();
            final byte totalUsers = packet.getInputStream().readByte();
            final byte targetCount = packet.getInputStream().readByte();
            // With flag 1, the sender found by session and kind gets effect 1 for remainingTime,
            // unless that sender is the local player.
            if (flag == 1) {
                final Actor todoo = Actor.findById(userSession, kind);
                if (todoo != null && todoo != GameScreen.gameState) {
                    todoo.applyEffect((byte)1, remainingTime, (short)0);
                }
            }
            // One Player2 is built, with weaponId as its value and itemId as its level, and the
            // same object is handed to every target found.
            final Player2 drop = new Player2(userId);
            final Player2 item = drop;
            final int value = weaponId;
            item.setValue(value);
            drop.level = itemId;
            final ObjectList targets = new ObjectList();
            // Each target entry starts with an id. Only when that target is the local player does
            // an attribute list follow (a count byte, then byte/short pairs), so those bytes are
            // read exactly then. For an id that is not found, nothing more is read.
            for (int i = 0; i < targetCount; ++i) {
                final short id2 = packet.getInputStream().readShort();
                final Actor target = Actor.findById(id2, totalUsers);
                if (target != null) {
                    targets.add(target);
                    if (target == GameScreen.gameState) {
                        final byte itemCount = packet.getInputStream().readByte();
                        for (int j = 0; j < itemCount; ++j) {
                            final Attribute attr = new Attribute(packet.getInputStream().readByte(), packet.getInputStream().readShort());
                            item.attributes.add(attr);
                        }
                    }
                    final Actor t2 = target;
                    final Actor actor = target;
                    final Player2 item2 = item;
                    // Type 2057 also sets effect 3 on the target from item.tag before the item is
                    // delivered.
                    if (item.type == 2057) {
                        t2.setEffect((short)3, item.tag);
                    }
                    actor.onReceiveItem(item2);
                }
            }
            final byte tileSlot = packet.getInputStream().readByte();
            // A trailing byte of 3 adds an origin of three shorts and marks the item ready. Then
            // each found target is refreshed so it can use the new origin.
            if (tileSlot == 3) {
                final short startX = packet.getInputStream().readShort();
                final short startY = packet.getInputStream().readShort();
                final short startZ = packet.getInputStream().readShort();
                item.ready = true;
                item.originX = startX;
                item.originY = startY;
                item.originZ = startZ;
                for (int k = 0; k < targets.size(); ++k) {
                    final Actor x = (Actor)targets.get(k);
                    x.refresh();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the local player's map state. It stops the network task, restores the player screen's
     * saved tab and clears other players. Then it reads the stage, tile size, position,
     * max/current HP and MP, and the level mode and scroll. LevelScreen.ready is set only after
     * every read succeeds; a truncated packet leaves ready as it was and the view mode unchanged.
     */
    public static void readPlayerStatus(final Packet packet) {
        try {
            LevelScreen.phase = 0;
            Game.networkTask.stop();
            Game.playerScreen.selectedTab = Game.playerScreen.savedState;
            GameScreen.clearPlayers();
            Game.networkTask.stage = packet.getInputStream().readByte();
            final byte tileSize = packet.getInputStream().readByte();
            ((Actor)GameScreen.gameState).target = null;
            GameScreen.gameState.x = packet.getInputStream().readShort();
            GameScreen.gameState.y = packet.getInputStream().readShort();
            GameScreen.gameState.maxHp = packet.getInputStream().readInt();
            GameScreen.gameState.hp = packet.getInputStream().readInt();
            GameScreen.gameState.maxMp = packet.getInputStream().readInt();
            GameScreen.gameState.mp = packet.getInputStream().readInt();
            LevelScreen.mode = packet.getInputStream().readByte();
            LevelScreen.scrollOffset = packet.getInputStream().readShort();
            LevelScreen.ready = true;
            // The tile size is read early but applied last.
            Game.viewMode.setViewMode(tileSize);
        }
        catch (Exception ex) {}
    }

    /**
     * Replaces the equipIds array of the kind-0 actor with this id with count shorts from the
     * packet; a count of 0 gives an empty array.
     */
    public static void readItemLevels(final Packet packet) {
        try {
            final short targetId = packet.getInputStream().readShort();
            final byte count = packet.getInputStream().readByte();
            final Actor actor = Actor.findById(targetId, (byte)0);
            actor.equipIds = new short[count];
            for (int i = 0; i < count; ++i) {
                actor.equipIds[i] = packet.getInputStream().readShort();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Copies a block whose length is one signed byte, so up to 127 bytes, into a ByteBlob (second
     * argument 0) and hands it to Game.setBlob. A negative length throws, the exception is
     * swallowed, and no blob is set.
     */
    public static void readCompressedData(final Packet packet) {
        try {
            final byte size = packet.getInputStream().readByte();
            final byte n = size;
            final byte[] buffer = new byte[n];
            for (int i = 0; i < n; ++i) {
                buffer[i] = packet.getInputStream().readByte();
            }
            final ByteBlob blob = new ByteBlob();
            blob.setData(buffer, (byte)0);
            Game.setBlob(blob);
        }
        catch (Exception ex) {}
    }

    /**
     * Only flag 0 carries text. The active screen's scroll is reset and the screen refreshed
     * before the text is shown.
     */
    public static void readLoginResult2(final Packet packet) {
        try {
            final byte flag = packet.getInputStream().readByte();
            if (flag != 0) {
                return;
            }
            final String text = packet.getInputStream().readUTF();
            Game.activeScreen.scrollPos = 0;
            Game.activeScreen.refresh();
            Game.showText(text);
        }
        catch (Exception ex) {}
    }

    /**
     * Scans every actor in ActorList by id instead of using findById, so no kind filter applies.
     * For each match, a buffLevel byte is read, plus an int timer when it is nonzero; zero clears
     * the timer. Every matching actor reads its own bytes from the packet.
     */
    public static void readItemTimers(final Packet packet) {
        try {
            final short targetId = packet.getInputStream().readShort();
            for (int i = 0; i < ActorList.actors.size(); ++i) {
                final Actor x = (Actor)ActorList.actors.get(i);
                if (x.id == targetId) {
                    x.buffLevel = packet.getInputStream().readByte();
                    if (x.buffLevel != 0) {
                        x.timer = packet.getInputStream().readInt();
                    }
                    else {
                        x.timer = 0L;
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Acts only on a kind-1 actor that lies horizontally outside the cached dialog's view, from
     * viewX to viewX plus the screen width. Such an actor gets hp 0 and no target. For example,
     * with viewX 100 and width 240, actors at x 50 or 400 are cleared and one at 200 is left as
     * is.
     */
    public static void readClearTarget(final Packet packet) {
        try {
            final short targetId = packet.getInputStream().readShort();
            final Actor actor = Actor.findById(targetId, (byte)1);
            if (actor != null && (actor.x < NavigableScreen.cachedDialog.viewX || actor.x > NavigableScreen.cachedDialog.viewX + GameCanvas.screenWidth)) {
                actor.hp = 0;
                actor.setTarget((Actor)null);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Posts a "label name: cur/total" progress line, highlighted once cur reaches total; for
     * example, 5/5 is highlighted and 4/5 is normal. Type 1 takes the name from
     * Creature.getSpawnData and uses Strings.levelLabel. Type 5 uses QuestProgress.names with
     * Strings.expLabel and is skipped when id is past the end of that array. Other types post
     * nothing.
     */
    public static void readExpMessage(final Packet packet) {
        try {
            final short id = packet.getInputStream().readShort();
            final byte type = packet.getInputStream().readByte();
            final short cur = packet.getInputStream().readShort();
            final short total = packet.getInputStream().readShort();
            Fonts color = Fonts.normal;
            if (cur >= total) {
                color = Fonts.highlight;
            }
            final boolean disableVerticalBlot = type == 1;
            if (disableVerticalBlot) {
                final SpawnData d = Creature.getSpawnData(id);
                final String content = String.valueOf(Strings.levelLabel) + " " + d.name + ": " + cur + "/" + total;
                ClientState.addText(content, color);
            }
            else if (type == 5 && id < QuestProgress.names.length) {
                final String content = String.valueOf(Strings.expLabel) + " " + QuestProgress.names[id] + ": " + cur + "/" + total;
                ClientState.addText(content, color);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays effect 56 on the acting actor with actionId and duration, facing its current
     * direction; a missing or dead actor is ignored.
     */
    public static void readActionResult(final Packet packet) {
        try {
            final short userSess = packet.getInputStream().readShort();
            final byte userKind = packet.getInputStream().readByte();
            final short actionId = packet.getInputStream().readShort();
            final short duration = packet.getInputStream().readShort();
            final Actor obj = Actor.findById(userSess, userKind);
            if (obj != null && !obj.isDead()) {
                GameScreen.addEffect((short)56, 0, actionId, duration, userSess, userKind, (byte)obj.direction, obj);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * The user is looked up before the skill fields are read. A missing or dead user returns early
     * with the rest of the packet unread.
     */
    public static void readSkillUse(final Packet packet) {
        try {
            final short userId = packet.getInputStream().readShort();
            final byte userType = packet.getInputStream().readByte();
            new StringBuffer("SkillSpec cat = ").append(userType).toString();
            final ObjectList spawnList = new ObjectList();
            final ObjectList tiles = new ObjectList();
            final Actor gameObject = Actor.findById(userId, userType);
            if (gameObject == null || gameObject.isDead()) {
                return;
            }
            final short skillId = packet.getInputStream().readShort();
            final ItemData skillSpec = new ItemData(gameObject.id, gameObject.kind);
            final short effectId = packet.getInputStream().readShort();
            byte castType = packet.getInputStream().readByte();
            // Two skill ids bypass the normal path. 10014 plays effect 69 once. 10016 skips two
            // shorts, then plays effect 70 at each listed tile, given as a count byte followed by
            // short pairs.
            switch (skillId) {
                case 10014:
                    GameScreen.addEffect((short)69, 0, 0, 0, userId, userType, (byte)gameObject.direction, gameObject);
                    return;
                case 10016:
                    // two values the client skips
                    packet.getInputStream().readShort();
                    packet.getInputStream().readShort();
                    final byte tileCount = packet.getInputStream().readByte();
                    for (int n = 0; n < tileCount; ++n) {
                        final Bullet position = new Bullet(packet.getInputStream().readShort(), packet.getInputStream().readShort());
                        GameScreen.addEffect((short)70, 0, position.tileX, position.tileY, userId, userType, (byte)gameObject.direction, gameObject);
                    }
                    return;
            }
            // Cast types other than 0 and 2 are normalized to 0 before setup.
            if (castType != 0 && castType != 2) {
                castType = 0;
            }
            GameWorld skillWorld;
            (skillWorld = new GameWorld((short)(-1), skillId)).init((byte)2, (short)0, effectId);
            final short originX = packet.getInputStream().readShort();
            final short originY = packet.getInputStream().readShort();
            final byte tileCount2 = packet.getInputStream().readByte();
            for (int n2 = 0; n2 < tileCount2; ++n2) {
                final Bullet tilePos = new Bullet(packet.getInputStream().readShort(), packet.getInputStream().readShort());
                tiles.add(tilePos);
            }
            skillWorld.setup(originX, originY, tiles, castType);
            spawnList.add(skillSpec);
            gameObject.enqueue(skillWorld, spawnList);
        }
        catch (Exception ex) {}
    }

    /**
     * Applies a new HP and max HP to an actor, then shows the change as floating text. Gains show
     * "+N", losses show the plain negative difference, and no change shows nothing. For example,
     * hp 80 to 100 shows "+20" and 100 to 70 shows "-30".
     */
    public static void readHpUpdate(final Packet packet) {
        try {
            final short id = packet.getInputStream().readShort();
            final byte type = packet.getInputStream().readByte();
            final int newHp = packet.getInputStream().readInt();
            final int newMaxHp = packet.getInputStream().readInt();
            final short id2 = packet.getInputStream().readShort();
            final short time = packet.getInputStream().readShort();
            final Actor target = Actor.findById(id, type);
            if (target == null || target.isDead()) {
                return;
            }
            target.maxHp = newMaxHp;
            new StringBuffer("add hp eff name=").append(target.name).append(" maxhp=").append(target.maxHp).toString();
            String content = new StringBuffer().append(newHp - target.hp).toString();
            if (newHp > target.hp) {
                content = "+" + (newHp - target.hp);
            }
            if (newHp - target.hp != 0) {
                // Integer division sets the height: with bodyHeight 30, 30/4*3 gives 21 pixels
                // above y.
                GameScreen.addText(content, target.x, target.y - target.bodyHeight / 4 * 3, (byte)3);
            }
            target.hp = newHp;
            // An id2 of -1 means there is no effect to apply; otherwise effect id2 runs with the
            // given time.
            if (id2 != -1) {
                target.setEffect(id2, time);
            }
            // For the local player, the current position is sent to the server after the update.
            if (target == GameScreen.gameState) {
                Network.getInstance().sendPosition((short)target.x, (short)target.y);
            }
            new StringBuffer("nhan update HP=").append(newHp).append("  ").append(newMaxHp).append(" ideff = ").append(id2).toString();
        }
        catch (Exception ex) {}
    }

    /**
     * Counts the message, reads a channel name and takes every remaining byte as the payload. The
     * channel and payload are queued together on DebugLog.queue.
     */
    public static void readDataPacket(final Packet packet) {
        try {
            ++ChatManager2.messageCount;
            final String channel = packet.getInputStream().readUTF();
            final byte[] buf = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(buf);
            final DataPacket item = new DataPacket(channel, buf);
            DebugLog.queue.push(item);
        }
        catch (Exception ex) {}
    }

    public static void readNotice(final Packet packet) {
        try {
            String text = packet.getInputStream().readUTF();
            // the list holds pairs: a key followed by its replacement
            for (int i = 0; i < Strings.replacements.length; ++i) {
                if (text.compareTo(Strings.replacements[i]) == 0) {
                    text = Strings.replacements[i + 1];
                    break;
                }
            }
            ChatManager2.addMessage(String.valueOf(Strings.noticePrefix) + text);
            // The short that follows the text is passed to ChatManager2.setTimer, with 0 as the
            // first argument.
            ChatManager2.setTimer(0, packet.getInputStream().readShort());
        }
        catch (Exception ex) {}
    }

    /**
     * Posts the loading text, sets ChatManager2.state to 3 and its timer to the current length of
     * DebugLog.queue, then starts the download task. It reads no packet.
     */
    public static void showLoadingScreen() {
        try {
            ChatManager2.addMessage(Strings.loadingText);
            ChatManager2.state = 3;
            ChatManager2.timer = DebugLog.queue.size();
            Game.downloadTask.start();
        }
        catch (Exception ex) {}
    }

    public static void readSelectedList(final Packet packet) {
        try {
            final byte size = packet.getInputStream().readByte();
            // A size of 0 or less hides the panel and clears both selections. Otherwise the panel
            // is shown, size ids are read into Player.pendingIds and ClientState.delay is set to
            // 30. Both selections are reset either way.
            if (size <= 0) {
                ClientState.panelVisible = false;
                Player.selectedSlot = -1;
                ClientState.selectedIndex = -1;
                return;
            }
            ClientState.panelVisible = true;
            Player.selectedSlot = -1;
            Player.pendingIds = new short[size];
            for (int i = 0; i < size; ++i) {
                Player.pendingIds[i] = packet.getInputStream().readShort();
            }
            ClientState.delay = 30;
            ClientState.selectedIndex = -1;
        }
        catch (Exception ex) {}
    }

    /**
     * Builds a separate Actor from the packet and opens an UpgradePanel on it. The fields come in
     * this order: name, max/current HP and MP, attack, defense, position, an optional container,
     * wear slots, a skill pair and fullSet.
     */
    public final void readCharacterData(final Packet packet) {
        try {
            final Actor obj = new Actor();
            obj.name = packet.getInputStream().readUTF();
            obj.maxHp = packet.getInputStream().readInt();
            obj.maxMp = packet.getInputStream().readInt();
            obj.hp = packet.getInputStream().readInt();
            obj.mp = packet.getInputStream().readInt();
            obj.attack = packet.getInputStream().readShort();
            obj.defense = packet.getInputStream().readShort();
            obj.setX(packet.getInputStream().readShort());
            obj.setY(packet.getInputStream().readShort());
            final short key = packet.getInputStream().readShort();
            // A negative key means there is no container; otherwise a page short and a converted
            // label follow.
            if (key >= 0) {
                obj.container = new Container();
                obj.container.slot = key;
                obj.container.page = packet.getInputStream().readShort();
                final String value = GameMidlet.convertText(packet.getInputStream().readUTF());
                obj.container.label = value;
            }
            final byte nWear = packet.getInputStream().readByte();
            new StringBuffer("size ").append(nWear).toString();
            // Every wear slot starts at -1 and keeps it unless its flag is 1. Then readEquipment
            // reads the item and a short fills the slot. The item is stored in equipment under the
            // slot index as a string, such as "0" or "1".
            final short[] mWear = new short[nWear];
            for (int i = 0; i < mWear.length; ++i) {
                mWear[i] = -1;
            }
            for (int i = 0; i < nWear; ++i) {
                final byte flag = packet.getInputStream().readByte();
                if (flag == 1) {
                    final SkillInfo item2 = readEquipment(packet);
                    obj.equipment.put(new StringBuffer().append(i).toString(), item2);
                    mWear[i] = packet.getInputStream().readShort();
                }
                new StringBuffer("isWear ").append(flag).append(" mWear ").append(i).append(" = ").append(mWear[i]).toString();
            }
            obj.setEquipment(mWear);
            // The sk byte and cls short are both read, but skillId is set only when sk is 0.
            final byte sk = packet.getInputStream().readByte();
            final short cls = packet.getInputStream().readShort();
            if (sk == 0) {
                obj.skillId = cls;
            }
            obj.fullSet = packet.getInputStream().readByte();
            new StringBuffer("fullset = ").append(obj.fullSet).toString();
            final UpgradePanel upgradePanel = new UpgradePanel(obj);
            Game.openPanel(upgradePanel);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes every remaining packet byte to SpriteAnimation.decodeFrameSet, with true as the
     * second argument.
     */
    public static void readRawData(final Packet packet) {
        try {
            final byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            SpriteAnimation.decodeFrameSet(data, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Despite the method name, the int read is stored as the local player's experience.
     */
    public static void readMoneyUpdate(final Packet packet) {
        try {
            GameScreen.gameState.experience = packet.getInputStream().readInt();
        }
        catch (Exception ex) {}
    }
}
