package game10;

/**
 * Sets up the sprites, timers and positions for its many attack patterns.
 */
public final class BossStage extends Effect {

    private static final int
            ACT_ATTACK2             = 5,
            ACT_RECEDE              = 6,
            ACT_ROAR                = 8,
            ACT_APPROACH            = 10,
            ACT_APPROACH2           = 12,
            ACT_BLOCK               = 15,
            ACT_BITE                = 18,
            ACT_STOMP               = 20,
            ACT_SUPERATTACK         = 22,
            ACT_PHASE7START         = 24,
            ACT_SPAWNMINIONS        = 26,
            ACT_CHASE               = 27,
            ACT_BIGATTACK2          = 30,
            ACT_HOVER               = 32,
            ACT_SPITFIRE            = 34,
            ACT_FIREBREATH          = 36,
            ACT_BURSTSHOT           = 38,
            ACT_DUALSHOT            = 40,
            ACT_VFLIGHT             = 44,
            ACT_PHASE6START         = 49,
            ACT_PHASE5START         = 50;

    private int sx;
    private int sy;
    private int[][] attackKeys;
    private SpriteSheet[] sprites;
    private Actor2 target;
    private ObjectList projectiles;
    private short[] frameSeq;
    private int baseX;
    private int baseY;
    private int[] angles;
    private int orbitRadius;

    private void startIdleStance()
    {
        if (owner == GameScreen.world)
        {
            GameScreen.setFrozen(true);
        }
        if (!checkTargetsInactive(3))
        {
            owner.x = target.x + 30;
            if (direction == 2) owner.x = target.x - 30;
            owner.y = target.y;
        }
        bodySprite = new SpriteSheet(4, 20, 20);
        headSprite = new SpriteSheet(8, 40, 47, 40, 47);
        legSprite = new SpriteSheet(11, 40, 50);

        if (stageType == 213 || stageType == 272)
        {
            extraSprite = new SpriteSheet(316, 44, 47);
        }
        action = ACT_PHASE7START;
    }


    private boolean checkTargetsInactive(int sel) {
        if (sel == 1 && (owner == null || owner.isRemoved())) {
            return true;
        } else if (sel == 2 && (target == null || target.isRemoved())) {
            return true;
        } else if (sel == 3 && (owner == null || owner.isRemoved() || target == null || target.isRemoved())) {
            return true;
        }
        return false;
    }

    private void startPhaseShift() {
        if (stageType != 259 && stageType != 260 && stageType != 261) {
            bodySprite = new SpriteSheet(7, 34, 64, 2);

            if (stageType == 228) {
                headSprite = new SpriteSheet(336, 74, 30, 3);
                legSprite = new SpriteSheet(78, 22, 28, 5);
            }
        } else {
            if (stageType == 259) {
                clrIdx = 1;
            } else if (stageType == 260) {
                clrIdx = 2;
            } else if (stageType == 261) {
                clrIdx = 3;
            }
            headSprite = new SpriteSheet(336, 74, 30, (byte) 3, clrIdx);
            legSprite = new SpriteSheet(78, 22, 28, (byte) 5, clrIdx);
            bodySprite = new SpriteSheet(7, 34, 64, (byte) 2, clrIdx);
        }
        action = ACT_BIGATTACK2;
        GameScreen.addTimedEffect((short) 30, 0, x, y, 250, direction, side);
        targetY = target.y;
    }

    private void startSpecialAttack() {
        clrIdx = 0;
        if (stageType == 262) {
            clrIdx = 1;
        } else if (stageType == 263) {
            clrIdx = 2;
        } else if (stageType == 264) {
            clrIdx = 3;
        }
        bodySprite = new SpriteSheet(32, 45, 45, (byte) 5, clrIdx);
        headSprite = new SpriteSheet(78, 22, 28, (byte) 5, clrIdx);
        legSprite = new SpriteSheet(224, 22, 28, (byte) 5, clrIdx);
        extraSprite = new SpriteSheet(38, 50, 80, (byte) 3, clrIdx);
        action = ACT_BIGATTACK2;
        attackTimer = 12;
        y = owner.y;
        GameScreen.addTimedEffect((short) 30, 0, x, y - owner.height / 2, 1200, direction, side);
    }

