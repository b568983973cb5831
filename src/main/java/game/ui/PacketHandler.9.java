/*
 * Decodes server packets from a PacketBuffer's data input, field by field in a fixed order, and
 * writes the values into shared static game state: messages, the dialog, counters, the action
 * menu's target, the alchemy panel's slots, the friend list and the sprite cache. Most handlers
 * read and apply fields as they go, so a packet that ends early stops the update at the failing
 * read, and the catch block then ends the handler. Several handlers act only while the game screen
 * is current, and several look up an actor with Enemy.findActor and return when none is found. The
 * two methods that take no packet check local state before calling Network2.
 */
package game.ui;

import game.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

// This file is one section of a larger packet handler class. It holds handlers that read incoming
// server packets and update the game state, the dialogs, the panels and the lists.
public final class PacketHandler extends BasePacketHandler {

    public short value = 0;

    public static byte mode;

    /**
     * Set by handleMapObjects to the targetId of each Bounds it builds, so after a packet with
     * several objects it holds the last one's.
     */
    public static int currentTarget;

    /**
     * Holds the bytes copied by storeRawData; each call replaces the array.
     */
    private static byte[] buffer;

    /**
     * Read from every friend-list packet right after the list type, before the type is checked.
     */
    public static short lastSelection;

    /**
     * Bitmaps decoded by handleResourceUpdate for types 0 and 3; types 1, 2, 4 and 5 set it to
     * null, so readers must allow null.
     */
    public static Bitmap[] sprites;

