/*
 * Initializes a visual or gameplay effect actor according to its numeric kind. Each kind sets the
 * sprite strips, draw layer, duration, drift and anchoring that later updates will use. The
 * configureState switch reads variantKey together with the sub-mode byte, seed, side and target.
 * Some kinds also start particles in the actors list, spawn further effects through
 * GameScreen.spawnEffect, or hand off to a helper that builds a whole wave or pattern. Because the
 * cases read mode and target, those must be assigned before configureState runs. Kinds 149 to 153,
 * 156 and 158 dereference target without a null check.
 */
package game4;

public final class ActorEffect extends Actor2 {
    /**
     * Sub-variant selector inside a kind. Case 11 overwrites it with a random sprite index and
     * case 123 clamps it to at most 3. Case 17 uses it directly as the duration. The radial cases
     * copy it into angle, and case 141 copies it into paletteIndex. Because it is a byte it can be
     * negative, which case 16 tests for.
     */
    private byte mode = 0;
    /**
     * Child Particle2 instances started by this effect. Cases 11, 95, 111 and 146 fill it during
     * configuration.
     */
    private ObjectList actors = new ObjectList();
    private ObjectList pending = new ObjectList();
    /**
     * Random start offset, filled by MathUtil.nextInt in case 13 from the chosen sprite's frame
     * count and in case 20 from a fixed bound of 8.
     */
    private int delay = 0;
    private int attackTimer = 0;
    /**
     * Actor the effect aims at or sits on. Several cases copy its coordinates into targetX/targetY
     * or into x/y, and cases 153 and 158 change its state and action sequence.
     */
    private Actor target;
    /**
     * Explicit per-tick frame order for kinds whose playback is not a straight run through the
     * strip. In cases 88, 124, 125, 139, 142 and 152 the duration is tied to this array's length
     * or set beside it.
     */
    private int[] frameSequence;
    /**
     * Rows of indices used only by case 136. Some rows are empty and some hold three entries. The
     * duration equals the row count of 20, so there is one row per tick.
     */
    private int[][] grid;
    private long startTime;
    /**
     * Number of shots handed to fireRadial as its last argument: 4 for cases 30, 85 and 145, and 8
     * for case 144.
     */
    private int shotCount = 0;
    private int lastTick;
    /**
     * Heading for the radial bursts, copied from mode in cases 30, 85, 144 and 145.
     */
    private int angle;
    /**
     * Speed argument for fireRadial, kept alongside step and burstRange so all three parameters of
     * a burst are stored on the actor.
     */
    private int burstSpeed;
    private int burstRange;

