/*
 * Sets up one boss attack at a time: each private routine picks sprites for the inherited anim,
 * anim2 and anim3 slots, sets inherited counters such as count2, pattern, baseY and phase, and
 * usually appends randomized Particle objects to the shared particles list. Which routine runs is
 * decided outside these routines, and none of them calls another, so all coordination goes through
 * the inherited fields, the mode byte and the particles list. New particles start around x and vy,
 * where vy serves as the vertical origin. A few routines rescale the position in place (by 100 or,
 * for particles, by 1000), so later steps must read those values in the matching units. The static
 * clears() drops the palette2 table shared by every instance.
 */
package game3;

public final class Boss2 extends Actor3 {
    /**
     * Selector read by most routines to choose sprites, counts and directions; spawnTripleShot can
     * overwrite it with 0, and that change lasts.
     */
    private byte mode = 0;
    /**
     * Every spawn routine appends to this list; fireTracked also pushes the Bullet returned by
     * fireBullet, so entries are not only Particle objects.
     */
    private ObjectList particles = new ObjectList();
    private int amount = 0;
    private int count = 0;
    /**
     * May be null; trackTarget, fireAtTarget, fireTracked and initSweepBeam all test it before
     * reading its position.
     */
    private Actor2 target;
    /**
     * Per-step table filled by initSpreadTable (20 entries) or initWaveShot (4 to 7 entries); its
     * length becomes count2 or the particle's life.
     */
    private int[] anmtA;
    private int[][] table;
    private long st;
    /**
     * One value per count2 step, built by initSweepBeam.
     */
    private int[] offsets;
    /**
     * Holds the debris count from spawnFallingDebris: 20 normally, 10 while GameState.isSpecial()
     * is true.
     */
    private int count3 = 0;

    /**
     * Three levelId values (107, 110, 115) override the default sprite, burst size and count2.
     * Example for level 115: 10 to 14 particles, count2 from 104 to 130, yet each particle's life
     * is its own size plus 70 to 100, so a size-10 particle with a draw of 85 lives 95 steps,
     * unrelated to count2.
     */
    private void spawnStageVolley() {
        this.count2 = MathUtil.randomBetween(24, 40);
        this.anim = new AnimatedSprite(139, 10, 10);
        int burstCount = MathUtil.randomBetween(4, 8);
        // This draw is the count2 kept for every level except 107 and 115; the 110 branch draws
        // again from the same range.
        this.count2 = MathUtil.randomBetween(34, 60);
        if (this.levelId == 107) {
            this.anim = new AnimatedSprite(162, 10, 20);
            burstCount = MathUtil.randomBetween(3, 5);
            this.count2 = MathUtil.randomBetween(10, 16);
        } else if (this.levelId == 110) {
            this.anim = new AnimatedSprite(227, 10, 10, 4);
            this.anim2 = new AnimatedSprite(226, 13, 11, 3);
            this.count2 = MathUtil.randomBetween(34, 60);
        } else if (this.levelId == 115) {
            burstCount = MathUtil.randomBetween(10, 14);
            this.anim = new AnimatedSprite(262, 20, 15);
            this.anim2 = new AnimatedSprite(261, 61, 33);
            this.count2 = MathUtil.randomBetween(104, 130);
        }
        for (int i = 0; i < burstCount; i++) {
            Particle item = new Particle();
            item.x = this.x + MathUtil.randomNonZero(5);
            // The particle's y comes from this.vy, the vertical origin used throughout this class.
            item.y = this.vy + MathUtil.randomNonZero(7);
            item.frame = MathUtil.randomBelow(this.anim.frameCount);
            item.size = MathUtil.randomBetween(12, 16);
            item.kind = MathUtil.randomBelow(2);
            item.vx = MathUtil.randomSigned(2, 5) - 6;
            item.vy = MathUtil.randomBelow(5);
            // By default each particle lives as long as count2; the level 115 branch replaces this
            // below.
            item.life = this.count2;
            if (this.levelId == 110) {
                item.frame = MathUtil.randomBelow(4);
                item.life = this.count2;
            } else if (this.levelId == 115) {
                // Level 115 raises every particle 15 above the jittered origin, and the first
                // particle (i == 0) always gets frame 3 while the rest get frames below 3.
                item.y -= 15;
                if (i == 0) {
                    item.frame = 3;
                } else {
                    item.frame = MathUtil.randomBelow(3);
                }
                item.size = MathUtil.randomBetween(8, 12);
                item.life = item.size + MathUtil.randomBetween(70, 100);
                item.vy = 1 + MathUtil.randomBelow(5);
                // Set on every pass of the loop, but always to the same value, so the outcome does
                // not depend on the burst size.
                this.loopCount = -1;
            } else if (this.levelId == 107) {
                item.kind = MathUtil.randomBelow(2);
                item.vx = MathUtil.randomSigned(2, 5);
                item.vy = MathUtil.randomBetween(2, 5);
            }
            // Flipping vy on even indices makes particles alternate up and down; for level 115 the
            // sign flip also applies to the leading frame-3 particle.
            if (i % 2 == 0) {
                item.vy = -item.vy;
            }
            this.particles.push(item);
        }
    }

