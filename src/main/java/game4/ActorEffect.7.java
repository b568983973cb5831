/*
 * Private setup routines for a visual effect, each picking sprites, a duration and other inherited
 * fields, then filling the actors list with particles (or one projectile) placed and moving around
 * the effect's x and y. Within a routine, the field mode, the inherited effectType or variant
 * picks the sprites, counts and speeds. None of the routines call each other. Each reads state it
 * expects to be set already: position, mode or effectType, and for some the target or owner.
 * Beyond the actors list, the routines share frameSequence, offsets and shotCount, and clears()
 * resets a static table shared by every instance.
 */
package game4;

public final class ActorEffect extends Actor2 {
    /**
     * Sub-variant switch read by most routines; spawnStageThreeWaves can overwrite it with 0 in
     * lite mode, so later reads see the changed value.
     */
    private byte mode = 0;
    /**
     * Every spawn routine appends its Particle2 objects here; fireProjectile appends a Projectile2
     * instead.
     */
    private ActorList actors = new ActorList();
    private int stepCount = 0;
    private int stepTimer = 0;
    /**
     * Read by followTarget2, fireAtTarget, fireProjectile and lockOnTarget, and each of them
     * checks it for null before use.
     */
    private GameCharacter target;
    /**
     * Per-step frame list built by initPattern and spawnSnake; where set, duration or particle
     * life is tied to its length.
     */
    private int[] frameSequence;
    private int[][] cellTable;
    private long timerValue;
    /**
     * Built by lockOnTarget with one entry per unit of duration, rising then falling in steps of
     * 3.
     */
    private int[] offsets;
    /**
     * Set by spawnBulletRain to the number of particles it created (20, or 10 in lite mode).
     */
    private int shotCount = 0;
    private int auxValue;
    /**
     * Static, so one table is shared by all instances; clears() drops it.
     */
    private static int[][] lookupTable;
    private int phaseTimer;
    private int phaseCount;
    private int phaseIndex;

    /**
     * Chooses sprite, count and duration from effectType (107, 110, 115 or any other value), then
     * builds that many particles near x, y with per-type overrides.
     */
    private void spawnStageOneWaves() {
        duration = MathUtil.rangeRandom(24,40);
        sprite = new TileStrip(139,10,10);
        int count = MathUtil.rangeRandom(4,8);
        // This value is the one kept for every type except 107 and 115, which set their own below.
        duration = MathUtil.rangeRandom(34,60);
        if (effectType == 107) {
            sprite = new TileStrip(162,10,20);
            count = MathUtil.rangeRandom(3,5);
            duration = MathUtil.rangeRandom(10,16);
        } else if (effectType == 110) {
            sprite = new TileStrip(227,10,10,4);
            secondarySprite = new TileStrip(226,13,11,3);
            duration = MathUtil.rangeRandom(34,60);
        } else if (effectType == 115) {
            count = MathUtil.rangeRandom(10,14);
            sprite = new TileStrip(262,20,15);
            secondarySprite = new TileStrip(261,61,33);
            duration = MathUtil.rangeRandom(104,130);
        }
        // Each particle first takes common defaults and then the effectType overrides below, so
        // any override must come after the default it replaces.
        for (int i=0; i<count; i++) {
            Particle2 p = new Particle2();
            p.x = this.x+MathUtil.randomSpread(5);
            p.y = (this.y+MathUtil.randomSpread(7));
            // Reads sprite.frameCount, so the sprite chosen above must be final before the loop.
            p.frame = MathUtil.random(sprite.frameCount); // frame
            p.delay = MathUtil.rangeRandom(12, 16);
            p.animType = MathUtil.random(2); // frame animation type
            // Subtracting 6 shifts the drawn vertical speed down by 6; type 107 recomputes dy
            // below without this shift.
            p.dy = MathUtil.randomBetween(2,5) - 6; // up / down
            p.dx = MathUtil.random(5);
            p.life = duration;
            if (effectType == 110) {
                p.frame = MathUtil.random(4); // frame
                p.life = duration;
            } else if (effectType == 115) {
                // Type 115 lifts each particle 15 pixels. The first particle alone gets frame 3,
                // and life adds a fresh random span to its own delay.
                p.y -= 15;
                if (i == 0) {
                    p.frame = 3;
                } else {
                    p.frame = MathUtil.random(3); // frame
                }
                p.delay = MathUtil.rangeRandom(8, 12);
                p.life = p.delay + MathUtil.rangeRandom(70,100);
                p.dx = 1 + MathUtil.random(5);
                // Set on every pass for type 115; only the last assignment matters.
                repeatCount = -1;
            } else if (effectType == 107) {
                p.animType = MathUtil.random(2); // frame animation type
                p.dy = MathUtil.randomBetween(2,5); // up / down
                p.dx = MathUtil.rangeRandom(2,5);
            }
            // Even indices mirror dx, so particles alternate sides; with count 4, particles 0 and
            // 2 go one way and 1 and 3 the other.
            if (i % 2 == 0)
                p.dx = -p.dx;
            actors.add(p);
        }
    }

