package game10;

public final class BossStage extends Actor3 {
    private Slot[] slots;
    private Actor2 target;
    private ObjectList tracks;
    private ObjectList particles;
    private short[] frameData;
    private int stepCount;
    private Trajectory trajectory;
    private int liftSpeed;

    // Spawns particles around the target while the action runs; each expired particle leaves an effect behind.
    private void animateParticleBurst() {
        if (frame >= duration && particles.size() == 0) {
            finishAction();
        }
        // Expired particles are removed during the scan. The index steps back after each removal
        // so the element that shifts into that slot is not skipped.
        for (int i = 0; i < particles.size(); i++) {
            Particle particle;
            (particle = (Particle) particles.get(i)).update();
            if (particle.age >= particle.lifetime) {
                // Picks a variant from 1 to 3. Skill 274 always uses variant 2.
                int variant = RandomUtil.nextInt(3) + 1;
                if (super.skillId == 274) {
                    variant = 2;
                }
                if (variant == 2) {
                    Effects.spawn((short) 71, 0, particle.x, particle.y, facing, layer);
                    // Roughly one expired particle in four adds a second effect.
                    if (RandomUtil.nextInt(4) == 0) {
                        Effects.spawn((short) 108, 4, particle.x, particle.y, facing, layer);
                    }
                } else {
                    Effects.spawn((short) 38, variant, particle.x, particle.y, facing, layer);
                    if (RandomUtil.nextInt(4) == 0) {
                        if (variant == 1) {
                            Effects.spawn((short) 108, 3, particle.x, particle.y, facing, layer);
                        } else {
                            Effects.spawn((short) 108, 8, particle.x, particle.y, facing, layer);
                        }
                    }
                }
                particles.remove(particle);
                i--;
            }
        }
        // New particles stop once the duration is reached, and are never spawned in low-detail
        // mode. In low-detail mode an action can therefore finish as soon as the frame reaches its
        // duration.
        if (frame < duration && !GameConfig.lowDetail) {
            for (int i = 0; i < 2; i++) {
                Particle particle;
                (particle = new Particle()).x = target.x + RandomUtil.nextSigned(15);
                particle.y = target.y - target.bodyHeight / 2 + RandomUtil.nextSigned(10);
                particle.speedX = RandomUtil.nextSigned(4);
                particle.speedY = RandomUtil.nextSigned(5);
                particle.lifetime = RandomUtil.between(10, 14);
                particles.add(particle);
            }
            return;
        }
    }

    /**
     * Waits until the duration is reached. Then it places three effects beside the attacker,
     * impacts the target and ends the action. The isStepDone checks keep each step from running
     * twice.
     */
    private void finishTripleStrike() {
        if (frame >= duration) {
            if (!isStepDone(1)) {
                // The offsets are mirrored when facing is 0, giving positions of 20, 13 and 5
                // units in front of the attacker.
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                Effects.spawn((short) 16, 1, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10, facing, layer);
                int secondOffset = 13;
                if (facing == 0) {
                    secondOffset = -13;
                }
                Effects.spawn((short) 16, 1, attacker.x + secondOffset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10, facing, layer);
                int thirdOffset = 5;
                if (facing == 0) {
                    thirdOffset = -5;
                }
                Effects.spawn((short) 16, 1, attacker.x + thirdOffset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10, facing, layer);
            }
            if (!isStepDone(2)) {
                // Only this variant shakes the screen; finishTripleSlash does not.
                shakeScreen(3, 5, 10, false);
                setHitPose(1, target);
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
            }
            finishAction();
        }
    }

    /**
     * Same pattern as finishTripleStrike, without the screen shake. Here the right-facing offsets
     * (20, 15, 10) differ from the left-facing ones (-20, -13, -5), and each effect sits 3 units
     * lower than the previous one.
     */
    private void finishTripleSlash() {
        if (frame >= duration) {
            if (!isStepDone(1)) {
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                Effects.spawn((short) 16, 0, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10, facing, layer);
                int secondOffset = 15;
                if (facing == 0) {
                    secondOffset = -13;
                }
                Effects.spawn((short) 16, 0, attacker.x + secondOffset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 7, facing, layer);
                int thirdOffset = 10;
                if (facing == 0) {
                    thirdOffset = -5;
                }
                Effects.spawn((short) 16, 0, attacker.x + thirdOffset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 4, facing, layer);
            }
            if (!isStepDone(2)) {
                setHitPose(1, target);
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
            }
            finishAction();
        }
    }

