/*
 * Represents another player's actor on the map on top of MonsterController. The constructor sizes
 * it by Config.mode and makes the spawn point its position, destination and home. setAction
 * chooses a frame count and frame table. drawActor and drawActorLite choose between moving,
 * effect, action-19 and standing frames, and end with a marker variant that depends on party
 * membership and recent targets. update runs movement, periodic data requests, a queue of chase
 * tasks and path finding before the superclass update. The key handlers send keys either to an
 * ongoing interaction or to handleInput, which branches on playerType and responseState.
 */
package game7;

public final class ShipActor extends MonsterController {

    public ShipActor(short playerId, byte playerType, String playerName, int posX, int posY) {
        new ObjectList("Other_Player.vecEffShip");
        this.frameHeight = 52;
        // Mode 4 uses a 4x3 size with 100px-wide frames; other modes use 7x7 with 26px-wide
        // frames. Frame height is 52 either way.
        if (Config.mode == 4) {
            this.setSize(4, 3);
            this.frameWidth = 100;
        } else {
            this.setSize(7, 7);
            this.frameWidth = 26;
        }
        this.playerType = playerType;
        this.playerName = playerName;
        this.playerId = playerId;
        this.posX = posX;
        this.posY = posY;
        // Destination and home both start at the spawn point; update later snaps the actor back to
        // home in some cases.
        this.destX = posX;
        this.destY = posY;
        this.homeX = posX;
        this.homeY = posY;
        this.moveStep = 0;
        // A random starting frame within the frame table length, so actors do not all start on the
        // same frame.
        this.animFrame = MathUtil.nextIntBelow(this.frameTable.length);
        this.animAction = 0;
        this.currentDirection = 5;
        this.init();
    }

    public final void setAction(byte action) {
        // A width of 0 makes drawCurrentFrame recompute width and height from the sprite image and
        // the new frameCount. For example, a 416px-tall image with 8 frames gives 52.
        this.frameWidth = 0;
        this.action = action;
        // Each action type has its own frame count and animation table
        switch (action) {
        case 0:
            this.frameCount = 5;
            this.prefetchedAnimData = AnimationTable.action0Frames;
            return;
        case 1:
            this.frameCount = 7;
            this.prefetchedAnimData = AnimationTable.action1Frames;
            return;
        case 2:
            this.frameCount = 8;
            this.prefetchedAnimData = AnimationTable.action2Frames;
            return;
        case 4:
            this.frameCount = 7;
            this.prefetchedAnimData = AnimationTable.action4Frames;
            return;
        case 13:
            this.frameCount = 9;
            this.prefetchedAnimData = MonsterSprite.standFrames;
            return;
        case 19:
            this.frameCount = 2;
            this.prefetchedAnimData = AnimationTable.action19Frames;
            // Action 19 also resets frameAction to 0, which is non-negative, so drawName runs for
            // it in the draw methods.
            this.frameAction = 0;
            return;
        default:
            this.frameCount = 5;
            this.prefetchedAnimData = AnimationTable.defaultFrames;
            return;
        }
    }

    public final void drawActor(Painter g) {
        if (!this.animating) {
            return;
        }
        // The marker variant is 4 for a party member and 6 for a recent target. The targets loop
        // runs after the party loop and has no break, so 6 wins when both apply.
        byte direction = this.currentDirection;
        // Party members and recent targets get their own marker
        if (Hero.partyList.size() > 0) {
            for (int i = 0; i < Hero.partyList.size(); ++i) {
                Friend friend;
                if ((friend = (Friend) Hero.partyList.get(i)).name.compareTo(this.playerName) == 0) {
                    direction = 4;
                    break;
                }
            }
        }

        if (Hero.recentTargets.length > 0) {
            for (int i = 0; i < Hero.recentTargets.length; ++i) {
                if (this.playerId == Hero.recentTargets[i]) {
                    direction = 6;
                }
            }
        }

        if (this.isMoving()) {
            // Effect row is animFrame/5 modulo the sheet's frame count, for example animFrame 12
            // with 3 frames gives row 2. The drawn height grows by effectLevel/10 from
            // frameHeight-2.
            if (this.animAction == 4) {
                if (!this.effectActive) {
                    g.drawImage(Actor.markerImage, this.labelX + 1, this.labelY, 3);
                    this.drawLabel(g, this.labelX, this.labelY - this.labelOffset);
                } else {
                    if (Config.mode != 4) {
                        this.drawUnderlay(g, this.posX);
                    }

                    g.drawRegion(Draw.effectSheet.image, 0, this.animFrame / 5 % Draw.effectSheet.frameCount * Draw.effectSheet.frameHeight, Draw.effectSheet.frameWidth, Draw.effectSheet.frameHeight - 2 + this.effectLevel / 10, 0, this.posX - 4, this.posY - this.liftOffset, 36);
                }
            } else {
                this.drawMoveFrame(g, 0);
            }
        } else {
            // For action 19, liftOffset is reset to 0 after drawing, even when animAction is not
            // 4.
            if (this.action == 19) {
                if (this.animAction == 4) {
                    if (this.frameAction >= 0) {
                        this.drawName(g, this.posX, 0, this.frameAction);
                    }

                    ItemData data;
                    if ((data = ItemFactory.find(this.frameIndex, ItemFactory.spriteGroup, (short) 1000)) != null && data.image != null) {
                        // Transform 2 is used only when toX equals 2; otherwise the frame is drawn
                        // unchanged.
                        g.drawRegion(data.image, 0, this.prefetchedAnimData[this.animAction][this.animFrame] * this.frameHeight, this.frameWidth, this.frameHeight, this.toX == 2 ? 2 : 0, this.posX, this.posY - this.liftOffset, 33);
                    }
                }

                this.liftOffset = 0;
            }

            if (this.animAction != 4) {
                this.drawCurrentFrame(g);
            }
        }

        this.drawMarker(g, direction, 0);
    }