    private void updateOrbiters() {
        SkillEntry entry = (SkillEntry) entries.get(0);
        if (entry != null) {
            Actor2 tk = Actor2.find((int) entry.skillId, entry.skillLevel);
            if (tk != null) {
                x = tk.x;
                y = tk.y;
            }
        }
        for (int i = 0; i < angles.length; ++i) {
            GameScreen.addShot((short) 166, 0, x + 2 * (GameMath.cos(angles[i]) * orbitRadius) / 1024, y + (GameMath.sin(angles[i]) * orbitRadius / 1024), direction, side);
        }
    }

    private void startFinale() {
        bodySprite = new SpriteSheet(37, 31, 74);
        legSprite = new SpriteSheet(40, 63, 20);
        extraSprite = new SpriteSheet(41, 40, 40);
        y = owner.y;
        GameScreen.addTimedEffect((short) 30, 0, x, y - owner.height / 2, 1200, direction, side);
        frameTable = new int[]{-1, -1, -1, -1, 0, 0, 0, 0,
                1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0};
        action = ACT_BIGATTACK2;
    }

    private void startKnockback() {
        action = ACT_APPROACH;
        int amt = 15;
        if (direction == 0) {
            amt = -15;
        }
        GameScreen.addTimedEffect((short) 30, 0, x - amt, y, 300, direction, side);
        x += amt;
    }

    private void startPounce() {
        bodySprite = new SpriteSheet(45, 80, 25);
        headSprite = new SpriteSheet(8, 40, 47, 40, 47);
        action = ACT_BURSTSHOT;
        y = owner.y;
        baseX = x;
        baseY = y;
    }

    private void startCircleAttack() {
        bodySprite = new SpriteSheet(148, 104, 85);
        headSprite = new SpriteSheet(149, 73, 73);
        legSprite = new SpriteSheet(150, 66, 70, 42, 45);
        owner.invisible = false;
        attackKeys = new int[5][];
        attackKeys[0] = new int[2];
        attackKeys[1] = new int[2];
        attackKeys[2] = new int[2];
        attackKeys[3] = new int[2];
        attackKeys[4] = new int[2];

        attackKeys[0][0] = -15;
        attackKeys[0][1] = -30;
        attackKeys[1][0] = -30;
        attackKeys[1][1] = 10;
        attackKeys[2][0] = 38;
        attackKeys[2][1] = -30;
        attackKeys[3][0] = -30;
        attackKeys[3][1] = -20;
        attackKeys[4][0] = -20;
        attackKeys[4][1] = 20;

        if (direction == 2) {
            for (int i = 0; i < attackKeys.length; ++i) {
                attackKeys[i][0] = -attackKeys[i][0];
            }
        }

        GameScreen.addTimedEffect((short) 30, 0, x + attackKeys[2][0], y + attackKeys[2][1], 350, direction, side);
        action = ACT_STOMP;
    }

    private void startRush() {
        bodySprite = new SpriteSheet(146, 96, 24);
        headSprite = new SpriteSheet(147, 48, 12);
        legSprite = new SpriteSheet(256, 80, 40);
        owner.invisible = false;
        action = ACT_DUALSHOT;
        attackTimer = 30;
    }

    private void startCallAllies() {
        bodySprite = new SpriteSheet(145, 80, 80, 60, 60);
        action = ACT_APPROACH2;
        int off = -15;
        owner.invisible = false;
        if (direction == 2) {
            off = 15;
        }

        if (entries.size() > 1) {
            for (int i = 0; i < entries.size(); ++i) {
                SkillEntry entry = (SkillEntry) entries.get(i);
                if (entry != null) {
                    Actor2 tk = Actor2.find((int) entry.skillId, entry.skillLevel);
                    if (tk != null) {
                        Particle arrow = new Particle(tk.x, tk.y - tk.height / 2);
                        if (x < arrow.x) {
                            arrow.kind = 2;
                        } else {
                            arrow.kind = 0;
                        }
                        projectiles.add(arrow);
                    }
                }
            }
        } else {
            x += off;
            y -= 10;
        }
    }

    private void startCharge2() {
        bodySprite = new SpriteSheet(144, 37, 55);
        action = ACT_BIGATTACK2;
        baseX = -25;
        baseY = -25;

        if (direction == 2) {
            baseX = 25;
        }
        step = (attackTarget - (x + baseX)) / 5;
        GameScreen.addTimedEffect((short) 30, 0, x, y, 300, direction, side);
    }

