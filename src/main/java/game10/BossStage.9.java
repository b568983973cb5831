package game10;

/**
 * Per-tick stage logic for a boss skill; each update method is driven by cursor against duration
 * and finishes by calling resolveHits once its lists drain.
 */
public final class BossStage extends Actor3 {
	private int variant;
	private int spawnIndex;
	private int savedY;
	private int lastDelay;

	private SpriteSheet[] sprites;
	private boolean active;
	private Actor2 target;
	private ObjectList projectiles;
	private ObjectList effects;
	private short[] offsets;

	private int anchorX;
	private int anchorY;
	private int comboCount;
	private int cooldown;
	private int phaseTimer;
	private int flashCount;

	/**
	 * Runs a ring pattern: four particles per tick while cursor < 7, then four more on odd ticks
	 * up to cursor 19; resolves when cursor reaches duration.
	 */
	private void spawnAttacks() {
		// particle coordinates here are stored scaled by 1000
		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			// Age is bumped before the check, so the tile test and area shots fire only on the
			// first tick a particle lives.
			++particle.age;
			if(particle.age == 1) {
				if(particle.phase == 0) {
					int tile;
					// Only tiles 0 and 2 let the shot land; any other tile marks the particle
					// blocked so it is dropped below on the same tick.
					if((tile = World.map.getTile(particle.x / 1000, particle.y / 1000)) != 0 && tile != 2) {
						particle.blocked = true;
					}
					else {
						if(particle.type == 0) {
							GameScreen.addAreaShot((short)63, 0, particle.x / 1000, particle.y / 1000, this.facing, this.caster);
						}

						if(particle.type == 1) {
							GameScreen.addAreaShot((short)63, 3, particle.x / 1000, particle.y / 1000, this.facing, this.caster);
						}
					}
				}

				if(GameMath.random(6) == 0) {
					GameScreen.addAreaShot((short)110, particle.type, particle.x / 1000, particle.y / 1000, this.facing, this.caster);
				}
			}

			// Lifetime is two ticks per sprite frame; for example a 5-frame sheet keeps a particle
			// until age 10.
			if(particle.age / 2 >= this.spriteDrawer.frameCount || particle.blocked) {
				this.projectiles.remove(particle);
				// Stepping index back keeps the loop from skipping the element that shifted into
				// this slot after removal.
				--index;
			}
		}

