/*
 * Represents a map actor that is drawn either through drawShadow (mode 1) or as a vertical strip
 * of animation frames (mode 0), with a floating label, event icon or effect frame above it
 * depending on kind. The constructor places it on the map and picks a random wobbleOffset, so mobs
 * with the same sprite animate out of phase. setState chooses the sprite and per-type crop
 * offsets, and lookupTableIndex maps the sprite type to a row of spriteTable for effect drawing.
 * paint, paintNameplate and paintIcon read those fields. interact decides whether a tap sends an
 * interaction, opens a message box or opens a menu.
 */
package game5;

public final class Mob extends Actor {
    /**
     * Starts at 0; paint, paintIcon and interact treat values 1, 2, 98 and 99 differently.
     */
    public byte kind;
    /**
     * Phase added to the animation frame counter and to the effect bob.
     */
    private byte wobbleOffset;
    private byte mode;
    // Effect anchor per sprite type: type id, x offset, y offset, effect row, bob step
    private static int[][] spriteTable;
    /**
     * Row of spriteTable used for effects. It stays at its previous value, initially 0, until
     * lookupTableIndex finds a match.
     */
    private int tableIndex;
    private int spriteOffsetY;
    private int spriteOffsetX;
    /**
     * Game ticks per animation frame: 7 by default and 12 for sprite type 66.
     */
    private int cycleLength;
    /**
     * Tick at which the multi-frame event icon last advanced; used together with frameIndex.
     */
    private int lastStepTick;
    private int frameIndex;

    static {
        Static.regClass(74);
        cinitclone();
    }

    /**
     * lookupTableIndex searches the rows linearly by column 0, and the first matching type id
     * wins.
     */
    public static void cinitclone() {
        spriteTable = new int[][]{
                {1, 8, -19, 0, 1},
                {2, 2, -24, 1, 1},
                {3, 8, -21, 1, 1},
                {36, 10, -22, 3, 1},
                {35, -10, -23, 4, 1},
                {34, 5, -20, 0, 1},
                {33, -1, -22, 1, 1},
                {32, -7, -25, 1, 1},
                {29, 6, -19, 3, 1},
                {28, 8, -24, 4, 1},
                {27, -8, -17, 2, 0},
                {22, 4, -25, 0, 1},
                {21, 10, -20, 1, 1},
                {20, 8, -22, 1, 1},
                {19, -8, -12, 2, 0},
                {18, 8, -20, 0, 1},
                {17, 0, -10, 2, 0},
                {16, 8, -24, 3, 1},
                {15, -8, -17, 2, 0},
                {14, 10, -21, 4, 1},
                {13, -12, -17, 2, 0},
                {12, 10, -25, 1, 1},
                {11, -2, -23, 1, 1},
                {10, -8, -17, 2, 0},
                {9, -2, -19, 1, 1},
                {37, 7, -27, 3, 1},
                {38, 4, -25, 4, 1},
                {39, 6, -27, 1, 1},
                {60, 16, -10, 2, 0},
                {59, 6, -22, 0, 1},
                {58, 6, -22, 3, 1}
        };
    }

    /**
     * kindA and kindB are only passed to the map placement; kind itself starts at 0. initState
     * runs last, after all defaults are set.
     */
    public Mob(String name, String title, short id, short x, short y, byte kindA, byte kindB, byte mode) {
        this.lastStepTick = 0;
        this.frameIndex = 0;
        this.kind = 0;
        this.spriteOffsetX = 0;
        this.spriteOffsetY = 0;
        this.cycleLength = 7;
        this.name = name;
        this.title = title;
        this.id = id;
        this.x = x;
        this.y = y;
        category = 2;
        this.mode = mode;
        health = 100;
        maxHealth = 100;
        moveState = 0;
        labelMode = 0;
        Game.map.place(x, y, kindA, kindB);
        this.wobbleOffset = (byte) GameMath.randomBelow(7);
        drawDepth = 5;
        wobbleStep = 4;
        initState();
    }

