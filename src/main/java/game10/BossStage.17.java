package game10;

// Stage boss implementation with attack pattern state machine and multiphase behaviour
public final class BossStage extends Actor2 {
    private ObjectList projectiles; //  bullets/particles owned by the boss
    private ObjectList effects; // secondary bullets and trail particles
    private Actor target; // main attack target
    private short[] offsets;
    private int anchorX, anchorY; // saved origin position
    private int phaseTimer;
    private Bullet pendingShot;
    private int spawnIndex; // next entry of the target list to hit
    private int savedX;
    private SpriteSheet[] sprites;
    private void updateBossAttackPhase() {
        if (frame == 10 && !checkTargetsInactive(3)) {
            // Aim and fire current boss shot toward target
            int deltaX = super.targetX - super.originX; // dx = targetX - originX
            // Aim point is raised by the target's height and the origin lowered by 30, e.g.
            // targetY 200, height 40, originY 100 gives deltaY 200 - 40 - 130 = 30.
            int deltaY = targetY - target.height - (super.originY + 30); // dy = targetY - target height - originY - 30
            aimShot(deltaX, deltaY, null);
            direction = toDirection(GameMath.atan2Angle(deltaX, deltaY));
            // Skills 69 and 194 skip the muzzle shot here because they spawn their own flanking
            // shots when the phase ends.
            if (super.skillId != 69 && super.skillId != 194) {
            Screen.addShot((short) 5, 0, super.originX, super.originY, side, layerId);
            }

            // Extending duration by 10 at frame 10 delays the end-of-phase block until the aimed
            // shot has had time to travel.
            duration += 10;
        }

        // This block runs on every frame from duration on; it relies on resolveHits to move the
        // actor out of this phase, otherwise the hits and shots repeat.
        if (frame >= duration) {
            int stage = 0;

            if (super.skillId == 68) {
                stage = 1;
            } else if (super.skillId == 69) {
                setRandomOffset(5, 5, 10, true);
                stage = 2;
                Screen.addShot((short) 48, 0, super.originX - 30 + GameMath.nextNonZeroRandom(10), super.originY - 30 + GameMath.nextNonZeroRandom(10), side, layerId);
                Screen.addShot((short) 48, 0, super.originX + 30 + GameMath.nextNonZeroRandom(10), super.originY - 30 + GameMath.nextNonZeroRandom(10), side, layerId);
            } else if (super.skillId == 194) {
                setRandomOffset(5, 5, 10, true);
                stage = 2;
                Screen.addShot((short) 120, 0, super.originX - 30 + GameMath.nextNonZeroRandom(10), super.originY - 30 + GameMath.nextNonZeroRandom(10), side, layerId);
                Screen.addShot((short) 120, 0, super.originX + 30 + GameMath.nextNonZeroRandom(10), super.originY - 30 + GameMath.nextNonZeroRandom(10), side, layerId);
                Screen.addShot((short) 120, 0, super.originX - 60 + GameMath.nextNonZeroRandom(10), super.originY + GameMath.nextNonZeroRandom(10), side, layerId);
                Screen.addShot((short) 120, 0, super.originX + 60 + GameMath.nextNonZeroRandom(10), super.originY + GameMath.nextNonZeroRandom(10), side, layerId);
            }

            Screen.addShot((short) 48, stage, super.originX, super.originY, side, layerId);

            for (int index = 0; index < targetList.size(); index++) {
                SpawnEntry spawn = (SpawnEntry) targetList.get(index);
                if (spawn == null) continue;

                Actor actor = Actor.find((int) spawn.entityId, spawn.entityType);
                if (actor == null) continue;

                if (super.skillId == 67) {
                    applyHit(0, actor);
                    Screen.addShot((short) 1, 0, actor.posX, actor.posY - actor.height / 2, side, layerId);
                } else if (super.skillId == 68) {
                    applyHit(1, actor);
                    Screen.addShot((short) 1, 0, actor.posX + GameMath.nextNonZeroRandom(10), actor.posY - actor.height / 2 + GameMath.nextNonZeroRandom(10), side, layerId);
                    Screen.addShot((short) 1, 0, actor.posX + GameMath.nextNonZeroRandom(10), actor.posY - actor.height / 2 + GameMath.nextNonZeroRandom(10), side, layerId);
                } else if (super.skillId == 69) {
                    // For skill 69 only the first listed target takes a direct hit; every other
                    // target gets a linked shot from the origin.
                    if (index == 0) {
                        applyHit(2, actor);
                    } else {
                        Screen.addLinkedShot((short) 49, 0, super.originX, super.originY, actor.typeCode, actor.slot, side, layerId);
                    }
                }

                Screen.addShot((short) 93, 2, actor.posX + GameMath.nextNonZeroRandom(10), actor.posY - actor.height / 2 + GameMath.nextNonZeroRandom(10), side, layerId);
            }

            resolveHits();
        }
    }

