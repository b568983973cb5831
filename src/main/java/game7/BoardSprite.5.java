/*
 * Advances one board sprite by one tick, choosing its behaviour by its numeric kind. Each call
 * first increments age and then runs the branch for that kind. A branch may move the sprite, step
 * the particles or projectiles in its own list, copy a target's position, or spawn follow-up
 * objects through GameScreen2.spawnBullet, spawnShell, spawnTimedBullet or EffectLayer.spawn. A
 * sprite ends through markDone, usually once age reaches lifetime, sometimes only after its
 * particle list is empty, and in a few kinds on wall time measured from startTime. Several kinds
 * hand the whole tick to an updateKind helper and return.
 */
package game7;

/**
 * An active board sprite: spell effects, bullets and hazards. Each tick it
 * ages, moves, updates its particles and may spawn further bullets and
 * effects, dispatching its per-tick update on its kind.
 */
public final class BoardSprite extends Actor2 {

    /** Per-kind variant selector. */
    private byte variant = 0;
    /** Particles or projectiles owned by this sprite. */
    private ObjectList particles = new ObjectList();
    /** Shifts the start of the slowdown phase of kind 161. */
    private int delayShift = 0;
    /** Extra delay before the burst of kind 161. */
    private int burstDelay;
    /** Actor the sprite follows or acts upon. */
    private Actor target;
    /** Per-age table read by some kinds. */
    private int[] pattern;
    private int[][] frameTable;
    /** Game time the lifetime is measured from. */
    private long startTime;
    /** Lifetime limit measured from startTime. */
    private int timeLimit;
    /** Frame sequence played by kind 166. */
    private int[] frameSequence;
    /** Current position in frameSequence. */
    private int sequenceIndex;
    private static int[][] lookupTable;

