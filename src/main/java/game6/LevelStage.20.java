/*
 * Plays a scripted, frame-numbered attack between this actor's hero and a target, and applies the
 * resulting hits. Each update method checks the shared frame counter. At fixed frames it moves the
 * hero beside the target, spawns effects, and lifts or drops the target. Once frame reaches
 * totalFrames or isAlive(3) is true, it falls through to applyHits. The draw methods choose sprite
 * indices from the same counter and render the projectile and particle lists. The static
 * applyDamage walks hit records and uses applyEffect for each record's coded entries, while
 * applyHitUpdates overwrites matching skill records by id.
 */
package game6;

public final class LevelStage extends Actor4 {
	private int[][] attackOffsets;
	private int baseX;
	/**
	 * Row 0 and row 1 each hold an x,y offset from this actor; drawWaveSprites uses row 0 before
	 * frame 13 and row 1 after.
	 */
	private int[][] offsets;
	private int[][] offsets2;
	private SpriteFrames[] sprites;
	private Actor target;
	/**
	 * drawBodyParts, drawTrail, drawShadows and the type 49/50 branch of drawTail cast its
	 * elements to Bullet, but drawBurst, drawRings and drawSparks cast them to Particle, so the
	 * contents must match the draw path in use.
	 */
	private ObjectList projectiles;
	/**
	 * Read as Bullet by drawBodyParts and as Particle by drawOrbs, drawRings and drawTail.
	 */
	private ObjectList particles;
	private short[] frameIndices;
	/**
	 * drawFlashes adds anchorX/savedY to the hero position, while drawShadows, drawTail and the
	 * frame 18 to 20 draw in drawShadows use them directly as a position.
	 */
	private int anchorX;
	private int savedY;
	private int[] angles;
	private int frameCounter;

	/**
	 * Flashing is true only on frames 10, 11, 20 and 21, because the test fails only when frame is
	 * 6 to 24 and frame % 10 is 0 or 1.
	 */
	private void updateIntroPhase() {
		if (this.frame < this.totalFrames && !this.isAlive(3)) {
			if (this.frame % 10 <= 9 && this.frame % 10 > 1 || this.frame <= 5 || this.frame >= 25) {
				this.hero.flashing = false;
			} else {
				this.hero.flashing = true;
			}

			if (this.frame == 1 || this.frame == 10 || this.frame == 20) {
				// dir is recomputed from side after toggleDirection: -1 by default, 1 when side is
				// 2. With side 2 and target.x 100, the hero lands at x 70.
				this.toggleDirection();
				this.dir = -1;
				if (this.side == 2) {
					this.dir = 1;
				}

				this.hero.facing = this.side;
				this.hero.x = this.target.x - this.dir * 30;
				this.hero.y = this.target.y;
			}

			// Strike frames are 2, 7, 12, 17 and 22. Effect 108 fires on every %10==2 frame, and
			// also on %10==7 frames for type 187.
			if (this.frame < 24 && (this.frame % 10 == 2 || this.frame % 10 == 7)) {
				if (this.frame % 10 == 2 || this.type == 187) {
					World.spawnEffect((short) 108, 7, this.target.x - this.dir * 5,
							this.target.y - this.target.height / 2 + MathUtil.nextNonZero(10), this.side,
							this.hitSentinel);
				}

				this.randomizeSpeed(5, 5, 10, true);
				// The vertical term places the effect two thirds of the hero's height up, less
				// lift. For height 60: 60/3=20, shifted to 40, so y - lift - 30.
				World.spawnEffect((short) 36, 0, this.hero.x + this.dir * 25,
						this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side, this.hitSentinel);
				int variant = 0;
				if (this.type == 187) {
					variant = 4;
				}

				World.spawnEffect((short) 25, variant, this.target.x - this.dir * 5,
						this.target.y - this.target.height / 2 + MathUtil.nextNonZero(10), this.side, this.hitSentinel);
				if (this.type == 187) {
					World.spawnEffect((short) 119, 2, this.hero.x + this.dir * 25,
							this.hero.y - this.hero.height / 2 + 2, (byte) this.hero.facing, this.hitSentinel);
				}

				this.emitDust(0, this.target);
			}

			// Frame 22 is also a strike frame; that block ran above with the hero still beside the
			// target, before this moves it back to this actor's x,y.
			if (this.frame == 22) {
				this.hero.flashing = true;
				this.toggleDirection();
				this.dir = -1;
				if (this.side == 2) {
					this.dir = 1;
				}

				this.hero.facing = this.side;
				this.hero.x = this.x;
				this.hero.y = this.y;
			}
		} else {
			// Once the scripted frames end, flashing is cleared unless isAlive(1) holds, and hits
			// are then resolved.
			if (!this.isAlive(1)) {
				this.hero.flashing = false;
			}

			this.applyHits();
		}

	}

