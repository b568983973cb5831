/*
 * Decodes server messages from a PacketBuffer's input stream and applies them to shared static
 * game state: the list screen, the player's quest, party, friend and skill lists, actors'
 * equipment and chat. Each handler reads its fields in a fixed order, so every read must match the
 * sender's layout; a skipped or extra read shifts every later field. The private readers each
 * decode one record and return it for a handler to store. Handlers catch every exception, mostly
 * printing the stack trace, so state changed before a failed read stays changed.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Assets
{
	
	
	/**
	 * Reads a header of format flag, list id, page, title and entry count, then that many entries
	 * whose layout depends on the flag. Flag 2 and unknown flags carry only a label per entry. The
	 * finished list goes to the list screen.
	 */
	public final void handleSpriteList(PacketBuffer msg)
	{
		try {
			byte dataflag = msg.getInputStream().readByte();
			short listID = msg.getInputStream().readShort();
			byte requestPage = msg.getInputStream().readByte();
			String listTitle = msg.getInputStream().readUTF();
			byte menuCount = msg.getInputStream().readByte();
			ObjectList newMenu = new ObjectList();
			for (int i = 0; i < menuCount; i++) {
				MenuItem me;
				// The flag from the header applies to every entry, and each branch must consume
				// exactly one entry's bytes so the next entry starts at the right place.
				if (dataflag == 1) {
					me = (new MenuItem(msg.getInputStream().readUTF(), (Figure)null));
					int slot = msg.getInputStream().readByte();
					byte tier = msg.getInputStream().readByte();
					// A negative slot byte means no slot icon is attached; the tier byte is still
					// read and applied either way.
					if ((dataflag == 1) && (slot >= 0)) {
						me.setHitBox(Assets.slotIcons, 1, (byte)slot, 0);
					}
					me.setFigure(Assets.figureOf(tier));
				} else if (dataflag == 3) {
					me = (new MenuItem(msg.getInputStream().readUTF(), (Figure)null));
					short item_id = msg.getInputStream().readShort();
					byte itemType = msg.getInputStream().readByte();
					// Type 7 looks up a cached ShopItem keyed by the id's decimal text, e.g. id 42
					// becomes "42". Type 4 gives a figure only when the ItemDef exists and is
					// tradable. Any other type, or a failed lookup, leaves the entry without a
					// figure.
					if (itemType == 7) {
						ShopItem sp = null;
						if ((sp = (ShopItem)Item.bitmapCache.get(item_id + "")) != null) {
							me.setFigure(new Item(itemType, sp.typeId, (short)0));
						}
					} else if (itemType == 4) {
						ItemDef idef = ItemDef.findById(item_id);
						if ((idef != null) && (idef.tradable)) {
							me.setFigure(new Item(itemType, idef.typeId, (short)0));
						}
					}
				} else if (dataflag == 4) {
					me = (new MenuItem(msg.getInputStream().readUTF(), (Figure)null));
					short map_id = msg.getInputStream().readShort();
					me.setFigure(new Item((byte)104, map_id, (short)0));
				} else if (dataflag == 5) {
					me = (new MenuItem(msg.getInputStream().readUTF(), (Figure)null));
					short npcType = msg.getInputStream().readShort();
					// The loop index is passed as the figure's id, so these entries are numbered 0
					// to count-1 in list order.
					me.setFigure(new Item((byte)100, (short)i, npcType, (short)0, (byte)0, (byte)0));
				} else if (dataflag == 6) {
					me = (new MenuItem(msg.getInputStream().readUTF(), (Figure)null));
					short itemCode = msg.getInputStream().readShort();
					byte unwearCount = msg.getInputStream().readByte();
					me.setFigure(new Item((byte)100, (short)i, itemCode, (short)0, (byte)0, (byte)0));
					me.setFigure(Assets.figureOf(unwearCount));
				} else {
					me = (new MenuItem(msg.getInputStream().readUTF(), (Figure)null));
				}
				newMenu.add(me);
			}
			
			// Flag 2 uses the seven-argument showList with the list id and sets the page
			// afterwards; every other flag passes page, id and title to the five-argument form.
			if (dataflag == 2) {
				Game.listScreen.showList(newMenu, "", listID, (byte)2, false, 0, true);
				Game.listScreen.listPage = requestPage;
			} else {
				int myListID = 2;
				// The list kind is 4 for flag 1 and 2 for flags 0, 3, 4, 5, 6 and unknown flags.
				if (dataflag == 1) { myListID = 4; }
				Game.listScreen.showList(newMenu, myListID, requestPage, listID, listTitle);
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	/**
	 * Action 0 rebuilds the whole quest list, action 1 replaces one quest, action 2 removes one
	 * and action 5 shows one in a dialog. After any action, including codes no branch matches,
	 * actors of role 2 are cleaned up and the pending-quest flag is recomputed.
	 */
	public final void handleInventoryUpdate(PacketBuffer msg)
	{
		byte action = -1;
		byte mode = -1;
		byte paketCount = 0;
		ObjectList dl = null;
		Quest q = null;
		try {
			dl = new ObjectList();
			// The three groups arrive in a fixed order, basic, then partial, then full, each
			// preceded by its own count byte; the readers give them states 0, 1 and 2.
			if ((action = msg.getInputStream().readByte()) == 0) {
				paketCount = msg.getInputStream().readByte();
				for (int i = 0; i < paketCount; i++) {
					dl.add(PacketHandler.readItemBasic(msg));
				}
				paketCount = msg.getInputStream().readByte();
				for (int i = 0; i < paketCount; i++) {
					dl.add(PacketHandler.readItemPartial(msg));
				}
				paketCount = msg.getInputStream().readByte();
				for (int i = 0; i < paketCount; i++) {
					dl.add(PacketHandler.readItemFull(msg));
				}
				// The list is replaced wholesale, so any quest missing from this message is
				// dropped.
				Player.questList = dl;
			} else if (action == 1) {
				mode = msg.getInputStream().readByte();
				if (mode == 0) {
					q = PacketHandler.readItemBasic(msg);
					// Only a basic record whose kind is not 2 is also stored as Player.currentMap.
					if (q.kind != 2) { Player.currentMap = q; }
				} else if (mode == 1) {
					q = PacketHandler.readItemPartial(msg);
					if (GameScreen.lastSelect == 14) { GameScreen.addCheckPoint(14, 1); }
				} else if (mode == 2) {
					q = PacketHandler.readItemFull(msg);
					if (GameScreen.lastSelect == 14) { GameScreen.addCheckPoint(14, 1); }
				}
				// Any existing quest with the same id is removed before the new one is added, so
				// the list keeps one entry per id.
				Quest oldq = null;
				if ((oldq = Quest.findQuest(q.id)) != null) {
					Player.questList.remove(oldq);
				}
				if (q != null) {
					Player.questList.add(q);
				}
			} else if (action == 2) {
				short target_id = msg.getInputStream().readShort();
				q = Quest.findQuest(target_id);
				if (q != null) {
					Player.questList.remove(q);
				}
			} else if (action == 5) {
				short target_id = msg.getInputStream().readShort();
				q = Quest.findQuest(target_id);
				
				if (q != null) {
					Game.hideDialogs();
					MessageBox md = new MessageBox();
					md.show(q, true);
					Game.showDialog(md);
				}
			}
			
			
			for (int i = 0; i < GameScreen.vecPlayers.size(); i++ ) {
				Actor a = (Actor)GameScreen.vecPlayers.get(i);
				if (a.role == 2) { a.cleanup(); }
			}
			// The flag is true when at least one quest has state 0 or 2, the states set by the
			// basic and full readers. For example states 1, 1, 2 set it; a list of only state-1
			// quests leaves it false.
			Commands.questPending = false;
			for (int j = 0; j < Player.questList.size(); j++) {
				Quest qq = (Quest)Player.questList.get(j);
				if ((qq.state == 0) || (qq.state == 2)) { Commands.questPending = true; break; }
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	/**
	 * Reads id, kind, a skipped byte, note, target, next id, script, one progress type, tag, label
	 * and hint, then marks the quest state 2. The order differs from the other two readers and
	 * must match the sender.
	 */
	private static Quest readItemFull(PacketBuffer dbf) {
		Quest sp = null;
		try {
			short qid = dbf.getInputStream().readShort();
			sp = new Quest(qid);
			sp.state = 2;
			sp.kind = dbf.getInputStream().readByte();
			// The byte after kind is read and discarded to keep the stream aligned.
			dbf.getInputStream().readByte();
			sp.note = dbf.getInputStream().readUTF();
			sp.targetId = dbf.getInputStream().readShort();
			sp.nextId = dbf.getInputStream().readShort();
			sp.script = dbf.getInputStream().readUTF();
			byte tp = dbf.getInputStream().readByte();
			QuestProgress qprog = new QuestProgress(tp);
			sp.questTypes.add(qprog);
			sp.tag = dbf.getInputStream().readUTF();
			sp.label = dbf.getInputStream().readUTF();
			sp.hint = dbf.getInputStream().readUTF();
		} catch (Exception ex) { ex.printStackTrace(); }
		// If a read fails after the Quest is built, the partly filled Quest is returned; null
		// comes back only when the id itself cannot be read.
		return sp;
	}
	
	
	/**
	 * Marks the quest state 1 and reads a count of progress entries. For example a count of 2 with
	 * types 1 and 3 consumes one type byte plus six bytes of shorts, then one type byte alone.
	 */
	private static Quest readItemPartial(PacketBuffer dbf) {
		Quest sp = null;
		int paketCount = 0;
		try {
			short qid = dbf.getInputStream().readShort();
			sp = new Quest(qid);
			sp.state = 1;
			sp.kind = dbf.getInputStream().readByte();
			dbf.getInputStream().readByte();
			sp.note = dbf.getInputStream().readUTF();
			sp.targetId = dbf.getInputStream().readShort();
			sp.hint = dbf.getInputStream().readUTF();
			sp.tag = dbf.getInputStream().readUTF();
			paketCount = dbf.getInputStream().readByte();
			for (int i = 0; i < paketCount; i++) {
				byte tp = dbf.getInputStream().readByte();
				QuestProgress qprog = new QuestProgress(tp);
				// Only types 1 and 2 are followed by three shorts; for any other type the next
				// byte is already the next entry's type.
				if ((tp == 2) || (tp == 1)) {
					qprog.setProgress(dbf.getInputStream().readShort(), dbf.getInputStream().readShort(), dbf.getInputStream().readShort());
				}
				sp.questTypes.add(qprog);
			}
			sp.label = dbf.getInputStream().readUTF();
			sp.order = dbf.getInputStream().readShort();
		} catch (Exception ex) { ex.printStackTrace(); }
		return sp;
	}
	
	
	/**
	 * Marks the quest state 0. The progress type is read before the tag, while the object is built
	 * after it, and the record ends with the required level.
	 */
	private static Quest readItemBasic(PacketBuffer dbf) {
		
		Quest sp = null;
		try {
			short qid = dbf.getInputStream().readShort();
			sp = new Quest(qid);
			sp.state = 0;
			sp.kind = dbf.getInputStream().readByte();
			dbf.getInputStream().readByte();
			sp.note = dbf.getInputStream().readUTF();
			sp.targetId = dbf.getInputStream().readShort();
			sp.script = dbf.getInputStream().readUTF();
			byte tp = dbf.getInputStream().readByte();
			sp.tag = dbf.getInputStream().readUTF();
			QuestProgress qprog = new QuestProgress(tp);
			sp.questTypes.add(qprog);
			sp.label = dbf.getInputStream().readUTF();
			sp.requiredLevel = dbf.getInputStream().readShort();
		} catch (Exception ex) { ex.printStackTrace(); }
		return sp;
	}
	
	
	/**
	 * Finds the actor of type 2 with this id, overwrites its frame and title, then plays an effect
	 * at its current position using the two trailing bytes as read.
	 */
	public static void handlePlayerInfo(PacketBuffer dbf)
	{
		try {
			int typeId = dbf.getInputStream().readShort();
			Actor sp = Actor.find(typeId, (byte)2);
			sp.frame = dbf.getInputStream().readShort();
			sp.title = dbf.getInputStream().readUTF();
			byte intValue = dbf.getInputStream().readByte();
			byte interval = dbf.getInputStream().readByte();
			Game.effectLayer.showEffect(sp.posX, sp.posY, intValue, interval);
		} catch (Exception ex) { return; }
	}
	
	
	/**
	 * The party size before any change is kept so the shop screen is refreshed only when the size
	 * differs afterwards.
	 */
	public static void handleAppearanceList(PacketBuffer dbf) {
		try {
			int countCache = Player.partyList.size();
			byte dataflag = dbf.getInputStream().readByte();
			// Flag 5 replaces the whole party, flag 1 adds or updates one member, flag 2 removes
			// one, flag 3 clears all, and flags 0 and 7 only show online or offline messages.
			if (dataflag == 5) {
				Player.partyList.clear();
				byte listSize = dbf.getInputStream().readByte();
				for (int i = 0; i < listSize; i++) {
					short typeId = dbf.getInputStream().readShort();
					Item2 member = new Item2(typeId);
					member.setInfo(dbf.getInputStream().readUTF(), dbf.getInputStream().readShort(), dbf.getInputStream().readByte(), dbf.getInputStream().readByte());
					Player.partyList.add(member);
				}
				// After a full rebuild, hp, mp and exp are copied into each member from any
				// on-screen actor of role 0 with the same id.
				for (int i = 0; i < GameScreen.vecPlayers.size(); i++) {
					Actor sp = (Actor)GameScreen.vecPlayers.get(i);
					for (int j = 0; j < Player.partyList.size(); j++) {
						Item2 member = (Item2)Player.partyList.get(j);
						if ((member.id == sp.id) && (sp.role == 0)) {
							member.setStats(sp.hp, sp.mp, sp.exp);
						}
					}
				}
			} else if (dataflag == 1) {
				short iClientID = dbf.getInputStream().readShort();
				Item2 member = Item2.find(iClientID, Player.partyList);
				// An unknown id creates and appends a new member before its info is set, so flag 1
				// handles both joins and updates.
				if (member == null) {
					member = new Item2(iClientID);
					Player.partyList.add(member);
				}
				member.setInfo(dbf.getInputStream().readUTF(), dbf.getInputStream().readShort(), dbf.getInputStream().readByte(), dbf.getInputStream().readByte());
				for (int i = 0; i < GameScreen.vecPlayers.size(); i++) {
					Actor sp = (Actor)GameScreen.vecPlayers.get(i);
					if ((iClientID == sp.id) && (sp.role == 0)) {
						member.setStats(sp.hp, sp.mp, sp.exp);
					}
				}
			} else if (dataflag == 2) {
				short iClientID = dbf.getInputStream().readShort();
				Item2 member = Item2.find(iClientID, Player.partyList);
				if (member != null) {
					Player.partyList.remove(member);
				}
			} else if (dataflag == 3) {
				Player.partyList.clear();
			} else if (dataflag == 0) {
				Item2.showMessage(dbf.getInputStream().readShort(), (byte)1, dbf.getInputStream().readUTF(), Strings.friendOnlineText, 0, 0);
			} else if (dataflag == 7) {
				Item2.showMessage(dbf.getInputStream().readShort(), (byte)5, dbf.getInputStream().readUTF(), Strings.friendOfflineText, 0, 0);
			}
			

			// For example removing one of three members leaves 2, which differs from 3 and
			// triggers a refresh; an update to an existing member keeps the size and does not.
			if ((Player.partyList.size() != countCache) &&
					(Game.currentScreen == ShopScreen.getInstance())) {
				ShopScreen.getInstance().refresh();
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	/**
	 * Reads a text line for one actor, filters it and stores it as the actor's chat text.
	 */
	public static void handleNameChange(PacketBuffer dbf) {
		try {
			short playerId = dbf.getInputStream().readShort();
			byte pType = dbf.getInputStream().readByte();
			Actor sp = Actor.find(playerId, pType);
			// On a failed lookup the handler returns before reading the text, leaving it unread in
			// the stream.
			if (sp == null) { return; }
			
			String skillName = dbf.getInputStream().readUTF();
			skillName = GameMidlet.filterText(skillName);
			sp.chatText = skillName;
			// Only actors of role 0 also get the line appended to the main channel, prefixed with
			// their name.
			if (sp.role != 0) { return; }
			
			Game.chatBox.addLine(Strings.channelMain, "", sp.name + ": " + skillName, (byte)1, false);
		} catch (Exception ex) { ex.printStackTrace();
		}
	}
	
	
	/**
	 * Filters the message, then routes it by exact channel name; only the main channel adds a
	 * prefix, system and info lines use style 0, and unknown channels go through addMessage with
	 * the channel name as prefix.
	 */
	public static void handleChatMessage(PacketBuffer dbf)
	{
		try {
			String channelName = dbf.getInputStream().readUTF();
			String msg = dbf.getInputStream().readUTF();
			msg = GameMidlet.filterText(msg);
			// A null or all-whitespace result after filtering drops the message.
			if ((msg == null) || (msg.trim().length() == 0)) { return; }
			if (channelName.compareTo(Strings.channelMain) == 0) {
				Game.chatBox.addLine(channelName, Strings.channelPrefix + ": ", msg, (byte)1, false);
			} else if (channelName.compareTo(Strings.channelParty) == 0) {
				Game.chatBox.addLine(channelName, "", msg, (byte)1, false);
			} else if (channelName.compareTo(Strings.channelClan) == 0) {
				Game.chatBox.addLine(channelName, "", msg, (byte)1, false);
			} else if (channelName.compareTo(Strings.channelTrade) == 0) {
				Game.chatBox.addLine(channelName, "", msg, (byte)1, false);
			} else if (channelName.compareTo(Strings.channelShout) == 0) {
				Game.chatBox.addLine(channelName, "", msg, (byte)1, false);
			} else if (channelName.compareTo(Strings.channelSystem) == 0) {
				Game.chatBox.addLine(channelName, "", msg, (byte)0, false);
			} else if (channelName.compareTo(Strings.channelInfo) == 0) {
				Game.chatBox.addLine(channelName, "", msg, (byte)0, false);
			} else {
				Game.chatBox.addMessage(channelName, channelName + ": ", msg, (byte)0, false);
			}
		} catch (Exception ex) { return; }
	}
	
	
	/**
	 * Reads weapon and shield, then a counted list of entries, each a kind byte followed by a
	 * short id; the ids go to setWeapons for player type 1 and to setClothes otherwise.
	 */
	public final void handleCharacterUpdate(PacketBuffer dbf)
	{
		Actor sp = null;
		try {
			short playerId = dbf.getInputStream().readShort();
			byte pType = dbf.getInputStream().readByte();
			sp = Actor.find(playerId, pType);
			if (sp == null) { return; }
			String name = sp.name;
			new StringBuffer("update charwearing name=").append(name).toString();
			short idWeapon = dbf.getInputStream().readShort();
			sp.setWeapon(idWeapon);
			short idShield = dbf.getInputStream().readShort();
			sp.setShield(idShield);
			int unlockCount = dbf.getInputStream().readByte();
			short[] irs = new short[unlockCount];
			for (int i = 0; i < irs.length; i++) { irs[i] = -1; }
			for (int i = 0; i < unlockCount; i++) {
				int kind = dbf.getInputStream().readByte();
				// The equipment record is read only when the kind is 1 and the actor is the local
				// player; it is stored under the entry's index as text, e.g. "0", "1".
				if ((kind == 1) && (sp == GameScreen.gameState)) {
					Item je = PacketHandler.readEquipment(dbf);
					((Actor)GameScreen.gameState).inventory.put("" + i, je);
					// Display mode 1 also copies the record's enhance level into the local
					// player's equip icon.
					if (je.displayMode == 1) {
						((Actor)GameScreen.gameState).equipIcon = je.enhanceLevel;
					}
				}
				irs[i] = dbf.getInputStream().readShort();
			}
			
			if (pType == 1) {
				sp.setWeapons(irs);
			} else {
				sp.setClothes(irs);
			}
			// Screen refresh and the refresh flags are set only for the local player.
			if (sp == GameScreen.gameState) {
				if (Game.currentScreen == Game.mainScreen) {
					for (int i = 0; i < Game.mainScreen.children.size(); i++) {
						Panel4 bt = (Panel4)Game.mainScreen.children.get(i);
						bt.refresh();
					}
				}
				TabScreen.refreshPending = true;
				EquipmentSet.refreshStates(false);
			}
			
			// the trailing fields are optional; a missing one counts as -1
			short pet = -1;
			try {
				pet = dbf.getInputStream().readShort();
			} catch (Exception ignored) {}
			// The setter is called with -1 when the field is absent, so a missing field still
			// overwrites the actor's earlier value.
			sp.setPet(pet);
			short horse = -1;
			try {
				horse = dbf.getInputStream().readShort();
			} catch (Exception ignored) {}
			sp.setMount(horse);
			short headItemID = -1;
			try {
				headItemID = dbf.getInputStream().readShort();
			} catch (Exception ignored) {}
			sp.setTitle(headItemID);
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	/**
	 * Reads a frame byte and a short length, then that many bytes. Because readShort is signed, a
	 * zero or negative length, such as 0x8000 read as -32768, passes null instead of an array.
	 */
	public static void handleRawData(PacketBuffer msg)
	{
		try {
			byte iFrame = msg.getInputStream().readByte();
			int meshCount = msg.getInputStream().readShort();
			byte[] meshData = null;
			if (meshCount > 0) {
				meshData = new byte[meshCount];
				for (int i = 0; i < meshData.length; i++) {
					meshData[i] = msg.getInputStream().readByte();
				}
			}
			Game.rawDataHandler.handle(iFrame, meshData);
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	/**
	 * Types 0 and 1 read a skill record; type 0 shows it in a dialog, type 1 stores it in the
	 * skill list. Type 2 updates one skill's magic value and type 3 removes a skill from every
	 * slot and from the list.
	 */
	public final void handleUnitUpdate(PacketBuffer dbf) {
		Item is = null;
		try {
			int msgType = dbf.getInputStream().readByte();
			if ((msgType == 0) || (msgType == 1)) {
				is = readUnit(dbf);
				if (is == null) { return; }
				if (msgType == 0) {
					MessageBox md = new MessageBox();
					md.show((SkillItem)is);
					Game.showDialog(md);
				} else if (msgType == 1) {
					Item bis = null;
					// A skill already in the list keeps its local unique id and is replaced at its
					// index; otherwise it is appended.
					if ((bis = SkillItem.findById(((SkillItem)is).itemId)) != null) {
						((SkillItem)is).uniqueId = bis.uniqueId;
						Player.skillList.replace(is, Player.skillList.indexOf(bis));
					} else {
						((SkillItem)is).uniqueId = cameraX++;
						Player.skillList.add(is);
					}
					// The list is re-sorted after every insert or replace and the sorted result
					// becomes the new list.
					Player.skillList = Item.sortItems(Player.skillList);
				}
				
				
				if (msgType == 1) {
					if (((SkillItem)is).kind == 1) {
						if (((SkillItem)is).slotState == 1) {
							boolean canAdd = false;
							// Scans the columns of the current slot row, using row 0's length as
							// the width, and places the skill in the first empty slot only.
							for (int i = 0; (i < Player.skillSlots[0].length) && (!canAdd); i++) {
								TileSlot slot = Player.skillSlots[Player.currentSlotRow][i];
								if (slot.item == null) {
									GameWorld w = new GameWorld(((SkillItem)is).itemId, (short)-1);
									w.slotId = ((SkillItem)is).uniqueId;
									w.iconId = ((SkillItem)is).iconId;
									w.flagged = (((SkillItem)is).kind == 2);
									Player.setSlot(i, w, null);
									canAdd = true;
								}
							}
						} else if (((SkillItem)is).slotState > 1) {
							ImageData die = SkillItem.loadIcon(((SkillItem)is).iconId);
							TiledImage ti = null;
							if ((die != null) && (die.image != null)) {
								ti = new TiledImage(die.image, Image.load(die.image.path), Image.loadMask(die.image.path));
							}
							GameScreen.addTextWithIcon(Strings.questTitle, GameScreen.gameState.posX, GameScreen.gameState.posY - GameScreen.gameState.originX, (byte)2, ti, 0);
						}
					}
					Player.loadSkillSlots();
				}
				
				// When the dirty flag is already set it stays set only if some skill has slot
				// state -1 and either its kind is not 3 or Clock.ticks is still below the cooldown
				// limit; otherwise the new skill alone can set it.
				if (Player.skillListDirty) {
					Player.skillListDirty = false;
					for (int i = 0; i < Player.skillList.size(); i++) {
						SkillItem it = (SkillItem)Player.skillList.get(i);
						if ((it.slotState == -1) &&
								((it.kind != 3) || (Clock.ticks < Player.cooldownLimit))) {
							Player.skillListDirty = true;
							break;
						}
					}
				} else if (((SkillItem)is).slotState == -1) {
					Player.skillListDirty = true;
				}
			}
			if (msgType == 2) {
				short item_id = dbf.getInputStream().readShort();
				is = SkillItem.findById(item_id);
				if (is != null) {
					((SkillItem)is).magic = dbf.getInputStream().readShort();
				}
			}
			if (msgType == 3) {
				short item_id = dbf.getInputStream().readShort();
				is = SkillItem.findById(item_id);
				// Every slot in every row holding this skill's key is cleared before the skill
				// leaves the list and the slots are reloaded.
				for (int i = 0; i < Player.skillSlots.length; i++) {
					for (int j = 0; j < Player.skillSlots[i].length; j++) {
						TileSlot i_slot = Player.skillSlots[i][j];
						if ((i_slot.item != null) &&
								(i_slot.item.key == item_id)) {
							i_slot.item = null;
						}
					}
				}
				Player.skillList.remove((SkillItem)is);
				Player.loadSkillSlots();
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	/**
	 * Code 0 shows a message, 1 removes a friend by int id, 2 replaces the whole list, 3 appends
	 * one entry, and any other code is ignored.
	 */
	public final void handleFriendList(PacketBuffer dbf)
	{
		Item2 sp = null;
		try {
			int paketCode = dbf.getInputStream().readByte();
			if (paketCode == 0) {
				short typeID = dbf.getInputStream().readShort();
				String name = dbf.getInputStream().readUTF();
				Item2.showMessage(typeID, (byte)0, name, Strings.friendAddedText, 0, 0);
			} else if (paketCode == 1) {
				int pid = dbf.getInputStream().readInt();
				for (int j = 0; j < Player.friendList.size(); j++) {
					sp = (Item2)Player.friendList.get(j);
					// Removal stops at the first matching entry, so only one entry per message is
					// removed.
					if (sp.id == pid) {
						Player.friendList.remove(sp);
						break;
					}
				}
			} else if (paketCode == 2) {
				ObjectList newList = new ObjectList();
				byte paketCount = dbf.getInputStream().readByte();
				for (int i = 0; i < paketCount; i++) {
					sp = PacketHandler.readEntry2(dbf);
					if (sp != null) { newList.add(sp); }
				}
				Player.friendList = newList;
				SelectionPanel.ready = true;
				((ScrollMenu2)SelectionPanel.getInstance()).entries = Player.friendList;
				SelectionPanel.getInstance().refresh();
				// The warned flag suppresses opening the panel once and is cleared afterwards, so
				// the next full list opens it again.
				if (!BlockListScreen.warned) {
					SelectionPanel.getInstance().openFrom(Game.navScreen);
				}
				BlockListScreen.warned = false;
			} else if (paketCode == 3) {
				sp = PacketHandler.readEntry2(dbf);
				if (sp != null)
					Player.friendList.add(sp);
			} else {
				return;
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	/**
	 * Chooses the per-entry reader from the list id: tier types use readActorBrief, id 9 uses
	 * readActorInfo and all others readEntry2. Entries read as null are skipped. Id 2 opens a
	 * purchase screen, id 9 a page carousel and any other id an equip slot screen.
	 */
	public final void handleListUpdate(PacketBuffer dbf) {
		Item2 sp = null;
		try {
			byte listId = dbf.getInputStream().readByte();
			String title = dbf.getInputStream().readUTF();
			byte extra = dbf.getInputStream().readByte();
			ObjectList vec = new ObjectList();
			byte paketCount = dbf.getInputStream().readByte();
			for (int i = 0; i < paketCount; i++) {
				sp = null;
				if (EquipSlotScreen.isTierType(listId)) {
					sp = readActorBrief(dbf);
				} else if (listId == 9) {
					sp = readActorInfo(dbf);
				} else {
					sp = readEntry2(dbf);
				}
				if (sp != null) { vec.add(sp); }
			}
			if (listId == 2) {
				PurchaseScreen.instance = new PurchaseScreen(listId, vec, title, extra);
				PurchaseScreen.instance.openFrom(Game.navScreen);
				PurchaseScreen.instance.loading = false;
			} else if (listId == 9) {
				PageCarousel.instance = new PageCarousel(vec, (byte)0, (byte)0);
				PageCarousel.instance.openFrom(Game.navScreen);
			} else {
				EquipSlotScreen.instance = new EquipSlotScreen(listId, vec, title, extra);
				EquipSlotScreen.instance.openFrom(Game.navScreen);
				EquipSlotScreen.instance.loading = false;
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	/**
	 * Reads an int id, name, level, map position and map level, clan rank, note and clan id in
	 * that order, returning the partly filled entry if a later read fails.
	 */
	private static Item2 readEntry2(PacketBuffer dbf)
	{
		Item2 ce2 = null;
		try {
			int typeId = dbf.getInputStream().readInt();
			ce2 = new Item2(typeId);
			ce2.name = dbf.getInputStream().readUTF();
			// The entry is marked as the local player by exact name match with the local player's
			// name, not by id.
			if (ce2.name.compareTo(GameScreen.gameState.name) == 0) { ce2.isSelf = true; }
			ce2.level = dbf.getInputStream().readShort();
			ce2.mapX = dbf.getInputStream().readShort();
			ce2.mapY = dbf.getInputStream().readShort();
			ce2.mapLevel = dbf.getInputStream().readShort();
			ce2.clanRank = dbf.getInputStream().readByte();
			ce2.note = dbf.getInputStream().readUTF();
			ce2.clanId = dbf.getInputStream().readShort();
		} catch (Exception ex) { ex.printStackTrace(); }
		return ce2;
	}
	
	
	
	private short[][] effectFrames = {
		{ 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, { 192, 193, 194 }
	};
	private int pendingCount = 0;
	
	
	public static byte state = 0;
	public static byte flags = 0;
	// counter that hands out local ids to newly received skill items
	private static short cameraX;
}
