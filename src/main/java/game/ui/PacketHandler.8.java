/*
 * Decodes server packets that drive several item screens and writes the decoded values into shared
 * static UI state. The screens are three slot-based effect screens (types 5, 15 and 18), a market
 * panel with an upgrade-target list, and a two-sided trade window. Each handler reads a leading
 * mode or opcode byte from the packet's data input, then reads only the fields that mode defines,
 * in a fixed order, so the read sequence must match the sender's layout exactly. Slot contents
 * live in the static Effect.slots array, and the active screen lives in a static instance field
 * that most modes create lazily before touching it. Exceptions are caught inside each handler, so
 * a malformed packet ends that handler's work without reaching the caller.
 */
package game.ui;

/**
 * Instances are passed as the listener to every Button built in the confirmation dialogs below,
 * and ICON_COIN from the base class supplies the price icons.
 */
public final class PacketHandler extends BasePacketHandler {

    public Packet currentPacket = null;
    public static byte mode;
    /**
     * Holds the item id read by the confirmation modes of the three effect handlers; being static,
     * it keeps that value after the handler returns while the dialog is still open. The market
     * handler declares locals with the same name, so it never writes this field.
     */
    private static short itemId;
    /**
     * Reads an op byte and a sub byte and records them as the current event. Ops 9, 8 and 1 then
     * ask the shared packet handler to refresh its panel, reset round state or update game state.
     */
    public static void handleSessionEvent(Packet packet) {
        // While either flag is set the method returns before reading anything, so the packet's two
        // bytes stay unread.
        if (GameState.locked || GameScreen2.busy) {
            return;
        }
        try {
            byte op, sub;
            op = packet.getDataInput().readByte();
            sub = packet.getDataInput().readByte();
            // A negative op such as -1 clears the current event and runs no action; zero and above
            // always create a new Event first.
            if (op < 0) {
                GameScreen.currentEvent = null;
                return;
            }
            GameScreen.currentEvent = new Event(op, sub);
            // Op 9 also sets GameScreen2.busy, so later session packets hit the guard above and
            // are skipped until that flag is cleared elsewhere.
            if (op == 9) {
                GameState.packetHandler.refreshPanel();
                GameScreen2.busy = true;
            } else if (op == 8) {
                // Op values other than 9, 8 and 1 only record the event.
                if (GameState.packetHandler != null) {
                    GameState.packetHandler.resetRoundState();
                }
            } else if (op == 1) {
                if (GameState.packetHandler != null) {
                    GameState.packetHandler.updateGameState();
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Drives the type-5 effect screen. Mode 7 opens a fresh screen, modes 4 to 6 place inventory
     * copies into slots 0 to 2, modes 2 and 3 set a title with state 1 or 2, mode 1 builds a price
     * confirmation dialog, and modes 15 to 17 drive EnhanceDialog.
     */
    public final void handleTradeOffer(Packet packet) {
        try {
            byte mode;
            mode = packet.getDataInput().readByte();
            // Every mode except 7 first makes sure a type-5 screen exists, so the later field
            // writes have a target; mode 7 replaces the screen unconditionally below.
            if (mode != 7) {
                if (Effect.currentEffect == null) {
                    Effect.currentEffect = new Effect((byte) 5, -1);
                }
            }
            if (mode == 0) {
                String msg = packet.getDataInput().readUTF();
                GameState.showMessage(msg);
            } else if (mode == 1) {
                String confirm = packet.getDataInput().readUTF();
                int coinCount = packet.getDataInput().readInt();
                short gemCount = packet.getDataInput().readShort();
                itemId = packet.getDataInput().readShort();

                ObjectList btnList = new ObjectList();
                // A cost of zero or less omits its button; for example coins 500 and gems 0 yield
                // just a "500" button with the coin icon and then OK.
                if (coinCount > 0) {
                    // Price buttons use action 1, with sub-id 1 for coins and 2 for gems; the two
                    // icon calls differ only in their third argument, 0 for coins and 1 for gems.
                    Button coinBtn = new Button(coinCount + "", 1, 1, this);
                    coinBtn.attachIconOffset(BasePacketHandler.ICON_COIN, 1, 0, 0);
                    btnList.add(coinBtn);
                }
                if (gemCount > 0) {
                    Button gemBtn = new Button(gemCount + "", 1, 2, this);
                    gemBtn.attachIconOffset(BasePacketHandler.ICON_COIN, 1, 1, 0);
                    btnList.add(gemBtn);
                }

                // OK is added after any price buttons, so it is the last button of the dialog.
                btnList.add(new Button(Strings.OK, 1, 0, this));
                GameState.showDialog(confirm, btnList, false);
            } else if (mode == 2) {
                String msg = packet.getDataInput().readUTF();
                // Modes 2 and 3 write the same title field and differ only in the state they set,
                // 1 versus 2.
                Effect.currentEffect.title = msg;
                Effect.currentEffect.state = 1;

            } else if (mode == 3) {
                String msg = packet.getDataInput().readUTF();
                Effect.currentEffect.title = msg;
                Effect.currentEffect.state = 2;
            } else if (mode == 4) {
                // Looks up the type-3 inventory item with this id and puts a new GameItem built
                // from its ids, slot group and plus level into slot 0; the inventory entry itself
                // is not replaced.
                short materialId = packet.getDataInput().readShort();
                GameItem item = GameItem.findByTypeAndId((byte) 3, materialId, Player.inventory);
                if (item != null) {
                    GameItem newItem = new GameItem((byte) 3, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                    Effect.slots[0] = newItem;
                    Effect.currentEffect.refreshItems();
                }
                // refresh runs even when the lookup found nothing and slot 0 kept its previous
                // content.
                Effect.currentEffect.refresh();
            } else if (mode == 5) {
                byte effectType = packet.getDataInput().readByte();//1 them, 0 bo
                short effectId = packet.getDataInput().readShort();
                // A zero flag empties slot 1 and resets slotMode to 1. Otherwise the type-7 item's
                // hpBonus picks slotMode 10 for a bonus of 4 or 20 for a bonus of 2, and any other
                // bonus leaves slotMode unchanged.
                if (effectType == 0) {
                    Effect.slots[1] = null;
                    Effect.slotMode = 1;
                } else {
                    GameItem item = GameItem.findByTypeAndId((byte) 7, effectId, Player.inventory);
                    if (item != null) {
                        if (item.hpBonus == 4) {
                            Effect.slotMode = 10;
                        } else if (item.hpBonus == 2) {
                            Effect.slotMode = 20;
                        }
                        GameItem itembuff = new GameItem((byte) 7, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                        Effect.slots[1] = itembuff;
                    }
                }
                Effect.currentEffect.refresh();

            } else if (mode == 6) {
                byte status = packet.getDataInput().readByte();//1 them, 0 bo
                short effectId = packet.getDataInput().readShort();
                // Mode 6 works on slot 2 the same way but never changes slotMode.
                if (status == 0) {
                    Effect.slots[2] = null;
                } else {
                    GameItem item = GameItem.findByTypeAndId((byte) 7, effectId, Player.inventory);
                    if (item != null) {
                        GameItem itembuff = new GameItem((byte) 7, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                        Effect.slots[2] = itembuff;
                    }
                }
                Effect.currentEffect.refresh();

            } else if (mode == 7) {
                // Mode 7 discards any existing screen and shows a new type-5 one, which clears the
                // title and state set by earlier modes.
                Effect.currentEffect = new Effect((byte) 5, -1);
                Effect.currentEffect.show(GameState.graphics);
            } else if (mode == 15) {
                // Mode 15 creates the enhance dialog once and draws it; later mode-15 packets
                // redraw the same instance.
                if (EnhanceDialog.instance == null) {
                    EnhanceDialog.instance = new EnhanceDialog();
                }
                EnhanceDialog.instance.drawDialog(GameState.graphics);
            } else if (mode == 17 || mode == 16) {
                String msg = packet.getDataInput().readUTF();
                // Modes 16 and 17 hand their own mode value and a text to start, and rely on
                // EnhanceDialog.instance already existing, which mode 15 ensures.
                EnhanceDialog.instance.start(mode, msg);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Drives the type-15 effect screen with the same modes as handleTradeOffer, but price buttons
     * use action 12 and mode 4 also reads two gem entries for slots 4 and 5. Mode 6 carries a star
     * byte, mode 14 fills slot 3, and there are no EnhanceDialog modes.
     */
    public final void handleTradeSlots(Packet packet) {
        try {
            byte mode;
            mode = packet.getDataInput().readByte();
            if (mode != 7) {
                if (Effect.currentEffect == null) {
                    Effect.currentEffect = new Effect((byte) 15, -1);
                }
            }
            if (mode == 0) {
                String msg = packet.getDataInput().readUTF();
                GameState.showMessage(msg);
            } else if (mode == 1) {
                String confirm = packet.getDataInput().readUTF();
                int coinCount = packet.getDataInput().readInt();
                short gemCount = packet.getDataInput().readShort();
                itemId = packet.getDataInput().readShort();

                ObjectList btnList = new ObjectList();
                if (coinCount > 0) {
                    // Price buttons here carry action 12 instead of 1, while the OK button below
                    // still uses action 1.
                    Button coinBtn = new Button(coinCount + "", 12, 1, this);
                    coinBtn.attachIconOffset(BasePacketHandler.ICON_COIN, 1, 0, 0);
                    btnList.add(coinBtn);
                }
                if (gemCount > 0) {
                    Button gemBtn = new Button(gemCount + "", 12, 2, this);
                    gemBtn.attachIconOffset(BasePacketHandler.ICON_COIN, 1, 1, 0);
                    btnList.add(gemBtn);
                }

                btnList.add(new Button(Strings.OK, 1, 0, this));
                GameState.showDialog(confirm, btnList, false);
            } else if (mode == 2) {
                String msg = packet.getDataInput().readUTF();
                Effect.currentEffect.title = msg;
                Effect.currentEffect.state = 1;
            } else if (mode == 3) {
                String msg = packet.getDataInput().readUTF();
                Effect.currentEffect.title = msg;
                Effect.currentEffect.state = 2;
            } else if (mode == 4) {
                short materialId = packet.getDataInput().readShort();
                GameItem item = GameItem.findByTypeAndId((byte) 3, materialId, Player.inventory);
                if (item != null) {
                    GameItem newItem = new GameItem((byte) 3, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                    Effect.slots[0] = newItem;
                }

                // two gem entries follow, each an id and a level
                short gemID1 = packet.getDataInput().readShort();
                short gemLevel1 = packet.getDataInput().readShort();
                // Gem definitions come from GameItem.levelCache keyed by the id as a string, so id
                // 12 is looked up under "12"; the cached entry supplies subId and the level from
                // the packet becomes stars.
                ShopItem shopItem1 = (ShopItem) GameItem.levelCache.get(gemID1 + "");
                GameItem newItem1 = new GameItem((byte) 7, shopItem1.subId, gemID1);
                newItem1.stars = gemLevel1;
                Effect.slots[4] = newItem1;

                // The second entry is read in the same order and goes to slot 5, so the two gems
                // always sit in slots 4 and 5.
                short gemID2 = packet.getDataInput().readShort();
                short gemLevel2 = packet.getDataInput().readShort();
                ShopItem shopItem2 = (ShopItem) GameItem.levelCache.get(gemID2 + "");
                GameItem newItem2 = new GameItem((byte) 7, shopItem2.subId, gemID2);
                newItem2.stars = gemLevel2;
                Effect.slots[5] = newItem2;

            } else if (mode == 5) {
                byte effectType = packet.getDataInput().readByte();//1 them, 0 bo
                short effectId = packet.getDataInput().readShort();
                if (effectType == 0) {
                    Effect.slots[1] = null;
                    Effect.slotMode = 1;

                } else {
                    GameItem item = GameItem.findByTypeAndId((byte) 7, effectId, Player.inventory);
                    if (item != null) {
                        if (item.hpBonus == 4) {
                            Effect.slotMode = 10;
                        } else if (item.hpBonus == 2) {
                            Effect.slotMode = 20;
                        }
                        GameItem itembuff = new GameItem((byte) 7, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                        Effect.slots[1] = itembuff;
                    }
                }
                Effect.currentEffect.refresh();
            } else if (mode == 6) {
                byte status = packet.getDataInput().readByte();//1 them, 0 bo
                short effectId = packet.getDataInput().readShort();
                // The star byte follows the id and is read before the branch, even when the slot
                // is being cleared, so the stream stays aligned for the next packet field.
                byte star = packet.getDataInput().readByte();
                if (status == 0) {
                    Effect.slots[2] = null;
                } else {
                    GameItem item = GameItem.findByTypeAndId((byte) 7, effectId, Player.inventory);
                    if (item != null) {
                        GameItem itembuff = new GameItem((byte) 7, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                        // The copy takes its stars from the packet rather than from the inventory
                        // item.
                        itembuff.stars = star;
                        Effect.slots[2] = itembuff;
                    }

                }
                Effect.currentEffect.refresh();

            } else if (mode == 14) {
                byte status = packet.getDataInput().readByte();//1 them, 0 bo
                short effectId = packet.getDataInput().readShort();
                // Mode 14 manages slot 3 with the same add-or-clear flag as modes 5 and 6, without
                // a star byte.
                if (status == 0) {
                    Effect.slots[3] = null;

                } else {
                    GameItem item = GameItem.findByTypeAndId((byte) 7, effectId, Player.inventory);

                    if (item != null) {
                        GameItem itembuff = new GameItem((byte) 7, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                        Effect.slots[3] = itembuff;
                    }

                }
                Effect.currentEffect.refresh();

            } else if (mode == 7) {
                // Mode 7 replaces the screen with a new type-15 one and shows it.
                Effect.currentEffect = new Effect((byte) 15, -1);
                Effect.currentEffect.show(GameState.graphics);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Drives the type-18 upgrade screen. Mode 4 loads the material, a variable gem list and the
     * upgrade figures, and modes 5, 6 and 14 fill slots 1 to 3. Mode 1 shows a YES/OK
     * confirmation, modes 2 and 3 set title and state, and mode 0 shows a message.
     */
    public final void handleTradeUpgrade(Packet packet) {
        try {
            byte mode;
            mode = packet.getDataInput().readByte();
            new StringBuffer("nhan type upgrade dial =").append(mode).toString();
            if (mode != 7) {
                if (Effect.currentEffect == null) {
                    Effect.currentEffect = new Effect((byte) 18, -1);
                }
            }
            if (mode == 0) {
                //* show message
                String msg = packet.getDataInput().readUTF();
                GameState.showMessage(msg);
            } else if (mode == 7) {
                Effect.currentEffect = new Effect((byte) 18, -1);
                Effect.currentEffect.show(GameState.graphics);
            } else if (mode == 4) {
                short materialId = packet.getDataInput().readShort();
                GameItem item = GameItem.findByTypeAndId((byte) 3, materialId, Player.inventory);
                if (item != null) {
                    GameItem newItem = new GameItem((byte) 3, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                    Effect.slots[0] = newItem;
                }

                // gem entries fill the slots from the end of the array
                byte countGem = packet.getDataInput().readByte();
                // The loop runs countGem times, so a count of 0 or less reads no entries. With
                // count 2 and an array of length n, the first entry lands in slot n-1 and the
                // second in n-2.
                for (int i = 1; i <= (int) countGem; i++) {
                    short gemID1 = packet.getDataInput().readShort();
                    short gemLevel1 = packet.getDataInput().readShort();
                    ShopItem shopItem1 = (ShopItem) GameItem.levelCache.get(gemID1 + "");
                    GameItem newItem1 = new GameItem((byte) 7, shopItem1.subId, gemID1);
                    newItem1.stars = gemLevel1;
                    Effect.slots[Effect.slots.length - i] = newItem1;
                }

                // Three ints and a level byte follow the gem list in this order, so the loop must
                // consume exactly countGem entries before these reads.
                int valueUpgrade = packet.getDataInput().readInt();
                int valueRate = packet.getDataInput().readInt();
                int valueRetailIncrease = packet.getDataInput().readInt();
                byte level = packet.getDataInput().readByte();

                Effect.currentEffect.upgradeLevel = level;
                // Each mode-4 packet resets insurance to 0; mode 6 later sets it from its trailing
                // byte.
                Effect.currentEffect.insurance = 0;
                Effect.setUpgradeInfo(level, valueUpgrade, valueRate, valueRetailIncrease);
                Effect.currentEffect.refresh();
            } else if (mode == 1) {
                String confirm = packet.getDataInput().readUTF();
                itemId = packet.getDataInput().readShort();
                ObjectList btnList = new ObjectList();
                // Mode 1 carries no prices; it offers YES with action 18 and OK with action 1, and
                // keeps the item id in the static field like the other confirmation modes.
                Button yesBtn = new Button(Strings.YES, 18, 0, this);
                btnList.add(yesBtn);
                btnList.add(new Button(Strings.OK, 1, 0, this));
                GameState.showDialog(confirm, btnList, false);
            } else if (mode == 2) {
                String msg = packet.getDataInput().readUTF();
                Effect.currentEffect.title = msg;
                Effect.currentEffect.state = 1;
            } else if (mode == 3) {
                String msg = packet.getDataInput().readUTF();
                Effect.currentEffect.title = msg;
                Effect.currentEffect.state = 2;

            } else if (mode == 5) {
                byte effectType = packet.getDataInput().readByte();//1 them, 0 bo

                short effectId = packet.getDataInput().readShort();
                // Mode 5 here also carries a star byte, read before the branch so the following
                // byte is read from the right position.
                byte star = packet.getDataInput().readByte();
                if (effectType == 0) {
                    Effect.slots[1] = null;
                    Effect.slotMode = 1;
                } else {
                    GameItem item = GameItem.findByTypeAndId((byte) 7, effectId, Player.inventory);
                    if (item != null) {

                        GameItem newBuff = new GameItem((byte) 7, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                        newBuff.stars = star;
                        Effect.slots[1] = newBuff;
                    }
                }
                // One more byte follows the star in mode 5 and is read before refresh.
                byte status = packet.getDataInput().readByte();
                Effect.currentEffect.refresh();
            } else if (mode == 6) {
                byte effectType = packet.getDataInput().readByte();//1 them, 0 bo

                short effectId = packet.getDataInput().readShort();
                byte star = packet.getDataInput().readByte();

                // The flag value 0 clears slot 2; any other value looks up the type-7 item and
                // stores a copy carrying the packet's star value.
                if (effectType == 0) {
                    Effect.slots[2] = null;
                } else {
                    GameItem item = GameItem.findByTypeAndId((byte) 7, effectId, Player.inventory);
                    if (item != null) {

                        GameItem newBuff = new GameItem((byte) 7, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                        newBuff.stars = star;
                        Effect.slots[2] = newBuff;
                    }
                }
                // Mode 6 ends with the insurance value, stored on the screen before refresh is
                // called.
                byte value = packet.getDataInput().readByte();
                Effect.currentEffect.insurance = value;
                Effect.currentEffect.refresh();

                new StringBuffer(" valueBaoHiem = ").append(Effect.currentEffect.insurance).toString();

            } else if (mode == 14) {
                // Mode 14 has no star byte and no trailing byte, unlike modes 5 and 6 of this
                // handler.
                byte effectType = packet.getDataInput().readByte();//1 them, 0 bo

                short effectId = packet.getDataInput().readShort();
                if (effectType == 0) {
                    Effect.slots[3] = null;

                } else {
                    GameItem item = GameItem.findByTypeAndId((byte) 7, effectId, Player.inventory);
                    if (item != null) {

                        GameItem newBuff = new GameItem((byte) 7, item.itemId, item.subId, (short) 1, item.slotGroup, item.plusLevel);
                        Effect.slots[3] = newBuff;
                    }
                }
                Effect.currentEffect.refresh();

            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Reads a command byte and then a nested opcode from the same stream. Command 0 drives the
     * PanelData screen through Effect.slots 0 and 1, and command 1 drives UpgradeSession with a
     * list of target items or a single selection.
     */
    public final void handleMarketPacket(Packet packet) {
        try {
            byte marketCommand;
            marketCommand = packet.getDataInput().readByte();
            if (marketCommand == 0) {
                // sendPk is the same packet object, so the opcode read next is the byte right
                // after the command.
                Packet sendPk = packet;
                try {
                    byte opcode;
                    opcode = sendPk.getDataInput().readByte();
                    // Opcode 3 replaces the panel itself; every other opcode creates one only if
                    // none exists.
                    if (opcode != 3) {
                        if (PanelData.instance == null) {
                            PanelData.instance = new PanelData((byte) 0, -1);
                        }
                    }
                    if (opcode == 0) {
                        // The item fields are id, type, then price; the price is passed as the
                        // fourth GameItem constructor value, where the effect handlers pass 1.
                        short itemId = sendPk.getDataInput().readShort();
                        byte itemType = sendPk.getDataInput().readByte();
                        short price = sendPk.getDataInput().readShort();
                        GameItem item = GameItem.findByTypeAndId(itemType, itemId, Player.inventory);
                        if (item != null) {
                            byte itemgroup = item.slotGroup;
                            // Type 3 keeps the inventory item's slot group; any other type is
                            // shown with group 5, so a type-7 item in group 2 is displayed in
                            // group 5.
                            if (itemType != 3) {
                                itemgroup = 5;
                            }
                            GameItem itemm = new GameItem(itemType, item.itemId, item.subId, price, itemgroup, item.plusLevel);
                            Effect.slots[0] = itemm;
                            // Placing a new item into slot 0 empties slot 1, so a previous
                            // selection is dropped.
                            Effect.slots[1] = null;

                        }
                    } else if (opcode == 1) {
                        // Opcode 1 reads the title first, then the same id, type and price fields
                        // as opcode 0, and fills slot 1 with a selectable copy; the panel state
                        // becomes 1 only when the inventory lookup succeeds.
                        String actMsg = sendPk.getDataInput().readUTF();
                        PanelData.instance.title = actMsg;
                        short itemId = sendPk.getDataInput().readShort();
                        byte itemType = sendPk.getDataInput().readByte();
                        short price = sendPk.getDataInput().readShort();

                        GameItem item = GameItem.findByTypeAndId(itemType, itemId, Player.inventory);
                        if (item != null) {
                            byte itemgroup = item.slotGroup;
                            if (itemType != 3) {
                                itemgroup = 5;
                            }
                            GameItem itemm = new GameItem(item.itemType, item.itemId, item.subId, price, itemgroup, item.plusLevel);
                            Effect.slots[1] = itemm;
                            Effect.slots[1].isSelectable = true;
                            PanelData.instance.state = 1;
                        }

                    } else if (opcode == 3) {
                        // Opcode 3 always starts a fresh panel and shows it, which clears the
                        // title and state set by opcode 1.
                        PanelData.instance = new PanelData((byte) 0, -1);
                        PanelData.instance.show(GameState.graphics);
                    } else if (opcode == 2) {
                        String msg = sendPk.getDataInput().readUTF();
                        GameState.showMessage(msg);
                    }

                } catch (Exception ex) {
                }
            } else if (marketCommand == 1) {
                Packet sendPk = packet;
                try {
                    byte opcode;
                    opcode = sendPk.getDataInput().readByte();
                    if (opcode == 0) {
                        String title = sendPk.getDataInput().readUTF();
                        // The list length is one signed byte. Every array entry starts as an empty
                        // GameItem and is replaced only when a type-7 id resolves in levelCache,
                        // so entries of other types stay as blank items.
                        byte count = sendPk.getDataInput().readByte();
                        GameItem[] listUpggradeTo = new GameItem[count];
                        for (int i = 0; i < count; i++) {
                            listUpggradeTo[i] = new GameItem();
                            short itemId = sendPk.getDataInput().readShort();
                            byte itemType = sendPk.getDataInput().readByte();
                            short price = sendPk.getDataInput().readShort();
                            GameItem item = null;
                            if (itemType == 7) {
                                item = (ShopItem) GameItem.levelCache.get(itemId + "");
                            }
                            if (item != null) {
                                byte itemgroup = item.slotGroup;
                                // Only type-7 entries reach this point, so every built entry in
                                // this list gets group 5.
                                if (itemType != 3) {
                                    itemgroup = 5;
                                }
                                GameItem itemm = new GameItem(itemType, item.itemId, item.subId, price, itemgroup, item.plusLevel);
                                listUpggradeTo[i] = itemm;
                            }
                        }
                        // The session is created once and reused; setup must receive the list
                        // before drawScreen renders it.
                        if (UpgradeSession.instance == null) {
                            UpgradeSession.instance = new UpgradeSession();
                        }
                        UpgradeSession.instance.setup(title, listUpggradeTo);
                        UpgradeSession.instance.drawScreen(GameState.graphics);

                    } else if (opcode == 1) {
                        GameState.flush();
                        byte isPrize = 0;
                        String title = sendPk.getDataInput().readUTF();
                        short itemId = sendPk.getDataInput().readShort();
                        byte itemType = sendPk.getDataInput().readByte();
                        // The pair type 7 with id 8 marks the selection as a prize (isPrize 1);
                        // every other pair passes 0.
                        if (itemType == 7 && itemId == 8) {
                            isPrize = 1;
                        }
                        short price = sendPk.getDataInput().readShort();
                        GameItem item = null;
                        GameItem itemm = null;
                        if (itemType == 7) {
                            item = (ShopItem) GameItem.levelCache.get(itemId + "");
                        }
                        if (item != null) {
                            byte itemgroup = item.slotGroup;
                            if (itemType != 3) {
                                itemgroup = 5;
                            }
                            itemm = new GameItem(itemType, item.itemId, item.subId, price, itemgroup, item.plusLevel);
                        }
                        if (UpgradeSession.instance == null) {
                            UpgradeSession.instance = new UpgradeSession();
                        }
                        // selectItem runs only when the id resolved from levelCache, though the
                        // session is created either way.
                        if (itemm != null) {
                            UpgradeSession.instance.selectItem(itemm, isPrize);
                        }

                    } else if (opcode == 2) {
                        String msg = sendPk.getDataInput().readUTF();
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
     * Drives the type-6 trade window. After an opcode byte it reads a side byte: 0 for the local
     * player and 1 for the other party. Opcode 0 opens a window, 1 changes a side's hp or item
     * list, 2 sets a label, and 3 and 4 set button states. Opcode 5 shows a message and 6 delivers
     * mail.
     */
    public final void handleItemUpdate(Packet packet) {
        try {
            byte opcode;
            byte subOpcode;
            opcode = packet.getDataInput().readByte();
            subOpcode = packet.getDataInput().readByte();
            // Every opcode except 0 works on an existing window and creates a default one only if
            // none exists.
            if (opcode != 0) {
                if (TradeWindow.instance == null) {
                    TradeWindow.instance = new TradeWindow((byte) 6, 1);
                }
            }
            if (opcode == 0) {
                String enemyName = packet.getDataInput().readUTF();
                // Opcode 0 always replaces the window, so both sides start with whatever the new
                // TradeWindow holds and any earlier item lists are gone.
                TradeWindow.instance = new TradeWindow((byte) 6, 1);
                TradeWindow.instance.remoteSide.name = enemyName;
                TradeWindow.instance.selectedIndex = 0;
                // Online play sets menuState 0 and installs the menu built by refresh; offline
                // leaves -1, so no menu is set.
                if (GameState.isOnline()) {
                    TradeWindow.instance.menuState = 0;
                } else {
                    TradeWindow.instance.menuState = -1;
                }
                if (TradeWindow.instance.menuState >= 0) {
                    TradeWindow.instance.setMenu(TradeWindow.instance.refresh());
                }
                TradeWindow.instance.show(GameState.graphics);
            } else if (opcode == 1) {
                byte type = packet.getDataInput().readByte();
                // Type 6 carries an int stored as the side's hp instead of an item. For example,
                // side 1 with 300 sets remoteSide.hp to 300, and side values other than 0 or 1 are
                // ignored.
                if (type == 6) {
                    int count = packet.getDataInput().readInt();
                    if (subOpcode == 0) {
                        TradeWindow.instance.localSide.hp = count;
                    } else if (subOpcode == 1) {
                        TradeWindow.instance.remoteSide.hp = count;
                    }
                } else {
                    byte addItem = packet.getDataInput().readByte();
                    //subOpcode: 0 = client, 1= enemy
                    GameItem item = null;
                    // For additions the item body is decoded by type: 3 through readItemDef, 7
                    // through readBuffEntry, and 4 through readEntry. Any other type leaves item
                    // null, so nothing changes.
                    if (addItem == 1) {
                        if (type == 3) {
                            item = readItemDef(packet);
                        }
                        if (type == 7) {
                            item = readBuffEntry(packet,false);
                        }
                        if (type == 4) {
                            item = readEntry(packet,false,type);
                        }
                    } else if (addItem == 0) {
                        // A removal needs only the id; the placeholder takes its type from the
                        // packet so the matching below compares both id and type.
                        short itemID = packet.getDataInput().readShort();
                        item = new GameItem(type, itemID, (short) 0, (short) 1, (byte) 0, (byte) 0);
                    }
                    if (item != null) {
                        TradeWindow window = TradeWindow.instance;
                        TradeSide side;
                        // Here any side value other than 0 selects the remote side, unlike the hp,
                        // label and button branches, which act only on 0 or 1.
                        if (subOpcode == 0) {
                            side = window.localSide;
                        } else {
                            side = window.remoteSide;
                        }
                        // 0 drops every entry with the same id and type, 1 adds the item
                        if (addItem == 0) {
                            // i is stepped back after each removal so the entry that shifts into
                            // that index is checked too; matches at indexes 1 and 2 are both
                            // removed.
                            for (int i = 0; i < side.items.size(); i++) {
                                GameItem existing = (GameItem) side.items.get(i);
                                if (existing.itemId == item.itemId && existing.itemType == item.itemType) {
                                    side.items.remove(existing);
                                    i--;
                                }
                            }
                        } else if (addItem == 1) {
                            side.items.add(item);
                        }
                        // Only local changes call updateLocalItems; remote changes just edit the
                        // list.
                        if (subOpcode == 0) {
                            window.updateLocalItems();
                        }
                    }
                }
            } else if (opcode == 3) {
                // Opcode 3 sets buttonState 1 for the named side, and for the local side it also
                // restores the default buttons.
                if (subOpcode == 0) {
                    TradeWindow.instance.localSide.buttonState = 1;
                    TradeWindow.instance.showDefaultButtons();
                } else if (subOpcode == 1) {
                    TradeWindow.instance.remoteSide.buttonState = 1;
                }
            } else if (opcode == 4) {
                // Opcode 4 sets buttonState 2, and for the local side it also switches to the
                // locked buttons.
                if (subOpcode == 0) {
                    TradeWindow.instance.localSide.buttonState = 2;
                    TradeWindow.instance.showLockedButtons();
                } else if (subOpcode == 1) {
                    TradeWindow.instance.remoteSide.buttonState = 2;
                }
            } else if (opcode == 2) {
                String msg = packet.getDataInput().readUTF();
                if (subOpcode == 0) {
                    TradeWindow.instance.localSide.label = msg;
                } else if (subOpcode == 1) {
                    TradeWindow.instance.remoteSide.label = msg;
                }
            } else if (opcode == 5) {
                String msg = packet.getDataInput().readUTF();
                // The graphics flush runs before the message is shown.
                GameState.graphics.flush();
                GameState.showMessage(msg);
            } else if (opcode == 6) {
                short avatarId = packet.getDataInput().readShort();
                // The text is read inline as an argument, so it must be the field right after the
                // avatar id; the byte 4 and Strings.MAIL_HEADER are fixed values passed with it.
                Actor.receiveMail(avatarId, (byte) 4, packet.getDataInput().readUTF(), Strings.MAIL_HEADER, 0, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
