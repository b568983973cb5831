/*
 * Decodes server packets field by field from each PacketBuffer's DataInput and writes the values
 * into shared static game state: actors, dialogs, chat, cached data tables and the local player
 * held in GameScreen.gameState. Each handler's sequence of read calls defines the byte layout of
 * its packet, so adding, removing or reordering a read shifts every later field. Most handlers
 * catch all exceptions, so a short or malformed packet stops at the failing read and fields
 * already applied stay applied. onLoadData compares server version numbers with Network2's cached
 * ids, either loading a locally saved table or requesting a fresh one, and then resumes login or
 * suspends the lobby.
 */
package game.ui;

import game.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

// Reads incoming server packets and applies them to the game.
public final class PacketHandler extends BasePacketHandler
{
    /**
     * Flag values that onRoomInfo compares against to choose how a received list is shown; only
     * OPEN_FIRST makes the packet carry an extra short after the flag.
     */
    private static final byte OPEN_FIRST = 21;
    private static final byte OPEN_SECOND = 22;
    private static final byte OPEN_THIRD = 23;
    private static final byte OPEN_FOURTH = 24;
    /**
     * Effect ids given to the popup Projectile that onRoomInfo builds for OPEN_THIRD and
     * OPEN_FOURTH respectively.
     */
    private static final short FX_SPARK = 325;
    private static final short FX_BURST = 326;

    public PacketBuffer currentPacket = null;

    private static short itemId;
    private static short lastSlotIndex;

    /**
     * Reads an int id, a UTF name, six shorts and two ints, in that order, and returns an Actor
     * with an Enemy attachment; if reading the id fails the result is null, and if a later read
     * fails a partly filled actor is returned.
     */
    private static final Actor readMonster(final PacketBuffer d)
    {
        Actor g = null;
        try
        {
            int id = d.getDataInput().readInt();
            g = new Actor(id);
            final Actor _g = g;
            g.name = d.getDataInput().readUTF();
            // An actor whose name equals the local player's display name is marked starred.
            if (g.name.compareTo(GameScreen.gameState.displayName) == 0)
            {
                g.starred = true;
            }
            short x = d.getDataInput().readShort();
            short y = d.getDataInput().readShort();
            short v1 = d.getDataInput().readShort();
            short a1 = d.getDataInput().readShort();
            short v2 = d.getDataInput().readShort();
            // The six shorts arrive as x, y, speed, attack power, defense and level, and are
            // assigned in that order below.
            short kind = d.getDataInput().readShort();
            final short _v2 = v2;
            final short _a1 = a1;
            final short _v1 = v1;

            final short _y = y;
            final short _x = x;

            g.attachment = new Enemy();
            _g.attachment.setX(_x);
            _g.attachment.setY(_y);
            _g.attachment.speed = _v1;
            _g.attachment.attackPower = _a1;
            ((Enemy) _g.attachment).defense = _v2;
            _g.attachment.level = kind;
            // Health and experience are the last two ints, read after all six shorts.
            g.attachment.health = d.getDataInput().readInt();
            g.attachment.exp = d.getDataInput().readInt();
        }
        catch (Exception e)
        {
            final Exception _e = e;
            e.printStackTrace();
        }
        return g;
    }

    /**
     * Reads a short id, a name, a message and two shorts; the id here is a short, unlike the int
     * id that readMonster reads.
     */
    private static final Actor readShortInfo(final PacketBuffer d)
    {
        Actor g = null;
        try
        {
            short id = d.getDataInput().readShort();
            g = new Actor(id);
            // Only the name passes through GameMidlet.fromWire; the message is stored exactly as
            // read.
            g.name = GameMidlet.fromWire(d.getDataInput().readUTF());

            g.message = d.getDataInput().readUTF();

            g.iconId = d.getDataInput().readShort();
            g.weight = d.getDataInput().readShort();
        }
        catch (Exception e)
        {
            final Exception _e = e;
            e.printStackTrace();
        }
        return g;
    }

