/*
 * Decodes server packets and applies them to the client's shared static state: ClientState
 * entries, Player fields, the player's container and member list, the chat menu, the equip panel,
 * events, spawned actors, choices and dialogs. Each handler reads fields from packet.getStream()
 * in a fixed order, and most start with a sub-type byte that picks the branch, so every read must
 * match the wire layout or later fields shift. Exceptions stop the handler part-way; some handlers
 * print them and others swallow them, so state written before the failure stays. handleCommand
 * either runs a command at once or parks it in the pending fields for later.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

/**
 * handleClan and handleEquipPanel pass this to MenuItem, and handleCommand writes the pending
 * fields, so those three need an instance; the other handlers are static.
 */
public final class PacketHandler extends Assets {

   /**
    * Holds the packet of the last deferred command, together with pendingCommand; a newer deferred
    * command replaces both. hasPending is static while these two are per instance.
    */
   public PacketBuffer pendingPacket = null;
   public short pendingCommand = 0;
   /**
    * Reset to 0 by handleCommand at the start of every command packet.
    */
   public static byte waitState;
   public static boolean hasPending;
   private static short previousSlot;
   private static short previousCount;
   public static int resultCode;
   private static byte[] buffer;
   public static short selectedIndex;
   /**
    * Item key put into quick bar slot 0 by handleEquipPanel type 1; secondEquipSlot does the same
    * for slot 1.
    */
   private static short firstEquipSlot;
   private static short secondEquipSlot;
   /**
    * Byte read by handleEquipPanel type 3, right after the panel title.
    */
   public static byte panelMode;
   public static int counter;