    /**
     * Resetting frameWidth to 0 makes paint and paintIcon re-measure frame size from the new
     * image. Offsets are assigned only for the listed types; any other type keeps the offsets set
     * before.
     */
    public final void setState(byte typeId, byte frameCount) {
        this.spriteType = typeId;
        this.frameCount = frameCount;
        this.frameWidth = 0;
        this.cycleLength = 7;
        if (this.spriteType == 36) {
            this.spriteOffsetY = 12;
            return;
        }
        if (this.spriteType == 18) {
            this.spriteOffsetY = 18;
            return;
        }
        if (this.spriteType == 30) {
            this.spriteOffsetX = -8;
            this.spriteOffsetY = 3;
            return;
        }
        if (this.spriteType == 31) {
            this.spriteOffsetX = -10;
            this.spriteOffsetY = 13;
            return;
        }
        // Type 66 also sets actionTimer to 3, which paint adds to the shadow's y, and slows the
        // animation to 12 ticks per frame.
        if (this.spriteType == 66) {
            this.actionTimer = 3;
            this.cycleLength = 12;
            return;
        }
        if (!(this.spriteType == 68)) {
            return;
        }
        this.spriteOffsetY = 6;
    }

    public final void paint(Painter c) {
        if (this.kind == 1 || this.kind == 98) {
            // The shadow follows the wobble: wobble/10 moves it along with the sprite's drawn
            // height.
            c.drawImage(Actor.shadowImage, this.x + 1, this.y - 3 - this.wobble / 10 + this.actionTimer, 3);
        }
        if (this.mode == 1) {
            drawShadow(c, 0);
        } else if (this.mode == 0) {
            ImageData sprite;
            if ((sprite = ImageLoader.load(this.spriteType, ImageLoader.mobCache, (short) 5000)).image != null) {
                // Frame size is measured lazily. Frames are stacked vertically, so a 96-pixel-tall
                // image with frameCount 4 gives 24-pixel frames.
                if (this.frameWidth == 0) {
                    this.frameHeight = Image.heightOf(sprite.image.raw) / this.frameCount;
                    this.frameWidth = Image.widthOf(sprite.image.raw);
                }
                // Frame index is (wobbleOffset + tickCount/cycleLength) % frameCount. With offset
                // 3, tick 70, cycle 7 and 4 frames this gives (3+10)%4=1, so the source y is one
                // frameHeight. A negative wobble shortens the drawn height by wobble/10.
                c.drawRegion(sprite.image, 0, (this.wobbleOffset + Game.tickCount / this.cycleLength) % this.frameCount * this.frameHeight, this.frameWidth, this.frameHeight + this.wobble / 10, 0, this.x, this.y, 33);
            }
            if (this.kind == 99) {
                int offsetY = 0;
                // On platform 4 the label is raised 3 more pixels.
                if (Config.platform == 4) {
                    offsetY = 3;
                }
                Fonts.textRenderer.draw(c, "" + Config.lookup(Config.greeting), this.x, this.y - 22 - this.wobble / 10 - offsetY, 2);
            } else if (this.kind == 98 && GameScreen.lastEvent != null) {
                ImageData icon;
                if ((icon = ItemDef.lookupIcon(GameScreen.lastEvent.iconId)) != null && icon.image != null) {
                    int offsetX = 0;
                    // The icon bobs 2 pixels left on odd animation phases.
                    if ((this.wobbleOffset + Game.tickCount / this.cycleLength) % 2 == 1) {
                        offsetX = -2;
                    }
                    // A frames value of -1 means the icon's metadata is not loaded yet.
                    if (icon.frames == -1) {
                        icon.load();
                    }
                    if (icon.frames <= 1) {
                        c.drawImage(icon.image, this.x + offsetX + 2, this.y - 52, 3);
                    } else {
                        int threshold;
                        // Wraps frameIndex back to 0 in case the icon now has fewer frames than
                        // before.
                        if (this.frameIndex >= icon.frames) {
                            this.frameIndex = 0;
                        }
                        // Each frame holds for more than 3 ticks, and the last frame for more than
                        // 15. With 4 frames, frames 0 to 2 advance quickly while frame 3 pauses
                        // before wrapping to 0.
                        if (this.frameIndex >= icon.frames - 1) {
                            threshold = 15;
                        } else {
                            threshold = 3;
                        }
                        if (GameMath.abs(Game.tickCount - this.lastStepTick) > threshold) {
                            ++this.frameIndex;
                            if (this.frameIndex >= icon.frames) {
                                this.frameIndex = 0;
                            }
                            this.lastStepTick = Game.tickCount;
                        }
                        c.drawRegion(icon.image, 0, this.frameIndex * icon.frameSize, icon.frameSize, icon.frameSize, 0, this.x + offsetX + 2, this.y - 52, 3);
                    }
                }
            }
            // The effect uses the tableIndex row: columns 1 and 2 give the x and y offsets, and
            // column 4 scales a bob on odd phases of a fixed 7-tick clock. Column 3 picks a group
            // of three frames. Effect 1 draws the group's first frame; effect 2 alternates between
            // its second and third frames every 4 ticks.
            if (this.effectType > 0) {
                final Painter target = c;
                final Mob self = this;
                if (self.effectType == 1) {
                    Assets.effects.drawFrame(0 + spriteTable[self.tableIndex][3] * 3, self.x + spriteTable[self.tableIndex][1], self.y + spriteTable[self.tableIndex][2] - 3 + (self.wobbleOffset + Game.tickCount / 7) % 2 * spriteTable[self.tableIndex][4], 0, 24, target);
                }
                if (self.effectType == 2) {
                    Assets.effects.drawFrame(1 + Game.tickCount / 4 % 2 + spriteTable[self.tableIndex][3] * 3, self.x + spriteTable[self.tableIndex][1], self.y + spriteTable[self.tableIndex][2] - 3 + (self.wobbleOffset + Game.tickCount / 7) % 2 * spriteTable[self.tableIndex][4], 0, 24, target);
                }
            }
        }
        // Kinds 98 and 99 carry their own overhead drawing and get no nameplate.
        if (this.kind != 99 && this.kind != 98) {
            paintNameplate(c, this.drawDepth, 0);
        }
    }

