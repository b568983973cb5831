/*
 * Draws and updates another player's ship on the map. The constructor fixes the frame size by
 * render mode and places the ship at one point used for position, spawn and target. updateLogic
 * advances status, movement, queued actions and the snap to the target before handing on to
 * MonsterAI. setAction picks the animation table, and paintFront/paintBack draw either the
 * animated sprite, a moving effect or the rider's body parts, then a layer chosen by party and
 * skill membership. Input goes through handleAction, handleBack and onKeyPressed, which branch on
 * kind, state and whether the game view shows this ship.
 */
package game4;

public final class PlayerShip extends MonsterAI {

    public PlayerShip(short playerId, byte kind, String playerName, int posX, int posY) {
        new ObjectList("Other_Player.vecEffShip");
        this.frameHeight = 52;
        // Render mode 4 uses a 4 by 3 size with 100-pixel frames; other modes use 7 by 7 with
        // 26-pixel frames. Frame height is 52 in both.
        if (Config.renderMode == 4) {
            this.setSize(4, 3);
            this.frameWidth = 100;
        } else {
            this.setSize(7, 7);
            this.frameWidth = 26;
        }
        this.kind = kind;
        this.playerName = playerName;
        this.playerId = playerId;
        this.posX = posX;
        this.posY = posY;
        this.spawnX = posX;
        this.spawnY = posY;
        this.targetX = posX;
        this.targetY = posY;
        this.moveTimer = 0;
        // Gives each ship a random start frame within INITIAL_FRAME_OFFSETS.length, so ships
        // created together are not all on the same frame.
        this.frameIndex = MathUtil.nextInt(INITIAL_FRAME_OFFSETS.length);
        this.phase = 0;
        this.baseLayer = 5;
        this.initState();
    }

    public final void setAction(byte action) {
        // Setting frameWidth to 0 makes drawSprite recompute the frame size from the image on its
        // next call. For example, a 260-pixel-tall image with rowCount 5 gives frameHeight 52.
        this.frameWidth = 0;
        this.action = action;
        switch (action) {
            case 0:
                this.rowCount = 5;
                this.frames = AnimationTable.walkRows;
                break;
            case 1:
                this.rowCount = 7;
                this.frames = AnimationTable.runRows;
                break;
            case 2:
                this.rowCount = 8;
                this.frames = AnimationTable.attackRows;
                break;
            case 4:
                this.rowCount = 7;
                this.frames = AnimationTable.castRows;
                break;
            case 13:
                this.rowCount = 9;
                this.frames = ActorSprite.walkFrames;
                break;
            case 19:
                this.rowCount = 2;
                this.frames = AnimationTable.idleRows;
                // The idle action also resets slotIndex to 0, which the phase-4 idle drawing in
                // paintFront and paintBack uses to draw the item slot.
                this.slotIndex = 0;
                break;
            default:
                this.rowCount = 5;
                this.frames = AnimationTable.defaultRows;
                break;
        }
    }

