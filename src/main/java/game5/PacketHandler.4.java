/*
 * Decodes server packets that change the local player's item lists, currencies and stats, plus
 * other actors' health, mana and party status. Inventory and chest packets both go through
 * applyUpdate, which branches on an action byte and calls one record reader per item category.
 * Each reader consumes fields in a fixed wire order and returns null when reading fails. Results
 * are written into shared static state on Player, GameScreen.gameState and ClientState, and screen
 * refreshes are flagged. The only per-instance state is tickCounter, which staggers floating
 * numbers across successive actor-stat packets.
 */
package game5;

/**
 * The instance methods depend on this object's tickCounter, so actor-stat packets must keep going
 * to the same instance for the floating-number offset to cycle.
 */
public final class PacketHandler extends Assets {
   public PacketBuffer connection = null;
   private static short cameraX;
   private static short cachedId;
   /**
    * Pixel offset subtracted from the y of floating hp and mp numbers. It steps 0, 10, 20 and then
    * wraps back to 0 on the next packet, because 30 exceeds 20.
    */
   private int tickCounter = 0;
   private static short clientVersion;
   private static short storedValue;

   // action 0: replace all items of a category, 1: add or replace one item, 2: remove one item,
   // 3: currencies and stats, 6: capacities
   private void applyUpdate(PacketBuffer packet, ObjectList list, byte listType) {
      // Any exception, from the stream or from a missing template, is printed and ends the update.
      // The refresh flags and sorting in the common tail are then skipped.
      try {
         // Every action reads the rest of its payload after these two bytes, in the order shown
         // below, so the branches must stay in step with the sender's layout.
         byte action = packet.getInputStream().readByte();
         byte category = packet.getInputStream().readByte();
         if(action == 0) {
            // The category is cleared before the count is read, so a count of zero leaves that
            // category empty.
            Item.removeByCategory(category, list);
            // The count is a signed byte. A value above 127 arrives negative, and then none of the
            // loops below run.
            byte count = packet.getInputStream().readByte();
            // Categories 4 and 8 share readObjectUpdate, and 3, 5 and 7 have their own readers.
            // For any other category the old items are removed and the count is read, but no
            // records are consumed.
            if(category != 4 && category != 8) {
               if(category == 3) {
                  for(int i = 0; i < count; ++i) {
                     SkillInfo equipment;
                     // A reader that fails returns null and its record is skipped, so the list can
                     // end up with fewer entries than count.
                     if((equipment = readEquipment(packet)) != null) {
                        list.add(equipment);
                     }
                  }
               } else if(category == 5) {
                  for(int i = 0; i < count; ++i) {
                     ShopEntry pet;
                     if((pet = readPetInfo(packet)) != null) {
                        list.add(pet);
                     }
                  }
               } else if(category == 7) {
                  for(int i = 0; i < count; ++i) {
                     ShopItem mount;
                     if((mount = readMountItem(packet, false)) != null) {
                        list.add(mount);
                     }
                  }
               }
            } else {
               for(int i = 0; i < count; ++i) {
                  ItemDef itemDef;
                  if((itemDef = readObjectUpdate(packet, false, category)) != null) {
                     list.add(itemDef);
                  }
               }
            }
         } else if(action == 1) {
            // Upsert by category and itemId: a match is replaced at its own index so list order is
            // kept, and anything else is appended. When a reader returns null, the method returns
            // at once, skipping the dirty flag and the common tail.
            if(category != 4 && category != 8) {
               if(category == 3) {
                  Item item;
                  if((item = readEquipment(packet)) == null) {
                     return;
                  }

                  Item existing;
                  if((existing = Item.findItem(category, item.itemId, list)) == null) {
                     list.add(item);
                  } else {
                     list.replace(item, list.indexOf(existing));
                  }
               } else if(category == 5) {
                  Item item;
                  if((item = readPetInfo(packet)) == null) {
                     return;
                  }

                  Item existing;
                  if((existing = Item.findItem(category, item.itemId, list)) == null) {
                     list.add(item);
                  } else {
                     list.replace(item, list.indexOf(existing));
                  }
               } else if(category == 7) {
                  Item item;
                  if((item = readMountItem(packet, false)) == null) {
                     return;
                  }

                  Item existing;
                  if((existing = Item.findItem(category, item.itemId, list)) == null) {
                     list.add(item);
                  } else {
                     list.replace(item, list.indexOf(existing));
                  }
               }
            } else {
               Item item;
               if((item = readObjectUpdate(packet, false, category)) == null) {
                  return;
               }

               Item existing;
               if((existing = Item.findItem(category, item.itemId, list)) == null) {
                  list.add(item);
               } else {
                  list.replace(item, list.indexOf(existing));
               }
            }

            // Only an add or replace marks the grid dirty, and that flag is what triggers the sort
            // near the end.
            ItemGridPanel2.dirty = true;
         } else if(action == 2) {
            // Removal carries only the item id, and the item is looked up in the given category.
            short itemId = packet.getInputStream().readShort();
            Item removed;
            if((removed = Item.findItem(category, itemId, list)) != null) {
               // The removed object gets quality 0 and the locked flag before it leaves the list,
               // so any other reference still holding it sees those values.
               removed.quality = 0;
               removed.isLocked = true;
               list.remove(removed);
            }

            // Skill slots are scanned only for inventory category 4. Every slot, in any row, that
            // points at the removed id is emptied.
            if(listType == 100 && category == 4) {
               for(int row = 0; row < Player.skillSlots.length; ++row) {
                  for(int column = 0; column < Player.skillSlots[row].length; ++column) {
                     TileSlot slot;
                     if((slot = Player.skillSlots[row][column]).item != null && slot.item.itemId == itemId) {
                        slot.item = null;
                     }
                  }
               }
            }

            // The world-screen menu is rebuilt only while that screen is active.
            if(Game.state == Game.worldScreen) {
               Game.mainScreen.refreshMenu();
            }
         } else if(action == 3) {
            // Layout: gold as a long and experience as an int. Inventory packets then carry hp,
            // maxHp, stance, stanceAlt, mode and modeAlt. Both list types end with strength,
            // agility and intelligence as ints, so a chest packet must omit the middle block.
            long gold = packet.getInputStream().readLong();
            int experience = packet.getInputStream().readInt();
            if(listType == 100) {
               // Becomes 1 when the incoming stance or mode differs from the stored one, and it
               // arms the amount timer further down.
               int changed = 0;
               short hp = packet.getInputStream().readShort();
               // Delta text is built from the old value before it is overwritten. For example, old
               // gold 500 and new 350 gives "-150", and old 350 and new 500 gives "+150".
               if(GameScreen.gameState.gold != gold) {
                  String text;
                  if(GameScreen.gameState.gold > gold) {
                     text = (new StringBuffer("-")).append(GameScreen.gameState.gold - gold).toString();
                  } else {
                     text = (new StringBuffer("+")).append(gold - GameScreen.gameState.gold).toString();
                  }

                  // On the world or tab screen the delta appears as a tab effect. In the menu
                  // state it appears above the player's head, and in any other state it is not
                  // shown.
                  if(Game.state != Game.worldScreen && Game.state != Game.tabScreen) {
                     if(Game.state == Game.menuState) {
                        GameScreen.addTextWithIcon(text, GameScreen.gameState.screenX, GameScreen.gameState.screenY - GameScreen.gameState.heightOffset, (byte)10, Assets.defaultStyle, 0);
                     }
                  } else {
                     TabScreen.addEffect(text, Align.centerX - 20, Align.centerY + 10, (byte)10, Assets.defaultStyle, 0);
                  }
               }

               if(GameScreen.gameState.experience != experience) {
                  String text;
                  if(GameScreen.gameState.experience > experience) {
                     text = (new StringBuffer("-")).append(GameScreen.gameState.experience - experience).toString();
                  } else {
                     text = (new StringBuffer("+")).append(experience - GameScreen.gameState.experience).toString();
                  }

                  if(Game.state != Game.worldScreen && Game.state != Game.tabScreen) {
                     if(Game.state == Game.menuState) {
                        GameScreen.addTextWithIcon(text, GameScreen.gameState.screenX, GameScreen.gameState.screenY - GameScreen.gameState.heightOffset, (byte)10, Assets.defaultStyle, 1);
                        // An experience change shown in the menu state arms
                        // ClientState.amountTimer at 40 with kind 0. An hp loss and a stance or
                        // mode change use kind 1.
                        ClientState.amountTimer = 40;
                        ClientState.amountKind = 0;
                     } else if(Game.state == TransformWindow.instance) {
                        // On the transform window the experience delta goes to that window's own
                        // popup list instead.
                        TransformWindow.instance.addPopup(text, Align.centerX - 10, Align.centerY + 36, (byte)10, Assets.defaultStyle, 1);
                     }
                  } else {
                     TabScreen.addEffect(text, Align.centerX - 20, Align.centerY + 23, (byte)10, Assets.defaultStyle, 1);
                  }
               }

               // Only hp decreases produce floating text. Increases are applied silently.
               if(Player.hp > hp && Game.state == Game.menuState) {
                  GameScreen.addTextWithIcon((new StringBuffer("-")).append(Player.hp - hp).toString(), GameScreen.gameState.screenX, GameScreen.gameState.screenY - GameScreen.gameState.heightOffset, (byte)10, Assets.defaultStyle, 2);
                  ClientState.amountTimer = 40;
                  ClientState.amountKind = 1;
               }

               // The stored values are replaced only after every delta has been computed.
               // Assigning first would make each comparison see equal values.
               GameScreen.gameState.gold = gold;
               GameScreen.gameState.experience = experience;
               Player.hp = hp;
               Player.maxHp = packet.getInputStream().readShort();
               byte stance;
               if((stance = packet.getInputStream().readByte()) != Player.stance) {
                  changed = 1;
               }

               // stanceAlt sits on the wire between stance and mode, so it is read before stance
               // is stored. The mode pair follows in the same way.
               Player.stanceAlt = packet.getInputStream().readByte();
               Player.stance = stance;
               byte mode;
               if((mode = packet.getInputStream().readByte()) != Player.mode) {
                  changed = 1;
               }

               Player.mode = mode;
               Player.modeAlt = packet.getInputStream().readByte();
               if(changed != 0) {
                  ClientState.amountTimer = 40;
                  ClientState.amountKind = 1;
               }
            }

            int strength;
            // The strength delta is shown only when a dialog state exists and is the active one,
            // and the null check covers the case where it was never created. The value is stored
            // either way.
            if((strength = packet.getInputStream().readInt()) != GameScreen.gameState.strength && Game.dialogState != null && Game.state == Game.dialogState) {
               String text;
               if(GameScreen.gameState.strength > strength) {
                  text = (new StringBuffer("-")).append(GameScreen.gameState.strength - strength).toString();
               } else {
                  text = (new StringBuffer("+")).append(strength - GameScreen.gameState.strength).toString();
               }

               TabScreen.addEffect(text, Align.centerX - 20, Align.centerY + 36, (byte)10, Assets.defaultStyle, 7);
            }

            GameScreen.gameState.strength = strength;
            int agility;
            // Agility and intelligence deltas are shown only in the chat state. The new values are
            // stored in every state.
            if((agility = packet.getInputStream().readInt()) != GameScreen.gameState.agility && Game.state == ChatScene.chatState) {
               String text;
               if(GameScreen.gameState.agility > agility) {
                  text = (new StringBuffer("-")).append(GameScreen.gameState.agility - agility).toString();
               } else {
                  text = (new StringBuffer("+")).append(agility - GameScreen.gameState.agility).toString();
               }

               ChatScene.addFloatingText(text, Align.centerX - 10, Align.centerY + 36, (byte)10, Assets.defaultStyle, 8);
            }

            GameScreen.gameState.agility = agility;
            int intelligence;
            if((intelligence = packet.getInputStream().readInt()) != GameScreen.gameState.intelligence && Game.state == ChatScene.chatState) {
               String text;
               if(GameScreen.gameState.intelligence > intelligence) {
                  text = (new StringBuffer("-")).append(GameScreen.gameState.intelligence - intelligence).toString();
               } else {
                  text = (new StringBuffer("+")).append(intelligence - GameScreen.gameState.intelligence).toString();
               }

               (new StringBuffer("Add effect num diemNap ")).append(text).toString();
               TabScreen.addEffect(text, Align.centerX - 20, Align.centerY + 36, (byte)10, Assets.defaultStyle, 9);
            }

            GameScreen.gameState.intelligence = intelligence;
         } else if(action == 6) {
            // Capacities: inventory packets carry the bag limit, which is also pushed to the world
            // screen's state. Chest packets carry bonusValue. For any other list type no bytes are
            // read.
            if(listType == 100) {
               Player.bagLimit = packet.getInputStream().readShort();
               Game.worldScreen.gameState.setBagLimit(Player.bagLimit);
            } else if(listType == 99) {
               Player.bonusValue = packet.getInputStream().readShort();
               if(Game.state == Game.tabScreen) {
                  // The bonus is copied only into tabs of kind 7, and only while the tab screen is
                  // active. Other tabs pick it up later from Player.bonusValue if they read it.
                  for(int i = 0; i < Game.tabScreen.tabs.size(); ++i) {
                     Align tab;
                     if((tab = (Align)Game.tabScreen.tabs.get(i)).kind == 7) {
                        tab.value = Player.bonusValue;
                     }
                  }
               }
            }
         }

         // The common tail runs for every action unless the method returned early or threw.
         TabScreen.refreshPending = true;
         // Auto pickup is turned off once the bag has room. For example, with a limit of 30, 29
         // items turns it off and 30 items leaves it on.
         if(listType == 100 && Player.autoPickup) {
            int itemCount = Player.inventory.size();
            if(itemCount < Player.bagLimit) {
               Player.autoPickup = false;
            }
         }

         // Sorting is deferred until the world or tab screen is showing. The static flag stays set
         // until then, so the next update that reaches this point on those screens sorts the list
         // it was given.
         if(ItemGridPanel2.dirty && (Game.state == Game.worldScreen || Game.state == Game.tabScreen)) {
            Item.sortItems(list);
            ItemGridPanel2.dirty = false;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads an id and a quality, then looks up a template: ItemDef.findById for category 4, or
    * nameCache keyed by the id for category 8. If the template has data, a full ItemDef copies its
    * level, attributes, pricing and tooltip, and otherwise a bare instance is registered. Returns
    * null when reading or the lookup throws before construction.
    */
   private static ItemDef readObjectUpdate(PacketBuffer packet, boolean hideQuality, byte category) {
      ItemDef itemDef = null;

      try {
         short id = packet.getInputStream().readShort();
         short quality = packet.getInputStream().readShort();
         ItemDef template = null;
         if(category == 4) {
            template = ItemDef.findById(id);
         }

         if(category == 8) {
            // The cache key is the id in decimal, for example id 57 becomes "57".
            template = (ItemDef)Item.nameCache.get((new StringBuffer()).append(id).toString());
         }

         if(template.hasTemplate) {
            (itemDef = new ItemDef(category, id, template.level, template.attrKey, template.subType)).init(template.extraSlots, template.weight, template.levelBonus, template.price, template.timeLeft, template.displayKind, template.tooltip);
            itemDef.quality = quality;
            itemDef.hideQuality = hideQuality;
            if(category == 8) {
               itemDef.description = template.description;
            }

            // Only definitions for which hasAttribute(template.attrMask) is false are added to
            // ItemDef.templates.
            if(!itemDef.hasAttribute(template.attrMask)) {
               ItemDef.templates.add(itemDef);
            }
         } else {
            itemDef = new ItemDef(category, id, quality, hideQuality);
            ItemDef.instances.add(itemDef);
         }

         if(id == 232) {
            BagWindow.changed = true;
         }

         if(id == 441) {
            BagWindow.changed = true;
         }

         // Every definition built here, whether full or bare, is handed to TileSlot.place before
         // being returned.
         TileSlot.place(itemDef);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return itemDef;
   }

   /**
    * Wire order is type byte, UTF name, flag byte, then two shorts. The second short is passed to
    * the constructor before the first.
    */
   private static DataRecord readNameEntry(PacketBuffer packet) {
      DataRecord record = null;

      try {
         byte type = packet.getInputStream().readByte();
         String name = packet.getInputStream().readUTF();
         byte flag = packet.getInputStream().readByte();
         short first = packet.getInputStream().readShort();
         short second = packet.getInputStream().readShort();
         record = new DataRecord(type, second, first, name, flag);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return record;
   }

   /**
    * Reads the same layout as readNameEntry but discards the flag byte and the trailing short. The
    * kind comes from the caller, not the packet.
    */
   private static MapObject readTextEntry(PacketBuffer packet, byte kind) {
      MapObject mapObject = null;

      try {
         byte type = packet.getInputStream().readByte();
         String text = packet.getInputStream().readUTF();
         packet.getInputStream().readByte();
         short id = packet.getInputStream().readShort();
         packet.getInputStream().readShort();
         mapObject = new MapObject(type, id, text, kind);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return mapObject;
   }

   /**
    * Reads type, name, info and id, then a byte-prefixed list of shorts. For example, a count of 3
    * is followed by three shorts. A negative count throws, and null is returned.
    */
   private static BuffDef readSkillInfo(PacketBuffer packet) {
      BuffDef buff = null;

      try {
         byte type = packet.getInputStream().readByte();
         String name = packet.getInputStream().readUTF();
         String info = packet.getInputStream().readUTF();
         short id = packet.getInputStream().readShort();
         short[] values = new short[packet.getInputStream().readByte()];

         for(int i = 0; i < values.length; ++i) {
            values[i] = packet.getInputStream().readShort();
         }

         (buff = new BuffDef(type, id, name, info, values)).hideQuality = true;
         // The description is passed back through setDescription only after hideQuality is set, so
         // that step sees the flag already true.
         buff.setDescription(buff.description);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return buff;
   }

   /**
    * Unlike the other readers, the id here is a single byte. Name, level, slots, weight and
    * subtype come from the bitmapCache template keyed by that id, and the category is fixed at 7.
    */
   private static ShopItem readMountItem(PacketBuffer packet, boolean hideQuality) {
      ShopItem mount = null;

      try {
         byte id = packet.getInputStream().readByte();
         short quality = packet.getInputStream().readShort();
         Item template = (ShopItem)Item.bitmapCache.get((new StringBuffer()).append(id).toString());
         (mount = new ShopItem((byte)7, id, template.attrKey, template.baseName, (byte)template.level, quality, template.extraSlots, template.weight, template.subType)).hideQuality = hideQuality;
         mount.setDescription(template.description);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return mount;
   }

   /**
    * Reads a long fixed-order record, then two attribute lists and a byte-prefixed list of linked
    * ids. Any read failure or out-of-range attribute type throws before construction, and null is
    * returned.
    */
   private static SkillInfo readEquipment(PacketBuffer packet) {
      SkillInfo equipment = null;

      try {
         short skillId = packet.getInputStream().readShort();
         String name = packet.getInputStream().readUTF();
         byte type = packet.getInputStream().readByte();
         byte element = packet.getInputStream().readByte();
         short iconId = packet.getInputStream().readShort();
         short range = packet.getInputStream().readShort();
         byte target = packet.getInputStream().readByte();
         byte maxLevel = packet.getInputStream().readByte();
         byte level = packet.getInputStream().readByte();
         byte rarity = packet.getInputStream().readByte();
         byte unlockLevel = packet.getInputStream().readByte();
         int price = packet.getInputStream().readInt();
         short cooldown = packet.getInputStream().readShort();
         byte requiredLevel = packet.getInputStream().readByte();
         byte requiredClass = packet.getInputStream().readByte();
         byte baseCount = packet.getInputStream().readByte();
         // Base attributes are tagged with ItemDescription.typeRare as their source.
         Attribute[] baseAttributes = new Attribute[baseCount];

         for(int i = 0; i < baseCount; ++i) {
            byte attrType = packet.getInputStream().readByte();
            short attrValue = packet.getInputStream().readShort();
            baseAttributes[i] = new Attribute(attrType, attrValue);
            baseAttributes[i].source = ItemDescription.typeRare;
         }

         byte extraCount = packet.getInputStream().readByte();
         // Base entries come first, followed by extras. For example, baseCount 2 and extraCount 3
         // give a length of 5, with copies at 0 to 1 and extras at 2 to 4. setAttributes receives
         // baseCount to tell the two groups apart.
         Attribute[] attributes = new Attribute[baseCount + extraCount];

         for(int i = 0; i < baseCount; ++i) {
            // Fresh copies are made, so the combined array never shares Attribute objects with
            // baseAttributes.
            attributes[i] = new Attribute(baseAttributes[i].type, baseAttributes[i].value, baseAttributes[i].source);
         }

         for(int i = 0; i < extraCount; ++i) {
            byte attrType = packet.getInputStream().readByte();
            short attrValue = packet.getInputStream().readShort();
            attributes[i + baseCount] = new Attribute(attrType, attrValue);
            // An extra attribute takes its type's defaultSlot as its source, falling back to 4
            // when that slot is 0.
            if(Item.itemTypes[attrType].defaultSlot != 0) {
               attributes[i + baseCount].source = Item.itemTypes[attrType].defaultSlot;
            } else {
               attributes[i + baseCount].source = 4;
            }
         }

         byte upgradeLevel = packet.getInputStream().readByte();
         short[] linkedIds = new short[packet.getInputStream().readByte()];

         for(int i = 0; i < linkedIds.length; ++i) {
            linkedIds[i] = packet.getInputStream().readShort();
         }

         (equipment = new SkillInfo((byte)3, skillId, iconId, name, level)).init(range, type, maxLevel, price, element, target, upgradeLevel, linkedIds, cooldown, requiredLevel, requiredClass);
         // skillId is also assigned explicitly after construction and init.
         equipment.skillId = skillId;
         equipment.rarity = rarity;
         // Rarity 1 forces subType 1. Any other rarity keeps whatever subType the constructor set.
         if(equipment.rarity == 1) {
            equipment.subType = 1;
         }

         equipment.unlockLevel = unlockLevel;
         equipment.setAttributes(attributes, baseCount);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return equipment;
   }

   /**
    * Reads id, name and quality, then fills in the texts from Strings.defaultDescription. Failures
    * are swallowed without printing, and null is returned.
    */
   private static ShopEntry readPetInfo(PacketBuffer packet) {
      ShopEntry pet = null;

      try {
         short id = packet.getInputStream().readShort();
         String name = packet.getInputStream().readUTF();
         short quality = packet.getInputStream().readShort();
         (pet = new ShopEntry((byte)5, id, name)).quality = quality;
         pet.applyStrings(Strings.defaultDescription);
      } catch (Exception e) {
         ;
      }

      return pet;
   }

   public final void onInventoryUpdate(PacketBuffer packet) {
      // List type 100 selects the inventory-only parts of applyUpdate: skill-slot cleanup, hp and
      // stance fields, bag limit and auto pickup.
      applyUpdate(packet, Player.inventory, (byte)100);
   }

   public final void onChestUpdate(PacketBuffer packet) {
      // List type 99 selects the chest path, where action 6 carries bonusValue instead of the bag
      // limit.
      applyUpdate(packet, Player.chestItems, (byte)99);
   }

   /**
    * Searches only category 4 of the inventory. When the id is not found, the quality short is
    * left unread.
    */
   public static void onItemQualityUpdate(PacketBuffer packet) {
      try {
         short itemId = packet.getInputStream().readShort();
         Item item;
         if((item = Item.findItem((byte)4, itemId, Player.inventory)) != null) {
            short quality = packet.getInputStream().readShort();
            item.quality = quality;
            // Items with display kind 1 or 2 are re-shown through ClientState after their quality
            // changes.
            if(item.displayKind == 1 || item.displayKind == 2) {
               ClientState.showItem(item);
            }

            // At zero or below, the item is removed. Both summon references are cleared, auto
            // pickup is rechecked and matching skill slots are emptied, in the same way as an
            // inventory removal in applyUpdate.
            if(quality <= 0) {
               GameScreen.gameState.summonA = null;
               GameScreen.gameState.summonB = null;
               Player.inventory.remove(item);
               if(Player.autoPickup) {
                  int itemCount = Player.inventory.size();
                  if(itemCount < Player.bagLimit) {
                     Player.autoPickup = false;
                  }
               }

               for(int row = 0; row < Player.skillSlots.length; ++row) {
                  for(int column = 0; column < Player.skillSlots[row].length; ++column) {
                     TileSlot slot;
                     if((slot = Player.skillSlots[row][column]).item != null && slot.item.itemId == itemId) {
                        slot.item = null;
                     }
                  }
               }

               if(Game.state == Game.worldScreen) {
                  Game.mainScreen.refreshMenu();
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Layout: id, type, maxHp, hp and an hp delta. Every type except 1 also carries mp, maxMp and
    * an mp delta. A missing or dead actor ends the read early and leaves tickCounter unchanged.
    */
   public final void onActorStats(PacketBuffer packet) {
      try {
         short actorId = packet.getInputStream().readShort();
         byte actorType = packet.getInputStream().readByte();
         Actor actor;
         if((actor = Actor.findActor((int)actorId, actorType)) == null || actor.isDead()) {
            return;
         }

         actor.maxHp = packet.getInputStream().readInt();
         int hp = packet.getInputStream().readInt();
         int hpDelta;
         // Deltas are drawn only for the local player, with hp 12 pixels left of the actor and mp
         // 12 right. The y uses integer division, so heightOffset 42 gives 42/4*3 = 30 above
         // screenY, minus tickCounter.
         if((hpDelta = packet.getInputStream().readInt()) != 0) {
            String text = (new StringBuffer()).append(hpDelta).toString();
            if(hpDelta > 0) {
               text = (new StringBuffer("+")).append(hpDelta).toString();
            }

            if(actor == GameScreen.gameState) {
               GameScreen.addText(text, actor.screenX - 12, actor.screenY - actor.heightOffset / 4 * 3 - this.tickCounter, (byte)3);
            }
         }

         actor.hp = hp;
         if(actor.state == 4 && actor.hp > 0) {
            actor.die();
         }

         // For player actors, any party entry with the same entity id gets the new hp, maxHp and
         // tier.
         if(actorType == 0) {
            for(int i = 0; i < Player.partyList.size(); ++i) {
               Item2 member;
               if((member = (Item2)Player.partyList.get(i)).entityId == actorId && actorType == 0) {
                  member.updateStats(hp, actor.maxHp, actor.tier);
               }
            }
         }

         if(actorType != 1) {
            // mp is stored as soon as it is read, while maxMp is held until after the delta text
            // is handled.
            actor.mp = packet.getInputStream().readInt();
            int maxMp = packet.getInputStream().readInt();
            int mpDelta;
            if((mpDelta = packet.getInputStream().readInt()) != 0) {
               String text = (new StringBuffer()).append(mpDelta).toString();
               if(mpDelta > 0) {
                  text = (new StringBuffer("+")).append(mpDelta).toString();
               }

               if(actor == GameScreen.gameState) {
                  GameScreen.addText(text, actor.screenX + 12, actor.screenY - actor.heightOffset / 4 * 3 - this.tickCounter, (byte)4);
               }
            }

            actor.maxMp = maxMp;
         }

         // shifts consecutive floating numbers upward so they do not overlap
         this.tickCounter += 10;
         if(this.tickCounter > 20) {
            this.tickCounter = 0;
         }

      } catch (Exception e) {
         ;
      }
   }

   /**
    * Four fields are read before the actor lookup, so a missing or dead actor leaves the trailing
    * short and two stance bytes unread.
    */
   public static void onPartyStatus(PacketBuffer packet) {
      try {
         short actorId = packet.getInputStream().readShort();
         byte role = packet.getInputStream().readByte();
         byte tag = packet.getInputStream().readByte();
         byte mode = packet.getInputStream().readByte();
         Actor actor;
         if((actor = Actor.findActor((int)actorId, (byte)0)) == null || actor.isDead()) {
            return;
         }

         byte previousRole = actor.partyRole;
         actor.partyRole = role;
         actor.partyTag = tag;
         actor.mode = mode;
         // For the local player, the menu label tracks the role: role 0 means off, and anything
         // else means on.
         if(actor == GameScreen.gameState) {
            Game.menuState.menuPanel.label = Strings.statusOn;
            if(role == 0) {
               Game.menuState.menuPanel.label = Strings.statusOff;
            }

            // In config mode 1 the new role is sent back through the current network connection.
            if(Config.mode == 1) {
               Network.current().sendAction(role, (byte)1);
            }

            // A message is shown when the previous role was 0, or otherwise when the new role is
            // 0.
            if(previousRole == 0) {
               ClientState.showMessage(Strings.msgStatusOn, Fonts.regular);
            } else if(role == 0) {
               ClientState.showMessage(Strings.msgStatusOff, Fonts.regular);
            }
         }

         // This short is skipped, and then the two stance bytes are stored.
         packet.getInputStream().readShort();
         actor.stanceA = packet.getInputStream().readByte();
         actor.stanceB = packet.getInputStream().readByte();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void onSkillCooldowns(PacketBuffer packet) {
      try {
         // Replaces the whole cooldown array. The count is a byte, and each entry is a short.
         Player.skillCooldowns = new short[packet.getInputStream().readByte()];

         for(int i = 0; i < Player.skillCooldowns.length; ++i) {
            Player.skillCooldowns[i] = packet.getInputStream().readShort();
         }
      } catch (Exception e) {
         ;
      }

   }
}
