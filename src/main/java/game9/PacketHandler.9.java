/*
 * Decodes server packets and applies them to the client's shared static state. Each handler takes
 * a PacketBuffer and reads fields from its input stream in a fixed order, which must match the
 * order the sender writes them. The results go into static fields of other classes such as
 * GameState, GameScreen, Player and the panel classes, and some handlers change UI only when
 * GameState.mainScene is current. Every handler catches its own exceptions, so a short or
 * malformed packet stops processing partway, and any updates made before the failure stay in
 * place. A few static fields here hold the most recently decoded values.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

/**
 * All handlers are static except onNpcDialog, which is an instance method because it passes this
 * into the Widget it builds.
 */
public final class PacketHandler extends BaseHandler {
    public short pendingCode = 0;
    public static byte mode2;
    /**
     * Overwritten with the slot of each Item built in onEntitiesSpawn, so after a batch it holds
     * the slot of the last entry.
     */
    public static int pageIndex;

    /**
     * Replaced by readPayload with a new array sized to whatever the stream reported as available.
     */
    private static byte[] cachedBytes;
    /**
     * Set from the second field of every party packet before the type is examined, so it changes
     * even for types that onPartyUpdate does nothing else with.
     */
    public static short lastIndex;


    /**
     * Filled by onMapData modes 0 and 3 with one entry per length-prefixed block. Modes 1, 2, 4
     * and 5 set it to null, so readers must handle null. If a block fails to read, the later slots
     * stay null.
     */
    public static ResourceLoader[] menuItems;

