package game10;

/**
 * Boss attack driver: each update routine advances one effect by stage, keeps trail particles in
 * particles and moving objects in projectiles, and calls resolveHits once the stage reaches
 * stageEnd and its lists have drained.
 */
public final class BossStage extends Actor3 {
    private Bullet pendingShot;
    private int bossPhase;
    private int phaseTimer;

    private SpriteSheet[] sprites;
    private Actor2 target;
    private ObjectList projectiles;
    private ObjectList particles;
    private short[] offsets;
    private int anchorX;
    private int anchorY;
    private int comboCount;
    private int cooldownA;
    private int angle;
    private int[] angles;
    private int cooldown;
    private int burstDelay;

    /**
     * Homing step: each frame the shot turns toward the target's mid-height, speeds up, moves, and
     * leaves a Particle trail; it ends once it is within 16 pixels on both axes or frameCount
     * passes stageEnd.
     */
    private void steerTowardTarget() {
        // With kind -1 the trail point is dropped at the position before moving; any other kind
        // drops it after moving.
        if (kind == -1) {
            Particle p = new Particle();
            p.x = x;
            p.y = y;
            projectiles.add(p);
        }

        // A null or dead target, or a stage already at stageEnd, ends the attack at once.
        if (target != null && !target.dead && stage < stageEnd) {
            int targetX = target.x;
            // Aims at the target's vertical middle, half its height above its y.
            int targetY = target.y - (target.height >> 1);
            int dx = targetX - x;
            int dy = targetY - y;

            frameCount++;

            // frameCount > stageEnd acts as a timeout, so a shot that keeps circling still
            // finishes.
            if (((GameMath.abs(dx) < 16) && (GameMath.abs(dy) < 16) ) || (frameCount > stageEnd) ) {
                stage = stageEnd;
                return;
            }
            // Turn toward the target by at most 15 degrees per frame
            int desiredAngle = GameMath.atan2Angle(dx, dy);
            // The shot only turns when the target is less than 90 degrees off its heading or more
            // than 64 pixels away; close targets behind it are passed instead of making the shot
            // spin in place.
            if ((GameMath.abs(desiredAngle - angle) < 90) || (dx * dx + dy * dy > 64 * 64)) {
                if (GameMath.abs(desiredAngle - angle) < 15) {
                    angle = desiredAngle;
                } else {
                    // Picks the shorter turn direction: a difference in [0,180) or below -180
                    // means turning up is shorter, e.g. desired 10 and angle 350 gives -340, so it
                    // turns +15 through 360.
                    if (((desiredAngle - angle >= 0) && (desiredAngle - angle < 180)) || (desiredAngle - angle < -180)) {
                        angle = GameMath.normalizeAngle(angle + 15);
                    } else {
                        angle = GameMath.normalizeAngle(angle - 15);
                    }
                }
            }
            // Speed grows by 3096 per frame until it reaches or passes 8192; 2*3096 = 6192, 3*3096
            // = 9288, so three frames take it to its top speed of 9288.
            if (speed < 8192) {
                speed += 3096;
            }
            // The trig results are scaled by 1024, so >>10 turns speed*cos into a velocity in the
            // same units as speed.
            comboCount = (speed * GameMath.cos(angle)) >> 10;
            cooldownA = (speed * GameMath.sin(angle)) >> 10;
            // The offset to the target is added to the velocity and the sum is shifted down by 10,
            // so position moves by about (offset + velocity) / 1024 each frame.
            dx += comboCount;
            x += (dx) >> 10;
            dy += cooldownA;
            y += (dy) >> 10;
            if (kind != -1) {
                Particle p = new Particle();
                p.x = x;
                p.y = y;
                projectiles.add(p);
            }
        } else {
            stage = stageEnd;
        }
    }

