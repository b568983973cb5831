/*
 * Per-frame routines, each driving one timed skill sequence for the caster. Each routine reads the
 * inherited frame counter against totalFrames, or elapsed gameState3.time against duration, and
 * acts on exact frame values; a frame that is skipped therefore skips its action. Along the way
 * the routines move the caster (liftHeight, position, hidden, slideSpeed), create Particle or
 * Bullet objects in the projectiles, particles or effects list, advance and cull them on each
 * call, and spawn visuals through GameScreen.spawnEffect. A routine calls applyHits once its end
 * condition holds. spawnIndex and the three lists are shared state that carries from one call to
 * the next.
 */
package game6;

public final class LevelStage extends Actor2 {
    /**
     * Cursor that survives between calls. runSpawnPhase and runChasePhase use it to walk
     * targetEntries one entry per volley; runTargetPhase uses it as the resume point of its scan
     * over GameScreen.actors.
     */
    private int spawnIndex;
    /**
     * Only offsets[4][0] is read here, as a horizontal offset from originX for the muzzle point in
     * runFirstAttackPhase.
     */
    private int[][] offsets;
    private SpriteFrames sprites[];
    private Actor target;
    /**
     * Element type depends on the routine: some cast its entries to Particle and others to Bullet,
     * so each routine assumes only its own kind was added.
     */
    private ObjectList projectiles;
    /**
     * Used by runChasePhase for its bullets and by runSweepPhase for sparks; runChasePhase ends
     * only once this list is empty.
     */
    private ObjectList particles;
    /**
     * Aged or drained by runRetreatPhase, runEffectPhase and runFadePhase, which cast entries to
     * Bullet.
     */
    private ObjectList effects;
    private short[] frameIndices;
    // horizontal position in thousandths, for sub-pixel movement
    private int anchorX;
    /**
     * Vertical position for runFallingPhase in plain units, unlike anchorX, which is scaled by
     * 1000.
     */
    private int savedY;
    private int frameCounter;
    
    private void runOpeningPhase() {
        // The sequence ends early when isAlive(1) is true. Otherwise it ends at totalFrames; only
        // in that case is caster.baseX reset to originX.
        if (frame >= totalFrames || isAlive(1)) {
            if (!isAlive(1))
                caster.baseX = super.originX;
            applyHits();
        } else {
            // Lift curve: frames 0-4 give 0, 70 … 280; frames 5-10 hold at 330; frames 11-13 drop
            // by 110 per frame to 220, 110 and 0.
            if (frame < 5)
                caster.liftHeight = 70 * frame;
            else if (frame >= 5 && frame <= 10)
                caster.liftHeight = 330;
            else if (frame <= 13)
                caster.liftHeight = 330 - (frame - 10) * 110;
            // Frame 10, at the top of the arc, moves the caster to the destination so that it
            // lands there.
            if (frame == 10) {
                caster.x = super.destX;
                caster.y = destY;
            }

            // Landing frame: liftHeight is forced to 0 and the impact visuals and triggerEffect(2)
            // fire. The extra effect 45 appears only for skillId 22.
            if (frame == 13) {
                randomizeSpeed(3, 5, 10, false);
                caster.liftHeight = 0;
                if (!isAlive(2))
                    GameScreen.spawnEffect((short) 1, 0, super.destX + MathUtil.nextNonZero(5), target.y - target.height / 2 + MathUtil.nextNonZero(5), facing, team);
                GameScreen.spawnEffect((short) 9, 0, super.destX, destY, facing, team);
                triggerEffect(2, target);
                if (super.skillId == 22)
                    GameScreen.spawnEffect((short) 45, 0, super.destX, destY + 20, facing, team);
            }
        }
    }

