/*
 * Decodes server packets from a PacketBuffer's input stream and applies them to shared static game
 * state: dialog button lists, the player's quest list, party and friend lists, the chat log, actor
 * appearance, the skill list with its slot grid, and popup panels. Each public handler reads
 * fields in a fixed wire order, then changes collections held on Player, World, Game and the panel
 * classes, and finally refreshes whichever screen shows them. The private static readers each
 * build one Quest or Item3 record from the same stream, so callers must invoke them exactly where
 * that record sits in the packet. Almost every handler catches any exception, so a short or
 * malformed packet stops that handler midway and keeps the changes already made.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Widget {
   private short[][] faceSprites = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
   public static byte state = 0;
   /**
    * Static counter handed out as slotIndex to skill-list entries whose key is new;
    * updateObjectList increments it once per such entry, and all instances share it.
    */
   private static short itemIndex = 0;
   private int pendingCount = 0;
   public static byte flag = 0;

   /**
    * Reads a header (list type, list id, page, title, count) and then one button per entry: a
    * label followed by a type-specific trailer. Type 1 adds region and style bytes, type 3 a key
    * and kind, type 4 an item id, type 5 a value, and type 6 a value and style; other types carry
    * only the label. Every trailer field is read even when no sprite gets bound, so the next
    * button's label starts at the right offset.
    */
   public final void applyItemUpdate(PacketBuffer buffer) {
      try {
         byte listType = buffer.getInput().readByte();
         short listId = buffer.getInput().readShort();
         byte page = buffer.getInput().readByte();
         String title = buffer.getInput().readUTF();
         byte count = buffer.getInput().readByte();
         ObjectList buttons = new ObjectList();

         for(int i = 0; i < count; ++i) {
            ButtonWidget button = new ButtonWidget(buffer.getInput().readUTF(), null);
            if (listType == 1) {
               byte region = buffer.getInput().readByte();
               byte style = buffer.getInput().readByte();
               if (listType == 1 && region >= 0) {
                  // A negative region byte leaves the button without a region, but the style byte
                  // is still applied below.
                  button.setRegion(Widget.REGION_TYPE, 1, region, 0);
               }
               button.setStyle(Widget.styleFor(style));
            } else if (listType == 3) {
               short itemKey = buffer.getInput().readShort();
               byte itemKind;
               if ((itemKind = buffer.getInput().readByte()) == 7) {
                  Item template;
                  // Templates are keyed by the decimal text of the key, so key 42 looks up "42";
                  // an unknown key binds no sprite.
                  if ((template = (InventoryItem)Item.templateMap.get((new StringBuffer()).append(itemKey).toString())) != null) {
                     button.bindSprite(new Item(itemKind, template.itemId, (short)0));
                  }
               } else {
                  Items entry;
                  // Only kind 4 entries that Items.findById finds and that are marked visible get
                  // a sprite; any other kind leaves the button bare after both fields were read.
                  if (itemKind == 4 && (entry = Items.findById(itemKey)) != null && entry.visible) {
                     button.bindSprite(new Item(itemKind, entry.itemId, (short)0));
                  }
               }
            } else if (listType == 4) {
               short itemId = buffer.getInput().readShort();
               button.bindSprite(new Item((byte)104, itemId, (short)0));
            } else if (listType == 5) {
               short value = buffer.getInput().readShort();
               // The loop index becomes the item id, so the first button gets id 0, the second id
               // 1, and the wire value goes in the third argument.
               button.bindSprite(new Item((byte)100, (short)i, value, (short)0, (byte)0, (byte)0));
            } else if (listType == 6) {
               short value = buffer.getInput().readShort();
               byte style = buffer.getInput().readByte();
               button.bindSprite(new Item((byte)100, (short)i, value, (short)0, (byte)0, (byte)0));
               button.setStyle(Widget.styleFor(style));
            }

            buttons.add(button);
         }

         // Type 2 ignores the title and column count, showing the buttons through the
         // seven-argument overload and setting the page on the panel afterwards.
         if (listType == 2) {
            Game.dialogPanel.showItems(buttons, "", listId, (byte)2, false, 0, true);
            Game.dialogPanel.pageIndex = page;
            return;
         }

         // Type 1 lays buttons out four per row; every other non-2 type uses two.
         int columns = 2;
         if (listType == 1) {
            columns = 4;
         }

         Game.dialogPanel.showItems(buttons, columns, page, listId, title);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Keeps Player.questList in step with the server, building Quest records through three readers
    * that give state 0, 1 or 2. After any mode it refreshes every listed actor in phase 2 and
    * recomputes Lobby.hasActiveQuest.
    */
   public final void applyPlayerItems(PacketBuffer buffer) {
      try {
         ObjectList quests = new ObjectList();
         byte mode;
         // 0: full list, 1: add or replace one, 2: remove one, 5: open one
         if ((mode = buffer.getInput().readByte()) == 0) {
            // A full list arrives as three counted sections in a fixed order: state 0 records,
            // then state 1, then state 2.
            byte inventoryCount = buffer.getInput().readByte();

            for(int i = 0; i < inventoryCount; ++i) {
               quests.add(readInventoryItem(buffer));
            }

            byte equipCount = buffer.getInput().readByte();

            for(int i = 0; i < equipCount; ++i) {
               quests.add(readEquipItem(buffer));
            }

            byte shopCount = buffer.getInput().readByte();

            for(int i = 0; i < shopCount; ++i) {
               quests.add(readShopItem(buffer));
            }

            // The whole list is replaced, so entries absent from this packet disappear.
            Player.questList = quests;
         } else if (mode == 1) {
            byte kind = buffer.getInput().readByte();
            Quest quest = null;
            if (kind == 0) {
               // A state 0 quest whose kind byte is not 2 also becomes the current quest; either
               // way it is still added to the list below.
               if ((quest = readInventoryItem(buffer)).kind != 2) {
                  Player.currentQuest = quest;
               }
            } else if (kind == 1) {
               quest = readEquipItem(buffer);
               // With the world in mode 14, a new state 1 or 2 quest re-enters that mode with
               // argument 1.
               if (World.worldMode == 14) {
                  World.setMode(14, 1);
               }
            } else if (kind == 2) {
               quest = readShopItem(buffer);
               if (World.worldMode == 14) {
                  World.setMode(14, 1);
               }
            }

            Quest previous;
            // Whatever Quest.findById returns for the new id is removed before the new record is
            // appended; an unknown kind byte leaves quest null and changes nothing.
            if (quest != null && (previous = Quest.findById(quest.id)) != null) {
               Player.questList.remove(previous);
            }

            if (quest != null) {
               Player.questList.add(quest);
            }
         } else if (mode == 2) {
            short questId;
            Quest quest;
            if ((quest = Quest.findById(questId = buffer.getInput().readShort())) != null) {
               Player.questList.remove(quest);
            }
         } else {
            short questId;
            Quest quest;
            // Mode 5 opens the quest on a fresh Screen after clearing the overlay; modes other
            // than 0, 1, 2 and 5 read nothing more.
            if (mode == 5 && (quest = Quest.findById(questId = buffer.getInput().readShort())) != null) {
               Game.clearOverlay();
               Screen screen;
               (screen = new Screen()).open(quest, true);
               Game.pushScreen(screen);
            }
         }

         // Runs after every mode, including ones that changed nothing.
         for(int i = 0; i < World.players.size(); ++i) {
            Actor2 actor;
            if ((actor = (Actor2)World.players.get(i)).phase == 2) {
               actor.refresh();
            }
         }

         // Reset first so the flag only reflects the list as it now stands; the loop returns at
         // the first quest in state 0 or 2.
         Lobby.hasActiveQuest = false;

         for(int i = 0; i < Player.questList.size(); ++i) {
            Quest quest;
            if ((quest = (Quest)Player.questList.get(i)).state == 0 || quest.state == 2) {
               Lobby.hasActiveQuest = true;
               return;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Builds a state 2 quest: id, kind, one skipped byte, title, npc id, next id, body, a single
    * label type, footer, notes and target text. On a failed read it returns the partly filled
    * quest, or null if the id itself could not be read.
    */
   private static Quest readShopItem(PacketBuffer buffer) {
      Quest quest = null;

      try {
         short questId = buffer.getInput().readShort();
         (quest = new Quest(questId)).state = 2;
         quest.kind = buffer.getInput().readByte();
         // This byte has no field but must be consumed to keep the following reads aligned.
         buffer.getInput().readByte();
         quest.titleText = buffer.getInput().readUTF();
         quest.npcId = buffer.getInput().readShort();
         quest.nextId = buffer.getInput().readShort();
         quest.bodyText = buffer.getInput().readUTF();
         byte labelType = buffer.getInput().readByte();
         LabelEntry label = new LabelEntry(labelType);
         quest.typeQuest.add(label);
         quest.footerText = buffer.getInput().readUTF();
         quest.notes = buffer.getInput().readUTF();
         quest.targetText = buffer.getInput().readUTF();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return quest;
   }

   /**
    * Builds a state 1 quest: id, kind, one skipped byte, title, npc id, target, footer, a counted
    * label list, notes and a trailing minimum level. Both return points yield the same object,
    * partly filled if a read failed.
    */
   private static Quest readEquipItem(PacketBuffer buffer) {
      Quest quest = null;

      try {
         short questId = buffer.getInput().readShort();
         (quest = new Quest(questId)).state = 1;
         quest.kind = buffer.getInput().readByte();
         buffer.getInput().readByte();
         quest.titleText = buffer.getInput().readUTF();
         quest.npcId = buffer.getInput().readShort();
         quest.targetText = buffer.getInput().readUTF();
         quest.footerText = buffer.getInput().readUTF();
         byte labelCount = buffer.getInput().readByte();

         for(int i = 0; i < labelCount; ++i) {
            byte labelType = buffer.getInput().readByte();
            LabelEntry label = new LabelEntry(labelType);
            // types 1 and 2 carry three extra values
            if (labelType == 2 || labelType == 1) {
               label.setValues(buffer.getInput().readShort(), buffer.getInput().readShort(), buffer.getInput().readShort());
            }

            quest.typeQuest.add(label);
         }

         quest.notes = buffer.getInput().readUTF();
         quest.minLevel = buffer.getInput().readShort();
         return quest;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return quest;
   }

   /**
    * Builds a state 0 quest: id, kind, one skipped byte, title, npc id, body, one label type,
    * footer, notes and a trailing maximum level. The label type is read before the footer, but the
    * label is only attached after it.
    */
   private static Quest readInventoryItem(PacketBuffer buffer) {
      Quest quest = null;

      try {
         short questId = buffer.getInput().readShort();
         (quest = new Quest(questId)).state = 0;
         quest.kind = buffer.getInput().readByte();
         buffer.getInput().readByte();
         quest.titleText = buffer.getInput().readUTF();
         quest.npcId = buffer.getInput().readShort();
         quest.bodyText = buffer.getInput().readUTF();
         byte labelType = buffer.getInput().readByte();
         quest.footerText = buffer.getInput().readUTF();
         LabelEntry label = new LabelEntry(labelType);
         quest.typeQuest.add(label);
         quest.notes = buffer.getInput().readUTF();
         quest.maxLevel = buffer.getInput().readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return quest;
   }

   /**
    * Looks up a type 2 actor by id, stores a short and a title on it, then plays the given effect
    * at that actor's world position. Errors are swallowed without any output.
    */
   public static void applyCharacterEffect(PacketBuffer buffer) {
      try {
         short actorId;
         Actor2 actor;
         (actor = Actor2.findActor((int)(actorId = buffer.getInput().readShort()), (byte)2)).pendingValue = buffer.getInput().readShort();
         actor.title = buffer.getInput().readUTF();
         byte effectId = buffer.getInput().readByte();
         byte effectParam = buffer.getInput().readByte();
         Game.effectPlayer.playAt(actor.worldX, actor.worldY, effectId, effectParam);
      } catch (Exception e) {
      }

   }

   /**
    * Maintains Player.party by mode: 5 replaces it, 1 adds or updates one member, 2 removes one, 3
    * clears it, while 0 and 7 only post online and offline messages. The shop screen is redrawn
    * only when the party size changed and that screen is active.
    */
   public static void applyBuffUpdate(PacketBuffer buffer) {
      try {
         int previousSize = Player.party.size();
         byte mode;
         if ((mode = buffer.getInput().readByte()) == 5) {
            Player.party.clear();
            byte count = buffer.getInput().readByte();

            for(int i = 0; i < count; ++i) {
               short memberId = buffer.getInput().readShort();
               Item3 member;
               (member = new Item3(memberId)).setDetails(buffer.getInput().readUTF(), buffer.getInput().readShort(), buffer.getInput().readByte(), buffer.getInput().readByte());
               Player.party.add(member);
            }

            // Each member that matches a loaded phase 0 actor takes that actor's x, y and z
            // position.
            for(int i = 0; i < World.players.size(); ++i) {
               Actor2 actor = (Actor2)World.players.get(i);

               for(int j = 0; j < Player.party.size(); ++j) {
                  Item3 member;
                  if ((member = (Item3)Player.party.get(j)).friendId == actor.serverId && actor.phase == 0) {
                     member.setPosition(actor.xPos, actor.yPos, actor.zPos);
                  }
               }
            }
         } else if (mode == 1) {
            short memberId;
            Item3 member;
            if ((member = Item3.findIn(memberId = buffer.getInput().readShort(), Player.party)) == null) {
               member = new Item3(memberId);
               Player.party.add(member);
            }

            member.setDetails(buffer.getInput().readUTF(), buffer.getInput().readShort(), buffer.getInput().readByte(), buffer.getInput().readByte());

            for(int i = 0; i < World.players.size(); ++i) {
               Actor2 actor = (Actor2)World.players.get(i);
               if (memberId == actor.serverId && actor.phase == 0) {
                  member.setPosition(actor.xPos, actor.yPos, actor.zPos);
               }
            }
         } else if (mode == 2) {
            short memberId;
            Item3 member;
            if ((member = Item3.findIn(memberId = buffer.getInput().readShort(), Player.party)) != null) {
               Player.party.remove(member);
            }
         } else if (mode == 3) {
            Player.party.clear();
         } else if (mode == 0) {
            Item3.addMessage(buffer.getInput().readShort(), (byte)1, buffer.getInput().readUTF(), Strings.MSG_FRIEND_ONLINE, 0, 0);
         } else if (mode == 7) {
            Item3.addMessage(buffer.getInput().readShort(), (byte)5, buffer.getInput().readUTF(), Strings.MSG_FRIEND_OFFLINE, 0, 0);
         }

         // An update to an existing member keeps the size, so 3 members before and after means no
         // redraw; a new member making 4 triggers one.
         if (Player.party.size() == previousSize || Game.activeScreen != ShopScreen.getInstance()) {
            return;
         }

         ShopScreen.getInstance().refreshView();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads an actor id and then its type, in argument order. An unknown actor returns before the
    * text is read; otherwise the text becomes the actor's bubble, and phase 0 actors also log it
    * to the private channel as "name: text".
    */
   public static void showSpeechBubble(PacketBuffer buffer) {
      try {
         Actor2 actor;
         if ((actor = Actor2.findActor((int)buffer.getInput().readShort(), buffer.getInput().readByte())) == null) {
            return;
         }

         String text = GameMidlet.convertText(buffer.getInput().readUTF());
         actor.chatText = text;
         if (actor.phase != 0) {
            return;
         }

         Game.chatLog.post(Strings.CHANNEL_PRIVATE, "", (new StringBuffer(String.valueOf(actor.name))).append(": ").append(text).toString(), (byte)1, false);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Drops null or all-blank text. Channel names are matched exactly with compareTo: private
    * messages get a from-label prefix, group, clan, party and trade post with flag 1, shout and
    * whisper with flag 0, and any other channel goes through postTo with a "channel: " prefix.
    */
   public static void handleChatMessage(PacketBuffer buffer) {
      try {
         String channel = buffer.getInput().readUTF();
         String text;
         if ((text = GameMidlet.convertText(buffer.getInput().readUTF())) != null && text.trim().length() != 0) {
            if (channel.compareTo(Strings.CHANNEL_PRIVATE) == 0) {
               Game.chatLog.post(channel, (new StringBuffer(String.valueOf(Strings.LABEL_FROM))).append(": ").toString(), text, (byte)1, false);
            } else if (channel.compareTo(Strings.CHANNEL_GROUP) == 0) {
               Game.chatLog.post(channel, "", text, (byte)1, false);
            } else if (channel.compareTo(Strings.CHANNEL_CLAN) == 0) {
               Game.chatLog.post(channel, "", text, (byte)1, false);
            } else if (channel.compareTo(Strings.CHANNEL_PARTY) == 0) {
               Game.chatLog.post(channel, "", text, (byte)1, false);
            } else if (channel.compareTo(Strings.CHANNEL_TRADE) == 0) {
               Game.chatLog.post(channel, "", text, (byte)1, false);
            } else if (channel.compareTo(Strings.CHANNEL_SHOUT) == 0) {
               Game.chatLog.post(channel, "", text, (byte)0, false);
            } else if (channel.compareTo(Strings.CHANNEL_WHISPER) == 0) {
               Game.chatLog.post(channel, "", text, (byte)0, false);
            } else {
               Game.chatLog.postTo(channel, (new StringBuffer(String.valueOf(channel))).append(": ").toString(), text, (byte)0, false);
            }

         }
      } catch (Exception e) {
      }
   }

   /**
    * Reads actor id and type, then for a known actor: face, hair, a slot count, and per slot a
    * flag byte followed by an equipment id. Type 1 actors take the array through setEquipmentAlt,
    * all others through setEquipment.
    */
   public final void updateCharacterWearing(PacketBuffer buffer) {
      try {
         short actorId = buffer.getInput().readShort();
         byte actorType = buffer.getInput().readByte();
         Actor2 actor;
         if ((actor = Actor2.findActor((int)actorId, actorType)) != null) {
            String actorName = actor.name;
            (new StringBuffer("update charwearing name=")).append(actorName).toString();
            actor.setFaceId(buffer.getInput().readShort());
            actor.setHairId(buffer.getInput().readShort());
            byte slotCount;
            short[] equipment = new short[slotCount = buffer.getInput().readByte()];

            // Each slot reads one id below, so after the loop every entry holds a wire value.
            for(int i = 0; i < equipment.length; ++i) {
               equipment[i] = -1;
            }

            for(int i = 0; i < slotCount; ++i) {
               byte hasDetails;
               // full item details are sent only for the hero
               if ((hasDetails = buffer.getInput().readByte()) == 1 && actor == World.hero) {
                  Item slotItem = readItemDef(buffer);
                  ((Actor2)World.hero).slots.put((new StringBuffer()).append(i).toString(), slotItem);
                  // An equip type 1 item copies its plus level into the hero's equipId.
                  if (slotItem.equipType == 1) {
                     ((Actor2)World.hero).equipId = slotItem.plusLevel;
                  }
               }

               equipment[i] = buffer.getInput().readShort();
            }

            if (actorType == 1) {
               actor.setEquipmentAlt(equipment);
            } else {
               actor.setEquipment(equipment);
            }

            // For the hero, open tabs are refreshed on the main screen, TabScreen is told to
            // reload, and the item slots are reset.
            if (actor == World.hero) {
               if (Game.activeScreen == Game.mainScreen) {
                  for(int i = 0; i < Game.mainScreen.tabs.size(); ++i) {
                     BasePanel tab;
                     (tab = (BasePanel)Game.mainScreen.tabs.get(i)).refresh();
                  }
               }

               TabScreen.pendingReload = true;
               ItemSlot2.resetSlots(false);
            }

            // the trailing ids are optional and default to -1
            short weaponId;
            try {
               weaponId = buffer.getInput().readShort();
            } catch (Exception e) {
               weaponId = -1;
            }

            actor.setWeaponId(weaponId);
            short shieldId;
            try {
               shieldId = buffer.getInput().readShort();
            } catch (Exception e) {
               shieldId = -1;
            }

            actor.setShieldId(shieldId);
            short helmetId;
            try {
               helmetId = buffer.getInput().readShort();
            } catch (Exception e) {
               helmetId = -1;
            }

            actor.setHelmetId(helmetId);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads a type byte, a short length and that many bytes one at a time, then hands both to the
    * sound player; a length of 0 or less passes null data, while length 3 passes a three-byte
    * array.
    */
   public static void handleRawData(PacketBuffer buffer) {
      try {
         byte dataType = buffer.getInput().readByte();
         short length = buffer.getInput().readShort();
         byte[] data = null;
         if (length > 0) {
            data = new byte[length];

            for(int i = 0; i < data.length; ++i) {
               data[i] = buffer.getInput().readByte();
            }
         }

         Game.soundPlayer.play(dataType, data);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Handles the skill list by mode: 0 shows a unit on a new Screen, 1 inserts or replaces it, 2
    * sets one unit's extra value, and 3 removes a unit and clears it from every grid slot. Modes 0
    * and 1 also update Player.pendingItems.
    */
   public final void updateObjectList(PacketBuffer buffer) {
      try {
         byte mode;
         if ((mode = buffer.getInput().readByte()) == 0 || mode == 1) {
            Item2 unit;
            // A null unit from readUnit ends the handler before any list change.
            if ((unit = readUnit(buffer)) == null) {
               return;
            }

            if (mode == 0) {
               Screen screen;
               (screen = new Screen()).open(unit);
               Game.pushScreen(screen);
            } else if (mode == 1) {
               Item existing;
               if ((existing = Item2.findById(unit.key)) != null) {
                  unit.slotIndex = existing.slotIndex;
                  // The new unit is inserted at the old one's index, pushing the old one up by
                  // one, so removing it leaves the new unit where the old one was; with the old
                  // unit at 2, the new one ends up at 2.
                  Player.skillList.insertAt(unit, Player.skillList.indexOf(existing));
                  Player.skillList.remove(existing);
               } else {
                  unit.slotIndex = itemIndex;
                  ++itemIndex;
                  Player.skillList.add(unit);
               }

               // sortItems returns the list that is kept, so the field is reassigned rather than
               // sorted in place.
               Player.skillList = Item.sortItems(Player.skillList);
            }

            if (mode == 1) {
               if (unit.type2 == 1) {
                  if (unit.equipState == 1) {
                     // put the new unit into the first free slot of the active row
                     int placed = 0;

                     // Scans the active row left to right and stops after the first empty slot; a
                     // full row leaves the unit unplaced.
                     for(int column = 0; column < Player.slotGrid[0].length && placed == 0; ++column) {
                        TileSlot slot;
                        if ((slot = Player.slotGrid[Player.activeRow][column]).item == null) {
                           Packet slotEntry;
                           (slotEntry = new Packet(unit.key, (short)-1)).slotIndex = unit.slotIndex;
                           slotEntry.itemId = unit.itemId;
                           slotEntry.twoHanded = unit.type2 == 2;
                           Player.placeItem(column, slotEntry, null);
                           placed = 1;
                        }
                     }
                  } else if (unit.equipState > 1) {
                     Frame icon = Item2.loadIcon(unit.itemId);
                     AnimatedSprite sprite = null;
                     if (icon != null && icon.source != null) {
                        sprite = new AnimatedSprite(icon.source, ImageLoader.loadImage(icon.source.path), ImageLoader.loadMask(icon.source.path));
                     }

                     // The effect appears above the hero, at the hero's world y minus its anchor
                     // offset.
                     World.addEffect(Strings.MSG_SPAWN_ITEM, World.hero.worldX, World.hero.worldY - World.hero.anchorY, (byte)2, sprite, 0);
                  }
               }

               Player.refreshSkills();
            }

            // When the flag is already set it is recomputed over the whole list: it stays true
            // only while some entry has equipState -1 and is either not type 3 or still under the
            // trainable threshold. Otherwise only a new unit with equipState -1 can set it.
            if (Player.pendingItems) {
               Player.pendingItems = false;

               for(int i = 0; i < Player.skillList.size(); ++i) {
                  Item2 listed;
                  if ((listed = (Item2)Player.skillList.get(i)).equipState == -1 && (listed.type2 != 3 || SkillMenu.trainableCount < Player.threshold)) {
                     Player.pendingItems = true;
                     break;
                  }
               }
            } else if (unit.equipState == -1) {
               Player.pendingItems = true;
            }
         }

         short unitKey;
         Item2 unit;
         if (mode == 2 && (unit = Item2.findById(unitKey = buffer.getInput().readShort())) != null) {
            unit.extra = buffer.getInput().readShort();
         }

         if (mode == 3) {
            short removedKey;
            Item2 removed = Item2.findById(removedKey = buffer.getInput().readShort());

            for(int row = 0; row < Player.slotGrid.length; ++row) {
               for(int column = 0; column < Player.slotGrid[row].length; ++column) {
                  TileSlot slot;
                  // Every slot in every row holding the removed key is emptied, not only the first
                  // match.
                  if ((slot = Player.slotGrid[row][column]).item != null && slot.item.kindId == removedKey) {
                     slot.item = null;
                  }
               }
            }

            Player.skillList.remove(removed);
            Player.refreshSkills();
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Mode 0 posts a friend request message, 1 removes the first friend with a matching int id, 2
    * replaces the whole list and shows it, and 3 appends one entry. Any other mode does nothing.
    */
   public final void handleFriendList(PacketBuffer buffer) {
      try {
         byte mode;
         if ((mode = buffer.getInput().readByte()) == 0) {
            Item3.addMessage(buffer.getInput().readShort(), (byte)0, buffer.getInput().readUTF(), Strings.MSG_FRIEND_ADD, 0, 0);
            return;
         }

         if (mode == 1) {
            int friendId = buffer.getInput().readInt();

            for(int i = 0; i < Player.friendList.size(); ++i) {
               Item3 friend;
               if ((friend = (Item3)Player.friendList.get(i)).friendId == friendId) {
                  Player.friendList.remove(friend);
                  return;
               }
            }

            return;
         }

         if (mode == 2) {
            ObjectList friends = new ObjectList();
            byte count = buffer.getInput().readByte();

            for(int i = 0; i < count; ++i) {
               Item3 friend;
               // Entries that readPlayerEntry returns as null are skipped, so the list can be
               // shorter than the count byte.
               if ((friend = readPlayerEntry(buffer)) != null) {
                  friends.add(friend);
               }
            }

            Player.friendList = friends;
            ItemInfoPanel.loaded = true;
            ((ListDialog)ItemInfoPanel.getInstance()).items = Player.friendList;
            ItemInfoPanel.getInstance().refreshView();
            // The panel is opened unless the warned flag is set, and the flag is then cleared, so
            // it suppresses the opening of only one list.
            if (!FilterOptionsMenu.warned) {
               ItemInfoPanel.getInstance().openFrom(Game.baseScreen);
            }

            FilterOptionsMenu.warned = false;
            return;
         }

         Item3 friend;
         if (mode != 3 || (friend = readPlayerEntry(buffer)) == null) {
            return;
         }

         Player.friendList.add(friend);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads window type, title, option byte and a counted list whose reader depends on the type:
    * types with an icon use readCharacterBrief, type 9 readCharacterInfo, and all others
    * readPlayerEntry. The icon test runs first, so it takes precedence over the type 9 check.
    */
   public final void openInteractionWindow(PacketBuffer buffer) {
      try {
         byte windowType = buffer.getInput().readByte();
         String title = buffer.getInput().readUTF();
         byte option = buffer.getInput().readByte();
         ObjectList entries = new ObjectList();
         byte count = buffer.getInput().readByte();

         for(int i = 0; i < count; ++i) {
            Item3 entry;
            if (ItemGridPanel.isTypeWithIcon(windowType)) {
               entry = readCharacterBrief(buffer);
            } else if (windowType == 9) {
               entry = readCharacterInfo(buffer);
            } else {
               entry = readPlayerEntry(buffer);
            }

            if (entry != null) {
               entries.add(entry);
            }
         }

         // Type 2 opens a profile list and type 9 a carousel, which takes neither title nor
         // option; every other type opens an item grid stored in ItemGridPanel.current.
         if (windowType == 2) {
            (ProfileListPanel.instance = new ProfileListPanel(windowType, entries, title, option)).openFrom(Game.baseScreen);
            ProfileListPanel.instance.loading = false;
            return;
         }

         if (windowType == 9) {
            (CarouselPanel.instance = new CarouselPanel(entries, (byte)0, (byte)0)).openFrom(Game.baseScreen);
            return;
         }

         (ItemGridPanel.current = new ItemGridPanel(windowType, entries, title, option)).openFrom(Game.baseScreen);
         ItemGridPanel.current.loading = false;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads an int id and name, then rank, world id, channel and flags as shorts, a kind byte, a
    * note and a trailing short identifier. On a failed read the partly filled entry is returned,
    * or null if the id read failed.
    */
   private static Item3 readPlayerEntry(PacketBuffer buffer) {
      Item3 entry = null;

      try {
         int entryId = buffer.getInput().readInt();
         (entry = new Item3(entryId)).name = buffer.getInput().readUTF();
         // marks the hero's own entry
         if (entry.name.compareTo(World.hero.name) == 0) {
            entry.online = true;
         }

         entry.rank = buffer.getInput().readShort();
         entry.worldId = buffer.getInput().readShort();
         entry.channel = buffer.getInput().readShort();
         entry.flags = buffer.getInput().readShort();
         entry.kind = buffer.getInput().readByte();
         entry.note = buffer.getInput().readUTF();
         entry.identifier = buffer.getInput().readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return entry;
   }
}
