/*
 * Builds the opening state of a boss attack effect, such as particle bursts, aimed shots, beams
 * and arcs. Each private setup method reads the inherited position, effectId and side, plus the
 * variant and target fields. It then assigns the inherited sprite, sprite2 and sprite3, count,
 * interval, phase and subtype, and in most cases fills the particles list. Some methods overwrite
 * posX and posY, or scale them by 100. Because later code reads the same fields, a method's
 * choices, such as subtype or count, carry over to whatever runs after it. The static cachedGrid
 * is shared by all instances, and clears() empties it.
 */
package game9;

public final class BossPattern extends Actor2
{
    /**
     * Chooses the branch in most setup methods; spawnSmallWave may reset it to 0, and that change
     * remains for later calls.
     */
    private byte variant = 0;
    /**
     * Holds every particle and projectile that the setup methods create; fireHomingShot adds a
     * Projectile to the same list.
     */
    private ObjectList particles = new ObjectList();
    private int jitter = 0;
    private int elapsed = 0;
    /**
     * May be null; the methods that aim at the target check it first, except where a comment says
     * otherwise.
     */
    private Actor target;
    /**
     * Per-step frame indices; initHeightTable and spawnSweepBeam set it, and its length also sets
     * count or particle life there.
     */
    private int[] frameSequence;
    private int[][] grid;
    private long startTime;
    /**
     * Arc height profile that only initAimedArc builds, with one entry per step of count.
     */
    private int[] heights;
    /**
     * Only spawnFallingWave sets it, storing the number of particles it created (20 or 10).
     */
    private int bulletType = 0;
    private int counter;

    /**
     * Static, so one value is shared by all instances; clears() resets it to null.
     */
    private static int[][] cachedGrid;

    private int attackMode;
    private int angle;
    private int angleMax;

    // Spawns a spread of particles; effects 107, 110 and 115 use their own
    // sprites, particle counts and motion
    private void spawnGroundWave() {
        count = MathUtil.randomRange(24, 40);
        sprite = new Sprite(139, 10, 10);
        // Default particle count of 4 to 8; effect 107 and effect 115 replace it below.
        int particleCount = MathUtil.randomRange(4, 8);
        count = MathUtil.randomRange(34, 60);
        if(effectId == 107)
        {
            sprite = new Sprite(162, 10, 20);
            particleCount = MathUtil.randomRange(3, 5);
            count = MathUtil.randomRange(10, 16);
        }
        else if(effectId == 110)
        {
            sprite = new Sprite(227, 10, 10, 4);
            sprite2 = new Sprite(226, 13, 11, 3);
            count = MathUtil.randomRange(34, 60);
        }
        else if(effectId == 115)
        {
            particleCount = MathUtil.randomRange(10, 14);
            sprite = new Sprite(262, 20, 15);
            sprite2 = new Sprite(261, 61, 33);
            count = MathUtil.randomRange(104, 130);
        }

        int i = 0;
        while(i < particleCount)
        {
            Particle particle;
            (particle = new Particle()).px = posX + MathUtil.randomNonZero(5);
            particle.py = posY + MathUtil.randomNonZero(7);
            particle.frame = MathUtil.randomBelow(sprite.frameCount);
            particle.extra = MathUtil.randomRange(12, 16);
            particle.kind = MathUtil.randomBelow(2);
            particle.vx = MathUtil.randomSigned(2, 5) - 6;
            particle.vy = MathUtil.randomBelow(5);
            // Every particle gets the wave-wide count as its life, unless effect 115 below
            // replaces it.
            particle.life = count;
            if(effectId == 110)
            {
                particle.frame = MathUtil.randomBelow(4);
                particle.life = count;
            }
            else if(effectId == 115)
            {
                particle.py -= 15;
                if(i == 0)
                    particle.frame = 3;
                else
                    particle.frame = MathUtil.randomBelow(3);
                particle.extra = MathUtil.randomRange(8, 12);
                // Life is extra plus 70 to 100, so effect-115 particles last far longer than the
                // others.
                particle.life = particle.extra + MathUtil.randomRange(70, 100);
                particle.vy = 1 + MathUtil.randomBelow(5);
                lastIndex = -1;
            }
            else if(effectId == 107)
            {
                particle.kind = MathUtil.randomBelow(2);
                particle.vx = MathUtil.randomSigned(2, 5);
                particle.vy = MathUtil.randomRange(2, 5);
            }
            // Even indices flip vy, so the particles split up and down; with 5 particles, indices
            // 0, 2 and 4 are flipped.
            if(i % 2 == 0)
                particle.vy = -particle.vy;
            particles.add(particle);
            i++;
        }
    }