    /**
     * Mode 1 makes fewer, shorter-lived particles with smaller sprites; mode 2 and all other modes
     * keep the default count and duration with their own sprite pair.
     */
    private void spawnStageTwoWaves() {
        duration = MathUtil.rangeRandom(10,14);
        int count = MathUtil.rangeRandom(5,9);
        if (mode == 1) {
            count = MathUtil.rangeRandom(3,7);
            duration = MathUtil.rangeRandom(6,10);
            secondarySprite = new TileStrip(79,25,25);
            sprite = new TileStrip(142,10,10);
        } else if (mode == 2) {
            secondarySprite = new TileStrip(87,35,35,28,28);
            sprite = new TileStrip(214,8,8);
        } else {
            secondarySprite = new TileStrip(141, 50,54,36,39);
            sprite = new TileStrip(142,10,10);
        }
        for (int i=0; i<count; i++) {
            Particle2 p = new Particle2();
            p.x = this.x+MathUtil.randomSpread(20);
            p.y = (this.y+MathUtil.randomSpread(20));
            // Frame depends on the sprite set by the mode branch above, so the branch must run
            // first.
            p.frame = MathUtil.random(sprite.frameCount); // frame
            p.animType = MathUtil.random(2); // frame animation type
            p.dy = MathUtil.randomBetween(1,4); // up / down
            p.dx = MathUtil.rangeRandom(1,4);
            if (i % 2 == 0)
                p.dx = -p.dx;
            actors.add(p);
        }
    }

    /**
     * Picks sprite, duration and sometimes variant from mode, then places three particles at
     * random spots within 15 of x, y.
     */
    private void spawnStageThreeWaves() {
        sprite = new TileStrip(27,24,32);
        duration = 10;
        // In lite mode, modes 4 and up fall back to 0 before the branch, so they get the default
        // sprite; the change to mode persists.
        if (GameState.isLiteMode() && mode >= 4) {
            mode = 0;
        }
        // Modes 11 and 12 share mode 1's larger sprites and longer duration.
        if (mode == 1 || mode == 11 || mode == 12) {
            sprite = new TileStrip(99,32,32);
            secondarySprite = new TileStrip(138,62,64,47,48);
            duration = 14;
        } else if (mode == 2) {
            sprite = new TileStrip(225,24,32);
        } else if (mode == 3) {
            sprite = new TileStrip(85,34,34,28,28);
        } else if (mode >= 4 && mode <= 7) {
            // Modes 4–7 map to variants 0–3; for example, mode 6 gives variant 2.
            variant = mode-4;
            sprite = new TileStrip(273,24,24,4);
        } else if (mode == 8) {
            sprite = new TileStrip(273,24,24,4);
        } else if (mode == 9) {
            // Mode 9 reuses the mode 4–7 sprite with variant fixed at 2. Mode 0 and modes above 13
            // keep the default sprite and duration of 10.
            variant = 2;
            sprite = new TileStrip(273,24,24,4);
        } else if (mode == 10) {
            sprite = new TileStrip(99,32,32);
        } else if (mode == 13) {
            sprite = new TileStrip(104,3);
        }
        int count = 3;
        for (int i=0; i<count; i++) {
            Particle2 p = new Particle2(this.x+MathUtil.randomSpread(15), this.y+MathUtil.randomSpread(15));
            actors.add(p);
        }
    }

    /**
     * Builds ten particles near x, y with a random phase from random(4), drawn on layer 2.
     */
    private void spawnSwarmWave() {
        sprite = new TileStrip(113,25,25);
        secondarySprite = new TileStrip(52,5,5);
        duration = 16;
        drawLayer = 2;
        for (int i=0; i<10; i++) {
            Particle2 p = new Particle2(this.x + MathUtil.randomSpread(3), this.y + MathUtil.randomSpread(3));
            p.dx = MathUtil.randomSpread(5);
            // The -5 base tilts vertical speed toward negative values around the random spread.
            p.dy = -5 + MathUtil.randomSpread(5);
            p.phase = MathUtil.random(4);
            actors.add(p);
        }
    }

