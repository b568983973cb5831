/*
 * A monster actor. The constructor places it at its spawn point, sets speed and box width by
 * Config.mapType, and applies its template if that is ready. update first finishes any entry walk
 * started by pickSpawnPoint, then runs pause, task, command or wander logic, then the common
 * per-frame updates. State 4 takes the corpse path in both paint and update, and states 2 and 3
 * stop wandering and terrain checks. paint shows a loading image until applyConfig has set loaded.
 */
package unnamed;

public final class Monster2 extends Monster3
{
    public Monster2(final short id, final int spawnX, final int spawnY, final MonsterTemplate template) {
        super(id, spawnX, spawnY);
        this.spriteSet = Game.defaultSpriteSet;
        this.side = 1;
        this.entityType = 6;
        this.templateId = template.id;
        this.typeId = id;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.posX = spawnX;
        this.posY = spawnY;
        this.targetX = spawnX;
        this.targetY = spawnY;
        this.returnX = spawnX;
        this.returnY = spawnY;
        this.actionMode = 1;
        this.attackTimer = 0;
        this.hitTimer = 0;
        // Map type 4 uses speed 4,3 and a 100 px box, map type 6 uses 3,3, and other maps use 5,5.
        // The last two use a 26 px box.
        if (Config.mapType == 4) {
            this.setSpeed(4, 3);
            this.boxWidth = 100;
        }
        else if (Config.mapType == 6) {
            this.setSpeed(3, 3);
            this.boxWidth = 26;
        }
        else {
            this.setSpeed(5, 5);
            this.boxWidth = 26;
        }
        this.attackRange = 60;
        this.wanderDelay = MathUtil.randomInRange(100, 150);
        this.chaseRange = 80;
        this.respawnTime = 3000;
        this.attackCooldown = 30;
        this.aiFlags = (byte)0;
        // Without a ready template, loaded stays false here and paint draws only the loading
        // image.
        if (template.ready) {
            this.applyConfig(template);
        }
        this.initAppearance();
    }
    
    @Override
    public final void paint(final ScreenGraphics screenGraphics) {
        if (!this.loaded) {
            screenGraphics.drawImage(BaseHandler.loadingImage, this.posX, this.posY, 33);
            return;
        }
        // State 4 draws a corpse and death effect unless hidden. Other states draw shadow, body
        // and overlay unless hidden.
        if (this.state == 4) {
            if (!this.hidden) {
                this.drawCorpse(screenGraphics, this.screenX - 1, this.screenY, this.facing);
                this.drawDeathEffect(screenGraphics, this.screenX, this.screenY - this.headOffset);
            }
        }
        else if (!this.hidden) {
            this.drawShadow(screenGraphics, 0);
            this.drawBody(screenGraphics, this.facing);
            this.drawOverlay(screenGraphics);
        }
    }
    
    @Override
    public final void update() {
        this.preUpdate();
        final Monster2 monster2 = this;
        // While entering, the monster steps toward its target until both velocities reach zero,
        // then drops back to speed 5,5. Outside entry, any speed above 5 is capped.
        if (monster2.entering) {
            monster2.stepTowardTarget();
            monster2.posX += monster2.velX;
            monster2.posY += monster2.velY;
            if (monster2.velX == 0 && monster2.velY == 0) {
                monster2.setSpeed(5, 5);
                monster2.entering = false;
            }
        }
        else if (monster2.speed > 5) {
            monster2.setSpeed(5, 5);
        }
        if (monster2.entering) {
            // During entry everything below is skipped, including effects, frame updates,
            // collision and depth.
            return;
        }
        // A pause zeroes velocity for pauseTicks frames and counts down.
        if (this.pauseTicks > 0) {
            --this.pauseTicks;
            this.velY = (this.velX = 0);
        }
        else if (this.state != 4) {
            if (this.task != null) {
                if (this.state != 2) {
                    this.stepTowardTarget();
                }
                if (this.task.finished) {
                    this.task = null;
                }
                else if (MathUtil.abs(this.posX - this.targetX) < this.speed && MathUtil.abs(this.posY - this.targetY) < this.speed) {
                    this.task.complete();
                }
            }
            else if (this.state != 2 && this.state != 3 && this.command == null) {
                // The monster walks only if it or its target is on screen, or on map type 6. Off
                // screen it jumps straight to the target and aims next at its return point, saving
                // unseen walking.
                if (Actor.isActorOnScreen(this) || Actor.isAreaOnScreen(this.targetX, this.targetY, this.boxWidth, this.boxHeight) || Config.mapType == 6) {
                    this.walkToTarget();
                }
                else {
                    this.posX = this.targetX;
                    this.posY = this.targetY;
                    this.targetX = this.returnX;
                    this.targetY = this.returnY;
                    this.velY = (this.velX = 0);
                    if (this.state != 4) {
                        this.state = 0;
                    }
                }
            }
            else if (this.command != null && this.state != 2) {
                this.state = 2;
            }
            // Terrain is read from the tile at the next position, except in states 2 and 3.
            if (this.state != 2 && this.state != 3) {
                this.applyTerrain(Game.map.tileAt(this.posX + this.velX, this.posY + this.velY));
            }
        }
        this.updateEffects();
        this.updateFrame();
        super.update();
        this.updateBuffs();
        this.updateHp();
        if (Config.mapType != 6) {
            this.checkCollision();
        }
        this.updateDepth();
    }
    