    // Spawns a wave of flying particles with sprites varying by variant
    private void spawnFlyerWave() {
        count = MathUtil.randomRange(10, 14);
        int particleCount = MathUtil.randomRange(5, 9);
        if(variant == 1)
        {
            particleCount = MathUtil.randomRange(3, 7);
            count = MathUtil.randomRange(6, 10);
            sprite2 = new Sprite(79, 25, 25);
            sprite = new Sprite(142, 10, 10);
        }
        else if(variant == 2)
        {
            sprite2 = new Sprite(87, 35, 35, 28, 28);
            sprite = new Sprite(214, 8, 8);
        }
        else
        {
            sprite2 = new Sprite(141, 50, 54, 36, 39);
            sprite = new Sprite(142, 10, 10);
        }
        for(int i = 0; i < particleCount; i++)
        {
            Particle particle;
            (particle = new Particle()).px = posX + MathUtil.randomNonZero(20);
            particle.py = posY + MathUtil.randomNonZero(20);
            // Needs sprite to be assigned above, because the frame range comes from its
            // frameCount.
            particle.frame = MathUtil.randomBelow(sprite.frameCount);
            particle.kind = MathUtil.randomBelow(2);
            particle.vx = MathUtil.randomSigned(1, 4);
            particle.vy = MathUtil.randomRange(1, 4);
            if(i % 2 == 0)
                particle.vy = -particle.vy;
            particles.add(particle);
        }
    }

    // Spawns three particles around the position; the sprite is selected by
    // variant, and variants 4 and above fall back to 0 while the flag is set
    private void spawnSmallWave() {
        sprite = new Sprite(27, 24, 32);
        count = 10;
        // The reset writes to the field itself, so later branches and calls see variant 0.
        if(GameState3.isEnraged() && variant >= 4)
            variant = 0;
        if(variant == 1 || variant == 11 || variant == 12)
        {
            sprite = new Sprite(99, 32, 32);
            sprite2 = new Sprite(138, 62, 64, 47, 48);
            count = 14;
        }
        else if(variant == 2)
        {
            sprite = new Sprite(225, 24, 32);
        }
        else if(variant == 3)
        {
            sprite = new Sprite(85, 34, 34, 28, 28);
        }
        else if(variant >= 4 && variant <= 7)
        {
            // Variants 4 to 7 map to subtype 0 to 3; for example, variant 6 gives subtype 2.
            subtype = variant - 4;
            sprite = new Sprite(273, 24, 24, 4);
        }
        else if(variant == 8)
        {
            sprite = new Sprite(273, 24, 24, 4);
        }
        else if(variant == 9)
        {
            subtype = 2;
            sprite = new Sprite(273, 24, 24, 4);
        }
        else if(variant == 10)
        {
            sprite = new Sprite(99, 32, 32);
        }
        else if(variant == 13)
        {
            sprite = new Sprite(104, 3);
        }
        // Only positions are set here; no velocity, life or frame is given to these three
        // particles.
        for(int i = 0; i < 3; i++)
        {
            Particle particle = new Particle(posX + MathUtil.randomNonZero(15), posY + MathUtil.randomNonZero(15));
            particles.add(particle);
        }
    }