    /**
     * Moves Bullets and ages their trail; a Bullet that reaches its duration spawns effect 25
     * where it is and is removed, while a live one leaves a 5-frame Particle.
     */
    private void updateEntities() {
        for (int i = 0; i < particles.size(); i++) {
            Particle c = (Particle) particles.get(i);
            c.age++;
            if (c.age >= c.lifetime) {
                // The index is stepped back after a removal so the element that moves into slot i
                // is not skipped; every removal loop below does the same.
                particles.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Bullet ob = (Bullet) projectiles.get(i);
            ob.update();
            if (ob.elapsed >= ob.duration) {
                Effects.spawn((short) 25, 4, ob.x, ob.y, (byte) ob.kind, this.source);
                projectiles.removeAt(i);
                i--;
            } else {
                Particle c = new Particle(ob.x, ob.y);
                c.lifetime = 5;
                particles.add(c);
            }
        }
        // Hits resolve only after the last trail particle has aged out, so the effect finishes
        // drawing first.
        if (stage >= stageEnd && particles.size() == 0) {
            resolveHits();
        }
    }

    /**
     * Ring attack: from stage 12 to 30, on even stages, places a ring of points around the actor
     * that grows each time, keeping only points on tiles 0 or 2.
     */
    private void spawnRing() {
        for (int i = 0; i < particles.size(); i++) {
            Particle c = (Particle) particles.get(i);
            c.age++;
            // Points in state 1 (kind 244) stay frozen at age 0 for 6 frames, then count down like
            // the others, which are removed after 12 frames (age/3 >= 4).
            if (c.state == 1) {
                if (c.age >= 6) {
                    c.state = 0;
                    c.age = 0;
                }
            }
            if ((c.age / 3) >= 4) {
                particles.remove(c);
                i--;
            }
        }
        if (stage >= 12 && (stage % 2) == 0 && stage <= 30) {
            // The ring index rises every 4 stages: stage 12 gives ring 0, 4 points, radius 30;
            // stage 28 gives ring 4, 8 points, radius 170.
            int ring = (stage - 12) / 4;
            int count = ring + 4;
            int r = 30 + (ring * 35);
            // Points are spread across about 100 degrees; with 4 points the step is 25.
            int step = 100 / count;
            switch (stage % 4) {
                case 0:
                    // Stages divisible by 4 centre the arc on 180 and walk downward; e.g. 4 points
                    // start at 230 and go 230, 205, 180, 155.
                    int mod = 180 + count * step / 2;
                    for (int i = 0; i < count; i++) {
                        Particle c = new Particle();
                        // cos and sin scale by 1000 here, so dividing by 1000 gives pixels.
                        c.x = x + ((GameMath.cos(GameMath.normalizeAngle(mod)) * r) / 1000);
                        c.y = y + ((GameMath.sin(GameMath.normalizeAngle(mod)) * r) / 1000);
                        if (kind == 244) {
                            c.state = 1;
                        }
                        mod -= step;
                        int m = Level.tileMap.getTile(c.x, c.y);
                        if (m == 0 || m == 2) {
                            particles.add(c);
                            // Effect 110 only goes on every other point to keep the number of
                            // spawned effects down.
                            if ((i % 2) == 0) {
                                Effects.spawn((short) 110, 0, c.x, c.y, this.shotFlag, this.source);
                            }
                            Effects.spawn((short) 63, 0, c.x, c.y + 5, this.shotFlag, this.source);
                        }
                    }
                    break;
                case 2:
                    // Other even stages use a radius 15 larger and an arc centred on 360 that
                    // walks upward, so this ring sits opposite the stage%4==0 ring.
                    r += 15;


                    int mod2 = 360 - count * step / 2;
                    for (int i = 0; i < count; i++) {
                        Particle c = new Particle();
                        c.x = x + ((GameMath.cos(GameMath.normalizeAngle(mod2)) * r) / 1000);
                        c.y = y + ((GameMath.sin(GameMath.normalizeAngle(mod2)) * r) / 1000);
                        if (kind == 244) {
                            c.state = 1;
                        }
                        mod2 += step;
                        int m = Level.tileMap.getTile(c.x, c.y);
                        if (m == 0 || m == 2) {
                            particles.add(c);
                            if ((i % 2) == 0) {
                                Effects.spawn((short) 110, 0, c.x, c.y, this.shotFlag, this.source);
                            }
                            Effects.spawn((short) 63, 0, c.x, c.y + 5, this.shotFlag, this.source);
                        }
                    }
                    break;
            }
        }
        if (stage >= stageEnd && particles.size() == 0) {
            resolveHits();
        }
    }

    /**
     * Stage-two effect: brightens gameState.mode, locks a rain centre on the target at stage 14,
     * drops falling particles on odd stages, then fades mode back down.
     */
    private void updateStageTwo() {
        for (int i = 0; i < projectiles.size(); i++) {
            Particle d = (Particle) projectiles.get(i);
            d.update();
            if (d.age >= d.lifetime) {
                // This result is thrown away, but the call still advances the random sequence, so
                // removing it changes every later random roll.
                GameMath.nextRandom(2);
                projectiles.remove(d);
                // d is already out of the list, but its position can still be read for the effect.
                Effects.spawn((short) 2, 0, d.x, d.y, this.shotFlag, this.source);

                int r = GameMath.nextRandom(4);
                switch (r) {
                    case 0:
                        Effects.spawn((short) 110, 1, d.x, d.y, this.shotFlag, this.source);
                        Effects.spawn((short) 63, 0, d.x, d.y + 5, this.shotFlag, this.source);
                        break;
                }
                i--;
            }
        }
        if (stage >= 7 && stage <= 12) {
            if (!checkTargetsInactive(1)) {
                // mode steps up by 30 from stage 7 to 12: 30, 60 ... 180.
                gameState.mode = (stage - 6) * 30;
            }
        }
        if (stage >= 14 && stage <= 26) {
            if (stage == 14) {
                if (!checkTargetsInactive(3)) {
                    // The centre and anchors are captured once at stage 14 so the rain stays put
                    // even if the target moves afterwards.
                    centerY = target.y;
                    centerX = target.x;
                    anchorX = gameState.x;
                    anchorY = gameState.y;
                }
            }
            if (checkTargetsInactive(1)) {
            } else {
                gameState.tamEffects = true;
            }
            if (stage > 15 && (stage % 2) == 1 && stage <= 25) {
                int c = GameMath.nextRandomInRange(2, 4);
                for (int i = 0; i < c; i++) {
                    Particle d = new Particle();
                    d.vy = GameMath.nextRandomInRange(25, 35);
                    d.x = centerX + GameMath.nextSignedRandomInRange(0, 50);
                    // Each drop starts about vy*3 above the centre so that, with a lifetime of 3,
                    // it ends near the centre.
                    d.y = centerY - (d.vy * 3) + GameMath.nextSignedRandomInRange(0, 20) + 5;
                    d.state = GameMath.nextRandom(DropSprite.frameCount);
                    d.lifetime = 3;
                    projectiles.add(d);
                }
            }
            // At stages 19 and 25 the target takes a sprite hit and the screen shakes.
            if ((stage % 6) == 1) {
                addSprite(0, target);
                setRandomOffset(1, 6, 12, false);
            }
        }
        if (stage == 27) {
            if (!checkTargetsInactive(1)) {
                gameState.mode = 80;
                gameState.tamEffects = false;
            }
        }
        if (stage > 27 && stage <= 30) {
            if (!checkTargetsInactive(1)) {
                // mode drops from 80 to 20 over stages 28 to 30.
                gameState.mode = 80 - (stage - 27) * 20;
            }
        }
        if (stage >= stageEnd) {
            if (!checkTargetsInactive(1)) {
                gameState.tamEffects = false;
            }
            resolveHits();
        }
    }

    /**
     * Same pattern as stage two, with brighter mode steps, rising smoke from each drop, and the
     * bigBossGraden flag cleared during stages 4 to 26.
     */
    private void updateStageThree() {
        for (int i = 0; i < particles.size(); i++) {
            Particle c = (Particle) particles.get(i);
            c.age++;
            c.y += c.vy;
            if (c.age >= Difficulty.particleLifetime) {
                particles.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle d = (Particle) projectiles.get(i);
            Particle c = new Particle(d.x, d.y - 30);
            c.vy = -4;
            particles.add(c);
            d.update();
            if (d.age >= d.lifetime) {
                // Like the stage-two version, this discarded roll keeps the random sequence in
                // step.
                GameMath.nextRandom(2);
                projectiles.remove(d);
                int r2 = GameMath.nextRandom(2);
                switch (r2) {
                    case 0:
                        // Kind 228 always uses variant 0 instead of baseVariant+1.
                        byte variant = (byte) (this.baseVariant + 1);
                        if (kind == 228) {
                            variant = 0;
                        }
                        Effects.spawn((short) 141, variant, d.x, d.y, this.shotFlag, this.source);
                        break;
                    default:
                        Effects.spawn((short) 2, 0, d.x, d.y, this.shotFlag, this.source);
                        break;
                }
                int r = GameMath.nextRandom(2);
                switch (r) {
                    case 0:
                        Effects.spawn((short) 110, 1, d.x, d.y, this.shotFlag, this.source);
                        Effects.spawn((short) 63, 0, d.x, d.y + 5, this.shotFlag, this.source);
                        break;
                }
                i--;
            }
        }
        if (stage >= 4 && stage <= 26) {
            gameState.bigBossGraden = false;
        }
        if (stage >= 7 && stage <= 12) {
            if (!checkTargetsInactive(1)) {
                gameState.mode = (stage - 6) * 40;
            }
        }
        if (stage >= 14 && stage <= 26) {
            if (stage == 14) {
                if (!checkTargetsInactive(3)) {
                    centerY = target.y;
                    centerX = target.x;
                    anchorX = gameState.x;
                    anchorY = gameState.y;
                }
            }
            if (checkTargetsInactive(1)) {
            } else {
                gameState.tamEffects = true;
            }
            if (stage > 15 && (stage % 2) == 1 && stage <= 25) {
                int c = GameMath.nextRandomInRange(2, 4);
                for (int i = 0; i < c; i++) {
                    Particle d = new Particle();
                    d.vy = GameMath.nextRandomInRange(25, 35);
                    d.x = centerX + GameMath.nextSignedRandomInRange(0, 50);
                    d.y = centerY - (d.vy * 3) + GameMath.nextSignedRandomInRange(0, 20) + 5;
                    d.state = GameMath.nextRandom(DropSprite.frameCount);
                    d.lifetime = 3;
                    projectiles.add(d);
                }
            }
            if ((stage % 6) == 1) {
                addSprite(0, target);
                setRandomOffset(1, 6, 12, false);
            }
        }
        if (stage == 27) {
            if (!checkTargetsInactive(1)) {
                gameState.mode = 80;
                gameState.tamEffects = false;
                // bigBossGraden is switched back on here, but only when target 1 is active.
                gameState.bigBossGraden = true;
            }
        }
        if (stage > 27 && stage <= 30) {
            if (!checkTargetsInactive(1)) {
                gameState.mode = 80 - (stage - 27) * 20;
            }
        }
        if (stage >= stageEnd) {
            if (!checkTargetsInactive(1)) {
                gameState.tamEffects = false;
            }
            resolveHits();
        }
    }

    /**
     * Stage-four burst: rings of projectiles at stages 15, 20 and 23, whose state-1 members shed
     * sparks every fourth stage, plus sprites on skill targets at stage 26.
     */
    private void updateStageFour() {
        for (int i = 0; i < particles.size(); i++) {
            Particle c = (Particle) particles.get(i);
            c.update();
            if (c.state == 0) {
                if ((c.age / 2) >= 5) {
                    particles.remove(c);
                    i--;
                }
            } else if (c.age >= c.lifetime) {
                particles.remove(c);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle d = (Particle) projectiles.get(i);
            d.update();
            if (d.state == 1 && (stage % 4) == 0) {
                // Projectile positions are kept in thousandths of a pixel
                Particle q = new Particle();
                // Projectiles are created at x*1000, so their positions divide back down to pixels
                // here.
                q.x = d.x / 1000;
                q.y = d.y / 1000;
                q.state = 1;
                // age starts at a random 0 to 2 and lifetime is raised by the same amount, so each
                // spark lives 8 to 10 frames but starts at a different animation frame.
                q.lifetime = GameMath.nextRandomInRange(8, 10);
                q.age = GameMath.nextRandom(3);
                q.lifetime += q.age;
                particles.add(q);
            }
            if (d.age >= d.lifetime) {
                projectiles.remove(d);
                i--;
            }
        }
        if (stage <= 10) {
            int r2 = GameMath.nextRandom(2);
            switch (r2) {
                case 0:
                    Particle c = new Particle();
                    c.x = x + GameMath.nextNonZeroRandom(10);
                    c.y = y - 10 - GameMath.nextRandom(20);
                    c.vx = GameMath.nextNonZeroRandom(3);
                    c.vy = -GameMath.nextRandomInRange(3, 7);
                    particles.add(c);
                    break;
            }
        }
        if (stage == 15) {
            int max = 12;
            // Kind 3 fires 12 spokes, other kinds 16; the 30 or 22-degree step of 360/max spreads
            // them round a full circle.
            if (this.kind != 3) {
                max = 16;
            }
            int d = 0;
            for (int i = 0; i < max; i++) {
                d %= 360;
                Particle c = new Particle(x * 1000, y * 1000);
                c.vx = (GameMath.cos(d) * bulletSpeed);
                // Vertical speed is halved so the ring looks flattened, as if seen in perspective.
                c.vy = (GameMath.sin(d) * (bulletSpeed / 2));
                c.lifetime = 7;
                c.state = 0;
                projectiles.add(c);
                d += 360 / max;
            }
        }
        if (stage == 20) {
            setRandomOffset(1, 6, 12, true);
            // This ring starts offset by 15 degrees so its spokes fall between those of the
            // stage-15 ring.
            int d = 360 / 24;
            int max = 16;
            if (this.kind != 3) {
                max = 20;
            }
            int i;
            for (i = 0; i < max; i++) {
                d %= 360;
                Particle c = new Particle(x * 1000, y * 1000);
                c.vx = (GameMath.cos(d) * bulletSpeed);
                c.vy = (GameMath.sin(d) * (bulletSpeed / 2));
                c.lifetime = 12;
                c.delay = GameMath.nextRandom(DropSprite.frameCount);
                c.state = 1;
                projectiles.add(c);
                d += 360 / max;
            }
        }
        if (this.kind != 3) {
            if (stage == 23) {
                setRandomOffset(1, 6, 12, true);
                int d = 30;
                for (int i = 0; i < 24; i++) {
                    d %= 360;
                    Particle c = new Particle(x * 1000, y * 1000);
                    c.vx = (GameMath.cos(d) * bulletSpeed);
                    c.vy = (GameMath.sin(d) * (bulletSpeed / 2));
                    c.lifetime = 16;
                    c.delay = GameMath.nextRandom(DropSprite.frameCount);
                    c.state = 1;
                    projectiles.add(c);
                    d += 15;
                }
            }
        }
        if (stage == 26) {
            for (int i = 0; i < this.skills.size(); i++) {
                SkillEntry skillEntry = (SkillEntry) this.skills.get(i);
                if (skillEntry != null) {
                    addSprite(1, Actor2.findBySkill((int) skillEntry.skillId, skillEntry.skillLevel));
                }
            }
        }
        // Hits resolve only when both lists are empty.
        if (stage >= stageEnd) {
            if (projectiles.size() == 0 && particles.size() == 0) {
                if (!checkTargetsInactive(1)) {
                    gameState.tamEffects = false;
                }
                resolveHits();
            }
        }
    }

    /**
     * Spinner: the radius grows by 5 each frame, and every second frame an effect is spawned at
     * each angle in angles, which then turns 15 degrees, stopping at 360.
     */
    private void updateSpinner() {
        cooldown += 5;
        bossPhase++;
        if ((bossPhase % 2) == 0) {
            for (int i = 0; i < angles.length; i++) {
                // The x offset is doubled, so the spiral is twice as wide as it is tall.
                int t = 2 * (GameMath.cos(angles[i]) * cooldown) / 1024;
                int t2 = GameMath.sin(angles[i]) * cooldown / 1024;
                Effects.spawn((short) 166, 0, x + t, y + t2, this.shotFlag, this.source);
                angles[i] += 15;
                if (angles[i] > 360) {
                    angles[i] = 360;
                }
            }
        }
        burstDelay++;
        // Hits resolve every 5th frame while this runs, not only once at the end.
        if ((burstDelay % 5) == 0) {
            resolveHits();
        }
    }

    /**
     * Stage-five strike: drops fall until their lifetime ends (state 0), burst and linger (state
     * 1), then are removed; during stages 16 to 19 kind 230 keeps dropping more near the player's
     * view.
     */
    private void updateStageFive() {
        for (int i = 0; i < particles.size(); i++) {
            Particle d = (Particle) particles.get(i);
            d.update();
            if (d.age >= d.lifetime) {
                particles.remove(d);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Particle d = (Particle) projectiles.get(i);
            // Before its delay runs out a drop only ages; it neither moves nor makes smoke.
            if (d.age >= d.delay) {
                if (this.kind == 230) {
                    Particle c = new Particle(d.x, d.y - 25);
                    c.vy = -4;
                    c.age = GameMath.nextRandom(2);
                    c.lifetime = 6;
                    particles.add(c);
                }
                d.update();
            } else {
                d.age++;
            }
            if (d.state == 0) {
                if (d.age >= d.lifetime) {
                    // On landing the drop stops, switches to state 1, and restarts its age with a
                    // new 10 to 12-frame lifetime.
                    d.vy = 0;
                    d.state = 1;
                    d.lifetime = GameMath.nextRandomInRange(10, 12);
                    d.age = 0;
                    Effects.spawn((short) 17, GameMath.nextRandomInRange(20, 30), d.x, d.y, this.shotFlag, this.source);
                    int r = GameMath.nextRandom(2);
                    switch (r) {
                        case 0:
                            Effects.spawn((short) 110, 2, d.x, d.y, this.shotFlag, this.source);
                            break;
                    }
                }
            } else if (d.state == 1) {
                // Uses ==, so the drop is removed on exactly the frame its age reaches lifetime.
                if (d.age == d.lifetime) {
                    Effects.spawn((short) 14, 0, d.x, d.y, this.shotFlag, this.source);
                    projectiles.remove(d);
                    i--;
                }
            }
        }
        if (stage <= 25) {
            int r2 = GameMath.nextRandom(4);
            switch (r2) {
                case 0:
                    Particle c = new Particle();
                    c.x = x + GameMath.nextNonZeroRandom(15);
                    c.y = y - GameMath.nextRandom(20);
                    c.vx = GameMath.nextNonZeroRandom(3);
                    c.vy = -GameMath.nextRandomInRange(3, 7);
                    c.lifetime = 10;
                    particles.add(c);
                    break;
            }
        }
        if (this.kind == 230) {
            if (stage >= 16 && stage < 20) {
                Particle d = new Particle();
                d.vy = GameMath.nextRandomInRange(30, 40);
                d.extra = GameMath.nextRandomInRange(25, 35);
                d.delay = 10;
                d.x = gameState.x + GameMath.nextNonZeroRandom(GameCanvas.screenWidth / 2);
                // Starts vy*4 + 60 above gameState.y; vy<<2 equals vy*4.
                d.y = gameState.y - (d.vy << 2) - 60;
                d.state = 0;
                // lifetime includes the delay, so falling itself lasts 5 to 7 frames once the
                // delay ends.
                d.lifetime = 5 + d.delay + GameMath.nextRandom(3);
                projectiles.add(d);
            }
        }
        if (stage == 20) {
            for (int i = 0; i < this.skills.size(); i++) {
                SkillEntry skillEntry = (SkillEntry) this.skills.get(i);
                if (skillEntry != null) {
                    Actor2 sd = Actor2.findBySkill((int) skillEntry.skillId, skillEntry.skillLevel);
                    if (sd != null) {
                        Particle d = new Particle();
                        d.vy = GameMath.nextRandomInRange(30, 40);
                        d.extra = GameMath.nextRandomInRange(25, 35);
                        d.lifetime = 4;
                        d.x = sd.x;
                        // Starts vy*lifetime above the skill target so that after 4 frames it
                        // lands on it.
                        d.y = sd.y - (d.vy * d.lifetime) + GameMath.nextRandom(5);
                        d.state = 0;
                        projectiles.add(d);
                    }
                }
            }
            if (!checkTargetsInactive(1)) {
                for (int i = 0; i < 5; i++) {
                    Particle d = new Particle();
                    d.vy = GameMath.nextRandomInRange(30, 40);
                    d.extra = GameMath.nextRandomInRange(25, 35);
                    // The five drops start 3 frames apart.
                    d.delay = i * 3;
                    d.x = gameState.x + GameMath.nextNonZeroRandom(GameCanvas.screenWidth / 2);
                    d.y = gameState.y - (d.vy << 2) - 60;
                    d.state = 0;
                    d.lifetime = 5 + d.delay + GameMath.nextRandom(3);
                    projectiles.add(d);
                }
            }
        }
        if (stage == 24) {
            setRandomOffset(1, 6, 12, true);
            for (int i = 0; i < this.skills.size(); i++) {
                SkillEntry skillEntry = (SkillEntry) this.skills.get(i);
                if (skillEntry != null) {
                    addSprite(1, Actor2.findBySkill((int) skillEntry.skillId, skillEntry.skillLevel));
                }
            }
        }
        if (stage >= stageEnd) {
            if (projectiles.size() == 0) {
                resolveHits();
            }
        }
    }

    /**
     * Stage-six shot: at stage 18 one Bullet flies from 75 pixels in front of the actor to the
     * target, leaves sparks, and on arrival hits the target, shakes the screen and spawns impact
     * effects.
     */
    private void updateStageSix() {
        for (int i = 0; i < particles.size(); i++) {
            Particle d = (Particle) particles.get(i);
            d.update();
            if ((d.age / 2) >= 5) {
                particles.remove(d);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Bullet d = (Bullet) projectiles.get(i);
            d.update();
            Particle p = new Particle(d.x, d.y);
            p.vx = GameMath.nextNonZeroRandom(3);
            p.vy = -GameMath.nextRandomInRange(3, 7);
            particles.add(p);
            // Uses ==, so impact fires on exactly the frame elapsed reaches duration.
            if (d.elapsed == d.duration) {
                if (!checkTargetsInactive(2)) {
                    addSprite(1, this.target);
                }
                if (this.kind == 231) {
                    // For kind 231, if the target is within 60 of the view centre the two extra
                    // effects are placed symmetrically; otherwise they trail behind along the
                    // facing, tilted by the sign of the shot's speed.
                    if (!checkTargetsInactive(3) && Actor2.distanceBetween( gameState.x, gameState.y, target.x, target.y) < 60) {
                        Effects.spawn((short) 142, 1, d.x - 30, d.y + 8, this.shotFlag, this.source);
                        Effects.spawn((short) 142, 1, d.x + 30, d.y + 8, this.shotFlag, this.source);
                    } else {
                        int f = 1;
                        if (d.speed < 0) {
                            f = -1;
                        }
                        if (d.speed == 0) {
                            f = 0;
                        }
                        Effects.spawn((short) 142, 0, d.x - 40 * (this.facing), d.y + 8 - f * 15, this.shotFlag, this.source);
                        Effects.spawn((short) 142, 1, d.x - 20 * (this.facing), d.y + 8 - f * 7, this.shotFlag, this.source);
                    }
                }
                Effects.spawn((short) 88, 0, d.x, d.y + 8, this.shotFlag, this.source);
                setRandomOffset( 2, 6, 12, true );
                projectiles.remove(d);
                i--;
            }
        }
        if (stage <= 15) {
            int r2 = GameMath.nextRandom(4);
            switch (r2) {
                case 0:
                    Particle c = new Particle();
                    c.x = x + GameMath.nextNonZeroRandom(15);
                    c.y = y - GameMath.nextRandom(20);
                    c.vx = GameMath.nextNonZeroRandom(3);
                    c.vy = -GameMath.nextRandomInRange(3, 7);
                    particles.add(c);
                    break;
            }
        }
        if (stage == 18) {
            if (!checkTargetsInactive(2)) {
                centerX = target.x;
                centerY = target.y;
            }
            // h is handed to spawnBullet, and the Bullet it returns is the one added and tracked.
            Bullet h = new Bullet();
            Bullet ob = spawnBullet( centerX - (x + (this.facing * 75)), centerY - y, h, x + (this.facing * 75), y, centerX, centerY);
            projectiles.add(ob);
            setRandomOffset( 2, 6, 12, true );
            Effects.spawn((short) 110, 2, ob.x, ob.y, this.shotFlag, this.source);
            Effects.spawn((short) 110, 2, ob.x, ob.y, this.shotFlag, this.source);
        }
        if (stage >= stageEnd) {
            if (particles.size() == 0) {
                resolveHits();
            }
        }
    }

    /**
     * Stage-seven shot: at stage 24 one Bullet flies to the target's middle; when it arrives it
     * snaps back to its origin, plays its remaining frames, then hits the target and is removed.
     */
    private void updateStageSeven() {
        for (int i = 0; i < particles.size(); i++) {
            Particle d = (Particle) particles.get(i);
            d.update();
            if (d.age >= d.lifetime) {
                particles.remove(d);
                i--;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Bullet d = (Bullet) projectiles.get(i);
            d.update();
            // The extra trail for kind 232 is skipped in low-detail mode and only added on even
            // stages.
            if ((this.kind == 232) && ((stage % 2) == 0) && !Level.lowDetail) {
                Particle c = new Particle();
                c.x = d.x;
                c.y = d.y;
                c.lifetime = 7;
                c.state = 1;
                particles.add(c);
            }
            Particle c = new Particle();
            c.x = d.x + GameMath.nextNonZeroRandom(5);
            c.y = d.y;
            c.vx = 0;
            c.vy = -GameMath.nextRandomInRange(1, 4);
            c.lifetime = GameMath.nextRandomInRange(4, 7);
            particles.add(c);
            // frame counts up twice per sprite frame, since the sprite frame is frame/2.
            d.frame++;
            if (d.elapsed >= d.duration) {
                d.active = 0;
                d.speed = 0;
                d.x = d.originX;
                d.y = d.originY;
            } else {
                if ((d.frame / 2) > SpriteDrawer.frameCount - 1) {
                    // While flying, frame is held at the last sprite frame, so the animation loops
                    // no further.
                    d.frame = (SpriteDrawer.frameCount - 1) << 1;
                }
            }
            // After arrival the Bullet is only removed once frame reaches SpriteDrawer.frameCount.
            if (d.elapsed >= d.duration && d.frame >= SpriteDrawer.frameCount) {
                if (!checkTargetsInactive(2)) {
                    addSprite(2, target);
                }
                Effects.spawn((short) 18, 0, d.x, d.y, this.shotFlag, this.source);
                Effects.spawn((short) 108, 4, d.x, d.y, this.shotFlag, this.source);
                Effects.spawn((short) 54, 3, centerX, centerY, this.shotFlag, this.source);
                if (this.kind == 232) {
                    Effects.spawn((short) 146, 0, centerX, centerY, this.shotFlag, this.source);
                }
                projectiles.remove(d);
                i--;
            }
        }
        // Stages 11 to 20 roll 1 in 2 for ember particles and stages 21 to 25 spawn none; other
        // stages roll 1 in 4 for smaller ones.
        if (stage > 10 && (stage <= 20 || stage >= 26)) {
            if (stage <= 20) {
                int r2 = GameMath.nextRandom(2);
                switch (r2) {
                    case 0:
                        Particle c = new Particle();
                        c.x = x + GameMath.nextNonZeroRandom(15) - (this.facing * 10);
                        c.y = y + GameMath.nextRandom(20);
                        c.vx = GameMath.nextNonZeroRandom(4);
                        c.vy = -GameMath.nextRandomInRange(4, 8);
                        c.lifetime = GameMath.nextRandomInRange(8, 14);
                        particles.add(c);
                        break;
                }
            }
        } else {
            int r = GameMath.nextRandom(4);
            switch (r) {
                case 0:
                    Particle c2 = new Particle();
                    c2.x = x + GameMath.nextNonZeroRandom(15);
                    c2.y = y + GameMath.nextRandom(20);
                    c2.vx = GameMath.nextNonZeroRandom(3);
                    c2.vy = -GameMath.nextRandomInRange(3, 7);
                    c2.lifetime = GameMath.nextRandomInRange(6, 10);
                    particles.add(c2);
                    break;
            }
        }
        if (stage == 24) {
            if (!checkTargetsInactive(2)) {
                centerX = target.x;
                centerY = target.y - (target.height / 2);
            }
            Bullet h = new Bullet();
            Bullet ob = spawnBullet( centerX - x, centerY - y, h, x, y, centerX, centerY);
            projectiles.add(ob);
            setRandomOffset( 5, 6, 12, true );
        }
        if (stage >= stageEnd) {
            if (projectiles.size() == 0 && particles.size() == 0) {
                resolveHits();
            }
        }
    }

}
