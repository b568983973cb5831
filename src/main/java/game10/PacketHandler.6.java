/*
 * Turns incoming server packets into client state and screens. Each handler reads fields from the
 * packet's data input in a fixed order, and a leading subcode byte usually picks which layout
 * follows. It then updates static state held on Player, GameScreen and GameState2 and opens or
 * refreshes panels. Reads are sequential, so every field, even one that is ignored, must be
 * consumed in wire order or the rest of the packet is misread. Exceptions are caught inside each
 * handler, so a short or malformed packet leaves whatever changes were already made. Private
 * readers build quest and party records shared by several handlers.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

/**
 * Extends Assets, which supplies the static actionItem lookup that turns a byte from the packet
 * into a button's action item.
 */
public final class PacketHandler extends Assets {
   public static byte mode;
   public static byte nextMode;
   private int frameIndex = 0;
   
   /**
    * Five rows of three consecutive ids running from 180 to 194, so row r holds 180+3r through
    * 182+3r.
    */
   private short[][] frameIds = new short[][] { { 
             180, 181, 182 }, { 
  
             183, 184, 185 }, { 
    
             186, 187, 188 }, { 
      
             189, 190, 191 }, { 
        
             192, 193, 194 } };
   
    /**
     * Reads a subcode, a menu id, an icon id, a title and a button count. Each button then has a
     * UTF label followed by extra fields whose layout depends on the subcode. Subcode 2 opens the
     * menu through one overload of open; every other subcode uses the titled overload with a
     * button type.
     */
    public final void handleInventoryPacket(Packet packet)
     {
         try {
              // Extra per-button fields by subcode: 1 is a slot byte and an action byte, 3 is an
              // ability short and a kind byte, 4 is an ability short, 5 is a monster short, and 6
              // is a portrait short and an action byte. Subcode 2 and unlisted values carry only
              // the label.
              byte code = packet.getDataInput().readByte();
              short menuId = packet.getDataInput().readShort();
              byte iconId = packet.getDataInput().readByte();
              String title = packet.getDataInput().readUTF();
              byte count = packet.getDataInput().readByte();
              ObjectList buttons = new ObjectList();
              // count is a signed byte, so a value above 127 reads as negative and no buttons are
              // built.
              for (int i = 0; i < count; i++) {
                 MenuButton button = new MenuButton(packet.getDataInput().readUTF(), null);
                 if (code == 1) {
                    // Both bytes are read whatever their value, so the stream stays aligned. A
                    // negative slot skips the sprite binding, but the action item is still set.
                    byte slot = packet.getDataInput().readByte();
                    byte itemNo = packet.getDataInput().readByte();
                    if (code == 1 && slot >= 0)
                       button.bindSlot(slotSprite, 1, slot, 0);
                    button.setItem(Assets.actionItem(itemNo));
                    } 
                 else if (code == 3) {
                    short abilityId = packet.getDataInput().readShort();
                    // count2 chooses where the icon comes from. A value of 7 looks up a NamedItem,
                    // 4 looks up PotionData, and any other value leaves the button without an
                    // icon.
                    byte count2 = packet.getDataInput().readByte();    
                    PotionData pot;
                    Item item = null;                    
                    if (count2 == 7) {
                          // The table is keyed by the ability id as decimal text, so id 12 is
                          // looked up as "12".
                          NamedItem data = (NamedItem)Item.stateB.lookup(abilityId + "");
                          if (data != null) {
                             item = new Item(count2, data.iconId, (short)0);
                             button.setIcon(item);
                          } 
                    } 
                    else if (count2 == 4) {
                             pot = null;
                       // A potion that is found but not available gets no icon, the same as one
                       // that is not found.
                       if ((pot = PotionData.find(abilityId)) != null && pot.available) {
                          item = new Item(count2, pot.iconId, (short)0);
                          button.setIcon(item);
                       } 
                    } 
                 }
                 else if (code == 4) {
                    short abilityId = packet.getDataInput().readShort();
                    button.setIcon(new Item((byte)104, abilityId, (short)0));
                 }
                 else if (code == 5) {
                    short monsterId = packet.getDataInput().readShort();
                    // The loop index is passed as the second argument, so each entry in the list
                    // gets a distinct value; the monster id goes in the third.
                    button.setIcon(new Item((byte)100, (short)i, monsterId, (short)0, (byte)0, (byte)0));
                 }
                 else if (code == 6) {
                             short portraitId = packet.getDataInput().readShort();
                             byte tradeActionId = packet.getDataInput().readByte();
                             button.setIcon(new Item((byte)100, (short)i, portraitId, (short)0, (byte)0, (byte)0));
                             // Subcode 6 is the only branch apart from 1 that gives the button
                             // both an icon and an action item.
                             button.setItem(Assets.actionItem(tradeActionId)); 
                       } 
              
                 // A button is added even when no icon lookup succeeded, so the menu always has
                 // exactly count entries.
                 buttons.add(button);
              } 
              
              if (code == 2) {
                 GameState2.menuPanel.open(buttons, "", menuId, (byte)2, false, 0, true);
                 // The icon id is set on the panel after open has run.
                 GameState2.menuPanel.iconId = iconId;
              } else {
                 int buttonType = 2;
                 // Subcode 1 gets button type 4. Subcodes 3 to 6 and any unlisted value get 2.
                 if (code == 1) buttonType = 4; 
                 GameState2.menuPanel.open(buttons, buttonType, iconId, menuId, title);
              }
        } catch (Exception ex) {
                 ex.printStackTrace();
        } 
     } 
    
