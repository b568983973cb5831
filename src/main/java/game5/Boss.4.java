/*
 * Draws one frame of a visual effect: the type comes from typeeff, and EFFBOSS switches on it to
 * decide what goes to the Painter. Cases draw cells from spriteEff, imgEff, imgEff2 or imgEff3,
 * draw raw lines and rectangles, or walk the particles list whose elements are cast per type to
 * Particle, Bullet or LineParticle. Frame choice mostly derives from tick, max, variant and
 * TypeUpgrade, together with the pattern, grid, offsets and palette arrays. Cases 121, 140 and 167
 * also write TypeUpgrade while drawing. paintAt covers a few further types with a caller-supplied
 * shift, and paintHerd and paintSubTypeFrame hold the drawing for types 147 and 63.
 */
package game5;

/**
 * Extends Actor2, whose inherited fields such as tick, max, anchor, typeeff and the effect images
 * drive every branch below.
 */
public final class Boss extends Actor2 {
	/**
	 * Sub-style within one effect type. Cases use it to pick a row, a cell base or a branch, e.g.
	 * case 66 draws cells variant*3 to variant*3+2, so each variant owns three consecutive cells.
	 */
	private byte variant = 0;
	/**
	 * Items drawn by the particle-based cases. It is created with the object, so the loops see an
	 * empty list rather than null. Its elements must be of the class the current typeeff casts to,
	 * or the cast throws and the catch in EFFBOSS ends the frame.
	 */
	private ObjectList particles = new ObjectList();
	/**
	 * Second list, read only by type 54, where it is drawn with imgEff above the particles.
	 */
	private ObjectList sparks = new ObjectList();
	/**
	 * Per-effect offset whose meaning depends on the type: it shifts the frame index in types 13
	 * and 23, is passed as the anchor argument in type 20, and shortens the first phase of type
	 * 161.
	 */
	private int jitter = 0;
	/**
	 * Row of grid that type 161 reads during its second phase.
	 */
	private int sequenceIndex = 0;
	/**
	 * Number of ticks type 161 spends in its second phase before its own sprite stops being drawn.
	 */
	private int sequenceLength;
	/**
	 * Actor that types 69, 70, 83, 101, 130 and 131 draw relative to, using its posX, posY and
	 * height. Only 101, 130 and 131 check it for null.
	 */
	private Actor target;
	/**
	 * Read only by type 22: while true the main sprite is drawn over the particles, otherwise only
	 * the particles are.
	 */
	private boolean active = true;
	/**
	 * Per-tick table indexed by tick in several types. It holds frame or cell numbers in most of
	 * them, and colours in type 121. Types 139 and 152 skip drawing where an entry is negative.
	 */
	private int[] pattern;
	/**
	 * Two-level cell table. In type 136 row tick lists the cells layered at one point. In type 161
	 * row sequenceIndex gives the cell for each tick of the second phase.
	 */
	private int[][] grid;
	private long lastTick;
	/**
	 * Per-tick upward shift of the drawing point in type 127. Ticks past its end use the unshifted
	 * y.
	 */
	private int[] offsets;
	/**
	 * Colours for the line types and the flashing types. Lines take palette[i/2], so each pair of
	 * consecutive lines shares one colour. Lines beyond the table fall back to colour 0.
	 */
	private int[] palette;

