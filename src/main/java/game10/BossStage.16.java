package game10;

/**
 * Per-frame skill routines for a boss actor; each method is driven by the inherited tick counter
 * and ends by calling resolveHits once its sequence finishes or its targets drop out.
 */
public final class BossStage extends Actor3 {
    /**
     * Cursor into skillEntries or offsets3, depending on the routine; rainShots and rainShotsTwin
     * reset it to 0 at tick == duration before reusing it as a row index.
     */
    private int spawnIndex;
    /**
     * Rows of {x offset, y offset, shot variant}; x is mirrored to both sides of originX when the
     * rows are replayed.
     */
    private int[][] offsets3;
    private SpriteSheet[] sprites;
    private Actor2 target;
    private ObjectList particles;
    private ObjectList effects;
    private short[] offsets;
    private int phaseTimer;
    private Bullet leftHand;
    private Bullet pendingShot;
    private int index;
    private int burst;
    private int bounceSpeed;

    private void fireRingBurst() {
        // Runs while the skill is still timed and the target is active; otherwise the else branch
        // restores the caster to the ground and closes the skill.
        if (tick < duration && !checkTargetsInactive(3)) {
            for (int i = 0; i < particles.size(); i++) {
                Bullet bullet;
                (bullet = (Bullet) particles.get(i)).update();
                if (bullet.frame == bullet.startFrame + 1) {
                    bullet.velocity = 0;
                    bullet.acceleration = -4;
                }

                if (bullet.frame > bullet.startFrame + 7) {
                    particles.remove(bullet);
                    // Step back because remove shifts the later entries down one slot; without
                    // this the next bullet would be skipped.
                    i--;
                }
            }

            if (tick <= 14) {
                if (tick == 1) {
                    // Starting at 12 and dropping by 2 over ticks 1 to 6 raises the target by
                    // 12+10+8+6+4+2 = 42 in total.
                    bounceSpeed = 12;
                }

                // Launch the target upwards, slowing down each frame
                if (tick >= 1 && tick <= 6) {
                    target.elevation += bounceSpeed;
                    bounceSpeed -= 2;
                }

                // From tick 7 the caster is snapped to the target's row and both are held in the
                // air, caster at elevation 40 and target at 45, so the target stays just above.
                if (tick > 6) {
                    bounceSpeed = 0;
                    applyHit(-1, target);
                    self.y = target.y;
                    self.velocityX = 0;
                    self.elevation = 40;
                    target.elevation = 45;
                } else if (tick == 4) {
                    applyHit(-1, target);
                    int offsetX = 0;
                    int offsetY = 0;
                } else if (tick >= 2) {
                    applyHit(-1, target);
                }
            }

            // Ticks 8 and 12 also fall inside the tick > 6 block above, so on those frames the
            // target takes the -1 hit and then this +1 hit.
            if (tick == 8 || tick == 12) {
                setRandomOffset(5, 5, 10, true);
                applyHit(1, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                int unusedOffset = 0;
                World2.addAreaShot((short) 10, 0, target.x, target.y - target.elevation - target.bodyHeight / 2, facing, caster);
                World2.addAreaShot((short) 108, 2, self.x + offset, self.y - self.elevation - self.bodyHeight / 2 - 10 + 5, facing, caster);
            }

            if (tick == 1) {
                int unusedOffset = 0;
                Bullet bullet;
                (bullet = aimProjectile(0, target.y - super.originY, new Bullet())).targetX = target.x;
                bullet.targetY = target.y;
                particles.add(bullet);
                int offset = facing == 0 ? 5 : -5;
                World2.addAreaShot((short) 170, 0, self.x + offset, self.y + 22, facing, caster);
            }

            // Each effect starts moving four frames after the previous one
            for (int i = 0; i < effects.size(); i++) {
                // Effect i starts moving only after tick 8 + 4*i, so effect 0 starts at tick 9,
                // effect 1 at tick 13, effect 2 at tick 17.
                if (tick > 8 + (i << 2)) {
                    Bullet bullet;
                    (bullet = (Bullet) effects.get(i)).update();
                }
            }

        } else {
            // The caster is put back on the ground only while the target is still active; either
            // way the skill is resolved.
            if (!checkTargetsInactive(1)) {
                self.velocityX = 0;
                self.elevation = 0;
                self.invulnerable = false;
            }

            resolveHits();
        }
    }

    private void fireSpreadVolley() {
        // Keeps running after duration while any particles remain, so the trail can finish fading
        // before resolveHits.
        if ((tick < duration || particles.size() != 0) && !checkTargetsInactive(1)) {
            // Helper particles appear at ticks 5, 10 and 15, ahead of the caster and then above
            // and below it; the firing below starts at tick 18, after all three exist.
            if (tick == 5) {
                int offset = 30;
                if (facing == 2) {
                    offset = -30;
                }

                Particle particle = new Particle(self.x + offset, self.y);
                effects.add(particle);
            }

            if (tick == 10) {
                int offset = -10;
                if (facing == 2) {
                    offset = 10;
                }

                Particle particle = new Particle(self.x + offset, self.y - 35);
                effects.add(particle);
            }

            if (tick == 15) {
                int offset = -10;
                if (facing == 2) {
                    offset = 10;
                }

                Particle particle = new Particle(self.x + offset, self.y + 35);
                effects.add(particle);
            }

            if (tick >= 18) {
                // Fires on every third tick from 18 on, taking one skill entry per volley in list
                // order.
                if (tick % 3 == 0) {
                    if (spawnIndex >= skillEntries.size()) {
                        // No targets left: fire randomly ahead
                        int offset = 12;
                        if (facing == 0) {
                            offset = -12;
                        }

                        int variant = 0;
                        if (super.skillId == 182) {
                            variant = 3;
                        }

                        // With targets used up, the caster and each helper get about a
                        // one-in-three chance per volley to shoot at a random point 120 units
                        // ahead.
                        if (GameMath.nextRandom(3) == 0) {
                            int endX = self.x + offset + directionSign * 120 + GameMath.nextNonZeroRandom(20);
                            // The start height is the caster's elevated body height at two thirds,
                            // moved down 10; the end height adds a random spread around half the
                            // body height.
                            int endY = self.y - self.elevation - (self.bodyHeight / 3 << 1) + 10 - self.bodyHeight / 2 + GameMath.nextNonZeroRandom(80);
                            World2.addTimedShot((short) 13, (byte) variant, self.x + offset, self.y - self.elevation - (self.bodyHeight / 3 << 1) + 10, endX, endY, facing,
                                    caster);
                        }

                        for (int i = 0; i < effects.size(); i++) {
                            Particle particle = (Particle) effects.get(i);
                            if (GameMath.nextRandom(3) == 0) {
                                int sideOffset = -20;
                                if (facing == 2) {
                                    sideOffset = 20;
                                }

                                int endX = particle.x + offset + sideOffset + directionSign * 120 + GameMath.nextNonZeroRandom(20);
                                int endY = particle.y - self.bodyHeight / 2 + GameMath.nextNonZeroRandom(80);
                                World2.addTimedShot((short) 13, (byte) variant, particle.x + offset + sideOffset, particle.y - self.bodyHeight / 2, endX, endY, facing, caster);
                            }
                        }
                    } else {
                        SkillEntry entry = (SkillEntry) skillEntries.get(spawnIndex);
                        spawnIndex++;
                        Actor2 victim;
                        // A null entry or a target that can no longer be found still uses up its
                        // volley, because spawnIndex has already moved on.
                        if (entry != null && (victim = Actor2.find((int) entry.targetType, entry.targetId)) != null) {
                            int shotDirection = 0;
                            // Shots face right (2) when the victim is to the right of the caster,
                            // whatever way the caster is facing.
                            if (self.x < victim.x) {
                                shotDirection = 2;
                            }

                            int offset = 12;
                            if (facing == 0) {
                                offset = -12;
                            }

                            int variant = 2;
                            if (super.skillId == 182) {
                                variant = 3;
                            }

                            World2.addTimedShot((short) 13, variant, self.x + offset, self.y - self.elevation - (self.bodyHeight / 3 << 1) + 10, victim.aimX, victim.aimY,
                                    (byte) shotDirection, caster);

                            for (int i = 0; i < effects.size(); i++) {
                                Particle particle = (Particle) effects.get(i);
                                int sideOffset = -20;
                                if (facing == 2) {
                                    sideOffset = 20;
                                }

                                // Each helper particle fires at the same victim, from 20 units to
                                // the side of its own position.
                                World2.addTimedShot((short) 13, variant, particle.x + offset + sideOffset, particle.y - self.bodyHeight / 2, victim.aimX, victim.aimY, (byte) shotDirection, caster);
                            }
                        }
                    }
                }

                setRandomOffset(15, 5, 10, true);
            }

            // Helper particles only age here; they are never removed in this routine.
            for (int i = 0; i < effects.size(); i++) {
                Particle particle = (Particle) effects.get(i);
                particle.age++;
            }

            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                particle.age++;
                // Particles in this list are dropped after 3 frames of age.
                if (particle.age >= 3) {
                    particles.remove(particle);
                    i--;
                }
            }

        } else {
            resolveHits();
        }
    }