    /**
     * Keeps Player.quests up to date. Type 0 replaces the whole list from three count-prefixed
     * sections, type 1 inserts or replaces one record, type 2 deletes by id, and type 5 opens one
     * quest's detail menu. Whatever the type, it then refreshes quest state on type-2 actors and
     * recomputes ItemListMenu.loaded.
     */
    public final void handleItemListUpdate(Packet packet) {
        try {
                 ObjectList updates = new ObjectList();
                 byte type = packet.getDataInput().readByte();
                 if (type == 0) {
                    // Each of the three sections has its own byte count and reader, in this order:
                    // status 0, then status 1, then status 2. The readers must run in this order
                    // to match the wire layout.
                    byte size = packet.getDataInput().readByte();
                    for (int i = 0; i < size; i++)
                       updates.add(readBagItem(packet)); 
                    size = packet.getDataInput().readByte();
                    for (int j = 0; j < size; j++)
                       updates.add(readMallItem(packet)); 
                    size = packet.getDataInput().readByte();
                    for (int k = 0; k < size; k++)
                       updates.add(readShopItem(packet)); 
                    // The new list replaces the old one outright, so records missing from this
                    // packet are gone.
                    Player.quests = updates;
                    }
                 else if (type == 1) {
                         Quest item = null;
                    // The status byte picks the reader, and so the layout: 0 uses readBagItem, 1
                    // uses readMallItem and 2 uses readShopItem.
                    int status = packet.getDataInput().readByte();
                    if (status == 0) {
                       item = readBagItem(packet);
                       // Only a status-0 record whose type is not 2 is stored as Player.partyRef.
                       if (((Quest)item).type != 2) {
                          Player.partyRef = item;
                                         }
                    }
                 else if (status == 1) {
                      item = readMallItem(packet);
                          // While the tutorial sits at step 14, arriving status-1 or status-2
                          // records queue request (14, 1).
                          if (GameScreen.tutorialStep == 14)
                             GameScreen.queueRequest(14, 1); 
                         }
                         else if (status == 2) {
                          item = readShopItem(packet);
                          if (GameScreen.tutorialStep == 14)
                             GameScreen.queueRequest(14, 1); 
                         }
        
                      // Any entry found for the same id is removed before the new record is added,
                      // so an update replaces the old entry instead of sitting beside it.
                      Quest e = Quest.findById(item.questId);
                      if (e != null)
                            Player.quests.remove(e); 
                      if (item != null) {
                        Player.quests.add(item);
                            }
                    } 
                    else if (type == 2) {
                         short delId = packet.getDataInput().readShort();
                      
                         // An id that is not found is ignored and the list is left as it was.
                         Quest e = Quest.findById(delId);
                         if (e != null)
                             Player.quests.remove(e); 
                    }
                    else if (type == 5) {
                         short infoId = packet.getDataInput().readShort();
                      
                         Quest e = Quest.findById(infoId);
                         if (e != null) {
                            // The menu stack is cleared first, so the quest view becomes the only
                            // pushed menu.
                            GameState2.clearMenus();
                            MenuScreen3 menu = new MenuScreen3();
                            menu.showQuest(e, true);
                            GameState2.pushMenu(menu);
                                }} 
                 
                 // Runs after every type, including unlisted ones. Only actors whose actorType is
                 // 2 re-evaluate their quest state.
                 for (int i = 0; i < GameScreen.players.size(); i++) {
                      Actor2 player = (Actor2)GameScreen.players.get(i);
                         if (player.actorType == 2) {
                            player.updateQuestState();
                         }} 
                         // The flag ends true when at least one record has status 0 or 2. For
                         // statuses 1, 1, 2 it becomes true at the third entry, and the return
                         // stops the scan. An empty list or one with only status-1 records leaves
                         // it false.
                         ItemListMenu.loaded = false;
                 for (int j = 0; j < Player.quests.size(); j++) {
                      Quest item = (Quest)Player.quests.get(j);
                      if (item.status == 0 || item.status == 2) {
                             ItemListMenu.loaded = true;
                             return;
                         } 
                 }
        }catch (Exception ex) {
                 ex.printStackTrace();
        } 
     } 
    
    
    /**
     * Status-2 layout: id, type, an ignored byte, title, npc id, minimum level, script, one step
     * byte, description, tag and reward. If a read fails, the record returned holds only the
     * fields read before the failure, or is null if even the id could not be read.
     */
    private static Quest readShopItem(Packet packet) {
         Quest item = null;
         try {
              short id = packet.getDataInput().readShort();
              item = new Quest(id);
              item.status = 2;
              item.type = packet.getDataInput().readByte();
              // This byte is read only to keep the stream aligned. The same ignored byte appears
              // at the same place in the other two readers.
              packet.getDataInput().readByte();
              item.title = packet.getDataInput().readUTF();
              item.npcId = packet.getDataInput().readShort();
              item.minLevel = packet.getDataInput().readShort();
              item.script = packet.getDataInput().readUTF();
             
              byte stepCount = packet.getDataInput().readByte();
              // The single step byte becomes one QuestLabel instead of a step count.
              QuestLabel step = new QuestLabel(stepCount);
              item.steps.add(step);                      
             
              item.description = packet.getDataInput().readUTF();
              item.tag = packet.getDataInput().readUTF();
              item.reward = packet.getDataInput().readUTF();
            } catch (Exception ex) {
                 ex.printStackTrace();
            } 
         return item;
    }

