/*
 * Paints one visual effect per frame, choosing a drawing recipe by effectType and the current
 * tick. The recipes use the inherited sheets (sprites, tiles, difficulty, overlay), the position
 * fields and the private state declared below. Nearly every recipe lives in paintEffect;
 * paintOverlay and paintBody serve types 147 and 63, and paintAt draws types 95, 100, 144 and 145
 * relative to an origin the caller passes in. Many recipes walk actors and cast each element to
 * Particle, Bullet or LargeSprite depending on the type, so whatever fills that list must use the
 * class the type expects. Painting only reads state, except that cases 121, 140 and 167 overwrite
 * variant.
 */
package game4;

public final class ActorEffect extends Actor2
{
	/**
	 * Sub-mode read by many cases: it selects a sprite row (mode * stride, mode * 3, mode << 2), a
	 * branch (cases 25, 40, 54, 60), or a frame cap (case 27 stops at frame mode).
	 */
	private byte mode = 0;
	/**
	 * Per-effect elements for the list-driven cases; the element class depends on effectType, and
	 * a mismatch raises a ClassCastException that the catch at the end of paintEffect absorbs.
	 */
	private ObjectList actors = new ObjectList();
	/**
	 * Second particle list, read only by case 54 and only when tiles is non-null.
	 */
	private ObjectList extras = new ObjectList();
	/**
	 * Meaning depends on the case: a starting-frame offset in cases 13 and 23, the flags value in
	 * case 20, and in case 161 the number of ticks by which the tiles phase starts earlier.
	 */
	private int delay = 0;
	/**
	 * Row of grid that case 161 plays during its second phase.
	 */
	private int attackTimer = 0;

	/**
	 * Length in ticks of case 161's grid playback phase.
	 */
	private int frameCount;

	/**
	 * Actor that cases 69, 70, 83, 101, 130 and 131 follow through its posX and posY; only 101,
	 * 130 and 131 check it for null first.
	 */
	private Actor target;
	/**
	 * When false, case 22 still draws its particles but drops the main sprite.
	 */
	private boolean active = true;

	/**
	 * Per-tick frame list for the scripted cases (26, 88, 91, 92, 103, 119, 124, 125, 139, 142,
	 * 152); case 121 reads its entries as colors, and cases 139 and 152 skip ticks whose entry is
	 * negative.
	 */
	private int[] frameSequence;

	/**
	 * Case 136 reads grid[tick] as the frames stacked at one point on that tick; case 161 reads
	 * row attackTimer in order.
	 */
	private int[][] grid;

	private long startTime;
	/**
	 * Vertical lift per tick for case 127; once tick passes its length the sprite stays at y.
	 */
	private int[] offsets;
	/**
	 * Line colors for cases 30, 85, 144 and 145, where every two consecutive segments share an
	 * entry, and per-tick colors for cases 154 and 155.
	 */
	private int[] palette;


	/**
	 * Draws the current state of the effect for the current tick. Each case reads tick,
	 * frameDivisor, duration and its own fields, and nothing outside the case carries over. The
	 * whole switch is wrapped so that any runtime exception, such as a bad cast, a null sheet or
	 * an index past an array, stops drawing this effect for the frame instead of propagating to
	 * the caller.
	 */
	public final void paintEffect (Graphics2 g2d)
	{
		try
		{
			// The cases are not in numeric order, and default sits in the middle, so look up a
			// type by its label; any type without a label draws nothing.
			switch (effectType)
			{

			// Plain looping animation: with frameDivisor 2 and 4 frames, ticks 0-1 show frame 0,
			// ticks 2-3 show frame 1, and tick 8 wraps back to frame 0.
			case 0:
			case 1:
			case 3:
			case  4:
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
				sprites.draw(tick / frameDivisor % sprites.frames, x, y, flags, 3, g2d);
				break;
			case 148:
				sprites.drawFrameAlt(0, x, y, 0, 3, g2d);
				break;
			case 147:
				paintOverlay(g2d);
				break;
			// Same loop as the group above, but with 33 as the fifth draw argument instead of 3.
			case 9:
			case 45:
			case 52:
			case 58:
			case 65:
			case 68:
			case 170:
				sprites.draw(tick / frameDivisor % sprites.frames, x, y, flags, 33, g2d);
				break;
			// For the first four ticks this draws sprite frames 0, 0, 1, 1 five pixels above the
			// effect, and it always draws tiles frame tick over it.
			case 2:
				if (tick < 4)
					sprites.draw(tick / 2, x, y - 5, 0, 3, g2d);

				tiles.draw(tick, x, y, 0, 33, g2d);
				break;
			// A single flag test selects the particle layer in mode 3, and the main frame comes
			// from row spriteBase of width sprites.stride; all positions here are divided by 100
			// before drawing.
			case 6:
				if (mode == 3)
					for (int i = 0; i < actors.size(); ++i)
					{
						Particle part = (Particle)actors.get(i);
						difficulty.drawFrameAlt(spriteBase * sprites.stride + part.seed % sprites.stride, part.x / 100, part.y / 100, 0, 3, g2d);
					}

				sprites.drawFrameAlt(spriteBase * sprites.stride + tick / frameDivisor % sprites.stride, x / 100, y / 100, flags, 3, g2d);

				// The tiles layer shows a random frame on every paint, so it flickers instead of
				// animating.
				if (tiles != null)
					tiles.draw(game4.Math.nextInt(tiles.frames), x / 100, y / 100, flags, 3, g2d);
				break;
			// One radial pattern per bullet, with the bullet's type passed as the pattern
			// argument.
			case 7:
				for (int i = 0; i < actors.size(); ++i)
				{
					Bullet form = (Bullet)actors.get(i);
					paintRadial(g2d, sprites, form.type, form.x, form.y);
				}
				break;
			// Each particle animates from its own seed rather than from the shared tick, so
			// particles spawned at different times stay out of step.
			case 11:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					part.spriteSheet.draw(part.seed / frameDivisor % part.spriteSheet.frames, part.x, part.y, 0, 3, g2d);
				}
				break;
			// Particles are drawn first so that the main sprite and the difficulty overlay, shown
			// only while tick <= duration, land on top.
			case 13:
				if (tiles != null)
					for (int i = 0; i < actors.size(); ++i)
					{
						Particle part = (Particle)actors.get(i);
						tiles.draw(part.seed % tiles.frames, part.x, part.y, flags, 3, g2d);
					}

				if (tick <= duration)
				{
					// Adding delay shifts the starting frame: with delay 2 and 5 frames, tick 0
					// shows frame 2.
					sprites.draw((tick / frameDivisor + delay) % sprites.frames, x, y, flags, 3, g2d);

					if (difficulty != null)
					{
						difficulty.draw(tick % difficulty.frames, x, y, flags, 3, g2d);
					}
				}
				break;
			// Shown only for ticks 0-3, so the last frame drawn is tick / frameDivisor at tick 3.
			case 14:
				if (tick < 4)
					sprites.draw(tick / frameDivisor, x, y, 0, 33, g2d);
				break;
			// Shows sprites.stride frames per spriteBase row, picking the column by the absolute
			// value of mode.
			case 16:
				sprites.drawFrameAlt(spriteBase * sprites.stride + game4.Math.abs(mode), x, y, flags, 3, g2d);
				break;
			case 17:
				{
					// Ramps up, holds, then counts back down. With duration 10, ticks 0, 1 and 2
					// show frames 0, 1 and 2, ticks up to 9 hold frame 2, and from tick 10 the
					// frame is 2 - (tick - 10) / 3, giving 1 at tick 13 and 0 at tick 16.
					int localTick = tick;

					if (tick >= duration)
					{
						localTick = 2 - (tick - duration) / 3;
					}
					else
					if (localTick > 2)
					{
						localTick = 2;
					}

					sprites.draw(localTick, x, y, 0, 3, g2d);
				}
			break;
			case 19:
				if (tick < 6)
					sprites.draw(tick / frameDivisor % sprites.frames, x, y, flags, 3, g2d);

				if (tick > 1)
					tiles.draw((tick - 2 / frameDivisor) % tiles.frames, x, y, flags, 3, g2d);
				break;
			// delay is passed in the flags position here, not as a frame offset.
			case 20:
				sprites.draw(tick / frameDivisor % sprites.frames, x, y, delay, 3, g2d);
				break;
			// Particles carry a fixed frame; tiles shows a short burst at the origin for ticks
			// 0-5.
			case 21:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					sprites.draw(part.frame, part.x, part.y, 0, 3, g2d);
				}

				if (tick < 6)
					tiles.draw(tick / frameDivisor % tiles.frames, x, y, flags, 3, g2d);
				break;
			// Particles keep animating after the main sprite is turned off through active.
			case 22:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					tiles.draw(part.seed / frameDivisor % tiles.frames, part.x, part.y, flags, 3, g2d);
				}

