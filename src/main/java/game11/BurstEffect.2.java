/*
 * Configures a newly spawned visual effect from its numeric type and its mode byte by running one
 * large switch in configureState. Depending on the type, a case chooses up to four sprite sheets,
 * a tick count, a draw layer or z-order and a drift. It may also move the effect relative to the
 * spawner or the target, start a trajectory, fill the particle list, or spawn further effects
 * through GameScreen.spawnEffect. Several cases read mode, target, spawner, goal or the current
 * position, so those must hold their spawn values before configureState runs. Cases such as 13 and
 * 88 also write fields like attackTimer, particles, animationFrames and frameGroups.
 */
package game11;

/**
 * Visual-effect actor.
 *
 * Each spawn carries a {@code type} selecting the effect and a
 * {@code mode} byte parameterising it.
 */
public final class BurstEffect extends Actor {

    /**
     * Several cases read mode to pick a sheet, and some change it during setup: case 11 replaces
     * it with 14 or 16, and case 123 caps it at 3. Cases 30, 85, 144 and 145 copy it into angle.
     * Cases 63 and 79 copy it into kind, case 141 copies it into extra, and case 17 uses it as its
     * tick count. Being a byte, it can be negative, which case 16 tests for.
     */
    private byte mode = 0;            // type variant

    /**
     * Particles are added by cases 11, 95, 111 and 146. In case 146 they start at posX and posY
     * times 1000.
     */
    private ObjectList particles = new ObjectList();
    private ObjectList pool    = new ObjectList();

    /**
     * Holds a random starting value: from the sprite's frame count in case 13, or from
     * MathUtil.randomBelow(8) in case 20.
     */
    private int attackTimer        = 0;
    private int      counter  = 0;
    /**
     * Cases 13, 27, 39, 40, 55, 56 and 175 check target for null before using it. Cases 149 to
     * 153, 156 and 158 dereference it directly, so for those types it must be set before
     * configuration.
     */
    private Enemy   target;
    /**
     * Cases 88, 124, 125, 139 and 142 set ticks to this array's length. Cases 26, 91, 92, 121 and
     * 152 set ticks on their own, so there the count can differ from the table length.
     */
    private int[]           animationFrames;
    /**
     * Case 136 fills it with 20 groups, some empty and some holding three frame indices, and sets
     * ticks to that length.
     */
    private int[][]         frameGroups;  // type-136 frame table
    private long     startTime;
    /**
     * Set together with duration, count and duration2 just before spawnSpokes in cases 30, 85, 144
     * and 145: 4 in three of them and 8 in case 144.
     */
    private int      burstCount = 0;

    /**
     * In the spoke cases angle is taken from mode, while count and duration2 carry the spoke
     * parameters handed to spawnSpokes.
     */
    private int cursor, angle, count, duration2;

    // ── Per-type setup ───────────────────────────────────────────────