	/**
	 * Paints the current frame of this effect without advancing tick. The caller moves the
	 * animation forward and then calls this once per frame. Most branches return after drawing.
	 * The few that break fall out of the switch and draw nothing more.
	 */
	public final void EFFBOSS(Painter g) {
		// Any runtime exception thrown inside a case, such as a failed cast, a null image or an
		// array index past its end, is caught below, so one bad effect does not stop the caller's
		// paint loop.
		try {
			switch (typeeff) {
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
					// Plain looping animation: frame = tick / COUNTEFF % frameCount. With COUNTEFF
					// 2 and 3 frames, tick 7 gives 3 % 3 = 0, so the loop restarts every 6 ticks.
					spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 3, g);
					return;
				case 2:
					if (super.tick < 4) {
						// Short flash over the first four ticks: frames 0,0,1,1, drawn 5 pixels
						// above the main image.
						spriteEff.draw(super.tick / 2, this.x, this.y - 5, 0, 3, g);
					}
					imgEff.draw(super.tick, this.x, this.y, 0, 33, g);
					return;
				case 6:
					if (variant == 3) {
						for (int i = 0; i < particles.size(); i++) {
							Particle particle = (Particle) particles.elementAt(i);
							// Variant 3 also draws its particles on row spriteRow of imgEff2, each
							// cycling by its own age. Particle and own coordinates in this type
							// are stored in hundredths and divided by 100 here.
							imgEff2.drawCell(super.spriteRow * spriteEff.columns + particle.age % spriteEff.columns, particle.x / 100, particle.y / 100, 0, 3, g);
						}
					}
					spriteEff.drawCell(super.spriteRow * spriteEff.columns + super.tick / COUNTEFF % spriteEff.columns, this.x / 100, this.y / 100, anchor, 3, g);
					if (imgEff != null) {
						// Overlays a randomly chosen imgEff frame each call, which makes it
						// flicker. It is skipped when imgEff is null.
						imgEff.draw(GameMath.randomBelow(imgEff.frameCount), this.x / 100, this.y / 100, anchor, 3, g);
						return;
					}
					break;
				case 7:
					for (int i = 0; i < particles.size(); i++) {
						Bullet bullet = (Bullet) particles.elementAt(i);
						// Each Bullet's type picks the sprite to paint, so one list can mix kinds
						// of shot.
						paintSprite(g, spriteEff, bullet.type, bullet.x, bullet.y);
					}
					return;
				case 9:
				case 45:
				case 52:
				case 58:
				case 65:
				case 68:
				case 170:
					spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 33, g);
					return;
				case 11:
					for (int i = 0; i < particles.size(); i++) {
						// Each particle carries its own sprite, and its own age drives the frame.
						Particle particle;
						(particle = (Particle) particles.elementAt(i)).sprite.draw(particle.age / COUNTEFF % particle.sprite.frameCount, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 13:
					if (imgEff != null) {
						for (int i = 0; i < particles.size(); i++) {
							Particle particle = (Particle) particles.elementAt(i);
							imgEff.draw(particle.age % imgEff.frameCount, particle.x, particle.y, anchor, 3, g);
						}
					}
					if (super.tick <= max) {
						// jitter shifts the starting frame, so several copies of this effect can
						// run out of step. The main sprite stops once tick passes max, while the
						// particles keep drawing.
						spriteEff.draw((super.tick / COUNTEFF + jitter) % spriteEff.frameCount, this.x, this.y, anchor, 3, g);
						if (imgEff2 != null) {
							imgEff2.draw(super.tick % imgEff2.frameCount, this.x, this.y, anchor, 3, g);
							return;
						}
					}
					break;
				case 14:
					if (super.tick < 4) {
						spriteEff.draw(super.tick / COUNTEFF, this.x, this.y, 0, 33, g);
						return;
					}
					break;
				case 16:
					spriteEff.drawCell(super.spriteRow * spriteEff.columns + GameMath.randomFrame(variant), this.x, this.y, anchor, 3, g);
					return;
				case 17:
					{
						int frame = super.tick;
						// The frame ramps 0,1,2, holds at 2 until max, then steps back one frame
						// every 3 ticks: tick = max+3 gives 2 - 1 = 1.
						if (super.tick >= max) {
							frame = 2 - (super.tick - max) / 3;
						} else if (frame > 2) {
							frame = 2;
						}
						spriteEff.draw(frame, this.x, this.y, 0, 3, g);
						return;
					}
				case 19:
					if (super.tick < 6) {
						spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 3, g);
					}
					if (super.tick > 1) {
						imgEff.draw((super.tick - 2 / COUNTEFF) % imgEff.frameCount, this.x, this.y, anchor, 3, g);
						return;
					}
					break;
				case 20:
					spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, jitter, 3, g);
					return;
				case 21:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						// Particles here are static cells chosen by their own frame field. The
						// imgEff burst below runs only for the first 6 ticks.
						spriteEff.draw(particle.frame, particle.x, particle.y, 0, 3, g);
					}
					if (super.tick < 6) {
						imgEff.draw(super.tick / COUNTEFF % imgEff.frameCount, this.x, this.y, anchor, 3, g);
						return;
					}
					break;
				case 22:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						imgEff.draw(particle.age / COUNTEFF % imgEff.frameCount, particle.x, particle.y, anchor, 3, g);
					}
					if (this.active) {
						// While active is false, only the particles remain, which lets the main
						// sprite vanish before the particles finish.
						spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 3, g);
						return;
					}
					break;
				case 23:
					if (super.tick < 6) {
						// The imgEff2 part is drawn at xEff and yEff for the first 6 ticks, while
						// the main sprite stays at its own position until max.
						imgEff2.draw((super.tick / COUNTEFF + jitter) % imgEff2.frameCount, xEff, yEff, anchor, 3, g);
					}
					if (super.tick <= max) {
						spriteEff.draw((super.tick / COUNTEFF + jitter) % spriteEff.frameCount, this.x, this.y, anchor, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						imgEff.draw(particle.age / COUNTEFF % imgEff.frameCount, particle.x, particle.y, anchor, 3, g);
					}
					return;
				case 25:
					spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 3, g);
					// Variants other than 1, 2 and 3 show only the main loop. Variant 2 adds the
					// particle trail drawn with imgEff2.
					if (variant != 1 && variant != 2 && variant != 3) {
						break;
					}
					if (super.tick < 4) {
						imgEff.draw(super.tick % imgEff.frameCount, xEff, this.y, anchor, 3, g);
					}
					if (variant == 2) {
						for (int i = 0; i < particles.size(); i++) {
							Particle particle = (Particle) particles.elementAt(i);
							imgEff2.draw(particle.age % imgEff2.frameCount, particle.x, particle.y, anchor, 3, g);
						}
						return;
					}
					break;
				case 26:
					if (super.tick < pattern.length) {
						// The current pattern entry is drawn, and the previous entry is drawn with
						// the fourth argument swapped between 0 and 2. The second draw lasts one
						// tick longer, so the last entry is still shown at tick == pattern.length.
						spriteEff.draw(pattern[super.tick], this.x, this.y, anchor, 33, g);
					}
					if (super.tick > 0 && super.tick < pattern.length + 1) {
						spriteEff.draw(pattern[super.tick - 1], this.x, this.y, anchor == 0 ? 2 : 0, 33, g);
						return;
					}
					break;
				case 27:
					if (super.tick <= max) {
						int frame;
						// Frames advance every 2 ticks but stop at variant, so variant sets the
						// highest frame reached: with variant 1, tick 6 draws frame 1.
						if ((frame = super.tick / 2) > variant) {
							frame = variant;
						}
						spriteEff.draw(frame, this.x, this.y, anchor, 3, g);
					}
					if (variant == 2) {
						for (int i = 0; i < particles.size(); i++) {
							Particle particle = (Particle) particles.elementAt(i);
							imgEff.draw(particle.age % imgEff.frameCount, particle.x, particle.y, anchor, 3, g);
						}
						return;
					}
					break;
				case 29:
					if (super.tick >= 0 && super.tick < 4) {
						// Ticks 0 to 3 draw frames 0,0,1,1 at xEff and yEff. Frame 0 of imgEff
						// then holds at the own position from tick 2 until max.
						spriteEff.draw(super.tick / 2, xEff, yEff, anchor, 3, g);
					}
					if (super.tick < max && super.tick > 1) {
						imgEff.draw(0, this.x, this.y, anchor, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						imgEff2.draw(particle.age % imgEff2.frameCount, particle.x, particle.y, anchor, 3, g);
					}
					return;
				case 30:
					for (int i = 0; i < particles.size(); i++) {
						LineParticle line;
						if ((line = (LineParticle) particles.elementAt(i)) != null) {
							int color = 0;
							if (i / 2 < palette.length) {
								color = palette[i / 2];
							}
							g.setColor(color);
							// line end points are kept in thousandths of a pixel
							g.drawLine(line.x1 / 1000, line.y1 / 1000, line.x2 / 1000, line.y2 / 1000);
							// A thick line is drawn a second time one pixel to the right.
							if (line.thick) {
								g.drawLine(line.x1 / 1000 + 1, line.y1 / 1000, line.x2 / 1000 + 1, line.y2 / 1000);
							}
						}
					}
					return;
				case 31:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if ((particle = (Particle) particles.elementAt(i)).mode == 1) {
							// Mode 1 particles cycle spriteEff every 2 ticks of age. Mode 0
							// particles start at their own frame and cycle imgEff. Other modes are
							// not drawn.
							spriteEff.drawCell(particle.age / 2 % spriteEff.frameCount, particle.x, particle.y, 0, 33, g);
						} else if (particle.mode == 0) {
							imgEff.drawCell((particle.frame + particle.age / 2) % imgEff.frameCount, particle.x, particle.y, 0, 3, g);
						}
					}
					return;
				case 32:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						// The frameCount check keeps the modulo below from dividing by zero when
						// the sprite has no frames.
						if (spriteEff.frameCount != 0) {
							if (particle.mode == 1) {
								// Same as type 31, but the sprite frames run backwards: age 0
								// draws the last frame, age 2 the one before.
								spriteEff.drawCell(spriteEff.frameCount - 1 - particle.age / 2 % spriteEff.frameCount, particle.x, particle.y, 0, 33, g);
							} else if (particle.mode == 0) {
								imgEff.drawCell((particle.frame + particle.age / 2) % imgEff.frameCount, particle.x, particle.y, 0, 3, g);
							}
						}
					}
					return;
				case 35:
					spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 3, g);
					return;
				case 37:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						imgEff2.draw(particle.age % imgEff2.frameCount, particle.x, particle.y, anchor, 3, g);
					}
					if (super.tick >= 0 && super.tick < 6) {
						spriteEff.draw(super.tick / 2, xEff, yEff, anchor, 3, g);
					}
					if (super.tick < max && super.tick > 1) {
						int frame;
						if ((frame = super.tick / 2) > 2) {
							frame = 2;
						}
						imgEff.draw(frame, this.x, this.y, anchor, 3, g);
						return;
					}
					break;
				case 38:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.age % spriteEff.frameCount, particle.x, particle.y, anchor, 3, g);
					}
					return;
				case 39:
					{
						int frame;
						if ((frame = super.tick) > 2) {
							// After the first two frames, each call picks frame 2 or 3 at random,
							// giving a flickering hold.
							frame = 2 + GameMath.randomBelow(2);
						}
						spriteEff.draw(frame, this.x, this.y, anchor, 3, g);
						return;
					}
				case 40:
					// imgEff frame 0 is drawn only on even ticks, so it blinks. Frame 3 of the
					// sprite is drawn every tick.
					if (super.tick % 2 == 0) {
						imgEff.draw(0, this.x, this.y + 12, anchor, 3, g);
					}
					spriteEff.draw(3, this.x, this.y, anchor, 3, g);
					if (super.tick % 2 == 0) {
						// Variants other than 1 and 2 drop a single column under the centre. Each
						// even tick it is 14 pixels further down, so tick 4 places it at y + 12 +
						// 56. On odd ticks nothing past frame 3 is drawn.
						if (variant != 1 && variant != 2) {
							imgEff2.drawCell(0, this.x, this.y + 12 + super.tick * 14, anchor, 33, g);
							return;
						}
						// Variants 1 and 2 drop two columns, 12 pixels either side. Variant 2 uses
						// cell 1 for the right-hand column instead of cell 0.
						imgEff2.drawCell(0, this.x - 12, this.y + 12 + super.tick * 14, anchor, 33, g);
						if (variant == 2) {
							imgEff2.drawCell(1, this.x + 12, this.y + 12 + super.tick * 14, anchor, 33, g);
							return;
						}
						imgEff2.drawCell(0, this.x + 12, this.y + 12 + super.tick * 14, anchor, 33, g);
						return;
					}
					break;
				case 46:
				case 159:
					// Before tick 6 the base sprite is skipped at ticks 2 and 5 (tick % 3 == 2),
					// giving a short blink.
					if (super.tick % 3 <= 1 || super.tick >= 6) {
						spriteEff.draw(0, this.x, this.y, anchor, 33, g);
					}
					// Ticks 2 to 7 map to imgEff frames 0,0,0,1,1,1.
					if (super.tick >= 2 && super.tick <= 7) {
						imgEff.draw((super.tick - 2) / 3, this.x, this.y + 5, anchor, 33, g);
						return;
					}
					break;
				case 47:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.age / COUNTEFF % spriteEff.frameCount, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 48:
				case 50:
					if (super.tick < 10) {
						spriteEff.draw(super.tick / 2, this.x, this.y, anchor, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						// Particle frame 0 or 1 selects the imgEff look, anything higher selects
						// imgEff2. Both advance one frame per 2 ticks of age.
						if ((particle = (Particle) particles.elementAt(i)).frame < 2) {
							imgEff.draw(particle.age / 2 % imgEff.frameCount, particle.x, particle.y, 0, 3, g);
						} else {
							imgEff2.draw(particle.age / 2 % imgEff.frameCount, particle.x, particle.y, 0, 3, g);
						}
					}
					return;
				case 49:
					paintSprite(g, spriteEff, TypeUpgrade, this.x, this.y);
					return;
				case 51:
					if (super.tick < max) {
						imgEff.draw(super.tick % imgEff.frameCount, this.x, this.y, anchor, 3, g);
						if (spriteEff != null) {
							spriteEff.draw(GameMath.randomBelow(spriteEff.frameCount), this.x, this.y, anchor, 3, g);
							return;
						}
					}
					break;
				case 54:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						// Variants 1, 3, 10, 11 and 12 draw every particle with fixed frame 3.
						if (variant != 1 && variant != 3 && variant != 10 && variant != 11 && variant != 12) {
							// Variants 4 to 7 animate along row TypeUpgrade. Variant 8 alternates
							// rows 2 and 3 by particle index parity. Variant 9 alternates
							// TypeUpgrade and the row after it. Any remaining variant cycles the
							// whole sprite.
							if (variant >= 4 && variant <= 7) {
								spriteEff.drawCell(TypeUpgrade * spriteEff.columns + particle.age % spriteEff.columns, particle.x, particle.y, anchor, 3, g);
							} else if (variant == 8) {
								spriteEff.drawCell((2 + i % 2) * spriteEff.columns + particle.age % spriteEff.columns, particle.x, particle.y, anchor, 3, g);
							} else if (variant == 9) {
								spriteEff.drawCell((TypeUpgrade + i % 2) * spriteEff.columns + particle.age % spriteEff.columns, particle.x, particle.y, anchor, 3, g);
							} else {
								spriteEff.draw(particle.age % spriteEff.frameCount, particle.x, particle.y, anchor, 3, g);
							}
						} else {
							spriteEff.draw(3, particle.x, particle.y, anchor, 3, g);
						}
					}
					// Sparks are drawn after the particles, so they sit on top. They are skipped
					// when imgEff is null.
					if (imgEff != null) {
						for (int i = 0; i < sparks.size(); i++) {
							Particle particle = (Particle) sparks.elementAt(i);
							imgEff.draw(particle.age / 2 % imgEff.frameCount, particle.x, particle.y, anchor, 33, g);
						}
						return;
					}
					break;
				case 56:
					// The first three ticks draw frames 0 to 2 at endX and endY. From tick 3 the
					// frame is 5 - tick at the own position, so ticks 3, 4 and 5 play frames 2, 1
					// and 0.
					if (super.tick < 3) {
						spriteEff.draw(super.tick, endX, this.endY, anchor, 33, g);
						return;
					}
					spriteEff.draw(5 - super.tick, this.x, this.y, anchor, 33, g);
					return;
				case 59:
				case 107:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.frame, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 60:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.frame, particle.x, particle.y, 0, 3, g);
					}
					if (variant == 2) {
						if (super.tick < imgEff.frameCount) {
							imgEff.draw(super.tick / COUNTEFF % imgEff.frameCount, this.x, this.y, anchor, 3, g);
							return;
						}
						break;
					}
					if (super.tick < 6) {
						imgEff.draw(super.tick / COUNTEFF % imgEff.frameCount, this.x, this.y, anchor, 3, g);
						return;
					}
					break;
				case 62:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						int frame = (particle = (Particle) particles.elementAt(i)).frame;
						// In the last four ticks before max, each particle switches to its frame
						// plus 3.
						if (super.tick > max - 4) {
							frame += 3;
						}
						spriteEff.draw(frame, particle.x, particle.y, anchor, 3, g);
					}
					return;
				case 63:
					paintSubTypeFrame(g);
					return;
				case 64:
					spriteEff.draw(super.tick / COUNTEFF, this.x, this.y, 0, 3, g);
					spriteEff.draw(super.tick / COUNTEFF, this.x, this.y, 2, 3, g);
					return;
				case 66:
					{
						int frame = 0;
						// Opens on frame 1, holds frame 0, then near the end rises with 2 - (max -
						// tick) / 2: with max 20, ticks 17, 18, 19 and 20 give 1, 1, 2, 2.
						if (super.tick < 2) {
							frame = 1;
						} else if (super.tick > max - 4) {
							frame = 2 - (max - super.tick) / 2;
						}
						spriteEff.drawCell(variant * 3 + frame, this.x, this.y, anchor, 3, g);
						return;
					}
				case 69:
				case 70:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						// Particles follow the target: x is the target's posX, and y is posY plus
						// the particle's own y, so the effect moves with the target.
						spriteEff.draw(particle.frame, target.posX, target.posY + particle.y, anchor, 33, g);
					}
					return;
				case 72:
					spriteEff.draw(GameMath.randomFrame(variant), this.x, this.y, anchor, 3, g);
					return;
				case 73:
					g.setColor(0);
					g.drawLine(this.x, this.y, endX, this.endY);
					return;
				case 74:
					g.setColor(-1);
					g.drawLine(this.x, this.y, endX, this.endY);
					return;
				case 75:
				case 78:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if ((particle = (Particle) particles.elementAt(i)).frame == 0) {
							imgEff.draw(particle.age % imgEff.frameCount, particle.x, particle.y, 0, 3, g);
						} else {
							imgEff2.draw(particle.age % imgEff2.frameCount, particle.x, particle.y, 0, 3, g);
						}
					}
					if (super.tick < max + 10) {
						spriteEff.draw(super.tick / 2 % 2, this.x, this.y, 0, 3, g);
						return;
					}
					break;
				case 76:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if ((particle = (Particle) particles.elementAt(i)).frame == 0) {
							spriteEff.draw(particle.age % spriteEff.frameCount, particle.x, particle.y, 0, 3, g);
						} else {
							imgEff.draw(particle.age % imgEff.frameCount, particle.x, particle.y, 0, 3, g);
						}
					}
					return;
				case 79:
					// In the first six ticks, odd ticks draw nothing, making the sprite blink
					// before it settles on frame TypeUpgrade.
					if (super.tick <= 6 && super.tick % 2 != 0) {
						break;
					}
					spriteEff.draw(TypeUpgrade, this.x, this.y, 0, 3, g);
					return;
				case 82:
					imgEff.draw((super.tick / COUNTEFF + 3) % imgEff.frameCount, this.x, this.y, anchor, 33, g);
					if (super.tick < 4) {
						spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 33, g);
						return;
					}
					break;
				case 83:
					if (super.tick < 6) {
						imgEff.draw(super.tick, target.posX, target.posY - target.height / 2, anchor, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.frame, target.posX, target.posY + particle.y, anchor, 33, g);
					}
					return;
				case 84:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.frame, particle.x, particle.y, particle.mode, 3, g);
					}
					return;
				case 85:
					for (int i = 0; i < particles.size(); i++) {
						LineParticle line;
						if ((line = (LineParticle) particles.elementAt(i)) != null) {
							if (line.stage < 4) {
								spriteEff.draw(line.frame % spriteEff.frameCount, line.x1 / 1000, line.y1 / 1000, 0, 3, g);
							} else if (line.stage < 8) {
								imgEff.draw(line.frame % imgEff.frameCount, line.x1 / 1000, line.y1 / 1000, 0, 3, g);
							} else {
								int color = 0;
								if (i / 2 < palette.length) {
									color = palette[i / 2];
								}
								g.setColor(color);
								g.drawLine(line.x1 / 1000, line.y1 / 1000, line.x2 / 1000, line.y2 / 1000);
								if (line.thick) {
									g.drawLine(line.x1 / 1000 + 1, line.y1 / 1000, line.x2 / 1000 + 1, line.y2 / 1000);
								}
							}
						}
					}
					return;
				case 87:
					spriteEff.draw(variant * 3 + 2, this.x / 100, this.y / 100, anchor, 3, g);
					return;
				case 88:
					// Draws the pattern[tick]-th frame-wide strip straight from the sprite image.
					// It runs only while pattern has an entry for this tick and the image exists.
					if (super.tick < pattern.length && spriteEff.getImage() != null) {
						g.drawRegion(spriteEff.getImage(), pattern[super.tick] * spriteEff.frameWidth, 0, spriteEff.frameWidth, spriteEff.frameHeight, 0, this.x, this.y, 33);
						return;
					}
					break;
				case 91:
				case 92:
					if (super.tick < pattern.length) {
						spriteEff.draw(pattern[super.tick], this.x, this.y, anchor, 3, g);
						return;
					}
					break;
				case 93:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.frame, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 96:
					for (int i = 0; i < particles.size(); i++) {
						Bullet bullet = (Bullet) particles.elementAt(i);
						spriteEff.draw(super.tick / 3 % 3, bullet.x, bullet.y, 0, 3, g);
					}
					return;
				case 97:
					if (super.tick % 2 == 1) {
						imgEff.draw(0, this.x, this.y, anchor, 33, g);
						return;
					}
					spriteEff.draw(0, this.x, this.y, anchor, 33, g);
					return;
				case 98:
					if (super.tick < 12) {
						spriteEff.drawCell(super.tick / 3, this.x, this.y, 0, 33, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						imgEff.draw(particle.age % 5, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 99:
					if (super.tick < 8) {
						imgEff.drawCell(super.tick / 2, this.x, this.y, 0, 33, g);
						spriteEff.draw(super.tick / 2, this.x, this.y, 0, 33, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						imgEff2.draw(particle.age % 5, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 101:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						if (target != null) {
							spriteEff.draw(particle.age, target.posX + particle.x, target.posY + particle.y, 0, 3, g);
						}
					}
					return;
				case 102:
					if (super.tick < 10) {
						// Three stages: ticks 0 to 9 play sprite frames every 2 ticks; ticks 10 to
						// 25 cycle imgEff frames 0 to 2; from tick 26 on, imgEff alternates frames
						// 3 and 4.
						spriteEff.draw(super.tick / 2 % spriteEff.frameCount, this.x, this.y, 0, 3, g);
						return;
					}
					if (super.tick < 26) {
						imgEff.draw(super.tick / 2 % 3, this.x, this.y, 0, 3, g);
						return;
					}
					imgEff.draw(3 + super.tick / 2 % 2, this.x, this.y, 0, 3, g);
					return;
				case 103:
					if (super.tick < pattern.length && super.tick >= 0) {
						spriteEff.draw(pattern[super.tick], this.x, this.y, anchor, 33, g);
						return;
					}
					break;
				case 104:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.age, NavigableScreen.cachedDialog.x + particle.x, particle.y, 0, 3, g);
					}
					return;
				case 105:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.frame, NavigableScreen.cachedDialog.x + particle.x, particle.y, 0, 3, g);
					}
					return;
				case 106:
					spriteEff.draw(super.tick / 2 % spriteEff.frameCount, this.x, this.y, 0, 33, g);
					return;
				case 108:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if ((particle = (Particle) particles.elementAt(i)).mode != 0) {
							imgEff.drawCell(particle.frame + (variant << 2), particle.x, particle.y, 0, 3, g);
						} else {
							spriteEff.drawCell(particle.frame + (variant << 2), particle.x, particle.y, 0, 3, g);
						}
					}
					return;
				case 109:
					spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 0, g);
					return;
				case 110:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if ((particle = (Particle) particles.elementAt(i)).group == 1) {
							imgEff.drawCell(variant * 3 + particle.frame, particle.x, particle.y, 0, 3, g);
						} else {
							spriteEff.drawCell((variant << 2) + particle.frame, particle.x, particle.y, 0, 3, g);
						}
					}
					return;
				case 111:
					// Five copies of frame 0 stacked upward one frame height apart. Each copy gets
					// a random 0 or 2 as its fourth argument, so the stack changes every call.
					for (int i = 0; i < 5; i++) {
						spriteEff.draw(0, this.x, this.y - i * spriteEff.frameHeight + 5, GameMath.randomBelow(2) << 1, 33, g);
					}
					imgEff2.draw(super.tick / 2 % imgEff2.frameCount, this.x, this.y + 9, 0, 33, g);
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						imgEff.drawCell(particle.frame, this.x + particle.x, this.y + particle.y, anchor, 33, g);
					}
					return;
				case 112:
					spriteEff.drawCell((variant << 2) + TypeUpgrade, this.x, this.y, anchor, 3, g);
					return;
				case 113:
					// Walks the list backwards, so earlier particles are drawn last and end up on
					// top. Particle coordinates here are in thousandths.
					for (int i = particles.size() - 1; i >= 0; i--) {
						Particle particle = (Particle) particles.elementAt(i);
						imgEff.drawCell(particle.frame * imgEff.columns + particle.age / 3 % imgEff.columns, particle.x / 1000, particle.y / 1000, 0, 33, g);
					}
					if (super.tick / 3 < spriteEff.frameCount) {
						spriteEff.draw(super.tick / 3, this.x, this.y, anchor, 33, g);
						return;
					}
					break;
				case 115:
					imgEff.draw(0, this.x, this.y, 0, 33, g);
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.frame, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 116:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.age % spriteEff.frameCount, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 117:
					// Only the last two ticks change the frame: max - 1 draws frame 1 and max
					// draws frame 0. Every other tick draws frame 0.
					if (super.tick > max - 2 && super.tick <= max) {
						spriteEff.draw(max - super.tick, this.x, this.y, 0, 3, g);
						return;
					}
					spriteEff.draw(0, this.x, this.y, 0, 3, g);
					return;
				case 119:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if ((particle = (Particle) particles.elementAt(i)).age < pattern.length) {
							spriteEff.drawCell(pattern[particle.age], particle.x, particle.y, 0, 3, g);
						}
					}
					return;
				case 120:
					if (super.tick < 10) {
						spriteEff.draw(super.tick / 2, this.x, this.y, anchor, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if ((particle = (Particle) particles.elementAt(i)).frame < 2) {
							imgEff.drawCell(particle.row * imgEff.columns + particle.age / 2 % imgEff.columns, particle.x, particle.y, 0, 3, g);
						} else {
							imgEff2.drawCell(particle.row * imgEff2.columns + particle.age / 2 % imgEff2.columns, particle.x, particle.y, 0, 3, g);
						}
					}
					return;
				case 121:
					// Writes TypeUpgrade as a side effect. The colour index is tick / 2 clamped to
					// the last pattern entry, so with 3 entries tick 9 still uses pattern[2].
					TypeUpgrade = super.tick / 2;
					if (TypeUpgrade >= pattern.length) {
						TypeUpgrade = pattern.length - 1;
					}
					// From tick 10 on, odd ticks draw nothing, so the full-screen fill flickers as
					// it ends.
					if (super.tick >= 10 && super.tick % 2 != 0) {
						break;
					}
					g.setColor(pattern[TypeUpgrade]);
					g.fillRect(NavigableScreen.cachedDialog.x, NavigableScreen.cachedDialog.y, GameCanvas.w, GameCanvas.h);
					return;
				case 122:
					spriteEff.drawCell(super.tick / COUNTEFF, this.x, this.y, anchor, 3, g);
					return;
				case 123:
					spriteEff.drawCell(variant * spriteEff.columns + super.tick / COUNTEFF, this.x, this.y, anchor, 3, g);
					return;
				case 124:
					// Entry value 5 draws two 30 by 21 regions, 15 pixels left and right of x, in
					// place of a single cell.
					if (pattern[super.tick] == 5) {
						if (spriteEff.getImage() != null) {
							g.drawRegion(spriteEff.getImage(), 0, 0, 30, 21, 0, this.x - 15, this.y, 3);
							g.drawRegion(spriteEff.getImage(), 19, 0, 30, 21, 0, this.x + 15, this.y, 3);
							return;
						}
						break;
					}
					spriteEff.drawCell(pattern[super.tick], this.x, this.y, 0, 3, g);
					return;
				case 125:
					{
						int drawX = this.x;
						// Ticks 0 to 2 and 11 to 13 shift x by GameMath.randomNonZero(3), shaking
						// the cell sideways.
						if (super.tick < 3 || super.tick > 10 && super.tick < 14) {
							drawX += GameMath.randomNonZero(3);
						}
						spriteEff.drawCell(pattern[super.tick], drawX, this.y, 0, 33, g);
						return;
					}
				case 126:
					// Phases 0 and 3 use the even cell variant*2. Other phases use the odd cell
					// after it.
					if (phase != 0 && phase != 3) {
						spriteEff.draw((variant << 1) + 1, this.x / 100, this.y / 100, anchor, 3, g);
					} else {
						spriteEff.draw(variant << 1, this.x / 100, this.y / 100, anchor, 3, g);
					}
					// The imgEff frame at xEff and yEff appears only when TypeUpgrade is 1.
					// Bullets of type 0 animate by their counter, and type 1 shows imgEff2 frame
					// 0.
					if (TypeUpgrade == 1) {
						imgEff.draw(TypeUpgrade / 2 % imgEff.frameCount, xEff, yEff, anchor, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Bullet bullet;
						if ((bullet = (Bullet) particles.elementAt(i)).type == 0) {
							imgEff.draw(bullet.counter / 2 % imgEff.frameCount, bullet.x, bullet.y, anchor, 3, g);
						}
						if (bullet.type == 1) {
							imgEff2.draw(0, bullet.x, bullet.y, anchor, 3, g);
						}
					}
					return;
				case 127:
					{
						int drawY = this.y;
						// Lifts the drawing point by offsets[tick] while the table lasts.
						if (super.tick < offsets.length) {
							drawY -= offsets[super.tick];
						}
						// When variant % 10 is above 3, the cell alternates between TypeUpgrade*2
						// and the next cell every 3 ticks. Otherwise it holds the first one.
						if (variant % 10 > 3) {
							spriteEff.drawCell((TypeUpgrade << 1) + super.tick / 3 % 2, this.x, drawY, 0, 3, g);
							return;
						}
						spriteEff.drawCell(TypeUpgrade << 1, this.x, drawY, 0, 3, g);
						return;
					}
				case 128:
					spriteEff.draw(variant << 1, this.x / 100, this.y / 100, anchor, 3, g);
					return;
				case 130:
					if (target != null) {
						for (int i = 0; i < particles.size(); i++) {
							Particle particle = (Particle) particles.elementAt(i);
							spriteEff.drawCell(particle.frame, target.posX + particle.x, target.posY + particle.y, 0, 33, g);
						}
						return;
					}
					break;
				case 131:
					if (target != null) {
						spriteEff.drawCell(3 + super.tick / 2 % spriteEff.columns, target.posX, target.posY + 4, 0, 33, g);
						return;
					}
					break;
				case 132:
					// Variant 1 shows a random one of the first three cells in its row. Other
					// variants count down through the row: tick 0 draws column 3, tick 3 draws
					// column 0.
					if (variant == 1) {
						spriteEff.drawCell(variant * spriteEff.columns + GameMath.randomBelow(3), this.x, this.y, 0, 3, g);
						return;
					}
					spriteEff.drawCell(variant * spriteEff.columns + (3 - super.tick), this.x, this.y, 0, 3, g);
					return;
				case 133:
					{
						int frame = 1;
						// Frame 1 from tick 2 to max - 3, frame 0 at both ends.
						if (super.tick < 2 || super.tick > max - 3) {
							frame = 0;
						}
						spriteEff.draw(frame, this.x, this.y, 0, 3, g);
						return;
					}
				case 134:
					// Same timing as type 133, plus a random one of three cells from row variant
					// of imgEff, drawn at a fixed offset from the own position.
					if (super.tick >= 2 && super.tick <= max - 3) {
						spriteEff.draw(1, this.x, this.y, 0, 3, g);
						imgEff.drawCell(variant * imgEff.columns + GameMath.randomBelow(3), this.x - 38, this.y - 40, 0, 0, g);
						return;
					}
					spriteEff.draw(0, this.x, this.y, 0, 3, g);
					return;
				case 136:
					// grid[tick] lists every cell layered at the same point on that tick, drawn in
					// list order.
					if (super.tick < grid.length) {
						for (int i = 0; i < grid[super.tick].length; i++) {
							spriteEff.drawCell(grid[super.tick][i], this.x, this.y, 0, 3, g);
						}
						return;
					}
					break;
				case 137:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(particle.age / 4 % spriteEff.frameCount, particle.x, particle.y, anchor, 33, g);
					}
					return;
				case 138:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.drawCell((particle.frame << 2) + particle.age % spriteEff.frameCount, particle.x, particle.y, anchor, 3, g);
					}
					return;
				case 139:
					if (pattern[super.tick] >= 0) {
						spriteEff.drawCell(pattern[super.tick], this.x, this.y, 0, 33, g);
						return;
					}
					break;
				case 140:
				case 167:
					{
						// Starts the walk at index 0 or 1 at random. An index past the end wraps
						// to 0: with 3 particles and offset 1 the order is 1, 2, 0, and with
						// offset 0 it is 0, 1, 2. With offset 1, particle 0 is drawn twice and the
						// last one is skipped.
						int startOffset = GameMath.randomBelow(2);
						for (int i = 0; i < particles.size(); i++) {
							int index;
							if ((index = i + startOffset) >= particles.size()) {
								index = 0;
							}
							Particle particle;
							// Frame 1 particles are drawn only for type 140. The other particles
							// are drawn for both types.
							if ((particle = (Particle) particles.elementAt(index)).frame == 1) {
								// A random cell 0 to 2 is picked per particle until the last two
								// ticks, when cell 3 is used. The choice is stored in TypeUpgrade.
								if (super.tick > max - 2) {
									TypeUpgrade = 3;
								} else {
									TypeUpgrade = GameMath.randomBelow(3);
								}
								if (typeeff == 140) {
									spriteEff.drawCell(TypeUpgrade, particle.x, particle.y, 0, 33, g);
								}
							} else {
								if (super.tick > max - 2) {
									TypeUpgrade = 3;
								} else {
									TypeUpgrade = GameMath.randomBelow(3);
								}
								int shiftX = 0;
								int shiftY = 0;
								// Type 167 moves the imgEff cell 10 pixels down and 10 pixels
								// sideways, the side taken from anchor 0 or 2.
								if (typeeff == 167) {
									if (anchor == 0) {
										shiftX = 10;
									} else if (anchor == 2) {
										shiftX = -10;
									}
									shiftY = 10;
								}
								imgEff.drawCell(TypeUpgrade, particle.x + shiftX, particle.y + shiftY, 0, 33, g);
							}
						}
						return;
					}
				case 141:
					// The 4-step cycle draws steps 2 and 3 with drawCell and steps 0 and 1 with
					// drawSimple.
					if (super.tick / COUNTEFF % 4 > 1) {
						spriteEff.drawCell(super.tick / COUNTEFF % 4, this.x, this.y, anchor, 33, g);
						return;
					}
					spriteEff.drawSimple(super.tick / COUNTEFF % 4, this.x, this.y, anchor, 33, g);
					return;
				case 142:
					if (super.tick < pattern.length && spriteEff.getImage() != null) {
						// Entry value 4 draws only the lower half of the frame strip. Any other
						// entry draws the full strip.
						if (pattern[super.tick] == 4) {
							g.drawRegion(spriteEff.getImage(), pattern[super.tick] * spriteEff.frameWidth, spriteEff.frameHeight - spriteEff.frameHeight / 2, spriteEff.frameWidth, spriteEff.frameHeight / 2, 0, this.x, this.y, 33);
							return;
						}
						g.drawRegion(spriteEff.getImage(), pattern[super.tick] * spriteEff.frameWidth, 0, spriteEff.frameWidth, spriteEff.frameHeight, 0, this.x, this.y, 33);
						return;
					}
					break;
				case 146:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.draw(3 + particle.age % 3, particle.x / 1000, particle.y / 1000, anchor, 3, g);
					}
					return;
				case 147:
					paintHerd(g);
					return;
				case 148:
					spriteEff.drawCell(0, this.x, this.y, 0, 3, g);
					return;
				case 149:
					spriteEff.drawCell(super.tick / COUNTEFF % spriteEff.frameCount, this.x, this.y, anchor, 33, g);
					return;
				case 151:
					spriteEff.drawCell(variant * spriteEff.columns + super.tick / COUNTEFF % spriteEff.columns, this.x, this.y, anchor, 3, g);
					return;
				case 152:
					// The modulo makes the pattern loop for as long as the effect lives. Negative
					// entries leave a gap on that tick.
					if (pattern[super.tick % pattern.length] >= 0) {
						spriteEff.draw(pattern[super.tick % pattern.length], this.x, this.y, anchor, 33, g);
						return;
					}
					break;
				case 153:
					spriteEff.draw(TypeUpgrade, this.x, this.y, 0, 33, g);
					imgEff.draw(GameMath.randomBelow(4), this.x, this.y - 4, 0, 33, g);
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						// Each call draws a particle with probability one half, on a random cell
						// in row particle.frame of four cells, so the sparks twinkle.
						if (GameMath.randomBelow(2) == 0) {
							imgEff2.drawCell(GameMath.randomBelow(4) + (particle.frame << 2), particle.x, particle.y, anchor, 3, g);
						}
					}
					return;
				case 154:
					// Joins the particles into a closed outline: each one connects to the next,
					// and the last connects back to the first. A single particle draws a
					// zero-length line. The colour cycles through palette once per tick.
					g.setColor(palette[super.tick % palette.length]);
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						Object none = null;
						Particle next;
						if (i < particles.size() - 1) {
							next = (Particle) particles.elementAt(i + 1);
						} else {
							next = (Particle) particles.elementAt(0);
						}
						g.drawLine(particle.x, particle.y, next.x, next.y);
					}
					return;
				case 155:
					g.setColor(palette[super.tick % palette.length]);
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.drawCell(particle.age % 9 + super.tick % spriteEff.frameCount, particle.x, particle.y, 0, 3, g);
					}
					return;
				case 156:
					spriteEff.draw(GameState.animFrame, this.x, this.y + yEff, anchor, 33, g);
					return;
				case 157:
					// The first 10 ticks loop cells 0 to 2. From tick 10 the cell climbs from 3
					// every 2 ticks, so tick 14 draws cell 5.
					if (super.tick >= 10) {
						spriteEff.drawCell(3 + (super.tick - 10) / 2, this.x, this.y, anchor, 33, g);
						return;
					}
					spriteEff.drawCell(super.tick / 2 % 3, this.x, this.y, anchor, 33, g);
					return;
				case 158:
					if (super.tick < 35) {
						imgEff.draw(0, xEff - FRAME_EFFECT_HEIGHT * 3, yEff + 12, anchor, 33, g);
					}
					spriteEff.draw(super.tick / 3 % spriteEff.frameCount, this.x, this.y + 5, anchor, 33, g);
					if (super.tick < 30) {
						imgEff3.draw(GameMath.randomBelow(4), xEff - FRAME_EFFECT_HEIGHT * 13, yEff + 6 - super.tick / 8, anchor, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						if (GameMath.randomBelow(2) == 0) {
							imgEff2.drawCell(GameMath.randomBelow(4) + (particle.frame << 2), particle.x, particle.y, anchor, 3, g);
						}
					}
					return;
				case 160:
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if (!(particle = (Particle) particles.elementAt(i)).hidden) {
							spriteEff.drawCell(variant * spriteEff.columns + particle.frame, particle.x, particle.y, particle.mode, 3, g);
						}
					}
					return;
				case 161:
					// Three phases. Before tick 20 - jitter, cell TypeUpgrade of row variant is
					// shown. For the next sequenceLength ticks, the imgEff cell comes from
					// grid[sequenceIndex], indexed by ticks since that phase began. After that,
					// only the particles, stored in hundredths, are drawn.
					if (super.tick < 20 - jitter) {
						spriteEff.drawCell(variant * spriteEff.columns + TypeUpgrade, this.x, this.y, 0, 3, g);
					} else if (super.tick < 20 + sequenceLength - jitter) {
						imgEff.drawCell(variant * imgEff.columns + grid[sequenceIndex][super.tick - (20 - jitter)], this.x, this.y, 0, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle = (Particle) particles.elementAt(i);
						spriteEff.drawCell(variant * spriteEff.columns + particle.frame, particle.x / 100, particle.y / 100, 0, 3, g);
					}
					return;
				case 162:
					// Timeline: the sprite shows on ticks 116 to 164, and the imgEff3 overlay
					// shakes by randomNonZero(2) until tick 60.
					if (super.tick > 115 && super.tick < 165) {
						spriteEff.draw(super.tick / 3 % spriteEff.columns, this.x / 100, this.y / 100, anchor, 3, g);
					}
					if (super.tick >= 20 && super.tick < 25) {
						if (imgEff.getImage() != null) {
							// From tick 20 to 24, the visible height of the imgEff region grows 15
							// pixels per tick, from 30 to 90. From tick 25 it stays at 90.
							g.drawRegion(imgEff.getImage(), 0, 0, imgEff.frameWidth, 30 + (super.tick - 20) * 15, 0, xEff, yEff, 33);
						}
					} else if (super.tick >= 25) {
						g.drawRegion(imgEff.getImage(), 0, 0, imgEff.frameWidth, 90, 0, xEff, yEff, 33);
					}
					imgEff2.draw(super.tick / 3 % imgEff2.columns, xEff, yEff + 5, anchor, 33, g);
					if (super.tick < 60) {
						imgEff3.draw(0, this.x + GameMath.randomNonZero(2), this.y, anchor, 3, g);
						return;
					}
					break;
				case 163:
					spriteEff.draw(super.tick / 3 % spriteEff.columns, xEff, yEff - 6, anchor, 33, g);
					return;
				// Types 164 and 166 draw nothing here.
				case 164:
					return;
				case 165:
					spriteEff.draw(super.fixedFrame, owner.posX, owner.posY - owner.height / 2, 0, 3, g);
					return;
				case 166:
					return;
				case 168:
					if (super.tick < 10) {
						spriteEff.draw(super.tick / 2, this.x, this.y, anchor, 3, g);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle particle;
						if ((particle = (Particle) particles.elementAt(i)).frame < 2) {
							imgEff.drawCell(particle.row * imgEff.columns + particle.age / 2 % imgEff.columns, particle.x, particle.y, 0, 3, g);
						} else {
							imgEff2.drawCell(particle.row * imgEff2.columns + particle.age / 2 % imgEff2.columns, particle.x, particle.y, 0, 3, g);
						}
					}
					return;
				case 169:
					if (super.tick < 10) {
						spriteEff.draw(super.tick / 2, this.x, this.y, anchor, 3, g);
						return;
					}
					break;
				case 172:
					spriteEff.drawCell(super.tick / 3, this.x, this.y, 0, 33, g);
					return;
				case 173:
					spriteEff.draw(super.tick / 2, this.x, this.y, anchor, 3, g);
					return;
				case 174:
					spriteEff.draw(super.tick / 2 % spriteEff.frameCount, owner.posX, owner.posY, 0, 33, g);
					return;
				case 175:
					imgEff3.draw(super.tick / 2 % imgEff3.frameCount, this.x, this.y + 73 + 10, GameMath.randomBelow(2) << 1, 33, g);
					imgEff2.draw(0, this.x, this.y, GameMath.randomBelow(2) << 1, 17, g);
					if (super.tick % 2 == 0) {
						imgEff.draw(0, this.x, this.y + 12, anchor, 3, g);
					}
					spriteEff.draw(3, this.x, this.y, anchor, 3, g);
					return;
				case 176:
					spriteEff.draw(super.tick, this.x, this.y, anchor, 3, g);
					return;
				// Types without a case draw nothing.
				default:
					return;
			}
		} catch (Exception e) {
			new StringBuffer("loi End typeeff=").append(typeeff).toString();
			// The stack trace is printed and the method returns normally, so only the rest of this
			// effect's drawing is lost for this frame.
			e.printStackTrace();
		}
	}

	/**
	 * Draws the herd for type 147: each particle uses sprite cell 6 plus its own frame. When
	 * TypeUpgrade is 1 and imgEff has a loaded image, a random imgEff column is drawn under each
	 * particle. While tick is below max, the extra cell 6 + curMapLine[tick] is drawn at the own
	 * position, so curMapLine needs at least max entries.
	 */
	private void paintHerd(Painter g) {
		if (TypeUpgrade == 1) {
			for (int i = 0; i < particles.size(); i++) {
				Particle particle = (Particle) particles.elementAt(i);
				if (imgEff != null && imgEff.image != null) {
					imgEff.drawCell(GameMath.randomBelow(imgEff.columns), particle.x, particle.y, 0, 3, g);
				}
				spriteEff.drawCell(6 + particle.frame, particle.x, particle.y, 0, 3, g);
			}
		} else {
			for (int i = 0; i < particles.size(); i++) {
				Particle particle = (Particle) particles.elementAt(i);
				spriteEff.drawCell(6 + particle.frame, particle.x, particle.y, 0, 3, g);
			}
		}
		if (super.tick < max) {
			spriteEff.drawCell(6 + curMapLine[super.tick], this.x, y, anchor, 3, g);
		}
	}

	/**
	 * Drawing for type 63. It uses the same frame timing as type 66 (frame 1 at the start, 0 in
	 * the middle, rising to 2 in the last ticks), but takes its row of three cells from
	 * TypeUpgrade instead of variant.
	 */
	private void paintSubTypeFrame(Painter g) {
		int frame = 0;
		if (super.tick < 2) {
			frame = 1;
		} else if (super.tick > max - 4) {
			frame = 2 - (max - super.tick) / 2;
		}
		spriteEff.drawCell(TypeUpgrade * 3 + frame, this.x, y, anchor, 3, g);
	}

	/**
	 * Paints the few types that need a caller-supplied shift. offsetX and offsetY are added to
	 * every coordinate. Other types draw nothing here.
	 */
	public final void paintAt(Painter g, int offsetX, int offsetY) {
		switch (typeeff) {
			case 95:
				for (int i = 0; i < particles.size(); i++) {
					Particle particle = (Particle) particles.elementAt(i);
					// Type 95 draws one-pixel-wide bars whose height is the particle's mode value.
					g.setColor(-1767416);
					g.fillRect(particle.x + offsetX, particle.y + offsetY, 1, particle.mode);
				}
				return;
			case 100:
				spriteEff.draw(super.tick / COUNTEFF % spriteEff.frameCount, this.x + offsetX, y + offsetY, anchor, 3, g);
				return;
			// Same line drawing as type 30, with thousandth-pixel end points, paired palette
			// colours and a one-pixel thick copy, moved by the given offsets.
			case 144:
			case 145:
				for (int i = 0; i < particles.size(); i++) {
					LineParticle line;
					if ((line = (LineParticle) particles.elementAt(i)) != null) {
						int color = 0;
						if (i / 2 < palette.length) {
							color = palette[i / 2];
						}
						g.setColor(color);
						g.drawLine(offsetX + line.x1 / 1000, offsetY + line.y1 / 1000, offsetX + line.x2 / 1000, offsetY + line.y2 / 1000);
						if (line.thick) {
							g.drawLine(offsetX + line.x1 / 1000 + 1, offsetY + line.y1 / 1000, offsetX + line.x2 / 1000 + 1, offsetY + line.y2 / 1000);
						}
					}
				}
				break;
			default:
				break;
		}
	}
}