    /**
     * Aims toward the inherited targetX, targetY. speed is set before aimAt is called, and the
     * same offset is turned into a direction index stored in variant.
     */
    private void aimAtTarget() {
        sprite = new TileStrip(112,20,14);
        speed = 12;
        int dx = this.targetX - this.x;
        int dy = this.targetY - this.y;
        aimAt(dx, dy, null);
        // convert the vector to a direction
        variant = directionFromAngle(MathUtil.angleOf(dx,dy));
    }

    /**
     * Mode 1 picks the larger main sprite. Thirty particles spray from x, y with random phases.
     */
    private void spawnChaserWave() {
        if (mode == 1) {
            sprite = new TileStrip(107,50,54,38,41);
        } else {
            sprite = new TileStrip(108,38,38,32,32);
        }
        secondarySprite = new TileStrip(110,5,5);
        tertiarySprite = new TileStrip(109,9,9);
        duration = 30;
        drawLayer = 2;
        for (int i=0; i<30; i++) {
            Particle2 p = new Particle2(this.x + MathUtil.randomSpread(3), this.y + MathUtil.randomSpread(3));
            p.dx = MathUtil.randomSpread(5);
            p.dy = -5 + MathUtil.randomSpread(5);
            p.phase = MathUtil.random(4);
            // variant is not set here, so it holds whatever an earlier step left. For variant 1
            // the frame comes from the secondary sprite; otherwise random(2+mode) is used, e.g.
            // mode 0 gives random(2).
            if (variant == 1)
                p.frame = MathUtil.random(secondarySprite.frameCount); // frame
            else
                p.frame = MathUtil.random(2+mode); // frame
            actors.add(p);
        }
    }

    /**
     * Mode 1 forces variant 1, mode 2 forces variant 0, and any other mode picks one at random
     * from random(2). The variant decides the sprite trio.
     */
    private void spawnShooterWave() {
        if (mode == 1) {
            variant = 1;
        } else if (mode == 2) {
            variant = 0;
        } else {
            variant = MathUtil.random(2);
        }
        if (variant == 0) {
            sprite = new TileStrip(108,38,38,32,32);
            secondarySprite = new TileStrip(110,5,5);
            tertiarySprite = new TileStrip(109,9,9);
        } else {
            sprite = new TileStrip(113,25,25);
            secondarySprite = new TileStrip(221,5,5,4);
            tertiarySprite = new TileStrip(220,9,9,4);
        }
        duration = 30;
        drawLayer = 2;
        for (int i=0; i<30; i++) {
            Particle2 p = new Particle2(this.x + MathUtil.randomSpread(3), this.y + MathUtil.randomSpread(3));
            p.dx = MathUtil.randomSpread(6);
            p.dy = -7 + MathUtil.randomSpread(5);
            p.phase = MathUtil.random(4);
            // Only variant 1 particles get a random start delay.
            if (variant == 1)
                p.delay = MathUtil.random(9);
            p.frame = MathUtil.random(3); // frame
            actors.add(p);
        }
    }

    /**
     * A nonzero mode is copied into variant as is, so mode 5 gives variant 5, which falls to the
     * last branch like variant 0.
     */
    private void spawnMixedWave() {
        if (mode != 0)
            variant = mode;
        else
            variant = MathUtil.random(3);
        if (variant == 1) {
            sprite = new TileStrip(19,5);
            secondarySprite = new TileStrip(110,5,5);
            tertiarySprite = new TileStrip(109,9,9);
        } else if (variant == 2) {
            sprite = new TileStrip(50,3);
            secondarySprite = new TileStrip(109,9,9);
            tertiarySprite = new TileStrip(220,9,9,4);
        } else {
            sprite = new TileStrip(113,25,25);
            secondarySprite = new TileStrip(221,5,5,4);
            tertiarySprite = new TileStrip(51,9,9);
        }
        duration = 30;
        drawLayer = 2;
        for (int i=0; i<30; i++) {
            Particle2 p = new Particle2(this.x + MathUtil.randomSpread(3), this.y + MathUtil.randomSpread(3));
            p.dx = MathUtil.randomSpread(6);
            p.dy = -7 + MathUtil.randomSpread(5);
            p.phase = MathUtil.random(4);
            if (variant == 1)
                p.delay = MathUtil.random(9);
            p.frame = MathUtil.random(3); // frame
            actors.add(p);
        }
    }