    /**
     * Reads a status byte and a message. Code 0 shows the message and queues a shop selection, 1
     * clears the menu on the game screen and shows it, 2 only shows it, and any other code reads
     * the message but shows nothing.
     */
    public static void handleLoginReply(PacketBuffer packet) {
        try {
            byte code = packet.getDataInput().readByte();
            String msg = packet.getDataInput().readUTF();
            if (code == 0) {
                GameState.setMessage(msg);
                // The shop id follows the message only for code 0, so the packet's length depends
                // on the code.
                short shopId = packet.getDataInput().readShort();
                ShopPanel.pendingSelect = new GameItem((byte) 4, (short) -1, shopId);
                // The reselect flag is raised only while the game screen is current; elsewhere the
                // pending item is stored but not flagged.
                if (GameState.currentScreen == GameState.gameScreen) ShopPanel.needsReselect = true;
            } else {
                if (code == 1) {
                    if (GameState.currentScreen == GameState.gameScreen) GameState.menu.clear();
                    GameState.setMessage(msg);
                } else if (code == 2) {
                    GameState.setMessage(msg);
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Instance method because the dialog button is given this handler as its listener.
     */
    public final void handleDialogOpen(PacketBuffer packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            Enemy target = Enemy.findActor(actorId, (byte) 2);
            // A missing or dead type-2 actor ends the handler before the text is read, so no
            // dialog opens.
            if (target == null || target.dead) return;
            String text = packet.getDataInput().readUTF();
            // The text goes through Fonts.split with "\b" as separator; the pages are stored in
            // Enemy.parts and partIndex restarts at 0 so the dialog opens on parts[0].
            Enemy.parts = Fonts.split(text, "\b");
            Enemy.partIndex = 0;
            ObjectList buttons = new ObjectList();
            buttons.add(new Button(Strings.dialogButtonText, 3, actorId, this));
            GameState.dialog.open(buttons, Enemy.parts[0], actorId, (byte) 2, true, 2, false);
        } catch (Exception exc) {
        }
    }

    /**
     * A result of zero or less marks the player logged out and adds a menu item near the spawn
     * point; a positive result refreshes the game state, marks the player logged in, clears
     * ghostInput and shows server info and a notice.
     */
    public static void handleLoadResult(PacketBuffer packet) {
        try {
            byte result = packet.getDataInput().readByte();
            if (result <= 0) {
                Player.loggedIn = false;
                // The item is placed 70 units above spawnY, e.g. spawnY 200 gives y 130, and faces
                // the player's current direction.
                GameScreen.addMenuItem((short) 84, 0, GameScreen.gameState.spawnX, GameScreen.gameState.spawnY - 70, (byte) GameScreen.gameState.direction, GameScreen.gameState);
                // Sound "999" plays on both paths; here it plays before the early return.
                TileTable.tiles.playSound("999");
                return;
            }
            TileTable.tiles.playSound("999");
            GameScreen.gameState.refresh();
            Player.loggedIn = true;
            Player.ghostInput.clear();
            ServerInfo info = new ServerInfo(Strings.serverInfoTitle, (byte) 0);
            info.setValue(BasePacketHandler.lookup(0));
            ChatBox.show(info);
            TileTable.showNotice((short) 999, TileTable.tiles, (short) 9000);
        } catch (Exception exc) {
        }
    }

    public static void handleMapObjects(PacketBuffer packet) {
        try {
            // The count is a signed byte, so a value above 127 reads as negative and the loop does
            // not run.
            byte count = packet.getDataInput().readByte();
            for (int i = 0; i < count; i++) {
                short id = packet.getDataInput().readShort();
                short x = packet.getDataInput().readShort();
                short y = packet.getDataInput().readShort();
                // Each object's packet layout is id, x, y, an item-count byte, then that many
                // shorts.
                Bounds obj = new Bounds(id, x, y, 0, (byte) 2);
                currentTarget = obj.targetId;
                byte itemCount = packet.getDataInput().readByte();
                // With zero items, extras keeps whatever the Bounds constructor gave it.
                if (itemCount > 0) {
                    short[] items = new short[itemCount];
                    for (int j = 0; j < items.length; j++) {
                        items[j] = packet.getDataInput().readShort();
                    }
                    obj.extras = items;
                }
                GameScreen.addPlayer(obj, false);
            }
            // After all objects are added, the first boat whose Enemy id matches the focus
            // target's id is removed; the break limits this to one.
            if (GameScreen.gameState.focusTarget != null) {
                for (int i = 0; i < GameScreen.boats.size(); i++) {
                    Bounds obj = (Bounds) GameScreen.boats.get(i);
                    if (((Enemy) obj).id == ((Enemy) GameScreen.gameState.focusTarget).id) {
                        GameScreen.removePlayer(obj);
                        break;
                    }
                }
            }
            MathUtil.formatDuration(Config.values[3]);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Flushes Network2 only when Player.gameStatus is zero or less and the game state is not busy;
     * handleStatusFlag can raise gameStatus to 1 and so stop these flushes.
     */
    public static void updateGameState() {
        try {
            if (Player.gameStatus > 0 || GameScreen.gameState.busy != 0) return;
            Network2.getInstance().flush();
        } catch (Exception exc) {
        }
    }

    public static void storeRawData(PacketBuffer packet) {
        try {
            // The array is sized from available(), so an empty remainder yields a zero-length
            // array.
            buffer = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(buffer);
        } catch (Exception exc) {
        }
    }

    /**
     * Stores the packet's name and the login type under "MAIN_frist_login", then deletes the
     * stored user/pass and last-user records and blanks the login fields and
     * AccountStore.username.
     */
    public static void saveLoginCredentials(PacketBuffer packet) {
        try {
            String name = packet.getDataInput().readUTF();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // writeUTF writes a two-byte length and the encoded name, then one login-type byte
            // follows, e.g. name "ab" makes a 5-byte record.
            dos.writeUTF(name);
            dos.writeByte((byte) GameState.loginType);
            // The bytes are taken before close, which works because DataOutputStream writes
            // straight into the ByteArrayOutputStream without buffering.
            MathUtil.saveData("MAIN_frist_login", bos.toByteArray());
            dos.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            GameState.settings.userField.setText("");
            GameState.settings.passField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            AccountStore.username = "";
        } catch (Exception exc) {
        }
    }

    /**
     * Packet layout is an id, a name, a count byte and that many strings; all three go to
     * buildStrings, whose result replaces loadedStrings.
     */
    public static void handleStringArray(PacketBuffer packet) {
        try {
            short id = packet.getDataInput().readShort();
            String name = packet.getDataInput().readUTF();
            byte count = packet.getDataInput().readByte();
            // A negative count throws NegativeArraySizeException, which the catch prints, leaving
            // loadedStrings unchanged.
            String[] values = new String[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = packet.getDataInput().readUTF();
            }
            GameState.loadedStrings = GameState.buildStrings(values, name, id);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Saves the received user and password and deletes the "MAIN_frist_login" record that
     * saveLoginCredentials writes, so each of the two handlers removes what the other keeps.
     */
    public static void showLoginInfo(PacketBuffer packet) {
        try {
            String user = packet.getDataInput().readUTF();
            String pass = packet.getDataInput().readUTF();
            AccountStore.saveCredentials(user, pass);
            GameMidlet.deleteRecord("MAIN_frist_login");
            // The message is three lines: the account text, then the username line, then the
            // password line.
            GameState.setMessage(Strings.accountInfoText + "\n" + Strings.usernameLabel + ": " + user + "\n" + Strings.passwordLabel + ": " + pass);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Passes the event id and data byte to every counter, but only while the game screen is
     * current; elsewhere both fields are read and dropped.
     */
    public static void notifyListeners(PacketBuffer packet) {
        try {
            short eventId = packet.getDataInput().readShort();
            byte data = packet.getDataInput().readByte();
            if (GameState.currentScreen == GameState.gameScreen) {
                for (int i = 0; i < GameState.gameScreen.counters.size(); i++) {
                    Counters counter = (Counters) GameState.gameScreen.counters.get(i);
                    counter.update(eventId, data);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void handleCounterUpdate(PacketBuffer packet) {
        try {
            // Types 0 to 3 map to hp, mp, exp and gold; any other type reads the int and changes
            // nothing.
            byte type = packet.getDataInput().readByte();
            int value = packet.getDataInput().readInt();
            if (type == 0) Counters.hp.setValue(value);
            if (type == 1) Counters.mp.setValue(value);
            if (type == 2) Counters.exp.setValue(value);
            if (type == 3) Counters.gold.setValue(value);
        } catch (Exception exc) {
        }
    }

    public static void handleItemUpdate(PacketBuffer packet) {
        try {
            // Java evaluates arguments left to right, so the short id is read before the type
            // byte, matching the packet order.
            Enemy itemOwner = Enemy.findActor(packet.getDataInput().readShort(), packet.getDataInput().readByte());
            // An unknown actor ends the handler before the slot list is read.
            if (itemOwner == null) return;
            short[] slots = new short[packet.getDataInput().readByte()];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = packet.getDataInput().readShort();
            }
            itemOwner.modifiers = slots;
            // The owner applies the modifiers, with the actor's version, only when the owner's id
            // equals this actor's id.
            if (itemOwner.owner != null && ((Enemy) itemOwner.owner).id == itemOwner.id) {
                itemOwner.owner.applyModifiers(slots, itemOwner.version);
            }
            // Counters are refreshed on the game screen so they reflect the new modifiers.
            if (GameState.currentScreen == GameState.gameScreen) {
                for (int i = 0; i < GameState.gameScreen.counters.size(); i++) {
                    Counters counter = (Counters) GameState.gameScreen.counters.get(i);
                    counter.refresh();
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Sends byte 3 only when Sprites.target is zero or more; Alerts.dirty is cleared in both
     * cases.
     */
    public static void resetRoundState() {
        if (Sprites.target >= 0) {
            Network2.getInstance().send((byte) 3);
        }
        Alerts.dirty = false;
    }

    public static void handleMenuState(PacketBuffer packet) {
        try {
            byte action = packet.getDataInput().readByte();
            // The menu is created on first use so every action branch below can use the instance.
            if (ActionMenu.instance == null) {
                ActionMenu.instance = new ActionMenu();
            }
            // Action 3 builds a stand-alone PlayerShip with id 0 from the sent name and sets its
            // action type before the frames are chosen.
            if (action == 3) {
                String name = packet.getDataInput().readUTF();
                byte actionType = packet.getDataInput().readByte();
                PlayerShip ship = new PlayerShip((short) 0, (byte) 0, name, 0, 0);
                ((Enemy) ship).actionType = actionType;
                ActionMenu actionMenu = ActionMenu.instance;
                actionMenu.target = ship;
                // animation and icon frames depend on the ship's action type
                switch (((Enemy) actionMenu.target).actionType) {
                    // Each case sets slot 0 and animEnd -1; iconStart is animStart plus 2 and
                    // iconEnd is iconStart plus 1, e.g. type 2 gives 24, 26 and 27.
                    case 1:
                        ((Enemy) actionMenu.target).slot = 0;
                        actionMenu.target.animStart = 1;
                        actionMenu.target.animEnd = -1;
                        actionMenu.target.iconStart = 3;
                        ((Enemy) actionMenu.target).iconEnd = 4;
                        actionMenu.target.iconOffset = -1;
                        break;
                    case 2:
                        ((Enemy) actionMenu.target).slot = 0;
                        actionMenu.target.animStart = 24;
                        actionMenu.target.animEnd = -1;
                        actionMenu.target.iconStart = 26;
                        ((Enemy) actionMenu.target).iconEnd = 27;
                        actionMenu.target.iconOffset = 5;
                        break;
                    case 3:
                        ((Enemy) actionMenu.target).slot = 0;
                        actionMenu.target.animStart = 28;
                        actionMenu.target.animEnd = -1;
                        actionMenu.target.iconStart = 30;
                        ((Enemy) actionMenu.target).iconEnd = 31;
                        actionMenu.target.iconOffset = 180;
                        break;
                    case 4:
                        ((Enemy) actionMenu.target).slot = 0;
                        actionMenu.target.animStart = 32;
                        actionMenu.target.animEnd = -1;
                        actionMenu.target.iconStart = 34;
                        ((Enemy) actionMenu.target).iconEnd = 35;
                        actionMenu.target.iconOffset = 6;
                        break;
                    case 5:
                        ((Enemy) actionMenu.target).slot = 0;
                        actionMenu.target.animStart = 36;
                        actionMenu.target.animEnd = -1;
                        actionMenu.target.iconStart = 38;
                        ((Enemy) actionMenu.target).iconEnd = 39;
                        actionMenu.target.iconOffset = 7;
                        break;
                    // Other action types leave the frame fields as the new ship was built.
                    default:
                        break;
                }
            } else if (action == 4) {
                byte side = packet.getDataInput().readByte();
                // Side 0 marks the left side ready; any other value marks the right.
                if (side == 0) ActionMenu.instance.leftReady = true;
                else ActionMenu.instance.rightReady = true;
            } else if (action == 6) {
                String msg = packet.getDataInput().readUTF();
                ActionMenu.instance.setMessage(msg);
            } else if (action == 0) {
                ActionMenu.instance.level = packet.getDataInput().readShort();
            }
            // setMode is called for every action, including those with no payload.
            ActionMenu.instance.setMode(action);
        } catch (Exception exc) {
        }
    }

    public static void handleDescriptionUpdate(PacketBuffer packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            // Only type-2 actors are looked up; if none is found the description text is left
            // unread.
            Enemy target = Enemy.findActor(actorId, (byte) 2);
            if (target == null) return;
            target.description = packet.getDataInput().readUTF();
        } catch (Exception exc) {
        }
    }

    public static void handleAlertMessage(PacketBuffer packet) {
        try {
            String text = packet.getDataInput().readUTF();
            // The alert is built with fixed values 0, 0 and 7 after the text.
            AlertMessage alert = new AlertMessage(text, 0, 0, 7);
            Alerts.show(alert);
        } catch (Exception exc) {
        }
    }

    public static void handleInventoryUpdate(PacketBuffer packet) {
        try {
            // statusValue is zeroed and the inventory cleared first, so a list without a type-25
            // entry leaves statusValue at 0; with several, the last one wins.
            Player.statusValue = 0;
            ((PlayerTwo) GameScreen.gameState).inventory.clear();
            byte count = packet.getDataInput().readByte();
            for (int i = 0; i < count; i++) {
                // Arguments are read left to right: the type byte, then the value short.
                InventoryEntry item = new InventoryEntry(packet.getDataInput().readByte(), packet.getDataInput().readShort());
                ((PlayerTwo) GameScreen.gameState).inventory.add(item);
                if (item.type == 25) Player.statusValue = (short) item.value;
            }
            // Attribute bonuses are recomputed once, after the whole list is in place.
            Player.updateAttrBonus();
        } catch (Exception exc) {
        }
    }

    public static void handleStatsUpdate(PacketBuffer packet) {
        try {
            // Three ints follow in order: mainStat, then stats[0], then stats[1].
            GameScreen.gameState.mainStat = packet.getDataInput().readInt();
            ((Enemy) GameScreen.gameState).stats[0] = packet.getDataInput().readInt();
            ((Enemy) GameScreen.gameState).stats[1] = packet.getDataInput().readInt();
        } catch (Exception exc) {
        }
    }

    public static void handleQuestUpdate(PacketBuffer packet) {
        try {
            byte subType = packet.getDataInput().readByte();
            // Every subtype except 0 needs an open panel; without one the handler returns before
            // reading more.
            if (subType != 0 && AlchemyPanel.instance == null) return;
            if (subType == 0) {
                byte questType = packet.getDataInput().readByte();
                // Subtype 0 replaces any existing panel with a new one of the sent type and
                // attaches it to the menu.
                AlchemyPanel.instance = new AlchemyPanel(questType, -1);
                AlchemyPanel.instance.init(GameState.menu);
            } else if (subType == 1) {
                short targetId = packet.getDataInput().readShort();
                byte slotType = packet.getDataInput().readByte();
                int slotIdx = 0;
                // Panels of kind 1, 10 or 11 put non-type-3 items in slot 1 and type 3 in slot 0,
                // e.g. kind 10 with slot type 2 uses slot 1; other kinds always use slot 0.
                if ((AlchemyPanel.instance.kind == 1 || AlchemyPanel.instance.kind == 10 || AlchemyPanel.instance.kind == 11) && slotType != 3) {
                    slotIdx = 1;
                }
                // itemRef is read before the inventory lookup so the packet stays in step even
                // when no item is found.
                short itemRef = packet.getDataInput().readShort();
                GameItem slotItem = GameItem.findByTypeAndId(slotType, targetId, Player.inventory);
                if (slotItem != null) {
                    byte newGroup = slotItem.slotGroup;
                    // Items of any type but 3 are moved to group 5; type 3 keeps its group.
                    if (slotType != 3) {
                        newGroup = 5;
                    }
                    GameItem newSlot = new GameItem(slotType, slotItem.itemId, slotItem.subId, itemRef, newGroup, slotItem.plusLevel);
                    newSlot.hasSubtitle = slotItem.hasSubtitle;
                    Session.slots[slotIdx] = newSlot;
                }
                AlchemyPanel.instance.updateExtraSlot();
            } else if (subType == 2) {
                short targetId = packet.getDataInput().readShort();
                byte slotType = packet.getDataInput().readByte();
                // Every slot matching both the id and the type is cleared, so more than one can be
                // emptied.
                for (int i = 0; i < Session.slots.length; i++) {
                    if (Session.slots[i] != null && Session.slots[i].itemId == targetId && Session.slots[i].itemType == slotType) {
                        Session.slots[i] = null;
                    }
                }
            } else if (subType == 3) {
                String text = packet.getDataInput().readUTF();
                GameState.setMessage(text);
            } else if (subType == 4) {
                String text = packet.getDataInput().readUTF();
                AlchemyPanel.instance.reset();
                AlchemyPanel.instance.text = text;
                AlchemyPanel.instance.state = 1;
            } else if (subType == 5) {
                String text = packet.getDataInput().readUTF();
                AlchemyPanel.instance.reset();
                // skip a field this handler does not use
                packet.getDataInput().readShort();
                short targetId = packet.getDataInput().readShort();
                short itemRef = packet.getDataInput().readShort();
                byte slotType = packet.getDataInput().readByte();
                GameItem slotItem = GameItem.findByTypeAndId(slotType, targetId, Player.inventory);
                // The result goes into slot 1 and is marked selectable only when the item exists
                // and itemRef is positive; the text and state are set either way.
                if (slotItem != null && itemRef > 0) {
                    GameItem newSlot = new GameItem(slotType, slotItem.itemId, slotItem.subId, itemRef, slotItem.slotGroup, slotItem.plusLevel);
                    newSlot.isSelectable = true;
                    Session.slots[1] = newSlot;
                }
                AlchemyPanel.instance.text = text;
                AlchemyPanel.instance.state = 1;
            } else if (subType == 6) {
                String text = packet.getDataInput().readUTF();
                AlchemyPanel.instance.reset();
                AlchemyPanel.instance.text = text;
                AlchemyPanel.instance.state = 1;
            } else if (subType == 7) {
                String text = packet.getDataInput().readUTF();
                AlchemyPanel.instance.reset();
                AlchemyPanel.instance.text = text;
                AlchemyPanel.instance.state = 1;
            } else if (subType == 20 || subType == 21 || subType == 22 || subType == 23) {
                String text = packet.getDataInput().readUTF();
                AlchemyPanel.instance.reset();
                AlchemyPanel.instance.text = text;
                // Subtypes 21 and 23 set state 3; 20 and 22 set state 1.
                if (subType != 20 && subType != 22) {
                    AlchemyPanel.instance.state = 3;
                } else {
                    AlchemyPanel.instance.state = 1;
                }
            } else if (subType == 25) {
                String text = packet.getDataInput().readUTF();
                AlchemyPanel.instance.reset();
                AlchemyPanel.instance.text = text;
                AlchemyPanel.instance.state = 1;
            } else if (subType == 28 || subType == 29) {
                int slotIdx = 0;
                // Subtype 28 fills slot 0 and 29 fills slot 1, whatever the panel kind.
                if (subType == 29) slotIdx = 1;
                short targetId = packet.getDataInput().readShort();
                byte slotType = packet.getDataInput().readByte();
                short itemRef = packet.getDataInput().readShort();
                byte successRate = packet.getDataInput().readByte();
                GameItem slotItem = GameItem.findByTypeAndId(slotType, targetId, Player.inventory);
                if (slotItem != null) {
                    byte newGroup = slotItem.slotGroup;
                    if (slotType != 3) {
                        newGroup = 5;
                    }
                    GameItem newSlot = new GameItem(slotType, slotItem.itemId, slotItem.subId, itemRef, newGroup, slotItem.plusLevel);
                    Session.slots[slotIdx] = newSlot;
                }
                // The success rate is stored even when the item is not found in the inventory.
                AlchemyPanel.instance.successRate = successRate;
            } else if (subType == 25) {
                String text = packet.getDataInput().readUTF();
                AlchemyPanel.instance.reset();
                AlchemyPanel.instance.text = text;
                AlchemyPanel.instance.state = 1;
            } else if (subType != 27 && subType != 30) {
                // Of the subtypes reaching here, only 31 and 32 read anything; others leave the
                // packet unread and the panel unchanged.
                if (subType == 31) {
                    String text = packet.getDataInput().readUTF();
                    // Subtype 31 carries a target id after the text; it is stored before reset
                    // runs.
                    AlchemyPanel.instance.targetId = packet.getDataInput().readShort();
                    AlchemyPanel.instance.reset();
                    AlchemyPanel.instance.text = text;
                    AlchemyPanel.instance.state = 1;
                } else if (subType == 32) {
                    String text = packet.getDataInput().readUTF();
                    AlchemyPanel.instance.reset();
                    AlchemyPanel.instance.text = text;
                    AlchemyPanel.instance.state = 3;
                }
            } else {
                String text = packet.getDataInput().readUTF();
                AlchemyPanel.instance.reset();
                AlchemyPanel.instance.text = text;
                // This branch handles 27 and 30: 30 sets state 3 and 27 sets state 1.
                if (subType == 30) {
                    AlchemyPanel.instance.state = 3;
                } else {
                    AlchemyPanel.instance.state = 1;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void handleSystemMessage(PacketBuffer packet) {
        try {
            String text = packet.getDataInput().readUTF();
            short duration = packet.getDataInput().readShort();
            // The duration short is passed on with true and a null last argument.
            GameState.setMessage(text, true, duration, null);
        } catch (Exception exc) {
        }
    }

    public static void handleViewOffset(PacketBuffer packet) {
        try {
            // Both offsets are signed bytes, so each lies between -128 and 127.
            Config.viewX = packet.getDataInput().readByte();
            Config.viewY = packet.getDataInput().readByte();
        } catch (Exception exc) {
        }
    }

    public static void handleStatusFlag(PacketBuffer packet) {
        try {
            byte flag = packet.getDataInput().readByte();
            // Any flag other than 1 ends the handler; the actor fields follow only for flag 1.
            if (flag != 1) return;
            short actorId = packet.getDataInput().readShort();
            byte actorType = packet.getDataInput().readByte();
            int newHp = packet.getDataInput().readInt();
            Enemy target = Enemy.findActor(actorId, actorType);
            if (target == null) return;
            // When the target is the player's own state and gameStatus is 0, gameStatus becomes 1,
            // which stops updateGameState from flushing.
            if (target == GameScreen.gameState && Player.gameStatus == 0) Player.gameStatus = 1;
            target.charHp = newHp;
            // The update time is stamped alongside the new hp.
            target.lastUpdate = GameState.currentTime;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void handleFriendList(PacketBuffer packet) {
        try {
            byte listType = packet.getDataInput().readByte();
            lastSelection = packet.getDataInput().readShort();
            // Type 0 rebuilds the list from scratch: each entry is an id, a name and a short.
            if (listType == 0) {
                ChatPanel.unlocked = false;
                ChatPanel.dungeons.clear();
                String title = packet.getDataInput().readUTF();
                byte count = packet.getDataInput().readByte();
                for (int i = 0; i < count; i++) {
                    short targetId = packet.getDataInput().readShort();
                    Actor friend = new Actor(targetId);
                    friend.setHeader(packet.getDataInput().readUTF(), packet.getDataInput().readShort(), (byte) 0, (byte) 0);
                    // Only the first entry gets status 1, and the panel unlocks when its mailId
                    // equals the player's own id.
                    if (i == 0) {
                        friend.status = 1;
                        if (friend.mailId == ((Enemy) GameScreen.gameState).id) {
                            ChatPanel.unlocked = true;
                        }
                    }
                    ChatPanel.dungeons.add(friend);
                }
                // The list is shown in a new panel of kind -4 with the sent title.
                ChatPanel.current = new ChatPanel((byte) -4, ChatPanel.dungeons, title);
                ChatPanel.current.show(GameState.menu);
            } else if (listType == 1) {
                short targetId = packet.getDataInput().readShort();
                if (ChatPanel.dungeons != null) {
                    for (int i = 0; i < ChatPanel.dungeons.size(); i++) {
                        Actor friend = (Actor) ChatPanel.dungeons.get(i);
                        // Type 1 sets status 1 on the first entry with a matching mailId; type 3
                        // below does the same with status 2.
                        if (friend.mailId == targetId) {
                            friend.status = 1;
                            break;
                        }
                    }
                }
            } else if (listType == 2) {
                String msg = packet.getDataInput().readUTF();
                ChatPanel.dungeons.clear();
                // The menu is cleared only when it is not the current screen before the message is
                // shown.
                if (GameState.currentScreen != GameState.menu) {
                    GameState.menu.clear();
                }
                GameState.setMessage(msg);
            } else if (listType == 3) {
                short targetId = packet.getDataInput().readShort();
                if (ChatPanel.dungeons != null) {
                    for (int i = 0; i < ChatPanel.dungeons.size(); i++) {
                        Actor friend = (Actor) ChatPanel.dungeons.get(i);
                        if (friend.mailId == targetId) {
                            friend.status = 2;
                            break;
                        }
                    }
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Reads an int length and that many bytes; a negative length or one larger than available()
     * throws EOFException before any allocation, e.g. size 10 with 6 bytes left fails.
     */
    private static byte[] readSizedBlock(PacketBuffer packet) throws Exception {
        int size = packet.getDataInput().readInt();
        if (size < 0 || size > packet.getDataInput().available()) throw new EOFException();
        byte[] data = new byte[size];
        packet.getDataInput().read(data);
        return data;
    }

    public static void handleResourceUpdate(PacketBuffer packet) {
        try {
            // Types 0 and 3 load bitmaps and a version, 1 and 2 switch the loader stage, and 4 and
            // 5 switch playback modes; other types read nothing more.
            byte type = packet.getDataInput().readByte();
            if (type == 0) {
                byte count = packet.getDataInput().readByte();
                // Type 0 moves the loader to stage 0 before decoding; type 3 sets animFrame to 1
                // instead.
                ResourceLoader.setStage((byte) 0);
                sprites = new Bitmap[count];
                for (int i = 0; i < count; i++) {
                    // If a block fails, the catch leaves sprites holding the bitmaps decoded so
                    // far and null in the rest.
                    byte[] data = readSizedBlock(packet);
                    sprites[i] = Bitmap.decode(data);
                }
                // The version int follows the last bitmap, so it is read only after all blocks are
                // consumed.
                ResourceLoader.serverVersion = packet.getDataInput().readInt();
                ResourceLoader.lastLoad = GameState.currentTime;
                Player.loadIndex = -1;
                ResourceLoader.progress = 0;
            } else if (type == 1) {
                sprites = null;
                ChatBox.add(Strings.stageOneNotice, Fonts.noticeStyle);
                Player.loadIndex = -1;
                ResourceLoader.setStage((byte) 1);
            } else if (type == 2) {
                sprites = null;
                ChatBox.add(Strings.stageTwoNotice, Fonts.noticeStyle);
                Player.loadIndex = -1;
                ResourceLoader.setStage((byte) 2);
            } else if (type == 3) {
                byte count = packet.getDataInput().readByte();
                GameScreen.gameState.animFrame = 1;
                sprites = new Bitmap[count];
                for (int i = 0; i < count; i++) {
                    byte[] data = readSizedBlock(packet);
                    sprites[i] = Bitmap.decode(data);
                }
                ResourceLoader.serverVersion = packet.getDataInput().readInt();
                ResourceLoader.lastLoad = GameState.currentTime;
                Player.loadIndex = -1;
                ResourceLoader.progress = 0;
            } else if (type == 5) {
                sprites = null;
                ChatBox.add(Strings.modeThreeNotice, Fonts.noticeStyle);
                Player.loadIndex = -1;
                // Map type 8 sets the sound player and 12 the music player to mode 3; other map
                // types only add the notice.
                if (Config.mapType == 8) SoundPlayer.setMode((byte) 3);
                else if (Config.mapType == 12) MusicPlayer.setMode((byte) 3);
            } else if (type == 4) {
                sprites = null;
                ChatBox.add(Strings.modeTwoNotice, Fonts.noticeStyle);
                Player.loadIndex = -1;
                SoundPlayer.setMode((byte) 2);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
