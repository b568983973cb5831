/*
 * Runs the frame-by-frame timelines of several skill animations, one private method per timeline.
 * Each method compares the inherited step counter against endStep, moves the caster (gameData) and
 * sometimes target, spawns screen effects through GameScreen.spawnEffect, and ends by calling
 * applyHits. objectList and shadowList hold the Bullets or Particles a timeline creates; most
 * timelines age these by lifetime each step and drop the expired ones. spawnIndex is a shared
 * cursor, into targets in the drop and spread timelines and into pendingProjectiles rows in the
 * orbit timelines, and the orbit timelines reset it to 0 at endStep.
 */
package game6;

public final class LevelStage extends Actor4 {
    /**
     * Advances by one per volley. The orbit timelines read pendingProjectiles[spawnIndex], so
     * there it has to start from the 0 written at endStep.
     */
    private int spawnIndex;
    // Each row: {x offset, y offset, effect variant}
    private int[][] pendingProjectiles;
    private Segment[] segments;
    /**
     * Actor that this stage lifts, pins and strikes; passed to setAttackVisual and
     * applyGravityStep and read for effect positions.
     */
    private Actor target;
    /**
     * Holds Bullets in updateStartPhase and Particles in the other timelines. Its entries are cast
     * to whichever type the running timeline expects.
     */
    private ObjectList objectList;
    /**
     * In updateStartPhase its Bullets start updating on a staggered schedule. Elsewhere its
     * Particles act as extra emitters whose x and y become extra origins for effect 13, or they
     * are dash trail marks.
     */
    private ObjectList shadowList;
    private short[] indexTable;
    private int auxValue;
    /**
     * Flanking bullet aimed 80 units to the +x side of destX, created at step 10 of
     * updateDualOrbitPhase.
     */
    private Bullet side1;
    /**
     * Flanking bullet aimed 80 units to the -x side of destX.
     */
    private Bullet side2;
    /**
     * Wrapped angle from origin toward side1's aim point, recorded at the same step side1 is
     * spawned.
     */
    private int prevAngle1;
    private int prevAngle2;
    /**
     * Only updateStartPhase uses it, as a shrinking lift increment: 12, 10, 8, 6, 4, 2 over steps
     * 1 to 6, so target.height gains 42 in total.
     */
    private int collisionOffsetX;

    /**
     * Active only while step < endStep and !isAlive(3). Outside that window the single final pass
     * resets the caster and applies hits.
     */
    private void updateStartPhase() {
        if (step < endStep && !isAlive(3)) {
            for (int i = 0; i < objectList.size(); i++) {
                Bullet bullet = (Bullet) objectList.get(i);
                bullet.update();

                // A bullet whose overlapCheck is exactly one past its hopHeight has its animation
                // restarted on frame row -4. It is dropped once overlapCheck passes hopHeight + 7.
                if (bullet.overlapCheck == bullet.hopHeight + 1) {
                    bullet.frame = 0;
                    bullet.frameRow = -4;
                }

                if (bullet.overlapCheck > bullet.hopHeight + 7) {
                    objectList.remove(bullet);
                    // The removal shifts the loop's view of the list, so i steps back to revisit
                    // the same index instead of skipping the next bullet.
                    --i;
                }
            }

            if (step <= 14) {
                // The increment is seeded at step 1, before the add below runs for that same step,
                // so the first lift is 12 rather than 0.
                if (step == 1) {
                    collisionOffsetX = 12;
                }

                if (step >= 1 && step <= 6) {
                    target.height += collisionOffsetX;
                    collisionOffsetX -= 2;
                }

                // From step 7 to 14 positions are pinned each step. The caster takes the target's
                // y, stops moving sideways and holds height 40, and the target holds height 45,
                // which overrides the 42 accumulated lift.
                if (step > 6) {
                    collisionOffsetX = 0;
                    setAttackVisual(-1, target);
                    gameData.y = target.y;
                    gameData.velocityX = 0;
                    gameData.height = 40;
                    target.height = 45;
                } else if (step == 4) {
                    setAttackVisual(-1, target);
                    int pushX = 0;
                    int pushY = 0;
                } else if (step >= 2) {
                    setAttackVisual(-1, target);
                }
            }

            // Two impact beats, at steps 8 and 12. Effect 10 lands at the target's mid-body, and
            // effect 108 (variant 2) appears 20 units ahead of the caster, with the sign flipped
            // when facing is 0. Its y works out to 5 above the mid-body line.
            if (step == 8 || step == 12) {
                setImageIndex(5, 5, 10, true);
                setAttackVisual(1, target);
                int effectOffsetX = 20;
                if (facing == 0) {
                    effectOffsetX = -20;
                }

                int effectOffsetY = 0;
                GameScreen.spawnEffect((short) 10, 0, target.x,
                        target.y - target.height - target.bodyHeight / 2, facing, effectOwner);
                GameScreen.spawnEffect((short) 108, 2, gameData.x + effectOffsetX,
                        gameData.y - gameData.height - gameData.bodyHeight / 2 - 10 + 5, facing, effectOwner);
            }

            if (step == 1) {
                int effectDestY = 0;
                // The spray bullet is created with a y offset from originY to the target and
                // remembers the target's position as its start point, then joins objectList so the
                // loop above ages and removes it.
                Bullet spray = spawnBullet(0, target.y - originY, new Bullet());
                spray.startX = target.x;
                spray.startY = target.y;
                objectList.add(spray);

                // Effect 170 is placed 5 units toward the facing side (+5 unless facing is 0) and
                // 22 below the caster's y.
                int effectOffsetX = facing == 0 ? 5 : -5;
                GameScreen.spawnEffect((short) 170, 0, gameData.x + effectOffsetX, gameData.y + 22, facing,
                        effectOwner);
            }

            for (int i = 0; i < shadowList.size(); i++) {
                // Entry i starts updating only after step 8 + 4*i. For example, entry 0 from step
                // 9, entry 1 from step 13, entry 2 from step 17.
                if (step > 8 + (i << 2)) {
                    Bullet particle;
                    (particle = (Bullet) shadowList.get(i)).update();
                }
            }
            return;
        }

        // The reset of velocity, height and invulnerability is skipped when isAlive(1) holds, but
        // applyHits still runs.
        if (!isAlive(1)) {
            gameData.velocityX = 0;
            gameData.height = 0;
            gameData.invulnerable = false;
        }
        applyHits();
    }