   /**
    * The first byte selects the record to update. Types 0 and 2 both write id and text to
    * mainEntry and keep the type in kind, so the two stay distinguishable. Type 1 sets the current
    * and max values, and type 3 writes sideEntry. Types 4 and 5 write id, stage and progress. Any
    * other type changes nothing.
    */
   public static void handleEntryUpdate(PacketBuffer packet) {
      try {
         byte type;
         if((type = packet.getStream().readByte()) == 0 || type == 2) {
            short id = packet.getStream().readShort();
            String text = packet.getStream().readUTF();
            ClientState.mainEntry.setId(id);
            ClientState.mainEntry.text = text;
            ClientState.mainEntry.kind = type;
         } else if(type == 1) {
            ClientState.currentValue = packet.getStream().readInt();
            ClientState.maxValue = packet.getStream().readInt();
         } else if(type == 3) {
            short id = packet.getStream().readShort();
            String text = packet.getStream().readUTF();
            ClientState.sideEntry.setId(id);
            ClientState.sideEntry.text = text;
            ClientState.sideEntry.kind = type;
         } else if(type == 4) {
            // kind is written before the reads, so a packet cut short here leaves kind at 4 with
            // the previous id, stage and progress.
            ClientState.mainEntry.kind = type;
            short id = packet.getStream().readShort();
            byte stage = packet.getStream().readByte();
            byte progress = packet.getStream().readByte();
            ClientState.mainEntry.setId(id);
            ClientState.mainEntry.stage = stage;
            ClientState.mainEntry.progress = progress;
         } else if(type == 5) {
            // With tick at 120, for example, the entry is stored as kind 4 and bonusActive is left
            // unchanged; only at 300 or more does kind become 5.
            if(GameCanvas.tick >= 300) {
               GameScreen.bonusActive = true;
               ClientState.mainEntry.kind = type;
            } else {
               ClientState.mainEntry.kind = 4;
            }

            // These reads run in both branches, so every field, extraMode included, is consumed
            // whatever kind was chosen.
            short id = packet.getStream().readShort();
            byte stage = packet.getStream().readByte();
            byte progress = packet.getStream().readByte();
            ClientState.mainEntry.setId(id);
            ClientState.mainEntry.stage = stage;
            ClientState.mainEntry.progress = progress;
            ClientState.extraMode = packet.getStream().readByte();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * reloadArea runs between the area read and the channel read, so it still sees the previous
    * channelId. If the channel read fails, the area is already reloaded and the error is dropped
    * silently.
    */
   public static void handlePosition(PacketBuffer packet) {
      try {
         Player.regionId = packet.getStream().readShort();
         Player.areaId = packet.getStream().readShort();
         Player.reloadArea();
         Player.channelId = packet.getStream().readShort();
      } catch (Exception e) {
         ;
      }

   }

   public final void handleClan(PacketBuffer packet) {
      try {
         byte type;
         if((type = packet.getStream().readByte()) == 0) {
            // Type 0 creates the container on first use; afterwards it overwrites only id and
            // name, so the other fields keep their values.
            if(GameScreen.player.container == null) {
               GameScreen.player.container = new Container(packet.getStream().readShort(), packet.getStream().readUTF());
            } else {
               GameScreen.player.container.id = packet.getStream().readShort();
               GameScreen.player.container.name = packet.getStream().readUTF();
            }
         } else if(type == 1) {
            if(GameScreen.player.container == null) {
               // Without a local container, none of the member data is read; a request with code 9
               // is sent instead, as in types 2, 3 and 4.
               Network.getInstance().sendRequest((byte)9, "", 0, (byte)0);
            } else {
               String memberName = packet.getStream().readUTF();
               byte status = packet.getStream().readByte();
               Friend member;
               if((member = MenuScreen.findFriend(memberName)) != null) {
                  member.status = status;
                  // compareTo returning 0 means the names are equal, so only the player's own row
                  // copies its status into Player.memberStatus.
                  if(member.name.compareTo(GameScreen.player.name) == 0) {
                     Player.memberStatus = status;
                  }
               }
            }
         } else if(type == 2) {
            if(GameScreen.player.container == null) {
               Network.getInstance().sendRequest((byte)9, "", 0, (byte)0);
            } else {
               Container container = GameScreen.player.container;
               short slot = packet.getStream().readShort();
               String title = packet.getStream().readUTF();
               short rankLevel = packet.getStream().readShort();
               int exp = packet.getStream().readInt();
               int gold = packet.getStream().readInt();
               byte classId = packet.getStream().readByte();
               byte gender = packet.getStream().readByte();
               int maxLevel = packet.getStream().readInt();
               String note = packet.getStream().readUTF();
               container.slot = slot;
               container.title = title;
               container.rankLevel = rankLevel;
               container.exp = exp;
               container.gold = gold;
               container.classId = classId;
               container.gender = gender;
               container.maxLevel = maxLevel;
               // The note goes through GameMidlet.decodeText here, while type 14 stores the note
               // as received.
               container.note = GameMidlet.decodeText(note);
               // Phase 0 opens the chat menu once, creating it if needed, and moves the phase to 1
               // so later type 2 packets only refresh the data; type 10 sets the phase to -1.
               if(Player.phase == 0) {
                  if(Game.chatMenu == null) {
                     Game.chatMenu = new MenuScreen(GameScreen.player.container);
                  }

                  Game.chatMenu.show(Game.chatPanel);
                  Player.phase = 1;
               }

               // tier and score sit at the end of the packet and are read after the menu has been
               // shown.
               GameScreen.player.container.tier = packet.getStream().readByte();
               GameScreen.player.container.score = packet.getStream().readInt();
            }
         } else if(type == 3) {
            if(GameScreen.player.container == null) {
               Network.getInstance().sendRequest((byte)9, "", 0, (byte)0);
            } else {
               // count is a signed byte, so a value above 127 reads as negative and no member is
               // read.
               byte count = packet.getStream().readByte();

               for(int i = 0; i < count; ++i) {
                  readMember(packet);
               }

               ScreenState.refreshDelay = 10;
            }
         } else if(type == 4) {
            if(GameScreen.player.container == null) {
               Network.getInstance().sendRequest((byte)9, "", 0, (byte)0);
            } else {
               short usedSlots = packet.getStream().readShort();
               short totalSlots = packet.getStream().readShort();
               // Exactly five shorts always follow, whatever usedSlots and totalSlots say; the new
               // array replaces the old one.
               short[] slots = new short[5];

               for(int i = 0; i < slots.length; ++i) {
                  slots[i] = packet.getStream().readShort();
               }

               GameScreen.player.container.totalSlots = totalSlots;
               GameScreen.player.container.usedSlots = usedSlots;
               GameScreen.player.container.slots = slots;
            }
         } else if(type == 5) {
            Actor actor;
            // If the actor is not found, the rest of the packet is left unread and only the null
            // check on the pet below runs.
            if((actor = Actor.findById(packet.getStream().readShort(), (byte)0)) != null) {
               short id = packet.getStream().readShort();
               short slot = packet.getStream().readShort();
               byte flags = packet.getStream().readByte();
               if(actor.container == null) {
                  actor.container = new Container(id, slot, flags);
               } else {
                  actor.container.id = id;
                  actor.container.slot = slot;
                  actor.container.flags = flags;
               }

               // Compared by reference, so only the local player's own actor updates memberStatus.
               if(actor == GameScreen.player) {
                  Player.memberStatus = flags;
               }

               actor.container.mood = packet.getStream().readByte();
            }

            if(actor != null && actor.pet != null) {
               actor.pet.refresh();
            }
         } else if(type == 8) {
            if(GameScreen.player.container != null && Game.chatMenu != null) {
               readMessage(packet, 0);
               Game.chatMenu.show(Game.chatMenu.itemList);
            }
         } else if(type == 7) {
            // Java evaluates arguments left to right, so the int is read before the string, which
            // matches the wire order.
            Friend.showNotice(packet.getStream().readInt(), (byte)6, packet.getStream().readUTF(), Strings.messageTitle, 0, 0);
         } else if(type == 9) {
            if(GameScreen.player.container != null && Game.chatMenu != null) {
               // Type 9 replaces the whole list: it clears the list, then reads a short count of
               // messages.
               Game.chatMenu.itemList.lines.clear();
               short count = packet.getStream().readShort();

               for(int i = 0; i < count; ++i) {
                  readMessage(packet, 0);
               }
            }
         } else if(type == 11) {
            if(GameScreen.player.container != null && Game.chatMenu != null) {
               short messageId = packet.getStream().readShort();
               ChatBubble list = Game.chatMenu.itemList;
               boolean found = false;

               // Removes the consecutive run of lines that belong to the message
               for(int i = 0; i < list.lines.size(); ++i) {
                  if(((TextLine)list.lines.get(i)).messageId == messageId) {
                     list.lines.removeAt(i);
                     // Stepping back re-checks the line that shifted into index i. The break after
                     // the first non-matching line means only the first run of matching lines is
                     // removed.
                     --i;
                     found = true;
                  } else if(found) {
                     break;
                  }
               }

               // The space the input field takes is not counted as visible.
               int visible = list.viewHeight;
               if(list.inputField != null) {
                  visible -= list.inputField.height;
               }

               // With 12 lines, itemHeight 20 and 200 visible pixels, overflow is 40, and the
               // scroll offset is set to 40, which pins the view to the bottom. With zero or
               // negative overflow the offset is left as it was.
               list.overflow = list.lines.size() * Game.itemHeight - visible;
               if(list.overflow > 0 && list.overflow != list.scrollBar.offset) {
                  list.scrollBar.offset = list.overflow;
               }
            }
         } else if(type == 10) {
            Actor actor;
            // The container is removed from any actor that is found, not only from the player.
            if((actor = Actor.findById(packet.getStream().readShort(), (byte)0)) != null && actor.container != null) {
               actor.container = null;
            }

            // A missing actor fails this reference check. The chat panel is closed, and the phase
            // reset to -1, only if the player's own container went away while the chat menu is the
            // current screen.
            if(actor == GameScreen.player && Game.currentScreen == Game.chatMenu) {
               Game.chatPanel.close();
               Game.chatMenu = null;
               Player.phase = -1;
            }
         } else if(type == 12) {
            if(GameScreen.player.container != null && Game.chatMenu != null) {
               byte action;
               if((action = packet.getStream().readByte()) == 0) {
                  readMember(packet);
               } else if(action == 1) {
                  MenuScreen.removeFriend(packet.getStream().readUTF());
               }

               Game.chatMenu.show(Game.chatMenu.toolbar);
            }
         } else if(type == 13) {
            // The timer is set before clanId is read, so a failure on that read still leaves the
            // new time.
            int time = packet.getStream().readInt();
            Align.timer.setTime(time);
            int clanId = packet.getStream().readInt();
            Friend self;
            if((self = MenuScreen.findFriendById(((Actor)GameScreen.player).id)) != null) {
               self.clanId = clanId;
            }
         } else if(type == 14) {
            if(GameScreen.player.container != null && Game.chatMenu != null) {
               String note = packet.getStream().readUTF();
               GameScreen.player.container.note = note;
               Game.chatMenu.infoPanel.setText(note, Game.chatMenu.infoPanel.width - 6);
               Game.chatMenu.show(Game.chatMenu.infoPanel);
            }
         } else if(type == 15) {
            // Five ids are always read. Only slots with index below five are updated, so any later
            // slots keep their ids.
            short[] skillIds = new short[5];

            for(int i = 0; i < 5; ++i) {
               skillIds[i] = packet.getStream().readShort();
            }

            for(int i = 0; i < Player.skillSlots.length; ++i) {
               SkillInfo skill = Player.skillSlots[i];
               if(i < skillIds.length) {
                  skill.skillId = skillIds[i];
               }
            }
         } else if(type == 16) {
            // Types 16 and 17 return without reading when there is no container; nothing follows
            // in the handler.
            if(GameScreen.player.container == null) {
               return;
            }

            GameScreen.player.container.access = packet.getStream().readByte();
            GameScreen.player.container.exp = packet.getStream().readInt();
         } else if(type == 17) {
            if(GameScreen.player.container == null) {
               return;
            }

            GameScreen.player.container.tileX = packet.getStream().readInt();
            GameScreen.player.container.tileY = packet.getStream().readInt();
         } else if(type == 19) {
            readItemUpdate(packet, Player.items, (byte)110);
         } else if(type == 20) {
            if(GameScreen.player.container != null && Game.chatMenu != null) {
               ((ChatBubble)Game.chatMenu.statusBar).lines.clear();

               // No count prefix here: messages are read until the stream is empty. The status
               // bubble is cleared first.
               while(packet.getStream().available() > 0) {
                  readMessage(packet, 1);
               }

               Game.chatMenu.show(Game.chatMenu.statusBar);
            }
         } else if(type == 21) {
            String text = packet.getStream().readUTF();
            // The chat panel is closed only when the lobby is the current screen; the message is
            // shown either way.
            if(Game.currentScreen == Game.lobbyScreen) {
               Game.chatPanel.close();
            }

            Game.showMessage(text);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads the fields in this order: id, name, rank, status, clanId, partyId, hp, mp, maxMp,
    * power, faction. The member is matched by name, so an existing entry is updated in place and a
    * new one is added to the container's friend list only after all its fields are set. Callers
    * reach this only when the player has a container.
    */
   private static void readMember(PacketBuffer packet) {
      try {
         short id = packet.getStream().readShort();
         String name;
         Friend member = MenuScreen.findFriend(name = packet.getStream().readUTF());
         boolean created = false;
         if(member == null) {
            // The id read above is used only for a new member; an existing entry keeps its
            // previous id.
            member = new Friend(id);
            created = true;
         }

         short rank = packet.getStream().readShort();
         byte status = packet.getStream().readByte();
         short clanId = packet.getStream().readShort();
         short partyId = packet.getStream().readShort();
         short hp = packet.getStream().readShort();
         member.name = name;
         member.rank = rank;
         member.status = status;
         member.clanId = clanId;
         member.partyId = partyId;
         member.hp = hp;
         member.mp = packet.getStream().readShort();
         member.maxMp = packet.getStream().readShort();
         member.power = packet.getStream().readShort();
         member.faction = packet.getStream().readByte();
         if(created) {
            GameScreen.player.container.friends.add(member);
         }

         if(name.compareTo(GameScreen.player.name) == 0) {
            Player.memberStatus = member.status;
         }

         if(Game.chatMenu == null) {
            return;
         }

         Game.chatMenu.toolbar.refresh();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // target 0 adds to the message list, target 1 to the status bubble
   private static void readMessage(PacketBuffer packet, int target) {
      try {
         // Every field is read before the kind is checked, so a kind that matches no branch is
         // still fully consumed and simply shows nothing.
         byte kind = packet.getStream().readByte();
         short messageId = packet.getStream().readShort();
         short senderId = packet.getStream().readShort();
         String sender = packet.getStream().readUTF();
         String text = packet.getStream().readUTF();
         // Server time is shifted by Game.timeOffset before it is stored on the line.
         long time = packet.getStream().readLong() - Game.timeOffset;
         if(target == 0) {
            ChatPanel panel = Game.chatMenu.itemList;
            Friend friend = MenuScreen.findFriend(sender);
            String statusText = "";
            if(friend != null) {
               statusText = Friend.statusLabel(friend.status);
            }

            if(kind == -1) {
               // Own messages get style 1 and others get style 0, both with the sender's status
               // label.
               if(senderId == ((Actor)GameScreen.player).id) {
                  panel.addMessage(messageId, text, sender, statusText, (byte)1, (byte)-1, senderId, time);
               } else {
                  panel.addMessage(messageId, text, sender, statusText, (byte)0, (byte)-1, senderId, time);
               }
            } else if(kind == 1) {
               panel.addMessage(messageId, text, sender, "", (byte)3, (byte)1, senderId, time);
            } else if(kind == -2) {
               panel.addMessage(messageId, text, sender, "", (byte)2, (byte)-1, senderId, time);
            } else if(kind == -3) {
               // For kind -3 the error text takes the name position and the sender name moves into
               // the status position.
               panel.addMessage(messageId, text, Strings.errorText, sender, (byte)3, (byte)-1, senderId, time);
            } else if(kind == -4) {
               panel.addMessage(messageId, text, sender, statusText, (byte)5, (byte)-1, senderId, time);
            }
         } else if(target == 1) {
            ChatBubble bubble = Game.chatMenu.statusBar;
            MenuScreen.findFriend(sender);
            // Empty text adds nothing to the bubble and skips the height update.
            if(text.length() > 0) {
               String combined = new StringBuffer(String.valueOf(sender)).append("\n").append(text).toString();
               String[] wrapped;
               TextLine[] lines;
               // The wrap width is the viewport width minus 12.
               if((lines = ChatBubble.buildLines(wrapped = Fonts.wrapper.wrap(combined, Game.viewport.width - 12), (byte)0)) != null) {
                  for(int i = 0; i < lines.length; ++i) {
                     if(i == 0) {
                        // The header's span counts the spacer as well: three wrapped lines give a
                        // span of 4. Style 9 marks this first line.
                        lines[0].span = (byte)(lines.length + 1);
                        lines[0].style = 9;
                     }

                     bubble.lines.add(lines[i]);
                  }

                  TextLine spacer;
                  (spacer = new TextLine("", (byte)0)).lineTime = time;
                  spacer.wrap();
                  bubble.lines.add(spacer);
               }

               bubble.updateHeight();
               // The wrapped line count, not the number of built lines, is passed to layoutBubble
               // when the bubble overflows.
               if(bubble.overflow > 0) {
                  bubble.layoutBubble(wrapped.length, (byte)1);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Type 0 always builds a fresh panel and opens it. Type 1 puts a quick bar copy of an inventory
    * item into a slot. Type 3 sets the title and panel mode. Type 2 reads a count and asks for
    * confirmation through a menu. Exceptions are dropped silently.
    */
   public final void handleEquipPanel(PacketBuffer packet) {
      try {
         byte type;
         // Every non-zero type first makes sure a panel instance exists, so types 2 and 3 can
         // write to it.
         if((type = packet.getStream().readByte()) != 0 && PanelData.instance == null) {
            PanelData.instance = new PanelData((byte)7, -1);
         }

         if(type == 0) {
            (PanelData.instance = new PanelData((byte)7, -1)).open(Game.chatPanel);
         } else if(type == 1) {
            byte slot = packet.getStream().readByte();
            short itemKey = packet.getStream().readShort();
            Item item;
            if((item = Item.find((byte)3, itemKey, Player.inventory)) != null) {
               // Only slots 0 and 1 record the key. Any other slot value still indexes
               // QuickBar.slots, and an out-of-range value throws into the silent catch.
               if(slot == 0) {
                  firstEquipSlot = itemKey;
               } else if(slot == 1) {
                  secondEquipSlot = itemKey;
               }

               // The quick bar gets a new Item with count 1 instead of the inventory object
               // itself.
               Item copy = new Item((byte)3, item.itemId, item.typeId, (short)1, item.slotIndex, item.grade);
               QuickBar.slots[slot] = copy;
            }
         } else if(type == 3) {
            String title = packet.getStream().readUTF();
            PanelData.instance.title = title;
            panelMode = packet.getStream().readByte();
            PanelData.instance.refreshFlag = 1;
         } else if(type == 2) {
            PanelData.instance.count = packet.getStream().readShort();
            ObjectList options = new ObjectList();
            MenuItem countItem;
            (countItem = new MenuItem(new StringBuffer(String.valueOf(PanelData.instance.count)).toString(), 4, this)).setIcon(Assets.menuIcon, 1, 1, 0);
            options.add(countItem);
            options.add(new MenuItem(Strings.cancelLabel, 1, 0, this));
            Game.showMenu(new StringBuffer(String.valueOf(Strings.askPrefix)).append(PanelData.instance.count).append(" ").append(Strings.suffixText).append("?").toString(), options, false);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Type 0 appends a new entry without checking for duplicates. Types 1 to 3 update the first
    * entry with a matching id and then return: type 1 sets the progress, type 2 sets state 1 and
    * the reward, type 3 sets state 3. An id with no entry is ignored.
    */
   public static void handleEvents(PacketBuffer packet) {
      try {
         byte type;
         if((type = packet.getStream().readByte()) == 0) {
            byte eventId = packet.getStream().readByte();
            int startValue = packet.getStream().readInt();
            int endValue = packet.getStream().readInt();
            EventEntry entry;
            (entry = new EventEntry(eventId)).startValue = startValue;
            entry.endValue = endValue;
            GameScreen.events.add(entry);
         } else if(type == 1) {
            byte eventId = packet.getStream().readByte();
            int current = packet.getStream().readInt();
            int target = packet.getStream().readInt();

            for(int i = 0; i < GameScreen.events.size(); ++i) {
               EventEntry entry;
               if((entry = (EventEntry)GameScreen.events.get(i)).id == eventId) {
                  entry.current = current;
                  entry.target = target;
                  return;
               }
            }
         } else if(type == 2) {
            byte eventId = packet.getStream().readByte();
            int reward = packet.getStream().readInt();

            for(int i = 0; i < GameScreen.events.size(); ++i) {
               EventEntry entry;
               if((entry = (EventEntry)GameScreen.events.get(i)).id == eventId) {
                  entry.setState((byte)1);
                  entry.reward = reward;
                  return;
               }
            }
         } else if(type == 3) {
            byte eventId = packet.getStream().readByte();

            for(int i = 0; i < GameScreen.events.size(); ++i) {
               EventEntry entry;
               if((entry = (EventEntry)GameScreen.events.get(i)).id == eventId) {
                  entry.setState((byte)3);
                  return;
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Type 0 creates an actor for an unknown actorId or updates the existing one in place. Type 1
    * only flags the actor for removal instead of removing it here.
    */
   public static void handleSpawn(PacketBuffer packet) {
      try {
         byte type;
         if((type = packet.getStream().readByte()) == 0) {
            short typeId = packet.getStream().readShort();
            short actorId = packet.getStream().readShort();
            short param = packet.getStream().readShort();
            byte flag = packet.getStream().readByte();
            Actor actor;
            if((actor = Actor.findSpawned(actorId)) == null) {
               GameScreen.addEntity(new RemoteActor(typeId, actorId, param, flag));
            } else {
               actor.update(typeId, param, flag);
            }
         } else if(type == 1) {
            // The first short is read and discarded so the actor id that follows is at the right
            // position.
            packet.getStream().readShort();
            Actor actor;
            if((actor = Actor.findSpawned(packet.getStream().readShort())) != null) {
               actor.pendingRemoval = true;
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * The option count is a signed byte, so a negative value throws while building the array; the
    * exception is printed and Game.choiceResult stays unchanged.
    */
   public static void handleChoice(PacketBuffer packet) {
      try {
         short choiceId = packet.getStream().readShort();
         String prompt = packet.getStream().readUTF();
         String[] options = new String[packet.getStream().readByte()];

         for(int i = 0; i < options.length; ++i) {
            options[i] = packet.getStream().readUTF();
         }

         Game.choiceResult = Game.createChoice(options, prompt, choiceId);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Each call replaces the previous confirm item and active dialog with new ones. Only mode 1
    * adds the extra line, and every mode opens the dialog.
    */
   public static void handleDialog(PacketBuffer packet) {
      try {
         byte mode = packet.getStream().readByte();
         Dialogs.confirmItem = new MenuItem(Strings.confirmLabel, 3, Game.commandListener);
         (Dialogs.activeDialog = new InfoDialog()).setup(Strings.dialogTitle, Strings.dialogText, (short)0, Dialogs.confirmItem, Strings.dialogHint);
         if(mode == 1) {
            Dialogs.activeDialog.addLine(Strings.dialogExtra);
         }

         Game.openDialog(Dialogs.activeDialog);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * waitState and the main screen's state are reset before the command short is read, so they are
    * reset even when the read fails.
    */
   public final void handleCommand(PacketBuffer packet) {
      try {
         waitState = 0;
         Game.mainScreen.state = Game.mainScreen.initialState;
         short command;
         // Deferred commands are kept until they can be processed later
         if(isDeferred(command = packet.getStream().readShort())) {
            // There is a single pending slot, so a second deferred command replaces the first
            // before it has run.
            pendingCommand = command;
            pendingPacket = packet;
            hasPending = true;
         } else {
            processCommand(packet, command);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