    private void updateIntroPhase() {
        if (frame >= duration || checkTargetsInactive(1)) {
            if (!checkTargetsInactive(1)) {
                body.tamEffects = false;
            }
            resolveHits();
            return;
        }

        // Effects show during frames 3 to 11 and 26 to 30 and are hidden at all other frames.
        if ((frame < 3 || frame > 11) && (frame < 26 || frame > 30)) {
            body.tamEffects = false;
        } else {
            body.tamEffects = true;
        }

        if (frame == 8) {
            int offsetX = 20;
            // Side 2 mirrors the horizontal offset so the body appears on the near side of the
            // target.
            if (side == 2) offsetX = -20;
            body.posX = super.targetX + offsetX;
            body.posY = targetY;
        }

        if (frame == 12) {
            Screen.addShot((short) 1, 0, super.targetX + GameMath.nextNonZeroRandom(10), targetY - 5 + GameMath.nextNonZeroRandom(10), side, layerId);
        }

        if (frame == 20) {
            Screen.addShot((short) 1, 0, super.targetX + GameMath.nextNonZeroRandom(10), targetY - 5 + GameMath.nextNonZeroRandom(10), side, layerId);
            applyHit(0, target);
        }

        // The body returns to the origin at frame 30, after both hit frames 12 and 20.
        if (frame == 30) {
            body.posX = super.originX;
            body.posY = super.originY;
        }
    }

    private void updateChargePhase() {
        if (frame == 2) {
            Screen.addShot((short) 1, 0, super.targetX + GameMath.nextNonZeroRandom(10), targetY + GameMath.nextNonZeroRandom(10), side, layerId);
            applyHit(0, target);
        }

        if (frame == 6) {
            Screen.addShot((short) 1, 0, super.targetX + GameMath.nextNonZeroRandom(10), targetY + GameMath.nextNonZeroRandom(10), side, layerId);
            applyHit(0, target);
        }

        if (frame >= duration) {
            resolveHits();
        }
    }

    private void updateCrossfirePhase() {
        if (frame == 2) {
            if (!checkTargetsInactive(1) && body.bottomLayer != null) {
                body.bottomLayer.setMode((byte) 1);
            }

            Bullet bullet = new Bullet();
            int deltaX = super.targetX - super.originX;
            int deltaY = targetY - super.originY;
            bullet.shotSide = side;
            bullet.variant = 1;
            aimShot(deltaX, deltaY, bullet);
            projectiles.add(bullet);
        }

        int index = 0;
        while (index < projectiles.size()) {
            Bullet current = (Bullet) projectiles.get(index);

            current.update();
            if (current.step >= current.steps) {
                if (current.variant == 1) {
                    Bullet next = new Bullet();

                    Screen.addShot((short) 1, 0, super.targetX, targetY, side, layerId);
                    applyHit(1, target);
                    // swap origin and target so the return shot flies back
                    int temp = super.originX;
                    super.originX = super.targetX;
                    super.targetX = temp;
                    temp = super.originY;
                    super.originY = targetY;
                    targetY = temp;

                    int deltaX = super.targetX - super.originX;
                    int deltaY = targetY - super.originY;
                    next.shotSide = side;
                    next.variant = 2;
                    aimShot(deltaX, deltaY, next);
                    projectiles.add(next);
                }

                projectiles.remove(current);
                // Decrementing after remove keeps the index on the element that slid into this
                // slot; without it the next bullet would be skipped for a frame.
                index--;
            }
            index++;
        }

        // The phase ends only after both the outbound and return bullets are gone, so duration is
        // a lower bound rather than the exact end frame.
        if (frame >= duration && projectiles.size() == 0) {
            if (!checkTargetsInactive(1) && body.bottomLayer != null) {
                body.bottomLayer.setMode((byte) 0);
            }
            resolveHits();
        }
    }

