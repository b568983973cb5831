/*
 * Applies server packets to client state: experience popups, two stat values, the local player's
 * entry and character data, group lists, dialogs, dropped-item effects, monster hits with quest
 * progress, weapon changes and deaths. Every handler reads its fields from stream.getInput() in a
 * fixed order and swallows exceptions, so a short or malformed packet leaves state updated only up
 * to the failing read. The handlers share static state, chiefly GameScreen.world as the local
 * player, plus GameState and Player fields. handlePlayerEnter calls handleGroupList partway
 * through its reads, so the group block must sit at that point in the entry packet.
 */
package game11;

/**
 * handlePlayerEnter and handleDialog are instance methods; handleDialog passes this handler to
 * every option Button it creates.
 */
public final class PacketHandler extends BaseHandler
{

    private short[][] bonusTableC = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    private short[][] attackFrameIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public ByteStream packet = null;
    public static byte currentServer;
    /**
     * Set from the first short of each dialog packet, and static, so each new dialog overwrites
     * the value left by the previous one.
     */
    private static short counter;

//guiXp gein
    public static void handleXpGain(ByteStream stream) {
        try {
            short id;
            Enemy target;
            // The id is looked up with kind 0; an unknown or dead target returns before the
            // remaining fields are read.
            if ((target = Enemy.findById((id = stream.getInput().readShort()), (byte) 0)) == null || target.isDead()) {
                return;
            }
            // For kind 100 the short is stored as defense; for any other kind it is stored as
            // speed.
            if (target.kind == 100) {
                target.defense = stream.getInput().readShort();
            } else {
                target.speed = stream.getInput().readShort();
            }
            int xpGained = stream.getInput().readInt();
            // When showOthers is true, only the local player's gains get a popup. The text is
            // drawn at posY - height, above the sprite, using style byte 1.
            if (!GameState.showOthers || target == GameScreen.world) {
                GameScreen.showText(new StringBuffer(String.valueOf(xpGained)).append("xp").toString(), target.posX, target.posY - target.height, (byte) 1);
            }


            // The chat entry needs both the local player and unusedFlag; a gain of 250 appends
            // "+Xp: " with the text "250".
            if (target != GameScreen.world || !GameScreen.unusedFlag) {
            return;
            }
            GameState.chat.add(Strings.xpTitle, "+Xp: ", new StringBuffer().append(xpGained).toString(), (byte) 1, false);
            return;

        } catch (Exception ex) {
        }

    }

//guiXp du skill
    public static void handleSkillXpGain(ByteStream stream) {
        try {
            short id;
            Enemy target;
            if ((target = Enemy.findById((id = stream.getInput().readShort()), (byte) 0)) == null || target.isDead()) {
                return;
            }
            int xpGained = stream.getInput().readInt();
            if (!GameState.showOthers || target == GameScreen.world) {
                GameScreen.showText(new StringBuffer(String.valueOf(xpGained)).append("xp").toString(), target.posX, target.posY - target.height, (byte) 24);
            }

            if (target != GameScreen.world || !GameScreen.unusedFlag) {
                return;
            }
            GameState.chat.add(Strings.xpTitle, "+XpSkill: ", new StringBuffer().append(xpGained).toString(), (byte) 1, false);
            return;

        } catch (Exception ex) {
        }

    }

    /**
     * Two ints go into statA and then statB; if the second read fails, statA keeps its new value.
     */
    public static void handleStatsUpdate(ByteStream stream) {
        try {
            Format.statA = stream.getInput().readInt();
            Format.statB = stream.getInput().readInt();
            return;

        } catch (Exception ex) {
        }

    }

