/*
 * Runs a crafting window that holds one or two item slots, plus an optional bonus slot, and sends
 * the player's crafting choices to the server through Dispatcher. buildLayout picks the mode,
 * places the slots and builds the buttons. Each button carries an action code that handleAction
 * turns into a checked request. selectItemMenu and action 0 move the picked inventory item into
 * play. update then plays the result animation: it counts tick against deadline, walks state from
 * 1 to 2 to 0, and usually moves the source item from slots[0] into slots[1]. The painting methods
 * read slots, bonusItem and bonusVisible to draw rates, arrows and the bonus frame.
 */
package game10;

public final class AlchemyPanel extends BaseWindow {

    /**
     * Mode codes stored in mode and compared throughout this class. The values are not contiguous.
     * WINDOW_FISH_ROD is only checked when building the window-switch menu.
     */
    static final byte WINDOW_MAIN = 0;
    static final byte WINDOW_TRANSMUTE = 1;
    static final byte WINDOW_ALCHEMY = 2;
    static final byte WINDOW_ENHANCE = 3;
    static final byte WINDOW_INLAY = 4;
    static final byte WINDOW_FISH_ROD = 6;
    static final byte WINDOW_UPGRADE = 7;
    static final byte WINDOW_IDENTIFY = 8;
    static final byte WINDOW_COOK = 10;
    static final byte WINDOW_ANSWER = 11;
    static final byte WINDOW_REFINE_DAN = 12;
    static final byte WINDOW_LOTTERY_TICKET = 13;
    static final byte WINDOW_SOCKET_STONE = 14;
    static final byte WINDOW_PVP_KEEP = 15;
    static final byte WINDOW_STICKER = 19;
    static final byte WINDOW_REFINE = 21;

    /**
     * State codes for update. While the state is STATE_ANIMATING, tick counts up to deadline.
     * Crafting modes then pass through STATE_POST_ANIMATION for 20 ticks before going back to idle
     * and reopening returnScreen.
     */
    private static final byte STATE_IDLE = 0;
    private static final byte STATE_ANIMATING = 1;
    private static final byte STATE_POST_ANIMATION = 2;

    /**
     * Singleton reference, reset to null by clears().
     */
    public static AlchemyPanel instance;
    /**
     * Optional extra item drawn above the source slot. Action 0 sets or toggles it in alchemy,
     * sticker and PvP-keep modes. Actions 3 and 20 read it. update clears it when the transfer
     * effect starts.
     */
    private Item bonusItem;
    /**
     * Decides whether paintBonus draws the bonus frame in modes other than sticker. buildLayout
     * sets it for sticker mode, and refreshBonus recomputes it from slot 0.
     */
    private boolean bonusVisible;
    /**
     * Quantity dialog opened by action 9. Action 6 reads its text field, so action 6 is only valid
     * after action 9 has run.
     */
    private ChoiceDialog amountInput;
    public int slotCount;
    /**
     * Percentage shown by paintOverlay in identify and lottery modes. Nothing in this class writes
     * it after construction.
     */
    public byte chancePercent;
    public ObjectList children;
    public short pendingId;
    public String label;
    /**
     * Item id that socket-stone mode searches for among type-3 inventory items when the animation
     * ends. It starts at -1.
     */
    public short targetId;

    static {
        // Registers this class under id 2 before the empty cinitclone hook runs.
        Static.regClass(2);
        cinitclone();
    }

    /**
     * Passes the type on to BaseWindow with -1, and resets the panel's own fields to their empty
     * values. The position argument is not stored.
     */
    public AlchemyPanel(byte type, int position) {
        super(type, -1);
        this.targetId = -1;
        this.bonusVisible = false;
        this.slotCount = 0;
        this.chancePercent = 0;
        this.children = new ObjectList();
        this.pendingId = -1;
        this.label = "";
    }

