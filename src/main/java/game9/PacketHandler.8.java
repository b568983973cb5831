/*
 * Decodes server packets and applies them to shared static UI state: the item, equip and upgrade
 * panels (ActionPanel.instance and its static slots array), the item action panel, the join
 * screen, the trade screen, the draw dialog and the hero. Each dialog handler reads an op byte
 * first and then reads that op's fields in a fixed order, so every field must be read, even one
 * that is then ignored, to keep the stream aligned. The item, equip and upgrade handlers share the
 * static slots array and pendingId. Menus built here pass this handler as the widget owner, and
 * pendingId keeps the server id until a menu choice is handled. Exceptions are caught inside each
 * handler, so a malformed packet can leave state partly updated. Some handlers print the exception
 * and others drop it silently.
 */
package game9;

public final class PacketHandler extends BaseHandler {

    public Packet connection;
    public static byte mode2;
    /**
     * Set from the packet whenever op 1 of the item, equip or upgrade handler builds a menu. The
     * three handlers share it, so it holds the id of whichever menu arrived last.
     */
    private static short pendingId;

    /**
     * Reads the bytes the stream reports as available into a buffer of that size and passes them
     * to AnimatedSprite.parseAnimation with the flag set to true. A failure is printed and nothing
     * else is changed.
     */
    public static void loadMapData(Packet packet) {
        try {
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            AnimatedSprite.parseAnimation(data, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one int and stores it as the hero's coin count. A read failure is ignored silently, so
     * the previous count stays in place.
     */
    public static void readSessionKey(Packet packet) {
        try {
            GameScreen.hero.coins = packet.getInputStream().readInt();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads a kind byte and a parameter byte and records them as the current GameScreen action.
     * Kinds 9, 8 and 1 also stop, update or start the active screen's event. Any other
     * non-negative kind only records the action.
     */
    public static void handleGameEvent(Packet packet) {
        // While the game is busy or a scene transition is running, the packet is dropped without
        // reading, so none of its fields are consumed.
        if (GameState.busy || GameScene.transitioning) {
            return;
        }
        try {
            byte kind = packet.getInputStream().readByte();
            byte param = packet.getInputStream().readByte();
            // A negative kind such as -1 clears the pending action. The parameter byte has already
            // been read, so the stream stays aligned.
            if (kind < 0) {
                GameScreen.action = null;
                return;
            }
            GameScreen.action = new ActionData(kind, param);
            // Kind 9 also sets the transitioning flag, so this handler drops every event packet
            // that follows until the flag is cleared.
            if (kind == 9) {
                GameState.activeScreen.stopEvent();
                GameScene.transitioning = true;
            } else if (kind == 8) {
                if (GameState.activeScreen != null) {
                    GameState.activeScreen.updateEvent();
                }
            } else if (kind == 1) {
                if (GameState.activeScreen != null) {
                    GameState.activeScreen.startEvent();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles the item dialog, which uses panel type 5. Op 0 shows a message, op 1 builds a count
     * menu, ops 2 and 3 set the panel text and state, ops 4 to 6 fill slots 0 to 2, and op 7 opens
     * a fresh panel. Op 15 opens the draw dialog, and ops 16 and 17 start its spin.
     */
    public final void handleItemPacket(Packet packet) {
        try {
            byte op = packet.getInputStream().readByte();
            // Every op except 7 writes into the panel, so a type-5 panel is created here when none
            // exists. Op 7 builds and enters its own panel below.
            if (op != 7 && ActionPanel.instance == null) {
                ActionPanel.instance = new ActionPanel((byte) 5, -1);
            }
            // Op 0 only shows the message and returns, leaving in place any panel created just
            // above.
            if (op == 0) {
                String msg = packet.getInputStream().readUTF();
                GameState.showMessage(msg);
                return;
            }
            // The packet carries a title, an int count, a short count and the pending id. Each
            // positive count adds a menu entry showing its decimal text, and a cancel entry always
            // comes last. For example, counts 5 and 0 give the menu "5", cancel.
            if (op == 1) {
                String title = packet.getInputStream().readUTF();
                int qty5 = packet.getInputStream().readInt();
                short qty10 = packet.getInputStream().readShort();
                pendingId = packet.getInputStream().readShort();
                ObjectList options = new ObjectList();
                if (qty5 > 0) {
                    // The two count widgets differ only in their third argument (1 or 2) and in
                    // the sprite frame passed to setSpriteAnim (0 or 1).
                    Widget w = new Widget(new StringBuffer(String.valueOf(qty5)).toString(), 1, 1, this);
                    w.setSpriteAnim(BaseHandler.STYLE_DEFAULT, 1, 0, 0);
                    options.add(w);
                }
                if (qty10 > 0) {
                    Widget w2 = new Widget(new StringBuffer(String.valueOf(qty10)).toString(), 1, 2, this);
                    w2.setSpriteAnim(BaseHandler.STYLE_DEFAULT, 1, 1, 0);
                    options.add(w2);
                }
                options.add(new Widget(Strings.cancel, 1, 0, this));
                GameState.showMenu(title, options, false);
            } else if (op == 2) {
                // Ops 2 and 3 carry only a text. They set it on the panel together with state 1 or
                // state 2.
                String text = packet.getInputStream().readUTF();
                ActionPanel.instance.text = text;
                ActionPanel.instance.state = 1;
            } else if (op == 3) {
                String text = packet.getInputStream().readUTF();
                ActionPanel.instance.text = text;
                ActionPanel.instance.state = 2;
            } else if (op == 4) {
                // Looks up the inventory item of group 3 with this kind. If one is found, a copy
                // with count 1 and the same id, quality and extra goes into slot 0, and clearSlots
                // runs. The panel refreshes either way.
                short itemKind = packet.getInputStream().readShort();
                Item2 freshItem = Item2.findByKind((byte) 3, itemKind, Player.inventory);
                if (freshItem != null) {
                    Item2 slot = new Item2((byte) 3, freshItem.kind, freshItem.itemId, (short) 1,
                            freshItem.quality, freshItem.extra);
                    ActionPanel.slots[0] = slot;
                    ActionPanel.instance.clearSlots();
                }
                ActionPanel.instance.refresh();
            } else if (op == 5) {
                // The kind is read even when side is 0, so the stream stays aligned. Side 0
                // empties slot 1 and resets menuMode to 1. Any other side copies the group-7
                // inventory item into slot 1 and sets menuMode to 10 for category 4 or 20 for
                // category 2. Other categories keep the current menuMode.
                byte side = packet.getInputStream().readByte();
                short kind = packet.getInputStream().readShort();
                if (side == 0) {
                    ActionPanel.slots[1] = null;
                    ActionPanel.menuMode = 1;
                } else {
                    Item2 found = Item2.findByKind((byte) 7, kind, Player.inventory);
                    if (found != null) {
                        if (found.category == 4) {
                            ActionPanel.menuMode = 10;
                        } else if (found.category == 2) {
                            ActionPanel.menuMode = 20;
                        }
                        Item2 slot = new Item2((byte) 7, found.kind, found.itemId, (short) 1,
                                found.quality, found.extra);
                        ActionPanel.slots[1] = slot;
                    }
                }
                ActionPanel.instance.refresh();
            } else if (op == 6) {
                // Works like op 5 but on slot 2, and it never touches menuMode.
                byte side = packet.getInputStream().readByte();
                short kind = packet.getInputStream().readShort();
                if (side == 0) {
                    ActionPanel.slots[2] = null;
                } else {
                    Item2 found = Item2.findByKind((byte) 7, kind, Player.inventory);
                    if (found != null) {
                        Item2 slot = new Item2((byte) 7, found.kind, found.itemId, (short) 1,
                                found.quality, found.extra);
                        ActionPanel.slots[2] = slot;
                    }
                }
                ActionPanel.instance.refresh();
            } else if (op == 7) {
                // Replaces any existing panel with a new type-5 panel and enters it from the root
                // screen.
                ActionPanel.instance = new ActionPanel((byte) 5, -1);
                ActionPanel.instance.enterFrom(GameState.rootScreen);
            } else if (op == 15) {
                // Op 15 creates the draw dialog only when none exists, then enters it from the
                // root screen.
                if (DrawDialog.instance == null) {
                    DrawDialog.instance = new DrawDialog();
                }
                DrawDialog.instance.enterFrom(GameState.rootScreen);
            } else if (op == 16 || op == 17) {
                String text = packet.getInputStream().readUTF();
                DrawDialog.instance.startSpin(op, text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the item dialog protocol with panel type 15 and widget id 12 for the count entries.
     * Its op 4 also loads two material entries into slots 4 and 5 and does not call clearSlots or
     * refresh. Op 6 reads an extra grade byte, and op 14 fills slot 3. It has no draw dialog ops.
     */
    public final void handleEquipPacket(Packet packet) {
        try {
            byte op = packet.getInputStream().readByte();
            // Creates a type-15 panel for every op except 7, which builds its own.
            if (op != 7 && ActionPanel.instance == null) {
                ActionPanel.instance = new ActionPanel((byte) 15, -1);
            }
            if (op == 0) {
                String msg = packet.getInputStream().readUTF();
                GameState.showMessage(msg);
                return;
            }
            if (op == 1) {
                String title = packet.getInputStream().readUTF();
                int qty5 = packet.getInputStream().readInt();
                short qty10 = packet.getInputStream().readShort();
                pendingId = packet.getInputStream().readShort();
                ObjectList options = new ObjectList();
                if (qty5 > 0) {
                    // The count entries use 12 as the second widget argument, where the item
                    // handler uses 1. The cancel entry still uses 1.
                    Widget w = new Widget(new StringBuffer(String.valueOf(qty5)).toString(), 12, 1, this);
                    w.setSpriteAnim(BaseHandler.STYLE_DEFAULT, 1, 0, 0);
                    options.add(w);
                }
                if (qty10 > 0) {
                    Widget w2 = new Widget(new StringBuffer(String.valueOf(qty10)).toString(), 12, 2, this);
                    w2.setSpriteAnim(BaseHandler.STYLE_DEFAULT, 1, 1, 0);
                    options.add(w2);
                }
                options.add(new Widget(Strings.cancel, 1, 0, this));
                GameState.showMenu(title, options, false);
            } else if (op == 2) {
                String text = packet.getInputStream().readUTF();
                ActionPanel.instance.text = text;
                ActionPanel.instance.state = 1;
            } else if (op == 3) {
                String text = packet.getInputStream().readUTF();
                ActionPanel.instance.text = text;
                ActionPanel.instance.state = 2;
            } else if (op == 4) {
                short itemKind = packet.getInputStream().readShort();
                Item2 freshItem = Item2.findByKind((byte) 3, itemKind, Player.inventory);
                if (freshItem != null) {
                    Item2 slot = new Item2((byte) 3, freshItem.kind, freshItem.itemId, (short) 1,
                            freshItem.quality, freshItem.extra);
                    ActionPanel.slots[0] = slot;
                }
                // After the optional slot-0 item, two (kind, count) pairs always follow. Each kind
                // is looked up in Item2.cacheB by its decimal text, for example kind 42 uses the
                // key "42". The result becomes a group-7 item whose value holds the count, stored
                // in slot 4 and then slot 5.
                short kind1 = packet.getInputStream().readShort();
                short qty_a = packet.getInputStream().readShort();
                ItemTemplate template1 = (ItemTemplate) Item2.cacheB.get(new StringBuffer().append(kind1).toString());
                Item2 item1 = new Item2((byte) 7, template1.itemId, kind1);
                item1.value = qty_a;
                ActionPanel.slots[4] = item1;
                short kind2 = packet.getInputStream().readShort();
                short qty_b = packet.getInputStream().readShort();
                ItemTemplate template2 = (ItemTemplate) Item2.cacheB.get(new StringBuffer().append(kind2).toString());
                Item2 item2 = new Item2((byte) 7, template2.itemId, kind2);
                item2.value = qty_b;
                ActionPanel.slots[5] = item2;
            } else if (op == 5) {
                byte side = packet.getInputStream().readByte();
                short kind = packet.getInputStream().readShort();
                if (side == 0) {
                    ActionPanel.slots[1] = null;
                    ActionPanel.menuMode = 1;
                } else {
                    Item2 found = Item2.findByKind((byte) 7, kind, Player.inventory);
                    if (found != null) {
                        if (found.category == 4) {
                            ActionPanel.menuMode = 10;
                        } else if (found.category == 2) {
                            ActionPanel.menuMode = 20;
                        }
                        Item2 slot = new Item2((byte) 7, found.kind, found.itemId, (short) 1,
                                found.quality, found.extra);
                        ActionPanel.slots[1] = slot;
                    }
                }
                ActionPanel.instance.refresh();
            } else if (op == 6) {
                byte side = packet.getInputStream().readByte();
                short kind = packet.getInputStream().readShort();
                // The grade byte is read even when side is 0, to stay aligned. It is stored as the
                // value of the slot-2 copy.
                byte grade = packet.getInputStream().readByte();
                if (side == 0) {
                    ActionPanel.slots[2] = null;
                } else {
                    Item2 found = Item2.findByKind((byte) 7, kind, Player.inventory);
                    if (found != null) {
                        Item2 slot = new Item2((byte) 7, found.kind, found.itemId, (short) 1,
                                found.quality, found.extra);
                        slot.value = grade;
                        ActionPanel.slots[2] = slot;
                    }
                }
                ActionPanel.instance.refresh();
            } else if (op == 7) {
                ActionPanel.instance = new ActionPanel((byte) 15, -1);
                ActionPanel.instance.enterFrom(GameState.rootScreen);
            } else if (op == 14) {
                // Op 14 follows the same side and kind pattern for slot 3.
                byte side = packet.getInputStream().readByte();
                short kind = packet.getInputStream().readShort();
                if (side == 0) {
                    ActionPanel.slots[3] = null;
                } else {
                    Item2 found = Item2.findByKind((byte) 7, kind, Player.inventory);
                    if (found != null) {
                        Item2 slot = new Item2((byte) 7, found.kind, found.itemId, (short) 1,
                                found.quality, found.extra);
                        ActionPanel.slots[3] = slot;
                    }
                }
                ActionPanel.instance.refresh();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the upgrade dialog, which uses panel type 18. Op 4 loads a modifier into slot 0,
     * then a variable number of material slots, then three prices and a result type. Ops 5 and 6
     * each carry a trailing byte after the slot data.
     */
    public final void handleUpgradePacket(Packet packet) {
        try {
            byte op = packet.getInputStream().readByte();
            new StringBuffer("nhan type upgrade dial =").append(op).toString();
            // Creates a type-18 panel for every op except 7.
            if (op != 7 && ActionPanel.instance == null) {
                ActionPanel.instance = new ActionPanel((byte) 18, -1);
            }
            if (op == 0) {
                String msg = packet.getInputStream().readUTF();
                GameState.showMessage(msg);
                return;
            }
            // Op 7 builds and enters a fresh panel and returns at once, because it carries no
            // further fields.
            if (op == 7) {
                ActionPanel.instance = new ActionPanel((byte) 18, -1);
                ActionPanel.instance.enterFrom(GameState.rootScreen);
                return;
            }
            // Slot 0 receives a count-1 copy of the group-3 inventory item with this kind, if one
            // exists.
            if (op == 4) {
                short kind = packet.getInputStream().readShort();
                Item2 item = Item2.findByKind((byte) 3, kind, Player.inventory);
                if (item != null) {
                    Item2 modifier = new Item2((byte) 3, item.kind, item.itemId, (short) 1,
                            item.quality, item.extra);
                    ActionPanel.slots[0] = modifier;
                }
                byte slotCount = packet.getInputStream().readByte();
                // Material slots are filled from the end of the array backwards.
                for (int s = 1; s <= slotCount; s++) {
                    short kind2 = packet.getInputStream().readShort();
                    short qty = packet.getInputStream().readShort();
                    ItemTemplate template = (ItemTemplate) Item2.cacheB.get(new StringBuffer().append(kind2).toString());
                    Item2 slotItem = new Item2((byte) 7, template.itemId, kind2);
                    slotItem.value = qty;
                    ActionPanel.slots[ActionPanel.slots.length - s] = slotItem;
                }
                // Three int prices and a result type byte follow the material slots. The result
                // type is stored as pendingType, and insuranceValue is reset to 0 before
                // showResult receives all four values.
                int priceA = packet.getInputStream().readInt();
                int priceB = packet.getInputStream().readInt();
                int priceC = packet.getInputStream().readInt();
                byte resultType = packet.getInputStream().readByte();
                ActionPanel.instance.pendingType = resultType;
                ActionPanel.instance.insuranceValue = 0;
                ActionPanel.showResult(resultType, priceA, priceB, priceC);
                ActionPanel.instance.refresh();
            } else if (op == 1) {
                // Unlike the other dialogs, op 1 carries only a title and the pending id. It
                // builds a two-entry menu: the upgrade entry (id 18) and cancel.
                String title = packet.getInputStream().readUTF();
                pendingId = packet.getInputStream().readShort();
                ObjectList options = new ObjectList();
                options.add(new Widget(Strings.upgradeTitle, 18, 0, this));
                options.add(new Widget(Strings.cancel, 1, 0, this));
                GameState.showMenu(title, options, false);
            } else if (op == 2) {
                String text = packet.getInputStream().readUTF();
                ActionPanel.instance.text = text;
                ActionPanel.instance.state = 1;
            } else if (op == 3) {
                String text = packet.getInputStream().readUTF();
                ActionPanel.instance.text = text;
                ActionPanel.instance.state = 2;
            } else if (op == 5) {
                byte side = packet.getInputStream().readByte();
                short kind = packet.getInputStream().readShort();
                // The level byte becomes the value of the slot-1 copy. Side 0 empties slot 1 and
                // resets menuMode to 1.
                byte level = packet.getInputStream().readByte();
                if (side == 0) {
                    ActionPanel.slots[1] = null;
                    ActionPanel.menuMode = 1;
                } else {
                    Item2 found = Item2.findByKind((byte) 7, kind, Player.inventory);
                    if (found != null) {
                        Item2 slot = new Item2((byte) 7, found.kind, found.itemId, (short) 1,
                                found.quality, found.extra);
                        slot.value = level;
                        ActionPanel.slots[1] = slot;
                    }
                }
                // Op 5 ends with one more byte, which is read and dropped.
                packet.getInputStream().readByte();
                ActionPanel.instance.refresh();
            } else if (op == 6) {
                byte side = packet.getInputStream().readByte();
                short kind = packet.getInputStream().readShort();
                byte level = packet.getInputStream().readByte();
                if (side == 0) {
                    ActionPanel.slots[2] = null;
                } else {
                    Item2 found = Item2.findByKind((byte) 7, kind, Player.inventory);
                    if (found != null) {
                        Item2 slot = new Item2((byte) 7, found.kind, found.itemId, (short) 1,
                                found.quality, found.extra);
                        slot.value = level;
                        ActionPanel.slots[2] = slot;
                    }
                }
                // Op 6 ends with a byte that becomes the panel's insuranceValue, which op 4 resets
                // to 0.
                ActionPanel.instance.insuranceValue = packet.getInputStream().readByte();
                ActionPanel.instance.refresh();
                new StringBuffer(" valueBaoHiem = ").append(ActionPanel.instance.insuranceValue).toString();
            } else if (op == 14) {
                // Op 14 fills or empties slot 3 in the same way as the other handlers.
                byte side = packet.getInputStream().readByte();
                short kind = packet.getInputStream().readShort();
                if (side == 0) {
                    ActionPanel.slots[3] = null;
                } else {
                    Item2 found = Item2.findByKind((byte) 7, kind, Player.inventory);
                    if (found != null) {
                        Item2 slot = new Item2((byte) 7, found.kind, found.itemId, (short) 1,
                                found.quality, found.extra);
                        ActionPanel.slots[3] = slot;
                    }
                }
                ActionPanel.instance.refresh();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first byte selects a sub-protocol. Value 0 drives the item action panel and value 1 the
     * join screen. Any other value reads nothing more.
     */
    public final void handleTradePacket(Packet packet) {
        try {
            byte op0 = packet.getInputStream().readByte();
            switch (op0) {
                case 0: {
                    try {
                        byte op = packet.getInputStream().readByte();
                        // Creates a type-0 item action panel for every op except 3, which always
                        // builds a fresh one.
                        if (op != 3 && ItemActionPanel.instance == null) {
                            ItemActionPanel.instance = new ItemActionPanel((byte) 0, -1);
                        }
                        // Op 0 finds the inventory item by group and kind. Only group 3 keeps its
                        // quality; other groups get quality 5. The copy, with the packet's count,
                        // goes into the shared ActionPanel slot 0, and slot 1 is cleared.
                        if (op == 0) {
                            short kind = packet.getInputStream().readShort();
                            byte group = packet.getInputStream().readByte();
                            short qty = packet.getInputStream().readShort();
                            Item2 item = Item2.findByKind(group, kind, Player.inventory);
                            if (item != null) {
                                byte quality = item.quality;
                                if (group != 3) {
                                    quality = 5;
                                }
                                Item2 slotItem = new Item2(group, item.kind, item.itemId, qty,
                                        quality, item.extra);
                                ActionPanel.slots[0] = slotItem;
                                ActionPanel.slots[1] = null;
                            }
                        } else if (op == 1) {
                            // The text is set before the lookup, so it changes even when no item
                            // is found. Slot 1, its selected flag and state 1 are set only when an
                            // item is found.
                            String text = packet.getInputStream().readUTF();
                            ItemActionPanel.instance.text = text;
                            short kind = packet.getInputStream().readShort();
                            byte group = packet.getInputStream().readByte();
                            short qty = packet.getInputStream().readShort();
                            Item2 item = Item2.findByKind(group, kind, Player.inventory);
                            if (item != null) {
                                byte quality = item.quality;
                                if (group != 3) {
                                    quality = 5;
                                }
                                Item2 slotItem = new Item2(item.group, item.kind, item.itemId, qty,
                                        quality, item.extra);
                                ActionPanel.slots[1] = slotItem;
                                ActionPanel.slots[1].selected = true;
                                ItemActionPanel.instance.state = 1;
                            }
                        } else if (op == 3) {
                            ItemActionPanel.instance = new ItemActionPanel((byte) 0, -1);
                            ItemActionPanel.instance.enterFrom(GameState.rootScreen);
                        } else if (op == 2) {
                            String msg = packet.getInputStream().readUTF();
                            GameState.showMessage(msg);
                        }
                        // Returning here keeps case 0 from falling into case 1. Errors in case 0
                        // are swallowed silently.
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
                case 1: {
                    try {
                        byte op = packet.getInputStream().readByte();
                        // Op 0 reads a title and maxItems entries of kind, group and count. Each
                        // slot starts as an empty Item2 and is replaced only when the group is 7
                        // and cacheB has the kind. Only group 7 reaches that branch, so the
                        // group-3 test always fails there and the quality is always 5.
                        if (op == 0) {
                            String title = packet.getInputStream().readUTF();
                            byte maxItems = packet.getInputStream().readByte();
                            Item2[] slots = new Item2[maxItems];
                            for (int i = 0; i < maxItems; ++i) {
                                slots[i] = new Item2();
                                short kind = packet.getInputStream().readShort();
                                byte group = packet.getInputStream().readByte();
                                short qty = packet.getInputStream().readShort();
                                ItemTemplate template = null;
                                if (group == 7) {
                                    template = (ItemTemplate) Item2.cacheB.get(new StringBuffer().append(kind).toString());
                                }
                                if (template != null) {
                                    byte quality = template.quality;
                                    if (group != 3) {
                                        quality = 5;
                                    }
                                    slots[i] = new Item2(group, template.kind, template.itemId, qty,
                                            quality, template.extra);
                                }
                            }
                            if (ItemJoinScreen.instance == null) {
                                ItemJoinScreen.instance = new ItemJoinScreen();
                            }
                            ItemJoinScreen.instance.open(title, slots);
                            ItemJoinScreen.instance.enterFrom(GameState.rootScreen);
                        } else if (op == 1) {
                            // Op 1 resets the screen and discards a text, then reads kind, group
                            // and count in that order. The phase type is 1 only for group 7 with
                            // kind 8, otherwise 0.
                            GameState.resetScreen();
                            packet.getInputStream().readUTF();
                            short kind2 = packet.getInputStream().readShort();
                            byte group2 = packet.getInputStream().readByte();
                            byte phaseType = (group2 == 7 && kind2 == 8) ? (byte) 1 : 0;
                            short qty2 = packet.getInputStream().readShort();
                            ItemTemplate template2 = null;
                            Item2 result = null;
                            if (group2 == 7) {
                                template2 = (ItemTemplate) Item2.cacheB.get(new StringBuffer().append(kind2).toString());
                            }
                            if (template2 != null) {
                                byte quality2 = template2.quality;
                                if (group2 != 3) {
                                    quality2 = 5;
                                }
                                result = new Item2(group2, template2.kind, template2.itemId, qty2,
                                        quality2, template2.extra);
                            }
                            if (ItemJoinScreen.instance == null) {
                                ItemJoinScreen.instance = new ItemJoinScreen();
                            }
                            // setFirstItem runs only if a template was found, but the join screen
                            // is created either way.
                            if (result != null) {
                                ItemJoinScreen.instance.setFirstItem(result, phaseType);
                            }
                        } else if (op == 2) {
                            String msg2 = packet.getInputStream().readUTF();
                            GameState.showMessage(msg2);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception ex2) {
        }
    }

    public final void handleBattlePacket(Packet packet) {
        try {
            byte op = packet.getInputStream().readByte();
            // The role byte is read for every op. Role 0 means the player's own offer and role 1
            // the other side's.
            byte role = packet.getInputStream().readByte();
            // Every op except 0 needs a trade screen, so one is created here when none exists. Op
            // 0 always builds a new one.
            if (op != 0 && TradeScreen.instance == null) {
                TradeScreen.instance = new TradeScreen((byte) 6, 1);
            }
            if (op == 0) {
                String caption = packet.getInputStream().readUTF();
                TradeScreen.instance = new TradeScreen((byte) 6, 1);
                TradeScreen.instance.otherOffer.caption = caption;
                TradeScreen.instance.offset = 0;
                ((ActionPanel) TradeScreen.instance).slot = GameState.isOnline() ? 0 : -1;
                if (((ActionPanel) TradeScreen.instance).slot >= 0) {
                    TradeScreen.instance.setMenu(TradeScreen.instance.refresh());
                }
                TradeScreen.instance.enterFrom(GameState.rootScreen);
            } else if (op == 1) {
                // Kind 6 carries an int value for the offer. Other kinds read an op type: 1 adds
                // an entry decoded by the reader for kind 3, 7 or 4, and 0 carries a kind used to
                // remove entries.
                byte kind = packet.getInputStream().readByte();
                if (kind == 6) {
                    int value = packet.getInputStream().readInt();
                    if (role == 0) {
                        TradeScreen.instance.ownOffer.value = value;
                    } else if (role == 1) {
                        TradeScreen.instance.otherOffer.value = value;
                    }
                } else {
                    byte opType = packet.getInputStream().readByte();
                    Item2 slotItem = null;
                    if (opType == 1) {
                        if (kind == 3) {
                            slotItem = readCharacterEntry(packet);
                        }
                        if (kind == 7) {
                            slotItem = readSkillEntry(packet, false);
                        }
                        if (kind == 4) {
                            slotItem = readEntity(packet, false, kind);
                        }
                    } else if (opType == 0) {
                        short kind2 = packet.getInputStream().readShort();
                        // Used only as a match key: the removal below compares just kind and
                        // group.
                        slotItem = new Item2(kind, kind2, (short) 0, (short) 1, (byte) 0, (byte) 0);
                    }
                    if (slotItem != null) {
                        TradeScreen screen = TradeScreen.instance;
                        TradeOffer offer;
                        // Any role other than 0 selects the other side's offer here. The value,
                        // mode and label branches act only on role 1.
                        if (role == 0) {
                            offer = screen.ownOffer;
                        } else {
                            offer = screen.otherOffer;
                        }
                        if (opType == 0) {
                            // Removes every offered item of the same kind and group.
                            for (int i = 0; i < offer.items.size(); i++) {
                                Item2 existing = (Item2) offer.items.elementAt(i);
                                if (existing.kind == slotItem.kind && existing.group == slotItem.group) {
                                    offer.items.remove(existing);
                                    // Removing shifts later elements left, so the index steps back
                                    // to recheck the element that moved into place. For example,
                                    // removing A from A,A,B removes index 0 twice, then skips B.
                                    i--;
                                }
                            }
                        } else if (opType == 1) {
                            offer.items.add(slotItem);
                        }
                        // Only changes to the player's own offer call onOwnItemsChanged.
                        if (role == 0) {
                            screen.onOwnItemsChanged();
                        }
                    }
                }
            } else if (op == 3) {
                // Op 3 sets an offer's mode to 1 and op 4 sets it to 2. Only the player's own side
                // also calls onOwnLocked or onOwnConfirmed.
                if (role == 0) {
                    TradeScreen.instance.ownOffer.mode = 1;
                    TradeScreen.instance.onOwnLocked();
                } else if (role == 1) {
                    TradeScreen.instance.otherOffer.mode = 1;
                }
            } else if (op == 4) {
                if (role == 0) {
                    TradeScreen.instance.ownOffer.mode = 2;
                    TradeScreen.instance.onOwnConfirmed();
                } else if (role == 1) {
                    TradeScreen.instance.otherOffer.mode = 2;
                }
            } else if (op == 2) {
                // Op 2 stores a name as the label of the offer for role 0 or role 1.
                String name = packet.getInputStream().readUTF();
                if (role == 0) {
                    TradeScreen.instance.ownOffer.label = name;
                } else if (role == 1) {
                    TradeScreen.instance.otherOffer.label = name;
                }
            } else if (op == 5) {
                // Op 5 shows the root screen, then shows the message.
                String msg = packet.getInputStream().readUTF();
                GameState.rootScreen.show();
                GameState.showMessage(msg);
            } else if (op == 6) {
                // Op 6 reads an id and a name and passes them to FriendItem.show with the constant
                // 4 and the notice text.
                short id = packet.getInputStream().readShort();
                String name2 = packet.getInputStream().readUTF();
                FriendItem.show(id, (byte) 4, name2, Strings.noticeText, 0, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