    private void runFirstAttackPhase() {
        Particle particle;
        if (frame == 12) {
            // With several entries, each one is resolved through Actor.find by kind and uid. Null
            // entries and actors that can no longer be found are skipped, and the main target is
            // not hit separately.
            if (targetEntries.size() > 1) {
                for (int i = 0; i < targetEntries.size(); i++) {
                    SpawnEntry spawnentry;
                    Actor actor;
                    if ((spawnentry = (SpawnEntry) targetEntries.get(i)) != null && (actor = Actor.find((int) spawnentry.kind, spawnentry.uid)) != null)
                        triggerEffect(1, actor);
                }

            } else {
                triggerEffect(1, target);
            }
            GameScreen.spawnEffect((short) 8, 0, super.destX, destY, facing, team);
            // Shot starts at the offset point 30 px below originY and moves 10 px per tick. It
            // flies left unless facing is 2, and lives 12 ticks, so it covers 120 px.
            particle = new Particle(super.originX + offsets[4][0], super.originY + 30);
            particle.vx = -10;
            if (facing == 2)
                particle.vx = 10;
            particle.life = 12;
            projectiles.add(particle);
        }
        if (frame == 13) {
            randomizeSpeed(1, 6, 12, false);
            // The trail drawn here spans offset*12, which is ±120 px. That matches the particle's
            // 10 px per tick over its 12-tick life.
            int offset = -10;
            if (facing == 2)
                offset = 10;
            GameScreen.spawnEffect((short) 62, 0, super.originX + offsets[4][0], super.originY + 30, super.originX + offsets[4][0] + offset * 12, super.originY + 30, facing, team);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            particle = (Particle) projectiles.get(i);
            particle.update();
            // The sprite frame is random while the particle flies, then fixed to 2 for the last
            // two ticks of its life. For life 12, that is ages 10 and 11.
            if (particle.age < particle.life - 2)
                particle.spriteFrame = MathUtil.nextInt(2);
            else
                particle.spriteFrame = 2;
            if (frame % 3 == 0)
                GameScreen.spawnEffect((short) 59, 0, particle.x, particle.y, facing, team);
            // Removing an element shifts the later ones down, so i-- keeps the next element from
            // being skipped. The same pattern appears in each cull loop below.
            if (particle.age >= particle.life) {
                projectiles.remove(particle);
                i--;
            }
        }

        // The sequence ends only when the frame count is reached and every shot has expired.
        if (frame >= totalFrames && projectiles.size() == 0)
            applyHits();
    }

    private void runSecondAttackPhase() {
        Bullet bullet;
        Bullet bullet1;
        int i;
        // Ends at totalFrames once all shots are gone, or at once when isAlive(3) is true. The
        // aura is reset only when isAlive(1) is false.
        if (frame >= totalFrames && projectiles.size() == 0 || isAlive(3)) {
            if (!isAlive(1) && caster.aura != null)
                caster.aura.setState((byte) 0);
            applyHits();
        }
        // Frame 2 hides the caster and sends a stage-0 shot from the origin toward the target's
        // mid-height. The shot then passes through stages 0, 1 and 2 in the loop below.
        if (frame == 2) {
            randomizeSpeed(3, 5, 10, false);
            caster.hidden = true;
            if (caster.aura != null)
                caster.aura.setState((byte) 1);
            bullet = new Bullet();
            int deltaX = (target.x - super.originX);
            int deltaY = (target.y - target.height / 2) - super.originY;
            bullet.target = target;
            bullet1 = launchBullet(deltaX, deltaY, bullet);
            bullet1.stage = 0;
            bullet1.facing = facing;
            projectiles.add(bullet1);
        }
        for (i = 0; i < projectiles.size(); i++) {
            bullet1 = (Bullet) projectiles.get(i);
            bullet1.update();
            // A stage-2 shot that arrives back at the caster ends the trip: the caster becomes
            // visible again and the aura returns to state 0. For other stages, the hit fires only
            // on the exact tick where age equals travelTime, so it fires once.
            if (bullet1.age >= bullet1.travelTime)
                if (bullet1.stage == 2) {
                    caster.hidden = false;
                    if (caster.aura != null)
                        caster.aura.setState((byte) 0);
                    projectiles.remove(bullet1);
                    i--;
                } else {
                    if (bullet1.age == bullet1.travelTime) {
                        GameScreen.spawnEffect((short) 8, 0, super.destX, destY, facing, team);
                        triggerEffect(1, target);
                    }
                }
            // outbound shot turns back towards the target, then returns to the caster
            if (bullet1.stage == 0 && bullet1.age >= 8) {
                bullet = new Bullet();
                int deltaX = (target.x - bullet1.x);
                int deltaY = (target.y - target.height / 2) - bullet1.y;
                bullet.target = target;
                Bullet bullet2 = launchBulletAt(deltaX, deltaY, bullet, bullet1.x, bullet1.y, target.x, target.y - target.height / 2);
                bullet2.stage = 1;
                // The return leg flips the facing: 0 becomes 2, and any non-zero value becomes 0.
                bullet2.facing = facing != 0 ? 0 : 2;
                projectiles.add(bullet2);
                projectiles.remove(bullet1);
                i--;
            } else {
                // At age 22 the stage-1 shot is replaced by a stage-2 shot aimed back at originX
                // and originY. pauseFrames is set to 20 here.
                if (bullet1.age >= 22 && bullet1.stage == 1) {
                    pauseFrames = 20;
                    bullet = new Bullet();
                    Bullet bullet3 = launchBulletAt(super.originX - bullet1.x, super.originY - bullet1.y, bullet, bullet1.x, bullet1.y, super.originX, super.originY);
                    bullet3.stage = 2;
                    bullet3.facing = facing;
                    projectiles.add(bullet3);
                    projectiles.remove(bullet1);
                    i--;
                }
            }
        }
    }

