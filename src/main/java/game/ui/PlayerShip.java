/*
 * Drives another player's unit on the map as an NpcActor. It sets up position, home point and
 * animation grid, picks a frame table per action type, and draws the unit with a ring colour from
 * the friend and marked-id lists. Each tick it feeds queued move tasks, finishes the current move
 * once the unit is within reachRadius of spawnX/spawnY, and asks the server for the player's data
 * while the unit is hidden. It snaps the unit back home when it and both its spawn and home areas
 * are out of view. Key and state handlers forward input to the game screen's target logic or show
 * state notices.
 */
package game.ui;

public final class PlayerShip extends NpcActor {

    public PlayerShip(short ownerId, byte role, String name, int x, int y) {
        super();
        // created and discarded
        new ObjectList("Other_Player.vecEffShip");
        // Mode 4 uses a 4x3 grid with 100-px-wide frames. Other modes use 7x7 with 26-px-wide
        // frames.
        this.frameHeight = 52;
        if (Config.mode == 4) {
            setGrid(4, 3);
            this.frameWidth = 100;
        } else {
            setGrid(7, 7);
            this.frameWidth = 26;
        }
        this.role = role;
        this.name = name;
        this.ownerId = ownerId;
        this.x = x;
        this.y = y;
        // Spawn and home both start at the given point. tick later compares against them to finish
        // moves and to snap back when off screen.
        this.spawnX = x;
        this.spawnY = y;
        this.homeX = x;
        this.homeY = y;
        this.waitTicks = 0;
        // A random start frame keeps several units from animating in step.
        this.frameIndex = MathUtil.randomBelow(startFrames.length);
        this.motionState = 0;
        this.ringColor = 5;
        setupAnimation();
    }

    public final void setActionType(byte actionType) {
        // Zeroing frameWidth makes drawSprite recompute the frame size from the image and the new
        // rowCount on its next draw. rowCount must match the number of rows in the chosen
        // frameTable.
        this.frameWidth = 0;
        this.actionType = actionType;
        switch (actionType) {
            case 19: // '\023'
                this.rowCount = 2;
                this.frameTable = AnimationTable.specialFrames;
                this.carriedItem = 0;
                return;

            case 0: // '\0'
                this.rowCount = 5;
                this.frameTable = AnimationTable.basicFrames;
                return;

            case 1: // '\001'
                this.rowCount = 7;
                this.frameTable = AnimationTable.mediumFrames;
                return;

            case 2: // '\002'
                this.rowCount = 8;
                this.frameTable = AnimationTable.largeFrames;
                return;

            case 4: // '\004'
                this.rowCount = 7;
                this.frameTable = AnimationTable.heavyFrames;
                return;

            case 13: // '\r'
                this.rowCount = 9;
                this.frameTable = UnitSpawn.walkFrames;
                return;
        }
        this.rowCount = 5;
        this.frameTable = AnimationTable.defaultFrames;
    }

    public final void renderShip(ScreenCanvas g) {
        byte color;
        if (!this.visible) {
            return;
        }
        // The friend check stops at the first nick match and gives colour 4. The marked-id check
        // runs after it without breaking, so colour 6 wins when both apply.
        color = this.ringColor;
        // friends get color 4, marked players color 6
        Friend friend;
        if (GameState.friends.size() > 0) {
            for (int i = 0; i < GameState.friends.size(); i++) {
                friend = (Friend) GameState.friends.get(i);
                if (friend.nick.compareTo(name) == 0) {
                    color = 4;
                    break;
                }
            }
        }
        if (GameState.markedIds.length > 0) {
            for (int i = 0; i < GameState.markedIds.length; i++) {
                if (ownerId == GameState.markedIds[i]) {
                    color = 6;
                }
            }
        }
        if (isMoving()) {
            if (motionState == 4) {
                if (spiritForm) {
                    if (Config.mode != 4) {
                        this.drawGlow(g, x);
                    }
                    // The spirit frame changes every 5 frameIndex steps and wraps by frameCount.
                    // The source height is 2 px short of the frame, adjusted by bobOffset / 10.
                    g.drawImageRegion(Widget.spiritSprite.image, 0, (frameIndex / 5 % Widget.spiritSprite.frameCount) * Widget.spiritSprite.frameHeight, Widget.spiritSprite.frameWidth, (Widget.spiritSprite.frameHeight - 2) + bobOffset / 10, 0, x - 4, y - yOffset, 36);
                } else {
                    g.drawImage(Enemy.markerImage, markerX + 1, markerY, 3);
                    this.drawLabel(g, markerX, markerY - labelOffset);
                }
            } else {
                drawShadow(g, 0);
            }
        } else {
            // For action 19 in motion state 4, the carried item is drawn under the unit frame.
            // yOffset is then reset to 0 on every draw of action 19, whatever the state.
            if (actionType == 19) {
                if (motionState == 4) {
                    if (this.carriedItem >= 0) {
                        this.drawItemAt(g, x, 0, carriedItem);
                    }
                    ImageHolder holder;
                    if ((holder = ItemFactory.getHolder(partyId, ItemFactory.unitKind, (short) 1000)) != null && holder.image != null) {
                        g.drawImageRegion(holder.image, 0, frameTable[motionState][frameIndex] * frameHeight, frameWidth, frameHeight, facing == 2 ? 2 : 0, x, y - yOffset, 33);
                    }
                }
                yOffset = 0;
            }
            if (motionState != 4) {
                this.drawSprite(g);
            }
        }
        drawSelectionRing(g, color, 0);
    }

