/*
 * Sets up the opening pose of one attack or movement at a time for a stage actor. Each private
 * init or spawn method picks sprite frame sets, often choosing among them by kind, and shifts x
 * and y by an offset whose sign comes from facing. It then stores a state code and sometimes a
 * timer. Many also place the game actor beside the target, play an effect through
 * World.spawnEffect, or add particles or bullets to the shared projectiles list. isAlive(3) guards
 * the steps that read both gameState and target positions, and updateOrbs lays out a ring of
 * effects around a tracked actor.
 */
package game6;

public final class LevelStage extends Actor4 {
    /**
     * Position recorded by initFlapAndSave (this actor's own shifted spot) or by the jump-away
     * methods (the game actor's spot).
     */
    private int savedX;
    private int savedY;
    /**
     * Pairs of x, y offsets from this actor's position; initCast fills two and initSummon five,
     * with x parts mirrored for facing 2.
     */
    private int[][] mirrorX;
    private SpriteFrames[] extraFrames;
    private Actor target;
    /**
     * Shared sink for particles and bullets created by the init methods.
     */
    private ObjectList projectiles;
    private short[] frameData;
    /**
     * Holds an absolute coordinate in some methods (initJump, initSweep, initWarp, initGlide) and
     * a signed offset from x in others (initCharge, initBurst, initVolley, initFlap); initChain
     * stores x multiplied by 1000.
     */
    private int destX;
    private int destY;
    /**
     * Angles walked by updateOrbs, one effect per entry.
     */
    private int[] angles;
    /**
     * Scales the orb ring radius in updateOrbs; at 0 every orb sits on the centre point.
     */
    private int introTicks;

    private void initPhase1() {
        // The camera is locked only when the game actor is the world's main game object.
        if (gameState == World.game) {
            World.setCameraLocked(true);
        }
        // Both gameState and target must exist and be alive before their positions are read here.
        if (!isAlive(3)) {
            // Puts the game actor 30 px to the right of the target, or 30 px to the left when
            // facing is 2.
            gameState.x = target.x + 30;
            if (facing == 2) gameState.x = target.x - 30;

            gameState.y = target.y;
        }

        // Effect sits 15 px to the right when facing is 0 and 15 px to the left for any other
        // facing.
        int offset = -15;
        if (facing == 0) offset = 15;
        World.spawnEffect((short) 30, 0, x + offset, y, 300, facing, ownerId);
        mainFrames = new SpriteFrames(4, 20, 20);
        secondFrames = new SpriteFrames(8, 40, 47, 40, 47);
        thirdFrames = new SpriteFrames(11, 40, 50);
        state = 34;
    }

    private void initPhase2() {
        if (gameState == World.game) {
            World.setCameraLocked(true);
        }
        if (!isAlive(3)) {
            gameState.x = target.x + 30;
            if (facing == 2) gameState.x = target.x - 30;

            gameState.y = target.y;
        }
        mainFrames = new SpriteFrames(4, 20, 20);
        secondFrames = new SpriteFrames(8, 40, 47, 40, 47);
        thirdFrames = new SpriteFrames(11, 40, 50);
        // Only kinds 213 and 272 get a fourth frame set; other kinds keep whatever fourthFrames
        // already holds.
        if (kind == 213 || kind == 272)
            fourthFrames = new SpriteFrames(316, 44, 47);
        state = 24;
    }

    private void initJump() {
        // Facing 0 moves 20 px left and sets the destination 10 px back toward the start point;
        // e.g. x = 100 gives x = 80 and destX = 90.
        if (facing == 0) {
            destX = x - 10;
            x -= 20;
        } else {
            destX = x + 10;
            x += 20;
        }

        destY = y - 12;
        mainFrames = new SpriteFrames(114, 16, 13);
        secondFrames = new SpriteFrames(35, 34, 27);
        state = 6;
        // Horizontal speed grows with scale, so a scale of 2 gives 6.
        velocityX = 3 * scale;
    }

