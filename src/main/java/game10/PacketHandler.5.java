/*
 * Turns server packets into client-side effects and screens, working on shared static state in
 * GameScene, GameState2 and Player. handleEntityAction reads a fixed header, finds the actor, then
 * switches on the action code to queue shots, move the actor or update players; some actions read
 * extra fields, so each branch must consume exactly its own layout. loadObjectList rebuilds
 * monsters from a count-prefixed list and adds them to the scene. handleRegionUpdate decodes an
 * item list whose format depends on listType, labels each entry with a price or status, then
 * replaces GameState2.currentScreen with a tabbed screen. Each method catches every exception and
 * prints it, so a short or malformed packet stops at the failing read.
 */
package game10;

public final class PacketHandler extends Assets {
	public Packet reader = null;

	/**
	 * The header is read in a fixed order: action byte, actor id short, actor type byte, param
	 * short. Action-specific fields follow it. param is passed on as a delay or value, and some
	 * branches divide it by ten.
	 */
	public final void handleEntityAction(Packet packet) {
		try {
			byte action = packet.getDataInput().readByte();
			short actorId = packet.getDataInput().readShort();
			byte actorType = packet.getDataInput().readByte();
			short param = packet.getDataInput().readShort();
			Actor2 actor;
			// only actions 16 to 18 work without a live actor
			if(((actor = Actor2.findActor((int)actorId, actorType)) == null || actor.isRemoved()) && (action < 16 || action > 18)) {
				return;
			}
			switch(action) {
			case 0:
				// Only when the affected actor is GameScene.world itself does this branch queue a
				// request based on screenMode or actorClass, and adjust its equipment.
				if(actor == GameScene.world) {
					if(GameScene.screenMode == 13) {
						GameScene.queueRequest(13, 0);
					} else if(GameScene.world.actorClass == 20) {
						GameScene.queueRequest(19, 0);
					}

					// Changes effect entries in place inside Player.equipItem, so the new kind
					// stays on the equipped items after this packet.
					for(int itemIndex = 0; itemIndex < Player.equipItem.size(); ++itemIndex) {
						Item item = (Item)Player.equipItem.get(itemIndex);
						if(item.itemType == 3 && item.grade == GameScene.world.actorClass) {
							for(int effectIndex = 0; effectIndex < item.effects.size(); ++effectIndex) {
								StatusText effect = (StatusText)item.effects.get(effectIndex);
								if(effect.subType == StatusText.kindNeg100) {
									effect.kind = 4;
								}
							}
						}
					}
				}

				GameScene.addTimedShot((short)28, 0, actor.posX, actor.posY, actor.zLevel, actor.team, (byte)actor.dir, actor);
				break;
			case 1:
				if(actor == GameScene.world && (GameState2.screenState == GameState2.STATE_A || GameState2.screenState == GameState2.currentScreen)) {
					GameState2.stateHandler.close();
				}

				actor.playEffect((byte)3, (short)165, (short)0);
				break;
			case 2: {
				// The packet sends grid units, which are scaled by 24 and cast to short. For
				// example, 10 becomes 240. Any value above 1365 wraps, because 1366 * 24 = 32784
				// is larger than Short.MAX_VALUE.
				short x = (short)(packet.getDataInput().readShort() * 24);
				short y = (short)(packet.getDataInput().readShort() * 24);
				actor.posX = x;
				actor.posY = y;
				actor.playEffect((byte)3, (short)17, param);
				break;
			}
			case 3:
				if(actor != null) {
					GameScene.addTimedShot((short)46, 0, actor.posX, actor.posY, actor.zLevel, actor.team, (byte)actor.dir, actor);
				}
				break;
			case 4: {
				// Cases 4 and 5 read a target id and type that are not in the header. They are
				// passed where other calls pass zLevel and team.
				short targetId = packet.getDataInput().readShort();
				byte targetType = packet.getDataInput().readByte();
				GameScene.addTimedShotDelay((short)96, 0, actor.posX, actor.posY, targetId, targetType, (byte)actor.dir, actor, param);
				break;
			}
			case 5: {
				short targetId = packet.getDataInput().readShort();
				byte targetType = packet.getDataInput().readByte();
				GameScene.addTimedShotDelay((short)97, 0, actor.posX, actor.posY, targetId, targetType, (byte)actor.dir, actor, param);
				break;
			}
			case 6: {
				// Java evaluates arguments left to right, so the short id is read before the byte
				// type, which matches the wire order.
				Actor2 otherActor = Actor2.findActor((int)packet.getDataInput().readShort(), packet.getDataInput().readByte());
				if(otherActor != null) {
					GameScene.addTimedShot((short)101, 0, otherActor.posX, otherActor.posY, otherActor.zLevel, otherActor.team, (byte)0, actor);
				}

				// resetState runs whether or not the other actor was found.
				actor.resetState();
				break;
			}
			case 7:
				GameScene.addTimedShot((short) 101, 0, actor.posX, actor.posY, actor.zLevel, actor.team, (byte) 0, actor);
				break;
			case 8:
				GameScene.addTimedShot((short) 104, packet.getDataInput().readByte(), actor.posX, actor.posY, actor.zLevel, actor.team, (byte) 0, actor);
				break;
			case 9:
				GameScene.addTimedShot((short) 105, packet.getDataInput().readByte(), actor.posX, actor.posY, actor.zLevel, actor.team, (byte) 0, actor);
				break;
			case 10:
				GameScene.addTimedShot((short)106, 0, actor.posX, actor.posY, actor.zLevel, actor.team, (byte)0, actor);
				break;
			case 11:
				GameScene.addEffectShot((short)115, 0, actor.posX, actor.posY, 0, (byte)0, actor);
				break;
			case 12: {
				short targetId = packet.getDataInput().readShort();
				byte targetType = packet.getDataInput().readByte();
				short skillId = packet.getDataInput().readShort();
				// An unlisted skillId keeps the default variant, so it looks the same as skill
				// 180. For example, 233 gives variant 4 here.
				int effectVariant = 0;
				if (skillId == 180) {
					effectVariant = 0;
				} else if (skillId == 181) {
					effectVariant = 1;
				} else if (skillId == 182) {
					effectVariant = 2;
				} else if (skillId == 193) {
					effectVariant = 3;
				} else if (skillId == 233) {
					effectVariant = 4;
				} else if (skillId == 234) {
					effectVariant = 5;
				} else if (skillId == 235) {
					effectVariant = 6;
				}

				GameScene.addTimedShot((short)127, effectVariant, actor.posX, actor.posY, targetId, targetType, (byte)0, actor);
				break;
			}
			case 13: {
				short targetId = packet.getDataInput().readShort();
				byte targetType = packet.getDataInput().readByte();
				short skillId = packet.getDataInput().readShort();
				// Same skill table as case 12, offset by 10. 233 gives 14 here, and an unknown
				// skill falls back to 10.
				int effectVariant = 10;
				if (skillId == 180) {
					effectVariant = 10;
				} else if (skillId == 181) {
					effectVariant = 11;
				} else if (skillId == 182) {
					effectVariant = 12;
				} else if (skillId == 193) {
					effectVariant = 13;
				} else if (skillId == 233) {
					effectVariant = 14;
				} else if (skillId == 234) {
					effectVariant = 15;
				} else if (skillId == 235) {
					effectVariant = 16;
				}

				GameScene.addTimedShot((short)127, effectVariant, actor.posX, actor.posY, targetId, targetType, (byte)0, actor);
				break;
			}
			case 14:
				// Cases 14 and 15 pass the actor's own id and type from the header as the target.
				GameScene.addTimedShotDelay((short)130, 0, actor.posX, actor.posY, actorId, actorType, (byte)0, actor, param);
				break;
			case 15:
				GameScene.addTimedShotDelay((short)131, 0, actor.posX, actor.posY, actorId, actorType, (byte)0, actor, param);
				break;
                // The position of default inside a switch does not affect matching. Any action
                // code not listed, including those above 24, does nothing once the actor check has
                // passed.
                default:
					break;
			case 16: {
				short guildId = packet.getDataInput().readShort();

				for(int index = 0; index < GameScene.players.size(); ++index) {
					Actor2 activeActor = (Actor2)GameScene.players.get(index);
					// Picks team-0 players who are outside the given guild, meaning they have no
					// guild or a different guildId.
					if(activeActor.team == 0 && (activeActor.guild == null || guildId != activeActor.guild.guildId)) {
						activeActor.setStat((short)1, param);
						GameScene.addTimedShotDelay((short)149, 0, activeActor.posX, activeActor.posY, activeActor.zLevel, activeActor.team, (byte)0, activeActor, param);
					}
				}
				break;
			}
			case 17: {
				short guildId = packet.getDataInput().readShort();

				for(int index = 0; index < GameScene.players.size(); ++index) {
					Actor2 activeActor = (Actor2)GameScene.players.get(index);
					if(activeActor.team == 0 && (activeActor.guild == null || activeActor.guild.guildId != guildId)) {
						GameScene.addTimedShotDelay((short)151, 0, activeActor.posX, activeActor.posY, activeActor.zLevel, activeActor.team, (byte)0, activeActor, param);
						// Integer division truncates the second delay. A param of 95 gives 9.
						GameScene.addTimedShotDelay((short)150, 0, activeActor.posX, activeActor.posY, activeActor.zLevel, activeActor.team, (byte)0, activeActor, param / 10);
					}
				}
				break;
			}
			case 18: {
				short guildId = packet.getDataInput().readShort();

				for(int index = 0; index < GameScene.players.size(); ++index) {
					Actor2 activeActor = (Actor2)GameScene.players.get(index);
					// The inverse of cases 16 and 17: only team-0 members whose guild matches
					// guildId are affected.
					if(activeActor.team == 0 && activeActor.guild != null && activeActor.guild.guildId == guildId) {
						GameScene.addTimedShotDelay((short)151, 1, activeActor.posX, activeActor.posY, activeActor.zLevel, activeActor.team, (byte)0, activeActor, param);
						activeActor.setStat((short)11, param);
					}
				}
				break;
			}
			case 19:
				// Raises the shot by half the body height, using integer division. A bodyHeight of
				// 52 places it 26 units above posY.
				GameScene.addAreaShot((short)80, 0, actor.posX, actor.posY - actor.bodyHeight / 2, (byte)0, null);
				GameScene.addTimedShotDelay((short)152, 0, actor.posX, actor.posY, actorId, actorType, (byte)0, actor, param / 10);
				break;
			case 20:
				// Closes the state handler only while one of the two screens is active, before the
				// shot is queued.
				if(GameState2.screenState == GameState2.STATE_A || GameState2.screenState == GameState2.currentScreen) {
					GameState2.stateHandler.close();
				}

				GameScene.addTimedShot((short)153, 0, actor.posX, actor.posY, actor.zLevel, actor.team, (byte)0, actor);
				break;
			case 21:
				GameScene.addTimedShotDelay((short)156, 0, actor.posX, actor.posY, actor.zLevel, actor.team, (byte)0, actor, param);
				break;
			case 22:
				GameScene.addTimedShot((short)159, 0, actor.posX, actor.posY, actor.zLevel, actor.team, (byte)actor.dir, actor);
				break;
			case 23:
				if(GameState2.screenState == GameState2.STATE_A || GameState2.screenState == GameState2.currentScreen) {
					GameState2.stateHandler.close();
				}

				GameScene.addTimedShot((short)158, 0, actor.posX, actor.posY, actor.zLevel, actor.team, (byte)0, actor);
				break;
			case 24:
				// The last case needs no break. The small y offset lifts the shot slightly above
				// the actor's position.
				GameScene.addTimedShot((short)162, 0, actor.posX, actor.posY - 2, actor.zLevel, actor.team, (byte)0, actor);
			}
		} catch (Exception e) {
			// If a read fails partway, the rest of the action is skipped. Shots already queued and
			// fields already changed stay as they are.
			e.printStackTrace();
		}
	}

