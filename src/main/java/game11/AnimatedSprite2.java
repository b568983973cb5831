/*
 * Animates a sprite that stays near a Monster looked up by spawnId. init picks a frame table, size
 * and hover settings from variant. update moves the sprite and lets chooseTarget pick spots near
 * that actor. paint cuts the current frame out of a horizontal strip image, reading row state and
 * entry frameIndex of the chosen table. The static tables are shared by all instances: cinitclone
 * builds them from the static block and clears drops them.
 */
package game11;

public final class AnimatedSprite2 extends Monster3 {

    /**
     * Each row is picked by state, and each value is a column of the sprite strip, one entry per
     * animation step.
     */
    public static int[][] walkFrames;
    private static int[][] attackFrames;
    private static int[][] jumpFrames;
    private static int[][] dieFrames;
    public static int[][] castFrames;
    /**
     * Single sequences that init can put in currentFrames, which paint plays instead of a table
     * row while flipFrame is set in state 0.
     */
    private static int[] idleFrames;
    public static int[] specialFrames;

    static {
        Static.regClass(3);
        cinitclone();
    }

    public static void cinitclone() {
        // i and i2 are only the constants 1 and 2 written into the tables.
        int i = 1;
        // Example: row 1 shows columns 3, 4, 5 and 6 for three entries each, so one pass through
        // it is 12 entries long.
        walkFrames = new int[][]{new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, i, i, i, i, i}, new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6}, new int[]{7, 7, 7, 7, 7, 8, 8, 8}, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
        attackFrames = new int[][]{new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, i, i, i, i, i}, new int[]{1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3}, new int[]{1, 1, 4, 4, 4, 4, 4, 4}, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, new int[]{1, 1, 1, 1, 1, 1, 1, 1}};
        int i2 = 2;
        jumpFrames = new int[][]{new int[]{0, 0, 0, 0, 0, 0, i, i, i, i, i, 1, i2, i2, i2, i2, i2, i2, i, i, i, i, i, i}, new int[]{3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5}, new int[]{0, 0, 0, i, i, 1, i2, i2, i2, i, i, i}, new int[]{0, 0, 0, i, i, 1, i2, i2, i2, i, i, i}, new int[]{0, 0, 0, i, i, 1, i2, i2, i2, i, i, i}};
        dieFrames = new int[][]{new int[]{0, 0, 0, 0, 0, 0, i, i, i, i, i, 1, i2, i2, i2, i2, i2, i2}, new int[]{0, 0, 0, i, i, 1, i2, i2, i2}, new int[]{0, 0, 0, i, i, 1, i2, i2, i2}, new int[]{0, 0, 0, i, i, 1, i2, i2, i2}, new int[]{0, 0, 0, i, i, 1, i2, i2, i2}};
        castFrames = new int[][]{new int[]{0, 0, 0, 0, 0, i, i, i, i, i}, new int[]{2, 2, 3, 3, 4, 4}, new int[]{2, 2, 3, 3, 4, 4}, new int[]{2, 2, 3, 3, 4, 4}, new int[]{2, 2, 3, 3, 4, 4}};
        idleFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, i2, i2, i2, i2, i2};
        specialFrames = new int[]{5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6};
    }

    /**
     * spawnId is set before init because init looks the actor up by it.
     */
    public AnimatedSprite2(short s, short s1, short s2, byte byte0) {
        spawnId = s1;
        init(s, s2, byte0);
    }

    public final void init(short s, short s1, byte byte0) {
        
        spriteId = s;
        variant = byte0;
        typeId = s1;
        // -1 marks the frame size as unknown; paint computes it from the image on the first draw
        // that finds the icon loaded.
        frameWidth = -1;
        frameHeight = -1;
        labelOffset = 5;
        // If no actor is found here, update retries the lookup later, and paint draws at most the
        // shadow.
        actor = Enemy.findById((int) spawnId, (byte) 0);
        if (actor != null) {
            snapToTarget();
        }
        frameIndex = 0;
        animDelay = 10;
        state = 0;
        setSize(5, 5);
        shadowIndex = 1;
        spawnOffset = 0;
        // Variants not listed in the cases leave the frame fields unchanged.
        switch (variant) {
            case 0:
                frameTable = walkFrames;
                currentFrames = idleFrames;
                framesPerRow = 9;
                return;
            case 1:
                frameTable = AnimationTable.sheet;
                currentFrames = AnimationTable.sheet[0];
                framesPerRow = 9;
                return;
            case 2:
                frameTable = attackFrames;
                currentFrames = attackFrames[0];
                framesPerRow = 5;
                return;
            case 3:
            // Variants 3 and 5 draw 10 pixels higher with no shadow, because paint skips the
            // shadow for a negative shadowIndex.
            case 5:
                frameTable = jumpFrames;
                currentFrames = jumpFrames[0];
                framesPerRow = 6;
                setSize(3, 3);
                hoverHeight = 10;
                shadowIndex = -1;
                spawnOffset = 10;
                return;
            case 4:
                frameTable = dieFrames;
                currentFrames = dieFrames[0];
                framesPerRow = 3;
                hoverHeight = 20;
                spawnOffset = 15;
                return;
            case 21:
                setSize(6, 6);
                frameTable = castFrames;
                currentFrames = castFrames[0];
                // typeId 55 and 56 use a seven-column strip and play specialFrames as the
                // alternate sequence; 56 also gets a shadow at index 0.
                if (typeId == 55 || typeId == 56) {
                    framesPerRow = 7;
                    currentFrames = specialFrames;
                    if (typeId == 56) {
                        shadowIndex = 0;
                    }
                    return;
                }
                framesPerRow = 5;
                return;
        }
    }

    /**
     * Draws the shadow first, then the frame and the actor's label; Format.mode 4 skips the shadow
     * and label and hides the sprite while actor.state is 4.
     */
    @Override
    public final void paint(Painter g) {
        Object obj;
        obj = null;
        IconImage img = ItemFactory.get(typeId, ItemFactory.fallbackKey, (short) 1000);
        if (Format.mode != 4 && shadowIndex >= 0) {
            drawShadow(g, posX, -3, shadowIndex);
        }
        if (actor == null) {
            return;
        }
        if (Format.mode == 4 && actor.state == 4) {
            return;
        }
        int i;
        // A state past the last row of the table falls back to row 0.
        if ((i = state) > frameTable.length - 1) {
            i = 0;
        }
        // frameIndex wraps to 0 once it passes the end of whichever sequence is playing, so
        // sequences of different lengths can share one counter.
        if (flipFrame && state == 0) {
            if (frameIndex > currentFrames.length - 1) {
                frameIndex = 0;
            }
        } else if (frameIndex > frameTable[i].length - 1) {
            frameIndex = 0;
        }
        if (img.icon != null) {
            if (frameHeight < 0) {
                // The strip is split into framesPerRow equal columns. A 288-pixel-wide image with
                // framesPerRow 9 gives 32-pixel frames, and frame 7 starts at x 224.
                frameWidth = ImageLoader.widthOf(img.icon.image) / framesPerRow;
                frameHeight = ImageLoader.heightOf(img.icon.image);
            }
            int j = 0;
            if (flipFrame && state == 0) {
                j = currentFrames[frameIndex];
            } else {
                j = frameTable[i][frameIndex];
            }
            // In state 4 the shadow and label are still drawn, but no frame.
            if (state != 4) {
                // The frame is raised by hoverHeight plus a tenth of actor.drawHeight, so the
                // sprite rises with the actor.
                g.drawRegion(img.icon, 0, j * frameWidth, frameHeight, frameWidth, facing == 2 ? 2 : 0, posX, posY - hoverHeight - actor.drawHeight / 10, 33);
            }
        }
        if (Format.mode != 4) {
            // The label sits frameWidth plus 11 pixels above the hover point.
            BaseHandler.drawText(g, actor.label, posX, posY - hoverHeight - 1 - frameWidth - 10, 2, (int) labelOffset);
        }
    }

    public final void update() {
        Monster monster;
        int i;
        
        if ((monster = actor) == null) {
            // Retry finding the followed actor every 100 ticks
            if (GameState.tickCount % 100 == 0) {
                actor = Enemy.findById((int) spawnId, (byte) 0);
                if (actor != null) {
                    snapToTarget();
                }
            }
            return;
        }
        // The alternate sequence is chosen only at the start of an idle cycle, when randomBelow(6)
        // yields 0.
        if (frameIndex == 0 && state == 0) {
            if (MathUtil.randomBelow(6) == 0) {
                flipFrame = true;
            } else {
                flipFrame = false;
            }
        }
        // Velocity is added before updateMotion and updateFrame run.
        posX += velX;
        posY += velY;
        updateMotion(true);
        updateFrame();
        if (pathNode == null) {
            buildPath();
        }
        // State 0 re-targets every tick; state 1 re-targets only once it is within 24 pixels of
        // its target.
        if (state == 0) {
            chooseTarget();
        } else if (state == 1 && (i = Enemy.distanceBetween(posX, posY, targetX, targetY)) <= 24) {
            chooseTarget();
        }
        // The alternate sequence plays only in state 0.
        if (state != 0 && flipFrame) {
            flipFrame = false;
        }
    }

    /**
     * Sets the target and step size from the distance to the actor; a hidden actor keeps the
     * current target.
     */
    private void chooseTarget() {
        Monster monster;
        int k, l, i1;
        
        if ((monster = actor).hidden != 0) {
            return;
        }
        // In Format.mode 4 the sprite is placed directly 30 pixels to one side of the leader,
        // chosen by leader.facing. The target equals the new position, so it does not travel, and
        // state 1 drops back to 0.
        if (Format.mode == 4) {
            if (actor.leader != null) {
                if (actor.leader.facing == 0) {
                    posX = actor.leader.posX + 30;
                } else {
                    posX = actor.leader.posX - 30;
                }
                posY = actor.leader.posY + 1;
                moveMode = 5;
                targetX = posX;
                targetY = posY;
                facing = actor.leader.facing;
            }
            if (state == 1) {
                state = 0;
            }
            return;
        }
        boolean flag = false;
        l = Enemy.distanceBetween(posX, posY, actor.posX, actor.posY);
        k = MathUtil.randomBelow(100);
        // The first matching check sets the size. At 300 away it is 14, at 200 it is 8, at 120 it
        // is stepSize. Closer in, it re-targets when k is below 2, or when the distance is beyond
        // 48 and k is below 25. For example, 60 away with k 10 re-targets, but 40 away with k 10
        // does not.
        if (l > 250) {
            setSize(14, 14);
            flag = true;
        }
        if (!flag && l > 150) {
            setSize(8, 8);
            flag = true;
        }
        if (!flag && l > 100) {
            setSize(stepSize, stepSize);
            flag = true;
        }
        if (!flag && k < 2) {
            setSize(stepSize, stepSize);
            flag = true;
        }
        if (!flag && l > 48 && k < 25) {
            setSize(stepSize, stepSize);
            flag = true;
        }
        int i2 = 0;
        // With no match, the old target stays.
        if (flag) {
            // Pick a random spot near the actor on a walkable tile, at most 10 tries
            do {
                i2++;
                l = actor.posX + MathUtil.randomSignedRange(12, 48);
                k = actor.posY + MathUtil.randomSignedRange(12, 24);
                // i2 is already counted up, so in state 1 tries 1 to 4 aim 12 pixels above the
                // actor and tries 5 to 10 aim 12 pixels below.
                if (state == 1) {
                    if (i2 < 5) {
                        k = actor.posY - 12;
                    } else {
                        k = actor.posY + 12;
                    }
                }
            } while ((i1 = GameState.tileMap.tileAt(l, k)) != 0 && i1 != 2 && i2 < 10);
            // The search stops on tile 0 or 2; after the tenth try, that candidate is kept
            // whatever its tile.
            targetX = l;
            targetY = k;
        }
    }

    /**
     * Position equals target afterwards, so the sprite jumps onto the actor (raised by
     * spawnOffset) without travelling; labelOffset 0 changes the label draw for GameScreen.world.
     */
    private void snapToTarget() {
        posX = actor.posX;
        posY = actor.posY - spawnOffset;
        targetX = actor.posX;
        targetY = actor.posY - spawnOffset;
        actor.hasEffect = true;
        if (actor == GameScreen.world) {
            labelOffset = 0;
        }
    }

    /**
     * Repeated calls while in state 2 or 4 leave frameIndex alone instead of restarting the
     * animation.
     */
    public final void setRunState() {
        if (state != 2 && state != 4) {
            state = 2;
            frameIndex = 0;
        }
    }

    /**
     * After this, cinitclone must run again before init or paint use the tables.
     */
    public static void clears() {
        walkFrames = (int[][]) null;
        attackFrames = (int[][]) null;
        jumpFrames = (int[][]) null;
        dieFrames = (int[][]) null;
        castFrames = (int[][]) null;
        idleFrames = (int[]) null;
        specialFrames = (int[]) null;
    }
}
