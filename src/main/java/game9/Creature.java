/*
 * Draws a map creature as an animated sprite strip or via drawCorpse, with optional shadow,
 * floating text, a target flag, an effect overlay and a name bar with icons, and routes a use
 * action by kind. The static frameTable maps typeId to effect placement. findFrameIndex caches the
 * matching row in spriteIndex, which draw reads, so it must run again after typeId or effect
 * change. setState fixes typeId, frame count and the per-type crop offsets that drawIcon uses.
 * tick advances movement and, on platform 4, the bobOffset that draw subtracts (divided by 10)
 * from the shadow and text y and adds to the sprite region height.
 */
package game9;

public final class Creature extends Actor {

    /**
     * Effect placement per type id: {typeId, xOffset, yOffset, effectRow, bobAmplitude}.
     */
    private static int[][] frameTable;
    /**
     * Selects draw and use branches: 0x01 and 0x62 get a shadow, 0x63 shows formatted text and no
     * name bar, 0x62 shows the target's flag and no name bar, and only 0x01 draws an icon.
     */
    public byte kind = 0;
    /**
     * 1 calls drawCorpse, 0 draws the animated strip; any other value draws neither.
     */
    private byte drawMode;
    /**
     * Per-instance phase added to the tick in every frame formula, so instances of one type show
     * different frames on the same tick.
     */
    private byte animPhase;
    /**
     * Ticks per animation frame; setState resets it to 7, and only type 0x42 raises it to 12.
     */
    private int animSpeed = 7;
    /**
     * frameOffset is the source y and offsetX the source x shift of drawIcon's crop; only setState
     * changes them.
     */
    private int frameOffset = 0;
    private int offsetX = 0;
    /**
     * Row of frameTable found by findFrameIndex; stays 0, the first row, until a typeId matches.
     */
    private int spriteIndex;
    /**
     * Tick of the last flag frame change; paired with currentFrame to pace the multi-frame flag in
     * draw.
     */
    private int lastAnimTick = 0;
    private int currentFrame = 0;

    static {
        // Registers the class, then builds the table; after clears nulls it, cinitclone must run
        // again before draw shows an effect or findFrameIndex runs.
        Static.regClass(74);
        cinitclone();
    }

    public static void cinitclone() {
        // findFrameIndex searches column 0 linearly and stops at the first hit, so a typeId listed
        // twice would only use its first row; rows with bob amplitude 0, such as typeId 27, keep
        // the effect still.
        frameTable = new int[][]{
                {1,  8,  -19, 0, 1},
                {2,  2,  -24, 1, 1},
                {3,  8,  -21, 1, 1},
                {36, 10, -22, 3, 1},
                {35, -10, -23, 4, 1},
                {34, 5,  -20, 0, 1},
                {33, -1, -22, 1, 1},
                {32, -7, -25, 1, 1},
                {29, 6,  -19, 3, 1},
                {28, 8,  -24, 4, 1},
                {27, -8, -17, 2, 0},
                {22, 4,  -25, 0, 1},
                {21, 10, -20, 1, 1},
                {20, 8,  -22, 1, 1},
                {19, -8, -12, 2, 0},
                {18, 8,  -20, 0, 1},
                {17, 0,  -10, 2, 0},
                {16, 8,  -24, 3, 1},
                {15, -8, -17, 2, 0},
                {14, 10, -21, 4, 1},
                {13, -12, -17, 2, 0},
                {12, 10, -25, 1, 1},
                {11, -2, -23, 1, 1},
                {10, -8, -17, 2, 0},
                {9,  -2, -19, 1, 1},
                {37, 7,  -27, 3, 1},
                {38, 4,  -25, 4, 1},
                {39, 6,  -27, 1, 1},
                {60, 16, -10, 2, 0},
                {59, 6,  -22, 0, 1},
                {58, 6,  -22, 3, 1}
        };
    }

