package game8;

public final class BlockTransition extends Actor {
	private Unit target;
	private int[] frames;
	private int delay = 0;
	private byte mode = 0;
	private ObjectList particles = new ObjectList();
	private boolean enabled = true;
	private long startTime;
	private int[] offsets;
	private ObjectList extraParticles = new ObjectList();
	private int attackTimer = 0;
	private int[][] grid;
	private int extent;
	private int[] colors;

	// Draws the effect according to its type.
	public final void draw(GfxContext c) {
		// Any exception thrown while drawing one effect is caught here and printed, so a bad frame
		// index or a missing sprite set stops only this effect's drawing for the current call.
		try
		{

			int i;
			Particle particle;
			int value;
			// Each effect type chooses its own sprite sets and its frame rule. Types that store
			// positions in fixed point divide by 100 or 1000 before drawing.
			switch(this.effectType) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 8:
			case 10:
			case 12:
			case 18:
			case 24:
			case 28:
			case 34:
			case 36:
			case 41:
			case 42:
			case 53:
			case 55:
			case 57:
			case 61:
			case 71:
			case 77:
			case 80:
			case 81:
			case 86:
			case 89:
			case 90:
			case 114:
			case 118:
			case 135:
			case 143:
			case 150:
			case 171:
				// The frame advances once every frameDivisor ticks and wraps around the sheet. For
				// example, frame 7 with divisor 2 on a 3-frame sheet gives 7/2 % 3 = 0.
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				break;
			case 2:
				if(this.frame < 4) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY - 5, 0, 3, c);
				}

