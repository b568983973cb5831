package game6;

/**
 * Timed combat effect that spawns and updates its projectiles and particles each tick.
 */
public final class LevelStage extends Actor4 {

    private int timerMax;
    private int spawnIndex;
    private int fadeTimer;
    private int projectileIndex;
    private SpriteFrames[] sprites;
    private boolean bonusEnabled;
    private Actor target;
    private ObjectList projectiles;
    private ObjectList particles;
    private short[] frameIndices;
    private int burstTicks;
    private int savedY;
    private int anchorX;
    private int introTicks;
    private int frameCounter;
    private int flashCount;

    /**
     * Spawns rings of particles that close in on the centre, then rings that
     * spread out again, and finishes once the end time is reached.
     */
    private void updateFallingSpawns() {
        // Phase 1: update existing projectiles
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle p = (Particle) this.projectiles.get(i);
            p.age++;

            // First-frame behavior: check the tile and spawn effects
            if (p.age == 1) {
                if (p.phase == 0) {
                    int x = p.worldX / 1000;
                    int y = p.worldY / 1000;
                    int tile = Game.tileMap.tileAt(x, y);

                    // Tiles 0 and 2 let the particle through; any other tile marks it for removal
                    boolean isEmptyOrIce = (tile == 0 || tile == 2);
                    if (!isEmptyOrIce) {
                        p.removeFlag = true;
                    } else {
                        // Effect variant depends on the particle kind
                        if (p.kind == 0) {
                            GameScreen.spawnEffect((short) 63, 0,
                                p.worldX / 1000, p.worldY / 1000, facing, sourceActor);
                        }
                        if (p.kind == 1) {
                            GameScreen.spawnEffect((short) 63, 3,
                                p.worldX / 1000, p.worldY / 1000, facing, sourceActor);
                        }
                    }
                }

                // 1-in-6 chance of an extra effect
                if (MathUtil.nextInt(6) == 0) {
                    GameScreen.spawnEffect((short) 110, p.kind,
                        p.worldX / 1000, p.worldY / 1000, facing, sourceActor);
                }
            }

            // Remove once old enough or removal flagged
            if ((p.age / 2) >= Config2.variantCount || p.removeFlag) {
                this.projectiles.remove(p);
                // Step the index back after a removal so the element that shifted into slot i is
                // not skipped; every list loop below relies on the same rule.
                i--;
            }
        }

