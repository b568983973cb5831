/*
 * Sets up and ends one skill effect. Each setup method prepares the actor for one kind of skill:
 * it sets inherited fields such as frames, duration, speed and position, may push x or y forward
 * by the facing, and may start timed effects on GameScreen or add bullets and particles to the two
 * lists. Most setup methods read owner, and some also read target, so those must be set before the
 * methods run. resolveHits applies each record in hitList to its victim and shows the numbers. It
 * then empties both lists and marks the effect finished with phase -1.
 */
package game6;

public final class LevelStage extends Actor4 {
    private int[][] attackOffsets;
    private int chargeMode;
    private int[][] hitAreas;
    /**
     * Holds duration as it stands right after initArrow's setupVelocity call, before duration is
     * raised to at least 5.
     */
    private int shotTicks;
    /**
     * Three extra frame sets; only fireProjectiles creates them.
     */
    private SpriteFrames[] burstFrames;
    private Actor target;
    /**
     * Bullets and particles added by several setup methods; resolveHits empties it.
     */
    private ObjectList projectiles;
    /**
     * Filled only by handleAction's two bullets, and emptied in resolveHits along with
     * projectiles.
     */
    private ObjectList particles;
    private short[] effectIds;
    /**
     * Reference point. Some setups store the starting x here (doubleShot, initThrust,
     * initSpinThrow); others store a point 30 units ahead along dirSign (initTripleShot,
     * initBurst, handleAction).
     */
    private int anchorX;
    private int anchorY;
    /**
     * How many particles enablePostDeathEffect creates: 30, or 40 for skill 279, or 10 on low-spec
     * devices.
     */
    private int particleCount;
    private int[] paramTable;
    private int stateTimer;
    private int stateStep;
    private Bullet bullet;
    private int comboCount;
    private int comboLimit;

    private void resolveHits() {
        // When the local player owns the effect and map mode is 1, sparks are cleared before any
        // damage is shown.
        if (this.owner == GameScreen.gameData && GameScreen.mapMode == 1) {
            GameScreen.clearSparks();
        }
        // If skipHits is set or the hit list is null or empty, all damage is skipped, but the
        // lists are still cleared and the effect still ends below.
        if (!skipHits && this.hitList != null && this.hitList.size() != 0) {
            for (int i = 0; i < this.hitList.size(); i++) {
                SkillInfo skillInfo = (SkillInfo) this.hitList.get(i);
                // Each record names its victim by id and level. A victim that cannot be found, or
                // that was removed, is skipped.
                Actor victim = Actor.find((int) skillInfo.id, skillInfo.level);
                if (victim != null && !victim.isRemoved()) {
                    // The result of applyEffect is kept to choose the number style. A victim left
                    // at 0 hp or less dies here, credited to the owner, unless its state is
                    // already 4.
                    boolean hit = applyEffect(skillInfo, victim, this.owner, this.sourceActor);
                    if (victim.hp <= 0 && victim.state != 4) {
                        victim.onDeath(this.owner);
                    }
                    // Number style starts at 15, or 13 for the local player's effect without flag
                    // 1. A healing owner gets style 14 and a negated value, so rank 30 is shown as
                    // -30.
                    int defaultHitType = 15;
                    if (!this.hasFlag(1) && this.owner == GameScreen.gameData) {
                        defaultHitType = 13;
                    }
                    int hitValue = skillInfo.rank;
                    if (((Actor) this.owner).healMode == 1) {
                        defaultHitType = 14;
                        hitValue = -hitValue;
                    }
                    // Numbers and effects appear only when the local player is the attacker or the
                    // victim, or when the game is not in network mode.
                    if (this.owner == GameScreen.gameData || victim == GameScreen.gameData || !Game.networkMode) {
                        // Rank 0 always uses style 17. Any other rank switches to style 16 when
                        // applyEffect returned true.
                        if (skillInfo.rank == 0) {
                            GameScreen.showNumber(hitValue, skillInfo.sortKey, victim.posX, victim.posY - victim.height, (byte) 17);
                        } else {
                            if (hit) {
                                defaultHitType = 16;
                            }
                            GameScreen.showNumber(hitValue, skillInfo.sortKey, victim.posX, victim.posY - victim.height, (byte) defaultHitType);
                        }
                        Actor attacker = this.owner;
                        Actor source = this.sourceActor;
                        // Index of the first 1058 entry, or -1 when there is none
                        int effectIndex = -1;
                        // The scan stops at the first match, so at most one effect 20 spawns per
                        // victim, placed at half the victim's height.
                        if (skillInfo != null && victim != null && attacker != null) {
                            for (int k = 0; k < skillInfo.thresholds.length; k++) {
                                if (skillInfo.thresholds[k] == 1058) {
                                    GameScreen.spawnEffect((short) 20, 0, victim.posX, victim.posY - (victim.height / 2), (byte) victim.direction, source);
                                    effectIndex = k;
                                    break;
                                }
                            }
                        }
                        // The value at the matched index is shown in style 25, and only when it is
                        // positive.
                        if (effectIndex >= 0 && skillInfo.values[effectIndex] > 0) {
                            GameScreen.showNumber(skillInfo.values[effectIndex], skillInfo.sortKey, victim.posX, victim.posY - victim.height, (byte) 25);
                        }
                    }
                }
            }
            // After all victims are handled, an owner other than the local player that has fallen
            // to 0 hp or less dies, credited to itself, unless its state is already 4.
            if (this.owner != GameScreen.gameData && this.owner.hp <= 0 && this.owner.state != 4) {
                this.owner.onDeath(this.owner);
            }
        }
        // Both lists are emptied even when no hit was processed. Setting finished and phase -1
        // ends the effect.
        this.projectiles.clear();
        this.particles.clear();
        this.finished = true;
        this.phase = -1;
    }