    private void runThirdPhase() {
        Particle particle;
        // Only ages existing particles; this routine never adds any. Its one hit is on frame 6.
        for (int i = 0; i < projectiles.size(); i++) {
            particle = (Particle) projectiles.get(i);
            particle.age++;
        }

        if (frame == 6) {
            randomizeSpeed(3, 5, 10, false);
            // Each resolvable entry gets its own effect at its mid-height, in the same way as
            // runFirstAttackPhase.
            if (targetEntries.size() > 1) {
                for (int i = 0; i < targetEntries.size(); i++) {
                    SpawnEntry spawnentry;
                    Actor actor;
                    if ((spawnentry = (SpawnEntry) targetEntries.get(i)) != null && (actor = Actor.find((int) spawnentry.kind, spawnentry.uid)) != null) {
                        GameScreen.spawnEffect((short) 8, 0, actor.x, actor.y - actor.height / 2, facing, team);
                        triggerEffect(1, actor);
                    }
                }
            } else {
                GameScreen.spawnEffect((short) 8, 0, super.destX, destY, facing, team);
                triggerEffect(1, target);
            }
        }
        if (frame >= totalFrames)
            applyHits();
    }

    private void runFlashPhase() {
        // Ends at totalFrames or as soon as isAlive(1) is true.
        if (frame >= totalFrames || isAlive(1)) {
            applyHits();
        } else {
            if (frame >= 10 && frame <= 16) {
                // Hop: frames 10-12 give lift 0, 10, 20 and frames 13-15 give 30, 20, 10.
                // slideSpeed is copied to the caster throughout.
                if (frame < 13) {
                    caster.liftHeight = 10 * (frame - 10);
                    caster.slideSpeed = slideSpeed;
                } else if (frame < 16) {
                    caster.liftHeight = 10 * (16 - frame);
                    caster.slideSpeed = slideSpeed;
                }
                if (frame == 16) {
                    // target.height / 3 << 1 is two thirds of the height under integer division;
                    // height 60 gives 40, so the effect sits 30 px above target.y.
                    if (!isAlive(2))
                        GameScreen.spawnEffect((short) 25, 0, target.x, target.y - (target.height / 3 << 1) + 10, facing, team);
                    caster.liftHeight = 0;
                    caster.slideSpeed = 0;
                    triggerEffect(1, target);
                }
            }
            if (frame == 18)
                GameScreen.spawnEffect((short) 30, 0, super.originX, super.originY + 10, 200, facing, team);
            // Second strike 10 frames after the first. The effect and shake are skipped when
            // isAlive(2) is true, but the hit still fires.
            if (frame == 26) {
                if (!isAlive(2)) {
                    randomizeSpeed(2, 5, 10, false);
                    GameScreen.spawnEffect((short) 25, 0, target.x, target.y - (target.height / 3 << 1) + 5, facing, team);
                }
                caster.liftHeight = 0;
                caster.slideSpeed = 0;
                triggerEffect(1, target);
            }
        }
    }

    private void runBurstPhase() {
        // Two strikes, on frames 12 and 27, each skipped entirely when isAlive(2) is true.
        if (frame == 12 || frame == 27)
            if (!isAlive(2)) {
                randomizeSpeed(2, 5, 10, false);
                GameScreen.spawnEffect((short) 25, 0, target.x, target.y - (target.height / 3 << 1) + 10, facing, team);
                triggerEffect(0, target);
            }
        if (frame == 15)
            GameScreen.spawnEffect((short) 30, 0, super.originX, super.originY, 300, facing, team);
        if (frame >= totalFrames && projectiles.size() == 0)
            applyHits();
    }