    private void startScatter() {
        action = ACT_DUALSHOT;
        bodySprite = new SpriteSheet(179, 54, 25);
        for (int i = 0; i < 5; ++i) {
            Particle dust = new Particle();
            dust.y = -GameMath.nextRandom(30);
            dust.speedY = GameMath.nextSignedRandomInRange(3, 8);
            dust.side = GameMath.nextRandom(3);
            projectiles.add(dust);
        }
    }

    private void startArcFire() {
        accel = 4;
        riseFrames = 6;
        int anchorY = 0;
        for (int i = 1; i <= riseFrames; ++i) {
            anchorY -= i * accel;
        }
        bodySprite = new SpriteSheet(83, 14, 14);
        headSprite = new SpriteSheet(51, 9, 9);
        legSprite = new SpriteSheet(52, 5, 5);
        x = owner.x;
        y = owner.y - owner.height / 2;
        baseX = x * 1000;
        baseY = y;
        int dy = anchorY - (targetY - y);
        int mult = riseFrames - 1;
        // extend the flight until the fall has covered the height difference
        if (dy < 0) {
            for (int i = 1; i < 60; ++i) {
                dy += i * accel;
                if (dy >= 0) {
                    mult += i;
                    break;
                }
            }
        }
        vy = -(accel * riseFrames);
        vx = ((attackTarget - x) * 1000) / mult;
        action = mult;
    }

    private void startLeap() {
        bodySprite = new SpriteSheet(165, 27, 50);
        headSprite = new SpriteSheet(167, 78, 22);
        legSprite = new SpriteSheet(166, 50, 60);
        action = ACT_FIREBREATH;
        attackTimer = 12;
        GameScreen.addTimedEffect((short) 30, 0, x, y, 500, direction, side);

        int off = -15;
        baseX = x + 15;
        baseY = owner.y - 22;
        if (direction == 2) {
            off = 15;
            baseX = x - 63;
        }
        x += off;
        y -= 5;
    }

    private void startSpit() {
        bodySprite = new SpriteSheet(165, 27, 50);
        action = ACT_BIGATTACK2;
        GameScreen.addTimedEffect((short) 30, 0, x, y, 400, direction, side);

        int off = -15;
        if (direction == 2) {
            off = 15;
        }
        x += off;
        y -= 5;
    }

    private void startDive() {
        bodySprite = new SpriteSheet(188, 9, 16);
        attackTimer = 12;
        y = owner.y - target.height / 2;
        if (direction == 0) {
            x -= 15;
        } else {
            x += 15;
        }
        aimAt(attackTarget - x, targetY - y, null);
    }

    private void startSummon() {
        attackTimer = 12;
        action = ACT_SPITFIRE;
        GameScreen.addTimedEffect((short) 30, 0, x + (25 * scale), y - 5, 400, direction, side);
        bodySprite = new SpriteSheet(185, 55, 25);

        if (stageType == 193) {
            headSprite = new SpriteSheet(285, 111, 90);
            frameTable = new int[]{0, 1, 2, 1};
        } else if (stageType == 225) {
            action = ACT_DUALSHOT;
            bodySprite = new SpriteSheet(333, 55, 25);
            headSprite = new SpriteSheet(332, 111, 90);
            frameTable = new int[]{0, 1, 2, 1};
        } else if (stageType == 302) {
            bodySprite = new SpriteSheet(419, 2);
            headSprite = new SpriteSheet(404, 3);
            frameTable = new int[]{0, 1, 2, 1};
            extraSprite = new SpriteSheet(405, 3);

            int sX = x - 50 * scale;
            int dx = sX - x;
            projectiles.add(aimFrom(dx, 0, new Bullet(), x, y, sX, y));
        } else {
            headSprite = new SpriteSheet(184, 111, 70, 79, 50);
            frameTable = new int[]{0, 1};
        }
        legSprite = new SpriteSheet(251, 52, 21);
    }

    private void startThrowAxe() {
        bodySprite = new SpriteSheet(53, 9, 9);
        headSprite = new SpriteSheet(183, 20, 54);
        attackTimer = 24;
        action = 25;
        y -= 6;
        if (direction == 0) {
            x -= 30;
        } else {
            x += 30;
        }
        Bullet tk;
        tk = aimAt(attackTarget - x, targetY - y, new Bullet());
        tk.type = 1;
        GameScreen.addShot((short) 1, 0, x, y, direction, side);
        projectiles.add(tk);
        sx = owner.x;
        sy = owner.y;
    }