    /**
     * Picks one of three small sprites at random and sets a short duration; no particles are
     * created.
     */
    private void chooseVariant() {
        variant = MathUtil.random(3);
        if (variant == 0) {
            sprite = new TileStrip(108,5);
        } else if (variant == 1) {
            sprite = new TileStrip(50,3);
        } else {
            sprite = new TileStrip(113,5);
        }
        duration = 10;
    }

    /**
     * Two particles leave with the same horizontal speed in mirrored diagonals (dx,-3) and
     * (-dx,3); mode 1 adds the other two diagonals with a longer life range.
     */
    private void spawnDoubleShot() {
        sprite = new TileStrip(78,22,28);
        int dx = MathUtil.randomBetween(1,4);
        Particle2 p = new Particle2(this.x,this.y);
        p.dx = dx;
        p.dy = -3;
        p.life = MathUtil.rangeRandom(7,12);
        actors.add(p);

        Particle2 p2 = new Particle2(this.x,this.y);
        p2.dx = -dx;
        p2.dy = 3;
        p2.life = MathUtil.rangeRandom(7,12);
        actors.add(p2);
        if (mode == 1) {
            Particle2 p3 = new Particle2(this.x, this.y);
            p3.dx = -dx;
            p3.dy = -3;
            p3.life = MathUtil.rangeRandom(10,14);
            actors.add(p3);
            Particle2 p4 = new Particle2(this.x, this.y);
            p4.dx = dx;
            p4.dy = 3;
            p4.life = MathUtil.rangeRandom(10,14);
            actors.add(p4);
        }
    }

    /**
     * In lite mode the effect is ended at once and no sprite or particles are set up. Otherwise
     * mode 0–3 picks the sprite.
     */
    private void spawnRainWave() {
        if (GameState.isLiteMode()) {
            finish();
            return;
        }
        if (mode == 3)
            sprite = new TileStrip(109,4);
        else if (mode == 2)
            sprite = new TileStrip(110,5,5);
        else if (mode == 1)
            sprite = new TileStrip(52,5,5);
        else
            sprite = new TileStrip(54,5,5);
        int count = MathUtil.rangeRandom(4,7);
        for (int i=0; i<count; i++) {
            Particle2 p = new Particle2(this.x + MathUtil.randomSpread(5), this.y + MathUtil.randomSpread(5));
            p.dx = MathUtil.randomBetween(1, 5);
            p.dy = -7 + MathUtil.rangeRandom(1,4);
            p.life = MathUtil.rangeRandom(10,14);
            // Frame range follows the sprite picked by mode above.
            p.frame = MathUtil.random(sprite.frameCount); // frame
            actors.add(p);
        }
    }

    /**
     * Raises the effect 150 pixels and gives it a drop speed of 30. A single particle starts at
     * the raised spot with the same dy, so the shift must happen before the particle is made.
     */
    private void spawnBossEntrance() {
        duration = 15;
        sprite = new TileStrip(66,15,55,1);
        secondarySprite = new TileStrip(67,3,25,1);
        this.y -= 150;
        super.velocityY = 30; // drop speed
        Particle2 p = new Particle2(this.x,this.y);
        p.dy = super.velocityY;
        p.animType = 1; // type 1 anim
        p.frame = 0;
        p.life = 10;
        actors.add(p);
    }

    /**
     * Ten particles spread around x and between about 20 above and 10 below y, each falling with
     * its own dy and life.
     */
    private void spawnFallingWave() {
        duration = 15;
        sprite = new TileStrip(66,15,55,1);
        secondarySprite = new TileStrip(67,3,25,1);
        for (int i=0; i<10; i++) {
            Particle2 p = new Particle2(this.x + MathUtil.randomSpread(20), this.y -MathUtil.random(30) + 10);
            p.dy = -2 - MathUtil.random(4); // drop speed
            p.animType = 0;
            // Uses secondarySprite's frame count, so that sprite must be set before the loop.
            p.frame = MathUtil.random(secondarySprite.frameCount); // frame image
            p.life = MathUtil.rangeRandom(12,20);
            actors.add(p);
        }
    }

