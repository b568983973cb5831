/*
 * Decodes incoming server messages for a game client and applies them to shared static state such
 * as Scene, Config, Shop and SkillPanel, and to entities found by id and kind. Each handler reads
 * fields from the message's input stream in a fixed order, so the order of the reads is the
 * message layout, and moving one read shifts every later value. Data sections are parsed from the
 * rest of the message and then stored locally under a fixed key, and list sections replace whole
 * tables at once. Each method catches Exception, so a short or malformed message stops partway and
 * keeps any assignments already made.
 */
package b;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class MessageHandler extends HandlerBase {
   private short[][] iconRows = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
   public Message pendingMessage = null;
   public static byte state;
   /**
    * Running index for items built by loadItemList. It is reset to 0 on each list load and
    * advanced only for units that readUnit returns, so indexes stay contiguous when a unit comes
    * back null.
    */
   private static short itemIndex;
   public static Packet[] entries;
   public static int count;
   public static byte flag;

   /**
    * Reads a type byte and a short key, then takes every remaining byte as the payload. The
    * payload is logged while the Dispatcher runs and parsed for every type, but it is queued,
    * under the key as a string, only when the type is 7.
    */
   public final void onDataPacket(Message connection) {
      try {
         byte type = connection.input().readByte();
         short key = connection.input().readShort();
         // available() sizes the buffer to whatever is left after the three header bytes, so an
         // empty payload gives a zero-length array.
         byte[] data = new byte[connection.input().available()];
         connection.input().read(data);
         if (Dispatcher.isRunning()) {
            Recorder.log.add(new LoggedPacket(key, data));
         }

         Packet packet = Packet.load(data);
         if (type == 7) {
            Dispatcher.queue.put("" + key, new PacketTask(packet));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Updates an existing entity from a full object record. Fields common to all roles come first,
    * then role-specific fields, then three optional equipment shorts. Role and team id are held in
    * locals and applied later, because the role 2/3 branch picks which fields follow and may remap
    * the team.
    */
   public final void OnObjectData(Message connection) {
      try {
         short localPlayerID = connection.input().readShort();
         byte ID = connection.input().readByte();
         Entity localEntity;
         // When no entity matches the id and kind, the message is ignored and nothing past these
         // three bytes is read.
         if ((localEntity = Entity.find(localPlayerID, ID)) != null) {
            byte role = connection.input().readByte();
            localEntity.face = connection.input().readByte();
            localEntity.state = connection.input().readByte();
            byte teamID = connection.input().readByte();
            localEntity.team = connection.input().readByte();
            localEntity.name = connection.input().readUTF();
            localEntity.role = role;
            localEntity.objectType = connection.input().readShort();
            localEntity.maxHealth = connection.input().readInt();
            localEntity.health = connection.input().readInt();
            localEntity.amount = connection.input().readShort();
            localEntity.timer = connection.input().readInt();
            localEntity.dir = connection.input().readByte();
            // Role 1 gets stance 4 here. The role 2/3 branch below sets stance again for those
            // roles.
            if (localEntity.role == 1) {
               localEntity.stance = 4;
            }

            // A health of zero or less clears the target and flags the entity removed. Any
            // positive health resets timeout to 0.
            if (localEntity.health <= 0) {
               localEntity.setTarget((Entity)null);
               localEntity.removed = true;
            } else {
               localEntity.timeout = 0;
            }

            // Roles other than 2 and 3 read level, one discarded byte, two tags for kind 2 only,
            // and then an optional extra byte.
            if (localEntity.role != 2 && localEntity.role != 3) {
               // Game type 4 gives the entity a Vehicle path at its current position with frame
               // 4,3, waitTime 100 and moveStep 4. Other types clear the path and use frame 7,7
               // with waitTime 26.
               if (Config.gameType == 4) {
                  localEntity.path = new Vehicle(localEntity.id, localEntity.x, localEntity.y, 0, (byte)localEntity.layer);
                  localEntity.setFrame(4, 3);
                  localEntity.waitTime = 100;
                  localEntity.moveStep = 4;
               } else {
                  localEntity.path = null;
                  localEntity.setFrame(7, 7);
                  localEntity.waitTime = 26;
               }

               localEntity.level = connection.input().readByte();
               // This byte is read only to keep later fields aligned, and its value is dropped.
               connection.input().readByte();
               if (ID == 2) {
                  localEntity.tagA = connection.input().readUTF();
                  localEntity.tagB = connection.input().readUTF();
               }

               // The extra byte is read only when bytes remain, so records with or without it are
               // both accepted.
               if (connection.input().available() > 0) {
                  localEntity.extra = connection.input().readByte();
               }

               // In game type 3 the client selects this id and the entity is reset after its
               // fields are set.
               if (Config.gameType == 3) {
                  Client.getInstance().select(localPlayerID);
                  localEntity.reset();
               }

               // In mode 1, slots are renumbered for every player in list order, one counter per
               // team, and players on other teams keep their slot. Example: teams [1,2,1,0,2] give
               // slots 0,0,1,unchanged,1.
               if (Scene.mode == 1) {
                  byte teamACount = 0;
                  byte teamBCount = 0;

                  for(int i = 0; i < Scene.players.size(); ++i) {
                     Entity e;
                     if ((e = (Entity)Scene.players.get(i)).team == 1) {
                        e.slot = teamACount;
                        ++teamACount;
                     } else if (e.team == 2) {
                        e.slot = teamBCount;
                        ++teamBCount;
                     }
                  }

                  // The first entity updated while autoTarget is on and nothing is pending becomes
                  // the pending target.
                  if (Scene.autoTarget && Scene.pendingTarget == null) {
                     Scene.pendingTarget = localEntity;
                  }
               }
            } else {
               // Team 3 is mapped to -1 before setFaction is called below.
               if (teamID == 3) {
                  teamID = -1;
               }

               // Role 2 ends with stance 4 and role 3 with stance 2.
               localEntity.stance = 4;
               if (localEntity.role == 3) {
                  localEntity.stance = 2;
               }

               // Head, speed, body and direction follow in this order. The direction overwrites
               // the face byte read earlier.
               localEntity.headId = connection.input().readShort();
               byte moveSpeed = connection.input().readByte();
               short bodyTex = connection.input().readShort();
               byte dir = connection.input().readByte();
               localEntity.setFrame(2, 2);
               localEntity.face = dir;
               localEntity.bodyId = bodyTex;
               localEntity.setSpeed(moveSpeed);
               if (Config.gameType == 4) {
                  localEntity.path = new Vehicle(localEntity.id, localEntity.x, localEntity.y, 0, (byte)localEntity.layer);
                  localEntity.moveStep = 4;
               }
            }

            // Both branches meet here. Appearance is computed before the slot setters below run.
            localEntity.loaded = true;
            localEntity.setFaction(teamID);
            localEntity.setAppearance();

            // the equipment slots at the end are optional; a missing one becomes -1
            short a;
            // If the reads throw once the data runs out, each missing slot is -1. Example: with
            // two bytes left, the head slot gets their value and the body and feet slots both
            // become -1.
            try {
               a = connection.input().readShort();
            } catch (Exception e) {
               a = -1;
            }

            localEntity.setHeadSlot(a);

            short b;
            try {
               b = connection.input().readShort();
            } catch (Exception e) {
               b = -1;
            }

            localEntity.setBodySlot(b);

            short c;
            try {
               c = connection.input().readShort();
            } catch (Exception e) {
               c = -1;
            }

            localEntity.setFeetSlot(c);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Applies a one-byte action to a kind-0 entity. The message is skipped when it holds only the
    * id, when the id is the hero's, when no entity matches, or when the entity was already
    * processed.
    */
   public static void onEntityAction(Message connection) {
      try {
         short ID = connection.input().readShort();
         if (connection.input().available() == 0) {
            return;
         }

         byte actionType = connection.input().readByte();
         if (ID == ((Entity)Scene.hero).id) {
            return;
         }

         Entity entity;
         if ((entity = Entity.find(ID, (byte)0)) == null || entity.processed) {
            return;
         }

         // The entity is marked processed before acting, so a repeated action for the same id is
         // ignored. This also holds in the busy path, which removes the matching projectile
         // instead of acting.
         entity.processed = true;
         if (Game.busy) {
            Scene.removeProjectile(ID, (byte)0);
            return;
         }

         switch(actionType) {
         // Action 1 sets action 8 and shows effect 31 only while Scene.canMove is true.
         case 1:
            entity.action = 8;
            if (Scene.canMove) {
               Scene.spawnEffect((short)31, 0, entity.x, entity.y, (byte)entity.layer, null);
            }
            return;
         case 2:
            // Action 2 near either map edge sets action 10 and moves toward that edge. Example:
            // with width 1000, x=950 targets 1000 and x=50 targets 0. Elsewhere it shows effect 80
            // at mid-height.
            if (entity.x < 100) {
               entity.action = 10;
               entity.moveTarget = 0;
               return;
            }

            if (entity.x > Game.currentMap.width - 100) {
               entity.action = 10;
               entity.moveTarget = Game.currentMap.width;
               return;
            }

            Scene.spawnEffect((short)80, 0, entity.x, entity.y - entity.height / 2, (byte)entity.layer, null);
            return;
         case 3:
            // For roles other than 2 and 3, the boat with the same id is looked up, then the
            // levelTable row whose column 0 equals the current map id. A match sets action 80 and
            // configures the entity from column 2 minus 1, the boat's x and column 4. A missing
            // boat or row falls through to effect 80.
            if (entity.role != 2 && entity.role != 3) {
               for(int i = 0; i < Scene.boats.size(); ++i) {
                  Entity base;
                  if ((base = (Vehicle)Scene.boats.get(i)).id == entity.id) {
                     for(int j = 0; j < Config.levelTable.length; ++j) {
                        if (Config.levelTable[j][0] == Game.currentMap.mapId) {
                           entity.action = 80;
                           entity.configure((byte)(Config.levelTable[j][2] - 1), base.x, Config.levelTable[j][4]);
                           return;
                        }
                     }
                     break;
                  }
               }

               Scene.spawnEffect((short)80, 0, entity.x, entity.y - entity.height / 2, (byte)entity.layer, null);
               return;
            }

            // Roles 2 and 3 set action 80 with no lookup.
            entity.action = 80;
            return;
         default:
            Scene.spawnEffect((short)80, 0, entity.x, entity.y - entity.height / 2, (byte)entity.layer, null);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Dispatches on a section byte. Blob sections parse the rest of the message and then store the
    * bytes locally. Storing comes after parsing, so a blob that fails to parse is not stored.
    * Table sections read a signed count byte followed by that many values and replace the whole
    * table. Sections without a case, such as 14, 16, 20 and 24, are ignored. The outer catch drops
    * any failure silently.
    */
   public final void onDataSection(Message connection) {
      try {
         byte section;
         switch(section = connection.input().readByte()) {
         case 2:
            try {
               byte[] data = new byte[connection.input().available()];
               connection.input().read(data);
               ByteArrayInputStream bis = new ByteArrayInputStream(data);
               DataInputStream dis = new DataInputStream(bis);
               ItemBase.loadAttributes(dis, true);
               // The break leads to the end of the method, the same as a return.
               Storage.store(data, "dataAttri");
               break;
            } catch (Exception e) {
               e.printStackTrace();
               return;
            }
         case 3:
            loadItemList(connection);
            return;
         case 4: {
            byte length;
            // The count is one signed byte, so a table holds at most 127 entries.
            Config.byteTable = new byte[length = connection.input().readByte()];

            for(int i = 0; i < length; ++i) {
               Config.byteTable[i] = connection.input().readByte();
            }
            return;
         }
         case 5:
            loadCharPart(connection);
            return;
         case 6:
            try {
               byte[] data = new byte[connection.input().available()];
               connection.input().read(data);
               ByteArrayInputStream bis = new ByteArrayInputStream(data);
               DataInputStream dis = new DataInputStream(bis);
               Config.loadNames(dis, true);
               Storage.store(data, "dataNameMap");
               break;
            } catch (Exception e) {
               return;
            }
         case 7:
            try {
               byte[] data = new byte[connection.input().available()];
               connection.input().read(data);
               ByteArrayInputStream bis = new ByteArrayInputStream(data);
               DataInputStream dis = new DataInputStream(bis);
               QuestNames.readNames(dis, true);
               Storage.store(data, "dataNamePotionquest");
               break;
            } catch (Exception e) {
               return;
            }
         case 8:
            // Three shorts set shop values in this order with no length prefix.
            Shop.itemSlotWidth = connection.input().readShort();
            Shop.maxSellPrice = connection.input().readShort();
            Shop.unitPrice = connection.input().readShort();
            return;
         case 9:
            try {
               byte[] data = new byte[connection.input().available()];
               connection.input().read(data);
               ByteArrayInputStream bis = new ByteArrayInputStream(data);
               DataInputStream dis = new DataInputStream(bis);
               Config.loadItemMap(dis, true);
               Storage.store(data, "dataItemMap");
               break;
            } catch (Exception e) {
               return;
            }
         case 10: {
            byte length;
            Config.shortTable = new short[length = connection.input().readByte()];

            for(int i = 0; i < length; ++i) {
               Config.shortTable[i] = connection.input().readShort();
            }
            return;
         }
         case 11: {
            byte level = connection.input().readByte();

            for(int i = 0; i < level; ++i) {
               // Constructor arguments are evaluated left to right, so the argument order is the
               // read order.
               ItemBase attribute2 = new SimpleItem(connection.input().readByte(), connection.input().readUTF(), connection.input().readByte(), connection.input().readByte(), connection.input().readInt(), connection.input().readShort(), connection.input().readByte());
               ItemBase.byName.put("" + attribute2.kind, attribute2);
            }

            // The ready flag is set only after every entry is read. A failed read leaves it
            // unchanged.
            Client.ready = true;
            return;
         }
         case 12:
            try {
               byte[] data = new byte[connection.input().available()];
               connection.input().read(data);
               ByteArrayInputStream bis = new ByteArrayInputStream(data);
               DataInputStream dis = new DataInputStream(bis);
               UpgradeData.load(dis, true);
               Storage.store(data, "dataUpgradeSave");
               break;
            } catch (Exception e) {
               return;
            }
         case 13: {
            byte length;
            // Every row has exactly six shorts. onEntityAction uses columns 0, 2 and 4 of these
            // rows.
            Config.levelTable = new short[length = connection.input().readByte()][];

            for(int i = 0; i < length; ++i) {
               Config.levelTable[i] = new short[6];

               for(int j = 0; j < Config.levelTable[i].length; ++j) {
                  Config.levelTable[i][j] = connection.input().readShort();
               }
            }
            return;
         }
         case 15:
            try {
               byte[] data = new byte[connection.input().available()];
               connection.input().read(data);
               ByteArrayInputStream bis = new ByteArrayInputStream(data);
               DataInputStream dis = new DataInputStream(bis);
               MonsterData.load(dis, true);
               Storage.store(data, "dataMon");
               break;
            } catch (Exception e) {
               e.printStackTrace();
               return;
            }
         case 17: {
            long serverTime;
            // The offset is server time minus client time. Example: server 10000 and client 9400
            // give 600.
            Game.serverOffset = (serverTime = connection.input().readLong()) - Game.clientTime;
            return;
         }
         case 18:
            // Section 18 loads potion data with id 8, which is stored as the clan set. Section 25
            // uses id 4.
            loadPotionData(connection, (byte)8);
            return;
         case 19: {
            byte length;
            // Two tables follow each other, each with its own count byte.
            Account.x = new short[length = connection.input().readByte()];

            for(int i = 0; i < length; ++i) {
               Account.x[i] = connection.input().readShort();
            }

            byte length2;
            Account.y = new short[length2 = connection.input().readByte()];

            for(int i = 0; i < length2; ++i) {
               Account.y[i] = connection.input().readShort();
            }
            return;
         }
         case 21: {
            byte weatherFlag;
            // A zero flag sets weather 0 and any other value sets 12. Both paths refresh the art
            // before reloading it.
            if ((weatherFlag = connection.input().readByte()) == 0) {
               Scene.weather = 0;
               Art.refresh();
            } else {
               Scene.weather = 12;
               Art.refresh();
            }

            Art.reload();
            return;
         }
         case 22: {
            byte contractId;
            // Value 1 shows labels, 0 stops movement and 2 locks input. Other values change
            // nothing. None of these values clears a flag.
            if ((contractId = connection.input().readByte()) == 1) {
               Scene.showLabels = true;
               return;
            }

            if (contractId == 0) {
               Scene.canMove = false;
               return;
            }

            if (contractId == 2) {
               Scene.lockInput = true;
               return;
            }
            break;
         }
         case 23:
            loadCharPart(connection);
            return;
         case 25:
            loadPotionData(connection, (byte)4);
            return;
         case 26: {
            // The loaded flag is set before the texts are read, so it stays true even if reading
            // them fails. Texts are keyed by their index as a string.
            Client.loaded = true;
            byte textCount = connection.input().readByte();

            for(int i = 0; i < textCount; ++i) {
               String text = connection.input().readUTF();
               ItemBase.textMap.put("" + i, text);
            }
            return;
         }
         case 27: {
            byte toggle;
            // Only a 1 turns names on. Any other value turns them off.
            if ((toggle = connection.input().readByte()) == 1) {
               Scene.showNames = true;
               return;
            }

            Scene.showNames = false;
            return;
         }
         case 28:
            // Sections 28 and 29 both load the default potion set.
            loadPotionDefault(connection, (byte)4);
            return;
         case 29:
            loadPotionDefault(connection, (byte)4);
            return;
         case 30: {
            byte length;
            Texts.strings = new String[length = connection.input().readByte()];

            for(int i = 0; i < length; ++i) {
               Texts.strings[i] = connection.input().readUTF();
            }
            return;
         }
         default:
            return;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Shared by sections 5 and 23. It parses the rest of the message with version 1, then stores it
    * as character parts, and failures are silent.
    */
   private static void loadCharPart(Message connection) {
      try {
         byte[] data = new byte[connection.input().available()];
         connection.input().read(data);
         ByteArrayInputStream bis = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(bis);
         CharParts.loadVersion(dis, 1);
         Storage.store(data, "dataCharPart");
      } catch (Exception e) {
      }

   }

   /**
    * The id is passed to the loader and also picks the storage key: 4 stores dataPotion and 8
    * stores dataPotionClan. Data under any other id is parsed but not stored.
    */
   private static void loadPotionData(Message connection, byte id) {
      try {
         byte[] data = new byte[connection.input().available()];
         connection.input().read(data);
         ByteArrayInputStream bis = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(bis);
         PotionData.load(dis, true, id);
         if (id == 4) {
            Storage.store(data, "dataPotion");
         }

         if (id == 8) {
            Storage.store(data, "dataPotionClan");
         }
      } catch (Exception e) {
      }

   }

   /**
    * The id argument is not used. Loading and storage always use id 4 and the dataPotion key.
    */
   private static void loadPotionDefault(Message connection, byte id) {
      try {
         byte[] data = new byte[connection.input().available()];
         connection.input().read(data);
         ByteArrayInputStream bis = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(bis);
         PotionData.load(dis, true, (byte)4);
         Storage.store(data, "dataPotion");
      } catch (Exception e) {
      }

   }

   /**
    * Rebuilds the skill list from a count byte and that many units. Null units are skipped and
    * take no index. The list is then sorted and replaced, a request is sent, the upgrade flag is
    * computed and the panel is refreshed. A unit that fails partway leaves the stream where it
    * stopped, so the next unit reads from there.
    */
   private void loadItemList(Message connection) {
      try {
         itemIndex = 0;
         SkillPanel.skillList.clear();
         byte size = connection.input().readByte();

         for(int i = 0; i < size; ++i) {
            ItemBase item;
            if ((item = readUnit(connection)) != null) {
               item.index = itemIndex;
               SkillPanel.skillList.add(item);
               ++itemIndex;
            }
         }

         SkillPanel.skillList = ItemBase.sortList(SkillPanel.skillList);
         Client.getInstance().sendRequest((byte)0, (byte)0, null);
         SkillPanel.hasUpgrade = false;

         for(int i = 0; i < SkillPanel.skillList.size(); ++i) {
            SkillItem skill;
            // An item counts as an upgrade when it has no equip slot and either its type2 is
            // neither 3 nor 6, or trainableCount is below requiredLevel. Example: type2 3 with
            // count 2 and required 5 counts, but the same item with count 5 does not. The first
            // match ends the scan.
            if ((skill = (SkillItem)SkillPanel.skillList.get(i)).equipSlot == -1 && (skill.type2 != 3 && skill.type2 != 6 || SkillMenu.trainableCount < SkillPanel.requiredLevel)) {
               SkillPanel.hasUpgrade = true;
               break;
            }
         }

         SkillPanel.refresh();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static SkillItem readUnit(Message connection) {
      SkillItem skill = null;

      // The eight constructor reads and ten setStats reads run left to right in argument order. If
      // a constructor read throws, null is returned. A later failure returns the partly filled
      // item.
      try {
         (skill = new SkillItem(connection.input().readShort(), connection.input().readShort(), connection.input().readShort(), connection.input().readByte(), connection.input().readByte(), connection.input().readUTF(), connection.input().readShort(), connection.input().readShort(), (short)0))
               .setStats(connection.input().readByte(), connection.input().readShort(), connection.input().readInt(), connection.input().readShort(), connection.input().readInt(), connection.input().readByte(), connection.input().readUTF(), connection.input().readByte(), connection.input().readShort(), connection.input().readByte());
         // Attributes are cleared and then filled from a count byte and (byte, short) pairs.
         skill.attributes.clear();
         byte attributeCount = connection.input().readByte();

         for(int i = 0; i < attributeCount; ++i) {
            StatBonus attr = new StatBonus(connection.input().readByte(), connection.input().readShort());
            skill.attributes.add(attr);
         }

         skill.socketCount = connection.input().readByte();
         // Any positive socket count consumes exactly two shorts, whatever the count.
         if (skill.socketCount > 0) {
            // socket data is read and skipped
            connection.input().readShort();
            connection.input().readShort();
         }

         skill.quality = connection.input().readByte();
         skill.tier = connection.input().readByte();
         return skill;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return skill;
   }

   /**
    * Builds a catalog entity while a session is active. Any kind-1 entity already holding the id
    * is marked processed first. Creation uses two further shorts and the icon id, and a null
    * result stops the read.
    */
   public static void OnSpawnPortal(Message connection) {
      try {
         if (!Session.active) {
            return;
         }

         short targetId = connection.input().readShort();
         short iconId = connection.input().readShort();
         Entity portal;
         if ((portal = Entity.find(targetId, (byte)1)) != null) {
            portal.processed = true;
         }

         Entity catalog;
         if ((catalog = Catalog.create(targetId, connection.input().readShort(), connection.input().readShort(), iconId)) == null) {
            return;
         }

         catalog.objectType = connection.input().readShort();
         catalog.health = connection.input().readInt();
         catalog.maxHealth = connection.input().readInt();
         short itemId = connection.input().readShort();
         // The item reference always gets -1 as its first value, with the id that was read.
         catalog.item = new ItemRef((short)-1, itemId);
         catalog.bonus = connection.input().readShort();
         catalog.rank = connection.input().readByte();
         catalog.loaded = true;
         // A trailing amount byte is optional. A positive amount is appended to the name after the
         // separator, and the appearance is recomputed.
         if (connection.input().available() > 0) {
            catalog.amount = connection.input().readByte();
            if (catalog.amount > 0) {
               catalog.name = String.valueOf(catalog.name) + Texts.separator + catalog.amount;
               catalog.setAppearance();
            }
         }

         // The entity is added before the health check, so one that arrives dead is still added
         // and then flagged removed with lastSeen 0.
         Scene.addPlayer(catalog);
         if (catalog.effectCount > 0) {
            Scene.spawnEffect((short)32, 0, catalog.x, catalog.y, catalog.id, catalog.effectArg, (byte)catalog.hue, null);
         }

         // Only an entity that can fight and has health of zero or less reaches the removal lines.
         if (!catalog.canFight() || catalog.health > 0) {
            return;
         }

         catalog.removed = true;
         catalog.lastSeen = 0L;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Queues the whole message for later processing instead of reading it. Example: while busy, a
    * queue of 21 drops the entry at index 1 and then appends, so it stays at 21 and the first
    * entry is kept.
    */
   public static void enqueuePacket(Message connection) {
      try {
         if (!Session.active) {
            return;
         }

         if (Game.busy && Scene.objFires.size() > 20) {
            Scene.objFires.removeAt(1);
         }

         connection.flags = 1;
         Scene.objFires.add(connection);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Detaches a kind-1 entity by id. A missing or dead one is ignored, and so is a kind-1 entity
    * that is not a Catalog, because its cast throws into the empty catch.
    */
   public static void onEntityRemove(Message connection) {
      try {
         Catalog portal;
         if ((portal = (Catalog)Entity.find(connection.input().readShort(), (byte)1)) == null || portal.isDead()) {
            return;
         }

         // With timeout 4, a negative bonus stops here with nothing changed. Otherwise the entity
         // syncs before detaching.
         if (portal.timeout == 4) {
            if (portal.bonus < 0) {
               return;
            }

            portal.sync();
         }

         if (portal.owner != null) {
            portal.detach();
         }

         portal.active = false;
         portal.followTarget = null;
         ((Entity)portal).parent = null;
      } catch (Exception e) {
      }

   }

   /**
    * The entity found from the third and fourth fields is stored as source, and the one from the
    * first two fields as target.
    */
   public static void onEntityTarget(Message connection) {
      try {
         short sourceId = connection.input().readShort();
         byte ID = connection.input().readByte();
         short targetId = connection.input().readShort();
         byte targetType = connection.input().readByte();
         short attackerId = connection.input().readShort();
         Entity source = Entity.find(targetId, targetType);
         Entity target = Entity.find(sourceId, ID);
         // When the first entity is kind 0 and alive, the attacker id is recorded on it even if
         // the source turns out to be missing.
         if (ID == 0 && target != null && !target.isDead()) {
            target.lastAttacker = attackerId;
         }

         if (source == null || source.isDead()) {
            return;
         }

         if (source.health <= 0) {
            return;
         }

         // A living source with positive health drops to 0 health and targets the other entity.
         source.health = 0;
         source.setTarget(target);
         if (source != Scene.hero && (source.effectArg != 0 || MathUtil.randomBelow(3) != 0) || source.level == 4) {
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads a short id and a byte kind to find the entity. When it is missing or dead, the max
    * health and nextSpawn ints that follow are not read. Otherwise they are set and the entity
    * syncs.
    */
   public static void onEntityStats(Message connection) {
      try {
         Entity source;
         if ((source = Entity.find(connection.input().readShort(), connection.input().readByte())) == null || source.isDead()) {
            return;
         }

         source.maxHealth = connection.input().readInt();
         source.nextSpawn = connection.input().readInt();
         source.sync();
      } catch (Exception e) {
      }

   }
}
