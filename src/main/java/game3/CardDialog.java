/*
 * Shows one hero's card: the equipped item, health and mana bars, a rate line with a thin progress
 * bar, a two-column grid of equipment slots, the hero's stats and info, and a detail popup for the
 * selected slot. The constructor sizes the panel and computes every slot position once. handleKeys
 * and handleTouch change selected, selectedItem and popupOpen, which update and render read.
 * update opens the popup after a short delay and, once, copies shield and cooldown from a live
 * player with the same name. An equip button is added only when the static pendingItem carries the
 * hero's name, and command 2 sends it and removes it from the current ListDialog.
 */
package game3;

public final class CardDialog extends Screen {
    private Actor2 hero;
    private int titleWidth = 120;
    /**
     * Counts update calls made while an item is selected and its popup is closed; the popup opens
     * when it reaches 10.
     */
    private int shownFrames;
    /** top-left corner of each equipment slot */
    private int[][] slotPositions;
    /**
     * Item in the selected slot, looked up by slot number as a string key; null for an empty slot.
     */
    private Item selectedItem;
    /**
     * Top-left corner of the detail popup, computed in update and clamped to the screen.
     */
    private int popupX;
    private int popupY;
    /**
     * Gains 15 for each of shield and cooldown found non-negative on the matching player; it can
     * raise extraHeight.
     */
    private int bonusPoints;
    /** extra height for the lines below the slot grid */
    private int extraHeight = 0;
    /**
     * True once the detail popup for selectedItem is showing; cleared whenever the selection
     * changes.
     */
    private boolean popupOpen;
    /**
     * Guards the one-time copy of shield and cooldown in update.
     */
    private boolean initialized;
    /** pending item; the equip button is offered when its name matches the hero's */
    public static Item3 pendingItem;
    /**
     * Equip button; stays null unless pendingItem matches the hero when the dialog is built.
     */
    private ButtonWidget autoButton;
    /** tick of the last equipment animation frame change */
    private int lastBlinkTick;
    /**
     * Index of the equipped item's animation frame now drawn; wraps to 0 after the last frame.
     */
    private int frame;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        // Reset at class load, and again by clears and by commands 0, 1 and 2, so a pending item
        // never outlives this dialog's commands.
        pendingItem = null;
    }

    public CardDialog(Actor2 hero) {
        this.lastBlinkTick = 0;
        this.frame = 0;

        this.popupOpen = false;
        this.initialized = false;
        this.hero = hero;
        this.autoButton = null;
        // Empties the inherited child list, so only buttons added below are drawn and hit-tested.
        children.clear();
        cancelButton = new ButtonWidget(Strings.cancel, 1, this);
        cancelButton = Widget.layoutButton(cancelButton, 2);

        // compareTo returning 0 means the two names are exactly equal strings.
        if (pendingItem != null && pendingItem.name.compareTo(this.hero.name) == 0) {
            this.autoButton = new ButtonWidget(Strings.equip, 2, this);
            this.autoButton = Widget.layoutButton(this.autoButton, 0);
            this.autoButton = Widget.layoutButton(this.autoButton, 1);
            ((Widget) this).focusButton = this.autoButton;
        }
        this.defaultButton = cancelButton;
        this.width = 160;
        this.extraHeight = 0;

        // Rank above 52 adds its excess, e.g. rank 60 adds 8.
        if (hero.rank > 52) {
            this.extraHeight += hero.rank - 52;
        }
        if (hero.bonusTier > 0) {
            this.extraHeight += 15;
        }
        // Only the part of extraHeight above 15 enlarges the panel: rank 60 with a bonus tier
        // gives 8 + 15 = 23, so height becomes 148.
        this.height = 140;
        if (this.extraHeight > 15) {
            this.height += this.extraHeight - 15;
        }

        // Centres the panel on the screen.
        this.left = GameView.halfWidth - this.width / 2;
        this.top = GameView.halfHeight - this.height / 2;
        // Pitch of the slot grid: each cell is 27 pixels apart, both across and down.
        this.cellSpacing = 27;
        this.slotPositions = new int[SlotGridPanel.slotCount][];
        // With cellSpacing 27 this is top + 35.
        int gridTop = this.top + this.cellSpacing - 7 + 15;
        // With width 160, this is left + 26 - 13 = left + 13.
        int gridLeft = this.left + this.width / 6 - this.cellSpacing / 2;

        // slots 8 and 9 get shifted positions
        for (int slot = 0; slot < this.slotPositions.length; ++slot) {
            this.slotPositions[slot] = new int[2];

            if (slot == 8) {
                // Even slots sit in the left column and odd slots 108 pixels to the right (160 / 3
                // = 53, doubled is 106, plus 2), one row of 27 per pair; slot 8 is pulled 33
                // pixels right, to gridLeft + 33, and slot 9 33 pixels left, to gridLeft + 75.
                this.slotPositions[slot][0] = gridLeft + slot % 2 * ((this.width / 3 << 1) + 2) + this.cellSpacing * 5 / 4;
                // Slot 8 and 9 rows work out to gridTop - 13 + 108 - 27 + 6 = gridTop + 74, six
                // pixels below slot 6.
                this.slotPositions[slot][1] = gridTop - this.cellSpacing / 2 + slot / 2 * this.cellSpacing - this.cellSpacing + this.cellSpacing / 4;
            } else if (slot == 9) {
                this.slotPositions[slot][0] = gridLeft + slot % 2 * ((this.width / 3 << 1) + 2) - this.cellSpacing * 5 / 4;
                this.slotPositions[slot][1] = gridTop - this.cellSpacing / 2 + slot / 2 * this.cellSpacing - this.cellSpacing + this.cellSpacing / 4;
            } else {
                // Other slots: slot 5, for example, lands at gridLeft + 108, gridTop - 13 + 54 =
                // gridTop + 41.
                this.slotPositions[slot][0] = gridLeft + slot % 2 * ((this.width / 3 << 1) + 2);
                this.slotPositions[slot][1] = gridTop - this.cellSpacing / 2 + slot / 2 * this.cellSpacing;
            }
        }

        if (Game.touchMode) {
            // In touch mode nothing is highlighted until a slot is tapped.
            this.selected = -1;
            // Puts the cancel button at the right end of the title pill, 12 pixels above the
            // content top.
            cancelButton.setPositionAndText(this.left + this.contentWidth / 2 + this.titleWidth / 2, this.top - 20 + 8, BasePanel.font, "");
            this.children.add(cancelButton);

            if (this.autoButton != null) {
                this.autoButton = Widget.layoutButton(this.autoButton, 0);
                this.children.add(this.autoButton);
            }
        } else {
            // Keyboard mode gets 10 extra pixels of height and starts with the item of the current
            // selection.
            this.height += 10;
            this.popupOpen = false;
            // The hero's items are keyed by slot number as a string.
            this.selectedItem = (Item) this.hero.items.get(this.selected + "");
        }

        this.focusedButton = cancelButton;
        this.initialized = false;
    }

    /** command handler: 0 clears the pending item, 1 also closes, 2 sends the equip request for the pending item */
    @Override
    public final void onCommand(int cmd, int arg) {
        switch (cmd) {
            // Cancel closes the dialog and drops the pending item, then falls through to
            // super.onCommand.
            case 1:
                Game.closeDialog();
                pendingItem = null;
                break;

            case 0:
                pendingItem = null;
                break;
            case 2:
                // Equip sends action 1 with the pending item's slotId, then drops it from the open
                // list.
                if (pendingItem != null) {
                    Network.getInstance().sendItemAction((byte) 1,
                            (short) pendingItem.slotId, (byte) 0);
                    // The reference is kept because pendingItem is cleared before the list search.
                    Item3 sent = pendingItem;
                    pendingItem = null;
                    // Game.currentDialog is cast to ListDialog, so this path requires the current
                    // dialog to be a ListDialog, otherwise a ClassCastException is thrown.
                    if (((ListDialog) Game.currentDialog).items != null) {
                        for (int index = 0; index < ((ListDialog) Game.currentDialog).items.size();
                                ++index) {
                            Item3 listed;
                            // Matches by identity, so only the exact object that was sent is
                            // removed; returning right after the removal stops iteration over the
                            // changed list.
                            if ((listed = (Item3) ((ListDialog) Game.currentDialog).items
                                    .get(index)) == sent) {
                                ((ListDialog) Game.currentDialog).items.remove(listed);
                                return;
                            }
                        }
                    }
                }
                // Command 2 returns here, so super.onCommand is only reached for commands 0 and 1
                // and any others.
                return;
        }
        super.onCommand(cmd, arg);
    }

    /** renders equipped item, stat bars, item slots, stats, item detail popup, and child buttons */
    @Override
    public final void render(Graphics2 g) {
        Game.drawHud(g);
        int lineY = this.top + 4;
        int centerX = this.left + this.width / 2;
        // The frame extends 32 pixels above the content for the title pill and 44 pixels taller
        // overall.
        stretchPanel(g, this.left - 5, this.top - 32, this.contentWidth + 10,
                this.height + 44, this.contentWidth + 10);
        g.setColor(-805042);
        g.fillRoundRect(this.left + this.width / 2 - this.titleWidth / 2, this.top - 20,
                this.titleWidth, 16, 4, 4);
        Widget.drawText(g, this.hero.name, this.left + this.contentWidth / 2,
                this.top - 18, 2, 6, 5);
        // Clips everything below to the content area, so tall stats cannot spill past the panel.
        g.setClip(GameView.halfWidth - this.contentWidth / 2, this.top,
                this.contentWidth, this.height);
        lineY += 4;

        Frame equippedFrame;
        // The equipped block is skipped unless the item, its frame and the frame's image all
        // exist.
        if (this.hero.equipped != null
                && (equippedFrame = Items.lookupFrame(this.hero.equipped.itemCode)) != null
                && equippedFrame.image != null) {
            // Shifts the image left by half the width of the name in labelFont.
            int offsetX = -Fonts.labelFont.measure(this.hero.equipped.displayName) / 2;

            // A frameCount of -1 means the frame has not been measured yet, so load is called
            // first.
            if (equippedFrame.frameCount == -1) {
                equippedFrame.load();
            }

            if (equippedFrame.frameCount <= 1) {
                g.drawImage(equippedFrame.image, centerX + offsetX, lineY, 3);
            } else {
                // Frames advance by tick difference: 3 ticks per frame, 15 on the last one.
                int delay;
                // hold the last frame longer
                if (this.frame >= equippedFrame.frameCount - 1) {
                    delay = 15;
                } else {
                    delay = 3;
                }

                // Using the absolute difference also advances the frame if Game.ticks has gone
                // backwards.
                if (MathUtil.abs(Game.ticks - this.lastBlinkTick) > delay) {
                    ++this.frame;
                    if (this.frame >= equippedFrame.frameCount) {
                        this.frame = 0;
                    }
                    this.lastBlinkTick = Game.ticks;
                }

                // Frames are square, frameSize on a side, stacked vertically; frame 2 with
                // frameSize 24 starts at y 48.
                g.drawImageRegion(equippedFrame.image, 0, this.frame * equippedFrame.frameSize, equippedFrame.frameSize, equippedFrame.frameSize, 0, centerX + offsetX, lineY, 3);
            }

            Fonts.labelFont.drawText(g, this.hero.equipped.displayName, centerX + 9, lineY - 6, 2);
        }

        lineY += 15;
        ImageLoader rateIcon;
        // A baseRate of exactly 100 switches both the icon and the percentage source below.
        if (this.hero.baseRate == 100) {
            rateIcon = Art.altIcon;
        } else {
            rateIcon = Art.defaultIcon;
        }

        g.drawImage(rateIcon, centerX - 47 + 7, lineY, 0);

        // Health (type 1) and mana (type 2) bars are 66 pixels wide, 11 pixels apart; only the
        // health bar gets the portrait id.
        Art.drawStat(g, (byte) 1, this.hero.healthCur, this.hero.healthMax, centerX - 47 + 18, lineY, 0, 9, 66, 0, false, 0, false, this.hero.portraitId);
        lineY += 11;

        Art.drawStat(g, (byte) 2, this.hero.manaCur, this.hero.manaMax, centerX - 47 + 18, lineY, 0, 9, 66, 0, false, 0, false, 0);

        lineY += 9;
        int barWidth;
        if (this.hero.baseRate == 100) {
            // Tenths are printed as whole and tenth digits with a comma, e.g. specialTenths 257
            // prints "25,7%" and gives a bar of 25 * 70 / 100 = 17 pixels.
            Fonts.defaultFont.drawText(g, this.hero.specialBase + " + " + this.hero.specialTenths / 10 + "," + this.hero.specialTenths % 10 + "%", centerX - 47 + 20, lineY, 0);
            lineY += 10;
            barWidth = this.hero.specialTenths / 10 * 70 / 100;
        } else {
            Fonts.defaultFont.drawText(g, this.hero.baseRate + " + " + this.hero.bonusTenths / 10 + "," + this.hero.bonusTenths % 10 + "%", centerX - 47 + 20, lineY, 0);
            lineY += 10;
            barWidth = this.hero.bonusTenths / 10 * 70 / 100;
        }
        // Dark 65-pixel track; the filled bar is drawn over it only when its width is positive.
        g.setColor(-15519213);
        g.fillRect(centerX - 47 + 18, lineY, 65, 2);
        if (barWidth > 0) {
            g.setColor(-13263058);
            g.fillRect(centerX - 47 + 18, lineY, barWidth, 2);
        }

        // Four white marks at 13-pixel intervals split the 65-pixel track into five parts.
        for (int tick = 1; tick < 5; ++tick) {
            g.setColor(-1);
            g.fillRect(centerX - 47 + 18 + tick * 13, lineY, 1, 2);
        }

        for (int slot = 0; slot < SlotGridPanel.slotCount; ++slot) {
            // Only slots 0 to 7 get a frame box; slots 8 and 9 draw just their item.
            if (slot < 8) {
                Widget.drawFrameBox(g, this.slotPositions[slot][0] - 1, this.slotPositions[slot][1] - 1, this.cellSpacing - 2, this.cellSpacing - 2, (byte) 0, 3);
            }

            Item slotItem;
            if ((slotItem = (Item) ((Actor2) this.hero).items
                    .get(slot + "")) != null) {
                // Sprite and overlay are centred in the cell, one pixel up and left of the exact
                // centre.
                slotItem.drawSprite(g, this.slotPositions[slot][0] + this.cellSpacing / 2 - 1, this.slotPositions[slot][1] + this.cellSpacing / 2 - 1, this.cellSpacing - 3);
                slotItem.drawSpriteOverlay(g, this.slotPositions[slot][0] + this.cellSpacing / 2 - 1, this.slotPositions[slot][1] + this.cellSpacing / 2 - 1, this.cellSpacing, 1);
            }

            // The selected slot gets a two-pixel white outline inside its cell.
            if (this.selected == slot) {
                g.setColor(-1);
                g.drawRect(this.slotPositions[slot][0], this.slotPositions[slot][1], this.cellSpacing - 4, this.cellSpacing - 4);
                g.drawRect(this.slotPositions[slot][0] + 1, this.slotPositions[slot][1] + 1, this.cellSpacing - 6, this.cellSpacing - 6);
            }
        }

        // Stats start 26 below the bar and info 50 below, both pushed down by extraHeight, which
        // update can raise.
        this.hero.drawStats(g, lineY + 26 + this.extraHeight, centerX);
        int infoY = lineY + (50 + this.extraHeight);
        this.hero.drawInfo(g, centerX, infoY, true);
        Game.drawHud(g);

        // Every child is cast to ButtonWidget and drawn at its own position before
        // super.drawChildren runs.
        if (this.children != null) {
            for (int index = 0; index < this.children.size(); ++index) {
                ButtonWidget button;
                button = (ButtonWidget) this.children.get(index);
                button.draw(g, button.x, button.y);
            }
        }

        super.drawChildren(g);
        // Drawn last so the popup covers the slots and buttons.
        if (this.popupOpen && this.selectedItem != null) {
            BasePanel.drawItemDetail(g, this.selectedItem, null, (byte) 0, this.popupX, this.popupY, this.selectedItem.panelWidth, this.selectedItem.panelHeight, false, this.hero, 0);
        }
    }

    /** opens the item detail popup after a short delay and, once, copies shield and cooldown from the matching player */
    @Override
    public final void update() {

        if (this.selectedItem != null && !this.popupOpen) {
            ++this.shownFrames;
            // The popup appears on the tenth update call with the item selected.
            if (this.shownFrames >= 10) {
                this.popupOpen = true;
                Item item = this.selectedItem;
                // Anchors at the horizontal centre of the selected cell, at the bottom edge of the
                // cell.
                int anchorX = this.slotPositions[this.selected][0] + this.cellSpacing / 2;
                int anchorY = this.slotPositions[this.selected][1] + this.cellSpacing;
                int popupWidth = 100;
                int popupHeight = 40;
                if (item != null) {
                    popupWidth = item.panelWidth;
                    popupHeight = item.panelHeight;
                }
                // place the popup below the slot, kept inside the screen
                this.popupX = anchorX - popupWidth / 2;
                // Clamps inside an 8-pixel margin; the left clamp runs second, so it wins when the
                // popup is wider than the screen. E.g. screen 240, popup 100, anchor 200: 150 +
                // 100 > 232, so popupX becomes 132.
                if (this.popupX + popupWidth > GameView.screenWidth - 8) {
                    this.popupX = GameView.screenWidth - popupWidth - 8;
                }
                if (this.popupX < 8) {
                    this.popupX = 8;
                }
                this.popupY = anchorY;
                // The bottom limit also keeps the popup above the bottom bar.
                if (this.popupY + popupHeight > GameView.screenHeight - Game.bottomBarHeight - 8) {
                    this.popupY = GameView.screenHeight - Game.bottomBarHeight - popupHeight - 8;
                }
                if (this.popupY < 8) {
                    this.popupY = 8;
                }
            }
        }

        if (!this.initialized) {

            this.initialized = true;
            for (int index = 0; index < GameWorldScreen.players.size(); ++index) {
                Actor2 player;

                // Matches a player that is not dead, has status 0 and has exactly the hero's name.
                if ((player = (Actor2) GameWorldScreen.players
                        .get(index)) != null && !player.dead && player.status == 0
                        && player.name.compareTo(this.hero.name) == 0) {
                    this.hero.shieldValue = player.shieldValue;
                    ((Actor2) this.hero).cooldown = player.cooldown;
                    // Each non-negative value adds 15 pixels, so both present give 30.
                    if (this.hero.shieldValue >= 0) {
                        this.bonusPoints += 15;
                    }

                    if (((Actor2) this.hero).cooldown >= 0) {
                        this.bonusPoints += 15;
                    }

                    if (this.bonusPoints > this.extraHeight) {
                        this.extraHeight = this.bonusPoints;
                    }

                    // On the call that finds the match, super.update is skipped.
                    return;
                }
            }
        }

        super.update();
    }

    /** arrow key navigation over the equipment slots; slots 8 and 9 stand in for each other */
    @Override
    public final void handleKeys() {
        boolean moved = false;

        int previous = this.selected;

        // The first arrow press with no selection puts the selection on slot 0.
        if (this.selected == -1 && (Game.isPressed(0) || Game.isPressed(2)
                || Game.isPressed(1) || Game.isPressed(3))) {
            this.selected = 0;
            Game.clearInput();
            moved = true;
        }

        // Keys 0 and 2 step one slot; keys 1 and 3 step two, which is one row of the two-column
        // grid.
        if (Game.isPressed(0)) {
            --this.selected;
            Game.consume(0);
            moved = true;
        } else if (Game.isPressed(2)) {
            ++this.selected;
            Game.consume(2);
            moved = true;
        } else if (Game.isPressed(1)) {
            // Up is ignored on the top row, so the index never goes below 0 this way.
            if (this.selected >= 2) {
                this.selected -= 2;
            }

            Game.consume(1);
            moved = true;
        } else if (Game.isPressed(3)) {
            // Down is ignored when it would pass the last slot.
            if (this.selected < SlotGridPanel.slotCount - 2) {
                this.selected += 2;
            }

            Game.consume(3);
            moved = true;
        }

        if (moved) {
            // An empty slot 8 falls over to slot 9 and vice versa; e.g. stepping down from 7 onto
            // an empty 9 with 8 filled selects 8.
            if (this.selected == 8) {
                Item slotItem;

                if ((slotItem = (Item) ((Actor2) this.hero).items
                        .get(this.selected + "")) == null) {
                    Item otherItem;

                    if ((otherItem = (Item) ((Actor2) this.hero).items
                            .get("9")) == null) {
                        // With both slots empty the move is undone and the method returns before
                        // super.handleKeys.
                        this.selected = previous;
                        return;
                    }

                    this.selected = 9;
                }
            } else if (this.selected == 9) {
                Item slotItem;

                if ((slotItem = (Item) ((Actor2) this.hero).items
                        .get(this.selected + "")) == null) {
                    Item otherItem;

                    if ((otherItem = (Item) ((Actor2) this.hero).items
                            .get("8")) == null) {
                        this.selected = previous;
                        return;
                    }

                    this.selected = 8;
                }
            }

            // Stepping left from 0 or right from the last slot leaves the range and clears the
            // selection.
            if (this.selected < 0 || this.selected >= SlotGridPanel.slotCount) {
                this.selected = -1;
                this.popupOpen = false;
                this.selectedItem = null;
            } else {

                // The popup only resets when the slot actually changed.
                if (previous != this.selected) {
                    this.popupOpen = false;
                    this.selectedItem = (Item) ((Actor2) this.hero).items
                            .get(this.selected + "");
                }
            }
        }

        super.handleKeys();
    }

    /** touch handling: a tap selects a slot, a tap elsewhere clears the selection */
    @Override
    public final void handleTouch() {
        if (this.children != null) {
            for (int index = 0; index < this.children.size(); ++index) {
                ButtonWidget button;
                button = (ButtonWidget) this.children.get(index);
                // Every child is cast to ButtonWidget for its hover update.
                button.updateHover();
            }

        }

        // The slot hit test only runs while Game.inputConsumed is set.
        if (Game.inputConsumed) {
            boolean missed = true;

            for (int slot = 0; slot < SlotGridPanel.slotCount; ++slot) {
                Item slotItem;

                // Slot checks use this.hero. An empty slot 8 or 9 is skipped.
                if ((slot == 8 || slot == 9) && (slotItem = (Item) ((Actor2) this.hero).items.get(slot + "")) == null) {
                    continue;
                }
                // The hit box is cellSpacing square, starting 2 pixels up and left of the slot
                // corner.
                if (Game.wasTappedIn(this.slotPositions[slot][0] - 2, this.slotPositions[slot][1] - 2, this.cellSpacing, this.cellSpacing)) {
                    missed = false;
                    // Tapping the slot already selected keeps its popup state.
                    if (slot != this.selected) {
                        this.selected = slot;
                        this.selectedItem = (Item) ((Actor2) this.hero).items
                                .get(this.selected + "");

                        this.popupOpen = false;
                    }

                    // A hit clears Game.inputConsumed; a miss leaves it set for super.handleTouch.
                    Game.inputConsumed = false;
                    break;
                }
            }

            // A tap outside every slot clears the selection and closes the popup.
            if (missed) {

                this.selectedItem = null;
                this.popupOpen = false;
                this.selected = -1;
            }

        }

        super.handleTouch();
    }

    public static void clears() {
        pendingItem = null;
    }
}