    // Player entry: on first entry resets the client state, then reads the player's data
    public final void handlePlayerEnter(ByteStream stream) {
        try {
            // A null world marks the first entry: only then is client state reset and the initial
            // requests sent. Later entries skip straight to rereading the character fields into
            // the existing object.
            if (GameScreen.world == null) {
                // The new player is added to GameScreen.players before any of its fields are read,
                // so it is listed even if the reads below fail.
                GameScreen.world = new Player();
                Log.setCredentials(GameState.session.account.get(), GameState.session.password.get());
                GameScreen.players.add(GameScreen.world);
                GameState.chat.history.clear();
                Player.partyList.clear();
                Player.partyIds = new short[0];
                GameState.board.cursor = 0;
                GameState.board.reset();
                GameState.board.items.clear();
                Colors.cursorSheet.release();
                Colors.iconSheet.release();
                Colors.frameSheet = null;
                Colors.tileSheet = null;
                Colors.fontSheet = null;
                Colors.uiSheet = null;
                Cache.entries = null;
                Format.dataFormat.reset();
                Format.pageIndex = 0;
                Player.eventList.clear();
                Player.chestItems.clear();
                Player.inventory.clear();
                Player.clanInventory.clear();
                Player.recentIds = null;
                Player.lastMode = 0;
                Player.paused = false;
                Player.clockTime = 0L;
                Anchor.anchorX.set(0);
                Anchor.anchorY.set(0);
                Anchor.anchorWidth.set(0);
                Anchor.anchorHeight.set(0);
                Format.modeFlag = 0;
                GameScreen.roundState = -1;
                GameScreen.commandQueue = null;
                // The system message is added after the chat history was cleared, so it becomes
                // the first line; the view then scrolls to 0 and refreshes.
                GameState.chat.add(Strings.systemTitle, "", Strings.systemMessage, (byte) 1, false);
                GameState.chat.scrollTo(0);
                GameState.chat.refresh();
                GameScreen.readyCount = 0;
                InventoryPanel.initialized = false;
                Player.autoTargetOn = true;
                Player.autoSkillOn = true;
                Player.targetState = 1;
                Player.moveState = 0;
                Player.lastDir = -1;
                // The trade slots are cleared in place, so the array's length is kept.
                for (int i = 0; i < Player.tradeSlots.length; i++) {
                    Player.tradeSlots[i] = null;
                }
                GameScreen.world.targetRef = null;
                GameState.pendingRequest = null;
                SettingsPanel.items = null;
                UpgradeSkillScreen.instance = null;
                Player.setCombatFlag(false);
                // Eight field-less requests go out with first byte 0 and second bytes 1, 8, 2, 3,
                // 4, 5, 6, 7, in that order.
                NetSender.instance().send((byte) 0, (byte) 1, null);
                NetSender.instance().send((byte) 0, (byte) 8, null);
                NetSender.instance().send((byte) 0, (byte) 2, null);
                NetSender.instance().send((byte) 0, (byte) 3, null);
                NetSender.instance().send((byte) 0, (byte) 4, null);
                NetSender.instance().send((byte) 0, (byte) 5, null);
                NetSender.instance().send((byte) 0, (byte) 6, null);
                NetSender.instance().send((byte) 0, (byte) 7, null);
                // A stunned value of 1 shows the save notice once, on first entry only.
                if (Player.stunned == 1) {
                    Colors.showNotice(Strings.saveNotice, Fonts.normalFont);
                }
            }
            ((Enemy) GameScreen.world).spriteId = stream.getInput().readShort();
            // The name follows the sprite-id short. The order continues: four ints for hp, maxHp,
            // mp and maxMp, four shorts, an int for luck, then bytes and ints. world is cast to
            // Enemy and later to AiPlayer, so its object must be both for these reads to finish.
            GameScreen.world.name = stream.getInput().readUTF();
            Log.setName(GameScreen.world.name);
            GameScreen.world.hp = stream.getInput().readInt();
            GameScreen.world.maxHp = stream.getInput().readInt();
            GameScreen.world.mp = stream.getInput().readInt();
            GameScreen.world.maxMp = stream.getInput().readInt();
            GameScreen.world.kind = stream.getInput().readShort();
            GameScreen.world.speed = stream.getInput().readShort();
            GameScreen.world.attackPower = stream.getInput().readShort();
            GameScreen.world.defense = stream.getInput().readShort();
            GameScreen.world.luck = stream.getInput().readInt();
            ((Enemy) GameScreen.world).bodyType = stream.getInput().readByte();
            // spawned is set partway through, so a later failing read still leaves the player
            // marked spawned.
            GameScreen.world.spawned = true;
            GameScreen.world.xp = stream.getInput().readInt();
            Player.maxTargets = stream.getInput().readShort();
            ((Enemy) GameScreen.world).faceType = stream.getInput().readByte();
            // This byte is read and discarded so that mapMode and hairType line up with their
            // positions in the packet.
            stream.getInput().readByte();
            Player.mapMode = stream.getInput().readByte();
            ((Enemy) GameScreen.world).hairType = stream.getInput().readByte();
            // The bonus is reset before the item loop, so it stays 0 unless a stack of type 25
            // arrives.
            Player.baseSpeedBonus = 0;
            // The group block is embedded at this point. handleGroupList catches its own errors,
            // so reading resumes wherever that block stopped.
            handleGroupList(stream);
            Player.counter = stream.getInput().readShort();
            byte bankCount;
            // A single count sizes both arrays: all level bytes are read first, then all flag
            // bytes. A negative count throws and ends the handler through the outer catch.
            Player.bankLevels = new byte[(bankCount = stream.getInput().readByte())];
            Player.flags = new byte[bankCount];
            for (int i = 0; i < Player.bankLevels.length; i++) {
                Player.bankLevels[i] = stream.getInput().readByte();
            }
            for (int i = 0; i < Player.flags.length; i++) {
                Player.flags[i] = stream.getInput().readByte();
            }
            ((AiPlayer) GameScreen.world).allInfoList.clear();
            byte itemCount = stream.getInput().readByte();
            for (int i = 0; i < itemCount; i++) {
                ItemStack2 stack;
                // Stacks of types 5 to 9 are left out of allInfoList, but they are still matched
                // against levelTable below.
                if ((stack = new ItemStack2(stream.getInput().readByte(), stream.getInput().readInt())).type <= 4 || stack.type >= 10) {
                    ((AiPlayer) GameScreen.world).allInfoList.add(stack);
                }
                // Row 0 of levelTable holds stack types and row 1 their values. If
                // levelTable[0][2] is 7, a type-7 stack with value 300 sets levelTable[1][2] to
                // 300.
                for (int j = 0; j < Player.levelTable[0].length; j++) {
                    if (stack.type == Player.levelTable[0][j]) {
                        Player.levelTable[1][j] = stack.value;
                    }
                }
                if (stack.type == 25) {
                    // The int value is narrowed to short.
                    Player.baseSpeedBonus = (short) stack.value;
                }
            }
            // Bonuses are recomputed only after every stack has been applied.
            Player.updateBonuses();
            Player.chatLines[0] = GameItem.formatValue(Player.levelTable[1][0], (byte) 0);
            Player.chatLines[1] = GameItem.formatValue(Player.levelTable[1][1], (byte) 1);
            // Row-1 entry 3 acts as a per-mille bonus on entry 2. With 500 and 200 the line reads
            // 500 + 100000 / 1000 = 600, and integer division drops any fraction.
            Player.chatLines[2] = new StringBuffer().append(Player.levelTable[1][2] + ((Player.levelTable[1][2] * Player.levelTable[1][3]) / 1000)).toString();
            Player.chatLines[3] = GameItem.formatValue(Player.levelTable[1][4], (byte) 1);
            Player.chatLines[4] = GameItem.formatValue(Player.levelTable[1][5], (byte) 1);
            Player.chatLines[5] = GameItem.formatValue(Player.levelTable[1][6], (byte) 1);
            short slotA, slotB, slotC;
            // The three trailing shorts are optional. Any read that throws, for example at the end
            // of the data, falls back to -1, and the setter is still called with that value.
            try {
                slotA = stream.getInput().readShort();
            } catch (Exception ex) {
                slotA = -1;
            }
            GameScreen.world.setSlotA(slotA);
            int i = 0;
            try {
                slotB = stream.getInput().readShort();
            } catch (Exception ex) {
                slotB = -1;
            }
            GameScreen.world.setSlotB(slotB);
            int j = 0;
            try {
                slotC = stream.getInput().readShort();
            } catch (Exception ex) {
                slotC = -1;
            }
            GameScreen.world.setSlotC(slotC);
            return;
        } catch (Exception ex) {
            Exception e2 = ex;
            ex.printStackTrace();
        }
    }