    private void updateSpawnWavePhase() {
        if (frame == 18) {
            Screen.addBoss((short) 30, 0, anchorX, anchorY, 300, side, layerId);
        }

        if (frame == 28) {
            setRandomOffset(2, 6, 10, false);
            Bullet bullet = new Bullet();
            int offsetX = -260;
            if (side == 2) offsetX = 260;
            bullet = aimShot(offsetX, 0, bullet);
            bullet.curY = anchorY;
            projectiles.add(bullet);
        }

        // The end check runs before the bullet loop, so the phase can end on the frame after the
        // last bullet is removed.
        if (frame >= duration && projectiles.size() == 0) {
            resolveHits();
        }

        int index = 0;
        while (index < projectiles.size()) {
            Bullet current = (Bullet) projectiles.get(index);

            current.update();
            if (current.step >= current.steps) {
                projectiles.remove(current);
                index--;
            }
            index++;
        }

        // One target is hit every second frame after frame 28; spawnIndex persists across frames,
        // so each entry is hit once, in list order.
        if (frame > 28 && frame % 2 == 0 && spawnIndex < targetList.size()) {
            SpawnEntry spawn = (SpawnEntry) targetList.get(spawnIndex++);
            if (spawn != null) {
                Actor actor = Actor.find((int) spawn.entityId, spawn.entityType);
                if (actor != null) {
                    applyHit(1, actor);
                    Screen.addShot((short) 48, 1, actor.posX, actor.posY - actor.height / 2, side, layerId);
                }
            }
        }
    }

    private void updateTargetedShots() {
        for (int index = 0; index < projectiles.size(); index++) {
            Bullet current = (Bullet) projectiles.get(index);

            current.update();
            if (current.step >= current.steps) {
                Screen.addShot((short) 1, 0, current.victim.posX + GameMath.nextNonZeroRandom(5), current.victim.posY - current.victim.height / 2 + GameMath.nextNonZeroRandom(5), side, layerId);
                projectiles.remove(current);
                index--;
            }
        }

        if (frame == 2) {
            for (int index = 0; index < targetList.size(); index++) {
                SpawnEntry spawn = (SpawnEntry) targetList.get(index);
                if (spawn == null) continue;

                Actor actor = Actor.find((int) spawn.entityId, spawn.entityType);
                if (actor == null) continue;

                Bullet bullet = new Bullet();
                bullet = aimShot(actor.posX - super.originX, actor.posY - actor.height / 2 - super.originY, bullet);
                bullet.victim = actor;
                bullet.variant = GameMath.nextRandom(2);
                projectiles.add(bullet);
            }
        }

        if (frame >= duration && projectiles.size() == 0) {
            resolveHits();
        }
    }