    private void startThrowSpear() {
        bodySprite = new SpriteSheet(53, 9, 9);
        headSprite = new SpriteSheet(183, 20, 54);
        attackTimer = 24;
        action = 16;
        y -= 6;
        if (direction == 0) {
            x -= 30;
        } else {
            x += 30;
        }
        Bullet tk;
        tk = aimAt(attackTarget - x, targetY - y, new Bullet());
        tk.type = 1;
        GameScreen.addShot((short) 1, 0, x, y, direction, side);
        projectiles.add(tk);
        sx = owner.x;
        sy = owner.y;
    }

    private void startRise() {
        y = owner.y;
        bodySprite = new SpriteSheet(183, 20, 54);
        action = ACT_VFLIGHT;
        GameScreen.addTimedEffect((short) 30, 0, x, y - owner.height / 2, 300, direction, side);
    }

    private void startWait() {
        y = owner.y;
        bodySprite = new SpriteSheet(183, 20, 54);
        action = ACT_PHASE7START;
    }

    private void startSlam() {
        bodySprite = new SpriteSheet(183, 20, 54);
        if (stageType == 177) {
            bodySprite = new SpriteSheet(265, 20, 54);
        }
        action = ACT_PHASE5START;
        GameScreen.addTimedEffect((short) 30, 0, x, y, 300, direction, side);
    }

    private void startChase() {
        bodySprite = new SpriteSheet(120, 50, 25);
        action = ACT_CHASE;
        baseX = -15;
        if (direction == 2) {
            baseX = 15;
        }
        step = (attackTarget - (x + baseX)) / 5;
    }

    private void startPursuit() {
        bodySprite = new SpriteSheet(130, 48, 39);
        action = ACT_APPROACH2;
        step = (attackTarget - x) / 5;
    }

    private void startWindup() {
        action = ACT_APPROACH;
        bodySprite = new SpriteSheet(120, 50, 25);
        int off = -14;
        if (direction == 2) {
            off = 14;
        }
        x += off;
    }

    private void startDefend() {
        bodySprite = new SpriteSheet(129, 40, 80);
        headSprite = new SpriteSheet(76, 32, 70);
        targetY = target.y;
        action = ACT_BLOCK;
    }

    private void startFireBreath() {
        action = ACT_HOVER;
        bodySprite = new SpriteSheet(144, 37, 55);
        baseX = -30;
        if (direction == 2) {
            baseX = 30;
        }
        y -= 5;
        GameScreen.addTimedEffect((short) 30, 0, x, y, 300, direction, side);
    }

    private void startThrowStone() {
        attackTimer = 14;
        bodySprite = new SpriteSheet(20, 10, 10);
        action = ACT_DUALSHOT;
        y -= 5;
        int off = 10;
        if (direction == 2) {
            off = -10;
        }
        x += off;
        GameScreen.addTimedEffect((short) 30, 0, x, y, 300, direction, side);
    }

    private void startFlinch() {
        attackTimer = 14;
        bodySprite = new SpriteSheet(20, 10, 10);
        action = ACT_STOMP;
        y -= 5;
        int off = 10;
        if (direction == 2) {
            off = -10;
        }
        x += off;
    }

    private void startHurtReact() {
        attackTimer = 14;
        bodySprite = new SpriteSheet(81, 24, 24);

        if (stageType == 150) {
            bodySprite = new SpriteSheet(83, 14, 14);
        } else if (stageType == 151) {
            bodySprite = new SpriteSheet(80, 30, 15);
            variant = 0;
        } else if (stageType == 152) {
            bodySprite = new SpriteSheet(80, 30, 15);
            variant = 1;
        } else if (stageType == 153) {
            bodySprite = new SpriteSheet(80, 30, 15);
            variant = 2;
        }
        action = ACT_PHASE7START;
        y -= 10;
        int off = 10;
        if (direction == 2) {
            off = -10;
        }

        if (stageType == 113) {
            GameScreen.addTimedEffect((short) 30, 0, x, y, 600, direction, side);
        } else {
            action = ACT_ROAR;
            attackTimer = 16;
        }
        x += off;
    }

