/*
 * Animates a sprite that follows a target actor looked up by actorId, drawing frames from a sheet
 * split into frameDivisor equal columns. setup picks a set of per-state frame sequences from the
 * static tables by spawnMode and places the sprite on its target. update moves it, retries the
 * lookup while there is no target, and calls startIdle to pick a new walkable destination near the
 * target. draw maps state and frameIndex to a column and draws it, together with the target's
 * label. clears sets the shared tables to null, so cinitclone must run again before setup is
 * called.
 */
package game10;

public final class MonsterSprite extends Catalog {
    /**
     * In the two-level tables each row belongs to one state. Each entry is the sheet column shown
     * for one step of frameIndex, so repeated entries hold a column longer.
     */
    public static int[][] frameDelays;
    private static int[][] frameStep;
    private static int[][] animFrames;
    private static int[][] attackFrames;
    public static int[][] hitFrames;
    private static int[] idleFrames;
    public static int[] moveFrames;

    /**
     * actorId is set before setup because setup uses it to look up the target.
     */
    public MonsterSprite(short variant, short actorId, short iconId, byte spawnMode) {
        this.actorId = actorId;
        this.setup(variant, iconId, spawnMode);
    }

    public final void setup(short variant, short iconId, byte spawnMode) {
        this.variant = variant;
        this.spawnMode = spawnMode;
        this.iconId = iconId;
        // Negative cell sizes make draw measure the sheet when it first has the image.
        this.cellWidth = -1;
        this.cellHeight = -1;
        this.labelStyle = 5;
        this.target = Actor2.find((int) this.actorId, (byte) 0);
        if (this.target != null) {
            this.attachToTarget();
        }

        this.frameIndex = 0;
        this.cooldown = 10;
        this.state = 0;
        this.setSpeed(5, 5);
        this.facing = 1;
        this.spawnOffset = 0;
        // In each mode the largest column index in its tables stays below the column count that
        // mode sets. For example, mode 4 uses columns 0 to 2 of 3, and mode 21 with icon 55 or 56
        // uses columns 5 and 6 of 7.
        switch (this.spawnMode) {
            case 0:
                this.animTable = frameDelays;
                this.currentFrames = idleFrames;
                this.frameDivisor = 9;
                return;
            case 1:
                this.animTable = SpriteSet.defaultFrames;
                this.currentFrames = SpriteSet.defaultFrames[0];
                this.frameDivisor = 9;
                return;
            case 2:
                this.animTable = frameStep;
                this.currentFrames = frameStep[0];
                // Mode 2, and mode 21 with other icons, leave the switch with break and get
                // frameDivisor 5 after it.
                break;
            case 3:
            case 5:
                this.animTable = animFrames;
                this.currentFrames = animFrames[0];
                this.frameDivisor = 6;
                this.setSpeed(3, 3);
                this.drawOffset = 10;
                // A negative facing makes draw skip the shadow.
                this.facing = -1;
                this.spawnOffset = 10;
                return;
            case 4:
                this.animTable = attackFrames;
                this.currentFrames = attackFrames[0];
                this.frameDivisor = 3;
                this.drawOffset = 20;
                this.spawnOffset = 15;
                return;
            case 21:
                this.setSpeed(6, 6);
                this.animTable = hitFrames;
                this.currentFrames = hitFrames[0];
                if (this.iconId == 55 || this.iconId == 56) {
                    this.frameDivisor = 7;
                    this.currentFrames = moveFrames;
                    if (this.iconId == 56) {
                        this.facing = 0;
                    }
                    return;
                }
                break;
            default:
                // Other modes leave the tables and frameDivisor as they were.
                return;
        }

        this.frameDivisor = 5;
    }