    private void updateSpreadFire() {
        if (frame == 18) {
            int offsetX = -45;
            if (side == 2) offsetX = 45;
            Screen.addShot((short) 57, 0, super.originX + offsetX, super.originY + 12, side, layerId);
        }

        if (frame > 18 && frame < 28 && frame % 2 == 1) {
            // Offsets step outward by 30 per odd frame: frame 19 gives -70, 21 gives -100, up to
            // 27 giving -190 (mirrored positive for side 2).
            int offsetX = -40 - ((frame - 18) / 2 + 1) * 30;
            if (side == 2) offsetX = 40 + ((frame - 18) / 2 + 1) * 30;
            Screen.addShot((short) 58, 0, super.originX + offsetX, super.originY + 30, side, layerId);
            Screen.addShot((short) 59, 0, super.originX + offsetX, super.originY + 30, side, layerId);
            setRandomOffset(2, 5, 10, false);
        }

        if (frame >= duration) {
            resolveHits();
        }
    }

    private void updateSweepPhase() {
        if (frame == 2) {
            // savedX accumulates anchorX on every pass through frame 2 and is never reset here.
            savedX += anchorX;
        }

        if (frame == 10 && !checkTargetsInactive(2)) {
            setRandomOffset(3, 5, 10, false);
            Bullet bullet = new Bullet();
            bullet = aimShot(target.posX - super.originX, target.posY - target.height / 2 - super.originY, bullet);
            Screen.addShot((short) 12, 1, super.originX, super.originY, side, layerId);
            projectiles.add(bullet);
        }

        int index = 0;
        while (index < projectiles.size()) {
            Bullet current = (Bullet) projectiles.get(index);

            current.update();
            if (current.step >= current.steps) {
                // The boss origin jumps to where the sweep bullet landed, so the follow-up shots
                // fan out from the impact point.
                super.originX = current.curX;
                super.originY = current.curY;

                for (int playerIndex = 0; playerIndex < targetList.size(); playerIndex++) {
                    SpawnEntry spawn = (SpawnEntry) targetList.get(playerIndex);
                    if (spawn == null) continue;

                    Actor actor = Actor.find((int) spawn.entityId, spawn.entityType);
                    if (actor == null) continue;

                    shotSpeed = 8 + GameMath.nextRandom(5);
                    Bullet temp = new Bullet();
                    temp = aimShot(actor.posX - super.originX, actor.posY - actor.height / 2 - super.originY, temp);
                    temp.victim = actor;
                    effects.add(temp);
                }

                Screen.addShot((short) 57, 0, super.originX, super.originY, side, layerId);
                if (effects.size() < 8) {
                    // The fill loop bound uses projectiles.size() while the guard tests
                    // effects.size(), so the number of filler shots depends on how many sweep
                    // bullets are still in flight, not on how many effects exist.
                    for (int fill = 0; fill < 8 - projectiles.size(); fill++) {
                        shotSpeed = 8 + GameMath.nextRandom(5);
                        Bullet temp = new Bullet();
                        temp = aimShot(GameMath.nextNonZeroRandom(120), GameMath.nextNonZeroRandom(50), temp);
                        effects.add(temp);
                    }
                }

                projectiles.remove(current);
                index--;
            }
            index++;
        }

        index = 0;
        while (index < effects.size()) {
            Bullet current = (Bullet) effects.get(index);

            current.update();
            // Hits land only on the exact frame step equals steps; the bullet then keeps updating
            // for 8 more frames so its trail finishes before removal at steps + 9.
            if (current.step == current.steps && current.victim != null) {
                Screen.addShot((short) 1, 0, current.curX + GameMath.nextNonZeroRandom(5), current.curY + GameMath.nextNonZeroRandom(5), side, layerId);
                applyHit(0, current.victim);
            }

            // Removal waits until step passes steps + 8, so a bullet lives 9 frames past impact;
            // filler shots with no victim never apply a hit.
            if (current.step > current.steps + 8) {
                effects.remove(current);
                index--;
            }
            index++;
        }

        if (frame >= duration && effects.size() == 0 && projectiles.size() == 0) {
            resolveHits();
        }
    }