    /**
     * Sets the mode, computes the slot positions, replaces the buttons with the mode's caption and
     * action code, and reallocates slots to match the position count. This must run before any
     * method that reads positions or slots.
     */
    public final void buildLayout(byte newMode, int position) {
        this.mode = newMode;
        // Worked example: left 10, margin 40, width 200, gap 10, slotSize 24, top 20, height 100.
        // The column unit is (200-30-40)/6 = 21, so slotX = 10+40+21+4 = 75 and slotY = 20+50-12 =
        // 58.
        int slotX = this.left + this.margin + ((this.width - this.gap * 3) - this.margin) / 6 + 4;
        int slotY = this.top + this.height / 2 - slotSize / 2;
        this.bonusItem = null;
        this.bonusVisible = false;
        // Refine mode has a single slot, shifted right by one and a half slots and down by two
        // thirds of a slot. With slotSize 24 that is +36 and +16.
        if (this.mode == WINDOW_REFINE) {
            this.positions = GridFactory.newPairArray(1, 2);
            this.positions[0][0] = slotX + slotSize * 3 / 2;
            this.positions[0][1] = slotY + slotSize * 2 / 3;
        } else {
            // Source slot on the left, result slot on the right
            this.positions = GridFactory.newPairArray(2, 2);
            this.positions[0][0] = slotX;
            this.positions[0][1] = slotY;
            // The result slot sits four column units to the right of the source. In the example
            // above, 75 + 21*4 = 159.
            this.positions[1][0] = slotX + (((this.width - this.gap * 3) - this.margin) / 6) * 4;
            this.positions[1][1] = slotY;
            if (this.mode == WINDOW_STICKER) {
                // The sticker source slot moves down by slotSize-5. paintBonus draws its frame at
                // positions[0][1] - 2*slotSize + 5, which works out to slotY - slotSize, one slot
                // above the original row.
                this.positions[0][1] += slotSize - 5;
            }
        }
        // rowCount is the ceiling of Player.maxMana / rows. For example, margin 120 with slotSize
        // 24 gives 5 per row, and maxMana 12 gives 11/5+1 = 3 rows. This needs margin >= slotSize,
        // because rows of 0 would make the division throw.
        this.rows = this.margin / slotSize;
        // The scroll range is the full list height minus the visible listHeight.
        int rowCount = (Player.maxMana - 1) / this.rows + 1;
        this.scroller = new DragScroller(scrollImage, textY, this.margin, this.listHeight, 0, 0,
                rowCount * slotSize - this.listHeight, true);
        // Defaults: confirm fires action 0, main fires action 1 (transfer back) and switch fires
        // action 10. The mode branches below replace mainButton with a button whose code matches
        // the handleAction case for that mode. Identify and socket-stone modes leave columns at
        // whatever value it already had.
        this.confirmButton = new MenuButton(Strings.selectLabel, 0, this);
        this.mainButton = new MenuButton(Strings.actionLabel, 1, this);
        this.slotButton = new MenuButton(Strings.switchLabel, 10, this);
        this.caption = Strings.defaultCaption;
        if (this.mode == WINDOW_TRANSMUTE) {
            this.columns = 2;
            this.mainButton = new MenuButton(Strings.transmuteLabel, 2, this);
            this.caption = Strings.transmuteTitle;
        } else if (this.mode == WINDOW_REFINE) {
            this.columns = 1;
            this.mainButton = new MenuButton(Strings.transmuteLabel, 22, this);
            this.caption = Strings.transmuteTitle;
        } else if (this.mode == WINDOW_ALCHEMY) {
            this.columns = 4;
            this.mainButton = new MenuButton(Strings.alchemyLabel, 3, this);
            this.caption = Strings.alchemyTitle;
        } else if (this.mode == WINDOW_ENHANCE) {
            this.columns = 2;
            this.mainButton = new MenuButton(Strings.enhanceLabel, 4, this);
            this.caption = Strings.enhanceTitle;
        } else if (this.mode == WINDOW_INLAY) {
            this.columns = 1;
            this.mainButton = new MenuButton(Strings.inlayLabel, 5, this);
            this.extraButton = new MenuButton(Strings.allLabel, 8, this);
            this.caption = Strings.inlayTitle;
        } else if (this.mode == WINDOW_UPGRADE) {
            this.columns = 3;
            this.mainButton = new MenuButton(Strings.upgradeLabel, 7, this);
            this.caption = Strings.upgradeTitle;
        } else if (this.mode == WINDOW_IDENTIFY) {
            this.mainButton = new MenuButton(Strings.identifyLabel, 12, this);
            this.caption = Strings.identifyTitle;
        } else if (this.mode == WINDOW_COOK) {
            this.columns = 2;
            this.mainButton = new MenuButton(Strings.cookLabel, 13, this);
            this.caption = Strings.cookTitle;
        } else if (this.mode == WINDOW_ANSWER) {
            this.columns = 2;
            this.mainButton = new MenuButton(Strings.answerLabel, 14, this);
            this.caption = Strings.answerTitle;
        } else if (this.mode == WINDOW_REFINE_DAN) {
            this.columns = 3;
            this.mainButton = new MenuButton(Strings.refineDanLabel, 15, this);
            this.caption = Strings.refineDanTitle;
            // Refine-dan replaces the two-slot layout with one centred slot, so slots gets length
            // 1 further down.
            this.positions = GridFactory.newPairArray(1, 2);
            this.positions[0][0] = this.left + this.margin + ((this.width - this.gap * 3) - this.margin) / 2;
            this.positions[0][1] = slotY;
        } else if (this.mode == WINDOW_LOTTERY_TICKET) {
            this.columns = 1;
            this.mainButton = new MenuButton(Strings.refineDanLabel, 18, this);
            this.caption = Strings.lotteryTitle;
        } else if (this.mode == WINDOW_SOCKET_STONE) {
            this.mainButton = new MenuButton(Strings.socketLabel, 19, this);
            this.caption = Strings.socketTitle;
        } else if (this.mode == WINDOW_PVP_KEEP) {
            this.columns = 5;
            this.mainButton = new MenuButton(Strings.alchemyLabel, 20, this);
            this.caption = Strings.alchemyTitle;
        } else if (this.mode == WINDOW_STICKER) {
            this.columns = 5;
            this.mainButton = new MenuButton(Strings.alchemyLabel, 3, this);
            this.caption = Strings.alchemyTitle;
            this.bonusVisible = true;
        }

        // The switch button is registered on screen, used as the default button and returned by
        // getSlotButton, except in sticker and refine modes.
        Assets.attachButton(this.slotButton, 2);
        if (this.mode != WINDOW_STICKER && this.mode != WINDOW_REFINE) {
            GameObject.register(this.slotButton);
        }

        // In shop mode the main button is placed below the slots and registered as an on-screen
        // control. Otherwise it is attached through Assets and becomes the active button.
        if (GameState2.shopMode) {
            this.mainButton.place(this.left + this.margin + (this.width - this.gap * 3 - this.margin) / 2 + slotSize * 3 / 4,
                    this.top + this.height - MenuButton.defaultHeight / 2 - 10, null, this.mainButton.text);
            GameObject.register(this.mainButton);
        }

        // This allocates a fresh array, so a rebuild drops any items already placed. The length is
        // 1 in refine and refine-dan modes and 2 in all others.
        slots = new Item[this.positions.length];
        if (!GameState2.shopMode) {
            Assets.attachButton(this.mainButton, 1);
            this.titleLabel.text = Strings.titlePrefix + " " + Strings.titleSuffix;
            if (this.mode != WINDOW_STICKER && this.mode != WINDOW_REFINE) {
                this.defaultButton = this.slotButton;
            }

            this.activeButton = this.mainButton;
        }

        if (GameState2.isOpen()) {
            this.headerLabel = this.titleLabel;
            this.focus = this.mainButton;
        }

        // Refine mode never calls refreshLayout here, even when an inventory entry is selected.
        if (selection >= 0 && this.mode != WINDOW_REFINE) {
            this.refreshLayout();
        }

    }

