/*
 * Models and draws a ship actor with its own animation and movement. The constructor uses the
 * spawn point as position, last position and home. setState picks a column count and animation
 * table, and zeroes frameHeight so drawSprite remeasures frames from the sprite sheet. render and
 * renderAlt choose an overlay and a drawing path from the flying flag, animRow and state. update
 * runs once per tick: it steps movement and a queue of behaviours and puts a stuck ship back at
 * home before handing over to super.update, while handleAction, onRelease and onKey route input
 * either to the hero or to the ship's own talk and cancel actions.
 */
package game3;

public final class Ship extends Companion {

    /**
     * Collision size and frame height depend on the platform: 4 by 3 with 100-pixel frames on
     * platform 4, otherwise 7 by 7 with 26-pixel frames. The spawn point also becomes the last and
     * home positions that update uses for arrival and recovery. The animation starts at a random
     * index below idleFrames.length.
     */
    public Ship(short id, byte kind, String name, int x, int y) {
        new ObjectList("Other_Player.vecEffShip");
        this.frameWidth = 52;
        if (Config.platform == 4) {
            this.setSize(4, 3);
            this.frameHeight = 100;
        } else {
            this.setSize(7, 7);
            this.frameHeight = 26;
        }

        this.kind = kind;
        this.playerName = name;
        this.playerId = id;
        this.posX = x;
        this.posY = y;
        this.lastX = x;
        this.lastY = y;
        this.homeX = x;
        this.homeY = y;
        this.pathIndex = 0;
        this.animFrame = MathUtil.randomBelow(idleFrames.length);
        this.animRow = 0;
        this.overlayType = 5;
        this.initStats();
    }

    /**
     * Setting frameHeight to 0 makes drawSprite recompute frame width and height from the next
     * loaded sheet, using the columns chosen here; for example, a 364-pixel sheet with 7 columns
     * gives 52-pixel frames. Unknown states fall back to 5 columns, and state 19 also resets
     * chargeLevel.
     */
    public final void setState(byte state) {
        this.frameHeight = 0;
        this.state = state;
        switch (state) {
            case 0:
                this.columns = 5;
                this.animTable = AnimationTable.idle;
                break;
            case 1:
                this.columns = 7;
                this.animTable = AnimationTable.walk;
                break;
            case 2:
                this.columns = 8;
                this.animTable = AnimationTable.attack;
                break;
            case 4:
                this.columns = 7;
                this.animTable = AnimationTable.cast;
                break;
            case 13:
                this.columns = 9;
                this.animTable = UnitSpawn.walkFrames;
                break;
            case 19:
                this.columns = 2;
                this.animTable = AnimationTable.sit;
                this.chargeLevel = 0;
                break;
            default:
                this.columns = 5;
                this.animTable = AnimationTable.fallback;
        }

    }

    /**
     * The overlay starts at overlayType. It becomes 4 when a party member's name equals playerName
     * and 6 when playerId is in Player.targetIds. The target check runs second, so it wins over
     * party membership.
     */
    public final void render(Graphics2 g) {
        if (this.visible) {
            byte overlay = this.overlayType;

            int i;
            Friend friend;
            if (Player.party.size() > 0) {
                for(i = 0; i < Player.party.size(); ++i) {
                    if ((friend = (Friend) Player.party.get(i)).name.compareTo(this.playerName) == 0) {
                        overlay = 4;
                        break;
                    }
                }
            }

            if (Player.targetIds.length > 0) {
                for(i = 0; i < Player.targetIds.length; ++i) {
                    if (this.playerId == Player.targetIds[i]) {
                        overlay = 6;
                    }
                }
            }

            // Flying with animRow 4 draws either a shadow and the name at the anchor or, when
            // there is an effect, the effect sheet, whose frame advances once every 5 animFrame
            // steps. Flying in any other row draws layer 0.
            if (this.isFlying()) {
                if (this.animRow == 4) {
                    if (!this.hasEffect) {
                        g.draw(shadow, this.anchorX + 1, this.anchorY, 3);
                        this.drawName(g, this.anchorX, this.anchorY - this.labelOffset);
                    } else {
                        if (Config.platform != 4) {
                            this.drawHeader(g, this.posX);
                        }

                        g.draw(Widget.effectSheet.image, 0, this.animFrame / 5 % Widget.effectSheet.frameCount * Widget.effectSheet.frameWidth, Widget.effectSheet.frameHeight, Widget.effectSheet.frameWidth - 2 + this.shakeOffset / 10, 0, this.posX - 4, this.posY - this.liftOffset, 36);
                    }
                } else {
                    this.drawLayer(g, 0);
                }
            } else {
                Frame frame;
                // State 19 with animRow 4 draws the charge bar and the frame. liftOffset is reset
                // in state 19 in every case.
                if (this.state == 19) {
                    if (this.animRow == 4) {
                        if (this.chargeLevel >= 0) {
                            this.drawCharge(g, this.posX, 0, this.chargeLevel);
                        }

                        if ((frame = Animator.loadFrame(this.iconId, Animator.defaultPack, (short)1000)) != null && frame.image != null) {
                            g.draw(frame.image, 0, this.animTable[this.animRow][this.animFrame] * this.frameWidth, this.frameHeight, this.frameWidth, this.flipMode == 2 ? 2 : 0, this.posX, this.posY - this.liftOffset, 33);
                        }
                    }

                    this.liftOffset = 0;
                }

                if (this.animRow != 4) {
                    this.drawSprite(g);
                }
            }

            this.drawOverlay(g, overlay, 0);
        }
    }