    private void updateFanShots() {
        if (frame == 2) {
            // Origin is shifted by anchorX once and the result stored as the new anchor; every
            // shot below restores the origin to this anchor.
            super.originX += anchorX;
            anchorX = super.originX;
            anchorY = super.originY;
        }

        if (frame == 10) {
            for (int index = 0; index < targetList.size(); index++) {
                SpawnEntry spawn = (SpawnEntry) targetList.get(index);
                if (spawn == null) continue;

                Actor actor = Actor.find((int) spawn.entityId, spawn.entityType);
                if (actor == null) continue;

                // Each target gets two shots but only the first carries the victim, so it alone
                // applies a hit.
                for (int shotIndex = 0; shotIndex < 2; shotIndex++) {
                    Bullet bullet = new Bullet();

                    if (side == 0) {
                        super.originX += GameMath.nextRandom(10);
                    } else {
                        super.originX -= GameMath.nextRandom(10);
                    }
                    super.originY += GameMath.nextNonZeroRandom(25);

                    int deltaX = actor.posX - super.originX;
                    int deltaY = actor.posY - actor.height / 2 - super.originY;
                    bullet = aimShot(deltaX, deltaY, bullet);
                    bullet.variant = toDirection(GameMath.atan2Angle(deltaX, deltaY));
                    Screen.addShot((short) 3, 0, super.originX, super.originY, side, layerId);

                    if (shotIndex == 0) {
                        bullet.victim = actor;
                    }

                    projectiles.add(bullet);
                    super.originX = anchorX;
                    super.originY = anchorY;
                }
            }

            // Filler shots top the list up to 8; the bound reads projectiles.size() as it grows,
            // so fewer are added than 8 minus the starting count.
            if (projectiles.size() < 8) {
                for (int fill = 0; fill < 8 - projectiles.size(); fill++) {
                    Bullet bullet = new Bullet();

                    if (side == 0) {
                        super.originX += GameMath.nextRandom(10);
                    } else {
                        super.originX -= GameMath.nextRandom(10);
                    }
                    super.originY += GameMath.nextNonZeroRandom(25);

                    int deltaX = 120 + GameMath.nextNonZeroRandom(30);
                    int deltaY = GameMath.nextNonZeroRandom(50);

                    if (side == 0) {
                        // Side 0 fires fillers to the left, other sides to the right, each 90 to
                        // 150 units out.
                        deltaX = -deltaX;
                    }

                    bullet = aimShot(deltaX, deltaY, bullet);
                    bullet.variant = toDirection(GameMath.atan2Angle(deltaX, deltaY));
                    Screen.addShot((short) 3, 0, super.originX, super.originY, side, layerId);
                    projectiles.add(bullet);
                    super.originX = anchorX;
                    super.originY = anchorY;
                }
            }
        }

        int index = 0;
        while (index < projectiles.size()) {
            Bullet current = (Bullet) projectiles.get(index);

            current.update();
            if (current.step == current.steps && current.victim != null) {
                Screen.addShot((short) 1, 0, current.curX + GameMath.nextNonZeroRandom(5), current.curY + GameMath.nextNonZeroRandom(5), side, layerId);
                applyHit(0, current.victim);
            }

            // Bullets linger 10 frames past impact before removal so hit effects play out.
            if (current.step > current.steps + 10) {
                projectiles.remove(current);
                index--;
            }
            index++;
        }

        if (frame >= duration && projectiles.size() == 0) {
            resolveHits();
        }
    }

