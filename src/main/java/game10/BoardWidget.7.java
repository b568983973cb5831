/*
 * Sets up one-shot visual effects: each private method picks sprite sheets by level or variant,
 * fills the particles list with Particle objects scattered around posX/posY with random
 * velocities, and stores timers such as tickCount, stage and shotSpeed. The methods share instance
 * state. Most read posX, posY, variant or level, and many overwrite image, tickCount and
 * bulletVariant, so whichever method ran last decides those fields. Within a method, image must be
 * assigned before any loop that reads image.spriteCount, so each particle's frame is drawn from
 * the sheet actually in use. A few methods move posX/posY first or rescale them, and the particle
 * positions depend on that order.
 */
package game10;

public final class BoardWidget extends Actor2
{

    /**
     * Spawns a particle burst whose sheet, count and lifetime depend on level, with special cases
     * for levels 107, 110 and 115. The tickCount drawn first is overwritten by the later draw, and
     * a level branch may replace it again, so the value each particle copies into life is the last
     * one set.
     */
    private void spawnStageOne()
    {
        int frame;
        int add;

        tickCount = GameMath.nextRandomInRange(24, 40);
        image = new SpriteSheet(139, 10, 10);
        add = GameMath.nextRandomInRange(4, 8);

        // This draw replaces the one made above, so that earlier tickCount never reaches the
        // particles.
        tickCount = GameMath.nextRandomInRange(34, 60);

        if (level == 107)
        {
            image = new SpriteSheet(162, 10, 20);
            add = GameMath.nextRandomInRange(3, 5);
            tickCount = GameMath.nextRandomInRange(10, 16);
        }
        else if (level == 110)
        {
            image = new SpriteSheet(227, 10, 10, 4);
            secondaryImage = new SpriteSheet(226, 13, 11, 3);

            tickCount = GameMath.nextRandomInRange(34, 60);
        }
        else if (level == 115)
        {
            add = GameMath.nextRandomInRange(10, 14);
            image = new SpriteSheet(262, 20, 15);
            secondaryImage = new SpriteSheet(261, 61, 33);
            tickCount = GameMath.nextRandomInRange(104, 130);
        }

        // The count comes from the default draw or from the level branch, and image now holds the
        // level's sheet, so the frame draw below uses that sheet's sprite count.
        for (int i = 0; i < add; i++)
        {
            Particle particle;

            particle = new Particle();
            particle.x = posX + GameMath.nextNonZeroRandom(5);
            particle.y = posY + GameMath.nextNonZeroRandom(7);
            particle.frame = GameMath.nextRandom(image.spriteCount);
            particle.variant = GameMath.nextRandomInRange(12, 16);
            particle.kind = GameMath.nextRandom(2);
            // The signed draw is shifted by -6, so a draw of 3 gives dx = -3 and a draw of -5
            // gives -11.
            particle.dx = GameMath.nextSignedRandomInRange(2, 5) - 6;
            particle.dy = GameMath.nextRandom(5);
            particle.life = tickCount;

            if (level == 110)
            {
                particle.frame = GameMath.nextRandom(4);
                particle.life = tickCount;
            }
            else if (level == 115)
            {
                // For level 115 the first particle gets frame 3 and the rest get frames from
                // nextRandom(3). Its life is its own variant plus another draw, so it no longer
                // follows tickCount.
                particle.y -= 15;
                if (i == 0)
                    frame = 3;
                else
                    frame = GameMath.nextRandom(3);
                particle.frame = frame;
                particle.variant = GameMath.nextRandomInRange(8, 12);
                particle.life = particle.variant + GameMath.nextRandomInRange(70, 100);
                particle.dy = 1 + GameMath.nextRandom(5);
                lastIndex = -1;
            }
            else if (level == 107)
            {
                particle.kind = GameMath.nextRandom(2);
                particle.dx = GameMath.nextSignedRandomInRange(2, 5);
                particle.dy = GameMath.nextRandomInRange(2, 5);
            }

            // Even-indexed particles get dy negated, which alternates direction across the burst.
            // With add = 5, particles 0, 2 and 4 are flipped and 1 and 3 are not.
            if (i % 2 == 0)
                particle.dy = -particle.dy;

            particles.add(particle);
        }
    }