    /**
     * Follows renderShip except that the marker has no label and the shadow uses drawShadowAlt.
     */
    public final void renderShipAlt(ScreenCanvas g) {
        byte color;
        if (!this.visible) {
            return;
        }
        color = this.ringColor;
        Friend friend;
        if (GameState.friends.size() > 0) {
            for (int i = 0; i < GameState.friends.size(); i++) {
                friend = (Friend) GameState.friends.get(i);
                if (friend.nick.compareTo(name) == 0) {
                    color = 4;
                    break;
                }
            }
        }
        if (GameState.markedIds.length > 0) {
            for (int i = 0; i < GameState.markedIds.length; i++) {
                if (ownerId == GameState.markedIds[i]) {
                    color = 6;
                }
            }
        }
        if (isMoving()) {
            if (motionState == 4) {
                if (spiritForm) {
                    if (Config.mode != 4) {
                        this.drawGlow(g, x);
                    }
                    g.drawImageRegion(Widget.spiritSprite.image, 0, (frameIndex / 5 % Widget.spiritSprite.frameCount) * Widget.spiritSprite.frameHeight, Widget.spiritSprite.frameWidth, (Widget.spiritSprite.frameHeight - 2) + bobOffset / 10, 0, x - 4, y - yOffset, 36);
                } else {
                    g.drawImage(Enemy.markerImage, markerX + 1, markerY, 3);
                }
            } else {
                drawShadowAlt(g, 0);
            }
        } else {
            if (actionType == 19) {
                if (motionState == 4) {
                    if (this.carriedItem >= 0) {
                        this.drawItemAt(g, x, 0, carriedItem);
                    }
                    ImageHolder holder;
                    if ((holder = ItemFactory.getHolder(partyId, ItemFactory.unitKind, (short) 1000)) != null && holder.image != null) {
                        g.drawImageRegion(holder.image, 0, frameTable[motionState][frameIndex] * frameHeight, frameWidth, frameHeight, facing == 2 ? 2 : 0, x, y - yOffset, 33);
                    }
                }
                yOffset = 0;
            }
            if (motionState != 4) {
                this.drawSprite(g);
            }
        }
        drawSelectionRing(g, color, 0);
    }

    public final void drawHighlight(ScreenCanvas g) {
        g.drawImage(Enemy.markerImage, x, y, 3);
        g.drawImage(Widget.highlightImage, x, y, 33);
    }

    private void drawSprite(ScreenCanvas g) {
        if (frameTable == null) {
            return;
        }
        ImageHolder holder = ItemFactory.getHolder(partyId, ItemFactory.unitKind, (short) 1000);
        int row = motionState;
        // In mode 4 or while frozen, a unit with a sparkTarget uses row 0 instead of motion row 1.
        // Out-of-range rows and frame indices fall back to 0.
        if ((Config.mode == 4 || frozen != 0) && sparkTarget != null && motionState == 1) {
            row = 0;
        }
        if (row > frameTable.length - 1) {
            row = 0;
        }
        if (frameIndex > frameTable[row].length - 1) {
            frameIndex = 0;
        }
        // partyId 999 is drawn without the shadow image.
        if (partyId != 999) {
            g.drawImage(Widget.shadowImage, x, y - 3, 3);
        }
        // holder is null-checked here, like the getHolder calls in the
        // render methods.
        if (holder != null && holder.image != null) {
            // Frame size comes from the sheet: a 260-px-tall image with rowCount 5 gives 52-px
            // frames, and the width is the full image width.
            if (frameWidth <= 0 || frameHeight <= 0) {
                frameHeight = Bitmap.heightOf(holder.image.raw) / rowCount;
                frameWidth = Bitmap.widthOf(holder.image.raw);
            }
            int drawY = y - yOffset;
            // When the sparkTarget belongs to the same owner, its four draw layers replace this
            // unit's own frame.
            if ((Config.mode == 4 || frozen != 0) && sparkTarget != null && ((Enemy) sparkTarget).ownerId == ownerId) {
                sparkTarget.drawBase(g);
                sparkTarget.drawBody(g);
                sparkTarget.drawEffects(g);
                sparkTarget.drawTop(g);
            } else {
                g.drawImageRegion(holder.image, 0, frameTable[row][frameIndex] * frameHeight, frameWidth, frameHeight, flip, x, drawY, 33);
            }
        }
    }