    private void updateMissileCycle() {
        // No return follows resolveHits, so the rest of this frame still runs after the phase is
        // resolved.
        if ((frame >= duration && projectiles.size() == 0) || checkTargetsInactive(1)) {
            if (!checkTargetsInactive(1)) {
                body.tamEffects = false;
            }
            resolveHits();
        }

        // Frames 0 to 8 shake the body 3 units either side of the origin before the volleys start.
        if (frame <= 8) {
            if (frame == 0 || frame == 4) {
                body.posX = super.originX + 3;
            }
            if (frame == 2 || frame == 8) {
                body.posX = super.originX - 3;
            }
        } else if (frame < duration) {
            if (frame == 10) {
                spawnVolley(0, super.targetX + GameMath.nextNonZeroRandom(30), targetY - 10 + GameMath.nextNonZeroRandom(30), GameMath.nextRandomInRange(2, 5));
                applyHit(0, target);
            } else if (frame % 4 == 0) {
                spawnVolley(GameMath.nextRandom(4), super.targetX + GameMath.nextNonZeroRandom(30), targetY - 10 + GameMath.nextNonZeroRandom(30), GameMath.nextRandomInRange(2, 5));
                applyHit(0, target);
            }

            if (body.tamEffects) {
                if (GameMath.nextRandom(5) == 0) {
                    body.tamEffects = false;
                }
            } else if (GameMath.nextRandom(3) == 0) {
                body.tamEffects = true;
                body.posX = super.targetX + GameMath.nextNonZeroRandom(30);
                body.posY = targetY + GameMath.nextNonZeroRandom(30);
            }

            if (GameMath.nextRandom(5) == 0) {
                Particle particle = new Particle();
                particle.x = super.targetX + GameMath.nextNonZeroRandom(30);
                particle.y = targetY + GameMath.nextNonZeroRandom(30);
                particle.kind = 4;
                particle.maxAge = 3;
                particle.flip = GameMath.nextRandom(2) == 0 ? 0 : 2;
                projectiles.add(particle);
                setRandomOffset(3, 5, 10, false);
            }
        }

        if (frame == duration - 2) {
            Particle particle = new Particle();
            particle.x = anchorX;
            particle.y = anchorY;
            particle.kind = 4;
            particle.maxAge = 2;
            particle.flip = side;
            projectiles.add(particle);
        }

        if (frame == duration) {
            body.tamEffects = false;
            body.posX = anchorX;
            body.posY = anchorY;
        }

        int index = 0;
        while (index < projectiles.size()) {
            // Every entry here is cast to Particle, so this phase must only ever add particles to
            // projectiles.
            Particle particle = (Particle) projectiles.get(index);

            particle.animate();
            if (particle.age >= particle.maxAge) {
                projectiles.remove(particle);
                index--;
            }
            index++;
        }
    }

