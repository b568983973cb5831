/*
 * Decodes incoming server packets from a PacketBuffer's input stream, where each handler first
 * reads a type byte and then reads only the fields that branch expects, in the order they arrive.
 * The handlers do not return results; they write into shared static state such as Account.current,
 * the Account.equipped slot array, Account.slotState, CraftPanel.instance, RewardPanel.instance,
 * ChatManager.instance and TradeWindow.instance, and they open those panels on Game.screen. Most
 * handlers create their panel lazily before branching, so the later branches can write into it
 * without a null check. Each handler catches its own exceptions, so a short or malformed packet
 * ends that handler early and keeps any state it has already changed.
 */
package game3;

public final class PacketHandler extends Widget {
	
    public PacketBuffer connection = null;
    public static byte state;
    /**
     * Overwritten by every type-1 dialog packet with the short read after the dialog text, so only
     * the most recent dialog's id is kept.
     */
    private static short lastRequestId;
    
    /**
     * Reads a message code and a size byte, stores them as World.pendingCommand, then acts on
     * codes 9, 8 and 1. While Game.locked or PlayScreen.exiting is set, nothing is read from the
     * stream.
     */
    public static void handleSystemMessage(PacketBuffer pb) {
    	byte msg;
    	if (!Game.locked && !PlayScreen.exiting) {
    		try {
    			msg = pb.getInput().readByte();
    			byte size = pb.getInput().readByte();
    			// A negative code, e.g. -1, clears the pending command instead of replacing it,
    			// and returns before any of the code-specific actions run.
    			if (msg < 0) {
    				World.pendingCommand = null;
    				return;
    			}
    			World.pendingCommand = new Command(msg, size);
    			// Unlike codes 8 and 1, this branch calls Game.handler without a null test; if
    			// that call throws, the catch returns before exiting is set. Once exiting is true,
    			// every later call returns at once.
    			if (msg == 9) {
    				Game.handler.resetChatTab();
    				PlayScreen.exiting = true;
    				return;
    			}
    			if (msg == 8) {
    				if (Game.handler != null) {
    					Game.handler.resetSession();
    					return;
    				}
    				return;
    			}
    			// Only code 1 with a non-null handler reaches flushPending; any other non-negative
    			// code simply leaves the new Command stored.
    			if (msg != 1 || Game.handler == null)
    				return;
    			Game.handler.flushPending();
    			return;
    		} catch (Exception exception) {
    			return;
    		}
    	}
    	return;
    }
    
