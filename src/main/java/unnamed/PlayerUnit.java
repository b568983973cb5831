/*
 * Draws and drives another player on the map. The constructor sets size, ids and the spawn point,
 * and setType picks the animation table and frame count. paint and paintOverlay first choose a
 * badge from party membership, then draw according to busy state and animRow. update runs
 * animation, pings the server about units that are not visible, feeds queued MonsterAI tasks one
 * at a time, and either keeps the unit moving or snaps it back to its start position.
 */
package unnamed;

public final class PlayerUnit extends Unit {
    public PlayerUnit(short playerId, byte group, String nickname, int x, int y) {
        new ObjectList("Other_Player.vecEffShip");

        this.frameHeight = 52;
        // Screen mode 4 uses a 4x3 size and 100-px frames; every other mode uses 7x7 and 26-px
        // frames.
        if (Config.screenMode == 4) {
            this.setSize(4, 3);
            this.frameWidth = 100;
        } else {
            this.setSize(7, 7);
            this.frameWidth = 26;
        }

        this.group = group;
        this.nickname = nickname;
        this.playerId = playerId;
        this.posX = x;
        this.posY = y;
        // The safe point and the start point both begin at the spawn point; update returns the
        // unit to the start point when none of its blocking checks hold.
        this.safeX = x;
        this.safeY = y;
        this.startX = x;
        this.startY = y;
        this.sinceMoveStart = 0;
        this.frameIndex = MathUtil.randomBelow(frameTable.length);
        this.animRow = 0;
        this.badgeType = (byte)5;
        this.refreshSprite();
    }

    public final void setType(byte type) {
        // Zeroing the width makes paintBody recompute the frame size from the image on its next
        // draw.
        this.frameWidth = 0;
        this.type = type;
        switch(type) {
            case 0:
                this.frameCount = 5;
                this.frames = AnimationTable.stand;
                return;
            case 1:
                this.frameCount = 7;
                this.frames = AnimationTable.walk;
                return;
            case 2:
                this.frameCount = 8;
                this.frames = AnimationTable.attack;
                return;
            case 4:
                this.frameCount = 7;
                this.frames = AnimationTable.hurt;
                return;
            case 13:
                this.frameCount = 9;
                this.frames = MonsterSprite.walkFrames;
                return;
            case 19:
                this.frameCount = 2;
                this.frames = AnimationTable.cast;
                // The cast type also resets selectedSlot to 0, which paint uses to draw a slot
                // while animRow is 4.
                this.selectedSlot = 0;
                return;
            default:
                // Any type not listed falls back to the idle table with 5 frames.
                this.frameCount = 5;
                this.frames = AnimationTable.idle;
                return;
        }
    }