    private void startBurst() {
        action = ACT_BIGATTACK2;
        bodySprite = new SpriteSheet(137, 75, 65);
        attackKeys = new int[2][];
        attackKeys[0] = new int[2];
        attackKeys[1] = new int[2];
        attackKeys[0][0] = 0;
        attackKeys[0][1] = -37;
        attackKeys[1][0] = -28;
        attackKeys[1][1] = -28;
        int off = 25;
        if (direction == 2) {
            attackKeys[1][0] = 28;
            off = -25;
        }
        GameScreen.addTimedEffect((short) 30, 0, x + off, y, 300, direction, side);
    }

    private void startSlide2() {
        bodySprite = new SpriteSheet(134, 30, 42);
        headSprite = new SpriteSheet(135, 20, 20);
        attackTimer = 12;
        int off = 10;
        baseX = 15;
        accel = -10;
        if (direction == 0) {
            off = -10;
            baseX = -15;
            accel = 10;
        }
        x += off;
        y -= 5;
        action = ACT_SUPERATTACK;
    }

    private void startSlideBack() {
        bodySprite = new SpriteSheet(134, 30, 42);
        headSprite = new SpriteSheet(136, 16, 12);
        legSprite = new SpriteSheet(131, 20, 10);
        attackTimer = 8;
        int off = 10;
        baseX = 15;
        accel = -10;
        if (direction == 0) {
            off = -10;
            baseX = -15;
            accel = 10;
        }
        x += off;
        y -= 5;
        action = ACT_SUPERATTACK;
        sx = x;
        sy = y;
    }

    private void startDualShot() {
        owner.blocked = false;
        action = ACT_BIGATTACK2;
        bodySprite = new SpriteSheet(133, 36, 44);
        int off = 3;
        step = -8;
        if (direction == 2) {
            off = -3;
            step = 8;
        }

        Particle particle = new Particle(x - 15, y + off);
        particle.side = 0;
        particle.kind = 4;
        projectiles.add(particle);
        particle = new Particle(x + 15, y - off);
        particle.side = 1;
        particle.kind = 4;
        projectiles.add(particle);
    }

    private void startTransform() {
        bodySprite = new SpriteSheet(132, 60, 35);
        int off = 25, ty = 10;
        if (direction == 0) {
            off = -25;
        }
        if (stageType == 65 || stageType == 70) {
            bodySprite = new SpriteSheet(215, 60, 35);

            if (stageType == 70) {
                attackTimer = 16;
                headSprite = new SpriteSheet(216, 18, 18);
            }
            off = 28;
            if (direction == 0) {
                off = -28;
            }
            ty = 13;
            flip = -1;
        }
        action = ACT_RECEDE;
        x += off;
        y += ty;
    }

    private void startDropBombs() {
        action = ACT_SPITFIRE;
        attackTimer = 12;
        bodySprite = new SpriteSheet(78, 22, 28);
        headSprite = new SpriteSheet(20, 10, 10);
        Particle arrow = new Particle(x - 18, y - 10);
        arrow.side = GameMath.nextRandom(3);
        projectiles.add(arrow);
        arrow = new Particle(x + 18, y - 10);
        arrow.side = GameMath.nextRandom(3);
        projectiles.add(arrow);
    }

    private void startBackstep() {
        action = ACT_ATTACK2;
        int off = -25;
        if (direction == 2) {
            off = 25;
        }
        x += off;
        bodySprite = new SpriteSheet(124, 27, 22);
        attackTimer = 10;
    }

    private void startSwoop() {
        action = ACT_ROAR;
        bodySprite = new SpriteSheet(120, 50, 25);
        int off = -25;
        if (direction == 2) {
            off = 25;
        }
        x += off;
        y += 10;
    }

    private void startLanding() {
        bodySprite = new SpriteSheet(45, 80, 25);
        headSprite = new SpriteSheet(8, 40, 47, 40, 47);
        action = ACT_BITE;
        owner.invisible = true;
        targetY = target.y;
        y = owner.y;
    }

    private void startStomp() {
        action = ACT_ATTACK2;
        bodySprite = new SpriteSheet(131, 20, 10);
        headSprite = new SpriteSheet(27, 12, 12);
        legSprite = new SpriteSheet(120, 50, 25);
        attackTimer = 14;
        int off = -14;
        if (direction == 2) {
            off = 14;
        }
        x += off;
    }