    /**
     * Makes the same overlay and drawing choices as render, except that the flying shadow is drawn
     * without the name and drawLayerAlt replaces drawLayer.
     */
    public final void renderAlt(Graphics2 g) {
        if (this.visible) {
            byte overlay = this.overlayType;

            int i;
            Friend friend;
            if (Player.party.size() > 0) {
                for(i = 0; i < Player.party.size(); ++i) {
                    if ((friend = (Friend) Player.party.get(i)).name.compareTo(this.playerName) == 0) {
                        overlay = 4;
                        break;
                    }
                }
            }

            if (Player.targetIds.length > 0) {
                for(i = 0; i < Player.targetIds.length; ++i) {
                    if (this.playerId == Player.targetIds[i]) {
                        overlay = 6;
                    }
                }
            }

            Frame frame;
            if (this.isFlying()) {
                if (this.animRow == 4) {
                    if (!this.hasEffect) {
                        g.draw(shadow, this.anchorX + 1, this.anchorY, 3);
                    } else {
                        if (Config.platform != 4) {
                            this.drawHeader(g, this.posX);
                        }

                        g.draw(Widget.effectSheet.image, 0, this.animFrame / 5 % Widget.effectSheet.frameCount * Widget.effectSheet.frameWidth, Widget.effectSheet.frameHeight, Widget.effectSheet.frameWidth - 2 + this.shakeOffset / 10, 0, this.posX - 4, this.posY - this.liftOffset, 36);
                    }
                } else {
                    this.drawLayerAlt(g, 0);
                }
            } else {
                if (this.state == 19) {
                    if (this.animRow == 4) {
                        if (this.chargeLevel >= 0) {
                            this.drawCharge(g, this.posX, 0, this.chargeLevel);
                        }

                        if ((frame = Animator.loadFrame(this.iconId, Animator.defaultPack, (short)1000)) != null && frame.image != null) {
                            g.draw(frame.image, 0, this.animTable[this.animRow][this.animFrame] * this.frameWidth, this.frameHeight, this.frameWidth, this.flipMode == 2 ? 2 : 0, this.posX, this.posY - this.liftOffset, 33);
                        }
                    }

                    this.liftOffset = 0;
                }

                if (this.animRow != 4) {
                    this.drawSprite(g);
                }
            }

            this.drawOverlay(g, overlay, 0);
        }
    }

    public final void drawMarker(Graphics2 g) {
        g.draw(shadow, this.posX, this.posY, 3);
        g.draw(Widget.shadowImage, this.posX, this.posY, 33);
    }

    /**
     * Draws the current animation frame, skipping the marker when iconId is 999.
     */
    private void drawSprite(Graphics2 g) {
        if (this.animTable != null) {
            Frame frame = Animator.loadFrame(this.iconId, Animator.defaultPack, (short) 1000);
            if (this.iconId != 999) {
                g.draw(Widget.markerImage, this.posX, this.posY - 3, 3);
            }

            // On platform 4, or when controlled, with a partner present, walking row 1 is shown as
            // row 0. Row and frame are then clamped, so an out-of-range value shows the first row
            // or frame instead of indexing past the table.
            int row = this.animRow;
            if ((Config.platform == 4 || this.controlled != 0) && this.partner != null && this.animRow == 1) {
                row = 0;
            }

            if (row > this.animTable.length - 1) {
                row = 0;
            }

            if (this.animFrame > this.animTable[row].length - 1) {
                this.animFrame = 0;
            }

            if (frame != null && frame.image != null) {
                // frame size is taken from the sprite sheet when not known yet
                if (this.frameHeight <= 0 || this.frameWidth <= 0) {
                    this.frameWidth = ImageLoader.width(frame.image.data) / this.columns;
                    this.frameHeight = ImageLoader.height(frame.image.data);
                }

                int mapY = this.posY - this.liftOffset;
                // When the partner carries the same playerId, the partner's sprite, shadow, tag
                // and name are drawn in place of this ship's frame.
                if ((Config.platform == 4 || this.controlled != 0) && this.partner != null && ((Actor)this.partner).playerId == this.playerId) {
                    this.partner.drawSprite(g);
                    this.partner.drawShadow(g);
                    this.partner.drawTag(g);
                    this.partner.drawName(g);
                } else {
                    g.draw(frame.image, 0, this.animTable[row][this.animFrame] * this.frameWidth, this.frameHeight, this.frameWidth, this.tint, this.posX, mapY, 33);
                }
            }
        }
    }