    private void runSpawnPhase() {
        // From frame 10 until totalFrames, something spawns every 4 frames. On multiples of 8,
        // while entries remain, one shot is aimed at the next entry. Otherwise two decoy shots go
        // out. For example, frame 12 gives decoys and frame 16 gives an aimed shot.
        if (frame >= 10 && frame < totalFrames && frame % 4 == 0)
            if (frame % 8 == 0 && spawnIndex < targetEntries.size()) {
                SpawnEntry spawnentry = (SpawnEntry) targetEntries.get(spawnIndex);
                // The cursor advances even when the entry is null or its actor is gone, so each
                // entry is tried once.
                spawnIndex++;
                Actor actor;
                if (spawnentry != null && (actor = Actor.find((int) spawnentry.kind, spawnentry.uid)) != null) {
                    Bullet bullet = new Bullet();
                    int deltaX = (actor.x - super.originX);
                    int deltaY = (actor.y - actor.height / 2) - super.originY;
                    bullet.target = actor;
                    Bullet spawnbullet = launchBullet(deltaX, deltaY, bullet);
                    projectiles.add(spawnbullet);
                }
                randomizeSpeed(3, 5, 10, false);
            } else {
                for (int i = 0; i < 2; i++) {
                    Bullet bullet = new Bullet();
                    // Decoys fly 120 px ± a random 30 ahead, with random height, and are mirrored
                    // to the left when facing is 0.
                    int deltaX = 120 + MathUtil.nextNonZero(30);
                    int deltaY = MathUtil.nextNonZero(50);
                    if (facing == 0)
                        deltaX = -deltaX;
                    Bullet bullet1 = launchBullet(deltaX, deltaY, bullet);
                    projectiles.add(bullet1);
                }
            }

        for (int i = 0; i < projectiles.size(); i++) {
            Bullet bullet = (Bullet) projectiles.get(i);
            bullet.update();
            if (bullet.age >= bullet.travelTime) {
                GameScreen.spawnEffect((short) 61, 0, bullet.x, bullet.y, facing, team);
                // Decoys carry no target, so only aimed shots trigger a hit on arrival.
                if (bullet.target != null)
                    triggerEffect(0, bullet.target);
                projectiles.remove(bullet);
                i--;
            }
        }

        if (frame >= totalFrames && projectiles.size() == 0)
            applyHits();
    }

    private void runAimedShotPhase() {
        // Up to three shots, on frames 10, 14 and 18. None is fired on a frame when isAlive(2) is
        // true.
        if (frame == 10 || frame == 14 || frame == 18)
            if (!isAlive(2)) {
                Bullet bullet = new Bullet();
                int deltaX = (target.x - super.originX);
                int deltaY = (target.y - target.height / 2) - super.originY;
                bullet = launchBullet(deltaX, deltaY, bullet);
                projectiles.add(bullet);
            }

        for (int i = 0; i < projectiles.size(); i++) {
            Bullet bullet = (Bullet) projectiles.get(i);
            bullet.update();
            if (bullet.age >= bullet.travelTime) {
                GameScreen.spawnEffect((short) 61, 0, bullet.x, bullet.y, facing, team);
                // Each arriving shot triggers a hit only when MathUtil.nextInt(3) yields 0.
                if (MathUtil.nextInt(3) == 0)
                    triggerEffect(0, target);
                projectiles.remove(bullet);
                i--;
            }
        }

        if (frame >= totalFrames && projectiles.size() == 0)
            applyHits();
    }

    private void runRicochetPhase() {
        int j = 0;
        // The single shot leaves 4 frames before the end. Ending still waits for it to land,
        // because of the empty-list check.
        if (frame == totalFrames - 4)
            if (!isAlive(2)) {
                Bullet bullet = new Bullet();
                int deltaX = (target.x - super.originX);
                int deltaY = (target.y - target.height / 2) - super.originY;
                bullet = launchBullet(deltaX, deltaY, bullet);
                projectiles.add(bullet);
            }

        for (int i = 0; i < projectiles.size(); i++) {
            Bullet bullet = (Bullet) projectiles.get(i);
            bullet.update();
            // Chooses the impact look: skillId 150 uses variant 1 of effect 60 and skillId 113
            // uses variant 0. Any other skill takes the pair of effects 34 and 87, the latter
            // scaled by level.
            if (super.skillId == 150)
                j = 1;
            else
                j = super.skillId == 113 ? 0 : 2;
            if (bullet.age >= bullet.travelTime) {
                if (j < 2) {
                    GameScreen.spawnEffect((short) 60, j, bullet.x, bullet.y, facing, team);
                } else {
                    GameScreen.spawnEffect((short) 34, 0, bullet.x, bullet.y, facing, team);
                    GameScreen.spawnEffect((short) 87, level, bullet.x, bullet.y, facing, team);
                }
                projectiles.remove(bullet);
                i--;
            }
        }

        if (frame >= totalFrames && projectiles.size() == 0)
            applyHits();
    }