		if(this.cursor < 7) {
			int angleOffset = 0;
			if(this.skillType == 239) {
				angleOffset = this.cursor * 10;
			}

			Particle first = new Particle();
			// Radius shrinks as cursor grows, (6 - cursor) * spread, so the ring closes in toward
			// posX/posY over ticks 0 to 6; y uses spread - 4 for a flatter ellipse.
			first.x = this.posX * 1000 + GameMath.cos(angleOffset + 35) * (6 - this.cursor) * this.spread;
			first.y = this.posY * 1000 + GameMath.sin(angleOffset + 35) * (6 - this.cursor) * (this.spread - 4);
			first.phase = this.cursor % 2;
			first.slot = 0;
			this.projectiles.add(first);
			Particle second = new Particle();
			second.x = this.posX * 1000 + GameMath.cos(angleOffset + 145) * (6 - this.cursor) * this.spread;
			second.y = this.posY * 1000 + GameMath.sin(angleOffset + 145) * (6 - this.cursor) * (this.spread - 4);
			second.phase = this.cursor % 2;
			second.slot = 1;
			this.projectiles.add(second);
			Particle third = new Particle();
			third.x = this.posX * 1000 + GameMath.cos(angleOffset + 215) * (6 - this.cursor) * this.spread;
			third.y = this.posY * 1000 + GameMath.sin(angleOffset + 215) * (6 - this.cursor) * (this.spread - 4);
			third.phase = this.cursor % 2;
			third.slot = 2;
			this.projectiles.add(third);
			Particle fourth = new Particle();
			// Only this corner wraps its angle through normalizeAngle, since angleOffset reaches
			// 60 and 325 + 60 passes 360.
			fourth.x = this.posX * 1000 + GameMath.cos(GameMath.normalizeAngle(angleOffset + 325)) * (6 - this.cursor) * this.spread;
			fourth.y = this.posY * 1000 + GameMath.sin(GameMath.normalizeAngle(angleOffset + 325)) * (6 - this.cursor) * (this.spread - 4);
			fourth.phase = this.cursor % 2;
			fourth.slot = 3;
			this.projectiles.add(fourth);
			int tile;
			// A fresh particle still has its initial age here, and these coordinates are divided
			// by 10 rather than 1000 like the rest of this method.
			if(first.age % 2 == 1 && ((tile = World.map.getTile(first.x / 10, first.y / 10)) == 0 || tile == 2)) {
				GameScreen.addAreaShot((short)63, 0, first.x / 10, first.y / 10, this.facing, this.caster);
			}

			if(this.cursor % 4 == 2 && this.active) {

			}
		} else if(this.cursor < 20) {
			if(this.cursor == 7 && !this.checkTargetsInactive(2)) {
				this.addSprite(2, this.target);
			}

			GameScreen.addAreaShot((short)108, 7, this.posX, this.posY - GameMath.random(240), this.facing, this.caster);
			if(GameMath.random(3) == 0) {
				GameScreen.addAreaShot((short)110, 1, this.posX, this.posY, this.facing, this.caster);
			}

			this.anchorY += 60;
			if(this.anchorY > 480) {
				this.anchorY = 480;
			}

			if(this.cursor % 2 == 1) {
				int angleOffset = 0;
				if(this.skillType == 239) {
					// Offset grows by 5 every two ticks from cursor 7, turning the cross of
					// particles slowly.
					angleOffset = (this.cursor - 7) / 2 * 5;
				}

				this.phaseTimer++;
				Particle first = new Particle();
				// Radius (cursor - 5) / 2 grows outward: cursor 7 gives 1, cursor 19 gives 7, the
				// reverse of the first phase.
				first.x = this.posX * 1000 + GameMath.cos(GameMath.normalizeAngle(angleOffset + 0)) * ((this.cursor - 5) / 2) * this.spread;
				first.y = this.posY * 1000 + GameMath.sin(GameMath.normalizeAngle(angleOffset + 0)) * ((this.cursor - 5) / 2) * (this.spread - 4);
				first.type = 1;
				// phaseTimer alternates phase so only every other ring checks tiles and spawns the
				// ground shot on its first tick.
				first.phase = this.phaseTimer % 2;
				first.slot = 0;
				this.projectiles.add(first);
				Particle second = new Particle();
				second.x = this.posX * 1000 + GameMath.cos(angleOffset + 90) * ((this.cursor - 5) / 2) * this.spread;
				second.y = this.posY * 1000 + GameMath.sin(angleOffset + 90) * ((this.cursor - 5) / 2) * (this.spread - 4);
				second.type = 1;
				second.slot = 1;
				second.phase = this.phaseTimer % 2;
				this.projectiles.add(second);
				Particle third = new Particle();
				third.x = this.posX * 1000 + GameMath.cos(angleOffset + 180) * ((this.cursor - 5) / 2) * this.spread;
				third.y = this.posY * 1000 + GameMath.sin(angleOffset + 180) * ((this.cursor - 5) / 2) * (this.spread - 4);
				third.type = 1;
				third.phase = this.phaseTimer % 2;
				third.slot = 2;
				this.projectiles.add(third);
				Particle fourth = new Particle();
				fourth.x = this.posX * 1000 + GameMath.cos(GameMath.normalizeAngle(angleOffset + 270)) * ((this.cursor - 5) / 2) * this.spread;
				fourth.y = this.posY * 1000 + GameMath.sin(GameMath.normalizeAngle(angleOffset + 270)) * ((this.cursor - 5) / 2) * (this.spread - 4);
				fourth.type = 1;
				fourth.slot = 3;
				fourth.phase = this.phaseTimer % 2;
				this.projectiles.add(fourth);
			}
		}