    /**
     * Four particles in two opposed pairs, short-lived, drawn from one sprite.
     */
    private void spawnBurstWave() {
        sprite = new TileStrip(199,30,16);
        duration = 10;
        for (int i=0; i<4; i++) {
            Particle2 p = new Particle2();
            p.x = this.x+MathUtil.randomSpread(10);
            p.y = (this.y+MathUtil.randomSpread(5));
            // ((i%2)<<2) is 0 for even i and 4 for odd i, so base dx is -2 or 2 before the random
            // spread.
            p.dx = -2 + ((i%2)<<2) + MathUtil.randomSpread(2);
            // The second plus is unary, so this is -1 plus the spread.
            p.dy = -1 + + MathUtil.randomSpread(3);
            p.frame = MathUtil.random(2); // frame
            p.life = MathUtil.rangeRandom(6,10);
            actors.add(p);
        }
    }

    /**
     * Uses a millisecond window from the current game time (1000) rather than the tick duration.
     */
    private void spawnTimedWave() {
        startTime = GameState.currentTime;
        sprite = new TileStrip(179,54,25);
        secondarySprite = new TileStrip(121,32,32);
        durationMs = 1000;
        for (int i=0; i<3; i++) {
            Particle2 p = new Particle2();
            // Only y is set, to 0 or above the origin, with x left to the constructor; frames are
            // offset by 3.
            p.y = -MathUtil.random(30);
            p.dy = MathUtil.randomBetween(3,8);
            p.frame = 3 + MathUtil.random(3); // frame
            actors.add(p);
        }
    }

    /**
     * Spawns a large random number of small particles near x, y; dx and dy come from randomBetween
     * with no sign flip here.
     */
    private void spawnScatterWave() {
        sprite = new TileStrip(51,9,9);
        secondarySprite = new TileStrip(52,5,5);
        int count = MathUtil.rangeRandom(25,40);
        for (int i=0; i<count; i++) {
            Particle2 p = new Particle2(this.x+MathUtil.randomSpread(6), this.y+MathUtil.randomSpread(6));
            p.life = MathUtil.rangeRandom(20,30);
            p.dx = MathUtil.randomBetween(1,6);
            p.dy = MathUtil.randomBetween(1,6);
            p.frame = MathUtil.random(3); // frame
            actors.add(p);
        }
    }

    /**
     * Up to a dozen particles with a random animation type out of three; vertical speed is shifted
     * by -5 and even indices mirror dx.
     */
    private void spawnSweepWave() {
        duration = MathUtil.rangeRandom(12,18);
        secondarySprite = new TileStrip(220,9,9,4);
        sprite = new TileStrip(221,5,5,4);
        int count = MathUtil.rangeRandom(8,12);
        for (int i=0; i<count; i++) {
            Particle2 p = new Particle2();
            p.x = this.x+MathUtil.randomSpread(3);
            p.y = (this.y+MathUtil.randomSpread(5));
            p.frame = MathUtil.random(4); // frame
            p.animType = MathUtil.random(3); // frame animation type
            p.dy = MathUtil.randomBetween(1,4)-5; // up / down
            p.dx = MathUtil.random(6);
            if (i % 2 == 0)
                p.dx = -p.dx;
            actors.add(p);
        }
    }

    /**
     * Moves the effect to a fixed screen point before spawning: mode 0 is 60 left of center, any
     * other mode is 100 right of it, both at y 40. With scaledWidth 240, x becomes 60 or 220.
     */
    private void spawnSideWave() {
        if (mode == 0) {
            this.x = GameCanvas.scaledWidth / 2 - 60;
        } else {
            this.x = GameCanvas.scaledWidth / 2 + 100;
        }
        this.y = 40;
        duration = MathUtil.rangeRandom(16,22);
        sprite = new TileStrip(139,10,10);
        int count = MathUtil.rangeRandom(5,9);
        for (int i=0; i<count; i++) {
            Particle2 p = new Particle2();
            p.x = this.x+MathUtil.randomSpread(5);
            p.y = (this.y+MathUtil.randomSpread(7));
            p.frame = MathUtil.random(sprite.frameCount); // frame
            p.animType = MathUtil.random(2); // frame animation type
            p.dy = -MathUtil.rangeRandom(6,9); // up / down
            p.dx = MathUtil.rangeRandom(1,4);
            if (i % 2 == 0)
                p.dx = -p.dx;
            actors.add(p);
        }
    }