    private void fireTwinShots() {
        if ((tick < duration || particles.size() != 0) && !checkTargetsInactive(1)) {
            // Rise, hover, then drop back down
            if (tick < 4) {
                self.velocityX = -(directionSign * 7);
                self.elevation += 20 - tick * 3;
            } else if (tick < duration - 3) {
                self.elevation = 60;
                self.velocityX = 0;
            } else {
                if (self.elevation <= 10) {
                    self.elevation = 0;
                }

                if (self.elevation != 0) {
                    self.elevation /= 3;
                }
            }

            if (tick == 5) {
                int offset = 40;
                if (facing == 2) {
                    offset = -40;
                }

                Particle particle = new Particle(self.x + offset, self.y - self.elevation);
                effects.add(particle);
            }

            // Skill 273 adds mirrored pairs above and below at ticks 10 and 15, five helpers in
            // total; other skills add one above at tick 10 and one below at tick 15, three in
            // total.
            if (super.skillId == 273) {
                if (tick == 10) {
                    int offset = 15;
                    if (facing == 2) {
                        offset = -15;
                    }

                    Particle upper = new Particle(self.x + offset, self.y - self.elevation - 45);
                    effects.add(upper);
                    Particle lower = new Particle(self.x + offset, self.y - self.elevation + 45);
                    effects.add(lower);
                }

                if (tick == 15) {
                    int offset = 40;
                    if (facing == 2) {
                        offset = -40;
                    }

                    Particle upper = new Particle(self.x + offset, self.y - self.elevation - 90);
                    effects.add(upper);
                    Particle lower = new Particle(self.x + offset, self.y - self.elevation + 90);
                    effects.add(lower);
                }
            } else {
                if (tick == 10) {
                    int offset = 15;
                    if (facing == 2) {
                        offset = -15;
                    }

                    Particle particle = new Particle(self.x + offset, self.y - self.elevation - 45);
                    effects.add(particle);
                }

                if (tick == 15) {
                    int offset = 15;
                    if (facing == 2) {
                        offset = -15;
                    }

                    Particle particle = new Particle(self.x + offset, self.y - self.elevation + 45);
                    effects.add(particle);
                }
            }

            if (tick >= 18) {
                if (tick % 3 == 0) {
                    if (spawnIndex < skillEntries.size()) {
                        SkillEntry entry = (SkillEntry) skillEntries.get(spawnIndex);
                        spawnIndex++;
                        Actor2 victim;
                        if (entry != null && (victim = Actor2.find((int) entry.targetType, entry.targetId)) != null) {
                            int shotDirection = 0;
                            if (self.x < victim.x) {
                                shotDirection = 2;
                            }

                            int offset = 12;
                            if (facing == 0) {
                                offset = -12;
                            }

                            int variant = 4;
                            if (super.skillId == 273) {
                                variant = 5;
                            }

                            World2.addTimedShot((short) 13, variant, self.x + offset, self.y - self.elevation - (self.bodyHeight / 3 << 1) + 10, victim.aimX, victim.aimY,
                                    (byte) shotDirection, caster);

                            for (int i = 0; i < effects.size(); i++) {
                                Particle particle = (Particle) effects.get(i);
                                int sideOffset = -20;
                                if (facing == 2) {
                                    sideOffset = 20;
                                }

                                World2.addTimedShot((short) 13, variant, particle.x + offset + sideOffset, particle.y - self.bodyHeight / 2, victim.aimX, victim.aimY, (byte) shotDirection, caster);
                            }
                        }
                    } else if (!Player2.lowDetail) {
                        // No targets left: fire randomly ahead
                        int offset = 12;
                        if (facing == 0) {
                            offset = -12;
                        }

                        int variant = 4;
                        if (super.skillId == 273) {
                            variant = 5;
                        }

                        if (GameMath.nextRandom(3) == 0) {
                            int endX = self.x + offset + directionSign * 120 + GameMath.nextNonZeroRandom(20);
                            int endY = self.y - self.elevation - (self.bodyHeight / 3 << 1) + 10 - self.bodyHeight / 2 + GameMath.nextNonZeroRandom(80);
                            World2.addTimedShot((short) 13, (byte) variant, self.x + offset, self.y - self.elevation - (self.bodyHeight / 3 << 1) + 10, endX, endY, facing,
                                    caster);
                        }

                        for (int i = 0; i < effects.size(); i++) {
                            Particle particle = (Particle) effects.get(i);
                            if (GameMath.nextRandom(3) == 0) {
                                int sideOffset = -20;
                                if (facing == 2) {
                                    sideOffset = 20;
                                }

                                int endX = particle.x + offset + sideOffset + directionSign * 120 + GameMath.nextNonZeroRandom(20);
                                int endY = particle.y - self.bodyHeight / 2 + GameMath.nextNonZeroRandom(80);
                                World2.addTimedShot((short) 13, (byte) variant, particle.x + offset + sideOffset, particle.y - self.bodyHeight / 2, endX, endY, facing, caster);
                            }
                        }
                    }
                }

                setRandomOffset(15, 5, 10, true);
            }

            for (int i = 0; i < effects.size(); i++) {
                Particle particle = (Particle) effects.get(i);
                particle.age++;
            }

            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                particle.age++;
                if (particle.age >= 3) {
                    particles.remove(particle);
                    i--;
                }
            }

        } else {
            resolveHits();
        }
    }

    private void flyAcrossAndBack() {
        if (tick < duration && !checkTargetsInactive(1)) {
            if (tick >= 12 && tick <= 20) {
                // Ticks 12 to 20 keep the caster invulnerable and, for the player's own actor,
                // lock input; input comes back from tick 27.
                self.invulnerable = true;
                if (self == World2.world) {
                    Player.controlsEnabled = false;
                }
            } else {
                self.invulnerable = false;
            }

            // Jump to the other side of the target and turn around
            if (tick == 16) {
                int distance = 220;
                if (facing == 0) {
                    distance = -220;
                }

                self.x += distance;
                super.originX = self.x;
                facing = (byte) (facing == 0 ? 2 : 0);
                self.direction = facing;
            }

            if (tick == 12) {
                Actor3.pushBack(-10, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                World2.addAreaShot((short) 0, 0, self.x + offset, self.y - self.bodyHeight / 2 + 2, facing, caster);
            }

            if (tick == 29) {
                setRandomOffset(5, 5, 10, true);
                applyHit(2, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                if (!checkTargetsInactive(2)) {
                    World2.addAreaShot((short) 8, 0, target.x, target.y - target.bodyHeight / 2, facing, caster);
                }

                World2.addAreaShot((short) 0, 0, self.x + offset, self.y - self.bodyHeight / 2 + 2, facing, caster);
            }

            if (tick > 20) {
                if (tick < 27) {
                    if (facing == 0) {
                        // While dashing back from tick 21 to 26 the caster moves at four times its
                        // speed toward where it now faces.
                        self.velocityX = -self.speed << 2;
                    } else {
                        self.velocityX = self.speed << 2;
                    }

                    // A trail particle is dropped every even tick, or on every tick for skill 35,
                    // half a step behind the caster.
                    if (tick % 2 == 0 || super.skillId == 35) {
                        Particle particle = new Particle(self.x - self.velocityX / 2, self.y);
                        particles.add(particle);
                    }
                } else {
                    if (self == World2.world) {
                        Player.controlsEnabled = true;
                    }

                    self.velocityX = 0;
                }

                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.age++;
                    // age / 2 >= 3 keeps each trail particle for 6 frames, twice as long as in the
                    // volley routines.
                    if (particle.age / 2 >= 3) {
                        particles.remove(particle);
                        i--;
                    }
                }

            }
        } else {
            resolveHits();
            if (self == World2.world) {
                // Only the player's own actor freezes the world when the dash ends.
                World2.setFrozen(true);
            }

        }
    }

    private void dashAcross() {
        // Ends on a lost target or once duration has passed; for skill 213 it waits until its
        // trail effects have emptied before ending.
        if (tick >= duration && (super.skillId != 213 || super.skillId == 272 || effects.size() == 0) || checkTargetsInactive(1)) {
            resolveHits();
            if (self == World2.world) {
                World2.setFrozen(true);
            }

        } else {
            // This is the same sequence as flyAcrossAndBack, moved 9 ticks earlier: push at 3,
            // jump at 7, dash from 12 to 17, and the hit at 20.
            if (tick >= 4 && tick <= 11) {
                self.invulnerable = true;
                if (self == World2.world) {
                    Player.controlsEnabled = false;
                }
            } else {
                self.invulnerable = false;
            }

            // Jump to the other side of the target and turn around
            if (tick == 7) {
                int distance = 220;
                if (facing == 0) {
                    distance = -220;
                }

                self.x += distance;
                super.originX = self.x;
                facing = (byte) (facing == 0 ? 2 : 0);
                self.direction = facing;
            }

            if (tick == 3) {
                Actor3.pushBack(-10, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                World2.addAreaShot((short) 0, 0, self.x + offset, self.y - self.bodyHeight / 2 + 2, facing, caster);
            }

            if (tick == 20) {
                setRandomOffset(5, 5, 10, true);
                applyHit(2, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }

                if (!checkTargetsInactive(2)) {
                    World2.addAreaShot((short) 8, 0, target.x, target.y - target.bodyHeight / 2, facing, caster);
                    int variant = 5;
                    if (super.skillId == 272) {
                        variant = 3;
                    }

                    World2.addAreaShot((short) 108, variant, target.x, target.y - target.bodyHeight / 2, facing, caster);
                }

                if (!checkTargetsInactive(1)) {
                    World2.addAreaShot((short) 0, 0, self.x + offset, self.y - self.bodyHeight / 2 + 2, facing, caster);
                    if (super.skillId == 181 || super.skillId == 213 || super.skillId == 272) {
                        int slashOffset = 10;
                        if (facing == 0) {
                            slashOffset = -10;
                        }

                        int variant = 0;
                        if (super.skillId == 213) {
                            variant = 3;
                        } else if (super.skillId == 272) {
                            variant = 4;
                        }

                        World2.addAreaShot((short) 119, variant, self.x + slashOffset, self.y - self.bodyHeight / 2 + 2, facing, caster);
                    }
                }
            }

            if (tick == 22 && super.skillId == 272) {
                int offset = 10;
                if (facing == 0) {
                    offset = -10;
                }

                World2.addAreaShot((short) 173, 0, self.x + offset, self.y - self.bodyHeight / 2 + 2, facing, caster);
            }

            if (tick > 11) {
                if (tick < 18) {
                    if (facing == 0) {
                        self.velocityX = -self.speed << 2;
                    } else {
                        self.velocityX = self.speed << 2;
                    }

                    if (tick % 2 == 0 || super.skillId == 35) {
                        Particle particle = new Particle(self.x - self.velocityX / 2, self.y);
                        particles.add(particle);
                    }

                    if (!checkTargetsInactive(1)) {
                        World2.addAreaShot((short) 109, 0, self.x, self.y + 5, facing, caster);
                    }

                    if (super.skillId == 213 || super.skillId == 272) {
                        Particle trail;
                        (trail = new Particle(self.x, self.y + 2)).frame = (tick - 12) / 2;
                        if (trail.frame >= stageData.frameCount) {
                            trail.frame = stageData.frameCount - 1;
                        }

                        effects.add(trail);
                    }
                } else {
                    if (self == World2.world) {
                        Player.controlsEnabled = true;
                    }

                    self.velocityX = 0;
                }

                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.age++;
                    if (particle.age / 2 >= 3) {
                        particles.remove(particle);
                        i--;
                    }
                }

                if (super.skillId == 213 || super.skillId == 272) {
                    for (int i = 0; i < effects.size(); i++) {
                        Particle particle = (Particle) effects.get(i);
                        particle.age++;
                        // Trail effects stay for 5 frames; removeAt plus the step back keeps the
                        // loop from skipping the next entry.
                        if (particle.age >= 5) {
                            effects.removeAt(i);
                            i--;
                        }
                    }

                }
            }
        }
    }

    private void swoopLeft() {
        if (!checkTargetsInactive(1)) {
            if (tick < 2) {
                self.velocityX = stepSpeed;
            } else if (tick < 5) {
                self.velocityX = -stepSpeed;
            } else {
                self.velocityX = 0;
            }
        }

        // The impact lands exactly on tick == duration; for durations of 4 or more the skill also
        // closes here.
        if (tick == duration) {
            if (!checkTargetsInactive(1)) {
                self.velocityX = 0;
            }

            if (super.skillId == 144) {
                World2.addAreaShot((short) 11, 0, super.targetX + GameMath.nextNonZeroRandom(5), targetY + GameMath.nextNonZeroRandom(10), facing, caster);
                applyHit(0, target);
            } else {
                World2.addAreaShot((short) 1, 0, super.targetX + GameMath.nextNonZeroRandom(15), targetY + GameMath.nextNonZeroRandom(15), facing, caster);
            }

            if (duration >= 4) {
                if (!checkTargetsInactive(1)) {
                    self.velocityX = 0;
                }

                resolveHits();
            }
        }

        // Short skills under 4 ticks still close at tick 4, which lets the step out and back
        // during ticks 0 to 4 finish.
        if (duration < 4 && tick == 4) {
            if (!checkTargetsInactive(1)) {
                self.velocityX = 0;
            }

            resolveHits();
        }

    }

    private void swoopRight() {
        if (!checkTargetsInactive(1)) {
            // Steps forward for ticks 0 and 1, then moves back until the skill ends.
            if (tick < 2) {
                self.velocityX = lungeSpeed;
            } else {
                self.velocityX = -lungeSpeed;
            }
        }

        if (tick >= duration) {
            if (!checkTargetsInactive(1)) {
                self.velocityX = 0;
            }

            if (super.skillId == 149) {
                World2.addAreaShot((short) 8, 0, super.targetX + GameMath.nextNonZeroRandom(5), targetY + GameMath.nextNonZeroRandom(10), facing, caster);
                applyHit(0, target);
            } else if (super.skillId == 143) {
                World2.addAreaShot((short) 11, 0, super.targetX + GameMath.nextNonZeroRandom(5), targetY + GameMath.nextNonZeroRandom(10), facing, caster);
                applyHit(0, target);
            } else {
                World2.addAreaShot((short) 1, 0, super.targetX + GameMath.nextNonZeroRandom(15), targetY + GameMath.nextNonZeroRandom(15), facing, caster);
            }

            resolveHits();
        }
    }

    private void detonateBombs() {
        if (tick == 7) {
            int shotX = super.originX;
            if (facing == 0) {
                shotX -= 15;
            } else {
                shotX += 15;
            }

            World2.addAreaShot((short) 89, 0, shotX, super.originY + 20, facing, caster);
        }

        if (tick >= 7) {
            // From tick 7, when the bomb shot is placed, the caster is locked for 6 frames, and
            // this is set again on every later tick.
            lockFrames = 6;
        }

        if (tick >= duration) {
            setRandomOffset(3, 5, 10, false);

            for (int i = 0; i < skillEntries.size(); i++) {
                SkillEntry entry;
                Actor2 victim;
                if ((entry = (SkillEntry) skillEntries.get(i)) != null && (victim = Actor2.find((int) entry.targetType, entry.targetId)) != null) {
                    World2.addAreaShot((short) 52, 0, victim.x, victim.y + 10, facing, caster);
                    World2.addAreaShot((short) 8, 0, victim.x, victim.y - victim.bodyHeight / 2, facing, caster);
                }
            }

            resolveHits();
        }
    }

    private void rainShots() {
        if (tick == 1) {
            offsets3 = new int[][]{{34, -30, 1}, {67, -44, 1}, {100, -42, 2}, {126, -17, 1}};
        }

        if (tick == 10 && !checkTargetsInactive(3)) {
            int dx = super.targetX - super.originX;
            int dy = targetY - target.bodyHeight - super.originY - 50;
            this.aimProjectile(dx, dy, null);
            aimDirection = angleToDirection(GameMath.atan2Angle(dx, dy));
            // The aim at tick 10 adds 10 ticks, so the impact and the table replay come 10 ticks
            // later; a skill already under tick 10 only gets the extension if the target is still
            // active.
            duration += 10;
        }

        // spawnIndex and lockFrames are reset here, since the table replay below reads spawnIndex
        // as a row index.
        if (tick == duration) {
            setRandomOffset(5, 5, 10, true);
            World2.addAreaShot((short) 120, 0, super.originX, super.originY, facing, caster);

            for (int i = 0; i < skillEntries.size(); i++) {
                SkillEntry entry;
                Actor2 victim;
                if ((entry = (SkillEntry) skillEntries.get(i)) != null && (victim = Actor2.find((int) entry.targetType, entry.targetId)) != null) {
                    World2.addAreaShot((short) 93, 2, victim.x + GameMath.nextNonZeroRandom(10), victim.y - victim.bodyHeight + GameMath.nextNonZeroRandom(10), facing, caster);
                }
            }

            spawnIndex = 0;
            this.lungeSpeed = 0;
            lockFrames = 0;
        }

        // Every other frame, spawn a mirrored pair of shots from the offset table
        if (tick > duration && tick % 2 == 1) {
            // In low-detail mode the shots are skipped but spawnIndex still moves on, so the skill
            // ends at the same tick.
            if (!Player2.lowDetail) {
                for (int side = 0; side < 2; side++) {
                    World2.addAreaShot((short) 120, offsets3[spawnIndex][2], super.originX + offsets3[spawnIndex][0] * (side == 0 ? 1 : -1), super.originY + offsets3[spawnIndex][1], facing, caster);
                }
            }

            spawnIndex++;
            if (spawnIndex >= offsets3.length) {
                resolveHits();
            }
        }

    }

    private void rainShotsTwin() {
        if (tick == 1) {
            // Random variants are chosen once, at tick 1, so both mirrored shots in a row share
            // the same variant.
            offsets3 = new int[][]{{40, -60, GameMath.nextRandomInRange(2, 4)}, {80, -25, GameMath.nextRandomInRange(1, 3)}, {120, -60, GameMath.nextRandomInRange(2, 4)},
                    {160, -25, GameMath.nextRandomInRange(2, 4)}};
        }

        if (tick == 10 && !checkTargetsInactive(3)) {
            int dx = super.targetX - super.originX;
            int dy = targetY - target.bodyHeight - super.originY - 50;
            this.aimProjectile(dx, dy, null);
            aimDirection = angleToDirection(GameMath.atan2Angle(dx, dy));
            duration += 10;
            chargeFrames = 14;
            // Two more bullets are aimed 80 units to each side of the target; their directions are
            // stored in index and burst.
            leftHand = aimProjectile(super.targetX + 80 - super.originX, dy, new Bullet());
            pendingShot = aimProjectile(super.targetX - 80 - super.originX, dy, new Bullet());
            index = angleToDirection(GameMath.atan2Angle(super.targetX + 80 - super.originX, dy));
            burst = angleToDirection(GameMath.atan2Angle(super.targetX - 80 - super.originX, dy));
        }

        // The side bullets exist only if tick 10 aimed them, so these updates depend on the target
        // having been active at that point.
        if (tick > 10 && tick < duration) {
            leftHand.update();
            pendingShot.update();
        }

        if (tick == duration) {
            setRandomOffset(5, 5, 10, true);
            World2.addAreaShot((short) 168, 1, super.originX, super.originY, facing, caster);

            for (int i = 0; i < skillEntries.size(); i++) {
                SkillEntry entry;
                Actor2 victim;
                if ((entry = (SkillEntry) skillEntries.get(i)) != null && (victim = Actor2.find((int) entry.targetType, entry.targetId)) != null) {
                    World2.addAreaShot((short) 93, 2, victim.x + GameMath.nextNonZeroRandom(10), victim.y - victim.bodyHeight + GameMath.nextNonZeroRandom(10), facing, caster);
                }
            }

            spawnIndex = 0;
            this.lungeSpeed = 0;
            lockFrames = 0;
        }

        // Every other frame, spawn a mirrored pair of shots from the offset table
        if (tick > duration && tick % 2 == 1) {
            if (!Player2.lowDetail) {
                for (int side = 0; side < 2; side++) {
                    World2.addAreaShot((short) 168, offsets3[spawnIndex][2], super.originX + offsets3[spawnIndex][0] * (side == 0 ? 1 : -1), super.originY + offsets3[spawnIndex][1], facing, caster);
                }
            }

            spawnIndex++;
            if (spawnIndex >= offsets3.length) {
                resolveHits();
            }
        }

    }

}
