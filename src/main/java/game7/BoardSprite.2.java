/*
 * Configures one visual effect actor from its numeric effect state. applyState switches on the
 * inherited state and, for the chosen case, assigns sprite and overlay sheets, a lifetime, a
 * render mode, and a starting velocity or acceleration; some cases also reposition the actor or
 * spawn bullets and particles. The byte variant picks a sub-style within many cases. source,
 * target, facing, x, y, targetX and targetY must already hold their values before the call,
 * because the cases read them directly. Some cases pass the work to helper methods such as
 * initEffect21 or launchBurst. A few cases change the target actor itself, by installing a new
 * animator brain or by setting its fadeOut flag.
 */
package game7;

public final class BoardSprite extends Actor2 {

    /**
     * Sub-style selector read by most cases. Because it is a byte, case 11 can store 14 or 16 into
     * it, case 123 clamps anything above 3 down to 3, and case 16 treats negative values as their
     * own style.
     */
    private byte variant = 0;

    /**
     * Particles created during setup: cases 11, 95, 111 and 146 add to this list, and the other
     * shown cases leave it untouched.
     */
    private ObjectList particles = new ObjectList();

    private ObjectList pending = new ObjectList();

    /**
     * Random starting offset. Case 13 draws it below sprite.count, so it must be chosen after the
     * sprite sheet is assigned; case 20 draws it below 8.
     */
    private int phase = 0;

    private int counter = 0;

    /**
     * Actor the effect follows or aims at. Cases 13, 27, 39, 40, 55, 56 and 175 check it for null.
     * Cases 149 to 153, 156 and 158 read it directly, so the caller must set it before using those
     * states.
     */
    private Actor target;

    /**
     * Per-step frame sequence. In cases 88, 124, 125, 139 and 142 the lifetime is set to its
     * length, so the effect lasts exactly as many steps as there are entries. Case 121 fills it
     * with large negative numbers, and cases 139 and 152 mix -1 entries with frame indices.
     */
    private int[] pattern;

    /**
     * Step table used only by case 136: each row lists the frame indices for one step, and rows
     * may be empty. That case sets lifetime to the row count, which is 20.
     */
    private int[][] grid;

    private long timer;

    /**
     * Burst parameters stored in fields and then passed to launchBurst by cases 30, 85, 144 and
     * 145, together with colorIndex, burstCount and bonus below.
     */
    private int burst = 0;

    private int holdTime;

    private int colorIndex;

    private int burstCount;

    private int bonus;

