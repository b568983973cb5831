/*
 * Turns server packets into client state changes. Each handler reads fields from a PacketBuffer's
 * data input in a fixed order and writes them into static state held by other classes (Game,
 * GameScreen, Player, Actor, ConfirmDialog, ItemActionPanel, FriendPanel, Pet and others), or
 * opens messages, dialogs and panels. Every handler reads one shared stream in sequence, so adding
 * or dropping a read shifts every later field. Most handlers wrap their body in a try that
 * swallows or prints the exception, so a short or malformed packet stops partway and keeps any
 * writes already made. A few static fields here (mode, raw payload, last selected id, decoded
 * slots) keep packet results for other code.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketHandler extends BaseScreen
{
    public short pendingId = 0;

    // --- State fields ---
    public static int currentMode;
    /**
     * Holds the raw rest of the packet last passed to readPayload; each call replaces the whole
     * array.
     */
    private static byte[] buffer;
    /**
     * Set from the second field of every party packet, before the action is dispatched, so it
     * changes even for action values that have no branch.
     */
    public static short lastSelected;
    /**
     * Filled by data-sync actions 0 and 3 with one decoded entry per block, and set to null by
     * actions 1, 2, 4 and 5.
     */
    public static Resources2[] itemSlots;

    /**
     * Layout is a status byte, a UTF text and, for status 0 only, a short item id. Status 0 shows
     * the text and makes ShopGridPanel.selectedItem a type-4 item with that id, flagging a pending
     * select only while the actor screen is current. Status 1 first returns to the main screen if
     * the actor screen is showing, then shows the text. Status 2 only shows the text. Any other
     * status consumes the byte and the text and changes nothing.
     */
    public static void handleStatusMessage(final PacketBuffer packet) {
        try {
            final byte status = packet.getDataInput().readByte();
            final String text = packet.getDataInput().readUTF();
            if (status == 0) {
                Game.showMessage(text);
                // The id is read after the message is shown, so a packet that ends here still
                // leaves the message on screen and selectedItem unchanged.
                final short itemId = packet.getDataInput().readShort();
                ShopGridPanel.selectedItem = new Item((byte)4, (short)(-1), itemId);
                if (Game.currentScreen == Game.actorScreen) {
                    ShopGridPanel.pendingSelect = true;
                }
            }
            else if (status == 1) {
                if (Game.currentScreen == Game.actorScreen) {
                    Game.mainScreen.activate();
                }
                Game.showMessage(text);
            }
            else if (status == 2) {
                Game.showMessage(text);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * An instance method because the ActionButton it builds takes this handler as its target. It
     * reads a short actor id and looks it up as type 2. A missing or locked actor returns before
     * the options string is read.
     */
    public final void handleSkillUpdate(final PacketBuffer packet) {
        try {
            final short actorId = packet.getDataInput().readShort();
            final Actor actor = Actor.find(actorId, (byte) 2);
            if (actor != null) {
                if (actor.locked) {
                    return;
                }
                // All options arrive in one UTF string split on the backspace character: "A\bB"
                // gives two entries. The first entry becomes the popup text, and optionIndex
                // restarts at 0.
                Actor.options = Fonts.split(packet.getDataInput().readUTF(), "\b");
                Actor.optionIndex = 0;
                final ObjectList buttons = new ObjectList();
                buttons.add(new ActionButton(Strings.actionLabel, 3, actorId, this));
                Game.popupMenu.show(buttons, Actor.options[0], actorId, (byte)2, true, 2, false);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Takes one result byte. Zero or negative marks the player inactive, adds effect 84 drawn 70
     * pixels above the player's position with the player's facing, and cancels the task keyed
     * "999". A positive value cancels that task, stops the player's action, marks the player
     * active, clears pending actions, posts the revive chat message attached to entry 0 and
     * schedules task 999 with 9000.
     */
    public static void handleLogout(final PacketBuffer packet) {
        try {
            final byte result = packet.getDataInput().readByte();
            if (result <= 0) {
                Player.active = false;
                GameScreen.addEffect((short)84, 0, GameScreen.player.posX, GameScreen.player.posY - 70, (byte)GameScreen.player.facing, GameScreen.player);
                ItemFactory.tasks.cancel("999");
            }
            else {
                // The cancel comes before the schedule at the end of this branch, so any earlier
                // task under that key is cancelled before the new one is scheduled.
                ItemFactory.tasks.cancel("999");
                GameScreen.player.stopAction();
                Player.active = true;
                Player.pendingActions.clear();
                final ChatMessage chatMessage = new ChatMessage(Strings.reviveText, (byte)0);
                chatMessage.attach(BaseScreen.getEntry(0));
                ClientState.post(chatMessage);
                ItemFactory.schedule((short)999, ItemFactory.tasks, (short)9000);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reads a count byte. For each npc it reads three shorts for the constructor, a byte giving
     * the number of linked ids, and that many shorts. The count is signed, so a wire value above
     * 127 reads as negative and the loop does not run. Each npc is added through
     * GameScreen.addNpc. The player's target is then re-selected, and preset 3 is applied even
     * when no npcs were read.
     */
    public static void handleMapObjects(final PacketBuffer packet) {
        try {
            int i = 0;
            final byte count = packet.getDataInput().readByte();
            while (i < count) {
                final MapNpc npc = new MapNpc(packet.getDataInput().readShort(), packet.getDataInput().readShort(), packet.getDataInput().readShort(), 0, (byte)2);
                // Overwritten on every pass, so after the loop it holds the posY of the last npc
                // read. A count of zero leaves it unchanged.
                PacketHandler.currentMode = npc.posY;
                final byte idCount = packet.getDataInput().readByte();
                // With a zero or negative id count no shorts are read and linkedIds keeps whatever
                // the constructor set.
                if (idCount > 0) {
                    final short[] ids = new short[idCount];
                    for (int j = 0; j < ids.length; ++j) {
                        ids[j] = packet.getDataInput().readShort();
                    }
                    npc.linkedIds = ids;
                }
                GameScreen.addNpc(npc, false);
                ++i;
            }
            // Re-select the player's target if it is among the known npcs
            if (GameScreen.player.target != null) {
                // Matching is by id, not by object, so an npc object newly created here that
                // carries the target's id becomes the selection. The break keeps only the first
                // match in list order.
                int k = 0;
                while (k < GameScreen.npcs.size()) {
                    final MapNpc candidate = (MapNpc)GameScreen.npcs.get(k);
                    if (((Actor)candidate).id == ((Actor)GameScreen.player.target).id) {
                        GameScreen.selectNpc(candidate);
                        break;
                    }
                    ++k;
                }
            }
            MathUtil.applyPreset(Config.presets[3]);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the auto-save request only when reviveState is 0 or less and the player's actionState
     * is 0. A revive started by handleSpawnUpdate therefore blocks auto-saving. Any exception,
     * such as from an unset player, is swallowed.
     */
    public static void autoSaveIfIdle() {
        try {
            if (Player.reviveState > 0 || GameScreen.player.actionState != 0) {
                return;
            }
            Network.getInstance().requestAutoSave();
        }
        catch (Exception ex) {}
    }

    /**
     * Copies everything still in the packet into the static buffer, replacing any earlier array.
     * With nothing left the array has length 0.
     */
    public static void readPayload(final PacketBuffer packet) {
        try {
            PacketHandler.buffer = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(PacketHandler.buffer);
        }
        catch (Exception ex) {}
    }

    /**
     * Reads an account string and stores it with the server id under the "MAIN_frist_login"
     * record. It then deletes the saved user/password and last-user records, empties both login
     * fields and clears Refresh.lastUser. The save comes first, so if it throws, none of the
     * clearing steps run.
     */
    public static void saveLoginCredentials(final PacketBuffer packet) {
        try {
            final String account = packet.getDataInput().readUTF();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(account);
            // Narrowed to a byte, so a server id outside -128..127 wraps: 200 is stored as -56.
            dataOutputStream.writeByte((byte)Game.serverId);
            MathUtil.saveRecord("MAIN_frist_login", byteArrayOutputStream.toByteArray());
            // The byte array was already taken from the stream above, so closing here does not
            // affect the saved record.
            dataOutputStream.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginForm.userField.setText("");
            Game.loginForm.passwordField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            Refresh.lastUser = "";
        }
        catch (Exception ex) {}
    }

    /**
     * Layout is a dialog id short, a title, an option count byte and that many UTF strings. A
     * count of zero builds a dialog with an empty option array. A negative count throws when the
     * array is created, the trace is printed and activeDialog is left as it was.
     */
    public static void handleDialogOptions(final PacketBuffer packet) {
        try {
            final short dialogId = packet.getDataInput().readShort();
            final String title = packet.getDataInput().readUTF();
            final byte optionCount = packet.getDataInput().readByte();
            final String[] array = new String[optionCount];
            for (int i = 0; i < array.length; ++i) {
                array[i] = packet.getDataInput().readUTF();
            }
            Game.activeDialog = Game.createMenuDialog(array, title, dialogId);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a user name and a password and saves both through Refresh.saveLogin. It then deletes
     * the first-login record and shows an account-created message that lists the name and the
     * password on separate lines.
     */
    public static void handleChatMessage2(final PacketBuffer packet) {
        try {
            final String user = packet.getDataInput().readUTF();
            final String password = packet.getDataInput().readUTF();
            Refresh.saveLogin(user, password);
            GameMidlet.deleteRecord("MAIN_frist_login");
            Game.showMessage(Strings.accountCreatedText + "\n" + Strings.userLabel + ": " + user + "\n" + Strings.passwordLabel + ": " + password);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both fields are read whether or not the actor screen is showing, which keeps the stream
     * consumed. Only while that screen is current does every entry, cast to Actor3, receive the id
     * and state.
     */
    public static void handleEffectUpdate(final PacketBuffer packet) {
        try {
            final short effectId = packet.getDataInput().readShort();
            final byte effectState = packet.getDataInput().readByte();
            if (Game.currentScreen == Game.actorScreen) {
                for (int i = 0; i < Game.actorScreen.entries.size(); ++i) {
                    ((Actor3)Game.actorScreen.entries.get(i)).updateState(effectId, effectState);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The counter byte picks one of four counters, from 0 (coins) to 3 (points). Any other value
     * still consumes the int and changes nothing. The separate ifs can match at most one value.
     */
    public static void handleItemCount(final PacketBuffer packet) {
        try {
            final byte counter = packet.getDataInput().readByte();
            final int value = packet.getDataInput().readInt();
            if (counter == 0) {
                Actor3.coinCounter.setValue(value);
            }
            if (counter == 1) {
                Actor3.gemCounter.setValue(value);
            }
            if (counter == 2) {
                Actor3.honorCounter.setValue(value);
            }
            if (counter == 3) {
                Actor3.pointCounter.setValue(value);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * The actor is found by a short id followed by a type byte. If it is missing, the effect list
     * is never read. Otherwise the actor's effectIds are replaced. If the actor's target has the
     * actor's own id, the effects are also applied to that target with the actor's effectSlot.
     * Every entry on the actor screen is refreshed when that screen is current.
     */
    public static void handleObjectState(final PacketBuffer packet) {
        try {
            // Java evaluates arguments left to right, so the id short is read before the type
            // byte, matching packet order.
            final Actor actor = Actor.find(packet.getDataInput().readShort(), packet.getDataInput().readByte());
            if (actor != null) {
                // A negative count byte throws when the array is created; the exception is
                // swallowed and the actor keeps its old effectIds.
                final short[] effectIds = new short[packet.getDataInput().readByte()];
                for (int i = 0; i < effectIds.length; ++i) {
                    effectIds[i] = packet.getDataInput().readShort();
                }
                actor.effectIds = effectIds;
                if (actor.target != null && ((Actor)actor.target).id == actor.id) {
                    actor.target.applyEffects(effectIds, actor.effectSlot);
                }
                if (Game.currentScreen == Game.actorScreen) {
                    for (int j = 0; j < Game.actorScreen.entries.size(); ++j) {
                        ((Actor3)Game.actorScreen.entries.get(j)).refresh();
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Sends command 3 only when ActorList.selected is 0 or more, and always clears Dialog5.active
     * afterwards. There is no try, so an exception from sendCommand reaches the caller and the
     * flag is left set.
     */
    public static void resetPlayState() {
        if (ActorList.selected >= 0) {
            Network.getInstance().sendCommand((byte)3);
        }
        Dialog5.active = false;
    }

    /**
     * Reads an action byte and creates the shared ConfirmDialog on first use. Action 3 builds the
     * dialog's npc from a name and a kind byte. Action 4 reads an answer byte, action 6 the dialog
     * text and action 0 the quest id. Every action, including values with no branch, is then
     * passed to handle().
     */
    public static void handleQuestUpdate(final PacketBuffer packet) {
        try {
            final byte action = packet.getDataInput().readByte();
            if (ConfirmDialog.instance == null) {
                ConfirmDialog.instance = new ConfirmDialog();
            }
            if (action == 3) {
                // The name UTF is read inside the constructor call and the kind byte on the next
                // line, so the packet order is name, then kind.
                final PlayerShip npc = new PlayerShip((short)0, (byte)0, packet.getDataInput().readUTF(), 0, 0);
                ((Actor)npc).kind = packet.getDataInput().readByte();
                ConfirmDialog.instance.npc = npc;
                // Animation frames depend on the npc kind
                switch (((Actor)ConfirmDialog.instance.npc).kind) {
                    // Every kind from 1 to 5 follows one pattern: move frame m, attack m+2, hurt
                    // m+3, with idle 0 and extra -1. For example, kind 2 uses 24, 26 and 27, and
                    // kind 1 uses 1, 3 and 4. Only effectFrame varies without a pattern. Kinds
                    // outside 1..5 keep the constructor's frame values.
                    case 1: {
                        ((Actor)ConfirmDialog.instance.npc).idleFrame = 0;
                        ConfirmDialog.instance.npc.moveFrame = 1;
                        ConfirmDialog.instance.npc.extraFrame = -1;
                        ConfirmDialog.instance.npc.attackFrame = 3;
                        ((Actor)ConfirmDialog.instance.npc).hurtFrame = 4;
                        ConfirmDialog.instance.npc.effectFrame = -1;
                        break;
                    }
                    case 2: {
                        ((Actor)ConfirmDialog.instance.npc).idleFrame = 0;
                        ConfirmDialog.instance.npc.moveFrame = 24;
                        ConfirmDialog.instance.npc.extraFrame = -1;
                        ConfirmDialog.instance.npc.attackFrame = 26;
                        ((Actor)ConfirmDialog.instance.npc).hurtFrame = 27;
                        ConfirmDialog.instance.npc.effectFrame = 5;
                        break;
                    }
                    case 3: {
                        ((Actor)ConfirmDialog.instance.npc).idleFrame = 0;
                        ConfirmDialog.instance.npc.moveFrame = 28;
                        ConfirmDialog.instance.npc.extraFrame = -1;
                        ConfirmDialog.instance.npc.attackFrame = 30;
                        ((Actor)ConfirmDialog.instance.npc).hurtFrame = 31;
                        ConfirmDialog.instance.npc.effectFrame = 180;
                        break;
                    }
                    case 4: {
                        ((Actor)ConfirmDialog.instance.npc).idleFrame = 0;
                        ConfirmDialog.instance.npc.moveFrame = 32;
                        ConfirmDialog.instance.npc.extraFrame = -1;
                        ConfirmDialog.instance.npc.attackFrame = 34;
                        ((Actor)ConfirmDialog.instance.npc).hurtFrame = 35;
                        ConfirmDialog.instance.npc.effectFrame = 6;
                        break;
                    }
                    case 5: {
                        ((Actor)ConfirmDialog.instance.npc).idleFrame = 0;
                        ConfirmDialog.instance.npc.moveFrame = 36;
                        ConfirmDialog.instance.npc.extraFrame = -1;
                        ConfirmDialog.instance.npc.attackFrame = 38;
                        ((Actor)ConfirmDialog.instance.npc).hurtFrame = 39;
                        ConfirmDialog.instance.npc.effectFrame = 7;
                        break;
                    }
                }
            }
            else if (action == 4) {
                // Zero sets accepted and any other value sets declined. Neither flag is cleared
                // here.
                if (packet.getDataInput().readByte() == 0) {
                    ConfirmDialog.instance.accepted = true;
                }
                else {
                    ConfirmDialog.instance.declined = true;
                }
            }
            else if (action == 6) {
                ConfirmDialog.instance.setText(packet.getDataInput().readUTF());
            }
            else if (action == 0) {
                ConfirmDialog.instance.questId = packet.getDataInput().readShort();
            }
            // Runs for every action after that action's fields have been consumed, so the dialog
            // sees the values just stored.
            ConfirmDialog.instance.handle(action);
        }
        catch (Exception ex) {}
    }

    /**
     * Looks up a type-2 actor by a short id and replaces its title. A missing actor returns before
     * the title string is read.
     */
    public static void handleObjectName(final PacketBuffer packet) {
        try {
            final Actor actor = Actor.find(packet.getDataInput().readShort(), (byte)2);
            if (actor == null) {
                return;
            }
            actor.title = packet.getDataInput().readUTF();
        }
        catch (Exception ex) {}
    }

    /**
     * Reads one UTF string and queues it as a floating effect at 0,0 with 7 as its last argument.
     */
    public static void handleDialogMessage(final PacketBuffer packet) {
        try {
            Dialog5.addEffect(new FloatingEffect(packet.getDataInput().readUTF(), 0, 0, 7));
        }
        catch (Exception ex) {}
    }

    /**
     * bonusValue is reset and the slot list cleared before any read. A short packet therefore
     * leaves a partial list and skips updateBonus. Each slot is a type byte and a short value. A
     * slot of type 25 sets bonusValue, and if several appear the last one wins.
     */
    public static void handleInventoryUpdate(final PacketBuffer packet) {
        try {
            Player.bonusValue = 0;
            ((Game3)GameScreen.player).slots.clear();
            final byte count = packet.getDataInput().readByte();
            for (int i = 0; i < count; ++i) {
                final Slot2 slot2 = new Slot2(packet.getDataInput().readByte(), packet.getDataInput().readShort());
                ((Game3)GameScreen.player).slots.add(slot2);
                if (slot2.type == 25) {
                    Player.bonusValue = (short)slot2.value;
                }
            }
            Player.updateBonus();
        }
        catch (Exception ex) {}
    }

    /**
     * Reads three ints in order: balance, then points[0], then points[1]. A failure after the
     * first read keeps the values already written.
     */
    public static void handleStatsUpdate(final PacketBuffer packet) {
        try {
            GameScreen.player.balance = packet.getDataInput().readInt();
            ((Actor)GameScreen.player).points[0] = packet.getDataInput().readInt();
            ((Actor)GameScreen.player).points[1] = packet.getDataInput().readInt();
        }
        catch (Exception ex) {}
    }

    /**
     * Reads an action byte. Action 0 reads a panel type, creates a new ItemActionPanel with it and
     * shows it over the main screen. Every other action is handled only while a panel exists;
     * otherwise nothing more is read. Most message actions read a UTF text, reset the panel, store
     * the text and set state 1 or 3. The item actions fill Inventory.tradeSlots from templates
     * found in Player.items.
     */
    public static void handleTradeAction(final PacketBuffer packet) {
        try {
            final byte action = packet.getDataInput().readByte();
            // This test guarantees the panel instance is non-null in every branch below, since
            // action 0 creates it first.
            if (action == 0 || ItemActionPanel.instance != null) {
                if (action == 0) {
                    final byte panelType = packet.getDataInput().readByte();
                    ItemActionPanel.instance = new ItemActionPanel(panelType, -1);
                    ItemActionPanel.instance.show(Game.mainScreen);
                }
                else if (action == 1) {
                    // Picks trade slot 1 when the panel mode is 1, 10 or 11 and the item type is
                    // not 3, and slot 0 otherwise. For example, mode 10 with type 2 gives slot 1,
                    // while mode 10 with type 3 gives slot 0.
                    int slot = 0;
                    final short id = packet.getDataInput().readShort();
                    final byte itemType = packet.getDataInput().readByte();
                    if ((ItemActionPanel.instance.mode == 1 || ItemActionPanel.instance.mode == 10 || ItemActionPanel.instance.mode == 11) && itemType != 3) {
                        slot = 1;
                    }
                    final short amount = packet.getDataInput().readShort();
                    // If no template matches this type and id, the slot keeps its old item, but
                    // the panel is still refreshed.
                    final Item template = Item.find(itemType, id, Player.items);
                    if (template != null) {
                        byte grade = template.grade;
                        // Only type-3 items keep the template's grade; every other type is shown
                        // with grade 5.
                        if (itemType != 3) {
                            grade = 5;
                        }
                        final Item item = new Item(itemType, template.id, template.iconId, amount, grade, template.data);
                        item.options = template.options;
                        Inventory.tradeSlots[slot] = item;
                    }
                    ItemActionPanel.instance.refresh();
                }
                else if (action == 2) {
                    // Clears every slot whose item matches both id and type. This branch does not
                    // call refresh.
                    final short removedId = packet.getDataInput().readShort();
                    final byte removedType = packet.getDataInput().readByte();
                    for (int j = 0; j < Inventory.tradeSlots.length; ++j) {
                        if (Inventory.tradeSlots[j] != null && Inventory.tradeSlots[j].id == removedId && Inventory.tradeSlots[j].type == removedType) {
                            Inventory.tradeSlots[j] = null;
                        }
                    }
                }
                else if (action == 3) {
                    Game.showMessage(packet.getDataInput().readUTF());
                }
                else if (action == 4) {
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    ItemActionPanel.instance.state = 1;
                }
                else if (action == 5) {
                    // The field order differs from action 1: one ignored short, then id, amount
                    // and type. Slot 1 gets a preview item only when a template is found and the
                    // amount is above 0.
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    // Read and discarded so that the id, amount and type reads line up with the
                    // packet.
                    packet.getDataInput().readShort();
                    final short itemId = packet.getDataInput().readShort();
                    final short amount = packet.getDataInput().readShort();
                    final byte itemType = packet.getDataInput().readByte();
                    final Item template = Item.find(itemType, itemId, Player.items);
                    if (template != null && amount > 0) {
                        final Item item = new Item(itemType, template.id, template.iconId, amount, template.grade, template.data);
                        item.preview = true;
                        Inventory.tradeSlots[1] = item;
                    }
                    ItemActionPanel.instance.message = message;
                    ItemActionPanel.instance.state = 1;
                }
                else if (action == 6) {
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    ItemActionPanel.instance.state = 1;
                }
                else if (action == 7) {
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    ItemActionPanel.instance.state = 1;
                }
                else if (action == 20 || action == 21 || action == 22 || action == 23) {
                    // Actions 20 and 22 set state 1; actions 21 and 23 set state 3.
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    if (action == 20 || action == 22) {
                        ItemActionPanel.instance.state = 1;
                    }
                    else {
                        ItemActionPanel.instance.state = 3;
                    }
                }
                else if (action == 25) {
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    ItemActionPanel.instance.state = 1;
                }
                else if (action == 28 || action == 29) {
                    // Action 29 writes slot 1 and action 28 writes slot 0. The fields are id,
                    // type, amount and a result byte. The result is stored even when no template
                    // is found.
                    final int slot = action == 29 ? 1 : 0;
                    final short itemId = packet.getDataInput().readShort();
                    final byte itemType = packet.getDataInput().readByte();
                    final short amount = packet.getDataInput().readShort();
                    final byte result = packet.getDataInput().readByte();
                    final Item template = Item.find(itemType, itemId, Player.items);
                    if (template != null) {
                        byte grade = template.grade;
                        if (itemType != 3) {
                            grade = 5;
                        }
                        final Item item = new Item(itemType, template.id, template.iconId, amount, grade, template.data);
                        Inventory.tradeSlots[slot] = item;
                    }
                    ItemActionPanel.instance.result = result;
                }
                else if (action == 25) {
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    ItemActionPanel.instance.state = 1;
                }
                else if (action == 27 || action == 30) {
                    // Action 30 sets state 3; action 27 sets state 1.
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    if (action == 30) {
                        ItemActionPanel.instance.state = 3;
                    }
                    else {
                        ItemActionPanel.instance.state = 1;
                    }
                }
                else if (action == 31) {
                    final String message = packet.getDataInput().readUTF();
                    // The message is read first and this short second, matching packet order.
                    ItemActionPanel.instance.selectedId = packet.getDataInput().readShort();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    ItemActionPanel.instance.state = 1;
                }
                else if (action == 32) {
                    final String message = packet.getDataInput().readUTF();
                    ItemActionPanel.instance.reset();
                    ItemActionPanel.instance.message = message;
                    ItemActionPanel.instance.state = 3;
                }
            }
        }
        catch (Exception ex) {
            // Unlike most handlers, this one prints the exception trace rather than dropping it
            // silently.
            ex.printStackTrace();
        }
    }

    public static void handleServerAlert(final PacketBuffer packet) {
        try {
            // Arguments are evaluated left to right, so the packet carries the alert text before
            // the short.
            Game.showAlert(packet.getDataInput().readUTF(), true, packet.getDataInput().readShort(), null);
        }
        catch (Exception ex) {}
    }

    public static void handleCameraOffset(final PacketBuffer packet) {
        try {
            // Both offsets come from signed bytes, so each lies in -128..127.
            Config.offsetX = packet.getDataInput().readByte();
            Config.offsetY = packet.getDataInput().readByte();
        }
        catch (Exception ex) {}
    }

    /**
     * Only action 1 is handled; it reads the actor id, type and an int revive time. A missing
     * actor returns after those reads. The time is stored with the current game time as its start.
     * For the local player, reviveState moves from 0 to 1, and a nonzero state is left as it is,
     * which also stops autoSaveIfIdle from sending.
     */
    public static void handleSpawnUpdate(final PacketBuffer packet) {
        try {
            final byte action = packet.getDataInput().readByte();
            if (action != 1) {
                return;
            }
            final short actorId = packet.getDataInput().readShort();
            final byte actorType = packet.getDataInput().readByte();
            final int reviveTime = packet.getDataInput().readInt();
            final Actor actor = Actor.find(actorId, actorType);
            if (actor == null) {
                return;
            }
            if (actor == GameScreen.player && Player.reviveState == 0) {
                Player.reviveState = 1;
            }
            actor.reviveTime = reviveTime;
            actor.reviveStart = Game.currentTime;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads an action byte and a short kept in lastSelected. Action 0 rebuilds the member list and
     * opens a new panel. Action 2 clears the list, returns to the main screen and shows a message.
     * Actions 1 and 3 mark one member, by id, with status 1 or 2; only the first match is changed.
     */
    public static void handlePartyUpdate(final PacketBuffer packet) {
        try {
            final byte action = packet.getDataInput().readByte();
            PacketHandler.lastSelected = packet.getDataInput().readShort();
            if (action == 0) {
                FriendPanel.isLeader = false;
                FriendPanel.members.clear();
                final String title = packet.getDataInput().readUTF();
                // The count and the index are both bytes, so a count above 127 on the wire reads
                // as negative and no members are added.
                for (byte memberCount = packet.getDataInput().readByte(), index = 0; index < memberCount; ++index) {
                    final short memberId = packet.getDataInput().readShort();
                    final Buff member = new Buff(memberId);
                    // The name UTF is read before the short, following left-to-right argument
                    // evaluation.
                    member.setInfo(packet.getDataInput().readUTF(), packet.getDataInput().readShort(), (byte)0, (byte)0);
                    // The first member is the party leader
                    if (index == 0) {
                        member.status = 1;
                        if (member.id == ((Actor)GameScreen.player).id) {
                            FriendPanel.isLeader = true;
                        }
                    }
                    FriendPanel.members.add(member);
                }
                (FriendPanel.instance = new FriendPanel((byte)(-4), FriendPanel.members, title)).show(Game.mainScreen);
            }
            else if (action == 1) {
                final short memberId = packet.getDataInput().readShort();
                // If the list was never created, the id is still read but nothing is marked.
                if (FriendPanel.members != null) {
                    for (int i = 0; i < FriendPanel.members.size(); ++i) {
                        final Buff member = (Buff)FriendPanel.members.get(i);
                        if (member.id == memberId) {
                            member.status = 1;
                            break;
                        }
                    }
                }
            }
            else if (action == 2) {
                final String message = packet.getDataInput().readUTF();
                FriendPanel.members.clear();
                if (Game.currentScreen != Game.mainScreen) {
                    Game.mainScreen.activate();
                }
                Game.showMessage(message);
            }
            else if (action == 3) {
                final short memberId = packet.getDataInput().readShort();
                if (FriendPanel.members != null) {
                    for (int j = 0; j < FriendPanel.members.size(); ++j) {
                        final Buff member = (Buff)FriendPanel.members.get(j);
                        if (member.id == memberId) {
                            member.status = 2;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Reads an int length and rejects any value below 0 or above the bytes still available, before
     * allocating. For example, length 10 with 6 bytes left throws an IOException, which reaches
     * handleDataSync and is printed there.
     */
    private static byte[] readBlock(final PacketBuffer packet) throws IOException {
        final int length = packet.getDataInput().readInt();
        if (length < 0 || length > packet.getDataInput().available()) {
            throw new IOException("Invalid block length: " + length);
        }
        final byte[] data = new byte[length];
        packet.getDataInput().read(data);
        return data;
    }

    /**
     * Actions 0 and 3 read a count byte, that many length-prefixed blocks decoded into itemSlots,
     * then an int duration timed from now, and reset the selection and page. Action 0 sets Pet
     * state 0; action 3 sets the player's tradeFlag instead. Actions 1, 2, 4 and 5 clear the
     * slots, post a notice and reset the selection. Action 1 sets Pet state 1, action 2 Pet state
     * 2 and action 4 EventScene state 2. Action 5 changes EventScene or Tutorial depending on the
     * scene.
     */
    public static void handleDataSync(final PacketBuffer packet) {
        try {
            final byte action = packet.getDataInput().readByte();
            if (action == 0) {
                final byte count = packet.getDataInput().readByte();
                Pet.setState((byte)0);
                // The array is replaced before any block is read, so a failing block leaves later
                // entries null and the old duration in place.
                PacketHandler.itemSlots = new Resources2[count];
                for (int i = 0; i < count; ++i) {
                    final byte[] data = readBlock(packet);
                    PacketHandler.itemSlots[i] = Resources2.decode(data);
                }
                // Read after all the blocks, so it marks the end of the entry data in the packet.
                Pet.duration = packet.getDataInput().readInt();
                Pet.startTime = Game.currentTime;
                Player.selectedIndex = -1;
                Pet.page = 0;
            }
            else if (action == 1) {
                PacketHandler.itemSlots = null;
                ClientState.notice(Strings.eventDeclinedText, Fonts.noticeStyle);
                Player.selectedIndex = -1;
                Pet.setState((byte)1);
            }
            else if (action == 2) {
                PacketHandler.itemSlots = null;
                ClientState.notice(Strings.eventCancelledText, Fonts.noticeStyle);
                Player.selectedIndex = -1;
                Pet.setState((byte)2);
            }
            else if (action == 3) {
                final byte count = packet.getDataInput().readByte();
                GameScreen.player.tradeFlag = 1;
                PacketHandler.itemSlots = new Resources2[count];
                for (int j = 0; j < count; ++j) {
                    final byte[] data = readBlock(packet);
                    PacketHandler.itemSlots[j] = Resources2.decode(data);
                }
                Pet.duration = packet.getDataInput().readInt();
                Pet.startTime = Game.currentTime;
                Player.selectedIndex = -1;
                Pet.page = 0;
            }
            else if (action == 5) {
                PacketHandler.itemSlots = null;
                ClientState.notice(Strings.eventClosedText, Fonts.noticeStyle);
                Player.selectedIndex = -1;
                // Only scenes 8 and 12 get a state change; any other scene gets just the notice
                // and the selection reset.
                if (Config.sceneId == 8) {
                    EventScene.setState((byte)3);
                }
                else if (Config.sceneId == 12) {
                    Tutorial.setState((byte)3);
                }
            }
            else if (action == 4) {
                PacketHandler.itemSlots = null;
                ClientState.notice(Strings.eventEndedText, Fonts.noticeStyle);
                Player.selectedIndex = -1;
                EventScene.setState((byte)2);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
