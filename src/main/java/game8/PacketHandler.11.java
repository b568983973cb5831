package game8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends Widget {

	private short[][]	attackFrames = { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 }, { 224, 225, 226 } };

	public Packet	connection	= null;

	private static short	itemId;
	public static int		count;

	public final void applyScreen ( final Packet packet, final short mapId ) {
		try {
			GameState.mapView.reset ();
			GameScreen2.clearAllPlayers ();

			// The map table is keyed by the decimal text of the id, so map 157 is looked up as
			// "157". When the map is not cached, a request is sent and the rest of the packet is
			// left unread; the view and player list have already been cleared at that point.
			final DataMap mapData = (DataMap) DataMap.shared.get ( new StringBuffer ().append ( mapId ).toString () );
			if ( mapData == null ) {
				Network.getInstance ().requestMap ( mapId );
				return;
			}
			GameState.currentMap.mapId = mapId;
			Cursor.mapTitle = "";

			// Every read below consumes the packet in a fixed order: min zoom, loading category,
			// tile x and y, four position ints, data source byte, then the new map state.
			// Reordering any read shifts every later field.
			GameState.mapView.minZoom = packet.getInputStream ().readByte ();

			final byte loadingCategory = packet.getInputStream ().readByte ();

			( (Unit) GameScreen2.game ).target = null;

			GameScreen2.game.tileX = packet.getInputStream ().readShort ();
			GameScreen2.game.tileY = packet.getInputStream ().readShort ();
			GameScreen2.game.lastTileX = GameScreen2.game.tileX;
			GameScreen2.game.lastTileY = GameScreen2.game.tileY;
			GameScreen2.game.posX = packet.getInputStream ().readInt ();
			GameScreen2.game.posY = packet.getInputStream ().readInt ();
			GameScreen2.game.destX = packet.getInputStream ().readInt ();
			GameScreen2.game.destY = packet.getInputStream ().readInt ();
			final byte mapDataSrc = packet.getInputStream ().readByte ();
			// leave the state of the previous map
			if ( MapState.state == 3 ) {
				GameScreen2.game.riding = false;
			} else if ( MapState.state == 4 ) {
				ResourceLoader.release ( ResourceLoader.shared );
			}

			// From here on MapState.state holds the state of the new map, and the later branches
			// on 3, 4, 5, 8 and 12 test that new value.
			MapState.state = packet.getInputStream ().readByte ();

			if ( MapState.state == 1 && PacketHandler.isSpecialMap () ) {
				GameScreen2.idleTimer = 60;
			}

			// Source 1 means the cached map data is applied locally. Source 0 marks the map as not
			// loaded and may start a scripted scene. Any other value does neither.
			if ( mapDataSrc == 1 ) {
				MapState.loaded = true;
				GameState.currentMap.loadExtra ( mapData.extra );
				GameState.mapView.tiles = mapData.data;
				MapState.particles.clear ();
				// Maps 157, 159 and 161 start with an empty particle list, because the cached
				// points are skipped for them.
				if ( GameState.currentMap.mapId != 157 && GameState.currentMap.mapId != 159 && GameState.currentMap.mapId != 161 ) {
					for ( int i = 0; i < mapData.pointMap.size (); i++ ) {
						final Particle particle = (Particle) mapData.pointMap.get ( i );
						MapState.particles.add ( particle );
					}
				}
			}
			if ( mapDataSrc == 0 ) {
				MapState.loaded = false;
				if ( MapState.state == 5 ) {
					PacketHandler.initScrollLayers ( false );
				} else if ( MapState.state == 8 ) {
					EventScene.start ();
				} else if ( MapState.state == 12 ) {
					Tutorial.start ();
				}
			}

			GameplayScreen.pendingType = mapData.kind;
			GameplayScreen.pendingValue = mapData.flags;
			GameplayScreen.connected = true;

			if ( mapDataSrc == 1 ) {
				// The category byte was read earlier but is only applied for locally sourced maps.
				// It is still always consumed, so the stream stays aligned.
				GameState.mainScreen.applyCategory ( loadingCategory );
			}

			// These three bytes are read for every state, so the state 3 route data that follows
			// always starts at the same offset.
			final byte layerIdA = packet.getInputStream ().readByte ();
			final byte layerFlagsB = packet.getInputStream ().readByte ();

			GameplayScreen.stage = packet.getInputStream ().readByte ();

			// A negative layer id clears the background effect, and so does disabling effects.
			if ( layerIdA >= 0 && !GameState.effectsDisabled ) {
				GameScreen2.bgEffectA = new Tween ( layerIdA, layerFlagsB );
			} else {
				GameScreen2.bgEffectA = null;
			}

			if ( MapState.state == 3 ) {
				Network.getInstance ().sendMode ( (byte) 0 );

				Player.mode = Player.defaultMode;

				// The route length is a signed byte, so values above 127 arrive as negative. A
				// negative size makes the grid factory fail, and the exception is swallowed by the
				// outer catch.
				final int len = packet.getInputStream ().readByte ();
				Unit.routePoints = IntGridFactory.newIntGrid ( len, 2 );
				for ( int i = 0; i < len; i++ ) {
					for ( int j = 0; j < 2; j++ ) {
						Unit.routePoints[i][j] = packet.getInputStream ().readByte ();
					}
				}
				Player.lastMessage = packet.getInputStream ().readUTF ();
			}

			Cursor.mapTitle = mapData.label;
			// State 4 attaches a pet at the player's tile. Only loaded maps that are not state 5
			// drop the pet. Other states leave the previous pet and effect B unchanged.
			if ( MapState.state == 4 ) {
				GameScreen2.game.pet = new Pet ( ( (Unit) GameScreen2.game ).spriteId, GameScreen2.game.tileX, GameScreen2.game.tileY, 0, (byte) GameScreen2.game.heading );
				GameScreen2.game.setAction ( 4, 3 );
				GameScreen2.game.moveMode = 4;
				if ( !GameState.effectsDisabled ) {
					GameScreen2.bgEffectB = new Tween ( (byte) 4, (byte) 0 );
				}
			} else if ( MapState.loaded && MapState.state != 5 ) {
				GameScreen2.game.pet = null;
				GameScreen2.game.setAction ( 7, 7 );
				GameScreen2.bgEffectB = null;
			}
		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	public static void applyFlag ( final Packet packet ) {
		try {
			final byte flags = packet.getInputStream ().readByte ();
			Cursor.setFlags ( flags );
		} catch ( final Exception e ) {
		}
	}

	/**
	 * Action 0 reads a named item list and shows it, action 1 updates the quantity of one item of the current list.
	 */
	public static void updateItemList ( final Packet packet ) {
		try {
			final byte actionType = packet.getInputStream ().readByte ();

			if ( actionType == 0 ) {
				final String listName = packet.getInputStream ().readUTF ();

				final byte size = packet.getInputStream ().readByte ();
				final ObjectList tempItemList = new ObjectList ();
				// The size is a signed byte, so a negative size yields an empty list that is still
				// shown.
				for ( int i = 0; i < size; ++i ) {
					final ArchiveItem item = new ArchiveItem ( packet.getInputStream ().readUTF (), packet.getInputStream ().readUTF (),
							packet.getInputStream ().readInt (),
							packet.getInputStream ().readInt (),
							packet.getInputStream ().readShort (),
							packet.getInputStream ().readByte ()
					);
					tempItemList.add ( item );
				}
				GameState.showPanel ( GameState.createItemList ( listName, tempItemList ) );
			} else if ( actionType == 1 ) {
				final byte itemIndex = packet.getInputStream ().readByte ();

				// A quantity update for an index outside the current list, or when no list exists,
				// returns before reading the quantity byte.
				if ( ItemTemplate2.items == null || itemIndex < 0 || itemIndex >= ItemTemplate2.items.size () ) {
					return;
				}
				final ArchiveItem item = (ArchiveItem) ItemTemplate2.items.get ( itemIndex );
				item.quantity = packet.getInputStream ().readByte ();
			}
		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	public static void readShopEntries ( final Packet packet ) {
		try {
			final ObjectList entries = new ObjectList ();
			final byte size = packet.getInputStream ().readByte ();
			for ( int i = 0; i < size; i++ ) {
				final MenuEntry entry = new MenuEntry ();
				entry.type = packet.getInputStream ().readByte ();
				// Types 0 and 2 carry two strings and type 1 carries four. Any other type carries
				// none, so only its flag byte is read.
				if ( entry.type != 0 && entry.type != 2 ) {
					if ( entry.type == 1 ) {
						entry.texts = new String[4];
						entry.texts[0] = packet.getInputStream ().readUTF ();
						entry.texts[1] = packet.getInputStream ().readUTF ();
						entry.texts[2] = packet.getInputStream ().readUTF ();
						entry.texts[3] = packet.getInputStream ().readUTF ();
					}
				} else {
					entry.texts = new String[2];
					entry.texts[0] = packet.getInputStream ().readUTF ();
					entry.texts[1] = packet.getInputStream ().readUTF ();
				}
				entry.flag = packet.getInputStream ().readByte ();
				entries.add ( entry );
				// the panel is shown again after every entry read
				GameState.showPanel ( GameState.createEntryPanel ( entries ) );
			}
		} catch ( final Exception e ) {
		}
	}

	public static void storeTable ( final Packet packet ) {
		try {
			final short shopIndex = packet.getInputStream ().readShort ();
			final byte size = packet.getInputStream ().readByte ();
			// The slot array length comes from the size byte. Each slot is a short id followed by
			// two bytes, 4 bytes per slot.
			final ItemSlots tempItemTable = new ItemSlots ( size );
			for ( int i = 0; i < tempItemTable.slots.length; i++ ) {

				tempItemTable.slots[i] = new Slot ();
				tempItemTable.slots[i].itemId = packet.getInputStream ().readShort ();
				tempItemTable.slots[i].amount = packet.getInputStream ().readByte ();
				tempItemTable.slots[i].flag = packet.getInputStream ().readByte ();
			}
			// A table stored under the same shop index replaces the earlier one.
			ResourceCache.entries.put ( new StringBuffer ().append ( shopIndex ).toString (), tempItemTable );
		} catch ( final Exception ex ) {
			ex.printStackTrace ();
		}
	}

	public static void applyUnitState ( final Packet packet ) {
		try {

			// The id is read as a signed short, so ids above 32767 arrive as negative.
			final int unitId = packet.getInputStream ().readShort ();
			final Unit unit = Unit.find ( unitId, (byte) 0 );
			if ( unit == null ) {
				return;
			}

			unit.action = 0;
			unit.stateValue = packet.getInputStream ().readInt ();

			final byte state = packet.getInputStream ().readByte ();

			// Action is reset to 0 before the state is read. States above 10 leave it at 0. States
			// 0 and 4 to 10 set it to 4, and the other values also fall through to 4.
			if ( state == 1 ) {
				unit.action = 6;
				return;
			} else if ( state == 2 || state == 3 ) {
				unit.action = 1;
				return;
			} else if ( state > 10 ) {
				return;
			} else {
				unit.action = 4;
				return;
			}
		} catch ( final Exception e ) {
		}
	}

	public static void applyMapUpdate ( final Packet packet ) {
		try {
			final byte mapFlag = packet.getInputStream ().readByte ();
			final String mapName = packet.getInputStream ().readUTF ();

			if ( mapFlag == 0 ) {

				final ObjectList itemList = new ObjectList ();
				itemList.add ( InventoryTab.primaryOption );
				itemList.add ( InventoryTab.secondaryOption );
				GameState.showOptions ( mapName, itemList, true );
			} else if ( mapFlag == 1 ) {
				final ObjectList itemList = new ObjectList ();
				final byte size = packet.getInputStream ().readByte ();
				for ( int i = 0; i < size; i++ ) {
					final byte itemType = packet.getInputStream ().readByte ();
					final String label = packet.getInputStream ().readUTF ();
					final short ItemId = packet.getInputStream ().readShort ();

					final MainItem item = new MainItem ( itemType, (short) i, ItemId, (short) 0, (byte) 0, (byte) 0 );
					item.name = label;
					itemList.add ( item );
				}
				final MenuWindow tab = new MenuWindow ();
				tab.setup ( mapName, itemList, null, true );
				GameState.showWindow ( tab );
			} else if ( mapFlag == 2 ) {
				if ( GameState.activeScreen != GameState.mainScreen ) {
					GameState.mainScreen.refresh ();
				}
				GameState.showMessage ( mapName );
			}
		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	public static void setUnitFacing ( final Packet packet ) {
		try {
			final short unitId = packet.getInputStream ().readShort ();
			final Unit unit = Unit.find ( unitId, (byte) 2 );
			// The facing byte is read even when the unit is missing, which keeps the read order
			// fixed. This packet carries nothing after it.
			final byte facing = packet.getInputStream ().readByte ();
			if ( unit == null ) {
				return;
			} else {

				unit.facing = facing;
				unit.applyFacing ();
			}
		} catch ( final Exception e ) {
		}
	}

	public static void setUnitLevel ( final Packet packet ) {
		try {
			final int id = packet.getInputStream ().readShort ();
			final byte unitType = packet.getInputStream ().readByte ();
			final Unit unit = Unit.find ( id, unitType );
			// The value is read before the null check. The unit's level time is stamped with the
			// current frame so the change can be timed from it.
			final short expValue = packet.getInputStream ().readShort ();
			if ( unit == null ) {
				return;
			} else {
				unit.level = expValue;
				unit.levelTime = GameState.frameCount;
			}
		} catch ( final Exception e ) {
		}
	}

	public static void setUnitValue ( final Packet packet ) {
		try {
			final int id = packet.getInputStream ().readShort ();
			final byte unitType = packet.getInputStream ().readByte ();
			final Unit unit = Unit.find ( id, unitType );
			if ( unit == null ) {
				return;
			} else {
				// When the unit is missing, the remaining bytes are left unread. Field 0 is
				// applied only to the player's own unit, while field 6 applies to any unit.
				final byte whatNum = packet.getInputStream ().readByte ();
				final short dataValue = packet.getInputStream ().readShort ();
				if ( unit.unitId == GameScreen2.game.unitId ) {
					if ( whatNum == 0 ) {
						unit.mainValue = dataValue;
					}
				}
				if ( whatNum == 6 ) {
					unit.applyValue ( dataValue );
				}
			}
		} catch ( final Exception e ) {
		}
	}

	public final void handleBattleCommand ( final Packet packet ) {
		try {
			final byte action = packet.getInputStream ().readByte ();
			// ----------------------------------------------------------------
			if ( action == 2 ) {
				// This centers a menu of ActionBar.width plus 130 pixels on the canvas, clamped at
				// 0. For example, with center 120 and width 200, the start is 120 - 165, which is
				// -45 and clamps to 0.
				int mainMenuX =

				GameCanvas.centerX - ( ActionBar.width + 130 ) / 2;

				if ( mainMenuX < 0 ) {
					mainMenuX = 0;
				}
				GameState.tabScreen = new TabScreen ( mainMenuX, (byte) 0 );
				final ObjectList tabs = new ObjectList ();
				tabs.add ( new InventoryPanel ( Strings.tabAttributes, null, GameState.tabScreen, (byte) 0 ) );
				// The tab list is handed over before it is filled, so the screen must hold this
				// same list object for the later additions to appear.
				GameState.tabScreen.setTabs ( tabs );
				tabs.add ( new InventoryPanel ( Strings.tabEquipment, null, GameState.tabScreen, (byte) 1 ) );
				tabs.add ( new InventoryPanel ( Strings.tabSkills, null, GameState.tabScreen, (byte) 2 ) );

				tabs.add ( new InventoryPanel ( Strings.tabInlay, null, GameState.tabScreen, (byte) 5 ) );
				tabs.add ( new InventoryPanel ( Strings.tabMagic, null, GameState.tabScreen, (byte) 6 ) );

				tabs.add ( new InventoryPanel ( Strings.tabTasks, null, GameState.tabScreen, (byte) 3 ) );
				// The bag tab is added last, so its position follows the six panels above it.
				GameState.inventoryTab = new InventoryTab ( Strings.tabBag, Player.inventory, (byte) 5, mainMenuX );
				GameState.inventoryTab.buildButtons ();
				tabs.add ( GameState.inventoryTab );
				GameState.tabScreen.selectedIndex = 0;
				GameState.tabScreen.open ( GameState.mainScreen );
				GameState.tabScreen.selectTab ();
			} else if ( action == 3 ) {
				// List updates arriving before the tab screen exists are dropped without reading
				// their items.
				if ( GameState.tabScreen == null ) {
					return;
				}

				final byte menuType = packet.getInputStream ().readByte ();
				final short count = packet.getInputStream ().readShort ();
				final ObjectList tempItemList = new ObjectList ();
				for ( int i = 0; i < count; i++ ) {
					// Each entry is the item data followed by a price int, an expiry int and a
					// bound byte, in that order.
					final ArmorItem item = PacketHandler.readItemData ( packet );
					item.price = packet.getInputStream ().readInt ();
					item.setExpiry ( packet.getInputStream ().readInt () );
					item.bound = packet.getInputStream ().readByte ();
					tempItemList.add ( item );
				}
				GameState.tabScreen.updateTabByType ( menuType, tempItemList );
			} else if ( action == 8 ) {
				// the received attribute count only sizes an all-zero map
				final byte[] tempAttributes = new byte[packet.getInputStream ().readByte ()];
				for ( int i = 0; i < tempAttributes.length; i++ ) {
					tempAttributes[i] = 0;
				}

				final ByteBlob tempAtkMap = new ByteBlob ();
				tempAtkMap.load ( tempAttributes, (byte) 1 );

				GameState.showAttackMap ( tempAtkMap );

			}
			// ----------------------------------------------------------------
			else if ( action == 9 ) {
				if ( GameState.tabScreen == null ) {
					return;
				}

				final byte menuType = packet.getInputStream (  ).readByte (  );
				final short cnt = packet.getInputStream (  ).readShort (  );
				final ObjectList tempItemList = new ObjectList (  );
				for ( int j = 0; j < cnt; j++ ) {
					final byte personalType = packet.getInputStream (  ).readByte (  );
					MainItem item = null;
					// Type 3 entries use the full item reader, and every other type uses readItem.
					// readItem returns null for types other than 4 and 7, and the following price
					// write then throws into the outer catch, abandoning the rest of the list.
					if ( personalType == 3 ) {

						item = PacketHandler.readItemData ( packet );
					} else {
						item = PacketHandler.readItem ( packet, personalType );
					}

					item.price = packet.getInputStream (  ).readInt (  );
					item.setExpiry ( packet.getInputStream (  ).readInt (  ) );
					item.bound = packet.getInputStream (  ).readByte (  );
					tempItemList.add ( item );
				}
				GameState.tabScreen.updateTabByType ( menuType, tempItemList );

			}
			// ---------------------------------------------------------------

		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	/**
	 * This consumes three shorts for every type, but only types 4 and 7 build an item. Any other
	 * type, or a lookup failure, returns null.
	 */
	private static MainItem readItem ( final Packet packet, final byte packType ) {
		try {
			final short dbIndex = packet.getInputStream ().readShort ();
			final short itemId = packet.getInputStream ().readShort ();
			final short quality = packet.getInputStream ().readShort ();
			MainItem item = null;
			if ( packType == 4 ) {
				final Item itemTemp = Item.get ( itemId );
				item = new MainItem ( packType, itemTemp.iconId, itemId );
				item.dbIndex = dbIndex;
				item.quality = quality;
				item.name = itemTemp.name;
				item.displayName = itemTemp.name;

				if ( itemTemp.hasSkills ) {
					// When the skills cannot be applied yet, the item is queued in the pending
					// list for a later retry.
					if ( !item.applySkills ( itemTemp.skills ) ) {
						Item.pendingItems.add ( item );
					}
				} else {
					item.applyAttributes ( itemTemp.attributes );
				}
			} else if ( packType == 7 ) {
				// Shop items are keyed by the decimal text of the item id.
				final MainItem itemTemp = (ShopItem) MainItem.shopItems.get ( new StringBuffer ().append ( itemId ).toString () );
				item = new MainItem ( packType, itemTemp.iconId, itemId );
				item.dbIndex = dbIndex;
				item.quality = quality;
				item.name = itemTemp.name;
				item.displayName = itemTemp.name;

				item.applyAttributes ( itemTemp.attributes );
			}
			return item;
		} catch ( final Exception e ) {
			return null;
		}
	}

	public final void handleScriptCommand ( final Packet packet ) {
		try {
			final byte action = packet.getInputStream ().readByte ();
			// -----------------------------------------------------------------------------------
			if ( action == 20 ) {
				final Packet packet_1 = packet;
				try {
					final String skillName = packet_1.getInputStream ().readUTF ();
					final byte nArticle = packet_1.getInputStream ().readByte ();
					// the last slot holds the result item
					final MainItem[] article = new MainItem[nArticle + 1];
					{
						for ( int i = 0; i < nArticle; i++ ) {
							final short diskId = packet_1.getInputStream ().readShort ();
							final short serial = packet_1.getInputStream ().readShort ();
							final byte packType = packet_1.getInputStream ().readByte ();
							final short groupType = packet_1.getInputStream ().readShort ();
							final MainItem item = new MainItem ( packType, groupType, diskId );
							item.serial = serial;
							article[i] = item;
							// take the quality from the owned item
							final MainItem pi = MainItem.find ( packType, diskId, Player.inventory );
							// An item not found in the inventory keeps the default quality.
							if ( pi != null ) {
								item.quality = pi.quality;
							}
						}
					}
					final int skillRequirement = packet_1.getInputStream ().readInt ();
					final short skillRequireLevel = packet_1.getInputStream ().readShort ();
					final int skillRequireCost = packet_1.getInputStream ().readInt ();
					final short resultDiskId = packet_1.getInputStream ().readShort ();
					final short resultQuality = packet_1.getInputStream ().readShort ();
					final byte resultType = packet_1.getInputStream ().readByte ();
					final short resultGroup = packet_1.getInputStream ().readShort ();
					final byte sucRate = packet_1.getInputStream ().readByte ();
					final MainItem sItem = new MainItem ( resultType, resultGroup, resultDiskId );
					sItem.quality = resultQuality;
					// An article count of n gives n+1 slots: slots 0 to n-1 hold the inputs and
					// slot n holds the result.
					article[article.length - 1] = sItem;
					SkillTable.instance = new SkillTable ( (byte) 20, nArticle );
					SkillTable.setRequirements ( sucRate, skillRequirement, skillRequireLevel, skillRequireCost );
					SkillTable.instance.setArticles ( article );
					SkillTable.instance.title = skillName;
					SkillTable.instance.open ( GameState.mainScreen );
					return;
				} catch ( final Exception e ) {
					e.printStackTrace ();
				}
			} else if ( action == 21 ) {
				// Any value other than 1 counts as failure, which is state 2 here but state 3 on
				// the craft and upgrade panels.
				final byte isSucc = packet.getInputStream ().readByte ();
				final String desc = packet.getInputStream ().readUTF ();
				SkillTable.instance.resultText = desc;
				if ( isSucc == 1 ) {
					SkillTable.instance.resultState = 1;
					return;
				} else {
					SkillTable.instance.resultState = 2;
					return;
				}
			} else if ( action == 13 ) {
				CraftPanel.instance = new CraftPanel ( (byte) 8, -1 );
				CraftPanel.instance.open ( GameState.mainScreen );
			} else if ( action == 14 ) {
				final byte articleIndex = packet.getInputStream ().readByte ();
				final short diskId = packet.getInputStream ().readShort ();
				final byte packType = packet.getInputStream ().readByte ();
				final short groupType = packet.getInputStream ().readShort ();
				final MainItem srcItem = MainItem.find ( packType, diskId, Player.inventory );
				if ( srcItem != null ) {
					byte quality = srcItem.tier;
					// Only type 3 keeps the owned item's tier, and every other type is shown at
					// quality 5.
					if ( packType != 3 ) {
						quality = 5;
					}
					final MainItem newItem = new MainItem ( packType, srcItem.slot, srcItem.iconId, groupType, quality, srcItem.grade );
					// The article index from the packet must be within the materials array, or the
					// write throws into the outer catch.
					SkillTable.materials[articleIndex] = newItem;
				}
			} else if ( action == 15 ) {
				for ( int i = 0; i < SkillTable.materials.length; i++ ) {
					SkillTable.materials[i] = null;
				}
			} else if ( action == 16 ) {
				final String message = packet.getInputStream ().readUTF ();
				GameState.showMessage ( message );
			} else if ( action == 17 ) {
				final byte isSucc = packet.getInputStream ().readByte ();
				final String desc = packet.getInputStream ().readUTF ();
				CraftPanel.instance.resultText = desc;
				if ( isSucc == 1 ) {
					CraftPanel.instance.resultState = 1;
					return;
				} else {
					CraftPanel.instance.resultState = 3;
					return;
				}
			} else if ( action == 19 ) {
				final byte successRate = packet.getInputStream ().readByte ();
				CraftPanel.instance.successRate = successRate;
			} else if ( action == 8 ) {
				SkillUpgradeScreen.instance = new SkillUpgradeScreen ();
				SkillUpgradeScreen.instance.resetRows ();
				SkillUpgradeScreen.instance.open ( GameState.mainScreen );
			} else if ( action == 9 ) {
				final byte articleIndex = packet.getInputStream ().readByte ();
				final short diskId = packet.getInputStream ().readShort ();
				final byte packType = packet.getInputStream ().readByte ();
				final short groupType = packet.getInputStream ().readShort ();
				MainItem srcItem;
				// Type 0x68 is looked up in the equipment table rather than the inventory, and is
				// always shown at quality 0.
				if ( packType == 0x68 ) {
					srcItem = EquipItem.findById ( diskId );
					final MainItem newItem = new MainItem ( packType, srcItem.slot, srcItem.iconId, groupType, (byte) 0, srcItem.grade );
					SkillTable.materials[articleIndex] = newItem;
				} else {
					srcItem = MainItem.find ( packType, diskId, Player.inventory );
					if ( srcItem != null ) {
						byte quality = srcItem.tier;
						if ( packType != 3 ) {
							quality = 5;
						}
						final MainItem newItem = new MainItem ( packType, srcItem.slot, srcItem.iconId, groupType, quality, srcItem.grade );
						SkillTable.materials[articleIndex] = newItem;
					}
				}
			} else if ( action == 10 ) {
				for ( int i = 0; i < SkillTable.materials.length; i++ ) {
					SkillTable.materials[i] = null;
				}
			} else if ( action == 11 ) {
				final String message = packet.getInputStream ().readUTF ();

				GameState.showMessage ( message );
			} else if ( action == 12 ) {
				final byte isSucc = packet.getInputStream ().readByte ();
				final String desc = packet.getInputStream ().readUTF ();
				SkillUpgradeScreen.instance.resultText = desc;
				if ( isSucc == 1 ) {
					SkillUpgradeScreen.instance.resultState = 1;
					return;
				} else {
					SkillUpgradeScreen.instance.resultState = 3;
					return;
				}
			}
		} catch ( final Exception e ) {
			e.printStackTrace ();
		}
	}

	public static void handleMessageCommand ( final Packet packet ) {
		try {
			final byte action = packet.getInputStream ().readByte ();
			// This builds a string and discards it, so it has no effect.
			new StringBuffer ( " cmdEvent action = " ).append ( action ).toString ();

			// -----------------------------------------------------------------------------------
			if ( action == 2 ) {
				if ( GameState.voicePanel == null ) {
					GameState.voicePanel = new VoiceData ();
					GameState.voicePanel.reset ();
				}
				final byte[] indexs = new byte[packet.getInputStream ().readByte ()];
				for ( int i = 0; i < indexs.length; i++ ) {
					indexs[i] = packet.getInputStream ().readByte ();
				}
				GameState.voicePanel.setIndexes ( indexs );

			} else if ( action == 3 ) {
				// Unlike action 2, this resets the panel even when it already exists.
				if ( GameState.voicePanel == null ) {
					GameState.voicePanel = new VoiceData ();
				}
				GameState.voicePanel.reset ();
				GameState.showPanel ( GameState.voicePanel );

			} else if ( action == 1 ) {
				GameState.closeDialog ();
			}

		} catch ( final Exception e ) {
		}
	}

	public static void handleTileCommand ( final Packet packet ) {
		try {
			// The dimension byte precedes the action for every action, and it is only used when
			// the grid is first created.
			final byte dim = packet.getInputStream ().readByte ();
			final byte action = packet.getInputStream ().readByte ();
			// -----------------------------------------------------------------------------------

			if ( action == 2 ) { // Update tile
				if ( GameState.gridPanel == null ) {
					GameState.gridPanel = new GridData ( dim );
					GameState.gridPanel.setAreas ( (short[][]) null );
				}
				final short[] x = new short[packet.getInputStream ().readByte ()];
				final byte[] y = new byte[x.length];
				for ( int i = 0; i < x.length; i++ ) {
					x[i] = packet.getInputStream ().readShort ();
					y[i] = packet.getInputStream ().readByte ();
				}
				GameState.gridPanel.updateTiles ( x, y );

			} else if ( action == 3 ) { // Load tile
				if ( GameState.gridPanel == null ) {
					GameState.gridPanel = new GridData ( dim );
				}
				final short[][] areas = new short[packet.getInputStream ().readShort ()][];
				for ( int i = 0; i < areas.length; i++ ) {
					final short[] data = new short[packet.getInputStream ().readShort ()];
					areas[i] = data;
					for ( int j = 0; j < data.length; j++ ) {
						data[j] = packet.getInputStream ().readShort ();
					}
				}
				GameState.gridPanel.setAreas ( areas );
				GameState.showPanel ( GameState.gridPanel );

			} else if ( action == 1 ) {
				GameState.closeDialog ();
			}

		} catch ( final Exception e ) {
		}
	}

	/**
	 * Reads the rest of the packet as one data block whose kind is given by the first byte.
	 */
	public static void applyDataBlock ( final Packet packet ) {
		try {
			final byte blockType = packet.getInputStream ().readByte ();
			// available() sizes the copy as the bytes left after the type byte. The block is then
			// parsed from its own stream, so a short parse cannot misalign the packet.
			final byte[] data = new byte[packet.getInputStream ().available ()];
			packet.getInputStream ().read ( data );
			final ByteArrayInputStream stream = new ByteArrayInputStream ( data );
			final DataInputStream dis = new DataInputStream ( stream );
			if ( blockType == 4 ) {
				Item.load ( dis, (byte) 4 );
				Item.rebuildIndex ();
				return;
			}
			if ( blockType == 1 ) {
				QuestData.read ( dis );
				return;
			}
			if ( blockType == 98 ) {
				MapState.read ( dis );
				// Each map block sets the count to 30 and decrements the remaining-blocks counter.
				count = 30;
				MapState.remaining--;
				return;
			}
			if ( blockType == 97 ) {
				SkillData.read ( dis );
				return;
			}
			// Type 96 is the last known kind, and any unknown type is ignored.
			if ( blockType != 96 ) {
				return;
			}
			final byte typeId = dis.readByte ();
			final String typeName = dis.readUTF ();
			// Type names are keyed by the decimal text of the id and replace any earlier name.
			// Armor names are refreshed so they pick up the change.
			MainItem.typeNames.put ( new StringBuffer ().append ( typeId ).toString (), typeName );
			ArmorItem.refreshNames ();
		} catch ( final Exception e ) {
		}
	}

}
