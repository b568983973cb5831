package game8;

public final class BlockTransition extends Actor {
    private byte mode = 0;
    private ObjectList particles = new ObjectList();

    private int delay = 0;
    private int timer = 0;
    private Unit target;
    private int[] offsets;
    private int[][] layout;

    private long start;
    private int[] steps;

    private int totalBlocks = 0;
    private int brightness;


    private static int[][] palette;
    private int index;

    private int col;
    private int style;

    /**
     * Stage 107, 110 and 115 each override the default sprite, count and duration. Every other
     * stage keeps the defaults set first.
     */
    private void layFlames() {
        this.frameCount = MathUtils.randomRange(24, 40);
        this.sprite = new SpriteSheet(139, 10, 10);
        int i = MathUtils.randomRange(4, 8);
        this.frameCount = MathUtils.randomRange(34, 60);
        if (this.stage == 107) {
            this.sprite = new SpriteSheet(162, 10, 20);
            i = MathUtils.randomRange(3, 5);
            this.frameCount = MathUtils.randomRange(10, 16);
        } else if (this.stage == 110) {
            this.sprite = new SpriteSheet(227, 10, 10, 4);
            this.sprite2 = new SpriteSheet(226, 13, 11, 3);
            this.frameCount = MathUtils.randomRange(34, 60);
        } else if (this.stage == 115) {
            i = MathUtils.randomRange(10, 14);
            this.sprite = new SpriteSheet(262, 20, 15);
            this.sprite2 = new SpriteSheet(261, 61, 33);
            this.frameCount = MathUtils.randomRange(104, 130);
        }
        for (byte b = 0; b < i; b++) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtils.randomNonZero(5);
            particle.y = this.posY + MathUtils.randomNonZero(7);
            particle.frame = MathUtils.randomBelow(this.sprite.frameCount);
            particle.duration = MathUtils.randomRange(12, 16);
            particle.kind = MathUtils.randomBelow(2);
            particle.vy = MathUtils.randomSignedRange(2, 5) - 6;
            particle.vx = MathUtils.randomBelow(5);
            particle.life = this.frameCount;
            if (this.stage == 110) {
                particle.frame = MathUtils.randomBelow(4);
                particle.life = this.frameCount;
            } else if (this.stage == 115) {
                particle.y -= 15;
                if (b == 0) {
                    particle.frame = 3;
                } else {
                    particle.frame = MathUtils.randomBelow(3);
                }
                particle.duration = MathUtils.randomRange(8, 12);
                particle.life = particle.duration + MathUtils.randomRange(70, 100);
                particle.vx = 1 + MathUtils.randomBelow(5);
                this.animCounter = -1;
            } else if (this.stage == 107) {
                particle.kind = MathUtils.randomBelow(2);
                particle.vy = MathUtils.randomSignedRange(2, 5);
                particle.vx = MathUtils.randomRange(2, 5);
            }
            // Even-indexed particles are mirrored, so roughly half drift left and half right.
            if (b % 2 == 0) {
                particle.vx = -particle.vx;
            }
            this.particles.add(particle);
        }
    }

    /**
     * Mode 1 gives fewer, shorter-lived particles. Mode 2 and the default differ only in their
     * sprite sheets.
     */
    private void layRings() {
        this.frameCount = MathUtils.randomRange(10, 14);
        int b = MathUtils.randomRange(5, 9);
        if (this.mode == 1) {
            b = MathUtils.randomRange(3, 7);
            this.frameCount = MathUtils.randomRange(6, 10);
            this.sprite2 = new SpriteSheet(79, 25, 25);
            this.sprite = new SpriteSheet(142, 10, 10);
        } else if (this.mode == 2) {
            this.sprite2 = new SpriteSheet(87, 35, 35, 28, 28);
            this.sprite = new SpriteSheet(214, 8, 8);
        } else {
            this.sprite2 = new SpriteSheet(141, 50, 54, 36, 39);
            this.sprite = new SpriteSheet(142, 10, 10);
        }
        for (byte b1 = 0; b1 < b; b1++) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtils.randomNonZero(20);
            particle.y = this.posY + MathUtils.randomNonZero(20);
            particle.frame = MathUtils.randomBelow(this.sprite.frameCount);
            particle.kind = MathUtils.randomBelow(2);
            particle.vy = MathUtils.randomSignedRange(1, 4);
            particle.vx = MathUtils.randomRange(1, 4);
            if (b1 % 2 == 0) {
                particle.vx = -particle.vx;
            }
            this.particles.add(particle);
        }
    }

    /**
     * Under low detail, modes 4 and up fall back to mode 0 before the sprite is chosen, so only
     * the default sheet is loaded.
     */
    private void layBubbles() {
        this.sprite = new SpriteSheet(27, 24, 32);
        this.frameCount = 10;
        if (GameState.isLowDetail() && this.mode >= 4)
            this.mode = 0;
        if (this.mode == 1 || this.mode == 11 || this.mode == 12) {
            this.sprite = new SpriteSheet(99, 32, 32);
            this.sprite2 = new SpriteSheet(138, 62, 64, 47, 48);
            this.frameCount = 14;
        } else if (this.mode == 2) {
            this.sprite = new SpriteSheet(225, 24, 32);
        } else if (this.mode == 3) {
            this.sprite = new SpriteSheet(85, 34, 34, 28, 28);
        } else if (this.mode >= 4 && this.mode <= 7) {
            this.variant = this.mode - 4;
            this.sprite = new SpriteSheet(273, 24, 24, 4);
        } else if (this.mode == 8) {
            this.sprite = new SpriteSheet(273, 24, 24, 4);
        } else if (this.mode == 9) {
            this.variant = 2;
            this.sprite = new SpriteSheet(273, 24, 24, 4);
        } else if (this.mode == 10) {
            this.sprite = new SpriteSheet(99, 32, 32);
        } else if (this.mode == 13) {
            this.sprite = new SpriteSheet(104, 3);
        }
        for (byte b = 0; b < 3; b++) {
            Particle particle = new Particle(this.posX + MathUtils.randomNonZero(15), this.posY + MathUtils.randomNonZero(15));
            this.particles.add(particle);
        }
    }

    private void layStars() {
        this.sprite = new SpriteSheet(113, 25, 25);
        this.sprite2 = new SpriteSheet(52, 5, 5);
        this.frameCount = 16;
        this.phase = 2;
        for (byte b = 0; b < 10; b++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(3), this.posY + MathUtils.randomNonZero(3))).vx = MathUtils.randomNonZero(5);
            particle.vy = -5 + MathUtils.randomNonZero(5);
            particle.phase = MathUtils.randomBelow(4);
            this.particles.add(particle);
        }
    }

    /**
     * Launches the block toward the target point and picks its facing from the angle of that same
     * offset, so the sprite direction matches the flight path.
     */
    private void fireBlocks() {
        this.sprite = new SpriteSheet(112, 20, 14);
        this.speed = 12;
        int i = this.targetX - this.posX;
        int j = this.targetY - this.posY;
        aimAt(i, j, null);
        this.variant = toDirection(MathUtils.atan2(i, j));
    }

    private void layWave() {
        if (this.mode == 1) {
            this.sprite = new SpriteSheet(107, 50, 54, 38, 41);
        } else {
            this.sprite = new SpriteSheet(108, 38, 38, 32, 32);
        }
        this.sprite2 = new SpriteSheet(110, 5, 5);
        this.sprite3 = new SpriteSheet(109, 9, 9);
        this.frameCount = 30;
        this.phase = 2;
        for (byte b = 0; b < 30; b++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(3), this.posY + MathUtils.randomNonZero(3))).vx = MathUtils.randomNonZero(5);
            particle.vy = -5 + MathUtils.randomNonZero(5);
            particle.phase = MathUtils.randomBelow(4);
            // Variant is never set in this method, so this depends on a value already held. In the
            // other branch the frame range grows with mode.
            if (this.variant == 1) {
                particle.frame = MathUtils.randomBelow(this.sprite2.frameCount);
            } else {
                particle.frame = MathUtils.randomBelow(2 + this.mode);
            }
            this.particles.add(particle);
        }
    }

    /**
     * Mode 1 forces variant 1 and mode 2 forces variant 0. Any other mode picks one at random.
     */
    private void layColumns() {
        if (this.mode == 1) {
            this.variant = 1;
        } else if (this.mode == 2) {
            this.variant = 0;
        } else {
            this.variant = MathUtils.randomBelow(2);
        }
        if (this.variant == 0) {
            this.sprite = new SpriteSheet(108, 38, 38, 32, 32);
            this.sprite2 = new SpriteSheet(110, 5, 5);
            this.sprite3 = new SpriteSheet(109, 9, 9);
        } else {
            this.sprite = new SpriteSheet(113, 25, 25);
            this.sprite2 = new SpriteSheet(221, 5, 5, 4);
            this.sprite3 = new SpriteSheet(220, 9, 9, 4);
        }
        this.frameCount = 30;
        this.phase = 2;
        for (byte b = 0; b < 30; b++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(3), this.posY + MathUtils.randomNonZero(3))).vx = MathUtils.randomNonZero(6);
            particle.vy = -7 + MathUtils.randomNonZero(5);
            particle.phase = MathUtils.randomBelow(4);
            // Only variant 1 gives particles a random duration of 0 to 8. Otherwise duration keeps
            // whatever default Particle has.
            if (this.variant == 1)
                particle.duration = MathUtils.randomBelow(9);
            particle.frame = MathUtils.randomBelow(3);
            this.particles.add(particle);
        }
    }

    /**
     * Any non-zero mode is used as the variant directly. A mode other than 1 or 2 falls to the
     * last branch.
     */
    private void layMix() {
        if (this.mode != 0) {
            this.variant = this.mode;
        } else {
            this.variant = MathUtils.randomBelow(3);
        }
        if (this.variant == 1) {
            this.sprite = new SpriteSheet(19, 5);
            this.sprite2 = new SpriteSheet(110, 5, 5);
            this.sprite3 = new SpriteSheet(109, 9, 9);
        } else if (this.variant == 2) {
            this.sprite = new SpriteSheet(50, 3);
            this.sprite2 = new SpriteSheet(109, 9, 9);
            this.sprite3 = new SpriteSheet(220, 9, 9, 4);
        } else {
            this.sprite = new SpriteSheet(113, 25, 25);
            this.sprite2 = new SpriteSheet(221, 5, 5, 4);
            this.sprite3 = new SpriteSheet(51, 9, 9);
        }
        this.frameCount = 30;
        this.phase = 2;
        for (byte b = 0; b < 30; b++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(3), this.posY + MathUtils.randomNonZero(3))).vx = MathUtils.randomNonZero(6);
            particle.vy = -7 + MathUtils.randomNonZero(5);
            particle.phase = MathUtils.randomBelow(4);
            if (this.variant == 1)
                particle.duration = MathUtils.randomBelow(9);
            particle.frame = MathUtils.randomBelow(3);
            this.particles.add(particle);
        }
    }

    private void layStripes() {
        this.variant = MathUtils.randomBelow(3);
        if (this.variant == 0) {
            this.sprite = new SpriteSheet(108, 5);
        } else if (this.variant == 1) {
            this.sprite = new SpriteSheet(50, 3);
        } else {
            this.sprite = new SpriteSheet(113, 5);
        }
        this.frameCount = 10;
    }

    /**
     * The two base particles leave in mirrored directions, one up and one down. Mode 1 adds a
     * longer-lived mirrored pair.
     */
    private void layRibbons() {
        this.sprite = new SpriteSheet(78, 22, 28);
        int i = MathUtils.randomSignedRange(1, 4);
        Particle particle1;
        (particle1 = new Particle(this.posX, this.posY)).vx = i;
        particle1.vy = -3;
        particle1.life = MathUtils.randomRange(7, 12);
        this.particles.add(particle1);
        Particle particle2;
        (particle2 = new Particle(this.posX, this.posY)).vx = -i;
        particle2.vy = 3;
        particle2.life = MathUtils.randomRange(7, 12);
        this.particles.add(particle2);
        if (this.mode == 1) {
            Particle particle;
            (particle = new Particle(this.posX, this.posY)).vx = -i;
            particle.vy = -3;
            particle.life = MathUtils.randomRange(10, 14);
            this.particles.add(particle);
            Particle particle3;
            (particle3 = new Particle(this.posX, this.posY)).vx = i;
            particle3.vy = 3;
            particle3.life = MathUtils.randomRange(10, 14);
            this.particles.add(particle3);
        }
    }

    /**
     * Under low detail the effect ends immediately, and no sprite or particles are created.
     */
    private void layStars2() {
        if (GameState.isLowDetail()) {
            finish();
            return;
        }
        if (this.mode == 3) {
            this.sprite = new SpriteSheet(109, 4);
        } else if (this.mode == 2) {
            this.sprite = new SpriteSheet(110, 5, 5);
        } else if (this.mode == 1) {
            this.sprite = new SpriteSheet(52, 5, 5);
        } else {
            this.sprite = new SpriteSheet(54, 5, 5);
        }
        int b = MathUtils.randomRange(4, 7);
        for (byte b1 = 0; b1 < b; b1++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(5), this.posY + MathUtils.randomNonZero(5))).vx = MathUtils.randomSignedRange(1, 5);
            particle.vy = -7 + MathUtils.randomRange(1, 4);
            particle.life = MathUtils.randomRange(10, 14);
            particle.frame = MathUtils.randomBelow(this.sprite.frameCount);
            this.particles.add(particle);
        }
    }

    /**
     * The bolt starts 150 pixels above the given point and its single particle falls at the same
     * 30 per step.
     */
    private void layBolt() {
        this.frameCount = 15;
        this.sprite = new SpriteSheet(66, 15, 55, 1);
        this.sprite2 = new SpriteSheet(67, 3, 25, 1);
        this.posY -= 150;
        this.velocityY = 30;
        Particle particle;
        (particle = new Particle(this.posX, this.posY)).vy = this.velocityY;
        particle.kind = 1;
        particle.frame = 0;
        particle.life = 10;
        this.particles.add(particle);
    }

    private void layRain() {
        this.frameCount = 15;
        this.sprite = new SpriteSheet(66, 15, 55, 1);
        this.sprite2 = new SpriteSheet(67, 3, 25, 1);
        for (byte b = 0; b < 10; b++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(20), this.posY - MathUtils.randomBelow(30) + 10)).vy = -2 - MathUtils.randomBelow(4);
            particle.kind = 0;
            particle.frame = MathUtils.randomBelow(this.sprite2.frameCount);
            particle.life = MathUtils.randomRange(12, 20);
            this.particles.add(particle);
        }
    }

    private void layHalo() {
        this.sprite = new SpriteSheet(199, 30, 16);
        this.frameCount = 10;
        for (byte b = 0; b < 4; b++) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtils.randomNonZero(10);
            particle.y = this.posY + MathUtils.randomNonZero(5);
            // The b%2 term sets the base vx to -2 for even particles and +2 for odd ones, so the
            // four split into two pairs moving apart.
            particle.vx = -2 + (b % 2) * 4 + MathUtils.randomNonZero(2);
            particle.vy = -1 + MathUtils.randomNonZero(3);
            particle.frame = MathUtils.randomBelow(2);
            particle.life = MathUtils.randomRange(6, 10);
            this.particles.add(particle);
        }
    }

    /**
     * The particles carry only a y offset and no x, so their positions are relative to the effect,
     * not to the world.
     */
    private void laySpray() {
        this.state = GameState.current;
        this.sprite = new SpriteSheet(179, 54, 25);
        this.sprite2 = new SpriteSheet(121, 32, 32);
        // Its lifetime is fixed at 1000 instead of using frameCount.
        this.lifetime = 1000;
        for (byte b = 0; b < 3; b++) {
            Particle particle;
            (particle = new Particle()).y = -MathUtils.randomBelow(30);
            particle.vy = MathUtils.randomSignedRange(3, 8);
            particle.frame = 3 + MathUtils.randomBelow(3);
            this.particles.add(particle);
        }
    }

    private void layShards() {
        this.sprite = new SpriteSheet(51, 9, 9);
        this.sprite2 = new SpriteSheet(52, 5, 5);
        int b = MathUtils.randomRange(25, 40);
        for (byte b1 = 0; b1 < b; b1++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(6), this.posY + MathUtils.randomNonZero(6))).life = MathUtils.randomRange(20, 30);
            particle.vx = MathUtils.randomSignedRange(1, 6);
            particle.vy = MathUtils.randomSignedRange(1, 6);
            particle.frame = MathUtils.randomBelow(3);
            this.particles.add(particle);
        }
    }

    private void layBursts() {
        this.frameCount = MathUtils.randomRange(12, 18);
        this.sprite2 = new SpriteSheet(220, 9, 9, 4);
        this.sprite = new SpriteSheet(221, 5, 5, 4);
        int b = MathUtils.randomRange(8, 12);
        for (byte b1 = 0; b1 < b; b1++) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtils.randomNonZero(3);
            particle.y = this.posY + MathUtils.randomNonZero(5);
            particle.frame = MathUtils.randomBelow(4);
            particle.kind = MathUtils.randomBelow(3);
            particle.vy = MathUtils.randomSignedRange(1, 4) - 5;
            particle.vx = MathUtils.randomBelow(6);
            if (b1 % 2 == 0) {
                particle.vx = -particle.vx;
            }
            this.particles.add(particle);
        }
    }

    /**
     * Ignores the incoming position and anchors to the screen. With a canvas width of 240, x
     * becomes 60 for mode 0 and 220 otherwise, with y at 40.
     */
    private void layArcsLeft() {
        if (this.mode == 0) {
            this.posX = GameCanvas.canvasWidth / 2 - 60;
        } else {
            this.posX = GameCanvas.canvasWidth / 2 + 100;
        }
        this.posY = 40;
        this.frameCount = MathUtils.randomRange(16, 22);
        this.sprite = new SpriteSheet(139, 10, 10);
        int i = MathUtils.randomRange(5, 9);
        for (byte b = 0; b < i; b++) {
            Particle particle;
            (particle = new Particle()).x = this.posX + MathUtils.randomNonZero(5);
            particle.y = this.posY + MathUtils.randomNonZero(7);
            particle.frame = MathUtils.randomBelow(this.sprite.frameCount);
            particle.kind = MathUtils.randomBelow(2);
            particle.vy = -MathUtils.randomRange(6, 9);
            particle.vx = MathUtils.randomRange(1, 4);
            if (b % 2 == 0) {
                particle.vx = -particle.vx;
            }
            this.particles.add(particle);
        }
    }

    /**
     * Uses the same screen anchoring as layArcsLeft.
     */
    private void drawDiagonals() {
        if (this.mode == 0) {
            this.posX = GameCanvas.canvasWidth / 2 - 60;
        } else {
            this.posX = GameCanvas.canvasWidth / 2 + 100;
        }
        this.posY = 40;
        this.sprite = new SpriteSheet(204, 7, 7);
        this.frameCount = 12;
        for (byte b = 0; b < 6; b++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(30), this.posY + MathUtils.randomNonZero(10))).life = MathUtils.randomRange(8, 11);
            particle.vy = -MathUtils.randomRange(5, 7);
            this.particles.add(particle);
        }
    }

    /**
     * One offset per frame, because frameCount is set from the table length. Entries 0, 1, 17, 18
     * and 19 stay 0, so the offset rises to 1, holds at 2, then drops back.
     */
    private void loadMotes() {
        this.sprite = new SpriteSheet(210, 63, 75, 44, 52);
        int[] arrayOfInt = new int[20];
        arrayOfInt[2] = 1;
        arrayOfInt[3] = 1;
        arrayOfInt[4] = 1;
        arrayOfInt[5] = 2;
        arrayOfInt[6] = 2;
        arrayOfInt[7] = 2;
        arrayOfInt[8] = 2;
        arrayOfInt[9] = 2;
        arrayOfInt[10] = 2;
        arrayOfInt[11] = 2;
        arrayOfInt[12] = 2;
        arrayOfInt[13] = 2;
        arrayOfInt[14] = 2;
        arrayOfInt[15] = 1;
        arrayOfInt[16] = 1;
        this.offsets = arrayOfInt;
        // Changing the table length changes how long the effect runs.
        this.frameCount = this.offsets.length;
    }

    private void trackOwner() {
        this.sprite = new SpriteSheet(207, 14, 14);
        this.sprite2 = new SpriteSheet(78, 22, 28);
        this.frameCount = 30;
        // With no target, the position is left where it was. Mode 0 places the effect 6 pixels
        // right of the target, other modes 6 pixels left.
        if (this.target != null) {
            if (this.mode == 0) {
                this.posX = this.target.posX + 6;
            } else {
                this.posX = this.target.posX - 6;
            }
            this.posY = this.target.posY - this.target.height / 2 + 14;
        }
    }

    private void showSparkle() {
        this.sprite = new SpriteSheet(204, 7, 7);
        this.frameCount = 12;
        for (byte b = 0; b < 4; b++) {
            Particle particle;
            (particle = new Particle(this.posX + MathUtils.randomNonZero(20), this.posY + MathUtils.randomNonZero(10))).life = MathUtils.randomRange(8, 11);
            particle.vy = -MathUtils.randomRange(5, 7);
            this.particles.add(particle);
        }
    }

    /**
     * Requires a non-null target. Unlike trackOwner and spawnFireball, this one has no guard.
     */
    private void sparkle() {
        this.speed = 18;
        aimAt(this.target.posX - this.posX, this.target.posY - this.posY, null);
        this.sprite = new SpriteSheet(10, 40, 47);
        this.sprite2 = new SpriteSheet(183, 20, 54);
    }

    /**
     * Without a target the effect is marked finished and nothing is spawned. Otherwise it fires
     * from 25 pixels above its position, aimed at the middle of the target's height.
     */
    private void spawnFireball() {
        if (this.target != null) {
            this.posY -= 25;
            this.speed = 16;
            this.sprite = new SpriteSheet(188, 9, 16);
            Bullet bullet1 = new Bullet();
            Bullet bullet2 = spawnBullet(this.target.posX - this.posX, this.target.posY - this.target.height / 2 - (this.posY - this.target.offsetY), bullet1, this.posX, this.posY, this.target.posX, this.target.posY - this.target.height / 2);
            this.particles.add(bullet2);
        } else {
            this.finished = true;
        }
    }

    /**
     * Also triggers effect 59 at the same position, side and owner.
     */
    private void warningDisplay() {
        this.frameCount = 8;
        if (this.stage == 159) {
            this.sprite = new SpriteSheet(387, 24, 240);
            this.sprite2 = new SpriteSheet(26, 40, 20);
        } else {
            this.sprite = new SpriteSheet(24, 15, 240);
            this.sprite2 = new SpriteSheet(26, 40, 20);
        }
        GameScreen2.showEffect((short) 59, 0, this.posX, this.posY, this.side, this.owner);
    }

    private void muzzleFlash() {
        this.sprite = new SpriteSheet(283, 22, 28);
        if (this.stage == 140) {
            this.sprite2 = new SpriteSheet(78, 22, 28);
        } else {
            this.sprite2 = new SpriteSheet(78, 22, 28, 5);
        }
        Particle particle1;
        // The centre is jittered first, so both particles cluster around the moved centre rather
        // than the original point.
        this.posX += MathUtils.randomNonZero(5);
        this.posY += MathUtils.randomNonZero(5);
        (particle1 = new Particle(this.posX + MathUtils.randomNonZero(3), this.posY + MathUtils.randomNonZero(3))).frame = 0;
        this.particles.add(particle1);
        Particle particle2;
        (particle2 = new Particle(this.posX + MathUtils.randomNonZero(3), this.posY + MathUtils.randomNonZero(3))).frame = 1;
        this.particles.add(particle2);
        this.frameCount = MathUtils.randomRange(8, 20);
    }

    /**
     * Side 2 moves right at 10 per step, every other side moves left.
     */
    private void layVolley() {
        this.velocityX = -10;
        if (this.side == 2) {
            this.velocityX = 10;
        }
        if (this.mode == 1) {
            this.sprite = new SpriteSheet(423, 32, 60);
        } else {
            this.sprite = new SpriteSheet(322, 32, 60);
        }
        this.phase = 1;
        this.frameCount = 12;
        if (this.mode == 0) {
            for (byte b = 0; b < 3; b++) {
                Particle particle = new Particle(this.posX, this.posY - 15 + b * 15);
                if (this.side == 2) {
                    particle.x -= b * 6;
                } else {
                    particle.x += b * 6;
                }
                particle.life = 12;
                this.particles.add(particle);
                int startX = particle.x;
                if (this.side == 2) {
                    startX += 10;
                } else {
                    startX -= 10;
                }
                // The beam starts 10 pixels behind the particle and ends 12 steps of velocity
                // ahead, which is 120 pixels. That matches the particle's life of 12.
                GameScreen2.showBeamEffect((short) 62, 0, startX, particle.y - 17, startX + 12 * this.velocityX, particle.y - 17, this.side, this.owner);
            }
            return;
        }
        if (this.mode == 1) {
            for (byte b = 0; b < 4; b++) {
                Particle particle = new Particle(this.posX, this.posY - 21 + b * 14);
                if (this.side == 2) {
                    particle.x -= b * 6;
                } else {
                    particle.x += b * 6;
                }
                particle.life = 12;
                this.particles.add(particle);
                int startX = particle.x;
                if (this.side == 2) {
                    startX += 10;
                } else {
                    startX -= 10;
                }
                GameScreen2.showBeamEffect((short) 62, 0, startX, particle.y - 17, startX + 12 * this.velocityX, particle.y - 17, this.side, this.owner);
            }
        }
    }

    /**
     * totalBlocks records how many particles were made: 20, or 10 under low detail. Particle x is
     * an offset relative to the effect, not a world position.
     */
    private void layDebris() {
        this.sprite = new SpriteSheet(307, 4, 5, 6);
        int i = 20;
        if (GameState.isLowDetail()) {
            i = 10;
        }
        this.totalBlocks = i;
        for (byte b = 0; b < i; b++) {
            Particle particle;
            (particle = new Particle()).x = MathUtils.randomNonZero(15);
            particle.y = 10 - MathUtils.randomBelow(40);
            particle.kind = 1 + MathUtils.randomBelow(3);
            particle.vy = -4;
            particle.frame = MathUtils.randomBelow(12);
            this.particles.add(particle);
        }
    }

    private void launchArc() {
        this.sprite = new SpriteSheet(302, 16, 16);
        this.sprite2 = new SpriteSheet(192, 25, 25);
        this.sprite3 = new SpriteSheet(303, 49, 25);
        this.frameCount = 40;
        // position is kept in hundredths of a pixel while flying
        this.posX *= 100;
        this.posY *= 100;
        // Velocities are in the same hundredths as the position, so a velocityY of -650 moves 6.5
        // pixels up per step.
        this.velocityX = MathUtils.randomSignedRange(100, 300);
        this.velocityY = -MathUtils.randomRange(600, 700);
        this.speed = 50;
    }

    /**
     * Same hundredths-of-a-pixel scaling as launchArc, but shorter-lived and with a wider
     * horizontal spread.
     */
    private void launchSmallArc() {
        this.sprite = new SpriteSheet(302, 16, 16);
        this.frameCount = MathUtils.randomRange(10, 16);
        this.posX *= 100;
        this.posY *= 100;
        this.velocityX = MathUtils.randomSignedRange(200, 500);
        this.velocityY = -MathUtils.randomRange(400, 600);
        this.speed = 50;
    }

    /**
     * Needs both owner and target set; neither is checked for null here. Turns the owner toward
     * the target and starts 10 pixels out on that side before aiming.
     */
    private void launchChain() {
        this.sprite = new SpriteSheet(302, 16, 16);
        this.frameCount = 40;
        this.speed = 8;
        this.posY = this.owner.posY - this.owner.height / 2 + 6;
        this.variant = this.mode % 10;
        this.owner.animState = 33;
        if (this.target.posX < this.owner.posX) {
            this.side = 0;
            this.owner.facing = 0;
            this.posX -= 10;
        } else {
            this.side = 2;
            this.owner.facing = 2;
            this.posX += 10;
        }
        // Aims 10 pixels above the target's position.
        aimAt(this.target.posX - this.posX, this.target.posY - 10 - this.posY, null);
        if (this.frameCount <= 0) {
            this.frameCount = 1;
        }
        // step sizes grow by 3 up to the midpoint, then shrink back towards 0
        this.steps = new int[this.frameCount];
        this.steps[0] = 3;
        int i = this.frameCount / 2;
        for (int i1 = 1; i1 < this.steps.length; i1++) {
            if (i1 <= i) {
                this.steps[i1] = this.steps[i1 - 1] + 3;
            } else {
                int i2;
                if ((i2 = this.steps[i1 - 1] - 3) < 0) {
                    i2 = 0;
                }
                this.steps[i1] = i2;
            }
        }
    }

    /**
     * The particle's life equals the offsets length, giving one offset entry per step of its
     * travel. Modes 1 and 2 also shrink frameCount to their table length. Modes 3, 4 and the
     * default keep 7, which matches their 7-entry tables.
     */
    private void launchWave() {
        this.sprite = new SpriteSheet(274, 22, 74, 3);
        this.phase = 1;
        this.frameCount = 7;
        Particle particle;
        (particle = new Particle()).x = this.posX;
        particle.y = this.posY;
        if (this.side == 0) {
            particle.vx = -6;
        } else {
            particle.vx = 6;
        }
        if (this.mode == 1) {
            this.offsets = new int[] { 3, 4, 4, 4, 3 };
            this.frameCount = 5;
        } else if (this.mode == 2) {
            this.offsets = new int[] { 3, 4, 4, 3 };
            this.frameCount = 4;
        } else if (this.mode == 3) {
            int[] arrayOfInt = new int[7];
            arrayOfInt[1] = 4;
            arrayOfInt[2] = 2;
            arrayOfInt[3] = 6;
            arrayOfInt[4] = 2;
            arrayOfInt[5] = 4;
            this.offsets = arrayOfInt;
            if (this.side == 0) {
                particle.vx = -8;
            } else {
                particle.vx = 8;
            }
        } else if (this.mode == 4) {
            this.offsets = new int[] { 3, 10, 5, 11, 5, 10, 3 };
            if (this.side == 0) {
                particle.vx = -4;
            } else {
                particle.vx = 4;
            }
        } else {
            int[] arrayOfInt = new int[7];
            arrayOfInt[1] = 1;
            arrayOfInt[2] = 2;
            arrayOfInt[3] = 2;
            arrayOfInt[4] = 2;
            arrayOfInt[5] = 1;
            this.offsets = arrayOfInt;
        }
        particle.life = this.offsets.length;
        this.particles.add(particle);
    }

    private void layRingBurst() {
        this.frameCount = 25;
        this.speed = 5;
        // 16 particles spread evenly around a full circle, positions in thousandths
        for (byte b = 0; b < 16; b++) {
            Particle particle;
            (particle = new Particle()).x = this.posX * 1000;
            particle.y = this.posY * 1000;
            particle.vx = 2 * MathUtils.cos(b * 225 / 10) * this.speed;
            particle.vy = 1 * MathUtils.sin(b * 225 / 10) * this.speed;
            particle.phase = 0;
            this.particles.add(particle);
        }
    }

    /**
     * palette is static and shared by every instance, so clearing it affects all of them.
     */
    public static void clears() {
        palette = null;
    }
}
