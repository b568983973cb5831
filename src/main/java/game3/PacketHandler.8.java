/*
 * Turns server packets into client state changes. Each static handler reads fields from
 * packet.getInput() in a fixed wire order, since every readX call moves the stream forward. The
 * values are written into shared statics of other classes, such as GameState, GameState3, World,
 * Panel4, PanelData, FriendDialog, Account and Pet, and the handler often then shows a message or
 * refreshes widgets. Every handler that takes a Packet, except the readBlock helper, catches
 * Exception, so a short or malformed packet keeps whatever was assigned before the failure. This
 * class's own statics keep results that these handlers leave for other code.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extends Widget so that requestBuyItem can pass this instance as the owner of the menu button it
 * builds; every other handler is static and needs no instance.
 */
public final class PacketHandler extends Widget
{
    public short pendingId = 0;
    public static byte packetState;
    /**
     * Set by loadMapObjects to the id of the last object it built; a packet with zero objects
     * leaves the earlier value in place.
     */
    public static int counter;
    /**
     * Set by updateObjectValue right after the action byte, so it changes even when the action
     * matches no branch.
     */
    public static short currentSourceId;
    /**
     * Images decoded by loadResourcePack: an n-slot array for actions 0 and 3, and null after
     * actions 1, 2, 4 and 5; any other action leaves it as it was.
     */
    public static ImageLoader[] entries;

    /**
     * Wire layout is a status byte and a UTF message, then a short only when status is 0; any
     * status other than 0, 1 or 2 reads the message and drops it.
     */
    public static void handleStatusPacket(final Packet packet)
    {
        try
        {
            final byte status = packet.getInput().readByte();
            final String message = packet.getInput().readUTF();
            if(status == 0)
            {
                GameState3.showMessage(message);
                // The short is read after the message is shown, so a packet cut off here still
                // displays the text but leaves Panel.targetItem unchanged.
                final short value = packet.getInput().readShort();
                // Builds the target item as type 4 with kind -1 and the received short as its
                // third value.
                Panel.targetItem = new Item((byte)4, (short)-1, value);
                if(GameState3.currentScreen == GameState3.gameScreen)
                {
                    // The refresh flag is raised only while the game screen is showing; on any
                    // other screen the new target item is just stored.
                    Panel.needsRefresh = true;
                }
            }

            else
            {
                if(status == 1)
                {
                    if(GameState3.currentScreen == GameState3.gameScreen)
                    {
                        // The panel is reset before the message is shown, so the message appears
                        // on top of the freshly reset panel.
                        GameState3.mainPanel.reset();
                    }

                    GameState3.showMessage(message);
                }

                else
                {
                    if(status == 2)
                    {
                        GameState3.showMessage(message);
                    }
                }
            }
        }

        catch(final Exception e)
        {
            return;
        }
    }

    /**
     * A positive result byte enters the world: the player's move is reset, the client is marked
     * online, ghost input is cleared and an enter-world chat line is shown. Zero or a negative
     * value marks it offline and plays an effect at the player. Both paths send the same string
     * through ItemFactory.sender.
     */
    public static void handleStartGame(final Packet packet)
    {
        try
        {
            final byte result;
            if((result = packet.getInput().readByte()) > 0)
            {
                ItemFactory.sender.send("999");
                World.game.resetMove();
                GameState.online = true;
                GameState.ghostInput.clear();
                final ChatMessage message;
                (message = new ChatMessage(Strings.enterWorld, (byte)0)).attach(Widget.find(0));
                Images.show(message);
                ItemFactory.dispatch((short)999, ItemFactory.sender, (short)9000);
            }

            else
            {
                GameState.online = false;
                // Places effect 84 at the player's x and 70 pixels above the player's y, for
                // example at (120, 130) for a player at (120, 200), facing the way the player
                // faces.
                World.showEffect((short)84, 0, World.game.posX, World.game.posY - 70, (byte)World.game.facing, World.game);
                ItemFactory.sender.send("999");
            }
        }

        catch(final Exception e)
        {}
    }

