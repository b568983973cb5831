/*
 * Decodes server packets from a PacketBuffer's input stream and applies them to shared static game
 * state: the hero in GameWorldScreen, Player's static fields, Config and the chat panel. Each
 * reader consumes its fields in a fixed order, so the read order in every method must match the
 * server's layout exactly. loadPlayerData resets the whole session the first time a hero is
 * created, then fills the hero and calls readSkills mid-stream to consume the skill list embedded
 * in the same packet. Every reader catches its own exceptions, so a failed read keeps whatever was
 * applied before it.
 */
package game3;

// Turns incoming server packets into game state changes: experience gains, skills, dialogs,
// dropped items and effects, hits and kills, and the player's own data.
public final class PacketHandler extends Widget
{
    private short[][] faceStyles = {{(short) 180, (short) 181, (short) 182}, {(short) 183, (short) 184, (short) 185}, {(short) 186, (short) 187, (short) 188}, {(short) 189, (short) 190, (short) 191}, {(short) 192, (short) 193, (short) 194}};
    private short[][] hairStyles = {{(short) 212, (short) 213, (short) 214}, {(short) 215, (short) 216, (short) 217}, {(short) 218, (short) 219, (short) 220}, {(short) 221, (short) 222, (short) 223}, {(short) 224, (short) 225, (short) 226}};
    public PacketBuffer connection = null;
    public static byte state = 0;
    /**
     * Set by readDialog from the first field of each dialog packet, before the rest is parsed, so
     * it changes even when the remaining fields fail to read.
     */
    private static short lastId;

    /**
     * The packet holds the actor id (short), then one short stored as skillXp when the actor's
     * kind is 100 and as xpValue otherwise, then the gained amount (int). An unknown or dead actor
     * ends the method, leaving the remaining fields unread.
     */
    public static void readXp(PacketBuffer packet)
    {
        try
        {
            short id = packet.getInput().readShort();
            Actor2 actor;

            if ((actor = Actor2.findActor(id, (byte) 0)) == null || actor.isDead())
                return;

            if (actor.kind == 100)
                actor.skillXp = packet.getInput().readShort();
            else
                actor.xpValue = packet.getInput().readShort();

            int amount = packet.getInput().readInt();

            // In multiplayer every actor's gain floats; in single player only the hero's does. The
            // text is raised by the actor's height, so posY 200 with height 40 puts it at y 160.
            if (!Game.singlePlayer || actor == GameWorldScreen.hero)
                GameWorldScreen.addFloatingText(amount + "xp", actor.posX, actor.posY - actor.height, (byte) 1);

            // The chat line is added only for the hero, and only while showXpPopup is set.
            if (actor == GameWorldScreen.hero && GameWorldScreen.showXpPopup)
                Game.chatPanel.addMessage(Strings.xpTitle, "+Xp: ", amount + "", (byte) 1, false);
        }
        catch (Exception e) { }
    }

    /**
     * Works like readXp, but the packet has no short between the id and the amount, so the layout
     * is only id then int. Only the floating-text style and the chat label differ.
     */
    public static void readSkillXp(PacketBuffer packet)
    {
        try
        {
            short id = packet.getInput().readShort();
            Actor2 actor;

            if ((actor = Actor2.findActor(id, (byte) 0)) == null || actor.isDead())
                return;

            int amount = packet.getInput().readInt();

            if (!Game.singlePlayer || actor == GameWorldScreen.hero)
                GameWorldScreen.addFloatingText(amount + "xp", actor.posX, actor.posY - actor.height, (byte) 24);

            if (actor == GameWorldScreen.hero && GameWorldScreen.showXpPopup)
                Game.chatPanel.addMessage(Strings.xpTitle, "+XpSkill: ", amount + "", (byte) 1, false);
        }
        catch (Exception e) {  }
    }

    /**
     * Min is read before max, so if the second read fails, expMin is already updated and expMax
     * keeps its old value.
     */
    public static void readExpBounds(PacketBuffer packet)
    {
        try
        {
            Config.expMin = packet.getInput().readInt();
            Config.expMax = packet.getInput().readInt();
        }
        catch (Exception e) {  }
    }

