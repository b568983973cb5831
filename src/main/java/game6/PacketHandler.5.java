/*
 * Decodes server messages from a PacketBuffer's data input into client state. processAction turns
 * one actor action record into visual effects and actor actions. loadObjects rebuilds the creature
 * list from a batch of records. handleMapData reads a typed list of entries and opens a tabbed
 * window over them. Each method reads fields in a fixed order straight from the stream, so the
 * reads must match the server's layout exactly; an extra or missing read shifts every later field,
 * and all three methods catch any exception and only print it.
 */
package game6;

/**
 * Handler that reads server packets and builds game objects, menus and screens from them.
 */
public final class PacketHandler extends BaseScreen {
   public PacketBuffer connection = null;

   /**
    * Executes an incoming actor action message and dispatches the matching client or
    * entity-specific action.
    */
   public final void processAction(PacketBuffer packet) {
      // The header always has four fields: an action byte, an entity id short, a layer byte and a
      // short param. Some actions read more fields after it.
      try {
         byte action = packet.getDataInput().readByte();
         short entityId = packet.getDataInput().readShort();
         byte layer = packet.getDataInput().readByte();
         short param = packet.getDataInput().readShort();
         int flags = 0;
         int count = 0;
         int slot = 0;
         Actor actor;
         // Actions 16 to 18 work on the players list and need no actor.
         if ((actor = Actor.findActor((int) entityId, layer)) == null || actor.isDead()) {
            // For any other action, a missing or dead actor ends processing before that action's
            // trailing fields are read. For 16 to 18 the actor may be null here, and those cases
            // never use it.
            if (action < 16 || action > 18) return;
         }

         switch (action) {
            case 0:
               // Only the local player's own actor triggers the screen change and the inventory
               // update below; any other actor only gets the effect at the end.
               if (actor == GameScreen.gameData) {
                  // The selectedIndex test comes first, so when it matches, the classId test is
                  // not reached.
                  if (GameScreen.selectedIndex == 13) {
                     GameScreen.openScreen(13, 0);
                  } else if (GameScreen.gameData.classId == 20) {
                     GameScreen.openScreen(19, 0);
                  }

                  // Walks every inventory item of kind 3 whose grade equals the player's classId.
                  // It sets kind 4 on each of that item's info lines whose rank is
                  // SkillLabel.KIND_LOW and leaves lines of other ranks unchanged.
                  for (int idx = 0; idx < Player.inventory.size(); idx++) {
                     Item item;
                     if ((item = (Item) Player.inventory.get(idx)).kind == 3 && item.grade == GameScreen.gameData.classId) {
                        for (int subIdx = 0; subIdx < item.infoLines.size(); subIdx++) {
                           SkillLabel label;
                           if ((label = (SkillLabel) item.infoLines.get(subIdx)).rank == SkillLabel.KIND_LOW) {
                              label.kind = 4;
                           }
                        }
                     }
                  }
               }
               GameScreen.spawnEffect((short) 28, 0, actor.posX, actor.posY, actor.spriteId, actor.team, (byte) actor.facing, actor);
               return;
            case 1:
               // The main screen is reactivated only for the local player, and only while
               // Game.state equals STATE_PLAY or Game.tabScreen.
               if (actor == GameScreen.gameData && (Game.state == Game.STATE_PLAY || Game.state == Game.tabScreen)) {
                  Game.mainScreen.activate();
               }
               actor.sendAction((byte) 3, (short) 165, (short) 0);
               return;
            case 2:
               // Coordinates arrive in tile units and are scaled by 24. The product is cast back
               // to short, so a tile value above 1365 wraps: 1366 * 24 = 32784 becomes -32752.
               short x = (short) (packet.getDataInput().readShort() * 24);
               short y = (short) (packet.getDataInput().readShort() * 24);
               actor.posX = x;
               actor.posY = y;
               // The position is assigned directly, then the actor gets action 3 with code 17 and
               // the header param passed through unchanged.
               actor.sendAction((byte) 3, (short) 17, param);
               return;
            case 3:
               if (actor != null) {
                  GameScreen.spawnEffect((short) 46, 0, actor.posX, actor.posY, actor.spriteId, actor.team, (byte) actor.facing, actor);
               }
               return;
            case 4:
               // Actions 4 and 5 differ only in effect id. Both read a short and a byte after the
               // header and pass them where the actor's sprite and team usually go, with param as
               // the last argument.
               short extra = packet.getDataInput().readShort();
               byte extraByte = packet.getDataInput().readByte();
               GameScreen.spawnEffect((short) 96, 0, actor.posX, actor.posY, extra, extraByte, (byte) actor.facing, actor, param);
               return;
            case 5:
               extra = packet.getDataInput().readShort();
               extraByte = packet.getDataInput().readByte();
               GameScreen.spawnEffect((short) 97, 0, actor.posX, actor.posY, extra, extraByte, (byte) actor.facing, actor, param);
               return;
            case 6:
               Actor other;
               // The second actor's id and layer are read inside the argument list, short before
               // byte, because Java evaluates arguments left to right. If no such actor exists, no
               // effect spawns, but the first actor is still reset.
               if ((other = Actor.findActor((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) != null) {
                  GameScreen.spawnEffect((short) 101, 0, other.posX, other.posY, other.spriteId, other.team, (byte) 0, actor);
               }
               actor.resetState();
               return;
            case 7:
               GameScreen.spawnEffect((short) 101, 0, actor.posX, actor.posY, actor.spriteId, actor.team, (byte) 0, actor);
               return;
            case 8:
               // Actions 8 and 9 read one extra byte and pass it as the effect's second argument
               // instead of 0.
               GameScreen.spawnEffect((short) 104, packet.getDataInput().readByte(), actor.posX, actor.posY, actor.spriteId, actor.team, (byte) 0, actor);
               return;
            case 9:
               GameScreen.spawnEffect((short) 105, packet.getDataInput().readByte(), actor.posX, actor.posY, actor.spriteId, actor.team, (byte) 0, actor);
               return;
            case 10:
               GameScreen.spawnEffect((short) 106, 0, actor.posX, actor.posY, actor.spriteId, actor.team, (byte) 0, actor);
               return;
            case 11:
               GameScreen.spawnEffect((short) 115, 0, actor.posX, actor.posY, 0, (byte) 0, actor);
               return;
            case 12:
               extra = packet.getDataInput().readShort();
               extraByte = packet.getDataInput().readByte();
               // The third extra field is a code mapped to an effect slot. Codes 180, 181, 182,
               // 193, 233, 234 and 235 give slots 0 to 6 in that order, and any other code keeps
               // the default 0; for example, code 193 gives slot 3.
               short code = packet.getDataInput().readShort();
               slot = 0;
               if (code == 180) {
                  slot = 0;
               } else if (code == 181) {
                  slot = 1;
               } else if (code == 182) {
                  slot = 2;
               } else if (code == 193) {
                  slot = 3;
               } else if (code == 233) {
                  slot = 4;
               } else if (code == 234) {
                  slot = 5;
               } else if (code == 235) {
                  slot = 6;
               }

               GameScreen.spawnEffect((short) 127, slot, actor.posX, actor.posY, extra, extraByte, (byte) 0, actor);
               return;
            case 13:
               extra = packet.getDataInput().readShort();
               extraByte = packet.getDataInput().readByte();
               code = packet.getDataInput().readShort();
               // Same mapping shifted by ten: the known codes give 10 to 16 and any other code
               // gives 10, so code 234 gives 15.
               slot = 10;
               if (code == 180) {
                  slot = 10;
               } else if (code == 181) {
                  slot = 11;
               } else if (code == 182) {
                  slot = 12;
               } else if (code == 193) {
                  slot = 13;
               } else if (code == 233) {
                  slot = 14;
               } else if (code == 234) {
                  slot = 15;
               } else if (code == 235) {
                  slot = 16;
               }

               GameScreen.spawnEffect((short) 127, slot, actor.posX, actor.posY, extra, extraByte, (byte) 0, actor);
               return;
            case 14:
               // Unlike most cases, the header's entityId and layer are passed where the sprite
               // and team usually go.
               GameScreen.spawnEffect((short) 130, 0, actor.posX, actor.posY, entityId, layer, (byte) 0, actor, param);
               return;
            case 15:
               GameScreen.spawnEffect((short) 131, 0, actor.posX, actor.posY, entityId, layer, (byte) 0, actor, param);
               return;
            case 16:
               extra = packet.getDataInput().readShort();
               // Affects every listed player whose team is 0 and who is outside group extra,
               // including players with no group. Each one gets action 1 with param and effect
               // 149.
               for (int idx = 0; idx < GameScreen.playersList.size(); idx++) {
                  if (((Actor) (other = (Actor) GameScreen.playersList.get(idx))).team == 0 && (other.group == null || extra != other.group.groupId)) {
                     other.sendAction((short) 1, param);
                     GameScreen.spawnEffect((short) 149, 0, other.posX, other.posY, other.spriteId, other.team, (byte) 0, other, param);
                  }
               }
               return;
            case 17:
               extra = packet.getDataInput().readShort();
               for (int idx = 0; idx < GameScreen.playersList.size(); idx++) {
                  // Same selection as action 16. Effect 151 gets the full param and effect 150
                  // gets param / 10 by integer division, so param 57 gives 5 and any param below
                  // 10 gives 0.
                  if (((Actor) (other = (Actor) GameScreen.playersList.get(idx))).team == 0 && (other.group == null || other.group.groupId != extra)) {
                     GameScreen.spawnEffect((short) 151, 0, other.posX, other.posY, other.spriteId, other.team, (byte) 0, other, param);
                     GameScreen.spawnEffect((short) 150, 0, other.posX, other.posY, other.spriteId, other.team, (byte) 0, other, param / 10);
                  }
               }
               return;
            case 18:
               extra = packet.getDataInput().readShort();
               for (int idx = 0; idx < GameScreen.playersList.size(); idx++) {
                  // The inverse selection: only team-0 players whose group id equals extra.
                  // Players with no group are skipped.
                  if (((Actor) (other = (Actor) GameScreen.playersList.get(idx))).team == 0 && other.group != null && other.group.groupId == extra) {
                     GameScreen.spawnEffect((short) 151, 1, other.posX, other.posY, other.spriteId, other.team, (byte) 0, other, param);
                     other.sendAction((short) 11, param);
                  }
               }
               return;
            case 19:
               // This effect is placed half the actor's height above its position; with posY 200
               // and height 40 it lands at 180.
               GameScreen.spawnEffect((short) 80, 0, actor.posX, actor.posY - actor.height / 2, (byte) 0, null);
               GameScreen.spawnEffect((short) 152, 0, actor.posX, actor.posY, entityId, layer, (byte) 0, actor, param / 10);
               return;
            case 20:
               // Unlike action 1, this reactivation does not check that the actor is the local
               // player.
               if (Game.state == Game.STATE_PLAY || Game.state == Game.tabScreen) {
                  Game.mainScreen.activate();
               }
               GameScreen.spawnEffect((short) 153, 0, actor.posX, actor.posY, actor.spriteId, actor.team, (byte) 0, actor);
               return;
            case 21:
               GameScreen.spawnEffect((short) 156, 0, actor.posX, actor.posY, actor.spriteId, actor.team, (byte) 0, actor, param);
               return;
            case 22:
               GameScreen.spawnEffect((short) 159, 0, actor.posX, actor.posY, actor.spriteId, actor.team, (byte) actor.facing, actor);
               return;
            case 23:
               if (Game.state == Game.STATE_PLAY || Game.state == Game.tabScreen) {
                  Game.mainScreen.activate();
               }
               GameScreen.spawnEffect((short) 158, 0, actor.posX, actor.posY, actor.spriteId, actor.team, (byte) 0, actor);
               return;
            case 24:
               GameScreen.spawnEffect((short) 162, 0, actor.posX, actor.posY - 2, actor.spriteId, actor.team, (byte) 0, actor);
               return;
         }
      } catch (Exception e) {
         // Any read failure, including running out of data mid-record, is only printed. Effects
         // and actor changes already made stay in place.
         e.printStackTrace();
      }
   }

   /**
    * Reads a packet payload describing creatures or objects and creates the resulting
    * object list for the client.
    */
   public static void loadObjects(PacketBuffer packet) {
      // Guards are removed before anything is read, so this happens even when the packet turns out
      // to be empty or malformed.
      GameScreen.removeGuards();

      try {
         // The count is a signed byte, so a batch holds at most 127 records. A value that reads as
         // negative makes the loop run zero times.
         byte count = packet.getDataInput().readByte();
         int loaded = 0;

         for (int idx = 0; idx < count; idx++) {
            short id = packet.getDataInput().readShort();
            String name = packet.getDataInput().readUTF();
            String label = packet.getDataInput().readUTF();
            String desc = packet.getDataInput().readUTF();
            short width = packet.getDataInput().readShort();
            short height = packet.getDataInput().readShort();
            byte flagA = packet.getDataInput().readByte();
            byte flagB = packet.getDataInput().readByte();
            byte kind = packet.getDataInput().readByte();
            byte mode = packet.getDataInput().readByte();
            byte extended = packet.getDataInput().readByte();
            // Fields are read in wire order: id, three strings, width, height, then five bytes.
            // The constructor takes most of them, and state, desc and level are set afterwards.
            Creature creature = new Creature(name, label, id, width, height, kind, mode, extended);
            creature.state = flagA;
            creature.desc = desc;
            creature.level = flagB;
            int k;
            // A nonzero extended byte means tile coordinates and a slot layout follow; zero means
            // two type bytes follow instead. In the extended case, width and height are
            // overwritten with 26 by 52, or 100 wide when Config.quality is 4.
            if (extended != 0) {
               creature.setTileX(packet.getDataInput().readShort());
               creature.setTileY(packet.getDataInput().readShort());
               creature.height = 52;
               creature.width = 26;
               if (Config.quality == 4) {
                  creature.width = 100;
               }

               byte layoutCount;
               // The layout length comes from a signed byte. A negative value throws, which ends
               // loading for this record and all later ones.
               short[] layout = new short[layoutCount = packet.getDataInput().readByte()];

               // Every entry starts at -1, so positions whose flag byte is not 1 keep that value.
               for (k = 0; k < layout.length; k++) {
                  layout[k] = -1;
               }

               for (k = 0; k < layoutCount; k++) {
                  byte layoutFlag;
                  // Each position has a flag byte, and only flag 1 is followed by a short. For
                  // flags 0, 1, 0 the stream holds byte, byte, short, byte, and the layout becomes
                  // {-1, v, -1}.
                  if ((layoutFlag = packet.getDataInput().readByte()) == 1) {
                     layout[k] = packet.getDataInput().readShort();
                  }
               }

               creature.setLayout(layout);
            } else {
               creature.setType(packet.getDataInput().readByte(), packet.getDataInput().readByte());
            }

            // New creatures start hidden and active, and each is added to the screen before
            // initialize is called on it.
            creature.visible = false;
            creature.active = true;
            GameScreen.addCreature(creature);
            creature.initialize();
            // Only the first creature with state 98 in a batch triggers resetView. The loaded flag
            // makes later ones in the same call skip it.
            if (flagA == 98 && loaded == 0) {
               Network.getInstance().resetView();
               loaded = 1;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads a list of items of the given kind and opens the matching tabbed window for them.
    */
   public final void handleMapData(PacketBuffer packet) {
      try {
         // The header is window type, title, entry kind and a short count. The kind selects which
         // reader parses each entry and how its status line is built.
         byte windowType = packet.getDataInput().readByte();
         String title = packet.getDataInput().readUTF();
         byte itemKind = packet.getDataInput().readByte();
         short itemCount = packet.getDataInput().readShort();
         Item item = null;
         ObjectList items = new ObjectList();
         int i;
         // Kinds 4 and 8 use readObjectEntry and skip entries it returns as null. A positive rate
         // adds a gain line; otherwise a positive rarity adds a loss line; otherwise no line is
         // added.
         if (itemKind == 4 || itemKind == 8) {
            for (i = 0; i < itemCount; i++) {
               if ((item = readObjectEntry(packet, true, itemKind)) != null) {
                  if (item.rate > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rate + " " + Strings.gainText, (byte) 5);
                  } else if (item.rarity > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rarity + " " + Strings.lossText, (byte) 5);
                  }

                  items.add(item);
               }
            }
         } else if (itemKind == 3) {
            for (i = 0; i < itemCount; i++) {
               // Kind 3 reads a source flag and an int amount after each definition even when the
               // definition is null, which keeps the stream aligned. The amount becomes rate, and
               // flag 0 picks gain text while any other flag picks loss text.
               item = readItemDefinition(packet);
               byte sourceFlag = packet.getDataInput().readByte();
               int amount = packet.getDataInput().readInt();
               if (item != null) {
                  item.rate = amount;
                  item.insertLine(Strings.quantityPrefix + " " + item.rate + " " + (sourceFlag == 0 ? Strings.gainText : Strings.lossText), (byte) 5);
                  items.add(item);
               }
            }
         } else if (itemKind == 7) {
            for (i = 0; i < itemCount; i++) {
               // Kind 7 always adds one line: gain when rate is positive, otherwise loss with the
               // rarity value, even when rarity is zero.
               if ((item = readRelatedItem(packet, true)) != null) {
                  if (item.rate > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rate + " " + Strings.gainText, (byte) 5);
                  } else {
                     item.insertLine(Strings.quantityPrefix + " " + item.rarity + " " + Strings.lossText, (byte) 5);
                  }

                  items.add(item);
               }
            }
         } else if (itemKind == 102) {
            for (i = 0; i < itemCount; i++) {
               // Kind 102 entries carry an int rate and a short rarity after the text entry. With
               // neither positive, the loop matches only where slot equals the entry's socket: for
               // socket 2 and equippedIds[2] equal to its magic value it gets equip text,
               // otherwise unequip text, and both paths set iconRow 1.
               item = readTextEntry(packet);
               item.rate = packet.getDataInput().readInt();
               item.rarity = packet.getDataInput().readShort();
               if (item != null) {
                  if (item.rate > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rate + " " + Strings.gainText, (byte) 5);
                  } else if (item.rarity > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rarity + " " + Strings.lossText, (byte) 5);
                  } else {
                     boolean equipped = false;
                     if (GameScreen.gameData.equippedIds != null) {
                        for (int slot = 0; slot < GameScreen.gameData.equippedIds.length; slot++) {
                           if (slot == item.socket && item.magic == GameScreen.gameData.equippedIds[slot]) {
                              item.insertLine(Strings.equipText, (byte) 4);
                              item.iconRow = 1;
                              equipped = true;
                           }
                        }
                     }

                     if (!equipped) {
                        item.insertLine(Strings.unequipText, (byte) 1);
                        item.iconRow = 1;
                     }
                  }

                  items.add(item);
               }
            }

            // refresh runs once, after all kind 102 entries are read.
            Network.getInstance().refresh();
         } else if (itemKind == 103 || itemKind == 108) {
            for (i = 0; i < itemCount; i++) {
               // Kind 103 compares entries against the player's homeId and kind 108 against the
               // actor's equipId. The chosen id is later checked against each entry's iconIndex.
               short equipId = GameScreen.gameData.homeId;
               if (itemKind == 108) {
                  equipId = ((Actor) GameScreen.gameData).equipId;
               }

               // An entry whose iconIndex is 772 gets the protected text in compact form before
               // its status line is added.
               if ((item = readMapEntry(packet, itemKind)).iconIndex == 772) {
                  item.compact = true;
                  item.addText(Strings.protectedText);
               }

               item.rate = packet.getDataInput().readInt();
               item.rarity = packet.getDataInput().readShort();
               if (item != null) {
                  if (item.rate > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rate + " " + Strings.gainText, (byte) 5);
                  } else if (item.rarity > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rarity + " " + Strings.lossText, (byte) 5);
                  } else if (item.iconIndex == equipId) {
                     item.insertLine(Strings.equipText, (byte) 4);
                     item.iconRow = 4;
                  } else {
                     item.insertLine(Strings.unequipText, (byte) 1);
                     item.iconRow = 1;
                  }

                  items.add(item);
               }
            }
         } else if (itemKind == 105) {
            for (i = 0; i < itemCount; i++) {
               // Kind 105 tests in this order: positive rate, positive rarity, rate -2, rate -1,
               // then itemId equal to Player.partyState. The last test is skipped for window type
               // 114, so such entries get unequip text there. A rate of -2 with rarity 3 still
               // takes the loss branch.
               item = readSkillInfo(packet);
               item.rate = packet.getDataInput().readInt();
               item.rarity = packet.getDataInput().readShort();
               if (item != null) {
                  if (item.rate > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rate + " " + Strings.gainText, (byte) 5);
                  } else if (item.rarity > 0) {
                     item.insertLine(Strings.quantityPrefix + " " + item.rarity + " " + Strings.lossText, (byte) 5);
                  } else if (item.rate == -2) {
                     item.insertLine(Strings.unlimitedText, (byte) 5);
                  } else if (item.rate == -1) {
                     item.insertLine(Strings.expiredText, (byte) 6);
                     item.iconRow = 6;
                  } else if (item.itemId == Player.partyState && windowType != 114) {
                     item.insertLine(Strings.equipText, (byte) 4);
                     item.iconRow = 4;
                  } else {
                     item.insertLine(Strings.unequipText, (byte) 1);
                     item.iconRow = 1;
                  }

                  items.add(item);
               }
            }
         } else if (itemKind == 107) {
            for (i = 0; i < itemCount; i++) {
               short typeId = packet.getDataInput().readShort();
               short variant = packet.getDataInput().readShort();
               String name = packet.getDataInput().readUTF();
               String desc = packet.getDataInput().readUTF();
               short extra = packet.getDataInput().readShort();
               // Kind 107 reads five fields per entry. Rate and rarity are not read from the
               // stream, so its status lines depend on what they hold after the SpawnedItem
               // constructor runs.
               item = new SpawnedItem(typeId, variant, name, desc, extra);
               if (item.rate > 0) {
                  item.insertLine(Strings.quantityPrefix + " " + item.rate + " " + Strings.gainText, (byte) 5);
               } else if (item.rarity > 0) {
                  item.insertLine(Strings.quantityPrefix + " " + item.rarity + " " + Strings.lossText, (byte) 5);
               }

               items.add(item);
            }
         } else if (itemKind == 11) {
            for (i = 0; i < itemCount; i++) {
               // Kind 11 entries are plain items whose trailing string becomes their compact text,
               // and no status line is added.
               item = new Item();
               item.itemId = packet.getDataInput().readShort();
               item.kind = packet.getDataInput().readByte();
               item.displayName = packet.getDataInput().readUTF();
               item.iconIndex = packet.getDataInput().readShort();
               String text = packet.getDataInput().readUTF();
               item.compact = true;
               item.addText(text);
               items.add(item);
            }
         }

