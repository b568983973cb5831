/*
 * Runs a shop or inventory list panel whose behaviour depends on the numeric state passed in as
 * the stance. Its buttons are built with command ids that match the cases of handleCommand, which
 * opens confirmation or quantity dialogs and sends shop, item or screen requests through Network2.
 * Selecting an entry through createItemList updates a shared static preview actor, which
 * drawOverlay paints and onUpdate animates in states 103, 105, 112, 113 and 114. resetUnits and
 * refreshUnits relabel entries, and an entry with price 0 and maxLevel 0 counts as owned.
 */
package game.ui;

public final class ActionMenu2 extends ShopPanel {

    /**
     * The command buttons are static, so each new panel replaces the buttons built by any earlier
     * panel and binds them to itself.
     */
    public static Button buyCommand;
    public static Button examineCommand;
    public static Button sellCommand;
    public static Button upgradeCommand;
    public static Button dropCommand;
    public static Button equipCommand;
    private static Button openCommand;
    private static Button closeCommand;
    private static Button skillCommand;
    private static Button detailCommand;
    /**
     * Quantities offered by the quantity dialog in case 4; each becomes an "x" button whose key is
     * the amount that case 14 sends.
     */
    private int[] levelSteps = {1, 5, 20};
    /**
     * Frame id last set by applyState(7, ...); onUpdate cycles the preview only while this is 772,
     * and the starting value of -1 means no cycling before a selection.
     */
    private short itemKind = -1;
    private short animTick = 0;
    /**
     * One preview actor shared by every panel; cinitclone creates it and clears nulls it.
     */
    private static Enemy previewActor;

    public ActionMenu2(String itemListTitle, ObjectList itemList, byte stance, int itemCount) {
        super(itemListTitle, itemList, itemList.size(), itemCount);
        state = stance;
        columnCount = 1;
        // Stance 6 lays the list out in 8 columns; every other stance uses one column.
        if (stance == 6) {
            columnCount = 8;
        }
        // Preview states start from a copy of the local player's current look: 103 and 112 through
        // applyState, and 105, 113 and 114 through applyStateArray.
        if (state == 103) {
            applyState(-1, 0);
        } else if (state == 112) {
            applyState(-1, 0);
        } else if (state == 105 || state == 113 || state == 114) {
            applyStateArray(-1, null);
        }
        // Command ids select the handleCommand case, so dropCommand and equipCommand behave the
        // same (13). The three id-3 buttons differ only in their key, which picks the prompt in
        // case 3: 1 gives a priced buy, 2 a use prompt, 3 a plain use prompt, and any other key
        // the one-unit buy.
        sellCommand = new Button(Strings.sellLabel, 11, this);
        upgradeCommand = new Button(Strings.upgradeLabel, 12, this);
        dropCommand = new Button(Strings.dropLabel, 13, this);
        equipCommand = new Button(Strings.equipLabel, 13, this);
        openCommand = new Button(Strings.okLabel, 3, 1, this);
        examineCommand = new Button(Strings.buyLabel, 4, this);
        buyCommand = new Button(Strings.buyLabel, 3, 0, this);
        closeCommand = new Button(Strings.okLabel, 3, 2, this);
        skillCommand = new Button(Strings.skillLabel, 15, this);
        detailCommand = new Button(Strings.optionsLabel, 16, this);
        defaultButton = new Button(Strings.okLabel, 10, this);
        // States 113 and 114 rebuild openCommand with key 3, so case 3 shows the plain use prompt
        // with no cost line.
        if (state == 113 || state == 114) {
            openCommand = new Button(Strings.okLabel, 3, 3, this);
        }
        reloadItems();
    }

