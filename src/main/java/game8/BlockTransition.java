/*
 * Runs one actor per visual effect, and typeId picks its behaviour from a large set of effect
 * types. A constructor stores position, sub-mode, facing and owner, may resolve a target unit, and
 * then calls applyState. applyState picks sprite sheets, lifetime, velocities, frame scripts and
 * starting particles for the chosen type. Each tick, update first advances phase, then moves the
 * effect and its particle list, spawns follow-up effects through GameScreen2.spawnEffect, and
 * calls finish once the type's end condition holds. draw and drawAt render from the same shared
 * fields. Several types keep x and y, or particle positions, scaled by 100 or 1000, and only
 * divide them back when drawing.
 */
package game8;

/**
 * Position, phase, lifetime, layer, speed, sprite and finished fields used here without a
 * declaration in this class come from Actor. The constructors reach several of them through super,
 * and the per-type code uses them by plain name.
 */
public final class BlockTransition
extends Actor {
    /**
     * Sub-mode passed in by the caller. Most types choose sprite sheets, counts or follow-ups from
     * it. It shadows Actor's own state field, which the constructors set to 1 through super.state,
     * so a bare state in this class always means this byte.
     */
    private byte state = 0;
    /**
     * Per-effect work list. Depending on typeId it holds Particle, Bullet or Beam objects, and
     * update and draw cast entries to the class that type put there. A type must only ever add one
     * kind of object, or a later cast fails inside draw's catch.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second list, used only by the shockwave type 54. It keeps ring points that landed on tiles 0
     * or 2, so they can linger after the main ring particles have aged out.
     */
    private ObjectList sparks = new ObjectList();
    /**
     * Per-type phase shift. Types 13 and 23 add it to the animation phase, type 20 passes it to
     * drawFrame in the facing slot, and type 161 uses it to move its switch tick earlier or later
     * than 20.
     */
    private int delay = 0;
    /**
     * Row of trails chosen at random by setupShapes. draw and update for type 161 read only this
     * row.
     */
    private int trailRow = 0;
    /**
     * Length of the trails row chosen for type 161. Both the trails playback in draw and the burst
     * tick in update use 20 + extent - delay as their end point.
     */
    private int extent;
    /**
     * Unit that the 9-argument constructor looks up by id and kind. The other constructors leave
     * it null. Types that read it without a null test, such as 149 to 153, 156, 158, 160 to 162
     * and the spawnRain types, therefore need that constructor.
     */
    private Unit target;
    private boolean enabled = true;
    /**
     * Per-type script. For most users it is a list of frame indices read by phase. Type 121 stores
     * colours in it instead, type 139 and 152 treat -1 entries as no draw, and type 119 indexes it
     * by particle age.
     */
    private int[] offsets;
    /**
     * Type 136 uses one row per tick, each listing the cells drawn together. Type 161 uses rows of
     * cell indices and replays the row picked by trailRow.
     */
    private int[][] trails;
    /**
     * Time base for types that end by elapsed time. Type 96 and the shard types compare
     * currentTime - startTime with timeLimit directly, types 130, 131, 150 and 152 divide the
     * elapsed time by 1000, and type 156 divides it by 100.
     */
    private long startTime;
    private int timeLimit;
    /**
     * Lift table built by launchChain. Draw for type 127 subtracts heights[phase] from y while
     * phase is inside the table.
     */
    private int[] heights;
    /**
     * Number of shard pairs spawnShards makes for each burst. It is kept so that updateShards can
     * repeat a burst with the same count, and layDebris also stores its particle count here.
     */
    private int burstCount = 0;
    /**
     * Frame script for type 166. update copies thresholds[throbFrame] into frame, so each cell is
     * held for three ticks.
     */
    private int[] thresholds = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    private int throbFrame;
    /**
     * Three rows of three ARGB colours, shared by all instances. spawnShards indexes it with
     * colorIndex, so colorIndex must be 0, 1 or 2. clears sets it to null, and it stays null until
     * cinitclone runs again.
     */
    private static int[][] palette;
    /**
     * Colour list. spawnShards fills one entry per shard pair, spawnRing fills a fixed list, and
     * draw for types 154 and 155 cycles through it by phase.
     */
    private int[] shades;
    /**
     * Row of palette, copied from state by the shard types.
     */
    private int colorIndex = 0;
    private int minRadius;
    private int maxRadius;
    // Per-effect state that only BlockTransition uses.
    private Unit anchor;
    private SpriteSheet shadowSprite;
    private int variant;
    private int colorVariant;
    /**
     * Heading in degrees. homeIn turns it toward the target, and type 113 stores a random start
     * angle in it.
     */
    private int angle;
    private int aimX;
    private int aimY;
    /**
     * Scratch counter whose meaning depends on type. Type 126 counts hover ticks, 112 steps a
     * closing frame, 153 marks phase milestones, and 127 passes it on as the state of its
     * follow-up.
     */
    private int counter;
    private long createdAt;
    /**
     * Duration in milliseconds for type 69, measured from createdAt against GameState.currentTime.
     */
    private int waitMs;
    /**
     * Anchor point. Its scale depends on the type: pixels for most, thousandths of a pixel for the
     * shard types, which multiply x and y by 1000 before spawnShards.
     */
    private int fixedX;
    private int fixedY;
    /**
     * Amount added to magnitude on each homeIn step. updateCharge sets it to 0, so the homing
     * speed stays constant there.
     */
    private int forceDecay;
    private int forceX;
    private int forceY;
    private int fx;
    private int level;
    private int lockId;
    /**
     * Speed used by homeIn. forceX and forceY are derived from it and the heading.
     */
    private int magnitude;
    private int paramIndex;
    private int radius;
    private int spin;
    private int stage;
    private int[] columnPattern;
    /**
     * Divides phase before frame selection. It starts at 1, so phase / frameDivisor is phase
     * unless some code changes it.
     */
    private int frameDivisor = 1;
    private int heightOffset;
    private int span;
    private int offset;
    private int[] steps;
    /**
     * Frame script for type 147, indexed by phase in drawGround. buildLayout picks one of two
     * tables by variant.
     */
    private int[] weights;
    private int animCounter;
    /**
     * Copied from owner.team by types 6 and 16 when an owner exists.
     */
    private int team;

    static {
        // Registers this class under id 87 with Static before the palette is built. cinitclone
        // runs last, so palette is ready before any instance exists.
        Static.regClass(87);
        BlockTransition.cinitclone();
    }

    /**
     * Rebuilds the shared palette. The static block calls it, and it can be called again after
     * clears has released the table.
     */
    public static void cinitclone() {
        palette = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    /**
     * Constructor for effects with a time budget. duration goes into timeLimit, and the
     * time-ending types compare it with the elapsed GameState.currentTime from startTime, each in
     * their own unit.
     */
    public BlockTransition(short type, byte state, int x, int y, int duration, byte direction, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.facing = direction;
        this.timeLimit = duration;
        // startTime is only recorded by constructors that take a duration; the others leave it at 0.
        this.startTime = GameState.currentTime;
        // owner is used as the source unit for follow-up effects, and some types read it without a
        // test (7, 33, 51, 126, 127, 168), so those types need it set here.
        this.owner = unit;
        // The actor state is set to 1 (alive) before applyState so the state setup sees a live actor.
        super.state = 1;
        // applyState runs last because it reads x, y, facing, state and owner. Several types
        // rescale x and y inside it, so the fields must hold pixel values on entry.
        this.applyState();
    }

    /**
     * This overload records neither timeLimit nor startTime, so both stay 0. A type that compares
     * elapsed time with timeLimit therefore meets its end test as soon as GameState.currentTime is
     * not negative.
     */
    public BlockTransition(short type, byte state, int x, int y, byte direction, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.facing = direction;
        this.owner = unit;
        super.state = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, byte direction) {
        super.phase = 0;
        // This overload ignores its type, state and direction arguments: it always builds type 169
        // in state 0 with facing 0, and sets no owner.
        super.typeId = 169;
        this.state = 0;
        super.x = x;
        super.y = y;
        super.facing = 0;
        super.state = 1;
        this.applyState();
    }

    /**
     * Constructor for effects that need an explicit aim point. targetX and targetY feed the aiming
     * and gap-based lifetimes of types such as 62, 73, 74, 75, 78, and 13 or 27 when no target
     * unit exists.
     */
    public BlockTransition(short type, byte state, int x, int y, int targetX, int targetY, byte facing, Unit unit) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.targetX = targetX;
        super.targetY = targetY;
        super.facing = facing;
        this.owner = unit;
        super.state = 1;
        this.applyState();
    }

    public BlockTransition(short type, byte state, int x, int y, short targetId, byte targetType, byte direction, Unit unit, int duration) {
        super.phase = 0;
        super.typeId = type;
        this.state = state;
        super.x = x;
        super.y = y;
        super.facing = direction;
        this.owner = unit;
        // Resolves the target from the id and kind passed by the caller. This is the only
        // constructor that sets target, so target-bound types depend on it.
        this.target = Unit.find(targetId, targetType);
        // If the referenced unit no longer exists the transition ends at once and skips
        // applyState, so the actor state is never set to 1 here.
        if (this.target == null) {
            this.finish();
            return;
        }
        this.timeLimit = duration;
        this.startTime = GameState.currentTime;
        // The target's centre is the aim point; fireBlocks aims at it before applyState runs.
        super.targetX = this.target.posX;
        super.targetY = this.target.posY;
        // fireBlocks sets a sprite, speed 12 and an aimed velocity toward the target centre.
        // applyState then replaces the sprite for most types, and type 128 runs fireBlocks a
        // second time with the same aim point.
        this.fireBlocks();
        super.state = 1;
        this.applyState();
    }

    // Sets up sprites, timing and motion for the current effect type.
    public void applyState() {
        // Offsets to the aim point from the constructor values. Types 13 and 27 recompute them
        // after moving the aim point onto the target. Type 23 uses them as they are.
        int dx = targetX - this.x;
        int dy = this.targetY - y;
        switch (typeId) {
            case 0:
                layer = 2;
                lifetime = 6;
                sprite = new SpriteSheet(3, 30, 50);
                return;
            case 1:
                layer = 1;
                lifetime = 4;
                sprite = new SpriteSheet(6, 38, 38);
                return;
            case 2:
                sprite = new SpriteSheet(195, 40, 27, 40, 27);
                sprite2 = new SpriteSheet(32, 45, 45, 34, 34);
                lifetime = 5;
                return;
            case 3:
                sprite = new SpriteSheet(18, 20, 21);
                layer = 1;
                lifetime = 4;
                return;
            case 4:
                sprite = new SpriteSheet(19, 50, 54, 35, 38);
                // A positive state swaps to the second sheet and chains a type 47 ring with state
                // reduced by one. For example, state 2 spawns type 47 with state 1.
                if (state > 0) {
                    sprite = new SpriteSheet(107, 50, 54, 38, 41);
                    GameScreen2.spawnEffect((short) 47, (byte) (state - 1), this.x, y, facing, owner);
                }
                layer = 1;
                lifetime = 5;
                return;
            case 5:
                sprite = new SpriteSheet(21, 20, 21);
                layer = 1;
                lifetime = 4;
                return;
            case 6:
                // speed acts as gravity in hundredths of a pixel: update type 6 adds it to speedY
                // each tick. For example, a launch speedY of -800 is back to 0 after 8 ticks.
                speed = 100;
                sprite = new SpriteSheet(298, 24, 24, 6);
                if (state == 1 || state == 2 || state == 3) {
                    if (state == 2 || state == 3) {
                        sprite = new SpriteSheet(299, 26, 26, 2);
                    }
                    sprite2 = new SpriteSheet(27, 24, 24);
                    if (state == 3) {
                        sprite3 = new SpriteSheet(326, 26, 26, 3);
                    }
                }
                // team is only copied when an owner exists. Otherwise it keeps its default 0.
                if (owner != null) {
                    this.team = owner.team;
                }
                layer = 1;
                lifetime = MathUtils.randomRange(12, 20);
                // From here on, position is held at 100 times pixel scale, so 12 pixels becomes
                // 1200. Any code that reads x or y for this typeId has to divide by 100.
                this.x *= 100;
                y *= 100;
                // setRandomSpeed picks speeds in the same hundredths scale as the rescaled
                // position, and uses state 1 for a stronger throw.
                setRandomSpeed();
                return;
            case 7:
                anchor = owner;
                sprite = new SpriteSheet(12, 15, 15);
                speed = 24;
                lifetime = 20;
                y = y - 6;
                if (facing == 0) {
                    this.x -= 20;
                } else {
                    this.x += 20;
                }
                // The final y is the anchor's mid-height. For example, an anchor at y 200 with
                // height 40 gives 180. x keeps the 20-pixel shift toward the facing side.
                y = anchor.y - (anchor.height / 2);
                return;
            case 8:
                sprite = new SpriteSheet(30, 38, 38);
                layer = 2;
                lifetime = 6;
                return;
            case 9:
                sprite = new SpriteSheet(34, 62, 64, 45, 46);
                layer = 2;
                lifetime = 6;
                return;
            case 10:
                sprite = new SpriteSheet(15 + MathUtils.randomBelow(3), 55, 55, 40, 40);
                layer = 2;
                lifetime = 6;
                return;
            case 11:
                // The result is 14 or 16. Mode is reused here as the sprite id of the spawned
                // particle, so whatever state the caller passed is discarded.
                state = (byte) (14 + (MathUtils.randomBelow(2) << 1));
                Particle p;
                (p = new Particle()).x = this.x;
                p.y = y;
                p.life = 6;
                if (state == 14) {
                    p.sprite = new SpriteSheet(state, 55, 55);
                } else {
                    p.sprite = new SpriteSheet(state, 55, 55, 40, 40);
                }

                particles.add(p);
                layer = 2;
                lifetime = 6;
                // Type 93 is spawned at the same point, so the flash comes with its debris.
                GameScreen2.spawnEffect((short) 93, 0, this.x, y, facing, owner);
                return;
            case 12:
                sprite = new SpriteSheet(36, 28, 28);
                // State 1 swaps to the alternate sheet and chains a type 36 effect at the same
                // spot.
                if (state == 1) {
                    sprite = new SpriteSheet(106, 28, 28);
                    GameScreen2.spawnEffect((short) 36, 0, this.x, y, facing, owner);
                }
                layer = 2;
                lifetime = 6;
                return;
            case 13:
                // With a target, the aim point moves to its mid-height, so the later dx and dy aim
                // at the centre of the body rather than at the feet.
                if (target != null) {
                    targetX = target.x;
                    this.targetY = target.y - target.height / 2;
                }

                dx = targetX - this.x;
                dy = this.targetY - y;
                // Modes 3 to 5 use the heavier sheet set, and mode 5 replaces the trail sheet.
                // Modes 1 and 2 add only trail layers to the base arrow sprite.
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
                speed = 12;
                // aimAt turns dx and dy into speedX and speedY at speed 12. The shot then travels
                // in a straight line in updateArrow until phase reaches lifetime.
                aimAt(
                        dx,
                        dy,
                        null);
                // A random start cell, so that arrows fired together do not animate in step.
                delay = MathUtils.randomBelow(sprite.frameCount);
                return;
            case 14:
                sprite = new SpriteSheet(42, 53, 48);
                // heightOffset is a per-type vertical adjustment. Types 14, 18, 28, 36, 79, 143
                // and 156 set it.
                this.heightOffset = 4;
                lifetime = 4;
                layer = 2;
                return;
            case 15:
                anchor = owner;
                // Type 15 has no sprite of its own. update spawns its three type 16 icons at ticks
                // 5, 10 and 15, and ends at 15.
                lifetime = 15;
                return;
            case 16:
                lifetime = 3;
                // A negative state selects the taller sprite.
                if (state < 0) {
                    sprite = new SpriteSheet(301, 80, 32, 3);
                } else {
                    sprite = new SpriteSheet(300, 80, 25, 3);
                }
                if (owner != null) {
                    this.team = owner.team;
                }
                layer = 2;
                // The effect drifts left unless facing is 2, matching the other facing-driven states.
                speedX = -4;
                if (facing == 2) {
                    speedX = 4;
                }
                return;
            case 17:
                sprite = new SpriteSheet(39, 53, 28);
                // For this typeId the lifetime comes straight from state, so state must be a positive
                // frame count.
                lifetime = state;
                // speedY is set, but update type 17 does not move the effect. Only its phase and
                // its end at lifetime + 6 matter there.
                speedY = -1;
                return;
            case 18:
                sprite = new SpriteSheet(33, 62, 42, 40, 27);
                lifetime = 10;
                layer = 2;
                this.heightOffset = -2;
                return;
            case 19:
                if (state == 0) {
                    sprite = new SpriteSheet(14, 55, 55);
                    sprite2 = new SpriteSheet(15, 55, 55, 40, 40);
                } else if (state == 1) {
                    sprite = new SpriteSheet(16, 55, 55, 40, 40);
                    sprite2 = new SpriteSheet(17, 55, 55, 40, 40);
                }
                lifetime = 8;
                layer = 2;
                return;
            case 20:
                sprite = new SpriteSheet(49, 70, 70, 50, 50);
                layer = 2;
                lifetime = 6;
                delay = MathUtils.randomBelow(8);
                return;
            case 21:
                // spawnSwarm can end the effect at once when GameState.isCrowded() holds, and then
                // it lays no particles.
                spawnSwarm();
                return;
            case 22:
                updateTargetLock();
                return;
            case 23:
                speed = 14;
                // initBoss sets the sprites and stores the launch point in fixedX and fixedY
                // before the shot is aimed at speed 14.
                initBoss();
                aimAt(dx, dy, null);
                return;
            case 24:
                // configureFromTarget reads target.posX without a test, so type 24 needs a target.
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
                // The fixed x sits 5 pixels to one facing, toward the facing that facing 0 faces.
                fixedX = this.x - 5;
                if (facing == 0) {
                    fixedX = this.x + 5;
                }
                layer = 2;
                lifetime = 6;
                if (state == 3) {
                    lifetime = 4;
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
                lifetime = 6;
                // The offsets table replaces sequential playback: with five entries, frame 0 is
                // shown at the start, the middle and the end.
                offsets = new int[]{0, 1, 2, 0, 3};
                if (state == 1) {
                    lifetime = 4;
                    offsets = new int[]{0, 2, 0};
                }
                return;
            case 27:
                // Unlike type 13, the aim point is the target's feet (target.y), not its
                // mid-height.
                if (target != null) {
                    targetX = target.x;
                    this.targetY = target.y;
                }
                dx = targetX - this.x;
                dy = this.targetY - y;
                sprite = new SpriteSheet(72, 32, 60);
                sprite2 = new SpriteSheet(27, 24, 32);
                layer = 2;
                speed = 12;
                aimAt(
                        dx,
                        dy,
                        null);
                return;
            case 28:
                layer = 1;
                sprite = new SpriteSheet(9, 63, 21);
                lifetime = 24;
                this.heightOffset = -3;
                // anchor is not set for type 28 inside applyState, so the snap only happens if it
                // was already set. After that, update follows target instead.
                if (anchor != null) {
                    this.x = anchor.x;
                    y = anchor.y - (anchor.height / 2);
                }
                // The burst is started at once with a type 50 spray. update adds more sprays at
                // phases 3 and 9.
                GameScreen2.spawnEffect((short) 50, 0, this.x, y, facing, owner);
                return;
            case 29:
                // fixedX and fixedY keep the launch point. draw type 29 plays the opening burst
                // there while the bolt sprite moves on.
                fixedX = this.x;
                fixedY = y;
                lifetime = 20;
                sprite = new SpriteSheet(74, 60, 74);
                sprite2 = new SpriteSheet(75, 82, 25);
                sprite3 = new SpriteSheet(18, 20, 21);
                return;
            case 30:
                // State doubles as the palette row, so this type accepts only states 0 to 2.
                colorIndex = state;
                // The centre is stored in thousandths, because spawnShards adds sin and cos
                // products (already in thousandths) times pixel distances to it.
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                lifetime = MathUtils.randomRange(4, 6);
                speed = 5;
                minRadius = 10;
                maxRadius = 20;
                burstCount = 4;
                // With a shade range of 0, spawnShards leaves every Beam at shade 0. Draw type 30
                // then renders all of them as coloured lines from shades.
                spawnShards(speed, minRadius, maxRadius, 0, burstCount);
                return;
            case 31:
                layRain();
                return;
            case 32:
                layBolt();
                return;
            case 33:
                lifetime = 8;
                anchor = owner;
                return;
            case 34:
                sprite = new SpriteSheet(104, 30, 30);
                layer = 2;
                lifetime = 6;
                return;
            case 35:
                sprite = new SpriteSheet(89, 28, 44);
                layer = 2;
                lifetime = 6;
                return;
            case 36:
                if (state == 1) {
                    sprite = new SpriteSheet(283, 22, 28);
                } else {
                    sprite = new SpriteSheet(78, 22, 28);
                }
                // speedX is small and random, and update type 36 moves the effect by it until
                // lifetime.
                speedX = MathUtils.randomNonZero(2);
                this.heightOffset = -3;
                lifetime = MathUtils.randomRange(7, 12);
                return;
            case 37:
                fixedX = this.x;
                // The start point is kept for the opening burst, drawn by draw type 37 at fixedX
                // and fixedY during the first six ticks.
                fixedY = y;
                lifetime = 20;
                sprite = new SpriteSheet(69, 14, 48);
                if (state == 1) {
                    sprite2 = new SpriteSheet(103, 35, 19, 35, 19);
                    sprite3 = new SpriteSheet(18, 20, 21);
                } else {
                    sprite2 = new SpriteSheet(102, 35, 19);
                }
                return;
            case 38:
                lifetime = 5;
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
                lifetime = 8;
                // The effect sits 20 pixels above the target's head. update type 39 repeats this
                // placement every tick.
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
                lifetime = 6;
                if (target != null) {
                    this.x = target.x;
                    y = target.y - target.height - 20;
                }
                // State 2 uses the alternate pair of sheets. sprite3 is the falling column that
                // draw type 40 moves down 14 pixels per tick.
                if (state == 2) {
                    sprite = new SpriteSheet(328, 38, 27);
                    sprite2 = new SpriteSheet(329, 56, 31);
                } else {
                    sprite = new SpriteSheet(95, 32, 27);
                    sprite2 = new SpriteSheet(97, 56, 31);
                }
                // This sheet uses the four-argument form with a final 1, like the other tall
                // column sheets here.
                sprite3 = new SpriteSheet(96, 28, 79, 1);
                return;
            case 41:
                lifetime = 4;
                sprite = new SpriteSheet(93, 64, 48, 41, 31);
                return;
            case 42:
                lifetime = 4;
                sprite = new SpriteSheet(98, 78, 70, 56, 50);
                return;
            case 44:
                lifetime = 9;
                // anchor lets update type 44 place its sparks in front of the owner on every
                // fourth tick.
                anchor = owner;
                return;
            case 45:
                speedY = -1;
                sprite = new SpriteSheet(168, 112, 69, 89, 55);
                lifetime = 8;
                layer = 2;
                return;
            case 46:
            case 159:
                // Types 46 and 159 share setup. warningDisplay picks the tall sheet by typeId and
                // chains effect 59.
                warningDisplay();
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
                // anchor is read at once for y, so type 51 needs an owner.
                anchor = owner;
                lifetime = 16;
                if (facing == 0) {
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
                lifetime = 8;
                layer = 2;
                GameScreen2.spawnEffect((short) 63, 0, this.x, y, facing, owner);
                return;
            case 53:
                sprite = new SpriteSheet(121, 32, 32);
                lifetime = 12;
                layer = 2;
                return;
            case 54:
                layHalo();
                return;
            case 55:
                sprite = new SpriteSheet(100, 15, 20);
                lifetime = 10;
                layer = 2;
                if (target != null) {
                    this.x = target.x;
                    y = target.y;
                }
                return;
            case 56:
                sprite = new SpriteSheet(8, 40, 47, 40, 47);
                lifetime = 4;
                // Only a target that is not in state 4 is marked busy. update type 56 moves it at
                // phase 3 and clears busy at the end.
                if (target != null && target.state != 4) {
                    target.busy = true;
                }
                return;
            case 57:
                sprite = new SpriteSheet(107, 50, 54, 38, 41);
                lifetime = 10;
                layer = 2;
                return;
            case 58:
                sprite = new SpriteSheet(138, 62, 64, 47, 48);
                lifetime = 8;
                layer = 2;
                GameScreen2.spawnEffect((short) 63, 0, this.x, y, facing, owner);
                return;
            case 59:
                layRibbons();
                return;
            case 60:
                layStars2();
                return;
            case 61:
                layer = 1;
                lifetime = 4;
                sprite = new SpriteSheet(143, 38, 38);
                return;
            case 62:
                speedY = -1;
                // Settings.variant picks between two sheets of the same cell size.
                if (Settings.variant == 2) {
                    sprite = new SpriteSheet(154, 20, 15);
                } else {
                    sprite = new SpriteSheet(151, 20, 15);
                }
                // lifetime grows with the horizontal gap. For example, a gap of 100 gives 100/10 +
                // 20 = 30, which the next step makes 31.
                lifetime = MathUtils.abs(targetX - this.x) / 10 + 20;
                // An odd lifetime makes lifetime - 20 odd. The odd-phase trail in update then
                // reaches that exact phase and gives its last particle kind 2.
                if (lifetime % 2 == 0) {
                    lifetime++;
                }
                // Fixed speed 10 toward the aim point. Because the lifetime includes gap/10 ticks,
                // the effect travels at least the full gap.
                speedX = 10;
                if (targetX < this.x) {
                    speedX = -10;
                }
                return;
            case 63:
                speedY = -1;
                // Low modes pick one of three colour rows at random, and higher modes name the row
                // directly.
                if (state <= 2) {
                    colorVariant = MathUtils.randomBelow(3);
                } else {
                    colorVariant = state;
                }
                sprite = new SpriteSheet(245, 25, 21, 3);
                lifetime = MathUtils.randomRange(30, 50);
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
                lifetime = 4;
                return;
            case 65:
                sprite = new SpriteSheet(171, 153, 84, 100, 54);
                layer = 2;
                lifetime = 8;
                speedY = -1;
                return;
            case 66:
                speedY = -1;
                sprite = new SpriteSheet(226, 13, 11, 3);
                lifetime = MathUtils.randomRange(15, 20);
                return;
            case 68:
                sprite = new SpriteSheet(177, 48, 56, 40, 47);
                lifetime = 8;
                layer = 2;
                GameScreen2.spawnEffect((short) 59, 0, this.x, y - 10, facing, owner);
                return;
            case 69:
                // createdAt starts the wall-clock timer that update type 69 checks against waitMs.
                createdAt = GameState.currentTime;
                // spawnRain saves the spawn point in targetX and targetY and moves the effect onto
                // the target, so this type needs a target.
                spawnRain(2);
                waitMs = 3000;
                return;
            case 70:
                lifetime = 40;
                // spawnRain keeps the spawn point in targetX and targetY. At phase 30, update type
                // 70 moves the target there, before the effect ends at 40.
                spawnRain(5);
                return;
            case 71:
                sprite = new SpriteSheet(190, 30, 30);
                lifetime = 6;
                layer = 2;
                return;
            case 72:
                lifetime = 3;
                sprite = new SpriteSheet(191, 60, 17);
                layer = 2;
                speedX = -3;
                if (facing == 2) {
                    speedX = 3;
                }
                return;
            case 73:
                speed = 2;
                // With a step of 2, a gap of 41 pixels gives 41 / 2 + 1 = 21 offsets.
                lifetime = MathUtils.abs(targetX - this.x) / speed + 1;
                return;
            case 74:
                speed = 2;
                // Same gap-based lifetime as type 73, with speed 2 per tick.
                lifetime = MathUtils.abs(targetX - this.x) / speed + 1;
                speedY = -1;
                return;
            case 75:
                speed = 5;
                sprite = new SpriteSheet(192, 25, 25);
                sprite2 = new SpriteSheet(51, 9, 9);
                sprite3 = new SpriteSheet(52, 5, 5);
                // Aimed at speed 5. update types 75 and 78 hold the sprite still for 10 ticks
                // before it starts moving.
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
                lifetime = 12;
                return;
            case 78:
                speed = 8;
                sprite = new SpriteSheet(192, 25, 25);
                sprite2 = new SpriteSheet(51, 9, 9);
                sprite3 = new SpriteSheet(52, 5, 5);
                aimAt(
                        targetX - this.x,
                        this.targetY - y,
                        null);
                return;
            case 79:
                // The image is loaded once and then shared through Widget.levelUpImage by every
                // later level-up effect.
                if (Widget.levelUpImage == null) {
                    Widget.levelUpImage = new SpriteSheet(Bitmap.load("/interface/levelup.png"), 115, 35);
                }
                sprite = Widget.levelUpImage;
                this.heightOffset = -3;
                // Odd modes sit one unit lower than even ones.
                if (state % 2 == 1) {
                    this.heightOffset = -2;
                }
                lifetime = 18;
                colorVariant = state;
                return;
            case 80:
                sprite = new SpriteSheet(11, 40, 50);
                lifetime = 4;
                layer = 2;
                return;
            case 81:
                sprite = new SpriteSheet(106, 28, 28);
                lifetime = 6;
                layer = 2;
                return;
            case 82:
                sprite = new SpriteSheet(198, 40, 40);
                sprite2 = new SpriteSheet(85, 34, 34, 28, 28);
                lifetime = 6;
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
                lifetime = MathUtils.randomRange(4, 6);
                speed = 5;
                minRadius = 10;
                maxRadius = 20;
                burstCount = 4;
                // A shade range of 10 gives each Beam a shade from 0 to 9. draw type 85 shows
                // shades 0 to 3 with sprite, 4 to 7 with sprite2 and 8 or 9 as a line.
                spawnShards(speed, minRadius, maxRadius, 10, burstCount);
                sprite = new SpriteSheet(51, 9, 9);
                sprite2 = new SpriteSheet(52, 5, 5);
                return;
            case 86:
                layer = 2;
                lifetime = 6;
                sprite = new SpriteSheet(84, 64, 40);
                return;
            case 87:
                // Same launch as type 6: the position is rescaled to hundredths and speed 100 acts
                // as gravity in update.
                speed = 100;
                sprite = new SpriteSheet(80, 30, 15);
                layer = 2;
                lifetime = MathUtils.randomRange(6, 12);
                this.x *= 100;
                y *= 100;
                setRandomSpeed();
                return;
            case 88:
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                // offsets[16] is the first 4, so update type 88 starts the fall at phase 16 with
                // speedY 3.
                offsets = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
                lifetime = offsets.length;
                // Type 17 takes its lifetime from state, so passing 20 to 30 as state makes that
                // effect last 20 to 30 ticks plus its 6-tick fade.
                GameScreen2.spawnEffect((short) 17, MathUtils.randomRange(20, 30), this.x, y, facing, owner);
                return;
            case 89:
                sprite = new SpriteSheet(34, 62, 64, 45, 46);
                lifetime = 6;
                layer = 2;
                return;
            case 90:
                if (state == 1) {
                    sprite = new SpriteSheet(195, 40, 27, 40, 27);
                } else {
                    sprite = new SpriteSheet(26, 40, 20);
                }
                layer = 2;
                lifetime = 4;
                return;
            case 91:
                lifetime = 4;
                offsets = new int[]{4, 3, 2, 0};
                sprite = new SpriteSheet(121, 32, 32);
                return;
            case 92:
                lifetime = 4;
                offsets = new int[]{4, 4, 5, 5};
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                return;
            case 93:
                muzzleFlash();
                return;
            case 95:
                // Particles hold offsets from the effect, and drawAt adds a screen shift when it
                // draws them as one-pixel bars.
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
                lifetime = 16;
                return;
            case 99:
                sprite = new SpriteSheet(201, 64, 50, 45, 35);
                sprite2 = new SpriteSheet(202, 40, 92, 30, 69, 1);
                sprite3 = new SpriteSheet(99, 32, 32);
                lifetime = 12;
                return;
            case 100:
                sprite = new SpriteSheet(144, 37, 55);
                layer = 3;
                lifetime = 6;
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
                lifetime = 10;
                sprite = new SpriteSheet(101, 40, 47);
                return;
            case 107:
                layRibbons();
                return;
            case 108:
                // While GameState.isActive() holds, the effect is flagged finished before its
                // particles are laid out.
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
                // Two ticks per sheet cell. For example, a 4-cell sheet gives lifetime 8.
                lifetime = sprite.frameCount * layer;
                // The sprite is raised by one cell height, and for facing 2 also moved one cell
                // width to the left, so it grows away from the spawn point.
                y -= sprite.cellHeight;
                if (facing == 2) {
                    this.x -= sprite.cellWidth;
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
                lifetime = 60;
                sprite = new SpriteSheet(238, 30, 73);
                sprite2 = new SpriteSheet(67, 3, 25, 1);
                sprite3 = new SpriteSheet(239, 38, 22, 38, 22);
                // Three rising particles start relative to the effect. Draw type 111 adds x and y
                // when it draws them.
                for (int n = 0; n < 3; n++) {
                    Particle p2;
                    (p2 = new Particle(MathUtils.randomNonZero(20),
                            -5 + MathUtils.randomBelow(10))).vy = -MathUtils.randomRange(12, 20);
                    p2.frameOffset = MathUtils.randomBelow(sprite2.frameCount);
                    particles.add(p2);
                }
                return;
            case 112:
                speedY = -1;
                sprite = new SpriteSheet(246, 49, 21, 35, 15, 4);
                lifetime = 40;
                return;
            case 113:
                sprite = new SpriteSheet(252, 62, 64, 40, 41);
                sprite2 = new SpriteSheet(174, 40, 40, 4);
                speed = 12;
                if (state == 2) {
                    speed = 14;
                }
                lifetime = 10;
                // A random rotation for the star of beams spawned in update type 113.
                angle = MathUtils.randomBelow(90);
                return;
            case 114:
                speedX = 3;
                if (facing == 0) {
                    speedX = -3;
                }
                sprite = new SpriteSheet(259, 30, 14);
                lifetime = 4;
                layer = 2;
                return;
            case 116:
                if (state == 1) {
                    speedY = -1;
                }
                sprite = new SpriteSheet(268, 24, 32);
                lifetime = 20;
                return;
            case 117:
                speedY = -1;
                sprite = new SpriteSheet(269, 24, 10);
                // One in three of these effects uses the second colour row.
                if (MathUtils.randomBelow(3) == 0) {
                    colorVariant = 1;
                }
                lifetime = MathUtils.randomRange(16, 30);
                return;
            case 118:
                sprite = new SpriteSheet(144, 37, 55);
                layer = 3;
                lifetime = 6;
                return;
            case 119:
                layFlames();
                return;
            case 120:
                layRings();
                return;
            case 121:
                // These entries are colours, not frame indices. Draw type 121 fills the whole
                // screen with offsets[phase / 2], clamped to the last entry.
                offsets = new int[]{
                        -1448732, -659216, -198408, -1, -1
                };
                lifetime = 16;
                return;
            case 122:
                lifetime = 10;
                layer = 2;
                sprite = new SpriteSheet(289, 60, 60, 3);
                return;
            case 123:
                lifetime = 8;
                layer = 2;
                sprite = new SpriteSheet(290, 60, 60, 4);
                // state picks the sheet row in draw type 123, so it is capped at row 3.
                if (state > 3) {
                    state = 3;
                }
                return;
            case 124:
                sprite = new SpriteSheet(246, 49, 21, 4);
                // The many 5 entries are a hold. Draw type 124 shows them as two side-by-side
                // slices of the strip, not as a cell.
                offsets = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
                lifetime = offsets.length;
                speedY = -1;
                return;
            case 125:
                offsets = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
                lifetime = offsets.length;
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
                // State 0 is a short, slow push, and other states a longer, faster one, both away
                // from facing 2's opposite side.
                if (state == 0) {
                    lifetime = 4;
                    layer = 1;
                    speedX = -6;
                    if (facing == 2) {
                        speedX = 6;
                    }
                } else {
                    lifetime = 16;
                    layer = 1;
                    speedX = -16;
                    if (facing == 2) {
                        speedX = 16;
                    }
                }
                return;
            case 133:
                if (state == 1) {
                    sprite = new SpriteSheet(314, 96, 39);
                } else {
                    sprite = new SpriteSheet(312, 121, 77);
                }
                lifetime = 30;
                speedY = -1;
                return;
            case 134:
                sprite = new SpriteSheet(314, 96, 39);
                sprite2 = new SpriteSheet(315, 77, 54, 3);
                lifetime = 30;
                speedY = -1;
                return;
            case 135:
                sprite = new SpriteSheet(320, 62, 44);
                lifetime = 4;
                layer = 2;
                speedX = -20;
                if (facing == 2) {
                    speedX = 20;
                }
                return;
            case 136:
                sprite = new SpriteSheet(321, 52, 70, 3);
                layer = 1;
                // There is one row per frame, and each row lists the sprite offsets drawn on that
                // tick. An empty row draws nothing, and lifetime follows the row count.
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
                lifetime = trails.length;
                return;
            case 137:
                layColumns();
                return;
            case 138:
                lifetime = 5;
                sprite = new SpriteSheet(243, 36, 36, 4);
                return;
            case 139:
                if (state == 1) {
                    sprite = new SpriteSheet(407, 52, 199, 1);
                } else {
                    sprite = new SpriteSheet(327, 38, 198, 1);
                }
                if (state == 1) {
                    // A -1 entry makes draw type 139 skip that tick, which gives the beam a
                    // flicker.
                    offsets = new int[]{0, 0, -1, 1, -1, 0, 0, -1, 1, 1};
                } else {
                    offsets = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
                }
                lifetime = offsets.length;
                return;
            case 140:
            case 167:
                launchArc();
                return;
            case 141:
                paramIndex = state;
                // state goes into the sheet setup as paramIndex, with the byte argument 2.
                sprite = new SpriteSheet(335, 80, 80, (byte) 2, paramIndex);
                lifetime = 8;
                layer = 2;
                return;
            case 142:
                sprite = new SpriteSheet(46, 70, 100, 49, 70);
                if (state == 1) {
                    offsets = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
                } else {
                    // Entry 4 makes draw type 142 show only the lower half of that cell.
                    offsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
                }
                lifetime = offsets.length;
                GameScreen2.spawnEffect((short) 17, MathUtils.randomRange(20, 30), this.x, y, facing, owner);
                return;
            case 143:
                // Only modes 0 to 11 map to sprites 338 to 349. Any other state ends the effect at
                // once.
                if (state >= 0
                        && state
                        <= 0x0B) {
                    sprite = new SpriteSheet(338 + state, 1);
                    lifetime = 30;
                    this.heightOffset = -9 + MathUtils.randomNonZero(3);
                } else {
                    finished = true;
                }
                return;
            case 144:
                colorIndex = state;
                speedY = -1;
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                lifetime = MathUtils.randomRange(4, 6);
                speed = 7;
                minRadius = 15;
                maxRadius = 20;
                burstCount = 8;
                spawnShards(speed, minRadius, maxRadius, 0, burstCount);
                return;
            case 145:
                colorIndex = state;
                speedY = -1;
                fixedX = this.x * 1000;
                fixedY = y * 1000;
                lifetime = MathUtils.randomRange(4, 6);
                speed = 5;
                minRadius = 10;
                maxRadius = 15;
                burstCount = 4;
                spawnShards(speed, minRadius, maxRadius, 0, burstCount);
                return;
            case 146:
                sprite = new SpriteSheet(85, 34, 34, 28, 28);
                // The first four particles leave at 30, 150, 210 and 330 degrees at speed 7. The
                // step is 120 after particles 0 and 2 and 60 after particle 1.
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
                    if (idx == 0 || idx == 2) {
                        angle += 120;
                    } else {
                        angle += 60;
                    }
                }

                int step = 0;
                // The second four particles leave at 0, 90, 180 and 270 degrees at speed 12, so
                // they outrun the first set.
                for (int idx2 = 0; idx2 < 4; idx2++) {
                    Particle particle4;
                    (particle4 = new Particle(this.x * 1000, y * 1000)).vx =
                            MathUtils.cos(step) * 12;
                    particle4.vy = MathUtils.sin(step) * 12;
                    particles.add(particle4);
                    step += 90;
                }
                lifetime = 10;
                return;
            case 147:
                buildLayout();
                return;
            case 148:
                sprite = new SpriteSheet(312, 121, 77);
                lifetime = 20;
                speedY = -1;
                return;
            case 149:
                sprite = new SpriteSheet(327, 38, 198, 1);
                lifetime = 4;
                layer = 1;
                // target is read without a test here and in the next few types, so each of them
                // needs a target.
                y = target.y;
                return;
            case 150:
                sprite = new SpriteSheet(367, 35, 14);
                lifetime = 1000;
                layer = 2;
                // lifetime 1000 is only an upper bound. update type 150 ends the effect by elapsed
                // time or when the target is gone.
                y = target.y - target.height;
                return;
            case 151:
                sprite = new SpriteSheet(87, 35, 35, 5);
                lifetime = 5;
                layer = 1;
                y = target.y - target.height / 2;
                return;
            case 152:
                sprite = new SpriteSheet(368, 56, 92);
                lifetime = 1000;
                offsets =
                        new int[]{
                                -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1
                        };
                // This type also loops its offsets by phase % length in draw, and ends by time in
                // update.
                y = target.y + 4;
                return;
            case 153:
                sprite = new SpriteSheet(369, 37, 59);
                sprite2 = new SpriteSheet(370, 14, 16);
                sprite3 = new SpriteSheet(221, 5, 5, 4);
                lifetime = 250;
                // The target is switched to typeId 2 and given a new animator driven by this item
                // stack for as long as the effect runs.
                target.state = 2;
                // The ItemStack values are passed to the target's new Animator as they stand.
                ItemStack stack = new ItemStack((short) 9999, (short) 256);

                target.animator =
                        new Animator(stack, target, null);
                // The effect sits 3 pixels toward the target's front, on the side given by its
                // facing.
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
                this.heightOffset = -6;
                y = target.y - target.height;
                // fixedY is the extra draw offset for type 156, starting at 0.
                fixedY = 0;
                lifetime = 1000;
                return;
            case 157:
                sprite = new SpriteSheet(382, 58, 80, 3);
                speedX = MathUtils.randomBelow(3);
                if (facing == 0) {
                    speedX = -speedX;
                }
                // A lift of 0 to 18 pixels that depends on the global tick, so effects spawned on
                // different ticks stack at different heights.
                y -= (GameState.tick % 10) << 1;
                lifetime = 15;
                this.variant = MathUtils.randomBelow(4);
                speedY = -1;
                return;
            case 158:
                // Side is copied from the target's direction before it is used to place the effect on
                // the target's front facing.
                facing = (byte) target.facing;
                sprite = new SpriteSheet(385, 15, 27);
                sprite2 = new SpriteSheet(386, 12, 22);
                sprite3 = new SpriteSheet(221, 5, 5, 4);
                sprite4 = new SpriteSheet(18, 20, 21);
                lifetime = 130;
                target.state = 2;
                ItemStack template = new ItemStack((short) 9999, (short) 257);
                y -= 15;

                target.animator =
                        new Animator(template, target, null);
                this.x = target.x + 25;
                // fixedX is 14 pixels back from the effect toward the target. draw type 158 puts
                // the smoke and glow layers there.
                fixedX = this.x - 14;
                if (facing == 0) {
                    this.x = target.x - 25;
                    fixedX = this.x + 14;
                }
                fixedY = y;
                // direction is +1 or -1 and mirrors every offset in draw and update type 158.
                direction = 1;
                if (facing == 2) {
                    direction = -1;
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
                speedY = -1;
                lifetime = 190;
                fixedX = this.x;
                fixedY = y + 24;
                // createdAt is recorded, but update type 163 ends only by lifetime.
                createdAt = GameState.currentTime;
                return;
            case 164:
                // buildStaticPattern is called before speedY is set.
                buildStaticPattern();
                speedY = -1;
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
                lifetime = 16;
                speedY = -1;
                return;
            case 171:
                sprite = new SpriteSheet(408, 4);
                lifetime = 8;
                layer = 2;
                return;
            case 172:
                sprite = new SpriteSheet(402, 4);
                lifetime = 12;
                return;
            case 173:
                sprite = new SpriteSheet(403, 2);
                lifetime = 4;
                return;
            case 174:
                sprite = new SpriteSheet(411, 3);
                lifetime = 12;
                return;
            case 175:
                lifetime = 15;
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
                lifetime = 5;
                return;
            default:
                return;
        }
    }

    private void setupIntro() {
        // Starts the screen rain before the target is taken over.
        GameScreen2.startRain();
        ItemStack template = new ItemStack((short) 9999, (short) 265);
        // The target joins team 2 and is driven by a new Animator from this item stack for the
        // length of the intro.
        target.team = 2;
        target.brain = new Animator(template, target, null);
        // Only the player's own unit blocks Player.started. update type 162 sets it back to true
        // when the intro ends.
        if (target == GameScreen2.game) {
            Player.started = false;
        }
        sprite = new SpriteSheet(396, 20, 20);
        sprite2 = new SpriteSheet(393, 110, 110);
        sprite3 = new SpriteSheet(394, 126, 41);
        sprite4 = new SpriteSheet(395, 69, 32);
        phase = GameState.phase;
        lifetime = 190;
        // fixedX and fixedY hold the drop point for sprite2 and sprite3. x and y are moved 30 left
        // and 60 up for the sprite4 layer.
        fixedX = x;
        fixedY = y + 24;
        x -= 30;
        y -= 60;
        state = -2;
        speed = 0;
        // Uses the spawn form that carries the target's id and unit type, so the type 163 effect
        // is placed on the same unit.
        GameScreen2.spawnEffect((short) 163, 0, target.posX, target.posY, target.id, target.unitType, (byte) 0, target);
    }

    private void setupShapes() {
        sprite = new SpriteSheet(388, 8, 7, 4);
        sprite2 = new SpriteSheet(389, 11, 11, 2);
        // variant picks one cell of sprite for the still phase.
        variant = MathUtils.randomBelow(2);
        trails = new int[][]{new int[]{1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}, new int[]{1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1}};
        // The start point is near the target centre, up to 10 pixels to either side and raised by
        // a quarter of its halfWidth plus 0 to 9.
        x = target.posX + MathUtils.randomNonZero(10);
        y = (target.posY - (target.halfWidth / 2)) - MathUtils.randomBelow(10);
        state = -2;
        speed = MathUtils.randomNonZero(3);
        // delay is in the range -3 to 2, so the switch to trails in draw and update happens
        // between tick 18 and tick 23.
        delay = -3 + MathUtils.randomBelow(6);
        // trailRow holds a row index into trails, always below trails.length, so the lookups on the
        // next lines stay in bounds.
        trailRow = MathUtils.randomBelow(trails.length);
        extent = trails[trailRow].length;
        // lifetime covers the still phase plus the whole trails row. For example, a 13-entry row
        // gives 38 ticks.
        lifetime = 25 + trails[trailRow].length;
        // About one in five of these effects gets spin -1.
        if (MathUtils.randomBelow(5) == 0) {
            spin = -1;
        }
    }

    private void spawnParticles() {
        sprite = new SpriteSheet(388, 8, 7, 4);
        for (int i = 0; i < 4; i++) {
            Particle cPart = new Particle();
            // Four particles start at the target and are stacked 10 pixels apart downward from
            // near its top. The stack is shifted by 0 to 12 pixels depending on the global tick.
            cPart.x = target.posX + MathUtils.randomNonZero(5);
            cPart.y = ((target.posY - target.halfWidth) + 3) + (i * 10) + MathUtils.randomNonZero(3) + ((GameState.tick % 5) * 3);
            // Particles drift away from the side the target faces. sideFlag 0 flips them to move
            // right and sets angle 2.
            cPart.vx = -(2 + MathUtils.randomBelow(2));
            cPart.angle = 0;
            if (target.sideFlag == 0) {
                cPart.vx = 2 + MathUtils.randomBelow(2);
                cPart.angle = 2;
            }
            // The particle starts four steps ahead along its own drift. For example, vx 3 moves it
            // 12 pixels out.
            cPart.x += cPart.vx << 2;
            // About one in four particles gets a life of 0 to 3. The rest get 2 or 3.
            if (MathUtils.randomBelow(4) == 0) {
                cPart.life = MathUtils.randomBelow(4);
            } else {
                cPart.life = 2 + MathUtils.randomBelow(2);
            }
            cPart.ttl = -1;
            this.particles.add(cPart);
        }
        lifetime = 17;
        // spin -1 is set four times out of five.
        if (MathUtils.randomBelow(5) != 0) {
            spin = -1;
        }
    }

    private void spawnRing() {
        shades = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        radius = 40;
        lifetime = 20;
        spin = -1;
        // Five points 72 degrees apart, starting at 270. The first point is straight above the
        // centre, 40 pixels out, if sin(270) is -1000.
        int rad = 0;
        for (int i = 0; i < 5; i++) {
            Particle cPart = new Particle();
            cPart.angle = 270 + rad;
            cPart.x = this.x + (((MathUtils.cos(MathUtils.normalizeAngle(cPart.angle)) * radius) / 1000));
            cPart.y = y + (((MathUtils.sin(MathUtils.normalizeAngle(cPart.angle)) * radius) / 1000));
            this.particles.add(cPart);
            rad += 72;
        }
        // Only type 155 gets a sprite here.
        if (typeId == 155) {
            sprite = new SpriteSheet(220, 9, 9, 4);
        }
    }

    private void buildLayout() {
        direction = 1;
        if (facing == 2) {
            direction = -1;
        }
        sprite = new SpriteSheet(274, 23, 74, 3);
        variant = 0;
        // speed carries the 12-pixel step with the sign of direction.
        speed = direction * 12;
        fixedX = x;
        // Starts 24 pixels behind fixedX against the travel direction, so it sweeps in at 12 per
        // frame.
        x = fixedX - (direction * 24);
        lifetime = 20;
        if (state == (byte) 1) {
            sprite2 = new SpriteSheet(273, 24, 24, 4);
            variant = 1;
        }
        // The chosen weights table depends on variant, which state 1 sets to 1 just above.
        if (variant == 0) {
            // Table indices are added to 6 in drawGround, so entry 2 shows cell 8.
            this.weights = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            this.weights = new int[]{1, 0, 1, 0, 1, 0, 0, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
        }
    }

	// Draws the effect according to its type.
	public final void draw(GfxContext c) {
		// Any exception thrown while drawing one effect is caught here and printed, so a bad phase
		// index or a missing sprite set stops only this effect's drawing for the current call.
		try
		{

			// Locals shared by all cases: loop index, current particle and a computed frame.
			int i;
			Particle particle;
			int value;
			// Each effect type chooses its own sprite sets and its phase rule. Types that store
			// positions in fixed point divide by 100 or 1000 before drawing.
			switch(this.typeId) {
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
				// The phase advances once every frameDivisor ticks and wraps around the sheet. For
				// example, phase 7 with divisor 2 on a 3-phase sheet gives 7/2 % 3 = 0.
				this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 3, c);
				break;
			// The overlay runs at half rate over its first 4 ticks, while sprite2 follows phase
			// directly.
			case 2:
				if(this.phase < 4) {
					this.sprite.drawFrame(this.phase / 2, this.x, this.y - 5, 0, 3, c);
				}

				this.sprite2.drawFrame(this.phase, this.x, this.y, 0, 33, c);
				break;
			case 6:
				if(this.state == 3) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						// Trail particles keep the effect's hundredths scale, so their positions
						// are divided by 100 like the main sprite.
						this.sprite3.drawAt(this.colorVariant * this.sprite.framesPerRow + particle.age % this.sprite.framesPerRow, particle.x / 100, particle.y / 100, 0, 3, c);
					}
				}

				// The row is chosen by colorVariant and the column cycles within that row. With 4
				// columns, colorVariant 1 and phase 6 at divisor 1 give cell 4 + 6 % 4 = 6.
				this.sprite.drawAt(this.colorVariant * this.sprite.framesPerRow + this.phase / this.frameDivisor % this.sprite.framesPerRow, this.x / 100, this.y / 100, this.facing, 3, c);
				if(this.sprite2 != null) {
					// A random phase on each draw gives this layer a flicker.
					this.sprite2.drawFrame(MathUtils.randomBelow(this.sprite2.frameCount), this.x / 100, this.y / 100, this.facing, 3, c);
				}
				break;
			case 7:
				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bullet = (Bullet)this.particles.get(i);
					// bullet.kind holds the direction index that update type 7 stored from
					// toDirection, so drawHeading picks the cell that matches the bullet's flight.
					this.drawHeading(c, this.sprite, bullet.kind, bullet.x, bullet.y);
				}
				break;
			case 9:
			case 45:
			case 52:
			case 58:
			case 65:
			case 68:
			case 170:
				this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 33, c);
				break;
			case 11:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Each particle carries its own sheet, chosen in applyState, and animates by
					// its own age.
					particle.sprite.drawFrame(particle.age / this.frameDivisor % particle.sprite.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 13:
				if(this.sprite2 != null) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						// Trail particles animate by age, so each one plays its cells from the
						// start of its short life.
						this.sprite2.drawFrame(particle.age % this.sprite2.frameCount, particle.x, particle.y, this.facing, 3, c);
					}
				}

				if(this.phase <= this.lifetime) {
					// The delay shifts the starting phase of the cycle, so effects with different
					// delays are out of step.
					this.sprite.drawFrame((this.phase / this.frameDivisor + this.delay) % this.sprite.frameCount, this.x, this.y, this.facing, 3, c);
					if(this.sprite3 != null) {
						// The overlay runs at full phase rate, without the delay shift.
						this.sprite3.drawFrame(this.phase % this.sprite3.frameCount, this.x, this.y, this.facing, 3, c);
					}
				}
				break;
			case 14:
				if(this.phase < 4) {
					// Only the first 4 ticks are drawn, one cell per tick.
					this.sprite.drawFrame(this.phase / this.frameDivisor, this.x, this.y, 0, 33, c);
				}
				break;
			case 16:
				// The absolute value of state picks the column, so negative and positive modes
				// share offsets.
				this.sprite.drawAt(this.colorVariant * this.sprite.framesPerRow + MathUtils.abs(this.state), this.x, this.y, this.facing, 3, c);
				break;
			case 17:
				value = this.phase;
				if(this.phase >= this.lifetime) {
					// After lifetime the phase index steps back down by one every 3 ticks. With
					// lifetime 10, offsets 10, 13 and 16 give 2, 1 and 0. Before that point the
					// index is clamped to 2.
					value = 2 - (this.phase - this.lifetime) / 3;
				} else if(value > 2) {
					value = 2;
				}

				this.sprite.drawFrame(value, this.x, this.y, 0, 3, c);
				break;
			case 19:
				if(this.phase < 6) {
					this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 3, c);
				}

				if(this.phase > 1) {
					// sprite2 starts 2 ticks after sprite, so the two layers overlap from tick 2.
					this.sprite2.drawFrame((this.phase - 2) / this.frameDivisor % this.sprite2.frameCount, this.x, this.y, this.facing, 3, c);
				}
				break;
			case 20:
				// delay is passed in the facing argument here, so the random value from applyState
				// picks the flip.
				this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.delay, 3, c);
				break;
			case 21:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particles hold a fixed cell chosen at spawn time.
					this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, c);
				}

				if(this.phase < 6) {
					this.sprite2.drawFrame(this.phase / this.frameDivisor % this.sprite2.frameCount, this.x, this.y, this.facing, 3, c);
				}
				break;
			case 22:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Trail particles keep drawing after interrupt clears enabled, which lets them
					// fade out.
					this.sprite2.drawFrame(particle.age / this.frameDivisor % this.sprite2.frameCount, particle.x, particle.y, this.facing, 3, c);
				}

				if(this.enabled) {
					this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 3, c);
				}
				break;
			case 23:
				if(this.phase < 6) {
					// The launch flash stays at fixedX and fixedY, the point stored by initBoss,
					// while the shot moves on.
					this.sprite3.drawFrame((this.phase / this.frameDivisor + this.delay) % this.sprite3.frameCount, this.fixedX, this.fixedY, this.facing, 3, c);
				}

				if(this.phase <= this.lifetime) {
					this.sprite.drawFrame((this.phase / this.frameDivisor + this.delay) % this.sprite.frameCount, this.x, this.y, this.facing, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite2.drawFrame(particle.age / this.frameDivisor % this.sprite2.frameCount, particle.x, particle.y, this.facing, 3, c);
				}
				break;
			case 25:
				this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 3, c);
				if(this.state == 1 || this.state == 2 || this.state == 3) {
					if(this.phase < 4) {
						// The muzzle layer is drawn at fixedX, 5 pixels to one side, and only for
						// 4 ticks.
						this.sprite2.drawFrame(this.phase % this.sprite2.frameCount, this.fixedX, this.y, this.facing, 3, c);
					}

					if(this.state == 2) {
						for(i = 0; i < this.particles.size(); ++i) {
							particle = (Particle)this.particles.get(i);
							this.sprite3.drawFrame(particle.age % this.sprite3.frameCount, particle.x, particle.y, this.facing, 3, c);
						}

						return;
					}
				}
				break;
			case 26:
				if(this.phase < this.offsets.length) {
					// The current and previous entries of the phase script are drawn together,
					// with the previous one at the opposite facing (0 becomes 2, anything else
					// becomes 0). The second guard lets the last entry finish one tick after the
					// script ends.
					this.sprite.drawFrame(this.offsets[this.phase], this.x, this.y, this.facing, 33, c);
				}

				if(this.phase > 0 && this.phase < this.offsets.length + 1) {
					this.sprite.drawFrame(this.offsets[this.phase - 1], this.x, this.y, this.facing == 0?2:0, 33, c);
				}
				break;
			case 27:
				if(this.phase <= this.lifetime) {
					// The phase advances every 2 ticks and stops at state, so state sets the last
					// phase reached.
					if((value = this.phase / 2) > this.state) {
						value = this.state;
					}

					this.sprite.drawFrame(value, this.x, this.y, this.facing, 3, c);
				}

				if(this.state == 2) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						this.sprite2.drawFrame(particle.age % this.sprite2.frameCount, particle.x, particle.y, this.facing, 3, c);
					}

					return;
				}
				break;
			case 29:
				// The opening burst is drawn at the anchor and uses only the first 4 ticks. The
				// main tile is drawn at pos between tick 2 and lifetime.
				if(this.phase >= 0 && this.phase < 4) {
					this.sprite.drawFrame(this.phase / 2, this.fixedX, this.fixedY, this.facing, 3, c);
				}

				if(this.phase < this.lifetime && this.phase > 1) {
					// sprite2 has one still cell, drawn from tick 2 until lifetime.
					this.sprite2.drawFrame(0, this.x, this.y, this.facing, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite3.drawFrame(particle.age % this.sprite3.frameCount, particle.x, particle.y, this.facing, 3, c);
				}

				return;
			case 30:
				for(i = 0; i < this.particles.size(); ++i) {
					Beam beam = (Beam)this.particles.get(i);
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
					// Beam ends are in thousandths of a pixel, so dividing by 1000 gives screen
					// pixels.
					c.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
					if(beam.thick) {
						// A thick beam is drawn twice, one pixel apart.
						c.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
					}
				}
				break;
			case 31:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.kind == 1) {
						// Kind 1 is the main bolt, played at half rate. Kind 0 are the rain drops,
						// whose spawn-time frame is added to their half-rate age.
						this.sprite.drawAt(particle.age / 2 % this.sprite.frameCount, particle.x, particle.y, 0, 33, c);
					} else if(particle.kind == 0) {
						this.sprite2.drawAt((particle.frame + particle.age / 2) % this.sprite2.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 32:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// This guard avoids a modulo by zero on an empty sheet. The offsets count down
					// from the last frame, so this sequence plays in reverse order.
					if(this.sprite.frameCount != 0) {
						if(particle.kind == 1) {
							this.sprite.drawAt(this.sprite.frameCount - 1 - particle.age / 2 % this.sprite.frameCount, particle.x, particle.y, 0, 33, c);
						} else if(particle.kind == 0) {
							this.sprite2.drawAt((particle.frame + particle.age / 2) % this.sprite2.frameCount, particle.x, particle.y, 0, 3, c);
						}
					}
				}
				break;
			case 35:
				this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 3, c);
				break;
			case 37:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite3.drawFrame(particle.age % this.sprite3.frameCount, particle.x, particle.y, this.facing, 3, c);
				}

				if(this.phase >= 0 && this.phase < 6) {
					this.sprite.drawFrame(this.phase / 2, this.fixedX, this.fixedY, this.facing, 3, c);
				}

				if(this.phase < this.lifetime && this.phase > 1) {
					// sprite2 advances at half rate and holds its cell 2.
					if((value = this.phase / 2) > 2) {
						value = 2;
					}

					this.sprite2.drawFrame(value, this.x, this.y, this.facing, 3, c);
				}
				break;
			case 38:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Each burst particle plays the sheet by its own age.
					this.sprite.drawFrame(particle.age % this.sprite.frameCount, particle.x, particle.y, this.facing, 3, c);
				}
				break;
			case 39:
				// After the first three ticks the sprite alternates at random between offsets 2 and
				// 3.
				if((value = this.phase) > 2) {
					value = 2 + MathUtils.randomBelow(2);
				}

				this.sprite.drawFrame(value, this.x, this.y, this.facing, 3, c);
				break;
			case 40:
				if(this.phase % 2 == 0) {
					// The spark layer shows on even ticks only, 12 pixels below the effect.
					this.sprite2.drawFrame(0, this.x, this.y + 12, this.facing, 3, c);
				}

				this.sprite.drawFrame(3, this.x, this.y, this.facing, 3, c);
				if(this.phase % 2 == 0) {
					if(this.state != 1 && this.state != 2) {
						// The falling column drops 14 pixels per tick. For example, phase 4 draws
						// it 68 pixels below y.
						this.sprite3.drawAt(0, this.x, this.y + 12 + this.phase * 14, this.facing, 33, c);
					} else {
						// Modes 1 and 2 draw two columns 12 pixels to each side. Mode 2 uses cell
						// 1 for the right column.
						this.sprite3.drawAt(0, this.x - 12, this.y + 12 + this.phase * 14, this.facing, 33, c);
						if(this.state == 2) {
							this.sprite3.drawAt(1, this.x + 12, this.y + 12 + this.phase * 14, this.facing, 33, c);
						} else {
							this.sprite3.drawAt(0, this.x + 12, this.y + 12 + this.phase * 14, this.facing, 33, c);
						}

						return;
					}
				}
				break;
			case 46:
			case 159:
				// The sprite blinks during the first 6 ticks, hidden on every third tick, and
				// stays visible after that. The tile phase goes 0 for ticks 2 to 4 and 1 for ticks
				// 5 to 7.
				if(this.phase % 3 <= 1 || this.phase >= 6) {
					this.sprite.drawFrame(0, this.x, this.y, this.facing, 33, c);
				}

				if(this.phase >= 2 && this.phase <= 7) {
					this.sprite2.drawFrame((this.phase - 2) / 3, this.x, this.y + 5, this.facing, 33, c);
				}
				break;
			case 47:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Ring particles animate by their own age.
					this.sprite.drawFrame(particle.age / this.frameDivisor % this.sprite.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 48:
			case 50:
				if(this.phase < 10) {
					// The central burst plays 5 cells at half rate over the first 10 ticks.
					this.sprite.drawFrame(this.phase / 2, this.x, this.y, this.facing, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particles with index 0 or 1 use sprite2. Other particles use the sprite3
					// sheet, wrapped by its own frame count.
					if(particle.frame < 2) {
						this.sprite2.drawFrame(particle.age / 2 % this.sprite2.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.sprite3.drawFrame(particle.age / 2 % this.sprite3.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 49:
				// variant holds the direction index from fireBlocks or the type's setup.
				this.drawHeading(c, this.sprite, this.variant, this.x, this.y);
				break;
			case 51:
				if(this.phase < this.lifetime) {
					// The second layer flickers by drawing a random cell each frame.
					this.sprite2.drawFrame(this.phase % this.sprite2.frameCount, this.x, this.y, this.facing, 3, c);
					if(this.sprite != null) {
						this.sprite.drawFrame(MathUtils.randomBelow(this.sprite.frameCount), this.x, this.y, this.facing, 3, c);
					}
				}
				break;
			case 54:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Modes 1, 3, 10, 11 and 12 hold phase 3. Modes 4 to 7 use the variant row, state
					// 8 alternates rows 2 and 3 by particle, and state 9 alternates the variant row
					// and the next row.
					if(this.state != 1 && this.state != 3 && this.state != 10 && this.state != 11 && this.state != 12) {
						if(this.state >= 4 && this.state <= 7) {
							// The row is variant and the column cycles by particle age. For
							// example, 4 columns, variant 1 and age 6 give cell 4 + 2 = 6.
							this.sprite.drawAt(this.variant * this.sprite.framesPerRow + particle.age % this.sprite.framesPerRow, particle.x, particle.y, this.facing, 3, c);
						} else if(this.state == 8) {
							this.sprite.drawAt((2 + i % 2) * this.sprite.framesPerRow + particle.age % this.sprite.framesPerRow, particle.x, particle.y, this.facing, 3, c);
						} else if(this.state == 9) {
							this.sprite.drawAt((this.variant + i % 2) * this.sprite.framesPerRow + particle.age % this.sprite.framesPerRow, particle.x, particle.y, this.facing, 3, c);
						} else {
							this.sprite.drawFrame(particle.age % this.sprite.frameCount, particle.x, particle.y, this.facing, 3, c);
						}
					} else {
						this.sprite.drawFrame(3, particle.x, particle.y, this.facing, 3, c);
					}
				}

				if(this.sprite2 != null) {
					for(i = 0; i < this.sparks.size(); ++i) {
						particle = (Particle)this.sparks.get(i);
						// Lingering spark points play sprite2 at half rate by their own age.
						this.sprite2.drawFrame(particle.age / 2 % this.sprite2.frameCount, particle.x, particle.y, this.facing, 33, c);
					}
				}
				break;
			case 56:
				if(this.phase < 3) {
					// For the first 3 ticks the sprite sits at the target's old spot and plays forward.
					// After that it plays back from phase 2 at pos, so phase 3 gives phase 2 and
					// phase 5 gives phase 0.
					this.sprite.drawFrame(this.phase, this.targetX, this.targetY, this.facing, 33, c);
				} else {
					this.sprite.drawFrame(5 - this.phase, this.x, this.y, this.facing, 33, c);
				}
				break;
			case 59:
			case 107:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Each particle shows the fixed cell chosen when it was laid out.
					this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 60:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, c);
				}

				if(this.state == 2) {
					// Mode 2 lets the tile animation run as long as the sheet has offsets. Other
					// modes cut it after 6 ticks.
					if(this.phase < this.sprite2.frameCount) {
						this.sprite2.drawFrame(this.phase / this.frameDivisor % this.sprite2.frameCount, this.x, this.y, this.facing, 3, c);
					}
					break;
				}

				if(this.phase < 6) {
					this.sprite2.drawFrame(this.phase / this.frameDivisor % this.sprite2.frameCount, this.x, this.y, this.facing, 3, c);
				}
				break;
			case 62:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					value = particle.frame;
					// During the last 3 ticks each particle switches to the phase 3 entries later.
					if(this.phase > this.lifetime - 4) {
						value = particle.frame + 3;
					}

					this.sprite.drawFrame(value, particle.x, particle.y, this.facing, 3, c);
				}
				break;
			case 63:
				this.drawShadow(c);
				break;
			case 64:
				this.sprite.drawFrame(this.phase / this.frameDivisor, this.x, this.y, 0, 3, c);
				this.sprite.drawFrame(this.phase / this.frameDivisor, this.x, this.y, 2, 3, c);
				break;
			case 66:
				value = 0;
				if(this.phase < 2) {
					value = 1;
				} else if(this.phase > this.lifetime - 4) {
					// The first 2 ticks use phase 1. The closing ticks step toward 2: with
					// lifetime 20, phase 17 gives 2 - 1 = 1 and phase 19 gives 2. Each state
					// owns a block of 3 offsets.
					value = 2 - (this.lifetime - this.phase) / 2;
				}

				this.sprite.drawAt(this.state * 3 + value, this.x, this.y, this.facing, 3, c);
				break;
			case 69:
			case 70:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particles hold only vertical offsets, and x is the target's. The whole group
					// follows the target, with each drop bobbing between offsets 0 and -30.
					this.sprite.drawFrame(particle.frame, this.target.posX, this.target.posY + particle.y, this.facing, 33, c);
				}
				break;
			case 72:
				// The cell is the absolute value of state, so a negative state shares cells with
				// the positive one.
				this.sprite.drawFrame(MathUtils.abs(this.state), this.x, this.y, this.facing, 3, c);
				break;
			case 73:
				c.setColor(0);
				// A black line from the effect to the point (span, offset).
				c.drawLine(this.x, this.y, this.span, this.offset);
				break;
			case 74:
				c.setColor(-1);
				// Same line as type 73, drawn in colour -1.
				c.drawLine(this.x, this.y, this.span, this.offset);
				break;
			case 75:
			case 78:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.frame == 0) {
						// Frame 0 particles use the larger spark sheet and the rest the smaller
						// one. Both animate by age.
						this.sprite2.drawFrame(particle.age % this.sprite2.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.sprite3.drawFrame(particle.age % this.sprite3.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}

				// The blinking sprite stays up for 10 ticks past lifetime so the particles can
				// finish.
				if(this.phase < this.lifetime + 10) {
					// The core alternates two cells every 2 ticks.
					this.sprite.drawFrame(this.phase / 2 % 2, this.x, this.y, 0, 3, c);
				}
				break;
			case 76:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.frame == 0) {
						this.sprite.drawFrame(particle.age % this.sprite.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.sprite2.drawFrame(particle.age % this.sprite2.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 79:
				if(this.phase > 6 || this.phase % 2 == 0) {
					// During the first 6 ticks odd phases hide the sprite, which gives it a blink.
					// After that it stays visible.
					this.sprite.drawFrame(this.variant, this.x, this.y, 0, 3, c);
				}
				break;
			case 82:
				// The ring starts 3 cells into its sheet, so it does not begin with the same cell
				// as the flash.
				this.sprite2.drawFrame((this.phase / this.frameDivisor + 3) % this.sprite2.frameCount, this.x, this.y, this.facing, 33, c);
				if(this.phase < 4) {
					this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 33, c);
				}
				break;
			case 83:
				if(this.phase < 6) {
					// The flash is drawn at the target's mid-height for its first 6 ticks, taking
					// size as the height.
					this.sprite2.drawFrame(this.phase, this.target.posX, this.target.posY - this.target.size / 2, this.facing, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite.drawFrame(particle.frame, this.target.posX, this.target.posY + particle.y, this.facing, 33, c);
				}
				break;
			case 84:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// particle.kind is passed as the facing. update type 84 changes it to 2 and
					// then 3 as the particle fades.
					this.sprite.drawFrame(particle.frame, particle.x, particle.y, particle.kind, 3, c);
				}
				break;
			case 85:
				for(i = 0; i < this.particles.size(); ++i) {
					Beam beam = (Beam)this.particles.get(i);
					if(beam == null) {
						continue;
					}

					// shade was set in spawnShards from a range of 10, so about four tenths use
					// each sheet and two tenths are drawn as lines.
					if(beam.shade < 4) {
						// spriteIndex grows by one each Beam update, so it acts as the shard's
						// animation clock.
						this.sprite.drawFrame(beam.spriteIndex % this.sprite.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, c);
					} else if(beam.shade < 8) {
						this.sprite2.drawFrame(beam.spriteIndex % this.sprite2.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, c);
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
				// Each state owns a block of 3 cells and this type always shows the last one. For
				// example, state 2 shows cell 8.
				this.sprite.drawFrame(this.state * 3 + 2, this.x / 100, this.y / 100, this.facing, 3, c);
				break;
			case 88:
				if(this.phase < this.offsets.length && this.sprite.getImage() != null) {
					// This cuts one cell from a horizontal strip. The phase script entry times the
					// cell width gives the source x.
					c.drawRegion(this.sprite.getImage(), this.offsets[this.phase] * this.sprite.cellWidth, 0, this.sprite.cellWidth, this.sprite.cellHeight, 0, this.x, this.y, 33);
				}
				break;
			case 91:
			case 92:
				if(this.phase < this.offsets.length) {
					// Types 91 and 92 play their scripts straight from offsets. For 91 the script
					// is 4, 3, 2, 0, a reversed fade.
					this.sprite.drawFrame(this.offsets[this.phase], this.x, this.y, this.facing, 3, c);
				}
				break;
			case 93:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particle frame 0 or 1 comes from muzzleFlash.
					this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 96:
				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bullet = (Bullet)this.particles.get(i);
					// All bullets share one 3-phase cycle that advances every 3 ticks.
					this.sprite.drawFrame(this.phase / 3 % 3, bullet.x, bullet.y, 0, 3, c);
				}
				break;
			case 97:
				if(this.phase % 2 == 1) {
					// The two sheets alternate every tick.
					this.sprite2.drawFrame(0, this.x, this.y, this.facing, 33, c);
				} else {
					this.sprite.drawFrame(0, this.x, this.y, this.facing, 33, c);
				}
				break;
			case 98:
				if(this.phase < 12) {
					// The opening sprite plays 4 cells at a third of the phase rate during the
					// first 12 ticks.
					this.sprite.drawAt(this.phase / 3, this.x, this.y, 0, 33, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particle cells cycle through 5 by age, matching the 5-tick lifespan update
					// gives them.
					this.sprite2.drawFrame(particle.age % 5, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 99:
				if(this.phase < 8) {
					// Both layers play at half rate for the first 8 ticks.
					this.sprite2.drawAt(this.phase / 2, this.x, this.y, 0, 33, c);
					this.sprite.drawFrame(this.phase / 2, this.x, this.y, 0, 33, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite3.drawFrame(particle.age % 5, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 101:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(this.target != null) {
						// Particle positions are offsets from the target, so the whole group moves
						// with it. Nothing is drawn once the target is null.
						this.sprite.drawFrame(particle.age, this.target.posX + particle.x, this.target.posY + particle.y, 0, 3, c);
					}
				}
				break;
			case 102:
				// The sprite2 run an intro of offsets 0 to 2 until tick 26, then loop offsets 3 and 4.
				if(this.phase < 10) {
					this.sprite.drawFrame(this.phase / 2 % this.sprite.frameCount, this.x, this.y, 0, 3, c);
				} else if(this.phase < 26) {
					this.sprite2.drawFrame(this.phase / 2 % 3, this.x, this.y, 0, 3, c);
				} else {
					this.sprite2.drawFrame(3 + this.phase / 2 % 2, this.x, this.y, 0, 3, c);
				}
				break;
			case 103:
				if(this.phase < this.offsets.length && this.phase >= 0) {
					// The extra phase >= 0 test keeps a finished effect, whose phase is -1, from
					// indexing the script.
					this.sprite.drawFrame(this.offsets[this.phase], this.x, this.y, this.facing, 33, c);
				}
				break;
			case 104:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// x is an offset from the current screen's x while y is absolute, so the group
					// keeps its place across the screen width.
					this.sprite.drawFrame(particle.age, GameScreen.currentScreen.x + particle.x, particle.y, 0, 3, c);
				}
				break;
			case 105:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite.drawFrame(particle.frame, GameScreen.currentScreen.x + particle.x, particle.y, 0, 3, c);
				}
				break;
			case 106:
				// The sprite plays at half rate, wrapping around its sheet.
				this.sprite.drawFrame(this.phase / 2 % this.sprite.frameCount, this.x, this.y, 0, 33, c);
				break;
			case 108:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.kind != 0) {
						// Each state owns 4 consecutive cells (state << 2 is state * 4). Particle
						// kind chooses the sheet.
						this.sprite2.drawAt(particle.frame + (this.state << 2), particle.x, particle.y, 0, 3, c);
					} else {
						this.sprite.drawAt(particle.frame + (this.state << 2), particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 109:
				// This type passes 0 as the anchor argument, where the others pass 3 or 33.
				this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 0, c);
				break;
			case 110:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.mode == 1) {
						// Mode 1 particles use sprite2 blocks of 3 cells per state. The others use
						// sprite blocks of 4.
						this.sprite2.drawAt(this.state * 3 + particle.frame, particle.x, particle.y, 0, 3, c);
					} else {
						this.sprite.drawAt((this.state << 2) + particle.frame, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 111:
				// Five copies are stacked upward one sprite height apart, each flipped at random
				// with facing 0 or 2.
				for(i = 0; i < 5; ++i) {
					this.sprite.drawFrame(0, this.x, this.y - i * this.sprite.cellHeight + 5, MathUtils.randomBelow(2) << 1, 33, c);
				}

				this.sprite3.drawFrame(this.phase / 2 % this.sprite3.frameCount, this.x, this.y + 9, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite2.drawAt(particle.frame, this.x + particle.x, this.y + particle.y, this.facing, 33, c);
				}
				break;
			case 112:
				// Each state owns 4 cells, and variant picks one of them.
				this.sprite.drawAt((this.state << 2) + this.variant, this.x, this.y, this.facing, 3, c);
				break;
			case 113:
				for(i = this.particles.size() - 1; i >= 0; --i) {
					particle = (Particle)this.particles.get(i);
					// Particles are drawn from last to first, so older beam points sit on top.
					// Positions are in thousandths, and the row comes from particle.frame.
					this.sprite2.drawAt(particle.frame * this.sprite2.framesPerRow + particle.age / 3 % this.sprite2.framesPerRow, particle.x / 1000, particle.y / 1000, 0, 33, c);
				}

				if(this.phase / 3 < this.sprite.frameCount) {
					// The central sprite plays once at a third of the rate and then disappears.
					this.sprite.drawFrame(this.phase / 3, this.x, this.y, this.facing, 33, c);
				}
				break;
			case 115:
				// A still base, with the flame particles drawn over it.
				this.sprite2.drawFrame(0, this.x, this.y, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprite.drawFrame(particle.frame, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 116:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Each particle plays the sheet by its own age.
					this.sprite.drawFrame(particle.age % this.sprite.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 117:
				// Only the last two ticks count down to phase 1 and then 0. Every other tick shows
				// phase 0.
				if(this.phase > this.lifetime - 2 && this.phase <= this.lifetime) {
					this.sprite.drawFrame(this.lifetime - this.phase, this.x, this.y, 0, 3, c);
				} else {
					this.sprite.drawFrame(0, this.x, this.y, 0, 3, c);
				}
				break;
			case 119:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particles past the end of the script are no longer drawn, although update
					// may still keep them.
					if(particle.age < this.offsets.length) {
						this.sprite.drawAt(this.offsets[particle.age], particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 120:
				if(this.phase < 10) {
					this.sprite.drawFrame(this.phase / 2, this.x, this.y, this.facing, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.frame < 2) {
						// Particle.variant picks the row, and the column runs at half rate through
						// that row.
						this.sprite2.drawAt(particle.variant * this.sprite2.framesPerRow + particle.age / 2 % this.sprite2.framesPerRow, particle.x, particle.y, 0, 3, c);
					} else {
						this.sprite3.drawAt(particle.variant * this.sprite3.framesPerRow + particle.age / 2 % this.sprite3.framesPerRow, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 121:
				// Each colour is held 2 ticks, and the clamp holds the last one. For example,
				// phase 9 gives entry 4.
				this.variant = this.phase / 2;
				if(this.variant >= this.offsets.length) {
					this.variant = this.offsets.length - 1;
				}

				// After tick 10 the fill only shows on even ticks, which makes a strobe.
				if(this.phase < 10 || this.phase % 2 == 0) {
					c.setColor(this.offsets[this.variant]);
					c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
				}
				break;
			case 122:
				// The sheet plays one cell per tick with no wrap. Its lifetime of 10 must not pass
				// the sheet's cell count.
				this.sprite.drawAt(this.phase / this.frameDivisor, this.x, this.y, this.facing, 3, c);
				break;
			case 123:
				// state, capped at 3 in applyState, picks the row.
				this.sprite.drawAt(this.state * this.sprite.framesPerRow + this.phase / this.frameDivisor, this.x, this.y, this.facing, 3, c);
				break;
			case 124:
				if(this.offsets[this.phase] == 5) {
					if(this.sprite.getImage() != null) {
						// The two slices start at x 0 and x 19 of the strip and are drawn 15
						// pixels each side of x.
						c.drawRegion(this.sprite.getImage(), 0, 0, 30, 21, 0, this.x - 15, this.y, 3);
						c.drawRegion(this.sprite.getImage(), 19, 0, 30, 21, 0, this.x + 15, this.y, 3);
					}
				} else {
					this.sprite.drawAt(this.offsets[this.phase], this.x, this.y, 0, 3, c);
				}
				break;
			case 125:
				value = this.x;
				// The sprite jitters sideways during phases 0 to 2 and 11 to 13, when the script
				// is changing.
				if(this.phase < 3 || this.phase > 10 && this.phase < 14) {
					value = this.x + MathUtils.randomNonZero(3);
				}

				this.sprite.drawAt(this.offsets[this.phase], value, this.y, 0, 33, c);
				break;
			case 126:
				// Stages 0 and 3 show the even phase of the state pair. Other stages show the odd
				// phase.
				if(this.layer == 0 || this.layer == 3) {
					this.sprite.drawFrame(this.state << 1, this.x / 100, this.y / 100, this.facing, 3, c);
				} else {
					this.sprite.drawFrame((this.state << 1) + 1, this.x / 100, this.y / 100, this.facing, 3, c);
				}

				if(this.variant == 1) {
					// variant 1 shows the flash at fixedX and fixedY. The cell is variant / 2,
					// which is 0.
					this.sprite2.drawFrame(this.variant / 2 % this.sprite2.frameCount, this.fixedX, this.fixedY, this.facing, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bc = (Bullet)this.particles.get(i);
					if(bc.kind == 0) {
						// Kind 0 bullets animate at half rate by frames. Kind 1 bullets are a
						// single still cell.
						this.sprite2.drawFrame(bc.frames / 2 % this.sprite2.frameCount, bc.x, bc.y, this.facing, 3, c);
					}

					if(bc.kind == 1) {
						this.sprite3.drawFrame(0, bc.x, bc.y, this.facing, 3, c);
					}
				}
				break;
			case 127:
				value = this.y;
				// The offset table lifts the sprite while it lasts. Modes whose last digit is
				// above 3 also alternate two offsets every 3 ticks.
				if(this.heights != null && this.phase < this.heights.length) {
					value = this.y - this.heights[this.phase];
				}

				if(this.state % 10 > 3) {
					this.sprite.drawAt((this.variant << 1) + this.phase / 3 % 2, this.x, value, 0, 3, c);
				} else {
					this.sprite.drawAt(this.variant << 1, this.x, value, 0, 3, c);
				}
				break;
			case 128:
				// Position is in hundredths. Each state owns 2 cells and this type shows the
				// first.
				this.sprite.drawFrame(this.state << 1, this.x / 100, this.y / 100, this.facing, 3, c);
				break;
			case 130:
				if(this.target != null) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						this.sprite.drawAt(particle.frame, this.target.posX + particle.x, this.target.posY + particle.y, 0, 33, c);
					}
				}
				break;
			case 131:
				if(this.target != null) {
					// A looping strip that starts at column 3 and advances at half rate, drawn 4
					// pixels below the target's feet.
					this.sprite.drawAt(3 + this.phase / 2 % this.sprite.framesPerRow, this.target.posX, this.target.posY + 4, 0, 33, c);
				}
				break;
			case 132:
				if(this.state == 1) {
					this.sprite.drawAt(this.state * this.sprite.framesPerRow + MathUtils.randomBelow(3), this.x, this.y, 0, 3, c);
				} else {
					// Outside state 1 the column counts down from 3 as the phase grows. Mode 1
					// flickers among the first 3 columns.
					this.sprite.drawAt(this.state * this.sprite.framesPerRow + (3 - this.phase), this.x, this.y, 0, 3, c);
				}
				break;
			case 133:
				value = 1;
				// Cell 1 is the held pose. Cell 0 shows for the first 2 ticks and the last 3.
				if(this.phase < 2 || this.phase > this.lifetime - 3) {
					value = 0;
				}

				this.sprite.drawFrame(value, this.x, this.y, 0, 3, c);
				break;
			case 134:
				if(this.phase >= 2 && this.phase <= this.lifetime - 3) {
					this.sprite.drawFrame(1, this.x, this.y, 0, 3, c);
					// The overlay flickers among 3 cells of the state row and is drawn top-left
					// anchored, 38 left and 40 up.
					this.sprite2.drawAt(this.state * this.sprite2.framesPerRow + MathUtils.randomBelow(3), this.x - 38, this.y - 40, 0, 0, c);
				} else {
					this.sprite.drawFrame(0, this.x, this.y, 0, 3, c);
				}
				break;
			case 136:
				if(this.phase < this.trails.length) {
					// Each trails row lists the cells drawn on top of one another for that tick.
					for(i = 0; i < this.trails[this.phase].length; ++i) {
						this.sprite.drawAt(this.trails[this.phase][i], this.x, this.y, 0, 3, c);
					}
				}
				break;
			case 137:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particles play the sheet at a quarter of the rate.
					this.sprite.drawFrame(particle.age / 4 % this.sprite.frameCount, particle.x, particle.y, this.facing, 33, c);
				}
				break;
			case 138:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// particle.frame picks a block of 4 cells, which plays by age.
					this.sprite.drawAt((particle.frame << 2) + particle.age % 4, particle.x, particle.y, this.facing, 3, c);
				}
				break;
			case 139:
				// A negative entry hides the beam for that tick.
				if(this.offsets[this.phase] >= 0) {
					this.sprite.drawAt(this.offsets[this.phase], this.x, this.y, 0, 33, c);
				}
				break;
			case 140:
			case 167:
				// random start index so the particles are drawn in a shifted order
				value = MathUtils.randomBelow(2);

				for(i = 0; i < this.particles.size(); ++i) {
					// Starting one index later on half the frames changes which particle is drawn
					// on top.
					int id = i + value;
					if(id >= this.particles.size()) {
						id = 0;
					}

					particle = (Particle)this.particles.get(id);
					if(particle.frame == 1) {
						// In the last tick the variant settles on 3. Before that it flickers among 0
						// to 2. Type 167 skips index-1 particles and shifts the others 10 pixels
						// down and sideways by facing.
						if(this.phase > this.lifetime - 2) {
							this.variant = 3;
						} else {
							this.variant = MathUtils.randomBelow(3);
						}

						if(this.typeId == 140) {
							this.sprite.drawAt(this.variant, particle.x, particle.y, 0, 33, c);
						}
					} else {
						if(this.phase > this.lifetime - 2) {
							this.variant = 3;
						} else {
							this.variant = MathUtils.randomBelow(3);
						}

						int shiftX = 0;
						int shiftY = 0;
						if(this.typeId == 167) {
							if(this.facing == 0) {
								shiftX = 10;
							} else if(this.facing == 2) {
								shiftX = -10;
							}

							shiftY = 10;
						}

						this.sprite2.drawAt(this.variant, particle.x + shiftX, particle.y + shiftY, 0, 33, c);
					}
				}
				break;
			case 141:
				// Phases 2 and 3 of the 4-step cycle use drawAt. Phases 0 and 1 use drawOffset.
				if(this.phase / this.frameDivisor % 4 > 1) {
					this.sprite.drawAt(this.phase / this.frameDivisor % 4, this.x, this.y, this.facing, 33, c);
				} else {
					this.sprite.drawOffset(this.phase / this.frameDivisor % 4, this.x, this.y, this.facing, 33, c);
				}
				break;
			case 142:
				if(this.phase < this.offsets.length && this.sprite.getImage() != null) {
					if(this.offsets[this.phase] == 4) {
						// An entry of 4 draws only the lower half of that cell, anchored at the
						// same point.
						c.drawRegion(this.sprite.getImage(), this.offsets[this.phase] * this.sprite.cellWidth, this.sprite.cellHeight - this.sprite.cellHeight / 2, this.sprite.cellWidth, this.sprite.cellHeight / 2, 0, this.x, this.y, 33);
					} else {
						c.drawRegion(this.sprite.getImage(), this.offsets[this.phase] * this.sprite.cellWidth, 0, this.sprite.cellWidth, this.sprite.cellHeight, 0, this.x, this.y, 33);
					}
				}
				break;
			case 146:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// The particles loop through cells 3 to 5, from positions in thousandths.
					this.sprite.drawFrame(3 + particle.age % 3, particle.x / 1000, particle.y / 1000, this.facing, 3, c);
				}
				break;
			case 147:
				this.drawGround(c);
				break;
			case 148:
				this.sprite.drawAt(0, this.x, this.y, 0, 3, c);
				break;
			case 149:
				this.sprite.drawAt(this.phase / this.frameDivisor % this.sprite.frameCount, this.x, this.y, this.facing, 33, c);
				break;
			case 151:
				this.sprite.drawAt(this.state * this.sprite.framesPerRow + this.phase / this.frameDivisor % this.sprite.framesPerRow, this.x, this.y, this.facing, 3, c);
				break;
			case 152:
				// The script loops by phase % length, so it repeats for as long as the effect
				// lives. -1 entries hide the sprite.
				if(this.offsets[this.phase % this.offsets.length] >= 0) {
					this.sprite.drawFrame(this.offsets[this.phase % this.offsets.length], this.x, this.y, this.facing, 33, c);
				}
				break;
			case 153:
				this.sprite.drawFrame(this.variant, this.x, this.y, 0, 33, c);
				// The glow under the sprite shows a random cell each frame.
				this.sprite2.drawFrame(MathUtils.randomBelow(4), this.x, this.y - 4, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Each particle appears on about half of the frames, with a random cell in its
					// 4-cell block.
					if(MathUtils.randomBelow(2) == 0) {
						this.sprite3.drawAt(MathUtils.randomBelow(4) + (particle.frame << 2), particle.x, particle.y, this.facing, 3, c);
					}
				}
				break;
			case 154:
				if(this.shades != null) {
					// The colour cycles through shades once per tick.
					c.setColor(this.shades[this.phase % this.shades.length]);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					Particle nxt = null;
					// Each particle links to the next one and the last links back to the first, so
					// the lines form a closed polygon.
					if(i < this.particles.size() - 1) {
						nxt = (Particle)this.particles.get(i + 1);
					} else {
						nxt = (Particle)this.particles.get(0);
					}

					c.drawLine(particle.x, particle.y, nxt.x, nxt.y);
				}
				break;
			case 155:
				if(this.shades != null) {
					c.setColor(this.shades[this.phase % this.shades.length]);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// The cell mixes the particle's age with the global phase. The result is not
					// wrapped, so the sheet must hold enough cells.
					this.sprite.drawAt(particle.age % 9 + this.phase % this.sprite.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 156:
				// The frame follows the global GameState.phase, not this effect's phase, and
				// fixedY is an extra vertical offset.
				this.sprite.drawFrame(GameState.phase, this.x, this.y + this.fixedY, this.facing, 33, c);
				break;
			case 157:
				if(this.phase >= 10) {
					// The first 10 ticks cycle cells 0 to 2 at half rate, then the sprite steps
					// through 3 onward, one cell per 2 ticks.
					this.sprite.drawAt(3 + (this.phase - 10) / 2, this.x, this.y, this.facing, 33, c);
				} else {
					this.sprite.drawAt(this.phase / 2 % 3, this.x, this.y, this.facing, 33, c);
				}
				break;
			case 158:
				if(this.phase < 35) {
					// The smoke layer shows for the first 35 ticks, 3 pixels behind fixedX.
					this.sprite2.drawFrame(0, this.fixedX - this.direction * 3, this.fixedY + 12, this.facing, 33, c);
				}

				this.sprite.drawFrame(this.phase / 3 % this.sprite.frameCount, this.x, this.y + 5, this.facing, 33, c);
				if(this.phase < 30) {
					// The glow flickers for 30 ticks and drifts up by one pixel every 8 ticks.
					this.sprite4.drawFrame(MathUtils.randomBelow(4), this.fixedX - this.direction * 13, this.fixedY + 6 - this.phase / 8, this.facing, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(MathUtils.randomBelow(2) == 0) {
						this.sprite3.drawAt(MathUtils.randomBelow(4) + (particle.frame << 2), particle.x, particle.y, this.facing, 3, c);
					}
				}
				break;
			case 160:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(!particle.hidden) {
						// particle.kind is passed as the facing, so each particle can be flipped
						// on its own.
						this.sprite.drawAt(this.state * this.sprite.framesPerRow + particle.frame, particle.x, particle.y, particle.kind, 3, c);
					}
				}
				break;
			case 161:
				// The delay brings the switch from sprite to trails forward. The trails row given by
				// trailRow is indexed by ticks since the switch, and at most extent entries are
				// read.
				if(this.phase < 20 - this.delay) {
					this.sprite.drawAt(this.state * this.sprite.framesPerRow + this.variant, this.x, this.y, 0, 3, c);
				} else if(this.phase < 20 + this.extent - this.delay) {
					this.sprite2.drawAt(this.state * this.sprite2.framesPerRow + this.trails[this.trailRow][this.phase - (20 - this.delay)], this.x, this.y, 0, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particles are in hundredths, from the burst spawned in update type 161.
					this.sprite.drawAt(this.state * this.sprite.framesPerRow + particle.frame, particle.x / 100, particle.y / 100, 0, 3, c);
				}
				break;
			case 162:
				if(this.phase > 115 && this.phase < 165) {
					this.sprite.drawFrame(this.phase / 3 % this.sprite.framesPerRow, this.x / 100, this.y / 100, this.facing, 3, c);
				}

				if(this.phase >= 20 && this.phase < 25) {
					if(this.sprite2.getImage() != null) {
						// The drop grows from 30 to 90 pixels tall over phases 20 to 24, 15 pixels
						// per tick. For example, phase 22 shows 60.
						c.drawRegion(this.sprite2.getImage(), 0, 0, this.sprite2.cellWidth, 30 + (this.phase - 20) * 15, 0, this.fixedX, this.fixedY, 33);
					}
				} else if(this.phase >= 25) {
					// From phase 25 the full 90-pixel cut is drawn every tick.
					c.drawRegion(this.sprite2.getImage(), 0, 0, this.sprite2.cellWidth, 90, 0, this.fixedX, this.fixedY, 33);
				}

				this.sprite3.drawFrame(this.phase / 3 % this.sprite3.framesPerRow, this.fixedX, this.fixedY + 5, this.facing, 33, c);
				if(this.phase < 60) {
					// The top layer jitters sideways during the first 60 ticks, in plain pixels.
					this.sprite4.drawFrame(0, this.x + MathUtils.randomNonZero(2), this.y, this.facing, 3, c);
				}
				break;
			case 163:
				// The cell cycles every 3 ticks, 6 pixels above fixedY.
				this.sprite.drawFrame(this.phase / 3 % this.sprite.framesPerRow, this.fixedX, this.fixedY - 6, this.facing, 33, c);
				break;
			case 164:
				break;
			case 165:
				// frame is stepped by update type 165. The sprite sits at the anchor's mid-height.
				this.sprite.drawFrame(this.frame, this.anchor.posX, this.anchor.posY - this.anchor.size / 2, 0, 3, c);
				break;
			case 166:
				break;
			case 168:
				if(this.phase < 10) {
					this.sprite.drawFrame(this.phase / 2, this.x, this.y, this.facing, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.frame < 2) {
						this.sprite2.drawAt(particle.variant * this.sprite2.framesPerRow + particle.age / 2 % this.sprite2.framesPerRow, particle.x, particle.y, 0, 3, c);
					} else {
						this.sprite3.drawAt(particle.variant * this.sprite3.framesPerRow + particle.age / 2 % this.sprite3.framesPerRow, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 169:
				if(this.phase < 10) {
					this.sprite.drawFrame(this.phase / 2, this.x, this.y, this.facing, 3, c);
				}
				break;
			case 172:
				this.sprite.drawAt(this.phase / 3, this.x, this.y, 0, 33, c);
				break;
			case 173:
				this.sprite.drawFrame(this.phase / 2, this.x, this.y, this.facing, 3, c);
				break;
			case 174:
				// The sprite plays at half rate on the anchor's feet.
				this.sprite.drawFrame(this.phase / 2 % this.sprite.frameCount, this.anchor.posX, this.anchor.posY, 0, 33, c);
				break;
			case 175:
				// The base layer is drawn 83 pixels below the effect with a random flip. The
				// column above it uses anchor 17.
				this.sprite4.drawFrame(this.phase / 2 % this.sprite4.frameCount, this.x, this.y + 73 + 10, MathUtils.randomBelow(2) << 1, 33, c);
				this.sprite3.drawFrame(0, this.x, this.y, MathUtils.randomBelow(2) << 1, 17, c);
				if(this.phase % 2 == 0) {
					this.sprite2.drawFrame(0, this.x, this.y + 12, this.facing, 3, c);
				}

				this.sprite.drawFrame(3, this.x, this.y, this.facing, 3, c);
				break;
			case 176:
				this.sprite.drawFrame(this.phase, this.x, this.y, this.facing, 3, c);
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			(new StringBuffer()).append("loi End typeeff=").append(this.typeId).toString();
			ex.printStackTrace();
		}
	}

	private void drawGround(GfxContext c) {
		int i;
		Particle particle;
		switch(this.variant) {
		case 1:
			for(i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				// The tile flicker is drawn only once sprite2's image is loaded.
				if(this.sprite2 != null && this.sprite2.image != null) {
					// The flicker picks a random column of sprite2's first row on each frame.
					this.sprite2.drawAt(MathUtils.randomBelow(this.sprite2.framesPerRow), particle.x, particle.y, 0, 3, c);
				}

				this.sprite.drawAt(6 + particle.frame, particle.x, particle.y, 0, 3, c);
			}
			break;
		default:
			for(i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				// Particle cells are also offset by 6 into the sheet.
				this.sprite.drawAt(6 + particle.frame, particle.x, particle.y, 0, 3, c);
			}
		}

		if(this.phase < this.lifetime) {
			// After the per-particle cells, the main body follows the weights script for lifetime
			// ticks. All cells are offset by 6 into the sheet.
			this.sprite.drawAt(6 + this.weights[this.phase], this.x, this.y, this.facing, 3, c);
		}

	}

	private void drawShadow(GfxContext c) {
		// The first 2 ticks use step 1. The closing ticks rise to 2, as in effect type 66, and the
		// variant row has 3 cells.
		int step = 0;
		if(this.phase < 2) {
			step = 1;
		} else if(this.phase > this.lifetime - 4) {
			step = 2 - (this.lifetime - this.phase) / 2;
		}

		this.sprite.drawAt(this.variant * 3 + step, this.x, this.y, this.facing, 3, c);
	}

	// Draws the effect types that follow a screen offset, shifted by (dx, dy).
	public final void drawAt(GfxContext c, int dx, int dy) {
		Particle particle;
		switch(this.typeId) {
		case 95:
			for(int i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				c.setColor(-1767416);
				// Each particle is a one-pixel-wide bar whose height is particle.kind, in a fixed
				// colour.
				c.fillRect(particle.x + dx, particle.y + dy, 1, particle.kind);
			}
			break;
		case 100:
			// Same as draw for the plain types, moved by the shift.
			this.sprite.drawFrame(this.phase / this.frameDivisor % this.sprite.frameCount, this.x + dx, this.y + dy, this.facing, 3, c);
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
				// The line drawing matches draw type 30, with the shift added after the
				// scale-down.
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
		phase++;

		// Each case checks its own end condition after phase has been advanced. Moving and
		// spawning usually come first, so the final tick still updates before finish.
		switch (typeId)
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
			if (phase >= lifetime)
			{
				// finish leaves phase at -1, and the return keeps the rest of the tick from
				// running.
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

					// Trail particles live as long as sprite3 has cells.
					if (part.age >= sprite3.frameCount)
					{
						particles.removeAt(i);
					}
				}

				// generate particles (skip if frozen)
				if (phase < lifetime && phase % 3 == 0 && !GameScreen2.paused)
				{
					// The new trail particle copies the hundredths position, the same scale the
					// draw code divides by 100.
					particles.add(new Particle(x, y));
				}
			}

			// move projectile
			x += speedX;
			y += speedY;
			// Gravity: speedY rises by speed each tick. For example, -700 with speed 100 gives
			// -600, -500 and so on, so the arc peaks after 7 ticks.
			speedY += speed;

			// remove from screen
			if (phase >= lifetime  &&  (state != 3 || particles.size() == 0))
			{
				// Case 6 only ever runs with typeId 6, so this test is never true here; the spawn at
				// end of life happens in the 87/128 branch.
				if (typeId == 128)
				{
					GameScreen2.spawnEffect((short)92, 0, x / 100, y / 100, facing, owner);
				}

				finish();
				return;
			}
			break;

		case 7:
			// simulate bullets
			for (int i = 0; i < particles.size(); i++)
			{
				Bullet shot = (Bullet)particles.get(i);
				// step advances the bullet along its stored velocity and counts its frames.
				shot.step();

				if (shot.frames >= shot.lives)
				{
					particles.remove(shot);
					// A spent bullet leaves a type 1 puff at its last left/top point, and the
					// index steps back so the next bullet is not skipped.
					GameScreen2.spawnEffect((short)1, 0, shot.left, shot.top, facing, owner);
					i--;
				}
			}

			// spawn new bullet
			if (phase == 10 || phase == 13 || phase == 16 || phase == 19)
			{
				// The anchor sits 140 units in front of the anchor: -140 when facing is 0, +140
				// otherwise.
				targetX = x + (anchor.facing == 0 ? -140 : 140);
				targetY = y;
				// followTarget snaps x and y onto the target when one exists. With lifetime 20 the
				// shot phases 10 to 19 stay below it, so the call does not end the effect here.
				followTarget();

				// calculate angle towards the anchor
				int dx = targetX - x;
				int dy = targetY - y;
				int angle = MathUtils.atan2(dx, dy);

				// create projectile
				Bullet shot = aimAt(dx, dy, new Bullet());
				// The direction index chooses the bullet's cell in draw type 7.
				shot.kind = (byte) toDirection(angle);
				particles.add(shot);

				// graphics effect
				GameScreen2.spawnEffect((short)3, 0, x, y, facing, owner);
			}

			// The effect waits for every bullet to expire before it ends.
			if (phase >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 11:
			// updateFlash ages the flash particle and adds one at phase 2.
			updateFlash();
			return;

		case 13:
			updateArrow();
			return;

		case 14:
		case 18:
			y += speedY;

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 15:
			if (phase == 5)
			{
				// offset of the icon from the center
				int offsetX = 20;
				if (facing == 0)  {  offsetX = -20;  }

				// Ticks 5, 10 and 15 place icons at offsets 20, 30 and 20 from x, mirrored when
				// facing is 0; the first icon uses owner.y, the other two anchor.y.
				GameScreen2.spawnEffect((short)16, 1, x + offsetX, owner.y - anchor.yHeight / 2 - 10 + 5, facing, owner);
			}

			if (phase == 10)
			{
				int offsetX = 30;
				if (facing == 0)  {  offsetX = -30;  }

				GameScreen2.spawnEffect((short)16, 2, x + offsetX, anchor.y - anchor.yHeight / 2 + 5, facing, owner);
			}

			if (phase == 15)
			{
				int offsetX = 20;
				if (facing == 0)  {  offsetX = -20;  }

				GameScreen2.spawnEffect((short)16, 1, x + offsetX, anchor.y - anchor.yHeight / 2 - 10 + 5, facing, owner);
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 16:
		case 72:
			// These types slide sideways at a constant speedX.
			x += speedX;

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 17:
			// remove animation a little later
			if (phase >= lifetime + 6)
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
			if (phase >= lifetime)
			{
				// There is no return after finish(), so on the last phase the spawn and
				// target-follow code still run.
				finish();
			}

			// additional effects
			if (phase % 6 == 3  &&  phase < 16)
			{
				// With phase < 16, the extra sprays come at phases 3 and 9.
				GameScreen2.spawnEffect((short)50, 0, x + MathUtils.randomNonZero(20), y, facing, owner);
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
			if (phase == 6)
			{
				// The main particle is kind 0 with life 10 and is marked phase 1, so the loop
				// below keeps copying speedY into it.
				Particle part = new Particle(x, y);
				part.vy = 0;
				part.phase = 1;
				part.kind = 0;
				part.life = 10;
				particles.add(part);
			}

			if (phase == 8)
			{
				// From phase 8 the effect rises at 25 per phase, and the main particle (phase 1)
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
			if (phase < 10  &&  phase % 3 == 2)
			{
				for (int i = 0; i < 4; i++)
				{
					Particle part = new Particle(x + MathUtils.randomNonZero(20), y - MathUtils.randomBelow(30) + 10);
					part.vy = -2 - MathUtils.randomBelow(4);
					part.phase = 0;
					part.kind = MathUtils.randomBelow(sprite.frameCount);
					part.life = MathUtils.randomRange(12, 20);
					particles.add(part);
				}
			}

			// remove animation
			if (phase >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 32:
			// move directly to the target
			if (target != null  &&  phase > 5)
			{
				x = target.x;
				y = target.y;
			}

			// emit particles
			if (phase < lifetime  &&  (phase % 3 == 2  ||  phase < 3))
			{
				for (int i = 0; i < 4; i++)
				{
					Particle part = new Particle(x + MathUtils.randomNonZero(20), y + MathUtils.randomBelow(30) - 72);
					part.vy = 2 + MathUtils.randomBelow(4);
					part.phase = 0;
					part.kind = MathUtils.randomBelow(sprite.frameCount);
					part.life = MathUtils.randomRange(12, 20);
					particles.add(part);
				}
			}

			// stop for a moment
			if (phase == 5)
			{
				// layBolt starts 150 pixels up with speedY 30. Phases 1 to 4 each drop 30, and
				// from phase 5 the bolt stops and then follows the target.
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
			if (phase >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 33:
			if (phase % 5 == 0)
			{
				int offsetX = 28;
				if (facing == 0)  {  offsetX = -28;  }
				int offsetY = 0;

				// lifetime is 8, so the only spawn is at phase 5. It is placed 28 pixels in front
				// of the owner, two thirds of the way up its yHeight plus 10.
				GameScreen2.spawnEffect((short)25, 2, owner.x + offsetX, owner.y - owner.yOffset - ((owner.yHeight / 3) << 1) + 10, facing, owner);
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 35:
			// remove animation
			if (phase >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 36:
			// move until the lifetime ends
			if (phase <= lifetime)
			{
				// The effect moves for lifetime ticks and is removed on the tick after.
				x += speedX;
				y += speedY;
			}

			// remove animation
			if (phase > lifetime)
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
			if (phase > lifetime)
			{
				finish();

				if (target != null)
				{
					// Mode 3 chains the larger type 175 effect. Other modes chain type 40 with the
					// same state. Either way a type 108 spray follows at the target's mid-height.
					if (state != 3)
					{
						GameScreen2.spawnEffect((short)40, state, target.x, target.y - target.yHeight - 20, target.dir, target.tone, state, owner);
					}	
					else
					{
						GameScreen2.spawnEffect((short)175, 0, target.x, target.y - target.yHeight - 20, target.dir, target.tone, state, owner);
					}

					GameScreen2.spawnEffect((short)108, 8, target.x, target.y - target.yHeight / 2, (byte)0, owner);
					return;
				}

				// Without a target, the follow-up appears where this effect last stood.
				if (state != 3)
				{
					GameScreen2.spawnEffect((short)40, state, x, y, facing, owner);
					return;
				}

				GameScreen2.spawnEffect((short)175, 0, x, y, facing, owner);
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
				if (phase == 4)
				{
					GameScreen2.spawnEffect((short)38, 0, target.x, target.y - target.yHeight / 2, facing, owner);
				}
			}

			// effects on the ground below, if it is free
			int tile;
			// Ground effects appear only when the tile 85 below is 0 or 2 and the game is not
			// frozen, and only on phase 4.
			if (phase == 4  &&  !GameScreen2.paused  &&  ((tile = GameState.map.tileAt(x, y + 85)) == 0 || tile == 2))
			{
				// Three ground effects spread 10 pixels apart, 75 pixels below the effect, which
				// sits 20 above the target's head.
				GameScreen2.spawnEffect((short)63, 0, x - 10, y + 75, facing, owner);
				GameScreen2.spawnEffect((short)110, 0, x, y + 75, facing, owner);
				GameScreen2.spawnEffect((short)63, 0, x + 10, y + 75, facing, owner);
			}

			// remove animation
			if (phase > lifetime)
			{
				finish();
				return;
			}
			break;
		}

		case 41:
			// In mode 1, on the first tick only, the effect moves above the target and chains a
			// type 39 effect there.
			if (state == 1  &&  phase == 1  &&  target != null)
			{
				x = target.x;
				y = target.y - target.yHeight - 20;

				GameScreen2.spawnEffect((short)39, 0, target.x, target.y - target.yHeight - 20, target.dir, target.tone, (byte)0, owner);
			}

			// remove animation
			if (phase > lifetime)
			{
				finish();
				return;
			}
			break;

		case 44:
			if (phase % 4 == 0)
			{
				int offsetX = 25;
				if (facing == 0)  {  offsetX = -25;  }

				// lifetime is 9, so sparks appear at phases 4 and 8, 25 pixels in front of the
				// anchor.
				GameScreen2.spawnEffect((short)35, 0, anchor.x + offsetX, anchor.y - anchor.yOffset - ((anchor.yHeight / 3) << 1) + 10, facing, owner);
			}

			// remove animation
			if (phase >= lifetime)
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

				// Each ring particle is removed when its age reaches its life. The effect then
				// ends as soon as the list is empty.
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
				// Gravity: each particle's vertical speed grows by 1 per tick.
				part.vy++;
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 49:
			x += speedX;
			y += speedY;

			// hit the target at the end
			if (phase >= lifetime)
			{
				// target is used without a null test, so this typeId needs a target for the whole of
				// its lifetime.
				GameScreen2.spawnEffect((short)50, 0, target.x, target.y - target.yHeight / 2, facing, owner);
				// applyHit is given 2 and the target, after the type 50 spray at its mid-height.
				applyHit(2, target);
				finish();
				return;
			}
			break;

		case 51:
			// remove animation
			if (phase >= lifetime)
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
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 56:
			// put the target into position of the effect
			if (phase == 3  &&  target != null  &&  target.state != 4)
			{
				// At phase 3 the target is moved to this effect and its home point is reset there
				// too. Draw switches from targetX/targetY to x/y on the same tick.
				target.x = x;
				target.y = y;
				target.homeX = x;
				target.homeY = y;
			}

			// remove animation
			if (phase >= lifetime)
			{
				// The target set busy elsewhere is released here, if there is one.
				if (target != null)
				{
					target.busy = false;
				}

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
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 62:
			// leave a trail
			if (phase <= lifetime - 20  &&  phase % 2 == 1)
			{
				Particle part = new Particle(x, y);	

				// The first trail particle is kind 0 and the last, at lifetime - 20, is kind 2.
				// For example, lifetime 31 gives kind 0 at phase 1 and kind 2 at phase 11.
				if (phase == 1)  {  part.kind = 0;  }
				else if (phase == lifetime - 20)
				{
					part.kind = 2;
				}
				else
				{
					part.kind = 1;
				}

				particles.add(part);
			}

			// The head moves 10 pixels per tick toward the aim point, while the trail particles
			// stay where they were dropped.
			x += speedX;

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 69:
		case 83:
			// This typeId ends by wall time (waitMs since createdAt), not by phase; the particle bob
			// still runs on the frame finish() is called.
			if (GameState.currentTime - createdAt >= waitMs)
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
			if (phase == 30)
			{
				// On phase 30 the target jumps to the anchor; target must not be null at that
				// point.
				target.x = targetX;
				target.y = targetY;
			}

			// remove animation
			if (phase >= lifetime)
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
				targetY += speed;
			}
			else if (state == 0)
			{
				targetX -= speed;
				y += speed;
			}
			else if (state == 1)
			{
				x -= speed;
				targetY -= speed;
			}
			else if (state == 2)
			{
				targetX += speed;
				y -= speed;
			}
			else if (state == 4)
			{
				targetX += speed;
				y += speed;
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 75:
		case 78:
			// move after a delay
			if (phase > 10)
			{
				x += speedX;
				y += speedY;
			}

			// generate particles
			if (state != 1  &&  phase < lifetime + 10)
			{
				// Mode 0 emits one spark per tick, mode 1 none, and other modes 1 to 4. Each spark
				// falls under gravity for 8 to 11 ticks.
				int number = MathUtils.randomRange(1, 4);
				if (state == 0)  {  number = 1;  }
				for (int i = 0; i < number; i++)
				{
					Particle part = new Particle(x + MathUtils.randomNonZero(4), y + MathUtils.randomNonZero(4));
					part.kind = MathUtils.randomBelow(3);
					part.vy = -1 + MathUtils.randomBelow(3);
					part.vx = MathUtils.randomNonZero(2);
					part.life = 8 + MathUtils.randomBelow(4);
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
			if (phase >= lifetime + 10  &&  particles.size() == 0)
			{
				// The effect ends 10 ticks after lifetime, once every spark is gone.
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
			if (phase >= lifetime)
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
					// After life runs out a particle shows typeId 2 two ticks later, typeId 3 four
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
			if (particles.size() == 0  &&  phase >= lifetime)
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
			// Gravity in hundredths, as for type 6.
			speedY += speed;

			// remove animation
			if (phase >= lifetime)
			{
				if (typeId == 128)
				{
					// Type 128 leaves a type 92 effect where it lands, in plain pixels.
					GameScreen2.spawnEffect((short)92, 0, x / 100, y / 100, facing, owner);
				}
				finish();
				return;
			}
			break;

		case 88:
			y += speedY;

			// start falling on the marked frame
			if (speedY == 0  &&  offsets[phase] == 4)
			{
				// Only the first frame marked 4 starts the fall, since speedY is no longer 0 after
				// that.
				speedY = 3;
			}

			// remove animation
			if (phase >= lifetime)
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
			if (phase > 0  &&  particles.size() == 0)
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

				// Particles rise and are put back at their start once they are 60 pixels above it,
				// so the loop runs until something else ends the effect.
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
				shot.frames++;

				// A shot flies along its step until its lives count is used up, then parks on the
				// target's mid-height.
				if (shot.frames < shot.lives)
				{
					shot.x += shot.dx;
					shot.y += shot.dy;
				}
				else
				{
					// keep hovering at the target
					if (target != null)
					{
						shot.dx = 0;
						shot.dy = 0;
						shot.x = target.x;
						shot.y = target.y - target.yHeight / 2;
					}

					// A missing, state-4 or invulnerable target stops all shots and ends the
					// effect. The loop then runs on an empty list.
					if (target == null  ||  target.state == 4  ||  target.isInvulnerable())
					{
						particles.clear();
						finish();
					}
				}
			}

			// explode when the time is over
			if (GameState.currentTime - startTime >= timeLimit)
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Bullet shot = (Bullet)particles.get(i);

					for (int j = 0; j < 3; j++)
					{
						// Each shot bursts into three type 4 blasts at (-20, -20), (0, 0) and
						// (+20, -20) around it.
						GameScreen2.spawnEffect((short)4, 0, shot.x - 20 + j * 20, shot.y - 20 + (j % 2) * 20, facing, owner);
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
			if (phase == lifetime  &&  target != null)
			{
				// The arrival effect fires on the exact tick phase reaches lifetime, and the
				// sprite stays 5 ticks longer.
				GameScreen2.spawnEffect((short)35, 0, target.x, target.y - target.yHeight / 2, facing, owner);
			}

			// remove animation
			if (phase >= lifetime + 5)
			{
				finish();
				return;
			}
			break;

		case 98:
		case 99:
			// emit particles
			if (phase % 3 == 0  &&  phase <= lifetime - 5)
			{
				Particle part = new Particle(x + MathUtils.randomNonZero(30), y + MathUtils.randomNonZero(10));		
				particles.add(part);
			}

			// remove effect
			if (phase >= lifetime  &&  particles.size() == 0)
			{
				// finish does not return here, so the particle ageing below still runs on the last
				// tick.
				finish();
			}

			// age particles and remove them
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				part.age++;

				if (part.age >= 5)
				{
					particles.remove(part);
					i--;
				}
			}
			return;

		case 101:
		case 104:
			// Two waves of 4 to 7 rising particles each, at phases 3 and 6.
			if (phase == 3  ||  phase == 6)
			{
				int quantity = MathUtils.randomRange(4, 7);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle(x + MathUtils.randomNonZero(20), y + MathUtils.randomNonZero(10));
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

				// Removal uses > instead of >=, so a particle is simulated for one extra phase past
				// its life.
				if (part.age > part.life)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove effect
			if (particles.size() == 0  &&  phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 102:
			if (target != null)
			{
				// state picks the side: mode 0 sits 6 pixels right of the target and others 6
				// pixels left, 14 below its mid-height.
				if (state == 0)  {  x = target.x + 6;  }
				else {  x = target.x - 6;  }
				y = target.y - target.yHeight / 2 + 14;
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 103:
			if (phase == 15)
			{
				fx = -1;
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 106:
			// A target in state 4 is set to state 2 with timer 10 on every tick the effect runs.
			if (target != null  &&  target.state == 4)
			{
				target.state = 2;
				target.timer = 10;
			}

			// remove animation
			if (phase >= lifetime)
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
			if (phase >= lifetime)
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

				// Particle y is relative to the effect, so -210 means 210 pixels above it.
				if (part.y < -210)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// create new particles
			if (phase % 2 == 1)
			{
				// Every odd tick adds three more rising particles, each with a random cell.
				for (int i = 0; i < 3; i++)
				{
					Particle part = new Particle(MathUtils.randomNonZero(20), -5 + MathUtils.randomBelow(10));
					part.vy = -MathUtils.randomRange(12, 20);
					part.kind = MathUtils.randomBelow(sprite.frameCount);
					particles.add(part);
				}
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 112:
			// count up in the last offsets
			if (phase >= lifetime - 6)
			{
				// In the last six ticks counter steps 0,0,1,1,2,2,3 (for lifetime 20: phase 14 → 3
				// - 6/2 = 0, phase 20 → 3).
				counter = 3 - (lifetime - phase) / 2;
			}	
			else 
			{
				counter = 0;
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 113:
			if (phase == 1)
			{
				// Type 63 is spawned with state 3, which picks its colour row directly.
				GameScreen2.spawnEffect((short)63, 3, x, y, facing, owner);
			}

			// spawn beams
			if (phase < 8)
			{
				int offset = 0;
				int quantity = 4;
				int specialIndex = -1;

				// Mode 1 makes 5 beams with beam 0 special, and mode 2 makes 8 with every even
				// beam special. Other modes make 4 plain beams.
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
				int angle = MathUtils.randomBelow(angleStep);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle();
					// The radius grows with phase, wider than it is tall. With speed 12 at phase 3
					// a point sits 36 pixels out sideways and 24 vertically. The star also turns 5
					// degrees per phase.
					part.x = (x * 1000) + MathUtils.cos(MathUtils.normalizeAngle(angle + angleStep * i) + phase * 5) * phase * speed;
					part.y = (y * 1000) + MathUtils.sin(MathUtils.normalizeAngle(angle + angleStep * i) + phase * 5) * phase * (speed - 4);
					int elapsed = phase;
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

				// check the map on the first phase of the particle's life
				if (part.age == 1)
				{
					if (part.phase == 0)
					{
						int tile;
						// A point that lands on a tile other than 0 or 2 is marked dead. A free
						// point gets a type 66 mark.
						if ((tile = GameState.map.tileAt(part.x / 1000, part.y / 1000)) != 0  &&  tile != 2)
						{
							part.dead = true;
						}
						else
						{
							GameScreen2.spawnEffect((short)66, part.kind == 1 ? 0 : 1, part.x / 1000, part.y / 1000, facing, owner);
						}
					}

					// About one point in six also gets a type 110 effect.
					if (MathUtils.randomBelow(6) == 0)
					{
						GameScreen2.spawnEffect((short)110, part.kind == 1 ? 0 : 1, part.x / 1000, part.y / 1000, facing, owner);
					}
				}

				// remove if it collided or lived too long
				if (part.age / 3 >= sprite.frameCount  ||  part.dead)
				{
					particles.remove(part);
					i--;
				}
			}

			// remove animation
			if (phase >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 114:
			x += speedX;

			// remove animation
			if (phase >= lifetime)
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
			if (phase % 5 == 1  &&  phase < lifetime  &&  MathUtils.randomBelow(2) == 0)
			{
				Particle part = new Particle();
				part.x = x + MathUtils.randomNonZero(10);
				part.y = y + MathUtils.randomBelow(20);
				part.vx = MathUtils.randomNonZero(3);
				part.vy = -MathUtils.randomRange(3, 7);
				part.life = MathUtils.randomRange(12, 18);
				particles.add(part);
			}

			// create short-living particles
			if (phase % 4 == 1  &&  phase < lifetime)
			{
				Particle part = new Particle();
				part.x = x + MathUtils.randomNonZero(15);
				part.y = y + MathUtils.randomBelow(20);
				part.vx = MathUtils.randomNonZero(3);
				part.vy = -MathUtils.randomRange(3, 7);
				part.life = MathUtils.randomRange(4, 7);
				particles.add(part);
			}

			// remove animation
			if (phase >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 117:
			// remove animation
			if (phase >= lifetime)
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
			if (phase % 3 == 0  &&  phase < lifetime)
			{
				Particle part = new Particle();
				part.x = x;
				part.y = y;
				if (facing == 0)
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
			if (phase >= lifetime  &&  particles.size() == 0)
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
				shot.step();

				if (shot.frames >= shot.lives)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// second shot after the first one is gone
			if (stage == 2  &&  particles.size() == 0)
			{
				// Stage 3: once the aimed shot is gone, a kind 1 shot rises for 8 frames, with two
				// type 108 sprays 4 pixels to each side.
				stage = 3;
				Bullet shot = new Bullet();
				shot.kind = 1;
				shot.lives = 8;
				// Position is kept scaled by 100 in this typeId; bullets and spawns work in unscaled
				// units.
				shot.x = x / 100;
				shot.y = y / 100;
				shot.dy = -4;
				particles.add(shot);
				GameScreen2.spawnEffect((short)108, 7, x / 100 - 4, y / 100, facing, owner);
				GameScreen2.spawnEffect((short)108, 7, x / 100 + 4, y / 100, facing, owner);
			}

			// aim a shot at the owner after a short wait
			if (stage == 1)
			{
				// Stage 1 hovers for 8 ticks, then aims a kind 0 shot at a point 15 above the
				// owner and flags owner.hasShot.
				counter++;
				if (counter == 8)
				{
					stage = 2;
					aimX = owner.x;
					aimY = owner.y - 15;
					Bullet shot = new Bullet();
					int dx = x / 100 - aimX;
					int dy = y / 100 - aimY;
					shot.kind = 0;
					// spawnBullet gets the offsets from the aim point to the effect and both
					// endpoints, all in plain pixels.
					spawnBullet(dx, dy, shot, aimX, aimY, x / 100, y / 100);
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
				// Stage 0 rises under gravity until the climb runs out, then stops, sets speed 6
				// and marks the spot with a type 85 effect lasting 500.
				if (speedY >= 0)
				{
					speedX = 0;
					speedY = 0;
					speed = 6;
					stage = 1;
					GameScreen2.spawnEffect((short)85, 0, x / 100, y / 100, 500, facing, owner);
					counter = 0;
				}
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 127:
			if (phase < 4)
			{
				// During the first three ticks the owner's timer is held at 33 and its heading is
				// set to this effect's facing.
				owner.timer = 33;
				int unitX = target != null ? target.x : owner.x;
				int ownerX = owner.x;
				owner.heading = facing;
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (phase >= lifetime)
			{
				// state % 10 picks the outcome: above 3 it labels the target; otherwise it spawns a
				// follow-up, typeId 128 when state >= 10 and 126 below.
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
					// counter is passed on as the follow-up's state.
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

				// Particles are relative to the target, so -60 means 60 pixels above it.
				if (part.y <= -60)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// spawn wave of particles
			if (phase % 10 == 0)
			{
				// A wave of 5 rising particles every 10 ticks, each with a random cell from 12.
				for (int i = 0; i < 5; i++)
				{
					Particle part = new Particle();
					part.x = MathUtils.randomNonZero(15);
					part.y = 10 - MathUtils.randomBelow(40);
					part.phase = 1 + MathUtils.randomBelow(3);
					part.vy = -4;
					part.kind = MathUtils.randomBelow(12);
					particles.add(part);
				}
			}

			// remove animation when the time is over
			if ((GameState.currentTime - startTime) / 1000L < timeLimit  &&  target != null)
			{
				break;
			}
			finish();
			return;

		case 131:
		case 152:
			// remove animation when the time is over
			if ((GameState.currentTime - startTime) / 1000L < timeLimit  &&  target != null)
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
				if (facing == 2)  
				{
					speedX += 2;
				}
			}

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 135:
			x += speedX;
			// Each tick halves the step. For example, speed 20 moves 20, 10, 5, 2 and then 1
			// pixel.
			speedX /= 2;

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 137:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				// Particles are pushed sideways by the effect's speedX while they age.
				part.x += speedX;
				part.age++;

				if (part.age >= part.life)
				{
					particles.removeAt(i);
					i--;
				}
			}

			// remove animation
			if (phase >= lifetime)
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
				// About a third of the particles jump to a new spot within 3 pixels of the centre
				// each tick.
				if (MathUtils.randomBelow(3) == 0)
				{
					part.x = x + MathUtils.randomNonZero(3);
					part.y = y + MathUtils.randomNonZero(3);
				}
			}

			// remove animation
			if (phase >= lifetime)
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
				// An upward speed decays by 1 per tick until it reaches 0.
				speedY++;
			}

			// remove animation
			if (phase >= lifetime)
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
			if (phase >= lifetime)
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
			if ((GameState.currentTime - startTime) / 1000L < timeLimit  &&  target != null)
			{
				break;
			}
			finish();
			return;

		case 153:
			if (phase == 20)
			{
				// counter goes to 1 at phase 20 and 2 at phase 40. The rise starts at phase 50
				// with speed 1 and doubles at 60.
				counter = 1;
			}
			else if (phase == 40)
			{
				counter = 2;
			}
			else if (phase == 50)
			{
				speedY = -1;
			}
			else if (phase == 60)
			{
				speedY = -2;
			}

			// random shaking, stronger later
			if (phase >= 50)
			{
				// After phase 50 the shake comes about one tick in six instead of one in ten.
				if (MathUtils.randomBelow(6) == 0)
				{
					speedX = MathUtils.randomRange(1, 2);
				}
				else
				{
					speedX = 0;
				}
			}
			else if (MathUtils.randomBelow(10) == 0)
			{
				speedX = MathUtils.randomRange(1, 2);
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
					// Particles that leave the camera's view on one side come back in on the
					// other.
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
			if (phase >= 140  &&  phase <= 180)
			{
				// Drop slots are 10 apart across the screen; each one gets a particle with a
				// 1-in-4 chance each phase.
				for (int i = 0; i < GameCanvas.canvasWidth / 10 - 1; i++)
				{
					if (MathUtils.randomBelow(4) == 0)
					{
						Particle part = new Particle(Camera.current.viewX + 5 + i * 10 + MathUtils.randomBelow(3), y);
						part.vy = 5;
						part.vx = MathUtils.randomNonZero(2);
						part.life = GameCanvas.canvasHeight / 5 + MathUtils.randomNonZero(10);
						part.kind = MathUtils.randomBelow(9);
						particles.add(part);
					}
				}
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (phase >= lifetime  &&  particles.size() == 0)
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
				// Particles circle at radius speed / 1000 and turn 30 per phase; speed shrinks by 2
				// each phase, so the circle tightens.
				part.x = MathUtils.cos(MathUtils.normalizeAngle(part.phase)) * speed / 1000 + x;
				part.y = MathUtils.sin(MathUtils.normalizeAngle(part.phase)) * speed / 1000 + y;
				part.phase += 30;
			}

			// reduce radius of the vortex
			speed -= 2;

			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 156:
			// Here timeLimit is measured in tenths of a second (elapsed / 100).
			if ((GameState.currentTime - startTime) / 100L >= timeLimit  ||  target == null)
			{
				finish();
			}

			// keep itself above the target
			if (target != null)
			{
				x = target.x;
				y = target.y - target.yHeight;
			}

			// aimY collects the vertical drift while x and y stay on the target.
			aimY += speedY;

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
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 158:
			if (phase % 3 == 0  ||  phase >= 30)
			{
				// Sprays leave behind the effect every third tick, and on every tick from phase
				// 30. From then on a second stream leaves ahead.
				GameScreen2.spawnEffect((short)108, (byte)MathUtils.randomRange(7, 9), x - direction * 5, y + 5, (byte)0, owner);
			}		

			if (phase >= 30)
			{
				GameScreen2.spawnEffect((short)108, (byte)MathUtils.randomRange(7, 9), x + direction * 5, y - 5, (byte)0, owner);
			}

			if (phase >= 30  &&  phase <= 36)
			{
				// Phases 30 to 36 each add 3 to the upward speed and push x by direction, so by
				// phase 36 speedY has changed by -21.
				speedY -= 3;
				speedX -= direction;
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

			if (phase == 50)
			{
				fx = 0;
			}

			// first wave of beams
			if (phase >= 40  &&  phase <= 48  &&  phase % 2 == 0  &&  !GameScreen2.paused)
			{
				// Five beams 40–48 ticks go every second phase in fifths of the screen width, from
				// left, or mirrored from the right when facing is 2.
				int beamX = Camera.current.viewX + 20 + ((phase - 40) / 2) * (GameCanvas.canvasWidth / 5);
				if (facing == 2)  {  beamX = Camera.current.viewX + GameCanvas.canvasWidth - 20 - ((phase - 40) / 2) * (GameCanvas.canvasWidth / 5);  }
				GameScreen2.spawnEffect((short)120, 0, beamX, Camera.current.viewY + 50, facing, owner);
			}

			// second wave of beams
			if (phase >= 50  &&  phase <= 54  &&  phase % 2 == 0)
			{
				// The second wave sets three beams a third of the screen apart, 30 pixels below
				// the view top.
				int beamX = Camera.current.viewX + 40 + ((phase - 50) / 2) * (GameCanvas.canvasWidth / 3);
				if (facing == 2)  {  beamX = Camera.current.viewX + GameCanvas.canvasWidth - 20 - ((phase - 50) / 2) * (GameCanvas.canvasWidth / 3);  }
				GameScreen2.spawnEffect((short)120, 0, beamX, Camera.current.viewY + 30, facing, owner);
			}
			
			// particles raining down from the top of the screen
			if (phase >= 40  &&  phase <= 90)
			{
				// From phase 40 to 90 drops fall from just above the view, with about one in four
				// slots firing each tick.
				for (int i = 0; i < GameCanvas.canvasWidth / 10 - 1; i++)
				{
					if (MathUtils.randomBelow(4) == 0)
					{
						Particle part = new Particle(Camera.current.viewX + 5 + i * 10 + MathUtils.randomBelow(3), Camera.current.viewY - 10);
						part.vy = 5;
						part.vx = MathUtils.randomNonZero(2);
						part.life = GameCanvas.canvasHeight / 5 + MathUtils.randomNonZero(10);
						part.kind = MathUtils.randomBelow(9);
						particles.add(part);
					}
				}
			}

			x += speedX;
			y += speedY;

			// remove animation
			if (phase >= lifetime  &&  particles.size() == 0)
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
				if (phase >= 6  &&  phase <= 12)
				{
					part.vy = 1;
				}
				else
				{
					part.vy = -1;
				}

				// After phase 10 the first and last particles are marked dead and the rest get typeId
				// 2 or 3. The phase > 14 branch can never run, because any phase above 14 already
				// matched phase > 10.
				if (phase > 10)
				{
					if (i != 0  &&  i != particles.size() - 1)
					{
						part.kind = 2 + MathUtils.randomBelow(2);
					}	
					else
					{
						part.dead = true;
					}
				}
				else if (phase > 14  &&  i == 1)
				{
					part.dead = true;
				}
			}

			// remove animation
			if (phase >= lifetime)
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
			if (phase < 20 - delay)
			{
				// Until the switch tick the sideways speed flips sign at random, about one tick in
				// four, which makes the shape shake.
				if (MathUtils.randomBelow(4) == 0)
				{
					speedX = -speedX;
				}
			}
			else
			{
				// After the switch both speeds decay one step per tick toward 0.
				if (speedX > 0)  {  speedX--;  }
				if (speedX < 0)  {  speedX++;  }
				if (speedY < 0)  {  speedY++;  }
			}

			// spawn particle burst
			if (phase == 20 + extent - delay)
			{
				int quantity = 7 + MathUtils.randomBelow(3);
				for (int i = 0; i < quantity; i++)
				{
					Particle part = new Particle();
					// The burst is in hundredths of a pixel, matching the draw code that divides
					// particle positions by 100.
					part.x = x * 100 + MathUtils.randomNonZero(200);
					part.y = y * 100 + MathUtils.randomNonZero(200);
					part.vx = MathUtils.randomNonZero(200);
					part.vy = MathUtils.randomNonZero(200);
					part.kind = 2 + MathUtils.randomBelow(2);
					part.life = 6 + MathUtils.randomBelow(3);
					particles.add(part);
				}
			}

			x += speedX;
			y += speedY;
			
			// remove animation
			if (phase >= lifetime  &&  particles.size() == 0)
			{
				finish();
				return;
			}
			break;

		case 162:
			if (phase == 20)
			{
				// The drop stops moving at phase 20.
				speedY = 0;
			}

			if (phase == 100  ||  phase == 105  ||  phase == 110)
			{
				// Three impacts on the target at phases 100, 105 and 110.
				GameScreen2.spawnEffect((short)10, 0, target.x, target.y - target.yOffset - target.yHeight / 2, facing, target);
			}

			if (phase > 30  &&  phase < 120)
			{
				// From phase 31 to 119 the target is lifted by (phase - 20) / 10: 1 at phase 31, 9 at
				// phase 119.
				target.yOffset = (phase - 20) / 10;
			}

			y += speedY;
			x += speedX;

			// bounce off the target
			if (phase == 114)
			{
				// At phase 114 the effect jumps to the target's raised centre in hundredths and
				// flies off away from the target's heading.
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
			if (phase >= lifetime)
			{
				// the player's unit starts the game
				if (target == GameScreen2.game)
				{
					Player.started = true;
					// The game view is entered again (soft keys, camera and redraw mode).
					GameState.mainScreen.enter();
					GameScreen2.game.resetMotion();
					GameState.refreshUi();
				}

				GameScreen2.resetEffects();
				finish();
				return;
			}
			break;

		case 163:
			// remove animation
			if (phase >= lifetime)
			{
				finish();
				return;
			}
			break;

		case 164:
		{
			// next animation frame
			frame++;
			// frame cycles 0, 1, 2 every tick.
			if (frame > 2)  {  frame = 0;  }

			int done = 1;
			for (int i = 0; i < particles.size(); i++)
			{
				Particle part = (Particle)particles.get(i);
				// Age 0 means the particle is still moving. At lifetime it switches to age 1,
				// which starts its fade. The effect ends once no particle is at age 0 or above.
				if (part.age == 0)
				{
					done = 0;

					if (phase >= lifetime)  {  part.age = 1;  }
					else {  part.x += part.vx;  part.y += part.vy;  }
				}
				else if (part.age > 0)
				{
					part.age++;
					// A fading particle is removed at age 11, after 10 fade ticks.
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
			if (GameState.tick % 2 == 0)  {  frame++;  }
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
			if (throbFrame > thresholds.length)
			{
				throbFrame = 0;
				finish();
			}
			// The last entry of thresholds is never copied to frame.
			if (throbFrame < thresholds.length - 1)
			{
				frame = thresholds[throbFrame];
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
			if (phase >= lifetime)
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
				if (phase == 4)
				{
					GameScreen2.spawnEffect((short)38, 0, target.x, target.y - target.yHeight / 2, facing, owner);
				}
			}

			// effects on the ground below, if it is free
			int tile;
			if (phase == 4  &&  !GameScreen2.paused  &&  ((tile = GameState.map.tileAt(x, y + 85)) == 0 || tile == 2))
			{
				GameScreen2.spawnEffect((short)63, 0, x, y + 75, facing, owner);
				GameScreen2.spawnEffect((short)110, 0, x, y + 75, facing, owner);
			}

			// remove animation
			if (phase > lifetime)
			{
				finish();
				return;
			}
			break;
		}

		default:
			// default animation behaviour
			if (phase >= lifetime)
			{
				// Unlisted types end at lifetime without a return, which matches the break that
				// follows.
				finish();
			}
			break;
		}
	}


	private void updateBeam()
	{
		// The beam moves by its speed each tick before the fixed snaps below.
		this.x = this.x + this.speedX;
		y = y + this.speedY;
		// On frames 2, 4 and 6 the beam snaps back to fixedX minus 24 per level.
		if(super.phase == 2 || super.phase == 4 || super.phase == 6)
		{
			this.x = fixedX - level * 24;
		}	
		// From phase 7 the horizontal step grows by level*2 per phase, while it is still 20 or
		// less.
		if(super.phase >= 7)
		{
			if(speedX <= 20) speedX += level << 1;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)particles.get(index)).update();
		   	// In variant 0, a particle switches to frame 0 once it reaches age 2.
		   	if(variant == 0 && p.age == 2)
		   	{
		   		p.frame = 0;
		   	}
			if(p.age >= p.lifetime)
			{
				particles.remove(p);
				index--;
			}
		}	
		if(super.phase < lifetime)
		{
			if(variant == 1)
			{
				// columnPattern[phase] + 1 particles are stacked 20 apart and centred on
				// y. The middle ones live longer, so the column shrinks from its ends.
				for(int index = 0; index <= columnPattern[super.phase]; index++)
				{
					Particle p;
					(p = new Particle()).x = this.x;
					p.y = y - columnPattern[super.phase] * 10 + index * 20;
					// For example, a value of 4 gives 5 particles: the centre one lives 6 ticks,
					// its neighbours 4 and the two ends 2.
					if(columnPattern[super.phase] >= 2)
					{
						if(columnPattern[super.phase] == 2)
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
						else if(columnPattern[super.phase] == 3)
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
			else if(columnPattern[super.phase] == 2)
			{
				Particle p;
				(p = new Particle()).x = this.x;
				p.y = y;
				p.frame = 1;
				p.lifetime = 4;
				particles.add(p);
			}	
		}
		if(super.phase >= lifetime && particles.size() == 0)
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
			// Trail particles last 3 ticks.
			if(p.age >= 3)
			{
				particles.remove(p);
				index--;
			}	
		}	
		if(super.phase >= lifetime)
		{
			if(particles.size() == 0)
			{
				finish();
			}	
		}
		else if(state == 2 || state == 3)
		{
			// Only modes 2 and 3 leave a trail, one particle every even tick, scattered up to 15
			// sideways and 20 vertically.
			if(super.phase % 2 == 0)
			{
				Particle p = new Particle(this.x + MathUtils.randomNonZero(15), y + MathUtils.randomNonZero(20));
				particles.add(p);
			}	
		}	
	}

	private void updateHomingShot()
	{
		// The hit and impact effects fire exactly once, on the phase that equals lifetime. Later
		// frames only wait for the trail to empty.
		if(super.phase == lifetime)
		{
		   	applyHit(1, target);
		   	if(state == 1)
		   	{
		   		GameScreen2.spawnEffect((short)25, 0, targetX, targetY, facing, owner);
		   	}	
		   	else
		   	{
		   		GameScreen2.spawnEffect((short)8, 0, targetX, targetY, facing, owner);
		   	}	
		   	GameScreen2.spawnEffect((short)93, 2, targetX, targetY, facing, owner);
		}	
		if(super.phase >= lifetime)
		{
			if(particles.size() == 0)
			{
				finish();
			}	
		}
		else if(super.phase >= 1)
		{
			if(state == 1)
			{
				// Mode 1 leaves a trail particle at each point before the shot moves on.
				Particle p = new Particle(this.x, y);
				particles.add(p);
			}	
			this.x += speedX;
			y += this.speedY;
		}	
		// The aim is taken on phase 1, after this phase's move, from the target's current
		// mid-height. lifetime grows by 2 so the shot gets two extra frames to arrive.
		if(super.phase == 1)
		{
			if(target != null)
			{
				targetY = target.posY - target.height / 2;
			}	
			int distanceX = targetX - this.x;
			int distanceY = targetY - y;
			speed = 14;
			aimAt(distanceX, distanceY, null);
			lifetime += 2;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
		   	Particle p;
		   	(p = (Particle)particles.get(index)).age++;
		   	// Trail particles last 4 ticks.
		   	if(p.age >= 4)
		   	{
		  		particles.remove(p);
		  		index--;
		   	}	
		}	
	}

	private void updateScatter()
	{
		if(super.phase < lifetime)
		{
			if(super.phase % 2 == 0)
			{
				Particle p;
				(p = new Particle()).x = this.x + MathUtils.randomNonZero(20);
				p.y = y + MathUtils.randomNonZero(20);
				// Type 138 particles pick one of two rows for draw.
				if(typeId == 138)
				{
					p.frame = MathUtils.randomBelow(2);
				}	
				particles.add(p);
			}	
		}	
		// The effect ends one phase after lifetime at the earliest, and only once no particle is
		// left.
		if(super.phase > lifetime && particles.size() == 0)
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
		// finish does not return here, so the rest of this tick still runs once more.
		if(super.phase >= lifetime)
		{
			finish();
		}	
		if(super.phase == 0)
		{
			int angle = 0;
			// This ring of 8 points uses an ellipse 45 wide and 35 tall. It is spawned only when
			// phase equals 0.
			for(int index = 0; index < 8; index++)
			{
				Particle p = new Particle(this.x + MathUtils.cos(angle) * 45 / 1000, y + MathUtils.sin(angle) * 35 / 1000);
				particles.add(p);
				angle += 45;
			}	
		}
		int shotIndex = 0;
		if(super.phase == 3)
		{
			int angle = 0;
			// At phase 3, 12 points every 30 degrees on a 75 by 45 ellipse.
			for(int index = 0; index < 12; index++)
			{
				Particle p = new Particle(this.x + MathUtils.cos(angle) * 75 / 1000, y + MathUtils.sin(angle) * 45 / 1000);
				particles.add(p);
				int mapValue;
				if(state == 11 || state == 12)
				{
					// Only points on tiles 0 or 2 are kept in sparks and get a lingering effect.
					// Other tiles get the plain ring particle only.
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						sparks.add(p);
						GameScreen2.spawnEffect((short)110, 0, p.x, p.y, facing, owner);
					}   
				}	
				angle += 30;                 
			}	
		}	
		if(super.phase == 6 && state != 12)
		{
			int angle = 0;
			// At phase 6, 24 points every 15 degrees on an 85 by 55 ellipse. Mode 12 skips this
			// ring.
			for(int index = 0; index < 24; index++)
			{
				shotIndex++;
				Particle p = new Particle(this.x + MathUtils.cos(angle) * 85 / 1000, y + MathUtils.sin(angle) * 55 / 1000);
				particles.add(p);
				int mapValue;
				if(state == 11)
				{
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						sparks.add(p);
						// Only every other kept point spawns the type 110 effect.
						if(shotIndex % 2 == 0)
						{
							GameScreen2.spawnEffect((short)110, 0, p.x, p.y, facing, owner);
						}	
					}   
				}	
				angle += 15;                 
			}	
		}	
		if(super.phase == 10 && state == 11)
		{
			int angle = 0;
			// At phase 10, mode 11 alone adds 32 points every 11 degrees on a 115 by 80 ellipse.
			for(int index = 0; index < 32; index++)
			{
				shotIndex++;
				Particle p = new Particle(this.x + MathUtils.cos(angle) * 115 / 1000, y + MathUtils.sin(angle) * 80 / 1000);
				particles.add(p);
				int mapValue;
				if(state == 11)
				{
					if((mapValue = GameState.map.getTile(p.x, p.y)) == 0 || mapValue == 2)
					{
						sparks.add(p);
						if(shotIndex % 2 == 0)
						{
							GameScreen2.spawnEffect((short)110, 0, p.x, p.y, facing, owner);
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
			// Ring points last 3 ticks.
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
					GameScreen2.spawnEffect((short)63, 0, p.x, p.y, facing, owner);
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
			Beam p;
			(p = (Beam)particles.get(index)).update();
			if(super.phase >= lifetime)
			{
				particles.remove(p);
				index--;
			}	
		}	
		if(super.phase >= lifetime)
		{
			// Bursts repeat until timeLimit milliseconds have passed since startTime. Each repeat rewinds
			// phase to 0 and picks a new burst length of 4 to 6 frames.
			if(GameState.currentTime - startTime >= timeLimit)
			{
				particles.clear();
				finish();
			}	
			else
		 	{
		    	lifetime = MathUtils.randomRange(4, 6);
		    	super.phase = 0;
		    	// The repeat uses shade range 0, so all shards stay lines.
		    	spawnShards(speed, minRadius, maxRadius, 0, burstCount);
		 	}	
		}	
	}

	private void updateShardsShaded()
	{
		for(int index = 0; index < particles.size(); index++)
		{
			Beam p;
			(p = (Beam)particles.get(index)).update();
			if(super.phase >= lifetime)
			{
				particles.remove(p);
				index--;
			}	
		}	
		if(super.phase >= lifetime)
		{
			if(GameState.currentTime - startTime >= timeLimit)
			{
				particles.clear();
				finish();
			}	
			else
		 	{
				lifetime = MathUtils.randomRange(4, 6);
				super.phase = 0;
				// The repeat keeps shade range 10, so the mix of sprite and line shards is kept.
				spawnShards(speed, minRadius, maxRadius, 10, burstCount);
		 	}	
		}	
	}

	private void updateBolt()
	{
		// The hit lands once, on the tick phase equals lifetime, with a type 25 burst at the aim
		// point.
		if(super.phase == lifetime)
		{
			applyHit(1, target);
			GameScreen2.spawnEffect((short)25, 0, targetX, targetY, facing, owner);	
		}	
		if(super.phase >= lifetime)
		{
			if(particles.size() == 0)
			{			
				finish();
			}
		}   
		else if(super.phase >= 1)
		{
			// Each moving tick leaves a trail particle behind the bolt.
			Particle p = new Particle(this.x, y);
			particles.add(p);
			this.x += speedX;
			y += this.speedY;
		}	
		// Same aiming step as updateHomingShot: aim once at phase 1 at speed 14 and add two frames
		// of travel.
		if(super.phase == 1)
		{
			if(target != null)
			{
				targetY = target.posY - target.height / 2;
			}	
			int distanceX = targetX - this.x;
			int distanceY = targetY - y;
			speed = 14;
			aimAt(distanceX, distanceY, null);
			lifetime += 2;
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
		// The hit and its burst need a target. Mode 5 uses burst state 4.
		if(super.phase == lifetime && target != null)
		{
			applyHit(1, target);
			if(state == 5)
			{
				GameScreen2.spawnEffect((short)25, 4, targetX, targetY, facing, owner);
			}	
			else
			{
				GameScreen2.spawnEffect((short)25, 0, targetX, targetY, facing, owner);
			}	
		}	
		if(super.phase >= lifetime)
		{
			if(super.phase == lifetime && target != null)
			{
				// The impact debris is type 93, with state 3 in mode 5 and 0 otherwise.
				int type = 0;
				if(state == 5)
				{
					type = 3;
				}	
				GameScreen2.spawnEffect((short)93, type, this.x, y, facing, owner);
			}	
			if(particles.size() == 0)
			{
				finish();
			}	
		}   
		else
		{
			// Any positive mode leaves one trail particle per moving tick.
			if(state >= 1)
			{
				Particle p = new Particle(this.x, y);
				particles.add(p);
			}	
			this.x += speedX;
			y += this.speedY;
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
		if(super.phase == lifetime)
		{
			applyHit(1, target);
			if(target != null)
			{
				// phase equals lifetime here, so the variant is 0 only when lifetime is below 3.
				GameScreen2.spawnEffect((short)19, super.phase / 3 == 0 ? 0 : 1, target.posX, target.posY - target.height / 2, facing, owner);
				GameScreen2.spawnEffect((short)93, 0, target.posX, target.posY - target.height / 2, facing, owner);
			    if(state == 2)
			    {
			    	GameScreen2.spawnEffect((short)108, 6, target.posX, target.posY - target.height / 2, facing, owner);
			    }	
			}	
		}	
		if(super.phase >= lifetime)
		{
			if(particles.size() == 0)
			{
				finish();
			}	
		}   
		else
		{
			// Mode 2 leaves two trail particles per tick, 16 pixels above and below the shot.
			if(state == 2)
			{
				Particle p;			
				p = new Particle(this.x, y - 16);
				particles.add(p);		
				p = new Particle(this.x, y + 16);
				particles.add(p);		
			}	
			this.x += speedX;
			y += this.speedY;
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
			x = target.posX;
			// Mode 0 sits at mid-height and mode 1 8 pixels over the head. Other modes follow only
			// in x.
			if(state == 0)
			{
				y = target.posY - target.height / 2;
			}
			else if(state == 1)
			{
				y = target.posY - target.height - 8;
			}	
		}	
		if(super.phase >= lifetime)
		{
			// finish does not return, and callers such as update type 7 continue after it.
			finish();
		}	
	}

	private void updateFloating()
	{
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).update();
			// Gravity: each particle's vertical speed grows by 1 per tick.
			p.vy++;
		}	
		if(super.phase >= lifetime)
		{
			finish();
		}	
	}

	private void updateFalling()
	{
		// From phase 10 lockId is reset to -1.
		if(super.phase == 10)
		{
			lockId = -1;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).update();
			// A particle falls until its landTime, then stops. If it lands on a tile other than 0
			// or 2, its age jumps to 100 so it is removed this same tick.
			if(p.age < p.landTime)
			{
				p.vy++;
			}	
			else if(p.age == p.landTime)
			{
				p.vx = 0;
				p.vy = 0;
				int mapValue;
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
		if(super.phase >= lifetime)
		{
			finish();
		}	
	}

	private void updateFallingSplit()
	{
		if(super.phase == 10)
		{
			lockId = -1;
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p;
			(p = (Particle)particles.get(index)).update();
			if(p.state == 1)
			{
				// During the last two ticks before lifetime the phase steps toward 2. At lifetime
				// - 1 that gives phase 1. Out-of-range values are clamped to 2.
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
				p.vy++;
			}	
			else if(p.age == p.landTime)
			{
				p.vx = 0;
				p.vy = 0;
				int mapValue;
				if((mapValue = GameState.map.getTile(p.x, p.y)) != 0 && mapValue != 2)
				{
					p.age = 100;
				}	
				else
				{
					// Skill 115 never splits. For other skills, half of the landed particles
					// showing phase 2 or 3 switch to the split animation.
					if(typeId != 115 && MathUtils.randomBelow(2) == 0)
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
		// Besides the normal end, phase 80 is a hard stop, even if particles remain.
		if(super.phase >= lifetime && particles.size() == 0 || super.phase >= 80)
		{
			finish();
		}	
	}

	private void updateFireball()
	{
		if(super.phase <= lifetime)
		{
			// Three new embers per tick, each starting at a random age up to 2, so they fade at
			// different times.
			for(int index = 0; index < 3; index++)
			{
				Particle p;
				(p = new Particle(this.x + MathUtils.randomNonZero(4), y + MathUtils.randomNonZero(4))).age = MathUtils.randomBelow(3);
				particles.add(p);
			}	
			this.x += speedX;
			y += this.speedY;
		}	
		if(super.phase == lifetime)
		{
			// The impact effect fires at the aim point on the exact tick phase reaches lifetime.
			GameScreen2.spawnEffect((short)1, 0, targetX, targetY, facing, owner);
		}	
		if(super.phase >= lifetime && particles.size() == 0)
		{
			finish();
		}	
		for(int index = 0; index < particles.size(); index++)
		{
			Particle p = (Particle)particles.get(index);
			// Embers sink 2 pixels per tick and last 4 ticks minus their random starting age.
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
		if(super.phase == 2)
		{
			Particle p;
			( p = new Particle()).x = this.x;
			p.y = y;
			// The flash particle lives 6 ticks.
			p.lifetime = 6;
			// The sheet index follows state: state 0 uses sheet 1.
			p.sprite = new SpriteSheet(state + 1, 55, 55);
			particles.add(p);
		}	
		if(super.phase >= lifetime && particles.size() == 0)
		{
			finish();
		}	
	}
	
	/**
	 * Steers the homing shot toward the middle of target, turning angle by at most 20 degrees a
	 * tick (or by turn when positive), then moves along it. magnitude is the speed in 1/1024
	 * pixel and grows by forceDecay each tick.
	 */
	private void homeIn(Unit target, int turn)
	{
		if(target != null)
		{
			// The wanted heading points at the target's mid-height.
			int wanted = MathUtils.atan2(target.posX - this.x, target.posY - target.height / 2 - y);
			int diff = MathUtils.normalizeAngle(wanted - angle);
			// diff is moved into -180 to 180, so the turn goes the short way. For example, angle
			// 350 and wanted 10 give +20.
			if(diff > 180)
			{
				diff -= 360;
			}
			int step = turn > 0 ? turn : 20;
			if(diff > step)
			{
				diff = step;
			}
			else if(diff < -step)
			{
				diff = -step;
			}
			angle = MathUtils.normalizeAngle(angle + diff);
		}
		magnitude += forceDecay;
		// The speed becomes a velocity in two steps of >> 10. For example, magnitude 4096 with cos
		// at its peak of 1000 gives 4000 and then 3 pixels per tick.
		forceX = magnitude * MathUtils.cos(angle) >> 10;
		forceY = magnitude * MathUtils.sin(angle) >> 10;
		this.x += forceX >> 10;
		y += forceY >> 10;
	}

	private void updateCharge()
	{
		if(enabled)
		{
			// While the charge is active it adds three embers on each even tick.
			if(super.phase % 2 == 0)
			{
				for(int index = 0; index < 3; index++)
				{
					Particle p;
					(p = new Particle(this.x + MathUtils.randomNonZero(4), y + MathUtils.randomNonZero(4))).age = MathUtils.randomBelow(3);
					particles.add(p);
				}	
			}	
			// The charge drifts for its first 6 frames, then velocity is zeroed at phase 5 so it
			// hovers until phase 10.
			if(super.phase <= 5)
			{
				this.x += speedX;
				y += this.speedY;	
			}	
			if(super.phase == 5)
			{
				speedX = 0;
				this.speedY = 0;
			}	
		 	// At phase 10 the charge turns into a homing shot with a fixed 4096 force. It faces
		 	// 180 for facing 0 and 0 for facing 2, and the 60-phase end gives it time to
		 	// reach the target.
		 	if(super.phase == 10)
		 	{
		 		lifetime = 60;
		 		speed = 10000;
		 		variant = 2;
	 			angle = 0;
	 			switch (facing)
	 			{
		 			case 0:angle = 180;break;
		 			case 2:angle = 0;break;
	 			}	
	 			magnitude = 4096;
	 			speedX = 0;
	 			speedY = 0;
	 			forceDecay = 0;
	 			forceX = magnitude * MathUtils.cos(angle) >> 10;
	 			forceY = magnitude * MathUtils.sin(angle) >> 10;
	 		}	
		 	if(super.phase >= 10)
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
			 	GameScreen2.spawnEffect((short)91, 0, this.x, y, facing, owner);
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
		if(typeId == 22)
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
		super.phase = -1;
	}	

	private void configureFromTarget()
	{
		this.x = target.posX;
		if(state == 0)
		{
	    	sprite = new SpriteSheet(55, 32, 30);
	    	this.lifetime = 6;
		 	variant = 1;
		 	y = target.posY - target.height / 2;
		}
		else if(state == 1)
		{
			sprite = new SpriteSheet(56, 28, 15);
	    	this.lifetime = 8;
		 	variant = 2;
		 	y = target.posY - target.height - 8;
		}	
	}

	/**
	 * The shot keeps its launch point in fixedX and fixedY.
	 */
	private void initBoss()
	{
		sprite2 = new SpriteSheet(50, 48, 48, 32, 32);
		this.variant = 2;
		sprite = new SpriteSheet(0, 14, 14);
		shadowSprite = new SpriteSheet(52, 5, 5);
		fixedX = x;				
		fixedY = y;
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
		// A random throw toward the facing side, 2 to 7 pixels per tick, rising at 6 to 10, that
		// lasts 30 ticks.
		speedX = MathUtils.randomRange(2, 7);
		if(facing == 0)
		{
			speedX = -speedX;
		}	
		this.speedY = -MathUtils.randomRange(6, 10);
		this.lifetime = 30;
	}

	private void spawnSwarm()
	{
		// When the game is crowded, no swarm is made and the effect ends at once.
		if(GameState.isCrowded())
		{
			finish();
			return;
		}	
		variant = 2;
		sprite = new SpriteSheet(48, 12, 11);
		shadowSprite = new SpriteSheet(30, 38, 38);
		this.lifetime = MathUtils.randomRange(12, 16);
		int count = MathUtils.randomRange(3, 7);
		for(int index = 0; index < count; index++)
		{
			Particle p;
			(p = new Particle()).x = this.x + MathUtils.randomNonZero(5);
			p.y = y + MathUtils.randomNonZero(7);
			// Each particle gets a random cell and flip, and alternating particles fly left or
			// right.
			p.frame = MathUtils.randomBelow(sprite.frameCount);
			p.flip = MathUtils.randomBelow(2);
			p.vy = -MathUtils.randomRange(6, 9);
			p.vx = MathUtils.randomRange(1, 4);
			if(index % 2 == 0)
			{
				p.vx = -p.vx;
			}
			particles.add(p);
		}	
	}

	private void setRandomSpeed()
	{
		// Mode 1 throws harder. Its speedX is 200 to 500 either way and its speedY -750 to -1100,
		// in hundredths, against 150 to 400 and -700 to -1000 otherwise.
		int offset = 0;
		if(state == 1)
		{
			offset = 50;
		}	
		speedX = MathUtils.randomSignedRange(150 + offset, 400 + (offset << 1));
		this.speedY = -MathUtils.randomRange(700 + offset, 1000 + (offset << 1));
	}

	/* spawns count pairs of opposite shards around (fixedX, fixedY) */
	private void spawnShards(int baseSpeed, int minDistance, int maxDistance, int shadeRange, int count)
	{
		// finish() leaves phase at -1, so a call made after the effect has ended drops any shards
		// still listed before new ones are added.
		if(super.phase == -1)
		{
			particles.clear();
		}	
		int size = count;
		// One colour per shard pair. About half pick a random palette entry and the rest use the
		// row's third entry.
		shades = new int[size];
		// The bump keeps randomRange given a range at least one wide.
		if(maxDistance <= minDistance)
		{
			maxDistance = minDistance + 1;
		}	
		for(int index = 0; index < size; index++)
		{
			if(MathUtils.randomBelow(2) == 0)
			{
				shades[index] = palette[colorIndex][MathUtils.randomBelow(3)];
			} 
			else
			{
				shades[index] = palette[colorIndex][2];
			}	
		}	
		for(int index = 0; index < size; index++)
		{
			Beam first = new Beam();
			// Each pair gets its own slice of a half circle, trimmed by 5 degrees at each edge.
			// For example, with 4 pairs, pair 1 aims between 50 and 85 degrees.
			int angle = 5 + 180 / size * index;
			int endAngle = 180 / size + 180 / size * index - 5;
			if(endAngle <= angle)
			{
				endAngle = angle + 1;
			}	
			int startRadius = MathUtils.randomRange(minDistance, maxDistance);
		  	int speed = MathUtils.randomRange(baseSpeed, baseSpeed + 3);
		  	int sectorAngle = MathUtils.randomRange(angle, endAngle);
		    int lifeTime = MathUtils.randomRange(13, 23);
		    // Bursts of 8 pairs get much longer shards, 50 to 70 instead of 13 to 23.
		    if(count == 8)
		    {
		    	lifeTime = MathUtils.randomRange(50, 70);
			}          
			boolean bInverted = false;
			// About one shard pair in four is drawn thick.
			if(MathUtils.randomBelow(4) == 0)
			{
				bInverted = true;
			}	
			int heading = MathUtils.normalizeAngle(sectorAngle % 360);
			// Each shard starts startRadius + lifeTime out from (fixedX, fixedY) and ends
			// lifeTime out, so it moves inward by startRadius along its heading.
			first.launch(fixedX - MathUtils.sin(heading) * (startRadius + lifeTime), fixedY - MathUtils.cos(heading) * (startRadius + lifeTime), fixedX - MathUtils.sin(heading) * lifeTime, fixedY - MathUtils.cos(heading) * lifeTime, MathUtils.sin(heading) * speed, MathUtils.cos(heading) * speed, bInverted);
			if(shadeRange > 1)
			{
				first.shade = MathUtils.randomBelow(shadeRange);
			}	
			particles.add(first);
			Beam second = new Beam();
			// The partner shard points the opposite way, bent by 2 to 5 degrees either side.
			int oppositeHeading = MathUtils.normalizeAngle((heading + (180 + MathUtils.randomSignedRange(2, 5))) % 360);
			second.launch(fixedX - MathUtils.sin(oppositeHeading) * (startRadius + lifeTime), fixedY - MathUtils.cos(oppositeHeading) * (startRadius + lifeTime), fixedX - MathUtils.sin(oppositeHeading) * lifeTime, fixedY - MathUtils.cos(oppositeHeading) * lifeTime, MathUtils.sin(oppositeHeading) * speed, MathUtils.cos(oppositeHeading) * speed, bInverted);
			if(shadeRange > 1)
			{
				second.shade = MathUtils.randomBelow(shadeRange);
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
			(p = new Particle()).y = -MathUtils.randomBelow(30);
			p.vy = MathUtils.randomSignedRange(3, 8);
			p.frame = 3 + MathUtils.randomBelow(3);
			particles.add(p);
		}	
		targetX = this.x;
		targetY = y;
		// target is read without a test, so callers need a target.
		this.x = target.posX;
		y = target.posY;
	}	

    /**
     * Stage 107, 110 and 115 each override the default sprite, count and duration. Every other
     * typeId keeps the defaults set first.
     */
    private void layFlames() {
        this.lifetime = MathUtils.randomRange(24, 40);
        this.sprite = new SpriteSheet(139, 10, 10);
        int i = MathUtils.randomRange(4, 8);
        this.lifetime = MathUtils.randomRange(34, 60);
        if (this.typeId == 107) {
            this.sprite = new SpriteSheet(162, 10, 20);
            i = MathUtils.randomRange(3, 5);
            this.lifetime = MathUtils.randomRange(10, 16);
        } else if (this.typeId == 110) {
            this.sprite = new SpriteSheet(227, 10, 10, 4);
            this.sprite2 = new SpriteSheet(226, 13, 11, 3);
            this.lifetime = MathUtils.randomRange(34, 60);
        } else if (this.typeId == 115) {
            i = MathUtils.randomRange(10, 14);
            this.sprite = new SpriteSheet(262, 20, 15);
            this.sprite2 = new SpriteSheet(261, 61, 33);
            this.lifetime = MathUtils.randomRange(104, 130);
        }
        // Alternating particles are sent left, so the group spreads both ways.
        for (byte b = 0; b < i; b++) {
            Particle particle;
            (particle = new Particle()).x = this.x + MathUtils.randomNonZero(5);
            particle.y = this.y + MathUtils.randomNonZero(7);
            particle.frame = MathUtils.randomBelow(this.sprite.frameCount);
            particle.duration = MathUtils.randomRange(12, 16);
            particle.kind = MathUtils.randomBelow(2);
            // vy becomes -11 to -8 or -4 to -1, since the signed 2 to 5 is shifted down by 6.
            particle.vy = MathUtils.randomSignedRange(2, 5) - 6;
            particle.vx = MathUtils.randomBelow(5);
            particle.life = this.lifetime;
            if (this.typeId == 110) {
                particle.frame = MathUtils.randomBelow(4);
                particle.life = this.lifetime;
            } else if (this.typeId == 115) {
                particle.y -= 15;
                if (b == 0) {
                    particle.frame = 3;
                } else {
                    particle.frame = MathUtils.randomBelow(3);
                }
                particle.duration = MathUtils.randomRange(8, 12);
                // Type 115 particles stay 78 to 112 ticks in all, much longer than the rest.
                particle.life = particle.duration + MathUtils.randomRange(70, 100);
                particle.vx = 1 + MathUtils.randomBelow(5);
                this.animCounter = -1;
            } else if (this.typeId == 107) {
                particle.kind = MathUtils.randomBelow(2);
                particle.vy = MathUtils.randomSignedRange(2, 5);
                particle.vx = MathUtils.randomRange(2, 5);
            }
            if (b % 2 == 0) {
                particle.vx = -particle.vx;
            }
            this.particles.add(particle);
        }
    }

    private void layRings() {
        this.lifetime = MathUtils.randomRange(10, 14);
        int count = MathUtils.randomRange(5, 9);
        // Mode 1 makes a smaller, shorter burst, and mode 2 changes only the sheets.
        if (this.state == 1) {
            count = MathUtils.randomRange(3, 7);
            this.lifetime = MathUtils.randomRange(6, 10);
            this.sprite2 = new SpriteSheet(79, 25, 25);
            this.sprite = new SpriteSheet(142, 10, 10);
        } else if (this.state == 2) {
            this.sprite2 = new SpriteSheet(87, 35, 35, 28, 28);
            this.sprite = new SpriteSheet(214, 8, 8);
        } else {
            this.sprite2 = new SpriteSheet(141, 50, 54, 36, 39);
            this.sprite = new SpriteSheet(142, 10, 10);
        }
        for (byte i = 0; i < count; i++) {
            Particle particle;
            (particle = new Particle()).x = this.x + MathUtils.randomNonZero(20);
            particle.y = this.y + MathUtils.randomNonZero(20);
            particle.frame = MathUtils.randomBelow(this.sprite.frameCount);
            particle.kind = MathUtils.randomBelow(2);
            particle.vy = MathUtils.randomSignedRange(1, 4);
            particle.vx = MathUtils.randomRange(1, 4);
            // Alternating particles go left.
            if (i % 2 == 0) {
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
        this.lifetime = 10;
        if (GameState.lowGraphics && this.state >= 4)
            this.state = 0;
        if (this.state == 1 || this.state == 11 || this.state == 12) {
            this.sprite = new SpriteSheet(99, 32, 32);
            this.sprite2 = new SpriteSheet(138, 62, 64, 47, 48);
            this.lifetime = 14;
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
            // Three particles scatter up to 15 pixels around the centre.
            Particle particle = new Particle(this.x + MathUtils.randomNonZero(15), this.y + MathUtils.randomNonZero(15));
            this.particles.add(particle);
        }
    }

    private void layStars() {
        this.sprite = new SpriteSheet(113, 25, 25);
        this.sprite2 = new SpriteSheet(52, 5, 5);
        this.lifetime = 16;
        this.layer = 2;
        for (byte b = 0; b < 10; b++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(3), this.y + MathUtils.randomNonZero(3))).vx = MathUtils.randomNonZero(5);
            // Each spark is thrown outward with a random phase from 0 to 3.
            particle.vy = -5 + MathUtils.randomNonZero(5);
            particle.phase = MathUtils.randomBelow(4);
            this.particles.add(particle);
        }
    }

    private void fireBlocks() {
        this.sprite = new SpriteSheet(112, 20, 14);
        this.speed = 12;
        int i = this.targetX - this.x;
        int j = this.targetY - this.y;
        aimAt(i, j, null);
        // variant keeps the direction index of the aim angle, so the sprite can face its flight.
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
        this.lifetime = 30;
        this.layer = 2;
        for (byte b = 0; b < 30; b++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(3), this.y + MathUtils.randomNonZero(3))).vx = MathUtils.randomNonZero(5);
            particle.vy = -5 + MathUtils.randomNonZero(5);
            particle.phase = MathUtils.randomBelow(4);
            // Variant is never set in this method, so this depends on a value already held. In the
            // other branch the frame range grows with state.
            if (this.variant == 1) {
                particle.frame = MathUtils.randomBelow(this.sprite2.frameCount);
            } else {
                // For example, state 2 gives frames 0 to 3.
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
        this.lifetime = 30;
        this.layer = 2;
        for (byte b = 0; b < 30; b++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(3), this.y + MathUtils.randomNonZero(3))).vx = MathUtils.randomNonZero(6);
            particle.vy = -7 + MathUtils.randomNonZero(5);
            particle.phase = MathUtils.randomBelow(4);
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
        this.lifetime = 30;
        this.layer = 2;
        for (byte b = 0; b < 30; b++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(3), this.y + MathUtils.randomNonZero(3))).vx = MathUtils.randomNonZero(6);
            particle.vy = -7 + MathUtils.randomNonZero(5);
            particle.phase = MathUtils.randomBelow(4);
            if (this.variant == 1)
                particle.duration = MathUtils.randomBelow(9);
            particle.frame = MathUtils.randomBelow(3);
            this.particles.add(particle);
        }
    }

    private void layStripes() {
        // Picks one of three sheets at random, each with a 10-tick life.
        this.variant = MathUtils.randomBelow(3);
        if (this.variant == 0) {
            this.sprite = new SpriteSheet(108, 5);
        } else if (this.variant == 1) {
            this.sprite = new SpriteSheet(50, 3);
        } else {
            this.sprite = new SpriteSheet(113, 5);
        }
        this.lifetime = 10;
    }

    private void layRibbons() {
        this.sprite = new SpriteSheet(78, 22, 28);
        // The two ribbons fly in mirror directions: one up at vx i, one down at -i. Mode 1 adds
        // the two swapped ones with longer lives.
        int i = MathUtils.randomSignedRange(1, 4);
        Particle particle1;
        (particle1 = new Particle(this.x, this.y)).vx = i;
        particle1.vy = -3;
        particle1.life = MathUtils.randomRange(7, 12);
        this.particles.add(particle1);
        Particle particle2;
        (particle2 = new Particle(this.x, this.y)).vx = -i;
        particle2.vy = 3;
        particle2.life = MathUtils.randomRange(7, 12);
        this.particles.add(particle2);
        if (this.state == 1) {
            Particle particle;
            (particle = new Particle(this.x, this.y)).vx = -i;
            particle.vy = -3;
            particle.life = MathUtils.randomRange(10, 14);
            this.particles.add(particle);
            Particle particle3;
            (particle3 = new Particle(this.x, this.y)).vx = i;
            particle3.vy = 3;
            particle3.life = MathUtils.randomRange(10, 14);
            this.particles.add(particle3);
        }
    }

    private void layStars2() {
        // Under low detail the effect ends at once, with no particles.
        if (GameState.lowGraphics) {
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
        int count = MathUtils.randomRange(4, 7);
        for (byte i = 0; i < count; i++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(5), this.y + MathUtils.randomNonZero(5))).vx = MathUtils.randomSignedRange(1, 5);
            // Particles rise at 3 to 6 pixels per tick and scatter sideways.
            particle.vy = -7 + MathUtils.randomRange(1, 4);
            particle.life = MathUtils.randomRange(10, 14);
            particle.frame = MathUtils.randomBelow(this.sprite.frameCount);
            this.particles.add(particle);
        }
    }

    private void layBolt() {
        this.lifetime = 15;
        this.sprite = new SpriteSheet(66, 15, 55, 1);
        this.sprite2 = new SpriteSheet(67, 3, 25, 1);
        // The bolt starts 150 pixels above and falls 30 per tick. Its single kind 1 particle
        // carries the same speed.
        this.y -= 150;
        this.speedY = 30;
        Particle particle;
        (particle = new Particle(this.x, this.y)).vy = this.speedY;
        particle.kind = 1;
        particle.frame = 0;
        particle.life = 10;
        this.particles.add(particle);
    }

    private void layRain() {
        this.lifetime = 15;
        this.sprite = new SpriteSheet(66, 15, 55, 1);
        this.sprite2 = new SpriteSheet(67, 3, 25, 1);
        for (byte b = 0; b < 10; b++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(20), this.y - MathUtils.randomBelow(30) + 10)).vy = -2 - MathUtils.randomBelow(4);
            particle.kind = 0;
            particle.frame = MathUtils.randomBelow(this.sprite2.frameCount);
            particle.life = MathUtils.randomRange(12, 20);
            this.particles.add(particle);
        }
    }

    private void layHalo() {
        this.sprite = new SpriteSheet(199, 30, 16);
        this.lifetime = 10;
        for (byte b = 0; b < 4; b++) {
            Particle particle;
            (particle = new Particle()).x = this.x + MathUtils.randomNonZero(10);
            particle.y = this.y + MathUtils.randomNonZero(5);
            // Particles alternate between drifting left and right, around -2 and +2.
            particle.vx = -2 + (b % 2) * 4 + MathUtils.randomNonZero(2);
            particle.vy = -1 + MathUtils.randomNonZero(3);
            particle.frame = MathUtils.randomBelow(2);
            particle.life = MathUtils.randomRange(6, 10);
            this.particles.add(particle);
        }
    }

    private void laySpray() {
        // The scene type from Settings becomes the state.
        this.state = Settings.sceneType;
        this.sprite = new SpriteSheet(179, 54, 25);
        this.sprite2 = new SpriteSheet(121, 32, 32);
        // Its lifetime is fixed at 1000 instead of using lifetime.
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
        int count = MathUtils.randomRange(25, 40);
        for (byte i = 0; i < count; i++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(6), this.y + MathUtils.randomNonZero(6))).life = MathUtils.randomRange(20, 30);
            particle.vx = MathUtils.randomSignedRange(1, 6);
            particle.vy = MathUtils.randomSignedRange(1, 6);
            particle.frame = MathUtils.randomBelow(3);
            this.particles.add(particle);
        }
    }

    private void layBursts() {
        this.lifetime = MathUtils.randomRange(12, 18);
        this.sprite2 = new SpriteSheet(220, 9, 9, 4);
        this.sprite = new SpriteSheet(221, 5, 5, 4);
        int count = MathUtils.randomRange(8, 12);
        for (byte i = 0; i < count; i++) {
            Particle particle;
            (particle = new Particle()).x = this.x + MathUtils.randomNonZero(3);
            particle.y = this.y + MathUtils.randomNonZero(5);
            particle.frame = MathUtils.randomBelow(4);
            particle.kind = MathUtils.randomBelow(3);
            // Particles rise at 1 to 9 pixels per tick and alternate sides.
            particle.vy = MathUtils.randomSignedRange(1, 4) - 5;
            particle.vx = MathUtils.randomBelow(6);
            if (i % 2 == 0) {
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
            this.x = GameCanvas.canvasWidth / 2 - 60;
        } else {
            this.x = GameCanvas.canvasWidth / 2 + 100;
        }
        this.y = 40;
        this.lifetime = MathUtils.randomRange(16, 22);
        this.sprite = new SpriteSheet(139, 10, 10);
        int i = MathUtils.randomRange(5, 9);
        for (byte b = 0; b < i; b++) {
            Particle particle;
            (particle = new Particle()).x = this.x + MathUtils.randomNonZero(5);
            particle.y = this.y + MathUtils.randomNonZero(7);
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

    private void drawDiagonals() {
        // Uses the same screen anchoring as layArcsLeft.
        if (this.state == 0) {
            this.x = GameCanvas.canvasWidth / 2 - 60;
        } else {
            this.x = GameCanvas.canvasWidth / 2 + 100;
        }
        this.y = 40;
        this.sprite = new SpriteSheet(204, 7, 7);
        this.lifetime = 12;
        for (byte b = 0; b < 6; b++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(30), this.y + MathUtils.randomNonZero(10))).life = MathUtils.randomRange(8, 11);
            particle.vy = -MathUtils.randomRange(5, 7);
            this.particles.add(particle);
        }
    }

    /**
     * One offset per frame, because lifetime is set from the table length. Entries 0, 1, 17, 18
     * and 19 stay 0, so the offset rises to 1, holds at 2, then drops back.
     */
    private void loadMotes() {
        this.sprite = new SpriteSheet(210, 63, 75, 44, 52);
        int[] frameOffsets = new int[20];
        frameOffsets[2] = 1;
        frameOffsets[3] = 1;
        frameOffsets[4] = 1;
        frameOffsets[5] = 2;
        frameOffsets[6] = 2;
        frameOffsets[7] = 2;
        frameOffsets[8] = 2;
        frameOffsets[9] = 2;
        frameOffsets[10] = 2;
        frameOffsets[11] = 2;
        frameOffsets[12] = 2;
        frameOffsets[13] = 2;
        frameOffsets[14] = 2;
        frameOffsets[15] = 1;
        frameOffsets[16] = 1;
        this.offsets = frameOffsets;
        this.lifetime = this.offsets.length;
    }

    private void trackOwner() {
        this.sprite = new SpriteSheet(207, 14, 14);
        this.sprite2 = new SpriteSheet(78, 22, 28);
        this.lifetime = 30;
        if (this.target != null) {
            // Mode 0 sits 6 pixels right of the target and other modes 6 left, 14 pixels below its
            // mid-height.
            if (this.state == 0) {
                this.x = this.target.posX + 6;
            } else {
                this.x = this.target.posX - 6;
            }
            this.y = this.target.posY - this.target.height / 2 + 14;
        }
    }

    private void showSparkle() {
        this.sprite = new SpriteSheet(204, 7, 7);
        this.lifetime = 12;
        // Four sparks rise 5 to 7 pixels per tick for 8 to 11 ticks.
        for (byte b = 0; b < 4; b++) {
            Particle particle;
            (particle = new Particle(this.x + MathUtils.randomNonZero(20), this.y + MathUtils.randomNonZero(10))).life = MathUtils.randomRange(8, 11);
            particle.vy = -MathUtils.randomRange(5, 7);
            this.particles.add(particle);
        }
    }

    /**
     * Aims only when there is a target; without one the shot is not aimed.
     */
    private void sparkle() {
        this.speed = 18;
        if (this.target != null)
            aimAt(this.target.posX - this.x, this.target.posY - this.y, null);
        this.sprite = new SpriteSheet(10, 40, 47);
        this.sprite2 = new SpriteSheet(183, 20, 54);
    }

    private void spawnFireball() {
        if (this.target != null) {
            // The shot starts 25 pixels higher and is aimed at the target's mid-height at speed
            // 16.
            this.y -= 25;
            this.speed = 16;
            this.sprite = new SpriteSheet(188, 9, 16);
            Bullet shot = new Bullet();
            this.particles.add(spawnBullet(this.target.posX - this.x, this.target.posY - this.target.height / 2 - (this.y - this.target.offsetY), shot, this.x, this.y, this.target.posX, this.target.posY - this.target.height / 2));
        } else {
            this.finished = true;
        }
    }

    /**
     * Also triggers effect 59 at the same position, facing and owner.
     */
    private void warningDisplay() {
        this.lifetime = 8;
        if (this.typeId == 159) {
            this.sprite = new SpriteSheet(387, 24, 240);
            this.sprite2 = new SpriteSheet(26, 40, 20);
        } else {
            this.sprite = new SpriteSheet(24, 15, 240);
            this.sprite2 = new SpriteSheet(26, 40, 20);
        }
        GameScreen2.spawnEffect((short) 59, 0, this.x, this.y, this.facing, this.owner);
    }

    private void muzzleFlash() {
        this.sprite = new SpriteSheet(283, 22, 28);
        // Type 140 gets the plain sheet, and other types the 5-argument version of the same sheet.
        if (this.typeId == 140) {
            this.sprite2 = new SpriteSheet(78, 22, 28);
        } else {
            this.sprite2 = new SpriteSheet(78, 22, 28, 5);
        }
        Particle particle1;
        // The centre jitters by up to 5 pixels, and the two particles, frames 0 and 1, sit within
        // 3 of it.
        this.x += MathUtils.randomNonZero(5);
        this.y += MathUtils.randomNonZero(5);
        (particle1 = new Particle(this.x + MathUtils.randomNonZero(3), this.y + MathUtils.randomNonZero(3))).frame = 0;
        this.particles.add(particle1);
        Particle particle2;
        (particle2 = new Particle(this.x + MathUtils.randomNonZero(3), this.y + MathUtils.randomNonZero(3))).frame = 1;
        this.particles.add(particle2);
        // lifetime is 8 to 20 ticks.
        this.lifetime = MathUtils.randomRange(8, 20);
    }

    /**
     * Side 2 moves right at 10 per step, every other facing moves left.
     */
    private void layVolley() {
        this.speedX = -10;
        if (this.facing == 2) {
            this.speedX = 10;
        }
        if (this.state == 1) {
            this.sprite = new SpriteSheet(423, 32, 60);
        } else {
            this.sprite = new SpriteSheet(322, 32, 60);
        }
        this.layer = 1;
        this.lifetime = 12;
        if (this.state == 0) {
            for (byte b = 0; b < 3; b++) {
                // Mode 0 makes three particles 15 pixels apart. Each one is staggered 6 pixels
                // further against the direction of travel.
                Particle particle = new Particle(this.x, this.y - 15 + b * 15);
                if (this.facing == 2) {
                    particle.x -= b * 6;
                } else {
                    particle.x += b * 6;
                }
                particle.life = 12;
                this.particles.add(particle);
                int startX = particle.x;
                if (this.facing == 2) {
                    startX += 10;
                } else {
                    startX -= 10;
                }
                // Each particle spawns a type 62 streak from 10 pixels behind it to 12 steps
                // ahead. With speedX 10 that is 120 pixels, which gives the streak lifetime 120/10
                // + 20 = 32, made 33.
                GameScreen2.spawnEffect((short) 62, 0, startX, particle.y - 17, startX + 12 * this.speedX, particle.y - 17, this.facing, this.owner);
            }
            return;
        }
        if (this.state == 1) {
            for (byte b = 0; b < 4; b++) {
                // Mode 1 makes four particles 14 pixels apart, starting 21 above.
                Particle particle = new Particle(this.x, this.y - 21 + b * 14);
                if (this.facing == 2) {
                    particle.x -= b * 6;
                } else {
                    particle.x += b * 6;
                }
                particle.life = 12;
                this.particles.add(particle);
                int startX = particle.x;
                if (this.facing == 2) {
                    startX += 10;
                } else {
                    startX -= 10;
                }
                GameScreen2.spawnEffect((short) 62, 0, startX, particle.y - 17, startX + 12 * this.speedX, particle.y - 17, this.facing, this.owner);
            }
        }
    }

    /**
     * burstCount records how many particles were made: 20, or 10 under low detail. Particle x is
     * an offset relative to the effect, not a world position.
     */
    private void layDebris() {
        this.sprite = new SpriteSheet(307, 4, 5, 6);
        int i = 20;
        if (GameState.lowGraphics) {
            i = 10;
        }
        this.burstCount = i;
        for (byte b = 0; b < i; b++) {
            Particle particle;
            (particle = new Particle()).x = MathUtils.randomNonZero(15);
            particle.y = 10 - MathUtils.randomBelow(40);
            // Each particle gets a kind of 1 to 3 and a cell from 12, and rises 4 per tick.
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
        this.lifetime = 40;
        // position is kept in hundredths of a pixel while flying
        this.x *= 100;
        this.y *= 100;
        // Velocities are in the same hundredths as the position, so a speedY of -650 moves 6.5
        // pixels up per step.
        this.speedX = MathUtils.randomSignedRange(100, 300);
        this.speedY = -MathUtils.randomRange(600, 700);
        this.speed = 50;
    }

    private void launchSmallArc() {
        this.sprite = new SpriteSheet(302, 16, 16);
        this.lifetime = MathUtils.randomRange(10, 16);
        this.x *= 100;
        this.y *= 100;
        // The small arc flies faster sideways and less high than launchArc, for 10 to 16 ticks.
        this.speedX = MathUtils.randomSignedRange(200, 500);
        this.speedY = -MathUtils.randomRange(400, 600);
        this.speed = 50;
    }

    /**
     * Needs the owner set. With a target it turns the owner toward the target and starts 10 pixels
     * out on that facing before aiming.
     */
    private void launchChain() {
        this.sprite = new SpriteSheet(302, 16, 16);
        this.lifetime = 40;
        this.speed = 8;
        // The start height is 6 pixels below the owner's mid-height. The owner's animState is set
        // to 33.
        this.y = this.owner.posY - this.owner.height / 2 + 6;
        // variant is the last decimal digit of state.
        this.variant = this.state % 10;
        this.owner.animState = 33;
        if (this.target != null) {
            if (this.target.posX < this.owner.posX) {
                this.facing = 0;
                this.owner.facing = 0;
                this.x -= 10;
            } else {
                this.facing = 2;
                this.owner.facing = 2;
                this.x += 10;
            }
            aimAt(this.target.posX - this.x, this.target.posY - 10 - this.y, null);
        }
        // This keeps at least one entry, so heights[0] is valid.
        if (this.lifetime <= 0) {
            this.lifetime = 1;
        }
        // step sizes grow by 3 up to the midpoint, then shrink back towards 0
        this.heights = new int[this.lifetime];
        // The lift rises by 3 per tick up to the midpoint and then falls. With lifetime 40 it
        // peaks at 63 at index 20 and ends at 6.
        this.heights[0] = 3;
        int peak = this.lifetime / 2;
        for (int i = 1; i < this.heights.length; i++) {
            if (i <= peak) {
                this.heights[i] = this.heights[i - 1] + 3;
            } else {
                int next;
                if ((next = this.heights[i - 1] - 3) < 0) {
                    next = 0;
                }
                this.heights[i] = next;
            }
        }
    }

    /**
     * The particle's life equals the offsets length, giving one offset entry per step of its
     * travel. Modes 1 and 2 also shrink lifetime to their table length. Modes 3, 4 and the
     * default keep 7, which matches their 7-entry tables.
     */
    private void launchWave() {
        this.sprite = new SpriteSheet(274, 22, 74, 3);
        this.layer = 1;
        this.lifetime = 7;
        Particle particle;
        (particle = new Particle()).x = this.x;
        particle.y = this.y;
        if (this.facing == 0) {
            particle.vx = -6;
        } else {
            particle.vx = 6;
        }
        if (this.state == 1) {
            this.offsets = new int[] { 3, 4, 4, 4, 3 };
            this.lifetime = 5;
        } else if (this.state == 2) {
            this.offsets = new int[] { 3, 4, 4, 3 };
            this.lifetime = 4;
        } else if (this.state == 3) {
            int[] frameOffsets = new int[7];
            frameOffsets[1] = 4;
            frameOffsets[2] = 2;
            frameOffsets[3] = 6;
            frameOffsets[4] = 2;
            frameOffsets[5] = 4;
            this.offsets = frameOffsets;
            if (this.facing == 0) {
                particle.vx = -8;
            } else {
                particle.vx = 8;
            }
        } else if (this.state == 4) {
            this.offsets = new int[] { 3, 10, 5, 11, 5, 10, 3 };
            if (this.facing == 0) {
                particle.vx = -4;
            } else {
                particle.vx = 4;
            }
        } else {
            int[] frameOffsets = new int[7];
            frameOffsets[1] = 1;
            frameOffsets[2] = 2;
            frameOffsets[3] = 2;
            frameOffsets[4] = 2;
            frameOffsets[5] = 1;
            this.offsets = frameOffsets;
        }
        particle.life = this.offsets.length;
        this.particles.add(particle);
    }

    private void layRingBurst() {
        this.lifetime = 25;
        this.speed = 5;
        // 16 particles spread evenly around a full circle, positions in thousandths
        for (byte b = 0; b < 16; b++) {
            Particle particle;
            (particle = new Particle()).x = this.x * 1000;
            particle.y = this.y * 1000;
            // The horizontal speed is doubled, so the ring spreads twice as wide as it is tall.
            // The angles step by 22 degrees with truncation: 0, 22, 45, 67 and so on.
            particle.vx = 2 * MathUtils.cos(b * 225 / 10) * this.speed;
            particle.vy = 1 * MathUtils.sin(b * 225 / 10) * this.speed;
            particle.phase = 0;
            this.particles.add(particle);
        }
    }

    public static void clears() {
        // Releases the shared palette. cinitclone must run before spawnShards is used again.
        palette = null;
    }

    /** A line shard: two endpoints in thousandths of a pixel moving by (dx, dy) each tick. */
    private static final class Beam {
        int x1;
        int y1;
        int x2;
        int y2;
        int dx;
        int dy;
        boolean thick;
        int shade;
        int spriteIndex;

        /**
         * Stores both endpoints and the velocity. thick makes draw add a second line one pixel to
         * the right.
         */
        void launch(int x1, int y1, int x2, int y2, int dx, int dy, boolean thick) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.dx = dx;
            this.dy = dy;
            this.thick = thick;
        }

        void update() {
            // Both ends move by the same step, so the shard keeps its length and slides along its
            // heading.
            x1 += dx;
            y1 += dy;
            x2 += dx;
            y2 += dy;
            // spriteIndex counts updates and serves as the cell index for draw type 85.
            spriteIndex++;
        }
    }
}