    /**
     * Status-1 layout: id, type, an ignored byte, title, npc id, reward, description, a step count
     * with its steps, tag and max rank. Unlike the other readers, this one reads a real list of
     * steps.
     */
    private static Quest readMallItem(Packet packet) {
             Quest item = null;
             try {
                  short itemId = packet.getDataInput().readShort();
                  item = new Quest(itemId);
                  item.status = 1;
                  item.type = packet.getDataInput().readByte();
                  packet.getDataInput().readByte();
                  item.title = packet.getDataInput().readUTF();
                  item.npcId = packet.getDataInput().readShort();
                  item.reward = packet.getDataInput().readUTF();
                  item.description = packet.getDataInput().readUTF();
                  byte totalSteps = packet.getDataInput().readByte();
                  for (int i = 0; i < totalSteps; i++) {
                          byte stepId = packet.getDataInput().readByte();
                          QuestLabel step = new QuestLabel(stepId);
                          // Only step ids 1 and 2 carry three extra shorts. A step with id 1 takes
                          // 7 bytes and one with id 3 takes 1, so those two steps together consume
                          // 8 bytes.
                          if (stepId == 2 || stepId == 1) {
                                short dataId = packet.getDataInput().readShort();
                                short requiredAmount = packet.getDataInput().readShort();
                                short variableId = packet.getDataInput().readShort();
                                step.setValues(dataId, requiredAmount, variableId);
                          } 
                             item.steps.add(step);
                           } 
                  item.tag = packet.getDataInput().readUTF();
                  item.maxRank = packet.getDataInput().readShort();
                      } catch (Exception ex) {
                       ex.printStackTrace();
                      } 
             return item;
    }