    public final void drawActorLite(Painter g) {
        // Same choices as drawActor, except the marker branch draws no label and moving frames use
        // drawMoveFrameLite.
        if (!this.animating) {
            return;
        }
        byte direction = this.currentDirection;
        if (Hero.partyList.size() > 0) {
            for (int i = 0; i < Hero.partyList.size(); ++i) {
                Friend friend;
                if ((friend = (Friend) Hero.partyList.get(i)).name.compareTo(this.playerName) == 0) {
                    direction = 4;
                    break;
                }
            }
        }

        if (Hero.recentTargets.length > 0) {
            for (int i = 0; i < Hero.recentTargets.length; ++i) {
                if (this.playerId == Hero.recentTargets[i]) {
                    direction = 6;
                }
            }
        }

        if (this.isMoving()) {
            if (this.animAction == 4) {
                if (!this.effectActive) {
                    g.drawImage(Actor.markerImage, this.labelX + 1, this.labelY, 3);
                } else {
                    if (Config.mode != 4) {
                        this.drawUnderlay(g, this.posX);
                    }

                    g.drawRegion(Draw.effectSheet.image, 0, this.animFrame / 5 % Draw.effectSheet.frameCount * Draw.effectSheet.frameHeight, Draw.effectSheet.frameWidth, Draw.effectSheet.frameHeight - 2 + this.effectLevel / 10, 0, this.posX - 4, this.posY - this.liftOffset, 36);
                }
            } else {
                this.drawMoveFrameLite(g, 0);
            }
        } else {
            if (this.action == 19) {
                if (this.animAction == 4) {
                    if (this.frameAction >= 0) {
                        this.drawName(g, this.posX, 0, this.frameAction);
                    }

                    ItemData data;
                    if ((data = ItemFactory.find(this.frameIndex, ItemFactory.spriteGroup, (short) 1000)) != null && data.image != null) {
                        g.drawRegion(data.image, 0, this.prefetchedAnimData[this.animAction][this.animFrame] * this.frameHeight, this.frameWidth, this.frameHeight, this.toX == 2 ? 2 : 0, this.posX, this.posY - this.liftOffset, 33);
                    }
                }

                this.liftOffset = 0;
            }

            if (this.animAction != 4) {
                this.drawCurrentFrame(g);
            }
        }

        this.drawMarker(g, direction, 0);
    }

    public final void drawBadge(Painter g) {
        // Marker image centred on the position, with the badge drawn over it using anchor 33.
        g.drawImage(Actor.markerImage, this.posX, this.posY, 3);
        g.drawImage(Draw.badgeImage, this.posX, this.posY, 33);
    }

