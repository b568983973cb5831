/*
 * Turns server packets into client state. Each handler reads fields from the packet's DataInput in
 * a fixed order, finds actors with Actor2.findActor, and then updates actors, player globals,
 * quests or on-screen popups. Most handlers catch every exception and return quietly, so a short
 * or malformed packet keeps whatever was written before the failing read. enterWorld passes the
 * same packet to readSkillList between its own reads, so that section has to be read in full
 * before enterWorld goes on. receiveMenu is an instance method because it passes this to each
 * MenuButton it builds.
 */
package game10;

import java.io.DataInput;

public final class PacketHandler extends Assets
{

    private short[][] frameIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    private short[][] frameIds2 = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public Packet reader = null;
    public static byte mode3;
    /**
     * Set from the first short of every menu packet that receiveMenu reads, and kept after the
     * call returns.
     */
    private static short counter;

    /**
     * Packet layout: actor id (short), then an hp or mp value (short), then the xp gain (int). The
     * gain is shown above the actor with style 1 and, for the local player, also written to the
     * chat box.
     */
    public static void receiveXp(Packet packet)
    {
        try
        {
            DataInput input = packet.getDataInput();
            short actorId = input.readShort();
            Actor2 actor = Actor2.findActor(actorId, (byte)0);

            // A missing or invalid actor ends the handler before the stat and xp fields are read,
            // so nothing is updated.
            if (actor == null || actor.isInvalid())
            {
                return;
            }

            // For entity type 100 the short goes into mp; every other actor gets it as hp.
            if (actor.entityType == 100)
            {
                actor.mp = input.readShort();
            }
            else
            {
                actor.hp = input.readShort();
            }

            int xp = input.readInt();

            // In single-player the gain floats above any actor; in multiplayer it floats only
            // above the local player.
            if (!GameState2.multiplayer || actor == GameScreen.world)
            {
                // For example, a gain of 250 shows "250xp" at the actor's x and at y minus its
                // height, which is above the sprite.
                GameScreen.addInfoBox((new StringBuffer(String.valueOf(xp))).append("xp").toString(), actor.x, actor.y - actor.height, (byte)1);
            }

            // The chat log line is added only for the local player and only while noFocus is set.
            if (actor == GameScreen.world && GameScreen.noFocus)
            {
                GameState2.chatBox.append(Strings.xpPrefix, "+Xp: ", (new StringBuffer()).append(xp).toString(), (byte)1, false);
            }

            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Same flow as receiveXp, but the packet has no hp or mp short between the actor id and the xp
     * int. The popup uses style 24 and the chat prefix is "+XpSkill: ".
     */
    public static void receiveSkillXp(Packet packet)
    {
        try
        {
            DataInput input = packet.getDataInput();
            short actorId = input.readShort();
            Actor2 actor = Actor2.findActor(actorId, (byte)0);

            if (actor == null || actor.isInvalid())
            {
                return;
            }

            int xp = input.readInt();

            if (!GameState2.multiplayer || actor == GameScreen.world)
            {
                GameScreen.addInfoBox((new StringBuffer(String.valueOf(xp))).append("xp").toString(), actor.x, actor.y - actor.height, (byte)24);
            }

            if (actor == GameScreen.world && GameScreen.noFocus)
            {
                GameState2.chatBox.append(Strings.xpPrefix, "+XpSkill: ", (new StringBuffer()).append(xp).toString(), (byte)1, false);
            }

            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Reads gold and then gems as two ints. If the second read fails, gold has already been
     * updated.
     */
    public static void receiveStats(Packet packet)
    {
        try
        {
            DataInput input = packet.getDataInput();
            Config.gold = input.readInt();
            Config.gems = input.readInt();
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Instance handler for the character record. The reset block runs only while no local player
     * exists. The reads that follow run on every call, so a repeat packet overwrites the existing
     * player's fields in place.
     */
    public final void enterWorld(Packet packet)
    {
        try
        {
            // First entry: create the local player and reset all session state
            if (GameScreen.world == null)
            {
                // The new player is assigned first because later lines in this block, and all the
                // reads below, work through GameScreen.world.
                GameScreen.world = new Player();
                ResourceLoader.load(GameState2.account.username.getText(), GameState2.account.password.getText());
                GameScreen.players.add(GameScreen.world);
                GameState2.chatBox.lines.clear();
                Player.partyList.clear();
                Player.ghostIds = new short[0];
                GameState2.inventory.count = 0;
                GameState2.inventory.reset();
                GameState2.inventory.slots.reset();
                ChatPanel2.chatLog.clear();
                ChatPanel2.chatTabs.clear();
                ChatPanel2.chatHistory = null;
                ChatPanel2.chatFilter = null;
                ChatPanel2.chatScroll = null;
                ChatPanel2.chatPanel = null;
                Screen.current = null;
                Config.settings.reset();
                Config.stage = 0;
                Player.eventList.clear();
                Player.chest.clear();
                Player.equipItem.clear();
                Player.clanInventory.clear();
                Player.tempIds = null;
                Player.tradeFlag = 0;
                Player.paused = false;
                Player.lastTickTime = 0L;
                Component.slotA.setValue(0);
                Component.slotB.setValue(0);
                Component.slotC.setValue(0);
                Component.slotD.setValue(0);
                Config.mode = 0;
                GameScreen.screenMode = -1;
                GameScreen.requestQueue = null;
                GameState2.chatBox.append(Strings.chatTitle, "", Strings.chatDefault, (byte)1, false);
                GameState2.chatBox.setScroll(0);
                GameState2.chatBox.clearLog();
                GameScreen.readyPlayerCount = 0;
                ItemDialog.isLoaded = false;
                Player.autoMove = true;
                Player.autoAttack = true;
                Player.defaultState = 1;
                Player.state = 0;
                Player.drawPlayer = -1;

                // Clears every entry of isBlocked but leaves the array itself, and so its length,
                // unchanged.
                for (int index = 0; index < Player.isBlocked.length; ++index)
                {
                    Player.isBlocked[index] = null;
                }

                GameScreen.world.owner = null;
                GameState2.pendingDialog = null;
                ResourceCache.cache = null;
                UpgradeSkillScreen.instance = null;
                Player.clearState(false);
                // Eight requests go out on channel 0 with subtypes 1, 8, 2, 3, 4, 5, 6 and 7, in
                // that order.
                Dispatcher.getInstance().send((byte)0, (byte)1, null);
                Dispatcher.getInstance().send((byte)0, (byte)8, null);
                Dispatcher.getInstance().send((byte)0, (byte)2, null);
                Dispatcher.getInstance().send((byte)0, (byte)3, null);
                Dispatcher.getInstance().send((byte)0, (byte)4, null);
                Dispatcher.getInstance().send((byte)0, (byte)5, null);
                Dispatcher.getInstance().send((byte)0, (byte)6, null);
                Dispatcher.getInstance().send((byte)0, (byte)7, null);

                // Only when lastStance is 1 is the message from Strings.adminMessage shown in the
                // default font.
                if (Player.lastStance == 1)
                {
                    ChatPanel2.showMessage(Strings.adminMessage, Fonts.defaultFont);
                }
            }

            DataInput input = packet.getDataInput();
            ((Actor2)GameScreen.world).hair = input.readShort();
            GameScreen.world.name = input.readUTF();
            ResourceLoader.load(GameScreen.world.name);
            GameScreen.world.strength = input.readInt();
            GameScreen.world.agility = input.readInt();
            GameScreen.world.intelligence = input.readInt();
            GameScreen.world.vitality = input.readInt();
            GameScreen.world.entityType = input.readShort();
            GameScreen.world.hp = input.readShort();
            GameScreen.world.potential = input.readShort();
            GameScreen.world.mp = input.readShort();
            GameScreen.world.skillPoints = input.readInt();
            ((Actor2)GameScreen.world).gender = input.readByte();
            GameScreen.world.ready = true;
            GameScreen.world.honor = input.readInt();
            Player.maxLevel = input.readShort();
            ((Actor2)GameScreen.world).faction = input.readByte();
            // This byte is read only to move past it; its value is thrown away.
            input.readByte();
            Player.tradeState = input.readByte();
            ((Actor2)GameScreen.world).level = input.readByte();
            // bonusA is reset here so that it changes only if a type-25 entry turns up in the loop
            // below.
            Player.bonusA = 0;
            // readSkillList reads its own section out of this packet. The attack damage short that
            // follows is read only after it returns.
            readSkillList(packet);
            Player.attackDamage = input.readShort();
            // One count sizes both slot arrays. A negative count throws
            // NegativeArraySizeException, which the outer catch handles, leaving the earlier
            // fields set.
            byte slotCount = input.readByte();
            Player.uniformSlots = new byte[slotCount];
            Player.equipSlots = new byte[slotCount];

            int index;

            for (index = 0; index < Player.uniformSlots.length; ++index)
            {
                Player.uniformSlots[index] = input.readByte();
            }

            for (index = 0; index < Player.equipSlots.length; ++index)
            {
                Player.equipSlots[index] = input.readByte();
            }

            ((Monster2)GameScreen.world).allPlayerInfo.clear();
            byte entryCount = input.readByte();

            for (int entry = 0; entry < entryCount; ++entry)
            {
                ItemSlot2 slot;

                // Entries of type 4 or below (negative types too) and of type 10 or above go into
                // allPlayerInfo. Types 5 to 9 are not stored there, but they still go through the
                // skill matching below.
                if ((slot = new ItemSlot2(input.readByte(), input.readInt())).type <= 4 || slot.type >= 10)
                {
                    ((Monster2)GameScreen.world).allPlayerInfo.add(slot);
                }

                // Row 0 of skillLevels holds type codes and row 1 holds the matching values. For
                // example, if skillLevels[0][2] is 7, an entry of type 7 with value 300 sets
                // skillLevels[1][2] to 300.
                for (int skill = 0; skill < Player.skillLevels[0].length; ++skill)
                {
                    if (slot.type == Player.skillLevels[0][skill])
                    {
                        Player.skillLevels[1][skill] = slot.value;
                    }
                }

                // A type-25 value is cast to short, so values outside the short range wrap around.
                if (slot.type == 25)
                {
                    Player.bonusA = (short)slot.value;
                }
            }

            Player.updateAttackDevices();
            Player.chatLines[0] = Item.formatValue(Player.skillLevels[1][0], (byte)0);
            Player.chatLines[1] = Item.formatValue(Player.skillLevels[1][1], (byte)1);
            Player.chatLines[2] = (new StringBuffer()).append(Player.skillLevels[1][2] + Player.skillLevels[1][2] * Player.skillLevels[1][3] / 1000).toString();
            Player.chatLines[3] = Item.formatValue(Player.skillLevels[1][4], (byte)1);
            Player.chatLines[4] = Item.formatValue(Player.skillLevels[1][5], (byte)1);
            Player.chatLines[5] = Item.formatValue(Player.skillLevels[1][6], (byte)1);

            short equipId;

            // The equipment ids are optional at the end of the packet
            try
            {
                // If the packet ends early the read throws and the id becomes -1, which is then
                // passed to setWeapon. The shield and helm reads below work the same way.
                equipId = input.readShort();
            }
            catch (Exception e)
            {
                equipId = -1;
            }

            GameScreen.world.setWeapon(equipId);

            try
            {
                equipId = input.readShort();
            }
            catch (Exception e)
            {
                equipId = -1;
            }

            GameScreen.world.setShield(equipId);

            try
            {
                equipId = input.readShort();
            }
            catch (Exception e)
            {
                equipId = -1;
            }

            GameScreen.world.setHelm(equipId);
            return;
        }
        catch (Exception e)
        {
            // Unlike the small handlers, this one prints the stack trace before returning, so a
            // failed character load still shows in the log.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a count byte and then, for each entry, a name, icon id, required level and slot count,
     * followed by that many (type byte, value int) pairs. The loop index becomes the entry's byte
     * id. The finished array goes to DungeonTabScreen.setSlots only after every entry has been
     * read, so a failure partway through leaves the screen unchanged.
     */
    public static void readSkillList(Packet packet)
    {
        try
        {
            DataInput input = packet.getDataInput();
            byte count = input.readByte();
            // A negative count throws when the array is created, and the catch below ends the
            // call.
            ItemEntry[] entries = new ItemEntry[count];

            for (int index = 0; index < count; ++index)
            {
                String name = input.readUTF();
                short iconId = input.readShort();
                short requiredLevel = input.readShort();
                byte slotCount = input.readByte();
                ItemSlot2[] slots = new ItemSlot2[slotCount];

                for (int slot = 0; slot < slots.length; ++slot)
                {
                    slots[slot] = new ItemSlot2(input.readByte(), input.readInt());
                }

                entries[index] = new ItemEntry((byte)index, iconId, requiredLevel, name, slots);
            }

            DungeonTabScreen.setSlots(entries);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * While the game is in ALT_STATE the packet is not read at all; the pending menu and list are
     * only cleared.
     */
    public final void receiveMenu(Packet packet)
    {
        if (GameState2.currentState == GameState2.ALT_STATE)
        {
            GameState2.pendingMenu = null;
            GameState2.pendingList = null;
        }
        else
        {
            try
            {
                DataInput input = packet.getDataInput();
                // The counter is stored before anything else, so it changes even if a later read
                // fails or the menu type matches no branch.
                counter = input.readShort();
                byte menuType = input.readByte();
                String text = input.readUTF();
                String title = input.readUTF();
                ObjectList buttons = new ObjectList();
                byte buttonCount = input.readByte();

                for (int index = 0; index < buttonCount; ++index)
                {
                    String label = input.readUTF();
                    byte actionId = input.readByte();
                    // Each button gets this handler as its last constructor argument, along with
                    // the label and action id from the packet.
                    MenuButton button = new MenuButton(label, 0, actionId, this);
                    byte iconId;

                    // A negative icon byte means the button has no icon. Zero or more is wrapped
                    // in an Item of category 100 with that id.
                    if ((iconId = input.readByte()) >= 0)
                    {
                        button.setIcon(new Item((byte)100, iconId, (short)0));
                    }

                    buttons.add(button);
                }

                // Type 0 opens the button menu with flag true and type 2 opens it with flag false.
                // Type 1 shows the title and text in a MenuScreen3 dialog. Type 3 reads one more
                // int after the buttons and opens a panel. Any other type shows nothing.
                if (menuType == 0)
                {
                    GameState2.openMenu(title, buttons, true);
                }
                else if (menuType == 1)
                {
                    MenuScreen3 dialog = new MenuScreen3();
                    dialog.setTitle(title, text);
                    GameState2.openDialog(dialog);
                }
                else if (menuType == 2)
                {
                    GameState2.openMenu(title, buttons, false);
                }
                else if (menuType == 3)
                {
                    GameState2.openPanel(title, false, input.readInt(), buttons);
                }

                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Reads a list of item drops, then a source id and type and an owner id. Popups start at the
     * source actor's position if it exists, or else at the owner's.
     */
    public static void receiveSpawnEffects(Packet packet)
    {
        try
        {
            DataInput input = packet.getDataInput();
            ObjectList items = new ObjectList();
            byte count = input.readByte();

            for (int index = 0; index < count; ++index)
            {
                short itemId = input.readShort();
                byte category = input.readByte();
                short quantity = input.readShort();
                byte slot = input.readByte();
                String label = input.readUTF();
                Item item;
                (item = new Item(category, itemId, quantity, label, (byte)0)).equipSlot = slot;
                items.add(item);
            }

            short sourceId = input.readShort();
            byte sourceType = input.readByte();
            short ownerId = input.readShort();
            int originX = 0;
            int originY = 0;
            Actor2 source;

            if ((source = Actor2.findActor(sourceId, sourceType)) != null)
            {
                originX = source.x;
                originY = source.y;
            }
            else
            {
                Actor2 owner;

                if ((owner = Actor2.findActor(ownerId, (byte)0)) != null)
                {
                    originX = owner.x;
                    originY = owner.y;
                }
            }

            // A zero origin is treated as having no position, so no popups are made.
            if (originX == 0 && originY == 0)
            {
                return;
            }

            // Three or fewer items all appear at the origin, with no scatter target.
            if (items.size() <= 3)
            {
                for (int index = 0; index < items.size(); ++index)
                {
                    Item item = (Item)items.get(index);
                    GameScreen.addDamageText(new DamagePopup(item.category, item.itemId, item.quantity, originX, originY, item.label, item.equipSlot));
                }

                return;
            }

            // Larger drops are spread over widening rings around the origin
            int radius = 40;
            // Ring sizes add up to about a full circle each. The first 8 items sit 45 apart (8*45
            // = 360) at radius 40. Items 8 to 19 sit 30 apart (12*30) at radius 60, items 20 to 35
            // sit 22 apart (16*22 = 352) at radius 80, and the rest sit 15 apart at radius 100.
            // Each ring starts at a random offset.
            int step = 45;
            int angle = GameMath.nextRandom(45);

            for (int index = 0; index < items.size(); ++index)
            {
                if (index == 8)
                {
                    radius = 60;
                    step = 30;
                    angle = GameMath.nextRandom(30);
                }
                else if (index == 20)
                {
                    radius = 80;
                    step = 22;
                    angle = GameMath.nextRandom(22);
                }
                else if (index == 36)
                {
                    radius = 100;
                    step = 15;
                    angle = GameMath.nextRandom(15);
                }

                int normalized = GameMath.normalizeAngle(angle);
                // The division by 1000 treats cos and sin as thousandths. For example, a cosine of
                // 707 at radius 40 gives 707*40/1000 = 28 pixels right of the origin.
                int targetX = originX + GameMath.cos(normalized) * radius / 1000;
                int targetY = originY + GameMath.sin(normalized) * radius / 1000;
                Item item = (Item)items.get(index);
                // Each popup starts at the origin and is given its ring position as a separate
                // target point.
                GameScreen.addDamageText(new DamagePopup(item.category, item.itemId, item.quantity, originX, originY, item.label, item.equipSlot, targetX, targetY));
                angle += step;
            }

            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Packet layout: projectile id (short), projectile type (byte) and target id (short).
     */
    public static void receiveAttack(Packet packet)
    {
        try
        {
            DataInput input = packet.getDataInput();
            short projectileId = input.readShort();
            byte projectileType = input.readByte();
            short targetId = input.readShort();
            DamagePopup projectile;

            // If the found actor is not a DamagePopup, the cast throws and the catch ends the call
            // without any change.
            if ((projectile = (DamagePopup)Actor2.findActor(projectileId, projectileType)) == null || projectile.isInvalid())
            {
                return;
            }

            Actor2 target;

            if ((target = Actor2.findActor(targetId, (byte)0)) == null || target.isInvalid())
            {
                // If the target is gone, the projectile is marked dead so it stops at once.
                projectile.dead = true;
                return;
            }

            if (target == GameScreen.world)
            {
                // In screen mode 9 a hit on the local player calls
                // TutorialHint.handleConfirm(false). Steps of group 8 are removed on every such
                // hit.
                if (GameScreen.screenMode == 9)
                {
                    TutorialHint.handleConfirm(false);
                }

                TutorialHint.removeStepsOf(8);
            }

            if (!GameState2.multiplayer || target == GameScreen.world)
            {
                // Kind 4 at effect level 5 shows a damage number with the default icon. Kinds 3 or
                // 4 at a positive level use the negated level as the style, so level 2 gives style
                // -2. Every other case uses style 5.
                if (projectile.kind == 4 && projectile.effectLevel == 5)
                {
                    GameScreen.addDamageNumber(projectile.name, target.x, target.y - target.height / 2, (byte)10, Assets.defaultIcon, 0);
                }
                else if ((projectile.kind == 3 || projectile.kind == 4) && projectile.effectLevel > 0)
                {
                    GameScreen.addInfoBox(projectile.name, target.x, target.y - target.height / 2, (byte) - projectile.effectLevel);
                }
                else
                {
                    GameScreen.addInfoBox(projectile.name, target.x, target.y - target.height / 2, (byte)5);
                }
            }

            // The target is stored on the projectile whether or not a popup was shown.
            projectile.attacker = target;

            // A kill by the local player advances the matching step of an active quest
            if (target == GameScreen.world && projectileType == 5)
            {
                short skillId = projectile.skillId;
                Quest matched = null;

                boolean found = false;
                Quest quest;

                // Among quests with status 1, a later quest replaces the current match when its
                // type is equal or lower. The first matching quest of type 1 stops the search.
                for (int index = 0; index < Player.quests.size() && !found; ++index)
                {
                    if ((quest = (Quest)Player.quests.get(index)).status == 1 && (matched == null || matched.type >= quest.type))
                    {
                        for (int stepIndex = 0; stepIndex < quest.steps.size(); ++stepIndex)
                        {
                            QuestLabel step;

                            // A step counts only if it is kind 2, its slot equals the projectile's
                            // skill id and it is not yet full.
                            if ((step = (QuestLabel)quest.steps.get(stepIndex)).kind == 2 && step.slot == skillId && step.count < step.maxCount)
                            {
                                matched = quest;

                                if (quest.type == 1)
                                {
                                    found = true;
                                }

                                break;
                            }
                        }
                    }
                }

                if (matched != null)
                {
                    // Only the first unfinished matching step of the chosen quest goes up by one.
                    // The return stops any further step from being counted.
                    for (int index = 0; index < matched.steps.size(); ++index)
                    {
                        QuestLabel step;

                        if ((step = (QuestLabel)matched.steps.get(index)).kind == 2 && step.slot == skillId && step.count < step.maxCount)
                        {
                            step.count++;
                            return;
                        }
                    }
                }

                return;
            }

            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Works only while Config.mode is 7. It reads an actor id and type and an effect type, then
     * looks up the effect in GameScreen.bigBossGraden.
     */
    public static void receiveEquip(Packet packet)
    {
        try
        {
            if (Config.mode != 7)
            {
                return;
            }

            DataInput input = packet.getDataInput();
            short actorId = input.readShort();
            byte actorType = input.readByte();
            byte effectType = input.readByte();
            DamagePopup actor;

            if ((actor = (DamagePopup)Actor2.findActor(actorId, actorType)) == null || actor.isInvalid())
            {
                return;
            }

            Item2 effect = null;

            int index;

            // The first entry whose type equals the packet's effect type is used; any later
            // entries with the same type are skipped.
            for (index = 0; index < GameScreen.bigBossGraden.size(); ++index)
            {
                Item2 candidate;

                if ((candidate = (Item2)GameScreen.bigBossGraden.get(index)).type == effectType)
                {
                    effect = candidate;
                    break;
                }
            }

            // A matching entry becomes the actor's status effect. If none is found, the actor is
            // marked dead.
            if (effect != null)
            {
                actor.statusEffect = effect;
                return;
            }

            actor.dead = true;
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Marks a remote actor as knocked out by setting it dead with state 2.
     */
    public static void receiveKnockout(Packet packet)
    {
        try
        {
            DataInput input = packet.getDataInput();
            short actorId = input.readShort();
            byte actorType = input.readByte();
            Actor2 actor = Actor2.findActor(actorId, actorType);

            // The local player is never knocked out by this packet.
            if (actor == GameScreen.world)
            {
                return;
            }

            // An actor that is missing or already dead is left as it is, so a repeated packet
            // changes nothing.
            if (actor != null && !actor.dead)
            {
                actor.dead = true;
                actor.state = 2;
                return;
            }

            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

}
