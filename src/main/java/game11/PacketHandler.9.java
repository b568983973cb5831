/*
 * Decodes server messages from a ByteStream and applies them to static client state such as
 * messages, popups, monster lists, trades, parties, event stages and image selections. Each
 * handler reads fields from b.getInput() in a fixed order, often choosing a branch from a leading
 * type or action byte, so each branch must consume exactly the bytes the sender wrote for it. The
 * handlers then write into shared statics in GameState, GameScreen, Player, TradeDialog,
 * PartyDialog and InfoPanel rather than returning values. Almost every handler catches its own
 * exceptions, so a short or malformed message stops partway and leaves whatever was already
 * applied.
 */
package game11;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game11.com.silvershield.onepiece.GameMidlet;

/**
 * Only showPopup is an instance method, because it passes this to the Button it creates; every
 * other handler is static and works on static fields.
 */
public final class PacketHandler extends BaseHandler {

    public short pendingCode = (short) 0;
    public static byte state;
    /**
     * Set in handleMonsterSpawn to the y of each monster as it is built, so after a spawn message
     * it holds the y of the last monster in that message.
     */
    public static int currentIndex;
    // Raw bytes of the last payload kept for later use
    private static byte[] buffer;
    /**
     * Written by every handleParty call right after the action byte, so it changes even when the
     * action is one that handler ignores.
     */
    public static short entityId;
    /**
     * Replaced by updateImage: filled with one loader per block for types 0 and 3, and set to null
     * for types 1, 2, 4 and 5.
     */
    public static ImageLoader[] images;