    private void configureState() {
        // Offset from the current position to the goal.
        int dx = this.goalX - this.posX;
        // The offset is taken before any case moves the effect, and only case 23 uses it. Cases 13
        // and 27 retarget first and compute their own dx2 and dy2 afterwards.
        int dy = this.goalY - this.posY;

        // Each case ends with return or break, and nothing follows the switch, so both end the
        // method the same way. Types without a case, such as 43, 67, 94 and 165, reach default and
        // leave every field unchanged.
        switch (type) {

            case 0: {
                layer = 2;
                ticks = 6;
                sprite = new SpriteSheet(3, 30, 50);
                return;
            }

            case 1: {
                layer = 1;
                ticks = 4;
                sprite = new SpriteSheet(6, 38, 38);
                return;
            }

            // ── 2: two sprites ──────────────────────────────────────
            case 2: {
                // Case 2 sets no layer, so the effect keeps whatever layer it held before
                // configuration.
                sprite = new SpriteSheet(195, 40, 27, 40, 27);
                sprite2 = new SpriteSheet(32, 45, 45, 34, 34);

                ticks = 5;
                return;
            }

            // ── 3: simple sprite-18 ─────────────────────────────────
            case 3: {
                sprite = new SpriteSheet(18, 20, 21);
                layer = 1;
                ticks = 4;
                return;
            }

            // ── 4: sprite-19 + secondary spawn when mode > 0 ────────
            case 4: {
                sprite = new SpriteSheet(19, 50, 54, 35, 38);
                // A positive mode switches to the alternate sheet and spawns a type-47 effect
                // carrying mode minus one at the same spot. For example, mode 3 spawns type 47
                // with mode 2.
                if (mode > 0) {
                    sprite = new SpriteSheet(107, 50, 54, 38, 41);
                    GameScreen.spawnEffect((short) 47, (byte)(mode - 1),
                                  this.posX, this.posY, this.side, this.spawner);
                }
                layer = 1;
                ticks = 5;
                return;
            }

            // ── 5: simple sprite-21 ─────────────────────────────────
            case 5: {
                sprite = new SpriteSheet(21, 20, 21);
                layer = 1;
                ticks = 4;
                return;
            }

            case 6: {
                duration = 100;
                sprite = new SpriteSheet(298, 24, 24, 6);
                // Modes 1 to 3 add the second sheet, and modes 2 and 3 also replace the primary.
                // Only mode 3 adds a third sheet. For example, mode 2 ends with sheets 299 and 27
                // and no sprite3.
                if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
                    if (this.mode == 2 || this.mode == 3) {
                        sprite = new SpriteSheet(299, 26, 26, 2);
                    }
                    sprite2 = new SpriteSheet(27, 24, 24);
                    if (this.mode == 3) {
                        sprite3 = new SpriteSheet(326, 26, 26, 3);
                    }
                }
                // The anchor is copied only when a spawner exists; otherwise it keeps its prior
                // value.
                if (this.spawner != null) this.anchor = this.spawner.anchorSpot;
                layer = 1;
                ticks = MathUtil.randomRange(12, 20);
                // Both coordinates are multiplied by 100 before randomizeSpeed runs; a spawn at
                // (3, 7) becomes (300, 700).
                this.posX   *= 100;
                this.posY *= 100;
                this.randomizeSpeed(); return;
            }

            case 7: {
                // The spawner is dereferenced at the end of this case, so type 7 needs a non-null
                // spawner.
                source = this.spawner;
                sprite = new SpriteSheet(12, 15, 15);
                duration = 24;
                ticks = 20;
                this.posY -= 6;
                if (this.side == 0) this.posX -= 20;
                else                     this.posX += 20;
                // Places the effect at half the source's height above its base; source posY 200
                // with height 50 gives 175.
                this.posY = source.posY - source.height / 2;
                return;
            }

            // ── 8: small sprite-30 ──────────────────────────────────
            case 8: {
                sprite = new SpriteSheet(30, 38, 38);
                layer = 2;
                ticks = 6;
                return;
            }

            // ── 9: sprite-34 ────────────────────────────────────────
            case 9: {
                sprite = new SpriteSheet(34, 62, 64, 45, 46);
                layer = 2;
                ticks = 6;
                return;
            }

            // ── 10: random sprite-15/16/17 ──────────────────────────
            case 10: {
                sprite = new SpriteSheet(15 + MathUtil.randomBelow(3), 55, 55, 40, 40);
                layer = 2;
                ticks = 6;
                return;
            }

            // ── 11: sprite-14/16 alternation ────────────────────────
            case 11: {
                // picks mode = 14 or 16
                this.mode = (byte)(14 + (MathUtil.randomBelow(2) << 1));
                // The single particle lives 6 ticks, matching the effect's own 6 ticks. Its sheet
                // number is the mode chosen above: 14 gets a three-argument sheet and 16 a
                // five-argument one.
                Particle p = new Particle();
                p.x = this.posX; p.y = this.posY; p.life = 6;
                if (this.mode == 14)
                    p.sprite = new SpriteSheet(this.mode, 55, 55);
                else
                    p.sprite = new SpriteSheet(this.mode, 55, 55, 40, 40);
                this.particles.add(p);
                layer = 2;
                ticks = 6;
                // A companion type-93 effect with mode 0 is spawned at the same position.
                GameScreen.spawnEffect((short) 93, 0,
                              this.posX, this.posY, this.side, this.spawner);
                return;
            }

            // ── 12: sprite-36 ───────────────────────────────────────
            case 12: {
                sprite = new SpriteSheet(36, 28, 28);
                // Mode 1 switches to sheet 106 and also spawns a type-36 effect. Other modes keep
                // sheet 36 and spawn nothing.
                if (this.mode == 1) {
                    sprite = new SpriteSheet(106, 28, 28);
                    GameScreen.spawnEffect((short) 36, 0,
                                  this.posX, this.posY, this.side, this.spawner);
                }
                layer = 2;
                ticks = 6;
                return;
            }

            // ── 13: projectile (varied by mode) ─────────────────────
            case 13: {
                // With a target, the goal becomes its middle height, and dx2 and dy2 are computed
                // after this, so the trajectory aims at the updated goal.
                if (this.target != null) {
                    this.goalX = this.target.posX;
                    this.goalY = this.target.posY - this.target.height / 2;
                }
                int dx2 = this.goalX - this.posX, dy2 = this.goalY - this.posY;
                // Modes 3 to 5 use three sheets, with 4 and 5 replacing the primary and 5 also
                // replacing sprite2 with a two-argument sheet. Modes 1 and 2 add sprite2, plus
                // sprite3 for mode 2, over the default primary sheet 44. Any other mode gets only
                // the primary.
                if (this.mode == 3 || this.mode == 4 || this.mode == 5) {
                    sprite2 = new SpriteSheet(69, 14, 48);
                    sprite3 = new SpriteSheet(27, 24, 32);
                    sprite = new SpriteSheet(275, 35, 25);
                    if (this.mode == 4 || this.mode == 5)
                        sprite = new SpriteSheet(318, 35, 25);
                    if (this.mode == 5)
                        sprite2 = new SpriteSheet(410, 3);
                } else {
                    if (this.mode == 1 || this.mode == 2) {
                        sprite2 = new SpriteSheet(69, 14, 48);
                        if (this.mode == 2) sprite3 = new SpriteSheet(27, 24, 32);
                    }
                    sprite = new SpriteSheet(44, 25, 15);
                }
                layer = 1;
                duration = 12;
                this.setTrajectory(dx2, dy2, null);
                // Reads the frame count of whichever sheet was chosen above, so it must come after
                // the sprite assignment.
                this.attackTimer = MathUtil.randomBelow(sprite.frameCount);
                return;
            }

            case 14: {
                sprite = new SpriteSheet(42, 53, 48);
                this.zOrder = 4; ticks = 4; layer = 2; return;
            }

            case 15: {
                // Only a source and a tick count are set; no sprite is assigned.
                source = this.spawner;
                ticks = 15; return;
            }

            // ── 16: sprite-301 if mode<0, else sprite-300 ───────────
            case 16: {
                // drifts left, or right when side == 2
                ticks = 3;
                if (this.mode < 0) sprite = new SpriteSheet(301, 80, 32, 3);
                else       sprite = new SpriteSheet(300, 80, 25, 3);
                // The anchor is copied from the spawner as in case 6, and drift is then set from
                // side.
                if (this.spawner != null) this.anchor = this.spawner.anchorSpot;
                layer = 2;
                this.driftX = -4;
                if (this.side == 2) this.driftX = 4; return;
            }

            // ── 17: sprite-39 with mode-based frame timer ───────────
            case 17: {
                sprite = new SpriteSheet(39, 53, 28);
                // The tick count comes straight from mode, so the spawner sets this effect's
                // lifetime; mode 25 gives 25 ticks.
                this.ticks = this.mode; this.spinDir = -1; return;
            }

            case 18: {
                sprite = new SpriteSheet(33, 62, 42, 40, 27);
                this.ticks = 10; layer = 2; this.zOrder = -2; return;
            }

            // ── 19: ball-pair (mode 0=14+15, 1=16+17) ───────────────
            case 19: {
                // Modes other than 0 and 1 assign no sprite, but ticks and layer are still set.
                if (this.mode == 0) {
                    sprite  = new SpriteSheet(14, 55, 55);
                    sprite2 = new SpriteSheet(15, 55, 55, 40, 40);
                } else if (this.mode == 1) {
                    sprite  = new SpriteSheet(16, 55, 55, 40, 40);
                    sprite2 = new SpriteSheet(17, 55, 55, 40, 40);
                }
                this.ticks = 8; layer = 2; return;
            }

            case 20: {
                sprite = new SpriteSheet(49, 70, 70, 50, 50);
                layer = 2; this.ticks = 6;
                this.attackTimer = MathUtil.randomBelow(8); return;
            }

            case 21: {
                spawnScatter(); return;
            }

            case 22: {
                spawnRing(); return;
            }

            case 23: {
                // Uses the goal offset captured before the switch. initSprites runs before
                // setTrajectory.
                this.duration = 14;
                this.initSprites();
                this.setTrajectory(dx, dy, null);
                return;
            }

            case 24: {
                this.setupTarget(); return;
            }

            case 25: {
                // Mode 4 uses sheet 281 alone; every other mode uses sheet 68, with extra sheets
                // for modes 1 to 3.
                if (this.mode == 4)
                    sprite = new SpriteSheet(281, 29, 50);
                else {
                    sprite  = new SpriteSheet(68, 28, 44);
                    if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
                        sprite2 = new SpriteSheet(69, 14, 48);
                        if (this.mode == 2 || this.mode == 3) sprite3 = new SpriteSheet(27, 24, 32);
                    }
                }
                // The label sits 5 pixels left of the effect, or 5 pixels right when side is 0.
                this.labelX = this.posX - 5;
                if (this.side == 0) this.labelX = this.posX + 5;
                layer = 2; this.ticks = 6;
                // Mode 3 shortens ticks to 4; the break taken by other modes has the same effect
                // as this return.
                if (this.mode == 3) { this.ticks = 4; return; }
                break;
            }