		// Fires once, five ticks before the end, as a finishing hit on the main target.
		if(this.cursor == this.duration - 5) {
			this.addSprite(2, this.target);
			GameScreen.addAreaShot((short)112, 1, this.posX, this.posY, this.facing, this.caster);
		}

		if(this.cursor >= this.duration) {
			this.resolveHits();
		} else {
			if(this.cursor % 4 == 0) {
				this.config.soundId = 105;
				GameScreen.addAreaShot((short)59, 0, this.posX + GameMath.randomSigned(15), this.posY + 5 + GameMath.randomSigned(5), this.facing, this.caster);
			}

		}
	}

	/**
	 * Lifts the caster to altitude 4 while running, drops a short-lived particle every odd tick,
	 * then at duration lands and adds one final particle at targetX.
	 */
	private void updateWarmup() {
		if(this.cursor < this.duration) {
			if(!this.checkTargetsInactive(1)) {
				this.gameState.x = this.posX;
				this.gameState.y = this.posY;
				this.gameState.altitude = 4;
			}

			if(this.cursor % 2 == 1) {
				Particle particle = new Particle(this.posX, this.posY);
				particle.type = 0;
				this.projectiles.add(particle);
			}
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			++particle.age;
			// Warmup particles live three updates after spawn and are removed at age 4.
			if(particle.age >= 4) {
				this.projectiles.remove(particle);
				--index;
			}
		}

		if(this.cursor == this.duration) {
			// Landing resets the layer mode and offsets before the final particle so it is drawn
			// at the grounded position.
			this.gameState.bottomLayer.setMode((byte)0);
			this.offsetX = 0;
			this.offsetY = 0;
			if(!this.checkTargetsInactive(1)) {
				this.gameState.altitude = 0;
			}

			Particle particle = new Particle(this.targetX, this.game - 24);
			particle.type = 1;
			this.projectiles.add(particle);
		}

		// Resolves only after the landing particle has aged out, so the stage ends a few ticks
		// past duration.
		if(this.cursor >= this.duration && this.projectiles.size() == 0) {
			this.resolveHits();
		}

	}

	/**
	 * Every third tick from 9 to duration fires one bullet at the next listed actor; once the list
	 * runs out, bullets go to a random point ahead of the caster.
	 */
	private void fireVolley() {
		if(this.cursor == 4) {
			GameScreen.addDelayedShot((short)30, 0, this.posX, this.posY, 200, this.facing, this.caster);
		}

		if(this.cursor >= 9 && this.cursor <= this.duration && this.cursor % 3 == 0) {
			if(this.spawnIndex < this.targets.size()) {
				SpawnEntry entry = (SpawnEntry)this.targets.get(this.spawnIndex);
				// spawnIndex advances even when the entry or actor is missing, so each entry is
				// tried only once.
				++this.spawnIndex;
				Actor2 actor;
				if(entry != null && (actor = Actor2.find((int)entry.skillId, entry.skillLevel)) != null) {
					Bullet bullet = new Bullet();
					Bullet created = this.createBullet(actor.x - this.posX, actor.y - actor.height / 2 - this.posY, bullet);
					this.projectiles.add(created);
				}
			} else {
				Bullet bullet = new Bullet();
				// Fallback target lies 90 to 150 units away horizontally, mirrored left when
				// facing is 0.
				int dx = 120 + GameMath.randomSigned(30);
				int dy = GameMath.randomSigned(50);
				if(this.facing == 0) {
					dx = -dx;
				}

				Bullet created = this.createBullet(dx, dy, bullet);
				this.projectiles.add(created);
			}
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet)this.projectiles.get(index);
			bullet.update();
			if(bullet.elapsed >= bullet.travelTime) {
				GameScreen.addAreaShot((short)57, 0, bullet.x, bullet.y, this.facing, this.caster);
				this.projectiles.remove(bullet);
				--index;
			}
		}

		if(this.cursor >= this.duration && this.projectiles.size() == 0) {
			this.resolveHits();
		}

	}

	/**
	 * At cursor 9, several targets get one homing bullet each and a fixed 25-tick duration; a
	 * single target gets one bullet and duration stretched to its travel time plus 15.
	 */
	private void updateProjectiles() {
		for(int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet)this.projectiles.get(index);
			bullet.update();
			if(bullet.elapsed >= bullet.travelTime) {
				GameScreen.addAreaShot((short)103, 0, bullet.destX, bullet.destY, this.facing, this.caster);
				if(bullet.target != null) {
					this.addSprite(2, bullet.target);
					GameScreen.addAreaShot((short)8, 0, bullet.target.x, bullet.target.y - bullet.target.height / 2, this.facing, bullet.target);
				}

				this.projectiles.remove(bullet);
				--index;
			}
		}

		if(this.cursor == 9 && !this.checkTargetsInactive(2)) {
			if(this.targets.size() > 1) {
				// Duration is overwritten here, so a value set before cursor 9 only matters up to
				// this point.
				this.duration = 25;

				for(int index = 0; index < this.targets.size(); ++index) {
					SpawnEntry entry;
					Actor2 actor;
					if((entry = (SpawnEntry)this.targets.get(index)) != null && (actor = Actor2.find((int)entry.skillId, entry.skillLevel)) != null) {
						Bullet bullet = new Bullet();
						Bullet created = this.createBullet(actor.x - this.posX, actor.y - this.posY, bullet, this.posX, this.posY, actor.x, actor.y);
						created.linger = this.facing;
						created.target = actor;
						this.projectiles.add(created);
					}
				}
			} else {
				if(this.facing == 0) {
					// Lands 10 units in front of the target on the side the caster faces from.
					this.targetX = this.target.x + 10;
				} else {
					this.targetX = this.target.x - 10;
				}

				this.game = this.target.y + 5;
				Bullet created = this.createBullet(this.targetX - this.posX, this.game - this.posY, new Bullet());
				created.linger = this.facing;
				created.target = this.target;
				this.projectiles.add(created);
				this.duration = 15 + created.travelTime;
			}
		}

		if(this.cursor >= this.duration) {
			this.resolveHits();
		}

	}

	/**
	 * Throws two waves at every target, frame 0 at cursor 1 and frame 1 at cursor 10; each landing
	 * becomes a lingering effect, and the stage ends only when both lists are empty.
	 */
	private void updateCoinDrops() {
		if(this.cursor == 1 || this.cursor == 10) {
			for(int index = 0; index < this.targets.size(); ++index) {
				SpawnEntry entry;
				Actor2 actor;
				if((entry = (SpawnEntry)this.targets.get(index)) != null && (actor = Actor2.find((int)entry.skillId, entry.skillLevel)) != null) {
					Bullet bullet = new Bullet();
					bullet.target = actor;
					Bullet created = this.createBullet(actor.x - this.posX, actor.y - actor.height / 2 - this.posY, bullet);
					if(this.cursor == 1) {
						created.frame = 0;
					}

					if(this.cursor == 10) {
						created.frame = 1;
					}

					this.projectiles.add(created);
				}
			}
		}

		if(this.cursor == 6 && !this.checkTargetsInactive(1)) {
			this.gameState.showMessage(Strings.CAST_SHOUT, true);
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet)this.projectiles.get(index);
			bullet.update();
			if(bullet.elapsed >= bullet.travelTime) {
				if(bullet.frame == 0) {
					Particle particle = new Particle();
					particle.type = bullet.frame;
					// The first wave lingers twice its flight time plus 10; for example 8 ticks of
					// flight gives lifetime 26.
					particle.lifetime = (bullet.travelTime << 1) + 10;
					particle.target = bullet.target;
					this.effects.add(particle);
				} else {
					Particle particle = new Particle();
					particle.type = bullet.frame;
					particle.lifetime = GameMath.randomRange(12, 20);
					particle.target = bullet.target;
					this.effects.add(particle);
				}

				this.projectiles.remove(bullet);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		if(this.cursor >= this.duration && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}

	}

	/**
	 * From cursor 2 to 29 the effect flag stays on; ticks 30 to 33 then step altitude -20, -10,
	 * 10, 20 and switch the boss flag on from 32.
	 */
	private void updateEnemySpawns() {
		if(this.cursor >= 30) {
			if(!this.checkTargetsInactive(1) && this.cursor == 30) {
				this.gameState.tamEffects = false;
				this.gameState.bigBossGraden = false;
				this.gameState.altitude = -20;
			}

			if(!this.checkTargetsInactive(1) && this.cursor == 31) {
				this.gameState.tamEffects = false;
				this.gameState.bigBossGraden = false;
				this.gameState.altitude = -10;
			}

			if(!this.checkTargetsInactive(1) && this.cursor == 32) {
				this.gameState.tamEffects = false;
				this.gameState.bigBossGraden = true;
				this.gameState.altitude = 10;
			}

			if(!this.checkTargetsInactive(1) && this.cursor == 33) {
				this.gameState.tamEffects = false;
				this.gameState.bigBossGraden = true;
				this.gameState.altitude = 20;
			}
		} else if(this.cursor >= 2 && this.cursor < 30 && !this.checkTargetsInactive(1)) {
			this.gameState.tamEffects = true;
		}

		// Every fifth tick from cursor 8 marks the next target with a short hit particle, a longer
		// ground effect and a screen shake.
		if(this.cursor >= 8 && this.cursor % 5 == 0 && this.spawnIndex < this.targets.size()) {
			SpawnEntry entry = (SpawnEntry)this.targets.get(this.spawnIndex);
			++this.spawnIndex;
			Actor2 actor;
			if(entry != null && (actor = Actor2.find((int)entry.skillId, entry.skillLevel)) != null) {
				Particle particle = new Particle();
				particle.x = actor.x;
				particle.y = actor.y;
				particle.lifetime = 12;
				this.projectiles.add(particle);
				Particle effect = new Particle();
				effect.x = actor.x;
				effect.y = actor.y + 10;
				effect.lifetime = 20;
				this.effects.add(effect);
				this.addSprite(2, actor);
			}

			this.setRandomOffset(3, 5, 10, false);
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			particle.update();
			if(particle.age >= particle.lifetime) {
				this.projectiles.remove(particle);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			// type fades in over the first three ticks and out over the last three, so it stays at
			// most 2 and is used as a fade step.
			if(particle.age < 3) {
				particle.type = particle.age;
			}

			if(particle.age > particle.lifetime - 3) {
				particle.type = particle.lifetime - particle.age;
			}

			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		if(this.cursor >= this.duration) {
			if(!this.checkTargetsInactive(1)) {
				this.gameState.tamEffects = false;
			}

			this.resolveHits();
		}

	}

	/**
	 * Every 20 world ticks drops two items per target above the caster at random x from offsets;
	 * at cursors 10 and 16 four particles fly inward from the corners.
	 */
	private void updateBurst() {
		if(World.tick % 20 == 0) {
			for(int index = 0; index < this.targets.size(); ++index) {
				SpawnEntry entry;
				if((entry = (SpawnEntry)this.targets.get(index)) != null) {
					GameScreen.addItemDrop((short)-1, this.gameState, entry, this.posX + this.offsets[GameMath.random(this.offsets.length - 1)], this.posY - 200 + GameMath.randomBetween(-10, 10));
					GameScreen.addItemDrop((short)-1, this.gameState, entry, this.posX + this.offsets[GameMath.random(this.offsets.length - 1)], this.posY - 200 + GameMath.randomBetween(-10, 10));
				}
			}
		}

		// flashCount allows this flash at most twice over the object's life, not once per run.
		if(this.cursor == 16 && this.flashCount <= 1) {
			++this.flashCount;
			GameScreen.addAreaShot((short)164, 0, this.posX, this.posY, this.facing, this.caster);
		}

		// effect coordinates are stored scaled by 10
		if(this.cursor == 10 || this.cursor == 16) {
			for(int corner = 0; corner < 4; ++corner) {
				Particle particle = new Particle();
				if(corner == 0) {
					particle.x = (this.posX - 80) * 10;
					particle.y = this.posY * 10;
					particle.vx = GameMath.randomRange(30, 50);
					particle.vy = GameMath.randomRange(30, 50);
				} else if(corner == 1) {
					particle.x = this.posX * 10;
					particle.y = (this.posY - 40) * 10;
					particle.vx = -GameMath.randomRange(40, 60);
					particle.vy = GameMath.randomRange(20, 40);
				} else if(corner == 2) {
					particle.x = this.posX * 10;
					particle.y = (this.posY + 40) * 10;
					particle.vx = GameMath.randomRange(40, 60);
					particle.vy = -GameMath.randomRange(25, 45);
				} else if(corner == 3) {
					particle.x = (this.posX + 80) * 10;
					particle.y = this.posY * 10;
					particle.vx = -GameMath.randomRange(30, 50);
					particle.vy = -GameMath.randomRange(30, 50);
				}

				// Odd corners are marked on the first burst and even corners on the second, so
				// each burst mixes both kinds.
				if(corner % 2 == 1 && this.cursor == 10 || corner % 2 == 0 && this.cursor == 16) {
					particle.type = 1;
				}

				particle.lifetime = 22;
				this.effects.add(particle);
			}
		}

		if(this.cursor >= this.duration && this.projectiles.size() == 0) {
			this.resolveHits();
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			++particle.age;
			if(particle.age >= 6) {
				this.projectiles.remove(particle);
				--index;
			}
		}

		// After cursor 16 anchorY drops by 120 per tick down to 0; the dust and sound start only
		// once it reaches 0.
		if(this.cursor > 16) {
			if(this.anchorY > 0) {
				this.anchorY -= 120;
				if(this.anchorY < 0) {
					this.anchorY = 0;
				}
			}

			if(this.anchorY == 0 && this.cursor < this.duration) {
				if(GameMath.random(2) == 0) {
					Particle particle = new Particle(this.posX + GameMath.randomSigned(20), this.posY + 5 + GameMath.randomSigned(10));
					this.projectiles.add(particle);
				}

				if(this.cursor % 4 == 0) {
					this.config.soundId = 105;
				}
			}
		}

	}

	private void updateExplosions() {
		// && binds before ||, so cursor 10 always bursts while cursor 16 bursts only for skill
		// 237.
		if(this.cursor == 10 || this.cursor == 16 && this.skillType == 237) {
			for(int corner = 0; corner < 4; ++corner) {
				Particle particle = new Particle();
				if(corner == 0) {
					particle.x = (this.posX - 80) * 10;
					particle.y = this.posY * 10;
					particle.vx = GameMath.randomRange(30, 50);
					particle.vy = GameMath.randomRange(30, 50);
				} else if(corner == 1) {
					particle.x = this.posX * 10;
					particle.y = (this.posY - 40) * 10;
					particle.vx = -GameMath.randomRange(40, 60);
					particle.vy = GameMath.randomRange(20, 40);
				} else if(corner == 2) {
					particle.x = this.posX * 10;
					particle.y = (this.posY + 40) * 10;
					particle.vx = GameMath.randomRange(40, 60);
					particle.vy = -GameMath.randomRange(25, 45);
				} else if(corner == 3) {
					particle.x = (this.posX + 80) * 10;
					particle.y = this.posY * 10;
					particle.vx = -GameMath.randomRange(30, 50);
					particle.vy = -GameMath.randomRange(30, 50);
				}

				if(this.skillType == 237 && (corner % 2 == 1 && this.cursor == 10 || corner % 2 == 0 && this.cursor == 16)) {
					particle.type = 1;
				}

				particle.lifetime = 22;
				this.effects.add(particle);
			}
		}

		if(this.cursor == this.duration - 5) {
			this.addSprite(2, this.target);
			GameScreen.addAreaShot((short)112, 0, this.posX, this.posY + 10, this.facing, this.caster);
		}

		if(this.cursor >= this.duration && this.projectiles.size() == 0) {
			this.resolveHits();
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle)this.projectiles.get(index);
			++particle.age;
			// Debris lasts twice the frame count of the difficulty sprite.
			if(particle.age >= this.difficulty.frameCount << 1) {
				this.projectiles.remove(particle);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			int tile;
			// Every fifth tick of flight, an effect over tile 0 or 2 leaves a ground shot at its
			// position scaled back from tenths.
			if(particle.age % 5 == 0 && ((tile = World.map.getTile(particle.x / 10, particle.y / 10)) == 0 || tile == 2)) {
				GameScreen.addAreaShot((short)63, 0, particle.x / 10, particle.y / 10, this.facing, this.caster);
			}

			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		if(this.cursor > 16) {
			if(this.anchorY > 0) {
				this.anchorY -= 120;
				if(this.anchorY < 0) {
					this.anchorY = 0;
				}
			}

			if(this.anchorY == 0 && this.cursor < this.duration) {
				GameScreen.addAreaShot((short)108, 6, this.posX, this.posY - GameMath.random(240), this.facing, this.caster);
				if(GameMath.random(2) == 0) {
					Particle particle = new Particle(this.posX + GameMath.randomSigned(20), this.posY + 5 + GameMath.randomSigned(10));
					this.projectiles.add(particle);
				}

				if(this.cursor % 4 == 0) {
					this.config.soundId = 105;
					GameScreen.addAreaShot((short)110, 0, this.posX + GameMath.randomSigned(15), this.posY + 5 + GameMath.randomSigned(5), this.facing, this.caster);
				}
			}
		}

	}

	/**
	 * From cursor 10 to 20 drops one to two bullets on each listed actor, one per tick, from 300
	 * across and 400 above; after the list, up to two scattered bullets fall near the main target.
	 */
	private void updateSpawnGroup() {
		if(this.cursor >= 10 && this.cursor <= 20) {
			if(this.spawnIndex < this.targets.size()) {
				SpawnEntry entry = (SpawnEntry)this.targets.get(this.spawnIndex);
				++this.spawnIndex;
				Actor2 actor;
				if(entry != null && (actor = Actor2.find((int)entry.skillId, entry.skillLevel)) != null) {
					int count = 1 + GameMath.random(2);

					for(int shot = 0; shot < count; ++shot) {
						Bullet bullet = new Bullet();
						bullet.x = actor.x + 300;
						if(this.facing == 2) {
							bullet.x = actor.x - 300;
						}

						bullet.y = actor.y - 400;
						bullet.destX = actor.x + GameMath.randomSigned(20);
						bullet.destY = actor.y + GameMath.randomSigned(10);
						Bullet created = this.createBullet(bullet.destX - bullet.x, bullet.destY - bullet.y, bullet, bullet.x, bullet.y, bullet.destX, bullet.destY);
						created.linger = GameMath.randomRange(16, 30);
						created.speed = GameMath.randomRange(10, 25);
						created.frame = GameMath.random(this.spriteDrawer.frameCount);
						if(shot == 0) {
							created.primary = 1;
						}

						if(this.skillType == 238 && GameMath.random(2) == 0) {
							created.type = 1;
						}

						this.projectiles.add(created);
					}
				}
			} else if(!this.checkTargetsInactive(2)) {
				// random(4) / 3 is 1 only for a draw of 3 or more, so a second bullet is the rarer
				// case.
				int count = 1 + GameMath.random(4) / 3;

				for(int shot = 0; shot < count; ++shot) {
					Bullet bullet = new Bullet();
					bullet.x = this.target.x + 300;
					if(this.facing == 2) {
						bullet.x = this.target.x - 300;
					}

					bullet.y = this.target.y - 400;
					bullet.destX = this.target.x + GameMath.randomSigned(160);
					bullet.destY = this.target.y + GameMath.randomSigned(80);
					Bullet created = this.createBullet(bullet.destX - bullet.x, bullet.destY - bullet.y, bullet, bullet.x, bullet.y, bullet.destX, bullet.destY);
					created.linger = GameMath.randomRange(16, 30);
					created.speed = GameMath.randomRange(10, 25);
					created.frame = GameMath.random(this.spriteDrawer.frameCount);
					if(this.skillType == 238 && GameMath.random(2) == 0) {
						created.type = 1;
					}

					this.projectiles.add(created);
				}
			}
		}

		for(int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet)this.projectiles.get(index);
			bullet.update();
			// Exact equality makes landing happen once; the bullet then rests at its destination
			// for linger ticks before removal.
			if(bullet.elapsed == bullet.travelTime) {
				bullet.stepX = 0;
				bullet.stepY = 0;
				bullet.x = bullet.destX;
				bullet.y = bullet.destY;
				if(GameMath.random(3) == 0 || bullet.primary == 1) {
					Particle particle = new Particle();
					particle.x = bullet.x * 10;
					particle.y = bullet.y * 10;
					particle.vx = GameMath.randomSigned(30);
					particle.vy = GameMath.randomSigned(30);
					particle.lifetime = 14 + GameMath.random(6);
					particle.type = bullet.type;
					this.effects.add(particle);
					GameScreen.addAreaShot((short)59, 0, bullet.x, bullet.y, this.facing, this.caster);
				}

				// Tile -1 removes the bullet at once instead of leaving a ground shot.
				if(World.map.getTile(bullet.x, bullet.y) == -1) {
					bullet.dead = true;
				} else {
					GameScreen.addAreaShot((short)63, 0, bullet.x, bullet.y, this.facing, this.caster);
				}
			}

			if(bullet.elapsed % 2 == 0) {
				++bullet.frame;
				if(bullet.frame >= this.spriteDrawer.loopLength) {
					bullet.frame = 0;
				}
			}

			if(bullet.elapsed >= bullet.travelTime + bullet.linger || bullet.dead) {
				this.projectiles.remove(bullet);
				--index;
			}
		}

		for(int index = 0; index < this.effects.size(); ++index) {
			Particle particle = (Particle)this.effects.get(index);
			particle.update();
			int tile;
			if(particle.age % 8 == 0 && ((tile = World.map.getTile(particle.x / 10, particle.y / 10)) == 0 || tile == 2)) {
				GameScreen.addAreaShot((short)63, 0, particle.x / 10, particle.y / 10, this.facing, this.caster);
			}

			if(particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--index;
			}
		}

		if(this.cursor >= this.duration && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}

	}

	/**
	 * Plays fixed cues: caster flashes on ticks 1 and 4, target markers on ticks 2 and 5, shifted
	 * by 10 units toward facing on tick 4.
	 */
	private void playCues() {
		if(this.cursor == 1) {
			GameScreen.addAreaShot((short)16, 0, this.gameState.x, this.gameState.y - this.gameState.altitude - this.gameState.height / 2, this.facing, this.caster);
		}

		if(this.cursor == 2) {
			GameScreen.addAreaShot((short)26, 1, this.target.x, this.target.y, (byte)0, this.caster);
		}

		if(this.cursor == 4) {
			int shift = 10;
			if(this.facing == 0) {
				shift = -10;
			}

			GameScreen.addAreaShot((short)16, 1, this.gameState.x + shift, this.gameState.y - this.gameState.altitude - this.gameState.height / 2, this.facing, this.caster);
		}

		if(this.cursor == 5) {
			GameScreen.addAreaShot((short)26, 1, this.target.x, this.target.y, (byte)2, this.caster);
		}

		if(this.cursor >= this.duration) {
			this.resolveHits();
		}

	}

	/**
	 * Stopping early still runs resolveHits so pending hits are applied.
	 */
	public final void stop() {
		this.resolveHits();
	}
}
