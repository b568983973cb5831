/*
 * Decodes three kinds of server message from a PacketBuffer into client state. loadDefinitions
 * reads a count-prefixed batch of actor records, builds a Monster for each and registers it with
 * GameWorldScreen. handleEntityAction reads a fixed header naming an action and an actor, then
 * moves that actor, plays effects on it or on many players, or switches screens. openWindow reads
 * a typed list of entries, tags each with a price or status line, and rebuilds Game.tabScreen
 * around the list. Fields are read in strict wire order, and any exception is printed, dropping
 * the rest of that message while keeping what was already added.
 */
package unnamed;

public final class PacketHandler extends BasePacketHandler
{
	public static void loadDefinitions( PacketBuffer packet )
	{
		// Dead players are removed before any record is read, so the new batch is added after that
		// cleanup rather than pruned by it.
		GameWorldScreen.removeDeadPlayers();
		try
		{
			// The count is a signed byte, so a wire value above 127 reads as negative and the loop
			// adds nothing.
			final byte count = packet.input().readByte();
			// Works as a once-per-batch flag for the flush further down.
			int flushed = 0;
			for ( int i = 0; i < count; ++i )
			{
				final short index = packet.input().readShort();
				final String label = packet.input().readUTF();
				final String description = packet.input().readUTF();
				final String reason = packet.input().readUTF();
				final short param0 = packet.input().readShort();
				final short size = packet.input().readShort();
				final byte character = packet.input().readByte();
				final byte effect = packet.input().readByte();
				final byte value0 = packet.input().readByte();
				final byte range = packet.input().readByte();
				final byte hasEquipment = packet.input().readByte();
				// The record's remaining fields are set directly after construction; the equipment
				// flag also decides which trailing layout follows below.
				final Monster actor = new Monster( label, description, index, param0, size, value0, range, hasEquipment );
				actor.kind = character;
				actor.description = reason;
				actor.flags = effect;
				// A nonzero flag means two offset shorts, a slot count and the slot list follow;
				// zero means only a state byte and a heading byte follow.
				if ( hasEquipment != 0 )
				{
					final short offsetX = packet.input().readShort();
					actor.setOffsetX( offsetX );
					final short offsetY = packet.input().readShort();
					actor.setOffsetY( offsetY );
					// Size is fixed here rather than read from the record, and only the height
					// changes, to 100, when Config.quality is 4.
					actor.width = 52;
					actor.height = 26;
					if ( Config.quality == 4 )
					{
						actor.height = 100;
					}
					// A negative slot count makes the array allocation throw, which the catch
					// below turns into abandoning the rest of the batch.
					final byte slotCount = packet.input().readByte();
					final short[] equipIds = new short[slotCount];
					// Every slot starts at -1, so a slot whose marker is not 1 keeps -1 and
					// consumes only its one marker byte.
					for ( int j = 0; j < equipIds.length; j++ )
					{
						equipIds[j] = -1;
					}
					// a slot only carries an id when its marker byte is 1
					for ( int j = 0; j < slotCount; j++ )
					{
						final byte b = packet.input().readByte();
						if ( b == 1 )
						{
							equipIds[j] = packet.input().readShort();
						}
					}
					actor.setEquipIds( equipIds );
				}
				else
				{
					final byte state = packet.input().readByte();
					final byte heading = packet.input().readByte();
					actor.setState( state, heading );
				}
				// The flags are set before addPlayer so the actor enters the world already in its
				// final state, and refresh runs after it is registered.
				actor.active = false;
				actor.ready = true;
				GameWorldScreen.addPlayer( actor );
				actor.refresh();
				// The flush happens at most once, right after the first record whose kind is 98;
				// with kinds 5, 98, 98 it runs only after the second record.
				if ( character != 98 || flushed != 0 )
				{
					continue;
				}
				Messenger.getInstance().flush();
				flushed = 1;
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public final void handleEntityAction( final PacketBuffer msg )
	{
		try
		{
			// The six header bytes are read before the actor lookup so that the per-action fields
			// read later in the switch line up, whatever the lookup returns.
			final byte action = msg.input().readByte();
			final short key = msg.input().readShort();
			final byte characterId = msg.input().readByte();
			final short duration = msg.input().readShort();
			Actor actor;
			// actions 16 to 18 address all players and need no actor
			if ( ( actor = Actor.findActor( key, characterId ) ) == null || actor.isDead() )
			{
				// For any other action with a missing or dead actor the method returns here and
				// the message's remaining per-action fields are not read.
				if ( action < 16 || action > 18 )
				{
					return;
				}
			}

			// Codes outside 0 to 24 match no case and the message is ignored.
			switch ( action )
			{
				case 0:
				{
					// The extra work applies only when the acting actor is the local player;
					// effect 28 below plays for any actor.
					if ( actor == GameWorldScreen.playerData )
					{
						// At most one command is queued: lastLevel 13 is checked first, and mapId
						// 20 only when it is not 13.
						if ( GameWorldScreen.lastLevel == 13 )
						{
							GameWorldScreen.queueCommand( 13, 0 );
						}
						else if ( GameWorldScreen.playerData.mapId == 20 )
						{
							GameWorldScreen.queueCommand( 19, 0 );
						}
						// Items of category 3 whose flagG equals the player's current mapId get
						// every label on layer kindA switched to type 4.
						for ( int i = 0; i < LocalPlayer.inventory.size(); ++i )
						{
							final Item item;
							if ( ( item = (Item)LocalPlayer.inventory.get( i ) ).category == 3 && item.flagG == GameWorldScreen.playerData.mapId )
							{
								for ( int j = 0; j < item.labels.size(); ++j )
								{
									final Label label;
									if ( ( label = (Label)item.labels.get( j ) ).layer == Label.kindA )
									{
										label.type = 4;
									}
								}
							}
						}
					}
					GameWorldScreen.addLongEffect( (short)28, 0, actor.posX, actor.posY, actor.depth, actor.state, (byte)actor.group, actor );
					break;
				}
				case 1:
				{
					// The mode screen is entered only for the local player and only while the game
					// is in its main or tab state.
					if ( actor == GameWorldScreen.playerData && ( Game.currentState == Game.stateMain || Game.currentState == Game.tabScreen ) )
					{
						Game.modeScreen.enter();
					}
					actor.playAction( (byte)3, (short)165, (short)0 );
					break;
				}
				case 2:
				{
					// Coordinates arrive in grid units and are scaled by 24, so 5 becomes 120; the
					// product is narrowed to short, so results above 32767 wrap.
					final short newX = (short)( msg.input().readShort() * 24 );
					final short newY = (short)( msg.input().readShort() * 24 );
					// The position is set before playAction so the action starts at the new
					// location.
					actor.posX = newX;
					actor.posY = newY;
					actor.playAction( (byte)3, (short)17, duration );
					break;
				}
				case 3:
				{
					if ( actor != null )
					{
						GameWorldScreen.addLongEffect( (short)46, 0, actor.posX, actor.posY, actor.depth, actor.state, (byte)actor.group, actor );
						break;
					}
					break;
				}
				case 4:
				{
					// The target's key and character id occupy the two slots that other calls fill
					// with depth and state.
					final short targetKey = msg.input().readShort();
					final byte targetCharacter = msg.input().readByte();
					GameWorldScreen.addTimedEffect( (short)96, 0, actor.posX, actor.posY, targetKey, targetCharacter, (byte)actor.group, actor, duration );
					break;
				}
				case 5:
				{
					final short targetKey = msg.input().readShort();
					final byte targetCharacter = msg.input().readByte();
					GameWorldScreen.addTimedEffect( (short)97, 0, actor.posX, actor.posY, targetKey, targetCharacter, (byte)actor.group, actor, duration );
					break;
				}
				case 6:
				{
					final short otherKey = msg.input().readShort();
					final byte otherCharacter = msg.input().readByte();
					final Actor other;
					// The effect is placed at the other actor's position but owned by the acting
					// actor, and the actor is reset whether or not the other was found.
					if ( ( other = Actor.findActor( otherKey, otherCharacter ) ) != null )
					{
						GameWorldScreen.addLongEffect( (short)101, 0, other.posX, other.posY, other.depth, other.state, (byte)0, actor );
					}
					actor.reset();
					break;
				}
				case 7:
				{
					GameWorldScreen.addLongEffect( (short)101, 0, actor.posX, actor.posY, actor.depth, actor.state, (byte)0, actor );
					break;
				}
				case 8:
				{
					// An extra byte from the message selects the effect's variant.
					GameWorldScreen.addLongEffect( (short)104, msg.input().readByte(), actor.posX, actor.posY, actor.depth, actor.state, (byte)0, actor );
					break;
				}
				case 9:
				{
					GameWorldScreen.addLongEffect( (short)105, msg.input().readByte(), actor.posX, actor.posY, actor.depth, actor.state, (byte)0, actor );
					break;
				}
				case 10:
				{
					GameWorldScreen.addLongEffect( (short)106, 0, actor.posX, actor.posY, actor.depth, actor.state, (byte)0, actor );
					break;
				}
				case 11:
				{
					GameWorldScreen.addMidEffect( (short)115, 0, actor.posX, actor.posY, 0, (byte)0, actor );
					break;
				}
				case 12:
				{
					final short targetKey = msg.input().readShort();
					final byte targetCharacter = msg.input().readByte();
					final byte b = 0;
					// Seven effect codes map in order to variants 0 to 6; any other code keeps 0,
					// so 193 gives 3 and 200 gives 0.
					final short effectCode = msg.input().readShort();
					int variant = 0;
					if ( effectCode == 180 )
					{
						variant = 0;
					}
					else if ( effectCode == 181 )
					{
						variant = 1;
					}
					else if ( effectCode == 182 )
					{
						variant = 2;
					}
					else if ( effectCode == 193 )
					{
						variant = 3;
					}
					else if ( effectCode == 233 )
					{
						variant = 4;
					}
					else if ( effectCode == 234 )
					{
						variant = 5;
					}
					else if ( effectCode == 235 )
					{
						variant = 6;
					}
					// The trailing byte passed here is the constant 0 held in b.
					GameWorldScreen.addLongEffect( (short)127, variant, actor.posX, actor.posY, targetKey, targetCharacter, (byte)b, actor );
					break;
				}
				case 13:
				{
					final short targetKey = msg.input().readShort();
					final byte targetCharacter = msg.input().readByte();
					final byte b = 0;
					// Same mapping as action 12 shifted by 10: 234 gives 15 and any unlisted code
					// keeps 10.
					final short effectCode = msg.input().readShort();
					int variant = 10;
					if ( effectCode == 180 )
					{
						variant = 10;
					}
					else if ( effectCode == 181 )
					{
						variant = 11;
					}
					else if ( effectCode == 182 )
					{
						variant = 12;
					}
					else if ( effectCode == 193 )
					{
						variant = 13;
					}
					else if ( effectCode == 233 )
					{
						variant = 14;
					}
					else if ( effectCode == 234 )
					{
						variant = 15;
					}
					else if ( effectCode == 235 )
					{
						variant = 16;
					}
					GameWorldScreen.addLongEffect( (short)127, variant, actor.posX, actor.posY, targetKey, targetCharacter, (byte)b, actor );
					break;
				}
				case 14:
				{
					// Unlike actions 4 and 5, this passes the acting actor's own key and character
					// id in the target slots.
					GameWorldScreen.addTimedEffect( (short)130, 0, actor.posX, actor.posY, key, characterId, (byte)0, actor, duration );
					break;
				}
				case 15:
				{
					GameWorldScreen.addTimedEffect( (short)131, 0, actor.posX, actor.posY, key, characterId, (byte)0, actor, duration );
					break;
				}
				case 16:
				{
					// Selects every player in state 0 whose target is null or has an id different
					// from targetId; each gets effect 1 and visual 149 for the same duration.
					final short targetId = msg.input().readShort();
					for ( int i = 0; i < GameWorldScreen.players.size(); ++i )
					{
						final Actor player;
						if ( ( player = (Actor)GameWorldScreen.players.get( i ) ).state == 0 && ( player.target == null || targetId != player.target.id ) )
						{
							player.applyEffect( (short)1, duration );
							GameWorldScreen.addTimedEffect( (short)149, 0, player.posX, player.posY, player.depth, player.state, (byte)0, player, duration );
						}
					}
					break;
				}
				case 17:
				{
					final short targetId = msg.input().readShort();
					for ( int i = 0; i < GameWorldScreen.players.size(); ++i )
					{
						final Actor player;
						if ( ( player = (Actor)GameWorldScreen.players.get( i ) ).state == 0 && ( player.target == null || player.target.id != targetId ) )
						{
							GameWorldScreen.addTimedEffect( (short)151, 0, player.posX, player.posY, player.depth, player.state, (byte)0, player, duration );
							// The second effect lasts a tenth of the duration with integer
							// division, so 95 gives 9.
							GameWorldScreen.addTimedEffect( (short)150, 0, player.posX, player.posY, player.depth, player.state, (byte)0, player, duration / 10 );
						}
					}
					break;
				}
				case 18:
				{
					final short targetId = msg.input().readShort();
					for ( int i = 0; i < GameWorldScreen.players.size(); ++i )
					{
						final Actor player;
						// The inverse of actions 16 and 17: only players in state 0 whose target
						// id equals targetId are affected.
						if ( ( player = (Actor)GameWorldScreen.players.get( i ) ).state == 0 && player.target != null && player.target.id == targetId )
						{
							GameWorldScreen.addTimedEffect( (short)151, 1, player.posX, player.posY, player.depth, player.state, (byte)0, player, duration );
							player.applyEffect( (short)11, duration );
						}
					}
					break;
				}
				case 19:
				{
					// The blast is offset from posY by half the actor's width, so a width of 52
					// shifts it by 26.
					GameWorldScreen.createBlastEffect( (short)80, 0, actor.posX, actor.posY - actor.width / 2, (byte)0, null );
					GameWorldScreen.addTimedEffect( (short)152, 0, actor.posX, actor.posY, key, characterId, (byte)0, actor, duration / 10 );
					break;
				}
				case 20:
				{
					// Unlike action 1, the mode screen is entered for any actor, not only the
					// local player.
					if ( Game.currentState == Game.stateMain || Game.currentState == Game.tabScreen )
					{
						Game.modeScreen.enter();
					}
					GameWorldScreen.addLongEffect( (short)153, 0, actor.posX, actor.posY, actor.depth, actor.state, (byte)0, actor );
					break;
				}
				case 21:
				{
					GameWorldScreen.addTimedEffect( (short)156, 0, actor.posX, actor.posY, actor.depth, actor.state, (byte)0, actor, duration );
					break;
				}
				case 22:
				{
					GameWorldScreen.addLongEffect( (short)159, 0, actor.posX, actor.posY, actor.depth, actor.state, (byte)actor.group, actor );
					break;
				}
				case 23:
				{
					if ( Game.currentState == Game.stateMain || Game.currentState == Game.tabScreen )
					{
						Game.modeScreen.enter();
					}
					GameWorldScreen.addLongEffect( (short)158, 0, actor.posX, actor.posY, actor.depth, actor.state, (byte)0, actor );
					break;
				}
				case 24:
				{
					// The effect is drawn 2 units off the actor's posY.
					GameWorldScreen.addLongEffect( (short)162, 0, actor.posX, actor.posY - 2, actor.depth, actor.state, (byte)0, actor );
					break;
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public final void openWindow( final PacketBuffer packet )
	{
		try
		{
			// The header is window type, title, list type and entry count; the list type decides
			// how each of the count entries is laid out on the wire.
			final byte windowType = packet.input().readByte();
			final String title = packet.input().readUTF();
			final byte listType = packet.input().readByte();
			final short count = packet.input().readShort();
			// An unrecognised list type leaves this list empty, yet the window is still built
			// below.
			final ObjectList vector = new ObjectList();
			if ( listType == 4 || listType == 8 )
			{
				for ( int i = 0; i < count; ++i )
				{
					final Item item;
					if ( ( item = readEntity( packet, true, listType ) ) != null )
					{
						// Price rule used by most list types: primary currency when amount is
						// above 0, otherwise secondary currency when flagF is above 0, otherwise
						// no price line.
						if ( item.amount > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.amount ).append( " " ).append( Strings.primaryCurrency ).toString(), (byte)5 );
						}
						else if ( item.flagF > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.flagF ).append( " " ).append( Strings.secondaryCurrency ).toString(), (byte)5 );
						}
						vector.add( item );
					}
				}
			}
			else if ( listType == 3 )
			{
				for ( int i = 0; i < count; ++i )
				{
					final Item item = readDescriptorItem( packet );
					// Currency and price are read even when the descriptor gives null, which keeps
					// later entries aligned; currency 0 shows the primary label and any other
					// value the secondary.
					final byte currency = packet.input().readByte();
					final int price = packet.input().readInt();
					if ( item != null )
					{
						item.amount = price;
						item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.amount ).append( " " ).append( ( currency == 0 ) ? Strings.primaryCurrency : Strings.secondaryCurrency ).toString(), (byte)5 );
						vector.add( item );
					}
				}
			}
			else if ( listType == 7 )
			{
				for ( int i = 0; i < count; ++i )
				{
					final Item item;
					if ( ( item = readEquipment( packet, true ) ) != null )
					{
						if ( item.amount > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.amount ).append( " " ).append( Strings.primaryCurrency ).toString(), (byte)5 );
						}
						else
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.flagF ).append( " " ).append( Strings.secondaryCurrency ).toString(), (byte)5 );
						}
						vector.add( item );
					}
				}
			}
			else if ( listType == 102 )
			{
				for ( int i = 0; i < count; ++i )
				{
					final Item item;
					( item = readNameInfoItem( packet ) ).amount = packet.input().readInt();
					item.flagF = packet.input().readShort();
					if ( item != null )
					{
						if ( item.amount > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.amount ).append( " " ).append( Strings.primaryCurrency ).toString(), (byte)5 );
						}
						else if ( item.flagF > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.flagF ).append( " " ).append( Strings.secondaryCurrency ).toString(), (byte)5 );
						}
						else
						{
							// A free entry is marked in use only when the player's skillIds slot
							// at index valueV equals attackB; for example valueV 2 with
							// skillIds[2] equal to attackB gives the in-use line, and both
							// outcomes set slotT to 1.
							boolean found = false;
							if ( GameWorldScreen.playerData.skillIds != null )
							{
								for ( int j = 0; j < GameWorldScreen.playerData.skillIds.length; ++j )
								{
									if ( j == item.valueV && item.attackB == GameWorldScreen.playerData.skillIds[j] )
									{
										item.insertLine( Strings.inUseLabel, (byte)4 );
										item.slotT = 1;
										found = true;
									}
								}
							}
							if ( !found )
							{
								item.insertLine( Strings.availableLabel, (byte)1 );
								item.slotT = 1;
							}
						}
						vector.add( item );
					}
				}
				// Pending messages are refreshed once, after the whole list is read.
				Messenger.getInstance().refreshPending();
			}
			else if ( listType == 103 || listType == 108 )
			{
				for ( int i = 0; i < count; ++i )
				{
					// Type 103 compares entries with the player's maskId and type 108 with
					// weaponId; a free entry matching it is shown in use with slotT 4.
					short currentId = GameWorldScreen.playerData.maskId;
					if ( listType == 108 )
					{
						currentId = ( (Actor)GameWorldScreen.playerData ).weaponId;
					}
					final Item item;
					// Index 772 gets its fixed text lines added before the price and status lines.
					if ( ( item = readDescriptor( packet, listType ) ).index == 772 )
					{
						item.isPlain = true;
						item.addLines( Strings.specialItemText );
					}
					item.amount = packet.input().readInt();
					item.flagF = packet.input().readShort();
					if ( item != null )
					{
						if ( item.amount > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.amount ).append( " " ).append( Strings.primaryCurrency ).toString(), (byte)5 );
						}
						else if ( item.flagF > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.flagF ).append( " " ).append( Strings.secondaryCurrency ).toString(), (byte)5 );
						}
						else if ( item.index == currentId )
						{
							item.insertLine( Strings.inUseLabel, (byte)4 );
							item.slotT = 4;
						}
						else
						{
							item.insertLine( Strings.availableLabel, (byte)1 );
							item.slotT = 1;
						}
						vector.add( item );
					}
				}
			}
			else if ( listType == 105 )
			{
				for ( int i = 0; i < count; ++i )
				{
					final Item item;
					( item = readTemplateItem( packet ) ).amount = packet.input().readInt();
					item.flagF = packet.input().readShort();
					if ( item != null )
					{
						if ( item.amount > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.amount ).append( " " ).append( Strings.primaryCurrency ).toString(), (byte)5 );
						}
						else if ( item.flagF > 0 )
						{
							item.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( item.flagF ).append( " " ).append( Strings.secondaryCurrency ).toString(), (byte)5 );
						}
						else if ( item.amount == -2 )
						{
							item.insertLine( Strings.minusTwoAmountLabel, (byte)5 );
						}
						else if ( item.amount == -1 )
						{
							item.insertLine( Strings.minusOneAmountLabel, (byte)6 );
							item.slotT = 6;
						}
						else if ( item.kind == LocalPlayer.selectedItem && windowType != 114 )
						{
							item.insertLine( Strings.inUseLabel, (byte)4 );
							item.slotT = 4;
						}
						else
						{
							item.insertLine( Strings.availableLabel, (byte)1 );
							item.slotT = 1;
						}
						vector.add( item );
					}
				}
			}
			else if ( listType == 107 )
			{
				for ( int i = 0; i < count; ++i )
				{
					final short firstId = packet.input().readShort();
					final short secondId = packet.input().readShort();
					final String name = packet.input().readUTF();
					final String info = packet.input().readUTF();
					final short extra = packet.input().readShort();
					final Item entry = new ItemRegistry( firstId, secondId, name, info, extra );
					if ( entry.amount > 0 )
					{
						entry.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( entry.amount ).append( " " ).append( Strings.primaryCurrency ).toString(), (byte)5 );
					}
					else if ( entry.flagF > 0 )
					{
						entry.insertLine( new StringBuffer( String.valueOf( Strings.pricePrefix ) ).append( " " ).append( entry.flagF ).append( " " ).append( Strings.secondaryCurrency ).toString(), (byte)5 );
					}
					vector.add( entry );
				}
			}
			else if ( listType == 11 )
			{
				// Entries here are plain text items: kind, category, name, index and a text body,
				// with no price line.
				for ( int i = 0; i < count; ++i )
				{
					final Item item = new Item();
					item.kind = packet.input().readShort();
					item.category = packet.input().readByte();
					item.displayName = packet.input().readUTF();
					item.index = packet.input().readShort();
					final String s = packet.input().readUTF();
					item.isPlain = true;
					item.addLines( s );
					vector.add( item );
				}
			}
			TabbedActionSheet mainItemSelectScreen = null;
			// A fresh TabScreen replaces Game.tabScreen on every call, and every tab added below
			// belongs to it.
			Game.tabScreen = new TabScreen( BaseScreen.defaultStyle, (byte)0 );
			final ObjectList tabs = new ObjectList();
			// Tab layout: window type 110 puts the clan inventory first, list type 107 adds no
			// leading tab, and every other case puts the item tab first.
			if ( windowType == 110 )
			{
				Game.tabScreen.canSelectTab = true;
				( Game.clanInventoryTab = new InventoryTab( Strings.clanInventoryTitle, LocalPlayer.clanInventory, (byte)4, BaseScreen.defaultStyle ) ).buildButtons();
				tabs.add( Game.clanInventoryTab );
			}
			else if ( listType != 107 )
			{
				tabs.add( Game.itemTab );
			}
			else
			{
				Game.tabScreen.canSelectTab = true;
			}
			// Window type 99 shows the local chest menu instead of the decoded list; every other
			// type wraps the list in a UnitActionMenu.
			if ( windowType == 99 )
			{
				Game.itemTab.setMode( (byte)2 );
				final ActionMenu menu = new ActionMenu( title, LocalPlayer.chest, BaseScreen.defaultStyle );
				// Buttons are created against the menu, and several are also kept in static
				// ActionMenu fields or in the menu's actionButton.
				new Button( Strings.mainActionLabel, 2, menu );
				ActionMenu.menuItemA = new Button( Strings.moveLabel, 4, menu );
				ActionMenu.moveButton = new Button( Strings.moveLabel, 11, menu );
				ActionMenu.attackButton = new Button( Strings.attackLabel, 7, menu );
				ActionMenu.closeButton = new Button( Strings.closeLabel, 9, menu );
				menu.actionButton = new Button( Strings.actionLabel, 10, menu );
				ActionMenu.statusButton = new Button( Strings.statusLabel, 13, menu );
				tabs.add( menu );
			}
			else
			{
				Game.itemTab.setMode( (byte)1 );
				tabs.add( mainItemSelectScreen = new UnitActionMenu( title, vector, windowType, BaseScreen.defaultStyle ) );
			}
			Game.tabScreen.setTabs( tabs );
			// Index 1 selects the second tab, the list or chest menu, when a leading tab exists;
			// with list type 107 and no clan tab only one tab exists, so index 0 is used.
			if ( listType != 107 )
			{
				Game.tabScreen.tabIndex = 1;
			}
			else
			{
				Game.tabScreen.tabIndex = 0;
			}
			// The screen is entered from the mode screen before its mode is set and a tab is
			// selected.
			Game.tabScreen.enterFrom( Game.modeScreen );
			if ( windowType == 99 )
			{
				Game.tabScreen.mode = 0;
			}
			else
			{
				Game.tabScreen.mode = 1;
			}
			Game.tabScreen.selectTab();
			// Only window type 101 calls onEnter on the list screen after the tab is selected.
			if ( windowType == 101 && mainItemSelectScreen != null )
			{
				mainItemSelectScreen.onEnter();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public PacketBuffer connection = null;
}