    /**
     * Layout is a kind byte, a UTF text, a font index byte and an optional trailing short server
     * id.
     */
    public static final void onServerInfo(final PacketBuffer packet)
    {
        try
        {
            final byte kind = packet.getDataInput().readByte();
            final String lines = GameMidlet.fromWire(packet.getDataInput().readUTF());
            final byte i = packet.getDataInput().readByte();
            ServerInfo si = new ServerInfo(lines, kind);
            Fonts f = null;
            // Kind 0 selects a small font and kind 1 a large one; any other kind leaves f null
            // when it is passed to setFont.
            if (kind == 0)
            {
                f = BasePacketHandler.fontForSmall(i);
            }
            if (kind == 1)
            {
                f = BasePacketHandler.fontForLarge(i);
            }
            si.setFont(f);
            // The inner catch makes the server id optional, so a packet that ends after the font
            // byte still reaches ChatBox.addServer with serverId as the constructor left it.
            try
            {
                si.serverId = packet.getDataInput().readShort();
            }
            catch (Exception e)
            {
            }
            ChatBox.addServer(si);
            new StringBuffer("vao day info server info=").append(lines).toString();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads a run of shorts, each a version number for one data table, and for each either loads
     * the saved local copy or sends a request for a new one.
     */
    public static final void onLoadData(final PacketBuffer packet)
    {
        try
        {
            final int i = packet.getDataInput().readShort();
            final int i2 = packet.getDataInput().readShort();

            // While GameState.loading is set, the monster and potion versions are read but not
            // compared and only inGame is raised.
            if (!GameState.loading)
            {
                // A mismatch sends request 15; a match loads "dataMon" from local storage, so with
                // monDataId 5 a received 5 loads locally and a received 6 requests.
                if (i != Network2.monDataId)
                {
                    Network2.getInstance().sendRequest((byte) 15);
                }
                else
                {
                    final DataInputStream dis = ResourceLoader.openStream("dataMon");
                    MonsterData.load(dis, false);
                }

                if (i2 != Network2.potionDataId)
                {
                    Network2.getInstance().sendRequest((byte) 28);
                }
                else
                {
                    final DataInputStream dis = ResourceLoader.openStream("dataPotion");
                    PotionData.load(dis, false, (byte) 4);
                }
            }
            else
            {
                GameScreen2.inGame = true;
            }
            // The attribute, map-name, quest-name, upgrade and clan tables below are checked
            // whatever the loading flag.
            final int i3 = packet.getDataInput().readShort();
            if (i3 != Network2.attriDataId)
            {
                Network2.getInstance().sendRequest((byte) 2);
            }
            else
            {
                final DataInputStream dis = ResourceLoader.openStream("dataAttri");
                GameItem.loadItemTypes(dis, false);
            }

            // This short is consumed without use so that the following fields stay aligned.
            packet.getDataInput().readShort();
            final int i4 = packet.getDataInput().readShort();
            if (i4 != Network2.nameMapId)
            {
                Network2.getInstance().sendRequest((byte) 6);
            }
            else
            {
                final DataInputStream dis = ResourceLoader.openStream("dataNameMap");
                Collision.load(dis, false);
            }
            final int i5 = packet.getDataInput().readShort();
            if (i5 != Network2.namePotionQuestId)
            {
                Network2.getInstance().sendRequest((byte) 7);
            }
            else
            {
                final DataInputStream dis = ResourceLoader.openStream("dataNamePotionquest");
                PotionQuest.loadNames(dis, false);
            }
            // Another short consumed only to keep the following fields aligned.
            packet.getDataInput().readShort();

            // The image-set version is handled differently: no request is sent, the new version is
            // stored and the image set loaded directly.
            final short i6 = packet.getDataInput().readShort();
            if (i6 != Network2.verId)
            {
                // A cached version of -1 skips releasing images before the new set is loaded.
                if (Network2.verId != -1)
                {
                    GameMidlet.releaseImages();
                }
                Network2.verId = i6;
                ResourceLoader.loadImageSet(i6, "VerdataImageSave");
            }

            final int i7 = packet.getDataInput().readShort();
            if (i7 != Network2.upgradeDataId)
            {
                Network2.getInstance().sendRequest((byte) 12);
            }
            else
            {
                final DataInputStream dis = ResourceLoader.openStream("dataUpgradeSave");
                UpgradeData.load(dis, false);
            }

            final int i8 = packet.getDataInput().readShort();
            if (i8 != Network2.potionClanId)
            {
                Network2.getInstance().sendRequest((byte) 29);
            }
            else
            {
                final DataInputStream dis = ResourceLoader.openStream("dataPotionClan");
                PotionData.load(dis, false, (byte) 8);
            }
            // Login is enabled only after every version field has been read and handled.
            LoginScreen.canLogin = true;

            GameState.resetScreens();
            // On the login screen the stored credentials are used to connect again; on the lobby
            // screen the ScreenManager is suspended instead.
            if (GameState.screen == GameState.loginScreen)
            {
                GameState.loginScreen.connect(false, (byte) 0,
                                              GameState.loginScreen.userNameField.getText(),
                                              GameState.loginScreen.passwordField.getText());
            }
            else
            {
                if (GameState.screen == GameState.lobbyScreen)
                {
                    ScreenManager.setSuspended(true);
                }
            }
        }
        catch (Exception e)
        {
            final Exception _e = e;

            e.printStackTrace();
        }
    }

    /**
     * Layout is a flag byte, a short only for OPEN_FIRST, two UTFs, a count byte and then per item
     * a byte, UTF, short, int and byte.
     */
    public static final void onRoomInfo(final PacketBuffer packet)
    {
        try
        {
            byte flag = packet.getDataInput().readByte();
            short extra = -1;
            if (flag == OPEN_FIRST)
            {
                extra = packet.getDataInput().readShort();
            }
            // The extra value is discarded only after it has been read, so blocking menus does not
            // misalign the rest of the packet.
            if (GameScreen.blockMenus)
            {
                extra = -1;
            }
            final String title = packet.getDataInput().readUTF();
            final String info = packet.getDataInput().readUTF();
            byte count = packet.getDataInput().readByte();
            // A negative count byte throws when the array is created and the handler stops through
            // its catch.
            Projectile[] items = new Projectile[count];
            for (int i = 0; i < count; ++i)
            {
                byte slotType = packet.getDataInput().readByte();
                final String name = packet.getDataInput().readUTF();
                short idx = packet.getDataInput().readShort();
                final int count2 = packet.getDataInput().readInt();
                byte level = packet.getDataInput().readByte();
                // Each item gets its list position as id and zero coordinates; the int read above
                // is kept in frameCount.
                items[i] = new Projectile((short) i, slotType, name, 0, 0, idx, level);
                items[i].frameCount = count2;
            }
            final Dialog dialog = new Dialog();
            // Flags 23 and 24 wrap the items in a popup Projectile at the player's position,
            // differing only in effect id.
            if (flag == OPEN_THIRD)
            {
                final Projectile _item2 = new Projectile((short) -1, (byte) 4, Strings.listTitle,
                        GameScreen.gameState.posX, GameScreen.gameState.posY, FX_SPARK, (byte) 4);
                _item2.level = items;
                GameScreen.showPopup(_item2);
            }
            else
            {
                if (flag == OPEN_FOURTH)
                {
                    final Projectile _item2 = new Projectile((short) -1, (byte) 4,
                            Strings.listTitle, GameScreen.gameState.posX,
                            GameScreen.gameState.posY, FX_BURST, (byte) 4);
                    _item2.level = items;
                    GameScreen.showPopup(_item2);
                }
                else
                {
                    // Flag 22 uses the overload that also takes the player and stores the dialog
                    // as pending rather than showing it.
                    if (flag == OPEN_SECOND)
                    {
                        dialog.init((byte) flag, title, info, items, extra, GameScreen.gameState);
                        GameState.pendingDialog = dialog;
                    }
                    else
                    {
                        // Every other flag shows the dialog at once; for example flag 21 with
                        // extra 7 and menus unblocked shows a dialog given extra 7.
                        dialog.init(flag, title, info, items, extra);
                        GameState.setDialog(dialog);
                    }
                }
            }
        }
        catch (Exception e)
        {
            final Exception _e = e;
            e.printStackTrace();
        }
    }

    /**
     * Only notice type 0 is handled; any other type returns before the rest of the packet is read.
     */
    public static final void onNotice(final PacketBuffer packet)
    {
        try
        {
            byte i = packet.getDataInput().readByte();
            if (i != 0)
            {
                return;
            }
            final short i2 = packet.getDataInput().readShort();
            final String lines = packet.getDataInput().readUTF();
            final short i3 = packet.getDataInput().readShort();

            byte i4 = 0;
            // The trailing byte is optional and defaults to 0 when the packet ends after the
            // second short.
            if (packet.getDataInput().available() > 0)
            {
                i4 = packet.getDataInput().readByte();
            }

            // The notice becomes a mail with the fixed kind 3 and the shared mail title.
            Actor.receiveMail(i2, (byte) 3, lines, Strings.mailTitle, i3, i4);
        }
        catch (Exception e)
        {
            final Exception _e = e;
            e.printStackTrace();
        }
    }

    /**
     * Reads a nine-field header ending in a team byte and a target count, then a block per target,
     * then an optional movement block.
     */
    public static final void onSkillUpdate(final PacketBuffer packet)
    {
        try
        {
            byte i = packet.getDataInput().readByte();
            final short i2 = packet.getDataInput().readShort();
            final short i3 = packet.getDataInput().readShort();
            final byte i4 = packet.getDataInput().readByte();
            final short i5 = packet.getDataInput().readShort();
            final short i6 = packet.getDataInput().readShort();
            final int i7 = packet.getDataInput().readInt();
            final byte i8 = packet.getDataInput().readByte();
            final byte i9 = packet.getDataInput().readByte();
            // Header value 1 applies effect 1 with the sixth field to the actor found by the third
            // and fourth fields, unless that actor is the local player.
            if (i == 1)
            {
                Enemy pk = Enemy.find(i3, i4);
                if (pk != null)
                {
                    if (pk != GameScreen.gameState)
                    {
                        pk.applyEffect((byte) 1, i6, (short) 0);
                    }
                }
            }

            ObjectList chars = new ObjectList();
            ObjectRecord g = new ObjectRecord(i2);
            final ObjectRecord _g = g;
            g.setValue(i7);
            g.kind = i5;
            // The extra entry block is read only when a target resolves to the local player, so
            // the stream layout depends on these lookups.
            for (int j = 0; j < i9; ++j)
            {
                short id = packet.getDataInput().readShort();
                Enemy ply = Enemy.find((int) id, i8);
                if (ply != null)
                {
                    chars.add(ply);
                    if (ply == GameScreen.gameState)
                    {
                        byte count = packet.getDataInput().readByte();
                        for (byte i10 = 0; i10 < count; ++i10)
                        {
                            InventoryEntry it = new InventoryEntry(packet.getDataInput().readByte(),
                                                                   packet.getDataInput().readShort());

                            g.entries.add(it);
                        }
                    }
                    // Records of type 2057 also set effect 3 on each target with the record's
                    // source id.
                    if (g.type == 2057)
                    {
                        ply.setEffect((short) 3, _g.sourceId);
                    }
                    // The same record goes to every target, so entries added for the local player
                    // are also on the record later targets receive.
                    ply.castResult(g);
                }
            }
            i = packet.getDataInput().readByte();
            // A trailing value of 3 means three shorts follow as target x, target y and speed; the
            // record becomes visible and every collected target is refreshed.
            if (i == 3)
            {
                final short i11 = packet.getDataInput().readShort();
                final short i12 = packet.getDataInput().readShort();
                final short i13 = packet.getDataInput().readShort();
                g.visible = true;
                g.targetX = i11;
                g.targetY = i12;
                g.speed = i13;

                for (int j = 0; j < chars.size(); ++j)
                {
                    Enemy ply = (Enemy) chars.get(j);
                    ply.refresh();
                }
            }
        }
        catch (Exception e)
        {
            final Exception _e = e;
            e.printStackTrace();
        }
    }

    /**
     * Resets mode, the loading list and all players before reading, then reads two bytes, four
     * coordinate and stat fields and the data fields.
     */
    public static final void onResetPlayer(final PacketBuffer packet)
    {
        try
        {
            GameScreen2.mode = 0;
            GameState.loadingList.reset();
            // The current stage is saved as the last stage before players are reset.
            GameState.mapView.lastStage = GameState.mapView.stage;
            GameScreen.resetPlayers();
            GameState.loadingList.lastSelection = packet.getDataInput().readByte();
            final byte i2 = packet.getDataInput().readByte();
            ((Enemy) GameScreen.gameState).target = null;
            GameScreen.gameState.posX = packet.getDataInput().readShort();
            GameScreen.gameState.posY = packet.getDataInput().readShort();
            GameScreen.gameState.maxHp = packet.getDataInput().readInt();
            GameScreen.gameState.hp = packet.getDataInput().readInt();
            GameScreen.gameState.maxMp = packet.getDataInput().readInt();
            GameScreen.gameState.mp = packet.getDataInput().readInt();

            GameScreen2.dataKind = packet.getDataInput().readByte();
            GameScreen2.dataCount = packet.getDataInput().readShort();
            // ready is set only after every field was read; a failed read leaves ready unchanged
            // although the resets above have already happened.
            GameScreen2.ready = true;
            GameState.stateTimer.setLevel(i2);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads a short actor id, a count byte and that many skill ids, replacing the actor's skill
     * array found with team 0.
     */
    public static final void onPlayerSkills(final PacketBuffer packet)
    {
        try
        {
            final short id = packet.getDataInput().readShort();
            final byte skillCount = packet.getDataInput().readByte();
            final Enemy ply = Enemy.find((int) id, (byte) 0);
            ply.skillIds = new short[skillCount];
            for (int i = 0; i < skillCount; ++i)
            {
                ply.skillIds[i] = packet.getDataInput().readShort();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads a length-prefixed byte run; a negative length throws and is absorbed by the catch.
     */
    public static final void onPacketBytes(final PacketBuffer packet)
    {
        try
        {
            byte length = packet.getDataInput().readByte();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; ++i)
            {
                bytes[i] = packet.getDataInput().readByte();
            }
            // The bytes are loaded with mode 0 and the resulting blob replaces the game's data
            // through GameState.setData.
            final ByteBlob _dm = new ByteBlob();
            _dm.load(bytes, (byte) 0);
            GameState.setData(_dm);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Only type 0 is handled: the login screen selection is reset to 0 and focus updated before
     * the message is shown.
     */
    public static final void onChatTitle(final PacketBuffer packet)
    {
        try
        {

            byte type = packet.getDataInput().readByte();
            if (type != 0)
            {
                return;
            }
            final String msg = packet.getDataInput().readUTF();
            GameState.loginScreen.selectedIndex = 0;
            GameState.loginScreen.updateFocus();
            GameState.showMessage(msg);
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Scans every actor; the buff fields are read only for an actor whose id matches, so with no
     * match nothing further is consumed.
     */
    public static final void onItemUpdate(final PacketBuffer packet)
    {
        try
        {
            short i = packet.getDataInput().readShort();
            Enemy ply = null;
            for (int i2 = 0; i2 < Sprites.actors.size(); ++i2)
            {
                ply = (Enemy) Sprites.actors.get(i2);
                if (ply.id == i)
                {
                    ply.buffType = packet.getDataInput().readByte();
                    // A non-zero buff type is followed by an int expiry; type 0 has no expiry
                    // field and clears the time to 0.
                    if (ply.buffType != 0)
                    {
                        ply.expireTime = packet.getDataInput().readInt();
                    }
                    else
                    {
                        ply.expireTime = 0L;
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    public static final void onPlayerLeave(final PacketBuffer packet)
    {
        try
        {
            final short id = packet.getDataInput().readShort();
            // Actors are looked up with team 1.
            final Enemy e = Enemy.find((int) id, (byte) 1);
            // only an actor outside the visible map area is cleared
            if ((e == null) || ((e.posX >= BaseScreen.sharedCache.mapOriginX)
                    && (e.posX <= BaseScreen.sharedCache.mapOriginX + GameView.screenWidth)))
            {
                return;
            }
            // With mapOriginX 100 and screenWidth 240, an actor at x 150 is left alone while one
            // at x 400 gets zero hp and loses its target.
            e.hp = 0;
            e.setTarget((Enemy) null);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads a short index, a kind byte and two shorts for current and maximum, and adds one chat
     * line for kinds 1 and 5.
     */
    public static final void onDamageText(final PacketBuffer packet)
    {
        try
        {
            short pos = packet.getDataInput().readShort();
            byte monId = packet.getDataInput().readByte();
            short hp = packet.getDataInput().readShort();
            short maxHp = packet.getDataInput().readShort();
            Fonts color = Fonts.normal;
            // A current value at or above the maximum is shown in the warning font, for example
            // 10/10.
            if (hp >= maxHp)
            {
                color = Fonts.warning;
            }
            // Kind 1 looks the index up in the monster catalog; kind 5 uses the label table and
            // returns when the index is past its end; other kinds add nothing.
            if (monId == 1)
            {
                final MonsterData monData = Catalog.getMonster(pos);
                ChatBox.addMessage(new StringBuffer(String.valueOf(Strings.monsterLabel)).append(" ").append(monData.displayName)
                                   .append(": ").append(hp).append("/").append(maxHp).toString(), color);
            }
            else
            {
                if (monId == 5)
                {
                    if (pos >= LabelEntry.labelNames.length)
                    {
                        return;
                    }
                    ChatBox.addMessage(new StringBuffer(String.valueOf(Strings.itemLabel)).append(" ")
                                       .append(LabelEntry.labelNames[pos]).append(": ").append(hp).append("/").append(maxHp)
                                       .toString(), color);
                }
            }
        }
        catch (Exception e)
        {
            final Exception _e = e;
            e.printStackTrace();
        }
    }

    /**
     * Reads an actor id, team, distance and offset, and plays effect 56 with them for a living
     * actor, using that actor's element.
     */
    public static final void onEffectPlay(final PacketBuffer packet)
    {
        try
        {
            final short i = packet.getDataInput().readShort();
            final byte team = packet.getDataInput().readByte();
            final short dist = packet.getDataInput().readShort();
            final short offset = packet.getDataInput().readShort();
            final Enemy e = Enemy.find((int) i, team);
            if ((e == null) || e.isDead())
            {
                return;
            }
            GameScreen.spawnEffect((short) 56, 0,
                                   dist, offset,
                                   i, team,
                                   (byte) e.element, e);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads the caster id and team, returns for a missing or dead caster before reading further,
     * then reads the skill id, an item id and a direction byte.
     */
    public static final void onSkillCast(final PacketBuffer packet)
    {
        try
        {
            short org = packet.getDataInput().readShort();
            final byte id = packet.getDataInput().readByte();
            // Built string is discarded and changes no state.
            new StringBuffer("SkillSpec cat = ").append(id).toString();

            int frames = 0;
            final ObjectList skillInfos = new ObjectList();
            final ObjectList path = new ObjectList();

            Enemy who = Enemy.find((int) org, id);
            if ((who == null) || who.isDead())
            {
                return;
            }

            short skillId = packet.getDataInput().readShort();

            final ItemSlotData si = new ItemSlotData(who.id, who.skillLevel);

            short itemId2 = packet.getDataInput().readShort();
            byte reverse = packet.getDataInput().readByte();
            Bullet b;
            byte size;
            // Skill 10014 carries no more fields and plays effect 69 on the caster.
            switch (skillId)
            {
            case 10014:
                GameScreen.spawnEffect((short) 69, 0, 0, 0, org, id, (byte) who.element, who);
                break;
            case 10016:
                // Two shorts are consumed here, then a count byte and that many point pairs, each
                // playing effect 70 at its point.
                int x2 = packet.getDataInput().readShort();
                int y2 = packet.getDataInput().readShort();
                byte count2 = packet.getDataInput().readByte();
                for (int k = 0; k < count2; ++k)
                {
                    b = new Bullet(packet.getDataInput().readShort(), packet.getDataInput().readShort());
                    GameScreen.spawnEffect((short) 70, 0, b.x, b.y, org, id, (byte) who.element, who);
                }
                break;
            default:
                final Effect2 cl = new Effect2((short) -1, skillId);
                // Direction values other than 0 and 2 are turned into 0, so 1 becomes 0 while 2 is
                // kept.
                if (reverse != 0)
                {
                    if (reverse != 2)
                    {
                        reverse = 0;
                    }
                }
                cl.configure((byte) 2, (short) 0, itemId2);
                // The path is read as length, speed, a count byte and that many point pairs, then
                // handed to the effect with the direction.
                short length = packet.getDataInput().readShort();
                final short speed = packet.getDataInput().readShort();
                size = packet.getDataInput().readByte();
                for (int k = 0; k < size; ++k)
                {
                    path.add(new Bullet(packet.getDataInput().readShort(), packet.getDataInput().readShort()));
                }

                cl.setParams(length, speed, path, reverse);
                // The caster's id and skill level travel as the single entry of the list given to
                // useSkillEffect.
                skillInfos.add(si);
                who.useSkillEffect(cl, skillInfos);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads actor id, team byte, new hp, max hp, an effect id and an effect value, and applies
     * them to a living actor.
     */
    public static final void onHpUpdate(final PacketBuffer packet)
    {
        try
        {
            short i = packet.getDataInput().readShort();
            int cat = (int) packet.getDataInput().readByte();
            final int i2 = packet.getDataInput().readInt();
            final int i3 = packet.getDataInput().readInt();
            final short i4 = packet.getDataInput().readShort();
            final short i5 = packet.getDataInput().readShort();

            Enemy ply = Enemy.find((int) i, (byte) cat);
            if ((ply == null) || ply.isDead())
            {
                return;
            }
            ply.maxHp = i3;

            new StringBuffer("add hp eff name=").append(ply.displayName).append(" maxhp=").append(ply.maxHp).toString();
            // The text is the hp change, so going from 80 to 100 shows "+20" and from 100 to 80
            // shows "-20".
            String t = new StringBuffer().append(i2 - ply.hp).toString();
            if (i2 > ply.hp)
            {
                t = new StringBuffer("+").append(i2 - ply.hp).toString();
            }
            if (i2 - ply.hp != 0)
            {
                // Text appears three quarters of the height above the actor; with integer division
                // a height of 30 gives 7 * 3 = 21.
                GameScreen.showFloatingText(t, ply.posX, (int) ((int) ply.posY - (ply.height / 4) * 3), (byte) 3);
            }
            ply.hp = i2;

            // An effect id of -1 means no effect is applied.
            if (i4 != -1)
            {
                ply.setEffect(i4, i5);
            }
            // When the update is for the local player, its position is sent back to the server.
            if (ply == GameScreen.gameState)
            {
                Network2.getInstance().sendPosition((short) ply.posX, (short) ply.posY);
            }

            new StringBuffer("nhan update HP=").append(i2).append("  ").append(i3).append(" ideff = ").append(i4).toString();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Increments the chat counter, then queues the sender name with all remaining packet bytes as
     * one Message.
     */
    public static final void onMailData(final PacketBuffer packet)
    {
        try
        {
            ++Chat.count;
            final String character = packet.getDataInput().readUTF();
            // The buffer is sized from the bytes still available after the name, so the message
            // holds the rest of the packet.
            byte[] bytes = new byte[packet.getDataInput().available()];

            packet.getDataInput().read(bytes);
            Network.queue.add(new Message(character, bytes));
        }
        catch (Exception e)
        {
        }
    }

    public static final void onServerMessage(final PacketBuffer packet)
    {
        try
        {
            String alert = packet.getDataInput().readUTF();
            // a known text is replaced by the entry that follows it in the table
            for (int i = 0; i < Strings.serverMessages.length; ++i)
            {
                if (alert.compareTo(Strings.serverMessages[i]) == 0)
                {
                    // The break stops at the first match, so a replacement text is not looked up
                    // again.
                    alert = Strings.serverMessages[i + 1];

                    break;
                }
            }

            Chat.show(new StringBuffer(String.valueOf(Strings.messagePrefix)).append(alert).toString());
            // The trailing short is passed to Chat.addText with 0.
            Chat.addText(0, packet.getDataInput().readShort());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Takes no packet: shows the login-failed text, sets chat mode 3, records the current queue
     * size and starts the data loader.
     */
    public static final void onConnectDone()
    {
        try
        {
            Chat.show(Strings.loginFailed);
            Chat.mode = 3;
            // The queue size at this moment is stored so later changes to the queue can be
            // compared with it.
            Chat.lastCount = Network.queue.size();
            GameState.dataLoader.start();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * A count of zero or less hides the list; a positive count reads that many ids, shows the list
     * and sets the refresh counter to 30.
     */
    public static final void onSlotList2(final PacketBuffer packet)
    {
        try
        {
            final byte length = packet.getDataInput().readByte();
            if (length <= 0)
            {
                ChatBox.listVisible = false;
                // Both row selections are reset in either branch, so no old row stays selected
                // after a new list arrives.
                Player.selectedRow = -1;
                ChatBox.selectedRow = -1;
            }
            else
            {
                ChatBox.listVisible = true;
                Player.selectedRow = -1;
                Player.selectedIds = new short[length];
                for (int i = 0; i < length; ++i)
                {
                    Player.selectedIds[i] = packet.getDataInput().readShort();
                }
                ChatBox.refreshTicks = 30;
                ChatBox.selectedRow = -1;

            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Builds a fresh Enemy from the packet and shows it in a SlotPanel; unlike the other handlers
     * this one is an instance method.
     */
    public final void onPlayerInfo(final PacketBuffer packet)
    {
        try
        {
            Enemy ply = new Enemy();
            final Enemy p = ply;
            ply.displayName = packet.getDataInput().readUTF();
            ply.maxHp = packet.getDataInput().readInt();
            ply.maxMp = packet.getDataInput().readInt();
            ply.hp = packet.getDataInput().readInt();
            ply.mp = packet.getDataInput().readInt();

            ply.power = packet.getDataInput().readShort();
            ply.guard = packet.getDataInput().readShort();
            ply.setX(packet.getDataInput().readShort());
            ply.setY(packet.getDataInput().readShort());
            short ide = packet.getDataInput().readShort();
            // A non-negative first short means an item block follows as another short and a UTF
            // label; a negative value means the block is absent.
            if (ide >= 0)
            {
                ply.info = new ItemInfo();
                ply.info.slotA = ide;
                ply.info.slotB = packet.getDataInput().readShort();
                p.info.label = GameMidlet.fromWire(packet.getDataInput().readUTF());
            }
            final int size = (int) packet.getDataInput().readByte();
            new StringBuffer("size ").append(size).toString();
            // Every wear slot starts at -1 so slots without an item stay -1.
            final short[] wearIds = new short[size];
            for (int i3 = 0; i3 < wearIds.length; ++i3)
            {
                wearIds[i3] = -1;
            }
            for (int i4 = 0; i4 < size; ++i4)
            {
                // Each slot has a byte flag; only 1 is followed by an item definition and a short
                // id, and the item is stored under the slot index as text, such as "0".
                final int isWear = packet.getDataInput().readByte();
                if (isWear == 1)
                {
                    ItemData ii = readItemDef(packet);
                    ply.equipment.put(new StringBuffer().append(i4).toString(), ii);
                    wearIds[i4] = packet.getDataInput().readShort();
                }
                new StringBuffer("isWear ").append(isWear).append(" mWear ").append(i4).append(" = ").append(wearIds[i4])
                .toString();
            }
            ply.setWearIds(wearIds);
            // The main-wear byte and short are both read in every case, keeping the stream
            // aligned, but the hand is set only when the byte is 0.
            final byte mainWear = packet.getDataInput().readByte();
            final short mMain = packet.getDataInput().readShort();
            if (mainWear == 0)
            {
                ply.mainHand = mMain;
            }
            ply.fullSet = packet.getDataInput().readByte();

            new StringBuffer("fullset = ").append(ply.fullSet).toString();

            // The panel is created only after the full-set byte, the last field, has been read.
            GameState.setPanel(new SlotPanel(ply));
        }
        catch (Exception e)
        {
            final Exception _e = e;
            e.printStackTrace();
        }
    }

    /**
     * Passes every remaining byte of the packet to FrameAnimation.decodeBytes with the flag set to
     * true.
     */
    public static final void onSaveData(final PacketBuffer packet)
    {
        try
        {
            byte[] bytes = new byte[packet.getDataInput().available()];

            packet.getDataInput().read(bytes);
            FrameAnimation.decodeBytes(bytes, true);
        }
        catch (Exception e)
        {
            final Exception _e = e;
            e.printStackTrace();
        }
    }

    /**
     * Reads a single int as the local player's maximum money.
     */
    public static final void onMaxMoney(final PacketBuffer packet)
    {
        try
        {
            GameScreen.gameState.maxMoney = packet.getDataInput().readInt();
        }
        catch (Exception e)
        {
        }
    }
}
