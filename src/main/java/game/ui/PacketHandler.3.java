/*
 * Applies server packets to client-side game state. Each handler reads its fields from the
 * packet's data input in a fixed order, and that order has to match the server's layout exactly.
 * Most handlers look up the affected object with Enemy.find by id and type, then change static
 * state that is shared with GameScreen, GameState, Player, ChatBox and Collision. handleLogin
 * calls readSkillTable in the middle of its reads, so the skill table must sit at that point in
 * the login packet. Most handlers swallow exceptions, so a short or malformed packet can leave
 * state partly updated.
 */
package game.ui;

public final class PacketHandler extends BasePacketHandler {
    private short[][] animationIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    private short[][] effectIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public PacketBuffer currentPacket = null;
    public static byte mode = 0;
    /**
     * Overwritten with the leading short of each dialog packet that is read outside the loading
     * screen; being static, it is shared by every handler instance.
     */
    private static short cooldown = 0;

    /**
     * Handles an XP event packet.
     * Packet structure : [short : id] [short : level progress] [int : xp]
     *
     * @param packet the packet to handle
     */
    public static void handleXp(PacketBuffer packet) {
        try {
            Enemy enemy;
            // The lookup always uses type 0. An unknown or inactive object ends handling before
            // the progress and xp fields are read, so those bytes stay unconsumed.
            short id = packet.getDataInput().readShort();
            if ((enemy = Enemy.find(id, (byte) 0)) == null || enemy.isInactive()) {
                return;
            }

            // The short is routed by the object's current level: at exactly 100 it updates
            // subLevelProgress, otherwise levelProgress.
            if (enemy.level == 100) {
                enemy.subLevelProgress = packet.getDataInput().readShort();
            } else {
                enemy.levelProgress = packet.getDataInput().readShort();
            }

            int xp = packet.getDataInput().readInt();
            // With showOwnNumbersOnly off, every object shows the text; with it on, only the local
            // player does. For example, xp 250 shows "250xp" in style 1, placed height units above
            // the object's y.
            if (!GameState.showOwnNumbersOnly || enemy == GameScreen.gameState) {
                GameScreen.addFloatingText(new StringBuffer(String.valueOf(xp)).append("xp").toString(), enemy.x, enemy.y - enemy.height, (byte) 1);
            }

            // The chat line is added only for the local player and only while showXpMessages is
            // on, independent of the floating-text setting.
            if (enemy != GameScreen.gameState || !GameScreen.showXpMessages) {
                return;
            }

            GameState.chatPanel.addMessage(Strings.infoChannel, "+Xp: ", new StringBuffer().append(xp).toString(), (byte) 1, false);
        } catch (Exception e) {
        }
    }

    /**
     * Handles a skill XP event packet.
     * Packet structure : [short : id] [int : xp]
     *
     * @param packet the packet to handle
     */
    public static void handleSkillXp(PacketBuffer packet) {
        try {
            Enemy enemy;
            short id = packet.getDataInput().readShort();
            if ((enemy = Enemy.find(id, (byte) 0)) == null || enemy.isInactive()) {
                return;
            }

            // Unlike handleXp, there is no progress short between the id and the xp.
            int xp = packet.getDataInput().readInt();
            if (!GameState.showOwnNumbersOnly || enemy == GameScreen.gameState) {
                // Same visibility rule as handleXp, but drawn with style 24 so skill xp looks
                // different from normal xp.
                GameScreen.addFloatingText(new StringBuffer(String.valueOf(xp)).append("xp").toString(), enemy.x, enemy.y - enemy.height, (byte) 24);
            }

            if (enemy != GameScreen.gameState || !GameScreen.showXpMessages) {
                return;
            }

            GameState.chatPanel.addMessage(Strings.infoChannel, "+XpSkill: ", new StringBuffer().append(xp).toString(), (byte) 1, false);
        } catch (Exception e) {
        }
    }

