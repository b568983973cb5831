package game5;

public final class ItemActionMenu extends Panel
{
    public static MenuItem unequipButton;
    public static MenuItem sellButton;
    public static MenuItem confirmButton;
    public static MenuItem dropButton;
    public static MenuItem splitButton;
    public static MenuItem moveButton;
    public static MenuItem equipButton;
    public static MenuItem useButton;
    private static MenuItem upgradeButton;
    private static MenuItem inspectButton;
    /**
     * Shared preview actor drawn by drawOverlay and animated by afterUpdate; it is created in
     * cinitclone and set to null by clears.
     */
    private static Actor itemDisplay;

    /**
     * Quantity choices offered by command 4; each becomes a button that sends command 14 with that
     * amount.
     */
    private int[] quantities = {1, 5, 20};
    /**
     * Last look id set through setItemState action 7, which afterUpdate reads; -1 until a look is
     * applied.
     */
    private short type = -1;

    /**
     * Counts the look changes afterUpdate makes; its value modulo 3 picks the look offset.
     */
    private short flashCounter = 0;

    public ItemActionMenu(String title, final ObjectList list, byte panelMode, int gap) {

        super(title, list, list.size(), gap);

        // The mode is set before the preview is prepared below, because setItemState and
        // applyItemState branch on it.
        super.mode = panelMode;
        gridSize = 1;

        if (panelMode == 6) {
            gridSize = 8;
        }

        // Modes 103 and 112 load the player's full look into the preview; modes 105, 113 and 114
        // also copy the player's equipment.
        if (super.mode == 103) {
            setItemState(-1, 0);
        } else if (super.mode == 112) {
            setItemState(-1, 0);
        } else if (super.mode == 105 || super.mode == 113 || super.mode == 114) {
            applyItemState(-1, null);
        }

        ItemActionMenu t1 = this;

        // The static buttons are rebuilt on every construction, so they end up bound to the newest
        // menu.
        confirmButton = new MenuItem(Strings.optionOnLabel, 11, this);
        dropButton = new MenuItem(Strings.optionOffLabel, 12, this);
        splitButton = new MenuItem(Strings.requestLabel, 13, this);
        useButton = new MenuItem(Strings.retrieveLabel, 13, this);
        equipButton = new MenuItem(Strings.useLabel, 3, 1, t1);
        moveButton = new MenuItem(Strings.buyLabel, 4, this);
        sellButton = new MenuItem(Strings.buyLabel, 3, 0, t1);
        unequipButton = new MenuItem(Strings.useLabel, 3, 2, t1);
        upgradeButton = new MenuItem(Strings.upgradeLabel, 15, t1);
        inspectButton = new MenuItem(Strings.infoLabel, 16, t1);

        t1.detailButton = new MenuItem(Strings.useLabel, 10, t1);

        // In modes 113 and 114 the equip button sends command 3 with parameter 3, which asks for a
        // plain use confirmation without a price.
        if (t1.mode == 113 || t1.mode == 114) {
            equipButton = new MenuItem(Strings.useLabel, 3, 3, t1);
        }

        refreshItems();
    }