	/**
	 * Static, and works only on GameScene. Dead players are removed before the new monsters are
	 * added.
	 */
	public static void loadObjectList(Packet packet) {
		GameScene.removeDeadPlayers();

		try {
			// The count is a signed byte. A value above 127 reads as negative, so the loop does
			// not run.
			byte count = packet.getDataInput().readByte();
			// Acts as a flag so that onSpecialMonsterLoaded fires at most once per packet, even
			// when several kind-98 entries arrive.
			int specialHandled = 0;

			for(int index = 0; index < count; ++index) {
				short id = packet.getDataInput().readShort();
				String name = packet.getDataInput().readUTF();
				String title = packet.getDataInput().readUTF();
				String description = packet.getDataInput().readUTF();
				short x = packet.getDataInput().readShort();
				short y = packet.getDataInput().readShort();
				byte kind = packet.getDataInput().readByte();
				byte rank = packet.getDataInput().readByte();
				byte style = packet.getDataInput().readByte();
				byte variant = packet.getDataInput().readByte();
				byte layered = packet.getDataInput().readByte();
				Monster monster = new Monster(name, title, id, x, y, style, variant, layered);
				monster.kind = kind;
				monster.description = description;
				monster.rank = rank;
				// Layered monsters carry two sizes and a slot table. All others carry just two
				// state bytes instead.
				if(layered != 0) {
					monster.setSizeA(packet.getDataInput().readShort());
					monster.setSizeB(packet.getDataInput().readShort());
					// Layered monsters get a fixed body box, which is widened when
					// Config.displayMode is 4.
					monster.bodyHeight = 52;
					monster.bodyWidth = 26;
					if(Config.displayMode == 4) {
						monster.bodyWidth = 100;
					}

					byte slotCount;
					// A negative slot count throws when the array is created. The catch below then
					// drops this entry and every entry after it.
					short[] slots = new short[slotCount = packet.getDataInput().readByte()];

					// Slots are prefilled with -1, so any slot whose flag is not 1 stays marked as
					// empty.
					for(int slotIndex = 0; slotIndex < slots.length; ++slotIndex) {
						slots[slotIndex] = -1;
					}

					for(int slotIndex = 0; slotIndex < slotCount; ++slotIndex) {
						// Each slot has a presence byte, and a short follows only when that byte
						// is 1. For example, with 3 slots, flags 1,0,1 and values 7 and 9, the
						// result is {7,-1,9}.
						byte hasSlot = packet.getDataInput().readByte();
						if(hasSlot == 1) {
							slots[slotIndex] = packet.getDataInput().readShort();
						}
					}

					monster.setSlots(slots);
				} else {
					monster.setState(packet.getDataInput().readByte(), packet.getDataInput().readByte());
				}

				// The monster starts invisible but active. refresh runs after it has been added to
				// the scene.
				monster.visible = false;
				monster.active = true;
				GameScene.addMonsterSprite(monster);
				monster.refresh();
				if(kind == 98 && specialHandled == 0) {
					Dispatcher.getInstance().onSpecialMonsterLoaded();
					specialHandled = 1;
				}
			}
		} catch (Exception e) {
			// Monsters added before the failure stay in the scene.
			e.printStackTrace();
		}

	}