    /**
     * Dispatches by command id; buttonKey is the extra value the button was built with (prompt
     * kind, quantity or screen number). Cases that need an entry return silently when none is
     * selected.
     */
    public final void handleCommand(int commandId, int buttonKey) {
        switch (commandId) {
            case 3:
                if (selectedItem == null) {
                    return;
                }
                // States 116 and 118 only acknowledge with the item's displayName. Every other
                // state builds a confirmation whose button is command 5, and command 5 sends one
                // unit.
                if (state != 116 && state != 118) {
                    if (buttonKey == 1) {
                        String confirmPrompt = new StringBuffer(String.valueOf(Strings.costPrefix)).append(" ").append(((ShopItem) selectedItem).price).append(" ").append(Strings.coinUnit).append(".").toString();
                        // Cost line: coins when price is set. With price 0 the gem cost comes from
                        // maxLevel, e.g. price 0 and maxLevel 5 give the cost prefix, 5 and the
                        // gem unit. When both are 0 or below the line is empty.
                        if (((ShopItem) selectedItem).price == 0) {
                            confirmPrompt = new StringBuffer(String.valueOf(Strings.costPrefix)).append(" ").append(selectedItem.maxLevel).append(" ").append(Strings.gemUnit).append(".").toString();
                        }
                        if (((ShopItem) selectedItem).price <= 0) {
                            if (selectedItem.maxLevel <= 0) {
                                confirmPrompt = "";
                            }
                        }
                        GameState.showDialog(new StringBuffer(String.valueOf(Strings.buyPrompt)).append(selectedItem.name).append("?\n").append(confirmPrompt).toString(), new Button(Strings.buyLabel, 5, 1, this), true);
                        return;
                    } else if (buttonKey == 2) {
                        if (selectedItem.maxLevel == 0) {
                            GameState.showDialog(new StringBuffer(String.valueOf(Strings.usePromptPrefix)).append(selectedItem.name).append(Strings.usePromptSuffix).toString(), new Button(Strings.okLabel, 5, 1, this), true);
                            return;
                        } else {
                            GameState.showDialog(new StringBuffer(String.valueOf(Strings.usePromptPrefix)).append(selectedItem.name).append(Strings.usePromptSuffix).append(" ").append(Strings.costPrefix).append(" ").append(selectedItem.maxLevel).append(" ").append(Strings.gemUnit).append(".").toString(), new Button(Strings.okLabel, 5, 1, this), true);
                            return;
                        }
                    } else if (buttonKey == 3) {
                        GameState.showDialog(new StringBuffer(String.valueOf(Strings.usePromptPrefix)).append(selectedItem.name).append("?").toString(), new Button(Strings.okLabel, 5, 1, this), true);
                        return;
                    } else {
                        GameState.showDialog(new StringBuffer(String.valueOf(Strings.buyPrompt)).append("1").append(" ").append(selectedItem.name).append("?").toString(), new Button(Strings.buyLabel, 5, 1, this), true);
                        return;
                    }
                } else {
                    GameState.showDialog(new StringBuffer(String.valueOf(Strings.usePromptPrefix)).append(selectedItem.displayName).append(".").toString(), new Button(Strings.acknowledgeLabel, 5, 1, this), true);
                    return;
                }
            case 4:
                if (selectedItem == null) {
                    return;
                }
                if (state != 116 && state != 118) {
                    // One quantity button per levelSteps entry, each command 14 with its amount as
                    // key. They appear under a per-unit price in coins, or in gems from maxLevel
                    // when price is 0 or less.
                    ObjectList amountMenu = new ObjectList();
                    String priceInfo;
                    if (((ShopItem) selectedItem).price > 0) {
                        priceInfo = new StringBuffer("(").append(((ShopItem) selectedItem).price).append(" ").append(Strings.coinUnit).append(" / 1 ").append(Strings.unitLabel).append(")").toString();
                    } else {
                        priceInfo = new StringBuffer("(").append(selectedItem.maxLevel).append(" ").append(Strings.gemUnit).append(" / 1 ").append(Strings.unitLabel).append(")").toString();
                    }
                    int i = 0;
                    while (i < levelSteps.length) {
                        Button amountButton = new Button(new StringBuffer("x").append(levelSteps[i]).toString(), 14, levelSteps[i], this);
                        if (GameState.touchMode) {
                            amountButton.mode = 3;
                        }
                        amountMenu.add(amountButton);
                        i++;
                    }
                    GameState.showDialog(new StringBuffer(String.valueOf(Strings.quantityPrompt)).append("\n").append(priceInfo).toString(), amountMenu, true, selectedItem.name);
                    return;
                } else {
                    GameState.showDialog(new StringBuffer(String.valueOf(Strings.usePromptPrefix)).append(selectedItem.displayName).append(".").toString(), new Button(Strings.acknowledgeLabel, 5, 1, this), true);
                    return;
                }
            case 5:
                if (selectedItem == null) {
                    return;
                }
                // Confirmed dialogs always send quantity 1 for the current state and entry, then
                // show the waiting message.
                Network2.getInstance().sendShopAction(state, selectedItem.itemId, (short) 1, selectedItem.itemType);
                GameState.showMessage(Strings.waitingMessage, true);
                return;
            case 6:
                if (selectedItem == null) {
                    return;
                }
                int amount = 0;
                // A negative number or unreadable text becomes 1, while zero is sent as 0. The
                // short cast wraps values above 32767, so 40000 is sent as -25536.
                try {
                    amount = Integer.parseInt(CharInput.activeField.getText());
                    if (amount < 0) {
                        amount = 1;
                    }
                } catch (Exception e) {
                    amount = 1;
                }
                GameState.closeDialog();
                GameState.showMessage(Strings.waitingMessage);
                Network2.getInstance().sendShopAction(state, selectedItem.itemId, (short) amount, selectedItem.itemType);
                return;
            case 10:
                // createItemList also refreshes selectedItem and the preview; the options dialog
                // opens only when the entry has attachments for this state.
                ObjectList options = createItemList();
                if (options != null) {
                    GameState.optionDialog.show(options, 2, Strings.optionsLabel);
                    return;
                }
                return;
            case 11:
                // sellCommand (11) sends list mode 1 and upgradeCommand (12) sends list mode 0.
                Network2.getInstance().sendListMode((byte) 1);
                return;
            case 12:
                Network2.getInstance().sendListMode((byte) 0);
                return;
            case 13:
                if (selectedItem == null) {
                    return;
                }
                Network2.getInstance().sendItemCommand(selectedItem.itemId, selectedItem.itemType);
                GameState.showMessage(Strings.waitingMessage);
                return;
            case 14:
                // cooldown throttles repeated quantity presses: each send sets it to 5, and
                // presses are ignored while it is above 0.
                if (cooldown > 0) {
                    return;
                }
                Network2.getInstance().sendShopAction(state, selectedItem.itemId, (short) buttonKey, selectedItem.itemType);
                cooldown = 5;
                return;
            case 15:
                // Screen 7 is opened with a different request in scene types 18 and 15 than in
                // other scenes.
                if (PlayerState.sceneType == 18) {
                    Network2.getInstance().openScreenExtended((byte) 7, (short) 0, (byte) 0, (byte) 0);
                    return;
                }
                if (PlayerState.sceneType == 15) {
                    Network2.getInstance().openScreenAlternate((byte) 7, (short) 0, (byte) 0, (byte) 0);
                    return;
                }
                Network2.getInstance().openScreen((byte) 7, (short) 0, (byte) 0);
                return;
            case 16:
                ActionMenu2 owner = this;
                // Four buttons, each command 17 with a screen number as key, which case 17 passes
                // straight to openScreen.
                ObjectList effectMenu = new ObjectList();
                effectMenu.add(new Button(Strings.screen9Label, 17, 9, owner));
                effectMenu.add(new Button(Strings.screen12Label, 17, 12, owner));
                effectMenu.add(new Button(Strings.screen10Label, 17, 10, owner));
                effectMenu.add(new Button(Strings.screen13Label, 17, 13, owner));
                GameState.menuDialog.show(effectMenu, 2, Strings.optionsLabel);
                return;
            case 17:
                Network2.getInstance().openScreen((byte) buttonKey, (short) 0, (byte) 0);
                return;
            default:
                return;
        }
    }