    /**
     * Uses the same fixed placement as spawnSideWave, then six particles with short lives move up
     * with negative dy.
     */
    private void spawnRowWave() {
        if (mode == 0) {
            this.x = GameCanvas.scaledWidth / 2 - 60;
        } else {
            this.x = GameCanvas.scaledWidth / 2 + 100;
        }
        this.y = 40;
        sprite = new TileStrip(204,7,7);
        duration = 12;
        for (int i=0; i<6; i++) {
            Particle2 p = new Particle2(this.x+MathUtil.randomSpread(30), this.y+MathUtil.randomSpread(10));
            p.life = MathUtil.rangeRandom(8,11);
            p.dy = -MathUtil.rangeRandom(5,7);
            actors.add(p);
        }
    }

    /**
     * Entries left unassigned stay 0 by Java's array default, so the 20 steps read 0,0,1,1,1, then
     * ten 2s, then 1,1, and 0,0,0 at the end; duration matches the length, 20.
     */
    private void initPattern() {
        sprite = new TileStrip(210,63,75,44,52);
        frameSequence = new int[20];
        frameSequence[2] = 1;
        frameSequence[3] = 1;
        frameSequence[4] = 1;
        frameSequence[5] = 2;
        frameSequence[6] = 2;
        frameSequence[7] = 2;
        frameSequence[8] = 2;
        frameSequence[9] = 2;
        frameSequence[10] = 2;
        frameSequence[11] = 2;
        frameSequence[12] = 2;
        frameSequence[13] = 2;
        frameSequence[14] = 2;
        frameSequence[15] = 1;
        frameSequence[16] = 1;
        duration = frameSequence.length;
    }

    /**
     * With a target, sits 6 pixels right of it (mode 0) or 6 left (other modes), 14 below its
     * vertical middle; a target 40 high gives y = target.y - 6. Without a target, position is
     * unchanged.
     */
    private void followTarget2() {
        sprite = new TileStrip(207,14,14);
        secondarySprite = new TileStrip(78,22,28);
        duration = 30;
        if (target != null) {
            if (mode == 0) {
                this.x = target.x + 6;
            } else {
                this.x = target.x - 6;
            }
            this.y = target.y -target.height /2+14;
        }
    }

    /**
     * Like spawnRowWave but with no repositioning and four particles spread 20 by 10.
     */
    private void spawnRingWave() {
        sprite = new TileStrip(204,7,7);
        duration = 12;
        for (int i=0; i<4; i++) {
            Particle2 p = new Particle2(this.x+MathUtil.randomSpread(20), this.y+MathUtil.randomSpread(10));
            p.life = MathUtil.rangeRandom(8,11);
            p.dy = -MathUtil.rangeRandom(5,7);
            actors.add(p);
        }
    }

    /**
     * speed is set before aiming. Without a target, only speed and sprites change.
     */
    private void fireAtTarget() {
        speed = 18; // dist / velocity
        if (this.target != null)
            aimAt(this.target.x - this.x, this.target.y - this.y, null);
        sprite = new TileStrip(10,40,47);
        secondarySprite = new TileStrip(183,20,54);
    }

    /**
     * Raises the effect 25 pixels first, so the vertical offset passed to aimProjectile uses the
     * new y. Without a target, the effect is marked finished and no projectile is made.
     */
    private void fireProjectile() {
        if (this.target != null) {
            y -= 25;
            speed = 16; // dist / velocity
            sprite = new TileStrip(188,9,16);
            Projectile2 p = new Projectile2();
            // aimProjectile receives the new projectile and its return value is the one stored.
            p = aimProjectile(this.target.x - this.x, this.target.y - this.target.height /2 - (y - this.target.verticalOffset), p, this.x, this.y,
                    this.target.x, this.target.y -this.target.height /2);
            actors.add(p);
        } else {
            finished = true;
        }
    }

    /**
     * Sets a short warning sprite (taller for effectType 159) and on each call asks GameScreen to
     * spawn effect 59 at the same spot, facing and owner.
     */
    private void drawWarning() {
        duration = 8;
        if (effectType == 159) {
            sprite = new TileStrip(387,24,240);
            secondarySprite = new TileStrip(26,40,20);
        } else {
            sprite = new TileStrip(24, 15, 240);
            secondarySprite = new TileStrip(26, 40, 20);
        }
        GameScreen.spawnEffect((short)59, 0, x, y, facing, owner);
    }

