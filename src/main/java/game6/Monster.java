/*
 * A map actor that spawns at a home point, takes its stats from SpawnInfo and is driven each frame
 * by update. After randomizeTarget, update first walks it in from the screen edge. Then each frame
 * it chooses between a frozen pause, a queued attack, brain-controlled pursuit, local wandering
 * or, when off screen, an instant jump to its target; afterwards motion, effects, status, buffs
 * and the animation frame advance. finishAttack marks the attack task done so the next update
 * drops it, and applyData sets loaded, which draw needs before it shows more than a placeholder.
 */
package game6;

public final class Monster extends Actor2 {
    /**
     * Home, position, target and return point all start at the home point. Map type 4 gives a
     * wider box and a different speed from the default, and type 6 a lower speed. initAnimation
     * runs last, after any spawn data is applied.
     */
    public Monster(final short n, final int homeX, final int homeY, final SpawnInfo spawnInfo) {
        super(n, homeX, homeY);
        this.sceneId = Game.sceneId;
        this.faction = 1;
        this.actorType = 6;
        this.spawnGroup = spawnInfo.group;
        this.monsterId = n;
        this.homeX = homeX;
        this.homeY = homeY;
        this.posX = homeX;
        this.posY = homeY;
        this.targetX = homeX;
        this.targetY = homeY;
        this.returnX = homeX;
        this.returnY = homeY;
        this.direction = 1;
        this.actionTimer = 0;
        this.stunTimer = 0;
        if (Config.mapType == 4) {
            this.setSpeed(4, 3);
            this.boundsWidth = 100;
        }
        else if (Config.mapType == 6) {
            this.setSpeed(3, 3);
            this.boundsWidth = 26;
        }
        else {
            this.setSpeed(5, 5);
            this.boundsWidth = 26;
        }
        this.sightRange = 60;
        this.wanderDelay = MathUtil.randomRange(100, 150);
        this.chaseRange = 80;
        this.respawnDelay = 3000;
        this.attackRange = 30;
        this.aggroLevel = 0;
        if (spawnInfo.hasData) {
            this.applyData(spawnInfo);
        }
        this.initAnimation();
    }

    public final void draw(final PaintContext paintContext) {
        if (!this.loaded) {
            paintContext.drawImage(BaseScreen.loadingImage, this.posX, this.posY, 33);
            return;
        }
        // Mode 4 draws the shadow and body at screen coordinates, lifting the body by
        // heightOffset; other modes draw the sprite, effect and name.
        if (this.mode == 4) {
            if (!this.hidden) {
                this.drawShadow(paintContext, this.screenX - 1, this.screenY, this.effectType);
                this.drawBody(paintContext, this.screenX, this.screenY - this.heightOffset);
            }
        }
        else if (!this.hidden) {
            this.drawSprite(paintContext, 0);
            this.drawEffect(paintContext, this.effectType);
            this.drawName(paintContext);
        }
    }

    public final void update() {
        this.tickTimers();
        // While entering, the rest of update is skipped. Once both steps reach 0, the speed raised
        // by randomizeTarget drops back to 5 and normal processing resumes in the same frame.
        if (this.enteringScene) {
            this.move();
            this.posX += this.stepX;
            this.posY += this.stepY;
            if (this.stepX == 0 && this.stepY == 0) {
                this.setSpeed(5, 5);
                this.enteringScene = false;
            }
        }
        else if (this.speed > 5) {
            this.setSpeed(5, 5);
        }
        if (this.enteringScene) {
            return;
        }
        if (this.freezeTimer > 0) {
            --this.freezeTimer;
            this.stepX = 0;
            this.stepY = 0;
        }
        else if (this.mode != 4) {
            if (this.attackTask != null) {
                if (this.mode != 2) {
                    this.move();
                }
                if (this.attackTask.done) {
                    this.attackTask = null;
                }
                else {
                    // The attack starts once the actor is within speed pixels of its target on
                    // both axes; with speed 5, a position of 100 against a target of 103
                    // qualifies.
                    if (MathUtil.abs(this.posX - this.targetX) < this.speed && MathUtil.abs(this.posY - this.targetY) < this.speed) {
                        this.attackTask.start();
                    }
                }
            }
            else if (this.mode == 2 || this.mode == 3 || this.brain != null) {
                if (this.brain != null && this.mode != 2) {
                    this.mode = 2;
                }
            }
            else if (Actor.isActorVisible(this) || Actor.isAreaVisible(this.targetX, this.targetY, this.boundsWidth, this.boundsHeight) || (Config.mapType == 6)) {
                this.wander();
            }
            else {
                // Off screen: jump straight to the target and head back to the saved position
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.targetX = this.returnX;
                this.targetY = this.returnY;
                this.stepX = 0;
                this.stepY = 0;
                if (this.mode != 4) {
                    this.mode = 0;
                }
            }
            if (this.mode != 2 && this.mode != 3) {
                // Terrain is read at the tile the next step would reach.
                this.applyTerrain(Game.map.tileAt(this.posX + this.stepX, this.posY + this.stepY));
            }
        }
        this.updateMotion();
        this.updateEffects();
        super.update();
        this.updateStatus();
        this.updateBuffs();
        // Map type 6 skips the bounds check.
        if (Config.mapType != 6) {
            this.checkBounds();
        }
        this.updateFrame();
    }