    private void initDash2() {
        state = 5;
        mainFrames = new SpriteFrames(120, 50, 25);
        // Kinds 143 and 149 are distinct, so at most one of these two overrides replaces the
        // default frames.
        if (kind == 143) mainFrames = new SpriteFrames(2, 53, 29);
        if (kind == 149) mainFrames = new SpriteFrames(68, 28, 44);
        mode = 1;
        if (facing == 0) x -= 10;
        else x += 10;
        // Horizontal speed is 8 toward the facing side, negative for facing 0.
        if (facing == 0) velocityX = -8;
        else velocityX = 8;
    }

    private void initSwipe() {
        mode = 1;
        if (facing == 0) {
            x -= 10;
        } else {
            x += 10;
        }
        if (facing == 0) {
            velocityY = -12;
        } else {
            velocityY = 12;
        }
        timer = 12;
        mainFrames = new SpriteFrames(120, 50, 25);
        if (kind == 144) mainFrames = new SpriteFrames(2, 53, 29);
        // Aims at the point offset from this actor by targetX - x and targetY - y after the 10 px
        // shift above.
        aimBullet(targetX - x, targetY - y, null);
    }

    private void initGroundBurst() {
        state = 26;
        // Kind 227 uses larger frame sets; every other kind shares the default pair.
        if (kind == 227) {
            mainFrames = new SpriteFrames(317, 90, 50);
            secondFrames = new SpriteFrames(334, 75, 42);
        } else {
            mainFrames = new SpriteFrames(1, 80, 40);
            secondFrames = new SpriteFrames(62, 48, 34);
        }
        if (!isAlive(3)) {
            // Places the game actor 48 px per unit of scale to the left of the target, then moves
            // this actor to the game actor's vertical middle.
            gameState.x = target.x - scale * 48;
            gameState.y = target.y;
            x = gameState.x;
            y = gameState.y - gameState.height / 2;
        }
        // Two debris particles start 15 px per scale unit to the right and move right at a random
        // speed that also scales.
        for (int i = 0; i < 2; i++) {
            Particle debris = new Particle();
            debris.x = x + scale * 15;
            debris.y = y;
            debris.dx = scale * (5 + MathUtil.nextInt(2));
            debris.dy = MathUtil.nextSigned(2);
            debris.lifetime = 6 + MathUtil.nextInt(3);
            // Roughly one random pick in three gives type 0; the rest give type 1.
            debris.type = MathUtil.nextInt(3) == 0 ? 0 : 1;
            projectiles.add(debris);
        }
    }

    private void initShout() {
        int offset = 20;
        // Here the sign is keyed to facing 2, so facing 0 and any other value both get +20.
        if (facing == 2) offset = -20;
        World.spawnEffect((short) 30, 0, x + offset, y, 300, facing, ownerId);
        state = 8;
    }

    private void initStab() {
        state = 5;
        mainFrames = new SpriteFrames(186, 19, 22);
        secondFrames = new SpriteFrames(187, 20, 20);
        thirdFrames = new SpriteFrames(120, 50, 25);
        timer = 14;
        // Moves 14 px left unless facing is 2, in which case it moves 14 px right.
        int offset = -14;
        if (facing == 2) {
            offset = 14;
        }

        x += offset;
    }

    private void initSweep() {
        mainFrames = new SpriteFrames(125, 60, 44, 60, 44);
        secondFrames = new SpriteFrames(126, 45, 45);
        thirdFrames = new SpriteFrames(3, 30, 50);
        fourthFrames = new SpriteFrames(128, 16, 16);
        timer = 24;
        int offset = -14;
        if (facing == 2) {
            offset = 14;
        }
        // The destination is 14 px toward the facing side and 14 px lower; x itself is left
        // unchanged.
        destX = x + offset;
        destY = y + 14;
        state = 49;
    }

