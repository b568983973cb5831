/*
 * A map enemy built from MonsterDataLoader data on MonsterTable, with its position, movement and
 * combat state kept in inherited fields. The constructor pins start, home and target to the spawn
 * point and sizes the enemy by Config.difficulty. Each tick, update moves it by wandering,
 * pausing, following an ai path or returning to its target, then runs the inherited per-tick
 * updates. wander places it just off screen beside the player and heads it for a free tile near
 * its spawn. startCombat, also reached through releaseTarget, switches it to state 2 with a
 * FrameSequence.
 */
package game4;

public final class Enemy extends MonsterTable
{
	public Enemy(short id, int startX, int startY, MonsterDataLoader data) {
		super(id, startX, startY);
		this.sprite = GameState.spriteSheet;
		this.facing = 1;
		this.speed = 6;
		this.level = data.level;
		this.id = id;
		this.spawnX = startX;
		this.spawnY = startY;
		this.posX = startX;
		this.posY = startY;
		this.targetX = startX;
		this.targetY = startY;
		this.homeX = startX;
		this.homeY = startY;
		this.moveSpeed = 1;
		this.stunTimer = 0;
		this.hitCount = 0;
		// Difficulty 4 gives size 4x3 and sight 100, difficulty 6 gives 3x3, and any other gives
		// 5x5; the latter two keep sight 26.
		if (Config.difficulty == 4) {
			this.setSize(4, 3);
			this.sightRange = 100;
		} else if (Config.difficulty == 6) {
			this.setSize(3, 3);
			this.sightRange = 26;
		} else {
			this.setSize(5, 5);
			this.sightRange = 26;
		}
		this.respawnTicks = 60;
		this.moveDelay = MathUtil.randomRange(100, 150);
		this.maxHealth = 80;
		this.experience = 3000;
		this.gold = 30;
		this.kills = 0;
		// Data is applied before resetState runs. Without spawnOnCreate, spawned stays unset and
		// drawEnemy shows the placeholder.
		if (data.spawnOnCreate)
			this.applyConfig(data);
		this.resetState();
	}
	
	public final void drawEnemy(ScreenGraphics g) {
		if (this.spawned == false) {
			g.drawImage(Widget.placeholder, this.posX, this.posY, 33);
			return;
		}
		// State 4 draws the bare sprite one pixel left, with a bar drawOffset above it. Other
		// states draw layer 0, the frame part and the shadow; hidden suppresses both.
		if (this.state == 4) {
			if (this.hidden == false) {
				this.drawSprite(g, this.drawX - 1, this.drawY, this.frame);
				this.drawBar(g, this.drawX, this.drawY - this.drawOffset);
			}
		} else if (this.hidden == false) {
			super.drawLayer(g, 0);
			super.drawPart(g, this.frame);
			super.drawShadow(g);
		}
	}
	
	public final void update() {
		super.updateFrame();
		// While wandering, velocity moves the enemy each tick until both components are 0; it then
		// takes size 10x10 and stops wandering. Outside wandering, once idleTicks exceeds 5 it
		// returns to 5x5.
		if (this.wandering) {
	    	applyVelocity();
	    	this.posX = this.posX + this.velX;
	    	this.posY = this.posY + this.velY;
	    	if (this.velX == 0 && this.velY == 0) {
	    		this.setSize(10, 10);
	    		this.wandering = false;
	    	}
	    } else if (this.idleTicks > 5) {
	    	this.setSize(5, 5);
	    }
		if (this.wandering) {
			return;
		}
		// A pause zeroes velocity and skips all steering, but the inherited updates below still
		// run.
		if (this.pauseTimer > 0) {
			--this.pauseTimer;
			this.velX = 0;
			this.velY = 0;
		} else {
			if (this.state != 4) {
				if (this.ai != null) {
					if (this.state != 2) {
						applyVelocity();
					}
					if (this.ai.done) {
						this.ai = null;
					} else if (MathUtil.abs(this.posX - this.targetX) < this.idleTicks && MathUtil.abs(this.posY - this.targetY) < this.idleTicks) {
						this.ai.advance();
					}
				} else if (this.state != 2 && this.state != 3 && this.sequence == null) {
					// With no ai or sequence, it attacks when occupied, when blocked at the
					// target, or on difficulty 6. Otherwise it snaps to the target and makes home
					// the next target.
					if (Actor.isOccupied(this) || Actor.isBlocked(this.targetX, this.targetY, this.sightRange, this.leashRange) || Config.difficulty == 6) {
						this.attack();
					} else {
						this.posX = this.targetX;
						this.posY = this.targetY;
						this.targetX = this.homeX;
						this.targetY = this.homeY;
						this.velX = 0;
						this.velY = 0;
						if (this.state != 4) {
							this.state = 0;
						}
					}
				} else if (this.sequence != null && this.state != 2) {
					this.state = 2;
				}
				if (this.state != 2 && this.state != 3) {
					// Direction is set from the map tile at the next position.
					this.setDirection(GameState.map.tileAt(this.posX + this.velX, this.posY + this.velY));
				}
			}
		}
		super.updateBounds();
		super.updateVisibility();
		super.update();
		super.updateStatus();
		super.updateEffects();
		// Difficulty 6 skips the leash check.
		if (Config.difficulty != 6) {
			super.checkLeash();
		}
		super.updateDamage();
	}
	