    /**
     * Grows three emitter particles, then from step 18 fires effect 13 volleys from the caster and
     * each emitter, first at random spots and then at resolved targets.
     */
    private void updateDropPhase() {
        // && binds before ||, so the exit is (step past end and objectList empty) or isAlive(1).
        // Past endStep the timeline keeps running until objectList drains.
        if (step >= endStep && objectList.size() == 0 || isAlive(1)) {
            applyHits();
            return;
        }

        int offsetX;
        // Emitter one appears at step 5, 30 units to the side (-30 when facing is 2). Emitters two
        // and three follow at steps 10 and 15, 10 units to the other side, at 35 above and 35
        // below the caster's y.
        if (step == 5) {
            offsetX = 30;
            if (facing == 2) {
                offsetX = -30;
            }

            Particle p = new Particle(gameData.x + offsetX, gameData.y);
            shadowList.add(p);
        }

        if (step == 10) {
            offsetX = -10;
            if (facing == 2) {
                offsetX = 10;
            }

            Particle p = new Particle(gameData.x + offsetX, gameData.y - 35);
            shadowList.add(p);
        }

        if (step == 15) {
            offsetX = -10;
            if (facing == 2) {
                offsetX = 10;
            }

            Particle p = new Particle(gameData.x + offsetX, gameData.y + 35);
            shadowList.add(p);
        }

        // Volleys fire on steps divisible by 3 from 18 onward (18, 21, 24, ...). Each volley fires
        // at most once per emitter.
        if (step >= 18) {
            if (step % 3 == 0) {
                // This branch runs only once spawnIndex has used up every target: random scatter
                // takes over. Skill 182 uses variant 3, others variant 0.
                if (spawnIndex >= targets.size()) {
                    offsetX = 12;
                    if (facing == 0) {
                        offsetX = -12;
                    }

                    int effectType = 0;
                    if (skillId == 182) {
                        effectType = 3;
                    }

                    // Each origin fires with a 1-in-3 chance per volley, drawn separately for the
                    // caster and for each emitter.
                    if (MathUtil.nextInt(3) == 0) {
                        int effectDestX = gameData.x + offsetX + direction * 120 + MathUtil.nextNonZero(20);
                        // The source y is y - height - 2*(bodyHeight/3) + 10. With bodyHeight 60
                        // that is y - height - 30, and the destination sits a further bodyHeight/2
                        // = 30 higher, plus the random term.
                        int effectDestY = gameData.y - gameData.height - (gameData.bodyHeight / 3 << 1) + 10
                                - gameData.bodyHeight / 2 + MathUtil.nextNonZero(80);

                        GameScreen.spawnEffect((short) 13, (byte) effectType, gameData.x + offsetX,
                                gameData.y - gameData.height - (gameData.bodyHeight / 3 << 1) + 10,
                                effectDestX, effectDestY, facing, effectOwner);
                    }

                    for (int i = 0; i < shadowList.size(); i++) {
                        Particle p = (Particle) shadowList.get(i);
                        if (MathUtil.nextInt(3) == 0) {
                            int pOffsetX = -20;
                            if (facing == 2) {
                                pOffsetX = 20;
                            }

                            int effectDestX = p.x + offsetX + pOffsetX + direction * 120
                                    + MathUtil.nextNonZero(20);

                            int effectDestY = p.y - gameData.bodyHeight / 2 + MathUtil.nextNonZero(80);

                            GameScreen.spawnEffect((short) 13, (byte) effectType, p.x + offsetX + pOffsetX,
                                    p.y - gameData.bodyHeight / 2, effectDestX, effectDestY, facing, effectOwner);
                        }
                    }
                } else {
                    // Takes the next target slot. A null entry or an actor that cannot be found
                    // still uses up the slot but spawns nothing.
                    SkillInfo info = (SkillInfo) targets.get(spawnIndex);
                    ++spawnIndex;

                    Actor actor;
                    if (info != null && (actor = Actor.find((int) info.actorId, info.flags)) != null) {
                        int resolvedEffectFlip = 0;
                        // Flip 2 is used when the target lies to the right of the caster (larger
                        // x), otherwise 0. Facing plays no part here.
                        if (gameData.x < actor.x) {
                            resolvedEffectFlip = 2;
                        }

                        offsetX = 12;
                        if (facing == 0) {
                            offsetX = -12;
                        }

                        // Aimed bolts use variant 2 where the random scatter uses 0. Skill 182
                        // forces 3 for both.
                        int effectType = 2;
                        if (skillId == 182) {
                            effectType = 3;
                        }

                        GameScreen.spawnEffect((short) 13, effectType, gameData.x + offsetX,
                                gameData.y - gameData.height - (gameData.bodyHeight / 3 << 1) + 10,
                                actor.hitX, actor.hitY, (byte) resolvedEffectFlip, effectOwner);

                        for (int i = 0; i < shadowList.size(); i++) {
                            Particle p = (Particle) shadowList.get(i);
                            int pOffsetX = -20;
                            if (facing == 2) {
                                pOffsetX = 20;
                            }

                            GameScreen.spawnEffect((short) 13, effectType, p.x + offsetX + pOffsetX,
                                    p.y - gameData.bodyHeight / 2, actor.hitX, actor.hitY,
                                    (byte) resolvedEffectFlip, effectOwner);
                        }
                    }
                }
            }

            // Runs on every step from 18, not only on volley steps.
            setImageIndex(15, 5, 10, true);
        }

        // Emitters age but are never removed here. Only objectList particles expire, on reaching
        // lifetime 3.
        for (int i = 0; i < shadowList.size(); i++) {
            Particle p = (Particle) shadowList.get(i);
            ++p.lifetime;
        }

        for (int i = 0; i < objectList.size(); i++) {
            Particle p = (Particle) objectList.get(i);
            ++p.lifetime;

            if (p.lifetime >= 3) {
                objectList.remove(p);
                --i;
            }
        }
    }