    private void startChargeUp() {
        if (owner == GameScreen.world) {
            GameScreen.setFrozen(true);
        }
        if (!checkTargetsInactive(3)) {
            owner.x = target.x + 30;
            if (direction == 2) owner.x = target.x - 30;
            owner.y = target.y;
        }
        int off = -15;
        if (direction == 0) {
            off = 15;
        }
        GameScreen.addTimedEffect((short) 30, 0, x + off, y, 300, direction, side);
        bodySprite = new SpriteSheet(4, 20, 20);
        headSprite = new SpriteSheet(8, 40, 47, 40, 47);
        legSprite = new SpriteSheet(11, 40, 50);
        action = ACT_SPITFIRE;
    }

    private void startRetreat() {
        if (direction == 0) {
            baseX = x - 10;
            x -= 20;
        }
        else {
            baseX = x + 10;
            x += 20;
        }
        baseY = y - 12;
        bodySprite = new SpriteSheet(114, 16, 13);
        headSprite = new SpriteSheet(35, 34, 27);
        action = ACT_RECEDE;
        step = 3 * scale;
    }

    private void startLunge() {
        action = ACT_ATTACK2;
        bodySprite = new SpriteSheet(120, 50, 25);
        if (stageType == 143) {
            bodySprite = new SpriteSheet(2, 53, 29);
        }
        if (stageType == 149) {
            bodySprite = new SpriteSheet(68, 28, 44);
        }
        hitPhase = 1;
        if (direction == 0) {
            x -= 10;
        } else {
            x += 10;
        }

        if (direction == 0) {
            step = -8;
        } else {
            step = 8;
        }
    }

    private void startDashAttack() {
        hitPhase = 1;
        if (direction == 0) {
            x -= 10;
        } else {
            x += 10;
        }

        if (direction == 0) {
            vx = -12;
        } else {
            vx = 12;
        }
        attackTimer = 12;
        bodySprite = new SpriteSheet(120, 50, 25);
        if (stageType == 144) {
            bodySprite = new SpriteSheet(2, 53, 29);
        }
        aimAt(attackTarget - x, targetY - y, null);
    }

    private void startSpawnMinions() {
        action = ACT_SPAWNMINIONS;
        if (stageType == 227) {
            bodySprite = new SpriteSheet(317, 90, 50);
            headSprite = new SpriteSheet(334, 75, 42);
        } else {
            bodySprite = new SpriteSheet(1, 80, 40);
            headSprite = new SpriteSheet(62, 48, 34);
        }

        if (!checkTargetsInactive(3))
        {
            owner.x = target.x - scale * 48;
            owner.y = target.y;
            x = owner.x;
            y = owner.y - owner.height / 2;
        }

        for (int i = 0; i < 2; ++i) {
            Particle megaman = new Particle();
            megaman.x = x + 15 * scale;
            megaman.y = y;
            megaman.speedX = scale * (5 + GameMath.nextRandom(2));
            megaman.speedY = GameMath.nextNonZeroRandom(2);
            megaman.life = 6 + GameMath.nextRandom(3);
            megaman.kind = GameMath.nextRandom(3) == 0 ? 0 : 1;
            projectiles.add(megaman);
        }
    }

    private void startRoar() {
        int off = 20;
        if (direction == 2) {
            off = -20;
        }
        GameScreen.addTimedEffect((short) 30, 0, x + off, y, 300, direction, side);
        action = ACT_ROAR;
    }

    private void startJump() {
        action = ACT_ATTACK2;
        bodySprite = new SpriteSheet(186, 19, 22);
        headSprite = new SpriteSheet(187, 20, 20);
        legSprite = new SpriteSheet(120, 50, 25);
        attackTimer = 14;
        int off = -14;
        if (direction == 2) {
            off = 14;
        }
        x += off;
    }

    private void startSpinAttack() {
        bodySprite = new SpriteSheet(125, 60, 44, 60, 44);
        headSprite = new SpriteSheet(126, 45, 45);
        legSprite = new SpriteSheet(3, 30, 50);
        extraSprite = new SpriteSheet(128, 16, 16);
        attackTimer = 24;
        int off = -14;
        if (direction == 2) {
            off = 14;
        }
        baseX = x + off;
        baseY = y + 14;
        action = ACT_PHASE6START;
    }

    private void startHover() {
        bodySprite = new SpriteSheet(183, 20, 54);
        action = 16;
    }
}