    private void initLunge() {
        state = 5;
        int offset = -25;
        if (facing == 2) offset = 25;
        x += offset;
        mainFrames = new SpriteFrames(124, 27, 22);
        timer = 10;
    }

    private void initRoar2() {
        state = 8;
        mainFrames = new SpriteFrames(120, 50, 25);
        int offset = -25;
        if (facing == 2) offset = 25;
        x += offset;
        // Besides the horizontal shift, drops this actor 10 px.
        y += 10;
    }

    private void initGrab() {
        mainFrames = new SpriteFrames(45, 80, 25);
        secondFrames = new SpriteFrames(8, 40, 47, 40, 47);
        state = 18;
        // Raises the game actor's spawn flag, which initSummon, initRest and initFlock clear.
        gameState.spawnFlag = true;
        // Captures the target's current height so later steps see a fixed value.
        targetY = target.y;
        y = gameState.y;
    }

    private void initStrike() {
        state = 5;
        mainFrames = new SpriteFrames(131, 20, 10);
        secondFrames = new SpriteFrames(27, 12, 12);
        thirdFrames = new SpriteFrames(120, 50, 25);
        timer = 14;
        int offset = -14;
        if (facing == 2) {
            offset = 14;
        }

        x += offset;
    }

    private void initCharge() {
        mainFrames = new SpriteFrames(120, 50, 25);
        state = 27;
        destX = -15;
        if (facing == 2) destX = 15;
        // Speed covers a fifth of the gap between target and the offset point; e.g. targetX - x =
        // 100 with facing 0 gives destX = -15 and (100 + 15) / 5 = 23.
        velocityX = (targetX - (x + destX)) / 5;
    }

    private void initPounce() {
        mainFrames = new SpriteFrames(130, 48, 39);
        state = 12;
        // Integer division truncates, so a gap of 12 gives a speed of 2 and a gap under 5 gives 0.
        velocityX = (targetX - x) / 5;
    }

    private void initBackstep() {
        state = 10;
        mainFrames = new SpriteFrames(120, 50, 25);
        int offset = -14;
        if (facing == 2) {
            offset = 14;
        }

        x += offset;
    }

    private void initSpit2() {
        mainFrames = new SpriteFrames(129, 40, 80);
        secondFrames = new SpriteFrames(76, 32, 70);
        targetY = target.y;
        state = 15;
    }

    private void initBurst() {
        state = 32;
        mainFrames = new SpriteFrames(144, 37, 55);
        // destX stores the side offset for later use; x itself does not move in this method.
        destX = -30;
        if (facing == 2) {
            destX = 30;
        }
        y -= 5;
        // The effect plays at the position after the 5 px lift.
        World.spawnEffect((short) 30, 0, x, y, 300, facing, ownerId);
    }

    private void initLeap2() {
        timer = 14;
        mainFrames = new SpriteFrames(20, 10, 10);
        state = 40;
        y -= 5;
        int offset = 10;
        if (facing == 2) offset = -10;
        x += offset;
        // The effect uses the shifted position, unlike initHop, which moves the same way but plays
        // no effect.
        World.spawnEffect((short) 30, 0, x, y, 300, facing, ownerId);
    }

    private void initHop() {
        timer = 14;
        mainFrames = new SpriteFrames(20, 10, 10);
        state = 20;
        y -= 5;
        int offset = 10;
        if (facing == 2) offset = -10;
        x += offset;
    }

    private void initWhirl() {
        timer = 14;
        mainFrames = new SpriteFrames(81, 24, 24);
        if (kind == 150) {
            mainFrames = new SpriteFrames(83, 14, 14);
        } else if (kind == 151) {
            mainFrames = new SpriteFrames(80, 30, 15);
            // Kinds 151 to 153 share one frame set and differ only in variant 0, 1 or 2.
            variant = 0;
        } else if (kind == 152) {
            mainFrames = new SpriteFrames(80, 30, 15);
            variant = 1;
        } else if (kind == 153) {
            mainFrames = new SpriteFrames(80, 30, 15);
            variant = 2;
        }

        // State 24 with timer 14 survives only for kind 113; every other kind is switched below to
        // state 8 with timer 16 and plays no effect.
        state = 24;
        y -= 10;
        int offset = 10;
        if (facing == 2) offset = -10;
        if (kind == 113) {
            World.spawnEffect((short) 30, 0, x, y, 600, facing, ownerId);
        } else {
            state = 8;
            timer = 16;
        }

        x += offset;
    }

