/*
 * An NPC unit that occupies its tile span on the map and starts its animation at a random phase,
 * so nearby NPCs do not animate in step. setPose picks the sprite strip and its per-sprite
 * offsets. paint draws either a portrait or the animated strip with type-specific extras (a name
 * for type 99, the target's icon for type 98, blinking markers placed from statTable), then the
 * name bar. update moves the unit and, in scene type 4, bobs it, while onAction chooses by type
 * between a Network action request, a menu and local selection. findStatRow must run once
 * blinkTimer is set so the markers use the right table row.
 */
package game8;

public final class Monster
extends Unit {
    /**
     * 1 draws a portrait through paintPortrait and 0 draws the sprite strip plus extras; any other
     * value draws only the name bar.
     */
    private byte displayMode;
    /**
     * A random value from 0 to 6, added to the tick-based frame index.
     */
    private byte animPhase;
    /**
     * Ticks per animation frame; setPose resets it to 7, or to 12 for sprite 66.
     */
    private int animSpeed = 7;
    private int actionFrame = 0;
    private int hitOffset = 0;
    /**
     * Index into statTable, set by findStatRow; it stays 0 until a matching row is found.
     */
    private int statRow;
    public byte type = 0;
    // Marker placement per sprite id: id, x offset, y offset, frame group, bob factor.
    private static int[][] statTable;
    private int lastFrameTick = 0;
    private int frameNo = 0;
    private byte labelStyle;
    /**
     * Plus or minus 4 per bob call. bobOffset is divided by 10 wherever it is drawn, so it counts
     * tenths of a pixel.
     */
    private int bobStep;
    private int bobOffset;
    private int hop;
    /**
     * 1 shows a still marker, 2 shows an alternating one, and 0 or less shows none.
     */
    public int blinkTimer;
    public int barWidth;
    /**
     * -1 means no held item. Any other value makes paintNameBar draw the item and shift what
     * follows 20 pixels right.
     */
    public int heldItem = -1;

    static {
        Static.regClass(74);
        cinitclone();
    }

    public static void cinitclone() {
        statTable = new int[][]{{1, 8, -19, 0, 1}, {2, 2, -24, 1, 1}, {3, 8, -21, 1, 1}, {36, 10, -22, 3, 1}, {35, -10, -23, 4, 1}, {34, 5, -20, 0, 1}, {33, -1, -22, 1, 1}, {32, -7, -25, 1, 1}, {29, 6, -19, 3, 1}, {28, 8, -24, 4, 1}, {27, -8, -17, 2, 0}, {22, 4, -25, 0, 1}, {21, 10, -20, 1, 1}, {20, 8, -22, 1, 1}, {19, -8, -12, 2, 0}, {18, 8, -20, 0, 1}, {17, 0, -10, 2, 0}, {16, 8, -24, 3, 1}, {15, -8, -17, 2, 0}, {14, 10, -21, 4, 1}, {13, -12, -17, 2, 0}, {12, 10, -25, 1, 1}, {11, -2, -23, 1, 1}, {10, -8, -17, 2, 0}, {9, -2, -19, 1, 1}, {37, 7, -27, 3, 1}, {38, 4, -25, 4, 1}, {39, 6, -27, 1, 1}, {60, 16, -10, 2, 0}, {59, 6, -22, 0, 1}, {58, 6, -22, 3, 1}};
    }

    public Monster(String name, String description, short netId, short x, short y, byte spanX, byte spanY, byte displayMode) {
        this.name = name;
        this.description = description;
        this.id = netId;
        super.unitType = 2; // unit kind: NPC (this.type is the NPC's role)
        this.x = x;
        this.y = y;
        this.level = 2;
        this.displayMode = displayMode;
        this.hp = 100;
        this.maxHp = 100;
        this.mp = 0;
        this.exp = 0;
        // Marks the NPC's spanX by spanY footprint as occupied on the map.
        GameState.map.occupy(x, y, spanX, spanY);
        this.animPhase = (byte)MathUtils.randomBelow(7);
        this.labelStyle = 5;
        this.bobStep = 4;
        this.refresh();
    }

    public final void setPose(byte spriteId, byte frames) {
        this.spriteId = spriteId;
        this.frames = frames;
        // Zeroing frameHeight makes paint and paintIcon recompute the frame size for the new strip
        // on their next draw. Only animSpeed and frameHeight are reset; actionFrame, hitOffset and
        // hop keep their earlier values for sprites not listed below.
        this.frameHeight = 0;
        this.animSpeed = 7;
        if (this.spriteId == 36) {
            this.actionFrame = 12;
            return;
        }
        if (this.spriteId == 18) {
            this.actionFrame = 18;
            return;
        }
        if (this.spriteId == 30) {
            this.hitOffset = -8;
            this.actionFrame = 3;
            return;
        }
        if (this.spriteId == 31) {
            this.hitOffset = -10;
            this.actionFrame = 13;
            return;
        }
        if (this.spriteId == 66) {
            this.hop = 3;
            this.animSpeed = 12;
            return;
        }
        if (this.spriteId == 68) {
            this.actionFrame = 6;
        }
    }

    @Override
    public final void paint(GfxContext gfxContext) {
        // Types 1 and 98 get the ring image centred beneath them; it moves with the bob
        // (bobOffset/10) and shifts down by hop.
        if (this.getType() == 1 || this.getType() == 98) {
            gfxContext.drawImage(Unit.ring, this.x + 1, this.y - 3 - this.bobOffset / 10 + this.hop, 3);
        }
        if (this.displayMode == 1) {
            this.paintPortrait(gfxContext, 0);
        } else if (this.displayMode == 0) {
            IconRef chatMessageHandler = Resources.load(this.spriteId, ItemRegistry.icons, 5000);
            if (chatMessageHandler.image != null) {
                if (this.frameHeight == 0) {
                    // Frames lie side by side, so frame width is image width divided by frames;
                    // this is computed once per pose.
                    this.frameWidth = Bitmap.widthOf(chatMessageHandler.image.image) / this.frames;
                    this.frameHeight = Bitmap.heightOf(chatMessageHandler.image.image);
                }
                // The frame index advances once every animSpeed ticks from the random phase: phase
                // 3, tick 70, speed 7 and 4 frames give (3 + 10) % 4 = 1. Anchor 33 is
                // BOTTOM|HCENTER, so x,y is the feet point.
                gfxContext.drawRegion(chatMessageHandler.image, 0, (this.animPhase + GameState.tick / this.animSpeed) % this.frames * this.frameWidth, this.frameHeight, this.frameWidth + this.bobOffset / 10, 0, this.x, this.y, 33);
            }
            if (this.getType() == 99) {
                int nameLift = 0;
                // Scene type 4 lifts the name 3 more pixels, on top of the bob term.
                if (Settings.sceneType == 4) {
                    nameLift = 3;
                }
                Fonts.textRenderer.drawString(gfxContext, new StringBuffer().append(Settings.name(Settings.nameId)).toString(), this.x, this.y - 22 - this.bobOffset / 10 - nameLift, Fonts.CENTER);
            } else if (this.getType() == 98 && GameScreen2.target != null) {
                IconRef targetSprite = ItemRegistry.find(GameScreen2.target.iconId);
                if (targetSprite != null && targetSprite.image != null) {
                    int shake = 0;
                    // On odd animation steps the icon shifts 2 pixels left.
                    if ((this.animPhase + GameState.tick / this.animSpeed) % 2 == 1) {
                        shake = -2;
                    }
                    // A frameCount of -1 means the frames have not been computed yet.
                    if (targetSprite.frameCount == -1) {
                        targetSprite.computeFrames();
                    }
                    if (targetSprite.frameCount <= 1) {
                        gfxContext.drawImage(targetSprite.image, this.x + shake + 2, this.y - 52, 3);
                    } else {
                        // Each frame stays up until more than 3 ticks pass, and the last frame
                        // until more than 15 pass, so the animation loops with a pause at its end.
                        // The frameNo reset first keeps the index in range if this icon has fewer
                        // frames than the last one.
                        int delay = 3;
                        if (this.frameNo >= targetSprite.frameCount) {
                            this.frameNo = 0;
                        }
                        if (this.frameNo >= -1 + targetSprite.frameCount) {
                            delay = 15;
                        }
                        if (MathUtils.abs(GameState.tick - this.lastFrameTick) > delay) {
                            this.frameNo++;
                            if (this.frameNo >= targetSprite.frameCount) {
                                this.frameNo = 0;
                            }
                            this.lastFrameTick = GameState.tick;
                        }
                        gfxContext.drawRegion(targetSprite.image, 0, this.frameNo * targetSprite.frameSize, targetSprite.frameSize, targetSprite.frameSize, 0, this.x + shake + 2, this.y - 52, 3);
                    }
                }
            }
            if (this.blinkTimer > 0) {
                if (this.blinkTimer == 1) {
                    // Marker frames come in groups of three, chosen by statTable column 3. Blink 1
                    // shows the group's first frame, and blink 2 alternates the second and third
                    // every 4 ticks. Column 4 (0 or 1) moves the marker 1 pixel on alternate
                    // animation steps.
                    Widget.markers.drawFrame(0 + (statTable[this.statRow][3] * 3 + 0), this.x + statTable[this.statRow][1], this.y + statTable[this.statRow][2] - 3 + (this.animPhase + GameState.tick / 7) % 2 * statTable[this.statRow][4], 0, 24, gfxContext);
                }
                if (this.blinkTimer == 2) {
                    Widget.markers.drawFrame(1 + GameState.tick / 4 % 2 + (statTable[this.statRow][3] * 3 + 0), this.x + statTable[this.statRow][1], this.y + statTable[this.statRow][2] - 3 + (this.animPhase + GameState.tick / 7) % 2 * statTable[this.statRow][4], 0, 24, gfxContext);
                }
            }
        }
        // Types 99 and 98 never draw a name bar.
        if (this.getType() != 99 && this.getType() != 98) {
            this.paintNameBar(gfxContext, this.labelStyle, 0);
        }
    }

    /** The focused NPC: its name bar, skipped in paint (mode 0), is drawn over the scene (GameScreen2, mode 1). */
    public final void paintFocusMarker(GfxContext gfxContext, int phase, int mode) {
        this.paintNameBar(gfxContext, this.labelStyle, mode);
    }

    public final void paintNameBar(GfxContext gfxContext, byte style, int mode) {
        if (GameScreen2.isActionBlocked((byte)0)) {
            return;
        }
        // Mode 0 skips the focused NPC, so its bar is drawn only once, by paintFocusMarker.
        if (GameScreen2.focus != null && GameScreen2.focus == this && mode == 0) {
            return;
        }
        if (this.getType() == 99 || this.getType() == 98) return;
        int yOffset = 0;
        // exp 4 lowers the bar and name by 5 pixels.
        if (this.exp == 4) {
            yOffset = 5;
        }
        int textY = this.y - this.labelOffset - this.frameWidth - 18 + yOffset;
        // Bars wider than 51 pixels are built from a 4-pixel left cap, a right cap taken from
        // source x 47, and 40-pixel middle tiles, with the last tile cut to (barWidth-8)%40. For
        // barWidth 100, tiles 0 and 1 are full and tile 2 is 12 pixels wide. Narrower bars use the
        // fixed 51-pixel image.
        if (this.barWidth > 51) {
            gfxContext.drawRegion(Widget.bar, 0, 2, 4, 13, 0, this.x - this.barWidth / 2 + 2, textY + 6, 3);
            gfxContext.drawRegion(Widget.bar, 47, 2, 4, 13, 0, this.x + this.barWidth / 2 - 2, textY + 6, 3);
            int lastSegment = (-8 + this.barWidth) / 40;
            for (int i = 0; i <= (-8 + this.barWidth) / 40; i++) {
                if (i == lastSegment) {
                    gfxContext.drawRegion(Widget.bar, 4, 2, (-8 + this.barWidth) % 40, 13, 0, this.x - this.barWidth / 2 + 4 + 20 + i * 40 - 20 + (-8 + this.barWidth) % 40 / 2, textY + 6, 3);
                    continue;
                }
                gfxContext.drawRegion(Widget.bar, 4, 2, 40, 13, 0, this.x - this.barWidth / 2 + 4 + 20 + i * 40, textY + 6, 3);
            }
        } else {
            gfxContext.drawRegion(Widget.bar, 0, 2, 51, 13, 0, this.x, textY + 6, 3);
        }
        int drawX = this.x;
        // With a flash, the held item sits 10 pixels left of centre and the flash 10 pixels right
        // of it. Without a held item, drawX goes back to x.
        if (this.flashTimer > 0) {
            drawX -= 10;
        }
        if (this.heldItem > -1) {
            this.paintHeldItem(gfxContext, drawX);
            drawX += 20;
        } else {
            drawX = this.x;
        }
        // The flash is hidden for 2 ticks out of every 14, which makes it blink.
        if (this.flashTimer > 0 && GameState.tick % 14 < 12) {
            this.paintFlash(gfxContext, drawX);
        }
        if (mode == 1) {
            Widget.drawText(gfxContext, this.name, this.x, textY, Fonts.CENTER, style, 7);
        } else {
            Widget.drawText(gfxContext, this.name, this.x, textY, Fonts.CENTER, style);
        }
        this.drawName(gfxContext);
    }

    public final void paintIcon(GfxContext gfxContext, int x, int y, int anchor) {
        // Only type 1 NPCs draw an icon.
        if (this.getType() != 1) {
            return;
        }
        if (this.displayMode == 1) {
            Unit.drawParts(gfxContext, this.bodyPart, this.headPart, this.hatPart, x, y + 38, anchor);
            return;
        }
        IconRef sprite = Resources.load(this.spriteId, ItemRegistry.icons, 5000);
        if (sprite.image != null) {
            if (this.frameHeight == 0) {
                this.frameWidth = Bitmap.widthOf(sprite.image.image) / this.frames;
                this.frameHeight = Bitmap.heightOf(sprite.image.image);
            }
            // The icon region is at most 18 by 18 and shrinks to the frame's size. Its source x is
            // centred on half the frame height plus hitOffset, and its source y is actionFrame.
            int clipHeight = 18;
            int clipWidth = 18;
            if (18 > this.frameWidth) {
                clipHeight = this.frameWidth;
            }
            if (18 > this.frameHeight) {
                clipWidth = this.frameHeight;
            }
            gfxContext.drawRegion(sprite.image, this.frameHeight / 2 - clipWidth / 2 + this.hitOffset, this.actionFrame, clipWidth, clipHeight, 0, x, y, 3);
        }
    }

    public final void bob() {
        // The NPC with id -119 never bobs.
        if (this.id == -119) {
            return;
        }
        // One call in 40 picks a new direction at random.
        if (MathUtils.randomBelow(40) == 0) {
            if (MathUtils.randomBelow(2) == 0) {
                this.bobStep = 4;
            } else {
                this.bobStep = -4;
            }
        }
        // Direction reverses above 0 when rising or below -50 when falling, which keeps bobOffset
        // between -52 and 4. From 0 with step 4 it reaches 4, then steps back to 0.
        if (this.bobOffset > 0 && this.bobStep > 0) {
            this.bobStep = -4;
        } else if (this.bobOffset < -50 && this.bobStep < 0) {
            this.bobStep = 4;
        }
        this.bobOffset += this.bobStep;
    }

    @Override
    public final void update() {
        super.update();
        this.updateSpeed(this.moveSpeed);
        if (Settings.sceneType == 4) {
            this.bob();
        }
        // While a type 99 NPC has focus, a keep-alive is sent every 100 ticks.
        if (GameScreen2.focus != null && GameScreen2.focus == this && this.getType() == 99 && GameState.tick % 100 == 0) {
            Network.getInstance().keepAlive();
        }
    }

    public final void onAction() {
        if (this.getType() == 98) {
            if (GameScreen2.target != null) {
                // If the target's id equals the player's clanId, the action is requested directly;
                // any other target opens a menu for it.
                if (GameScreen2.game.actorData != null && GameScreen2.game.actorData.clanId == GameScreen2.target.id) {
                    Network.getInstance().requestAction(this.id);
                } else {
                    MenuWindow menuWindow = new MenuWindow();
                    menuWindow.setTarget(GameScreen2.target);
                    GameState.showWindow(menuWindow);
                }
            }
        } else if (this.getType() != 2 && this.getType() != 1) {
            // Types other than 1, 2 and 98 send an action request, while types 1 and 2 are
            // selected locally.
            Network.getInstance().requestAction(this.id);
        } else {
            this.select();
        }
    }

    @Override
    public final Button getMenuLabel() {
        return GameScreen2.menuBack;
    }

    public final void checkTrigger() {
        // Acts only on single-touch input, then resets the cursor state.
        if (Cursor.touches.size() <= 1) {
            this.onAction(2);
            Cursor.state = 0;
        }
    }

    /**
     * Only action 2 is handled; any other value does nothing.
     */
    public final void onAction(int action) {
        if (action == 2) {
            this.onAction();
        }
    }

    @Override
    public final int getType() {
        return this.type;
    }

    public final void findStatRow() {
        // The row is looked up only while a marker is shown. If no row matches the sprite, statRow
        // keeps its previous value.
        if (this.blinkTimer == 1 || this.blinkTimer == 2) {
            for (int i = 0; i < statTable.length; ++i) {
                if (this.spriteId != statTable[i][0]) continue;
                this.statRow = i;
                return;
            }
        }
    }

    /**
     * cinitclone must rebuild the table before any marker is drawn again.
     */
    public static void clears() {
        statTable = null;
    }
}