        // Phase 2: spawn closing rings for the first 7 timer ticks
        if (this.timer < 7) {
            int angleOffset = 0;
            // Effect 239 rotates the ring by 10 degrees per tick, up to 60 at tick 6.
            if (this.kindId == 239) {
                // Effect 239 rotates the spawn angles each tick
                angleOffset = this.timer * 10;
            }

            // Four particles around the centre
            Particle ne = new Particle();
            // Closing ring: the radius factor (6 - timer) shrinks from 6 at tick 0 to 0 at tick 6,
            // so the four particles close in on the centre over seven ticks. World coordinates
            // here are position times 1000, which is why the tile check above divides by 1000.
            ne.worldX = this.posX * 1000 + MathUtil.cos(35 + angleOffset) * (6 - this.timer) * this.spread;
            // The vertical radius uses spread - 4, so the ring is flatter than it is wide; spread
            // below 4 flips the vertical direction.
            ne.worldY = this.posY * 1000 + MathUtil.sin(35 + angleOffset) * (6 - this.timer) * (this.spread - 4);
            // Phase alternates 0,1,0,1 by tick; only phase 0 particles check their tile and spawn
            // effect 63 on their first frame.
            ne.phase = this.timer % 2;
            ne.slot = 0;
            this.projectiles.add(ne);

            Particle nw = new Particle();
            nw.worldX = this.posX * 1000 + MathUtil.cos(145 + angleOffset) * (6 - this.timer) * this.spread;
            nw.worldY = this.posY * 1000 + MathUtil.sin(145 + angleOffset) * (6 - this.timer) * (this.spread - 4);
            nw.phase = this.timer % 2;
            nw.slot = 1;
            this.projectiles.add(nw);

            Particle se = new Particle();
            se.worldX = this.posX * 1000 + MathUtil.cos(215 + angleOffset) * (6 - this.timer) * this.spread;
            se.worldY = this.posY * 1000 + MathUtil.sin(215 + angleOffset) * (6 - this.timer) * (this.spread - 4);
            se.phase = this.timer % 2;
            se.slot = 2;
            this.projectiles.add(se);

            Particle sw = new Particle();
            // Only the 325 angle is normalized here; with the 239 offset up to 60 it would
            // otherwise pass 360.
            sw.worldX = this.posX * 1000 + MathUtil.cos(MathUtil.normalizeAngle(325 + angleOffset)) * (6 - this.timer) * this.spread;
            sw.worldY = this.posY * 1000 + MathUtil.sin(MathUtil.normalizeAngle(325 + angleOffset)) * (6 - this.timer) * (this.spread - 4);
            sw.phase = this.timer % 2;
            sw.slot = 3;
            this.projectiles.add(sw);

            // Effect on odd particle age over a passable tile
            if (ne.age % 2 == 1) {
                // This check divides by 10 while these particles store coordinates scaled by 1000,
                // and a freshly created particle has not yet been aged at this point.
                int tIn = Game.tileMap.tileAt(ne.worldX / 10, ne.worldY / 10);
                boolean isEmptyOrIceIn = (tIn == 0 || tIn == 2);
                if (isEmptyOrIceIn) {
                    GameScreen.spawnEffect((short) 63, 0, ne.worldX / 10, ne.worldY / 10, facing, sourceActor);
                }
            }

            if ((this.timer % 4) == 2
                && this.bonusEnabled) {
            }
        }
        // Phase 3: spreading rings
        else if (this.timer < 20) {
            // Tick 7 is the first spreading tick; the alert is sent only when slot 2 is not
            // already alive.
            if (this.timer == 7) {
                if (!isAlive(2)) {
                    alertActor(2, target);
                }
            }
            GameScreen.spawnEffect((short) 108, 7, this.posX, this.posY - MathUtil.nextInt(240), facing, sourceActor);

            // Extra effect 1/3 of the time
            if (MathUtil.nextInt(3) == 0) {
                GameScreen.spawnEffect((short) 110, 1, this.posX, this.posY, facing, sourceActor);
            }

            // Grows by 60 per tick, capped at 480
            this.savedY += 3 * 20;
            if (this.savedY > 480) {
                this.savedY = 480;
            }

            // Spawn additional staggered projectile wave on parity
            if ((this.timer % 2) == 1) {
                int angleOffsetBoss = 0;
                if (this.kindId == 239) {
                    // For effect 239 the spreading ring turns 5 degrees per wave: tick 7 gives 0,
                    // tick 9 gives 5, up to 30 at tick 19.
                    angleOffsetBoss = ((this.timer - 7) / 2) * 5;
                }

                // frameCounter advances once per wave, so phase alternates between waves rather
                // than following timer parity, which is always odd here.
                this.frameCounter++;

                Particle p1 = new Particle();
                // Spreading radius factor (timer - 5) / 2: tick 7 gives 1, tick 19 gives 7, so
                // each odd tick pushes the ring one step further out.
                p1.worldX = this.posX * 1000 + MathUtil.cos(MathUtil.normalizeAngle(0 + angleOffsetBoss)) * ((this.timer - 5) / 2) * this.spread;
                p1.worldY = this.posY * 1000 + MathUtil.sin(MathUtil.normalizeAngle(0 + angleOffsetBoss)) * ((this.timer - 5) / 2) * (this.spread - 4);
                // Kind 1 makes the first-frame tile check spawn effect 63 variant 3 instead of
                // variant 0.
                p1.kind = 1;
                p1.phase = this.frameCounter % 2;
                p1.slot = 0;
                this.projectiles.add(p1);

                Particle p2 = new Particle();
                p2.worldX = this.posX * 1000 + MathUtil.cos(90 + angleOffsetBoss) * ((this.timer - 5) / 2) * this.spread;
                p2.worldY = this.posY * 1000 + MathUtil.sin(90 + angleOffsetBoss) * ((this.timer - 5) / 2) * (this.spread - 4);
                p2.kind = 1;
                p2.slot = 1;
                p2.phase = this.frameCounter % 2;
                this.projectiles.add(p2);

                Particle p3 = new Particle();
                p3.worldX = this.posX * 1000 + MathUtil.cos(180 + angleOffsetBoss) * ((this.timer - 5) / 2) * this.spread;
                p3.worldY = this.posY * 1000 + MathUtil.sin(180 + angleOffsetBoss) * ((this.timer - 5) / 2) * (this.spread - 4);
                p3.kind = 1;
                p3.phase = this.frameCounter % 2;
                p3.slot = 2;
                this.projectiles.add(p3);

                Particle p4 = new Particle();
                p4.worldX = this.posX * 1000 + MathUtil.cos(MathUtil.normalizeAngle(270 + angleOffsetBoss)) * ((this.timer - 5) / 2) * this.spread;
                p4.worldY = this.posY * 1000 + MathUtil.sin(MathUtil.normalizeAngle(270 + angleOffsetBoss)) * ((this.timer - 5) / 2) * (this.spread - 4);
                p4.kind = 1;
                p4.slot = 3;
                p4.phase = this.frameCounter % 2;
                this.projectiles.add(p4);
            }
        }

        // Five ticks before the end: alert the target and spawn effect 112
        if (this.timer == (this.endTime - 5)) {
            alertActor(2, target);
            GameScreen.spawnEffect((short) 112, 1, this.posX, this.posY, facing, sourceActor);
        }

        // Complete when beyond runtime window
        if (this.timer >= this.endTime) {
            // Completion returns early, so the every-fourth-tick cue is not set on the final tick.
            applyHits();
            return;
        }

