/*
 * Static handlers each read one server message from a PacketBuffer's input stream and apply it to
 * shared client state: screens, actors, panels, trade slots in Session.items, the friend list and
 * a downloaded image set. Every readX call advances the stream, so each handler's read order must
 * match the server's write order exactly, and a branch that returns early leaves the rest of the
 * packet unread. Exceptions are caught inside each handler, either ignored or printed, so a short
 * or malformed packet keeps whatever was applied before the failure. The static fields below carry
 * state from one handler to other code.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketHandler extends Assets {   
    public short value = 0;
    public static byte mode;
    /**
     * Id of the most recent sprite built by handleSpawnObjects; after a batch it holds the last
     * record's id, and it stays unchanged when the count byte is zero or negative.
     */
    public static int lastSpawnId;
    /**
     * Replaced by storeRawData with every byte still left in that packet's stream.
     */
    private static byte[] rawData;
    /**
     * Overwritten by every friend-list packet, whatever its op code, because the id is read before
     * the op is examined.
     */
    public static short friendListId;
    /**
     * Image set built by handleResourcePack kinds 0 and 3 and set back to null by kinds 1, 2, 4
     * and 5.
     */
    public static ImageData[] entries;
	
	/**
	 * Always reads a result byte and a message. Result 0 also carries a zone id, so the packet's
	 * shape depends on the result. Result 1 leaves the main screen for the menu, result 2 only
	 * shows the message, and any other value shows nothing.
	 */
	public static void handleLoginResult(PacketBuffer packet)
	{
		try
		{
			byte result = packet.getInputStream().readByte();
			String message = packet.getInputStream().readUTF();
			
			if (result == 0)
			{
				Game.showMessage(message);
				short zoneId = packet.getInputStream().readShort();
				// Queues an item of kind 4 with id -1 for the zone. The selection flag is raised
				// only while the main screen is visible.
				ItemGridPanel2.pendingItem = new Item((byte) 4, (short)-1, zoneId);
				if (Game.screen == Game.mainScreen)
					ItemGridPanel2.pendingSelect = true;
				return;
			}
			
			if (result == 1)
			{
				if (Game.screen == Game.mainScreen) Game.menuScreen.enter();

				Game.showMessage(message); return;
			}
			if (result != 2) return;
			else Game.showMessage(message); return;
		}
		catch (Exception ex) {}
	}

    /**
     * The only instance handler, because it registers this object as the menu item's listener. The
     * text is read only when a live type-2 actor has the id, so for an unknown or dead actor the
     * rest of the packet is skipped.
     */
    public final void handleDialogText(PacketBuffer packet)
	{
        try
		{
			short i = packet.getInputStream().readShort();
			Actor actor = Actor.findActor(i, (byte) 2);
			if (actor != null && !actor.dead)
			{
				String tmp = packet.getInputStream().readUTF();
				// Pages are separated by backspace characters, and the index is reset so the
				// dialog opens on the first page.
				Actor.lines = Fonts.splitLines(tmp, "\b");
				Actor.lineIndex = 0;
				ObjectList items = new ObjectList();
				items.add(new MenuItem(Strings.dialogLabel, 3, i, this));
				Game.dialogScreen.openDialog(items, Actor.lines[0], i, (byte) 2, true, 2, false);
			}
        }
		catch (Exception e) {}
        
    }
	
	/**
	 * A status of zero or less ends battle mode and plays an effect 70 units above the player. A
	 * positive status halts movement, enters battle mode, resets ghost input and posts a chat note
	 * with an image.
	 */
	public static void handleLogoutResponse(PacketBuffer packet)
	{
		try
		{
			byte status = packet.getInputStream().readByte();
			if (status <= 0)
			{
				Player.inBattle = false;
				GameScreen.addEffect((short) 84, 0, GameScreen.gameState.posX, GameScreen.gameState.posY - 70, (byte) GameScreen.gameState.bodyState, GameScreen.gameState);
				ImageLoader.soundPlayer.play("999");
				return;
			}
			ImageLoader.soundPlayer.play("999");
			GameScreen.gameState.resetMovement();
			Player.inBattle = true;
			Player.ghostInput.reset();
			String msg = Strings.chatTitle;
			
			ChatMessage note = new ChatMessage(msg, (byte)0);
			Object nullVar = null;
			note.setImage(Assets.load(0));
			ClientState.showChat(note);
			ImageLoader.playEffect((short) 999, ImageLoader.soundPlayer, (short)9000);
			return;
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Each record has three shorts for the Inventory constructor, then a signed count byte and
	 * that many shorts of extra data. A count above 127 reads as negative, so the loop body or the
	 * extra array is skipped.
	 */
	public static void handleSpawnObjects(PacketBuffer packet)
	{
		try
		{
			byte count = packet.getInputStream().readByte();
			for (int i = 0; i < count; i++)
			{
				Inventory sprite = new Inventory(packet.getInputStream().readShort(), packet.getInputStream().readShort(), packet.getInputStream().readShort(), 0, (byte) 2);
				lastSpawnId = sprite.id;
				byte visCount = packet.getInputStream().readByte();
				// With a zero count, extra keeps whatever the constructor gave it.
				if (visCount > 0)
				{
					short[] items = new short[visCount];
					for (int j = 0; j < items.length; j++)
						items[j] = packet.getInputStream().readShort();
					sprite.extra = items;
				}
				GameScreen.addSprite(sprite, false);
			}
			// While the player is mounted, the first boat sprite whose uniqueId equals the mount's
			// is removed; at most one boat goes, because of the break.
			if (GameScreen.gameState.mount != null)
			{
				for (int i = 0; i < GameScreen.vecBoat.size(); i++)
				{
					Inventory boat = (Inventory) GameScreen.vecBoat.get(i);
					if (((Actor)boat).uniqueId == ((Actor) GameScreen.gameState.mount).uniqueId)
					{
						GameScreen.removeSprite(boat);
						break;
					}
				}
			}
			GameMath.formatTime(Config.settings[3]);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

    /**
     * Flushes the network only when Player.busy is zero or less and the player has no pending
     * actions. handleBuffUpdate can set busy to 1, which blocks the flush here.
     */
    public static void flushIfIdle()
	{
		try
		{
            if (Player.busy > 0 || GameScreen.gameState.pendingActions != 0) return;
			Network.getInstance().flush();
        }
		catch (Exception ex) {}
    }

    /**
     * Sizes the buffer from available(), so it copies whatever follows in the current packet.
     */
    public static void storeRawData(PacketBuffer packet)
	{
        try
		{
			rawData = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(rawData);
        }
		catch (Exception ex) {}
    }

	/**
	 * Writes the username plus the save-flags byte to the first-login record before deleting the
	 * stored user/password and last-user records, then blanks the login fields and
	 * Refresher.lastUser.
	 */
	public static void clearSavedCredentials(PacketBuffer packet)
	{
		try
		{
			String user = packet.getInputStream().readUTF();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(user);
			dos.writeByte((byte) Game.saveFlags);
			GameMath.saveData("MAIN_frist_login", bos.toByteArray());
			dos.close();
			GameMidlet.deleteRecord("MAIN_user_pass");
			Game.loginPanel.userField.setText("");
			Game.loginPanel.passField.setText("");
			GameMidlet.deleteRecord("MAIN_user_last");
			Refresher.lastUser = "";
        }
		catch (Exception ex) {}
    }

	/**
	 * Reads an id, a title and a signed count of option strings. A negative count throws
	 * NegativeArraySizeException, which is printed, and no menu opens.
	 */
	public static void handleOptionList(PacketBuffer packet)
	{
		try
		{
			short id = packet.getInputStream().readShort();
			String title = packet.getInputStream().readUTF();
			byte count = packet.getInputStream().readByte();
			String[] options = new String[count];
			for (int i = 0; i < options.length; i++)
				options[i] = packet.getInputStream().readUTF();
			Game.pendingChoice = Game.openOptionMenu(options, title, id);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * The counterpart of clearSavedCredentials: it stores the received credentials, deletes the
	 * first-login record and shows user and password on separate lines under the login title.
	 */
	public static void showLoginMessage(PacketBuffer packet)
	{
		try
		{
			String user = packet.getInputStream().readUTF();
			String pass = packet.getInputStream().readUTF();
			Refresher.saveCredentials(user, pass);
			GameMidlet.deleteRecord("MAIN_frist_login");
			Game.showMessage(new StringBuffer(String.valueOf(Strings.loginTitle)).append("\n").append(Strings.userLabel).append(": ").append(user).append("\n").append(Strings.passLabel).append(": ").append(pass).toString());
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * The id and action are read even when the main screen is not shown; they reach the panels
	 * only while it is.
	 */
	public static void handleEntityAction2(PacketBuffer packet)
	{
		try
		{
			short id = packet.getInputStream().readShort();
			byte action = packet.getInputStream().readByte();
			if (Game.screen == Game.mainScreen)
			{
				for (int i = 0; i < Game.mainScreen.panels.size(); i++)
				{
					Panel4 p = (Panel4) Game.mainScreen.panels.get(i);
					p.onEvent(id, action);
				}
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * Type codes 0 to 3 select the item, skill, buff or quest panel. Any other type consumes the
	 * uid and does nothing.
	 */
	public static void handleRemoveEntity(PacketBuffer packet)
	{
		try
		{
			byte type = packet.getInputStream().readByte();
			int uid = packet.getInputStream().readInt();
			if (type == 0) Panel4.itemPanel.remove(uid);
			if (type == 1) Panel4.skillPanel.remove(uid);
			if (type == 2) Panel4.buffPanel.remove(uid);
			if (type != 3) return;
			else Panel4.questPanel.remove(uid); return;
		}
		catch (Exception ex) {}
	}
	
	public static void handleItemUpdate(PacketBuffer packet)
	{
		try
		{
			// The short is widened to int for the lookup. If no actor matches, the item list is
			// left unread.
			int id = packet.getInputStream().readShort();
			byte source = packet.getInputStream().readByte();
			Actor actor = Actor.findActor(id, source);
			
			if (actor != null)
			{
				byte count = packet.getInputStream().readByte();
				short[] items = new short[count];
				for (int i = 0; i < items.length; i++)
					items[i] = packet.getInputStream().readShort();
				actor.equipment = items;
				// The items are copied onto the mount only when the mount's uniqueId equals the
				// actor's own.
				if (actor.mount != null && ((Actor)actor.mount).uniqueId == actor.uniqueId)
					actor.mount.applyItems(items, actor.slot);
				if (Game.screen == Game.mainScreen)
				{
					for (int i = 0; i < Game.mainScreen.panels.size(); i++)
					{
						Panel4 pp = (Panel4) Game.mainScreen.panels.get(i);
						pp.refresh();
					}
				}
			}
		}
		catch (Exception ex) {}
	}

    /**
     * Sends action 3 only when a target is selected (index 0 or more), but always clears the
     * message box flag.
     */
    public static void resetPending()
	{
        if (ActorList.targetIndex >= 0)
		{
            Network.getInstance().sendAction((byte) 3);
        }
       	MessageBox.shown = false;
    }
	
	/**
	 * Creates the CallDialog singleton on first use, so actions 4, 6 and 0 can write to it
	 * directly. Whatever the action, including unknown codes, setState receives it last.
	 */
	public static void handleQuestUpdate(PacketBuffer packet)
	{
		try
		{
			byte action = packet.getInputStream().readByte();
			if (CallDialog.instance == null)
				CallDialog.instance = new CallDialog();
			if (action == 3)
			{
				String name = packet.getInputStream().readUTF();
				byte kind = packet.getInputStream().readByte();
				// Action 3 builds a placeholder ship holding only a name and kind. Kinds outside 1
				// to 5 keep the constructor's animation values.
				OtherPlayerShip ship = new OtherPlayerShip((short) 0, (byte) 0, name, 0, 0);
				((Actor) ship).kind = kind;
				CallDialog.instance.target = ship;
				CallDialog dialog = CallDialog.instance;
				// animation frames depend on the kind of the target
				switch (((Actor) dialog.target).kind)
				{
					case 1:
						((Actor) dialog.target).flagValue = 0;
						dialog.target.animStart = 0x00000001;
						dialog.target.animEnd = 0xFFFFFFFF;
						dialog.target.frameIndex = 0x00000003;
						((Actor) dialog.target).frameEnd = 0x00000004;
						dialog.target.frameCount = 0xFFFFFFFF;
					break;
					case 2:
						((Actor) dialog.target).flagValue = 0;
						dialog.target.animStart = 0x00000018;
						dialog.target.animEnd = 0xFFFFFFFF;
						dialog.target.frameIndex = 0x0000001A;
						((Actor) dialog.target).frameEnd = 0x0000001B;
						dialog.target.frameCount = 0x00000005;
					break;
					case 3:
						((Actor) dialog.target).flagValue = 0;
						dialog.target.animStart = 0x0000001C;
						dialog.target.animEnd = 0xFFFFFFFF;
						dialog.target.frameIndex = 0x0000001E;
						((Actor) dialog.target).frameEnd = 0x0000001F;
						dialog.target.frameCount = 0x000000B4;
					break;
					case 4:
						((Actor) dialog.target).flagValue = 0;
						dialog.target.animStart = 0x00000020;
						dialog.target.animEnd = 0xFFFFFFFF;
						dialog.target.frameIndex = 0x00000022;
						((Actor) dialog.target).frameEnd = 0x00000023;
						dialog.target.frameCount = 0x00000006;
					break;
					case 5:
						((Actor) dialog.target).flagValue = 0;
						dialog.target.animStart = 0x00000024;
						dialog.target.animEnd = 0xFFFFFFFF;
						dialog.target.frameIndex = 0x00000026;
						((Actor) dialog.target).frameEnd = 0x00000027;
						dialog.target.frameCount = 0x00000007;
					break;
				}
			}
			else if (action == 4)
			{
				byte side = packet.getInputStream().readByte();
				// Side 0 marks the left participant ready; any other value marks the right one.
				if (side == 0)
					CallDialog.instance.leftReady = true;
				else
					CallDialog.instance.rightReady = true;
			}
			else if (action == 6)
			{
				String txt = packet.getInputStream().readUTF();
				CallDialog.instance.setMessage(txt);
			}
			else if (action == 0)
			{
				CallDialog.instance.level = packet.getInputStream().readShort();
			}
			CallDialog.instance.setState(action);
		}
		catch (Exception ex) {}
	}
	
	/**
	 * The name is read only when a type-2 actor has the id.
	 */
	public static void handleOwnerName(PacketBuffer packet)
	{
		try
		{
			short id = packet.getInputStream().readShort();
			Actor actor = Actor.findActor(id, (byte) 2);
			if (actor == null) return;
			actor.ownerName = packet.getInputStream().readUTF();
		}
		catch (Exception ex) {}
	}

	public static void handleInfoDialog(PacketBuffer packet)
	{
		try
		{
			String text = packet.getInputStream().readUTF();
			FloatingEffect overlay = new FloatingEffect(text, 0, 0, 7);
			MessageBox.show(overlay);
		}
		catch (Exception ex) {}
    }
	
	/**
	 * Clears hpBonusTemp and the attribute list first, so the list is replaced rather than
	 * appended. If several kind-25 attributes arrive, the last one's value wins. A read failure
	 * leaves a partial list and skips updateHpBonus.
	 */
	public static void handleInventoryRefresh(PacketBuffer packet)
	{
		try
		{
			Player.hpBonusTemp = 0;
			((Monster3)GameScreen.gameState).attributes.clear();
			byte count = packet.getInputStream().readByte();
			for (int i = 0; i < count; i++)
			{
				Attribute stat = new Attribute(packet.getInputStream().readByte(), packet.getInputStream().readShort());
				((Monster3)GameScreen.gameState).attributes.add(stat);
				if (stat.kind == 25) Player.hpBonusTemp = (short) stat.value;
			}
			Player.updateHpBonus();
		}
		catch (Exception ex) {}
	}
	
	public static void handleStatsUpdate(PacketBuffer packet)
	{
		try
		{
			// Gold, stats[0] and stats[1] are read in that fixed order as ints.
			GameScreen.gameState.gold = packet.getInputStream().readInt();
			((Actor) GameScreen.gameState).stats[0] = packet.getInputStream().readInt();
			((Actor) GameScreen.gameState).stats[1] = packet.getInputStream().readInt();
		}
		catch (Exception ex) {}
	}

	public static void handleNpcDialog(PacketBuffer packet)
	{
        try
		{
			byte action = packet.getInputStream().readByte();
			// Only action 0 creates the panel; every other action is dropped, unread, while no
			// panel exists.
			if (action != 0 && ItemUsePanel.instance == null) return;
			if (action == 0)
			{
				byte extra = packet.getInputStream().readByte();
				ItemUsePanel.instance = new ItemUsePanel(extra, -1);
				ItemUsePanel.instance.open(Game.menuScreen);
			}
			else if (action == 1)
			{
				int bonusOffset = 0;
				short idx = packet.getInputStream().readShort();
				byte type = packet.getInputStream().readByte();
				// Picks the Session.items slot: for example panel mode 10 with type 2 writes slot
				// 1, and type 3 writes slot 0.
				if ((ItemUsePanel.instance.mode == 1 || ItemUsePanel.instance.mode == 10 || ItemUsePanel.instance.mode == 11) && type != 3) bonusOffset = 1;
				short qty = packet.getInputStream().readShort();
				Item found = Item.findItem(type, idx, Player.inventory);
				if (found != null)
				{
					byte slot = found.slotIndex;
					// Only type 3 keeps the inventory slot index; every other type is shown in
					// slot 5.
					if (type != 3) slot = 5;
					Item copy = new Item(type, found.itemId, found.typeId, qty, slot, found.enhanceLevel);
					copy.hasBonus = found.hasBonus;
					Session.items[bonusOffset] = copy;
				}
				// The marker is updated even when the item was not found in the inventory.
				ItemUsePanel.instance.updateMarker();
			}
			else if (action == 2)
			{
				short rm = packet.getInputStream().readShort();
				byte cat = packet.getInputStream().readByte();
				// Clears every slot holding that item id in that category, not just the first.
				for (int i = 0; i < Session.items.length; i++)
					if (Session.items[i] != null && Session.items[i].itemId == rm && Session.items[i].category == cat)
						Session.items[i] = null;
			}
			else if (action == 3)
			{
				String msg = packet.getInputStream().readUTF();
				Game.showMessage(msg);
			}
			else if (action == 4)
			{
				String confirm = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = confirm;
				ItemUsePanel.instance.stage = 1;
			}
			else if (action == 5)
			{
				String q = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				// This short is read only to advance the stream; its value is discarded.
				packet.getInputStream().readShort();
				int lockOffset = 0;
				short blackId = packet.getInputStream().readShort();
				short mpNeed = packet.getInputStream().readShort();
				byte bt = packet.getInputStream().readByte();
				Item master = Item.findItem(bt, blackId, Player.inventory);
				// The locked item goes to slot 1 only when the inventory holds it and the required
				// amount is positive.
				if (master != null && mpNeed > 0)
				{
					Item shown = new Item(bt, master.itemId, master.typeId, mpNeed, master.slotIndex, master.enhanceLevel);
					shown.isLocked = true;
					Session.items[1] = shown;
				}
				ItemUsePanel.instance.message = q;
				ItemUsePanel.instance.stage = 1;
			}
			else if (action == 6)
			{
				String n = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = n;
				ItemUsePanel.instance.stage = 1;
			}
			else if (action == 7)
			{
				String r = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = r;
				ItemUsePanel.instance.stage = 1;
			}
			else if (action == 20 || action == 21 || action == 22 || action == 23)
			{
				String ask = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = ask;
				// Actions 21 and 23 set stage 3; actions 20 and 22 set stage 1.
				if (action != 20 && action != 22)
					ItemUsePanel.instance.stage = 3;
				else
					ItemUsePanel.instance.stage = 1;
			}
			else if (action == 0x19)
			{
				String act = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = act;
				ItemUsePanel.instance.stage = 1;
			}
			else if (action == 0x1C || action == 0x1D)
			{
				int setOffset = 0;
				// Action 0x1C fills slot 0 and 0x1D fills slot 1. The chance is stored even when
				// the item is missing.
				if (action == 0x1D) setOffset = 1;
				short sid = packet.getInputStream().readShort();
				byte stype = packet.getInputStream().readByte();
				short newQty = packet.getInputStream().readShort();
				byte chance = packet.getInputStream().readByte();
				Item target = Item.findItem(stype, sid, Player.inventory);
				if (target != null)
				{
					byte matIdx = target.slotIndex;
					if (stype != 3) matIdx = 5;
					Item repl = new Item(stype, target.itemId, target.typeId, newQty, matIdx, target.enhanceLevel);
					Session.items[setOffset] = repl;
				}
				ItemUsePanel.instance.chancePercent = chance;
			}
			else if (action == 0x19)
			{
				String act = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = act;
				ItemUsePanel.instance.stage = 1;
			}
			else if (action == 0x1B || action == 0x1E)
			{
				String txt = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = txt;
				// Action 0x1E sets stage 3 and 0x1B sets stage 1.
				if (action == 0x1E)
					ItemUsePanel.instance.stage = 3;
				else
					ItemUsePanel.instance.stage = 1;
			}
			else if (action == 0x1F)
			{
				String pay = packet.getInputStream().readUTF();
				// The item id is stored before refresh runs, so refresh can already see it.
				ItemUsePanel.instance.pendingItemId = packet.getInputStream().readShort();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = pay;
				ItemUsePanel.instance.stage = 1;
			}
			else if (action == 0x20)
			{
				String off = packet.getInputStream().readUTF();
				ItemUsePanel.instance.refresh();
				ItemUsePanel.instance.message = off;
				ItemUsePanel.instance.stage = 3;
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
    }

	
	public static void handleSystemMessage(PacketBuffer packet)
	{
		try
		{
			String text = packet.getInputStream().readUTF();
			short code = packet.getInputStream().readShort();
			Game.showMessage(text, true, code, null);
		}
		catch (Exception ex) {}
	}
	
	public static void handleScreenSize(PacketBuffer packet)
	{
		try
		{
			// Both dimensions are signed bytes, so values above 127 arrive negative.
			Config.screenWidth = packet.getInputStream().readByte();
			Config.screenHeight = packet.getInputStream().readByte();
		}
		catch (Exception ex) {}
	}

    public static void handleBuffUpdate(PacketBuffer packet)
	{
		try
		{
			byte n = packet.getInputStream().readByte();
			// Only a record count of exactly 1 is processed; any other count ends the handler
			// unread.
			if (n != 1) return;
			short id = packet.getInputStream().readShort();
			byte type = packet.getInputStream().readByte();
			int val = packet.getInputStream().readInt();
			Actor actor = Actor.findActor(id, type);
			if (actor == null) return;
			// A hit-point change on the player's own actor marks the player busy, which stops
			// flushIfIdle from flushing.
			if (actor == GameScreen.gameState && Player.busy == 0) Player.busy = 1;
			actor.hitPoints = val;
			actor.lastTick = Game.currentTick;
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public static void handleFriendList(PacketBuffer packet)
	{
		try
		{
			byte op = packet.getInputStream().readByte();
			friendListId = packet.getInputStream().readShort();
			// Op 0 rebuilds the list. Each entry is an id, a name and a short, and only the first
			// entry is marked with status 1. If that first entry is the player, hasSelf is set.
			if (op == 0)
			{
				FriendList.hasSelf = false;
				FriendList.entries.clear();
				String title = packet.getInputStream().readUTF();
				byte count = packet.getInputStream().readByte();
				for (int i = 0; i < count; i++)
				{
					short id = packet.getInputStream().readShort();
					Item2 entry = new Item2(id);
					entry.set(packet.getInputStream().readUTF(), packet.getInputStream().readShort(), (byte) 0, (byte) 0);
					if (i == 0)
					{
						entry.status = 1;
						if (entry.id == ((Actor) GameScreen.gameState).uniqueId)
							FriendList.hasSelf = true;
					}
					FriendList.entries.add(entry);
				}
				FriendList.instance = new FriendList((byte)-4, FriendList.entries, title);
				FriendList.instance.open(Game.menuScreen);
			}
			else if (op == 1)
			{
				short target = packet.getInputStream().readShort();
				if (FriendList.entries != null)
				{
					for (int i = 0; i < FriendList.entries.size(); i++)
					{
						Item2 e = (Item2) FriendList.entries.get(i);
						if (e.id == target)
						{
							e.status = 1;
							break;
						}
					}
				}
			}
			else if (op == 2)
			{
				String info = packet.getInputStream().readUTF();
				FriendList.entries.clear();
				// Op 2 empties the list and moves to the menu screen before the message is shown.
				if (Game.screen != Game.menuScreen) Game.menuScreen.enter();
				Game.showMessage(info);
			}
			else if (op == 3)
			{
				short remove = packet.getInputStream().readShort();
				if (FriendList.entries != null)
				{
					for (int j = 0; j < FriendList.entries.size(); j++)
					{
						Item2 r = (Item2) FriendList.entries.get(j);
						if (r.id == remove)
						{
							r.status = 2;
							break;
						}
					}
				}
			}
		}
		catch (Exception ex) {}
	}

    /**
     * Reads an int length prefix and rejects a negative length or one larger than the remaining
     * bytes. For example, a length of 5 with 3 bytes left throws IOException instead of allocating
     * and reading past the packet.
     */
    private static byte[] readBlock(PacketBuffer packet) throws Exception
	{
		int len = packet.getInputStream().readInt();
		if (len < 0 || len > packet.getInputStream().available())
			throw new IOException("invalid block length: " + len);
		byte[] buf = new byte[len];
		packet.getInputStream().read(buf);
		return buf;
	}

    /**
     * The leading byte selects the phase. Kinds 0 and 3 load a set of length-prefixed images, then
     * a total and a start tick, and reset progress. Kind 0 sets Pet status 0, while kind 3 sets
     * packMode instead. If a block fails, the caller's catch prints it and later entries stay
     * null.
     */
    public static void handleResourcePack(PacketBuffer packet)
	{
		try
		{
			byte time = packet.getInputStream().readByte();
			if (time == 0)
			{
				byte count = packet.getInputStream().readByte();
				Pet.setStatus((byte) 0);
				entries = new ImageData[count];
				for (int i = 0; i < count; i++)
				{
					byte[] buf = readBlock(packet);
					entries[i] = ImageData.fromBytes(buf);
				}
				Pet.total = packet.getInputStream().readInt();
				Pet.startTime = Game.currentTick;
				Player.loadProgress = -1;
				Pet.progress = 0;
			}
			else if (time == 1)
			{
				entries = null;
				ClientState.showStatus(Strings.loadingText, Fonts.font);
				Player.loadProgress = -1;
				Pet.setStatus((byte) 1);
			}
			else if (time == 2)
			{
				entries = null;
				ClientState.showStatus(Strings.loadFailed, Fonts.font);
				Player.loadProgress = -1;
				Pet.setStatus((byte) 2);
			}
			else if (time == 3)
			{
				byte parts = packet.getInputStream().readByte();
				GameScreen.gameState.packMode = 1;
				entries = new ImageData[parts];
				for (int i = 0; i < parts; i++)
				{
					byte[] blob = readBlock(packet);
					entries[i] = ImageData.fromBytes(blob);
				}
				Pet.total = packet.getInputStream().readInt();
				Pet.startTime = Game.currentTick;
				Player.loadProgress = -1;
				Pet.progress = 0;
			}
			else if (time == 5)
			{
				entries = null;
				ClientState.showStatus(Strings.leaveText, Fonts.font);
				Player.loadProgress = -1;
				// Zone 8 starts the event scene and zone 12 the tutorial, both with code 3. Other
				// zones only show the leave text.
				if (Config.zoneId == 8)
					EventScene.start((byte) 3);
				else if (Config.zoneId == 12)
					Tutorial.start((byte) 3);
			}
			else if (time == 4)
			{
				entries = null;
				ClientState.showStatus(Strings.leaveDone, Fonts.font);
				Player.loadProgress = -1;
				EventScene.start((byte) 2);
			}
        }
		catch (Exception ex) { ex.printStackTrace(); }
    }
}