    /**
     * Spawns a second-stage burst. The variant picks the sheets, and variant 1 also draws a
     * smaller count and a shorter tickCount. Any variant other than 1 or 2 uses the last branch.
     */
    private void spawnStageTwo()
    {
        int add;

        tickCount = GameMath.nextRandomInRange(10, 14);
        add = GameMath.nextRandomInRange(5, 9);

        if (variant == 1)
        {
            add = GameMath.nextRandomInRange(3, 7);
            tickCount = GameMath.nextRandomInRange(6, 10);
            secondaryImage = new SpriteSheet(79, 25, 25);
            image = new SpriteSheet(142, 10, 10);
        }
        else if (variant == 2)
        {
            secondaryImage = new SpriteSheet(87, 35, 35, 28, 28);
            image = new SpriteSheet(214, 8, 8);
        }
        else
        {
            secondaryImage = new SpriteSheet(141, 50, 54, 36, 39);
            image = new SpriteSheet(142, 10, 10);
        }

        // image was set in the branch above, so image.spriteCount bounds the frame draw for the
        // chosen variant.
        for (int i = 0; i < add; i++)
        {
            Particle particle;

            particle = new Particle();
            particle.x = posX + GameMath.nextNonZeroRandom(20);
            particle.y = posY + GameMath.nextNonZeroRandom(20);
            particle.frame = GameMath.nextRandom(image.spriteCount);
            particle.kind = GameMath.nextRandom(2);
            particle.dx = GameMath.nextSignedRandomInRange(1, 4);
            particle.dy = GameMath.nextRandomInRange(1, 4);

            if (i % 2 == 0)
                particle.dy = -particle.dy;

            particles.add(particle);
        }
    }

    /**
     * Picks one of several bullet sheets by variant and places three particles near posX/posY.
     * Variant values with no branch, including 0, keep the default sheet and tickCount 10.
     */
    private void spawnThreeShots()
    {
        image = new SpriteSheet(27, 24, 32);
        tickCount = 10;

        // While the game is running, any variant of 4 or more is reset to 0 in the field itself,
        // so later reads of variant also see 0 and this call falls back to the default sheet.
        if (GameState2.isRunning() && variant >= 4)
            variant = 0;

        if (variant == 1 || variant == 11 || variant == 12)
        {
            image = new SpriteSheet(99, 32, 32);
            secondaryImage = new SpriteSheet(138, 62, 64, 47, 48);
            tickCount = 14;
        }
        else if (variant == 2)
        {
            image = new SpriteSheet(225, 24, 32);
        }
        else if (variant == 3)
        {
            image = new SpriteSheet(85, 34, 34, 28, 28);
        }
        else if (variant >= 4 && variant <= 7)
        {
            // Variants 4 to 7 map onto bulletVariant 0 to 3; for example, variant 6 gives 2.
            // Variant 9 also sets 2, and variant 8 leaves bulletVariant as it was.
            bulletVariant = variant - 4;
            image = new SpriteSheet(273, 24, 24, 4);
        }
        else if (variant == 8)
        {
            image = new SpriteSheet(273, 24, 24, 4);
        }
        else if (variant == 9)
        {
            bulletVariant = 2;
            image = new SpriteSheet(273, 24, 24, 4);
        }
        else if (variant == 10)
        {
            image = new SpriteSheet(99, 32, 32);
        }
        else if (variant == 13)
        {
            image = new SpriteSheet(104, 3);
        }

        for (int i = 0; i < 3; i++)
        {
            Particle particle;

            particle = new Particle(posX + GameMath.nextNonZeroRandom(15),
                    posY + GameMath.nextNonZeroRandom(15));
            particles.add(particle);
        }
    }

    /**
     * Sets stage 2 and spawns ten particles clustered within a few pixels of posX/posY. Each has
     * its own delay draw, so their start is staggered by that value.
     */
    private void spawnRingAimed()
    {
        image = new SpriteSheet(113, 25, 25);
        secondaryImage = new SpriteSheet(52, 5, 5);
        tickCount = 16;
        stage = 2;

        for (int i = 0; i < 10; i++)
        {
            Particle particle;

            particle = new Particle(posX + GameMath.nextNonZeroRandom(3),
                    posY + GameMath.nextNonZeroRandom(3));
            particle.dy = GameMath.nextNonZeroRandom(5);
            // dx is the jitter shifted by -5, which leans the spread to negative x.
            particle.dx = -5 + GameMath.nextNonZeroRandom(5);
            particle.delay = GameMath.nextRandom(4);

            particles.add(particle);
        }
    }

    /**
     * Aims a single shot from posX/posY at targetX/targetY. shotSpeed is stored before aimAt is
     * called. The same vector is turned into an angle by atan2Angle, and angleToIndex turns that
     * into a direction index kept in bulletVariant.
     */
    private void aimAndFire()
    {
        image = new SpriteSheet(112, 20, 14);
        shotSpeed = 12;

        int dx;
        int dy;

        dx = targetX - posX;
        dy = targetY - posY;
        aimAt(dx, dy, null);

        bulletVariant = angleToIndex(GameMath.atan2Angle(dx, dy));
    }