    /**
     * Takes the entry at selectedIndex, makes it selectedItem and returns its attachments for the
     * current state, or null when there is no entry. It also points the preview at the entry:
     * frame subId for 103, sprite subId for 112, equipIds for 105, 113 and 114. With no entry, 103
     * and 112 restore the player's own frame or sprite, 105 restores the player's look, and
     * selectedItem keeps its previous value.
     */
    public final ObjectList createItemList() {
        ObjectList attachments = null;
        ShopItem entry = (ShopItem) DataRecord.get(selectedIndex);
        if (entry != null) {
            selectedItem = entry;
            attachments = selectedItem.getAttachments(state);
            if (state == 103) {
                applyState(7, selectedItem.subId);
            } else if (state == 112) {
                applyState(6, selectedItem.subId);
            } else if (state == 105 || state == 113 || state == 114) {
                applyStateArray(7, selectedItem.equipIds);
            }
        } else {
            if (state == 103) {
                applyState(7, GameScreen.localPlayer.frameId);
            } else if (state == 112) {
                applyState(6, ((Enemy) GameScreen.localPlayer).spriteId);
            } else if (state == 105) {
                applyStateArray(-1, null);
            }
        }
        return attachments;
    }

    /**
     * Draws the highlight only in state 101, and only on the entry that matches
     * ShopPanel.activeEntry by both itemType and itemId.
     */
    public final void drawItemOverlay(ScreenCanvas screen, ShopItem itemData, int drawX, int drawY) {
        if (ShopPanel.activeEntry == null) {
            return;
        }
        if (itemData.itemType != ShopPanel.activeEntry.itemType) {
            return;
        }
        if (itemData.itemId != ShopPanel.activeEntry.itemId) {
            return;
        }
        if (state == 101) {
            screen.drawImage(BasePacketHandler.highlightImage, drawX, drawY, 40);
        }
    }