    /**
     * Reads a type byte and then a UTF text for every type. Only type 0 has a trailing item id.
     * For a type other than 0, 1 or 2, the text is read and then discarded.
     */
    public static void onLoginReply(PacketBuffer p) {
        try {
            int type = p.getInputStream().readByte();
            String text = p.getInputStream().readUTF();
            switch (type) {
                case 0:
                    GameState.showMessage(text);
                    // The item id follows the text only for type 0. It becomes a pending Item2
                    // built with kind 4 and -1 as its second argument.
                    short itemId = p.getInputStream().readShort();
                    ShopPanel.pendingItem = new Item2((byte) 4, (short) -1, itemId);
                    // The pending item is always stored, but reselection is flagged only while the
                    // main scene is current.
                    if (GameState.currentScene == GameState.mainScene) {
                        ShopPanel.reselectPending = true;
                    }
                    break;
                case 1:
                    // The lobby is activated before the message is shown, and only when leaving
                    // the main scene. In any other scene, only the message appears.
                    if (GameState.currentScene == GameState.mainScene) {
                        GameState.lobbyScene.activate();
                    }
                    GameState.showMessage(text);
                    break;
                case 2:
                    GameState.showMessage(text);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up an actor of kind 2 by id. If the actor is missing or hidden, the handler returns
     * before reading the text, and the rest of the packet is left unread.
     */
    public final void onNpcDialog(PacketBuffer p) {
        try {
            short npcId = p.getInputStream().readShort();
            Actor npc = Actor.find(npcId, (byte) 2);
            if (npc == null || npc.hidden) {
                return;
            }
            String text = p.getInputStream().readUTF();
            // Splits the text on the backspace separator into pages. The first page is shown, and
            // labelIndex is reset to 0 so paging starts from the beginning.
            Actor.labels = Fonts.split(text, "\b");
            Actor.labelIndex = 0;
            ObjectList opts = new ObjectList();
            // The list holds a single option, carrying the npc id and this handler.
            opts.add(new Widget(Strings.caption, 3, npcId, this));
            GameState.menuHost.showList(opts, Actor.labels[0], npcId, (byte) 2, true, 2, false);
        } catch (Exception e) {
        }
    }

    /**
     * A status byte of zero or below marks the player disconnected and shows an alert. Any
     * positive value reconnects the player, clears ghost input and shows a notice. Both branches
     * send the code "999".
     */
    public static void onSessionState(PacketBuffer p) {
        try {
            byte status = p.getInputStream().readByte();
            if (status <= 0) {
                Player.connected = false;
                // The alert is anchored 70 pixels above the hero's screen position and uses the
                // hero's facing.
                GameScreen.showAlert((short) 84, 0, GameScreen.hero.screenX, GameScreen.hero.screenY - 70, (byte) GameScreen.hero.facing, GameScreen.hero);
                IconLoader.sender.sendCode("999");
            } else {
                IconLoader.sender.sendCode("999");
                // The hero is refreshed before connected is set true. Ghost input is cleared
                // before the notice is queued and the dispatch runs.
                GameScreen.hero.refresh();
                Player.connected = true;
                Player.ghostInput.clear();
                ChatMessage msg = new ChatMessage(Strings.notice, (byte) 0);
                msg.setTarget(BaseHandler.find(0));
                GameState2.show(msg);
                IconLoader.dispatch((short) 999, IconLoader.sender, (short) 9000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each record holds netId, level and x as shorts, then a trail length byte and that many
     * shorts. A count of zero or less skips the loop, but the target cleanup and the hint still
     * run.
     */
    public static void onEntitiesSpawn(PacketBuffer p) {
        try {
            byte count = p.getInputStream().readByte();
            for (int i = 0; i < count; i++) {
                // Every entry from this packet gets entity type 2 and 0 as its fourth constructor
                // argument.
                byte entityType = 2;
                short netId = p.getInputStream().readShort();
                short level = p.getInputStream().readShort();
                short x = p.getInputStream().readShort();

                Item entry = new Item(netId, level, x, 0, entityType);

                pageIndex = entry.slot;
                byte trailCount = p.getInputStream().readByte();
                // When the trail length is zero or negative, no shorts are read and extras is left
                // as the constructor set it.
                if (trailCount > 0) {
                    short[] trail = new short[trailCount];

                    for (int j = 0; j < trail.length; j++) {
                        trail[j] = p.getInputStream().readShort();
                    }

                    entry.extras = trail;
                }

                GameScreen.addEntry(entry, false);
            }
            
            // After adding, the first boatList entry whose netId matches the hero's target is
            // removed. The break stops after one removal, even if several entries share that id.
            if (GameScreen.hero.target != null) {
                for (int i = 0; i < GameScreen.boatList.size(); i++) {
                    Item existing = (Item) GameScreen.boatList.get(i);
                    if (((Actor) existing).netId == ((Actor) GameScreen.hero.target).netId) {
                        GameScreen.removeEntry(existing);
                        break;
                    }
                }
            }

            MathUtil.showHint(Constants.messages[3]);
        } catch (Exception e) {
            // Unlike most handlers here, this one prints the failure.
            e.printStackTrace();
        }
    }

    /**
     * Flushes the network only when loadState is zero or less and the hero's pendingCount is zero.
     * onBuffApplied raising loadState to 1 is enough to suppress the flush.
     */
    public static void updateIfIdle() {
        try {
            if (Player.loadState > 0 || GameScreen.hero.pendingCount != 0) {
                return;
            }

            Network.get().flush();
        } catch (Exception e) {
        }
    }

    /**
     * The buffer is sized from available() and filled with a single read call.
     */
    public static void readPayload(PacketBuffer p) {
        try {
            cachedBytes = new byte[p.getInputStream().available()];
            p.getInputStream().read(cachedBytes);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a record of the username in modified UTF followed by one byte of GameState.loginFlag.
     * It is saved under the first-login key that onFirstLoginMessage later clears.
     */
    public static void onSaveCredentials(PacketBuffer p) {
        try {
            String username = p.getInputStream().readUTF();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(username);
            dos.writeByte((byte) GameState.loginFlag);
            MathUtil.saveData("MAIN_frist_login", bos.toByteArray());
            // toByteArray is taken before close. Closing a ByteArrayOutputStream has no effect on
            // bytes already collected.
            dos.close();

            // Both the stored entries and the visible login fields are emptied, so the form shows
            // no user or password afterwards.
            GameMidlet.clearStore("MAIN_user_pass");
            GameState.loginForm.userField.setValue("");
            GameState.loginForm.passField.setValue("");
            GameMidlet.clearStore("MAIN_user_last");
            Menu.lastUser = "";
        } catch (Exception e) {
        }
    }

    /**
     * Reads a table id, a name and a key count byte, then that many UTF keys. A negative count
     * makes the array allocation throw, and the caught exception is printed.
     */
    public static void onStringTable(PacketBuffer p) {
        try {
            short tableId = p.getInputStream().readShort();
            String name = p.getInputStream().readUTF();
            byte keyCount = p.getInputStream().readByte();
            String[] keys = new String[keyCount];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = p.getInputStream().readUTF();
            }
            // The previous lookupTable is replaced by whatever buildTable returns.
            GameState.lookupTable = GameState.buildTable(keys, name, tableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the username, then the password. The first-login record is cleared only after
     * saveLogin returns, so a failure in saveLogin leaves that record in place.
     */
    public static void onFirstLoginMessage(PacketBuffer p) {
        try {
            String username = p.getInputStream().readUTF();
            String password = p.getInputStream().readUTF();
            Menu.saveLogin(username, password);
            GameMidlet.clearStore("MAIN_frist_login");
            GameState.showMessage(Strings.appTitle + "\n" + Strings.userLabel + ": " + username + "\n" + Strings.passLabel + ": " + password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside the main scene, the id and state are read and dropped. Inside it, every element is
     * cast to Panel4 and receives both values.
     */
    public static void onEventBroadcast(PacketBuffer p) {
        try {
            short eventId = p.getInputStream().readShort();
            byte eventState = p.getInputStream().readByte();
            if (GameState.currentScene == GameState.mainScene) {
                for (int i = 0; i < GameState.mainScene.elements.size(); i++) {
                    Panel4 panel = (Panel4) GameState.mainScene.elements.get(i);
                    panel.update(eventId, eventState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type byte picks a panel: 0 is hpPanel, 1 is mpPanel, 2 is xpPanel and 3 is gpPanel. Any
     * other type reads the int and changes nothing.
     */
    public static void onCounterUpdate(PacketBuffer p) {
        try {
            byte type = p.getInputStream().readByte();
            int value = p.getInputStream().readInt();

            if (type == 0) {
                Panel4.hpPanel.setValue(value);
            }

            if (type == 1) {
                Panel4.mpPanel.setValue(value);
            }

            if (type == 2) {
                Panel4.xpPanel.setValue(value);
            }

            if (type == 3) {
                Panel4.gpPanel.setValue(value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * If no actor matches the id and type, the handler returns before the item list is read.
     */
    public static void onItemUpdate(PacketBuffer p) {
        try {
            short netId = p.getInputStream().readShort();
            byte entityType = p.getInputStream().readByte();
            Actor target = Actor.find(netId, entityType);
            if (target == null) {
                return;
            }
            byte count = p.getInputStream().readByte();
            short[] items = new short[count];
            for (int i = 0; i < items.length; i++) {
                items[i] = p.getInputStream().readShort();
            }
            // applyEquip runs only when the actor's target has the same netId as the actor itself,
            // and it receives the actor's itemKey.
            target.slotIds = items;
            if (target.target != null && ((Actor) target.target).netId == target.netId) {
                target.target.applyEquip(items, target.itemKey);
            }
            // Panels are refreshed only while the main scene is current. Elsewhere, only slotIds
            // changes.
            if (GameState.currentScene == GameState.mainScene) {
                for (int i = 0; i < GameState.mainScene.elements.size(); i++) {
                    Panel4 panel = (Panel4) GameState.mainScene.elements.get(i);
                    panel.refresh();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the single byte 3 only when waitTime is zero or more. The pending flag is cleared in
     * both cases.
     */
    public static void resumeAfterPause() {
        if (ActorList.waitTime >= 0) {
            Network.get().send((byte) 3);
        }
        ActionMenu2.pending = false;
    }

    /**
     * Creates CallScreen.instance on first use, applies the payload for the state byte, and then
     * passes that byte to setState. States not listed here carry no payload but still reach
     * setState.
     */
    public static void onMissionUpdate(PacketBuffer p) {
        try {
            byte stateType = p.getInputStream().readByte();
            if (CallScreen.instance == null) {
                CallScreen.instance = new CallScreen();
            }

            switch (stateType) {
                case 3:
                    String name = p.getInputStream().readUTF();
                    byte avatarKind = p.getInputStream().readByte();
                    // State 3 replaces the opponent with a new sprite built from the name, with
                    // avatarKind set from the packet.
                    ShipSprite opponent = new ShipSprite((short) 0, (byte) 0, name, 0, 0);
                    ((Actor) opponent).avatarKind = avatarKind;
                    CallScreen.instance.opponent = opponent;
                    // Kinds 1 to 5 all set frameIndex 0 and loopFrame -1, and each sets its own
                    // start, end and last frame. Kind 1 uses 1, 3, 4. For kinds 2 to 5, start is
                    // 24 + 4 × (kind − 2), end is start + 2 and last is start + 3; for example,
                    // kind 4 gives 32, 34, 35. Any other kind keeps the sprite's constructed
                    // values.
                    switch (((Actor) CallScreen.instance.opponent).avatarKind) {
                        case 1:
                            ((Actor) CallScreen.instance.opponent).frameIndex = 0;
                            CallScreen.instance.opponent.startFrame = 1;
                            CallScreen.instance.opponent.loopFrame = -1;
                            CallScreen.instance.opponent.endFrame = 3;
                            ((Actor) CallScreen.instance.opponent).lastFrame = 4;
                            CallScreen.instance.opponent.soundId = -1;
                            break;

                        case 2:
                            ((Actor) CallScreen.instance.opponent).frameIndex = 0;
                            CallScreen.instance.opponent.startFrame = 24;
                            CallScreen.instance.opponent.loopFrame = -1;
                            CallScreen.instance.opponent.endFrame = 26;
                            ((Actor) CallScreen.instance.opponent).lastFrame = 27;
                            CallScreen.instance.opponent.soundId = 5;
                            break;

                        case 3:
                            ((Actor) CallScreen.instance.opponent).frameIndex = 0;
                            CallScreen.instance.opponent.startFrame = 28;
                            CallScreen.instance.opponent.loopFrame = -1;
                            CallScreen.instance.opponent.endFrame = 30;
                            ((Actor) CallScreen.instance.opponent).lastFrame = 31;
                            CallScreen.instance.opponent.soundId = 180;
                            break;

                        case 4:
                            ((Actor) CallScreen.instance.opponent).frameIndex = 0;
                            CallScreen.instance.opponent.startFrame = 32;
                            CallScreen.instance.opponent.loopFrame = -1;
                            CallScreen.instance.opponent.endFrame = 34;
                            ((Actor) CallScreen.instance.opponent).lastFrame = 35;
                            CallScreen.instance.opponent.soundId = 6;
                            break;

                        case 5:
                            ((Actor) CallScreen.instance.opponent).frameIndex = 0;
                            CallScreen.instance.opponent.startFrame = 36;
                            CallScreen.instance.opponent.loopFrame = -1;
                            CallScreen.instance.opponent.endFrame = 38;
                            ((Actor) CallScreen.instance.opponent).lastFrame = 39;
                            CallScreen.instance.opponent.soundId = 7;
                            break;
                    }
                    break;

                case 4:
                    // Side 0 locks the left side, and any other value locks the right. Neither
                    // flag is cleared here.
                    byte side = p.getInputStream().readByte();
                    if (side == 0) {
                        CallScreen.instance.leftLocked = true;
                    } else {
                        CallScreen.instance.rightLocked = true;
                    }
                    break;

                case 6:
                    String label = p.getInputStream().readUTF();
                    CallScreen.instance.setText(label);
                    break;

                case 0:
                    // State 0 carries only a level short.
                    CallScreen.instance.level = p.getInputStream().readShort();
                    break;
            }

            // setState is called after the payload is applied, so the new opponent, lock, text or
            // level is already set when the state changes.
            CallScreen.instance.setState(stateType);
        } catch (Exception e) {
        }
    }

    /**
     * If the player is missing, the handler returns before reading the caption. Otherwise the
     * caption string is replaced.
     */
    public static void onPlayerTitle(PacketBuffer p) {
        try {
            short playerId = p.getInputStream().readShort();
            Actor player = Actor.find(playerId, (byte) 2);
            if (player == null) {
                return;
            }

            player.caption = p.getInputStream().readUTF();
        } catch (Exception e) {
        }
    }

    public static void onPopupMessage(PacketBuffer p) {
        try {
            String text = p.getInputStream().readUTF();
            FloatingEffect message = new FloatingEffect(text, 0, 0, 7);
            ActionMenu2.show(message);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds partyInventoryInfo from scratch. activeSlot is reset to 0 first, so it stays 0
     * unless an effect of type 25 arrives; if several do, the last one wins. A failure partway
     * through leaves a partial list and skips updateBonusLevel.
     */
    public static void onSkillBar(PacketBuffer p) {
        try {

            Player.activeSlot = 0;
            ((PlayerCharacter) GameScreen.hero).partyInventoryInfo.clear();
            int count = p.getInputStream().readByte();

            for (int i = 0; i < count; i++) {
                byte effectType = p.getInputStream().readByte();
                short effectValue = p.getInputStream().readShort();

                UnitEffect epi = new UnitEffect(effectType, effectValue);

                ((PlayerCharacter) GameScreen.hero).partyInventoryInfo.add(epi);

                if (epi.type == 25) {
                    Player.activeSlot = (short) epi.value;
                }
            }
            Player.updateBonusLevel();
        } catch (Exception e) {
        }
    }

    /**
     * Reads three ints in order: gold, stats[0] and stats[1]. A short packet leaves the later
     * values unchanged.
     */
    public static void onStatsUpdate(PacketBuffer p) {
        try {
            GameScreen.hero.gold = p.getInputStream().readInt();

            ((Actor) GameScreen.hero).stats[0] = p.getInputStream().readInt();

            ((Actor) GameScreen.hero).stats[1] = p.getInputStream().readInt();
        } catch (Exception e) {
        }
    }

    /**
     * Op 0 creates the panel. Every other op needs ItemActionPanel.instance and is dropped before
     * any further read if the instance is null.
     */
    public static void onQuestUpdate(PacketBuffer p) {
        try {
            byte op = p.getInputStream().readByte();

            if (op != 0 && ItemActionPanel.instance == null) {
                return;
            }
            if (op == 0) {
                byte type = p.getInputStream().readByte();

                // The new panel replaces any earlier instance and is attached to the lobby scene.
                ItemActionPanel.instance = new ItemActionPanel(type, -1);

                ItemActionPanel.instance.attach(GameState.lobbyScene);
            } else if (op == 1) {
                // For action types 1, 10 and 11, any item type other than 3 goes to slot 1;
                // everything else goes to slot 0. For example, actionType 10 with type 2 gives
                // slot 1, while actionType 10 with type 3 gives slot 0.
                int slot = 0;
                short itemId = p.getInputStream().readShort();
                byte type = p.getInputStream().readByte();

                if (ItemActionPanel.instance.actionType == 1 || ItemActionPanel.instance.actionType == 10 || ItemActionPanel.instance.actionType == 11) {
                    if (type != 3) {
                        slot = 1;
                    }
                }

                short amount = p.getInputStream().readShort();

                // The copy takes kind, itemId, extraData and bonusFlag from the inventory item but
                // uses the packet's amount. Rank is kept only for type 3 and is otherwise forced
                // to 5. If the item is not in the inventory, the slot is left unchanged but
                // updateState still runs.
                Item2 add = Item2.findByKind(type, itemId, Player.inventory);

                if (add != null) {

                    byte rank = add.rank;

                    if (type != 3) {
                        rank = 5;
                    }

                    Item2 exist = new Item2(type, add.kind, add.itemId, amount, rank, add.extraData);
                    exist.bonusFlag = add.bonusFlag;
                    ActionPanel.slots[slot] = exist;
                }

                ItemActionPanel.instance.updateState();
            } else if (op == 2) {
                short itemId = p.getInputStream().readShort();
                byte type = p.getInputStream().readByte();
                // Clears every slot whose kind equals the id and whose slotKind equals the type,
                // so more than one slot can be emptied.
                for (int i = 0; i < ActionPanel.slots.length; i++) {
                    if (ActionPanel.slots[i] != null && ActionPanel.slots[i].kind == itemId && ActionPanel.slots[i].slotKind == type) {
                        ActionPanel.slots[i] = null;
                    }
                }
            } else if (op == 3) {
                String msg = p.getInputStream().readUTF();
                GameState.showMessage(msg);
            } else if (op == 4) {
                // Ops 4, 6, 7 and 25 follow the same pattern: read a text, reset the panel, set
                // the text and move to stage 1.
                String text = p.getInputStream().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = text;
                ItemActionPanel.instance.stage = 1;
            } else if (op == 5) {
                String txt = p.getInputStream().readUTF();
                ItemActionPanel.instance.reset();
                // value not used by the client
                p.getInputStream().readShort();
                short itemId = p.getInputStream().readShort();
                short amount = p.getInputStream().readShort();
                byte type = p.getInputStream().readByte();
                Item2 item2 = Item2.findByKind(type, itemId, Player.inventory);

                // Slot 1 gets a bound copy only when the item is in the inventory and the amount
                // is positive. Otherwise slot 1 is not assigned here.
                if (item2 != null && amount > 0) {

                    Item2 update = new Item2(type, item2.kind, item2.itemId, amount, item2.rank, item2.extraData);
                    update.bound = true;

                    ActionPanel.slots[1] = update;
                }

                ItemActionPanel.instance.text = txt;
                ItemActionPanel.instance.stage = 1;
            } else if (op == 6) {
                String txt = p.getInputStream().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = txt;
                ItemActionPanel.instance.stage = 1;
            } else if (op == 7) {
                String txt = p.getInputStream().readUTF();

                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = txt;
                ItemActionPanel.instance.stage = 1;
            } else if (op == 20 || op == 21 || op == 22 || op == 23) {

                String message = p.getInputStream().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = message;

                // Ops 20 and 22 end in stage 1, and ops 21 and 23 end in stage 3.
                if (op == 20 || op == 22) {
                    ItemActionPanel.instance.stage = 1;
                } else {
                    ItemActionPanel.instance.stage = 3;
                }
            } else if (op == 25) {
                String message = p.getInputStream().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = message;
                ItemActionPanel.instance.stage = 1;
            } else if (op == 28 || op == 29) {
                // Op 28 fills slot 0 and op 29 fills slot 1, using the same rank rule as op 1. The
                // rate byte sets percent whether or not the item was found.
                int slot = 0;
                if (op == 29) {
                    slot = 1;
                }
                short itemId = p.getInputStream().readShort();
                byte type = p.getInputStream().readByte();
                short amount = p.getInputStream().readShort();
                byte rate = p.getInputStream().readByte();

                Item2 add = Item2.findByKind(type, itemId, Player.inventory);

                if (add != null) {

                    byte rank = add.rank;

                    if (type != 3) {
                        rank = 5;
                    }
                    Item2 exist = new Item2(type, add.kind, add.itemId, amount, rank, add.extraData);

                    ActionPanel.slots[slot] = exist;

                }

                ItemActionPanel.instance.percent = rate;
            } else if (op == 25) {
                String message = p.getInputStream().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = message;

                ItemActionPanel.instance.stage = 1;
            } else if (op == 27 || op == 30) {
                String message = p.getInputStream().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = message;

                if (op == 30) {
                    ItemActionPanel.instance.stage = 3;
                } else {
                    ItemActionPanel.instance.stage = 1;
                }
            } else if (op == 31) {
                String text = p.getInputStream().readUTF();
                // The target id is read after the text and stored before reset is called.
                ItemActionPanel.instance.targetItemId = p.getInputStream().readShort();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = text;
                ItemActionPanel.instance.stage = 1;
            } else if (op == 32) {
                String txt = p.getInputStream().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.text = txt;

                // Like op 30, op 32 leaves the panel in stage 3.
                ItemActionPanel.instance.stage = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSystemMessage(PacketBuffer p) {
        try {
            String content = p.getInputStream().readUTF();
            // The short is read inside the call's argument list after content, which matches the
            // order in the stream.
            GameState.showDialog(content, true, p.getInputStream().readShort(), null);
        } catch (Exception e) {
        }
    }

    public static void onLayoutConfig(PacketBuffer p) {
        try {
            // Both values are signed bytes, so a value above 127 arrives as a negative number.
            Constants.mapCols = p.getInputStream().readByte();
            Constants.mapRows = p.getInputStream().readByte();
        } catch (Exception e) {
        }
    }

    public static void onBuffApplied(PacketBuffer p) {
        try {
            // Only mode 1 carries data. Any other mode reads just the mode byte and changes
            // nothing.
            byte mode = p.getInputStream().readByte();

            if (mode == 1) {
                short netId = p.getInputStream().readShort();
                byte entityType = p.getInputStream().readByte();
                int longv = p.getInputStream().readInt();
                Actor buffTarget = Actor.find(netId, entityType);

                if (buffTarget == null) {
                    return;
                }

                // When the hero is the target and loadState is still 0, loadState is raised to 1.
                // This is the value that makes updateIfIdle skip its flush.
                if (buffTarget == GameScreen.hero && Player.loadState == 0) {
                    Player.loadState = 1;
                }

                // Stores the int alongside the current tick, so the time of the update can be
                // compared against GameState.nowTick later.
                buffTarget.score = longv;
                buffTarget.updatedAt = GameState.nowTick;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPartyUpdate(PacketBuffer p) {
        try {
            byte type = p.getInputStream().readByte();
            lastIndex = p.getInputStream().readShort();

            // Type 0 replaces the whole member list and rebuilds the panel. isLeader is reset to
            // false first and is set again only if the hero is the first member.
            if (type == 0) {
                PartyPanel.isLeader = false;
                PartyPanel.members.clear();

                String hint = p.getInputStream().readUTF();
                byte count = p.getInputStream().readByte();

                for (int i = 0; i < count; i++) {
                    short id = p.getInputStream().readShort();

                    Item3 pm = new Item3(id);
                    // Java evaluates arguments left to right, so each member record is read as id
                    // short, name UTF, then a short. The two zero bytes do not come from the
                    // packet.
                    pm.init(p.getInputStream().readUTF(),
                            p.getInputStream().readShort(),
                            (byte) 0,
                            (byte) 0);

                    // The first member always gets status 1.
                    if (i == 0) {
                        pm.status = 1;
                        if (pm.id == ((Actor) GameScreen.hero).netId) {
                            PartyPanel.isLeader = true;
                        }
                    }

                    PartyPanel.members.add(pm);
                }

                // The new panel replaces any previous instance and is attached to the lobby scene.
                PartyPanel.instance = new PartyPanel((byte) -4, PartyPanel.members, hint);

                PartyPanel.instance.attach(GameState.lobbyScene);
            } else if (type == 1) {
                // Type 1 sets status 1 on the first member with a matching id. Type 3 does the
                // same with status 2. No match means no change.
                short aid = p.getInputStream().readShort();
                if (PartyPanel.members != null) {
                    for (int i = 0; i < PartyPanel.members.size(); i++) {
                        Item3 pm = (Item3) PartyPanel.members.get(i);
                        if (pm.id == aid) {
                            pm.status = 1;
                            return;
                        }
                    }
                }
            } else if (type == 2) {
                String msg = p.getInputStream().readUTF();
                // Type 2 empties the list, switches to the lobby if it is not already current, and
                // then shows the message.
                PartyPanel.members.clear();
                if (GameState.currentScene != GameState.lobbyScene) {
                    GameState.lobbyScene.activate();
                }
                GameState.showMessage(msg);
            } else if (type == 3) {
                short aid = p.getInputStream().readShort();
                if (PartyPanel.members != null) {
                    for (int i = 0; i < PartyPanel.members.size(); i++) {
                        Item3 pm = (Item3) PartyPanel.members.get(i);
                        if (pm.id == aid) {
                            pm.status = 2;
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void onMapData(PacketBuffer p) {
        try {
            byte mode = p.getInputStream().readByte();

            if (mode == 0) {
                // Modes 0 and 3 share one layout: a count byte, that many length-prefixed blocks,
                // then an int frameCount. Mode 0 sets Pet state 0 before reading, while mode 3
                // sets the hero's phase to 1 instead.
                byte count = p.getInputStream().readByte();
                Pet.setState((byte) 0);
                menuItems = new ResourceLoader[count];
                for (int i = 0; i < count; i++) {
                    byte[] data = readBlock(p);
                    menuItems[i] = ResourceLoader.fromBytes(data);
                }

                Pet.frameCount = p.getInputStream().readInt();

                // tickMark records the tick at which the frame data arrived. Phase is reset to 0
                // afterwards.
                Pet.tickMark = GameState.nowTick;

                // Each mode handled here sets pendingLoad to -1.
                Player.pendingLoad = -1;

                Pet.phase = 0;
            } else if (mode == 1) {
                menuItems = null;
                GameState2.show(Strings.loadingText, Fonts.smallFont);
                Player.pendingLoad = -1;

                Pet.setState((byte) 1);
            } else if (mode == 2) {
                menuItems = null;
                GameState2.show(Strings.failText, Fonts.smallFont);
                Player.pendingLoad = -1;

                Pet.setState((byte) 2);
            } else if (mode == 3) {
                byte count = p.getInputStream().readByte();

                GameScreen.hero.phase = 1;

                menuItems = new ResourceLoader[count];

                for (int i = 0; i < count; i++) {
                    byte[] data = readBlock(p);

                    menuItems[i] = ResourceLoader.fromBytes(data);
                }

                Pet.frameCount = p.getInputStream().readInt();

                Pet.tickMark = GameState.nowTick;

                Player.pendingLoad = -1;

                Pet.phase = 0;
            } else if (mode == 5) {
                menuItems = null;

                GameState2.show(Strings.exitText, Fonts.smallFont);
                Player.pendingLoad = -1;

                // Mode 5 routes by gameType: 8 goes to EventScene, 12 goes to Tutorial, and any
                // other value only shows the exit text.
                if (Constants.gameType == 8) {
                    EventScene.setState((byte) 3);
                } else if (Constants.gameType == 12) {
                    Tutorial.setState((byte) 3);
                }
            } else if (mode == 4) {
                menuItems = null;

                GameState2.show(Strings.leaveText, Fonts.smallFont);
                Player.pendingLoad = -1;

                // Mode 4 sets EventScene state 2 regardless of gameType.
                EventScene.setState((byte) 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an int length, then that many bytes. A negative length, or one larger than
     * available(), throws EOFException. For example, with 10 bytes left after the length field, a
     * size of 12 is rejected. The caller's loop then stops, leaving the remaining menuItems null
     * and frameCount unchanged.
     */
    private static byte[] readBlock(PacketBuffer p) throws Exception {
        int size = p.getInputStream().readInt();
        if (size < 0 || size > p.getInputStream().available()) {
            throw new EOFException();
        }
        byte[] data = new byte[size];
        p.getInputStream().read(data);
        return data;
    }

}
