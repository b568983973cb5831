/*
 * A shop and inventory tab that lists items, reacts to button commands and shows a preview figure
 * of the player. The constructor sets the grid width, resets the shared preview figure from the
 * main player, builds the buttons and fills the list. handleCommand turns button codes into
 * confirmation dialogs, amount pickers or Network requests, mostly for the entry held in selected.
 * createItemList makes the entry at selectedId the selection, returns its actions and dresses the
 * preview, and refreshStates relabels entries as equipped or unequipped before calling it.
 * drawHeader and updateExtra draw and animate the preview, which every instance shares as static
 * state.
 */
package game4;

/**
 * Multi-purpose shop menu handling items, wares and adjustments for inventory.
 *
 */
public final class ActionMenu extends ShopTab {
    /**
     * Static, so each constructor call replaces these buttons and they always belong to the most
     * recently built menu.
     */
    public static Button backButton;
    public static Button cancelButton;
    public static Button infoButton;
    public static Button useButton;
    public static Button dropButton;
    public static Button equipButton;
    public static Button moveButton;
    public static Button splitButton;
    private static Button statusButton;
    private static Button sellButton;
    /**
     * One preview figure shared by every instance: setShop and setShopItems dress it, drawHeader
     * paints it and updateExtra animates it. clearStatics sets it to null and initStatics creates
     * a new one.
     */
    private static Actor itemView;
    /**
     * Amounts offered by the command 4 picker; each becomes a button sending command 14 with that
     * amount as its param.
     */
    private int[] sizeSteps;
    /**
     * Body id last applied by setShop with state 7; -1 until then. updateExtra compares it with
     * 772 to decide whether to cycle the body.
     */
    private short lastItemId;
    /**
     * Counts body variant switches in updateExtra, where pulseCount % 3 gives offsets 0, 1 and 2.
     */
    private short pulseCount;

    /**
     * Called from the static block when the class loads, so itemView exists before any menu is
     * built.
     */
    public static void initStatics() {
        itemView = new Actor();
    }

    static {
        Static.regClass(57);
        initStatics();
    }

    {
        // The instance initializer runs after the ShopTab constructor returns and before the rest
        // of this constructor's body.
        sizeSteps = new int[] { 1, 5, 20 };
        lastItemId = -1;
        pulseCount = 0;
    }

    /**
     * Creates the menu for the given shop state, resets the preview figure
     * and builds the buttons.
     */
    public ActionMenu(String title, ObjectList items, byte state, int selectedIndex) {
        super(title, items, items.size(), selectedIndex);
        super.state = state;
        // One column by default; state 6 lays the items out in an 8-column grid.
        columns = 1;
        if (state == 6) {
            columns = 8;
        }

        // Resets the preview to the player's current look: states 103 and 112 use setShop(-1,
        // ...), while 105, 113 and 114 use setShopItems(-1, null), which copies the look and
        // applies no parts. In any other state the preview keeps whatever it last showed.
        if (super.state == 103) {
            setShop(-1, 0);
        }
        else if (super.state == 112) {
            setShop(-1, 0);
        }
        else if (super.state == 105 || super.state == 113 || super.state == 114) {
            setShopItems(-1, null);
        }

        // Each button calls handleCommand with its second argument as the command and, when given,
        // its third as the param. For example, backButton sends 3 with param 0 and moveButton
        // sends 3 with param 1.
        infoButton = new Button(Strings.infoLabel, 11, this);
        useButton = new Button(Strings.useLabel, 12, this);
        dropButton = new Button(Strings.dropLabel, 13, this);
        equipButton = new Button(Strings.equipLabel, 13, this);
        moveButton = new Button(Strings.okLabel, 3, 1, this);
        cancelButton = new Button(Strings.yesLabel, 4, this);
        backButton = new Button(Strings.yesLabel, 3, 0, this);
        splitButton = new Button(Strings.okLabel, 3, 2, this);
        statusButton = new Button(Strings.statusLabel, 15, this);
        sellButton = new Button(Strings.sellLabel, 16, this);
        activeSlot = new Button(Strings.okLabel, 10, this);
        // In states 113 and 114 moveButton carries param 3, so command 3 shows the short question
        // prompt instead of the quantity confirmation.
        if (super.state == 113 || super.state == 114) {
            moveButton = new Button(Strings.okLabel, 3, 3, this);
        }

        refreshItems();
    }

