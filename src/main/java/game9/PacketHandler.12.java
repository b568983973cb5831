/*
 * Decodes server messages for the game client. Each handler reads either a leading action or
 * command byte or a fixed field sequence from the PacketBuffer's input stream. It then writes the
 * decoded values into shared static state (Player, WorldState, GameScreen, screen instances) or
 * opens a screen. Fields must be read in the exact order the server writes them, because every
 * read advances the same stream, and a branch that returns early leaves the rest of that message
 * unread. Several handlers need an earlier message to have created a screen instance or list, such
 * as ItemActionPanel.instance, InventoryScreen.itemList or LuckyWheelScreen.instance. Any
 * exception ends the handler: some print the trace, others drop it silently, and values already
 * assigned are kept.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

/**
 * Most handlers are static and share state through static fields; only handleDamageFloat needs an
 * instance, because it advances the per-handler floatOffset.
 */
public final class PacketHandler extends BaseHandler {
    public PacketBuffer connection = null;
    private static short cursorY;
    /**
     * Vertical shift in pixels for floating HP and MP numbers; handleDamageFloat steps it 0, 10,
     * 20 and back to 0, so successive numbers over one actor are drawn at different heights.
     */
    private int floatOffset = 0;
    public static ResourceLoader[] menuItems;
    /**
     * Set to 30 whenever command 98 loads constants.
     */
    public static int cooldown;
    /**
     * cachedState and lastMessage hold the latest pair read by handleServerInfo2; each such
     * message overwrites both.
     */
    public static byte cachedState;
    public static String lastMessage;

