/*
 * Advances one frame of a short-lived attack or effect actor. Each call to step increments tick,
 * then dispatches on type. Most types move by speedX, speedY and accel, update the Particle or
 * Bullet objects held in particles, and spawn further effects through GameScreen.spawnEffect or
 * LoginScreen.addEffect. They call finish once tick reaches duration, and some types also wait
 * until particles is empty. Position, target, owner, side and mode are shared fields, and several
 * types keep x and y scaled by 100 or 1000 and divide when they spawn effects. Some types hand
 * their whole frame to a helper method.
 */
package game6;

// Simple attack patterns: projectiles, beams, spikes, waves, etc.
public final class AttackPattern extends Actor4 {
    /**
     * Picks a variant within a type. In types 73 and 74 it chooses which pair of coordinates grows
     * or shrinks. In type 39 the value 3 selects effect 175 instead of effect 40. In type 127 its
     * tens digit and its last digit are tested separately.
     */
    private byte mode = 0;
    /**
     * Holds the sub-objects this pattern owns. Each case casts entries to the class that the same
     * case adds: Bullet for types 7, 96 and 126, Particle elsewhere. Many types finish only after
     * this list is empty, so a particle that never expires holds the pattern open.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Used by type 161 to move its timeline earlier. Jitter stops at tick 20 - frameOffset, and
     * the burst comes at 20 + extraTime - frameOffset.
     */
    private int frameOffset = 0;
    /**
     * Type 161 waits this many ticks after jitter ends before its burst. For example, extraTime 5
     * with frameOffset 2 puts the burst at tick 23.
     */
    private int extraTime;
    /**
     * The actor a pattern follows, pins, pulls or hits. Many cases test it for null before reading
     * it, and several stop acting on it once its state is 4.
     */
    private Actor target;
    /**
     * Type 88 indexes this array by tick, so it needs more entries than the highest tick reached.
     * Type 119 uses its length as particle life.
     */
    private int[] frames;
    private int[][] cellGrid;
    /**
     * Reference point for cases timed by Game.currentTime instead of tick. Type 96 compares the
     * raw difference, types 130, 131, 150 and 152 divide it by 1000, and type 156 divides it by
     * 100.
     */
    private long startTime;
    /**
     * Time limit compared against the elapsed time from startTime, in whatever unit the case uses.
     * For example, in type 130 a value of 3 ends the pattern once the raw difference reaches 3000.
     */
    private int startLevel;
    /**
     * Frame sequence for type 166, stepped through by burst.
     */
    private int[] levelSpeed;
    /**
     * Current index into levelSpeed for type 166. It is reset to 0 when the sequence ends.
     */
    private int burst;
    private static int[][] colorPalette;

