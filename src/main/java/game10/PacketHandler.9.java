/*
 * Turns server packets into client state. Each handler reads its fields in a fixed order from the
 * packet's data input, and that order is the packet layout. The results go into shared statics on
 * GameState2, GameScreen, Player, MessageDialog, AlchemyPanel, DungeonListScreen, ScrollView and a
 * few fields of this class. Every handler that takes a packet catches all exceptions, so a short
 * packet keeps whatever was written before the failing read. Some handlers work together:
 * handleUnitValue can move Player.state off 0, which then makes refreshScreen skip its flush.
 * saveCredentials and handleLoginNotice both manage the MAIN_frist_login record.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Static handlers for server packets; each reads its fields from the packet's data input.
public final class PacketHandler extends Assets {

	public static byte mode3;
	/**
	 * Set by handleSpawnBatch to each decoded spawn's id in turn, so after a batch it holds the id
	 * of the last entry.
	 */
	public static int lastSlot2;

	/**
	 * Holds the unread remainder of the last packet given to storePayload; each call replaces it.
	 */
	private static byte[] buffer;
	/**
	 * Written by handleFriendList from the short that follows the list type, for every list type.
	 */
	public static short bonusA;
	/**
	 * Images decoded by handleResourceSync in modes 0 and 3; set to null by modes 1, 2, 4 and 5.
	 */
	public static Image[] messageBuffers;
	public short pendingId = 0;

	/**
	 * A status byte and a text are always read. Status 0 also carries a reward short, which
	 * becomes ShopTab.lastSelected as an Item built from 4, -1 and that reward; pendingSelect is
	 * raised only while the main screen is current. Status 1 opens the chat panel from the main
	 * screen and then shows the text. Status 2 only shows the text, and any other status reads it
	 * and does nothing.
	 */
	public static void handleLoginReply(Packet packet) {
		try {
			byte status = packet.getDataInput().readByte();
			String line = packet.getDataInput().readUTF();
			if (status == 0) {
				GameState2.showMessage(line);
				short reward = packet.getDataInput().readShort();
				ShopTab.lastSelected = new Item((byte) 4, (short) -1, reward);
				if (GameState2.currentScreen == GameState2.mainScreen) {
					ShopTab.pendingSelect = true;
				}
			} else if (status == 1) {
				if (GameState2.currentScreen == GameState2.mainScreen) {
					GameState2.chatPanel.open();
				}
				GameState2.showMessage(line);
			} else if (status == 2) {
				GameState2.showMessage(line);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This is an instance method because the single menu button receives this object. The packet
	 * is ignored, with its text left unread, when no kind-2 actor has the id or that actor is
	 * dead.
	 */
	public final void handleDialogText(Packet packet) {
		try {
			short actorId = packet.getDataInput().readShort();
			Actor2 actor = Actor2.findActor(actorId, (byte) 2);
			if (actor == null || actor.isDead) {
				return;
			}
			String rawText = packet.getDataInput().readUTF();
			// The text is split on backspace characters; part 0 becomes the list title, and
			// nameIndex restarts at 0 so later steps begin from the first part.
			Actor2.nameParts = Fonts.split(rawText, "\b");
			Actor2.nameIndex = 0;
			ObjectList choices = new ObjectList();
			choices.add(new MenuButton(Strings.labelTitle, 3, actorId, this));
			GameState2.uiLayer.showList(choices, Actor2.nameParts[0], actorId, (byte) 2, true, 2, false);
		} catch (Exception e) {
		}
	}

	/**
	 * A byte of 0 or below unpauses the player, fires area shot 84 at the world's x, y minus 70
	 * and z, and plays sound "999". Any positive byte plays the same sound, refreshes the world,
	 * pauses the player and clears Player.ghostInputs. It then shows a chat message carrying asset
	 * image 0 and plays effect 999 with 9000.
	 */
	public static void handleSessionToggle(Packet packet) {
		try {
			byte isOn = packet.getDataInput().readByte();
			if (isOn <= 0) {
				Player.paused = false;
				GameScreen.addAreaShot((short) 84, 0, GameScreen.world.worldX, GameScreen.world.worldY - 70, (byte) GameScreen.world.worldZ, GameScreen.world);
				Display.soundPlayer.playSound("999");
				return;
			}
			Display.soundPlayer.playSound("999");
			GameScreen.world.refresh();
			Player.paused = true;
			Player.ghostInputs.clear();
			Message2 message = new Message2(Strings.chatTitle, (byte) 0);
			message.setImage(Assets.get(0));
			ChatPanel2.show(message);
			Display.playEffect((short) 999, Display.soundPlayer, (short) 9000);
		} catch (Exception e) {
		}
	}

	/**
	 * Each entry is three shorts for a Spawn built with 0 and kind 2, then a count byte and that
	 * many extra shorts. A count of 0 or below leaves extraIds as the constructor set it. The
	 * batch count is a signed byte, so a sent value of 200 reads as -56 and no entries are
	 * decoded.
	 */
	public static void handleSpawnBatch(Packet packet) {
		try {
			byte count = packet.getDataInput().readByte();
			for (int i = 0; i < count; i++) {
				Spawn charSprite = new Spawn(packet.getDataInput().readShort(), packet.getDataInput().readShort(), packet.getDataInput().readShort(), 0, (byte) 2);
				lastSlot2 = charSprite.spawnId;
				byte extCount = packet.getDataInput().readByte();
				if (extCount > 0) {
					short[] extras = new short[extCount];
					for (int j = 0; j < extras.length; j++) {
						extras[j] = packet.getDataInput().readShort();
					}
					charSprite.extraIds = extras;
				}
				GameScreen.addSprite(charSprite, false);
			}
			// After all spawns are added, only the first boat whose objectId equals the world
			// owner's objectId is removed; this runs only when the world has an owner.
			if (GameScreen.world.owner != null) {
				for (int i2 = 0; i2 < GameScreen.boats.size(); i2++) {
					Spawn boat = (Spawn)GameScreen.boats.get(i2);
					if (boat.objectId == ((Actor2)GameScreen.world.owner).objectId) {
						GameScreen.removeSprite(boat);
						break;
					}
				}
			}
			GameMath.formatMinutes(Config.settings[3]);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The flush happens only while Player.state is 0 or below and the world's busyCount is 0;
	 * otherwise it is skipped, not deferred.
	 */
	public static void refreshScreen() {
		try {
			if (Player.state > 0 || GameScreen.world.busyCount != 0) {
				return;
			}
			TaskRunner.getInstance().flush();
		} catch (Exception e) {
		}
	}

	public static void storePayload(Packet packet) {
		try {
			// The array is sized by available(), so a packet with nothing left to read stores an
			// empty array, not null.
			buffer = new byte[packet.getDataInput().available()];
			packet.getDataInput().read(buffer);
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the server's string plus the last login type byte as MAIN_frist_login. It then deletes
	 * the stored user/pass and last-user records and blanks both login fields and
	 * Account.savedLogin. The new record is saved before the old ones are deleted, so a failure
	 * during deletion still leaves it in place; a failure while reading the string changes
	 * nothing.
	 */
	public static void saveCredentials(Packet packet) {
		try {
			String line = packet.getDataInput().readUTF();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(line);
			dos.writeByte((byte)GameState2.lastLoginType);
			GameMath.saveData("MAIN_frist_login", baos.toByteArray());
			// DataOutputStream writes straight through to the byte array stream, so taking the
			// bytes before closing loses nothing.
			dos.close();
			GameMidlet.deleteRecord("MAIN_user_pass");
			GameState2.loginForm.userField.setText("");
			GameState2.loginForm.passField.setText("");
			GameMidlet.deleteRecord("MAIN_user_last");
			Account.savedLogin = "";
		} catch (Exception e) {
		}
	}

	/**
	 * The layout is an actor id short, a title, a count byte and then that many option strings,
	 * and the built choices replace GameState2.choices. A count byte of 0x80 reads as -128, and
	 * the array allocation then throws; the error is printed and choices stay as they were.
	 */
	public static void handleChoiceMenu(Packet msg) {
		try {
			int actorId = msg.getDataInput().readShort();
			String title = msg.getDataInput().readUTF();
			byte itemCount = msg.getDataInput().readByte();
			String[] options = new String[itemCount];
			for (int i = 0; i < options.length; i++) {
				options[i] = msg.getDataInput().readUTF();
			}
			GameState2.choices = GameState2.buildChoices(options, title, (short) actorId);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the server-sent username and password through Account.setCredentials and deletes the
	 * MAIN_frist_login record that saveCredentials writes. It then shows the account title, the
	 * user and the pass on separate lines of one message.
	 */
	public static void handleLoginNotice(Packet packet) {
		try {
			String username = packet.getDataInput().readUTF();
			String password = packet.getDataInput().readUTF();
			Account.setCredentials(username, password);
			GameMidlet.deleteRecord("MAIN_frist_login");
			GameState2.showMessage(Strings.accountInfoTitle + "\n" + Strings.userLabel + ": " + username + "\n" + Strings.passLabel + ": " + password);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The type and value are passed to setValue on every component in the main screen's item list;
	 * when another screen is current, both are read and dropped.
	 */
	public static void handleEffectUpdate(Packet packet) {
		try {
			short effectType = packet.getDataInput().readShort();
			byte value = packet.getDataInput().readByte();
			if (GameState2.currentScreen == GameState2.mainScreen) {
				for (int i = 0; i < GameState2.mainScreen.items.size(); i++) {
					Component comp = (Component)GameState2.mainScreen.items.get(i);
					comp.setValue(effectType, value);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Types 0 to 3 update the hp, mp, exp and skill components in that order; any other type reads
	 * the int and discards it.
	 */
	public static void handleTimerUpdate(Packet packet) {
		try {
			byte timerType = packet.getDataInput().readByte();
			int newValue = packet.getDataInput().readInt();
			if (timerType == 0) {
				Component.hpComponent.setValue(newValue);
			}
			if (timerType == 1) {
				Component.mpComponent.setValue(newValue);
			}
			if (timerType == 2) {
				Component.expComponent.setValue(newValue);
			}
			if (timerType == 3) {
				Component.skillComponent.setValue(newValue);
			}
		} catch(Exception ex) {
		}
	}

	/**
	 * When no actor matches, the target count and targets are left unread. Otherwise the target
	 * shorts are stored on extraData. They are also passed with slotId to the owner when the
	 * owner's objectId equals the actor's own, and the main screen's components are then
	 * refreshed.
	 */
	public static void handleUnitTargets(Packet packet) {
		try {
			// Java evaluates arguments left to right, so the id short is read before the kind
			// byte, matching the layout.
			Actor2 sprite = Actor2.findActor(packet.getDataInput().readShort(), packet.getDataInput().readByte());
			if (sprite != null) {
				byte targetCount = packet.getDataInput().readByte();
				short[] targets = new short[targetCount];
				for (int j = 0; j < targets.length; j++) {
					targets[j] = packet.getDataInput().readShort();
				}
				sprite.extraData = targets;
				if (sprite.owner != null && ((Actor2)sprite.owner).objectId == sprite.objectId) {
					sprite.owner.apply(targets, sprite.slotId);
				}
				if (GameState2.currentScreen == GameState2.mainScreen) {
					for (int i = 0; i < GameState2.mainScreen.items.size(); i++) {
						Component comp = (Component)GameState2.mainScreen.items.get(i);
						comp.refresh();
					}
				}
			}
		} catch(Exception ex) {
		}
	}

	/**
	 * The code 3 is sent only when Cursor.timer is 0 or more. With no try block, an exception from
	 * send propagates and skips clearing MenuScreen3.loading.
	 */
	public static void resetMusic() {
		if (Cursor.timer >= 0) {
			TaskRunner.getInstance().send((byte) 3);
		}
		MenuScreen3.loading = false;
	}

	/**
	 * Creates the shared MessageDialog on first use, reads the fields that belong to the step, and
	 * then passes the step to setState. Step 3 builds a ShipActor from a text and a side byte.
	 * Step 4 marks the left offer for response 0 and the right offer otherwise. Step 6 sets the
	 * message text, and step 0 reads a level short. Other steps read nothing more.
	 */
	public static void handleTutorialStep(Packet packet) {
		try {
			byte step = packet.getDataInput().readByte();
			if (MessageDialog.instance == null) {
				MessageDialog.instance = new MessageDialog();
			}
			if (step == 3) {
				String text = packet.getDataInput().readUTF();
				byte side = packet.getDataInput().readByte();
				MessageDialog msg = MessageDialog.instance;
				ShipActor mainActor = new ShipActor((short) 0, (byte) 0, text, 0, 0);
				mainActor.variant = side;
				msg.target = mainActor;
				// Sides 1 to 5 all set group 0 and texture end -1, with the frame start two above
				// the texture start, the frame end three above it, and their own speed. For
				// example, side 2 gives textures from 24, frames 26 to 27 and speed 5. Any other
				// side keeps the ShipActor's constructor values.
				switch (msg.target.variant) {
					case 1:
						msg.target.groupId = 0;
						msg.target.textureStart = 1;
						msg.target.textureEnd = -1;
						msg.target.frameStart = 3;
						msg.target.frameEnd = 4;
						msg.target.speed = -1;
						break;
					case 2:
						msg.target.groupId = 0;
						msg.target.textureStart = 24;
						msg.target.textureEnd = -1;
						msg.target.frameStart = 26;
						msg.target.frameEnd = 27;
						msg.target.speed = 5;
						break;
					case 3:
						msg.target.groupId = 0;
						msg.target.textureStart = 28;
						msg.target.textureEnd = -1;
						msg.target.frameStart = 30;
						msg.target.frameEnd = 31;
						msg.target.speed = 180;
						break;
					case 4:
						msg.target.groupId = 0;
						msg.target.textureStart = 32;
						msg.target.textureEnd = -1;
						msg.target.frameStart = 34;
						msg.target.frameEnd = 35;
						msg.target.speed = 6;
						break;
					case 5:
						msg.target.groupId = 0;
						msg.target.textureStart = 36;
						msg.target.textureEnd = -1;
						msg.target.frameStart = 38;
						msg.target.frameEnd = 39;
						msg.target.speed = 7;
						break;
				}
			} else if (step == 4) {
				byte response = packet.getDataInput().readByte();
				if (response == 0) {
					MessageDialog.instance.leftOffered = true;
				} else {
					MessageDialog.instance.rightOffered = true;
				}
			} else if (step == 6) {
				String msgText = packet.getDataInput().readUTF();
				MessageDialog.instance.setMessage(msgText);
			} else if (step == 0) {
				MessageDialog.instance.level = packet.getDataInput().readShort();
			}
			// Runs only after that step's fields are stored, so setState sees them; a read failure
			// skips it.
			MessageDialog.instance.setState(step);
		} catch(Exception ex) {
		}
	}

	/**
	 * Unlike handleDialogText, a dead actor still gets the caption; when no kind-2 actor matches,
	 * the caption string stays unread.
	 */
	public static void handleUnitTitle(Packet packet) {
		try {
			short actorId = packet.getDataInput().readShort();
			Actor2 actor = Actor2.findActor(actorId, (byte) 2);
			if (actor == null) {
				return;
			}
			String caption = packet.getDataInput().readUTF();
			actor.caption = caption;
		} catch (Exception e) {
		}
	}

	public static void handleTipDialog(Packet packet) {
		try {
			String tip = packet.getDataInput().readUTF();
			MenuScreen3.push(new Message(tip, 0, 0, 7));
		} catch (Exception e) {
		}
	}

	/**
	 * The skill list and bonusB are cleared before reading, so a packet that fails partway leaves
	 * a partial list and updateAttackDevices is not called. Each entry is a byte and a short. When
	 * several entries have typeId 25, the last one sets Player.bonusB.
	 */
	public static void handleInventoryList(Packet packet) {
		try {
			Player.bonusB = 0;
			((PlayerState)GameScreen.world).skillEntries.clear();
			byte count = packet.getDataInput().readByte();
			for (int i = 0; i < count; i++) {
				SkillEntry2 skillSlot = new SkillEntry2(packet.getDataInput().readByte(), packet.getDataInput().readShort());
				((PlayerState)GameScreen.world).skillEntries.add(skillSlot);
				if (skillSlot.typeId == 25) {
					Player.bonusB = (short)skillSlot.value;
				}
			}
			Player.updateAttackDevices();
		} catch(Exception ex) {
		}
	}

	/**
	 * Three ints in order: statValue, stats[0] and stats[1]. If the world is not an Actor2, the
	 * cast fails after statValue is already written.
	 */
	public static void handleStatsUpdate(Packet packet) {
		try {
			GameScreen.world.statValue = packet.getDataInput().readInt();
			((Actor2)GameScreen.world).stats[0] = packet.getDataInput().readInt();
			((Actor2)GameScreen.world).stats[1] = packet.getDataInput().readInt();
		} catch(Exception ex) {
		}
	}

	public static void handleQuestUpdate(Packet packet) {
		try {
			byte state = packet.getDataInput().readByte();
			// State 0 always creates a fresh panel bound to the chat panel. While no panel exists,
			// every other state returns with nothing more read.
			if (state == 0 || AlchemyPanel.instance != null) {
				if (state == 0) {
					byte mode = packet.getDataInput().readByte();
					AlchemyPanel.instance = new AlchemyPanel(mode, -1);
					AlchemyPanel.instance.bind(GameState2.chatPanel);
				} else if (state == 1) {
					int idx = 0;
					short changeValue = packet.getDataInput().readShort();
					byte inventorySlot = packet.getDataInput().readByte();
					// Modes 1, 10 and 11 put any item whose type byte is not 3 into craft slot 1,
					// and everything else goes to slot 0. For example, mode 10 with type 2 gives
					// idx 1 and, below, slot type 5.
					if ((AlchemyPanel.instance.mode == 1 || AlchemyPanel.instance.mode == 10 || AlchemyPanel.instance.mode == 11) && inventorySlot != 3) {
						idx = 1;
					}
					short newStack = packet.getDataInput().readShort();
					Item original = Item.findByTypeAndId(inventorySlot, changeValue, Player.equipItem);
					// The clone keeps the original's id, texture, tier and group but takes the new
					// stack. When no matching equipped item is found, the slot is left as it was,
					// though refreshBonus still runs.
					if (original != null) {
						byte targetSlot = original.slotType;
						if (inventorySlot != 3) {
							targetSlot = 5;
						}
						Item cloned = new Item(inventorySlot, original.itemId, original.textureId, newStack, targetSlot, original.tier);
						cloned.groupId = original.groupId;
						CraftSlots.slots[idx] = cloned;
					}
					AlchemyPanel.instance.refreshBonus();
				} else if (state == 2) {
					int changeValue = packet.getDataInput().readShort();
					byte curveValue = packet.getDataInput().readByte();
					// Clears every craft slot that matches both the id and the type, not just the
					// first.
					for (int i = 0; i < CraftSlots.slots.length; i++) {
						if (CraftSlots.slots[i] != null && CraftSlots.slots[i].itemId == changeValue && CraftSlots.slots[i].itemType == curveValue) {
							CraftSlots.slots[i] = null;
						}
					}
				} else if (state == 3) {
					String buffer2 = packet.getDataInput().readUTF();
					GameState2.showMessage(buffer2);
				} else if (state == 4) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					AlchemyPanel.instance.resultCode = 1;
				} else if (state == 5) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					// This short is read and discarded so the fields after it line up.
					packet.getDataInput().readShort();
					int idx = 0;
					short itemId = packet.getDataInput().readShort();
					short amount = packet.getDataInput().readShort();
					byte type = packet.getDataInput().readByte();
					Item original = Item.findByTypeAndId(type, itemId, Player.equipItem);
					// The result always goes into slot 1 and is marked dirty. An amount of 0 or
					// less leaves slot 1 untouched here.
					if (original != null && amount > 0) {
						Item cloned = new Item(type, original.itemId, original.textureId, amount, original.slotType, original.tier);
						cloned.isDirty = true;
						CraftSlots.slots[1] = cloned;
					}
					AlchemyPanel.instance.label = buffer2;
					AlchemyPanel.instance.resultCode = 1;
				} else if (state == 6) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					AlchemyPanel.instance.resultCode = 1;
				} else if (state == 7) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					AlchemyPanel.instance.resultCode = 1;
				} else if (state == 20 || state == 21 || state == 22 || state == 23) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					// States 20 and 22 give resultCode 1; states 21 and 23 give 3.
					if (state == 20 || state == 22) {
						AlchemyPanel.instance.resultCode = 1;
					} else {
						AlchemyPanel.instance.resultCode = 3;
					}
				} else if (state == 25) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					AlchemyPanel.instance.resultCode = 1;
				} else if (state == 28 || state == 29) {
					// State 28 fills craft slot 0 and state 29 fills slot 1. The chance byte is
					// stored even when no matching item is found.
					int idx = 0;
					if (state == 29) {
						idx = 1;
					}
					short itemId = packet.getDataInput().readShort();
					byte itemEquipSlot = packet.getDataInput().readByte();
					short qty = packet.getDataInput().readShort();
					byte successChance = packet.getDataInput().readByte();
					Item original = Item.findByTypeAndId(itemEquipSlot, itemId, Player.equipItem);
					if (original != null) {
						byte targetSlot = original.slotType;
						if (itemEquipSlot != 3) {
							targetSlot = 5;
						}
						Item cloned = new Item(itemEquipSlot, original.itemId, original.textureId, qty, targetSlot, original.tier);
						CraftSlots.slots[idx] = cloned;
					}
					AlchemyPanel.instance.chancePercent = successChance;
				} else if (state == 25) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					AlchemyPanel.instance.resultCode = 1;
				} else if (state == 27 || state == 30) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					// State 30 gives resultCode 3 and state 27 gives 1.
					if (state == 30) {
						AlchemyPanel.instance.resultCode = 3;
					} else {
						AlchemyPanel.instance.resultCode = 1;
					}
				} else if (state == 31) {
					String buffer2 = packet.getDataInput().readUTF();
					// Here the target id short follows the label and is read before reset is
					// called.
					AlchemyPanel.instance.targetId = packet.getDataInput().readShort();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					AlchemyPanel.instance.resultCode = 1;
				} else if (state == 32) {
					String buffer2 = packet.getDataInput().readUTF();
					AlchemyPanel.instance.reset();
					AlchemyPanel.instance.label = buffer2;
					AlchemyPanel.instance.resultCode = 3;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleServerMessage(Packet packet) {
		try {
			String line = packet.getDataInput().readUTF();
			// The text is read before the short, which is then passed with true and no fourth
			// value to showDialog.
			GameState2.showDialog(line, true, packet.getDataInput().readShort(), null);
		} catch(Exception ex) {
		}
	}

	public static void handleScreenOffset(Packet packet) {
		try {
			// Both offsets are signed bytes, so each ranges from -128 to 127.
			Config.offsetX = packet.getDataInput().readByte();
			Config.offsetY = packet.getDataInput().readByte();
		} catch (Exception e) {
		}
	}

	public static void handleUnitValue(Packet packet) {
		byte entityType = 0;
		try {
			entityType = packet.getDataInput().readByte();
			// Only entity type 1 carries more fields; any other type returns after its first byte.
			if (entityType != 1) {
				return;
			}
			short entityId = packet.getDataInput().readShort();
			byte entitySubType = packet.getDataInput().readByte();
			int stateValue = packet.getDataInput().readInt();
			Actor2 sprite = Actor2.findActor(entityId, entitySubType);
			if (sprite == null) {
				return;
			}
			// This is the one place here that moves Player.state from 0 to 1, and it happens only
			// for the world's own actor. From then on refreshScreen skips its flush.
			if (sprite == GameScreen.world && Player.state == 0) {
				Player.state = 1;
			}
			// The actor keeps the server's int value and the client's serverTime at arrival.
			sprite.timeStamp = stateValue;
			sprite.lastUpdate = GameState2.serverTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleFriendList(Packet packet) {
		try {
			// Type 0 rebuilds the list, types 1 and 3 set the first entry with a matching id to
			// status 1 or 2, and type 2 clears the list and shows text.
			byte listType = packet.getDataInput().readByte();
			bonusA = packet.getDataInput().readShort();
			if (listType == 0) {
				DungeonListScreen.useAltLabel = false;
				// Cleared before reading, so a failure partway leaves a partial list and no new
				// screen.
				DungeonListScreen.dungeons.clear();
				String textA = packet.getDataInput().readUTF();
				byte listCount = packet.getDataInput().readByte();
				for (int i = 0; i < listCount; i++) {
					short friendId = packet.getDataInput().readShort();
					Combatant entry = new Combatant(friendId);
					String textB = packet.getDataInput().readUTF();
					entry.setHeader(textB, packet.getDataInput().readShort(), (byte) 0, (byte) 0);
					// Only the first entry gets status 1, and useAltLabel turns on only when that
					// first id equals the world actor's objectId.
					if (i == 0) {
						entry.status = 1;
						if (entry.id == ((Actor2)GameScreen.world).objectId) {
							DungeonListScreen.useAltLabel = true;
						}
					}
					DungeonListScreen.dungeons.add(entry);
				}
				// The new screen built with -4 and the header text replaces
				// DungeonListScreen.current and is bound to the chat panel.
				DungeonListScreen.current = new DungeonListScreen((byte) -4, DungeonListScreen.dungeons, textA);
				DungeonListScreen.current.bind(GameState2.chatPanel);
			} else if (listType == 1) {
				int friendId = packet.getDataInput().readShort();
				if (DungeonListScreen.dungeons != null) {
					for (int i = 0; i < DungeonListScreen.dungeons.size(); i++) {
						Combatant entry = (Combatant)DungeonListScreen.dungeons.get(i);
						if (entry.id == friendId) {
							entry.status = 1;
							break;
						}
					}
				}
			} else if (listType == 2) {
				String textC = packet.getDataInput().readUTF();
				DungeonListScreen.dungeons.clear();
				// The chat panel is opened only when it is not already current, and the text is
				// shown either way.
				if (GameState2.currentScreen != GameState2.chatPanel) {
					GameState2.chatPanel.open();
				}
				GameState2.showMessage(textC);
			} else if (listType == 3) {
				int friendId = packet.getDataInput().readShort();
				if (DungeonListScreen.dungeons != null) {
					for (int i = 0; i < DungeonListScreen.dungeons.size(); i++) {
						Combatant entry = (Combatant)DungeonListScreen.dungeons.get(i);
						if (entry.id == friendId) {
							entry.status = 2;
							break;
						}
					}
				}
			}
		} catch(Exception ex) {
		}
	}

	/**
	 * Reads an int length and then that many bytes. A length below 0 or above available() throws
	 * IOException before allocating, so the caller's catch ends the whole packet. For example, a
	 * length of 5000 with 300 bytes left throws.
	 */
	private static byte[] readImageData(Packet packet) throws IOException {
		int size = packet.getDataInput().readInt();
		if (size < 0 || size > packet.getDataInput().available()) {
			throw new IOException("Invalid image size: " + size);
		}
		byte[] imgData = new byte[size];
		packet.getDataInput().read(imgData);
		return imgData;
	}

	/**
	 * Modes 0 and 3 decode images and then read pageCount, reset scrollIndex and stamp startTime;
	 * mode 0 sets ScrollView mode 0, while mode 3 sets world stage 1 instead. Modes 1, 2, 4 and 5
	 * drop the images, show a message and clear selectedIndex2.
	 */
	public static void handleResourceSync(Packet packet) {
		try {
			byte mode = packet.getDataInput().readByte();
			if (mode == 0) {
				byte count = packet.getDataInput().readByte();
				ScrollView.setMode((byte) 0);
				// The array is assigned before decoding, so a failure at image i leaves later
				// entries null and pageCount not updated.
				messageBuffers = new Image[count];
				for (int i = 0; i < count; i++) {
					byte[] imgData = readImageData(packet);
					messageBuffers[i] = Image.decode(imgData);
				}
				ScrollView.pageCount = packet.getDataInput().readInt();
				ScrollView.startTime = GameState2.serverTime;
				Player.selectedIndex2 = -1;
				ScrollView.scrollIndex = 0;
			} else if (mode == 1) {
				messageBuffers = null;
				ChatPanel2.show(Strings.challengeClosedText, Fonts.defaultFont);
				Player.selectedIndex2 = -1;
				ScrollView.setMode((byte) 1);
			} else if (mode == 2) {
				messageBuffers = null;
				ChatPanel2.show(Strings.challengeFailedText, Fonts.defaultFont);
				Player.selectedIndex2 = -1;
				ScrollView.setMode((byte) 2);
			} else if (mode == 3) {
				byte count = packet.getDataInput().readByte();
				GameScreen.world.stage = (byte) 1;
				messageBuffers = new Image[count];
				for (int i = 0; i < count; i++) {
					byte[] imgData = readImageData(packet);
					messageBuffers[i] = Image.decode(imgData);
				}
				ScrollView.pageCount = packet.getDataInput().readInt();
				ScrollView.startTime = GameState2.serverTime;
				Player.selectedIndex2 = -1;
				ScrollView.scrollIndex = 0;
			} else if (mode == 5) {
				messageBuffers = null;
				ChatPanel2.show(Strings.challengeCompleteText, Fonts.defaultFont);
				Player.selectedIndex2 = -1;
				// Mode 5 moves Intro to step 3 on map type 8 and Credits to step 3 on map type 12;
				// on any other map type it changes no step.
				if (Config.mapType == 8) {
					Intro.setStep((byte) 3);
				} else if (Config.mapType == 12) {
					Credits.setStep((byte) 3);
				}
			} else if (mode == 4) {
				messageBuffers = null;
				ChatPanel2.show(Strings.challengeRetryText, Fonts.defaultFont);
				Player.selectedIndex2 = -1;
				Intro.setStep((byte) 2);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
