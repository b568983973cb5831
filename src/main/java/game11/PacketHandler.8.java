/*
 * Decodes server packets that drive the game's load state, the item upgrade and equip screens,
 * crafting, and player-to-player trade. Each handler reads its payload field by field from the
 * ByteStream's input and writes the results into static screen state such as BaseScreen.equipped,
 * BaseScreen.slotMode, TradeDialog.instance and TradeScreen.instance. Most handlers read a leading
 * type byte, create the matching screen singleton if it is missing, then branch on the type; type
 * 0 usually carries a text shown through GameState.showMessage. Reads must follow the exact order
 * in which the sender wrote the fields, because one skipped or extra read shifts every later
 * field. Each handler catches Exception itself, so a malformed packet ends that handler's work
 * without reaching the caller.
 */
package game11;

public final class PacketHandler extends BaseHandler {
    public ByteStream packet = null;
    public static byte state;
    /**
     * Set by the dialog packets (type 1 in the item, equip and upgrade handlers) and overwritten
     * by each one, so it only holds the short from the latest dialog.
     */
    private static short itemId;

    /**
     * Static entry point for load-state changes: reads a type and a code, stores them as the
     * current effect command, then starts, cancels or finishes a load on the active screen
     * depending on the type.
     */
    public static void handleGameState(ByteStream in) {
        // Returns before reading anything, so the packet's bytes are left unread while the game is
        // locked or a load is already running.
        if (GameState.locked || GameScreen2.loading) {
            return;
        }
        try {
            byte type = in.getInput().readByte();
            byte code = in.getInput().readByte();
            // A negative type clears the effect layer. Otherwise both bytes are wrapped in a
            // Command; for example type 9 with code 3 stores Command(9, 3) and then begins a load
            // below.
            if (type < 0) {
                GameScreen.effectLayerA = null;
            } else {
                GameScreen.effectLayerA = new Command(type, code);
            }
            if (type == 9) {
                // Type 9 prepares the load first and only then sets loading, so every later call
                // to this method returns at the top while the flag stays set.
                GameState.activeScreen.prepareLoad();
                GameScreen2.loading = true;
            } else if (type == 8) {
                // Types 8 and 1 only act when a screen is active; any other non-negative type only
                // updates effectLayerA.
                if (GameState.activeScreen != null) {
                    GameState.activeScreen.cancelLoad();
                }
            } else if (type == 1 && GameState.activeScreen != null) {
                GameState.activeScreen.finishLoad();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles the item-upgrade screen (BaseScreen kind 5): dialogs, status messages, slot contents
     * and the roulette window, all keyed by the first byte of the packet.
     */
    public final void handleItemUpdate(ByteStream in) {
        try {
            byte type;
            // For every type except 7, a BaseScreen of kind 5 is created if none exists, without
            // being attached, so the branches below have an instance to write into. Type 7 instead
            // replaces the instance and attaches it.
            if ((type = in.getInput().readByte()) != 7 && BaseScreen.instance == null) {
                BaseScreen.instance = new BaseScreen((byte) 5, -1);
            }
            if (type != 0) {
                if (type == 1) {
                    // Dialog payload order is text, int amount, short amount, then the short kept
                    // in itemId; all four are read before any button is built.
                    String s = in.getInput().readUTF();
                    int bm = in.getInput().readInt();
                    short x0 = in.getInput().readShort();
                    itemId = in.getInput().readShort();
                    ObjectList v = new ObjectList();
                    Button btn;
                    // A button is added only for a positive amount, labelled with its decimal
                    // text. For example bm = 500 and x0 = 0 give two buttons: "500" (arguments 1,
                    // 1) and the OK button (1, 0).
                    if (bm > 0) {
                        (btn = new Button(new StringBuffer(String.valueOf(bm)).toString(), 1, 1, this))
                            .setHitArea(BaseHandler.frameStyle, 1, 0, 0);
                        v.add(btn);
                    }
                    if (x0 > 0) {
                        (btn = new Button(new StringBuffer(String.valueOf(x0)).toString(), 1, 2, this))
                            .setHitArea(BaseHandler.frameStyle, 1, 1, 0);
                        v.add(btn);
                    }
                    // The OK button is added last in every case, so the dialog has at least one
                    // button even when both amounts are zero.
                    v.add(new Button(Strings.okLabel, 1, 0, this));
                    GameState.showDialog(s, v, false);
                } else if (type == 2) {
                    // Types 2 and 3 carry the same payload, a message, and differ only in the
                    // subState they set: 1 or 2.
                    BaseScreen.instance.message = in.getInput().readUTF();
                    BaseScreen.instance.subState = 1;
                } else if (type == 3) {
                    BaseScreen.instance.message = in.getInput().readUTF();
                    BaseScreen.instance.subState = 2;
                } else if (type == 4) {
                    // Type 4 looks up a type-3 item by the received code in the player's inventory
                    // and places a copy with quantity 1 in slot 0. rebuild runs only when the item
                    // is found, but redraw runs in every case.
                    GameItem it = GameItem.findByTypeAndCode((byte) 3, in.getInput().readShort(), Player.inventory);
                    if (it != null) {
                        GameItem t = new GameItem((byte) 3, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                        BaseScreen.equipped[0] = t;
                        BaseScreen.instance.rebuild();
                    }
                    BaseScreen.instance.redraw();
                } else if (type == 5) {
                    // Both fields are read before the branch, which keeps the stream aligned
                    // whether or not the code is used.
                    byte slotCode = in.getInput().readByte();
                    short itemCode = in.getInput().readShort();
                    // A slot code of 0 empties slot 1 and resets slotMode to 1. Otherwise the
                    // item's tierLevel picks the mode: 4 gives 10, 2 gives 20, and any other tier
                    // leaves slotMode as it was.
                    if (slotCode == 0) {
                        BaseScreen.equipped[1] = null;
                        BaseScreen.slotMode = 1;
                    } else {
                        GameItem it = GameItem.findByTypeAndCode((byte) 7, itemCode, Player.inventory);
                        if (it != null) {
                            if (it.tierLevel == 4) {
                                BaseScreen.slotMode = 10;
                            } else if (it.tierLevel == 2) {
                                BaseScreen.slotMode = 20;
                            }
                            GameItem t = new GameItem((byte) 7, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                            BaseScreen.equipped[1] = t;
                        }
                    }
                    BaseScreen.instance.redraw();
                } else if (type == 6) {
                    // Type 6 follows the same pattern for slot 2, with the first byte acting only
                    // as an empty/filled switch; no slotMode change is made here.
                    byte qty = in.getInput().readByte();
                    short itemCode = in.getInput().readShort();
                    if (qty == 0) {
                        BaseScreen.equipped[2] = null;
                    } else {
                        GameItem it = GameItem.findByTypeAndCode((byte) 7, itemCode, Player.inventory);
                        if (it != null) {
                            GameItem t = new GameItem((byte) 7, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                            BaseScreen.equipped[2] = t;
                        }
                    }
                    BaseScreen.instance.redraw();
                } else if (type == 7) {
                    (BaseScreen.instance = new BaseScreen((byte) 5, -1)).attachTo(GameState.gameState);
                } else if (type == 15) {
                    // The roulette window is created once and reused on later type 15 packets.
                    if (RouletteWindow.instance == null) {
                        RouletteWindow.instance = new RouletteWindow();
                    }
                    RouletteWindow.instance.attachTo(GameState.gameState);
                } else if (type == 16 || type == 17) {
                    // Types 16 and 17 pass their own type value to startSpin along with the reward
                    // text.
                    String rewardCode = in.getInput().readUTF();
                    RouletteWindow.instance.startSpin(type, rewardCode);
                }
            } else {
                // Type 0 only carries a message, and it skips the screen creation check above only
                // for type 7, so a type 0 packet still creates a BaseScreen if none exists.
                String msg = in.getInput().readUTF();
                GameState.showMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Variant of handleItemUpdate for BaseScreen kind 15. Its dialog amount buttons use 12 as
     * their second argument, type 4 also fills slots 4 and 5, type 6 carries a stack count, and
     * type 14 fills slot 3.
     */
    public final void handleEquipSlots(ByteStream in) {
        try {
            byte type;
            if ((type = in.getInput().readByte()) != 7 && BaseScreen.instance == null) {
                // Same rule as in handleItemUpdate: every type other than 7 gets an unattached
                // kind-15 screen if none exists.
                BaseScreen.instance = new BaseScreen((byte) 15, -1);
            }
            if (type != 0) {
                if (type == 1) {
                    String s = in.getInput().readUTF();
                    int bm = in.getInput().readInt();
                    short x0 = in.getInput().readShort();
                    itemId = in.getInput().readShort();
                    ObjectList v = new ObjectList();
                    Button btn;
                    // Amount buttons here are built with (12, 1) and (12, 2), while the OK button
                    // keeps (1, 0).
                    if (bm > 0) {
                        (btn = new Button(new StringBuffer(String.valueOf(bm)).toString(), 12, 1, this))
                            .setHitArea(BaseHandler.frameStyle, 1, 0, 0);
                        v.add(btn);
                    }
                    if (x0 > 0) {
                        (btn = new Button(new StringBuffer(String.valueOf(x0)).toString(), 12, 2, this))
                            .setHitArea(BaseHandler.frameStyle, 1, 1, 0);
                        v.add(btn);
                    }
                    v.add(new Button(Strings.okLabel, 1, 0, this));
                    GameState.showDialog(s, v, false);
                } else if (type == 2) {
                    BaseScreen.instance.message = in.getInput().readUTF();
                    BaseScreen.instance.subState = 1;
                } else if (type == 3) {
                    BaseScreen.instance.message = in.getInput().readUTF();
                    BaseScreen.instance.subState = 2;
                } else if (type == 4) {
                    // The two code and quantity pairs below are read whether or not the main item
                    // is found, so the stream stays aligned.
                    GameItem it = GameItem.findByTypeAndCode((byte) 3, in.getInput().readShort(), Player.inventory);
                    if (it != null) {
                        GameItem t = new GameItem((byte) 3, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                        BaseScreen.equipped[0] = t;
                    }
                    short ring2Code = in.getInput().readShort();
                    short ring2Qty = in.getInput().readShort();
                    // Items for slots 4 and 5 come from bmpCache, keyed by the decimal text of the
                    // code; for example code 42 gives the key "42". Each becomes a type-7 item
                    // whose stack is the received quantity.
                    GameItem shopItem = (ShopItem) GameItem.bmpCache.get(new StringBuffer().append(ring2Code).toString());
                    GameItem r2;
                    (r2 = new GameItem((byte) 7, shopItem.itemId, ring2Code)).stack = ring2Qty;
                    BaseScreen.equipped[4] = r2;
                    short ringACode = in.getInput().readShort();
                    short ringAQty = in.getInput().readShort();
                    shopItem = (ShopItem) GameItem.bmpCache.get(new StringBuffer().append(ringACode).toString());
                    GameItem ra;
                    (ra = new GameItem((byte) 7, shopItem.itemId, ringACode)).stack = ringAQty;
                    BaseScreen.equipped[5] = ra;
                } else if (type == 5) {
                    byte slotCode = in.getInput().readByte();
                    short itemCode = in.getInput().readShort();
                    if (slotCode == 0) {
                        BaseScreen.equipped[1] = null;
                        BaseScreen.slotMode = 1;
                    } else {
                        GameItem it = GameItem.findByTypeAndCode((byte) 7, itemCode, Player.inventory);
                        if (it != null) {
                            if (it.tierLevel == 4) {
                                BaseScreen.slotMode = 10;
                            } else if (it.tierLevel == 2) {
                                BaseScreen.slotMode = 20;
                            }
                            GameItem t = new GameItem((byte) 7, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                            BaseScreen.equipped[1] = t;
                        }
                    }
                    BaseScreen.instance.redraw();
                } else if (type == 6) {
                    // The extra count byte becomes the stack of the copy placed in slot 2; it is
                    // read even when qty is 0 and the slot is emptied.
                    byte qty = in.getInput().readByte();
                    short itemCode = in.getInput().readShort();
                    byte count = in.getInput().readByte();
                    if (qty == 0) {
                        BaseScreen.equipped[2] = null;
                    } else {
                        GameItem it = GameItem.findByTypeAndCode((byte) 7, itemCode, Player.inventory);
                        if (it != null) {
                            GameItem t = new GameItem((byte) 7, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                            t.stack = count;
                            BaseScreen.equipped[2] = t;
                        }
                    }
                    BaseScreen.instance.redraw();
                } else if (type == 14) {
                    // Type 14 fills or empties slot 3 from a type-7 inventory item, with quantity
                    // fixed at 1.
                    byte count2 = in.getInput().readByte();
                    short itemCode2 = in.getInput().readShort();
                    if (count2 == 0) {
                        BaseScreen.equipped[3] = null;
                    } else {
                        GameItem it2 = GameItem.findByTypeAndCode((byte) 7, itemCode2, Player.inventory);
                        if (it2 != null) {
                            GameItem t = new GameItem((byte) 7, it2.level, it2.itemId, (short) 1, it2.iconRow, it2.enchant);
                            BaseScreen.equipped[3] = t;
                        }
                    }
                    BaseScreen.instance.redraw();
                } else if (type == 7) {
                    (BaseScreen.instance = new BaseScreen((byte) 15, -1)).attachTo(GameState.gameState);
                }
            } else {
                String msg = in.getInput().readUTF();
                GameState.showMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the upgrade reply screen (BaseScreen kind 18). Type 4 carries the full slot layout
     * plus talent numbers that go to BaseScreen.applyResult; types 5 and 6 update single slots,
     * and type 6 also updates the insurance value.
     */
    public final void handleUpgradeReply(ByteStream in) {
        try {
            byte type;
            if ((type = in.getInput().readByte()) != 7 && BaseScreen.instance == null) {
                // For every type other than 7, an unattached kind-18 screen is created if missing.
                BaseScreen.instance = new BaseScreen((byte) 18, -1);
            }
            new StringBuffer("nhan type upgrade dial =").append(type).toString();
            if (type != 0) {
                if (type == 7) {
                    (BaseScreen.instance = new BaseScreen((byte) 18, -1)).attachTo(GameState.gameState);
                } else if (type == 4) {
                    GameItem it = GameItem.findByTypeAndCode((byte) 3, in.getInput().readShort(), Player.inventory);
                    if (it != null) {
                        GameItem t = new GameItem((byte) 3, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                        BaseScreen.equipped[0] = t;
                    }
                    // slotCount pairs of ring code and quantity follow; a count of 0 or less skips
                    // the loop entirely.
                    byte slotCount = in.getInput().readByte();
                    int i = 1;
                    while (i <= slotCount) {
                        short ringCode = in.getInput().readShort();
                        short ringQty = in.getInput().readShort();
                        GameItem shopItem = (ShopItem) GameItem.bmpCache.get(new StringBuffer().append(ringCode).toString());
                        GameItem ring;
                        (ring = new GameItem((byte) 7, shopItem.itemId, ringCode)).stack = ringQty;
                        // Rings fill the array from its end backwards: i = 1 writes the last index
                        // and i = 2 the one before it. With an array of length 6 and slotCount 2,
                        // indices 5 and 4 are filled.
                        BaseScreen.equipped[BaseScreen.equipped.length - i] = ring;
                        i++;
                    }
                    // These three ints and the result byte come after all ring pairs; the result
                    // byte is stored as upgradeKind and also passed to applyResult with the talent
                    // values.
                    int oldTalent = in.getInput().readInt();
                    int newTalent = in.getInput().readInt();
                    int hpPerTalent = in.getInput().readInt();
                    byte resultType = in.getInput().readByte();
                    BaseScreen.instance.upgradeKind = resultType;
                    // Clears any insurance value left from an earlier type 6 packet before the
                    // result is applied.
                    BaseScreen.instance.insuranceValue = 0;
                    BaseScreen.applyResult(resultType, oldTalent, newTalent, hpPerTalent);
                    BaseScreen.instance.redraw();
                } else if (type == 1) {
                    String s = in.getInput().readUTF();
                    itemId = in.getInput().readShort();
                    ObjectList v = new ObjectList();
                    // The upgrade dialog offers an action button (18, 0) and the OK button (1, 0);
                    // no amount buttons are built here.
                    v.add(new Button(Strings.actionLabel, 18, 0, this));
                    v.add(new Button(Strings.okLabel, 1, 0, this));
                    GameState.showDialog(s, v, false);
                } else if (type == 2) {
                    BaseScreen.instance.message = in.getInput().readUTF();
                    BaseScreen.instance.subState = 1;
                } else if (type == 3) {
                    BaseScreen.instance.message = in.getInput().readUTF();
                    BaseScreen.instance.subState = 2;
                } else if (type == 5) {
                    // Unlike the other handlers, type 5 here carries a count that becomes the
                    // stack of the slot 1 copy and does not change slotMode for a found item. The
                    // byte after the slot fields is also read before redraw.
                    byte slotCode = in.getInput().readByte();
                    short itemCode = in.getInput().readShort();
                    byte count = in.getInput().readByte();
                    if (slotCode == 0) {
                        BaseScreen.equipped[1] = null;
                        BaseScreen.slotMode = 1;
                    } else {
                        GameItem it = GameItem.findByTypeAndCode((byte) 7, itemCode, Player.inventory);
                        if (it != null) {
                            GameItem t = new GameItem((byte) 7, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                            t.stack = count;
                            BaseScreen.equipped[1] = t;
                        }
                    }
                    in.getInput().readByte();
                    BaseScreen.instance.redraw();
                } else if (type == 6) {
                    byte qty = in.getInput().readByte();
                    short itemCode = in.getInput().readShort();
                    byte count = in.getInput().readByte();
                    if (qty == 0) {
                        BaseScreen.equipped[2] = null;
                    } else {
                        GameItem it = GameItem.findByTypeAndCode((byte) 7, itemCode, Player.inventory);
                        if (it != null) {
                            GameItem t = new GameItem((byte) 7, it.level, it.itemId, (short) 1, it.iconRow, it.enchant);
                            t.stack = count;
                            BaseScreen.equipped[2] = t;
                        }
                    }
                    // The insurance byte follows the slot 2 fields and is stored even when qty is
                    // 0 and the slot is emptied.
                    BaseScreen.instance.insuranceValue = in.getInput().readByte();
                    BaseScreen.instance.redraw();
                    new StringBuffer(" valueBaoHiem = ").append(BaseScreen.instance.insuranceValue).toString();
                } else if (type == 14) {
                    byte count2 = in.getInput().readByte();
                    short itemCode2 = in.getInput().readShort();
                    if (count2 == 0) {
                        BaseScreen.equipped[3] = null;
                    } else {
                        GameItem it2 = GameItem.findByTypeAndCode((byte) 7, itemCode2, Player.inventory);
                        if (it2 != null) {
                            GameItem t = new GameItem((byte) 7, it2.level, it2.itemId, (short) 1, it2.iconRow, it2.enchant);
                            BaseScreen.equipped[3] = t;
                        }
                    }
                    BaseScreen.instance.redraw();
                }
            } else {
                String msg = in.getInput().readUTF();
                GameState.showMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first byte picks the sub-protocol: mode 0 updates the TradeDialog and equipment slots,
     * and mode 1 feeds the CraftPanel. Any other mode reads nothing further. Each mode has its own
     * catch; mode 0 failures are dropped silently, while mode 1 failures print a stack trace.
     */
    public final void handleInventoryPacket(ByteStream in) {
        try {
            byte mode;
            if ((mode = in.getInput().readByte()) == 0) {
                try {
                    byte type;
                    // Type 3 replaces the dialog and attaches it; every other type creates an
                    // unattached dialog if none exists.
                    if ((type = in.getInput().readByte()) != 3 && TradeDialog.instance == null) {
                        TradeDialog.instance = new TradeDialog((byte) 0, -1);
                    }
                    if (type == 0) {
                        // Type 0 puts the found inventory item, with the packet's quantity, into
                        // BaseScreen.equipped slot 0 and clears slot 1.
                        short code = in.getInput().readShort();
                        byte itemType = in.getInput().readByte();
                        short qty = in.getInput().readShort();
                        GameItem it = GameItem.findByTypeAndCode(itemType, code, Player.inventory);
                        if (it != null) {
                            byte icon;
                            // Type-3 items keep their own icon row and every other type uses icon
                            // 5; for example itemType 7 gives icon 5.
                            if (itemType != 3) {
                                icon = 5;
                            } else {
                                icon = it.iconRow;
                            }
                            GameItem t = new GameItem(itemType, it.level, it.itemId, qty, icon, it.enchant);
                            BaseScreen.equipped[0] = t;
                            BaseScreen.equipped[1] = null;
                        }
                    } else if (type == 1) {
                        // Type 1 reads the message before the item fields. The copy goes into slot
                        // 1 and is marked bound, and subState becomes 1 only when the item is
                        // found.
                        TradeDialog.instance.message = in.getInput().readUTF();
                        short code = in.getInput().readShort();
                        byte itemType = in.getInput().readByte();
                        short qty = in.getInput().readShort();
                        GameItem it = GameItem.findByTypeAndCode(itemType, code, Player.inventory);
                        if (it != null) {
                            byte icon;
                            if (itemType != 3) {
                                icon = 5;
                            } else {
                                icon = it.iconRow;
                            }
                            GameItem t = new GameItem(it.itemType, it.level, it.itemId, qty, icon, it.enchant);
                            BaseScreen.equipped[1] = t;
                            BaseScreen.equipped[1].bound = true;
                            TradeDialog.instance.subState = 1;
                        }
                    } else if (type == 3) {
                        (TradeDialog.instance = new TradeDialog((byte) 0, -1)).attachTo(GameState.gameState);
                    } else if (type == 2) {
                        String msg = in.getInput().readUTF();
                        GameState.showMessage(msg);
                    }
                } catch (Exception ex) {
                }
            } else if (mode == 1) {
                try {
                    byte kind;
                    if ((kind = in.getInput().readByte()) == 0) {
                        String s = in.getInput().readUTF();
                        // Each of the n entries is first set to an empty GameItem, so entries that
                        // cannot be resolved stay as non-null placeholders in the recipe array.
                        int n = in.getInput().readByte();
                        GameItem[] arr = new GameItem[n];
                        int j = 0;
                        while (j < n) {
                            arr[j] = new GameItem();
                            short code = in.getInput().readShort();
                            byte itemType = in.getInput().readByte();
                            short qty = in.getInput().readShort();
                            GameItem it = null;
                            // Only type 7 is looked up in bmpCache, so a resolved entry always has
                            // itemType 7 and the icon check below always yields 5.
                            if (itemType == 7) {
                                it = (ShopItem) GameItem.bmpCache.get(new StringBuffer().append(code).toString());
                            }
                            if (it != null) {
                                byte icon;
                                if (itemType != 3) {
                                    icon = 5;
                                } else {
                                    icon = it.iconRow;
                                }
                                arr[j] = new GameItem(itemType, it.level, it.itemId, qty, icon, it.enchant);
                            }
                            ++j;
                        }
                        // The crafting panel is created once, given the title and entries, then
                        // attached.
                        if (CraftPanel.instance == null) {
                            CraftPanel.instance = new CraftPanel();
                        }
                        CraftPanel.instance.setRecipes(s, arr);
                        CraftPanel.instance.attachTo(GameState.gameState);
                    } else if (kind == 1) {
                        // The view is reset before anything else is read; the leading text of a
                        // kind 1 packet is read and discarded.
                        GameState.resetView();
                        boolean upgrade = false;
                        in.getInput().readUTF();
                        short code = in.getInput().readShort();
                        byte itemType;
                        // The upgrade flag is set only for itemType 7 with code 8; for example (7,
                        // 8) passes 1 to setItem, while (7, 9) passes 0.
                        if ((itemType = in.getInput().readByte()) == 7 && code == 8) {
                            upgrade = true;
                        }
                        short qty = in.getInput().readShort();
                        GameItem it = null;
                        GameItem t = null;
                        if (itemType == 7) {
                            it = (ShopItem) GameItem.bmpCache.get(new StringBuffer().append(code).toString());
                        }
                        if (it != null) {
                            byte icon;
                            if (itemType != 3) {
                                icon = 5;
                            } else {
                                icon = it.iconRow;
                            }
                            t = new GameItem(itemType, it.level, it.itemId, qty, icon, it.enchant);
                        }
                        // The panel is created even when the item cannot be resolved, but setItem
                        // is then skipped.
                        if (CraftPanel.instance == null) {
                            CraftPanel.instance = new CraftPanel();
                        }
                        if (t != null) {
                            CraftPanel.instance.setItem(t, (upgrade) ? (byte) 1 : (byte) 0);
                        }
                    } else if (kind == 2) {
                        String msg = in.getInput().readUTF();
                        GameState.showMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles trade-room packets. A command byte and a side byte are read for every packet; side 0
     * addresses mySide and side 1 addresses partnerSide. Commands open the screen, change offers,
     * set ready flags, set footers, or show messages and prompts.
     */
    public final void handleRoomCommand(ByteStream in) {
        try {
            byte code = in.getInput().readByte();
            byte side = in.getInput().readByte();
            // For any command other than 0, an unattached TradeScreen is created if none exists,
            // so the field writes below have a target.
            if (code != 0 && TradeScreen.instance == null) {
                TradeScreen.instance = new TradeScreen((byte) 6, 1);
            }
            if (code == 0) {
                String name = in.getInput().readUTF();
                // Command 0 always starts a new TradeScreen, replacing any previous one, with the
                // partner name as the partner side's header.
                TradeScreen tr = new TradeScreen((byte) 6, 1);
                TradeScreen.instance = tr;
                (TradeScreen.instance.partnerSide).headerText = name;
                TradeScreen.instance.stepIndex = 0;
                // pendingIndex is 0 when connected and -1 otherwise, and the side note built from
                // redraw's result is shown only for the connected case.
                if (GameState.isConnected()) {
                    ((BaseScreen) TradeScreen.instance).pendingIndex = 0;
                } else {
                    ((BaseScreen) TradeScreen.instance).pendingIndex = -1;
                }
                if (((BaseScreen) TradeScreen.instance).pendingIndex >= 0) {
                    TradeScreen.instance.showSideNote(TradeScreen.instance.redraw());
                }
                TradeScreen.instance.attachTo(GameState.gameState);
            } else if (code == 1) {
                byte itemType;
                // itemType 6 carries an int amount for the given side instead of an item.
                if ((itemType = in.getInput().readByte()) == 6) {
                    int v = in.getInput().readInt();
                    if (side == 0) {
                        TradeScreen.instance.mySide.amount = v;
                    } else if (side == 1) {
                        TradeScreen.instance.partnerSide.amount = v;
                    }
                } else {
                    // itemClass 1 carries a full item parsed by a reader chosen by itemType (3, 7
                    // or 4); itemClass 0 carries only an id.
                    byte itemClass = in.getInput().readByte();
                    GameItem gi = null;
                    if (itemClass == 1) {
                        if (itemType == 3) {
                            gi = readComplexObject(in);
                        }
                        if (itemType == 7) {
                            gi = readSpawnEntry(in, false);
                        }
                        if (itemType == 4) {
                            gi = readSpriteEntry(in, false, itemType);
                        }
                    } else if (itemClass == 0) {
                        // realId fills the same constructor position as level in the other
                        // GameItem calls, so the removal loop below compares it against each
                        // offered item's level.
                        short realId = in.getInput().readShort();
                        gi = new GameItem(itemType, realId, (short) 0, (short) 1, (byte) 0, (byte) 0);
                    }
                    if (gi != null) {
                        TradeScreen screen = TradeScreen.instance;
                        TradeSide offer;
                        if (side == 0) {
                            offer = screen.mySide;
                        } else {
                            offer = screen.partnerSide;
                        }
                        if (itemClass == 0) {
                            // drop every offered entry matching this item's level and type
                            for (int k = 0; k < offer.offerItems.size(); k++) {
                                GameItem existing;
                                if ((existing = (GameItem) offer.offerItems.get(k)).level == gi.level
                                        && existing.itemType == gi.itemType) {
                                    offer.offerItems.remove(existing);
                                    // Stepping k back after a removal rechecks the index that the
                                    // next element shifted into. For example, with two matching
                                    // entries, removing the first at k = 0 makes k = -1, then 0,
                                    // so the second is still checked.
                                    k--;
                                }
                            }
                        } else if (itemClass == 1) {
                            offer.offerItems.add(gi);
                        }
                        // Only changes to the player's own side trigger refreshOffers.
                        if (side == 0) {
                            screen.refreshOffers();
                        }
                    }
                }
            } else if (code == 3) {
                if (side == 0) {
                    // Command 3 sets readyFlag 1 and command 4 sets readyFlag 2. Only the own side
                    // also gets its buttons changed: trade buttons for 3, the add button for 4.
                    TradeScreen.instance.mySide.readyFlag = 1;
                    TradeScreen.instance.showTradeButtons();
                } else if (side == 1) {
                    TradeScreen.instance.partnerSide.readyFlag = 1;
                }
            } else if (code == 4) {
                if (side == 0) {
                    TradeScreen.instance.mySide.readyFlag = 2;
                    TradeScreen.instance.showAddButton();
                } else if (side == 1) {
                    TradeScreen.instance.partnerSide.readyFlag = 2;
                }
            } else if (code == 2) {
                // Command 2 sets the footer text of the addressed side; any side value other than
                // 0 or 1 reads the text and ignores it.
                String s = in.getInput().readUTF();
                if (side == 0) {
                    TradeScreen.instance.mySide.footerText = s;
                } else if (side == 1) {
                    TradeScreen.instance.partnerSide.footerText = s;
                }
            } else if (code == 5) {
                String msg = in.getInput().readUTF();
                // The pending prompt is cleared before the message is shown.
                GameState.gameState.clearPrompt();
                GameState.showMessage(msg);
            } else if (code == 6) {
                short iconId = in.getInput().readShort();
                String msg = in.getInput().readUTF();
                // Command 6 reads an icon id and a message and shows them as a prompt with kind 4
                // and the standard prompt title.
                Item3.showPrompt(iconId, (byte) 4, msg, Strings.promptTitle, 0, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