    /**
     * Reads a type byte and a message for every type, then branches: type 0 also reads an item id,
     * type 1 leaves the panel screen first, type 2 only shows the text, and any other type drops
     * the message without showing it.
     */
    public static void handleRewardMessage(ByteStream b) {
        try {
            byte type = b.getInput().readByte();
            String message = b.getInput().readUTF();
            if (type == 0) {
                GameState.showMessage(message);
                // The item id follows the message in the stream, so it is read only after the
                // message has already been shown.
                short itemId = b.getInput().readShort();
                // Widget.item is replaced whether or not the panel is open; the refresh flag is
                // raised only when the panel screen is the current one.
                Widget.item = new GameItem((byte) 4, (short) -1, itemId);
                if (GameState.currentScreen == GameState.panelScreen) {
                    Widget.needsRefresh = true;
                }
                return;
            }
            if (type == 1) {
                if (GameState.currentScreen == GameState.panelScreen) {
                    GameState.mainScreen.activate();
                }
                GameState.showMessage(message);
                return;
            }
            if (type != 2) {
                return;
            }
            GameState.showMessage(message);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the NPC as an Enemy of type 2; when it is missing or hidden, the name string is
     * never read and no popup appears.
     */
    public final void showPopup(ByteStream c) {
        try {
            short npcId = c.getInput().readShort();
            Enemy npc = Enemy.find((int) npcId, (byte) 2);
            if (npc != null && !npc.hidden) {
                // The name arrives as one string whose parts are separated by the backspace
                // character; part 0 becomes the popup title and nameIndex is reset to 0 to match
                // it.
                Enemy.nameParts = Fonts.split(c.getInput().readUTF(), "\b");
                Enemy.nameIndex = 0;
                ObjectList commands = new ObjectList();
                commands.add(new Button(Strings.popupButtonText, 3, npcId, this));
                GameState.popup.showItems(commands, Enemy.nameParts[0], npcId, (byte) 2, true, 2, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A result of zero or less switches the mode off and plays effect 84; a positive result
     * switches it on and starts a timer of 9000. Both paths remove the timer keyed "999" first.
     */
    public static void handleModeResult(ByteStream b) {
        try {
            byte result = b.getInput().readByte();
            if (result <= 0) {
                Player.modeActive = false;
                // The effect is drawn at the player's x and at a y that is 70 less than the
                // player's, facing the player's direction.
                GameScreen.showEffect((short) 84, 0, GameScreen.game.x, GameScreen.game.y - 70, (byte) GameScreen.game.direction, GameScreen.game);
                TimerManager.timers.remove("999");
                return;
            }
            // The previous timer entry is removed before TimerManager.start adds a new one with id
            // 999, so repeated positive results do not stack entries under that key.
            TimerManager.timers.remove("999");
            GameScreen.game.stopAction();
            Player.modeActive = true;
            // Queued actions are cleared once the mode is on, after stopAction has ended the
            // current one.
            Player.pendingActions.clear();
            Notice notice = new Notice(Strings.modeStartedText, (byte) 0);
            notice.setImage(BaseHandler.getImage(0));
            Notifier.push(notice);
            TimerManager.start((short) 999, TimerManager.timers, (short) 9000);
        } catch (Exception e) {
        }
    }

    /**
     * Layout per monster: three shorts for the Monster constructor, a count byte, then that many
     * extra shorts. The outer count is a signed byte, so a value above 127 reads as negative and
     * the loop adds nothing.
     */
    public static void handleMonsterSpawn(ByteStream b) {
        try {
            byte count = b.getInput().readByte();
            for (int i = 0; i < count; i++) {
                Monster monster = new Monster(b.getInput().readShort(), b.getInput().readShort(), b.getInput().readShort(), 0, (byte) 2);
                currentIndex = monster.y;
                byte extraCount = b.getInput().readByte();
                // With a count of zero or less, no extras are read and extraIds keeps whatever the
                // constructor set.
                if (extraCount > 0) {
                    short[] extras = new short[extraCount];
                    for (int j = 0; j < extras.length; j++) {
                        extras[j] = b.getInput().readShort();
                    }
                    monster.extraIds = extras;
                }
                GameScreen.addMonster(monster, false);
            }
            // Re-point the current target at the freshly spawned monster with the same id
            if (GameScreen.game.target != null) {
                // Matching uses uid, so the first monster in the list whose uid equals the old
                // target's uid becomes the new target, and the loop stops there.
                for (int i = 0; i < GameScreen.monsters.size(); i++) {
                    Monster monster = (Monster) GameScreen.monsters.get(i);
                    if (((Enemy) monster).uid == ((Enemy) GameScreen.game.target).uid) {
                        GameScreen.setTarget(monster);
                        break;
                    }
                }
            }
            // The sound plays only after every monster was read without an exception.
            DeviceUtil.playSound(Config.sounds[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a refresh request only when Player.moveState is zero or less and the player has no
     * pending count; handleEntityTimer sets moveState to 1, which makes this return early until
     * something lowers it again.
     */
    public static void requestRefreshIfIdle() {
        try {
            if (Player.moveState > 0 || GameScreen.game.pendingCount != 0) {
                return;
            }
            Network.getInstance().requestRefresh();
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the buffer from available() and reads into it, replacing the previous buffer; when
     * nothing is left in the stream the buffer becomes a zero-length array.
     */
    public static void readPayload(ByteStream b) {
        try {
            buffer = new byte[b.getInput().available()];
            b.getInput().read(buffer);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the new username with the selected server in the record "MAIN_frist_login", then
     * deletes the saved user records and empties the login fields and password. If saving throws,
     * none of the clearing steps run.
     */
    public static void handleAccountReset(ByteStream b) {
        try {
            String username = b.getInput().readUTF();
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buff);
            // writeUTF writes a two-byte length and then the bytes, so "abc" followed by the
            // server byte makes a record of 2 + 3 + 1 = 6 bytes.
            out.writeUTF(username);
            out.writeByte((byte) GameState.selectedServer);
            DeviceUtil.saveRecord("MAIN_frist_login", buff.toByteArray());
            out.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            GameState.loginScreen.userField.setText("");
            GameState.loginScreen.passwordField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            Credentials.password = "";
        } catch (Exception e) {
        }
    }

    /**
     * Layout: dialog id short, prompt string, an option count byte, then that many option strings.
     * A negative count byte makes the array allocation throw, so the previous choice dialog stays
     * in place.
     */
    public static void handleChoiceDialog(ByteStream c) {
        try {
            short dialogId = c.getInput().readShort();
            String str = c.getInput().readUTF();
            String[] sArr = new String[c.getInput().readByte()];
            for (int i = 0; i < sArr.length; i++) {
                sArr[i] = c.getInput().readUTF();
            }
            GameState.choiceDialog = GameState.build(sArr, str, dialogId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the received credentials before deleting the first-login record, then shows the
     * username and password on separate labelled lines, for example "Created", then "User: a",
     * then "Pass: b".
     */
    public static void handleNewAccount(ByteStream b) {
        try {
            String username = b.getInput().readUTF();
            String password = b.getInput().readUTF();
            Credentials.save(username, password);
            GameMidlet.deleteRecord("MAIN_frist_login");
            GameState.showMessage(new StringBuffer(String.valueOf(Strings.accountCreatedText)).append("\n").append(Strings.usernameLabel).append(": ").append(username).append("\n")
                    .append(Strings.passwordLabel).append(": ").append(password).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are read first; the update reaches every InfoPanel on the panel screen, and is
     * dropped when another screen is current.
     */
    public static void handlePanelEntry(ByteStream b) {
        try {
            short entryId = b.getInput().readShort();
            byte value = b.getInput().readByte();
            if (GameState.currentScreen == GameState.panelScreen) {
                for (int i = 0; i < GameState.panelScreen.panels.size(); i++) {
                    ((InfoPanel) GameState.panelScreen.panels.get(i)).updateEntry(entryId, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int is read before the slot is checked; slots 0 to 3 each map to one InfoPanel value and
     * any other slot is ignored.
     */
    public static void handleValueUpdate(ByteStream b) {
        try {
            byte slot = b.getInput().readByte();
            int value = b.getInput().readInt();
            if (slot == 0) {
                InfoPanel.firstValue.setValue(value);
            }
            if (slot == 1) {
                InfoPanel.secondValue.setValue(value);
            }
            if (slot == 2) {
                InfoPanel.thirdValue.setValue(value);
            }
            if (slot != 3) {
                return;
            }
            InfoPanel.fourthValue.setValue(value);
        } catch (Exception e) {
        }
    }

    public static void updateEntity(ByteStream b) {
        try {
            // Java evaluates arguments left to right, so the id short is read before the type
            // byte, matching the stream layout.
            Enemy p = Enemy.find((int) b.getInput().readShort(), b.getInput().readByte());
            if (p != null) {
                // The status list is a count byte followed by that many shorts; it replaces
                // f_fruit as a whole rather than being merged with it.
                short[] ff = new short[b.getInput().readByte()];
                for (int l = 0; l < ff.length; l++) {
                    ff[l] = b.getInput().readShort();
                }
                p.f_fruit = ff;
                // The status is pushed to the entity's target only when that target's uid equals
                // the entity's own uid.
                if (p.target != null && ((Enemy) p.target).uid == p.uid) {
                    p.target.applyStatus(ff, p.isPremium);
                }
                if (GameState.currentScreen == GameState.panelScreen) {
                    for (int j = 0; j < GameState.panelScreen.panels.size(); j++) {
                        ((InfoPanel) GameState.panelScreen.panels.get(j)).refresh();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The exit command 3 is sent only when a trade partner id is set (zero or more); the waiting
     * flag is cleared in every case.
     */
    public static void sendExitRequest() {
        if (TradeSession.partnerId >= 0) {
            Network.getInstance().sendCommand((byte) 3);
        }
        MessageLog.waiting = false;
    }

    /**
     * The shared EventStage is created on first use, so any step can arrive first. Steps 3, 4, 6
     * and 0 read extra fields; every step, known or not, ends with onStep(step).
     */
    public static void handleEventStage(ByteStream b) {
        try {
            byte step = b.getInput().readByte();
            if (EventStage.instance == null) {
                EventStage.instance = new EventStage();
            }
            if (step == 3) {
                String name = b.getInput().readUTF();
                byte kind = b.getInput().readByte();
                EventCharacter character = new EventCharacter((short) 0, (byte) 0, name, 0, 0);
                ((Enemy) character).kind = kind;
                EventStage stage = EventStage.instance;
                stage.character = character;
                // Animation frames depend on the character kind
                switch (((Enemy) stage.character).kind) {
                    case 1:
                        ((Enemy) stage.character).standFrame = 0;
                        stage.character.walkFrame = 1;
                        stage.character.jumpFrame = -1;
                        stage.character.attackFrame = 3;
                        ((Enemy) stage.character).hurtFrame = 4;
                        stage.character.effectId = -1;
                        break;
                    case 2:
                        ((Enemy) stage.character).standFrame = 0;
                        stage.character.walkFrame = 24;
                        stage.character.jumpFrame = -1;
                        stage.character.attackFrame = 26;
                        ((Enemy) stage.character).hurtFrame = 27;
                        stage.character.effectId = 5;
                        break;
                    case 3:
                        ((Enemy) stage.character).standFrame = 0;
                        stage.character.walkFrame = 28;
                        stage.character.jumpFrame = -1;
                        stage.character.attackFrame = 30;
                        ((Enemy) stage.character).hurtFrame = 31;
                        stage.character.effectId = 180;
                        break;
                    case 4:
                        ((Enemy) stage.character).standFrame = 0;
                        stage.character.walkFrame = 32;
                        stage.character.jumpFrame = -1;
                        stage.character.attackFrame = 34;
                        ((Enemy) stage.character).hurtFrame = 35;
                        stage.character.effectId = 6;
                        break;
                    case 5:
                        ((Enemy) stage.character).standFrame = 0;
                        stage.character.walkFrame = 36;
                        stage.character.jumpFrame = -1;
                        stage.character.attackFrame = 38;
                        ((Enemy) stage.character).hurtFrame = 39;
                        stage.character.effectId = 7;
                        break;
                    default:
                        break;
                }
            } else if (step == 4) {
                // An outcome byte of 0 sets succeeded and any other value sets failed; neither
                // flag is cleared here, so both can end up true over several messages.
                if (b.getInput().readByte() == 0) {
                    EventStage.instance.succeeded = true;
                } else {
                    EventStage.instance.failed = true;
                }
            } else if (step == 6) {
                String message = b.getInput().readUTF();
                EventStage.instance.setMessage(message);
            } else if (step == 0) {
                EventStage.instance.score = b.getInput().readShort();
            }
            EventStage.instance.onStep(step);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up an Enemy of type 2 by id and replaces its label with the next string; when no such
     * entity exists, the string is left unread.
     */
    public static void handleFriendList(ByteStream b) {
        try {
            short npcId = b.getInput().readShort();
            Enemy boat = Enemy.find((int) npcId, (byte) 2);
            if (boat == null) {
                return;
            }
            boat.label = b.getInput().readUTF();
        } catch (Exception e) {
        }
    }

    public static void showAnnouncement(ByteStream b) {
        try {
            String text = b.getInput().readUTF();
            // The text is appended to the message log as a ChatLine with the fixed arguments 0, 0
            // and 7.
            MessageLog.add(new ChatLine(text, 0, 0, 7));
        } catch (Exception e) {
        }
    }

    /**
     * The bonus level and list are cleared before reading, so a failed read leaves a partial list.
     * Each entry is a byte and a short; an entry of kind 25 sets bonusLevel from its amount, and
     * when several such entries arrive the last one wins. updateBonuses runs only after the whole
     * list is read.
     */
    public static void handleBonusList(ByteStream m) {
        try {
            Player.bonusLevel = 0;
            ((PlayerCharacter) GameScreen.game).bonuses.clear();
            byte npcSize = m.getInput().readByte();
            for (int i = 0; i < npcSize; i++) {
                ItemStack2 npcInfo = new ItemStack2(m.getInput().readByte(), m.getInput().readShort());
                ((PlayerCharacter) GameScreen.game).bonuses.add(npcInfo);
                if (npcInfo.kind == 25) {
                    Player.bonusLevel = (short) npcInfo.amount;
                }
            }
            Player.updateBonuses();
        } catch (Exception e) {
        }
    }

    public static void handleMoneyUpdate(ByteStream b) {
        try {
            // The three ints arrive in the order gold, points[0], points[1]; if the stream ends
            // early, only the values read so far change.
            GameScreen.game.gold = b.getInput().readInt();
            ((Enemy) GameScreen.game).points[0] = b.getInput().readInt();
            ((Enemy) GameScreen.game).points[1] = b.getInput().readInt();
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on an action byte. Only action 0 may arrive with no dialog open, since it creates
     * one; any other action is dropped while TradeDialog.instance is null. Most closing actions
     * call finish, set the message, then set state 1 or 3.
     */
    public static void handleTrade(ByteStream b) {
        try {
            byte action = b.getInput().readByte();
            if (action != 0 && TradeDialog.instance == null) {
                return;
            }
            if (action == 0) {
                byte mode = b.getInput().readByte();
                (TradeDialog.instance = new TradeDialog(mode, -1)).show(GameState.mainScreen);
                return;
            }
            if (action == 1) {
                int slot = 0;
                short itemId = b.getInput().readShort();
                byte itemType = b.getInput().readByte();
                // Slot choice example: mode 10 with item type 2 goes to slot 1, while mode 10 with
                // type 3, or any other mode, goes to slot 0.
                if ((TradeDialog.instance.mode == 1 || TradeDialog.instance.mode == 10 || TradeDialog.instance.mode == 11) && itemType != 3) {
                    slot = 1;
                }
                // The count comes after the type here, whereas action 5 reads the count before the
                // type.
                short count = b.getInput().readShort();
                GameItem owned = GameItem.find(itemType, itemId, Player.items);
                if (owned != null) {
                    byte grade = owned.grade;
                    // Only items of type 3 keep their own grade; every other type is shown with
                    // grade 5.
                    if (itemType != 3) {
                        grade = 5;
                    }
                    GameItem offered = new GameItem(itemType, owned.id, owned.level, count, grade, owned.extra);
                    offered.options = owned.options;
                    TradeSlots.items[slot] = offered;
                }
                // The dialog refreshes even when the item was not found in Player.items and no
                // slot changed.
                TradeDialog.instance.refresh();
                return;
            }
            if (action == 2) {
                short itemId = b.getInput().readShort();
                byte itemType = b.getInput().readByte();
                // The loop does not stop at the first match, so every slot holding that id and
                // type is emptied; no refresh is called here.
                for (int i = 0; i < TradeSlots.items.length; i++) {
                    if (TradeSlots.items[i] != null && TradeSlots.items[i].id == itemId && TradeSlots.items[i].type == itemType) {
                        TradeSlots.items[i] = null;
                    }
                }
                return;
            }
            if (action == 3) {
                GameState.showMessage(b.getInput().readUTF());
                return;
            }
            if (action == 4) {
                String message = b.getInput().readUTF();
                TradeDialog.instance.finish();
                TradeDialog.instance.message = message;
                TradeDialog.instance.state = 1;
                return;
            }
            if (action == 5) {
                String message = b.getInput().readUTF();
                TradeDialog.instance.finish();
                // The first short after the message is read and discarded so the following id,
                // count and type line up.
                b.getInput().readShort();
                short itemId = b.getInput().readShort();
                short count = b.getInput().readShort();
                byte itemType = b.getInput().readByte();
                GameItem owned = GameItem.find(itemType, itemId, Player.items);
                // A received item is shown, highlighted in slot 1, only when the player owns an
                // item with that id and type and the count is positive.
                if (owned != null && count > 0) {
                    GameItem received = new GameItem(itemType, owned.id, owned.level, count, owned.grade, owned.extra);
                    received.highlighted = true;
                    TradeSlots.items[1] = received;
                }
                TradeDialog.instance.message = message;
                TradeDialog.instance.state = 1;
                return;
            }
            if (action == 6) {
                String message = b.getInput().readUTF();
                TradeDialog.instance.finish();
                TradeDialog.instance.message = message;
                TradeDialog.instance.state = 1;
                return;
            }
            if (action == 7) {
                String message = b.getInput().readUTF();
                TradeDialog.instance.finish();
                TradeDialog.instance.message = message;
                TradeDialog.instance.state = 1;
                return;
            }
            if (action == 20 || action == 21 || action == 22 || action == 23) {
                String message = b.getInput().readUTF();
                TradeDialog.instance.finish();
                TradeDialog.instance.message = message;
                // Actions 21 and 23 set state 3, while 20 and 22 set state 1.
                if (action != 20 && action != 22) {
                    TradeDialog.instance.state = 3;
                    return;
                }
                TradeDialog.instance.state = 1;
                return;
            }
            if (action == 25) {
                String message = b.getInput().readUTF();
                TradeDialog.instance.finish();
                TradeDialog.instance.message = message;
                TradeDialog.instance.state = 1;
                return;
            }
            if (action == 28 || action == 29) {
                // Action 28 fills slot 0 and action 29 fills slot 1; the step byte is stored even
                // when the item is not found.
                int slot = 0;
                if (action == 29) {
                    slot = 1;
                }
                short itemId = b.getInput().readShort();
                byte itemType = b.getInput().readByte();
                short count = b.getInput().readShort();
                byte step = b.getInput().readByte();
                GameItem owned = GameItem.find(itemType, itemId, Player.items);
                if (owned != null) {
                    byte grade = owned.grade;
                    if (itemType != 3) {
                        grade = 5;
                    }
                    GameItem offered = new GameItem(itemType, owned.id, owned.level, count, grade, owned.extra);
                    TradeSlots.items[slot] = offered;
                }
                TradeDialog.instance.step = step;
                return;
            }
            if (action == 25) {
                String message = b.getInput().readUTF();
                TradeDialog.instance.finish();
                TradeDialog.instance.message = message;
                TradeDialog.instance.state = 1;
                return;
            }
            if (action == 27 || action == 30) {
                String message = b.getInput().readUTF();
                TradeDialog.instance.finish();
                TradeDialog.instance.message = message;
                // Action 30 sets state 3, while action 27 sets state 1.
                if (action == 30) {
                    TradeDialog.instance.state = 3;
                    return;
                }
                TradeDialog.instance.state = 1;
                return;
            }
            if (action == 31) {
                String message = b.getInput().readUTF();
                // The amount short follows the message and is stored before finish is called.
                TradeDialog.instance.amount = b.getInput().readShort();
                TradeDialog.instance.finish();
                TradeDialog.instance.message = message;
                TradeDialog.instance.state = 1;
                return;
            }
            // Action 32 is the last handled code; it sets state 3, and any other unmatched action
            // is ignored.
            if (action != 32) {
                return;
            }
            String message = b.getInput().readUTF();
            TradeDialog.instance.finish();
            TradeDialog.instance.message = message;
            TradeDialog.instance.state = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleTimedMessage(ByteStream b) {
        try {
            // Arguments are evaluated left to right, so the text string is read before the
            // duration short.
            GameState.showNotice(b.getInput().readUTF(), true, b.getInput().readShort(), null);
        } catch (Exception e) {
        }
    }

    /**
     * Two bytes are read in order into the first and then the second setting.
     */
    public static void handleSettings(ByteStream b) {
        try {
            Config.firstSetting = b.getInput().readByte();
            Config.secondSetting = b.getInput().readByte();
        } catch (Exception e) {
        }
    }

    /**
     * Only type 1 is handled: target id short, target type byte, then an int duration. The timer
     * start is stamped with GameState.timeStamp when the message is handled.
     */
    public static void handleEntityTimer(ByteStream b) {
        try {
            byte type = b.getInput().readByte();
            if (type != 1) {
                return;
            }
            short targetId = b.getInput().readShort();
            byte targetType = b.getInput().readByte();
            int duration = b.getInput().readInt();
            Enemy entity = Enemy.find((int) targetId, targetType);
            if (entity == null) {
                return;
            }
            // Only the player's own entity changes moveState, and only from 0 to 1, which makes
            // requestRefreshIfIdle return early.
            if (entity == GameScreen.game && Player.moveState == 0) {
                Player.moveState = 1;
            }
            entity.timerLength = duration;
            entity.timerStart = GameState.timeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 rebuilds the member list and opens a new dialog; actions 1 and 3 set a member's
     * status to 1 or 2; action 2 empties the list, returns to the main screen and shows a message.
     */
    public static void handleParty(ByteStream b) {
        try {
            byte action = b.getInput().readByte();
            entityId = b.getInput().readShort();
            if (action == 0) {
                PartyDialog.isLeader = false;
                PartyDialog.members.clear();
                String title = b.getInput().readUTF();
                byte count = b.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    // Each member entry is an id short, a name string and a short, read in that
                    // order.
                    short memberId = b.getInput().readShort();
                    PartyMember member = new PartyMember(memberId);
                    member.set(b.getInput().readUTF(), b.getInput().readShort(), (byte) 0, (byte) 0);
                    // The first entry is the party leader
                    if (i == 0) {
                        member.status = 1;
                        // isLeader becomes true only when the first entry's id equals the player's
                        // uid; it was reset to false before the loop.
                        if (member.id == ((Enemy) GameScreen.game).uid) {
                            PartyDialog.isLeader = true;
                        }
                    }
                    PartyDialog.members.add(member);
                }
                (PartyDialog.instance = new PartyDialog((byte) -4, PartyDialog.members, title)).show(GameState.mainScreen);
                return;
            }
            if (action == 1) {
                short memberId = b.getInput().readShort();
                if (PartyDialog.members != null) {
                    for (int i = 0; i < PartyDialog.members.size(); i++) {
                        PartyMember member = (PartyMember) PartyDialog.members.get(i);
                        if (member.id == memberId) {
                            // The status stops at the first member with that id; no error is
                            // raised when the id is absent.
                            member.status = 1;
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            if (action == 2) {
                String message = b.getInput().readUTF();
                PartyDialog.members.clear();
                if (GameState.currentScreen != GameState.mainScreen) {
                    GameState.mainScreen.activate();
                }
                GameState.showMessage(message);
                return;
            }
            if (action == 3) {
                short memberId = b.getInput().readShort();
                if (PartyDialog.members != null) {
                    for (int i = 0; i < PartyDialog.members.size(); i++) {
                        PartyMember member = (PartyMember) PartyDialog.members.get(i);
                        if (member.id == memberId) {
                            member.status = 2;
                            return;
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads an int length prefix and then that many bytes. A negative length, or one larger than
     * available() (for example 10 when only 6 bytes remain), throws an IOException that
     * updateImage catches. A length of 0 gives an empty array.
     */
    private static byte[] readBlock(ByteStream b) throws IOException {
        int length = b.getInput().readInt();
        if (length < 0 || length > b.getInput().available()) {
            throw new IOException("Invalid block length: " + length);
        }
        byte[] data = new byte[length];
        b.getInput().read(data);
        return data;
    }

    /**
     * Types 0 and 3 load a set of images and start a selection; types 1 and 2 end it with a
     * message; types 4 and 5 move to phase 2 or 3. Every type except 0 and 3 clears images, and
     * every handled type resets lastTarget to -1.
     */
    public static void updateImage(ByteStream b) {
        try {
            byte type = b.getInput().readByte();
            if (type == (byte) 0) {
                byte number = b.getInput().readByte();
                SelectionPanel.setSelection((byte) 0);
                // The array is assigned before the loop, so if a block fails partway, the later
                // entries stay null and the count and timestamp after the loop are not updated.
                images = new ImageLoader[number];
                for (int i = 0; i < number; i++) {
                    byte[] t = readBlock(b);
                    images[i] = ImageLoader.create(t);
                }
                SelectionPanel.number = b.getInput().readInt();
                SelectionPanel.particleTime = GameState.timeStamp;
                Player.lastTarget = -1;
                SelectionPanel.index = 0;
            } else if (type == (byte) 1) {
                images = null;
                Notifier.showText(Strings.selectionEndedText, Fonts.defaultFont);
                Player.lastTarget = -1;
                SelectionPanel.setSelection((byte) 1);
            } else if (type == (byte) 2) {
                images = null;
                Notifier.showText(Strings.selectionAbortedText, Fonts.defaultFont);
                Player.lastTarget = -1;
                SelectionPanel.setSelection((byte) 2);
            } else if (type == (byte) 3) {
                byte number = b.getInput().readByte();
                // Type 3 loads images like type 0, but sets the player's attack type to 1 instead
                // of resetting the selection state.
                GameScreen.game.attackType = (byte) 1;
                images = new ImageLoader[number];
                for (int j = 0; j < number; j++) {
                    byte[] data = readBlock(b);
                    images[j] = ImageLoader.create(data);
                }
                SelectionPanel.number = b.getInput().readInt();
                SelectionPanel.particleTime = GameState.timeStamp;
                Player.lastTarget = -1;
                SelectionPanel.index = 0;
            } else if (type == (byte) 5) {
                images = null;
                Notifier.showText(Strings.phaseThreeText, Fonts.defaultFont);
                Player.lastTarget = -1;
                // Phase 3 is passed on only in mode 8 or mode 12; in any other mode only the text
                // is shown.
                if (Config.mode == (byte) 8) {
                    EventScene.setPhase((byte) 3);
                } else if (Config.mode == (byte) 12) {
                    Tutorial.setPhase((byte) 3);
                }
            } else if (type == (byte) 4) {
                images = null;
                Notifier.showText(Strings.phaseTwoText, Fonts.defaultFont);
                Player.lastTarget = -1;
                // Unlike type 5, type 4 sets the event scene's phase without checking Config.mode.
                EventScene.setPhase((byte) 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