    public final void handleCommand(int command, int param) {
        // Cases 3 and 4 only open dialogs whose buttons later send 5 or 14. Cases 5, 6, 11 to 15
        // and 17 send Network requests, and 10 and 16 open menus.
        switch (command) {
            case 3: {
                if (super.selected == null) {
                    return;
                }
                else if (super.state != 116 && super.state != 118) {
                    // With param 1 the quantity line depends on the price fields. With score 30 it
                    // reads "quantityLabel 30 piecesWord.". With score 0 and attackBonus 4 it uses
                    // the items wording with 4. When both are zero or below the line is empty.
                    if (param == 1) {
                        String quantityMsg = new StringBuffer(String.valueOf(Strings.quantityLabel)).append(" ").append(((Item)super.selected).score).append(
                                    " ")
                                .append(Strings.piecesWord).append(".").toString();
                        if (((Item)super.selected).score == 0) {
                            quantityMsg =
                                    new StringBuffer(String.valueOf(Strings.quantityLabel)).append(" ")
                                    .append(super.selected.attackBonus).append(" ").append(Strings.itemsWord)
                                    .append(".")
                                    .toString();
                        }

                        if (((Item)super.selected).score <= 0 && super.selected.attackBonus <= 0) {
                            quantityMsg = "";
                        }

                        // The confirm button sends command 5, which always uses an amount of 1.
                        GameState.openMenu(new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(super.selected.name)
                                   .append("?\n").append(quantityMsg).toString(),
                                new Button(Strings.yesLabel, 5, 1, this),
                                true);
                        return;
                    }

                    // With param 2 the item count is added only when attackBonus is nonzero. Any
                    // param other than 1, 2 or 3, such as 0 from backButton, falls through to the
                    // "confirmPrefix 1 name?" prompt.
                    if (param == 2) {
                        if (super.selected.attackBonus == 0) {
                            GameState.openMenu(new StringBuffer(String.valueOf(Strings.ownedPrefix)).append(super.selected.name)
                                       .append(Strings.ownedSuffix).toString(),
                                    new Button(Strings.okLabel, 5, 1, this),
                                    true);
                        }
                        else {
                            GameState.openMenu(new StringBuffer(String.valueOf(Strings.ownedPrefix)).append(super.selected.name)
                                       .append(Strings.ownedSuffix)
                                       .append(" ")
                                       .append(Strings.quantityLabel)
                                       .append(" ")
                                       .append(super.selected.attackBonus)
                                       .append(" ")
                                       .append(Strings.itemsWord)
                                       .append(".")
                                       .toString(),
                                    new Button(Strings.okLabel, 5, 1, this),
                                    true);
                        }
                    }
                    else if (param == 3) {
                        GameState.openMenu(new StringBuffer(String.valueOf(Strings.ownedPrefix)).append(super.selected.name).append("?")
                                   .toString(),
                                new Button(Strings.okLabel, 5, 1, this),
                                true);
                    }
                    else GameState.openMenu(new StringBuffer(String.valueOf(Strings.confirmPrefix)).append("1 ").append(super.selected.name)
                               .append("?")
                               .toString(),
                            new Button(Strings.yesLabel, 5, 1, this),
                            true);
                    // Every prompt in this branch confirms through command 5.
                    return;
                }
                else {
                    GameState.openMenu(new StringBuffer(String.valueOf(Strings.ownedPrefix)).append(super.selected.displayName)
                               .append(".").toString(),
                            new Button(Strings.cancelLabel, 5, 1, this),
                            true);
                    return;
                }
            }

            case 4: {
                if (super.selected == null) {
                    return;
                }
                else if (super.state != 116 && super.state != 118) {
                    ObjectList buttons = new ObjectList();
                    Object pendingButton = null;
                    String priceText = null;
                    // The per-unit price shows score when it is positive and otherwise
                    // attackBonus. For example, score 12 gives "(12 piecesWord / 1 perUnitLabel)".
                    if (((Item)super.selected).score > 0) {
                        priceText = new StringBuffer("(").append(((Item)super.selected).score).append(" ").append(Strings.piecesWord).append(" / 1 ")
                                   .append(Strings.perUnitLabel)
                                   .append(")")
                                   .toString();
                    }
                    else {
                        priceText = new StringBuffer("(").append(super.selected.attackBonus).append(" ").append(Strings.itemsWord).append(" / 1 ")
                                   .append(Strings.perUnitLabel)
                                   .append(")")
                                   .toString();
                    }

                    // With sizeSteps {1, 5, 20} this builds buttons "x1", "x5" and "x20". Each
                    // sends command 14 with that amount, and each is given shrink 3 in touch mode.
                    for (int step = 0; step < sizeSteps.length; ++step) {
                        Button stepButton = new Button(new StringBuffer("x").append(sizeSteps[step]).toString(), 14, sizeSteps[step], this);
                        if (GameState.touchMode) {
                            stepButton.shrink = 3;
                        }

                        buttons.add(stepButton);
                    }

                    pendingButton = null;
                    GameState.openMenu(new StringBuffer(String.valueOf(Strings.amountPrompt)).append("\n").append(priceText).toString(),
                            buttons,
                            true,
                            super.selected.name);
                    return;
                }
                else {
                    GameState.openMenu(new StringBuffer(String.valueOf(Strings.ownedPrefix)).append(super.selected.displayName)
                               .append(".").toString(),
                            new Button(Strings.cancelLabel, 5, 1, this),
                            true);
                    return;
                }
            }

            // Uses one unit of the selected entry, passing the tab state and the entry's id and
            // type.
            case 5: {
                if (super.selected == null) {
                    return;
                }
                Network.get().sendUseItem(super.state, super.selected.itemId, ((short)1), super.selected.type);
                GameState.showMessage(Strings.doneMessage, true);
                return;
            }

            case 6: {
                if (super.selected == null) {
                    return;
                }
                else {
                    int count = 0;
                    int amount;
                    try {
                        // A non-numeric entry or a negative value becomes 1, while "0" passes
                        // through unchanged. For example, "abc" gives 1 and "-3" gives 1. The
                        // later cast to short wraps values above 32767, so 40000 becomes -25536.
                        amount = Integer.parseInt(game.inputBox.getText());
                        if (amount < 0) {
                            amount = 1;
                        }
                    }
                    catch (Exception e) {
                        amount = 1;
                    }

                    // The input dialog is closed and the message shown before the request is sent.
                    GameState.closeDialog();
                    GameState.showMessage(Strings.doneMessage);
                    Network.get().sendUseItem(super.state, super.selected.itemId, ((short)amount), super.selected.type);
                    return;
                }
            }

            // Sent by activeSlot. When createItemList returns null, because there is no entry at
            // selectedId or the entry offers no actions, the case breaks and nothing opens.
            case 10: {
                ObjectList actions;
                if ((actions = createItemList()) != null) {
                    GameState.itemMenu.show(actions, 2, Strings.sellLabel);
                    return;
                }

                break;
            }

            case 11: {
                // Mode 1 is sent from infoButton and mode 0 from useButton in the next case.
                Network.get().sendPickupMode(((byte)1));
                return;
            }

            case 12: {
                Network.get().sendPickupMode(((byte)0));
                return;
            }

            case 13: {
                if (super.selected == null) {
                    return;
                }
                // Removes the selected entry by its id and type; equipButton and dropButton both
                // reach this case.
                Network.get().sendDrop(super.selected.itemId, super.selected.type);
                GameState.showMessage(Strings.doneMessage);
                return;
            }

            case 14: {
                // A step press is accepted only while cooldown is zero or below, and then sets it
                // to 5. Presses are ignored until cooldown is lowered again.
                if (cooldown <= 0) {
                    Network.get().sendUseItem(super.state, super.selected.itemId, ((short)param), super.selected.type);
                    cooldown = 5;
                    return;
                }

                return;
            }

            case 15: {
                // Sent by statusButton. Screen state 18 sends a buy request, 15 sends a sell
                // request and any other sends a swap, all with 7 and zeroed arguments.
                if (DialogScreen.screenState == 18) {
                    Network.get().sendBuy(((byte)7), ((short)0), ((byte)0), ((byte)0));
                    return;
                }
                else if (DialogScreen.screenState == 15) {
                    Network.get().sendSell(((byte)7), ((short)0), ((byte)0), ((byte)0));
                    return;
                }

                Network.get().sendSwap(((byte)7), ((short)0), ((byte)0));
                return;
            }

            case 16: {
                ActionMenu menu = this;
                ObjectList options = new ObjectList();
                // The four options all send command 17, with params 9, 12, 10 and 13 passed as the
                // swap type.
                options.add(new Button(Strings.sellOneLabel, 17, 9, menu));
                options.add(new Button(Strings.sellStackLabel, 17, 12, menu));
                options.add(new Button(Strings.sellSomeLabel, 17, 10, menu));
                options.add(new Button(Strings.sellHalfLabel, 17, 13, menu));
                GameState.optionsMenu.show(options, 2, Strings.sellLabel);
                return;
            }

            case 17: {
                Network.get().sendSwap(((byte)param), ((short)0), ((byte)0));
                return;
            }
        }
    }