    /**
     * Skipped while the screen is blocked, and skipped for the focused player when variant is 0.
     */
    public final void paintNameplate(Painter c, byte flag, int variant) {
        if (GameScreen.isBlocked((byte) 0)) {
            return;
        }
        if (GameScreen.focusPlayer != null && GameScreen.focusPlayer == this && variant == 0) {
            return;
        }
        if (this.kind != 99 && this.kind != 98) {
            int extraX = 0;
            if (this.labelMode == 4) {
                extraX = 5;
            }
            // The label sits 18 pixels above the frame top, plus labelGap. labelMode 4 moves it 5
            // pixels lower.
            int top = this.y - this.labelGap - this.frameHeight - 18 + extraX;
            // Wide bars are built from 4-pixel end caps (source x 0 and 47) around 40-pixel middle
            // pieces, and the last piece is (barWidth-8)%40 wide. For barWidth 100, pieces are
            // drawn at x-26 and x+14 and a 12-pixel piece at x+40. Bars 51 wide or less use the
            // single 51-pixel source region.
            if (this.barWidth > 51) {
                c.drawRegion(Assets.hud, 0, 2, 4, 13, 0, this.x - this.barWidth / 2 + 2, top + 6, 3);
                c.drawRegion(Assets.hud, 47, 2, 4, 13, 0, this.x + this.barWidth / 2 - 2, top + 6, 3);
                int lastSeg = (this.barWidth - 8) / 40;
                for (int seg = 0; seg <= (this.barWidth - 8) / 40; ++seg) {
                    if (seg == lastSeg) {
                        c.drawRegion(Assets.hud, 4, 2, (this.barWidth - 8) % 40, 13, 0, this.x - this.barWidth / 2 + 4 + 20 + seg * 40 - 20 + (this.barWidth - 8) % 40 / 2, top + 6, 3);
                    } else {
                        c.drawRegion(Assets.hud, 4, 2, 40, 13, 0, this.x - this.barWidth / 2 + 4 + 20 + seg * 40, top + 6, 3);
                    }
                }
            } else {
                c.drawRegion(Assets.hud, 0, 2, 51, 13, 0, this.x, top + 6, 3);
            }
            int drawX = this.x;
            // Flinching shifts the status icon 10 pixels left. Effects then go 20 pixels right of
            // the icon. Without a status icon, drawX resets to x and the flinch shift is dropped.
            if (this.flinchTimer > 0) {
                drawX -= 10;
            }
            if (this.statusIcon > -1) {
                drawStatus(c, drawX);
                drawX += 20;
            } else {
                drawX = this.x;
            }
            // Flinch effects blink: they are shown on 12 of every 14 ticks.
            if (this.flinchTimer > 0 && Game.tickCount % 14 < 12) {
                drawEffects(c, drawX);
            }
            if (variant == 1) {
                Assets.drawLabel(c, this.name, this.x, top, 2, flag, 7);
            } else {
                Assets.drawLabel(c, this.name, this.x, top, 2, flag);
            }
            drawHealthBar(c);
        }
    }