    private void runWarningPhase() {
        // Frames 0, 3, 6 and 9 each give a hit, a jittered effect within 15 px of the destination,
        // and a shake: four pulses in total.
        if (frame < 10 && frame % 3 == 0) {
            triggerEffect(0, target);
            GameScreen.spawnEffect((short) 1, 0, super.destX + MathUtil.nextNonZero(15), destY + MathUtil.nextNonZero(15), facing, team);
            randomizeSpeed(3, 5, 10, false);
        }

        if (frame >= totalFrames)
            applyHits();
    }

    private void runWavePhase() {
        // On frame 4 every particle is switched to mode 2.
        if (frame == 4) {
            for (int i = 0; i < projectiles.size(); i++) {
                Particle particle1 = (Particle) projectiles.get(i);
                particle1.mode = 2;
            }
        }

        // Frame 12 lines the particles up in a column 4 px apart, starting 28 px above the caster
        // (index 3 sits at caster.y - 16). Unless isAlive(1) is true, the column is placed 20 px
        // to one side of the caster, chosen by facing. All particles move at slideSpeed.
        if (frame == 12) {
            for (int i = 0; i < projectiles.size(); i++) {
                Particle particle = (Particle) projectiles.get(i);
                if (!isAlive(1))
                    if (facing == 0)
                        particle.x = caster.x + 20;
                    else
                        particle.x = caster.x - 20;
                else
                    particle.x = super.originX;
                particle.y = (caster.y - 28) + (i << 2);
                particle.vx = slideSpeed;
            }
        }

        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle2 = (Particle) projectiles.get(i);
            particle2.update();
            // Only the lead particle tests for contact: every 4 frames, within 30 px horizontally
            // of the target.
            if (!isAlive(2) && i == 0 && frame % 4 == 0 && MathUtil.abs(particle2.x - target.x) < 30) {
                GameScreen.spawnEffect((short) 1, 0, target.x + MathUtil.nextNonZero(5), target.y - target.height / 2 + MathUtil.nextNonZero(5), facing, team);
                triggerEffect(0, target);
            }
        }

