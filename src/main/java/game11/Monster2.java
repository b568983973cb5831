/*
 * A monster entity built from a MonTable. The constructor puts the spawn, home, target and
 * previous positions on one point, sizes its box by Config.difficulty and loads table data when
 * table.hasWander is true. Each update either finishes a relocation walk started by
 * pickRandomTarget, or runs stall, AI, frame-player or jump-to-target logic, followed by shared
 * sprite, timer, health and aggro upkeep. paint shows hitIcon until loadConfig has marked the
 * monster loaded, and finishAttack hands an AI's item and targets to startInteraction.
 */
package game11;

public final class Monster2 extends Monster3 {

    /**
     * Difficulty 4 uses a 4x3 box with boxW 100, difficulty 6 a 3x3 box, and any other a 5x5 box,
     * the last two with boxW 26.
     */
    public Monster2(short id, int x, int y, MonTable table) {
        super(id, x, y);
        this.spriteBank = GameState.spriteBank;
        this.animSpeed = 1;
        this.animFrames = 6;
        this.group = table.group;
        this.monsterId = id;
        this.homeX = x;
        this.homeY = y;
        this.posX = x;
        this.posY = y;
        this.targetX = x;
        this.targetY = y;
        this.prevX = x;
        this.prevY = y;
        this.moveMode = 1;
        this.pathStep = 0;
        this.pauseTicks = 0;
        if (Config.difficulty == 4) {
            setBox(4, 3);
            this.boxW = 100;
        } else if (Config.difficulty == 6) {
            setBox(3, 3);
            this.boxW = 26;
        } else {
            setBox(5, 5);
            this.boxW = 26;
        }
        this.leashTime = 60;
        // A random speed between 100 and 150 from MathUtil.randomRange.
        this.speed = MathUtil.randomRange(100, 150);
        this.hitRadius = 80;
        this.respawnDelay = 3000;
        this.wanderRange = 30;
        this.idleCounter = 0;
        // Only tables with hasWander are loaded here; paint draws hitIcon as long as loaded is
        // false, and loadConfig is what sets it.
        if (table.hasWander) {
            loadConfig(table);
        }
        initStats();
    }

    public final void paint(Painter painter) {
        if (!this.loaded) {
            painter.drawImage(hitIcon, this.posX, this.posY, 0x20 | 0x1);
            return;
        }
        // State 4 draws a single part plus a name tag raised by drawH; other states draw body,
        // sprite and shadow in that order; hidden monsters draw nothing.
        if (this.state == 4) {
            if (!this.hidden) {
                drawPart(painter, this.drawX - 1, this.drawY, this.spriteRow);
                drawNameTag(painter, this.drawX, this.drawY - this.drawH);
            }
        } else if (!this.hidden) {
            drawBody(painter, 0);
            drawSprite(painter, this.spriteRow);
            drawShadow(painter);
        }
    }

    public final void update() {
        tickPhysics();
        Monster2 self = this;
        // While relocating, moveStep sets the velocity and the position follows it; once both
        // velocity parts reach 0 the box goes back to 5x5 and the walk ends.
        if (self.moving) {
            self.moveStep();
            self.posX += self.velX;
            self.posY += self.velY;
            if ((self.velX == 0) && (self.velY == 0)) {
                self.setBox(5, 5);
                self.moving = false;
            }
        } else if (self.aggroDist > 5) {
            self.setBox(5, 5);
        }
        // During a relocation walk the rest of the tick, including timers and super.update, is
        // skipped.
        if (this.moving) {
            return;
        }
        // A stall freezes the monster and counts down one tick per update.
        if (this.stallTicks > 0) {
            this.stallTicks -= 1;
            this.velX = 0;
            this.velY = 0;
        } else if (this.state != 4) {
            // An AI moves the monster unless it is in state 2, is dropped once done, and otherwise
            // wanders when within aggroDist of the target on both axes.
            if (this.ai != null) {
                if (this.state != 2) {
                    moveStep();
                }
                if (this.ai.done) {
                    this.ai = null;
                } else if ((MathUtil.abs(this.posX - this.targetX) < this.aggroDist) && (MathUtil.abs(this.posY - this.targetY) < this.aggroDist)) {
                    this.ai.wander();
                }
            } else if ((this.state == 2) || (this.state == 3) || (this.framePlayer != null)) {
                // An active frame player forces state 2, the state startInteraction also sets.
                if ((this.framePlayer != null) && (this.state != 2)) {
                    this.state = 2;
                }
            } else if ((!Enemy.isBlocked(this)) && (!Enemy.isBlocked(this.targetX, this.targetY, this.boxW, this.boxH)) && (Config.difficulty != 6)) {
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.targetX = this.prevX;
                this.targetY = this.prevY;
                this.velX = 0;
                this.velY = 0;
                if (this.state != 4) {
                    this.state = 0;
                }
            } else {
                idleOrAttack();
            }
            if ((this.state != 2) && (this.state != 3)) {
                // The facing comes from the map tile at the position one velocity step ahead,
                // except while in states 2 and 3.
                setDirection(GameState.map.tileAt(this.posX + this.velX, this.posY + this.velY));
            }
        }
        updateSprite();
        updateTimers();
        super.update();
        clampPos();
        updateHealth();
        // Aggro checks never run on difficulty 6.
        if (Config.difficulty != 6) {
            checkAggro();
        }
        updateLabel();
    }