    // Reads the list of groups, each with its item stacks
    public static void handleGroupList(ByteStream stream) {
        try {
            byte groupCount;
            // Each group reads a UTF name, a short icon, a short of flags and a byte stack count,
            // then a byte type and an int value for each stack.
            Group[] groups = new Group[(groupCount = stream.getInput().readByte())];
            for (int i = 0; i < groupCount; i++) {
                String name = stream.getInput().readUTF();
                short iconId = stream.getInput().readShort();
                short flags = stream.getInput().readShort();
                byte itemCount;
                ItemStack2[] stacks = new ItemStack2[(itemCount = stream.getInput().readByte())];
                for (int j = 0; j < stacks.length; j++) {
                    stacks[j] = new ItemStack2(stream.getInput().readByte(), stream.getInput().readInt());
                }
                // The loop index becomes the group's byte id, so ids follow packet order starting
                // at 0.
                groups[i] = new Group((byte) i, iconId, flags, name, stacks);
            }
            // setGroups runs only when every group has parsed; on any failure the existing groups
            // stay unchanged.
            GroupManager.setGroups(groups);
            return;
        } catch (Exception ex) {
            return;
        }
    }

//gui ventana dialogo
    public final void handleDialog(ByteStream stream) {
        // On the idle screen both dialog slots are cleared and nothing is read from the packet.
        if (GameState.currentScreen == GameState.idleScreen) {
            GameState.dialogA = null;
            GameState.dialogB = null;
            return;
        }
        try {
            counter = stream.getInput().readShort();
            byte kind = stream.getInput().readByte();
            String title = stream.getInput().readUTF();
            String body = stream.getInput().readUTF();
            ObjectList options = new ObjectList();
            byte optionCount = stream.getInput().readByte();
            for (int i = 0; i < optionCount; i++) {
                // Java evaluates arguments left to right, so each option reads its UTF label
                // before its byte, and the tag byte comes after both.
                Button button = new Button(stream.getInput().readUTF(), 0, stream.getInput().readByte(), this);
                byte tag;
                // A negative tag means no icon; any tag of 0 or more becomes a GameItem of kind
                // 100 shown on the button.
                if ((tag = stream.getInput().readByte()) >= 0) {
                    button.setIcon(new GameItem((byte) 100, tag, (short) 0));
                }
                options.add(button);
            }
            // Kinds 0 and 2 both open the option list and differ only in the boolean flag. Kind 1
            // shows a plain dialog with body and title and discards the options. Kind 3 reads one
            // more int after the options. Any other kind shows nothing.
            if (kind == 0) {
                GameState.openList(body, options, true);
            } else if (kind == 1) {
                Dialog dialog = new Dialog();
                dialog.init(body, title);
                GameState.showDialog(dialog);
            } else if (kind == 2) {
                GameState.openList(body, options, false);
            } else if (kind == 3) {
                GameState.openList(body, false, stream.getInput().readInt(), options);
            }
            return;
        } catch (Exception ex) {
            Exception e2 = ex;
            ex.printStackTrace();
            return;
        }
    }