    /**
     * Jitters the effect's own position first, then places two particles near the new spot with
     * frames 0 and 1; effectType 140 uses the plain secondary strip.
     */
    private void spawnSparkPair() {
        sprite = new TileStrip(283,22,28);
        if (effectType == 140) {
            secondarySprite = new TileStrip(78,22,28);
        } else {
            secondarySprite = new TileStrip(78,22,28,5);
        }
        this.x += MathUtil.randomSpread(5);
        this.y += MathUtil.randomSpread(5);
        Particle2 p = new Particle2(this.x+MathUtil.randomSpread(3), this.y+MathUtil.randomSpread(3));
        p.frame = 0; // frame
        actors.add(p);
        Particle2 p2 = new Particle2(this.x+MathUtil.randomSpread(3), this.y+MathUtil.randomSpread(3));
        p2.frame = 1; // frame
        actors.add(p2);
        duration = MathUtil.rangeRandom(8,20);
    }

    /**
     * velocityX is -10, or 10 when facing is 2. Mode 0 makes three stacked particles 15 apart from
     * y-15; mode 1 makes four 14 apart from y-21; other modes set a sprite and nothing else.
     */
    private void spawnSlashVolley() {
        velocityX = -10; // dist / velocity
        if (facing == 2)
            velocityX = 10;
        if (mode == 1) {
            sprite = new TileStrip(423, 32, 60);
        } else {
            sprite = new TileStrip(322, 32, 60);
        }
        drawLayer = 1;
        duration = 12;
        if (mode == 0) {
            int shotSize;
            for (int i = 0; i < 3; i++) {
                // Each further particle steps 6 pixels against the travel direction.
                Particle2 p = new Particle2(this.x, this.y - 15 + i * 15);
                if (facing == 2) {
                    p.x -= i * 6;
                } else {
                    p.x += i * 6;
                }
                p.life = 12;
                actors.add(p);
                // shotSize holds the line's start x, 10 ahead of the particle in its travel
                // direction. The line ends 12 velocity steps (120 pixels) further on, 17 above the
                // particle; facing 2 with i=1 gives a start of x+4 and an end of x+124.
                shotSize = p.x;
                if (facing == 2) {
                    shotSize += 10;
                } else {
                    shotSize -= 10;
                }
                GameScreen.spawnLineEffect((short) 62, 0, shotSize,
                        p.y - 17, shotSize + 12 * velocityX, p.y - 17, facing, owner);
            }
        } else if (mode == 1) {
            int shotSize;
            for (int i = 0; i < 4; i++) {
                Particle2 p = new Particle2(this.x, this.y - 21 + i * 14);
                if (facing == 2) {
                    p.x -= i * 6;
                } else {
                    p.x += i * 6;
                }
                p.life = 12;
                actors.add(p);
                shotSize = p.x;
                if (facing == 2) {
                    shotSize += 10;
                } else {
                    shotSize -= 10;
                }
                GameScreen.spawnLineEffect((short) 62, 0, shotSize,
                        p.y - 17, shotSize + 12 * velocityX, p.y - 17, facing, owner);
            }
        }
    }

    /**
     * Makes 20 particles, or 10 in lite mode, and records the count in shotCount.
     */
    private void spawnBulletRain() {
        sprite = new TileStrip(307,4,5,6);
        int count = 20;
        if (GameState.isLiteMode())
            count = 10;
        shotCount = count;
        for (int i=0; i<count; i++) {
            Particle2 p = new Particle2();
            // x and y here are set without adding this.x or this.y.
            p.x = MathUtil.randomSpread(15);
            p.y = (10-MathUtil.random(40));
            p.animType = 1 + MathUtil.random(3); // frame animation type
            p.dy = -4;
            p.frame = MathUtil.random(12); // frame
            actors.add(p);
        }
    }

    /**
     * Scales x and y by 100 so they match the velocities set next, which are in hundreds; x 50
     * becomes 5000.
     */
    private void spawnHomingBoss() {
        sprite = new TileStrip(302,16,16);
        secondarySprite = new TileStrip(192,25,25);
        tertiarySprite = new TileStrip(303,49,25);
        duration = 40;

        this.x *= 100; this.y *= 100;
        velocityX = MathUtil.randomBetween(100,300);
        super.velocityY = -MathUtil.rangeRandom(600,700);
        speed = 50;
    }

