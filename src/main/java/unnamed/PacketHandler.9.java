/*
 * Decodes server packets and applies each one to static game state in Game, World, LocalPlayer,
 * ActionSlots, FriendDialog, Pet and this class's own fields. Each handler reads fields from the
 * PacketBuffer's input stream in a fixed order, so that read order is the wire format: reading one
 * field too few, too many or out of order shifts every later value. Every packet handler catches
 * Exception, so a short or malformed packet stops at the failing read and keeps whatever state was
 * already set. autoSaveIfIdle and onSceneChange take no packet; they act on the network, and
 * busyState, which handleEntityValueUpdate can raise, decides whether autoSaveIfIdle flushes.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

/**
 * handleNpcDialog is the only instance method here; it passes this handler to the Button it
 * creates, while every other handler is static.
 */
public final class PacketHandler extends BaseHandler {
    public short value = 0;
    public static byte mode;
    /**
     * Set from each spawned entity's spawnY in handleSpawnEntities, so after one packet it holds
     * the value of the last entity in that packet.
     */
    public static int lastSpawnY;
    /** Raw payload of the last data packet. */
    private static byte[] pendingData;
    /**
     * Overwritten at the start of every friend-list packet, before the subtype is acted on,
     * whatever the subtype.
     */
    public static short friendListId;
    /** Images received in the last resource packet. */
    public static GameImage[] menuItems;

    /** Shows a server message; result 0 also stores a shop item. */
    
    public static void  handleLoginResult(PacketBuffer buf) {
        try {
            // Codes 1 and 2 carry only the code and message; code 0 carries a further short; any
            // other code reads both fields and does nothing.
            byte resultCode = buf.input().readByte();
            String message = buf.input().readUTF();
            if (resultCode == 0) {
                Game.showNotice(message);
                short shopId = buf.input().readShort();
                // The shop id from the packet becomes the last item, with category 4 and -1 as its
                // fixed second value.
                ShopTab.lastItem = new Item((byte) 4, (short) -1, shopId);
                if (Game.currentScreen == Game.gameScreen) {
                    // The refresh flag is only raised while the game screen is current; otherwise
                    // lastItem is stored with no refresh request.
                    ShopTab.pendingRefresh = true;
                }
            } else if (resultCode == 1) {
                // Code 1 leaves the game screen for the menu screen before the notice is shown, so
                // the notice appears over the menu.
                if (Game.currentScreen == Game.gameScreen) {
                    Game.menuScreen.show();
                }
                Game.showNotice(message);
            } else if (resultCode == 2) {
                Game.showNotice(message);
            }
        } catch (Exception ex) {
        }
    }
    
    
    /** Opens an NPC chat dialog with text pages from the server. */
    