	/**
	 * Timeline: reposition at 10, strikes at 12 and 17, lift from 20, hero raised at 23, hold to
	 * 40, final strike at 40, drop on 41 to 46.
	 */
	private void updateChargePhase() {
		if (this.frame < this.totalFrames && !this.isAlive(3)) {
			if (this.frame == 10) {
				this.hero.x = this.target.x - this.dir * 30;
				this.hero.y = this.target.y;
			}

			if (this.frame == 12 || this.frame == 17) {
				if (this.type == 177) {
					World.spawnEffect((short) 19, 0, this.hero.x + this.dir * 25,
							this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side,
							this.hitSentinel);
					World.spawnEffect((short) 108, 1, this.hero.x + this.dir * 25,
							this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side,
							this.hitSentinel);
				} else {
					World.spawnEffect((short) 36, 0, this.hero.x + this.dir * 25,
							this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side,
							this.hitSentinel);
				}

				World.spawnEffect((short) 25, 0, this.target.x - this.dir * 5,
						this.target.y - this.target.height / 2 + MathUtil.nextNonZero(10), this.side, this.hitSentinel);
			}

			if (this.frame == 20) {
				// riseOffset is not reset here, so the lift starts from whatever value it already
				// holds.
				this.riseStep = 35;
				this.hero.flashing = true;
			}

			// lift the target with a decelerating step
			if (this.frame >= 20 && this.frame <= 27) {
				// If riseOffset is 0 at frame 20, lift runs 0, 35, 65, 90, 110, 125, 135 over
				// frames 20 to 26 as riseStep falls 35, 30, 25, and so on. The 140 set on frame 27
				// is overwritten to 105 by the block further down in the same call.
				this.target.lift = this.riseOffset;
				this.riseOffset += this.riseStep;
				if (this.riseStep > 0) {
					this.riseStep -= 5;
				}

				this.emitDust(-1, this.target);
			}

			if (this.frame == 25) {
				this.hero.flashing = false;
			}

			if (this.frame == 23) {
				this.hero.lift = 105;
				this.toggleDirection();
				this.dir = -1;
				if (this.side == 2) {
					this.dir = 1;
				}

				this.hero.facing = this.side;
				this.hero.x = this.target.x - this.dir * 30;
				World.spawnEffect((short) 30, 0, this.hero.x - this.dir * 5, this.hero.y - this.hero.height / 2 - this.hero.lift,
						400, this.side, this.hitSentinel);
			}

			// Holds the hero at lift 105 through frame 40, and the target from frame 27, after the
			// rise has finished.
			if (this.frame >= 23 && this.frame <= 40) {
				this.hero.lift = 105;
				if (this.frame >= 27) {
					this.target.lift = 105;
				}

				this.emitDust(-1, this.target);
			}

			if (this.frame == 40) {
				this.randomizeSpeed(5, 5, 10, true);
				if (this.type == 177) {
					World.spawnEffect((short) 19, 0, this.hero.x + this.dir * 25,
							this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side,
							this.hitSentinel);
					World.spawnEffect((short) 108, 1, this.hero.x + this.dir * 25,
							this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side,
							this.hitSentinel);
				} else {
					World.spawnEffect((short) 36, 0, this.hero.x + this.dir * 25,
							this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side,
							this.hitSentinel);
					World.spawnEffect((short) 35, 0, this.target.x - this.dir * 5,
							this.target.y - this.target.lift - this.target.height / 2, this.side, this.hitSentinel);
				}

				// These reset values make the drop below land on frame 46: lift goes 110, 95, 75,
				// 50, 20, then -15 clamped to 0.
				this.riseStep = 10;
				this.riseOffset = 120;
			}

			// drop the target with an accelerating step
			if (this.frame >= 41 && this.frame <= 46) {
				this.riseOffset -= this.riseStep;
				this.target.lift = this.riseOffset;
				this.riseStep += 5;
				if (this.target.lift < 0) {
					this.target.lift = 0;
				}

				// The sway set during the drop stays through frame 47 and is cleared from frame
				// 48, or in the else branch.
				this.target.swayX = this.dir * 15;
				this.hero.advance();
			}

			if (this.frame > 47) {
				this.target.swayX = 0;
			}
		} else {
			// The cleanup is skipped when isAlive(3) is true, but applyHits still runs.
			if (!this.isAlive(3)) {
				this.hero.flashing = false;
				this.target.swayX = 0;
			}

			this.applyHits();
		}

	}