    private void initCast() {
        state = 30;
        mainFrames = new SpriteFrames(137, 75, 65);
        // Two offset pairs; only the second pair's x is mirrored for facing 2, since the first
        // pair's x is 0.
        mirrorX = new int[2][];
        mirrorX[0] = new int[2];
        mirrorX[1] = new int[2];
        mirrorX[0][0] = 0;
        mirrorX[0][1] = -37;
        mirrorX[1][0] = -28;
        mirrorX[1][1] = -28;

        int offset = 25;
        if (facing == 2) {
            mirrorX[1][0] = 28;
            offset = -25;
        }

        // The effect plays 25 px to the right, or 25 px to the left when facing is 2.
        World.spawnEffect((short) 30, 0, x + offset, y, 300, facing, ownerId);
    }

    private void initFlap() {
        mainFrames = new SpriteFrames(134, 30, 42);
        secondFrames = new SpriteFrames(135, 20, 20);
        timer = 12;

        // destX and spacing always take opposite signs from each other; facing 0 flips both along
        // with the shift direction.
        int offset = 10;
        destX = 15;
        spacing = -10;
        if (facing == 0) {
            offset = -10;
            destX = -15;
            spacing = 10;
        }
        x += offset;
        y -= 5;
        state = 22;
    }

    private void initFlapAndSave() {
        mainFrames = new SpriteFrames(134, 30, 42);
        secondFrames = new SpriteFrames(136, 16, 12);
        thirdFrames = new SpriteFrames(131, 20, 10);
        timer = 8;

        int offset = 10;
        destX = 15;
        spacing = -10;
        if (facing == 0) {
            offset = -10;
            destX = -15;
            spacing = 10;
        }
        x += offset;
        y -= 5;
        state = 22;

        // Saved after the shift, so savedX and savedY hold the moved position, not the starting
        // one.
        savedX = x;
        savedY = y;
    }

    private void shootPair() {
        // Clears the game actor's attack permission for the length of this move.
        gameState.canAttack = false;
        state = 30;
        mainFrames = new SpriteFrames(133, 36, 44);

        int offset = 3;
        velocityX = -8;
        if (facing == 2) {
            offset = -3;
            velocityX = 8;
        }

        // The two particles sit 30 px apart horizontally with mirrored vertical offsets, e.g. y +
        // 3 and y - 3 for facing 0, and variants 0 and 1 tell them apart.
        Particle fx = new Particle(x - 15, y + offset);
        fx.variant = 0;
        fx.type = 4;
        projectiles.add(fx);
        fx = new Particle(x + 15, y - offset);
        fx.variant = 1;
        fx.type = 4;
        projectiles.add(fx);
    }

    private void initRear() {
        mainFrames = new SpriteFrames(132, 60, 35);

        int offsetX = 25;
        int offsetY = 10;
        if (facing == 0) offsetX = -25;
        // Kinds 65 and 70 get a wider 28 px shift, a 13 px drop and direction -1; only kind 70
        // also gets a timer and a second frame set.
        if (kind == 65 || kind == 70) {
            mainFrames = new SpriteFrames(215, 60, 35);
            if (kind == 70) {
                timer = 16;
                secondFrames = new SpriteFrames(216, 18, 18);
            }
            offsetX = 28;
            if (facing == 0) offsetX = -28;
            offsetY = 13;
            direction = -1;
        }
        state = 6;

        x += offsetX;
        y += offsetY;
    }