    /** Sets up sprites, timing and motion for the current effect type. */
    private void applyState() {
        // Offset from the current position to targetX/targetY, taken before any case runs. Only
        // case 23 uses it. Cases 13 and 27 compute their own offsets after refreshing
        // targetX/targetY from target.
        final int DX = targetX - x;
        final int DY = targetY - y;
        Particle p;
        // Every case returns at its end, so at most one configuration applies per call. States
        // with no case, such as 43, 67 or 94, reach default and change nothing.
        switch (state) {
        case 0:
            renderMode = 2;
            lifetime = 6;
            sprite = new TileSheet(3, 30, 50);
            return;
        case 1:
            renderMode = 1;
            lifetime = 4;
            sprite = new TileSheet(6, 38, 38);
            return;
        case 2:
            sprite = new TileSheet(195, 40, 27, 40, 27);
            overlay = new TileSheet(32, 45, 45, 34, 34);
            lifetime = 5;
            return;
        case 3:
            sprite = new TileSheet(18, 20, 21);
            renderMode = 1;
            lifetime = 4;
            return;
        case 4:
            // Variant 1 or above swaps in another sheet and spawns bullet kind 47 with variant - 1
            // as its second argument, so variant 1 passes 0 and variant 2 passes 1.
            sprite = new TileSheet(19, 50, 54, 35, 38);
            if (variant > 0) {
                sprite = new TileSheet(107, 50, 54, 38, 41);
                GameScreen2.spawnBullet((short) 47, (byte) (variant - 1), x, y, facing, source);
            }
            renderMode = 1;
            lifetime = 5;
            return;
        case 5:
            sprite = new TileSheet(21, 20, 21);
            renderMode = 1;
            lifetime = 4;
            return;
        case 6:
            // frames 100 goes with the x and y scaling by 100 below. The position is multiplied
            // before initSpeed runs, e.g. x 35 becomes 3500. Case 87 repeats the same order.
            frames = 100;
            sprite = new TileSheet(298, 24, 24, 6);
            // Variant 1 keeps the base sheet and adds an overlay, variants 2 and 3 also swap the
            // sheet, and only variant 3 adds overlay2.
            if (variant == 1 || variant == 2 || variant == 3) {
                if (variant == 2 || variant == 3) {
                    sprite = new TileSheet(299, 26, 26, 2);
                }
                overlay = new TileSheet(27, 24, 24);
                if (variant == 3) {
                    overlay2 = new TileSheet(326, 26, 26, 3);
                }
            }
            if (source != null) {
                sourceId = source.id;
            }
            renderMode = 1;
            // Lifetime is random in the 12 to 20 range, so particles from the same spawn fade at
            // different times.
            lifetime = MathUtil.randomIntInRange(12, 20);
            x *= 100;
            y *= 100;
            initSpeed();
            return;
        case 7:
            // Anchors to source without a null check, so source must be set for this state. The
            // vertical position ends at the leader's mid-height, and x moves 20 to the left when
            // facing is 0 and 20 to the right otherwise.
            leader = source;
            sprite = new TileSheet(12, 15, 15);
            frames = 24;
            lifetime = 20;
            y -= 6;
            if (facing == 0) {
                x -= 20;
            } else {
                x += 20;
            }
            y = leader.y - leader.height / 2;
            return;
        case 8:
            sprite = new TileSheet(30, 38, 38);
            renderMode = 2;
            lifetime = 6;
            return;
        case 9:
            sprite = new TileSheet(34, 62, 64, 45, 46);
            renderMode = 2;
            lifetime = 6;
            return;
        case 10:
            // Picks one of three neighbouring sheets at random: nextIntBelow(3) gives 0 to 2, so
            // the id is 15, 16 or 17.
            sprite = new TileSheet(15 + MathUtil.nextIntBelow(3), 55, 55, 40,
                    40);
            renderMode = 2;
            lifetime = 6;
            return;
        case 11:
            // Variant becomes 14 + (0 or 1) shifted left by one, so 14 or 16. That value doubles
            // as the particle's sheet id: 14 uses the three-argument sheet constructor and 16 the
            // five-argument one.
            variant = (byte) (14 + (MathUtil.nextIntBelow(2) << 1));
            p = new Particle();
            p.x = x;
            p.y = y;
            p.duration = 6;
            if (variant == 14) {
                p.sprite = new TileSheet(variant, 55, 55);
            } else {
                p.sprite = new TileSheet(variant, 55, 55, 40, 40);
            }
            particles.add(p);
            renderMode = 2;
            lifetime = 6;
            GameScreen2.spawnBullet((short) 93, 0, x, y, facing, source);
            return;
        case 12:
            sprite = new TileSheet(36, 28, 28);
            if (variant == 1) {
                sprite = new TileSheet(106, 28, 28);
                GameScreen2.spawnBullet((short) 36, 0, x, y, facing, source);
            }
            renderMode = 2;
            lifetime = 6;
            return;
        case 13:
            // Refreshes the aim point to the target's mid-height when a target exists; otherwise
            // the earlier targetX/targetY stay. The offsets are then recomputed from the refreshed
            // point.
            if (target != null) {
                targetX = target.x;
                targetY = target.y - target.height / 2;
            }
            final int DX2 = targetX - x;
            final int DY2 = targetY - y;
            // Variants 3 to 5 use one sheet family, where 4 and 5 swap the main sprite and 5
            // replaces overlay. Variants 1 and 2 add overlays to the default sheet chosen below.
            if (variant == 3 || variant == 4 || variant == 5) {
                overlay = new TileSheet(69, 14, 48);
                overlay2 = new TileSheet(27, 24, 32);
                sprite = new TileSheet(275, 35, 25);
                if (variant == 4 || variant == 5) {
                    sprite = new TileSheet(318, 35, 25);
                }
                if (variant == 5) {
                    overlay = new TileSheet(410, 3);
                }
            } else {
                if (variant == 1 || variant == 2) {
                    overlay = new TileSheet(69, 14, 48);
                    if (variant == 2) {
                        overlay2 = new TileSheet(27, 24, 32);
                    }
                }
                sprite = new TileSheet(44, 25, 15);
            }
            renderMode = 1;
            frames = 12;
            spawnAt(DX2, DY2, null);
            // Must follow the sprite assignment above, because the random frame offset is bounded
            // by the chosen sheet's frame count.
            phase = MathUtil.nextIntBelow(sprite.count);
            return;
        case 14:
            sprite = new TileSheet(42, 53, 48);
            accel = 4;
            lifetime = 4;
            renderMode = 2;
            return;
        case 15:
            leader = source;
            lifetime = 15;
            return;
        case 16:
            lifetime = 3;
            // A negative variant selects the taller sheet. Horizontal speed is -4 unless facing is
            // 2, which reverses it to +4.
            if (variant < 0) {
                sprite = new TileSheet(301, 80, 32, 3);
            } else {
                sprite = new TileSheet(300, 80, 25, 3);
            }
            if (source != null) {
                sourceId = source.id;
            }
            renderMode = 2;
            velX = -4;
            if (facing == 2) {
                velX = 4;
            }
            return;
        case 17:
            sprite = new TileSheet(39, 53, 28);
            // Lifetime comes straight from variant, so the caller controls how long this effect
            // lasts. Variant 0 gives lifetime 0.
            lifetime = variant;
            hidden = -1;
            return;
        case 18:
            sprite = new TileSheet(33, 62, 42, 40, 27);
            lifetime = 10;
            renderMode = 2;
            accel = -2;
            return;
        case 19:
            if (variant == 0) {
                sprite = new TileSheet(14, 55, 55);
                overlay = new TileSheet(15, 55, 55, 40, 40);
            } else if (variant == 1) {
                sprite = new TileSheet(16, 55, 55, 40, 40);
                overlay = new TileSheet(17, 55, 55, 40, 40);
            }
            lifetime = 8;
            renderMode = 2;
            return;
        case 20:
            sprite = new TileSheet(49, 70, 70, 50, 50);
            renderMode = 2;
            lifetime = 6;
            phase = MathUtil.nextIntBelow(8);
            return;
        case 21:
            initEffect21();
            return;
        case 22:
            initEffect22();
            return;
        case 23:
            frames = 14;
            initCharge();
            spawnAt(DX, DY, null);
            return;
        case 24:
            initEffect24();
            return;
        case 25:
            // Variant 4 uses its own sheet with no overlays. Variants 1 to 3 layer overlays on the
            // default sheet, and 2 and 3 add a second overlay.
            if (variant == 4) {
                sprite = new TileSheet(281, 29, 50);
            } else {
                sprite = new TileSheet(68, 28, 44);
                if (variant == 1 || variant == 2 || variant == 3) {
                    overlay = new TileSheet(69, 14, 48);
                    if (variant == 2 || variant == 3) {
                        overlay2 = new TileSheet(27, 24, 32);
                    }
                }
            }
            // The anchor sits 5 pixels behind the actor: x - 5 normally, x + 5 when facing 0.
            // Variant 3 also shortens the lifetime from 6 to 4 below.
            alignX = x - 5;
            if (facing == 0) {
                alignX = x + 5;
            }
            renderMode = 2;
            lifetime = 6;
            if (variant == 3) {
                lifetime = 4;
            }
            return;
        case 26:
            if (variant == 2) {
                sprite = new TileSheet(278, 70, 70);
            } else if (variant == 3) {
                sprite = new TileSheet(279, 70, 70);
            } else if (variant == 4) {
                sprite = new TileSheet(420, 70, 70);
            } else {
                sprite = new TileSheet(70, 52, 60, 36, 41);
            }
            renderMode = 1;
            lifetime = 6;
            // Five-step default frame order; variant 1 swaps in a three-step order and a lifetime
            // of 4.
            pattern = new int[] {
                    0, 1, 2, 0, 3
            };
            if (variant == 1) {
                lifetime = 4;
                pattern = new int[] {
                        0, 2, 0
                };
            }
            return;
        case 27:
            // Unlike case 13, this aims at the target's base y rather than its mid-height before
            // computing the offsets.
            if (target != null) {
                targetX = target.x;
                targetY = target.y;
            }
            final int DX3 = targetX - x;
            final int DY3 = targetY - y;
            sprite = new TileSheet(72, 32, 60);
            overlay = new TileSheet(27, 24, 32);
            renderMode = 2;
            frames = 12;
            spawnAt(DX3, DY3, null);
            return;
        case 28:
            renderMode = 1;
            sprite = new TileSheet(9, 63, 21);
            lifetime = 24;
            accel = -3;
            // Snaps to the leader's mid-height only when leader is already set. This case does not
            // copy source into leader, so it relies on an earlier assignment.
            if (leader != null) {
                x = leader.x;
                y = leader.y - leader.height / 2;
            }
            GameScreen2.spawnBullet((short) 50, 0, x, y, facing, source);
            return;
        case 29:
            alignX = x;
            alignY = y;
            lifetime = 20;
            sprite = new TileSheet(74, 60, 74);
            overlay = new TileSheet(75, 82, 25);
            overlay2 = new TileSheet(18, 20, 21);
            return;
        case 30:
            // colorIndex copies the variant. The anchor stores the position scaled by 1000, e.g. x
            // 12 becomes 12000, before launchBurst receives 5, 10, 20, 0 and 4. Case 85 is the
            // same except for a fourth argument of 10 and sheets assigned afterwards.
            colorIndex = variant;
            alignX = x * 1000;
            alignY = y * 1000;
            lifetime = MathUtil.randomIntInRange(4, 6);
            frames = 5;
            burstCount = 10;
            bonus = 20;
            burst = 4;
            launchBurst(frames, burstCount, bonus, 0, burst);
            return;
        case 31:
            initEffect31();
            return;
        case 32:
            initEffect32();
            return;
        case 33:
            lifetime = 8;
            leader = source;
            return;
        case 34:
            sprite = new TileSheet(104, 30, 30);
            renderMode = 2;
            lifetime = 6;
            return;
        case 35:
            sprite = new TileSheet(89, 28, 44);
            renderMode = 2;
            lifetime = 6;
            return;
        case 36:
            if (variant == 1) {
                sprite = new TileSheet(283, 22, 28);
            } else {
                sprite = new TileSheet(78, 22, 28);
            }
            // A random non-zero horizontal speed from nextNonZeroInt(2), combined with accel -3
            // and a random lifetime of 7 to 12.
            velX = MathUtil.nextNonZeroInt(2);
            accel = -3;
            lifetime = MathUtil.randomIntInRange(7, 12);
            return;
        case 37:
            alignX = x;
            alignY = y;
            lifetime = 20;
            sprite = new TileSheet(69, 14, 48);
            if (variant == 1) {
                overlay = new TileSheet(103, 35, 19, 35, 19);
                overlay2 = new TileSheet(18, 20, 21);
            } else {
                overlay = new TileSheet(102, 35, 19);
            }
            return;
        case 38:
            lifetime = 5;
            if (variant == 1) {
                sprite = new TileSheet(104, 30, 30);
            } else if (variant == 2) {
                sprite = new TileSheet(243, 36, 36);
            } else if (variant == 3) {
                sprite = new TileSheet(82, 30, 30);
            } else {
                sprite = new TileSheet(82, 30, 30);
            }
            return;
        case 39:
            lifetime = 8;
            // When a target exists, the effect sits 20 pixels above its top. For example, target y
            // 200 and height 40 give y 140. Cases 40 and 175 use the same placement.
            if (target != null) {
                x = target.x;
                y = target.y - target.height - 20;
            }
            if (variant == 3) {
                sprite = new TileSheet(25, 80, 40);
            } else if (variant == 2) {
                sprite = new TileSheet(328, 38, 27);
            } else {
                sprite = new TileSheet(95, 32, 27);
            }
            return;
        case 40:
            lifetime = 6;
            if (target != null) {
                x = target.x;
                y = target.y - target.height - 20;
            }
            if (variant == 2) {
                sprite = new TileSheet(328, 38, 27);
                overlay = new TileSheet(329, 56, 31);
            } else {
                sprite = new TileSheet(95, 32, 27);
                overlay = new TileSheet(97, 56, 31);
            }
            overlay2 = new TileSheet(96, 28, 79, 1);
            return;
        case 41:
            lifetime = 4;
            sprite = new TileSheet(93, 64, 48, 41, 31);
            return;
        case 42:
            lifetime = 4;
            sprite = new TileSheet(98, 78, 70, 56, 50);
            return;
        case 44:
            lifetime = 9;
            leader = source;
            return;
        case 45:
            hidden = -1;
            sprite = new TileSheet(168, 112, 69, 89, 55);
            lifetime = 8;
            renderMode = 2;
            return;
        case 46:
        case 159:
            spawnSpecialShot();
            return;
        case 47:
            initEffect47();
            return;
        case 48:
            spawnChaserWave();
            return;
        case 49:
            aimAtTarget();
            return;
        case 50:
            spawnBonusWave();
            return;
        case 51:
            leader = source;
            lifetime = 16;
            if (facing == 0) {
                x -= 20;
            } else {
                x += 20;
            }
            y = leader.y - leader.height / 2;
            overlay = new TileSheet(23, 24, 24);
            sprite = new TileSheet(27, 24, 24);
            return;
        case 52:
            sprite = new TileSheet(118, 62, 64, 47, 48);
            lifetime = 8;
            renderMode = 2;
            GameScreen2.spawnBullet((short) 63, 0, x, y, facing, source);
            return;
        case 53:
            sprite = new TileSheet(121, 32, 32);
            lifetime = 12;
            renderMode = 2;
            return;
        case 54:
            spawnLevelThree();
            return;
        case 55:
            sprite = new TileSheet(100, 15, 20);
            lifetime = 10;
            renderMode = 2;
            if (target != null) {
                x = target.x;
                y = target.y;
            }
            return;
        case 56:
            sprite = new TileSheet(8, 40, 47, 40, 47);
            lifetime = 4;
            // Asks the target to fade out unless there is no target or its mode is 4. The sprite
            // and lifetime are set either way.
            if (target == null || target.mode == 4) {
                return;
            }
            target.fadeOut = true;
            return;
        case 57:
            sprite = new TileSheet(107, 50, 54, 38, 41);
            lifetime = 10;
            renderMode = 2;
            return;
        case 58:
            sprite = new TileSheet(138, 62, 64, 47, 48);
            lifetime = 8;
            renderMode = 2;
            GameScreen2.spawnBullet((short) 63, 0, x, y, facing, source);
            return;
        case 59:
            initEffect59();
            return;
        case 60:
            initEffect60();
            return;
        case 61:
            renderMode = 1;
            lifetime = 4;
            sprite = new TileSheet(143, 38, 38);
            return;
        case 62:
            hidden = -1;
            // The sheet depends on Config.displayMode.
            if (Config.displayMode == 2) {
                sprite = new TileSheet(154, 20, 15);
            } else {
                sprite = new TileSheet(151, 20, 15);
            }
            // Lifetime grows with horizontal distance and is then forced odd. Distance 85 gives 85
            // / 10 + 20 = 28, which becomes 29. velX is +10, or -10 when the target is to the
            // left.
            lifetime = MathUtil.abs(targetX - x) / 10 + 20;
            if (lifetime % 2 == 0) {
                lifetime++;
            }
            velX = 10;
            if (targetX < x) {
                velX = -10;
            }
            return;
        case 63:
            hidden = -1;
            // Variants up to 2, negatives included, get a random extra of 0 to 2. Larger variants
            // pass straight through as extra.
            if (variant <= 2) {
                extra = MathUtil.nextIntBelow(3);
            } else {
                extra = variant;
            }
            sprite = new TileSheet(245, 25, 21, 3);
            lifetime = MathUtil.randomIntInRange(30, 50);
            return;
        case 64:
            if (variant == 1) {
                sprite = new TileSheet(279, 70, 70);
            } else if (variant == 2) {
                sprite = new TileSheet(420, 70, 70);
            } else {
                sprite = new TileSheet(169, 52, 60, 40, 46);
            }
            renderMode = 1;
            lifetime = 4;
            return;
        case 65:
            sprite = new TileSheet(171, 153, 84, 100, 54);
            renderMode = 2;
            lifetime = 8;
            hidden = -1;
            return;
        case 66:
            hidden = -1;
            sprite = new TileSheet(226, 13, 11, 3);
            lifetime = MathUtil.randomIntInRange(15, 20);
            return;
        case 68:
            sprite = new TileSheet(177, 48, 56, 40, 47);
            lifetime = 8;
            renderMode = 2;
            GameScreen2.spawnBullet((short) 59, 0, x, y - 10, facing, source);
            return;
        case 69:
            // Records the current frame count as the start, spawns the swarm, then sets a time
            // limit of 3000.
            startFrame = GameState.frameCount;
            spawnSwarm(2);
            timeLimit = 3000;
            return;
        case 70:
            lifetime = 40;
            spawnSwarm(5);
            return;
        case 71:
            sprite = new TileSheet(190, 30, 30);
            lifetime = 6;
            renderMode = 2;
            return;
        case 72:
            lifetime = 3;
            sprite = new TileSheet(191, 60, 17);
            renderMode = 2;
            velX = -3;
            if (facing == 2) {
                velX = 3;
            }
            return;
        case 73:
            frames = 2;
            // Integer division makes the lifetime scale with distance: distance 30 gives 30 / 2 +
            // 1 = 16, and distance 0 still gives 1.
            lifetime = MathUtil.abs(targetX - x) / frames + 1;
            return;
        case 74:
            frames = 2;
            lifetime = MathUtil.abs(targetX - x) / frames + 1;
            hidden = -1;
            return;
        case 75:
            frames = 5;
            sprite = new TileSheet(192, 25, 25);
            overlay = new TileSheet(51, 9, 9);
            overlay2 = new TileSheet(52, 5, 5);
            spawnAt(targetX - x, targetY - y, null);
            return;
        case 76:
            initEffect76();
            return;
        case 77:
            renderMode = 2;
            sprite = new TileSheet(85, 34, 34, 28, 28);
            lifetime = 12;
            return;
        case 78:
            frames = 8;
            sprite = new TileSheet(192, 25, 25);
            overlay = new TileSheet(51, 9, 9);
            overlay2 = new TileSheet(52, 5, 5);
            spawnAt(targetX - x, targetY - y, null);
            return;
        case 79:
            // The level-up sheet is loaded once into the static Draw.levelUpSprite and then shared
            // by every later effect in this state.
            if (Draw.levelUpSprite == null) {
                Draw.levelUpSprite = new TileSheet(ImageLoader
                        .loadImage("/interface/levelup.png"), 115, 35);
            }
            sprite = Draw.levelUpSprite;
            accel = -3;
            // Only odd positive variants give 1 here. In Java a negative odd variant gives -1, so
            // it keeps accel -3.
            if (variant % 2 == 1) {
                accel = -2;
            }
            lifetime = 18;
            extra = variant;
            return;
        case 80:
            sprite = new TileSheet(11, 40, 50);
            lifetime = 4;
            renderMode = 2;
            return;
        case 81:
            sprite = new TileSheet(106, 28, 28);
            lifetime = 6;
            renderMode = 2;
            return;
        case 82:
            sprite = new TileSheet(198, 40, 40);
            overlay = new TileSheet(85, 34, 34, 28, 28);
            lifetime = 6;
            renderMode = 2;
            return;
        case 83:
            initEffect83();
            return;
        case 84:
            initEffect84();
            return;
        case 85:
            colorIndex = variant;
            alignX = x * 1000;
            alignY = y * 1000;
            lifetime = MathUtil.randomIntInRange(4, 6);
            frames = 5;
            burstCount = 10;
            bonus = 20;
            burst = 4;
            launchBurst(frames, burstCount, bonus, 10, burst);
            sprite = new TileSheet(51, 9, 9);
            overlay = new TileSheet(52, 5, 5);
            return;
        case 86:
            renderMode = 2;
            lifetime = 6;
            sprite = new TileSheet(84, 64, 40);
            return;
        case 87:
            frames = 100;
            sprite = new TileSheet(80, 30, 15);
            renderMode = 2;
            lifetime = MathUtil.randomIntInRange(6, 12);
            x *= 100;
            y *= 100;
            initSpeed();
            return;
        case 88:
            sprite = new TileSheet(46, 70, 100, 49, 70);
            pattern = new int[] {
                    0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4,
                    4
            };
            // Lifetime equals the 21-step pattern. The bullet spawned with kind 17 gets a random
            // argument from randomIntInRange(20, 30).
            lifetime = pattern.length;
            GameScreen2.spawnBullet((short) 17, MathUtil
                    .randomIntInRange(20, 30), x, y, facing, source);
            return;
        case 89:
            sprite = new TileSheet(34, 62, 64, 45, 46);
            lifetime = 6;
            renderMode = 2;
            return;
        case 90:
            if (variant == 1) {
                sprite = new TileSheet(195, 40, 27, 40, 27);
            } else {
                sprite = new TileSheet(26, 40, 20);
            }
            renderMode = 2;
            lifetime = 4;
            return;
        case 91:
            lifetime = 4;
            pattern = new int[] {
                    4, 3, 2, 0
            };
            sprite = new TileSheet(121, 32, 32);
            return;
        case 92:
            lifetime = 4;
            pattern = new int[] {
                    4, 4, 5, 5
            };
            sprite = new TileSheet(85, 34, 34, 28, 28);
            return;
        case 93:
            initEffect93();
            return;
        case 95: {
            // The braces scope count to this case. Each particle starts at a random non-zero
            // horizontal offset from nextNonZeroInt(20) and a vertical offset below 10. baseY
            // records its starting height, and its speed is a random negative value from
            // randomIntInRange(2, 4).
            int count = MathUtil.randomIntInRange(5, 8);
            for (int i = 0; i < count; ++i) {
                p = new Particle(MathUtil.nextNonZeroInt(20),
                        MathUtil.nextIntBelow(10));
                p.baseY = p.y;
                p.vy = -MathUtil.randomIntInRange(2, 4);
                particles.add(p);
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
            sprite = new TileSheet(92, 64, 126, 45, 89, 1);
            overlay = new TileSheet(99, 32, 32);
            lifetime = 16;
            return;
        case 99:
            sprite = new TileSheet(201, 64, 50, 45, 35);
            overlay = new TileSheet(202, 40, 92, 30, 69, 1);
            overlay2 = new TileSheet(99, 32, 32);
            lifetime = 12;
            return;
        case 100:
            sprite = new TileSheet(144, 37, 55);
            renderMode = 3;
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
            spawnBurst();
            return;
        case 105:
            initEffect105();
            return;
        case 106:
            lifetime = 10;
            sprite = new TileSheet(101, 40, 47);
            return;
        case 107:
            initEffect59();
            return;
        case 108:
            // done is set when effects are to be skipped, but the swarm setup below still runs in
            // either case. Cases 109, 110 and 115 follow the same order.
            if (GameState.shouldSkipEffects()) {
                done = true;
            }
            spawnSwarm();
            return;
        case 109:
            if (GameState.shouldSkipEffects()) {
                done = true;
            }
            sprite = new TileSheet(223, 19, 15);
            renderMode = 2;
            // Lifetime is frame count times render mode, e.g. a 4-frame sheet with mode 2 gives 8.
            // The position then shifts by the sheet's offsets, with the x shift applied only when
            // facing is 2.
            lifetime = sprite.count * renderMode;
            y -= sprite.offsetY;
            if (facing == 2) {
                x -= sprite.offsetX;
            }
            return;
        case 110:
        case 115:
            if (GameState.shouldSkipEffects()) {
                done = true;
            }
            initEffect59();
            return;
        case 111:
            lifetime = 60;
            sprite = new TileSheet(238, 30, 73);
            overlay = new TileSheet(67, 3, 25, 1);
            overlay2 = new TileSheet(239, 38, 22, 38, 22);

            // Three rising particles, each with vertical speed from -12 to -20 and a random start
            // frame below overlay.count. This is why overlay must be assigned before the loop.
            for (int i = 0; i < 3; ++i) {
                p = new Particle(MathUtil.nextNonZeroInt(20),
                        -5 + MathUtil.nextIntBelow(10));
                p.vy = -MathUtil.randomIntInRange(12, 20);
                p.frame = MathUtil.nextIntBelow(overlay.count);
                particles.add(p);
            }
            return;
        case 112:
            hidden = -1;
            sprite = new TileSheet(246, 49, 21, 35, 15, 4);
            lifetime = 40;
            return;
        case 113:
            sprite = new TileSheet(252, 62, 64, 40, 41);
            overlay = new TileSheet(174, 40, 40, 4);
            frames = 12;
            // Variant 2 uses 14 frames instead of 12. randomOffset is drawn below 90.
            if (variant == 2) {
                frames = 14;
            }
            lifetime = 10;
            randomOffset = MathUtil.nextIntBelow(90);
            return;
        case 114:
            velX = 3;
            if (facing == 0) {
                velX = -3;
            }
            sprite = new TileSheet(259, 30, 14);
            lifetime = 4;
            renderMode = 2;
            return;
        case 116:
            if (variant == 1) {
                hidden = -1;
            }
            sprite = new TileSheet(268, 24, 32);
            lifetime = 20;
            return;
        case 117:
            hidden = -1;
            sprite = new TileSheet(269, 24, 10);
            if (MathUtil.nextIntBelow(3) == 0) {
                extra = 1;
            }
            lifetime = MathUtil.randomIntInRange(16, 30);
            return;
        case 118:
            sprite = new TileSheet(144, 37, 55);
            renderMode = 3;
            lifetime = 6;
            return;
        case 119:
            initEffect119();
            return;
        case 120:
            initEffect120();
            return;
        case 121:
            // Stores five values and a lifetime of 16, with no sprite assigned in this case.
            pattern = new int[] {
                    -1448732, -659216, -198408, -1, -1
            };
            lifetime = 16;
            return;
        case 122:
            lifetime = 10;
            renderMode = 2;
            sprite = new TileSheet(289, 60, 60, 3);
            return;
        case 123:
            lifetime = 8;
            renderMode = 2;
            sprite = new TileSheet(290, 60, 60, 4);
            // Clamps the variant to at most 3 after the sheet is chosen, so later reads see 3 for
            // any larger value.
            if (variant > 3) {
                variant = 3;
            }
            return;
        case 124:
            sprite = new TileSheet(246, 49, 21, 4);
            pattern = new int[] {
                    3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                    5, 5, 5, 5, 0, 1, 2, 3
            };
            lifetime = pattern.length;
            hidden = -1;
            return;
        case 125:
            pattern = new int[] {
                    0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0
            };
            // 18 steps that rise 0 to 4, hold 4 ten times, and fall back to 0.
            lifetime = pattern.length;
            sprite = new TileSheet(294, 57, 57, 3);
            return;
        case 126:
            initEffect126();
            return;
        case 127:
            initEffect127();
            return;
        case 128:
            initEffect128();
            return;
        case 129:
            return;
        case 130:
            initEffect130();
            return;
        case 131:
            sprite = new TileSheet(306, 38, 22, 3);
            return;
        case 132:
            sprite = new TileSheet(309, 78, 70, 4);
            // Variant 0 gives a short push of 4 steps at speed 6. Any other variant gives 16 steps
            // at speed 16. The sign is negative unless facing is 2.
            if (variant == 0) {
                lifetime = 4;
                renderMode = 1;
                velX = -6;
                if (facing == 2) {
                    velX = 6;
                }
                return;
            }
            lifetime = 16;
            renderMode = 1;
            velX = -16;
            if (facing == 2) {
                velX = 16;
            }
            return;
        case 133:
            if (variant == 1) {
                sprite = new TileSheet(314, 96, 39);
            } else {
                sprite = new TileSheet(312, 121, 77);
            }
            lifetime = 30;
            hidden = -1;
            return;
        case 134:
            sprite = new TileSheet(314, 96, 39);
            overlay = new TileSheet(315, 77, 54, 3);
            lifetime = 30;
            hidden = -1;
            return;
        case 135:
            sprite = new TileSheet(320, 62, 44);
            lifetime = 4;
            renderMode = 2;
            velX = -20;
            if (facing == 2) {
                velX = 20;
            }
            return;
        case 136:
            sprite = new TileSheet(321, 52, 70, 3);
            renderMode = 1;
            grid = new int[][] {
                    new int[] {
                        0
                    },
                    new int[] {
                        3
                    },
                    new int[0],
                    new int[0],
                    new int[0],
                    new int[] {
                        1
                    },
                    new int[] {
                        4
                    },
                    new int[0],
                    new int[0],
                    new int[0],
                    new int[] {
                        2
                    },
                    new int[] {
                        5
                    },
                    new int[0],
                    new int[] {
                        3, 2, 1
                    },
                    new int[] {
                        0, 2, 4
                    },
                    new int[] {
                        3, 5, 4
                    },
                    new int[0],
                    new int[] {
                        3, 2, 1
                    },
                    new int[] {
                        0, 2, 4
                    },
                    new int[] {
                        3, 5, 4
                    }
            };
            // Twenty rows give a lifetime of 20. The last seven rows repeat a three-frame group
            // twice with one empty step between.
            lifetime = grid.length;
            return;
        case 137:
            initEffect137();
            return;
        case 138:
            lifetime = 5;
            sprite = new TileSheet(243, 36, 36, 4);
            return;
        case 139:
            if (variant == 1) {
                sprite = new TileSheet(407, 52, 199, 1);
            } else {
                sprite = new TileSheet(327, 38, 198, 1);
            }

            // Variant 1 uses a 10-step order and others a 9-step order. Both contain -1 entries,
            // and lifetime follows the chosen length.
            if (variant == 1) {
                pattern = new int[] {
                        0, 0, -1, 1, -1, 0, 0, -1, 1, 1
                };
            } else {
                pattern = new int[] {
                        0, 0, -1, 1, -1, 2, 2, -1, 3
                };
            }
            lifetime = pattern.length;
            return;
        case 140:
        case 167:
            spawnPickups();
            return;
        case 141:
            // The variant is copied into paramB and passed to the sheet constructor as its last
            // argument.
            paramB = variant;
            sprite = new TileSheet(335, 80, 80, (byte) 2, paramB);
            lifetime = 8;
            renderMode = 2;
            return;
        case 176:
            sprite = new TileSheet (71, 5);
            lifetime = 5;
            return;
        case 142:
            sprite = new TileSheet(46, 70, 100, 49, 70);
            if (variant == 1) {
                pattern = new int[] {
                        0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4
                };
            } else {
                pattern = new int[] {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4
                };
            }
            lifetime = pattern.length;
            GameScreen2.spawnBullet((short) 17, MathUtil
                    .randomIntInRange(20, 30), x, y, facing, source);
            return;
        case 143:
            // Variants 0 to 11 map to twelve consecutive sheet ids, 338 to 349. Any other value
            // marks the effect done without assigning a sprite. accel is -9 plus a random non-zero
            // value from nextNonZeroInt(3).
            if (variant >= 0 && variant <= 11) {
                sprite = new TileSheet(338 + variant, 1);
                lifetime = 30;
                accel = -9 + MathUtil.nextNonZeroInt(3);
            } else {
                done = true;
            }
            return;
        case 150:
            sprite = new TileSheet(367, 35, 14);
            lifetime = 1000;
            renderMode = 2;
            // Lifetime 1000 and a position at the target's top. target is dereferenced without a
            // check here.
            y = target.y - target.height;
            return;
        case 151:
            sprite = new TileSheet(87, 35, 35, 5);
            lifetime = 5;
            renderMode = 1;
            y = target.y - target.height / 2;
            return;
        case 152:
            sprite = new TileSheet(368, 56, 92);
            lifetime = 1000;
            pattern = new int[] {
                    -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1
            };
            // The 14-step pattern starts with two -1 entries, then frame 0 for four steps and
            // frame 1 for eight.
            y = target.y + 4;
            return;
        case 153:
            sprite = new TileSheet(369, 37, 59);
            overlay = new TileSheet(370, 14, 16);
            overlay2 = new TileSheet(221, 5, 5, 4);
            lifetime = 250;
            // Takes control of the target: its mode becomes 2 and its brain is replaced by a
            // SpriteAnimator built from ActorData(9999, 256). The effect sits 3 pixels to the
            // target's right, or 3 to its left when its direction is 0.
            target.mode = 2;
            ActorData data = new ActorData((short)9999, (short)256);
            target.brain = new SpriteAnimator(data, target, null);
            x = target.x + 3;
            if (target.direction == 0) {
                x = target.x - 3;
            }
            return;
        case 160:
            initEffect160();
            return;
        case 161:
            initEffect161();
            return;
        case 162:
            initEffect162();
            return;

        case 158:
            // Facing is copied from the target's direction before positions are derived. With
            // target x 100 and facing 2, x is 125, alignX 111 and alt -1. With facing 0, x is 75,
            // alignX 89 and alt 1. The effect sits 25 pixels out and the anchor 14 pixels back
            // toward the target.
            facing = (byte) target.direction;
            sprite = new TileSheet(385, 15, 27);
            overlay = new TileSheet(386, 12, 22);
            overlay2 = new TileSheet(221, 5, 5, 4);
            overlay3 = new TileSheet(18, 20, 21);
            lifetime = 130;
            target.mode = 2;
            ActorData data2 = new ActorData((short)9999, (short)257);
            y -= 15;
            target.brain = new SpriteAnimator(data2, target, null);
            x = target.x + 25;
            alignX = x - 14;
            if (facing == 0) {
                x = target.x - 25;
                alignX = x + 14;
            }
            alignY = y;
            alt = 1;
            if (facing == 2) {
                alt = -1;
            }
            return;

        case 157:
            sprite = new TileSheet(382, 58, 80, 3);
            // Horizontal speed is 0 to 2, negated when facing is 0.
            velX = MathUtil.nextIntBelow(3);
            if (facing == 0) {
                velX = -velX;
            }

            // The modulo and shift bind tighter than -=, so y drops by twice the timer's last
            // digit. For example, timer 37 gives 7 << 1 = 14; for a non-negative timer the drop is
            // 0 to 18.
            y -= GameState.timer % 10 << 1;
            lifetime = 15;
            spread = MathUtil.nextIntBelow(4);
            hidden = -1;
            return;

        case 156:
            sprite = new TileSheet(381, 64, 35);
            accel = -6;
            // Placed at the target's top with a zero vertical anchor, accel -6 and lifetime 1000.
            // target must be set.
            y = target.y - target.height;
            alignY = 0;
            lifetime = 1000;
            return;

        case 154:
        case 155:
            spawnEntryWave();
            return;
        case 144:
            colorIndex = variant;
            hidden = -1;
            // Same scaled-anchor burst as case 30, but hidden and with larger parameters: 7, 15,
            // 20, 0 and 8. Case 145 below uses 5, 10, 15, 0 and 4.
            alignX = x * 1000;
            alignY = y * 1000;
            lifetime = MathUtil.randomIntInRange(4, 6);
            frames = 7;
            burstCount = 15;
            bonus = 20;
            burst = 8;
            launchBurst(frames, burstCount, bonus, 0, burst);
            return;
        case 145:
            colorIndex = variant;
            hidden = -1;
            alignX = x * 1000;
            alignY = y * 1000;
            lifetime = MathUtil.randomIntInRange(4, 6);
            frames = 5;
            burstCount = 10;
            bonus = 15;
            burst = 4;
            launchBurst(frames, burstCount, bonus, 0, burst);
            return;
        case 146:
            sprite = new TileSheet(85, 34, 34, 28, 28);
            // The first loop adds four particles at speed 7. The angle starts at 30 and steps
            // +120, +60, +120, giving 30, 150, 210 and 330. The second loop adds four at speed 12
            // at 0, 90, 180 and 270. All start at the position scaled by 1000.
            int r = 30;
            for (int i = 0; i < 4; ++i) {
                p = new Particle(x*1000,y*1000);
                p.vx = MathUtil.cos(r)*7;
                p.vy = MathUtil.sin(r)*7;
                particles.add(p);
                if(i == 0 || i == 2) {
                    r += 120;    
                } else {
                    r += 60;
                }
            }
            r = 0;
            for (int i = 0; i < 4; ++i) {
                p = new Particle(x * 1000, y * 1000);
                p.vx = MathUtil.cos(r) * 12;
                p.vy = MathUtil.sin(r) * 12;
                particles.add(p);
                r += 90;
            }
            lifetime = 10;
            return;
        case 147:
            buildTable();
            return;
        case 148:
            sprite = new TileSheet(312, 121, 77);
            lifetime = 20;
            hidden = -1;
            return;
        case 149:
            sprite = new TileSheet(327, 38, 198, 1);
            lifetime = 4;
            renderMode = 1;
            // Aligns vertically with the target's base. target must be set.
            y = target.y;
            return;
        case 163:
            sprite = new TileSheet(392, 101, 44);
            hidden = -1;
            lifetime = 190;
            alignX = x;
            alignY = y + 24;
            // Anchor 24 pixels below the actor. The start frame is recorded for timing over the
            // 190-step lifetime.
            startFrame = GameState.frameCount;
            return;
        case 164:
            initEffect164();
            // hidden is assigned after initEffect164 returns, so this value replaces any the
            // helper set.
            hidden = -1;
            return;
        case 166:
            return;
        case 168:
            spawnHeavyBurst();
            return;
        case 169:
            setupChase();
            return;
        case 170:
            sprite = new TileSheet(414, 8);
            lifetime = 16;
            hidden = -1;
            return;
        case 171:
            sprite = new TileSheet(408, 4);
            lifetime = 8;
            renderMode = 2;
            return;
        case 172:
            sprite = new TileSheet(402, 4);
            lifetime = 12;
            return;
        case 173:
            sprite = new TileSheet(403, 2);
            lifetime = 4;
            return;
        case 174:
            sprite = new TileSheet(411, 3);
            lifetime = 12;
            return;
        case 175:
            lifetime = 15;
            // Same placement above the target as case 39. It stacks three overlays on the main
            // sheet and lasts 15 steps.
            if (target != null) {
                x = target.x;
                y = target.y - target.height - 20;
            }
            sprite = new TileSheet(25, 80, 40);
            overlay = new TileSheet(329, 56, 31);
            overlay2 = new TileSheet(238, 30, 73);
            overlay3 = new TileSheet(195, 2);
            return;
        default:
            return;
        }
    }

}