    /**
     * Build and return a list of action items for the selected item and
     * update the preview figure.
     *
     * @return list of Button actions or null
     */
    public final ObjectList createItemList() {
        // Stays null when there is no entry at selectedId, or when getBaseItems returns null.
        ObjectList actions = null;
        Item entry;
        // A found entry becomes the selection and dresses the preview. In state 103 its level
        // becomes the body id, in 112 its level becomes the head id, and in 105, 113 and 114 its
        // partIds are applied.
        if ((entry = (Item)items.get(selectedId)) != null) {
            super.selected = entry;
            actions = super.selected.getBaseItems(super.state);
            if (super.state == 103) {
                setShop(7, super.selected.level);
            }
            else if (super.state == 112) {
                setShop(6, super.selected.level);
            }
            else if (super.state == 105 || super.state == 113 || super.state == 114) {
                setShopItems(7, super.selected.partIds);
            }
        }
        else if (super.state == 103) {
            // With no entry the preview falls back to the player's own body (103), head (112) or
            // full look (105). States 113 and 114 keep the last preview, and selected is left
            // unchanged.
            setShop(7, GameScreen.mainPlayer.bodyId);
        }
        else if (super.state == 112) {
            setShop(6, ((Actor)GameScreen.mainPlayer).headId);
        }
        else if (super.state == 105) {
            setShopItems(-1, null);
        }

        return actions;
    }