    /**
     * Spawns thirty particles with stage 2. bulletVariant is read but not assigned here, so the
     * frame rule comes from whatever value earlier code left in it.
     */
    private void setupThirty()
    {
        if (variant == 1)
            image = new SpriteSheet(107, 50, 54, 38, 41);
        else
            image = new SpriteSheet(108, 38, 38, 32, 32);

        secondaryImage = new SpriteSheet(110, 5, 5);
        tertiaryImage = new SpriteSheet(109, 9, 9);
        tickCount = 30;
        stage = 2;

        for (int i = 0; i < 30; i++)
        {
            Particle particle;

            particle = new Particle(posX + GameMath.nextNonZeroRandom(3),
                    posY + GameMath.nextNonZeroRandom(3));
            particle.dy = GameMath.nextNonZeroRandom(5);
            particle.dx = -5 + GameMath.nextNonZeroRandom(5);
            particle.delay = GameMath.nextRandom(4);

            if (bulletVariant == 1)
                particle.frame = GameMath.nextRandom(secondaryImage.spriteCount);
            else
                particle.frame = GameMath.nextRandom(2 + variant);

            particles.add(particle);
        }
    }

    /**
     * variant 1 forces bulletVariant 1, variant 2 forces 0, and any other value picks 0 or 1 at
     * random. That choice selects one of two sheet sets and decides whether particles get a
     * variant draw.
     */
    private void setupVariant()
    {
        if (variant == 1)
            bulletVariant = 1;
        else if (variant == 2)
            bulletVariant = 0;
        else
            bulletVariant = GameMath.nextRandom(2);

        if (bulletVariant == 0)
        {
            image = new SpriteSheet(108, 38, 38, 32, 32);
            secondaryImage = new SpriteSheet(110, 5, 5);
            tertiaryImage = new SpriteSheet(109, 9, 9);
        }
        else
        {
            image = new SpriteSheet(113, 25, 25);
            secondaryImage = new SpriteSheet(221, 5, 5, 4);
            tertiaryImage = new SpriteSheet(220, 9, 9, 4);
        }

        tickCount = 30;
        stage = 2;

        for (int i = 0; i < 30; i++)
        {
            Particle particle;

            particle = new Particle(posX + GameMath.nextNonZeroRandom(3),
                    posY + GameMath.nextNonZeroRandom(3));
            particle.dy = GameMath.nextNonZeroRandom(6);
            particle.dx = -7 + GameMath.nextNonZeroRandom(5);
            particle.delay = GameMath.nextRandom(4);

            // Only bulletVariant 1 gives particles a variant from nextRandom(9); otherwise the
            // field keeps the value new Particle() gave it.
            if (bulletVariant == 1)
                particle.variant = GameMath.nextRandom(9);

            particle.frame = GameMath.nextRandom(3);
            particles.add(particle);
        }
    }

    /**
     * A nonzero variant is copied straight into bulletVariant, so variant 5 gives 5. Only 1 and 2
     * have their own sheets, and every other value, including 0, takes the last branch.
     */
    private void chooseStyle()
    {
        if (variant != 0)
            bulletVariant = variant;
        else
            bulletVariant = GameMath.nextRandom(3);

        if (bulletVariant == 1)
        {
            image = new SpriteSheet(19, 5);
            secondaryImage = new SpriteSheet(110, 5, 5);
            tertiaryImage = new SpriteSheet(109, 9, 9);
        }
        else if (bulletVariant == 2)
        {
            image = new SpriteSheet(50, 3);
            secondaryImage = new SpriteSheet(109, 9, 9);
            tertiaryImage = new SpriteSheet(220, 9, 9, 4);
        }
        else
        {
            image = new SpriteSheet(113, 25, 25);
            secondaryImage = new SpriteSheet(221, 5, 5, 4);
            tertiaryImage = new SpriteSheet(51, 9, 9);
        }

        tickCount = 30;
        stage = 2;

        for (int i = 0; i < 30; i++)
        {
            Particle particle;

            particle = new Particle(posX + GameMath.nextNonZeroRandom(3),
                    posY + GameMath.nextNonZeroRandom(3));
            particle.dy = GameMath.nextNonZeroRandom(6);
            particle.dx = -7 + GameMath.nextNonZeroRandom(5);
            particle.delay = GameMath.nextRandom(4);

            if (bulletVariant == 1)
                particle.variant = GameMath.nextRandom(9);

            particle.frame = GameMath.nextRandom(3);
            particles.add(particle);
        }
    }

