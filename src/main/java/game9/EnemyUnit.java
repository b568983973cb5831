/*
 * A map enemy built from a MonData template. The constructor seeds position, home and target from
 * the spawn point, picks animation and sight range by Constants.mapType, and calls applySpawn when
 * the template is loaded. Each tick runs behaviour and movement first and returns early while a
 * walk lasts. Otherwise it resolves stun, chase or attack, then runs the status, timer, visual,
 * sound, collision and frame updates. phase is the shared state: startChase sets it to 2,
 * advanceSequence resets it to 0, and render has its own draw path for 4.
 */
package game9;

public final class EnemyUnit extends ItemRegistry {
	public EnemyUnit(short id, int spawnX, int spawnY, MonData monData) {
		super(id, spawnX, spawnY);
		this.world = GameState.activeWorld;

		this.animCount = (7 - 6); // 1
		this.animIndex = 6;
		this.speed = monData.speed;
		this.id = id;
		this.spawnX = spawnX;
		this.spawnY = spawnY;
		this.posX = spawnX;
		this.posY = spawnY;
		this.targetX = spawnX;
		this.targetY = spawnY;
		this.homeX = spawnX;
		this.homeY = spawnY;
		this.facing = 1;
		this.pendingHits = 0;
		this.cooldown = 0;
		// Map type 4 gets sight 100 and other types get 26; the wander delay comes from
		// MathUtil.randomRange(100, 150).
		if (Constants.mapType == (11 - 7)) {
			this.setAnim(4, (9 - 6));
			this.sightRange = (127 - 27);
		} else if (Constants.mapType == (13 - 7)) {
			this.setAnim((11 - 8), (9 - 6));
			this.sightRange = (37 - 11);
		} else {
			this.setAnim((11 - 6), (12 - 7));
			this.sightRange = (37 - 11);
		}

		this.moveDelay = (48 + 12);
		this.wanderDelay = MathUtil.randomRange((51 + 49), (131 + 19));
		this.chaseRange = (80 + 0);
		this.respawnTime = (3 * 1000) + 0;
		this.attackDelay = (17 + 13);
		this.waitTimer = 0;
		// render draws only a shadow until spawned is set, which applySpawn does.
		if (monData.loaded) {
			this.applySpawn(monData);
		}

		this.init();
	}

	public final void render(Painter graphics) {
		if (!this.spawned) {
			graphics.drawImage(BaseHandler.shadow, this.posX, this.posY, 33);
		} else if (this.phase == 4) {
			if (!this.dead) {
				this.drawBodyAt(graphics, this.drawX - 1, this.drawY, this.drawBase);
				this.drawShadow(graphics, this.drawX, this.drawY - this.shadowY);
			}
		} else if (!this.dead) {
			this.drawBody(graphics, 0);
			this.drawSprite(graphics, this.drawBase);
			this.drawExtra(graphics);
		}
	}

	public final void tick() {
		this.updateBehavior();
		final EnemyUnit self = this;
		// A walk ends when stepMove yields no step; while it lasts, the rest of tick, including
		// super.tick, is skipped.
		if (self.moving) {
			self.stepMove();
			self.posX = self.posX + self.stepX;
			self.posY = self.posY + self.stepY;
			if (self.stepX == 0 && self.stepY == 0) {
				self.setAnim((9 - 4), (11 - 6));
				self.moving = false;
			}
		} else if (self.idleCount > 5) {
			self.setAnim((9 - 4), (11 - 6));
		}

		if (self.moving) {
			return;
		}

		if (this.stunTimer > 0) {
			this.stunTimer--;
			this.stepX = 0;
			this.stepY = 0;
		} else if (this.phase != 4) {
			if (this.chaseBehavior != null) {
				if (this.phase != 2) {
					this.stepMove();
				}

				// A finished chase is dropped; otherwise a new move is prepared once the unit is
				// within idleCount of its target on both axes.
				if (this.chaseBehavior.finished) {
					this.chaseBehavior = null;
				} else if (MathUtil.abs(this.posX - this.targetX) < this.idleCount
						&& MathUtil.abs(this.posY - this.targetY) < this.idleCount) {
					this.chaseBehavior.prepareMove();
				}
			} else if (this.phase != 2 && this.phase != 3
					&& this.frameAnimator == null) {
				// When Actor.isOccupied and Actor.isReachable are both false and the map type is
				// not 6, the unit snaps to its target and heads home in phase 0; otherwise it
				// attacks.
				if (!Actor.isOccupied(this)
						&& !Actor.isReachable(this.targetX, this.targetY, this.sightRange, this.attackRange)
						&& Constants.mapType != (13 - 7)) {
					this.posX = this.targetX;
					this.posY = this.targetY;
					this.targetX = this.homeX;
					this.targetY = this.homeY;
					this.stepY = 0;
					this.stepX = 0;
					if (this.phase != 4) {
						this.phase = 0;
					}
				} else {
					this.startAttack();
				}
			} else if (this.frameAnimator != null && this.phase != 2) {
				this.phase = 2;
			}

			// Phases 2 and 3 skip the tile effect of the next position.
			if (this.phase != 2 && this.phase != 3) {
				this.applyTile(GameState.map.tileAt(this.posX + this.stepX, this.posY + this.stepY));
			}

		}

		this.updateStatus();
		this.updateTimers();
		super.tick();
		this.updateVisual();
		this.updateSound();
		if (Constants.mapType != (13 - 7)) {
			this.updateCollision();
		}

		this.updateFrame();
	}