    public final void handleNpcDialog(PacketBuffer buf) {
        try {
            short entityId = buf.input().readShort();
            // The speaker is looked up as an actor of type 2; if it is missing or dead the page
            // text is never read and nothing opens.
            Actor npc = Actor.findActor((int) entityId, (byte) 2);
            if (npc != null && !npc.isDead) {
                String pages = buf.input().readUTF();
                // Pages are split on the backspace character and the dialog starts on the first
                // page, with chatIndex reset to match.
                Actor.chatLines = Fonts.split(pages, "\b");
                Actor.chatIndex = 0;
                ObjectList buttons = new ObjectList();
                // A single button is offered, built with code 3, the speaker's id and this
                // handler.
                buttons.add(new Button(Strings.buttonLabel, 3, entityId, this));
                Game.chatDialog.openMenu(buttons, Actor.chatLines[0], entityId, (byte)2, true, 2, false);
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Enters the game; a positive flag switches on ghost mode.
     */
    
    public static void handleEnterGame(PacketBuffer buf) {
        try {
            byte needRespawn = buf.input().readByte();
            // A zero or negative flag is a normal entry; only a positive one takes the
            // reset-and-ghost branch.
            if (needRespawn <= 0) {
                LocalPlayer.ghostMode = false;
                // The entry effect 84 plays at the player's spawn point, with spawnY lowered by
                // 70, facing the spawn direction.
                World.playEffect((short) 84, 0, World.player.spawnX, World.player.spawnY - 70,
                        (byte) World.player.spawnDir, World.player);
                ImageCache.cache.loadScreen("999");
            } else {
                // In this branch the screen is loaded before resetState, and ghost inputs are
                // cleared after ghostMode is set, so no earlier input carries over.
                ImageCache.cache.loadScreen("999");
                World.player.resetState();
                LocalPlayer.ghostMode = true;
                LocalPlayer.ghostInputs.clear();
                ChatMessage splash = new ChatMessage(Strings.welcomeMessage,
                        (byte) 0);
                // The splash gets its viewport from BaseHandler.create(0) before it is shown, then
                // screen 999 is opened with 9000.
                splash.setViewport(BaseHandler.create(0));
                Images.show(splash);
                ImageCache.openScreen((short) 999, ImageCache.cache,
                        (short) 9000);
            }
        } catch (Exception ex) {
        }
    }
    
    /** Spawns or updates several entities. */
    
    public static void handleSpawnEntities(PacketBuffer buf) {
        try {
            // The count is a signed byte, so values above 127 read as negative and the loop adds
            // nothing.
            int count = buf.input().readByte();
            for (int j = 0; j < count; j++) {
                short objId = buf.input().readShort();
                short zoneId = buf.input().readShort();
                short spriteId = buf.input().readShort();
                // Each record is three shorts: object id, zone id and sprite id; the entity is
                // built with 0 and type 2.
                EntryList entity = new EntryList(objId, zoneId, spriteId, 0, (byte)2);
                lastSpawnY = entity.spawnY;
                // The flag list is optional; a zero or negative count reads no shorts and leaves
                // extraFlags as the constructor set it.
                byte flagCount = buf.input().readByte();
                if (flagCount > 0) {
                    short[] flags = new short[flagCount];
                    for (int fi = 0; fi < flags.length; fi++) {
                        flags[fi] = buf.input().readShort();
                    }
                    entity.extraFlags = flags;
                }
                World.addEntity(entity, false);
            }
            /* Re-select the entity that has the same id as the player's partner */
            if (World.player.partner != null) {
                for (int bi = 0; bi < World.boats.size(); bi++) {
                    EntryList boat = (EntryList)World.boats.get(bi);
                    if (((Actor)boat).id == ((Actor)World.player.partner).id) {
                        World.selectEntity(boat);
                        break;
                    }
                }
            }
            // The mode switch happens only when the whole packet parsed; a failed read jumps to
            // the catch and skips it.
            Utils.switchTo(Config.modes[3]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Flushes the network queue unless the player is busy.
     */
    
    public static void autoSaveIfIdle() {
        try {
            // Both checks must pass: flushing happens only when busyState is zero or less and
            // lockState is zero.
            if (LocalPlayer.busyState > 0) return;
            if (World.player.lockState != 0) return;
            Network.getInstance().flush();
        } catch (Exception ex) {
        }
    }
    
    /** Stores the rest of the packet as raw data. */
    
    public static void readPendingData(PacketBuffer buf) {
        try {
            // The buffer is sized to the bytes still available, so it takes everything left in the
            // packet after earlier reads.
            pendingData = new byte[buf.input().available()];
            buf.input().read(pendingData);
        } catch (Exception ex) {
        }
    }
    
    /** Saves the first-login record and clears remembered credentials. */
    
    public static void saveLoginCredentials(PacketBuffer buf) {
        try {
            String username = buf.input().readUTF();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The record holds the username as UTF followed by the login type as one byte.
            dos.writeUTF(username);
            dos.writeByte((byte)Game.loginType);
            // The record is saved before the stream is closed; a failed save jumps to the catch,
            // so the stored credentials below are not cleared.
            Utils.saveRecord("MAIN_frist_login", baos.toByteArray());
            dos.close();
            /* Drop any previously remembered credentials */
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginForm.userField.setText("");
            Game.loginForm.passField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            ResourceLoader.lastUser = "";
        } catch (Exception ex) {
        }
    }
    
    /** Receives and builds the server list. */
    
    public static void handleServerList(PacketBuffer buf) {
        try {
            // Format: version short, server name, a signed count byte, then that many address
            // strings.
            short version = buf.input().readShort();
            String serverName = buf.input().readUTF();
            byte count = buf.input().readByte();
            // A negative count throws NegativeArraySizeException, which is caught and printed, and
            // Game.serverList keeps its old value.
            String[] serverIps = new String[count];
            for (int s = 0; s < serverIps.length; s++) {
                serverIps[s] = buf.input().readUTF();
            }
            Game.serverList = Game.buildServerList(
                    serverIps, serverName, version);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /** Server returns generated account credentials. */
    
    public static void handleAccountMessage(PacketBuffer buf) {
        try {
            String newUser = buf.input().readUTF();
            String newPass = buf.input().readUTF();
            // The credentials are stored first; if that throws, the first-login record stays and
            // no notice is shown.
            ResourceLoader.save(newUser, newPass);
            /* Remove frist-login flag */
            GameMidlet.deleteRecord("MAIN_frist_login");
            // The notice lists the account label, then the username and the password on separate
            // lines.
            Game.showNotice(Strings.accountLabel
                    + "\n" + Strings.userLabel + ": " + newUser
                    + "\n" + Strings.passLabel + ": " + newPass);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Broadcasts an event to all widgets of the game screen.
     */
    
    public static void broadcastToGameObjects(PacketBuffer buf) {
        try {
            // Both fields are read even when the game screen is not current, so the packet is
            // fully consumed either way.
            short actorId = buf.input().readShort();
            byte actorType = buf.input().readByte();
            if (Game.currentScreen == Game.gameScreen) {
                for (int j = 0; j < Game.gameScreen.widgets.size(); j++) {
                    BaseScreen child =
                        (BaseScreen)Game.gameScreen.widgets.get(j);
                    // Each widget on the game screen gets the same actor id and type, in list
                    // order.
                    child.handleEvent(actorId, actorType);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /** Sets the value of one of the four status bars. */
    
    public static void handleStatUpdate2(PacketBuffer buf) {
        try {
            // Bar types 0 to 3 select HP, MP, EXP and SP; any other type reads its int and changes
            // nothing. Example: type 2 with value 1500 calls expBar.setValue(1500).
            byte barType = buf.input().readByte();
            int barValue = buf.input().readInt();
            if (barType == 0) {
                BaseScreen.hpBar.setValue(barValue);
            }
            if (barType == 1) {
                BaseScreen.mpBar.setValue(barValue);
            }
            if (barType == 2) {
                BaseScreen.expBar.setValue(barValue);
            }
            if (barType == 3) {
                BaseScreen.spBar.setValue(barValue);
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Attaches extra state IDs to an actor.
     */
    
    public static void handleObjectStates(PacketBuffer buf) {
        try {
            short actorId = buf.input().readShort();
            byte protoType = buf.input().readByte();
            // If no actor matches, the state list is left unread and nothing changes.
            Actor obj = Actor.findActor((int) actorId, protoType);
            if (obj != null) {
                byte stateCount = buf.input().readByte();
                // A negative count throws here, leaving the actor's old states in place.
                short[] states = new short[stateCount];
                for (int si = 0; si < states.length; si++) {
                    states[si] = buf.input().readShort();
                }
                obj.extraStates = states;
                /* Mirror the states onto the partner when it shares this actor's id */
                if (obj.partner != null && ((Actor)obj.partner).id == obj.id) {
                    obj.partner.setStates(
                            states, obj.stateTick);
                }
                /* Refresh all visible game UI widgets */
                if (Game.currentScreen == Game.gameScreen) {
                    for (int j = 0; j < Game.gameScreen.widgets.size(); j++) {
                        BaseScreen child = (BaseScreen)Game.gameScreen.widgets.get(j);
                        // Widgets are refreshed only when the actor was found and the game screen
                        // is current.
                        child.refresh();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Sends a pending selection, if any, and clears the closing flag.
     */
    
    public static void onSceneChange() {
        // Message 3 is sent only for a selection index of zero or more; closing is cleared in
        // either case.
        if (CharSelect.pendingIndex >= 0) {
            Network.getInstance().send((byte) 3);
        }
        BaseScreen2.closing = false;
    }
    
    /** Updates the battle queue dialog. */
    
    public static void handleTaskUpdate(PacketBuffer buf) {
        try {
            byte phase = buf.input().readByte();
            // The dialog is created on first use, so any phase can arrive before it was opened.
            if (BattleQueueDialog.instance == null) {
                BattleQueueDialog.instance = new BattleQueueDialog();
            }
            BattleQueueDialog dlg = BattleQueueDialog.instance;
            if (phase == 3) {
                String pName = buf.input().readUTF();
                byte avId = buf.input().readByte();
                // The queued avatar gets a zero id and zero coordinates; only its name and avatar
                // type come from the packet.
                PlayerUnit avatar = new PlayerUnit(
                        (short) 0, (byte) 0, pName, 0, 0);
                avatar.avatarType = avId;
                dlg.queuedAvatar = avatar;
                // Types 1 to 5 each set fixed frame values; any other type keeps the values the
                // PlayerUnit constructor gave.
                switch (dlg.queuedAvatar.avatarType) {
                case 1:
                    dlg.queuedAvatar.animState = 0;
                    dlg.queuedAvatar.spriteX = 1;
                    dlg.queuedAvatar.spriteY = -1;
                    dlg.queuedAvatar.panelFrameId = 3;
                    dlg.queuedAvatar.frameStart = 4;
                    dlg.queuedAvatar.frameEnd = -1;
                    break;
                case 2:
                    dlg.queuedAvatar.animState = 0;
                    dlg.queuedAvatar.spriteX = 24;
                    dlg.queuedAvatar.spriteY = -1;
                    dlg.queuedAvatar.panelFrameId = 26;
                    dlg.queuedAvatar.frameStart = 27;
                    dlg.queuedAvatar.frameEnd = 5;
                    break;
                case 3:
                    dlg.queuedAvatar.animState = 0;
                    dlg.queuedAvatar.spriteX = 28;
                    dlg.queuedAvatar.spriteY = -1;
                    dlg.queuedAvatar.panelFrameId = 30;
                    dlg.queuedAvatar.frameStart = 31;
                    dlg.queuedAvatar.frameEnd = 180;
                    break;
                case 4:
                    dlg.queuedAvatar.animState = 0;
                    dlg.queuedAvatar.spriteX = 32;
                    dlg.queuedAvatar.spriteY = -1;
                    dlg.queuedAvatar.panelFrameId = 34;
                    dlg.queuedAvatar.frameStart = 35;
                    dlg.queuedAvatar.frameEnd = 6;
                    break;
                case 5:
                    dlg.queuedAvatar.animState = 0;
                    dlg.queuedAvatar.spriteX = 36;
                    dlg.queuedAvatar.spriteY = -1;
                    dlg.queuedAvatar.panelFrameId = 38;
                    dlg.queuedAvatar.frameStart = 39;
                    dlg.queuedAvatar.frameEnd = 7;
                    break;
                }
            } else if (phase == 4) {
                byte waitTime = buf.input().readByte();
                // A zero wait sets readyFlag and any other value sets waitingFlag; neither flag is
                // cleared here.
                if (waitTime == 0) {
                    dlg.readyFlag = true;
                } else {
                    dlg.waitingFlag = true;
                }
            } else if (phase == 6) {
                String text = buf.input().readUTF();
                dlg.addLines(text);
            } else if (phase == 0) {
                dlg.queueIndex = buf.input().readShort();
            }
            // update runs for every phase, including those with no payload, such as 1, 2 or 5.
            dlg.update(phase);
        } catch (Exception ex) {
        }
    }
    
    /** Sets the nickname text on an actor. */
    
    public static void handleSetNickname(PacketBuffer buf) {
        try {
            short actorId = buf.input().readShort();
            Actor player = Actor.findActor((int) actorId, (byte) 2);
            // Returns before the name is read, so a missing actor leaves the string in the stream.
            if (player == null) return;
            player.nameText = buf.input().readUTF();
        } catch (Exception ex) {
        }
    }
    
    /** Shows a popup dialog. */
    
    public static void handleOpenPopup(PacketBuffer buf) {
        try {
            String text = buf.input().readUTF();
            // The popup is built at 0, 0 with style 7 and shown through BaseScreen2.
            Popup popup = new Popup(text, 0, 0, 7);
            BaseScreen2.show(popup);
        } catch (Exception ex) {
        }
    }
    
    /** Rebuilds the local item slot list. */
    
    public static void handleInventoryUpdate(PacketBuffer buf) {
        try {
            /* Clear current bonus before rebuilding inventory */
            LocalPlayer.bonusBase = 0;
            ((Unit) World.player).itemList.clear();
            byte count = buf.input().readByte();
            for (int k = 0; k < count; k++) {
                // Java evaluates arguments left to right, so the type byte is read before the
                // value short, matching the wire order.
                ItemSlot2 slot = new ItemSlot2(
                        buf.input().readByte(), buf.input().readShort());
                ((Unit) World.player).itemList.add(slot);
                // With several type-25 slots, the last one read sets the bonus.
                if (slot.type == 25) {
                    LocalPlayer.bonusBase = (short) slot.value;
                }
            }
            // Recalculated once, after the whole list is rebuilt.
            LocalPlayer.updateBonus();
        } catch (Exception ex) {
        }
    }
    
    /** Sets player seed and position. */
    
    public static void handleCoordinates(PacketBuffer buf) {
        try {
            // Three ints in order: map seed, then x, then y.
            World.player.mapSeed = buf.input().readInt();
            ((Actor) World.player).position[0] = buf.input().readInt();
            ((Actor) World.player).position[1] = buf.input().readInt();
        } catch (Exception ex) {
        }
    }
    
    /** Opens and updates the item action panel. */
    
    public static void handleQuestAction(PacketBuffer buf) {
        try {
            byte actionType = buf.input().readByte();
            // Every action other than 0 is dropped while no panel exists, leaving the rest of the
            // packet unread.
            if (actionType != 0 && ItemActionPanel.instance == null) return;
            if (actionType == 0) {
                byte panelType = buf.input().readByte();
                // Action 0 replaces any existing panel with a new one of the given type and enters
                // it from the menu screen.
                ItemActionPanel.instance = new ItemActionPanel(panelType, -1);
                ItemActionPanel.instance.enter(Game.menuScreen);
            } else if (actionType == 1) {
                boolean useSecondSlot = false;
                short kind = buf.input().readShort();
                byte category = buf.input().readByte();
                // Panel types 1, 10 and 11 route items of any category but 3 to the second slot.
                if (ItemActionPanel.instance.panelType
                        == 1 ||
                    ItemActionPanel.instance.panelType
                        == 10 ||
                    ItemActionPanel.instance.panelType
                        == 11) {
                    if (category != 3) useSecondSlot = true;
                }
                // The amount is read after the category check, matching the wire order kind,
                // category, amount.
                short newAmount = buf.input().readShort();
                Item existingItem = Item.findByCategory(
                        category, kind,
                        LocalPlayer.inventory);
                if (existingItem != null) {
                    byte slotType = existingItem.slotT;
                    // Category 3 keeps its slot type; any other category is forced to 5. Example:
                    // category 2, kind 40, amount 3 on panel type 10 puts Item(2, 40, index, 3, 5,
                    // plus) in slot 1.
                    if (category != 3) slotType = (byte) 5;
                    Item updated = new Item(category, existingItem.kind,
                            existingItem.index, newAmount, slotType,
                            existingItem.plus);
                    updated.hasExtra = existingItem.hasExtra;
                    ActionSlots.slots[useSecondSlot ? 1 : 0] = updated;
                }
                // Refreshed even when the item was not found in the inventory and no slot changed.
                ItemActionPanel.instance.refreshState();
            } else if (actionType == 2) {
                short kind = buf.input().readShort();
                byte category = buf.input().readByte();
                // Clears every slot whose kind and category both match, not just the first.
                for (int i2 = 0; i2 < ActionSlots.slots.length; i2++) {
                    if (ActionSlots.slots[i2] != null &&
                        ActionSlots.slots[i2].kind == kind &&
                        ActionSlots.slots[i2].category == category) {
                        ActionSlots.slots[i2] = null;
                    }
                }
            } else if (actionType == 3) {
                String notice = buf.input().readUTF();
                Game.showNotice(notice);
            } else if (actionType == 4) {
                String prompt = buf.input().readUTF();
                // Actions 4, 6, 7 and 25 follow one pattern: reset the panel, set its message, set
                // mode 1.
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = prompt;
                ItemActionPanel.instance.mode = 1;
            } else if (actionType == 5) {
                String question = buf.input().readUTF();
                // Reset happens before the item fields are read, so the panel is cleared even if
                // they fail.
                ItemActionPanel.instance.reset();
                /* Skip an unused short before the item data */
                buf.input().readShort();
                short itemKind = buf.input().readShort();
                short itemAmount = buf.input().readShort();
                byte itemCategory = buf.input().readByte();
                Item source = Item.findByCategory(
                        itemCategory, itemKind,
                        LocalPlayer.inventory);
                if (source != null) {
                    // Slot 1 gets a locked copy only when the item exists and the amount is
                    // positive; otherwise it is left as reset made it.
                    if (itemAmount > 0) {
                        Item swap = new Item(itemCategory, source.kind,
                                source.index, itemAmount,
                                source.slotT, source.plus);
                        swap.isLocked = true;
                        ActionSlots.slots[1] = swap;
                    }
                }
                ItemActionPanel.instance.message = question;
                ItemActionPanel.instance.mode = 1;
            } else if (actionType == 6) {
                String notice = buf.input().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = notice;
                ItemActionPanel.instance.mode = 1;
            } else if (actionType == 7) {
                String notice = buf.input().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = notice;
                ItemActionPanel.instance.mode = 1;
            } else if (actionType == 20 || actionType == 21
                    || actionType == 22 || actionType == 23) {
                String feedback = buf.input().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = feedback;
                // Actions 20 and 22 use mode 1; 21 and 23 use mode 3.
                if (actionType == 20 || actionType == 22) {
                    ItemActionPanel.instance.mode = 1;
                } else {
                    ItemActionPanel.instance.mode = 3;
                }
            } else if (actionType == 25) {
                String text = buf.input().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = text;
                ItemActionPanel.instance.mode = 1;
            } else if (actionType == 28 || actionType == 29) {
                boolean replacing = false;
                // Action 29 fills slot 1 and action 28 fills slot 0.
                if (actionType == 29) {
                    replacing = true;
                }
                short kind = buf.input().readShort();
                byte category = buf.input().readByte();
                short stackCount = buf.input().readShort();
                byte option = buf.input().readByte();
                Item reward = Item.findByCategory(
                        category, kind, LocalPlayer.inventory);
                if (reward != null) {
                    byte slotType = reward.slotT;
                    if (category != 3) slotType = (byte) 5;
                    Item added = new Item(category, reward.kind,
                            reward.index, stackCount, slotType,
                            reward.plus);
                    ActionSlots.slots[replacing ? 1 : 0] = added;
                }
                // The percent is set from the option byte even when the item was not found.
                ItemActionPanel.instance.percent = option;
            } else if (actionType == 25) {
                String text = buf.input().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = text;
                ItemActionPanel.instance.mode = 1;
            } else if (actionType == 27 || actionType == 30) {
                String text = buf.input().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = text;
                // Action 30 uses mode 3; action 27 uses mode 1.
                if (actionType == 30) {
                    ItemActionPanel.instance.mode = 3;
                } else {
                    ItemActionPanel.instance.mode = 1;
                }
            } else if (actionType == 31) {
                String text = buf.input().readUTF();
                // The target id follows the text on the wire and is assigned before reset is
                // called.
                ItemActionPanel.instance.targetId = buf.input().readShort();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = text;
                ItemActionPanel.instance.mode = 1;
            } else if (actionType == 32) {
                String text = buf.input().readUTF();
                ItemActionPanel.instance.reset();
                ItemActionPanel.instance.message = text;
                // Action 32 uses mode 3, like 21, 23 and 30.
                ItemActionPanel.instance.mode = 3;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /** Shows a timed system message. */
    
    public static void handleSystemMessage(PacketBuffer buf) {
        try {
            // Arguments are evaluated left to right, so the text is read before the short.
            Game.showMessage(buf.input().readUTF(), true,
                    buf.input().readShort(), null);
        } catch (Exception ex) {
        }
    }
    
    /** Sets Config.viewOffsetX and viewOffsetY. */
    
    public static void setViewOffset(PacketBuffer buf) {
        try {
            // Both offsets are signed bytes, each in the range -128 to 127.
            Config.viewOffsetX = buf.input().readByte();
            Config.viewOffsetY = buf.input().readByte();
        } catch (Exception ex) {
        }
    }
    
    /** Updates an actor's charge value. */
    
    public static void handleEntityValueUpdate(PacketBuffer buf) {
        try {
            byte updateType = buf.input().readByte();
            // Only type 1 is handled; other types return after reading just the type byte.
            if (updateType != 1) return;
            short actorId = buf.input().readShort();
            byte protoType = buf.input().readByte();
            int value = buf.input().readInt();
            Actor target = Actor.findActor((int) actorId, protoType);
            if (target == null) return;
            if (target == World.player &&
                LocalPlayer.busyState == 0) {
                // Marking the local player busy here makes autoSaveIfIdle skip its flush until
                // busyState returns to zero or below.
                LocalPlayer.busyState = 1;
            }
            target.chargeValue = value;
            // The new value is stamped with the current Game.clock.
            target.stateFlag = Game.clock;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /** Updates the friend list. */
    
    public static void handleFriendList(PacketBuffer buf) {
        try {
            byte subtype = buf.input().readByte();
            friendListId = buf.input().readShort();
            if (subtype == 0) {
                // Subtype 0 rebuilds the list from scratch: each entry is an id, a name and a
                // short.
                FriendDialog.selfListed = false;
                FriendDialog.friends.clear();
                String categoryTitle = buf.input().readUTF();
                byte entryCount = buf.input().readByte();
                for (int i = 0; i < entryCount; i++) {
                    short friendId = buf.input().readShort();
                    Friend friend = new Friend(friendId);
                    // setInfo's arguments are evaluated left to right, so the name is read before
                    // the short.
                    friend.setInfo(buf.input().readUTF(), buf.input().readShort(),
                            (byte)0, (byte)0);
                    // Only the first entry is given state 1 and checked against the local player's
                    // id for selfListed.
                    if (i == 0) {
                        friend.state = 1;
                        /* Mark local player as listed if own ID matches */
                        if (friend.id == ((Actor) World.player).id) {
                            FriendDialog.selfListed = true;
                        }
                    }
                    FriendDialog.friends.add(friend);
                }
                // A new dialog is created over the rebuilt list each time and opened on the menu
                // screen with -4.
                FriendDialog.instance = new FriendDialog(
                        (byte) -4, FriendDialog.friends,
                        categoryTitle);
                FriendDialog.instance.open(Game.menuScreen);
            } else if (subtype == 1) {
                // Subtype 1 sets state 1 on the first friend with a matching id; subtype 3 does
                // the same with state 2.
                short targetId = buf.input().readShort();
                if (FriendDialog.friends != null) {
                    for (int i = 0; i < FriendDialog.friends.size(); i++) {
                        Friend f = (Friend)
                                FriendDialog.friends.get(i);
                        if (f.id == targetId) {
                            f.state = 1;
                            break;
                        }
                    }
                }
            } else if (subtype == 2) {
                String text = buf.input().readUTF();
                // Subtype 2 clears the list, moves to the menu screen if it is not current, then
                // shows the text.
                FriendDialog.friends.clear();
                if (Game.currentScreen != Game.menuScreen) {
                    Game.menuScreen.show();
                }
                Game.showNotice(text);
            } else if (subtype == 3) {
                short targetId = buf.input().readShort();
                if (FriendDialog.friends != null) {
                    for (int i = 0; i < FriendDialog.friends.size(); i++) {
                        Friend f = (Friend)
                                FriendDialog.friends.get(i);
                        if (f.id == targetId) {
                            f.state = 2;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    
    /** Handles the resource download phases. */
    
    public static void handleResourceLoad(PacketBuffer buf) {
        try {
            byte recType = buf.input().readByte();
            if (recType == 0) {
                /* Read the images, then the total byte count */
                byte count = buf.input().readByte();
                Pet.setState((byte)0);
                menuItems = new GameImage[count];
                for (int j = 0; j < count; j++) {
                    int size = buf.input().readInt();
                    if (size < 0 || size > buf.input().available()) {
                        throw new EOFException();
                    }
                    byte[] sprite = new byte[size];
                    buf.input().read(sprite);
                    menuItems[j] = GameImage.fromBytes(sprite);
                }
                // The total is read after all images, and progress restarts at zero with the
                // version stamped from Game.clock.
                Pet.totalBytes = buf.input().readInt();
                Pet.version = Game.clock;
                LocalPlayer.lastAction = -1;
                Pet.progress = 0;
            } else if (recType == 1) {
                // Types 1 and 2 drop the images, show loading or failure text and set Pet state 1
                // or 2 to match.
                menuItems = null;
                Images.showText(Strings.loadingText, Fonts.defaultFont);
                LocalPlayer.lastAction = -1;
                Pet.setState((byte)1);
            } else if (recType == 2) {
                menuItems = null;
                Images.showText(Strings.loadFailedText, Fonts.defaultFont);
                LocalPlayer.lastAction = -1;
                Pet.setState((byte)2);
            } else if (recType == 3) {
                /* Same format as type 0, but sets the player's move mode instead of the state */
                byte count = buf.input().readByte();
                // Type 3 has the same layout as type 0 but sets moveMode 1 and leaves Pet's state
                // untouched.
                World.player.moveMode = 1;
                menuItems = new GameImage[count];
                for (int j = 0; j < count; j++) {
                    int size = buf.input().readInt();
                    if (size < 0 || size > buf.input().available()) {
                        throw new EOFException();
                    }
                    byte[] sprite = new byte[size];
                    buf.input().read(sprite);
                    menuItems[j] = GameImage.fromBytes(sprite);
                }
                Pet.totalBytes = buf.input().readInt();
                Pet.version = Game.clock;
                LocalPlayer.lastAction = -1;
                Pet.progress = 0;
            } else if (recType == 5) {
                menuItems = null;
                Images.showText(Strings.savingText, Fonts.defaultFont);
                LocalPlayer.lastAction = -1;
                // Type 5 sets phase 3 on EventScene for screen type 8 or on Tutorial for screen
                // type 12; other screen types get only the text.
                if (Config.screenType == 8) {
                    EventScene.setPhase((byte)3);
                } else if (Config.screenType == 12) {
                    Tutorial.setPhase((byte)3);
                }
            } else if (recType == 4) {
                menuItems = null;
                Images.showText(Strings.savedText, Fonts.defaultFont);
                LocalPlayer.lastAction = -1;
                // Type 4 sets EventScene phase 2 whatever the screen type; unlisted types such as
                // 6 do nothing after the type byte.
                EventScene.setPhase((byte)2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