    /**
     * Setting state 2 keeps update from walking or applying terrain while the command is pending.
     */
    public final void assignCommand(final CommandTarget target, final ObjectList list) {
        this.command = new CommandCursor(target, this, list);
        this.stopMoving();
        this.state = 2;
    }
    
    public final void nextFrame() {
        // Past the last attack frame, the monster returns to state 0 on the first idle frame. With
        // 4 attack frames, frameIndex 4 triggers the reset.
        if (this.frameIndex > this.attackFrames.length - 1) {
            this.state = 0;
            this.frameIndex = 0;
            this.frame = this.idleFrames[this.frameIndex];
            return;
        }
        this.frame = this.attackFrames[this.frameIndex];
    }
    
    /**
     * Marking the task finished makes the next update drop it.
     */
    public final void releaseTarget() {
        if (this.task != null) {
            this.performAction(this.task.targetId, this.task.targetKind);
            this.task.finished = true;
        }
    }
    
    /**
     * Chooses a walkable destination near spawn and starts the monster just off screen so it walks
     * in at double speed. If the destination isn't visible, it skips the walk and places the
     * monster there.
     */
    public final void pickSpawnPoint() {
        this.entering = true;
        this.returnX = this.posX;
        this.returnY = this.posY;
        this.velY = (this.velX = 0);
        this.setSpeed(10, 10);
        int n = 0;
        int cornerCheck;
        // retry until a walkable tile is found, falling back to the spawn point
        do {
            this.targetX = this.spawnX + MathUtil.randomNonZero(48);
            this.targetY = this.spawnY + MathUtil.randomNonZero(48);
            final int tile;
            // Tiles 1 and -1 are rejected. After 15 rejected tries, the 16th pass uses the spawn
            // point, so the loop always ends.
            cornerCheck = (((tile = Game.map.tileAt(this.targetX, this.targetY)) == 1 || tile == -1) ? 0 : 1);
            if (++n > 15) {
                cornerCheck = 1;
                this.targetX = this.spawnX;
                this.targetY = this.spawnY;
            }
        } while (cornerCheck == 0);
        // The start point is 30 px beyond the left or right screen edge, chosen at random, then
        // clamped to the map's pixel width.
        if (MathUtil.randomBelow(2) == 0) {
            this.posX = ModeScreen.sharedData.cameraX - 30;
        }
        else {
            this.posX = ModeScreen.sharedData.cameraX + GameCanvas.screenWidth + 30;
        }
        if (this.posX < 0) {
            this.posX = 0;
        }
        if (this.posX > Game.map.pixelWidth) {
            this.posX = Game.map.pixelWidth;
        }
        this.posY = this.targetY;
        if (!Actor.isAreaOnScreen(this.targetX, this.targetY, this.boxWidth, this.boxHeight)) {
            this.entering = false;
            this.setSpeed(5, 5);
            this.posX = this.targetX;
            this.posY = this.targetY;
        }
    }
    
    public final void applyConfig(final MonsterTemplate template) {
        this.attack = template.attack;
        this.displayName = template.name;
        // A positive tier adds a suffix, for example name, separator and 2 for tier 2.
        if (this.tier > 0) {
            this.displayName = new StringBuffer(String.valueOf(template.name)).append(Strings.tierSeparator).append(this.tier).toString();
        }
        this.maxHp = template.maxHp;
        this.defense = template.defense;
        this.agility = template.agility;
        // hp starts full, at maxHp.
        this.hp = template.maxHp;
        this.experience = template.experience;
        this.boxHeight = template.height;
        this.applySkills(template.skills);
        this.applyDrops(template.drops);
        this.applyStyle(template.style);
        // The six listed sprite ids face 4 and all others face 0.
        if (this.spriteId != 778 && this.spriteId != 781 && this.spriteId != 784 && this.spriteId != 788 && this.spriteId != 791 && this.spriteId != 794) {
            this.facing = 0;
        }
        else {
            this.facing = 4;
        }
        this.loaded = true;
    }
}