	/**
	 * Three strikes on frames 7, 10 and 13. Frame 10 adds extra effects whose variants depend on
	 * type.
	 */
	private void updateSwingPhase() {
		if (this.frame < this.totalFrames && !this.isAlive(3)) {
			if (this.frame == 1) {
				this.hero.x = this.target.x - this.dir * 30;
				this.hero.y = this.target.y;
			}

			if (this.frame == 7 || this.frame == 10 || this.frame == 13) {
				this.emitDust(0, this.target);
				int slashVariant = 0;
				// Type 218 uses slash variant 1 on frames 7 and 13 and variant 0 on frame 10.
				if (this.type == 218 && this.frame != 10) {
					slashVariant = 1;
				}

				World.spawnEffect((short) 36, slashVariant, this.hero.x + this.dir * 25,
						this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side, this.hitSentinel);
				int hitVariant = 0;
				if (this.type == 186) {
					hitVariant = 4;
				}

				World.spawnEffect((short) 25, hitVariant, this.target.x - this.dir * 5,
						this.target.y - this.target.height / 2 + MathUtil.nextNonZero(10), this.side, this.hitSentinel);
				if (this.frame == 10) {
					World.spawnEffect((short) 108, 7, this.hero.x + this.dir * 25,
							this.hero.y - this.hero.lift - (this.hero.height / 3 << 1) + 10, this.side,
							this.hitSentinel);
					if (this.type == 186) {
						World.spawnEffect((short) 119, 1, this.hero.x + this.dir * 25,
								this.hero.y - this.hero.height / 2 + 2, this.side, this.hitSentinel);
					}

					if (this.type == 218) {
						World.spawnEffect((short) 119, 4, this.hero.x + this.dir * 20,
								this.hero.y - this.hero.height / 2 + 2, this.side, this.hitSentinel);
					}
				}
			}
		} else {
			if (!this.isAlive(3)) {
				this.hero.flashing = false;
				this.target.swayX = 0;
			}

			this.applyHits();
		}

	}

	/**
	 * Frames 15 to 20 draw indices 1, 1, 2, 2, 2, 3 from (frame-11)/3. Frames 25 to 30 draw 0, 0,
	 * 0, 1, 1, 1, ten units lower.
	 */
	private void drawFlashes(Graphics2 graphics) {
		if (this.frame >= 15 && this.frame <= 20) {
			this.config2.draw((this.frame - 11) / 3, this.hero.x + this.anchorX, this.hero.y + this.savedY, this.side,
					3, graphics);
		} else if (this.frame >= 25 && this.frame <= 30) {
			this.config2.draw((this.frame - 25) / 3, this.hero.x + this.anchorX, this.hero.y + this.savedY + 10,
					this.side, 3, graphics);
		}
	}

	/**
	 * Covers frames 11 to 17: frames 11 and 12 draw index 0 at row 0, and frames 13 to 17 draw
	 * index 1 at row 1.
	 */
	private void drawWaveSprites(Graphics2 graphics) {
		if (this.frame > 10 && this.frame < 18) {
			int drawX = this.x + this.offsets[1][0];
			int drawY = this.y + this.offsets[1][1];
			int frameIndex = 1;
			if (this.frame < 13) {
				drawX = this.x + this.offsets[0][0];
				drawY = this.y + this.offsets[0][1];
				frameIndex = 0;
			}

			this.config2.draw(frameIndex, drawX, drawY, this.side, 3, graphics);
		}
	}