            // ── 26: sprite selected by mode ─────────────────────────
            case 26: {
                if (this.mode == 2) sprite = new SpriteSheet(278, 70, 70);
                else if (this.mode == 3) sprite = new SpriteSheet(279, 70, 70);
                else if (this.mode == 4) sprite = new SpriteSheet(420, 70, 70);
                else               sprite = new SpriteSheet(70, 52, 60, 36, 41);
                layer = 1; this.ticks = 6;
                // Five ticks of frames 0, 1, 2, 0, 3 follow by default, but ticks is 6. Mode 1
                // switches to a three-entry table with ticks 4.
                this.animationFrames = new int[]{ 0, 1, 2, 0, 3 };
                if (this.mode == 1) {
                    this.ticks = 4;
                    this.animationFrames = new int[]{ 0, 2, 0 };
                }
                break;
            }

            // ── 27: directional projectile ──────────────────────────
            case 27: {
                // Unlike case 13, the goal here is the target's base position without a height
                // offset.
                if (this.target != null) {
                    this.goalX = this.target.posX; this.goalY = this.target.posY;
                }
                int dx2 = this.goalX - this.posX, dy2 = this.goalY - this.posY;
                sprite = new SpriteSheet(72, 32, 60);
                sprite2 = new SpriteSheet(27, 24, 32);
                layer = 2; this.duration = 12; this.setTrajectory(dx2, dy2, null);
                return;
            }

            case 28: {
                layer = 1; sprite = new SpriteSheet(9, 63, 21);
                this.ticks = 24; this.zOrder = -3;
                // Snaps to the source's middle height when a source exists. The type-50 effect is
                // spawned after this, so it gets the adjusted position.
                if (source != null) {
                    this.posX = source.posX;
                    this.posY = source.posY - source.height / 2;
                }
                GameScreen.spawnEffect((short) 50, 0, this.posX, this.posY, this.side, this.spawner);
                return;
            }

            // ── 29: sprites 74, 75, 18 ──────────────────────────────
            case 29: {
                // The label position records where the effect spawned.
                this.labelX = this.posX; this.labelY = this.posY; this.ticks = 20;
                sprite  = new SpriteSheet(74, 60, 74);
                sprite2 = new SpriteSheet(75, 82, 25);
                sprite3 = new SpriteSheet(18, 20, 21);
                return;
            }

            case 30: {
                // Angle comes from mode, and the label stores position times 1000. spawnSpokes
                // receives duration 5, count 10, duration2 20, a fourth argument of 0, and
                // burstCount 4.
                this.angle = this.mode;
                this.labelX = this.posX * 1000; this.labelY = this.posY * 1000;
                this.ticks = MathUtil.randomRange(4, 6);
                this.duration = 5; this.count = 10; this.duration2 = 20; this.burstCount = 4;
                spawnSpokes(this.duration, this.count, this.duration2, 0, this.burstCount);
                return;
            }

            case 31: {
                spawnRain(); return;
            }

            case 32: {
                spawnDiagonal(); return;
            }

            // ── 33: holds source for this.ticks frames ────────────────────
            case 33: {
                this.ticks = 8; source = this.spawner; return;
            }

            // ── 34: simple sprite-104, layer 2, ticks 6 ─────────────
            case 34: {
                sprite = new SpriteSheet(104, 30, 30); layer = 2; ticks = 6; return;
            }

            // ── 35: simple sprite-89, layer 2, ticks 6 ──────────────
            case 35: {
                sprite = new SpriteSheet(89, 28, 44); layer = 2; ticks = 6; return;
            }

            case 36: {
                if (this.mode == 1) sprite = new SpriteSheet(283, 22, 28);
                else          sprite = new SpriteSheet(78, 22, 28);
                // Horizontal drift is a small random signed value, and the lifetime is random
                // between 7 and 12 ticks.
                this.driftX = MathUtil.randomSigned(2);
                this.zOrder = -3;
                this.ticks = MathUtil.randomRange(7, 12); return;
            }

            case 37: {
                this.labelX = this.posX; this.labelY = this.posY; this.ticks = 20;
                // The mode only changes the second sheet and whether a third one is added.
                sprite = new SpriteSheet(69, 14, 48);
                if (this.mode == 1) {
                    sprite2 = new SpriteSheet(103, 35, 19, 35, 19);
                    sprite3 = new SpriteSheet(18, 20, 21);
                } else {
                    sprite2 = new SpriteSheet(102, 35, 19);
                }
                return;
            }

            case 38: {
                this.ticks = 5;
                // Modes 1 and 2 pick their own sheets; every other mode uses sheet 82.
                if (this.mode == 1) sprite = new SpriteSheet(104, 30, 30);
                else if (this.mode == 2) sprite = new SpriteSheet(243, 36, 36);
                else if (this.mode == 3) sprite = new SpriteSheet(82, 30, 30);
                else               sprite = new SpriteSheet(82, 30, 30);
                return;
            }

            // ── 39: placed above the target ─────────────────────────
            case 39: {
                // Places the effect 20 pixels above the top of the target: target posY 300 with
                // height 60 gives 220.
                this.ticks = 8;
                if (this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height - 20;
                }
                if (this.mode == 3) sprite = new SpriteSheet(25, 80, 40);
                else if (this.mode == 2) sprite = new SpriteSheet(328, 38, 27);
                else          sprite = new SpriteSheet(95, 32, 27);
                return;
            }

