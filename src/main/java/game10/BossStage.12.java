package game10;

// Setup (init*) and per-frame update (update*) routines for the attack phases.
public final class BossStage extends Actor3 {
	private int variant;
	private int spawnIndex;
	private int savedX;
	private int savedY;
	private int[][] offsets2;
	private SpriteSheet[] sprites;
	private Actor2 target;
	private ObjectList projectiles;
	private ObjectList effects;
	private short[] offsets;
	private int anchorX;
	private int anchorY;
	private int phaseTimer;
	private Bullet pendingShot;

	private void initStart() {
		// Rows 0 and 2 of offsets2 are shifted by the caster's baseY, while row 1 is a fixed
		// offset. Keep this difference if baseY changes.
		this.mainSprite = new SpriteSheet(5, 80, 50);
		this.sprite4 = new SpriteSheet(41, 40, 40);
		this.sprite2 = new SpriteSheet(43, 84, 110);
		this.offsets2 = new int[3][];
		this.offsets2[0] = new int[2];
		this.offsets2[1] = new int[2];
		this.offsets2[2] = new int[2];
		this.offsets2[0][0] = -40;
		this.offsets2[0][1] = -35 + ((Actor2) this.gameState).baseY;
		this.offsets2[1][0] = 20;
		this.offsets2[1][1] = -67;
		this.offsets2[2][0] = 47;
		this.offsets2[2][1] = -50 + ((Actor2) this.gameState).baseY;
		this.duration = 30;
		this.attackFrame = 10;
		this.posY = this.gameState.y;
		Scene.addTimedEffect((short) 30, 0, this.posX, this.posY - this.gameState.size / 2, 1200,
				this.facing, this.bottomLayer);
	}

	private void initSwing() {
		this.mainSprite = new SpriteSheet(58, 40, 27);
		this.sprite2 = new SpriteSheet(57, 42, 50, 32, 38);
		this.sprite3 = new SpriteSheet(61, 24, 30);
		if (this.kind == 232) {
			this.sprite4 = new SpriteSheet(85, 34, 34, 28, 28);
		}
		this.duration = 30;
		this.attackFrame = 12;
	}

	private void initCharge() {
		this.mainSprite = new SpriteSheet(64, 50, 45);
		this.sprite2 = new SpriteSheet(63, 71, 60, 50, 40);
		this.sprite3 = new SpriteSheet(65, 59, 65);
		this.sprite4 = new SpriteSheet(61, 24, 30);
		if (this.kind == 234) {
			this.sprite5 = new SpriteSheet(85, 34, 34, 28, 28);
		}
		this.duration = 30;
		this.attackFrame = 26;
	}

	private void initDash2() {
		this.mainSprite = new SpriteSheet(64, 50, 45);
		this.sprite2 = new SpriteSheet(63, 71, 60, 51, 43);
		this.sprite3 = new SpriteSheet(86, 32, 79);
		this.sprite4 = new SpriteSheet(61, 24, 30);
		Scene.addTimedEffect((short) 30, 0, this.posX, this.posY, 100, this.facing, this.bottomLayer);
		this.duration = 20;
		this.attackFrame = 26;
	}

	private void initHold() {
		this.mainSprite = new SpriteSheet(86, 32, 79);
		this.sprite2 = new SpriteSheet(87, 35, 35, 28, 28);
		Scene.addTimedEffect((short) 30, 0, this.posX, this.posY, 100, this.facing, this.bottomLayer);
		// Speed is 6 when facing is 2, otherwise 5.
		this.speed = 5;
		if (this.facing == 2) {
			this.speed = 6;
		}
		this.duration = 20;
		this.attackFrame = 14;
	}

	private void initPause() {
		this.duration = 6;
	}

	private void initBurst() {
		this.mainSprite = new SpriteSheet(212, 33, 24);
		this.duration = 24;
	}

	private void initFlicker() {
		this.mainSprite = new SpriteSheet(211, 35, 22);
		this.sprite2 = new SpriteSheet(32, 45, 45, 34, 34);
		this.sprite3 = new SpriteSheet(160, 9, 14);
		this.duration = 20;
		this.attackFrame = 16;
	}