    public final void handleCommand(int command, int param) {
        switch (command) {
            case 3:
                if (super.selectedItem == null) {
                    return;
                }
                // Modes 116 and 118 skip pricing and only show a continue dialog for the item.
                if (super.mode != 116 && super.mode != 118) {
                    // Parameter 1 is a purchase: the primary-currency price is shown when
                    // extraSlots is non-zero, otherwise the weight in the secondary currency, and
                    // nothing when both are zero or less. For example, extraSlots 0 and weight 50
                    // give the cost prefix, 50 and the secondary currency.
                    if (param == 1) {
                        String s = new StringBuffer(String.valueOf(Strings.costPrefix)).append(" ").append(super.selectedItem.extraSlots).append(" ")
                                .append(Strings.primaryCurrency).append(".").toString();

                        if (super.selectedItem.extraSlots == 0) {
                            s = new StringBuffer(String.valueOf(Strings.costPrefix)).append(" ").append(super.selectedItem.weight).append(" ")
                                    .append(Strings.secondaryCurrency).append(".").toString();
                        }

                        if (super.selectedItem.extraSlots <= 0 && super.selectedItem.weight <= 0) {
                            s = "";
                        }

                        // The dialog's button sends command 5, which carries out the action with
                        // quantity 1.
                        Game.showDialog(new StringBuffer(String.valueOf(Strings.buyPrompt)).append(super.selectedItem.baseName).append("?\n").append(s)
                                .toString(), new MenuItem(Strings.buyLabel, 5, 1, this), true);
                    } else {
                        // Parameter 2 is a use; a cost line in the secondary currency is added
                        // only when weight is non-zero.
                        if (param == 2) {
                            if (super.selectedItem.weight == 0) {
                                Game.showDialog(new StringBuffer(String.valueOf(Strings.usePrompt)).append(super.selectedItem.baseName).append(Strings.useSuffix).toString(),
                                        new MenuItem(Strings.useLabel, 5, 1, this), true);
                            } else {
                                Game.showDialog(new StringBuffer(String.valueOf(Strings.usePrompt)).append(super.selectedItem.baseName).append(Strings.useSuffix).append(" ")
                                        .append(Strings.costPrefix).append(" ").append(super.selectedItem.weight).append(" ").append(Strings.secondaryCurrency).append(".")
                                        .toString(), new MenuItem(Strings.useLabel, 5, 1, this), true);
                            }
                        } else {
                            if (param == 3) {
                                Game.showDialog(new StringBuffer(String.valueOf(Strings.usePrompt)).append(super.selectedItem.baseName).append("?").toString(),
                                        new MenuItem(Strings.useLabel, 5, 1, this), true);
                                return;
                            }

                            Game.showDialog(new StringBuffer(String.valueOf(Strings.buyPrompt)).append("1 ").append(super.selectedItem.baseName).append("?").toString(),
                                    new MenuItem(Strings.buyLabel, 5, 1, this), true);
                        }
                    }
                } else {
                    Game.showDialog(new StringBuffer(String.valueOf(Strings.usePrompt)).append(super.selectedItem.displayName).append(".").toString(),
                            new MenuItem(Strings.continueLabel, 5, 1, this), true);
                }
                return;

            case 4:
                if (super.selectedItem == null) {
                    return;
                }
                if (super.mode != 116 && super.mode != 118) {
                    String s = "";

                    ObjectList choices = new ObjectList();

                    // The per-unit price line uses the primary currency when extraSlots is
                    // positive, otherwise the weight in the secondary currency.
                    if (super.selectedItem.extraSlots > 0) {
                        s = new StringBuffer("(").append(super.selectedItem.extraSlots).append(" ").append(Strings.primaryCurrency).append(" / 1 ")
                                .append(Strings.unitLabel).append(")").toString();
                    } else {
                        s = new StringBuffer("(").append(super.selectedItem.weight).append(" ").append(Strings.secondaryCurrency).append(" / 1 ")
                                .append(Strings.unitLabel).append(")").toString();
                    }

                    MenuItem quantityButton;
                    for (int i2 = 0; i2 < quantities.length; ++i2) {
                        quantityButton = new MenuItem(new StringBuffer("x").append(quantities[i2]).toString(), 14, quantities[i2], this);

                        // On touch screens the quantity buttons get shrink level 3 so that all of
                        // them fit in the dialog.
                        if (Game.touchMode) {
                            quantityButton.shrinkLevel = 3;
                        }

                        choices.add(quantityButton);
                    }

                    quantityButton = null;
                    String prompt;
                    Game.showDialog(prompt = new StringBuffer(String.valueOf(Strings.quantityPrompt)).append("\n").append(s).toString(), choices, true, super.selectedItem.baseName);
                } else {
                    Game.showDialog(new StringBuffer(String.valueOf(Strings.usePrompt)).append(super.selectedItem.displayName).append(".").toString(),
                            new MenuItem(Strings.continueLabel, 5, 1, this), true);
                }
                return;

            case 5:
                if (super.selectedItem == null) {
                    return;
                }
                // Confirms a dialog from command 3: sends the action for the panel's mode with
                // quantity 1 and shows a waiting message until the reply arrives.
                Network.getInstance().sendItemAction(super.mode, super.selectedItem.itemId, (short) 1, super.selectedItem.category);
                Game.showMessage(Strings.waitingText, true);
                return;

            case 6:
                if (super.selectedItem == null) {
                    return;
                }
                // Takes the quantity from the text field. A negative number or text that will not
                // parse becomes 1; zero passes through, and the value is cast to short when it is
                // sent.
                int i2 = 0;

                try {
                    i2 = Integer.parseInt(game.inputField.getText());
                    if (i2 < 0)
                        i2 = 1;
                } catch (Exception e) {
                    i2 = 1;
                }

                Game.closeDialog();
                Game.showMessage(Strings.waitingText);

                Network.getInstance().sendItemAction(super.mode, super.selectedItem.itemId, (short) i2, super.selectedItem.category);
                return;

            case 10:
                ObjectList details;
                // Detail entries open only when a selected item gives a list; buildItems returns
                // null otherwise.
                if ((details = buildItems()) != null) {
                    Game.detailMenu.open(details, 2, Strings.infoLabel);
                }
                break;

            case 11:
                Network.getInstance().sendOption((byte) 1);
                return;

            case 12:
                Network.getInstance().sendOption((byte) 0);
                return;

            case 13:
                if (super.selectedItem == null) {
                    return;
                }
                Network.getInstance().sendItemRequest(super.selectedItem.itemId, super.selectedItem.category);
                Game.showMessage(Strings.waitingText);
                return;

            case 14:
                // Quantity buttons from command 4 send the chosen amount; after a send, cooldown
                // is set to 5, and further presses are ignored until it drops to zero or below.
                if (cooldown <= 0) {
                    Network.getInstance().sendItemAction(super.mode, super.selectedItem.itemId, (short) param, super.selectedItem.category);
                    cooldown = 5;
                }
                return;

            case 15:
                // Opens window 7 with a different request depending on the character's current
                // state id.
                if (Character.stateId == 18) {
                    Network.getInstance().openWindowWithOption((byte) 7, (short) 0, (byte) 0, (byte) 0);
                } else if (Character.stateId == 15) {
                    Network.getInstance().openWindowWithFlag((byte) 7, (short) 0, (byte) 0, (byte) 0);
                } else {
                    Network.getInstance().openWindow((byte) 7, (short) 0, (byte) 0);
                }
                break;

            case 16:
                ItemActionMenu t1 = this;
                ObjectList options = new ObjectList();

                // Each entry sends command 17 with a window id, which case 17 opens.
                options.add(new MenuItem(Strings.window9Label, 17, 9, t1));
                options.add(new MenuItem(Strings.window12Label, 17, 12, t1));
                options.add(new MenuItem(Strings.window10Label, 17, 10, t1));
                options.add(new MenuItem(Strings.window13Label, 17, 13, t1));

                Game.optionMenu.open(options, 2, Strings.infoLabel);
                return;

            case 17:
                Network.getInstance().openWindow((byte) param, (short) 0, (byte) 0);
                break;
        }
    }