    /**
     * Same exit rule as updateDropPhase, but the caster also rises, hovers and lands, and the
     * volley order is reversed: targets first, then random scatter.
     */
    private void updateSpreadPhase() {
        if (step >= endStep && objectList.size() == 0 || isAlive(1)) {
            applyHits();
            return;
        }

        if (step < 4) {
            // Caster drifts against direction at 7 per step while rising by 20 - 3*step. For steps
            // 0 to 3 the gains are 20, 17, 14 and 11.
            gameData.velocityX = -(direction * 7);
            gameData.height += 20 - step * 3;
        } else if (step < endStep - 3) {
            gameData.height = 60;
            gameData.velocityX = 0;
        } else {
            // The descent divides height by 3 with integer division and snaps to 0 at 10 or below.
            // From 60 the sequence is 20, 6, then 0.
            if (gameData.height <= 10) {
                gameData.height = 0;
            }

            if (gameData.height != 0) {
                gameData.height /= 3;
            }
        }

        int offsetX;
        if (step == 5) {
            offsetX = 40;
            if (facing == 2) {
                offsetX = -40;
            }

            // Emitter y is taken from y - height at spawn time, so emitters stay where the raised
            // caster was.
            Particle p = new Particle(gameData.x + offsetX, gameData.y - gameData.height);
            shadowList.add(p);
        }

        // Skill 273 builds five emitters: one at step 5, a pair at ±45 at step 10, and a pair at
        // ±90, 40 units out, at step 15. Other skills build three, at steps 5, 10 and 15.
        if (skillId == 273) {
            if (step == 10) {
                offsetX = 15;
                if (facing == 2) {
                    offsetX = -15;
                }

                Particle p = new Particle(gameData.x + offsetX, gameData.y - gameData.height - 45);
                shadowList.add(p);

                Particle p2 = new Particle(gameData.x + offsetX, gameData.y - gameData.height + 45);
                shadowList.add(p2);
            }

            if (step == 15) {
                offsetX = 40;
                if (facing == 2) {
                    offsetX = -40;
                }

                Particle p = new Particle(gameData.x + offsetX, gameData.y - gameData.height - 90);
                shadowList.add(p);

                Particle p2 = new Particle(gameData.x + offsetX, gameData.y - gameData.height + 90);
                shadowList.add(p2);
            }
        } else {
            if (step == 10) {
                offsetX = 15;
                if (facing == 2) {
                    offsetX = -15;
                }

                Particle p = new Particle(gameData.x + offsetX, gameData.y - gameData.height - 45);
                shadowList.add(p);
            }

            if (step == 15) {
                offsetX = 15;
                if (facing == 2) {
                    offsetX = -15;
                }

                Particle p = new Particle(gameData.x + offsetX, gameData.y - gameData.height + 45);
                shadowList.add(p);
            }
        }

        if (step >= 18) {
            if (step % 3 == 0) {
                // Targets are consumed first here. The random scatter below starts only after
                // every target slot is used.
                if (spawnIndex < targets.size()) {
                    SkillInfo info = (SkillInfo) targets.get(spawnIndex);
                    ++spawnIndex;

                    Actor actor;
                    if (info != null && (actor = Actor.find((int) info.actorId, info.flags)) != null) {
                        int effectFlip = 0;
                        if (gameData.x < actor.x) {
                            effectFlip = 2;
                        }

                        offsetX = 12;
                        if (facing == 0) {
                            offsetX = -12;
                        }

                        // Variant 4, or 5 for skill 273, is shared by the caster bolt and every
                        // emitter bolt of the volley.
                        int stageEffectType = 4;
                        if (skillId == 273) {
                            stageEffectType = 5;
                        }

                        GameScreen.spawnEffect((short) 13, stageEffectType, gameData.x + offsetX,
                                gameData.y - gameData.height - (gameData.bodyHeight / 3 << 1) + 10,
                                actor.hitX, actor.hitY, (byte) effectFlip, effectOwner);

                        for (int i = 0; i < shadowList.size(); i++) {
                            Particle p = (Particle) shadowList.get(i);
                            int pOffsetX = -20;
                            if (facing == 2) {
                                pOffsetX = 20;
                            }

                            GameScreen.spawnEffect((short) 13, stageEffectType, p.x + offsetX + pOffsetX,
                                    p.y - gameData.bodyHeight / 2, actor.hitX, actor.hitY,
                                    (byte) effectFlip, effectOwner);
                        }
                    }
                } else if (!Game.hidden) {
                    offsetX = 12;
                    if (facing == 0) {
                        offsetX = -12;
                    }

                    int effectType = 4;
                    if (skillId == 273) {
                        effectType = 5;
                    }

                    if (MathUtil.nextInt(3) == 0) {
                        int effectDestX = gameData.x + offsetX + direction * 120 + MathUtil.nextNonZero(20);

                        int effectDestY = gameData.y - gameData.height - (gameData.bodyHeight / 3 << 1) + 10
                                - gameData.bodyHeight / 2 + MathUtil.nextNonZero(80);

                        GameScreen.spawnEffect((short) 13, (byte) effectType, gameData.x + offsetX,
                                gameData.y - gameData.height - (gameData.bodyHeight / 3 << 1) + 10,
                                effectDestX, effectDestY, facing, effectOwner);
                    }

                    for (int i = 0; i < shadowList.size(); i++) {
                        Particle p = (Particle) shadowList.get(i);
                        if (MathUtil.nextInt(3) == 0) {
                            int pOffsetX = -20;
                            if (facing == 2) {
                                pOffsetX = 20;
                            }

                            int effectDestX = p.x + offsetX + pOffsetX + direction * 120
                                    + MathUtil.nextNonZero(20);

                            int effectDestY = p.y - gameData.bodyHeight / 2 + MathUtil.nextNonZero(80);

                            GameScreen.spawnEffect((short) 13, (byte) effectType, p.x + offsetX + pOffsetX,
                                    p.y - gameData.bodyHeight / 2, effectDestX, effectDestY, facing, effectOwner);
                        }
                    }
                }
            }

            // Runs every step from 18, as in the drop timeline.
            setImageIndex(15, 5, 10, true);
        }

        for (int i = 0; i < shadowList.size(); i++) {
            Particle p = (Particle) shadowList.get(i);
            ++p.lifetime;
        }

        // objectList particles are removed at lifetime 3. Emitters in shadowList age without
        // limit.
        for (int i = 0; i < objectList.size(); i++) {
            Particle p = (Particle) objectList.get(i);
            ++p.lifetime;

            if (p.lifetime >= 3) {
                objectList.remove(p);
                --i;
            }
        }
    }