    private void initSpin() {
        // Lasts 60 ticks. Only charge mode 0 gets a frame set here; other modes keep the current
        // one.
        this.duration = 60;
        switch (this.chargeMode) {
            case 0:
                this.mainFrames = new SpriteFrames(0, 14, 14);
                break;
            default:
                break;
        }
        this.speed = 8000;
        this.renderMode = 2;
        Actor4 self = this;
        Actor caster = this.owner;
        // Pick the travel angle from the owner's direction
        if (caster != null) {
            switch (caster.direction) {
                case 0:
                    self.angle = 180;
                    break;
                case 1:
                    self.angle = 270;
                    break;
                case 2:
                    self.angle = 0;
                    break;
                case 3:
                    self.angle = 90;
                    break;
                default:
                    break;
            }
        } else {
            // Without an owner, the travel angle falls back to 0.
            self.angle = 0;
        }
        // Step and acceleration are zeroed, so only the velocity computed below moves the effect.
        self.magnitude = 4096;
        self.stepX = 0;
        self.stepY = 0;
        self.accel = 0;
        // Velocity is magnitude times the trig value, shifted right by 10 (divided by 1024). With
        // magnitude 4096, a trig value v gives v*4096>>10 = 4v.
        self.velX = (self.magnitude * MathUtil.cos(self.angle)) >> 10;
        self.velY = (self.magnitude * MathUtil.sin(self.angle)) >> 10;
    }