            case 40: {
                this.ticks = 6;
                if (this.target != null) {
                    this.posX   = this.target.posX; this.posY = this.target.posY - this.target.height - 20;
                }
                // Placement matches case 39, but ticks is 6. Mode 2 selects the alternate pair of
                // sheets, and all modes share sprite3.
                if (this.mode == 2) {
                    sprite  = new SpriteSheet(328, 38, 27);
                    sprite2 = new SpriteSheet(329, 56, 31);
                } else {
                    sprite  = new SpriteSheet(95, 32, 27);
                    sprite2 = new SpriteSheet(97, 56, 31);
                }
                sprite3 = new SpriteSheet(96, 28, 79, 1);
                return;
            }

            case 41: {
                this.ticks = 4; sprite = new SpriteSheet(93, 64, 48, 41, 31); return;
            }

            case 42: {
                this.ticks = 4; sprite = new SpriteSheet(98, 78, 70, 56, 50); return;
            }

            case 44: {
                // Like case 33 but with 9 ticks.
                this.ticks = 9; source = this.spawner; return;
            }

            case 45: {
                this.spinDir = -1;
                sprite = new SpriteSheet(168, 112, 69, 89, 55);
                this.ticks = 8; layer = 2; return;
            }

            case 46:
            // Types 46 and 159 share the same setup.
            case 159: {
                showFlash(); return;
            }

            case 47: {
                spawnSideShots(); return;
            }

            case 48: {
                spawnBurst(); return;
            }

            case 49: {
                aimAtTarget(); return;
            }

            case 50: {
                spawnFourthWave(); return;
            }

            // ── 51: dual-icon (sprite-23 + sprite-27) holds source ──
            case 51: {
                source = this.spawner;
                // Same placement as case 7, so the spawner must be non-null. The effect shifts 20
                // pixels toward its side and rises to the source's middle height.
                this.ticks = 16;
                if (this.side == 0) this.posX -= 20;
                else                     this.posX += 20;
                this.posY = source.posY - source.height / 2;
                sprite2 = new SpriteSheet(23, 24, 24);
                sprite  = new SpriteSheet(27, 24, 24);
                return;
            }

            case 52: {
                sprite = new SpriteSheet(118, 62, 64, 47, 48);
                // Spawns a type-63 effect at the same position, as case 58 also does with a
                // different sheet.
                this.ticks = 8; layer = 2; GameScreen.spawnEffect((short) 63, 0, this.posX, this.posY, this.side, this.spawner); return;
            }

            case 53: {
                sprite = new SpriteSheet(121, 32, 32); this.ticks = 12; this.layer = 2; return;
            }

            case 54: {
                spawnThirdWave(); return;
            }

            // ── 55: marker placed on the target ──────────────────────
            case 55: {
                sprite = new SpriteSheet(100, 15, 20); this.ticks = 10; layer = 2;
                if (this.target != null) {
                    // With a target, the marker moves onto it; without one, the break leaves it at
                    // its spawn point.
                    this.posX = this.target.posX; this.posY = this.target.posY; return;
                } break;
            }

            // ── 56: flags the target as queued ──────────────────────
            case 56: {
                sprite = new SpriteSheet(8, 40, 47, 40, 47);
                this.ticks = 4;
                // The target is marked queued unless it is missing or its hitState is 4.
                if (this.target != null && this.target.hitState != 4) {
                    this.target.queued = true; return;
                } break;
            }

            case 57: {
                sprite = new SpriteSheet(107, 50, 54, 38, 41);
                this.ticks = 10; layer = 2; return;
            }

            case 58: {
                sprite = new SpriteSheet(138, 62, 64, 47, 48);
                this.ticks = 8; layer = 2; GameScreen.spawnEffect((short) 63, 0, this.posX, this.posY, this.side, this.spawner);
                return;
            }

            case 59: {
                spawnFirstWave(); return;
            }

            case 60: {
                spawnSecondWave(); return;
            }

            case 61: {
                layer = 1; this.ticks = 4; sprite = new SpriteSheet(143, 38, 38); return;
            }

            case 62: {
                this.spinDir = -1;
                // The sheet depends on GameConfig.MODE rather than the effect's mode.
                sprite = (GameConfig.MODE == 2) ? new SpriteSheet(154, 20, 15)
                                     : new SpriteSheet(151, 20, 15);
                // Ticks grow by one per 10 pixels of horizontal distance and are then made odd. A
                // distance of 125 gives 12 + 20 = 32, bumped to 33; a distance of 95 gives 29,
                // which stays.
                this.ticks = MathUtil.abs(this.goalX - this.posX) / 10 + 20;
                if (this.ticks % 2 == 0) this.ticks++;
                this.driftX = 10;
                // Drift is 10 pixels per tick toward the goal's side.
                if (this.goalX < this.posX) this.driftX = -10; return;
            }

            case 63: {
                this.spinDir = -1;
                // Modes up to 2 get a random kind; higher modes use the mode itself as kind.
                if (this.mode <= 2) this.kind = MathUtil.randomBelow(3);
                else            this.kind = this.mode;
                sprite = new SpriteSheet(245, 25, 21, 3);
                this.ticks = MathUtil.randomRange(30, 50); return;
            }

            case 64: {
                // Mode 1 or 2 selects an alternate sheet; other modes use sheet 169.
                if (this.mode == 1) sprite = new SpriteSheet(279, 70, 70);
                else if (this.mode == 2) sprite = new SpriteSheet(420, 70, 70);
                else          sprite = new SpriteSheet(169, 52, 60, 40, 46);
                layer = 1; this.ticks = 4; return;
            }

            case 65: {
                sprite = new SpriteSheet(171, 153, 84, 100, 54);
                layer = 2; this.ticks = 8; this.spinDir = -1; return;
            }

            case 66: {
                this.spinDir = -1;
                sprite = new SpriteSheet(226, 13, 11, 3);
                this.ticks = MathUtil.randomRange(15, 20); return;
            }

            case 68: {
                sprite = new SpriteSheet(177, 48, 56, 40, 47);
                // Spawns a type-59 effect 10 pixels above this one.
                this.ticks = 8; layer = 2; GameScreen.spawnEffect((short) 59, 0, this.posX, this.posY - 10, this.side, this.spawner); return;
            }

            case 69: {
                // The current game phase is recorded before spawnFlyers(2) runs, and timeout is
                // set to 3000.
                this.phase = GameState.currentPhase;
                spawnFlyers(2);
                this.timeout = 3000; return;
            }

            case 70: {
                // Lasts 40 ticks and passes 5 to spawnFlyers, where case 69 passes 2.
                this.ticks = 40;
                spawnFlyers(5); return;
            }

            case 71: {
                sprite = new SpriteSheet(190, 30, 30); this.ticks = 6; layer = 2; return;
            }