    /**
     * Picks one of three single-sheet styles at random and sets tickCount to 10. It spawns no
     * particles.
     */
    private void chooseVariant()
    {
        bulletVariant = GameMath.nextRandom(3);
        if (bulletVariant == 0)
            image = new SpriteSheet(108, 5);
        else if (bulletVariant == 1)
            image = new SpriteSheet(50, 3);
        else
            image = new SpriteSheet(113, 5);
        tickCount = 10;
    }

    /**
     * Spawns two particles moving along one diagonal, with dx of -3 and 3 and dy of c and -c.
     * Variant 1 adds the opposite diagonal with a longer life range. For c = 2 the first pair
     * moves (-3, 2) and (3, -2), and variant 1 adds (-3, -2) and (3, 2).
     */
    private void spawnCross()
    {
        Particle particle;

        image = new SpriteSheet(78, 22, 28);

        int c;

        c = GameMath.nextSignedRandomInRange(1, 4);

        particle = new Particle(posX, posY);
        particle.dy = c;
        particle.dx = -3;
        particle.life = GameMath.nextRandomInRange(7, 12);

        particles.add(particle);

        particle = new Particle(posX, posY);
        particle.dy = -c;
        particle.dx = 3;
        particle.life = GameMath.nextRandomInRange(7, 12);

        particles.add(particle);

        if (variant == 1)
        {
            particle = new Particle(posX, posY);
            particle.dy = -c;
            particle.dx = -3;
            particle.life = GameMath.nextRandomInRange(10, 14);

            particles.add(particle);

            particle = new Particle(posX, posY);
            particle.dy = c;
            particle.dx = 3;
            particle.life = GameMath.nextRandomInRange(10, 14);

            particles.add(particle);
        }
    }

    private void spawnSpread()
    {
        Particle particle;
        int add;

        // While the game is running, the effect ends at once through finish() and no particles or
        // sheets are set.
        if (GameState2.isRunning())
        {
            finish();
            return;
        }

        if (variant == 3)
            image = new SpriteSheet(109, 4);
        else if (variant == 2)
            image = new SpriteSheet(110, 5, 5);
        else if (variant == 1)
            image = new SpriteSheet(52, 5, 5);
        else
            image = new SpriteSheet(54, 5, 5);

        add = GameMath.nextRandomInRange(4, 7);
        for (int i = 0; i < add; i++)
        {
            particle = new Particle(posX + GameMath.nextNonZeroRandom(5),
                    posY + GameMath.nextNonZeroRandom(5));
            particle.dy = GameMath.nextSignedRandomInRange(1, 5);
            // dx is -7 plus a small draw, so a draw of 1 gives -6.
            particle.dx = -7 + GameMath.nextRandomInRange(1, 4);
            particle.life = GameMath.nextRandomInRange(10, 14);
            particle.frame = GameMath.nextRandom(image.spriteCount);

            particles.add(particle);
        }
    }

    /**
     * Moves the widget 150 up and launches one particle whose dx is copied from vy, which is 30.
     */
    private void spawnAimedShot()
    {
        Particle particle;

        tickCount = 15;
        image = new SpriteSheet(66, 15, 55, 1);
        secondaryImage = new SpriteSheet(67, 3, 25, 1);

        posY -= 150;
        vy = 30;

        particle = new Particle(posX, posY);
        particle.dx = vy;
        particle.kind = 1;
        particle.frame = 0;
        particle.life = 10;

        particles.add(particle);
    }

    /**
     * Spawns ten particles around posX and slightly above or below posY. Each dx is -2 minus a
     * draw, so a draw of 3 gives -5.
     */
    private void spawnRain()
    {
        Particle particle;

        tickCount = 15;
        image = new SpriteSheet(66, 15, 55, 1);
        secondaryImage = new SpriteSheet(67, 3, 25, 1);

        for (int i = 0; i < 10; i++)
        {
            particle = new Particle(posX + GameMath.nextNonZeroRandom(20),
                    posY - GameMath.nextRandom(30) + 10);
            particle.dx = -2 - GameMath.nextRandom(4);
            particle.kind = 0;
            // The frame draw uses secondaryImage's sprite count, not image's, so the two sheets
            // can differ in size.
            particle.frame = GameMath.nextRandom(secondaryImage.spriteCount);
            particle.life = GameMath.nextRandomInRange(12, 20);

            particles.add(particle);
        }
    }