    /**
     * Starts at hp 0, category 2 and layer 5; init() runs last, after every field here is set.
     */
    public Creature(String name, String extra, short typeId, short posX, short posY,
                    byte width, byte height, byte drawMode) {
        this.name = name;
        this.label = extra;
        this.actorId = typeId;
        this.posX = posX;
        this.posY = posY;
        this.category = 2;
        this.drawMode = drawMode;
        this.maxHp = 100;
        this.maxMp = 100;
        this.hp = 0;
        this.stance = 0;
        // Marks the width by height footprint at the position as seen on the shared map.
        GameState.map.markSeen(posX, posY, width, height);
        // Random phase so creatures created together do not animate in step.
        this.animPhase = (byte) MathUtil.randomBelow(7);
        this.layer = 5;
        this.bobSpeed = 4;
        init();
    }

    /**
     * Only animSpeed is reset; offsetX and frameOffset keep earlier values for types without a
     * branch. frames must be above 0 before draw divides the strip width by it.
     */
    public final void setState(byte typeId, byte frames) {
        this.typeId = typeId;
        this.frames = frames;
        this.animSpeed = 7;

        if (this.typeId == 0x24) {
            this.frameOffset = 12;
            return;
        }

        if (this.typeId == 0x12) {
            this.frameOffset = 18;
            return;
        }

        if (this.typeId == 0x1e) {
            this.offsetX = -8;
            this.frameOffset = 3;
            return;
        }

        if (this.typeId == 0x1f) {
            this.offsetX = -10;
            this.frameOffset = 13;
            return;
        }

        // stateCode 3 is added to the shadow y in draw, moving the shadow 3 px down, and the
        // animation slows to 12 ticks per frame.
        if (this.typeId == 0x42) {
            this.stateCode = 3;
            this.animSpeed = 12;
            return;
        }

        if (this.typeId == 0x44) {
            this.frameOffset = 6;
        }
    }