    /**
     * Vanish-and-reappear dash: the caster turns invulnerable, jumps 220 units, turns around,
     * dashes back and strikes at step 29.
     */
    private void updateDashPhase() {
        // The finish runs on the first step at or past endStep, or whenever isAlive(1) holds. For
        // the local player it also calls setCameraLocked(true).
        if (step >= endStep || isAlive(1)) {
            applyHits();
            if (gameData == GameScreen.localPlayer) {
                GameScreen.setCameraLocked(true);
            }
            return;
        }

        // Steps 12 to 20 are invulnerable and clear Player.ready for the local player. Ready is
        // set back to true from step 27.
        if (step >= 12 && step <= 20) {
            gameData.invulnerable = true;
            if (gameData == GameScreen.localPlayer) {
                Player.ready = false;
            }
        } else {
            gameData.invulnerable = false;
        }

        // At step 16 the caster moves 220 units toward the facing side (-220 when facing is 0),
        // originX follows, and facing flips. Any facing other than 0 becomes 0, and 0 becomes 2.
        if (step == 16) {
            int jumpDistance = 220;
            if (facing == 0) {
                jumpDistance = -220;
            }

            gameData.x += jumpDistance;
            originX = gameData.x;
            facing = (byte) (facing == 0 ? 2 : 0);
            gameData.facing = facing;
        }

        if (step == 12) {
            // Applies the gravity step to target and marks the departure point with effect 0, 20
            // units toward the facing side.
            Actor4.applyGravityStep(-10, target);
            int offsetX = 20;
            if (facing == 0) {
                offsetX = -20;
            }

            GameScreen.spawnEffect((short) 0, 0, gameData.x + offsetX,
                    gameData.y - gameData.bodyHeight / 2 + 2, facing, effectOwner);
        }

        if (step == 29) {
            setImageIndex(5, 5, 10, true);
            setAttackVisual(2, target);
            int effectOffsetX = 20;
            if (facing == 0) {
                effectOffsetX = -20;
            }

            // Effect 8 on the target is skipped when isAlive(2) holds. The caster's effect 0 still
            // fires.
            if (!isAlive(2)) {
                GameScreen.spawnEffect((short) 8, 0, target.x, target.y - target.bodyHeight / 2, facing,
                        effectOwner);
            }

            GameScreen.spawnEffect((short) 0, 0, gameData.x + effectOffsetX,
                    gameData.y - gameData.bodyHeight / 2 + 2, facing, effectOwner);
        }

        if (step > 20) {
            // Steps 21 to 26 dash toward the new facing at four times moveSpeed. Steps 27 and
            // later stop the caster and give control back.
            if (step < 27) {
                if (facing == 0) {
                    // Unary minus binds before <<, so this is (-moveSpeed) * 4. With moveSpeed 5
                    // the velocity is -20.
                    gameData.velocityX = -gameData.moveSpeed << 2;
                } else {
                    gameData.velocityX = gameData.moveSpeed << 2;
                }

                // Afterimages drop on even steps, or on every step for skill 35, half a velocity
                // behind the caster. With velocity 20, that is 10 units back.
                if (step % 2 == 0 || skillId == 35) {
                    Particle p = new Particle(gameData.x - gameData.velocityX / 2, gameData.y);
                    objectList.add(p);
                }
            } else {
                if (gameData == GameScreen.localPlayer) {
                    Player.ready = true;
                }

                gameData.velocityX = 0;
            }

            for (int i = 0; i < objectList.size(); i++) {
                Particle p = (Particle) objectList.get(i);
                ++p.lifetime;

                // The halving doubles the lifespan: a particle is removed once lifetime reaches 6.
                if (p.lifetime / 2 >= 3) {
                    objectList.remove(p);
                    --i;
                }
            }
        }
    }

