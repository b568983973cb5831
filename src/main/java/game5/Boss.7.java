/*
 * Boss is an Actor2 effect whose private setup routines each configure it for one kind of attack
 * or visual burst. Each routine picks images (sprite, overlay, effectSprite), a lifeTime and often
 * drawMode, mode or interval, mostly from typeId or variant. Most of them then append randomly
 * placed and moving particles to the shared particles list. These fields are inherited and shared,
 * so a later routine overwrites whatever an earlier one set. The static palette2 is shared by
 * every instance and is dropped only through clears().
 */
package game5;

public final class Boss extends Actor2 {

    /**
     * Every routine here only appends to this list and none clears it; fireAtPlayer also adds the
     * Bullet returned by spawnBullet.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Chooses between image sets, counts and placements in most routines; spawnMixedWaves can
     * reset it to 0 in low detail mode, which changes it for later calls too.
     */
    private byte variant = 0;
    /**
     * May be null: followPlayer, aimAtPlayerTarget and setupChase skip their target-based steps
     * then, and fireAtPlayer marks the effect finished instead of firing.
     */
    private Fighter target;
    /**
     * A per-frame table whose length becomes lifeTime in initWaveTable and spawnSegments, so it
     * holds one entry per frame.
     */
    private int[] pattern;
    private int[][] grid;
    private int jitter = 0,
            spawnX,
            attackCount = 0, pieceCount = 0, extra;
    /**
     * Filled by setupChase with exactly lifeTime entries, one per frame.
     */
    private int[] offsets;
    private int frameTimer, burstLeft;
    private long lastTick;
    /**
     * Static, so a single array is seen by all Boss instances at once.
     */
    private static int[][] palette2;

    /**
     * Clears the shared palette2 for every Boss, not only for one instance.
     */
    public static void clears() {
        palette2 = null;
    }