    /**
     * Status-0 layout: id, type, an ignored byte, title, npc id, script, one step byte,
     * description, tag and max steps.
     */
    private static Quest readBagItem(Packet packet) {
             Quest item = null;
             try {
                  short itemId = packet.getDataInput().readShort();
                  item = new Quest(itemId);
                  item.status = 0;
                  item.type = packet.getDataInput().readByte();
                  packet.getDataInput().readByte();
                  item.title = packet.getDataInput().readUTF();
                  item.npcId = packet.getDataInput().readShort();
                  item.script = packet.getDataInput().readUTF();
                  byte totalSteps = packet.getDataInput().readByte();
                  item.description = packet.getDataInput().readUTF();
             
                  // The step byte was read before the description, as the wire order requires, but
                  // the label is only built once the description has been read.
                  QuestLabel step = new QuestLabel(totalSteps);
                  item.steps.add(step);
             
                  item.tag = packet.getDataInput().readUTF();
                  item.maxSteps = packet.getDataInput().readShort();
             
             } catch (Exception ex) {
                 ex.printStackTrace();
             } 
             return item;
    }

    /**
     * Finds the type-2 actor with this id, overwrites its costume id and label, then spawns an
     * effect at its position using the direction and state bytes. Any exception ends the handler
     * without output.
     */
    public static void handleSpriteUpdate(Packet packet) {
         try {
                  short id = packet.getDataInput().readShort();
             
                  byte playerType = 2;
                  Actor2 d = Actor2.find((int)id, playerType);
                  d.costumeId = packet.getDataInput().readShort();
                  d.label = packet.getDataInput().readUTF();
             
                  byte direction = packet.getDataInput().readByte();
                  byte state = packet.getDataInput().readByte();
             
                  GameState2.effectLayer.spawn(d.posX, d.posY, direction, state);
         } catch (Exception e) {
         }
     } 
    
    /**
     * Maintains Player.partyList. Subcode 5 rebuilds the list, 1 adds or updates one member, 2
     * removes one, 3 clears it, and 0 and 7 only raise a prompt. The open TradeMenu is refreshed
     * only when the list size has changed.
     */
    public static void handleMapObjectList(Packet packet) {
       try {
            // The size is taken before any change. Updating a member who is already listed keeps
            // the size the same, so it does not trigger a refresh.
            int oldSize = Player.partyList.size();
       
            byte c = packet.getDataInput().readByte();
            short id;
            Combatant a;
       
            if (c == 5) {
                      Player.partyList.clear();
                    byte total = packet.getDataInput().readByte();
                 
                    for (int i = 0; i < total; i++) {
                           id = packet.getDataInput().readShort();
                           a = new Combatant(id);
                           // Java evaluates arguments left to right, so the UTF, short, byte and
                           // byte are read in wire order.
                           a.setHeader(packet.getDataInput().readUTF(),
                                      packet.getDataInput().readShort(), packet
                                     .getDataInput().readByte(), packet
                                     .getDataInput().readByte());
                           Player.partyList.add(a);
                          } 
                
                 // Copies map coordinates from on-screen actors of actorType 0 whose playerId
                 // matches a member. Members not on screen get no position here.
                 for (int i = 0; i < GameScreen.players.size(); i++) {
                      Actor2 d = (Actor2)GameScreen.players.get(i);
                      for (int j = 0; j < Player.partyList.size(); j++) {
                               a = (Combatant)Player.partyList.get(j);
                               
                         if (a.id == d.playerId && d.actorType == 0) {
                            a.setPosition(d.mapX, d.mapY, d.mapId);
                         }
                      } 
                      }} 
       
        else if (c == 1) {
           id = packet.getDataInput().readShort();
           // Finds the member or creates one, so this subcode both adds and updates.
           a = Combatant.findById(id, Player.partyList);
           if (a == null) {
              a = new Combatant(id);
              Player.partyList.add(a);
                 }
                     
           a.setHeader(packet.getDataInput().readUTF(),
                            packet.getDataInput().readShort(), packet
                           .getDataInput().readByte(), packet.getDataInput()
                           .readByte());
           for (int i = 0; i < GameScreen.players.size(); i++) {
              Actor2 d = (Actor2)GameScreen.players.get(i);
              if (id == d.playerId && d.actorType == 0) {
                 a.setPosition(d.mapX, d.mapY, d.mapId);
              }
           } 
        } 
             
        else if (c == 2) {
                id = packet.getDataInput().readShort();
                a = Combatant.findById(id, Player.partyList);
                if (a != null)
                       Player.partyList.remove(a);
              }
        
        else if (c == 3) {
                Player.partyList.clear();
            }
        
        else if (c == (byte)0) {
                // Shows an invite prompt of type 1 from the sender's short id and name. Subcode 7
                // below does the same with type 5 and the request text.
                Combatant.send(packet.getDataInput().readShort(), (byte)1,
                                       packet.getDataInput().readUTF(), Strings.partyInviteText, 0, 0);
            }
        
        else if (c == 7) {
                Combatant.send(packet.getDataInput().readShort(), (byte)5,
                                       packet.getDataInput().readUTF(), Strings.partyRequestText, 0, 0);
                } 
       
          // Returns without a refresh when the size is unchanged or TradeMenu is not the current
          // screen.
          if (Player.partyList.size() == oldSize || GameState2.currentScreen != TradeMenu.getInstance())
                return;
       
          TradeMenu.getInstance().refresh();
       } catch (Exception ex) {
                ex.printStackTrace();
       }
    }