            case 72: {
                this.ticks = 3; sprite = new SpriteSheet(191, 60, 17); layer = 2;
                // Drifts left 3 per tick, or right when side is 2.
                this.driftX = -3; if (this.side == 2) this.driftX = 3; return;
            }

            case 73: {
                // Ticks cover the horizontal distance at 2 pixels per step, plus one: a distance
                // of 41 gives 21. A distance of 0 gives 1. Case 74 computes the same way and also
                // sets spinDir.
                this.duration = 2; ticks = MathUtil.abs(this.goalX - this.posX) / this.duration + 1; return;
            }

            case 74: {
                this.duration = 2; ticks = MathUtil.abs(this.goalX - this.posX) / this.duration + 1; this.spinDir = -1; return;
            }

            // ── 75: projectile (sprite-192 + sprites 51, 52) ────────
            case 75: {
                // The trajectory offset is taken from the current position, and duration 5 is set
                // before setTrajectory. Case 78 differs only in using duration 8.
                this.duration = 5; sprite = new SpriteSheet(192, 25, 25);
                sprite2 = new SpriteSheet(51, 9, 9); sprite3 = new SpriteSheet(52, 5, 5);
                this.setTrajectory(this.goalX - this.posX, this.goalY - this.posY, null); return;
            }

            case 76: {
                spawnHoming(); return;
            }

            // ── 77: sprite-85 ───────────────────────────────────────
            case 77: {
                layer = 2;
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                this.ticks = 12; return;
            }

            // ── 78: same as 75 with duration=8 ───────────────────────
            case 78: {
                this.duration = 8; sprite = new SpriteSheet(192, 25, 25);
                sprite2 = new SpriteSheet(51, 9, 9); sprite3 = new SpriteSheet(52, 5, 5);
                this.setTrajectory(this.goalX - this.posX, this.goalY - this.posY, null); return;
            }

            // ── 79: shared "level-up" image sprite ───────────────────
            case 79: {
                // odd modes sit at z-order -2, others at -3
                if (BaseHandler.levelUpSprite == null)
                    BaseHandler.levelUpSprite = new SpriteSheet(ImageLoader.load("/interface/levelup.png"), 115, 35);
                // The level-up sheet is built on first use and stored on BaseHandler, so every
                // later type-79 effect reuses the same sheet.
                sprite = BaseHandler.levelUpSprite; this.zOrder = -3;
                if (this.mode % 2 == 1) this.zOrder = -2;
                // The mode is kept in kind.
                this.ticks = 18; this.kind = this.mode;
                return;
            }

            // ── 80: simple sprite-11 ─────────────────────────────────
            case 80: {
                sprite = new SpriteSheet(11, 40, 50); this.ticks = 4; layer = 2; return;
            }

            // ── 81: simple sprite-106 ────────────────────────────────
            case 81: {
                sprite = new SpriteSheet(106, 28, 28); this.ticks = 6; layer = 2; return;
            }

            case 82: {
                sprite  = new SpriteSheet(198, 40, 40);
                // Sheet 85 also appears in cases 77, 85, 92 and 146.
                sprite2 = new SpriteSheet(85, 34, 34, 28, 28); this.ticks = 6; layer = 2; return;
            }

            case 83: {
                spawnSeekers(); return;
            }

            case 84: {
                spawnZigzag();
                return;
            }

            case 85: {
                // Identical to case 30 except that spawnSpokes gets 10 as its fourth argument, and
                // two sheets are assigned afterwards.
                this.angle = this.mode;
                this.labelX = this.posX * 1000; this.labelY = this.posY * 1000;
                this.ticks = MathUtil.randomRange(4, 6);
                this.duration = 5; this.count = 10; this.duration2 = 20; this.burstCount = 4;
                spawnSpokes(this.duration, this.count, this.duration2, 10, this.burstCount);
                sprite = new SpriteSheet(51, 9, 9); sprite2 = new SpriteSheet(52, 5, 5); return;
            }

            // ── 86: simple sprite-84 ─────────────────────────────────
            case 86: {
                layer = 2; this.ticks = 6; sprite = new SpriteSheet(84, 64, 40); return;
            }

            // ── 87: similar to type 6 ────────────────────────────────
            case 87: {
                // Unlike case 6, there is no anchor and ticks is random from 6 to 12. The position
                // is still scaled by 100 before randomizeSpeed.
                this.duration = 100; sprite = new SpriteSheet(80, 30, 15);
                layer = 2; this.ticks = MathUtil.randomRange(6, 12);
                this.posX *= 100; this.posY *= 100; this.randomizeSpeed(); return;
            }