    /**
     * State 102 draws every slot from the player's equipSlots, except that the slot whose index
     * equals the selection's mpBonus shows the selection's defenseBonus, so the selection appears
     * in place. Slot 100 is drawn last with value 0. Preview states draw the shared actor 4 pixels
     * lower, shadow first so the sprite lands on top.
     */
    public final void drawOverlay(ScreenCanvas canvas, int xOffset, int yOffset) {
        if (state == 102) {
            if (GameScreen.localPlayer.equipSlots == null) {
                return;
            }
            for (int i = 0; i < GameScreen.localPlayer.equipSlots.length; i++) {
                if (selectedItem != null) {
                    if (i == selectedItem.mpBonus) {
                        SlotRenderer.drawSlot(canvas, selectedItem.defenseBonus, selectedItem.mpBonus, xOffset, yOffset, 0, 0);
                    } else {
                        SlotRenderer.drawSlot(canvas, GameScreen.localPlayer.equipSlots[i], i, xOffset, yOffset, 0, 0);
                    }
                } else {
                    SlotRenderer.drawSlot(canvas, GameScreen.localPlayer.equipSlots[i], i, xOffset, yOffset, 0, 0);
                }
            }
            SlotRenderer.drawSlot(canvas, (short) 0, 100, xOffset, yOffset, 0, 0);
            return;
        } else if (state == 103 || state == 105 || state == 112 || state == 113) {
            previewActor.drawShadow(canvas, xOffset, yOffset + 4);
            previewActor.drawSprite(canvas, xOffset, yOffset + 4, true);
            return;
        } else {
            if (state != 114) {
                return;
            }
            previewActor.drawShadow(canvas, xOffset, yOffset + 4);
            previewActor.drawSprite(canvas, xOffset, yOffset + 4, true);
        }
    }

    /**
     * Marks the first entry matching both itemType and itemId as owned. Price and maxLevel are set
     * to 0, which is how refreshUnits recognises owned entries. Its info becomes the owned line
     * plus any non-empty description, and slotGroup becomes 1; later entries are not checked.
     */
    public final void resetUnits(short itemId, byte itemType) {
        for (int i = 0; i < DataRecord.size(); i++) {
            ShopItem entry = (ShopItem) DataRecord.get(i);
            if (entry.itemType == itemType) {
                if (entry.itemId == itemId) {
                    entry.price = 0;
                    entry.maxLevel = 0;
                    entry.infoList.clear();
                    entry.insertInfoLine(Strings.ownedText, (byte) 1);
                    entry.hideHeader = true;
                    if (entry.description != null) {
                        if (entry.description.length() > 0) {
                            entry.addInfoText(entry.description);
                        }
                    }
                    entry.slotGroup = 1;
                    return;
                }
            }
        }
    }