        if (frame >= totalFrames) {
            // At the end the caster is stunned and stopped, unless isAlive(1) is true.
            if (!isAlive(1)) {
                caster.stunned = true;
                caster.slideSpeed = 0;
            }
            applyHits();
        } else {
            // From frame 12 on, the caster slides along with the wave.
            if (frame >= 12 && !isAlive(1))
                caster.slideSpeed = slideSpeed;
        }
    }

    private void runChasePhase() {
        Bullet bullet1;
        Bullet bullet;
        // From frame 11 until totalFrames, every 4 frames, so the first shot is on frame 12.
        // Target entries are served first. After they run out, shots land within ±30 px of the
        // main target, unless isAlive(2) is true.
        if (frame > 10 && frame < totalFrames && frame % 4 == 0) {
            if (spawnIndex < targetEntries.size()) {
                SpawnEntry spawnentry = (SpawnEntry) targetEntries.get(spawnIndex);
                spawnIndex++;
                Actor actor;
                if (spawnentry != null && (actor = Actor.find((int) spawnentry.kind, spawnentry.uid)) != null) {
                    // The found actor's position is read only when the entry's actor still
                    // exists.
                    bullet = new Bullet();
                    int deltaX = (actor.x - super.originX);
                    int deltaY = (actor.y - actor.height / 2) - super.originY;
                    bullet = launchBullet(deltaX, deltaY, bullet);
                    bullet.stage = MathUtil.nextInt(3);
                    bullet.target = actor;
                    // These shots go to the particles list rather than projectiles, and the end
                    // check below tests that list.
                    particles.add(bullet);
                }
            } else if (!isAlive(2)) {
                bullet1 = new Bullet();
                int deltaX = (target.x + MathUtil.nextNonZero(30) - super.originX);
                int deltaY = (target.y + MathUtil.nextNonZero(30) - target.height / 2) - super.originY;
                bullet1 = launchBullet(deltaX, deltaY, bullet1);
                bullet1.stage = MathUtil.nextInt(3);
                particles.add(bullet1);
            }
        }

        for (int i = 0; i < particles.size(); i++) {
            bullet1 = (Bullet) particles.get(i);
            bullet1.update();
            if (bullet1.age >= bullet1.travelTime) {
                // A targeted shot places effect 55 on its target's current mid-height and passes
                // the target's kind and uid. An untargeted shot uses its own landing point.
                if (bullet1.target != null)
                    GameScreen.spawnEffect((short) 55, 0, bullet1.target.x, bullet1.target.y - bullet1.target.height / 2, ((Actor) (bullet1.target)).kind, ((Actor) (bullet1.target)).uid, facing, team);
                else
                    GameScreen.spawnEffect((short) 55, 0, bullet1.x, bullet1.y, facing, team);
                particles.remove(bullet1);
                i--;
            }
        }

        if (frame >= totalFrames && particles.size() == 0)
            applyHits();
    }

    private void runSwayPhase() {
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            // bounce vertically between 0 and -30
            if (particle.vy > 0 && particle.y >= 0 || particle.vy < 0 && particle.y <= -30)
                particle.vy = -particle.vy;
            particle.y += particle.vy;
        }

        // Frame 30 moves the caster to the destination unless isAlive(1) is true.
        if (frame == 30 && !isAlive(1)) {
            caster.x = super.destX;
            caster.y = destY;
        }
        if (frame >= totalFrames)
            applyHits();
    }

    private void runFallingPhase() {
        // Plain Euler step. velocityX is added to anchorX, which is in thousandths, so x = anchorX
        // / 1000; for example, anchorX 152400 draws at 152.
        velocityY += gravity;
        anchorX += velocityX;
        savedY += velocityY;
        // On the final frame the position snaps to the exact destination, scaled back into
        // thousandths for x, whatever the integrated path reached.
        if (frame == totalFrames) {
            anchorX = super.destX * 1000;
            savedY = destY;
            GameScreen.spawnEffect((short) 68, 0, super.destX, destY + 10, facing, team);
        }
        int i;
        if (frame < totalFrames) {
            // Before the end, one trail particle is dropped per call at the current position. It
            // takes primaryImage when MathUtil.nextInt(3) yields 0, otherwise secondaryImage.
            for (i = 0; i < 1; i++) {
                Particle particle = new Particle();
                particle.x = anchorX / 1000;
                particle.y = savedY;
                if (MathUtil.nextInt(3) == 0)
                    particle.image = primaryImage;
                else
                    particle.image = secondaryImage;
                projectiles.add(particle);
            }

        } else if (projectiles.size() == 0)
            applyHits();
        for (i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            particle.age++;
            if (particle.age >= 8) {
                projectiles.remove(particle);
                i--;
            }
        }
    }

    private void runRetreatPhase() {
        // Shadows start aging only after frame 10. The end is set by elapsed time, not by frame
        // count.
        if (frame > 10)
            for (int i = 0; i < effects.size(); i++) {
                Bullet bullet = (Bullet) effects.get(i);
                bullet.age++;
            }

        if (gameState3.time - startTime >= duration)
            applyHits();
    }

    private void runCountdownPhase() {
        if (frame == 5)
            if (!isAlive(1))
                GameScreen.spawnEffect((short) 30, 2, caster.x, caster.y - caster.height / 2, (short) ((duration - (gameState3.time - startTime)) - 200L), facing, team);
        if (gameState3.time - startTime >= duration)
            applyHits();
    }

    private void runSweepPhase() {
        // Frame 5 also pins originX and originY to where the caster now stands, and the beams
        // below start from there.
        if (frame == 5) {
            if (!isAlive(1)) {
                GameScreen.spawnEffect((short) 30, 2, caster.x, caster.y - caster.height / 2, (short) ((duration - (gameState3.time - startTime)) - 200L), facing, team);
                super.originX = caster.x;
                super.originY = caster.y;
            }
        }
        // Two waves, on frames 20 and 40, each of four beams 20 px apart vertically, starting 30
        // px above the origin. The beams start 20 px toward dirSign and step 40 px per move.
        if (frame == 20 || frame == 40) {
            for (int i = 0; i < 4; i++) {
                Particle beam = new Particle();
                beam.x = super.originX + (dirSign * 20);
                beam.y = (super.originY - 30) + (i * 20);
                beam.vx = dirSign * 40;
                projectiles.add(beam);
            }

        }
        // Sparks are aged before the beams make new ones, so a spark created this call is first
        // aged on the next. From age 8 the sprite frame rises on each even age; a spark starting
        // at 0 is removed at age 12, once it passes 2.
        for (int i = 0; i < particles.size(); i++) {
            Particle spark = (Particle) particles.get(i);
            spark.age++;
            if (spark.age > 6 && (spark.age % 2) == 0)
                spark.spriteFrame++;
            if (spark.spriteFrame > 2) {
                particles.remove(spark);
                i--;
            }
        }

        for (int i = 0; i < projectiles.size(); i++) {
            Particle beam = (Particle) projectiles.get(i);
            beam.age++;
            // every third tick the beam leaves a spark behind and moves on
            if (beam.age % 3 == 1) {
                Particle spark = new Particle();
                spark.x = beam.x;
                spark.y = beam.y;
                particles.add(spark);
                beam.x += beam.vx;
            }
            if (beam.age > 13)
                projectiles.remove(beam);
        }

        if (gameState3.time - startTime >= duration)
            applyHits();
    }

    private void runVolleyPhase() {
        // Volleys on frames 3, 9, 15, 21 and 27. frame / 6 runs 0-4, so each column sits 40 px
        // further out. On frame 15, x is originX + dirSign * 100.
        if (frame < 30 && (frame % 6) == 3) {
            randomizeSpeed(3, 5, 10, false);
            for (int i = 0; i < 4; i++) {
                GameScreen.spawnEffect((short) 52, 0, super.originX + (dirSign * 20) + dirSign * (frame / 6) * 40, super.originY - 30 + (i * 20), facing, team);
            }

        }
        if (frame >= totalFrames)
            applyHits();
    }

    private void runEffectPhase() {
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Age 0 marks a fresh entry, so the shake and the two effects fire exactly once per
            // entry. Entries are removed at age 8.
            if (bullet.age == 0) {
                randomizeSpeed(2, 6, 10, false);
                GameScreen.spawnEffect((short) 63, 0, bullet.x, bullet.y, facing, team);
                GameScreen.spawnEffect((short) 59, 0, bullet.x, bullet.y, facing, team);
            }
            bullet.age++;
            if (bullet.age >= 8) {
                effects.remove(bullet);
                i--;
            }
        }
        // Ends only after the frame count is reached and every entry has expired.
        if (frame >= totalFrames && effects.size() == 0)
            applyHits();
    }

    private void runFadePhase() {
        // Aging starts only after frame 25. The end is set by elapsed time.
        if (frame > 25) {
            for (int i = 0; i < effects.size(); i++) {
                Bullet shadow = (Bullet) effects.get(i);
                shadow.age++;
            }

        }
        if (gameState3.time - startTime >= duration)
            applyHits();
    }

    private void runTargetPhase() {
        if (frame == 5)
            GameScreen.spawnEffect((short) 30, 2, caster.x, caster.y - caster.height / 2, (short) ((duration - (gameState3.time - startTime)) - 200L), facing, team);
        // On about one call in six, the scan resumes at spawnIndex and zaps the first actor other
        // than the caster whose distance is at most 220. The break allows at most one zap per
        // call.
        if (MathUtil.nextInt(6) == 0) {
            // scan resumes after the actor that was hit last time
            for (int i = spawnIndex; i < GameScreen.actors.size(); i++) {
                Actor enemy = (Actor) GameScreen.actors.get(i);
                if (spawnIndex == GameScreen.actors.size() - 1)
                    spawnIndex = 0;
                if (enemy != caster && Actor.distanceBetween(caster.x, caster.y, enemy.x, enemy.y) <= 220) {
                    // Points the next scan just past the actor that was hit, wrapping to 0 at the
                    // end of the list.
                    spawnIndex = i + 1;
                    if (spawnIndex >= GameScreen.actors.size())
                        spawnIndex = 0;
                    GameScreen.spawnEffect((short) 22, 0, enemy.x, enemy.y - enemy.height / 2, ((Actor) caster).kind, ((Actor) caster).uid, (byte) caster.direction, team);
                    break;
                }
            }

        }
        // Ends on elapsed time or as soon as isAlive(1) is true.
        if (gameState3.time - startTime >= duration || isAlive(1))
            applyHits();

    }

    private void runRingPhase() {
        Particle explosion;
        // Three growing elliptical rings. Frame 2 has 8 points at 45° steps with radii 43 × 23.
        // Frame 8 has 12 points at 30° steps from 22°. Frame 14 has 16 points at 22° steps from
        // 45°.
        if (frame == 2) {
            int angle = 0;
            for (int j1 = 0; j1 < 8; j1++) {
                angle %= 360;
                // cos and sin results are divided by 1000, so they are treated as thousandths.
                // Angle 0 with cos 1000 and sin 0 gives originX + 43, originY.
                explosion = new Particle(super.originX + MathUtil.cos(angle) * 43 / 1000, super.originY + MathUtil.sin(angle) * 23 / 1000);
                projectiles.add(explosion);
                GameScreen.spawnEffect((short) 66, 0, explosion.x, explosion.y, facing, team);
                angle += 45;
            }

        }
        if (frame == 8) {
            int angle = 22;
            for (int k1 = 0; k1 < 12; k1++) {
                angle %= 360;
                explosion = new Particle(super.originX + MathUtil.cos(angle) * 65 / 1000, super.originY + MathUtil.sin(angle) * 40 / 1000);
                projectiles.add(explosion);
                GameScreen.spawnEffect((short) 66, 0, explosion.x, explosion.y, facing, team);
                angle += 30;
            }

        }

        if (frame == 14) {
            int angle = 45;
            randomizeSpeed(2, 6, 12, false);
            for (int l1 = 0; l1 < 16; l1++) {
                // 16 steps of 22° fall short of a full turn: the last point lands at 375 % 360 =
                // 15°.
                angle %= 360;
                explosion = new Particle(super.originX + MathUtil.cos(angle) * 100 / 1000, super.originY + MathUtil.sin(angle) * 65 / 1000);
                projectiles.add(explosion);
                GameScreen.spawnEffect((short) 66, 0, explosion.x, explosion.y, facing, team);
                angle += 22;
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            explosion = (Particle) projectiles.get(i);
            explosion.age++;
            // Every ring point is removed at age 8.
            if (explosion.age >= 8) {
                projectiles.remove(explosion);
                i--;
            }
        }
        if (frame >= totalFrames)
            applyHits();
    }

    private void runChargePhase() {
        if (frame >= totalFrames || isAlive(1)) {
            applyHits();
        } else {
            // Rise: frames 0-5 give lift 0-200 in steps of 40. Frames 6-12 hold the caster hidden
            // at 480.
            if (frame < 6)
                caster.liftHeight = frame * 40;
            if (frame >= 6 && frame <= 12) {
                caster.liftHeight = 480;
                caster.hidden = true;
            }
            // Frame 13 reveals the caster at the destination while liftHeight is still 480. Frames
            // 14-17 then drop it by 120 per frame, to 360, 240, 120 and 0.
            if (frame == 13) {
                caster.hidden = false;
                caster.x = super.destX;
                caster.y = destY;
            }
            if (frame > 13 && frame < 18)
                caster.liftHeight = 120 * (17 - frame);
            if (frame >= 18)
                caster.liftHeight = 0;
            // Frame 18 is the landing: a shake, effect 65 below the caster, and two jittered
            // effect 59 bursts.
            if (frame == 18) {
                randomizeSpeed(2, 6, 10, false);
                GameScreen.spawnEffect((short) 65, 0, caster.x, caster.y + 22, facing, team);
                GameScreen.spawnEffect((short) 59, 0, caster.x + MathUtil.nextNonZero(10), caster.y, facing, team);
                GameScreen.spawnEffect((short) 59, 0, caster.x + MathUtil.nextNonZero(10), caster.y, facing, team);
            }
        }
    }

    private void runFinalPhase() {
        if (frame == 15) {
            Particle particle = new Particle(super.destX, destY);
            projectiles.add(particle);
        }
        if (gameState3.time - startTime >= duration)
            applyHits();
        // The frame-17 particle starts at sprite frame 2. Frames 19 and 21 each add 2 to any
        // particle on frame 2 or 4, so it goes 2 → 4 → 6.
        if (frame == 17) {
            Particle particle = new Particle(super.destX, destY);
            particle.spriteFrame = 2;
            projectiles.add(particle);
        }
        if (frame == 19 || frame == 21 || frame > 25) {
            for (int i = 0; i < projectiles.size(); i++) {
                Particle particle = (Particle) projectiles.get(i);
                // The outer test admits frame 25 only through frame > 25, so this branch runs from
                // frame 26 on. From then on the particles just age.
                if (frame >= 25)
                    particle.age++;
                else if (particle.spriteFrame == 2 || particle.spriteFrame == 4)
                    particle.spriteFrame += 2;
            }

        }
    }

}