    /**
     * Handles the kind-5 account panel. Every type except 7 first ensures Account.current exists,
     * because types 2 to 6 write into it; type 7 always replaces it with a fresh panel and opens
     * that panel.
     */
    public final void handleItemUpdate2(PacketBuffer pb) {
        try {
            byte type;
            // For example, a type-2 packet that arrives with no account creates Account(5, -1)
            // without opening it, and then sets that account's text and mode.
            if ((type = pb.getInput().readByte()) != 7 && Account.current == null) {
                Account.current = new Account((byte) 5, -1);
            }
            if (type == 0) {
                final String string;
                Game.showMessage(string = pb.getInput().readUTF());
            }
            else if (type == 1) {
                // Field order is text, gold as an int, a second price as a short, and then the
                // request id; all four are read even when both prices are zero.
                final String string = pb.getInput().readUTF();
                final int vang = pb.getInput().readInt();
                final short ptTL = pb.getInput().readShort();
                lastRequestId = pb.getInput().readShort();
                final ButtonWidget button2;
                final ButtonWidget button3;
                final ButtonWidget button4;
                final ObjectList list2 = new ObjectList();
                // Each price button appears only when its amount is positive. For example, vang 0
                // and ptTL 50 give a single button labelled "50" (action 1, sub-id 2, icon column
                // 1) plus the close button.
                if (vang > 0) {
                    (button2 = new ButtonWidget(new StringBuffer(String.valueOf(vang)).toString(), 1, 1, this)).setRegion(Widget.ICON_SHEET, 1, 0, 0);
                    list2.add(button2);
                }
                if (ptTL > 0) {
                    (button3 = new ButtonWidget(new StringBuffer(String.valueOf(ptTL)).toString(), 1, 2, this)).setRegion(Widget.ICON_SHEET, 1, 1, 0);
                    list2.add(button3);
                }
                list2.add(button4 = new ButtonWidget(Strings.close, 1, 0, this));
                Game.showDialog(string, list2, false);
            }
            else if (type == 2) {
                // Types 2 and 3 differ only in the mode they set, 1 or 2, next to the text.
                Account.current.text = pb.getInput().readUTF();
                Account.current.mode = 1;
            }
            else if (type == 3) {
                Account.current.text = pb.getInput().readUTF();
                Account.current.mode = 2;
            }
            else if (type == 4) {
                final Item item;
                // Looks up a type-3 item by the short id and copies it into equipped[0] with
                // amount 1. refresh runs even when the lookup finds nothing.
                if ((item = Item.find((byte) 3, pb.getInput().readShort(), GameState.instance)) != null) {
                    final Item tmp = new Item((byte) 3, item.id, item.icon, (short) 1, item.quality, item.variant);
                    Account.equipped[0] = tmp;
                    Account.current.syncItems();
                }
                Account.current.refresh();
            }
            else if (type == 5) {
                final byte slot = pb.getInput().readByte();
                // The id is read before slot is tested, so it is consumed in both cases.
                final short id = pb.getInput().readShort();
                // Slot 0 empties equipped[1] and sets slotState to 1. Otherwise the item's
                // category sets slotState: category 4 gives 10 and category 2 gives 20, while any
                // other category leaves the previous value in place.
                if (slot == 0) {
                    Account.equipped[1] = null;
                    Account.slotState = 1;
                }
                else {
                    final Item bp = Item.find((byte) 7, id, GameState.instance);
                    if (bp != null) {
                        if (bp.category == 4) {
                            Account.slotState = 10;
                        }
                        else if (bp.category == 2) {
                            Account.slotState = 20;
                        }
                        final Item w = new Item((byte) 7, bp.id, bp.icon, (short) 1, bp.quality, bp.variant);
                        Account.equipped[1] = w;
                    }
                }
                Account.current.refresh();
            }
            else if (type == 6) {
                final byte slot = pb.getInput().readByte();
                final short id = pb.getInput().readShort();
                if (slot == 0) {
                    Account.equipped[2] = null;
                }
                else {
                    final Item bp = Item.find((byte) 7, id, GameState.instance);
                    if (bp != null) {
                        final Item w = new Item((byte) 7, bp.id, bp.icon, (short) 1, bp.quality, bp.variant);
                        Account.equipped[2] = w;
                    }
                }
                Account.current.refresh();
            }
            else if (type == 7) {
                (Account.current = new Account((byte) 5, -1)).open(Game.screen);
            }
            else if (type == 15) {
                // The chat manager is created once and then reused, so a second type-15 packet
                // reopens the same instance.
                if (ChatManager.instance == null) {
                    ChatManager.instance = new ChatManager();
                }
                ChatManager.instance.open(Game.screen);
            }
            else if (type == 16 || type == 17) {
                final String gT = pb.getInput().readUTF();
                ChatManager.instance.start(type, gT);
            }
        }
        catch (Exception mb) {
            mb.printStackTrace();
        }
    }
    