    /**
     * Only kind 1 has an icon. Mode 1 draws the body 38 pixels lower.
     */
    public final void paintIcon(Painter c, int iconX, int iconY, int anchor) {
        if (this.kind != 1) {
            return;
        }
        if (this.mode == 1) {
            Actor.drawBody(c, this.bodyImage, this.bodyX, this.bodyY, iconX, iconY + 38, anchor);
            return;
        }
        ImageData sprite;
        if ((sprite = ImageLoader.load(this.spriteType, ImageLoader.mobCache, (short) 5000)).image != null) {
            if (this.frameWidth == 0) {
                this.frameHeight = Image.heightOf(sprite.image.raw) / this.frameCount;
                this.frameWidth = Image.widthOf(sprite.image.raw);
            }
            // Crops at most 18x18 from the sprite's first frame, centered horizontally, shifted by
            // spriteOffsetX and starting at row spriteOffsetY. iconH limits the width and iconW
            // limits the height, so smaller sprites use their own size.
            int iconW = 18;
            int iconH = 18;
            if (18 > this.frameHeight) {
                iconW = this.frameHeight;
            }
            if (18 > this.frameWidth) {
                iconH = this.frameWidth;
            }
            c.drawRegion(sprite.image, this.frameWidth / 2 - iconH / 2 + this.spriteOffsetX, this.spriteOffsetY, iconH, iconW, 0, iconX, iconY, 3);
        }
    }

    /**
     * Mob id -119 never wobbles.
     */
    public final void updateWobble() {
        if (this.id == -119) {
            return;
        }
        // Random reversal happens first, so the bound checks below can override it. wobble then
        // stays roughly between -50 and 0, overshooting by at most one step of 4. For example,
        // wobble 2 with step +4 flips to -4 and becomes -2.
        if (GameMath.randomBelow(40) == 0) {
            if (GameMath.randomBelow(2) == 0) {
                this.wobbleStep = 4;
            } else {
                this.wobbleStep = -4;
            }
        }
        if (this.wobble > 0 && this.wobbleStep > 0) {
            this.wobbleStep = -4;
        } else if (this.wobble < -50 && this.wobbleStep < 0) {
            this.wobbleStep = 4;
        }
        this.wobble += this.wobbleStep;
    }

    /**
     * Gravity runs before the mob is placed in its cell. Wobble animates only on platform 4.
     */
    public final void update() {
        applyGravity();
        placeIn(cell);
        if (Config.platform == 4) {
            updateWobble();
        }
        if (GameScreen.focusPlayer != null && GameScreen.focusPlayer == this) {
            Mob self = this;
            // A focused kind-99 mob requests a network sync every 100 ticks.
            if (self.kind == 99 && Game.tickCount % 100 == 0) {
                Network.instance().requestSync();
            }
        }
    }

    /**
     * Kind 98 acts only when there is a last event. If the active scene is that event, it sends an
     * interaction; otherwise it opens a message box for the event. Kinds 1 and 2 open a menu, and
     * every other kind sends an interaction directly.
     */
    public final void interact() {
        if (this.kind == 98) {
            if (GameScreen.lastEvent != null) {
                if (GameScreen.gameState.activeScene != null && GameScreen.gameState.activeScene.id == GameScreen.lastEvent.id) {
                    Network.instance().sendInteract(this.id);
                    return;
                }
                MessageBox box = new MessageBox();
                box.setTarget(GameScreen.lastEvent);
                Game.openDialog(box);
            }
        } else {
            if (this.kind != 2 && this.kind != 1) {
                Network.instance().sendInteract(this.id);
                return;
            }
            openMenu();
        }
    }

    /**
     * Returns the single menu item shared through GameScreen, not one owned by this mob.
     */
    public final MenuItem getFace() {
        return GameScreen.menuItem;
    }

    /**
     * Acts only when at most one request is pending, then restarts the idle counter.
     */
    public final void onIdle() {
        if (ClientState.pending.size() <= 1) {
            onAction(2);
            ClientState.idleTicks = 0;
        }
    }

    /**
     * Only action 2 does anything; it triggers interact.
     */
    public final void onAction(int action) {
        if (action == 2) {
            interact();
        }
    }

    public final int getKind() {
        return this.kind;
    }

    /**
     * Must run after setState and after effectType is set to 1 or 2. For other effect types, or
     * when no row matches, tableIndex keeps its previous value.
     */
    public final void lookupTableIndex() {
        if (this.effectType == 1 || this.effectType == 2) {
            for (int i = 0; i < spriteTable.length; ++i) {
                if (this.spriteType == spriteTable[i][0]) {
                    this.tableIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * After this, cinitclone must run again before lookupTableIndex or any effect drawing, since
     * both index spriteTable.
     */
    public static void clears() {
        spriteTable = null;
    }

}