    /**
     * Same dash as updateDashPhase on an earlier clock: invulnerable 4 to 11, jump at 7, strike at
     * 20, dash 12 to 17. Skills 213 and 272 also leave trail particles.
     */
    private void updateRushPhase() {
        // Checked case by case: skill 213 past endStep waits for shadowList to empty, every other
        // skill finishes at endStep, and isAlive(1) finishes at any step.
        if (step >= endStep && (skillId != 213 || skillId == 272 || shadowList.size() == 0) || isAlive(1)) {
            applyHits();
            if (gameData == GameScreen.localPlayer) {
                GameScreen.setCameraLocked(true);
            }
            return;
        }

        if (step >= 4 && step <= 11) {
            gameData.invulnerable = true;
            if (gameData == GameScreen.localPlayer) {
                Player.ready = false;
            }
        } else {
            gameData.invulnerable = false;
        }

        if (step == 7) {
            int jumpDistance = 220;
            if (facing == 0) {
                jumpDistance = -220;
            }

            gameData.x += jumpDistance;
            originX = gameData.x;
            facing = (byte) (facing == 0 ? 2 : 0);
            gameData.facing = facing;
        }

        if (step == 3) {
            Actor4.applyGravityStep(-10, target);
            int offsetX = 20;
            if (facing == 0) {
                offsetX = -20;
            }

            GameScreen.spawnEffect((short) 0, 0, gameData.x + offsetX,
                    gameData.y - gameData.bodyHeight / 2 + 2, facing, effectOwner);
        }

        if (step == 20) {
            setImageIndex(5, 5, 10, true);
            setAttackVisual(2, target);
            int offsetX = 20;
            if (facing == 0) {
                offsetX = -20;
            }

            // With !isAlive(2), the target gets effect 8 and effect 108, whose variant is 5, or 3
            // for skill 272.
            if (!isAlive(2)) {
                GameScreen.spawnEffect((short) 8, 0, target.x, target.y - target.bodyHeight / 2, facing,
                        effectOwner);

                int effectType = 5;
                if (skillId == 272) {
                    effectType = 3;
                }

                GameScreen.spawnEffect((short) 108, effectType, target.x, target.y - target.bodyHeight / 2,
                        facing, effectOwner);
            }

            if (!isAlive(1)) {
                GameScreen.spawnEffect((short) 0, 0, gameData.x + offsetX,
                        gameData.y - gameData.bodyHeight / 2 + 2, facing, effectOwner);

                // Skills 181, 213 and 272 add effect 119 10 units ahead of the caster, using
                // variants 0, 3 and 4 respectively.
                if (skillId == 181 || skillId == 213 || skillId == 272) {
                    int effectOffsetX = 10;
                    if (facing == 0) {
                        effectOffsetX = -10;
                    }

                    int effectType = 0;
                    if (skillId == 213) {
                        effectType = 3;
                    } else if (skillId == 272) {
                        effectType = 4;
                    }

                    GameScreen.spawnEffect((short) 119, effectType, gameData.x + effectOffsetX,
                            gameData.y - gameData.bodyHeight / 2 + 2, facing, effectOwner);
                }
            }
        }

        // Only skill 272 adds effect 173 two steps after the strike.
        if (step == 22 && skillId == 272) {
            int offsetX = 10;
            if (facing == 0) {
                offsetX = -10;
            }

            GameScreen.spawnEffect((short) 173, 0, gameData.x + offsetX,
                    gameData.y - gameData.bodyHeight / 2 + 2, facing, effectOwner);
        }

        if (step > 11) {
            if (step < 18) {
                if (facing == 0) {
                    gameData.velocityX = -gameData.moveSpeed << 2;
                } else {
                    gameData.velocityX = gameData.moveSpeed << 2;
                }

                if (step % 2 == 0 || skillId == 35) {
                    Particle p = new Particle(gameData.x - gameData.velocityX / 2, gameData.y);
                    objectList.add(p);
                }

                // Each dash step also spawns effect 109 at the caster's feet unless isAlive(1)
                // holds.
                if (!isAlive(1)) {
                    GameScreen.spawnEffect((short) 109, 0, gameData.x, gameData.y + 5, facing, effectOwner);
                }

                if (skillId == 213 || skillId == 272) {
                    Particle p = new Particle(gameData.x, gameData.y + 2);
                    // The trail frame is (step - 12) / 2, so steps 12 to 17 give 0, 0, 1, 1, 2, 2.
                    // The index is clamped to frameSet.count - 1, so with count 2, steps 16 and 17
                    // use 1.
                    p.index = (step - 12) / 2;
                    if (p.index >= frameSet.count) {
                        p.index = frameSet.count - 1;
                    }

                    shadowList.add(p);
                }
            } else {
                if (gameData == GameScreen.localPlayer) {
                    Player.ready = true;
                }

                gameData.velocityX = 0;
            }

            for (int i = 0; i < objectList.size(); i++) {
                Particle p = (Particle) objectList.get(i);
                ++p.lifetime;

                if (p.lifetime / 2 >= 3) {
                    objectList.remove(p);
                    --i;
                }
            }

            // Trail particles expire at lifetime 5. Their removal is what lets skill 213 pass the
            // exit check after endStep.
            if (skillId == 213 || skillId == 272) {
                for (int i = 0; i < shadowList.size(); i++) {
                    Particle p = (Particle) shadowList.get(i);
                    ++p.lifetime;

                    if (p.lifetime >= 5) {
                        shadowList.removeAt(i);
                        --i;
                    }
                }
            }
        }
    }