    /**
     * Uses the same protocol shape as handleItemUpdate2 but for the kind-15 panel. Dialog price
     * buttons use action 12, type 4 also fills slots 4 and 5, type 6 carries an option byte, and
     * type 14 controls slot 3.
     */
    public final void handleItemSlots2(PacketBuffer pb) {
        try {
            byte type;
            if ((type = pb.getInput().readByte()) != 7 && Account.current == null) {
                Account.current = new Account((byte) 15, -1);
            }
            if (type == 0) {
                final String string;
                Game.showMessage(string = pb.getInput().readUTF());
            }
            else if (type == 1) {
                final String string = pb.getInput().readUTF();
                final int vang = pb.getInput().readInt();
                final short ptTL = pb.getInput().readShort();
                lastRequestId = pb.getInput().readShort();
                final ButtonWidget button2;
                final ButtonWidget button3;
                final ButtonWidget button4;
                final ObjectList list2 = new ObjectList();
                if (vang > 0) {
                    (button2 = new ButtonWidget(new StringBuffer(String.valueOf(vang)).toString(), 12, 1, this)).setRegion(Widget.ICON_SHEET, 1, 0, 0);
                    list2.add(button2);
                }
                if (ptTL > 0) {
                    (button3 = new ButtonWidget(new StringBuffer(String.valueOf(ptTL)).toString(), 12, 2, this)).setRegion(Widget.ICON_SHEET, 1, 1, 0);
                    list2.add(button3);
                }
                // The close button keeps action 1 here, while the price buttons use action 12.
                list2.add(button4 = new ButtonWidget(Strings.close, 1, 0, this));
                Game.showDialog(string, list2, false);
            }
            else if (type == 2) {
                Account.current.text = pb.getInput().readUTF();
                Account.current.mode = 1;
            }
            else if (type == 3) {
                Account.current.text = pb.getInput().readUTF();
                Account.current.mode = 2;
            }
            else if (type == 4) {
                final Item item;
                // Unlike handleItemUpdate2, this type-4 branch calls neither syncItems nor
                // refresh.
                if ((item = Item.find((byte) 3, pb.getInput().readShort(), GameState.instance)) != null) {
                    final Item tmp = new Item((byte) 3, item.id, item.icon, (short) 1, item.quality, item.variant);
                    Account.equipped[0] = tmp;
                }
                // Two (template id, option) pairs follow and are read whatever the first lookup
                // found. Templates are keyed by the decimal string of the id, so id 42 looks up
                // "42". A missing template makes ii null, which throws and leaves the later slots
                // unset.
                final short iteltl = pb.getInput().readShort();
                final short optTL = pb.getInput().readShort();
                final InventoryItem ii = (InventoryItem) Item.templates.get(new StringBuffer().append(iteltl).toString());
                final Item wep = new Item((byte) 7, ii.icon, iteltl);
                wep.option = optTL;
                Account.equipped[4] = wep;
                final short iteltl2 = pb.getInput().readShort();
                final short optTL2 = pb.getInput().readShort();
                final InventoryItem ii2 = (InventoryItem) Item.templates.get(new StringBuffer().append(iteltl2).toString());
                final Item wep2 = new Item((byte) 7, ii2.icon, iteltl2);
                wep2.option = optTL2;
                Account.equipped[5] = wep2;
            }
            else if (type == 5) {
                final byte slot = pb.getInput().readByte();
                final short id = pb.getInput().readShort();
                if (slot == 0) {
                    Account.equipped[1] = null;
                    Account.slotState = 1;
                }
                else {
                    final Item bp = Item.find((byte) 7, id, GameState.instance);
                    if (bp != null) {
                        if (bp.category == 4) {
                            Account.slotState = 10;
                        }
                        else if (bp.category == 2) {
                            Account.slotState = 20;
                        }
                        final Item w = new Item((byte) 7, bp.id, bp.icon, (short) 1, bp.quality, bp.variant);
                        Account.equipped[1] = w;
                    }
                }
                Account.current.refresh();
            }
            else if (type == 6) {
                final byte slot = pb.getInput().readByte();
                final short id = pb.getInput().readShort();
                // The option byte is read before slot is tested, so it is consumed even when the
                // slot is emptied.
                final byte optTL3 = pb.getInput().readByte();
                if (slot == 0) {
                    Account.equipped[2] = null;
                }
                else {
                    final Item bp = Item.find((byte) 7, id, GameState.instance);
                    if (bp != null) {
                        final Item wep2 = new Item((byte) 7, bp.id, bp.icon, (short) 1, bp.quality, bp.variant);
                        wep2.option = optTL3;
                        Account.equipped[2] = wep2;
                    }
                }
                Account.current.refresh();
            }
            else if (type == 14) {
                final byte slot = pb.getInput().readByte();
                final short id = pb.getInput().readShort();
                if (slot == 0) {
                    Account.equipped[3] = null;
                }
                else {
                    final Item bp = Item.find((byte) 7, id, GameState.instance);
                    if (bp != null) {
                        final Item w = new Item((byte) 7, bp.id, bp.icon, (short) 1, bp.quality, bp.variant);
                        Account.equipped[3] = w;
                    }
                }
                Account.current.refresh();
            }
            else if (type == 7) {
                (Account.current = new Account((byte) 15, -1)).open(Game.screen);
            }
        }
        catch (Exception mb) {
            mb.printStackTrace();
        }
    }
    