    /**
     * Mode 1 gives a smaller burst and shorter count2; mode 2 keeps the default counts (5 to 9
     * particles, count2 10 to 14) and only swaps sprites.
     */
    private void spawnRainPattern() {
        this.count2 = MathUtil.randomBetween(10, 14);
        // This local count hides the field of the same name, so the field is not changed here.
        int count = MathUtil.randomBetween(5, 9);
        if (this.mode == 1) {
            count = MathUtil.randomBetween(3, 7);
            this.count2 = MathUtil.randomBetween(6, 10);
            this.anim2 = new AnimatedSprite(79, 25, 25);
            this.anim = new AnimatedSprite(142, 10, 10);
        } else if (this.mode == 2) {
            this.anim2 = new AnimatedSprite(87, 35, 35, 28, 28);
            this.anim = new AnimatedSprite(214, 8, 8);
        } else {
            this.anim2 = new AnimatedSprite(141, 50, 54, 36, 39);
            this.anim = new AnimatedSprite(142, 10, 10);
        }
        for (int i = 0; i < count; i++) {
            Particle item = new Particle();
            item.x = this.x + MathUtil.randomNonZero(20);
            item.y = this.vy + MathUtil.randomNonZero(20);
            // The start frame is bounded by the frameCount of the sprite chosen just above, so the
            // branch order matters.
            item.frame = MathUtil.randomBelow(this.anim.frameCount);
            item.kind = MathUtil.randomBelow(2);
            item.vx = MathUtil.randomSigned(1, 4);
            item.vy = MathUtil.randomBetween(1, 4);
            if (i % 2 == 0) {
                item.vy = -item.vy;
            }
            this.particles.push(item);
        }
    }