    /**
     * Reads a count byte, then for each object three shorts for the constructor, a length byte n
     * and n shorts of values. A count of 2 with n values 0 and 3 reads 2×(6+1) + 3×2 = 20 bytes. A
     * negative count runs no iterations but still does the boat check and plays music.
     */
    public static void loadMapObjects(final Packet packet)
    {
        try
        {
            final byte count = packet.getInput().readByte();
            for(int i = 0; i < count; ++i)
            {
                final Inventory object;
                // Java evaluates the three readShort calls left to right, so they fill the
                // constructor parameters in wire order.
                counter = (object = new Inventory(packet.getInput().readShort(), packet.getInput().readShort(), packet.getInput().readShort(), 0, (byte)2)).id;
                final byte n;
                // When n is zero or negative, no array is assigned and object.values keeps its
                // constructed value.
                if((n = packet.getInput().readByte()) > 0)
                {
                    final short[] values = new short[n];
                    for(int j = 0; j < values.length; ++j)
                    {
                        values[j] = packet.getInput().readShort();
                    }

                    object.values = values;
                }

                World.addSprite(object, false);
            }

            // Once the objects are added, the first boat whose netId equals the player's target
            // netId is removed; the break stops the search, so at most one boat is removed per
            // packet.
            if(World.game.target != null)
            {
                for(int i = 0; i < World.boats.size(); ++i)
                {
                    final Inventory boat;
                    if(((Actor) (boat = (Inventory) World.boats.get(i))).netId == ((Actor) World.game.target).netId)
                    {
                        World.removeSprite(boat);
                        break;
                    }
                }
            }

            // Music starts only after all objects load; any exception earlier in the method skips
            // it.
            MathUtil.playMusic(Config.labels[3]);
        }

        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Flushes the network queue only when GameState.loading is zero or below and the player has
     * nothing queued. readShopItem sets loading to 1, which stops these flushes until some other
     * code lowers it.
     */
    public static void flushPending()
    {
        try
        {
            if(GameState.loading <= 0)
            {
                if(World.game.queued == 0)
                {
                    Network.getInstance().flush();
                }
            }
        }

        catch(final Exception e)
        {}
    }

    /**
     * Holds the leftover bytes of the latest readPayload call; each call replaces the array.
     */
    private static byte[] scratchBuffer;

    /**
     * Takes everything still unread in the packet, sized by available(), with no length prefix.
     */
    public static void readPayload(final Packet packet)
    {
        try
        {
            // keeps the rest of the packet as raw bytes
            scratchBuffer = new byte[packet.getInput().available()];
            packet.getInput().read(scratchBuffer);
        }

        catch(Exception e)
        {}
    }

    /**
     * Reads an actor id, looks it up as type 2, and if that actor exists and is not removed,
     * splits the following UTF text on the backspace character into Actor.parts. It then opens a
     * menu with one button owned by this handler. When the actor is missing or removed, the text
     * stays unread and nothing is shown.
     */
    public final void requestBuyItem(final Packet packet)
    {
        Actor actor;
        try
        {
            final short actorId = packet.getInput().readShort();
            if((actor = Actor.find(actorId, (byte)2)) != null)
            {
                if(!actor.removed)
                {
                    // tokenIndex is reset to 0 so that the menu shows the first segment; for
                    // example, text "A\bB" gives parts ["A","B"] and the menu opens with "A".
                    Actor.parts = Fonts.split(packet.getInput().readUTF(), String.valueOf('\b'));
                    Actor.tokenIndex = 0;
                    final ObjectList items;
                    (items = new ObjectList()).add(new Button2(Strings.title, 3, actorId, this));
                    GameState3.menu.show(items, Actor.parts[Actor.tokenIndex], actorId, (byte)2, true, 2, false);
                }
            }
        }

        catch(final Exception e)
        {}
    }

    /**
     * Saves the received login string and the current login type in one record, then deletes the
     * saved user/pass record and the last-user record and clears both form fields and lastLogin.
     * If saveBytes throws, none of the deletions or clears run.
     */
    public static void saveLoginCredentials(final Packet packet)
    {
        try
        {
            final String login = packet.getInput().readUTF();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out;
            (out = new DataOutputStream(bytes)).writeUTF(login);
            out.writeByte((byte)GameState3.loginType);
            // The bytes are taken before close(); this is enough because DataOutputStream writes
            // straight through to the ByteArrayOutputStream.
            MathUtil.saveBytes("MAIN_frist_login", bytes.toByteArray());
            out.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            GameState3.loginForm.userField.setText("");
            GameState3.loginForm.passField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            ResourceLoader.lastLogin = "";
        }

        catch(final Exception e)
        {}
    }

    /**
     * Wire layout: a selected-index short, a UTF title, a count byte and that many UTF names. A
     * negative count throws NegativeArraySizeException, which is caught, so the old server list
     * stays.
     */
    public static void readServerList(final Packet packet)
    {
        try
        {
            final short selected = packet.getInput().readShort();
            final String title = packet.getInput().readUTF();
            final byte count;
            final String[] names = new String[count = packet.getInput().readByte()];
            for(int i = 0; i < names.length; ++i)
            {
                names[i] = packet.getInput().readUTF();
            }

            // GameState3.serverList is replaced only after every name has been read, so a
            // truncated packet never installs a partial list.
            GameState3.serverList = GameState3.buildServerList(names, title, selected);
        }

        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the received user and password through ResourceLoader, removes the first-login
     * record, and then shows both values in one message, with the title, user line and password
     * line separated by newlines.
     */
    public static void showCredentialsMessage(final Packet packet)
    {
        try
        {
            final String user = packet.getInput().readUTF();
            final String pass = packet.getInput().readUTF();
            ResourceLoader.store(user, pass);
            GameMidlet.deleteRecord("MAIN_frist_login");
            GameState3.showMessage(Strings.credentialsTitle + "\n" + Strings.userLabel + ": " + user + '\n' + Strings.passLabel + ": " + pass);
        }

        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads an effect id short and a value byte, and only while the game screen is showing passes
     * them to each of its widgets. Each widget is cast to Panel4; a widget of another type throws,
     * which ends the loop for the remaining widgets.
     */
    public static void notifyEffectTrigger(final Packet packet)
    {
        try
        {
            final short effectId = packet.getInput().readShort();
            final byte effectValue = packet.getInput().readByte();
            if(GameState3.currentScreen == GameState3.gameScreen)
            {
                for(int i = 0; i < GameState3.gameScreen.widgets.size(); ++i)
                {
                    ((Panel4) GameState3.gameScreen.widgets.get(i)).setEffect(effectId, effectValue);
                }
            }
        }

        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads a bar selector byte and an int amount: 0 is HP, 1 is MP, 2 is XP and 3 is gold. Any
     * other selector consumes both fields and changes nothing.
     */
    public static void applyEffectRemoval(final Packet packet)
    {
        try
        {
            final byte barType = packet.getInput().readByte();
            final int amount = packet.getInput().readInt();
            if(barType == 0)
            {
                Panel4.hpBar.remove(amount);
            }

            if(barType == 1)
            {
                Panel4.mpBar.remove(amount);
            }

            if(barType == 2)
            {
                Panel4.xpBar.remove(amount);
            }

            if(barType == 3)
            {
                Panel4.goldBar.remove(amount);
            }
        }

        catch(final Exception e)
        {}
    }

    /**
     * Reads the actor id short and then the type byte (arguments evaluate left to right), then a
     * length byte n and n shorts. If no actor matches, the rest of the packet is left unread.
     */
    public static void updateObjectStates(final Packet packet)
    {
        try
        {
            final Actor actor;
            if((actor = Actor.find(packet.getInput().readShort(), packet.getInput().readByte())) != null)
            {
                final byte n;
                // A negative length throws NegativeArraySizeException before attachedIds is
                // touched, so the actor keeps its previous ids.
                final short[] array = new short[n = packet.getInput().readByte()];
                for(int i = 0; i < array.length; ++i)
                {
                    array[i] = packet.getInput().readShort();
                }

                actor.attachedIds = array;
                // The ids are also pushed to the actor's target, with the actor's slot, only when
                // that target has the same netId as the actor itself.
                if(actor.target != null && ((Actor) actor.target).netId == actor.netId)
                {
                    actor.target.applyIds(array, actor.slot);
                }

                if(GameState3.currentScreen == GameState3.gameScreen)
                {
                    for(int j = 0; j < GameState3.gameScreen.widgets.size(); ++j)
                    {
                        ((Panel4) GameState3.gameScreen.widgets.get(j)).refreshLayout();
                    }
                }
            }
        }

        catch(final Exception e)
        {}
    }

    /**
     * Sends byte 3 only when an entry is selected (selectedIndex 0 or more), and always clears
     * dialogOpen. There is no try block, so exceptions from send are not caught here.
     */
    public static void resetSession()
    {
        if(ActorList.selectedIndex >= 0)
        {
            Network.getInstance().send((byte)3);
        }

        Dialog5.dialogOpen = false;
    }

    /**
     * Reads a step byte and creates the shared BattleQueueDialog on first use. Steps 3, 4, 6 and 0
     * read extra fields, and then setState(step) runs for every step, known or not, unless a read
     * failed first.
     */
    public static void handleTutorialStep(final Packet packet)
    {
        BattleQueueDialog battleQueueDialog;
        try
        {
            final byte step = packet.getInput().readByte();
            if(BattleQueueDialog.instance == null)
            {
                BattleQueueDialog.instance = new BattleQueueDialog();
            }

            if(step == 3)
            {
                final String name = packet.getInput().readUTF();
                final byte style = packet.getInput().readByte();
                (battleQueueDialog = BattleQueueDialog.instance).target = new Avatar((short)0, (byte)0, name, 0, 0);
                ((Actor) battleQueueDialog.target).style = style;
                // frame ranges and speed for each style
                switch(((Actor) battleQueueDialog.target).style)
                {
                    // For every style from 1 to 5, walkStart is idleStart+2 and walkEnd is
                    // idleStart+3, with idleEnd -1. Style 3, for example, gives idle 28, walk
                    // 30–31 and speed 180. Styles outside 1–5 keep the Avatar's own defaults.
                    case 1:
                        ((Actor) battleQueueDialog.target).mode = 0;
                        battleQueueDialog.target.idleStart = 1;
                        battleQueueDialog.target.idleEnd = -1;
                        battleQueueDialog.target.walkStart = 3;
                        ((Actor) battleQueueDialog.target).walkEnd = 4;
                        battleQueueDialog.target.speed = -1;
                        break;
                    case 2:
                        ((Actor) battleQueueDialog.target).mode = 0;
                        battleQueueDialog.target.idleStart = 24;
                        battleQueueDialog.target.idleEnd = -1;
                        battleQueueDialog.target.walkStart = 26;
                        ((Actor) battleQueueDialog.target).walkEnd = 27;
                        battleQueueDialog.target.speed = 5;
                        break;
                    case 3:
                        ((Actor) battleQueueDialog.target).mode = 0;
                        battleQueueDialog.target.idleStart = 28;
                        battleQueueDialog.target.idleEnd = -1;
                        battleQueueDialog.target.walkStart = 30;
                        ((Actor) battleQueueDialog.target).walkEnd = 31;
                        battleQueueDialog.target.speed = 180;
                        break;
                    case 4:
                        ((Actor) battleQueueDialog.target).mode = 0;
                        battleQueueDialog.target.idleStart = 32;
                        battleQueueDialog.target.idleEnd = -1;
                        battleQueueDialog.target.walkStart = 34;
                        ((Actor) battleQueueDialog.target).walkEnd = 35;
                        battleQueueDialog.target.speed = 6;
                        break;
                    case 5:
                        ((Actor) battleQueueDialog.target).mode = 0;
                        battleQueueDialog.target.idleStart = 36;
                        battleQueueDialog.target.idleEnd = -1;
                        battleQueueDialog.target.walkStart = 38;
                        ((Actor) battleQueueDialog.target).walkEnd = 39;
                        battleQueueDialog.target.speed = 7;
                        break;
                }
            }

            else
            {
                if(step == 4)
                {
                    // Step 4 reads one side byte: 0 sets canLeft and any other value sets
                    // canRight. Neither flag is ever set back to false here.
                    if(packet.getInput().readByte() == 0)
                    {
                        BattleQueueDialog.instance.canLeft = true;
                    }

                    else
                    {
                        BattleQueueDialog.instance.canRight = true;
                    }
                }

                else
                {
                    if(step == 6)
                    {
                        BattleQueueDialog.instance.setText(packet.getInput().readUTF());
                    }

                    else
                    {
                        if(step == 0)
                        {
                            BattleQueueDialog.instance.level = packet.getInput().readShort();
                        }
                    }
                }
            }

            // Runs after the step-specific fields are applied, so the new state can already see
            // the updated target, flags, text or level.
            BattleQueueDialog.instance.setState(step);
        }

        catch(final Exception e)
        {}
    }

    /**
     * Three ints in wire order: gold, then stats[0], then stats[1]. A short packet updates only
     * the fields that arrived in full.
     */
    public static void readPlayerStats(final Packet packet)
    {
        try
        {
            World.game.gold = packet.getInput().readInt();
            ((Actor) World.game).stats[0] = packet.getInput().readInt();
            ((Actor) World.game).stats[1] = packet.getInput().readInt();
        }

        catch(final Exception e)
        {}
    }

    public static void loadQuestItems(final Packet packet)
    {
        try
        {
            // The quest item id and the slot list are cleared before any reading, so a packet that
            // fails midway leaves a partial list and skips GameState.refresh.
            GameState.questItemId = 0;
            ((Inventory2) World.game).slots.clear();
            final byte n = packet.getInput().readByte();
            for(int i = 0; i < n; ++i)
            {
                final ItemSlot2 itemSlot;
                // Each slot is a type byte and then an amount short; a slot of type 25 stores its
                // amount as the quest item id, and if several appear, the last one wins.
                if((itemSlot = new ItemSlot2(packet.getInput().readByte(), packet.getInput().readShort())).type == 25)
                {
                    GameState.questItemId = (short) itemSlot.amount;
                }

                ((Inventory2) World.game).slots.add(itemSlot);
            }

            GameState.refresh();
        }

        catch(final Exception e)
        {}
    }

    /**
     * Reads an action byte and a source id short. Action 0 rebuilds the friend list and opens the
     * dialog, 1 and 3 set one friend's status to 1 or 2, and 2 clears the list and shows a
     * message. Any other action stops after the source id.
     */
    public static void updateObjectValue(final Packet packet)
    {
        try
        {
            final byte action = packet.getInput().readByte();
            currentSourceId = packet.getInput().readShort();
            if(action == 0)
            {
                FriendDialog.selfOnline = false;
                FriendDialog.friends.clear();
                final String title = packet.getInput().readUTF();
                // A zero or negative count adds no friends, but the dialog still opens with an
                // empty list and the title.
                byte count = packet.getInput().readByte();

                for(int i = 0; i < count; ++i)
                {
                    final short friendId = packet.getInput().readShort();
                    final Friend friend;
                    (friend = new Friend(friendId)).setInfo(packet.getInput().readUTF(), packet.getInput().readShort(), (byte)0, (byte)0);
                    // Only the first entry gets status 1, and selfOnline becomes true only when
                    // that first entry's id equals the player's netId.
                    if(i == 0)
                    {
                        friend.status = 1;
                        if(friend.id == ((Actor) World.game).netId)
                        {
                            FriendDialog.selfOnline = true;
                        }
                    }

                    FriendDialog.friends.add(friend);
                }

                (FriendDialog.instance = new FriendDialog((byte)-4, FriendDialog.friends, title)).openFrom(GameState3.mainPanel);
            }

            else
            {
                if(action == 1)
                {
                    final short friendId = packet.getInput().readShort();
                    // Skipped when the list is null; the break means only the first friend with a
                    // matching id is updated.
                    if(FriendDialog.friends != null)
                    {
                        for(int i = 0; i < FriendDialog.friends.size(); ++i)
                        {
                            if(((Friend) FriendDialog.friends.get(i)).id == friendId)
                            {
                                ((Friend) FriendDialog.friends.get(i)).status = 1;
                                break;
                            }
                        }
                    }
                }

                else
                {
                    if(action == 2)
                    {
                        final String message = packet.getInput().readUTF();
                        FriendDialog.friends.clear();
                        // The main panel is reset only when it is not already the current screen,
                        // and this happens before the message is shown.
                        if(GameState3.currentScreen != GameState3.mainPanel)
                        {
                            GameState3.mainPanel.reset();
                        }

                        GameState3.showMessage(message);
                    }

                    else
                    {
                        if(action == 3)
                        {
                            final short friendId = packet.getInput().readShort();
                            if(FriendDialog.friends != null)
                            {
                                for(int i = 0; i < FriendDialog.friends.size(); ++i)
                                {
                                    if(((Friend) FriendDialog.friends.get(i)).id == friendId)
                                    {
                                        ((Friend) FriendDialog.friends.get(i)).status = 2;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        catch(final Exception e)
        {}
    }

    /**
     * Reads an action byte. Actions 0 and 3 read a count byte n, n length-prefixed image blocks
     * and an int seed, then restart Pet timing. Actions 1, 2, 4 and 5 clear the images and show a
     * notice. All six clear loadPhase to -1 once their reads succeed; any other action returns
     * with nothing changed.
     */
    public static void loadResourcePack(final Packet packet)
    {
        try
        {
            final byte action;
            if((action = packet.getInput().readByte()) == 0)
            {
                final byte n = packet.getInput().readByte();
                Pet.setState((byte)0);
                // entries is replaced before the blocks are read, so a block that fails leaves a
                // partly filled array with null tail slots, and the seed, start time and loadPhase
                // keep their old values.
                entries = new ImageLoader[n];
                for(int i = 0; i < n; ++i)
                {
                    final byte[] array = readBlock(packet);
                    entries[i] = ImageLoader.fromBytes(array);
                }

                // The seed comes after all n blocks; for n = 2 the layout is count, two pairs of
                // (int length, bytes), and then this int.
                Pet.seed = packet.getInput().readInt();
                Pet.startTime = GameState3.clock;
                GameState.loadPhase = -1;
                Pet.frame = 0;
            }
            else
            {
                if(action == 1)
                {
                    entries = null;
                    Images.showNotice(Strings.loadFailed, Fonts.defaultFont);
                    GameState.loadPhase = -1;
                    Pet.setState((byte)1);
                }

                else
                {
                    if(action == 2)
                    {
                        entries = null;
                        Images.showNotice(Strings.loadCancelled, Fonts.defaultFont);
                        GameState.loadPhase = -1;
                        Pet.setState((byte)2);
                    }

                    else
                    {
                        if(action == 3)
                        {
                            final byte n = packet.getInput().readByte();
                            // Action 3 marks the player's loadStep as 1 in place of calling
                            // Pet.setState, and otherwise decodes exactly as action 0 does.
                            World.game.loadStep = (byte)1;
                            entries = new ImageLoader[n];
                            for(int i = 0; i < n; ++i)
                            {
                                final byte[] array = readBlock(packet);
                                entries[i] = ImageLoader.fromBytes(array);
                            }

                            Pet.seed = packet.getInput().readInt();
                            Pet.startTime = GameState3.clock;
                            GameState.loadPhase = -1;
                            Pet.frame = 0;
                        }
                        else
                        {
                            if(action == 5)
                            {
                                entries = null;
                                Images.showNotice(Strings.resourceStart, Fonts.defaultFont);
                                GameState.loadPhase = -1;
                                // The phase change depends on Config.mode: mode 8 moves EventScene
                                // to phase 3, mode 12 moves Tutorial to phase 3, and any other
                                // mode only shows the notice.
                                if(Config.mode == 8)
                                {
                                    EventScene.setPhase((byte)3);
                                }
                                else
                                {
                                    if(Config.mode == 12)
                                    {
                                        Tutorial.setPhase((byte)3);
                                    }
                                }
                            }
                            else
                            {
                                // Action 4 is the last case handled; any unlisted action exits
                                // here before entries or loadPhase are changed.
                                if(action != 4)
                                {
                                    return;
                                }

                                entries = null;
                                Images.showNotice(Strings.resourceDone, Fonts.defaultFont);
                                GameState.loadPhase = -1;
                                EventScene.setPhase((byte)2);
                            }
                        }
                    }
                }
            }
        }

        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads an int length and then that many bytes. A negative length, or one larger than the
     * bytes still available, throws IOException before any array is made; for example, length 10
     * with 6 bytes left fails. Length 0 returns an empty array.
     */
    private static byte[] readBlock(final Packet packet) throws IOException
    {
        final int length = packet.getInput().readInt();
        if(length < 0 || length > packet.getInput().available())
        {
            throw new IOException("block length " + length);
        }

        final byte[] array = new byte[length];
        packet.getInput().read(array);
        return array;
    }

    public static void handleItemAction(final Packet packet)
    {
        try
        {
            final byte action;
            // Action 0 creates the panel; every other action needs an existing PanelData.instance
            // and is ignored, with nothing more read, when there is none.
            if((action = packet.getInput().readByte()) == 0 || PanelData.instance != null)
            {
                if(action == 0)
                {
                    (PanelData.instance = new PanelData(packet.getInput().readByte(), -1)).openFrom(GameState3.mainPanel);
                }
                else
                {
                    if(action == 1)
                    {
                        int slot = 0;
                        final short kind = packet.getInput().readShort();
                        final byte type = packet.getInput().readByte();
                        // The target slot is 1 when the panel mode is 1, 10 or 11 and the item
                        // type is not 3, and 0 otherwise; for example, mode 10 with type 1 gives
                        // slot 1, while mode 10 with type 3 gives slot 0.
                        if((PanelData.instance.mode == 1 || PanelData.instance.mode == 10 || PanelData.instance.mode == 11) && type != 3)
                        {
                            slot = 1;
                        }
                        final short n = packet.getInput().readShort();
                        final Item it;
                        // The copy takes the received count n, with equip slot 5 for non-type-3
                        // items, and carries over the source's flags. updateState runs even when
                        // no matching inventory item is found.
                        if((it = Item.findItem(type, kind, GameState.inventory)) != null)
                        {
                            byte equipSlot = it.equipSlot;
                            if(type != 3)
                            {
                                equipSlot = 5;
                            }
                            final Item copy;
                            (copy = new Item(type, it.kind, it.itemId, n, equipSlot, it.plusLevel)).flags = it.flags;
                            Account.slots[slot] = copy;
                        }
                        PanelData.instance.updateState();
                    }

                    else
                    {
                        if(action == 2)
                        {
                            final short kind = packet.getInput().readShort();
                            final byte type = packet.getInput().readByte();
                            // No break: every slot whose kind and type both match is cleared.
                            for(int i = 0; i < Account.slots.length; ++i)
                            {
                                if(Account.slots[i] != null && Account.slots[i].kind == kind && Account.slots[i].type == type)
                                {
                                    Account.slots[i] = null;
                                }
                            }
                        }

                        else
                        {
                            if(action == 3)
                            {
                                GameState3.showMessage(packet.getInput().readUTF());
                            }

                            else
                            {
                                if(action == 4)
                                {
                                    final String text = packet.getInput().readUTF();
                                    PanelData.instance.refresh();
                                    PanelData.instance.text = text;
                                    PanelData.instance.phase = 1;
                                }

                                else
                                {
                                    if(action == 5)
                                    {
                                        final String text = packet.getInput().readUTF();
                                        PanelData.instance.refresh();
                                        // The first short is read and dropped so that the kind,
                                        // count and type that follow line up with the wire layout.
                                        packet.getInput().readShort();
                                        final short kind = packet.getInput().readShort();
                                        final short count = packet.getInput().readShort();
                                        final byte type = packet.getInput().readByte();
                                        final Item found;
                                        // The locked copy goes into slot 1 only when the item
                                        // exists in the inventory and the count is positive; the
                                        // text and phase are set in every case.
                                        if((found = Item.findItem(type, kind, GameState.inventory)) != null && count > 0)
                                        {
                                            final Item copy;
                                            (copy = new Item(type, found.kind, found.itemId, count, found.equipSlot, found.plusLevel)).isLocked = true;
                                            Account.slots[1] = copy;
                                        }

                                        PanelData.instance.text = text;
                                        PanelData.instance.phase = 1;
                                    }

                                    else
                                    {
                                        if(action == 6)
                                        {
                                            final String text = packet.getInput().readUTF();
                                            PanelData.instance.refresh();
                                            PanelData.instance.text = text;
                                            PanelData.instance.phase = 1;
                                        }

                                        else
                                        {
                                            if(action == 7)
                                            {
                                                final String text = packet.getInput().readUTF();
                                                PanelData.instance.refresh();
                                                PanelData.instance.text = text;
                                                PanelData.instance.phase = 1;
                                            }

                                            else
                                            {
                                                if(action == 20 || action == 21 || action == 22 || action == 23)
                                                {
                                                    final String text = packet.getInput().readUTF();
                                                    PanelData.instance.refresh();
                                                    PanelData.instance.text = text;
                                                    // Actions 20 and 22 move the panel to phase 1, while
                                                    // 21 and 23 move it to phase 3.
                                                    if(action == 20 || action == 22)
                                                    {
                                                        PanelData.instance.phase = 1;
                                                    }
                                                    else
                                                    {
                                                        PanelData.instance.phase = 3;
                                                    }
                                                }

                                                else
                                                {
                                                    if(action == 25)
                                                    {
                                                        final String text = packet.getInput().readUTF();
                                                        PanelData.instance.refresh();
                                                        PanelData.instance.text = text;
                                                        PanelData.instance.phase = 1;
                                                    }

                                                    else
                                                    {
                                                        if(action == 28 || action == 29)
                                                        {
                                                            int slot = 0;
                                                            // Action 28 fills slot 0 and action 29 fills slot 1.
                                                            // Unlike action 1, this copy does not carry over
                                                            // flags, and the panel count is stored even when the
                                                            // item is not found.
                                                            if(action == 29)
                                                            {
                                                                slot = 1;
                                                            }
                                                            final short kind = packet.getInput().readShort();
                                                            final byte type = packet.getInput().readByte();
                                                            final short count = packet.getInput().readShort();
                                                            final byte panelCount = packet.getInput().readByte();
                                                            final Item found;
                                                            if((found = Item.findItem(type, kind, GameState.inventory)) != null)
                                                            {
                                                                byte equipSlot = found.equipSlot;
                                                                if(type != 3)
                                                                {
                                                                    equipSlot = 5;
                                                                }
                                                                final Item copy = new Item(type, found.kind, found.itemId, count, equipSlot, found.plusLevel);
                                                                Account.slots[slot] = copy;
                                                            }
                                                            PanelData.instance.count = panelCount;
                                                        }

                                                        else
                                                        {
                                                            if(action == 25)
                                                            {
                                                                final String text = packet.getInput().readUTF();
                                                                PanelData.instance.refresh();
                                                                PanelData.instance.text = text;
                                                                PanelData.instance.phase = 1;
                                                            }

                                                            else
                                                            {
                                                                if(action == 27 || action == 30)
                                                                {
                                                                    final String text = packet.getInput().readUTF();
                                                                    PanelData.instance.refresh();
                                                                    PanelData.instance.text = text;
                                                                    if(action == 30)
                                                                    {
                                                                        PanelData.instance.phase = 3;
                                                                    }
                                                                    else
                                                                    {
                                                                        PanelData.instance.phase = 1;
                                                                    }
                                                                }

                                                                else
                                                                {
                                                                    if(action == 31)
                                                                    {
                                                                        final String text = packet.getInput().readUTF();
                                                                        // The target item id comes on the wire after the
                                                                        // text and is stored before refresh() runs.
                                                                        PanelData.instance.targetItemId = packet.getInput().readShort();
                                                                        PanelData.instance.refresh();
                                                                        PanelData.instance.text = text;
                                                                        PanelData.instance.phase = 1;
                                                                    }

                                                                    else
                                                                    {
                                                                        if(action == 32)
                                                                        {
                                                                            final String text = packet.getInput().readUTF();
                                                                            PanelData.instance.refresh();
                                                                            PanelData.instance.text = text;
                                                                            PanelData.instance.phase = 3;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void handlePromptMessage(final Packet packet)
    {
        try
        {
            // The UTF text is read before the short because Java evaluates the arguments left to
            // right, which matches the wire order.
            GameState3.showPrompt(packet.getInput().readUTF(), true, packet.getInput().readShort(), null);
        }

        catch(final Exception e)
        {}
    }

    public static void readScreenSize(final Packet packet)
    {
        try
        {
            // Width and height are signed bytes, so each arrives in the range -128 to 127.
            Config.screenWidth = packet.getInput().readByte();
            Config.screenHeight = packet.getInput().readByte();
        }

        catch(final Exception e)
        {}
    }

    /**
     * Only action 1 is handled: an actor id short, a type byte and an int health. Any other action
     * byte ends the method, and an unknown actor ends it before health is applied.
     */
    public static void readShopItem(final Packet packet)
    {
        try
        {
            final byte action;
            if((action = packet.getInput().readByte()) != 1)
            {
                return;
            }
            final short actorId = packet.getInput().readShort();
            final byte actorType = packet.getInput().readByte();
            final int health = packet.getInput().readInt();
            final Actor actor;
            if((actor = Actor.find(actorId, actorType)) == null)
            {
                return;
            }
            // When the update is for the local player and loading is 0, loading becomes 1;
            // flushPending flushes only while loading is 0 or below.
            if(actor == World.game && GameState.loading == 0)
            {
                GameState.loading = 1;
            }
            actor.health = health;
            // The current clock is stored with the health so other code can tell how recent the
            // value is.
            actor.healthUpdateTime = GameState3.clock;
        }

        catch(final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks the actor up as type 2; the name is read and assigned only when a match exists.
     */
    public static void updateObjectName(final Packet packet)
    {
        try
        {
            final Actor actor;
            if((actor = Actor.find(packet.getInput().readShort(), (byte)2)) == null)
            {
                return;
            }
            actor.name = packet.getInput().readUTF();
        }

        catch(final Exception e)
        {}
    }

    public static void showDialog(final Packet packet)
    {
        try
        {
            final String text = packet.getInput().readUTF();
            // The floating effect is built with the received text at (0, 0) with a final value of
            // 7 and handed to Dialog5.show.
            Dialog5.show(new FloatingEffect(text, 0, 0, 7));
        }

        catch(final Exception e)
        {}
    }
}