    public final ObjectList buildItems() {
        ObjectList list = null;
        Item m;
        // Looks up the entry at the selected index; on a hit it becomes the selected item and the
        // preview shows it, on a miss the preview goes back to the player's own look or style.
        if ((m = (Item) items.get(selectedType)) != null) {
            super.selectedItem = m;

            // Sub-items come as a copy filtered by mode, which refreshItems2 hands to
            // setDetailList.
            list = super.selectedItem.getSubItemsCopy(super.mode);

            if (super.mode == 103) {
                setItemState(7, super.selectedItem.ownerSerial);
            } else if (super.mode == 112) {
                setItemState(6, super.selectedItem.ownerSerial);
            } else if (super.mode == 105 || super.mode == 113 || super.mode == 114) {
                // These modes lay the item's part ids over the player's full appearance.
                applyItemState(7, super.selectedItem.partIds);
            }
        } else if (super.mode == 103) {
            setItemState(7, GameScreen.gameState.lookId);
        } else if (super.mode == 112) {
            setItemState(6, ((Actor) GameScreen.gameState).styleId);
        } else if (super.mode == 105) {
            applyItemState(-1, null);
        }

        return list;
    }

    public final void drawItem(Painter c, Item m, int x, int y) {
        // The mark icon is drawn only in mode 101, and only on the entry whose category and id
        // both match the marked item.
        if (Panel.markedItem != null && m.category == Panel.markedItem.category && m.itemId == Panel.markedItem.itemId && super.mode == 101) {
            c.drawImage(Assets.markIcon, x, y, 40);
        }
    }