    /**
     * Handles the kind-18 upgrade panel, using the same lazy-create and type-7-reopen rule as the
     * other account handlers. Type 4 loads the target item, the materials and the upgrade figures;
     * types 5 and 6 set slots 1 and 2 with option bytes.
     */
    public final void handleUpgradeDialog(PacketBuffer pb) {
        try {
            byte type = 0;
            type = pb.getInput().readByte();
            new StringBuffer("nhan type upgrade dial =").append(type).toString();
            if (type != 7 && Account.current == null) {
                Account.current = new Account((byte) 18, -1);
            }
            if (type == 0) {
                final String string;
                Game.showMessage(string = pb.getInput().readUTF());
            }
            else if (type == 7) {
                (Account.current = new Account((byte) 18, -1)).open(Game.screen);
            }
            else if (type == 4) {
                final Item item;
                if ((item = Item.find((byte) 3, pb.getInput().readShort(), GameState.instance)) != null) {
                    final Item tmp = new Item((byte) 3, item.id, item.icon, (short) 1, item.quality, item.variant);
                    Account.equipped[0] = tmp;
                }
                // vabn is fixed at 0 and later written into insurance, so every type-4 packet
                // resets insurance until a type-6 packet sets it again.
                final byte vabn = 0;
                byte vimn = 0;
                // Material count. A count of 0 or less skips the loop.
                vimn = pb.getInput().readByte();
                // materials fill the last slots, from the end backwards
                for (int msat = 1; msat <= vimn; ++msat) {
                    // Material k goes into slot length-k. With 8 slots and a count of 2, the slots
                    // are 7 and 6. A count larger than the array length reaches a negative index
                    // and throws.
                    final short iteltl = pb.getInput().readShort();
                    final short optTL = pb.getInput().readShort();
                    final InventoryItem ii = (InventoryItem) Item.templates.get(new StringBuffer().append(iteltl).toString());
                    final Item wep = new Item((byte) 7, ii.icon, iteltl);
                    wep.option = optTL;
                    Account.equipped[Account.equipped.length - msat] = wep;
                }
                // After the materials come three ints (rate, success, gold) and one byte. That
                // byte is stored as equipKind and is also passed with the three ints to
                // Account.setValues.
                final int rate = pb.getInput().readInt();
                final int success = pb.getInput().readInt();
                final int vgold = pb.getInput().readInt();
                final byte vabh = pb.getInput().readByte();
                Account.current.equipKind = vabh;
                Account.current.insurance = vabn;
                Account.setValues(vabh, rate, success, vgold);
                Account.current.refresh();
            }
            else if (type == 1) {
                // This dialog carries no prices. It reads only the text and the request id, then
                // offers an upgrade button (action 18) and close (action 1).
                final String string = pb.getInput().readUTF();
                lastRequestId = pb.getInput().readShort();
                final ButtonWidget button4;
                final ButtonWidget button5;
                final ObjectList list2 = new ObjectList();
                list2.add(button4 = new ButtonWidget(Strings.upgrade, 18, 0, this));
                list2.add(button5 = new ButtonWidget(Strings.close, 1, 0, this));
                Game.showDialog(string, list2, false);
            }
            else if (type == 2) {
                Account.current.text = pb.getInput().readUTF();
                Account.current.mode = 1;
            }
            else if (type == 3) {
                Account.current.text = pb.getInput().readUTF();
                Account.current.mode = 2;
            }
            else if (type == 5) {
                // Unlike the other handlers, type 5 here carries an option byte and a trailing
                // byte. slotState is set to 1 only on slot 0 and is never set from the item's
                // category.
                final byte slot = pb.getInput().readByte();
                final short id = pb.getInput().readShort();
                final byte optTL3 = pb.getInput().readByte();
                if (slot == 0) {
                    Account.equipped[1] = null;
                    Account.slotState = 1;
                }
                else {
                    final Item bp = Item.find((byte) 7, id, GameState.instance);
                    if (bp != null) {
                        final Item wep2 = new Item((byte) 7, bp.id, bp.icon, (short) 1, bp.quality, bp.variant);
                        wep2.option = optTL3;
                        Account.equipped[1] = wep2;
                    }
                }
                // trailing byte is read and ignored
                pb.getInput().readByte();
                Account.current.refresh();
            }
            else if (type == 6) {
                final byte slot = pb.getInput().readByte();
                final short id = pb.getInput().readShort();
                final byte optTL3 = pb.getInput().readByte();
                if (slot == 0) {
                    Account.equipped[2] = null;
                }
                else {
                    final Item bp = Item.find((byte) 7, id, GameState.instance);
                    if (bp != null) {
                        final Item wep2 = new Item((byte) 7, bp.id, bp.icon, (short) 1, bp.quality, bp.variant);
                        wep2.option = optTL3;
                        Account.equipped[2] = wep2;
                    }
                }
                // The byte after the slot data becomes insurance, replacing the 0 written by type
                // 4.
                Account.current.insurance = pb.getInput().readByte();
                Account.current.refresh();
                new StringBuffer(" valueBaoHiem = ").append(Account.current.insurance).toString();
            }
            else if (type == 14) {
                final byte slot = pb.getInput().readByte();
                final short id = pb.getInput().readShort();
                if (slot == 0) {
                    Account.equipped[3] = null;
                }
                else {
                    final Item bp = Item.find((byte) 7, id, GameState.instance);
                    if (bp != null) {
                        final Item w = new Item((byte) 7, bp.id, bp.icon, (short) 1, bp.quality, bp.variant);
                        Account.equipped[3] = w;
                    }
                }
                Account.current.refresh();
            }
        }
        catch (Exception mb) {
            mb.printStackTrace();
        }
    }
    