    private void spawnWave()
    {
        Particle particle;

        image = new SpriteSheet(199, 30, 16);
        tickCount = 10;

        for (int i = 0; i < 4; i++)
        {
            particle = new Particle();
            particle.x = posX + GameMath.nextNonZeroRandom(10);
            particle.y = posY + GameMath.nextNonZeroRandom(5);
            // Odd indices add 4 through (i % 2) << 2, so even particles start from dy -2 and odd
            // ones from +2 before the jitter is added.
            particle.dy = -2 + ((i % 2) << 2) + GameMath.nextNonZeroRandom(2);
            particle.dx = -1 + GameMath.nextNonZeroRandom(3);
            particle.frame = GameMath.nextRandom(2);
            particle.life = GameMath.nextRandomInRange(6, 10);

            particles.add(particle);
        }
    }

    /**
     * Copies GameState2.ready into frozen, sets timeLimit to 1000 and spawns three particles.
     * Their y comes from a negated draw, and their x keeps the value new Particle() gives it.
     */
    private void spawnTriple()
    {
        Particle particle;

        frozen = GameState2.ready;
        image = new SpriteSheet(179, 54, 25);
        secondaryImage = new SpriteSheet(121, 32, 32);
        timeLimit = 1000;

        for (int i = 0; i < 3; i++)
        {
            particle = new Particle();
            particle.y = -GameMath.nextRandom(30);
            particle.dx = GameMath.nextSignedRandomInRange(3, 8);
            // Frames are offset by 3, so these particles use frames from 3 upward.
            particle.frame = 3 + GameMath.nextRandom(3);

            particles.add(particle);
        }
    }

    /**
     * Spawns a large scatter of particles in every direction, using two signed draws per particle.
     * It leaves tickCount untouched.
     */
    private void spawnScatter()
    {
        Particle particle;
        int add;

        image = new SpriteSheet(51, 9, 9);
        secondaryImage = new SpriteSheet(52, 5, 5);
        add = GameMath.nextRandomInRange(25, 40);

        for (int i = 0; i < add; i++)
        {
            particle = new Particle(posX + GameMath.nextNonZeroRandom(6),
                    posY + GameMath.nextNonZeroRandom(6));
            particle.life = GameMath.nextRandomInRange(20, 30);
            particle.dy = GameMath.nextSignedRandomInRange(1, 6);
            particle.dx = GameMath.nextSignedRandomInRange(1, 6);
            particle.frame = GameMath.nextRandom(3);

            particles.add(particle);
        }
    }

    private void spawnSpray()
    {
        Particle particle;
        int add;

        tickCount = GameMath.nextRandomInRange(12, 18);
        secondaryImage = new SpriteSheet(220, 9, 9, 4);
        image = new SpriteSheet(221, 5, 5, 4);
        add = GameMath.nextRandomInRange(8, 12);

        for (int i = 0; i < add; i++)
        {
            particle = new Particle();
            particle.x = posX + GameMath.nextNonZeroRandom(3);
            particle.y = posY + GameMath.nextNonZeroRandom(5);
            particle.frame = GameMath.nextRandom(4);
            particle.kind = GameMath.nextRandom(3);
            // The signed draw is shifted by -5, so dx leans negative; kind takes one of three
            // values, unlike the two used elsewhere.
            particle.dx = GameMath.nextSignedRandomInRange(1, 4) - 5;
            particle.dy = GameMath.nextRandom(6);

            if (i % 2 == 0)
                particle.dy = -particle.dy;
            particles.add(particle);
        }
    }

    /**
     * Moves the widget to a fixed spot near the top of the screen: the centre minus 60 for variant
     * 0, otherwise the centre plus 100. A 240-wide screen gives x = 60 or 220, with y = 40.
     */
    private void spawnLeftRight()
    {
        Particle particle;
        int add;

        if (variant == 0)
            posX = GameCanvas.screenWidth / 2 - 60;
        else
            posX = GameCanvas.screenWidth / 2 + 100;

        posY = 40;

        tickCount = GameMath.nextRandomInRange(16, 22);
        image = new SpriteSheet(139, 10, 10);
        add = GameMath.nextRandomInRange(5, 9);

        for (int i = 0; i < add; i++)
        {
            particle = new Particle();
            particle.x = posX + GameMath.nextNonZeroRandom(5);
            particle.y = posY + GameMath.nextNonZeroRandom(7);
            particle.frame = GameMath.nextRandom(image.spriteCount);
            particle.kind = GameMath.nextRandom(2);
            // dx is a negated draw, so every particle moves toward negative x whenever the draw is
            // positive.
            particle.dx = -GameMath.nextRandomInRange(6, 9);
            particle.dy = GameMath.nextRandomInRange(1, 4);

            if (i % 2 == 0)
                particle.dy = -particle.dy;
            particles.add(particle);
        }
    }