	private void initRelease() {
		this.mainSprite = new SpriteSheet(211, 35, 22);
		Scene.addTimedEffect((short) 30, 0, this.posX, this.posY, 300, this.facing, this.bottomLayer);
		this.duration = 20;
		this.attackFrame = 16;
	}

	private void initRise() {
		// The shot starts 25 px to the facing side and 7 px lower. It moves 48 units per tick, and
		// anchorX keeps the start x.
		this.mainSprite = new SpriteSheet(20, 10, 10);
		if (this.facing == 0) {
			this.posX -= 25;
			this.velocityX = -48;
		} else {
			this.posX += 25;
			this.velocityX = 48;
		}
		this.posY += 7;
		this.anchorX = this.posX;
		this.duration = 20;
	}

	private void initDrift() {
		this.mainSprite = new SpriteSheet(20, 10, 10);
		if (this.facing == 0) {
			this.posX -= 5;
		} else {
			this.posX += 5;
		}
		this.posY += 7;
		this.duration = 25;
		this.attackFrame = 14;
	}

	private void initRecoil() {
		this.mainSprite = new SpriteSheet(209, 32, 46);
		if (this.facing == 0) {
			this.posX -= 10;
		} else {
			this.posX += 10;
		}
		this.posY -= 5;
		// The recoil pose nudges the sprite 10 px back along facing and 5 px up.
		this.hitFlag = 2;
		this.offsetY = -3;
		this.duration = 4;
	}

	private void initReturn() {
		// The lock is cleared before re-aiming, and the overlay is switched to mode 1 for the
		// return.
		this.lockedTarget = -1;
		this.mainSprite = new SpriteSheet(208, 50, 57);
		this.sprite2 = new SpriteSheet(144, 37, 55);
		this.attackFrame = 14;
		this.posY = this.gameState.y;
		this.targetY = this.target.y;
		if (this.gameState.overlay != null) {
			this.gameState.overlay.setMode((byte) 1);
		}
		this.aimBullet(this.destX - this.posX, this.targetY - this.posY, null);
	}

	private void initDodge() {
		this.mainSprite = new SpriteSheet(207, 14, 14);
		this.attackFrame = 14;
		if (this.facing == 0) {
			this.posX -= 5;
		} else {
			this.posX += 5;
		}
		this.posY -= 20;
		// A coin flip picks the side. variant records the choice, and destX shifts 6 px opposite
		// to it.
		if (GameMath.nextRandom(2) == 0) {
			this.variant = 0;
			this.destX += 6;
		} else {
			this.variant = 1;
			this.destX -= 6;
		}
		// The aim point moves to the target's mid-height only while the target is active. The
		// extra 14 px applies either way.
		if (!checkTargetsInactive(2)) {
			this.targetY = this.target.y - this.target.size / 2;
		}
		this.targetY += 14;
		this.aimBullet(this.destX - this.posX, this.targetY - this.posY, null);
	}

	private void initAim() {
		this.mainSprite = new SpriteSheet(205, 20, 20);
		this.sprite2 = new SpriteSheet(206, 20, 20);
		this.attackFrame = 18;
		if (this.facing == 0) {
			this.posX -= 10;
		} else {
			this.posX += 10;
		}
		this.posY -= 10;
		int dx = this.destX - this.posX;
		int dy = this.targetY - this.posY;
		int angle = GameMath.atan2Angle(dx, dy);
		this.aimBullet(dx, dy, null);
		// Bullet speed follows the aim angle through speedFor.
		this.speed = speedFor(angle);
	}