    /**
     * Draw the selection frame over an item icon when it is the target item.
     *
     * @param graphics renderer
     * @param overlay item being drawn
     * @param x draw x
     * @param y draw y
     */
    public final void drawItemOverlay(ScreenGraphics graphics, Item overlay, int x, int y) {
        // The frame is drawn only in state 101, and only when both type and itemId match the
        // target item.
        if (ShopTab.targetItem != null && overlay.type == ShopTab.targetItem.type && overlay.itemId == ShopTab.targetItem.itemId && super.state == 101) {
            graphics.drawImage(Widget.selectFrame, x, y, 40);
        }
    }

    public final void drawHeader(ScreenGraphics graphics, int x, int y) {
        if (super.state == 102) {
            // Paints every equipped slot. The slot whose index equals the selected entry's grade
            // shows the selected mp instead, previewing the item as if worn.
            if (GameScreen.mainPlayer.equippedIds != null) {
                for (int slot = 0; slot < GameScreen.mainPlayer.equippedIds.length; ++slot) {
                    if (super.selected != null && slot == super.selected.grade) {
                        DataRecord.drawCell(graphics, super.selected.mp, super.selected.grade, x, y, 0, 0);
                    }
                    else {
                        DataRecord.drawCell(graphics, GameScreen.mainPlayer.equippedIds[slot], slot, x, y, 0, 0);
                    }
                }

                DataRecord.drawCell(graphics, (short)0, 100, x, y, 0, 0);
            }
        }
        else if (super.state == 103 || super.state == 105 || super.state == 112 || super.state == 113 || super.state == 114) {
            // The preview is drawn 4 px lower, with drawBase painted before drawFull.
            itemView.drawBase(graphics, x, y + 4);
            itemView.drawFull(graphics, x, y + 4, true);
        }
    }