            case 88: {
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                // One entry per tick over 21 ticks: frame 0 for 3 ticks, 1 for 3, 2 for 7, 3 for 3
                // and 4 for 5.
                this.animationFrames = new int[]{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4 };
                this.ticks = this.animationFrames.length;
                // The child is type 17, whose case uses its mode as its tick count, so the random
                // value from 20 to 30 becomes the child's lifetime.
                GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), this.posX, this.posY, this.side, this.spawner);
                return;
            }

            // ── 89: simple sprite-34 ─────────────────────────────────
            case 89: {
                sprite = new SpriteSheet(34, 62, 64, 45, 46); this.ticks = 6; layer = 2; return;
            }

            case 90: {
                // Mode 1 borrows the primary sheet of case 2; other modes use sheet 26.
                if (this.mode == 1) sprite = new SpriteSheet(195, 40, 27, 40, 27);
                else          sprite = new SpriteSheet(26, 40, 20);
                layer = 2; this.ticks = 4; return;
            }

            case 91: {
                // Plays frames 4, 3, 2, 0 over 4 ticks, the reverse of the frame order.
                this.ticks = 4; this.animationFrames = new int[]{ 4, 3, 2, 0 };
                sprite = new SpriteSheet(121, 32, 32); return;
            }

            case 92: {
                // Holds frame 4 for two ticks, then frame 5 for two.
                this.ticks = 4; this.animationFrames = new int[]{ 4, 4, 5, 5 }; sprite = new SpriteSheet(85, 34, 34, 28, 28); return;
            }

            case 93: {
                spawnSweep(); return;
            }

            // ── 95: 5-8 rising particles ────────────────────────────
            case 95: {
                // Each particle starts within 20 pixels sideways and up to 10 down. baseY keeps
                // that starting height, and vy is a negative speed from 2 to 4.
                int n = MathUtil.randomRange(5, 8);
                for (int i = 0; i < n; i++) {
                    Particle p = new Particle(MathUtil.randomSigned(20), MathUtil.randomBelow(10));
                    p.baseY = p.y; p.vy = -MathUtil.randomRange(2, 4);
                    particles.add(p);
                }
                return;
            }

            case 96: {
                spawnTopRow(); return;
            }

            case 97: {
                spawnLowRow(); return;
            }

            case 98: {
                // The sheet takes a sixth argument of 1, also seen in cases 99, 139 and 149.
                sprite  = new SpriteSheet(92, 64, 126, 45, 89, 1);
                sprite2 = new SpriteSheet(99, 32, 32); this.ticks = 16; return;
            }

            // ── 99: tri-icon (sprites 201 + 202 + 99) ───────────────
            case 99: {
                sprite  = new SpriteSheet(201, 64, 50, 45, 35);
                sprite2 = new SpriteSheet(202, 40, 92, 30, 69, 1);
                sprite3 = new SpriteSheet(99, 32, 32); this.ticks = 12; return;
            }

            case 100: {
                // Case 118 repeats exactly this setup.
                sprite = new SpriteSheet(144, 37, 55);
                layer = 3; this.ticks = 6; return;
            }

            case 101: {
                spawnVariantBurst(); return;
            }

            case 102: {
                aimTowardTarget(); return;
            }

            case 103: {
                fireAtTarget(); return;
            }

            case 104: {
                spawnMediumBurst();
                return;
            }

            case 105: {
                spawnCircle(); return;
            }

            case 106: {
                this.ticks = 10; sprite = new SpriteSheet(101, 40, 47); return;
            }

            case 107: {
                spawnFirstWave(); return;
            }

            case 108: {
                // When GameState.isBusy() holds, the effect is flagged done, but spawnCenterRing
                // still runs. Cases 109, 110 and 115 follow the same pattern.
                if (GameState.isBusy()) this.done = true;
                spawnCenterRing(); return;
            }

            case 109: {
                if (GameState.isBusy()) this.done = true;
                sprite  = new SpriteSheet(223, 19, 15); this.layer = 2;
                // Ticks are the frame count times the layer, so a 4-frame sheet lasts 8 ticks. The
                // effect is raised by one cell height, and on side 2 it is shifted left by one
                // cell width.
                this.ticks = sprite.frameCount * this.layer; this.posY -= sprite.cellHeight;
                if (this.side == 2) this.posX -= sprite.cellWidth;
                break;
            }

            case 110:
            case 115: {
                // Types 110 and 115 share this setup, which calls spawnFirstWave like types 59 and
                // 107.
                if (GameState.isBusy()) this.done = true;
                spawnFirstWave(); return;
            }

            case 111: {
                // sprite2 is assigned before the loop because each particle's start frame is drawn
                // from its frame count. Each of the three particles rises at 12 to 20 per tick.
                this.ticks = 60;
                sprite = new SpriteSheet(238, 30, 73);
                sprite2 = new SpriteSheet(67, 3, 25, 1);
                sprite3 = new SpriteSheet(239, 38, 22, 38, 22);
                for (int i = 0; i < 3; i++) {
                    Particle p = new Particle(MathUtil.randomSigned(20), -5 + MathUtil.randomBelow(10));
                    p.vy = -MathUtil.randomRange(12, 20);
                    p.frame = MathUtil.randomBelow(sprite2.frameCount);
                    particles.add(p);
                }
                return;
            }

            case 112: {
                this.spinDir = -1;
                sprite = new SpriteSheet(246, 49, 21, 35, 15, 4);
                this.ticks = 40; return;
            }

            case 113: {
                // Duration is 12, or 14 for mode 2, and pauseTicks gets a random value below 90.
                sprite  = new SpriteSheet(252, 62, 64, 40, 41);
                sprite2 = new SpriteSheet(174, 40, 40, 4);
                this.duration = 12; if (this.mode == 2) this.duration = 14;
                this.ticks = 10; this.pauseTicks = MathUtil.randomBelow(90); break;
            }

            case 114: {
                // Drift is +3 except on side 0, where it is -3. This tests side 0, whereas cases
                // 16, 72, 132 and 135 test side 2.
                this.driftX = 3; if (this.side == 0) this.driftX = -3;
                sprite = new SpriteSheet(259, 30, 14);
                this.ticks = 4; layer = 2; return;
            }

            case 116: {
                // Only mode 1 sets spinDir.
                if (this.mode == 1) this.spinDir = -1;
                sprite = new SpriteSheet(268, 24, 32);
                this.ticks = 20; return;
            }

            case 117: {
                this.spinDir = -1; sprite = new SpriteSheet(269, 24, 10);
                // kind is set to 1 on roughly one draw in three; otherwise it is left as it was.
                if (MathUtil.randomBelow(3) == 0) this.kind = 1;
                this.ticks = MathUtil.randomRange(16, 30); return;
            }

            // ── 118: same as 100 ─────────────────────────────────────
            case 118: { sprite = new SpriteSheet(144, 37, 55); this.layer = 3; this.ticks = 6; return; }

            case 119: {
                spawnShape(); return;
            }

            case 120: {
                spawnRandomBurst(); return;
            }

            // ── 121: 5-entry color palette ───────────────────────────
            case 121: {
                // No sprite is set; the table holds five ints while ticks is 16.
                this.animationFrames = new int[]{ -1448732, -659216, -198408, -1, -1 }; this.ticks = 16; return;
            }

            case 122: {
                this.ticks = 10; this.layer = 2; sprite = new SpriteSheet(289, 60, 60, 3); return;
            }
            case 123: {
                this.ticks = 8; this.layer = 2; sprite = new SpriteSheet(290, 60, 60, 4);
                // Modes above 3 are capped at 3.
                if (this.mode > 3) this.mode = 3; return;
            }

            case 124: {
                sprite = new SpriteSheet(246, 49, 21, 4);
                // The table has 28 entries and ticks matches it, holding frame 5 for 21 ticks in
                // the middle.
                this.animationFrames = new int[]{ 3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3 };
                this.ticks = this.animationFrames.length; this.spinDir = -1; return;
            }

            case 125: {
                // Eighteen entries rise 0 to 4, hold 4 for ten ticks, then fall back to 0.
                this.animationFrames = new int[]{ 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0 };
                this.ticks = this.animationFrames.length; sprite = new SpriteSheet(294, 57, 57, 3); return;
            }

            case 126: {
                spawnBigBurst(); return;
            }

            case 127: {
                spawnSpiral(); return;
            }

            case 128: {
                spawnCluster();
                return;
            }

            case 129: {
                // Type 129 returns without setting anything, as does type 166.
                return;
            }

            case 130: {
                spawnPair();
                return;
            }

            case 131: {
                // Only a sprite is set; ticks keeps its prior value.
                sprite = new SpriteSheet(306, 38, 22, 3);
                return;
            }

            case 132: {
                sprite = new SpriteSheet(309, 78, 70, 4);
                // Mode 0 gives a short burst of 4 ticks drifting 6 per tick. Any other mode gives
                // 16 ticks drifting 16 per tick. Both drift left unless side is 2.
                if (this.mode == 0) {
                    this.ticks = 4; layer = 1;
                    this.driftX = -6; if (this.side == 2) this.driftX = 6;
                } else {
                    this.ticks = 16; layer = 1;
                    this.driftX = -16; if (this.side == 2) this.driftX = 16;
                }
                return;
            }

            case 133: {
                // Mode 1 uses sheet 314, which case 134 pairs with sheet 315; other modes use
                // sheet 312, as case 148 does.
                sprite = this.mode == 1 ? new SpriteSheet(314, 96, 39) : new SpriteSheet(312, 121, 77);
                this.ticks = 30; this.spinDir = -1; return;
            }

            // ── 134: sprite 314 + 315 (3-frame) ─────────────────────
            case 134: {
                sprite  = new SpriteSheet(314, 96, 39);
                sprite2 = new SpriteSheet(315, 77, 54, 3);
                this.ticks = 30; this.spinDir = -1; return;
            }

            case 135: {
                sprite = new SpriteSheet(320, 62, 44);
                // Fast sideways drift of 20 per tick: left, or right when side is 2.
                this.ticks = 4; layer = 2; this.driftX = -20; if (this.side == 2) this.driftX = 20; return;
            }

            // ── 136: 20-step frame table ─────────────────────────────
            case 136: {
                sprite = new SpriteSheet(321, 52, 70, 3); this.layer = 1;
                // Entries 13 to 15 and 17 to 19 each list three frames, while entries 2 to 4 and
                // others are empty.
                frameGroups = new int[][]{
                    new int[]{ 0 }, new int[]{ 3 }, new int[0],   new int[0],
                    new int[0], new int[]{ 1 }, new int[]{ 4 }, new int[0],
                    new int[0], new int[0],    new int[]{ 2 }, new int[]{ 5 },
                    new int[0], new int[]{ 3, 2, 1 }, new int[]{ 0, 2, 4 }, new int[]{ 3, 5, 4 },
                    new int[0], new int[]{ 3, 2, 1 }, new int[]{ 0, 2, 4 }, new int[]{ 3, 5, 4 },
                };
                this.ticks = this.frameGroups.length; return;
            }

            case 137: {
                spawnWall();
                return;
            }

            case 138: {
                // A four-argument version of the mode-2 sheet from case 38.
                this.ticks = 5; sprite = new SpriteSheet(243, 36, 36, 4);
                return;
            }

            case 139: {
                // Mode 1 gets a 10-entry table and other modes a 9-entry one, and ticks follows
                // whichever table was chosen.
                sprite = this.mode == 1 ? new SpriteSheet(407, 52, 199, 1) : new SpriteSheet(327, 38, 198, 1);
                this.animationFrames = this.mode == 1 ? new int[]{ 0, 0, -1, 1, -1, 0, 0, -1, 1, 1 } : new int[]{ 0, 0, -1, 1, -1, 2, 2, -1, 3 };
                this.ticks = this.animationFrames.length; return;
            }

            case 140:
            case 167: {
                spawnColumns();
                return;
            }

            case 141: {
                // The mode is stored in extra and passed as the last argument of the sheet,
                // together with (byte) 2.
                this.extra = this.mode; sprite = new SpriteSheet(335, 80, 80, (byte)2, extra); this.ticks = 8; layer = 2; return;
            }

            case 142: {
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                // Mode 1 uses a 15-entry table and other modes an 11-entry one. As in case 88, a
                // type-17 effect with a random 20 to 30 tick life is spawned.
                if (this.mode == 1)
                    this.animationFrames = new int[]{ 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4 };
                else
                    this.animationFrames = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4 };
                this.ticks = this.animationFrames.length;
                GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), this.posX, this.posY, this.side, this.spawner);
                return;
            }

            // ── 143: sprite 338+mode for modes 0..11 ────────────────
            case 143: {
                // any other mode finishes the effect at once
                if (this.mode >= 0 && this.mode <= 11) {
                    // The sheet number is offset by mode, so mode 5 gives sheet 345. The z-order
                    // is -9 plus a small random signed offset.
                    sprite = new SpriteSheet(338 + this.mode, 1);
                    ticks = 30; this.zOrder = -9 + MathUtil.randomSigned(3); return;
                }
                this.done = true; return;
            }

            case 144: {
                // Differs from case 30 in spinDir and in the spoke parameters: duration 7, count
                // 15, duration2 20 and burstCount 8.
                this.angle = this.mode; this.spinDir = -1;
                this.labelX = this.posX * 1000; this.labelY = this.posY * 1000;
                this.ticks = MathUtil.randomRange(4, 6);
                this.duration = 7; this.count = 15; this.duration2 = 20; this.burstCount = 8;
                spawnSpokes(this.duration, this.count, this.duration2, 0, this.burstCount);
                return;
            }

            case 145: {
                // Same parameters as case 30, except duration2 is 15, and spinDir is set.
                this.angle = this.mode; this.spinDir = -1;
                this.labelX = this.posX * 1000; this.labelY = this.posY * 1000;
                this.ticks = MathUtil.randomRange(4, 6);
                this.duration = 5; this.count = 10; this.duration2 = 15; this.burstCount = 4;
                spawnSpokes(this.duration, this.count, this.duration2, 0, this.burstCount);
                return;
            }

            // ── 146: 8-way star ────────────────────────────────────
            case 146: {
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                // four slow particles at 30°, 150°, 210° and 330°
                int deg = 30;
                for (int i = 0; i < 4; i++) {
                    // Positions are in thousandths of a pixel, and vx uses sin while vy uses cos,
                    // so 0 degrees points along y. The step after the first and third particles is
                    // 120 degrees and after the second is 60: 30, 150, 210, 330.
                    Particle p = new Particle(this.posX * 1000, this.posY * 1000);
                    p.vx = MathUtil.sin(deg) * 7;
                    p.vy = MathUtil.cos(deg) * 7;
                    particles.add(p);
                    if (i != 0 && i != 2) deg += 60;
                    else                  deg += 120;
                }
                // four fast particles at right angles
                int deg2 = 0;
                // The second set moves at 12 rather than 7, at 0, 90, 180 and 270 degrees.
                for (int i = 0; i < 4; i++) {
                    Particle p = new Particle(this.posX * 1000, this.posY * 1000);
                    p.vx = MathUtil.sin(deg2) * 12;
                    p.vy = MathUtil.cos(deg2) * 12;
                    particles.add(p);
                    deg2 += 90;
                }
                this.ticks = 10; return;
            }

            case 147: {
                initPattern();
                return;
            }

            case 148: {
                sprite = new SpriteSheet(312, 121, 77);
                this.ticks = 20; this.spinDir = -1; return;
            }

            case 149: {
                sprite = new SpriteSheet(327, 38, 198, 1);
                // Takes its height from the target directly, so a target is required.
                this.ticks = 4; this.layer = 1; this.posY = this.target.posY; return;
            }

            case 150: {
                sprite = new SpriteSheet(367, 35, 14);
                // Sits at the top of the target with a 1000-tick life.
                this.ticks = 1000; this.layer = 2; this.posY = this.target.posY - this.target.height; return;
            }

            case 151: {
                sprite = new SpriteSheet(87, 35, 35, 5);
                // Placed at the target's middle height.
                this.ticks = 5; this.layer = 1; this.posY = this.target.posY - this.target.height / 2; return;
            }

            // ── 152: 14-step animation ─────────────────────────────
            case 152: {
                sprite = new SpriteSheet(368, 56, 92);
                this.ticks = 1000;
                // A 14-entry table begins with two -1 entries, while ticks is 1000.
                this.animationFrames = new int[]{ -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1 };
                this.posY = this.target.posY + 4; return;
            }

            case 153: {
                sprite = new SpriteSheet(369, 37, 59);
                sprite2 = new SpriteSheet(370, 14, 16);
                sprite3 = new SpriteSheet(221, 5, 5, 4);
                this.ticks = 250;
                // The target's hitState becomes 2, and its brain is replaced by a FramePlayer
                // built from ItemStack 9999/256. Case 158 does the same with 257.
                target.hitState = 2;
                ItemStack it = new ItemStack((short)9999, (short)256);
                target.brain = new FramePlayer(it, target, null);
                this.posX = target.posX + 3;
                // The effect sits 3 pixels right of the target, or 3 left when the target's rank
                // is 0.
                if (target.rank == 0) { this.posX = target.posX - 3; return; }
                break;
            }

            case 154:
            case 155: {
                spawnTrail();
                return;
            }

            // ── 156: static glyph anchored to the target ────────────
            case 156: {
                sprite = new SpriteSheet(381, 64, 35);
                this.zOrder = -6; this.posY = this.target.posY - this.target.height; this.labelY = 0; this.ticks = 1000; return;
            }

            case 157: {
                sprite = new SpriteSheet(382, 58, 80, 3);
                this.driftX = MathUtil.randomBelow(3);
                if (this.side == 0) this.driftX = -this.driftX;
                // % binds tighter than <<, so the lift is (frameCounter % 10) times 2;
                // frameCounter 37 raises the effect by 14 pixels.
                this.posY -= GameState.frameCounter % 10 << 1;
                this.ticks = 15;
                this.variant = MathUtil.randomBelow(4);
                this.spinDir = -1; return;
            }

            case 158: {
                // side is taken from the target's rank before the side-dependent offsets below
                // read it.
                this.side = (byte)target.rank;
                sprite = new SpriteSheet(385, 15, 27);
                sprite2 = new SpriteSheet(386, 12, 22);
                sprite3 = new SpriteSheet(221, 5, 5, 4);
                sprite4 = new SpriteSheet(18, 20, 21);
                this.ticks = 130;
                target.hitState = 2;
                ItemStack it = new ItemStack((short)9999, (short)257);
                this.posY -= 15;
                target.brain = new FramePlayer(it, target, null);
                // The effect sits 25 pixels from the target with the label 14 pixels back toward
                // it. Side 0 mirrors both offsets, and dir is -1 only on side 2.
                this.posX = target.posX + 25; this.labelX = this.posX - 14;
                if (this.side == 0)  { this.posX = target.posX - 25; this.labelX = this.posX + 14; }
                this.labelY = this.posY;
                this.dir = 1; if (this.side == 2) this.dir = -1;
                break;
            }

            case 160: {
                spawnParticles();
                return;
            }

            case 161: {
                setupOverlay(); return;
            }

            case 162: {
                resetState(); return;
            }

            case 163: {
                sprite = new SpriteSheet(392, 101, 44);
                this.spinDir = -1; this.ticks = 190;
                // The label sits 24 pixels below the spawn point, and the current phase is
                // recorded.
                this.labelX = this.posX; this.labelY = this.posY + 24;
                this.phase = GameState.currentPhase;
                break;
            }

            case 164: {
                // spinDir is set after spawnSparks returns.
                spawnSparks();
                this.spinDir = -1; return;
            }

            case 166: {
                return;
            }

            case 168: {
                spawnRandomVolley();
                return;
            }

            case 169: {
                spawnSideShots2();
                return;
            }

            case 170: {
                // Sheets 414, 408, 402, 403, 411 and 71 in cases 170 to 176 use the two-argument
                // form.
                sprite = new SpriteSheet(414, 8); this.ticks = 16; this.spinDir = -1; return;
            }

            // ── 171: sprite 408 ─────────────────────────────────
            case 171: {
                sprite = new SpriteSheet(408, 4);
                this.ticks = 8; this.layer = 2; return;
            }

            case 172: {
                sprite = new SpriteSheet(402, 4); this.ticks = 12; return;
            }

            case 173: {
                sprite = new SpriteSheet(403, 2); this.ticks = 4; return;
            }

            case 174: {
                sprite = new SpriteSheet(411, 3); this.ticks = 12; return;
            }

            // ── 175: placed above the target, four sprites ──────────
            case 175: {
                this.ticks = 15;
                // Same placement above the target as case 39, but only when a target exists; four
                // sheets follow.
                if (target != null) { this.posX = target.posX; this.posY = target.posY - target.height - 20; }
                sprite  = new SpriteSheet(25, 80, 40);
                sprite2 = new SpriteSheet(329, 56, 31);
                sprite3 = new SpriteSheet(238, 30, 73);
                sprite4 = new SpriteSheet(195, 2);
                return;
            }

            case 176: {
                sprite = new SpriteSheet(71, 5); this.ticks = 5; return;
            }

            default:
                // Any type without a case leaves the effect unconfigured.
                return;
        }
    }
}
