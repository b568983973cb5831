/*
 * Runs one tick of a timed visual or gameplay effect whose behaviour is picked by the numeric type
 * inherited from Actor3. Each call to step() first bumps the shared tick counter and then goes
 * through one switch. Some types hand off to a helper and return at once. The rest move the
 * effect, age a list of Particle or Bullet entries held in particles, request follow-up effects
 * through LoginScreen.addEffect or Projectiles.spawn, and call markDone once lifetime or a
 * wall-clock limit is reached. The fields mode, target, startTime, duration and the arrays are
 * shared by many types, so what they mean depends on the type that set them. Tick thresholds count
 * calls to step, so each call is one tick of timing.
 */
package game3;

/**
 * Timed effect whose behaviour is chosen by its {@code type}. Each call to
 * {@link #step()} advances it by one tick and finishes it once its work is done.
 */
public final class Boss2 extends Actor3 {
    /**
     * Sub-variant selector that several types read differently: case 6 adds a trail when it is 3,
     * cases 39 and 41 pick follow-up effects, 73/74 pick which coordinates slide, 102 picks a
     * side, 113 picks the ring size, and 127 splits it into tens and units digits. It starts at 0,
     * and step itself does not change it.
     */
    private byte mode = 0;
    /**
     * Holds Particle entries for most types but Bullet entries for types 7, 96 and 126. Each case
     * casts entries to one class, so a type must only ever fill this list with the class its case
     * expects. Many types finish only once this list is empty, so their end depends on every entry
     * ageing out.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Read only by case 161, where it is subtracted from the tick-20 threshold and from the burst
     * tick. At its default of 0, the jitter phase ends at tick 20.
     */
    private int delayOffset = 0;
    /**
     * Read only by case 161: the particle burst fires when tick equals 20 + burstDelay -
     * delayOffset. With both at 0 this is tick 20, and with burstDelay 5 it is tick 25.
     */
    private int burstDelay;
    /**
     * Fighter that many types follow, warp, hit or label. Most cases check it for null, but cases
     * 49, 70 and 162 dereference it directly, so those types need it set before their first step.
     */
    private Fighter target;
    /**
     * Per-tick animation frames. Case 88 reads frameSequence[tick] before its lifetime check, so
     * it needs an entry for every tick up to lifetime. Case 119 uses its length as each particle's
     * maxAge.
     */
    private int[] frameSequence;
    private int[][] valueTable;
    /**
     * Reference value of Game.time taken when a wall-clock type starts, and compared against
     * Game.time on each tick by cases 96, 130, 131, 150, 152 and 156.
     */
    private long startTime;
    /**
     * Wall-clock limit compared with Game.time - startTime. The difference is divided by 1000 in
     * cases 130, 131, 150 and 152, by 100 in case 156, and not at all in case 96, so the scale of
     * this value depends on the type. It is separate from the tick-based lifetime and from each
     * Bullet's own duration.
     */
    private int duration;
    /**
     * Frame list that case 166 plays into animFrame, with cooldown as the read index.
     */
    private int[] sequence;
    /**
     * Index into sequence for case 166. It is reset to 0 when that type finishes, so a reused
     * instance replays from the start.
     */
    private int cooldown;
    private static int[][] sharedValueTable;

