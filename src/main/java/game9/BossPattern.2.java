/*
 * Sets up one visual effect actor by its inherited type code. A single switch assigns sprites,
 * frame pacing, lifetime, speed and sometimes position, and often reads variant to choose between
 * alternates. Some cases place the effect from owner, anchor or target; these fields must be set
 * before the method runs, and several cases dereference them without a null check. Other cases
 * hand work to initEffectNN helpers, start a burst or scaled motion, or call EffectSpawner.spawn
 * to add companion effects at the current position. Some cases fill frameSequence, frameGroups or
 * the particle list, and these become part of the actor's state.
 */
package game9;

/**
 * Fields used below but not declared here, such as x, y, type, direction, owner, anchor, sprite,
 * lifetime and frameDelay, come from Actor2; only the fields listed below belong to this class.
 */
public final class BossPattern extends Actor2 {
    /**
     * Selects alternates inside a type. Cases test small values (1 to 5), negative values (case
     * 16) and the range 0 to 11 (case 143). Some cases rewrite it: case 11 replaces it with 14 or
     * 16, and case 123 clamps it to at most 3.
     */
    private byte variant = 0;
    /**
     * Collects the Particle objects that cases 11, 95, 111 and 146 create during setup.
     */
    private ObjectList particles = new ObjectList();
    private ObjectList effects = new ObjectList();
    /**
     * Holds a random starting frame. Case 13 draws it from the chosen sprite's frameCount, and
     * case 20 uses GameMath.random(8).
     */
    private int frameOffset = 0;
    private int stepCounter = 0;
    /**
     * The unit some effects aim at or sit on. Cases 13, 27, 39, 40, 55, 56 and 175 check it for
     * null first, but cases 149 to 158 dereference it directly, so it must be set for those types.
     */
    private Unit target;
    /**
     * Per-step frame indices for scripted animations. Many cases set lifetime to its length, so
     * each entry lasts one step. Cases 139 and 152 store -1 entries in it.
     */
    private int[] frameSequence;
    /**
     * Per-step groups of frame indices, used by case 136. Groups may be empty or hold several
     * indices.
     */
    private int[][] frameGroups;
    private long timestamp;
    /**
     * Spread passed to startBurst: 4 for cases 30, 85 and 145, and 8 for case 144.
     */
    private int burstSpread = 0;
    private int holdCounter;
    /**
     * Receives variant for the burst cases 30, 85, 144 and 145 before startBurst is called.
     */
    private int burstType;
    /**
     * Acceleration passed to startBurst: 10 for most burst cases and 15 for case 144.
     */
    private int burstAccel;
    /**
     * Range passed to startBurst: 20, except 15 for case 145.
     */
    private int burstRange;