    /**
     * Uses the same fixed placement rule as spawnLeftRight, then spawns six particles with a wider
     * x spread and their own life values.
     */
    private void spawnRow()
    {
        Particle particle;

        if (variant == 0)
            posX = GameCanvas.screenWidth / 2 - 60;
        else
            posX = GameCanvas.screenWidth / 2 + 100;

        posY = 40;

        image = new SpriteSheet(204, 7, 7);
        tickCount = 12;

        for (int i = 0; i < 6; i++)
        {
            particle = new Particle(posX + GameMath.nextNonZeroRandom(30),
                    posY + GameMath.nextNonZeroRandom(10));
            particle.life = GameMath.nextRandomInRange(8, 11);
            particle.dx = -GameMath.nextRandomInRange(5, 7);

            particles.add(particle);
        }
    }

    /**
     * tickCount is taken from the frame-code array length (20 entries), so the two stay equal.
     * Editing the array changes the duration.
     */
    private void loadOffsets()
    {
        image = new SpriteSheet(210, 63, 75, 44, 52);
        frameCodes = new int[] {0,0,1,1,1,2,2,2,2,2,2,2,2,2,2,1,1,0,0,0};
        tickCount = frameCodes.length;
    }

    /**
     * With a target, the widget sits 6 to one side of it, by variant, and 14 below the target's
     * top edge. For target.y = 100 and height = 40, posY is 100 - 20 + 14 = 94. Without a target
     * the position is left unchanged.
     */
    private void followTarget()
    {
        image = new SpriteSheet(207, 14, 14);
        secondaryImage = new SpriteSheet(78, 22, 28);

        tickCount = 30;
        if (target != null)
        {
            if (variant == 0)
                posX = target.x + 6;
            else
                posX = target.x - 6;

            posY = target.y - target.height / 2 + 14;
        }
    }

    /**
     * Same particle rule as spawnRow but with four particles and no repositioning, so it fires
     * from wherever posX/posY already are.
     */
    private void spawnSweep()
    {
        Particle particle;

        image = new SpriteSheet(204, 7, 7);
        tickCount = 12;

        for (int i = 0; i < 4; i++)
        {
            particle = new Particle(posX + GameMath.nextNonZeroRandom(20),
                    posY + GameMath.nextNonZeroRandom(10));
            particle.life = GameMath.nextRandomInRange(8, 11);
            particle.dx = -GameMath.nextRandomInRange(5, 7);

            particles.add(particle);
        }
    }

    private void aimAtTarget()
    {
        shotSpeed = 18;
        // Without a target the shot is not aimed.
        if (target != null)
            aimAt(target.x - posX, target.y - posY, null);

        image = new SpriteSheet(10, 40, 47);
        secondaryImage = new SpriteSheet(183, 20, 54);
    }

    /**
     * With a target, moves the widget 25 up, then hands a fresh Bullet to spawnBullet. It aims
     * from posX/posY toward the target's vertical middle, with target.offset adjusting the y
     * distance, and adds the returned object to particles. Without a target it only sets done.
     */
    private void fireAtTarget()
    {
        Bullet bullet;

        if (target != null)
        {
            posY -= 25;

            shotSpeed = 16;
            image = new SpriteSheet(188, 9, 16);
            bullet = new Bullet();

            bullet = spawnBullet(target.x - posX,
                    target.y - target.height / 2 - (posY - target.offset),
                    bullet, posX, posY,
                    target.x, target.y - target.height / 2);

            particles.add(bullet);
        }
        else
            done = true;
    }

    /**
     * Sets tickCount to 8 and picks a tall sheet, a different one for level 159, then registers an
     * area shot at the current position with the widget's side and owner.
     */
    private void drawHeader()
    {
        tickCount = 8;

        if (level == 159)
        {
            image = new SpriteSheet(387, 24, 240);
            secondaryImage = new SpriteSheet(26, 40, 20);
        }
        else
        {
            image = new SpriteSheet(24, 15, 240);
            secondaryImage = new SpriteSheet(26, 40, 20);
        }

        GameScreen.addAreaShot((short) 59, 0, posX, posY, side, owner);
    }

    /**
     * Jitters posX/posY first, so both particles are placed around the shifted centre with frames
     * 0 and 1. Level 140 uses the secondary sheet without the extra fourth argument.
     */
    private void spawnPair()
    {
        Particle particle;

        image = new SpriteSheet(283, 22, 28);
        if (level == 140)
            secondaryImage = new SpriteSheet(78, 22, 28);
        else
            secondaryImage = new SpriteSheet(78, 22, 28, 5);
        posX += GameMath.nextNonZeroRandom(5);
        posY += GameMath.nextNonZeroRandom(5);

        particle = new Particle(posX + GameMath.nextNonZeroRandom(3),
                posY + GameMath.nextNonZeroRandom(3));
        particle.frame = 0;
        particles.add(particle);

        particle = new Particle(posX + GameMath.nextNonZeroRandom(3),
                posY + GameMath.nextNonZeroRandom(3));
        particle.frame = 1;
        particles.add(particle);

        tickCount = GameMath.nextRandomInRange(8, 20);
    }

