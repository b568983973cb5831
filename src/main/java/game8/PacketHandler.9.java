package game8;

import game8.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketHandler extends Widget {

	public static Bitmap[] boards;
	public short pendingId = 0;
	public static byte mode;
	public static int flags;

	private static byte[] buffer;

	public static short lastTargetId;

	/**
	 * Level 0 reads an extra item id after the text; levels 1 and 2 carry only the text. Unknown
	 * levels read the two fields and do nothing else.
	 */
	public static void handleStatusMessage(Packet packet) {
		try {
			byte level = packet.getInputStream().readByte();
			String text = packet.getInputStream().readUTF();
			if (level == 0) {
				GameState.showMessage(text);
				short itemId = packet.getInputStream().readShort();
				// The pending item is built with type 4 and -1 in the second field. It is
				// reselected later only when the message arrives during gameplay.
				ShopTab.pendingItem = new MainItem((byte) 4, (short) -1, itemId);
				if (GameState.screen == GameState.gameplay)
					ShopTab.reselectPending = true;
			} else if (level == 1) {
				// Leaves gameplay for the menu screen before the message is shown, so the message
				// appears over the menu.
				if (GameState.screen == GameState.gameplay)
					GameState.menuScreen.enter();
				GameState.showMessage(text);
			} else if (level == 2) {
				GameState.showMessage(text);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only a live unit of type 2 opens a dialog. If the id is unknown or the unit is dead, the
	 * body text is left unread.
	 */
	public final void handleDialogOpen(Packet packet) {
		try {
			short targetId = packet.getInputStream().readShort();
			Unit target = Unit.find(targetId, (byte) 2);
			if (target != null && !target.dead) {
				String body = packet.getInputStream().readUTF();
				// The body is split on backspace characters into pages, and the panel opens on
				// page 0.
				Unit.parts = Fonts.split(body, "\b");
				Unit.pageIndex = 0;
				ObjectList btns = new ObjectList();
				btns.add(new Button(Strings.label, 3, targetId, this));
				GameState.mapScreen.openPanel(btns, Unit.parts[0], targetId, (byte) 2, true, 2, false);
			}
		} catch (Exception e) {
		}
	}

	public static void handleSceneEnter(Packet packet) {
		try {
			byte mapId = packet.getInputStream().readByte();
			// A map id of zero or less shows a popup 70 pixels above the local player's spawn
			// point and stops here. A positive id resets the local player and ghost state before
			// the welcome dialog opens.
			if (mapId <= 0) {
				Player.paused = false;
				GameScreen2.showPopup((short) 84, 0,
						GameScreen2.ackInput.spawnX,
						GameScreen2.ackInput.spawnY - 70,
						(byte) GameScreen2.ackInput.homeX,
						GameScreen2.ackInput);
				// "999" is sent on both paths, before the return.
				ItemFactory.shop.send("999");
				return;
			}
			ItemFactory.shop.send("999");

			GameScreen2.ackInput.reset();
			Player.paused = true;
			Player.ghostInput.reset();

			ChatMessage chat = new ChatMessage(Strings.welcome, (byte) 0);
			Object tmpOpt = null;
			chat.setTarget(Widget.byIndex(0));
			Images.show(chat);
			ItemFactory.openDialog((short) 999, ItemFactory.shop, (short) 9000);
		} catch (Exception e) {
		}
	}

	public static void handleSpawnEntities(Packet packet) {
		try {
			byte hostile = packet.getInputStream().readByte();
			// hostile is used as the count of pets to read. Each pet is three shorts followed by
			// an optional route with its own length byte.
			for (int i = 0; i < hostile; i++) {
				Pet pet = new Pet(
						packet.getInputStream().readShort(),
						packet.getInputStream().readShort(),
						packet.getInputStream().readShort(),
						0, (byte) 2);
				// flags ends up holding the spawnY of the last pet read.
				flags = pet.spawnY;
				byte sz = packet.getInputStream().readByte();
				if (sz > 0) {
					short[] path = new short[sz];
					for (int j = 0; j < path.length; j++)
						path[j] = packet.getInputStream().readShort();
					pet.route = path;
				}
				GameScreen2.addUnit(pet, false);
			}
			// Drops from the boats list any pet that has the same id as the local player's current
			// target, then stops at the first match.
			if (GameScreen2.ackInput.target != null) {
				for (int i = 0; i < GameScreen2.boats.size(); i++) {
					Pet pet = (Pet) GameScreen2.boats.get(i);
					if (pet.id == ((Unit) GameScreen2.ackInput.target).id) {
						GameScreen2.removeUnit(pet);
						break;
					}
				}
			}
			MathUtils.playSound(Settings.options[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void refreshIfIdle() {
		try {
			// Asks for an update only when the player state is 0 and no action is pending.
			if (Player.state > 0 || GameScreen2.ackInput.pendingAction != 0)
				return;
			Network.instance().requestUpdate();
		} catch (Exception e) {
		}
	}

	public static void readPayloadBytes(Packet packet) {
		try {
			// Takes every byte still in the stream as the payload, so this must be the last read
			// from the packet.
			buffer = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(buffer);
		} catch (Exception e) {
		}
	}

	public static void saveLoginCredentials(Packet packet) {
		try {
			String savedLogin = packet.getInputStream().readUTF();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(savedLogin);
			// Record layout: the UTF login followed by one byte for the login type.
			dos.writeByte((byte) GameState.loginType);
			MathUtils.saveBytes("MAIN_frist_login", bos.toByteArray());
			dos.close();

			// Storing the first-login record removes the saved user and password records and
			// clears the login fields. showLoginMessage does the reverse.
			GameMidlet.deleteRecord("MAIN_user_pass");
			GameState.loginPrefs.password.setText("");
			GameState.loginPrefs.name.setText("");
			GameMidlet.deleteRecord("MAIN_user_last");
			ResourceLoader.user = "";
		} catch (Exception e) {
		}
	}

	public static void handleOptionList(Packet packet) {
		try {
			short title = packet.getInputStream().readShort();
			String body = packet.getInputStream().readUTF();
			byte count = packet.getInputStream().readByte();
			// The options array has exactly count entries, and each one is read as UTF in order.
			String[] options = new String[count];
			for (int i = 0; i < options.length; i++)
				options[i] = packet.getInputStream().readUTF();
			GameState.optionResult = GameState.openOptions(options, body, title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showLoginMessage(Packet packet) {
		try {
			String login = packet.getInputStream().readUTF();
			String pass = packet.getInputStream().readUTF();
			// The credentials are saved and the first-login record is deleted before the login and
			// password are shown to the user.
			ResourceLoader.save(login, pass);
			GameMidlet.deleteRecord("MAIN_frist_login");
			GameState.showMessage(Strings.loginTitle + "\n" + Strings.userLabel + ": " + login + "\n" + Strings.passLabel
					+ ": " + pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchEvent(Packet packet) {
		try {
			short eventId = packet.getInputStream().readShort();
			byte eventState = packet.getInputStream().readByte();
			if (GameState.screen == GameState.gameplay) {
				for (int i = 0; i < GameState.gameplay.widgets.size(); i++) {
					// Every widget on the gameplay screen is cast to ActionBar, so any other
					// widget type ends the loop in the catch.
					ActionBar bar = (ActionBar) GameState.gameplay.widgets.get(i);
					bar.setState(eventId, eventState);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleResourceUpdate(Packet packet) {
		try {
			byte resType = packet.getInputStream().readByte();
			int value = packet.getInputStream().readInt();
			// The resource types are 0 for hp, 1 for mp, 2 for exp and 3 for gold. Any other type
			// is read and ignored.
			if (resType == 0)
				ActionBar.hpBar.setValue(value);
			if (resType == 1)
				ActionBar.mpBar.setValue(value);
			if (resType == 2)
				ActionBar.expBar.setValue(value);
			if (resType == 3)
				ActionBar.goldBar.setValue(value);
		} catch (Exception e) {
		}
	}

	public static void handleEntityUpdate(Packet packet) {
		try {
			short entityId = packet.getInputStream().readShort();
			byte entityType = packet.getInputStream().readByte();
			// The path is read only when the unit exists, so an unknown unit leaves the rest of
			// the packet unread.
			Unit unit = Unit.find(entityId, entityType);
			if (unit != null) {
				byte sz = packet.getInputStream().readByte();
				short[] path = new short[sz];
				for (int i = 0; i < path.length; i++)
					path[i] = packet.getInputStream().readShort();
				unit.path = path;
				// The new path is passed on only when the unit's target has the unit's own id.
				if (unit.target != null) {
					if (((Unit) unit.target).id == unit.id)
						unit.target.follow(path, unit.pathTries);
				}
				if (GameState.screen == GameState.gameplay) {
					for (int i = 0; i < GameState.gameplay.widgets.size(); i++) {
						ActionBar bar = (ActionBar) GameState.gameplay.widgets.get(i);
						bar.refresh();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void closeTarget() {
		// A negative target id means there is no target, so nothing is sent, but the dialog is
		// still hidden.
		if (Cursor.targetId >= 0)
			Network.instance().send((byte) 3);
		Dialog5.showing = false;
	}

	public static void handleGroupState(Packet packet) {
		try {
			byte state = packet.getInputStream().readByte();
			// The dialog is created lazily so every state below can write to it.
			if (BattleWaitDialog.instance == null)
				BattleWaitDialog.instance = new BattleWaitDialog();
			if (state == 3) {
				String name = packet.getInputStream().readUTF();
				byte decoy = packet.getInputStream().readByte();
				PlayerShip ps = new PlayerShip((short) 0, (byte) 0, name, 0, 0);
				ps.type = decoy;
				BattleWaitDialog.instance.opponent = ps;
				BattleWaitDialog dialog = BattleWaitDialog.instance;
				// Each opponent type from 1 to 5 gets a fixed layout, icon and frame. Any other
				// type keeps the ship's defaults.
				switch (dialog.opponent.type) {
					case 1:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 1;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 3;
						dialog.opponent.posY = 4;
						dialog.opponent.frame = -1;
						break;
					case 2:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 24;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 26;
						dialog.opponent.posY = 27;
						dialog.opponent.frame = 5;
						break;
					case 3:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 28;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 30;
						dialog.opponent.posY = 31;
						dialog.opponent.frame = 180;
						break;
					case 4:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 32;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 34;
						dialog.opponent.posY = 35;
						dialog.opponent.frame = 6;
						break;
					case 5:
						dialog.opponent.layout = 0;
						dialog.opponent.iconA = 36;
						dialog.opponent.iconB = -1;
						dialog.opponent.posX = 38;
						dialog.opponent.posY = 39;
						dialog.opponent.frame = 7;
						break;
					default:
						break;
				}
			} else if (state == 4) {
				byte team = packet.getInputStream().readByte();
				// Team 0 marks the left side ready; any other value marks the right side.
				if (team == 0)
					BattleWaitDialog.instance.leftReady = true;
				else
					BattleWaitDialog.instance.rightReady = true;
			} else if (state == 6) {
				String msg = packet.getInputStream().readUTF();
				BattleWaitDialog.instance.setMessage(msg);
			} else if (state == 0) {
				BattleWaitDialog.instance.level = packet.getInputStream().readShort();
			}
			// The state is applied after its fields are read, including for states that carry no
			// extra data.
			BattleWaitDialog.instance.setState(state);
		} catch (Exception e) {
		}
	}

	public static void handleOpenDialogName(Packet packet) {
		try {
			short targetId = packet.getInputStream().readShort();
			Unit unit = Unit.find(targetId, (byte) 2);
			if (unit != null) {
				unit.displayName = packet.getInputStream().readUTF();
			}
		} catch (Exception e) {
		}
	}

	public static void handleOpenDialog(Packet packet) {
		try {
			String body = packet.getInputStream().readUTF();
			FloatingEffect dialog = new FloatingEffect(body, 0, 0, 7);
			Dialog5.show(dialog);
		} catch (Exception e) {
		}
	}

	public static void refreshItemList(Packet packet) {
		try {
			// The bonus is reset first so that it stays 0 unless a slot of type 25 is present. If
			// several slots have type 25, the last one wins.
			Player.bonusStat = (short) 0;
			((PartyActor) GameScreen2.ackInput).allInfo.clear();
			byte sz = packet.getInputStream().readByte();
			for (int i = 0; i < sz; i++) {
				// Each slot is read as a type byte followed by an amount short.
				ItemSlot2 slot = new ItemSlot2(
						packet.getInputStream().readByte(),
						packet.getInputStream().readShort());
				((PartyActor) GameScreen2.ackInput).allInfo.add(slot);
				if (slot.type == 25)
					Player.bonusStat = (short) slot.amount;
			}
			Player.updateBonus();
		} catch (Exception e) {
		}
	}

	public static void updateStatsBase(Packet packet) {
		try {
			// Fields are read in order: tick, then stats[0], then stats[1].
			GameScreen2.ackInput.tick = packet.getInputStream().readInt();
			((Unit) GameScreen2.ackInput).stats[0] = packet.getInputStream().readInt();
			((Unit) GameScreen2.ackInput).stats[1] = packet.getInputStream().readInt();
		} catch (Exception e) {
		}
	}

	public static void handleQuestUpdate(Packet packet) {
		try {
			byte subType = packet.getInputStream().readByte();

			// subType 不为 0 时 instance 可能为 null
			if (subType != 0 && CraftPanel.instance == null) {
				return;
			}

			// Only subType 0 creates the panel; every later subType changes the instance made here
			// and relies on it still being set.
			if (subType == 0) {
				byte questState = packet.getInputStream().readByte();
				CraftPanel.instance = new CraftPanel(questState, -1);
				CraftPanel.instance.setupForType(GameState.menuScreen);
			} else if (subType == 1) {
				int zoneBase = 0;
				short itemId = packet.getInputStream().readShort();
				byte itemType = packet.getInputStream().readByte();
				// Categories 1, 10 and 11 put a non-type-3 item in slot 1 instead of slot 0. For
				// example, category 10 with itemType 2 writes SkillTable.slots[1].
				if ((CraftPanel.instance.category == 1 || CraftPanel.instance.category == 10 || CraftPanel.instance.category == 11)
						&& itemType != 3)
					zoneBase = 1;
				// The stack count is read before the inventory lookup so the stream stays aligned
				// even when no matching item is found.
				short stack = packet.getInputStream().readShort();
				MainItem src = MainItem.find(itemType, itemId, Player.inventory);
				if (src != null) {
					byte qualIcon = src.quality;
					// Only type 3 items keep their own quality icon; every other type is shown
					// with icon 5.
					if (itemType != 3)
						qualIcon = (byte) 5;
					MainItem display = new MainItem(itemType, src.x, src.y, stack, qualIcon, src.extra);
					display.locked = src.locked;
					SkillTable.slots[zoneBase] = display;
				}
				CraftPanel.instance.updateBonusState();
			} else if (subType == 2) {
				short refId = packet.getInputStream().readShort();
				byte refType = packet.getInputStream().readByte();
				for (int i = 0; i < SkillTable.slots.length; i++) {
					if (SkillTable.slots[i] != null && SkillTable.slots[i].x == refId
							&& SkillTable.slots[i].itemType == refType)
						SkillTable.slots[i] = null;
				}
			} else if (subType == 3) {
				String msg = packet.getInputStream().readUTF();
				GameState.showMessage(msg);
			} else if (subType == 4) {
				String body = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = body;
				CraftPanel.instance.step = 1;
			} else if (subType == 5) {
				String txt = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				// This short is read and discarded so the fields after it are read at the right
				// offsets.
				packet.getInputStream().readShort();
				int zone = 0;
				short itemIdExt = packet.getInputStream().readShort();
				short stack = packet.getInputStream().readShort();
				byte itemTypeExt = packet.getInputStream().readByte();
				MainItem srcExt = MainItem.find(itemTypeExt, itemIdExt, Player.inventory);
				// A zero or negative stack leaves slot 1 as it was, but the text and step below
				// are still applied.
				if (srcExt != null && stack > 0) {
					MainItem displayExt = new MainItem(itemTypeExt, srcExt.x, srcExt.y,
							stack, srcExt.quality, srcExt.extra);
					displayExt.bound = true;
					SkillTable.slots[1] = displayExt;
				}
				CraftPanel.instance.text = txt;
				CraftPanel.instance.step = 1;
			} else if (subType == 6) {
				String txt6 = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = txt6;
				CraftPanel.instance.step = 1;
			} else if (subType == 7) {
				String txt7 = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = txt7;
				CraftPanel.instance.step = 1;
			} else if (subType == 20 || subType == 21 || subType == 22 || subType == 23) {
				String txt20 = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = txt20;
				// Subtypes 21 and 23 move the panel to step 3, while 20 and 22 stay at step 1.
				if (subType != 20 && subType != 22)
					CraftPanel.instance.step = 3;
				else
					CraftPanel.instance.step = 1;
			} else if (subType == 25) {
				String txt25 = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = txt25;
				CraftPanel.instance.step = 1;
			} else if (subType == 28 || subType == 29) {
				int zone = 0;
				// Subtype 28 fills slot 0 and subtype 29 fills slot 1.
				if (subType == 29)
					zone = 1;
				short itemId28 = packet.getInputStream().readShort();
				byte itemType28 = packet.getInputStream().readByte();
				short stack28 = packet.getInputStream().readShort();
				// The success byte is applied even when the item is not in the inventory and no
				// slot is filled.
				byte success = packet.getInputStream().readByte();
				MainItem src28 = MainItem.find(itemType28, itemId28, Player.inventory);
				if (src28 != null) {
					byte qualIcon = src28.quality;
					if (itemType28 != 3)
						qualIcon = (byte) 5;
					MainItem display28 = new MainItem(itemType28, src28.x, src28.y,
							stack28, qualIcon, src28.extra);
					SkillTable.slots[zone] = display28;
				}
				CraftPanel.instance.successRate = success;
			} else if (subType == 25) {
				String txt25 = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = txt25;
				CraftPanel.instance.step = 1;
			} else if (subType == 27 || subType == 30) {
				String txt30 = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = txt30;
				if (subType == 30)
					CraftPanel.instance.step = 3;
				else
					CraftPanel.instance.step = 1;
			} else if (subType == 31) {
				String txt31 = packet.getInputStream().readUTF();
				CraftPanel.instance.targetItemId = packet.getInputStream().readShort();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = txt31;
				CraftPanel.instance.step = 1;
			} else if (subType == 32) {
				String txt32 = packet.getInputStream().readUTF();
				CraftPanel.instance.refresh();
				CraftPanel.instance.text = txt32;
				CraftPanel.instance.step = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleMessageBox(Packet packet) {
		try {
			String body = packet.getInputStream().readUTF();
			short refId = packet.getInputStream().readShort();
			GameState.showBox(body, true, refId, null);
		} catch (Exception e) {
		}
	}

	public static void setMapOffset(Packet packet) {
		try {
			Settings.offsetX = packet.getInputStream().readByte();
			Settings.offsetY = packet.getInputStream().readByte();
		} catch (Exception e) {
		}
	}

	public static void handleExpUpdate(Packet packet) {
		try {
			byte mode = packet.getInputStream().readByte();
			// Only mode 1 carries an experience update; other modes are ignored.
			if (mode != 1)
				return;

			short entityId = packet.getInputStream().readShort();
			byte entityType = packet.getInputStream().readByte();
			int exp = packet.getInputStream().readInt();

			Unit unit = Unit.find(entityId, entityType);
			if (unit == null)
				return;
			
			// The first experience update for the local player moves the player state from 0 to 1.
			if (unit == GameScreen2.ackInput && Player.state == 0) {
				Player.state = 1;
			}
			unit.experience = exp;
			unit.lastUpdate = GameState.tick;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleBuddyList(Packet packet) {
		try {
			byte mode = packet.getInputStream().readByte();
			// lastTargetId is read for every mode, before any branch runs.
			PacketHandler.lastTargetId = packet.getInputStream().readShort();
			if (mode == 0) {
				FriendDialog.hasSelf = false;
				FriendDialog.friends.clear();
				String title = packet.getInputStream().readUTF();
				byte sz = packet.getInputStream().readByte();
				for (int i = 0; i < sz; i++) {
					short playerId = packet.getInputStream().readShort();
					Item2 friend = new Item2(playerId);
					friend.setInfo(packet.getInputStream().readUTF(),
							packet.getInputStream().readShort(), (byte) 0, (byte) 0);
					// The first entry is marked with state 1. If it is the local player, hasSelf
					// is set.
					if (i == 0) {
						friend.state = 1;
						if (friend.id == ((Unit) GameScreen2.ackInput).id)
							FriendDialog.hasSelf = true;
					}
					FriendDialog.friends.add(friend);
				}

				// The dialog is rebuilt from the refreshed friends list on every mode 0 packet.
				FriendDialog.instance = new FriendDialog((byte) 0xfc, FriendDialog.friends, title);
				FriendDialog.instance.enter(GameState.menuScreen);
			} else if (mode == 1) {
				short playerId = packet.getInputStream().readShort();
				if (FriendDialog.friends != null)
					for (int i = 0; i < FriendDialog.friends.size(); i++) {
						Item2 friend = (Item2) FriendDialog.friends.get(i);
						if (friend.id == playerId) {
							// Mode 1 marks the matching friend with state 1 and mode 3 with state
							// 2. An unknown id changes nothing.
							friend.state = 1;
							break;
						}
					}
			} else if (mode == 2) {
				String msg = packet.getInputStream().readUTF();
				FriendDialog.friends.clear();
				if (GameState.screen != GameState.menuScreen)
					GameState.menuScreen.enter();
				GameState.showMessage(msg);
			} else if (mode == 3) {
				short playerId = packet.getInputStream().readShort();
				if (FriendDialog.friends != null)
					for (int i = 0; i < FriendDialog.friends.size(); i++) {
						Item2 friend = (Item2) FriendDialog.friends.get(i);
						if (friend.id == playerId) {
							friend.state = 2;
							break;
						}
					}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads an int length and then that many bytes. A length below zero or above the remaining
	 * bytes throws before the buffer is allocated, which ends the whole handleDataLoad call in its
	 * catch.
	 */
	private static byte[] readBlock(Packet packet) throws IOException {
		int len = packet.getInputStream().readInt();
		if (len < 0 || len > packet.getInputStream().available())
			throw new IOException("invalid block length: " + len);
		byte[] b = new byte[len];
		packet.getInputStream().read(b);
		return b;
	}

	public static void handleDataLoad(Packet packet) {
		try {
			byte mode = packet.getInputStream().readByte();
			// Modes 0 and 3 read the same payload: a count, then count length-prefixed images,
			// then an int total. Mode 3 also sets the local player's moveType to 1 and does not
			// reset BoardScreen.
			if (mode == 0) {
				byte count = packet.getInputStream().readByte();

				// The board screen is reset before the images are decoded, so a failed decode
				// leaves the screen reset and the boards array only partly filled.
				BoardScreen.reset((byte) 0);
				boards = new Bitmap[count];
				for (int i = 0; i < count; i++) {
					byte[] b = readBlock(packet);
					boards[i] = Bitmap.fromBytes(b);
				}

				// The total is read only after every image block, so the blocks must be consumed
				// in order to reach it.
				BoardScreen.total = packet.getInputStream().readInt();
				BoardScreen.tickAtLoad = GameState.tick;
				Player.lastItemId = -1;
				BoardScreen.index = 0;
			} else if (mode == 1) {
				boards = null;
				Images.show(Strings.loadingText, Fonts.defaultFont);
				Player.lastItemId = -1;
				BoardScreen.reset((byte) 1);
			} else if (mode == 2) {
				boards = null;
				Images.show(Strings.loadFailed, Fonts.defaultFont);
				Player.lastItemId = -1;
				BoardScreen.reset((byte) 2);
			} else if (mode == 3) {
				byte count = packet.getInputStream().readByte();

				GameScreen2.ackInput.moveType = 1;
				boards = new Bitmap[count];
				for (int i = 0; i < count; i++) {
					byte[] b = readBlock(packet);
					boards[i] = Bitmap.fromBytes(b);
				}

				BoardScreen.total = packet.getInputStream().readInt();
				BoardScreen.tickAtLoad = GameState.tick;
				Player.lastItemId = -1;
				BoardScreen.index = 0;
			} else if (mode == 5) {
				boards = null;
				Images.show(Strings.mapLoading, Fonts.defaultFont);
				Player.lastItemId = -1;
				// Only scene types 8 and 12 are reset here; for any other scene this mode just
				// shows the loading text.
				if (Settings.sceneType == 8)
					EventScene.reset((byte) 3);
				else if (Settings.sceneType == 12)
					Tutorial.reset((byte) 3);
			} else if (mode == 4) {
				boards = null;
				Images.show(Strings.mapFailed, Fonts.defaultFont);
				Player.lastItemId = -1;
				EventScene.reset((byte) 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