    // Sets up sprites, timing and motion according to the effect type.
    private void initEffect() {
        // Captures the offset to the target before any case moves x or y. Only case 23 reads dx
        // and dy, and it aims with the offset taken before initEffect23 runs.
        int dx = targetX - x;
        int dy = this.targetY - y;
        // Each case either returns or breaks; because nothing follows the switch, the two are
        // equivalent. Type codes with no case, such as 43, 67, 94 and 165, fall into default and
        // set nothing.
        switch (type) {
            // Cases 0 to 3 and 5 only pick a sprite, frameDelay and lifetime.
            case 0:
                frameDelay = 2;
                lifetime = 6;
                sprite = new Sprite(3, 30, 50);
                return;
            case 1:
                frameDelay = 1;
                lifetime = 4;
                sprite = new Sprite(6, 38, 38);
                return;
            case 2:
                sprite = new Sprite(195, 40, 27, 40, 27);
                overlaySprite = new Sprite(32, 45, 45, 34, 34);
                lifetime = 5;
                return;
            case 3:
                sprite = new Sprite(18, 20, 21);
                frameDelay = 1;
                lifetime = 4;
                return;
            case 4:
                sprite = new Sprite(19, 50, 54, 35, 38);
                // A positive variant swaps to the second sprite and calls EffectSpawner.spawn with
                // 47 and variant minus one, so variant 2 passes 1 and variant 1 passes 0.
                if (variant > 0) {
                    sprite = new Sprite(107, 50, 54, 38, 41);
                    EffectSpawner.spawn((short) 47, (byte) (variant - 1), x, y, direction, owner);
                }
                frameDelay = 1;
                lifetime = 5;
                return;
            case 5:
                sprite = new Sprite(21, 20, 21);
                frameDelay = 1;
                lifetime = 4;
                return;
            // Case 6 sets up a fast particle whose position is stored in hundredths.
            case 6:
                speed = 100;
                sprite = new Sprite(298, 24, 24, 6);
                // Variant 1 keeps sprite 298 and adds an overlay. Variant 2 switches to sprite 299
                // with the overlay. Variant 3 adds a detail sprite on top of that. Any other
                // variant keeps only the base sprite.
                if (variant == 1 || variant == 2 || variant == 3) {
                    if (variant == 2 || variant == 3) {
                        sprite = new Sprite(299, 26, 26, 2);
                    }
                    overlaySprite = new Sprite(27, 24, 24);
                    if (variant == 3) {
                        detailSprite = new Sprite(326, 26, 26, 3);
                    }
                }
                // The owner's layer is copied only when an owner exists; otherwise the inherited
                // layer stays as it was.
                if (owner != null) {
                    super.layer = owner.layer;
                }
                frameDelay = 1;
                lifetime = GameMath.randomRange(12, 20);
                // x and y are multiplied by 100 before initScaledMotion runs, so it sees the
                // scaled values: a point at (12, 30) becomes (1200, 3000). Running it first would
                // leave the values unscaled.
                x *= 100;
                y *= 100;
                initScaledMotion();
                return;
            case 7:
                // anchor takes owner and is dereferenced a few statements later, so owner must be
                // non-null for type 7.
                anchor = owner;
                sprite = new Sprite(12, 15, 15);
                speed = 24;
                lifetime = 20;
                y -= 6;
                // Direction 0 shifts the effect 20 pixels left; any other direction shifts it 20
                // right.
                if (direction == 0) {
                    x -= 20;
                } else {
                    x += 20;
                }
                // The vertical position is set to the anchor's mid-height, e.g. posY 200 and
                // height 40 give 180.
                y = anchor.posY - anchor.height / 2;
                return;
            case 8:
                sprite = new Sprite(30, 38, 38);
                frameDelay = 2;
                lifetime = 6;
                return;
            case 9:
                sprite = new Sprite(34, 62, 64, 45, 46);
                frameDelay = 2;
                lifetime = 6;
                return;
            case 10:
                sprite = new Sprite(15 + GameMath.random(3), 55, 55, 40, 40);
                frameDelay = 2;
                lifetime = 6;
                return;
            case 11:
                {
                    // Replaces variant with 14 plus twice GameMath.random(2); a result of 1 gives
                    // 16. Only 14 uses the three-argument sprite, and the single particle carries
                    // that sprite instead of the actor.
                    variant = (byte) (14 + (GameMath.random(2) << 1));
                    Particle particle = new Particle();
                    particle.x = x;
                    particle.y = y;
                    particle.animSpeed = 6;
                    if (variant == 14) {
                        particle.sprite = new Sprite(variant, 55, 55);
                    } else {
                        particle.sprite = new Sprite(variant, 55, 55, 40, 40);
                    }
                    particles.add(particle);
                    frameDelay = 2;
                    lifetime = 6;
                    // Calls EffectSpawner.spawn with 93 and 0 at the same spot, so this effect
                    // appears with a companion.
                    EffectSpawner.spawn((short) 93, 0, x, y, direction, owner);
                    return;
                }
            case 12:
                sprite = new Sprite(36, 28, 28);
                if (variant == 1) {
                    sprite = new Sprite(106, 28, 28);
                    // Variant 1 swaps the sprite and also calls EffectSpawner.spawn with 36.
                    EffectSpawner.spawn((short) 36, 0, x, y, direction, owner);
                }
                frameDelay = 2;
                lifetime = 6;
                return;
            case 13:
                {
                    // Re-aims at the target's current mid-height before computing the offset, so a
                    // moving target is tracked here rather than the earlier targetX and targetY
                    // used for dx and dy.
                    if (target != null) {
                        targetX = target.posX;
                        this.targetY = target.posY - target.height / 2;
                    }
                    int aimDx = targetX - x;
                    int aimDy = this.targetY - y;
                    // Variants 3, 4 and 5 take the large sprite with both overlays: 4 and 5 use
                    // sprite 318, and 5 also replaces the overlay. Variants 1 and 2 keep sprite 44
                    // and add one or two overlays.
                    if (variant != 3 && variant != 4 && variant != 5) {
                        if (variant == 1 || variant == 2) {
                            overlaySprite = new Sprite(69, 14, 48);
                            if (variant == 2) {
                                detailSprite = new Sprite(27, 24, 32);
                            }
                        }
                        sprite = new Sprite(44, 25, 15);
                    } else {
                        overlaySprite = new Sprite(69, 14, 48);
                        detailSprite = new Sprite(27, 24, 32);
                        sprite = new Sprite(275, 35, 25);
                        if (variant == 4 || variant == 5) {
                            sprite = new Sprite(318, 35, 25);
                        }
                        if (variant == 5) {
                            overlaySprite = new Sprite(410, 3);
                        }
                    }
                    frameDelay = 1;
                    speed = 12;
                    aimAt(aimDx, aimDy, null);
                    // Must come after the sprite is chosen, because the random start frame is
                    // drawn from that sprite's frameCount.
                    frameOffset = GameMath.random(sprite.frameCount);
                    return;
                }
            case 14:
                sprite = new Sprite(42, 53, 48);
                // Case 14 drifts downward by 4 per step with no horizontal speed.
                super.speedY = 4;
                lifetime = 4;
                frameDelay = 2;
                return;
            case 15:
                anchor = owner;
                lifetime = 15;
                return;
            case 16:
                lifetime = 3;
                // A negative variant selects the taller sprite 301; zero or positive selects 300.
                if (variant < 0) {
                    sprite = new Sprite(301, 80, 32, 3);
                } else {
                    sprite = new Sprite(300, 80, 25, 3);
                }
                if (owner != null) {
                    super.layer = owner.layer;
                }
                frameDelay = 2;
                // speedX is 4 only when direction is 2; every other direction moves left at -4.
                speedX = -4;
                if (direction == 2) {
                    speedX = 4;
                    return;
                }
                break;
            case 17:
                sprite = new Sprite(39, 53, 28);
                // The lifetime comes straight from variant, so a byte value of 0 or below gives no
                // positive lifetime. Cases 88 and 142 call EffectSpawner.spawn with 17 and a value
                // from GameMath.randomRange(20, 30).
                lifetime = variant;
                // drawPriority -1 is set by many cases below; here it marks this effect unlike
                // most other cases, which leave it as is.
                drawPriority = -1;
                return;
            case 18:
                sprite = new Sprite(33, 62, 42, 40, 27);
                lifetime = 10;
                frameDelay = 2;
                super.speedY = -2;
                return;
            case 19:
                if (variant == 0) {
                    sprite = new Sprite(14, 55, 55);
                    // Variant 0 and variant 1 each pair a base with an overlay; any other variant
                    // leaves both sprites unset.
                    overlaySprite = new Sprite(15, 55, 55, 40, 40);
                } else if (variant == 1) {
                    sprite = new Sprite(16, 55, 55, 40, 40);
                    overlaySprite = new Sprite(17, 55, 55, 40, 40);
                }
                lifetime = 8;
                frameDelay = 2;
                return;
            case 20:
                sprite = new Sprite(49, 70, 70, 50, 50);
                frameDelay = 2;
                lifetime = 6;
                // The random start frame comes from a fixed range of 8 rather than the sprite's
                // frameCount.
                frameOffset = GameMath.random(8);
                return;
            case 21:
                initEffect21();
                return;
            case 22:
                initEffect22();
                return;
            case 23:
                {
                    // speed is assigned before initEffect23 so the helper can read it, and aimAt
                    // then uses the dx and dy captured before the switch.
                    speed = 14;
                    initEffect23();
                    aimAt(dx, dy, null);
                    return;
                }
            case 24:
                initEffect24();
                return;
            case 25:
                // Variant 4 uses its own sprite with no overlays. Variants 1 to 3 stack an
                // overlay, and 2 and 3 add a detail sprite.
                if (variant == 4) {
                    sprite = new Sprite(281, 29, 50);
                } else {
                    sprite = new Sprite(68, 28, 44);
                    if (variant == 1 || variant == 2 || variant == 3) {
                        overlaySprite = new Sprite(69, 14, 48);
                        if (variant == 2 || variant == 3) {
                            detailSprite = new Sprite(27, 24, 32);
                        }
                    }
                }
                // originX sits 5 pixels to the left, or 5 to the right when direction is 0.
                originX = x - 5;
                if (direction == 0) {
                    originX = x + 5;
                }
                frameDelay = 2;
                lifetime = 6;
                // Variant 3 shortens the lifetime from 6 to 4.
                if (variant == 3) {
                    lifetime = 4;
                    return;
                }
                break;
            case 26:
                {
                    if (variant == 2) {
                        sprite = new Sprite(278, 70, 70);
                    } else if (variant == 3) {
                        sprite = new Sprite(279, 70, 70);
                    } else if (variant == 4) {
                        sprite = new Sprite(420, 70, 70);
                    } else {
                        sprite = new Sprite(70, 52, 60, 36, 41);
                    }
                    frameDelay = 1;
                    lifetime = 6;
                    // The default sequence is {0, 1, 2, 0, 3}, one entry per step.
                    int[] frames = new int[5];
                    frames[1] = 1;
                    frames[2] = 2;
                    frames[4] = 3;
                    frameSequence = frames;
                    // Variant 1 replaces it with {0, 2, 0} and a lifetime of 4.
                    if (variant == 1) {
                        lifetime = 4;
                        int[] shortFrames = new int[3];
                        shortFrames[1] = 2;
                        frameSequence = shortFrames;
                        return;
                    }
                    break;
                }
            case 27:
                {
                    // Unlike case 13, this aims at the target's posY without subtracting half its
                    // height, i.e. at the target's base.
                    if (target != null) {
                        targetX = target.posX;
                        this.targetY = target.posY;
                    }
                    int aimDx = targetX - x;
                    int aimDy = this.targetY - y;
                    sprite = new Sprite(72, 32, 60);
                    overlaySprite = new Sprite(27, 24, 32);
                    frameDelay = 2;
                    speed = 12;
                    aimAt(aimDx, aimDy, null);
                    return;
                }
            case 28:
                frameDelay = 1;
                sprite = new Sprite(9, 63, 21);
                lifetime = 24;
                super.speedY = -3;
                // Snaps to the anchor's mid-height when an anchor is already set. This happens
                // before the spawn call, so the companion effect 50 starts at the snapped point.
                if (anchor != null) {
                    x = anchor.posX;
                    y = anchor.posY - anchor.height / 2;
                }
                EffectSpawner.spawn((short) 50, 0, x, y, direction, owner);
                return;
            case 29:
                originX = x;
                originY = y;
                lifetime = 20;
                sprite = new Sprite(74, 60, 74);
                overlaySprite = new Sprite(75, 82, 25);
                detailSprite = new Sprite(18, 20, 21);
                return;
            case 30:
                // The origin is stored in thousandths (x times 1000) and the burst parameters are
                // kept in fields before startBurst uses them. The fourth argument is 0 here and 10
                // in case 85.
                burstType = variant;
                originX = x * 1000;
                originY = y * 1000;
                lifetime = GameMath.randomRange(4, 6);
                speed = 5;
                burstAccel = 10;
                burstRange = 20;
                burstSpread = 4;
                startBurst(speed, burstAccel, burstRange, 0, burstSpread);
                return;
            case 31:
                initEffect31();
                return;
            case 32:
                initEffect32();
                return;
            case 33:
                lifetime = 8;
                anchor = owner;
                return;
            case 34:
                sprite = new Sprite(104, 30, 30);
                frameDelay = 2;
                lifetime = 6;
                return;
            case 35:
                sprite = new Sprite(89, 28, 44);
                frameDelay = 2;
                lifetime = 6;
                return;
            case 36:
                // Variant 1 picks the alternate sprite; every other variant picks sprite 78.
                if (variant == 1) {
                    sprite = new Sprite(283, 22, 28);
                } else {
                    sprite = new Sprite(78, 22, 28);
                }
                // The effect drifts sideways by a random signed amount while rising at -3 per
                // step.
                speedX = GameMath.randomSigned(2);
                super.speedY = -3;
                lifetime = GameMath.randomRange(7, 12);
                return;
            case 37:
                originX = x;
                originY = y;
                lifetime = 20;
                sprite = new Sprite(69, 14, 48);
                // Variant 1 gets a sized overlay plus a detail sprite; other variants get a plain
                // overlay only.
                if (variant == 1) {
                    overlaySprite = new Sprite(103, 35, 19, 35, 19);
                    detailSprite = new Sprite(18, 20, 21);
                    return;
                }
                overlaySprite = new Sprite(102, 35, 19);
                return;
            case 38:
                lifetime = 5;
                // Variants 3 and the default share sprite 82; only variants 1 and 2 differ.
                if (variant == 1) {
                    sprite = new Sprite(104, 30, 30);
                    return;
                }
                if (variant == 2) {
                    sprite = new Sprite(243, 36, 36);
                    return;
                }
                if (variant == 3) {
                    sprite = new Sprite(82, 30, 30);
                    return;
                }
                sprite = new Sprite(82, 30, 30);
                return;
            case 39:
                lifetime = 8;
                // Places the effect 20 pixels above the target's top edge, e.g. posY 200 and
                // height 40 give y 140. Without a target, x and y stay as given.
                if (target != null) {
                    x = target.posX;
                    y = target.posY - target.height - 20;
                }
                if (variant == 3) {
                    sprite = new Sprite(25, 80, 40);
                    return;
                }
                if (variant == 2) {
                    sprite = new Sprite(328, 38, 27);
                    return;
                }
                sprite = new Sprite(95, 32, 27);
                return;
            case 40:
                lifetime = 6;
                if (target != null) {
                    x = target.posX;
                    y = target.posY - target.height - 20;
                }
                // Variant 2 swaps both the base sprite and the overlay, while the detail sprite is
                // the same for every variant.
                if (variant == 2) {
                    sprite = new Sprite(328, 38, 27);
                    overlaySprite = new Sprite(329, 56, 31);
                } else {
                    sprite = new Sprite(95, 32, 27);
                    overlaySprite = new Sprite(97, 56, 31);
                }
                detailSprite = new Sprite(96, 28, 79, 1);
                return;
            case 41:
                lifetime = 4;
                sprite = new Sprite(93, 64, 48, 41, 31);
                return;
            case 42:
                lifetime = 4;
                sprite = new Sprite(98, 78, 70, 56, 50);
                return;
            case 44:
                lifetime = 9;
                anchor = owner;
                return;
            case 45:
                drawPriority = -1;
                sprite = new Sprite(168, 112, 69, 89, 55);
                lifetime = 8;
                frameDelay = 2;
                return;
            case 46:
            // Types 46 and 159 share one helper; likewise 107, 110 and 115 reuse initEffect59, 140
            // and 167 share initEffect140, and 154 and 155 share initEffect154.
            case 159:
                initEffect46();
                return;
            case 47:
                initEffect47();
                return;
            case 48:
                initEffect48();
                return;
            case 49:
                initEffect49();
                return;
            case 50:
                initEffect50();
                return;
            case 51:
                // Like case 7, anchor is dereferenced right away, so owner must be non-null.
                anchor = owner;
                lifetime = 16;
                if (direction == 0) {
                    x -= 20;
                } else {
                    x += 20;
                }
                y = anchor.posY - anchor.height / 2;
                overlaySprite = new Sprite(23, 24, 24);
                sprite = new Sprite(27, 24, 24);
                return;
            case 52:
                sprite = new Sprite(118, 62, 64, 47, 48);
                lifetime = 8;
                frameDelay = 2;
                // Cases 52 and 58 call EffectSpawner.spawn with 63 at the same point.
                EffectSpawner.spawn((short) 63, 0, x, y, direction, owner);
                return;
            case 53:
                sprite = new Sprite(121, 32, 32);
                lifetime = 12;
                frameDelay = 2;
                return;
            case 54:
                initEffect54();
                return;
            case 55:
                sprite = new Sprite(100, 15, 20);
                lifetime = 10;
                frameDelay = 2;
                // With a target, the effect snaps to the target's feet; otherwise it stays where
                // it was spawned.
                if (target != null) {
                    x = target.posX;
                    y = target.posY;
                    return;
                }
                break;
            case 56:
                sprite = new Sprite(8, 40, 47, 40, 47);
                lifetime = 4;
                // Flags the target as hurt unless its state is 4. Without a target, only the
                // sprite and lifetime are set.
                if (target != null && target.state != 4) {
                    target.hurt = true;
                    return;
                }
                break;
            case 57:
                sprite = new Sprite(107, 50, 54, 38, 41);
                lifetime = 10;
                frameDelay = 2;
                return;
            case 58:
                sprite = new Sprite(138, 62, 64, 47, 48);
                lifetime = 8;
                frameDelay = 2;
                EffectSpawner.spawn((short) 63, 0, x, y, direction, owner);
                return;
            case 59:
                initEffect59();
                return;
            case 60:
                initEffect60();
                return;
            case 61:
                frameDelay = 1;
                lifetime = 4;
                sprite = new Sprite(143, 38, 38);
                return;
            case 62:
                drawPriority = -1;
                // Config.mode 2 chooses sprite 154 instead of 151.
                if (Config.mode == 2) {
                    sprite = new Sprite(154, 20, 15);
                } else {
                    sprite = new Sprite(151, 20, 15);
                }
                // Lifetime grows with horizontal distance and is bumped to an odd value: a
                // distance of 55 gives 5 + 20 = 25, which stays, and a distance of 60 gives 26,
                // which becomes 27.
                lifetime = GameMath.abs(targetX - x) / 10 + 20;
                if (lifetime % 2 == 0) {
                    lifetime++;
                }
                // Moves 10 per step toward targetX; when targetX equals x it moves right.
                speedX = 10;
                if (targetX < x) {
                    speedX = -10;
                    return;
                }
                break;
            case 63:
                drawPriority = -1;
                // Variants up to 2, including negative ones, draw a random colorIndex; higher
                // variants use the variant itself.
                if (variant <= 2) {
                    colorIndex = GameMath.random(3);
                } else {
                    colorIndex = variant;
                }
                sprite = new Sprite(245, 25, 21, 3);
                lifetime = GameMath.randomRange(30, 50);
                return;
            case 64:
                // Variants 1 and 2 reuse the large sprites that case 26 uses for variants 3 and 4.
                if (variant == 1) {
                    sprite = new Sprite(279, 70, 70);
                } else if (variant == 2) {
                    sprite = new Sprite(420, 70, 70);
                } else {
                    sprite = new Sprite(169, 52, 60, 40, 46);
                }
                frameDelay = 1;
                lifetime = 4;
                return;
            case 65:
                sprite = new Sprite(171, 153, 84, 100, 54);
                frameDelay = 2;
                lifetime = 8;
                drawPriority = -1;
                return;
            case 66:
                drawPriority = -1;
                sprite = new Sprite(226, 13, 11, 3);
                lifetime = GameMath.randomRange(15, 20);
                return;
            case 68:
                sprite = new Sprite(177, 48, 56, 40, 47);
                lifetime = 8;
                frameDelay = 2;
                // Calls EffectSpawner.spawn with 59 at a point 10 pixels above this effect.
                EffectSpawner.spawn((short) 59, 0, x, y - 10, direction, owner);
                return;
            case 69:
                // Type 69 records the start time, runs stage 2 and caps the duration with maxTime
                // 3000.
                startTime = Game.time;
                initStage(2);
                maxTime = 3000;
                return;
            case 70:
                lifetime = 40;
                initStage(5);
                return;
            case 71:
                sprite = new Sprite(190, 30, 30);
                lifetime = 6;
                frameDelay = 2;
                return;
            case 72:
                lifetime = 3;
                sprite = new Sprite(191, 60, 17);
                frameDelay = 2;
                speedX = -3;
                if (direction == 2) {
                    speedX = 3;
                    return;
                }
                break;
            case 73:
                speed = 2;
                // Lifetime is the distance over speed 2, plus one: a distance of 9 gives 4 + 1 =
                // 5, and a distance of 0 still gives 1.
                lifetime = GameMath.abs(targetX - x) / speed + 1;
                return;
            case 74:
                speed = 2;
                lifetime = GameMath.abs(targetX - x) / speed + 1;
                drawPriority = -1;
                return;
            case 75:
                {
                    // Cases 75 and 78 are the same apart from speed, 5 here and 8 there.
                    speed = 5;
                    sprite = new Sprite(192, 25, 25);
                    overlaySprite = new Sprite(51, 9, 9);
                    detailSprite = new Sprite(52, 5, 5);
                    aimAt(targetX - x, this.targetY - y, null);
                    return;
                }
            case 76:
                initEffect76();
                return;
            case 77:
                frameDelay = 2;
                sprite = new Sprite(85, 34, 34, 28, 28);
                lifetime = 12;
                return;
            case 78:
                {
                    speed = 8;
                    sprite = new Sprite(192, 25, 25);
                    overlaySprite = new Sprite(51, 9, 9);
                    detailSprite = new Sprite(52, 5, 5);
                    aimAt(targetX - x, this.targetY - y, null);
                    return;
                }
            case 79:
                // The level-up image is loaded once and cached in Assets.levelUpSprite; later
                // effects reuse it.
                if (Assets.levelUpSprite == null) {
                    Assets.levelUpSprite = new Sprite(ImageLoader.load("/interface/levelup.png"), 115, 35);
                }
                sprite = Assets.levelUpSprite;
                super.speedY = -3;
                // Odd positive variants rise more slowly (-2 instead of -3). Java's remainder
                // keeps the sign, so a variant of -1 gives -1 and keeps -3.
                if (variant % 2 == 1) {
                    super.speedY = -2;
                }
                lifetime = 18;
                colorIndex = variant;
                return;
            case 80:
                sprite = new Sprite(11, 40, 50);
                lifetime = 4;
                frameDelay = 2;
                return;
            case 81:
                sprite = new Sprite(106, 28, 28);
                lifetime = 6;
                frameDelay = 2;
                return;
            case 82:
                sprite = new Sprite(198, 40, 40);
                overlaySprite = new Sprite(85, 34, 34, 28, 28);
                lifetime = 6;
                frameDelay = 2;
                return;
            case 83:
                initEffect83();
                return;
            case 84:
                initEffect84();
                return;
            case 85:
                // Same burst setup as case 30, with 10 as the fourth argument, plus sprites
                // assigned after startBurst.
                burstType = variant;
                originX = x * 1000;
                originY = y * 1000;
                lifetime = GameMath.randomRange(4, 6);
                speed = 5;
                burstAccel = 10;
                burstRange = 20;
                burstSpread = 4;
                startBurst(speed, burstAccel, burstRange, 10, burstSpread);
                sprite = new Sprite(51, 9, 9);
                overlaySprite = new Sprite(52, 5, 5);
                return;
            case 86:
                frameDelay = 2;
                lifetime = 6;
                sprite = new Sprite(84, 64, 40);
                return;
            case 87:
                speed = 100;
                sprite = new Sprite(80, 30, 15);
                frameDelay = 2;
                lifetime = GameMath.randomRange(6, 12);
                // Same hundredths scaling as case 6: x and y must be multiplied before
                // initScaledMotion.
                x *= 100;
                y *= 100;
                initScaledMotion();
                return;
            case 88:
                {
                    sprite = new Sprite(46, 70, 100, 49, 70);
                    // Builds 21 steps: frame 0 for 3 steps, 1 for 3, 2 for 7, 3 for 3 and 4 for 5.
                    // The lifetime equals that length.
                    int[] frames = new int[21];
                    frames[3] = 1;
                    frames[4] = 1;
                    frames[5] = 1;
                    frames[6] = 2;
                    frames[7] = 2;
                    frames[8] = 2;
                    frames[9] = 2;
                    frames[10] = 2;
                    frames[11] = 2;
                    frames[12] = 2;
                    frames[13] = 3;
                    frames[14] = 3;
                    frames[15] = 3;
                    frames[16] = 4;
                    frames[17] = 4;
                    frames[18] = 4;
                    frames[19] = 4;
                    frames[20] = 4;
                    frameSequence = frames;
                    lifetime = frameSequence.length;
                    EffectSpawner.spawn((short) 17, GameMath.randomRange(20, 30), x, y, direction, owner);
                    return;
                }
            case 89:
                sprite = new Sprite(34, 62, 64, 45, 46);
                lifetime = 6;
                frameDelay = 2;
                return;
            case 90:
                if (variant == 1) {
                    sprite = new Sprite(195, 40, 27, 40, 27);
                } else {
                    sprite = new Sprite(26, 40, 20);
                }
                frameDelay = 2;
                lifetime = 4;
                return;
            case 91:
                {
                    lifetime = 4;
                    // The sequence is {4, 3, 2, 0}: it plays backwards and ends on frame 0.
                    int[] frames = new int[4];
                    frames[0] = 4;
                    frames[1] = 3;
                    frames[2] = 2;
                    frameSequence = frames;
                    sprite = new Sprite(121, 32, 32);
                    return;
                }
            case 92:
                lifetime = 4;
                frameSequence = new int[]{4, 4, 5, 5};
                sprite = new Sprite(85, 34, 34, 28, 28);
                return;
            case 93:
                initEffect93();
                return;
            case 95:
                {
                    // Creates 5 to 8 particles at random offsets. Each remembers its starting y in
                    // baseY and rises at 2 to 4 per step.
                    int count = GameMath.randomRange(5, 8);
                    for (int index = 0; index < count; index++) {
                        Particle particle = new Particle(GameMath.randomSigned(20), GameMath.random(10));
                        particle.baseY = particle.y;
                        particle.velocityY = -GameMath.randomRange(2, 4);
                        particles.add(particle);
                    }
                    return;
                }
            case 96:
                initEffect96();
                return;
            case 97:
                initEffect97();
                return;
            case 98:
                sprite = new Sprite(92, 64, 126, 45, 89, 1);
                overlaySprite = new Sprite(99, 32, 32);
                lifetime = 16;
                return;
            case 99:
                sprite = new Sprite(201, 64, 50, 45, 35);
                overlaySprite = new Sprite(202, 40, 92, 30, 69, 1);
                detailSprite = new Sprite(99, 32, 32);
                lifetime = 12;
                return;
            case 100:
                sprite = new Sprite(144, 37, 55);
                frameDelay = 3;
                lifetime = 6;
                return;
            case 101:
                initEffect101();
                return;
            case 102:
                initEffect102();
                return;
            case 103:
                initEffect103();
                return;
            case 104:
                initEffect104();
                return;
            case 105:
                initEffect105();
                return;
            case 106:
                lifetime = 10;
                sprite = new Sprite(101, 40, 47);
                return;
            case 107:
                initEffect59();
                return;
            case 108:
                // When reduced effects are on, finished is set but setup still runs, so the fields
                // are filled either way.
                if (Game.reducedEffects()) {
                    finished = true;
                }
                initEffect108();
                return;
            case 109:
                if (Game.reducedEffects()) {
                    finished = true;
                }
                sprite = new Sprite(223, 19, 15);
                frameDelay = 2;
                // The lifetime covers the animation exactly once: 6 frames at delay 2 give 12
                // steps.
                lifetime = sprite.frameCount * frameDelay;
                // Shifts the effect up by the sprite's vertical offset, and left by its horizontal
                // offset only when direction is 2.
                y -= sprite.offsetY;
                if (direction == 2) {
                    x -= sprite.offsetX;
                    return;
                }
                break;
            case 110:
            case 115:
                if (Game.reducedEffects()) {
                    finished = true;
                }
                initEffect59();
                return;
            case 111:
                lifetime = 60;
                sprite = new Sprite(238, 30, 73);
                overlaySprite = new Sprite(67, 3, 25, 1);
                detailSprite = new Sprite(239, 38, 22, 38, 22);
                // overlaySprite must already be set here, because each of the three particles
                // starts on a random frame of it. They rise at 12 to 20 per step.
                for (int index = 0; index < 3; index++) {
                    Particle particle = new Particle(GameMath.randomSigned(20), -5 + GameMath.random(10));
                    particle.velocityY = -GameMath.randomRange(12, 20);
                    particle.frame = GameMath.random(overlaySprite.frameCount);
                    particles.add(particle);
                }
                return;
            case 112:
                drawPriority = -1;
                sprite = new Sprite(246, 49, 21, 35, 15, 4);
                lifetime = 40;
                return;
            case 113:
                sprite = new Sprite(252, 62, 64, 40, 41);
                overlaySprite = new Sprite(174, 40, 40, 4);
                speed = 12;
                // Variant 2 moves faster (14 instead of 12). The starting angle is random within
                // 90.
                if (variant == 2) {
                    speed = 14;
                }
                lifetime = 10;
                angle = GameMath.random(90);
                return;
            case 114:
                speedX = 3;
                if (direction == 0) {
                    speedX = -3;
                }
                sprite = new Sprite(259, 30, 14);
                lifetime = 4;
                frameDelay = 2;
                return;
            case 116:
                if (variant == 1) {
                    drawPriority = -1;
                }
                sprite = new Sprite(268, 24, 32);
                lifetime = 20;
                return;
            case 117:
                drawPriority = -1;
                sprite = new Sprite(269, 24, 10);
                // One in three draws, when GameMath.random(3) returns 0, switches colorIndex to 1.
                if (GameMath.random(3) == 0) {
                    colorIndex = 1;
                }
                lifetime = GameMath.randomRange(16, 30);
                return;
            case 118:
                sprite = new Sprite(144, 37, 55);
                frameDelay = 3;
                lifetime = 6;
                return;
            case 119:
                initEffect119();
                return;
            case 120:
                initEffect120();
                return;
            case 121:
                frameSequence = new int[]{-1448732, -659216, -198408, -1, -1};
                lifetime = 16;
                return;
            case 122:
                lifetime = 10;
                frameDelay = 2;
                sprite = new Sprite(289, 60, 60, 3);
                return;
            case 123:
                lifetime = 8;
                frameDelay = 2;
                sprite = new Sprite(290, 60, 60, 4);
                // variant is clamped to at most 3 and stored back.
                if (variant > 3) {
                    variant = 3;
                    return;
                }
                break;
            case 124:
                {
                    sprite = new Sprite(246, 49, 21, 4);
                    // Builds 28 steps: {3, 1, 0}, then frame 5 for 21 steps, then {0, 1, 2, 3}.
                    // The lifetime is 28.
                    int[] frames = new int[28];
                    frames[0] = 3;
                    frames[1] = 1;
                    frames[3] = 5;
                    frames[4] = 5;
                    frames[5] = 5;
                    frames[6] = 5;
                    frames[7] = 5;
                    frames[8] = 5;
                    frames[9] = 5;
                    frames[10] = 5;
                    frames[11] = 5;
                    frames[12] = 5;
                    frames[13] = 5;
                    frames[14] = 5;
                    frames[15] = 5;
                    frames[16] = 5;
                    frames[17] = 5;
                    frames[18] = 5;
                    frames[19] = 5;
                    frames[20] = 5;
                    frames[21] = 5;
                    frames[22] = 5;
                    frames[23] = 5;
                    frames[25] = 1;
                    frames[26] = 2;
                    frames[27] = 3;
                    frameSequence = frames;
                    lifetime = frameSequence.length;
                    drawPriority = -1;
                    return;
                }
            case 125:
                {
                    // Builds 18 steps that ramp 0 to 3, hold frame 4 for 10 steps, and ramp back
                    // down to 0.
                    int[] frames = new int[18];
                    frames[1] = 1;
                    frames[2] = 2;
                    frames[3] = 3;
                    frames[4] = 4;
                    frames[5] = 4;
                    frames[6] = 4;
                    frames[7] = 4;
                    frames[8] = 4;
                    frames[9] = 4;
                    frames[10] = 4;
                    frames[11] = 4;
                    frames[12] = 4;
                    frames[13] = 4;
                    frames[14] = 3;
                    frames[15] = 2;
                    frames[16] = 1;
                    frameSequence = frames;
                    lifetime = frameSequence.length;
                    sprite = new Sprite(294, 57, 57, 3);
                    return;
                }
            case 126:
                initEffect126();
                return;
            case 127:
                initEffect127();
                return;
            case 128:
                initEffect128();
                return;
            // Types 129 and 166 set nothing.
            case 129:
                return;
            case 130:
                initEffect130();
                return;
            case 131:
                sprite = new Sprite(306, 38, 22, 3);
                return;
            case 132:
                sprite = new Sprite(309, 78, 70, 4);
                // Variant 0 gives a short, slow push (4 steps at 6); any other variant gives 16
                // steps at 16. Direction 2 moves right and all others move left.
                if (variant == 0) {
                    lifetime = 4;
                    frameDelay = 1;
                    speedX = -6;
                    if (direction == 2) {
                        speedX = 6;
                        return;
                    }
                    break;
                }
                lifetime = 16;
                frameDelay = 1;
                speedX = -16;
                if (direction == 2) {
                    speedX = 16;
                    return;
                }
                break;
            case 133:
                // Variant 1 picks the smaller sprite 314; others pick 312.
                if (variant == 1) {
                    sprite = new Sprite(314, 96, 39);
                } else {
                    sprite = new Sprite(312, 121, 77);
                }
                lifetime = 30;
                drawPriority = -1;
                return;
            case 134:
                sprite = new Sprite(314, 96, 39);
                overlaySprite = new Sprite(315, 77, 54, 3);
                lifetime = 30;
                drawPriority = -1;
                return;
            case 135:
                sprite = new Sprite(320, 62, 44);
                lifetime = 4;
                frameDelay = 2;
                speedX = -20;
                if (direction == 2) {
                    speedX = 20;
                    return;
                }
                break;
            case 136:
                {
                    sprite = new Sprite(321, 52, 70, 3);
                    frameDelay = 1;
                    // Each of the 20 steps holds a group of frames. Several are empty, steps 13 to
                    // 15 and 17 to 19 hold three each (for example {0, 2, 4}), and the lifetime is
                    // set to 20.
                    int[][] groups = new int[20][];
                    groups[0] = new int[1];
                    groups[1] = new int[]{3};
                    groups[2] = new int[0];
                    groups[3] = new int[0];
                    groups[4] = new int[0];
                    groups[5] = new int[]{1};
                    groups[6] = new int[]{4};
                    groups[7] = new int[0];
                    groups[8] = new int[0];
                    groups[9] = new int[0];
                    groups[10] = new int[]{2};
                    groups[11] = new int[]{5};
                    groups[12] = new int[0];
                    groups[13] = new int[]{3, 2, 1};
                    int[] firstGroup = new int[3];
                    firstGroup[1] = 2;
                    firstGroup[2] = 4;
                    groups[14] = firstGroup;
                    groups[15] = new int[]{3, 5, 4};
                    groups[16] = new int[0];
                    groups[17] = new int[]{3, 2, 1};
                    int[] secondGroup = new int[3];
                    secondGroup[1] = 2;
                    secondGroup[2] = 4;
                    groups[18] = secondGroup;
                    groups[19] = new int[]{3, 5, 4};
                    frameGroups = groups;
                    lifetime = frameGroups.length;
                    return;
                }
            case 137:
                initEffect137();
                return;
            case 138:
                lifetime = 5;
                sprite = new Sprite(243, 36, 36, 4);
                return;
            case 139:
                if (variant == 1) {
                    sprite = new Sprite(407, 52, 199, 1);
                } else {
                    sprite = new Sprite(327, 38, 198, 1);
                }
                // Variant 1 builds {0, 0, -1, 1, -1, 0, 0, -1, 1, 1}, and other variants build {0,
                // 0, -1, 1, -1, 2, 2, -1, 3}. The lifetime is 10 or 9 accordingly.
                if (variant == 1) {
                    int[] frames = new int[10];
                    frames[2] = -1;
                    frames[3] = 1;
                    frames[4] = -1;
                    frames[7] = -1;
                    frames[8] = 1;
                    frames[9] = 1;
                    frameSequence = frames;
                } else {
                    int[] frames = new int[9];
                    frames[2] = -1;
                    frames[3] = 1;
                    frames[4] = -1;
                    frames[5] = 2;
                    frames[6] = 2;
                    frames[7] = -1;
                    frames[8] = 3;
                    frameSequence = frames;
                }
                lifetime = frameSequence.length;
                return;
            case 140:
            case 167:
                initEffect140();
                return;
            case 141:
                // variant doubles as the palette passed to the sprite.
                palette = variant;
                sprite = new Sprite(335, 80, 80, (byte) 2, palette);
                lifetime = 8;
                frameDelay = 2;
                return;
            case 142:
                sprite = new Sprite(46, 70, 100, 49, 70);
                // Variant 1 uses 15 steps (two of frame 0, eleven of frame 1, two of frame 4);
                // others use 11 steps (nine of frame 0, two of frame 4). The spawn call with 17
                // follows in both cases.
                if (variant == 1) {
                    int[] frames = new int[15];
                    frames[2] = 1;
                    frames[3] = 1;
                    frames[4] = 1;
                    frames[5] = 1;
                    frames[6] = 1;
                    frames[7] = 1;
                    frames[8] = 1;
                    frames[9] = 1;
                    frames[10] = 1;
                    frames[11] = 1;
                    frames[12] = 1;
                    frames[13] = 4;
                    frames[14] = 4;
                    frameSequence = frames;
                } else {
                    int[] frames = new int[11];
                    frames[9] = 4;
                    frames[10] = 4;
                    frameSequence = frames;
                }
                lifetime = frameSequence.length;
                EffectSpawner.spawn((short) 17, GameMath.randomRange(20, 30), x, y, direction, owner);
                return;
            case 143:
                // Variants 0 to 11 map to sprites 338 to 349. Any other variant marks the effect
                // finished at once.
                if (variant >= 0 && variant <= 11) {
                    sprite = new Sprite(338 + variant, 1);
                    lifetime = 30;
                    super.speedY = -9 + GameMath.randomSigned(3);
                    return;
                }
                finished = true;
                return;
            case 144:
                burstType = variant;
                drawPriority = -1;
                originX = x * 1000;
                originY = y * 1000;
                lifetime = GameMath.randomRange(4, 6);
                speed = 7;
                burstAccel = 15;
                burstRange = 20;
                burstSpread = 8;
                startBurst(speed, burstAccel, burstRange, 0, burstSpread);
                return;
            case 145:
                burstType = variant;
                drawPriority = -1;
                originX = x * 1000;
                originY = y * 1000;
                lifetime = GameMath.randomRange(4, 6);
                speed = 5;
                burstAccel = 10;
                burstRange = 15;
                burstSpread = 4;
                startBurst(speed, burstAccel, burstRange, 0, burstSpread);
                return;
            case 146:
                {
                    sprite = new Sprite(85, 34, 34, 28, 28);
                    // The four slow particles leave at headings 30, 150, 210 and 330, because the
                    // step is 120 after the first and third and 60 otherwise. Positions are in
                    // thousandths.
                    int heading = 30;
                    for (int index = 0; index < 4; index++) {
                        Particle particle = new Particle(x * 1000, y * 1000);
                        particle.velocityX = GameMath.cos(heading) * 7;
                        particle.velocityY = GameMath.sin(heading) * 7;
                        particles.add(particle);
                        if (index != 0 && index != 2) {
                            heading += 60;
                        } else {
                            heading += 120;
                        }
                    }
                    // Four faster spokes then leave at 0, 90, 180 and 270, with factor 12 instead
                    // of 7.
                    int crossHeading = 0;
                    for (int spoke = 0; spoke < 4; spoke++) {
                        Particle particle = new Particle(x * 1000, y * 1000);
                        particle.velocityX = GameMath.cos(crossHeading) * 12;
                        particle.velocityY = GameMath.sin(crossHeading) * 12;
                        particles.add(particle);
                        crossHeading += 90;
                    }
                    lifetime = 10;
                    return;
                }
            case 147:
                initEffect147();
                return;
            case 148:
                sprite = new Sprite(312, 121, 77);
                lifetime = 20;
                drawPriority = -1;
                return;
            case 149:
                sprite = new Sprite(327, 38, 198, 1);
                lifetime = 4;
                frameDelay = 1;
                // Cases 149 to 158 dereference target without a check.
                y = target.posY;
                return;
            case 150:
                sprite = new Sprite(367, 35, 14);
                lifetime = 1000;
                frameDelay = 2;
                y = target.posY - target.height;
                return;
            case 151:
                sprite = new Sprite(87, 35, 35, 5);
                lifetime = 5;
                frameDelay = 1;
                y = target.posY - target.height / 2;
                return;
            case 152:
                {
                    sprite = new Sprite(368, 56, 92);
                    lifetime = 1000;
                    int[] frames = new int[14];
                    frames[0] = -1;
                    frames[1] = -1;
                    frames[6] = 1;
                    frames[7] = 1;
                    frames[8] = 1;
                    frames[9] = 1;
                    frames[10] = 1;
                    frames[11] = 1;
                    frames[12] = 1;
                    frames[13] = 1;
                    frameSequence = frames;
                    // The 14 steps are {-1, -1}, then frame 0 for four steps, then frame 1 for
                    // eight.
                    y = target.posY + 4;
                    return;
                }
            case 153:
                {
                    sprite = new Sprite(369, 37, 59);
                    overlaySprite = new Sprite(370, 14, 16);
                    detailSprite = new Sprite(221, 5, 5, 4);
                    lifetime = 250;
                    // Puts the target into state 2 and attaches a TimedEffect built from command
                    // (9999, 256). The effect then sits 3 pixels in front of or behind the target
                    // depending on its facing.
                    target.state = 2;
                    EffectCommand command = new EffectCommand((short) 9999, (short) 256);
                    target.timedEffect = new TimedEffect(command, target, null);
                    x = target.posX + 3;
                    if (target.facing == 0) {
                        x = target.posX - 3;
                        return;
                    }
                    break;
                }
            case 154:
            case 155:
                initEffect154();
                return;
            case 156:
                sprite = new Sprite(381, 64, 35);
                super.speedY = -6;
                y = target.posY - target.height;
                // originY is zeroed while the effect rises at -6 per step from the target's top.
                originY = 0;
                lifetime = 1000;
                return;
            case 157:
                sprite = new Sprite(382, 58, 80, 3);
                speedX = GameMath.random(3);
                if (direction == 0) {
                    speedX = -speedX;
                }
                // Java shift binds looser than %, so frame 27 gives 27 % 10 = 7, shifted to 14,
                // and the effect is raised by 14.
                y -= Game.frame % 10 << 1;
                lifetime = 15;
                super.variation = GameMath.random(4);
                drawPriority = -1;
                return;
            case 158:
                {
                    // direction comes from the target's facing, so every later offset follows the
                    // target. The effect sits 25 pixels out with originX 14 pixels back toward the
                    // target.
                    direction = (byte) target.facing;
                    sprite = new Sprite(385, 15, 27);
                    overlaySprite = new Sprite(386, 12, 22);
                    detailSprite = new Sprite(221, 5, 5, 4);
                    extraSprite = new Sprite(18, 20, 21);
                    lifetime = 130;
                    target.state = 2;
                    EffectCommand command = new EffectCommand((short) 9999, (short) 257);
                    // y is lowered before originY copies it, so both share the raised position.
                    y -= 15;
                    target.timedEffect = new TimedEffect(command, target, null);
                    x = target.posX + 25;
                    originX = x - 14;
                    if (direction == 0) {
                        x = target.posX - 25;
                        originX = x + 14;
                    }
                    originY = y;
                    // orientation is -1 only for direction 2, and 1 otherwise.
                    orientation = 1;
                    if (direction == 2) {
                        orientation = -1;
                        return;
                    }
                    break;
                }
            case 160:
                initEffect160();
                return;
            case 161:
                initEffect161();
                return;
            case 162:
                initEffect162();
                return;
            case 163:
                sprite = new Sprite(392, 101, 44);
                drawPriority = -1;
                lifetime = 190;
                originX = x;
                // The origin is 24 pixels below the spawn point, and the start time is recorded
                // from Game.time.
                originY = y + 24;
                startTime = Game.time;
                break;
            case 164:
                initEffect164();
                // drawPriority is set after initEffect164 runs, so it replaces any priority the
                // helper sets.
                drawPriority = -1;
                return;
            case 166:
                return;
            case 168:
                initEffect168();
                return;
            case 169:
                initEffect169();
                return;
            case 170:
                sprite = new Sprite(414, 8);
                lifetime = 16;
                drawPriority = -1;
                return;
            case 171:
                sprite = new Sprite(408, 4);
                lifetime = 8;
                frameDelay = 2;
                return;
            case 172:
                sprite = new Sprite(402, 4);
                lifetime = 12;
                return;
            case 173:
                sprite = new Sprite(403, 2);
                lifetime = 4;
                return;
            case 174:
                sprite = new Sprite(411, 3);
                lifetime = 12;
                return;
            case 175:
                // Placed above the target like case 39, but with four stacked sprites and a
                // lifetime of 15.
                lifetime = 15;
                if (target != null) {
                    x = target.posX;
                    y = target.posY - target.height - 20;
                }
                sprite = new Sprite(25, 80, 40);
                overlaySprite = new Sprite(329, 56, 31);
                detailSprite = new Sprite(238, 30, 73);
                extraSprite = new Sprite(195, 2);
                return;
            case 176:
                sprite = new Sprite(71, 5);
                lifetime = 5;
                return;
            default:
                break;
        }
    }
}