    private void spawnFan()
    {
        Particle particle;

        // speed is -10, or +10 when side is 2. Each timed shot below travels 12 * speed, that is
        // 120 in x, toward the side's direction.
        speed = -10;
        if (side == 2)
            speed = 10;

        if (variant == 1)
            image = new SpriteSheet(423, 32, 60);
        else
            image = new SpriteSheet(322, 32, 60);

        stage = 1;
        tickCount = 12;

        // Variant 0 stacks three particles at posY -15, 0 and +15. Variant 1 stacks four at -21,
        // -7, +7 and +21. Each step shifts x by 6 more toward the side's direction. Other variants
        // get a sheet but no particles or shots.
        if (variant == 0)
        {
            for (int i = 0; i < 3; i++)
            {
                particle = new Particle(posX, posY - 15 + i * 15);
                if (side == 2)
                    particle.x -= i * 6;
                else
                    particle.x += i * 6;
                particle.life = 12;
                particles.add(particle);

                int ex;

                // Each shot starts 10 away from its particle, against the stagger direction, and
                // 17 above it, then runs horizontally.
                ex = particle.x;
                if (side == 2)
                    ex += 10;
                else
                    ex -= 10;

                GameScreen.addTimedShot((short) 62, 0, ex, particle.y - 17,
                        ex + 12 * speed, particle.y - 17, side, owner);
            }
        }
        else if (variant == 1)
        {
            for (int i = 0; i < 4; i++)
            {
                particle = new Particle(posX, posY - 21 + i * 14);
                if (side == 2)
                    particle.x -= i * 6;
                else
                    particle.x += i * 6;
                particle.life = 12;
                particles.add(particle);

                int ex;

                ex = particle.x;
                if (side == 2)
                    ex += 10;
                else
                    ex -= 10;

                GameScreen.addTimedShot((short) 62, 0, ex, particle.y - 17,
                        ex + 12 * speed, particle.y - 17, side, owner);
            }
        }
    }

    private void spawnBurst()
    {
        Particle particle;
        int add;

        image = new SpriteSheet(307, 4, 5, 6);

        // fewer particles while the game is running
        add = 20;
        if (GameState2.isRunning())
            add = 10;

        // The count is kept in burstCount so it stays available after the loop.
        burstCount = add;

        for (int i = 0; i < add; i++)
        {
            particle = new Particle();
            // Unlike the other spawners, x and y here are set without adding posX/posY.
            particle.x = GameMath.nextNonZeroRandom(15);
            particle.y = 10 - GameMath.nextRandom(40);
            particle.kind = 1 + GameMath.nextRandom(3);
            particle.dx = -4;
            particle.frame = GameMath.nextRandom(12);

            particles.add(particle);
        }
    }

    /**
     * Sets three sheets and a 40-tick timer, then launches with a random signed horizontal speed
     * and an upward vy in the same ×100 units. A vy of -650 stands for 6.5 pixels.
     */
    private void setupBoss()
    {
        image = new SpriteSheet(302, 16, 16);
        secondaryImage = new SpriteSheet(192, 25, 25);
        tertiaryImage = new SpriteSheet(303, 49, 25);

        tickCount = 40;

        // position is kept scaled by 100 from here on
        posX *= 100;
        posY *= 100;

        speed = GameMath.nextSignedRandomInRange(100, 300);
        vy = -GameMath.nextRandomInRange(600, 700);

        shotSpeed = 50;
    }

    /**
     * Like setupBoss but with a single sheet, a shorter random timer and a wider horizontal speed
     * range. posX/posY are multiplied by 100 here too, so a second call would scale them by
     * another 100.
     */
    private void setupDrop()
    {
        image = new SpriteSheet(302, 16, 16);

        tickCount = GameMath.nextRandomInRange(10, 16);

        posX *= 100;
        posY *= 100;

        speed = GameMath.nextSignedRandomInRange(200, 500);
        vy = -GameMath.nextRandomInRange(400, 600);

        shotSpeed = 50;
    }

