/*
 * Creates and runs a map monster. The constructor sets home, position, target and return point to
 * the spawn point, picks speed and sight range from Config.sceneType, and applies Stats at once if
 * they are ready. update runs each frame: it finishes a walk-in, honours pause ticks, then moves
 * toward a pending hit, holds a sequence state, chases inside the territory, or snaps back to the
 * return point, before the animation, status, effect and bounds updates. wander starts a walk-in
 * from off screen to a random walkable spot near home. attackTarget and startChase link pendingHit
 * and SequencePlayer to this loop.
 */
package game3;

public final class Enemy extends Catalog {

    public Enemy(final short n, final int n2, final int n3, final Stats stats) {
        super(n, n2, n3);
        this.mapId = Game.currentMapId;
        this.faction = 1;
        this.category = 6;
        this.typeId = stats.typeId;
        this.templateId = n;
        this.homeX = n2;
        this.homeY = n3;
        this.posX = n2;
        this.posY = n3;
        this.targetX = n2;
        this.targetY = n3;
        this.returnX = n2;
        this.returnY = n3;
        this.lifeState = 1;
        this.attackStep = 0;
        this.attackTimer = 0;
        // Scene 4 uses speed (4, 3) with sight 100, scene 6 uses (3, 3) with sight 26, and all
        // other scenes use (5, 5) with sight 26.
        if (Config.sceneType == 4) {
            this.setSpeed(4, 3);
            this.sightRange = 100;
        }
        else if (Config.sceneType == 6) {
            this.setSpeed(3, 3);
            this.sightRange = 26;
        }
        else {
            this.setSpeed(5, 5);
            this.sightRange = 26;
        }
        this.attackDelay = 60;
        this.wanderDelay = MathUtil.randomBetween(100, 150);
        this.hitRadius = 80;
        this.respawnTime = 3000;
        this.attackCooldown = 30;
        this.aggression = 0;
        // With stats not ready, initialized stays false until applyStats runs, and paint draws the
        // loading image meanwhile.
        if (stats.ready) {
            this.applyStats(stats);
        }
        this.resetState();
    }

    public final void paint(final Graphics2 c) {
        if (!this.initialized) {
            c.drawImage(Widget.loadingImage, this.posX, this.posY, 33);
        }
        else if (this.state == 4) {
            if (!this.hidden) {
                this.drawDeathBody(c, this.screenX - 1, this.screenY, this.spriteVariant);
                this.drawDeathEffect(c, this.screenX, this.screenY - this.liftHeight);
            }
        }
        else if (!this.hidden) {
            this.drawShadow(c, 0);
            this.drawBody(c, this.spriteVariant);
            this.drawOverlay(c);
        }
    }

    public final void update() {
        this.tick();
        final Enemy self = this;
        // Walk in from the screen edge until the wander target is reached
        if (self.entering) {
            self.stepTowardTarget();
            self.posX += self.velocityX;
            self.posY += self.velocityY;
            // stepTowardTarget leaves zero velocity once the target is reached, which ends the
            // walk-in and restores normal speed.
            if (self.velocityX == 0 && self.velocityY == 0) {
                self.setSpeed(5, 5);
                self.entering = false;
            }
        }
        else if (self.speed > 5) {
            self.setSpeed(5, 5);
        }
        // While entering, the rest of the frame is skipped, including animation and effects.
        if (this.entering) {
            return;
        }
        if (this.pauseTicks > 0) {
            --this.pauseTicks;
            this.velocityX = 0;
            this.velocityY = 0;
        }
        else if (this.state != 4) {
            // Moves toward the target unless already in state 2, and applies the hit once within
            // one speed step on both axes.
            if (this.pendingHit != null) {
                if (this.state != 2) {
                    this.stepTowardTarget();
                }
                if (this.pendingHit.finished) {
                    this.pendingHit = null;
                }
                else if (MathUtil.abs(this.posX - this.targetX) < this.speed && MathUtil.abs(this.posY - this.targetY) < this.speed) {
                    this.pendingHit.apply();
                }
            }
            else if (this.state == 2 || this.state == 3 || this.sequence != null) {
                // An active sequence forces state 2 so that the chase logic below does not run.
                if (this.sequence != null && this.state != 2) {
                    this.state = 2;
                }
            }
            else if (this.territory.contains(this) || this.territory.covers(this.targetX, this.targetY, this.sightRange, this.attackRange) || Config.sceneType == 6) {
                this.chase();
            }
            else {
                // Out of range: the enemy jumps to its target, then heads back to the return point
                // from there.
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.targetX = this.returnX;
                this.targetY = this.returnY;
                this.velocityX = 0;
                this.velocityY = 0;
                if (this.state != 4) {
                    this.state = 0;
                }
            }
            if (this.state != 2 && this.state != 3) {
                // Terrain is read at the next position, not the current one.
                this.setTerrain(Game.map.tileAt(this.posX + this.velocityX, this.posY + this.velocityY));
            }
        }
        this.updateAnimation();
        this.updateStatus();
        super.update();
        this.updateEffects();
        this.updateLabels();
        if (Config.sceneType != 6) {
            this.checkBounds();
        }
        this.updateEmotes();
    }