    private void spawnPair() {
        state = 34;
        timer = 12;

        mainFrames = new SpriteFrames(78, 22, 28);
        secondFrames = new SpriteFrames(20, 10, 10);

        // Two particles 18 px to each side and 10 px above, each with an independent random
        // variant.
        Particle skull = new Particle(x - 18, y - 10);
        skull.variant = MathUtil.nextInt(3);
        projectiles.add(skull);

        skull = new Particle(x + 18, y - 10);
        skull.variant = MathUtil.nextInt(3);
        projectiles.add(skull);
    }

    private void initBow() {
        state = 10;

        int offset = 15;
        if (facing == 0) offset = -15;
        // The effect spawns on the side opposite the move, so the two end up 30 px apart.
        World.spawnEffect((short) 30, 0, x - offset, y, 300, facing, ownerId);

        x += offset;
    }

    private void initGlide() {
        mainFrames = new SpriteFrames(45, 80, 25);
        secondFrames = new SpriteFrames(8, 40, 47, 40, 47);
        state = 38;

        // Snaps to the game actor's height, then records the result as the destination.
        y = gameState.y;
        destX = x;
        destY = y;
    }

    private void initSummon() {
        mainFrames = new SpriteFrames(148, 104, 85);
        secondFrames = new SpriteFrames(149, 73, 73);
        thirdFrames = new SpriteFrames(150, 66, 70, 42, 45);

        gameState.spawnFlag = false;

        mirrorX = new int[5][];
        mirrorX[0] = new int[2];
        mirrorX[1] = new int[2];
        mirrorX[2] = new int[2];
        mirrorX[3] = new int[2];
        mirrorX[4] = new int[2];

        mirrorX[0][0] = -15;
        mirrorX[0][1] = -30;
        mirrorX[1][0] = -30;
        mirrorX[1][1] = 10;
        mirrorX[2][0] = 38;
        mirrorX[2][1] = -30;
        mirrorX[3][0] = -30;
        mirrorX[3][1] = -20;
        mirrorX[4][0] = -20;
        mirrorX[4][1] = 20;


        // Mirrors every x offset for facing 2; e.g. the third pair's 38 becomes -38, so the effect
        // below lands on the other side.
        if (facing == 2) {
            for (int i = 0; i < mirrorX.length; ++i) {
                mirrorX[i][0] = -mirrorX[i][0];
            }
        }

        World.spawnEffect((short) 30, 0, x + mirrorX[2][0], y + mirrorX[2][1], 350, facing, ownerId);
        state = 20;
    }

    private void initRest() {
        mainFrames = new SpriteFrames(146, 96, 24);
        secondFrames = new SpriteFrames(147, 48, 12);
        thirdFrames = new SpriteFrames(256, 80, 40);

        gameState.spawnFlag = false;

        state = 40;
        timer = 30;
    }

    private void initFlock() {
        mainFrames = new SpriteFrames(145, 80, 80, 60, 60);

        state = 12;
        gameState.spawnFlag = false;

        // With more than one spawn entry, one marker is placed at the vertical middle of each
        // actor found; null entries and actors that cannot be found are skipped.
        if (spawnEntries.size() > 1) {
            for (int i = 0; i < spawnEntries.size(); ++i) {
                SkillInfo entry = (SkillInfo) spawnEntries.get(i);
                if (entry == null) continue;
                Actor actor = Actor.find((int) entry.id, entry.level);
                if (actor == null) continue;
                Particle dot = new Particle(actor.x, actor.y - actor.height / 2);
                // Type 2 marks an actor to the right of this one, type 0 one at the same x or to
                // the left.
                if (x < dot.x) dot.type = 2;
                else dot.type = 0;
                projectiles.add(dot);
            }
        } else {
            // With zero or one entry no markers are made; this actor just shifts 15 px and lifts
            // 10 px.
            int offset = -15;
            if (facing == 2) offset = 15;
            x += offset;
            y -= 10;
        }
    }