    /**
     * Reads the command byte, then copies the bytes still reported by available() into a local
     * buffer, so the payload is parsed from an in-memory stream instead of the connection. Unknown
     * commands consume the payload and do nothing.
     */
    public static void handleServerCommand(final PacketBuffer connection) {
        try {
            final byte command = connection.getInputStream().readByte();
            byte[] data = new byte[connection.getInputStream().available()];
            connection.getInputStream().read(data);
            ByteArrayInputStream readhb = new ByteArrayInputStream(data);
            DataInputStream f = new DataInputStream(readhb);
            // Command 4 loads image data with mode 4 and only then calls clear.
            if (command == 4) {
                ImageCache.load(f,(byte) 4);
                ImageCache.clear();
            } else if (command == 1) {
                ChatLog.load(f);
            } else if (command == 98) {
            	// Command 98 loads constants, restarts cooldown at 30 and decrements
            	// Constants.pending by one.
            	Constants.load(f);
            	cooldown = 30;
            	Constants.pending--;
            }else if (command == 97) {
                FrameAnimator.readFrames(f);
            }else if (command == 96) {
                byte type = f.readByte();
                String text = f.readUTF();
                // The byte key is stored as its decimal string, so type 7 is cached under "7"
                // before ServerInfo.refresh runs.
                Item2.nameCache.put(type + "", text);
                ServerInfo.refresh();
            }

        }
        catch (Exception ex) {
        }
    }
    /**
     * A failed readUTF leaves serverName unchanged and skips the network update.
     */
    public static void handleServerName(final PacketBuffer connection) {
        try {
            GameState.serverName = connection.getInputStream().readUTF();
            Network.getInstance().update();
        }
        catch (Exception ex) {}
    }
    /**
     * Every message carries an action byte and a list version; the version is stored in
     * Player.listVersion before the action is examined, so even action 2 updates it.
     */
    public static void handleItemList(final PacketBuffer connection) {
        try {
        	final byte action = connection.getInputStream().readByte();
            Player.listVersion = connection.getInputStream().readShort();
            // Action 0 replaces the whole list: the old one is cleared, then a new list is built
            // from size entries, each a short, a string and two shorts. A negative size byte
            // yields an empty list.
            if (action == 0) {
            	Player.maxLevelAttri.clear();
            	ObjectList items = new ObjectList();
            	byte size = connection.getInputStream().readByte();
				for (int i = 0; i < size; i++) {
					items.add(new ListEntry(connection.getInputStream().readShort(),connection.getInputStream().readUTF(),connection.getInputStream().readShort(),connection.getInputStream().readShort()));
				}
				Player.maxLevelAttri = items;
			}else if (action == 1) {
				// Action 1 sets the width of entries whose id matches typeid; each match reads its
				// own short from the stream, and nothing more is read when no entry matches or the
				// list is null.
				short typeid = connection.getInputStream().readShort();
            	if (Player.maxLevelAttri != null) {	
	            	for (int i = 0; i < Player.maxLevelAttri.size(); i++) {
	            		ListEntry item = (ListEntry) Player.maxLevelAttri.get(i);
						if (item.id == typeid) {
							item.width = connection.getInputStream().readShort();
						}
					}
				}
			}else if (action == 2) {
				// Action 2 lays out the contact screen before entering it from the current screen.
				ContactListScreen.getInstance().layout();
                ContactListScreen.getInstance().enterFrom(GameState.currentScreen);
			}
        }
        catch (Exception ex) {}
    }
    /**
     * Action 4 carries the hero's experience. Any other action goes to the shared TimerState,
     * which is created on first use so later actions always find an instance.
     */
    public static void handleCounterUpdate(final PacketBuffer connection) {
        try {
        	final byte action = connection.getInputStream().readByte();
            if (action == 4) {
                GameScreen.hero.experience = connection.getInputStream().readInt();
            }
            else {
                if (TimerState.instance == null) {
                    TimerState.instance = new TimerState();
                }
                // Action 5 carries a seconds count as an int. Every other action value is itself
                // the new timer state; for example, action 2 calls setState(2).
                if (action == 5) {
                    final int secondsRemaining = connection.getInputStream().readInt();
                    TimerState.instance.setValue(secondsRemaining);
                }
                else {
                    TimerState.instance.setState(action);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Action 0 installs a slot entry. Fields are read in wire order (slot, two shorts, color byte,
     * name, then three shorts), but the text and sound ids swap places when passed to ServerInfo,
     * so the read order and the constructor call must change together.
     */
    public static void handleSlotUpdate(final PacketBuffer connection) {
        try {
            final byte action = connection.getInputStream().readByte();
            if (action == 0) {
                final byte slot = connection.getInputStream().readByte();
                final short sfxId = connection.getInputStream().readShort();
                final short effectId = connection.getInputStream().readShort();
                final byte color = connection.getInputStream().readByte();
                final String effectName = connection.getInputStream().readUTF();
                final short itemSoundId = connection.getInputStream().readShort();
                final short textId = connection.getInputStream().readShort();
				final short iconId = connection.getInputStream().readShort();
                final ServerInfo entries = new ServerInfo(color, sfxId, effectId, effectName, textId, itemSoundId, iconId);
                // An out-of-range slot still consumes all its fields, keeping the stream aligned,
                // but the entry is discarded.
                if (slot >= 0 && slot < Player.itemTable.length) {
                    Player.itemTable[slot] = entries;
                }
            }
            // Action 1 empties a slot; as with action 0, an out-of-range index is ignored after
            // its byte is read.
            if (action == 1) {
            	final byte slotnew = connection.getInputStream().readByte();
            	if (slotnew >= 0 && slotnew < Player.itemTable.length) {
            		Player.itemTable[slotnew] = null;
            	}
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    public static void refreshPanel() {
        /* set screen again */
        GameState.screenManager.setValue(1);
        GameState.screenManager.enterFrom(GameState.rootScreen);
    }
    /**
     * The action byte selects one of five map-state updates; other values read nothing further.
     */
    public static void handleMapState(final PacketBuffer connection) {
        try {
        	final byte action = connection.getInputStream().readByte();
            if (action == 0) {
                // Action 0 reads level bytes into column 1 of row i of slotLevels.
                final byte itemCount = connection.getInputStream().readByte();
                for (int i = 0; i < itemCount; ++i) {
                    if (i < WorldState.slotLevels.length) {
                        WorldState.slotLevels[i][1] = connection.getInputStream().readByte();
                    }
                }
            }
            else if (action == 1) {
                // Action 1 reads pairs of entity id and direction byte, applied to actors looked
                // up with tag 1; an unknown id is skipped after its pair has been read.
                final byte entryCount = connection.getInputStream().readByte();
                for (int j = 0; j < entryCount; ++j) {
                    final short entityId = connection.getInputStream().readShort();
                    final byte heroId = connection.getInputStream().readByte();
                    final Actor a = Actor.findActor(entityId, (byte)1);
                    if (a != null) {
                        a.direction = heroId;
                    }
                }
            }
            else if (action == 2) {
                // Action 2 posts a chat line made of the name, ": " and the typeNames entry at
                // actionType, with mapId passed to ChatMessage. An actionType outside typeNames
                // throws, and the catch drops the line.
                final byte actionType = connection.getInputStream().readByte();
                final byte mapId = connection.getInputStream().readByte();
                final String name = connection.getInputStream().readUTF();
                final ChatMessage slot = new ChatMessage(String.valueOf(name)+": "+Strings.typeNames[actionType], mapId);
                WorldState.chatLog.addMessage(slot, 0);
            }
            else if (action == 3) {
                // Action 3 reads four shorts in the fixed order X, Y, Z, flag.
                WorldState.sceneX = connection.getInputStream().readShort();
                WorldState.sceneY = connection.getInputStream().readShort();
                WorldState.sceneZ = connection.getInputStream().readShort();
                WorldState.sceneFlag = connection.getInputStream().readShort();
            }
            else if (action == 4) {
                WorldState.sceneMode = connection.getInputStream().readByte();
            }
        }
        catch (Exception ex) {}
    }
    public static void handleChatPacket(final PacketBuffer connection) {
        try {
            // Proceeds only while GameScene.paused is true; otherwise the packet is left unread.
            if (!GameScene.paused) {
                return;
            }
            // With fireEnabled, a list of more than 20 entries loses the element at index 1 and
            // keeps index 0. For example, 21 entries drop to 20, and the new entry brings the
            // count back to 21.
            if (GameState.fireEnabled) {
                if (GameScreen.objFireList.size() > 20) {
                    GameScreen.objFireList.remove(1);
                }
            }
            GameScreen.objFireList.addFromPacket(connection);
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    public static void resetStateCode() {
        Player.stateCode = 6;
    }
    public static void handleEntityText(final PacketBuffer connection) {
        try {
        	// Target id, lookup tag and emote index are all read before any check, so all three
        	// fields are consumed even when the message is ignored.
        	final short targetId = connection.getInputStream().readShort();
            final byte enabled = connection.getInputStream().readByte();
            final byte requestType = connection.getInputStream().readByte();
            final Actor actor = Actor.findActor(targetId, enabled);
            if (actor == null) {
                return;
            }
            // Guards the Strings.emotes index; negative or too-large values leave the actor's text
            // unchanged.
            if (requestType < 0 || requestType >= Strings.emotes.length) {
                return;
            }
            actor.chatText = GameMidlet.formatText(Strings.emotes[requestType]);
            // The chat text is always stored on the actor, but the popup is shown only for actors
            // whose chatMode is 0.
            if (actor.chatMode != 0) {
                return;
            }
            GameState.screenManager.showMessage(Strings.title, "", actor.name+": "+actor.chatText, (byte)1, false);
        }
        catch (Exception ex) {}

    }

    public static void handleRankUpdate(final PacketBuffer connection) {
        try {
            // Caches the text under the decimal form of the id (id 12 becomes key "12") and also
            // hands it to loadTooltip.
            final short id = connection.getInputStream().readShort();
            final String text = connection.getInputStream().readUTF();
            ImageCache.tooltipCache.put(String.valueOf(id), text);
            ImageCache.loadTooltip(id, text);
        }
        catch (Exception ex) {}
    }	
    
    // stats
    public static void handleEntityStats(final PacketBuffer connection) {
        try {
        	final short pid = connection.getInputStream().readShort();
            final Actor actor = Actor.findActor(pid, (byte)0);
            // Stats apply only to actors found with tag 0; when none matches, the three stat
            // fields that follow stay unread.
            if (actor == null) {
                return;
            }
            actor.statusA = connection.getInputStream().readByte();
            actor.statusB = connection.getInputStream().readShort();
            actor.statusC = connection.getInputStream().readShort();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    public final void handleDamageFloat(final PacketBuffer dataInputStream) {
        try {
            // Reads id and tag first; a missing or dead actor ends the handler before the type, HP
            // and MP fields are read.
            final short targetId = dataInputStream.getInputStream().readShort();
            final byte enabled = dataInputStream.getInputStream().readByte();
            final Actor actor = Actor.findActor(targetId, enabled);
            if (actor == null) {
                return;
            }
            if (actor.isDead()) {
                return;
            }
            // Wire order is type byte, new HP, an int stored as damageTaken, then the HP delta. MP
            // fields follow only when type is not 1.
            final byte type = dataInputStream.getInputStream().readByte();
            actor.hp = dataInputStream.getInputStream().readInt();
            final int disMax = dataInputStream.getInputStream().readInt();
            final int delHP = dataInputStream.getInputStream().readInt();
            // A zero delta draws nothing and leaves damageTaken as it was. Positive deltas get a
            // plus sign: 15 shows "+15" and -15 shows "-15".
            if (delHP != 0) {
                String n = delHP+"";
                if (delHP > 0) {
                    n = "+" + delHP;
                }
                actor.damageTaken = disMax;
                // Type 1 uses the numeric renderer at the actor's top with style 20. Other types
                // draw text 12 pixels left, at three quarters of the height plus floatOffset; with
                // height 50 and offset 10, y is posY - 36 - 10, because 50/4 is 12 in integer
                // math.
                if (type == 1) {
                    GameScreen.showNumber(delHP, 0, actor.posX , actor.posY - actor.height, (byte)20);
                } else {
                    GameScreen.showText(n,
                        actor.posX - 12,
                        actor.posY-actor.height / 4 * 3 - this.floatOffset,
                        (byte)3
                        );
                }
            }
            // The flash depends on damageTaken, which still holds an earlier message's value when
            // this delta was 0.
            if (actor.actionState == 4 && actor.damageTaken > 0) {
                actor.startHitFlash();
            }
            // Only for tag 0 lookups, the first party entry owned by targetId receives the
            // damageTaken value, current HP and maxHp; the break ignores later matches.
            for (int i = 0; i < Player.party.size(); i++) {
                final Item3 party = (Item3)Player.party.get(i);
                if (party.ownerId == targetId && enabled == 0) {
                    party.applyDamage(disMax, actor.hp, actor.maxHp);
                    break;
                }

            }

            // The MP block mirrors HP: mp, an int stored as mpDelta, then the MP delta, drawn 12
            // pixels right with style 4.
            if (type != 1) {
                actor.mp = dataInputStream.getInputStream().readInt();
                final int mpMax = dataInputStream.getInputStream().readInt();
                final int delMP = dataInputStream.getInputStream().readInt();
            	if (delMP != 0) {
                	String n = delMP+"";
                    if (delMP > 0) {
                        n = "+" + delMP;
                    }
                	actor.mpDelta = mpMax;
                    GameScreen.showText(n,
                        actor.posX + 12,
                        actor.posY-actor.height / 4 * 3 - this.floatOffset,
                        (byte)4
                        );
                }
            }
            // Cycles the offset 0, 10, 20, 0: after adding 10, any value above 20 wraps to 0. The
            // offset advances only for found, living actors.
            this.floatOffset += 10;
            if (this.floatOffset > 20) {
                this.floatOffset = 0;
            }

        }
        catch (Exception ex) {}
    }

    public static void handleSkillEffect(final PacketBuffer connection) {
        try {
            // Message layout: skill type, caster id, first target id and tag, one byte read and
            // discarded, first damage int, then second target id, tag, color byte and damage int.
            // Both halves are read before the switch runs.
            final byte skillType = connection.getInputStream().readByte();
            final short casterId = connection.getInputStream().readShort();
            final short targetId = connection.getInputStream().readShort();
            final byte targetATag = connection.getInputStream().readByte();
            connection.getInputStream().readByte();
            final int damage = connection.getInputStream().readInt();
            final Actor actor = Actor.findActor(targetId,targetATag);
            // Except for type 11, a found first target gets effect 143 drawn 50 pixels above it.
            // When that target is the hero, a Mob with id skillType+400 is registered, and
            // Player.startAction gets casterId times 1000 as its second argument; for example,
            // caster 3 gives 3000.
            if (actor != null
            	&& skillType != 11
                ) {
                GameScreen.spawnEffect((short)143, skillType, actor.posX, actor.posY - 50, (byte)0, actor);
                if (actor == GameScreen.hero) {
                    Item2 ia = new Mob((short)(skillType + 400), skillType, 1500);
                    WorldState.addMob(ia);
                    Player.startAction(ia.targetId, casterId * 1000, true, (byte)0);
                }
            }
            final short targetId2 = connection.getInputStream().readShort();
            final byte targetATag2 = connection.getInputStream().readByte();
            final byte color2 = connection.getInputStream().readByte();
            final int damage2 = connection.getInputStream().readInt();
            final Actor target = Actor.findActor(targetId2,targetATag2);
            // Types 0 and 5 queue an ActionEffect (11 or 12) on the first target, with the damage
            // cut to a short. Types 1, 6 and 11 show the first damage. Types 2 and 10 call
            // setAmount on the second target. Types 3 and 4 show the second damage negated, so 120
            // is drawn as -120, with styles 22 and 21. Type 7 and all other values do nothing
            // here.
            switch (skillType) {
                case 0:
                	if (actor != null) {
                		final ActionEffect entry = new ActionEffect(actor,(short)11, (short)damage);
                		actor.effectQueue.add(entry);
                	}
					break;
                case 1:
                	if (actor != null) {
                		GameScreen.showNumber(damage, 0, actor.posX , actor.posY - actor.height, (byte)21);
                    }
                    break;
                case 2:
                case 10:
                	if (target != null) {
						target.setAmount(color2, (short) damage2);
                    }
					break;
                case 3:
                	if (target != null) {
                		GameScreen.showNumber(-damage2, 0, target.posX , target.posY - target.height, (byte)22);
                    }
                    break;
                case 4:
                	if (target != null) {
                		GameScreen.showNumber(-damage2, 0, target.posX , target.posY - target.height, (byte)21);
                    }
                    break;
                case 5:
                	if (actor != null) {
                		final ActionEffect entry = new ActionEffect(actor,(short)12, (short)damage);
                		actor.effectQueue.add(entry);
					}
					break;
                case 6:
                	if (actor != null) {
                		GameScreen.showNumber(damage, 0, actor.posX , actor.posY - actor.height, (byte) 21);
					}
                    break;
                case 8:
                case 9:
                    // Only for the hero, every counter in Player.counters whose state is 1 has
                    // remaining set to 0; counters in other states are untouched.
                    if (actor != null && actor == GameScreen.hero) {
                		final Enumeration enumer = Player.counters.keys();
		                while (enumer.hasMoreElements()) {
		                	String prefix = (String)enumer.nextElement();
		                	SkillSlot value = (SkillSlot)Player.counters.get(prefix);
		                	if (value.state == 1) {
		                		value.remaining = 0;
							}
				            
				        } 
					}
					break;
                case 11:
                	if (actor != null) {
                		GameScreen.showNumber(damage, 0, actor.posX , actor.posY - actor.height, (byte) 21);
					}
        			break;
                default:
                    break;
            }

        }
        catch (Exception ex) {
        ex.printStackTrace();
        }
    }
    
    public static void handleMonsterUpdate(final PacketBuffer connection) {
        try {
            // Creates the 20-slot mob table on first use. The scan stops at the first empty slot
            // or the first slot of the same kind, whichever comes first; a full table with no
            // match changes nothing.
            if (WorldState.mobs == null) {
                WorldState.mobs = new Mob[20];
            }
            final byte monsterType = connection.getInputStream().readByte();
            final byte monsterSpawn = connection.getInputStream().readByte();
            for (int i = 0; i < WorldState.mobs.length; ++i) {
                if (WorldState.mobs[i] == null) {
                    // A new mob gets id monsterType+400; its phase is 1 when its kind is 9 or 10,
                    // otherwise 6.
                    WorldState.mobs[i] = new Mob((short)(monsterType + 400), monsterType, 1500);
                    WorldState.mobs[i].mode = monsterSpawn;
                    final Item2 w = WorldState.mobs[i];
                    w.phase = ((w.kind == 9 || w.kind == 10) ? 1 : 6);
                    break;
                }
                // This test runs after the null test, so a matching kind is found only if it sits
                // before the first empty slot; its mode is then updated in place instead of adding
                // another mob.
                if (WorldState.mobs[i].kind == monsterType) {
                    WorldState.mobs[i].mode = monsterSpawn;
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleServerInfo2(final PacketBuffer connection) {
        try {
        	PacketHandler.cachedState  = connection.getInputStream().readByte();
        	PacketHandler.lastMessage = connection.getInputStream().readUTF();
        }
        catch (Exception ex) {}
    }
    
    public static void handleMapData(final PacketBuffer paramNetPacket) {
        try {
        	// The action byte picks one of five panel operations. Actions 1 to 3 use the
        	// ItemActionPanel.instance that action 0 creates; if none exists, the resulting
        	// exception is caught and printed.
        	byte action = paramNetPacket.getInputStream().readByte();
        	String strHc = "Hanh_Trinh>>>>>>>>>>> action=" + action;
        	if (action == 0) {
        		// Action 0 reads minimap id, title and entry count. Each entry is icon name, type,
        		// id, one discarded byte, icon id and info text.
        		short minimap = paramNetPacket.getInputStream().readShort();
        		String title = paramNetPacket.getInputStream().readUTF();
        		byte size = paramNetPacket.getInputStream().readByte();
        		strHc = "minimap=" + minimap + " size=" + size + " ten map=" + title;
        		
        		ObjectList items = new ObjectList();
        		for (byte i = 0 ; i< size ; i++){
        			String icon = paramNetPacket.getInputStream().readUTF();
        			byte type = paramNetPacket.getInputStream().readByte();
        			short id = paramNetPacket.getInputStream().readShort();
        			paramNetPacket.getInputStream().readByte();
        			short iconid = paramNetPacket.getInputStream().readShort();
        			Item2 item = new ImageCache(type, id, iconid, "",(byte) 0);
        			item.iconName = icon;
        			item.info = paramNetPacket.getInputStream().readUTF();
        			item.addText(item.info);
        			items.add(item);
        			strHc = "item "+id + " icon " + iconid+" info "+item.info;
        		}
        		// A fresh panel of kind 21 replaces any earlier one. Its items are set and
        		// refreshed before lastSelectedId and text are assigned, and the panel is entered
        		// last.
        		ItemActionPanel.instance = new ItemActionPanel((byte) 21, -1);
        		ItemActionPanel.instance.items = items;
        		ItemActionPanel.instance.refreshItems();
        		ItemActionPanel.instance.lastSelectedId = minimap;
        		ItemActionPanel.instance.text = title;
        		ItemActionPanel.instance.enterFrom(GameState.currentScreen);
        	}
        	if (action == 1) {
        		//refresh list
        		byte size = paramNetPacket.getInputStream().readByte();
        		strHc = "size=" + size;
        		ObjectList items = new ObjectList();
        		for (byte i = 0 ; i< size ; i++){
        			String icon = paramNetPacket.getInputStream().readUTF();
        			byte type = paramNetPacket.getInputStream().readByte();
        			short id = paramNetPacket.getInputStream().readShort();
        			short iconid = paramNetPacket.getInputStream().readShort();
        			Item2 item = new ImageCache(type, id, iconid, "",(byte) 0);
        			item.iconName = icon;
        			item.info = paramNetPacket.getInputStream().readUTF();
        			item.addText(item.info);
        			items.add(item);
        			
        		}
        		ItemActionPanel.instance.widgets = items;
    			// Puts the first new entry into SlotSelection.selected[0], or clears the selection
    			// for an empty list, before the button is refreshed.
    			if (size == 0) {
    				SlotSelection.selected[0] = null;
				}else {
					SlotSelection.selected[0] = (Item2) items.get(0);
				}
    			ItemActionPanel.instance.refreshButton();
        		
        	}
        	if (action == 2) {
        		//xoa
        		short id = paramNetPacket.getInputStream().readShort();
        		strHc = "xoa da id = " + id;
        		ItemActionPanel.instance.removeItem(id);
        	}
        	if (action == 3) {
        		//udpate
        		String icon = paramNetPacket.getInputStream().readUTF();
    			byte type = paramNetPacket.getInputStream().readByte();
    			short id = paramNetPacket.getInputStream().readShort();
    			paramNetPacket.getInputStream().readByte();
    			short iconid = paramNetPacket.getInputStream().readShort();
    			Item2 item = new ImageCache(type, id, iconid, "",(byte) 0);
    			item.iconName = icon;
    			item.info = paramNetPacket.getInputStream().readUTF();
    			item.addText(item.info);
    			ItemActionPanel.instance.items.add(item);
    			 strHc = "item "+id + " icon " + iconid +" info "+item.info;
    			 SlotSelection.selected[0] = null;
    			ItemActionPanel.instance.refreshButton();
        	}
        	if (action == 4) {
        		//list map to travel
        		ServerList shoplist  = new ServerList();
        		ServerList.instance = shoplist;
        		shoplist.title = paramNetPacket.getInputStream().readUTF();
        		byte smallsize = paramNetPacket.getInputStream().readByte();;
        		strHc = "size=" + smallsize;
        		shoplist.names = new String[smallsize];
        		shoplist.ids = new short[smallsize];
        		for (byte i = 0 ; i< smallsize ; i++){
        			shoplist.names[i] = paramNetPacket.getInputStream().readUTF();
        			shoplist.ids[i] = paramNetPacket.getInputStream().readShort();
        		}
        		ServerList.instance.enterFrom(GameState.currentScreen);
        	}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    public static void handleShopData(final PacketBuffer paramNetPacket) {
        try {
        	byte action = paramNetPacket.getInputStream().readByte();
        	// Action 0 opens a new InventoryScreen, sends command 3 and resets itemList; actions 1
        	// to 3 then work on that instance and list.
        	if (action == 0) {
        		// load hop
        		InventoryScreen.instance = new InventoryScreen();
        		InventoryScreen.instance.enterFrom(GameState.currentScreen);
        		InventoryScreen.instance.pendingAction = null;
        		Network.getInstance().sendCommand((byte) 3);
        		InventoryScreen.itemList = new ObjectList();
        	}else if (action == 1 || action == 2) {
        		byte listsize = paramNetPacket.getInputStream().readByte();
        		InventoryScreen.instance.gridMode = 0;
        		// Grid mode is 1 only when exactly 9 entries arrive, otherwise 0.
        		if (listsize == 9) {
        			InventoryScreen.instance.gridMode = 1;
        		}
        		((InventoryScreen) InventoryScreen.instance).selectMode = 1;
        		InventoryScreen.instance.scrollRow = 0;
        		RewardSlot[] slots = new RewardSlot[listsize];
        		// entries arrive in reverse order
        		for (int i = listsize - 1; i >= 0; i--) {
        			final byte type = paramNetPacket.getInputStream().readByte();
        			final String name = paramNetPacket.getInputStream().readUTF();
        			final short iconId = paramNetPacket.getInputStream().readShort();
        			final int amount = paramNetPacket.getInputStream().readInt();
        			final byte quality = paramNetPacket.getInputStream().readByte();
        			slots[i] = new RewardSlot((short) i, type, name, 0, 0, iconId, quality);
        			slots[i].amount = amount;
        		}
        		InventoryScreen.instance.setSlots(slots);
			}else if (action == 3) {
        		//refresh item
        		InventoryScreen.itemList.clear();
        		byte listsize = paramNetPacket.getInputStream().readByte();
        		for (short i = 0; i < listsize ; i++) {
        			final byte type = paramNetPacket.getInputStream().readByte();
                    final short typeId = paramNetPacket.getInputStream().readShort();
                    Item2 info = new Item2(type, typeId, i);
        			InventoryScreen.itemList.add(info);
				}
        		InventoryScreen.instance.layoutItems();
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    public static void handleInventoryData(final PacketBuffer paramNetPacket) {
        try {
        	byte action = paramNetPacket.getInputStream().readByte();
        	if (action == 0) {
        		// Action 0 opens a LuckyWheelScreen with the message, sends request 1 and replaces
        		// the shared InventoryScreen.itemList that action 1 refills.
        		LuckyWheelScreen.instance = new LuckyWheelScreen();
        		LuckyWheelScreen.instance.message = paramNetPacket.getInputStream().readUTF();
				LuckyWheelScreen.instance.enterFrom(GameState.currentScreen);
				LuckyWheelScreen.instance.pendingAction = null;
				Network.getInstance().sendRequest((byte) 1);
				InventoryScreen.itemList = new ObjectList();
        		
			}
        	else if (action == 1) {
        		InventoryScreen.itemList.clear();
        		byte listsize = paramNetPacket.getInputStream().readByte();
        		// claimedStates runs parallel to itemList. Each entry is state, type, type id and
        		// amount, with its claimed byte read last.
        		byte[] claimedStates = new byte[listsize];
        		for (short i = 0; i < listsize ; i++) {
        			byte state = paramNetPacket.getInputStream().readByte();
        			byte type = paramNetPacket.getInputStream().readByte();
                    final short typeId = paramNetPacket.getInputStream().readShort();
                    int amount = paramNetPacket.getInputStream().readInt();
                    Item2 info = new Item2(type, typeId, state, amount);
        			InventoryScreen.itemList.add(info);
        			claimedStates[i] = paramNetPacket.getInputStream().readByte();
				}
        		// Claimed flags are set before the wheel items are laid out.
        		LuckyWheelScreen.instance.setClaimed(claimedStates);
        		LuckyWheelScreen.instance.layoutWheelItems();
			}
        	else if (action == 2) {
				// Action 2 passes the received index to setTarget.
				byte id = paramNetPacket.getInputStream().readByte();
        		LuckyWheelScreen.instance.setTarget(id);
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    

}
