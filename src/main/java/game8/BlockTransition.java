package game8;

public final class BlockTransition
extends Actor {
    private byte state = 0;
    private ObjectList particles = new ObjectList();
    private ObjectList sparks = new ObjectList();
    private int delay = 0;
    private int attackTimer = 0;
    private int extent;
    private Unit target;
    private boolean enabled = true;
    private int[] offsets;
    private int[][] trails;
    private long startTime;
    private int centerSize;
    private int[] colors;
    private int colorOffset = 0;
    /**
     * Maps an index to a step that rises by one every three entries, from 0 up to 4.
     */
    private int[] thresholds = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    private int throbFrame;
    private static int[][] palette;
    private int[] shades;
    private int colorIndex = 0;
    private int baseAngle;
    private int anchorY;

    static {
        Static.regClass(87);
        BlockTransition.cinitclone();
    }

    public static void cinitclone() {
        // Rows of three ARGB colours; each row ends in opaque white.
        palette = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    public BlockTransition(short type, byte state, int x, int y, int height, byte magnitude, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.exponent = magnitude;
        this.centerSize = height;
        // startTime is only recorded by constructors that take a height; the others leave it at 0.
        this.startTime = GameState.clock;
        this.owner = unit;
        // isAlive is set before applyState so the state setup sees a live actor.
        super.isAlive = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, byte magnitude, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.exponent = magnitude;
        this.owner = unit;
        super.isAlive = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, byte magnitude) {
        super.phase = 0;
        // This overload ignores its type, state and magnitude arguments: it always builds type 169
        // in state 0 with exponent 0, and sets no owner.
        super.typeId = 169;
        this.state = 0;
        super.x = x;
        super.y = y;
        super.exponent = 0;
        super.isAlive = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, int buddyIndex, int buddyKind, byte size, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.spriteIndex = buddyIndex;
        super.spriteVariant = buddyKind;
        super.exponent = size;
        this.owner = unit;
        super.isAlive = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, short size, byte wordness, byte magnitude, Unit unit, int height) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.exponent = magnitude;
        this.owner = unit;
        this.target = Unit.find((int) size, wordness);
        // If the referenced unit no longer exists the transition ends at once and skips
        // applyState, so isAlive is never set to 1 here.
        if (this.target == null) {
            this.finish();
            return;
        }
        this.centerSize = height;
        this.startTime = GameState.clock;
        // The sprite is copied from the target before initSprite so the effect draws with the
        // target's appearance.
        super.spriteIndex = this.target.spriteIndex;
        super.spriteVariant = this.target.spriteVariant;
        this.initSprite();
        super.isAlive = 1;
        this.applyState();
    }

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
                if (state > 0) {
                    sprite = new SpriteSheet(107, 50, 54, 38, 41);
                    GameScreen2.ackInput((short) 47, (byte) (state - 1), this.x, y, side, owner);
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
                if (state == 1 || state == 2 || state == 3) {
                    if (state == 2 || state == 3) {
                        sprite = new SpriteSheet(299, 26, 26, 2);
                    }
                    sprite2 = new SpriteSheet(27, 24, 24);
                    if (state == 3) {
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
                // particle, so whatever state the caller passed is discarded.
                state = (byte) (14 + (MathUtils.randomBelow(2) << 1));
                Particle p;
                (p = new Particle()).x = this.x;
                p.y = y;
                p.life = 6;
                // Sprite 14 is built without the two trailing sizes, while sprite 16 uses the
                // five-argument form.
                if (state == 14) {
                    p.sprite = new SpriteSheet(state, 55, 55);
                } else {
                    p.sprite = new SpriteSheet(state, 55, 55, 40, 40);
                }

                particles.add(p);
                layer = 2;
                frameCount = 6;
                GameScreen2.ackInput((short) 93, 0, this.x, y, side, owner);
                return;
            case 12:
                sprite = new SpriteSheet(36, 28, 28);
                if (state == 1) {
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
                if (state == 3 || state == 4 || state == 5) {
                    sprite2 = new SpriteSheet(69, 14, 48);
                    sprite3 = new SpriteSheet(27, 24, 32);
                    sprite = new SpriteSheet(275, 35, 25);
                    if (state == 4 || state == 5) {
                        sprite = new SpriteSheet(318, 35, 25);
                    }
                    if (state == 5) {
                        sprite2 = new SpriteSheet(410, 3);
                    }
                } else {
                    if (state == 1 || state == 2) {
                        sprite2 = new SpriteSheet(69, 14, 48);
                        if (state == 2) {
                            sprite3 = new SpriteSheet(27, 24, 32);
                        }
                    }
                    sprite = new SpriteSheet(44, 25, 15);
                }
                layer = 1;
                phase = 12;
                aimAt(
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
                // A negative state selects the taller sprite.
                if (state < 0) {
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
                // For this state the lifetime comes straight from state, so state must be a positive
                // frame count.
                frameCount = state;
                flipped = -1;
                return;
            case 18:
                sprite = new SpriteSheet(33, 62, 42, 40, 27);
                frameCount = 10;
                layer = 2;
                super.heightOffset = -2;
                return;
            case 19:
                if (state == 0) {
                    sprite = new SpriteSheet(14, 55, 55);
                    sprite2 = new SpriteSheet(15, 55, 55, 40, 40);
                } else if (state == 1) {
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
                aimAt(dx, dy, null);
                return;
            case 24:
                configureFromTarget();
                return;
            case 25:
                if (state == 4) {
                    sprite = new SpriteSheet(281, 29, 50);
                } else {
                    sprite = new SpriteSheet(68, 28, 44);
                    if (state == 1 || state == 2 || state == 3) {
                        sprite2 = new SpriteSheet(69, 14, 48);
                        if (state == 2 || state == 3) {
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
                if (state == 3) {
                    frameCount = 4;
                }
                return;
            case 26:
                if (state == 2) {
                    sprite = new SpriteSheet(278, 70, 70);
                } else if (state == 3) {
                    sprite = new SpriteSheet(279, 70, 70);
                } else if (state == 4) {
                    sprite = new SpriteSheet(420, 70, 70);
                } else {
                    sprite = new SpriteSheet(70, 52, 60, 36, 41);
                }
                layer = 1;
                frameCount = 6;
                // The offsets table replaces sequential playback: with five entries, frame 0 is
                // shown at the start, the middle and the end.
                offsets = new int[]{0, 1, 2, 0, 3};
                if (state == 1) {
                    frameCount = 4;
                    offsets = new int[]{0, 2, 0};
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
                aimAt(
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
                colorIndex = state;
                // The ring origin is kept at 1000 times pixel scale, for example x = 12 is stored
                // as 12000. States 85, 144 and 145 use the same scale.
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                frameCount = MathUtils.randomRange(4, 6);
                phase = 5;
                baseAngle = 10;
                anchorY = 20;
                colorOffset = 4;
                spawnShards(phase, baseAngle, anchorY, 0, colorOffset);
                return;
            case 31:
                layRain();
                return;
            case 32:
                layBolt();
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
                if (state == 1) {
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
                if (state == 1) {
                    sprite2 = new SpriteSheet(103, 35, 19, 35, 19);
                    sprite3 = new SpriteSheet(18, 20, 21);
                } else {
                    sprite2 = new SpriteSheet(102, 35, 19);
                }
                return;
            case 38:
                frameCount = 5;
                if (state == 1) {
                    sprite = new SpriteSheet(104, 30, 30);
                } else if (state == 2) {
                    sprite = new SpriteSheet(243, 36, 36);
                } else if (state == 3) {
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
                if (state == 3) {
                    sprite = new SpriteSheet(25, 80, 40);
                } else if (state == 2) {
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
                if (state == 2) {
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
                layStripes();
                return;
            case 47:
                spawnRing();
                return;
            case 48:
                layRingBurst();
                return;
            case 49:
                showSparkle();
                return;
            case 50:
                laySpray();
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
                layHalo();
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
                layRibbons();
                return;
            case 60:
                layStars2();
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
                if (state <= 2) {
                    colorVariant = MathUtils.randomBelow(3);
                } else {
                    colorVariant = state;
                }
                sprite = new SpriteSheet(245, 25, 21, 3);
                frameCount = MathUtils.randomRange(30, 50);
                return;
            case 64:
                if (state == 1) {
                    sprite = new SpriteSheet(279, 70, 70);
                } else if (state == 2) {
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
                spawnRain(2);
                timeoutMs = 3000;
                return;
            case 70:
                frameCount = 40;
                spawnRain(5);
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
                // With a step of 2, a gap of 41 pixels gives 41 / 2 + 1 = 21 offsets.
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
                aimAt(
                        targetX - this.x,
                        this.targetY - y,
                        null);
                return;
            case 76:
                launchWave();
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
                aimAt(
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
                if (state % 2 == 1) {
                    super.heightOffset = -2;
                }
                frameCount = 18;
                colorVariant = state;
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
                layArcsLeft();
                return;
            case 84:
                layShards();
                return;
            case 85:
                colorIndex = state;
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                frameCount = MathUtils.randomRange(4, 6);
                phase = 5;
                baseAngle = 10;
                anchorY = 20;
                colorOffset = 4;
                spawnShards(phase, baseAngle, anchorY, 10, colorOffset);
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
                offsets = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
                frameCount = offsets.length;
                GameScreen2.ackInput((short) 17, MathUtils.randomRange(20, 30), this.x, y, side, owner);
                return;
            case 89:
                sprite = new SpriteSheet(34, 62, 64, 45, 46);
                frameCount = 6;
                layer = 2;
                return;
            case 90:
                if (state == 1) {
                    sprite = new SpriteSheet(195, 40, 27, 40, 27);
                } else {
                    sprite = new SpriteSheet(26, 40, 20);
                }
                layer = 2;
                frameCount = 4;
                return;
            case 91:
                frameCount = 4;
                offsets = new int[]{4, 3, 2, 0};
                sprite = new SpriteSheet(121, 32, 32);
                return;
            case 92:
                frameCount = 4;
                offsets = new int[]{4, 4, 5, 5};
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                return;
            case 93:
                muzzleFlash();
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
                spawnFireball();
                return;
            case 97:
                sparkle();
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
                trackOwner();
                return;
            case 102:
                loadMotes();
                return;
            case 103:
                layVolley();
                return;
            case 104:
                drawDiagonals();
                return;
            case 105:
                layBursts();
                return;
            case 106:
                frameCount = 10;
                sprite = new SpriteSheet(101, 40, 47);
                return;
            case 107:
                layRibbons();
                return;
            case 108:
                // While the game is active, the effect is marked finished straight away, yet its
                // setup below still runs.
                if (GameState.isActive()) {
                    finished = true;
                }
                layMix();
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
                layRibbons();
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
                if (state == 2) {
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
                if (state == 1) {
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
                layFlames();
                return;
            case 120:
                layRings();
                return;
            case 121:
                offsets = new int[]{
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
                if (state > 3) {
                    state = 3;
                }
                return;
            case 124:
                sprite = new SpriteSheet(246, 49, 21, 4);
                offsets = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
                frameCount = offsets.length;
                flipped = -1;
                return;
            case 125:
                offsets = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
                frameCount = offsets.length;
                sprite = new SpriteSheet(294, 57, 57, 3);
                return;
            case 126:
                layBubbles();
                return;
            case 127:
                layStars();
                return;
            case 128:
                fireBlocks();
                return;
            case 129:
                return;
            case 130:
                layWave();
                return;
            case 131:
                sprite = new SpriteSheet(306, 38, 22, 3);
                return;
            case 132:
                sprite = new SpriteSheet(309, 78, 70, 4);
                if (state == 0) {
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
                if (state == 1) {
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
                // There is one row per frame, and each row lists the sprite offsets drawn on that
                // tick. An empty row draws nothing, and frameCount follows the row count.
                trails = new int[][]{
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
                frameCount = trails.length;
                return;
            case 137:
                layColumns();
                return;
            case 138:
                frameCount = 5;
                sprite = new SpriteSheet(243, 36, 36, 4);
                return;
            case 139:
                if (state == 1) {
                    sprite = new SpriteSheet(407, 52, 199, 1);
                } else {
                    sprite = new SpriteSheet(327, 38, 198, 1);
                }
                if (state == 1) {
                    // A -1 entry marks a frame where nothing is drawn.
                    offsets = new int[]{0, 0, -1, 1, -1, 0, 0, -1, 1, 1};
                } else {
                    offsets = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
                }
                frameCount = offsets.length;
                return;
            case 140:
            case 167:
                launchArc();
                return;
            case 141:
                paramIndex = state;
                sprite = new SpriteSheet(335, 80, 80, (byte) 2, paramIndex);
                frameCount = 8;
                layer = 2;
                return;
            case 142:
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                if (state == 1) {
                    offsets = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
                } else {
                    offsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
                }
                frameCount = offsets.length;
                GameScreen2.ackInput((short) 17, MathUtils.randomRange(20, 30), this.x, y, side, owner);
                return;
            case 143:
                // Only modes 0 to 11 map to sprites 338 to 349. Any other state ends the effect at
                // once.
                if (state >= 0
                        && state
                        <= 0x0B) {
                    sprite = new SpriteSheet(338 + state, 1);
                    frameCount = 30;
                    super.heightOffset = -9 + MathUtils.randomNonZero(3);
                } else {
                    finished = true;
                }
                return;
            case 144:
                colorIndex = state;
                flipped = -1;
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                frameCount = MathUtils.randomRange(4, 6);
                phase = 7;
                baseAngle = 15;
                anchorY = 20;
                colorOffset = 8;
                spawnShards(phase, baseAngle, anchorY, 0, colorOffset);
                return;
            case 145:
                colorIndex = state;
                flipped = -1;
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                frameCount = MathUtils.randomRange(4, 6);
                phase = 5;
                baseAngle = 10;
                anchorY = 15;
                colorOffset = 4;
                spawnShards(phase, baseAngle, anchorY, 0, colorOffset);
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
                offsets =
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
                layDebris();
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
                launchChain();
                return;
            case 169:
                launchSmallArc();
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

    private void setupIntro() {
        GameScreen2.resetWorld();
        ItemStack lis = new ItemStack((short) 9999, (short) 265);
        target.team = 2;
        target.brain = new Animator(lis, target, null);
        if (target == GameScreen2.game) {
            Session.active = false;
        }
        spriteRenderer = new SpriteSheet(396, 20, 20);
        tileRenderer = new SpriteSheet(393, 110, 110);
        difficulty = new SpriteSheet(394, 126, 41);
        glow = new SpriteSheet(395, 69, 32);
        phase = GameState.phase;
        duration = 190;
        savedX = x;
        labelY = y + 24;
        x -= 30;
        y -= 60;
        state = -2;
        speed = 0;
        GameScreen2.spawnEffect((short) 163, 0, target.centerX, target.centerY, target.facing, target.mobility, (byte) 0, target);
    }

    private void setupShapes() {
        spriteRenderer = new SpriteSheet(388, 8, 7, 4);
        tileRenderer = new SpriteSheet(389, 11, 11, 2);
        variant = MathUtils.randomBelow(2);
        // Pattern rows differ in length; the row chosen below sets how long the effect runs, so a
        // new row also changes timing.
        trails = new int[][]{new int[]{1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}};
        x = target.centerX + MathUtils.randomNonZero(10);
        y = (target.centerY - (target.halfWidth / 2)) - MathUtils.randomBelow(10);
        state = -2;
        speed = MathUtils.randomNonZero(3);
        delay = -3 + MathUtils.randomBelow(6);
        // attackTimer holds a row index into trails, always below trails.length, so the lookups on the
        // next lines stay in bounds.
        attackTimer = MathUtils.randomBelow(trails.length);
        extent = trails[attackTimer].length;
        // Lifetime is 25 frames plus the row length, e.g. a 16-entry row gives 41.
        duration = 25 + trails[attackTimer].length;
        if (MathUtils.randomBelow(5) == 0) {
            spin = -1;
        }
    }

    private void spawnParticles() {
        spriteRenderer = new SpriteSheet(388, 8, 7, 4);
        for (int i = 0; i < 4; i++) {
            Particle cPart = new Particle();
            cPart.x = target.centerX + MathUtils.randomNonZero(5);
            // Particles stack in 10-pixel steps down the target, and the frame count shifts each
            // batch by 0, 3, 6, 9 or 12 pixels.
            cPart.y = ((target.centerY - target.halfWidth) + 3) + (i * 10) + MathUtils.randomNonZero(3) + ((GameState.frame % 5) * 3);
            cPart.vx = -(2 + MathUtils.randomBelow(2));
            cPart.angle = 0;
            // The default is leftward motion; a target with sideFlag 0 gets rightward motion and
            // angle 2 instead.
            if (target.sideFlag == 0) {
                cPart.vx = 2 + MathUtils.randomBelow(2);
                cPart.angle = 2;
            }
            // Pre-advances each particle by four frames of its velocity, e.g. vx 3 moves it 12
            // pixels.
            cPart.x += cPart.vx << 2;
            if (MathUtils.randomBelow(4) == 0) {
                cPart.life = MathUtils.randomBelow(4);
            } else {
                cPart.life = 2 + MathUtils.randomBelow(2);
            }
            cPart.ttl = -1;
            this.particles.add(cPart);
        }
        duration = 17;
        if (MathUtils.randomBelow(5) != 0) {
            spin = -1;
        }
    }

    private void spawnRing() {
        shades = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        radius = 40;
        duration = 20;
        spin = -1;
        int rad = 0;
        // Five points 72 degrees apart close the full circle, starting at 270.
        for (int i = 0; i < 5; i++) {
            Particle cPart = new Particle();
            cPart.angle = 270 + rad;
            // cos and sin are scaled by 1000, so dividing brings the offset back to pixels on a
            // radius of 40.
            cPart.x = this.x + (((MathUtils.cos(MathUtils.normalizeAngle(cPart.angle)) * radius) / 1000));
            cPart.y = y + (((MathUtils.sin(MathUtils.normalizeAngle(cPart.angle)) * radius) / 1000));
            this.particles.add(cPart);
            rad += 72;
        }
        if (kind == 155) {
            spriteRenderer = new SpriteSheet(220, 9, 9, 4);
        }
    }

    private void buildLayout() {
        dir = 1;
        if (side == 2) {
            dir = -1;
        }
        spriteRenderer = new SpriteSheet(274, 23, 74, 3);
        variant = 0;
        speed = dir * 12;
        savedX = x;
        // Starts 24 pixels behind savedX against the travel direction, so it sweeps in at 12 per
        // frame.
        x = savedX - (dir * 24);
        duration = 20;
        if (state == (byte) 1) {
            tileRenderer = new SpriteSheet(273, 24, 24, 4);
            variant = 1;
        }
        // The chosen weights table depends on variant, which state 1 sets to 1 just above.
        if (variant == 0) {
            this.weights = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            this.weights = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }
    }

	// Draws the effect according to its type.
	public final void draw(GfxContext c) {
		// Any exception thrown while drawing one effect is caught here and printed, so a bad frame
		// index or a missing sprite set stops only this effect's drawing for the current call.
		try
		{

			int i;
			Particle particle;
			int value;
			// Each effect type chooses its own sprite sets and its frame rule. Types that store
			// positions in fixed point divide by 100 or 1000 before drawing.
			switch(this.effectType) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 8:
			case 10:
			case 12:
			case 18:
			case 24:
			case 28:
			case 34:
			case 36:
			case 41:
			case 42:
			case 53:
			case 55:
			case 57:
			case 61:
			case 71:
			case 77:
			case 80:
			case 81:
			case 86:
			case 89:
			case 90:
			case 114:
			case 118:
			case 135:
			case 143:
			case 150:
			case 171:
				// The frame advances once every frameDivisor ticks and wraps around the sheet. For
				// example, frame 7 with divisor 2 on a 3-frame sheet gives 7/2 % 3 = 0.
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				break;
			case 2:
				if(this.frame < 4) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY - 5, 0, 3, c);
				}

				this.tiles.drawFrame(this.frame, this.posX, this.posY, 0, 33, c);
				break;
			case 6:
				if(this.state == 3) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						// Particle coordinates here are in hundredths of a pixel. For example, x =
						// 12345 is drawn at pixel 123.
						this.difficulty.drawFrameAlt(this.variant * this.sprites.columns + particle.timer % this.sprites.columns, particle.x / 100, particle.y / 100, 0, 3, c);
					}
				}

				// The row is chosen by variant and the column cycles within that row. With 4
				// columns, variant 1 and frame 6 at divisor 1 give cell 4 + 6 % 4 = 6.
				this.sprites.drawFrameAlt(this.variant * this.sprites.columns + this.frame / this.frameDivisor % this.sprites.columns, this.posX / 100, this.posY / 100, this.tint, 3, c);
				if(this.tiles != null) {
					// A random frame on each draw gives this layer a flicker.
					this.tiles.drawFrame(MathUtils.randomBelow(this.tiles.frameCount), this.posX / 100, this.posY / 100, this.tint, 3, c);
				}
				break;
			case 7:
				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bullet = (Bullet)this.particles.get(i);
					// Each bullet is drawn as a ring of its own kind at its own position.
					this.spawnRing(c, this.sprites, bullet.kind, bullet.x, bullet.y);
				}
				break;
			case 9:
			case 45:
			case 52:
			case 58:
			case 65:
			case 68:
			case 170:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 33, c);
				break;
			case 11:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					particle.renderer.drawFrame(particle.timer / this.frameDivisor % particle.renderer.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 13:
				if(this.tiles != null) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						this.tiles.drawFrame(particle.timer % this.tiles.frameCount, particle.x, particle.y, this.tint, 3, c);
					}
				}

				if(this.frame <= this.totalFrames) {
					// The delay shifts the starting frame of the cycle, so effects with different
					// delays are out of step.
					this.sprites.drawFrame((this.frame / this.frameDivisor + this.delay) % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
					if(this.difficulty != null) {
						this.difficulty.drawFrame(this.frame % this.difficulty.frameCount, this.posX, this.posY, this.tint, 3, c);
					}
				}
				break;
			case 14:
				if(this.frame < 4) {
					this.sprites.drawFrame(this.frame / this.frameDivisor, this.posX, this.posY, 0, 33, c);
				}
				break;
			case 16:
				// The absolute value of state picks the column, so negative and positive modes
				// share offsets.
				this.sprites.drawFrameAlt(this.variant * this.sprites.columns + MathUtils.abs(this.state), this.posX, this.posY, this.tint, 3, c);
				break;
			case 17:
				value = this.frame;
				if(this.frame >= this.totalFrames) {
					// After totalFrames the frame index steps back down by one every 3 ticks. With
					// totalFrames 10, offsets 10, 13 and 16 give 2, 1 and 0. Before that point the
					// index is clamped to 2.
					value = 2 - (this.frame - this.totalFrames) / 3;
				} else if(value > 2) {
					value = 2;
				}

				this.sprites.drawFrame(value, this.posX, this.posY, 0, 3, c);
				break;
			case 19:
				if(this.frame < 6) {
					this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				}

				if(this.frame > 1) {
					this.tiles.drawFrame((this.frame - 2 / this.frameDivisor) % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 20:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.delay, 3, c);
				break;
			case 21:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}

				if(this.frame < 6) {
					this.tiles.drawFrame(this.frame / this.frameDivisor % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 22:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrame(particle.timer / this.frameDivisor % this.tiles.frameCount, particle.x, particle.y, this.tint, 3, c);
				}

				if(this.enabled) {
					this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 23:
				if(this.frame < 6) {
					this.difficulty.drawFrame((this.frame / this.frameDivisor + this.delay) % this.difficulty.frameCount, this.anchorX, this.anchorY, this.tint, 3, c);
				}

				if(this.frame <= this.totalFrames) {
					this.sprites.drawFrame((this.frame / this.frameDivisor + this.delay) % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrame(particle.timer / this.frameDivisor % this.tiles.frameCount, particle.x, particle.y, this.tint, 3, c);
				}
				break;
			case 25:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				// Only modes 1 to 3 add the tile layer. Mode 2 also draws the particles. The
				// return has the same effect as the break.
				if(this.state == 1 || this.state == 2 || this.state == 3) {
					if(this.frame < 4) {
						this.tiles.drawFrame(this.frame % this.tiles.frameCount, this.anchorX, this.posY, this.tint, 3, c);
					}

					if(this.state == 2) {
						for(i = 0; i < this.particles.size(); ++i) {
							particle = (Particle)this.particles.get(i);
							this.difficulty.drawFrame(particle.timer % this.difficulty.frameCount, particle.x, particle.y, this.tint, 3, c);
						}

						return;
					}
				}
				break;
			case 26:
				if(this.frame < this.offsets.length) {
					// The current and previous entries of the frame script are drawn together,
					// with the previous one at the opposite tint (0 becomes 2, anything else
					// becomes 0). The second guard lets the last entry finish one tick after the
					// script ends.
					this.sprites.drawFrame(this.offsets[this.frame], this.posX, this.posY, this.tint, 33, c);
				}

				if(this.frame > 0 && this.frame < this.offsets.length + 1) {
					this.sprites.drawFrame(this.offsets[this.frame - 1], this.posX, this.posY, this.tint == 0?2:0, 33, c);
				}
				break;
			case 27:
				if(this.frame <= this.totalFrames) {
					// The frame advances every 2 ticks and stops at state, so state sets the last
					// frame reached.
					if((value = this.frame / 2) > this.state) {
						value = this.state;
					}

					this.sprites.drawFrame(value, this.posX, this.posY, this.tint, 3, c);
				}

				if(this.state == 2) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						this.tiles.drawFrame(particle.timer % this.tiles.frameCount, particle.x, particle.y, this.tint, 3, c);
					}

					return;
				}
				break;
			case 29:
				// The opening burst is drawn at the anchor and uses only the first 4 ticks. The
				// main tile is drawn at pos between tick 2 and totalFrames.
				if(this.frame >= 0 && this.frame < 4) {
					this.sprites.drawFrame(this.frame / 2, this.anchorX, this.anchorY, this.tint, 3, c);
				}

				if(this.frame < this.totalFrames && this.frame > 1) {
					this.tiles.drawFrame(0, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.difficulty.drawFrame(particle.timer % this.difficulty.frameCount, particle.x, particle.y, this.tint, 3, c);
				}

				// This return leaves draw in the same way a break would.
				return;
			case 30:
				for(i = 0; i < this.particles.size(); ++i) {
					Beam beam = (Beam)this.particles.get(i);
					// Beam slots can be null. Those slots are skipped and their index still
					// counts.
					if(beam == null) {
						continue;
					}

					value = 0;
					// Each pair of beams shares one color, so beams 0 and 1 use shades[0] and
					// beams 2 and 3 use shades[1]. Beams past the table are drawn in color 0.
					if(i / 2 < this.shades.length) {
						value = this.shades[i / 2];
					}

					c.setColor(value);
					// Beam endpoints are in thousandths of a pixel. A thick beam gets a second
					// line one pixel to the right.
					c.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
					if(beam.thick) {
						c.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
					}
				}
				break;
			case 31:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.kind == 1) {
						this.sprites.drawFrameAlt(particle.timer / 2 % this.sprites.frameCount, particle.x, particle.y, 0, 33, c);
					} else if(particle.kind == 0) {
						this.tiles.drawFrameAlt((particle.index + particle.timer / 2) % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 32:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// This guard avoids a modulo by zero on an empty sheet. The offsets count down
					// from frameCount, so this sequence plays in reverse order.
					if(this.sprites.frameCount != 0) {
						if(particle.kind == 1) {
							this.sprites.drawFrameAlt(this.sprites.frameCount - particle.timer / 2 % this.sprites.frameCount, particle.x, particle.y, 0, 33, c);
						} else if(particle.kind == 0) {
							this.tiles.drawFrameAlt((particle.index + particle.timer / 2) % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
						}
					}
				}
				break;
			case 35:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				break;
			case 37:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.difficulty.drawFrame(particle.timer % this.difficulty.frameCount, particle.x, particle.y, this.tint, 3, c);
				}

				if(this.frame >= 0 && this.frame < 6) {
					this.sprites.drawFrame(this.frame / 2, this.anchorX, this.anchorY, this.tint, 3, c);
				}

				if(this.frame < this.totalFrames && this.frame > 1) {
					if((value = this.frame / 2) > 2) {
						value = 2;
					}

					this.tiles.drawFrame(value, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 38:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.timer % this.sprites.frameCount, particle.x, particle.y, this.tint, 3, c);
				}
				break;
			case 39:
				// After the first three ticks the sprite alternates at random between offsets 2 and
				// 3.
				if((value = this.frame) > 2) {
					value = 2 + MathUtils.randomBelow(2);
				}

				this.sprites.drawFrame(value, this.posX, this.posY, this.tint, 3, c);
				break;
			case 40:
				if(this.frame % 2 == 0) {
					this.tiles.drawFrame(0, this.posX, this.posY + 12, this.tint, 3, c);
				}

				this.sprites.drawFrame(3, this.posX, this.posY, this.tint, 3, c);
				if(this.frame % 2 == 0) {
					if(this.state != 1 && this.state != 2) {
						this.difficulty.drawFrameAlt(0, this.posX, this.posY + 12 + this.frame * 14, this.tint, 33, c);
					} else {
						this.difficulty.drawFrameAlt(0, this.posX - 12, this.posY + 12 + this.frame * 14, this.tint, 33, c);
						if(this.state == 2) {
							this.difficulty.drawFrameAlt(1, this.posX + 12, this.posY + 12 + this.frame * 14, this.tint, 33, c);
						} else {
							this.difficulty.drawFrameAlt(0, this.posX + 12, this.posY + 12 + this.frame * 14, this.tint, 33, c);
						}

						return;
					}
				}
				break;
			case 46:
			case 159:
				// The sprite blinks during the first 6 ticks, hidden on every third tick, and
				// stays visible after that. The tile frame goes 0 for ticks 2 to 4 and 1 for ticks
				// 5 to 7.
				if(this.frame % 3 <= 1 || this.frame >= 6) {
					this.sprites.drawFrame(0, this.posX, this.posY, this.tint, 33, c);
				}

				if(this.frame >= 2 && this.frame <= 7) {
					this.tiles.drawFrame((this.frame - 2) / 3, this.posX, this.posY + 5, this.tint, 33, c);
				}
				break;
			case 47:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.timer / this.frameDivisor % this.sprites.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 48:
			case 50:
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particles with index 0 or 1 use tiles. Other particles use the difficulty
					// sheet, but the frame is still wrapped by the tile count.
					if(particle.index < 2) {
						this.tiles.drawFrame(particle.timer / 2 % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.difficulty.drawFrame(particle.timer / 2 % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 49:
				this.spawnRing(c, this.sprites, this.pose, this.posX, this.posY);
				break;
			case 51:
				if(this.frame < this.totalFrames) {
					this.tiles.drawFrame(this.frame % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
					if(this.sprites != null) {
						this.sprites.drawFrame(MathUtils.randomBelow(this.sprites.frameCount), this.posX, this.posY, this.tint, 3, c);
					}
				}
				break;
			case 54:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Modes 1, 3, 10, 11 and 12 hold frame 3. Modes 4 to 7 use the pose row, state
					// 8 alternates rows 2 and 3 by particle, and state 9 alternates the pose row
					// and the next row.
					if(this.state != 1 && this.state != 3 && this.state != 10 && this.state != 11 && this.state != 12) {
						if(this.state >= 4 && this.state <= 7) {
							this.sprites.drawFrameAlt(this.pose * this.sprites.columns + particle.timer % this.sprites.columns, particle.x, particle.y, this.tint, 3, c);
						} else if(this.state == 8) {
							this.sprites.drawFrameAlt((2 + i % 2) * this.sprites.columns + particle.timer % this.sprites.columns, particle.x, particle.y, this.tint, 3, c);
						} else if(this.state == 9) {
							this.sprites.drawFrameAlt((this.pose + i % 2) * this.sprites.columns + particle.timer % this.sprites.columns, particle.x, particle.y, this.tint, 3, c);
						} else {
							this.sprites.drawFrame(particle.timer % this.sprites.frameCount, particle.x, particle.y, this.tint, 3, c);
						}
					} else {
						this.sprites.drawFrame(3, particle.x, particle.y, this.tint, 3, c);
					}
				}

				if(this.tiles != null) {
					for(i = 0; i < this.sparks.size(); ++i) {
						particle = (Particle)this.sparks.get(i);
						this.tiles.drawFrame(particle.timer / 2 % this.tiles.frameCount, particle.x, particle.y, this.tint, 33, c);
					}
				}
				break;
			case 56:
				if(this.frame < 3) {
					// For the first 3 ticks the sprite sits at (span, offset) and plays forward.
					// After that it plays back from frame 2 at pos, so frame 3 gives frame 2 and
					// frame 5 gives frame 0.
					this.sprites.drawFrame(this.frame, this.span, this.offset, this.tint, 33, c);
				} else {
					this.sprites.drawFrame(5 - this.frame, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 59:
			case 107:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 60:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}

				if(this.state == 2) {
					// Mode 2 lets the tile animation run as long as the sheet has offsets. Other
					// modes cut it after 6 ticks.
					if(this.frame < this.tiles.frameCount) {
						this.tiles.drawFrame(this.frame / this.frameDivisor % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
					}
					break;
				}

				if(this.frame < 6) {
					this.tiles.drawFrame(this.frame / this.frameDivisor % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 62:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					value = particle.index;
					// During the last 3 ticks each particle switches to the frame 3 entries later.
					if(this.frame > this.totalFrames - 4) {
						value = particle.index + 3;
					}

					this.sprites.drawFrame(value, particle.x, particle.y, this.tint, 3, c);
				}
				break;
			case 63:
				this.drawShadow(c);
				break;
			case 64:
				this.sprites.drawFrame(this.frame / this.frameDivisor, this.posX, this.posY, 0, 3, c);
				this.sprites.drawFrame(this.frame / this.frameDivisor, this.posX, this.posY, 2, 3, c);
				break;
			case 66:
				value = 0;
				if(this.frame < 2) {
					value = 1;
				} else if(this.frame > this.totalFrames - 4) {
					// The first 2 ticks use frame 1. The closing ticks step toward 2: with
					// totalFrames 20, frame 17 gives 2 - 1 = 1 and frame 19 gives 2. Each state
					// owns a block of 3 offsets.
					value = 2 - (this.totalFrames - this.frame) / 2;
				}

				this.sprites.drawFrameAlt(this.state * 3 + value, this.posX, this.posY, this.tint, 3, c);
				break;
			case 69:
			case 70:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// These particles follow the target unit. Only their y offset is their own.
					this.sprites.drawFrame(particle.index, this.target.posX, this.target.posY + particle.y, this.tint, 33, c);
				}
				break;
			case 72:
				this.sprites.drawFrame(MathUtils.abs(this.state), this.posX, this.posY, this.tint, 3, c);
				break;
			case 73:
				c.setColor(0);
				c.drawLine(this.posX, this.posY, this.span, this.offset);
				break;
			case 74:
				c.setColor(-1);
				c.drawLine(this.posX, this.posY, this.span, this.offset);
				break;
			case 75:
			case 78:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.index == 0) {
						this.tiles.drawFrame(particle.timer % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.difficulty.drawFrame(particle.timer % this.difficulty.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}

				// The blinking sprite stays up for 10 ticks past totalFrames so the particles can
				// finish.
				if(this.frame < this.totalFrames + 10) {
					this.sprites.drawFrame(this.frame / 2 % 2, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 76:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.index == 0) {
						this.sprites.drawFrame(particle.timer % this.sprites.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.tiles.drawFrame(particle.timer % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 79:
				// The sprite blinks on odd ticks until tick 6 and stays solid after that.
				if(this.frame > 6 || this.frame % 2 == 0) {
					this.sprites.drawFrame(this.pose, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 82:
				this.tiles.drawFrame((this.frame / this.frameDivisor + 3) % this.tiles.frameCount, this.posX, this.posY, this.tint, 33, c);
				if(this.frame < 4) {
					this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 83:
				if(this.frame < 6) {
					this.tiles.drawFrame(this.frame, this.target.posX, this.target.posY - this.target.size / 2, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, this.target.posX, this.target.posY + particle.y, this.tint, 33, c);
				}
				break;
			case 84:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, particle.kind, 3, c);
				}
				break;
			case 85:
				for(i = 0; i < this.particles.size(); ++i) {
					Beam beam = (Beam)this.particles.get(i);
					if(beam == null) {
						continue;
					}

					if(beam.tier < 4) {
						this.sprites.drawFrame(beam.spriteIndex % this.sprites.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, c);
					} else if(beam.tier < 8) {
						this.tiles.drawFrame(beam.spriteIndex % this.tiles.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, c);
					} else {
						value = 0;
						if(i / 2 < this.shades.length) {
							value = this.shades[i / 2];
						}

						c.setColor(value);
						c.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
						if(beam.thick) {
							c.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
						}
					}
				}
				break;
			case 87:
				this.sprites.drawFrame(this.state * 3 + 2, this.posX / 100, this.posY / 100, this.tint, 3, c);
				break;
			case 88:
				if(this.frame < this.offsets.length && this.sprites.getImage() != null) {
					// This cuts one cell from a horizontal strip. The frame script entry times the
					// cell width gives the source x.
					c.drawRegion(this.sprites.getImage(), this.offsets[this.frame] * this.sprites.width, 0, this.sprites.width, this.sprites.height, 0, this.posX, this.posY, 33);
				}
				break;
			case 91:
			case 92:
				if(this.frame < this.offsets.length) {
					this.sprites.drawFrame(this.offsets[this.frame], this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 93:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 96:
				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bullet = (Bullet)this.particles.get(i);
					// All bullets share one 3-frame cycle that advances every 3 ticks.
					this.sprites.drawFrame(this.frame / 3 % 3, bullet.x, bullet.y, 0, 3, c);
				}
				break;
			case 97:
				if(this.frame % 2 == 1) {
					this.tiles.drawFrame(0, this.posX, this.posY, this.tint, 33, c);
				} else {
					this.sprites.drawFrame(0, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 98:
				if(this.frame < 12) {
					this.sprites.drawFrameAlt(this.frame / 3, this.posX, this.posY, 0, 33, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrame(particle.timer % 5, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 99:
				// The two layers stay in lockstep and advance every 2 ticks for 8 ticks.
				if(this.frame < 8) {
					this.tiles.drawFrameAlt(this.frame / 2, this.posX, this.posY, 0, 33, c);
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, 0, 33, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.difficulty.drawFrame(particle.timer % 5, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 101:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(this.target != null) {
						this.sprites.drawFrame(particle.timer, this.target.posX + particle.x, this.target.posY + particle.y, 0, 3, c);
					}
				}
				break;
			case 102:
				// The tiles run an intro of offsets 0 to 2 until tick 26, then loop offsets 3 and 4.
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2 % this.sprites.frameCount, this.posX, this.posY, 0, 3, c);
				} else if(this.frame < 26) {
					this.tiles.drawFrame(this.frame / 2 % 3, this.posX, this.posY, 0, 3, c);
				} else {
					this.tiles.drawFrame(3 + this.frame / 2 % 2, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 103:
				if(this.frame < this.offsets.length && this.frame >= 0) {
					this.sprites.drawFrame(this.offsets[this.frame], this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 104:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particle x is relative to the screen, so these stay fixed on screen while
					// the view scrolls.
					this.sprites.drawFrame(particle.timer, GameScreen.currentScreen.x + particle.x, particle.y, 0, 3, c);
				}
				break;
			case 105:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, GameScreen.currentScreen.x + particle.x, particle.y, 0, 3, c);
				}
				break;
			case 106:
				this.sprites.drawFrame(this.frame / 2 % this.sprites.frameCount, this.posX, this.posY, 0, 33, c);
				break;
			case 108:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.kind != 0) {
						// Each state owns 4 consecutive cells (state << 2 is state * 4). Particle
						// kind chooses the sheet.
						this.tiles.drawFrameAlt(particle.index + (this.state << 2), particle.x, particle.y, 0, 3, c);
					} else {
						this.sprites.drawFrameAlt(particle.index + (this.state << 2), particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 109:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 0, c);
				break;
			case 110:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.mode == 1) {
						this.tiles.drawFrameAlt(this.state * 3 + particle.index, particle.x, particle.y, 0, 3, c);
					} else {
						this.sprites.drawFrameAlt((this.state << 2) + particle.index, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 111:
				// Five copies are stacked upward one sprite height apart, each flipped at random
				// with tint 0 or 2.
				for(i = 0; i < 5; ++i) {
					this.sprites.drawFrame(0, this.posX, this.posY - i * this.sprites.height + 5, MathUtils.randomBelow(2) << 1, 33, c);
				}

				this.difficulty.drawFrame(this.frame / 2 % this.difficulty.frameCount, this.posX, this.posY + 9, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrameAlt(particle.index, this.posX + particle.x, this.posY + particle.y, this.tint, 33, c);
				}
				break;
			case 112:
				this.sprites.drawFrameAlt((this.state << 2) + this.pose, this.posX, this.posY, this.tint, 3, c);
				break;
			case 113:
				// The loop walks backwards so earlier particles end up on top. Coordinates are in
				// thousandths of a pixel, and the index picks the row.
				for(i = this.particles.size() - 1; i >= 0; --i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrameAlt(particle.index * this.tiles.columns + particle.timer / 3 % this.tiles.columns, particle.x / 1000, particle.y / 1000, 0, 33, c);
				}

				if(this.frame / 3 < this.sprites.frameCount) {
					this.sprites.drawFrame(this.frame / 3, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 115:
				this.tiles.drawFrame(0, this.posX, this.posY, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 116:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.timer % this.sprites.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 117:
				// Only the last two ticks count down to frame 1 and then 0. Every other tick shows
				// frame 0.
				if(this.frame > this.totalFrames - 2 && this.frame <= this.totalFrames) {
					this.sprites.drawFrame(this.totalFrames - this.frame, this.posX, this.posY, 0, 3, c);
				} else {
					this.sprites.drawFrame(0, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 119:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// A particle whose timer runs past the script is no longer drawn.
					if(particle.timer < this.offsets.length) {
						this.sprites.drawFrameAlt(this.offsets[particle.timer], particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 120:
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.index < 2) {
						this.tiles.drawFrameAlt(particle.variant * this.tiles.columns + particle.timer / 2 % this.tiles.columns, particle.x, particle.y, 0, 3, c);
					} else {
						this.difficulty.drawFrameAlt(particle.variant * this.difficulty.columns + particle.timer / 2 % this.difficulty.columns, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 121:
				// The color entry advances every 2 ticks and holds at the last entry. After tick
				// 10 the full-screen fill flashes on even ticks only.
				this.pose = this.frame / 2;
				if(this.pose >= this.offsets.length) {
					this.pose = this.offsets.length - 1;
				}

				if(this.frame < 10 || this.frame % 2 == 0) {
					c.setColor(this.offsets[this.pose]);
					c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
				}
				break;
			case 122:
				this.sprites.drawFrameAlt(this.frame / this.frameDivisor, this.posX, this.posY, this.tint, 3, c);
				break;
			case 123:
				this.sprites.drawFrameAlt(this.state * this.sprites.columns + this.frame / this.frameDivisor, this.posX, this.posY, this.tint, 3, c);
				break;
			case 124:
				// Script value 5 stands for a split image. The same sheet region is drawn twice,
				// 15 pixels to either side.
				if(this.offsets[this.frame] == 5) {
					if(this.sprites.getImage() != null) {
						c.drawRegion(this.sprites.getImage(), 0, 0, 30, 21, 0, this.posX - 15, this.posY, 3);
						c.drawRegion(this.sprites.getImage(), 19, 0, 30, 21, 0, this.posX + 15, this.posY, 3);
					}
				} else {
					this.sprites.drawFrameAlt(this.offsets[this.frame], this.posX, this.posY, 0, 3, c);
				}
				break;
			case 125:
				value = this.posX;
				// The sprite shakes sideways during ticks 0 to 2 and 11 to 13.
				if(this.frame < 3 || this.frame > 10 && this.frame < 14) {
					value = this.posX + MathUtils.randomNonZero(3);
				}

				this.sprites.drawFrameAlt(this.offsets[this.frame], value, this.posY, 0, 33, c);
				break;
			case 126:
				// Stages 0 and 3 show the even frame of the state pair. Other stages show the odd
				// frame.
				if(this.stage == 0 || this.stage == 3) {
					this.sprites.drawFrame(this.state << 1, this.posX / 100, this.posY / 100, this.tint, 3, c);
				} else {
					this.sprites.drawFrame((this.state << 1) + 1, this.posX / 100, this.posY / 100, this.tint, 3, c);
				}

				if(this.pose == 1) {
					this.tiles.drawFrame(this.pose / 2 % this.tiles.frameCount, this.anchorX, this.anchorY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bc = (Bullet)this.particles.get(i);
					if(bc.kind == 0) {
						this.tiles.drawFrame(bc.timer / 2 % this.tiles.frameCount, bc.x, bc.y, this.tint, 3, c);
					}

					if(bc.kind == 1) {
						this.difficulty.drawFrame(0, bc.x, bc.y, this.tint, 3, c);
					}
				}
				break;
			case 127:
				value = this.posY;
				// The offset table lifts the sprite while it lasts. Modes whose last digit is
				// above 3 also alternate two offsets every 3 ticks.
				if(this.frame < this.colors.length) {
					value = this.posY - this.colors[this.frame];
				}

				if(this.state % 10 > 3) {
					this.sprites.drawFrameAlt((this.pose << 1) + this.frame / 3 % 2, this.posX, value, 0, 3, c);
				} else {
					this.sprites.drawFrameAlt(this.pose << 1, this.posX, value, 0, 3, c);
				}
				break;
			case 128:
				this.sprites.drawFrame(this.state << 1, this.posX / 100, this.posY / 100, this.tint, 3, c);
				break;
			case 130:
				if(this.target != null) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						this.sprites.drawFrameAlt(particle.index, this.target.posX + particle.x, this.target.posY + particle.y, 0, 33, c);
					}
				}
				break;
			case 131:
				if(this.target != null) {
					this.sprites.drawFrameAlt(3 + this.frame / 2 % this.sprites.columns, this.target.posX, this.target.posY + 4, 0, 33, c);
				}
				break;
			case 132:
				if(this.state == 1) {
					this.sprites.drawFrameAlt(this.state * this.sprites.columns + MathUtils.randomBelow(3), this.posX, this.posY, 0, 3, c);
				} else {
					// Outside state 1 the column counts down from 3 as the frame grows. Mode 1
					// flickers among the first 3 columns.
					this.sprites.drawFrameAlt(this.state * this.sprites.columns + (3 - this.frame), this.posX, this.posY, 0, 3, c);
				}
				break;
			case 133:
				value = 1;
				// Frame 0 covers the first 2 and the last 2 ticks. Frame 1 covers the ticks in
				// between.
				if(this.frame < 2 || this.frame > this.totalFrames - 3) {
					value = 0;
				}

				this.sprites.drawFrame(value, this.posX, this.posY, 0, 3, c);
				break;
			case 134:
				if(this.frame >= 2 && this.frame <= this.totalFrames - 3) {
					this.sprites.drawFrame(1, this.posX, this.posY, 0, 3, c);
					this.tiles.drawFrameAlt(this.state * this.tiles.columns + MathUtils.randomBelow(3), this.posX - 38, this.posY - 40, 0, 0, c);
				} else {
					this.sprites.drawFrame(0, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 136:
				if(this.frame < this.trails.length) {
					// Each trails row lists the cells drawn on top of one another for that tick.
					for(i = 0; i < this.trails[this.frame].length; ++i) {
						this.sprites.drawFrameAlt(this.trails[this.frame][i], this.posX, this.posY, 0, 3, c);
					}
				}
				break;
			case 137:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.timer / 4 % this.sprites.frameCount, particle.x, particle.y, this.tint, 33, c);
				}
				break;
			case 138:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrameAlt((particle.index << 2) + particle.timer % this.sprites.frameCount, particle.x, particle.y, this.tint, 3, c);
				}
				break;
			case 139:
				if(this.offsets[this.frame] >= 0) {
					this.sprites.drawFrameAlt(this.offsets[this.frame], this.posX, this.posY, 0, 33, c);
				}
				break;
			case 140:
			case 167:
				// random start index so the particles are drawn in a shifted order
				value = MathUtils.randomBelow(2);

				// With a start shift of 1, the loop overflows to index 0 once instead of wrapping
				// fully. With 3 particles the order is 1, 2, 0 and the last particle is never
				// reached. If the shift is 0 the order is unchanged.
				for(i = 0; i < this.particles.size(); ++i) {
					int id = i + value;
					if(id >= this.particles.size()) {
						id = 0;
					}

					particle = (Particle)this.particles.get(id);
					if(particle.index == 1) {
						// In the last tick the pose settles on 3. Before that it flickers among 0
						// to 2. Type 167 skips index-1 particles and shifts the others 10 pixels
						// down and sideways by tint.
						if(this.frame > this.totalFrames - 2) {
							this.pose = 3;
						} else {
							this.pose = MathUtils.randomBelow(3);
						}

						if(this.effectType == 140) {
							this.sprites.drawFrameAlt(this.pose, particle.x, particle.y, 0, 33, c);
						}
					} else {
						if(this.frame > this.totalFrames - 2) {
							this.pose = 3;
						} else {
							this.pose = MathUtils.randomBelow(3);
						}

						int shiftX = 0;
						int shiftY = 0;
						if(this.effectType == 167) {
							if(this.tint == 0) {
								shiftX = 10;
							} else if(this.tint == 2) {
								shiftX = -10;
							}

							shiftY = 10;
						}

						this.tiles.drawFrameAlt(this.pose, particle.x + shiftX, particle.y + shiftY, 0, 33, c);
					}
				}
				break;
			case 141:
				// Phases 2 and 3 of the 4-step cycle use drawFrameAlt. Phases 0 and 1 use
				// drawFrameBack.
				if(this.frame / this.frameDivisor % 4 > 1) {
					this.sprites.drawFrameAlt(this.frame / this.frameDivisor % 4, this.posX, this.posY, this.tint, 33, c);
				} else {
					this.sprites.drawFrameBack(this.frame / this.frameDivisor % 4, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 142:
				if(this.frame < this.offsets.length && this.sprites.getImage() != null) {
					// Script value 4 draws only the bottom half of the cell.
					if(this.offsets[this.frame] == 4) {
						c.drawRegion(this.sprites.getImage(), this.offsets[this.frame] * this.sprites.width, this.sprites.height - this.sprites.height / 2, this.sprites.width, this.sprites.height / 2, 0, this.posX, this.posY, 33);
					} else {
						c.drawRegion(this.sprites.getImage(), this.offsets[this.frame] * this.sprites.width, 0, this.sprites.width, this.sprites.height, 0, this.posX, this.posY, 33);
					}
				}
				break;
			case 146:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(3 + particle.timer % 3, particle.x / 1000, particle.y / 1000, this.tint, 3, c);
				}
				break;
			case 147:
				this.drawGround(c);
				break;
			case 148:
				this.sprites.drawFrameAlt(0, this.posX, this.posY, 0, 3, c);
				break;
			case 149:
				this.sprites.drawFrameAlt(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 33, c);
				break;
			case 151:
				this.sprites.drawFrameAlt(this.state * this.sprites.columns + this.frame / this.frameDivisor % this.sprites.columns, this.posX, this.posY, this.tint, 3, c);
				break;
			case 152:
				// The script loops. Negative entries leave a blank tick.
				if(this.offsets[this.frame % this.offsets.length] >= 0) {
					this.sprites.drawFrame(this.offsets[this.frame % this.offsets.length], this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 153:
				this.sprites.drawFrame(this.pose, this.posX, this.posY, 0, 33, c);
				this.tiles.drawFrame(MathUtils.randomBelow(4), this.posX, this.posY - 4, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(MathUtils.randomBelow(2) == 0) {
						this.difficulty.drawFrameAlt(MathUtils.randomBelow(4) + (particle.index << 2), particle.x, particle.y, this.tint, 3, c);
					}
				}
				break;
			case 154:
				c.setColor(this.shades[this.frame % this.shades.length]);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					Particle nxt = null;
					// The last particle links back to the first, so the lines form a closed
					// outline.
					if(i < this.particles.size() - 1) {
						nxt = (Particle)this.particles.get(i + 1);
					} else {
						nxt = (Particle)this.particles.get(0);
					}

					c.drawLine(particle.x, particle.y, nxt.x, nxt.y);
				}
				break;
			case 155:
				c.setColor(this.shades[this.frame % this.shades.length]);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrameAlt(particle.timer % 9 + this.frame % this.sprites.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 156:
				this.sprites.drawFrame(GameState.phase, this.posX, this.posY + this.anchorY, this.tint, 33, c);
				break;
			case 157:
				if(this.frame >= 10) {
					this.sprites.drawFrameAlt(3 + (this.frame - 10) / 2, this.posX, this.posY, this.tint, 33, c);
				} else {
					this.sprites.drawFrameAlt(this.frame / 2 % 3, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 158:
				if(this.frame < 35) {
					this.tiles.drawFrame(0, this.anchorX - this.spacing * 3, this.anchorY + 12, this.tint, 33, c);
				}

				this.sprites.drawFrame(this.frame / 3 % this.sprites.frameCount, this.posX, this.posY + 5, this.tint, 33, c);
				if(this.frame < 30) {
					this.extraSprites.drawFrame(MathUtils.randomBelow(4), this.anchorX - this.spacing * 13, this.anchorY + 6 - this.frame / 8, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(MathUtils.randomBelow(2) == 0) {
						this.difficulty.drawFrameAlt(MathUtils.randomBelow(4) + (particle.index << 2), particle.x, particle.y, this.tint, 3, c);
					}
				}
				break;
			case 160:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(!particle.hidden) {
						this.sprites.drawFrameAlt(this.state * this.sprites.columns + particle.index, particle.x, particle.y, particle.kind, 3, c);
					}
				}
				break;
			case 161:
				// The delay brings the switch from sprite to trails forward. The trails row given by
				// attackTimer is indexed by ticks since the switch, and at most extent entries are
				// read.
				if(this.frame < 20 - this.delay) {
					this.sprites.drawFrameAlt(this.state * this.sprites.columns + this.pose, this.posX, this.posY, 0, 3, c);
				} else if(this.frame < 20 + this.extent - this.delay) {
					this.tiles.drawFrameAlt(this.state * this.tiles.columns + this.trails[this.attackTimer][this.frame - (20 - this.delay)], this.posX, this.posY, 0, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrameAlt(this.state * this.sprites.columns + particle.index, particle.x / 100, particle.y / 100, 0, 3, c);
				}
				break;
			case 162:
				if(this.frame > 115 && this.frame < 165) {
					this.sprites.drawFrame(this.frame / 3 % this.sprites.columns, this.posX / 100, this.posY / 100, this.tint, 3, c);
				}

				if(this.frame >= 20 && this.frame < 25) {
					if(this.tiles.getImage() != null) {
						// The revealed height grows 15 pixels per tick from 30, so tick 24 gives
						// 90, which matches the fixed height used from tick 25 on.
						c.drawRegion(this.tiles.getImage(), 0, 0, this.tiles.width, 30 + (this.frame - 20) * 15, 0, this.anchorX, this.anchorY, 33);
					}
				} else if(this.frame >= 25) {
					c.drawRegion(this.tiles.getImage(), 0, 0, this.tiles.width, 90, 0, this.anchorX, this.anchorY, 33);
				}

				this.difficulty.drawFrame(this.frame / 3 % this.difficulty.columns, this.anchorX, this.anchorY + 5, this.tint, 33, c);
				if(this.frame < 60) {
					this.extraSprites.drawFrame(0, this.posX + MathUtils.randomNonZero(2), this.posY, this.tint, 3, c);
				}
				break;
			case 163:
				this.sprites.drawFrame(this.frame / 3 % this.sprites.columns, this.anchorX, this.anchorY - 6, this.tint, 33, c);
				break;
			case 164:
				break;
			case 165:
				this.sprites.drawFrame(this.spriteIndex, this.anchor.posX, this.anchor.posY - this.anchor.size / 2, 0, 3, c);
				break;
			case 166:
				break;
			case 168:
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.index < 2) {
						this.tiles.drawFrameAlt(particle.variant * this.tiles.columns + particle.timer / 2 % this.tiles.columns, particle.x, particle.y, 0, 3, c);
					} else {
						this.difficulty.drawFrameAlt(particle.variant * this.difficulty.columns + particle.timer / 2 % this.difficulty.columns, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 169:
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 172:
				this.sprites.drawFrameAlt(this.frame / 3, this.posX, this.posY, 0, 33, c);
				break;
			case 173:
				this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				break;
			case 174:
				this.sprites.drawFrame(this.frame / 2 % this.sprites.frameCount, this.anchor.posX, this.anchor.posY, 0, 33, c);
				break;
			case 175:
				this.extraSprites.drawFrame(this.frame / 2 % this.extraSprites.frameCount, this.posX, this.posY + 73 + 10, MathUtils.randomBelow(2) << 1, 33, c);
				this.difficulty.drawFrame(0, this.posX, this.posY, MathUtils.randomBelow(2) << 1, 17, c);
				if(this.frame % 2 == 0) {
					this.tiles.drawFrame(0, this.posX, this.posY + 12, this.tint, 3, c);
				}

				this.sprites.drawFrame(3, this.posX, this.posY, this.tint, 3, c);
				break;
			case 176:
				this.sprites.drawFrame(this.frame, this.posX, this.posY, this.tint, 3, c);
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			(new StringBuffer()).append("loi End typeeff=").append(this.effectType).toString();
			ex.printStackTrace();
		}
	}

	private void drawGround(GfxContext c) {
		int i;
		Particle particle;
		switch(this.pose) {
		case 1:
			for(i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				// The tile flicker is drawn only when the tile set has an overlay.
				if(this.tiles != null && this.tiles.overlay != null) {
					this.tiles.drawFrameAlt(MathUtils.randomBelow(this.tiles.columns), particle.x, particle.y, 0, 3, c);
				}

				this.sprites.drawFrameAlt(6 + particle.index, particle.x, particle.y, 0, 3, c);
			}
			break;
		default:
			for(i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				this.sprites.drawFrameAlt(6 + particle.index, particle.x, particle.y, 0, 3, c);
			}
		}

		if(this.frame < this.totalFrames) {
			// After the per-particle cells, the main body follows the steps script for totalFrames
			// ticks. All cells are offset by 6 into the sheet.
			this.sprites.drawFrameAlt(6 + this.steps[this.frame], this.posX, this.posY, this.tint, 3, c);
		}

	}

	private void drawShadow(GfxContext c) {
		// The first 2 ticks use step 1. The closing ticks rise to 2, as in effect type 66, and the
		// pose row has 3 cells.
		int step = 0;
		if(this.frame < 2) {
			step = 1;
		} else if(this.frame > this.totalFrames - 4) {
			step = 2 - (this.totalFrames - this.frame) / 2;
		}

		this.sprites.drawFrameAlt(this.pose * 3 + step, this.posX, this.posY, this.tint, 3, c);
	}

	// Draws the effect types that follow a screen offset, shifted by (dx, dy).
	public final void drawAt(GfxContext c, int dx, int dy) {
		Particle particle;
		// Only these types take a shift. Other types are drawn through draw.
		switch(this.effectType) {
		case 95:
			for(int i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				c.setColor(-1767416);
				// Each particle is drawn as a 1-pixel-wide streak whose height is its kind.
				c.fillRect(particle.x + dx, particle.y + dy, 1, particle.kind);
			}
			break;
		case 100:
			this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX + dx, this.posY + dy, this.tint, 3, c);
			break;
		case 144:
		case 145:
			for(int i = 0; i < this.particles.size(); ++i) {
				Beam beam = (Beam)this.particles.get(i);
				if(beam == null) {
					continue;
				}

				int color = 0;
				if(i / 2 < this.shades.length) {
					color = this.shades[i / 2];
				}

				c.setColor(color);
				c.drawLine(dx + beam.x1 / 1000, dy + beam.y1 / 1000, dx + beam.x2 / 1000, dy + beam.y2 / 1000);
				if(beam.thick) {
					c.drawLine(dx + beam.x1 / 1000 + 1, dy + beam.y1 / 1000, dx + beam.x2 / 1000 + 1, dy + beam.y2 / 1000);
				}
			}
		}

	}

//** Modify x/y animation and spawn new objects
	public final void update()
	{		
		// update common properties
		tick++;

		// Branches that call a helper return at once; branches that break fall out of the switch
		// with nothing run after it.
		switch (kind)
		{
		//** default entities
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 8:
		case 9:
		case 10:
		case 12:
		case 19:
		case 20:
		case 26:
		case 34:
		case 42:
		case 45:
		case 46:
		case 52:
		case 53:
		case 57:
		case 58:
		case 61:
		case 63:
		case 64:
		case 65:
		case 66:
		case 68:
		case 71:
		case 77:
		case 80:
		case 81:
		case 82:
		case 86:
		case 89:
		case 90:
		case 91:
		case 92:
		case 100:
		case 109:
		case 118:
		case 121:
		case 122:
		case 123:
		case 124:
		case 125:
		case 133:
		case 134:
		case 136:
		case 139:
		case 141:
		case 148:
		case 149:
		case 151:
		case 159:
		case 170:
		case 171:
			// default animation behaviour
			if (tick >= lifetime)
			{
				// finish() is followed by return so nothing else in the branch runs for an effect
				// that has ended.
				finish();
				return;
			}
			break;

		case 6:
			if (state == 3)
			{
				// age the trail particles
				for (int i = 0; i < particles.size(); i++)
				{
					Particle part = (Particle)particles.get(i);
					part.age++;

					// removeAt(i) without i-- skips the next particle this frame; that particle is
					// aged on the next frame instead.
					if (part.age >= difficulty.maxAge)
					{
						particles.removeAt(i);
					}
				}

				// generate particles (skip if frozen)
				if (tick < lifetime && tick % 3 == 0 && !GameScreen.frozen)
				{
					Particle part = new Particle(x, y);
					particles.add(part);
				}
			}

			// move projectile
			x += speedX;
			y += speedY;
			speedY += speed;

			// remove from screen
			if (tick >= lifetime  &&  (state != 3 || particles.size() == 0))
			{
				// Case 6 only ever runs with kind 6, so this test is never true here; the spawn at
				// end of life happens in the 87/128 branch.
				if (kind == 128)
				{
					GameScreen2.spawnEffect((short)92, 0, x / 100, y / 100, dir, owner);
				}

				finish();
				return;
			}
			break;

		case 7:
			// simulate bullets
			for (int i = 0; i < particles.size(); i++)
			{
				// After a removal, i-- brings the loop back to the element that moved into slot i,
				// so no bullet is skipped.
				Bullet shot = (Bullet)particles.get(i);
				shot.update();

				if (shot.age >= shot.life)
				{
					particles.remove(shot);
					Effects.spawnEffect((short)1, 0, shot.spawnX, shot.spawnY, dir, owner);
					i--;
				}
			}

			// spawn new bullet
			if (tick == 10 || tick == 13 || tick == 16 || tick == 19)
			{
				// The anchor sits 140 units in front of the hero: -140 when facing is 0, +140
				// otherwise.
				anchorX = x + (hero.facing == 0 ? -140 : 140);
				anchorY = y;
				resetAnchor();

				// calculate angle towards the anchor
				int dx = anchorX - x;
				int dy = anchorY - y;
				int angle = MathUtils.angleTo(dx, dy);

				// create projectile
				Bullet shot = initShot(dx, dy, new Bullet());
				shot.kind = toDirection(angle);
				particles.add(shot);

				// graphics effect
				Effects.spawnEffect((short)3, 0, x, y, dir, owner);
			}

			// The effect outlives its lifetime until every bullet has reached its life and spawned
			// its impact.
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 11:
			updateFlash();
			return;

		case 13:
			updateArrow();
			return;

		case 14:
		case 18:
			y += speedY;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 15:
			if (tick == 5)
			{
				// offset of the icon from the center
				int offsetX = 20;
				if (dir == 0)  {  offsetX = -20;  }

				// Ticks 5, 10 and 15 place icons at offsets 20, 30 and 20 from x, mirrored when
				// dir is 0; the first icon uses owner.y, the other two hero.y.
				Effects.spawnEffect((short)16, 1, x + offsetX, owner.y - hero.yHeight / 2 - 10 + 5, dir, owner);
			}

			if (tick == 10)
			{
				int offsetX = 30;
				if (dir == 0)  {  offsetX = -30;  }

				Effects.spawnEffect((short)16, 2, x + offsetX, hero.y - hero.yHeight / 2 + 5, dir, owner);
			}

			if (tick == 15)
			{
				int offsetX = 20;
				if (dir == 0)  {  offsetX = -20;  }

				Effects.spawnEffect((short)16, 1, x + offsetX, hero.y - hero.yHeight / 2 - 10 + 5, dir, owner);
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 16:
		case 72:
			x += speedX;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 17:
			// remove animation a little later
			if (tick >= lifetime + 6)
			{
				finish();
				return;
			}
			break;

		case 21:
		case 105:
			updateFloating();
			return;

		case 22:
			updateCharge();
			return;

		case 23:
			updateFireball();
			return;

		case 24:
			followTarget();
			return;

		case 25:
			updateTrail();
			return;

		case 27:
			updateTwinShot();
			return;

		case 28:
			// movement
			y += speedY;

			// remove animation
			if (tick >= lifetime)
			{
				// There is no return after finish(), so on the last tick the spawn and
				// target-follow code still run.
				finish();
			}

			// additional effects
			if (tick % 6 == 3  &&  tick < 16)
			{
				GameScreen2.spawnEffect((short)50, 0, x + MathUtils.randomSigned(20), y, dir, owner);
			}

			// follow the target
			if (target != null  &&  target.state != 4)
			{
				x = target.x;
				y = target.y - target.yHeight / 2;
				return;
			}
			break;

		case 29:
			updateBolt();
			return;

		case 30:
		case 144:
		case 145:
			updateShards();
			return;

		case 31:
			y += speedY;

			// create the main particle
			if (tick == 6)
			{
				Particle part = new Particle(x, y);
				part.vy = 0;
				part.phase = 1;
				part.kind = 0;
				part.life = 10;
				particles.add(part);
			}

			if (tick == 8)
			{
				// From tick 8 the effect rises at 25 per tick, and the main particle (phase 1)
				// follows because its vy copies speedY every frame.
				speedY = -25;
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// main particle moves with the effect
				if (part.phase == 1)
				{
					part.vy = speedY;
				}

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// emit particles
			if (tick < 10  &&  tick % 3 == 2)
			{
				for (int i = 0; i < 4; i++)
				{
					Particle part = new Particle(x + MathUtils.randomSigned(20), y - MathUtils.random(30) + 10);
					part.vy = -2 - MathUtils.random(4);
					part.phase = 0;
					part.kind = MathUtils.random(tiles.variants);
					part.life = MathUtils.randomRange(12, 20);
					particles.add(part);
				}
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 32:
			// move directly to the target
			if (target != null  &&  tick > 5)
			{
				x = target.x;
				y = target.y;
			}

			// emit particles
			if (tick < lifetime  &&  (tick % 3 == 2  ||  tick < 3))
			{
				for (int i = 0; i < 4; i++)
				{
					Particle part = new Particle(x + MathUtils.randomSigned(20), y + MathUtils.random(30) - 72);
					part.vy = 2 + MathUtils.random(4);
					part.phase = 0;
					part.kind = MathUtils.random(tiles.variants);
					part.life = MathUtils.randomRange(12, 20);
					particles.add(part);
				}
			}

			// stop for a moment
			if (tick == 5)
			{
				speedY = 0;
			}

			y += speedY;

			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.phase == 1)
				{
					part.vy = speedY;
				}

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 33:
			if (tick % 5 == 0)
			{
				int offsetX = 28;
				if (dir == 0)  {  offsetX = -28;  }
				int offsetY = 0;

				// offsetY is never used; the height is taken from the owner's yOffset and two
				// thirds of its yHeight.
				Effects.spawnEffect((short)25, 2, owner.x + offsetX, owner.y - owner.yOffset - ((owner.yHeight / 3) << 1) + 10, dir, owner);
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 35:
			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 36:
			// move until the lifetime ends
			if (tick <= lifetime)
			{
				x += speedX;
				y += speedY;
			}

			// remove animation
			if (tick > lifetime)
			{
				finish();
				return;
			}
			break;

		case 37:
			updateHomingShot();
			return;

		case 38:
		case 138:
			updateScatter();
			return;

		case 39:
			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;
			}

			// remove animation
			if (tick > lifetime)
			{
				// After finish() the follow-up effect is still spawned: a toned one above the
				// target if there is one, or a plain one at the effect's own position otherwise.
				finish();

				if (target != null)
				{
					if (state != 3)
					{
						GameScreen2.spawnTonedEffect((short)40, state, target.x, target.y - target.yHeight - 20, target.dir, target.tone, state, owner);
					}	
					else
					{
						GameScreen2.spawnTonedEffect((short)175, 0, target.x, target.y - target.yHeight - 20, target.dir, target.tone, state, owner);
					}

					GameScreen2.spawnEffect((short)108, 8, target.x, target.y - target.yHeight / 2, (byte)0, owner);
					return;
				}

				if (state != 3)
				{
					GameScreen2.spawnEffect((short)40, state, x, y, dir, owner);
					return;
				}

				GameScreen2.spawnEffect((short)175, 0, x, y, dir, owner);
				return;
			}
			break;

		case 40:
		{
			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;

				// initial effect
				if (tick == 4)
				{
					GameScreen2.spawnEffect((short)38, 0, target.x, target.y - target.yHeight / 2, dir, owner);
				}
			}

			// effects on the ground below, if it is free
			int tile;
			// Ground effects appear only when the tile 85 below is 0 or 2 and the game is not
			// frozen, and only on tick 4.
			if (tick == 4  &&  !GameScreen.frozen  &&  ((tile = GameScreen.collisionMap.tileAt(x, y + 85)) == 0 || tile == 2))
			{
				GameScreen2.spawnEffect((short)63, 0, x - 10, y + 75, dir, owner);
				GameScreen2.spawnEffect((short)110, 0, x, y + 75, dir, owner);
				GameScreen2.spawnEffect((short)63, 0, x + 10, y + 75, dir, owner);
			}

			// remove animation
			if (tick > lifetime)
			{
				finish();
				return;
			}
			break;
		}

		case 41:
			if (state == 1  &&  tick == 1  &&  target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;

				GameScreen2.spawnTonedEffect((short)39, 0, target.x, target.y - target.yHeight - 20, target.dir, target.tone, (byte)0, owner);
			}

			// remove animation
			if (tick > lifetime)
			{
				finish();
				return;
			}
			break;

		case 44:
			if (tick % 4 == 0)
			{
				int offsetX = 25;
				if (dir == 0)  {  offsetX = -25;  }

				Effects.spawnEffect((short)35, 0, hero.x + offsetX, hero.y - hero.yOffset - ((hero.yHeight / 3) << 1) + 10, dir, owner);
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 47:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 48:
		case 50:
		case 120:
			// simulate particles with gravity
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
				part.vy++;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 49:
			x += speedX;
			y += speedY;

			// hit the target at the end
			if (tick >= lifetime)
			{
				// target is used without a null test, so this kind needs a target for the whole of
				// its lifetime.
				GameScreen2.spawnEffect((short)50, 0, target.x, target.y - target.yHeight / 2, dir, owner);
				applyHit(2, target);
				finish();
				return;
			}
			break;

		case 51:
			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 54:
			updateShockwave();
			return;

		case 55:
			// keep itself in same place as the target
			if (target != null)
			{
				x = target.x;
				y = target.y;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 56:
			// put the target into position of the effect
			if (tick == 3  &&  target != null  &&  target.state != 4)
			{
				target.x = x;
				target.y = y;
				target.homeX = x;
				target.homeY = y;
			}

			// remove animation
			if (tick >= lifetime)
			{
				// The target set busy elsewhere is released here; target must not be null by the
				// end.
				target.busy = false;

				finish();
				return;
			}
			break;

		case 59:
			updateFalling();
			return;

		case 60:
		case 107:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 62:
			// leave a trail
			if (tick <= lifetime - 20  &&  tick % 2 == 1)
			{
				Particle part = new Particle(x, y);	

				if (tick == 1)  {  part.kind = 0;  }
				else if (tick == lifetime - 20)
				{
					part.kind = 2;
				}
				else
				{
					part.kind = 1;
				}

				particles.add(part);
			}

			x += speedX;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 69:
		case 83:
			// This kind ends by wall time (waitMs since createdAt), not by tick; the particle bob
			// still runs on the frame finish() is called.
			if (GameScreen.now - createdAt >= waitMs)
			{
				finish();
			}

			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);

				// reverse direction of movement if out of bounds
				if ((part.vy > 0  &&  part.y >= 0)  ||  (part.vy < 0  &&  part.y <= -30))
				{
					part.vy = -part.vy;
				}
				part.y += part.vy;
			}
			return;

		case 70:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);

				// reverse direction of movement if out of bounds
				if ((part.vy > 0  &&  part.y >= 0)  ||  (part.vy < 0  &&  part.y <= -30))
				{
					part.vy = -part.vy;
				}
				part.y += part.vy;
			}

			// move the target to the anchor
			if (tick == 30)
			{
				// On tick 30 the target jumps to the anchor; target must not be null at that
				// point.
				target.x = anchorX;
				target.y = anchorY;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 73:
		case 74:
			// move the edges depending on state
			if (state == 3)
			{
				x += speed;
				anchorY += speed;
			}
			else if (state == 0)
			{
				anchorX -= speed;
				y += speed;
			}
			else if (state == 1)
			{
				x -= speed;
				anchorY -= speed;
			}
			else if (state == 2)
			{
				anchorX += speed;
				y -= speed;
			}
			else if (state == 4)
			{
				anchorX += speed;
				y += speed;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 75:
		case 78:
			// move after a delay
			if (tick > 10)
			{
				x += speedX;
				y += speedY;
			}

			// generate particles
			if (state != 1  &&  tick < lifetime + 10)
			{
				int number = MathUtils.randomRange(1, 4);
				if (state == 0)  {  number = 1;  }
				for (int i = 0; i < number; i++)
				{
					Particle part = new Particle(x + MathUtils.randomSigned(4), y + MathUtils.randomSigned(4));
					part.kind = MathUtils.random(3);
					part.vy = -1 + MathUtils.random(3);
					part.vx = MathUtils.randomSigned(2);
					part.life = 8 + MathUtils.random(4);
					particles.add(part);
				}
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
				part.vy++;

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (tick >= lifetime + 10  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 76:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 79:
			y += speedY;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 84:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// fading out after the end of life
				if (part.age > part.life)
				{
					// After life runs out a particle shows kind 2 two ticks later, kind 3 four
					// ticks later, and is removed six ticks later.
					if (part.age - part.life == 2)  {  part.kind = 2;  }
					if (part.age - part.life == 4)  {  part.kind = 3;  }

					if (part.age - part.life == 6)
					{
						particles.remove(part);
						i--;
					}
				}
			}

			// remove animation
			if (particles.size() == 0  &&  tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 85:
			updateShardsShaded();
			return;

		case 87:
		case 128:
			x += speedX;
			y += speedY;
			speedY += speed;

			// remove animation
			if (tick >= lifetime)
			{
				if (kind == 128)
				{
					GameScreen2.spawnEffect((short)92, 0, x / 100, y / 100, dir, owner);
				}
				finish();
				return;
			}
			break;

		case 88:
			y += speedY;

			// start falling on the marked frame
			if (speedY == 0  &&  offsets[tick] == 4)
			{
				speedY = 3;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 93:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
				part.vy++;

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (tick > 0  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 95:
			// loop particles back to their start
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.y < part.startY - 60)
				{
					part.y = part.startY;
				}
			}
			return;

		case 96:
			// simulate bullets
			for (int i = 0; i < particles.size(); i++)
			{
				Bullet shot = (Bullet)particles.get(i);
				shot.age++;

				if (shot.age < shot.life)
				{
					shot.x += shot.vx;
					shot.y += shot.vy;
				}
				else
				{
					// keep hovering at the target
					if (target != null)
					{
						shot.vx = 0;
						shot.vy = 0;
						shot.x = target.x;
						shot.y = target.y - target.yHeight / 2;
					}

					// Once its flight is over, a bullet with no target, or whose target is in
					// state 4 or invulnerable, ends the whole effect.
					if (target == null  ||  target.state == 4  ||  target.isInvulnerable())
					{
						particles.clear();
						finish();
					}
				}
			}

			// explode when the time is over
			if (GameScreen.now - startTime >= centerSize)
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Bullet shot = (Bullet)particles.get(i);

					for (int j = 0; j < 3; j++)
					{
						// Each bullet spawns three blasts at x -20, 0 and +20; the middle one is
						// 20 lower, the others level with the bullet.
						GameScreen2.spawnEffect((short)4, 0, shot.x - 20 + j * 20, shot.y - 20 + (j % 2) * 20, dir, owner);
					}
				}

				particles.clear();
				finish();
				return;
			}
			break;

		case 97:
			x += speedX;
			y += speedY;

			// effect on the target on arrival
			if (tick == lifetime  &&  target != null)
			{
				GameScreen2.spawnEffect((short)35, 0, target.x, target.y - target.yHeight / 2, dir, owner);
			}

			// remove animation
			if (tick >= lifetime + 5)
			{
				finish();
				return;
			}
			break;

		case 98:
		case 99:
			// emit particles
			if (tick % 3 == 0  &&  tick <= lifetime - 5)
			{
				Particle part = new Particle(x + MathUtils.randomSigned(30), y + MathUtils.randomSigned(10));		
				particles.add(part);
			}

			// remove effect
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
			}

			// age particles and remove them
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.age++;

				// Every particle lasts exactly five ticks, whatever its life field says.
				if (part.age >= 5)
				{
					particles.remove(part);
					i--;
				}
			}
			return;

		case 101:
		case 104:
			if (tick == 3  ||  tick == 6)
			{
				int quantity = MathUtils.randomRange(4, 7);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle(x + MathUtils.randomSigned(20), y + MathUtils.randomSigned(10));
					part.life = MathUtils.randomRange(8, 11);
					part.vy = -MathUtils.randomRange(5, 7);
					particles.add(part);
				}
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// Removal uses > instead of >=, so a particle is simulated for one extra tick past
				// its life.
				if (part.age > part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove effect
			if (particles.size() == 0  &&  tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 102:
			if (target != null)
			{
				if (state == 0)  {  x = target.x + 6;  }
				else {  x = target.x - 6;  }
				y = target.y - target.yHeight / 2 + 14;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 103:
			if (tick == 15)
			{
				fx = -1;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 106:
			if (target != null  &&  target.state == 4)
			{
				target.state = 2;
				target.timer = 10;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 108:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);

				// accelerate every second frame
				if (part.age % 2 == 0)
				{
					part.vy++;
				}

				part.update();
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 110:
		case 115:
			updateBeam();
			return;

		case 111:
			// keep following the target
			if (target != null)
			{
				x = target.x;
				y = target.y;
			}
			
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.y < -210)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// create new particles
			if (tick % 2 == 1)
			{
				for (int i = 0; i < 3; i++)
				{
					Particle part = new Particle(MathUtils.randomSigned(20), -5 + MathUtils.random(10));
					part.vy = -MathUtils.randomRange(12, 20);
					part.kind = MathUtils.random(tiles.variants);
					particles.add(part);
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 112:
			// count up in the last offsets
			if (tick >= lifetime - 6)
			{
				// In the last six ticks counter steps 0,0,1,1,2,2,3 (for lifetime 20: tick 14 → 3
				// - 6/2 = 0, tick 20 → 3).
				counter = 3 - (lifetime - tick) / 2;
			}	
			else 
			{
				counter = 0;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 113:
			if (tick == 1)
			{
				GameScreen2.spawnEffect((short)63, 3, x, y, dir, owner);
			}

			// spawn beams
			if (tick < 8)
			{
				int offset = 0;
				int quantity = 4;
				int specialIndex = -1;

				if (state == 1)
				{
					quantity = 5;
					specialIndex = 0;
				}
				else if (state == 2)
				{
					quantity = 8;
				}

				// spawn beams in star pattern
				int angleStep = 360 / quantity;
				int angle = MathUtils.random(angleStep);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle();
					// Beam positions are kept scaled by 1000, hence the / 1000 for map lookups and
					// spawns. The y radius uses speed - 4, which makes the star elliptical.
					part.x = (x * 1000) + MathUtils.cos(MathUtils.toAngleIndex(angle + angleStep * i) + tick * 5) * tick * speed;
					part.y = (y * 1000) + MathUtils.sin(MathUtils.toAngleIndex(angle + angleStep * i) + tick * 5) * tick * (speed - 4);
					int elapsed = tick;
					part.phase = 0;
					part.marked = 1;

					if (state == 2)
					{
						if (i % 2 == 0)  {  part.kind = 1;  }
					}
					else if (specialIndex == i)
					{
						part.kind = 1;
					}

					particles.add(part);
				}
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.age++;

				// check the map on the first tick of the particle's life
				if (part.age == 1)
				{
					if (part.phase == 0)
					{
						int tile;
						if ((tile = GameScreen.collisionMap.tileAt(part.x / 1000, part.y / 1000)) != 0  &&  tile != 2)
						{
							part.dead = true;
						}
						else
						{
							GameScreen2.spawnEffect((short)66, part.kind == 1 ? 0 : 1, part.x / 1000, part.y / 1000, dir, owner);
						}
					}

					if (MathUtils.random(6) == 0)
					{
						GameScreen2.spawnEffect((short)110, part.kind == 1 ? 0 : 1, part.x / 1000, part.y / 1000, dir, owner);
					}
				}

				// remove if it collided or lived too long
				if (part.age / 3 >= tiles.rows  ||  part.dead)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 114:
			x += speedX;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 116:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// create long-living particles now and then
			if (tick % 5 == 1  &&  tick < lifetime  &&  MathUtils.random(2) == 0)
			{
				Particle part = new Particle();
				part.x = x + MathUtils.randomSigned(10);
				part.y = y + MathUtils.random(20);
				part.vx = MathUtils.randomSigned(3);
				part.vy = -MathUtils.randomRange(3, 7);
				part.life = MathUtils.randomRange(12, 18);
				particles.add(part);
			}

			// create short-living particles
			if (tick % 4 == 1  &&  tick < lifetime)
			{
				Particle part = new Particle();
				part.x = x + MathUtils.randomSigned(15);
				part.y = y + MathUtils.random(20);
				part.vx = MathUtils.randomSigned(3);
				part.vy = -MathUtils.randomRange(3, 7);
				part.life = MathUtils.randomRange(4, 7);
				particles.add(part);
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 117:
			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 119:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// emit particles in the facing direction
			if (tick % 3 == 0  &&  tick < lifetime)
			{
				Particle part = new Particle();
				part.x = x;
				part.y = y;
				if (dir == 0)
				{
					part.vx = -6;
				}
				else
				{
					part.vx = 6;
				}
				// A particle lives as many ticks as the effect has offsets.
				part.life = offsets.length;
				particles.add(part);
			}

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 126:
			// simulate bullets
			for (int i = 0; i < particles.size(); i++)
			{
				Bullet shot = (Bullet)particles.get(i);
				shot.update();

				if (shot.age >= shot.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// second shot after the first one is gone
			if (stage == 2  &&  particles.size() == 0)
			{
				stage = 3;
				Bullet shot = new Bullet();
				shot.kind = 1;
				shot.life = 8;
				// Position is kept scaled by 100 in this kind; bullets and spawns work in unscaled
				// units.
				shot.x = x / 100;
				shot.y = y / 100;
				shot.vy = -4;
				particles.add(shot);
				GameScreen2.spawnEffect((short)108, 7, x / 100 - 4, y / 100, dir, owner);
				GameScreen2.spawnEffect((short)108, 7, x / 100 + 4, y / 100, dir, owner);
			}

			// aim a shot at the owner after a short wait
			if (stage == 1)
			{
				counter++;
				if (counter == 8)
				{
					stage = 2;
					targetX = owner.x;
					targetY = owner.y - 15;
					Bullet shot = new Bullet();
					int dx = x / 100 - targetX;
					int dy = y / 100 - targetY;
					shot.kind = 0;
					aimShot(dx, dy, shot, targetX, targetY, x / 100, y / 100);
					particles.add(shot);
					owner.hasShot = true;
				}
			}

			// rise until the speed runs out
			if (stage == 0)
			{
				x += speedX;
				y += speedY;
				speedY += speed;
				// Once gravity cancels the upward speed the effect stops, and the wait stage
				// begins with a 500-unit timed effect.
				if (speedY >= 0)
				{
					speedX = 0;
					speedY = 0;
					speed = 6;
					stage = 1;
					GameScreen2.spawnTimedEffect((short)85, 0, x / 100, y / 100, 500, dir, owner);
					counter = 0;
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 127:
			if (tick < 4)
			{
				owner.timer = 33;
				int unitX = target.x;
				int ownerX = owner.x;
				owner.heading = dir;
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (tick >= lifetime)
			{
				// state % 10 picks the outcome: above 3 it labels the target; otherwise it spawns a
				// follow-up, kind 128 when state >= 10 and 126 below.
				if (state % 10 > 3)
				{
					if (target != null)
					{
						if (state >= 10)
						{
							target.text = Strings.RACCOON_LABEL_A;
						}
						else
						{
							target.text = Strings.RACCOON_LABEL_B;
						}
					}	
				}
				else if (state >= 10)
				{
					GameScreen2.spawnEffect((short)128, counter, x, y, (byte)0, target);
				}
				else
				{
					GameScreen2.spawnEffect((short)126, counter, x, y, (byte)0, target);
				}	

				finish();
				return;
			}
			break;

		case 130:
			// move particles up
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.x += part.vx;
				part.y += part.vy;

				if (part.y <= -60)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// spawn wave of particles
			if (tick % 10 == 0)
			{
				for (int i = 0; i < 5; i++)
				{
					Particle part = new Particle();
					part.x = MathUtils.randomSigned(15);
					part.y = 10 - MathUtils.random(40);
					part.phase = 1 + MathUtils.random(3);
					part.vy = -4;
					part.kind = MathUtils.random(12);
					particles.add(part);
				}
			}

			// remove animation when the time is over
			if ((GameScreen.now - startTime) / 1000L < centerSize  &&  target != null)
			{
				break;
			}
			finish();
			return;

		case 131:
		case 152:
			// remove animation when the time is over
			if ((GameScreen.now - startTime) / 1000L < centerSize  &&  target != null)
			{
				break;
			}
			finish();
			return;

		case 132:
			x += speedX;

			// slow down
			if (state == 1  &&  speedX <= 20)
			{
				speedX -= 2;
				if (dir == 2)  
				{
					speedX += 2;
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 135:
			x += speedX;
			speedX /= 2;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 137:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.x += speedX;
				part.age++;

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 140:
		case 167:
			// slightly vibrate the particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				if (MathUtils.random(3) == 0)
				{
					part.x = x + MathUtils.randomSigned(3);
					part.y = y + MathUtils.randomSigned(3);
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 143:
			y += speedY;

			// slow down
			if (speedY < 0)
			{
				speedY++;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 146:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 147:
			updateFallingSplit();
			return;

		case 150:
			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight;
			}

			// remove animation when the time is over
			if ((GameScreen.now - startTime) / 1000L < centerSize  &&  target != null)
			{
				break;
			}
			finish();
			return;

		case 153:
			if (tick == 20)
			{
				counter = 1;
			}
			else if (tick == 40)
			{
				counter = 2;
			}
			else if (tick == 50)
			{
				speedY = -1;
			}
			else if (tick == 60)
			{
				speedY = -2;
			}

			// random shaking, stronger later
			if (tick >= 50)
			{
				if (MathUtils.random(6) == 0)
				{
					speedX = MathUtils.randomBetween(1, 2);
				}
				else
				{
					speedX = 0;
				}
			}
			else if (MathUtils.random(10) == 0)
			{
				speedX = MathUtils.randomBetween(1, 2);
			}
			else
			{
				speedX = 0;
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// wrap particles around the screen
				if (part.x < Camera.current.viewX)
				{	
					part.x += GameCanvas.canvasWidth;
				}
				else if (part.x > Camera.current.viewX + GameCanvas.canvasWidth)
				{
					part.x -= GameCanvas.canvasWidth;
				}

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// generate particles along the screen width
			if (tick >= 140  &&  tick <= 180)
			{
				// Drop slots are 10 apart across the screen; each one gets a particle with a
				// 1-in-4 chance each tick.
				for (int i = 0; i < GameCanvas.canvasWidth / 10 - 1; i++)
				{
					if (MathUtils.random(4) == 0)
					{
						Particle part = new Particle(Camera.current.viewX + 5 + i * 10 + MathUtils.random(3), y);
						part.vy = 5;
						part.vx = MathUtils.randomSigned(2);
						part.life = GameCanvas.canvasHeight / 5 + MathUtils.randomSigned(10);
						part.kind = MathUtils.random(9);
						particles.add(part);
					}
				}
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 154:
		case 155:
			// rotate the particles around the center
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				// Particles circle at radius speed / 1000 and turn 30 per tick; speed shrinks by 2
				// each tick, so the circle tightens.
				part.x = MathUtils.cos(MathUtils.toAngleIndex(part.phase)) * speed / 1000 + x;
				part.y = MathUtils.sin(MathUtils.toAngleIndex(part.phase)) * speed / 1000 + y;
				part.phase += 30;
			}

			// reduce radius of the vortex
			speed -= 2;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 156:
			// Here centerSize is measured in tenths of a second (elapsed / 100).
			if ((GameScreen.now - startTime) / 100L >= centerSize  ||  target == null)
			{
				finish();
			}

			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight;
			}

			targetY += speedY;

			// slow down
			if (speedY < 0)
			{
				speedY++;
				return;
			}
			break;

		case 157:
			x += speedX;

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 158:
			if (tick % 3 == 0  ||  tick >= 30)
			{
				GameScreen2.spawnEffect((short)108, (byte)MathUtils.randomRange(7, 9), x - spread * 5, y + 5, (byte)0, owner);
			}		

			if (tick >= 30)
			{
				GameScreen2.spawnEffect((short)108, (byte)MathUtils.randomRange(7, 9), x + spread * 5, y - 5, (byte)0, owner);
			}

			if (tick >= 30  &&  tick <= 36)
			{
				speedY -= 3;
				speedX -= spread;
			}

			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				// wrap particles around the screen
				if (part.x < Camera.current.viewX)
				{	
					part.x += GameCanvas.canvasWidth;
				}
				else if (part.x > Camera.current.viewX + GameCanvas.canvasWidth)
				{
					part.x -= GameCanvas.canvasWidth;
				}

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			if (tick == 50)
			{
				fx = 0;
			}

			// first wave of beams
			if (tick >= 40  &&  tick <= 48  &&  tick % 2 == 0  &&  !GameScreen.frozen)
			{
				// Five beams 40–48 ticks go every second tick in fifths of the screen width, from
				// left, or mirrored from the right when dir is 2.
				int beamX = Camera.current.viewX + 20 + ((tick - 40) / 2) * (GameCanvas.canvasWidth / 5);
				if (dir == 2)  {  beamX = Camera.current.viewX + GameCanvas.canvasWidth - 20 - ((tick - 40) / 2) * (GameCanvas.canvasWidth / 5);  }
				GameScreen2.spawnEffect((short)120, 0, beamX, Camera.current.viewY + 50, dir, owner);
			}

			// second wave of beams
			if (tick >= 50  &&  tick <= 54  &&  tick % 2 == 0)
			{
				int beamX = Camera.current.viewX + 40 + ((tick - 50) / 2) * (GameCanvas.canvasWidth / 3);
				if (dir == 2)  {  beamX = Camera.current.viewX + GameCanvas.canvasWidth - 20 - ((tick - 50) / 2) * (GameCanvas.canvasWidth / 3);  }
				GameScreen2.spawnEffect((short)120, 0, beamX, Camera.current.viewY + 30, dir, owner);
			}
			
			// particles raining down from the top of the screen
			if (tick >= 40  &&  tick <= 90)
			{
				for (int i = 0; i < GameCanvas.canvasWidth / 10 - 1; i++)
				{
					if (MathUtils.random(4) == 0)
					{
						Particle part = new Particle(Camera.current.viewX + 5 + i * 10 + MathUtils.random(3), Camera.current.viewY - 10);
						part.vy = 5;
						part.vx = MathUtils.randomSigned(2);
						part.life = GameCanvas.canvasHeight / 5 + MathUtils.randomSigned(10);
						part.kind = MathUtils.random(9);
						particles.add(part);
					}
				}
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 160:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.x += part.vx;
				part.y += part.vy;

				// move down for a while, else up
				if (tick >= 6  &&  tick <= 12)
				{
					part.vy = 1;
				}
				else
				{
					part.vy = -1;
				}

				// After tick 10 the first and last particles are marked dead and the rest get kind
				// 2 or 3. The tick > 14 branch can never run, because any tick above 14 already
				// matched tick > 10.
				if (tick > 10)
				{
					if (i != 0  &&  i != particles.size() - 1)
					{
						part.kind = 2 + MathUtils.random(2);
					}	
					else
					{
						part.dead = true;
					}
				}
				else if (tick > 14  &&  i == 1)
				{
					part.dead = true;
				}
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 161:
			// simulate particles
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// shake, then come to rest
			if (tick < 20 - delay)
			{
				if (MathUtils.random(4) == 0)
				{
					speedX = -speedX;
				}
			}
			else
			{
				if (speedX > 0)  {  speedX--;  }
				if (speedX < 0)  {  speedX++;  }
				if (speedY < 0)  {  speedY++;  }
			}

			// spawn particle burst
			if (tick == 20 + extent - delay)
			{
				int quantity = 7 + MathUtils.random(3);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle();
					// Burst particles are placed in coordinates scaled by 100, unlike the effect's
					// own x/y.
					part.x = x * 100 + MathUtils.randomSigned(200);
					part.y = y * 100 + MathUtils.randomSigned(200);
					part.vx = MathUtils.randomSigned(200);
					part.vy = MathUtils.randomSigned(200);
					part.kind = 2 + MathUtils.random(2);
					part.life = 6 + MathUtils.random(3);
					particles.add(part);
				}
			}

			x += speedX;
			y += speedY;
			
			// remove animation
			if (tick >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 162:
			if (tick == 20)
			{
				speedY = 0;
			}

			if (tick == 100  ||  tick == 105  ||  tick == 110)
			{
				GameScreen2.spawnEffect((short)10, 0, target.x, target.y - target.yOffset - target.yHeight / 2, dir, target);
			}

			if (tick > 30  &&  tick < 120)
			{
				// From tick 31 to 119 the target is lifted by (tick - 20) / 10: 1 at tick 31, 9 at
				// tick 119.
				target.yOffset = (tick - 20) / 10;
			}

			y += speedY;
			x += speedX;

			// bounce off the target
			if (tick == 114)
			{
				// Position switches to 100× scale here, when the effect bounces off the target.
				x = target.x * 100;
				y = (target.y - target.yOffset - target.yHeight / 2) * 100;

				speedX = 50;
				if (target.heading == 0)
				{
					speedX = -50;
				}
				speedY = -15;
			}

			// remove animation
			if (tick >= lifetime)
			{
				// the player's unit starts the game
				if (target == GameScreen2.ackInput)
				{
					GameFlow.started = true;
					GameScreen.session.stage = 1;
					GameScreen.session.load(GameScreen.viewState);
					GameScreen.session.count = 0;
					GameScreen2.ackInput.resetMotion();
					GameScreen.refresh();
				}

				GameScreen2.resetEffects();
				finish();
				return;
			}
			break;

		case 163:
			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 164:
		{
			// next animation frame
			frame++;
			if (frame > 2)  {  frame = 0;  }

			int done = 1;
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				// age 0 marks a moving particle; once lifetime is reached it switches to a fading
				// phase that lasts about 10 ticks and then removes it. The effect ends when no
				// particle is left in either phase.
				if (part.age == 0)
				{
					done = 0;

					if (tick >= lifetime)  {  part.age = 1;  }
					else {  part.x += part.vx;  part.y += part.vy;  }
				}
				else if (part.age > 0)
				{
					part.age++;
					if ((part.age - 1) / 2 >= 5)
					{
						part.age = -1;
						particles.remove(part);
					}
					done = 0;
				}
			}

			// remove animation
			if (done != 0)
			{
				finish();
				return;
			}
			break;
		}

		case 165:
			// next animation frame
			if (GameScreen.frameCounter % 2 == 0)  {  frame++;  }
			if (frame > 3)
			{
				frame = 0;
			}

			// remove when the owner leaves the state
			if (owner.mode != 5)
			{
				finish();
				return;
			}
			break;

		case 166:
			throbFrame++;
			// When throbFrame passes the length it resets to 0 and finish() is called, but the
			// frame-copy test right after still runs in that same frame.
			if (throbFrame > colors.length)
			{
				throbFrame = 0;
				finish();
			}
			// The last entry of colors is never copied to frame.
			if (throbFrame < colors.length - 1)
			{
				frame = colors[throbFrame];
				return;
			}
			break;

		case 168:
			// simulate particles with gravity
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.update();
				part.vy++;
			}

			// remove animation
			if (tick >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 175:
		{
			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;

				// initial effect
				if (tick == 4)
				{
					GameScreen2.spawnEffect((short)38, 0, target.x, target.y - target.yHeight / 2, dir, owner);
				}
			}

			// effects on the ground below, if it is free
			int tile;
			if (tick == 4  &&  !GameScreen.frozen  &&  ((tile = GameScreen.collisionMap.tileAt(x, y + 85)) == 0 || tile == 2))
			{
				GameScreen2.spawnEffect((short)63, 0, x, y + 75, dir, owner);
				GameScreen2.spawnEffect((short)110, 0, x, y + 75, dir, owner);
			}

			// remove animation
			if (tick > lifetime)
			{
				finish();
				return;
			}
			break;
		}

		default:
			// default animation behaviour
			if (tick >= lifetime)
			{
				// There is no return after finish(); nothing follows in this branch anyway.
				finish();
			}
			break;
		}
	}


	private void updateBeam()
	{
		this.originY = this.originY + this.velocityX;
		positionY = positionY + this.velocityY;
		// On frames 2, 4 and 6 the beam snaps back to centerX minus 24 per level.
		if(super.frame == 2 || super.frame == 4 || super.frame == 6)
		{
			this.originY = centerX - level * 24;
		}	
		// From frame 7 the horizontal step grows by level*2 per frame, while it is still 20 or
		// less.
		if(super.frame >= 7)
		{
			if(velocityX <= 20) velocityX += level << 1;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)particles.get(index)).update();
		   	if(style == 0 && p.age == 2)
		   	{
		   		p.frame = 0;
		   	}
			// Removing shifts later items down, so index is stepped back to avoid skipping the
			// next particle. The same applies to every removal loop in this class.
			if(p.age >= p.lifetime)
			{
				particles.remove(p);
				index--;
			}
		}	
		if(super.frame < endFrame)
		{
			if(style == 1)
			{
				// columnPattern[frame] + 1 particles are stacked 20 apart and centred on
				// positionY. The middle ones live longer, so the column shrinks from its ends.
				for(int index = 0; index <= columnPattern[super.frame]; index++)
				{
					Particle p;
					(p = new Particle()).x = this.originY;
					p.y = positionY - columnPattern[super.frame] * 10 + index * 20;
					if(columnPattern[super.frame] >= 2)
					{
						if(columnPattern[super.frame] == 2)
						{
							if(index == 1)
							{
								p.lifetime = 4;
							}
							else
							{
								p.lifetime = 2;
							}	
						}	
						else if(columnPattern[super.frame] == 3)
						{
							if(index == 1 || index == 2)
							{
								p.lifetime = 4;
							}	
							else
							{
								p.lifetime = 2;
							}
						}
						else if(index == 2)
						{
							p.lifetime = 6;
						}	
						else if(index == 1 || index == 3)
						{
							p.lifetime = 4;
						}	
						else
						{
							p.lifetime = 2;
						}	
					}	
					else
					{
						p.lifetime = 2;
					}	
					particles.add(p);
				}	
			}
			else if(columnPattern[super.frame] == 2)
			{
				Particle p;
				(p = new Particle()).x = this.originY;
				p.y = positionY;
				p.frame = 1;
				p.lifetime = 4;
				particles.add(p);
			}	
		}
		if(super.frame >= endFrame && particles.size() == 0)
		{
			finish();
		}	
	}

	private void updateTrail()
	{
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).age++;
			if(p.age >= 3)
			{
				particles.remove(p);
				index--;
			}	
		}	
		if(super.frame >= endFrame)
		{
			if(particles.size() == 0)
			{
				finish();
			}	
		}
		else if(state == 2 || state == 3)
		{
			// Trail particles are only added for modes 2 and 3, on even frames.
			if(super.frame % 2 == 0)
			{
				Particle p = new Particle(this.originY + MathUtils.randomOffset(15), positionY + MathUtils.randomOffset(20));
				particles.add(p);
			}	
		}	
	}

	private void updateHomingShot()
	{
		// The hit and impact effects fire exactly once, on the frame that equals endFrame. Later
		// frames only wait for the trail to empty.
		if(super.frame == endFrame)
		{
		   	applyHit(1, target);
		   	if(state == 1)
		   	{
		   		GameScreen2.spawnEffect((short)25, 0, targetX, targetY, direction, layer);
		   	}	
		   	else
		   	{
		   		GameScreen2.spawnEffect((short)8, 0, targetX, targetY, direction, layer);
		   	}	
		   	GameScreen2.spawnEffect((short)93, 2, targetX, targetY, direction, layer);
		}	
		if(super.frame >= endFrame)
		{
			if(particles.size() == 0)
			{
				finish();
			}	
		}
		else if(super.frame >= 1)
		{
			if(state == 1)
			{
				Particle p = new Particle(this.originY, positionY);
				particles.add(p);
			}	
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		// The aim is taken on frame 1, after this frame's move, from the target's current
		// mid-height. endFrame grows by 2 so the shot gets two extra frames to arrive.
		if(super.frame == 1)
		{
			if(target != null)
			{
				targetY = target.posY - target.height / 2;
			}	
			int distanceX = targetX - this.originY;
			int distanceY = targetY - positionY;
			speed = 14;
			aimAt(distanceX, distanceY, null);
			endFrame += 2;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)particles.get(index)).age++;
		   	if(p.age >= 4)
		   	{
		  		particles.remove(p);
		  		index--;
		   	}	
		}	
	}

	private void updateScatter()
	{
		if(super.frame < endFrame)
		{
			if(super.frame % 2 == 0)
			{
				Particle p;
				(p = new Particle()).x = this.originY + MathUtils.randomOffset(20);
				p.y = positionY + MathUtils.randomOffset(20);
				if(skillId == 138)
				{
					p.frame = MathUtils.random(2);
				}	
				particles.add(p);
			}	
		}	
		// The effect ends one frame after endFrame at the earliest, and only once no particle is
		// left.
		if(super.frame > endFrame && particles.size() == 0)
		{
			finish();
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).age++;
			if(p.age >= 6)
			{
				particles.remove(p);
				index--;
			}	
		}	
	}
	
	private void updateShockwave()
	{
		if(super.frame >= endFrame)
		{
			finish();
		}	
		if(super.frame == 0)
		{
			int angle = 0;
			// The first ring has 8 points 45 degrees apart. Later rings use 12 at 30, 24 at 15 and
			// 32 at 11 degrees, growing outward. The x radius is wider than the y radius, so each
			// ring is flattened.
			for(int index = 0; index < 8; index++)
			{
				Particle p = new Particle(this.originY + MathUtils.cos(angle) * 45 / 1000, positionY + MathUtils.sin(angle) * 35 / 1000);
				particles.add(p);
				angle += 45;
			}	
		}
		int shotIndex = 0;
		if(super.frame == 3)
		{
			int angle = 0;
			for(int index = 0; index < 12; index++)
			{
				Particle p = new Particle(this.originY + MathUtils.cos(angle) * 75 / 1000, positionY + MathUtils.sin(angle) * 45 / 1000);
				particles.add(p);
				int mapValue;
				if(state == 11 || state == 12)
				{
					// Only points on tiles 0 or 2 are kept in sparks and get a lingering effect.
					// Other tiles get the plain ring particle only.
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						sparks.add(p);
						GameScreen2.spawnEffect((short)110, 0, p.x, p.y, direction, layer);
					}   
				}	
				angle += 30;                 
			}	
		}	
		if(super.frame == 6 && state != 12)
		{
			int angle = 0;
			for(int index = 0; index < 24; index++)
			{
				shotIndex++;
				Particle p = new Particle(this.originY + MathUtils.cos(angle) * 85 / 1000, positionY + MathUtils.sin(angle) * 55 / 1000);
				particles.add(p);
				int mapValue;
				if(state == 1)
				{
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						sparks.add(p);
						// Spawning effect 110 on every other point halves the effect count on the
						// dense rings.
						if(shotIndex % 2 == 0)
						{
							GameScreen2.spawnEffect((short)110, 0, p.x, p.y, direction, layer);
						}	
					}   
				}	
				angle += 15;                 
			}	
		}	
		if(super.frame == 10 && state == 11)
		{
			int angle = 0;
			for(int index = 0; index < 32; index++)
			{
				shotIndex++;
				Particle p = new Particle(this.originY + MathUtils.cos(angle) * 115 / 1000, positionY + MathUtils.sin(angle) * 80 / 1000);
				particles.add(p);
				int mapValue;
				if(state == 11)
				{
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						sparks.add(p);
						if(shotIndex % 2 == 0)
						{
							GameScreen2.spawnEffect((short)110, 0, p.x, p.y, direction, layer);
						}	
					}   
				}	
				angle += 11;                 
			}	
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).age++;
			if(p.age >= 3)
			{
				particles.remove(p);
				index--;
			}	
		}   
		int showIndex = 0;  
		for(int index = 0; index < sparks.size(); index++)
		{
			Particle p;
			(p = (Particle)sparks.get(index)).age++;
			// A sparks point lingers 8 ticks. When it expires, effect 63 is spawned for every other
			// point expiring on that same tick.
			if(p.age >= 8)
			{
				if(showIndex % 2 == 0)
				{
					GameScreen2.spawnEffect((short)63, 0, p.x, p.y, direction, layer);
				}	
				showIndex += 1;
				sparks.remove(p);
				index--;
			}	
		}	
	}

	private void updateShards()
	{
		for(int index = 0; index < particles.size(); index++)
		{
			LargeSprite p;
			(p = (LargeSprite)particles.get(index)).update();
			// Every shard is dropped at the end of a burst, whatever its own state, before the
			// next burst is spawned.
			if(super.frame >= endFrame)
			{
				particles.remove(p);
				index--;
			}	
		}	
		if(super.frame >= endFrame)
		{
			// Bursts repeat until centerSize ticks have passed since startTime. Each repeat rewinds
			// frame to 0 and picks a new burst length of 4 to 6 frames.
			if(GameState.tick - startTime >= centerSize)
			{
				particles.clear();
				finish();
			}	
			else
		 	{
		    	endFrame = MathUtils.randomRange(4, 6);
		    	super.frame = 0;
		    	spawnShards(speed, baseAngle, anchorY, 0, colorOffset);
		 	}	
		}	
	}

	private void updateShardsShaded()
	{
		for(int index = 0; index < particles.size(); index++)
		{
			LargeSprite p;
			(p = (LargeSprite)particles.get(index)).update();
			if(super.frame >= endFrame)
			{
				particles.remove(p);
				index--;
			}	
		}	
		if(super.frame >= endFrame)
		{
			// Same cycle as updateShards, but the new shards get a random shade out of 10.
			if(GameState.tick - startTime >= centerSize)
			{
				particles.clear();
				finish();
			}	
			else
		 	{
				endFrame = MathUtils.randomRange(4, 6);
				super.frame = 0;
				spawnShards(speed, baseAngle, anchorY, 10, colorOffset);
		 	}	
		}	
	}

	private void updateBolt()
	{
		if(super.frame == endFrame)
		{
			applyHit(1, target);
			GameScreen2.spawnEffect((short)25, 0, targetX, targetY, direction, layer);	
		}	
		if(super.frame >= endFrame)
		{
			if(particles.size() == 0)
			{			
				finish();
			}
		}   
		else if(super.frame >= 1)
		{
			Particle p = new Particle(this.originY, positionY);
			particles.add(p);
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		// Same aiming step as updateHomingShot: aim once at frame 1 at speed 14 and add two frames
		// of travel.
		if(super.frame == 1)
		{
			if(target != null)
			{
				targetY = target.posY - target.height / 2;
			}	
			int distanceX = targetX - this.originY;
			int distanceY = targetY - positionY;
			speed = 14;
			aimAt(distanceX, distanceY, null);
			endFrame += 2;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)particles.get(index)).age++;
		   	if(p.age >= 4)
		   	{
		  		particles.remove(p);
		  		index--;
		   	}	
		}	
	}

	private void updateArrow()
	{
		// Without a target the arrow still flies and ends, but it deals no hit and spawns no
		// impact.
		if(super.frame == endFrame && target != null)
		{
			applyHit(1, target);
			if(state == 5)
			{
				GameScreen2.spawnEffect((short)25, 4, targetX, targetY, direction, layer);
			}	
			else
			{
				GameScreen2.spawnEffect((short)25, 0, targetX, targetY, direction, layer);
			}	
		}	
		if(super.frame >= endFrame)
		{
			if(super.frame == endFrame && target != null)
			{
				int type = 0;
				if(state == 5)
				{
					type = 3;
				}	
				GameScreen2.spawnEffect((short)93, type, this.originY, positionY, direction, layer);
			}	
			if(particles.size() == 0)
			{
				finish();
			}	
		}   
		else
		{
			if(state >= 1)
			{
				Particle p = new Particle(this.originY, positionY);
				particles.add(p);
			}	
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).age++;
			if(p.age >= 3)
			{
				particles.remove(p);
				index--;
			}	
		}	
	}

	private void updateTwinShot()
	{
		if(super.frame == endFrame)
		{
			applyHit(1, target);
			if(target != null)
			{
				// frame equals endFrame here, so the variant is 0 only when endFrame is below 3.
				GameScreen2.spawnEffect((short)19, super.frame / 3 == 0 ? 0 : 1, target.posX, target.posY - target.height / 2, direction, layer);
				GameScreen2.spawnEffect((short)93, 0, target.posX, target.posY - target.height / 2, direction, layer);
			    if(state == 2)
			    {
			    	GameScreen2.spawnEffect((short)108, 6, target.posX, target.posY - target.height / 2, direction, layer);
			    }	
			}	
		}	
		if(super.frame >= endFrame)
		{
			if(particles.size() == 0)
			{
				finish();
			}	
		}   
		else
		{
			if(state == 2)
			{
				Particle p;			
				p = new Particle(this.originY, positionY - 16);
				particles.add(p);		
				p = new Particle(this.originY, positionY + 16);
				particles.add(p);		
			}	
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)particles.get(index)).age++;
		   	if(p.age >= 3)
		   	{
		  		particles.remove(p);
		  		index--;
		   	}	
		}	
	}

	private void followTarget()
	{
		if(target != null)
		{
			originY = target.posX;
			// Mode 0 centres on the target's middle. Mode 1 sits 8 pixels above its top.
			if(state == 0)
			{
				positionY = target.posY - target.height / 2;
			}
			else if(state == 1)
			{
				positionY = target.posY - target.height - 8;
			}	
		}	
		if(super.frame >= endFrame)
		{
			finish();
		}	
	}

	private void updateFloating()
	{
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).update();
			p.velocityY++;
		}	
		if(super.frame >= endFrame)
		{
			finish();
		}	
	}

	private void updateFalling()
	{
		// From frame 10 lockId is reset to -1.
		if(super.frame == 10)
		{
			lockId = -1;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).update();
			if(p.age < p.landTime)
			{
				p.velocityY++;
			}	
			else if(p.age == p.landTime)
			{
				p.velocityX = 0;
				p.velocityY = 0;
				int mapValue;
				// On landing, a particle on any tile other than 0 or 2 is set to age 100, so the
				// removal check below drops it.
				if((mapValue = GameState.map.getTile(p.x, p.y)) != 0 && mapValue != 2)
				{
					p.age = 100;		
				}	
			}	
			if(p.age >= 100 || p.age >= p.lifetime)
			{
				particles.remove(p);
				index--;
			}	
		}	
		if(super.frame >= endFrame)
		{
			finish();
		}	
	}

	private void updateFallingSplit()
	{
		if(super.frame == 10)
		{
			lockId = -1;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).update();
			if(p.state == 1)
			{
				// During the last two ticks before lifetime the frame steps toward 2. At lifetime
				// - 1 that gives frame 1. Out-of-range values are clamped to 2.
				if(p.age > p.lifetime - 2)
				{
					p.frame = 2 - (p.lifetime - p.age);
				}	
				if(p.frame > 2 || p.frame < 0)
				{
					p.frame = 2;
				}	
			}	
			if(p.age < p.landTime)
			{
				p.velocityY++;
			}	
			else if(p.age == p.landTime)
			{
				p.velocityX = 0;
				p.velocityY = 0;
				int mapValue;
				if((mapValue = GameState.map.getTile(p.x, p.y)) != 0 && mapValue != 2)
				{
					p.age = 100;
				}	
				else
				{
					// Skill 115 never splits. For other skills, half of the landed particles
					// showing frame 2 or 3 switch to the split animation.
					if(skillId != 115 && MathUtils.random(2) == 0)
					{
						if(p.frame == 2 || p.frame == 3)
						{
							p.state = 1;			
							p.frame = 0;
						}	
					}	
				}	
			}	
			if(p.age >= 100 || p.age >= p.lifetime)
			{
				particles.remove(p);
				index--;
			}	
		}	
		// Frame 80 ends the effect even if particles remain.
		if(super.frame >= endFrame && particles.size() == 0 || super.frame >= 80)
		{
			finish();
		}	
	}

	private void updateFireball()
	{
		if(super.frame <= endFrame)
		{
			for(int index = 0; index < 3; index++)
			{
				Particle p;
				(p = new Particle(this.originY + MathUtils.randomOffset(4), positionY + MathUtils.randomOffset(4))).age = MathUtils.random(3);
				particles.add(p);
			}	
			this.originY += velocityX;
			positionY += super.velocityY;
		}	
		if(super.frame == endFrame)
		{
			GameScreen2.spawnEffect((short)1, 0, targetX, targetY, direction, layer);
		}	
		if(super.frame >= endFrame && particles.size() == 0)
		{
			finish();
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p = (Particle)particles.get(index);
			// The particles sink 2 pixels per tick while they live.
			p.y += 2;
			p.age++;
			if(p.age >= 4)
			{
				particles.remove(p);
				index--;
			}	
		}	
	}
	
	private void updateFlash()
	{	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).age++;
			if(p.age >= p.lifetime)
			{
				particles.remove(p);
				index--;
			}	
		}	
		if(super.frame == 2)
		{
			Particle p;
			( p = new Particle()).x = this.originY;
			p.y = positionY;
			p.lifetime = 6;
			// The sheet index follows state: state 0 uses sheet 1.
			p.sprite = new SpriteSheet(state + 1, 55, 55);
			particles.add(p);
		}	
		if(super.frame >= endFrame && particles.size() == 0)
		{
			finish();
		}	
	}
	
	private void updateCharge()
	{
		if(enabled)
		{
			if(super.frame % 2 == 0)
			{
				for(int index = 0; index < 3; index++)
				{
					Particle p;
					(p = new Particle(this.originY + MathUtils.randomOffset(4), positionY + MathUtils.randomOffset(4))).age = MathUtils.random(3);
					particles.add(p);
				}	
			}	
			// The charge drifts for its first 6 frames, then velocity is zeroed at frame 5 so it
			// hovers until frame 10.
			if(super.frame <= 5)
			{
				this.originY += velocityX;
				positionY += super.velocityY;	
			}	
			if(super.frame == 5)
			{
				velocityX = 0;
				super.velocityY = 0;
			}	
		 	// At frame 10 the charge turns into a homing shot with a fixed 4096 force. It faces
		 	// 180 for direction 0 and 0 for direction 2, and the 60-frame end gives it time to
		 	// reach the target.
		 	if(super.frame == 10)
		 	{
		 		endFrame = 60;
		 		speed = 10000;
		 		variant = 2;
	 			angle = 0;
	 			switch (direction)
	 			{
		 			case 0:angle = 180;break;
		 			case 2:angle = 0;break;
	 			}	
	 			magnitude = 4096;
	 			velocityX = 0;
	 			velocityY = 0;
	 			forceDecay = 0;
	 			forceX = magnitude * MathUtils.cos(angle) >> 10;
	 			forceY = magnitude * MathUtils.sin(angle) >> 10;
	 		}	
		 	if(super.frame >= 10)
		 	{
		 		homeIn(target, 0);
		 	}
        }   
		else
		{
			// finish() is only reached here after interrupt() has cleared enabled, and only once
			// every particle has aged out.
			if(particles.size() == 0)
			{
			 	finish();
			 	GameScreen2.spawnEffect((short)91, 0, this.originY, positionY, direction, layer);
			}
        }   
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p = (Particle)particles.get(index);
			p.y += 2;
			p.age ++;
			if(p.age >= 6)
			{
				particles.remove(p);
				index--;
			}	
		}	
	}

	public final void interrupt()
	{
		// Skill 22 does not stop at once. Clearing enabled lets updateCharge stop spawning and wait
		// for its particles to die out, then finish and spawn effect 91.
		if(skillId == 22)
		{
			enabled = false;
		}	
		else
		{
		 	finish();
		}	
	}

	private void finish()
	{
		// Frame -1 marks the effect as done. spawnShards reads it to decide whether to clear old
		// particles.
		finished = true;
		super.frame = -1;
	}	

	private void configureFromTarget()
	{
		// This reads target directly, so the target must be set before this is called.
		this.originY = target.posX;
		if(state == 0)
		{
	    	sprite = new SpriteSheet(55, 32, 30);
	    	this.endFrame = 6;
		 	variant = 1;
		 	positionY = target.posY - target.height / 2;
		}
		else if(state == 1)
		{
			sprite = new SpriteSheet(56, 28, 15);
	    	this.endFrame = 8;
		 	variant = 2;
		 	positionY = target.posY - target.height - 8;
		}	
	}

	private void initBoss()
	{
		haloSprite = new SpriteSheet(50, 48, 48, 32, 32);
		this.variant = 2;
		sprite = new SpriteSheet(0, 14, 14);
		shadowSprite = new SpriteSheet(52, 5, 5);
		centerX = originY;				
		centerY = positionY;
	}

	private void setupBossStats()
	{
		switch (state)
		{
			case 0:
				sprite = new SpriteSheet(51, 9, 9);
				shadowSprite = new SpriteSheet(52, 5, 5);
				break;
			case 1:
				sprite = new SpriteSheet(53, 9, 9);
				shadowSprite = new SpriteSheet(54, 5, 5);
				break;
		}	
		velocityX = MathUtils.randomRange(2, 7);
		// Direction 0 sends the piece left. It always starts upward with a speed of 6 to 9.
		if(direction == 0)
		{
			velocityX = -velocityX;
		}	
		super.velocityY = -MathUtils.randomRange(6, 10);
		this.endFrame = 30;
	}

	private void spawnSwarm()
	{
		// When the game is crowded the swarm ends at once and spawns nothing.
		if(GameState.isCrowded())
		{
			finish();
			return;
		}	
		variant = 2;
		sprite = new SpriteSheet(48, 12, 11);
		shadowSprite = new SpriteSheet(30, 38, 38);
		this.endFrame = MathUtils.randomRange(12, 16);
		int count = MathUtils.randomRange(3, 7);
		for(int index = 0; index < count; index++)
		{
			Particle p;
			(p = new Particle()).x = this.originY + MathUtils.randomOffset(5);
			p.y = positionY + MathUtils.randomOffset(7);
			p.frame = MathUtils.random(sprite.frameCount);
			p.flip = MathUtils.random(2);
			p.velocityY = -MathUtils.randomRange(6, 9);
			p.velocityX = MathUtils.randomRange(1, 4);
			// Even-indexed particles move left and odd ones move right, so the swarm spreads both
			// ways.
			if(index % 2 == 0)
			{
				p.velocityX = -p.velocityX;
			}
			particles.add(p);
		}	
	}

	private void setRandomSpeed()
	{
		int offset = 0;
		if(state == 1)
		{
			offset = 50;
		}	
		// Mode 1 shifts both ranges. The horizontal speed becomes 200 to 500 either way, and the
		// vertical becomes -750 to -1100.
		velocityX = MathUtils.randomSigned(150 + offset, 400 + (offset << 1));
		super.velocityY = -MathUtils.randomRange(700 + offset, 1000 + (offset << 1));
	}

	/* spawns count pairs of opposite shards around (centerX, centerY) */
	private void spawnShards(int baseSpeed, int baseAngle, int anchorY, int shadeRange, int count)
	{
		// finish() leaves frame at -1, so a call made after the effect has ended drops any shards
		// still listed before new ones are added.
		if(super.frame == -1)
		{
			particles.clear();
		}	
		int size = count;
		shades = new int[size];
		// MathUtils.randomRange needs a non-empty range. If both distances are 20, the max becomes
		// 21 and every shard starts 20 to 21 out.
		if(anchorY <= baseAngle)
		{
			anchorY = baseAngle + 1;
		}	
		for(int index = 0; index < size; index++)
		{
			if(MathUtils.random(2) == 0)
			{
				shades[index] = palette[colorIndex][MathUtils.random(3)];
			} 
			else
			{
				shades[index] = palette[colorIndex][2];
			}	
		}	
		for(int index = 0; index < size; index++)
		{
			LargeSprite first = new LargeSprite();
			// The half circle is split into count equal sectors, with 5 degrees trimmed from each
			// side. With count 4 each sector is 45 wide, so index 1 draws its heading from 50 to
			// 85.
			int angle = 5 + 180 / size * index;
			int endAngle = 180 / size + 180 / size * index - 5;
			// Narrow sectors can trim to nothing. The end is then pushed one past the start so
			// randomRange still gets a valid span.
			if(endAngle <= angle)
			{
				endAngle = angle + 1;
			}	
			int startRadius = MathUtils.randomRange(baseAngle, anchorY);
		  	int speed = MathUtils.randomRange(baseSpeed, baseSpeed + 3);
		  	int rotationSpeed = MathUtils.randomRange(angle, endAngle);
		    int lifeTime = MathUtils.randomRange(13, 23);
		    // A burst of exactly 8 shards lives 50 to 70 ticks instead of 13 to 23.
		    if(count == 8)
		    {
		    	lifeTime = MathUtils.randomRange(50, 70);
			}          
			boolean bInverted = false;
			if(MathUtils.random(4) == 0)
			{
				bInverted = true;
			}	
			int heading = MathUtils.normalizeAngle(rotationSpeed % 360);
			// Each shard starts startRadius + lifeTime out from (centerX, centerY) and ends
			// lifeTime out, so it moves inward by startRadius along its heading.
			first.launch(centerX - MathUtils.sin(heading) * (startRadius + lifeTime), centerY - MathUtils.cos(heading) * (startRadius + lifeTime), centerX - MathUtils.sin(heading) * lifeTime, centerY - MathUtils.cos(heading) * lifeTime, MathUtils.sin(heading) * speed, MathUtils.cos(heading) * speed, bInverted);
			if(shadeRange > 1)
			{
				first.shade = MathUtils.random(shadeRange);
			}	
			particles.add(first);
			LargeSprite second = new LargeSprite();
			// The partner shard points the other way, off by 2 to 5 degrees either side of 180, so
			// each pair looks slightly uneven. It shares the first shard's speed, radius and
			// inversion.
			int oppositeHeading = MathUtils.normalizeAngle((heading + (180 + MathUtils.randomSigned(2, 5))) % 360);
			second.launch(centerX - MathUtils.sin(oppositeHeading) * (startRadius + lifeTime), centerY - MathUtils.cos(oppositeHeading) * (startRadius + lifeTime), centerX - MathUtils.sin(oppositeHeading) * lifeTime, centerY - MathUtils.cos(oppositeHeading) * lifeTime, MathUtils.sin(oppositeHeading) * speed, MathUtils.cos(oppositeHeading) * speed, bInverted);
			if(shadeRange > 1)
			{
				second.shade = MathUtils.random(shadeRange);
			}	
			particles.add(second);
		}	
	}

	private void spawnRain(int count)
	{
		sprite = new SpriteSheet(179, 54, 25);
		for(int index = 0; index < count; index++)
		{
			Particle p;
			(p = new Particle()).y = -MathUtils.random(30);
			p.velocityY = MathUtils.randomSigned(3, 8);
			p.frame = 3 + MathUtils.random(3);
			particles.add(p);
		}	
		// The old position is saved as the target point before the effect moves onto the target
		// unit.
		targetX = this.originY;
		targetY = positionY;
		this.originY = target.posX;
		positionY = target.posY;
	}	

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
        if (this.state == 1) {
            b = MathUtils.randomRange(3, 7);
            this.frameCount = MathUtils.randomRange(6, 10);
            this.sprite2 = new SpriteSheet(79, 25, 25);
            this.sprite = new SpriteSheet(142, 10, 10);
        } else if (this.state == 2) {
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
     * Under low detail, modes 4 and up fall back to state 0 before the sprite is chosen, so only
     * the default sheet is loaded.
     */
    private void layBubbles() {
        this.sprite = new SpriteSheet(27, 24, 32);
        this.frameCount = 10;
        if (GameState.isLowDetail() && this.state >= 4)
            this.state = 0;
        if (this.state == 1 || this.state == 11 || this.state == 12) {
            this.sprite = new SpriteSheet(99, 32, 32);
            this.sprite2 = new SpriteSheet(138, 62, 64, 47, 48);
            this.frameCount = 14;
        } else if (this.state == 2) {
            this.sprite = new SpriteSheet(225, 24, 32);
        } else if (this.state == 3) {
            this.sprite = new SpriteSheet(85, 34, 34, 28, 28);
        } else if (this.state >= 4 && this.state <= 7) {
            this.variant = this.state - 4;
            this.sprite = new SpriteSheet(273, 24, 24, 4);
        } else if (this.state == 8) {
            this.sprite = new SpriteSheet(273, 24, 24, 4);
        } else if (this.state == 9) {
            this.variant = 2;
            this.sprite = new SpriteSheet(273, 24, 24, 4);
        } else if (this.state == 10) {
            this.sprite = new SpriteSheet(99, 32, 32);
        } else if (this.state == 13) {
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
        if (this.state == 1) {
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
            // other branch the frame range grows with state.
            if (this.variant == 1) {
                particle.frame = MathUtils.randomBelow(this.sprite2.frameCount);
            } else {
                particle.frame = MathUtils.randomBelow(2 + this.state);
            }
            this.particles.add(particle);
        }
    }

    /**
     * Mode 1 forces variant 1 and state 2 forces variant 0. Any other state picks one at random.
     */
    private void layColumns() {
        if (this.state == 1) {
            this.variant = 1;
        } else if (this.state == 2) {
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
     * Any non-zero state is used as the variant directly. A state other than 1 or 2 falls to the
     * last branch.
     */
    private void layMix() {
        if (this.state != 0) {
            this.variant = this.state;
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
        if (this.state == 1) {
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
        if (this.state == 3) {
            this.sprite = new SpriteSheet(109, 4);
        } else if (this.state == 2) {
            this.sprite = new SpriteSheet(110, 5, 5);
        } else if (this.state == 1) {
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
     * becomes 60 for state 0 and 220 otherwise, with y at 40.
     */
    private void layArcsLeft() {
        if (this.state == 0) {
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
        if (this.state == 0) {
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
            if (this.state == 0) {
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
        if (this.state == 1) {
            this.sprite = new SpriteSheet(423, 32, 60);
        } else {
            this.sprite = new SpriteSheet(322, 32, 60);
        }
        this.phase = 1;
        this.frameCount = 12;
        if (this.state == 0) {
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
                // The beam starts 10 pixels behind the particle and ends 12 colors of velocity
                // ahead, which is 120 pixels. That matches the particle's life of 12.
                GameScreen2.showBeamEffect((short) 62, 0, startX, particle.y - 17, startX + 12 * this.velocityX, particle.y - 17, this.side, this.owner);
            }
            return;
        }
        if (this.state == 1) {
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
     * colorOffset records how many particles were made: 20, or 10 under low detail. Particle x is
     * an offset relative to the effect, not a world position.
     */
    private void layDebris() {
        this.sprite = new SpriteSheet(307, 4, 5, 6);
        int i = 20;
        if (GameState.isLowDetail()) {
            i = 10;
        }
        this.colorOffset = i;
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
        this.variant = this.state % 10;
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
        this.colors = new int[this.frameCount];
        this.colors[0] = 3;
        int i = this.frameCount / 2;
        for (int i1 = 1; i1 < this.colors.length; i1++) {
            if (i1 <= i) {
                this.colors[i1] = this.colors[i1 - 1] + 3;
            } else {
                int i2;
                if ((i2 = this.colors[i1 - 1] - 3) < 0) {
                    i2 = 0;
                }
                this.colors[i1] = i2;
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
        if (this.state == 1) {
            this.offsets = new int[] { 3, 4, 4, 4, 3 };
            this.frameCount = 5;
        } else if (this.state == 2) {
            this.offsets = new int[] { 3, 4, 4, 3 };
            this.frameCount = 4;
        } else if (this.state == 3) {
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
        } else if (this.state == 4) {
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