    private void initVolley() {
        mainFrames = new SpriteFrames(144, 37, 55);
        state = 30;

        destX = -25;
        destY = -25;
        if (facing == 2) {
            destX = 25;
        }
        // Same fifth-of-the-gap rule as initCharge, but with a 25 px side offset; destY is a fixed
        // 25 px lift for either facing.
        velocityX = (targetX - (x + destX)) / 5;

        World.spawnEffect((short) 30, 0, x, y, 300, facing, ownerId);
    }

    private void spawnBurst() {
        state = 40;
        mainFrames = new SpriteFrames(179, 54, 25);

        for (int i = 0; i < 5; i++) {
            Particle charge = new Particle();
            // Each charge starts up to 30 px above its origin with a random signed vertical speed.
            charge.y = -MathUtil.nextInt(30);
            charge.dy = MathUtil.nextSignedInRange(3, 8);
            charge.variant = MathUtil.nextInt(3);
            projectiles.add(charge);
        }
    }

    private void initChain() {
        spacing = 4;
        count = 6;
        int calculatedY = 0;
        // Sums the rise over count steps: with spacing 4 and count 6, calculatedY = -(1+2+...+6) *
        // 4 = -84.
        for (int i = 1; i <= count; ++i) {
            calculatedY -= i * spacing;
        }

        mainFrames = new SpriteFrames(83, 14, 14);
        secondFrames = new SpriteFrames(51, 9, 9);
        thirdFrames = new SpriteFrames(52, 5, 5);

        x = gameState.x;
        y = gameState.y - gameState.height / 2;

        destX = x * 1000;
        destY = y;

        // Extend the flight step by step until the arc reaches the target height.
        calculatedY = calculatedY - (targetY - y);
        // duration starts at 5. When targetY - y = -84, calculatedY is 0 and stays 5; when targetY
        // - y = 0, calculatedY is -84 and the loop adds 4, 8, ... until i = 6 brings it to 0,
        // giving 11.
        int duration = count - 1;
        if (calculatedY < 0) {
            for (int i = 1; i < 60; ++i) {
                calculatedY += i * spacing;
                // If 59 steps never reach 0, duration keeps its starting value of 5.
                if (calculatedY >= 0) {
                    duration += i;
                    break;
                }
            }
        }

        // Initial step size equals the full rise, 24 with these values.
        stepX = -(spacing * count);
        // Horizontal distance kept in thousandths per step to match destX, which is also scaled by
        // 1000; duration is at least 5, so the divisor is never zero.
        velocityY = (targetX - x) * 1000 / duration;

        // The computed duration is stored in state itself rather than a fixed state code.
        state = duration;
    }

    private void initWarp() {
        mainFrames = new SpriteFrames(165, 27, 50);
        secondFrames = new SpriteFrames(167, 78, 22);
        thirdFrames = new SpriteFrames(166, 50, 60);

        state = 36;
        timer = 12;
        World.spawnEffect((short) 30, 0, x, y, 500, facing, ownerId);
        int offset = -15;
        destX = x + 15;
        destY = gameState.y - 22;
        if (facing == 2) {
            offset = 15;
            // Facing 2 flips the shift to +15 but sets destX 63 px left of the starting x, while
            // facing 0 sets it 15 px to the right.
            destX = x - 63;
        }
        x += offset;
        y -= 5;
    }

    private void initSpawnWave() {
        mainFrames = new SpriteFrames(165, 27, 50);
        state = 30;
        World.spawnEffect((short) 30, 0, x, y, 400, facing, ownerId);

        int offset = -15;
        if (facing == 2) offset = 15;

        x += offset;
        y -= 5;
    }

    private void initDrop2() {
        mainFrames = new SpriteFrames(188, 9, 16);

        timer = 12;
        // Uses the target's height to centre this actor vertically against the game actor's y.
        y = gameState.y - target.height / 2;
        if (facing == 0) {
            x -= 15;
        } else {
            x += 15;
        }
        // Aims from the position after the 15 px shift.
        aimBullet(targetX - x, targetY - y, null);
    }

