package game8;

import game8.ActionBar;
import game8.Cursor;
import game8.GameState;
import game8.GameScreen2;
import game8.GameOptions;
import game8.InventorySlot;
import game8.ItemEffect;
import game8.ItemLabel;
import game8.Item2;
import game8.ItemSlot;
import game8.ItemInfo;
import game8.ItemTemplate;
import game8.Item3;
import game8.MainItem;
import game8.MapObject;
import game8.ObjectList;
import game8.Packet;
import game8.Party;
import game8.Player;
import game8.ShopEntry;
import game8.ShopTab;
import game8.SkillInfo;
import game8.Strings;
import game8.TabScreen;
import game8.Unit;
import game8.Widget;
import game8.LuckyWheel;
import game8.Zone;
import game8.Network;
import game8.Fonts;

public final class PacketHandler extends Widget {
	public Packet connection = null;
	
	private int labelOffset = 0; // vertical stagger for stacked damage labels
	
	private static short lastId, lastSlot, itemId, pageIndex;

	private void applyUpdate(Packet update, ObjectList bucket, byte domainId) {
		try {
			// The first byte picks the operation: 0 replaces the whole list, 1 adds or replaces
			// one entry, 2 removes one entry, 3 carries player stats and currencies, 6 sets a
			// limit.
			byte subFlag = update.getInputStream().readByte();
			byte domainKind = update.getInputStream().readByte();
			
			if (subFlag == 0) {
				// Runs before the entries are read, so the list is rebuilt only from the entries
				// that follow.
				MainItem.applyList(domainKind, bucket);
				
				byte count = update.getInputStream().readByte();
				// The entry layout depends on domainKind: 4 and 8 are read by readItem, 3 by
				// readItemData, 5 by readBuffData, 7 by readEquipItem; any other kind reads no
				// entries, so the remaining bytes stay unread.
				if (domainKind == 4 || domainKind == 8) {
					// count is a signed byte, so a value above 127 arrives negative and the loop
					// does not run.
					for (int i = 0; i < count; i++) {
						Item3 slot = null;
						// A reader returns null when it threw, and that entry is skipped; the
						// stream may then be part-way through the entry, so later entries can
						// misread.
						if ((slot = readItem(update, false, domainKind)) != null) {
							bucket.add(slot);
						}
					}
				}
				else if(domainKind == 3) {
					for (int i = 0; i < count; i++) {
						ItemSlot slot = null;
						if ((slot = readItemData(update)) != null) {
							bucket.add(slot);
						}
					}
				} else if(domainKind == 5) {
					for (int i = 0; i < count; i++) {
						ShopEntry slot = null;
						if ((slot = readBuffData(update)) != null) {
							bucket.add(slot);
						}
					}
				} else if (domainKind == 7) {
					for (int i = 0; i < count; i++) {
						ItemTemplate slot = null;
						if ((slot = readEquipItem(update, false)) != null) {
							bucket.add(slot);
						}
					}
				}
			} else if (subFlag == 1) {
				if (domainKind == 4 || domainKind == 8) {
					Item3 incoming = readItem(update, false, domainKind);
					if (incoming == null) return;
					
					// Matched by kind, so an incoming entry replaces the existing one in the same
					// position rather than adding a duplicate.
					MainItem existing = MainItem.findItem(domainKind, incoming.kind, bucket);
					if (existing == null) {
						bucket.add(incoming);
					} else {
						int existingIndex = bucket.indexOf(existing);
						bucket.replace(incoming, existingIndex);
					}
				} else if (domainKind == 3) {
					ItemSlot incoming = readItemData(update);
					if (incoming == null) return;
					
					MainItem existing = MainItem.findItem(domainKind, incoming.kind, bucket);
					if (existing == null) {
						bucket.add(incoming);
					} else {
						int existingIndex = bucket.indexOf(existing);
						bucket.replace(incoming, existingIndex);
					}
				} else if(domainKind == 5) {
					ShopEntry incoming = readBuffData(update);
					if (incoming == null) return;
					
					MainItem existing = MainItem.findItem(domainKind, incoming.kind, bucket);
					if (existing == null) {
						bucket.add(incoming);
					} else {
						int existingIndex = bucket.indexOf(existing);
						bucket.replace(incoming, existingIndex);
					}
				} else if (domainKind == 7) {
					ItemTemplate incoming = readEquipItem(update, false);
					if (incoming == null) return;
					
					MainItem existing = MainItem.findItem(domainKind, incoming.kind, bucket);
					if (existing == null) {
						bucket.add(incoming);
					} else {
						int existingIndex = bucket.indexOf(existing);
						bucket.replace(incoming, existingIndex);
					}
				}
				// Set on every single-entry change, even for an unhandled domainKind; the rebuild
				// itself waits until the world or shop screen is showing.
				ShopTab.needsRebuild = true;
			} else if (subFlag == 2) {
				short targetKind = update.getInputStream().readShort();
				MainItem node = null;
				if ((node = MainItem.findItem(domainKind, targetKind, bucket)) != null) {
					// Quantity is zeroed and the entry marked dirty before removal, so any other
					// holder of this object sees it as empty.
					node.quantity = 0;
					node.dirty = true;
					bucket.remove(node);
				}
				
				// Only removals from the player's kind-4 list clear skill slots that point at the
				// removed kind, so no slot keeps a removed item.
				if (domainId == 100 && domainKind == 4) {
					for (int i = 0; i < Player.skillSlots.length; i++) {
						for (int k = 0; k < Player.skillSlots[i].length; k++) {
							InventorySlot slot = Player.skillSlots[i][k];
							if (slot.item != null && slot.item.kind == targetKind) {
								slot.item = null;
							}
						}
					}
				}
				
				if (GameState.state == GameState.worldScreen) GameState.mainScreen.refresh();
			} else if(subFlag == 3) {
				long newGold = update.getInputStream().readLong();
				int newExp = update.getInputStream().readInt();
				
				if (domainId == 100) {
					boolean modeChanged = false;
					short newHp = update.getInputStream().readShort();
					
					// The packet values are only kept under these names; the comparisons below run
					// against the values still held on ackInput and Player, which are overwritten
					// only afterward.
					short oldHp = newHp;
					long oldGold = newGold;
					int oldExp = newExp;
					String effect = null;
					
					// The sign shows the direction of change: if the held gold is 500 and the
					// packet brings 300, the text is "-200".
					if (GameScreen2.ackInput.gold != oldGold) {
						if (GameScreen2.ackInput.gold > oldGold) {
							effect = "-" + (GameScreen2.ackInput.gold - oldGold);
						} else {
							effect = "+" + (oldGold - GameScreen2.ackInput.gold);
						}
						
						if (GameState.state == GameState.worldScreen || GameState.state == GameState.shopScreen) {
							TabScreen.addEffect(effect, ActionBar.anchorX - 20, ActionBar.anchorY + 10, (byte)10, DEFAULT_STYLE, 0);
						} else if (GameState.state == GameState.battleScreen) {
							GameScreen2.showFloatingText(effect, GameScreen2.ackInput.screenX, GameScreen2.ackInput.screenY  - GameScreen2.ackInput.frameHeight, (byte)10, DEFAULT_STYLE, 0);
						}
					}

					if (GameScreen2.ackInput.exp != oldExp) {
						if (GameScreen2.ackInput.exp > oldExp) {
							effect = "-" + (GameScreen2.ackInput.exp - oldExp);
						} else {
							effect = "+" + (oldExp - GameScreen2.ackInput.exp);
						}
				
						if (GameState.state == GameState.worldScreen || GameState.state == GameState.shopScreen) {
							TabScreen.addEffect(effect, ActionBar.anchorX - 20, ActionBar.anchorY + 23, (byte)10, DEFAULT_STYLE, 1);
						} else if (GameState.state == GameState.battleScreen) {
							GameScreen2.showFloatingText(effect, GameScreen2.ackInput.screenX, GameScreen2.ackInput.screenY  - GameScreen2.ackInput.frameHeight, (byte)10, DEFAULT_STYLE, 1);
							
							Cursor.shakeTimer = 40;
							Cursor.shakeIndex = 0;
						} else if (GameState.state == LuckyWheel.instance) {
							LuckyWheel.instance.showBubble(effect, ActionBar.anchorX - 10, ActionBar.anchorY + 36, (byte)10, DEFAULT_STYLE, 1);
						}
					}
					
					// Unlike gold and exp, only a drop in hp is shown, and only in battle.
					if (Player.hp > oldHp && GameState.state == GameState.battleScreen) {
						GameScreen2.showFloatingText("-" + (Player.hp - oldHp), GameScreen2.ackInput.screenX, GameScreen2.ackInput.screenY  - GameScreen2.ackInput.frameHeight, (byte)10, DEFAULT_STYLE, 2);
							Cursor.shakeTimer = 40;
							Cursor.shakeIndex = 1;
					}
				
					// The new values are stored only after all the change texts are built from the
					// old ones.
					GameScreen2.ackInput.gold = newGold;
					GameScreen2.ackInput.exp = newExp;
					Player.hp = newHp;
					Player.maxHp = update.getInputStream().readShort();
					
					// Order matters: mode and its timer, then sub-mode and its timer, as the
					// fields come on the stream.
					byte newMode = update.getInputStream().readByte();
					if (newMode != Player.mode) {
						modeChanged = true;
					}
					Player.modeTimer = update.getInputStream().readByte();
					Player.mode = newMode;
					
					byte newSubMode = update.getInputStream().readByte();
					if (newSubMode != Player.subMode) {
						modeChanged = true;
					}
					Player.subMode = newSubMode;
					Player.subTimer = update.getInputStream().readByte();
					
					// A change in either mode or sub-mode starts the same shake as an hp loss.
					if (modeChanged) {
						Cursor.shakeTimer = 40;
						Cursor.shakeIndex = 1;
					}
				}
				
				// The three int values after the domainId 100 block are read for both domains, so
				// the chest also carries them.
				int newDiemNap = update.getInputStream().readInt();
				if (newDiemNap != GameScreen2.ackInput.cash
						  && GameState.dialogScreen != null
						  && GameState.state == GameState.dialogScreen) {
					String dn = null;
					if (GameScreen2.ackInput.cash > newDiemNap) {
						dn = "-" + (GameScreen2.ackInput.cash - newDiemNap);
					} else {
						dn = "+" + (newDiemNap - GameScreen2.ackInput.cash);
					}
					TabScreen.addEffect(dn, ActionBar.anchorX - 20, ActionBar.anchorY + 36, (byte)10, DEFAULT_STYLE, 7);
				}
				GameScreen2.ackInput.cash = newDiemNap;

				int newPoint = update.getInputStream().readInt();
				if (newPoint != GameScreen2.ackInput.points
						  && GameState.state == Party.STATE) {
					String dn2 = null;
					if (GameScreen2.ackInput.points > newPoint) {
						dn2 = "-" + (GameScreen2.ackInput.points - newPoint);
					} else {
						dn2 = "+" + (newPoint - GameScreen2.ackInput.points);
					}
					Party.showText(dn2, ActionBar.anchorX - 10, ActionBar.anchorY + 36, (byte)10, DEFAULT_STYLE, 8);
				}
				GameScreen2.ackInput.points = newPoint;

				int newDiemNap2 = update.getInputStream().readInt();
				if (newDiemNap2 != GameScreen2.ackInput.bonus
						  && GameState.state == Party.STATE) {
					String dn2 = null;
					if (GameScreen2.ackInput.bonus > newDiemNap2) {
						dn2 = "-" + (GameScreen2.ackInput.bonus - newDiemNap2);
					} else {
						dn2 = "+" + (newDiemNap2 - GameScreen2.ackInput.bonus);
					}
					
					// This builds a string and discards it.
					new StringBuffer("Add effect num diemNap ").append(dn2).toString();
					TabScreen.addEffect(dn2, ActionBar.anchorX - 20, ActionBar.anchorY + 36, (byte)10, DEFAULT_STYLE, 9);
				}
				GameScreen2.ackInput.bonus = newDiemNap2;
			} else if (subFlag == 6) {
				if (domainId == 100) {
					// The limit goes both to Player and to the world screen's input, which must
					// stay in step.
					Player.spawnLimit = update.getInputStream().readShort();
					GameState.worldScreen.ackInput.setLimit(Player.spawnLimit);
				} else if (domainId == 99) {
					Player.batchSize = update.getInputStream().readShort();
					if (GameState.state == GameState.shopScreen) {
						for (int i = 0; i < GameState.shopScreen.tabs.size(); i++) {
							ActionBar w = (ActionBar)GameState.shopScreen.tabs.get(i);
							// Only shop tabs of kind 7 show the batch size; each is cast to
							// ActionBar, so every tab must be one.
							if (w.kind == 7) {
								w.level = Player.batchSize;
							}
						}
					}
				}
			}
			
			TabScreen.reloadPending = true;
			// A pending wave is cleared once the inventory is back under the limit, for example 9
			// items against a limit of 10.
			if (domainId == 100 && Player.wavePending) {
				int size = Player.inventory.size(); 
				if (size < Player.spawnLimit) {
					Player.wavePending = false;
				}
			}
			
			// A rebuild requested while another screen is showing stays pending until a later
			// update arrives on the world or shop screen.
			if (ShopTab.needsRebuild) {
				if (GameState.state == GameState.worldScreen || GameState.state == GameState.shopScreen) {
					MainItem.refresh(bucket);
					ShopTab.needsRebuild = false;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads one item of domainKind 4 or 8; any other kind leaves proto null, and the exception is
	 * caught, so null is returned.
	 */
	private static Item3 readItem(Packet update, boolean locked, byte domainKind) {
        Item3 slot = null;
		  	try {
		  		// read raw item fields from the input stream
			      short itemId = update.getInputStream().readShort();
			      short qty = update.getInputStream().readShort();
			      
			      Item3 proto = null;
			      // Kind 4 is looked up by id and kind 8 in a map keyed by the id as a decimal
			      // string.
			      if (domainKind == 4) proto = Item3.findById(itemId);
			      if (domainKind == 8) proto = (Item3)MainItem.itemsById.get("" + itemId);
			      
			      slot = null;
			      // fill in full item info if we have a template
			      if (proto.hasDetail) {
			    	  slot = new Item3(domainKind, itemId, proto.maxStack, proto.iconId, proto.category);
			    	  MainItem src = proto;
			    	  
			    	  slot.copyStats(src.effect, proto.width, proto.height, proto.weight, proto.slotCount, proto.rank, proto.flags);
			      		slot.quantity = qty;
			      		slot.bound = locked;
			      		if (domainKind == 8) slot.level = proto.level;
			      		// Items whose proto type flag is not set are added to Item3.registry;
			      		// stubs go to Item3.extras instead.
			      		if (!slot.hasFlag(proto.typeId)) {
			      			Item3.registry.add(slot);
			      		}
			      		
			      // create a stub item with minimal info
			      } else {
			      	// With no detail on the template, the stub keeps only id, quantity and the
			      	// locked state.
			      	slot = new Item3(domainKind, itemId, qty, locked);
			      	
			      	Item3.extras.add(slot);
			      }
			      
			      if(itemId == 232) Zone.flagged = true; // flag a special item
			      if(itemId == 441) Zone.flagged = true; // flag a special item
			      // Every item read is also placed in an inventory slot, so a full list read
			      // places each entry again.
			      InventorySlot.place(slot);
			     
	      		} catch(Exception e) {
	      			e.printStackTrace();
		      }
	  	
	  	return slot;
  	}

	private static ItemInfo readItemInfo(Packet update) {
        ItemInfo slot = null;
		  	try {
		      byte kind = update.getInputStream().readByte();
		      String tag = update.getInputStream().readUTF();
		      byte cc = update.getInputStream().readByte();
		      short itemId = update.getInputStream().readShort();
		      short qty = update.getInputStream().readShort();
		      
		      slot = new ItemInfo(kind, qty, itemId, tag, cc);
		      
	      		} catch(Exception e) {
	      			e.printStackTrace();
		      }
	  	
	  	return slot;
  	}

	private static MapObject readNpcInfo(Packet update, byte domainId) {
		MapObject slot = null;
	  	try {
	  		// read npc profile fields
	      byte cc = update.getInputStream().readByte();
	      String tag = update.getInputStream().readUTF();
	      update.getInputStream().readByte();
	      short status = update.getInputStream().readShort();
	      update.getInputStream().readShort();
	      
	      // build the object
	      slot = new MapObject(cc, status, tag, domainId);
      		} catch(Exception e) {
      			e.printStackTrace();
	      }
	  	
	  	return slot;
	}

	private static SkillInfo readSkillInfo(Packet update) {
      SkillInfo npc = null;
  	try {
          byte damage = update.getInputStream().readByte();
          String pattern = update.getInputStream().readUTF();
          String command = update.getInputStream().readUTF();
          short range = update.getInputStream().readShort();
          // The count is a signed byte; a negative count makes the array size throw, so null is
          // returned.
          short spList[] = new short[update.getInputStream().readByte()];
          for(int i = 0; i < spList.length; i++) {
        	  spList[i] = update.getInputStream().readShort();
          }
          
          npc = new SkillInfo(damage, range, pattern, command, spList);
          npc.enabled = true;
          npc.load(npc.level);
      		} catch(Exception e) {
      			e.printStackTrace();
	      }
  	
  	return npc;
	}

	private static ItemTemplate readEquipItem(Packet update, boolean locked) {
        ItemTemplate slot = null;
		  	try {
		      byte code = update.getInputStream().readByte();
		      short qty = update.getInputStream().readShort();

		      // look up the template in the registry
		      MainItem template = (ItemTemplate)MainItem.templatesById.get(code + "");
		      slot = new ItemTemplate((byte)7, code, template.iconId, template.tag, (byte)template.maxStack, qty, template.effect, template.width, template.category);
		      slot.bound = locked;
		      
		      	slot.load(template.level);
		      	
	      		} catch(Exception e) {
	      			e.printStackTrace();
		      }
	  	
	  	return slot;
	}

	private static ItemSlot readItemData(Packet update) {
        ItemSlot slot = null;
		  	try {
		      	// read the item data fields
		      	short id = update.getInputStream().readShort();
		      	String nm = update.getInputStream().readUTF();
		      	byte cat = update.getInputStream().readByte();
		      	byte slotCount = update.getInputStream().readByte();
		      	short cost = update.getInputStream().readShort();

		      	short weight = update.getInputStream().readShort();
		      	byte rank = update.getInputStream().readByte();
		      	byte kind = update.getInputStream().readByte();
		      	byte iconEx = update.getInputStream().readByte();
		      	byte unique = update.getInputStream().readByte();
		      	byte rarity = update.getInputStream().readByte();
		      	int lock = update.getInputStream().readInt();
		      	short expires = update.getInputStream().readShort();
		      	byte buffType = update.getInputStream().readByte();
		      	byte buffOwner = update.getInputStream().readByte();
		      	
		      	// read the item's stat effects
		      	
		      	byte fixed = update.getInputStream().readByte(); // count of fixed effects
		      	ItemEffect fixedFx[] = new ItemEffect[fixed];
		      	for(int i = 0; i < fixedFx.length; i++) {
		      		byte fxKind = update.getInputStream().readByte(); // effect kind
		      		short fxValue = update.getInputStream().readShort(); // effect value
		      		fixedFx[i] = new ItemEffect(fxKind, fxValue);
		      		fixedFx[i].category = ItemLabel.KIND_WIDE;
		      	}
		      	
		      	byte total = update.getInputStream().readByte();
		      	// The combined array keeps the fixed effects first, then the rest at index fixed +
		      	// i.
		      	ItemEffect fx[] = new ItemEffect[fixed + total];
		      	
		      	for(int i = 0; i < fixed; i++) {
		      		fx[i] = new ItemEffect(fixedFx[i].kind, fixedFx[i].value, fixedFx[i].category);
		      	}
		      	
		      	for(int i = 0; i < total; i++) {
		      		byte kid = update.getInputStream().readByte();
		      		short val = update.getInputStream().readShort();
		      		
		      		fx[i + fixed] = new ItemEffect(kid, val);
		      		// kid is a signed byte used as an index, so it must lie within the table; a
		      		// negative kid throws and the whole item is lost. Effects whose table kind is
		      		// 0 get category 4.
		      		if (MainItem.effectTable[kid].effectKind != 0) {
		      			fx[i + fixed].category = MainItem.effectTable[kid].effectKind;
		      		} else {
		      			fx[i + fixed].category = 4;
		      		}
		      	}
		      	
		      	byte pc_bang = update.getInputStream().readByte();
		      	short mix[] = new short[update.getInputStream().readByte()];
		      	for(int i = 0; i < mix.length; i++) {
		      		mix[i] = update.getInputStream().readShort();
		      	}
		      	slot = new ItemSlot((byte)3, id, cost, nm, iconEx);
		      	slot.configure(weight, cat, kind, lock, slotCount, rank, pc_bang, mix, expires, buffType, buffOwner);
		      	slot.templateId = id;
		      	slot.uniqueFlag = unique;
		      	// Unique items always get category 1.
		      	if (slot.uniqueFlag == 1) slot.category = 1;
		      	slot.rarity = rarity; 

		      	slot.setOptions(fx, fixed);
		      	
		      		} catch(Exception e) {
		      			e.printStackTrace();
			      }
	  	
	  	return slot;
}

	/**
	 * Exceptions are swallowed without a trace here, so a bad entry returns null silently.
	 */
	private static ShopEntry readBuffData(Packet update) {
        ShopEntry slot = null;
		  	try {
		      	short id = update.getInputStream().readShort();
		      	String str = update.getInputStream().readUTF();
		      	short qty = update.getInputStream().readShort();
		      	
		      	slot = new ShopEntry((byte)5, id, str);
		      	slot.quantity = qty;
		      	slot.setName(Strings.TEXT_DEFAULT);
	      		} catch(Exception e) {
		      }
	  	
	  	return slot;
}

	public final void onPlayerUpdate(Packet update) {
		applyUpdate(update, Player.inventory, (byte)100);
	}
	
	public final void onNpcUpdate(Packet update) {
		applyUpdate(update, Player.chest, (byte)99);
	}
	
	public static void onRemoveItem(Packet update) {
try {
      short id = update.getInputStream().readShort();
      
      MainItem item = null;
      // The quantity is read only when the item is found, so for an unknown id the rest of the
      // packet stays unread.
      if ((item = MainItem.findItem((byte)4, id, Player.inventory)) != null) {
      short newQuantity = update.getInputStream().readShort();
      item.quantity = newQuantity;
  	if (item.rank == 1 || item.rank == 2) {
  		Cursor.select(item);
  	}

  	// At zero or below, the item leaves the inventory and is cleared from selection, hover and
  	// skill slots, matching a subFlag 2 removal.
  	if (newQuantity <= 0) {
  		GameScreen2.ackInput.selectedTarget = null; // clear selection
  		GameScreen2.ackInput.hoverTarget = null; // clear hover
  		Player.inventory.remove(item);
  		if (Player.wavePending) {
  			int size = Player.inventory.size(); // reset spawn pending once below the limit
  			if (size < Player.spawnLimit) {
  				Player.wavePending = false;
  			}
  		}
  		
  		for (int i = 0; i < Player.skillSlots.length; i++) {
  			for (int k = 0; k < Player.skillSlots[i].length; k++) {
  				InventorySlot slot = Player.skillSlots[i][k];
  				if (slot.item != null && slot.item.kind == id) {
  					slot.item = null;
  				}
  			}
  		}
  	
  		if (GameState.state == GameState.worldScreen) GameState.mainScreen.refresh();
  	}
  }
} catch(Exception e) {
}
	}
	
	public final void onMonsterStatus(Packet update) {
try {
    short id = update.getInputStream().readShort();
    byte type = update.getInputStream().readByte();
    
    Unit mob = Unit.findUnit(id, type);
    if(mob == null || mob.isDead()) return;
    
    mob.hp = update.getInputStream().readInt();
    
    int newValue = update.getInputStream().readInt();
    
    // show health change text
    int damage = update.getInputStream().readInt();
    // A positive value gets an explicit "+"; negatives already carry "-".
    if(damage != 0) {
    	String st = damage + "";
    	
if(damage > 0) st = "+" + damage;
    	
	    // Floating text is shown only for the unit held in ackInput, though its stats are updated
	    // for any unit.
	    if(mob == GameScreen2.ackInput) GameScreen2.showFloatingText(st, 
	    		mob.screenX - (12), 
	    		mob.screenY - ((mob.frameHeight / 4) * 3) - labelOffset, (byte)3); // place the text three quarters up the sprite
    }
    
    mob.hitValue = newValue;
    
	// Units in state 4 react when the new value is positive.
	if(mob.state == 4 && mob.hitValue > 0) mob.onHit();
    
    // Party members track units of type 0 by id and receive the new value with the current and
    // maximum hp.
    if(type == 0) {
        for(int i = 0; i < Player.party.size(); i++) {
          Item2 slot = ((Item2)Player.party.get(i));
          if(slot.id == id && type == 0) slot.applyChange(newValue, mob.hp, mob.maxHp);
        }
      }
    
    // Units of type 1 send no mp block, so these reads must be skipped for them.
    if(type != 1) {
	      mob.mp = update.getInputStream().readInt();
	      int newMp = update.getInputStream().readInt();
	      
      	int mpDiff = update.getInputStream().readInt();
      	if(mpDiff != 0) {
      		String st = mpDiff + "";
      		
if(mpDiff > 0) st = "+" + mpDiff;
    
      		if(mob == GameScreen2.ackInput) {
      			// show the mp change floating text
      			GameScreen2.showFloatingText(st, mob.screenX + 12, mob.screenY - ((mob.frameHeight / 4) * 3) - labelOffset, (byte)4);
      		}
      	}
      	mob.shield = newMp;
    }

    // The stagger cycles 0, 10, 20, 0, so up to three stacked labels do not overlap.
    labelOffset += 10;
    if(labelOffset > 20) labelOffset = 0;
      		} catch(Exception e) {
	      }
	}
	
	public static void onObjectState(Packet update) {
		try {
	    short id = update.getInputStream().readShort();
	    byte newMode = update.getInputStream().readByte();
	    byte newSubMode = update.getInputStream().readByte();
	    byte subTimer = update.getInputStream().readByte();

	    Unit npc = Unit.findUnit(id, (byte)0);
	    // Returns before the trailing fields are read, so those bytes stay unread for a missing or
	    // dead unit.
	    if(npc == null || npc.isDead()) return;
	    
	    byte oldMode = npc.mode;
	    npc.mode = newMode;
	    npc.subMode = newSubMode;
	    npc.subTimer = subTimer;
	    
	    if(npc == GameScreen2.ackInput) {
	    	GameState.battleScreen.panel.text = Strings.TEXT_IDLE;
		    if(newMode == 0) GameState.battleScreen.panel.text = Strings.TEXT_ACTIVE;
	    	if(GameOptions.infoItems == 1) {
		    		Network.getInstance().sendMode(newMode, (byte)1);
	    	}
		   
		    // Mode 0 counts as the active state: leaving it shows the open message and entering it
		    // shows the close message.
		    if(oldMode == 0) {
		    	Cursor.showMessage(Strings.MSG_OPEN, Fonts.small);
		    } else if(newMode == 0) Cursor.showMessage(Strings.MSG_CLOSE, Fonts.small);
	    }
	    // A short is read and dropped to reach the direction and stance fields.
	    update.getInputStream().readShort();
	    npc.direction = update.getInputStream().readByte();
	    npc.stance = update.getInputStream().readByte();
			} catch(Exception e) {
				e.printStackTrace();
	      }
	}

	public static void onEquipList(Packet update) {
try {
	      // The length is a signed byte, so a count above 127 throws and leaves pendingIds
	      // unchanged.
	      Player.pendingIds = new short[update.getInputStream().readByte()];
	      for(int i = 0; i < Player.pendingIds.length; i++) {
	    	  Player.pendingIds[i] = update.getInputStream().readShort();
	      }
      		} catch(Exception e) {
	      }
	}
}
