/*
 * Decodes incoming server messages from a PacketBuffer's input stream and applies them to client
 * game state or opens screens for them. Each receive method reads bytes, shorts, ints and UTF
 * strings in a fixed order, so that order must match exactly what the sender writes; one read too
 * many or too few shifts every later field. Many handlers first read a subtype byte and branch on
 * it. They then either replace shared static state (Images.objects, GameWorldScreen.self, the
 * Actor2 and Item tables, Game.player fields) or build a scene or screen and open it for
 * Game.player. Every decoding method catches Exception, so a bad message is printed or silently
 * dropped and does not reach the caller, and clears() resets the class's static fields.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Widget {
    
    /**
     * The only instance field; clears() does not reset it.
     */
    public PacketBuffer connection = null;
    /**
     * Static session fields from here down; clears() sets every one of them back to zero, false or
     * null.
     */
    public static byte state;
    public static boolean hasPending;
    private static short itemIndex;
    private static short lastId;
    private static short lastRequestId;
    public static int counter;

    private static byte[] scratchBuffer;
   
    
    public static short currentSourceId;
    public static ImageLoader[] entries;
    private static short lastResponseId;
    private static short pendingCount;
    public static byte kind;
    public static int count;
    public static byte flag;
    public static String playerName;
   
    
    /**
     * Layout: title UTF, room id UTF, signed item-count byte, then per item a level byte, name
     * UTF, price short, stack byte, power short and tier byte. The loop index becomes each
     * Projectile's id. A count byte of 128 or more reads as negative, so the array allocation
     * throws, the catch prints it, and no screen is shown.
     */
    public static void receiveRoomInfo(PacketBuffer cb1) {
    	try {
    		ItemGridScreen roomInfo = new ItemGridScreen();
    		String title = cb1.getInput().readUTF();
    		String roomId = cb1.getInput().readUTF();
    		int itemCount = cb1.getInput().readByte();
			Projectile[] items = new Projectile[itemCount];
			for(int i = 0; i < itemCount; i++) {
				byte level = cb1.getInput().readByte();
				String name = cb1.getInput().readUTF();
				short price = cb1.getInput().readShort();
				byte stackSize = cb1.getInput().readByte();
				items[i] = new Projectile((short) i, level, name, 0, 0, (short)price, (byte)stackSize);
				items[i].power = cb1.getInput().readShort();
				items[i].tier = cb1.getInput().readByte();
			}
    		// Mode 0 with no Item marks this as the info view, unlike the join view below.
    		roomInfo.setup((byte) 0, title, items, (byte)0, roomId, null);
    		Game.showScreen(roomInfo);
    	}catch(Exception c) {
    		c.printStackTrace();
    	}
    }
	
	/**
	 * Same item layout as receiveRoomInfo, followed by one extra short and icon byte that describe
	 * the room's own Item.
	 */
	public static void receiveRoomJoin(PacketBuffer cb1) {
    	try {
    		ItemGridScreen roomJoin = new ItemGridScreen();
    		String title = cb1.getInput().readUTF();
    		String roomId = cb1.getInput().readUTF();
    		int itemCount = cb1.getInput().readByte();
			Projectile[] items = new Projectile[itemCount];
			for(int i = 0; i < itemCount; i++) {
				byte level = cb1.getInput().readByte();
				String name = cb1.getInput().readUTF();
				short price = cb1.getInput().readShort();
				byte stackSize = cb1.getInput().readByte();
				items[i] = new Projectile((short) i, level, name, 0, 0, price, stackSize);
				items[i].power = cb1.getInput().readShort();
				items[i].tier = cb1.getInput().readByte();
			}
			// These trailing fields come after the whole item list, so the loop must consume
			// exactly itemCount records or they would be read from the wrong bytes.
			short kind = cb1.getInput().readShort();
			byte iconIndex = cb1.getInput().readByte();
			// The Item is built from the icon byte, a fixed -1 and the kind short, and takes the
			// room title as its name.
			Item itm = new Item(iconIndex, (short) -1, kind);
			itm.name = title;
    		roomJoin.setup((byte) 1, title, items, (byte)0, roomId, itm);
    		Game.showScreenWithItem(roomJoin);
    	}catch(Exception c) {
    		c.printStackTrace();
    	}
    }
	
	/**
	 * Passes straight through to GameMidlet.shutdown().
	 */
	public static void shutdown() {
    	GameMidlet.shutdown();
    }
	
    /**
     * Layout: count byte, then per entry a name UTF, y short and score int. The new list is filled
     * completely before it replaces Images.objects. A read failure inside the loop jumps to the
     * catch, so the old list is left untouched.
     */
    public static void receiveItemList(PacketBuffer cb1) {
        try {
        	
            final ObjectList bg1 = new ObjectList();
            int k = cb1.getInput().readByte();
            for (int i = 0; i < k; ++i) {
                final Perms ai1 = new Perms();
                ai1.name = cb1.getInput().readUTF();
                ai1.y = cb1.getInput().readShort();
                ai1.score = cb1.getInput().readInt();
                bg1.add(ai1);
            }
            // The old list is emptied before the reference is swapped, so any other holder of that
            // list sees it cleared.
            Images.objects.clear();
            Images.objects = bg1;
        }
        catch (Exception ex) {}
    }
    
    /**
     * GameWorldScreen.self is replaced before any field is read, so a failure partway through
     * leaves a partly filled Perms in place. The fields read in order are x, y, name, guild, rank,
     * kind, flags and exp.
     */
    public static void receiveShipStats(PacketBuffer cb1) {
        try {
        	GameWorldScreen.self = new Perms();
        	GameWorldScreen.self.x = cb1.getInput().readShort();
        	GameWorldScreen.self.y = cb1.getInput().readShort();
            GameWorldScreen.self.name = cb1.getInput().readUTF();
            GameWorldScreen.self.guild = cb1.getInput().readUTF();
            GameWorldScreen.self.rank = cb1.getInput().readShort();
            GameWorldScreen.self.kind = cb1.getInput().readByte();
            GameWorldScreen.self.flags = cb1.getInput().readByte();
            GameWorldScreen.self.exp = cb1.getInput().readInt();
        }
        catch (Exception ex) {}
    }
    
    /**
     * The id short and type byte select the actor. For a missing or inactive actor the method
     * returns before reading the facing, frame and state bytes, so those are left unread.
     */
    public static void applyUnitStatus(final PacketBuffer cb1) {
        try {
        	final int id = cb1.getInput().readShort();
        	byte type = cb1.getInput().readByte();
        	final Actor2 wave = Actor2.findActor(id, type);
            if (wave == null || wave.isInactive()) {
                return;
            }
            wave.facing = cb1.getInput().readByte();
            wave.frame = cb1.getInput().readByte();
            wave.state = cb1.getInput().readByte();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Layout: count byte, then per record an id short, hp short, flags byte and element-mask
     * short. The lookup always uses type 0.
     */
    public static void applyUnitUpdates(final PacketBuffer cb1) {
        try {
            int k = cb1.getInput().readByte();
            for (int i = 0; i < k; ++i) {
                final int n = cb1.getInput().readShort();
                final byte legs = 0;
                final Actor2 a1 = Actor2.findActor(n, legs);
                // All three fields are read even when no actor matched, so the next record stays
                // aligned.
                final short hp = cb1.getInput().readShort();
                final byte flags = cb1.getInput().readByte();
                final short elementMask = cb1.getInput().readShort();
                if (a1 != null) {
                    a1.setStatus(hp, flags, elementMask);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads and discards one UTF field.
     */
    public static void skipUtfField(final PacketBuffer cb1) {
        try {
            cb1.getInput().readUTF();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads and discards one byte field.
     */
    public static void skipByteField(final PacketBuffer cb1) {
        try {
            cb1.getInput().readByte();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Kind 1 patches the current ChatScene and kind 0 rebuilds it; any other kind reads nothing
     * more. Kind 1 expects ChatScene.instance to exist from an earlier kind 0 message, otherwise
     * the call throws and the catch prints it.
     */
    public static void receiveCardDeck(final PacketBuffer cb1) {
        try {
            byte kind = cb1.getInput().readByte();
            switch(kind) {
            case 1: {
            	final byte slotStart = cb1.getInput().readByte();
                // Java evaluates arguments left to right, so the short and the two ints are read
                // in the order they appear here.
                ChatScene.instance.applyUpdate(slotStart, cb1.getInput().readShort(), cb1.getInput().readInt(),cb1.getInput().readInt());

                break;
            }
            case 0: {
            	final byte slotCount = cb1.getInput().readByte();
            	final ObjectList deck = new ObjectList();
	                for(int i = 0; i < slotCount; ++i) {
	               	Friend slot = null;
	               	// Per slot: flags byte, three ints (attack, defense, speed), avatar byte, name
	               	// UTF, max HP and MP shorts, map byte and team byte.
	               	byte flags = cb1.getInput().readByte();
	               	slot = new Friend(flags);
					int attack = cb1.getInput().readInt();
					int defense = cb1.getInput().readInt();	
					int speed = cb1.getInput().readInt();	
					byte avatarId = cb1.getInput().readByte();
					String name = cb1.getInput().readUTF();
					short maxHp = cb1.getInput().readShort();
					short maxMp = cb1.getInput().readShort();
					byte mapId = cb1.getInput().readByte();
					byte teamId = cb1.getInput().readByte();
	               	// The three ints go into Entry fields in reverse of their read order: speed to
	               	// lineGap, defense to padding, attack to index.
	               	slot.entry = new Entry(name, avatarId, maxHp, maxMp, mapId);
					slot.entry.lineGap = speed;
	               	slot.entry.padding = defense;
					slot.entry.index = attack;
					slot.role = teamId;
	               	deck.add(slot);
	                }
	                ChatScene.instance = new ChatScene(deck);
	               	ChatScene.instance.open(Game.player);
            }
            
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    /**
     * Type 2 applies a team byte to the existing GroupScene, and type 0 builds a new one; any
     * other type reads nothing more.
     */
    public static void receiveCardGroups(final PacketBuffer cb1) {
        try {
        	byte type = cb1.getInput().readByte();
	          switch(type) {
	          case 2: {
	        	  byte team = cb1.getInput().readByte();
	          GroupScene.instance.applyMode(team);
	          break;
	          }
	          case 0: {
				  final int mode = cb1.getInput().readInt();
				
			
            // Per group: icon byte, attack int, level byte and a short kv. Then come kv nested
            // entries, each a name UTF, type byte, hp and mp shorts and an armor byte.
            final byte count = cb1.getInput().readByte();
           	final ObjectList groups = new ObjectList();
                for(int i = 0; i < count; ++i) {
               	Friend entry = null;
               	byte iconId = cb1.getInput().readByte();
               	entry = new Friend(iconId);
               	int attack = cb1.getInput().readInt();
				byte level = cb1.getInput().readByte();
				short kv = cb1.getInput().readShort(); 
               	entry.skillInfo = new SkillInfo2(attack, level, kv);
				ObjectList items = new ObjectList();
                // kv serves both as a SkillInfo2 argument and as the nested loop count, so the
                // sender's value must equal the number of nested entries that follow.
                for(int j = 0; j < kv; ++j) {
               	String name = cb1.getInput().readUTF();
				
				byte typeId = cb1.getInput().readByte();
				
				
				short hp = cb1.getInput().readShort();
				short mp = cb1.getInput().readShort();
				byte armor =  cb1.getInput().readByte();
				Entry item = new Entry(name, typeId, hp, mp, armor); 
				items.add(item);
				}
               	entry.skillInfo.items = items;
               	groups.add(entry);
               }
               GroupScene.instance = new GroupScene(groups, mode);
               GroupScene.instance.open(Game.player);
          }
	          }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
   
    
    /**
     * Subtypes 0 and 3 open an ObjectScreen list, subtypes 1, 4 and 5 open a single ObjectPanel,
     * and others read only the subtype byte. Both list cases start with a short count and read
     * each entry through readUnitEntry.
     */
    public final void receiveMapUpdate(final PacketBuffer cb1) {
        try {  
        	
        byte subtype = cb1.getInput().readByte();
        final ObjectList bg1 = new ObjectList();
        switch (subtype) {
            case 0: {
                int k = cb1.getInput().readShort();
                Friend ai1 = null;
                for (int i = 0; i < k; ++i) {
                	ai1 = readUnitEntry(cb1);
                	// Subtype 0 adds one slot byte after each shared entry.
                	ai1.slot = cb1.getInput().readByte();
                	if (ai1 != null) {
                        bg1.add(ai1);
                    }
                }
                ObjectScreen.instance = new ObjectScreen(subtype, bg1);		
	            ObjectScreen.instance.open(Game.player);
	            // loading is cleared only after open(), once the list has been handed to the
	            // screen.
	            ObjectScreen.instance.loading = false;
                break;
            }
	      case 5:
	      case 1:
	      case 4: {
                // This inner catch prints a failure in these subtypes and still reaches the break.
                try {
                    short k = cb1.getInput().readShort();
                    // The leading short is the Friend constructor argument. After that: actor name
                    // UTF, id int, level short, hp short and max HP short.
                    final Friend ai1 = new Friend(k);
                    ai1.actor = new Actor2();
                    ai1.actor.name = cb1.getInput().readUTF();
                    ai1.actor.id = cb1.getInput().readInt();
                    ai1.actor.level = cb1.getInput().readShort();
                    int hp = cb1.getInput().readShort();
                    int maxHp = cb1.getInput().readShort();
                    // k is reused as the stat count. Example: count 6 with shorts
                    // 10,20,30,40,50,60 gives luck 10, attack 20, defense 40, speed 60, and the
                    // values at indices 2 and 4 are not used. A count below 6 throws here, and the
                    // inner catch leaves no panel open.
                    k = cb1.getInput().readByte();
                    final short[] stats = new short[k];
                    for (int i = 0; i < k; ++i) {
                        stats[i] = cb1.getInput().readShort();
                    }
                    final short 
                    	attack = stats[1]; 
                    final short defense = stats[3];
                    final short speed = stats[5];
                    final short luck = stats[0];
		            final short maxxHp = (short) maxHp;
		            final short hpp = (short) hp;
		            
                    if(ai1.actor == null) {
                    	ai1.actor = new Actor2();
                    }
                    ai1.actor.setCurrentHp(hpp);
	                ai1.actor.setMaxHp(maxxHp);
        	        ai1.actor.attack =  attack;
        	        ai1.actor.defense = defense;
        	        ai1.actor.speed = speed;
        	        ai1.actor.luck = luck;
        	        
        	         // Subtypes 4 and 5 carry one more byte, stored in level. Subtype 5 then adds
        	         // a last byte, stored in rank.
        	         if(subtype == 4 || subtype == 5) {
		  	          byte skillCount = cb1.getInput().readByte();
		  	         ai1.level = skillCount;
		            }
		  	          if(subtype == 5) {
			  	          byte statusCount = cb1.getInput().readByte();				     
			  	        ai1.rank = statusCount;
	                 	}
		             ObjectPanel.instance = new ObjectPanel(subtype, ai1);		
		             ObjectPanel.instance.open(Game.player);
		             
					} catch (Exception e) { 
						e.printStackTrace();
					} 
		 break; 
		 }	
	      case 3: {
                int k = cb1.getInput().readShort();
                Friend ai1 = null;
                for (int i = 0; i < k; ++i) {
                	ai1 = readUnitEntry(cb1);
                	// Subtype 3 adds a label UTF, level byte and rank byte after each shared
                	// entry.
                	ai1.label = cb1.getInput().readUTF();
                	ai1.level = cb1.getInput().readByte();
                	ai1.rank = cb1.getInput().readByte();
                	if (ai1 != null) {
                        bg1.add(ai1);
                    }
                }
                ObjectScreen.instance = new ObjectScreen(subtype, bg1);		
	            ObjectScreen.instance.open(Game.player);
	            ObjectScreen.instance.loading = false;
                break;
            }
        }
        }
        catch(Exception e) { 
			e.printStackTrace();
		} 
        return;
    }

    /**
     * Shared entry layout for list subtypes: flags short, name UTF, actor id int, actor name UTF,
     * then level, agility, magic and attack shorts. If the first read fails it returns null. A
     * later failure returns the partly filled entry.
     */
    private static Friend readUnitEntry(final PacketBuffer cb1) {
    	Friend ai1 = null;
        try {
			short flags = cb1.getInput().readShort();
            final Friend Friend = new Friend(flags);
            ai1 = Friend;
            ai1.name = cb1.getInput().readUTF();
            // compareTo returning 0 means the names are equal, which marks the entry as the local
            // hero.
            if(ai1.name.compareTo(GameWorldScreen.hero.name) == 0)
            	ai1.isSelf = true;
            
            if(ai1.actor == null) {
            	ai1.actor = new Actor2();
            }
            ai1.actor.id = cb1.getInput().readInt();
            ai1.actor.name = cb1.getInput().readUTF();
            ai1.actor.level = cb1.getInput().readShort();
            final int agility = cb1.getInput().readShort();
            final int magic = cb1.getInput().readShort();
            final int attack =  cb1.getInput().readShort(); 
            if(ai1.actor == null) {
            	ai1.actor = new Actor2();
            }
            ai1.actor.agility = (short) agility;
            ai1.actor.magic = (short) magic;
            ai1.actor.attack = (short) attack;
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        return ai1;
    }
    
    
    
    /**
     * A selector byte picks which tables to replace. Each table is sent as a short length followed
     * by that many shorts. A selector not listed reads nothing more.
     */
    public static void receiveShortArrays(final PacketBuffer cb1) {
        try {
            switch (cb1.getInput().readByte()) {
                case 3: {
                    final int k = cb1.getInput().readShort();
                    // A zero or negative length keeps the previous tableE; the same guard applies
                    // to tableA under selector 0.
                    if (k > 0) {
                        Actor2.tableE = new short[k];
                        for (int i = 0; i < k; ++i) {
                            Actor2.tableE[i] = (short)cb1.getInput().readShort();
                        }
                        break;
                    }
                    break;
                }
                case 2: {
                    int k = cb1.getInput().readShort();
                    // Each table is assigned before it is filled, so a failure mid-read leaves a
                    // partly filled table in place. Selector 2 sends B, C and D back to back and
                    // selector 1 sends Item F and G.
                    Actor2.tableB = new short[k];
                    for (int i = 0; i < k; ++i) {
                        Actor2.tableB[i] = (short)cb1.getInput().readShort();
                    }
                    k = cb1.getInput().readShort();
                    Actor2.tableC = new short[k];
                    for (int i = 0; i < k; ++i) {
                        Actor2.tableC[i] = (short)cb1.getInput().readShort();
                    }
                    k = cb1.getInput().readShort();
                    Actor2.tableD = new short[k];
                    for (int i = 0; i < k; ++i) {
                        Actor2.tableD[i] = (short)cb1.getInput().readShort();
                    }
                    break;
                }
                case 1: {
                    int k = cb1.getInput().readShort();
                    Item.tableF = new short[k];
                    for (int i = 0; i < k; ++i) {
                        Item.tableF[i] = (short)cb1.getInput().readShort();
                    }
                    k = cb1.getInput().readShort();
                    Item.tableG = new short[k];
                    for (int i = 0; i < k; ++i) {
                        Item.tableG[i] = (short)cb1.getInput().readShort();
                    }
                    break;
                }
                case 0: {
                    final int k = cb1.getInput().readShort();
                    if (k > 0) {
                        Actor2.tableA = new short[k];
                        for (int i = 0; i < k; ++i) {
                            Actor2.tableA[i] = (short)cb1.getInput().readShort();
                        }
                        break;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Subtype 0 carries hp, max hp, mp and max mp shorts followed by exp as an int; subtype 1
     * carries nothing more.
     */
    public static void receivePlayerStats(final PacketBuffer cb1) {
    	
        try {
            switch (cb1.getInput().readByte()) {
                case 0: {
                    
                    // dead is reset first so that a later packet with non-zero MP clears an
                    // earlier dead state.
                    Game.player.dead = false;
                    Game.player.hp = cb1.getInput().readShort();
                    Game.player.maxHp = cb1.getInput().readShort();
                    Game.player.mp = cb1.getInput().readShort();
                    Game.player.maxMp = cb1.getInput().readShort();
                    Game.player.exp = cb1.getInput().readInt();
                
                    // Example: mp 0 with maxMp 0 marks the player dead, while mp 0 with maxMp 50
                    // does not.
                    if(Game.player.mp == 0 && Game.player.maxMp == 0)
                    	Game.player.dead = true;
                    
		            
                    break;
                }
                case 1: {
                    
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Subtype 0 hands everything that remains to EffectAnimation, subtype 1 updates an actor's
     * state and subtype 2 sets an actor's target.
     */
    public static void receiveDataBlock(final PacketBuffer cb1) {
        try {
            switch (cb1.getInput().readByte()) {
                case 0: {
                    // available() sizes the block, so this payload takes all remaining input and
                    // has to be the last thing in the message.
                    final byte[] data = new byte[cb1.getInput().available()];
                    cb1.getInput().read(data);
                    EffectAnimation.decodeEntry(data);
                    break;
                }
                case 1: {    
                	// All five fields are read before the lookup, so nothing is left unread when
                	// no player matches.
                	short actorId = cb1.getInput().readShort();
                	short targetId = cb1.getInput().readShort();           	
                	int skillId = cb1.getInput().readInt();
                	byte type = cb1.getInput().readByte();
                	byte stunned = cb1.getInput().readByte();
                	final Actor2 actor = GameWorldScreen.findPlayerById(actorId);
                    if(actor != null)
                    	actor.updateState(targetId, skillId, type, stunned);
                    break;
                }
                case 2: {
                    final short id = cb1.getInput().readShort();
                    final short drawType = cb1.getInput().readShort();
                    final Actor2 a1 = GameWorldScreen.findPlayerById(id);
                    if (a1 != null) {
                        a1.setTarget(drawType);
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Resets only the static fields, each to zero, false or null; the arrays and the name are
     * released rather than emptied.
     */
    public static void clears() {
        state = 0;
        hasPending = false;
        itemIndex = 0;
        lastId = 0;
        lastRequestId = 0;
        counter = 0;
        scratchBuffer = null;
        currentSourceId = 0;
        entries = null;
        lastResponseId = 0;
        pendingCount = 0;
        kind = 0;
        count = 0;
        flag = 0;
        playerName = null;
    }
}
