/*
 * Shows another player's equipment window. It has a name header, an optional animated badge, HP/MP
 * bars, a percent line with a small bar, a grid of slots and the player's sprite. The constructor
 * lays out the slots and buttons. handleInput (keys) and updateSelection (pointer) move
 * selectedSlot and queue the tooltip for that slot. update shows the tooltip 10 ticks later,
 * clamped to the screen, and once copies anchor values from the matching live player. When the
 * static selected entry belongs to the shown player, a link button sends a message for it.
 */
package game8;

public final class ItemSlotPanel extends MenuWindow {
    private Unit player;
    private int buttonWidth = 120;
    /**
     * Counts update calls while a tooltip is pending. Nothing in this class resets it, so after
     * the first tooltip later ones appear on the next update.
     */
    private int openTicks;
    private int[][] slotPositions;
    private MainItem tooltip;
    private int tooltipX;
    private int tooltipY;
    /**
     * Gets 15 for each non-negative anchor copied in update, and raises extraHeight when larger.
     */
    private int anchorHeight;
    /**
     * Extra vertical space that pushes the sprite and name down in paint.
     */
    private int extraHeight = 0;
    private boolean tooltipShown = false;
    private boolean synced = false;
    public static Item2 selected;
    private Button linkButton;
    private int lastAnimTick = 0;
    private int frameIndex = 0;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        selected = null;
    }

    public ItemSlotPanel(Unit player) {
        this.player = player;
        this.linkButton = null;
        this.buttons.clear();
        this.rightCommand = new Button(Strings.closeLabel, 1, this);
        this.rightCommand = Widget.placeButton(this.rightCommand, 1);
        // The link button exists only when the selected entry's playerName exactly equals the
        // shown player's name.
        if (selected != null && selected.playerName.compareTo(this.player.name) == 0) {
            this.linkButton = new Button(Strings.linkLabel, 2, this);
            this.linkButton = Widget.placeButton(this.linkButton, 0);
            this.leftCommand = this.linkButton;
        }
        this.width = 160;
        this.panelWidth = this.width;
        this.extraHeight = 0;
        // extraHeight grows one pixel per level above 52, plus 15 for a badge. Height grows only
        // by the part over 15. For example, level 60 with a badge gives 8+15=23, so height becomes
        // 148.
        if (player.level > 52) {
            this.extraHeight += player.level - 52;
        }
        if (player.badgeLevel > 0) {
            this.extraHeight += 15;
        }
        this.height = 140;
        if (this.extraHeight > 15) {
            this.height += this.extraHeight - 15;
        }
        this.left = GameCanvas.centerX - this.width / 2;
        this.top = GameCanvas.centerY - this.height / 2;
        super.slotSize = 27;
        this.slotPositions = new int[ItemSlotScreen2.slotCount][];
        // With slotSize 27 and width 160, rowY is top+35 and colX is left+13. Even slots sit at
        // colX and odd slots at colX+108 (160/3*2+2). Slot row i/2 starts at rowY-13+27*(i/2).
        int rowY = this.top + super.slotSize - 7 + 15;
        int colX = this.left + this.width / 6 - super.slotSize / 2;
        for (int i = 0; i < this.slotPositions.length; i++) {
            this.slotPositions[i] = new int[2];
            // slots 8 and 9 are shifted inward and one row up
            if (i == 8) {
                // 27*5/4 is 33, so slot 8 sits at colX+33 and slot 9 at colX+75. Both rise by 27
                // and then drop by 6 (27/4).
                this.slotPositions[i][0] = colX + i % 2 * (this.width / 3 * 2 + 2) + super.slotSize * 5 / 4;
                this.slotPositions[i][1] = rowY - super.slotSize / 2 + i / 2 * super.slotSize - super.slotSize + super.slotSize / 4;
            } else if (i == 9) {
                this.slotPositions[i][0] = colX + i % 2 * (this.width / 3 * 2 + 2) - super.slotSize * 5 / 4;
                this.slotPositions[i][1] = rowY - super.slotSize / 2 + i / 2 * super.slotSize - super.slotSize + super.slotSize / 4;
            } else {
                this.slotPositions[i][0] = colX + i % 2 * (this.width / 3 * 2 + 2);
                this.slotPositions[i][1] = rowY - super.slotSize / 2 + i / 2 * super.slotSize;
            }
        }
        // In touch mode no slot starts selected. Only the buttons added here are hit-tested and
        // drawn by paint.
        if (GameState.touchMode) {
            this.selectedSlot = -1;
            this.buttons.add(this.rightCommand);
            if (this.linkButton != null) {
                this.linkButton = Widget.placeButton(this.linkButton, 0);
                this.buttons.add(this.linkButton);
            }
        } else {
            // The key layout gets 10 more pixels of height.
            this.height += 10;
            this.tooltipShown = false;
            // With keys the selected slot is kept, so its item is loaded as the pending
            // tooltip.
            this.tooltip = (MainItem) player.equipment.get("" + this.selectedSlot);
        }
        this.synced = false;
    }

    @Override
    public final void handleAction(int action, int value) {
        // Action 0 only clears the selection and action 1 also closes the menu. Both still reach
        // the super handler.
        switch (action) {
            case 0:
                selected = null;
                break;
            case 1:
                GameState.closeMenu();
                selected = null;
                break;
            // Sends a message for the selected entry and clears the selection, so it is sent once,
            // then drops that same object, compared by reference, from the list dialog; the super
            // handler is not reached in this case.
            case 2: {
                if (selected == null) return;
                Network.getInstance().send((byte)1, (short)selected.messageId, (byte)0);
                Item2 sent = selected;
                selected = null;
                // The message is already sent when the list dialog has no entries.
                if (((ListDialog)GameState.listDialog).entries == null) return;
                for (int i = 0; i < ((ListDialog)GameState.listDialog).entries.size(); ++i) {
                    Item2 entry = (Item2)((ListDialog)GameState.listDialog).entries.get(i);
                    if (entry != sent) continue;
                    ((ListDialog)GameState.listDialog).entries.remove(entry);
                    return;
                }
                return;
            }
            default:
                break;
        }
        super.handleAction(action, value);
    }

    @Override
    public final void paint(GfxContext gfx) {
        GameState.drawBackground(gfx);
        int y = this.top + 4;
        int midX = this.left + this.width / 2;
        // The frame reaches 32 px above top to hold the name header drawn next.
        drawFrame(gfx, this.left - 5, this.top - 32, this.panelWidth + 10, this.height + 44, this.panelWidth + 10);
        gfx.setColor(-805042);
        gfx.fillRoundRect(midX - this.buttonWidth / 2, this.top - 20, this.buttonWidth, 16, 4, 4);
        Widget.drawLabel(gfx, this.player.name, this.left + this.panelWidth / 2, this.top - 18, 2, 6, 5);
        gfx.setClip(GameCanvas.centerX - this.panelWidth / 2, this.top, this.panelWidth, this.height);
        y += 4;
        IconRef badgeIcon;
        // The badge needs a non-null badge, a registry match and a loaded image.
        if (this.player.badge != null && (badgeIcon = ItemRegistry.find(this.player.badge.itemId)) != null && badgeIcon.image != null) {
            // The icon is shifted left by half the label's width, and the label itself starts at
            // midX+9.
            int iconOffset = - Fonts.TextRenderer.width(this.player.badge.label) / 2;
            // A frameCount of -1 marks frames not yet counted, so they are counted once on first
            // paint.
            if (badgeIcon.frameCount == -1) {
                badgeIcon.computeFrames();
            }
            if (badgeIcon.frameCount <= 1) {
                gfx.drawImage(badgeIcon.image, midX + iconOffset, y, 3);
            } else {
                int frameDelay;
                // hold the last frame longer before looping
                if (this.frameIndex >= badgeIcon.frameCount - 1) {
                    frameDelay = 15;
                } else {
                    frameDelay = 3;
                }
                // A frame advances when more than 3 ticks (15 on the last frame) have passed. The
                // absolute difference also advances it if the tick counter jumps backwards.
                if (MathUtils.abs(GameState.tick - this.lastAnimTick) > frameDelay) {
                    ++this.frameIndex;
                    if (this.frameIndex >= badgeIcon.frameCount) {
                        this.frameIndex = 0;
                    }
                    this.lastAnimTick = GameState.tick;
                }
                gfx.drawRegion(badgeIcon.image, 0, this.frameIndex * badgeIcon.frameSize, badgeIcon.frameSize, badgeIcon.frameSize, 0, midX + iconOffset, y, 3);
            }
            Fonts.TextRenderer.drawString(gfx, this.player.badge.label, midX + 9, y - 6, 2);
        }
        y += 15;
        Bitmap icon;
        // jobId 100 uses ultimateIcon and bonusBase/bonusPercent. Any other job shows jobId and
        // chancePercent.
        if (this.player.jobId == 100) {
            icon = Cursor.ultimateIcon;
        } else {
            icon = Cursor.normalIcon;
        }
        gfx.drawImage(icon, midX - 47 + 7, y, 0);
        Cursor.paintBar(gfx, (byte) 1, this.player.curHp, this.player.maxHp, midX - 47 + 18, y, 0, 9, 66, 0, false, 0, false, this.player.skinId);
        y += 11;
        Cursor.paintBar(gfx, (byte) 2, this.player.curMp, this.player.maxMp, midX - 47 + 18, y, 0, 9, 66, 0, false, 0, false, 0);
        y += 9;
        int barFill;
        int i;
        if (this.player.jobId == 100) {
            // Percents are stored in tenths, so bonusPercent 125 prints "12,5%". The bar fill is
            // 125/10*70/100 = 8 px.
            Fonts.mainFont.drawString(gfx, this.player.bonusBase + " + " + this.player.bonusPercent / 10 + "," + this.player.bonusPercent % 10 + "%", midX - 47 + 20, y, 0);
            y += 10;
            barFill = this.player.bonusPercent / 10 * 70 / 100;
        } else {
            Fonts.mainFont.drawString(gfx, this.player.jobId + " + " + this.player.chancePercent / 10 + "," + this.player.chancePercent % 10 + "%", midX - 47 + 20, y, 0);
            y += 10;
            barFill = this.player.chancePercent / 10 * 70 / 100;
        }
        gfx.setColor(-15519213);
        // The track is 65 px wide, and white one-pixel ticks sit at 13, 26, 39 and 52 px.
        gfx.fillRect(midX - 47 + 18, y, 65, 2);
        if (barFill > 0) {
            gfx.setColor(-13263058);
            gfx.fillRect(midX - 47 + 18, y, barFill, 2);
        }
        for (i = 1; i < 5; ++i) {
            gfx.setColor(-1);
            gfx.fillRect(midX - 47 + 18 + i * 13, y, 1, 2);
        }
        // Only slots 0..7 get a frame. Any slot whose index, as a string key, maps to an item
        // draws it. The selected slot gets two nested white rects.
        for (i = 0; i < ItemSlotScreen2.slotCount; ++i) {
            if (i < 8) {
                Widget.drawSlotFrame(gfx, this.slotPositions[i][0] - 1, this.slotPositions[i][1] - 1, super.slotSize - 2, super.slotSize - 2, (byte) 0, 3);
            }
            MainItem item;
            if ((item = (MainItem) this.player.equipment.get("" + i)) != null) {
                item.drawIcon(gfx, this.slotPositions[i][0] + super.slotSize / 2 - 1, this.slotPositions[i][1] + super.slotSize / 2 - 1, super.slotSize - 3);
                item.drawFull(gfx, this.slotPositions[i][0] + super.slotSize / 2 - 1, this.slotPositions[i][1] + super.slotSize / 2 - 1, super.slotSize, 1);
            }
            if (this.selectedSlot != i) continue;
            gfx.setColor(-1);
            gfx.drawRect(this.slotPositions[i][0], this.slotPositions[i][1], super.slotSize - 4, super.slotSize - 4);
            gfx.drawRect(this.slotPositions[i][0] + 1, this.slotPositions[i][1] + 1, super.slotSize - 6, super.slotSize - 6);
        }
        // The sprite and name move down by extraHeight, which update may raise after the first
        // paint.
        this.player.drawSprite(gfx, y + 26 + this.extraHeight, this.left + this.width / 2);
        int nameY = y + (50 + this.extraHeight);
        this.player.drawName(gfx, this.left + this.width / 2, nameY, true);
        GameState.drawBackground(gfx);
        if (this.buttons != null) {
            for (i = 0; i < this.buttons.size(); ++i) {
                Button button = (Button)this.buttons.get(i);
                button.draw(gfx, button.posX, button.posY);
            }
        }
        super.drawChildren(gfx);
        paintSoftKeys(gfx);
        // The tooltip is drawn last so it overlays the buttons and soft keys.
        if (this.tooltipShown && this.tooltip != null) {
            ActionBar.drawItemTooltip(gfx, this.tooltip, null, (byte)0, this.tooltipX, this.tooltipY, this.tooltip.wrapWidth, this.tooltip.boxHeight, false, this.player, 0);
        }
    }

    @Override
    public final void update() {
        // The tooltip position is computed once, when it becomes shown, and not again until a new
        // slot is chosen.
        if (this.tooltip != null && !this.tooltipShown) {
            ++this.openTicks;
            if (this.openTicks >= 10) {
                this.tooltipShown = true;
                MainItem item = this.tooltip;
                // The box is centred under the slot and kept 8 px inside the canvas and above
                // bottomInset. For example, with canvasWidth 240, boxWidth 100 and cx 220, x
                // starts at 170, and 270 > 232 moves it to 132.
                int cx = this.slotPositions[this.selectedSlot][0] + super.slotSize / 2;
                int cy = this.slotPositions[this.selectedSlot][1] + super.slotSize;
                int boxWidth = 100;
                int boxHeight = 40;
                if (item != null) {
                    boxWidth = item.wrapWidth;
                    boxHeight = item.boxHeight;
                }
                // keep the tooltip inside the screen
                this.tooltipX = cx - boxWidth / 2;
                if (this.tooltipX + boxWidth > GameCanvas.canvasWidth - 8) {
                    this.tooltipX = GameCanvas.canvasWidth - boxWidth - 8;
                }
                if (this.tooltipX < 8) {
                    this.tooltipX = 8;
                }
                this.tooltipY = cy;
                if (this.tooltipY + boxHeight > GameCanvas.canvasHeight - GameState.bottomInset - 8) {
                    this.tooltipY = GameCanvas.canvasHeight - GameState.bottomInset - boxHeight - 8;
                }
                if (this.tooltipY < 8) {
                    this.tooltipY = 8;
                }
            }
        }
        // The sync runs once and takes the first live player (not removed, stateCode 0) with the
        // same name. On a match it returns before super.update for that tick. With no match,
        // super.update runs as usual.
        if (!this.synced) {
            this.synced = true;
            for (int i = 0; i < GameScreen2.players.size(); ++i) {
                Unit p = (Unit)GameScreen2.players.get(i);
                if (p == null || p.removed || p.stateCode != 0 || p.name.compareTo(this.player.name) != 0) continue;
                this.player.anchorX = p.anchorX;
                this.player.anchorY = p.anchorY;
                if (this.player.anchorX >= 0) {
                    this.anchorHeight += 15;
                }
                if (this.player.anchorY >= 0) {
                    this.anchorHeight += 15;
                }
                if (this.anchorHeight > this.extraHeight) {
                    this.extraHeight = this.anchorHeight;
                }
                return;
            }
        }
        super.update();
    }

    @Override
    public final void handleInput() {
        boolean changed = false;
        int oldSlot = this.selectedSlot;
        // With no selection, any direction key selects slot 0 and clears every key, so the step
        // below does not also apply.
        if (this.selectedSlot == -1 && (GameState.isKeyPressed(0) || GameState.isKeyPressed(2) || GameState.isKeyPressed(1) || GameState.isKeyPressed(3))) {
            this.selectedSlot = 0;
            GameState.clearKeys();
            changed = true;
        }
        // Keys 0 and 2 step one slot. Keys 1 and 3 step two (one row), and only if the result
        // stays inside 0..slotCount-1.
        if (GameState.isKeyPressed(0)) {
            --this.selectedSlot;
            GameState.clearKey(0);
            changed = true;
        } else if (GameState.isKeyPressed(2)) {
            ++this.selectedSlot;
            GameState.clearKey(2);
            changed = true;
        } else if (GameState.isKeyPressed(1)) {
            if (this.selectedSlot >= 2) {
                this.selectedSlot -= 2;
            }
            GameState.clearKey(1);
            changed = true;
        } else if (GameState.isKeyPressed(3)) {
            if (this.selectedSlot < ItemSlotScreen2.slotCount - 2) {
                this.selectedSlot += 2;
            }
            GameState.clearKey(3);
            changed = true;
        }
        if (changed) {
            // Landing on an empty slot 8 or 9 jumps to its partner. If both are empty, the move is
            // undone and super.handleInput is skipped for this call.
            if (this.selectedSlot == 8) {
                MainItem item = (MainItem) this.player.equipment.get("" + this.selectedSlot);
                if (item == null) {
                    MainItem other = (MainItem) this.player.equipment.get("9");
                    if (other == null) {
                        this.selectedSlot = oldSlot;
                        return;
                    }
                    this.selectedSlot = 9;
                }
            } else if (this.selectedSlot == 9) {
                MainItem item = (MainItem) this.player.equipment.get("" + this.selectedSlot);
                if (item == null) {
                    MainItem other = (MainItem) this.player.equipment.get("8");
                    if (other == null) {
                        this.selectedSlot = oldSlot;
                        return;
                    }
                    this.selectedSlot = 8;
                }
            }
            // Stepping past either end, such as key 0 from slot 0, clears the selection and the
            // tooltip. A changed valid slot queues its item, which may be null, as the new
            // tooltip.
            if (this.selectedSlot >= 0 && this.selectedSlot < ItemSlotScreen2.slotCount) {
                if (oldSlot != this.selectedSlot) {
                    this.tooltipShown = false;
                    this.tooltip = (MainItem) this.player.equipment.get("" + this.selectedSlot);
                }
            } else {
                this.selectedSlot = -1;
                this.tooltipShown = false;
                this.tooltip = null;
            }
        }
        super.handleInput();
    }

    @Override
    public final void updateSelection() {
        // Buttons get pointer input before the slots are hit-tested.
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); ++i) {
                Button btn = (Button)this.buttons.get(i);
                btn.updateInput();
            }
        }
        if (GameState.needsSelect) {
            boolean miss = true;
            for (int i = 0; i < ItemSlotScreen2.slotCount; ++i) {
                // An empty slot 8 or 9 of the shown player is skipped, so it is never hit-tested.
                if (i == 8 || i == 9) {
                    MainItem item = (MainItem) this.player.equipment.get("" + i);
                    if (item == null) {
                        continue;
                    }
                }
                // The hit box is slotSize square, starting 2 px up and left of the slot, and the
                // first slot hit wins. Hitting the already selected slot leaves the tooltip as it
                // is. needsSelect is cleared only on a hit, and a miss clears the selection and
                // tooltip.
                if (!GameState.isPointerIn(this.slotPositions[i][0] - 2, this.slotPositions[i][1] - 2, super.slotSize, super.slotSize)) continue;
                miss = false;
                if (i != this.selectedSlot) {
                    this.selectedSlot = i;
                    this.tooltip = (MainItem) this.player.equipment.get("" + this.selectedSlot);
                    this.tooltipShown = false;
                }
                GameState.needsSelect = false;
                break;
            }
            if (miss) {
                this.tooltip = null;
                this.tooltipShown = false;
                this.selectedSlot = -1;
            }
        }
        super.updateSelection();
    }

    public static void clears() {
        selected = null;
    }

}