    public final void startInteraction(ItemStack item, ObjectList targets) {
        this.framePlayer = new FramePlayer(item, this, targets);
        resetAnim();
        this.state = 2;
    }

    /**
     * A level above 0 adds Strings.levelPrefix and the level to the shown name, for example level
     * 3 appends the prefix and "3"; strength takes the tier value.
     */
    public final void loadConfig(MonTable table) {
        this.spriteName = table.spriteName;
        this.displayName = table.displayName;
        if (this.level > 0) {
            this.displayName = new StringBuffer(String.valueOf(table.displayName)).append(Strings.levelPrefix).append(this.level).toString();
        }
        this.tier = table.tier;
        this.gold = table.gold;
        this.exp = table.exp;
        this.strength = table.tier;
        this.dropTable = table.dropTable;
        this.boxH = table.boxH;
        setStats(table.stats);
        setLevelInfo(table.levelInfo);
        setSpawnInfo(table.spawnInfo);
        this.spriteRow = 0;
        // These six monster types draw from sprite row 4 instead of row 0.
        if ((this.monsterType == 778) || (this.monsterType == 781) || (this.monsterType == 784) || (this.monsterType == 788) || (this.monsterType == 791) || (this.monsterType == 794)) {
            this.spriteRow = 4;
        }
        this.loaded = true;
    }

    public final void updateFrame() {
        // Running past the last walk frame ends the walk: state 0 and the first idle frame.
        if (this.frameIndex > this.walkFrames.length - 1) {
            this.state = 0;
            this.frameIndex = 0;
            this.curFrame = this.idleFrames[this.frameIndex];
            return;
        }
        this.curFrame = this.walkFrames[this.frameIndex];
    }

    /**
     * Picks a walkable target near home and puts the monster at the same height, 30 pixels beyond
     * one side of the view, so update walks it in; if the target is free it teleports there at
     * once.
     */
    public final void pickRandomTarget() {
        int i = 0;
        this.moving = true;
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.velX = 0;
        this.velY = 0;
        setBox(10, 10);
        int j = 0;
        // pick a walkable spot near home, falling back to home after 15 tries
        do {
            this.targetX = (this.homeX + MathUtil.randomSigned(48));
            this.targetY = (this.homeY + MathUtil.randomSigned(48));
            int k = GameState.map.tileAt(this.targetX, this.targetY);
            // Tiles 1 and -1 reject a spot; the loop tries again with new random offsets.
            if ((k != 1) && (k != -1)) {
                i = 1;
            }
            // On the sixteenth draw home is used whatever that draw gave.
            if (++j > 15) {
                i = 1;
                this.targetX = this.homeX;
                this.targetY = this.homeY;
            }
        } while (i == 0);
        if (MathUtil.randomBelow(2) == 0) {
            // With cachedState.left 200 and a 240-pixel screen the start is 170 or 470, then
            // clamped to 0 and the map width.
            this.posX = (BaseScreen2.cachedState.left - 30);
        } else {
            this.posX = (BaseScreen2.cachedState.left + GameCanvas.screenWidth + 30);
        }
        if (this.posX < 0) {
            this.posX = 0;
        }
        if (this.posX > GameState.map.width) {
            this.posX = GameState.map.width;
        }
        this.posY = this.targetY;
        if (!Enemy.isBlocked(this.targetX, this.targetY, this.boxW, this.boxH)) {
            this.moving = false;
            setBox(5, 5);
            this.posX = this.targetX;
            this.posY = this.targetY;
        }
    }

    /**
     * Does nothing without an AI; marking it done lets the next update drop it.
     */
    public final void finishAttack() {
        if (this.ai != null) {
            startInteraction(this.ai.config, this.ai.targetList);
            this.ai.done = true;
        }
    }
}