				this.tiles.drawFrame(this.frame, this.posX, this.posY, 0, 33, c);
				break;
			case 6:
				if(this.mode == 3) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						// Particle coordinates here are in hundredths of a pixel. For example, x =
						// 12345 is drawn at pixel 123.
						this.difficulty.drawFrameAlt(this.variant * this.sprites.columns + particle.timer % this.sprites.columns, particle.x / 100, particle.y / 100, 0, 3, c);
					}
				}

				// The row is chosen by variant and the column cycles within that row. With 4
				// columns, variant 1 and frame 6 at divisor 1 give cell 4 + 6 % 4 = 6.
				this.sprites.drawFrameAlt(this.variant * this.sprites.columns + this.frame / this.frameDivisor % this.sprites.columns, this.posX / 100, this.posY / 100, this.tint, 3, c);
				if(this.tiles != null) {
					// A random frame on each draw gives this layer a flicker.
					this.tiles.drawFrame(MathUtils.randomBelow(this.tiles.frameCount), this.posX / 100, this.posY / 100, this.tint, 3, c);
				}
				break;
			case 7:
				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bullet = (Bullet)this.particles.get(i);
					// Each bullet is drawn as a ring of its own kind at its own position.
					this.spawnRing(c, this.sprites, bullet.kind, bullet.x, bullet.y);
				}
				break;
			case 9:
			case 45:
			case 52:
			case 58:
			case 65:
			case 68:
			case 170:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 33, c);
				break;
			case 11:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					particle.renderer.drawFrame(particle.timer / this.frameDivisor % particle.renderer.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 13:
				if(this.tiles != null) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						this.tiles.drawFrame(particle.timer % this.tiles.frameCount, particle.x, particle.y, this.tint, 3, c);
					}
				}

				if(this.frame <= this.totalFrames) {
					// The delay shifts the starting frame of the cycle, so effects with different
					// delays are out of step.
					this.sprites.drawFrame((this.frame / this.frameDivisor + this.delay) % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
					if(this.difficulty != null) {
						this.difficulty.drawFrame(this.frame % this.difficulty.frameCount, this.posX, this.posY, this.tint, 3, c);
					}
				}
				break;
			case 14:
				if(this.frame < 4) {
					this.sprites.drawFrame(this.frame / this.frameDivisor, this.posX, this.posY, 0, 33, c);
				}
				break;
			case 16:
				// The absolute value of mode picks the column, so negative and positive modes
				// share frames.
				this.sprites.drawFrameAlt(this.variant * this.sprites.columns + MathUtils.abs(this.mode), this.posX, this.posY, this.tint, 3, c);
				break;
			case 17:
				value = this.frame;
				if(this.frame >= this.totalFrames) {
					// After totalFrames the frame index steps back down by one every 3 ticks. With
					// totalFrames 10, frames 10, 13 and 16 give 2, 1 and 0. Before that point the
					// index is clamped to 2.
					value = 2 - (this.frame - this.totalFrames) / 3;
				} else if(value > 2) {
					value = 2;
				}

				this.sprites.drawFrame(value, this.posX, this.posY, 0, 3, c);
				break;
			case 19:
				if(this.frame < 6) {
					this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				}

				if(this.frame > 1) {
					this.tiles.drawFrame((this.frame - 2 / this.frameDivisor) % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 20:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.delay, 3, c);
				break;
			case 21:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}

				if(this.frame < 6) {
					this.tiles.drawFrame(this.frame / this.frameDivisor % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 22:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrame(particle.timer / this.frameDivisor % this.tiles.frameCount, particle.x, particle.y, this.tint, 3, c);
				}

				if(this.enabled) {
					this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 23:
				if(this.frame < 6) {
					this.difficulty.drawFrame((this.frame / this.frameDivisor + this.delay) % this.difficulty.frameCount, this.anchorX, this.anchorY, this.tint, 3, c);
				}

				if(this.frame <= this.totalFrames) {
					this.sprites.drawFrame((this.frame / this.frameDivisor + this.delay) % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrame(particle.timer / this.frameDivisor % this.tiles.frameCount, particle.x, particle.y, this.tint, 3, c);
				}
				break;
			case 25:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				// Only modes 1 to 3 add the tile layer. Mode 2 also draws the particles. The
				// return has the same effect as the break.
				if(this.mode == 1 || this.mode == 2 || this.mode == 3) {
					if(this.frame < 4) {
						this.tiles.drawFrame(this.frame % this.tiles.frameCount, this.anchorX, this.posY, this.tint, 3, c);
					}

					if(this.mode == 2) {
						for(i = 0; i < this.particles.size(); ++i) {
							particle = (Particle)this.particles.get(i);
							this.difficulty.drawFrame(particle.timer % this.difficulty.frameCount, particle.x, particle.y, this.tint, 3, c);
						}

						return;
					}
				}
				break;
			case 26:
				if(this.frame < this.frames.length) {
					// The current and previous entries of the frame script are drawn together,
					// with the previous one at the opposite tint (0 becomes 2, anything else
					// becomes 0). The second guard lets the last entry finish one tick after the
					// script ends.
					this.sprites.drawFrame(this.frames[this.frame], this.posX, this.posY, this.tint, 33, c);
				}

				if(this.frame > 0 && this.frame < this.frames.length + 1) {
					this.sprites.drawFrame(this.frames[this.frame - 1], this.posX, this.posY, this.tint == 0?2:0, 33, c);
				}
				break;
			case 27:
				if(this.frame <= this.totalFrames) {
					// The frame advances every 2 ticks and stops at mode, so mode sets the last
					// frame reached.
					if((value = this.frame / 2) > this.mode) {
						value = this.mode;
					}

					this.sprites.drawFrame(value, this.posX, this.posY, this.tint, 3, c);
				}

				if(this.mode == 2) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						this.tiles.drawFrame(particle.timer % this.tiles.frameCount, particle.x, particle.y, this.tint, 3, c);
					}

					return;
				}
				break;
			case 29:
				// The opening burst is drawn at the anchor and uses only the first 4 ticks. The
				// main tile is drawn at pos between tick 2 and totalFrames.
				if(this.frame >= 0 && this.frame < 4) {
					this.sprites.drawFrame(this.frame / 2, this.anchorX, this.anchorY, this.tint, 3, c);
				}

				if(this.frame < this.totalFrames && this.frame > 1) {
					this.tiles.drawFrame(0, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.difficulty.drawFrame(particle.timer % this.difficulty.frameCount, particle.x, particle.y, this.tint, 3, c);
				}

				// This return leaves draw in the same way a break would.
				return;
			case 30:
				for(i = 0; i < this.particles.size(); ++i) {
					Beam beam = (Beam)this.particles.get(i);
					// Beam slots can be null. Those slots are skipped and their index still
					// counts.
					if(beam == null) {
						continue;
					}

					value = 0;
					// Each pair of beams shares one color, so beams 0 and 1 use colors[0] and
					// beams 2 and 3 use colors[1]. Beams past the table are drawn in color 0.
					if(i / 2 < this.colors.length) {
						value = this.colors[i / 2];
					}

					c.setColor(value);
					// Beam endpoints are in thousandths of a pixel. A thick beam gets a second
					// line one pixel to the right.
					c.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
					if(beam.thick) {
						c.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
					}
				}
				break;
			case 31:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.kind == 1) {
						this.sprites.drawFrameAlt(particle.timer / 2 % this.sprites.frameCount, particle.x, particle.y, 0, 33, c);
					} else if(particle.kind == 0) {
						this.tiles.drawFrameAlt((particle.index + particle.timer / 2) % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 32:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// This guard avoids a modulo by zero on an empty sheet. The frames count down
					// from frameCount, so this sequence plays in reverse order.
					if(this.sprites.frameCount != 0) {
						if(particle.kind == 1) {
							this.sprites.drawFrameAlt(this.sprites.frameCount - particle.timer / 2 % this.sprites.frameCount, particle.x, particle.y, 0, 33, c);
						} else if(particle.kind == 0) {
							this.tiles.drawFrameAlt((particle.index + particle.timer / 2) % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
						}
					}
				}
				break;
			case 35:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 3, c);
				break;
			case 37:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.difficulty.drawFrame(particle.timer % this.difficulty.frameCount, particle.x, particle.y, this.tint, 3, c);
				}

				if(this.frame >= 0 && this.frame < 6) {
					this.sprites.drawFrame(this.frame / 2, this.anchorX, this.anchorY, this.tint, 3, c);
				}

				if(this.frame < this.totalFrames && this.frame > 1) {
					if((value = this.frame / 2) > 2) {
						value = 2;
					}

					this.tiles.drawFrame(value, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 38:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.timer % this.sprites.frameCount, particle.x, particle.y, this.tint, 3, c);
				}
				break;
			case 39:
				// After the first three ticks the sprite alternates at random between frames 2 and
				// 3.
				if((value = this.frame) > 2) {
					value = 2 + MathUtils.randomBelow(2);
				}

				this.sprites.drawFrame(value, this.posX, this.posY, this.tint, 3, c);
				break;
			case 40:
				if(this.frame % 2 == 0) {
					this.tiles.drawFrame(0, this.posX, this.posY + 12, this.tint, 3, c);
				}

				this.sprites.drawFrame(3, this.posX, this.posY, this.tint, 3, c);
				if(this.frame % 2 == 0) {
					if(this.mode != 1 && this.mode != 2) {
						this.difficulty.drawFrameAlt(0, this.posX, this.posY + 12 + this.frame * 14, this.tint, 33, c);
					} else {
						this.difficulty.drawFrameAlt(0, this.posX - 12, this.posY + 12 + this.frame * 14, this.tint, 33, c);
						if(this.mode == 2) {
							this.difficulty.drawFrameAlt(1, this.posX + 12, this.posY + 12 + this.frame * 14, this.tint, 33, c);
						} else {
							this.difficulty.drawFrameAlt(0, this.posX + 12, this.posY + 12 + this.frame * 14, this.tint, 33, c);
						}

						return;
					}
				}
				break;
			case 46:
			case 159:
				// The sprite blinks during the first 6 ticks, hidden on every third tick, and
				// stays visible after that. The tile frame goes 0 for ticks 2 to 4 and 1 for ticks
				// 5 to 7.
				if(this.frame % 3 <= 1 || this.frame >= 6) {
					this.sprites.drawFrame(0, this.posX, this.posY, this.tint, 33, c);
				}

				if(this.frame >= 2 && this.frame <= 7) {
					this.tiles.drawFrame((this.frame - 2) / 3, this.posX, this.posY + 5, this.tint, 33, c);
				}
				break;
			case 47:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.timer / this.frameDivisor % this.sprites.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 48:
			case 50:
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particles with index 0 or 1 use tiles. Other particles use the difficulty
					// sheet, but the frame is still wrapped by the tile count.
					if(particle.index < 2) {
						this.tiles.drawFrame(particle.timer / 2 % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.difficulty.drawFrame(particle.timer / 2 % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 49:
				this.spawnRing(c, this.sprites, this.pose, this.posX, this.posY);
				break;
			case 51:
				if(this.frame < this.totalFrames) {
					this.tiles.drawFrame(this.frame % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
					if(this.sprites != null) {
						this.sprites.drawFrame(MathUtils.randomBelow(this.sprites.frameCount), this.posX, this.posY, this.tint, 3, c);
					}
				}
				break;
			case 54:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Modes 1, 3, 10, 11 and 12 hold frame 3. Modes 4 to 7 use the pose row, mode
					// 8 alternates rows 2 and 3 by particle, and mode 9 alternates the pose row
					// and the next row.
					if(this.mode != 1 && this.mode != 3 && this.mode != 10 && this.mode != 11 && this.mode != 12) {
						if(this.mode >= 4 && this.mode <= 7) {
							this.sprites.drawFrameAlt(this.pose * this.sprites.columns + particle.timer % this.sprites.columns, particle.x, particle.y, this.tint, 3, c);
						} else if(this.mode == 8) {
							this.sprites.drawFrameAlt((2 + i % 2) * this.sprites.columns + particle.timer % this.sprites.columns, particle.x, particle.y, this.tint, 3, c);
						} else if(this.mode == 9) {
							this.sprites.drawFrameAlt((this.pose + i % 2) * this.sprites.columns + particle.timer % this.sprites.columns, particle.x, particle.y, this.tint, 3, c);
						} else {
							this.sprites.drawFrame(particle.timer % this.sprites.frameCount, particle.x, particle.y, this.tint, 3, c);
						}
					} else {
						this.sprites.drawFrame(3, particle.x, particle.y, this.tint, 3, c);
					}
				}

				if(this.tiles != null) {
					for(i = 0; i < this.extraParticles.size(); ++i) {
						particle = (Particle)this.extraParticles.get(i);
						this.tiles.drawFrame(particle.timer / 2 % this.tiles.frameCount, particle.x, particle.y, this.tint, 33, c);
					}
				}
				break;
			case 56:
				if(this.frame < 3) {
					// For the first 3 ticks the sprite sits at (span, offset) and plays forward.
					// After that it plays back from frame 2 at pos, so frame 3 gives frame 2 and
					// frame 5 gives frame 0.
					this.sprites.drawFrame(this.frame, this.span, this.offset, this.tint, 33, c);
				} else {
					this.sprites.drawFrame(5 - this.frame, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 59:
			case 107:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 60:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}

				if(this.mode == 2) {
					// Mode 2 lets the tile animation run as long as the sheet has frames. Other
					// modes cut it after 6 ticks.
					if(this.frame < this.tiles.frameCount) {
						this.tiles.drawFrame(this.frame / this.frameDivisor % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
					}
					break;
				}

				if(this.frame < 6) {
					this.tiles.drawFrame(this.frame / this.frameDivisor % this.tiles.frameCount, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 62:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					value = particle.index;
					// During the last 3 ticks each particle switches to the frame 3 entries later.
					if(this.frame > this.totalFrames - 4) {
						value = particle.index + 3;
					}

					this.sprites.drawFrame(value, particle.x, particle.y, this.tint, 3, c);
				}
				break;
			case 63:
				this.drawShadow(c);
				break;
			case 64:
				this.sprites.drawFrame(this.frame / this.frameDivisor, this.posX, this.posY, 0, 3, c);
				this.sprites.drawFrame(this.frame / this.frameDivisor, this.posX, this.posY, 2, 3, c);
				break;
			case 66:
				value = 0;
				if(this.frame < 2) {
					value = 1;
				} else if(this.frame > this.totalFrames - 4) {
					// The first 2 ticks use frame 1. The closing ticks step toward 2: with
					// totalFrames 20, frame 17 gives 2 - 1 = 1 and frame 19 gives 2. Each mode
					// owns a block of 3 frames.
					value = 2 - (this.totalFrames - this.frame) / 2;
				}

				this.sprites.drawFrameAlt(this.mode * 3 + value, this.posX, this.posY, this.tint, 3, c);
				break;
			case 69:
			case 70:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// These particles follow the target unit. Only their y offset is their own.
					this.sprites.drawFrame(particle.index, this.target.posX, this.target.posY + particle.y, this.tint, 33, c);
				}
				break;
			case 72:
				this.sprites.drawFrame(MathUtils.abs(this.mode), this.posX, this.posY, this.tint, 3, c);
				break;
			case 73:
				c.setColor(0);
				c.drawLine(this.posX, this.posY, this.span, this.offset);
				break;
			case 74:
				c.setColor(-1);
				c.drawLine(this.posX, this.posY, this.span, this.offset);
				break;
			case 75:
			case 78:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.index == 0) {
						this.tiles.drawFrame(particle.timer % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.difficulty.drawFrame(particle.timer % this.difficulty.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}

				// The blinking sprite stays up for 10 ticks past totalFrames so the particles can
				// finish.
				if(this.frame < this.totalFrames + 10) {
					this.sprites.drawFrame(this.frame / 2 % 2, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 76:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.index == 0) {
						this.sprites.drawFrame(particle.timer % this.sprites.frameCount, particle.x, particle.y, 0, 3, c);
					} else {
						this.tiles.drawFrame(particle.timer % this.tiles.frameCount, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 79:
				// The sprite blinks on odd ticks until tick 6 and stays solid after that.
				if(this.frame > 6 || this.frame % 2 == 0) {
					this.sprites.drawFrame(this.pose, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 82:
				this.tiles.drawFrame((this.frame / this.frameDivisor + 3) % this.tiles.frameCount, this.posX, this.posY, this.tint, 33, c);
				if(this.frame < 4) {
					this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 83:
				if(this.frame < 6) {
					this.tiles.drawFrame(this.frame, this.target.posX, this.target.posY - this.target.size / 2, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, this.target.posX, this.target.posY + particle.y, this.tint, 33, c);
				}
				break;
			case 84:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, particle.kind, 3, c);
				}
				break;
			case 85:
				for(i = 0; i < this.particles.size(); ++i) {
					Beam beam = (Beam)this.particles.get(i);
					if(beam == null) {
						continue;
					}

					if(beam.tier < 4) {
						this.sprites.drawFrame(beam.spriteIndex % this.sprites.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, c);
					} else if(beam.tier < 8) {
						this.tiles.drawFrame(beam.spriteIndex % this.tiles.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, c);
					} else {
						value = 0;
						if(i / 2 < this.colors.length) {
							value = this.colors[i / 2];
						}

						c.setColor(value);
						c.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
						if(beam.thick) {
							c.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
						}
					}
				}
				break;
			case 87:
				this.sprites.drawFrame(this.mode * 3 + 2, this.posX / 100, this.posY / 100, this.tint, 3, c);
				break;
			case 88:
				if(this.frame < this.frames.length && this.sprites.getImage() != null) {
					// This cuts one cell from a horizontal strip. The frame script entry times the
					// cell width gives the source x.
					c.drawRegion(this.sprites.getImage(), this.frames[this.frame] * this.sprites.width, 0, this.sprites.width, this.sprites.height, 0, this.posX, this.posY, 33);
				}
				break;
			case 91:
			case 92:
				if(this.frame < this.frames.length) {
					this.sprites.drawFrame(this.frames[this.frame], this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 93:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 96:
				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bullet = (Bullet)this.particles.get(i);
					// All bullets share one 3-frame cycle that advances every 3 ticks.
					this.sprites.drawFrame(this.frame / 3 % 3, bullet.x, bullet.y, 0, 3, c);
				}
				break;
			case 97:
				if(this.frame % 2 == 1) {
					this.tiles.drawFrame(0, this.posX, this.posY, this.tint, 33, c);
				} else {
					this.sprites.drawFrame(0, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 98:
				if(this.frame < 12) {
					this.sprites.drawFrameAlt(this.frame / 3, this.posX, this.posY, 0, 33, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrame(particle.timer % 5, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 99:
				// The two layers stay in lockstep and advance every 2 ticks for 8 ticks.
				if(this.frame < 8) {
					this.tiles.drawFrameAlt(this.frame / 2, this.posX, this.posY, 0, 33, c);
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, 0, 33, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.difficulty.drawFrame(particle.timer % 5, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 101:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(this.target != null) {
						this.sprites.drawFrame(particle.timer, this.target.posX + particle.x, this.target.posY + particle.y, 0, 3, c);
					}
				}
				break;
			case 102:
				// The tiles run an intro of frames 0 to 2 until tick 26, then loop frames 3 and 4.
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2 % this.sprites.frameCount, this.posX, this.posY, 0, 3, c);
				} else if(this.frame < 26) {
					this.tiles.drawFrame(this.frame / 2 % 3, this.posX, this.posY, 0, 3, c);
				} else {
					this.tiles.drawFrame(3 + this.frame / 2 % 2, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 103:
				if(this.frame < this.frames.length && this.frame >= 0) {
					this.sprites.drawFrame(this.frames[this.frame], this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 104:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// Particle x is relative to the screen, so these stay fixed on screen while
					// the view scrolls.
					this.sprites.drawFrame(particle.timer, GameScreen.currentScreen.x + particle.x, particle.y, 0, 3, c);
				}
				break;
			case 105:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, GameScreen.currentScreen.x + particle.x, particle.y, 0, 3, c);
				}
				break;
			case 106:
				this.sprites.drawFrame(this.frame / 2 % this.sprites.frameCount, this.posX, this.posY, 0, 33, c);
				break;
			case 108:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.kind != 0) {
						// Each mode owns 4 consecutive cells (mode << 2 is mode * 4). Particle
						// kind chooses the sheet.
						this.tiles.drawFrameAlt(particle.index + (this.mode << 2), particle.x, particle.y, 0, 3, c);
					} else {
						this.sprites.drawFrameAlt(particle.index + (this.mode << 2), particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 109:
				this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 0, c);
				break;
			case 110:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.mode == 1) {
						this.tiles.drawFrameAlt(this.mode * 3 + particle.index, particle.x, particle.y, 0, 3, c);
					} else {
						this.sprites.drawFrameAlt((this.mode << 2) + particle.index, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 111:
				// Five copies are stacked upward one sprite height apart, each flipped at random
				// with tint 0 or 2.
				for(i = 0; i < 5; ++i) {
					this.sprites.drawFrame(0, this.posX, this.posY - i * this.sprites.height + 5, MathUtils.randomBelow(2) << 1, 33, c);
				}

				this.difficulty.drawFrame(this.frame / 2 % this.difficulty.frameCount, this.posX, this.posY + 9, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrameAlt(particle.index, this.posX + particle.x, this.posY + particle.y, this.tint, 33, c);
				}
				break;
			case 112:
				this.sprites.drawFrameAlt((this.mode << 2) + this.pose, this.posX, this.posY, this.tint, 3, c);
				break;
			case 113:
				// The loop walks backwards so earlier particles end up on top. Coordinates are in
				// thousandths of a pixel, and the index picks the row.
				for(i = this.particles.size() - 1; i >= 0; --i) {
					particle = (Particle)this.particles.get(i);
					this.tiles.drawFrameAlt(particle.index * this.tiles.columns + particle.timer / 3 % this.tiles.columns, particle.x / 1000, particle.y / 1000, 0, 33, c);
				}

				if(this.frame / 3 < this.sprites.frameCount) {
					this.sprites.drawFrame(this.frame / 3, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 115:
				this.tiles.drawFrame(0, this.posX, this.posY, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 116:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.timer % this.sprites.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 117:
				// Only the last two ticks count down to frame 1 and then 0. Every other tick shows
				// frame 0.
				if(this.frame > this.totalFrames - 2 && this.frame <= this.totalFrames) {
					this.sprites.drawFrame(this.totalFrames - this.frame, this.posX, this.posY, 0, 3, c);
				} else {
					this.sprites.drawFrame(0, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 119:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					// A particle whose timer runs past the script is no longer drawn.
					if(particle.timer < this.frames.length) {
						this.sprites.drawFrameAlt(this.frames[particle.timer], particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 120:
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.index < 2) {
						this.tiles.drawFrameAlt(particle.variant * this.tiles.columns + particle.timer / 2 % this.tiles.columns, particle.x, particle.y, 0, 3, c);
					} else {
						this.difficulty.drawFrameAlt(particle.variant * this.difficulty.columns + particle.timer / 2 % this.difficulty.columns, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 121:
				// The color entry advances every 2 ticks and holds at the last entry. After tick
				// 10 the full-screen fill flashes on even ticks only.
				this.pose = this.frame / 2;
				if(this.pose >= this.frames.length) {
					this.pose = this.frames.length - 1;
				}

				if(this.frame < 10 || this.frame % 2 == 0) {
					c.setColor(this.frames[this.pose]);
					c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
				}
				break;
			case 122:
				this.sprites.drawFrameAlt(this.frame / this.frameDivisor, this.posX, this.posY, this.tint, 3, c);
				break;
			case 123:
				this.sprites.drawFrameAlt(this.mode * this.sprites.columns + this.frame / this.frameDivisor, this.posX, this.posY, this.tint, 3, c);
				break;
			case 124:
				// Script value 5 stands for a split image. The same sheet region is drawn twice,
				// 15 pixels to either side.
				if(this.frames[this.frame] == 5) {
					if(this.sprites.getImage() != null) {
						c.drawRegion(this.sprites.getImage(), 0, 0, 30, 21, 0, this.posX - 15, this.posY, 3);
						c.drawRegion(this.sprites.getImage(), 19, 0, 30, 21, 0, this.posX + 15, this.posY, 3);
					}
				} else {
					this.sprites.drawFrameAlt(this.frames[this.frame], this.posX, this.posY, 0, 3, c);
				}
				break;
			case 125:
				value = this.posX;
				// The sprite shakes sideways during ticks 0 to 2 and 11 to 13.
				if(this.frame < 3 || this.frame > 10 && this.frame < 14) {
					value = this.posX + MathUtils.randomNonZero(3);
				}

				this.sprites.drawFrameAlt(this.frames[this.frame], value, this.posY, 0, 33, c);
				break;
			case 126:
				// Stages 0 and 3 show the even frame of the mode pair. Other stages show the odd
				// frame.
				if(this.stage == 0 || this.stage == 3) {
					this.sprites.drawFrame(this.mode << 1, this.posX / 100, this.posY / 100, this.tint, 3, c);
				} else {
					this.sprites.drawFrame((this.mode << 1) + 1, this.posX / 100, this.posY / 100, this.tint, 3, c);
				}

				if(this.pose == 1) {
					this.tiles.drawFrame(this.pose / 2 % this.tiles.frameCount, this.anchorX, this.anchorY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					Bullet bc = (Bullet)this.particles.get(i);
					if(bc.kind == 0) {
						this.tiles.drawFrame(bc.timer / 2 % this.tiles.frameCount, bc.x, bc.y, this.tint, 3, c);
					}

					if(bc.kind == 1) {
						this.difficulty.drawFrame(0, bc.x, bc.y, this.tint, 3, c);
					}
				}
				break;
			case 127:
				value = this.posY;
				// The offset table lifts the sprite while it lasts. Modes whose last digit is
				// above 3 also alternate two frames every 3 ticks.
				if(this.frame < this.offsets.length) {
					value = this.posY - this.offsets[this.frame];
				}

				if(this.mode % 10 > 3) {
					this.sprites.drawFrameAlt((this.pose << 1) + this.frame / 3 % 2, this.posX, value, 0, 3, c);
				} else {
					this.sprites.drawFrameAlt(this.pose << 1, this.posX, value, 0, 3, c);
				}
				break;
			case 128:
				this.sprites.drawFrame(this.mode << 1, this.posX / 100, this.posY / 100, this.tint, 3, c);
				break;
			case 130:
				if(this.target != null) {
					for(i = 0; i < this.particles.size(); ++i) {
						particle = (Particle)this.particles.get(i);
						this.sprites.drawFrameAlt(particle.index, this.target.posX + particle.x, this.target.posY + particle.y, 0, 33, c);
					}
				}
				break;
			case 131:
				if(this.target != null) {
					this.sprites.drawFrameAlt(3 + this.frame / 2 % this.sprites.columns, this.target.posX, this.target.posY + 4, 0, 33, c);
				}
				break;
			case 132:
				if(this.mode == 1) {
					this.sprites.drawFrameAlt(this.mode * this.sprites.columns + MathUtils.randomBelow(3), this.posX, this.posY, 0, 3, c);
				} else {
					// Outside mode 1 the column counts down from 3 as the frame grows. Mode 1
					// flickers among the first 3 columns.
					this.sprites.drawFrameAlt(this.mode * this.sprites.columns + (3 - this.frame), this.posX, this.posY, 0, 3, c);
				}
				break;
			case 133:
				value = 1;
				// Frame 0 covers the first 2 and the last 2 ticks. Frame 1 covers the ticks in
				// between.
				if(this.frame < 2 || this.frame > this.totalFrames - 3) {
					value = 0;
				}

				this.sprites.drawFrame(value, this.posX, this.posY, 0, 3, c);
				break;
			case 134:
				if(this.frame >= 2 && this.frame <= this.totalFrames - 3) {
					this.sprites.drawFrame(1, this.posX, this.posY, 0, 3, c);
					this.tiles.drawFrameAlt(this.mode * this.tiles.columns + MathUtils.randomBelow(3), this.posX - 38, this.posY - 40, 0, 0, c);
				} else {
					this.sprites.drawFrame(0, this.posX, this.posY, 0, 3, c);
				}
				break;
			case 136:
				if(this.frame < this.grid.length) {
					// Each grid row lists the cells drawn on top of one another for that tick.
					for(i = 0; i < this.grid[this.frame].length; ++i) {
						this.sprites.drawFrameAlt(this.grid[this.frame][i], this.posX, this.posY, 0, 3, c);
					}
				}
				break;
			case 137:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(particle.timer / 4 % this.sprites.frameCount, particle.x, particle.y, this.tint, 33, c);
				}
				break;
			case 138:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrameAlt((particle.index << 2) + particle.timer % this.sprites.frameCount, particle.x, particle.y, this.tint, 3, c);
				}
				break;
			case 139:
				if(this.frames[this.frame] >= 0) {
					this.sprites.drawFrameAlt(this.frames[this.frame], this.posX, this.posY, 0, 33, c);
				}
				break;
			case 140:
			case 167:
				// random start index so the particles are drawn in a shifted order
				value = MathUtils.randomBelow(2);

				// With a start shift of 1, the loop overflows to index 0 once instead of wrapping
				// fully. With 3 particles the order is 1, 2, 0 and the last particle is never
				// reached. If the shift is 0 the order is unchanged.
				for(i = 0; i < this.particles.size(); ++i) {
					int id = i + value;
					if(id >= this.particles.size()) {
						id = 0;
					}

					particle = (Particle)this.particles.get(id);
					if(particle.index == 1) {
						// In the last tick the pose settles on 3. Before that it flickers among 0
						// to 2. Type 167 skips index-1 particles and shifts the others 10 pixels
						// down and sideways by tint.
						if(this.frame > this.totalFrames - 2) {
							this.pose = 3;
						} else {
							this.pose = MathUtils.randomBelow(3);
						}

						if(this.effectType == 140) {
							this.sprites.drawFrameAlt(this.pose, particle.x, particle.y, 0, 33, c);
						}
					} else {
						if(this.frame > this.totalFrames - 2) {
							this.pose = 3;
						} else {
							this.pose = MathUtils.randomBelow(3);
						}

						int shiftX = 0;
						int shiftY = 0;
						if(this.effectType == 167) {
							if(this.tint == 0) {
								shiftX = 10;
							} else if(this.tint == 2) {
								shiftX = -10;
							}

							shiftY = 10;
						}

						this.tiles.drawFrameAlt(this.pose, particle.x + shiftX, particle.y + shiftY, 0, 33, c);
					}
				}
				break;
			case 141:
				// Phases 2 and 3 of the 4-step cycle use drawFrameAlt. Phases 0 and 1 use
				// drawFrameBack.
				if(this.frame / this.frameDivisor % 4 > 1) {
					this.sprites.drawFrameAlt(this.frame / this.frameDivisor % 4, this.posX, this.posY, this.tint, 33, c);
				} else {
					this.sprites.drawFrameBack(this.frame / this.frameDivisor % 4, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 142:
				if(this.frame < this.frames.length && this.sprites.getImage() != null) {
					// Script value 4 draws only the bottom half of the cell.
					if(this.frames[this.frame] == 4) {
						c.drawRegion(this.sprites.getImage(), this.frames[this.frame] * this.sprites.width, this.sprites.height - this.sprites.height / 2, this.sprites.width, this.sprites.height / 2, 0, this.posX, this.posY, 33);
					} else {
						c.drawRegion(this.sprites.getImage(), this.frames[this.frame] * this.sprites.width, 0, this.sprites.width, this.sprites.height, 0, this.posX, this.posY, 33);
					}
				}
				break;
			case 146:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrame(3 + particle.timer % 3, particle.x / 1000, particle.y / 1000, this.tint, 3, c);
				}
				break;
			case 147:
				this.drawGround(c);
				break;
			case 148:
				this.sprites.drawFrameAlt(0, this.posX, this.posY, 0, 3, c);
				break;
			case 149:
				this.sprites.drawFrameAlt(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX, this.posY, this.tint, 33, c);
				break;
			case 151:
				this.sprites.drawFrameAlt(this.mode * this.sprites.columns + this.frame / this.frameDivisor % this.sprites.columns, this.posX, this.posY, this.tint, 3, c);
				break;
			case 152:
				// The script loops. Negative entries leave a blank tick.
				if(this.frames[this.frame % this.frames.length] >= 0) {
					this.sprites.drawFrame(this.frames[this.frame % this.frames.length], this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 153:
				this.sprites.drawFrame(this.pose, this.posX, this.posY, 0, 33, c);
				this.tiles.drawFrame(MathUtils.randomBelow(4), this.posX, this.posY - 4, 0, 33, c);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(MathUtils.randomBelow(2) == 0) {
						this.difficulty.drawFrameAlt(MathUtils.randomBelow(4) + (particle.index << 2), particle.x, particle.y, this.tint, 3, c);
					}
				}
				break;
			case 154:
				c.setColor(this.colors[this.frame % this.colors.length]);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					Particle nxt = null;
					// The last particle links back to the first, so the lines form a closed
					// outline.
					if(i < this.particles.size() - 1) {
						nxt = (Particle)this.particles.get(i + 1);
					} else {
						nxt = (Particle)this.particles.get(0);
					}

					c.drawLine(particle.x, particle.y, nxt.x, nxt.y);
				}
				break;
			case 155:
				c.setColor(this.colors[this.frame % this.colors.length]);

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrameAlt(particle.timer % 9 + this.frame % this.sprites.frameCount, particle.x, particle.y, 0, 3, c);
				}
				break;
			case 156:
				this.sprites.drawFrame(GameState.phase, this.posX, this.posY + this.anchorY, this.tint, 33, c);
				break;
			case 157:
				if(this.frame >= 10) {
					this.sprites.drawFrameAlt(3 + (this.frame - 10) / 2, this.posX, this.posY, this.tint, 33, c);
				} else {
					this.sprites.drawFrameAlt(this.frame / 2 % 3, this.posX, this.posY, this.tint, 33, c);
				}
				break;
			case 158:
				if(this.frame < 35) {
					this.tiles.drawFrame(0, this.anchorX - this.spacing * 3, this.anchorY + 12, this.tint, 33, c);
				}

				this.sprites.drawFrame(this.frame / 3 % this.sprites.frameCount, this.posX, this.posY + 5, this.tint, 33, c);
				if(this.frame < 30) {
					this.extraSprites.drawFrame(MathUtils.randomBelow(4), this.anchorX - this.spacing * 13, this.anchorY + 6 - this.frame / 8, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(MathUtils.randomBelow(2) == 0) {
						this.difficulty.drawFrameAlt(MathUtils.randomBelow(4) + (particle.index << 2), particle.x, particle.y, this.tint, 3, c);
					}
				}
				break;
			case 160:
				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(!particle.hidden) {
						this.sprites.drawFrameAlt(this.mode * this.sprites.columns + particle.index, particle.x, particle.y, particle.kind, 3, c);
					}
				}
				break;
			case 161:
				// The delay brings the switch from sprite to grid forward. The grid row given by
				// attackTimer is indexed by ticks since the switch, and at most extent entries are
				// read.
				if(this.frame < 20 - this.delay) {
					this.sprites.drawFrameAlt(this.mode * this.sprites.columns + this.pose, this.posX, this.posY, 0, 3, c);
				} else if(this.frame < 20 + this.extent - this.delay) {
					this.tiles.drawFrameAlt(this.mode * this.tiles.columns + this.grid[this.attackTimer][this.frame - (20 - this.delay)], this.posX, this.posY, 0, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					this.sprites.drawFrameAlt(this.mode * this.sprites.columns + particle.index, particle.x / 100, particle.y / 100, 0, 3, c);
				}
				break;
			case 162:
				if(this.frame > 115 && this.frame < 165) {
					this.sprites.drawFrame(this.frame / 3 % this.sprites.columns, this.posX / 100, this.posY / 100, this.tint, 3, c);
				}

				if(this.frame >= 20 && this.frame < 25) {
					if(this.tiles.getImage() != null) {
						// The revealed height grows 15 pixels per tick from 30, so tick 24 gives
						// 90, which matches the fixed height used from tick 25 on.
						c.drawRegion(this.tiles.getImage(), 0, 0, this.tiles.width, 30 + (this.frame - 20) * 15, 0, this.anchorX, this.anchorY, 33);
					}
				} else if(this.frame >= 25) {
					c.drawRegion(this.tiles.getImage(), 0, 0, this.tiles.width, 90, 0, this.anchorX, this.anchorY, 33);
				}

				this.difficulty.drawFrame(this.frame / 3 % this.difficulty.columns, this.anchorX, this.anchorY + 5, this.tint, 33, c);
				if(this.frame < 60) {
					this.extraSprites.drawFrame(0, this.posX + MathUtils.randomNonZero(2), this.posY, this.tint, 3, c);
				}
				break;
			case 163:
				this.sprites.drawFrame(this.frame / 3 % this.sprites.columns, this.anchorX, this.anchorY - 6, this.tint, 33, c);
				break;
			case 164:
				break;
			case 165:
				this.sprites.drawFrame(this.spriteIndex, this.anchor.posX, this.anchor.posY - this.anchor.size / 2, 0, 3, c);
				break;
			case 166:
				break;
			case 168:
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				}

				for(i = 0; i < this.particles.size(); ++i) {
					particle = (Particle)this.particles.get(i);
					if(particle.index < 2) {
						this.tiles.drawFrameAlt(particle.variant * this.tiles.columns + particle.timer / 2 % this.tiles.columns, particle.x, particle.y, 0, 3, c);
					} else {
						this.difficulty.drawFrameAlt(particle.variant * this.difficulty.columns + particle.timer / 2 % this.difficulty.columns, particle.x, particle.y, 0, 3, c);
					}
				}
				break;
			case 169:
				if(this.frame < 10) {
					this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				}
				break;
			case 172:
				this.sprites.drawFrameAlt(this.frame / 3, this.posX, this.posY, 0, 33, c);
				break;
			case 173:
				this.sprites.drawFrame(this.frame / 2, this.posX, this.posY, this.tint, 3, c);
				break;
			case 174:
				this.sprites.drawFrame(this.frame / 2 % this.sprites.frameCount, this.anchor.posX, this.anchor.posY, 0, 33, c);
				break;
			case 175:
				this.extraSprites.drawFrame(this.frame / 2 % this.extraSprites.frameCount, this.posX, this.posY + 73 + 10, MathUtils.randomBelow(2) << 1, 33, c);
				this.difficulty.drawFrame(0, this.posX, this.posY, MathUtils.randomBelow(2) << 1, 17, c);
				if(this.frame % 2 == 0) {
					this.tiles.drawFrame(0, this.posX, this.posY + 12, this.tint, 3, c);
				}

				this.sprites.drawFrame(3, this.posX, this.posY, this.tint, 3, c);
				break;
			case 176:
				this.sprites.drawFrame(this.frame, this.posX, this.posY, this.tint, 3, c);
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			(new StringBuffer()).append("loi End typeeff=").append(this.effectType).toString();
			ex.printStackTrace();
		}
	}

	private void drawGround(GfxContext c) {
		int i;
		Particle particle;
		switch(this.pose) {
		case 1:
			for(i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				// The tile flicker is drawn only when the tile set has an overlay.
				if(this.tiles != null && this.tiles.overlay != null) {
					this.tiles.drawFrameAlt(MathUtils.randomBelow(this.tiles.columns), particle.x, particle.y, 0, 3, c);
				}

				this.sprites.drawFrameAlt(6 + particle.index, particle.x, particle.y, 0, 3, c);
			}
			break;
		default:
			for(i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				this.sprites.drawFrameAlt(6 + particle.index, particle.x, particle.y, 0, 3, c);
			}
		}

		if(this.frame < this.totalFrames) {
			// After the per-particle cells, the main body follows the steps script for totalFrames
			// ticks. All cells are offset by 6 into the sheet.
			this.sprites.drawFrameAlt(6 + this.steps[this.frame], this.posX, this.posY, this.tint, 3, c);
		}

	}

	private void drawShadow(GfxContext c) {
		// The first 2 ticks use step 1. The closing ticks rise to 2, as in effect type 66, and the
		// pose row has 3 cells.
		int step = 0;
		if(this.frame < 2) {
			step = 1;
		} else if(this.frame > this.totalFrames - 4) {
			step = 2 - (this.totalFrames - this.frame) / 2;
		}

		this.sprites.drawFrameAlt(this.pose * 3 + step, this.posX, this.posY, this.tint, 3, c);
	}

	// Draws the effect types that follow a screen offset, shifted by (dx, dy).
	public final void drawAt(GfxContext c, int dx, int dy) {
		Particle particle;
		// Only these types take a shift. Other types are drawn through draw.
		switch(this.effectType) {
		case 95:
			for(int i = 0; i < this.particles.size(); ++i) {
				particle = (Particle)this.particles.get(i);
				c.setColor(-1767416);
				// Each particle is drawn as a 1-pixel-wide streak whose height is its kind.
				c.fillRect(particle.x + dx, particle.y + dy, 1, particle.kind);
			}
			break;
		case 100:
			this.sprites.drawFrame(this.frame / this.frameDivisor % this.sprites.frameCount, this.posX + dx, this.posY + dy, this.tint, 3, c);
			break;
		case 144:
		case 145:
			for(int i = 0; i < this.particles.size(); ++i) {
				Beam beam = (Beam)this.particles.get(i);
				if(beam == null) {
					continue;
				}

				int color = 0;
				if(i / 2 < this.colors.length) {
					color = this.colors[i / 2];
				}

				c.setColor(color);
				c.drawLine(dx + beam.x1 / 1000, dy + beam.y1 / 1000, dx + beam.x2 / 1000, dy + beam.y2 / 1000);
				if(beam.thick) {
					c.drawLine(dx + beam.x1 / 1000 + 1, dy + beam.y1 / 1000, dx + beam.x2 / 1000 + 1, dy + beam.y2 / 1000);
				}
			}
		}

	}
}