    /**
     * Lunge and recoil: +speed for steps below 2, -speed for steps 2 to 4, then still. The
     * velocity is only written while isAlive(1) is false.
     */
    private void updateLeftSweep() {
        if (!isAlive(1)) {
            if (step < 2) {
                gameData.velocityX = speed;
            } else if (step < 5) {
                gameData.velocityX = -speed;
            } else {
                gameData.velocityX = 0;
            }
        }

        // The impact effect fires only on the exact step equal to endStep. Skill 144 uses effect
        // 11 with small jitter plus setAttackVisual, other skills use effect 1 with wider jitter.
        if (step == endStep) {
            if (!isAlive(1)) {
                gameData.velocityX = 0;
            }

            if (skillId == 144) {
                GameScreen.spawnEffect((short) 11, 0, destX + MathUtil.nextNonZero(5),
                        destY + MathUtil.nextNonZero(10), facing, effectOwner);

                setAttackVisual(0, target);
            } else {
                GameScreen.spawnEffect((short) 1, 0, destX + MathUtil.nextNonZero(15),
                        destY + MathUtil.nextNonZero(15), facing, effectOwner);
            }

            // Hits never land before step 4. With endStep 2, for example, the impact shows at step
            // 2 and applyHits waits for step 4 in the block below.
            if (endStep >= 4) {
                if (!isAlive(1)) {
                    gameData.velocityX = 0;
                }

                applyHits();
            }
        }

        if (endStep < 4 && step == 4) {
            if (!isAlive(1)) {
                gameData.velocityX = 0;
            }

            applyHits();
        }
    }