    private void spawnFlyers() {
        lifeTime = GameMath.randomInRange(24, 40);
        sprite = new TiledImage(139, 10, 10);
        int n = GameMath.randomInRange(4, 8);

        // This draw replaces the one above, so unless one of the types below overrides it, this 34
        // to 60 value is the lifeTime that applies.
        lifeTime = GameMath.randomInRange(34, 60);
        // Type 107 makes fewer, shorter-lived particles from a different image.
        if (typeId == 107) {
            sprite = new TiledImage(162, 10, 20);
            n = GameMath.randomInRange(3, 5);
            lifeTime = GameMath.randomInRange(10, 16);

        } else if (typeId == 110) {
            sprite = new TiledImage(227, 10, 10, 4);

            overlay = new TiledImage(226, 13, 11, 3);
            lifeTime = GameMath.randomInRange(34, 60);

        } else if (typeId == 115) {
            // Type 115 makes the largest group and the longest life, with a large overlay image.
            n = GameMath.randomInRange(10, 14);
            sprite = new TiledImage(262, 20, 15);
            overlay = new TiledImage(261, 61, 33);

            lifeTime = GameMath.randomInRange(104, 130);

        }

        for (int i = 0; i < n; i++) {
            Particle p = null;

            p = new Particle();
            p.x = this.x + GameMath.randomNonZero(5);
            p.y = y + GameMath.randomNonZero(7);
            // Reads sprite.frameCount, so the sprite must already be chosen; the type branches
            // above always leave one set.
            p.frame = GameMath.randomBelow(sprite.frameCount);
            p.delay = GameMath.randomInRange(12, 16);
            p.style = GameMath.randomBelow(2);
            // The -6 shifts the signed draw, so most particles start with a negative vertical
            // speed.
            p.vy = GameMath.randomSignedInRange(2, 5) - 6;
            p.vx = GameMath.randomBelow(5);
            p.life = lifeTime;

            if (typeId == 110) {

                // Type 110 draws its frame below 4 instead of from the sprite's frame count.
                p.frame = GameMath.randomBelow(4);

                p.life = lifeTime;

            } else if (typeId == 115) {

                // Type 115 particles start 15 above the others.
                p.y -= 15;

                // The first particle alone gets frame 3; the rest pick from frames 0 to 2.
                if (i == 0) {

                    p.frame = 3;

                } else {
                    p.frame = GameMath.randomBelow(3);

                }

                p.delay = GameMath.randomInRange(8, 12);
                // Life is the delay plus 70 to 100, so each particle always lives longer than its
                // delay.
                p.life = p.delay + GameMath.randomInRange(70, 100);
                p.vx = 1 + GameMath.randomBelow(5);
                // Set inside the loop, but it is the same value on every pass.
                phaseIndex = -1;

            } else if (typeId == 107) {
                // Type 107 redraws vy without the -6 shift and makes vx at least 2, so no particle
                // of this type moves straight up or down.
                p.style = GameMath.randomBelow(2);
                p.vy = GameMath.randomSignedInRange(2, 5);
                p.vx = GameMath.randomInRange(2, 5);

            }

            // Even indexes flip vx, so for n = 5, particles 0, 2 and 4 head one way and 1 and 3
            // the other; a vx of 0 stays 0.
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }

            particles.add(p);
        }

    }

    /**
     * Scatters a group of particles around the boss with small signed speeds; variant 1 makes
     * fewer, shorter-lived ones, variant 2 uses other images.
     */
    private void spawnGroundWaves() {

        lifeTime = GameMath.randomInRange(10, 14);
        int n = GameMath.randomInRange(5, 9);

        if (variant == 1) {
            n = GameMath.randomInRange(3, 7);
            lifeTime = GameMath.randomInRange(6, 10);

            overlay = new TiledImage(79, 25, 25);
            sprite = new TiledImage(142, 10, 10);

        } else if (variant == 2) {
            overlay = new TiledImage(87, 35, 35, 28, 28);
            sprite = new TiledImage(214, 8, 8);

        } else {

            overlay = new TiledImage(141, 50, 54, 36, 39);
            sprite = new TiledImage(142, 10, 10);

        }

        for (int i = 0; i < n; i++) {

            Particle p = new Particle();
            p.x = this.x + GameMath.randomNonZero(20);
            p.y = y + GameMath.randomNonZero(20);
            // Every branch above sets sprite, so frameCount is always read from the image just
            // chosen.
            p.frame = GameMath.randomBelow(sprite.frameCount);
            p.style = GameMath.randomBelow(2);

            p.vy = GameMath.randomSignedInRange(1, 4);
            p.vx = GameMath.randomInRange(1, 4);

            if (i % 2 == 0) {
                p.vx = -p.vx;
            }

            particles.add(p);
        }

    }

    /**
     * Sets images and lifeTime by variant and adds three particles near the boss with no speed
     * set.
     */
    private void spawnMixedWaves() {

        sprite = new TiledImage(27, 24, 32);

        lifeTime = 10;
        // In low detail mode, variants 4 and up become 0 and fall to the default image; the field
        // itself is changed, not a copy.
        if (Game.isLowDetail()) {
            if (variant >= 4) {
                variant = 0;
            }
        }

        // Variants 1, 11 and 12 share one image set and a longer lifeTime of 14.
        if (variant == 1 || variant == 11 || variant == 12) {
            sprite = new TiledImage(99, 32, 32);
            overlay = new TiledImage(138, 62, 64, 47, 48);

            lifeTime = 14;

        } else if (variant == 2) {
            sprite = new TiledImage(225, 24, 32);
        } else if (variant == 3) {
            sprite = new TiledImage(85, 34, 34, 28, 28);
        } else if (variant >= 4 && variant <= 7) {
            // Maps variants 4 to 7 onto mode 0 to 3, for example variant 6 gives mode 2.
            mode = variant - 4;
            sprite = new TiledImage(273, 24, 24, 4);
        } else if (variant == 8) {

            // Variant 8 uses the same image as 4 to 9 but leaves mode as it already was.
            sprite = new TiledImage(273, 24, 24, 4);
        } else if (variant == 9) {
            mode = 2;
            sprite = new TiledImage(273, 24, 24, 4);
        } else if (variant == 10) {
            sprite = new TiledImage(99, 32, 32);
        } else if (variant == 13) {
            sprite = new TiledImage(104, 3);
        }

        for (int i = 0; i < 3; i++) {
            Particle p = new Particle(this.x + GameMath.randomNonZero(15), y + GameMath.randomNonZero(15));
            particles.add(p);
        }

    }

    /**
     * Ten particles burst from near the boss, each with a random group from 0 to 3 and speeds
     * biased by -5 vertically.
     */
    private void spawnRain() {
        sprite = new TiledImage(113, 25, 25);
        overlay = new TiledImage(52, 5, 5);
        lifeTime = 16;
        drawMode = 2;

        for (int i = 0; i < 10; i++) {
            Particle p = new Particle(this.x + GameMath.randomNonZero(3), y + GameMath.randomNonZero(3));
            p.vx = GameMath.randomNonZero(5);
            p.vy = -5 + GameMath.randomNonZero(5);
            p.group = GameMath.randomBelow(4);
            particles.add(p);
        }
    }

    /**
     * Aims at the stored targetX and targetY: setVelocity gets the raw offset, and mode stores the
     * quantized angle so the image can match the heading.
     */
    private void aimAtPlayer() {
        sprite = new TiledImage(112, 20, 14);
        interval = 12;

        int dx = targetX - this.x;
        int dy = targetY - y;

        setVelocity(dx, dy, null);

        // GameMath.atan2 is given dx first and dy second, so the angle follows GameMath's own
        // argument order.
        int angle = GameMath.atan2(dx, dy);
        mode = quantizeAngle(angle);
    }

    /**
     * Sets a 30-frame burst of 30 particles; the image depends on variant and the frame choice
     * depends on mode.
     */
    private void spawnTimedWave() {

        if (variant == 1) {
            sprite = new TiledImage(107, 50, 54, 38, 41);
        } else {
            sprite = new TiledImage(108, 38, 38, 32, 32);

        }

        overlay = new TiledImage(110, 5, 5);
        effectSprite = new TiledImage(109, 9, 9);
        lifeTime = 30;
        drawMode = 2;

        for (int i = 0; i < 30; i++) {
            Particle p = new Particle(this.x + GameMath.randomNonZero(3), y + GameMath.randomNonZero(3));
            p.vx = GameMath.randomNonZero(5);
            p.vy = -5 + GameMath.randomNonZero(5);
            p.group = GameMath.randomBelow(4);
            // mode is not set in this routine, so the branch depends on the value left by earlier
            // code.
            if (mode == 1) {

                p.frame = GameMath.randomBelow(overlay.frameCount);
            } else {
                // The frame range grows with variant: variant 0 gives 0 or 1, variant 1 gives 0 to
                // 2.
                p.frame = GameMath.randomBelow(2 + variant);
            }
            particles.add(p);
        }

    }

    /**
     * Variant 1 forces mode 1, variant 2 forces mode 0, and any other variant picks between them
     * at random.
     */
    private void spawnRandomWave() {

        if (variant == 1) {
            mode = 1;

        } else if (variant == 2) {
            mode = 0;
        } else {
            mode = GameMath.randomBelow(2);
        }

        if (mode == 0) {
            sprite = new TiledImage(108, 38, 38, 32, 32);
            overlay = new TiledImage(110, 5, 5);
            effectSprite = new TiledImage(109, 9, 9);
        } else {
            sprite = new TiledImage(113, 25, 25);

            overlay = new TiledImage(221, 5, 5, 4);

            effectSprite = new TiledImage(220, 9, 9, 4);
        }

        lifeTime = 30;
        drawMode = 2;

        for (int i = 0; i < 30; i++) {
            Particle p = new Particle(this.x + GameMath.randomNonZero(3), y + GameMath.randomNonZero(3));
            p.vx = GameMath.randomNonZero(6);
            p.vy = -7 + GameMath.randomNonZero(5);
            p.group = GameMath.randomBelow(4);

            // In mode 1 each particle waits a random delay below 9, so the burst starts staggered.
            if (mode == 1) {
                p.delay = GameMath.randomBelow(9);

            }
            p.frame = GameMath.randomBelow(3);
            particles.add(p);
        }
    }

    /**
     * Uses variant as mode when it is non-zero, otherwise a random mode from 0 to 2.
     */
    private void spawnChosenWave() {

        if (variant != 0) {
            mode = variant;
        } else {
            mode = GameMath.randomBelow(3);
        }

        if (mode == 1) {
            sprite = new TiledImage(19, 5);

            overlay = new TiledImage(110, 5, 5);
            effectSprite = new TiledImage(109, 9, 9);
        } else if (mode == 2) {
            sprite = new TiledImage(50, 3);
            overlay = new TiledImage(109, 9, 9);
            effectSprite = new TiledImage(220, 9, 9, 4);
        } else {
            sprite = new TiledImage(113, 25, 25);

            overlay = new TiledImage(221, 5, 5, 4);
            effectSprite = new TiledImage(51, 9, 9);
        }

        lifeTime = 30;
        drawMode = 2;

        for (int i = 0; i < 30; i++) {

            Particle p = new Particle(this.x + GameMath.randomNonZero(3), y + GameMath.randomNonZero(3));
            p.vx = GameMath.randomNonZero(6);
            p.vy = -7 + GameMath.randomNonZero(5);
            p.group = GameMath.randomBelow(4);

            if (mode == 1) {
                p.delay = GameMath.randomBelow(9);

            }
            p.frame = GameMath.randomBelow(3);

            particles.add(p);
        }
    }

    /**
     * Only picks a random mode with its matching image and sets lifeTime; it creates no particles.
     */
    private void setPattern() {
        mode = GameMath.randomBelow(3);
        if (mode == 0) {
            sprite = new TiledImage(108, 5);
        } else if (mode == 1) {
            sprite = new TiledImage(50, 3);
        } else {
            sprite = new TiledImage(113, 5);
        }

        lifeTime = 10;

    }

    /**
     * Launches particles from the boss in mirrored pairs sharing one random horizontal speed n.
     */
    private void spawnPairs() {

        sprite = new TiledImage(78, 22, 28);
        int n = GameMath.randomSignedInRange(1, 4);
        Particle p = new Particle(x, y);
        p.vx = n;
        p.vy = -3;
        p.life = GameMath.randomInRange(7, 12);
        particles.add(p);

        p = new Particle(x, y);

        // Mirrors the first particle, so with n = 2 the pair moves at (2, -3) and (-2, 3).
        p.vx = -n;
        p.vy = 3;
        p.life = GameMath.randomInRange(7, 12);
        particles.add(p);

        // Variant 1 adds the other two diagonals, (-n, -3) and (n, 3), with a longer life.
        if (variant == 1) {
            p = new Particle(x, y);

            p.vx = -n;
            p.vy = -3;
            p.life = GameMath.randomInRange(10, 14);
            particles.add(p);

            p = new Particle(x, y);

            p.vx = n;
            p.vy = 3;
            p.life = GameMath.randomInRange(10, 14);
            particles.add(p);

        }

    }

    /**
     * Sprays a few particles upward from the boss, with the image chosen by variant.
     */
    private void spawnLine() {

        // In low detail mode the effect ends before any image or particle is set up.
        if (Game.isLowDetail()) {
            finish();
            return;
        }
        if (variant == 3) {
            sprite = new TiledImage(109, 4);
        } else if (variant == 2) {
            sprite = new TiledImage(110, 5, 5);
        } else if (variant == 1) {
            sprite = new TiledImage(52, 5, 5);
        } else {
            sprite = new TiledImage(54, 5, 5);
        }
        int n = GameMath.randomInRange(4, 7);

        for (int i = 0; i < n; i++) {
            Particle p = new Particle(this.x + GameMath.randomNonZero(5), y + GameMath.randomNonZero(5));
            p.vx = GameMath.randomSignedInRange(1, 5);
            p.vy = -7 + GameMath.randomInRange(1, 4);
            p.life = GameMath.randomInRange(10, 14);
            p.frame = GameMath.randomBelow(sprite.frameCount);
            particles.add(p);

        }

    }

    /**
     * Moves the effect 150 up and sends one particle down at fallSpeed.
     */
    private void spawnHighShot() {
        lifeTime = 15;

        sprite = new TiledImage(66, 15, 55, 1);
        overlay = new TiledImage(67, 3, 25, 1);

        // The particle below is made at the raised y, so this move must come first.
        y -= 150;

        super.fallSpeed = 30;
        Particle p = new Particle(x, y);
        p.vy = super.fallSpeed;
        p.style = 1;
        p.frame = 0;
        p.life = 10;
        particles.add(p);

    }

    /**
     * Ten particles start around the boss, up to 30 above y and then 10 lower, and rise at 2 to 5.
     */
    private void spawnTopRow() {
        lifeTime = 15;

        sprite = new TiledImage(66, 15, 55, 1);
        overlay = new TiledImage(67, 3, 25, 1);

        for (int i = 0; i < 10; i++) {

            Particle p = new Particle(this.x + GameMath.randomNonZero(20), y - GameMath.randomBelow(30) + 10);
            p.vy = -2 - GameMath.randomBelow(4);
            p.style = 0;
            // The frame comes from the overlay's frame count, not the sprite's.
            p.frame = GameMath.randomBelow(overlay.frameCount);
            p.life = GameMath.randomInRange(12, 20);
            particles.add(p);
        }
    }

    /**
     * Four particles drift apart sideways around the boss.
     */
    private void spawnZigzag() {

        sprite = new TiledImage(199, 30, 16);

        lifeTime = 10;

        for (int i = 0; i < 4; i++) {

            Particle p = new Particle();
            p.x = this.x + GameMath.randomNonZero(10);
            p.y = y + GameMath.randomNonZero(5);
            // The shift by 2 gives even indexes a base of -2 and odd ones a base of +2, for
            // example i = 1 gives -2 + 4 = 2 before the noise is added.
            p.vx = -2 + ((i % 2) << 2) + GameMath.randomNonZero(2);
            p.vy = -1 + GameMath.randomNonZero(3);

            p.frame = GameMath.randomBelow(2);
            p.life = GameMath.randomInRange(6, 10);
            particles.add(p);
        }
    }

    /**
     * Copies the game's lowDetail flag into this effect, sets limit to 1000 and adds three
     * particles placed only by y, each with a frame from 3 to 5.
     */
    private void spawnSideShots() {
        lowDetailSetting = Game.lowDetail;
        sprite = new TiledImage(179, 54, 25);
        overlay = new TiledImage(121, 32, 32);
        limit = 1000;

        for (int i = 0; i < 3; i++) {
            Particle p = new Particle();
            p.y = -GameMath.randomBelow(30);
            p.vy = GameMath.randomSignedInRange(3, 8);
            p.frame = 3 + GameMath.randomBelow(3);
            particles.add(p);

        }
    }

    /**
     * Spreads 25 to 40 particles around the boss with signed speeds on both axes.
     */
    private void spawnScatter() {

        sprite = new TiledImage(51, 9, 9);
        overlay = new TiledImage(52, 5, 5);
        int n = GameMath.randomInRange(25, 40);

        for (int i = 0; i < n; i++) {
            Particle p = new Particle(this.x + GameMath.randomNonZero(6), y + GameMath.randomNonZero(6));
            p.life = GameMath.randomInRange(20, 30);
            p.vx = GameMath.randomSignedInRange(1, 6);
            p.vy = GameMath.randomSignedInRange(1, 6);
            p.frame = GameMath.randomBelow(3);
            particles.add(p);
        }

    }

    /**
     * Alternate particles go left and right and rise with a -5 vertical shift.
     */
    private void spawnBurst() {

        lifeTime = GameMath.randomInRange(12, 18);
        overlay = new TiledImage(220, 9, 9, 4);

        sprite = new TiledImage(221, 5, 5, 4);
        int n = GameMath.randomInRange(8, 12);

        for (int i = 0; i < n; i++) {

            Particle p = new Particle();
            p.x = this.x + GameMath.randomNonZero(3);
            p.y = y + GameMath.randomNonZero(5);
            p.frame = GameMath.randomBelow(4);
            p.style = GameMath.randomBelow(3);
            p.vy = GameMath.randomSignedInRange(1, 4) - 5;
            p.vx = GameMath.randomBelow(6);

            if (i % 2 == 0) {
                p.vx = -p.vx;
            }

            particles.add(p);

        }
    }

    /**
     * Ignores the boss's position and puts the effect at a fixed point by the screen centre: 60
     * left of it for variant 0, 100 right of it otherwise, at y = 40.
     */
    private void spawnCentered() {

        if (variant == 0) {
            this.x = GameCanvas.screenWidth / 2 - 60;
        } else {
            this.x = GameCanvas.screenWidth / 2 + 100;
        }

        y = 40;
        lifeTime = GameMath.randomInRange(16, 22);

        sprite = new TiledImage(139, 10, 10);
        int n = GameMath.randomInRange(5, 9);

        for (int i = 0; i < n; i++) {

            Particle p = new Particle();
            p.x = this.x + GameMath.randomNonZero(5);
            p.y = y + GameMath.randomNonZero(7);
            p.frame = GameMath.randomBelow(sprite.frameCount);
            p.style = GameMath.randomBelow(2);
            // Negating a positive draw makes every vertical speed negative.
            p.vy = -GameMath.randomInRange(6, 9);
            p.vx = GameMath.randomInRange(1, 4);

            if (i % 2 == 0) {
                p.vx = -p.vx;
            }

            particles.add(p);
        }

    }

    /**
     * Uses the same fixed placement as spawnCentered and adds six particles that all have negative
     * vertical speeds.
     */
    private void spawnSwarm() {

        if (variant == 0) {
            this.x = GameCanvas.screenWidth / 2 - 60;
        } else {
            this.x = GameCanvas.screenWidth / 2 + 100;
        }

        y = 40;

        sprite = new TiledImage(204, 7, 7);
        lifeTime = 12;

        for (int i = 0; i < 6; i++) {
            Particle p = new Particle(this.x + GameMath.randomNonZero(30), y + GameMath.randomNonZero(10));
            p.life = GameMath.randomInRange(8, 11);

            p.vy = -GameMath.randomInRange(5, 7);
            particles.add(p);

        }

    }

    /**
     * Uses a fixed 20-step table that rises from 0 to 2 and falls back; lifeTime equals its
     * length, so each frame reads one entry.
     */
    private void initWaveTable() {
        sprite = new TiledImage(210, 63, 75, 44, 52);

        //wave pattern
        pattern = new int[]{
            0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0
        };

        lifeTime = pattern.length;
    }

    /**
     * Places the effect on the target: 6 right of its centre for variant 0, 6 left otherwise, and
     * 14 below a point half its height above its centre.
     */
    private void followPlayer() {

        sprite = new TiledImage(207, 14, 14);
        overlay = new TiledImage(78, 22, 28);
        lifeTime = 30;
        // Without a target the effect keeps its current position and only the images and lifeTime
        // change.
        if (target != null) {

            if (variant == 0) {
                this.x = target.centerX + 6;
            } else {
                this.x = target.centerX - 6;
            }

            y = target.centerY - target.height / 2 + 14;

        }
    }

    /**
     * Adds four particles near the boss with negative vertical speeds and a life of 8 to 11.
     */
    private void spawnSlowWave() {

        sprite = new TiledImage(204, 7, 7);
        lifeTime = 12;

        for (int i = 0; i < 4; i++) {
            Particle p = new Particle(this.x + GameMath.randomNonZero(20), y + GameMath.randomNonZero(10));
            p.life = GameMath.randomInRange(8, 11);

            p.vy = -GameMath.randomInRange(5, 7);
            particles.add(p);

        }

    }

    /**
     * Sets an 18-step interval and aims from the effect's position to the target's centre; the
     * images are set whether or not there is a target.
     */
    private void aimAtPlayerTarget() {
        interval = 18;

        // Without a target the shot is not aimed.
        if (target != null)
            setVelocity(target.centerX - x, target.centerY - y, null);
        sprite = new TiledImage(10, 40, 47);
        overlay = new TiledImage(183, 20, 54);
    }

    /**
     * Fires one bullet from 25 above the effect toward the target, a point half the target's
     * height above its centre.
     */
    private void fireAtPlayer() {
        if (target != null) {
            // Raising y first means both the aim offset and the bullet's start point use the
            // raised position.
            y -= 25;

            interval = 16;
            sprite = new TiledImage(188, 9, 16);

            Bullet b = new Bullet();

            Bullet shoot = spawnBullet(
                    target.centerX - x,
                    target.centerY - target.height / 2 - (y - target.pivotY),
                    b,
                    x,
                    y,
                    target.centerX,
                    target.centerY - target.height / 2);

            particles.add(shoot);

        } else {
            // With no target nothing is fired and the effect is only marked finished.
            finished = true;
        }

    }

    /**
     * Picks the image by typeId (159 or any other) with a shared overlay, then adds effect 59 at
     * this position, direction and owner.
     */
    private void drawLabel() {
        lifeTime = 8;

        if (typeId == 159) {
            sprite = new TiledImage(387, 24, 240);

            overlay = new TiledImage(26, 40, 20);

        } else {
            sprite = new TiledImage(24, 15, 240);

            overlay = new TiledImage(26, 40, 20);

        }
        GameScreen.addEffect((short) 59, 0, x, y, direction, owner);

    }

    private void spawnPickups() {
        sprite = new TiledImage(283, 22, 28);

        if (typeId == 140) {
            overlay = new TiledImage(78, 22, 28);
        } else {
            overlay = new TiledImage(78, 22, 28, 5);
        }

        // Moves the effect slightly first, so both particles are placed around the moved point.
        x += GameMath.randomNonZero(5);
        y += GameMath.randomNonZero(5);

        Particle p = new Particle(x + GameMath.randomNonZero(3), y + GameMath.randomNonZero(3));

        p.frame = 0;
        particles.add(p);

        p = new Particle(x + GameMath.randomNonZero(3), y + GameMath.randomNonZero(3));

        p.frame = 1;
        particles.add(p);

        lifeTime = GameMath.randomInRange(8, 20);

    }

    /**
     * Fires a column of particles, each with a matching effect-62 streak, in the facing direction.
     */
    private void spawnVolley() {
        // speed is -10, or +10 when direction is 2.
        speed = -10;

        if (direction == 2) {
            speed = 10;
        }

        if (variant == 1) {
            sprite = new TiledImage(423, 32, 60);
        } else {
            sprite = new TiledImage(322, 32, 60);
        }

        drawMode = 1;
        lifeTime = 12;

        if (variant == 0) {

            for (int i = 0; i < 3; i++) {
                // Variant 0 makes three rows 15 apart starting at y - 15; variant 1 makes four
                // rows 14 apart starting at y - 21.
                Particle p = new Particle(this.x, y - 15 + i * 15);

                if (direction == 2) {
                    // Each later row steps 6 back against the firing direction, giving a slanted
                    // column.
                    p.x -= i * 6;

                } else {
                    p.x += i * 6;

                }

                p.life = 12;
                particles.add(p);

                // This local x hides the field x only for the streak's start and end points.
                int x = p.x;

                if (direction == 2) {
                    x += 10;
                } else {
                    x -= 10;
                }

                // The streak runs 12 * speed, that is 120 ahead, for example from this.x + 4 to
                // this.x + 124 for row 1 when direction is 2.
                GameScreen.addEffectEx((short) 62, 0, x, p.y - 17, x + 12 * speed, p.y - 17, direction, owner);
            }
        } else if (variant == 1) {
            for (int i = 0; i < 4; i++) {
                Particle p = new Particle(this.x, y - 21 + i * 14);

                if (direction == 2) {
                    p.x -= i * 6;

                } else {
                    p.x += i * 6;

                }

                p.life = 12;
                particles.add(p);

                int x = p.x;

                if (direction == 2) {
                    x += 10;
                } else {
                    x -= 10;
                }

                GameScreen.addEffectEx((short) 62, 0, x, p.y - 17, x + 12 * speed, p.y - 17, direction, owner);
            }
        }

    }

    /**
     * attackCount is the particle count, 10 in low detail mode and 20 otherwise; x and y here are
     * not offset by the boss's position.
     */
    private void spawnRainWave() {
        sprite = new TiledImage(307, 4, 5, 6);
        attackCount = Game.isLowDetail() ? 10 : 20;

        for (int i = 0; i < attackCount; i++) {
            Particle p = new Particle();
            p.x = GameMath.randomNonZero(15);
            p.y = 10 - GameMath.randomBelow(40);
            p.style = 1 + GameMath.randomBelow(3);

            p.vy = -4;
            p.frame = GameMath.randomBelow(12);

            particles.add(p);
        }
    }

    /**
     * Scales the position by 100 so it shares one scale with speed and fallSpeed; calling this
     * twice would scale it again.
     */
    private void spawnBigPieces() {
        sprite = new TiledImage(302, 16, 16);
        overlay = new TiledImage(192, 25, 25);
        effectSprite = new TiledImage(303, 49, 25);

        lifeTime = 40;
        this.x *= 100;
        this.y *= 100;
        speed = GameMath.randomSignedInRange(100, 300);

        // The negative fallSpeed starts the piece moving opposite to spawnHighShot's positive one.
        super.fallSpeed = -GameMath.randomInRange(600, 700);
        interval = 50;

    }

    /**
     * Uses the same scaled position and speeds as spawnBigPieces but with a shorter life and a
     * wider speed range.
     */
    private void spawnMeteors() {
        sprite = new TiledImage(302, 16, 16);
        lifeTime = GameMath.randomInRange(10, 16);
        this.x *= 100;
        this.y *= 100;
        speed = GameMath.randomSignedInRange(200, 500);

        super.fallSpeed = -GameMath.randomInRange(400, 600);
        interval = 50;

    }

    private void setupChase() {
        sprite = new TiledImage(302, 16, 16);
        lifeTime = 40;
        interval = 8;
        // Requires owner to be non-null; the target is turned to and aimed at only when there is
        // one.
        y = owner.centerY - owner.height / 2 + 6;

        // Keeps only the last decimal digit, for example variant 23 gives mode 3.
        mode = variant % 10;

        // Changes the owner's pose, so this touches the owner as well as the effect.
        owner.pose = 33;

        if (target != null) {
            // Faces the effect and the owner toward the target and shifts x 10 that way before
            // aiming.
            if (target.centerX < owner.centerX) {
                this.direction = 0;
                owner.facing = 0;

                this.x -= 10;

            } else {
                this.direction = 2;
                owner.facing = 2;

                this.x += 10;

            }

            setVelocity(target.centerX - this.x, target.centerY - 10 - y, null);
        }

        // lifeTime is 40 just above, so this guard only matters if that value changes; it keeps
        // the array and offsets[0] valid.
        if (lifeTime <= 0) {
            lifeTime = 1;
        }

        offsets = new int[lifeTime];

        int step = 3;

        // offsets rise by step up to the middle, then fall back, never below zero
        offsets[0] = step;
        int half = lifeTime / 2;

        for (int i = 1; i < offsets.length; i++) {

            if (i <= half) {

                offsets[i] = offsets[i - 1] + step;
            } else {
                // With lifeTime 40 and half 20, offsets reach 63 at index 20 and fall to 6 at
                // index 39, so the clamp at zero is not reached.
                int y0;

                y0 = offsets[i - 1] - step;

                offsets[i] = (y0 < 0 ? 0 : y0);
            }
        }
    }

    /**
     * Sends one particle sideways, left when direction is 0 and right otherwise, and sets a
     * per-frame table by variant.
     */
    private void spawnSegments() {
        sprite = new TiledImage(274, 22, 74, 3);
        drawMode = 1;
        lifeTime = 7;
        Particle p = new Particle();
        p.x = this.x;
        p.y = this.y;

        if (direction == 0) {
            p.vx = -6;
        } else {
            p.vx = 6;
        }

        if (variant == 1) {

            pattern = new int[]{
                3, 4, 4, 4, 3
            };

            // Each variant replaces lifeTime with its table's length, so the 7 above only stands
            // until this point.
            lifeTime = pattern.length;

        } else if (variant == 2) {

            pattern = new int[]{
                3, 4, 4, 3
            };

            lifeTime = pattern.length;

        } else if (variant == 3) {

            pattern = new int[]{
                0, 4, 2, 6, 2, 4, 0
            };

            lifeTime = pattern.length;

            // Variant 3 moves faster at 8, variant 4 slower at 4; the others keep 6.
            if (direction == 0) {
                p.vx = -8;
            } else {
                p.vx = 8;
            }

        } else if (variant == 4) {

            pattern = new int[]{
                3, 10, 5, 11, 5, 10, 3
            };

            lifeTime = pattern.length;

            if (direction == 0) {
                p.vx = -4;
            } else {
                p.vx = 4;
            }

        } else {

            pattern = new int[]{
                0, 1, 2, 2, 2, 1, 0
            };

            lifeTime = pattern.length;

        }
        // Set after the table is chosen, so the particle's life always matches the table's length.
        p.life = lifeTime;
        particles.add(p);

    }

    /**
     * Sends 16 particles outward in a ring from the boss, with positions scaled by 1000.
     */
    private void spawnRing() {

        lifeTime = 25;
        interval = 5;

        for (int i = 0; i < 16; i++) {
            Particle p = null;

            p = new Particle();

            p.x = this.x * 1000;

            p.y = y * 1000;
            // The angle argument steps by 225 / 10 in integer arithmetic, for example i = 3 gives
            // 67, and vx is doubled, so the ring spreads twice as far across as it does up and
            // down.
            p.vx = 2 * GameMath.cos(i * 225 / 10) * interval;
            p.vy = 1 * GameMath.sin(i * 225 / 10) * interval;
            p.group = 0;

            particles.add(p);
        }

    }

}