    /** Per-tick update: advance this sprite one frame. */
    public final void update() {
        // Age goes up before the switch, so a branch sees age 1 on the first call. Checks such as
        // age == 1 fire on the first tick, and age >= lifetime first holds on the lifetime-th
        // call. For example, lifetime 12 ends the sprite on the twelfth call.
        age++;
        // Nothing follows the switch, so break and return have the same effect here. Helper cases
        // return straight away and other branches break. When a branch calls markDone without
        // returning, it finishes the rest of its own work that tick.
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
                // These kinds only age. All of their movement and drawing state is left as it is,
                // and the sprite ends on the tick its age reaches lifetime.
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 6:
                // Variant 3 keeps a trail. Every particle ages by one tick, and any whose age
                // reaches effectAnim.animLength is dropped.
                if (variant == 3) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle p = (Particle) particles.get(i);
                        p.age++;
                        if (p.age >= effectAnim.animLength) {
                            particles.removeAt(i);
                        }
                    }
                    // A new trail particle appears at the current position on every third tick,
                    // but only before lifetime and while GameState.locked is false. For example,
                    // lifetime 10 adds particles at ages 3, 6 and 9.
                    if (age < lifetime && age % 3 == 0 && !GameState.locked) {
                        Particle p = new Particle(x, y);
                        particles.add(p);
                    }
                }
                // Position moves first and velocity changes after, so an accel change only shows
                // in movement from the next tick. With vy -6 and accel 2, the sprite climbs 6,
                // then 4, then 2, and then starts to fall.
                x += vx;
                y += vy;
                vy += accel;
                // For variant 3 the sprite stays alive past lifetime until every trail particle
                // has expired, so the trail can finish animating. Other variants end at lifetime.
                if (age >= lifetime && (variant != 3 || particles.size() == 0)) {
                    if (kind == 128) {
                        GameScreen2.spawnBullet((short) 92, 0, x / 100, y / 100, facing, owner);
                    }
                    markDone();
                    return;
                }
                break;
            case 7:
                // Each bolt steps itself. A bolt whose age reaches its lifetime leaves effect 1 at
                // its tip. The i-- is needed because remove shifts later bolts down one slot;
                // without it, the next bolt would skip its update this tick.
                for (int i = 0; i < particles.size(); i++) {
                    Projectile bolt = (Projectile) particles.get(i);
                    bolt.update();
                    if (bolt.age >= bolt.lifetime) {
                        particles.remove(bolt);
                        EffectLayer.spawn((short) 1, 0, bolt.tipX, bolt.tipY, facing, owner);
                        i--;
                    }
                }
                // Four bolts are fired in total, at ages 10, 13, 16 and 19, each from the sprite's
                // current position.
                if (age == 10 || age == 13 || age == 16 || age == 19) {
                    // fire a bolt 140 px ahead of the hero
                    targetX = x + (hero.faceDir == 0 ? -140 : 140);
                    targetY = y;
                    // adjustTarget runs before dx and dy are taken, so any change it makes to
                    // targetX or targetY decides the aim.
                    adjustTarget();
                    int dx = targetX - x;
                    int dy = targetY - y;
                    // The angle of the delta only picks the bolt's drawing frame through
                    // angleToFrame. The motion itself is set by aimProjectile from the raw dx and
                    // dy.
                    int angle = MathUtil.angleOf(dx, dy);
                    Projectile bolt = aimProjectile(dx, dy, new Projectile());
                    bolt.frame = angleToFrame(angle);
                    particles.add(bolt);
                    EffectLayer.spawn((short) 3, 0, x, y, facing, owner);
                }
                // The sprite outlives its lifetime until the last bolt has landed and spawned its
                // impact effect.
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 11:
                updateKind11();
                return;
            case 13:
                updateKind13();
                return;
            case 14:
            case 18:
                // Kinds 14 and 18 move only vertically, by vy per tick, and never change vy.
                y += vy;
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 15:
                // Three effect-16 spawns come at ages 5, 10 and 15, mirrored by facing, where
                // facing 0 turns each offset negative. Ages 5 and 15 use variant 1 with a 20 px
                // offset placed 10 px higher. Age 10 uses variant 2 with a 30 px offset. The age-5
                // spawn takes its height from owner.posY, while the later two use hero.posY.
                if (age == 5) {
                    int offset = 20;
                    if (facing == 0) {
                        offset = -20;
                    }
                    EffectLayer.spawn((short) 16, 1, x + offset, owner.posY - hero.height / 2 - 10 + 5, facing, owner);
                }
                if (age == 10) {
                    int offset = 30;
                    if (facing == 0) {
                        offset = -30;
                    }
                    EffectLayer.spawn((short) 16, 2, x + offset, hero.posY - hero.height / 2 + 5, facing, owner);
                }
                if (age == 15) {
                    int offset = 20;
                    if (facing == 0) {
                        offset = -20;
                    }
                    EffectLayer.spawn((short) 16, 1, x + offset, hero.posY - hero.height / 2 - 10 + 5, facing, owner);
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 16:
            case 72:
                x += vx;
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 17:
                // Kind 17 lingers six ticks past lifetime. For example, lifetime 10 ends on the
                // sixteenth call.
                if (age >= lifetime + 6) {
                    markDone();
                    return;
                }
                break;
            case 21:
            case 105:
                updateKind21();
                return;
            case 22:
                updateKind22();
                return;
            case 23:
                updateKind23();
                return;
            case 24:
                updateKind24();
                return;
            case 25:
                updateKind25();
                return;
            case 27:
                updateKind27();
                return;
            case 28:
                // Position moves before the follow check below, so the vy step only shows when
                // there is no live target to snap to.
                y += vy;
                if (age >= lifetime) {
                    markDone();
                }
                // Sub-bullets of kind 50 appear at ages 3, 9 and 15, each placed at a random
                // horizontal offset from x.
                if (age % 6 == 3 && age < 16) {
                    GameScreen2.spawnBullet((short) 50, 0, x + MathUtil.nextNonZeroInt(20), y, facing, owner);
                }
                // While the target is not in state 4, the sprite is pinned to the middle of the
                // target's height, replacing the vy movement made this tick.
                if (target != null && target.state != 4) {
                    x = target.posX;
                    y = target.posY - target.height / 2;
                    return;
                }
                break;
            case 29:
                updateKind29();
                return;
            case 30:
            case 144:
            case 145:
                updateKind30();
                return;
            case 31:
                // Kind 31 has a timeline. At age 6 one kind-1 particle with lifetime 10 is made.
                // At age 8 the body launches upward with vy -25, and that kind-1 particle keeps
                // copying the body's vy.
                y += vy;
                if (age == 6) {
                    Particle p = new Particle(x, y);
                    p.vy = 0;
                    p.kind = 1;
                    p.frame = 0;
                    p.lifetime = 10;
                    particles.add(p);
                }
                if (age == 8) {
                    vy = -25;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    // kind 1 particles ride along with the body
                    if (p.kind == 1) {
                        p.vy = vy;
                    }
                    // Expired particles are removed with i-- so the particle that slides into slot
                    // i is still updated this tick.
                    if (p.age >= p.lifetime) {
                        particles.remove(p);
                        i--;
                    }
                }
                // Bursts of four rising kind-0 particles come at ages 2, 5 and 8, each with a
                // random frame from the sprite sheet and a random lifetime.
                if (age < 10 && age % 3 == 2) {
                    for (int i = 0; i < 4; i++) {
                        Particle p = new Particle(x + MathUtil.nextNonZeroInt(20), y - MathUtil.nextIntBelow(30) + 10);
                        p.vy = -2 - MathUtil.nextIntBelow(4);
                        p.kind = 0;
                        p.frame = MathUtil.nextIntBelow(spriteSheet.frameCount);
                        p.lifetime = MathUtil.randomIntInRange(12, 20);
                        particles.add(p);
                    }
                }
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 32:
                // From age 6 on, the sprite tracks the target's feet position. Before that it
                // moves by its own vy.
                if (target != null && age > 5) {
                    x = target.posX;
                    y = target.posY;
                }
                // Bursts of four falling particles start about 72 px above the sprite at ages 1
                // and 2, then at every age where age % 3 == 2 (5, 8, 11 and so on) until lifetime.
                if (age < lifetime && (age % 3 == 2 || age < 3)) {
                    for (int i = 0; i < 4; i++) {
                        Particle p = new Particle(x + MathUtil.nextNonZeroInt(20), y + MathUtil.nextIntBelow(30) - 72);
                        p.vy = 2 + MathUtil.nextIntBelow(4);
                        p.kind = 0;
                        p.frame = MathUtil.nextIntBelow(spriteSheet.frameCount);
                        p.lifetime = MathUtil.randomIntInRange(12, 20);
                        particles.add(p);
                    }
                }
                // Zeroing vy at age 5 means the sprite's own movement covers exactly four ticks,
                // ages 1 to 4.
                if (age == 5) {
                    vy = 0;
                }
                y += vy;
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.kind == 1) {
                        p.vy = vy;
                    }
                    if (p.age >= p.lifetime) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 33:
                // Every fifth tick, effect 25 spawns 28 px in front of the owner. Its height is
                // two thirds of the owner's height above the feet, raised by hoverOffset and
                // lowered 10 px. For example, height 60 gives 60 / 3 << 1 = 40, so y = posY -
                // hoverOffset - 30.
                if (age % 5 == 0) {
                    int offset = 28;
                    if (facing == 0) {
                        offset = -28;
                    }
                    int offsetY = 0;
                    EffectLayer.spawn((short) 25, 2, owner.posX + offset,
                            owner.posY - owner.hoverOffset - (owner.height / 3 << 1) + 10, facing, owner);
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 35:
                // Kind 35 neither moves nor touches its particles here. It ends once lifetime has
                // passed and its particle list is empty.
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 36:
                // Kind 36 still moves on the tick age equals lifetime. It ends one tick later, on
                // age lifetime + 1.
                if (age <= lifetime) {
                    x += vx;
                    y += vy;
                }
                if (age > lifetime) {
                    markDone();
                    return;
                }
                break;
            case 37:
                updateKind37();
                return;
            case 38:
            case 138:
                updateKind38();
                return;
            case 39:
                // The sprite hovers 20 px above the target's head each tick while a target is set.
                if (target != null) {
                    x = target.posX;
                    y = target.posY - target.height - 20;
                }
                // On expiry it hands over to a follow-up. With a target, it makes a shell of kind
                // 40, or kind 175 for variant 3, at the same spot, carrying the target's shellKind
                // and shellColor, plus bullet 108 variant 8 at the target's middle. Without a
                // target, it spawns bullet 40 or 175 at its own position.
                if (age > lifetime) {
                    markDone();
                    if (target != null) {
                        if (variant != 3) {
                            GameScreen2.spawnShell((short) 40, variant, target.posX, target.posY - target.height - 20,
                                    target.shellKind, target.shellColor, variant, owner);
                        } else {
                            GameScreen2.spawnShell((short) 175, 0, target.posX, target.posY - target.height - 20,
                                    target.shellKind, target.shellColor, variant, owner);
                        }
                        GameScreen2.spawnBullet((short) 108, 8, target.posX, target.posY - target.height / 2, (byte) 0, owner);
                        return;
                    }
                    if (variant != 3) {
                        GameScreen2.spawnBullet((short) 40, variant, x, y, facing, owner);
                        return;
                    }
                    GameScreen2.spawnBullet((short) 175, 0, x, y, facing, owner);
                    return;
                }
                break;
            case 40:
                {
                    // At age 4 a live target also receives bullet 38 at the middle of its height,
                    // while the sprite keeps hovering over its head.
                    if (target != null) {
                        x = target.posX;
                        y = target.posY - target.height - 20;
                        if (age == 4) {
                            GameScreen2.spawnBullet((short) 38, 0, target.posX, target.posY - target.height / 2, facing, owner);
                        }
                    }
                    // spawn on open ground below the sprite only
                    int tile;
                    // The tile is sampled 85 px below the sprite. Only tile values 0 and 2 let the
                    // burst happen, and GameState.locked suppresses it. The burst is bullet 110
                    // flanked by two bullet-63 spawns 10 px to each side, all 75 px below.
                    if (age == 4 && !GameState.locked
                            && ((tile = GameState.tileMap.tileAt(x, y + 85)) == 0 || tile == 2)) {
                        GameScreen2.spawnBullet((short) 63, 0, x - 10, y + 75, facing, owner);
                        GameScreen2.spawnBullet((short) 110, 0, x, y + 75, facing, owner);
                        GameScreen2.spawnBullet((short) 63, 0, x + 10, y + 75, facing, owner);
                    }
                    if (age > lifetime) {
                        markDone();
                        return;
                    }
                    break;
                }
            case 41:
                // Variant 1 snaps over the target on the first tick and spawns shell 39 there with
                // the target's shell values. Other variants only wait out their lifetime.
                if (variant == 1 && age == 1 && target != null) {
                    x = target.posX;
                    y = target.posY - target.height - 20;
                    GameScreen2.spawnShell((short) 39, 0, target.posX, target.posY - target.height - 20,
                            target.shellKind, target.shellColor, (byte) 0, owner);
                }
                if (age > lifetime) {
                    markDone();
                    return;
                }
                break;
            case 44:
                // Every fourth tick, effect 35 appears 25 px in front of the hero, using the same
                // two-thirds-height formula as kind 33 but taken from the hero, not the owner.
                if (age % 4 == 0) {
                    int offset = 25;
                    if (facing == 0) {
                        offset = -25;
                    }
                    EffectLayer.spawn((short) 35, 0, hero.posX + offset,
                            hero.posY - hero.hoverOffset - (hero.height / 3 << 1) + 10, facing, owner);
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 47:
                // Kind 47 ignores lifetime and ends as soon as its particle list is empty. One
                // created with no particles ends on its first tick.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.lifetime) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 48:
            case 50:
            case 120:
                // Gravity is applied after each particle's update, so the increase in vy shows in
                // the next step. Particles are not removed here, and the sprite ends at lifetime.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    p.vy++;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 49:
                // On expiry this kind reads target without a null check, so a kind-49 sprite needs
                // a target. It spawns bullet 50 at the target's middle and applies hit 2 to it.
                x += vx;
                y += vy;
                if (age >= lifetime) {
                    GameScreen2.spawnBullet((short) 50, 0, target.posX, target.posY - target.height / 2, facing, owner);
                    applyHit(2, target);
                    markDone();
                    return;
                }
                break;
            case 51:
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 54:
                updateKind54();
                return;
            case 55:
                if (target != null) {
                    x = target.posX;
                    y = target.posY;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 56:
                // At age 3 a target not in state 4 is moved onto the sprite, along with its
                // anchor. When the sprite expires, the target's grabbed flag is cleared.
                if (age == 3 && target != null && target.state != 4) {
                    target.posX = x;
                    target.posY = y;
                    target.anchorX = x;
                    target.anchorY = y;
                }
                if (age >= lifetime) {
                    if (target != null) {
                        target.grabbed = false;
                    }
                    markDone();
                    return;
                }
                break;
            case 59:
                updateKind59();
                return;
            case 60:
            case 107:
                // Particles are updated but never dropped here; they go away with the sprite when
                // it reaches lifetime.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 62:
                // A particle is left at the current position on each odd age up to lifetime - 20.
                // The first uses frame 0, one made exactly at lifetime - 20 uses frame 2, and the
                // rest use frame 1. For example, lifetime 31 places particles at ages 1, 3, up to
                // 11, and the age-11 one uses frame 2.
                if (age <= lifetime - 20 && age % 2 == 1) {
                    Particle p = new Particle(x, y);
                    if (age == 1) {
                        p.frame = 0;
                    } else if (age == lifetime - 20) {
                        p.frame = 2;
                    } else {
                        p.frame = 1;
                    }
                    particles.add(p);
                }
                x += vx;
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 69:
            case 83:
                // Kinds 69 and 83 run on game time, not age, and end once GameState.now -
                // startedAt reaches duration. markDone does not return here, so the bounce below
                // still runs that tick.
                if (GameState.now - startedAt >= duration) {
                    markDone();
                }
                // particles bounce between y = -30 and y = 0
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    // For example, a particle at y 2 with vy 4 has its vy flipped to -4 first, so
                    // it moves to -2 this tick instead of 6.
                    if (p.vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
                        p.vy = -p.vy;
                    }
                    p.y += p.vy;
                }
                return;
            case 70:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    if (p.vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
                        p.vy = -p.vy;
                    }
                    p.y += p.vy;
                }
                // At age 30 the target is moved to targetX and targetY. The target is read without
                // a null check here.
                if (age == 30) {
                    target.posX = targetX;
                    target.posY = targetY;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 73:
            case 74:
                // The variant chooses which pair of coordinates grows or shrinks by accel each
                // tick. For example, variant 3 raises both x and targetY by accel, and variant 0
                // lowers targetX while raising y. Variants other than 0 to 4 move nothing.
                if (variant == 3) {
                    x += accel;
                    targetY += accel;
                } else if (variant == 0) {
                    targetX -= accel;
                    y += accel;
                } else if (variant == 1) {
                    x -= accel;
                    targetY -= accel;
                } else if (variant == 2) {
                    targetX += accel;
                    y -= accel;
                } else if (variant == 4) {
                    targetX += accel;
                    y += accel;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 75:
            case 78:
                // The sprite holds still for its first 10 ticks and then moves by vx and vy.
                if (age > 10) {
                    x += vx;
                    y += vy;
                }
                // Variant 1 emits nothing, variant 0 emits one particle per tick, and other
                // variants emit a random count from randomIntInRange(1, 4). Emission keeps going
                // until lifetime + 10.
                if (variant != 1 && age < lifetime + 10) {
                    int count = MathUtil.randomIntInRange(1, 4);
                    if (variant == 0) {
                        count = 1;
                    }
                    for (int i = 0; i < count; i++) {
                        Particle p = new Particle(x + MathUtil.nextNonZeroInt(4), y + MathUtil.nextNonZeroInt(4));
                        p.frame = MathUtil.nextIntBelow(3);
                        p.vy = -1 + MathUtil.nextIntBelow(3);
                        p.vx = MathUtil.nextNonZeroInt(2);
                        p.lifetime = 8 + MathUtil.nextIntBelow(4);
                        particles.add(p);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    p.vy++;
                    if (p.age >= p.lifetime) {
                        particles.remove(p);
                        i--;
                    }
                }
                // The sprite ends only after lifetime + 10 ticks and once the last emitted
                // particle has died.
                if (age >= lifetime + 10 && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 76:
                // Like kind 47, kind 76 ends the tick its particle list empties, whatever its
                // lifetime.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.lifetime) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 79:
                // Kind 79 moves vertically by a constant vy until lifetime.
                y += vy;
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 84:
                // after its lifetime each particle steps through frames 2 and 3, then goes
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age > p.lifetime) {
                        // Counting ticks past lifetime: at 2 the frame becomes 2, at 4 it becomes
                        // 3, and at 6 the particle is removed. Each particle therefore lingers six
                        // ticks after its lifetime.
                        if (p.age - p.lifetime == 2) {
                            p.frame = 2;
                        }
                        if (p.age - p.lifetime == 4) {
                            p.frame = 3;
                        }
                        if (p.age - p.lifetime == 6) {
                            particles.remove(p);
                            i--;
                        }
                    }
                }
                if (particles.size() == 0 && age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 85:
                updateKind85();
                return;
            case 87:
            case 128:
                // Position is kept in hundredths. When kind 128 expires it spawns bullet 92 at x /
                // 100 and y / 100. For example, x 12345 spawns at 123.
                x += vx;
                y += vy;
                vy += accel;
                if (age >= lifetime) {
                    if (kind == 128) {
                        GameScreen2.spawnBullet((short) 92, 0, x / 100, y / 100, facing, owner);
                    }
                    markDone();
                    return;
                }
                break;
            case 88:
                y += vy;
                // pattern is indexed by age, so it must hold an entry for every age up to
                // lifetime. A still sprite starts falling at vy 3 the first time its entry is 4.
                // Because the move already happened this tick, the fall shows from the next tick.
                if (vy == 0 && pattern[age] == 4) {
                    vy = 3;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 93:
                // Gravity comes after each update. The sprite ends as soon as its last particle
                // expires, not at lifetime.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    p.vy++;
                    if (p.age >= p.lifetime) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (age > 0 && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 95:
                // Each particle loops. Once it has risen more than 60 above its baseY, it jumps
                // back to baseY. This kind never calls markDone here.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.y < p.baseY - 60) {
                        p.y = p.baseY;
                    }
                }
                return;
            case 96:
                // Each bolt flies in a straight line for its own lifetime and then sticks to the
                // middle of the target's height.
                for (int i = 0; i < particles.size(); i++) {
                    Projectile bolt = (Projectile) particles.get(i);
                    bolt.age++;
                    if (bolt.age < bolt.lifetime) {
                        bolt.x += bolt.vx;
                        bolt.y += bolt.vy;
                    } else {
                        // stick to the target once the flight is over
                        if (target != null) {
                            bolt.vx = 0;
                            bolt.vy = 0;
                            bolt.x = target.posX;
                            bolt.y = target.posY - target.height / 2;
                        }
                        // If the target is gone, in state 4 or removed, the list is cleared and
                        // the sprite ends. The loop then stops because the size is now 0.
                        if (target == null || target.state == 4 || target.isRemoved()) {
                            particles.clear();
                            markDone();
                        }
                    }
                }
                // When the time limit runs out, each stuck bolt bursts into three bullet-4 spawns
                // at offsets (-20, -20), (0, 0) and (+20, -20), a V shape: n % 2 lowers only the
                // middle one by 20.
                if (GameState.now - startTime >= timeLimit) {
                    for (int i = 0; i < particles.size(); i++) {
                        Projectile bolt = (Projectile) particles.get(i);
                        for (int n = 0; n < 3; n++) {
                            GameScreen2.spawnBullet((short) 4, 0, bolt.x - 20 + n * 20, bolt.y - 20 + n % 2 * 20, facing, owner);
                        }
                    }
                    particles.clear();
                    markDone();
                    return;
                }
                break;
            case 97:
                x += vx;
                y += vy;
                // Bullet 35 is spawned only on the exact tick age equals lifetime. The sprite then
                // keeps moving for five more ticks.
                if (age == lifetime && target != null) {
                    GameScreen2.spawnBullet((short) 35, 0, target.posX, target.posY - target.height / 2, facing, owner);
                }
                if (age >= lifetime + 5) {
                    markDone();
                    return;
                }
                break;
            case 98:
            case 99:
                // A particle is added every third tick until lifetime - 5, and each one lives five
                // ticks. The sprite's particles are aged by hand here, not through update.
                if (age % 3 == 0 && age <= lifetime - 5) {
                    Particle p = new Particle(x + MathUtil.nextNonZeroInt(30), y + MathUtil.nextNonZeroInt(10));
                    particles.add(p);
                }
                // markDone does not return here, so the particle ageing below still runs on that
                // tick.
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.age++;
                    if (p.age >= 5) {
                        particles.remove(p);
                        i--;
                    }
                }
                return;
            case 101:
            case 104:
                // Two bursts at ages 3 and 6 each launch a random count of rising particles.
                // Removal uses a strict age > lifetime, so each particle gets one extra tick.
                if (age == 3 || age == 6) {
                    int count = MathUtil.randomIntInRange(4, 7);
                    for (int i = 0; i < count; i++) {
                        Particle p = new Particle(x + MathUtil.nextNonZeroInt(20), y + MathUtil.nextNonZeroInt(10));
                        p.lifetime = MathUtil.randomIntInRange(8, 11);
                        p.vy = -MathUtil.randomIntInRange(5, 7);
                        particles.add(p);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age > p.lifetime) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (particles.size() == 0 && age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 102:
                // The sprite sits 6 px right of the target for variant 0 and 6 px left for any
                // other variant, 14 px below the middle of its height.
                if (target != null) {
                    if (variant == 0) {
                        x = target.posX + 6;
                    } else {
                        x = target.posX - 6;
                    }
                    y = target.posY - target.height / 2 + 14;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 103:
                if (age == 15) {
                    // lockState is set to -1 at age 15. The sprite then lives on until lifetime.
                    lockState = -1;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 106:
                // For as long as the sprite lives, a target found in state 4 is put back to state
                // 2 with timer 10, checked on every tick.
                if (target != null && target.state == 4) {
                    target.state = 2;
                    target.timer = 10;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 108:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    // vy rises only on even particle ages, before the update, which gives gravity
                    // at half strength.
                    if (p.age % 2 == 0) {
                        p.vy++;
                    }
                    p.update();
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 110:
            case 115:
                updateKind110();
                return;
            case 111:
                // New particles here are placed near (0, 0), not at the sprite's x and y. They are
                // removed once their y drops below -210.
                if (target != null) {
                    x = target.posX;
                    y = target.posY;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.y < -210) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // Three fast-rising particles with random sprite-sheet frames are added on each
                // odd age.
                if (age % 2 == 1) {
                    for (int i = 0; i < 3; i++) {
                        Particle p = new Particle(MathUtil.nextNonZeroInt(20), -5 + MathUtil.nextIntBelow(10));
                        p.vy = -MathUtil.randomIntInRange(12, 20);
                        p.frame = MathUtil.nextIntBelow(spriteSheet.frameCount);
                        particles.add(p);
                    }
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 112:
                // subTimer ramps from 0 to 3 over the last six ticks. With lifetime 20, ages 14 to
                // 20 give 0, 1, 1, 2, 2, 3, 3 through 3 - (lifetime - age) / 2.
                if (age >= lifetime - 6) {
                    subTimer = 3 - (lifetime - age) / 2;
                } else {
                    subTimer = 0;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 113:
                if (age == 1) {
                    // On the first tick the sprite spawns bullet 63 with variant 3 at its own
                    // position.
                    GameScreen2.spawnBullet((short) 63, 3, x, y, facing, owner);
                }
                // For ages 1 to 7 a ring is added each tick. The default ring has 4 particles.
                // Variant 1 has 5 with the first marked as frame 1. Variant 2 has 8 with every
                // even index marked.
                if (age < 8) {
                    int index = 0;
                    int count = 4;
                    int markedIndex = -1;
                    if (variant == 1) {
                        count = 5;
                        markedIndex = 0;
                    } else if (variant == 2) {
                        count = 8;
                    }
                    // a ring of particles spreading out at an even angle step
                    int step;
                    // The ring's start angle is a random value below the step. For example, 5
                    // particles give a step of 72.
                    int start = MathUtil.nextIntBelow(step = 360 / count);
                    for (int n = 0; n < count; n++) {
                        Particle p = new Particle();
                        // Particle positions are kept in thousandths and divided by 1000 when
                        // used. The radius grows with age: age * accel across and age * (accel -
                        // 4) down, so the ring is elliptical. It also turns 5 more each age.
                        p.x = x * 1000 + MathUtil.cos(MathUtil.normalizeAngle(start + step * n) + age * 5) * age * accel;
                        p.y = y * 1000 + MathUtil.sin(MathUtil.normalizeAngle(start + step * n) + age * 5) * age * (accel - 4);
                        int currentAge = age;
                        p.kind = 0;
                        p.style = 1;
                        if (variant == 2) {
                            if (n % 2 == 0) {
                                p.frame = 1;
                            }
                        } else if (markedIndex == n) {
                            p.frame = 1;
                        }
                        particles.add(p);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.age++;
                    // On a particle's first tick, a kind-0 particle over a tile other than 0 or 2
                    // is marked dead. Otherwise it spawns bullet 66, with variant 0 for a marked
                    // frame-1 particle and 1 for the others. Any particle also has a
                    // nextIntBelow(6) chance to spawn bullet 110.
                    if (p.age == 1) {
                        if (p.kind == 0) {
                            int tile;
                            if ((tile = GameState.tileMap.tileAt(p.x / 1000, p.y / 1000)) != 0 && tile != 2) {
                                p.dead = true;
                            } else {
                                GameScreen2.spawnBullet((short) 66, p.frame == 1 ? 0 : 1, p.x / 1000, p.y / 1000, facing, owner);
                            }
                        }
                        if (MathUtil.nextIntBelow(6) == 0) {
                            GameScreen2.spawnBullet((short) 110, p.frame == 1 ? 0 : 1, p.x / 1000, p.y / 1000, facing, owner);
                        }
                    }
                    // Each animation frame lasts three ticks, so a particle is removed once age /
                    // 3 reaches animLength. For example, animLength 4 removes it at age 12.
                    // Particles marked dead are removed at once.
                    if (p.age / 3 >= spriteSheet.animLength || p.dead) {
                        particles.remove(p);
                        i--;
                    }
                }
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 114:
                // Kind 114 moves horizontally by vx until lifetime.
                x += vx;
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 116:
                // Expired particles are removed with i-- so the shifted neighbour is still handled
                // this tick.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.lifetime) {
                        particles.remove(p);
                        i--;
                    }
                }
                // There are two emitters. At ages 1, 6, 11 and so on, a coin flip decides whether
                // to add a longer-lived, wider particle. At ages 1, 5, 9 and so on, a short-lived,
                // narrower particle is always added.
                if (age % 5 == 1 && age < lifetime && MathUtil.nextIntBelow(2) == 0) {
                    Particle p = new Particle();
                    p.x = x + MathUtil.nextNonZeroInt(10);
                    p.y = y + MathUtil.nextIntBelow(20);
                    p.vx = MathUtil.nextNonZeroInt(3);
                    p.vy = -MathUtil.randomIntInRange(3, 7);
                    p.lifetime = MathUtil.randomIntInRange(12, 18);
                    particles.add(p);
                }
                if (age % 4 == 1 && age < lifetime) {
                    Particle p = new Particle();
                    p.x = x + MathUtil.nextNonZeroInt(15);
                    p.y = y + MathUtil.nextIntBelow(20);
                    p.vx = MathUtil.nextNonZeroInt(3);
                    p.vy = -MathUtil.randomIntInRange(3, 7);
                    p.lifetime = MathUtil.randomIntInRange(4, 7);
                    particles.add(p);
                }
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 117:
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 119:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.lifetime) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // Every third tick a particle starts at the sprite and moves 6 per tick in the
                // facing direction, negative for facing 0. Its lifetime equals pattern.length.
                if (age % 3 == 0 && age < lifetime) {
                    Particle p = new Particle();
                    p.x = x;
                    p.y = y;
                    if (facing == 0) {
                        p.vx = -6;
                    } else {
                        p.vx = 6;
                    }
                    p.lifetime = pattern.length;
                    particles.add(p);
                }
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 126:
                // Kind 126 runs in phases. The phase checks run from 2 down to 0, so a phase
                // change made this tick only acts on the next tick. For example, on switching to
                // phase 1, the subTimer count starts on the following call.
                for (int i = 0; i < particles.size(); i++) {
                    Projectile bolt = (Projectile) particles.get(i);
                    bolt.update();
                    if (bolt.age >= bolt.lifetime) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // In phase 2, once the aimed bolt has finished, phase 3 fires one last rising bolt
                // with lifetime 8 and two bullet-108 variant-7 spawns 4 px to each side. Position
                // is kept in hundredths.
                if (phase == 2 && particles.size() == 0) {
                    phase = 3;
                    Projectile bolt = new Projectile();
                    bolt.frame = 1;
                    bolt.lifetime = 8;
                    bolt.x = x / 100;
                    bolt.y = y / 100;
                    bolt.vy = -4;
                    particles.add(bolt);
                    GameScreen2.spawnBullet((short) 108, 7, x / 100 - 4, y / 100, facing, owner);
                    GameScreen2.spawnBullet((short) 108, 7, x / 100 + 4, y / 100, facing, owner);
                }
                if (phase == 1) {
                    subTimer++;
                    // Eight ticks after stopping, a bolt is aimed at a point 15 above the owner's
                    // feet, and owner.aimLocked is set. dx and dy are the sprite's position minus
                    // that point.
                    if (subTimer == 8) {
                        // aim a bolt from the sprite at the owner
                        phase = 2;
                        aimX = owner.posX;
                        aimY = owner.posY - 15;
                        Projectile bolt = new Projectile();
                        int dx = x / 100 - aimX;
                        int dy = y / 100 - aimY;
                        bolt.frame = 0;
                        aimProjectileAt(dx, dy, bolt, aimX, aimY, x / 100, y / 100);
                        particles.add(bolt);
                        owner.aimLocked = true;
                    }
                }
                // Phase 0 is a ballistic climb in hundredths. When vy stops being negative, at the
                // top of the arc, the sprite stops. It then sets accel to 6, spawns timed bullet
                // 85 with 500, and moves to phase 1.
                if (phase == 0) {
                    x += vx;
                    y += vy;
                    vy += accel;
                    if (vy >= 0) {
                        vx = 0;
                        vy = 0;
                        accel = 6;
                        phase = 1;
                        GameScreen2.spawnTimedBullet((short) 85, 0, x / 100, y / 100, 500, facing, owner);
                        subTimer = 0;
                    }
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 127:
                // For its first three ticks the sprite holds owner.timer at 33 and turns the owner
                // to the sprite's facing.
                if (age < 4) {
                    owner.timer = 33;
                    int targetPosX = target != null ? target.posX : 0;
                    int ownerPosX = owner.posX;
                    owner.side = facing;
                }
                x += vx;
                y += vy;
                if (age >= lifetime) {
                    // variant % 10 above 3 sets a label on the target: labelOn when variant is 10
                    // or more, otherwise labelOff. Other variants spawn bullet 128 (10 or more) or
                    // 126, using subTimer as the variant and the target as owner. For example, 14
                    // sets labelOn and 12 spawns 128.
                    if (variant % 10 > 3) {
                        if (target != null) {
                            if (variant >= 10) {
                                target.label = Strings.labelOn;
                            } else {
                                target.label = Strings.labelOff;
                            }
                        }
                    } else if (variant >= 10) {
                        GameScreen2.spawnBullet((short) 128, subTimer, x, y, (byte) 0, target);
                    } else {
                        GameScreen2.spawnBullet((short) 126, subTimer, x, y, (byte) 0, target);
                    }
                    markDone();
                    return;
                }
                break;
            case 130:
                // Particles rise at their own speed and are removed at y -60 or above. Five new
                // ones with random kind 1 to 3 are added every tenth tick near (0, 0).
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.x += p.vx;
                    p.y += p.vy;
                    if (p.y <= -60) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (age % 10 == 0) {
                    for (int i = 0; i < 5; i++) {
                        Particle p = new Particle();
                        p.x = MathUtil.nextNonZeroInt(15);
                        p.y = 10 - MathUtil.nextIntBelow(40);
                        p.kind = 1 + MathUtil.nextIntBelow(3);
                        p.vy = -4;
                        p.frame = MathUtil.nextIntBelow(12);
                        particles.add(p);
                    }
                }
                // The lifetime here is elapsed GameState.now divided by 1000 with integer
                // division. For example, timeLimit 3 keeps the sprite while the difference is
                // under 3000. The sprite ends early if target is null.
                if ((GameState.now - startTime) / 1000L < timeLimit && target != null) {
                    break;
                }
                markDone();
                return;
            case 131:
            case 152:
                // Kinds 131 and 152 only wait out the same time limit and stay alive only while a
                // target is set.
                if ((GameState.now - startTime) / 1000L < timeLimit && target != null) {
                    break;
                }
                markDone();
                return;
            case 132:
                x += vx;
                // Variant 1 slows by 2 per tick while vx is 20 or less. With facing 2 the two
                // steps cancel, so vx stays as it is.
                if (variant == 1 && vx <= 20) {
                    vx -= 2;
                    if (facing == 2) {
                        vx += 2;
                    }
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 135:
                x += vx;
                // Integer halving brings vx to 0 within a few ticks. For example, 20 becomes 10,
                // 5, 2, 1 and then 0.
                vx /= 2;
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 137:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    // Particles are shifted by the sprite's vx, not their own, while the sprite
                    // itself stays put. Each one is removed at its own lifetime.
                    p.x += vx;
                    p.age++;
                    if (p.age >= p.lifetime) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 140:
            case 167:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    // Each tick, each particle has a one-in-three chance to jump to a random spot
                    // close to the sprite, which makes them flicker around it.
                    if (MathUtil.nextIntBelow(3) == 0) {
                        p.x = x + MathUtil.nextNonZeroInt(3);
                        p.y = y + MathUtil.nextNonZeroInt(3);
                    }
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 143:
                y += vy;
                // A negative vy moves one step toward 0 per tick, so an upward move slows to a
                // stop and never turns downward.
                if (vy < 0) {
                    vy++;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 146:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 147:
                updateKind147();
                return;
            case 150:
                // The sprite sits on top of the target's head and uses the same seconds-based time
                // limit as kind 130.
                if (target != null) {
                    x = target.posX;
                    y = target.posY - target.height;
                }
                if ((GameState.now - startTime) / 1000L < timeLimit && target != null) {
                    break;
                }
                markDone();
                return;
            case 153:
                // Kind 153 runs on a timeline: subTimer 1 at age 20, subTimer 2 at age 40, a slow
                // rise at age 50 with vy -1, and a faster rise at age 60 with vy -2.
                if (age == 20) {
                    subTimer = 1;
                } else if (age == 40) {
                    subTimer = 2;
                } else if (age == 50) {
                    vy = -1;
                } else if (age == 60) {
                    vy = -2;
                }
                // random shaking, more often from age 50 on
                if (age >= 50) {
                    if (MathUtil.nextIntBelow(6) == 0) {
                        vx = MathUtil.randomBetween(1, 2);
                    } else {
                        vx = 0;
                    }
                } else if (MathUtil.nextIntBelow(10) == 0) {
                    vx = MathUtil.randomBetween(1, 2);
                } else {
                    vx = 0;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    // wrap particles around the visible screen width
                    if (p.x < Camera.main.x) {
                        p.x += Screen.width;
                    } else if (p.x > Camera.main.x + Screen.width) {
                        p.x -= Screen.width;
                    }
                    if (p.age >= p.lifetime) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // From age 140 to 180, each 10 px column across the screen has a one-in-four
                // chance to drop a particle falling 5 per tick. Its lifetime of about
                // Screen.height / 5 is about the time it takes to fall a screen height. For
                // example, width 240 gives 23 columns.
                if (age >= 140 && age <= 180) {
                    for (int i = 0; i < Screen.width / 10 - 1; i++) {
                        if (MathUtil.nextIntBelow(4) == 0) {
                            Particle p = new Particle(Camera.main.x + 5 + i * 10 + MathUtil.nextIntBelow(3), y);
                            p.vy = 5;
                            p.vx = MathUtil.nextNonZeroInt(2);
                            p.lifetime = Screen.height / 5 + MathUtil.nextNonZeroInt(10);
                            p.frame = MathUtil.nextIntBelow(9);
                            particles.add(p);
                        }
                    }
                }
                x += vx;
                y += vy;
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 154:
            case 155:
                // particles circle the sprite on a shrinking radius
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    // p.kind is used as each particle's angle and advances 30 per tick. accel is
                    // the radius in thousandths and shrinks by 2 per tick.
                    p.x = MathUtil.cos(MathUtil.normalizeAngle(p.kind)) * accel / 1000 + x;
                    p.y = MathUtil.sin(MathUtil.normalizeAngle(p.kind)) * accel / 1000 + y;
                    p.kind += 30;
                }
                accel -= 2;
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 156:
                // Unlike kinds 130 and 150, elapsed time here is divided by 100, not 1000.
                // markDone does not return, so the position still follows the target on the final
                // tick.
                if ((GameState.now - startTime) / 100L >= timeLimit || target == null) {
                    markDone();
                }
                if (target != null) {
                    x = target.posX;
                    y = target.posY - target.height;
                }
                // aimY drifts by vy, and a negative vy shrinks by one each tick until it reaches
                // 0.
                aimY += vy;
                if (vy < 0) {
                    vy++;
                    return;
                }
                break;
            case 157:
                // Kind 157 moves horizontally by vx until lifetime.
                x += vx;
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 158:
                // Bullet 108 with a random variant from 7 to 9 trails on one side of the sprite
                // every third tick before age 30 and on every tick after. From age 30 a second
                // stream is added on the other side.
                if (age % 3 == 0 || age >= 30) {
                    GameScreen2.spawnBullet((short) 108, (byte) MathUtil.randomIntInRange(7, 9), x - sideSign * 5, y + 5, (byte) 0, owner);
                }
                if (age >= 30) {
                    GameScreen2.spawnBullet((short) 108, (byte) MathUtil.randomIntInRange(7, 9), x + sideSign * 5, y - 5, (byte) 0, owner);
                }
                // Over ages 30 to 36 the sprite speeds up by 3 per tick in vy and by one sideSign
                // per tick against its side.
                if (age >= 30 && age <= 36) {
                    vy -= 3;
                    vx -= sideSign;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.x < Camera.main.x) {
                        p.x += Screen.width;
                    } else if (p.x > Camera.main.x + Screen.width) {
                        p.x -= Screen.width;
                    }
                    if (p.age >= p.lifetime) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (age == 50) {
                    lockState = 0;
                }
                if (age >= 40 && age <= 48 && age % 2 == 0 && !GameState.locked) {
                    // Five bullet-120 spawns sweep across the screen on the even ages 40 to 48,
                    // from the left, or from the right for facing 2. For example, width 240 steps
                    // by 48 and gives x offsets 20, 68, 116, 164 and 212 from the camera.
                    int spawnX = Camera.main.x + 20 + (age - 40) / 2 * (Screen.width / 5);
                    if (facing == 2) {
                        spawnX = Camera.main.x + Screen.width - 20 - (age - 40) / 2 * (Screen.width / 5);
                    }
                    GameScreen2.spawnBullet((short) 120, 0, spawnX, Camera.main.y + 50, facing, owner);
                }
                // A second sweep of three bullet-120 spawns, stepping by a third of the screen
                // width, comes at ages 50, 52 and 54, 30 px below the camera top.
                if (age >= 50 && age <= 54 && age % 2 == 0) {
                    int spawnX = Camera.main.x + 40 + (age - 50) / 2 * (Screen.width / 3);
                    if (facing == 2) {
                        spawnX = Camera.main.x + Screen.width - 20 - (age - 50) / 2 * (Screen.width / 3);
                    }
                    GameScreen2.spawnBullet((short) 120, 0, spawnX, Camera.main.y + 30, facing, owner);
                }
                // From age 40 to 90 the rain columns start just above the camera's top edge
                // instead of at the sprite.
                if (age >= 40 && age <= 90) {
                    for (int i = 0; i < Screen.width / 10 - 1; i++) {
                        if (MathUtil.nextIntBelow(4) == 0) {
                            Particle p = new Particle(Camera.main.x + 5 + i * 10 + MathUtil.nextIntBelow(3), Camera.main.y - 10);
                            p.vy = 5;
                            p.vx = MathUtil.nextNonZeroInt(2);
                            p.lifetime = Screen.height / 5 + MathUtil.nextNonZeroInt(10);
                            p.frame = MathUtil.nextIntBelow(9);
                            particles.add(p);
                        }
                    }
                }
                x += vx;
                y += vy;
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 160:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.x += p.vx;
                    p.y += p.vy;
                    // vy is set after the move, so particles move down by 1 on ages 7 to 13 and up
                    // by 1 on the other ages.
                    if (age >= 6 && age <= 12) {
                        p.vy = 1;
                    } else {
                        p.vy = -1;
                    }
                    // After age 10 the first and last particles are marked dead, and the inner
                    // ones flicker between frames 2 and 3.
                    if (age > 10) {
                        if (i != 0 && i != particles.size() - 1) {
                            p.frame = 2 + MathUtil.nextIntBelow(2);
                        } else {
                            p.dead = true;
                        }
                    } else if (age > 14 && i == 1) {
                        p.dead = true;
                    }
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 161:
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    if (p.age >= p.lifetime) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // jitter sideways first, then slow down
                if (age < 20 - delayShift) {
                    if (MathUtil.nextIntBelow(4) == 0) {
                        vx = -vx;
                    }
                } else {
                    if (vx > 0) {
                        vx--;
                    }
                    if (vx < 0) {
                        vx++;
                    }
                    if (vy < 0) {
                        vy++;
                    }
                }
                // The burst fires once at age 20 + burstDelay - delayShift. For example,
                // burstDelay 10 and delayShift 5 fire at age 25. Burst particles use coordinates
                // scaled by 100.
                if (age == 20 + burstDelay - delayShift) {
                    int count = 7 + MathUtil.nextIntBelow(3);
                    for (int n = 0; n < count; n++) {
                        Particle p = new Particle();
                        p.x = x * 100 + MathUtil.nextNonZeroInt(200);
                        p.y = y * 100 + MathUtil.nextNonZeroInt(200);
                        p.vx = MathUtil.nextNonZeroInt(200);
                        p.vy = MathUtil.nextNonZeroInt(200);
                        p.frame = 2 + MathUtil.nextIntBelow(2);
                        p.lifetime = 6 + MathUtil.nextIntBelow(3);
                        particles.add(p);
                    }
                }
                x += vx;
                y += vy;
                if (age >= lifetime && particles.size() == 0) {
                    markDone();
                    return;
                }
                break;
            case 162:
                if (age == 20) {
                    vy = 0;
                }
                // Bullet 10 hits the target at ages 100, 105 and 110. This kind reads target
                // without a null check, so it needs a target.
                if (age == 100 || age == 105 || age == 110) {
                    GameScreen2.spawnBullet((short) 10, 0, target.posX, target.posY - target.hoverOffset - target.height / 2, facing, target);
                }
                // lift the target off the ground
                if (age > 30 && age < 120) {
                    // hoverOffset grows with age, from 1 at age 31 to 9 at age 119.
                    target.hoverOffset = (age - 20) / 10;
                }
                y += vy;
                x += vx;
                // At age 114 the sprite jumps to the target's middle in hundredths and flies off
                // with vx -50 or 50, going against target.side 0, and vy -15.
                if (age == 114) {
                    x = target.posX * 100;
                    y = (target.posY - target.hoverOffset - target.height / 2) * 100;
                    vx = 50;
                    if (target.side == 0) {
                        vx = -50;
                    }
                    vy = -15;
                }
                if (age >= lifetime) {
                    // If the target is the player, the death dialog opens with mode 1 and
                    // selection 0, the player is reset, and the game pauses. The screen is
                    // refreshed in every case.
                    if (target == GameScreen2.player) {
                        DeathState.triggered = true;
                        GameState.dialog.mode = 1;
                        GameState.dialog.show(GameState.screen);
                        GameState.dialog.selection = 0;
                        GameScreen2.player.resetState();
                        GameState.pause();
                    }
                    GameScreen2.refresh();
                    markDone();
                    return;
                }
                break;
            case 163:
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 164:
                {
                    // The sprite's own frame cycles through 0, 1 and 2.
                    frame++;
                    if (frame > 2) {
                        frame = 0;
                    }
                    // stays 1 only when no particle is still moving or fading
                    int finished = 1;
                    for (int n = 0; n < particles.size(); n++) {
                        Particle p = (Particle) particles.get(n);
                        // A particle with age 0 is still moving. At lifetime it switches to fading
                        // at age 1 and then counts up. It is removed when (age - 1) / 2 reaches 5,
                        // at age 11. Particles with a negative age count as finished.
                        if (p.age == 0) {
                            finished = 0;
                            if (age >= lifetime) {
                                p.age = 1;
                            } else {
                                p.x += p.vx;
                                p.y += p.vy;
                            }
                        } else if (p.age > 0) {
                            p.age++;
                            if ((p.age - 1) / 2 >= 5) {
                                p.age = -1;
                                particles.remove(p);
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
                // The frame advances every second game tick, not every sprite tick, and cycles 0
                // to 3. The sprite lives only while the owner's animation is 5.
                if (GameState.tickCount % 2 == 0) {
                    frame++;
                }
                if (frame > 3) {
                    frame = 0;
                }
                if (owner.animation != 5) {
                    markDone();
                    return;
                }
                break;
            case 166:
                // The frame is copied only while the index is below length - 1. With length 4,
                // indexes 1 and 2 set frames, 3 and 4 keep the last frame, and at 5 the index
                // resets to 0 and the sprite ends.
                sequenceIndex++;
                if (sequenceIndex > frameSequence.length) {
                    sequenceIndex = 0;
                    markDone();
                }
                if (sequenceIndex < frameSequence.length - 1) {
                    frame = frameSequence[sequenceIndex];
                    return;
                }
                break;
            case 168:
                // Gravity is applied after each update. Particles stay until the sprite reaches
                // lifetime.
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = (Particle) particles.get(i);
                    p.update();
                    p.vy++;
                }
                if (age >= lifetime) {
                    markDone();
                    return;
                }
                break;
            case 175:
                {
                    // This works like kind 40, except the open-ground burst is only bullet 63 and
                    // bullet 110, both directly below the sprite.
                    if (target != null) {
                        x = target.posX;
                        y = target.posY - target.height - 20;
                        if (age == 4) {
                            GameScreen2.spawnBullet((short) 38, 0, target.posX, target.posY - target.height / 2, facing, owner);
                        }
                    }
                    int tile;
                    if (age == 4 && !GameState.locked
                            && ((tile = GameState.tileMap.tileAt(x, y + 85)) == 0 || tile == 2)) {
                        GameScreen2.spawnBullet((short) 63, 0, x, y + 75, facing, owner);
                        GameScreen2.spawnBullet((short) 110, 0, x, y + 75, facing, owner);
                    }
                    if (age > lifetime) {
                        markDone();
                        return;
                    }
                    break;
                }
            default:
                // Any kind not listed only ages. markDone without a return is enough here because
                // the branch ends right after.
                if (age >= lifetime) {
                    markDone();
                }
                break;
        }
    }
}