	private void initLaunch() {
		this.facing = (byte) this.gameState.facingBits;
		// Kinds 185 and 217 use the larger two-part sheet, and 283 swaps in its own sheets below.
		if (this.kind != 185 && this.kind != 217) {
			this.mainSprite = new SpriteSheet(165, 27, 50);
		} else {
			this.mainSprite = new SpriteSheet(280, 50, 74, 2);
		}
		this.sprite2 = new SpriteSheet(167, 78, 22);
		this.sprite3 = new SpriteSheet(16, 55, 55);
		this.sprite4 = new SpriteSheet(17, 55, 55);
		this.sprite5 = new SpriteSheet(8, 40, 47, 40, 47);
		this.duration = 30;
		this.attackFrame = 12;
		if (this.kind == 283) {
			this.mainSprite = new SpriteSheet(421, 50, 74, 2);
			this.sprite3 = new SpriteSheet(409, 4);
		}
		int dx = -15;
		// The caster's position is saved before the launch changes it.
		this.savedX = this.gameState.x;
		this.savedY = this.gameState.y;
		this.anchorX = this.posX - 5;
		this.anchorY = this.gameState.y - 22;
		this.gameState.shakeOffset = 0;
		// With facing 2 the caster is offset to the other side and the anchor moves 73 px left
		// instead of 5.
		if (this.facing == 2) {
			dx = 15;
			this.anchorX = this.posX - 73;
		}
		this.posX += dx;
		this.posY -= 5;
	}

	private void initGlow() {
		this.duration = 24;
		this.attackFrame = 12;
		this.mainSprite = new SpriteSheet(8, 40, 47, 40, 47);
	}

	private void updateSparks() {
		// One spawn entry every 3 ticks. spawnIndex advances even when the entry is null or
		// Actor2.create fails, so a bad entry is skipped rather than retried.
		if (this.target != null && this.tick % 3 == 0 && this.spawnIndex < this.spawnList.size()) {
			SpawnEntry entry = (SpawnEntry) this.spawnList.get(this.spawnIndex);
			this.spawnIndex++;
			Actor2 actor;
			if (entry != null && (actor = Actor2.create((int) entry.skillId, entry.skillLevel)) != null) {
				int mode = 0;
				// Mode 2 is chosen when the caster stands left of the spawned actor, so the shot
				// heads toward it.
				if (this.gameState.x < actor.x) {
					mode = 2;
				}
				int offX = 12;
				if (this.facing == 0) {
					offX = -12;
				}
				int offFrame = 0;
				if (this.kind == 37) {
					offFrame = 2;
				}
				// (size / 3 << 1) parses as (size / 3) << 1, about two thirds of the height. For
				// size 45 that is 15 << 1 = 30, so the shot starts 20 px above the caster's y,
				// before shakeOffset.
				Scene.addTimedShot((short) 13, offFrame, this.gameState.x + offX, this.gameState.y
						- this.gameState.shakeOffset - (this.gameState.size / 3 << 1) + 10, actor.power,
						actor.element, (byte) mode, this.bottomLayer);
			}
		}
		// The phase ends only after the last particle has expired, so resolveHits never runs with
		// particles still on screen.
		if (this.tick >= this.duration) {
			if (this.projectiles.size() == 0) {
				resolveHits();
			}
		} else if (this.kind == 37 && this.tick % 2 == 0) {
			Particle p = new Particle(this.posX + GameMath.nextNonZeroRandom(15), this.posY
					+ GameMath.nextNonZeroRandom(20));
			this.projectiles.add(p);
		}
		// Each particle lives 3 frames. After a removal, i-- re-reads the slot that the next
		// element has shifted into.
		for (int i = 0; i < this.projectiles.size(); i++) {
			Particle p = (Particle) this.projectiles.get(i);
			Particle q;
			p.frame = (q = p).frame + 1;
			if (q.frame >= 3) {
				this.projectiles.remove(q);
				i--;
			}
		}
	}

	private void updateCast() {
		if (this.tick == 1) {
			int dx = 15;
			if (this.facing == 0) {
				dx = -15;
			}
			Scene.addTimedEffect((short) 30, 0, this.posX + dx, this.posY - this.gameState.size / 2, 300,
					this.facing, this.bottomLayer);
		}
		// At tick 8 only kinds 47 and 48 fire, using sub-frame 1 for kind 48. The shot is skipped
		// when the target is inactive.
		if (this.tick == 8 && this.gameState != null) {
			int dx = 27;
			if (this.facing == 0) {
				dx = -27;
			}
			if (this.kind == 47 || this.kind == 48) {
				int sub = 0;
				if (this.kind == 48) {
					sub = 1;
				}
				if (!checkTargetsInactive(2)) {
					Scene.addTimedShot((short) 37, sub, this.posX + dx, this.posY
							- this.gameState.size / 2, ((Actor2) this.target).power, ((Actor2) this.target).element,
							this.facing, this.bottomLayer);
				}
			}
		}
		if (this.tick >= this.duration) {
			// castPose is reset before resolveHits so the caster leaves the cast pose when the
			// phase ends.
			this.gameState.castPose = 0;
			resolveHits();
		}
	}