    public final void drawOverlay(Painter c, int x, int y) {
        if (super.mode == 102) {
            if (GameScreen.gameState.equippedParts != null) {
                // Draws every equipped part in slot order, putting the selected item's part in its
                // own slot so that the change can be seen before it is made.
                for (int i2 = 0; i2 < GameScreen.gameState.equippedParts.length; ++i2) {
                    if (super.selectedItem != null && i2 == super.selectedItem.slotIndex) {
                        DataRecord.drawPart(c, super.selectedItem.defenseBonus, super.selectedItem.slotIndex, x, y, 0, 0);
                    } else {
                        DataRecord.drawPart(c, GameScreen.gameState.equippedParts[i2], i2, x, y, 0, 0);
                    }
                }

                // After the parts loop, one more part draw is made with id 0 at slot 100.
                DataRecord.drawPart(c, (short) 0, 100, x, y, 0, 0);
            }
        } else if (super.mode == 103 || super.mode == 105 || super.mode == 112 || super.mode == 113 || super.mode == 114) {
            // The other preview modes draw the shared actor, base first and then the body, 4
            // pixels lower.
            itemDisplay.drawBase(c, x, y + 4);
            itemDisplay.draw(c, x, y + 4, true);
        }
    }

    public final void resetItem(short itemId, byte category) {
        for (int i = 0; i < items.size(); ++i) {
            Item m;
            // Only the first entry whose category and id both match is reset; its prices are
            // zeroed so that it counts as owned and idle.
            if ((m = (Item) items.get(i)).category == category && m.itemId == itemId) {
                m.extraSlots = 0;
                m.weight = 0;

                m.entries.clear();
                m.setLabel(Strings.idleStatusLabel, (byte) 1);
                m.hideQuality = true;

                if (m.description != null && m.description.length() > 0) {
                    m.applyDescription(m.description);
                }

                m.status = 1;
                break;
            }
        }
    }

    public final void refreshItems2() {
        // Only entries with both prices zero (owned) are relabelled: status 4 and the active label
        // when they match the player's current value, otherwise status 1 and the idle label.
        if (super.mode == 103 || super.mode == 112) {
            // Mode 103 compares against the player's look id and mode 112 against the style id.
            short s = GameScreen.gameState.lookId;

            if (super.mode == 112) {
                s = ((Actor) GameScreen.gameState).styleId;
            }

            for (int i = 0; i < items.size(); ++i) {
                Item m;
                if ((m = (Item) items.get(i)).extraSlots == 0 && m.weight == 0) {
                    m.entries.clear();

                    if (m.ownerSerial == s) {
                        m.setLabel(Strings.activeStatusLabel, (byte) 4);
                        m.status = 4;
                    } else {
                        m.setLabel(Strings.idleStatusLabel, (byte) 1);
                        m.status = 1;
                    }
                }
            }
        } else if (super.mode == 102) {

            for (int i = 0; i < items.size(); ++i) {
                Item m;
                if ((m = (Item) items.get(i)).extraSlots == 0 && m.weight == 0) {

                    // In mode 102 an entry is compared with the equipped part in its own slot
                    // index; entries whose index is outside the equipped range keep their labels.
                    for (int i1 = 0; i1 < GameScreen.gameState.equippedParts.length; ++i1) {
                        if (m.slotIndex == i1) {
                            m.entries.clear();

                            if (m.defenseBonus == GameScreen.gameState.equippedParts[i1]) {
                                m.status = 4;
                                m.setLabel(Strings.activeStatusLabel, (byte) 4);
                            } else {
                                m.status = 1;
                                m.setLabel(Strings.idleStatusLabel, (byte) 1);
                            }
                        }
                    }
                }
            }
        } else if (super.mode == 105 || super.mode == 113) {
            for (int i = 0; i < items.size(); ++i) {
                Item m;
                if ((m = (Item) items.get(i)).extraSlots == 0 && m.weight == 0) {

                    m.entries.clear();

                    // Modes 105 and 113 compare against the item id in GameState.currentItemId.
                    if (m.itemId == GameState.currentItemId) {
                        m.setLabel(Strings.activeStatusLabel, (byte) 4);
                        m.status = 4;
                        m.hideQuality = true;

                        // description is checked for null here, as in resetItem.
                        if (m.description != null && m.description.length() > 0) {
                            m.applyDescription(m.description);
                        }
                    } else {
                        m.setLabel(Strings.idleStatusLabel, (byte) 1);
                        m.status = 1;
                        m.hideQuality = true;

                        if (m.description != null && m.description.length() > 0) {
                            m.applyDescription(m.description);
                        }
                    }
                }
            }
        }

        // Runs after relabelling so that the detail list and preview match the refreshed
        // selection.
        setDetailList(buildItems());
    }