    private void setupTargeted()
    {
        int frame;
        int mid;

        image = new SpriteSheet(302, 16, 16);

        tickCount = 40;
        shotSpeed = 8;
        // Needs owner to be non-null; the target is turned to and aimed at only when there is one.
        posY = owner.y - owner.height / 2 + 6;

        // Only the last decimal digit of variant is used, so variant 23 gives bulletVariant 3.
        bulletVariant = variant % 10;
        owner.state = 33;

        if (target != null)
        {
            // A target to the owner's left makes side and owner.facing 0 and shifts the widget 10
            // left. Otherwise both become 2 and it shifts 10 right. The aim then points 10 above
            // the target's y.
            if (target.x < owner.x)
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

            aimAt(target.x - posX, target.y - 10 - posY, null);
        }

        // Keeps the scale array at least one entry long, so visualScale[0] can always be written.
        if (tickCount <= 0)
            tickCount = 1;

        // scale grows by 3 up to the middle, then shrinks back towards 0
        visualScale = new int [tickCount];
        visualScale[0] = 3;

        // With tickCount 40, mid is 20, so the scale climbs from 3 to 63 at index 20 and then
        // falls by 3 per entry to 6 at index 39.
        mid = tickCount / 2;

        for (int i = 1; i < visualScale.length; i++)
        {
            if (i <= mid)
                visualScale[i] = visualScale[i - 1] + 3;
            else
            {
                frame = visualScale[i - 1] - 3;

                if (frame < 0)
                    frame = 0;

                visualScale[i] = frame;
            }
        }
    }

    /**
     * Spawns a single particle moving 6 up for side 0 and 6 down otherwise. The variant picks the
     * frame-code sequence, and variants 3 and 4 change the speed to 8 and 4.
     */
    private void spawnBarrier()
    {
        Particle particle;

        image = new SpriteSheet(274, 22, 74, 3);
        stage = 1;
        tickCount = 7;

        particle = new Particle();
        particle.x = posX;
        particle.y = posY;
        if (side == 0)
            particle.dy = -6;
        else
            particle.dy = 6;

        if (variant == 1)
        {
            // Variants 1 and 2 set tickCount to their array lengths (5 and 4). The other variants
            // keep 7, which matches their seven-entry arrays.
            frameCodes = new int[] {3, 4, 4, 4, 3};
            tickCount = 5;
        }
        else if (variant == 2)
        {
            frameCodes = new int[] {3, 4, 4, 3};
            tickCount = 4;
        }
        else if (variant == 3)
        {
            frameCodes = new int[] {0, 4, 2, 6, 2, 4, 0};
            if (side == 0)
                particle.dy = -8;
            else
                particle.dy = 8;
        }
        else if (variant == 4)
        {
            frameCodes = new int [] {3, 10, 5, 11, 5, 10, 3};
            if (side == 0)
                particle.dy = -4;
            else
                particle.dy = 4;
        }
        else
            frameCodes = new int[] {0, 1, 2, 2, 2, 1, 0};

        // The particle lives exactly one tick per frame code.
        particle.life = frameCodes.length;
        particles.add(particle);
    }

    /**
     * Spawns sixteen particles at a position scaled by 1000, pointing around a circle. The angle
     * argument i * 225 / 10 uses integer division, so i = 3 gives 67 and i = 15 gives 337. The y
     * component is doubled relative to x.
     */
    private void spawnRing()
    {
        Particle particle;

        tickCount = 25;
        shotSpeed = 5;

        for (int i = 0; i < 16; i++)
        {
            particle = new Particle();
            particle.x = posX * 1000;
            particle.y = posY * 1000;

            particle.dy = 2 * GameMath.cos(i * 225 / 10) * shotSpeed;
            particle.dx = 1 * GameMath.sin(i * 225 / 10) * shotSpeed;
            particle.delay = 0;

            particles.add(particle);
        }
    }

    /**
     * colors is static, so clearing it affects every instance at once.
     */
    public static void clears()
    {
        colors = null;
    }

    /**
     * Selects the branch in most spawn methods. spawnThreeShots may reset it to 0 while the game
     * is running.
     */
    private byte variant = 0;
    /**
     * Holds everything spawned by the setup methods, both Particle and Bullet objects.
     */
    private ObjectList particles = new ObjectList();
    /**
     * May be null. followTarget, aimAtTarget, fireAtTarget and setupTargeted each check it before
     * reading its position.
     */
    private Unit target;
    /**
     * Per-tick frame sequence set by loadOffsets and spawnBarrier. Those methods size tickCount or
     * particle life from its length.
     */
    private int [] frameCodes;
    private int counter = 0;
    private int dropStart = 0;
    private int dropEnd;
    private int dropDelay;
    private int patternIndex;
    private int patternTimer;
    private int [][] patterns;
    private long startTime;
    /**
     * One scale value per tick, built by setupTargeted to rise by 3 to the middle and then fall
     * back.
     */
    private int [] visualScale;
    private int burstCount = 0;
    /**
     * Shared by all instances and reset to null by clears().
     */
    private static int [][] colors;

}