    // Juggles the target in the air with three hits, then returns the attacker to its start position.
    private void animateAerialCombo() {
        // Everything in this branch is keyed to exact frame numbers. Changing the duration or the
        // frame rate shifts every hit.
        if (frame < duration && !isStepDone(3)) {
            // The attacker flashes in four windows: frames 13-19, 23-25, 29-31 and 35-37.
            if (frame > 12 && frame < 20 || frame > 22 && frame < 26 || frame > 28 && frame < 32 || frame > 34 && frame < 38) {
                attacker.flashing = true;
            } else {
                attacker.flashing = false;
            }
            if (frame == 17) {
                attacker.y = target.y;
                // Integer halving gives lift steps of 8, 4 and 2 on frames 17, 18 and 19. That
                // raises the target by 14 before it is pinned at 20 on frame 20.
                liftSpeed = 8;
            }
            if (frame < 20 && frame >= 17) {
                target.lift += liftSpeed;
                liftSpeed /= 2;
            }
            if (frame >= 20 && frame < 26) {
                liftSpeed = 0;
                target.lift = 20;
                attacker.lift = 15;
            }
            if (frame == 20) {
                shakeScreen(5, 5, 10, true);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                // Positions are measured back from originX, so this must run before frame 38 swaps
                // origin and destination.
                attacker.x = super.originX - offset;
                attacker.y = this.originY + target.bodyHeight / 2;
                setHitPose(0, target);
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                int variant = 1;
                // Skills 184 and 216 use negative effect variants and a closer effect offset (10
                // instead of 20).
                if (super.skillId == 184 || super.skillId == 216) {
                    variant = -1;
                    offset = 10;
                    if (facing == 0) {
                        offset = -10;
                    }
                }
                Effects.spawn((short) 16, variant, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
                if (super.skillId == 216) {
                    Effects.spawn((short) 136, 0, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
                }
            }
            if (frame >= 26 && frame < 32) {
                target.lift = 30;
                attacker.lift = 25;
            }
            if (frame == 26) {
                shakeScreen(5, 5, 10, true);
                prepareAttacker();
                attacker.direction = facing;
                int offset = 30;
                if (facing == 0) {
                    offset = -30;
                }
                attacker.x = super.originX - offset;
                attacker.y = this.originY + target.bodyHeight / 2;
                setHitPose(0, target);
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                int variant = 2;
                if (super.skillId == 184 || super.skillId == 216) {
                    variant = -2;
                    offset = 15;
                    if (facing == 0) {
                        offset = -15;
                    }
                }
                Effects.spawn((short) 16, variant, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 + 5, facing, layer);
            }
            if (frame == 32) {
                prepareAttacker();
                attacker.direction = facing;
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                attacker.x = super.originX - offset;
                attacker.y = this.originY + target.bodyHeight / 2;
                setHitPose(0, target);
                target.lift = 40;
                attacker.lift = 35;
                Effects.spawn((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                int variant = 1;
                if (super.skillId == 184 || super.skillId == 216) {
                    variant = -1;
                    offset = 10;
                    if (facing == 0) {
                        offset = -10;
                    }
                }
                Effects.spawn((short) 16, variant, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
            }
            if (frame == 38) {
                prepareAttacker();
                attacker.direction = facing;
                Trajectory path = new Trajectory();
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                // Swap origin and destination so the attacker travels back.
                int savedX = super.originX;
                int savedY = this.originY;
                super.originX = super.destX;
                this.originY = super.destY;
                super.destX = savedX;
                super.destY = savedY;
                // Example: with originX 100, destX 200 and offset 20, after the swap deltaX is 200
                // - (100 - 20) = 120, and the attacker is placed at x 80.
                int deltaX = super.originX - (super.destX - offset);
                int deltaY = this.originY - super.destY;
                attacker.x = super.destX - offset;
                attacker.y = super.destY;
                attacker.lift = 0;
                target.lift = 0;
                computeTrajectory(deltaX, deltaY, path);
                attacker.speedX = path.speedX;
                // The vertical speed from the trajectory is negated for the attacker's y axis. The
                // launch methods store it as-is in tracks.
                attacker.speedY = -path.speedY;
                attacker.goalX = path.goalX;
                attacker.goalY = path.goalY;
            }
            // Once the attacker is within arriveDistance of its goal, the goal is reset to the
            // current position so the attacker holds still.
            if (frame > 38 && Actor2.distance(attacker.x, attacker.y, attacker.goalX, attacker.goalY) < arriveDistance) {
                attacker.speedX = 0;
                attacker.speedY = 0;
                attacker.goalX = attacker.x;
                attacker.goalY = attacker.y;
            }
            return;
        }
        // Reached when the duration has elapsed or step 3 was already done. This block finishes
        // the combo and ends the action.
        if (!isStepDone(2)) {
            setHitPose(2, target);
            Effects.spawn((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
        }
        if (!isStepDone(1)) {
            int offset = 30;
            int yShift = 0;
            if (facing == 0) {
                offset = -30;
            }
            int variant = 0;
            // Skills 184 and 216 change the landing effect and lower it by 10 units.
            if (super.skillId == 184) {
                variant = 2;
                yShift = 10;
            } else if (super.skillId == 216) {
                variant = 3;
                yShift = 10;
            }
            Effects.spawn((short) 26, variant, attacker.x + offset, attacker.y - 5 + yShift, facing, layer);
            attacker.speedX = 0;
            attacker.speedY = 0;
            attacker.goalX = attacker.x;
            attacker.goalY = attacker.y;
            attacker.flashing = false;
        }
        finishAction();
    }

    /**
     * Same timing as animateAerialCombo, except the hits come ten frames earlier (10, 16, 22) and
     * the return trip starts at frame 28. The lift ramp and flashing still follow frames 17-37, so
     * they overlap the later hits.
     */
    private void animateAerialComboWithDebris() {
        if (frame < duration && !isStepDone(3)) {
            if (frame > 12 && frame < 20 || frame > 22 && frame < 26 || frame > 28 && frame < 32 || frame > 34 && frame < 38) {
                attacker.flashing = true;
            } else {
                attacker.flashing = false;
            }
            if (frame == 17) {
                attacker.y = target.y;
                liftSpeed = 8;
            }
            if (frame < 20 && frame >= 17) {
                target.lift += liftSpeed;
                liftSpeed /= 2;
            }
            if (frame >= 20 && frame < 26) {
                liftSpeed = 0;
                target.lift = 20;
                attacker.lift = 15;
            }
            if (frame == 10) {
                shakeScreen(5, 5, 10, true);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                attacker.x = super.originX - offset;
                attacker.y = this.originY + target.bodyHeight / 2;
                setHitPose(0, target);
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                // Each hit also throws debris around originX with up to 5 units of random
                // horizontal jitter.
                spawnDebris(1, super.originX + RandomUtil.nextSigned(5), this.originY - 20, 2);
            }
            if (frame >= 16 && frame < 22) {
                target.lift = 30;
                attacker.lift = 25;
            }
            if (frame == 16) {
                shakeScreen(5, 5, 10, true);
                prepareAttacker();
                attacker.direction = facing;
                int offset = 30;
                if (facing == 0) {
                    offset = -30;
                }
                attacker.x = super.originX - offset;
                attacker.y = this.originY + target.bodyHeight / 2;
                setHitPose(0, target);
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                spawnDebris(0, super.originX + RandomUtil.nextSigned(5), this.originY - 20, 2);
            }
            if (frame == 22) {
                prepareAttacker();
                attacker.direction = facing;
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                attacker.x = super.originX - offset;
                attacker.y = this.originY + target.bodyHeight / 2;
                setHitPose(0, target);
                target.lift = 40;
                attacker.lift = 35;
                Effects.spawn((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                spawnDebris(1, super.originX + RandomUtil.nextSigned(5), this.originY - 20, 2);
            }
            if (frame == 28) {
                prepareAttacker();
                attacker.direction = facing;
                Trajectory path = new Trajectory();
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                // Swap origin and destination so the attacker travels back.
                int savedX = super.originX;
                int savedY = this.originY;
                super.originX = super.destX;
                this.originY = super.destY;
                super.destX = savedX;
                super.destY = savedY;
                int deltaX = super.originX - (super.destX - offset);
                int deltaY = this.originY - super.destY;
                attacker.x = super.destX - offset;
                attacker.y = super.destY;
                attacker.lift = 0;
                target.lift = 0;
                computeTrajectory(deltaX, deltaY, path);
                attacker.speedX = path.speedX;
                attacker.speedY = -path.speedY;
                attacker.goalX = path.goalX;
                attacker.goalY = path.goalY;
            }
            if (frame > 28 && Actor2.distance(attacker.x, attacker.y, attacker.goalX, attacker.goalY) < arriveDistance) {
                attacker.speedX = 0;
                attacker.speedY = 0;
                attacker.goalX = attacker.x;
                attacker.goalY = attacker.y;
            }
            // Entries in tracks are updated and dropped once their age reaches their lifetime. The
            // index steps back after each removal.
            for (int i = 0; i < tracks.size(); i++) {
                Particle particle;
                (particle = (Particle) tracks.get(i)).update();
                if (particle.age >= particle.lifetime) {
                    tracks.remove(particle);
                    i--;
                }
            }
            return;
        }
        if (!isStepDone(2)) {
            setHitPose(2, target);
            Effects.spawn((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
        }
        if (!isStepDone(1)) {
            int offset = 30;
            int yShift = 0;
            if (facing == 0) {
                offset = -30;
            }
            int variant = 0;
            // The landing effect always uses variant 4 and sits 5 units lower than in the base
            // combo.
            Effects.spawn((short) 26, 4, attacker.x + offset, attacker.y - 5 + 10, facing, layer);
            attacker.speedX = 0;
            attacker.speedY = 0;
            attacker.goalX = attacker.x;
            attacker.goalY = attacker.y;
            attacker.flashing = false;
        }
        finishAction();
    }

    /**
     * A shorter combo: hits at frames 10, 16 and 22, with the lift ramp at frames 7-9. It has no
     * return trajectory; the attacker is only stopped once it is within arriveDistance of its goal
     * after frame 23.
     */
    private void animateShortAerialCombo() {
        if (frame < duration && !isStepDone(3)) {
            if (frame > 2 && frame < 10 || frame > 12 && frame < 16 || frame > 18 && frame < 22) {
                attacker.flashing = true;
            } else {
                attacker.flashing = false;
            }
            if (frame == 7) {
                attacker.y = target.y;
                liftSpeed = 8;
            }
            // As in animateAerialCombo, lift steps of 8, 4 and 2 add 14 before the lift is pinned
            // at 20.
            if (frame < 10 && frame >= 7) {
                target.lift += liftSpeed;
                liftSpeed /= 2;
            }
            if (frame >= 10 && frame < 16) {
                liftSpeed = 0;
                target.lift = 20;
                attacker.lift = 15;
            }
            if (frame == 10) {
                shakeScreen(5, 5, 10, true);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                attacker.x = super.originX - offset;
                attacker.y = originY + target.bodyHeight / 2;
                setHitPose(0, target);
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                Effects.spawn((short) 16, 1, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
            }
            if (frame >= 16 && frame < 22) {
                target.lift = 30;
                attacker.lift = 25;
            }
            if (frame == 16) {
                shakeScreen(5, 5, 10, true);
                prepareAttacker();
                attacker.direction = facing;
                int offset = 30;
                if (facing == 0) {
                    offset = -30;
                }
                attacker.x = super.originX - offset;
                attacker.y = originY + target.bodyHeight / 2;
                setHitPose(0, target);
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                Effects.spawn((short) 16, 2, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 + 5, facing, layer);
            }
            if (frame == 22) {
                prepareAttacker();
                attacker.direction = facing;
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                attacker.x = super.originX - offset;
                attacker.y = originY + target.bodyHeight / 2;
                setHitPose(0, target);
                target.lift = 40;
                attacker.lift = 35;
                Effects.spawn((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                Effects.spawn((short) 16, 1, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
                // The final knock-back is applied on the last hit frame itself, not after the
                // duration elapses.
                if (!isStepDone(2)) {
                    setHitPose(2, target);
                    Effects.spawn((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                }
            }
            if (frame > 23 && Actor2.distance(attacker.x, attacker.y, attacker.goalX, attacker.goalY) < arriveDistance) {
                attacker.speedX = 0;
                attacker.speedY = 0;
                attacker.goalX = attacker.x;
                attacker.goalY = attacker.y;
            }
            return;
        }
        if (!isStepDone(1)) {
            int offset = 30;
            if (facing == 0) {
                offset = -30;
            }
            int variant = 0;
            if (super.skillId == 184) {
                variant = 2;
            }
            Effects.spawn((short) 26, variant, attacker.x + offset, attacker.y - 5, facing, layer);
            Effects.spawn((short) 108, 3, attacker.x + offset, attacker.y - 35, facing, layer);
            attacker.speedX = 0;
            attacker.speedY = 0;
            attacker.goalX = attacker.x;
            attacker.goalY = attacker.y;
            attacker.flashing = false;
        }
        finishAction();
    }

    // Throws the target up, follows it with the attacker and strikes it several times.
    private void animateLaunchCombo() {
        // Hits at frames 5, 10, 22, 37, 42 and 47. The target is thrown upward on frames 21-26 and
        // held in the air after frame 26.
        if (frame < duration && !isStepDone(3)) {
            for (int i = 0; i < tracks.size(); i++) {
                Trajectory path;
                (path = (Trajectory) tracks.get(i)).update();
                // On the tick after a track is created it is parked on the target. The track is
                // then discarded after 10 ticks.
                if (path.tick == path.startTick + 1) {
                    path.speedX = 0;
                    path.speedY = 0;
                    path.x = target.x;
                    path.y = target.y;
                }
                if (path.tick > path.startTick + 10) {
                    tracks.remove(path);
                    i--;
                }
            }
            if (frame <= duration) {
                if (frame == 21) {
                    // The lift goes 12, 10, 8, 6, 4, 2 over frames 21-26, for a total rise of 42.
                    // After that it is fixed at 45.
                    liftSpeed = 12;
                }
                if (frame >= 21 && frame <= 26) {
                    target.lift += liftSpeed;
                    liftSpeed -= 2;
                }
                if (frame > 26) {
                    liftSpeed = 0;
                    setHitPose(-1, target);
                    attacker.y = target.y;
                    attacker.speedX = 0;
                    attacker.lift = 40;
                    target.lift = 45;
                } else if (frame == 24) {
                    setHitPose(-1, target);
                    int standX = target.x - 10;
                    if (facing == 0) {
                        standX = target.x + 10;
                    }
                    // Integer division leaves the attacker up to 3 units short; frame 27 then
                    // matches y and stops horizontal motion. Example: a gap of 30 gives speedX 7.
                    int gap = standX - attacker.x;
                    attacker.speedX = gap / 4;
                } else if (frame >= 22) {
                    setHitPose(-1, target);
                }
            }
            // Frames 37 and 42 replay the effects of frames 5 and 10 without calling setHitPose,
            // since the target is already held airborne.
            if (frame == 5 || frame == 37) {
                shakeScreen(5, 5, 10, true);
                if (frame == 5) {
                    setHitPose(0, target);
                }
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                Effects.spawn((short) 16, 1, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
            }
            if (frame == 10 || frame == 42) {
                if (frame == 10) {
                    setHitPose(0, target);
                }
                int offset = 30;
                if (facing == 0) {
                    offset = -30;
                }
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                Effects.spawn((short) 16, 2, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 + 5, facing, layer);
            }
            if (frame == 47) {
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                Effects.spawn((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                Effects.spawn((short) 16, 1, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
            }
            if (frame == 12) {
                Effects.spawn((short) 30, 0, attacker.x, attacker.y - attacker.bodyHeight / 2, 300, facing, layer);
            }
            if (frame == 22) {
                shakeScreen(5, 5, 10, true);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                setHitPose(0, target);
                Effects.spawn((short) 19, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                // The slash effect is placed at destX, not at the attacker's current x.
                Effects.spawn((short) 16, 1, super.destX + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
                // The track runs from the destination to the target. Other frames reuse it as a
                // short trail.
                Trajectory path = computeTrajectory(target.x - super.destX, target.y - super.destY, new Trajectory());
                tracks.add(path);
            }
            return;
        }
        // After the combo, horizontal motion stops and the attacker drops back to the ground.
        if (!isStepDone(1)) {
            attacker.speedX = 0;
            attacker.lift = 0;
        }
        finishAction();
    }

    /**
     * A compressed launch: the target rises on frames 1-6 and hits land on frames 8 and 12.
     */
    private void animateLaunchStrike() {
        if (frame < duration && !isStepDone(3)) {
            for (int i = 0; i < tracks.size(); i++) {
                Trajectory path;
                (path = (Trajectory) tracks.get(i)).update();
                if (path.tick == path.startTick + 1) {
                    path.speedX = 0;
                    path.speedY = 0;
                    // For skills 183 and 215, the parked track keeps drifting upward at 4 per tick
                    // and lives for 7 ticks instead of 5.
                    if (super.skillId == 183 || super.skillId == 215) {
                        path.speedY = -4;
                    }
                    path.x = target.x;
                    path.y = target.y;
                }
                if (super.skillId != 183 && super.skillId != 215) {
                    if (path.tick > path.startTick + 5) {
                        tracks.remove(path);
                        i--;
                    }
                } else if (path.tick > path.startTick + 7) {
                    tracks.remove(path);
                    i--;
                }
            }
            if (frame <= 14) {
                if (frame == 1) {
                    // The lift goes 12, 10, 8, 6, 4, 2 over frames 1-6, a rise of 42, then is
                    // fixed at 45 from frame 7.
                    liftSpeed = 12;
                }
                if (frame >= 1 && frame <= 6) {
                    target.lift += liftSpeed;
                    liftSpeed -= 2;
                }
                if (frame > 6) {
                    liftSpeed = 0;
                    setHitPose(-1, target);
                    attacker.y = target.y;
                    attacker.speedX = 0;
                    attacker.lift = 40;
                    target.lift = 45;
                } else if (frame == 4) {
                    setHitPose(-1, target);
                    int standX = target.x - 10;
                    if (facing == 0) {
                        standX = target.x + 10;
                    }
                    int gap = standX - attacker.x;
                    attacker.speedX = gap / 4;
                } else if (frame >= 2) {
                    setHitPose(-1, target);
                }
            }
            if (frame == 8 || frame == 12) {
                shakeScreen(5, 5, 10, true);
                setHitPose(1, target);
                int offset = 20;
                if (facing == 0) {
                    offset = -20;
                }
                int variant = 1;
                // Skill 183 uses the negative slash variant. Skill 215 uses effect 135 instead of
                // the slash.
                if (super.skillId == 183) {
                    variant = -1;
                }
                Effects.spawn((short) 10, 0, target.x, target.y - target.lift - target.bodyHeight / 2, facing, layer);
                Effects.spawn((short) 108, 2, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
                if (super.skillId == 215) {
                    Effects.spawn((short) 135, 0, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 5 + 5, facing, layer);
                } else {
                    Effects.spawn((short) 16, variant, attacker.x + offset, attacker.y - attacker.lift - attacker.bodyHeight / 2 - 10 + 5, facing, layer);
                }
            }
            // The track is added after the track update loop, so its first update happens on the
            // next frame.
            if (frame == 1) {
                Trajectory path = computeTrajectory(target.x - super.destX, target.y - super.destY, new Trajectory());
                tracks.add(path);
            }
            return;
        }
        if (!isStepDone(1)) {
            attacker.speedX = 0;
            attacker.lift = 0;
        }
        finishAction();
    }
}
