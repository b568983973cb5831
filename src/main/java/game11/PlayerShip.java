/*
 * Represents another player's ship in the world. The constructor places it at rest at one point
 * and picks a sprite grid by platform. setMode chooses an animation table and a row count, and
 * clearing frameH forces the drawing code to re-measure frames from the icon image. Both render
 * methods choose a label style from party membership, then draw a moving, mounted or standing
 * figure. update drains a queue of MonsterAi moves, asks the server for the player while hidden,
 * snaps to the target when the spot is free or otherwise requests a route, and then defers to the
 * parent update.
 */
package game11;

public final class PlayerShip extends AiPlayer {

    /**
     * Creates another player's ship at the given position.
     */
    public PlayerShip(short playerIndex, byte mode, String classIndex, int gotoX, int gotoY) {
        super();

        new ObjectList("Other_Player.vecEffShip");
        // On platform 4 the grid is 4x3 with frameH 100; elsewhere it is 7x7 with frameH 26.
        this.frameW = 52;
        if (Format.platform == 4) {
            this.setGridSize(4, 3);
            this.frameH = 100;
        } else {
            this.setGridSize(7, 7);
            this.frameH = 26;
        }

        this.style = mode;
        this.name = classIndex;
        this.playerId = playerIndex;
        // Position, spawn and target start at the same point, so the ship begins at rest.
        this.posX = gotoX;
        this.posY = gotoY;
        this.spawnX = gotoX;
        this.spawnY = gotoY;
        this.targetX = gotoX;
        this.targetY = gotoY;
        this.idleFrame = 0;
        // The animation starts on a random step within walkPattern's length.
        this.animSteps = MathUtil.randomBelow(this.walkPattern.length);
        this.state = 0;
        this.labelMode = 5;

        this.initPosition();
    }

    public final void setMode(byte mode) {
        // Setting frameH to 0 makes the drawing code recompute the frame size: frameW becomes the
        // image height divided by animRow and frameH the image width, so a 200-pixel-high image
        // with animRow 5 gives 40-pixel frames.
        this.frameH = 0;
        this.mode = mode;
        switch (mode) {
            case 0:
                this.animRow = 5;
                this.frames = AnimationTable.stand;
                return;
            case 1:
                this.animRow = 7;
                this.frames = AnimationTable.walk;
                return;
            case 2:
                this.animRow = 8;
                this.frames = AnimationTable.attack;
                return;
            case 4:
                this.animRow = 7;
                this.frames = AnimationTable.cast;
                return;
            case 13:
                this.animRow = 9;
                this.frames = ExtraAnimationTable.frames;
                return;
            case 19:
                this.animRow = 2;
                // Mode 19 also resets weaponIndex to 0.
                this.frames = AnimationTable.jump;
                this.weaponIndex = 0;
                return;
            default:
                this.animRow = 5;
                this.frames = AnimationTable.idle;
        }
    }

    @Override
    public final void render(Painter g) {
        if (!this.visible) {
            return;
        }

        // The label starts from the ship's own labelMode. A name match in partyList makes it 4,
        // and an id match in partyIds, checked afterwards, makes it 6 and takes precedence.
        byte labelMode;
        labelMode = this.labelMode;
        Friend friend;
        if (Player.partyList.size() > 0) {
            for (int i = 0; i < Player.partyList.size(); ++i) {
                if ((friend = (Friend) Player.partyList.elementAt(i)).name.compareTo(this.name) == 0) {
                    labelMode = 4;
                    break;
                }
            }
        }


        if (Player.partyIds.length > 0) {
            for (int i = 0; i < Player.partyIds.length; ++i) {
                if (this.playerId == Player.partyIds[i]) {
                    labelMode = 6;
                }
            }
        }

        if (this.isMoving()) {
            if (this.state == 4) {
                if (!this.hasWeapon) {
                    g.drawImage(Enemy.shadowImage, this.screenX + 1, this.screenY, 3);
                    this.drawNameLabel(g, this.screenX, this.screenY - this.screenOffset);
                } else {
                    if (Format.platform != 4) {
                        this.drawShadow(g, this.posX);
                    }

                    // The effect frame comes from animSteps / 5 modulo frameCount, so with
                    // animSteps 12 and 2 frames it uses frame 0; the drawn height grows with
                    // stepOffset / 10.
                    g.drawRegion(BaseHandler.effectSprite.image, 0, this.animSteps / 5 % BaseHandler.effectSprite.frameCount * BaseHandler.effectSprite.cellHeight, BaseHandler.effectSprite.cellWidth, BaseHandler.effectSprite.cellHeight - 2 + this.stepOffset / 10, 0, this.posX - 4, this.posY - this.labelOffset, 36);
                }
            } else {
                this.drawFigure(g, 0);
            }
        } else {
            // A standing ship in mode 19 and state 4 draws its badge and an icon frame, mirrored
            // with transform 2 when flashType is 2, then clears labelOffset.
            if (this.mode == 19) {
                if (this.state == 4) {
                    if (this.weaponIndex >= 0) {
                        this.drawBadge(g, this.posX, 0, this.weaponIndex);
                    }

                    IconImage icon;
                    if ((icon = Flags.getIcon(this.iconKey, Flags.fallbackKey, (short) 1000)) != null && icon.image != null) {
                        if (this.frameH <= 0 || this.frameW <= 0) {
                            this.frameW = ImageLoader.heightOf(icon.image.handle) / this.animRow;
                            this.frameH = ImageLoader.widthOf(icon.image.handle);
                        }
                        g.drawRegion(icon.image, 0, this.frames[this.state][this.animSteps] * this.frameW, this.frameH, this.frameW, this.flashType == 2 ? 2 : 0, this.posX, this.posY - this.labelOffset, 33);
                    }
                }

                this.labelOffset = 0;
            }

            if (this.state != 4) {
                this.drawSprite(g);
            }
        }

        this.renderLabel(g, labelMode, 0);
    }