    /**
     * Always pushes exactly three particles jittered around the origin; mode changes only the
     * sprite, count2 and phase.
     */
    private void spawnTripleShot() {
        this.anim = new AnimatedSprite(27, 24, 32);
        this.count2 = 10;
        // While the special game state is on, modes 4 and above are forced back to 0 before the
        // branch, so the default sprite and count2 of 10 stand, and mode stays 0 afterward.
        if (GameState.isSpecial() && this.mode >= 4) {
            this.mode = 0;
        }
        if (this.mode == 1 || this.mode == 11 || this.mode == 12) {
            this.anim = new AnimatedSprite(99, 32, 32);
            this.anim2 = new AnimatedSprite(138, 62, 64, 47, 48);
            this.count2 = 14;
        } else if (this.mode == 2) {
            this.anim = new AnimatedSprite(225, 24, 32);
        } else if (this.mode == 3) {
            this.anim = new AnimatedSprite(85, 34, 34, 28, 28);
        } else if (this.mode >= 4 && this.mode <= 7) {
            // Modes 4 to 7 map to phase 0 to 3; mode 8 uses the same sprite but leaves phase as it
            // was, and mode 9 fixes phase at 2.
            this.phase = this.mode - 4;
            this.anim = new AnimatedSprite(273, 24, 24, 4);
        } else if (this.mode == 8) {
            this.anim = new AnimatedSprite(273, 24, 24, 4);
        } else if (this.mode == 9) {
            this.phase = 2;
            this.anim = new AnimatedSprite(273, 24, 24, 4);
        } else if (this.mode == 10) {
            this.anim = new AnimatedSprite(99, 32, 32);
        } else if (this.mode == 13) {
            this.anim = new AnimatedSprite(104, 3);
        }
        for (int i = 0; i < 3; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(15), this.vy + MathUtil.randomNonZero(15));
            this.particles.push(item);
        }
    }

    /**
     * Ten particles with a horizontal speed of -5 plus jitter, so the spread leans toward negative
     * x, each with a random phase below 4.
     */
    private void spawnAimedSpread() {
        this.anim = new AnimatedSprite(113, 25, 25);
        this.anim2 = new AnimatedSprite(52, 5, 5);
        this.count2 = 16;
        this.pattern = 2;
        for (int i = 0; i < 10; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(3), this.vy + MathUtil.randomNonZero(3));
            item.vy = MathUtil.randomNonZero(5);
            item.vx = -5 + MathUtil.randomNonZero(5);
            item.phase = MathUtil.randomBelow(4);
            this.particles.push(item);
        }
    }

    /**
     * Offsets from the origin to targetX and targetY are passed to fireTo and also turned into an
     * angle; quantizeAngle snaps that angle and the result is stored in phase. MathUtil.atan2
     * takes dx first, so swapping the arguments would change the angle.
     */
    private void aimAtTarget() {
        this.anim = new AnimatedSprite(112, 20, 14);
        this.baseY = 12;
        int dx = this.targetX - this.x;
        int dy = this.targetY - this.vy;
        fireTo(dx, dy, null);
        int q = MathUtil.atan2(dx, dy);
        q = quantizeAngle(q);
        this.phase = q;
    }

    /**
     * Mode 1 picks a larger body sprite; everything else uses the default one. Thirty particles
     * are pushed.
     */
    private void spawnHomingBarrage() {
        if (this.mode == 1) {
            this.anim = new AnimatedSprite(107, 50, 54, 38, 41);
        } else {
            this.anim = new AnimatedSprite(108, 38, 38, 32, 32);
        }
        this.anim2 = new AnimatedSprite(110, 5, 5);
        this.anim3 = new AnimatedSprite(109, 9, 9);
        this.count2 = 30;
        this.pattern = 2;
        for (int i = 0; i < 30; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(3), this.vy + MathUtil.randomNonZero(3));
            item.vy = MathUtil.randomNonZero(5);
            item.vx = -5 + MathUtil.randomNonZero(5);
            item.phase = MathUtil.randomBelow(4);
            // phase is not assigned in this routine, so this test follows whatever phase an
            // earlier setup left behind.
            if (this.phase == 1) {
                item.frame = MathUtil.randomBelow(this.anim2.frameCount);
            } else {
                // The frame bound grows with mode: mode 0 allows frames 0 and 1, mode 1 allows 0
                // to 2.
                item.frame = MathUtil.randomBelow(2 + this.mode);
            }
            this.particles.push(item);
        }
    }

    /**
     * Mode 1 forces phase 1, mode 2 forces phase 0, and any other mode picks 0 or 1 at random;
     * phase then chooses the sprite set.
     */
    private void spawnPhasedBurst() {
        if (this.mode == 1) {
            this.phase = 1;
        } else if (this.mode == 2) {
            this.phase = 0;
        } else {
            this.phase = MathUtil.randomBelow(2);
        }
        if (this.phase == 0) {
            this.anim = new AnimatedSprite(108, 38, 38, 32, 32);
            this.anim2 = new AnimatedSprite(110, 5, 5);
            this.anim3 = new AnimatedSprite(109, 9, 9);
        } else {
            this.anim = new AnimatedSprite(113, 25, 25);
            this.anim2 = new AnimatedSprite(221, 5, 5, 4);
            this.anim3 = new AnimatedSprite(220, 9, 9, 4);
        }
        this.count2 = 30;
        this.pattern = 2;
        for (int i = 0; i < 30; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(3), this.vy + MathUtil.randomNonZero(3));
            item.vy = MathUtil.randomNonZero(6);
            item.vx = -7 + MathUtil.randomNonZero(5);
            item.phase = MathUtil.randomBelow(4);
            if (this.phase == 1) {
                // Only phase 1 gives each particle a random size below 9; in phase 0 size keeps
                // its default.
                item.size = MathUtil.randomBelow(9);
            }
            item.frame = MathUtil.randomBelow(3);
            this.particles.push(item);
        }
    }

    /**
     * A nonzero mode is copied straight into phase; phase values other than 1 and 2 (a random 0,
     * or modes such as 3) fall through to the last sprite set.
     */
    private void spawnMixedBarrage() {
        if (this.mode != 0) {
            this.phase = this.mode;
        } else {
            this.phase = MathUtil.randomBelow(3);
        }
        if (this.phase == 1) {
            this.anim = new AnimatedSprite(19, 5);
            this.anim2 = new AnimatedSprite(110, 5, 5);
            this.anim3 = new AnimatedSprite(109, 9, 9);
        } else if (this.phase == 2) {
            this.anim = new AnimatedSprite(50, 3);
            this.anim2 = new AnimatedSprite(109, 9, 9);
            this.anim3 = new AnimatedSprite(220, 9, 9, 4);
        } else {
            this.anim = new AnimatedSprite(113, 25, 25);
            this.anim2 = new AnimatedSprite(221, 5, 5, 4);
            this.anim3 = new AnimatedSprite(51, 9, 9);
        }
        this.count2 = 30;
        this.pattern = 2;
        for (int i = 0; i < 30; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(3), this.vy + MathUtil.randomNonZero(3));
            item.vy = MathUtil.randomNonZero(6);
            item.vx = -7 + MathUtil.randomNonZero(5);
            item.phase = MathUtil.randomBelow(4);
            if (this.phase == 1) {
                item.size = MathUtil.randomBelow(9);
            }
            item.frame = MathUtil.randomBelow(3);
            this.particles.push(item);
        }
    }

    /**
     * Chooses one of three sprites at random and sets count2 to 10; no particles are created.
     */
    private void spawnSimpleShot() {
        this.phase = MathUtil.randomBelow(3);
        if (this.phase == 0) {
            this.anim = new AnimatedSprite(108, 5);
        } else if (this.phase == 1) {
            this.anim = new AnimatedSprite(50, 3);
        } else {
            this.anim = new AnimatedSprite(113, 5);
        }
        this.count2 = 10;
    }

    /**
     * Particles leave the origin on diagonals built from one signed speed v and a fixed horizontal
     * speed of 3. With v = 2 the first pair moves (-3, 2) and (3, -2); mode 1 adds (-3, -2) and
     * (3, 2), covering all four sign combinations, and the added pair lives longer (10 to 14
     * steps).
     */
    private void spawnFourWayShot() {
        this.anim = new AnimatedSprite(78, 22, 28);
        int v = MathUtil.randomSigned(1, 4);
        Particle item = new Particle(this.x, this.vy);
        item.vy = v;
        item.vx = -3;
        item.life = MathUtil.randomBetween(7, 12);
        this.particles.push(item);
        Particle item2 = new Particle(this.x, this.vy);
        item2.vy = -v;
        item2.vx = 3;
        item2.life = MathUtil.randomBetween(7, 12);
        this.particles.push(item2);
        if (this.mode == 1) {
            Particle item3 = new Particle(this.x, this.vy);
            item3.vy = -v;
            item3.vx = -3;
            item3.life = MathUtil.randomBetween(10, 14);
            this.particles.push(item3);
            Particle item4 = new Particle(this.x, this.vy);
            item4.vy = v;
            item4.vx = 3;
            item4.life = MathUtil.randomBetween(10, 14);
            this.particles.push(item4);
        }
    }

    private void spawnSweep() {
        // In the special game state the attack ends at once through markDone and nothing is
        // spawned.
        if (GameState.isSpecial()) {
            markDone();
            return;
        }
        if (this.mode == 3) {
            this.anim = new AnimatedSprite(109, 4);
        } else if (this.mode == 2) {
            this.anim = new AnimatedSprite(110, 5, 5);
        } else if (this.mode == 1) {
            this.anim = new AnimatedSprite(52, 5, 5);
        } else {
            this.anim = new AnimatedSprite(54, 5, 5);
        }
        int count = MathUtil.randomBetween(4, 7);
        for (int i = 0; i < count; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(5), this.vy + MathUtil.randomNonZero(5));
            item.vy = MathUtil.randomSigned(1, 5);
            // Horizontal speed is -7 plus a small positive draw, so it stays negative as long as
            // that draw is at most 6.
            item.vx = -7 + MathUtil.randomBetween(1, 4);
            item.life = MathUtil.randomBetween(10, 14);
            item.frame = MathUtil.randomBelow(this.anim.frameCount);
            this.particles.push(item);
        }
    }

    /**
     * A single particle whose horizontal speed copies speed (30).
     */
    private void spawnDescendingLine() {
        this.count2 = 15;
        this.anim = new AnimatedSprite(66, 15, 55, 1);
        this.anim2 = new AnimatedSprite(67, 3, 25, 1);
        // The origin is moved up 150 before the particle is made, so the particle starts at the
        // shifted height and the shift stays on vy.
        this.vy -= 150;
        this.speed = 30;
        Particle item = new Particle(this.x, this.vy);
        item.vx = this.speed;
        item.kind = 1;
        item.frame = 0;
        item.life = 10;
        this.particles.push(item);
    }

    private void spawnRainFall() {
        this.count2 = 15;
        this.anim = new AnimatedSprite(66, 15, 55, 1);
        this.anim2 = new AnimatedSprite(67, 3, 25, 1);
        for (int i = 0; i < 10; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(20),
                this.vy - MathUtil.randomBelow(30) + 10);
            // Horizontal speed runs from -2 down to about -5, always negative.
            item.vx = -2 - MathUtil.randomBelow(4);
            item.kind = 0;
            // The start frame uses anim2's frame count, not anim's.
            item.frame = MathUtil.randomBelow(this.anim2.frameCount);
            item.life = MathUtil.randomBetween(12, 20);
            this.particles.push(item);
        }
    }

    private void spawnSpinRing() {
        this.anim = new AnimatedSprite(199, 30, 16);
        this.count2 = 10;
        for (int i = 0; i < 4; i++) {
            Particle item = new Particle();
            item.x = this.x + MathUtil.randomNonZero(10);
            item.y = this.vy + MathUtil.randomNonZero(5);
            // % binds tighter than <<, so (i % 2) << 2 is 0 for even i and 4 for odd i: even
            // particles start near -2, odd ones near +2, before jitter.
            item.vy = -2 + (i % 2 << 2) + MathUtil.randomNonZero(2);
            item.vx = -1 + MathUtil.randomNonZero(3);
            item.frame = MathUtil.randomBelow(2);
            item.life = MathUtil.randomBetween(6, 10);
            this.particles.push(item);
        }
    }

    private void spawnSlowStream() {
        // Records GameState.special at setup time in savedSpecial; limit is set to 1000 for this
        // attack.
        this.savedSpecial = GameState.special;
        this.anim = new AnimatedSprite(179, 54, 25);
        this.anim2 = new AnimatedSprite(121, 32, 32);
        this.limit = 1000;
        for (int i = 0; i < 3; i++) {
            Particle item = new Particle();
            // Only y, vx and frame are set, so x keeps the Particle default; y lies from 0 up to
            // 29 above it, and frames are 3 to 5.
            item.y = -MathUtil.randomBelow(30);
            item.vx = MathUtil.randomSigned(3, 8);
            item.frame = 3 + MathUtil.randomBelow(3);
            this.particles.push(item);
        }
    }

    /**
     * A large cluster (25 to 40 particles) with random signed speeds on both axes and lives of 20
     * to 30 steps.
     */
    private void spawnScatterCluster() {
        this.anim = new AnimatedSprite(51, 9, 9);
        this.anim2 = new AnimatedSprite(52, 5, 5);
        int count = MathUtil.randomBetween(25, 40);
        for (int i = 0; i < count; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(6), this.vy + MathUtil.randomNonZero(6));
            item.life = MathUtil.randomBetween(20, 30);
            item.vy = MathUtil.randomSigned(1, 6);
            item.vx = MathUtil.randomSigned(1, 6);
            item.frame = MathUtil.randomBelow(3);
            this.particles.push(item);
        }
    }

    /**
     * The body uses the small sprite and anim2 the larger one. kind can be 0, 1 or 2, and vertical
     * speed can be 0, in which case the even-index flip has no effect.
     */
    private void spawnSpiralTrail() {
        this.count2 = MathUtil.randomBetween(12, 18);
        this.anim2 = new AnimatedSprite(220, 9, 9, 4);
        this.anim = new AnimatedSprite(221, 5, 5, 4);
        int count = MathUtil.randomBetween(8, 12);
        for (int i = 0; i < count; i++) {
            Particle item = new Particle();
            item.x = this.x + MathUtil.randomNonZero(3);
            item.y = this.vy + MathUtil.randomNonZero(5);
            item.frame = MathUtil.randomBelow(4);
            item.kind = MathUtil.randomBelow(3);
            item.vx = MathUtil.randomSigned(1, 4) - 5;
            item.vy = MathUtil.randomBelow(6);
            if (i % 2 == 0) {
                item.vy = -item.vy;
            }
            this.particles.push(item);
        }
    }

    /**
     * The boss is moved to a fixed spot before spawning: with a screen width of 240, mode 0 puts x
     * at 60 and other modes at 220, with vy fixed at 40.
     */
    private void spawnFieldWave() {
        if (this.mode == 0) {
            this.x = Screen.width / 2 - 60;
        } else {
            this.x = Screen.width / 2 + 100;
        }
        this.vy = 40;
        this.count2 = MathUtil.randomBetween(16, 22);
        this.anim = new AnimatedSprite(139, 10, 10);
        int count = MathUtil.randomBetween(5, 9);
        for (int i = 0; i < count; i++) {
            Particle item = new Particle();
            item.x = this.x + MathUtil.randomNonZero(5);
            item.y = this.vy + MathUtil.randomNonZero(7);
            item.frame = MathUtil.randomBelow(this.anim.frameCount);
            item.kind = MathUtil.randomBelow(2);
            // Horizontal speeds are 6 to 9 in magnitude and always negative.
            item.vx = -MathUtil.randomBetween(6, 9);
            item.vy = MathUtil.randomBetween(1, 4);
            if (i % 2 == 0) {
                item.vy = -item.vy;
            }
            this.particles.push(item);
        }
    }

    /**
     * Uses the same fixed placement as spawnFieldWave, then emits six short-lived particles that
     * move toward negative x.
     */
    private void spawnRowFlicker() {
        if (this.mode == 0) {
            this.x = Screen.width / 2 - 60;
        } else {
            this.x = Screen.width / 2 + 100;
        }
        this.vy = 40;
        this.anim = new AnimatedSprite(204, 7, 7);
        this.count2 = 12;
        for (int i = 0; i < 6; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(30), this.vy + MathUtil.randomNonZero(10));
            item.life = MathUtil.randomBetween(8, 11);
            item.vx = -MathUtil.randomBetween(5, 7);
            this.particles.push(item);
        }
    }

    /**
     * Fills a 20-entry ramp: indices 0, 1 and 17 to 19 stay 0, indices 2 to 4 and 15 to 16 are 1,
     * and indices 5 to 14 are 2. count2 becomes 20, one step per entry.
     */
    private void initSpreadTable() {
        this.anim = new AnimatedSprite(210, 63, 75, 44, 52);
        this.anmtA = new int[20];
        this.anmtA[2] = 1;
        this.anmtA[3] = 1;
        this.anmtA[4] = 1;
        this.anmtA[5] = 2;
        this.anmtA[6] = 2;
        this.anmtA[7] = 2;
        this.anmtA[8] = 2;
        this.anmtA[9] = 2;
        this.anmtA[10] = 2;
        this.anmtA[11] = 2;
        this.anmtA[12] = 2;
        this.anmtA[13] = 2;
        this.anmtA[14] = 2;
        this.anmtA[15] = 1;
        this.anmtA[16] = 1;
        this.count2 = this.anmtA.length;
    }

    /**
     * count2 is set to 30 and both sprites are swapped even when target is null; only the
     * repositioning needs a target.
     */
    private void trackTarget() {
        this.anim = new AnimatedSprite(207, 14, 14);
        this.anim2 = new AnimatedSprite(78, 22, 28);
        this.count2 = 30;
        if (this.target != null) {
            if (this.mode == 0) {
                // Mode 0 sits 6 to the right of the target and other modes 6 to the left.
                this.x = this.target.x + 6;
            } else {
                this.x = this.target.x - 6;
            }
            // Example: target.y 100 and height 40 give vy = 100 - 20 + 14 = 94.
            this.vy = this.target.y - this.target.height / 2 + 14;
        }
    }

    /**
     * Same particles as spawnRowFlicker but only four of them, with a narrower horizontal jitter
     * and no repositioning.
     */
    private void spawnBurstRows() {
        this.anim = new AnimatedSprite(204, 7, 7);
        this.count2 = 12;
        for (int i = 0; i < 4; i++) {
            Particle item = new Particle(this.x + MathUtil.randomNonZero(20), this.vy + MathUtil.randomNonZero(10));
            item.life = MathUtil.randomBetween(8, 11);
            item.vx = -MathUtil.randomBetween(5, 7);
            this.particles.push(item);
        }
    }

    private void fireAtTarget() {
        // baseY is set before fireTo runs.
        this.baseY = 18;
        // Without a target the shot is not aimed.
        if (this.target != null) {
            fireTo(this.target.x - this.x, this.target.y - this.vy, null);
        }
        this.anim = new AnimatedSprite(10, 40, 47);
        this.anim2 = new AnimatedSprite(183, 20, 54);
    }

    /**
     * Without a target, done is set and nothing is fired or spawned.
     */
    private void fireTracked() {
        if (this.target != null) {
            // The origin is raised 25 first, so both the aim offset and the launch point passed to
            // fireBullet use the raised vy.
            this.vy -= 25;
            this.baseY = 16;
            this.anim = new AnimatedSprite(188, 9, 16);
            Bullet ignore = new Bullet();
            // The vertical aim is the target's mid-height minus (vy - target.anchorY); the launch
            // point is (x, vy) and the end point is the target's x at mid-height.
            Bullet item = fireBullet(this.target.x - this.x, this.target.y - this.target.height / 2 - (this.vy - this.target.anchorY), ignore, this.x, this.vy, this.target.x, this.target.y - this.target.height / 2);
            this.particles.push(item);
        } else {
            this.done = true;
        }
    }

    /**
     * Level 159 gets its own body sprite; anim2 is the same in both branches. Effect 59 is spawned
     * at the origin with this actor's direction and owner.
     */
    private void playWarningEffect() {
        this.count2 = 8;
        if (this.levelId == 159) {
            this.anim = new AnimatedSprite(387, 24, 240);
            this.anim2 = new AnimatedSprite(26, 40, 20);
        } else {
            this.anim = new AnimatedSprite(24, 15, 240);
            this.anim2 = new AnimatedSprite(26, 40, 20);
        }
        World.spawnEffect((short) 59, 0, this.x, this.vy, this.direction, this.owner);
    }

    private void spawnTwinSparks() {
        this.anim = new AnimatedSprite(283, 22, 28);
        if (this.levelId == 140) {
            this.anim2 = new AnimatedSprite(78, 22, 28);
        } else {
            this.anim2 = new AnimatedSprite(78, 22, 28, 5);
        }
        // Jittering x and vy in place means repeated calls drift the origin, and both particles
        // are placed around the shifted position.
        this.x += MathUtil.randomNonZero(5);
        this.vy += MathUtil.randomNonZero(5);
        Particle item = new Particle(this.x + MathUtil.randomNonZero(3), this.vy + MathUtil.randomNonZero(3));
        item.frame = 0;
        this.particles.push(item);
        Particle item2 = new Particle(this.x + MathUtil.randomNonZero(3), this.vy + MathUtil.randomNonZero(3));
        item2.frame = 1;
        this.particles.push(item2);
        // count2 is drawn last and does not affect the two particles.
        this.count2 = MathUtil.randomBetween(8, 20);
    }

    private void spawnBeamVolley() {
        // v2 is the per-step beam reach: -10, or 10 when direction is 2, and the beam end is 12
        // steps away from its start.
        this.v2 = -10;
        if (this.direction == 2) {
            this.v2 = 10;
        }
        if (this.mode == 1) {
            this.anim = new AnimatedSprite(423, 32, 60);
        } else {
            this.anim = new AnimatedSprite(322, 32, 60);
        }
        this.pattern = 1;
        this.count2 = 12;
        // Modes other than 0 and 1 set sprite, pattern and count2 but spawn neither particles nor
        // beams.
        if (this.mode == 0) {
            for (int i = 0; i < 3; i++) {
                // Mode 0 stacks three particles at vy - 15, vy and vy + 15; each is shifted 6 per
                // index, toward negative x when direction is 2 and toward positive x otherwise.
                Particle item = new Particle(this.x, this.vy - 15 + i * 15);
                if (this.direction == 2) {
                    item.x -= i * 6;
                } else {
                    item.x += i * 6;
                }
                item.life = 12;
                this.particles.push(item);
                
                int sx = item.x;
                if (this.direction == 2) {
                    sx += 10;
                } else {
                    sx -= 10;
                }

                // Example, mode 0, direction 2, x 100, vy 50, i = 1: the particle sits at (94,
                // 50), sx = 104, and the beam runs from (104, 33) to (224, 33).
                World.spawnBeam((short) 62, 0, sx, item.y - 17, sx + 12 * this.v2, item.y - 17, this.direction, this.owner);

            }
        } else if (this.mode == 1) {
            for (int i = 0; i < 4; i++) {
                // Mode 1 uses four rows 14 apart: vy - 21, vy - 7, vy + 7 and vy + 21.
                Particle item = new Particle(this.x, this.vy - 21 + i * 14);
                if (this.direction == 2) {
                    item.x -= i * 6;
                } else {
                    item.x += i * 6;
                }
                item.life = 12;
                this.particles.push(item);
        
                int sx = item.x;
                if (this.direction == 2) {
                    sx += 10;
                } else {
                    sx -= 10;
                }

                World.spawnBeam((short) 62, 0, sx, item.y - 17, sx + 12 * this.v2, item.y - 17, this.direction, this.owner);

            }
        }
    }

    /**
     * Debris x is jitter alone, not added to this.x, and y ranges from 10 down to -29; kind is 1
     * to 3 and frame 0 to 11.
     */
    private void spawnFallingDebris() {
        this.anim = new AnimatedSprite(307, 4, 5, 6);
        int count = 20;
        if (GameState.isSpecial()) {
            count = 10;
        }
        this.count3 = count;
        for (int i = 0; i < count; i++) {
            Particle item = new Particle();
            item.x = MathUtil.randomNonZero(15);
            item.y = 10 - MathUtil.randomBelow(40);
            item.kind = 1 + MathUtil.randomBelow(3);
            item.vx = -4;
            item.frame = MathUtil.randomBelow(12);
            this.particles.push(item);
        }
    }

    private void initArcShot() {
        this.anim = new AnimatedSprite(302, 16, 16);
        this.anim2 = new AnimatedSprite(192, 25, 25);
        this.anim3 = new AnimatedSprite(303, 49, 25);
        this.count2 = 40;
        // position switches to hundredths for sub-pixel motion
        this.x *= 100;
        this.vy *= 100;
        // v2 and speed are drawn in the same hundredths units as the rescaled position: for
        // example, a speed of -650 is 6.5 whole units.
        this.v2 = MathUtil.randomSigned(100, 300);
        this.speed = -MathUtil.randomBetween(600, 700);
        this.baseY = 50;
    }

    /**
     * Same rescaling as initArcShot with a shorter count2 (10 to 16), a wider v2 range and a
     * smaller upward speed; it must also run only once per shot.
     */
    private void initSmallArcShot() {
        this.anim = new AnimatedSprite(302, 16, 16);
        this.count2 = MathUtil.randomBetween(10, 16);
        this.x *= 100;
        this.vy *= 100;
        this.v2 = MathUtil.randomSigned(200, 500);
        this.speed = -MathUtil.randomBetween(400, 600);
        this.baseY = 50;
    }

    private void initSweepBeam() {

        this.anim = new AnimatedSprite(302, 16, 16);
        this.count2 = 40;
        this.baseY = 8;
        // The origin is placed 6 below the top half of the owner's height, using the owner's
        // vertical center.
        this.vy = this.owner.y - this.owner.height / 2 + 6;
        // phase takes the last decimal digit of mode, so modes 3 and 13 share a phase.
        this.phase = this.mode % 10;
        // Puts the owner into state 33 whether or not a target exists.
        this.owner.state = 33;
        // With a target, faces and nudges toward it, and turns the owner to match.
        if (this.target != null) {
            if (this.target.x < this.owner.x) {
                this.direction = 0;
                this.owner.direction = 0;
                this.x -= 10;
            } else {
                this.direction = 2;
                this.owner.direction = 2;
                this.x += 10;
            }
            fireTo(this.target.x - this.x, this.target.y - 10 - this.vy, null);
        }
        // count2 was set to 40 above, so this guard keeps offsets non-empty only if that value
        // changes.
        if (this.count2 <= 0) {
            this.count2 = 1;
        }

        // offsets rise by 3 up to the middle, then fall by 3 down to 0
        this.offsets = new int[this.count2];
        this.offsets[0] = 3;
        // Example with count2 = 40: half is 20, so offsets climb 3, 6, ... up to 63 at index 20,
        // then drop by 3 each step to 6 at index 39, never reaching the zero clamp.
        int half = this.count2 / 2;

        for (int i = 1; i < this.offsets.length; i++) {
            if (i <= half) {
                this.offsets[i] = this.offsets[i - 1] + 3;
            } else {
                int o = this.offsets[i - 1] - 3;
                if ((o) < 0) {
                    o = 0;
                }

                this.offsets[i] = o;
            }
        }
    }

    /**
     * One particle moving vertically (-6 when direction is 0, else 6) plus an anmtA step table
     * chosen by mode.
     */
    private void initWaveShot() {
        this.anim = new AnimatedSprite(274, 22, 74, 3);
        this.pattern = 1;

        this.count2 = 7;
        Particle item = new Particle();
        item.x = this.x;
        item.y = this.vy;

        if (this.direction == 0) {
            item.vy = -6;
        } else {
            item.vy = 6;
        }

        if (this.mode == 1) {
            this.anmtA = new int[] { 3, 4, 4, 4, 3 };
            // Modes 1 and 2 shorten both the table and count2 to match (5 and 4); the other modes
            // keep count2 at 7 with 7-entry tables.
            this.count2 = 5;
        } else if (this.mode == 2) {
            this.anmtA = new int[] { 3, 4, 4, 3 };
            this.count2 = 4;
        } else if (this.mode == 3) {
            // Modes 3 and 4 also change the vertical speed, to 8 and 4 in magnitude, keeping the
            // sign rule set by direction.
            this.anmtA = new int[] { 0, 4, 2, 6, 2, 4, 0 };

            if (this.direction == 0) {
                item.vy = -8;
            } else {
                item.vy = 8;
            }

        } else if (this.mode == 4) {
            this.anmtA = new int[] { 3, 10, 5, 11, 5, 10, 3 };

            if (this.direction == 0) {
                item.vy = -4;
            } else {
                item.vy = 4;
            }

        } else {
            this.anmtA = new int[] { 0, 1, 2, 2, 2, 1, 0 };
        }

        // The particle's life equals the table length, which matches count2 in every branch.
        item.life = this.anmtA.length;
        this.particles.push(item);
    }

    /**
     * Sixteen particles start at the origin scaled by 1000, with phase 0.
     */
    private void spawnRadialBurst() {
        this.count2 = 25;
        this.baseY = 5;

        for (int i = 0; i < 16; i++) {
            Particle item = new Particle();
            item.x = this.x * 1000;
            item.y = this.vy * 1000;

            // The angle argument i * 225 / 10 uses integer division: 0, 22, 45, 67, 90, ... up to
            // 337 for i = 15. Vertical speed uses cos and is doubled; horizontal uses sin. With
            // baseY 5 that gives vy = 10 * cos and vx = 5 * sin.
            item.vy = (2 * MathUtil.cos(i * 225 / 10)) * this.baseY;
            item.vx = (1 * MathUtil.sin(i * 225 / 10)) * this.baseY;
            item.phase = 0;

            this.particles.push(item);
        }

    }

    /**
     * Static, so it clears the table for every instance at once.
     */
    public static void clears() {
        palette2 = null;
    }

    private int spread;
    /**
     * Shared by all instances; clears() sets it to null.
     */
    private static int[][] palette2;
    private int idx1;
    private int idx2;
    private int tick;
}