    public final void draw(Painter painter) {
        if (this.kind == 0x01 || this.kind == 0x62) {
            // Anchor 3 is HCENTER|VCENTER. With updateBob keeping bobOffset between -54 and 4 from
            // a start of 0, bobOffset/10 runs from -5 to 0, so the shadow drops up to 5 px.
            painter.drawImage(Actor.shadow, this.posX + 1, this.posY - 0x03 - this.bobOffset / 0x0a + this.stateCode, 0x03);
        }

        if (this.drawMode == 0x01) {
            this.drawCorpse(painter, 0x00);
        } else if (this.drawMode == 0x00) {
            ImageRef icon;
            // Frame size is computed once, while frameH is still 0: a 96 px wide strip with 4
            // frames gives frameW 24.
            if ((icon = IconLoader.load(this.typeId, IconLoader.group, (short) 0x1388)).loader != null) {
                if (this.frameH == 0) {
                    this.frameW = ResourceLoader.widthOf(icon.loader.image) / this.frames;
                    this.frameH = ResourceLoader.heightOf(icon.loader.image);
                }

                // Frame index is (animPhase + tick/animSpeed) % frames, scaled by frameW:
                // animPhase 3, tick 70, animSpeed 7 and 4 frames give (3+10)%4 = 1, offset 24.
                // Anchor 0x21 is HCENTER|BOTTOM.
                painter.drawRegion(icon.loader, 0x00,
                        (this.animPhase + GameState.tick / this.animSpeed) % this.frames * this.frameW,
                        this.frameH, this.frameW + this.bobOffset / 0x0a, 0x00, this.posX, this.posY, 0x21);
            }

            if (this.kind == 0x63) {
                int lift = 0x00;
                // Platform 4 raises the text 3 px more.
                if (Constants.platform == 0x04) {
                    lift = 0x03;
                }

                Fonts.TextRenderer.drawText(painter, Constants.format(Constants.nameKey), this.posX,
                        this.posY - 0x16 - this.bobOffset / 0x0a - lift, 0x02);
            } else {
                ImageRef flag;
                if (this.kind == 0x62 && GameScreen.target != null
                        && (flag = ImageCache.lookup(GameScreen.target.flags)) != null && flag.loader != null) {
                    int shift = 0x00;
                    // Same phase formula as the body, so the flag moves 2 px left on every other
                    // body frame.
                    if ((this.animPhase + GameState.tick / this.animSpeed) % 0x02 == 0x01) {
                        shift = -0x02;
                    }

                    // frameCount -1 means the image is not loaded yet; load() must run before
                    // frameCount is compared.
                    if (flag.frameCount == -1) {
                        flag.load();
                    }

                    if (flag.frameCount <= 0x01) {
                        painter.drawImage(flag.loader, this.posX + shift + 0x02, this.posY - 0x34, 0x03);
                    } else {
                        // hold the last frame longer before looping
                        int delay;
                        if (this.currentFrame >= flag.frameCount - 0x01) {
                            delay = 0x0f;
                        } else {
                            delay = 0x03;
                        }

                        // The absolute difference lets the frame still advance if the tick moves
                        // backward. With 4 frames, frames 0 to 2 advance after more than 3 ticks,
                        // frame 3 after more than 15, then it wraps to 0.
                        if (MathUtil.abs(GameState.tick - this.lastAnimTick) > delay) {
                            ++this.currentFrame;
                            if (this.currentFrame >= flag.frameCount) {
                                this.currentFrame = 0x00;
                            }

                            this.lastAnimTick = GameState.tick;
                        }

                        painter.drawRegion(flag.loader, 0x00, this.currentFrame * flag.frameSize,
                                flag.frameSize, flag.frameSize, 0x00, this.posX + shift + 0x02, this.posY - 0x34, 0x03);
                    }
                }
            }

            // Effect frames come in groups of three per table row: effect 1 shows frame row*3,
            // effect 2 alternates row*3+1 and row*3+2 every 4 ticks. The y term adds 0 or the
            // row's amplitude in px. Example: typeId 36 is row 3, so effect 1 draws frame 9 at
            // posX+10, posY-25 or -24.
            if (this.effect > 0) {
                if (this.effect == 0x01) {
                    BaseHandler.effects.drawFrame(0x00 + frameTable[this.spriteIndex][0x03] * 0x03,
                            this.posX + frameTable[this.spriteIndex][0x01],
                            this.posY + frameTable[this.spriteIndex][0x02] - 0x03
                                    + (this.animPhase + GameState.tick / 0x07) % 0x02 * frameTable[this.spriteIndex][0x04],
                            0x00, 0x18, painter);
                }

                if (this.effect == 0x02) {
                    BaseHandler.effects.drawFrame(0x01 + GameState.tick / 0x04 % 0x02 + frameTable[this.spriteIndex][0x03] * 0x03,
                            this.posX + frameTable[this.spriteIndex][0x01],
                            this.posY + frameTable[this.spriteIndex][0x02] - 0x03
                                    + (this.animPhase + GameState.tick / 0x07) % 0x02 * frameTable[this.spriteIndex][0x04],
                            0x00, 0x18, painter);
                }
            }
        }

        // Name bar uses the creature's own layer, 5 unless changed elsewhere.
        if (this.kind != 0x63 && this.kind != 0x62) {
            drawLabel(painter, this.layer, 0x00);
        }
    }