    /**
     * The first byte chooses between a crafting sub-protocol (0) and a reward sub-protocol (1),
     * and each reads its own inner type byte. Each case has its own try: case 0 swallows failures
     * silently, while case 1 prints them. Any other outer value reads only that first byte.
     */
    public final void handleSubMessage(PacketBuffer pb) {
        try {
            final byte type = pb.getInput().readByte();
            switch (type) {
                case 0: {
                    try {
                        final byte type2;
                        // Creates the crafting panel lazily for every inner type except 3, which
                        // always replaces the panel and opens it.
                        if ((type2 = pb.getInput().readByte()) != 3 && CraftPanel.instance == null) {
                            CraftPanel.instance = new CraftPanel((byte) 0, -1);
                        }
                        if (type2 == 0) {
                            final short id = pb.getInput().readShort();
                            final byte type3 = pb.getInput().readByte();
                            final short amount = pb.getInput().readShort();
                            final Item item;
                            if ((item = Item.find(type3, id, GameState.instance)) != null) {
                                // Quality is kept only for type-3 items; any other type is forced
                                // to 5. For example, type3 7 gives a rar of 5.
                                byte rar = item.quality;
                                if (type3 != 3) {
                                    rar = 5;
                                }
                                final Item tmp = new Item(type3, item.id, item.icon, amount, rar, item.variant);
                                // Writes into the shared Account.equipped array rather than into
                                // the crafting panel. It places the result in slot 0 and empties
                                // slot 1.
                                Account.equipped[0] = tmp;
                                Account.equipped[1] = null;
                            }
                        }
                        else if (type2 == 1) {
                            final String string = pb.getInput().readUTF();
                            // The text is stored before the lookup, so it is set even when no item
                            // is found.
                            CraftPanel.instance.text = string;
                            final short id = pb.getInput().readShort();
                            final byte type4 = pb.getInput().readByte();
                            final short amount = pb.getInput().readShort();
                            final Item item;
                            if ((item = Item.find(type4, id, GameState.instance)) != null) {
                                byte rar = item.quality;
                                if (type4 != 3) {
                                    rar = 5;
                                }
                                // Uses the found item's own type rather than type4, marks the copy
                                // locked, and sets the panel to mode 1 only when the lookup
                                // succeeds.
                                final Item tmp = new Item(item.type, item.id, item.icon, amount, rar, item.variant);
                                Account.equipped[1] = tmp;
                                Account.equipped[1].isLocked = true;
                                CraftPanel.instance.mode = 1;
                            }
                        }
                        else if (type2 == 3) {
                            (CraftPanel.instance = new CraftPanel((byte) 0, -1)).open(Game.screen);
                        }
                        else if (type2 == 2) {
                            final String string;
                            Game.showMessage(string = pb.getInput().readUTF());
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 1: {
                    try {
                        final byte type5;
                        if ((type5 = pb.getInput().readByte()) == 0) {
                            final String string3 = pb.getInput().readUTF();
                            final byte lengh = pb.getInput().readByte();
                            // A negative length byte makes the array allocation throw, and the
                            // catch below prints the trace.
                            final Item[] mtems = new Item[lengh];
                            for (int i = 0; i < lengh; ++i) {
                                // Each entry starts as an empty Item and is replaced only for
                                // type-7 entries that have a template. Inside that test type6 is
                                // 7, so rar always becomes 5; for example, a type-3 entry stays
                                // blank.
                                mtems[i] = new Item();
                                final short id2 = pb.getInput().readShort();
                                final byte type6 = pb.getInput().readByte();
                                final short amount2 = pb.getInput().readShort();
                                Item item2 = null;
                                if (type6 == 7 && (item2 = (InventoryItem) Item.templates.get(new StringBuffer().append(id2).toString())) != null) {
                                    byte rar = item2.quality;
                                    if (type6 != 3) {
                                        rar = 5;
                                    }
                                    mtems[i] = new Item(type6, item2.id, item2.icon, amount2, rar, item2.variant);
                                }
                            }
                            if (RewardPanel.instance == null) {
                                RewardPanel.instance = new RewardPanel();
                            }
                            // The reward panel is created once and reused, then laid out with the
                            // title and the entry array, and opened.
                            RewardPanel.instance.setupLayout(string3, mtems);
                            RewardPanel.instance.open(Game.screen);
                        }
                        else if (type5 == 1) {
                            // Clears dialogs and skips one string. The reward counts as credit
                            // only for type 7 with id 8. Only type-7 templates produce an item,
                            // which is added with flag 1 or 0; this branch does not open the
                            // panel.
                            Game.clearDialogs();
                            boolean isCredit = false;
                            pb.getInput().readUTF();
                            final short id3 = pb.getInput().readShort();
                            final byte type7;
                            if ((type7 = pb.getInput().readByte()) == 7 && id3 == 8) {
                                isCredit = true;
                            }
                            final short amount3 = pb.getInput().readShort();
                            Item item3 = null;
                            Item item2 = null;
                            if (type7 == 7 && (item3 = (InventoryItem) Item.templates.get(new StringBuffer().append(id3).toString())) != null) {
                                byte rar = item3.quality;
                                if (type7 != 3) {
                                    rar = 5;
                                }
                                item2 = new Item(type7, item3.id, item3.icon, amount3, rar, item3.variant);
                            }
                            if (RewardPanel.instance == null) {
                                RewardPanel.instance = new RewardPanel();
                            }
                            if (item2 != null) {
                                RewardPanel.instance.addItem(item2, (byte) (isCredit ? 1 : 0));
                            }
                        }
                        else if (type5 == 2) {
                            final String string;
                            Game.showMessage(string = pb.getInput().readUTF());
                        }
                    }
                    catch (Exception mb) {
                        mb.printStackTrace();
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Drives the trade window. Type and side (mode 0 is the own side, 1 is the partner) are both
     * read first, so they are consumed for every type. Type 0 always builds a new window and opens
     * it; every other type creates one lazily without opening it.
     */
    public final void handleBagUpdate(PacketBuffer pb) {
        try {
            final byte type = pb.getInput().readByte();
            final byte mode = pb.getInput().readByte();
            if (type != 0 && TradeWindow.instance == null) {
                TradeWindow.instance = new TradeWindow((byte) 6, 1);
            }
            if (type == 0) {
                final String string = pb.getInput().readUTF();
                (TradeWindow.instance = new TradeWindow((byte) 6, 1)).partner.playerName = string;
                TradeWindow.instance.phase = 0;
                // dir is 0 when Game.isReady returns true and -1 otherwise. Buttons are set from
                // refresh only when dir is non-negative.
                if (Game.isReady()) {
                    ((Account) TradeWindow.instance).dir = 0;
                }
                else {
                    ((Account) TradeWindow.instance).dir = -1;
                }
                if (((Account) TradeWindow.instance).dir >= 0) {
                    TradeWindow.instance.setButtons(TradeWindow.instance.refresh());
                }
                TradeWindow.instance.open(Game.screen);
            }
            else if (type == 1) {
                final byte itemType;
                // Item type 6 carries a gold int for the chosen side. Any other item type is
                // followed by an action byte: 1 adds a full entry, read by the helper that matches
                // item type 3, 7 or 4, and 0 removes by id.
                if ((itemType = pb.getInput().readByte()) == 6) {
                    final int kim = pb.getInput().readInt();
                    if (mode == 0) {
                        TradeWindow.instance.own.gold = kim;
                    }
                    else if (mode == 1) {
                        TradeWindow.instance.partner.gold = kim;
                    }
                }
                else {
                    final byte action = pb.getInput().readByte();
                    Item item = null;
                    if (action == 1) {
                        if (itemType == 3) {
                            item = readItemDef(pb);
                        }
                        if (itemType == 7) {
                            item = readHolderEntry(pb, false);
                        }
                        if (itemType == 4) {
                            item = readObjectEntry(pb, false, itemType);
                        }
                    }
                    else if (action == 0) {
                        final short id = pb.getInput().readShort();
                        // For removal only the id and type matter, so a placeholder with amount 1
                        // and zero icon and quality is enough to match on.
                        item = new Item(itemType, id, (short) 0, (short) 1, (byte) 0, (byte) 0);
                    }
                    // For action 1 with an item type other than 3, 7 or 4, item stays null and
                    // neither side changes.
                    if (item != null) {
                        final TradeWindow tw = TradeWindow.instance;
                        final Item tradeItem = item;
                        final byte shp2 = action;
                        final byte o = mode;
                        Actor2 s = null;
                        if (o == 0) {
                            s = tw.own;
                        }
                        else {
                            s = tw.partner;
                        }
                        if (shp2 == 0) {
                            // Removes every entry whose id and type match. The --j keeps the scan
                            // on the element that shifted down into index j after a removal.
                            for (int j = 0; j < s.items.size(); ++j) {
                                Item t;
                                if ((t = (Item) s.items.get(j)).id == tradeItem.id && t.type == tradeItem.type) {
                                    s.items.remove(t);
                                    --j;
                                }
                            }
                        }
                        else if (shp2 == 1) {
                            s.items.add(tradeItem);
                        }
                        // Only changes on the own side reset the window; partner changes update
                        // the list alone.
                        if (o == 0) {
                            tw.reset();
                        }
                    }
                }
            }
            else if (type == 3) {
                // Type 3 sets the side's mode to 1, and type 4 sets it to 2. The own side also
                // rebuilds its buttons (type 3) or lays out its offer (type 4).
                if (mode == 0) {
                    TradeWindow.instance.own.mode = 1;
                    TradeWindow.instance.rebuildButtons();
                }
                else if (mode == 1) {
                    TradeWindow.instance.partner.mode = 1;
                }
            }
            else if (type == 4) {
                if (mode == 0) {
                    TradeWindow.instance.own.mode = 2;
                    TradeWindow.instance.layoutOffer();
                }
                else if (mode == 1) {
                    TradeWindow.instance.partner.mode = 2;
                }
            }
            else if (type == 2) {
                // Type 2 sets the side's label from a string.
                final String string2 = pb.getInput().readUTF();
                if (mode == 0) {
                    TradeWindow.instance.own.label = string2;
                }
                else if (mode == 1) {
                    TradeWindow.instance.partner.label = string2;
                }
            }
            else if (type == 5) {
                final String string2 = pb.getInput().readUTF();
                // Type 5 clears the screen before showing the message.
                Game.screen.clear();
                Game.showMessage(string2);
            }
            else if (type == 6) {
                // Type 6 reads a short and a string and shows them in a popup with fixed kind 4
                // and the error title.
                final short aHSA = pb.getInput().readShort();
                final String string5 = pb.getInput().readUTF();
                Item3.showPopup(aHSA, (byte) 4, string5, Strings.errorTitle, 0, 0);
            }
        }
        catch (Exception mb) {
            mb.printStackTrace();
        }
    }

}