    public final void draw(Painter painter) {
        LoadResult icon = IconStore.loadIcon(this.iconId, IconStore.defaultLoader, (short) 1000);
        // The shadow is drawn even before a target is found, but not in game mode 4.
        if (GameConfig.gameMode != 4 && this.facing >= 0) {
            this.drawShadow(painter, this.posX, -3, this.facing);
        }

        if (this.target == null) {
            return;
        }

        if (GameConfig.gameMode == 4 && this.target.state == 4) {
            return;
        }

        int row;
        // The tables have five rows, so a state of 5 or more falls back to row 0.
        if ((row = this.state) > this.animTable.length - 1) {
            row = 0;
        }

        // The frame index wraps to 0 once it passes the end of whichever sequence will be read
        // below.
        if (this.flipped && this.state == 0) {
            if (this.frameIndex > this.currentFrames.length - 1) {
                this.frameIndex = 0;
            }
        } else if (this.frameIndex > this.animTable[row].length - 1) {
            this.frameIndex = 0;
        }

        if (icon.image != null) {
            // Measured only once. A sheet 270 pixels wide with frameDivisor 9 gives 30-pixel
            // cells.
            if (this.cellHeight < 0) {
                this.cellWidth = Image.frameWidth(icon.image.raw) / this.frameDivisor;
                this.cellHeight = Image.frameHeight(icon.image.raw);
            }

            int frame;
            if (this.flipped && this.state == 0) {
                frame = this.currentFrames[this.frameIndex];
            } else {
                frame = this.animTable[row][this.frameIndex];
            }

            // State 4 draws no body, but the label below is still drawn.
            if (this.state != 4) {
                painter.drawRegion(icon.image, 0, frame * this.cellWidth, this.cellHeight, this.cellWidth,
                        this.flipDir == 2 ? 2 : 0, this.posX,
                        this.posY - this.drawOffset - this.target.bodyHeight / 10, 33);
            }
        }

        if (GameConfig.gameMode != 4) {
            // The label sits above the body. Its height uses cellWidth, which stays -1 until the
            // image has loaded.
            Assets.drawLabel(painter, this.target.label, this.posX,
                    this.posY - this.drawOffset - 1 - this.cellWidth - 10, 2, (int) this.labelStyle);
        }

    }

    public final void update() {
        if (this.target == null) {
            // Retries the target lookup only every 100 ticks, and attaches as soon as the target
            // appears.
            if (GameState2.globalTick % 100 == 0) {
                this.target = Actor2.find((int) this.actorId, (byte) 0);
                if (this.target != null) {
                    this.attachToTarget();
                }
            }

        } else {
            // At the start of each idle cycle, GameMath.random(6) returning 0 switches to the
            // alternate idle sequence, currentFrames.
            if (this.frameIndex == 0 && this.state == 0) {
                if (GameMath.random(6) == 0) {
                    this.flipped = true;
                } else {
                    this.flipped = false;
                }
            }

            this.posX += this.velX;
            this.posY += this.velY;
            this.moveToTarget(true);
            this.tickIdle();
            if (this.mediumAnim == null) {
                this.chooseTarget();
            }

            // While idle, a new destination is considered every tick. While in state 1, one is
            // considered once the sprite is within 24 pixels of its destination.
            if (this.state == 0) {
                this.startIdle();
            } else {
                if (this.state == 1
                    && Actor2.distanceBetween(this.posX, this.posY, this.destX, this.destY) <= 24) {
                    this.startIdle();
                }
            }

            // The alternate idle sequence is used only in state 0.
            if (this.state != 0 && this.flipped) {
                this.flipped = false;
            }

        }
    }