         // For any kind not handled above, no entry fields are read and the list stays empty, yet
         // the window is still built.
         ShopGridPanel shop = null;
         // Each call assigns a new TabScreen to Game.tabScreen, replacing the previous one.
         Game.tabScreen = new TabScreen(Actor3.host, (byte) 0);
         ObjectList tabItems = new ObjectList();
         // Tab order matters for selectedIndex below. Window type 110 puts the clan inventory
         // first, kinds other than 107 put the main panel first, and kind 107 outside window 110
         // puts nothing before the menu.
         if (windowType == 110) {
            Game.tabScreen.flipped = true;
            Game.inventoryTab = new InventoryTab(Strings.inventoryTitle, Player.clanInventory, (byte) 4, Actor3.host);
            Game.inventoryTab.createButtons();
            tabItems.add(Game.inventoryTab);
         } else if (itemKind != 107) {
            tabItems.add(Game.mainPanel);
         } else {
            Game.tabScreen.flipped = true;
         }

         // Window type 99 ignores the entries read above and shows Player.chest in a PlayerMenu.
         // Its buttons are created against that menu, and several are kept in PlayerMenu static
         // fields.
         if (windowType == 99) {
            Game.mainPanel.setMode((byte) 2);
            PlayerMenu menu;
            shop = menu = new PlayerMenu(title, Player.chest, Actor3.host);
            new ActionButton(Strings.closeLabel, 2, shop);
            PlayerMenu.detailButton2 = new ActionButton(Strings.confirmLabel, 4, shop);
            PlayerMenu.tradeButton = new ActionButton(Strings.confirmLabel, 11, shop);
            PlayerMenu.inviteButton = new ActionButton(Strings.inviteLabel, 7, shop);
            PlayerMenu.removeButton = new ActionButton(Strings.removeLabel, 9, shop);
            shop.actionButton = new ActionButton(Strings.actionLabel, 10, shop);
            PlayerMenu.blockButton = new ActionButton(Strings.blockLabel, 13, shop);
            tabItems.add(menu);
         } else {
            Game.mainPanel.setMode((byte) 1);
            // Every other window type shows the parsed entries in an ActionMenu that also receives
            // windowType.
            shop = new ActionMenu(title, items, windowType, Actor3.host);
            tabItems.add(shop);
         }

         Game.tabScreen.setTabs(tabItems);
         // Index 1 selects the menu, which is second in the list. For kind 107 index 0 is used,
         // which is the menu unless window type 110 added the inventory tab first.
         if (itemKind != 107) {
            Game.tabScreen.selectedIndex = 1;
         } else {
            Game.tabScreen.selectedIndex = 0;
         }

         // The screen is entered from the main screen before its mode is set and the current tab
         // is selected.
         Game.tabScreen.enterFrom(Game.mainScreen);
         if (windowType == 99) {
            Game.tabScreen.mode = 0;
         } else {
            Game.tabScreen.mode = 1;
         }

         Game.tabScreen.selectCurrentTab();
         // Window type 101 asks the menu to reload its entries only after the tab has been
         // selected.
         if (windowType == 101 && shop != null) {
            shop.reloadItems();
         }
      } catch (Exception e) {
         // A failure after the new TabScreen is assigned leaves it partly set up in
         // Game.tabScreen.
         e.printStackTrace();
      }
   }
}