    /**
     * Advances the effect by one tick. Every branch either breaks or returns, and nothing follows
     * the switch, so the two exits behave the same; completion is signalled only through markDone.
     * Some branches call markDone and keep running for the rest of that tick.
     */
    public final void step() {
        // The counter is incremented before dispatch, so the first call sees tick 1 (if it starts
        // at 0). Checks such as tick == 1 in cases 41, 113 and 162's later timeline count from
        // that first call.
        super.tick++;
        switch (type) {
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
                // These types only wait out their lifetime. For example, with lifetime 10 the
                // first nine calls leave the effect running and the tenth call marks it done.
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 6:
                // In mode 3 the effect leaves a trail. Each existing trail point ages one step per
                // tick, and a new point is dropped at the current position every third tick.
                if (mode == 3) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        particle.age++;
                        // A trail point lasts exactly as many ticks as the trail sprite has
                        // frames, so its age can double as its animation frame.
                        if (particle.age >= trailSprite.frameCount) {
                            particles.removeAt(i);
                        }
                    }
                    // New trail points stop at lifetime and are skipped entirely when
                    // Game.lowEffects is set, so the trail can drain and let the effect end.
                    if (super.tick < lifetime && super.tick % 3 == 0 && !Game.lowEffects) {
                        Particle particle = new Particle(this.posX, this.posY);
                        particles.add(particle);
                    }
                }
                // Simple ballistic motion: position moves by the velocity, then the vertical
                // velocity gains accel. For example, velY -6 with accel 2 moves up 6, then 4, then
                // 2, then 0, and then starts falling.
                this.posX += velX;
                this.posY += super.velY;
                super.velY += accel;
                // In mode 3 the effect outlives its lifetime until every trail point has aged out,
                // so the trail fades instead of vanishing with the head.
                if (super.tick >= lifetime && (mode != 3 || particles.size() == 0)) {
                    if (type == 128) {
                        LoginScreen.addEffect((short) 92, 0, this.posX / 100, this.posY / 100, direction, owner);
                    }
                    markDone();
                    return;
                }
                break;
            case 7:
                // Each bullet advances by its own update. When its elapsed time reaches its
                // duration, it is removed and a type 1 projectile is spawned at its hit point. The
                // i-- keeps the loop on the entry that slid into the freed slot.
                for (int i = 0; i < particles.size(); i++) {
                    Bullet bullet = (Bullet) particles.get(i);
                    bullet.update();
                    if (bullet.elapsed >= bullet.duration) {
                        particles.remove(bullet);
                        Projectiles.spawn((short) 1, 0, bullet.hitX, bullet.hitY, direction, owner);
                        i--;
                    }
                }
                // Fires four shots, at ticks 10, 13, 16 and 19, so a lifetime shorter than 19
                // still only ends after these bullets resolve.
                if (super.tick == 10 || super.tick == 13 || super.tick == 16 || super.tick == 19) {
                    // Each shot aims 140 units to one side on the same row: side 0 of the anchor
                    // gives -140, any other side gives +140. updateAim runs before the deltas are
                    // taken, so any change it makes to destX or destY is the one used.
                    destX = this.posX + (anchor.side == 0 ? -140 : 140);
                    this.destY = this.posY;
                    updateAim();
                    int incx = destX - this.posX;
                    int incy = this.destY - this.posY;
                    // The angle comes from the x and y deltas in that order. angleToFrame turns it
                    // into the bullet's sprite frame so the shot faces its direction of travel.
                    int angle = MathUtil.atan2(incx, incy);
                    Bullet bullet = createShot(incx, incy, new Bullet());
                    bullet.frame = angleToFrame(angle);
                    particles.add(bullet);
                    // Spawns a type 3 projectile at the firing point as each shot leaves,
                    // alongside the bullet itself.
                    Projectiles.spawn((short) 3, 0, this.posX, this.posY, direction, owner);
                }
                // The effect ends only after lifetime and once every fired bullet has reached its
                // duration and spawned its impact.
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 11:
                // Types handled by helper methods keep their own timing and call markDone
                // themselves, so these branches just return after the call.
                updateFlash();
                return;
            case 13:
                fireBurst();
                return;
            case 14:
            case 18:
                // Drifts vertically by velY with no acceleration, then ends at lifetime.
                this.posY += super.velY;
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 15:
                // Spawns three type 16 projectiles at ticks 5, 10 and 15, placed 20, 30 and 20
                // units ahead of the effect; direction 0 flips the offset to the left. The first
                // one's height is measured from owner.y and the other two from anchor.y. For
                // example, with anchor.y 200 and height 60, the tick-10 spawn sits at 200 - 30 + 5
                // = 175.
                if (super.tick == 5) {
                    int add = 20;
                    if (direction == 0) {
                        add = -20;
                    }
                    Projectiles.spawn((short) 16, 1, this.posX + add, owner.y - anchor.height / 2 - 10 + 5, direction, owner);
                }
                if (super.tick == 10) {
                    int add = 30;
                    if (direction == 0) {
                        add = -30;
                    }
                    Projectiles.spawn((short) 16, 2, this.posX + add, anchor.y - anchor.height / 2 + 5, direction, owner);
                }
                if (super.tick == 15) {
                    int add = 20;
                    if (direction == 0) {
                        add = -20;
                    }
                    Projectiles.spawn((short) 16, 1, this.posX + add, anchor.y - anchor.height / 2 - 10 + 5, direction, owner);
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 16:
            case 72:
                // Slides horizontally only, at a constant velX.
                this.posX += velX;
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 17:
                // Lingers six ticks past lifetime: with lifetime 20, it ends on tick 26.
                if (super.tick >= lifetime + 6) {
                    markDone();
                    return;
                }
                break;
            case 21:
            case 105:
                ageShots();
                return;
            case 22:
                updateSpinner();
                return;
            case 23:
                spawnSparkles();
                return;
            case 24:
                followTarget();
                return;
            case 25:
                updateBullets();
                return;
            case 27:
                fireSideShots();
                return;
            case 28:
                // markDone is called here without returning, so on its final tick the effect still
                // spawns sparkles and follows its target.
                this.posY += super.velY;
                if (super.tick >= lifetime) {
                    markDone();
                }
                // Sparkles of effect 50 appear at ticks 3, 9 and 15 only, each jittered sideways
                // by MathUtil.randomNonZero(20).
                if (super.tick % 6 == 3 && super.tick < 16) {
                    LoginScreen.addEffect((short) 50, 0, this.posX + MathUtil.randomNonZero(20), this.posY, direction, owner);
                }
                // While the target is not in state 4, the effect snaps to the target's mid-height.
                // This overrides the velY movement above and returns early.
                if (target != null && target.state != 4) {
                    this.posX = target.x;
                    this.posY = target.y - target.height / 2;
                    return;
                }
                break;
            case 29:
                fireStream();
                return;
            case 30:
            case 144:
            case 145:
                updateOrbit();
                return;
            case 31:
                this.posY += super.velY;
                // At tick 6 a single state-1 particle is created with vy 0. State-1 particles copy
                // the effect's velY on every tick, so from tick 8, when velY becomes -25, that
                // particle rises with the effect.
                if (super.tick == 6) {
                    Particle p = new Particle(this.posX, this.posY);
                    p.vy = 0;
                    p.state = 1;
                    p.frame = 0;
                    p.maxAge = 10;
                    particles.add(p);
                }
                if (super.tick == 8) {
                    super.velY = -25;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    // update runs before vy is copied, so a new velocity takes effect on the
                    // particle one tick later than on the effect.
                    p.update();
                    if (p.state == 1) {
                        p.vy = super.velY;
                    }
                    if (p.age >= p.maxAge) {
                        particles.remove(p);
                        i--;
                    }
                }
                // Bursts of four loose state-0 particles appear at ticks 2, 5 and 8, rising at vy
                // -2 or faster with random frames and lifespans. They keep their own velocity
                // rather than following the effect.
                if (super.tick < 10 && super.tick % 3 == 2) {
                    for (int i = 0; i < 4; i++) {
                        Particle p = new Particle(this.posX + MathUtil.randomNonZero(20), this.posY - MathUtil.randomBelow(30) + 10);
                        p.vy = -2 - MathUtil.randomBelow(4);
                        p.state = 0;
                        p.frame = MathUtil.randomBelow(sprite.variantCount);
                        p.maxAge = MathUtil.randomBetween(12, 20);
                        particles.add(p);
                    }
                }
                // The effect ends once lifetime has passed and every particle has reached its
                // maxAge.
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 32:
                // After tick 5 the effect pins itself to the target's feet. Until then it moves by
                // its initial velY, which is zeroed at tick 5.
                if (target != null && super.tick > 5) {
                    this.posX = target.x;
                    this.posY = target.y;
                }
                // While the effect runs, groups of four particles spawn on ticks 1, 2, 5, 8 and
                // every third tick after. They start about 72 units above the effect and fall at
                // vy 2 or faster.
                if (super.tick < lifetime && (super.tick % 3 == 2 || super.tick < 3)) {
                    for (int i = 0; i < 4; i++) {
                        Particle p = new Particle(this.posX + MathUtil.randomNonZero(20), this.posY + MathUtil.randomBelow(30) - 72);
                        p.vy = 2 + MathUtil.randomBelow(4);
                        p.state = 0;
                        p.frame = MathUtil.randomBelow(sprite.variantCount);
                        p.maxAge = MathUtil.randomBetween(12, 20);
                        particles.add(p);
                    }
                }
                if (super.tick == 5) {
                    super.velY = 0;
                }
                this.posY += super.velY;
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.state == 1) {
                        p.vy = super.velY;
                    }
                    if (p.age >= p.maxAge) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 33:
                // Every fifth tick, a type 25 projectile is spawned 28 units ahead of the owner
                // (behind when direction is 0). Its height is taken from the owner's position,
                // lift and body height, so it tracks the owner as it moves.
                if (super.tick % 5 == 0) {
                    int add = 28;
                    if (direction == 0) {
                        add = -28;
                    }
                    int extra = 0;
                    // (owner.height / 3 << 1) is two thirds of the height in whole units. For
                    // example, height 90 gives 30 << 1 = 60, so the spawn is 60 - 10 = 50 above
                    // the owner's lifted feet.
                    Projectiles.spawn((short) 25, 2, owner.x + add, owner.y - owner.lift - (owner.height / 3 << 1) + 10, direction, owner);
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 35:
                // Ends after lifetime once particles is empty.
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 36:
                // Moves up to and including the lifetime tick, and only ends on the next one. With
                // lifetime 10 it moves for ten ticks and is marked done on tick 11.
                if (super.tick <= lifetime) {
                    this.posX += velX;
                    this.posY += super.velY;
                }
                if (super.tick > lifetime) {
                    markDone();
                    return;
                }
                break;
            case 37:
                updateSplash();
                return;
            case 38:
            case 138:
                spawnScatter();
                return;
            case 39:
                // Hovers 20 units above the target's head while a target exists.
                if (target != null) {
                    this.posX = target.x;
                    this.posY = target.y - target.height - 20;
                }
                // On ending, the effect requests a follow-up: effect 175 when mode is 3, otherwise
                // effect 40 with the same mode. It also requests effect 108 variant 8 at the
                // target's mid-body. Without a target, only the follow-up is placed, at the
                // effect's own position.
                if (super.tick > lifetime) {
                    markDone();
                    if (target != null) {
                        if (mode != 3) {
                            LoginScreen.addEffect((short) 40, mode, target.x, target.y - target.height - 20, target.facing, target.variant, mode, owner);
                        } else {
                            LoginScreen.addEffect((short) 175, 0, target.x, target.y - target.height - 20, target.facing, target.variant, mode, owner);
                        }
                        LoginScreen.addEffect((short) 108, 8, target.x, target.y - target.height / 2, (byte) 0, owner);
                        return;
                    }
                    if (mode != 3) {
                        LoginScreen.addEffect((short) 40, mode, this.posX, this.posY, direction, owner);
                        return;
                    }
                    LoginScreen.addEffect((short) 175, 0, this.posX, this.posY, direction, owner);
                    return;
                }
                break;
            case 40: {
                // Hovers 20 above the target's head and, at tick 4, requests effect 38 at the
                // target's mid-body.
                if (target != null) {
                    this.posX = target.x;
                    this.posY = target.y - target.height - 20;
                    if (super.tick == 4) {
                        LoginScreen.addEffect((short) 38, 0, target.x, target.y - target.height / 2, direction, owner);
                    }
                }
                int tile;
                // Splash only where the ground below is of type 0 or 2
                if (super.tick == 4 && !Game.lowEffects && ((tile = Game.terrain.tileAt(this.posX, this.posY + 85)) == 0 || tile == 2)) {
                    LoginScreen.addEffect((short) 63, 0, this.posX - 10, this.posY + 75, direction, owner);
                    LoginScreen.addEffect((short) 110, 0, this.posX, this.posY + 75, direction, owner);
                    LoginScreen.addEffect((short) 63, 0, this.posX + 10, this.posY + 75, direction, owner);
                }
                if (super.tick > lifetime) {
                    markDone();
                    return;
                }
                break;
            }
            case 41:
                // In mode 1 the first tick snaps onto the target and requests effect 39 with mode
                // 0. By case 39's rule, that effect will in turn request effect 40 when it ends.
                if (mode == 1 && super.tick == 1 && target != null) {
                    this.posX = target.x;
                    this.posY = target.y - target.height - 20;
                    LoginScreen.addEffect((short) 39, 0, target.x, target.y - target.height - 20, target.facing, target.variant, (byte) 0, owner);
                }
                if (super.tick > lifetime) {
                    markDone();
                    return;
                }
                break;
            case 44:
                // Every fourth tick, a type 35 projectile is spawned 25 units ahead of the anchor
                // at about two thirds of its lifted height.
                if (super.tick % 4 == 0) {
                    int add = 25;
                    if (direction == 0) {
                        add = -25;
                    }
                    Projectiles.spawn((short) 35, 0, anchor.x + add, anchor.y - anchor.lift - (anchor.height / 3 << 1) + 10, direction, owner);
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 47:
                // Ages each particle and drops it at maxAge, stepping i back after each removal.
                for (int i = 0; i < particles.size(); i++) {
                    Particle aux = (Particle) particles.get(i);
                    aux.update();
                    if (aux.age >= aux.maxAge) {
                        particles.remove(aux);
                        i--;
                    }
                }
                // This type ignores lifetime and ends as soon as the list is empty. If the list is
                // empty on the first call, it ends at tick 1.
                if (particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 48:
            case 50:
            case 120:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    // Gravity is added after update, so each particle's larger fall speed shows on
                    // the following tick.
                    particle.vy++;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 49:
                this.posX += velX;
                this.posY += super.velY;
                // On reaching lifetime, the hit lands: effect 50 is requested at the target's
                // mid-body and applyHit(2, target) is called before the effect ends. The movement
                // above only carries the visual toward that point.
                if (super.tick >= lifetime) {
                    LoginScreen.addEffect((short) 50, 0, target.x, target.y - target.height / 2, direction, owner);
                    applyHit(2, target);
                    markDone();
                    return;
                }
                break;
            case 51:
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 54:
                spawnRings();
                return;
            case 55:
                // Follows the target's feet for its whole lifetime.
                if (target != null) {
                    this.posX = target.x;
                    this.posY = target.y;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 56:
                // Warp the target to this effect's position
                if (super.tick == 3 && target != null && target.state != 4) {
                    target.x = this.posX;
                    target.y = this.posY;
                    // The previous position is set along with the current one, so the target shows
                    // no movement between the two positions.
                    target.prevX = this.posX;
                    target.prevY = this.posY;
                }
                if (super.tick >= lifetime) {
                    // Clears the target's warping flag when the effect ends, so that state only
                    // lasts as long as this effect.
                    if (target != null) {
                        target.warping = false;
                    }
                    markDone();
                    return;
                }
                break;
            case 59:
                runDelayedShots();
                return;
            case 60:
            case 107:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 62:
                // Drops a particle on every odd tick up to lifetime - 20. The first one uses frame
                // 0, the one on tick lifetime - 20 uses frame 2, and the rest use frame 1. With
                // lifetime 41, tick 21 gets frame 2; with an even lifetime, lifetime - 20 is even,
                // so no particle gets frame 2.
                if (super.tick <= lifetime - 20 && super.tick % 2 == 1) {
                    Particle particle = new Particle(this.posX, this.posY);
                    if (super.tick == 1) {
                        particle.frame = 0;
                    } else if (super.tick == lifetime - 20) {
                        particle.frame = 2;
                    } else {
                        particle.frame = 1;
                    }
                    particles.add(particle);
                }
                this.posX += velX;
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 69:
            case 83:
                // This type runs on wall-clock time (spawnTime and timeLimit) rather than ticks.
                // markDone does not return, so the particles still bounce once more on the final
                // call.
                if (Game.time - spawnTime >= timeLimit) {
                    markDone();
                }
                // Bounce particles between their resting line and 30 above it
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    // The bounce test comes before the move, so a particle can overshoot the
                    // limits by less than one step. For example, with y -28 and vy -4, it moves to
                    // -32, then flips and moves back to -28.
                    if (particle.vy > 0 && particle.y >= 0 || particle.vy < 0 && particle.y <= -30) {
                        particle.vy = -particle.vy;
                    }
                    particle.y += particle.vy;
                }
                return;
            case 70:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    if (particle.vy > 0 && particle.y >= 0 || particle.vy < 0 && particle.y <= -30) {
                        particle.vy = -particle.vy;
                    }
                    particle.y += particle.vy;
                }
                // At tick 30 the target is moved to destX and destY, so this type needs a target
                // set before tick 30.
                if (super.tick == 30) {
                    target.x = destX;
                    target.y = this.destY;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 73:
            case 74:
                // Each mode slides one x coordinate and one y coordinate of the effect's start or
                // end point by accel per tick. Mode 3 moves posX and destY forward, mode 1 moves
                // them back, mode 0 moves destX back and posY forward, mode 2 moves destX forward
                // and posY back, and mode 4 moves destX and posY forward. Any other mode moves
                // nothing.
                if (mode == 3) {
                    this.posX += accel;
                    this.destY += accel;
                } else if (mode == 0) {
                    destX -= accel;
                    this.posY += accel;
                } else if (mode == 1) {
                    this.posX -= accel;
                    this.destY -= accel;
                } else if (mode == 2) {
                    destX += accel;
                    this.posY -= accel;
                } else if (mode == 4) {
                    destX += accel;
                    this.posY += accel;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 75:
            case 78:
                // The effect holds still for its first 10 ticks, then moves by its velocity.
                if (super.tick > 10) {
                    this.posX += velX;
                    this.posY += super.velY;
                }
                // Mode 1 spawns no sparks. Mode 0 spawns exactly one per tick, and other modes
                // spawn MathUtil.randomBetween(1, 4) per tick. Spawning runs until lifetime + 10,
                // which is also when the effect may first end.
                if (mode != 1 && super.tick < lifetime + 10) {
                    int count = MathUtil.randomBetween(1, 4);
                    if (mode == 0) {
                        count = 1;
                    }
                    for (int i = 0; i < count; i++) {
                        Particle particle = new Particle(this.posX + MathUtil.randomNonZero(4), this.posY + MathUtil.randomNonZero(4));
                        particle.frame = MathUtil.randomBelow(3);
                        particle.vy = -1 + MathUtil.randomBelow(3);
                        particle.vx = MathUtil.randomNonZero(2);
                        particle.maxAge = 8 + MathUtil.randomBelow(4);
                        particles.add(particle);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    particle.vy++;
                    if (particle.age >= particle.maxAge) {
                        particles.remove(particle);
                        i--;
                    }
                }
                // The effect ends only after lifetime + 10 and after the last spark has aged out,
                // so sparks spawned late still finish their arc.
                if (super.tick >= lifetime + 10 && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 76:
                // Like case 47, this type ends as soon as no particle is left, regardless of
                // lifetime.
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    if (particle.age >= particle.maxAge) {
                        particles.remove(particle);
                        i--;
                    }
                }
                if (particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 79:
                this.posY += super.velY;
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 84:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    // After maxAge, a particle switches to frame 2 two ticks later, to frame 3 at
                    // four ticks, and is removed at six. With maxAge 10: frame 2 at age 12, frame
                    // 3 at age 14, removed at age 16. The checks use == on the offset, so each
                    // step happens on exactly one tick.
                    if (particle.age > particle.maxAge) {
                        if (particle.age - particle.maxAge == 2) {
                            particle.frame = 2;
                        }
                        if (particle.age - particle.maxAge == 4) {
                            particle.frame = 3;
                        }
                        if (particle.age - particle.maxAge == 6) {
                            particles.remove(particle);
                            i--;
                        }
                    }
                }
                if (particles.size() == 0 && super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 85:
                trackShots();
                return;
            case 87:
            case 128:
                this.posX += velX;
                this.posY += super.velY;
                super.velY += accel;
                // Type 128 also requests effect 92 at the landing point. The position is divided
                // by 100 when handed to addEffect, so this type keeps its coordinates at 100 times
                // that scale.
                if (super.tick >= lifetime) {
                    if (type == 128) {
                        LoginScreen.addEffect((short) 92, 0, this.posX / 100, this.posY / 100, direction, owner);
                    }
                    markDone();
                    return;
                }
                break;
            case 88:
                this.posY += super.velY;
                // The effect starts falling at velY 3 on the first tick where the animation frame
                // for that tick is 4. Once velY is non-zero the check no longer matches, so the
                // fall starts only once.
                if (super.velY == 0 && frameSequence[super.tick] == 4) {
                    super.velY = 3;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 93:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    particle.vy++;
                    if (particle.age >= particle.maxAge) {
                        particles.remove(particle);
                        i--;
                    }
                }
                // Ends once all particles have aged out, and with a falling arc because vy grows
                // each tick.
                if (super.tick > 0 && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 95:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    // Particles rise and are reset to their baseY once they are more than 60 above
                    // it, giving an endless loop. This case does not call markDone, so the
                    // effect's end must come from outside step.
                    if (particle.y < particle.baseY - 60) {
                        particle.y = particle.baseY;
                    }
                }
                return;
            case 96:
                // Each bullet flies on its own velocity for its own duration in ticks. After that
                // it parks on the target's mid-body and follows it on each later tick.
                for (int i = 0; i < particles.size(); i++) {
                    Bullet bullet = (Bullet) particles.get(i);
                    bullet.elapsed++;
                    if (bullet.elapsed < bullet.duration) {
                        bullet.x += bullet.vx;
                        bullet.y += bullet.vy;
                    } else {
                        if (target != null) {
                            bullet.vx = 0;
                            bullet.vy = 0;
                            bullet.x = target.x;
                            bullet.y = target.y - target.height / 2;
                        }
                        // If the target is missing, in state 4 or gone, the whole volley is
                        // cleared and the effect ends. Clearing also empties the list, so the loop
                        // stops there.
                        if (target == null || target.state == 4 || target.isGone()) {
                            particles.clear();
                            markDone();
                        }
                    }
                }
                // When the wall-clock duration runs out, each remaining bullet is replaced by
                // three effect-4 bursts at offsets (-20, -20), (0, 0) and (+20, -20) from it, and
                // the effect ends.
                if (Game.time - startTime >= duration) {
                    for (int i = 0; i < particles.size(); i++) {
                        Bullet bullet = (Bullet) particles.get(i);
                        for (int j = 0; j < 3; j++) {
                            LoginScreen.addEffect((short) 4, 0, bullet.x - 20 + j * 20, bullet.y - 20 + j % 2 * 20, direction, owner);
                        }
                    }
                    particles.clear();
                    markDone();
                    return;
                }
                break;
            case 97:
                this.posX += velX;
                this.posY += super.velY;
                // The impact effect 35 is requested exactly on the lifetime tick. The effect then
                // lingers five more ticks before ending.
                if (super.tick == lifetime && target != null) {
                    LoginScreen.addEffect((short) 35, 0, target.x, target.y - target.height / 2, direction, owner);
                }
                if (super.tick >= lifetime + 5) {
                    markDone();
                    return;
                }
                break;
            case 98:
            case 99:
                // Drops a particle within a small box around the effect every third tick, until
                // five ticks before lifetime. Each particle is removed at age 5.
                if (super.tick % 3 == 0 && super.tick <= lifetime - 5) {
                    Particle particle = new Particle(this.posX + MathUtil.randomNonZero(30), this.posY + MathUtil.randomNonZero(10));
                    particles.add(particle);
                }
                // markDone does not return here, so the loop below still ages particles on the
                // final call.
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.age++;
                    if (particle.age >= 5) {
                        particles.remove(particle);
                        i--;
                    }
                }
                return;
            case 101:
            case 104:
                // Two bursts of MathUtil.randomBetween(4, 7) particles are launched upward, at
                // ticks 3 and 6, with vy between -5 and -7.
                if (super.tick == 3 || super.tick == 6) {
                    int randomNumber = MathUtil.randomBetween(4, 7);
                    for (int i = 0; i < randomNumber; i++) {
                        Particle particle = new Particle(this.posX + MathUtil.randomNonZero(20), this.posY + MathUtil.randomNonZero(10));
                        particle.maxAge = MathUtil.randomBetween(8, 11);
                        particle.vy = -MathUtil.randomBetween(5, 7);
                        particles.add(particle);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle aux = (Particle) particles.get(i);
                    aux.update();
                    // Removal uses age > maxAge, so each particle lives one tick past its maxAge.
                    if (aux.age > aux.maxAge) {
                        particles.remove(aux);
                        i--;
                    }
                }
                if (particles.size() == 0 && super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 102:
                if (target != null) {
                    // Mode 0 sits 6 units to the right of the target and any other mode 6 to the
                    // left, both 14 units below the target's mid-height.
                    if (mode == 0) {
                        this.posX = target.x + 6;
                    } else {
                        this.posX = target.x - 6;
                    }
                    this.posY = target.y - target.height / 2 + 14;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 103:
                if (super.tick == 15) {
                    // Sets status to -1 at tick 15, midway through the effect, independent of
                    // lifetime.
                    status = -1;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 106:
                // On every tick while the effect runs, a target found in state 4 is forced to
                // state 2 with a stateTimer of 10.
                if (target != null && target.state == 4) {
                    target.state = 2;
                    target.stateTimer = 10;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 108:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    // Gravity is applied only on even particle ages, so each particle's fall
                    // speeds up half as fast as in the vy++ cases.
                    if (particle.age % 2 == 0) {
                        particle.vy++;
                    }
                    particle.update();
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 110:
            case 115:
                runHomingShots();
                return;
            case 111:
                if (target != null) {
                    this.posX = target.x;
                    this.posY = target.y;
                }
                // Particle coordinates here are relative to the effect, which follows the target.
                // A particle is dropped once it rises above -210.
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    if (particle.y < -210) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // On every odd tick, three particles spawn near the effect's centre and rise at vy
                // -12 to -20 with random sprite variants.
                if (super.tick % 2 == 1) {
                    for (int i = 0; i < 3; i++) {
                        Particle particle = new Particle(MathUtil.randomNonZero(20), -5 + MathUtil.randomBelow(10));
                        particle.vy = -MathUtil.randomBetween(12, 20);
                        particle.frame = MathUtil.randomBelow(sprite.variantCount);
                        particles.add(particle);
                    }
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 112:
                // Over the last six ticks the frame climbs from 0 to 3. With lifetime 20: ticks 14
                // to 18 give frames 0, 1, 1, 2, 2, and ticks 19 and 20 give 3. Before that the
                // frame stays 0.
                if (super.tick >= lifetime - 6) {
                    frame = 3 - (lifetime - super.tick) / 2;
                } else {
                    frame = 0;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 113:
                // Requests effect 63 variant 3 on the first tick only, as the ring starts.
                if (super.tick == 1) {
                    LoginScreen.addEffect((short) 63, 3, this.posX, this.posY, direction, owner);
                }
                // For the first 7 ticks, a ring of points is emitted each tick. Mode 0 has 4
                // points with none marked, mode 1 has 5 points with point 0 marked as frame 1, and
                // mode 2 has 8 points with every even one marked. The spacing is 360 / num, so 90,
                // 72 or 45, and the whole ring is turned by a random offset below that spacing.
                if (super.tick < 8) {
                    int start = 0;
                    int num = 4;
                    int dis = -1;
                    if (mode == 1) {
                        num = 5;
                        dis = 0;
                    } else if (mode == 2) {
                        num = 8;
                    }
                    int sep = 360 / num;
                    int add = MathUtil.randomBelow(sep);
                    // Ring of points spreading out from the centre, in thousandths
                    for (int n = 0; n < num; n++) {
                        Particle p = new Particle();
                        // The horizontal radius grows by accel per tick and the vertical one by
                        // accel - 4, so the ring is flatter than it is wide. The angle also turns
                        // 5 more per tick. For example, with accel 10 at tick 3, the multipliers
                        // are 30 and 18.
                        p.x = this.posX * 1000 + MathUtil.cos(MathUtil.normalizeAngle(add + sep * n) + super.tick * 5) * super.tick * accel;
                        p.y = this.posY * 1000 + MathUtil.sin(MathUtil.normalizeAngle(add + sep * n) + super.tick * 5) * super.tick * (accel - 4);
                        int spawnTick = super.tick;
                        p.state = 0;
                        p.style = 1;
                        if (mode == 2) {
                            if (n % 2 == 0) {
                                p.frame = 1;
                            }
                        } else if (dis == n) {
                            p.frame = 1;
                        }
                        particles.add(p);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.age++;
                    // On a point's first aged tick, the terrain under it is probed. Over a tile
                    // other than 0 or 2 it is marked removed; otherwise it requests effect 66,
                    // variant 0 for marked points and 1 for the rest. One point in six also
                    // requests effect 110.
                    if (p.age == 1) {
                        if (p.state == 0) {
                            int tile;
                            if ((tile = Game.terrain.tileAt(p.x / 1000, p.y / 1000)) != 0 && tile != 2) {
                                p.removed = true;
                            } else {
                                LoginScreen.addEffect((short) 66, p.frame == 1 ? 0 : 1, p.x / 1000, p.y / 1000, direction, owner);
                            }
                        }
                        if (MathUtil.randomBelow(6) == 0) {
                            LoginScreen.addEffect((short) 110, p.frame == 1 ? 0 : 1, p.x / 1000, p.y / 1000, direction, owner);
                        }
                    }
                    // A point is removed after three ticks per frame of the sprite, or at once if
                    // the terrain probe removed it.
                    if (p.age / 3 >= sprite.frameCount || p.removed) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 114:
                this.posX += velX;
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 116:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    if (particle.age >= particle.maxAge) {
                        particles.remove(particle);
                        i--;
                    }
                }
                // Two emitters share the list. Every fifth tick from tick 1, a point with a 50%
                // chance spawns a longer-lived particle (maxAge 12 to 18). Every fourth tick from
                // tick 1, a short-lived one (4 to 7) always spawns. Both rise with small sideways
                // drift.
                if (super.tick % 5 == 1 && super.tick < lifetime && MathUtil.randomBelow(2) == 0) {
                    Particle particle2 = new Particle();
                    particle2.x = this.posX + MathUtil.randomNonZero(10);
                    particle2.y = this.posY + MathUtil.randomBelow(20);
                    particle2.vx = MathUtil.randomNonZero(3);
                    particle2.vy = -MathUtil.randomBetween(3, 7);
                    particle2.maxAge = MathUtil.randomBetween(12, 18);
                    particles.add(particle2);
                }
                if (super.tick % 4 == 1 && super.tick < lifetime) {
                    Particle particle3 = new Particle();
                    particle3.x = this.posX + MathUtil.randomNonZero(15);
                    particle3.y = this.posY + MathUtil.randomBelow(20);
                    particle3.vx = MathUtil.randomNonZero(3);
                    particle3.vy = -MathUtil.randomBetween(3, 7);
                    particle3.maxAge = MathUtil.randomBetween(4, 7);
                    particles.add(particle3);
                }
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 117:
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 119:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    if (particle.age >= particle.maxAge) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // Every third tick, a particle leaves the effect moving 6 units per tick in the
                // facing direction (left when direction is 0). Its maxAge equals the frameSequence
                // length, so it lives through one run of that animation.
                if (super.tick % 3 == 0 && super.tick < lifetime) {
                    Particle particle = new Particle();
                    particle.x = this.posX;
                    particle.y = this.posY;
                    if (direction == 0) {
                        particle.vx = -6;
                    } else {
                        particle.vx = 6;
                    }
                    particle.maxAge = frameSequence.length;
                    particles.add(particle);
                }
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 126:
                // Removes bullets that have run their full duration; stage 2 below waits for this
                // list to empty.
                for (int i = 0; i < particles.size(); i++) {
                    Bullet bullet = (Bullet) particles.get(i);
                    bullet.update();
                    if (bullet.elapsed >= bullet.duration) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // The stages are checked in reverse order (2, then 1, then 0), so a transition
                // made on one tick only runs the next stage's code on the following tick. Here,
                // once the aimed bullet has landed, a second bullet rises at vy -4 for 8 ticks and
                // two effect-108 variant-7 spawns are requested 4 units to each side.
                if (stage == 2 && particles.size() == 0) {
                    stage = 3;
                    Bullet bullet = new Bullet();
                    bullet.frame = 1;
                    bullet.duration = 8;
                    bullet.x = this.posX / 100;
                    bullet.y = this.posY / 100;
                    bullet.vy = -4;
                    particles.add(bullet);
                    LoginScreen.addEffect((short) 108, 7, this.posX / 100 - 4, this.posY / 100, direction, owner);
                    LoginScreen.addEffect((short) 108, 7, this.posX / 100 + 4, this.posY / 100, direction, owner);
                }
                // Stage 1 counts frames from 0. On the eighth tick after the apex, it aims at a
                // point 15 above the owner, fires a bullet from the effect toward it through
                // setupShot, and sets owner.aiming.
                if (stage == 1) {
                    frame++;
                    if (frame == 8) {
                        stage = 2;
                        aimX = owner.x;
                        aimY = owner.y - 15;
                        Bullet bullet = new Bullet();
                        int x = this.posX / 100 - aimX;
                        int y = this.posY / 100 - aimY;
                        bullet.frame = 0;
                        setupShot(x, y, bullet, aimX, aimY, this.posX / 100, this.posY / 100);
                        particles.add(bullet);
                        owner.aiming = true;
                    }
                }
                // Stage 0 flies a ballistic arc at 100 times the world scale. When velY stops
                // being negative, the effect halts at the apex, sets accel to 6, requests effect
                // 85, and resets the frame counter for stage 1.
                if (stage == 0) {
                    this.posX += velX;
                    this.posY += super.velY;
                    super.velY += accel;
                    // Stops at the top of its arc
                    if (super.velY >= 0) {
                        velX = 0;
                        super.velY = 0;
                        accel = 6;
                        stage = 1;
                        LoginScreen.addEffect((short) 85, 0, this.posX / 100, this.posY / 100, 500, direction, owner);
                        frame = 0;
                    }
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 127:
                // For the first three ticks, the owner's stateTimer is held at 33 and its
                // faceDirection is turned to match this effect.
                if (super.tick < 4) {
                    owner.stateTimer = 33;
                    int targetX = target != null ? target.x : owner.x;
                    int ownerX = owner.x;
                    owner.faceDirection = direction;
                }
                this.posX += velX;
                this.posY += super.velY;
                if (super.tick >= lifetime) {
                    // On ending, a units digit of mode above 3 only labels the target: statusHigh
                    // when mode is 10 or more, otherwise statusLow. Smaller units digits request
                    // effect 128 (mode 10 or more) or 126, passing frame on. For example, mode 14
                    // gives statusHigh, mode 5 gives statusLow, and mode 12 requests effect 128.
                    if (mode % 10 > 3) {
                        if (target != null) {
                            if (mode >= 10) {
                                target.statusLabel = Strings.statusHigh;
                            } else {
                                target.statusLabel = Strings.statusLow;
                            }
                        }
                    } else if (mode >= 10) {
                        LoginScreen.addEffect((short) 128, frame, this.posX, this.posY, (byte) 0, target);
                    } else {
                        LoginScreen.addEffect((short) 126, frame, this.posX, this.posY, (byte) 0, target);
                    }
                    markDone();
                    return;
                }
                break;
            case 130:
                // Particle coordinates are relative to the effect. They rise by their own vy and
                // are removed at 60 above it; five new ones start every tenth tick.
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.x += particle.vx;
                    particle.y += particle.vy;
                    if (particle.y <= -60) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (super.tick % 10 == 0) {
                    for (int i = 0; i < 5; i++) {
                        Particle particle = new Particle();
                        particle.x = MathUtil.randomNonZero(15);
                        particle.y = 10 - MathUtil.randomBelow(40);
                        particle.state = 1 + MathUtil.randomBelow(3);
                        particle.vy = -4;
                        particle.frame = MathUtil.randomBelow(12);
                        particles.add(particle);
                    }
                }
                // The effect persists while elapsed Game.time divided by 1000 stays below duration
                // and a target exists. For example, duration 3 ends once the difference reaches
                // 3000, or at once if the target is null.
                if ((Game.time - startTime) / 1000L < duration && target != null) {
                    break;
                }
                markDone();
                return;
            case 131:
            case 152:
                // Same wall-clock rule as case 130, without any visuals of its own.
                if ((Game.time - startTime) / 1000L < duration && target != null) {
                    break;
                }
                markDone();
                return;
            case 132:
                this.posX += velX;
                // In mode 1, while velX is at most 20, it drops by 2 per tick. With direction 2
                // the extra +2 cancels that, so velX stays unchanged.
                if (mode == 1 && velX <= 20) {
                    velX -= 2;
                    if (direction == 2) {
                        velX += 2;
                    }
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 135:
                this.posX += velX;
                // Speed halves every tick with integer division. For example, velX 40 moves 40,
                // 20, 10, 5, 2, 1 and then 0, and -5 becomes -2.
                velX /= 2;
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 137:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    // Particles are carried by the effect's velX rather than their own, and
                    // removed at maxAge.
                    particle.x += velX;
                    particle.age++;
                    if (particle.age >= particle.maxAge) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 140:
            case 167:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    // Each tick, each particle has a one-in-three chance to jump to a new spot
                    // within a few units of the centre, giving a flicker.
                    if (MathUtil.randomBelow(3) == 0) {
                        p.x = this.posX + MathUtil.randomNonZero(3);
                        p.y = this.posY + MathUtil.randomNonZero(3);
                    }
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 143:
                this.posY += super.velY;
                // The upward speed decays by 1 per tick until it reaches 0. For example, velY -5
                // moves -5, -4, -3, -2, -1 and then holds.
                if (super.velY < 0) {
                    super.velY++;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 146:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 147:
                advanceShots();
                return;
            case 150:
                // Sits on top of the target's head, then uses the same seconds-based wall-clock
                // rule as case 130.
                if (target != null) {
                    this.posX = target.x;
                    this.posY = target.y - target.height;
                }
                if ((Game.time - startTime) / 1000L < duration && target != null) {
                    break;
                }
                markDone();
                return;
            case 153:
                // The timeline sets frame 1 at tick 20 and frame 2 at tick 40, then starts a slow
                // rise with velY -1 at tick 50 and -2 at tick 60.
                if (super.tick == 20) {
                    frame = 1;
                } else if (super.tick == 40) {
                    frame = 2;
                } else if (super.tick == 50) {
                    super.velY = -1;
                } else if (super.tick == 60) {
                    super.velY = -2;
                }
                // The effect sways sideways at random: one tick in six from tick 50, one in ten
                // before that. Any other tick resets velX to 0, so each sway lasts a single tick.
                if (super.tick >= 50) {
                    if (MathUtil.randomBelow(6) == 0) {
                        velX = MathUtil.randomBetweenSigned(1, 2);
                    } else {
                        velX = 0;
                    }
                } else if (MathUtil.randomBelow(10) == 0) {
                    velX = MathUtil.randomBetweenSigned(1, 2);
                } else {
                    velX = 0;
                }
                // Particles wrap around horizontally within the visible area
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    // Wrapping uses the current camera's left edge and one view width, so
                    // particles stay on screen as the camera scrolls.
                    if (p.x < Camera.current.left) {
                        p.x += GameView.viewWidth;
                    } else if (p.x > Camera.current.left + GameView.viewWidth) {
                        p.x -= GameView.viewWidth;
                    }
                    if (p.age >= p.maxAge) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // From tick 140 to 180, particles fall from the effect's height along columns
                // every 10 units across the view, each column with a one-in-four chance per tick.
                // With viewWidth 240 there are 23 columns. maxAge is about viewHeight / 5, so at
                // vy 5 a particle falls about one screen height.
                if (super.tick >= 140 && super.tick <= 180) {
                    for (int i = 0; i < GameView.viewWidth / 10 - 1; i++) {
                        if (MathUtil.randomBelow(4) == 0) {
                            Particle p = new Particle(Camera.current.left + 5 + i * 10 + MathUtil.randomBelow(3), this.posY);
                            p.vy = 5;
                            p.vx = MathUtil.randomNonZero(2);
                            p.maxAge = GameView.viewHeight / 5 + MathUtil.randomNonZero(10);
                            p.frame = MathUtil.randomBelow(9);
                            particles.add(p);
                        }
                    }
                }
                this.posX += velX;
                this.posY += super.velY;
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 154:
            case 155:
                // Particles orbit the centre on a shrinking radius
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    // Each particle's state holds its angle, which advances 30 per tick. accel
                    // serves as the radius and shrinks by 2 per tick, so the points spiral inward.
                    p.x = MathUtil.cos(MathUtil.normalizeAngle(p.state)) * accel / 1000 + this.posX;
                    p.y = MathUtil.sin(MathUtil.normalizeAngle(p.state)) * accel / 1000 + this.posY;
                    p.state += 30;
                }
                accel -= 2;
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 156:
                // Ends when elapsed Game.time divided by 100 reaches duration, or when there is no
                // target. markDone does not return, so the effect still follows the target on that
                // tick.
                if ((Game.time - startTime) / 100L >= duration || target == null) {
                    markDone();
                }
                if (target != null) {
                    this.posX = target.x;
                    this.posY = target.y - target.height;
                }
                // aimY drifts by velY, and velY decays toward 0 by 1 per tick while it is
                // negative.
                aimY += super.velY;
                if (super.velY < 0) {
                    super.velY++;
                    return;
                }
                break;
            case 157:
                this.posX += velX;
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 158:
                // A trail of effect 108 is dropped behind the effect every third tick, and on
                // every tick from tick 30, with a second trail ahead of it. The trail's offset
                // side follows facing.
                if (super.tick % 3 == 0 || super.tick >= 30) {
                    LoginScreen.addEffect((short) 108, (byte) MathUtil.randomBetween(7, 9), this.posX - facing * 5, this.posY + 5, (byte) 0, owner);
                }
                if (super.tick >= 30) {
                    LoginScreen.addEffect((short) 108, (byte) MathUtil.randomBetween(7, 9), this.posX + facing * 5, this.posY - 5, (byte) 0, owner);
                }
                // From tick 30 to 36 the effect accelerates: velY drops by 3 and velX by facing on
                // each tick.
                if (super.tick >= 30 && super.tick <= 36) {
                    super.velY -= 3;
                    velX -= facing;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.x < Camera.current.left) {
                        p.x += GameView.viewWidth;
                    } else if (p.x > Camera.current.left + GameView.viewWidth) {
                        p.x -= GameView.viewWidth;
                    }
                    if (p.age >= p.maxAge) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // Sets status to 0 at tick 50, while the effect keeps running.
                if (super.tick == 50) {
                    status = 0;
                }
                // At ticks 40, 42, 44, 46 and 48, effect 120 is requested along the top of the
                // view at steps of one fifth of its width, running right to left when direction is
                // 2. For example, with viewWidth 240, tick 44 spawns at left + 20 + 2 * 48 = left
                // + 116. It is skipped under Game.lowEffects.
                if (super.tick >= 40 && super.tick <= 48 && super.tick % 2 == 0 && !Game.lowEffects) {
                    int spawnX = Camera.current.left + 20 + (super.tick - 40) / 2 * (GameView.viewWidth / 5);
                    if (direction == 2) {
                        spawnX = Camera.current.left + GameView.viewWidth - 20 - (super.tick - 40) / 2 * (GameView.viewWidth / 5);
                    }
                    LoginScreen.addEffect((short) 120, 0, spawnX, Camera.current.top + 50, direction, owner);
                }
                // At ticks 50, 52 and 54, three more effect-120 spawns are requested at steps of
                // one third of the view width, 30 below its top.
                if (super.tick >= 50 && super.tick <= 54 && super.tick % 2 == 0) {
                    int spawnX = Camera.current.left + 40 + (super.tick - 50) / 2 * (GameView.viewWidth / 3);
                    if (direction == 2) {
                        spawnX = Camera.current.left + GameView.viewWidth - 20 - (super.tick - 50) / 2 * (GameView.viewWidth / 3);
                    }
                    LoginScreen.addEffect((short) 120, 0, spawnX, Camera.current.top + 30, direction, owner);
                }
                // From tick 40 to 90, particles fall from just above the view's top edge, using
                // the same columns and odds as case 153.
                if (super.tick >= 40 && super.tick <= 90) {
                    for (int i = 0; i < GameView.viewWidth / 10 - 1; i++) {
                        if (MathUtil.randomBelow(4) == 0) {
                            Particle p = new Particle(Camera.current.left + 5 + i * 10 + MathUtil.randomBelow(3), Camera.current.top - 10);
                            p.vy = 5;
                            p.vx = MathUtil.randomNonZero(2);
                            p.maxAge = GameView.viewHeight / 5 + MathUtil.randomNonZero(10);
                            p.frame = MathUtil.randomBelow(9);
                            particles.add(p);
                        }
                    }
                }
                this.posX += velX;
                this.posY += super.velY;
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 160:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.x += p.vx;
                    p.y += p.vy;
                    // Each particle moves first, and then its vy is set to +1 during ticks 6 to 12
                    // and -1 otherwise, so the new velocity applies on the next tick.
                    if (super.tick >= 6 && super.tick <= 12) {
                        p.vy = 1;
                    } else {
                        p.vy = -1;
                    }
                    // After tick 10, the first and last particles are marked removed, and the
                    // middle ones flicker between frames 2 and 3.
                    if (super.tick > 10) {
                        if (i != 0 && i != particles.size() - 1) {
                            p.frame = 2 + MathUtil.randomBelow(2);
                        } else {
                            p.removed = true;
                        }
                    } else if (super.tick > 14 && i == 1) {
                        p.removed = true;
                    }
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 161:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.maxAge) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // Before tick 20 - delayOffset, velX flips sign on a one-in-four chance each tick.
                // After that, both velocities decay one unit per tick toward 0.
                if (super.tick < 20 - delayOffset) {
                    if (MathUtil.randomBelow(4) == 0) {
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
                // The burst spawns 7 to 9 particles at 100 times the world scale around the
                // effect, with random velocities from MathUtil.randomNonZero(200) and short
                // lifespans of 6 to 8 ticks.
                if (super.tick == 20 + burstDelay - delayOffset) {
                    int count = 7 + MathUtil.randomBelow(3);
                    for (int n = 0; n < count; n++) {
                        Particle p = new Particle();
                        p.x = this.posX * 100 + MathUtil.randomNonZero(200);
                        p.y = this.posY * 100 + MathUtil.randomNonZero(200);
                        p.vx = MathUtil.randomNonZero(200);
                        p.vy = MathUtil.randomNonZero(200);
                        p.frame = 2 + MathUtil.randomBelow(2);
                        p.maxAge = 6 + MathUtil.randomBelow(3);
                        particles.add(p);
                    }
                }
                this.posX += velX;
                this.posY += super.velY;
                if (super.tick >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 162:
                if (super.tick == 20) {
                    // Stops the initial vertical drift at tick 20.
                    super.velY = 0;
                }
                // Requests effect 10 on the target at ticks 100, 105 and 110. This type requires a
                // target.
                if (super.tick == 100 || super.tick == 105 || super.tick == 110) {
                    LoginScreen.addEffect((short) 10, 0, target.x, target.y - target.lift - target.height / 2, direction, target);
                }
                if (super.tick > 30 && super.tick < 120) {
                    // From tick 31 to 119, the target is lifted gradually as lift = (tick - 20) /
                    // 10, going from 1 at tick 31 to 9 at tick 119.
                    target.lift = (super.tick - 20) / 10;
                }
                this.posY += super.velY;
                this.posX += velX;
                if (super.tick == 114) {
                    // At tick 114 the effect jumps to the target's lifted mid-body at 100 times
                    // scale and flies off at velX 50 (-50 when the target faces direction 0) with
                    // velY -15.
                    this.posX = target.x * 100;
                    this.posY = (target.y - target.lift - target.height / 2) * 100;
                    velX = 50;
                    if (target.faceDirection == 0) {
                        velX = -50;
                    }
                    super.velY = -15;
                }
                if (super.tick >= lifetime) {
                    // When the target is the player, ending this effect finishes the session: it
                    // starts transition mode 1 at progress 0 for the current stage, resets the
                    // player, and calls Game.finishStage. In every case, all effects are cleared
                    // before this one is marked done.
                    if (target == LoginScreen.player) {
                        Session.finished = true;
                        Game.transition.mode = 1;
                        Game.transition.begin(Game.currentStage);
                        Game.transition.progress = 0;
                        LoginScreen.player.reset();
                        Game.finishStage();
                    }
                    LoginScreen.clearEffects();
                    markDone();
                    return;
                }
                break;
            case 163:
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 164: {
                // animFrame cycles through 0, 1, 2 on every tick.
                super.animFrame++;
                if (super.animFrame > 2) {
                    super.animFrame = 0;
                }
                // finished stays 1 only if no particle has age 0 or above, so an empty list ends
                // the effect. A particle with age 0 is still moving; once lifetime is reached it
                // is set to age 1 and starts counting.
                int finished = 1;
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    if (particle.age == 0) {
                        finished = 0;
                        if (super.tick >= lifetime) {
                            particle.age = 1;
                        } else {
                            particle.x += particle.vx;
                            particle.y += particle.vy;
                        }
                    } else if (particle.age > 0) {
                        particle.age++;
                        // A counting particle is removed once (age - 1) / 2 reaches 5, which is at
                        // age 11, after ten counting ticks. Its age is set to -1 as it is removed.
                        if ((particle.age - 1) / 2 >= 5) {
                            particle.age = -1;
                            particles.remove(particle);
                        }
                        finished = 0;
                    }
                }
                if (finished != 0) {
                    markDone();
                    return;
                }
                break;
            }
            case 165:
                // The animation advances only on even game frames and wraps after frame 3, so it
                // runs at half the tick rate.
                if (Game.frameCount % 2 == 0) {
                    super.animFrame++;
                }
                if (super.animFrame > 3) {
                    super.animFrame = 0;
                }
                // Ends as soon as the owner's action is no longer 5, regardless of lifetime.
                if (owner.action != 5) {
                    markDone();
                    return;
                }
                break;
            case 166:
                // The counter is incremented before being read, so sequence[0] is not shown here.
                // For a sequence of length 4, indices 1 and 2 are shown, nothing changes while the
                // counter is 3 or 4, and the effect ends when it reaches 5.
                cooldown++;
                if (cooldown > sequence.length) {
                    cooldown = 0;
                    markDone();
                }
                if (cooldown < sequence.length - 1) {
                    super.animFrame = sequence[cooldown];
                    return;
                }
                break;
            case 168:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    // Gravity is added after update, as in case 48, and the effect ends at
                    // lifetime.
                    particle.update();
                    particle.vy++;
                }
                if (super.tick >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 175: {
                // Same hover-and-splash pattern as case 40, but with only the centre splash pair,
                // 75 below the effect.
                if (target != null) {
                    this.posX = target.x;
                    this.posY = target.y - target.height - 20;
                    if (super.tick == 4) {
                        LoginScreen.addEffect((short) 38, 0, target.x, target.y - target.height / 2, direction, owner);
                    }
                }
                int tile;
                if (super.tick == 4 && !Game.lowEffects && ((tile = Game.terrain.tileAt(this.posX, this.posY + 85)) == 0 || tile == 2)) {
                    LoginScreen.addEffect((short) 63, 0, this.posX, this.posY + 75, direction, owner);
                    LoginScreen.addEffect((short) 110, 0, this.posX, this.posY + 75, direction, owner);
                }
                if (super.tick > lifetime) {
                    markDone();
                    return;
                }
                break;
            }
            default:
                // Any type without its own branch simply ends at lifetime.
                if (super.tick >= lifetime) {
                    markDone();
                }
                break;
        }
    }
}