    /**
     * Same drawing path as render, except that the weaponless moving figure gets no name label
     * here and the moving figure is drawn with effects.
     */
    @Override
    public final void renderWithEffects(Painter g) {
        if (!this.visible) {
            return;
        }

        byte labelMode;
        labelMode = this.labelMode;
        Friend friend;
        if (Player.partyList.size() > 0) {
            for (int i = 0; i < Player.partyList.size(); ++i) {
                if ((friend = (Friend) Player.partyList.elementAt(i)).name.compareTo(this.name) == 0) {
                    labelMode = 4;
                    break;
                }
            }
        }

        if (Player.partyIds.length > 0) {
            for (int i = 0; i < Player.partyIds.length; ++i) {
                if (this.playerId == Player.partyIds[i]) {
                    labelMode = 6;
                }
            }
        }

        if (this.isMoving()) {
            if (this.state == 4) {
                if (!this.hasWeapon) {
                    g.drawImage(Enemy.shadowImage, this.screenX + 1, this.screenY, 3);
                } else {
                    if (Format.platform != 4) {
                        this.drawShadow(g, this.posX);
                    }

                    g.drawRegion(BaseHandler.effectSprite.image, 0, this.animSteps / 5 % BaseHandler.effectSprite.frameCount * BaseHandler.effectSprite.cellHeight, BaseHandler.effectSprite.cellWidth, BaseHandler.effectSprite.cellHeight - 2 + this.stepOffset / 10, 0, this.posX - 4, this.posY - this.labelOffset, 36);
                }
            } else {
                this.drawFigureWithEffects(g, 0);
            }
        } else {
            if (this.mode == 19) {
                if (this.state == 4) {
                    if (this.weaponIndex >= 0) {
                        this.drawBadge(g, this.posX, 0, this.weaponIndex);
                    }

                    IconImage icon;
                    if ((icon = Flags.getIcon(this.iconKey, Flags.fallbackKey, (short) 1000)) != null && icon.image != null) {
                        if (this.frameH <= 0 || this.frameW <= 0) {
                            this.frameW = ImageLoader.heightOf(icon.image.handle) / this.animRow;
                            this.frameH = ImageLoader.widthOf(icon.image.handle);
                        }
                        g.drawRegion(icon.image, 0, this.frames[this.state][this.animSteps] * this.frameW, this.frameH, this.frameW, this.flashType == 2 ? 2 : 0, this.posX, this.posY - this.labelOffset, 33);
                    }
                }

                this.labelOffset = 0;
            }

            if (this.state != 4) {
                this.drawSprite(g);
            }
        }

        this.renderLabel(g, labelMode, 0);
    }

    @Override
    public final void drawMarker(Painter g) {
        g.drawImage(Enemy.shadowImage, this.posX, this.posY, 3);
        g.drawImage(BaseHandler.markerImage, this.posX, this.posY, 33);
    }

    /**
     * Render the player sprite frame with walk animation.
     */
    private void drawSprite(Painter g) {
        // Pose 0 replaces pose 1 when an overlay exists on platform 4 or while stunned; pose and
        // animSteps are then reset to 0 if they fall outside the frame tables.
        if (this.frames == null) {
            return;
        }
        IconImage icon = Flags.getIcon(this.iconKey, Flags.fallbackKey, (short) 1000);
        int pose = this.state;

        if ((Format.platform == 4 || this.stunTimer != 0) && this.overlay != null && this.state == 1) {
            pose = 0;
        }

        if (pose > this.frames.length - 1) {
            pose = 0;
        }

        if (this.animSteps > this.frames[pose].length - 1) {
            this.animSteps = 0;
        }

        Painter p1 = g;
        Enemy y = this;
        // Every iconKey except 999 gets a ground shadow 3 pixels above posY.
        if (this.iconKey != 999) {
            p1.drawImage(BaseHandler.groundShadow, y.posX, y.posY - 3, 3);
        }

        if (icon != null && icon.image != null) {
            if (this.frameH <= 0 || this.frameW <= 0) {
                this.frameW = ImageLoader.heightOf(icon.image.handle) / this.animRow;
                this.frameH = ImageLoader.widthOf(icon.image.handle);
            }

            int drawY = this.posY - this.labelOffset;
            // When the overlay belongs to this same player, its four layers are drawn in place of
            // the ship's own frame.
            if ((Format.platform == 4 || this.stunTimer != 0) && this.overlay != null && ((Enemy) this.overlay).playerId == this.playerId) {
                this.overlay.drawBack(g);
                this.overlay.drawMiddle(g);
                this.overlay.drawFront(g);
                this.overlay.drawTop(g);
                return;
            }

            // The source row is frames[pose][animSteps] * frameW, one frameH wide, drawn
            // bottom-centred at posY - labelOffset.
            g.drawRegion(icon.image, 0, this.frames[pose][this.animSteps] * this.frameW, this.frameH, this.frameW, this.blendMode, this.posX, drawY, 33);
        }
    }