    /**
     * Action -1 copies the player's whole appearance into the preview and rebuilds its sprite, and
     * does nothing when there is no game state. Action 7 sets only the look and records it in
     * type; action 6 sets only the style.
     */
    private void setItemState(int action, int value) {
        if (action == -1) {
            if (GameScreen.gameState != null) {
                itemDisplay.setStyle(((Actor) GameScreen.gameState).styleId);
                itemDisplay.setLook(GameScreen.gameState.lookId);
                itemDisplay.skinTone = GameScreen.gameState.skinTone;
                itemDisplay.faceId = ((Actor) GameScreen.gameState).faceId;
                itemDisplay.hairColor = GameScreen.gameState.hairColor;
                itemDisplay.accessoryId = ((Actor) GameScreen.gameState).accessoryId;
                itemDisplay.frame = 0;
                itemDisplay.frameTimer = 0;

                itemDisplay.rebuildSprite();
            }
        } else if (action == 7) {
            // The frame and timer are reset so that the new look's animation starts from its first
            // frame.
            itemDisplay.setLook((short) value);
            type = (short) value;
            itemDisplay.frame = 0;
            itemDisplay.frameTimer = 0;
        } else if (action == 6) {
            itemDisplay.setStyle((short) value);
        }
    }

    /**
     * Always resets the preview to the player's appearance and equipment first; for any action
     * other than -1 it then lays the given parts on top and rebuilds again. That second step reads
     * GameScreen.gameState without the null check used above.
     */
    private static void applyItemState(int action, short[] parts) {
        if (GameScreen.gameState != null) {
            itemDisplay.setStyle(((Actor) GameScreen.gameState).styleId);
            itemDisplay.setLook(GameScreen.gameState.lookId);
            itemDisplay.skinTone = GameScreen.gameState.skinTone;
            itemDisplay.faceId = ((Actor) GameScreen.gameState).faceId;
            itemDisplay.hairColor = GameScreen.gameState.hairColor;
            itemDisplay.equipment = GameScreen.gameState.equipment;
            itemDisplay.frame = 0;
            itemDisplay.frameTimer = 0;
            itemDisplay.accessoryId = ((Actor) GameScreen.gameState).accessoryId;

            itemDisplay.rebuildSprite();
        }

        if (action != -1) {
            itemDisplay.setParts(parts);
            itemDisplay.accessoryId = ((Actor) GameScreen.gameState).accessoryId;
            itemDisplay.rebuildSprite();
        }
    }

    public final MenuItem createDetailPanel() {
        // Mode 6 offers the upgrade button and mode 111 the inspect button; other modes get no
        // extra button.
        if (super.mode == 6) {
            return upgradeButton;
        } else if (super.mode == 111) {
            return inspectButton;
        } else {
            return null;
        }
    }

    public final void afterUpdate() {
        if ((super.mode == 103 || super.mode == 105 || super.mode == 112 || super.mode == 113 || super.mode == 114)
                && itemDisplay != null) {
            // Every 100 frames the preview flips between poses 0 and 1.
            if (Game.frameCount % 100 == 0) {
                if (itemDisplay.pose == 1) {
                    itemDisplay.pose = 0;
                } else {
                    itemDisplay.pose = 1;
                }
            }

            // In mode 103, while look 772 is previewed, the look moves every 60 frames through
            // 772, 773 and 774 as flashCounter goes 0, 1, 2, then wraps back to 772 at 3.
            if (super.mode == 103 && type == 772) {
                if (Game.frameCount % 60 == 0) {
                    itemDisplay.setLook((short) (type + flashCounter % 3));
                    itemDisplay.frame = 0;

                    ++flashCounter;
                }
            }
        }
    }

    /**
     * Sets every static button and the preview actor to null; cinitclone must run again before a
     * new menu is drawn.
     */
    public static void clears() {
        sellButton = null;
        moveButton = null;
        confirmButton = null;
        dropButton = null;
        splitButton = null;
        useButton = null;
        equipButton = null;
        unequipButton = null;
        upgradeButton = null;
        inspectButton = null;
        itemDisplay = null;
    }

    static {
        // Registers with id 57, then creates the shared preview actor.
        Static.regClass(57);
        cinitclone();
    }

    public static void cinitclone() {
        itemDisplay = new Actor();
    }
}