    public final void tick() {
        // In motion state 4 only running is updated, and the rest of the per-tick logic is
        // skipped.
        if (motionState == 4) {
            if (isMoving()) {
                this.updateRun();
            }
        } else {
            if (frozen != 0) {
                this.updateFreeze();
                if (motionState != 5) {
                    this.updateMotion();
                }
            }
            this.updateIdle();
            if (Config.mode == 3) {
                this.checkStatus();
            }
            Enemy self = this;
            // A hidden unit re-requests its player data at most every 20 ticks. The request only
            // goes out once integer-divided seconds exceed 10: 10999 ms gives 10 and waits, while
            // 11000 ms gives 11 and sends.
            if (!visible && GameState3.tickCount % 20 == 0 && (GameState3.currentTime - self.lastCheckTime) / 1000L > 10L) {
                self.lastCheckTime = GameState3.currentTime;
                Network.getInstance().requestPlayer(self.ownerId);
            }
            if (isMoving()) {
                this.updateRun();
            } else {
                this.markIdle(false);
                this.updateIdleAction();
                if (motionState != 2) {
                    this.updateAnchor();
                }
            }
            // Takes the head of the queue only when no move is pending, starts and announces it,
            // then removes it.
            if (pendingMove == null && queue.size() > 0) {
                pendingMove = (MoveTask) queue.get(0);
                this.startMove();
                this.notifyMove();
                queue.remove(0);
            }
            if (pendingMove != null) {
                if (pendingMove.done) {
                    pendingMove = null;
                } else if (MathUtil.abs(x - spawnX) < reachRadius && MathUtil.abs(y - spawnY) < reachRadius) {
                    this.finishMove();
                    pendingMove.complete();
                }
            }
            // Only when the unit, its spawn area and its home area are all out of view does it
            // snap home, zero its offsets and return early, skipping pathing and super.tick.
            if (!Enemy.isInView(this) && !Enemy.isAreaInView(spawnX, spawnY, frameWidth, frameHeight) && !Enemy.isAreaInView(homeX, homeY, frameWidth, frameHeight)) {
                x = (spawnX = homeX);
                y = (spawnY = homeY);
                this.offsetX = 0;
                this.offsetY = 0;
                if (motionState != 4) {
                    motionState = 0;
                }
                return;
            }
            // Plans a new path from the offset position when the unit is not frozen and not in
            // motion state 2.
            if (frozen == 0 && motionState != 2) {
                this.planMove();
                this.moveTo(GameState3.map.findPath(x + offsetX, y + offsetY));
            }
        }
        super.tick();
    }

    public final void handleStateChange() {
        // Role 2 always goes to interactWithMember, whatever the state. States other than 0 to 2
        // do nothing.
        if (role == 2) {
            interactWithMember();
            return;
        }
        if (state == 0) {
            this.updateStateMachine();
        } else if (state == 1) {
            showStatus(Strings.stateOneNotice, true);
        } else if (state == 2) {
            showStatus(Strings.stateTwoNotice, true);
        }
    }

    public final void clearInputState() {
        // keyHeld is always cleared, and the screen's target is cleared only when it is this unit.
        if (GameScreen.instance.isTarget(this)) {
            GameState3.keyHeld = false;
            GameScreen.instance.clearTarget();
            return;
        } else {
            GameState3.keyHeld = false;
            return;
        }
    }

    public final void handleKey(int i) {
        // When this unit is the target but the map is busy, the key falls through, and key 2 still
        // runs handleStateChange.
        if (GameScreen.instance.isTarget(this) && !GameState3.map.isBusy()) {
            GameScreen.instance.handleTargetKey(i);
            return;
        }
        if (i == 2) {
            this.handleStateChange();
        }
    }
}
