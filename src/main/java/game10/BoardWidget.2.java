/*
 * Sets up a board effect actor for its current action state: one large switch on state chooses
 * sprite sheets, animation mode, timer and movement values, with the byte variant choosing among
 * looks within a state. Many states position or aim the effect from target, source or anchor. Some
 * queue Particle objects in particles or hand the work to helpers such as spawnAt, emitSpread and
 * randomizeVelocity. Several states fill a code table in frameCodes or patterns and set timer to
 * its length. Within a case, order matters where one value is read from another, as when counter
 * is drawn from the chosen sprite.
 */
package game10;

public final class BoardWidget extends Actor3 {
    /**
     * Sub-type selector that many states read to swap sheets or toggle extra spawns. State 11
     * overwrites it with a random value, state 123 caps it at 3, and states 30, 85, 144 and 145
     * copy it into phase.
     */
    private byte variant = 0;
    /**
     * Particles are queued here by states 11, 95, 111 and 146, each added after its fields have
     * been set.
     */
    private ObjectList particles = new ObjectList();
    private ObjectList pending = new ObjectList();
    /**
     * Random frame offset drawn in states 13 and 20. In state 13 the bound is the final sheet's
     * frameCount, so the sheet must be picked first.
     */
    private int counter = 0;
    private int patternIndex = 0;
    /**
     * Actor the effect aims at or sits on. States 13, 27, 39, 40, 55, 56 and 175 check it for null
     * first. States 149, 150, 151, 152, 153, 156 and 158 read it directly, so it must be set
     * before those states are applied.
     */
    private Actor2 target;
    /**
     * Code table whose length becomes timer in states 88, 124, 125, 139 and 142. States 26, 91,
     * 92, 121 and 152 fill it without tying timer to its length.
     */
    private int[] frameCodes;
    /**
     * Rows of index lists, filled only by state 136, where timer is set to the row count of 20.
     */
    private int[][] patterns;
    private long startTime;
    /**
     * Burst size handed to emitSpread: 4 in states 30, 85 and 145, and 8 in state 144.
     */
    private int burstCount = 0;
    private int count;
    /**
     * Holds a copy of variant in the spread states 30, 85, 144 and 145.
     */
    private int phase;
    /**
     * angle and baseAngle are stored on the object before emitSpread gets them. They are 10 and 20
     * in states 30 and 85, 15 and 20 in state 144, and 10 and 15 in state 145.
     */
    private int angle;
    private int baseAngle;