    /**
     * Kinds 0 to 3 pick direction and sprite; count particles are spaced 7 units apart, and any
     * other kind adds nothing.
     */
    private void spawnVolley(int kind, int x, int y, int count) {
        if (kind == 0) {
            for (int index = 0; index < count; index++) {
                Particle particle = new Particle();
                particle.y = y;
                if (side == 2) {
                    particle.x = x + index * 7;
                } else {
                    particle.x = x - index * 7;
                }
                particle.velocityY = -7;
                particle.kind = 2;
                particle.maxAge = 5;
                particle.flip = GameMath.nextRandom(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        } else if (kind == 1) {
            for (int index = 0; index < count; index++) {
                Particle particle = new Particle();
                particle.y = y + index * 7;
                particle.x = x;
                particle.velocityX = -5;
                particle.kind = 3;
                particle.maxAge = 5;
                particle.flip = GameMath.nextRandom(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        } else if (kind == 2) {
            for (int index = 0; index < count; index++) {
                Particle particle = new Particle();
                particle.y = y + index * 7;
                particle.x = x;
                particle.velocityX = -3;
                if (side == 0) {
                    particle.velocityX = 3;
                }
                particle.kind = 0;
                particle.maxAge = 4;
                particle.flip = GameMath.nextRandom(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        } else if (kind == 3) {
            for (int index = 0; index < count; index++) {
                Particle particle = new Particle();
                particle.y = y + index * 7;
                particle.x = x;
                particle.velocityX = -3;
                if (side == 0) {
                    particle.velocityX = 3;
                }
                particle.kind = 1;
                particle.maxAge = 4;
                particle.flip = GameMath.nextRandom(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        }
    }

    /**
     * Always spawns exactly two particles spaced 15 apart; count is ignored and only kinds 0 and 1
     * add anything.
     */
    private void spawnPairVolley(int kind, int x, int y, int count) {
        if (kind == 0) {
            for (int index = 0; index < 2; index++) {
                Particle particle = new Particle();
                particle.y = y;
                if (side == 2) {
                    particle.x = x + index * 15;
                } else {
                    particle.x = x - index * 15;
                }
                particle.velocityY = -7;
                particle.kind = 2;
                particle.maxAge = 4;
                particle.flip = GameMath.nextRandom(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        } else if (kind == 1) {
            for (int index = 0; index < 2; index++) {
                Particle particle = new Particle();
                particle.y = y + index * 15;
                particle.x = x;
                particle.velocityX = -5;
                particle.kind = 3;
                particle.maxAge = 4;
                particle.flip = GameMath.nextRandom(2) == 0 ? 0 : 2;
                projectiles.add(particle);
            }
        }
    }

    private void updateEntryPhase() {
        if (frame == 2) {
            int offsetX = 14;
            if (side == 2) offsetX = -14;
            super.originX = super.targetX + offsetX;
            // Origin is placed half a body height above the target's feet so particles start
            // mid-body.
            super.originY = targetY - body.height / 2;
            body.posX = super.originX;
            body.posY = targetY;
        }

        if (frame == 4) {
            body.tamEffects = false;
        }

        if (frame == 5) {
            int offsetX = -14;
            if (side == 2) offsetX = 14;
            super.originX += offsetX;

            for (int index = 0; index < 3; index++) {
                Particle particle = new Particle();
                particle.y = super.originY;
                if (side == 2) {
                    particle.x = super.originX + index * 7;
                } else {
                    particle.x = super.originX - index * 7;
                }
                particle.velocityY = -10;
                particle.kind = 2;
                particle.maxAge = 5;
                projectiles.add(particle);
            }
        }

        if (frame > 5) {
            if (frame < 11) {
                // Lift rises 10 per frame on frames 6 to 10 (0 to 40) for the body and 12 per
                // frame for the target, then holds at 50 and 60 through frame 14.
                body.lift = 10 * (frame - 6);
                target.lift = 12 * (frame - 6);
            } else if (frame < 15) {
                body.lift = 50;
                target.lift = 60;
                body.shiftX = -5;
                if (side == 0) {
                    body.shiftX = 5;
                }
            }
        }

        if (frame == 8) {
            applyHit(0, target);
        }

        int index = 0;
        while (index < projectiles.size()) {
            Particle particle = (Particle) projectiles.get(index);

            particle.animate();
            if (particle.age >= particle.maxAge) {
                projectiles.remove(particle);
                index--;
            }
            index++;
        }

        if (frame == 13) {
            applyHit(1, target);
            for (int arrowIndex = 0; arrowIndex < 3; arrowIndex++) {
                Particle particle = new Particle();
                // Particles start at the lifted height so they leave the raised body rather than
                // its resting point.
                particle.y = super.originY - body.lift + arrowIndex * 7;
                particle.x = super.originX;
                particle.velocityX = -3;
                if (side == 0) {
                    particle.velocityX = 3;
                }
                particle.kind = 0;
                particle.maxAge = 4;
                projectiles.add(particle);
            }
        }

        // The body is dropped back only when the phase ends, after every particle has aged out.
        if (frame >= duration && projectiles.size() == 0) {
            setRandomOffset(3, 5, 10, false);
            body.lift = 0;
            resolveHits();
        }
    }

    private void updateRetreatPhase() {
        // Uses frame greater than duration, so this phase runs one frame longer than phases
        // testing frame >= duration.
        if (frame > duration || checkTargetsInactive(1)) {
            if (!checkTargetsInactive(1)) {
                body.restX = super.originX;
                body.tamEffects = false;
                body.lift = 0;
            }
            applyHit(0, target);
            resolveHits();
            return;
        }

        if (frame < 5) {
            // Lift climbs 40 per frame over frames 0 to 4, then jumps to 100 at frame 5 as the
            // body moves onto the target.
            body.lift = 40 * frame;
            body.shiftX = shiftStep;
        } else if (frame < 8) {
            body.tamEffects = true;
        }

        if (frame == 5) {
            body.posX = super.targetX;
            body.shiftX = 0;
            body.lift = 100;
        }

        if (frame == 6) {
            setRandomOffset(2, 5, 10, false);
            body.lift = 0;
            applyHit(1, target);
            Screen.addShot((short) 1, 0, super.targetX + GameMath.nextNonZeroRandom(5), target.posY - target.height / 2 + GameMath.nextNonZeroRandom(5), side, layerId);
            Screen.addShot((short) 90, 0, super.targetX, target.posY + 10, side, layerId);
        }
    }

    private void updateShakePhase() {
        // No return follows resolveHits, so the shake updates below still run on the resolving
        // frame.
        if (frame > duration || checkTargetsInactive(1)) {
            if (!checkTargetsInactive(1)) {
                body.restX = super.originX;
                body.lift = 0;
                body.shiftX = 0;
            }
            resolveHits();
        }

        if (frame < 3) {
            body.lift = 10 * frame;
            body.shiftX = shiftStep;
        } else if (frame < 6) {
            body.lift = 10 * (6 - frame);
            body.shiftX = shiftStep;
        }

        if (frame == 6) {
            body.lift = 0;
            body.shiftX = 0;
        }

        if (frame == 17) {
            // At frame 17 the body turns around and the shift direction follows the new facing, 20
            // one way or -20 the other.
            body.facing = body.facing == 0 ? 2 : 0;
            shiftStep = 20;
            if (body.facing == 0) shiftStep = -20;
            applyHit(0, target);
        }

        if (frame == 8 || frame == 13) {
            Screen.addShot((short) 1, 0, super.targetX + GameMath.nextNonZeroRandom(5), target.posY - target.height / 2 + GameMath.nextNonZeroRandom(5), side, layerId);
        }

        if (frame > 17) {
            if (frame < 22) {
                body.lift = 5 * (frame - 17);
                body.shiftX = shiftStep;
            } else if (frame < 26) {
                // Lift goes 5, 10, 15, 20 over frames 18 to 21, then 20 down to 5 over frames 22
                // to 25.
                body.lift = 5 * (25 - frame);
                body.shiftX = shiftStep;
            }
        }
    }

    private void updateFinalPhase2() {
        for (int index = 0; index < projectiles.size(); index++) {
            Bullet bullet = (Bullet) projectiles.get(index);
            // A trail particle is left at each bullet's position before it moves, one per bullet
            // per frame.
            Particle particle = new Particle(bullet.curX, bullet.curY);
            particle.kind = GameMath.nextRandom(trailSprite.frameCount);
            effects.add(particle);
            bullet.update();
            if (bullet.step >= bullet.steps) {
                Screen.addShot((short) 1, 0, bullet.victim.posX + GameMath.nextNonZeroRandom(5), bullet.victim.posY - bullet.victim.height / 2 + GameMath.nextNonZeroRandom(5), side, layerId);
                projectiles.remove(bullet);
                index--;
            }
        }

        int index = 0;
        while (index < effects.size()) {
            Particle particle = (Particle) effects.get(index);

            particle.age++;
            // Trail particles live two frames, so the trail is always short.
            if (particle.age >= 2) {
                effects.remove(particle);
                index--;
            }
            index++;
        }

        if (frame == 2) {
            for (int playerIndex = 0; playerIndex < targetList.size(); playerIndex++) {
                SpawnEntry spawn = (SpawnEntry) targetList.get(playerIndex);
                if (spawn == null) continue;

                Actor actor = Actor.find((int) spawn.entityId, spawn.entityType);
                if (actor == null) continue;

                Bullet bullet = new Bullet();
                bullet = aimShot(actor.posX - super.originX, actor.posY - actor.height / 2 - super.originY, bullet);
                bullet.victim = actor;
                projectiles.add(bullet);
            }
        }

        // The phase ends only once every aimed bullet has reached its victim.
        if (frame >= duration && projectiles.size() == 0) {
            resolveHits();
        }
    }

};
