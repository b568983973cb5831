/*
 * Decodes server packets read through PacketBuffer.input() in a fixed field order and applies them
 * to shared static client state in GameWorldScreen, LocalPlayer, Config and Game. Most handlers
 * look up an actor by id and kind with Actor.findActor and return early when it is missing or
 * dead. They then update fields, show bubbles or chat lines, or spawn projectiles. handleLogin
 * resets the client once when no local player exists, then reads the player record and calls
 * readSkillGroups in the middle of its stream, so that call's reads must stay where they are. Each
 * handler catches its own exceptions, silently or with a stack trace, so a short packet leaves
 * whatever was assigned before the failure in place.
 */
package unnamed;

// Packet handlers for experience, player login, skill groups, menus, item drops, monster hits,
// target assignment and actor removal.
public final class PacketHandler extends BaseHandler
{
    /**
     * Five rows of three consecutive ids, running from 180 to 194.
     */
    private short[][] frameIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194} };
    /**
     * Five rows of three consecutive ids, running from 212 to 226.
     */
    private short[][] buffEffectIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226} };
    public PacketBuffer connection = null;
    public static byte mode2;
    /**
     * Set by handleBattleGroup from the first short of each menu packet; being static, each new
     * menu overwrites the previous id.
     */
    private static short currentTargetId;
 
    /**
     * Stream layout: actor id (short), a level (short), then the xp amount (int); the actor is
     * looked up with kind 0.
     */
    public static void handleXp(PacketBuffer packet)
    {
        try
        {
            short actorId = packet.input().readShort();
            Actor actor;
            // Returning here leaves the level and xp fields unread, which is harmless because each
            // packet has its own buffer only as far as the caller provides one.
            if ((actor = Actor.findActor(actorId, (byte)0)) == null || actor.isDead())
            {
                return;
            }

            // The level short goes to altLevel for actors of kind 100 and to level for all others,
            // so exactly one of the two is updated per packet.
            if (actor.kind == 100)
            {
                actor.altLevel = packet.input().readShort();
            }
            else
            {
                actor.level = packet.input().readShort();
            }

            int xp = packet.input().readInt();
            // Bubbles appear for every actor while showAllBubbles is false, and only for the local
            // player while it is true.
            if (!Game.showAllBubbles || actor == GameWorldScreen.playerData)
            {
                // The bubble sits above the actor's head at posY minus height, with style 1; an
                // amount of 250 shows as "250xp".
                GameWorldScreen.addBubble((new StringBuffer(String.valueOf(xp))).append("xp").toString(), actor.posX, actor.posY - actor.height, (byte)1);
            }

            // The chat line is written only for the local player and only during battle.
            if (actor != GameWorldScreen.playerData || !GameWorldScreen.inBattle)
            {
                return;
            }

            Game.chatBox.addMessage(Strings.xpTitle, "+Xp: ", (new StringBuffer()).append(xp).toString(), (byte)1, false);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Same flow as handleXp but with no level short: the xp int follows the actor id directly, the
     * bubble uses style 24 and the chat prefix differs.
     */
    public static void handleXpSkill(PacketBuffer packet)
    {
        try
        {
            short actorId = packet.input().readShort();
            Actor actor;
            if ((actor = Actor.findActor(actorId, (byte)0)) == null || actor.isDead())
            {
                return;
            }

            int xp = packet.input().readInt();
            if (!Game.showAllBubbles || actor == GameWorldScreen.playerData)
            {
                GameWorldScreen.addBubble((new StringBuffer(String.valueOf(xp))).append("xp").toString(), actor.posX, actor.posY - actor.height, (byte)24);
            }

            if (actor != GameWorldScreen.playerData || !GameWorldScreen.inBattle)
            {
                return;
            }

            Game.chatBox.addMessage(Strings.xpTitle, "+XpSkill: ", (new StringBuffer()).append(xp).toString(), (byte)1, false);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Two ints in order, coins then gems; if the second read fails, coins has already been
     * overwritten.
     */
    public static void handleExpTotals(PacketBuffer packet)
    {
        try
        {
            Config.coins = packet.input().readInt();
            Config.gems = packet.input().readInt();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Instance method; it reads the whole player record in a fixed order, and every field must be
     * read even if unused so that later reads stay aligned.
     */
    public final void handleLogin(PacketBuffer packet)
    {
        try
        {
            // The reset block runs only when no local player exists yet; a later login packet with
            // a player present skips it and only refreshes the fields read below.
            if (GameWorldScreen.playerData == null)
            {
                // The new player is created and added to the players list before any field is
                // read, so a failing packet still leaves a registered player with default values.
                GameWorldScreen.playerData = new LocalPlayer();
                Shop.load(Game.resourceInfo.baseUrl.get(), Game.resourceInfo.versionTag.get());
                GameWorldScreen.players.add(GameWorldScreen.playerData);
                Game.chatBox.history.clear();
                LocalPlayer.party.clear();
                LocalPlayer.partyIds = new short[0];
                Game.worldState.phase = 0;
                Game.worldState.reset();
                Game.worldState.entities.clearAll();
                Images.iconSheet.clear();
                Images.frameSheet.clear();
                Images.ammoIcon = null;
                Images.bannerImage = null;
                Images.fontImage = null;
                Images.splashImage = null;
                Cache.entries = null;
                Config.cacheStore.clear();
                Config.loginState = 0;
                LocalPlayer.eventList.clear();
                LocalPlayer.chest.clear();
                LocalPlayer.inventory.clear();
                LocalPlayer.clanInventory.clear();
                LocalPlayer.spawnTable = null;
                LocalPlayer.bonusLevel = 0;
                LocalPlayer.ghostMode = false;
                LocalPlayer.gameTime = 0L;
                BaseScreen.hpBar.setValue(0);
                BaseScreen.mpBar.setValue(0);
                BaseScreen.expBar.setValue(0);
                BaseScreen.skillBar.setValue(0);
                Config.gameMode = 0;
                GameWorldScreen.lastLevel = -1;
                GameWorldScreen.commandQueue = null;
                Game.chatBox.addMessage(Strings.systemTag, "", Strings.systemText, (byte)1, false);
                Game.chatBox.setScroll(0);
                Game.chatBox.refresh();
                GameWorldScreen.readyCount = 0;
                Config2.skipIntro = false;
                LocalPlayer.autoSkill = true;
                LocalPlayer.autoAttack = true;
                LocalPlayer.idleState = 1;
                LocalPlayer.targetMode = 0;
                LocalPlayer.lastIndex = -1;
                for (int i = 0; i < LocalPlayer.shopItems.length; ++i)
                {
                    LocalPlayer.shopItems[i] = null;
                }

                GameWorldScreen.playerData.focusTarget = null;
                Game.pendingScreen = null;
                ResourceCache.current = null;
                SkillUpgradeScreen.instance = null;
                LocalPlayer.setMoveState(false);
                // Eight messages with first byte 0 are sent in this order of second bytes: 1, 8,
                // 2, 3, 4, 5, 6, 7.
                Messenger.getInstance().send((byte)0, (byte)1, null);
                Messenger.getInstance().send((byte)0, (byte)8, null);
                Messenger.getInstance().send((byte)0, (byte)2, null);
                Messenger.getInstance().send((byte)0, (byte)3, null);
                Messenger.getInstance().send((byte)0, (byte)4, null);
                Messenger.getInstance().send((byte)0, (byte)5, null);
                Messenger.getInstance().send((byte)0, (byte)6, null);
                Messenger.getInstance().send((byte)0, (byte)7, null);
                // The notice depends on hasTarget, which this block does not reset, so it reflects
                // state from before this login.
                if (LocalPlayer.hasTarget == 1)
                {
                    Images.showMessage(Strings.notice, Fonts.defaultFont);
                }
            }

            ((Actor)GameWorldScreen.playerData).sprite = packet.input().readShort();
            // Shop.load is called again here with the freshly read name, after the earlier load
            // from the resource info.
            GameWorldScreen.playerData.name = packet.input().readUTF();
            Shop.load(GameWorldScreen.playerData.name);
            GameWorldScreen.playerData.hp = packet.input().readInt();
            GameWorldScreen.playerData.maxHp = packet.input().readInt();
            GameWorldScreen.playerData.mp = packet.input().readInt();
            GameWorldScreen.playerData.maxMp = packet.input().readInt();
            GameWorldScreen.playerData.kind = packet.input().readShort();
            GameWorldScreen.playerData.level = packet.input().readShort();
            GameWorldScreen.playerData.rank = packet.input().readShort();
            GameWorldScreen.playerData.altLevel = packet.input().readShort();
            GameWorldScreen.playerData.exp = packet.input().readInt();
            ((Actor)GameWorldScreen.playerData).team = packet.input().readByte();
            // visible is set locally and consumes nothing; gold is the next field after the team
            // byte.
            GameWorldScreen.playerData.visible = true;
            GameWorldScreen.playerData.gold = packet.input().readInt();
            LocalPlayer.messageId = packet.input().readShort();
            ((Actor)GameWorldScreen.playerData).facing = packet.input().readByte();
            // One byte is read and discarded to keep the stream aligned.
            packet.input().readByte();
            LocalPlayer.rankLevel = packet.input().readByte();
            ((Actor)GameWorldScreen.playerData).stance = packet.input().readByte();
            // Reset before the stat loop so the bonus stays 0 unless a stat of type 25 arrives.
            LocalPlayer.levelBonus = 0;
            // readSkillGroups reads from the same stream and swallows its own errors, so after a
            // failure there the reads below start wherever it stopped.
            readSkillGroups(packet);
            LocalPlayer.pendingCount = packet.input().readShort();
            byte skillCount;
            // The count is a signed byte; a value above 127 becomes negative, the array creation
            // throws and the outer catch ends the handler.
            LocalPlayer.skillLevels = new byte[skillCount = packet.input().readByte()];
            LocalPlayer.skillCooldowns = new byte[skillCount];

            int index;
            // All levels come first, then all cooldowns, and both arrays share the one count.
            for (index = 0; index < LocalPlayer.skillLevels.length; ++index)
            {
                LocalPlayer.skillLevels[index] = packet.input().readByte();
            }

            for (index = 0; index < LocalPlayer.skillCooldowns.length; ++index)
            {
                LocalPlayer.skillCooldowns[index] = packet.input().readByte();
            }

            ((Unit)GameWorldScreen.playerData).stats.clear();
            // Each stat is a type byte followed by an int value.
            byte statCount = packet.input().readByte();

            ItemSlot2 stat;
            for (index = 0; index < statCount; ++index)
            {
                // Only types up to 4 or from 10 upward are kept in the stats list; type 7, for
                // example, is skipped there but still goes through the table and type-25 checks
                // below.
                if ((stat = new ItemSlot2(packet.input().readByte(), packet.input().readInt())).type <= 4 || stat.type >= 10)
                {
                    ((Unit)GameWorldScreen.playerData).stats.add(stat);
                }

                // Row 0 of skillTable holds stat types and row 1 their values; every column whose
                // type matches receives the value, and a later stat of the same type overwrites an
                // earlier one.
                for (int column = 0; column < LocalPlayer.skillTable[0].length; ++column)
                {
                    if (stat.type == LocalPlayer.skillTable[0][column])
                    {
                        LocalPlayer.skillTable[1][column] = stat.value;
                    }
                }

                // Type 25 is also kept in the stats list, since 25 is at least 10, and its value
                // is truncated to a short here.
                if (stat.type == 25)
                {
                    LocalPlayer.levelBonus = (short)stat.value;
                }
            }

            // Called after the loop so it sees the final levelBonus and table values.
            LocalPlayer.updateBonus();
            LocalPlayer.labels[0] = Item.formatValue(LocalPlayer.skillTable[1][0], (byte)0);
            LocalPlayer.labels[1] = Item.formatValue(LocalPlayer.skillTable[1][1], (byte)1);
            // Column 2 plus a per-mille share of itself scaled by column 3, truncated: values 200
            // and 150 give 200 + 200*150/1000 = 230.
            LocalPlayer.labels[2] = (new StringBuffer()).append(LocalPlayer.skillTable[1][2] + LocalPlayer.skillTable[1][2] * LocalPlayer.skillTable[1][3] / 1000).toString();
            LocalPlayer.labels[3] = Item.formatValue(LocalPlayer.skillTable[1][4], (byte)1);
            LocalPlayer.labels[4] = Item.formatValue(LocalPlayer.skillTable[1][5], (byte)1);
            LocalPlayer.labels[5] = Item.formatValue(LocalPlayer.skillTable[1][6], (byte)1);

            // The quick slots are optional at the end of the packet; -1 marks a missing one.
            short quickSlotA;

            // Each slot read has its own try, so a packet that ends early does not reach the outer
            // catch and the fields above stay applied.
            try
            {
                quickSlotA = packet.input().readShort();
            }
            catch (Exception e)
            {
                quickSlotA = -1;
            }

            GameWorldScreen.playerData.setQuickSlotA(quickSlotA);
            short quickSlotB;

            try
            {
                quickSlotB = packet.input().readShort();
            }
            catch (Exception e)
            {
                quickSlotB = -1;
            }

            GameWorldScreen.playerData.setQuickSlotB(quickSlotB);
            short quickSlotC;

            try
            {
                quickSlotC = packet.input().readShort();
            }
            catch (Exception e)
            {
                quickSlotC = -1;
            }

            GameWorldScreen.playerData.setQuickSlotC(quickSlotC);
        }
        catch (Exception e)
        {
            (e).printStackTrace();
        }
    }

    /**
     * Each group is a name (UTF), two shorts, an entry count byte and that many (type byte, value
     * int) pairs; the loop index becomes the group's id.
     */
    public static void readSkillGroups(PacketBuffer packet)
    {
        try
        {
            byte groupCount;
            SkillSlot[] groups = new SkillSlot[groupCount = packet.input().readByte()];

            for (int i = 0; i < groupCount; ++i)
            {
                String name = packet.input().readUTF();
                short first = packet.input().readShort();
                short second = packet.input().readShort();
                byte entryCount;
                ItemSlot2[] entries = new ItemSlot2[entryCount = packet.input().readByte()];

                for (int j = 0; j < entries.length; ++j)
                {
                    entries[j] = new ItemSlot2(packet.input().readByte(), packet.input().readInt());
                }

                groups[i] = new SkillSlot((byte)i, first, second, name, entries);
            }

            // Reached only when every group parsed; on any failure SkillManager is not updated and
            // keeps whatever it held before.
            SkillManager.setSkills(groups);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Instance method because each option Button is built with this handler passed in.
     */
    public final void handleBattleGroup(PacketBuffer packet)
    {
        // On the idle screen the dialog and overlay are cleared and nothing is read from the
        // packet.
        if (Game.screenState == Game.idleScreen)
        {
            Game.dialog = null;
            Game.overlay = null;
        }
        else
        {
            try
            {
                currentTargetId = packet.input().readShort();
                byte type = packet.input().readByte();
                String text = packet.input().readUTF();
                String title = packet.input().readUTF();
                ObjectList options = new ObjectList();
                // Each option is a label (UTF), an action byte and an icon index byte.
                byte optionCount = packet.input().readByte();

                for (int i = 0; i < optionCount; ++i)
                {
                    String label = packet.input().readUTF();
                    byte action = packet.input().readByte();
                    Button button = new Button(label, 0, action, this);
                    byte iconIndex;

                    // A negative icon index means no icon; otherwise an Item of kind 100 with that
                    // index is attached.
                    if ((iconIndex = packet.input().readByte()) >= 0)
                    {
                        button.setItem(new Item((byte) 100, iconIndex, (short) 0));
                    }

                    options.add(button);
                }

                // Type 0 and 2 both show the option list, differing only in the boolean passed;
                // type 1 shows only title and text and ignores the options; any other type shows
                // nothing.
                if (type == 0)
                {
                    Game.showList(title, options, true);
                }
                else if (type == 1)
                {
                    BaseScreen2 screen;

                    (screen = new BaseScreen2()).setTexts(title, text);
                    Game.showDialog(screen);
                }
                else if (type == 2)
                {
                    Game.showList(title, options, false);
                }
                else if (type == 3)
                {
                    // For type 3 an extra int follows the options in the stream and is read only
                    // in this branch.
                    Game.showPrompt(title, false, packet.input().readInt(), options);
                }
            }
            catch (Exception e)
            {
                (e).printStackTrace();
            }
        }
    }

    /**
     * Reads a list of entries (index short, kind byte, category short, slot type byte, name UTF),
     * then an actor id and kind and a fallback id looked up with kind 0; the entries are spawned
     * as projectiles around the first actor found.
     */
    public static void handleAttackEffects(PacketBuffer packet)
    {
        try
        {
            ObjectList effectList = new ObjectList();
            byte effectCount = packet.input().readByte();

            for (int i = 0; i < effectCount; ++i)
            {
                short index = packet.input().readShort();
                byte kind = packet.input().readByte();
                short category = packet.input().readShort();
                byte slotType = packet.input().readByte();
                String name = packet.input().readUTF();
                Item entry;
                (entry = new Item(kind, index, category, name, (byte) 0)).slotT = slotType;
                effectList.add(entry);
            }

            short actorId = packet.input().readShort();
            byte actorKind = packet.input().readByte();
            short targetId = packet.input().readShort();
            int originX = 0;
            int originY = 0;
            Actor actor;
            if ((actor = Actor.findActor(actorId, actorKind)) != null)
            {
                originX = actor.posX;
                originY = actor.posY;
            }
            else if ((actor = Actor.findActor(targetId, (byte) 0)) != null)
            {
                originX = actor.posX;
                originY = actor.posY;
            }

            // A position of exactly (0, 0) is treated as no actor found, so an actor standing at
            // the origin spawns nothing.
            if (originX == 0 && originY == 0)
            {
                return;
            }

            // Up to three entries all start and stay at the origin, with no target point given.
            if (effectList.size() <= 3)
            {
                for (int i = 0; i < effectList.size(); ++i)
                {
                    Item entry = (Item) effectList.get(i);
                    Projectile proj = new Projectile(entry.kind, entry.index, entry.category, originX, originY, entry.label, entry.slotT);
                    GameWorldScreen.addProjectile(proj);
                }
            }
            else
            {
                // Larger drops are spread on rings of growing radius with smaller angle steps.
                int effectId = 40;
                // Ring sizes follow from the step and the index limits: 8 entries at radius 40
                // every 45 degrees, 12 at 60 every 30, 16 at 80 every 22, and the rest at 100
                // every 15.
                int angle = 45;
                // Each ring starts at a random angle below its step, so rings are rotated
                // independently.
                int offset = MathUtil.randomBelow(45);
                for (int i = 0; i < effectList.size(); ++i)
                {
                    if (i == 8)
                    {
                        effectId = 60;
                        angle = 30;
                        offset = MathUtil.randomBelow(angle);
                    }
                    else if (i == 20)
                    {
                        effectId = 80;
                        angle = 22;
                        offset = MathUtil.randomBelow(angle);
                    }
                    else if (i == 36)
                    {
                        effectId = 100;
                        angle = 15;
                        offset = MathUtil.randomBelow(angle);
                    }

                    // effectId serves as the radius; the offset is trig value times radius divided
                    // by 1000, so a cos value of 707 at radius 60 gives an x offset of 42 after
                    // truncation.
                    int newX = originX + MathUtil.cos(MathUtil.normalizeAngle(offset)) * effectId / 1000;
                    int newY = originY + MathUtil.sin(MathUtil.normalizeAngle(offset)) * effectId / 1000;
                    Item entry = (Item) effectList.get(i);
                    Projectile proj = new Projectile(entry.kind, entry.index, entry.category, originX, originY, entry.label, entry.slotT, newX, newY);
                    GameWorldScreen.addProjectile(proj);
                    // The angle keeps growing past 360 within a ring; normalizeAngle brings it
                    // back into range before each trig call.
                    offset += angle;
                }
            }
        }
        catch (Exception e)
        {
            (e).printStackTrace();
        }
    }

    /**
     * Stream layout: attacker id and kind, then the victim id looked up with kind 0; the attacker
     * is cast to Projectile, so a non-Projectile match throws and is silently ignored.
     */
    public static void handleMonsterHit(PacketBuffer packet)
    {
        try
        {
            short attackerId = packet.input().readShort();
            byte attackerKind = packet.input().readByte();
            short victimId = packet.input().readShort();
            Actor attacker;
            if ((attacker = (Projectile) Actor.findActor(attackerId, attackerKind)) != null && !attacker.isDead())
            {
                Actor victim;
                if ((victim = Actor.findActor(victimId, (byte)0)) != null && !victim.isDead())
                {
                    if (victim == GameWorldScreen.playerData)
                    {
                        // Every hit on the local player removes tutorial stage 8, and at lastLevel
                        // 9 also calls onConfirm(false) first.
                        if (GameWorldScreen.lastLevel == 9)
                        {
                            TutorialStep.onConfirm(false);
                        }

                        TutorialStep.removeStage(8);
                    }

                    if (!Game.showAllBubbles || victim == GameWorldScreen.playerData)
                    {
                        // Style choice: type 4 with effectValue 5 gets an icon bubble with style
                        // 10; types 3 or 4 with a positive effectValue use its negation, e.g. 3
                        // becomes -3; everything else uses style 5.
                        if (attacker.monsterType == 4 && attacker.effectValue == 5)
                        {
                            GameWorldScreen.addBubbleWithIcon(attacker.name, victim.posX, victim.posY - victim.height / 2, (byte)10, BaseHandler.defaultIcon, 0);
                        }
                        else if ((attacker.monsterType == 3 || attacker.monsterType == 4) && attacker.effectValue > 0)
                        {
                            GameWorldScreen.addBubble(attacker.name, victim.posX, victim.posY - victim.height / 2, (byte)(-attacker.effectValue));
                        }
                        else
                        {
                            GameWorldScreen.addBubble(attacker.name, victim.posX, victim.posY - victim.height / 2, (byte)5);
                        }
                    }

                    attacker.target = victim;
                    if (victim == GameWorldScreen.playerData && attackerKind == 5)
                    {
                        // Count the hit toward one open objective of the best matching active quest.
                        short skillId = attacker.skillId;
                        Quest chosen = null;
                        boolean found = false;

                        // Only active quests (state 1) are considered; a later match replaces the
                        // chosen one only if its kind is not larger, and a match of kind 1 ends
                        // the search.
                        for (int i = 0; i < LocalPlayer.questList.size() && !found; ++i)
                        {
                            Quest quest;
                            // Example: a matching kind 2 quest is chosen first, then a matching
                            // kind 1 quest replaces it and stops the loop.
                            if ((quest = (Quest) LocalPlayer.questList.get(i)).state == 1 && (chosen == null || chosen.kind >= quest.kind))
                            {
                                for (int j = 0; j < quest.typeQuests.size(); ++j)
                                {
                                    ValueBar objective;
                                    if ((objective = (ValueBar) quest.typeQuests.get(j)).kind == 2 && objective.index == skillId && objective.value < objective.maxValue)
                                    {
                                        chosen = quest;
                                        if (quest.kind == 1)
                                        {
                                            found = true;
                                        }
                                        // This break leaves only the objective loop; the quest
                                        // loop continues unless found was set.
                                        break;
                                    }
                                }
                            }
                        }

                        if (chosen != null)
                        {
                            // The same matching rule is applied again to find the objective to
                            // advance, so exactly one objective gains one point.
                            for (int i = 0; i < chosen.typeQuests.size(); ++i)
                            {
                                ValueBar objective;
                                if ((objective = (ValueBar) chosen.typeQuests.get(i)).kind == 2 && objective.index == skillId && objective.value < objective.maxValue)
                                {
                                    ++objective.value;
                                    break;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // A living attacker whose victim is missing or dead is marked removed.
                    attacker.removed = true;
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Acts only in game mode 7; in any other mode the packet is left unread.
     */
    public static void handleSetTarget(PacketBuffer packet)
    {
        try
        {
            if (Config.gameMode != 7)
            {
                return;
            }

            short actorId = packet.input().readShort();
            byte actorKind = packet.input().readByte();
            byte typeId = packet.input().readByte();
            Actor actor;
            // Same Projectile cast as in handleMonsterHit; a non-Projectile match throws and is
            // silently ignored.
            if ((actor = (Projectile) Actor.findActor(actorId, actorKind)) != null && !actor.isDead())
            {
                Quest2 match = null;

                // The first boss entry with the matching typeId wins; later duplicates are never
                // used.
                for (int i = 0; i < GameWorldScreen.bigBossList.size(); ++i)
                {
                    Quest2 candidate;
                    if ((candidate = (Quest2) GameWorldScreen.bigBossList.get(i)).typeId == typeId)
                    {
                        match = candidate;
                        break;
                    }
                }

                if (match != null)
                {
                    actor.effect = match;
                }
                else
                {
                    // An actor with no matching boss entry is marked removed.
                    actor.removed = true;
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Marks the actor removed and sets state 2, except for the local player, which this handler
     * never removes.
     */
    public static void handleDie(PacketBuffer packet)
    {
        try
        {
            short actorId = packet.input().readShort();
            byte actorKind = packet.input().readByte();
            Actor actor;
            if ((actor = Actor.findActor(actorId, actorKind)) == GameWorldScreen.playerData)
            {
                return;
            }

            // An actor that is already removed is skipped, so its state is not rewritten by a
            // repeated packet.
            if (actor == null || actor.removed)
            {
                return;
            }

            actor.removed = true;
            actor.state = 2;
        }
        catch (Exception e)
        {
            (e).printStackTrace();
        }
    }

}