    /**
     * animRow 4 only steps flight. Every other row runs the full update below and then
     * super.update, unless the stuck recovery returns first.
     */
    public final void update() {
        if (this.animRow == 4) {
            if (this.isFlying()) {
                this.updateFlying();
            }
        } else {
            if (this.controlled != 0) {
                this.updateState();
                if (this.animRow != 5) {
                    this.updateTimers();
                }
            }

            this.checkTimeout();
            if (Config.platform == 3) {
                this.updateIdle();
            }

            // While the ship is hidden, a ping is sent at most on every 20th tick, and only when
            // (Game.now - lastPingTime) / 1000 exceeds 10. A gap of 10999 gives 10 and waits,
            // while 11000 gives 11 and sends a ping.
            if (!this.visible && Game.tickCount % 20 == 0 &&
                    (Game.now - this.lastPingTime) / 1000L > 10L) {
                this.lastPingTime = Game.now;
                Network.getInstance().sendPing(this.playerId);
            }

            if (this.isFlying()) {
                this.updateFlying();
            } else {
                this.updateMovement(false);
                this.updatePathing();
                if (this.animRow != 2) {
                    this.updateTarget();
                }
            }

            // The head of the queue is read, prepared and started before it is removed. Only one
            // behaviour runs at a time, and the next waits until this one is cleared.
            if (this.behavior == null && this.behaviorQueue.size() > 0) {
                this.behavior = (MobBehavior)this.behaviorQueue.get(0);
                this.prepareBehavior();
                this.startBehavior();
                this.behaviorQueue.removeAt(0);
            }

            // A finished behaviour is dropped. Otherwise, once the ship is within arriveDist of
            // lastX and lastY on both axes, onArrived runs and the behaviour idles.
            if (this.behavior != null) {
                if (this.behavior.done) {
                    this.behavior = null;
                } else if (MathUtil.abs(this.posX - this.lastX) < this.arriveDist && MathUtil.abs(this.posY - this.lastY) < this.arriveDist) {
                    this.onArrived();
                    this.behavior.idle();
                }
            }

            // Recovery runs only when the current spot, the last position and home are all
            // reported not free. It resets the offsets and, unless animRow is 4, the animation
            // row, then returns without calling super.update.
            if (!Actor.isFree(this) && !Actor.isFree(this.lastX, this.lastY, this.frameWidth, this.frameHeight) && !Actor.isFree(this.homeX, this.homeY, this.frameWidth, this.frameHeight)) {
                // stuck: snap back to the home position
                this.lastX = this.homeX;
                this.lastY = this.homeY;
                this.posX = this.lastX;
                this.posY = this.lastY;
                this.offsetX = 0;
                this.offsetY = this.offsetX;
                if (this.animRow != 4) {
                    this.animRow = 0;
                }
                return;
            } else if (this.controlled == 0 && this.animRow != 2) {
                this.updatePath();
                super.setTileCost(Game.map.tileCost(this.posX + this.offsetX, this.posY + this.offsetY));
            }
        }

        super.update();
    }

    /**
     * Kind 2 cancels. Otherwise actionState 0 starts talk, 1 shows the greeting, 2 shows the
     * farewell, and any other value does nothing.
     */
    public final void handleAction() {
        if (this.kind == 2) {
            this.onCancel();
        } else if (this.actionState == 0) {
            this.onTalk();
        } else if (this.actionState == 1) {
            this.showMessage(Strings.greeting, true);
        } else if (this.actionState == 2) {
            this.showMessage(Strings.farewell, true);
        }

    }

    /**
     * Input is unlocked in both cases; the hero is released only when it reports this ship as
     * displayable.
     */
    public final void onRelease() {
        if (GameWorldScreen.hero.isDisplayable(this)) {
            Game.inputLocked = false;
            GameWorldScreen.hero.release();
        } else {
            Game.inputLocked = false;
        }
    }

    /**
     * Keys go to the hero while it displays this ship and the map is not busy. Otherwise only
     * button 2 acts, through handleAction.
     */
    public final void onKey(int btn) {
        if (GameWorldScreen.hero.isDisplayable(this) && !Game.map.isBusy()) {
            GameWorldScreen.hero.handleKey(btn);
        } else if (btn == 2) {
            this.handleAction();
        }
    }
}