        // Every fourth tick: set the cue and spawn effect 59 near the centre
        if ((this.timer % 4) == 0) {
            Config.cueId = 105;
            GameScreen.spawnEffect((short) 59, 0,
                this.posX + MathUtil.nextNonZero(15),
                this.posY + 5 + MathUtil.nextNonZero(5),
                facing, sourceActor);
        }
    }

    /**
     * Holds the hero at this effect's position while spawning short-lived
     * particles, then releases it and spawns a final particle at the target.
     */
    private void updateAimedShots() {
        // Spawn particles until the end time
        if (this.timer < this.endTime) {
            if (!isAlive(1)) {
                // While slot 1 is not alive, the hero is pinned to this effect's position every
                // tick until the end time.
                hero.posX = this.posX;
                hero.posY = this.posY;
                hero.verticalOffset = 4;
            }
            if ((this.timer % 2) == 1) {
                Particle p = new Particle(this.posX, this.posY);
                p.kind = 0;
                this.projectiles.add(p);
            }
        }

        // Update particles
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle p = (Particle) this.projectiles.get(i);
            p.age++;

            // Remove when short lifespan exceeded
            if (p.age >= 4) {
                this.projectiles.remove(p);
                i--;
            }
        }

        // At the end tick: clear the hero's layer, reset state and spawn the final particle
        if (this.timer == this.endTime) {
            // The hero's layer is cleared and the timers reset even when slot 1 is alive; only the
            // offset reset depends on it.
            hero.effectLayer.clear((byte) 0);
            this.attackDelay = 0;
            this.cooldown = 0;
            if (!isAlive(1)) {
                hero.verticalOffset = 0;
            }
            // The final particle sits 24 above the target point.
            Particle eff = new Particle(this.targetX, this.targetY - 24);
            eff.kind = 1;
            this.projectiles.add(eff);
        }
        // Finish once all particles are gone
        if (this.timer >= this.endTime && this.projectiles.size() == 0) {
            applyHits();
        }
    }

    /**
     * Fires a bullet at each listed target every third tick, or at a random
     * offset when no target is left.
     */
    private void updateTurretShots() {
        // Opening effect 30
        if (this.timer == 4) {
            GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 200, facing, sourceActor);
        }

        // Spawn projectiles every 3 ticks until endTime
        if (this.timer >= 9
            && this.timer <= this.endTime
            && (this.timer % 3) == 0) {
            // A null entry or an actor that is not found still uses up its firing tick, and no
            // bullet is sent.
            if (this.spawnIndex < this.entries.size()) {
                SkillInfo target = (SkillInfo) this.entries.get(this.spawnIndex);
                this.spawnIndex++;
                if (target != null) {
                    Actor tgt = Actor.findActor((int) target.id, target.level);
                    if (tgt != null) {
                        Bullet flatProj = new Bullet();
                        // Aim at the middle of the target's body, half its height above its feet.
                        flatProj = launchBullet(tgt.posX - this.posX,
                            (tgt.posY - (tgt.bodyHeight / 2)) - this.posY,
                            flatProj);
                        this.projectiles.add(flatProj);
                    }
                }
            } else {
                // No target left: fire at a random offset
                Bullet flatProj = new Bullet();
                // Fallback offset is 120 plus a random spread to the right, mirrored to the left
                // when facing is 0.
                int randomXOffset = 120 + MathUtil.nextNonZero(30);
                int randomYOffset = MathUtil.nextNonZero(50);
                if (facing == 0) {
                    randomXOffset = -randomXOffset;
                }

                flatProj = launchBullet(randomXOffset, randomYOffset, flatProj);
                this.projectiles.add(flatProj);
            }
        }
        for (int i = 0; i < this.projectiles.size(); i++) {
            Bullet p = (Bullet) this.projectiles.get(i);
            p.update();

            // At end of travel, spawn effect 57 at its position and remove
            if (p.ageTicks >= p.lifeTicks) {
                GameScreen.spawnEffect((short) 57, 0, p.x, p.y, facing, sourceActor);
                this.projectiles.remove(p);
                i--;
            }
        }
        // End when all projectiles removed and the end time is reached
        if (this.timer >= this.endTime && this.projectiles.size() == 0) {
            applyHits();
        }
    }

    /**
     * At tick 9 fires bullets at every listed target, or a single bullet at
     * the main target; each impact alerts the bullet's owner.
     */
    private void updateBossShots() {
        // Update projectiles and spawn hit effects when impact frame reached
        for (int i = 0; i < this.projectiles.size(); i++) {
            Bullet p = (Bullet) this.projectiles.get(i);
            p.update();
            // On impact, effect 103 plays at the bullet's stored target point, while effect 8
            // plays at the owner's current body centre.
            if (p.ageTicks >= p.lifeTicks) {
                GameScreen.spawnEffect((short) 103, 0, p.targetX, p.targetY, facing, sourceActor);
                if (p.owner != null) {
                    alertActor(2, p.owner);
                    GameScreen.spawnEffect((short) 8, 0,
                        p.owner.posX,
                        p.owner.posY - (p.owner.bodyHeight / 2),
                        facing, p.owner);
                }
                this.projectiles.remove(p);
                i--;
            }
        }

        // At tick 9: spawn one bullet per target, or one at the main target
        if (this.timer == 9 && !isAlive(2)) {
            if (this.entries.size() > 1) {
                // With several entries the end is fixed at tick 25 whatever the flight time, so
                // bullets still in flight at 25 never land before applyHits.
                this.endTime = 25;
                for (int i = 0; i < this.entries.size(); i++) {
                    SkillInfo target = (SkillInfo) this.entries.get(i);
                    if (target != null) {
                        Actor tgt = Actor.findActor((int) target.id, target.level);
                        if (tgt != null) {
                            Bullet proj = new Bullet();
                            proj = launchBullet(tgt.posX - this.posX, tgt.posY - this.posY, proj, this.posX, this.posY, tgt.posX, tgt.posY);
                            // lingerTicks is set to facing.
                            proj.lingerTicks = facing;
                            proj.owner = tgt;
                            this.projectiles.add(proj);
                        }
                    }
                }
            } else {
                // Single target shot
                if (facing == 0) {
                    // The single shot aims 10 to the near side of the main target and 5 below its
                    // position; the end time leaves 15 ticks plus the flight time.
                    this.targetX = target.posX + 10;
                } else {
                    this.targetX = target.posX - 10;
                }
                this.targetY = target.posY + 5;
                Bullet proj = new Bullet();
                proj = launchBullet(this.targetX - this.posX, this.targetY - this.posY, proj);
                proj.lingerTicks = facing;
                proj.owner = target;
                this.projectiles.add(proj);
                this.endTime = 15 + proj.lifeTicks;
            }
        }
        // Complete once the end time is reached
        if (this.timer >= this.endTime) {
            applyHits();
        }
    }

    /**
     * Fires bullets at every listed target at ticks 1 and 10; each impact
     * leaves a particle on the hit target.
     */
    private void updateTargetedBombs() {
        // Two volleys: tick 1 bullets get frame 0 and tick 10 bullets frame 1, which later picks
        // the impact particle's lifetime.
        if ((this.timer == 1) || (this.timer == 10)) {
            for (int i = 0; i < this.entries.size(); i++) {
                SkillInfo target = (SkillInfo) this.entries.get(i);
                if (target != null) {
                    Actor tgt = Actor.findActor((int) target.id, target.level);
                    if (tgt != null) {
                        Bullet bullet = new Bullet();
                        // The owner is set before launchBullet; this depends on launchBullet
                        // returning the same bullet or copying the owner.
                        bullet.owner = tgt;
                        bullet = launchBullet(tgt.posX - this.posX,
                            tgt.posY - (tgt.bodyHeight / 2) - this.posY,
                            bullet);
                        if (this.timer == 1) {
                            bullet.frameIndex = 0;
                        }
                        if (this.timer == 10) {
                            bullet.frameIndex = 1;
                        }
                        this.projectiles.add(bullet);
                    }
                }
            }
        }

        // At tick 6 show a message on the hero
        if ((this.timer == 6) && !isAlive(1)) {
            hero.showMessage(Strings.hintMessage, true);
        }

        for (int i = 0; i < this.projectiles.size(); i++) {
            Bullet p = (Bullet) this.projectiles.get(i);
            p.update();
            if (p.ageTicks >= p.lifeTicks) {
                if (p.frameIndex == 0) {
                    // First volley: particle lives twice the flight time plus 10
                    Particle eff = new Particle();
                    eff.kind = p.frameIndex;
                    // Example: a flight of 8 ticks gives a particle of 8 * 2 + 10 = 26 ticks.
                    eff.lifeTicks = (p.lifeTicks << 1) + 10;
                    eff.source = p.owner;
                    this.particles.add(eff);
                } else {
                    Particle eff = new Particle();
                    eff.kind = p.frameIndex;
                    // Second-volley particles last a random time between 12 and 20 ticks.
                    eff.lifeTicks = MathUtil.nextInRange(4 * 3, 10 * 2);
                    eff.source = p.owner;
                    this.particles.add(eff);
                }
                this.projectiles.remove(p);
                i--;
            }
        }

        for (int i = 0; i < this.particles.size(); i++) {
            Particle eff = (Particle) this.particles.get(i);
            eff.update();

            // When lifetime exceeded, remove
            if (eff.age >= eff.lifeTicks) {
                this.particles.remove(eff);
                i--;
            }
        }
        // Completion waits for both lists, so the longest first-volley particle sets the real end.
        if (this.timer >= this.endTime && this.projectiles.size() == 0 && this.particles.size() == 0) {
            applyHits();
        }
    }

    /**
     * Drops particles on the listed targets every fifth tick while the hero's
     * state is driven through the effect's ticks.
     */
    private void updateDropZones() {
        // Ticks 30 to 33 step the hero's offset and facing
        if (this.timer >= 30) {
            // Ticks 30 to 33 step the offset -20, -10, 10, 20 and turn the hero to face right at
            // tick 32, each only when slot 1 is not alive.
            if (!isAlive(1) && (this.timer == 30)) {
                hero.cutsceneActive = false;
                hero.facingRight = false;
                hero.verticalOffset = -20;
            }

            if (!isAlive(1) && (this.timer == 31)) {
                hero.cutsceneActive = false;
                hero.facingRight = false;
                hero.verticalOffset = -10;
            }

            if (!isAlive(1) && (this.timer == 32)) {
                hero.cutsceneActive = false;
                hero.facingRight = true;
                hero.verticalOffset = 10;
            }

            if (!isAlive(1) && (this.timer == 33)) {
                hero.cutsceneActive = false;
                hero.facingRight = true;
                hero.verticalOffset = 20;
            }
        }
        // Ticks 2 to 29 keep the cutscene flag set
        else if ((this.timer >= 2) && (this.timer < 30)) {
            if (!isAlive(1)) {
                hero.cutsceneActive = true;
            }
        }

        // Spawn additional drop bundles every 5 ticks from remaining entries
        if ((this.timer >= 8)
            && (this.timer % 5) == 0
            && this.spawnIndex < this.entries.size()) {
            SkillInfo target = (SkillInfo) this.entries.get(this.spawnIndex);
            this.spawnIndex++;
            if (target != null) {
                Actor tgt = Actor.findActor((int) target.id, target.level);
                if (tgt != null) {
                    Particle proj = new Particle();
                    proj.worldX = tgt.posX;
                    proj.worldY = tgt.posY;
                    proj.lifeTicks = 10 + 2;
                    this.projectiles.add(proj);

                    Particle eff = new Particle();
                    eff.worldX = tgt.posX;
                    eff.worldY = tgt.posY + 10;
                    // The ground particle sits 10 below the target and outlives the marker, 20
                    // ticks against 12.
                    eff.lifeTicks = 18 + 2;
                    this.particles.add(eff);
                    alertActor(2, tgt);
                }
            }
            // randomizeSpeed runs on each of these ticks even when no particle was spawned.
            randomizeSpeed(3, 5, 10, false);
        }

        // Update indicator particles and remove when finished
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle proj = (Particle) this.projectiles.get(i);
            proj.update();
            if (proj.age >= proj.lifeTicks) {
                this.projectiles.remove(proj);
                i--;
            }
        }
        for (int i = 0; i < this.particles.size(); i++) {
            Particle eff = (Particle) this.particles.get(i);
            eff.update();

            // Fade-in / fade-out visual frame selection relative to lifetime
            if (eff.age < 3) {
                // Frame ramps 0,1,2 over the first 3 ticks and back down over the last 3; with
                // lifeTicks 20, age 18 gives frame 2 and age 19 gives 1.
                eff.kind = eff.age;
            }
            if (eff.age > (eff.lifeTicks - 3)) {
                eff.kind = eff.lifeTicks - eff.age;
            }

            // Remove when animation complete
            if (eff.age >= eff.lifeTicks) {
                this.particles.remove(eff);
                i--;
            }
        }
        // When endTime reached, clear cutscene and call complete
        if (this.timer >= this.endTime) {
            if (!isAlive(1)) {
                hero.cutsceneActive = false;
            }
            applyHits();
        }
    }

    /**
     * Spawns effects on the listed targets every 20 game ticks and sweeping
     * particles at ticks 10 and 16, then small particles until the end.
     */
    private void updateSparkEffects() {
        // Periodic effects for each target
        if ((Game.elapsed % 20) == 0) {
            for (int i = 0; i < this.entries.size(); i++) {
                SkillInfo target = (SkillInfo) this.entries.get(i);
                if (target != null) {
                    GameScreen.spawnEffect((short) -1, hero,
                        target,
                        this.posX + this.frameIndices[MathUtil.nextInt(this.frameIndices.length - 1)],
                        this.posY - 200 + MathUtil.nextSignedInRange(-10, 10));
                    GameScreen.spawnEffect((short) -1, hero,
                        target,
                        this.posX + this.frameIndices[MathUtil.nextInt(this.frameIndices.length - 1)],
                        this.posY - 200 + MathUtil.nextSignedInRange(-10, 10));
                }
            }
        }

        // Effect 164 at tick 16, at most twice
        if ((this.timer == 16) && (this.flashCount <= 1)) {
            this.flashCount++;
            GameScreen.spawnEffect((short) 164, 0, this.posX, this.posY, facing, sourceActor);
        }

        // At ticks 10 and 16 spawn four particles around the centre
        if (this.timer == 10 || this.timer == 16) {
            for (int i = 0; i < 4; i++) {
                Particle proj = new Particle();
                if (i == 0) {
                    // left sweep
                    proj.worldX = (this.posX - 80) * 10;
                    proj.worldY = this.posY * 10;
                    proj.velocityX = MathUtil.nextInRange(30, 50);
                    proj.velocityY = MathUtil.nextInRange(30, 50);
                } else if (i == 1) {
                    // up sweep
                    proj.worldX = this.posX * 10;
                    proj.worldY = (this.posY - 40) * 10;
                    proj.velocityX = -MathUtil.nextInRange(40, 60);
                    proj.velocityY = MathUtil.nextInRange(20, 40);
                } else if (i == 2) {
                    // down sweep
                    proj.worldX = this.posX * 10;
                    proj.worldY = (this.posY + 40) * 10;
                    proj.velocityX = MathUtil.nextInRange(40, 60);
                    proj.velocityY = -MathUtil.nextInRange(25, 45);
                } else if (i == 3) {
                    // right sweep
                    proj.worldX = (this.posX + 80) * 10;
                    proj.worldY = this.posY * 10;
                    proj.velocityX = -MathUtil.nextInRange(30, 50);
                    proj.velocityY = -MathUtil.nextInRange(30, 50);
                }

                // alternate particle kinds depending on even/odd and timing
                if ((((i % 2) == 1) && (this.timer == 10))
                    || (((i % 2) == 0) && (this.timer == 16))) {
                    proj.kind = 1;
                }
                proj.lifeTicks = 20 + 2;
                this.particles.add(proj);
            }
        }

        // Complete when endTime reached and no projectiles remain
        if (this.timer >= this.endTime && this.projectiles.size() == 0) {
            applyHits();
        }

        // Age the small particles
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle proj = (Particle) this.projectiles.get(i);
            proj.age++;

            // Remove when maximum age exceeded
            if (proj.age >= 6) {
                this.projectiles.remove(proj);
                i--;
            }
        }
        // Update sweeping particles
        for (int i = 0; i < this.particles.size(); i++) {
            Particle eff = (Particle) this.particles.get(i);
            eff.update();

            // Remove when lifetime complete
            if (eff.age >= eff.lifeTicks) {
                this.particles.remove(eff);
                i--;
            }
        }
        // After tick 16 count down by 120 per tick, then spawn small particles
        if (this.timer > 16) {
            if (this.savedY > 0) {
                // savedY drops by 120 per tick from tick 17; from the 480 cap it reaches 0 at tick
                // 20, and only then do small particles start.
                this.savedY -= 3 * 40;
                if (this.savedY < 0) {
                    this.savedY = 0;
                }
            }

            if ((this.savedY == 0) && (this.timer < this.endTime)) {
                if (MathUtil.nextInt(2) == 0) {
                    Particle ball = new Particle(this.posX + MathUtil.nextNonZero(20),
                        this.posY + 5 + MathUtil.nextNonZero(10));
                    this.projectiles.add(ball);
                }
                if ((this.timer % 4) == 0) {
                    Config.cueId = 105;
                }
            }
        }
    }

    /**
     * Spawns sweeping particles at tick 10 (and 16 for effect 237), alerts the
     * target before the end and then spawns small particles until the end.
     */
    private void updateFinalWave() {
        // && binds tighter than ||, so tick 10 always fires and tick 16 fires only for effect 237.
        if (this.timer == 10 || this.timer == 16 && this.kindId == 237) {
            for (int i = 0; i < 4; i++) {
                Particle proj = new Particle();
                if (i == 0) {
                    // left sweep
                    proj.worldX = (this.posX - 80) * 10;
                    proj.worldY = this.posY * 10;
                    proj.velocityX = MathUtil.nextInRange(30, 50);
                    proj.velocityY = MathUtil.nextInRange(30, 50);
                } else if (i == 1) {
                    // up sweep
                    proj.worldX = this.posX * 10;
                    proj.worldY = (this.posY - 40) * 10;
                    proj.velocityX = -MathUtil.nextInRange(40, 60);
                    proj.velocityY = MathUtil.nextInRange(20, 40);
                } else if (i == 2) {
                    // down sweep
                    proj.worldX = this.posX * 10;
                    proj.worldY = (this.posY + 40) * 10;
                    proj.velocityX = MathUtil.nextInRange(40, 60);
                    proj.velocityY = -MathUtil.nextInRange(25, 45);
                } else if (i == 3) {
                    // right sweep
                    proj.worldX = (this.posX + 80) * 10;
                    proj.worldY = this.posY * 10;
                    proj.velocityX = -MathUtil.nextInRange(30, 50);
                    proj.velocityY = -MathUtil.nextInRange(30, 50);
                }

                // Special variant for certain element id
                if (this.kindId == 237) {
                    if (((i % 2) == 1) && (this.timer == 10)
                        || ((i % 2) == 0) && (this.timer == 16)) {
                        proj.kind = 1;
                    }
                }
                proj.lifeTicks = 20 + 2;
                this.particles.add(proj);
            }
        }

        // Five ticks before the end: alert the target and spawn effect 112
        if (this.timer == (this.endTime - 5)) {
            alertActor(2, target);
            GameScreen.spawnEffect((short) 112, 0, this.posX, this.posY + 10, facing,
                sourceActor);
        }

        // Complete after the end time if no projectiles remain
        if (this.timer >= this.endTime && this.projectiles.size() == 0) {
            applyHits();
        }

        // Age the small particles
        for (int i = 0; i < this.projectiles.size(); i++) {
            Particle proj = (Particle) this.projectiles.get(i);
            proj.age++;
            // Small particles here last twice Level.duration rather than a fixed 6 ticks.
            if (proj.age >= (Level.duration << 1)) {
                this.projectiles.remove(proj);
                i--;
            }
        }

        // Update sweeping particles
        for (int i = 0; i < this.particles.size(); i++) {
            Particle eff = (Particle) this.particles.get(i);
            eff.update();

            // Every 5 ticks spawn effect 63 over a passable tile
            if ((eff.age % 5) == 0) {
                int tile = Game.tileMap.tileAt(eff.worldX / 10, eff.worldY / 10);
                boolean isEmptyOrIce = (tile == 0 || tile == 2);
                if (isEmptyOrIce) {
                    GameScreen.spawnEffect((short) 63, 0, eff.worldX / 10, eff.worldY / 10, facing, sourceActor);
                }
            }

            // Remove when lifetime complete
            if (eff.age >= eff.lifeTicks) {
                this.particles.remove(eff);
                i--;
            }
        }
        // Like updateSparkEffects, with effect 108 each tick
        if (this.timer > 16) {
            if (this.savedY > 0) {
                this.savedY -= 3 * 40;
                if (this.savedY < 0) {
                    this.savedY = 0;
                }
            }

            if ((this.savedY == 0) && (this.timer < this.endTime)) {
                GameScreen.spawnEffect((short) 108, 6, this.posX, this.posY - MathUtil.nextInt(240), facing,
                    sourceActor);
                if (MathUtil.nextInt(2) == 0) {
                    Particle ball = new Particle(this.posX + MathUtil.nextNonZero(20),
                        this.posY + 5 + MathUtil.nextNonZero(10));
                    this.projectiles.add(ball);
                }
                if ((this.timer % 4) == 0) {
                    Config.cueId = 105;
                    GameScreen.spawnEffect((short) 110, 0,
                        this.posX + MathUtil.nextNonZero(15),
                        this.posY + 5 + MathUtil.nextNonZero(5),
                        facing, sourceActor);
                }
            }
        }
    }

    /**
     * Drops randomized bombs on the listed targets, or near the main target
     * when none is left. Effect id 238 can switch the impact particle kind.
     */
    private void updateBombers() {
        // During timers between 10..20, spawn bomb projectiles from available entries
        if (this.timer >= 10 && this.timer <= 20) {
            if (this.spawnIndex < this.entries.size()) {
                SkillInfo target = (SkillInfo) this.entries.get(this.spawnIndex);
                this.spawnIndex++;
                if (target != null) {
                    Actor tgt = Actor.findActor((int) target.id, target.level);
                    if (tgt != null) {
                        int i, count;
                        // One or two bombs per entry per tick; only the first one always sparks on
                        // impact.
                        count = 1 + MathUtil.nextInt(2);
                        for (i = 0; i < count; i++) {
                            Bullet shot = new Bullet();
                            shot.x = tgt.posX + 300;
                            // Bombs start 300 to the side and 400 above the target; facing 2
                            // mirrors the start to the left.
                            if (facing == 2) {
                                shot.x = tgt.posX - 300;
                            }
                            shot.y = tgt.posY - 400;
                            shot.targetX = tgt.posX + MathUtil.nextNonZero(20);
                            shot.targetY = tgt.posY + MathUtil.nextNonZero(10);
                            shot = launchBullet((shot.targetX - shot.x),
                                (shot.targetY - shot.y),
                                shot, shot.x, shot.y, shot.targetX, shot.targetY);
                            // After landing a bomb lingers 16 to 30 ticks unless its tile blocks
                            // it.
                            shot.lingerTicks = MathUtil.nextInRange(8 * 2, 15 * 2);
                            shot.arcHeight = MathUtil.nextInRange(10, 25);
                            shot.frameIndex = MathUtil.nextInt(Config2.variantCount);
                            if (i == 0) {
                                shot.spawnSparks = 1;
                            }
                            if (this.kindId == 238 && MathUtil.nextInt(2) == 0) {
                                shot.fancySparks = 1;
                            }
                            this.projectiles.add(shot);
                        }
                    }
                }
            } else {
                if (!isAlive(2)) {
                    // Bombs scattered around the main target
                    int i, count;
                    // Fallback volley: nextInt(4) / 3 is 1 only for the top value, so usually one
                    // bomb and sometimes two.
                    count = 1 + MathUtil.nextInt(4) / 3;
                    for (i = 0; i < count; i++) {
                        Bullet shot = new Bullet();
                        shot.x = target.posX + 300;
                        if (facing == 2) {
                            shot.x = target.posX - 300;
                        }
                        shot.y = target.posY - 400;
                        shot.targetX = target.posX + MathUtil.nextNonZero(80 * 2);
                        shot.targetY = target.posY + MathUtil.nextNonZero(40 * 2);
                        shot = launchBullet((shot.targetX - shot.x),
                            (shot.targetY - shot.y),
                            shot, shot.x, shot.y, shot.targetX, shot.targetY);
                        shot.lingerTicks = MathUtil.nextInRange(8 * 2, 15 * 2);
                        shot.arcHeight = MathUtil.nextInRange(10, 25);
                        shot.frameIndex = MathUtil.nextInt(Config2.variantCount);
                        if (this.kindId == 238 && MathUtil.nextInt(2) == 0) {
                            shot.fancySparks = 1;
                        }
                        this.projectiles.add(shot);
                    }
                }
            }
        }
        // Update bullets - on impact spawn spark particles and floor explosion
        for (int i = 0; i < this.projectiles.size(); i++) {
            Bullet shot = (Bullet) this.projectiles.get(i);
            shot.update();

            // Spark spawn & wall handling at ground impact
            if (shot.ageTicks == shot.lifeTicks) {
                shot.velocityX = 0;
                shot.speedY = 0;
                shot.x = shot.targetX;
                shot.y = shot.targetY;
                if ((MathUtil.nextInt(3) == 0) || (shot.spawnSparks == 1)) {
                    Particle eff = new Particle();
                    eff.worldX = shot.x * 10;
                    eff.worldY = shot.y * 10;
                    // Spark particles use coordinates scaled by 10 and a random velocity up to 30
                    // either way.
                    eff.velocityX = MathUtil.nextNonZero(15 * 2);
                    eff.velocityY = MathUtil.nextNonZero(15 * 2);
                    eff.lifeTicks = (7 * 2) + MathUtil.nextInt(3 * 2);
                    eff.kind = shot.fancySparks;
                    this.particles.add(eff);
                    GameScreen.spawnEffect((short) 59, 0, shot.x, shot.y, facing, sourceActor);
                }
                int tile = Game.tileMap.tileAt(shot.x, shot.y);
                // Tile -1 ends the bomb at once, so it does not linger.
                if (tile == -1) {
                    shot.blocked = true;
                } else {
                    GameScreen.spawnEffect(
                        (short) 63, 0, shot.x, shot.y, facing, sourceActor);
                }
            }
            // Alternate frame animation at slow cadence
            if ((shot.ageTicks % 2) == 0) {
                shot.frameIndex++;
                // Frame wraps at Config2.animPeriod.
                if (shot.frameIndex >= Config2.animPeriod) {
                    shot.frameIndex = 0;
                }
            }
            // Remove bullet when finished or blocked
            if ((shot.ageTicks >= shot.lifeTicks + shot.lingerTicks) || shot.blocked) {
                this.projectiles.remove(shot);
                i--;
            }
        }
        // Update spark particles; every 8 ticks spawn effect 63 over a passable tile
        for (int i = 0; i < this.particles.size(); i++) {
            Particle eff = (Particle) this.particles.get(i);
            eff.update();
            if ((eff.age % 8) == 0) {
                int tile = Game.tileMap.tileAt(eff.worldX / 10, eff.worldY / 10);
                boolean isEmptyOrIce = (tile == 0 || tile == 2);
                if (isEmptyOrIce) {
                    GameScreen.spawnEffect((short) 63, 0, eff.worldX / 10, eff.worldY / 10, facing, sourceActor);
                }
            }
            // Remove particle after its lifetime
            if (eff.age >= eff.lifeTicks) {
                this.particles.remove(eff);
                i--;
            }
        }
        // Finish once projectiles and particles are cleared
        if (this.timer >= this.endTime
            && this.projectiles.size() == 0
            && this.particles.size() == 0) {
            applyHits();
        }
    }

    /**
     * Spawns effects 16 over the hero and 26 on the target during the first
     * ticks, then completes at the end time.
     */
    private void updateIntroMessages() {
        if (this.timer == 1) {
            GameScreen.spawnEffect((short) 16, 0, hero.posX,
                hero.posY - hero.verticalOffset - (hero.bodyHeight / 2),
                facing, sourceActor);
        }
        if (this.timer == 2) {
            GameScreen.spawnEffect((short) 26, 1, target.posX, target.posY, (byte) 0, sourceActor);
        }
        // Second effect over the hero, shifted by facing
        if (this.timer == 4) {
            int offsetX = 10;
            if (facing == 0) {
                offsetX = -offsetX;
            }
            GameScreen.spawnEffect((short) 16, 1, hero.posX + offsetX,
                hero.posY - hero.verticalOffset - (hero.bodyHeight / 2),
                facing, sourceActor);
        }
        if (this.timer == 5) {
            GameScreen.spawnEffect((short) 26, 1, target.posX, target.posY, (byte) 2, sourceActor);
        }

        // Complete once the end time is reached
        if (this.timer >= this.endTime) {
            applyHits();
        }
    }

    /**
     * Completion from outside skips the cleanup the update methods do, such as clearing the hero's
     * cutscene flag.
     */
    public final void complete() {
        applyHits();
    }
}
