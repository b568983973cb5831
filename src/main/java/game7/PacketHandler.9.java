/*
 * Decodes server messages. Each handler reads fields from the packet's data input in a fixed order
 * and writes the results into static state held by other classes, such as GameState, Hero,
 * GameScreen2, ActionPanel, FriendListPanel, PopupDialog, ItemActionPanel and Pet. Fields carry no
 * tags, so each handler's read order must match the order in which the sender wrote them. Most
 * handlers swallow any exception, and a few print its stack trace, so a short or malformed packet
 * stops the update at the field that failed and keeps any assignments already made. Several
 * handlers act only when the play screen is current, and the map-event handler needs an earlier
 * packet to have created its panel.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

// Handlers for incoming server messages: login, dialogs, items, friends, map events and entity values.
public final class PacketHandler extends Draw {
    public short mode = 0;
    public static byte phase;
    /**
     * Holds the slotId of the last object built by loadObjects. Each object in that loop
     * overwrites it, and a packet with zero objects leaves it unchanged.
     */
    public static int count;
    /**
     * Raw bytes that were still unread in the last packet given to readPayload. Each call replaces
     * the array rather than appending to it.
     */
    private static byte[] buffer;
    /**
     * Set from the short that follows the action byte in every friend-list packet, whatever the
     * action is.
     */
    public static short flags;
    /**
     * Decoded images from the latest resource-pack packet, stored in arrival order. States 1, 2, 4
     * and 5 of that packet reset this to null.
     */
    public static ImageLoader[] cachedMessages;

    /**
     * Reads a result byte and then a message, in that order for every result. Result 0 also
     * carries a character id, which becomes a kind-4 Item stored as ShopPanel's target, and
     * ShopPanel is asked to select it only while the play screen is current. Result 1 opens the
     * lobby from the play screen before showing the message. Result 2 only shows the message, and
     * any other value reads the message but shows nothing.
     */
    public static void handleLoginResult(PacketBuffer packet) {
        try {
            byte success = packet.getInput().readByte();
            String message = packet.getInput().readUTF();
            if (success == 0) {
                GameState.showStatus(message);
                short characterId = packet.getInput().readShort();
                Item item = new Item((byte) 4, (short) -1, characterId);
                ShopPanel.targetItem = item;
                if (GameState.currentScreen == GameState.playScreen) {
                    ShopPanel.pendingSelect = true;
                }
            } else if (success == 1) {
                if (GameState.currentScreen == GameState.playScreen) {
                    GameState.lobbyScreen.open();
                }
                GameState.showStatus(message);
            } else if (success == 2) {
                GameState.showStatus(message);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Instance method, because the menu entry it builds is given this handler. Dialogs for an npc
     * id with no kind-2 actor, or with an inactive one, return before the text is read, so the
     * rest of the packet stays unread.
     */
    public final void handleDialog(PacketBuffer packet) {
        try {
            short npcId = packet.getInput().readShort();
            Actor actor = Actor.find(npcId, (byte) 2);
            if (actor == null || actor.inactive) {
                return;
            }
            String dialogText = packet.getInput().readUTF();
            // The text is split on backspace characters into pages. textIndex is reset to 0 so
            // paging starts again at the first part, and that first part is also the text the menu
            // opens with.
            Actor.textParts = Fonts.split(dialogText, "\b");
            Actor.textIndex = 0;
            ObjectList menuEntries = new ObjectList();
            // The only menu entry is built from the menu title, the code 3, the npc id and this
            // handler instance.
            menuEntries.add(new MenuButton(Strings.menuTitle, 3, npcId, this));
            GameState.menuScreen.openMenu(menuEntries, Actor.textParts[0], npcId, (byte) 2, true, 2, false);
        } catch (Exception e2) {
        }
    }

    /**
     * A positive result clears the session state, pauses the hero, empties the ghost input list,
     * then shows an overlay and a scene. A zero or negative result unpauses the hero and spawns a
     * bullet at the session's x and at its y minus 70, with the session's facing. For example, a
     * session at (100, 200) spawns the bullet at (100, 130). Both paths load the same sprite set,
     * the first before showing the scene and the second after spawning.
     */
    public static void enterGame(PacketBuffer packet) {
        try {
            byte result = packet.getInput().readByte();
            if (result > 0) {
                ImageCache.spriteCache.load("999");
                GameScreen2.session.clearState();
                Hero.paused = true;
                Hero.ghostInputList.clear();
                ChatMessage overlay = new ChatMessage(Strings.enterGameText, (byte) 0);
                Object placeholder = null;
                overlay.setImage(Draw.create(0));
                Cursor.show(overlay);
                ImageCache.showScene((short) 999, ImageCache.spriteCache, (short) 9000);
                return;
            } else {
                Hero.paused = false;
                GameScreen2.spawnBullet(
                        (short) 84, 0, GameScreen2.session.posX,
                        GameScreen2.session.posY - 70, (byte) GameScreen2.session.facing, GameScreen2.session);
                ImageCache.spriteCache.load("999");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each object record is three shorts, then a count byte, then that many link ids. The record
     * count is a signed byte, so a value above 127 reads as negative and the loop does not run.
     */
    public static void loadObjects(PacketBuffer packet) {
        try {
            byte count = packet.getInput().readByte();
            for (int i = 0; i < count; i++) {
                Inventory item = new Inventory(packet.getInput().readShort(),
                        packet.getInput().readShort(), packet.getInput().readShort(), 0, (byte) 2);
                PacketHandler.count = item.slotId;
                byte extraCount = packet.getInput().readByte();
                // An object with a zero or negative extra count keeps whatever slotExtras the
                // Inventory constructor gave it.
                if (extraCount > 0) {
                    short[] linkIds = new short[extraCount];
                    for (int j = 0; j < linkIds.length; j++) {
                        linkIds[j] = packet.getInput().readShort();
                    }
                    item.slotExtras = linkIds;
                }
                GameScreen2.addObject(item, false);
            }
            // Runs after all objects are added. It removes the first boat whose uid equals the uid
            // of the session's linked actor, then stops looking.
            if (GameScreen2.session.linked != null) {
                Inventory boat;
                for (int i2 = 0; i2 < GameScreen2.boats.size(); i2++) {
                    boat = (Inventory) GameScreen2.boats.get(i2);
                    if (((Actor) boat).uid == ((Actor) GameScreen2.session.linked).uid) {
                        GameScreen2.removeObject(boat);
                        break;
                    }
                }
            }
            MathUtil.formatDuration(Config.values[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the network only when the hero's stance is 0 or less and the session has nothing
     * pending. Any exception here is swallowed, including a NullPointerException when there is no
     * session.
     */
    public static void checkPending() {
        try {
            if (Hero.stance > 0 || GameScreen2.session.pending != 0) {
                return;
            }
            Net.getInstance().reset();
        } catch (Exception e) {
        }
    }

    /**
     * The buffer is sized from available() at the moment of the call, so it takes whatever earlier
     * reads on the same packet left behind. A single read call fills it.
     */
    public static void readPayload(PacketBuffer packet) {
        try {
            buffer = new byte[packet.getInput().available()];
            packet.getInput().read(buffer);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the received credential string, then the current login type as a byte, into one
     * stored record. It then deletes the stored user/password and last-user records, empties both
     * login form fields and clears Messages.lastUser. toByteArray takes the bytes already written,
     * so closing the stream afterwards loses nothing.
     */
    public static void saveCredentials(PacketBuffer packet) {
        try {
            String credential = packet.getInput().readUTF();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(buf);
            dos.writeUTF(credential);
            // The cast to byte keeps only the low 8 bits of the login type.
            dos.writeByte((byte) GameState.loginType);
            MathUtil.saveData("MAIN_frist_login", buf.toByteArray());
            dos.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            GameState.loginForm.userField.setText("");
            GameState.loginForm.passField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            Messages.lastUser = "";
        } catch (Exception e) {
        }
    }

    /**
     * Reads a server id, the current server's name and a byte-counted list of names, then stores
     * the index that GameState.find picks from them. A negative count makes the array allocation
     * throw, and the stored index then stays as it was.
     */
    public static void setServerList(PacketBuffer packet) {
        try {
            short serverId = packet.getInput().readShort();
            String currentName = packet.getInput().readUTF();
            byte count = packet.getInput().readByte();
            String[] names = new String[count];
            for (int i = 0; i < names.length; i++) {
                names[i] = packet.getInput().readUTF();
            }
            GameState.serverIndex = GameState.find(names, currentName, serverId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the received username and password through Messages.save, then deletes the first-login
     * record that saveCredentials writes. The status text is the title, then a labeled user line,
     * then a labeled pass line. For example, user "a" and pass "b" produce title, newline,
     * userLabel + ": a", newline, passLabel + ": b".
     */
    public static void showMessage(PacketBuffer packet) {
        try {
            String username = packet.getInput().readUTF();
            String password = packet.getInput().readUTF();
            Messages.save(username, password);
            GameMidlet.deleteRecord("MAIN_frist_login");
            GameState.showStatus(new StringBuffer(String.valueOf(Strings.titleText)).append("\n").append(Strings.userLabel)
                    .append(": ").append(username).append("\n").append(Strings.passLabel).append(": ")
                    .append(password).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target id and kind are read on any screen, so the packet is consumed either way. Only on
     * the play screen does each sub-screen get handleEvent, in list order.
     */
    public static void notifyListeners(PacketBuffer packet) {
        try {
            short targetId = packet.getInput().readShort();
            byte targetKind = packet.getInput().readByte();
            if (GameState.currentScreen == GameState.playScreen) {
                for (int i = 0; i < GameState.playScreen.screens.size(); i++) {
                    ((BaseScreen) GameState.playScreen.screens.get(i)).handleEvent(targetId, targetKind);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stat codes 0, 1, 2 and 3 choose the hp, mp, xp and gold counters. Any other code reads the
     * int and drops it. The ifs are separate, but the codes differ, so at most one counter
     * receives the value.
     */
    public static void dispatchCounter(PacketBuffer packet) {
        try {
            byte stat = packet.getInput().readByte();
            int value = packet.getInput().readInt();
            if (stat == 0) {
                BaseScreen.hpCounter.add(value);
            }
            if (stat == 1) {
                BaseScreen.mpCounter.add(value);
            }
            if (stat == 2) {
                BaseScreen.xpCounter.add(value);
            }
            if (stat == 3) {
                BaseScreen.goldCounter.add(value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces an actor's extra id array with a byte-counted list of shorts. If no actor matches
     * the id and kind, the count and ids are left unread.
     */
    public static void updateShortArray(PacketBuffer packet) {
        try {
            short targetId = packet.getInput().readShort();
            byte targetKind = packet.getInput().readByte();
            Actor target = Actor.find(targetId, targetKind);
            if (target == null) {
                return;
            }
            byte count = packet.getInput().readByte();
            short[] ids = new short[count];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = packet.getInput().readShort();
            }
            target.extraIds = ids;
            // The linked object gets the ids and the actor's state code only when it is an actor
            // whose uid equals this actor's uid.
            if (target.linked != null && ((Actor) target.linked).uid == target.uid) {
                target.linked.setExtras(ids, target.stateCode);
            }
            // Runs only on the play screen, and only after the new array is stored, so every
            // sub-screen's refresh sees the new ids.
            if (GameState.currentScreen == GameState.playScreen) {
                for (int i2 = 0; i2 < GameState.playScreen.screens.size(); i2++) {
                    ((BaseScreen) GameState.playScreen.screens.get(i2)).refresh();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends message code 3 only when a server is selected, meaning the index is 0 or more. The
     * pending-login flag is cleared whether or not anything was sent.
     */
    public static void resetState() {
        if (ServerList.selectedServer >= 0) {
            Net.getInstance().send((byte) 3);
        }
        Options.loginPending = false;
    }

    /**
     * Creates the popup singleton on first use, then reads only the fields that belong to the
     * state byte. State 3 builds a partner ship actor, 4 marks one side ready, 6 sets the text and
     * 0 sets a rank. Every state ends in setState, including states that carry no fields, unless a
     * read fails first.
     */
    public static void handleItemUpdate(PacketBuffer packet) {
        try {
            byte state = packet.getInput().readByte();
            if (PopupDialog.instance == null) {
                PopupDialog.instance = new PopupDialog();
            }
            if (state == 3) {
                String playerName = packet.getInput().readUTF();
                byte actorKind = packet.getInput().readByte();
                // The id, the byte argument and both coordinates are zero. Only the name comes
                // from the packet, and the kind is set on the next line.
                ShipActor partner = new ShipActor((short) 0, (byte) 0, playerName, 0, 0);
                ((Actor) partner).actorKind = actorKind;
                PopupDialog popup = PopupDialog.instance;
                ShipActor shipActor = partner;
                popup.partner = shipActor;
                // Kinds 1 to 5 each set their own frame numbers and delay, with baseFrame 0 and
                // frameB -1 in every case. For example, kind 2 uses frames 24, 26 and 27 with a
                // delay of 5. Kinds outside 1 to 5 keep the frames set by the ShipActor
                // constructor.
                switch (((Actor) popup.partner).actorKind) {
                    case 1:
                        ((Actor) popup.partner).baseFrame = 0;
                        popup.partner.frameA = 1;
                        popup.partner.frameB = -1;
                        popup.partner.frameC = 3;
                        ((Actor) popup.partner).frameD = 4;
                        popup.partner.frameDelay = -1;
                        break;
                    case 2:
                        ((Actor) popup.partner).baseFrame = 0;
                        popup.partner.frameA = 24;
                        popup.partner.frameB = -1;
                        popup.partner.frameC = 26;
                        ((Actor) popup.partner).frameD = 27;
                        popup.partner.frameDelay = 5;
                        break;
                    case 3:
                        ((Actor) popup.partner).baseFrame = 0;
                        popup.partner.frameA = 28;
                        popup.partner.frameB = -1;
                        popup.partner.frameC = 30;
                        ((Actor) popup.partner).frameD = 31;
                        popup.partner.frameDelay = 180;
                        break;
                    case 4:
                        ((Actor) popup.partner).baseFrame = 0;
                        popup.partner.frameA = 32;
                        popup.partner.frameB = -1;
                        popup.partner.frameC = 34;
                        ((Actor) popup.partner).frameD = 35;
                        popup.partner.frameDelay = 6;
                        break;
                    case 5:
                        ((Actor) popup.partner).baseFrame = 0;
                        popup.partner.frameA = 36;
                        popup.partner.frameB = -1;
                        popup.partner.frameC = 38;
                        ((Actor) popup.partner).frameD = 39;
                        popup.partner.frameDelay = 7;
                        break;
                }
            } else if (state == 4) {
                byte side = packet.getInput().readByte();
                // Side 0 sets leftReady and any other value sets rightReady. This handler never
                // clears either flag.
                if (side == 0) {
                    PopupDialog.instance.leftReady = true;
                } else {
                    PopupDialog.instance.rightReady = true;
                }
            } else if (state == 6) {
                String popupText = packet.getInput().readUTF();
                PopupDialog.instance.setMessage(popupText);
            } else if (state == 0) {
                PopupDialog.instance.rank = packet.getInput().readShort();
            }
            PopupDialog.instance.setState(state);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up kind-2 actors only. With no match, the name string stays unread.
     */
    public static void setDescription(PacketBuffer packet) {
        try {
            short targetId = packet.getInput().readShort();
            Actor target = Actor.find(targetId, (byte) 2);
            if (target == null) {
                return;
            }
            target.displayName = packet.getInput().readUTF();
        } catch (Exception e) {
        }
    }

    /**
     * The effect is created at 0,0, with the last argument fixed at 7.
     */
    public static void showPopup(PacketBuffer packet) {
        try {
            String effectName = packet.getInput().readUTF();
            Options.show(new FloatingEffect(effectName, 0, 0, 7));
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the party info list from scratch. The base bonus is zeroed first, so it stays 0 if
     * no stat with code 25 arrives. If several arrive, the last one wins. The hero's stat bonus is
     * recomputed once, after the whole list is read.
     */
    public static void loadItemList(PacketBuffer packet) {
        try {
            Hero.baseBonus = 0;
            ((MonsterController) GameScreen2.session).partyInfoList.clear();
            byte count = packet.getInput().readByte();
            for (int i = 0; i < count; i++) {
                ItemStat stat = new ItemStat(packet.getInput().readByte(), packet.getInput().readShort());
                ((MonsterController) GameScreen2.session).partyInfoList.add(stat);
                if (stat.code == 25) {
                    Hero.baseBonus = (short) stat.value;
                }
            }
            Hero.updateStatBonus();
        } catch (Exception e) {
        }
    }

    /**
     * Reads money, then stats[0], then stats[1]. Each value is stored as soon as it is read, so a
     * packet that is too short can update money alone.
     */
    public static void setStats(PacketBuffer packet) {
        try {
            GameScreen2.session.money = packet.getInput().readInt();
            ((Actor) GameScreen2.session).stats[0] = packet.getInput().readInt();
            ((Actor) GameScreen2.session).stats[1] = packet.getInput().readInt();
        } catch (Exception e) {
        }
    }

    /**
     * Event 0 creates the item action panel and enters it from the lobby. Every other event needs
     * that panel and returns with its fields unread if the panel is missing. Events 1, 28 and 29
     * copy inventory items into ActionPanel slots, and 2 clears matching slots. Event 3 shows
     * status text. The remaining listed events reset the panel and set its label and a state code
     * of 1 or 3.
     */
    public static void handleMapEvent(PacketBuffer packet) {
        try {
            byte eventType = packet.getInput().readByte();
            if (eventType != 0 && ItemActionPanel.instance == null) {
                return;
            }
            if (eventType == 0) {
                byte queueId = packet.getInput().readByte();
                ItemActionPanel.instance = new ItemActionPanel(queueId, -1);
                ItemActionPanel.instance.enter(GameState.lobbyScreen);
            } else if (eventType == 1) {
                // Slot 0 is the default. Panel types 1, 10 and 11 send any item whose kind is not
                // 3 to slot 1. For example, type 10 with kind 2 goes to slot 1, while type 10 with
                // kind 3 stays in slot 0.
                int targetSlot = 0;
                short fieldA = packet.getInput().readShort();
                byte itemKind = packet.getInput().readByte();
                if ((ItemActionPanel.instance.type == 1 || ItemActionPanel.instance.type == 10
                        || ItemActionPanel.instance.type == 11) && itemKind != 3) {
                    targetSlot = 1;
                }
                // This short is read before the inventory lookup, so it is consumed even when no
                // item matches.
                short itemSlot = packet.getInput().readShort();
                Item activeItem = Item.findByKindAndId(itemKind, fieldA, Hero.inventoryList);
                if (activeItem != null) {
                    // Kind 3 keeps the inventory item's own slot code, and every other kind uses
                    // slot code 5.
                    byte slotCode = activeItem.slot;
                    if (itemKind != 3) {
                        slotCode = 5;
                    }
                    // Kind, type, icon and plus level come from the inventory item, but the fourth
                    // argument comes from the packet. The copy also takes the original's tag.
                    Item queueItem = new Item(itemKind, activeItem.typeId, activeItem.iconId,
                            itemSlot, slotCode, activeItem.plusLevel);
                    queueItem.tag = activeItem.tag;
                    ActionPanel.slots[targetSlot] = queueItem;
                }
                ItemActionPanel.instance.refreshState();
            } else if (eventType == 2) {
                short objectId = packet.getInput().readShort();
                byte objectKind = packet.getInput().readByte();
                // Clears every slot whose type id and kind both match, not only the first.
                for (int i = 0; i < ActionPanel.slots.length; i++) {
                    if (ActionPanel.slots[i] != null
                            && ActionPanel.slots[i].typeId == objectId && ActionPanel.slots[i].kind == objectKind) {
                        ActionPanel.slots[i] = null;
                    }
                }
            } else if (eventType == 3) {
                String statusMessage = packet.getInput().readUTF();
                GameState.showStatus(statusMessage);
            } else if (eventType == 4) {
                String dialogText = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = dialogText;
                ItemActionPanel.instance.stateCode = 1;
            } else if (eventType == 5) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                short reqCount = packet.getInput().readShort();
                short giftId = packet.getInput().readShort();
                short giftCount = packet.getInput().readShort();
                byte giftKind = packet.getInput().readByte();
                Item gift = Item.findByKindAndId(giftKind, giftId, Hero.inventoryList);
                // Slot 1 gets a bound reward only if the gift is in the inventory and its count is
                // above zero. Otherwise slot 1 is left as it was.
                if (gift != null && giftCount > 0) {
                    Item reward = new Item(giftKind, gift.typeId, gift.iconId, giftCount, gift.slot, gift.plusLevel);
                    reward.bound = true;
                    ActionPanel.slots[1] = reward;
                }
                ItemActionPanel.instance.label = label;
                ItemActionPanel.instance.stateCode = 1;
            } else if (eventType == 6) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = label;
                ItemActionPanel.instance.stateCode = 1;
            } else if (eventType == 7) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = label;
                ItemActionPanel.instance.stateCode = 1;
            } else if (eventType == 20 || eventType == 21 || eventType == 22 || eventType == 23) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = label;
                // Events 20 and 22 end in state 1, and events 21 and 23 end in state 3.
                if (eventType == 20 || eventType == 22) {
                    ItemActionPanel.instance.stateCode = 1;
                } else {
                    ItemActionPanel.instance.stateCode = 3;
                }
            } else if (eventType == 25) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = label;
                ItemActionPanel.instance.stateCode = 1;
            } else if (eventType == 28 || eventType == 29) {
                // Event 28 fills slot 0 and event 29 fills slot 1.
                byte syncId = 0;
                if (eventType == 29) {
                    syncId = 1;
                }
                short syncItemId = packet.getInput().readShort();
                byte syncKind = packet.getInput().readByte();
                short syncValue = packet.getInput().readShort();
                byte syncPercent = packet.getInput().readByte();
                Item syncItem = Item.findByKindAndId(syncKind, syncItemId, Hero.inventoryList);
                if (syncItem != null) {
                    byte syncSlot = syncItem.slot;
                    if (syncKind != 3) {
                        syncSlot = 5;
                    }
                    Item syncQueue = new Item(syncKind, syncItem.typeId, syncItem.iconId,
                            syncValue, syncSlot, syncItem.plusLevel);
                    ActionPanel.slots[syncId] = syncQueue;
                }
                // The percent is stored even when the inventory lookup finds nothing.
                ItemActionPanel.instance.percent = syncPercent;
            } else if (eventType == 25) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = label;
                ItemActionPanel.instance.stateCode = 1;
            } else if (eventType == 27 || eventType == 30) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = label;
                if (eventType == 30) {
                    ItemActionPanel.instance.stateCode = 3;
                } else {
                    ItemActionPanel.instance.stateCode = 1;
                }
            } else if (eventType == 31) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.selectedItemId = packet.getInput().readShort();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = label;
                ItemActionPanel.instance.stateCode = 1;
            } else if (eventType == 32) {
                String label = packet.getInput().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.label = label;
                ItemActionPanel.instance.stateCode = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void connectServer(PacketBuffer packet) {
        try {
            // Java evaluates arguments left to right, so the room name is read before the short,
            // which matches the packet order.
            GameState.joinRoom(packet.getInput().readUTF(), true, packet.getInput().readShort(), null);
        } catch (Exception e) {
        }
    }

    /**
     * Both sizes are single signed bytes, so any value above 127 arrives as a negative number.
     */
    public static void setScreenSize(PacketBuffer packet) {
        try {
            Config.screenWidth = packet.getInput().readByte();
            Config.screenHeight = packet.getInput().readByte();
        } catch (Exception e) {
        }
    }

    /**
     * Handles only update type 1. Any other type returns before the entity fields are read.
     */
    public static void setEntityValue(PacketBuffer packet) {
        try {
            byte updateType = packet.getInput().readByte();
            if (updateType != 1) {
                return;
            }
            short entityId = packet.getInput().readShort();
            byte entityType = packet.getInput().readByte();
            int entityValue = packet.getInput().readInt();
            Actor entity = Actor.find(entityId, entityType);
            if (entity == null) {
                return;
            }
            // An update for the player's own session actor raises a stance of 0 to 1. Any other
            // stance is left as it is.
            if (entity == GameScreen2.session && Hero.stance == 0) {
                Hero.stance = 1;
            }
            entity.value = entityValue;
            // Records the server time of this update alongside the new value.
            entity.lastSeen = GameState.serverTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every action first stores the flags short. Action 0 rebuilds the list and opens the panel
     * from the lobby. Actions 1 and 3 set status 1 or 2 on the first entry with the given id.
     * Action 2 clears the list, opens the lobby if it is not already current, and shows a message.
     */
    public static void handleFriendList(PacketBuffer packet) {
        try {
            byte action = packet.getInput().readByte();
            PacketHandler.flags = packet.getInput().readShort();
            if (action == 0) {
                FriendListPanel.highlightSelf = false;
                FriendListPanel.friends.clear();
                String panelTitle = packet.getInput().readUTF();
                byte count = packet.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    short friendId = packet.getInput().readShort();
                    Friend friend = new Friend(friendId);
                    // Each entry is an id, a name and a short, with the two trailing bytes fixed
                    // at 0.
                    friend.set(packet.getInput().readUTF(), packet.getInput().readShort(),
                            (byte) 0, (byte) 0);
                    // Only the first entry gets status 1, and only that entry is compared with the
                    // session uid to set highlightSelf.
                    if (i == 0) {
                        friend.status = 1;
                        if (friend.friendId == ((Actor) GameScreen2.session).uid) {
                            FriendListPanel.highlightSelf = true;
                        }
                    }
                    FriendListPanel.friends.add(friend);
                }
                FriendListPanel.instance = new FriendListPanel((byte) -4, FriendListPanel.friends, panelTitle);
                FriendListPanel.instance.enter(GameState.lobbyScreen);
            } else if (action == 1) {
                short friendId = packet.getInput().readShort();
                // The loop runs only when a list exists, and it returns at the first matching id,
                // so duplicate ids after it keep their status.
                if (FriendListPanel.friends != null) {
                    for (int i3 = 0; i3 < FriendListPanel.friends.size(); i3++) {
                        Friend entry2 = (Friend) FriendListPanel.friends.get(i3);
                        if (entry2.friendId == friendId) {
                            entry2.status = 1;
                            return;
                        }
                    }
                }
            } else if (action == 2) {
                String refreshMessage = packet.getInput().readUTF();
                FriendListPanel.friends.clear();
                if (GameState.currentScreen != GameState.lobbyScreen) {
                    GameState.lobbyScreen.open();
                }
                GameState.showStatus(refreshMessage);
            } else if (action == 3) {
                short friendId = packet.getInput().readShort();
                if (FriendListPanel.friends != null) {
                    for (int i4 = 0; i4 < FriendListPanel.friends.size(); i4++) {
                        Friend entry3 = (Friend) FriendListPanel.friends.get(i4);
                        if (entry3.friendId == friendId) {
                            entry3.status = 2;
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * States 0 and 3 carry a count of length-prefixed images, followed by a total size. Each
     * length is checked against the bytes still available, and a negative or oversized length
     * throws EOFException, which the catch prints. In that case cachedMessages keeps its full
     * length but holds nulls from the failing index on. States 1, 2 and 5 each show a message and
     * clear the images.
     */
    public static void handleResourcePack(PacketBuffer packet) {
        try {
            byte state = packet.getInput().readByte();
            if (state == 0) {
                byte count = packet.getInput().readByte();
                // State 0 resets Pet to state 0. State 3 does not touch Pet's state and sets the
                // session's exit item to 1 instead.
                Pet.setState((byte) 0);
                cachedMessages = new ImageLoader[count];
                for (int i = 0; i < count; i++) {
                    int size = packet.getInput().readInt();
                    if (size < 0 || size > packet.getInput().available()) {
                        throw new EOFException();
                    }
                    byte[] data = new byte[size];
                    packet.getInput().read(data);
                    cachedMessages[i] = ImageLoader.decode(data);
                }
                // The total size follows the last image. loadedAt records the server time, and
                // index restarts at 0.
                Pet.totalSize = packet.getInput().readInt();
                Pet.loadedAt = GameState.serverTime;
                Hero.selectedIndex = -1;
                Pet.index = 0;
            } else if (state == 1) {
                cachedMessages = null;
                Cursor.show(Strings.connectingText, Fonts.defaultFont);
                Hero.selectedIndex = -1;
                Pet.setState((byte) 1);
            } else if (state == 2) {
                cachedMessages = null;
                Cursor.show(Strings.failedText, Fonts.defaultFont);
                Hero.selectedIndex = -1;
                Pet.setState((byte) 2);
            } else if (state == 3) {
                byte count2 = packet.getInput().readByte();
                GameScreen2.session.exitItem = 1;
                cachedMessages = new ImageLoader[count2];
                for (int i2 = 0; i2 < count2; i2++) {
                    int size2 = packet.getInput().readInt();
                    if (size2 < 0 || size2 > packet.getInput().available()) {
                        throw new EOFException();
                    }
                    byte[] data2 = new byte[size2];
                    packet.getInput().read(data2);
                    cachedMessages[i2] = ImageLoader.decode(data2);
                }
                Pet.totalSize = packet.getInput().readInt();
                Pet.loadedAt = GameState.serverTime;
                Hero.selectedIndex = -1;
                Pet.index = 0;
            } else if (state == 5) {
                cachedMessages = null;
                Cursor.show(Strings.disconnectedText, Fonts.defaultFont);
                Hero.selectedIndex = -1;
                // Scene 8 moves EventScene to state 3 and scene 12 moves Tutorial to state 3. Any
                // other scene only gets the message.
                if (Config.sceneId == 8) {
                    EventScene.setState((byte) 3);
                } else if (Config.sceneId == 12) {
                    Tutorial.setState((byte) 3);
                }
            } else if (state == 4) {
                cachedMessages = null;
                Cursor.show(Strings.kickedText, Fonts.defaultFont);
                Hero.selectedIndex = -1;
                // State 4 sets EventScene to state 2 whatever the scene id is.
                EventScene.setState((byte) 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