    // Spawns dropped items around the target, or around the source when the target is gone
    public static void handleDropItems(ByteStream stream) {
        try {
            int angle, spread, step, offX, offY;
            ObjectList items = new ObjectList();
            // Each item reads a short code, a byte kind, a short value, a byte tier and a UTF
            // label, and the tier is stored as the item's iconRow.
            byte count = stream.getInput().readByte();
            for (int i = 0; i < count; i++) {
                short code = stream.getInput().readShort();
                byte kind = stream.getInput().readByte();
                short value = stream.getInput().readShort();
                byte tier = stream.getInput().readByte();
                String label = stream.getInput().readUTF();
                GameItem item;
                (item = new GameItem(kind, code, value, label, (byte) 0)).iconRow = tier;
                items.add(item);
            }
            // After the items come the target id and kind, then a source id that is looked up with
            // kind 0.
            short targetId = stream.getInput().readShort();
            byte targetKind = stream.getInput().readByte();
            short sourceId = stream.getInput().readShort();
            Enemy target = null;
            Enemy other = null;
            int baseX = 0;
            int baseY = 0;
            // Effects are placed at the target's position, or at the source's position when the
            // target is not found.
            if ((target = Enemy.findById(targetId, targetKind)) != null) {
                baseX = target.posX;
                baseY = target.posY;
            } else if ((other = Enemy.findById(sourceId, (byte) 0)) != null) {
                baseX = other.posX;
                baseY = other.posY;
            }
            // A position of (0, 0) is treated as "not found", so an entity standing exactly at the
            // origin also gets no effects.
            if (baseX == 0 && baseY == 0) {
                return;
            }
            // Up to three items all spawn at the base point with no spread offset.
            if (items.size() <= 3) {
                for (int i = 0; i < items.size(); i++) {
                    GameItem item = (GameItem) items.get(i);
                    FlyingSprite sprite;
                    GameScreen.addEffect(sprite = new FlyingSprite(item.level, item.itemType, item.baseName, baseX, baseY, item.itemId, item.iconRow));
                }
                return;
            }
            // Larger drops are laid out on widening rings with a smaller angle step
            spread =40;
            step = 45;
            // The rings fill as follows: items 0 to 7 sit at radius 40, 45 degrees apart (8 × 45 =
            // 360); items 8 to 19 at 60, 30 apart; items 20 to 35 at 80, 22 apart; and items from
            // 36 on at 100, 15 apart. Each ring starts at a random angle.
            angle = MathUtil.randomBelow(45);
            for (int i = 0; i < items.size(); i++) {
                if (i == 8) {
                    spread = 60;
                    step = 30;
                    angle = MathUtil.randomBelow(30);
                } else if (i == 20) {
                    spread = 80;
                    step = 22;
                    angle = MathUtil.randomBelow(22);
                } else if (i == 36) {
                    spread = 100;
                    step = 15;
                    angle = MathUtil.randomBelow(15);
                }
                // The sine and cosine results are divided by 1000, so they are treated as values
                // scaled by 1000; a sine of 1000 at radius 40 puts the item 40 units from baseX.
                offX = baseX + ((MathUtil.sin(MathUtil.normalizeAngle(angle)) * spread) / 1000);
                offY = baseY + ((MathUtil.cos(MathUtil.normalizeAngle(angle)) * spread) / 1000);
                GameItem item = (GameItem) items.get(i);
                FlyingSprite sprite;
                // Each sprite starts at the base point and is given the ring offset as its second
                // position.
                GameScreen.addEffect(sprite = new FlyingSprite(item.level, item.itemType, item.baseName, baseX, baseY, item.itemId, item.iconRow, offX, offY));
                angle += step;
            }
            return;
        } catch (Exception ex) {
            Exception e2 = ex;
            ex.printStackTrace();
            return;
        }
    }

//gui acertou monstro
    public static void handleMonsterHit(ByteStream stream) {
        try {
            // The target id and kind are read, then the attacker id, which is looked up with kind
            // 0.
            short targetId = stream.getInput().readShort();
            byte kind = stream.getInput().readByte();
            short attackerId = stream.getInput().readShort();
            Enemy target = null;
            Enemy attacker = null;
            // A target that is missing or dead returns at once. The result is cast to
            // FlyingSprite, so a target of another type throws, and the catch also returns
            // quietly.
            if ((target = (FlyingSprite) Enemy.findById(targetId, kind)) == null || target.isDead()) {
                return;
            }
            // A missing or dead attacker skips everything below and marks the target dead at the
            // end of the method.
            if ((attacker = Enemy.findById(attackerId, (byte) 0)) != null && !attacker.isDead()) {
                if (attacker == GameScreen.world) {
                    // Round state 9 forwards the hit to the tutorial; step 8 is dismissed on every
                    // hit by the local player.
                    if (GameScreen.roundState == 9) {
                        TutorialStep.handleAction(false);
                    }
                    TutorialStep.dismissStep(8);
                }
                if (!GameState.showOthers || attacker == GameScreen.world) {
                    // The text is the target's name, drawn at half the attacker's height. Effect 4
                    // with value 5 uses colored style 10. Effects 3 or 4 with a positive value use
                    // the negated value as the style, so value 3 gives style -3. Anything else
                    // uses style 5.
                    if (target.effectType == 4 && target.effectValue == 5) {
                        GameScreen.showTextColored(target.name, attacker.posX, attacker.posY - (attacker.height / 2), (byte) 10, defaultColor, 0);
                    } else if ((target.effectType == 3 || target.effectType == 4) && target.effectValue > 0) {
                        GameScreen.showText(target.name, attacker.posX, attacker.posY - (attacker.height / 2), (byte) (-target.effectValue));
                    } else {
                        GameScreen.showText(target.name, attacker.posX, attacker.posY - (attacker.height / 2), (byte) 5);
                    }
                }
                target.attacker = attacker;
                // Quest progress counts only for hits by the local player on kind 5 targets,
                // matched by the target's skillId.
                if (attacker == GameScreen.world && kind == 5) {
                    short skillId = target.skillId;
                    QuestEntry chosen = null;
                    int found = 0;
                    // Only stage-1 quests are candidates. A candidate replaces the current choice
                    // when its type is less than or equal to the current choice's type. So among
                    // matching quests of types 3 and then 2, the type-2 quest wins, and a matching
                    // type-1 quest ends the search.
                    for (int i = 0; i < Player.questList.size() && found == 0; i++) {
                        QuestEntry candidate;
                        if ((candidate = (QuestEntry) Player.questList.get(i)).stage == 1 && (chosen == null || chosen.type >= candidate.type)) {
                            for (int j = 0; j < candidate.typeList.size(); j++) {
                                QuestState state1;
                                // A state matches when its type is 2, its questId equals the skill
                                // id, and it still has stages left.
                                if ((state1 = (QuestState) candidate.typeList.get(j)).type == 2 && state1.questId == skillId && state1.stage < state1.stageCount) {
                                    chosen = candidate;
                                    if (candidate.type == 1) {
                                        found = 1;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (chosen != null) {
                        // Only the first matching state of the chosen quest advances, by exactly
                        // one stage.
                        for (int i = 0; i < chosen.typeList.size(); i++) {
                            QuestState state1;
                            if ((state1 = (QuestState) chosen.typeList.get(i)).type == 2 && state1.questId == skillId && state1.stage < state1.stageCount) {
                                state1.stage++;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Reached only when the attacker is missing or dead.
            target.dead = true;
            return;
        } catch (Exception ex) {
            return;
        }
    }

//gui equipamento troca
    public static void handleEquipChange(ByteStream stream) {
        try {
            Weapon found = null;
            // The packet is ignored unless modeFlag is 7, and this check happens before any field
            // is read.
            if (Format.modeFlag != 7) {
                return;
            }
            short targetId = stream.getInput().readShort();
            byte kind = stream.getInput().readByte();
            byte weaponType = stream.getInput().readByte();
            Enemy target = null;
            if ((target = (FlyingSprite) Enemy.findById(targetId, kind)) != null && !target.isDead()) {
                // The weapon is the first widget whose typeId equals the packet's byte, and every
                // entry scanned is cast to Weapon.
                for (int i = 0; i < GameScreen.widgets.size(); i++) {
                    Weapon candidate;
                    if ((candidate = (Weapon) GameScreen.widgets.get(i)).typeId == weaponType) {
                        found = candidate;
                        break;
                    }
                }
                if (found != null) {
                    target.weapon = found;
                    return;
                }
                // A target found alive but with no matching weapon is marked dead.
                target.dead = true;
                return;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

//gui entidades morre
    public static void handleEntityDeath(ByteStream stream) {
        try {
            Enemy target;
            // The id short is read before the kind byte. The local player is never marked dead by
            // this packet.
            if ((target = Enemy.findById(stream.getInput().readShort(), stream.getInput().readByte())) == GameScreen.world) {
                return;
            }
            // An already dead target is skipped, so its existing deathState is not overwritten.
            if (target == null || target.dead) {
                return;
            }
            target.dead = true;
            target.deathState = 2;
            return;
        } catch (Exception ex) {
            Exception e2 = ex;
            ex.printStackTrace();
            return;
        }
    }
}
