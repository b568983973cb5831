/*
 * Decodes server packets into client state. Each read method takes the packet's data input,
 * usually reads a leading type byte, then reads a fixed sequence of fields for that type and
 * writes them into static state held by ChatPanel2, Player, GameScreen, GameState2 and
 * AlchemyPanel. Fields must be read in wire order, so a branch that returns early leaves the rest
 * of the packet unread. readRoomUpdate hands repeated member and message records to readEntry and
 * readMessage. readRequest either holds a packet in instance fields for later or applies it at
 * once. Exceptions are caught in every method, so a failed read leaves earlier assignments in
 * place.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Assets {
	/**
	 * Packet held back by readRequest when tryTriggerEvent accepts its id; its read position is
	 * already past that id.
	 */
	public Packet reader = null;
	/**
	 * Id read from the held-back packet, set together with reader and awaitingReply.
	 */
	public short pendingId = 0;
	public static byte mode3;
	/**
	 * Set to true by readRequest when a packet is held; nothing in this class clears it.
	 */
	public static boolean awaitingReply;
	private static short counter;
	private static short pendingCount;
	public static int lastResult;
	private static byte[] buffer;
	public static short currentId;
	/**
	 * Id of the item placed in selection slot 0 by readDialog type 1; lastSlot2 holds the id for
	 * slot 1.
	 */
	private static short lastSlot;
	private static short lastSlot2;
	/**
	 * Byte read right after the panel title in readDialog type 3.
	 */
	public static byte mode2;
	public static int countdown;

	/**
	 * Kinds 0, 2 and 3 carry an icon id and text, kind 1 carries two ints, and kinds 4 and 5 carry
	 * an icon id, flip and variant. Any other kind consumes only the first byte. On a failed read
	 * the stack trace is printed and fields set before the failure stay changed.
	 */
	public static void readPlayerState(final Packet packet) {
		try {
			final byte type = packet.getDataInput().readByte();
			// Kinds 0 and 2 share one layout; the stored kind lets the notice tell them apart.
			if (type == 0 || type == 2) {
				final short targetId = packet.getDataInput().readShort();
				final String text = packet.getDataInput().readUTF();
				ChatPanel2.mainNotice.setIconId(targetId);
				ChatPanel2.mainNotice.text = text;
				ChatPanel2.mainNotice.kind = type;
			} else if (type == 1) {
				ChatPanel2.noticeValue = packet.getDataInput().readInt();
				ChatPanel2.noticeMax = packet.getDataInput().readInt();
			} else if (type == 3) {
				final short targetId = packet.getDataInput().readShort();
				final String text = packet.getDataInput().readUTF();
				ChatPanel2.sideNotice.setIconId(targetId);
				ChatPanel2.sideNotice.text = text;
				ChatPanel2.sideNotice.kind = type;
			} else if (type == 4) {
				// The kind is set before the reads, so a failed read leaves kind 4 with the old
				// icon and variant.
				ChatPanel2.mainNotice.kind = type;
				final short targetId = packet.getDataInput().readShort();
				final byte flipX = packet.getDataInput().readByte();
				final byte type2 = packet.getDataInput().readByte();
				ChatPanel2.mainNotice.setIconId(targetId);
				ChatPanel2.mainNotice.flipX = flipX;
				ChatPanel2.mainNotice.variant = type2;
			} else if (type == 5) {
				// Wide screens show the full variant, narrow ones fall back to kind 4
				if (GameCanvas.screenWidth >= 300) {
					GameScreen.spectating = true;
					ChatPanel2.mainNotice.kind = type;
				} else {
					// On a narrow screen, for example width 240, the notice falls back to kind 4
					// and spectating is left unchanged, but the same fields are still read so the
					// stream stays aligned.
					ChatPanel2.mainNotice.kind = 4;
				}
				final short targetId = packet.getDataInput().readShort();
				final byte flipX = packet.getDataInput().readByte();
				final byte type2 = packet.getDataInput().readByte();
				ChatPanel2.mainNotice.setIconId(targetId);
				ChatPanel2.mainNotice.flipX = flipX;
				ChatPanel2.mainNotice.variant = type2;
				// Only kind 5 carries this trailing style byte.
				ChatPanel2.noticeStyle = packet.getDataInput().readByte();
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * updateAttackDevices runs between the second and third read, so it sees the new targetId and
	 * bonusA but the previous attackBonusPct. Failures are swallowed silently.
	 */
	public static void readCounters(final Packet packet) {
		try {
			Player.targetId = packet.getDataInput().readShort();
			Player.bonusA = packet.getDataInput().readShort();
			Player.updateAttackDevices();
			Player.attackBonusPct = packet.getDataInput().readShort();
		} catch (final Exception ex) {
		}
	}

	/**
	 * Dispatches on a subtype byte. Types 1 to 4 need the player's clan. Types 8, 9, 11, 12, 14
	 * and 20 also need the clan panel, and types 16 and 17 need the clan. Types 5, 7, 10, 13, 15,
	 * 19 and 21 need neither.
	 */
	public final void readRoomUpdate(final Packet packet) {
		try {
			final byte type = packet.getDataInput().readByte();
			Combatant member = null;
			// Creates the clan or overwrites id and name. Java evaluates constructor arguments
			// left to right, so the short is read before the string.
			if (type == 0) {
				if (GameScreen.world.clan == null) {
					GameScreen.world.clan = new Clan(packet.getDataInput().readShort(), packet.getDataInput().readUTF());
				} else {
					GameScreen.world.clan.id = packet.getDataInput().readShort();
					GameScreen.world.clan.name = packet.getDataInput().readUTF();
				}
			} else if (type == 1) {
				if (GameScreen.world.clan == null) {
					// Without a clan record, sends request 9 and returns with the rest of the
					// packet unread.
					Dispatcher.getInstance().sendRequest((byte) 9, "", 0, (byte) 0);
					return;
				}
				final String name = packet.getDataInput().readUTF();
				final byte power = packet.getDataInput().readByte();
				if ((member = ListPanel.findByName(name)) != null) {
					member.rank = power;
					// When the entry is the player's own, its new value is copied into
					// Player.maxSkillPoints.
					if (member.name.compareTo(GameScreen.world.actorName) == 0) {
						Player.maxSkillPoints = power;
					}
				}
			} else if (type == 2) {
				if (GameScreen.world.clan == null) {
					Dispatcher.getInstance().sendRequest((byte) 9, "", 0, (byte) 0);
					return;
				}
				final Clan clan = GameScreen.world.clan;
				final short level = packet.getDataInput().readShort();
				final String leader = packet.getDataInput().readUTF();
				final short memberCount = packet.getDataInput().readShort();
				final int gold = packet.getDataInput().readInt();
				final int experience = packet.getDataInput().readInt();
				final byte icon = packet.getDataInput().readByte();
				final byte emblem = packet.getDataInput().readByte();
				final int reputation = packet.getDataInput().readInt();
				final String notice = packet.getDataInput().readUTF();
				// Every field is read before any is assigned, so a read that fails leaves the clan
				// untouched.
				clan.level = level;
				clan.leader = leader;
				clan.memberCount = memberCount;
				clan.gold = gold;
				clan.experience = experience;
				clan.icon = icon;
				clan.emblem = emblem;
				clan.reputation = reputation;
				clan.notice = GameMidlet.formatText(notice);
				// drawPlayer 0 opens the panel once and moves to 1. Type 10 sets -1, so later type
				// 2 packets only refresh data and do not reopen the panel.
				if (Player.drawPlayer == 0) {
					if (GameState2.clanPanel == null) {
						GameState2.clanPanel = new ListPanel(GameScreen.world.clan);
					}
					GameState2.clanPanel.open(GameState2.rootPanel);
					Player.drawPlayer = 1;
				}
				// These two fields come after the notice on the wire and are read after the panel
				// opens.
				GameScreen.world.clan.openFlag = packet.getDataInput().readByte();
				GameScreen.world.clan.losses = packet.getDataInput().readInt();
			} else if (type == 3) {
				if (GameScreen.world.clan == null) {
					Dispatcher.getInstance().sendRequest((byte) 9, "", 0, (byte) 0);
					return;
				}
				// The count is a signed byte, so a value above 127 reads as negative and no
				// entries are read.
				for (byte byte2 = packet.getDataInput().readByte(), i = 0; i < byte2; ++i) {
					readEntry(packet);
				}
				Frame.redrawTimer = 10;
			} else if (type == 4) {
				if (GameScreen.world.clan == null) {
					Dispatcher.getInstance().sendRequest((byte) 9, "", 0, (byte) 0);
					return;
				}
				// The first short goes to techLevel and the second to techPoints, followed by
				// exactly five per-slot shorts.
				final short short1 = packet.getDataInput().readShort();
				final short short2 = packet.getDataInput().readShort();
				final short[] array = new short[5];
				for (int j = 0; j < array.length; ++j) {
					array[j] = packet.getDataInput().readShort();
				}
				GameScreen.world.clan.techPoints = short2;
				GameScreen.world.clan.techLevel = short1;
				GameScreen.world.clan.techLevels = array;
			} else if (type == 5) {
				// If no actor matches the id, the remaining fields of this type are left unread.
				final int n = packet.getDataInput().readShort();
				Actor2 world;
				if ((world = Actor2.find(n, (byte) 0)) != null) {
					final short rank = packet.getDataInput().readShort();
					final short level = packet.getDataInput().readShort();
					final byte clanId = packet.getDataInput().readByte();
					// The first short becomes the clan id and the byte becomes clanId, matching
					// the three-argument constructor.
					if (world.clan == null) {
						world.clan = new Clan(rank, level, clanId);
					} else {
						world.clan.id = rank;
						world.clan.level = level;
						world.clan.clanId = clanId;
					}
					if (world == GameScreen.world) {
						Player.maxSkillPoints = clanId;
					}
					final byte flags = packet.getDataInput().readByte();
					world.clan.flags = flags;
				}
				if (world != null && world.nameTag != null) {
					world.nameTag.refresh();
				}
			} else if (type == 8) {
				if (GameScreen.world.clan == null || GameState2.clanPanel == null) {
					return;
				}
				readMessage(packet, 0);
				GameState2.clanPanel.open(GameState2.clanPanel.chatTab);
			} else if (type == 7) {
				Combatant.send(packet.getDataInput().readInt(), (byte) 6, packet.getDataInput().readUTF(), Strings.clanMessageTitle, 0, 0);
			} else if (type == 9) {
				if (GameScreen.world.clan == null || GameState2.clanPanel == null) {
					return;
				}
				// Clears chatMembers, then reads a short count of messages into the chat tab.
				GameScreen.world.clan.chatMembers.clear();
				for (short short3 = packet.getDataInput().readShort(), k = 0; k < short3; ++k) {
					readMessage(packet, 0);
				}
			} else if (type == 11) {
				if (GameScreen.world.clan == null || GameState2.clanPanel == null) {
					return;
				}
				final short target = packet.getDataInput().readShort();
				final ChatBubble chat = GameState2.clanPanel.chatTab;
				// Lines of one message are adjacent, so stop after the matching run
				boolean found = false;
				// The l-- after remove keeps the index on the element that slid down. For ids
				// [3,5,5,7] and target 5, both 5s are removed and the 7 ends the loop.
				for (int l = 0; l < chat.lines.size(); ++l) {
					if (((TextLine) chat.lines.get(l)).messageId == target) {
						chat.lines.remove(l--);
						found = true;
					} else if (found) {
						break;
					}
				}
				// Visible height is the bubble height minus any header. For example, 10 lines ×
				// lineHeight 15 − (120 − 20) gives an overflow of 50.
				int q = chat.bubbleHeight;
				if (chat.header != null) {
					q -= chat.header.height;
				}
				chat.textOverflow = chat.lines.size() * GameState2.lineHeight - q;
				// maxScroll is updated only when the content overflows, so when it fits again the
				// old maxScroll stays.
				if (chat.textOverflow > 0 && chat.textOverflow != chat.scrollBar.maxScroll) {
					chat.scrollBar.maxScroll = chat.textOverflow;
				}
			} else if (type == 10) {
				// Removes the clan from the matched actor. If that actor is the player and the
				// clan panel is on screen, the panel is closed and dropped, and drawPlayer goes to
				// -1.
				final int n = packet.getDataInput().readShort();
				Actor2 world2;
				if ((world2 = Actor2.find(n, (byte) 0)) != null && world2.clan != null) {
					world2.clan = null;
				}
				if (world2 == GameScreen.world && GameState2.currentScreen == GameState2.clanPanel) {
					GameState2.rootPanel.close();
					GameState2.clanPanel = null;
					Player.drawPlayer = -1;
				}
			} else if (type == 12) {
				if (GameScreen.world.clan == null || GameState2.clanPanel == null) {
					return;
				}
				// Sub-kind 0 adds or updates a member and 1 removes one by name. Any other value
				// just reopens the member tab.
				final byte type2 = packet.getDataInput().readByte();
				if (type2 == 0) {
					readEntry(packet);
				} else if (type2 == 1) {
					ListPanel.removeByName(packet.getDataInput().readUTF());
				}
				GameState2.clanPanel.open(GameState2.clanPanel.memberTab);
			} else if (type == 13) {
				Component.moneyLabel.setValue(packet.getDataInput().readInt());
				final int level2 = packet.getDataInput().readInt();
				// Only the player's own member entry gets the contribution, and only if it is
				// listed.
				if ((member = ListPanel.findById(((Actor2) GameScreen.world).actorId)) != null) {
					member.contribution = level2;
				}
			} else if (type == 14) {
				if (GameScreen.world.clan == null || GameState2.clanPanel == null) {
					return;
				}
				final String notice = packet.getDataInput().readUTF();
				GameScreen.world.clan.notice = notice;
				GameState2.clanPanel.noticeTab.setText(notice, GameState2.clanPanel.noticeTab.width - 6);
				GameState2.clanPanel.open(GameState2.clanPanel.noticeTab);
			} else if (type == 15) {
				// Five shorts are always read to stay aligned, but only the first min(5,
				// findMinion.length) entries receive offsetY.
				final short[] array2 = new short[5];
				for (int length = 0; length < 5; ++length) {
					array2[length] = packet.getDataInput().readShort();
				}
				for (int index = 0; index < Player.findMinion.length; ++index) {
					final ItemEntry state = Player.findMinion[index];
					if (index < array2.length) {
						state.offsetY = array2[index];
					}
				}
			} else if (type == 16) {
				if (GameScreen.world.clan == null) {
					return;
				}
				GameScreen.world.clan.status = packet.getDataInput().readByte();
				GameScreen.world.clan.gold = packet.getDataInput().readInt();
			} else if (type == 17) {
				if (GameScreen.world.clan == null) {
					return;
				}
				GameScreen.world.clan.points = packet.getDataInput().readInt();
				GameScreen.world.clan.kills = packet.getDataInput().readInt();
			} else if (type == 19) {
				// The inventory and the constant 110 are passed to applyPacket, which reads the
				// rest of the packet.
				applyPacket(packet, Player.clanInventory, (byte) 110);
			} else if (type == 20) {
				if (GameScreen.world.clan == null || GameState2.clanPanel == null) {
					return;
				}
				((ChatBubble) GameState2.clanPanel.messageTab).lines.clear();
				// No count is sent here; records are read until the input reports no bytes
				// available.
				while (packet.getDataInput().available() > 0) {
					readMessage(packet, 1);
				}
				GameState2.clanPanel.open(GameState2.clanPanel.messageTab);
			} else if (type == 21) {
				// An open message screen is closed first, so the new text replaces it rather than
				// stacking.
				final String showOptionList = packet.getDataInput().readUTF();
				if (GameState2.currentScreen == GameState2.messageScreen) {
					GameState2.rootPanel.close();
				}
				GameState2.showMessage(showOptionList);
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads one member record. A member found by name is updated in place, and the leading short
	 * is used only to construct a new one. A new member joins the clan list only after every field
	 * is read, so a failed read adds nothing but can leave an existing member partly updated. The
	 * player's own rank goes to maxSkillPoints, and the member tab refreshes if the panel exists.
	 */
	private static void readEntry(final Packet packet) {
		try {
			final short n = packet.getDataInput().readShort();
			final String s2;
			Combatant combatant = ListPanel.findByName(s2 = packet.getDataInput().readUTF());
			boolean created = false;
			if (combatant == null) {
				combatant = new Combatant(n);
				created = true;
			}
			final short level = packet.getDataInput().readShort();
			final byte rank = packet.getDataInput().readByte();
			final short contribution = packet.getDataInput().readShort();
			final short avatarId = packet.getDataInput().readShort();
			final short headId = packet.getDataInput().readShort();
			combatant.name = s2;
			combatant.level = level;
			combatant.rank = rank;
			combatant.contribution = contribution;
			combatant.avatarId = avatarId;
			combatant.headId = headId;
			final short power = packet.getDataInput().readShort();
			final short attack = packet.getDataInput().readShort();
			final short defense = packet.getDataInput().readShort();
			combatant.power = power;
			combatant.attack = attack;
			combatant.defense = defense;
			combatant.online = packet.getDataInput().readByte();
			if (created) {
				GameScreen.world.clan.members.add(combatant);
			}
			if (s2.compareTo(GameScreen.world.actorName) == 0) {
				Player.maxSkillPoints = combatant.rank;
			}
			if (GameState2.clanPanel == null) {
				return;
			}
			GameState2.clanPanel.memberTab.refresh();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void readMessage(final Packet packet, final int n3) {
		try {
			final byte byte1 = packet.getDataInput().readByte();
			final short senderId = packet.getDataInput().readShort();
			final short targetId = packet.getDataInput().readShort();
			final String senderName = packet.getDataInput().readUTF();
			final String text = packet.getDataInput().readUTF();
			// The timestamp is shifted by serverTimeOffset before it is stored with the message.
			final long n4 = packet.getDataInput().readLong() - GameState2.serverTimeOffset;
			if (n3 == 0) {
				final ChatPanel g = GameState2.clanPanel.chatTab;
				final Combatant combatant = ListPanel.findByName(senderName);
				String rankTitle = "";
				if (combatant != null) {
					rankTitle = Combatant.rankTitle(combatant.rank);
				}
				// Kind -1 uses style 1 when addressed to the player and 0 otherwise. Kinds 1, -2,
				// -3 and -4 use styles 3, 2, 3 and 5. Kind -3 shows the system sender and puts the
				// sender name in the title slot. Other kinds are read but not shown.
				if (byte1 == -1) {
					if (targetId == ((Actor2) GameScreen.world).actorId) {
						g.addMessage(senderId, text, senderName, rankTitle, (byte) 1, (byte) -1, targetId, n4);
					} else {
						g.addMessage(senderId, text, senderName, rankTitle, (byte) 0, (byte) -1, targetId, n4);
					}
				} else if (byte1 == 1) {
					g.addMessage(senderId, text, senderName, "", (byte) 3, (byte) 1, targetId, n4);
				} else if (byte1 == -2) {
					g.addMessage(senderId, text, senderName, "", (byte) 2, (byte) -1, targetId, n4);
				} else if (byte1 == -3) {
					g.addMessage(senderId, text, Strings.systemSenderName, senderName, (byte) 3, (byte) -1, targetId, n4);
				} else if (byte1 == -4) {
					g.addMessage(senderId, text, senderName, rankTitle, (byte) 5, (byte) -1, targetId, n4);
				}
			} else if (n3 == 1) {
				final ChatBubble bubble = GameState2.clanPanel.messageTab;
				ListPanel.findByName(senderName);
				if (text.length() > 0) {
					// Sender name and text are joined by a newline and wrapped to the chat area
					// width minus 12.
					final String fullText = new StringBuffer(String.valueOf(senderName)).append("\n").append(text).toString();
					String[] wrapped;
					TextLine[] lines;
					if ((lines = ChatBubble.createLines(wrapped = FontSet.defaultFont.wrap(fullText, GameState2.chatArea.width - 12), (byte) 0)) != null) {
						for (int i = 0; i < lines.length; ++i) {
							if (i == 0) {
								// The first line records the total line count including the
								// footer; 3 wrapped lines give 4.
								lines[0].lineCount = (byte) (lines.length + 1);
								lines[0].style = 9;
							}
							bubble.lines.add(lines[i]);
						}
						// Trailing empty line carries the message time
						final TextLine footer;
						(footer = new TextLine("", (byte) 0)).time = n4;
						footer.prepare();
						bubble.lines.add(footer);
					}
					bubble.layout();
					if (bubble.textOverflow > 0) {
						// When the bubble overflows, it scrolls by the number of wrapped lines so
						// the new message shows.
						bubble.scrollBy(wrapped.length, (byte) 1);
					}
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Type 0 always makes a new panel and opens it. Other types create the panel if absent but do
	 * not open it. Exceptions are swallowed silently.
	 */
	public final void readDialog(final Packet packet) {
		try {
			final byte type = packet.getDataInput().readByte();
			if (type != 0 && AlchemyPanel.instance == null) {
				AlchemyPanel.instance = new AlchemyPanel((byte) 7, -1);
			}
			if (type == 0) {
				AlchemyPanel.instance = new AlchemyPanel((byte) 7, -1);
				AlchemyPanel.instance.open(GameState2.rootPanel);
			} else if (type == 1) {
				final byte byte1 = packet.getDataInput().readByte();
				final short short1 = packet.getDataInput().readShort();
				final Item item;
				// Only an equipped item of type 3 is copied. A selection slot byte outside
				// selectedItems' bounds throws and is swallowed.
				if ((item = Item.findByTypeAndId((byte) 3, short1, Player.equipItem)) != null) {
					if (byte1 == 0) {
						PacketHandler.lastSlot = short1;
					} else if (byte1 == 1) {
						PacketHandler.lastSlot2 = short1;
					}
					// A new Item with quantity 1 is built from the equipped item's fields and
					// placed in the selection.
					final Item item2 = new Item((byte) 3, item.itemId, item.iconId, (short) 1, item.equipSlot, item.enhanceLevel);
					BaseWindow.selectedItems[byte1] = item2;
				}
			} else if (type == 3) {
				AlchemyPanel.instance.title = packet.getDataInput().readUTF();
				mode2 = packet.getDataInput().readByte();
				AlchemyPanel.instance.state = 1;
			} else if (type == 2) {
				AlchemyPanel.instance.slotCount = packet.getDataInput().readShort();
				final ObjectList commandBTN = new ObjectList();
				// The confirm shows a button labelled with slotCount plus a cancel button, with
				// this handler as listener for both.
				final MenuButton menuButton = new MenuButton(new StringBuffer().append(AlchemyPanel.instance.slotCount).toString(), 4, this);
				menuButton.setSpriteFrame(Assets.buttonSprites, 1, 1, 0);
				commandBTN.add(menuButton);
				commandBTN.add(new MenuButton(Strings.cancelLabel, 1, 0, this));
				GameState2.showConfirm(new StringBuffer().append(Strings.confirmPrefix).append(AlchemyPanel.instance.slotCount).append(" ").append(Strings.confirmSuffix).append("?").toString(), commandBTN, false);
			}
		} catch (final Exception ex) {
		}
	}

	/**
	 * Keeps GameScreen.bigBossGraden, a list of Item2 keyed by a byte id. Type 0 appends an entry
	 * with start and end times. Types 1 to 3 update the first entry with a matching id and ignore
	 * ids not present. Exceptions are swallowed.
	 */
	public static void readSlotUpdate(final Packet packet) {
		try {
			final byte type = packet.getDataInput().readByte();
			if (type == 0) {
				final byte s = packet.getDataInput().readByte();
				final int level = packet.getDataInput().readInt();
				final int level2 = packet.getDataInput().readInt();
				final Item2 item;
				(item = new Item2(s)).startTime = level;
				item.endTime = level2;
				GameScreen.bigBossGraden.add(item);
			} else if (type == 1) {
				final byte s2 = packet.getDataInput().readByte();
				final int b = packet.getDataInput().readInt();
				final int a = packet.getDataInput().readInt();
				for (int i = 0; i < GameScreen.bigBossGraden.size(); ++i) {
					final Item2 item2;
					if ((item2 = (Item2) GameScreen.bigBossGraden.get(i)).id == s2) {
						// Type 1 sets current and maximum hp in that order from the wire.
						item2.hp = b;
						item2.maxHp = a;
						break;
					}
				}
			} else if (type == 2) {
				final byte s3 = packet.getDataInput().readByte();
				final int reward = packet.getDataInput().readInt();
				for (int j = 0; j < GameScreen.bigBossGraden.size(); ++j) {
					final Item2 item3;
					if ((item3 = (Item2) GameScreen.bigBossGraden.get(j)).id == s3) {
						// Type 2 moves the entry to state 1 with its reward; type 3 moves it to
						// state 3.
						item3.setState((byte) 1);
						item3.reward = reward;
						break;
					}
				}
			} else if (type == 3) {
				final byte s4 = packet.getDataInput().readByte();
				for (int k = 0; k < GameScreen.bigBossGraden.size(); ++k) {
					final Item2 item4;
					if ((item4 = (Item2) GameScreen.bigBossGraden.get(k)).id == s4) {
						item4.setState((byte) 3);
						break;
					}
				}
			}
		} catch (final Exception ex) {
		}
	}

	/**
	 * Type 0 reads a short, the unit id, a short and a byte. It adds a MonsterSprite for an
	 * unknown id, or moves the existing unit with the same three values. Type 1 marks a known unit
	 * as dying.
	 */
	public static void readUnitSpawn(final Packet packet) {
		try {
			final byte type = packet.getDataInput().readByte();
			if (type == 0) {
				final short short1 = packet.getDataInput().readShort();
				final short n = packet.getDataInput().readShort();
				final short short2 = packet.getDataInput().readShort();
				final byte byte1 = packet.getDataInput().readByte();
				final Actor2 pendingEvent;
				if ((pendingEvent = Actor2.findUnit(n)) == null) {
					GameScreen.addActor(new MonsterSprite(short1, n, short2, byte1));
				} else {
					pendingEvent.moveTo(short1, short2, byte1);
				}
			} else if (type == 1) {
				// This first short is read and discarded so the unit id is read from the right
				// place.
				packet.getDataInput().readShort();
				final Actor2 pendingEvent2;
				if ((pendingEvent2 = Actor2.findUnit(packet.getDataInput().readShort())) == null) {
					return;
				}
				pendingEvent2.dying = true;
			}
		} catch (final Exception ex) {
		}
	}

	public static void readOptionList(final Packet packet) {
		try {
			final short short1 = packet.getDataInput().readShort();
			final String s2 = packet.getDataInput().readUTF();
			// The count is a signed byte; a negative value throws NegativeArraySizeException,
			// which is caught and printed.
			final String[] array = new String[packet.getDataInput().readByte()];
			for (int i = 0; i < array.length; ++i) {
				array[i] = packet.getDataInput().readUTF();
			}
			GameState2.optionList = GameState2.createOptionList(array, s2, short1);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A fresh confirm button and dialog are built on every call, replacing earlier ones. Type 1
	 * adds one extra line.
	 */
	public static void readScreenOpen(final Packet packet) {
		try {
			final byte type = packet.getDataInput().readByte();
			MenuScreen.confirmButton = new MenuButton(Strings.okLabel, 3, GameState2.commandListener);
			MenuScreen.dialog = new ChoiceDialog();
			MenuScreen.dialog.setup(Strings.dialogTitle, Strings.dialogMessage, (short) 0, MenuScreen.confirmButton, Strings.dialogHint);
			if (type == 1) {
				MenuScreen.dialog.addLine(Strings.dialogExtraLine);
			}
			GameState2.showDialog(MenuScreen.dialog);
		} catch (final Exception ex) {
		}
	}

	public final void readRequest(final Packet packet) {
		try {
			PacketHandler.mode3 = 0;
			// Progress restarts from its start value before the request id is read.
			GameState2.progress.current = GameState2.progress.start;
			final short short1;
			// Some requests wait for a reply before they are applied
			if (tryTriggerEvent(short1 = packet.getDataInput().readShort())) {
				this.pendingId = short1;
				this.reader = packet;
				PacketHandler.awaitingReply = true;
			} else {
				applyMapUpdate(packet, short1);
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

}