    /**
     * Unlike updateLeftSweep, the recoil velocity -speedB is held for every step from 2 on until
     * the finish zeroes it.
     */
    private void updateRightSweep() {
        if (!isAlive(1)) {
            if (step < 2) {
                gameData.velocityX = speedB;
            } else {
                gameData.velocityX = -speedB;
            }
        }

        // Uses >= rather than ==, so the impact effect and applyHits repeat on every call once
        // step reaches endStep.
        if (step >= endStep) {
            if (!isAlive(1)) {
                gameData.velocityX = 0;
            }

            // Skill 149 uses effect 8 and skill 143 uses effect 11, both with setAttackVisual. Any
            // other skill uses effect 1 without it.
            if (skillId == 149) {
                GameScreen.spawnEffect((short) 8, 0, destX + MathUtil.nextNonZero(5),
                        destY + MathUtil.nextNonZero(10), facing, effectOwner);

                setAttackVisual(0, target);
            } else if (skillId == 143) {
                GameScreen.spawnEffect((short) 11, 0, destX + MathUtil.nextNonZero(5),
                        destY + MathUtil.nextNonZero(10), facing, effectOwner);

                setAttackVisual(0, target);
            } else {
                GameScreen.spawnEffect((short) 1, 0, destX + MathUtil.nextNonZero(15),
                        destY + MathUtil.nextNonZero(15), facing, effectOwner);
            }

            applyHits();
        }
    }

    private void updateFinalVolley() {
        // Effect 89 is placed 15 units toward the facing side of originX (-15 when facing is 0)
        // and 20 below originY.
        if (step == 7) {
            int effectX = originX;
            if (facing == 0) {
                effectX -= 15;
            } else {
                effectX += 15;
            }

            GameScreen.spawnEffect((short) 89, 0, effectX, originY + 20, facing, effectOwner);
        }

        if (step >= 7) {
            poseMode = 6;
        }

        // Between step 7 and endStep only the pose is held. The volley below runs on every call
        // with step at or past endStep.
        if (step < endStep) {
            return;
        }

        setImageIndex(3, 5, 10, false);
        // Each resolvable target gets effect 52 just below its position and effect 8 at its
        // mid-body. Null or unfound entries are passed over.
        for (int i = 0; i < targets.size(); i++) {
            SkillInfo info;
            Actor actor;
            if ((info = (SkillInfo) targets.get(i)) != null
                    && (actor = Actor.find((int) info.actorId, info.flags)) != null) {
                GameScreen.spawnEffect((short) 52, 0, actor.x, actor.y + 10, facing, effectOwner);
                GameScreen.spawnEffect((short) 8, 0, actor.x, actor.y - actor.bodyHeight / 2, facing, effectOwner);
            }
        }

        applyHits();
    }

