/*
 * Sets up a board effect around a target actor, with each private routine configuring one kind of
 * effect by writing sprite sheets, lifetime, motion and phase into the inherited actor fields. The
 * target field must be assigned before resetState, buildPattern or spawnParticles runs, because
 * they read its position, size and flags. spawnParticles and spawnRing append to the shared
 * particles list rather than replacing it.
 */
package game7;

public final class BoardSprite extends Actor2 {
    /**
     * Read only by buildTable, where a value of 1 selects the second shadow sheet and frame table.
     */
    private byte variant = 0;
    /**
     * Appended to by spawnParticles and spawnRing and never cleared here, so calling both adds to
     * the same list.
     */
    private ObjectList particles = new ObjectList();
    private int velocityY = 0;
    private int patternIndex = 0;
    private int extent;
    private Actor target;
    private int[][] grid;
    private long startTime;
    /**
     * Filled with seven packed colour values by spawnRing only.
     */
    private int[] colorRgb;

    // Initializes the state of this object.
    private void resetState() {
        Game.startWaves();
        var appearEff = new ItemInstance((short) 9999, (short) 265);
        target.layer = 2;
        target.animator =
            new SpriteAnimator(appearEff, target, null);
        // Hero.initialized is cleared only when the target is the session's own actor.
        if (target == Game.session) {
            Hero.initialized = false;
        }
        bodySprite = new TileSheet(396, 20, 20);
        shadowSprite = new TileSheet(393, 110, 110);
        glowSprite = new TileSheet(394, 126, 41);
        flashSprite = new TileSheet(395, 69, 32);
        state = GameState.activeState;
        life = 190;
        // originX and radius are taken before x and y are shifted, so they hold the unshifted
        // position; radius sits 24 below it.
        originX = x;
        radius = y + 24;
        x -= 30;
        y -= 60;
        motionMode = -2;
        velocityX = 0;
        // The bullet spawns at the target's position and size, not at this sprite's shifted
        // position.
        Game.spawnBullet((short) 163, 0, target.posX, target.posY,
            target.width, target.flags, (byte) 0, target);
    }

    // Picks one of four cell patterns and a random start near the target.
    private void buildPattern()
    {
        bodySprite = new TileSheet(388, 8, 7, 4);
        shadowSprite = new TileSheet(389, 11, 11, 2);
        kind = MathUtil.nextIntBelow(2);
        var patterns = new int[][] {
            {
                1, 1, 1, 1,
                0, 1, 0, 1,
                1, 1, 1, 1,
                0, 1, 0, 1
            },
            {
                1, 1, 1, 1,
                0, 1, 0, 1,
            },
            {
                1, 1, 1,
                0, 1, 0,
                1, 1, 1,
                0, 1, 0,
                1
            },
            {
                1, 1, 1,
                0, 1, 0,
                1, 1, 1,
                0, 1, 0,
                1, 1, 1,
                0, 1, 0,
                1, 1, 1,
                0, 1, 0,
                1
            },
        };
        // grid holds all four patterns, and patternIndex later selects one row of it.
        grid = patterns;
        x = target.posX + MathUtil.nextNonZeroInt(10);
        y = target.posY - target.height / 2 -
            MathUtil.nextIntBelow(10);
        motionMode = -2;
        velocityX = MathUtil.nextNonZeroInt(3);
        velocityY = -3 + MathUtil.nextIntBelow(6);
        patternIndex = MathUtil.nextIntBelow(grid.length);
        extent = grid[patternIndex].length;
        // Lifetime grows with the chosen pattern's length, which is 16, 8, 13 or 25 cells; the
        // 8-cell pattern gives 25 + 8 = 33.
        life = 25 +
            grid[patternIndex].length;
        if (MathUtil.nextIntBelow(5) == 0)
            phase = -1;
    }


    // Spawns four particles beside the target.
    private void spawnParticles()
    {
        bodySprite = new TileSheet(388, 8, 7, 4);
        for (int i = 0; i < 4; i++) {
            var p = new Particle();
            p.x = target.posX +
                MathUtil.nextNonZeroInt(5);
            // Each particle sits 10 units below the previous one, plus a tick-based shift of (tick
            // % 5) * 3, which is 0 to 12 for a non-negative tick.
            p.y = target.posY -
                target.height +
                3 +
                i * 10 +
                MathUtil.nextNonZeroInt(3) +
                GameState.tick % 5 * 3;
            p.horizontalSpeed = -(2 +
                MathUtil.nextIntBelow(2));
            p.angle = 0;
            // Particles drift left by default and are reversed to the right, with angle 2, when
            // the target's flag is zero.
            if (target.flag == 0) {
                p.horizontalSpeed = 2 +
                    MathUtil.nextIntBelow(2);
                p.angle = 2;
            }
            // Moves x ahead by four times the speed, so a speed of -3 shifts it by -12.
            p.x += p.horizontalSpeed << 2;
            if (MathUtil.nextIntBelow(4) == 0) {
                p.frames = MathUtil.nextIntBelow(4);
            } else {
                p.frames = 2 + MathUtil.nextIntBelow(2);
            }
            p.cooldown = -1;
            particles.add(p);
        }
        life = 17;
        if (MathUtil.nextIntBelow(5) != 0)
            phase = -1;
    }

    // Creates a ring with five points.
    private void spawnRing()
    {
        colorRgb = new int[] {
            -1436848,
            -2322885,
            -462555,
            -12913881,
            -14176781,
            -15437743,
            -3595841,
        };
        orbitRadius = 40;
        life = 20;
        phase = -1;
        // Points are placed 72 degrees apart, starting at the top.
        int angle = 270;
        for (int i = 0; i < 5; i++) {
            var p = new Particle();
            p.angle = angle;
            // The trig result is multiplied by the radius and divided by 1000, so it is treated as
            // thousandths.
            p.x = MathUtil.cos(MathUtil.normalizeAngle(p.angle)) * orbitRadius / 1000 +
                x;
            p.y = MathUtil.sin(MathUtil.normalizeAngle(p.angle)) * orbitRadius / 1000 +
                y;
            particles.add(p);
            // Angles are not wrapped here, so the stored values run 270, 342, 414, 486, 558, and
            // normalizeAngle wraps them only for the trig calls.
            angle += 72;
        }
        if (tileId == 155)
            bodySprite = new TileSheet(220, 9, 9, 4);
    }

    // Sets up the facing, the sprites and the frame table.
    private void buildTable()
    {
        direction = 1;
        if (side == 2) direction = -1;
        bodySprite = new TileSheet(274, 23, 74, 3);
        kind = 0;
        velocityX = direction * 12;
        originX = x;
        // The start position is 24 units behind the origin against the direction of travel; with
        // direction -1 and originX 100, x starts at 124.
        x = originX - direction * 24;
        life = 20;
        if (variant == 1) {
            shadowSprite = new TileSheet(273, 24, 24, 4);
            kind = 1;
        }
        if (kind == 0) {
            table = new int[] {
                1, 0, 1, 0, 1, 0, 0, 1, 1,
                2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2
            };
            // Returning here keeps the 23-entry table from being replaced by the 20-entry table
            // below.
            return;
        }
        table = new int[] {
            1, 0, 1, 0, 1, 0, 0, 1,
            2, 2,
            3, 3,
            4, 4, 4, 4, 4, 4, 4, 4,
        };
    }

}
