package game8;

public final class PacketHandler extends Widget
{

	public Packet connection = null;

	public static byte mode;
	
	private static short itemId;

	public static void handleGameState(Packet msg)
	{
		// While a reload is pending or the game is busy, every state packet is dropped unread, so
		// nothing in it is applied later either.
		if (GameState.busy || GameplayScreen.reloading)
		{
			return;
		}
		try
		{
			// Both bytes are read before any check, so each packet always takes two bytes off the
			// stream.
			byte kind = msg.getInputStream().readByte();
			byte id = msg.getInputStream().readByte();
			// A negative kind only clears the background effect, and the screen is left as it is.
			if (kind < 0)
			{
				GameScreen2.bgEffectA = null;
				return;
			}
			// The effect is replaced for every kind that is not negative, including kinds with no
			// branch below.
			GameScreen2.bgEffectA = new Tween(kind, id);
			if (kind == 9)
			{
				// Once reloading is set, the guard at the top makes this method ignore all later
				// state packets until reloading is cleared again.
				GameState.screen.prepareReload();
				GameplayScreen.reloading = true;
				return;
			}
			if (kind == 8)
			{
				if (GameState.screen != null)
				{
					GameState.screen.pauseScene();
				}
				return;
			}
			if (kind == 1)
			{
				if (GameState.screen != null)
				{
					GameState.screen.resumeScene();
				}
				return;
			}
		} 
		catch (Exception e)
		{
		}
	}

	
	public final void handleItemUpdate(Packet msg)
	{
		try
		{
			byte action = msg.getInputStream().readByte();
			// Every action except 7 reuses the open table or lazily creates one, because actions 2
			// to 6 dereference SkillTable.instance.
			if (action != 7)
			{
				if (SkillTable.instance == null)
				{
					SkillTable.instance = new SkillTable((byte) 5, -1);
				}
			}
			if (action == 0)
			{
				String message = msg.getInputStream().readUTF();
				GameState.showMessage(message);
			} 
			else if (action == 1)
			{
				String description = msg.getInputStream().readUTF();
				int insCost = msg.getInputStream().readInt();
				short insQuantity = msg.getInputStream().readShort();
				// The id is kept in the static field so the dialog buttons created here can refer
				// to it after this packet is gone.
				itemId = msg.getInputStream().readShort();
				ObjectList buttons = new ObjectList();
				// A price button is only offered when its amount is positive, and cancel is always
				// last, so the dialog has one to three buttons.
				if (insCost > 0)
				{
					Button b = new Button(new StringBuffer(String.valueOf(insCost)).toString(), 1, 1, this);
					b.setRegion(Widget.ANCHOR, 1, 0, 0);
					buttons.add(b);
				}
				if (insQuantity > 0)
				{
					Button b2 = new Button(new StringBuffer(String.valueOf(insQuantity)).toString(), 1, 2, this);
					b2.setRegion(Widget.ANCHOR, 1, 1, 0);
					buttons.add(b2);
				}
				buttons.add(new Button(Strings.cancel, 1, 0, this));
				GameState.showDialog(description, buttons, false);
			} 
			else if (action == 2)
			{
				String message2 = msg.getInputStream().readUTF();
				SkillTable.instance.message = message2;
				SkillTable.instance.state = 1;
			} 
			else if (action == 3)
			{
				String message3 = msg.getInputStream().readUTF();
				SkillTable.instance.message = message3;
				SkillTable.instance.state = 2;
			} 
			else if (action == 4)
			{
				short id = msg.getInputStream().readShort();
				MainItem item = MainItem.find((byte) 3, id, Player.inventory);
				if (item != null)
				{
					// The slot holds a new one-unit item built from the inventory entry, so the
					// inventory count is not changed.
					MainItem it = new MainItem((byte) 3, item.templateId, item.subId, (short) 1, item.quality, item.extra);
					SkillTable.slots[0] = it;
					SkillTable.instance.reset();
				}
				SkillTable.instance.refresh();
			} 
			else if (action == 5)
			{
				byte slot = msg.getInputStream().readByte();
				short savedItemId = msg.getInputStream().readShort();
				if (slot == 0)
				{
					SkillTable.slots[1] = null;
					SkillTable.activeSlot = 1;
				} 
				else
				{
					MainItem item2 = MainItem.find((byte) 7, savedItemId, Player.inventory);
					if (item2 != null)
					{
						// activeSlot only changes for categories 4 and 2; any other category keeps
						// its previous value.
						if (item2.category == 4)
						{
							SkillTable.activeSlot = 10;
						} 
						else if (item2.category == 2)
						{
							SkillTable.activeSlot = 20;
						}
						MainItem it2 = new MainItem((byte) 7, item2.templateId, item2.subId, (short) 1, item2.quality, item2.extra);
						SkillTable.slots[1] = it2;
					}
				}
				SkillTable.instance.refresh();
			} 
			else if (action == 6)
			{
				byte slot2 = msg.getInputStream().readByte();
				short itemId = msg.getInputStream().readShort();
				if (slot2 == 0)
				{
					SkillTable.slots[2] = null;
				} 
				else
				{
					MainItem it3 = MainItem.find((byte) 7, itemId, Player.inventory);
					if (it3 != null)
					{
						MainItem it22 = new MainItem((byte) 7, it3.templateId, it3.subId, (short) 1, it3.quality, it3.extra);
						SkillTable.slots[2] = it22;
					}
				}
				SkillTable.instance.refresh();
			} 
			else if (action == 7)
			{
				(SkillTable.instance = new SkillTable((byte) 5, -1)).open(GameState.mainScreen);
			}
			else if (action == 15)
			{
				if (RollDialog.instance == null)
				{
					RollDialog.instance = new RollDialog();
				}
				RollDialog.instance.open(GameState.mainScreen);
			}
			else if(action == 16 || action == 17)
			{
				String string = msg.getInputStream().readUTF();
				// RollDialog.instance is used as it is here, so action 15 has to have created it
				// before results 16 or 17 arrive.
				RollDialog.instance.start(action,string);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public final void handleItemUpgrade(Packet msg)
	{
		try
		{
			byte action = msg.getInputStream().readByte();
			// This is the same flow as handleItemUpdate but with table type 15, and its price
			// buttons use 12 instead of 1.
			if (action != 7)
			{
				if (SkillTable.instance == null)
				{
					SkillTable.instance = new SkillTable((byte) 15, -1);
				}
			}
			if (action == 0)
			{
				String info = msg.getInputStream().readUTF();
				GameState.showMessage(info);
			} 
			else if (action == 1)
			{
				String info = msg.getInputStream().readUTF();
				int insCost = msg.getInputStream().readInt();
				short insQuantity = msg.getInputStream().readShort();
				itemId = msg.getInputStream().readShort();
				ObjectList buttons = new ObjectList();
				if (insCost > 0)
				{
					Button b2 = new Button(new StringBuffer(String.valueOf(insCost)).toString(), 12, 1, this);
					b2.setRegion(Widget.ANCHOR, 1, 0, 0);
					buttons.add(b2);
				}
				if (insQuantity > 0)
				{
					Button b = new Button(new StringBuffer(String.valueOf(insQuantity)).toString(), 12, 2, this);
					b.setRegion(Widget.ANCHOR, 1, 1, 0);
					buttons.add(b);
				}
				buttons.add(new Button(Strings.cancel, 1, 0, this));
				GameState.showDialog(info, buttons, false);
			} 
			else if (action == 2)
			{
				String info10 = msg.getInputStream().readUTF();
				SkillTable.instance.message = info10;
				SkillTable.instance.state = 1;
			} 
			else if (action == 3)
			{
				String info11 = msg.getInputStream().readUTF();
				SkillTable.instance.message = info11;
				SkillTable.instance.state = 2;
			} 
			else if (action == 4)
			{
				short itemId = msg.getInputStream().readShort();
				MainItem item = MainItem.find((byte) 3, itemId, Player.inventory);
				if (item != null)
				{
					MainItem it = new MainItem((byte) 3, item.templateId, item.subId, (short) 1, item.quality, item.extra);
					SkillTable.slots[0] = it;
				}
				// These material ids and counts are read whether or not the main item was found,
				// so the stream stays aligned for the next packet.
				short id2 = msg.getInputStream().readShort();
				short insQuantity = msg.getInputStream().readShort();
				ShopItem item2 = (ShopItem) MainItem.templates.get(new StringBuffer().append(id2).toString());
				// The two materials always go into slots 4 and 5 with the counts sent by the
				// server, not with inventory counts.
				MainItem it2 = new MainItem((byte) 7, item2.subId, id2);
				it2.count = insQuantity;
				SkillTable.slots[4] = it2;
				short id3 = msg.getInputStream().readShort();
				short insQuantity2 = msg.getInputStream().readShort();
				ShopItem item3 = (ShopItem) MainItem.templates.get(new StringBuffer().append(id3).toString());
				MainItem it3 = new MainItem((byte) 7, item3.subId, id3);
				it3.count = insQuantity2;
				SkillTable.slots[5] = it3;
			} 
			else if (action == 5)
			{
				byte slot = msg.getInputStream().readByte();
				short savedItemId = msg.getInputStream().readShort();
				if (slot == 0)
				{
					SkillTable.slots[1] = null;
					SkillTable.activeSlot = 1;
				} 
				else
				{
					MainItem item2 = MainItem.find((byte) 7, savedItemId, Player.inventory);
					if (item2 != null)
					{
						if (item2.category == 4)
						{
							SkillTable.activeSlot = 10;
						} 
						else if (item2.category == 2)
						{
							SkillTable.activeSlot = 20;
						}
						MainItem it4 = new MainItem((byte) 7, item2.templateId, item2.subId, (short) 1, item2.quality, item2.extra);
						SkillTable.slots[1] = it4;
					}
				}
				SkillTable.instance.refresh();
			} 
			else if (action == 6)
			{
				byte slot2 = msg.getInputStream().readByte();
				short itemId = msg.getInputStream().readShort();
				// Unlike the other handler, action 6 here carries an extra count byte that becomes
				// the slot item's count.
				byte insQuantity = msg.getInputStream().readByte();
				if (slot2 == 0)
				{
					SkillTable.slots[2] = null;
				} 
				else
				{
					MainItem it5 = MainItem.find((byte) 7, itemId, Player.inventory);
					if (it5 != null)
					{
						MainItem it23;
						(it23 = new MainItem((byte) 7, it5.templateId, it5.subId, (short) 1, it5.quality, it5.extra)).count = insQuantity;
						SkillTable.slots[2] = it23;
					}
				}
				SkillTable.instance.refresh();
			}
			else if (action == 14)
			{
				byte slot2 = msg.getInputStream().readByte();
				short itemId = msg.getInputStream().readShort();
				if (slot2 == 0)
				{
					SkillTable.slots[3] = null;
				} 
				else
				{
					MainItem it5 = MainItem.find((byte) 7, itemId, Player.inventory);
					if (it5 != null)
					{
						MainItem it23 = new MainItem((byte) 7, it5.templateId, it5.subId, (short) 1, it5.quality, it5.extra);
						SkillTable.slots[3] = it23;
					}
				}
				SkillTable.instance.refresh();
			}
			else if (action == 7)
			{
				(SkillTable.instance = new SkillTable((byte) 15, -1)).open(GameState.mainScreen);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void handleUpgradeDialog(Packet packet) {
		try {
			byte action = packet.getInputStream().readByte();
			// The built string is discarded, so this line has no visible effect.
			new StringBuffer("nhan type upgrade dial =").append(action).toString();
			if (action != 7 && SkillTable.instance == null) {
				SkillTable.instance = new SkillTable((byte) 18, -1);
			}
			if (action == 0) {
				String string = packet.getInputStream().readUTF();
				GameState.showMessage(string);
				return;
			}
			if (action == 7) {
				(SkillTable.instance = new SkillTable((byte) 18, -1)).open(GameState.mainScreen);
				return;
			}
			if (action == 4) {
				MainItem mainItem;
				if ((mainItem = MainItem.find((byte) 3, packet.getInputStream().readShort(), Player.inventory)) != null) {
					MainItem mainItem2 = new MainItem((byte) 3, mainItem.templateId, mainItem.subId, (short) 1, mainItem.quality, mainItem.extra);
					SkillTable.slots[0] = mainItem2;
				}
				byte byte11 = packet.getInputStream().readByte();
				// material slots are filled from the end of the slot array
				for (int n2 = 1; n2 <= byte11; ++n2) {
					short short7 = packet.getInputStream().readShort();
					short short8 = packet.getInputStream().readShort();
					ShopItem shopItem2 = (ShopItem) MainItem.templates.get(new StringBuffer().append(short7).toString());
					MainItem mainItem3;
					(mainItem3 = new MainItem((byte) 7, shopItem2.subId, short7)).count = short8;
					SkillTable.slots[SkillTable.slots.length - n2] = mainItem3;
				}
				final int int7 = packet.getInputStream().readInt();
				final int int8 = packet.getInputStream().readInt();
				final int int9 = packet.getInputStream().readInt();
				byte byte13;
				byte b;
				
				// The result type is stored on the instance and also passed to configure together
				// with the three ints read just above.
				SkillTable.instance.resultType = b = (byte13 = packet.getInputStream().readByte());
				// Insurance is reset to zero whenever the main item is set, and only action 6
				// gives it a value again.
				SkillTable.instance.insuranceValue = 0;
				SkillTable.configure(b,int7,int8,int9);
				SkillTable.instance.refresh();
				return;
			}
			if (action == 1) {
				String string2 = packet.getInputStream().readUTF();
				itemId = packet.getInputStream().readShort();
				ObjectList list = new ObjectList();
				list.add(new Button(Strings.upgrade, 18, 0, this));
				list.add(new Button(Strings.cancel, 1, 0, this));
				GameState.showDialog(string2, list, false);
				return;
			}
			if (action == 2) {
				String string3 = packet.getInputStream().readUTF();
				SkillTable.instance.message = string3;
				SkillTable.instance.state = 1;
				return;
			}
			if (action == 3) {
				String string4 = packet.getInputStream().readUTF();
				SkillTable.instance.message = string4;
				SkillTable.instance.state = 2;
				return;
			}
			if (action == 5) {
				byte byte10 = packet.getInputStream().readByte();
				short short6 = packet.getInputStream().readShort();
				// This count byte has to be read before the slot branch so that the read order
				// matches the packet layout.
				byte byte11 = packet.getInputStream().readByte();
				if (byte10 == 0) {
					SkillTable.slots[1] = null;
					SkillTable.activeSlot = 1;
				} else {
					MainItem mainItem4;
					if ((mainItem4 = MainItem.find((byte) 7, short6, Player.inventory)) != null) {
						MainItem mainItem5;
						(mainItem5 = new MainItem((byte) 7, mainItem4.templateId, mainItem4.subId, (short) 1, mainItem4.quality, mainItem4.extra)).count = byte11;
						SkillTable.slots[1] = mainItem5;
					}
				}
				// The value is read only to use up its byte, so the stream stays aligned.
				final byte byte13 = packet.getInputStream().readByte();
				SkillTable.instance.refresh();
				return;
			}
			if (action == 6) {
				byte byte12 = packet.getInputStream().readByte();
				short short6 = packet.getInputStream().readShort();
				byte byte13 = packet.getInputStream().readByte();
				if (byte12 == 0) {
					SkillTable.slots[2] = null;
				}
				else {
					MainItem mainItem6;
					if ((mainItem6 = MainItem.find((byte) 7, short6, Player.inventory)) != null) {
						MainItem mainItem7;
						(mainItem7 = new MainItem((byte) 7, mainItem6.templateId, mainItem6.subId, (short) 1, mainItem6.quality, mainItem6.extra)).count = byte13;
						SkillTable.slots[2] = mainItem7;
					}
				}
				SkillTable.instance.insuranceValue = packet.getInputStream().readByte();
                SkillTable.instance.refresh();
				new StringBuffer(" valueBaoHiem = ").append(SkillTable.instance.insuranceValue).toString();
				return;
				}
			// Any action without a branch above is ignored after its first byte has been read.
			if (action != 14) {
				return;
			}
			byte byte10 = packet.getInputStream().readByte();
			short short6 = packet.getInputStream().readShort();
			if (byte10 == 0) {
				SkillTable.slots[3] = null;
				}
				else{
				MainItem mainItem6;
				if ((mainItem6 = MainItem.find((byte) 7, short6, Player.inventory)) != null) {
					final MainItem mainItem7 = new MainItem((byte) 7, mainItem6.templateId, mainItem6.subId, (short) 1, mainItem6.quality, mainItem6.extra);
					SkillTable.slots[3] = mainItem7;
				}
			}
			SkillTable.instance.refresh();
			return;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
	}
	
	public final void handleTradeMessage(final Packet msg) {
		try {
			byte action = msg.getInputStream().readByte();
			if (action == 0) {
				try {
					byte action2 = msg.getInputStream().readByte();
					if (action2 != 3) {
						if (CraftPanel.instance == null) {
							CraftPanel.instance = new CraftPanel((byte) 0, -1);
						}
					}
					if (action2 == 0) {
						short int5 = msg.getInputStream().readShort();
						byte byte8 = msg.getInputStream().readByte();
						short short3 = msg.getInputStream().readShort();
						MainItem mainItem;
						if ((mainItem = MainItem.find(byte8, int5, Player.inventory)) != null) {
							// Every item that is not of kind 3 is shown with quality 5, whatever
							// its real quality is.
							byte byte2 = mainItem.quality;
							if (byte8 != 3) {
								byte2 = 5;
							}
							MainItem mainItem2 = new MainItem(byte8, mainItem.templateId, mainItem.subId, short3, byte2, mainItem.extra);
							SkillTable.slots[0] = mainItem2;
							// Choosing a new first slot clears the second, so an old pairing never
							// carries over.
							SkillTable.slots[1] = null;
							return;
						}
					}
					else if (action2 == 1) {
						String message;
						message = msg.getInputStream().readUTF();
						CraftPanel.instance.message = message;
						final short int6 = msg.getInputStream().readShort();
						final byte byte9 = msg.getInputStream().readByte();
						final short short4 = msg.getInputStream().readShort();
						MainItem mainItem3;
						if ((mainItem3 = MainItem.find(byte9, int6, Player.inventory)) != null) {
							byte b = mainItem3.quality;
							if (byte9 != 3) {
								b = 5;
							}
							MainItem it2 = new MainItem(mainItem3.kind, mainItem3.templateId, mainItem3.subId, short4, b, mainItem3.extra);
							SkillTable.slots[1] = it2;
							// The marked flag is set on the new copy only after it has been placed
							// into slots[1].
							SkillTable.slots[1].marked = true;
							CraftPanel.instance.state = 1;
							return;
						}
					}
					else {
						if (action2 == 3) {
							(CraftPanel.instance = new CraftPanel((byte) 0, -1)).open(GameState.mainScreen);
							return;
						}
						if (action2 == 2) {
							String string2;
							GameState.showMessage(string2 = msg.getInputStream().readUTF());
							return;
						}
					}
				}
				catch (Exception ex) {}
			}
			else if (action == 1) {
				try {
					byte byte10 = msg.getInputStream().readByte();
					if (byte10 == 0) {
						String string10 = msg.getInputStream().readUTF();
						MainItem[] array;
						byte byte11;
						
						array = new MainItem[byte11 = msg.getInputStream().readByte()];
						for (int i = 0; i < byte11; ++i) {
							// Every entry starts as an empty item, so a missing template or a kind
							// other than 7 still leaves a non-null element.
							array[i] = new MainItem();
							final short short5 = msg.getInputStream().readShort();
							final byte byte12 = msg.getInputStream().readByte();
							final short short6 = msg.getInputStream().readShort();
							MainItem mainItem4 = null;
							// Only kind 7 is looked up in the templates, so entries of any other
							// kind stay empty.
							if (byte12 == 7) {
								mainItem4 = (ShopItem) MainItem.templates.get(new StringBuffer().append(short5).toString());
							}
							if (mainItem4 != null) {
								byte b7 = mainItem4.quality;
								if (byte12 != 3) {
									b7 = 5;
								}
								MainItem mainItem2 = new MainItem(byte12, mainItem4.templateId, mainItem4.subId, short6, b7, mainItem4.extra);
								array[i] = mainItem2;
							}
						}
						if (ItemListPanel.instance == null) {
							ItemListPanel.instance = new ItemListPanel();
						}
						ItemListPanel.instance.setup(string10, array);
						ItemListPanel.instance.open(GameState.mainScreen);
						return;
					}
					else if (byte10 == 1) {
						GameState.clearScreen();
						boolean bonusable = false;
						// The text is read and thrown away only so the fields after it line up.
						msg.getInputStream().readUTF();
						short int3 = msg.getInputStream().readShort();
						byte byte6;
						// The bonus flag is set only for kind 7 together with id 8.
						if ((byte6 = msg.getInputStream().readByte()) == 7 && int3 == 8) {
							bonusable = true;
						}
						short short3 = msg.getInputStream().readShort();
						MainItem mainItem4 = null;
						MainItem mainItem = null;
						if (byte6 == 7) {
							mainItem4 = (ShopItem) MainItem.templates.get(new StringBuffer().append(int3).toString());
						}
						if (mainItem4 != null) {
							byte b3 = mainItem4.quality;
							if (byte6 != 3) {
								b3 = 5;
							}
							mainItem = new MainItem(byte6, mainItem4.templateId, mainItem4.subId, short3, b3, mainItem4.extra);
						}
						if (ItemListPanel.instance == null) {
							ItemListPanel.instance = new ItemListPanel();
						}
						// If no template was found, the panel is created but left unchanged.
						if (mainItem != null) {
							ItemListPanel.instance.setBonusItem(mainItem, (byte) (bonusable ? 1 : 0));
							return;
						}
					}
					else if (byte10 == 2) {
						String string11;
						GameState.showMessage(string11 = msg.getInputStream().readUTF());
						return;
					}
				}
				catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		}
		catch (Exception e) {
		}
	}
	
	public final void handleRoomMessage(Packet msg)
	{
		try
		{
			byte kind = msg.getInputStream().readByte();
			byte from = msg.getInputStream().readByte();
			// Every kind except 0 reuses the open trade window or lazily creates one, while kind 0
			// below always starts a new one.
			if (kind != 0)
			{
				if (TradeWindow.instance == null)
				{
					TradeWindow.instance = new TradeWindow((byte) 6, 1);
				}
			}
			if (kind == 0)
			{
				String otherName = msg.getInputStream().readUTF();
				TradeWindow.instance = new TradeWindow((byte) 6, 1);
				TradeWindow.instance.otherSide.name = otherName;
				TradeWindow.instance.scrollX = 0;
				// The action menu is shown only when GameState.isReady() holds at the moment the
				// window opens.
				if (GameState.isReady())
				{
					((SkillTable) TradeWindow.instance).selectedIndex = 0;
				} 
				else
				{
					((SkillTable) TradeWindow.instance).selectedIndex = -1;
				}
				if (((SkillTable) TradeWindow.instance).selectedIndex >= 0)
				{
					TradeWindow.instance.setButtons(TradeWindow.instance.createActionMenu());
				}
				TradeWindow.instance.open(GameState.mainScreen);
			} 
			else if (kind == 1)
			{
				byte category = msg.getInputStream().readByte();
				if (category == 6)
				{
					int gold = msg.getInputStream().readInt();
					// Gold values from sides other than 0 or 1 are ignored.
					if (from == 0)
					{
						TradeWindow.instance.ownSide.amount = gold;
					} 
					else if (from == 1)
					{
						TradeWindow.instance.otherSide.amount = gold;
					}
				} 
				else
				{
					byte action = msg.getInputStream().readByte();
					MainItem item = null;
					if (action == 1)
					{
						if (category == 3)
						{
							item = readItemData(msg);
						}
						if (category == 7)
						{
							item = readEquipItem(msg, false);
						}
						if (category == 4)
						{
							item = readItem(msg, false, category);
						}
					} 
					else if (action == 0)
					{
						short id = msg.getInputStream().readShort();
						// A removal only needs the category and template id, so a placeholder item
						// is built to match against.
						item = new MainItem(category, id, (short) 0, (short) 1, (byte) 0, (byte) 0);
					}
					if (item != null)
					{
						TradeWindow trade = TradeWindow.instance;
						TradeSide side;
						// Any from value other than 0 is treated as the other side here, unlike
						// the gold and status branches.
						if (from == 0)
						{
							side = trade.ownSide;
						}
						else
						{
							side = trade.otherSide;
						}
						if (action == 0)
						{
							// drop every offered item matching the removed one
							for (int i = 0; i < side.items.size(); i++)
							{
								MainItem existing;
								if ((existing = (MainItem) side.items.get(i)).templateId == item.templateId && existing.kind == item.kind)
								{
									side.items.remove(existing);
									// Stepping the index back after a removal makes sure the next
									// element, which has just shifted into this index, is not
									// skipped. Every matching copy is removed.
									i--;
								}
							}
						}
						else if (action == 1)
						{
							side.items.add(item);
						}
						// Only changes to the player's own offer refresh the offer view.
						if (from == 0)
						{
							trade.refreshOffer();
						}
					}
				}
			} 
			else if (kind == 3)
			{
				if (from == 0)
				{
					// Status 1 and 2 follow kinds 3 and 4, and each one switches this player's
					// buttons for the next step.
					TradeWindow.instance.ownSide.status = 1;
					TradeWindow.instance.showMainButtons();
				} 
				else if (from == 1)
				{
					TradeWindow.instance.otherSide.status = 1;
				}
			} 
			else if (kind == 4)
			{
				if (from == 0)
				{
					TradeWindow.instance.ownSide.status = 2;
					TradeWindow.instance.showConfirmButtons();
				} 
				else if (from == 1)
				{
					TradeWindow.instance.otherSide.status = 2;
				}
			} 
			else if (kind == 2)
			{
				String name2 = msg.getInputStream().readUTF();
				if (from == 0)
				{
					TradeWindow.instance.ownSide.message = name2;
				} 
				else if (from == 1)
				{
					TradeWindow.instance.otherSide.message = name2;
				}
			} 
			else if (kind == 5)
			{
				String reason = msg.getInputStream().readUTF();
				// The main screen is entered before the reason is shown, so the message appears
				// over it.
				GameState.mainScreen.enter();
				GameState.showMessage(reason);
			}
			else if(kind==6)
			{
				short id3 = msg.getInputStream().readShort();
				String name3 = msg.getInputStream().readUTF();
				Item2.show(id3, (byte)4, name3, Strings.promptOk, 0, 0);
				
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