				if (active)
					sprites.draw(tick / frameDivisor % sprites.frames, x, y, flags, 3, g2d);
				break;

			// The difficulty flash is drawn at anchorX and anchorY rather than at x and y, and
			// only for ticks 0-5.
			case 23:
				if (tick < 6)
				{
					difficulty.draw((tick / frameDivisor + delay) % difficulty.frames, anchorX, anchorY, flags, 3, g2d);

				}


				if (tick <= duration)
				{
					sprites.draw((tick / frameDivisor + delay) % sprites.frames, x, y, flags, 3, g2d);
				}

				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					tiles.draw(part.seed / frameDivisor % tiles.frames, part.x, part.y, flags, 3, g2d);
				}
				break;

			// Modes 1 to 3 add a four-tick flash at anchorX and the effect's own y; only mode 2
			// also draws the particle layer.
			case 25:
				sprites.draw(tick / frameDivisor % sprites.frames, x, y, flags, 3, g2d);

				if ((mode == 1
				||   mode == 2
				||   mode == 3))
				{
					if (tick < 4)
						tiles.draw(tick % tiles.frames, anchorX, y, flags, 3, g2d);

					if ((mode == 2))
					{
						for (int i = 0; i < actors.size(); ++i)
						{
							Particle part = (Particle)actors.get(i);
							difficulty.draw(part.seed % difficulty.frames, part.x, part.y, flags, 3, g2d);
						}
					}
				}
				break;

			// Each tick draws frameSequence[tick] and, behind it, the previous tick's frame with
			// flags swapped to 2 when flags is 0 (otherwise 0), so two consecutive frames overlap.
			// The second condition lets the trailing frame show for one tick after the sequence
			// ends.
			case 26:
				if (tick < frameSequence.length)
					sprites.draw(frameSequence[tick], x, y, flags, 33, g2d);

				if (tick > 0 && tick < frameSequence.length + 1)
					sprites.draw(frameSequence[tick - 1], x, y,
						(flags == 0 ? 2 : 0), 33, g2d);
				break;
			// The frame climbs every two ticks and then holds at mode: with mode 2, ticks 0-1 show
			// 0, ticks 2-3 show 1, and later ticks show 2.
			case 27:
				if (tick <= duration)
				{
					int i;

					if ((i = tick / 2) > mode)
						i = mode;

					sprites.draw(i, x, y, flags, 3, g2d);
				}

				if ((mode == 2))
				{
					for (int i = 0; i < actors.size(); ++i)
					{
						Particle part = (Particle)actors.get(i);
						tiles.draw(part.seed % tiles.frames, part.x, part.y, flags, 3, g2d);
					}
				}
				break;
			// The sprite burst at the anchor lasts ticks 0-3 (frames 0, 0, 1, 1), and tiles frame
			// 0 shows from tick 2 until duration.
			case 29:
				if (tick >= 0 && tick < 4)
					sprites.draw(tick / 2, anchorX, anchorY, flags, 3, g2d);

				if (tick < duration && tick > 1)
					tiles.draw(0, x, y, flags, 3, g2d);

				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					difficulty.draw(part.seed % difficulty.frames, part.x, part.y, flags, 3, g2d);
				}
				break;
			// Segments use LargeSprite coordinates divided by 1000 before drawing; null entries
			// are skipped.
			case 30:
				for (int i = 0; i < actors.size(); ++i )
				{
					LargeSprite large;

					if ((large = (LargeSprite)actors.get(i)) != null)
					{
						int color;

						color = 0;

						// Segments pair up on colors: i = 4 and i = 5 both use palette[2], and
						// segments past the end of palette use color 0.
						if (i / 2 < palette.length)
							color = palette[i / 2];

						g2d.setColor(color);
						g2d.drawLine(large.x / 1000, large.y / 1000, large.x2 / 1000, large.y2 / 1000);

						// Outlined segments draw a second line one pixel to the right.
						if ((large.outlined))
							g2d.drawLine(large.x / 1000 + 1, large.y / 1000, large.x2 / 1000 + 1, large.y2 / 1000);
					}
				}
				break;
			// layer picks the sheet: 1 draws from sprites, 0 from tiles, and any other layer value
			// draws nothing.
			case 31:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle sh = (Particle)actors.get(i);

					if (sh.layer == 1)
						sprites.drawFrameAlt(sh.seed / 2 % sprites.frames, sh.x, sh.y, 0, 33, g2d);
					else if (sh.layer == 0)
						tiles.drawFrameAlt((sh.frame + sh.seed / 2) % tiles.frames, sh.x, sh.y, 0,
							3, g2d);
				}
				break;
			case 32:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle sh = (Particle)actors.get(i);

					// An empty sprite sheet skips every particle, because the modulo below would
					// divide by zero.
					if (sprites.frames == 0)
						;
					else
					if (sh.layer == 1)
						sprites.drawFrameAlt(sprites.frames - sh.seed / 2 % sprites.frames, sh.x, sh.y, 0, 33, g2d);
					else if (sh.layer == 0)
						tiles.drawFrameAlt((sh.frame + sh.seed / 2) % tiles.frames, sh.x, sh.y, 0,
							3, g2d);
				}

				break;
			case 35:
				sprites.draw(tick / frameDivisor % sprites.frames, x, y, flags, 3, g2d);
				break;
			case 37:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					difficulty.draw(part.seed % difficulty.frames, part.x, part.y, flags, 3, g2d);
				}

				// Ticks 0-5 show sprite frames 0 to 2 at the anchor; the tiles frame climbs every
				// two ticks up to a cap of 2 and then holds.
				if (tick >= 0 && tick < 6)
					sprites.draw(tick / 2, anchorX, anchorY, flags, 3, g2d);

				if (tick < duration && tick > 1)
				{
					int i;

					if ((i = tick / 2) > 2)
						i = 2;

					tiles.draw(i, x, y, flags, 3, g2d);
				}
				break;
			case 38:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					sprites.draw(part.seed % sprites.frames, part.x, part.y, flags, 3, g2d);
				}
				break;
			// Ticks 0-2 show frames 0-2; after that the frame is 2 plus game4.Math.nextInt(2),
			// re-rolled on every paint.
			case 39:
					int localTick;

					if ((localTick = tick) > 2)
						localTick = 2 + game4.Math.nextInt(2);

					sprites.draw(localTick, x, y, flags, 3, g2d);
				break;
			// Only even ticks draw the tiles base at y + 12 and the falling items, which drop 14
			// pixels per tick (at tick 4 they are at y + 68). Mode 1 draws two frame-0 items 12
			// pixels to either side; mode 2 uses frame 1 for the right one; other modes draw one
			// item centered.
			case 40:
				if (tick % 2 == 0)
					tiles.draw(0, x, y + 12, flags, 3, g2d);

				sprites.draw(3, x, y, flags, 3, g2d);

				if (tick % 2 == 0)
				{
					if ((mode == 1
					||   mode == 2))
					{
						difficulty.drawFrameAlt(0, x - 12, y + 12 + tick * 14, flags, 33, g2d);

						if ((mode == 2))
							difficulty.drawFrameAlt(1, x + 12, y + 12 + tick * 14, flags, 33, g2d);
						else
							difficulty.drawFrameAlt(0, x + 12, y + 12 + tick * 14, flags, 33, g2d);

						// The return ends paintEffect just as break would, since nothing follows
						// the switch.
						return;
					}

					difficulty.drawFrameAlt(0, x, y + 12 + tick * 14, flags, 33, g2d);
				}
				break;
			// The sprite blinks (ticks 0, 1, 3, 4 and every tick from 6 on), while the tiles frame
			// is (tick - 2) / 3, giving 0 for ticks 2-4 and 1 for ticks 5-7.
			case 46:
			case 159:
				if (tick % 3 <= 1 || tick >= 6)
					sprites.draw(0, x, y, flags, 33, g2d);
				if ((tick >= 2
				&&   tick <= 7))
					tiles.draw((tick - 2) / 3, x, y + 5, flags, 33, g2d);
				break;

			case 47:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle p = (Particle)actors.get(i);
					sprites.draw(p.seed / frameDivisor % sprites.frames, p.x, p.y, 0, 3, g2d);
				}
				break;

			// Particles with frame below 2 come from tiles and the rest from difficulty.
			case 48:
			case 50:
				if (tick < 10)
					sprites.draw(tick / 2, x, y, flags, 3, g2d);

				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);

					if (part.frame < 2)
						tiles.draw(part.seed / 2 % tiles.frames, part.x, part.y, 0, 3, g2d);
					else
						difficulty.draw(part.seed / 2 % tiles.frames, part.x, part.y, 0, 3, g2d);
				}
				break;
			case 49:
				paintRadial(g2d, sprites, variant, x, y);
				break;

			// tiles loops by tick until duration; a random sprites frame is layered on top
			// whenever sprites is present.
			case 51:
				if (tick < duration)
				{
					tiles.draw(tick % tiles.frames, x, y, flags, 3, g2d);

					if (sprites != null)
					{
						sprites.draw(game4.Math.nextInt(sprites.frames), x, y, flags, 3, g2d);
					}
				}
				break;

			// Mode selects how particles choose frames: modes 1, 3, 10, 11 and 12 use fixed frame
			// 3; modes 4-7 use row variant; mode 8 alternates rows 2 and 3 by particle index; mode
			// 9 alternates rows variant and variant + 1; any other mode uses seed modulo frames.
			case 54:

				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);

					if ((mode == 1
					||   mode == 3
					|| mode == 10
					||   mode == 11
					|| mode == 12))
						sprites.draw(3, part.x, part.y, flags, 3, g2d);
						else
					if (((mode >= 4
					&&   mode <= 7)))
						sprites.drawFrameAlt(variant * sprites.stride + part.seed % sprites.stride, part.x, part.y, flags, 3, g2d);
					else
					if ((mode == 8))
						sprites.drawFrameAlt((2 + i % 2) * sprites.stride + part.seed % sprites.stride, part.x, part.y, flags, 3, g2d);
					else
					if ((mode == 9))
						sprites.drawFrameAlt((variant + i % 2) * sprites.stride + part.seed % sprites.stride, part.x, part.y, flags, 3, g2d);
					else sprites.draw(part.seed % sprites.frames, part.x, part.y, flags, 3, g2d);
				}

				// extras is drawn after actors, so it is layered above it.
				if (tiles != null)
					for (int i = 0; i < extras.size(); ++i)
					{
						Particle part = (Particle)extras.get(i);
						tiles.draw(part.seed / 2 % tiles.frames, part.x, part.y, flags, 33, g2d);
					}
				break;
			// Ticks 0-2 draw frames 0-2 at clipWidth, clipHeight; from tick 3 the frame counts
			// down as 5 - tick at x, y (tick 3 gives 2, tick 5 gives 0).
			case 56:
				if (tick < 3)
					sprites.draw(tick, clipWidth, clipHeight, flags, 33, g2d);
				else
					sprites.draw(5 - tick, x, y, flags, 33, g2d);
				break;
			case 59:
			case 107:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					sprites.draw(part.frame, part.x, part.y, 0, 3, g2d);
				}
				break;
			// Every particle is drawn, and then the tiles burst.
			case 60:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					sprites.draw(part.frame, part.x, part.y, 0, 3, g2d);
				}

				// In mode 2 the burst plays through every tiles frame; otherwise it is cut off
				// after tick 5.
				if ((mode == 2))
				{
					if (tick < tiles.frames)
					{
						tiles.draw(tick / frameDivisor % tiles.frames, x, y, flags, 3, g2d);
					}
				}

				else
				if (tick < 6)
				{
					tiles.draw(tick / frameDivisor % tiles.frames, x, y, flags, 3, g2d);
				}
				break;

			// Each particle keeps its own frame.
			case 62:
				for (int i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);

					int frame = part.frame;

					// In the last few ticks each frame shifts by 3: with duration 20 this covers
					// ticks 17 to 20.
					if (tick > duration - 4)
						frame += 3;

					sprites.draw(frame, part.x, part.y, flags, 3, g2d);
				}
				break;

			case 63:
				paintBody(g2d);
				break;

			// Draws the same frame twice, with flags 0 and then 2, so the two copies overlap at
			// one position.
			case 64:
				sprites.draw(tick / frameDivisor, x, y, 0, 3, g2d);

				sprites.draw(tick / frameDivisor, x, y, 2, 3, g2d);
				break;

			// Frame 1 shows for the first two ticks, frame 0 in the middle, and then the frame
			// rises at the end. With duration 20, ticks 17-18 give 2 - 1 = 1 and ticks 19-20 give
			// 2. The result indexes row mode of three frames.
			case 66:
				int i;

				if (tick < 2)
					i = 1;
				else
					if (tick > duration - 4)
						i = 2 - (duration - tick) / 2;
					else
						i = 0;

				sprites.drawFrameAlt(mode * 3 + i, x, y, flags, 3, g2d);
				break;

			// Particles are placed at target.posX and at target.posY plus their own y, so they
			// track the target wherever it moves.
			case 69:
			case 70:
				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);


					sprites.draw(part.frame, target.posX, target.posY + part.y, flags, 33, g2d);
				}
				break;

			// The frame is the absolute value of mode.
			case 72:
				sprites.draw(game4.Math.abs(mode), x, y, flags, 3, g2d);

				break;
			case 74:
				g2d.setColor(-1);
				g2d.drawLine(x, y, (clipWidth), (clipHeight));
				break;
			// Cases 73 and 74 draw the same line from (x, y) to (clipWidth, clipHeight) and differ
			// only in the color value, 0 or -1.
			case 73:
				g2d.setColor(0);
				g2d.drawLine(x, y, (clipWidth), (clipHeight));
				break;
			// Each particle's frame value picks tiles (0) or difficulty (any other value); the
			// main sprite alternates frames 0 and 1 every two ticks until ten ticks past duration.
			case 75:
			case 78:
				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);

					if (part.frame == 0)
						tiles.draw(part.seed % tiles.frames, part.x, part.y, 0, 3, g2d);
					else
						difficulty.draw(part.seed % difficulty.frames, part.x, part.y, 0, 3, g2d);
				}

				if (tick < duration + 10)
					sprites.draw(tick / 2 % 2, x, y, 0, 3, g2d);
				break;

			case 76:
				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);

					if (part.frame == 0)
						sprites.draw(part.seed % sprites.frames, part.x, part.y, 0, 3, g2d);
					else
						tiles.draw(part.seed % tiles.frames, part.x, part.y, 0, 3, g2d);
				}
				break;
			// Blinks on even ticks up to tick 6 and then stays visible, always showing frame
			// variant.
			case 79:
				if (tick > 6 || tick % 2 == 0)
					sprites.draw(variant, x, y, 0, 3, g2d);
				break;
			// tiles starts three frames into its loop, and the sprite overlay covers only ticks
			// 0-3.
			case 82:
				tiles.draw((tick / frameDivisor + 3) % tiles.frames, x, y, flags, 33, g2d);

				if (tick < 4)
					sprites.draw(tick / frameDivisor % sprites.frames, x, y, flags, 33, g2d);
				break;

			// The burst sits at half the target's height above posY, while the particles follow
			// the target the same way as in cases 69 and 70.
			case 83:
				if (tick < 6)
					tiles.draw(tick, target.posX, target.posY - target.height / 2, flags, 3, g2d);

				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);

					sprites.draw(part.frame, target.posX, target.posY + part.y, flags, 33, g2d);
				}
				break;
			case 84:
				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					// Each particle's layer value is passed as the flags argument.
					sprites.draw(part.frame, part.x, part.y, part.layer, 3, g2d);
				}
				break;
			// stage picks how an element is drawn: below 4 as a sprites frame, 4 to 7 as a tiles
			// frame, and 8 or more as a palette line, with colors paired as in case 30.
			case 85:
				for (i = 0; i < actors.size(); ++i )
				{
					LargeSprite effect = (LargeSprite)actors.get(i);

					if (effect != null)
					{
						if (effect.stage < 4)
							sprites.draw(effect.frame % sprites.frames, effect.x / 1000, effect.y / 1000, 0, 3, g2d);
						else
						if (effect.stage < 8)
							tiles.draw(effect.frame % tiles.frames, effect.x / 1000, effect.y / 1000, 0, 3, g2d);
						else
						{
							int color = 0;
							if (i / 2 < palette.length)
								color = palette[i / 2];

							g2d.setColor(color);
							g2d.drawLine(effect.x / 1000, effect.y / 1000, effect.x2 / 1000, effect.y2 / 1000);
							if ((effect.outlined))
								g2d.drawLine(effect.x / 1000 + 1, effect.y / 1000, effect.x2 / 1000 + 1, effect.y2 / 1000);
						}
					}
				}
				break;
			// The frame is the last of row mode in rows of three, and the position is divided by
			// 100.
			case 87:
				sprites.draw(mode * 3 + 2, x / 100, y / 100, flags, 3, g2d);
				break;
			// Copies column frameSequence[tick] of the first row of the sheet straight from the
			// image, skipping the sheet's own draw.
			case 88:
				if (tick < frameSequence.length && sprites.getImage() != null)
				{
					g2d.drawRegion(sprites.getImage(),
						frameSequence[tick] * (sprites.cellWidth), 0,
						sprites.cellWidth, sprites.cellHeight, 0, x, y, 33);
				}
				break;
			// Draws nothing once tick reaches the length of frameSequence.
			case 91:
			case 92:
				if (tick < frameSequence.length)
					sprites.draw(frameSequence[tick], x, y, flags, 3, g2d);
				break;
			case 93:
				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					sprites.draw(part.frame, part.x, part.y, 0, 3, g2d);
				}
				break;

			// Every bullet shows the same frame, which cycles through 0-2 every three ticks.
			case 96:
				for (i = 0; i < actors.size(); ++i)
				{
					Bullet part = (Bullet)actors.get(i);
					sprites.draw(tick / 3 % 3, part.x, part.y, 0, 3, g2d);
				}
				break;
			// Odd ticks show tiles and even ticks show sprites, so the two alternate every frame.
			case 97:
				if (tick % 2 == 1)
					tiles.draw(0, x, y, flags, 33, g2d);
				else sprites.draw(0, x, y, flags, 33, g2d);
				break;
			// Ticks 0-11 show frames 0-3, three ticks each; particles use seed modulo 5,
			// independent of the sheet's frame count.
			case 98:
				if (tick < 12)
					sprites.drawFrameAlt(tick / 3, x, y, 0, 33, g2d);

				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					tiles.draw(part.seed % 5, part.x, part.y, 0, 3, g2d);
				}
				break;
			case 99:
				if (tick < 8)
				{
					tiles.drawFrameAlt(tick / 2, x, y, 0, 33, g2d);
					sprites.draw(tick / 2, x, y, 0, 33, g2d);
				}

				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					difficulty.draw(part.seed % 5, part.x, part.y, 0, 3, g2d);
				}
				break;

			case 101:
				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					if (target != null)
						sprites.draw(part.seed, target.posX + part.x, target.posY + part.y, 0, 3, g2d);
				}
				break;

			// Ticks 0-9 show sprite frames 0-4; ticks 10-25 cycle tiles frames 0-2; after that the
			// frame alternates between 3 and 4.
			case 102:
				if (tick < 10)
					sprites.draw(tick / 2 % sprites.frames, x, y, 0, 3, g2d);
				else if (tick < 26)
					tiles.draw(tick / 2 % 3, x, y, 0, 3, g2d);
				else
					tiles.draw(3 + tick / 2 % 2, x, y, 0, 3, g2d);
				break;

			// The tick >= 0 guard also allows for a negative tick, for example to delay the start.
			case 103:
				if (tick < frameSequence.length && tick >= 0)
					sprites.draw(frameSequence[tick], x, y, flags, 33, g2d);
				break;

			// Particle x is added to screen2.view.width; seed is used as the frame number
			// directly.
			case 104:
				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					sprites.draw(part.seed, screen2.view.width + part.x, part.y, 0, 3, g2d);
				}

				break;
			case 105:
				for (i = 0; i < actors.size(); ++i)
				{
					Particle part = (Particle)actors.get(i);
					sprites.draw(part.frame, screen2.view.width + part.x, part.y, 0, 3, g2d);
				}

				break;
				case 106:
					sprites.draw(tick / 2 % sprites.frames, x, y, 0, 33, g2d);
					break;
				case 108:
					for (i = 0; i < actors.size(); ++i)
					{
						Particle part = (Particle)actors.get(i);

						// A nonzero layer selects tiles; the frame comes from row mode of four
						// frames.
						if (part.layer != 0)
							tiles.drawFrameAlt(part.frame + (mode << 2), part.x, part.y, 0, 3, g2d);
						else sprites.drawFrameAlt(part.frame + (mode << 2), part.x, part.y, 0, 3, g2d);
					}
					break;
					case 109:
						sprites.draw(tick / frameDivisor % sprites.frames, x, y, flags, 0, g2d);
						break;
						// style 1 selects tiles with rows of three, while other particles use
						// sprites with rows of four, both at row mode.
						case 110:
							for (i = 0; i < actors.size(); ++i)
							{
								Particle part = (Particle)actors.get(i);

								if (part.style == 1)
									tiles.drawFrameAlt(mode * 3 + part.frame, part.x, part.y, 0, 3, g2d);
								else sprites.drawFrameAlt((mode << 2) + part.frame, part.x, part.y, 0, 3, g2d);
							}
							break;


							case 111:
								// Stacks five frame-0 copies upward, one cellHeight apart, each
								// with flags from game4.Math.nextInt(2) shifted left one bit,
								// re-rolled on every paint.
								for (i = 0; i < 5; ++i)
									sprites.draw(0, x, y - i * sprites.cellHeight + 5, game4.Math.nextInt
										(2) << 1, 33, g2d);

								difficulty.draw(tick / 2 % difficulty.frames, x, y + 9, 0, 33, g2d);

								for (i = 0; i < actors.size(); ++i)
								{
									Particle effect = (Particle)actors.get(i);

									tiles.drawFrameAlt(effect.frame, x + effect.x, y + effect.y, flags, 33, g2d);
								}

								break;

								case 112:
									sprites.drawFrameAlt((mode << 2) + variant, x, y, flags, 3, g2d);
									break;
									case 113:
										// Walks the list backwards, so earlier particles are drawn
										// over later ones; positions are divided by 1000.
										for (i = actors.size() - 1; i >= 0; --i)
										{
											Particle shard = (Particle)actors.get(i);
											tiles.drawFrameAlt(shard.frame * tiles.stride + shard.seed / 3 % tiles.stride, shard.x / 1000, shard.y / 1000, 0, 33, g2d);
										}

										if (tick / 3 < sprites.frames)
											sprites.draw(tick / 3, x, y, flags, 33, g2d);
										break;

											case 115:
												tiles.draw(0, x, y, 0, 33, g2d);

												for (i = 0; i < actors.size(); ++i)
												{
													Particle part = (Particle)actors.get(i);

													sprites.draw(part.frame, part.x, part.y, 0, 3, g2d);
												}
												break;

												case 116:
													for (i = 0; i < actors.size(); ++i)
													{
														Particle part = (Particle)actors.get(i);

														sprites.draw(part.seed % sprites.frames, part.x, part.y, 0, 3, g2d);
													}

													break;


													// Frame 0, except on the last two ticks, which show
													// duration - tick: frame 1 at duration - 1 and frame
													// 0 at duration.
													case 117:
														if (tick > duration - 2 && tick <= duration)
															sprites.draw(duration - tick, x, y, 0, 3, g2d);
														else sprites.draw(0, x, y, 0, 3, g2d);
														break;

															// seed indexes frameSequence; particles whose seed
															// is past its end are skipped.
															case 119:
																for (i = 0; i < actors.size(); ++i)
																{
																	Particle part = (Particle)actors.get(i);

																	if (part.seed < frameSequence.length)
																		sprites.drawFrameAlt(frameSequence[part.seed], part.x, part.y, 0, 3, g2d);
																}
																break;

																// Particles pick a sheet by frame as in case 48, and
																// a row by row of width stride.
																case 120:
																	if (tick < 10)
																		sprites.draw(tick / 2, x, y, flags, 3, g2d);

																	for (i = 0; i < actors.size(); ++i)
																	{
																		Particle part = (Particle)actors.get(i);

																		if (part.frame < 2)
																			tiles.drawFrameAlt(part.row * tiles.stride + part.seed / 2 % tiles.stride, part.x, part.y, 0, 3, g2d);
																		else difficulty.drawFrameAlt(part.row * difficulty.stride + part.seed / 2 % difficulty.stride, part.x, part.y, 0, 3, g2d);
																	}

																	break;

																	case 121:

																		// Overwrites variant with the color step: tick / 2,
																		// capped at the last entry of frameSequence. The
																		// fill shows every tick before tick 10 and then only
																		// on even ticks, so it flashes as it ends.
																		variant = tick / 2;

																		if (variant >= frameSequence.length)
																			variant = frameSequence.length - 1;

																		if (tick < 10 || tick % 2 == 0)
																		{
																			g2d.setColor(frameSequence[variant]);
																			g2d.fillRect(screen2.view.width, screen2.view.height, screen.width, screen.height);
																		}
																		break;

																		case 122:
																			sprites.drawFrameAlt(tick / frameDivisor, x, y, flags, 3, g2d);
																			break;
																			// Unlike case 151, the column is not wrapped at
																			// stride.
																			case 123:
																				sprites.drawFrameAlt(mode * sprites.stride + (tick / frameDivisor), x, y, flags, 3, g2d);
																				break;
																				case 124:
																					// An entry of 5 is replaced by two 30-by-21 regions
																					// cut from the image at source x 0 and 19, drawn 15
																					// pixels to the left and right of x.
																					if (frameSequence[tick] == 5)
																					{
																						if (sprites.getImage() != null)
																						{
																							g2d.drawRegion(sprites.getImage(),
																								0, 0,
																								30, 21, 0, x - 15, y, 3);

																							g2d.drawRegion(sprites.getImage(),
																								19, 0,
																								30, 21, 0, x + 15, y, 3);
																						}
																					}
																					else sprites.drawFrameAlt(frameSequence[tick], x, y, 0, 3, g2d);
																					break;

																					// During ticks 0-2 and 11-13 the frame is nudged
																					// horizontally by game4.Math.nonZero(3).
																					case 125:
																						int dx = x;
																						if (tick < 3 || (tick > 10 && tick < 14))
																							dx += game4.Math.nonZero(3);

																						sprites.drawFrameAlt(frameSequence[tick], dx, y, 0, 33, g2d);
																						break;
																						case 126:
																							// facing 0 or 3 picks the even frame 2 * mode, and
																							// any other facing picks the odd frame after it.
																							if (facing != 0 && facing != 3)
																								sprites.draw((mode << 1) + 1, x / 100, y / 100, flags, 3, g2d);
																							else
																								sprites.draw(mode << 1, x / 100, y / 100, flags, 3, g2d);

																							if (variant == 1)
																								tiles.draw(variant / 2 % tiles.frames, anchorX, anchorY, flags, 3, g2d);

																							// Bullet type 0 animates on tiles and type 1 draws
																							// difficulty frame 0; other types are not drawn.
																							for (i = 0; i < actors.size(); ++i)
																							{
																								Bullet part;
																								if ((part = (Bullet)actors.get(i)).type == 0)
																									tiles.draw(part.frame / 2 % tiles.frames, part.x, part.y, flags, 3, g2d);

																								if (part.type == 1)
																									difficulty.draw(0, part.x, part.y, flags, 3, g2d);
																							}
																							break;
					case 127:
						int baseY = y;

						if (tick < offsets.length)
							baseY -= offsets[tick];

						// When mode % 10 is above 3, the frame alternates between variant * 2 and
						// the one after it every three ticks; otherwise it holds variant * 2.
						if (mode % 10 > 3)
							sprites.drawFrameAlt((variant << 1) + tick / 3 % 2, x, baseY, 0, 3, g2d);
						else
							sprites.drawFrameAlt(variant << 1, x, baseY, 0, 3, g2d);
						break;

					case 128:
						sprites.draw(mode << 1, x / 100, y / 100, flags, 3, g2d);
						break;

					// Particle positions are offsets from the target; nothing is drawn when target
					// is null.
					case 130:
						if (target != null)
						{
							for (i = 0; i < actors.size(); ++i)
							{
								Particle part = (Particle)actors.get(i);
								sprites.drawFrameAlt(part.frame, target.posX + part.x, target.posY + part.y, 0, 33, g2d);
							}
						}
						break;

					case 131:
						if (target != null)
							sprites.drawFrameAlt(3 + tick / 2 % sprites.stride, target.posX, target.posY + 4, 0, 33, g2d);
						break;

					// Mode 1 flickers among the first three frames of its row; other modes count
					// down from column 3 as tick rises (tick 0 gives 3, tick 3 gives 0).
					case 132:
						if (mode == 1)
							sprites.drawFrameAlt(mode * sprites.stride + game4.Math.nextInt(3), x, y, 0, 3, g2d);
						else
							sprites.drawFrameAlt(mode * sprites.stride + (3 - tick), x, y, 0, 3, g2d);
						break;

					// Frame 0 opens and closes the effect: with duration 10, ticks 0-1 and 8-10
					// show frame 0, and the others show frame 1.
					case 133:
						i = 1;

						if (tick < 2 || tick > duration - 3)
							i = 0;

						sprites.draw(i, x, y, 0, 3, g2d);
						break;

					// Same timing as case 133, but middle ticks add a random tiles frame from row
					// mode at (x - 38, y - 40).
					case 134:
						if (tick < 2 || tick > duration - 3)
							sprites.draw(0, x, y, 0, 3, g2d);
						else
						{
							sprites.draw(1, x, y, 0, 3, g2d);
							tiles.drawFrameAlt(mode * tiles.stride + game4.Math.nextInt(3), x - 38, y - 40, 0, 0, g2d);
						}
						break;
					// Draws nothing once tick passes the last row of grid.
					case 136:
						if (tick < grid.length)
							for (i = 0; i < grid[tick].length; ++i)
								sprites.drawFrameAlt(grid[tick][i], x, y, 0, 3, g2d);

						break;

					case 137:
						for (i = 0; i < actors.size(); ++i)
						{
							Particle part = (Particle)actors.get(i);

							sprites.draw(part.seed / 4 % sprites.frames, part.x, part.y, flags, 33, g2d);
						}
						break;

					// (frame << 2) picks a row of four, and seed modulo frames is added to it.
					case 138:
						for (i = 0; i < actors.size(); ++i)
						{
							Particle part = (Particle)actors.get(i);

							sprites.drawFrameAlt((part.frame << 2) + part.seed % sprites.frames, part.x,
								part.y, flags, 3, g2d);

						}
						break;

					// A negative entry means nothing is drawn on that tick.
					case 139:
						if (frameSequence[tick] < 0)
							break;

						sprites.drawFrameAlt(frameSequence[tick], x, y, 0, 33, g2d);

						break;

					case 140:
					case 167:
						{
							// start from a random particle so the drawing order changes every frame
							int start = game4.Math.nextInt(2);

							// With start 1 the order is rotated by one: indices 1 to size - 1 come
							// first, and the last pass wraps to 0, so each particle is still drawn
							// once.
							for (i = 0; i < actors.size(); ++i)
							{
								int index;

								if ((index = i + start) >= actors.size())
									index = 0;

								Particle part = (Particle)actors.get(index);

								if (part.frame == 1)
								{
									// Overwrites variant for each particle: random among
									// game4.Math.nextInt(3) while running, pinned to 3 in the last
									// two ticks.
									if (tick > duration - 2)
										variant = 3;
									else
										variant = game4.Math.nextInt(3);

									if (effectType == 140)
										sprites.drawFrameAlt(variant, part.x, part.y, 0, 33, g2d);
								}
								else
								{
									if (tick > duration - 2)
										variant = 3;
									else
										variant = game4.Math.nextInt(3);

									int offsetX = 0;
									int offsetY = 0;

									// Type 167 draws no frame-1 particles and shifts the others 10
									// pixels down and 10 pixels sideways, right when flags is 0
									// and left when flags is 2.
									if (effectType == 167)
									{
										if (flags == 0)
											offsetX = 10;
										else if (flags == 2)
											offsetX = -10;

										offsetY = 10;
									}

									tiles.drawFrameAlt(variant, part.x + offsetX, part.y + offsetY, 0, 33, g2d);
								}
							}
						}
						break;

					// The cycle has four steps: steps 2-3 use drawFrameAlt and steps 0-1 use
					// drawFrameVariant.
					case 141:
						if (tick / frameDivisor % 4 > 1)
							sprites.drawFrameAlt(tick / frameDivisor % 4, x, y, flags, 33, g2d);
						else
							sprites.drawFrameVariant(tick / frameDivisor % 4, x, y, flags, 33, g2d);
						break;

					// For frame 4 only the bottom half of the cell is copied: with cellHeight 21
					// the source y is 21 - 10 = 11 and the copied height is 10.
					case 142:
						if (tick < frameSequence.length && sprites.getImage() != null)
						{
							if (frameSequence[tick] == 4)
								g2d.drawRegion(sprites.getImage(),
									frameSequence[tick] * sprites.cellWidth, sprites.cellHeight - sprites.cellHeight / 2,
									sprites.cellWidth, sprites.cellHeight / 2, 0, x, y, 33);
							else
								g2d.drawRegion(sprites.getImage(),
									frameSequence[tick] * sprites.cellWidth, 0,
									sprites.cellWidth, sprites.cellHeight, 0, x, y, 33);
						}
						break;

					case 146:
						for (i = 0; i < actors.size(); ++i)
						{
							Particle part = (Particle)actors.get(i);
							sprites.draw(3 + part.seed % 3, part.x / 1000, part.y / 1000, flags, 3, g2d);
						}
						break;

					case 149:
						sprites.drawFrameAlt(tick / frameDivisor % sprites.frames, x, y, flags, 33, g2d);
						break;
						// Any type without a label ends up here and draws nothing.
						default:
							return;

							case 151:
								// The column wraps at stride, so row mode loops.
								sprites.drawFrameAlt(mode * sprites.stride + (tick / frameDivisor) % sprites.stride, x, y, flags, 3, g2d);
								break;

								case 152:
									// Loops frameSequence by tick modulo its length, and negative
									// entries skip that tick.
									if (frameSequence[tick % frameSequence.length] < 0)
										break;
									sprites.draw(frameSequence[tick % frameSequence.length], x, y, flags, 33, g2d);
									break;

								case 153:
									sprites.draw(variant, x, y, 0, 33, g2d);
									tiles.draw(game4.Math.nextInt(4), x, y - 4, 0, 33, g2d);

									for (i = 0; i < actors.size(); ++i)
									{
										Particle part = (Particle)actors.get(i);

										// Each particle is drawn only when game4.Math.nextInt(2)
										// returns 0, and with a random column from row part.frame
										// of four.
										if (game4.Math.nextInt(2) == 0)
											difficulty.drawFrameAlt(game4.Math.nextInt(4) + (part.frame << 2), part.x, part.y, flags, 3, g2d);
									}
									break;

								// Links particles into a closed outline: each joins the next, and
								// the last joins the first. A single particle draws a zero-length
								// line, and an empty list draws nothing.
								case 154:
									g2d.setColor(palette[tick % palette.length]);
									Particle part;

									for (i = 0; i < actors.size(); ++i)
									{
										part = (Particle)actors.get(i);
										Particle next = null;

										if (i < actors.size() - 1)
											next = (Particle)actors.get(i + 1);
										else next = (Particle)actors.get(0);

										g2d.drawLine(part.x, part.y, next.x, next.y);
									}
									break;

								case 155:
									g2d.setColor(palette[tick % palette.length]);

									for (i = 0; i < actors.size(); ++i)
									{
										part = (Particle)actors.get(i);
										sprites.drawFrameAlt((tick % sprites.frames) + part.seed % 9, part.x, part.y, 0, 3, g2d);
									}
									break;

								case 156:
									sprites.draw(Globals.stateValue, x, y + anchorY, flags, 33, g2d);
									break;

								// Ticks 0-9 loop frames 0-2; from tick 10 the frame is 3 + (tick -
								// 10) / 2 and no longer loops.
								case 157:
									if (tick >= 10)
										sprites.drawFrameAlt(3 + (tick - 10) / 2, x, y, flags, 33, g2d);
									else
										sprites.drawFrameAlt(tick / 2 % 3, x, y, flags, 33, g2d);

									break;

								// The tiles and overlay pieces are offset left of the anchor by
								// spread * 3 and spread * 13; the overlay rises one pixel every
								// eight ticks and stops after tick 29.
								case 158:
									if (tick < 35)
										tiles.draw(0, anchorX - spread * 3, anchorY + 12, flags, 33, g2d);

									sprites.draw(tick / 3 % sprites.frames, x, y + 5, flags, 33, g2d);

									if (tick < 30)
										overlay.draw(game4.Math.nextInt(4), anchorX - spread * 13, anchorY + 6 - tick / 8, flags, 3, g2d);

									for (i = 0; i < actors.size(); ++i)
									{
										part = (Particle)actors.get(i);

										if (game4.Math.nextInt(2) == 0)
											difficulty.drawFrameAlt(game4.Math.nextInt(4) + (part.frame << 2), part.x, part.y, flags, 3, g2d);
									}
									break;

								// Hidden particles are skipped; layer is passed as flags, and the
								// frame comes from row mode.
								case 160:
									for (i = 0; i < actors.size(); ++i)
									{
										part = (Particle)actors.get(i);

										if ((part.hidden))
											continue;

										sprites.drawFrameAlt(mode * sprites.stride + part.frame, part.x, part.y, part.layer, 3, g2d);
									}
									break;

								// Two phases, with their boundary moved earlier by delay. With
								// delay 5 and frameCount 4, ticks 0-14 show sprites frame variant,
								// ticks 15-18 show grid[attackTimer][0] to [3] from tiles, and
								// later ticks show only the particles.
								case 161:
									if (tick < 20 - delay)
									{
										sprites.drawFrameAlt(mode * sprites.stride + variant, x, y, 0, 3, g2d);
									}
									else
									if (tick < 20 + frameCount - delay)
									{
										tiles.drawFrameAlt(mode * tiles.stride + grid[attackTimer][tick - (20 - delay)], x, y, 0, 3, g2d);
									}

									for (i = 0; i < actors.size(); ++i)
									{
										part = (Particle)actors.get(i);
										sprites.drawFrameAlt(mode * sprites.stride + part.frame, part.x / 100, part.y
											/ 100, 0, 3, g2d);
									}
									break;

								// The sprite shows only for ticks 116-164. The tiles column grows
								// from 30 pixels tall at tick 20 by 15 each tick, reaching 90 at
								// tick 24, and stays at 90 from tick 25.
								case 162:
									if (tick > 115 && tick < 165)
										sprites.draw((tick / 3 % sprites.stride), x / 100, y / 100, flags, 3, g2d);

									if (tick >= 20 && tick < 25)
									{
										if (tiles.getImage() != null)
											g2d.drawRegion(tiles.getImage(),
												0, 0,
												tiles.cellWidth, 30 + (tick - 20) * 15, 0, anchorX, anchorY, 33);
									}
									else if (tick >= 25)
										g2d.drawRegion(tiles.getImage(),
											0, 0,
											tiles.cellWidth, 90, 0, anchorX, anchorY, 33);

									difficulty.draw((tick / 3) % difficulty.stride, anchorX, anchorY + 5, flags, 33, g2d);

									if (tick < 60)
										overlay.draw(0, x + game4.Math.nonZero(2), y, flags, 3, g2d);

									break;

								// Loops within the first stride frames at six pixels above the
								// anchor.
								case 163:
									sprites.draw((tick / 3) % sprites.stride, anchorX, anchorY - 6, flags, 33, g2d);
									break;


									// Cases 164 and 166 draw nothing.
									case 164:
										break;

										case 165:
											// Draws frame spriteIndex at half the owner's height
											// above its posY, following the owner and ignoring x
											// and y.
											sprites.draw(spriteIndex, owner.posX, owner.posY - owner.height / 2, 0, 3, g2d);
											break;

											case 166:
												break;


												// Same drawing as case 120.
												case 168:
													if (tick < 10)
														sprites.draw(tick / 2, x, y, flags, 3, g2d);

													for (i = 0; i < actors.size(); ++i)
													{
														part = (Particle)actors.get(i);

														if (part.frame < 2)
															tiles.drawFrameAlt(part.row * tiles.stride + part.seed / 2 % tiles.stride, part.x, part.y, 0, 3, g2d);
														else difficulty.drawFrameAlt(part.row * difficulty.stride + part.seed / 2 % difficulty.stride, part.x, part.y, 0, 3, g2d);
													}
													break;

													case 169:
														if (tick < 10)
															sprites.draw(tick / 2, x, y, flags, 3, g2d);
														break;

														case 172:
															sprites.drawFrameAlt(tick / 3, x, y, 0, 33, g2d);
															break;
															case 173:
																sprites.draw(tick / 2, x, y, flags, 3, g2d);
																break;

																case 174:
																	sprites.draw(tick / 2 % sprites.frames, owner.posX, owner.posY, 0, 33, g2d);
																	break;


																	// overlay sits 83 pixels below y, and difficulty is
																	// passed 17 as the fifth argument; both get random
																	// flags on every paint.
																	case 175:
																		overlay.draw(tick / 2 % overlay.frames, x, y + 73 + 10, game4.Math.nextInt(2) << 1,
																			33, g2d);

																		difficulty.draw(0, x, y, game4.Math.nextInt(2) << 1, 17, g2d);

																		if (tick % 2 == 0)
																			tiles.draw(0, x, y + 12, flags, 3, g2d);

																		sprites.draw(3, x, y, flags, 3, g2d);
																		break;
																		case 176:
																			sprites.draw(tick, x, y, flags, 3, g2d);
																			break;
																		}
																		} catch (Exception e)
																		{
																			String text = "loi End typeeff=" + effectType;
																			// Reporting here ends drawing for this frame without
																			// rethrowing, so one broken effect does not stop the
																			// caller.
																			e.printStackTrace();
																		}
																		}

																		/**
																		 * Draws type 147. Particle frames and the main frame
																		 * both start at sheet index 6, and the main frame
																		 * comes from angles[tick] while tick is below
																		 * duration.
																		 */
																		private void paintOverlay(Graphics2 g2d)
																		{
																			// With variant 1, each particle first gets a random
																			// tiles frame beneath it, but only when tiles and
																			// its atlas are present.
																			if (variant == 1)
																			{
																			for (int i = 0; i < actors.size(); ++i)
																			{
																			Particle part = (Particle)actors.get(i);
																			if (tiles != null && tiles.atlas != null) {
																			tiles.drawFrameAlt(game4.Math.nextInt(tiles.stride), part.x, part.y, 0, 3, g2d);
																			}
																			sprites.drawFrameAlt(6 + part.frame, part.x, part.y, 0, 3, g2d);
																			}
																			}
																			else for (int i = 0; i < actors.size(); ++i)
																			{
																			Particle part = (Particle)actors.get(i);
																			sprites.drawFrameAlt(6 + part.frame, part.x, part.y, 0, 3, g2d);
																			}

																			if (tick < duration)
																			sprites.drawFrameAlt(6 + angles[tick], x, y, flags, 3, g2d);
																			}

																			/**
																			 * Draws type 63 with the same three-phase timing as
																			 * case 66, but in row variant instead of row mode:
																			 * frame 1 for ticks 0-1, frame 0 in the middle, then
																			 * rising to 2 at the end.
																			 */
																			private void paintBody(Graphics2 g2d)
																			{
																						int i = 0;

																						if (tick < 2)
																			i = 1;
																			else
																			if (tick > duration - 4)
																			i = 2 - (duration - tick) / 2;
																			else
																			i = 0;

																			sprites.drawFrameAlt(variant * 3 + i, x, y, flags, 3, g2d);
																			}

																			/**
																			 * Draws types 95, 100, 144 and 145 offset by the
																			 * caller's origin (x, y), which shadows the fields
																			 * of the same name; other types draw nothing.
																			 */
																			public final void paintAt (Graphics2 g2d, int x, int y)
																			{


																			switch (effectType)
																			{
																			// The same paired-color segments as case 30, shifted
																			// by the origin.
																			case 144:
																			case 145:
																			for (int i = 0; i < actors.size(); ++i )
																		{
																		LargeSprite effect;

																		if ((effect = (LargeSprite)actors.get(i)) != null)
																			{
																			int color = 0;
																			if (i / 2 < palette.length)
																		color = palette[i / 2];

																		g2d.setColor(color);
																		g2d.drawLine(x + effect.x / 1000, y + effect.y / 1000, x + effect.x2 / 1000, y + effect.y2 / 1000);
																		if ((effect.outlined))
																			g2d.drawLine(x + effect.x / 1000 + 1, y + effect.y / 1000, x + effect.x2 / 1000 + 1, y + effect.y2 / 1000);
																		}

																		}
																		break;

																		default:
																		break;
																		// Each particle becomes a one-pixel-wide column of
																		// height p.layer at the origin plus its offset.
																		case 95:
																		for (int i = 0; i < actors.size(); ++i)
																		{
																			Particle p = (Particle)actors.get(i);
																			g2d.setColor(-1767416);
																			g2d.fillRect(x + p.x, y + p.y, 1, p.layer);
																		}
																		break;

																		// Adds the origin to the effect's own position, so a
																		// moving parent carries the animation.
																		case 100:
																		sprites.draw(tick / frameDivisor % sprites.frames, this.x + x, y + this.y, flags, 3, g2d);
																		return;
																		}

																		}
																		}
