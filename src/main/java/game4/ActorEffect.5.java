/*
 * Runs a per-kind script for one scripted effect, chosen by a switch on kind. The shared tick
 * counter is raised first, and most kinds end by calling finish() once tick reaches duration.
 * Several kinds also wait until their own list of child particles or projectiles has emptied.
 * Children live in actors and are created, stepped, aged and removed within the same frame.
 * Follow-up effects are started through GameScreen.spawn, GameScreen.spawnFor or
 * LoginScreen.addEffect. The fields mode, target, startTime and stage tune per-kind variants and
 * lifetimes, and about twenty kinds pass the whole frame to a helper method.
 */
package game4;

// Scripted actor effect. update() advances it by one frame: it moves the effect, spawns and ages its
// particles and projectiles, and finishes the effect once its time runs out.
public final class ActorEffect extends Actor2 {
    /**
     * Variant selector read by several kinds. In 6, the value 3 turns on a trail; in 39 it picks
     * the follow-up kind; in 73/74 it picks a direction; in 75/78 it sets the spawn count. It is
     * also read by 102 (side), 113 (ring size) and 127, where its ones and tens digits are tested
     * separately.
     */
    private byte mode = 0;
    /**
     * Child objects owned by this effect. Kinds 7, 96 and 126 store Projectile2 items here and
     * every other kind stores Particle2 items, so each case's cast depends on the kind that filled
     * the list.
     */
    private ObjectList actors = new ObjectList();
    /**
     * Used only by kind 161, where it moves both the end of the jitter phase and the burst tick
     * earlier by this many frames.
     */
    private int burstLead = 0;
    /**
     * Extra frames, used by kind 161, between the end of jittering and the particle burst.
     */
    private int burstDelay;
    /**
     * Actor that some kinds follow, pull or hit. Most cases test it for null, but kinds 49, 70 and
     * 162 read it directly, so those kinds need it set before their first update.
     */
    private Actor target;
    /**
     * Kind 88 indexes this table by tick, so it needs at least duration + 1 entries. Kind 119 uses
     * its length as the lifetime of each particle.
     */
    private int[] stepTable;
    private int[][] patternTable;
    /**
     * Reference value for GameState.time. Kinds 96, 130, 131, 150, 152 and 156 measure their
     * lifetime from it instead of from tick.
     */
    private long startTime;
    /**
     * Time limit compared with GameState.time - startTime. The scale differs by kind: raw units
     * for 96, whole thousands for 130, 131, 150 and 152, and hundreds for 156.
     */
    private int stage;
    /**
     * Frame indices that kind 166 plays in order through lastTick, its own counter, which is
     * separate from tick.
     */
    private int[] frameSequence;
    private int lastTick;
    private static int[][] sharedPatterns;