    /**
     * Looks up an actor by id, using the second byte as the actor type, and sets its chat bubble
     * to the normalized message. An actor of type 0 also has the message logged to the nearby
     * channel as "name: message".
     */
    public static void handlePlayerChat(Packet packet) {
       try {
            short playerId = packet.getDataInput().readShort();
            byte playerOnline = packet.getDataInput().readByte();
       
            Actor2 d = Actor2.find((int)playerId, playerOnline);
            // An unknown actor ends the handler before the message is read.
            if (d == null) return;
       
            String message = "";
             
            message = packet.getDataInput().readUTF();
                  
                message = GameMidlet.normalizeText(message);
            
           d.chatBubble = message;  
           if (d.actorType != 0)
                     return;
        
           GameState2.chatLog.append(Strings.nearbyChannel, "", d.name + ": " + message, (byte)1, false);
       } catch (Exception ex) {
             ex.printStackTrace();
       } 
    }

    /**
     * The first string names the channel. Nearby messages get the nearby prefix. World, guild,
     * team and party messages are logged with type 1 and no prefix. System and notice messages use
     * type 0. Any other name is treated as a sender and logged through appendFrom as "name:
     * message". Exceptions are dropped silently.
     */
    public static void handleChatMessage(Packet packet) {
           try {
              String name = packet.getDataInput().readUTF();
              String message = GameMidlet.normalizeText(packet.getDataInput().readUTF());
          // A message that is empty or only whitespace after normalization is not logged.
          if (message == null || message.trim().length() == 0)
              return; 
          
          // A compareTo result of 0 means the two strings are equal.
          if (name.compareTo(Strings.nearbyChannel) == 0) {
              GameState2.chatLog.append(name, Strings.nearbyPrefix + ": ", message, (byte)1, false);
          } else if (name.compareTo(Strings.worldChannel) == 0) {
              GameState2.chatLog.append(name, "", message, (byte)1, false);
          } else if (name.compareTo(Strings.guildChannel) == 0) {
              GameState2.chatLog.append(name, "", message, (byte)1, false);
          } else if (name.compareTo(Strings.teamChannel) == 0) {
              GameState2.chatLog.append(name, "", message, (byte)1, false);
          } else if (name.compareTo(Strings.partyChannel) == 0) {
              GameState2.chatLog.append(name, "", message, (byte)1, false);
          } else if (name.compareTo(Strings.systemChannel) == 0) {
              GameState2.chatLog.append(name, "", message, (byte)0, false);
          } else if (name.compareTo(Strings.noticeChannel) == 0) {
              GameState2.chatLog.append(name, "", message, (byte)0, false);
          } else {
              GameState2.chatLog.appendFrom(name, name + ": ", message, (byte)0, false);
              }
           } catch (Exception e) {
            }
    }

    
    /**
     * Reads an actor id and type, then head, body, a slot count and the slots. Mount, wings and
     * pet ids follow, each optional. Type 1 stores the slots as alternate equipment.
     */
    public final void handleCharacterWearing(Packet packet) {
       try {
            short id = packet.getDataInput().readShort();
            byte at = packet.getDataInput().readByte();
         
            Actor2 d = Actor2.find((int)id, at);
         
            if (d == null) return;
            String name = d.name; 
            new StringBuffer().append("update charwearing name=").append(name).toString();
            d.setHead(packet.getDataInput().readShort());
            d.setBody(packet.getDataInput().readShort());

         
            byte count = packet.getDataInput().readByte();
            // A count above 127 reads as negative, so creating the array throws and the outer
            // catch ends the handler.
            short[] slots = new short[count];
            int i;
            for (i = 0; i < slots.length; i++) {
                  slots[i] = -1;
            }
            for (i = 0; i < count; i++) {
                // A flag of 1 is acted on only when the actor is the local player. A full
                // equipment record is then read and stored under the slot index as a decimal key,
                // for example slot 3 under "3", before that slot's id.
                byte simulate = packet.getDataInput().readByte();
            
                if (simulate == 1 && d == GameScreen.world) {
                        Item item = readEquipment(packet);
                        ((Actor2)GameScreen.world).equipment.put(i + "", item);
                        // An item with display mode 1 passes its enhance level on to the local
                        // player.
                        if (item.displayMode == 1) {
                           ((Actor2)GameScreen.world).enhanceLevel = item.enhanceLevel;
                        }
                      }
                slots[i] = packet.getDataInput().readShort();
              }
         
           if (at == 1) {
                    d.setAltEquipSlots(slots);
           } else {
                    d.setEquipSlots(slots);
           } 
         
           // For the local player, every widget on the equip screen is refreshed if that screen is
           // showing. A tab transition is then flagged and quick-slot bindings are rebuilt.
           if (d == GameScreen.world) {
                     if (GameState2.currentScreen == GameState2.equipScreen) {
                      for (i = 0; i < GameState2.equipScreen.widgets.size(); i++) {
                            ScreenWidget component = (ScreenWidget)GameState2.equipScreen.widgets.get(i);
                               component.refresh();
                        }
                      }
                     TabScreen.isTransitioning = true;
                     QuickSlot.refreshBindings(false);
              }
             
           // trailing fields are optional; a missing one counts as -1
           short e;
           try {
                  e = packet.getDataInput().readShort();
              } catch (Exception ex) {
                  e = -1;
                        }
              d.setMount(e);
           
              // Each optional field has its own try block. A packet that ends after the mount id
              // keeps that mount and sets wings and pet to -1.
              short f;
              try {
                      f = packet.getDataInput().readShort();
                   } catch (Exception ex) {
                      f = -1;
                      }
              d.setWings(f);
           
           short g;
           try {
                      g = packet.getDataInput().readShort();
                   } catch (Exception ex) {
                      g = -1;
                   }
              d.setPet(g);
           
            } catch (Exception ex) {
                 ex.printStackTrace();
            } 
     } 

    
    /**
     * Reads a map id byte, a length short and that many raw bytes, then passes them to the map
     * loader. A length of 0 or less passes null instead of an array. A length of 3 reads exactly
     * three bytes.
     */
    public static void handleMapData(Packet packet) {
           try {
              byte curMapId = packet.getDataInput().readByte();
              short length = packet.getDataInput().readShort();
              byte[] data = null;
              if (length > 0) {
                 int i;
                 data = new byte[length];
                 for (i = 0; i < data.length; i++) {
                      data[i] = packet.getDataInput().readByte();
              }
              }
              GameState2.mapLoader.load(curMapId, data);
       
           } catch (Exception ex) {
                  ex.printStackTrace();
            }
    }

    
    /**
     * Static counter giving each newly added skill the next attackPower value, used as its
     * ordering key. Starting from 0, two new skills get 0 and 1. It is shared by every handler
     * instance and never reset here.
     */
    private static short lastSlot;    
    /**
     * Subcode 0 shows one skill's detail menu. Subcode 1 adds or replaces a skill, may place it on
     * the skill bar, and re-sorts the list. Subcode 2 updates a known skill's progress. Subcode 3
     * removes a skill and clears every bar cell that uses it.
     */
    public final void handleAreaUpdate(Packet packet) {
           try {
                 byte code = packet.getDataInput().readByte();
           
              if (code == 0 || code == 1) {
                      EquipItem item = readUnit(packet);
                      // A null record ends the handler before any state changes.
                      if (item == null)
                             return;
                  
                      if (code == (byte)0) {
                             MenuScreen3 menu = new MenuScreen3();
                             menu.showSkill(item);
                             GameState2.pushMenu(menu);
                      } 
                      else if (code == 1) {
                            // A skill already known by id keeps its old attackPower and its place
                            // in the list. An unknown skill takes the next lastSlot value and is
                            // appended.
                            Item shared = EquipItem.findItem(item.skillId);
                   
                      if (shared != null) {
                         item.attackPower = shared.attackPower;
                         Player.skills.set(item, Player.skills.indexOf(shared));
                } else {
                         item.attackPower = lastSlot++;
                         Player.skills.add(item);
                }
                    Player.skills = Item.sortItems(Player.skills);
             
                } 
             
                if (code == 1) {
                   if (item.kind == 1) {
                      if (item.learnState == 1) {
                         boolean assigned = false;
                         int lineId = 0;
                            // Scans the row for the current stance from cell 0 upward and fills
                            // only the first empty cell. If no cell is empty, the skill is not
                            // placed.
                            while (lineId < (Player.skillBar[0]).length && !assigned) {
                            Cell cell = Player.skillBar[Player.stance][lineId];
                               if (cell.action == null) {
                                  ActionRequest request = new ActionRequest(item.skillId, (short)-1);
                                  request.order = item.attackPower;
                                  request.iconId = item.iconId;
                                  request.special = item.kind == 2;
                                  Player.equipItem(lineId, request, null);
                                  assigned = true;
                                  }
                            lineId++;
                            }
                      }
                      else if (item.learnState > 1) {
                             // A learn state above 1 shows the new-skill text above the player's
                             // head. If the icon frame loaded, its image is shown sized from the
                             // image store.
                             LoadResult result = EquipItem.loadIcon(item.iconId);
                             StaticImage image = null;
                          if (result != null && result.frame != null)
                             image = new StaticImage(result.frame, ImageStore.widthOf(result.frame.imageId), ImageStore.heightOf(result.frame.imageId));
                          GameScreen.showFloatingText(Strings.newSkillText, GameScreen.world.posX, GameScreen.world.posY - GameScreen.world.height, (byte)2, image, 0);
                                }
                   } 
             
                    Player.updateSkills();
                 }
                 
              // Recomputed for subcodes 0 and 1. If the flag was set, it is cleared and set again
              // only when some skill has learn state -1 and is either not kind 3 or still below
              // the trade-state unlock count. If the flag was clear, it is set when this skill's
              // learn state is -1.
              if (Player.chatOpen) {
                      Player.chatOpen = false;
                   for (int k = 0; k < Player.skills.size(); k++) {
                      EquipItem e = (EquipItem)Player.skills.get(k);
                      if (e.learnState == -1 && (e.kind != 3 || SkillMenu2.unlockedCount < Player.tradeState)) {
                             Player.chatOpen = true;
                             break;
                         } 
                } 
           }
                 else {
                   if (item.learnState == -1) {
                        Player.chatOpen = true;
                   }
                 } 
              } 
           
              if (code == 2) {
                      short skillId = packet.getDataInput().readShort();
                      EquipItem item = EquipItem.findItem(skillId);
                   
                      // The progress short is read only when the skill is known, which matters
                      // only because nothing is read after it.
                      if (item != null) {
                        item.progress = packet.getDataInput().readShort();
                      }
              } 
           
              if (code == 3) {
                    short itemId = packet.getDataInput().readShort();
                    EquipItem item = EquipItem.findItem(itemId);
                    // Clears matching cells in every stance row, not only the current one, before
                    // the skill is removed from the list.
                    for (int i = 0; i < Player.skillBar.length; i++) {
                            for (int j = 0; j < (Player.skillBar[i]).length; j++) {
                            Cell cell = Player.skillBar[i][j];
                            if (cell.action != null 
                                 && cell.action.skillId == itemId)
                                cell.action = null; 
                       } 
                    } 
                Player.skills.remove(item);
                Player.updateSkills();
               
              } 
         } catch (Exception ex) {
               ex.printStackTrace();
         } 
    } 

    
    /**
     * Subcode 0 raises a friend-invite prompt. Subcode 1 removes the first friend with the given
     * int id. Subcode 2 replaces the friend list and shows the dialog. Subcode 3 appends one
     * friend.
     */
    public final void handleFriendList(Packet packet) {
           try {
                byte code = packet.getDataInput().readByte();
           
              if (code == 0) {
                  short id = packet.getDataInput().readShort();
                  Combatant.send(id, (byte)0, packet.getDataInput().readUTF(), Strings.friendInviteText, 0, 0);
              } 
           else if (code == 1) {
                      // This subcode reads the id as an int, matching readPartyMember, while the
                      // other handlers read party ids as shorts.
                      int id = packet.getDataInput().readInt();
                for (int i = 0; i < Player.friendList.size(); i++) {
                      Combatant a = (Combatant)Player.friendList.get(i);
                   if (a.id == id) {
                      Player.friendList.remove(a);
                      return;
                }
            } 
            }
           else if (code == 2) {
                     ObjectList list = new ObjectList();
             
                     byte count = packet.getDataInput().readByte();
                     Combatant a;
                for (int i = 0; i < count; i++) {
                          a = readPartyMember(packet);
                      // A member whose read failed before construction comes back null and is
                      // skipped.
                      if (a != null) {
                           list.add(a);
                         }
                   }
                Player.friendList = list;
                ItemDialog.isLoaded = true;
                ((ScrollMenu)ItemDialog.getInstance()).itemList = Player.friendList;
                ItemDialog.getInstance().refresh();
             
                      // While spamWarned is set, one load is not shown. The flag is then reset, so
                      // it suppresses only a single load.
                      if (!OptionsPanel.spamWarned) {
                ItemDialog.getInstance().show(GameState2.mainLayer);
                   }
                      OptionsPanel.spamWarned = false;
              } 
             
           else if (code == 3) {
                      Combatant a = readPartyMember(packet);
                if (a == null)
                       return;
                Player.friendList.add(a);
              } 
           } catch (Exception ex) {
                 ex.printStackTrace();
           } 
    }

    
/**
 * Layout: int id, name, level, hp, max hp, mp, a job byte, guild name and portrait id. isSelf is
 * set when the name equals the local player's name. If a read fails, the fields read so far are
 * returned.
 */
private static Combatant readPartyMember(Packet packet)
    {
       Combatant a = null;
       try {
             int playerId = packet.getDataInput().readInt();
             a = new Combatant(playerId);
             a.name = packet.getDataInput().readUTF();
                if (a.name.compareTo(GameScreen.world.name) == 0) {
                   a.isSelf = true;
                   }
             a.level = packet.getDataInput().readShort();
             a.hp = packet.getDataInput().readShort();
             a.maxHp = packet.getDataInput().readShort();
             a.mp = packet.getDataInput().readShort();
             a.job = packet.getDataInput().readByte();
             a.guildName = packet.getDataInput().readUTF();
             a.portraitId = packet.getDataInput().readShort();
               }catch (Exception ex) {
                   ex.printStackTrace();
               } 
       return a;
     } 

    
    /**
     * Reads a subcode, title, parameter byte and entry count. Each entry is parsed by the reader
     * the subcode selects. Subcode 2 opens a party list panel, 9 opens a selection panel, and any
     * other value opens a skill-slot widget. Only the party panel and the skill-slot widget have
     * autoClose turned off.
     */
    public final void handleGroupWindow(Packet packet)
     {
          try {
                   byte code = packet.getDataInput().readByte();
                   String title = packet.getDataInput().readUTF();
                   byte param = packet.getDataInput().readByte();
             
                   ObjectList list = new ObjectList();
                   Combatant parser;
             
                   byte size = packet.getDataInput().readByte();
             
                for (int i = 0; i < size; i++) {
                     parser = null;
                   
                // The skill-type test runs before the check for 9, so if it accepted 9, those
                // entries would be read as brief items.
                if (SkillSlotWidget.isSkillType(code)) {
                             parser = readItemBrief(packet);
                 }
                 else if (code == 9) {
                             parser = readItemInfo(packet);
                      }else {
                             parser = readPartyMember(packet);
                      } 
                      // Entries whose reader returned null are left out, so the list can be
                      // shorter than size.
                      if (parser != null)
                                 list.add(parser);
                } 
                   if (code == 2) {
                     PartyListPanel.instance = new PartyListPanel(code, list, title, param);
                     PartyListPanel.instance.show(GameState2.mainLayer);
                     PartyListPanel.instance.autoClose = false;
             
                 }  else if (code == 9) {
                        SelectionPanel.instance = new SelectionPanel(list, (byte)0, (byte)0);
                        SelectionPanel.instance.show(GameState2.mainLayer);
                      } else {
                        SkillSlotWidget.current = new SkillSlotWidget(code, list, title, param);
                        SkillSlotWidget.current.show(GameState2.mainLayer);
                        SkillSlotWidget.current.autoClose = false;
                        }
             
        } catch (Exception ex) {
                 ex.printStackTrace();
        } 
    }
    
}
