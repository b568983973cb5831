/*
 * Decodes server messages from a Packet's input stream and applies them to the client's shared
 * static state: floating xp text and chat lines, server timing values, a reset and reload of the
 * local player on entering the world, dialogs and menus, item drops laid out around a killed
 * actor, hit text with quest progress, and effect or removal updates for actors. Each handler
 * reads its fields in a fixed order, so that order must match the sender's layout, and a mismatch
 * shifts every later field. Most handlers swallow exceptions, so a short or malformed packet stops
 * processing partway and keeps whatever was already assigned. enterWorld calls
 * readSkillDefinitions in the middle of its own reads, so both consume the same stream in
 * sequence.
 */
package game5;

public final class PacketHandler extends Widget
  {
    private short[][] effectFrames = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    private short[][] attackFrames = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public Packet connection = null;
    public static byte state;
    /**
     * Set by readDialog2 from the first short of each dialog packet; the local variable of the
     * same name in readDropEffects shadows it and leaves it unchanged.
     */
    private static short cachedId;

    /**
     * Reads an actor id, one short value and an int xp amount; a missing or removed actor ends the
     * handler before the remaining fields are read.
     */
    public static void handleXpGain(Packet packet) {
        try {
            Actor actor;
            if ((actor = Actor.findActor((int)(packet.getInputStream().readShort()), (byte)0)) == null || actor.isRemoved())
                return;

            // Actors of kind 100 receive the short in sideValue, all other kinds in mainValue.
            if (actor.kind == 100)
                actor.sideValue = packet.getInputStream().readShort();
            else
                actor.mainValue = packet.getInputStream().readShort();

            int xp = packet.getInputStream().readInt();
            // Floating text is placed above the actor's head at posY minus height; when showAll is
            // set, only the local player's gains are shown.
            if (!GameState3.showAll || actor == World.game)
                World.addText(new StringBuffer(String.valueOf(xp)).append("xp").toString(), actor.posX, actor.posY - actor.height, (byte)1);

            // A chat line is added only for the local player and only while allowTrade is set,
            // e.g. an int of 250 gives the entry "+Xp: " with "250".
            if (actor == World.game && World.allowTrade)
                GameState3.chat.appendLine(Strings.xpLabel, "+Xp: ", new StringBuffer().append(xp).toString(), (byte)1, false);
        } catch (Exception e) { }
    }

    /**
     * Same flow as handleXpGain without the short value: actor id then int xp, shown with text
     * style 24 and the chat label "+XpSkill: ".
     */
    public static void handleSkillXp(Packet packet) {
        try {
            Actor actor;
            if ((actor = Actor.findActor((int)(packet.getInputStream().readShort()), (byte)0)) == null || actor.isRemoved())
                return;

            int xp = packet.getInputStream().readInt();
            if (!GameState3.showAll || actor == World.game)
                World.addText(new StringBuffer(String.valueOf(xp)).append("xp").toString(), actor.posX, actor.posY - actor.height, (byte)24);

            if (actor == World.game && World.allowTrade)
                GameState3.chat.appendLine(Strings.xpLabel, "+XpSkill: ", new StringBuffer().append(xp).toString(), (byte)1, false);
        } catch (Exception e) { }
    }

    /**
     * Two ints in fixed order: the first goes to serverStart, the second to serverOffset; a
     * failure after the first keeps it.
     */
    public static void readConfig(Packet packet) {
        try {
            Config.serverStart = packet.getInputStream().readInt();
            Config.serverOffset = packet.getInputStream().readInt();
        } catch (Exception e) { }
    }

    public final void enterWorld(Packet packet) {
        try {
            // The reset block runs only when no local player exists yet, so a repeated packet
            // skips it and refreshes only the fields read below.
            if (World.game == null) {
                World.game = new GameState();
                ResourceLoader.load(GameState3.session.accountField.getValue(), GameState3.session.characterField.getValue());
                // Added only on creation, so later packets never put the player into vecPlayers
                // twice.
                World.vecPlayers.add(World.game);
                GameState3.chat.history.clear();
                GameState.nearbyPlayers.clear();
                GameState.friendIds = new short[0];
                GameState3.battle.round = 0;
                GameState3.battle.reset();
                GameState3.battle.units.removeAll();
                Images.spriteCache.clear();
                Images.iconCache.clear();
                Images.cursorImage = null;
                Images.boxImage = null;
                Images.background = null;
                Images.logo = null;
                Cache.pending = null;
                Config.actionQueue.reset();
                Config.menuState = 0;
                GameState.eventList.clear();
                GameState.chestItems.clear();
                GameState.buffList.clear();
                GameState.skillEffects.clear();
                GameState.selectedItem = null;
                GameState.selectedItemCount = 0;
                GameState.inBattle = false;
                GameState.gameTime = 0L;
                Panel4.hpPanel.setValue(0);
                Panel4.mpPanel.setValue(0);
                Panel4.xpPanel.setValue(0);
                Panel4.skillPanel.setValue(0);
                Config.worldState = 0;
                World.lastSelect = -1;
                World.effectQueue = null;
                GameState3.chat.appendLine(Strings.welcomeTitle, "", Strings.welcomeText, (byte)1, false);
                GameState3.chat.setScroll(0);
                GameState3.chat.clearLines();
                World.selectedCount = 0;
                Config2.ready = false;
                GameState.canMove = true;
                GameState.visible = true;
                GameState.defaultStance = 1;
                GameState.currentPage = 0;
                GameState.selectedIndex = -1;
                // Slots are cleared in place; the array keeps its length.
                for (int pos = 0; pos < GameState.equipSlots.length; pos++)
                    GameState.equipSlots[pos] = null;

                World.game.selectedTarget = null;
                GameState3.pendingMenu = null;
                ResourceCache.images = null;
                BuildQueue.instance = null;
                GameState.setCombatMode(false);
                // Eight requests go out with first argument 0 and no payload, with second
                // arguments in the order 1, 8, then 2 through 7.
                Network.getInstance().send((byte)0, (byte)1, null);
                Network.getInstance().send((byte)0, (byte)8, null);
                Network.getInstance().send((byte)0, (byte)2, null);
                Network.getInstance().send((byte)0, (byte)3, null);
                Network.getInstance().send((byte)0, (byte)4, null);
                Network.getInstance().send((byte)0, (byte)5, null);
                Network.getInstance().send((byte)0, (byte)6, null);
                Network.getInstance().send((byte)0, (byte)7, null);
                // The notice appears only for loginMode 1.
                if (GameState.loginMode == 1) Images.showMessage(Strings.loginNotice, Fonts.noticeFont);
            }

            ((Actor)World.game).id = packet.getInputStream().readShort();
            World.game.name = packet.getInputStream().readUTF();
            ResourceLoader.loadForPlayer(World.game.name);
            // Four ints in order: hp, maxHp, mp, maxMp.
            World.game.hp = packet.getInputStream().readInt();
            World.game.maxHp = packet.getInputStream().readInt();
            World.game.mp = packet.getInputStream().readInt();
            World.game.maxMp = packet.getInputStream().readInt();
            World.game.kind = packet.getInputStream().readShort();
            World.game.mainValue = packet.getInputStream().readShort();
            World.game.attack = packet.getInputStream().readShort();
            World.game.sideValue = packet.getInputStream().readShort();
            World.game.exp = packet.getInputStream().readInt();
            ((Actor)World.game).gender = packet.getInputStream().readByte();
            // loaded becomes true before gold and the rest are read, so a failure further on still
            // leaves it set.
            World.game.loaded = true;
            World.game.gold = packet.getInputStream().readInt();
            GameState.serverStat = packet.getInputStream().readShort();
            ((Actor)World.game).hairStyle = packet.getInputStream().readByte();
            // This byte is read and discarded only to keep the following fields aligned.
            packet.getInputStream().readByte();
            GameState.classId = packet.getInputStream().readByte();
            ((Actor)World.game).faceStyle = packet.getInputStream().readByte();
            // Reset before the stat list so it stays 0 unless a stat of type 25 arrives.
            GameState.hpBonusBase = 0;
            // The skill block sits between faceStyle and aux in the stream; readSkillDefinitions
            // swallows its own failures, so reading here resumes wherever it stopped.
            readSkillDefinitions(packet);
            GameState.aux = packet.getInputStream().readShort();

            byte slots;
            // One count byte sizes both arrays; all levels are read first, then all ranks, and a
            // negative count throws and ends enterWorld through the outer catch.
            GameState.skillLevels = new byte[slots = packet.getInputStream().readByte()];
            GameState.skillRanks = new byte[slots];

            for (int slot = 0; slot < GameState.skillLevels.length; ++slot)
                GameState.skillLevels[slot] = packet.getInputStream().readByte();

            for (int slot = 0; slot < GameState.skillRanks.length; ++slot)
                GameState.skillRanks[slot] = packet.getInputStream().readByte();

            ((Monster3)World.game).allInfoPacket.clear();
            // A negative count makes the loop below run zero times.
            int index = packet.getInputStream().readByte();

            ItemSlot2 stat;
            for (int i = 0; i < index; ++i) {
                // Each stat is a type byte and an int value; only types up to 4 or from 10 upward
                // enter allInfoPacket, so a type 7 stat is left out of the list but still updates
                // levelRanges and hpBonusBase below.
                if ((stat = new ItemSlot2(packet.getInputStream().readByte(), packet.getInputStream().readInt())).type <= 4 || stat.type >= 10)
                    ((Monster3)World.game).allInfoPacket.add(stat);

                // Row 0 of levelRanges holds stat types and row 1 the matching values; if a type
                // arrives twice, the last value wins.
                for (int s = 0; s < GameState.levelRanges[0].length; ++s)
                    if (stat.type == GameState.levelRanges[0][s])
                        GameState.levelRanges[1][s] = stat.value;

                // The int value is narrowed to short when stored.
                if (stat.type == 25)
                    GameState.hpBonusBase = (short)stat.value;
            }

            // Runs after the whole list so it sees the final hpBonusBase.
            GameState.updateHpBonus();
            GameState.chatLines[0] = Item.formatValue(GameState.levelRanges[1][0], (byte)0);
            GameState.chatLines[1] = Item.formatValue(GameState.levelRanges[1][1], (byte)1);
            // Unlike its neighbours this entry is not formatted: value 2 plus value 2 times value
            // 3 over 1000 in integer math, e.g. 200 and 150 give 200 + 30000 / 1000 = 230.
            GameState.chatLines[2] = new StringBuffer().append(GameState.levelRanges[1][2] + GameState.levelRanges[1][2] * GameState.levelRanges[1][3] / 1000).toString();
            GameState.chatLines[3] = Item.formatValue(GameState.levelRanges[1][4], (byte)1);
            GameState.chatLines[4] = Item.formatValue(GameState.levelRanges[1][5], (byte)1);
            GameState.chatLines[5] = Item.formatValue(GameState.levelRanges[1][6], (byte)1);
            // The equipment ids are optional; a missing value means nothing is worn
            short head;
            try {
                head = packet.getInputStream().readShort();
            } catch (Exception e1) {
                head = -1;
            }

            World.game.equipHead(head);
            int a = 0;

            // Each equipment read is guarded separately; once the stream is exhausted every later
            // read also falls back to -1.
            short body;
            try {
                body = packet.getInputStream().readShort();
            } catch(Exception ex) {
                body = -1;
            }

            World.game.equipBody(body);
            int b = 0;
            short feet;
            try {
                feet = packet.getInputStream().readShort();
            } catch(Exception ex) {
                feet = -1;
            }

            World.game.equipFeet(feet);
            return;
        } catch (Exception e) {
            // Fields assigned before the failure keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * Layout: a count byte, then per skill a UTF name, short cost, short level, a stat count byte
     * and that many type-byte plus int pairs; SkillManager.load runs only after every skill is
     * read, so any failure leaves it unloaded and silently drops the exception.
     */
    public static void readSkillDefinitions(Packet packet) {
        try {
            SkillInfo[] skills;
            SkillInfo[] list = skills = new SkillInfo[packet.getInputStream().readByte()];
            for (int id = 0; id < list.length; ++id) {
                String name = packet.getInputStream().readUTF();
                short cost = packet.getInputStream().readShort();
                short level = packet.getInputStream().readShort();
                ItemSlot2[] stats;
                ItemSlot2[] slots = stats = new ItemSlot2[packet.getInputStream().readByte()];
                for (int i = 0; i < slots.length; ++i)
                    slots[i] = new ItemSlot2(packet.getInputStream().readByte(), packet.getInputStream().readInt());

                // The loop index becomes the skill id.
                skills[id] = new SkillInfo((byte)id, cost, level, name, stats);
            }

            SkillManager.load(skills);
        } catch (Exception e) { }
    }

    public final void readDialog2(Packet packet) {
        // When the current screen equals the target screen, both dialog references are cleared and
        // nothing is read from the packet.
        if (GameState3.currentScreen == GameState3.targetScreen) {
            GameState3.currentDialog = null;
            GameState3.pendingDialog = null;
            return;
        }

        try {
            cachedId = packet.getInputStream().readShort();
            byte kind = packet.getInputStream().readByte();
            String title = packet.getInputStream().readUTF();
            String message = packet.getInputStream().readUTF();
            ObjectList options = new ObjectList();

            // Each option carries a UTF label, an id byte and a figure byte, read in that order.
            byte optionCount = packet.getInputStream().readByte();
            for (int option = 0; option < optionCount; ++option) {
                String label = packet.getInputStream().readUTF();
                byte id = packet.getInputStream().readByte();
                // The menu item is given this handler instance as its last argument.
                MenuItem menuItem = new MenuItem(label, 0, id, this);
                byte figureId;
                // A negative figure byte means the option gets no figure; otherwise an Item of
                // type 100 with that id is attached.
                if ((figureId = packet.getInputStream().readByte()) >= 0) {
                    byte figure = figureId;
                    MenuItem withFigure = menuItem;
                    withFigure.setFigure(new Item((byte)100, figure, (short)0));
                    menuItem = withFigure;
                }

                options.add(menuItem);
            }

            // The kind byte picks the presentation: 0 and 2 open a menu with the flag true or
            // false, 1 a text dialog, 3 a choice list; any other kind reads the options but shows
            // nothing.
            if (kind == 0)
                GameState3.openMenu(message, options, true);
            else if (kind == 1) {
                Dialog5 dialog = new Dialog5();
                // Kind 1 shows only text, with message passed first and title second; the options
                // read above are not passed on.
                dialog.setTitleAndBody(message, title);
                GameState3.showDialog(dialog);
            } else if (kind == 2)
                GameState3.openMenu(message, options, false);
            else if (kind == 3) {
                // Kind 3 alone carries an extra int, read after all options.
                GameState3.openChoices(message, false, packet.getInputStream().readInt(), options);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops come first, each as short category, byte type, short id, byte stack and UTF name; then
     * the killed actor's id and kind and a fallback actor id, which locate the point the drops
     * spread from.
     */
    public static void readDropEffects(Packet packet) {
        try {
            ObjectList drops = new ObjectList();

            byte dropCount = packet.getInputStream().readByte();

            for (int i = 0; i < dropCount; ++i) {
                short category = packet.getInputStream().readShort();
                byte type = packet.getInputStream().readByte();
                short id = packet.getInputStream().readShort();
                byte stack = packet.getInputStream().readByte();
                String name = packet.getInputStream().readUTF();

                Item item;
                (item = new Item(type, category, id, name, (byte)0)).slotIndex = stack;

                drops.add(item);
            }

            short killedId = packet.getInputStream().readShort();
            byte killedKind = packet.getInputStream().readByte();
            short cachedId = packet.getInputStream().readShort();

            int centerX = 0;
            int centerY = 0;
            Actor killedActor;
            // The killed actor is looked up with its own kind; the fallback id is looked up with
            // kind 0.
            if ((killedActor = Actor.findActor(killedId, killedKind)) != null) {
                centerX = killedActor.posX;
                centerY = killedActor.posY;
            } else if ((killedActor = Actor.findActor(cachedId, (byte)0)) != null) {
                centerX = killedActor.posX;
                centerY = killedActor.posY;
            }

            // If neither actor is found the centre stays at (0,0) and nothing is spawned; an actor
            // actually standing at (0,0) gives the same result.
            if (centerX == 0 && centerY == 0)
                return;

            int radius;
            int offset;
            int randomOffset;

            // Up to three drops are created at the centre with no separate target point.
            if(drops.size() <= 3) {
                for (int i = 0; i < drops.size(); ++i) {
                    Item drop = (Item)drops.get(i);
                    World.addEntity(new DamageText(drop.itemId, drop.category, drop.baseName, centerX, centerY, drop.typeId, drop.slotIndex));
                }
                return;
            }

            // Larger drops are spread over rings of growing radius around the center
            randomOffset = GameMath.randomBelow(offset = 45);
            // Ring layout by drop index: 0 to 7 at radius 40 with 45 degree steps, 8 to 19 at 60
            // with 30, 20 to 35 at 80 with 22, 36 onward at 100 with 15; eight times 45 and twelve
            // times 30 both cover 360 degrees. Each ring starts at a random angle below its step.
            radius = 40;
            int index = 0;

            while (true) {
                if (index >= drops.size())
                    return;

                if (index == 8) {
                    radius = 60;
                    offset = 30;
                    randomOffset = GameMath.randomBelow(30);
                } else if (index == 20) {
                    radius = 80;
                    offset = 22;
                    randomOffset = GameMath.randomBelow(22);
                } else if (index == 36) {
                    radius = 100;
                    offset = 15;
                    randomOffset = GameMath.randomBelow(15);
                }

                // The trigonometric result times the radius is divided by 1000 before it is added
                // to the centre.
                int x = centerX + GameMath.cos(GameMath.normalizeAngle(randomOffset)) * radius / 1000;
                int y = centerY + GameMath.sin(GameMath.normalizeAngle(randomOffset)) * radius / 1000;

                Item drop = (Item)drops.get(index);
                // Here the entity gets both the centre and its ring position, unlike the
                // small-drop case.
                World.addEntity(new DamageText(drop.itemId, drop.category, drop.baseName, centerX, centerY, drop.typeId, drop.slotIndex, x, y));
                randomOffset += offset;
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads attacker id and kind, then target id; the attacker must be a DamageText, and any other
     * actor type throws a cast exception that is silently dropped.
     */
    public static void readAttackHit(Packet packet) {
        try {
            short attackId = packet.getInputStream().readShort();
            byte attackKind = packet.getInputStream().readByte();
            short targetId = packet.getInputStream().readShort();
            Actor target;
            DamageText attack;
            if ((attack = (DamageText)Actor.findActor(attackId, attackKind)) == null || attack.isRemoved())
                return;

            // A missing or removed target marks the attack dead instead of showing a hit.
            if ((target = Actor.findActor(targetId, (byte)0)) == null || target.isRemoved()) {
                attack.dead = true;
                return;
            }

            // Hits on the local player end tutorial step 9 if it is selected and remove every step
            // of kind 8.
            if (target == World.game) {
                if(World.lastSelect == 9)
                    TutorialStep.setActive(false);

                TutorialStep.removeStepsOfKind(8);
            }

            if (!GameState3.showAll || target == World.game) {
                // Text choice: attack type 4 with effect code 5 shows hitIcon with style 10; types
                // 3 or 4 with a positive effect code use the negated code as style; everything
                // else uses style 5.
                if (attack.attackType == 4 && attack.effectCode == 5)
                    World.addTextWithIcon(attack.name, target.posX, target.posY - target.height / 2, (byte)10, hitIcon, 0);
                else if ((attack.attackType == 3 || attack.attackType == 4) && attack.effectCode > 0)
                    World.addText(attack.name, target.posX, target.posY - target.height / 2, (byte)-attack.effectCode);
                else
                    World.addText(attack.name , target.posX, target.posY - target.height / 2, (byte)5);
            }

            attack.attacker = target;
            // Quest progress counts only for attacks of kind 5 that hit the local player.
            if (target == World.game && attackKind == 5) {
                // Count the hit towards the first matching kill objective of an active quest
                short skillCode = attack.skillCode;
                Quest quest;
                Quest matchedQuest = null;
                boolean found = false;

                // Among active quests (state 1), a quest with an unfinished kind 2 objective for
                // this skillCode replaces the current match when its kind is lower or equal, and a
                // kind 1 quest stops the search; e.g. matches of kinds 3, 2 and 1 in turn end with
                // the kind 1 quest.
                for (int questIndex = 0; questIndex < GameState.questList.size() && !found; ++questIndex) {
                    if ((quest = (Quest)GameState.questList.get(questIndex)).state == 1
                        && (matchedQuest == null || matchedQuest.kind >= quest.kind)) {
                        for (int index = 0; index < quest.questTypes.size(); ++index) {
                            QuestProgress prog;
                            if ((prog = (QuestProgress)quest.questTypes.get(index)).kind == 2
                                && prog.questId == skillCode && prog.progress < prog.maxProgress) {
                                matchedQuest = quest;
                                if (quest.kind == 1)
                                    found = true;

                                break;
                            }
                        }
                    }
                }

                // Only the first unfinished matching objective of the chosen quest is raised, by
                // one.
                if (matchedQuest != null)
                    for (int index = 0; index < matchedQuest.questTypes.size(); ++index) {
                        QuestProgress prog;
                        if ((prog = (QuestProgress)matchedQuest.questTypes.get(index)).kind == 2
                            && prog.questId == skillCode && prog.progress < prog.maxProgress) {
                            prog.progress++;
                            break;
                        }
                    }
            }
        } catch (Exception e) { }
    }

    /**
     * Only runs while worldState is 7; otherwise the packet is left unread.
     */
    public static void readWeaponSelect(Packet packet) {
        try {
            if (Config.worldState != 7)
                return;

            short actorId = packet.getInputStream().readShort();
            byte actorKind = packet.getInputStream().readByte();
            byte effectKind = packet.getInputStream().readByte();
            Actor actor;
            StatusEffect effect = null;
            // The first StatusEffect in vecBigBoss with the given effectKind becomes the actor's
            // active effect; with no match the actor is marked dead instead.
            if ((actor = (DamageText)Actor.findActor(actorId, actorKind)) != null && !actor.isRemoved()) {
                for (int i = 0; i < World.vecBigBoss.size(); i++) {
                    StatusEffect candidate;
                    if ((candidate = (StatusEffect)World.vecBigBoss.get(i)).effectKind == effectKind) {
                        effect = candidate;
                        break;
                    }
                }

                if (effect != null)
                    actor.activeEffect = effect;
                else
                    actor.dead = true;

                return;
            }
        } catch (Exception e) { }
    }

    /**
     * The local player, a missing actor and one already dead are left untouched; otherwise the
     * actor is marked dead with stun set to 2.
     */
    public static void readRemoveTarget(Packet packet) {
        try {
            short actorId = packet.getInputStream().readShort();
            byte actorKind = packet.getInputStream().readByte();
            Actor actor;
            if ((actor = Actor.findActor(actorId, actorKind)) == World.game)
                return;

            if (actor == null || ((Actor)actor).dead)
                return;

            ((Actor)actor).dead = true;
            ((Actor)actor).stun = 2;
        } catch (Exception e) {
                Exception caught = e;
                e.printStackTrace();
        }
    }
}