    // Sets up sprite, timing and spawn behaviour for the current effect kind.
    private void configureState() {
        // Offsets from the actor to its target are captured before any case moves x or y. Only
        // case 23 uses them; cases 13 and 27 recompute their own after refreshing the target
        // point.
        int dx = targetX - this.x;
        int dy = this.targetY - y;
        // Kinds with no case here fall to the default branch and keep whatever fields were already
        // set. This covers 43, 67, 94, 165 and anything above 176. Kinds 129 and 166 also return
        // without changing anything.
        switch (variantKey) {
            case 0:
                drawLayer = 2;
                duration = 6;
                sprite = new TileStrip(3, 30, 50);
                return;
            case 1:
                drawLayer = 1;
                duration = 4;
                sprite = new TileStrip(6, 38, 38);
                return;
            case 2:
                sprite = new TileStrip(195, 40, 27, 40, 27);
                overlay = new TileStrip(32, 45, 45, 34, 34);
                duration = 5;
                return;
            case 3:
                sprite = new TileStrip(18, 20, 21);
                drawLayer = 1;
                duration = 4;
                return;
            case 4:
                sprite = new TileStrip(19, 50, 54, 35, 38);
                // With a positive mode, this kind swaps to the alternate strip and also spawns
                // kind 47 with mode reduced by one. For example, mode 2 passes 1 and mode 1 passes
                // 0.
                if (mode > 0) {
                    sprite = new TileStrip(107, 50, 54, 38, 41);
                    GameScreen.spawnEffect((short) 47, (byte) (mode - 1), this.x, y, seed, side);
                }
                drawLayer = 1;
                duration = 5;
                return;
            case 5:
                sprite = new TileStrip(21, 20, 21);
                drawLayer = 1;
                duration = 4;
                return;
            case 6:
                // Step 100 matches the hundredfold scaling of x and y below, so the position is
                // kept in fixed point from here on.
                step = 100;
                sprite = new TileStrip(298, 24, 24, 6);
                // Sub-mode layering works as follows. Mode 1 only adds the first overlay. Modes 2
                // and 3 also swap the base strip. Mode 3 additionally gets a second overlay.
                if (mode == 1 || mode == 2 || mode == 3) {
                    if (mode == 2 || mode == 3) {
                        sprite = new TileStrip(299, 26, 26, 2);
                    }
                    overlay = new TileStrip(27, 24, 24);
                    if (mode == 3) {
                        overlay2 = new TileStrip(326, 26, 26, 3);
                    }
                }
                // Faction is inherited from side only when one was given; otherwise the existing
                // faction value stays.
                if (side != null) {
                    faction = side.faction;
                }
                drawLayer = 1;
                duration = MathUtil.randomRange(12, 20);
                // The scaling happens before initSpeeds is called, so anything that call reads
                // from x and y sees the scaled values. For example, x = 37 becomes 3700.
                this.x *= 100;
                y *= 100;
                initSpeeds();
                return;
            case 7:
                // This case reads anchor.y straight after copying side into anchor, so side must
                // be non-null here. Seed 0 puts the effect 20 pixels to the left and any other
                // seed puts it 20 to the right.
                anchor = side;
                sprite = new TileStrip(12, 15, 15);
                step = 24;
                duration = 20;
                y -= 6;
                if (seed == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                // The vertical position ends at the anchor's mid-height. For example, an anchor at
                // y 200 with height 40 gives y 180.
                y = anchor.y - anchor.height / 2;
                return;
            case 8:
                sprite = new TileStrip(30, 38, 38);
                drawLayer = 2;
                duration = 6;
                return;
            case 9:
                sprite = new TileStrip(34, 62, 64, 45, 46);
                drawLayer = 2;
                duration = 6;
                return;
            case 10:
                // The base sprite index is picked at random, offset from 15 by
                // MathUtil.nextInt(3).
                sprite = new TileStrip(15 + MathUtil.nextInt(3), 55, 55, 40, 40);
                drawLayer = 2;
                duration = 6;
                return;
            case 11: {
                // The random value is shifted left once, which doubles it. A 0 therefore gives
                // mode 14 and a 1 gives mode 16. That value is then used as the particle's strip
                // index.
                mode = (byte) (14 + (MathUtil.nextInt(2) << 1));
                Particle2 particle = new Particle2();
                particle.posX = this.x;
                particle.posY = y;
                particle.life = 6;
                // Strip 14 is built with the three-argument constructor. The other index gets the
                // five-argument form with extra size values.
                if (mode == 14) {
                    particle.sprite = new TileStrip(mode, 55, 55);
                } else {
                    particle.sprite = new TileStrip(mode, 55, 55, 40, 40);
                }
                actors.add(particle);
                drawLayer = 2;
                duration = 6;
                // Besides the particle, kind 93 is spawned at the same point with sub-mode 0.
                GameScreen.spawnEffect((short) 93, 0, this.x, y, seed, side);
                return;
            }
            case 12:
                sprite = new TileStrip(36, 28, 28);
                if (mode == 1) {
                    sprite = new TileStrip(106, 28, 28);
                    // In mode 1, kind 36 is spawned at this position as well as swapping the
                    // sprite.
                    GameScreen.spawnEffect((short) 36, 0, this.x, y, seed, side);
                }
                drawLayer = 2;
                duration = 6;
                return;
            case 13: {
                // The aim point is refreshed to the target's mid-height when a target exists. For
                // example, y 300 with height 60 gives targetY 270. Without a target, the existing
                // targetX/targetY are used.
                if (target != null) {
                    targetX = target.x;
                    this.targetY = target.y - target.height / 2;
                }
                int sx = targetX - this.x;
                int sy = this.targetY - y;
                // Modes 3, 4 and 5 use the heavier look with both overlays. Modes 4 and 5 swap the
                // base strip again, and mode 5 replaces the first overlay. Every other mode takes
                // the light branch.
                if (mode != 3 && mode != 4 && mode != 5) {
                    if (mode == 1 || mode == 2) {
                        overlay = new TileStrip(69, 14, 48);
                        if (mode == 2) {
                            overlay2 = new TileStrip(27, 24, 32);
                        }
                    }
                    sprite = new TileStrip(44, 25, 15);
                } else {
                    overlay = new TileStrip(69, 14, 48);
                    overlay2 = new TileStrip(27, 24, 32);
                    sprite = new TileStrip(275, 35, 25);
                    if (mode == 4 || mode == 5) {
                        sprite = new TileStrip(318, 35, 25);
                    }
                    if (mode == 5) {
                        overlay = new TileStrip(410, 3);
                    }
                }
                drawLayer = 1;
                step = 12;
                // aimAt receives offsets computed after the refresh above, so it points at the
                // target's current position rather than the one at entry.
                aimAt(sx, sy, null);
                // The random delay is drawn only after the final sprite is chosen, because its
                // bound is that strip's frame count.
                delay = MathUtil.nextInt(sprite.frameCount);
                return;
            }
            case 14:
                sprite = new TileStrip(42, 53, 48);
                // This kind sets both lifeTime and duration to 4.
                lifeTime = 4;
                duration = 4;
                drawLayer = 2;
                return;
            case 15:
                // Kind 15 only records side as its anchor and a duration. It assigns no sprite
                // here.
                anchor = side;
                duration = 15;
                return;
            case 16:
                duration = 3;
                // A negative mode selects the alternate strip, which is possible because mode is a
                // signed byte.
                if (mode < 0) {
                    sprite = new TileStrip(301, 80, 32, 3);
                } else {
                    sprite = new TileStrip(300, 80, 25, 3);
                }
                if (side != null) {
                    faction = side.faction;
                }
                drawLayer = 2;
                // The horizontal drift defaults to 4 toward the left. Seed 2 flips it to the
                // right.
                driftX = -4;
                if (seed == 2) {
                    driftX = 4;
                }
                return;
            case 17:
                sprite = new TileStrip(39, 53, 28);
                // The duration comes straight from mode, so a spawner passing 0 gives this effect
                // a zero duration.
                duration = mode;
                flip = -1;
                return;
            case 18:
                sprite = new TileStrip(33, 62, 42, 40, 27);
                duration = 10;
                drawLayer = 2;
                // Negative lifeTime values are set by several kinds: -2 here, -3 in cases 28, 36
                // and 79, -6 in 156, and a random value near -9 in 143.
                lifeTime = -2;
                return;
            case 19:
                // Only modes 0 and 1 assign strips here. Any other mode leaves sprite and overlay
                // unchanged and still gets duration 8.
                if (mode == 0) {
                    sprite = new TileStrip(14, 55, 55);
                    overlay = new TileStrip(15, 55, 55, 40, 40);
                } else if (mode == 1) {
                    sprite = new TileStrip(16, 55, 55, 40, 40);
                    overlay = new TileStrip(17, 55, 55, 40, 40);
                }
                duration = 8;
                drawLayer = 2;
                return;
            case 20:
                sprite = new TileStrip(49, 70, 70, 50, 50);
                drawLayer = 2;
                duration = 6;
                // Random start delay from nextInt(8), which desynchronizes several of these
                // effects spawned together.
                delay = MathUtil.nextInt(8);
                return;
            case 21:
                initBurst();
                return;
            case 22:
                initBeam();
                return;
            case 23:
                // Kind 23 aims with the offsets captured at entry. spawnRing runs before aimAt,
                // with step already set to 14.
                step = 14;
                spawnRing();
                aimAt(dx, dy, null);
                return;
            case 24:
                initImages();
                return;
            case 25:
                // Mode 4 has its own strip. Otherwise modes 1 to 3 add the first overlay and modes
                // 2 and 3 add the second.
                if (mode == 4) {
                    sprite = new TileStrip(281, 29, 50);
                } else {
                    sprite = new TileStrip(68, 28, 44);
                    if (mode == 1 || mode == 2 || mode == 3) {
                        overlay = new TileStrip(69, 14, 48);
                        if (mode == 2 || mode == 3) {
                            overlay2 = new TileStrip(27, 24, 32);
                        }
                    }
                }
                // The spawn point sits 5 pixels to one side: left of x by default, right of x when
                // seed is 0.
                spawnX = this.x - 5;
                if (seed == 0) {
                    spawnX = this.x + 5;
                }
                drawLayer = 2;
                duration = 6;
                // Mode 3 shortens the effect from 6 to 4 ticks.
                if (mode == 3) {
                    duration = 4;
                }
                return;
            case 26:
                if (mode == 2) {
                    sprite = new TileStrip(278, 70, 70);
                } else if (mode == 3) {
                    sprite = new TileStrip(279, 70, 70);
                } else if (mode == 4) {
                    sprite = new TileStrip(420, 70, 70);
                } else {
                    sprite = new TileStrip(70, 52, 60, 36, 41);
                }
                drawLayer = 1;
                duration = 6;
                // The default frame order revisits frame 0 between later frames. Mode 1 replaces
                // it with a three-entry sequence and a 4-tick duration.
                frameSequence = new int[]{0, 1, 2, 0, 3};
                if (mode == 1) {
                    duration = 4;
                    frameSequence = new int[]{0, 2, 0};
                }
                return;
            case 27: {
                // Unlike case 13, the aim point is the target's y itself with no height offset.
                if (target != null) {
                    targetX = target.x;
                    this.targetY = target.y;
                }
                int sx = targetX - this.x;
                int sy = this.targetY - y;
                sprite = new TileStrip(72, 32, 60);
                overlay = new TileStrip(27, 24, 32);
                drawLayer = 2;
                step = 12;
                aimAt(sx, sy, null);
                return;
            }
            case 28:
                drawLayer = 1;
                sprite = new TileStrip(9, 63, 21);
                duration = 24;
                lifeTime = -3;
                // Kind 28 does not assign anchor itself. It snaps to an anchor already present, at
                // the anchor's mid-height, and otherwise keeps its spawn position.
                if (anchor != null) {
                    this.x = anchor.x;
                    y = anchor.y - anchor.height / 2;
                }
                // Kind 50 is spawned at the possibly updated position.
                GameScreen.spawnEffect((short) 50, 0, this.x, y, seed, side);
                return;
            case 29:
                spawnX = this.x;
                spawnY = y;
                duration = 20;
                sprite = new TileStrip(74, 60, 74);
                overlay = new TileStrip(75, 82, 25);
                overlay2 = new TileStrip(18, 20, 21);
                return;
            case 30:
                // Mode becomes the burst heading. The origin is stored at a thousandfold scale, so
                // x 12 gives spawnX 12000. fireRadial then receives step, speed, range, an extra
                // argument of 0 and the shot count.
                angle = mode;
                spawnX = this.x * 1000;
                spawnY = y * 1000;
                duration = MathUtil.randomRange(4, 6);
                step = 5;
                burstSpeed = 10;
                burstRange = 20;
                shotCount = 4;
                fireRadial(step, burstSpeed, burstRange, 0, shotCount);
                return;
            case 31:
                spawnFallingWave();
                return;
            case 32:
                spawnBossEntrance();
                return;
            case 33:
                duration = 8;
                anchor = side;
                return;
            case 34:
                sprite = new TileStrip(104, 30, 30);
                drawLayer = 2;
                duration = 6;
                return;
            case 35:
                sprite = new TileStrip(89, 28, 44);
                drawLayer = 2;
                duration = 6;
                return;
            case 36:
                if (mode == 1) {
                    sprite = new TileStrip(283, 22, 28);
                } else {
                    sprite = new TileStrip(78, 22, 28);
                }
                // Horizontal drift comes from MathUtil.nextNonZero(2) and the duration is a random
                // 7 to 12 ticks.
                driftX = MathUtil.nextNonZero(2);
                lifeTime = -3;
                duration = MathUtil.randomRange(7, 12);
                return;
            case 37:
                spawnX = this.x;
                spawnY = y;
                duration = 20;
                sprite = new TileStrip(69, 14, 48);
                // Mode 1 gets the five-argument overlay plus a second overlay. Other modes get the
                // plain overlay only.
                if (mode == 1) {
                    overlay = new TileStrip(103, 35, 19, 35, 19);
                    overlay2 = new TileStrip(18, 20, 21);
                } else {
                    overlay = new TileStrip(102, 35, 19);
                }
                return;
            case 38:
                duration = 5;
                // Modes 3 and above, and mode 0, all end on the same strip. Only modes 1 and 2
                // differ.
                if (mode == 1) {
                    sprite = new TileStrip(104, 30, 30);
                    return;
                } else if (mode == 2) {
                    sprite = new TileStrip(243, 36, 36);
                    return;
                } else if (mode == 3) {
                    sprite = new TileStrip(82, 30, 30);
                    return;
                } else {
                    sprite = new TileStrip(82, 30, 30);
                    return;
                }
            case 39:
                duration = 8;
                // The effect is placed 20 pixels above the target's top. For example, a target at
                // y 300 with height 60 puts it at y 220. Without a target it stays at its spawn
                // position.
                if (target != null) {
                    this.x = target.x;
                    y = target.y - target.height - 20;
                }
                // Mode 3 and mode 2 each return early with their own strip. Any other mode falls
                // through to the default strip.
                if (mode == 3) {
                    sprite = new TileStrip(25, 80, 40);
                    return;
                } else if (mode == 2) {
                    sprite = new TileStrip(328, 38, 27);
                    return;
                }
                sprite = new TileStrip(95, 32, 27);
                return;
            case 40:
                duration = 6;
                if (target != null) {
                    this.x = target.x;
                    y = target.y - target.height - 20;
                }
                // Mode 2 uses the alternate pair of strips. All modes share the same second
                // overlay.
                if (mode == 2) {
                    sprite = new TileStrip(328, 38, 27);
                    overlay = new TileStrip(329, 56, 31);
                } else {
                    sprite = new TileStrip(95, 32, 27);
                    overlay = new TileStrip(97, 56, 31);
                }
                overlay2 = new TileStrip(96, 28, 79, 1);
                return;
            case 41:
                duration = 4;
                sprite = new TileStrip(93, 64, 48, 41, 31);
                return;
            case 42:
                duration = 4;
                sprite = new TileStrip(98, 78, 70, 56, 50);
                return;
            case 44:
                duration = 9;
                anchor = side;
                return;
            case 45:
                flip = -1;
                sprite = new TileStrip(168, 112, 69, 89, 55);
                duration = 8;
                drawLayer = 2;
                return;
            case 46:
            case 159:
                // Kinds 46 and 159 share the same setup through drawWarning.
                drawWarning();
                return;
            case 47:
                spawnDoubleShot();
                return;
            case 48:
                spawnChaserWave();
                return;
            case 49:
                aimAtTarget();
                return;
            case 50:
                spawnSwarmWave();
                return;
            case 51:
                anchor = side;
                duration = 16;
                // As in case 7, seed 0 goes 20 pixels left and any other seed 20 pixels right. The
                // anchor comes from side and must be non-null because its y is read.
                if (seed == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                y = anchor.y - anchor.height / 2;
                overlay = new TileStrip(23, 24, 24);
                sprite = new TileStrip(27, 24, 24);
                return;
            case 52:
                sprite = new TileStrip(118, 62, 64, 47, 48);
                duration = 8;
                drawLayer = 2;
                // Kinds 52 and 58 both spawn kind 63 at their own position. They differ only in
                // the base strip.
                GameScreen.spawnEffect((short) 63, 0, this.x, y, seed, side);
                return;
            case 53:
                sprite = new TileStrip(121, 32, 32);
                duration = 12;
                drawLayer = 2;
                return;
            case 54:
                spawnStageThreeWaves();
                return;
            case 55:
                sprite = new TileStrip(100, 15, 20);
                duration = 10;
                drawLayer = 2;
                // The effect moves onto the target's position when one exists. This is its foot
                // point, since no height offset is applied.
                if (target != null) {
                    this.x = target.x;
                    y = target.y;
                    return;
                }
                return;
            case 56:
                sprite = new TileStrip(8, 40, 47, 40, 47);
                duration = 4;
                // The target's spawnedFlag is raised only when the target exists and is not in
                // state 4.
                if (target != null && target.state != 4) {
                    target.spawnedFlag = true;
                    return;
                }
                return;
            case 57:
                sprite = new TileStrip(107, 50, 54, 38, 41);
                duration = 10;
                drawLayer = 2;
                return;
            case 58:
                sprite = new TileStrip(138, 62, 64, 47, 48);
                duration = 8;
                drawLayer = 2;
                GameScreen.spawnEffect((short) 63, 0, this.x, y, seed, side);
                return;
            case 59:
                spawnStageOneWaves();
                return;
            case 60:
                spawnStageTwoWaves();
                return;
            case 61:
                drawLayer = 1;
                duration = 4;
                sprite = new TileStrip(143, 38, 38);
                return;
            case 62:
                flip = -1;
                // The strip depends on the global Settings.theme value.
                if (Settings.theme == 2) {
                    sprite = new TileStrip(154, 20, 15);
                } else {
                    sprite = new TileStrip(151, 20, 15);
                }
                // The duration grows with horizontal distance and is then forced to be odd. For
                // example, a distance of 95 gives 9 + 20 = 29, which stays. A distance of 100
                // gives 30, which becomes 31.
                duration = MathUtil.abs(targetX - this.x) / 10 + 20;
                if (duration % 2 == 0) {
                    duration++;
                }
                // Drift is 10 per tick toward the target's side: negative when the target lies to
                // the left.
                driftX = 10;
                if (targetX < this.x) {
                    driftX = -10;
                }
                return;
            case 63:
                flip = -1;
                // Modes up to 2 pick a random variant. Higher modes are used as the variant
                // directly.
                if (mode <= 2) {
                    variant = MathUtil.nextInt(3);
                } else {
                    variant = mode;
                }
                sprite = new TileStrip(245, 25, 21, 3);
                duration = MathUtil.randomRange(30, 50);
                return;
            case 64:
                if (mode == 1) {
                    sprite = new TileStrip(279, 70, 70);
                } else if (mode == 2) {
                    sprite = new TileStrip(420, 70, 70);
                } else {
                    sprite = new TileStrip(169, 52, 60, 40, 46);
                }
                drawLayer = 1;
                duration = 4;
                return;
            case 65:
                sprite = new TileStrip(171, 153, 84, 100, 54);
                drawLayer = 2;
                duration = 8;
                flip = -1;
                return;
            case 66:
                flip = -1;
                sprite = new TileStrip(226, 13, 11, 3);
                duration = MathUtil.randomRange(15, 20);
                return;
            case 68:
                sprite = new TileStrip(177, 48, 56, 40, 47);
                duration = 8;
                drawLayer = 2;
                GameScreen.spawnEffect((short) 59, 0, this.x, y - 10, seed, side);
                return;
            case 69:
                // This effect draws from the shared screen buffer instead of a strip. It sets a
                // timeout of 3000 after spawning sparks.
                imageSource = GameState.screenBuffer;
                spawnSparks(2);
                timeout = 3000;
                return;
            case 70:
                duration = 40;
                spawnSparks(5);
                return;
            case 71:
                sprite = new TileStrip(190, 30, 30);
                duration = 6;
                drawLayer = 2;
                return;
            case 72:
                duration = 3;
                sprite = new TileStrip(191, 60, 17);
                drawLayer = 2;
                driftX = -3;
                if (seed == 2) {
                    driftX = 3;
                }
                return;
            case 73:
                step = 2;
                // Duration is the horizontal distance divided by the step, plus one. For example,
                // a distance of 9 gives 4 + 1 = 5, and zero distance still yields 1 tick.
                duration = MathUtil.abs(targetX - this.x) / step + 1;
                return;
            case 74:
                step = 2;
                duration = MathUtil.abs(targetX - this.x) / step + 1;
                flip = -1;
                return;
            case 75:
                step = 5;
                sprite = new TileStrip(192, 25, 25);
                overlay = new TileStrip(51, 9, 9);
                overlay2 = new TileStrip(52, 5, 5);
                // Aiming uses the current offsets to targetX/targetY. These match dx and dy
                // because nothing has moved the actor in this case.
                aimAt(targetX - this.x, this.targetY - y, null);
                return;
            case 76:
                spawnScatterWave();
                return;
            case 77:
                drawLayer = 2;
                sprite = new TileStrip(85, 34, 34, 28, 28);
                duration = 12;
                return;
            case 78:
                // Same layout as kind 75, but with step 8 instead of 5.
                step = 8;
                sprite = new TileStrip(192, 25, 25);
                overlay = new TileStrip(51, 9, 9);
                overlay2 = new TileStrip(52, 5, 5);
                aimAt(targetX - this.x, this.targetY - y, null);
                return;
            case 79:
                // The level-up image is loaded once into a static on Widget and reused by every
                // later effect of this kind.
                if (Widget.levelUpIcon == null) {
                    Widget.levelUpIcon = new TileStrip(ImageLoader.load("/interface/levelup.png"), 115, 35);
                }
                sprite = Widget.levelUpIcon;
                lifeTime = -3;
                // Odd modes use lifeTime -2 and even modes -3. In Java a negative odd mode gives a
                // remainder of -1, so it also stays at -3.
                if (mode % 2 == 1) {
                    lifeTime = -2;
                }
                duration = 18;
                variant = mode;
                return;
            case 80:
                sprite = new TileStrip(11, 40, 50);
                duration = 4;
                drawLayer = 2;
                return;
            case 81:
                sprite = new TileStrip(106, 28, 28);
                duration = 6;
                drawLayer = 2;
                return;
            case 82:
                sprite = new TileStrip(198, 40, 40);
                overlay = new TileStrip(85, 34, 34, 28, 28);
                duration = 6;
                drawLayer = 2;
                return;
            case 83:
                spawnTimedWave();
                return;
            case 84:
                spawnBurstWave();
                return;
            case 85:
                angle = mode;
                spawnX = this.x * 1000;
                spawnY = y * 1000;
                duration = MathUtil.randomRange(4, 6);
                step = 5;
                burstSpeed = 10;
                burstRange = 20;
                shotCount = 4;
                // Unlike kind 30, this burst passes 10 as fireRadial's fourth argument. It also
                // gives the effect its own sprite and overlay.
                fireRadial(step, burstSpeed, burstRange, 10, shotCount);
                sprite = new TileStrip(51, 9, 9);
                overlay = new TileStrip(52, 5, 5);
                return;
            case 86:
                drawLayer = 2;
                duration = 6;
                sprite = new TileStrip(84, 64, 40);
                return;
            case 87:
                step = 100;
                sprite = new TileStrip(80, 30, 15);
                drawLayer = 2;
                // Kind 87 uses the same hundredfold fixed-point position as kind 6, with a random
                // 6 to 12 tick life, before initSpeeds runs.
                duration = MathUtil.randomRange(6, 12);
                this.x *= 100;
                y *= 100;
                initSpeeds();
                return;
            case 88:
                sprite = new TileStrip(46, 70, 100, 49, 70);
                // The sequence holds frames 0, 1, 3 and 4 for three to five ticks each and frame 2
                // for seven. The duration matches the 21 entries.
                frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
                duration = frameSequence.length;
                // A follow-up kind 17 effect is spawned with a random sub-value between 20 and 30.
                GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), this.x, y, seed, side);
                return;
            case 89:
                sprite = new TileStrip(34, 62, 64, 45, 46);
                duration = 6;
                drawLayer = 2;
                return;
            case 90:
                // Mode 1 reuses the five-argument strip from kind 2. Other modes get a smaller
                // two-size strip.
                if (mode == 1) {
                    sprite = new TileStrip(195, 40, 27, 40, 27);
                } else {
                    sprite = new TileStrip(26, 40, 20);
                }
                drawLayer = 2;
                duration = 4;
                return;
            case 91:
                duration = 4;
                frameSequence = new int[]{4, 3, 2, 0};
                sprite = new TileStrip(121, 32, 32);
                return;
            case 92:
                duration = 4;
                frameSequence = new int[]{4, 4, 5, 5};
                sprite = new TileStrip(85, 34, 34, 28, 28);
                return;
            case 93:
                spawnRainWave();
                return;
            case 95: {
                // Spawns 5 to 8 dust particles. Each particle remembers its starting height in
                // startY and rises at a random 2 to 4 units per tick.
                int dustCount = MathUtil.randomRange(5, 8);
                for (int i = 0; i < dustCount; i++) {
                    Particle2 dust = new Particle2(MathUtil.nextNonZero(20), MathUtil.nextInt(10));
                    dust.startY = dust.posY;
                    dust.velocityY = -MathUtil.randomRange(2, 4);
                    actors.add(dust);
                }
                return;
            }
            case 96:
                fireProjectile();
                return;
            case 97:
                fireAtTarget();
                return;
            case 98:
                sprite = new TileStrip(92, 64, 126, 45, 89, 1);
                overlay = new TileStrip(99, 32, 32);
                duration = 16;
                return;
            case 99:
                sprite = new TileStrip(201, 64, 50, 45, 35);
                overlay = new TileStrip(202, 40, 92, 30, 69, 1);
                overlay2 = new TileStrip(99, 32, 32);
                duration = 12;
                return;
            case 100:
                sprite = new TileStrip(144, 37, 55);
                drawLayer = 3;
                duration = 6;
                return;
            case 101:
                spawnRingWave();
                return;
            case 102:
                followTarget();
                return;
            case 103:
                initPattern();
                return;
            case 104:
                spawnRowWave();
                return;
            case 105:
                spawnSideWave();
                return;
            case 106:
                duration = 10;
                sprite = new TileStrip(101, 40, 47);
                return;
            case 107:
                spawnStageOneWaves();
                return;
            case 108:
                // Under low detail the effect is marked done before its wave helper runs. The rest
                // of the case still executes afterwards.
                if (GameState.isLowDetail()) done = true;
                spawnSweepWave();
                return;
            case 109:
                if (GameState.isLowDetail()) done = true;
                sprite = new TileStrip(223, 19, 15);
                drawLayer = 2;
                // The duration is the strip's frame count times the draw layer of 2. For example,
                // a 4-frame strip lasts 8 ticks.
                duration = sprite.frameCount * drawLayer;
                // The sprite is lifted by one cell height. Seed 2 also shifts it left by one cell
                // width.
                y -= sprite.cellHeight;
                if (seed == 2) {
                    this.x -= sprite.cellWidth;
                }
                return;
            case 110:
            case 115:
                if (GameState.isLowDetail()) done = true;
                spawnStageOneWaves();
                return;
            case 111:
                duration = 60;
                sprite = new TileStrip(238, 30, 73);
                overlay = new TileStrip(67, 3, 25, 1);
                overlay2 = new TileStrip(239, 38, 22, 38, 22);
                // Three rising particles each start on a random frame of the first overlay's
                // strip, so they do not animate in step.
                for (int i = 0; i < 3; i++) {
                    Particle2 dust = new Particle2(MathUtil.nextNonZero(20), -5 + MathUtil.nextInt(10));
                    dust.velocityY = -MathUtil.randomRange(12, 20);
                    dust.frameIndex = MathUtil.nextInt(overlay.frameCount);
                    actors.add(dust);
                }
                return;
            case 112:
                flip = -1;
                sprite = new TileStrip(246, 49, 21, 35, 15, 4);
                duration = 40;
                return;
            case 113:
                sprite = new TileStrip(252, 62, 64, 40, 41);
                overlay = new TileStrip(174, 40, 40, 4);
                step = 12;
                if (mode == 2) {
                    step = 14;
                }
                duration = 10;
                spinAngle = MathUtil.nextInt(90);
                return;
            case 114:
                driftX = 3;
                if (seed == 0) {
                    driftX = -3;
                }
                sprite = new TileStrip(259, 30, 14);
                duration = 4;
                drawLayer = 2;
                return;
            case 116:
                if (mode == 1) {
                    flip = -1;
                }
                sprite = new TileStrip(268, 24, 32);
                duration = 20;
                return;
            case 117:
                flip = -1;
                sprite = new TileStrip(269, 24, 10);
                if (MathUtil.nextInt(3) == 0) {
                    variant = 1;
                }
                duration = MathUtil.randomRange(16, 30);
                return;
            case 118:
                sprite = new TileStrip(144, 37, 55);
                drawLayer = 3;
                duration = 6;
                return;
            case 119:
                spawnFanWave();
                return;
            case 120:
                spawnShooterWave();
                return;
            case 121:
                // This kind assigns no sprite. Its duration of 16 is fixed rather than taken from
                // the array length.
                frameSequence = new int[]{-1448732, -659216, -198408, -1, -1};
                duration = 16;
                return;
            case 122:
                duration = 10;
                drawLayer = 2;
                sprite = new TileStrip(289, 60, 60, 3);
                return;
            case 123:
                duration = 8;
                drawLayer = 2;
                sprite = new TileStrip(290, 60, 60, 4);
                // Mode is clamped to at most 3 here, so later reads of mode see the reduced value.
                if (mode > 3) {
                    mode = 3;
                }
                return;
            case 124:
                sprite = new TileStrip(246, 49, 21, 4);
                // The sequence plays a short lead-in, holds frame 5 for many ticks, then plays
                // back out. The duration equals its length.
                frameSequence = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
                duration = frameSequence.length;
                flip = -1;
                return;
            case 125:
                // Frames run 0 up to 4, hold 4, then return to 0. This gives a symmetric
                // in-and-out playback lasting 18 ticks.
                frameSequence = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
                duration = frameSequence.length;
                sprite = new TileStrip(294, 57, 57, 3);
                return;
            case 126:
                lockOnTarget();
                return;
            case 127:
                spawnCircleWave();
                return;
            case 128:
                spawnSnake();
                return;
            case 129:
                return;
            case 130:
                spawnBoostWave();
                return;
            case 131:
                sprite = new TileStrip(306, 38, 22, 3);
                return;
            case 132:
                sprite = new TileStrip(309, 78, 70, 4);
                // Mode 0 is a short 4-tick effect with drift 6. Any other mode lasts 16 ticks with
                // drift 16. In both, seed 2 makes the drift positive.
                if (mode == 0) {
                    duration = 4;
                    drawLayer = 1;
                    driftX = -6;
                    if (seed == 2) {
                        driftX = 6;
                    }
                    return;
                }
                duration = 16;
                drawLayer = 1;
                driftX = -16;
                if (seed == 2) {
                    driftX = 16;
                }
                return;
            case 133:
                if (mode == 1) {
                    sprite = new TileStrip(314, 96, 39);
                } else {
                    sprite = new TileStrip(312, 121, 77);
                }
                duration = 30;
                flip = -1;
                return;
            case 134:
                sprite = new TileStrip(314, 96, 39);
                overlay = new TileStrip(315, 77, 54, 3);
                duration = 30;
                flip = -1;
                return;
            case 135:
                sprite = new TileStrip(320, 62, 44);
                duration = 4;
                drawLayer = 2;
                driftX = -20;
                if (seed == 2) {
                    driftX = 20;
                }
                return;
            case 136:
                sprite = new TileStrip(321, 52, 70, 3);
                drawLayer = 1;
                // Each row lists what is used on one tick. Empty rows are gaps and three-entry
                // rows are grouped ticks. The duration follows the 20 rows.
                grid = new int[][]{{0}, {3}, {}, {}, {}, {1}, {4}, {}, {}, {}, {2}, {5}, {}, {3, 2, 1}, {0, 2, 4}, {3, 5, 4}, {}, {3, 2, 1}, {0, 2, 4}, {3, 5, 4}};
                duration = grid.length;
                return;
            case 137:
                spawnHomingBoss();
                return;
            case 138:
                duration = 5;
                sprite = new TileStrip(243, 36, 36, 4);
                return;
            case 139:
                if (mode == 1) {
                    sprite = new TileStrip(407, 52, 199, 1);
                } else {
                    sprite = new TileStrip(327, 38, 198, 1);
                }
                // Both modes interleave -1 entries into the sequence. Mode 1 has ten entries and
                // other modes nine, and the duration follows whichever is chosen.
                if (mode == 1) {
                    frameSequence = new int[]{0, 0, -1, 1, -1, 0, 0, -1, 1, 1};
                } else {
                    frameSequence = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
                }
                duration = frameSequence.length;
                return;
            case 140:
            case 167:
                spawnBulletRain();
                return;
            case 141:
                // The palette index comes from mode and is passed into the strip constructor.
                paletteIndex = mode;
                sprite = new TileStrip(335, 80, 80, (byte) 2, paletteIndex);
                duration = 8;
                drawLayer = 2;
                return;
            case 142:
                sprite = new TileStrip(46, 70, 100, 49, 70);
                if (mode == 1) {
                    frameSequence = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
                } else {
                    frameSequence = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
                }
                duration = frameSequence.length;
                GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), this.x, y, seed, side);
                return;
            case 143:
                // Modes outside 0 to 11 end the effect immediately. This keeps the strip index
                // within 338 to 349.
                if (mode < 0 || mode > 11) {
                    done = true;
                    return;
                }
                sprite = new TileStrip(338 + mode, 1);
                duration = 30;
                // lifeTime is set near -9, adjusted by a random non-zero value from
                // MathUtil.nextNonZero(3).
                lifeTime = -9 + MathUtil.nextNonZero(3);
                return;
            case 144:
                angle = mode;
                flip = -1;
                spawnX = this.x * 1000;
                spawnY = y * 1000;
                duration = MathUtil.randomRange(4, 6);
                // Kind 144 is a denser burst than kind 30: step 7, speed 15 and eight shots.
                step = 7;
                burstSpeed = 15;
                burstRange = 20;
                shotCount = 8;
                fireRadial(step, burstSpeed, burstRange, 0, shotCount);
                return;
            case 145:
                angle = mode;
                flip = -1;
                spawnX = this.x * 1000;
                spawnY = y * 1000;
                duration = MathUtil.randomRange(4, 6);
                step = 5;
                // Kind 145 matches kind 30's speed and count but uses a burst range of 15 instead
                // of 20.
                burstSpeed = 10;
                burstRange = 15;
                shotCount = 4;
                fireRadial(step, burstSpeed, burstRange, 0, shotCount);
                return;
            case 146: {
                sprite = new TileStrip(85, 34, 34, 28, 28);
                // The heading steps by 120 after the first and third puffs and by 60 otherwise.
                // This gives puff headings of 30, 150, 210 and 330 at speed 7, all from a
                // thousandfold-scaled origin.
                int heading = 30;
                for (int i = 0; i < 4; i++) {
                    Particle2 smokePuff = new Particle2(this.x * 1000, y * 1000);
                    smokePuff.velocityX = MathUtil.cos(heading) * 7;
                    smokePuff.velocityY = MathUtil.sin(heading) * 7;
                    actors.add(smokePuff);
                    if (i != 0 && i != 2) {
                        heading += 60;
                    } else {
                        heading += 120;
                    }
                }
                // The second ring fires four faster particles at 0, 90, 180 and 270 degrees with
                // speed 12.
                int ringHeading = 0;
                for (int i = 0; i < 4; i++) {
                    Particle2 smokeRing = new Particle2(this.x * 1000, y * 1000);
                    smokeRing.velocityX = MathUtil.cos(ringHeading) * 12;
                    smokeRing.velocityY = MathUtil.sin(ringHeading) * 12;
                    actors.add(smokeRing);
                    ringHeading += 90;
                }
                duration = 10;
                return;
            }
            case 147:
                initCounters();
                return;
            case 148:
                sprite = new TileStrip(312, 121, 77);
                duration = 20;
                flip = -1;
                return;
            case 149:
                sprite = new TileStrip(327, 38, 198, 1);
                duration = 4;
                drawLayer = 1;
                // The effect snaps to the target's foot height. target must be set for this kind.
                y = target.y;
                return;
            case 150:
                sprite = new TileStrip(367, 35, 14);
                duration = 1000;
                drawLayer = 2;
                // The effect is raised to the target's top and given a 1000-tick duration.
                y = target.y - target.height;
                return;
            case 151:
                sprite = new TileStrip(87, 35, 35, 5);
                duration = 5;
                drawLayer = 1;
                // The effect sits at the target's mid-height for 5 ticks.
                y = target.y - target.height / 2;
                return;
            case 152:
                sprite = new TileStrip(368, 56, 92);
                duration = 1000;
                // The sequence opens with two -1 entries before frames 0 and 1. The effect is
                // placed 4 pixels below the target's y.
                frameSequence = new int[]{-1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1};
                y = target.y + 4;
                return;
            case 153: {
                sprite = new TileStrip(369, 37, 59);
                overlay = new TileStrip(370, 14, 16);
                overlay2 = new TileStrip(221, 5, 5, 4);
                duration = 250;
                // The target is put into state 2 and given a new FrameSequence built from an
                // ActionSpec. This effect then sits 3 pixels beside it, on the left when the
                // target's side is 0.
                target.state = 2;
                ActionSpec actionSpec = new ActionSpec((short) 9999, (short) 256);
                target.sequence = new FrameSequence(actionSpec, target, null);
                this.x = target.x + 3;
                if (target.side == 0) {
                    this.x = target.x - 3;
                }
                return;
            }
            case 154:
            case 155:
                fireDelayed();
                return;
            case 156:
                sprite = new TileStrip(381, 64, 35);
                lifeTime = -6;
                // The effect is raised to the target's top and spawnY is reset to 0.
                y = target.y - target.height;
                spawnY = 0;
                duration = 1000;
                return;
            case 157:
                sprite = new TileStrip(382, 58, 80, 3);
                // Drift is a random magnitude from nextInt(3), negated when seed is 0.
                driftX = MathUtil.nextInt(3);
                if (seed == 0) {
                    driftX = -driftX;
                }
                // Modulo binds tighter than the shift, so the lift is twice the tick's last digit.
                // For example, tick 27 gives 7 shifted once, a lift of 14.
                y -= (GameState.tick % 10 << 1);
                duration = 15;
                jitter = MathUtil.nextInt(4);
                flip = -1;
                return;
            case 158: {
                // seed is copied from the target's side first, so every seed test below follows
                // the target.
                seed = (byte) target.side;
                sprite = new TileStrip(385, 15, 27);
                overlay = new TileStrip(386, 12, 22);
                overlay2 = new TileStrip(221, 5, 5, 4);
                trail = new TileStrip(18, 20, 21);
                duration = 130;
                target.state = 2;
                ActionSpec actionSpec = new ActionSpec((short) 9999, (short) 257);
                // The effect is lifted 15 pixels before being placed beside the target.
                y -= 15;
                target.sequence = new FrameSequence(actionSpec, target, null);
                // The effect sits 25 pixels to one side of the target: the right normally, the
                // left when seed is 0. spawnX is placed 14 pixels back toward the target in both
                // cases.
                this.x = target.x + 25;
                spawnX = this.x - 14;
                if (seed == 0) {
                    this.x = target.x - 25;
                    spawnX = this.x + 14;
                }
                spawnY = y;
                // direction is 1 except for seed 2, which reverses it.
                direction = 1;
                if (seed == 2) {
                    direction = -1;
                }
                return;
            }
            case 160:
                spawnParticles();
                return;
            case 161:
                buildPatterns();
                return;
            case 162:
                reset();
                return;
            case 163:
                sprite = new TileStrip(392, 101, 44);
                flip = -1;
                duration = 190;
                spawnX = this.x;
                spawnY = y + 24;
                // Like kind 69, this effect reads from the shared screen buffer. Its spawn point
                // is 24 pixels below its position.
                imageSource = GameState.screenBuffer;
                return;
            case 164:
                spawnPair();
                // flip is set after spawnPair returns, so the helper runs with whatever flip value
                // the actor had before.
                flip = -1;
                return;
            case 166:
                return;
            case 168:
                spawnMixedWave();
                return;
            case 169:
                chooseVariant();
                return;
            case 170:
                sprite = new TileStrip(414, 8);
                duration = 16;
                flip = -1;
                return;
            case 171:
                sprite = new TileStrip(408, 4);
                duration = 8;
                drawLayer = 2;
                return;
            case 172:
                sprite = new TileStrip(402, 4);
                duration = 12;
                return;
            case 173:
                sprite = new TileStrip(403, 2);
                duration = 4;
                return;
            case 174:
                sprite = new TileStrip(411, 3);
                duration = 12;
                return;
            case 175:
                duration = 15;
                // The effect is placed 20 pixels above the target's top when a target exists. It
                // also gets three extra strips, including a trail.
                if (target != null) {
                    this.x = target.x;
                    y = target.y - target.height - 20;
                }
                sprite = new TileStrip(25, 80, 40);
                overlay = new TileStrip(329, 56, 31);
                overlay2 = new TileStrip(238, 30, 73);
                trail = new TileStrip(195, 2);
                return;
            case 176:
                sprite = new TileStrip(71, 5);
                duration = 5;
                return;
            default:
                return;
        }
    }
}