    /**
     * Nothing follows the switch, so return and break inside a case have the same effect. A case
     * that calls finish() without returning still runs the rest of its own branch for that frame.
     */
    public final void update() {
        // Raised before any check, so the first call sees tick 1. Tests such as tick == 1 mean the
        // first frame, and with duration 10 the check tick >= duration ends the effect on the
        // tenth call.
        this.tick++;
        switch (kind) {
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
                // Purely timed kinds: nothing moves, and the effect lasts exactly duration
                // updates. With duration 0 or 1 it ends on the very first call, because tick is
                // already 1 here.
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 6:
                // In mode 3 the effect leaves a trail. Each trail particle counts its own age and
                // is dropped once it has shown every frame of trailSprite.
                if (mode == 3) {
                    for (int i = 0; i < actors.size(); i++) {
                        Particle2 particle = (Particle2) actors.get(i);
                        particle.age++;
                        if (particle.age >= trailSprite.frameCount) {
                            actors.removeAt(i);
                        }
                    }
                    // A trail particle is added every third tick while the effect is still within
                    // duration and the game is not paused. On paused frames existing particles
                    // keep ageing but none are added.
                    if (this.tick < duration && this.tick % 3 == 0 && !GameState.paused) {
                        Particle2 particle = new Particle2(this.x, this.y);
                        actors.add(particle);
                    }
                }
                // Ballistic motion: position moves first and velocity changes afterwards, so accel
                // acts from the next frame. For example, velY -6 with accel 2 moves y by -6, -4,
                // -2, 0, then +2.
                this.x += velX;
                this.y += super.velY;
                super.velY += accel;
                // In mode 3 the effect outlives duration until the last trail particle has aged
                // out, so the trail never vanishes all at once.
                if (this.tick >= duration && (mode != 3 || actors.size() == 0)) {
                    if (kind == 128) {
                        GameScreen.spawn((short) 92, 0, this.x / 100, this.y / 100, facing, owner);
                    }
                    finish();
                    return;
                }
                break;
            case 7:
                // An expired shot is removed, then the index steps back so the shot that slid into
                // slot i is still stepped this frame. Each expiry starts effect kind 1 at that
                // shot's effectX/effectY.
                for (int i = 0; i < actors.size(); i++) {
                    Projectile2 shot = (Projectile2) actors.get(i);
                    shot.step();
                    if (shot.age >= shot.duration) {
                        actors.remove(shot);
                        LoginScreen.addEffect((short) 1, 0, shot.effectX, shot.effectY, facing, owner);
                        i--;
                    }
                }
                // Fires four shots, three frames apart, at ticks 10, 13, 16 and 19.
                if (this.tick == 10 || this.tick == 13 || this.tick == 16 || this.tick == 19) {
                    // Before aiming, the aim point is set 140 units to the left when
                    // player.dirSign is 0 and 140 to the right otherwise, at the effect's own
                    // height. dx and dy are read after updateAim(), so they use whatever targetX
                    // and targetY hold once that call returns.
                    targetX = this.x + (player.dirSign == 0 ? -140 : 140);
                    this.targetY = this.y;
                    updateAim();
                    int dx = targetX - this.x;
                    int dy = this.targetY - this.y;
                    int angle = MathUtil.atan2(dx, dy);
                    Projectile2 shot = aimProjectile(dx, dy, new Projectile2());
                    // The shot's kind comes from the direction of its aim angle, so its drawing
                    // matches where it travels.
                    shot.kind = directionFrame(angle);
                    actors.add(shot);
                    LoginScreen.addEffect((short) 3, 0, this.x, this.y, facing, owner);
                }
                // The effect stays alive after its last volley until every shot has expired, so no
                // shot is cut off mid-flight.
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 11:
                // Kinds handed to a helper do all their per-frame work there. update() adds only
                // the tick increment that runs before the switch.
                updateSurfaceEmerge();
                return;
            case 13:
                updateCornerLaunch();
                return;
            case 14:
            case 18:
                // Moves vertically only; velY is never changed here, so the drift is linear until
                // duration.
                this.y += super.velY;
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 15:
                // Places three kind-16 effects ahead of the facing side: x+20 at tick 5, x+30 at
                // tick 10 and x+20 at tick 15, mirrored to negative offsets when facing is 0. With
                // height 40, the first and third sit 25 above posY and the second sits 15 above.
                // The first reads owner.posY and the other two read player.posY.
                if (this.tick == 5) {
                    int offset = 20;
                    if (facing == 0) {
                        offset = -20;
                    }
                    LoginScreen.addEffect((short) 16, 1, this.x + offset, owner.posY - player.height / 2 - 10 + 5, facing, owner);
                }
                if (this.tick == 10) {
                    int offset = 30;
                    if (facing == 0) {
                        offset = -30;
                    }
                    LoginScreen.addEffect((short) 16, 2, this.x + offset, player.posY - player.height / 2 + 5, facing, owner);
                }
                if (this.tick == 15) {
                    int offset = 20;
                    if (facing == 0) {
                        offset = -20;
                    }
                    LoginScreen.addEffect((short) 16, 1, this.x + offset, player.posY - player.height / 2 - 10 + 5, facing, owner);
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 16:
            case 72:
                // Moves horizontally only, at a constant velX, until duration.
                this.x += velX;
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 17:
                // Lingers six frames past duration before finishing.
                if (this.tick >= duration + 6) {
                    finish();
                    return;
                }
                break;
            case 21:
            case 105:
                updateHomingBurst();
                return;
            case 22:
                updateBellToss();
                return;
            case 23:
                updateUpriseWave();
                return;
            case 24:
                updateLoopAnim();
                return;
            case 25:
                updateBossVortex();
                return;
            case 27:
                updateStoneSkill();
                return;
            case 28:
                // Drifts vertically each frame. The follow step below can overwrite the drift in
                // the same frame.
                this.y += super.velY;
                if (this.tick >= duration) {
                    // This finish() does not return, so on the final frame the spawn and follow
                    // steps below still run.
                    finish();
                }
                // Starts kind-50 effects at ticks 3, 9 and 15, each offset sideways by a random
                // nonzero amount.
                if (this.tick % 6 == 3 && this.tick < 16) {
                    GameScreen.spawn((short) 50, 0, this.x + MathUtil.nextNonZero(20), this.y, facing, owner);
                }
                // While the target exists and is not in state 4, the effect is pinned to the
                // target's vertical middle, which replaces the drift applied above.
                if (target != null && target.state != 4) {
                    this.x = target.posX;
                    this.y = target.posY - target.height / 2;
                    return;
                }
                break;
            case 29:
                updateAimedVolley();
                return;
            case 30:
            case 144:
            case 145:
                updateBossAura();
                return;
            case 31:
                this.y += super.velY;
                // At tick 6 a single flag-1 particle is made at the centre with lifetime 10. The
                // step loop copies the effect's velY into it, so when tick 8 sets velY to -25 this
                // particle rises together with the effect.
                if (this.tick == 6) {
                    Particle2 particle = new Particle2(this.x, this.y);
                    particle.velY = 0;
                    particle.flag = 1;
                    particle.frame = 0;
                    particle.lifetime = 10;
                    actors.add(particle);
                }
                if (this.tick == 8) {
                    super.velY = -25;
                }
                // Every particle is stepped, and the flagged one is kept in step with the effect's
                // vertical speed. Particles past their lifetime are removed and the index steps
                // back so none is skipped.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.flag == 1) {
                        particle.velY = super.velY;
                    }
                    if (particle.age >= particle.lifetime) {
                        actors.remove(particle);
                        i--;
                    }
                }
                // Adds bursts of four particles at ticks 2, 5 and 8, spread sideways around the
                // effect. Each one rises at -2 minus a random amount, uses a random sprite variant
                // and takes a lifetime from randomRange(12, 20).
                if (this.tick < 10 && this.tick % 3 == 2) {
                    for (int i = 0; i < 4; i++) {
                        Particle2 particle = new Particle2(this.x + MathUtil.nextNonZero(20), this.y - MathUtil.nextInt(30) + 10);
                        particle.velY = -2 - MathUtil.nextInt(4);
                        particle.flag = 0;
                        particle.frame = MathUtil.nextInt(sprite.variantCount);
                        particle.lifetime = MathUtil.randomRange(12, 20);
                        actors.add(particle);
                    }
                }
                // Waits for every particle to expire after duration, so the bursts finish their
                // rise.
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 32:
                // Follows the target only from tick 6 on. Tick 5 also zeroes velY, so the effect's
                // own vertical motion matters only in its first frames.
                if (target != null && this.tick > 5) {
                    this.x = target.posX;
                    this.y = target.posY;
                }
                // Spawns groups of four particles at ticks 1, 2, 5, 8, 11 and so on, while still
                // within duration. They start well above the effect, from an offset of -72 plus a
                // random amount, and fall with a positive velY.
                if (this.tick < duration && (this.tick % 3 == 2 || this.tick < 3)) {
                    for (int i = 0; i < 4; i++) {
                        Particle2 particle = new Particle2(this.x + MathUtil.nextNonZero(20), this.y + MathUtil.nextInt(30) - 72);
                        particle.velY = 2 + MathUtil.nextInt(4);
                        particle.flag = 0;
                        particle.frame = MathUtil.nextInt(sprite.variantCount);
                        particle.lifetime = MathUtil.randomRange(12, 20);
                        actors.add(particle);
                    }
                }
                if (this.tick == 5) {
                    super.velY = 0;
                }
                this.y += super.velY;
                // Same step-and-expire loop as in kind 31. No particle is created with flag 1
                // here, so the copy of velY applies only if flag was set elsewhere.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.flag == 1) {
                        particle.velY = super.velY;
                    }
                    if (particle.age >= particle.lifetime) {
                        actors.remove(particle);
                        i--;
                    }
                }
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 33:
                // Every five ticks, starts effect kind 25 28 units ahead of the owner on the
                // facing side. The height is posY - offsetY - 2 * (height / 3) + 10; with height
                // 45 that is 20 above posY, before offsetY is subtracted.
                if (this.tick % 5 == 0) {
                    int offsetX = 28;
                    if (facing == 0) {
                        offsetX = -28;
                    }
                    int offsetY = 0;
                    LoginScreen.addEffect((short) 25, 2, owner.posX + offsetX, owner.posY - owner.offsetY - (owner.height / 3 << 1) + 10, facing, owner);
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 35:
                // This branch adds no particles itself; it only waits until duration has passed
                // and actors is empty.
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 36:
                // Moves on every frame up to and including tick == duration, then finishes one
                // frame later.
                if (this.tick <= duration) {
                    this.x += velX;
                    this.y += super.velY;
                }
                if (this.tick > duration) {
                    finish();
                    return;
                }
                break;
            case 37:
                updateBulletRing();
                return;
            case 38:
            case 138:
                updateBossSpread();
                return;
            case 39:
                // Hovers 20 units above the target's head for as long as a target is set.
                if (target != null) {
                    this.x = target.posX;
                    this.y = target.posY - target.height - 20;
                }
                // After duration it hands over to a follow-up effect. Mode 3 starts kind 175 and
                // any other mode starts kind 40 with mode as its variant, both tied to the
                // target's team and label. A kind-108 variant-8 effect also starts at the target's
                // middle. Without a target, the follow-up starts at the effect's last position
                // instead.
                if (this.tick > duration) {
                    finish();
                    if (target != null) {
                        if (mode != 3) {
                            GameScreen.spawnFor((short) 40, mode, target.posX, target.posY - target.height - 20, target.team, target.label, mode, owner);
                        } else {
                            GameScreen.spawnFor((short) 175, 0, target.posX, target.posY - target.height - 20, target.team, target.label, mode, owner);
                        }
                        GameScreen.spawn((short) 108, 8, target.posX, target.posY - target.height / 2, (byte) 0, owner);
                        return;
                    }
                    if (mode != 3) {
                        GameScreen.spawn((short) 40, mode, this.x, this.y, facing, owner);
                        return;
                    }
                    GameScreen.spawn((short) 175, 0, this.x, this.y, facing, owner);
                    return;
                }
                break;
            case 40:
                {
                    // Tracks the target 20 units above its head and, on tick 4, starts kind 38 at
                    // the target's middle.
                    if (target != null) {
                        this.x = target.posX;
                        this.y = target.posY - target.height - 20;
                        if (this.tick == 4) {
                            GameScreen.spawn((short) 38, 0, target.posX, target.posY - target.height / 2, facing, owner);
                        }
                    }
                    int terrainType;
                    // On tick 4, when not paused, the terrain 85 units below is checked. Types 0
                    // and 2 let three effects start 75 below: kind 63 at x-10 and x+10 and kind
                    // 110 at x. The terrain lookup is evaluated only after the tick and pause
                    // tests pass.
                    if (this.tick == 4 && !GameState.paused && ((terrainType = GameState.terrain.typeAt(this.x, this.y + 85)) == 0 || terrainType == 2)) {
                        GameScreen.spawn((short) 63, 0, this.x - 10, this.y + 75, facing, owner);
                        GameScreen.spawn((short) 110, 0, this.x, this.y + 75, facing, owner);
                        GameScreen.spawn((short) 63, 0, this.x + 10, this.y + 75, facing, owner);
                    }
                    if (this.tick > duration) {
                        finish();
                        return;
                    }
                    break;
                }
            case 41:
                // In mode 1 it snaps to the target on the first frame and starts a kind-39 effect
                // there, tied to the target's team and label with variant 0.
                if (mode == 1 && this.tick == 1 && target != null) {
                    this.x = target.posX;
                    this.y = target.posY - target.height - 20;
                    GameScreen.spawnFor((short) 39, 0, target.posX, target.posY - target.height - 20, target.team, target.label, (byte) 0, owner);
                }
                if (this.tick > duration) {
                    finish();
                    return;
                }
                break;
            case 44:
                // Every fourth tick, starts effect kind 35 25 units ahead of the player. It uses
                // the same two-thirds-height placement as kind 33, measured from the player
                // instead of the owner.
                if (this.tick % 4 == 0) {
                    int offset = 25;
                    if (facing == 0) {
                        offset = -25;
                    }
                    LoginScreen.addEffect((short) 35, 0, player.posX + offset, player.posY - player.offsetY - (player.height / 3 << 1) + 10, facing, owner);
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 47:
                // Ends as soon as no particles remain, whatever tick is. An effect of this kind
                // created with an empty list ends on its first update.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.age >= particle.lifetime) {
                        actors.remove(particle);
                        i--;
                    }
                }
                if (actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 48:
            case 50:
            case 120:
                // Gravity of one unit per frame is added after each step. Particles are never
                // removed here; they all vanish together when the effect finishes at duration.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    particle.velY++;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 49:
                // Moves in a straight line. On the duration frame it starts kind 50 at the
                // target's middle and calls hitTarget(2, target) before finishing.
                this.x += velX;
                this.y += super.velY;
                if (this.tick >= duration) {
                    GameScreen.spawn((short) 50, 0, target.posX, target.posY - target.height / 2, facing, owner);
                    hitTarget(2, target);
                    finish();
                    return;
                }
                break;
            case 51:
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 54:
                updateCeilCrack();
                return;
            case 55:
                // Follows the target's feet position exactly, then times out at duration.
                if (target != null) {
                    this.x = target.posX;
                    this.y = target.posY;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 56:
                // Only on tick 3, it pulls a live target onto the effect's position. lastX and
                // lastY are set to the same point, so the target's current and previous positions
                // agree.
                if (this.tick == 3 && target != null && target.state != 4) {
                    target.posX = this.x;
                    target.posY = this.y;
                    target.lastX = this.x;
                    target.lastY = this.y;
                }
                // The target's sticky flag is cleared when the effect ends, if there is a target.
                if (this.tick >= duration) {
                    if (target != null) {
                        target.sticky = false;
                    }
                    finish();
                    return;
                }
                break;
            case 59:
                updateDebris();
                return;
            case 60:
            case 107:
                // Particles are stepped but never removed, so they last until the effect finishes
                // at duration.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 62:
                // Leaves a particle on each odd tick up to duration - 20: frame 0 on tick 1, frame
                // 2 on tick duration - 20 and frame 1 in between. With duration 31, tick 11 gets
                // frame 2. With duration 30 the last one is tick 9 with frame 1, so no frame-2
                // particle appears.
                if (this.tick <= duration - 20 && this.tick % 2 == 1) {
                    Particle2 particle = new Particle2(this.x, this.y);
                    if (this.tick == 1) {
                        particle.frame = 0;
                    } else if (this.tick == duration - 20) {
                        particle.frame = 2;
                    } else {
                        particle.frame = 1;
                    }
                    actors.add(particle);
                }
                this.x += velX;
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 69:
            case 83:
                // Lifetime here is wall time since spawnTime compared with timeout, not ticks.
                // Because finish() does not return, particles still bob on the finishing frame.
                if (GameState.time - spawnTime >= timeout) {
                    finish();
                }
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    // Each particle bounces between y 0 and y -30. Its direction flips before it
                    // moves, so with velY 3 it climbs to 0, and with velY -3 it drops to about
                    // -30, then turns.
                    if (particle.velY > 0 && particle.y >= 0 || particle.velY < 0 && particle.y <= -30) {
                        particle.velY = -particle.velY;
                    }
                    particle.y += particle.velY;
                }
                return;
            case 70:
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    if (particle.velY > 0 && particle.y >= 0 || particle.velY < 0 && particle.y <= -30) {
                        particle.velY = -particle.velY;
                    }
                    particle.y += particle.velY;
                }
                // On tick 30 the target is moved onto targetX/targetY. This reads target directly,
                // so the kind needs one.
                if (this.tick == 30) {
                    target.posX = targetX;
                    target.posY = this.targetY;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 73:
            case 74:
                // mode picks which end coordinates move by accel each frame. Mode 3 raises x and
                // targetY, 1 lowers them, 0 lowers targetX and raises y, 2 does the reverse of 0,
                // and 4 raises both targetX and y. Any other mode leaves the effect still.
                if (mode == 3) {
                    this.x += accel;
                    this.targetY += accel;
                } else if (mode == 0) {
                    targetX -= accel;
                    this.y += accel;
                } else if (mode == 1) {
                    this.x -= accel;
                    this.targetY -= accel;
                } else if (mode == 2) {
                    targetX += accel;
                    this.y -= accel;
                } else if (mode == 4) {
                    targetX += accel;
                    this.y += accel;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 75:
            case 78:
                // Holds still for the first ten frames, then moves at velX/velY.
                if (this.tick > 10) {
                    this.x += velX;
                    this.y += super.velY;
                }
                // Particles are spawned until duration + 10 unless mode is 1. Mode 0 adds one per
                // frame, and other modes add a count from randomRange(1, 4). Each particle gets a
                // small random sideways drift and a lifetime of 8 plus a random amount.
                if (mode != 1 && this.tick < duration + 10) {
                    int count = MathUtil.randomRange(1, 4);
                    if (mode == 0) {
                        count = 1;
                    }
                    for (int i = 0; i < count; i++) {
                        Particle2 particle = new Particle2(this.x + MathUtil.nextNonZero(4), this.y + MathUtil.nextNonZero(4));
                        particle.frame = MathUtil.nextInt(3);
                        particle.velY = -1 + MathUtil.nextInt(3);
                        particle.velX = MathUtil.nextNonZero(2);
                        particle.lifetime = 8 + MathUtil.nextInt(4);
                        actors.add(particle);
                    }
                }
                // Each particle gains one unit of downward speed per frame after stepping, so it
                // arcs.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    particle.velY++;
                    if (particle.age >= particle.lifetime) {
                        actors.remove(particle);
                        i--;
                    }
                }
                // Ends ten frames after duration once no particles remain, matching the spawn
                // cutoff above.
                if (this.tick >= duration + 10 && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 76:
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.age >= particle.lifetime) {
                        actors.remove(particle);
                        i--;
                    }
                }
                if (actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 79:
                this.y += super.velY;
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 84:
                // After a particle passes its lifetime it plays a short tail: frame 2 two frames
                // later, frame 3 at four, and removal at six frames past lifetime.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.age > particle.lifetime) {
                        if (particle.age - particle.lifetime == 2) {
                            particle.frame = 2;
                        }
                        if (particle.age - particle.lifetime == 4) {
                            particle.frame = 3;
                        }
                        if (particle.age - particle.lifetime == 6) {
                            actors.remove(particle);
                            i--;
                        }
                    }
                }
                if (actors.size() == 0 && this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 85:
                updateSawThrow();
                return;
            case 87:
            case 128:
                // Ballistic like kind 6. For kind 128 the coordinates are in hundredths, so they
                // are divided by 100 before kind 92 starts at that point.
                this.x += velX;
                this.y += super.velY;
                super.velY += accel;
                if (this.tick >= duration) {
                    if (kind == 128) {
                        GameScreen.spawn((short) 92, 0, this.x / 100, this.y / 100, facing, owner);
                    }
                    finish();
                    return;
                }
                break;
            case 88:
                this.y += super.velY;
                // While the effect is not moving vertically, it starts falling at speed 3 on the
                // first tick whose stepTable entry is 4. Once velY is nonzero, later entries are
                // ignored.
                if (super.velY == 0 && stepTable[this.tick] == 4) {
                    super.velY = 3;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 93:
                // Particles fall with gravity and expire. The effect finishes once the list is
                // empty and tick is positive, without waiting for duration.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    particle.velY++;
                    if (particle.age >= particle.lifetime) {
                        actors.remove(particle);
                        i--;
                    }
                }
                if (this.tick > 0 && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 95:
                // Particles rise and snap back to their starting height once they are more than 60
                // above it, so they cycle. This branch never calls finish().
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.y < particle.startY - 60) {
                        particle.y = particle.startY;
                    }
                }
                return;
            case 96:
                // Each shot flies on its own velocity for its own duration frames. After that it
                // is parked at the target's middle. If there is no target, or the target is in
                // state 4 or removed, all shots are dropped and the effect finishes.
                for (int i = 0; i < actors.size(); i++) {
                    Projectile2 shot = (Projectile2) actors.get(i);
                    shot.age++;
                    if (shot.age < shot.duration) {
                        shot.x += shot.velX;
                        shot.y += shot.velY;
                    } else {
                        if (target != null) {
                            shot.velX = 0;
                            shot.velY = 0;
                            shot.x = target.posX;
                            shot.y = target.posY - target.height / 2;
                        }
                        if (target == null || target.state == 4 || target.isRemoved()) {
                            actors.clear();
                            finish();
                        }
                    }
                }
                // Once the raw elapsed time reaches stage, each remaining shot starts three kind-4
                // effects at offsets (-20, -20), (0, 0) and (20, -20), because y alternates with n
                // % 2. The list is then cleared.
                if (GameState.time - startTime >= stage) {
                    for (int i = 0; i < actors.size(); i++) {
                        Projectile2 shot = (Projectile2) actors.get(i);
                        for (int n = 0; n < 3; n++) {
                            GameScreen.spawn((short) 4, 0, shot.x - 20 + n * 20, shot.y - 20 + n % 2 * 20, facing, owner);
                        }
                    }
                    actors.clear();
                    finish();
                    return;
                }
                break;
            case 97:
                // Moves every frame. On tick == duration it starts kind 35 at the target's middle,
                // then lingers five more frames.
                this.x += velX;
                this.y += super.velY;
                if (this.tick == duration && target != null) {
                    GameScreen.spawn((short) 35, 0, target.posX, target.posY - target.height / 2, facing, owner);
                }
                if (this.tick >= duration + 5) {
                    finish();
                    return;
                }
                break;
            case 98:
            case 99:
                // One particle every third tick, scattered around the effect, until five frames
                // before duration.
                if (this.tick % 3 == 0 && this.tick <= duration - 5) {
                    Particle2 particle = new Particle2(this.x + MathUtil.nextNonZero(30), this.y + MathUtil.nextNonZero(10));
                    actors.add(particle);
                }
                // This check runs before the particles age, so finish() comes on the frame after
                // the last particle was removed. The branch then returns with the ageing already
                // done.
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                }
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.age++;
                    // Each particle is shown for exactly five updates and ignores its lifetime
                    // field.
                    if (particle.age >= 5) {
                        actors.remove(particle);
                        i--;
                    }
                }
                return;
            case 101:
            case 104:
                // Two bursts, at ticks 3 and 6. Each burst adds a count from randomRange(4, 7) of
                // particles thrown upward, with lifetimes from randomRange(8, 11).
                if (this.tick == 3 || this.tick == 6) {
                    int count = MathUtil.randomRange(4, 7);
                    for (int i = 0; i < count; i++) {
                        Particle2 particle = new Particle2(this.x + MathUtil.nextNonZero(20), this.y + MathUtil.nextNonZero(10));
                        particle.lifetime = MathUtil.randomRange(8, 11);
                        particle.velY = -MathUtil.randomRange(5, 7);
                        actors.add(particle);
                    }
                }
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    // Removal waits until age exceeds lifetime, one frame later than the kinds
                    // that use >=.
                    if (particle.age > particle.lifetime) {
                        actors.remove(particle);
                        i--;
                    }
                }
                if (actors.size() == 0 && this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 102:
                // Sits 14 units below the target's vertical middle, shifted 6 to the right in mode
                // 0 and 6 to the left in any other mode.
                if (target != null) {
                    if (mode == 0) {
                        this.x = target.posX + 6;
                    } else {
                        this.x = target.posX - 6;
                    }
                    this.y = target.posY - target.height / 2 + 14;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 103:
                // At tick 15 hitState becomes -1 and stays there for the rest of the effect.
                if (this.tick == 15) {
                    hitState = -1;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 106:
                // Every frame, a target found in state 4 is put back into state 2 with action 10.
                if (target != null && target.state == 4) {
                    target.state = 2;
                    target.action = 10;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 108:
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    // Gravity is added only when the particle's age is even before stepping, so it
                    // builds at half rate.
                    if (particle.age % 2 == 0) {
                        particle.velY++;
                    }
                    particle.step();
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 110:
            case 115:
                updateSweepRing();
                return;
            case 111:
                // Follows the target. Particle coordinates are relative to the effect: they start
                // near 0 and are dropped once they rise above -210.
                if (target != null) {
                    this.x = target.posX;
                    this.y = target.posY;
                }
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.y < -210) {
                        actors.removeAt(i);
                        i--;
                    }
                }
                // On each odd tick, three particles start with a random upward speed from
                // randomRange(12, 20) and a random sprite variant.
                if (this.tick % 2 == 1) {
                    for (int i = 0; i < 3; i++) {
                        Particle2 particle = new Particle2(MathUtil.nextNonZero(20), -5 + MathUtil.nextInt(10));
                        particle.velY = -MathUtil.randomRange(12, 20);
                        particle.frame = MathUtil.nextInt(sprite.variantCount);
                        actors.add(particle);
                    }
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 112:
                // counter counts up over the last six frames. With duration 20, ticks 14, 16, 18
                // and 20 give 0, 1, 2 and 3, and odd ticks repeat the previous value because of
                // integer division.
                if (this.tick >= duration - 6) {
                    counter = 3 - (duration - this.tick) / 2;
                } else {
                    counter = 0;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 113:
                // Starts kind 63 variant 3 once, on the first frame.
                if (this.tick == 1) {
                    GameScreen.spawn((short) 63, 3, this.x, this.y, facing, owner);
                }
                // Adds a ring on each tick from 1 to 7. Mode 0 gives 4 points 90 degrees apart,
                // mode 1 gives 5 points 72 apart with the first highlighted, and mode 2 gives 8
                // points 45 apart with every even one highlighted. The ring start angle is random
                // within one arc.
                if (this.tick < 8) {
                    int start = 0;
                    int count = 4;
                    int highlighted = -1;
                    if (mode == 1) {
                        count = 5;
                        highlighted = 0;
                    } else if (mode == 2) {
                        count = 8;
                    }
                    int arc = 360 / count;
                    int baseAngle = MathUtil.nextInt(arc);
                    // positions are kept in thousandths of a pixel
                    for (int n = 0; n < count; n++) {
                        Particle2 particle = new Particle2();
                        // The radius grows with tick times accel, and the vertical radius uses
                        // accel - 4, so the ring is flatter than it is wide. Each new ring is also
                        // turned a further 5 per tick.
                        particle.x = this.x * 1000 + MathUtil.cos(MathUtil.normalizeAngle(baseAngle + arc * n) + this.tick * 5) * this.tick * accel;
                        particle.y = this.y * 1000 + MathUtil.sin(MathUtil.normalizeAngle(baseAngle + arc * n) + this.tick * 5) * this.tick * (accel - 4);
                        int currentTick = this.tick;
                        particle.flag = 0;
                        particle.style = 1;
                        if (mode == 2) {
                            if (n % 2 == 0) {
                                particle.frame = 1;
                            }
                        } else if (highlighted == n) {
                            particle.frame = 1;
                        }
                        actors.add(particle);
                    }
                }
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.age++;
                    // On a particle's first aged frame, ground type 0 or 2 starts kind 66, with
                    // variant 0 for highlighted particles and 1 otherwise. Any other ground type
                    // marks the particle dead. Separately, a random check may also start kind 110.
                    if (particle.age == 1) {
                        if (particle.flag == 0) {
                            int terrainType;
                            if ((terrainType = GameState.terrain.typeAt(particle.x / 1000, particle.y / 1000)) != 0 && terrainType != 2) {
                                particle.dead = true;
                            } else {
                                GameScreen.spawn((short) 66, particle.frame == 1 ? 0 : 1, particle.x / 1000, particle.y / 1000, facing, owner);
                            }
                        }
                        if (MathUtil.nextInt(6) == 0) {
                            GameScreen.spawn((short) 110, particle.frame == 1 ? 0 : 1, particle.x / 1000, particle.y / 1000, facing, owner);
                        }
                    }
                    // Each sprite frame lasts three updates. With frameCount 4 a particle is
                    // removed when its age reaches 12, and dead particles are removed at once.
                    if (particle.age / 3 >= sprite.frameCount || particle.dead) {
                        actors.remove(particle);
                        i--;
                    }
                }
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 114:
                // Moves horizontally only, then times out at duration.
                this.x += velX;
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 116:
                // Two particle streams feed this list. Every fifth tick (tick % 5 == 1) may add a
                // long-lived particle, depending on a random check. Every fourth tick (tick % 4 ==
                // 1) always adds a short-lived one.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.age >= particle.lifetime) {
                        actors.remove(particle);
                        i--;
                    }
                }
                if (this.tick % 5 == 1 && this.tick < duration && MathUtil.nextInt(2) == 0) {
                    Particle2 particle = new Particle2();
                    particle.x = this.x + MathUtil.nextNonZero(10);
                    particle.y = this.y + MathUtil.nextInt(20);
                    particle.velX = MathUtil.nextNonZero(3);
                    particle.velY = -MathUtil.randomRange(3, 7);
                    particle.lifetime = MathUtil.randomRange(12, 18);
                    actors.add(particle);
                }
                if (this.tick % 4 == 1 && this.tick < duration) {
                    Particle2 particle = new Particle2();
                    particle.x = this.x + MathUtil.nextNonZero(15);
                    particle.y = this.y + MathUtil.nextInt(20);
                    particle.velX = MathUtil.nextNonZero(3);
                    particle.velY = -MathUtil.randomRange(3, 7);
                    particle.lifetime = MathUtil.randomRange(4, 7);
                    actors.add(particle);
                }
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 117:
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 119:
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.age >= particle.lifetime) {
                        actors.removeAt(i);
                        i--;
                    }
                }
                // Every third tick a particle leaves the effect's centre moving 6 units toward the
                // facing side, with a lifetime equal to stepTable's length.
                if (this.tick % 3 == 0 && this.tick < duration) {
                    Particle2 particle = new Particle2();
                    particle.x = this.x;
                    particle.y = this.y;
                    if (facing == 0) {
                        particle.velX = -6;
                    } else {
                        particle.velX = 6;
                    }
                    particle.lifetime = stepTable.length;
                    actors.add(particle);
                }
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 126:
                // Kind 126 runs in phases. Phase 0 is a ballistic rise in hundredths of a unit,
                // phase 1 is an 8-frame hold, phase 2 is a beam projectile from the owner, and
                // phase 3 is a final upward shot. Expired shots are removed here with the index
                // stepped back.
                for (int i = 0; i < actors.size(); i++) {
                    Projectile2 shot = (Projectile2) actors.get(i);
                    shot.step();
                    if (shot.age >= shot.duration) {
                        actors.removeAt(i);
                        i--;
                    }
                }
                // The phase checks run in the order 2, 1, 0, so a phase entered lower down is
                // first acted on next frame. Once the beam has expired, one shot rises at -4 for 8
                // frames and two kind-108 effects start 4 units either side.
                if (phase == 2 && actors.size() == 0) {
                    phase = 3;
                    Projectile2 shot = new Projectile2();
                    shot.kind = 1;
                    shot.duration = 8;
                    shot.x = this.x / 100;
                    shot.y = this.y / 100;
                    shot.velY = -4;
                    actors.add(shot);
                    GameScreen.spawn((short) 108, 7, this.x / 100 - 4, this.y / 100, facing, owner);
                    GameScreen.spawn((short) 108, 7, this.x / 100 + 4, this.y / 100, facing, owner);
                }
                // After eight held frames, the pivot becomes a point 15 above the owner's feet. A
                // shot is launched from that pivot toward the effect's current position, and
                // owner.beamOn is set.
                if (phase == 1) {
                    counter++;
                    if (counter == 8) {
                        phase = 2;
                        pivotX = owner.posX;
                        pivotY = owner.posY - 15;
                        Projectile2 shot = new Projectile2();
                        int dx = this.x / 100 - pivotX;
                        int dy = this.y / 100 - pivotY;
                        shot.kind = 0;
                        launchProjectile(dx, dy, shot, pivotX, pivotY, this.x / 100, this.y / 100);
                        actors.add(shot);
                        owner.beamOn = true;
                    }
                }
                // Rising continues until velY reaches zero; the effect then stops, kind 85 starts
                // with value 500, and the hold counter resets. For example, velY -30 with accel 10
                // reaches the top after three frames.
                if (phase == 0) {
                    this.x += velX;
                    this.y += super.velY;
                    super.velY += accel;
                    if (super.velY >= 0) {
                        velX = 0;
                        super.velY = 0;
                        accel = 6;
                        phase = 1;
                        GameScreen.spawnWithValue((short) 85, 0, this.x / 100, this.y / 100, 500, facing, owner);
                        counter = 0;
                    }
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 127:
                // For the first three frames the owner is held in action 33 and turned to the
                // effect's facing.
                if (this.tick < 4) {
                    owner.action = 33;
                    int targetPosX = target != null ? target.posX : 0;
                    int ownerPosX = owner.posX;
                    owner.facing = facing;
                }
                this.x += velX;
                this.y += super.velY;
                if (this.tick >= duration) {
                    // The ones digit of mode chooses the outcome and the tens digit chooses the
                    // variant. Mode 14 sets the target's text to textA and mode 4 sets textB. Mode
                    // 12 starts kind 128 and mode 2 starts kind 126, both with counter as the
                    // variant and the target passed in the owner position.
                    if (mode % 10 > 3) {
                        if (target != null) {
                            if (mode >= 10) {
                                target.text = Strings.textA;
                            } else {
                                target.text = Strings.textB;
                            }
                        }
                    } else if (mode >= 10) {
                        GameScreen.spawn((short) 128, counter, this.x, this.y, (byte) 0, target);
                    } else {
                        GameScreen.spawn((short) 126, counter, this.x, this.y, (byte) 0, target);
                    }
                    finish();
                    return;
                }
                break;
            case 130:
                // Particles use coordinates relative to the effect and move on their own velocity.
                // They rise at 4 per frame and are dropped at y -60 or above it.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.x += particle.velX;
                    particle.y += particle.velY;
                    if (particle.y <= -60) {
                        actors.removeAt(i);
                        i--;
                    }
                }
                // Every tenth tick, five particles are added, each with a random flag from 1 to 3
                // and a random frame.
                if (this.tick % 10 == 0) {
                    for (int i = 0; i < 5; i++) {
                        Particle2 particle = new Particle2();
                        particle.x = MathUtil.nextNonZero(15);
                        particle.y = 10 - MathUtil.nextInt(40);
                        particle.flag = 1 + MathUtil.nextInt(3);
                        particle.velY = -4;
                        particle.frame = MathUtil.nextInt(12);
                        actors.add(particle);
                    }
                }
                // Elapsed time is divided by 1000 before comparing, so stage counts whole
                // thousands of time units. Stage 3 keeps the effect alive until 3000 units have
                // passed, and losing the target ends it at once.
                if ((GameState.time - startTime) / 1000L < stage && target != null) {
                    break;
                }
                finish();
                return;
            case 131:
            case 152:
                // These kinds have no other per-frame work; they live until the stage limit is
                // reached or the target is gone.
                if ((GameState.time - startTime) / 1000L < stage && target != null) {
                    break;
                }
                finish();
                return;
            case 132:
                this.x += velX;
                // In mode 1, while velX is 20 or less, it loses 2 per frame. When facing is 2 the
                // two adjustments cancel, so the speed stays constant.
                if (mode == 1 && velX <= 20) {
                    velX -= 2;
                    if (facing == 2) {
                        velX += 2;
                    }
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 135:
                // Speed halves each frame with integer division: 16 gives steps of 16, 8, 4, 2 and
                // 1, then the effect stops.
                this.x += velX;
                velX /= 2;
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 137:
                // Particles drift by the effect's velX rather than their own, so they all slide
                // together.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.x += velX;
                    particle.age++;
                    if (particle.age >= particle.lifetime) {
                        actors.removeAt(i);
                        i--;
                    }
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 140:
            case 167:
                // Each particle may be re-placed within a few units of the centre, decided by a
                // random check, which makes it flicker around the effect.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    if (MathUtil.nextInt(3) == 0) {
                        particle.x = this.x + MathUtil.nextNonZero(3);
                        particle.y = this.y + MathUtil.nextNonZero(3);
                    }
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 143:
                // A negative velY decays by one each frame toward zero, so an upward drift slows
                // to a stop.
                this.y += super.velY;
                if (super.velY < 0) {
                    super.velY++;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 146:
                // Particles are stepped and kept until the effect ends at duration.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 147:
                updateLineSweep();
                return;
            case 150:
                // Sits at the top of the target's height and uses the same thousands-based
                // lifetime as kind 130.
                if (target != null) {
                    this.x = target.posX;
                    this.y = target.posY - target.height;
                }
                if ((GameState.time - startTime) / 1000L < stage && target != null) {
                    break;
                }
                finish();
                return;
            case 153:
                // A scripted timeline: counter becomes 1 at tick 20 and 2 at tick 40. The effect
                // starts drifting upward at tick 50 and speeds up at tick 60.
                if (this.tick == 20) {
                    counter = 1;
                } else if (this.tick == 40) {
                    counter = 2;
                } else if (this.tick == 50) {
                    super.velY = -1;
                } else if (this.tick == 60) {
                    super.velY = -2;
                }
                // velX is usually 0, with an occasional random sideways twitch from
                // randomSigned(1, 2). A different nextInt bound is used before and after tick 50.
                if (this.tick >= 50) {
                    if (MathUtil.nextInt(6) == 0) {
                        velX = MathUtil.randomSigned(1, 2);
                    } else {
                        velX = 0;
                    }
                } else if (MathUtil.nextInt(10) == 0) {
                    velX = MathUtil.randomSigned(1, 2);
                } else {
                    velX = 0;
                }
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    // Particles that leave the camera's horizontal span wrap around by one screen
                    // width, so the fall stays on screen.
                    if (particle.x < Camera.current.scrollX) {
                        particle.x += Screen.width;
                    } else if (particle.x > Camera.current.scrollX + Screen.width) {
                        particle.x -= Screen.width;
                    }
                    if (particle.age >= particle.lifetime) {
                        actors.removeAt(i);
                        i--;
                    }
                }
                // From tick 140 to 180, random slots across the screen each start a falling
                // particle, one slot every 10 units.
                if (this.tick >= 140 && this.tick <= 180) {
                    for (int i = 0; i < Screen.width / 10 - 1; i++) {
                        if (MathUtil.nextInt(4) == 0) {
                            Particle2 particle = new Particle2(Camera.current.scrollX + 5 + i * 10 + MathUtil.nextInt(3), this.y);
                            particle.velY = 5;
                            particle.velX = MathUtil.nextNonZero(2);
                            // Lifetime is Screen.height / 5 plus or minus a random amount, and at
                            // speed 5 that covers about one screen height. With a height of 320,
                            // that is about 64 frames and 320 units.
                            particle.lifetime = Screen.height / 5 + MathUtil.nextNonZero(10);
                            particle.frame = MathUtil.nextInt(9);
                            actors.add(particle);
                        }
                    }
                }
                this.x += velX;
                this.y += super.velY;
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 154:
            case 155:
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.x = MathUtil.cos(MathUtil.normalizeAngle(particle.flag)) * accel / 1000 + this.x;
                    particle.y = MathUtil.sin(MathUtil.normalizeAngle(particle.flag)) * accel / 1000 + this.y;
                    particle.flag += 30;
                }
                accel -= 2;
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 156:
                if ((GameState.time - startTime) / 100L >= stage || target == null) {
                    finish();
                }
                if (target != null) {
                    this.x = target.posX;
                    this.y = target.posY - target.height;
                }
                pivotY += super.velY;
                if (super.velY < 0) {
                    super.velY++;
                    return;
                }
                break;
            case 157:
                this.x += velX;
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 158:
                // Trail effects of kind 108 start on every third tick and on every frame from tick
                // 30, placed on the side opposite sideSign. From tick 30 a second trail starts on
                // the other side.
                if (this.tick % 3 == 0 || this.tick >= 30) {
                    GameScreen.spawn((short) 108, (byte) MathUtil.randomRange(7, 9), this.x - sideSign * 5, this.y + 5, (byte) 0, owner);
                }
                if (this.tick >= 30) {
                    GameScreen.spawn((short) 108, (byte) MathUtil.randomRange(7, 9), this.x + sideSign * 5, this.y - 5, (byte) 0, owner);
                }
                // For ticks 30 to 36 the effect speeds up upward by 3 per frame and sideways by
                // sideSign per frame.
                if (this.tick >= 30 && this.tick <= 36) {
                    super.velY -= 3;
                    velX -= sideSign;
                }
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.x < Camera.current.scrollX) {
                        particle.x += Screen.width;
                    } else if (particle.x > Camera.current.scrollX + Screen.width) {
                        particle.x -= Screen.width;
                    }
                    if (particle.age >= particle.lifetime) {
                        actors.removeAt(i);
                        i--;
                    }
                }
                // hitState is reset to 0 at tick 50 and not changed again in this branch.
                if (this.tick == 50) {
                    hitState = 0;
                }
                if (this.tick >= 40 && this.tick <= 48 && this.tick % 2 == 0 && !GameState.paused) {
                    // Five drops at ticks 40 to 48 are spaced by Screen.width / 5 from the left
                    // edge. With width 240 they fall at scrollX plus 20, 68, 116, 164 and 212.
                    // When facing is 2 they run from the right instead: 220, 172, 124, 76 and 28.
                    int dropX = Camera.current.scrollX + 20 + (this.tick - 40) / 2 * (Screen.width / 5);
                    if (facing == 2) {
                        dropX = Camera.current.scrollX + Screen.width - 20 - (this.tick - 40) / 2 * (Screen.width / 5);
                    }
                    GameScreen.spawn((short) 120, 0, dropX, Camera.current.scrollY + 50, facing, owner);
                }
                if (this.tick >= 50 && this.tick <= 54 && this.tick % 2 == 0) {
                    // Three more drops at ticks 50, 52 and 54 are spaced by Screen.width / 3. With
                    // width 240 they are at 40, 120 and 200, or at 220, 140 and 60 when facing is
                    // 2.
                    int dropX = Camera.current.scrollX + 40 + (this.tick - 50) / 2 * (Screen.width / 3);
                    if (facing == 2) {
                        dropX = Camera.current.scrollX + Screen.width - 20 - (this.tick - 50) / 2 * (Screen.width / 3);
                    }
                    GameScreen.spawn((short) 120, 0, dropX, Camera.current.scrollY + 30, facing, owner);
                }
                // From tick 40 to 90, falling particles start just above the camera's top edge, at
                // random slots across the screen.
                if (this.tick >= 40 && this.tick <= 90) {
                    for (int i = 0; i < Screen.width / 10 - 1; i++) {
                        if (MathUtil.nextInt(4) == 0) {
                            Particle2 particle = new Particle2(Camera.current.scrollX + 5 + i * 10 + MathUtil.nextInt(3), Camera.current.scrollY - 10);
                            particle.velY = 5;
                            particle.velX = MathUtil.nextNonZero(2);
                            particle.lifetime = Screen.height / 5 + MathUtil.nextNonZero(10);
                            particle.frame = MathUtil.nextInt(9);
                            actors.add(particle);
                        }
                    }
                }
                this.x += velX;
                this.y += super.velY;
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 160:
                // Particles move first; their velY is then set for the next frame, down 1 during
                // ticks 6 to 12 and up 1 otherwise.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.x += particle.velX;
                    particle.y += particle.velY;
                    if (this.tick >= 6 && this.tick <= 12) {
                        particle.velY = 1;
                    } else {
                        particle.velY = -1;
                    }
                    // After tick 10 the first and last particles are marked dead, and the inner
                    // ones switch to frame 2 or 3 at random.
                    if (this.tick > 10) {
                        if (i != 0 && i != actors.size() - 1) {
                            particle.frame = 2 + MathUtil.nextInt(2);
                        } else {
                            particle.dead = true;
                        }
                    } else if (this.tick > 14 && i == 1) {
                        particle.dead = true;
                    }
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 161:
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    if (particle.age >= particle.lifetime) {
                        actors.removeAt(i);
                        i--;
                    }
                }
                // Before tick 20 - burstLead, velX may reverse on random frames. After that, velX
                // and a negative velY each move one unit toward zero per frame.
                if (this.tick < 20 - burstLead) {
                    if (MathUtil.nextInt(4) == 0) {
                        velX = -velX;
                    }
                } else {
                    if (velX > 0) {
                        velX--;
                    }
                    if (velX < 0) {
                        velX++;
                    }
                    if (super.velY < 0) {
                        super.velY++;
                    }
                }
                // The burst fires at tick 20 + burstDelay - burstLead. With burstLead 0 and
                // burstDelay 3, jittering stops after tick 19 and the burst comes at tick 23.
                // Burst particles use hundredths of a unit, so the centre is scaled by 100.
                if (this.tick == 20 + burstDelay - burstLead) {
                    int count = 7 + MathUtil.nextInt(3);
                    for (int n = 0; n < count; n++) {
                        Particle2 particle = new Particle2();
                        particle.x = this.x * 100 + MathUtil.nextNonZero(200);
                        particle.y = this.y * 100 + MathUtil.nextNonZero(200);
                        particle.velX = MathUtil.nextNonZero(200);
                        particle.velY = MathUtil.nextNonZero(200);
                        particle.frame = 2 + MathUtil.nextInt(2);
                        particle.lifetime = 6 + MathUtil.nextInt(3);
                        actors.add(particle);
                    }
                }
                this.x += velX;
                this.y += super.velY;
                if (this.tick >= duration && actors.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 162:
                // Vertical motion stops at tick 20. At ticks 100, 105 and 110, kind-10 effects
                // start on the target with the target as owner.
                if (this.tick == 20) {
                    super.velY = 0;
                }
                if (this.tick == 100 || this.tick == 105 || this.tick == 110) {
                    GameScreen.spawn((short) 10, 0, target.posX, target.posY - target.offsetY - target.height / 2, facing, target);
                }
                if (this.tick > 30 && this.tick < 120) {
                    // The target's offsetY rises with time, from 1 at tick 31 to 2 at tick 40 and
                    // up to 9 at tick 119, so it is lifted gradually.
                    target.offsetY = (this.tick - 20) / 10;
                }
                this.y += super.velY;
                this.x += velX;
                // At tick 114 the effect jumps to the target's middle in hundredths of a unit and
                // is flung 50 toward the target's facing side, with velY -15.
                if (this.tick == 114) {
                    this.x = target.posX * 100;
                    this.y = (target.posY - target.offsetY - target.height / 2) * 100;
                    velX = 50;
                    if (target.facing == 0) {
                        velX = -50;
                    }
                    super.velY = -15;
                }
                if (this.tick >= duration) {
                    // When the target is GameScreen.game, the session reloads from the start point
                    // and resets its slot to 0. The game actor respawns, the game state restarts,
                    // and AutoPlayer is switched on.
                    if (target == GameScreen.game) {
                        AutoPlayer.active = true;
                        GameState.session.state = 1;
                        GameState.session.load(GameState.startPoint);
                        GameState.session.slot = 0;
                        GameScreen.game.respawn();
                        GameState.restart();
                    }
                    // Every other effect is cleared before this one finishes.
                    GameScreen.clearEffects();
                    finish();
                    return;
                }
                break;
            case 163:
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 164:
                {
                    // The effect's own frame cycles through 0, 1 and 2.
                    super.frame++;
                    if (super.frame > 2) {
                        super.frame = 0;
                    }
                    boolean finished = true;
                    // A particle with age 0 is still travelling, a positive age means it is
                    // fading, and a negative age is ignored. finished stays true only if no
                    // particle is travelling or fading.
                    for (int i = 0; i < actors.size(); i++) {
                        Particle2 particle = (Particle2) actors.get(i);
                        if (particle.age == 0) {
                            finished = false;
                            // When duration is reached, travelling particles switch to fading
                            // instead of moving.
                            if (this.tick >= duration) {
                                particle.age = 1;
                            } else {
                                particle.x += particle.velX;
                                particle.y += particle.velY;
                            }
                        } else if (particle.age > 0) {
                            particle.age++;
                            // A fading particle is removed when its age reaches 11, since (11 - 1)
                            // / 2 is 5, so the fade lasts ten frames after it starts at age 1.
                            if ((particle.age - 1) / 2 >= 5) {
                                particle.age = -1;
                                actors.remove(particle);
                            }
                            finished = false;
                        }
                    }
                    if (finished) {
                        finish();
                        return;
                    }
                    break;
                }
            case 165:
                // The frame advances on every second global frame and cycles through 0 to 3. The
                // effect ends as soon as the owner's moveMode is no longer 5.
                if (GameState.frameCount % 2 == 0) {
                    super.frame++;
                }
                if (super.frame > 3) {
                    super.frame = 0;
                }
                if (owner.moveMode != 5) {
                    finish();
                    return;
                }
                break;
            case 166:
                // Plays frameSequence through lastTick. With length 4, lastTick 1 and 2 show
                // entries 1 and 2, and 3 and 4 leave the frame unchanged. At 5 the counter resets
                // to 0 and finish() is called, and entry 0 is then shown in the same frame.
                lastTick++;
                if (lastTick > frameSequence.length) {
                    lastTick = 0;
                    finish();
                }
                if (lastTick < frameSequence.length - 1) {
                    super.frame = frameSequence[lastTick];
                    return;
                }
                break;
            case 168:
                // Particles fall with one unit of gravity per frame and last until duration.
                for (int i = 0; i < actors.size(); i++) {
                    Particle2 particle = (Particle2) actors.get(i);
                    particle.step();
                    particle.velY++;
                }
                if (this.tick >= duration) {
                    finish();
                    return;
                }
                break;
            case 175:
                {
                    // Same steps as kind 40, except that on valid ground it starts one kind-63
                    // effect and one kind-110 effect, both centred 75 below.
                    if (target != null) {
                        this.x = target.posX;
                        this.y = target.posY - target.height - 20;
                        if (this.tick == 4) {
                            GameScreen.spawn((short) 38, 0, target.posX, target.posY - target.height / 2, facing, owner);
                        }
                    }
                    int terrainType;
                    if (this.tick == 4 && !GameState.paused && ((terrainType = GameState.terrain.typeAt(this.x, this.y + 85)) == 0 || terrainType == 2)) {
                        GameScreen.spawn((short) 63, 0, this.x, this.y + 75, facing, owner);
                        GameScreen.spawn((short) 110, 0, this.x, this.y + 75, facing, owner);
                    }
                    if (this.tick > duration) {
                        finish();
                        return;
                    }
                    break;
                }
            default:
                // Any kind not listed times out at duration. finish() is called without returning,
                // so nothing else runs after it anyway.
                if (this.tick >= duration) {
                    finish();
                }
                break;
        }
    }
}