    // Picks the sprites, mode, timer and spawn data for the current action state.
    private void applyActionState() {
        // Offsets to the stored target point, taken before any case runs; only state 23 uses them.
        // States 13 and 27 first refresh targetX and targetY from target and then compute their
        // own offsets.
        int toX = this.targetX - this.x;
        int toY = this.targetY - this.y;
        // A state with no case label, such as 43 or 67, reaches default and changes nothing, as do
        // the empty states 129 and 166. Fields a case does not assign keep the values they held
        // before this call.
        switch (state) {
            case 0:
                mode = 2;
                timer = 6;
                sprite = new SpriteSheet(3, 30, 50);
                break;
            case 1:
                mode = 1;
                timer = 4;
                sprite = new SpriteSheet(6, 38, 38);
                break;
            case 2:
                // State 2 sets no mode, so mode keeps its earlier value. Both of its sheets use
                // the five-number size form.
                sprite = new SpriteSheet(195, 40, 27, 40, 27);
                sprite2 = new SpriteSheet(32, 45, 45, 34, 34);
                timer = 5;
                break;
            case 3:
                sprite = new SpriteSheet(18, 20, 21);
                mode = 1;
                timer = 4;
                break;
            case 4:
                sprite = new SpriteSheet(19, 50, 54, 35, 38);
                // Any positive variant swaps to sheet 107 and spawns effect 47 with variant minus
                // one, so variant 1 passes 0 and variant 3 passes 2. A zero or negative variant
                // keeps sheet 19 and spawns nothing.
                if (variant > 0) {
                    sprite = new SpriteSheet(107, 50, 54, 38, 41);
                    EffectSpawner.spawn((short)47, (byte)(variant - 1), this.x, this.y, side, source);
                }
                mode = 1;
                timer = 5;
                break;
            case 5:
                sprite = new SpriteSheet(21, 20, 21);
                mode = 1;
                timer = 4;
                break;
            case 6:
                // Sheet 298 is the base. Variants 2 and 3 replace it with 299, variants 1 to 3 add
                // a second sheet, and variant 3 adds a third. Any other variant keeps sheet 298
                // alone.
                interval = 100;
                sprite = new SpriteSheet(298, 24, 24, 6);
                if (variant == 1 || variant == 2 || variant == 3) {
                    if (variant == 2 || variant == 3) {
                        sprite = new SpriteSheet(299, 26, 26, 2);
                    }
                    sprite2 = new SpriteSheet(27, 24, 24);
                    if (variant == 3) {
                        sprite3 = new SpriteSheet(326, 26, 26, 3);
                    }
                }
                // Borrows the palette of the spawning actor when there is one; with no source, the
                // palette keeps its earlier value.
                if (source != null) {
                    super.palette = source.palette;
                }
                mode = 1;
                timer = MathUtil.randomRange(12, 20);
                // Position is multiplied by 100 before randomizeVelocity runs, so for this state x
                // and y hold scaled values; for example, x 37 becomes 3700. State 87 uses the same
                // scaling.
                this.x *= 100;
                this.y *= 100;
                randomizeVelocity();
                break;
            case 7:
                // anchor is copied from source and dereferenced below without a null check, so
                // source must be set for this state. The x nudge is 20 to the left when side is 0
                // and 20 to the right otherwise.
                anchor = source;
                sprite = new SpriteSheet(12, 15, 15);
                interval = 24;
                timer = 20;
                this.y -= 6;
                if (side == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                // y ends at the vertical middle of the anchor: with anchor.y 200 and height 40, it
                // becomes 180.
                this.y = anchor.y - anchor.height / 2;
                break;
            case 8:
                sprite = new SpriteSheet(30, 38, 38);
                mode = 2;
                timer = 6;
                break;
            case 9:
                sprite = new SpriteSheet(34, 62, 64, 45, 46);
                mode = 2;
                timer = 6;
                break;
            case 10:
                // Sheet index is 15 plus the random draw, so a draw of 0 gives sheet 15 and a draw
                // of 2 gives sheet 17.
                sprite = new SpriteSheet(15 + MathUtil.random(3), 55, 55, 40, 40);
                mode = 2;
                timer = 6;
                break;
            case 11: {
                // Shifting the draw left by one doubles it, so a draw of 0 gives variant 14 and a
                // draw of 1 gives 16. Only 14 uses the sheet without the extra 40 by 40 size. The
                // particle's lifetime of 6 matches the timer set below.
                variant = (byte)(14 + (MathUtil.random(2) << 1));
                Particle p;
                (p = new Particle()).x = this.x;
                p.y = this.y;
                p.lifetime = 6;
                if (variant == 14) {
                    p.sprite = new SpriteSheet(variant, 55, 55);
                } else {
                    p.sprite = new SpriteSheet(variant, 55, 55, 40, 40);
                }
                particles.add(p);
                mode = 2;
                timer = 6;
                // Effect 93 is spawned at the same spot in addition to the local particle.
                EffectSpawner.spawn((short)93, 0, this.x, this.y, side, source);
                break;
            }
            case 12:
                sprite = new SpriteSheet(36, 28, 28);
                // Variant 1 swaps to sheet 106 and also spawns effect 36.
                if (variant == 1) {
                    sprite = new SpriteSheet(106, 28, 28);
                    EffectSpawner.spawn((short)36, 0, this.x, this.y, side, source);
                }
                mode = 2;
                timer = 6;
                break;
            case 13:
                // When target is set, the aim point follows it, raised by half its height;
                // otherwise the stored targetX and targetY are used. The offsets come after that
                // refresh, so spawnAt gets the current direction.
                if (target != null) {
                    this.targetX = target.x;
                    this.targetY = target.y - target.height / 2;
                }
                int dxt = this.targetX - this.x;
                int dyt = this.targetY - this.y;
                // Variants 3 to 5 use three sheets; 4 and 5 swap the main sheet to 318, and 5
                // swaps the second to a short sheet. Variants 1 and 2 add sheets around the base
                // sheet 44, and any other variant uses sheet 44 alone.
                if (variant == 3 || variant == 4 || variant == 5) {
                    sprite2 = new SpriteSheet(69, 14, 48);
                    sprite3 = new SpriteSheet(27, 24, 32);
                    sprite = new SpriteSheet(275, 35, 25);
                    if (variant == 4 || variant == 5) {
                        sprite = new SpriteSheet(318, 35, 25);
                    }
                    if (variant == 5) {
                        sprite2 = new SpriteSheet(410, 3);
                    }
                } else {
                    if (variant == 1 || variant == 2) {
                        sprite2 = new SpriteSheet(69, 14, 48);
                        if (variant == 2) {
                            sprite3 = new SpriteSheet(27, 24, 32);
                        }
                    }
                    sprite = new SpriteSheet(44, 25, 15);
                }
                mode = 1;
                interval = 12;
                spawnAt(dxt, dyt, null);
                // counter must be drawn after the sheet is final, since its bound is the chosen
                // sheet's frameCount.
                counter = MathUtil.random(sprite.frameCount);
                break;
            case 14:
                sprite = new SpriteSheet(42, 53, 48);
                super.limit = 4;
                timer = 4;
                mode = 2;
                break;
            case 15:
                // State 15 only copies source into anchor and sets timer; no sheet is chosen here.
                anchor = source;
                timer = 15;
                break;
            case 16:
                timer = 3;
                // A negative variant selects sheet 301, which is 32 high; zero or positive uses
                // sheet 300, which is 25 high.
                if (variant < 0) {
                    sprite = new SpriteSheet(301, 80, 32, 3);
                } else {
                    sprite = new SpriteSheet(300, 80, 25, 3);
                }
                if (source != null) {
                    super.palette = source.palette;
                }
                mode = 2;
                // The horizontal step is -4 unless side is exactly 2. This case compares side with
                // 2 while some others compare it with 0, so a side of 1 gets -4 here but +3 in
                // state 114.
                dx = -4;
                if (side == 2) {
                    dx = 4;
                }
                break;
            case 17:
                sprite = new SpriteSheet(39, 53, 28);
                // timer is copied straight from variant, so a variant of 12 gives 12 and a
                // negative byte gives a negative timer.
                timer = variant;
                velY = -1;
                break;
            case 18:
                sprite = new SpriteSheet(33, 62, 42, 40, 27);
                timer = 10;
                mode = 2;
                super.limit = -2;
                break;
            case 19:
                // Only variants 0 and 1 set sheets; any other value leaves sprite and sprite2 as
                // they were.
                if (variant == 0) {
                    sprite = new SpriteSheet(14, 55, 55);
                    sprite2 = new SpriteSheet(15, 55, 55, 40, 40);
                } else if (variant == 1) {
                    sprite = new SpriteSheet(16, 55, 55, 40, 40);
                    sprite2 = new SpriteSheet(17, 55, 55, 40, 40);
                }
                timer = 8;
                mode = 2;
                break;
            case 20:
                sprite = new SpriteSheet(49, 70, 70, 50, 50);
                mode = 2;
                timer = 6;
                // counter gets a random starting offset from MathUtil.random(8).
                counter = MathUtil.random(8);
                break;
            case 21:
                spawnSparks();
                break;
            case 22:
                spawnOuter();
                break;
            case 23:
                // State 23 sets interval and sheets, then passes spawnAt the offsets computed
                // before the switch. The neighbouring states 21, 22 and 24 hand everything to
                // helpers.
                interval = 14;
                initSprites();
                spawnAt(toX, toY, null);
                break;
            case 24:
                setupPhase();
                break;
            case 25:
                // Variant 4 uses sheet 281 alone. Other variants use sheet 68, with variants 1 to
                // 3 adding a second sheet and variants 2 and 3 a third.
                if (variant == 4) {
                    sprite = new SpriteSheet(281, 29, 50);
                } else {
                    sprite = new SpriteSheet(68, 28, 44);
                    if (variant == 1 || variant == 2 || variant == 3) {
                        sprite2 = new SpriteSheet(69, 14, 48);
                        if (variant == 2 || variant == 3) {
                            sprite3 = new SpriteSheet(27, 24, 32);
                        }
                    }
                }
                // qx sits 5 units beside x: to the right when side is 0, to the left otherwise.
                // With x 100 and side 0, qx is 105.
                qx = this.x - 5;
                if (side == 0) {
                    qx = this.x + 5;
                }
                mode = 2;
                timer = 6;
                // Variant 3 shortens the timer from 6 to 4.
                if (variant == 3) {
                    timer = 4;
                }
                break;
            case 26:
                // Variants 2, 3 and 4 use 70 by 70 sheets; every other value uses sheet 70.
                if (variant == 2) {
                    sprite = new SpriteSheet(278, 70, 70);
                } else if (variant == 3) {
                    sprite = new SpriteSheet(279, 70, 70);
                } else if (variant == 4) {
                    sprite = new SpriteSheet(420, 70, 70);
                } else {
                    sprite = new SpriteSheet(70, 52, 60, 36, 41);
                }
                mode = 1;
                timer = 6;
                // The default table has five entries reading 0, 1, 2, 0, 3, since Java zero-fills
                // new arrays. Variant 1 replaces it with three entries, 0, 2, 0, and a timer of 4.
                frameCodes = new int[5];
                frameCodes[1] = 1;
                frameCodes[2] = 2;
                frameCodes[4] = 3;
                if (variant == 1) {
                    timer = 4;
                    frameCodes = new int[3];
                    frameCodes[1] = 2;
                }
                break;
            case 27:
                // Unlike state 13, the aim point here uses target.y as is, with no half-height
                // raise.
                if (target != null) {
                    this.targetX = target.x;
                    this.targetY = target.y;
                }
                int dxt2 = this.targetX - this.x;
                int dyt2 = this.targetY - this.y;
                sprite = new SpriteSheet(72, 32, 60);
                sprite2 = new SpriteSheet(27, 24, 32);
                mode = 2;
                interval = 12;
                spawnAt(dxt2, dyt2, null);
                break;
            case 28:
                mode = 1;
                sprite = new SpriteSheet(9, 63, 21);
                timer = 24;
                super.limit = -3;
                // State 28 recentres on the anchor's middle when an anchor exists, then spawns
                // effect 50 at that final position.
                if (anchor != null) {
                    this.x = anchor.x;
                    this.y = anchor.y - anchor.height / 2;
                }
                EffectSpawner.spawn((short)50, 0, this.x, this.y, side, source);
                break;
            case 29:
                // qx and qy record the position at the moment this state is applied; state 37 does
                // the same.
                qx = this.x;
                qy = this.y;
                timer = 20;
                sprite = new SpriteSheet(74, 60, 74);
                sprite2 = new SpriteSheet(75, 82, 25);
                sprite3 = new SpriteSheet(18, 20, 21);
                break;
            case 30:
                // In this spread burst, qx and qy hold the position times 1000, so x 12 gives qx
                // 12000. emitSpread receives interval, angle, baseAngle, a fourth argument of 0
                // and the burst count.
                phase = variant;
                qx = this.x * 1000;
                qy = this.y * 1000;
                timer = MathUtil.randomRange(4, 6);
                interval = 5;
                angle = 10;
                baseAngle = 20;
                burstCount = 4;
                emitSpread(interval, angle, baseAngle, 0, burstCount);
                break;
            case 31:
                spawnRain();
                break;
            case 32:
                spawnAimedShot();
                break;
            case 33:
                timer = 8;
                anchor = source;
                break;
            case 34:
                sprite = new SpriteSheet(104, 30, 30);
                mode = 2;
                timer = 6;
                break;
            case 35:
                sprite = new SpriteSheet(89, 28, 44);
                mode = 2;
                timer = 6;
                break;
            case 36:
                if (variant == 1) {
                    sprite = new SpriteSheet(283, 22, 28);
                } else {
                    sprite = new SpriteSheet(78, 22, 28);
                }
                // dx is a random signed value from MathUtil.randomSigned(2), so the drift
                // direction can differ between instances.
                dx = MathUtil.randomSigned(2);
                super.limit = -3;
                timer = MathUtil.randomRange(7, 12);
                break;
            case 37:
                qx = this.x;
                qy = this.y;
                timer = 20;
                sprite = new SpriteSheet(69, 14, 48);
                // Variant 1 adds a third sheet and uses a five-number second sheet; other variants
                // use sheet 102 as the second sheet and set no third.
                if (variant == 1) {
                    sprite2 = new SpriteSheet(103, 35, 19, 35, 19);
                    sprite3 = new SpriteSheet(18, 20, 21);
                } else {
                    sprite2 = new SpriteSheet(102, 35, 19);
                }
                break;
            case 38:
                timer = 5;
                // Variant 3 and the final else branch both pick sheet 82, so only variants 1 and 2
                // look different.
                if (variant == 1) {
                    sprite = new SpriteSheet(104, 30, 30);
                } else if (variant == 2) {
                    sprite = new SpriteSheet(243, 36, 36);
                } else if (variant == 3) {
                    sprite = new SpriteSheet(82, 30, 30);
                } else {
                    sprite = new SpriteSheet(82, 30, 30);
                }
                break;
            case 39:
                timer = 8;
                // When target is set, the effect is placed 20 units above the target's top, as y
                // minus height minus 20; with target.y 150 and height 40, y becomes 90.
                if (target != null) {
                    this.x = target.x;
                    this.y = target.y - target.height - 20;
                }
                // Variant 3 uses sheet 25, variant 2 uses sheet 328, and any other value uses
                // sheet 95.
                if (variant == 3) {
                    sprite = new SpriteSheet(25, 80, 40);
                } else if (variant == 2) {
                    sprite = new SpriteSheet(328, 38, 27);
                } else {
                    sprite = new SpriteSheet(95, 32, 27);
                }
                break;
            case 40:
                timer = 6;
                if (target != null) {
                    this.x = target.x;
                    this.y = target.y - target.height - 20;
                }
                // Variant 2 pairs sheets 328 and 329; other values pair 95 and 97. The third sheet
                // is the same for all variants.
                if (variant == 2) {
                    sprite = new SpriteSheet(328, 38, 27);
                    sprite2 = new SpriteSheet(329, 56, 31);
                } else {
                    sprite = new SpriteSheet(95, 32, 27);
                    sprite2 = new SpriteSheet(97, 56, 31);
                }
                sprite3 = new SpriteSheet(96, 28, 79, 1);
                break;
            case 41:
                timer = 4;
                sprite = new SpriteSheet(93, 64, 48, 41, 31);
                break;
            case 42:
                timer = 4;
                sprite = new SpriteSheet(98, 78, 70, 56, 50);
                break;
            // States 15, 33 and 44 share this shape: anchor copied from source, plus a timer of
            // 15, 8 and 9 respectively.
            case 44:
                timer = 9;
                anchor = source;
                break;
            case 45:
                velY = -1;
                sprite = new SpriteSheet(168, 112, 69, 89, 55);
                timer = 8;
                mode = 2;
                break;
            // States 46 and 159 share chooseVariant. Other state numbers below also share a
            // helper, such as 59 and 107 with spawnCross and 140 and 167 with setupBoss.
            case 46:
            case 159:
                chooseVariant();
                break;
            case 47:
                spawnRing2();
                break;
            case 48:
                spawnRing();
                break;
            case 49:
                spawnSweep();
                break;
            case 50:
                spawnTriple();
                break;
            case 51:
                // Placement matches state 7, with timer 16 and two 24 by 24 sheets; anchor comes
                // from source and must be non-null.
                anchor = source;
                timer = 16;
                if (side == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                this.y = anchor.y - anchor.height / 2;
                sprite2 = new SpriteSheet(23, 24, 24);
                sprite = new SpriteSheet(27, 24, 24);
                break;
            case 52:
                sprite = new SpriteSheet(118, 62, 64, 47, 48);
                timer = 8;
                mode = 2;
                // Effect 63 is spawned alongside this sheet; state 58 does the same with sheet
                // 138.
                EffectSpawner.spawn((short)63, 0, this.x, this.y, side, source);
                break;
            case 53:
                sprite = new SpriteSheet(121, 32, 32);
                timer = 12;
                mode = 2;
                break;
            case 54:
                spawnWave();
                break;
            case 55:
                sprite = new SpriteSheet(100, 15, 20);
                timer = 10;
                mode = 2;
                if (target != null) {
                    this.x = target.x;
                    this.y = target.y;
                }
                break;
            case 56:
                sprite = new SpriteSheet(8, 40, 47, 40, 47);
                timer = 4;
                // Flags the target unless its state is 4; with no target, nothing is flagged.
                if (target != null && target.state != 4) {
                    target.flagged = true;
                }
                break;
            case 57:
                sprite = new SpriteSheet(107, 50, 54, 38, 41);
                timer = 10;
                mode = 2;
                break;
            case 58:
                sprite = new SpriteSheet(138, 62, 64, 47, 48);
                timer = 8;
                mode = 2;
                EffectSpawner.spawn((short)63, 0, this.x, this.y, side, source);
                break;
            case 59:
                spawnCross();
                break;
            case 60:
                spawnSpread();
                break;
            case 61:
                mode = 1;
                timer = 4;
                sprite = new SpriteSheet(143, 38, 38);
                break;
            case 62:
                velY = -1;
                // Theme 2 swaps to sheet 154; all other themes use 151.
                if (GameConfig.theme == 2) {
                    sprite = new SpriteSheet(154, 20, 15);
                } else {
                    sprite = new SpriteSheet(151, 20, 15);
                }
                // timer grows with the horizontal distance to targetX and is forced odd. A
                // distance of 75 gives 7 + 20 = 27, which is kept; 85 gives 28, which becomes 29.
                // dx is 10 toward targetX, or -10 when targetX is left of x.
                timer = MathUtil.abs(this.targetX - this.x) / 10 + 20;
                if (timer % 2 == 0) {
                    timer++;
                }
                dx = 10;
                if (this.targetX < this.x) {
                    dx = -10;
                }
                break;
            case 63:
                velY = -1;
                // Variants up to 2, negatives included, draw extra at random; larger variants are
                // stored directly in extra.
                if (variant <= 2) {
                    extra = MathUtil.random(3);
                } else {
                    extra = variant;
                }
                sprite = new SpriteSheet(245, 25, 21, 3);
                timer = MathUtil.randomRange(30, 50);
                break;
            case 64:
                // Variants 1 and 2 reuse sheets 279 and 420, which state 26 also uses.
                if (variant == 1) {
                    sprite = new SpriteSheet(279, 70, 70);
                } else if (variant == 2) {
                    sprite = new SpriteSheet(420, 70, 70);
                } else {
                    sprite = new SpriteSheet(169, 52, 60, 40, 46);
                }
                mode = 1;
                timer = 4;
                break;
            case 65:
                sprite = new SpriteSheet(171, 153, 84, 100, 54);
                mode = 2;
                timer = 8;
                velY = -1;
                break;
            case 66:
                velY = -1;
                sprite = new SpriteSheet(226, 13, 11, 3);
                timer = MathUtil.randomRange(15, 20);
                break;
            case 68:
                sprite = new SpriteSheet(177, 48, 56, 40, 47);
                timer = 8;
                mode = 2;
                EffectSpawner.spawn((short)59, 0, this.x, this.y - 10, side, source);
                break;
            case 69:
                // State 69 records the current stage, spawns debris with argument 2 and sets delay
                // to 3000. State 70 uses argument 5 and a timer of 40 instead.
                stage = GameState2.currentStage;
                spawnDebris(2);
                delay = 3000;
                break;
            case 70:
                timer = 40;
                spawnDebris(5);
                break;
            case 71:
                sprite = new SpriteSheet(190, 30, 30);
                timer = 6;
                mode = 2;
                break;
            case 72:
                timer = 3;
                sprite = new SpriteSheet(191, 60, 17);
                mode = 2;
                dx = -3;
                // dx flips from -3 to 3 only when side is 2.
                if (side == 2) {
                    dx = 3;
                    break;
                }
                break;
            case 73:
                interval = 2;
                // Timer is the horizontal distance divided by interval 2, plus one, so a distance
                // of 9 gives 5 and a distance of 0 still gives 1. State 74 repeats this and also
                // sets velY.
                timer = MathUtil.abs(this.targetX - this.x) / interval + 1;
                break;
            case 74:
                interval = 2;
                timer = MathUtil.abs(this.targetX - this.x) / interval + 1;
                velY = -1;
                break;
            case 75:
                // States 75 and 78 differ only in interval, 5 versus 8; both aim spawnAt at the
                // stored target point.
                interval = 5;
                sprite = new SpriteSheet(192, 25, 25);
                sprite2 = new SpriteSheet(51, 9, 9);
                sprite3 = new SpriteSheet(52, 5, 5);
                spawnAt(this.targetX - this.x, this.targetY - this.y, null);
                break;
            case 76:
                spawnBarrier();
                break;
            case 77:
                mode = 2;
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                timer = 12;
                break;
            case 78:
                interval = 8;
                sprite = new SpriteSheet(192, 25, 25);
                sprite2 = new SpriteSheet(51, 9, 9);
                sprite3 = new SpriteSheet(52, 5, 5);
                spawnAt(this.targetX - this.x, this.targetY - this.y, null);
                break;
            case 79:
                // The level-up sheet is loaded on first use and cached in Assets, so later
                // instances share that object and the image is not loaded again.
                if (Assets.levelUpSprite == null) {
                    Assets.levelUpSprite = new SpriteSheet(Image.load("/interface/levelup.png"), 115, 35);
                }
                sprite = Assets.levelUpSprite;
                super.limit = -3;
                // Odd positive variants raise limit to -2. Java's remainder keeps the sign, so an
                // odd negative variant gives -1, fails the test and keeps -3.
                if (variant % 2 == 1) {
                    super.limit = -2;
                }
                timer = 18;
                extra = variant;
                break;
            case 80:
                sprite = new SpriteSheet(11, 40, 50);
                timer = 4;
                mode = 2;
                break;
            case 81:
                sprite = new SpriteSheet(106, 28, 28);
                timer = 6;
                mode = 2;
                break;
            case 82:
                sprite = new SpriteSheet(198, 40, 40);
                sprite2 = new SpriteSheet(85, 34, 34, 28, 28);
                timer = 6;
                mode = 2;
                break;
            case 83:
                spawnLeftRight();
                break;
            case 84:
                spawnScatter();
                break;
            case 85:
                // Same spread setup as state 30, except that emitSpread gets 10 as its fourth
                // argument and two small sheets are set after the call.
                phase = variant;
                qx = this.x * 1000;
                qy = this.y * 1000;
                timer = MathUtil.randomRange(4, 6);
                interval = 5;
                angle = 10;
                baseAngle = 20;
                burstCount = 4;
                emitSpread(interval, angle, baseAngle, 10, burstCount);
                sprite = new SpriteSheet(51, 9, 9);
                sprite2 = new SpriteSheet(52, 5, 5);
                break;
            case 86:
                mode = 2;
                timer = 6;
                sprite = new SpriteSheet(84, 64, 40);
                break;
            case 87:
                // Like state 6, the position is scaled by 100 before randomizeVelocity, but with
                // one sheet, mode 2 and a timer from randomRange(6, 12).
                interval = 100;
                sprite = new SpriteSheet(80, 30, 15);
                mode = 2;
                timer = MathUtil.randomRange(6, 12);
                this.x *= 100;
                this.y *= 100;
                randomizeVelocity();
                break;
            case 88:
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                // A table of 21 codes: indices 0 to 2 stay 0, 3 to 5 are 1, 6 to 12 are 2, 13 to
                // 15 are 3, and 16 to 20 are 4; timer becomes 21. Effect 17 is spawned with an
                // argument from randomRange(20, 30).
                frameCodes = new int[21];
                frameCodes[3] = 1;
                frameCodes[4] = 1;
                frameCodes[5] = 1;
                frameCodes[6] = 2;
                frameCodes[7] = 2;
                frameCodes[8] = 2;
                frameCodes[9] = 2;
                frameCodes[10] = 2;
                frameCodes[11] = 2;
                frameCodes[12] = 2;
                frameCodes[13] = 3;
                frameCodes[14] = 3;
                frameCodes[15] = 3;
                frameCodes[16] = 4;
                frameCodes[17] = 4;
                frameCodes[18] = 4;
                frameCodes[19] = 4;
                frameCodes[20] = 4;
                timer = frameCodes.length;
                EffectSpawner.spawn((short)17, MathUtil.randomRange(20, 30), this.x, this.y, side, source);
                break;
            case 89:
                sprite = new SpriteSheet(34, 62, 64, 45, 46);
                timer = 6;
                mode = 2;
                break;
            case 90:
                if (variant == 1) {
                    sprite = new SpriteSheet(195, 40, 27, 40, 27);
                } else {
                    sprite = new SpriteSheet(26, 40, 20);
                }
                mode = 2;
                timer = 4;
                break;
            case 91:
                timer = 4;
                // Four codes reading 4, 3, 2, 0, with the last left at Java's default zero.
                frameCodes = new int[4];
                frameCodes[0] = 4;
                frameCodes[1] = 3;
                frameCodes[2] = 2;
                sprite = new SpriteSheet(121, 32, 32);
                break;
            case 92:
                timer = 4;
                frameCodes = new int[] { 4, 4, 5, 5 };
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                break;
            case 93:
                spawnPair();
                break;
            case 95:
                // The particle count comes from randomRange(5, 8). Each particle is built from
                // randomSigned(20) and random(10), baseY copies its y, and vy is the negative of
                // randomRange(2, 4).
                for (int total = MathUtil.randomRange(5, 8), n = 0; n < total; ++n) {
                    Particle p;
                    (p = new Particle(MathUtil.randomSigned(20), MathUtil.random(10))).baseY = p.y;
                    p.vy = -MathUtil.randomRange(2, 4);
                    particles.add(p);
                }
                break;
            case 96:
                fireAtTarget();
                break;
            case 97:
                aimAtTarget();
                break;
            case 98:
                // States 98 and 99 both end with sheet 99 as their last sheet.
                sprite = new SpriteSheet(92, 64, 126, 45, 89, 1);
                sprite2 = new SpriteSheet(99, 32, 32);
                timer = 16;
                break;
            case 99:
                sprite = new SpriteSheet(201, 64, 50, 45, 35);
                sprite2 = new SpriteSheet(202, 40, 92, 30, 69, 1);
                sprite3 = new SpriteSheet(99, 32, 32);
                timer = 12;
                break;
            case 100:
                sprite = new SpriteSheet(144, 37, 55);
                // States 100 and 118 are identical: sheet 144, mode 3 and timer 6.
                mode = 3;
                timer = 6;
                break;
            case 101:
                followTarget();
                break;
            case 102:
                loadOffsets();
                break;
            case 103:
                spawnFan();
                break;
            case 104:
                spawnRow();
                break;
            case 105:
                spawnSpray();
                break;
            case 106:
                timer = 10;
                sprite = new SpriteSheet(101, 40, 47);
                break;
            case 107:
                spawnCross();
                break;
            case 108:
                // When GameState2.valueDefeated() holds, done is set but setup still runs, so the
                // state's fields are filled either way. States 109, 110 and 115 follow the same
                // pattern.
                if (GameState2.valueDefeated()) {
                    done = true;
                }
                chooseStyle();
                break;
            case 109:
                if (GameState2.valueDefeated()) {
                    done = true;
                }
                sprite = new SpriteSheet(223, 19, 15);
                mode = 2;
                // timer is frameCount times mode 2, so a sheet with 5 frames gives 10. The effect
                // is then raised by one frame height and, for side 2, shifted left by one frame
                // width.
                timer = sprite.frameCount * mode;
                this.y -= sprite.frameHeight;
                if (side == 2) {
                    this.x -= sprite.frameWidth;
                    break;
                }
                break;
            case 110:
            case 115:
                if (GameState2.valueDefeated()) {
                    done = true;
                }
                spawnCross();
                break;
            case 111:
                timer = 60;
                sprite = new SpriteSheet(238, 30, 73);
                sprite2 = new SpriteSheet(67, 3, 25, 1);
                sprite3 = new SpriteSheet(239, 38, 22, 38, 22);
                // sprite2 is set before the loop because each of the three particles picks a
                // random frame within its frameCount. vy is the negative of randomRange(12, 20).
                for (int n = 0; n < 3; ++n) {
                    Particle p;
                    (p = new Particle(MathUtil.randomSigned(20), -5 + MathUtil.random(10))).vy = -MathUtil.randomRange(12, 20);
                    p.frame = MathUtil.random(sprite2.frameCount);
                    particles.add(p);
                }
                break;
            case 112:
                velY = -1;
                sprite = new SpriteSheet(246, 49, 21, 35, 15, 4);
                timer = 40;
                break;
            case 113:
                sprite = new SpriteSheet(252, 62, 64, 40, 41);
                sprite2 = new SpriteSheet(174, 40, 40, 4);
                interval = 12;
                // interval is 12, or 14 for variant 2. rotation starts at a random value from
                // MathUtil.random(90).
                if (variant == 2) {
                    interval = 14;
                }
                timer = 10;
                rotation = MathUtil.random(90);
                break;
            case 114:
                // This case defaults to +3 and flips for side 0, the reverse of states 16, 72 and
                // 135, which default to negative and flip for side 2.
                dx = 3;
                if (side == 0) {
                    dx = -3;
                }
                sprite = new SpriteSheet(259, 30, 14);
                timer = 4;
                mode = 2;
                break;
            case 116:
                if (variant == 1) {
                    velY = -1;
                }
                sprite = new SpriteSheet(268, 24, 32);
                timer = 20;
                break;
            case 117:
                velY = -1;
                sprite = new SpriteSheet(269, 24, 10);
                // extra becomes 1 only when MathUtil.random(3) returns 0; otherwise it keeps its
                // earlier value.
                if (MathUtil.random(3) == 0) {
                    extra = 1;
                }
                timer = MathUtil.randomRange(16, 30);
                break;
            case 118:
                sprite = new SpriteSheet(144, 37, 55);
                mode = 3;
                timer = 6;
                break;
            case 119:
                spawnStageOne();
                break;
            case 120:
                spawnStageTwo();
                break;
            case 121:
                // Five fixed codes with a timer of 16; no sheet is chosen in this state.
                frameCodes = new int[] { -1448732, -659216, -198408, -1, -1 };
                timer = 16;
                break;
            case 122:
                timer = 10;
                mode = 2;
                sprite = new SpriteSheet(289, 60, 60, 3);
                break;
            case 123:
                timer = 8;
                mode = 2;
                sprite = new SpriteSheet(290, 60, 60, 4);
                // variant is capped at 3 after the sheet is chosen, so higher values act as 3 from
                // here on; lower or negative values are left as they are.
                if (variant > 3) {
                    variant = 3;
                    break;
                }
                break;
            case 124:
                sprite = new SpriteSheet(246, 49, 21, 4);
                // 28 codes: 3 and 1 first, a 0 at index 2, twenty-one 5s from index 3 to 23, a 0
                // at 24, then 1, 2, 3. timer becomes 28.
                frameCodes = new int[28];
                frameCodes[0] = 3;
                frameCodes[1] = 1;
                frameCodes[3] = 5;
                frameCodes[4] = 5;
                frameCodes[5] = 5;
                frameCodes[6] = 5;
                frameCodes[7] = 5;
                frameCodes[8] = 5;
                frameCodes[9] = 5;
                frameCodes[10] = 5;
                frameCodes[11] = 5;
                frameCodes[12] = 5;
                frameCodes[13] = 5;
                frameCodes[14] = 5;
                frameCodes[15] = 5;
                frameCodes[16] = 5;
                frameCodes[17] = 5;
                frameCodes[18] = 5;
                frameCodes[19] = 5;
                frameCodes[20] = 5;
                frameCodes[21] = 5;
                frameCodes[22] = 5;
                frameCodes[23] = 5;
                frameCodes[25] = 1;
                frameCodes[26] = 2;
                frameCodes[27] = 3;
                timer = frameCodes.length;
                velY = -1;
                break;
            case 125:
                // 18 codes that ramp 0, 1, 2, 3, hold 4 for ten entries from index 4 to 13, then
                // ramp back 3, 2, 1, 0. timer becomes 18.
                frameCodes = new int[18];
                frameCodes[1] = 1;
                frameCodes[2] = 2;
                frameCodes[3] = 3;
                frameCodes[4] = 4;
                frameCodes[5] = 4;
                frameCodes[6] = 4;
                frameCodes[7] = 4;
                frameCodes[8] = 4;
                frameCodes[9] = 4;
                frameCodes[10] = 4;
                frameCodes[11] = 4;
                frameCodes[12] = 4;
                frameCodes[13] = 4;
                frameCodes[14] = 3;
                frameCodes[15] = 2;
                frameCodes[16] = 1;
                timer = frameCodes.length;
                sprite = new SpriteSheet(294, 57, 57, 3);
                break;
            case 126:
                spawnThreeShots();
                break;
            case 127:
                spawnRingAimed();
                break;
            case 128:
                aimAndFire();
                break;
            case 129:
                break;
            case 130:
                setupThirty();
                break;
            case 131:
                sprite = new SpriteSheet(306, 38, 22, 3);
                break;
            case 132:
                sprite = new SpriteSheet(309, 78, 70, 4);
                // Variant 0 gives a short state with timer 4 and step 6; any other variant gives
                // timer 16 and step 16. In both, the step is negative unless side is 2.
                if (variant == 0) {
                    timer = 4;
                    mode = 1;
                    dx = -6;
                    if (side == 2) {
                        dx = 6;
                        break;
                    }
                    break;
                } else {
                    timer = 16;
                    mode = 1;
                    dx = -16;
                    if (side == 2) {
                        dx = 16;
                        break;
                    }
                    break;
                }
            case 133:
                // Variant 1 uses sheet 314; other values use 312, which state 148 also uses with a
                // shorter timer.
                if (variant == 1) {
                    sprite = new SpriteSheet(314, 96, 39);
                } else {
                    sprite = new SpriteSheet(312, 121, 77);
                }
                timer = 30;
                velY = -1;
                break;
            case 134:
                sprite = new SpriteSheet(314, 96, 39);
                sprite2 = new SpriteSheet(315, 77, 54, 3);
                timer = 30;
                velY = -1;
                break;
            case 135:
                sprite = new SpriteSheet(320, 62, 44);
                timer = 4;
                mode = 2;
                dx = -20;
                if (side == 2) {
                    dx = 20;
                    break;
                }
                break;
            case 136:
                sprite = new SpriteSheet(321, 52, 70, 3);
                mode = 1;
                // 20 rows of index lists. new int[1] gives row 0 a single 0, and rows of length 0
                // are empty. Rows 13 to 15 repeat as rows 17 to 19, and timer is set to the row
                // count of 20.
                patterns = new int[20][];
                patterns[0] = new int[1];
                patterns[1] = new int[] { 3 };
                patterns[2] = new int[0];
                patterns[3] = new int[0];
                patterns[4] = new int[0];
                patterns[5] = new int[] { 1 };
                patterns[6] = new int[] { 4 };
                patterns[7] = new int[0];
                patterns[8] = new int[0];
                patterns[9] = new int[0];
                patterns[10] = new int[] { 2 };
                patterns[11] = new int[] { 5 };
                patterns[12] = new int[0];
                patterns[13] = new int[] { 3, 2, 1 };
                patterns[14] = new int[] { 0, 2, 4 };
                patterns[15] = new int[] { 3, 5, 4 };
                patterns[16] = new int[0];
                patterns[17] = new int[] { 3, 2, 1 };
                patterns[18] = new int[] { 0, 2, 4 };
                patterns[19] = new int[] { 3, 5, 4 };
                timer = patterns.length;
                break;
            case 137:
                setupVariant();
                break;
            case 138:
                timer = 5;
                sprite = new SpriteSheet(243, 36, 36, 4);
                break;
            case 139:
                if (variant == 1) {
                    sprite = new SpriteSheet(407, 52, 199, 1);
                } else {
                    sprite = new SpriteSheet(327, 38, 198, 1);
                }
                if (variant == 1) {
                    // Variant 1 gets ten codes: 0, 0, -1, 1, -1, 0, 0, -1, 1, 1. Otherwise there
                    // are nine: 0, 0, -1, 1, -1, 2, 2, -1, 3. timer matches the chosen length, 10
                    // or 9.
                    frameCodes = new int[10];
                    frameCodes[2] = -1;
                    frameCodes[3] = 1;
                    frameCodes[4] = -1;
                    frameCodes[7] = -1;
                    frameCodes[8] = 1;
                    frameCodes[9] = 1;
                } else {
                    frameCodes = new int[9];
                    frameCodes[2] = -1;
                    frameCodes[3] = 1;
                    frameCodes[4] = -1;
                    frameCodes[5] = 2;
                    frameCodes[6] = 2;
                    frameCodes[7] = -1;
                    frameCodes[8] = 3;
                }
                timer = frameCodes.length;
                break;
            case 140:
            case 167:
                setupBoss();
                break;
            case 141:
                // variant is stored in param and passed as the last argument of the sheet
                // constructor, after a byte 2.
                param = variant;
                sprite = new SpriteSheet(335, 80, 80, (byte)2, param);
                timer = 8;
                mode = 2;
                break;
            case 142:
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                // Variant 1 gets 15 codes: two 0s, eleven 1s from index 2 to 12, then two 4s.
                // Otherwise there are 11 codes: nine 0s, then two 4s. timer becomes 15 or 11, and
                // the same effect 17 spawn as in state 88 follows.
                if (variant == 1) {
                    frameCodes = new int[15];
                    frameCodes[2] = 1;
                    frameCodes[3] = 1;
                    frameCodes[4] = 1;
                    frameCodes[5] = 1;
                    frameCodes[6] = 1;
                    frameCodes[7] = 1;
                    frameCodes[8] = 1;
                    frameCodes[9] = 1;
                    frameCodes[10] = 1;
                    frameCodes[11] = 1;
                    frameCodes[12] = 1;
                    frameCodes[13] = 4;
                    frameCodes[14] = 4;
                } else {
                    frameCodes = new int[11];
                    frameCodes[9] = 4;
                    frameCodes[10] = 4;
                }
                timer = frameCodes.length;
                EffectSpawner.spawn((short)17, MathUtil.randomRange(20, 30), this.x, this.y, side, source);
                break;
            case 143:
                // Only variants 0 to 11 are accepted; anything else sets done and stops before a
                // sheet is created. Accepted values map to sheets 338 to 349. limit is -9 shifted
                // by a random signed amount from randomSigned(3).
                if (variant < 0 || variant > 11) {
                    done = true;
                    break;
                }
                sprite = new SpriteSheet(338 + variant, 1);
                timer = 30;
                super.limit = -9 + MathUtil.randomSigned(3);
                break;
            case 144:
                phase = variant;
                velY = -1;
                qx = this.x * 1000;
                qy = this.y * 1000;
                timer = MathUtil.randomRange(4, 6);
                interval = 7;
                angle = 15;
                baseAngle = 20;
                burstCount = 8;
                emitSpread(interval, angle, baseAngle, 0, burstCount);
                break;
            case 145:
                phase = variant;
                velY = -1;
                qx = this.x * 1000;
                qy = this.y * 1000;
                timer = MathUtil.randomRange(4, 6);
                interval = 5;
                angle = 10;
                baseAngle = 15;
                burstCount = 4;
                emitSpread(interval, angle, baseAngle, 0, burstCount);
                break;
            case 146:
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                // Four particles start at the scaled position x*1000, y*1000 with speed factor 7.
                // The angle starts at 30 and steps by 120 after particles 0 and 2 and by 60 after
                // particle 1, giving 30, 150, 210 and 330.
                int spreadAngle = 30;
                for (int n = 0; n < 4; n++) {
                    Particle p;
                    (p = new Particle(this.x * 1000, this.y * 1000)).vx = MathUtil.cos(spreadAngle) * 7;
                    p.vy = MathUtil.sin(spreadAngle) * 7;
                    particles.add(p);
                    if (n != 0 && n != 2) {
                        spreadAngle += 60;
                    } else {
                        spreadAngle += 120;
                    }
                }
                // A second set of four particles uses speed factor 12 on angles 0, 90, 180 and
                // 270.
                int ringAngle = 0;
                for (int n = 0; n < 4; n++) {
                    Particle p;
                    (p = new Particle(this.x * 1000, this.y * 1000)).vx = MathUtil.cos(ringAngle) * 12;
                    p.vy = MathUtil.sin(ringAngle) * 12;
                    particles.add(p);
                    ringAngle += 90;
                }
                timer = 10;
                break;
            case 147:
                buildTable();
                break;
            case 148:
                sprite = new SpriteSheet(312, 121, 77);
                timer = 20;
                velY = -1;
                break;
            case 149:
                sprite = new SpriteSheet(327, 38, 198, 1);
                timer = 4;
                mode = 1;
                // States 149 to 152 set y from target with no null check. State 149 aligns with
                // target.y, 150 sits target.height above it, 151 sits at its middle, and 152 sits
                // four units below.
                this.y = target.y;
                break;
            case 150:
                sprite = new SpriteSheet(367, 35, 14);
                // The timer of 1000 here, and in states 152 and 156, is the largest set in this
                // method.
                timer = 1000;
                mode = 2;
                this.y = target.y - target.height;
                break;
            case 151:
                sprite = new SpriteSheet(87, 35, 35, 5);
                timer = 5;
                mode = 1;
                this.y = target.y - target.height / 2;
                break;
            case 152:
                sprite = new SpriteSheet(368, 56, 92);
                timer = 1000;
                // 14 codes: two -1s, four 0s at indices 2 to 5, then eight 1s. timer is 1000
                // rather than the table length.
                frameCodes = new int[14];
                frameCodes[0] = -1;
                frameCodes[1] = -1;
                frameCodes[6] = 1;
                frameCodes[7] = 1;
                frameCodes[8] = 1;
                frameCodes[9] = 1;
                frameCodes[10] = 1;
                frameCodes[11] = 1;
                frameCodes[12] = 1;
                frameCodes[13] = 1;
                this.y = target.y + 4;
                break;
            case 153:
                sprite = new SpriteSheet(369, 37, 59);
                sprite2 = new SpriteSheet(370, 14, 16);
                sprite3 = new SpriteSheet(221, 5, 5, 4);
                timer = 250;
                // Puts the target into state 2 and replaces its brain with a FrameSequence built
                // from request (9999, 256); state 158 does the same with 257. The effect then sits
                // 3 units beside the target: +3, or -3 when target.facing is 0.
                target.state = 2;
                ActionRequest p4 = new ActionRequest((short)9999, (short)256);
                target.brain = new FrameSequence(p4, target, null);
                this.x = target.x + 3;
                if (target.facing == 0) {
                    this.x = target.x - 3;
                }
                break;
            case 154:
            case 155:
                spawnBurst();
                break;
            case 156:
                sprite = new SpriteSheet(381, 64, 35);
                // State 156 sits at the target's top, with qy reset to 0 and limit set to -6.
                super.limit = -6;
                this.y = target.y - target.height;
                qy = 0;
                timer = 1000;
                break;
            case 157:
                sprite = new SpriteSheet(382, 58, 80, 3);
                dx = MathUtil.random(3);
                if (side == 0) {
                    dx = -dx;
                }
                // The % is applied before the shift, so y is raised by twice tick % 10; tick 37
                // raises it by 14. startFrame is a random value from MathUtil.random(4).
                this.y -= GameState2.tick % 10 << 1;
                timer = 15;
                super.startFrame = MathUtil.random(4);
                velY = -1;
                break;
            case 158:
                // side is copied from target.facing first, so every side test below follows the
                // target's facing.
                side = (byte)target.facing;
                sprite = new SpriteSheet(385, 15, 27);
                sprite2 = new SpriteSheet(386, 12, 22);
                sprite3 = new SpriteSheet(221, 5, 5, 4);
                sprite4 = new SpriteSheet(18, 20, 21);
                timer = 130;
                target.state = 2;
                ActionRequest p5 = new ActionRequest((short)9999, (short)257);
                // y is raised by 15 before qy copies it, so qy includes that offset.
                this.y -= 15;
                target.brain = new FrameSequence(p5, target, null);
                // The effect sits 25 units from the target, and qx sits 14 units back toward it.
                // With target.x 100 and facing 1, x is 125 and qx is 111; facing 0 gives 75 and
                // 89. dirSign is -1 only for side 2.
                this.x = target.x + 25;
                qx = this.x - 14;
                if (side == 0) {
                    this.x = target.x - 25;
                    qx = this.x + 14;
                }
                qy = this.y;
                dirSign = 1;
                if (side == 2) {
                    dirSign = -1;
                    break;
                }
                break;
            case 160:
                spawnBubbles();
                break;
            case 161:
                choosePattern();
                break;
            case 162:
                initLevel();
                break;
            case 163:
                sprite = new SpriteSheet(392, 101, 44);
                velY = -1;
                timer = 190;
                // qx holds x, qy sits 24 below y, and the stage at creation time is recorded, as
                // in state 69.
                qx = this.x;
                qy = this.y + 24;
                stage = GameState2.currentStage;
                break;
            case 164:
                setupBanner();
                // setupBanner runs first, and velY is set to -1 after it, replacing any velY the
                // helper set.
                velY = -1;
                break;
            case 166:
                break;
            case 168:
                setupTargeted();
                break;
            case 169:
                setupDrop();
                break;
            case 170:
                // States 170 to 174 use the two-argument sheet form, with timers of 16, 8, 12, 4
                // and 12.
                sprite = new SpriteSheet(414, 8);
                timer = 16;
                velY = -1;
                break;
            case 171:
                sprite = new SpriteSheet(408, 4);
                timer = 8;
                mode = 2;
                break;
            case 172:
                sprite = new SpriteSheet(402, 4);
                timer = 12;
                break;
            case 173:
                sprite = new SpriteSheet(403, 2);
                timer = 4;
                break;
            case 174:
                sprite = new SpriteSheet(411, 3);
                timer = 12;
                break;
            case 175:
                timer = 15;
                // Placed above the target like states 39 and 40, but with four sheets and a timer
                // of 15.
                if (target != null) {
                    this.x = target.x;
                    this.y = target.y - target.height - 20;
                }
                sprite = new SpriteSheet(25, 80, 40);
                sprite2 = new SpriteSheet(329, 56, 31);
                sprite3 = new SpriteSheet(238, 30, 73);
                sprite4 = new SpriteSheet(195, 2);
                break;
            case 176:
                // Sheet 71 with timer 5; mode is left unchanged.
                sprite = new SpriteSheet(71, 5);
                timer = 5;
                break;
            default:
                break;
        }
    }
}