    public final void loadPlayerData(PacketBuffer packet)
    {
        try
        {
            // The reset runs only when no hero exists yet. Later packets for an existing hero skip
            // straight to the field reads below, so caches, lists and panels survive them.
            if (GameWorldScreen.hero == null)
            {
                GameWorldScreen.hero = new Player();

                Game2.loadAssets(Game.loginData.username.get(), Game.loginData.password.get());

                // The new hero is registered in the players list before the shared state is
                // cleared, so the list resets below do not touch it.
                GameWorldScreen.players.add(GameWorldScreen.hero);

                Game.chatPanel.history.clear();
                Player.entryList.clear();
                Player.lootIds = new short[0];
                Game.sceneManager.sceneIndex = 0;
                Game.sceneManager.reset();
                Game.sceneManager.view.clear();
                Art.iconCache.clear();
                Art.spriteCache.clear();

                Art.panelImage = null;
                Art.bgImage = null;
                Art.frameImage = null;
                Art.mainImage = null;
                Cache.data = null;

                Config.pendingActions.removeAll();

                Config.tabIndex = 0;
                Player.eventList.clear();
                Player.chest.clear();
                Player.inventory.clear();
                Player.clanInventory.clear();

                Player.targetMonster = null;

                Player.chatMode = 0;
                Player.autoAttack = false;
                Player.lastSyncTime = 0;

                BasePanel.scrollSkill.setOffset(0);
                BasePanel.scrollStat.setOffset(0);
                BasePanel.scrollBag.setOffset(0);
                BasePanel.scrollEquip.setOffset(0);

                Config.gameState = 0;

                GameWorldScreen.currentMenu = -1;
                GameWorldScreen.dialogTarget = null;

                Game.chatPanel.addMessage(Strings.systemTitle, "", Strings.systemText, (byte) 1, false);
                Game.chatPanel.setScroll(0);
                Game.chatPanel.reset();

                GameWorldScreen.scrollCount = 0;
                ItemInfoPanel.loaded = false;
                Player.visible = true;
                Player.active = true;
                Player.viewMode = 1;
                Player.mapIndex = 0;
                Player.selectedSlot = -1;

                // Clears every equipment slot instead of replacing the array, so the array's
                // length is kept.
                for (int i = 0; i < Player.equipped.length; i++)
                    Player.equipped[i] = null;

                GameWorldScreen.hero.targetObject = null;
                Game.activeScreen = null;
                OptionsMenu.slots = null;
                SkillUpgradeScreen.instance = null;

                Player.resetState(false);

                // Eight requests, each with first byte 0 and second bytes 1, 8, 2, 3, 4, 5, 6, 7
                // in that order. They are sent before this packet's own fields are parsed.
                Network.getInstance().send((byte) 0, (byte) 1, null);
                Network.getInstance().send((byte) 0, (byte) 8, null);
                Network.getInstance().send((byte) 0, (byte) 2, null);
                Network.getInstance().send((byte) 0, (byte) 3, null);
                Network.getInstance().send((byte) 0, (byte) 4, null);
                Network.getInstance().send((byte) 0, (byte) 5, null);
                Network.getInstance().send((byte) 0, (byte) 6, null);
                Network.getInstance().send((byte) 0, (byte) 7, null);

                // This check runs after Player.resetState(false), so it sees the mode as
                // resetState leaves it.
                if (Player.mode == 1)
                {
                    Art.showMessage(Strings.loadError, Fonts.systemFont);
                }
            }

            ((Actor2) GameWorldScreen.hero).sprite = packet.getInput().readShort();
            // The hero name arrives second, after the sprite short. loadAssets is called with it
            // on every packet, not only on the first one.
            GameWorldScreen.hero.name = packet.getInput().readUTF();
            Game2.loadAssets(GameWorldScreen.hero.name);
            GameWorldScreen.hero.hp = packet.getInput().readInt();
            GameWorldScreen.hero.maxHp = packet.getInput().readInt();
            GameWorldScreen.hero.mp = packet.getInput().readInt();
            GameWorldScreen.hero.maxMp = packet.getInput().readInt();
            GameWorldScreen.hero.kind = packet.getInput().readShort();
            GameWorldScreen.hero.xpValue = packet.getInput().readShort();
            GameWorldScreen.hero.attack = packet.getInput().readShort();
            GameWorldScreen.hero.skillXp = packet.getInput().readShort();
            GameWorldScreen.hero.exp = packet.getInput().readInt();
            ((Actor2) GameWorldScreen.hero).gender = packet.getInput().readByte();
            GameWorldScreen.hero.ready = true;
            GameWorldScreen.hero.gold = packet.getInput().readInt();
            Player.rank = packet.getInput().readShort();
            ((Actor2) GameWorldScreen.hero).hairStyle = packet.getInput().readByte();
            // skipped byte
            packet.getInput().readByte();
            Player.direction = packet.getInput().readByte();
            ((Actor2) GameWorldScreen.hero).faceStyle = packet.getInput().readByte();

            // Set to zero first, so it stays zero unless the attribute list below carries id 25.
            Player.weaponLevel = 0;
            // The skill list sits at this point in the stream. readSkills catches its own
            // exceptions, so the reads that follow continue from wherever it stopped.
            readSkills(packet);
            Player.mountId = packet.getInput().readShort();
            // One count byte sizes both arrays. All level bytes come first, then all exp bytes,
            // not in pairs: a count of 3 means three levels followed by three exp values. A
            // negative count makes the array allocation throw, which the outer catch handles.
            byte length = packet.getInput().readByte();
            Player.skillLevels = new byte[length];
            Player.skillExp = new byte[length];

            for (int i = 0; i < Player.skillLevels.length; i++)
                Player.skillLevels[i] = packet.getInput().readByte();

            for (int i = 0; i < Player.skillExp.length; i++)
                Player.skillExp[i] = packet.getInput().readByte();

            ((Companion) GameWorldScreen.hero).allInfoPacket.clear();

            // Each stat is an id byte plus an int value. Ids up to 4 and from 10 upward go into
            // allInfoPacket, which was just cleared, so it reflects only this packet; ids 5 to 9
            // do not. Every stat also overwrites attributeValues[1][j] for each column j whose
            // row-0 entry equals its id. Id 25 also sets weaponLevel, cut to a short.
            byte stat_count = packet.getInput().readByte();

            for (int i = 0; i < stat_count; i++)
            {
                Attribute stat = new Attribute(packet.getInput().readByte(), packet.getInput().readInt());

                if (stat.id <= 4 || stat.id >= 10)
                    ((Companion) GameWorldScreen.hero).allInfoPacket.add(stat);

                for (int j = 0; j < Player.attributeValues[0].length; j++)
                {
                    if (stat.id == Player.attributeValues[0][j])
                        Player.attributeValues[1][j] = stat.value;
                }

                if (stat.id == 25)
                    Player.weaponLevel = (short) stat.value;
            }

            // Labels are built after recalcStats. Label 2 adds a per-mille bonus to its base: base
            // 500 with index 3 at 200 gives 500 + 100000/1000 = 600, and integer division drops
            // any fraction. Index 3 feeds only this sum, so labels 3 to 5 read indexes 4 to 6.
            Player.recalcStats();
            Player.statLabels[0] = Item.formatValue(Player.attributeValues[1][0], (byte) 0);
            Player.statLabels[1] = Item.formatValue(Player.attributeValues[1][1], (byte) 1);
            Player.statLabels[2] = (Player.attributeValues[1][2] + ((Player.attributeValues[1][2] * Player.attributeValues[1][3])) / 1000) + "";
            Player.statLabels[3] = Item.formatValue(Player.attributeValues[1][4], (byte) 1);
            Player.statLabels[4] = Item.formatValue(Player.attributeValues[1][5], (byte) 1);
            Player.statLabels[5] = Item.formatValue(Player.attributeValues[1][6], (byte) 1);

            // The three trailing shorts are optional. Each read falls back to -1 when it throws,
            // such as at the end of a shorter packet, and the values go to slots A, B and C in
            // that order.
            short v;

            try
            {
                v = packet.getInput().readShort();
            }
            catch (Exception e)
            {
                v = -1;
            }

            GameWorldScreen.hero.setSlotA(v);

            try
            {
                v = packet.getInput().readShort();
            }
            catch (Exception e)
            {
                v = -1;
            }

            GameWorldScreen.hero.setSlotB(v);

            try
            {
                v = packet.getInput().readShort();
            }
            catch (Exception e)
            {
                v = -1;
            }

            GameWorldScreen.hero.setSlotC(v);
        }
        catch (Exception e) {  e.printStackTrace(); }
    }

