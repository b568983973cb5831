/*
 * Shows one actor's details in a centered modal box: its trade item with an animated icon, two
 * portrait bars, a bonus percentage with a bar, a grid of inventory slots, and the actor's status
 * and info below. Inventory entries are looked up by slot number as a string key. A slot gains
 * focus through the arrow-style keys in handleInput or a pointer hit in handleRelease, and
 * onUpdate opens a detail box for the focused item once it has stayed focused for 10 updates. The
 * static pendingRequest is shared with other screens: when its owner matches this actor an extra
 * widget is offered, and command 2 sends a reply for it and removes it from the current list
 * screen. onUpdate also copies the actor's offsets once from the matching visible player in
 * GameScreen.playerList.
 */
package game9;

public final class TradeWindow extends ActionMenu2 {

    private Actor actor;
    /**
     * Width of the rounded title bar drawn above the box; it is also used to place the title
     * widget.
     */
    private int titleWidth = 120;
    /**
     * Updates counted while a focused item's detail box is hidden; the box appears when the count
     * reaches 10.
     */
    private int hoverTicks;
    /**
     * Top-left x and y of each inventory slot, one entry per ShortcutPanel slot, filled in the
     * constructor.
     */
    private int[][] slotPositions;
    private Item2 focusedItem;
    private int tooltipX;
    private int tooltipY;
    /**
     * Height gained from the synced offsets, 15 per non-negative offset; extraHeight is raised to
     * it when it is larger.
     */
    private int bonusHeight;
    /**
     * Pixels added below the slot grid for the status and info lines. High levels, a buff and the
     * synced offsets all raise it.
     */
    private int extraHeight = 0;
    private boolean tooltipVisible = false;
    /**
     * Set once onUpdate has looked for this actor in the player list, so the search runs only once
     * per window.
     */
    private boolean playerSynced = false;
    /**
     * Shared pending request; it is cleared by commands 0, 1 and 2 and by cinitclone and clears.
     */
    public static Item3 pendingRequest = null;

    private Widget requestWidget;