    /**
     * Dispatches the action codes carried by MenuButtons. arg is the button's extra value, such as
     * a window id for action 11 or a lottery sub-code for action 17. Most cases check the slots
     * first and show a message when an item is missing.
     */
    public final void handleAction(int action, int arg) {
        int parsed;
        int amount;
        ObjectList options;
        switch (action) {
            case -1:
                // The parent must be a MenuScreen2; going back shows that screen's own parent.
                // Without a parent, the top screen is popped instead.
                if (this.parent != null) {
                    this.parent.showScreen(((MenuScreen2) this.parent).parent);
                    return;
                }
                GameState2.screenStack.pop();
                return;
            // Action 0 acts on the item picked through selectItemMenu, and how it does so depends
            // on the mode.
            case 0:
                if (this.selectedItem == null) {
                    return;
                }

                // Refine mode only places the item locally; no request is sent until action 22.
                if (this.mode == WINDOW_REFINE) {
                    slots[0] = this.selectedItem;
                    return;
                }

                if (this.mode == WINDOW_MAIN) {
                    Dispatcher.getInstance().sendTransferRequest((byte) 0, (byte) 0, this.selectedItem.itemId,
                            this.selectedItem.itemType, (short) 1);
                    return;
                }

                // Inlay asks for a quantity first. "All" fires action 8 and "enter amount" fires
                // action 9.
                if (this.mode == WINDOW_INLAY) {
                    if (this.extraButton == null) {
                        this.extraButton = new MenuButton(Strings.allLabel, 8, this);
                    }

                    options = new ObjectList();
                    options.add(this.extraButton);
                    options.add(new MenuButton(Strings.enterAmountLabel, 9, this));
                    GameState2.showOptions(Strings.quantityTitle, options, true);
                    return;
                }

                if (this.mode == WINDOW_UPGRADE) {
                    Dispatcher.getInstance().sendItemCommand((byte) 1, this.selectedItem.itemId, (short) 0);
                    return;
                }

                if (this.mode == WINDOW_IDENTIFY) {
                    Dispatcher.getInstance().sendItemOperation((byte) 14, this.selectedItem.itemId,
                            this.selectedItem.itemType, (short) 1);
                    return;
                }

                if (this.mode == WINDOW_LOTTERY_TICKET) {
                    options = new ObjectList();
                    options.add(new MenuButton(Strings.lotteryFirstOption, 17, 28, this));
                    options.add(new MenuButton(Strings.lotterySecondOption, 17, 29, this));
                    GameState2.menuStack.show(options, 2, Strings.lotteryTitle);
                    return;
                }

                // Type-3 items are sent as crafting input with arg as the amount. Type-4 items act
                // as a toggled bonus, and only ids 323 and 339 are accepted. Trace: with no bonus,
                // picking 323 stores it. Picking 323 again matches and clears it. Picking 339
                // while 323 is held replaces it.
                if (this.mode == WINDOW_ALCHEMY) {
                    if (this.selectedItem.itemType == 3) {
                        Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.itemType, (short) arg);
                    } else if (this.selectedItem.itemType == 4) {
                        if (this.bonusItem == null || this.selectedItem.itemId != this.bonusItem.itemId) {
                            if (this.selectedItem.itemId == 323 || this.selectedItem.itemId == 339) {
                                this.bonusItem = this.selectedItem;
                            }
                            return;
                        }

                        this.bonusItem = null;
                    }
                    return;
                }

                // Sticker mode toggles a bonus the same way, but only item id 457 is accepted.
                if (this.mode == WINDOW_STICKER) {
                    if (this.selectedItem.itemType == 3) {
                        Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.itemType, (short) arg);
                    } else if (this.selectedItem.itemType == 4) {
                        if (this.bonusItem != null && this.selectedItem.itemId == this.bonusItem.itemId) {
                            this.bonusItem = null;
                            return;
                        }

                        if (this.selectedItem.itemId == 457) {
                            this.bonusItem = this.selectedItem;
                        }
                    }
                    return;
                }