    /**
     * Replaces any previous brain, stops the current movement and switches to pursuit mode 2.
     */
    public final void startPursuit(final ItemInstance cz, final ObjectList list) {
        this.brain = new AiBrain(cz, this, list);
        this.stop();
        this.mode = 2;
    }

    /**
     * Past the last action frame the actor returns to mode 0 and its first idle frame; otherwise
     * the action frame at frameIndex is shown.
     */
    public final void nextFrame() {
        if (this.frameIndex > this.actionFrames.length - 1) {
            this.mode = 0;
            this.frameIndex = 0;
            this.frame = this.idleFrames[this.frameIndex];
            return;
        }
        this.frame = this.actionFrames[this.frameIndex];
    }

    /**
     * Applies the pending attack with its target and damage and marks it done, so update clears
     * attackTask on its next pass.
     */
    public final void finishAttack() {
        if (this.attackTask != null) {
            this.attack(this.attackTask.targetId, this.attackTask.damage);
            this.attackTask.done = true;
        }
    }

    /**
     * Makes the monster walk into view. It saves the current spot as the return point, picks a
     * target around home, raises the speed to 10 and starts it just beyond a screen edge on the
     * target's row.
     */
    public final void randomizeTarget() {
        this.enteringScene = true;
        this.returnX = this.posX;
        this.returnY = this.posY;
        this.stepX = 0;
        this.stepY = 0;
        this.setSpeed(10, 10);
        boolean found = false;
        int attempts = 0;
        // Pick a walkable spot near home, falling back to home after 15 tries
        do {
            this.targetX = this.homeX + MathUtil.randomSpread(48);
            this.targetY = this.homeY + MathUtil.randomSpread(48);
            final int tile;
            // Tiles 1 and -1 are rejected as targets.
            found = ((tile = Game.map.tileAt(this.targetX, this.targetY)) != 1 && tile != -1);
            if (++attempts > 15) {
                found = true;
                this.targetX = this.homeX;
                this.targetY = this.homeY;
            }
        } while (!found);
        // Start just outside the left or right edge of the view
        if (MathUtil.randomInt(2) == 0) {
            this.posX = BaseScreen2.current.viewX - 30;
        }
        else {
            this.posX = BaseScreen2.current.viewX + GameCanvas.screenWidth + 30;
        }
        // The start point is clamped to the range 0 to the map width.
        if (this.posX < 0) {
            this.posX = 0;
        }
        if (this.posX > Game.map.width) {
            this.posX = Game.map.width;
        }
        this.posY = this.targetY;
        // If the target itself is off screen, the walk-in is skipped and the monster is placed on
        // the target at speed 5.
        if (!Actor.isAreaVisible(this.targetX, this.targetY, this.boundsWidth, this.boundsHeight)) {
            this.enteringScene = false;
            this.setSpeed(5, 5);
            this.posX = this.targetX;
            this.posY = this.targetY;
        }
    }

    /**
     * The level suffix is added only when level is above 0, and health starts full. The listed
     * model ids, read after setAppearance, get effect type 4 and all others 0; setting loaded lets
     * draw show the real sprite.
     */
    public final void applyData(final SpawnInfo spawnInfo) {
        this.attackPower = spawnInfo.attack;
        this.displayName = spawnInfo.name;
        if (this.level > 0) {
            this.displayName = new StringBuffer(String.valueOf(spawnInfo.name)).append(Strings.levelSeparator).append(this.level).toString();
        }
        this.maxHealth = spawnInfo.health;
        this.minDamage = spawnInfo.minDamage;
        this.maxDamage = spawnInfo.maxDamage;
        this.health = spawnInfo.health;
        this.experience = spawnInfo.experience;
        this.boundsHeight = spawnInfo.height;
        this.setStats(spawnInfo.stats);
        this.setSkills(spawnInfo.skills);
        this.setAppearance(spawnInfo.look);
        if (this.modelId == 778 || this.modelId == 781 || this.modelId == 784 || this.modelId == 788 || this.modelId == 791 || this.modelId == 794) {
            this.effectType = 4;
        }
        else {
            this.effectType = 0;
        }
        this.loaded = true;
    }
}