    private void initShot() {
        // Moves up 6 units and 30 units forward. Facing 0 moves toward negative x, any other
        // facing toward positive x.
        this.y -= 6;
        if (this.facing == (byte) 0) {
            this.x -= 30;
        } else {
            this.x += 30;
        }
        this.duration = 20;
        this.speed = 10;
        this.renderMode = 2;
        this.mainFrames = new SpriteFrames(111, 40, 30, 40, 30);
        // The timed effect is placed at the owner's mid-height minus 3, not at this.y, and lasts
        // 300.
        GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - (this.owner.height / 2) - 3, 300, this.facing, this.sourceActor);
    }

    private void initWideShot() {
        this.y -= 6;
        // The 30-unit push uses dirSign rather than a facing test, so its direction follows the
        // sign of dirSign.
        this.x += this.dirSign * 30;
        this.duration = 20;
        this.speed = 10;
        this.renderMode = 2;
        this.mainFrames = new SpriteFrames(418, 6);
        // Two timed effects, 53 and 30, are stacked at the same point with the same length.
        GameScreen.spawnTimedEffect((short) 53, 0, this.x, this.owner.posY - (this.owner.height / 2) - 3, 300, this.facing, this.sourceActor);
        GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - (this.owner.height / 2) - 3, 300, this.facing, this.sourceActor);
    }

    private void initSweep() {
        // Duration is 3 ticks per hit record plus 6, with a floor of 12. One hit gives 9, raised
        // to 12; four hits give 18. hitList must not be null here.
        this.duration = (this.hitList.size() * 3) + 6;
        if (this.duration < 12) {
            this.duration = 12;
        }
        this.mainFrames = new SpriteFrames(1, 80, 40);
        // Only skill 37 gets a second frame set.
        if (this.skillId == 37) {
            this.subFrames = new SpriteFrames(27, 24, 32);
        }
        if (this.facing == (byte) 0) {
            this.x -= 20;
        } else {
            this.x += 20;
        }
    }

    private void initGroundStrike() {
        // Snaps to the owner's ground y and lasts 12 ticks; x and frames are left as they were.
        this.y = this.owner.posY;
        this.duration = 12;
    }

    private void handleAttack() {
        this.mainFrames = new SpriteFrames(10, 40, 47);
        // The owner-to-target gap picks the approach. Beyond 50, the effect covers gap minus 24 in
        // 5 ticks. From 25 to 50, it moves 5 per tick for (gap-24)/5 ticks. Within 24, it stays
        // still for 1 tick. Gap 80 gives stepX 11 for 5 ticks; gap 40 gives 3 ticks at 5.
        int gap = this.owner.posX - this.target.posX;
        if (MathUtil.abs(gap) > 50) {
            this.duration = 5;
            this.stepX = (MathUtil.abs(gap) - 24) / 5;
        } else if (MathUtil.abs(gap) > 24) {
            this.stepX = 5;
            this.duration = (MathUtil.abs(gap) - 24) / 5;
        } else {
            this.duration = 1;
            this.stepX = 0;
        }
        // Facing 0 makes the step negative and sets sideOffset to 20. Other facings keep a
        // positive step and set sideOffset to -20.
        if (this.facing == (byte) 0) {
            this.sideOffset = 20;
            this.stepX = -this.stepX;
            return;
        }
        this.sideOffset = -20;
    }

    private void checkAttackCollision() {
        this.mainFrames = new SpriteFrames(10, 40, 47);
        this.subFrames = new SpriteFrames(11, 40, 50);
        this.duration = 7;
        // baseY is half the target's height, so target must be set.
        this.baseY = this.target.height / 2;
        // Sets the owner's locked flag and puts its controller, if it has one, into mode 1.
        if (this.owner != null) {
            this.owner.locked = true;
            if (this.owner.controller != null) {
                this.owner.controller.setMode((byte) 1);
            }
        }
        // targetX shifts by 30 in the opposite sense to the usual forward push: plus 30 for facing
        // 0, minus 30 otherwise.
        if (this.facing == (byte) 0) {
            this.targetX += 30;
        } else {
            this.targetX -= 30;
        }
    }

    /**
     * A 15-tick, speed-24 effect placed 6 up and 20 ahead, with a 300 timed effect at the owner's
     * mid-height.
     */
    private void checkEnemyHit() {
        this.mainFrames = new SpriteFrames(12, 15, 15);
        this.speed = 24;
        this.duration = 15;
        this.y -= 6;
        if (this.facing == (byte) 0) {
            this.x -= 20;
        } else {
            this.x += 20;
        }
        GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - (this.owner.height / 2), 300, this.facing, this.sourceActor);
    }

    /**
     * Same placement and speed as checkEnemyHit, but lasts 20 ticks and starts no timed effect.
     */
    private void processDamage() {
        this.mainFrames = new SpriteFrames(196, 15, 15);
        this.speed = 24;
        this.duration = 20;
        this.y -= 6;
        if (this.facing == (byte) 0) {
            this.x -= 20;
        } else {
            this.x += 20;
        }
    }

    private void loadPlayerSprites() {
        this.mainFrames = new SpriteFrames(197, 15, 10);
        // Facing is copied from the owner first, so the 20-unit push and the 600 timed effect use
        // the owner's current side.
        this.facing = (byte) this.owner.facing;
        this.speed = 12;
        this.duration = 20;
        this.y -= 6;
        if (this.facing == (byte) 0) {
            this.x -= 20;
        } else {
            this.x += 20;
        }
        GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - (this.owner.height / 2), 600, this.facing, this.sourceActor);
    }

    private void initArrow() {
        this.mainFrames = new SpriteFrames(20, 10, 10);
        this.speed = 24;
        // Skills 206 and 207 reset the animation, switch to speed 16 and add the second frame set.
        // Only 206 changes the main frames.
        if (this.skillId == 206) {
            resetAnimation();
            this.mainFrames = new SpriteFrames(305, 16, 12);
            this.subFrames = new SpriteFrames(304, 10, 7);
            this.speed = 16;
        } else if (this.skillId == 207) {
            resetAnimation();
            this.mainFrames = new SpriteFrames(20, 10, 10);
            this.subFrames = new SpriteFrames(304, 10, 7);
            this.speed = 16;
        }
        this.duration = 5;
        this.y -= 6;
        if (this.facing == (byte) 0) {
            this.x -= 30;
        } else {
            this.x += 30;
        }
        int d1 = this.targetX - this.x;
        int d2 = this.targetY - this.y;
        // Passing null leaves only this actor's own motion set. shotTicks then keeps the duration
        // as it stands after the call, and duration is floored at 5.
        setupVelocity(d1, d2, null);
        if (this.skillId == 206) {
            // For skill 206, the sprite frame is chosen from the heading angle toward the target.
            this.frameIndex = angleToFrame(MathUtil.atan2Degrees(d1, d2));
        }
        GameScreen.spawnEffect((short) 3, 0, this.x, this.y, this.facing, this.sourceActor);
        this.shotTicks = this.duration;
        if (this.duration < 5) {
            this.duration = 5;
        }
    }

    private void applyStatusEffect() {
        this.mainFrames = new SpriteFrames(53, 9, 9);
        this.subFrames = new SpriteFrames(20, 10, 10);
        this.speed = 24;
        this.duration = 5;
        this.y -= 6;
        if (this.facing == (byte) 0) {
            this.x -= 30;
        } else {
            this.x += 30;
        }
        // A new Bullet aimed at the target, set to mode 1, joins the projectiles list. The effect
        // itself still lasts 5 ticks.
        Bullet projectile = setupVelocity(this.targetX - this.x, this.targetY - this.y, new Bullet());
        projectile.mode = 1;
        GameScreen.spawnEffect((short) 1, 0, this.x, this.y, this.facing, this.sourceActor);
        this.projectiles.add(projectile);
    }

    private void handleDeath() {
        this.mainFrames = new SpriteFrames(22, 70, 50);
        this.subFrames = new SpriteFrames(298, 24, 24, 6);
        this.duration = 10;
        // Skills 53 and 163 add hit frames.
        if (this.skillId == 53 || this.skillId == 163) {
            this.hitFrames = new SpriteFrames(27, 24, 24);
        }
        // Draws at the owner's depth and moves 5 down before a mode-0 bullet is aimed at the
        // target from the new position.
        this.depth = this.owner.depth;
        this.speed = 12;
        this.y += 5;
        Bullet fresh = new Bullet();
        Bullet shot = setupVelocity(this.targetX - this.x, this.targetY - this.y, fresh);
        shot.mode = 0;
        this.projectiles.add(shot);
    }

    private void runAI() {
        this.mainFrames = new SpriteFrames(22, 70, 50);
        this.subFrames = new SpriteFrames(298, 24, 24, 6);
        // Skills 190, 222 and 312 swap the second frame set. Skills 222 and 312 also change the
        // main frames and add trail frames.
        if (this.skillId == 190 || this.skillId == 222 || this.skillId == 312) {
            this.subFrames = new SpriteFrames(299, 26, 26, 2);
            if (this.skillId == 222 || this.skillId == 312) {
                this.mainFrames = new SpriteFrames(324, 70, 50);
                this.trailFrames = new SpriteFrames(326, 26, 26, 3);
            }
        }
        this.depth = this.owner.depth;
        this.duration = 24;
        this.hitFrames = new SpriteFrames(27, 24, 24);
        this.speed = 12;
        // The timed effect is offset +15 for facing 0 and -15 otherwise, lasts 500 and sits at the
        // owner's mid-height. x itself does not move.
        int off = 0;
        if (this.facing == (byte) 0) {
            off = 15;
        } else {
            off = -15;
        }
        GameScreen.spawnTimedEffect((short) 30, 0, this.x + off, this.owner.posY - (this.owner.height / 2), 500, this.facing, this.sourceActor);
    }

    private void updateBehavior() {
        // baseY keeps the starting y, and y then moves down by half the owner's height.
        this.baseY = this.y;
        int oldY = this.y;
        Actor avatar = this.owner;
        this.y = oldY + (avatar.height / 2);
        this.speed = 12;
        this.mainFrames = new SpriteFrames(28, 46, 50, 46, 50);
        this.subFrames = new SpriteFrames(29, 28, 30, 28, 30);
        this.hitFrames = new SpriteFrames(298, 24, 24, 6);
        this.depth = this.owner.depth;
        // sideOffset is an absolute x 20 units ahead, taken before x itself moves 30 ahead.
        if (this.facing == (byte) 0) {
            this.sideOffset = this.x - 20;
        } else {
            this.sideOffset = this.x + 20;
        }
        if (this.facing == (byte) 0) {
            this.x -= 30;
        } else {
            this.x += 30;
        }
        // Skill 139 gets its own trail frames and a 500 timed effect and returns early. Every
        // other skill gets a 300 effect.
        if (this.skillId == 139) {
            this.trailFrames = new SpriteFrames(27, 24, 24);
            GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - (this.owner.height / 2), 500, this.facing, this.sourceActor);
            return;
        }
        this.trailFrames = new SpriteFrames(13, 24, 24);
        GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - (this.owner.height / 2), 300, this.facing, this.sourceActor);
    }

    private void fireProjectiles() {
        // Same placement as updateBehavior with the 500 effect, plus three burst frame sets. Main
        // and sub frames are left as they were.
        this.baseY = this.y;
        int oldY = this.y;
        Actor avatar = this.owner;
        this.y = oldY + (avatar.height / 2);
        this.speed = 12;
        this.hitFrames = new SpriteFrames(298, 24, 24, 6);
        this.depth = this.owner.depth;
        if (this.facing == (byte) 0) {
            this.sideOffset = this.x - 20;
        } else {
            this.sideOffset = this.x + 20;
        }
        if (this.facing == (byte) 0) {
            this.x -= 30;
        } else {
            this.x += 30;
        }
        this.trailFrames = new SpriteFrames(27, 24, 24);
        GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - (this.owner.height / 2), 500, this.facing, this.sourceActor);
        this.burstFrames = new SpriteFrames[3];
        this.burstFrames[0] = new SpriteFrames(25, 80, 40, 60, 30);
        this.burstFrames[1] = new SpriteFrames(24, 15, 60);
        this.burstFrames[2] = new SpriteFrames(81, 24, 24);
    }

    private void doubleShot() {
        this.renderMode = 2;
        this.speed = 16;
        this.duration = 16;
        this.mainFrames = new SpriteFrames(31, 70, 70);
        // Facing is copied from the owner. time is the timed effect's length, raised to 600 by the
        // longer variants.
        this.facing = (byte) this.owner.facing;
        int time = 300;
        // Skill 12 and skills 188, 220 and 293 run 24 ticks with a 600 effect. Skills 49 and 50
        // only change frames.
        if (this.skillId == 12) {
            this.subFrames = new SpriteFrames(77, 64, 75, 43, 50);
            this.hitFrames = new SpriteFrames(224, 22, 28);
            this.trailFrames = new SpriteFrames(78, 22, 28);
            this.duration = 24;
            time = 600;
        } else if (this.skillId == 188 || this.skillId == 220 || this.skillId == 293) {
            this.subFrames = new SpriteFrames(282, 64, 75);
            if (this.skillId == 293) {
                this.hitFrames = new SpriteFrames(406, 42, 34);
                this.auraFrames = new SpriteFrames(283, 22, 28);
                this.subFrames = new SpriteFrames(412, 64, 75);
            } else if (this.skillId == 220) {
                this.hitFrames = new SpriteFrames(325, 32, 31);
                this.auraFrames = new SpriteFrames(224, 22, 28);
            } else {
                this.hitFrames = new SpriteFrames(224, 22, 28);
            }
            this.trailFrames = new SpriteFrames(283, 22, 28);
            this.mainFrames = new SpriteFrames(284, 70, 70);
            this.duration = 24;
            time = 600;
        } else if (this.skillId == 49) {
            this.subFrames = new SpriteFrames(78, 22, 28);
            this.hitFrames = new SpriteFrames(102, 35, 19);
        } else if (this.skillId == 50) {
            this.hitFrames = new SpriteFrames(103, 35, 19, 35, 19);
            this.subFrames = new SpriteFrames(78, 22, 28);
        }
        // Records the starting x and the owner's ground y before x moves 16 ahead.
        this.anchorX = this.x;
        this.anchorY = this.owner.posY;
        if (this.facing == (byte) 0) {
            this.x -= 16;
        } else {
            this.x += 16;
        }
        // The effect sits two-thirds of the owner's height above its ground y, using (h/3)<<1; a
        // height of 45 gives 30.
        GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - ((this.owner.height / 3) << 1), time, this.facing, this.sourceActor);
    }

    private void initTripleShot() {
        this.speed = 16;
        this.duration = 22;
        this.facing = (byte) this.owner.facing;
        this.mainFrames = new SpriteFrames(428, 1);
        // dx comes out as dirSign*30, because anchorX is that far from x.
        this.anchorX = this.x + (this.dirSign * 30);
        int dx = this.anchorX - this.x;
        // Three bullets share the same dx and start point and differ only in the second argument:
        // 0, -7 and 7.
        this.projectiles.add(spawnBullet(dx, 0, new Bullet(), this.x, this.y, this.targetX, this.targetY));
        this.projectiles.add(spawnBullet(dx, -7, new Bullet(), this.x, this.y, this.targetX, this.targetY));
        this.projectiles.add(spawnBullet(dx, 7, new Bullet(), this.x, this.y, this.targetX, this.targetY));
    }

    private void initFlagEffect() {
        this.speed = 12;
        this.duration = 20;
        this.facing = (byte) this.owner.facing;
        this.mainFrames = new SpriteFrames(429, 4);
        // Skill 277 swaps in a different frame set of the same size.
        if (this.skillId == 277) {
            this.mainFrames = new SpriteFrames(430, 4);
        }
    }

    private void initBurst() {
        this.speed = 17;
        this.duration = 14;
        this.facing = (byte) this.owner.facing;
        this.mainFrames = new SpriteFrames(75, 1);
        // One bullet with dx = dirSign*30, plus a 200 timed effect placed 15 ahead at two-thirds
        // of the owner's height.
        this.anchorX = this.x + (this.dirSign * 30);
        int dx = this.anchorX - this.x;
        this.projectiles.add(spawnBullet(dx, 0, new Bullet(), this.x, this.y, this.targetX, this.targetY));
        GameScreen.spawnTimedEffect((short) 30, 0, this.x + (this.dirSign * 15), this.owner.posY - ((this.owner.height / 3) << 1), 200, this.facing, this.sourceActor);
    }

    private void addMapCursor() {
        this.duration = 26;
        this.mainFrames = new SpriteFrames(426, 1);
        // The same repeatIndex of -1 is set by initAttackAnimation for every skill except 214 and
        // 273.
        this.repeatIndex = -1;
    }

    private void enablePostDeathEffect() {
        this.duration = 20;
        this.mainFrames = new SpriteFrames(176, 3, 25, 1);
        this.subFrames = new SpriteFrames(220, 9, 9, 4);
        // 30 particles, or 40 for skill 279. Because the low-spec check comes last, low-spec
        // devices get 10 for any skill.
        this.particleCount = 30;
        if (this.skillId == 279) {
            this.particleCount = 40;
        }
        if (Game.isLowSpec()) {
            this.particleCount = 10;
        }
        for (int count = 0; count < this.particleCount; count++) {
            Particle particle = new Particle();
            randomizeParticle(particle);
            // Each particle lives 20 ticks, the same as this effect's duration.
            particle.life = 20;
            this.projectiles.add(particle);
        }
    }

    private Particle randomizeParticle(Particle particle) {
        // size comes from nextInt(5), driftX from nextNonZero(40), and driftY is -10 minus
        // nextInt(60).
        particle.size = MathUtil.nextInt(5);
        particle.driftX = MathUtil.nextNonZero(40);
        particle.driftY = -10 - MathUtil.nextInt(60);
        particle.kind = 2;
        // Only skill 279 picks kind at random; every other skill uses kind 2.
        if (this.skillId == 279) {
            particle.kind = MathUtil.nextInt(6);
        }
        return particle;
    }

    private void onGuardHit() {
        // 12 ticks, or 15 for skill 15.
        this.duration = 12;
        if (this.skillId == 15) {
            this.duration = 15;
        }
    }

    private void initPillar() {
        this.hitFrames = new SpriteFrames(71, 64, 25);
        this.mainFrames = new SpriteFrames(88, 32, 70);
        this.duration = 20;
        this.speed = 12;
    }

    private void trackTarget() {
        this.speed = 12;
        Actor caster = this.owner;
        // Sets y 5 below the owner's ground y. Duration and frames are left as they were.
        this.y = caster.posY + 5;
    }

    private void initDash() {
        this.mainFrames = new SpriteFrames(8, 40, 47, 40, 47);
        // Locks the owner and sets its controller to mode 1, as checkAttackCollision does.
        this.owner.locked = true;
        if (this.owner.controller != null) {
            this.owner.controller.setMode((byte) 1);
        }
        this.x = this.owner.posX;
        this.y = this.owner.posY;
        this.targetX = this.target.posX;
        this.targetY = this.target.posY;
        this.speed = 20;
        // Heading from the owner's position toward the target's current position.
        int heading = MathUtil.atan2Degrees(this.targetX - this.x, this.targetY - this.y);
        // Put the end point 90 units away along the heading
        this.targetX = this.x + ((MathUtil.cos(heading) * 90) / 1000);
        this.targetY = this.y + ((MathUtil.sin(heading) * 90) / 1000);
        int dx = this.targetX - this.x;
        int dy = this.targetY - this.y;
        // Zero deltas are bumped to 1 before the step division below.
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        // Ticks equal distance divided by speed 20, at least 1. Each step is delta divided by
        // ticks, limited to the delta itself. If distance returns 90 for dx 90 and dy 1, that
        // gives 4 ticks with stepX 22 and stepY 0.
        int spd = Actor.distance(dx, dy) / this.speed;
        if (spd == 0) {
            spd = 1;
        }
        int moveX = dx / spd;
        int moveY = dy / spd;
        if (MathUtil.abs(moveX) > MathUtil.abs(dx)) {
            moveX = dx;
        }
        if (MathUtil.abs(moveY) > MathUtil.abs(dy)) {
            moveY = dy;
        }
        this.stepX = moveX;
        this.stepY = moveY;
        this.duration = spd;
        // halfTime is half the duration, so 4 ticks give 2. Duration is at least 1 at this point.
        if (this.duration > 0) {
            this.halfTime = (byte) (this.duration / 2);
        }
    }

    private void initGrab() {
        // Locks the camera only when the local player owns the effect.
        if (this.owner == GameScreen.gameData) {
            GameScreen.setCameraLocked(true);
        }
        this.duration = 11;
        // Unless flag 3 is set, the owner moves pushUnit*3*7 away from the target and onto the
        // target's y. The offset is on the plus side, or the minus side when facing is 2.
        if (!this.hasFlag(3)) {
            Actor caster = this.owner;
            caster.posX = this.target.posX + (caster.pushUnit * 3 * 7);
            if (this.facing == (byte) 2) {
                caster = this.owner;
                caster.posX = this.target.posX - (caster.pushUnit * 3 * 7);
            }
            this.owner.posY = this.target.posY;
        }
        this.mainFrames = new SpriteFrames(4, 20, 20);
        this.subFrames = new SpriteFrames(8, 40, 47, 40, 47);
    }

    private void progressGauge() {
        this.facing = (byte) this.owner.facing;
        for (int i = 0; i < 2; i++) {
            // Two particles scatter around this point: x by nextNonZero(20), y by
            // nextNonZero(range). range is half the owner's height, or 25 when that height is 1 or
            // less.
            int range = 25;
            if (this.owner.height > 1) {
                range = this.owner.height / 2;
            }
            Particle particle = new Particle(this.x + MathUtil.nextNonZero(20), this.y + MathUtil.nextNonZero(range));
            this.projectiles.add(particle);
        }
        this.duration = 16;
        if (this.facing == (byte) 0) {
            this.x -= 20;
        } else {
            this.x += 20;
        }
        this.subFrames = new SpriteFrames(299, 26, 26, 2);
        this.mainFrames = new SpriteFrames(273, 24, 24, 4);
        this.depth = this.owner.depth;
    }

    private void initThrust() {
        this.duration = 20;
        this.speed = 10;
        this.anchorX = this.x;
        // Pushes 20 units by the owner's direction rather than by facing.
        if (this.owner.direction == 0) {
            this.x -= 20;
        } else {
            this.x += 20;
        }
        this.depth = this.owner.depth;
        // Skill 31 sets its own frames and returns early. Skills 55, 56, 191, 223 and 313 share
        // frames, and all of them except 55 add a 1000 timed effect and run 26 ticks. Other skills
        // keep their existing frames.
        if (this.skillId == 31) {
            this.mainFrames = new SpriteFrames(83, 14, 14);
            this.subFrames = new SpriteFrames(298, 24, 24, 6);
            return;
        }
        if (this.skillId == 55 || this.skillId == 56 || this.skillId == 191 || this.skillId == 223 || this.skillId == 313) {
            this.mainFrames = new SpriteFrames(81, 24, 24);
            this.subFrames = new SpriteFrames(299, 26, 26, 2);
            this.hitFrames = new SpriteFrames(27, 24, 24);
            if (this.skillId == 56 || this.skillId == 191 || this.skillId == 223 || this.skillId == 313) {
                GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.owner.posY - ((this.owner.height / 3) << 1), 1000, this.facing, this.sourceActor);
                this.duration = 26;
            }
        }
    }

    private void initSlash() {
        this.duration = 16;
        if (this.facing == (byte) 0) {
            this.x -= 20;
        } else {
            this.x += 20;
        }
        this.depth = this.owner.depth;
        this.subFrames = new SpriteFrames(298, 24, 24, 6);
        // Only skill 51 sets main frames; other skills keep theirs.
        if (this.skillId == 51) {
            this.mainFrames = new SpriteFrames(299, 26, 26, 2);
        }
    }

    private void initSmash() {
        if (this.facing == (byte) 0) {
            this.x -= 30;
        } else {
            this.x += 30;
        }
        this.y -= 15;
        this.mainFrames = new SpriteFrames(116, 38, 53);
        this.subFrames = new SpriteFrames(117, 38, 22);
        this.duration = 10;
        int off = 0;
        // For facing 0, x has moved -30 and the effect sits 45 back from that, 15 past the start.
        // Other facings mirror this. The effect's y is 45 above the starting y.
        if (this.facing == (byte) 0) {
            off = 45;
        } else {
            off = -45;
        }
        GameScreen.spawnTimedEffect((short) 30, 0, this.x + off, this.y - 30, 300, this.facing, this.sourceActor);
    }

    private void initQuickSmash() {
        // A shorter variant of initSmash: 26 ahead, 2 ticks, no sub frames and no timed effect.
        if (this.facing == (byte) 0) {
            this.x -= 26;
        } else {
            this.x += 26;
        }
        this.y -= 15;
        this.mainFrames = new SpriteFrames(116, 38, 53);
        this.duration = 2;
    }

    private void initSwing() {
        if (this.facing == (byte) 0) {
            this.x -= 14;
        } else {
            this.x += 14;
        }
        this.y -= 10;
        this.duration = 6;
        // Skill 73 uses a different frame set of the same size.
        if (this.skillId == 73) {
            this.mainFrames = new SpriteFrames(115, 34, 27);
        } else {
            this.mainFrames = new SpriteFrames(35, 34, 27);
        }
    }

    private void initSpinThrow() {
        if (this.facing == (byte) 0) {
            this.x -= 14;
        } else {
            this.x += 14;
        }
        // The anchor records the pushed x and a point 10 above y.
        this.anchorX = this.x;
        this.anchorY = this.y - 10;
        this.speed = 14;
        this.mainFrames = new SpriteFrames(47, 41, 14);
        this.subFrames = new SpriteFrames(35, 34, 27);
        setupVelocity(this.targetX - this.x, this.targetY - this.y, null);
        // Starts on a random frame of subFrames, so subFrames must be set first because its frame
        // count bounds the pick.
        this.frameIndex = MathUtil.nextInt(this.subFrames.frameCount);
    }

    /**
     * A speed-14 shot placed 25 ahead and aimed at the target, with effect 3 at the launch point.
     */
    private void initBolt() {
        if (this.facing == (byte) 0) {
            this.x -= 25;
        } else {
            this.x += 25;
        }
        this.speed = 14;
        this.mainFrames = new SpriteFrames(20, 10, 10);
        setupVelocity(this.targetX - this.x, this.targetY - this.y, null);
        GameScreen.spawnEffect((short) 3, 0, this.x, this.y, this.facing, this.sourceActor);
    }

    private void initMissile() {
        this.speed = 12;
        // Skills 145 to 148 each pick a frame set; 148 also uses render mode 2 and speed 14. Any
        // other skill gets the fallback set.
        if (this.skillId == 145) {
            this.mainFrames = new SpriteFrames(60, 15, 15);
        } else if (this.skillId == 146) {
            this.mainFrames = new SpriteFrames(59, 23, 23);
        } else if (this.skillId == 147) {
            this.mainFrames = new SpriteFrames(20, 10, 10);
        } else if (this.skillId == 148) {
            this.mainFrames = new SpriteFrames(73, 20, 20);
            this.renderMode = 2;
            this.speed = 14;
        } else {
            this.mainFrames = new SpriteFrames(114, 21, 14);
        }
        setupVelocity(this.targetX - this.x, this.targetY - this.y, null);
        // Clears the owner's canAct flag after aiming.
        this.owner.canAct = false;
    }

    private void handleEvent() {
        // Lasts 44 ticks, with a 300 timed effect at this effect's own position rather than at the
        // owner's mid-height.
        this.duration = 44;
        this.speed = 12;
        this.mainFrames = new SpriteFrames(8, 40, 47, 40, 47);
        GameScreen.spawnTimedEffect((short) 30, 0, this.x, this.y, 300, this.facing, this.sourceActor);
    }

    private void initLongPillar() {
        this.duration = 50;
        this.speed = 12;
        this.mainFrames = new SpriteFrames(88, 32, 70);
        this.y = this.owner.posY;
    }

    private void initShortPillar() {
        this.duration = 16;
        // Skills 183 and 215 run 18 ticks instead of 16; 215 also has its own frames.
        if (this.skillId == 183 || this.skillId == 215) {
            this.duration = 18;
        }
        this.speed = 12;
        this.mainFrames = new SpriteFrames(88, 32, 70);
        if (this.skillId == 215) {
            this.mainFrames = new SpriteFrames(319, 32, 70);
        }
        this.y = this.owner.posY;
    }

    private void handleAction() {
        this.duration = 20;
        this.speed = 18;
        this.mainFrames = new SpriteFrames(422, 32, 70);
        this.y = this.owner.posY;
        this.anchorX = this.x + (this.dirSign * 30);
        this.hitFrames = new SpriteFrames(417, 3);
        int dx = this.anchorX - this.x;
        // Two bullets go into particles rather than projectiles, starting 20 and 15 above the
        // owner's top (y minus height).
        this.particles.add(spawnBullet(dx, 0, new Bullet(), this.x, (this.y - this.owner.height) - 20, this.targetX, this.targetY));
        this.particles.add(spawnBullet(dx, 0, new Bullet(), this.x, (this.y - this.owner.height) - 15, this.targetX, this.targetY));
    }

    private void initAttackAnimation() {
        // repeatIndex is -1 unless the skill is 214 or 273, which set 0 along with their own
        // frames.
        this.repeatIndex = -1;
        this.duration = 30;
        if (this.skillId == 182) {
            this.mainFrames = new SpriteFrames(276, 90, 50);
        } else if (this.skillId == 214 || this.skillId == 273) {
            this.mainFrames = new SpriteFrames(317, 90, 50);
            this.repeatIndex = 0;
        } else {
            this.mainFrames = new SpriteFrames(1, 80, 40);
        }
        this.subFrames = new SpriteFrames(27, 24, 32);
        this.hitFrames = new SpriteFrames(8, 40, 47, 40, 47);
        this.facing = (byte) this.owner.facing;
    }
}