    public final void paintFront(ScreenGraphics g) {
        if (!this.visible) {
            return;
        }
        // Draw layer: 5 by default, 4 when the player's name equals a party group's name, and 6
        // when the player's id is in skillIds. The skill check runs last, so 6 wins when both
        // match.
        byte layer = this.baseLayer;
        if (AutoPlayer.partyList.size() > 0) {
            Group group = null;
            for (int i = 0; i < AutoPlayer.partyList.size(); ++i) {
                if ((group = (Group) AutoPlayer.partyList.get(i)).name.compareTo(this.playerName) == 0) {
                    layer = 4;
                    break;
                }
            }
        }
        if (AutoPlayer.skillIds.length > 0) {
            for (int i = 0; i < AutoPlayer.skillIds.length; ++i) {
                if (this.playerId == AutoPlayer.skillIds[i]) {
                    layer = 6;
                }
            }
        }
        // While moving in phase 4, the ship draws either its shadow plus a shadowed sprite or the
        // effect sprite. That sprite's frame advances every 5 frameIndex steps, and its height
        // grows by animTick / 10.
        if (this.isMoving()) {
            if (this.phase == 4) {
                if (!this.useEffect) {
                    g.drawImage(Actor.shadow, this.shadowX + 1, this.shadowY, 3);
                    this.drawShadowed(g, this.shadowX, this.shadowY - this.shadowOffset);
                } else {
                    if (Config.renderMode != 4) {
                        this.drawHighlight(g, this.posX);
                    }
                    g.drawRegion(Widget.effectSprite.image, 0, this.frameIndex / 5 % Widget.effectSprite.frameCount * Widget.effectSprite.frameHeight, Widget.effectSprite.frameWidth, Widget.effectSprite.frameHeight - 2 + this.animTick / 10, 0, this.posX - 4, this.posY - this.labelOffset, 36);
                }
            } else {
                this.drawFrontLayer(g, 0);
            }
        } else {
            // Idle action 19 in phase 4 draws the item slot and the idle frame directly.
            // labelOffset is then zeroed for every action-19 draw.
            if (this.action == 19) {
                if (this.phase == 4) {
                    if (this.slotIndex >= 0) {
                        this.drawItemSlot(g, this.posX, 0, this.slotIndex);
                    }
                    ImageCache.Frames frames;
                    if ((frames = ImageCache.get(this.imageKind, ImageCache.secondarySet, (short) 1000)) != null && frames.image != null) {
                        g.drawRegion(frames.image, 0, this.frames[this.phase][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.flipMode == 2 ? 2 : 0, this.posX, this.posY - this.labelOffset, 33);
                    }
                }
                this.labelOffset = 0;
            }
            // Phase 4 relies on the branch above for its drawing; any other phase draws the
            // regular sprite.
            if (this.phase != 4) {
                this.drawSprite(g);
            }
        }
        // The layer chosen above is drawn after the body in every visible case.
        this.drawLayer(g, layer, 0);
    }

    /**
     * Same path as paintFront, except that the moving phase-4 case draws only the shadow without
     * the shadowed sprite, and other moving phases draw the back layer.
     */
    public final void paintBack(ScreenGraphics g) {
        if (!this.visible) {
            return;
        }
        byte layer = this.baseLayer;
        if (AutoPlayer.partyList.size() > 0) {
            Group group = null;
            for (int i = 0; i < AutoPlayer.partyList.size(); ++i) {
                if ((group = (Group) AutoPlayer.partyList.get(i)).name.compareTo(this.playerName) == 0) {
                    layer = 4;
                    break;
                }
            }
        }
        if (AutoPlayer.skillIds.length > 0) {
            for (int i = 0; i < AutoPlayer.skillIds.length; ++i) {
                if (this.playerId == AutoPlayer.skillIds[i]) {
                    layer = 6;
                }
            }
        }
        if (this.isMoving()) {
            if (this.phase == 4) {
                if (!this.useEffect) {
                    g.drawImage(Actor.shadow, this.shadowX + 1, this.shadowY, 3);
                } else {
                    if (Config.renderMode != 4) {
                        this.drawHighlight(g, this.posX);
                    }
                    g.drawRegion(Widget.effectSprite.image, 0, this.frameIndex / 5 % Widget.effectSprite.frameCount * Widget.effectSprite.frameHeight, Widget.effectSprite.frameWidth, Widget.effectSprite.frameHeight - 2 + this.animTick / 10, 0, this.posX - 4, this.posY - this.labelOffset, 36);
                }
            } else {
                this.drawBackLayer(g, 0);
            }
        } else {
            if (this.action == 19) {
                if (this.phase == 4) {
                    if (this.slotIndex >= 0) {
                        this.drawItemSlot(g, this.posX, 0, this.slotIndex);
                    }
                    ImageCache.Frames frames;
                    if ((frames = ImageCache.get(this.imageKind, ImageCache.secondarySet, (short) 1000)) != null && frames.image != null) {
                        g.drawRegion(frames.image, 0, this.frames[this.phase][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.flipMode == 2 ? 2 : 0, this.posX, this.posY - this.labelOffset, 33);
                    }
                }
                this.labelOffset = 0;
            }
            if (this.phase != 4) {
                this.drawSprite(g);
            }
        }
        this.drawLayer(g, layer, 0);
    }

    public final void drawSelection(ScreenGraphics gfx) {
        // The shadow is drawn first so the selection mark lies on top of it, both at the ship's
        // position.
        gfx.drawImage(Actor.shadow, this.posX, this.posY, 3);
        gfx.drawImage(Widget.selectionMark, this.posX, this.posY, 33);
    }

    private void drawSprite(ScreenGraphics g) {
        if (this.frames == null) {
            return;
        }
        ImageCache.Frames frames = ImageCache.get(this.imageKind, ImageCache.secondarySet, (short) 1000);
        int row = this.phase;
        // A mounted ship with a rider uses row 0 in phase 1, and any phase beyond the table also
        // falls back to row 0.
        if ((Config.renderMode == 4 || this.mounted != 0) && this.rider != null && this.phase == 1) {
            row = 0;
        }
        if (row > this.frames.length - 1) {
            row = 0;
        }
        // Resets frameIndex when it runs past the chosen row, which can happen right after
        // setAction switches tables.
        if (this.frameIndex > this.frames[row].length - 1) {
            this.frameIndex = 0;
        }
        ScreenGraphics graphics = g;
        Actor self = this;

        // The name tag is drawn even when the sprite image has not loaded yet, and is left out
        // only for image kind 999.
        if (this.imageKind != 999) {
            graphics.drawImage(Widget.nameTag, self.posX, self.posY - 3, 3);
        }

        if (frames != null && frames.image != null) {
            // Frame size comes lazily from the loaded image: height divided by rowCount, and the
            // full image width.
            if (this.frameWidth <= 0 || this.frameHeight <= 0) {
                this.frameHeight = ImageLoader.heightOf(frames.image.handle) / this.rowCount;
                this.frameWidth = ImageLoader.widthOf(frames.image.handle);
            }
            int drawY = this.posY - this.labelOffset;
            // when mounted, the rider draws itself instead of the ship sprite
            if ((Config.renderMode == 4 || this.mounted != 0) && this.rider != null && ((Actor) this.rider).playerId == this.playerId) {
                this.rider.drawBody(g);
                this.rider.drawHead(g);
                this.rider.drawArm(g);
                this.rider.drawLeg(g);
                return;
            }
            g.drawRegion(frames.image, 0, this.frames[row][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.flipFlags, this.posX, drawY, 33);
        }
    }

    public final void updateLogic() {
        // In phase 4 only movement is updated; status, actions and target snapping are skipped.
        if (this.phase == 4) {
            if (this.isMoving()) {
                this.updateMoving();
            }
        } else {
            if (this.mounted != 0) {
                this.updateMount();
                if (this.phase != 5) {
                    this.updateRider();
                }
            }
            this.updateStatus();
            if (Config.renderMode == 3) {
                this.updateSkill();
            }
            Actor self = this;
            // An invisible ship re-requests its player info when GameState.tick is a multiple of
            // 20 and more than 10 seconds of GameState.clock, which is in milliseconds, have
            // passed since the last request.
            if (!self.visible && GameState.tick % 20 == 0 && (GameState.clock - self.lastSendTime) / 1000L > 10L) {
                self.lastSendTime = GameState.clock;
                Network.getInstance().requestInfo(self.playerId);
            }
            if (this.isMoving()) {
                this.updateMoving();
            } else {
                this.setStanding(false);
                this.updateIdle();
                if (this.phase != 2) {
                    this.updateRoute();
                }
            }
            // Starts the first queued action only when none is running, and removes it from the
            // queue after it has been prepared and started.
            if (this.currentAction == null && this.pendingActions.size() > 0) {
                this.currentAction = (QueuedAction) this.pendingActions.get(0);
                this.prepareAction();
                this.startAction();
                this.pendingActions.remove(0);
            }
            if (this.currentAction != null) {
                if (this.currentAction.done) {
                    this.currentAction = null;
                } else if (MathUtil.abs(this.posX - this.spawnX) < this.reachRange && MathUtil.abs(this.posY - this.spawnY) < this.reachRange) {
                    this.finishAction();
                    this.currentAction.wander();
                }
            }
            // When the ship is not blocked and neither spawn nor target overlaps anything, it
            // jumps straight to the target, clears its step counters and returns. That return
            // skips super.updateLogic for this tick.
            if (!Actor.isBlocked(this) && !Actor.overlaps(this.spawnX, this.spawnY, this.frameWidth, this.frameHeight) && !Actor.overlaps(this.targetX, this.targetY, this.frameWidth, this.frameHeight)) {
                this.spawnX = this.targetX;
                this.spawnY = this.targetY;
                this.posX = this.spawnX;
                this.posY = this.spawnY;
                this.stepCounter = 0;
                this.stepsTaken = 0;
                if (this.phase != 4) {
                    this.phase = 0;
                }
                return;
            }
            // Otherwise an unmounted ship that is not in phase 2 computes its next step and sets
            // its target index from the map cell at that offset.
            if (this.mounted == 0 && this.phase != 2) {
                this.computeStep();
                this.setTargetIndex(GameState.map.findAt(this.posX + this.stepCounter, this.posY + this.stepsTaken));
            }
        }
        super.updateLogic();
    }

    public final void handleAction() {
        // Kind 2 ships respond with a bump. Others open the menu in state 0, show one of two
        // dialogs in states 1 and 2, and do nothing in any other state.
        if (this.kind == 2) {
            this.handleBump();
        } else {
            if (this.state == 0) {
                this.openMenu();
            } else if (this.state == 1) {
                this.showDialog(Strings.stateOneDialog, true);
            } else if (this.state == 2) {
                this.showDialog(Strings.stateTwoDialog, true);
            }
        }
    }

    public final void handleBack() {
        // Animation is stopped in both branches; the game's target is cleared only while the game
        // view shows this ship.
        if (GameScreen.game.isVisible(this)) {
            GameState.animating = false;
            GameScreen.game.clearTarget();
        } else {
            GameState.animating = false;
        }
    }

    public final void onKeyPressed(int i) {
        // Keys go to the game view while it shows this ship and the map is not empty; otherwise
        // only key 2 triggers handleAction.
        if (GameScreen.game.isVisible(this) && !GameState.map.isEmpty()) {
            GameScreen.game.handleKey(i);
        } else if (i == 2) {
            this.handleAction();
        }
    }
}