    /**
     * Relabels each owned entry as in use (slotGroup 4) or owned (slotGroup 1) by comparing it
     * with what the player has now. The comparison uses frameId for 103, spriteId for 112, the
     * equipSlots value at the entry's mpBonus for 102, and Player.activeSkill for 105 and 113. It
     * then rebuilds the selected entry's info and preview through createItemList.
     */
    public final void refreshUnits() {
        if (state == 103 || state == 112) {
            short wornId = GameScreen.localPlayer.frameId;
            if (state == 112) {
                wornId = ((Enemy) GameScreen.localPlayer).spriteId;
            }
            for (int index = 0; index < DataRecord.size(); index++) {
                ShopItem entry = (ShopItem) DataRecord.get(index);
                if (entry.price == 0 && entry.maxLevel == 0) {
                    entry.infoList.clear();
                    if (entry.subId == wornId) {
                        entry.insertInfoLine(Strings.inUseText, (byte) 4);
                        entry.slotGroup = 4;
                    } else {
                        entry.insertInfoLine(Strings.ownedText, (byte) 1);
                        entry.slotGroup = 1;
                    }
                }
            }
        } else if (state == 102) {
            for (int i = 0; i < DataRecord.size(); i++) {
                ShopItem entry = (ShopItem) DataRecord.get(i);
                if (entry.price == 0 && entry.maxLevel == 0) {
                    // Only an entry whose mpBonus is a valid slot index is relabelled; any other
                    // entry keeps its previous info.
                    for (int index = 0; index < GameScreen.localPlayer.equipSlots.length; index++) {
                        if (entry.mpBonus == index) {
                            entry.infoList.clear();
                            if (entry.defenseBonus == GameScreen.localPlayer.equipSlots[index]) {
                                entry.slotGroup = 4;
                                entry.insertInfoLine(Strings.inUseText, (byte) 4);
                            } else {
                                entry.slotGroup = 1;
                                entry.insertInfoLine(Strings.ownedText, (byte) 1);
                            }
                        }
                    }
                }
            }
        } else if (state == 105 || state == 113) {
            for (int index = 0; index < DataRecord.size(); index++) {
                ShopItem entry = (ShopItem) DataRecord.get(index);
                if (entry.price == 0 && entry.maxLevel == 0) {
                    entry.infoList.clear();
                    if (entry.itemId == Player.activeSkill) {
                        entry.insertInfoLine(Strings.inUseText, (byte) 4);
                        entry.slotGroup = 4;
                        entry.hideHeader = true;
                        // These stances check description for null, as resetUnits does.
                        if (entry.description != null && entry.description.length() > 0) {
                            entry.addInfoText(entry.description);
                        }
                    } else {
                        entry.insertInfoLine(Strings.ownedText, (byte) 1);
                        entry.slotGroup = 1;
                        entry.hideHeader = true;
                        if (entry.description != null && entry.description.length() > 0) {
                            entry.addInfoText(entry.description);
                        }
                    }
                }
            }
        }
        insertInfo(createItemList());
    }

    /**
     * flags -1 copies the local player's sprite, frame, stance, facing, speed and flags onto the
     * preview actor, zeroes frameOffset and moveCount, and does nothing when there is no local
     * player. flags 7 sets only the frame and records it in itemKind, and flags 6 sets only the
     * sprite. Any other value changes nothing.
     */
    private void applyState(int flags, int id) {
        if (flags == -1) {
            if (GameScreen.localPlayer == null) {
                return;
            }
            previewActor.setSpriteId(((Enemy) GameScreen.localPlayer).spriteId);
            previewActor.setFrame(GameScreen.localPlayer.frameId);
            previewActor.stance = GameScreen.localPlayer.stance;
            previewActor.facing = ((Enemy) GameScreen.localPlayer).facing;
            previewActor.speedValue = GameScreen.localPlayer.speedValue;
            previewActor.flags = ((Enemy) GameScreen.localPlayer).flags;
            previewActor.frameOffset = 0;
            previewActor.moveCount = 0;
            previewActor.refresh();
        } else {
            if (flags == 7) {
                previewActor.setFrame((short) id);
                itemKind = (short) id;
                previewActor.frameOffset = 0;
                previewActor.moveCount = 0;
            } else {
                if (flags != 6) {
                    return;
                }
                previewActor.setSpriteId((short) id);
            }
        }
    }