    // Spawns a burst of ten small particles at the position
    private void spawnScatterWave() {
        sprite = new Sprite(113, 25, 25);
        sprite2 = new Sprite(52, 5, 5);
        count = 16;
        phase = 2;
        for(int i = 0; i < 10; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(3), posY + MathUtil.randomNonZero(3))).vy = MathUtil.randomNonZero(5);
            // Subtracting 5 shifts horizontal speed mostly toward negative x.
            particle.vx = -5 + MathUtil.randomNonZero(5);
            // Random delay below 4 staggers when each particle starts.
            particle.delay = MathUtil.randomBelow(4);
            particles.add(particle);
        }
    }

    // Single shot aimed at the target point
    private void launchTowardTarget() {
        sprite = new Sprite(112, 20, 14);
        interval = 12;
        int dx = targetX - posX;
        int dy = targetY - posY;
        spawnShot(dx, dy, null);
        // subtype stores an index derived from the angle of the same dx, dy vector used for the
        // shot.
        subtype = toIndex(MathUtil.atan2(dx, dy));
    }

    // Burst of 30 particles; the large sprite depends on the variant
    private void spawnVolleyWave() {
        if(variant == 1)
        {
            sprite = new Sprite(107, 50, 54, 38, 41);
        }
        else
        {
            sprite = new Sprite(108, 38, 38, 32, 32);
        }
        sprite2 = new Sprite(110, 5, 5);
        sprite3 = new Sprite(109, 9, 9);
        count = 30;
        phase = 2;
        for(int i = 0; i < 30; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(3), posY + MathUtil.randomNonZero(3))).vy = MathUtil.randomNonZero(5);
            particle.vx = -5 + MathUtil.randomNonZero(5);
            particle.delay = MathUtil.randomBelow(4);
            // subtype is not set in this method, so its value comes from earlier setup.
            if(subtype == 1)
                particle.frame = MathUtil.randomBelow(sprite2.frameCount);
            else
                particle.frame = MathUtil.randomBelow(2 + variant);
            particles.add(particle);
        }
    }

    // Burst of 30 particles in one of two visual styles
    private void spawnCannonWave() {
        // Variant 1 forces style 1, variant 2 forces style 0, and any other variant picks 0 or 1
        // at random.
        if(variant == 1)
            subtype = 1;
        else
        if(variant == 2)
            subtype = 0;
        else
            subtype = MathUtil.randomBelow(2);
        if(subtype == 0)
        {
            sprite = new Sprite(108, 38, 38, 32, 32);
            sprite2 = new Sprite(110, 5, 5);
            sprite3 = new Sprite(109, 9, 9);
        }
        else
        {
            sprite = new Sprite(113, 25, 25);
            sprite2 = new Sprite(221, 5, 5, 4);
            sprite3 = new Sprite(220, 9, 9, 4);
        }
        count = 30;
        phase = 2;
        for(int i = 0; i < 30; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(3), posY + MathUtil.randomNonZero(3))).vy = MathUtil.randomNonZero(6);
            particle.vx = -7 + MathUtil.randomNonZero(5);
            particle.delay = MathUtil.randomBelow(4);
            if(subtype == 1)
                particle.extra = MathUtil.randomBelow(9);
            particle.frame = MathUtil.randomBelow(3);
            particles.add(particle);
        }
    }

    // Burst of 30 particles, sprites chosen by subtype (random when variant is 0)
    private void spawnMixedWave() {
        // Any non-zero variant becomes the subtype; values 3 and above fall into the last sprite
        // set, for example variant 5 gives subtype 5.
        if(variant != 0)
            subtype = variant;
        else
            subtype = MathUtil.randomBelow(3);
        if(subtype == 1)
        {
            sprite = new Sprite(19, 5);
            sprite2 = new Sprite(110, 5, 5);
            sprite3 = new Sprite(109, 9, 9);
        }
        else if(subtype == 2)
        {
            sprite = new Sprite(50, 3);
            sprite2 = new Sprite(109, 9, 9);
            sprite3 = new Sprite(220, 9, 9, 4);
        }
        else
        {
            sprite = new Sprite(113, 25, 25);
            sprite2 = new Sprite(221, 5, 5, 4);
            sprite3 = new Sprite(51, 9, 9);
        }
        count = 30;
        phase = 2;
        for(int i = 0; i < 30; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(3), posY + MathUtil.randomNonZero(3))).vy = MathUtil.randomNonZero(6);
            particle.vx = -7 + MathUtil.randomNonZero(5);
            particle.delay = MathUtil.randomBelow(4);
            if(subtype == 1)
                particle.extra = MathUtil.randomBelow(9);
            particle.frame = MathUtil.randomBelow(3);
            particles.add(particle);
        }
    }

    // Picks one of three sprites at random
    private void selectAttackMode() {
        subtype = MathUtil.randomBelow(3);
        if(subtype == 0)
            sprite = new Sprite(108, 5);
        else
        if(subtype == 1)
            sprite = new Sprite(50, 3);
        else
            sprite = new Sprite(113, 5);
        count = 10;
    }

    // Splits into 2 diverging particles (plus 2 more at variant 1)
    private void spawnSplitShot() {
        sprite = new Sprite(78, 22, 28);
        // One spread value is shared, so the two particles mirror each other vertically and move
        // apart horizontally.
        int spread = MathUtil.randomSigned(1, 4);
        Particle particle;
        (particle = new Particle(posX, posY)).vy = spread;
        particle.vx = -3;
        particle.life = MathUtil.randomRange(7, 12);
        particles.add(particle);
        (particle = new Particle(posX, posY)).vy = -spread;
        particle.vx = 3;
        particle.life = MathUtil.randomRange(7, 12);
        particles.add(particle);
        // Variant 1 adds a second pair with the vertical signs swapped and a longer life of 10 to
        // 14.
        if(variant == 1)
        {
            (particle = new Particle(posX, posY)).vy = -spread;
            particle.vx = -3;
            particle.life = MathUtil.randomRange(10, 14);
            particles.add(particle);
            (particle = new Particle(posX, posY)).vy = spread;
            particle.vx = 3;
            particle.life = MathUtil.randomRange(10, 14);
            particles.add(particle);
        }
    }

    // Small random burst; skipped entirely while the flag is set
    private void spawnRainWave() {
        if(GameState3.isEnraged())
        {
            // While enraged, the effect ends at once with no sprite and no particles.
            markDone();
            return;
        }
        if(variant == 3)
            sprite = new Sprite(109, 4);
        else
        if(variant == 2)
            sprite = new Sprite(110, 5, 5);
        else
        if(variant == 1)
            sprite = new Sprite(52, 5, 5);
        else
            sprite = new Sprite(54, 5, 5);
        int particleCount = MathUtil.randomRange(4, 7);
        for(int i = 0; i < particleCount; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(5), posY + MathUtil.randomNonZero(5))).vy = MathUtil.randomSigned(1, 5);
            // randomRange(1, 4) stays below 7, so vx is always negative.
            particle.vx = -7 + MathUtil.randomRange(1, 4);
            particle.life = MathUtil.randomRange(10, 14);
            particle.frame = MathUtil.randomBelow(sprite.frameCount);
            particles.add(particle);
        }
    }

    // Single beam particle started 150 above the position
    private void spawnLeftSideShot() {
        count = 15;
        sprite = new Sprite(66, 15, 55, 1);
        sprite2 = new Sprite(67, 3, 25, 1);
        // The shift is applied before the particle is made, so the particle starts 150 above the
        // original position.
        posY -= 150;
        super.ySpeed = 30;
        Particle particle;
        (particle = new Particle(posX, posY)).vx = super.ySpeed;
        particle.kind = 1;
        particle.frame = 0;
        particle.life = 10;
        particles.add(particle);
    }

    // Ten particles scattered around the position
    private void spawnDropWave() {
        count = 15;
        sprite = new Sprite(66, 15, 55, 1);
        sprite2 = new Sprite(67, 3, 25, 1);
        for(int i = 0; i < 10; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(20), posY - MathUtil.randomBelow(30) + 10)).vx = -2 - MathUtil.randomBelow(4);
            particle.kind = 0;
            particle.frame = MathUtil.randomBelow(sprite2.frameCount);
            particle.life = MathUtil.randomRange(12, 20);
            particles.add(particle);
        }
    }

    // Four particles with alternating spread
    private void spawnFourWayBurst() {
        sprite = new Sprite(199, 30, 16);
        count = 10;
        for(int i = 0; i < 4; i++)
        {
            Particle particle;
            (particle = new Particle()).px = posX + MathUtil.randomNonZero(10);
            particle.py = posY + MathUtil.randomNonZero(5);
            // The % binds tighter than <<, so even i gives a base of -2 and odd i gives -2 + 4 =
            // 2, before the noise is added.
            particle.vy = -2 + (i % 2 << 2) + MathUtil.randomNonZero(2);
            particle.vx = -1 + MathUtil.randomNonZero(3);
            particle.frame = MathUtil.randomBelow(2);
            particle.life = MathUtil.randomRange(6, 10);
            particles.add(particle);
        }
    }

    // Spark burst of three particles
    private void spawnSparkBurst() {
        // Stores the enraged state as it is at setup time, not a live reading.
        this.enraged = GameState3.isEnraged;
        sprite = new Sprite(179, 54, 25);
        sprite2 = new Sprite(121, 32, 32);
        timeLimit = 1000;
        int idx;
        for (idx = 0; idx < 3; idx++) {
            Particle p;
            (p = new Particle()).py = -MathUtil.randomBelow(30);
            p.vx = (MathUtil.randomSigned(3, 8));
            // Frames are drawn only from 3 to 5.
            p.frame = (3 + MathUtil.randomBelow(3));
            particles.add(p);
        }
    }

    // Large particle burst with a wide scatter
    private void spawnScatterBurst() {
        sprite = new Sprite(51, 9, 9);
        sprite2 = new Sprite(52, 5, 5);
        // No count is set here, so count keeps whatever value it already had.
        int particleCount = MathUtil.randomRange(25, 40);
        for(int i = 0; i < particleCount; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(6), posY + MathUtil.randomNonZero(6))).life = MathUtil.randomRange(20, 30);
            particle.vy = MathUtil.randomSigned(1, 6);
            particle.vx = MathUtil.randomSigned(1, 6);
            particle.frame = MathUtil.randomBelow(3);
            particles.add(particle);
        }
    }

    // Spreading wave of particles with random frames and kinds
    private void spawnSpreadWave() {
        count = MathUtil.randomRange(12, 18);
        sprite2 = new Sprite(220, 9, 9, 4);
        sprite = new Sprite(221, 5, 5, 4);
        int particleCount = MathUtil.randomRange(8, 12);
        for(int i = 0; i < particleCount; i++)
        {
            Particle particle;
            (particle = new Particle()).px = posX + MathUtil.randomNonZero(3);
            particle.py = posY + MathUtil.randomNonZero(5);
            particle.frame = MathUtil.randomBelow(4);
            particle.kind = MathUtil.randomBelow(3);
            // Subtracting 5 biases horizontal motion toward negative x.
            particle.vx = MathUtil.randomSigned(1, 4) - 5;
            particle.vy = MathUtil.randomBelow(6);
            if(i % 2 == 0)
                particle.vy = -particle.vy;
            particles.add(particle);
        }
    }

    // Particles spawned near the top of the screen, left or right of centre by variant
    private void spawnRowFormation() {
        // Replaces any prior position; with a screen width of 240, variant 0 puts x at 60 and any
        // other variant at 220.
        if(variant == 0)
            posX = GameCanvas.screenWidth / 2 - 60;
        else
            posX = GameCanvas.screenWidth / 2 + 100;
        posY = 40;
        count = MathUtil.randomRange(16, 22);
        sprite = new Sprite(139, 10, 10);
        int particleCount = MathUtil.randomRange(5, 9);
        for(int i = 0; i < particleCount; i++)
        {
            Particle particle;
            (particle = new Particle()).px = posX + MathUtil.randomNonZero(5);
            particle.py = posY + MathUtil.randomNonZero(7);
            particle.frame = MathUtil.randomBelow(sprite.frameCount);
            particle.kind = MathUtil.randomBelow(2);
            // vx is always negative, between -6 and -9.
            particle.vx = -MathUtil.randomRange(6, 9);
            particle.vy = MathUtil.randomRange(1, 4);
            if(i % 2 == 0)
                particle.vy = -particle.vy;
            particles.add(particle);
        }
    }

    // Six particles spawned near the top of the screen, left or right of centre by variant
    private void spawnBarrageRow() {
        // Same placement as spawnRowFormation: 60 left of centre for variant 0, otherwise 100
        // right of centre.
        if(variant == 0)
            posX = GameCanvas.screenWidth / 2 - 60;
        else
            posX = GameCanvas.screenWidth / 2 + 100;
        posY = 40;
        sprite = new Sprite(204, 7, 7);
        count = 12;
        for(int i = 0; i < 6; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(30), posY + MathUtil.randomNonZero(10))).life = MathUtil.randomRange(8, 11);
            particle.vx = -MathUtil.randomRange(5, 7);
            particles.add(particle);
        }
    }

    // Builds the 20-step frame sequence; its length is the effect's duration
    private void initHeightTable() {
        sprite = new Sprite(210, 63, 75, 44, 52);
        // Entries 0, 1 and 17 to 19 stay 0, entries 2 to 4 and 15 to 16 are 1, and entries 5 to 14
        // are 2, so count becomes 20.
        int[] sequence = new int[20];
        sequence[2] = 1;
        sequence[3] = 1;
        sequence[4] = 1;
        sequence[5] = 2;
        sequence[6] = 2;
        sequence[7] = 2;
        sequence[8] = 2;
        sequence[9] = 2;
        sequence[10] = 2;
        sequence[11] = 2;
        sequence[12] = 2;
        sequence[13] = 2;
        sequence[14] = 2;
        sequence[15] = 1;
        sequence[16] = 1;
        frameSequence = sequence;
        count = frameSequence.length;
    }

    // Places the effect on the target, shifted sideways by variant
    private void followPlayerPosition() {
        sprite = new Sprite(207, 14, 14);
        sprite2 = new Sprite(78, 22, 28);
        count = 30;
        // Without a target the position is left unchanged.
        if(target != null)
        {
            if(variant == 0)
                posX = target.centerX + 6;
            else
                posX = target.centerX - 6;
            // For example, baseY 200 and height 40 give posY = 200 - 20 + 14 = 194.
            posY = target.baseY - target.height / 2 + 14;
        }
    }

    // Four particles scattered around the position
    private void spawnTrailingShots() {
        sprite = new Sprite(204, 7, 7);
        count = 12;
        for(int i = 0; i < 4; i++)
        {
            Particle particle;
            (particle = new Particle(posX + MathUtil.randomNonZero(20), posY + MathUtil.randomNonZero(10))).life = MathUtil.randomRange(8, 11);
            particle.vx = -MathUtil.randomRange(5, 7);
            particles.add(particle);
        }
    }

    // Shot aimed at the target
    private void aimAtPlayer() {
        interval = 18;
        // Without a target the shot is not aimed.
        if (target != null)
            spawnShot(target.centerX - posX, target.baseY - posY, null);
        sprite = new Sprite(10, 40, 47);
        sprite2 = new Sprite(183, 20, 54);
    }

    // Fires an arcing projectile at the target; finishes at once without one
    private void fireHomingShot() {
        if(target != null)
        {
            // posY is raised by 25 before the aim is computed, so the aim vector starts from the
            // raised point.
            posY -= 25;
            interval = 16;
            sprite = new Sprite(188, 9, 16);
            Projectile shot = new Projectile();
            // The vertical term aims at the target's middle (baseY - height/2) measured from posY
            // minus the target's offsetY; the projectile that is returned is the one added to
            // particles.
            shot = launchBullet(target.centerX - posX, (target.baseY - (target.height / 2)) - (posY - target.offsetY), shot, posX, posY, target.centerX, target.baseY - (target.height / 2));
            particles.add(shot);
        }
        else
        {
            // With no target, no sprite or particles are set before the effect is marked done.
            done = true;
        }
    }

    // Tall beam effect; effect 159 uses its own sprite
    private void playIntroEffect() {
        count = 8;
        if(effectId == 159)
        {
            sprite = new Sprite(387, 24, 240);
            sprite2 = new Sprite(26, 40, 20);
        }
        else
        {
            sprite = new Sprite(24, 15, 240);
            sprite2 = new Sprite(26, 40, 20);
        }
        // Also spawns effect 59 at the same position, side and owner.
        GameScreen.spawnEffect((short)59, 0, posX, posY, this.side, owner);
    }

    // Spawns a pair of particles near a jittered position
    private void spawnSidePair() {
        sprite = new Sprite(283, 22, 28);
        if(effectId == 140)
        {
            sprite2 = new Sprite(78, 22, 28);
        }
        else
        {
            sprite2 = new Sprite(78, 22, 28, 5);
        }
        // The shift changes posX and posY themselves, and each particle gets a second small jitter
        // on top.
        posX += MathUtil.randomNonZero(5);
        posY += MathUtil.randomNonZero(5);
        Particle particle;
        (particle = new Particle(posX + MathUtil.randomNonZero(3), posY + MathUtil.randomNonZero(3))).frame = 0;
        particles.add(particle);
        (particle = new Particle(posX + MathUtil.randomNonZero(3), posY + MathUtil.randomNonZero(3))).frame = 1;
        particles.add(particle);
        count = MathUtil.randomRange(8, 20);
    }

    // Column of 3 (variant 0) or 4 (variant 1) particles, each with a
    // trailing effect drawn in the facing direction
    private void spawnFanShots() {
        // Speed is +10 for side 2 and -10 otherwise; it sets where the trailing effects end.
        speed = -10;
        if(this.side == 2)
            speed = 10;
        if(variant == 1)
            sprite = new Sprite(423, 32, 60);
        else
            sprite = new Sprite(322, 32, 60);
        phase = 1;
        count = 12;
        if(variant == 0)
        {
            for(int i = 0; i < 3; i++)
            {
                // Variant 0 stacks particles at y offsets -15, 0 and 15; variant 1 below uses -21,
                // -7, 7 and 21.
                Particle particle = new Particle(posX, posY - 15 + i * 15);
                if(this.side == 2)
                    particle.px -= i * 6;
                else
                    particle.px += i * 6;
                particle.life = 12;
                particles.add(particle);
                // The trail starts 10 behind the particle and ends 12 * speed away; for example,
                // side 0 with px 100 runs from 90 to -30.
                int startX = particle.px;
                if(this.side == 2)
                    startX += 10;
                else
                    startX -= 10;
                GameScreen.spawnEffect((short)62, 0, startX, particle.py - 17, startX + 12 * speed, particle.py - 17, this.side, owner);
            }
            return;
        }
        // Variants other than 0 and 1 set the sprite and phase but create no particles.
        if(variant == 1)
        {
            for(int i = 0; i < 4; i++)
            {
                Particle particle = new Particle(posX, posY - 21 + i * 14);
                if(this.side == 2)
                    particle.px -= i * 6;
                else
                    particle.px += i * 6;
                particle.life = 12;
                particles.add(particle);
                int startX = particle.px;
                if(this.side == 2)
                    startX += 10;
                else
                    startX -= 10;
                GameScreen.spawnEffect((short)62, 0, startX, particle.py - 17, startX + 12 * speed, particle.py - 17, this.side, owner);
            }
        }
    }

    // Particles falling from above; half as many while the flag is set
    private void spawnFallingWave()
    {
        sprite = new Sprite(307, 4, 5, 6);
        int particleCount = 20;
        if(GameState3.isEnraged())
            particleCount = 10;
        // Records the particle count: 20 normally, or 10 while enraged.
        bulletType = particleCount;
        for(int i = 0; i < particleCount; i++)
        {
            Particle particle;
            (particle = new Particle()).px = MathUtil.randomNonZero(15);
            // py ranges from 10 down to -29.
            particle.py = 10 - MathUtil.randomBelow(40);
            particle.kind = 1 + MathUtil.randomBelow(3);
            particle.vx = -4;
            particle.frame = MathUtil.randomBelow(12);
            particles.add(particle);
        }
    }

    // Positions and speeds are kept scaled by 100
    private void initLargeArcShot()
    {
        sprite = new Sprite(302, 16, 16);
        sprite2 = new Sprite(192, 25, 25);
        sprite3 = new Sprite(303, 49, 25);
        count = 40;
        // From here on posX and posY are in hundredths, and speed and ySpeed use the same scale.
        posX *= 100;
        posY *= 100;
        // Horizontal speed of 100 to 300 hundredths in either direction; ySpeed starts negative.
        speed = MathUtil.randomSigned(100, 300);
        super.ySpeed = -MathUtil.randomRange(600, 700);
        interval = 50;
    }

    // Positions and speeds are kept scaled by 100
    private void initSmallArcShot()
    {
        sprite = new Sprite(302, 16, 16);
        count = MathUtil.randomRange(10, 16);
        // Same x100 scale as initLargeArcShot, with a wider horizontal range and a smaller ySpeed.
        posX *= 100;
        posY *= 100;
        speed = MathUtil.randomSigned(200, 500);
        super.ySpeed = -MathUtil.randomRange(400, 600);
        interval = 50;
    }

    // Turns the owner toward the target, aims at it and builds a height
    // profile that rises by 3 up to the middle and then falls back
    private void initAimedArc()
    {
        int aimX = 0;
        int aimY = 0;
        int half = 0;
        sprite = new Sprite(302, 16, 16);
        count = 40;
        interval = 8;
        // owner is used without a null check, so this method requires it to be set; the target is
        // turned to and aimed at only when there is one.
        posY = owner.baseY - owner.height / 2 + 6;
        // Only the last decimal digit of the variant is kept; for example, variant 13 gives
        // subtype 3.
        subtype = variant % 10;
        owner.state = 33;
        if(target != null)
        {
            // side and owner.facing become 0 when the target is to the left and 2 otherwise, and
            // posX moves 10 toward the target.
            if(target.centerX < owner.centerX)
            {
                side = 0;
                owner.facing = 0;
                posX -= 10;
            }
            else
            {
                side = 2;
                owner.facing = 2;
                posX += 10;
            }
            aimX = target.centerX;
            // aimY is already an offset from posY, while aimX is absolute and is turned into an
            // offset when it is passed to spawnShot.
            aimY = target.baseY - 10 - posY;
            spawnShot(aimX - posX, aimY, null);
        }
        if(count <= 0)
            count = 1;
        // With count 40, entries rise by 3 from 3 to 63 at index 20 (half), then fall by 3 to 6 at
        // index 39; the clamp at 0 matters only for longer counts.
        heights = new int[count];
        heights[0] = 3;
        half = count / 2;
        int i = 1;
        while(i < heights.length)
        {
            if(i <= half)
            {
                heights[i] = heights[i - 1] + 3;
            }
            else
            {
                int height = heights[i - 1] - 3;
                if(height < 0)
                    height = 0;
                heights[i] = height;
            }
            i++;
        }
    }

    // Single beam particle moving sideways, with a per-variant frame sequence
    private void spawnSweepBeam()
    {
        sprite = new Sprite(274, 22, 74, 3);
        phase = 1;
        count = 7;
        Particle particle;
        (particle = new Particle()).px = posX;
        particle.py = posY;
        // Side 0 gives negative vy and any other side gives positive vy; variants 3 and 4 change
        // the magnitude to 8 or 4.
        if(side == 0)
        {
            particle.vy = -6;
        }
        else
        {
            particle.vy = 6;
        }
        if(variant == 1)
        {
            frameSequence = new int[] {
                3, 4, 4, 4, 3
            };
            // Variants 1 and 2 shorten count to match their sequence length; the other variants
            // keep 7, which equals their 7-entry sequences.
            count = 5;
        }
        else if(variant == 2)
        {
            frameSequence = new int[] {
                3, 4, 4, 3
            };
            count = 4;
        }
        else if(variant == 3)
        {
            frameSequence = new int[] {
                0, 4, 2, 6, 2, 4, 0
            };
            if(side == 0)
            {
                particle.vy = -8;
            }
            else
            {
                particle.vy = 8;
            }
        }
        else if(variant == 4)
        {
            frameSequence = new int[] {
                3, 10, 5, 11, 5, 10, 3
            };
            if(side == 0)
            {
                particle.vy = -4;
            }
            else
            {
                particle.vy = 4;
            }
        }
        else
        {
            frameSequence = new int[] {
                0, 1, 2, 2, 2, 1, 0
            };
        }
        // The particle lives exactly one step per frameSequence entry.
        particle.life = frameSequence.length;
        particles.add(particle);
    }

    // 16 particles in a ring; positions are kept scaled by 1000
    private void spawnRadialBurst()
    {
        int i = 0;
        count = 25;
        // interval is both the effect interval and the speed multiplier below.
        interval = 5;
        i = 0;
        while(i < 16)
        {
            Particle particle;
            (particle = new Particle()).px = posX * 1000;
            particle.py = posY * 1000;
            // The angle is i * 22.5 truncated to an integer, so i = 1 gives 22 and i = 3 gives 67;
            // the vertical component is scaled twice as much as the horizontal one.
            particle.vy = 0x2 * MathUtil.cos(i * 225 / 10) * interval;
            particle.vx = 1 * MathUtil.sin(i * 225 / 10) * interval;
            particle.delay = 0;
            particles.add(particle);
            i++;
        }
    }

    public static void clears()
    {
        // Affects every instance, since the field is static.
        cachedGrid = null;
    }
}