    /**
     * Same scaling by 100 as spawnHomingBoss, with a shorter random duration and its own velocity
     * ranges.
     */
    private void spawnBoostWave() {
        sprite = new TileStrip(302,16,16);
        duration = MathUtil.rangeRandom(10,16);

        this.x *= 100; this.y *= 100;
        velocityX = MathUtil.randomBetween(200,500);
        super.velocityY = -MathUtil.rangeRandom(400,600);
        speed = 50;
    }

    /**
     * owner is used without a null check and must be set. The effect takes a height near the
     * owner's top, variant becomes mode % 10 (mode 13 gives 3), and the owner's action is set to
     * 33.
     */
    private void lockOnTarget() {
        sprite = new TileStrip(302,16,16);
        duration = 40;
        speed = 8;
        this.y = owner.y - owner.height / 2 + 6;

        variant = mode % 10;
        owner.action = 33;
        // Turns both effect and owner toward the target, shifts 10 pixels that way, then aims 10
        // pixels above the target's y.
        if (target != null) {
            if (target.x < owner.x) {
                facing = 0;
                owner.facing = 0; // look left
                this.x -= 10;
            } else {
                facing = 2;
                owner.facing = 2; // look right
                this.x += 10;
            }
            aimAt(target.x - this.x, target.y - 10 - this.y, null);
        }

        // Keeps the array at least one long so offsets[0] below cannot go out of bounds.
        if (duration <= 0)
            duration = 1;
        offsets = new int[duration];

        // offsets rise by 3 up to the middle, then fall by 3 down to 0
        offsets[0] = 3;
        // Duration 4 gives middle 2 and offsets 3,6,9,6; values below 0 are clamped to 0.
        int middle = duration/2;
        for (int i=1; i<offsets.length; i++) {
            if (i <= middle) {
                offsets[i] = offsets[i-1] + 3;
            } else {
                int offset = offsets[i-1] - 3;
                if (offset < 0)
                    offset = 0;
                offsets[i] = offset;
            }
        }
    }

    /**
     * Default horizontal speed is 6, negative when facing is 0. mode picks frameSequence, and mode
     * 3 and mode 4 also change the speed to 8 and 4.
     */
    private void spawnSnake() {
        sprite = new TileStrip(274,22,74,3);
        drawLayer = 1;
        duration = 7;
        Particle2 p = new Particle2();
        p.x = this.x;
        p.y = this.y;
        if (facing == 0) {
            p.dx = -6;
        } else {
            p.dx = 6;
        }
        if (mode == 1) {
            frameSequence = new int[]{3,4,4,4,3};
            duration = frameSequence.length;
        } else if (mode == 2) {
            frameSequence = new int[]{3,4,4,3};
            duration = frameSequence.length;
        } else if (mode == 3) {
            // Unset entries are 0, giving 0,4,2,6,2,4,0. Length 7 matches the default duration, so
            // duration is not reassigned.
            frameSequence = new int[7];
            frameSequence[1] = 4;
            frameSequence[2] = 2;
            frameSequence[3] = 6;
            frameSequence[4] = 2;
            frameSequence[5] = 4;
            if (facing == 0) {
                p.dx = -8;
            } else {
                p.dx = 8;
            }
        } else if (mode == 4) {
            frameSequence = new int[]{3,10,5,11,5,10,3};
            if (facing == 0) {
                p.dx = -4;
            } else {
                p.dx = 4;
            }
        } else {
            frameSequence = new int[7];
            frameSequence[1] = 1;
            frameSequence[2] = 2;
            frameSequence[3] = 2;
            frameSequence[4] = 2;
            frameSequence[5] = 1;
        }
        // Particle life always equals the chosen sequence length, whatever the mode.
        p.life = frameSequence.length;
        actors.add(p);
    }

    /**
     * Sixteen particles start at x and y scaled by 1000. The angle i*225/10 uses integer division,
     * so i=1 gives 22 and i=3 gives 67.
     */
    private void spawnCircleWave() {
        duration = 25;
        speed = 5;
        for (int i = 0; i < 16; i++) {
            Particle2 p = new Particle2();
            p.x = this.x * 1000;
            p.y = this.y * 1000;
            // dx has a factor 2 that dy lacks, so the horizontal spread is twice the vertical;
            // speed 5 scales both.
            p.dx = 2 * MathUtil.cosine(i * 225 / 10) * speed;
            p.dy = 1 * MathUtil.sine(i * 225 / 10) * speed;
            p.phase = 0;
            actors.add(p);
        }
    }

    /**
     * Static, so it drops the lookup table for every instance at once.
     */
    public static void clears() {
        lookupTable = null;
    }
}