    /**
     * Fires an aimed bullet at step 10, bursts at endStep, then releases mirrored pairs from
     * pendingProjectiles on odd steps until the table is used up. The table is created only at
     * step 1, so the timeline must pass through step 1.
     */
    private void updateOrbitPhase() {
        if (step == 1) {
            // Each row holds x offset, y offset and variant. For example, {100, -42, 2} yields
            // variant 2 at originX + 100 and originX - 100, both at originY - 42.
            pendingProjectiles = new int[][]{{34, -30, 1}, {67, -44, 1}, {100, -42, 2}, {126, -17, 1}};
        }

        if (step == 10 && !isAlive(3)) {
            // The aim point sits 50 units above the top of the target's body at destX and destY,
            // measured from origin. The bullet's offset and aimAngle both come from it.
            int offsetX = destX - originX;
            int offsetY = destY - target.bodyHeight - originY - 50;
            spawnBullet(offsetX, offsetY, null);
            aimAngle = wrapAngle(MathUtil.atan2Degrees(offsetX, offsetY));
            // Extending endStep by 10 delays the burst to leave the bullet time to fly. When the
            // isAlive(3) gate skips this block, the burst happens at the original endStep.
            endStep += 10;
        }

        if (step == endStep) {
            setImageIndex(5, 5, 10, true);
            GameScreen.spawnEffect((short) 120, 0, originX, originY, facing, effectOwner);

            for (int i = 0; i < targets.size(); i++) {
                SkillInfo info;
                Actor actor;
                if ((info = (SkillInfo) targets.get(i)) != null
                        && (actor = Actor.find((int) info.actorId, info.flags)) != null) {
                    GameScreen.spawnEffect((short) 93, 2, actor.x + MathUtil.nextNonZero(10),
                            actor.y - actor.bodyHeight + MathUtil.nextNonZero(10),
                            facing, effectOwner);
                }
            }

            // The cursor is reset here so the pair releases start from row 0.
            spawnIndex = 0;
            speedB = 0;
            poseMode = 0;
        }

        // With endStep 30, rows 0 to 3 release at steps 31, 33, 35 and 37, and applyHits fires at
        // step 37, when spawnIndex reaches 4.
        if (step > endStep && step % 2 == 1) {
            if (!Game.hidden) {
                // i = 0 uses +x and i = 1 uses -x of the same row. Game.hidden suppresses the
                // effects but not the cursor advance.
                for (int i = 0; i < 2; i++) {
                    GameScreen.spawnEffect((short) 120, pendingProjectiles[spawnIndex][2],
                            originX + pendingProjectiles[spawnIndex][0] * (i == 0 ? 1 : -1),
                            originY + pendingProjectiles[spawnIndex][1], facing, effectOwner);
                }
            }

            ++spawnIndex;
            if (spawnIndex >= pendingProjectiles.length) {
                applyHits();
            }
        }
    }

    private void updateDualOrbitPhase() {
        if (step == 1) {
            // Same layout as the orbit table, but each variant is drawn at step 1 from
            // MathUtil.nextInRange, so the pattern varies per cast.
            pendingProjectiles = new int[][]{{40, -60, MathUtil.nextInRange(2, 4)}, {80, -25, MathUtil.nextInRange(1, 3)}, {120, -60, MathUtil.nextInRange(2, 4)},
                    {160, -25, MathUtil.nextInRange(2, 4)}};
        }

        if (step == 10 && !isAlive(3)) {
            int offsetX = destX - originX;
            int offsetY = destY - target.bodyHeight - originY - 50;
            spawnBullet(offsetX, offsetY, null);
            aimAngle = wrapAngle(MathUtil.atan2Degrees(offsetX, offsetY));
            endStep += 10;
            // Besides the central bullet, this step sets delayTimer to 14 and aims the two
            // flanking bullets 80 units either side of destX at the same height offset.
            delayTimer = 14;
            side1 = spawnBullet(destX + 80 - originX, offsetY, new Bullet());
            side2 = spawnBullet(destX - 80 - originX, offsetY, new Bullet());
            prevAngle1 = wrapAngle(MathUtil.atan2Degrees(destX + 80 - originX, offsetY));
            prevAngle2 = wrapAngle(MathUtil.atan2Degrees(destX - 80 - originX, offsetY));
        }

        // side1 and side2 are only assigned on step 10 when !isAlive(3). If that branch was
        // skipped, they stay null and are not updated.
        if (step > 10 && step < endStep && side1 != null && side2 != null) {
            side1.update();
            side2.update();
        }

        // The burst uses effect 168 (variant 1) where updateOrbitPhase uses 120, and the same
        // effect id drives the mirrored pairs below.
        if (step == endStep) {
            setImageIndex(5, 5, 10, true);
            GameScreen.spawnEffect((short) 168, 1, originX, originY, facing, effectOwner);

            for (int i = 0; i < targets.size(); i++) {
                SkillInfo info;
                Actor actor;
                if ((info = (SkillInfo) targets.get(i)) != null
                        && (actor = Actor.find((int) info.actorId, info.flags)) != null) {
                    GameScreen.spawnEffect((short) 93, 2, actor.x + MathUtil.nextNonZero(10),
                            actor.y - actor.bodyHeight + MathUtil.nextNonZero(10),
                            facing, effectOwner);
                }
            }

            spawnIndex = 0;
            speedB = 0;
            poseMode = 0;
        }

        if (step > endStep && step % 2 == 1) {
            if (!Game.hidden) {
                for (int i = 0; i < 2; i++) {
                    GameScreen.spawnEffect((short) 168, pendingProjectiles[spawnIndex][2],
                            originX + pendingProjectiles[spawnIndex][0] * (i == 0 ? 1 : -1),
                            originY + pendingProjectiles[spawnIndex][1], facing, effectOwner);
                }
            }

            // Once all four rows are released, applyHits runs, on the fourth odd step after
            // endStep.
            ++spawnIndex;
            if (spawnIndex >= pendingProjectiles.length) {
                applyHits();
            }
        }
    }
}