    /**
     * Revert an item entry back to its unequipped state and rebuild its
     * info lines.
     *
     * @param itemId item id
     * @param type item type
     */
    public final void resetItem(short itemId, byte type) {
        // Linear search that resets only the first entry matching both type and itemId, then
        // returns.
        for (int i = 0; i < items.size(); ++i) {
            Item entry;
            if ((entry = (Item)items.get(i)).type == type && entry.itemId == itemId) {
                // Zeroing both price fields makes the entry pass the score == 0 and attackBonus ==
                // 0 filter in refreshStates, so later refreshes relabel it.
                entry.score = 0;
                entry.attackBonus = 0;
                // Order matters: infos are cleared, the unequipped line is added first, and the
                // description is wrapped in after it.
                entry.infos.clear();
                entry.insertLine(Strings.unequippedText, (byte)1);
                entry.silent = true;
                if (entry.description != null && entry.description.length() > 0) {
                    entry.addWrappedText(entry.description);
                }

                // Frame 1 pairs with the unequipped text and frame 4 with the equipped text,
                // matching refreshStates.
                entry.frameIndex = 1;
                return;
            }
        }
    }

    /**
     * Relabels only entries whose score and attackBonus are both 0; priced entries keep their
     * lines. The final setItems call rebuilds the actions and the preview for the current
     * selection.
     */
    public final void refreshStates() {
        if (super.state == 103 || super.state == 112) {
            // States 103 and 112 mark an entry equipped when its level equals the player's body id
            // or head id respectively.
            short partId = GameScreen.mainPlayer.bodyId;
            if (super.state == 112) {
                partId = ((Actor)GameScreen.mainPlayer).headId;
            }

            for (int i = 0; i < items.size(); ++i) {
                Item entry;
                if ((entry = (Item)items.get(i)).score == 0 && entry.attackBonus == 0) {
                    entry.infos.clear();
                    if (entry.level == partId) {
                        entry.insertLine(Strings.equippedText, (byte)4);
                        entry.frameIndex = 4;
                    }
                    else {
                        entry.insertLine(Strings.unequippedText, (byte)1);
                        entry.frameIndex = 1;
                    }
                }
            }
        }
        else if (super.state == 102) {
            // In state 102 an entry is compared only with the slot equal to its grade. When the
            // grade is outside equippedIds, its infos are left unchanged.
            for (int i = 0; i < items.size(); ++i) {
                Item entry;
                if ((entry = (Item)items.get(i)).score == 0 && entry.attackBonus == 0 && GameScreen.mainPlayer.equippedIds != null) {
                    // Like drawHeader, equippedIds is only read when it is not null.
                    for (int slot = 0; slot < GameScreen.mainPlayer.equippedIds.length; ++slot) {
                        if (entry.grade == slot) {
                            entry.infos.clear();
                            if (entry.mp == GameScreen.mainPlayer.equippedIds[slot]) {
                                entry.frameIndex = 4;
                                entry.insertLine(Strings.equippedText, (byte)4);
                            }
                            else {
                                entry.frameIndex = 1;
                                entry.insertLine(Strings.unequippedText, (byte)1);
                            }
                        }
                    }
                }
            }
        }
        else if (super.state == 105 || super.state == 113) {
            // In states 105 and 113 the entry whose itemId equals AutoPlayer.selectedIndex is
            // marked equipped. State 114 is not relabeled here.
            for (int i = 0; i < items.size(); ++i) {
                Item entry;
                if ((entry = (Item)items.get(i)).score == 0 && entry.attackBonus == 0) {
                    entry.infos.clear();
                    if (entry.itemId == AutoPlayer.selectedIndex) {
                        entry.insertLine(Strings.equippedText, (byte)4);
                        entry.frameIndex = 4;
                        entry.silent = true;
                        // description may be null here, as in resetItem.
                        if (entry.description != null && entry.description.length() > 0) {
                            entry.addWrappedText(entry.description);
                        }
                    }
                    else {
                        entry.insertLine(Strings.unequippedText, (byte)1);
                        entry.frameIndex = 1;
                        entry.silent = true;
                        if (entry.description != null && entry.description.length() > 0) {
                            entry.addWrappedText(entry.description);
                        }
                    }
                }
            }
        }

        setItems(createItemList());
    }