    /**
     * Current frame of the trade item icon; lastFrameTick holds the frame tick at which it last
     * advanced.
     */
    private int frameIndex = 0;
    private int lastFrameTick = 0;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        pendingRequest = null;
    }

    public TradeWindow(Actor simpleObject) {
        this.actor = simpleObject;
        this.requestWidget = null;

        Engine.refresh();

        super.primaryWidget = new Widget(Strings.tradeTitle, 1, this);
        super.primaryWidget = BaseHandler.wrap(super.primaryWidget, 2);
        // The extra widget is built only when the pending request belongs to this actor, compared
        // by key.
        if (pendingRequest != null && pendingRequest.ownerKey.compareTo(this.actor.key) == 0) {
            this.requestWidget = new Widget(Strings.tradeExtra, 2, this);
            this.requestWidget = BaseHandler.wrap(this.requestWidget, 0);
            this.requestWidget = BaseHandler.wrap(this.requestWidget, 1);

            ((BaseHandler) this).extraWidget = this.requestWidget;
        }
        super.menuRoot = super.primaryWidget;

        this.boxWidth = 160;

        // Level 60 with a buff gives 8 + 15 = 23 of extra height, so the box grows from 140 to
        // 148. The first 15 pixels of extra height fit inside the base 140.
        this.extraHeight = 0;
        if (simpleObject.level > 52) {
            this.extraHeight += simpleObject.level - 52;
        }
        if (simpleObject.buffLevel > 0) {
            this.extraHeight += 15;
        }
        this.boxHeight = 140;
        if (this.extraHeight > 15) {
            this.boxHeight += this.extraHeight - 15;
        }

        // The box is centered on the screen.
        this.boxLeft = GameCanvas.halfWidth - this.boxWidth / 2;
        super.boxTop = GameCanvas.halfHeight - this.boxHeight / 2;

        this.slotSize = 27;
        this.slotPositions = new int[ShortcutPanel.slotCount][];

        // With slotSize 27, the first row's reference y is boxTop + 35, and each slot's top sits
        // half a slot above its row line.
        int slotY = super.boxTop + this.slotSize - 7 + 15;

        // Even slots form the left column and odd slots the right. With boxWidth 160 the left
        // column starts at boxLeft + 13 and the right one 108 pixels further on (2 * 53 + 2); k /
        // 2 picks the row, 27 pixels apart.
        int offsetX = this.boxLeft + this.boxWidth / 6 - this.slotSize / 2;

        for (int k = 0; k < this.slotPositions.length; k++) {
            this.slotPositions[k] = new int[2];

            // Slots 8 and 9 both fall on row 4, but they are pulled 33 pixels (27 * 5 / 4) toward
            // the middle and lifted 21 pixels (27 - 27 / 4). That leaves their tops 6 pixels below
            // the top of row 3.
            if (k == 8) {
                // slot 8 is moved in from the left column and up one row
                this.slotPositions[k][0] = offsetX + ((k % 2) * ((this.boxWidth / 3) * 2 + 2)) + (this.slotSize * 5 / 4);
                this.slotPositions[k][1] = slotY - this.slotSize / 2 + (k / 2 * this.slotSize) - this.slotSize + this.slotSize / 4;
            } else if (k == 9) {
                // slot 9 is moved in from the right column and up one row
                this.slotPositions[k][0] = offsetX + ((k % 2) * ((this.boxWidth / 3) * 2 + 2)) - (this.slotSize * 5 / 4);
                this.slotPositions[k][1] = slotY - this.slotSize / 2 + (k / 2 * this.slotSize) - this.slotSize + this.slotSize / 4;
            } else {
                this.slotPositions[k][0] = offsetX + ((k % 2) * ((this.boxWidth / 3) * 2 + 2));
                this.slotPositions[k][1] = slotY - this.slotSize / 2 + (k / 2 * this.slotSize);
            }
        }

        // While GameState.active, the window starts with no focused slot and registers its widgets
        // with Engine. Otherwise the box is 10 pixels taller and the item at the current
        // focusIndex is looked up.
        if (GameState.active) {
            super.focusIndex = -1;

            // The title widget goes half a title width right of the panel center, 12 pixels above
            // the box top.
            super.primaryWidget.place(this.boxLeft + super.panelWidth / 2 + this.titleWidth / 2,
                    super.boxTop - 20 + 8,
                    Colors.labelColor, "");
            Engine.addWidget(super.primaryWidget);

            if (this.requestWidget != null) {
                this.requestWidget = BaseHandler.wrap(this.requestWidget, 0);
                Engine.addWidget(this.requestWidget);
            }
        } else {
            this.boxHeight += 10;
            this.tooltipVisible = false;
            this.focusedItem = (Item2) simpleObject.inventory.get(focusIndex + "");
        }

        super.activeWidget = super.primaryWidget;

        this.playerSynced = false;
    }

    /**
     * Commands 0 and 1 clear the pending request and then go on to the superclass. Command 2 is
     * handled here and never reaches the superclass, even when there is no pending request.
     */
    public final void onCommand(int n, int n2) {
        switch (n) {
            case 0: {
                pendingRequest = null;
                break;
            }
            case 1: {
                GameState.close();

                pendingRequest = null;
                break;
            }
            case 2: {
                if (pendingRequest == null) {
                    return;
                }

                // The reply carries the request id. pendingRequest is cleared before the list is
                // searched, so the window no longer offers it.
                Network.getInstance().send((byte) 1, (short) pendingRequest.id, (byte) 0);
                Item3 declined = pendingRequest;
                pendingRequest = null;

                // Treats the current screen as a ListScreen. The entry is matched by identity, not
                // equality, and only the first match is removed.
                if (((ListScreen) GameState.currentScreen).items != null) {
                    for (int i = 0; i < ((ListScreen) GameState.currentScreen).items.size(); i++) {
                        Item3 item;
                        if ((item = (Item3) ((ListScreen) GameState.currentScreen).items.elementAt(i)) == declined) {
                            ((ListScreen) GameState.currentScreen).items.removeElement(item);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            default: {
                break;
            }
        }
        super.onCommand(n, n2);
    }

    public final void paint(Painter painter) {
        GameState.drawBackground(painter);

        int y = super.boxTop + 4;
        int centerX = this.boxLeft + this.boxWidth / 2;

        // The frame reaches 5 pixels past each side, 32 above the box to hold the title bar, and
        // 12 below it (44 - 32).
        drawFrame(painter, this.boxLeft - 5, super.boxTop - 32, super.panelWidth + 10, this.boxHeight + 44, super.panelWidth + 10);

        painter.setColor(-805042);
        painter.fillRoundRect(this.boxLeft + this.boxWidth / 2 - this.titleWidth / 2, super.boxTop - 20, this.titleWidth, 16, 4, 4);
        BaseHandler.drawNameLabel(painter, this.actor.key, this.boxLeft + super.panelWidth / 2, super.boxTop - 18, 2, 6, 5);

        // The details and slot grid are clipped to the panel width, centered on the screen, and to
        // the box height.
        painter.setClip(GameCanvas.halfWidth - super.panelWidth / 2, super.boxTop, super.panelWidth, this.boxHeight);

        y += 4;

        ImageRef imageRef;
        if (this.actor.tradeItem != null && (imageRef = ImageCache.get(this.actor.tradeItem.itemId)) != null && imageRef.image != null) {
            // The icon is shifted left by half the name's width and the name is drawn 9 pixels
            // right of center, so icon and name sit together around the middle.
            int nameOffset = -(Fonts.labelFont.measure(this.actor.tradeItem.itemName) / 2);

            // A frameCount of -1 means the frames are not split yet; initFrames fills it in once.
            if (imageRef.frameCount == -1) {
                imageRef.initFrames();
            }

            // Frames are square, height by height, stacked vertically. Each frame stays for more
            // than 3 ticks and the last one for more than 15; the absolute difference lets the
            // animation keep stepping even if frameTick moves backwards.
            if (imageRef.frameCount > 1) {
                int frameDelay;
                if (this.frameIndex >= imageRef.frameCount - 1) {
                    frameDelay = 15;
                } else {
                    frameDelay = 3;
                }
                if (MathUtil.abs(GameState.frameTick - this.lastFrameTick) > frameDelay) {
                    this.frameIndex++;
                    if (this.frameIndex >= imageRef.frameCount) {
                        this.frameIndex = 0;
                    }
                    this.lastFrameTick = GameState.frameTick;
                }
                painter.drawRegion(imageRef.image, 0, this.frameIndex * imageRef.height, imageRef.height, imageRef.height, 0,
                        this.boxLeft + this.boxWidth / 2 + nameOffset, y, 3);
            } else {
                painter.drawImage(imageRef.image, this.boxLeft + this.boxWidth / 2 + nameOffset, y, 3);
            }

            Fonts.labelFont.drawText(painter, this.actor.tradeItem.itemName,
                    this.boxLeft + this.boxWidth / 2 + 9,
                    y - 6, 2);
        }

        y += 15;
        ResourceLoader playerIcon;
        // tradeMode 100 chooses both the player icon and which bonus fields are shown below.
        if (this.actor.tradeMode == 100) {
            playerIcon = GameState2.playerIcon;
        } else {
            playerIcon = GameState2.defaultIcon;
        }

        painter.drawImage(playerIcon, centerX - 47 + 7, y, 0);
        GameState2.drawPortrait(painter, (byte) 1,
                this.actor.stat1, this.actor.stat2,
                centerX - 47 + 18, y,
                0, 9, 66, 0, false, 0, false, this.actor.barExtra);

        y += 11;
        GameState2.drawPortrait(painter, (byte) 2, this.actor.stat3, this.actor.stat4,
                centerX - 47 + 18, y, 0, 9, 66, 0, false, 0, false, 0);

        y += 9;

        // The rate is in tenths of a percent and is printed with a comma, so 125 shows as 12,5%.
        // The bar length uses whole percents times 0.7, so 125 gives 12 * 70 / 100 = 8 pixels of
        // the 65-pixel track.
        int len = 0;
        if (this.actor.tradeMode == 100) {
            Fonts.textWrapper.drawText(painter,
                    this.actor.bonusA + " + " + this.actor.bonusRateA / 10 + "," + (this.actor.bonusRateA % 10) + "%",
                    centerX - 47 + 20, y,
                    0);
            y += 10;

            len = this.actor.bonusRateA / 10 * 70 / 100;
        } else {
            Fonts.textWrapper.drawText(painter,
                    this.actor.tradeMode + " + " + this.actor.bonusRate / 10 + "," + (this.actor.bonusRate % 10) + "%",
                    centerX - 47 + 20, y,
                    0);

            y += 10;

            len = this.actor.bonusRate / 10 * 70 / 100;
        }

        painter.setColor(-15519213);
        painter.fillRect(centerX - 47 + 18, y, 65, 2);

        if (len > 0) {
            painter.setColor(-13263058);
            painter.fillRect(centerX - 47 + 18, y, len, 2);
        }

        // Four 1-pixel white ticks at 13, 26, 39 and 52 split the 65-pixel track into five equal
        // parts.
        for (int j = 1; j < 5; j++) {
            painter.setColor(-1);
            painter.fillRect(centerX - 47 + 18 + j * 13,
                    y,
                    1, 2);
        }

        // Slot boxes are drawn only for slots 0 to 7. Any slot that holds an item, including 8 and
        // 9, gets its icon and border.
        for (int k = 0; k < ShortcutPanel.slotCount; k++) {
            if (k < 8) {
                BaseHandler.drawSlotBox(painter,
                        this.slotPositions[k][0] - 1,
                        this.slotPositions[k][1] - 1,
                        this.slotSize - 2, this.slotSize - 2,
                        (byte) 0, 3);
            }

            Item2 item2;
            if ((item2 = (Item2) ((Actor) this.actor).inventory.get(k + "")) != null) {
                item2.drawIcon(painter, this.slotPositions[k][0] + this.slotSize / 2 - 1,
                        this.slotPositions[k][1] + this.slotSize / 2 - 1,
                        this.slotSize - 3);

                item2.drawBorder(painter, this.slotPositions[k][0] + this.slotSize / 2 - 1,
                        this.slotPositions[k][1] + this.slotSize / 2 - 1,
                        this.slotSize, 1);
            }

            // Focus is shown as two nested white rectangles, 1 pixel apart.
            if (super.focusIndex == k) {
                painter.setColor(-1);

                painter.drawRect(this.slotPositions[k][0],
                        this.slotPositions[k][1],
                        this.slotSize - 4, this.slotSize - 4);
                painter.drawRect(this.slotPositions[k][0] + 1,
                        this.slotPositions[k][1] + 1,
                        this.slotSize - 6, this.slotSize - 6);
            }

        }

        // Status and info follow the grid at offsets that grow with extraHeight, so when onUpdate
        // raises it they move down.
        this.actor.drawStatus(painter, y + 26 + this.extraHeight, this.boxLeft + this.boxWidth / 2);

        int infoY = y + (50 + this.extraHeight);
        this.actor.drawInfo(painter, this.boxLeft + this.boxWidth / 2, infoY, true);

        // Only the clip is reset to the whole screen before the widgets and tooltip are painted.
        GameState.drawBackground(painter);

        // Each widget is painted at its own stored position before the superclass draws its
        // widgets.
        if (widgets != null) {
            for (int i = 0; i < widgets.size(); i++) {
                Widget widget = (Widget) (widgets.elementAt(i));
                widget.paint(painter, widget.posX, widget.posY);
            }
        }

        super.drawWidgets(painter);

        // The detail box takes the item's height and minHeight as its size, the same values
        // onUpdate used to keep it on screen.
        if (this.tooltipVisible && this.focusedItem != null) {
            Colors.draw(painter, this.focusedItem, null, (byte) 0,
                    this.tooltipX, this.tooltipY,
                    this.focusedItem.height, this.focusedItem.minHeight, false,
                    this.actor, 0);
        }
    }

    public final void onUpdate() {
        // The hover counter runs only while an item is focused and its detail box is hidden.
        if (this.focusedItem != null && !this.tooltipVisible) {
            this.hoverTicks++;
            if (this.hoverTicks >= 10) {
                this.tooltipVisible = true;

                // The detail box hangs from the bottom edge of the focused slot, centered on the
                // slot horizontally.
                int anchorX = this.slotPositions[super.focusIndex][0] + this.slotSize / 2;
                int anchorY = this.slotPositions[super.focusIndex][1] + this.slotSize;

                Item2 obj = this.focusedItem;

                int boxW = 100;
                int boxH = 40;
                if (obj != null) {
                    boxW = obj.height;
                    boxH = obj.minHeight;
                }

                // keep the tooltip inside the screen with an 8px margin
                this.tooltipX = anchorX - boxW / 2;
                // On a 240-pixel-wide screen, an anchor at 220 with width 100 gives x 170; since
                // 270 passes 232, x becomes 132.
                if (this.tooltipX + boxW > GameCanvas.screenWidth - 8) {
                    this.tooltipX = GameCanvas.screenWidth - boxW - 8;
                }
                if (this.tooltipX < 8) {
                    this.tooltipX = 8;
                }
                this.tooltipY = anchorY;
                // The bottom limit also leaves room for the bottom bar. The top check runs last,
                // so a box taller than the space still starts 8 pixels down.
                if (this.tooltipY + boxH > GameCanvas.screenHeight - GameState.bottomBarHeight - 8) {
                    this.tooltipY = GameCanvas.screenHeight - GameState.bottomBarHeight - boxH - 8;
                }
                if (this.tooltipY < 8) {
                    this.tooltipY = 8;
                }

            }
        }

        // Runs once per window: the first player that is not hidden, is in state 0 and has the
        // same key supplies offsetX and offsetY.
        if (!this.playerSynced) {
            this.playerSynced = true;

            Actor other;
            for (int i = 0; i < GameScreen.playerList.size(); i++) {
                if ((other = (Actor) GameScreen.playerList.elementAt(i)) != null
                        && !other.hidden
                        && other.state == 0
                        && other.key.compareTo(this.actor.key) == 0) {
                    this.actor.offsetX = other.offsetX;
                    this.actor.offsetY = other.offsetY;

                    // Each non-negative offset adds 15 pixels of room. extraHeight only ever grows
                    // here.
                    if (this.actor.offsetX >= 0) {
                        this.bonusHeight += 15;
                    }
                    if (this.actor.offsetY >= 0) {
                        this.bonusHeight += 15;
                    }

                    if (this.bonusHeight > this.extraHeight) {
                        this.extraHeight = this.bonusHeight;
                    }
                    // Returning here skips super.onUpdate for this one update.
                    return;
                }

            }

        }

        super.onUpdate();
    }

    public final void handleInput() {
        int moved = 0;
        int previousFocus;

        previousFocus = super.focusIndex;
        // With no focus, any of the four keys first places focus on slot 0 and resets the keys.
        if (super.focusIndex == -1 && (GameState.isKeyHeld(0) || GameState.isKeyHeld(2) || GameState.isKeyHeld(1) || GameState.isKeyHeld(3))) {
            super.focusIndex = 0;
            GameState.resetKeys();

            moved = 1;
        }

        // Keys 0 and 2 step by one slot. Keys 1 and 3 step by two, one row, and are ignored where
        // that would leave the grid. Only one key is handled per call, and that key is consumed.
        if (GameState.isKeyHeld(0)) {
            super.focusIndex--;
            GameState.consumeKey(0);

            moved = 1;
        } else if (GameState.isKeyHeld(2)) {
            super.focusIndex++;
            GameState.consumeKey(2);

            moved = 1;
        } else if (GameState.isKeyHeld(1)) {
            if (super.focusIndex >= 2) {
                super.focusIndex -= 2;
            }
            GameState.consumeKey(1);

            moved = 1;
        } else if (GameState.isKeyHeld(3)) {
            if (super.focusIndex < ShortcutPanel.slotCount - 2) {
                super.focusIndex += 2;
            }
            GameState.consumeKey(3);

            moved = 1;
        }

        if (moved != 0) {
            Item2 slotItem;

            // slots 8 and 9 are optional; jump to the other one or stay put when empty
            if (super.focusIndex == 8) {
                if ((slotItem = (Item2) ((Actor) actor).inventory.get(super.focusIndex + "")) == null) {
                    if ((slotItem = (Item2) ((Actor) actor).inventory.get("9")) == null) {
                        super.focusIndex = previousFocus;
                        // Returning skips super.handleInput for this key press.
                        return;
                    }

                    super.focusIndex = 9;
                }
            } else if (super.focusIndex == 9) {
                if ((slotItem = (Item2) ((Actor) actor).inventory.get(super.focusIndex + "")) == null) {
                    if ((slotItem = (Item2) ((Actor) actor).inventory.get("8")) == null) {
                        super.focusIndex = previousFocus;
                        return;
                    }
                    super.focusIndex = 8;
                }
            }

            // Stepping past either end, such as key 0 on slot 0 or key 2 on the last slot, drops
            // focus to -1 and hides the detail box.
            if (super.focusIndex < 0 || super.focusIndex >= ShortcutPanel.slotCount) {
                super.focusIndex = -1;

                this.tooltipVisible = false;
                this.focusedItem = null;
            } else {
                // Moving to a new slot restarts the detail box for that slot's item, which is null
                // when the slot is empty.
                if (previousFocus != super.focusIndex) {
                    this.tooltipVisible = false;
                    this.focusedItem = (Item2) ((Actor) actor).inventory.get(super.focusIndex + "");
                }
            }
        }

        super.handleInput();
    }

    public final void handleRelease() {
        if (widgets != null) {
            for (int i = 0; i < widgets.size(); i++) {
                Widget widget = (Widget) (widgets.elementAt(i));
                widget.update();
            }
        }
        // Slots are tested in index order, with each hit box shifted 2 pixels up and left of the
        // slot. The first hit wins, and the pending hover is cleared only when a slot is hit.
        if (GameState.hoverPending) {
            boolean missed = true;

            for (int i = 0; i < ShortcutPanel.slotCount; i++) {
                Item2 item2;
                // Slot 8 or 9 empty in the actor's inventory is skipped, so it is never hit-tested.
                if (i == 8 || i == 9) {
                    if ((item2 = (Item2) ((Actor) this.actor).inventory.get(i + "")) == null) {
                        continue;
                    }
                }

                if (GameState.hitTest(this.slotPositions[i][0] - 2,
                        this.slotPositions[i][1] - 2,
                        this.slotSize, this.slotSize)) {
                    missed = false;

                    if (i != super.focusIndex) {
                        super.focusIndex = i;
                        this.focusedItem = (Item2) ((Actor) this.actor).inventory.get(super.focusIndex + "");
                        this.tooltipVisible = false;
                    }

                    GameState.hoverPending = false;
                    break;
                }
            }

            // A press outside all slots clears the focus and the detail box.
            if (missed) {
                this.focusedItem = null;
                this.tooltipVisible = false;

                super.focusIndex = -1;
            }
        }

        super.handleRelease();
    }

    /**
     * Same reset as cinitclone.
     */
    public static void clears() {
        pendingRequest = null;
    }

}