    private void initTransform() {
        timer = 12;
        state = 34;

        World.spawnEffect((short) 30, 0, x + scale * 25, y - 5, 400, facing, ownerId);

        mainFrames = new SpriteFrames(185, 55, 25);
        // Kind 225 also switches to state 40, and kind 302 uses the two-argument frame constructor
        // and fires a bullet; every branch shares the third frame set set after it.
        if (kind == 193) {
            secondFrames = new SpriteFrames(285, 111, 90);
            frameIndexMap = new int[]{0, 1, 2, 1};
        } else if (kind == 225) {
            state = 40;
            mainFrames = new SpriteFrames(333, 55, 25);
            secondFrames = new SpriteFrames(332, 111, 90);
            frameIndexMap = new int[]{0, 1, 2, 1};
        } else if (kind == 302) {
            mainFrames = new SpriteFrames(419, 2);
            secondFrames = new SpriteFrames(404, 3);
            frameIndexMap = new int[]{0, 1, 2, 1};
            fourthFrames = new SpriteFrames(405, 3);

            // The bullet runs horizontally from x to a point 50 px per unit of scale to the left,
            // so dx is -50 * scale.
            int endX = x - 50 * scale;
            int dx = endX - x;
            projectiles.add(aimBulletBetween(dx, 0, new Bullet(), x, y, endX, y));
        } else {
            secondFrames = new SpriteFrames(184, 111, 70, 79, 50);
            frameIndexMap = new int[]{0, 1};
        }
        thirdFrames = new SpriteFrames(251, 52, 21);
    }

    private void initJumpAway() {
        mainFrames = new SpriteFrames(53, 9, 9);
        secondFrames = new SpriteFrames(183, 20, 54);
        timer = 24;
        state = 25;
        y -= 6;
        if (facing == 0) x -= 30;
        else x += 30;

        // The bullet gets mode 1 after aiming and is queued; savedX and savedY then record the
        // game actor's position, not this one's.
        Bullet b = new Bullet();
        b = aimBullet(targetX - x, targetY - y, b);
        b.mode = 1;
        World.spawnEffect((short) 1, 0, x, y, facing, ownerId);
        projectiles.add(b);
        savedX = gameState.x;
        savedY = gameState.y;
    }

    private void initRetreatJump() {
        mainFrames = new SpriteFrames(53, 9, 9);
        secondFrames = new SpriteFrames(183, 20, 54);
        timer = 24;
        // Same setup as initJumpAway except for the state code, 16 instead of 25.
        state = 16;
        y -= 6;
        if (facing == 0) x -= 30;
        else x += 30;

        Bullet b = new Bullet();
        b = aimBullet(targetX - x, targetY - y, b);
        b.mode = 1;
        World.spawnEffect((short) 1, 0, x, y, facing, ownerId);
        projectiles.add(b);
        savedX = gameState.x;
        savedY = gameState.y;
    }

    private void initHover() {
        y = gameState.y;
        mainFrames = new SpriteFrames(183, 20, 54);
        state = 44;
        // The effect plays at the game actor's vertical middle.
        World.spawnEffect((short) 30, 0, x, y - gameState.height / 2, 300, facing, ownerId);
    }

    private void initLand() {
        y = gameState.y;
        mainFrames = new SpriteFrames(183, 20, 54);
        state = 24;
    }

    private void initSpell() {
        mainFrames = new SpriteFrames(183, 20, 54);
        if (kind == 177) {
            mainFrames = new SpriteFrames(265, 20, 54);
        }
        state = 50;
        World.spawnEffect((short) 30, 0, x, y, 300, facing, ownerId);
    }

    private void initHide() {
        mainFrames = new SpriteFrames(183, 20, 54);
        state = 16;
    }