    public final void drawLabel(Painter painter, byte layer, int style) {
        // Nothing is drawn while GameScreen.isBlocked(0) holds.
        if (GameScreen.isBlocked((byte) 0x00)) {
            return;
        }

        // The creature that is GameScreen.targetPlayer gets no label in style 0; style 1 still
        // draws it.
        if (GameScreen.targetPlayer != null && GameScreen.targetPlayer == this && style == 0x00) {
            return;
        }

        if (this.kind != 0x63 && this.kind != 0x62) {
            int stanceShift = 0x00;
            if (this.stance == 0x04) {
                stanceShift = 0x05;
            }

            // Example: posY 200, labelGap 4, frameW 24 and stance 4 give labelY 200-4-24-18+5 =
            // 159.
            int labelY = this.posY - this.labelGap - this.frameW - 0x12 + stanceShift;
            if (this.barWidth > 0x33) {
                // wide bar: two end caps with 40px middle pieces between them
                painter.drawRegion(BaseHandler.nameBarImage, 0x00, 0x02, 0x04, 0x0d, 0x00,
                        this.posX - this.barWidth / 0x02 + 0x02, labelY + 0x06, 0x03);
                painter.drawRegion(BaseHandler.nameBarImage, 0x2f, 0x02, 0x04, 0x0d, 0x00,
                        this.posX + this.barWidth / 0x02 - 0x02, labelY + 0x06, 0x03);
                // Example barWidth 100: (100-8)/40 = 2, so segments 0 and 1 are 40 px and segment
                // 2 is 92%40 = 12 px. Centers are left+24+segment*40, and the last center is
                // shifted so its left edge meets segment 1's right edge at left+84.
                int lastSegment = (this.barWidth - 0x08) / 0x28;
                for (int segment = 0x00; segment <= (this.barWidth - 0x08) / 0x28; segment++) {
                    if (segment == lastSegment) {
                        painter.drawRegion(BaseHandler.nameBarImage, 0x04, 0x02, (this.barWidth - 0x08) % 0x28, 0x0d, 0x00,
                                this.posX - this.barWidth / 0x02 + 0x04 + 0x14 + segment * 0x28 - 0x14
                                        + (this.barWidth - 0x08) % 0x28 / 0x02,
                                labelY + 0x06, 0x03);
                    } else {
                        painter.drawRegion(BaseHandler.nameBarImage, 0x04, 0x02, 0x28, 0x0d, 0x00,
                                this.posX - this.barWidth / 0x02 + 0x04 + 0x14 + segment * 0x28, labelY + 0x06, 0x03);
                    }
                }
            } else {
                // barWidth 51 or less always draws the fixed 51 px piece centered on posX.
                painter.drawRegion(BaseHandler.nameBarImage, 0x00, 0x02, 0x33, 0x0d, 0x00, this.posX, labelY + 0x06, 0x03);
            }

            // A shield shifts icons 10 px left; a badge takes 20 px; without a badge the x returns
            // to posX.
            int iconX = this.posX;
            if (this.shield > 0x00) {
                iconX -= 0x0a;
            }

            if (this.badgeId > -0x01) {
                this.drawStatusIcon(painter, iconX);
                iconX += 0x14;
            } else {
                iconX = this.posX;
            }

            // Shield icon shows on 12 of every 14 ticks, a short blink.
            if (this.shield > 0x00 && GameState.tick % 0x0e < 0x0c) {
                this.drawBlink(painter, iconX);
            }

            // Style 1 passes an extra 7 to drawNameTag.
            if (style == 0x01) {
                BaseHandler.drawNameTag(painter, this.name, this.posX, labelY, 0x02, layer, 0x07);
            } else {
                BaseHandler.drawNameTag(painter, this.name, this.posX, labelY, 0x02, layer);
            }

            this.drawBars(painter);
        }
    }