    /**
     * The layout is a count byte, then for each skill its name, icon short, type short, an
     * attribute count byte, and that many pairs of id byte and int value. Each SkillInfo gets its
     * position in the list as its index. SkillManager.setSkills runs only after the whole list
     * parses, so a failed read leaves the previous skills in place.
     */
    public static void readSkills(PacketBuffer packet)
    {
        try
        {
            byte len = packet.getInput().readByte();
            SkillInfo[] list = new SkillInfo[len];

            for (int i = 0; i < len; i++)
            {
                String name = packet.getInput().readUTF();
                short icon = packet.getInput().readShort();
                short type = packet.getInput().readShort();
                byte len1 = packet.getInput().readByte();
                Attribute[] attrs = new Attribute[len1];

                for (int j = 0; j < attrs.length; j++)
                    attrs[j] = new Attribute(packet.getInput().readByte(), packet.getInput().readInt());

                list[i] = new SkillInfo((byte) i, icon, type, name, attrs);
            }

            SkillManager.setSkills(list);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * While Game.state equals STATE_READY, the pending dialog and screen are cleared and the
     * packet is not read. Otherwise the layout is id, type byte, title, text, button count, then
     * for each button its label, flag byte and icon byte.
     */
    public final void readDialog(PacketBuffer packet)
    {
        if (Game.state == Game.STATE_READY)
        {
            Game.pendingDialog = null;
            Game.pendingScreen = null;
            return;
        }

        try
        {
            lastId = packet.getInput().readShort();

            byte type = packet.getInput().readByte();
            String title = packet.getInput().readUTF();
            String text = packet.getInput().readUTF();
            ObjectList buttons = new ObjectList();
            byte len = packet.getInput().readByte();

            for (int i = 0; i < len; i++)
            {
                String label = packet.getInput().readUTF();
                byte flag = packet.getInput().readByte();
                ButtonWidget b = new ButtonWidget(label, 0, flag, this);
                byte iconId = packet.getInput().readByte();

                // A negative icon byte leaves the button without a sprite.
                if (iconId >= 0)
                    b.bindSprite(new Item((byte) 100, iconId, (short) 0));

                buttons.add(b);
            }

            // Types 0 and 2 both open a menu with the buttons and differ only in the boolean
            // passed. Type 1 shows a plain Screen with text and title and ignores the buttons.
            // Type 3 reads one more int after the buttons and passes it to another openMenu
            // overload. Any other type builds the buttons but shows nothing.
            if (type == 0)
                Game.openMenu(text, buttons, true);
            else if (type == 1)
            {
                Screen s = new Screen();
                s.init(text, title);
                Game.openScreen(s);
            }
            else if (type == 2)
                Game.openMenu(text, buttons, false);
            else if (type == 3)
            {
                int alert = packet.getInput().readInt();
                Game.openMenu(text, false, alert, buttons);
            }
        }
        catch (Exception e) {  e.printStackTrace();  }
    }

    /**
     * The layout is a count, then for each item a weapon-level short, upgrade byte, model short,
     * actor-type byte and name. After the items come the attacker's map id, the attacker's actor
     * type and a victim id. Each item becomes a Projectile that starts at the source position
     * found below.
     */
    public static void readEffects2(PacketBuffer packet)
    {
        try
        {
            ObjectList items = new ObjectList();
            byte len = packet.getInput().readByte();
            for (int i = 0; i < len; i++)
            {
                short weaponLevel = packet.getInput().readShort();
                byte upgradeLevel = packet.getInput().readByte();
                short rpgModelId = packet.getInput().readShort();
                byte actorType = packet.getInput().readByte();
                String name = packet.getInput().readUTF();

                 Item item = new Item(upgradeLevel, weaponLevel, rpgModelId, name, (byte) 0);
                 item.variant = actorType;
                items.add(item);
            }

            short attackerMapId = packet.getInput().readShort();
            byte attackerActorType = packet.getInput().readByte();
            short victimId = packet.getInput().readShort();

            int attackerCX = 0;
            int attackerCY = 0;
            Actor2 attacker;

            // The attacker is looked up with its own type first, then the victim id is tried with
            // type 0. If neither is found, the position stays at (0,0); an actor standing exactly
            // at (0,0) is treated the same way, and nothing is spawned.
            if ((attacker = Actor2.findActor(attackerMapId, attackerActorType)) != null)
            {
                attackerCX = attacker.posX;
                attackerCY = attacker.posY;
            }
            else
            {
                if ((attacker = Actor2.findActor(victimId, (byte) 0)) != null)
                {
                    attackerCX = attacker.posX;
                    attackerCY = attacker.posY;
                }
            }

            if (attackerCX == 0 && attackerCY == 0)
                return;

            // Three or fewer items use the constructor without a landing point. Larger drops get a
            // landing point on a ring around the source.
            if (items.size() <= 3)
            {
                int i;

                for (i = 0; i < items.size(); i++)
                {
                    Item item = (Item) items.get(i);
                    Projectile p = new Projectile(item.kind, item.type, item.name, attackerCX, attackerCY, item.itemId, item.variant);
                    GameWorldScreen.addProjectile(p);
                }
            }
            else
            {
                // Spread the drops on growing rings around the source
                int A = 40;

                // Items 0 to 7 sit at radius 40 with step 45, items 8 to 19 at radius 60 with step
                // 30, items 20 to 35 at radius 80 with step 22, and items 36 onward at radius 100
                // with step 15. Each ring starts at a random offset below its step. 8 × 45 and 12
                // × 30 both come to 360.
                int run = 45;
                int rand = MathUtil.randomBelow(run);

                for (int i = 0; i < items.size(); i++)
                {
                    if (i == 8)
                    {
                        A = 60;
                        run = 30;
                        rand = MathUtil.randomBelow(run);
                    }
                    else if (i == 20)
                    {
                        A = 80;
                        run = 22;
                        rand = MathUtil.randomBelow(run);
                    }
                    else if (i == 36)
                    {
                        A = 100;
                        run = 15;
                        rand = MathUtil.randomBelow(run);
                    }

                    // The division by 1000 treats the cos and sin results as scaled by 1000:
                    // radius 40 with a cos of 500 gives an x offset of 40 × 500 / 1000 = 20.
                    int posX = attackerCX + (A * MathUtil.cos(MathUtil.normalizeAngle(rand))) / 1000;
                    int posY = attackerCY + (A * MathUtil.sin(MathUtil.normalizeAngle(rand))) / 1000;
                    Item item = (Item) items.get(i);
                    Projectile p = new Projectile(item.kind, item.type, item.name, attackerCX, attackerCY, item.itemId, item.variant, posX, posY);
                    GameWorldScreen.addProjectile(p);
                    // The angle only grows here; normalizeAngle is applied to it on each use.
                    rand += run;
                }
            }
        }
        catch (Exception e) {  e.printStackTrace();  }
    }

    /**
     * The layout is target map id, target actor type, then attacker id, which is looked up with
     * type 0. The target must exist and be alive. If the attacker is missing or dead, the target
     * is only flagged dirty.
     */
    public static void readAttack(PacketBuffer packet)
    {
        try
        {
            short targetMapId = packet.getInput().readShort();
            byte targetActorType = packet.getInput().readByte();
            short attackerMapId = packet.getInput().readShort();

            Actor2 target;

            if ((target = (Projectile) Actor2.findActor(targetMapId, targetActorType)) == null)
                return;
            else if (target.isDead())
                return;

            Actor2 attacker;

            if ((attacker = Actor2.findActor(attackerMapId, (byte) 0)) == null || attacker.isDead())
            {
                target.dirty = true;
                return;
            }

            // When the hero is the attacker, tutorial menu 9 is confirmed with false if it is
            // open, and tutorial step 8 is dismissed.
            if (attacker == GameWorldScreen.hero)
            {
                if (GameWorldScreen.currentMenu == 9)
                    TutorialBubble.onConfirm(false);

                TutorialBubble.dismissStep(8);
            }

            // The target's name floats at half the attacker's height. Type 4 with hitValue 5 uses
            // style 10 with extra arguments. Type 3 or 4 with a positive hitValue uses the negated
            // value as the style, so hitValue 2 gives -2. Every other case uses style 5.
            if (!Game.singlePlayer || attacker == GameWorldScreen.hero)
            {
                if (target.actorType == 4 && target.hitValue == 5)
                    GameWorldScreen.addFloatingText(target.name, attacker.posX, attacker.posY - attacker.height / 2, (byte) 10, Widget.DEFAULT_FLAGS, 0);
                else if ((target.actorType == 3 || target.actorType == 4) && target.hitValue > 0)
                    GameWorldScreen.addFloatingText(target.name, attacker.posX, attacker.posY - attacker.height / 2, (byte) (-target.hitValue));
                else
                    GameWorldScreen.addFloatingText(target.name, attacker.posX, attacker.posY - attacker.height / 2, (byte) 5);
            }

            // Every target that reaches this point records its attacker, whatever the branch
            // above.
            target.attacker = attacker;

            // For the hero hitting type 5, the first pass picks a quest in state 1 with an
            // unfinished kind-2 entry whose index equals the target's questItemId. A later match
            // replaces the choice when its kind is not greater than the chosen one's: kinds 3 then
            // 2 end on the kind-2 quest. A match of kind 1 stops the search at once.
            if (attacker == GameWorldScreen.hero && targetActorType == 5)
            {
                short mapId  = target.questItemId;
                Quest tmp    = null;
                boolean haste = false;

                for (int i = 0; i < Player.questList.size() && haste == false; i++)
                {
                    Quest q = (Quest) Player.questList.get(i);

                    if (q.state == 1 && (tmp == null || tmp.kind >= q.kind))
                    {
                        for (int j = 0; j < q.typeQuest.size(); j++)
                        {
                            LabelEntry q2 = (LabelEntry) q.typeQuest.get(j);

                            if (q2.kind == 2 && q2.index == mapId && q2.count < q2.maxCount)
                            {
                                tmp = q;

                                if (q.kind == 1)
                                    haste = true;

                                break;
                            }
                        }
                    }
                }

                // The second pass raises the count of only the first unfinished matching entry in
                // the chosen quest, by one.
                if (tmp != null)
                {
                    for (int j = 0; j < tmp.typeQuest.size(); j++)
                    {
                        LabelEntry q2 = (LabelEntry) tmp.typeQuest.get(j);

                        if (q2.kind == 2 && q2.index == mapId && q2.count < q2.maxCount)
                        {
                            q2.count++;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Nothing is read unless Config.gameState is 7. The layout is map id, target type, then an
     * effect type byte.
     */
    public static void readItemUse(PacketBuffer packet)
    {
        try
        {
            if (Config.gameState != 7)
                return;

            short mapId = packet.getInput().readShort();
            byte targetType = packet.getInput().readByte();
            byte itemId = packet.getInput().readByte();
            Projectile item;

            if ((item = (Projectile) Actor2.findActor(mapId, targetType)) == null || item.isDead())
                return;

            StatusEffect p = null;

            // The first status effect whose type equals the byte becomes the target's active
            // effect. If none matches, the target is flagged dirty instead.
            for (int i = 0; i < GameWorldScreen.statusEffects.size(); ++i)
            {
                StatusEffect effect = (StatusEffect) GameWorldScreen.statusEffects.get(i);

                if (effect.type == itemId)
                {
                    p = effect;
                    break;
                }
            }

            if (p != null)
            {
                item.activeEffect = p;
            }
            else
                item.dirty = true;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Java evaluates arguments left to right, so the id short is read before the type byte.
     */
    public static void readKill(PacketBuffer packet)
    {
        try
        {
            Actor2 actor;

            // The hero is never marked here.
            if ((actor = Actor2.findActor(packet.getInput().readShort(), packet.getInput().readByte())) == GameWorldScreen.hero)
                return;

            // An actor that is already dirty is skipped, so a repeated kill packet for the same
            // actor has no further effect.
            if (actor == null || actor.dirty)
                return;

            actor.dirty = true;
            actor.stateCode = 2;
        }
        catch (Exception e) {  e.printStackTrace();  }
    }

}