    @Override
    public final void update() {
        // In state 4 the ship only keeps moving and then runs the parent update.
        if (this.state == 4) {
            if (this.isMoving()) {
                this.stepMove();
            }

        } else {
            if (this.stunTimer != 0) {
                this.tickEffects();
                if (this.state != 5) {
                    this.advanceFrames();
                }
            }

            this.checkTimeout();
            if (Format.platform == 3) {
                this.idleWander();
            }

            Enemy y = this;
            // While hidden, every 20th game tick the code checks the time since the last sync and
            // requests this player from the server once more than 10 seconds have passed; for
            // example, 12000 ms gives 12 > 10.
            if (!this.visible && GameState.tick % 20 == 0 && (GameState.nowMillis - y.lastSyncTime) / 1000L > 10L) {
                y.lastSyncTime = GameState.nowMillis;
                NetSender.getInstance().sendPlayerRequest(y.playerId);
            }

            if (this.isMoving()) {
                this.stepMove();
            } else {
                this.setStopped(false);
                this.updateAnim();
                if (this.state != 2) {
                    this.updateIdle();
                }
            }

            // Queued moves run first-in first-out, and the next one starts only when no move is
            // pending.
            if (this.pendingMove == null && this.moveQueue.size() > 0) {
                this.pendingMove = (MonsterAi) this.moveQueue.elementAt(0);
                this.resetPath();
                this.setPath();
                this.moveQueue.removeElementAt(0);
            }

            if (this.pendingMove != null) {
                if (this.pendingMove.done) {
                    this.pendingMove = null;
                } else if (MathUtil.abs(this.posX - this.spawnX) < this.arriveRange && MathUtil.abs(this.posY - this.spawnY) < this.arriveRange) {
                    this.onArrive();
                    this.pendingMove.wander();
                }
            }

            // When the ship is not blocked and neither the spawn nor the target overlaps anything,
            // it jumps to the target, clears its offsets, and returns without running the parent
            // update.
            if (!Enemy.isBlocked(this) && !Enemy.overlaps(this.spawnX, this.spawnY, this.frameH, this.frameW) && !Enemy.overlaps(this.targetX, this.targetY, this.frameH, this.frameW)) {
                this.spawnX = this.targetX;
                this.spawnY = this.targetY;
                this.posX = this.spawnX;
                this.posY = this.spawnY;
                this.offsetX = 0;
                this.offsetY = 0;
                if (this.state != 4) {
                    this.state = 0;
                }

                return;
            }

            // Otherwise a new route from the offset position is requested, but only when not
            // stunned and not in state 2.
            if (this.stunTimer == 0 && this.state != 2) {
                this.clearPath();
                this.setRoute(GameState.world.findRoute(this.posX + this.offsetX, this.posY + this.offsetY));
            }
        }

        super.update();
    }

    @Override
    public final void setSelectAction() {
        // Style 2 opens the menu; otherwise selectedSkill 0, 1 or 2 picks the action, and any
        // other value does nothing.
        if (this.style == 2) {
            this.openMenu();
        } else if (selectedSkill == 0) {
            this.chooseStand();
        } else if (selectedSkill == 1) {
            this.openDialog(Strings.primaryActionText, true);
        } else if (selectedSkill == 2) {
            this.openDialog(Strings.secondaryActionText, true);
        }

    }

    @Override
    public final void onBack() {
        // Input is unlocked in both branches; the current game screen is cancelled only while it
        // shows this ship.
        if (GameScreen.current.isVisible(this)) {
            GameState.inputLocked = false;
            GameScreen.current.cancel();
        } else {
            GameState.inputLocked = false;
        }

    }

    @Override
    public final void onKey(int key) {
        // Keys go to the current game screen while it shows this ship and the world is not empty;
        // otherwise only key 2 acts, by running the select action.
        if (GameScreen.current.isVisible(this) && !GameState.world.isEmpty()) {
            GameScreen.current.handleKey(key);
        } else {
            if (key == 2) {
                this.setSelectAction();
            }

        }
    }
}