    /**
     * When a local player exists, it first resets the preview to the player's look, including
     * cameraOffsetY. With a flag other than -1 it then applies sids as the actor's states and
     * reapplies the player's flags before refreshing again.
     */
    private static void applyStateArray(int flag, short[] sids) {
        if (GameScreen.localPlayer != null) {
            previewActor.setSpriteId(((Enemy) GameScreen.localPlayer).spriteId);
            previewActor.setFrame(GameScreen.localPlayer.frameId);
            previewActor.stance = GameScreen.localPlayer.stance;
            previewActor.facing = ((Enemy) GameScreen.localPlayer).facing;
            previewActor.speedValue = GameScreen.localPlayer.speedValue;
            previewActor.cameraOffsetY = GameScreen.localPlayer.cameraOffsetY;
            previewActor.frameOffset = 0;
            previewActor.moveCount = 0;
            previewActor.flags = ((Enemy) GameScreen.localPlayer).flags;
            previewActor.refresh();
        }
        if (flag != -1) {
            previewActor.setStates(sids);
            previewActor.flags = ((Enemy) GameScreen.localPlayer).flags;
            previewActor.refresh();
        }
    }

    /**
     * Extra widget per state: skillCommand for 6, detailCommand for 111, none otherwise.
     */
    @Override
    public final Button createWidget() {
        if (state == 6) {
            return skillCommand;
        }
        if (state == 111) {
            return detailCommand;
        }
        return null;
    }

    /**
     * Preview states toggle blinkState every 100 frames. In state 103 with itemKind 772, every 60
     * frames the frame becomes itemKind plus animTick mod 3, so animTick 0, 1, 2 and 3 give frames
     * 772, 773, 774 and 772.
     */
    @Override
    public final void onUpdate() {
        if (state == 103 || state == 105 || state == 112 || state == 113) {
            if (previewActor == null) {
                return;
            }
            if (GameState.frameCounter % 100 == 0) {
                if (previewActor.blinkState == 1) {
                    previewActor.blinkState = 0;
                } else {
                    previewActor.blinkState = 1;
                }
            }
            if (state == 103 && itemKind == 772 && GameState.frameCounter % 60 == 0) {
                previewActor.setFrame((short) (itemKind + animTick % 3));
                previewActor.frameOffset = 0;
                animTick = (short) (animTick + 1);
            }
        } else {
            if (state != 114 || previewActor == null) {
                return;
            }
            if (GameState.frameCounter % 100 == 0) {
                if (previewActor.blinkState == 1) {
                    previewActor.blinkState = 0;
                } else {
                    previewActor.blinkState = 1;
                }
            }
            if (state == 103 && itemKind == 772 && GameState.frameCounter % 60 == 0) {
                previewActor.setFrame((short) (itemKind + animTick % 3));
                previewActor.frameOffset = 0;
                animTick = (short) (animTick + 1);
            }
        }
    }

    /**
     * Drops every static reference, previewActor included. cinitclone must run before another
     * panel is built, because the constructor's preview calls can use previewActor without
     * checking it.
     */
    public static void clears() {
        buyCommand = null;
        examineCommand = null;
        sellCommand = null;
        upgradeCommand = null;
        dropCommand = null;
        equipCommand = null;
        openCommand = null;
        closeCommand = null;
        skillCommand = null;
        detailCommand = null;
        previewActor = null;
    }

    static {
        // Registers with id 57 and creates the preview actor when the class loads.
        Static.regClass(57);
        cinitclone();
    }

    public static void cinitclone() {
        previewActor = new Enemy();
    }
}