	private void updateFinish() {
		// Knockback is re-applied every tick while the caster is active, and released on the final
		// tick.
		if (!checkTargetsInactive(1)) {
			this.gameState.knockedBack = true;
			this.gameState.moveState = 2;
			this.gameState.knockbackSpeed = this.velocityX;
		}
		if (this.tick >= this.duration) {
			if (!checkTargetsInactive(1)) {
				this.gameState.knockedBack = false;
				this.gameState.moveState = 0;
			}
			Scene.addAreaShot((short) 86, 0, this.posX + (this.facing == 0 ? 20 : -20), this.posY,
					this.facing, this.bottomLayer);
			Scene.addAreaShot((short) 9, 0, this.destX, this.targetY + 25, this.facing, this.bottomLayer);
			resolveHits();
		}
	}

	private void updateLunge() {
		// bobOffset is -3 at tick 0 and 0 at tick 1. From tick 6 it drops by 3 each tick (0, -3,
		// -6 ...).
		if (this.tick < 2) {
			this.bobOffset = -3 + this.tick * 3;
		}
		if (this.tick == 4) {
			if (!checkTargetsInactive(1) && this.gameState == Scene.world) {
				int x = this.posX;
				int destX = this.destX;
				int y = this.posY;
				// endY adds half the sprite frame height to targetY, so the caster lands lower
				// than the bullet's aim point.
				int endY = this.targetY + this.mainSprite.frameHeight / 2;
				int sx = y;
				int sy = destX;
				int px = x;
				Actor3 self = this;
				if (self.gameState == Scene.world) {
					// Move the caster to the end point in steps, reporting every position
					if (Actor2.distanceBetween(px, sx, px, sx) <= 30) {
						self.gameState.x = sy;
						self.gameState.y = endY;
					}
					// The step count follows the larger axis distance, 20 px per step, and is
					// never below 1. For a distance of 65 it gives 65 / 20 = 3 steps.
					int dist = GameMath.abs(px - sy);
					if (dist < GameMath.abs(sx - endY)) {
						dist = GameMath.abs(sx - endY);
					}
					int steps = dist / 20;
					if (steps == 0) {
						steps = 1;
					}
					int stepX = (sy - px) / steps;
					int stepY = (sy - px) / steps;
					// Every intermediate position is sent, so receivers see a stepped path rather
					// than a jump.
					for (int s = 0; s < steps; s++) {
						self.gameState.x += stepX;
						self.gameState.y += stepY;
						Dispatcher.instance().sendPosition((short) self.gameState.x, (short) self.gameState.y);
					}
					// The final snap to the end point absorbs the integer-division remainder of
					// the steps. That position is then sent once more.
					self.gameState.x = sy;
					self.gameState.y = endY;
					Dispatcher.instance().sendPosition((short) self.gameState.x, (short) self.gameState.y);
				} else {
					self.gameState.x = sy;
					self.gameState.y = endY;
				}
			}
			// At tick 4 the actor's own position jumps to the target point, whatever happened to
			// the caster.
			this.bobOffset = 0;
			this.posX = this.destX;
			this.posY = this.targetY;
		}
		if (this.tick > 5) {
			this.bobOffset = 3 - (this.tick - 5) * 3;
		}
		if (this.tick >= this.duration) {
			// The knockback flag and overlay mode set at the start of the phase are cleared only
			// here, at the end.
			if (!checkTargetsInactive(1)) {
				this.gameState.knockedBack = false;
				if (this.gameState.overlay != null) {
					this.gameState.overlay.setMode((byte) 0);
				}
			}
			if (!checkTargetsInactive(2)) {
				Scene.addAreaShot((short) 9, 0, this.target.x, this.target.y + 25, this.facing,
						this.bottomLayer);
			}
			Scene.addAreaShot((short) 86, 0, this.posX + (this.facing == 0 ? -10 : 10), this.posY - 25,
					this.facing, this.bottomLayer);
			resolveHits();
		}
	}