    // Returns true when the selected actor (1 = gameState, 2 = target, 3 = either) is missing or dead.
    private boolean isAlive(int which) {
        // Any value other than 1, 2 or 3 falls through and returns false.
        if (which == 1 && (gameState == null || gameState.isDead())) {
            return true;
        } else if (which == 2 && (target == null || target.isDead())) {
            return true;
        } else if (which == 3) {
            if (gameState == null || gameState.isDead()) {
                return true;
            }
            if (target == null || target.isDead()) {
                return true;
            }
        }
        return false;
    }

    private void initCombo() {
        // Kinds 259 to 261 map to phase 1 to 3 and use the phased constructors; all other kinds
        // use the four-argument form, and kind 228 alone adds second and third frame sets.
        if (kind != 259 && kind != 260 && kind != 261) {
            mainFrames = new SpriteFrames(7, 34, 64, 2);
            if (kind == 228) {
                secondFrames = new SpriteFrames(336, 74, 30, 3);
                thirdFrames = new SpriteFrames(78, 22, 28, 5);
            }
        } else {
            if (kind == 259) {
                phase = 1;
            } else if (kind == 260) {
                phase = 2;
            } else if (kind == 261) {
                phase = 3;
            }
            secondFrames = new SpriteFrames(336, 74, 30, (byte) 3, phase);
            thirdFrames = new SpriteFrames(78, 22, 28, (byte) 5, phase);
            mainFrames = new SpriteFrames(7, 34, 64, (byte) 2, phase);
        }
        state = 30;
        World.spawnEffect((short) 30, 0, x, y, 250, facing, ownerId);
        // Reads target.y with no isAlive check, unlike the phase setups.
        targetY = target.y;
    }

    private void initRush2() {
        // Phase defaults to 0 for any kind other than 262 to 264, which map to 1 to 3.
        phase = 0;
        if (kind == 262) {
            phase = 1;
        } else if (kind == 263) {
            phase = 2;
        } else if (kind == 264) {
            phase = 3;
        }
        mainFrames = new SpriteFrames(32, 45, 45, (byte) 5, phase);
        secondFrames = new SpriteFrames(78, 22, 28, (byte) 5, phase);
        thirdFrames = new SpriteFrames(224, 22, 28, (byte) 5, phase);
        fourthFrames = new SpriteFrames(38, 50, 80, (byte) 3, phase);
        state = 30;
        timer = 12;
        y = gameState.y;
        World.spawnEffect((short) 30, 0, x, y - gameState.height / 2, 1200, facing, ownerId);
    }

    private void updateOrbs() {
        // Recentres on the actor named by the first spawn entry when it can be found; otherwise
        // the current x and y stay.
        SkillInfo entry = (SkillInfo) spawnEntries.get(0);
        if (entry != null) {
            Actor actor = Actor.find((int) entry.id, entry.level);
            if (actor != null) {
                x = actor.x;
                y = actor.y;
            }
        }

        for (int i = 0; i < angles.length; i++) {
            // Multiplies before dividing by 1024 to keep precision, and doubles the horizontal
            // term so the ring is twice as wide as it is tall.
            int posX = x + 2 * MathUtil.cos(angles[i]) * introTicks / 1024;
            int posY = y + MathUtil.sin(angles[i]) * introTicks / 1024;
            World.spawnEffect((short) 166, 0, posX, posY, facing, ownerId);
        }
    }

    private void initArc() {
        mainFrames = new SpriteFrames(37, 31, 74);
        thirdFrames = new SpriteFrames(40, 63, 20);
        fourthFrames = new SpriteFrames(41, 40, 40);
        y = gameState.y;
        World.spawnEffect((short) 30, 0, x, y - gameState.height / 2, 1200, facing, ownerId);

        // 41 entries: four -1 values, then runs of four rising through 0 to 3, fifteen 3s, then a
        // fall back to 0 in runs of four and three.
        frameIndexMap =
                new int[]{-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
                        3, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0};

        state = 30;
    }
}