    public final void paint(ScreenGraphics g) {
        if(!this.visible) return;

        // party members and listed ids get their own badge
        byte badge = this.badgeType;
        ActorTemplate member;
        if(LocalPlayer.party.size() > 0) {
            for(int i = 0; i < LocalPlayer.party.size(); ++i) {
                if((member = (ActorTemplate)LocalPlayer.party.get(i)).name.compareTo(this.nickname) == 0) {
                    badge = 4;
                    break;
                }
            }
        }

        // A playerId match gives badge 6. This is checked after the name match, so it wins when
        // both apply.
        if(LocalPlayer.partyIds.length > 0) {
            for(int i = 0; i < LocalPlayer.partyIds.length; ++i) {
                if(this.playerId == LocalPlayer.partyIds[i]) {
                    badge = 6;
                }
            }
        }

        // While busy, animRow 4 either draws the shadow and body at the label position or, with
        // the menu open, draws an effect-strip frame. The strip row is frameIndex / 5 %
        // frameCount, so frameIndex 12 with 4 strip frames gives row 2. The drawn height is
        // frameHeight - 2 + bobPhase / 10.
        if(this.isBusy()) {
            if(this.animRow != 4) {
                this.paintFrame(g, 0);
            } else {
                if(!this.menuOpen) {
                    g.drawImage(Actor.shadow, this.labelX + 1, this.labelY, 3);
                    this.drawBodyAt(g, this.labelX, this.labelY - this.labelOffset);
                } else {
                    if(Config.screenMode != 4) this.drawBackdrop(g, this.posX);
                    g.drawRegion(BaseHandler.effectStrip.image, 0, this.frameIndex / 5 % BaseHandler.effectStrip.frameCount * BaseHandler.effectStrip.frameHeight, BaseHandler.effectStrip.frameWidth, BaseHandler.effectStrip.frameHeight - 2 + this.bobPhase / 10, 0, this.posX - 4,
                            this.posY - this.nameOffset, 36);
                }
            }
        } else {
            // Type 19 with animRow 4 draws the slot and the cast frame itself. nameOffset is then
            // cleared for every type-19 draw.
            if(this.type == 19) {
                if(this.animRow == 4) {
                    if(this.selectedSlot >= 0) {
                        this.drawSlot(g, this.posX, 0, this.selectedSlot);
                    }

                    ImageRef ref;
                    if((ref = ImageCache.get(this.imageId, ImageCache.defaultSet, (short) 1000)) != null && ref.image != null) {
                        g.drawRegion(ref.image, 0, this.frames[this.animRow][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.flipState == 2?2:0, this.posX, this.posY - this.nameOffset, 33);
                    }
                }

                this.nameOffset = 0;
            }

            // animRow 4 never reaches paintBody here; its drawing is handled above.
            if(this.animRow != 4) {
                this.paintBody(g);
            }
        }

        this.drawLabel(g, badge, 0);
    }

    /**
     * Same badge choice and branches as paint, but busy units use paintFrameOverlay, and the
     * non-menu animRow 4 case draws only the shadow.
     */
    public final void paintOverlay(ScreenGraphics g) {
        if(!this.visible) return;

        byte badge = this.badgeType;
        ActorTemplate member;
        if(LocalPlayer.party.size() > 0) {
            for(int i = 0; i < LocalPlayer.party.size(); ++i) {
                if((member = (ActorTemplate)LocalPlayer.party.get(i)).name.compareTo(this.nickname) == 0) {
                    badge = 4;
                    break;
                }
            }
        }

        if(LocalPlayer.partyIds.length > 0) {
            for(int i = 0; i < LocalPlayer.partyIds.length; ++i) {
                if(this.playerId == LocalPlayer.partyIds[i]) {
                    badge = 6;
                }
            }
        }

        if(this.isBusy()) {
            if(this.animRow != 4) {
                this.paintFrameOverlay(g, 0);
            } else {
                if(!this.menuOpen) {
                    g.drawImage(Actor.shadow, this.labelX + 1, this.labelY, 3);
                } else {
                    if(Config.screenMode != 4) this.drawBackdrop(g, this.posX);
                    g.drawRegion(BaseHandler.effectStrip.image, 0, this.frameIndex / 5 % BaseHandler.effectStrip.frameCount * BaseHandler.effectStrip.frameHeight, BaseHandler.effectStrip.frameWidth, BaseHandler.effectStrip.frameHeight - 2 + this.bobPhase / 10, 0, this.posX - 4,
                            this.posY - this.nameOffset, 36);
                }
            }
        } else {
            if(this.type == 19) {
                if(this.animRow == 4) {
                    if(this.selectedSlot >= 0) {
                        this.drawSlot(g, this.posX, 0, this.selectedSlot);
                    }

                    ImageRef ref;
                    if((ref = ImageCache.get(this.imageId, ImageCache.defaultSet, (short) 1000)) != null && ref.image != null) {
                        g.drawRegion(ref.image, 0, this.frames[this.animRow][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.flipState == 2?2:0, this.posX, this.posY - this.nameOffset, 33);
                    }
                }

                this.nameOffset = 0;
            }

            if(this.animRow != 4) {
                this.paintBody(g);
            }
        }

        this.drawLabel(g, badge, 0);
    }

    public final void paintShadow(ScreenGraphics g) {
        g.drawImage(Actor.shadow, this.posX, this.posY, 3);
        // Anchor 33 places the marker on its bottom edge at the unit's position, while anchor 3
        // centers the shadow there.
        g.drawImage(BaseHandler.marker, this.posX, this.posY, 33);
    }

    private void paintBody(ScreenGraphics g) {
        if(this.frames == null) return;

        ImageRef ref = ImageCache.get(this.imageId, ImageCache.defaultSet, (short) 1000);
        int row = this.animRow;
        // A mounted unit in its walk row (1) uses the stand row (0) instead.
        if((Config.screenMode == 4 || this.mountTimer != 0) && this.rider != null && this.animRow == 1) {
            row = 0;
        }

        // Out-of-range rows and frames reset to 0, so a table change from setType cannot index
        // past its end.
        if(row > this.frames.length - 1) row = 0;

        if(this.frameIndex > this.frames[row].length - 1) this.frameIndex = 0;

        ScreenGraphics target = g;
        Actor self = this;
        // The base image is drawn for every imageId except 999.
        if(this.imageId != 999) {
            target.drawImage(BaseHandler.baseImage, self.posX, self.posY - 3, 3);
        }

        if(ref != null && ref.image != null) {
            if(this.frameWidth <= 0 || this.frameHeight <= 0) {
                // Derives the frame size from the sheet: a 364-px-high image with 7 frames gives
                // 52-px frames, and the frame width is the full image width.
                this.frameHeight = GameImage.height(ref.image.raw) / this.frameCount;
                this.frameWidth = GameImage.width(ref.image.raw);
            }

            int drawY = this.posY - this.nameOffset;
            // while mounted, the rider draws the combined sprite
            if((Config.screenMode == 4 || this.mountTimer != 0) && this.rider != null && ((Actor) this.rider).playerId == this.playerId) {
                this.rider.paintBody(g);
                this.rider.paintDetails(g);
                this.rider.paintHead(g);
                this.rider.paintFace(g);
                return;
            }

            g.drawRegion(ref.image, 0, this.frames[row][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.flipValue, this.posX, drawY, 33);
        }
    }

    public final void update() {
        // animRow 4 only runs updateAction while busy, then falls through to the base update.
        if(this.animRow == 4) {
            if(this.isBusy()) this.updateAction();
        } else {
            // Mount effects run while mountTimer is set; the timers are skipped in animRow 5.
            if(this.mountTimer != 0) {
                this.updateEffects();
                if(this.animRow != 5) {
                    this.updateTimers();
                }
            }

            this.updateAnimation();
            if(Config.screenMode == 3) {
                this.updateFrame();
            }

            Actor self = this;
            // For a unit that is not visible, this checks every 20th game frame and pings the
            // server if more than 10 s have passed since lastSync. The difference is in
            // milliseconds, hence the division by 1000.
            if(!this.visible && Game.frame % 20 == 0 && (Game.now - self.lastSync) / 1000L > 10L) {
                self.lastSync = Game.now;
                Messenger.getInstance().sendPing(self.playerId);
            }

            if(this.isBusy()) this.updateAction();
            else {
                this.setMoving(false);
                this.updateState();
                if(this.animRow != 2) this.updatePath();
            }

            // Takes the next queued task only when none is active, clears the old route before
            // starting it, and removes it from the queue afterwards.
            if(this.monsterAi == null && this.taskQueue.size() > 0) {
                this.monsterAi = (MonsterAI)this.taskQueue.get(0);
                this.clearRoute();
                this.beginTask();
                this.taskQueue.remove(0);
            }

            if(this.monsterAi != null) {
                if(this.monsterAi.done) {
                    this.monsterAi = null;
                } else if(MathUtil.abs(this.posX - this.safeX) < this.arriveRange && MathUtil.abs(this.posY - this.safeY) < this.arriveRange) {
                    this.prepareTask();
                    this.monsterAi.chooseMove();
                }
            }

            // If any blocking check holds, walking continues toward the next tile, unless the unit
            // is mounted or in animRow 2. If none holds, the unit snaps back to its start point
            // with movement cleared, and returns before the base update runs.
            if(Actor.blocked(this) || Actor.overlaps(this.safeX, this.safeY, this.frameWidth, this.frameHeight) || Actor.overlaps(this.startX, this.startY, this.frameWidth, this.frameHeight)) {
                if(this.mountTimer == 0 && this.animRow != 2) {
                    this.updateTarget();
                    this.setTile(Game.map.tileAt(this.posX + this.moveDx, this.posY + this.moveDy));
                }
            } else {
                this.safeX = this.startX;
                this.safeY = this.startY;
                this.posX = this.safeX;
                this.posY = this.safeY;
                this.moveDx = 0;
                this.moveDy = 0;
                if(this.animRow != 4) {
                    this.animRow = 0;
                }
                return;
            }
        }

        super.update();
    }

    public final void onSelect() {
        // Group 2 opens the menu. Other groups act by actionState: 0 shows a prompt, 1 and 2 show
        // fixed dialogs, and any other value does nothing.
        if(this.group == 2) {
            this.openMenu();
        } else {
            if(this.actionState == 0) this.showPrompt();
            else if(this.actionState == 1) this.showDialog(Strings.actionStateOneText, true);
            else if(this.actionState == 2) this.showDialog(Strings.actionStateTwoText, true);
        }
    }

    public final void onBack() {
        // Game.busy is cleared either way; the selection is cleared only when playerData holds
        // this unit.
        if(GameWorldScreen.playerData.contains(this)) {
            Game.busy = false;
            GameWorldScreen.playerData.clearSelection();
        } else {
            Game.busy = false;
        }
    }

    public final void onKey(int key) {
        // Keys go to playerData while it holds this unit and the map is not ready; otherwise key 2
        // acts as a selection.
        if(GameWorldScreen.playerData.contains(this) && !Game.map.isReady()) {
            GameWorldScreen.playerData.handleKey(key);
        } else {
            if(key == 2) this.onSelect();
        }
    }
}