	private void updateShoot() {
		// Expired bullets burst where they stopped. i-- keeps the loop from skipping the element
		// after a removal.
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).update();
			if (b.age >= b.lifetime) {
				this.projectiles.remove(b);
				Scene.addAreaShot((short) 1, 0, b.x, b.y, this.facing, this.bottomLayer);
				i--;
			}
		}
		// Three shots, at ticks 10, 13 and 15. Each re-aims at the target with up to 8 px of
		// random vertical jitter.
		if (this.tick == 10 || this.tick == 13 || this.tick == 15) {
			if (!checkTargetsInactive(2)) {
				this.destX = this.target.x;
				this.targetY = this.target.y - this.target.size / 2 + GameMath.nextNonZeroRandom(8);
			}
			prepareShot();
			if (!checkTargetsInactive(1)) {
				this.gameState.lastFacing = this.facing;
			}
			int dx = this.destX - this.posX;
			int dy = this.targetY - this.posY;
			int angle = GameMath.atan2Angle(dx, dy);
			Bullet b;
			(b = aimBullet(dx, dy, new Bullet())).speed = speedFor(angle);
			this.projectiles.add(b);
			Scene.addAreaShot((short) 3, 0, this.posX, this.posY, this.facing, this.bottomLayer);
			Scene.addAreaShot((short) 93, 2, this.posX, this.posY, this.facing, this.bottomLayer);
		}
		if (this.tick >= this.duration && this.projectiles.size() == 0) {
			resolveHits();
		}
	}

	private void updateVolley() {
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).update();
			if (b.age >= b.lifetime) {
				Scene.addAreaShot((short) 81, 0, b.x, b.y, this.facing, this.bottomLayer);
				Scene.addAreaShot((short) 1, 0, b.x, b.y, this.facing, this.bottomLayer);
				this.projectiles.remove(b);
				i--;
			}
		}
		// Shots fire at ticks 4, 9, 14 and 19. The muzzle is re-anchored 22 px to the facing side
		// of the caster each time.
		if (this.tick == 4 || this.tick == 9 || this.tick == 14 || this.tick == 19) {
			if (!checkTargetsInactive(3)) {
				this.destX = this.target.x;
				this.targetY = this.target.y - this.target.size / 2 + GameMath.nextNonZeroRandom(8);
				this.posY = this.gameState.y - this.gameState.size / 2 - 6;
				if (this.facing == 0) {
					this.posX = this.gameState.x - 22;
				} else {
					this.posX = this.gameState.x + 22;
				}
			}
			Scene.addAreaShot((short) 3, 0, this.posX, this.posY, this.facing, this.bottomLayer);
			prepareShot();
			if (!checkTargetsInactive(1)) {
				this.gameState.lastFacing = this.facing;
			}
			int shots = 1;
			// Ticks 9 and 19 fire a pair, so the volley totals 6 bullets. The second bullet of a
			// pair starts 10 px higher.
			if (this.tick == 9 || this.tick == 19) {
				shots = 2;
			}
			for (int k = 0; k < shots; k++) {
				if (k == 1) {
					this.posY -= 10;
				}
				int dx = this.destX - this.posX;
				int dy = this.targetY - this.posY;
				int angle = GameMath.atan2Angle(dx, dy);
				Bullet b;
				(b = aimBullet(dx, dy, new Bullet())).speed = speedFor(angle);
				this.projectiles.add(b);
			}
		}
		if (this.tick >= this.duration && this.projectiles.size() == 0) {
			resolveHits();
		}
	}

	private void updateBarrage() {
		if (this.tick == 10 && !checkTargetsInactive(2)) {
			Scene.addAreaShot((short) 108, 1, this.target.x, this.target.y - this.target.size
					/ 2, this.facing, this.bottomLayer);
		}
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).update();
			if (b.age >= b.lifetime) {
				this.projectiles.remove(b);
				i--;
			}
		}
		// Bursts fire at ticks 6, 9, 12, 15 and 18.
		if (this.tick > 4 && this.tick % 3 == 0 && this.tick <= 19) {
			Scene.addAreaShot((short) 3, 0, this.posX, this.posY, this.facing, this.bottomLayer);
			int count = GameMath.nextRandomInRange(6, 9);
			for (int i = 0; i < count; i++) {
				Bullet b;
				(b = new Bullet()).fixedX = this.posX * 10;
				b.fixedY = this.posY * 10;
				b.fixedVx = this.attackFrame * 10 * this.scale + GameMath.nextNonZeroRandom(7);
				// The vertical velocities fan evenly around zero. For count 6 they are -39, -26,
				// -13, 0, 13, 26.
				b.fixedVy = -(count * 13) / 2 + i * 13;
				b.speed = 0;
				b.lifetime = 16;
				b.mode = this.facing;
				this.projectiles.add(b);
			}
			setRandomOffset(5, 5, 10, true);
		}
		if (this.tick >= this.duration && this.projectiles.size() == 0) {
			resolveHits();
		}
	}

	private void updateFlash() {
		if (this.tick == 3) {
			Scene.addAreaShot((short) 3, 0, this.posX, this.posY, this.facing, this.bottomLayer);
		}
		// Scattered hits fire twice: two ticks before the end and again on the final tick.
		if (this.tick == this.duration - 2) {
			Scene.addAreaShot((short) 1, 0, this.destX + GameMath.nextNonZeroRandom(12), this.targetY
					+ GameMath.nextNonZeroRandom(12), this.facing, this.bottomLayer);
			Scene.addAreaShot((short) 93, 1, this.destX + GameMath.nextNonZeroRandom(12), this.targetY
					+ GameMath.nextNonZeroRandom(12), this.facing, this.bottomLayer);
		}
		if (this.tick >= this.duration) {
			Scene.addAreaShot((short) 1, 0, this.destX + GameMath.nextNonZeroRandom(12), this.targetY
					+ GameMath.nextNonZeroRandom(12), this.facing, this.bottomLayer);
			Scene.addAreaShot((short) 93, 1, this.destX + GameMath.nextNonZeroRandom(12), this.targetY
					+ GameMath.nextNonZeroRandom(12), this.facing, this.bottomLayer);
			resolveHits();
		}
	}

	private void updateSummon() {
		if (this.tick == 1) {
			Scene.addAreaShot((short) 5, 0, this.posX, this.posY, this.facing, this.bottomLayer);
		}
		if (this.tick >= this.duration) {
			Scene.addAreaShot((short) 1, 0, this.destX + GameMath.nextNonZeroRandom(12), this.targetY
					+ GameMath.nextNonZeroRandom(12), this.facing, this.bottomLayer);
			if (this.kind == 64) {
				Scene.addAreaShot((short) 12, 1, this.destX + GameMath.nextNonZeroRandom(12), this.targetY
						+ GameMath.nextNonZeroRandom(12), this.facing, this.bottomLayer);
			} else if (this.kind == 66) {
				spawnEffectAt(1, this.target);
				Scene.addAreaShot((short) 4, 2, this.destX + GameMath.nextNonZeroRandom(12), this.targetY
						+ GameMath.nextNonZeroRandom(12), this.facing, this.bottomLayer);
			}
			Scene.addAreaShot((short) 93, 2, this.destX + GameMath.nextNonZeroRandom(12), this.targetY
					+ GameMath.nextNonZeroRandom(12), this.facing, this.bottomLayer);
			resolveHits();
		}
	}

	private void updateImpact() {
		// Bullets are not advanced on ticks 0 and 1. Once the list is empty after that, the phase
		// resolves.
		if (this.tick > 1) {
			for (int i = 0; i < this.projectiles.size(); i++) {
				Bullet b;
				(b = (Bullet) this.projectiles.get(i)).update();
				if (b.age >= b.lifetime) {
					spawnEffectAt(1, this.target);
					int special = 0;
					if (this.kind == 9) {
						Scene.addAreaShot((short) 3, 0, this.destX, this.targetY, this.facing,
								this.bottomLayer);
					} else if (this.kind == 53) {
						Scene.addAreaShot((short) 38, 1, this.destX, this.targetY, this.facing,
								this.bottomLayer);
						special = 1;
					} else if (this.kind == 163) {
						setRandomOffset(5, 5, 10, true);
						Scene.addAreaShot((short) 42, 0, this.destX, this.targetY, this.facing,
								this.bottomLayer);
						special = 1;
					}
					Scene.addAreaShot((short) 6, special, this.destX, this.targetY, this.facing,
							this.bottomLayer);
					Scene.addAreaShot((short) 93, 1, this.destX, this.targetY, this.facing, this.bottomLayer);
					this.projectiles.remove(b);
					i--;
				}
			}
			if (this.projectiles.size() == 0) {
				resolveHits();
			}
			return;
		}
	}

	private void updateWave() {
		if (this.tick == 12 || this.tick == 22) {
			this.posY += 5;
			int i = 0;
			Bullet b = aimBullet(this.destX - this.posX, this.targetY - this.posY, new Bullet());
			// The second wave shot is tagged with speed 1. On expiry this selects the heavier
			// impact branch below.
			if (this.tick == 22) {
				b.speed = 1;
			}
			this.projectiles.add(b);
		}
		if (this.kind == 222 || this.kind == 312) {
			// Trail particles are advanced before new ones are added, so a fresh particle starts
			// at frame 0.
			for (int i = 0; i < this.effects.size(); i++) {
				Particle p = (Particle) this.effects.get(i);
				Particle q;
				p.frame = (q = p).frame + 1;
				// Each trail sprite frame is held for 2 ticks, because the frame counter is halved
				// before comparison.
				if (q.frame / 2 >= this.sprite4.frameCount) {
					this.effects.remove(i);
					i--;
				}
			}
		}
		if (this.tick > 1) {
			for (int i = 0; i < this.projectiles.size(); i++) {
				Bullet b = (Bullet) this.projectiles.get(i);
				// Kinds 222 and 312 drop one trail particle per bullet per tick, except while the
				// game is paused.
				if ((this.kind == 222 || this.kind == 312) && !Game.paused) {
					Particle p = new Particle(b.fixedX, b.fixedY);
					this.effects.add(p);
				}
				b.update();
				if (b.age > b.lifetime) {
					spawnEffectAt(1, this.target);
					int kindCode = 1;
					if (this.kind == 190) {
						kindCode = 2;
					} else if (this.kind == 222 || this.kind == 312) {
						kindCode = 3;
					}
					setRandomOffset(5, 5, 10, true);
					// Only the tick-22 shot (speed 1) reaches this branch. Kinds 190, 222 and 312
					// upgrade its hit type from 2 to 8.
					if (b.speed == 1) {
						int hitType = 2;
						if (this.kind == 190 || this.kind == 222 || this.kind == 312) {
							hitType = 8;
							Scene.addAreaShot((short) 108, 3, this.destX, this.targetY, this.facing,
									this.bottomLayer);
						}
						Scene.addAreaShot((short) 54, hitType, this.destX, this.targetY, this.facing,
								this.bottomLayer);
					} else if (!Game.paused) {
						if (this.kind == 222) {
							Scene.addAreaShot((short) 139, 0, this.destX, this.targetY, this.facing,
									this.bottomLayer);
						}
						if (this.kind == 312) {
							Scene.addAreaShot((short) 139, 1, this.target.x, this.target.y,
									this.facing, this.bottomLayer);
						}
					}
					Scene.addAreaShot((short) 42, 0, this.destX, this.targetY, this.facing, this.bottomLayer);
					Scene.addAreaShot((short) 6, kindCode, this.destX, this.targetY, this.facing,
							this.bottomLayer);
					Scene.addAreaShot((short) 108, 8, this.destX, this.targetY, this.facing,
							this.bottomLayer);
					this.projectiles.remove(b);
					i--;
				}
			}
		}
		if (this.tick >= this.duration && this.projectiles.size() == 0) {
			resolveHits();
		}
	}

	private void updateDrop() {
		// One bullet at tick 10 is aimed at the target. The impact effects fire only once it has
		// expired and the phase is over.
		if (this.tick == 10 && !checkTargetsInactive(2)) {
			Bullet b = aimBullet(this.target.x - this.posX, this.target.y - this.posY, new Bullet());
			this.projectiles.add(b);
		}
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).update();
			if (b.age >= b.lifetime) {
				this.projectiles.remove(b);
				i--;
			}
		}
		if (this.tick >= this.duration && this.projectiles.size() == 0) {
			if (!checkTargetsInactive(2)) {
				Scene.addAreaShot((short) 8, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.bottomLayer);
				Scene.addAreaShot((short) 93, 1, this.target.x, this.target.y
						- this.target.size / 2, this.facing, this.bottomLayer);
			}
			resolveHits();
		}
	}

	private void updateFall() {
		// The caster is hidden during ticks 2 through 16. Outside that window visibility is
		// restored without checking targets.
		if (this.tick >= 2 && this.tick <= 16) {
			if (!checkTargetsInactive(1)) {
				this.gameState.visible = false;
			}
		} else {
			this.gameState.visible = true;
		}
		// The shot fires at tick 14, while the caster is still hidden.
		if (this.tick == 14 && !checkTargetsInactive(2)) {
			Bullet b = aimBullet(this.target.x - this.posX, this.target.y - this.posY, new Bullet());
			this.projectiles.add(b);
		}
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).update();
			if (b.age >= b.lifetime) {
				this.projectiles.remove(b);
				i--;
			}
		}
		if (this.tick >= this.duration && this.projectiles.size() == 0) {
			if (!checkTargetsInactive(2)) {
				Scene.addAreaShot((short) 41, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.bottomLayer);
				Scene.addAreaShot((short) 8, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.bottomLayer);
			}
			resolveHits();
		}
	}

	private void updateRing() {
		if (this.tick >= 2 && this.tick <= 16) {
			if (!checkTargetsInactive(1)) {
				this.gameState.visible = false;
			}
		} else {
			this.gameState.visible = true;
		}
		// During ticks 24 to 34, with a 3 in 4 chance each tick, 1 to 3 splashes land within 25 px
		// of the target.
		if (this.tick >= 24 && this.tick <= 34 && !checkTargetsInactive(2) && GameMath.nextRandom(4) != 0) {
			int count = GameMath.nextRandomInRange(1, 3);
			for (int i = 0; i < count; i++) {
				Scene.addAreaShot((short) 90, 1, GameMath.nextSignedRandomInRange(0, 25) + this.target.x,
						this.target.y - 10, this.facing, this.bottomLayer);
			}
		}
		for (int i = 0; i < this.projectiles.size(); i++) {
			Bullet b;
			(b = (Bullet) this.projectiles.get(i)).update();
			if (b.age >= b.lifetime) {
				this.projectiles.remove(b);
				i--;
			}
		}
		// The bullets at ticks 10 and 16 start at mid-height of the caster and fly toward a point
		// 70 px above the target.
		if ((this.tick == 10 || this.tick == 16) && !checkTargetsInactive(3)) {
			Bullet b;
			(b = aimBulletFrom(this.target.x - this.posX, this.target.y - 60 - this.posY, new Bullet(),
				this.posX, this.gameState.y - this.gameState.size / 2, this.target.x,
				this.target.y - 70)).speed = 1;
			this.projectiles.add(b);
		}
		if (this.tick >= this.duration && this.projectiles.size() == 0) {
			if (!checkTargetsInactive(2)) {
				setRandomOffset(5, 5, 10, true);
				Scene.addAreaShot((short) 41, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.bottomLayer);
				Scene.addAreaShot((short) 8, 0, this.target.x, this.target.y - this.target.size
						/ 2, this.facing, this.bottomLayer);
				Scene.addAreaShot((short) 108, 8, this.target.x, this.target.y
						- this.target.size / 2, this.facing, this.bottomLayer);
			}
			resolveHits();
		}
	}
}
