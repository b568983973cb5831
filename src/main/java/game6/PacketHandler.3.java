/*
 * Decodes server packets for the client. Each handler reads its fields from packet.input() in a
 * fixed order, so every read must match the sender's layout byte for byte. The values are written
 * into shared static state in GameScreen, GameState, Game and Config, or onto actors found with
 * Actor.find by id and type. handleEnterWorld resets the client on its first call, requests data
 * from the server, and then fills in the local player. Six handlers swallow exceptions silently
 * and four print the stack trace, so a short or malformed packet leaves whatever was already
 * assigned before the failure.
 */
package game6;

public final class PacketHandler extends BaseScreen {

    private short[][] frameIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    /**
     * Same five-by-three shape as frameIds, with each value 32 higher: 212 against 180, 226
     * against 194.
     */
    private short[][] frameIdsD = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public PacketBuffer connection = null;
    /**
     * Static, so it is shared by all handler instances. handleNpcDialog overwrites it before it
     * parses the rest of the dialog, so it keeps the latest id even when showing that dialog
     * fails.
     */
    private static short dialogId;

    /* ============================================================
     * Reads an actor id, an ammo or hp value and an xp gain.
     * Shows the gain as floating text and, for the local player,
     * as a chat line.
     * ============================================================ */
    public static void handleXp(PacketBuffer packet) {
        try {
            short actorId = packet.input().readShort();
            // Type 0 is used for the lookup, so only actors of that type can gain xp here.
            Actor actor = Actor.find((int) actorId, (byte) 0);
            // Returns before the value and xp fields are read, so a missing or dead actor consumes
            // only the id.
            if (actor == null || actor.isDead()) return;
            // The wire layout is the same either way. Actors of type 100 take the short as ammo
            // and all others take it as hp.
            if (actor.type == 100) {
                actor.ammo = packet.input().readShort();
            } else {
                actor.hp = packet.input().readShort();
            }
            int xpAmount = packet.input().readInt();
            // When showAllText is false, text shows for every actor. When it is true, text shows
            // only for the local player.
            if (!Game.showAllText || actor == GameScreen.gameData) {
                // For example, xpAmount 150 gives "150xp", drawn at the actor's top edge (y minus
                // height) with style 1.
                GameScreen.addFloatingText(new StringBuffer(String.valueOf(xpAmount)).append("xp").toString(), actor.x, actor.y - actor.height, (byte) 1);
            }
            // The chat line needs both conditions: the actor is the local player and
            // showDamageText is on.
            if (actor == GameScreen.gameData && GameScreen.showDamageText) {
                Game.chat.addMessage(Strings.CHAT_TAG_XP, "+Xp: ", new StringBuffer().append(xpAmount).toString(), (byte) 1, false);
            }
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Skill xp gain. Shows floating text with style 24 and, for the
     * local player, a chat line.
     * ============================================================ */
    public static void handleXpSkill(PacketBuffer packet) {
        try {
            short actorId = packet.input().readShort();
            Actor actor = Actor.find((int) actorId, (byte) 0);
            if (actor == null || actor.isDead()) return;
            // Unlike handleXp, no short sits between the actor id and the xp int.
            int xpAmount = packet.input().readInt();
            if (!Game.showAllText || actor == GameScreen.gameData) {
                // Style 24 sets this text apart from the style 1 used for plain xp.
                GameScreen.addFloatingText(new StringBuffer(String.valueOf(xpAmount)).append("xp").toString(), actor.x, actor.y - actor.height, (byte) 24);
            }
            if (actor == GameScreen.gameData && GameScreen.showDamageText) {
                Game.chat.addMessage(Strings.CHAT_TAG_XP, "+XpSkill: ", new StringBuffer().append(xpAmount).toString(), (byte) 1, false);
            }
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Reads the time base and time offset into Config.
     * ============================================================ */
    public static void handleStatsUpdate2(PacketBuffer packet) {
        try {
            // Base is read before offset. If the second read throws, timeBase is already updated
            // while timeOffset keeps its old value.
            Config.timeBase = packet.input().readInt();
            Config.timeOffset = packet.input().readInt();
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Enter-world data for the local player. On the first call it
     * creates the player and resets client state; then it reads the
     * player's stats, skills, equipment and slot values.
     * ============================================================ */
    public final void handleEnterWorld(PacketBuffer packet) {
        try {
            // A null gameData marks the first entry. Later packets skip this whole reset and only
            // refresh the fields read below.
            if (GameScreen.gameData == null) {
                GameScreen.gameData = new GameState();
                ResourceLoader.prepare(Game.serverInfo.hostName.getText(), Game.serverInfo.portNumber.getText());
                // The player is added to playersList only here, guarded by the null check, so
                // repeated packets do not add it twice.
                GameScreen.playersList.add(GameScreen.gameData);
                // From here to setActive(false), the chat, combat, icon caches, inventories, bars
                // and selection state are returned to defaults, so the new player starts from
                // empty state.
                Game.chat.lines.clear();
                GameState.activeEffects.clear();
                GameState.partyMemberIds = new short[0];
                Game.combat.combatState = 0;
                Game.combat.reset();
                Game.combat.entries.clearAll();
                Images.skillIcons.clear();
                Images.itemIcons.clear();
                Images.monsterIcons = null;
                Images.npcIcons = null;
                Images.effectIcons = null;
                Images.uiIcons = null;
                Cache.data = null;
                Config.cacheStore.reset();
                Config.loginStep = 0;
                GameState.eventList.clear();
                GameState.chest.clear();
                GameState.inventory.clear();
                GameState.clanInventory.clear();
                GameState.pendingQuestIds = null;
                GameState.hiddenFlag = 0;
                GameState.paused = false;
                GameState.experience = 0L;
                Actor3.hpBar.setValue(0);
                Actor3.mpBar.setValue(0);
                Actor3.spBar.setValue(0);
                Actor3.expBar.setValue(0);
                Config.worldState = 0;
                GameScreen.selectedIndex = -1;
                GameScreen.hitQueue = null;
                // The title line is added only after lines are cleared, and tab 0 is then selected
                // and redrawn.
                Game.chat.addMessage(Strings.CHAT_TAB, "", Strings.CHAT_TITLE, (byte) 1, false);
                Game.chat.selectTab(0);
                Game.chat.refresh();
                GameScreen.readyPlayerCount = 0;
                PartyPanel.loaded = false;
                GameState.canAttack = true;
                GameState.canMove = true;
                GameState.defaultMoveMode = 1;
                GameState.moveMode = 0;
                GameState.targetIndex = -1;
                for (int i = 0; i < GameState.activeSkills.length; i++) {
                    GameState.activeSkills[i] = null;
                }
                GameScreen.gameData.selection = null;
                Game.lobbyScreen = null;
                ResourceCache.current = null;
                SkillUpgradeScreen.instance = null;
                GameState.setActive(false);
                // Eight requests with codes 1, 8 and 2 to 7 and no payload are sent only after the
                // reset, so their replies land in cleared state.
                Network.getInstance().send((byte) 0, (byte) 1, null);
                Network.getInstance().send((byte) 0, (byte) 8, null);
                Network.getInstance().send((byte) 0, (byte) 2, null);
                Network.getInstance().send((byte) 0, (byte) 3, null);
                Network.getInstance().send((byte) 0, (byte) 4, null);
                Network.getInstance().send((byte) 0, (byte) 5, null);
                Network.getInstance().send((byte) 0, (byte) 6, null);
                Network.getInstance().send((byte) 0, (byte) 7, null);
                if (GameState.serverMode == 1) {
                    Images.showMessage(Strings.ALERT_NOTICE, Fonts.DEFAULT);
                }
            }
            ((Actor) GameScreen.gameData).level = packet.input().readShort();
            GameScreen.gameData.name = packet.input().readUTF();
            ResourceLoader.setUserName(GameScreen.gameData.name);
            GameScreen.gameData.gold = packet.input().readInt();
            GameScreen.gameData.goldMax = packet.input().readInt();
            GameScreen.gameData.mana = packet.input().readInt();
            GameScreen.gameData.manaMax = packet.input().readInt();
            GameScreen.gameData.type = packet.input().readShort();
            GameScreen.gameData.hp = packet.input().readShort();
            GameScreen.gameData.sight = packet.input().readShort();
            GameScreen.gameData.ammo = packet.input().readShort();
            GameScreen.gameData.hpValue = packet.input().readInt();
            ((Actor) GameScreen.gameData).faction = packet.input().readByte();
            GameScreen.gameData.updated = true;
            GameScreen.gameData.sightRange = packet.input().readInt();
            GameState.maxTargets = packet.input().readShort();
            ((Actor) GameScreen.gameData).stance = packet.input().readByte();
            // This byte is read and discarded only to keep the following fields aligned.
            packet.input().readByte();
            GameState.selectedTab = packet.input().readByte();
            ((Actor) GameScreen.gameData).tier = packet.input().readByte();
            // Reset before the stat loop, so it stays 0 unless a type 25 entry arrives.
            GameState.expBonus = 0;
            // The skill list sits in the middle of this packet. readSkillList catches its own
            // exceptions, so after a failure there, reading continues from wherever the stream
            // stopped.
            readSkillList(packet);
            GameState.moveSpeed = packet.input().readShort();
            // A negative count throws NegativeArraySizeException, caught below. All slot bytes
            // come before all level bytes, and both arrays have the same length.
            byte equipCount = packet.input().readByte();
            GameState.equipSlots = new byte[equipCount];
            GameState.equipLevels = new byte[equipCount];
            for (int i = 0; i < GameState.equipSlots.length; i++) {
                GameState.equipSlots[i] = packet.input().readByte();
            }
            for (int i = 0; i < GameState.equipLevels.length; i++) {
                GameState.equipLevels[i] = packet.input().readByte();
            }
            ((Monster2) GameScreen.gameData).allInfoPacket.clear();
            int statCount = packet.input().readByte();
            for (int i = 0; i < statCount; i++) {
                SlotEntry slotEntry = new SlotEntry(packet.input().readByte(), packet.input().readInt());
                // Entries with type 4 or less, or 10 or more, are kept in the list. Types 5 to 9
                // are left out but can still update moveTable below.
                if (slotEntry.type <= 4 || slotEntry.type >= 10) {
                    ((Monster2) GameScreen.gameData).allInfoPacket.add(slotEntry);
                }
                // Row 0 of moveTable holds types and row 1 holds values. Every column whose type
                // matches gets this entry's value, and a later entry of the same type overwrites
                // an earlier one.
                for (int j = 0; j < GameState.moveTable[0].length; j++) {
                    if (slotEntry.type == GameState.moveTable[0][j]) {
                        GameState.moveTable[1][j] = slotEntry.value;
                    }
                }
                if (slotEntry.type == 25) {
                    // The int is narrowed to a short, so values outside the short range wrap.
                    GameState.expBonus = (short) slotEntry.value;
                }
            }
            // Called after all stat entries are applied, so it sees the final expBonus.
            GameState.updateExp();
            GameState.nameTable[0] = Item.formatValue(GameState.moveTable[1][0], (byte) 0);
            GameState.nameTable[1] = Item.formatValue(GameState.moveTable[1][1], (byte) 1);
            // Column 3 acts as a per-mille bonus on column 2. For example, 500 and 200 give 500 +
            // 100000/1000 = 600. Integer division drops any fraction.
            GameState.nameTable[2] = new StringBuffer().append(GameState.moveTable[1][2] + (GameState.moveTable[1][2] * GameState.moveTable[1][3]) / 1000).toString();
            GameState.nameTable[3] = Item.formatValue(GameState.moveTable[1][4], (byte) 1);
            GameState.nameTable[4] = Item.formatValue(GameState.moveTable[1][5], (byte) 1);
            GameState.nameTable[5] = Item.formatValue(GameState.moveTable[1][6], (byte) 1);
            // The three trailing shorts are optional. Each is read in its own try, so a packet
            // that ends early passes the default -1 to setSlot1, setSlot2 and setSlot3.
            short ss_a = -1;
            try {
                ss_a = packet.input().readShort();
            } catch (Exception e) {
            }
            GameScreen.gameData.setSlot1(ss_a);
            ss_a = 0;
            short ss_b = -1;
            try {
                ss_b = packet.input().readShort();
            } catch (Exception e) {
            }
            GameScreen.gameData.setSlot2(ss_b);
            ss_b = 0;
            short ss_c = -1;
            try {
                ss_c = packet.input().readShort();
            } catch (Exception e) {
            }
            GameScreen.gameData.setSlot3(ss_c);
            ss_c = 0;
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
    }

    /* ============================================================
     * Reads the skill list: count, then per skill its name, two
     * shorts and a list of (byte, int) modifiers.
     * ============================================================ */
    public static void readSkillList(PacketBuffer packet) {
        try {
            // A negative count throws and is swallowed before setSkills, leaving the previous
            // skills in place.
            int skillCount = packet.input().readByte();
            Skill[] skills = new Skill[skillCount];
            for (int i = 0; i < skillCount; i++) {
                String skillName = packet.input().readUTF();
                short skillIconIdx = packet.input().readShort();
                short skillCooldown = packet.input().readShort();
                int modCount = packet.input().readByte();
                SlotEntry[] mods = new SlotEntry[modCount];
                for (int j = 0; j < mods.length; j++) {
                    mods[j] = new SlotEntry(packet.input().readByte(), packet.input().readInt());
                }
                // The arrival index becomes the skill's byte id, so the sender's order decides the
                // ids.
                skills[i] = new Skill((byte) i, skillIconIdx, skillCooldown, skillName, mods);
            }
            // Reached only after every skill parsed, so a failure midway never installs a partial
            // list.
            SkillManager.setSkills(skills);
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Reads a dialog with its buttons and shows it according to its
     * dialog type (0 to 3). Ignored while the current screen is the
     * next screen.
     * ============================================================ */
    public final void handleNpcDialog(PacketBuffer packet) {
        // In this case the pending dialog and menu are cleared and nothing in the packet is read.
        if (Game.currentScreen == Game.nextScreen) {
            Game.pendingDialog = null;
            Game.pendingMenu = null;
            return;
        }
        try {
            dialogId = packet.input().readShort();
            byte dialogType = packet.input().readByte();
            String dialogTitle = packet.input().readUTF();
            String dialogMessage = packet.input().readUTF();
            ObjectList actionButtons = new ObjectList();
            byte buttonCount = packet.input().readByte();
            for (int i = 0; i < buttonCount; i++) {
                String buttonText = packet.input().readUTF();
                byte buttonSubtype = packet.input().readByte();
                // This handler is passed as the button's owner, with 0 as the second argument.
                ActionButton actionButton = new ActionButton(buttonText, 0, buttonSubtype, this);
                byte iconIndex = packet.input().readByte();
                // A negative icon byte means no icon. Otherwise the index is wrapped in an Item of
                // kind 100.
                if (iconIndex >= 0) {
                    byte iconIndex2 = iconIndex;
                    ActionButton btn = actionButton;
                    btn.setIcon(new Item((byte) 100, iconIndex2, (short) 0));
                    actionButton = btn;
                }
                actionButtons.add(actionButton);
            }
            // Types 0 and 2 use the same dialog and differ only in the boolean. Type 1 ignores the
            // buttons and uses the title. Type 3 reads an extra int after the buttons. Any other
            // type shows nothing, though dialogId has already changed.
            if (dialogType == 0) {
                Game.showDialog(dialogMessage, actionButtons, true);
            } else if (dialogType == 1) {
                Dialog5 infoDialog = new Dialog5();
                infoDialog.setup(dialogMessage, dialogTitle);
                Game.showDialogScreen(infoDialog);
            } else if (dialogType == 2) {
                Game.showDialog(dialogMessage, actionButtons, false);
            } else if (dialogType == 3) {
                int npcIconIndex = packet.input().readInt();
                Game.showMenuDialog(dialogMessage, false, npcIconIndex, actionButtons);
            }
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
    }

    /* ============================================================
     * Spawns item missiles at an actor's position. Up to three start
     * there directly; more are spread on widening rings around it.
     * ============================================================ */
    public static void handleEffectSpawn(PacketBuffer packet) {
        try {
            ObjectList missiles = new ObjectList();
            byte missileCount = packet.input().readByte();
            for (int i = 0; i < missileCount; i++) {
                short itemId = packet.input().readShort();
                byte itemKind = packet.input().readByte();
                short itemName = packet.input().readShort();
                byte iconIdx = packet.input().readByte();
                String baseName = packet.input().readUTF();
                Item item = new Item(itemKind, itemId, itemName, baseName, (byte) 0);
                // The byte read as iconIdx is kept as style and handed to each Missile as
                // item.style.
                item.style = iconIdx;
                missiles.add(item);
            }
            short actorId = packet.input().readShort();
            byte actorType = packet.input().readByte();
            short targetActorId = packet.input().readShort();
            int x = 0;
            int y = 0;
            // The actor with the given id and type is tried first, then the target id with type 0.
            Actor actor = Actor.find((int) actorId, actorType);
            if (actor != null) {
                x = actor.x;
                y = actor.y;
            } else {
                actor = Actor.find((int) targetActorId, (byte) 0);
                if (actor != null) {
                    x = actor.x;
                    y = actor.y;
                }
            }
            // Position (0,0) counts as "no actor found", so an actor standing exactly at the
            // origin also gets no missiles.
            if (x == 0 && y == 0) return;
            // Three or fewer missiles are all spawned at the centre with no target point.
            if (missiles.size() <= 3) {
                for (int i = 0; i < missiles.size(); i++) {
                    Item item = (Item) missiles.get(i);
                    GameScreen.addMissile(new Missile(item.itemId, item.kind, item.baseName, x, y, item.iconIndex, item.style));
                }
                return;
            }

            // Rings fill outward: indices 0 to 7 use radius 40 and step 45 (8 times 45 is 360),
            // indices 8 to 19 use radius 60 and step 30, indices 20 to 35 use radius 80 and step
            // 22, and index 36 and above use radius 100 and step 15. Each ring starts at a random
            // angle below its step.
            int radius = 40;
            int angleStep = 45;
            int startAngle = MathUtil.nextInt(45);
            for (int i = 0; i < missiles.size(); i++) {
                if (i == 8) {
                    radius = 60;
                    angleStep = 30;
                    startAngle = MathUtil.nextInt(30);
                } else if (i == 20) {
                    radius = 80;
                    angleStep = 22;
                    startAngle = MathUtil.nextInt(22);
                } else if (i == 36) {
                    radius = 100;
                    angleStep = 15;
                    startAngle = MathUtil.nextInt(15);
                }
                // The division by 1000 treats the cos and sin results as thousandths. A cos of
                // 1000 at radius 40 gives an x offset of 40.
                int targetX = x + (MathUtil.cos(MathUtil.normalizeAngle(startAngle)) * radius) / 1000;
                int targetY = y + (MathUtil.sin(MathUtil.normalizeAngle(startAngle)) * radius) / 1000;
                Item item = (Item) missiles.get(i);
                // Each missile starts at the centre and flies to its ring point.
                GameScreen.addMissile(new Missile(item.itemId, item.kind, item.baseName, x, y, item.iconIndex, item.style, targetX, targetY));
                startAngle += angleStep;
            }
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
    }

    /* ============================================================
     * An attack reaches its target: shows the attack's text over the
     * target and sets the target. When the local player is hit with
     * type 5, the first matching open entry of kind 2 in the active
     * quests is advanced.
     * ============================================================ */
    public static void handleAttack(PacketBuffer packet) {
        try {
            short missileId = packet.input().readShort();
            byte missileType = packet.input().readByte();
            short targetId = packet.input().readShort();
            // If the id belongs to an actor that is not a Missile, the cast throws and the packet
            // is dropped silently.
            Missile missile = (Missile) Actor.find((int) missileId, missileType);
            if (missile == null || missile.isDead()) return;
            Actor targetActor = Actor.find((int) targetId, (byte) 0);
            // When the target is gone or dead, the missile is marked stale and no text is shown.
            if (targetActor == null || targetActor.isDead()) {
                missile.stale = true;
                return;
            }
            // When the local player is hit, the action bar is unlocked if selectedIndex is 9, and
            // every entry of type 8 is removed.
            if (targetActor == GameScreen.gameData) {
                if (GameScreen.selectedIndex == 9) {
                    ActionBar.setLocked(false);
                }
                ActionBar.removeByType(8);
            }
            if (!Game.showAllText || targetActor == GameScreen.gameData) {
                // Kind 4 with style 5 uses styled text 10. Kind 3 or 4 with a positive style uses
                // the negated style, so style 2 becomes -2. Everything else uses style 5.
                if (missile.attackKind == 4 && missile.textStyle == 5) {
                    GameScreen.addStyledText(missile.name, targetActor.x, targetActor.y - (targetActor.height / 2), (byte) 10, BaseScreen.COLOR_DEFAULT, 0);
                } else if ((missile.attackKind == 3 || missile.attackKind == 4) && missile.textStyle > 0) {
                    GameScreen.addFloatingText(missile.name, targetActor.x, targetActor.y - (targetActor.height / 2), (byte) (-missile.textStyle));
                } else {
                    GameScreen.addFloatingText(missile.name, targetActor.x, targetActor.y - (targetActor.height / 2), (byte) 5);
                }
            }
            // Set whether or not any text was shown.
            missile.lastAttacker = targetActor;
            // Quest progress is counted only when the local player is hit by type 5.
            if (targetActor != GameScreen.gameData || missileType != 5) return;
            short questTarget = missile.templateId;
            Quest questToUpdate = null;
            boolean questUpdated = false;
            // Active quests (status 1) with an open kind 2 entry for the missile's templateId are
            // candidates. A later candidate replaces the current one when its priority is equal or
            // lower, so priorities 3 then 2 pick the second. A priority 1 match stops the search.
            for (int i = 0; i < GameState.questList.size() && !questUpdated; i++) {
                Quest quest = (Quest) GameState.questList.get(i);
                if (quest.status == 1 && (questToUpdate == null || questToUpdate.priority >= quest.priority)) {
                    for (int j = 0; j < quest.typeQuest.size(); j++) {
                        ListEntry entry = (ListEntry) quest.typeQuest.get(j);
                        if (entry.kind != 2 || entry.targetId != questTarget || entry.progress >= entry.required) continue;
                        questToUpdate = quest;
                        if (quest.priority == 1) {
                            questUpdated = true;
                        }
                        break;
                    }
                }
            }
            if (questToUpdate == null) return;
            // Only the first open matching entry is advanced, by exactly one per packet.
            for (int i = 0; i < questToUpdate.typeQuest.size(); i++) {
                ListEntry entry = (ListEntry) questToUpdate.typeQuest.get(i);
                if (entry.kind == 2 && entry.targetId == questTarget && entry.progress < entry.required) {
                    entry.progress++;
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Only in world state 7: assigns the boss-list entry with the
     * given code to an actor, or marks the actor stale when none
     * matches.
     * ============================================================ */
    public static void handleEquip(PacketBuffer packet) {
        try {
            // In any other world state nothing is read, and the packet is ignored.
            if (Config.worldState != 7) return;
            short actorId = packet.input().readShort();
            byte actorType = packet.input().readByte();
            byte bossTradeId = packet.input().readByte();
            Missile missile = (Missile) Actor.find((int) actorId, actorType);
            if (missile == null || missile.isDead()) return;
            Trade trade = null;
            // A linear scan keeps the first entry whose code matches.
            for (int i = 0; i < GameScreen.bigBossList.size(); i++) {
                Trade t = (Trade) GameScreen.bigBossList.get(i);
                if (t.code == bossTradeId) {
                    trade = t;
                    break;
                }
            }
            if (trade != null) {
                // A match becomes the missile's activeBuff. With no match, the missile is marked
                // stale instead.
                missile.activeBuff = trade;
            } else {
                missile.stale = true;
            }
        } catch (Exception e) {
        }
    }

    /* ============================================================
     * Marks an actor other than the local player stale, with
     * state 2.
     * ============================================================ */
    public static void handleDeath(PacketBuffer packet) {
        try {
            short actorType = packet.input().readShort();
            byte actorId = packet.input().readByte();
            // The short is passed as the id argument and the byte as the type argument, as in the
            // other handlers.
            Actor playerActor = Actor.find((int) actorType, actorId);
            // The local player is never marked stale here.
            if (playerActor == GameScreen.gameData) return;
            // An actor that is already stale is skipped, so its existing state is not overwritten
            // with 2.
            if (playerActor == null || playerActor.stale) return;
            playerActor.stale = true;
            playerActor.state = 2;
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
    }
}