	public final void startCombat(ActionSpec s, ObjectList t) {
		this.sequence = new FrameSequence(s, this, t);
		this.beginCombat();
		this.state = 2;
	}
	
	/**
	 * frameIndex indexes walkFrames. Past the end, state and frameIndex reset to 0 and
	 * idleFrames[0] is shown, so with 4 walk frames index 4 switches to idle.
	 */
	public final void advanceFrame() {
		if (this.frameIndex > this.walkFrames.length - 1) {
			this.state = 0;
			this.frameIndex = 0;
			this.currentFrame = idleFrames[this.frameIndex];
		} else {
			this.currentFrame = walkFrames[this.frameIndex];
		}
	}
	
	/**
	 * The ai's config and path go to startCombat, and the ai is marked done so the next update
	 * drops it.
	 */
	public final void releaseTarget() {
		if (this.ai != null) {
			this.startCombat(this.ai.config, this.ai.path);
			this.ai.done = true;
		}
	}
	
	public final void wander() {
		this.wandering = true;
		this.homeX = this.posX;
		this.homeY = this.posY;
		this.velX = 0;
		this.velY = 0;
		this.setSize(10, 10);
		boolean ok;
		int ti = 0;
		// pick a walkable spot near the spawn point, falling back to the spawn point itself
		do {
			// Tiles 1 and -1 are rejected. After 15 rejected tries, the 16th ends at the spawn
			// point.
			this.targetX = this.spawnX + MathUtil.nextNonZero(48);
			this.targetY = this.spawnY + MathUtil.nextNonZero(48);
			int tile = GameState.map.tileAt(targetX, targetY);
			ok = tile != 1 && tile != -1;
			++ti;
			if (ti > 15) {
				ok = true;
				this.targetX = this.spawnX;
				this.targetY = this.spawnY;
			}
		} while(!ok);
		// Starts 30 pixels beyond the left or right screen edge, chosen at random and measured
		// from playerX, then clamped to 0..mapWidth.
		if (MathUtil.nextInt(2) == 0) {
			this.posX = NavigableScreen.sharedState.playerX - 30;
		} else {
			this.posX = NavigableScreen.sharedState.playerX + GameCanvas.scaledWidth + 30;
		}
        if (this.posX < 0) {
            this.posX = 0;
        }
        if (this.posX > GameState.map.mapWidth) {
        	this.posX = GameState.map.mapWidth;
        }
        this.posY = this.targetY;
        // If the target is not blocked, the enemy is placed there at once and wandering ends;
        // otherwise update walks it in.
        if (!Actor.isBlocked(this.targetX, this.targetY, this.sightRange, this.leashRange)) {
        	this.wandering = false;
        	this.setSize(5, 5);
        	this.posX = this.targetX;
        	this.posY = this.targetY;
        }
	}
	
	public final void applyConfig(MonsterDataLoader data) {
		this.label = data.name;
		this.displayName = data.displayName;
		// A positive rank appends rankSuffix and the rank number to the display name.
		if (this.rank > 0) {
			this.displayName = new StringBuffer(String.valueOf(data.displayName)).append(Strings.rankSuffix).append(rank).toString();
		}
		this.faction = data.faction;
		this.mapId = data.mapId;
		this.zone = data.zone;
		this.group = data.faction;
		this.spawnId = data.spawnId;
		this.leashRange = data.leashRange;
		this.setAppearance(data.appearance);
		this.setStats(data.stats);
		this.setFlags(data.flags);
		// These six sprite ids start at frame 4, all others at 0.
		if (this.spriteId == 778 || this.spriteId == 781 || this.spriteId == 784
		 || this.spriteId == 788 || this.spriteId == 791 || this.spriteId == 794) {
			this.frame = 4;
		} else {
			this.frame = 0;
		}
		this.spawned = true;
	}
}
