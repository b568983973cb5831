/*
 * Animates a small companion sprite that follows an actor found by spriteId, wanders near it, and
 * draws its frames from an icon image. Static tables built by cinitclone map each animation mode
 * to a sequence of frame numbers, and imp_setup picks the tables, frame count and speed by kind.
 * update moves the sprite and calls chooseMove to pick new targets near the actor. draw cuts the
 * icon image into frameCount equal columns and paints the column named by the table entry for the
 * current mode. clears releases the tables, and cinitclone rebuilds them.
 */
package game9;

public final class CreatureSprite extends ItemRegistry {
    /**
     * Each table holds one row per mode (rows 0 to 4). Each entry is a column number in the sprite
     * strip, and repeating an entry holds that column for several steps.
     */
    public static int[][] frameTable;
    private static int[][] walkFrames;
    private static int[][] attackFrames;
    private static int[][] deathFrames;
    public static int[][] idleFrames;
    private static int[] pauseFrames;
    public static int[] fastFrames;

    static {
        Static.regClass(3);
        cinitclone();
    }

    public static void cinitclone() {
        // frameTable row 0 holds column 0 for 9 entries, then column 1 for 5.
        int[][] table = new int[5][];
        int[] row;
        row = new int[14];
        row[9] = 1;
        row[10] = 1;
        row[11] = 1;
        row[12] = 1;
        row[13] = 1;
        table[0] = row;
        // Each column is held for three entries, cycling through 3, 4, 5 and 6.
        table[1] = new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6};
        table[2] = new int[]{7, 7, 7, 7, 7, 8, 8, 8};
        table[3] = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        table[4] = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        frameTable = table;
        table = new int[5][];
        row = new int[14];
        row[9] = 1;
        row[10] = 1;
        row[11] = 1;
        row[12] = 1;
        row[13] = 1;
        table[0] = row;
        table[1] = new int[]{1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3};
        table[2] = new int[]{1, 1, 4, 4, 4, 4, 4, 4};
        table[3] = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
        table[4] = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
        walkFrames = table;
        table = new int[5][];
        // Attack row 0 holds 6 entries each of columns 0, 1, 2 and then 1 again.
        row = new int[24];
        row[6] = 1;
        row[7] = 1;
        row[8] = 1;
        row[9] = 1;
        row[10] = 1;
        row[11] = 1;
        row[12] = 2;
        row[13] = 2;
        row[14] = 2;
        row[15] = 2;
        row[16] = 2;
        row[17] = 2;
        row[18] = 1;
        row[19] = 1;
        row[20] = 1;
        row[21] = 1;
        row[22] = 1;
        row[23] = 1;
        table[0] = row;
        table[1] = new int[]{3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5};
        row = new int[12];
        row[3] = 1;
        row[4] = 1;
        row[5] = 1;
        row[6] = 2;
        row[7] = 2;
        row[8] = 2;
        row[9] = 1;
        row[10] = 1;
        row[11] = 1;
        table[2] = row;
        row = new int[12];
        row[3] = 1;
        row[4] = 1;
        row[5] = 1;
        row[6] = 2;
        row[7] = 2;
        row[8] = 2;
        row[9] = 1;
        row[10] = 1;
        row[11] = 1;
        table[3] = row;
        row = new int[12];
        row[3] = 1;
        row[4] = 1;
        row[5] = 1;
        row[6] = 2;
        row[7] = 2;
        row[8] = 2;
        row[9] = 1;
        row[10] = 1;
        row[11] = 1;
        table[4] = row;
        attackFrames = table;
        table = new int[5][];
        row = new int[18];
        row[6] = 1;
        row[7] = 1;
        row[8] = 1;
        row[9] = 1;
        row[10] = 1;
        row[11] = 1;
        row[12] = 2;
        row[13] = 2;
        row[14] = 2;
        row[15] = 2;
        row[16] = 2;
        row[17] = 2;
        table[0] = row;
        row = new int[9];
        row[3] = 1;
        row[4] = 1;
        row[5] = 1;
        row[6] = 2;
        row[7] = 2;
        row[8] = 2;
        table[1] = row;
        row = new int[9];
        row[3] = 1;
        row[4] = 1;
        row[5] = 1;
        row[6] = 2;
        row[7] = 2;
        row[8] = 2;
        table[2] = row;
        row = new int[9];
        row[3] = 1;
        row[4] = 1;
        row[5] = 1;
        row[6] = 2;
        row[7] = 2;
        row[8] = 2;
        table[3] = row;
        row = new int[9];
        row[3] = 1;
        row[4] = 1;
        row[5] = 1;
        row[6] = 2;
        row[7] = 2;
        row[8] = 2;
        table[4] = row;
        deathFrames = table;
        table = new int[5][];
        row = new int[10];
        row[5] = 1;
        row[6] = 1;
        row[7] = 1;
        row[8] = 1;
        row[9] = 1;
        table[0] = row;
        table[1] = new int[]{2, 2, 3, 3, 4, 4};
        table[2] = new int[]{2, 2, 3, 3, 4, 4};
        table[3] = new int[]{2, 2, 3, 3, 4, 4};
        table[4] = new int[]{2, 2, 3, 3, 4, 4};
        idleFrames = table;
        row = new int[14];
        row[9] = 2;
        row[10] = 2;
        row[11] = 2;
        row[12] = 2;
        row[13] = 2;
        pauseFrames = row;
        // 36 entries alternating columns 5 and 6 in runs of six; used by items 55 and 56 of kind
        // 21.
        fastFrames = new int[]{5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6};
    }

    public final void imp_setup(short slotIndex, short itemId, byte kind) {
        super.slotIndex = slotIndex;
        super.kind = kind;
        super.itemId = itemId;
        // A frameWidth and frameHeight of -1 make draw measure the image again on its first call.
        super.frameWidth = -1;
        super.frameHeight = -1;
        super.labelStyle = 5;
        // The owner may not exist yet; update keeps looking for it.
        super.actor = Actor.findActor(super.spriteId, (byte)0);
        if (super.actor != null) {
            this.placeAtActor();
        }

        super.frame = 0;
        super.stepSize = 10;
        super.mode = 0;
        this.setSpeed(5, 5);
        super.shadowSize = 1;
        super.anchorOffset = 0;
        // Kind 2, and kind 21 apart from items 55 and 56, leave the switch and get a frameCount of
        // 5; every other listed case sets its own values and returns.
        switch (super.kind) {
            case 0:
                super.frames = frameTable;
                super.currentFrames = pauseFrames;
                super.frameCount = 9;
                return;
            case 1:
                super.frames = AnimationTable.defaultFrames;
                super.currentFrames = AnimationTable.defaultFrames[0];
                super.frameCount = 9;
                return;
            case 2:
                super.frames = walkFrames;
                super.currentFrames = walkFrames[0];
                break;
            case 3:
            // Kinds 3 and 5 are drawn 10 pixels higher, and their negative shadowSize means no
            // shadow is drawn.
            case 5:
                super.frames = attackFrames;
                super.currentFrames = attackFrames[0];
                super.frameCount = 6;
                this.setSpeed(3, 3);
                super.heightOffset = 10;
                super.shadowSize = -1;
                super.anchorOffset = 10;
                return;
            case 4:
                super.frames = deathFrames;
                super.currentFrames = deathFrames[0];
                super.frameCount = 3;
                super.heightOffset = 20;
                super.anchorOffset = 15;
                return;
            case 21:
                this.setSpeed(6, 6);
                super.frames = idleFrames;
                super.currentFrames = idleFrames[0];
                if (super.itemId != 55 && super.itemId != 56) {
                    break;
                }

                super.frameCount = 7;
                super.currentFrames = fastFrames;
                if (super.itemId == 56) {
                    super.shadowSize = 0;
                }
                return;
            default:
                return;
        }

        super.frameCount = 5;
    }

    public CreatureSprite(short id, short spriteId, short itemId, byte kind) {
        super.spriteId = spriteId;
        this.imp_setup(id, itemId, kind);
    }

    public final void draw(Painter painter) {
        int frameIndex = 0;
        IconRef icon = IconLoader.getIcon(super.itemId, IconLoader.fallback, (short)1000);
        int row;
        // The shadow is drawn before the owner check, so it appears even while the owner is
        // missing.
        if (Constants.viewMode != 4 && super.shadowSize >= 0) {
            this.drawShadow(painter, super.posX, -3, super.shadowSize);
        }

        if (super.actor == null) {
            return;
        }

        if (Constants.viewMode != 4 || super.actor.mode != 4) {
            // A mode with no row in the table falls back to row 0, and a frame past the end of its
            // row restarts at 0.
            if ((row = super.mode) > super.frames.length - 1) {
                row = 0;
            }

            // While pausing in mode 0, frames come from currentFrames instead of the mode's row.
            if (super.pausing && super.mode == 0) {
                if (super.frame > super.currentFrames.length - 1) {
                    super.frame = 0;
                }
            } else if (super.frame > super.frames[row].length - 1) {
                super.frame = 0;
            }

            if (icon.image != null) {
                // On the first draw after setup, the strip width divided by frameCount gives one
                // column; for example, a 90-pixel image with frameCount 9 gives 10-pixel frames.
                if (super.frameHeight < 0) {
                    super.frameWidth = ResourceLoader.imageWidth(icon.image.data) / super.frameCount;
                    super.frameHeight = ResourceLoader.imageHeight(icon.image.data);
                }

                if (super.pausing && super.mode == 0) {
                    frameIndex = super.currentFrames[super.frame];
                } else {
                    frameIndex = super.frames[row][super.frame];
                }

                if (super.mode != 4) {
                    // Facing 2 draws with transform 2 and other facings with 0. Mode 4 skips the
                    // body, but the name below is still drawn.
                    painter.drawRegion(icon.image, 0, frameIndex * super.frameWidth, super.frameHeight, super.frameWidth, super.facing == 2 ? 2 : 0, super.posX, super.posY - super.heightOffset - super.actor.height / 10, 33);
                }
            }

            if (Constants.viewMode != 4) {
                // The name sits above the sprite by its frame width plus 11 pixels, measured from
                // the raised position.
                BaseHandler.drawName(painter, super.actor.name, super.posX, super.posY - super.heightOffset - 1 - super.frameWidth - 10, 2, super.labelStyle);
            }

        }
    }

    public final void update() {
        if (super.actor == null) {
            // Retry finding the owner now and then until it appears
            if (GameState.tickCount % 100 == 0) {
                super.actor = Actor.findActor(super.spriteId, (byte)0);
                if (super.actor != null) {
                    this.placeAtActor();
                }
            }

        } else {
            // At the start of each idle cycle there is a 1 in 6 chance of switching to the pause
            // sequence.
            if (super.frame == 0 && super.mode == 0) {
                if (MathUtil.randomBelow(6) == 0) {
                    super.pausing = true;
                } else {
                    super.pausing = false;
                }
            }

            super.posX += super.velX;
            super.posY += super.velY;
            this.move(true);
            this.updateFrame();
            if (super.spriteSheet == null) {
                this.loadSprite();
            }

            if (super.mode == 0) {
                this.chooseMove();
            } else {
                int distance;
                // In mode 1, a new target is chosen once the sprite is within 24 pixels of the
                // current one; in mode 0, one is considered on every update.
                if (super.mode == 1 && (distance = Actor.distanceBetween(super.posX, super.posY, super.targetX, super.targetY)) <= 24) {
                    this.chooseMove();
                }
            }

            // Pausing applies only to mode 0.
            if (super.mode != 0 && super.pausing) {
                super.pausing = false;
            }

        }
    }

    private void chooseMove() {
        // A stunned owner stops any new target from being chosen.
        if (super.actor.stunned != 0) {
            return;
        }

        // In view mode 4, the sprite snaps 30 pixels beside the owner's leader, to the right when
        // the leader's facing is 0 and to the left otherwise, and copies that facing.
        if (Constants.viewMode == 4) {
            if (super.actor.leader != null) {
                if (super.actor.leader.facing == 0) {
                    super.posX = super.actor.leader.posX + 30;
                } else {
                    super.posX = super.actor.leader.posX - 30;
                }

                super.posY = super.actor.leader.posY + 1;
                super.waitTimer = 5;
                super.targetX = super.posX;
                super.targetY = super.posY;
                super.facing = super.actor.leader.facing;
            }

            if (super.mode == 1) {
                super.mode = 0;
            }

        } else {
            boolean moving = false;
            int newX = 0;
            int newY = 0;
            int attempts = 0;
            int distance = Actor.distanceBetween(super.posX, super.posY, super.actor.posX, super.actor.posY);
            int roll = MathUtil.randomBelow(100);
            // The further behind the owner, the faster the catch-up
            if (distance > 250) {
                this.setSpeed(14, 14);
                moving = true;
            }

            if (!moving && distance > 150) {
                this.setSpeed(8, 8);
                moving = true;
            }

            if (!moving && distance > 100) {
                this.setSpeed(super.walkSpeed, super.walkSpeed);
                moving = true;
            }

            if (!moving && roll < 2) {
                this.setSpeed(super.walkSpeed, super.walkSpeed);
                moving = true;
            }

            if (!moving && distance > 48 && roll < 25) {
                this.setSpeed(super.walkSpeed, super.walkSpeed);
                moving = true;
            }

            if (moving) {
                int cell;
                // Up to 10 random points around the owner are tried until one lands on grid cell 0
                // or 2; after 10 tries, the last point is used regardless.
                do {
                    ++attempts;
                    newX = super.actor.posX + MathUtil.randomSigned(12, 48);
                    newY = super.actor.posY + MathUtil.randomSigned(12, 24);
                    // In mode 1 the vertical offset is fixed: 12 above the owner for attempts 1 to
                    // 4, and 12 below from attempt 5 onward.
                    if (super.mode == 1) {
                        if (attempts < 5) {
                            newY = super.actor.posY - 12;
                        } else {
                            newY = super.actor.posY + 12;
                        }
                    }
                } while ((cell = GameState.grid.cellAt(newX, newY)) != 0 && cell != 2 && attempts < 10);

                super.targetX = newX;
                super.targetY = newY;
            }

        }
    }

    private void placeAtActor() {
        super.posX = super.actor.posX;
        // anchorOffset lifts the sprite above the owner's position. The owner's spawned flag is
        // set, and a hero owner gets label style 0.
        super.posY = super.actor.posY - super.anchorOffset;
        super.targetX = super.actor.posX;
        super.targetY = super.actor.posY - super.anchorOffset;
        super.actor.spawned = true;
        if (super.actor == GameScreen.hero) {
            super.labelStyle = 0;
        }

    }

    public final void startAttack() {
        // Starts mode 2 from frame 0 unless the sprite is already in mode 2 or 4, so neither of
        // those is restarted.
        if (super.mode != 2 && super.mode != 4) {
            super.mode = 2;
            super.frame = 0;
        }

    }

    public static void clears() {
        // Drops all static tables; cinitclone must run again before any sprite is set up
        // afterwards.
        frameTable = null;
        walkFrames = null;
        attackFrames = null;
        deathFrames = null;
        idleFrames = null;
        pauseFrames = null;
        fastFrames = null;
    }
}