    public final void drawIcon(Painter painter, int x, int y, int anchor) {
        if (this.kind != 0x01) {
            return;
        }

        if (this.drawMode == 0x01) {
            // Corpse mode uses the sheet sprite 38 px lower instead of the strip.
            Actor.drawSprite(painter, sheet, sheetCol, sheetRow, x, y + 0x26, anchor);
            return;
        }

        ImageRef icon;
        if ((icon = IconLoader.load(this.typeId, IconLoader.group, (short) 0x1388)).loader != null) {
            if (this.frameH == 0x00) {
                this.frameW = ResourceLoader.widthOf(icon.loader.image) / this.frames;
                this.frameH = ResourceLoader.heightOf(icon.loader.image);
            }

            // Crop is clamped to 18 px per side. Example: frameH 30 and type 0x24 give source x
            // 15-9+0 = 6 and source y 12.
            int iconHeight = 0x12;
            int iconWidth = 0x12;
            if (0x12 > this.frameW) {
                iconHeight = this.frameW;
            }

            if (0x12 > this.frameH) {
                iconWidth = this.frameH;
            }

            painter.drawRegion(icon.loader, this.frameH / 0x02 - iconWidth / 0x02 + this.offsetX, this.frameOffset,
                    iconWidth, iconHeight, 0x00, x, y, 0x03);
        }
    }

    public final void updateBob() {
        // actorId -0x77 never bobs.
        if (this.actorId == -0x77) {
            return;
        }

        // Occasionally picks a random direction before the bounds check.
        if (MathUtil.randomBelow(0x28) == 0x00) {
            if (MathUtil.randomBelow(0x02) == 0x00) {
                this.bobSpeed = 4;
            } else {
                this.bobSpeed = -0x04;
            }
        }

        // Reverses above 0 or below -50, so each step stays within 4 px past those bounds.
        if (this.bobOffset > 0x00 && this.bobSpeed > 0x00) {
            this.bobSpeed = -0x04;
        } else if (this.bobOffset < -0x32 && this.bobSpeed < 0x00) {
            this.bobSpeed = 4;
        }

        this.bobOffset += this.bobSpeed;
    }

    /**
     * Movement runs before the frame advance, and bob only on platform 4.
     */
    public final void tick() {
        this.updateMovement();
        this.advanceFrame(this.pathNode);
        if (Constants.platform == 0x04) {
            this.updateBob();
        }

        if (GameScreen.targetPlayer != null && GameScreen.targetPlayer == this) {
            // Sends a heartbeat every 100 ticks only while this kind 0x63 creature is
            // GameScreen.targetPlayer.
            if (this.kind == 0x63 && GameState.tick % 0x64 == 0x00) {
                Network.get().sendHeartbeat();
            }
        }
    }

    public final void activate() {
        // Kind 0x62 sends the action directly when the hero's clan id equals the target's id,
        // otherwise opens ActionMenu2 for the target; with no target nothing happens. Kinds 1 and
        // 2 call interact, all others send the action.
        if (this.kind == 0x62) {
            if (GameScreen.target != null) {
                if (GameScreen.hero.clan != null && GameScreen.hero.clan.id == GameScreen.target.id) {
                    Network.get().sendAction(this.actorId);
                    return;
                }

                ActionMenu2 menu = new ActionMenu2();
                menu.setTarget(GameScreen.target);
                GameState.openMenu(menu);
            }
        } else {
            if (this.kind != 0x02 && this.kind != 0x01) {
                Network.get().sendAction(this.actorId);
                return;
            }

            this.interact();
        }
    }

    public final Widget getOwner() {
        return GameScreen.ownerWidget;
    }

    public final void onQueueEmpty() {
        // Acts once the queue holds at most one entry, then clears the pending action.
        if (GameState2.queue.size() <= 0x01) {
            this.handleEvent(0x02);
            GameState2.pendingAction = 0x00;
        }
    }

    public final void handleEvent(int event) {
        if (event == 0x02) {
            this.activate();
        }
    }

    public final int getKind() {
        return this.kind;
    }

    public final void findFrameIndex() {
        // For effect values other than 1 and 2, or no matching typeId, spriteIndex is left
        // unchanged.
        if (this.effect == 0x01 || this.effect == 0x02) {
            for (int index = 0x00; index < frameTable.length; index++) {
                if (this.typeId == frameTable[index][0x00]) {
                    this.spriteIndex = index;
                    return;
                }
            }
        }
    }

    public static void clears() {
        frameTable = null;
    }
}