	/**
	 * With phase 2 and no chaseBehavior, tick neither attacks nor returns home.
	 */
	public final void startChase(ChaseBehavior behavior, ObjectList path) {
		this.frameAnimator = new FrameAnimator(behavior, this, path);
		this.resetPath();
		this.phase = 2;
	}

	public final void advanceSequence() {
		// Past the last frame the sequence ends: phase goes back to 0 and frameStep restarts from
		// frameList[0].
		if (this.frameIndex > this.frames.length - 1) {
			this.phase = 0;
			this.frameIndex = 0;
			this.frameStep = this.frameList[this.frameIndex];
		} else {
			this.frameStep = this.frames[this.frameIndex];
		}
	}

	public final void releaseTarget() {
		if (this.chaseBehavior != null) {
			this.applyChaseResult(this.chaseBehavior.params, this.chaseBehavior.path);
			this.chaseBehavior.finished = true;
		}

	}

	/**
	 * Home becomes where the unit stands; the target is drawn within MathUtil.randomNonZero(48) of
	 * the spawn point on each axis, and tiles 1 and -1 are rejected.
	 */
	public final void respawnNearby() {
		this.moving = true;
		this.homeX = this.posX;
		this.homeY = this.posY;
		this.stepY = 0;
		this.stepX = 0;
		this.setAnim((12 - 2), (12 - 2));
		int attempts = 0;

		boolean found;
		do {
			this.targetX = this.spawnX + MathUtil.randomNonZero(36 + 12);
			this.targetY = this.spawnY + MathUtil.randomNonZero(36 + 12);
			int tile = GameState.map.tileAt(this.targetX, this.targetY);
			found = false;
			if (tile != 1 && tile != -1) {
				found = true;
			}

			// give up after too many tries and fall back to the spawn point
			if (++attempts > 6 + 9) {
				found = true;
				this.targetX = this.spawnX;
				this.targetY = this.spawnY;
			}
		} while (!found);

		// A coin flip enters 30 px beyond the left or right edge of the view, clamped to the map,
		// on the target's row. E.g. scrollY 200 and width 240 give posX 170 or 470.
		if (MathUtil.randomBelow(1 + 0 + 0 + 1) == 0) {
			this.posX = BaseScreen.cacheMenu.scrollY - (23 + 7);
		} else {
			this.posX = BaseScreen.cacheMenu.scrollY + GameCanvas.screenWidth
					+ (23 + 7);
		}

		if (this.posX < 0) {
			this.posX = 0;
		}

		if (this.posX > GameState.map.maxX) {
			this.posX = GameState.map.maxX;
		}

		this.posY = this.targetY;
		// An unreachable target cancels the walk-in and places the unit there directly.
		if (!Actor.isReachable(this.targetX, this.targetY, this.sightRange,
				this.attackRange)) {
			this.moving = false;
			this.setAnim((9 - 4), (11 - 6));
			this.posX = this.targetX;
			this.posY = this.targetY;
		}
	}

	public final void applySpawn(final MonData monData) {
		this.templateId = monData.id;
		this.name = monData.name;
		if (this.level > 0) {
			this.name = String.valueOf(monData.name) + Strings.levelSeparator + this.level;
		}
		this.kind = monData.kind;
		this.score = monData.score;
		this.rank = monData.rank;
		this.sprite = monData.kind;
		this.mapIndex = monData.mapIndex;
		this.attackRange = monData.attackRange;
		this.setStats(monData.stats);
		this.setDrop(monData.drops);
		this.setSound(monData.sounds);
		// The six listed model ids draw from base 4, and all others from 0.
		if (this.modelId != 778
				&& this.modelId != 781
				&& this.modelId != 784
				&& this.modelId != 788
				&& this.modelId != 791
				&& this.modelId != 794) {
			this.drawBase = 0;
		} else {
			this.drawBase = 4;
		}
		this.spawned = true;
	}
}