	private void drawBodyParts(Graphics2 graphics) {
		if (this.frame < this.totalFrames) {
			int drawX = this.baseX;
			// Index runs 0, 0, 1, 1 for frames 0 to 3, stays at 2 for frames 4 to 16, then counts
			// down 22-frame (5 at frame 17, 0 at frame 22).
			int frameIndex = this.frame / 2;
			if (this.frame > 16) {
				frameIndex = 22 - this.frame;
				if (this.frame > 20) {
					drawX = this.baseX + (this.stepX << 1);
				} else if (this.frame > 18) {
					drawX = this.baseX + this.stepX;
				}
			} else if (this.frame >= 4) {
				frameIndex = 2;
			}

			// Any computed 2 is drawn as 3, so frames 4 to 16 and frame 20 all show index 3.
			if (frameIndex == 2) {
				frameIndex = 3;
			}

			// x shifts by stepX on frames 10 to 12 and 19 to 20, and by twice stepX after frame
			// 20.
			if (this.frame >= 10 && this.frame <= 12) {
				drawX = this.baseX + this.stepX;
			}

			this.config2.draw(frameIndex, drawX, this.y, this.side, 3, graphics);
		}

		for (int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet) this.projectiles.get(index);
			this.tileRenderer.draw(0, bullet.x, bullet.y, this.side, 3, graphics);
		}