	public final void handleRegionUpdate(Packet packet) {
		try {
			// The header is region type, title, list type and count. After it, the per-entry
			// format is chosen entirely by listType.
			byte regionType = packet.getDataInput().readByte();
			String title = packet.getDataInput().readUTF();
			byte listType = packet.getDataInput().readByte();
			short count = packet.getDataInput().readShort();
			ObjectList items = new ObjectList();
			if(listType == 4 || listType == 8) {
				for(int index = 0; index < count; ++index) {
					// The price line prefers extra in the primary currency, then rarity in the
					// secondary currency. If both are zero or less, no line is added.
					Item item = readPotion(packet, true, listType);
					if(item != null) {
						if(item.extra > 0) {
							item.insertLine(Strings.priceLabel + " " + item.extra + " " + Strings.primaryCurrency, (byte)5);
						} else if(item.rarity > 0) {
							item.insertLine(Strings.priceLabel + " " + item.rarity + " " + Strings.secondaryCurrency, (byte)5);
						}

						items.add(item);
					}
				}
			} else if(listType == 3) {
				for(int index = 0; index < count; ++index) {
					Item item = readEquipment(packet);
					// The currency byte and price are read even when readEquipment returns null,
					// which keeps the stream aligned for the next entry.
					byte currencyType = packet.getDataInput().readByte();
					int price = packet.getDataInput().readInt();
					if(item != null) {
						item.extra = price;
						item.insertLine(Strings.priceLabel + " " + item.extra + " " + (currencyType == 0 ? Strings.primaryCurrency : Strings.secondaryCurrency), (byte)5);
						items.add(item);
					}
				}
			} else if(listType == 7) {
				for(int index = 0; index < count; ++index) {
					Item item = readItem(packet, true);
					if(item != null) {
						// Unlike the other lists, this one always adds a price line. Any extra
						// that is not positive falls back to rarity in the secondary currency,
						// even when rarity is zero.
						if(item.extra > 0) {
							item.insertLine(Strings.priceLabel + " " + item.extra + " " + Strings.primaryCurrency, (byte)5);
						} else {
							item.insertLine(Strings.priceLabel + " " + item.rarity + " " + Strings.secondaryCurrency, (byte)5);
						}

						items.add(item);
					}
				}
			} else if(listType == 102) {
				for(int index = 0; index < count; ++index) {
					Item item = readAction(packet);
					item.extra = packet.getDataInput().readInt();
					item.rarity = packet.getDataInput().readShort();
					if(item != null) {
						if(item.extra > 0) {
							item.insertLine(Strings.priceLabel + " " + item.extra + " " + Strings.primaryCurrency, (byte)5);
						} else if(item.rarity > 0) {
							item.insertLine(Strings.priceLabel + " " + item.rarity + " " + Strings.secondaryCurrency, (byte)5);
						} else {
							// An unpriced action is marked in use when the entry of equipLevels at
							// its quality equals its defense. Otherwise it is marked available. If
							// equipLevels is null, every entry is available.
							int found = 0;
							if(GameScene.world.equipLevels != null) {
								for(int levelIndex = 0; levelIndex < GameScene.world.equipLevels.length; ++levelIndex) {
									if(levelIndex == item.quality && item.defense == GameScene.world.equipLevels[levelIndex]) {
										item.insertLine(Strings.inUseLabel, (byte)4);
										item.equipSlot = 1;
										found = 1;
									}
								}
							}

							if(found == 0) {
								item.insertLine(Strings.availableLabel, (byte)1);
								item.equipSlot = 1;
							}
						}

						items.add(item);
					}
				}

				// Called once, after the whole action list has been read.
				Dispatcher.getInstance().onActionListLoaded();
			} else if(listType == 103 || listType == 108) {
				for(int index = 0; index < count; ++index) {
					// List 103 compares icons against the world's baseId, and list 108 compares
					// them against its weaponId.
					short currentId = GameScene.world.baseId;
					if(listType == 108) {
						currentId = ((Actor2)GameScene.world).weaponId;
					}

					Item item = readTrait(packet, listType);
					// Icon 772 is turned into a preview with an extra note. Its price fields are
					// still read afterwards.
					if(item.iconId == 772) {
						item.isPreview = true;
						item.addWrappedText(Strings.specialItemNote);
					}

					item.extra = packet.getDataInput().readInt();
					item.rarity = packet.getDataInput().readShort();
					if(item != null) {
						if(item.extra > 0) {
							item.insertLine(Strings.priceLabel + " " + item.extra + " " + Strings.primaryCurrency, (byte)5);
						} else if(item.rarity > 0) {
							item.insertLine(Strings.priceLabel + " " + item.rarity + " " + Strings.secondaryCurrency, (byte)5);
						} else if(item.iconId == currentId) {
							item.insertLine(Strings.inUseLabel, (byte)4);
							item.equipSlot = 4;
						} else {
							item.insertLine(Strings.availableLabel, (byte)1);
							item.equipSlot = 1;
						}

						items.add(item);
					}
				}
			} else if(listType == 105) {
				for(int index = 0; index < count; ++index) {
					Item item = readMapInfo(packet);
					item.extra = packet.getDataInput().readInt();
					item.rarity = packet.getDataInput().readShort();
					// The checks run in order: positive price, positive rarity, then -2 for
					// unavailable, -1 for locked, then in use. For example, extra -1 with rarity 0
					// shows as locked. A match on Player.targetId counts as in use only outside
					// region 114.
					if(item != null) {
						if(item.extra > 0) {
							item.insertLine(Strings.priceLabel + " " + item.extra + " " + Strings.primaryCurrency, (byte)5);
						} else if(item.rarity > 0) {
							item.insertLine(Strings.priceLabel + " " + item.rarity + " " + Strings.secondaryCurrency, (byte)5);
						} else if(item.extra == -2) {
							item.insertLine(Strings.unavailableLabel, (byte)5);
						} else if(item.extra == -1) {
							item.insertLine(Strings.lockedLabel, (byte)6);
							item.equipSlot = 6;
						} else if(item.itemId == Player.targetId && regionType != 114) {
							item.insertLine(Strings.inUseLabel, (byte)4);
							item.equipSlot = 4;
						} else {
							item.insertLine(Strings.availableLabel, (byte)1);
							item.equipSlot = 1;
						}

						items.add(item);
					}
				}
			} else if(listType == 107) {
				for(int index = 0; index < count; ++index) {
					short firstId = packet.getDataInput().readShort();
					short secondId = packet.getDataInput().readShort();
					String name = packet.getDataInput().readUTF();
					String description = packet.getDataInput().readUTF();
					short amount = packet.getDataInput().readShort();
					// Built straight from the packet. Whether a price line appears depends on the
					// extra and rarity values the PotionData constructor sets.
					Item item = new PotionData(firstId, secondId, name, description, amount);
					if(item.extra > 0) {
						item.insertLine(Strings.priceLabel + " " + item.extra + " " + Strings.primaryCurrency, (byte)5);
					} else if(item.rarity > 0) {
						item.insertLine(Strings.priceLabel + " " + item.rarity + " " + Strings.secondaryCurrency, (byte)5);
					}

					items.add(item);
				}
			} else if(listType == 11) {
				for(int index = 0; index < count; ++index) {
					// Info-only entries: each one becomes a preview with wrapped text and no price
					// or status line.
					Item item = new Item();
					item.itemId = packet.getDataInput().readShort();
					item.itemType = packet.getDataInput().readByte();
					item.displayName = packet.getDataInput().readUTF();
					item.iconId = packet.getDataInput().readShort();
					String text = packet.getDataInput().readUTF();
					item.isPreview = true;
					item.addWrappedText(text);
					items.add(item);
				}
			}

			// listMenu stays null only for region 99, which builds a chest menu instead of an item
			// list.
			ActionMenu listMenu = null;
			// Replaces any current screen. The tab list built below decides what the new screen
			// shows.
			GameState2.currentScreen = new TabScreen(Component.owner, (byte)0);
			ObjectList tabs = new ObjectList();
			// Region 110 puts the clan inventory first. Other regions put mainPanel first unless
			// listType is 107, which has no leading tab here.
			if(regionType == 110) {
				GameState2.currentScreen.showFlag = true;
				(GameState2.dialog = new InventoryTab(Strings.dialogTitle, Player.clanInventory, (byte)4, Component.owner)).buildButtons();
				tabs.add(GameState2.dialog);
			} else if(listType != 107) {
				tabs.add(GameState2.mainPanel);
			} else {
				GameState2.currentScreen.showFlag = true;
			}

			// Region 99 ignores the decoded items and shows Player.chest. Its buttons are stored
			// in static fields of ActionMenu2, so each chest screen replaces the previous ones.
			if(regionType == 99) {
				GameState2.mainPanel.setMode((byte)2);
				ActionMenu2 chestMenu;
				ActionMenu menu = chestMenu = new ActionMenu2(title, Player.chest, Component.owner);
				new MenuButton(Strings.cancelText, 2, menu);
				ActionMenu2.secondaryButton = new MenuButton(Strings.okText, 4, menu);
				ActionMenu2.movePanel = new MenuButton(Strings.okText, 11, menu);
				ActionMenu2.removeButton = new MenuButton(Strings.sellText, 7, menu);
				ActionMenu2.cancelButton = new MenuButton(Strings.repairText, 9, menu);
				menu.primaryButton = new MenuButton(Strings.payText, 10, menu);
				ActionMenu2.closeButton = new MenuButton(Strings.deleteText, 13, menu);

				tabs.add(chestMenu);
			} else {
				GameState2.mainPanel.setMode((byte)1);
				listMenu = new ItemListMenu(title, items, regionType, Component.owner);
				tabs.add(listMenu);
			}

			GameState2.currentScreen.setTabs(tabs);
			// With listType 107 the list menu is the only tab, unless region 110 added the clan
			// inventory, so index 0 is selected. Otherwise index 1 points at the menu after the
			// leading tab.
			if(listType != 107) {
				GameState2.currentScreen.selectedTab = 1;
			} else {
				GameState2.currentScreen.selectedTab = 0;
			}

			GameState2.currentScreen.refreshTab(GameState2.stateHandler);
			if(regionType == 99) {
				GameState2.currentScreen.mode = 0;
			} else {
				GameState2.currentScreen.mode = 1;
			}

			GameState2.currentScreen.selectTab();
			// Only region 101 reloads its list after the screen is selected. The null check covers
			// the chest case, where no list menu exists.
			if(regionType == 101 && listMenu != null) {
				listMenu.reloadItems();
			}
		} catch (Exception e) {
			// A read failure means no new screen is finished, but currentScreen may already hold
			// the partly built TabScreen.
			e.printStackTrace();
		}

	}

}
