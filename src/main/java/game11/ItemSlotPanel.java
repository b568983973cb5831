/*
 * Shows another character's equipment and stats in a dialog centred on the screen: a name bar, an
 * optional animated clan icon, HP and MP bars, a level and experience line, a grid of equipment
 * slots and the character's avatar. The constructor sizes the panel and works out every slot's
 * screen position once. handleInput (keys) and checkHover (pointer) move selectedSlot and reload
 * hoverItem, and render draws everything from the stored positions. update opens a tooltip after
 * the selection has been held for a while and, on its first run, copies pet and mount ids from the
 * matching live player. The static pendingTarget, when its name equals the shown player's, adds an
 * accept button whose action sends the target's id and removes it from the active list panel.
 */
package game11;

public final class ItemSlotPanel extends Dialog {

    // ---- field declarations ----
    private Enemy player;
    /**
     * Width of the rounded name bar drawn above the panel; the constructor also uses it to place
     * the close button on touch screens.
     */
    private int barWidth = 120;
    /**
     * Counts update calls while a selected item has no tooltip; the tooltip opens when it reaches
     * 10.
     */
    private int hoverTicks;
    /**
     * Top-left x,y of each slot, indexed by slot number and filled once in the constructor;
     * render, update and checkHover all read it.
     */
    private int[][] slotPositions;
    /**
     * Item in the selected slot, or null when the slot is empty or nothing is selected; the
     * tooltip is drawn only when this is non-null.
     */
    private GameItem hoverItem;
    /**
     * Tooltip top-left corner, worked out and clamped to the screen in update.
     */
    private int popupX;
    private int popupY;
    /**
     * Grows by 15 for each of pet and mount found in update, and raises extraSpace when it is
     * larger.
     */
    private int extraWidth;
    /**
     * Extra vertical pixels for a tall info block, a title, a pet or a mount; render pushes the
     * extras and the avatar down by this much.
     */
    private int extraSpace = 0;
    private boolean popupShown = false;
    /**
     * Makes the pet and mount lookup in update run only once per dialog.
     */
    private boolean initialized = false;
    /**
     * Shared by all instances; actions 0, 1 and 2 and clears() reset it to null.
     */
    public static Item3 pendingTarget;
    private Button helpButton;
    private int lastFrameTime = 0;
    private int frameIndex = 0;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        pendingTarget = null;
    }

    public ItemSlotPanel(Enemy enemy) {
        player = enemy;
        helpButton = null;

        // Start from an empty button list so that only this dialog's buttons are drawn and
        // clicked.
        buttons.removeAllElements();
        primaryButton = new Button(Strings.closeLabel, 1, this);
        primaryButton = BaseHandler.placeButton(primaryButton, 2);

        // The accept button appears only when the pending target's name equals the shown player's
        // name, since compareTo returns 0 only for equal strings.
        if (pendingTarget != null && pendingTarget.name.compareTo(player.name) == 0) {
            helpButton = new Button(Strings.acceptLabel, 2, this);
            helpButton = BaseHandler.placeButton(helpButton, 0);
            helpButton = BaseHandler.placeButton(helpButton, 1);
            secondaryButton = helpButton;
        }

        mainButton = primaryButton;
        width = 160;
        extraSpace = 0;

        // Example: infoHeight 60 and titleId 1 give extraSpace 8 + 15 = 23, and height then
        // becomes 140 + 23 - 15 = 148.
        if (enemy.infoHeight > 52) {
            extraSpace += enemy.infoHeight - 52;
        }
        if (enemy.titleId > 0) {
            extraSpace += 15;
        }
        height = 140;
        if (extraSpace > 15) {
            height += extraSpace - 15;
        }

        // Centre the panel on the screen.
        left = SpriteManager.screenHalfW - width / 2;
        top = SpriteManager.screenHalfH - height / 2;
        cellSize = 27;
        slotPositions = new int[QuestPanel.slotCount][];

        // With width 160 and cellSize 27, startY = top + 35 and startX = left + 26 - 13 = left +
        // 13; the column step (53 << 1) + 2 = 108 puts the second column at left + 121.
        int startY = top + cellSize - 7 + 15;
        int startX = left + width / 6 - cellSize / 2;

        // two columns of slots; slots 8 and 9 sit one row higher, pulled towards the middle
        for (int i = 0; i < slotPositions.length; i++) {
            slotPositions[i] = new int[2];
            // Slot 8 sits at startX + 33 with a row offset of 4*27 - 27 + 6 = 87, against 81 for
            // slots 6 and 7; slot 9 mirrors it at startX + 108 - 33.
            if (i == 8) {
                slotPositions[i][0] = startX + i % 2 * ((width / 3 << 1) + 2) + cellSize * 5 / 4;
                slotPositions[i][1] = startY - cellSize / 2 + i / 2 * cellSize - cellSize + cellSize / 4;
            } else if (i == 9) {
                slotPositions[i][0] = startX + i % 2 * ((width / 3 << 1) + 2) - cellSize * 5 / 4;
                slotPositions[i][1] = startY - cellSize / 2 + i / 2 * cellSize - cellSize + cellSize / 4;
            } else {
                slotPositions[i][0] = startX + i % 2 * ((width / 3 << 1) + 2);
                // Even slots go in the left column and odd slots in the right, with row i/2; for
                // example, slot 5 lands at startX + 108, startY - 13 + 54.
                slotPositions[i][1] = startY - cellSize / 2 + i / 2 * cellSize;
            }
        }

        // On touch screens nothing is selected until a tap. Otherwise the panel keeps the
        // inherited selectedSlot, preloads its item and gains 10 px of height.
        if (GameState.touchScreen) {
            selectedSlot = -1;
            super.primaryButton.place(left + frameWidth / 2 + barWidth / 2, top - 20 + 8, Anchor.defaultAnchor, "");
            buttons.addElement(super.primaryButton);
            if (helpButton != null) {
                helpButton = BaseHandler.placeButton(helpButton, 0);
                buttons.addElement(helpButton);
            }
        } else {
            height += 10;
            popupShown = false;
            // Equipment is keyed by the slot number written as a string.
            hoverItem = (GameItem) enemy.equipment.get("" + selectedSlot);
        }

        lastButton = super.primaryButton;
        initialized = false;
    }

    /**
     * Action 0 and action 1 (close, which also pops the dialog) clear pendingTarget and then reach
     * super.onAction. Action 2 (accept) returns before it.
     */
    public final void onAction(int action, int type) {
        switch (action) {
            case 0:
                pendingTarget = null;
                break;
            case 1:
                GameState.popDialog();
                pendingTarget = null;
                break;
            case 2:
                // Sends byte 1, the target id as a short, and byte 0, then forgets the target
                // before removing it from the list.
                if (pendingTarget != null) {
                    NetSender.getInstance().send((byte) 1, (short) pendingTarget.id, (byte) 0);
                    Item3 sent = pendingTarget;
                    pendingTarget = null;
                    // The entry is matched by reference, not by name, and removal stops at the
                    // first match.
                    if (((ListPanel) GameState.activePanel).entries != null) {
                        for (int i = 0; i < ((ListPanel) GameState.activePanel).entries.size(); i++) {
                            Item3 item;
                            if ((item = (Item3) ((ListPanel) GameState.activePanel).entries.elementAt(i)) == sent) {
                                ((ListPanel) GameState.activePanel).entries.removeElement(item);
                                return;
                            }
                        }
                    }
                }
                return;
        }
        super.onAction(action, type);
    }

    public final void render(Painter painter) {
        GameState.resetClip(painter);

        int oy = top + 4;
        int px = left + width / 2;

        // The frame extends 32 px above top to hold the name bar, and 12 px below the panel.
        drawFrame(painter, left - 5, top - 32, frameWidth + 10, height + 44, frameWidth + 10);
        painter.setColor(-805042);
        painter.fillRoundRect(left + width / 2 - barWidth / 2, top - 20, barWidth, 16, 4, 4);

        BaseHandler.drawName(painter, player.name,
                left + frameWidth / 2, top - 18, 2, 6, 5);

        // Clip the stats, slots and avatar to the panel body; buttons and the tooltip are drawn
        // after the clip is reset.
        painter.setClipRect(SpriteManager.screenHalfW - frameWidth / 2, top, frameWidth, height);

        oy += 4;

        IconImage icon;
        if (player.clan != null
                && (icon = PotionTable.getIcon(player.clan.iconId)) != null
                && icon.image != null) {

            int offsetX = -FontSet.small.stringWidth(player.clan.name) / 2;

            // A frameCount of -1 means the icon has not been measured yet, so it is measured
            // before the frame count is read.
            if (icon.frameCount == -1) {
                icon.measure();
            }

            if (icon.frameCount <= 1) {
                painter.drawImage(icon.image, left + width / 2 + offsetX, oy, 3);
            } else {
                // the last frame is held longer before the animation restarts
                int delay = frameIndex >= icon.frameCount - 1 ? 15 : 3;
                // A frame advances once more than 3 ticks have passed, or more than 15 on the last
                // frame. Using abs means a tick counter that went backwards still counts as time
                // passed.
                if (MathUtil.abs(GameState.tick - lastFrameTime) > delay) {
                    frameIndex++;
                    if (frameIndex >= icon.frameCount) {
                        frameIndex = 0;
                    }
                    lastFrameTime = GameState.tick;
                }
                painter.drawRegion(icon.image, 0, frameIndex * icon.frameSize, icon.frameSize, icon.frameSize, 0,
                        left + width / 2 + offsetX, oy, 3);
            }

            // The icon is shifted left by half the clan name's width and the name starts 9 px
            // right of centre, so together they sit roughly centred.
            FontSet.small.drawString(painter, player.clan.name, left + width / 2 + 9, oy - 6, 2);
        }

        oy += 15;

        ImageLoader avatar;
        if (player.level == 100) {
            avatar = Colors.maxLevelIcon;
        } else {
            avatar = Colors.levelIcon;
        }

        int barX = px - 47 + 7;
        painter.drawImage(avatar, barX, oy, 0);

        Colors.drawBar(painter, (byte) 1, player.hp, player.maxHp,
                px - 47 + 18, oy, 0, 9, 66, 0, false, 0, false, ((Enemy) player).extraHp);
        oy += 11;

        Colors.drawBar(painter, (byte) 2, player.mp, player.maxMp,
                px - 47 + 18, oy, 0, 9, 66, 0, false, 0, false, 0);
        oy += 9;

        int rageW = 0;

        // Experience is in tenths of a percent: level 12 with exp 457 shows "12 + 45,7%" and gives
        // a fill of 45*70/100 = 31 px.
        if (player.level == 100) {
            FontSet.regular.drawString(painter,
                    new StringBuffer(String.valueOf(player.masterLevel))
                            .append(" + ").append(player.masterExp / 10).append(",").append(player.masterExp % 10)
                            .append("%").toString(),
                    px - 47 + 20, oy, 0);
            oy += 10;
            rageW = player.masterExp / 10 * 70 / 100;
        } else {
            FontSet.regular.drawString(painter,
                    new StringBuffer(String.valueOf(player.level))
                            .append(" + ").append(player.exp / 10).append(",").append(player.exp % 10)
                            .append("%").toString(),
                    px - 47 + 20, oy, 0);
            oy += 10;
            rageW = player.exp / 10 * 70 / 100;
        }

        // Dark track 65 px wide under the experience text, with the fill drawn over it.
        painter.setColor(-15519213);
        painter.fillRect(px - 47 + 18, oy, 65, 2);

        if (rageW > 0) {
            painter.setColor(-13263058);
            painter.fillRect(px - 47 + 18, oy, rageW, 2);
        }

        // Four 1 px white dividers at 13, 26, 39 and 52 px split the track into fifths.
        for (int i = 1; i < 5; i++) {
            painter.setColor(-1);
            painter.fillRect(px - 47 + 18 + i * 13, oy, 1, 2);
        }

        for (int slot = 0; slot < QuestPanel.slotCount; slot++) {
            int offset = 0;

            // Only slots below 8 get an empty-slot frame; slots 8 and 9 show only when they hold
            // an item.
            if (slot < 8) {
                BaseHandler.drawSlot(painter,
                        slotPositions[slot][0] - 1, slotPositions[slot][1] - 1,
                        cellSize - 2, cellSize - 2, (byte) 0, 3);
            }

            GameItem item;
            if ((item = (GameItem) ((Enemy) player).equipment.get("" + slot)) != null) {
                item.drawBorder(painter,
                        slotPositions[slot][0] + cellSize / 2 - 1,
                        slotPositions[slot][1] + cellSize / 2 - 1,
                        cellSize - 3);

                item.drawSelected(painter,
                        slotPositions[slot][0] + cellSize / 2 - 1,
                        slotPositions[slot][1] + cellSize / 2 - 1,
                        cellSize, 1);
            }

            // The selected slot gets a double white outline, 1 px apart.
            if (selectedSlot == slot) {
                painter.setColor(-1);
                painter.drawRect(slotPositions[slot][0], slotPositions[slot][1],
                        cellSize - 4, cellSize - 4);
                painter.drawRect(slotPositions[slot][0] + 1, slotPositions[slot][1] + 1,
                        cellSize - 6, cellSize - 6);
            }
        }

        player.drawExtras(painter, oy + 26 + extraSpace, left + width / 2);

        int iconY = oy + (50 + extraSpace);
        player.drawAvatar(painter, left + width / 2, iconY, true);

        // Reset the clip so buttons and the tooltip can draw outside the panel body.
        GameState.resetClip(painter);

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button btn;
                (btn = (Button) buttons.elementAt(i)).draw(painter, btn.posX, btn.posY);
            }
        }

        super.drawForeground(painter);

        // The tooltip is drawn last so it covers everything else.
        if (popupShown && hoverItem != null) {
            Anchor.drawTooltip(painter, hoverItem, null, (byte) 0,
                    popupX, popupY, hoverItem.height, hoverItem.rowHeight,
                    false, player, 0);
        }
    }

    public final void update() {
        // The tooltip waits 10 update calls after the selection lands on an item.
        if (hoverItem != null && !popupShown) {
            hoverTicks++;
            if (hoverTicks >= 10) {
                popupShown = true;
                GameItem item = hoverItem;
                // Anchor the tooltip at the slot's horizontal centre, just below the slot.
                int cx = slotPositions[selectedSlot][0] + cellSize / 2;
                int cy = slotPositions[selectedSlot][1] + cellSize;

                int w = 100;
                int h = 40;
                if (item != null) {
                    // The item's height and rowHeight fields serve as the tooltip's width and
                    // height.
                    w = item.height;
                    h = item.rowHeight;
                }

                // keep the popup inside the screen, above the bottom bar
                popupX = cx - w / 2;
                if (popupX + w > SpriteManager.screenWidth - 8) {
                    popupX = SpriteManager.screenWidth - w - 8;
                }
                if (popupX < 8) {
                    popupX = 8;
                }

                popupY = cy;
                if (popupY + h > SpriteManager.screenHeight - GameState.bottomBarHeight - 8) {
                    popupY = SpriteManager.screenHeight - GameState.bottomBarHeight - h - 8;
                }
                if (popupY < 8) {
                    popupY = 8;
                }
            }
        }

        if (!initialized) {
            initialized = true;
            // take pet and mount from the live copy of this player
            for (int i = 0; i < GameScreen.players.size(); i++) {
                Enemy other;
                // The live copy is a non-removed player of kind 0 with exactly the same name.
                if ((other = (Enemy) GameScreen.players.elementAt(i)) != null
                        && !other.isRemoved && other.kind == 0
                        && other.name.compareTo(player.name) == 0) {

                    player.petId = other.petId;
                    ((Enemy) player).mountId = other.mountId;

                    if (player.petId >= 0) {
                        extraWidth += 15;
                    }
                    if (((Enemy) player).mountId >= 0) {
                        extraWidth += 15;
                    }
                    if (extraWidth > extraSpace) {
                        extraSpace = extraWidth;
                    }
                    // A match returns before super.update for that frame; with no match,
                    // super.update still runs.
                    return;
                }
            }
        }

        super.update();
    }

    public final void handleInput() {
        boolean moved = false;
        int prev = selectedSlot;

        // When nothing is selected, the first direction press only selects slot 0; resetKeys stops
        // that same press from also moving the selection below.
        if (selectedSlot == -1
                && (GameState.isKeyPressed(0)
                || GameState.isKeyPressed(2)
                || GameState.isKeyPressed(1)
                || GameState.isKeyPressed(3))) {
            selectedSlot = 0;
            GameState.resetKeys();
            moved = true;
        }

        // Key 0 moves one slot back, key 2 one forward, key 1 one row up and key 3 one row down,
        // each releasing its key.
        if (GameState.isKeyPressed(0)) {
            selectedSlot--;
            GameState.releaseKey(0);
            moved = true;
        } else if (GameState.isKeyPressed(2)) {
            selectedSlot++;
            GameState.releaseKey(2);
            moved = true;
        } else if (GameState.isKeyPressed(1)) {
            // Up moves only from row 1 onward: slot 3 goes to 1, while slot 1 stays put.
            if (selectedSlot >= 2) {
                selectedSlot -= 2;
            }
            GameState.releaseKey(1);
            moved = true;
        } else if (GameState.isKeyPressed(3)) {
            if (selectedSlot < QuestPanel.slotCount - 2) {
                selectedSlot += 2;
            }
            GameState.releaseKey(3);
            moved = true;
        }

        if (moved) {
            // an empty slot 8 or 9 jumps to the other one, or stays put if both are empty
            GameItem item;
            // Landing on an empty slot 8 moves to slot 9 if that holds an item; if both are empty,
            // the previous slot is restored and input handling ends without super.handleInput.
            if (selectedSlot == 8
                    && (item = (GameItem) ((Enemy) player).equipment.get("" + selectedSlot)) == null) {
                if ((item = (GameItem) ((Enemy) player).equipment.get("9")) != null) {
                    selectedSlot = 9;
                } else {
                    selectedSlot = prev;
                    return;
                }
            } else if (selectedSlot == 9
                    && (item = (GameItem) ((Enemy) player).equipment.get("" + selectedSlot)) == null) {
                if ((item = (GameItem) ((Enemy) player).equipment.get("8")) != null) {
                    selectedSlot = 8;
                } else {
                    selectedSlot = prev;
                    return;
                }
            }

            // Moving off either end, for example left from slot 0 to -1, clears the selection and
            // the tooltip.
            if (selectedSlot >= 0 && selectedSlot < QuestPanel.slotCount) {
                // The item and tooltip are reloaded only when the slot actually changed.
                if (prev != selectedSlot) {
                    popupShown = false;
                    hoverItem = (GameItem) ((Enemy) player).equipment.get("" + selectedSlot);
                }
            } else {
                selectedSlot = -1;
                popupShown = false;
                hoverItem = null;
            }
        }

        super.handleInput();
    }

    public final void checkHover() {
        // Let every button check itself for a click before the slots are tested.
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button btn;
                (btn = (Button) buttons.elementAt(i)).updateClick();
            }
        }

        if (GameState.pointerPressed) {
            boolean none = true;
            for (int i = 0; i < QuestPanel.slotCount; i++) {
                // Slot 8 or 9 being empty in this player's equipment is skipped, so it is never
                // hit-tested.
                if (i == 8 || i == 9) {
                    GameItem item;
                    if ((item = (GameItem) ((Enemy) player).equipment.get("" + i)) == null) {
                        continue;
                    }
                }

                // The hit box starts 2 px above and left of the slot's stored corner and is
                // cellSize square.
                if (GameState.isPointerIn(
                        slotPositions[i][0] - 2, slotPositions[i][1] - 2,
                        cellSize, cellSize)) {
                    none = false;
                    if (i != selectedSlot) {
                        selectedSlot = i;
                        hoverItem = (GameItem) ((Enemy) player).equipment.get("" + selectedSlot);
                        popupShown = false;
                    }
                    // Clearing the press consumes it here, so super.checkHover sees no press.
                    GameState.pointerPressed = false;
                    break;
                }
            }

            // A press that hits no slot clears the selection and the tooltip.
            if (none) {
                hoverItem = null;
                popupShown = false;
                selectedSlot = -1;
            }
        }

        super.checkHover();
    }

    /**
     * Resets the shared accept target.
     */
    public static void clears() {
        pendingTarget = null;
    }
}
