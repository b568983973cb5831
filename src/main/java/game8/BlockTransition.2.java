package game8;

/**
 * Effect actor whose sprites, timing and motion are chosen by its numeric state in applyState();
 * mode selects a variant within a state.
 */
public final class BlockTransition extends Actor {
    private byte mode = 0;
    private ObjectList particles = new ObjectList();
    private ObjectList shots = new ObjectList();
    private int delay = 0;
    private int attackTimer = 0;
    private Unit target;
    private int[] frames;
    private int[][] grid;
    private long startTime;
    private int burst = 0;
    private int frameIndex;
    private int colorIndex;
    private int baseAngle;
    private int anchorY;

    // Sets up sprites, timing and motion for the current effect type.
    private void applyState() {
        // The offset to the target is taken before the switch so states that launch straight away
        // can use it. States 13 and 27 work it out again after moving the target point.
        int dx = targetX - this.x;
        int dy = this.targetY - y;
        switch (state) {
            case 0:
                layer = 2;
                frameCount = 6;
                sprite = new SpriteSheet(3, 30, 50);
                return;
            case 1:
                layer = 1;
                frameCount = 4;
                sprite = new SpriteSheet(6, 38, 38);
                return;
            case 2:
                sprite = new SpriteSheet(195, 40, 27, 40, 27);
                sprite2 = new SpriteSheet(32, 45, 45, 34, 34);
                frameCount = 5;
                return;
            case 3:
                sprite = new SpriteSheet(18, 20, 21);
                layer = 1;
                frameCount = 4;
                return;
            case 4:
                sprite = new SpriteSheet(19, 50, 54, 35, 38);
                if (mode > 0) {
                    sprite = new SpriteSheet(107, 50, 54, 38, 41);
                    GameScreen2.ackInput((short) 47, (byte) (mode - 1), this.x, y, side, owner);
                }
                layer = 1;
                frameCount = 5;
                return;
            case 5:
                sprite = new SpriteSheet(21, 20, 21);
                layer = 1;
                frameCount = 4;
                return;
            case 6:
                phase = 100;
                sprite = new SpriteSheet(298, 24, 24, 6);
                // Modes 1 to 3 stack extra layers: 2 and 3 swap the base sprite, and only 3 adds a
                // third sprite.
                if (mode == 1 || mode == 2 || mode == 3) {
                    if (mode == 2 || mode == 3) {
                        sprite = new SpriteSheet(299, 26, 26, 2);
                    }
                    sprite2 = new SpriteSheet(27, 24, 24);
                    if (mode == 3) {
                        sprite3 = new SpriteSheet(326, 26, 26, 3);
                    }
                }
                if (owner != null) {
                    super.team = owner.team;
                }
                layer = 1;
                // The lifetime is random within 12 to 20, so particles spawned together fade out
                // at different times.
                frameCount = MathUtils.randomRange(12, 20);
                // From here on, position is held at 100 times pixel scale, so 12 pixels becomes
                // 1200. Any code that reads x or y for this state has to divide by 100.
                this.x *= 100;
                y *= 100;
                setRandomSpeed();
                return;
            case 7:
                anchor = owner;
                sprite = new SpriteSheet(12, 15, 15);
                phase = 24;
                frameCount = 20;
                // This adjustment has no effect, because y is overwritten from the anchor a few
                // lines below.
                y = y - 6;
                if (side == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                // The effect is placed at the owner's mid-height, 50 above the feet for a body 100
                // high. This needs a non-null owner, because anchor was just set to owner.
                y = anchor.y - (anchor.height / 2);
                return;
            case 8:
                sprite = new SpriteSheet(30, 38, 38);
                layer = 2;
                frameCount = 6;
                return;
            case 9:
                sprite = new SpriteSheet(34, 62, 64, 45, 46);
                layer = 2;
                frameCount = 6;
                return;
            case 10:
                sprite = new SpriteSheet(15 + MathUtils.randomBelow(3), 55, 55, 40, 40);
                layer = 2;
                frameCount = 6;
                return;
            case 11:
                // The result is 14 or 16. Mode is reused here as the sprite id of the spawned
                // particle, so whatever mode the caller passed is discarded.
                mode = (byte) (14 + (MathUtils.randomBelow(2) << 1));
                Particle p;
                (p = new Particle()).x = this.x;
                p.y = y;
                p.life = 6;
                // Sprite 14 is built without the two trailing sizes, while sprite 16 uses the
                // five-argument form.
                if (mode == 14) {
                    p.sprite = new SpriteSheet(mode, 55, 55);
                } else {
                    p.sprite = new SpriteSheet(mode, 55, 55, 40, 40);
                }

                particles.add(p);
                layer = 2;
                frameCount = 6;
                GameScreen2.ackInput((short) 93, 0, this.x, y, side, owner);
                return;
            case 12:
                sprite = new SpriteSheet(36, 28, 28);
                if (mode == 1) {
                    sprite = new SpriteSheet(106, 28, 28);
                    GameScreen2.ackInput((short) 36, 0, this.x, y, side, owner);
                }
                layer = 2;
                frameCount = 6;
                return;
            case 13:
                // When there is a live target, the effect aims at its mid-height. Otherwise the
                // targetX and targetY already stored are used.
                if (target != null) {
                    targetX = target.x;
                    this.targetY = target.y - target.height / 2;
                }

                dx = targetX - this.x;
                dy = this.targetY - y;
                if (mode == 3 || mode == 4 || mode == 5) {
                    sprite2 = new SpriteSheet(69, 14, 48);
                    sprite3 = new SpriteSheet(27, 24, 32);
                    sprite = new SpriteSheet(275, 35, 25);
                    if (mode == 4 || mode == 5) {
                        sprite = new SpriteSheet(318, 35, 25);
                    }
                    if (mode == 5) {
                        sprite2 = new SpriteSheet(410, 3);
                    }
                } else {
                    if (mode == 1 || mode == 2) {
                        sprite2 = new SpriteSheet(69, 14, 48);
                        if (mode == 2) {
                            sprite3 = new SpriteSheet(27, 24, 32);
                        }
                    }
                    sprite = new SpriteSheet(44, 25, 15);
                }
                layer = 1;
                phase = 12;
                launchAt(
                        dx,
                        dy,
                        null);
                // A random start frame keeps several of these projectiles from animating in
                // lockstep.
                delay = MathUtils.randomBelow(sprite.frameCount);
                return;
            case 14:
                sprite = new SpriteSheet(42, 53, 48);
                super.heightOffset = 4;
                frameCount = 4;
                layer = 2;
                return;
            case 15:
                anchor = owner;
                frameCount = 15;
                return;
            case 16:
                frameCount = 3;
                // A negative mode selects the taller sprite.
                if (mode < 0) {
                    sprite = new SpriteSheet(301, 80, 32, 3);
                } else {
                    sprite = new SpriteSheet(300, 80, 25, 3);
                }
                if (owner != null) {
                    super.team = owner.team;
                }
                layer = 2;
                // The effect drifts left unless side is 2, matching the other side-driven states.
                vx = -4;
                if (side == 2) {
                    vx = 4;
                }
                return;
            case 17:
                sprite = new SpriteSheet(39, 53, 28);
                // For this state the lifetime comes straight from mode, so mode must be a positive
                // frame count.
                frameCount = mode;
                flipped = -1;
                return;
            case 18:
                sprite = new SpriteSheet(33, 62, 42, 40, 27);
                frameCount = 10;
                layer = 2;
                super.heightOffset = -2;
                return;
            case 19:
                if (mode == 0) {
                    sprite = new SpriteSheet(14, 55, 55);
                    sprite2 = new SpriteSheet(15, 55, 55, 40, 40);
                } else if (mode == 1) {
                    sprite = new SpriteSheet(16, 55, 55, 40, 40);
                    sprite2 = new SpriteSheet(17, 55, 55, 40, 40);
                }
                frameCount = 8;
                layer = 2;
                return;
            case 20:
                sprite = new SpriteSheet(49, 70, 70, 50, 50);
                layer = 2;
                frameCount = 6;
                delay = MathUtils.randomBelow(8);
                return;
            case 21:
                spawnSwarm();
                return;
            case 22:
                updateTargetLock();
                return;
            case 23:
                phase = 14;
                initBoss();
                launchAt(dx, dy, null);
                return;
            case 24:
                configureFromTarget();
                return;
            case 25:
                if (mode == 4) {
                    sprite = new SpriteSheet(281, 29, 50);
                } else {
                    sprite = new SpriteSheet(68, 28, 44);
                    if (mode == 1 || mode == 2 || mode == 3) {
                        sprite2 = new SpriteSheet(69, 14, 48);
                        if (mode == 2 || mode == 3) {
                            sprite3 = new SpriteSheet(27, 24, 32);
                        }
                    }

                }
                // The fixed x sits 5 pixels to one side, toward the side that side 0 faces.
                fixedX = this.x - 5;
                if (side == 0) {
                    fixedX = this.x + 5;
                }
                layer = 2;
                frameCount = 6;
                if (mode == 3) {
                    frameCount = 4;
                }
                return;
            case 26:
                if (mode == 2) {
                    sprite = new SpriteSheet(278, 70, 70);
                } else if (mode == 3) {
                    sprite = new SpriteSheet(279, 70, 70);
                } else if (mode == 4) {
                    sprite = new SpriteSheet(420, 70, 70);
                } else {
                    sprite = new SpriteSheet(70, 52, 60, 36, 41);
                }
                layer = 1;
                frameCount = 6;
                // The frames table replaces sequential playback: with five entries, frame 0 is
                // shown at the start, the middle and the end.
                frames = new int[]{0, 1, 2, 0, 3};
                if (mode == 1) {
                    frameCount = 4;
                    frames = new int[]{0, 2, 0};
                }
                return;
            case 27:
                if (target != null) {
                    targetX = target.x;
                    this.targetY = target.y;
                }
                dx = targetX - this.x;
                dy = this.targetY - y;
                sprite = new SpriteSheet(72, 32, 60);
                sprite2 = new SpriteSheet(27, 24, 32);
                layer = 2;
                phase = 12;
                launchAt(
                        dx,
                        dy,
                        null);
                return;
            case 28:
                layer = 1;
                sprite = new SpriteSheet(9, 63, 21);
                frameCount = 24;
                super.heightOffset = -3;
                if (anchor != null) {
                    this.x = anchor.x;
                    y = anchor.y - (anchor.height / 2);
                }
                GameScreen2.ackInput((short) 50, 0, this.x, y, side, owner);
                return;
            case 29:
                fixedX = this.x;
                fixedY = y;
                frameCount = 20;
                sprite = new SpriteSheet(74, 60, 74);
                sprite2 = new SpriteSheet(75, 82, 25);
                sprite3 = new SpriteSheet(18, 20, 21);
                return;
            case 30:
                colorIndex = mode;
                // The ring origin is kept at 1000 times pixel scale, for example x = 12 is stored
                // as 12000. States 85, 144 and 145 use the same scale.
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                frameCount = MathUtils.randomRange(4, 6);
                phase = 5;
                baseAngle = 10;
                anchorY = 20;
                burst = 4;
                spawnRing(phase, baseAngle, anchorY, 0, burst);
                return;
            case 31:
                buildRainPattern();
                return;
            case 32:
                buildCrossShot();
                return;
            case 33:
                frameCount = 8;
                anchor = owner;
                return;
            case 34:
                sprite = new SpriteSheet(104, 30, 30);
                layer = 2;
                frameCount = 6;
                return;
            case 35:
                sprite = new SpriteSheet(89, 28, 44);
                layer = 2;
                frameCount = 6;
                return;
            case 36:
                if (mode == 1) {
                    sprite = new SpriteSheet(283, 22, 28);
                } else {
                    sprite = new SpriteSheet(78, 22, 28);
                }
                vx = MathUtils.randomNonZero(2);
                super.heightOffset = -3;
                frameCount = MathUtils.randomRange(7, 12);
                return;
            case 37:
                fixedX = this.x;
                fixedY = y;
                frameCount = 20;
                sprite = new SpriteSheet(69, 14, 48);
                if (mode == 1) {
                    sprite2 = new SpriteSheet(103, 35, 19, 35, 19);
                    sprite3 = new SpriteSheet(18, 20, 21);
                } else {
                    sprite2 = new SpriteSheet(102, 35, 19);
                }
                return;
            case 38:
                frameCount = 5;
                if (mode == 1) {
                    sprite = new SpriteSheet(104, 30, 30);
                } else if (mode == 2) {
                    sprite = new SpriteSheet(243, 36, 36);
                } else if (mode == 3) {
                    sprite = new SpriteSheet(82, 30, 30);
                } else {
                    sprite = new SpriteSheet(82, 30, 30);
                }
                return;
            case 39:
                frameCount = 8;
                if (target != null) {
                    this.x = target.x;
                    y = target.y - target.height - 20;
                }
                if (mode == 3) {
                    sprite = new SpriteSheet(25, 80, 40);
                } else if (mode == 2) {
                    sprite = new SpriteSheet(328, 38, 27);
                } else {
                    sprite = new SpriteSheet(95, 32, 27);
                }
                return;
            case 40:
                frameCount = 6;
                if (target != null) {
                    this.x = target.x;
                    y = target.y - target.height - 20;
                }
                if (mode == 2) {
                    sprite = new SpriteSheet(328, 38, 27);
                    sprite2 = new SpriteSheet(329, 56, 31);
                } else {
                    sprite = new SpriteSheet(95, 32, 27);
                    sprite2 = new SpriteSheet(97, 56, 31);
                }
                sprite3 = new SpriteSheet(96, 28, 79, 1);
                return;
            case 41:
                frameCount = 4;
                sprite = new SpriteSheet(93, 64, 48, 41, 31);
                return;
            case 42:
                frameCount = 4;
                sprite = new SpriteSheet(98, 78, 70, 56, 50);
                return;
            case 44:
                frameCount = 9;
                anchor = owner;
                return;
            case 45:
                flipped = -1;
                sprite = new SpriteSheet(168, 112, 69, 89, 55);
                frameCount = 8;
                layer = 2;
                return;
            case 46:
            case 159:
                drawWarning();
                return;
            case 47:
                buildPairShot();
                return;
            case 48:
                buildWavePattern();
                return;
            case 49:
                buildTargetedShot();
                return;
            case 50:
                buildAimedPattern();
                return;
            case 51:
                anchor = owner;
                frameCount = 16;
                if (side == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                y = anchor.y - (anchor.height / 2);
                sprite2 = new SpriteSheet(23, 24, 24);
                sprite = new SpriteSheet(27, 24, 24);
                return;
            case 52:
                sprite = new SpriteSheet(118, 62, 64, 47, 48);
                frameCount = 8;
                layer = 2;
                GameScreen2.ackInput((short) 63, 0, this.x, y, side, owner);
                return;
            case 53:
                sprite = new SpriteSheet(121, 32, 32);
                frameCount = 12;
                layer = 2;
                return;
            case 54:
                buildCirclePattern();
                return;
            case 55:
                sprite = new SpriteSheet(100, 15, 20);
                frameCount = 10;
                layer = 2;
                if (target != null) {
                    this.x = target.x;
                    y = target.y;
                }
                return;
            case 56:
                sprite = new SpriteSheet(8, 40, 47, 40, 47);
                frameCount = 4;
                if (target != null && target.state != 4) {
                    target.fxEnabled = true;
                }
                return;
            case 57:
                sprite = new SpriteSheet(107, 50, 54, 38, 41);
                frameCount = 10;
                layer = 2;
                return;
            case 58:
                sprite = new SpriteSheet(138, 62, 64, 47, 48);
                frameCount = 8;
                layer = 2;
                GameScreen2.ackInput((short) 63, 0, this.x, y, side, owner);
                return;
            case 59:
                buildSpreadPattern();
                return;
            case 60:
                buildRingPattern();
                return;
            case 61:
                layer = 1;
                frameCount = 4;
                sprite = new SpriteSheet(143, 38, 38);
                return;
            case 62:
                flipped = -1;
                if (Settings.variant == 2) {
                    sprite = new SpriteSheet(154, 20, 15);
                } else {
                    sprite = new SpriteSheet(151, 20, 15);
                }
                // The lifetime grows with distance: 95 pixels gives 95 / 10 + 20 = 29, which is
                // already odd. An even result is bumped by one so the count is always odd.
                frameCount = MathUtils.abs(targetX - this.x) / 10 + 20;
                if (frameCount % 2 == 0) {
                    frameCount++;
                }
                vx = 10;
                if (targetX < this.x) {
                    vx = -10;
                }
                return;
            case 63:
                flipped = -1;
                if (mode <= 2) {
                    colorVariant = MathUtils.randomBelow(3);
                } else {
                    colorVariant = mode;
                }
                sprite = new SpriteSheet(245, 25, 21, 3);
                frameCount = MathUtils.randomRange(30, 50);
                return;
            case 64:
                if (mode == 1) {
                    sprite = new SpriteSheet(279, 70, 70);
                } else if (mode == 2) {
                    sprite = new SpriteSheet(420, 70, 70);
                } else {
                    sprite = new SpriteSheet(169, 52, 60, 40, 46);
                }
                layer = 1;
                frameCount = 4;
                return;
            case 65:
                sprite = new SpriteSheet(171, 153, 84, 100, 54);
                layer = 2;
                frameCount = 8;
                flipped = -1;
                return;
            case 66:
                flipped = -1;
                sprite = new SpriteSheet(226, 13, 11, 3);
                frameCount = MathUtils.randomRange(15, 20);
                return;
            case 68:
                sprite = new SpriteSheet(177, 48, 56, 40, 47);
                frameCount = 8;
                layer = 2;
                GameScreen2.ackInput((short) 59, 0, this.x, y - 10, side, owner);
                return;
            case 69:
                gameState = GameState.current;
                applyPreset(2);
                timeoutMs = 3000;
                return;
            case 70:
                frameCount = 40;
                applyPreset(5);
                return;
            case 71:
                sprite = new SpriteSheet(190, 30, 30);
                frameCount = 6;
                layer = 2;
                return;
            case 72:
                frameCount = 3;
                sprite = new SpriteSheet(191, 60, 17);
                layer = 2;
                vx = -3;
                if (side == 2) {
                    vx = 3;
                }
                return;
            case 73:
                phase = 2;
                // With a step of 2, a gap of 41 pixels gives 41 / 2 + 1 = 21 frames.
                frameCount = MathUtils.abs(targetX - this.x) / phase + 1;
                return;
            case 74:
                phase = 2;
                frameCount = MathUtils.abs(targetX - this.x) / phase + 1;
                flipped = -1;
                return;
            case 75:
                phase = 5;
                sprite = new SpriteSheet(192, 25, 25);
                sprite2 = new SpriteSheet(51, 9, 9);
                sprite3 = new SpriteSheet(52, 5, 5);
                launchAt(
                        targetX - this.x,
                        this.targetY - y,
                        null);
                return;
            case 76:
                buildScatterPattern();
                return;
            case 77:
                layer = 2;
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                frameCount = 12;
                return;
            case 78:
                phase = 8;
                sprite = new SpriteSheet(192, 25, 25);
                sprite2 = new SpriteSheet(51, 9, 9);
                sprite3 = new SpriteSheet(52, 5, 5);
                launchAt(
                        targetX - this.x,
                        this.targetY - y,
                        null);
                return;
            case 79:
                // The level-up image is loaded once and cached on Widget, and every later instance
                // shares it.
                if (Widget.levelUpImage == null) {
                    Widget.levelUpImage = new SpriteSheet(Bitmap.loadImage("/interface/levelup.png"), 115, 35);
                }
                sprite = Widget.levelUpImage;
                super.heightOffset = -3;
                // Odd modes sit one unit lower than even ones.
                if (mode % 2 == 1) {
                    super.heightOffset = -2;
                }
                frameCount = 18;
                colorVariant = mode;
                return;
            case 80:
                sprite = new SpriteSheet(11, 40, 50);
                frameCount = 4;
                layer = 2;
                return;
            case 81:
                sprite = new SpriteSheet(106, 28, 28);
                frameCount = 6;
                layer = 2;
                return;
            case 82:
                sprite = new SpriteSheet(198, 40, 40);
                sprite2 = new SpriteSheet(85, 34, 34, 28, 28);
                frameCount = 6;
                layer = 2;
                return;
            case 83:
                buildSlowSpray();
                return;
            case 84:
                buildFanPattern();
                return;
            case 85:
                colorIndex = mode;
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                frameCount = MathUtils.randomRange(4, 6);
                phase = 5;
                baseAngle = 10;
                anchorY = 20;
                burst = 4;
                spawnRing(phase, baseAngle, anchorY, 10, burst);
                sprite = new SpriteSheet(51, 9, 9);
                sprite2 = new SpriteSheet(52, 5, 5);
                return;
            case 86:
                layer = 2;
                frameCount = 6;
                sprite = new SpriteSheet(84, 64, 40);
                return;
            case 87:
                phase = 100;
                sprite = new SpriteSheet(80, 30, 15);
                layer = 2;
                frameCount = MathUtils.randomRange(6, 12);
                this.x *= 100;
                y *= 100;
                setRandomSpeed();
                return;
            case 88:
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                frames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
                frameCount = frames.length;
                GameScreen2.ackInput((short) 17, MathUtils.randomRange(20, 30), this.x, y, side, owner);
                return;
            case 89:
                sprite = new SpriteSheet(34, 62, 64, 45, 46);
                frameCount = 6;
                layer = 2;
                return;
            case 90:
                if (mode == 1) {
                    sprite = new SpriteSheet(195, 40, 27, 40, 27);
                } else {
                    sprite = new SpriteSheet(26, 40, 20);
                }
                layer = 2;
                frameCount = 4;
                return;
            case 91:
                frameCount = 4;
                frames = new int[]{4, 3, 2, 0};
                sprite = new SpriteSheet(121, 32, 32);
                return;
            case 92:
                frameCount = 4;
                frames = new int[]{4, 4, 5, 5};
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                return;
            case 93:
                buildRandomBurst();
                return;
            case 95:
                int count = MathUtils.randomRange(5, 8);
                for (int n = 0; n < count; n++) {
                    Particle p2;
                    (p2 = new Particle(MathUtils.randomNonZero(20), MathUtils.randomBelow(10))).originY = p2.y;
                    p2.vy = -MathUtils.randomRange(2, 4);
                    particles.add(p2);
                }
                return;
            case 96:
                buildChaseShot();
                return;
            case 97:
                buildHomingShot();
                return;
            case 98:
                sprite = new SpriteSheet(92, 64, 126, 45, 89, 1);
                sprite2 = new SpriteSheet(99, 32, 32);
                frameCount = 16;
                return;
            case 99:
                sprite = new SpriteSheet(201, 64, 50, 45, 35);
                sprite2 = new SpriteSheet(202, 40, 92, 30, 69, 1);
                sprite3 = new SpriteSheet(99, 32, 32);
                frameCount = 12;
                return;
            case 100:
                sprite = new SpriteSheet(144, 37, 55);
                layer = 3;
                frameCount = 6;
                return;
            case 101:
                buildSprayPattern();
                return;
            case 102:
                buildFollowPattern();
                return;
            case 103:
                initOffsets();
                return;
            case 104:
                buildSlantPattern();
                return;
            case 105:
                buildLeftSweep();
                return;
            case 106:
                frameCount = 10;
                sprite = new SpriteSheet(101, 40, 47);
                return;
            case 107:
                buildSpreadPattern();
                return;
            case 108:
                // While the game is active, the effect is marked finished straight away, yet its
                // setup below still runs.
                if (GameState.isActive()) {
                    finished = true;
                }
                buildSideBurst();
                return;
            case 109:
                if (GameState.isActive()) {
                    finished = true;
                }
                sprite = new SpriteSheet(223, 19, 15);
                layer = 2;
                frameCount = sprite.frameCount * layer;
                y -= sprite.frameHeight;
                if (side == 2) {
                    this.x -= sprite.frameWidth;
                }
                return;
            case 110:
            case 115:
                if (GameState.isActive()) {
                    finished = true;
                }
                buildSpreadPattern();
                return;
            case 111:
                frameCount = 60;
                sprite = new SpriteSheet(238, 30, 73);
                sprite2 = new SpriteSheet(67, 3, 25, 1);
                sprite3 = new SpriteSheet(239, 38, 22, 38, 22);
                for (int n = 0; n < 3; n++) {
                    Particle p2;
                    (p2 = new Particle(MathUtils.randomNonZero(20),
                            -5 + MathUtils.randomBelow(10))).vy = -MathUtils.randomRange(12, 20);
                    p2.frameOffset = MathUtils.randomBelow(sprite2.frameCount);
                    particles.add(p2);
                }
                return;
            case 112:
                flipped = -1;
                sprite = new SpriteSheet(246, 49, 21, 35, 15, 4);
                frameCount = 40;
                return;
            case 113:
                sprite = new SpriteSheet(252, 62, 64, 40, 41);
                sprite2 = new SpriteSheet(174, 40, 40, 4);
                phase = 12;
                if (mode == 2) {
                    phase = 14;
                }
                frameCount = 10;
                angle = MathUtils.randomBelow(90);
                return;
            case 114:
                vx = 3;
                if (side == 0) {
                    vx = -3;
                }
                sprite = new SpriteSheet(259, 30, 14);
                frameCount = 4;
                layer = 2;
                return;
            case 116:
                if (mode == 1) {
                    flipped = -1;
                }
                sprite = new SpriteSheet(268, 24, 32);
                frameCount = 20;
                return;
            case 117:
                flipped = -1;
                sprite = new SpriteSheet(269, 24, 10);
                if (MathUtils.randomBelow(3) == 0) {
                    colorVariant = 1;
                }
                frameCount = MathUtils.randomRange(16, 30);
                return;
            case 118:
                sprite = new SpriteSheet(144, 37, 55);
                layer = 3;
                frameCount = 6;
                return;
            case 119:
                buildBeamPattern();
                return;
            case 120:
                buildDoubleStream();
                return;
            case 121:
                frames = new int[]{
                        -1448732, -659216, -198408, -1, -1
                };
                frameCount = 16;
                return;
            case 122:
                frameCount = 10;
                layer = 2;
                sprite = new SpriteSheet(289, 60, 60, 3);
                return;
            case 123:
                frameCount = 8;
                layer = 2;
                sprite = new SpriteSheet(290, 60, 60, 4);
                // Mode is clamped to at most 3. Lower values, including negative ones, are left as
                // they are.
                if (mode > 3) {
                    mode = 3;
                }
                return;
            case 124:
                sprite = new SpriteSheet(246, 49, 21, 4);
                frames = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
                frameCount = frames.length;
                flipped = -1;
                return;
            case 125:
                frames = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
                frameCount = frames.length;
                sprite = new SpriteSheet(294, 57, 57, 3);
                return;
            case 126:
                buildChargeAttack();
                return;
            case 127:
                buildLockOn();
                return;
            case 128:
                buildDiveAttack();
                return;
            case 129:
                return;
            case 130:
                buildBurstRain();
                return;
            case 131:
                sprite = new SpriteSheet(306, 38, 22, 3);
                return;
            case 132:
                sprite = new SpriteSheet(309, 78, 70, 4);
                if (mode == 0) {
                    frameCount = 4;
                    layer = 1;
                    vx = -6;
                    if (side == 2) {
                        vx = 6;
                    }
                } else {
                    frameCount = 16;
                    layer = 1;
                    vx = -16;
                    if (side == 2) {
                        vx = 16;
                    }
                }
                return;
            case 133:
                if (mode == 1) {
                    sprite = new SpriteSheet(314, 96, 39);
                } else {
                    sprite = new SpriteSheet(312, 121, 77);
                }
                frameCount = 30;
                flipped = -1;
                return;
            case 134:
                sprite = new SpriteSheet(314, 96, 39);
                sprite2 = new SpriteSheet(315, 77, 54, 3);
                frameCount = 30;
                flipped = -1;
                return;
            case 135:
                sprite = new SpriteSheet(320, 62, 44);
                frameCount = 4;
                layer = 2;
                vx = -20;
                if (side == 2) {
                    vx = 20;
                }
                return;
            case 136:
                sprite = new SpriteSheet(321, 52, 70, 3);
                layer = 1;
                // There is one row per frame, and each row lists the sprite frames drawn on that
                // tick. An empty row draws nothing, and frameCount follows the row count.
                grid = new int[][]{
                        new int[]{0},
                        new int[]{3},
                        {},
                        {},
                        {},
                        new int[]{1},
                        new int[]{4},
                        {},
                        {},
                        {},
                        new int[]{2},
                        new int[]{5},
                        {},
                        new int[]{3, 2, 1},
                        {0, 2, 4},
                        new int[]{3, 5, 4},
                        {},
                        new int[]{3, 2, 1},
                        {0, 2, 4},
                        new int[]{3, 5, 4},
                };
                frameCount = grid.length;
                return;
            case 137:
                buildPulseRing();
                return;
            case 138:
                frameCount = 5;
                sprite = new SpriteSheet(243, 36, 36, 4);
                return;
            case 139:
                if (mode == 1) {
                    sprite = new SpriteSheet(407, 52, 199, 1);
                } else {
                    sprite = new SpriteSheet(327, 38, 198, 1);
                }
                if (mode == 1) {
                    // A -1 entry marks a frame where nothing is drawn.
                    frames = new int[]{0, 0, -1, 1, -1, 0, 0, -1, 1, 1};
                } else {
                    frames = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
                }
                frameCount = frames.length;
                return;
            case 140:
            case 167:
                buildTwinShot();
                return;
            case 141:
                paramIndex = mode;
                sprite = new SpriteSheet(335, 80, 80, (byte) 2, paramIndex);
                frameCount = 8;
                layer = 2;
                return;
            case 142:
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                if (mode == 1) {
                    frames = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
                } else {
                    frames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
                }
                frameCount = frames.length;
                GameScreen2.ackInput((short) 17, MathUtils.randomRange(20, 30), this.x, y, side, owner);
                return;
            case 143:
                // Only modes 0 to 11 map to sprites 338 to 349. Any other mode ends the effect at
                // once.
                if (mode >= 0
                        && mode
                        <= 0x0B) {
                    sprite = new SpriteSheet(338 + mode, 1);
                    frameCount = 30;
                    super.heightOffset = -9 + MathUtils.randomNonZero(3);
                } else {
                    finished = true;
                }
                return;
            case 144:
                colorIndex = mode;
                flipped = -1;
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                frameCount = MathUtils.randomRange(4, 6);
                phase = 7;
                baseAngle = 15;
                anchorY = 20;
                burst = 8;
                spawnRing(phase, baseAngle, anchorY, 0, burst);
                return;
            case 145:
                colorIndex = mode;
                flipped = -1;
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                frameCount = MathUtils.randomRange(4, 6);
                phase = 5;
                baseAngle = 10;
                anchorY = 15;
                burst = 4;
                spawnRing(phase, baseAngle, anchorY, 0, burst);
                return;
            case 146:
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                int angle = 30;
                for (int idx = 0; idx < 4; idx++) {
                    Particle particle3;
                    (particle3 =
                            new Particle(this.x * 1000,
                                    y * 1000))
                            .vx = MathUtils.cos(angle)
                            * 7;
                    particle3.vy = MathUtils.sin(angle) * 7;
                    particles.add(particle3);
                    // The angle steps go 30, 150, 210, 330, so the four particles form a pair
                    // above and a pair below, mirrored left and right.
                    if (idx == 0 || idx == 2) {
                        angle += 120;
                    } else {
                        angle += 60;
                    }
                }

                // A second set of faster particles is fired along the four axes, at 0, 90, 180 and
                // 270.
                int step = 0;
                for (int idx2 = 0; idx2 < 4; idx2++) {
                    Particle particle4;
                    (particle4 = new Particle(this.x * 1000, y * 1000)).vx =
                            MathUtils.cos(step) * 12;
                    particle4.vy = MathUtils.sin(step) * 12;
                    particles.add(particle4);
                    step += 90;
                }
                frameCount = 10;
                return;
            case 147:
                buildLayout();
                return;
            case 148:
                sprite = new SpriteSheet(312, 121, 77);
                frameCount = 20;
                flipped = -1;
                return;
            case 149:
                sprite = new SpriteSheet(327, 38, 198, 1);
                frameCount = 4;
                layer = 1;
                // States 149 to 158 read target without a null check, so the caller must always
                // set a target for them.
                y = target.y;
                return;
            case 150:
                sprite = new SpriteSheet(367, 35, 14);
                frameCount = 1000;
                layer = 2;
                y = target.y - target.height;
                return;
            case 151:
                sprite = new SpriteSheet(87, 35, 35, 5);
                frameCount = 5;
                layer = 1;
                y = target.y - target.height / 2;
                return;
            case 152:
                sprite = new SpriteSheet(368, 56, 92);
                frameCount = 1000;
                frames =
                        new int[]{
                                -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1
                        };
                y = target.y + 4;
                return;
            case 153:
                sprite = new SpriteSheet(369, 37, 59);
                sprite2 = new SpriteSheet(370, 14, 16);
                sprite3 = new SpriteSheet(221, 5, 5, 4);
                frameCount = 250;
                // The target is switched to state 2 and given a new animator driven by this item
                // stack for as long as the effect runs.
                target.state = 2;
                ItemStack stack = new ItemStack((short) 9999, (short) 256);

                target.animator =
                        new Animator(stack, target, null);
                this.x = target.x + 3;
                if (target.facing == 0) {
                    this.x = target.x - 3;
                }
                return;
            case 154:
            case 155:
                buildOrbitPattern();
                return;
            case 156:
                sprite = new SpriteSheet(381, 64, 35);
                super.heightOffset = -6;
                y = target.y - target.height;
                fixedY = 0;
                frameCount = 1000;
                return;
            case 157:
                sprite = new SpriteSheet(382, 58, 80, 3);
                vx = MathUtils.randomBelow(3);
                if (side == 0) {
                    vx = -vx;
                }
                // The start height is staggered by the global tick, so up to 18 pixels higher on
                // tick values ending in 9, and effects spawned on nearby ticks do not overlap.
                y -= (GameState.frameTick % 10) << 1;
                frameCount = 15;
                super.shape = MathUtils.randomBelow(4);
                flipped = -1;
                return;
            case 158:
                // Side is copied from the target's facing before it is used to place the effect on
                // the target's front side.
                side = (byte) target.facing;
                sprite = new SpriteSheet(385, 15, 27);
                sprite2 = new SpriteSheet(386, 12, 22);
                sprite3 = new SpriteSheet(221, 5, 5, 4);
                sprite4 = new SpriteSheet(18, 20, 21);
                frameCount = 130;
                target.state = 2;
                ItemStack stack2 = new ItemStack((short) 9999, (short) 257);
                y -= 15;

                target.animator =
                        new Animator(stack2, target, null);
                this.x = target.x + 25;
                // The fixed point sits 14 pixels back toward the target from the effect's own
                // position.
                fixedX = this.x - 14;
                if (side == 0) {
                    this.x = target.x - 25;
                    fixedX = this.x + 14;
                }
                fixedY = y;
                facing = 1;
                if (side == 2) {
                    facing = -1;
                }
                return;
            case 160:
                spawnParticles();
                return;
            case 161:
                setupShapes();
                return;
            case 162:
                setupIntro();
                return;
            case 163:
                sprite = new SpriteSheet(392, 101, 44);
                flipped = -1;
                frameCount = 190;
                fixedX = this.x;
                fixedY = y + 24;
                gameState = GameState.current;
                return;
            case 164:
                buildStaticPattern();
                flipped = -1;
                return;
            case 166:
                return;
            case 168:
                buildMixedStream();
                return;
            case 169:
                buildSimplePattern();
                return;
            case 170:
                sprite = new SpriteSheet(414, 8);
                frameCount = 16;
                flipped = -1;
                return;
            case 171:
                sprite = new SpriteSheet(408, 4);
                frameCount = 8;
                layer = 2;
                return;
            case 172:
                sprite = new SpriteSheet(402, 4);
                frameCount = 12;
                return;
            case 173:
                sprite = new SpriteSheet(403, 2);
                frameCount = 4;
                return;
            case 174:
                sprite = new SpriteSheet(411, 3);
                frameCount = 12;
                return;
            case 175:
                frameCount = 15;
                if (target != null) {
                    this.x = target.x;
                    y = target.y - target.height - 20;
                }
                sprite = new SpriteSheet(25, 80, 40);
                sprite2 = new SpriteSheet(329, 56, 31);
                sprite3 = new SpriteSheet(238, 30, 73);
                sprite4 = new SpriteSheet(195, 2);
                return;
            case 176:
                sprite = new SpriteSheet(71, 5);
                frameCount = 5;
                return;
            default:
                return;
        }
    }
}