    private void startIdle() {
        // A frozen target keeps the sprite where it is.
        if (this.target.frozen == 0) {
            if (GameConfig.gameMode == 4) {
                // In game mode 4 the sprite is placed 30 pixels to one side of the partner,
                // depending on its flipDir, and copies that flipDir. Its destination is its own
                // position, so it stays put.
                if (this.target.partner != null) {
                    if (this.target.partner.flipDir == 0) {
                        this.posX = this.target.partner.posX + 30;
                    } else {
                        this.posX = this.target.partner.posX - 30;
                    }

                    this.posY = this.target.partner.posY + 1;
                    this.idleTimer = 5;
                    this.destX = this.posX;
                    this.destY = this.posY;
                    this.flipDir = this.target.partner.flipDir;
                }

                if (this.state == 1) {
                    this.state = 0;
                }

            } else {
                // Speed up when far from the owner, then pick a walkable spot near it.
                int speedSet = 0;
                // Distance picks the speed: over 250 gives 14, over 150 gives 8, over 100 gives
                // walkSpeed. Closer in, it moves only on a roll under 2, or when over 48 away with
                // a roll under 25. At distance 60 with roll 10 it moves; at distance 40 with roll
                // 10 it stays.
                int distance = Actor2.distanceBetween(this.posX, this.posY, this.target.posX, this.target.posY);
                int roll = GameMath.random(100);
                if (distance > 250) {
                    this.setSpeed(14, 14);
                    speedSet = 1;
                }

                if (speedSet == 0 && distance > 150) {
                    this.setSpeed(8, 8);
                    speedSet = 1;
                }

                if (speedSet == 0 && distance > 100) {
                    this.setSpeed(this.walkSpeed, this.walkSpeed);
                    speedSet = 1;
                }

                if (speedSet == 0 && roll < 2) {
                    this.setSpeed(this.walkSpeed, this.walkSpeed);
                    speedSet = 1;
                }

                if (speedSet == 0 && distance > 48 && roll < 25) {
                    this.setSpeed(this.walkSpeed, this.walkSpeed);
                    speedSet = 1;
                }

                int attempts = 0;
                if (speedSet != 0) {
                    int x;
                    int y;
                    int tile;
                    do {
                        ++attempts;
                        x = this.target.posX + GameMath.nextRandomInRange(12, 48);
                        y = this.target.posY + GameMath.nextRandomInRange(12, 24);
                        // In state 1 the first four tries put y 12 above the target, and later
                        // tries 12 below.
                        if (this.state == 1) {
                            if (attempts < 5) {
                                y = this.target.posY - 12;
                            } else {
                                y = this.target.posY + 12;
                            }
                        }
                    } while ((tile = GameState2.tileMap.check(x, y)) != 0 && tile != 2 && attempts < 10);

                    this.destX = x;
                    this.destY = y;
                }

            }
        }
    }

    /**
     * Places the sprite on the target, raised by spawnOffset, with the destination at the same
     * point so it does not move straight away.
     */
    private void attachToTarget() {
        this.posX = this.target.posX;
        this.posY = this.target.posY - this.spawnOffset;
        this.destX = this.target.posX;
        this.destY = this.target.posY - this.spawnOffset;
        this.target.spawned = true;
        // Label style 0 is used only when the target is the local player; other targets keep style
        // 5 from setup.
        if (this.target == GameScreen.player) {
            this.labelStyle = 0;
        }

    }

    public final void startIdle2() {
        // Starts state 2 from frame 0 unless the sprite is already in state 2 or state 4.
        if (this.state != 2 && this.state != 4) {
            this.state = 2;
            this.frameIndex = 0;
        }

    }

    /**
     * After this, setup would assign null tables, so cinitclone must run before sprites are set up
     * again.
     */
    public static void clears() {
        frameDelays = null;
        frameStep = null;
        animFrames = null;
        attackFrames = null;
        hitFrames = null;
        idleFrames = null;
        moveFrames = null;
    }

    static {
        Static.regClass(3);
        cinitclone();
    }

    /**
     * Builds every frame table. The static initializer calls it, and it can be called again after
     * clears.
     */
    public static void cinitclone() {
        frameDelays = new int[][] { new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 },
                new int[] { 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6 }, new int[] { 7, 7, 7, 7, 7, 8, 8, 8 },
                new int[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 }, new int[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 }
         };
        frameStep = new int[][] { new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 },
                new int[] { 1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3 }, new int[] { 1, 1, 4, 4, 4, 4, 4, 4 },
                new int[] { 1, 1, 1, 1, 1, 1, 1, 1 }, new int[] { 1, 1, 1, 1, 1, 1, 1, 1 }
         };
        animFrames = new int[][] {
                new int[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1 },
                new int[] { 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5 },
                new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
                new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },
                new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }
         };
        attackFrames = new int[][] {
                new int[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2 },
                new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 },
                new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 },
                new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 },
                new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 }
         };
        hitFrames = new int[][] {
                new int[] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 },
                new int[] { 2, 2, 3, 3, 4, 4 },
                new int[] { 2, 2, 3, 3, 4, 4 },
                new int[] { 2, 2, 3, 3, 4, 4 },
                new int[] { 2, 2, 3, 3, 4, 4 }
         };
        idleFrames = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2 };
        moveFrames = new int[] { 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5,
                5, 5, 5, 5, 6, 6, 6, 6, 6, 6 };
    }
}