    private void drawCurrentFrame(Painter g) {
        // With no frame table set, nothing is drawn, not even the shadow.
        if (this.prefetchedAnimData == null) {
            return;
        }
        ItemData data = ItemFactory.find(this.frameIndex, ItemFactory.spriteGroup, (short) 1000);
        int row = this.animAction;
        // Row 1 falls back to row 0 in mode 4, or when following, whenever a vehicle is attached.
        if ((Config.mode == 4 || this.followMode != 0) && this.vehicle != null && this.animAction == 1) {
            row = 0;
        }

        // Out-of-range row and frame reset to 0; for example, a table with 2 rows and animAction 3
        // draws row 0.
        if (row > this.prefetchedAnimData.length - 1) {
            row = 0;
        }

        if (this.animFrame > this.prefetchedAnimData[row].length - 1) {
            this.animFrame = 0;
        }

        Painter painter = g;
        Actor self = this;
        // The shadow sits 3px above the foot position for every frameIndex except 999.
        if (this.frameIndex != 999) {
            painter.drawImage(Draw.shadowImage, self.posX, self.posY - 3, 3);
        }

        if (data != null && data.image != null) {
            // Frames are stacked vertically in the sprite image
            if (this.frameWidth <= 0 || this.frameHeight <= 0) {
                // Frames are stacked vertically, so with a 260px-tall image and 5 frames each
                // frame is 52px tall and as wide as the image.
                this.frameHeight = ImageLoader.getHeight(data.image.image) / this.frameCount;
                this.frameWidth = ImageLoader.getWidth(data.image.image);
            }

            int drawY = this.posY - this.liftOffset;
            // When the attached vehicle belongs to this player, the vehicle draws its four layers
            // in place of the sprite, and nothing more is drawn here.
            if ((Config.mode == 4 || this.followMode != 0) && this.vehicle != null && ((Actor) this.vehicle).playerId == this.playerId) {
                this.vehicle.drawBase(g);
                this.vehicle.drawHull(g);
                this.vehicle.drawCrew(g);
                this.vehicle.drawOverlay(g);
                return;
            }
            g.drawRegion(data.image, 0, this.prefetchedAnimData[row][this.animFrame] * this.frameHeight, this.frameWidth, this.frameHeight, this.flipFlag, this.posX, drawY, 33);
        }
    }

    public final void update() {
        // While animAction is 4, only movement runs before the superclass update.
        if (this.animAction == 4) {
            if (this.isMoving()) {
                this.updateMoving();
            }
        } else {
            if (this.followMode != 0) {
                this.updateFollow();
                if (this.animAction != 5) {
                    this.syncPosition();
                }
            }

            this.updateEffects();
            if (Config.mode == 3) {
                this.updateLowSpec();
            }

            Actor self = this;
            // Re-request the player's data at most every ten seconds while not animating
            if (!this.animating && GameState.tickCount % 20 == 0 && (GameState.currentTime - self.lastRequestTime) / 1000L > 10L) {
                self.lastRequestTime = GameState.currentTime;
                Net.getInstance().sendRequest(self.playerId);
            }

            if (this.isMoving()) {
                this.updateMoving();
            } else {
                this.setHidden(false);
                this.updateIdle();
                if (this.animAction != 2) {
                    this.updateAnimation();
                }
            }

            if (this.currentChase == null && this.chaseQueue.size() > 0) {
                // The queue head becomes the active chase and is removed only after beginChase and
                // onChaseStart have run.
                this.currentChase = (Chaser) this.chaseQueue.get(0);
                this.beginChase();
                this.onChaseStart();
                this.chaseQueue.remove(0);
            }

            if (this.currentChase != null) {
                if (this.currentChase.finished) {
                    this.currentChase = null;
                } else if (MathUtil.abs(this.posX - this.destX) < this.reachRange && MathUtil.abs(this.posY - this.destY) < this.reachRange) {
                    this.onChaseReached();
                    this.currentChase.run();
                }
            }

            if (!Actor.isStuck(this) && !Actor.overlaps(this.destX, this.destY, this.frameWidth, this.frameHeight) && !Actor.overlaps(this.homeX, this.homeY, this.frameWidth, this.frameHeight)) {
                // Return to the home position and stop
                this.destX = this.homeX;
                this.destY = this.homeY;
                this.posX = this.destX;
                this.posY = this.destY;
                this.horizontalOffset = 0;
                this.verticalOffset = 0;
                if (this.animAction != 4) {
                    this.animAction = 0;
                }
                return;
            }

            if (this.followMode == 0 && this.animAction != 2) {
                // Outside follow mode, and unless animAction is 2, the path is rebuilt from the
                // offset position on every update.
                this.clearPath();
                this.setTarget(GameState.pathFinder.findPath(this.posX + this.horizontalOffset, this.posY + this.verticalOffset));
            }
        }

        super.update();
    }

    public final void handleInput() {
        // playerType 2 takes precedence over responseState. responseState values other than 0, 1
        // and 2 do nothing.
        if (this.playerType == 2) {
            this.handleDeath();
        } else if (this.responseState == 0) {
            this.handleIdle();
        } else if (this.responseState == 1) {
            this.showText(Strings.stateOneNotice, true);
        } else if (this.responseState == 2) {
            this.showText(Strings.stateTwoNotice, true);
        }
    }

    public final void onBackKey() {
        // Input is unlocked either way; the interaction ends only when it is with this actor.
        if (GameScreen2.instance.isInteracting(this)) {
            GameState.inputLocked = false;
            GameScreen2.instance.endInteraction();
        } else {
            GameState.inputLocked = false;
        }
    }

    public final void onKeyPressed(int key) {
        // Keys go to the interaction only while the path finder is idle; otherwise key 2 triggers
        // handleInput.
        if (GameScreen2.instance.isInteracting(this) && !GameState.pathFinder.isBusy()) {
            GameScreen2.instance.handleInteractionKey(key);
        } else if (key == 2) {
            this.handleInput();
        }
    }
}