    public final void startChase(final Packet target, final ObjectList path) {
        this.sequence = new SequencePlayer(target, this, path);
        this.stopMoving();
        this.state = 2;
    }

    /**
     * Example with 3 attack frames: indexes 0 to 2 show attack frames, and index 3 returns to
     * state 0 on idle frame 0.
     */
    public final void nextFrame() {
        if (this.frameIndex > this.attackFrames.length - 1) {
            this.state = 0;
            this.frameIndex = 0;
            this.currentFrame = this.idleFrames[this.frameIndex];
        }
        else {
            this.currentFrame = this.attackFrames[this.frameIndex];
        }
    }

    public final void attackTarget() {
        if (this.pendingHit != null) {
            this.performAttack(this.pendingHit.target, this.pendingHit.skill);
            // update drops a finished hit on its next pass.
            this.pendingHit.finished = true;
        }
    }

    /**
     * Remembers the current spot as the return point and walks in fast from just outside the view.
     */
    public final void wander() {
        this.entering = true;
        this.returnX = this.posX;
        this.returnY = this.posY;
        this.velocityX = 0;
        this.velocityY = 0;
        this.setSpeed(10, 10);
        int n = 0;
        int randomNonZero;
        int randomNonZero2;
        boolean b;
        // Pick a walkable spot near home, falling back to home after 15 tries
        do {
            randomNonZero = this.homeX + MathUtil.randomNonZero(48);
            randomNonZero2 = this.homeY + MathUtil.randomNonZero(48);
            final int tile = Game.map.tileAt(randomNonZero, randomNonZero2);
            if (tile == 1 || tile == -1) {
                b = false;
            }
            else {
                b = true;
            }
            ++n;
            if (n > 15) {
                b = true;
                randomNonZero = this.homeX;
                randomNonZero2 = this.homeY;
            }
        } while (!b);
        final int n2 = 30;
        this.targetX = randomNonZero;
        this.targetY = randomNonZero2;
        // The start is 30 pixels outside the left or right edge of the view, held within
        // 0..pixelWidth.
        if (MathUtil.randomBelow(2) == 0) {
            this.posX = BaseScreen.instance.viewX - n2;
        }
        else {
            this.posX = BaseScreen.instance.viewX + GameView.viewWidth + n2;
        }
        if (this.posX < 0) {
            this.posX = 0;
        }
        if (this.posX > Game.map.pixelWidth) {
            this.posX = Game.map.pixelWidth;
        }
        this.posY = randomNonZero2;
        // A target outside the territory cancels the walk-in, and the enemy is placed on it at
        // once.
        if (!this.territory.covers(this.targetX, this.targetY, this.sightRange, this.attackRange)) {
            this.entering = false;
            this.setSpeed(5, 5);
            this.posX = this.targetX;
            this.posY = this.targetY;
        }
    }

    public final void applyStats(final Stats stats) {
        this.level = stats.level;
        this.displayName = stats.name;
        // A positive grade appends the grade label and number to the name.
        if (this.grade > 0) {
            this.displayName = new StringBuffer(String.valueOf(stats.name)).append(Strings.gradeLabel).append(this.grade).toString();
        }
        this.hp = stats.hp;
        this.attack = stats.attack;
        this.defense = stats.defense;
        this.maxHp = stats.hp;
        this.moveSpeed = stats.moveSpeed;
        this.attackRange = stats.range;
        this.setAppearance(stats.appearance);
        this.setSkills(stats.skills);
        this.setLoot(stats.loot);
        // These six sprite ids use variant 4; every other id uses 0.
        if (this.spriteId != 778 && this.spriteId != 781 && this.spriteId != 784 && this.spriteId != 788 && this.spriteId != 791 && this.spriteId != 794) {
            this.spriteVariant = 0;
        }
        else {
            this.spriteVariant = 4;
        }
        this.initialized = true;
    }

}