    /**
     * Handles a stat update packet.
     * Packet structure : [int] [int]
     *
     * @param packet the packet to handle
     */
    public static void handleStatsUpdate(PacketBuffer packet) {
        try {
            // Score is stored before rank, so if the second read fails the score is already
            // updated while the rank keeps its old value.
            Collision.eventScore = packet.getDataInput().readInt();
            Collision.eventRank = packet.getDataInput().readInt();
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the local player on the first call, then reads its state from the server.
     * The three trailing shorts are optional; a missing one is passed on as -1.
     *
     * @param packet the packet received
     */
    public final void handleLogin(PacketBuffer packet) {
        try {
            // This block runs only while no local player exists. It creates the player and resets
            // session state; later login packets skip it and only refresh the fields read below.
            if (GameScreen.gameState == null) {
                GameScreen.gameState = new Player();
                Logger.setLogin(GameState.loginScreen.usernameField.getText(), GameState.loginScreen.passwordField.getText());
                // The local player is added to the players list only here, so repeated login
                // packets do not add duplicates.
                GameScreen.players.add(GameScreen.gameState);
                // Clears static chat, buff, channel, inventory, counter and UI state so nothing
                // stored in static fields from an earlier session survives into the new one.
                GameState.chatPanel.messages.clear();
                Player.buffs.clear();
                Player.skillIds = new short[0];
                GameState.itemPanel.selectedIndex = 0;
                GameState.itemPanel.reset();
                GameState.itemPanel.list.clearAll();
                ChatBox.channels.clear();
                ChatBox.privateMessages.clear();
                ChatBox.activeChannel = null;
                ChatBox.lastSender = null;
                ChatBox.lastMessage = null;
                ChatBox.currentInput = null;
                Sound.current = null;
                Collision.eventEntries.clearEntries();
                Collision.eventRound = 0;
                Player.events.clear();
                Player.chest.clear();
                Player.inventory.clear();
                Player.clanInventory.clear();
                Player.selectedItem = null;
                Player.selectedSlot = 0;
                Player.autoMode = false;
                Player.lastActionTime = 0;
                Counters.killCounter.set(0);
                Counters.deathCounter.set(0);
                Counters.questCounter.set(0);
                Counters.eventCounter.set(0);
                Collision.mapType = 0;
                GameScreen.tutorialState = -1;
                GameScreen.focusedObject = null;
                // The welcome line is added after the chat was cleared, so it is the only message;
                // the scroll and refresh that follow make it visible at the top.
                GameState.chatPanel.addMessage(Strings.welcomeSender, "", Strings.welcomeMessage, (byte) 1, false);
                GameState.chatPanel.scrollTo(0);
                GameState.chatPanel.refresh();
                GameScreen.selectedCount = 0;
                PlayerInfoPanel.initialized = false;
                Player.needsRefresh = true;
                Player.needsRedraw = true;
                Player.page = 1;
                Player.tab = 0;
                Player.selectedIndex = -1;

                // Quick slots are emptied one by one, so the array keeps its length.
                for (int i = 0; i < Player.quickSlots.length; i++) {
                    Player.quickSlots[i] = null;
                }

                GameScreen.gameState.cachedData = null;
                GameState.pendingScreen = null;
                OptionsScreen.toggles = null;
                UpgradeSkillScreen.instance = null;
                Player.setState(false);

                // Eight commands in group 0 are sent with null payloads, in the order 1, 8, 2, 3,
                // 4, 5, 6, 7.
                Network2.getInstance().sendCommand((byte) 0, (byte) 1, null);
                Network2.getInstance().sendCommand((byte) 0, (byte) 8, null);
                Network2.getInstance().sendCommand((byte) 0, (byte) 2, null);
                Network2.getInstance().sendCommand((byte) 0, (byte) 3, null);
                Network2.getInstance().sendCommand((byte) 0, (byte) 4, null);
                Network2.getInstance().sendCommand((byte) 0, (byte) 5, null);
                Network2.getInstance().sendCommand((byte) 0, (byte) 6, null);
                Network2.getInstance().sendCommand((byte) 0, (byte) 7, null);

                // The notice is shown only when accountType equals 1.
                if (Player.accountType == 1) {
                    ChatBox.addSystemMessage(Strings.accountNotice, Fonts.noticeColor);
                }
            }

            short id;
            int i;
            ((Enemy) GameScreen.gameState).id = packet.getDataInput().readShort();
            GameScreen.gameState.name = packet.getDataInput().readUTF();
            Logger.setPlayerName(GameScreen.gameState.name);
            GameScreen.gameState.maxHp = packet.getDataInput().readInt();
            GameScreen.gameState.hp = packet.getDataInput().readInt();
            GameScreen.gameState.maxMp = packet.getDataInput().readInt();
            GameScreen.gameState.mp = packet.getDataInput().readInt();
            GameScreen.gameState.level = packet.getDataInput().readShort();
            GameScreen.gameState.levelProgress = packet.getDataInput().readShort();
            GameScreen.gameState.subLevel = packet.getDataInput().readShort();
            GameScreen.gameState.subLevelProgress = packet.getDataInput().readShort();
            GameScreen.gameState.points = packet.getDataInput().readInt();
            ((Enemy) GameScreen.gameState).attackType = packet.getDataInput().readByte();
            // loaded is set before coins and the later fields are read, so a failure after this
            // point leaves the player marked loaded with partial data.
            GameScreen.gameState.loaded = true;
            GameScreen.gameState.coins = packet.getDataInput().readInt();
            Player.pkValue = packet.getDataInput().readShort();
            ((Enemy) GameScreen.gameState).statusFlag = packet.getDataInput().readByte();
            // The byte is read and discarded only to keep the following reads aligned.
            packet.getDataInput().readByte();
            Player.pkMode = packet.getDataInput().readByte();
            ((Enemy) GameScreen.gameState).worldType = packet.getDataInput().readByte();
            // Reset here so bonusPoints stays 0 unless an attribute entry of type 25 appears
            // below.
            Player.bonusPoints = 0;
            // readSkillTable catches its own exceptions. If it fails partway, the reads below
            // continue from wherever it stopped.
            readSkillTable(packet);
            Player.activeSpell = packet.getDataInput().readShort();
            // One count byte sizes both arrays. The levels come first, then the same number of
            // bonus bytes. A negative count throws, and the outer catch ends the handler.
            Player.skillLevels = new byte[packet.getDataInput().readByte()];
            Player.skillBonuses = new byte[Player.skillLevels.length];

            for (i = 0; i < Player.skillLevels.length; i++) {
                Player.skillLevels[i] = packet.getDataInput().readByte();
            }

            for (i = 0; i < Player.skillBonuses.length; i++) {
                Player.skillBonuses[i] = packet.getDataInput().readByte();
            }

            ((NpcActor) GameScreen.gameState).allInfoPacket.clear();
            // i is reused here to hold the number of attribute entries.
            i = packet.getDataInput().readByte();

            for (int i2 = 0; i2 < i; i2++) {
                InventoryEntry entry = new InventoryEntry(packet.getDataInput().readByte(), packet.getDataInput().readInt());

                // Types 5 through 9 are left out of allInfoPacket, but they are still matched
                // against the attribute table below.
                if (entry.type <= 4 || entry.type >= 10) {
                    ((NpcActor) GameScreen.gameState).allInfoPacket.add(entry);
                }

                // Row 0 of attributes holds entry types and row 1 holds their values. Every column
                // whose type matches takes the entry's value, so later entries of the same type
                // overwrite earlier ones.
                for (int i3 = 0; i3 < Player.attributes[0].length; i3++) {
                    if (entry.type == Player.attributes[0][i3]) {
                        Player.attributes[1][i3] = entry.value;
                    }
                }

                if (entry.type == 25) {
                    // The int value is narrowed to a short.
                    Player.bonusPoints = (short) entry.value;
                }
            }

            // Called only after all entries are applied, so the bonus is based on the final
            // values.
            Player.updateAttrBonus();
            Player.attributeTexts[0] = GameItem.formatNumber(Player.attributes[1][0], (byte) 0);
            Player.attributeTexts[1] = GameItem.formatNumber(Player.attributes[1][1], (byte) 1);
            // Integer arithmetic: with attribute 2 at 500 and attribute 3 at 200, this gives 500 +
            // 100000 / 1000 = 600, dropping any fraction.
            Player.attributeTexts[2] = new StringBuffer().append(Player.attributes[1][2] + Player.attributes[1][2] * Player.attributes[1][3] / 1000).toString();
            Player.attributeTexts[3] = GameItem.formatNumber(Player.attributes[1][4], (byte) 1);
            Player.attributeTexts[4] = GameItem.formatNumber(Player.attributes[1][5], (byte) 1);
            Player.attributeTexts[5] = GameItem.formatNumber(Player.attributes[1][6], (byte) 1);

            // The three trailing shorts are read one by one. Each failed read gives -1 for its
            // setter, and the next read is still tried.
            try {
                id = packet.getDataInput().readShort();
            } catch (Exception e) {
                id = -1;
            }

            GameScreen.gameState.setCostume(id);

            try {
                id = packet.getDataInput().readShort();
            } catch (Exception e2) {
                id = -1;
            }

            GameScreen.gameState.setMount(id);

            try {
                id = packet.getDataInput().readShort();
            } catch (Exception e3) {
                id = -1;
            }

            GameScreen.gameState.setPet(id);
        } catch (Exception e4) {
            // A failure in any required field stops the handler there; fields already read stay
            // applied.
            e4.printStackTrace();
        }
    }

    /**
     * Reads and stores the skill table.
     * Packet structure : [byte : table count] {[String : title] [short] [short] [byte : entry count] {[byte : type] [int : value]}}
     *
     * @param packet the data received
     */
    public static void readSkillTable(PacketBuffer packet) {
        try {
            // A byte count sizes the table array. The tables replace the stored ones only after
            // all of them parse, at the end.
            SkillInfo[] skillTables = new SkillInfo[packet.getDataInput().readByte()];

            for (int i = 0; i < skillTables.length; i++) {
                String title = packet.getDataInput().readUTF();
                short command = packet.getDataInput().readShort();
                short imageId = packet.getDataInput().readShort();
                // Each table has its own entry count byte, followed by that many type byte and int
                // value pairs.
                InventoryEntry[] skills = new InventoryEntry[packet.getDataInput().readByte()];

                for (int i2 = 0; i2 < skills.length; i2++) {
                    skills[i2] = new InventoryEntry(packet.getDataInput().readByte(), packet.getDataInput().readInt());
                }

                // Each table gets its position in the packet as its first argument, so tables are
                // numbered 0, 1, 2 in arrival order.
                skillTables[i] = new SkillInfo((byte) i, command, imageId, title, skills);
            }

            // If any read above fails, this call is skipped and the previously stored tables
            // remain.
            SkillTable.setSkills(skillTables);
        } catch (Exception e) {
        }
    }

    /**
     * Handles a dialog packet.
     * Packet structure: [short : cooldown] [byte : type] [String : title] [String : message]
     *                    [byte : button count] {[String : name] [byte] [byte : item id, negative for none]}
     *                    [int, only for type 3]
     *
     * @param packet the data received
     */
    public final void handleDialog(PacketBuffer packet) {
        // On the loading screen, open popups are cleared and the packet is not read at all.
        if (GameState.currentScreen == GameState.loadingScreen) {
            GameState.popup = null;
            GameState.popupMenu = null;
        } else {
            try {
                cooldown = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                String title = packet.getDataInput().readUTF();
                String message = packet.getDataInput().readUTF();
                ObjectList buttonSet = new ObjectList();
                // Number of buttons; each one is a name, a bold byte and an item byte.
                byte i = packet.getDataInput().readByte();

                for (int i2 = 0; i2 < i; i2++) {
                    String name = packet.getDataInput().readUTF();
                    byte bold = packet.getDataInput().readByte();
                    // The handler itself is passed as the listener for each button.
                    Button button = new Button(name, 0, bold, this);
                    byte parentId;
                    // A negative item byte means no widget. Zero or above attaches an item of type
                    // 100 with that id, so -1 leaves a plain button and 3 attaches item 3.
                    if ((parentId = packet.getDataInput().readByte()) >= 0) {
                        button.attachWidget(new GameItem((byte) 100, parentId, (short) 0));
                    }

                    buttonSet.add(button);
                }

                // Types 0 and 2 both show the buttons and differ only in the boolean flag. Type 1
                // ignores the buttons and uses the title as an alert. Type 3 alone reads a
                // trailing int. Any other type reads everything but shows nothing.
                if (type == 0) {
                    GameState.showDialog(message, buttonSet, true);
                } else if (type == 1) {
                    Alerts alert;
                    (alert = new Alerts()).setContent(message, title);
                    GameState.showAlert(alert);
                } else if (type == 2) {
                    GameState.showDialog(message, buttonSet, false);
                } else if (type == 3) {
                    GameState.showTimedDialog(message, false, packet.getDataInput().readInt(), buttonSet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops a list of items around a dead object, or around a fallback object if the first is unknown.
     * Packet structure : [byte : count] {[short : itemId] [byte : itemType] [short : subId] [byte : slotGroup]
     *                                      [String : name]}
     *                    [short : dead object id] [byte : type] [short : fallback id]
     * Up to three items fall on the spot; more are spread on rings of growing radius.
     *
     * @param packet the data received
     */
    public static void handleDropList(PacketBuffer packet) {
        try {
            ObjectList itemList = new ObjectList();

            byte i = packet.getDataInput().readByte();

            // Each item is read as itemId, type, subId, slotGroup, name; note that the constructor
            // takes type before itemId.
            for (int i2 = 0; i2 < i; i2++) {
                short itemId = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                short subId = packet.getDataInput().readShort();
                byte slotGroup = packet.getDataInput().readByte();
                String itemName = packet.getDataInput().readUTF();
                GameItem item;
                (item = new GameItem(type, itemId, subId, itemName, (byte) 0)).slotGroup = slotGroup;
                itemList.add(item);
            }

            // The position comes from the object with the dead id and type. If that is unknown, it
            // comes from the fallback id looked up with type 0; otherwise it stays at (0,0).
            short deadId = packet.getDataInput().readShort();
            byte deadType = packet.getDataInput().readByte();
            short enemyId = packet.getDataInput().readShort();
            int x = 0;
            int y = 0;
            Enemy enemy;
            if ((enemy = Enemy.find(deadId, deadType)) != null) {
                x = enemy.x;
                y = enemy.y;
            } else if ((enemy = Enemy.find(enemyId, (byte) 0)) != null) {
                x = enemy.x;
                y = enemy.y;
            }

            // (0,0) is treated as having no location, so nothing drops. An object standing exactly
            // at the origin is handled the same way.
            if (x == 0 && y == 0) {
                return;
            }

            // With three items or fewer, each drop uses the constructor without target
            // coordinates, so it stays at (x, y).
            if (itemList.size() <= 3) {
                for (int j = 0; j < itemList.size(); j++) {
                    GameItem item = (GameItem) itemList.get(j);
                    Projectile bullet;
                    GameScreen.addDropItem(bullet = new Projectile(item.itemId, item.itemType, item.name, x, y, item.subId, item.slotGroup));
                }

            } else {
                // angle is used as the ring radius and direction as the angular step. The first
                // ring holds items 0 to 7 at radius 40 with step 45, the second items 8 to 19 at
                // radius 60 with step 30, the third items 20 to 35 at radius 80 with step 22, and
                // from item 36 on the radius is 100 with step 15.
                int angle = 40;
                int direction = 45;
                // A random start below the step rotates each ring by a random amount.
                int directionStep = MathUtil.randomBelow(direction);

                for (int k = 0; k < itemList.size(); k++) {
                    int dx;
                    int dy;
                    // Each ring change picks a fresh random start and a smaller step, because a
                    // larger radius fits more items.
                    if (k == 8) {
                        angle += 20;
                        direction = 30;
                        directionStep = MathUtil.randomBelow(direction);
                    } else if (k == 20) {
                        angle += 20;
                        direction = 22;
                        directionStep = MathUtil.randomBelow(direction);
                    } else if (k == 36) {
                        angle += 20;
                        direction = 15;
                        directionStep = MathUtil.randomBelow(direction);
                    }

                    // The product is divided by 1000, so the sine and cosine results are treated
                    // as thousandths. A cosine of 1000 at radius 40 places the item 40 to the
                    // right of x.
                    dx = x + MathUtil.cos(MathUtil.normalizeAngle(directionStep)) * angle / 1000;
                    dy = y + MathUtil.sin(MathUtil.normalizeAngle(directionStep)) * angle / 1000;
                    GameItem item = (GameItem) itemList.get(k);
                    Projectile bullet;
                    // The drop starts at (x, y) and is given (dx, dy) as its end point.
                    GameScreen.addDropItem(bullet = new Projectile(item.itemId, item.itemType, item.name, x, y, item.subId, item.slotGroup, dx, dy));
                    directionStep += direction;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an attack event.
     * Packet structure : [short : id] [byte : type] [short : target id]
     *
     * @param packet the data received
     */
    public static void handleAttack(PacketBuffer packet) {
        try {
            Enemy bullet;
            short bulletId = packet.getDataInput().readShort();
            byte bulletType = packet.getDataInput().readByte();
            short enemyId = packet.getDataInput().readShort();

            Enemy enemy;
            // The found object is cast to Projectile. A different runtime type throws, and the
            // catch below swallows it silently.
            if ((bullet = (Projectile) Enemy.find(bulletId, bulletType)) == null || bullet.isInactive()) {
                return;
            }

            // If the target is unknown or inactive, the attacking object is flagged removed and
            // nothing is shown.
            if ((enemy = Enemy.find(enemyId, (byte) 0)) == null || enemy.isInactive()) {
                bullet.removed = true;
                return;
            }

            // When the local player is hit, tutorial state 9 is resumed and the pending steps of 8
            // are dropped.
            if (enemy == GameScreen.gameState) {
                if (GameScreen.tutorialState == 9) {
                    TutorialStep.onResume(false);
                }

                TutorialStep.removeStepsOf(8);
            }

            // Category 4 with subType 5 gets highlighted style 10. Categories 3 and 4 with a
            // positive subType use the negated subType as the style; for example, category 3 with
            // subType 2 uses style -2. Everything else uses style 5.
            if (!GameState.showOwnNumbersOnly || enemy == GameScreen.gameState) {
                if (bullet.category != 4 || bullet.subType != 5) {
                    if ((bullet.category != 3 && bullet.category != 4) || bullet.subType <= 0) {
                        GameScreen.addFloatingText(bullet.name, enemy.x, enemy.y - enemy.height / 2, (byte) 5);
                    } else {
                        GameScreen.addFloatingText(bullet.name, enemy.x, enemy.y - enemy.height / 2, (byte) (-bullet.subType));
                    }
                } else {
                    GameScreen.addStyledFloatingText(bullet.name, enemy.x, enemy.y - enemy.height / 2, (byte) 10, BasePacketHandler.highlightColor, 0);
                }
            }

            // The target is set even when the floating text is hidden.
            bullet.target = enemy;
            // Quest progress is counted only when the local player is hit by an object of type 5.
            if (enemy == GameScreen.gameState && bulletType == 5) {
                short potionId = bullet.templateId;
                PotionQuest selectedQuest = null;
                boolean found = false;

                // Picks the active quest with an unfinished task for this id, preferring priority 1
                for (int i = 0; i < Player.quests.size() && !found; i++) {
                    PotionQuest potionQuest;
                    // A quest in state 1 with an unfinished kind 2 task for this template replaces
                    // the current choice when its priority is not greater. For example, eligible
                    // priorities 3, 2, 2 end on the last quest, while priority 1 ends the search
                    // at once.
                    if ((potionQuest = (PotionQuest) Player.quests.get(i)).state == 1 && (selectedQuest == null || selectedQuest.priority >= potionQuest.priority)) {
                        for (int j = 0; j < potionQuest.tasks.size(); j++) {
                            LabelEntry entry;
                            if ((entry = (LabelEntry) potionQuest.tasks.get(j)).kind == 2 && entry.targetId == potionId && entry.progress < entry.required) {
                                selectedQuest = potionQuest;
                                if (potionQuest.priority == 1) {
                                    found = true;
                                }
                                break;
                            }
                        }
                    }
                }

                if (selectedQuest != null) {
                    // Only the first matching unfinished task is advanced, and only by one.
                    for (int k = 0; k < selectedQuest.tasks.size(); k++) {
                        LabelEntry entry;
                        if ((entry = (LabelEntry) selectedQuest.tasks.get(k)).kind == 2 && entry.targetId == potionId && entry.progress < entry.required) {
                            entry.progress++;
                            return;
                        }
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles an equipment update packet.
     * Packet structure : [short : id] [byte : type] [byte : entry id]
     *
     * @param packet the data received
     */
    public static void handleEquip(PacketBuffer packet) {
        try {
            // Outside map type 7 the packet is ignored without being read.
            if (Collision.mapType != 7) { return; }
            short id = packet.getDataInput().readShort();
            byte type = packet.getDataInput().readByte();
            byte equipId = packet.getDataInput().readByte();
            Enemy enemy;
            // The object is cast to Projectile, so a different runtime type throws and is
            // swallowed.
            if ((enemy = (Projectile) Enemy.find(id, type)) == null || enemy.isInactive()) {
                return;
            }

            QuestEntry bossQuest = null;
            // Linear search for the first boss entry whose id equals the entry byte.
            for (int i = 0; i < GameScreen.bigBossList.size(); i++) {
                QuestEntry current;
                if ((current = (QuestEntry) GameScreen.bigBossList.get(i)).id == equipId) {
                    bossQuest = current;
                    break;
                }
            }

            // A matching entry is attached to the object; with no match, the object is flagged
            // removed instead.
            if (bossQuest != null) {
                enemy.questEntry = bossQuest;
            } else {
                enemy.removed = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles a death event.
     * Packet structure: [short : id] [byte : type]
     *
     * @param packet the data buffer received
     */
    public static void handleDeath(PacketBuffer packet) {
        try {
            Enemy enemy;
            // Java evaluates arguments left to right, so the short id is read before the byte
            // type. The local player is never marked dead here.
            if ((enemy = Enemy.find(packet.getDataInput().readShort(), packet.getDataInput().readByte())) == GameScreen.gameState) {
                return;
            } else if (enemy == null || enemy.removed) {
                return;
            }

            enemy.removed = true;
            // deathState 2 is set together with removed, so both flags change in the same call.
            enemy.deathState = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