    /**
     * Here state is a preview action, separate from the tab state. -1 copies the player's full
     * look and rebuilds images, and only when mainPlayer exists. 7 sets the body id and records it
     * in lastItemId. 6 sets only the head. Any other value does nothing.
     */
    private void setShop(int state, int classId) {
        if (state == -1) {
            if (GameScreen.mainPlayer != null) {
                itemView.setHeadId(((Actor)GameScreen.mainPlayer).headId);
                itemView.setBodyId(GameScreen.mainPlayer.bodyId);
                itemView.direction = GameScreen.mainPlayer.direction;
                ((Actor)itemView).hairId = ((Actor)GameScreen.mainPlayer).hairId;
                itemView.faceId = GameScreen.mainPlayer.faceId;
                ((Actor)itemView).clothesId = ((Actor)GameScreen.mainPlayer).clothesId;
                itemView.animTick = 0;
                itemView.animFrame = 0;
                itemView.rebuildImages();
            }
        }
        else if (state == 7) {
            // classId is narrowed to short. The animation restarts from frame 0 so a new body
            // starts cleanly; this branch does not call rebuildImages.
            itemView.setBodyId(((short)classId));
            lastItemId = ((short)classId);
            itemView.animTick = 0;
            itemView.animFrame = 0;
        }
        else if (state == 6) {
            itemView.setHeadId(((short)classId));
        }
    }

    /**
     * The player's look, including offsetY, is copied in every case. When state is not -1, the
     * given part ids are applied on top and the images are rebuilt a second time.
     */
    private static void setShopItems(int state, short[] id) {
        if (GameScreen.mainPlayer != null) {
            itemView.setHeadId(((Actor)GameScreen.mainPlayer).headId);
            itemView.setBodyId(GameScreen.mainPlayer.bodyId);
            itemView.direction = GameScreen.mainPlayer.direction;
            ((Actor)itemView).hairId = ((Actor)GameScreen.mainPlayer).hairId;
            itemView.faceId = GameScreen.mainPlayer.faceId;
            itemView.offsetY = GameScreen.mainPlayer.offsetY;
            itemView.animTick = 0;
            itemView.animFrame = 0;
            ((Actor)itemView).clothesId = ((Actor)GameScreen.mainPlayer).clothesId;
            itemView.rebuildImages();
        }

        if (state != -1) {
            itemView.setParts(id);
            ((Actor)itemView).clothesId = ((Actor)GameScreen.mainPlayer).clothesId;
            itemView.rebuildImages();
            return;
        }

    }

    /**
     * State 6 offers statusButton, state 111 offers sellButton and every other state offers none.
     */
    public final Button createDefaultSlot() {
        if (super.state == 6) {
            return statusButton;
        }
        else if (super.state == 111) {
            return sellButton;
        }

        return null;
    }

    /**
     * Animates only the preview states, and only while itemView is not null, as it is after
     * clearStatics.
     */
    public final void updateExtra() {
        if ((super.state == 103 || super.state == 105 || super.state == 112 || super.state == 113 || super.state == 114)
                && itemView != null) {
            // bobFrame alternates between 0 and 1 once every 100 frames.
            if (GameState.frameCounter % 100 == 0) {
                if (itemView.bobFrame == 1) {
                    itemView.bobFrame = 0;
                }
                else {
                    itemView.bobFrame = 1;
                }
            }

            // body 772 cycles through three variants
            if (super.state == 103 && lastItemId == 772 && GameState.frameCounter % 60 == 0) {
                itemView.setBodyId(((short)(lastItemId + pulseCount % 3)));
                itemView.animTick = 0;
                ++pulseCount;
                return;
            }

        }

    }

    /**
     * Nulls all ten static buttons and the preview; initStatics recreates only the preview.
     */
    public static void clearStatics() {
        backButton = null;
        cancelButton = null;
        infoButton = null;
        useButton = null;
        dropButton = null;
        equipButton = null;
        moveButton = null;
        splitButton = null;
        statusButton = null;
        sellButton = null;
        itemView = null;
    }

}
