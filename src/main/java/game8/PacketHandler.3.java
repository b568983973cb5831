package game8;

public final class PacketHandler extends Widget {
    private short[][] frameIds = {{ 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, { 192, 193, 194 }};
    private short[][] attackFrames = {{ 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 }, { 224, 225, 226 }};

    public Packet connection = null;
    public static byte mode;
    private static short lastSlot;

    public static void handleXp(Packet packet) {
        try {
            short id = packet.getInputStream().readShort();
            Unit actor = Unit.findUnit(id, (byte) 0);
            // Unknown or dead units end the handling early and the rest of the packet is left
            // unread.
            if (actor == null || actor.isDead()) {
                return;
            }
            // Units of kind 100 store the short in extraValue2 and all other kinds store it in
            // hp2. The short is read either way, so the xp int that follows stays aligned.
            if (actor.kind == 100) {
                actor.extraValue2 = packet.getInputStream().readShort();
            } else {
                actor.hp2 = packet.getInputStream().readShort();
            }
            int xp = packet.getInputStream().readInt();
            // In silent mode, floating text is still shown for the local player.
            if (!GameState.silent || actor == GameScreen2.ackInput) {
                GameScreen2.addText(new StringBuffer(String.valueOf(xp)).append("xp").toString(),
                        actor.x, actor.y - actor.height, (byte) 1);
            }
            if (actor == GameScreen2.ackInput && GameScreen2.showXp) {
                GameState.chatBox.addMessage(Strings.xpChannel, "+Xp: ",
                        new StringBuffer().append(xp).toString(), (byte) 1, false);
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handleSkillXp(Packet packet) {
        try {
            short id = packet.getInputStream().readShort();
            Unit actor = Unit.findUnit(id, (byte) 0);
            if (actor == null || actor.isDead()) {
                return;
            }
            int xp = packet.getInputStream().readInt();
            if (!GameState.silent || actor == GameScreen2.ackInput) {
                GameScreen2.addText(new StringBuffer(String.valueOf(xp)).append("xp").toString(),
                        actor.x, actor.y - actor.height, (byte) 24);
            }
            if (actor == GameScreen2.ackInput && GameScreen2.showXp) {
                GameState.chatBox.addMessage(Strings.xpChannel, "+XpSkill: ",
                        new StringBuffer().append(xp).toString(), (byte) 1, false);
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void readStats(Packet packet) {
        try {
            Settings.primaryStat = packet.getInputStream().readInt();
            Settings.secondaryStat = packet.getInputStream().readInt();
        } catch (Exception e) {
            return;
        }
    }

    public final void loadCharacter(Packet packet) {
        try {
            // The first character packet creates the local player and clears leftover session
            // state. Later packets with ackInput already set skip this block and only refresh the
            // fields read below.
            if (GameScreen2.ackInput == null) {
                GameScreen2.ackInput = new Player();
                ResourceLoader.prepare(GameState.loginData.primaryInput.getValue(), GameState.loginData.secondaryInput.getValue());
                GameScreen2.players.add(GameScreen2.ackInput);
                GameState.chatBox.lines.clear();
                Player.recentList.clear();
                Player.allyIds = new short[0];
                GameState.panel.selectedIndex = 0;
                GameState.panel.reset();
                GameState.panel.content.removeAll();
                Cursor.pendingItems.clear();
                Cursor.history.clear();
                Cursor.heldObject = null;
                Cursor.dragSource = null;
                Cursor.dragTarget = null;
                Cursor.selection = null;
                Cache.instance = null;
                Settings.options.reset();
                Settings.activeTab = 0;
                Player.events.clear();
                Player.chest.clear();
                Player.entries.clear();
                Player.records.clear();
                Player.cooldowns = null;
                Player.pendingCount = 0;
                Player.paused = false;
                Player.tickTimer = 0;
                ActionBar.slotOne.setValue(0);
                ActionBar.slotTwo.setValue(0);
                ActionBar.slotThree.setValue(0);
                ActionBar.slotFour.setValue(0);
                Settings.currentMode = 0;
                GameScreen2.pendingMode = -1;
                GameScreen2.fxQueue = null;
                GameState.chatBox.addMessage(Strings.welcomeSender, "", Strings.welcomeMessage, (byte) 1, false);
                GameState.chatBox.scrollTo(0);
                GameState.chatBox.refresh();
                GameScreen2.selectedMenu = 0;
                ItemInfoPanel.initialized = false;
                Player.lastFlag = true;
                Player.autoAttack = true;
                Player.defaultMode = 1;
                Player.mode = 0;
                Player.target = -1;
                for (int i = 0; i < Player.ratings.length; i++) {
                    Player.ratings[i] = null;
                }
                GameScreen2.ackInput.lastTarget = null;
                GameState.mapView = null;
                ToggleMenu.entries = null;
                SkillUpgradeScreen.instance = null;
                Player.setAttacking(false);
                // These requests go out only once, when the player is first created. Each send
                // uses group 0 with a different subcommand.
                Network.getInstance().send((byte) 0, (byte) 1, null);
                Network.getInstance().send((byte) 0, (byte) 8, null);
                Network.getInstance().send((byte) 0, (byte) 2, null);
                Network.getInstance().send((byte) 0, (byte) 3, null);
                Network.getInstance().send((byte) 0, (byte) 4, null);
                Network.getInstance().send((byte) 0, (byte) 5, null);
                Network.getInstance().send((byte) 0, (byte) 6, null);
                Network.getInstance().send((byte) 0, (byte) 7, null);
                if (Player.flag == 1) {
                    Cursor.show(Strings.noticeText, Fonts.defaultFont);
                }
            }
            // Every field after this point is read on each load, and the order of the reads is the
            // packet layout, so the reads must not be reordered. The one-time reset above runs
            // only while ackInput is still null.
            GameScreen2.ackInput.level = packet.getInputStream().readShort();
            GameScreen2.ackInput.name = packet.getInputStream().readUTF();
            ResourceLoader.prepareForName(GameScreen2.ackInput.name);
            GameScreen2.ackInput.hp = packet.getInputStream().readInt();
            GameScreen2.ackInput.maxHp = packet.getInputStream().readInt();
            GameScreen2.ackInput.mp = packet.getInputStream().readInt();
            GameScreen2.ackInput.maxMp = packet.getInputStream().readInt();
            GameScreen2.ackInput.kind = packet.getInputStream().readShort();
            GameScreen2.ackInput.hp2 = packet.getInputStream().readShort();
            GameScreen2.ackInput.extraValue = packet.getInputStream().readShort();
            GameScreen2.ackInput.extraValue2 = packet.getInputStream().readShort();
            GameScreen2.ackInput.gold = packet.getInputStream().readInt();
            GameScreen2.ackInput.sex = packet.getInputStream().readByte();
            GameScreen2.ackInput.statsKnown = true;
            GameScreen2.ackInput.exp = packet.getInputStream().readInt();
            Player.maxStep = packet.getInputStream().readShort();
            GameScreen2.ackInput.classId = packet.getInputStream().readByte();
            // This byte is read and thrown away so that the fields after it stay aligned.
            packet.getInputStream().readByte();
            Player.skipFlag = packet.getInputStream().readByte();
            GameScreen2.ackInput.job = packet.getInputStream().readByte();
            Player.bonusSpeed = 0;
            readClassList(packet);
            Player.counter = packet.getInputStream().readShort();
            // The hotkey count comes from a signed byte. A negative count makes the array
            // allocation throw, which ends up in the outer catch, and nothing after this point
            // gets loaded.
            Player.hotkeys = new byte[packet.getInputStream().readByte()];
            Player.slotFlags = new byte[Player.hotkeys.length];
            for (int i = 0; i < Player.hotkeys.length; i++) {
                Player.hotkeys[i] = packet.getInputStream().readByte();
            }
            for (int i = 0; i < Player.slotFlags.length; i++) {
                Player.slotFlags[i] = packet.getInputStream().readByte();
            }
            ((PartyActor) GameScreen2.ackInput).allInfo.clear();
            int count = packet.getInputStream().readByte();
            for (int i = 0; i < count; i++) {
                ItemEffect itemEffect;
                itemEffect = new ItemEffect(packet.getInputStream().readByte(), packet.getInputStream().readInt());
                // Only types up to 4 and from 10 upward go into allInfo. Types 5 to 9 are still
                // used below for the level table and the speed bonus.
                if (itemEffect.type <= 4 || itemEffect.type >= 10) {
                    ((PartyActor) GameScreen2.ackInput).allInfo.add(itemEffect);
                }
                // Row 0 of levelTable holds effect types and row 1 holds their values. If the same
                // type appears twice in the packet, the later one wins.
                for (int i2 = 0; i2 < Player.levelTable[0].length; i2++) {
                    if (itemEffect.type == Player.levelTable[0][i2]) {
                        Player.levelTable[1][i2] = itemEffect.value;
                    }
                }
                if (itemEffect.type == 25) {
                    Player.bonusSpeed = (short) itemEffect.value;
                }
            }
            Player.updateBonus();
            Player.labels[0] = MainItem.formatValue(Player.levelTable[1][0], (byte) 0);
            Player.labels[1] = MainItem.formatValue(Player.levelTable[1][1], (byte) 1);
            // The base value is raised by a per-mille factor. For example, a base of 200 and a
            // factor of 150 gives 200 + 200*150/1000 = 230. Integer division drops any fraction.
            Player.labels[2] = new StringBuffer().append(Player.levelTable[1][2] + Player.levelTable[1][2] * Player.levelTable[1][3] / 1000).toString();
            Player.labels[3] = MainItem.formatValue(Player.levelTable[1][4], (byte) 1);
            Player.labels[4] = MainItem.formatValue(Player.levelTable[1][5], (byte) 1);
            Player.labels[5] = MainItem.formatValue(Player.levelTable[1][6], (byte) 1);
            // The skill slots are optional at the end of the packet; missing ones become -1.
            short slot1 = -1;
            // Each read fails on its own, so a packet that ends early leaves that slot and every
            // later slot at -1. All three setters are still called.
            try {
                slot1 = packet.getInputStream().readShort();
            } catch (Exception e) {
            }
            GameScreen2.ackInput.setFirstSkill(slot1);
            short slot2 = -1;
            try {
                slot2 = packet.getInputStream().readShort();
            } catch (Exception e) {
            }
            GameScreen2.ackInput.setSecondSkill(slot2);
            short slot3 = -1;
            try {
                slot3 = packet.getInputStream().readShort();
            } catch (Exception e) {
            }
            GameScreen2.ackInput.setThirdSkill(slot3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readClassList(Packet packet) {
        try {
            // This method stops quietly on any read error, and in that case setClasses is not
            // called. The caller then goes on reading from wherever the stream stopped.
            Slot[] classTable = new Slot[packet.getInputStream().readByte()];
            for (int i = 0; i < classTable.length; i++) {
                String className = packet.getInputStream().readUTF();
                short maxLevel = packet.getInputStream().readShort();
                short classCooldown = packet.getInputStream().readShort();
                ItemEffect[] dependencies = new ItemEffect[packet.getInputStream().readByte()];
                for (int j = 0; j < dependencies.length; j++) {
                    dependencies[j] = new ItemEffect(packet.getInputStream().readByte(), packet.getInputStream().readInt());
                }
                // A class's index is its position in this packet. The cast to byte means positions
                // above 127 wrap to negative values.
                classTable[i] = new Slot((byte) i, maxLevel, classCooldown, className, dependencies);
            }
            SkillManager.setClasses(classTable);
        } catch (Exception e) {
            return;
        }
    }

    public final void handleDialog2(Packet packet) {
        // Dialogs that arrive on the login screen are dropped and any open dialog state is
        // cleared. The packet body is not read at all.
        if (GameState.state == GameState.SCREEN_LOGIN) {
            GameState.currentDialog = null;
            GameState.dialogData = null;
            return;
        }
        try {
            // lastSlot is stored before any parsing, so it is updated even if the rest of the
            // dialog fails to parse.
            lastSlot = packet.getInputStream().readShort();
            byte dialogKind = packet.getInputStream().readByte();
            String body = packet.getInputStream().readUTF();
            String title = packet.getInputStream().readUTF();
            ObjectList options = new ObjectList();
            int optionCount = packet.getInputStream().readByte();
            for (int i = 0; i < optionCount; i++) {
                String optionText = packet.getInputStream().readUTF();
                byte optionCommand = packet.getInputStream().readByte();
                Button option = new Button(optionText, 0, optionCommand, this);
                // A negative icon index means the option has no picture.
                byte iconIndex = packet.getInputStream().readByte();
                if (iconIndex >= 0) {
                    option.setPicture(new MainItem((byte) 100, iconIndex, (short) 0));
                }
                options.add(option);
            }
            if (dialogKind == 0) {
                GameState.openList(title, options, true);
                return;
            }
            if (dialogKind == 1) {
                Dialog5 dialog = new Dialog5();
                dialog.setup(title, body);
                GameState.openDialog(dialog);
                return;
            }
            if (dialogKind == 2) {
                GameState.openList(title, options, false);
                return;
            }
            // Only kind 3 reads an extra int after the options. Any other unknown kind reads the
            // whole packet and then shows nothing.
            if (dialogKind == 3) {
                GameState.openQuestion(title, false, packet.getInputStream().readInt(), options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleDrops(Packet packet) {
        try {
            ObjectList items = new ObjectList();
            int itemCount = packet.getInputStream().readByte();
            for (int index = 0; index < itemCount; index++) {
                short itemType = packet.getInputStream().readShort();
                byte itemCategory = packet.getInputStream().readByte();
                short itemFrame = packet.getInputStream().readShort();
                byte itemCount2 = packet.getInputStream().readByte();
                String itemName = packet.getInputStream().readUTF();
                MainItem item = new MainItem(itemCategory, itemType, itemFrame, itemName, (byte) 0);
                item.quantity = itemCount2;
                items.add(item);
            }
            short dropperId = packet.getInputStream().readShort();
            byte dropperType = packet.getInputStream().readByte();
            short playerId = packet.getInputStream().readShort();

            int dropX = 0;
            int dropY = 0;
            Unit dropper = Unit.findUnit(dropperId, dropperType);
            if (dropper != null) {
                dropX = dropper.x;
                dropY = dropper.y;
            } else {
                dropper = Unit.findUnit(playerId, (byte) 0);
                if (dropper != null) {
                    dropX = dropper.x;
                    dropY = dropper.y;
                }
            }
            // The point (0,0) stands for "no position found". A unit standing exactly at the
            // origin also gets its drop skipped.
            if (dropX == 0 && dropY == 0) {
                return;
            }

            // Three items or fewer are spawned at the drop point with no spread target.
            if (items.size() <= 3) {
                for (int index = 0; index < items.size(); index++) {
                    MainItem item = (MainItem) items.get(index);
                    FloatingLabel2 loot = new FloatingLabel2(item.category, item.itemId, item.iconFrame, dropX, dropY, item.title, item.quantity);
                    GameScreen2.addFloater(loot);
                }
                return;
            }

            // Larger drops are spread over growing rings around the drop point.
            int orbitRadius = 40;
            int angleStep = 45;
            // A random start angle inside one step keeps each ring from always lining up the same
            // way.
            int currentAngle = MathUtils.randomBelow(angleStep);
            for (int index = 0; index < items.size(); index++) {
                // The rings hold 8, 12, 16 and then an open-ended number of items. For the first
                // three rings, step times count gives about a full turn: 45*8 = 360, 30*12 = 360,
                // 22*16 = 352. Every item from index 36 onward goes on the outermost ring at
                // 15-degree steps, so items past 24 on that ring overlap earlier ones.
                if (index == 8) {
                    orbitRadius = 60;
                    angleStep = 30;
                    currentAngle = MathUtils.randomBelow(angleStep);
                } else if (index == 20) {
                    orbitRadius = 80;
                    angleStep = 22;
                    currentAngle = MathUtils.randomBelow(angleStep);
                } else if (index == 36) {
                    orbitRadius = 100;
                    angleStep = 15;
                    currentAngle = MathUtils.randomBelow(angleStep);
                }
                // The cos and sin values are scaled by 1000. For example, 1000*40/1000 puts an
                // item 40 units out. Multiplying before dividing keeps the precision.
                int targetX = dropX + MathUtils.cos(MathUtils.normalizeAngle(currentAngle)) * orbitRadius / 1000;
                int targetY = dropY + MathUtils.sin(MathUtils.normalizeAngle(currentAngle)) * orbitRadius / 1000;
                MainItem item = (MainItem) items.get(index);
                FloatingLabel2 loot = new FloatingLabel2(item.category, item.itemId, item.iconFrame, dropX, dropY, item.title, item.quantity, targetX, targetY);
                GameScreen2.addFloater(loot);
                currentAngle += angleStep;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleAttack(Packet packet) {
        try {
            short attackerId = packet.getInputStream().readShort();
            byte attackerType = packet.getInputStream().readByte();
            short victimId = packet.getInputStream().readShort();
            // The cast throws ClassCastException for a unit that is not a FloatingLabel2. The
            // catch swallows it, so the packet is ignored.
            Unit attacker = (FloatingLabel2) Unit.findUnit(attackerId, attackerType);
            if (attacker == null || attacker.isDead()) {
                return;
            }
            Unit victim = Unit.findUnit(victimId, (byte) 0);
            if (victim == null || victim.isDead()) {
                // If the victim is gone, the attacker is marked for removal rather than left in
                // place.
                attacker.pendingDeath = true;
                return;
            }
            if (victim == GameScreen2.ackInput) {
                if (GameScreen2.pendingMode == 9) {
                    TutorialBubble.handleConfirm(false);
                }
                TutorialBubble.removeByType(8);
            }
            if (!GameState.silent || victim == GameScreen2.ackInput) {
                // Monster type 4 with damage kind 5 gets the styled accent text. Types 3 and 4
                // with another positive kind pass the negated kind as the text style.
                if (attacker.monsterType == 4 && attacker.damageKind == 5) {
                    GameScreen2.addTextStyled(attacker.name, victim.x, victim.y - victim.height / 2, (byte) 10, Widget.accentColor, 0);
                } else if ((attacker.monsterType == 3 || attacker.monsterType == 4) && attacker.damageKind > 0) {
                    GameScreen2.addText(attacker.name, victim.x, victim.y - victim.height / 2, (byte) (-attacker.damageKind));
                } else {
                    GameScreen2.addText(attacker.name, victim.x, victim.y - victim.height / 2, (byte) 5);
                }
            }
            attacker.lastAttacker = victim;
            // Quest progress is counted only for hits on the local player by attacker type 5,
            // matched on the attacker's skillIndex.
            if (victim == GameScreen2.ackInput && attackerType == 5) {
                short slotIndex = attacker.skillIndex;
                Quest matchedQuest = null;
                boolean priorityMatch = false;
                // The scan picks the first active quest whose target still needs progress. Later
                // quests with a higher type are skipped. A type-1 match stops the scan at once.
                for (int questIndex = 0; questIndex < Player.quests.size() && !priorityMatch; questIndex++) {
                    Quest quest = (Quest) Player.quests.get(questIndex);
                    // A status of 1 marks a quest as active. Once a quest has matched, any quest
                    // with a higher type can no longer replace it.
                    if (quest.status != 1 || (matchedQuest != null && matchedQuest.type < quest.type)) {
                        continue;
                    }
                    for (int targetIndex = 0; targetIndex < quest.targets.size(); targetIndex++) {
                        QuestTarget target = (QuestTarget) quest.targets.get(targetIndex);
                        if (target.sourceType != 2 || target.index != slotIndex || target.count >= target.maxCount) {
                            continue;
                        }
                        matchedQuest = quest;
                        if (quest.type == 1) {
                            priorityMatch = true;
                        }
                        break;
                    }
                }
                if (matchedQuest != null) {
                    // Only one target in the chosen quest is incremented, and target.count never
                    // goes past maxCount.
                    for (int targetIndex = 0; targetIndex < matchedQuest.targets.size(); targetIndex++) {
                        QuestTarget target = (QuestTarget) matchedQuest.targets.get(targetIndex);
                        if (target.sourceType == 2 && target.index == slotIndex && target.count < target.maxCount) {
                            target.count++;
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handlePickup(Packet packet) {
        try {
            // Pickup packets are handled only in mode 7. In any other mode the packet is left
            // unread.
            if (Settings.currentMode != 7) {
                return;
            }
            short attackerId = packet.getInputStream().readShort();
            byte attackerType = packet.getInputStream().readByte();
            byte effectId = packet.getInputStream().readByte();
            Unit attacker = (FloatingLabel2) Unit.findUnit(attackerId, attackerType);
            if (attacker == null || attacker.isDead()) {
                return;
            }
            Effect matchedEffect = null;
            for (int index = 0; index < GameScreen2.bigBossList.size(); index++) {
                Effect effect = (Effect) GameScreen2.bigBossList.get(index);
                // An effect id that is not in bigBossList marks the attacker for removal instead.
                if (effect.id == effectId) {
                    matchedEffect = effect;
                    break;
                }
            }
            if (matchedEffect != null) {
                attacker.buff = matchedEffect;
            } else {
                attacker.pendingDeath = true;
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handleDeath(Packet packet) {
        try {
            short deathId = packet.getInputStream().readShort();
            byte deathType = packet.getInputStream().readByte();
            Unit dying = Unit.findUnit(deathId, deathType);
            // The local player is never marked as dying by this packet.
            if (dying == GameScreen2.ackInput) {
                return;
            } else if (dying != null && !dying.pendingDeath) {
                dying.pendingDeath = true;
                dying.deathType = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