		for (int index = 0; index < this.particles.size(); ++index) {
			Bullet bullet = (Bullet) this.particles.get(index);
			// bullet.frame modulo level.count cycles each particle through every frame of that
			// set.
			this.level.draw(bullet.frame % this.level.count, bullet.x, bullet.y, this.side, 3, graphics);
		}

	}

	/**
	 * Follows drawBodyParts' schedule but measures from x and keeps index 2, so frames 4 to 16
	 * draw index 2.
	 */
	private void drawTrail(Graphics2 graphics) {
		if (this.frame < this.totalFrames) {
			int drawX = this.x;
			int frameIndex = this.frame / 2;
			if (this.frame > 16) {
				frameIndex = 22 - this.frame;
				if (this.frame > 20) {
					drawX = this.x + (this.stepX << 1);
				} else if (this.frame > 18) {
					drawX = this.x + this.stepX;
				}
			} else if (this.frame >= 4) {
				frameIndex = 2;
			}

			if (this.frame >= 10 && this.frame <= 12) {
				drawX = this.x + this.stepX;
			}

			this.config2.draw(frameIndex, drawX, this.y, this.side, 3, graphics);
		}

		for (int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet) this.projectiles.get(index);
			this.drawTile(graphics, this.tileRenderer, bullet.offset, bullet.x, bullet.y);
		}

	}

	private void drawShadows(Graphics2 graphics) {
		// Before frame 28 the pad is 0; frame 28 uses pad 5 with the sprite raised 6; after 28 the
		// pad is 10.
		int offsetY = 0;
		int pad = 5;
		if (this.frame == 28) {
			offsetY = -6;
		} else if (this.frame > 28) {
			offsetY = 0;
			pad = 10;
		} else {
			pad = 0;
		}

		// three stacked bars from the anchor to each projectile
		for (int index = 0; index < this.projectiles.size(); ++index) {
			Bullet bullet = (Bullet) this.projectiles.get(index);
			// For side 2 the bars start pad left of anchorX and reach right to the bullet.
			// Otherwise they start at the bullet's distance left of anchorX and end pad past it.
			// The three heights 14, 12 and 8 are all centred on savedY.
			if (this.side == 2) {
				graphics.setColor(-820712);
				graphics.fillRect(this.anchorX - pad, this.savedY - 7,
						MathUtil.abs(bullet.x - this.anchorX) + pad, 14);
				graphics.setColor(-791797);
				graphics.fillRect(this.anchorX - pad, this.savedY - 6,
						MathUtil.abs(bullet.x - this.anchorX) + pad, 12);
				graphics.setColor(-131587);
				graphics.fillRect(this.anchorX - pad, this.savedY - 4,
						MathUtil.abs(bullet.x - this.anchorX) + pad, 8);
			} else {
				graphics.setColor(-820712);
				graphics.fillRect(this.anchorX - MathUtil.abs(bullet.x - this.anchorX), this.savedY - 7,
						MathUtil.abs(bullet.x - this.anchorX) + pad, 14);
				graphics.setColor(-791797);
				graphics.fillRect(this.anchorX - MathUtil.abs(bullet.x - this.anchorX), this.savedY - 6,
						MathUtil.abs(bullet.x - this.anchorX) + pad, 12);
				graphics.setColor(-131587);
				graphics.fillRect(this.anchorX - MathUtil.abs(bullet.x - this.anchorX), this.savedY - 4,
						MathUtil.abs(bullet.x - this.anchorX) + pad, 8);
			}

			this.effectSprites.draw(0, bullet.x, bullet.y, this.side, 3, graphics);
		}

		// Runs on frames 9 to 41. Index is 2 before frame 16, 1 on frames 16 and 17, then 0, and
		// the pad is mirrored for side 2.
		if (this.frame > 8 && this.frame < 42) {
			if (this.side == 2) {
				pad = -pad;
			}

			int frameIndex = 0;
			if (this.frame < 16) {
				frameIndex = 2;
			} else if (this.frame == 16 || this.frame == 17) {
				frameIndex = 1;
			}

			this.tileRenderer.draw(frameIndex, this.x + pad, this.y + 38 + offsetY, this.side, 33, graphics);
		}

		if (this.frame >= 18 && this.frame <= 20) {
			this.level.draw(this.frame % this.level.count, this.anchorX, this.savedY, this.side, 3, graphics);
		}

		if (this.frame < 12) {
			// Alternates 2, 1 every two frames (frame 2→2, 4→1, 6→2, 8→1); frames 0, 1, 10 and 11
			// use 0.
			int frameIndex = 1 + this.frame / 2 % 2;
			if (this.frame < 2 || this.frame > 9) {
				frameIndex = 0;
			}

			this.config2.draw(frameIndex, this.x, this.y, this.side, 17, graphics);
		}

		// Frames 41 to 46 alternate the same way, and later frames settle on index 0.
		if (this.frame > 40) {
			int frameIndex = 1 + this.frame / 2 % 2;
			if (this.frame > 46) {
				frameIndex = 0;
			}

			this.config2.draw(frameIndex, this.x, this.y, this.side, 17, graphics);
		}

	}

	private void drawOrbs(Graphics2 graphics) {
		for (int index = 0; index < this.particles.size(); ++index) {
			Particle particle;
			// Particles with timer 0, 1 or 2 draw level frames 2, 1, 0. Older ones draw a copy of
			// the hero in its current pose and facing.
			if ((particle = (Particle) this.particles.get(index)).timer < 3) {
				this.level.draw(2 - particle.timer, particle.x, particle.y, this.side, 33, graphics);
			} else {
				this.hero.draw(graphics, particle.x, particle.y, this.hero.pose, this.hero.facing, true);
			}

			int offsetX = -20;
			if (this.side == 2) {
				offsetX = 20;
			}

			if (this.frame > 20) {
				// frameDivisor divides here, so it must be nonzero once frame passes 20; drawIcon
				// is one place that sets it.
				this.config2.draw(
						this.frame / this.frameDivisor % this.config2.count, particle.x + offsetX, particle.y - this.hero.height / 2,
						this.side, 3, graphics);
			}
		}

		if (this.frame > 20) {
			this.config2.draw(this.frame / this.frameDivisor % this.config2.count, this.x, this.y, this.side, 3, graphics);
		}

	}

	private void drawBurst(Graphics2 graphics) {
		// The null check guards only the two hero-relative draws; the rest draw from this actor's
		// position.
		if (this.hero != null) {
			if (this.frame == 1) {
				this.tileRenderer.draw(0, this.x, this.y + this.hero.height / 2, this.side, 33, graphics);
			}

			if (this.frame >= 9 && this.frame <= 11 || this.frame > 25 && this.frame < 33) {
				int offsetX = 16;
				if (this.side == 0) {
					offsetX = -16;
				}

				this.config2.draw(2, this.hero.x + offsetX,
						this.hero.y - this.hero.height / 2 + 2, this.side, 3, graphics);
			}
		}

		// Frames 12 to 15 draw indices 0, 0, 1, 1, and frames 17 to 20 do the same from level.
		if (this.frame >= 12 && this.frame <= 15) {
			this.tileRenderer.draw((this.frame - 12) / 2, this.x, this.y, this.side, 3, graphics);
		}

		if (this.frame >= 17 && this.frame <= 20) {
			this.level.draw((this.frame - 17) / 2, this.x, this.y, this.side, 3, graphics);
		}

		for (int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle) this.projectiles.get(index);
			this.tileRenderer.draw(particle.timer / 2, particle.x, particle.y, this.side, 33, graphics);
		}

	}

	private void drawRings(Graphics2 graphics) {
		// The ring beside the hero is drawn on frames 2 to 3 and 17 to 21, offset 16 outward (-16
		// for side 0) and raised by the hero's lift.
		if (this.hero != null && (this.frame >= 2 && this.frame <= 3 || this.frame > 16 && this.frame < 22)) {
			int offsetX = 16;
			if (this.side == 0) {
				offsetX = -16;
			}

			this.config2.draw(2, this.hero.x + offsetX,
					this.hero.y - this.hero.height / 2 + 2 - this.hero.lift, this.side, 3, graphics);
		}

		if (this.frame >= 3 && this.frame <= 6) {
			// For frames 3 to 6 (frame - 3) / 2 is 0 to 1, and likewise (frame - 8) / 2 is 0 to 1
			// for frames 8 to 11 below.
			this.tileRenderer.draw((this.frame - 3) / 2, this.x, this.y, this.side, 3, graphics);
		}

		if (this.frame >= 8 && this.frame <= 11) {
			this.level.draw((this.frame - 8) / 2, this.x, this.y, this.side, 3, graphics);
		}

		for (int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle) this.projectiles.get(index);
			this.tileRenderer.draw(particle.timer / 2, particle.x, particle.y, this.side, 33, graphics);
		}

		// Only types 213 and 272 draw the particle list, choosing the sprite by particle.kind.
		if (this.type == 213 || this.type == 272) {
			for (int index = 0; index < this.particles.size(); ++index) {
				Particle particle = (Particle) this.particles.get(index);
				this.effectSprites.draw(particle.kind, particle.x, particle.y, this.side, 33, graphics);
			}
		}

	}

	private void drawTail(Graphics2 graphics) {
		// Index starts counting at frame 4, is divided by frameDivisor and wrapped by
		// config2.count, and is drawn stepX behind x.
		if (this.frame >= 4 && this.frame < this.totalFrames) {
			this.config2.draw(
					(this.frame - 4) / this.frameDivisor % this.config2.count, this.x - this.stepX, this.y,
					this.side, 3, graphics);
		}

		if (this.type != 49 && this.type != 50) {
			if (this.type == 220 || this.type == 293) {
				// Drawn from frame 2 to totalFrames-2, cycling one frame every two ticks.
				if (this.frame > 1 && this.frame < this.totalFrames - 1 && this.tileRenderer != null) {
					this.tileRenderer.draw(this.frame / 2 % this.tileRenderer.count, this.anchorX, this.savedY + 5,
							this.side, 33, graphics);
				}

				for (int index = 0; index < this.particles.size(); ++index) {
					Particle particle;
					// A particle with timer 0 draws its level frame by kind, shifted 5 along dir
					// and 4 down. Later ticks use effectSprites for kind 0 and markSprites
					// otherwise, indexed by timer.
					if ((particle = (Particle) this.particles.get(index)).timer == 0) {
						this.level.draw(particle.kind, particle.x + this.dir * 5, particle.y + 4, this.side, 3, graphics);
					} else if (particle.kind == 0) {
						this.effectSprites.draw(particle.timer, particle.x, particle.y, this.side, 3, graphics);
					} else {
						this.markSprites.draw(particle.timer, particle.x, particle.y, this.side, 3, graphics);
					}
				}

			} else {
				if (this.frame > 1 && this.frame < this.totalFrames - 1 && this.tileRenderer != null) {
					this.tileRenderer.draw(this.frame / 2 % this.tileRenderer.count, this.anchorX, this.savedY + 5,
							this.side, 33, graphics);
				}

				for (int index = 0; index < this.particles.size(); ++index) {
					Particle particle;
					// With timer 0 this always draws level frame 0; later ticks use effectSprites
					// indexed by timer.
					if ((particle = (Particle) this.particles.get(index)).timer == 0) {
						this.level.draw(particle.timer, particle.x, particle.y, this.side, 3, graphics);
					} else {
						this.effectSprites.draw(particle.timer, particle.x, particle.y, this.side, 3, graphics);
					}
				}

			}
		} else {
			for (int index = 0; index < this.projectiles.size(); ++index) {
				Bullet bullet = (Bullet) this.projectiles.get(index);
				if (this.tileRenderer != null) {
					// The level frame is shifted by bullet.offset so bullets sharing a frame count
					// can show different images.
					this.tileRenderer.draw(bullet.frame % this.tileRenderer.count, bullet.x, bullet.y, this.side, 3, graphics);
				}

				this.level.draw(
						(bullet.frame + bullet.offset) % this.level.count, bullet.x, bullet.y, this.side, 3, graphics);
			}

		}
	}

	private void drawIcon(Graphics2 graphics) {
		int frameCount = 2;
		// Writes the shared frameDivisor that drawOrbs and drawTail also divide by. Up to frame 40
		// it cycles two frames every four ticks, e.g. frame 13: 13/4=3, 3%2=1.
		this.frameDivisor = 4;
		if (this.frame > 40) {
			frameCount = this.config2.count;
			this.frameDivisor = 2;
		}

		this.config2.draw(this.frame / this.frameDivisor % frameCount, this.hero.x,
				this.hero.y - this.hero.height / 2, this.side, 3, graphics);
	}

	private void drawSparks(Graphics2 graphics) {
		// Cycles only the first three frames until frame 20, then all of config2.
		int frameCount = 3;
		if (this.frame > 20) {
			frameCount = this.config2.count;
		}

		this.config2.draw(this.frame / 2 % frameCount, this.hero.x, this.hero.y, this.side, 3, graphics);

		// each spark is drawn in four orientations
		for (int index = 0; index < this.projectiles.size(); ++index) {
			Particle particle = (Particle) this.projectiles.get(index);
			// The index alternates between kind and kind+1 every three timer ticks.
			this.tileRenderer.draw(particle.kind + particle.timer / 3 % 2, particle.x, particle.y, 0, 40, graphics);
			this.tileRenderer.draw(particle.kind + particle.timer / 3 % 2, particle.x, particle.y, 2, 36, graphics);
			this.tileRenderer.draw(particle.kind + particle.timer / 3 % 2, particle.x, particle.y, 1, 24, graphics);
			this.tileRenderer.draw(particle.kind + particle.timer / 3 % 2, particle.x, particle.y, 3, 0, graphics);
		}

	}

	/**
	 * For each non-null skill, the first non-null update with the same id is copied in and later
	 * duplicates are ignored. The log prints the rank before it is overwritten.
	 */
	public final void applyHitUpdates(ObjectList updates) {
		for (int index = 0; index < this.skillList.size(); ++index) {
			SkillInfo skill;
			if ((skill = (SkillInfo) this.skillList.get(index)) != null) {
				for (int updateIndex = 0; updateIndex < updates.size(); ++updateIndex) {
					SkillInfo update;
					if ((update = (SkillInfo) updates.get(updateIndex)) != null && skill.id == update.id) {
						if (World.debugEnabled) {
							GameState3.log.print(Strings.debugTag, "+DAM: ", skill.rank + "", (byte) 1, false);
						}

						skill.rank = update.rank;
						skill.sortKey = update.sortKey;
						// The three arrays are rebuilt from update.thresholds.length, so
						// update.values and update.offsets must be at least that long or the copy
						// throws.
						skill.thresholds = new int[update.thresholds.length];
						skill.values = new int[update.thresholds.length];
						skill.offsets = new int[update.thresholds.length];

						for (int entry = 0; entry < skill.thresholds.length; ++entry) {
							skill.thresholds[entry] = update.thresholds[entry];
							skill.values[entry] = update.values[entry];
							skill.offsets[entry] = update.offsets[entry];
						}
						break;
					}
				}
			}
		}

	}

	public static void applyDamage(ObjectList hits, Actor attacker, boolean showHits) {
		for (int index = 0; index < hits.size(); ++index) {
			SkillInfo hit;
			Actor victim;
			// drop hits whose target no longer exists
			if ((victim = Actor.find((int) (hit = (SkillInfo) hits.get(index)).id, hit.level)) == null) {
				// Decrementing index after the remove keeps the loop from skipping the record that
				// shifts into this slot.
				hits.remove(hit);
				--index;
			} else if (victim.state != 4) {
				// hp is only lowered to cost, never raised; victims in state 4 are skipped
				// entirely.
				if (hit.cost < victim.hp) {
					victim.hp = hit.cost;
				}

				if (showHits) {
					// Effects are applied before the numbers, so stat changes happen even when no
					// number is shown.
					boolean special = applyEffect(hit, victim, attacker, attacker);
					// Colour 15 by default, 13 when the attacker is World.gameData, 14 with
					// negated damage when attacker.flip is 1. A rank of 0 always uses 17, and
					// special hits use 16.
					int color = 15;
					int damage = hit.rank;
					if (attacker == World.gameData) {
						color = 13;
					}

					if (attacker.flip == 1) {
						color = 14;
						damage = -damage;
					}

					if (attacker == World.gameData && World.debugEnabled) {
						GameState3.log.print(Strings.debugTag, "+DAM: ", hit.rank + "", (byte) 1, false);
					}

					// Numbers are shown only when the local player's gameData is attacker or
					// victim, or when not online.
					if (attacker == World.gameData || victim == World.gameData || !GameState3.online) {
						if (hit.rank == 0) {
							World.spawnNumber(damage, hit.sortKey, victim.x, victim.y - victim.height, (byte) 17);
						} else {
							if (special) {
								color = 16;
							}

							World.spawnNumber(damage, hit.sortKey, victim.x, victim.y - victim.height, (byte) color);
						}
					}

					// onHit runs only inside the showHits branch, so without it a victim at 0 hp
					// gets no onHit call here.
					if (victim.hp <= 0) {
						victim.onHit(attacker);
					}
				}
			}
		}

	}

	/**
	 * Null inputs return false. Otherwise each thresholds entry is a code, with offsets holding
	 * the amount for stat codes, and the return value is true only if code 1010 spawned its
	 * effect.
	 */
	private static boolean applyEffect(SkillInfo skill, Actor victim, Actor source, Actor owner) {
		if (skill == null) {
			return false;
		} else if (victim == null) {
			return false;
		} else if (source == null) {
			return false;
		} else {
			boolean special = false;

			for (int index = 0; index < skill.thresholds.length; ++index) {
				switch (skill.thresholds[index]) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 15:
					case 16:
					case 17:
						victim.applyStat((short) skill.thresholds[index], (short) skill.offsets[index]);
						break;
					case 12:
						World.spawnText(new StringBuffer(String.valueOf(skill.rank)).append(Strings.hitSuffix).toString(),
								victim.x, victim.y - victim.height, (byte) 11);
						break;
					case 1010:
						// Returning here drops any remaining entries and any special flag already
						// set.
						if (skill.rank <= 1) {
							return false;
						}

						World.spawnEffect((short) 20, 0, victim.x, victim.y - victim.height / 2, (byte) victim.facing, owner);
						special = true;
						break;
					case 1013:
						World.spawnEffect((short) 21, 0, victim.x, victim.y - victim.height / 2, (byte) victim.facing, owner);
						break;
					case 1014:
						World.spawnEffect((short) 23, 0, victim.x, victim.y - victim.height / 2, source.x, source.y - source.height / 2,
								(byte) victim.facing, owner);
						break;
					case 1021:
					case 1022:
						// Code 1021 spawns variant 1 and 1022 variant 0; codes not listed are
						// ignored.
						World.spawnEffect((short) 22, (byte) (skill.thresholds[index] == 1021 ? 1 : 0), victim.x, victim.y - victim.height / 2,
								source.dirX, source.flip, (byte) source.facing, owner);
				}
			}

			return special;
		}
	}
}