                // PvP-keep mode accepts any item of type -8 as the bonus, and picking the same id
                // again clears it.
                if (this.mode == WINDOW_PVP_KEEP) {
                    if (this.selectedItem.itemType == 3) {
                        Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.itemType, (short) arg);
                    } else if (this.selectedItem.itemType == -8) {
                        if (this.bonusItem != null && this.selectedItem.itemId == this.bonusItem.itemId) {
                            this.bonusItem = null;
                            return;
                        }

                        this.bonusItem = this.selectedItem;
                    }
                    return;
                }

                // Every other mode sends the picked item directly. Slot 1 is then emptied so a
                // result from an earlier run is not kept next to the new input.
                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.itemType, (short) arg);
                if ((this.mode == WINDOW_ALCHEMY || this.mode == WINDOW_ENHANCE
                        || this.mode == WINDOW_INLAY || this.mode == WINDOW_PVP_KEEP)
                        && slots[1] != null) {
                    slots[1] = null;
                }
                return;
            // Sends slot 0's item back with direction byte 1. Action 0 in main mode uses byte 0
            // with the picked item instead.
            case 1:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.noItemSelected);
                    return;
                }

                Dispatcher.getInstance().sendTransferRequest((byte) 0, (byte) 1, slots[0].itemId,
                        slots[0].itemType, (short) 1);
                return;
            // Transmute needs both slots filled. The request carries only the mode and sub-code 4,
            // with zeroed item fields.
            case 2:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                if (slots[1] == null) {
                    GameState2.showMessage(Strings.missingMaterial);
                    return;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 4, (short) 0, (byte) 0, (short) 0);
                return;
            // The bonus id picks the sub-code: 339 gives 33 and 323 gives 34. In sticker mode any
            // other bonus goes out through sendCraftWithExtra with sub-code 7. Any other bonus in
            // other modes sends nothing, and no bonus sends plain sub-code 7.
            case 3:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                if (slots[1] != null) {
                    slots[1] = null;
                }

                if (this.bonusItem != null) {
                    if (this.bonusItem.itemId == 339) {
                        Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 33, slots[0].itemId,
                                slots[0].itemType, (short) 1);
                        return;
                    }

                    if (this.bonusItem.itemId == 323) {
                        Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 34, slots[0].itemId,
                                slots[0].itemType, (short) 1);
                        return;
                    }

                    if (this.mode == WINDOW_STICKER) {
                        String.valueOf(new StringBuffer(" potionBua id = ").append(this.bonusItem.itemId));
                        Dispatcher.getInstance().sendCraftWithExtra(this.mode, (byte) 7, slots[0].itemId, slots[0].itemType,
                                (short) 1, this.bonusItem.itemId);
                        return;
                    }

                    return;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 7, slots[0].itemId,
                        slots[0].itemType, (short) 1);
                return;
            // Enhance sends slot 0 with sub-code 6. Slot 1 is emptied first, as in action 3.
            case 4:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                if (slots[1] != null) {
                    slots[1] = null;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 6, slots[0].itemId,
                        slots[0].itemType, (short) 1);
                return;
            // Inlay sends the whole stack count of slot 0 with sub-code 5.
            case 5:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                if (slots[1] != null) {
                    slots[1] = null;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 5, slots[0].itemId,
                        slots[0].itemType, slots[0].stackCount);
                return;
            // Non-numeric or negative input becomes 1, while 0 passes through unchanged. For
            // example, "abc" gives 1, "-3" gives 1, and "50" gives 50, which applyAmount then caps
            // to the stack size.
            case 6:
                amount = 0;

                try {
                    parsed = Integer.parseInt(this.amountInput.textField.getText());
                    amount = parsed;
                    if (parsed < 0) {
                        amount = 1;
                    }
                } catch (Exception e) {
                    amount = 1;
                }

                this.applyAmount(amount);
                GameState2.closeMenu();
                return;
            // Upgrade sends both slot ids, and does nothing without a message if either slot is
            // empty.
            case 7:
                if (slots[0] == null || slots[1] == null) {
                    return;
                }

                Dispatcher.getInstance().sendItemCommand((byte) 2, slots[0].itemId, slots[1].itemId);
                return;
            // "All" uses the picked item's full stack count.
            case 8:
                if (this.selectedItem != null) {
                    this.applyAmount(this.selectedItem.stackCount);
                }

                GameState2.closeMenu();
                return;
            // The option menu is closed before the dialog opens. The dialog's OK button fires
            // action 6, and storing it as activeDialog lets action 6 read its text.
            case 9:
                GameState2.closeMenu();
                this.amountInput = GameState2.showInputDialog(Strings.quantityTitle, new MenuButton(Strings.okLabel, 6, 0, this), true, Strings.inlayTitle);
                GameState2.activeDialog = this.amountInput;
                return;
            // Builds the window-switch menu. Each entry fires action 11 with a window code (9, 12,
            // 10, 13 or 11). The entry for the current mode is left out, and for alchemy that also
            // covers sticker and PvP-keep.
            case 10:
                BaseWindow baseWindow = this;
                ObjectList windowOptions = new ObjectList();
                if (!GameState2.shopMode) {
                    windowOptions.add(baseWindow.titleLabel);
                }

                if (baseWindow.mode != WINDOW_TRANSMUTE) {
                    windowOptions.add(new MenuButton(Strings.transmuteTitle, 11, 9, baseWindow));
                }

                if (baseWindow.mode != WINDOW_INLAY) {
                    windowOptions.add(new MenuButton(Strings.inlayTitle, 11, 12, baseWindow));
                }

                if (baseWindow.mode != WINDOW_ALCHEMY && baseWindow.mode != WINDOW_STICKER && baseWindow.mode != WINDOW_PVP_KEEP) {
                    windowOptions.add(new MenuButton(Strings.alchemyTitle, 11, 10, baseWindow));
                }

                if (baseWindow.mode != WINDOW_ENHANCE) {
                    windowOptions.add(new MenuButton(Strings.enhanceTitle, 11, 13, baseWindow));
                }

                if (baseWindow.mode != WINDOW_FISH_ROD) {
                    windowOptions.add(new MenuButton(Strings.specialTitle, 11, 11, baseWindow));
                }

                GameState2.menuStack.show(windowOptions, 2, Strings.switchLabel);
                return;
            // Asks the server to open the window whose code came in as arg.
            case 11:
                Dispatcher.getInstance().requestWindow((byte) arg, (short) 0, (byte) 0);
                return;
            // Requires both slots, but sends only slot 0's id, type and count with operation 17.
            case 12:
                if (slots[0] == null || slots[1] == null) {
                    return;
                }

                Dispatcher.getInstance().sendItemOperation((byte) 17, slots[0].itemId,
                        slots[0].itemType, slots[0].stackCount);
                return;
            // Cook (sub-code 20) and answer (sub-code 22) both require a main item and an
            // ingredient.
            case 13:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                if (slots[1] == null) {
                    GameState2.showMessage(Strings.missingIngredient);
                    return;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 20, (short) 0, (byte) 0, (short) 0);
                return;
            case 14:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                if (slots[1] == null) {
                    GameState2.showMessage(Strings.missingIngredient);
                    return;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 22, (short) 0, (byte) 0, (short) 0);
                return;
            // Refine-dan needs only slot 0 and sends sub-code 24. Action 16 uses sub-code 26 under
            // the same check.
            case 15:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 24, (short) 0, (byte) 0, (short) 0);
                return;
            case 16:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                return;
            // The lottery options pass 28 or 29 through arg, and that value is sent directly as
            // the sub-code.
            case 17:
                if (this.selectedItem != null) {
                    Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) arg, this.selectedItem.itemId, this.selectedItem.itemType, (short) 0);
                }
                return;
            case 18:
                if (slots[0] != null && slots[1] != null) {
                    Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                    return;
                }

                GameState2.showMessage(Strings.missingItems);
                return;
            // Marks the material dirty before sending sub-code 31. Socket-stone mode then builds
            // the result itself in update.
            case 19:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingItems);
                    return;
                }

                if (slots[1] != null) {
                    slots[1].isDirty = true;
                }

                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 31, (short) 0, (byte) 0, (short) 0);
                return;
            // Sends the bonus id when there is one, and -1 otherwise.
            case 20:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                if (slots[1] != null) {
                    slots[1] = null;
                }

                if (this.bonusItem != null) {
                    Dispatcher.getInstance().sendCraftWithItem(this.mode, (byte) 7, slots[0].itemId, slots[0].itemType,
                            (short) 1, this.bonusItem.itemId);
                    return;
                }

                Dispatcher.getInstance().sendCraftWithItem(this.mode, (byte) 7, slots[0].itemId, slots[0].itemType,
                        (short) 1, (short) -1);
                return;
            // Sends refine request 2 and plays effect 53 centred on the single slot. refreshMode
            // switches the main button between this action and action 23.
            case 22:
                if (slots[0] == null) {
                    GameState2.showMessage(Strings.missingMainItem);
                    return;
                }

                if (this.mode == WINDOW_REFINE) {
                    Dispatcher.getInstance().sendRefineRequest((byte) 2, slots[0].itemId);
                    this.spawnEffect((short) 53, 0, this.positions[0][0] + slotSize / 2,
                            this.positions[0][1] + slotSize / 2, this.positions[0][0] + slotSize / 2,
                            this.positions[0][1] + slotSize / 2);
                    return;
                }

                return;
            case 23:
                if (slots[0] == null || this.mode != WINDOW_REFINE) {
                    return;
                }

                Dispatcher.getInstance().sendRefineRequest((byte) 3, slots[0].itemId);
            default:
                return;
        }

    }

    /**
     * Looks up the live inventory entry matching the picked item's type and id, and caps the
     * amount at its stack. Example: amount 50 with a stack of 20 sends 20. If no entry is found,
     * nothing is sent.
     */
    private void applyAmount(int amount) {
        Item item = Item.findByTypeAndId(this.selectedItem.itemType, this.selectedItem.itemId, this.inventory);
        if (item != null) {
            if (amount > item.stackCount) {
                amount = item.stackCount;
            }

            if (this.selectedItem != null) {
                Dispatcher.getInstance().sendCraftRequest(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.itemType, (short) amount);
            }
        }
    }

    /**
     * Draws mode-specific text under the slots, such as a success rate, at textX and textY.
     */
    public final void paintOverlay(Painter g) {
        if (this.mode == WINDOW_INLAY) {
            if (slots[0] != null) {
                // Ids from 221 up count from 221, and lower ids count from 44. rates is indexed
                // one past the remainder. Example: id 50 gives 0 and reads rates[1]; id 223 gives
                // 2 and reads rates[3].
                int rateIndex = (slots[0].itemId - 44) % 6;
                if (slots[0].itemId >= 221) {
                    rateIndex = (slots[0].itemId - 221) % 6;
                }

                if (rateIndex + 1 < rates.length) {
                    Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRate))
                                    .append(rates[rateIndex + 1]).append("%").toString(), this.textX,
                            this.textY, 0);
                }
            }
        } else if (this.mode == WINDOW_UPGRADE) {
            if (this.state == 0) {
                // The arrow image is loaded on the first frame it is needed, and drawing starts on
                // the next frame. The drawn part is a 33x14 region taken from x=20 of the image.
                if (Assets.arrowImage == null) {
                    Assets.arrowImage = ImageLoader.load("/interface/muiten.png");
                } else {
                    g.drawRegion(Assets.arrowImage, 20, 0, 33, 14, 0, this.left + this.margin
                            + (this.width - this.margin) / 2 - 2, this.positions[0][1] + slotSize, 33);
                }
            }
        } else if (this.mode == WINDOW_IDENTIFY) {
            if (slots[0] != null) {
                Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRate))
                        .append(this.chancePercent).append("%").toString(), this.textX, this.textY, 0);
            }
        } else if (this.mode == WINDOW_IDENTIFY) {
            if (slots[0] != null) {
                Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRate))
                        .append(this.chancePercent).append("%").toString(), this.textX, this.textY, 0);
            }
        } else if (this.mode != WINDOW_ANSWER && this.mode != WINDOW_COOK) {
            // The final else branch is reached only in answer or cook mode. The lottery rate is
            // shown only when both slots are filled.
            if (this.mode == WINDOW_LOTTERY_TICKET) {
                if (slots[0] != null && slots[1] != null) {
                    Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRate))
                            .append(this.chancePercent).append("%").toString(), this.textX,
                            this.textY, 0);
                }
            }
        } else if (slots[1] != null) {
            // The rate shows "< 5" unless the ingredient id is 226. Ids 221 to 226 map to
            // stoneNames entries 0 to 5, drawn one text line lower.
            String rateText = "< 5";
            if (slots[1].itemId == 226) {
                rateText = "25";
            }

            Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRate))
                    .append(rateText).append("%").toString(), this.textX, this.textY, 0);
            if (slots[1].itemId >= 221 && slots[1].itemId <= 226) {
                Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.stoneLabel))
                        .append(Strings.stoneNames[slots[1].itemId - 221]).toString(),
                        this.textX, this.textY + GameState2.textOffset, 0);
            }
        }

    }

    /**
     * Sticker mode always draws the bonus frame one slot above the original row, as worked out in
     * buildLayout. Other modes draw it only while bonusVisible is set, slotSize+3 pixels above the
     * source.
     */
    public final void paintBonus(Painter g) {
        if (this.mode == WINDOW_STICKER) {
            Assets.drawFrame(g, this.positions[0][0], this.positions[0][1] - 2 * slotSize + 5,
                    slotSize, slotSize, (byte) 1, 3);
            if (this.bonusItem != null) {
                this.bonusItem.paint(g, this.positions[0][0] + slotSize / 2, this.positions[0][1]
                        + slotSize / 2 - 2 * slotSize + 5, slotSize, 0, this.bonusItem.equipSlot,
                        (short) 1);
            }
        } else if (this.bonusVisible) {
            Assets.drawFrame(g, this.positions[0][0], this.positions[0][1] - slotSize - 3, slotSize,
                    slotSize, (byte) 1, 3);
            if (this.bonusItem != null) {
                this.bonusItem.paint(g, this.positions[0][0] + slotSize / 2, this.positions[0][1]
                        + slotSize / 2 - slotSize - 3, slotSize, 0, this.bonusItem.equipSlot,
                        (short) 1);
            }
        }

    }

    /**
     * Puts the selection marker on the inventory entry whose id and type both match slot 0.
     */
    public final void paintHighlight(Painter g, int x, int y, Item item) {
        if (slots[0] != null && slots[0].itemId == item.itemId && slots[0].itemType == item.itemType) {
            g.drawImage(Assets.selectMarker, x, y - slotSize / 2 + 2, 36);
        }
    }

    /**
     * Always refuses drops, whatever item or list is passed.
     */
    public final boolean acceptsDrop(short itemId, byte list) {
        return false;
    }

    public final void reset() {
        this.active = false;
        this.refreshLayout();
    }

    /**
     * Picks the inventory entry at selection as selectedItem. If that entry is null, the previous
     * selectedItem is kept and its options are returned. The result is null only when nothing has
     * ever been picked.
     */
    public final ObjectList selectItemMenu() {
        ObjectList options = null;
        Item item = (Item) this.inventory.get(selection);
        if (item != null) {
            short id = item.itemId;
            byte type = item.itemType;
            this.selectedItem = item;
            this.confirmButton.text = Strings.selectLabel;
            this.confirmButton.actionArg = 1;
        }

        if (this.selectedItem != null) {
            options = this.selectedItem.getOptions();
        }

        return options;
    }

    /**
     * Advances the result animation once per call. Which branch runs depends on the mode, and
     * modes not handled here fall through to defaultUpdate.
     */
    public final void update() {
        if (this.mode == WINDOW_MAIN) {
            BaseWindow baseWindow1 = this;
            // Main mode acts only on every 5th tick. On tick 5 the transfer effect starts and the
            // deadline is set. Example: width 200, gap 10, margin 40 gives 130/6*4/5 = 16, so the
            // deadline is 5+11+16 = 32, and tick 35 finishes. It then returns straight to idle and
            // empties slot 0 without filling slot 1.
            if (baseWindow1.state == STATE_ANIMATING) {
                ++baseWindow1.tick;
                if (baseWindow1.tick % 5 == 0) {
                    if (baseWindow1.deadline == 0) {
                        baseWindow1.spawnEffect((short) 75, 0, baseWindow1.positions[0][0] + baseWindow1.slotSize / 2,
                                baseWindow1.positions[0][1] + baseWindow1.slotSize / 2,
                                baseWindow1.positions[1][0] + baseWindow1.slotSize / 2,
                                baseWindow1.positions[1][1] + baseWindow1.slotSize / 2);
                        slots[0].isDirty = true;
                        baseWindow1.deadline = baseWindow1.tick + 11 + ((baseWindow1.width
                                - baseWindow1.gap * 3 - baseWindow1.margin) / 6 * 4) / 5;
                    } else if (baseWindow1.tick >= baseWindow1.deadline) {
                        baseWindow1.spawnEffect((short) 53, 0, baseWindow1.positions[1][0] + baseWindow1.slotSize / 2,
                                baseWindow1.positions[1][1] + baseWindow1.slotSize / 2,
                                baseWindow1.positions[1][0] + baseWindow1.slotSize / 2,
                                baseWindow1.positions[1][1] + baseWindow1.slotSize / 2);
                        baseWindow1.state = STATE_IDLE;
                        baseWindow1.tick = 0;
                        baseWindow1.deadline = 0;
                        slots[0] = null;
                        if (slots[1] != null) {
                            slots[1].isDirty = false;
                        }
                    }
                }
            }
        } else if (this.mode != WINDOW_TRANSMUTE && this.mode != WINDOW_COOK
                && this.mode != WINDOW_ANSWER && this.mode != WINDOW_IDENTIFY
                && this.mode != WINDOW_LOTTERY_TICKET && this.mode != WINDOW_REFINE) {
            // These crafting modes check every tick. The deadline formula uses offset*3 rather
            // than gap*3. Example: width 200, margin 40, offset 0 gives 160/6*4/5 = 20, so the
            // deadline is 1+11+20 = 32. For upgrade with slotSize 24, offset 6 gives 142/6*4/5 =
            // 18, so the deadline is 30.
            if (this.mode == WINDOW_ALCHEMY || this.mode == WINDOW_STICKER
                    || this.mode == WINDOW_ENHANCE || this.mode == WINDOW_INLAY
                    || this.mode == WINDOW_UPGRADE || this.mode == WINDOW_SOCKET_STONE
                    || this.mode == WINDOW_PVP_KEEP) {
                AlchemyPanel panel = this;
                if (panel.state == STATE_ANIMATING) {
                    ++panel.tick;
                    // First tick starts the transfer effect; the result is applied once the deadline passes
                    if (panel.deadline == 0) {
                        int offset = 0;
                        // Upgrade offsets its effects by a quarter slot and resets the source's
                        // enhanceLevel. The other modes mark the source dirty instead.
                        if (panel.mode == WINDOW_UPGRADE) {
                            offset = panel.slotSize / 4;
                            slots[0].enhanceLevel = 0;
                        } else {
                            slots[0].isDirty = true;
                        }

                        panel.spawnEffect((short) 75, 0, panel.positions[0][0] + panel.slotSize / 2 + offset,
                                panel.positions[0][1] + panel.slotSize / 2 + offset,
                                panel.positions[1][0] + panel.slotSize / 2 + offset,
                                panel.positions[1][1] + panel.slotSize / 2 + offset);
                        // A held bonus gets a second effect, starting from its frame just above
                        // the source, and is then used up.
                        if (panel.bonusItem != null) {
                            panel.spawnEffect((short) 75, 0, panel.positions[0][0] + panel.slotSize / 2 + offset,
                                    panel.positions[0][1] + panel.slotSize / 2 + offset - panel.slotSize - 2,
                                    panel.positions[1][0] + panel.slotSize / 2 + offset,
                                    panel.positions[1][1] + panel.slotSize / 2 + offset);
                            panel.bonusItem = null;
                        }

                        panel.deadline = panel.tick + 11 + ((panel.width - offset * 3 - panel.margin) / 6 * 4) / 5;
                    } else if (panel.tick >= panel.deadline) {
                        int resultOffset = 0;
                        if (panel.mode == WINDOW_UPGRADE) {
                            resultOffset = panel.slotSize / 4;
                        }

                        panel.spawnEffect((short) 53, 0, panel.positions[1][0] + panel.slotSize / 2 + resultOffset,
                                panel.positions[1][1] + panel.slotSize / 2 + resultOffset,
                                panel.positions[1][0] + panel.slotSize / 2 + resultOffset,
                                panel.positions[1][1] + panel.slotSize / 2 + resultOffset);
                        panel.state = STATE_POST_ANIMATION;
                        panel.tick = 0;
                        panel.deadline = 0;
                        // Upgrade writes PacketHandler.phase into slot 1's level. The other modes
                        // move the source into the result slot (inlay keeps its current slot 1),
                        // then empty slot 0 and the bonus.
                        if (slots[0] != null) {
                            if (panel.mode == WINDOW_UPGRADE) {
                                slots[1].enhanceLevel = PacketHandler.phase;
                            } else {
                                if (panel.mode != WINDOW_INLAY) {
                                    slots[1] = slots[0];
                                }

                                if (slots[1] != null) {
                                    slots[1].isDirty = false;
                                }

                                slots[0] = null;
                                panel.bonusItem = null;
                            }
                        }

                        // Socket-stone mode builds the result from the type-3 inventory item whose
                        // id equals targetId. The copy has 0 in its fourth constructor argument,
                        // and the last match wins.
                        if (panel.mode == WINDOW_SOCKET_STONE) {
                            for (int index = 0; index < panel.inventory.size(); ++index) {
                                Item item = (Item) panel.inventory.get(index);
                                if (item.itemType == 3 && item.itemId == panel.targetId) {
                                    Item result = new Item((byte) 3, item.itemId, item.iconId,
                                            (short) 0, item.equipSlot, item.enhanceLevel);
                                    slots[1] = result;
                                }
                            }
                        }
                    }
                } else if (panel.state == STATE_POST_ANIMATION) {
                    ++panel.tick;
                    if (panel.tick >= 20) {
                        panel.state = STATE_IDLE;
                        panel.tick = 0;
                        panel.deadline = 0;
                        GameState2.openScreen(panel.returnScreen);
                    }
                }
            } else if (this.mode == WINDOW_REFINE_DAN) {
                // Refine-dan fires both effects on the single slot at tick 2, then returns to idle
                // and reopens returnScreen at tick 30. The deadline is not used here.
                BaseWindow baseWindow3 = this;
                if (baseWindow3.state == STATE_ANIMATING) {
                    ++baseWindow3.tick;
                    if (baseWindow3.tick == 2) {
                        baseWindow3.spawnEffect((short) 76, 0, baseWindow3.positions[0][0] + baseWindow3.slotSize / 2,
                                baseWindow3.positions[0][1] + baseWindow3.slotSize / 2,
                                baseWindow3.positions[0][0] + baseWindow3.slotSize / 2,
                                baseWindow3.positions[0][1] + baseWindow3.slotSize / 2);
                        baseWindow3.spawnEffect((short) 53, 0, baseWindow3.positions[0][0] + baseWindow3.slotSize / 2,
                                baseWindow3.positions[0][1] + baseWindow3.slotSize / 2,
                                baseWindow3.positions[0][0] + baseWindow3.slotSize / 2,
                                baseWindow3.positions[0][1] + baseWindow3.slotSize / 2);
                    }

                    if (baseWindow3.tick >= 30) {
                        baseWindow3.state = STATE_IDLE;
                        baseWindow3.tick = 0;
                        GameState2.openScreen(baseWindow3.returnScreen);
                    }
                }
            }
        } else {
            defaultUpdate();
        }

    }

    /**
     * Alchemy shows the bonus slot only when slot 0 has at least 4 extraRows, and otherwise drops
     * any held bonus. An empty slot 0 hides the frame but keeps the bonus. Sticker and PvP-keep
     * modes show the frame whenever slot 0 is filled.
     */
    public final void refreshBonus() {
        if (this.mode == WINDOW_ALCHEMY) {
            this.bonusVisible = false;
            if (slots[0] != null) {
                if (slots[0].extraRows >= 4) {
                    this.bonusVisible = true;
                } else {
                    this.bonusItem = null;
                }
            }
        } else if (this.mode == WINDOW_STICKER) {
            this.bonusVisible = false;
            if (slots[0] != null) {
                this.bonusVisible = true;
            }
        } else if (this.mode == WINDOW_PVP_KEEP) {
            this.bonusVisible = false;
            if (slots[0] != null) {
                this.bonusVisible = true;
            }
        }

    }

    /**
     * Uses the same sticker and refine exclusion as buildLayout.
     */
    public final MenuButton getSlotButton() {
        return this.mode != WINDOW_STICKER && this.mode != WINDOW_REFINE ? this.slotButton : null;
    }

    /**
     * Removes only the first inventory entry whose id matches, whatever its type.
     */
    public final void removeItem(short itemId) {
        for (int index = 0; index < this.inventory.size(); ++index) {
            Item item = (Item) this.inventory.get(index);
            if (item.itemId == itemId) {
                this.inventory.removeAt(index);
                return;
            }
        }

    }

    /**
     * Refine-mode main button: with slot 0 empty it fires action 22, which shows the missing-item
     * message; otherwise it fires action 23.
     */
    public final void refreshMode() {
        if (slots[0] == null) {
            this.mainButton.text = Strings.transmuteLabel;
            this.mainButton.actionCode = 22;
        } else {
            this.mainButton.text = Strings.enhanceLabel;
            this.mainButton.actionCode = 23;
        }

    }

    /**
     * Empty hook called from the static initializer.
     */
    public static void cinitclone() {}

    /**
     * Drops the singleton so a later screen starts without the old panel.
     */
    public static void clears() {
        instance = null;
    }
}