    /**
     * tick is incremented before the switch, so every tick comparison below sees the
     * already-advanced value, and a freshly started pattern sees at least 1.
     */
    public final void step() {
        tick++;
        switch(type) {
            // Types with no case of their own only count down to duration and then finish.
            default:
                if(tick >= duration) finish();
                break;

            // The types listed here behave exactly like the default branch: they hold no motion or
            // particles in this method and simply end at duration.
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
                if(tick >= duration) finish();
                break;

            // Type 6 is a gravity-affected mover. With mode 3 it also leaves a trail of particles.
            case 6:
                // In mode 3, particles age one step per tick and are dropped once they reach
                // Level.maxAge.
                if(mode == 3) {
                    for(int i = 0; i < particles.size(); i++) {
                        Particle pt = (Particle)particles.get(i);
                        pt.age++;
                        if(pt.age >= Level.maxAge) particles.remove(i);
                    }

                    // A new trail particle appears on every third tick, for example ticks 3, 6 and
                    // 9, while the pattern is active and the game is not frozen.
                    if(tick < duration && tick % 3 == 0 && !Game.frozen) {
                        Particle pt = new Particle(x, y);
                        particles.add(pt);
                    }
                }

                x += speedX;
                y += speedY;
                // accel is added after the move, so a change in speed shows on the next tick. For
                // example, speedY -10 with accel 2 moves -10, then -8, then -6.
                speedY += accel;
                // Mode 3 keeps the pattern alive past duration until every trail particle has aged
                // out.
                if(tick >= duration && (mode != 3 || particles.size() == 0)) {
                    if(type == 128)
                        GameScreen.spawnEffect((short)92, 0, x / 100, y / 100, side, owner);
                    finish();
                }

                break;

            // Type 7 fires four bullets and spawns effect 1 where each one expires.
            case 7:
                // After a removal, i-- keeps the index on the element that slid into the freed
                // slot, so no bullet misses its advance.
                for(int i = 0; i < particles.size(); i++) {
                    Bullet bullet = (Bullet)particles.get(i);
                    bullet.advance();
                    if(bullet.age >= bullet.lifetime) {
                        particles.remove(bullet);
                        LoginScreen.addEffect((short)1, 0, bullet.drawX, bullet.drawY, side, owner);
                        i--;
                    }
                }

                // Shots go out on ticks 10, 13, 16 and 19, which gives four bullets.
                if(tick == 10 || tick == 13 || tick == 16 || tick == 19) {
                    // The aim point sits 140 units ahead of hero. When hero.dir is 0 it lies to
                    // the left, at x - 140.
                    targetX = x + (hero.dir == 0 ? -140 : 140);
                    targetY = y;
                    followTarget();
                    // dx and dy are read after followTarget, so any change it makes to targetX or
                    // targetY is used for the aim.
                    int dx = targetX - x;
                    int dy = targetY - y;
                    // The shot angle in degrees is stored in the bullet as a direction value
                    // through toDirection, and aimBullet builds its motion from dx and dy.
                    int angle = MathUtil.atan2Degrees(dx, dy);
                    Bullet bullet = aimBullet(dx, dy, new Bullet());
                    bullet.value = toDirection(angle);
                    particles.add(bullet);
                    LoginScreen.addEffect((short)3, 0, x, y, side, owner);
                }

                // The pattern outlives duration until the last bullet has expired.
                if(tick >= duration && particles.size() == 0) finish();
                break;

            case 11:
                tickDrift();
                break;

            case 13:
                tickCharge();
                break;

            // Types 14 and 18 move only vertically at a constant speed.
            case 14:
            case 18:
                y += speedY;
                if(tick >= duration) finish();
                break;

            // Three effects appear at ticks 5, 10 and 15. Side 0 mirrors the horizontal offset to
            // the left, for example -20 instead of 20. The tick 5 effect uses owner.y, while the
            // other two use hero.y.
            case 15:
                if(tick == 5) {
                    int offset = 20;
                    if(side == 0) offset = -20;
                    LoginScreen.addEffect((short)16, 1, x + offset, owner.y - hero.height / 2 - 10 + 5, side, owner);
                }
                if(tick == 10) {
                    int offset = 30;
                    if(side == 0) offset = -30;
                    LoginScreen.addEffect((short)16, 2, x + offset, hero.y - hero.height / 2 + 5, side, owner);
                }
                if(tick == 15) {
                    int offset = 20;
                    if(side == 0) offset = -20;
                    LoginScreen.addEffect((short)16, 1, x + offset, hero.y - hero.height / 2 - 10 + 5, side, owner);
                }
                if(tick >= duration)
                    finish();
                break;

            case 16:
            case 72:
                x += speedX;
                if(tick >= duration)
                    finish();
                break;

            case 17:
                // Type 17 lingers six ticks past duration.
                if(tick >= duration + 6) {
                    finish();
                }
                break;

            case 21:
            case 105:
                ageParticles();
                break;

            case 22:
                tickSpinIn();
                break;

            case 23:
                tickSmoke();
                break;

            case 24:
                tickHoming();
                break;

            case 25:
                tickSparks();
                break;

            case 27:
                tickBeam();
                break;

            case 28:
                y += speedY;
                if(tick >= duration)
                    finish();
                // Together these tests allow ticks 3, 9 and 15, so effect 50 spawns three times at
                // random horizontal offsets.
                if(tick % 6 == 3)
                    if(tick < 16)
                        GameScreen.spawnEffect((short)50, 0, x + MathUtil.nextNonZero(20), y, side, owner);
                // The pattern sticks to the target's middle height each tick, and stops following
                // once the target's state is 4.
                if(target != null && target.state != 4) {
                    x = target.x;
                    y = target.y - target.height / 2;
                }
                break;

            case 29:
                tickRain();
                break;

            case 30:
            case 144:
            case 145:
                // Types 30, 144 and 145 share the restartVolley logic.
                restartVolley();
                break;

            // Type 31 is a rising column. A style 1 particle is created at tick 6, and at tick 8
            // speedY becomes -25 so the pattern shoots upward.
            case 31:
                y += speedY;
                if(tick == 6) {
                    Particle pt = new Particle(x, y);
                    pt.vy = 0;
                    pt.style = 1;
                    pt.frame = 0;
                    pt.life = 10;
                    particles.add(pt);
                }
                if(tick == 8)
                    speedY = -25;

                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // Style 1 particles copy the pattern's speedY every tick, so they travel with
                    // it once it launches.
                    if(pt.style == 1) pt.vy = speedY;
                    if(pt.age >= pt.life) {
                        particles.remove(pt);
                        i--;
                    }
                }

                // Four scattered upward particles are spawned on ticks 2, 5 and 8, giving twelve
                // in total.
                if(tick < 10 && tick % 3 == 2) {
                    for(int i = 0; i < 4; i++) {
                        Particle pt = new Particle(x + MathUtil.nextNonZero(20), y - MathUtil.nextInt(30) + 10);
                        pt.vy = -2 - MathUtil.nextInt(4);
                        pt.style = 0;
                        pt.frame = MathUtil.nextInt(Cooldown.limit);
                        pt.life = MathUtil.nextInRange(12, 20);
                        particles.add(pt);
                    }
                }

                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            // Type 32 mirrors type 31. Particles start about 72 units above the pattern and fall,
            // and after tick 5 the pattern snaps to the target's feet.
            case 32:
                if(target != null) {
                    if(tick > 5) {
                        x = target.x;
                        y = target.y;
                    }
                }

                if(tick < duration) {
                    // Spawning happens on ticks 1 and 2, then on every tick that leaves remainder
                    // 2 when divided by 3: 5, 8, 11 and so on.
                    if(tick % 3 == 2 || tick < 3)
                        for(int i = 0; i < 4; i++) {
                            Particle pt = new Particle(x + MathUtil.nextNonZero(20), y + MathUtil.nextInt(30) - 72);
                            pt.vy = 2 + MathUtil.nextInt(4);
                            pt.style = 0;
                            pt.frame = MathUtil.nextInt(Cooldown.limit);
                            pt.life = MathUtil.nextInRange(12, 20);
                            particles.add(pt);
                        }
                }

                // speedY is cleared on tick 5 before the move, so the pattern has no vertical
                // motion from that tick on.
                if(tick == 5) speedY = 0;
                y += speedY;

                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.style == 1) pt.vy = speedY;
                    if(pt.age >= pt.life) {
                        particles.remove(pt);
                        i--;
                    }
                }

                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            case 33:
                // Every fifth tick, an effect is placed 28 units in front of owner, mirrored for
                // side 0, at about two-thirds of its height.
                if(tick % 5 == 0) {
                    int i = 0;
                    int offset = 28;
                    if(side == 0) offset = -28;
                    // (owner.height / 3 << 1) is twice a third of the height. For a height of 90
                    // this is 60.
                    LoginScreen.addEffect((short)25, 2, owner.x + offset, owner.y - owner.offsetY - (owner.height / 3 << 1) + 10, side, owner);
                }

                if(tick >= duration)
                    finish();
                break;

            case 35:
                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            case 36:
                // Type 36 moves through tick == duration as well and finishes one tick later.
                if(tick <= duration) {
                    x += speedX;
                    y += speedY;
                }

                if(tick > duration)
                    finish();
                break;

            case 37:
                tickFlashes();
                break;

            case 38:
            case 138:
                tickBlasts();
                break;

            // Type 39 hovers 20 units above the target's head. After duration it spawns effect 40
            // with this mode, or effect 175 in mode 3, plus effect 108 at the target's middle.
            // Without a target it spawns at its own position.
            case 39:
                if(target != null) {
                    x = target.x;
                    y = target.y - target.height - 20;
                }
                if(tick > duration) {
                    // finish is called first, but the spawns below still run in this same call.
                    finish();
                    if(target != null) {
                        if(mode != 3)
                            GameScreen.spawnEffect((short)40, mode, target.x, target.y - target.height - 20, target.ownerId, target.ownerTag, mode, owner);
                        else
                            GameScreen.spawnEffect((short)175, 0, target.x, target.y - target.height - 20, target.ownerId, target.ownerTag, mode, owner);
                        GameScreen.spawnEffect((short)108, 8, target.x, target.y - target.height / 2, (byte)0, owner);
                    } else if(mode != 3) {
                        GameScreen.spawnEffect((short)40, mode, x, y, side, owner);
                    } else {
                        GameScreen.spawnEffect((short)175, 0, x, y, side, owner);
                    }
                }
                break;

            // Type 40 follows the target. On tick 4 it spawns effect 38 at the target's middle and
            // checks the terrain 85 units below its own position.
            case 40:
                if(target != null) {
                    x = target.x;
                    y = target.y - target.height - 20;
                    if(tick == 4)
                        GameScreen.spawnEffect((short)38, 0, target.x, target.y - target.height / 2, side, owner);
                }
                if(tick == 4 && !Game.frozen) {
                    int terrain;
                    // Ground effects appear only when terrainAt returns 0 or 2. Three are spaced
                    // 10 units apart, 75 units below.
                    if((terrain = Game.worldMap.terrainAt(x, y + 85)) == 0 || terrain == 2) {
                        GameScreen.spawnEffect((short)63,  0, x - 10, y + 75, side, owner);
                        GameScreen.spawnEffect((short)110, 0, x,      y + 75, side, owner);
                        GameScreen.spawnEffect((short)63,  0, x + 10, y + 75, side, owner);
                    }
                }
                if(tick > duration) finish();
                break;

            case 41:
                // Only in mode 1, and only on the first tick, does type 41 jump above the target
                // and spawn effect 39 there.
                if(mode == 1 && tick == 1 && target != null) {
                    x = target.x;
                    y = target.y - target.height - 20;
                    GameScreen.spawnEffect((short)39, 0, target.x, target.y - target.height - 20, target.ownerId, target.ownerTag, (byte)0, owner);
                }
                if(tick > duration) finish();
                break;

            case 44:
                // Every fourth tick, an effect is placed 25 units in front of hero, mirrored for
                // side 0, at about two-thirds of its height.
                if(tick % 4 == 0) {
                    int offset = 25;
                    if(side == 0) offset = -25;
                    LoginScreen.addEffect((short)35, 0, hero.x + offset, hero.y - hero.offsetY - (hero.height / 3 << 1) + 10, side, owner);
                }

                if(tick >= duration)
                    finish();
                break;

            // Type 47 ignores duration and ends as soon as its particles are gone. An empty list
            // ends it on the first tick.
            case 47:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.age >= pt.life) {
                        particles.remove(pt);
                        i--;
                    }
                }
                if(particles.size() == 0) finish();
                break;

            case 48:
            case 50:
            case 120:
                // Types 48, 50 and 120 apply gravity by adding 1 to vy after each advance.
                // Particles are never removed here, and the pattern ends at duration.
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    pt.vy++;
                }
                if(tick >= duration) finish();
                break;

            case 49:
                x += speedX;
                y += speedY;
                // When the flight time is up, type 49 spawns effect 50 at the target's middle and
                // applies hitTarget with 2.
                if(tick >= duration) {
                    GameScreen.spawnEffect((short)50, 0, target.x, target.y - target.height / 2, side, owner);
                    hitTarget(2, target);
                    finish();
                }
                break;

            case 51:
                if(tick >= duration) finish();
                break;

            case 54:
                tickTrail();
                break;

            case 55:
                if(target != null) {
                    x = target.x;
                    y = target.y;
                }
                if(tick >= duration) finish();
                break;

            case 56:
                // pull the target to this pattern's position
                if(tick == 3 && target != null && target.state != 4) {
                    target.x = x;
                    target.y = y;
                    target.prevX = x;
                    target.prevY = y;
                }
                // The target, if there is one, is unlocked on the last tick.
                if(tick >= duration) {
                    if(target != null) {
                        target.locked = false;
                    }
                    finish();
                }
                break;

            case 59:
                tickAura();
                break;

            case 60:
            case 107:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                }
                if(tick >= duration) finish();
                break;

            case 62:
                if(tick <= duration - 20 && tick % 2 == 1) {
                    Particle pt = new Particle(x, y);
                    if(tick == 1)
                        pt.frame = 0;
                    else if(tick == duration - 20)
                        pt.frame = 2;
                    else
                        pt.frame = 1;
                    particles.add(pt);
                }
                x += speedX;
                if(tick >= duration) finish();
                break;

            case 69:
            case 83:
                // Types 69 and 83 are timed by Game.currentTime against startTick and maxDelay,
                // not by tick.
                if(Game.currentTime - startTick >= maxDelay) finish();
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // vy flips sign at the bounds, so each particle bobs between y 0 and -30. For
                    // example, vy 3 reaching y 0 becomes -3.
                    if(pt.vy > 0 && pt.y >= 0 || pt.vy < 0 && pt.y <= -30)
                        pt.vy = -pt.vy;
                    pt.y += pt.vy;
                }
                break;

            case 70:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    if(pt.vy > 0 && pt.y >= 0 || pt.vy < 0 && pt.y <= -30)
                        pt.vy = -pt.vy;
                    pt.y += pt.vy;
                }

                // On tick 30, type 70 moves the target to targetX and targetY.
                if(tick == 30) {
                    target.x = targetX;
                    target.y = targetY;
                }

                if(tick >= duration) finish();
                break;

            case 73:
            case 74:
                // mode picks which pair among x, y, targetX and targetY changes by accel each
                // tick. Mode 0, for example, lowers targetX and raises y.
                if(mode == 3) {
                    x += accel;
                    targetY += accel;
                } else if(mode == 0) {
                    targetX -= accel;
                    y += accel;
                } else if(mode == 1) {
                    x -= accel;
                    targetY -= accel;
                } else if(mode == 2) {
                    targetX += accel;
                    y -= accel;
                } else if(mode == 4) {
                    targetX += accel;
                    y += accel;
                }

                if(tick >= duration) finish();
                break;

            case 75:
            case 78:
                // For the first 10 ticks the pattern holds still, and only then applies its
                // speeds.
                if(tick > 10) {
                    x += speedX;
                    y += speedY;
                }

                // Sparks are emitted until duration + 10, except in mode 1. Mode 0 emits one per
                // tick, and other modes emit a random count between 1 and 4.
                if(mode != 1 && tick < duration + 10) {
                    int count = MathUtil.nextInRange(1, 4);
                    if(mode == 0) count = 1;
                    for(int i = 0; i < count; i++) {
                        Particle pt = new Particle(x + MathUtil.nextNonZero(4), y + MathUtil.nextNonZero(4));
                        pt.frame = MathUtil.nextInt(3);
                        pt.vy = -1 + MathUtil.nextInt(3);
                        pt.vx = MathUtil.nextNonZero(2);
                        pt.life = 8 + MathUtil.nextInt(4);
                        particles.add(pt);
                    }
                }

                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    pt.vy++;
                    if(pt.age >= pt.life) {
                        particles.remove(pt);
                        i--;
                    }
                }

                // The pattern waits ten ticks past duration and for every spark to fall away.
                if(tick >= duration + 10 && particles.size() == 0)
                    finish();
                break;

            case 76:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.age >= pt.life) {
                        particles.remove(pt);
                        i--;
                    }
                }

                if(particles.size() == 0) finish();
                break;

            case 79:
                y += speedY;
                if(tick >= duration)
                    finish();
                break;

            case 84:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // Past its life, a particle switches to frame 2 two ticks later, to frame 3
                    // after four, and is removed after six. With life 10, that is age 12, age 14
                    // and age 16.
                    if(pt.age > pt.life) {
                        if(pt.age - pt.life == 2) pt.frame = 2;
                        if(pt.age - pt.life == 4) pt.frame = 3;
                        if(pt.age - pt.life == 6) {
                            particles.remove(pt);
                            i--;
                        }
                    }
                }

                if(particles.size() == 0 && tick >= duration)
                    finish();
                break;

            case 85:
                restartVolleyAlt();
                break;

            case 87:
            // Types 87 and 128 follow a ballistic path. Type 128 reads x and y divided by 100 for
            // effect 92, so its position is kept in hundredths.
            case 128:
                x += speedX;
                y += speedY;
                speedY += accel;
                if(tick >= duration) {
                    if(type == 128)
                        GameScreen.spawnEffect((short)92, 0, x / 100, y / 100, side, owner);
                    finish();
                }
                break;

            case 88:
                y += speedY;
                // While the pattern is at rest, reaching an entry equal to 4 in frames starts a
                // fall at speed 3.
                if(speedY == 0 && frames[tick] == 4)
                    speedY = 3;
                if(tick >= duration) finish();
                break;

            case 93:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    pt.vy++;
                    if(pt.age >= pt.life) {
                        particles.remove(pt);
                        i--;
                    }
                }

                if(tick > 0 && particles.size() == 0) finish();
                break;

            // Type 95 lifts its particles and resets each one to baseY once it is more than 60
            // above it. This case has no finish call.
            case 95:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.y < pt.baseY - 60)
                        pt.y = pt.baseY;
                }
                break;

            case 96:
                // Type 96 moves each bullet until its lifetime. At that point the bullet is pinned
                // to the target's middle, or the pattern ends if the target is null, in state 4 or
                // blocked.
                for(int i = 0; i < particles.size(); i++) {
                    Bullet bullet = (Bullet)particles.get(i);
                    bullet.age++;
                    if(bullet.age >= bullet.lifetime) {
                        if(target != null) {
                            bullet.vx = 0;
                            bullet.vy = 0;
                            bullet.x = target.x;
                            bullet.y = target.y - target.height / 2;
                        }

                        if(target == null || target.state == 4 || target.isBlocked()) {
                            particles.clear();
                            finish();
                        }
                    } else {
                        bullet.x += bullet.vx;
                        bullet.y += bullet.vy;
                    }
                }

                // Once the raw elapsed time reaches startLevel, each bullet becomes three effect 4
                // spawns at offsets (-20, -20), (0, 0) and (20, -20), from n = 0, 1 and 2.
                if(Game.currentTime - startTime >= startLevel) {
                    for(int i = 0; i < particles.size(); i++) {
                        Bullet bullet = (Bullet)particles.get(i);
                        for(int n = 0; n < 3; n++)
                            GameScreen.spawnEffect((short)4, 0, bullet.x - 20 + n * 20, bullet.y - 20 + (n % 2) * 20, side, owner);
                    }
                    particles.clear();
                    finish();
                }
                break;

            case 97:
                x += speedX;
                y += speedY;
                // The hit effect fires exactly on tick duration, and the pattern ends five ticks
                // later.
                if(tick == duration && target != null)
                    GameScreen.spawnEffect((short)35, 0, target.x, target.y - target.height / 2, side, owner);
                if(tick >= duration + 5)
                    finish();
                break;

            case 98:
            case 99:
                // A particle is spawned every third tick up to duration - 5 and lasts five ticks.
                // The finish check runs before aging, so the last removal is seen on the following
                // tick.
                if(tick % 3 == 0 && tick <= duration - 5) {
                    Particle pt = new Particle(x + MathUtil.nextNonZero(30), y + MathUtil.nextNonZero(10));
                    particles.add(pt);
                }
                if(tick >= duration && particles.size() == 0)
                    finish();

                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.age++;
                    if(pt.age >= 5) {
                        particles.remove(pt);
                        i--;
                    }
                }
                break;

            case 101:
            case 104:
                // Two bursts, on ticks 3 and 6, each spawn nextInRange(4, 7) rising particles.
                if(tick == 3 || tick == 6) {
                    int count = MathUtil.nextInRange(4, 7);
                    for(int i = 0; i < count; i++) {
                        Particle pt = new Particle(x + MathUtil.nextNonZero(20), y + MathUtil.nextNonZero(10));
                        pt.life = MathUtil.nextInRange(8, 11);
                        pt.vy = -MathUtil.nextInRange(5, 7);
                        particles.add(pt);
                    }
                }

                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // The test is greater-than, so each particle survives one tick past its life.
                    if(pt.age > pt.life) {
                        particles.remove(pt);
                        i--;
                    }
                }
                if(particles.size() == 0 && tick >= duration)
                    finish();
                break;

            case 102:
                // Type 102 attaches 6 units to the right of the target in mode 0 and 6 units to
                // the left otherwise, 14 units below its middle.
                if(target != null) {
                    if(mode == 0)
                        x = target.x + 6;
                    else
                        x = target.x - 6;
                    y = target.y - target.height / 2 + 14;
                }
                if(tick >= duration)
                    finish();
                break;

            case 103:
                // lockFlag is set to -1 on tick 15.
                if(tick == 15) lockFlag = -1;
                if(tick >= duration) finish();
                break;

            case 106:
                // Every tick, a target found in state 4 is moved to state 2 with timer 10, which
                // keeps it out of state 4 for the whole duration.
                if(target != null && target.state == 4) {
                    target.state = 2;
                    target.timer = 10;
                }
                if(tick >= duration) finish();
                break;

            case 108:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    if(pt.age % 2 == 0)
                        pt.vy++;
                    pt.advance();
                }

                if(tick >= duration)
                    finish();
                break;

            case 110:
            case 115:
                tickDecay();
                break;

            case 111:
                if(target != null) {
                    x = target.x;
                    y = target.y;
                }

                // Type 111 keeps particles relative to its own position, since they spawn near 0.
                // They rise and are removed above y -210, and three new ones come on every odd
                // tick.
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.y < -210) {
                        particles.remove(i);
                        i--;
                    }
                }

                if(tick % 2 == 1) {
                    for(int i = 0; i < 3; i++) {
                        Particle pt = new Particle(MathUtil.nextNonZero(20), -5 + MathUtil.nextInt(10));
                        pt.vy = -MathUtil.nextInRange(12, 20);
                        pt.frame = MathUtil.nextInt(Cooldown.limit);
                        particles.add(pt);
                    }
                }

                if(tick >= duration)
                    finish();
                break;

            case 112:
                // phase stays 0, then rises over the last six ticks. With duration 20, ticks 14 to
                // 20 give phase 0, 1, 1, 2, 2, 3, 3.
                if(tick >= duration - 6)
                    phase = 3 - (duration - tick) / 2;
                else
                    phase = 0;

                if(tick >= duration) finish();
                break;

            case 113:
                if(tick == 1) {
                    GameScreen.spawnEffect((short)63, 3, x, y, side, owner);
                }
                // During ticks 1 to 7, a ring of j particles is emitted each tick: 4 in mode 0, 5
                // in mode 1 and 8 in mode 2.
                if(tick < 8) {
                    int i = 0;
                    int j = 4;
                    int k = -1;
                    if(mode == 1) {
                        j = 5;
                        k = 0;
                    } else if(mode == 2) {
                        j = 8;
                    }
                    // Particles are spread evenly around the ring from a random start angle. For
                    // example, 8 particles give a step of 45 degrees.
                    int l = 360 / j;
                    int i1 = MathUtil.nextInt(l);
                    while (i < j) {
                        Particle pt = new Particle();
                        // Positions are stored as x * 1000 plus an offset that grows with tick,
                        // rotated by 5 degrees per tick. The vertical factor uses accel - 4, so
                        // the ring is not a circle. The values are divided by 1000 where they are
                        // read back.
                        pt.x = x * 1000 + MathUtil.cos(MathUtil.normalizeAngle(i1 + l * i) + tick * 5) * tick * accel;
                        pt.y = y * 1000 + MathUtil.sin(MathUtil.normalizeAngle(i1 + l * i) + tick * 5) * tick * (accel - 4);
                        int unused = tick;
                        pt.style = 0;
                        pt.flag = 1;
                        // frame 1 marks particular particles: the even indices in mode 2 and index
                        // 0 in mode 1. In mode 0 k is -1, so none are marked.
                        if(mode == 2) {
                            if(i % 2 == 0)
                                pt.frame = 1;
                        } else if(k == i)
                            pt.frame = 1;
                        particles.add(pt);
                        i++;
                    }
                }
                for(int j1 = 0; j1 < particles.size(); j1++) {
                    Particle pt = (Particle)particles.get(j1);
                    pt.age++;
                    // On a particle's first aged tick, a style 0 particle over terrain other than
                    // 0 or 2 is marked dead. Otherwise it spawns effect 66, and any particle has a
                    // one-in-six chance of also spawning effect 110.
                    if(pt.age == 1) {
                        if(pt.style == 0) {
                            int k1;
                            if((k1 = Game.worldMap.terrainAt(pt.x / 1000, pt.y / 1000)) != 0 && k1 != 2)
                                pt.dead = true;
                            else
                                GameScreen.spawnEffect((short)66, pt.frame != 1 ? 1 : 0, pt.x / 1000, pt.y / 1000, side, owner);
                        }
                        if(MathUtil.nextInt(6) == 0)
                            GameScreen.spawnEffect((short)110, pt.frame != 1 ? 1 : 0, pt.x / 1000, pt.y / 1000, side, owner);
                    }
                    // A particle's animation advances one frame per three ticks, and the particle
                    // is dropped when age / 3 reaches Cooldown.maxFrames or when it is dead.
                    if(pt.age / 3 >= Cooldown.maxFrames || pt.dead) {
                        particles.remove(pt);
                        j1--;
                    }
                }

                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            case 114:
                x += speedX;
                if(tick >= duration)
                    finish();
                break;

            case 116:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.age >= pt.life) {
                        particles.remove(pt);
                        i--;
                    }
                }

                // Two emitters run side by side. On ticks 1, 6, 11 and so on, a longer-lived
                // particle spawns half the time. On ticks 1, 5, 9 and so on, a short-lived one
                // always spawns.
                if(tick % 5 == 1 && tick < duration && MathUtil.nextInt(2) == 0) {
                    Particle pt = new Particle();
                    pt.x = x + MathUtil.nextNonZero(10);
                    pt.y = y + MathUtil.nextInt(20);
                    pt.vx = MathUtil.nextNonZero(3);
                    pt.vy = -MathUtil.nextInRange(3, 7);
                    pt.life = MathUtil.nextInRange(12, 18);
                    particles.add(pt);
                }
                if(tick % 4 == 1 && tick < duration) {
                    Particle pt = new Particle();
                    pt.x = x + MathUtil.nextNonZero(15);
                    pt.y = y + MathUtil.nextInt(20);
                    pt.vx = MathUtil.nextNonZero(3);
                    pt.vy = -MathUtil.nextInRange(3, 7);
                    pt.life = MathUtil.nextInRange(4, 7);
                    particles.add(pt);
                }
                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            case 117:
                if(tick >= duration)
                    finish();
                break;

            case 119:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.age >= pt.life) {
                        particles.remove(i);
                        i--;
                    }
                }
                // Every third tick a particle leaves the centre moving 6 units per tick, to the
                // left for side 0. It lives as many ticks as frames has entries.
                if(tick % 3 == 0 && tick < duration) {
                    Particle pt = new Particle();
                    pt.x = x;
                    pt.y = y;
                    if(side == 0) pt.vx = -6;
                    else pt.vx = 6;
                    pt.life = frames.length;
                    particles.add(pt);
                }
                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            case 126:
                for(int i = 0; i < particles.size(); i++) {
                    Bullet bullet = (Bullet)particles.get(i);
                    bullet.advance();
                    if(bullet.age >= bullet.lifetime) {
                        particles.remove(i);
                        i--;
                    }
                }

                // Stage 2 ends when the arc bullet is gone. A rising bullet is then launched with
                // lifetime 8, along with a pair of effect 108 spawns 4 units to each side.
                if(stage == 2 && particles.size() == 0) {
                    stage = 3;
                    Bullet bullet = new Bullet();
                    bullet.value = 1;
                    bullet.lifetime = 8;
                    // x and y are kept in hundredths in this type, so they are divided by 100 to
                    // get screen units.
                    bullet.x = x / 100;
                    bullet.y = y / 100;
                    bullet.vy = -4;
                    particles.add(bullet);
                    GameScreen.spawnEffect((short)108, 7, x / 100 - 4, y / 100, side, owner);
                    GameScreen.spawnEffect((short)108, 7, x / 100 + 4, y / 100, side, owner);
                }

                // Stages are checked in the order 2, 1, 0, so a stage entered on this tick is not
                // processed until the next one.
                if(stage == 1) {
                    phase++;
                    // Stage 1 waits eight ticks. It then fires a bullet along an arc from 15 units
                    // above owner to this pattern's position and sets owner.hitFlag.
                    if(phase == 8) {
                        stage = 2;
                        xPos = owner.x;
                        yPos = owner.y - 15;
                        Bullet bullet = new Bullet();
                        int i = x / 100 - xPos;
                        int j = y / 100 - yPos;
                        bullet.value = 0;
                        configureArc(i, j, bullet, xPos, yPos, x / 100, y / 100);
                        particles.add(bullet);
                        owner.hitFlag = true;
                    }
                }

                if(stage == 0) {
                    x += speedX;
                    y += speedY;
                    speedY += accel;
                    // Stage 0 ends at the peak of the rise, once speedY is no longer negative.
                    // Motion then stops and phase is reset for the wait.
                    if(speedY >= 0) {
                        speedX = 0;
                        speedY = 0;
                        accel = 6;
                        stage = 1;
                        GameScreen.spawnEffect((short)85, 0, x / 100, y / 100, 500, side, owner);
                        phase = 0;
                    }
                }

                if(tick >= duration)
                    finish();
                break;

            case 127:
                // During ticks 1 to 3, owner.timer is held at 33 and owner faces side.
                if(tick < 4) {
                    owner.timer = 33;
                    int i = target != null ? target.x : 0;
                    int j = owner.x;
                    owner.facing = side;
                }
                x += speedX;
                y += speedY;
                if(tick >= duration) {
                    // At duration, the last digit of mode decides the outcome and the tens digit
                    // the variant. Mode 14 sets the target's text to highModeText, while mode 12
                    // spawns effect 128.
                    if(mode % 10 > 3) {
                        if(target != null) {
                            if(mode >= 10) target.text = Strings.highModeText;
                            else target.text = Strings.lowModeText;
                        }
                    } else {
                        if(mode >= 10) GameScreen.spawnEffect((short)128, phase, x, y, (byte)0, target);
                        else GameScreen.spawnEffect((short)126, phase, x, y, (byte)0, target);
                    }
                    finish();
                }
                break;

            case 130:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // Type 130 raises its particles by 4 per tick relative to the pattern and
                    // drops them at -60. Five new ones spawn every tenth tick.
                    pt.x += pt.vx;
                    pt.y += pt.vy;
                    if(pt.y <= -60) {
                        particles.remove(i);
                        i--;
                    }
                }

                if(tick % 10 == 0) {
                    for(int j = 0; j < 5; j++) {
                        Particle pt = new Particle();
                        pt.x = MathUtil.nextNonZero(15);
                        pt.y = 10 - MathUtil.nextInt(40);
                        pt.style = 1 + MathUtil.nextInt(3);
                        pt.vy = -4;
                        pt.frame = MathUtil.nextInt(12);
                        particles.add(pt);
                    }
                }

                // The pattern ends once the elapsed time divided by 1000 reaches startLevel, or as
                // soon as there is no target.
                if((Game.currentTime - startTime) / 1000L >= startLevel || target == null)
                    finish();
                break;

            case 131:
            case 152:
                if((Game.currentTime - startTime) / 1000L >= startLevel || target == null)
                    finish();
                break;

            case 132:
                x += speedX;
                // In mode 1, speedX drops by 2 per tick whenever it is at most 20. For side 2 the
                // drop is cancelled by adding 2 back.
                if(mode == 1 && speedX <= 20) {
                    speedX -= 2;
                    if(side == 2) speedX += 2;
                }
                if(tick >= duration)
                    finish();
                break;

            case 135:
                x += speedX;
                // Integer halving makes the slide stop. From 16, the moves are 16, 8, 4, 2, 1 and
                // then 0, for 31 units in total.
                speedX /= 2;
                if(tick >= duration) finish();
                break;

            case 137:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // Particles here drift with the pattern's speedX, not with their own velocity.
                    pt.x += speedX;
                    pt.age++;
                    if(pt.age >= pt.life) {
                        particles.remove(i);
                        i--;
                    }
                }
                if(tick >= duration) finish();
                break;

            case 140:
            case 167:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // Each tick, a particle has a one-in-three chance of jumping to a new spot
                    // within a few units of the centre, which makes it flicker.
                    if(MathUtil.nextInt(3) == 0) {
                        pt.x = x + MathUtil.nextNonZero(3);
                        pt.y = y + MathUtil.nextNonZero(3);
                    }
                }
                if(tick >= duration) finish();
                break;

            case 143:
                y += speedY;
                // Type 143 rises and slows down. From speedY -5 it moves -5, -4, -3, -2, -1 and
                // then stays at rest.
                if(speedY < 0) speedY++;
                if(tick >= duration) finish();
                break;

            case 146:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                }
                if(tick >= duration) finish();
                break;

            case 147:
                emitParticles();
                break;

            case 150:
                if(target != null) {
                    x = target.x;
                    y = target.y - target.height;
                }
                if((Game.currentTime - startTime) / 1000L >= startLevel || target == null)
                    finish();
                break;

            case 153:
                // Scripted timeline: phase becomes 1 at tick 20 and 2 at tick 40, then the pattern
                // rises at 1 per tick from tick 50 and at 2 per tick from tick 60.
                if(tick == 20)
                    phase = 1;
                else if(tick == 40)
                    phase = 2;
                else if(tick == 50)
                    speedY = -1;
                else if(tick == 60)
                    speedY = -2;

                // shake sideways, more often once rising
                if(tick >= 50) {
                    if(MathUtil.nextInt(6) == 0)
                        speedX = MathUtil.nextShake(1, 2);
                    else
                        speedX = 0;
                } else if(MathUtil.nextInt(10) == 0) {
                    speedX = MathUtil.nextShake(1, 2);
                } else {
                    speedX = 0;
                }

                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // Particles that leave the visible screen horizontally wrap around by one
                    // screen width, relative to currentScreen.x.
                    if(pt.x < BaseScreen2.currentScreen.x)
                        pt.x += GameCanvas.screenWidth;
                    else if(pt.x > BaseScreen2.currentScreen.x + GameCanvas.screenWidth)
                        pt.x -= GameCanvas.screenWidth;
                    if(pt.age >= pt.life) {
                        particles.remove(i);
                        i--;
                    }
                }

                // Between ticks 140 and 180, a row of falling stars is seeded across the screen,
                // one slot per 10 pixels, each with a one-in-four chance. A width of 240 gives 23
                // slots.
                if(tick >= 140 && tick <= 180) {
                    for(int n2 = 0; n2 < GameCanvas.screenWidth / 10 - 1; n2++) {
                        if(MathUtil.nextInt(4) == 0) {
                            Particle star = new Particle(BaseScreen2.currentScreen.x + 5 + n2 * 10 + MathUtil.nextInt(3), y);
                            star.vy = 5;
                            star.vx = MathUtil.nextNonZero(2);
                            star.life = GameCanvas.screenHeight / 5 + MathUtil.nextNonZero(10);
                            star.frame = MathUtil.nextInt(9);
                            particles.add(star);
                        }
                    }
                }
                x += speedX;
                y += speedY;
                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            case 154:
            case 155:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    // pt.style is used as an angle in degrees that advances 30 per tick. The
                    // radius accel shrinks by 2 per tick, so the particles spiral inward.
                    pt.x = (MathUtil.cos(MathUtil.normalizeAngle(pt.style)) * accel) / 1000 + x;
                    pt.y = (MathUtil.sin(MathUtil.normalizeAngle(pt.style)) * accel) / 1000 + y;
                    pt.style += 30;
                }
                accel -= 2;
                if(tick >= duration) finish();
                break;

            case 156:
                // Type 156 checks its timer, with elapsed time divided by 100, before following
                // the target. yPos climbs by speedY, which decays toward 0.
                if((Game.currentTime - startTime) / 100L >= startLevel || target == null)
                    finish();
                if(target != null) {
                    x = target.x;
                    y = target.y - target.height;
                }
                yPos += speedY;
                if(speedY < 0) speedY++;
                break;

            case 157:
                x += speedX;
                if(tick >= duration) finish();
                break;

            case 158:
                // Effect 108 spawns on every third tick at first and on every tick from 30 on. A
                // second stream appears on the opposite side of spread from tick 30.
                if(tick % 3 == 0 || tick >= 30)
                    GameScreen.spawnEffect((short)108, (byte)MathUtil.nextInRange(7, 9), x - spread * 5, y + 5 , (byte)0, owner);
                if(tick >= 30)
                    GameScreen.spawnEffect((short)108, (byte)MathUtil.nextInRange(7, 9), x + spread * 5, y - 5 , (byte)0, owner);
                // During ticks 30 to 36, speedY drops by 3 each tick, -21 over the seven ticks,
                // and speedX moves by spread.
                if(tick >= 30 && tick <= 36) {
                    speedY -= 3;
                    speedX -= spread;
                }
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.x < BaseScreen2.currentScreen.x)
                        pt.x += GameCanvas.screenWidth;
                    else if(pt.x > BaseScreen2.currentScreen.x + GameCanvas.screenWidth)
                        pt.x -= GameCanvas.screenWidth;
                    if(pt.age >= pt.life) {
                        particles.remove(i);
                        i--;
                    }
                }
                if(tick == 50)
                    lockFlag = 0;
                // On ticks 40, 42, 44, 46 and 48, effect 120 spawns at five positions across the
                // top of the screen, mirrored from the right edge for side 2. Tick 44, for
                // example, gives currentScreen.x + 20 + 2 * (width / 5).
                if(tick >= 40 && tick <= 48 && tick % 2 == 0 && !Game.frozen) {
                    int i = BaseScreen2.currentScreen.x + 20 + (tick - 40) / 2 * (GameCanvas.screenWidth / 5);
                    if(side == 2) i = BaseScreen2.currentScreen.x + GameCanvas.screenWidth - 20 - (tick - 40) / 2 * (GameCanvas.screenWidth / 5);
                    GameScreen.spawnEffect((short)120, 0, i, BaseScreen2.currentScreen.y + 50, side, owner);
                }
                // On ticks 50, 52 and 54, a second row of three effects spawns, spaced a third of
                // the screen apart and 20 units higher.
                if(tick >= 50 && tick <= 54 && tick % 2 == 0) {
                    int i = BaseScreen2.currentScreen.x + 40 + (tick - 50) / 2 * (GameCanvas.screenWidth / 3);
                    if(side == 2) i = BaseScreen2.currentScreen.x + GameCanvas.screenWidth - 20 - (tick - 50) / 2 * (GameCanvas.screenWidth / 3);
                    GameScreen.spawnEffect((short)120, 0, i, BaseScreen2.currentScreen.y + 30, side, owner);
                }
                // From tick 40 to 90, stars fall from just above the screen's top edge, one
                // possible slot every 10 pixels.
                if(tick >= 40 && tick <= 90) {
                    for(int n2 = 0; n2 < GameCanvas.screenWidth / 10 - 1; n2++) {
                        int i = MathUtil.nextInt(4);
                        if(i == 0) {
                            Particle star = new Particle(BaseScreen2.currentScreen.x + 5 + n2 * 10 + MathUtil.nextInt(3), BaseScreen2.currentScreen.y - 10);
                            star.vy = 5;
                            star.vx = MathUtil.nextNonZero(2);
                            star.life = GameCanvas.screenHeight / 5 + MathUtil.nextNonZero(10);
                            star.frame = MathUtil.nextInt(9);
                            particles.add(star);
                        }
                    }
                }
                x += speedX;
                y += speedY;
                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            case 160:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.x += pt.vx;
                    pt.y += pt.vy;
                    // vy is 1 during ticks 6 to 12 and -1 at all other times.
                    if(tick >= 6 && tick <= 12)
                        pt.vy = 1;
                    else
                        pt.vy = -1;
                    // After tick 10, the first and last particles are marked dead and the others
                    // flicker between frames 2 and 3.
                    if(tick > 10) {
                        if(i == 0 || i == particles.size() - 1)
                            pt.dead = true;
                        else
                            pt.frame = 2 + MathUtil.nextInt(2);
                    } else if(tick > 14) {
                        if(i == 1) pt.dead = true;
                    }
                }
                if(tick >= duration)
                    finish();
                break;

            case 161:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    if(pt.age >= pt.life) {
                        particles.remove(i);
                        i--;
                    }
                }

                // Before tick 20 - frameOffset, speedX flips sign at random for jitter. After
                // that, both speeds decay by 1 per tick toward 0.
                if(tick < 20 - frameOffset) {
                    if(MathUtil.nextInt(4) == 0)
                        speedX = -speedX;
                } else {
                    if(speedX > 0) speedX--;
                    if(speedX < 0) speedX++;
                    if(speedY < 0) speedY++;
                }

                // The burst spawns 7 to 9 particles whose positions are in hundredths, from x *
                // 100 and y * 100.
                if(tick == 20 + extraTime - frameOffset) {
                    int n = 7 + MathUtil.nextInt(3);
                    for(int m = 0; m < n; m++) {
                        Particle pt = new Particle();
                        pt.x = x * 100 + MathUtil.nextNonZero(200);
                        pt.y = y * 100 + MathUtil.nextNonZero(200);
                        pt.vx = MathUtil.nextNonZero(200);
                        pt.vy = MathUtil.nextNonZero(200);
                        pt.frame = 2 + MathUtil.nextInt(2);
                        pt.life = 6 + MathUtil.nextInt(3);
                        particles.add(pt);
                    }
                }

                x += speedX;
                y += speedY;
                if(tick >= duration && particles.size() == 0)
                    finish();
                break;

            case 162:
                if(tick == 20)
                    speedY = 0;

                // Effect 10 is spawned at the target's middle on ticks 100, 105 and 110.
                if(tick == 100 ||
                   tick == 105 ||
                   tick == 110) {
                    GameScreen.spawnEffect((short)10, 0, target.x, target.y - target.offsetY - target.height / 2, side, target);
                }

                // Between ticks 31 and 119, the target's offsetY rises from 1 to 9 as (tick - 20)
                // / 10.
                if(tick > 30 && tick < 120) {
                    target.offsetY = (tick - 20) / 10;
                }

                y += speedY;
                x += speedX;

                // From tick 114 on, x and y hold the target's position times 100. The pattern
                // launches forward in the direction the target faces, with speedX 50 or -50, and
                // upward at -15.
                if(tick == 114) {
                    x = target.x * 100;
                    y = (target.y - target.offsetY - target.height / 2) * 100;
                    speedX = 50;
                    if(target.facing == 0) speedX = -50;
                    speedY = -15;
                }

                if(tick >= duration) {
                    // When the target is GameScreen.gameData, the session is reloaded: level 1
                    // from Game.saveSlot, pending cleared, motion reset and the game reset.
                    // clearSparks runs for any target.
                    if(target == GameScreen.gameData) {
                        Player.ready = true;
                        Game.session.level = 1;
                        Game.session.load(Game.saveSlot);
                        Game.session.pending = 0;
                        GameScreen.gameData.resetMotion();
                        Game.resetGame();
                    }

                    GameScreen.clearSparks();
                    finish();
                }
                break;

            case 163:
                if(tick >= duration) finish();
                break;

            case 164:
                // frame cycles through 0, 1 and 2.
                frame++;
                if(frame > 2) frame = 0;

                boolean noActive = true;

                for(int n = 0; n < particles.size(); n++) {
                    Particle star = (Particle)particles.get(n);

                    // A star with age 0 is in flight. At duration its age becomes 1, which starts
                    // a fade that ends with removal once (age - 1) / 2 reaches 5, at age 11.
                    if(star.age == 0) {
                        noActive = false;
                        if(tick >= duration) {
                            star.age = 1;
                        } else {
                            star.x += star.vx;
                            star.y += star.vy;
                        }
                    } else if(star.age > 0){
                        star.age++;
                        if((star.age - 1) / 2 >= 5) {
                            star.age = -1;
                            particles.remove(star);
                        }
                        noActive = false;
                    }
                }

                // noActive stays true only when no star has an age of 0 or more, so an empty list
                // also ends the pattern.
                if(noActive) finish();
                break;

            case 168:
                for(int i = 0; i < particles.size(); i++) {
                    Particle pt = (Particle)particles.get(i);
                    pt.advance();
                    // Type 168 applies gravity like type 48 and ends at duration.
                    pt.vy++;
                }
                if(tick >= duration) {
                    finish();
                }
                break;

            case 166:
                // For example, with four entries in levelSpeed, a sequence that starts from burst
                // 0 shows entries 1 and 2, holds the frame during bursts 3 and 4, and finishes at
                // burst 5.
                burst++;
                // burst walks through levelSpeed one entry per tick and ends one tick past
                // the last index. The last entry is never shown as a frame.
                if(burst > levelSpeed.length) {
                    burst = 0;
                    finish();
                }
                if(burst < levelSpeed.length - 1)
                    frame = levelSpeed[burst];
                break;

            // Type 175 acts like type 40, but places a single pair of ground effects directly
            // below instead of three spaced ones.
            case 175:
                if(target != null) {
                    x = target.x;
                    y = target.y - target.height - 20;
                    if(tick == 4)
                        GameScreen.spawnEffect((short)38, 0, target.x, target.y - target.height / 2, side, owner);
                }
                if(tick == 4 && !Game.frozen) {
                    int terrain;
                    if((terrain = Game.worldMap.terrainAt(x, y + 85)) == 0 || terrain == 2) {
                        GameScreen.spawnEffect((short)63,  0, x, y + 75, side, owner);
                        GameScreen.spawnEffect((short)110, 0, x, y + 75, side, owner);
                    }
                }
                if(tick > duration) finish();
                break;

            case 165:
                // frame advances on every other game frame, cycling through 0 to 3, and the
                // pattern lasts only while owner.pose is 5.
                if(Game.frameCount % 2 == 0)
                    frame++;
                if(frame > 3) frame = 0;
                if(owner.pose != 5)
                    finish();
                break;
        }
    }
}
