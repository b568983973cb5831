/*
 * Draws visual effects for an actor. Nearly all of the work is one switch on the inherited
 * effectType. For each type it picks frames from up to four inherited sheets (sprites, tiles,
 * difficulty, markers), walks the element lists, or draws lines and fills straight onto the
 * PaintContext. Most frame numbers come from the inherited frame counter, often as frame /
 * frameDivisor % frameCount. Some types store coordinates in hundredths or thousandths and divide
 * before drawing. drawEffect catches and prints any exception it hits, but drawWithOffset, which
 * covers a separate handful of types, lets exceptions pass to its caller.
 */
package game6;

// Effect object; drawEffect picks the drawing routine from effectType.
public final class AttackPattern extends Actor4 {
    /**
     * Per-instance variant selector. Many cases use it to pick a sheet row (mode * columns or mode
     * << 2), to cap an animation, or to choose a drawing branch. Cases 16 and 72 pass it through
     * MathUtil.abs before using it as a frame.
     */
    private byte mode = 0;
    /**
     * Element list whose element class depends on effectType: cases cast entries to Particle,
     * Bullet or Beam. A list holding the wrong class for its type throws a ClassCastException,
     * which the catch at the end of drawEffect absorbs. This class only reads the list while
     * drawing.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second particle list, read only by case 54. When tiles is present, it is drawn after the
     * main particles, so it lands on top of them.
     */
    private ObjectList sprayParticles = new ObjectList();
    /**
     * Phase shift added to the frame index in cases 13 and 23. Case 20 passes it in the flip
     * position. Case 161 subtracts it from the 20-frame length of its first phase.
     */
    private int attackTimer = 0;
    /**
     * Row of cellGrid that case 161 reads during its second phase.
     */
    private int gridRow = 0;
    /**
     * Length, in frames, of the second phase of case 161, which starts once the first phase of 20
     * - attackTimer frames ends.
     */
    private int extraTime;
    /**
     * Actor that anchors the drawing in cases 69, 70, 83, 101, 130 and 131. Only 101, 130 and 131
     * check it for null. In the others, a null target ends the call through the catch.
     */
    private Actor target;
    /**
     * Case 22 draws its main sprite only while this is true; its particles are drawn either way.
     */
    private boolean active = true;
    /**
     * Lookup table indexed by the frame counter in most cases that use it. Cases 26, 88, 91/92,
     * 103 and 142 bound-check the index; 124, 125 and 139 do not; 152 wraps with modulo. Case 121
     * reads it as colours, and case 119 indexes it by particle seed.
     */
    private int[] frames;
    /**
     * Two-level table. In case 136, row [frame] lists every sprite frame to stack at one spot on
     * that tick. In case 161, row gridRow gives one tiles frame per tick of the second phase.
     */
    private int[][] cellGrid;
    private long startTime;
    /**
     * Per-frame vertical lift for case 127. It is subtracted from y only while frame is inside the
     * array; later frames draw at plain y.
     */
    private int[] offsets;
    /**
     * Colour table for line effects. Cases 30, 85 and 144/145 index it with i / 2, so beams 0 and
     * 1 share a colour, beams 2 and 3 share the next, and beams past the table fall back to 0.
     * Cases 154 and 155 cycle through it with frame % length.
     */
    private int[] colors;

    // Draw the effect using the current object position and image state.
    public final void drawEffect(PaintContext c) {
        // Everything below runs inside one try. A null sheet, a zero frameCount in a modulo, an
        // index past a table or a bad cast stops this effect's drawing for the current call only.
        try {
            switch (effectType) {
            // Shared looping animation: the frame advances once every frameDivisor ticks and wraps
            // at the sheet's frameCount, drawn at x, y with the current flip.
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
                sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 3, c);
                return;
            // During the first four ticks, sprites plays at half speed (ticks 0–1 give frame 0,
            // ticks 2–3 give frame 1) 5 px above the origin. The tiles sheet is indexed by the raw
            // tick with no wrap, so it needs as many frames as the effect lives.
            case 2:
                if (super.frame < 4) {
                    sprites.draw(super.frame / 2, x, y - 5, 0, 3, c);
                }
                tiles.draw(super.frame, x, y, 0, 33, c);
                return;
            // Coordinates here are in hundredths and are divided by 100 before drawing. Frames are
            // picked as row baseTile, column within the row, so row 2 on a 5-column sheet starts
            // at frame 10. The tiles overlay takes a random frame each call, so it flickers.
            case 6:
                if (mode == 3) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        // Each particle uses its seed as a fixed column in row baseTile of the
                        // difficulty sheet, e.g. seed 7 with 5 columns gives column 2.
                        difficulty.drawFlipped(super.baseTile * sprites.columns + particle.seed % sprites.columns,
                                particle.x / 100, particle.y / 100, 0, 3, c);
                    }
                }
                sprites.drawFlipped(super.baseTile * sprites.columns + super.frame / frameDivisor % sprites.columns,
                        x / 100, y / 100, flip, 3, c);
                if (tiles != null) {
                    tiles.draw(MathUtil.nextInt(tiles.frameCount), x / 100, y / 100, flip, 3, c);
                    return;
                }
                break;
            // Bullet entries: each is drawn through drawFrame with its kind as the frame, at its
            // own position.
            case 7:
                for (int i = 0; i < particles.size(); i++) {
                    Bullet bullet = (Bullet) particles.get(i);
                    drawFrame(c, sprites, bullet.kind, bullet.x, bullet.y);
                }
                return;
            // Same looping formula as the shared group above, but with the 33 anchor value instead
            // of 3.
            case 9:
            case 45:
            case 52:
            case 58:
            case 65:
            case 68:
            case 170:
                sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 33, c);
                return;
            // Each particle carries its own sheet and uses its seed as its animation clock, so
            // particles can animate at different phases and from different images.
            case 11:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i)).sheet.draw(
                            particle.seed / frameDivisor % particle.sheet.frameCount, particle.x, particle.y, 0, 3, c);
                }
                return;
            // Particles, drawn first, take a tiles frame from their seed. The main sprite and the
            // difficulty overlay appear only while frame <= duration. For example, tick 4 with
            // divisor 2, attackTimer 1 and 3 frames gives (2 + 1) % 3 = 0.
            case 13:
                if (tiles != null) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        tiles.draw(particle.seed % tiles.frameCount, particle.x, particle.y, flip, 3, c);
                    }
                }
                if (super.frame <= duration) {
                    sprites.draw((super.frame / frameDivisor + attackTimer) % sprites.frameCount, x, y, flip, 3, c);
                    if (difficulty != null) {
                        difficulty.draw(super.frame % difficulty.frameCount, x, y, flip, 3, c);
                        return;
                    }
                }
                break;
            // Shown only for ticks 0–3. The index is frame / frameDivisor with no wrap, so with
            // divisor 1 the sheet must have at least four frames.
            case 14:
                if (super.frame < 4) {
                    sprites.draw(super.frame / frameDivisor, x, y, 0, 33, c);
                    return;
                }
                break;
            case 16:
                // Static frame: row baseTile, column |mode|. The tick is not used, so nothing
                // animates.
                sprites.drawFlipped(super.baseTile * sprites.columns + MathUtil.abs(mode), x, y, flip, 3, c);
                return;
            // Plays frames 0, 1, 2, holds 2 until duration, then steps back down every three
            // ticks.
            case 17:
                {
                    int frameNo = super.frame;
                    if (super.frame >= duration) {
                        // For example, at tick duration + 3 the result is 2 - 1 = 1; at duration +
                        // 6 it is 0; later ticks go negative.
                        frameNo = 2 - (super.frame - duration) / 3;
                    } else if (frameNo > 2) {
                        frameNo = 2;
                    }
                    sprites.draw(frameNo, x, y, 0, 3, c);
                    return;
                }
            // Sprites run for the first six ticks; tiles start from tick 2.
            case 19:
                if (super.frame < 6) {
                    sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 3, c);
                }
                if (super.frame > 1) {
                    // Division binds before the subtraction, so 2 / frameDivisor is taken first. A
                    // divisor of 1 subtracts 2, a divisor of 2 subtracts 1, and any larger divisor
                    // subtracts 0.
                    tiles.draw((super.frame - 2 / frameDivisor) % tiles.frameCount, x, y, flip, 3, c);
                    return;
                }
                break;
            case 20:
                // attackTimer is passed in the flip position, so that field chooses the
                // orientation for this type.
                sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, attackTimer, 3, c);
                return;
            // Particles keep a fixed frameIndex. The tiles burst loops only during the first six
            // ticks.
            case 21:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, particle.x, particle.y, 0, 3, c);
                }
                if (super.frame < 6) {
                    tiles.draw(super.frame / frameDivisor % tiles.frameCount, x, y, flip, 3, c);
                    return;
                }
                break;
            // Each particle's seed drives its own tiles animation. The main sprite stops once
            // active is cleared.
            case 22:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    tiles.draw(particle.seed / frameDivisor % tiles.frameCount, particle.x, particle.y, flip, 3, c);
                }
                if (active) {
                    sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 3, c);
                    return;
                }
                break;
            // Three layers, each with its own lifetime: the difficulty burst at px, py for six
            // ticks, the main sprite until duration, and the particles for as long as the list
            // holds any.
            case 23:
                if (super.frame < 6) {
                    difficulty.draw((super.frame / frameDivisor + attackTimer) % difficulty.frameCount, px, py, flip, 3, c);
                }
                if (super.frame <= duration) {
                    sprites.draw((super.frame / frameDivisor + attackTimer) % sprites.frameCount, x, y, flip, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    tiles.draw(particle.seed / frameDivisor % tiles.frameCount, particle.x, particle.y, flip, 3, c);
                }
                return;
            // The main loop is always drawn. Modes 1, 2 and 3 add a tiles burst at (px, y) for
            // four ticks, and only mode 2 adds the particles from the difficulty sheet.
            case 25:
                sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 3, c);
                if (mode != 1 && mode != 2 && mode != 3) {
                    break;
                }
                if (super.frame < 4) {
                    tiles.draw(super.frame % tiles.frameCount, px, y, flip, 3, c);
                }
                if (mode == 2) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        difficulty.draw(particle.seed % difficulty.frameCount, particle.x, particle.y, flip, 3, c);
                    }
                    return;
                }
                break;
            // Each tick draws frames[frame] and also frames[frame - 1] with the opposite flip (0
            // becomes 2, anything else becomes 0), so each pose stays one more tick mirrored. With
            // a 3-entry table, tick 3 draws only the mirrored frames[2].
            case 26:
                if (super.frame < frames.length) {
                    sprites.draw(frames[super.frame], x, y, flip, 33, c);
                }
                if (super.frame > 0 && super.frame < frames.length + 1) {
                    sprites.draw(frames[super.frame - 1], x, y, flip == 0 ? 2 : 0, 33, c);
                    return;
                }
                break;
            // Frame frame / 2 capped at mode, so mode names the last pose to hold. With mode 2 the
            // ticks show 0, 0, 1, 1, 2, 2, 2… up to duration. The particle layer exists only in
            // mode 2.
            case 27:
                if (super.frame <= duration) {
                    int frameNo;
                    if ((frameNo = super.frame / 2) > mode) {
                        frameNo = mode;
                    }
                    sprites.draw(frameNo, x, y, flip, 3, c);
                }
                if (mode == 2) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        tiles.draw(particle.seed % tiles.frameCount, particle.x, particle.y, flip, 3, c);
                    }
                    return;
                }
                break;
            // Sprites frames 0 and 1 at px, py over ticks 0–3. A single tiles frame at x, y from
            // tick 2 to duration - 1. Particles use difficulty frames picked by seed.
            case 29:
                if (super.frame >= 0 && super.frame < 4) {
                    sprites.draw(super.frame / 2, px, py, flip, 3, c);
                }
                if (super.frame < duration && super.frame > 1) {
                    tiles.draw(0, x, y, flip, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    difficulty.draw(particle.seed % difficulty.frameCount, particle.x, particle.y, flip, 3, c);
                }
                return;
            case 30:
                for (int i = 0; i < particles.size(); i++) {
                    Beam beam;
                    if ((beam = (Beam) particles.get(i)) != null) {
                        int color = 0;
                        if (i / 2 < colors.length) {
                            color = colors[i / 2];
                        }
                        c.setColor(color);
                        c.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                        if (beam.dashed) {
                            c.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                        }
                    }
                }
                return;
            // Type 1 particles use sprites with anchor 33. Type 0 particles use tiles, offset by
            // frameIndex so they start at different points of the loop. Any other type is skipped.
            // seed / 2 makes both animate at half the seed's rate.
            case 31:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).type == 1) {
                        sprites.drawFlipped(particle.seed / 2 % sprites.frameCount, particle.x, particle.y, 0, 33, c);
                    } else if (particle.type == 0) {
                        tiles.drawFlipped((particle.frameIndex + particle.seed / 2) % tiles.frameCount,
                                particle.x, particle.y, 0, 3, c);
                    }
                }
                return;
            case 32:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    // When sprites has no frames, this check skips the tiles particles as well, so
                    // the whole loop draws nothing.
                    if (sprites.frameCount != 0) {
                        if (particle.type == 1) {
                            // sprites.frameCount is checked above, so this modulo never divides by
                            // zero. The result runs backwards from frameCount - 1 down to 0,
                            // which plays the animation in reverse.
                            sprites.drawFlipped(sprites.frameCount - 1 - particle.seed / 2 % sprites.frameCount,
                                    particle.x, particle.y, 0, 33, c);
                        } else if (particle.type == 0) {
                            tiles.drawFlipped((particle.frameIndex + particle.seed / 2) % tiles.frameCount,
                                    particle.x, particle.y, 0, 3, c);
                        }
                    }
                }
                return;
            case 35:
                sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 3, c);
                return;
            // Particles come first, then the sprites burst at px, py for six ticks (frames 0–2).
            // The tiles frame is frame / 2 capped at 2 while the tick is between 2 and duration -
            // 1.
            case 37:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    difficulty.draw(particle.seed % difficulty.frameCount, particle.x, particle.y, flip, 3, c);
                }
                if (super.frame >= 0 && super.frame < 6) {
                    sprites.draw(super.frame / 2, px, py, flip, 3, c);
                }
                if (super.frame < duration && super.frame > 1) {
                    int frameNo;
                    if ((frameNo = super.frame / 2) > 2) {
                        frameNo = 2;
                    }
                    tiles.draw(frameNo, x, y, flip, 3, c);
                    return;
                }
                break;
            case 38:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.seed % sprites.frameCount, particle.x, particle.y, flip, 3, c);
                }
                return;
            // Ticks 0–2 show frames 0–2. After that, a random MathUtil.nextInt(2) is added to 2 on
            // every call, so the last pose flickers.
            case 39:
                {
                    int frameNo;
                    if ((frameNo = super.frame) > 2) {
                        frameNo = 2 + MathUtil.nextInt(2);
                    }
                    sprites.draw(frameNo, x, y, flip, 3, c);
                    return;
                }
            // Even ticks draw the tiles frame and the falling difficulty pieces, which move down
            // 14 px per tick from y + 12. Odd ticks draw only sprite frame 3, which leaves the
            // pieces flashing.
            case 40:
                if (super.frame % 2 == 0) {
                    tiles.draw(0, x, y + 12, flip, 3, c);
                }
                sprites.draw(3, x, y, flip, 3, c);
                if (super.frame % 2 == 0) {
                    // Modes other than 1 and 2 draw one centred piece. Mode 1 draws two copies 12
                    // px either side, and mode 2 switches the right copy to frame 1.
                    if (mode != 1 && mode != 2) {
                        difficulty.drawFlipped(0, x, y + 12 + super.frame * 14, flip, 33, c);
                        return;
                    }
                    difficulty.drawFlipped(0, x - 12, y + 12 + super.frame * 14, flip, 33, c);
                    if (mode == 2) {
                        difficulty.drawFlipped(1, x + 12, y + 12 + super.frame * 14, flip, 33, c);
                        return;
                    }
                    difficulty.drawFlipped(0, x + 12, y + 12 + super.frame * 14, flip, 33, c);
                    return;
                }
                break;
            // The sprite is skipped whenever frame % 3 == 2 before tick 6, giving a blink, and is
            // steady from tick 6. The tiles frame (frame - 2) / 3 is 0 for ticks 2–4 and 1 for
            // ticks 5–7.
            case 46:
            case 159:
                if (super.frame % 3 <= 1 || super.frame >= 6) {
                    sprites.draw(0, x, y, flip, 33, c);
                }
                if (super.frame >= 2 && super.frame <= 7) {
                    tiles.draw((super.frame - 2) / 3, x, y + 5, flip, 33, c);
                    return;
                }
                break;
            case 47:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.seed / frameDivisor % sprites.frameCount, particle.x, particle.y, 0, 3, c);
                }
                return;
            // Ten ticks of opening sprite frames, then particles split by frameIndex: below 2 they
            // go to tiles, otherwise to difficulty. Both play seed / 2.
            case 48:
            case 50:
                if (super.frame < 10) {
                    sprites.draw(super.frame / 2, x, y, flip, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).frameIndex < 2) {
                        tiles.draw(particle.seed / 2 % tiles.frameCount, particle.x, particle.y, 0, 3, c);
                    } else {
                        difficulty.draw(particle.seed / 2 % tiles.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                }
                return;
            case 49:
                drawFrame(c, sprites, tint, x, y);
                return;
            // Both layers run only before duration. The sprites overlay takes a random frame every
            // call.
            case 51:
                if (super.frame < duration) {
                    tiles.draw(super.frame % tiles.frameCount, x, y, flip, 3, c);
                    if (sprites != null) {
                        sprites.draw(MathUtil.nextInt(sprites.frameCount), x, y, flip, 3, c);
                        return;
                    }
                }
                break;
            // mode decides each particle's frame. Modes 1, 3, 10, 11 and 12 use frame 3. Modes 4–7
            // use row tint. Mode 8 alternates rows 2 and 3 by list position. Mode 9 alternates
            // tint and tint + 1. Any other mode loops the sheet by seed. For example, mode 8,
            // particle index 5, seed 7, 4 columns gives row 3, column 3, frame 15.
            case 54:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    if (mode != 1 && mode != 3 && mode != 10 && mode != 11 && mode != 12) {
                        if (mode >= 4 && mode <= 7) {
                            sprites.drawFlipped(tint * sprites.columns + particle.seed % sprites.columns,
                                    particle.x, particle.y, flip, 3, c);
                        } else if (mode == 8) {
                            sprites.drawFlipped((2 + i % 2) * sprites.columns + particle.seed % sprites.columns,
                                    particle.x, particle.y, flip, 3, c);
                        } else if (mode == 9) {
                            sprites.drawFlipped((tint + i % 2) * sprites.columns + particle.seed % sprites.columns,
                                    particle.x, particle.y, flip, 3, c);
                        } else {
                            sprites.draw(particle.seed % sprites.frameCount, particle.x, particle.y, flip, 3, c);
                        }
                    } else {
                        sprites.draw(3, particle.x, particle.y, flip, 3, c);
                    }
                }
                if (tiles != null) {
                    for (int i = 0; i < sprayParticles.size(); i++) {
                        Particle particle = (Particle) sprayParticles.get(i);
                        tiles.draw(particle.seed / 2 % tiles.frameCount, particle.x, particle.y, flip, 33, c);
                    }
                    return;
                }
                break;
            // The first three ticks draw frames 0–2 at originX, originY. From tick 3 the drawing
            // moves to x, y and plays 5 - frame, so ticks 3, 4, 5 show frames 2, 1, 0. Later ticks
            // pass negative indices.
            case 56:
                if (super.frame < 3) {
                    sprites.draw(super.frame, originX, originY, flip, 33, c);
                    return;
                }
                sprites.draw(5 - super.frame, x, y, flip, 33, c);
                return;
            case 59:
            case 107:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, particle.x, particle.y, 0, 3, c);
                }
                return;
            // In mode 2 the tiles loop runs for as many ticks as the sheet has frames. Otherwise
            // it runs for six ticks.
            case 60:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, particle.x, particle.y, 0, 3, c);
                }
                if (mode == 2) {
                    if (super.frame < tiles.frameCount) {
                        tiles.draw(super.frame / frameDivisor % tiles.frameCount, x, y, flip, 3, c);
                        return;
                    }
                    break;
                }
                if (super.frame < 6) {
                    tiles.draw(super.frame / frameDivisor % tiles.frameCount, x, y, flip, 3, c);
                    return;
                }
                break;
            // During the last four ticks of duration, each particle jumps 3 frames ahead of its
            // frameIndex. With duration 20 this happens from tick 17.
            case 62:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    int frameNo = (particle = (Particle) particles.get(i)).frameIndex;
                    if (super.frame > duration - 4) {
                        frameNo += 3;
                    }
                    sprites.draw(frameNo, particle.x, particle.y, flip, 3, c);
                }
                return;
            case 63:
                drawFlash(c);
                return;
            // The same frame is drawn twice at one spot, once with flip 0 and once with flip 2,
            // producing a mirrored pair.
            case 64:
                sprites.draw(super.frame / frameDivisor, x, y, 0, 3, c);
                sprites.draw(super.frame / frameDivisor, x, y, 2, 3, c);
                return;
            // Same three-step scheme as drawFlash, but the row comes from mode. With duration 20:
            // ticks 0–1 give step 1, ticks 2–16 give 0, ticks 17–18 give 1, and ticks 19–20 give
            // 2.
            case 66:
                {
                    int step = 0;
                    if (super.frame < 2) {
                        step = 1;
                    } else if (super.frame > duration - 4) {
                        step = 2 - (duration - super.frame) / 2;
                    }
                    sprites.drawFlipped(mode * 3 + step, x, y, flip, 3, c);
                    return;
                }
            // Particle y is an offset from the target's position, and x is ignored, so the
            // particles form a column that follows the target.
            case 69:
            case 70:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, target.x, target.y + particle.y, flip, 33, c);
                }
                return;
            case 72:
                sprites.draw(MathUtil.abs(mode), x, y, flip, 3, c);
                return;
            // Straight line from the current position back to originX, originY. Type 73 draws it
            // with colour 0 and type 74 with -1.
            case 73:
                c.setColor(0);
                c.drawLine(x, y, originX, originY);
                return;
            case 74:
                c.setColor(-1);
                c.drawLine(x, y, originX, originY);
                return;
            // frameIndex 0 particles use tiles and the others use difficulty. The main sprite
            // alternates frames 0 and 1 every two ticks and keeps going for ten ticks past
            // duration.
            case 75:
            case 78:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).frameIndex == 0) {
                        tiles.draw(particle.seed % tiles.frameCount, particle.x, particle.y, 0, 3, c);
                    } else {
                        difficulty.draw(particle.seed % difficulty.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                }
                if (super.frame < duration + 10) {
                    sprites.draw(super.frame / 2 % 2, x, y, 0, 3, c);
                    return;
                }
                break;
            case 76:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).frameIndex == 0) {
                        sprites.draw(particle.seed % sprites.frameCount, particle.x, particle.y, 0, 3, c);
                    } else {
                        tiles.draw(particle.seed % tiles.frameCount, particle.x, particle.y, 0, 3, c);
                    }
                }
                return;
            // On odd ticks up to 6 nothing is drawn, so the sprite blinks at first and is steady
            // from tick 7.
            case 79:
                if (super.frame <= 6 && super.frame % 2 != 0) {
                    break;
                }
                sprites.draw(tint, x, y, 0, 3, c);
                return;
            // The tiles loop starts three frames into its cycle. The sprites overlay covers only
            // the first four ticks.
            case 82:
                tiles.draw((super.frame / frameDivisor + 3) % tiles.frameCount, x, y, flip, 33, c);
                if (super.frame < 4) {
                    sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 33, c);
                    return;
                }
                break;
            // The tiles burst is centred at the target's mid-height (y minus half its height) for
            // six ticks. The particles hang off the target's position by their y offset.
            case 83:
                if (super.frame < 6) {
                    tiles.draw(super.frame, target.x, target.y - target.height / 2, flip, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, target.x, target.y + particle.y, flip, 33, c);
                }
                return;
            // Each particle's type is passed as its flip.
            case 84:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, particle.x, particle.y, particle.type, 3, c);
                }
                return;
            // Beam kind chooses the drawing: below 4 an animated sprites frame at the start point,
            // 4–7 a tiles frame, 8 and above a coloured line as in case 30.
            case 85:
                for (int i = 0; i < particles.size(); i++) {
                    Beam beam;
                    if ((beam = (Beam) particles.get(i)) != null) {
                        if (beam.kind < 4) {
                            sprites.draw(beam.animFrame % sprites.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, c);
                        } else if (beam.kind < 8) {
                            tiles.draw(beam.animFrame % tiles.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, c);
                        } else {
                            int color = 0;
                            if (i / 2 < colors.length) {
                                color = colors[i / 2];
                            }
                            c.setColor(color);
                            c.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                            if (beam.dashed) {
                                c.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                            }
                        }
                    }
                }
                return;
            // The row comes from mode in steps of three, and the third frame of that row is drawn.
            // Position is in hundredths.
            case 87:
                sprites.draw(mode * 3 + 2, x / 100, y / 100, flip, 3, c);
                return;
            // Draws the cell by hand from a horizontal strip: table entry n starts n * frameWidth
            // pixels from the left of the image. The sheet's cells must therefore lie in one row.
            case 88:
                if (super.frame < frames.length && sprites.getImage() != null) {
                    c.drawRegion(sprites.getImage(), frames[super.frame] * sprites.frameWidth, 0,
                            sprites.frameWidth, sprites.frameHeight, 0, x, y, 33);
                    return;
                }
                break;
            case 91:
            case 92:
                if (super.frame < frames.length) {
                    sprites.draw(frames[super.frame], x, y, flip, 3, c);
                    return;
                }
                break;
            case 93:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, particle.x, particle.y, 0, 3, c);
                }
                return;
            // Every bullet shows the same frame, cycling 0, 1, 2 every three ticks, so they
            // animate in step.
            case 96:
                for (int i = 0; i < particles.size(); i++) {
                    Bullet bullet = (Bullet) particles.get(i);
                    sprites.draw(super.frame / 3 % 3, bullet.x, bullet.y, 0, 3, c);
                }
                return;
            // Odd ticks show tiles frame 0 and even ticks sprites frame 0, swapping image every
            // tick.
            case 97:
                if (super.frame % 2 == 1) {
                    tiles.draw(0, x, y, flip, 33, c);
                    return;
                }
                sprites.draw(0, x, y, flip, 33, c);
                return;
            // The particle frame is seed % 5 on both this case and the next, so the particle
            // sheets need five frames.
            case 98:
                if (super.frame < 12) {
                    sprites.drawFlipped(super.frame / 3, x, y, 0, 33, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    tiles.draw(particle.seed % 5, particle.x, particle.y, 0, 3, c);
                }
                return;
            case 99:
                if (super.frame < 8) {
                    tiles.drawFlipped(super.frame / 2, x, y, 0, 33, c);
                    sprites.draw(super.frame / 2, x, y, 0, 33, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    difficulty.draw(particle.seed % 5, particle.x, particle.y, 0, 3, c);
                }
                return;
            // Particle x and y are offsets from the target, and the seed is used directly as the
            // frame.
            case 101:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    if (target != null) {
                        sprites.draw(particle.seed, target.x + particle.x, target.y + particle.y, 0, 3, c);
                    }
                }
                return;
            // Three phases. Ticks 0–9 play sprites frame / 2. Ticks 10–25 cycle tiles frames 0–2.
            // From tick 26 it alternates tiles frames 3 and 4, e.g. tick 30 gives 3 + 15 % 2 = 4.
            case 102:
                if (super.frame < 10) {
                    sprites.draw(super.frame / 2 % sprites.frameCount, x, y, 0, 3, c);
                    return;
                }
                if (super.frame < 26) {
                    tiles.draw(super.frame / 2 % 3, x, y, 0, 3, c);
                    return;
                }
                tiles.draw(3 + super.frame / 2 % 2, x, y, 0, 3, c);
                return;
            case 103:
                if (super.frame < frames.length && super.frame >= 0) {
                    sprites.draw(frames[super.frame], x, y, flip, 33, c);
                    return;
                }
                break;
            // Particle x is added to Camera.main.x while y stays absolute, so the particles keep
            // their horizontal place on screen as the camera scrolls.
            case 104:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.seed, Camera.main.x + particle.x, particle.y, 0, 3, c);
                }
                return;
            case 105:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, Camera.main.x + particle.x, particle.y, 0, 3, c);
                }
                return;
            case 106:
                sprites.draw(super.frame / 2 % sprites.frameCount, x, y, 0, 33, c);
                return;
            // type 0 particles use sprites and the others use tiles. mode << 2 moves to a block of
            // four frames, e.g. mode 2 with frameIndex 1 gives frame 9.
            case 108:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).type != 0) {
                        tiles.drawFlipped(particle.frameIndex + (mode << 2), particle.x, particle.y, 0, 3, c);
                    } else {
                        sprites.drawFlipped(particle.frameIndex + (mode << 2), particle.x, particle.y, 0, 3, c);
                    }
                }
                return;
            case 109:
                sprites.draw(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 0, c);
                return;
            // Particles whose own mode is 1 use tiles in blocks of three; the rest use sprites in
            // blocks of four. Both blocks are picked by this object's mode.
            case 110:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).mode == 1) {
                        tiles.drawFlipped(mode * 3 + particle.frameIndex, particle.x, particle.y, 0, 3, c);
                    } else {
                        sprites.drawFlipped((mode << 2) + particle.frameIndex, particle.x, particle.y, 0, 3, c);
                    }
                }
                return;
            // Five copies of sprite frame 0 are stacked upward, each frameHeight apart starting 5
            // px below y, and each takes a flip of MathUtil.nextInt(2) << 1 every call. Particles
            // are positioned relative to x, y.
            case 111:
                for (int i = 0; i < 5; i++) {
                    sprites.draw(0, x, y - i * sprites.frameHeight + 5, MathUtil.nextInt(2) << 1, 33, c);
                }
                difficulty.draw(super.frame / 2 % difficulty.frameCount, x, y + 9, 0, 33, c);
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    tiles.drawFlipped(particle.frameIndex, x + particle.x, y + particle.y, flip, 33, c);
                }
                return;
            case 112:
                sprites.drawFlipped((mode << 2) + tint, x, y, flip, 3, c);
                return;
            // Walks the list from the end, so earlier entries are drawn last and end up on top.
            // Positions are in thousandths. The row is frameIndex and the column advances every
            // three seed counts.
            case 113:
                for (int i = particles.size() - 1; i >= 0; i--) {
                    Particle particle = (Particle) particles.get(i);
                    tiles.drawFlipped(particle.frameIndex * tiles.columns + particle.seed / 3 % tiles.columns,
                            particle.x / 1000, particle.y / 1000, 0, 33, c);
                }
                if (super.frame / 3 < sprites.frameCount) {
                    sprites.draw(super.frame / 3, x, y, flip, 33, c);
                    return;
                }
                break;
            case 115:
                tiles.draw(0, x, y, 0, 33, c);
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.frameIndex, particle.x, particle.y, 0, 3, c);
                }
                return;
            case 116:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.seed % sprites.frameCount, particle.x, particle.y, 0, 3, c);
                }
                return;
            // Only tick duration - 1 shows frame 1. Tick duration shows frame 0, as does every
            // other tick.
            case 117:
                if (super.frame > duration - 2 && super.frame <= duration) {
                    sprites.draw(duration - super.frame, x, y, 0, 3, c);
                    return;
                }
                sprites.draw(0, x, y, 0, 3, c);
                return;
            // Each particle's seed indexes frames. Seeds past the table are skipped instead of
            // drawn.
            case 119:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).seed < frames.length) {
                        sprites.drawFlipped(frames[particle.seed], particle.x, particle.y, 0, 3, c);
                    }
                }
                return;
            // Particles below frameIndex 2 use tiles and the rest use difficulty. Each takes row
            // particle.row and advances its column every two seed counts, wrapping within that
            // row.
            case 120:
                if (super.frame < 10) {
                    sprites.draw(super.frame / 2, x, y, flip, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).frameIndex < 2) {
                        tiles.drawFlipped(particle.row * tiles.columns + particle.seed / 2 % tiles.columns,
                                particle.x, particle.y, 0, 3, c);
                    } else {
                        difficulty.drawFlipped(particle.row * difficulty.columns + particle.seed / 2 % difficulty.columns,
                                particle.x, particle.y, 0, 3, c);
                    }
                }
                return;
            // Writes tint as the colour index frame / 2, clamped to the last entry. For example, a
            // 4-entry table at tick 9 gives 4, clamped to 3. From tick 10, odd ticks skip the
            // fill, so the screen flashes.
            case 121:
                tint = super.frame / 2;
                if (tint >= frames.length) {
                    tint = frames.length - 1;
                }
                if (super.frame >= 10 && super.frame % 2 != 0) {
                    break;
                }
                // Fill the whole visible screen with the current colour.
                c.setColor(frames[tint]);
                c.fillRect(Camera.main.x, Camera.main.y, Display.screenWidth, Display.screenHeight);
                return;
            case 122:
                sprites.drawFlipped(super.frame / frameDivisor, x, y, flip, 3, c);
                return;
            case 123:
                sprites.drawFlipped(mode * sprites.columns + super.frame / frameDivisor, x, y, flip, 3, c);
                return;
            // A table value of 5 draws two 30×21 regions side by side, taken from x 0 and x 19 of
            // the image. Other values draw that frame normally. The table is indexed by the raw
            // tick with no bound check.
            case 124:
                if (frames[super.frame] == 5) {
                    if (sprites.getImage() != null) {
                        c.drawRegion(sprites.getImage(), 0, 0, 30, 21, 0, x - 15, y, 3);
                        c.drawRegion(sprites.getImage(), 19, 0, 30, 21, 0, x + 15, y, 3);
                        return;
                    }
                    break;
                }
                sprites.drawFlipped(frames[super.frame], x, y, 0, 3, c);
                return;
            // Ticks 0–2 and 11–13 shift x by MathUtil.nextNonZero(3), so the sprite shakes.
            case 125:
                {
                    int drawX = x;
                    if (super.frame < 3 || super.frame > 10 && super.frame < 14) {
                        drawX += MathUtil.nextNonZero(3);
                    }
                    sprites.drawFlipped(frames[super.frame], drawX, y, 0, 33, c);
                    return;
                }
            // Facing 0 or 3 draws the even frame of pair mode, and other facings draw the odd one.
            // The body is in hundredths. With tint 1, the extra tiles frame is 1 / 2 = 0. Bullets
            // of kind 0 animate from tiles by counter / 2, and kind 1 uses difficulty frame 0.
            case 126:
                if (facing != 0 && facing != 3) {
                    sprites.draw((mode << 1) + 1, x / 100, y / 100, flip, 3, c);
                } else {
                    sprites.draw(mode << 1, x / 100, y / 100, flip, 3, c);
                }
                if (tint == 1) {
                    tiles.draw(tint / 2 % tiles.frameCount, px, py, flip, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Bullet bullet;
                    if ((bullet = (Bullet) particles.get(i)).kind == 0) {
                        tiles.draw(bullet.counter / 2 % tiles.frameCount, bullet.x, bullet.y, flip, 3, c);
                    }
                    if (bullet.kind == 1) {
                        difficulty.draw(0, bullet.x, bullet.y, flip, 3, c);
                    }
                }
                return;
            // Mode values whose last digit is above 3 alternate between the two frames of pair
            // tint every three ticks. Other modes hold the first frame of the pair.
            case 127:
                {
                    int drawY = y;
                    if (super.frame < offsets.length) {
                        drawY -= offsets[super.frame];
                    }
                    if (mode % 10 > 3) {
                        sprites.drawFlipped((tint << 1) + super.frame / 3 % 2, x, drawY, 0, 3, c);
                        return;
                    }
                    sprites.drawFlipped(tint << 1, x, drawY, 0, 3, c);
                    return;
                }
            case 128:
                sprites.draw(mode << 1, x / 100, y / 100, flip, 3, c);
                return;
            case 130:
                if (target != null) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        sprites.drawFlipped(particle.frameIndex, target.x + particle.x, target.y + particle.y, 0, 33, c);
                    }
                    return;
                }
                break;
            case 131:
                if (target != null) {
                    sprites.drawFlipped(3 + super.frame / 2 % sprites.columns, target.x, target.y + 4, 0, 33, c);
                    return;
                }
                break;
            // Mode 1 picks a random frame among the first three of its row. Other modes count down
            // from column 3, so tick 0 shows 3 and tick 3 shows 0.
            case 132:
                if (mode == 1) {
                    sprites.drawFlipped(mode * sprites.columns + MathUtil.nextInt(3), x, y, 0, 3, c);
                    return;
                }
                sprites.drawFlipped(mode * sprites.columns + (3 - super.frame), x, y, 0, 3, c);
                return;
            // Frame 1 is the body. Ticks 0–1 and the last three ticks from duration - 2 on show
            // frame 0.
            case 133:
                {
                    int frameNo = 1;
                    if (super.frame < 2 || super.frame > duration - 3) {
                        frameNo = 0;
                    }
                    sprites.draw(frameNo, x, y, 0, 3, c);
                    return;
                }
            // In the middle phase, tiles adds a random cell from row mode, offset 38 px left and
            // 40 px up, with anchor 0.
            case 134:
                if (super.frame >= 2 && super.frame <= duration - 3) {
                    sprites.draw(1, x, y, 0, 3, c);
                    tiles.drawFlipped(mode * tiles.columns + MathUtil.nextInt(3), x - 38, y - 40, 0, 0, c);
                    return;
                }
                sprites.draw(0, x, y, 0, 3, c);
                return;
            // Every frame listed in this tick's row is drawn at the same spot, in row order, so
            // later entries cover earlier ones.
            case 136:
                if (super.frame < cellGrid.length) {
                    for (int i = 0; i < cellGrid[super.frame].length; i++) {
                        sprites.drawFlipped(cellGrid[super.frame][i], x, y, 0, 3, c);
                    }
                    return;
                }
                break;
            case 137:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(particle.seed / 4 % sprites.frameCount, particle.x, particle.y, flip, 33, c);
                }
                return;
            case 138:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.drawFlipped((particle.frameIndex << 2) + particle.seed % sprites.frameCount,
                            particle.x, particle.y, flip, 3, c);
                }
                return;
            // A negative table entry means nothing is drawn on that tick.
            case 139:
                if (frames[super.frame] >= 0) {
                    sprites.drawFlipped(frames[super.frame], x, y, 0, 33, c);
                    return;
                }
                break;
            // shift rotates the starting particle. When an index runs past the end it wraps to 0,
            // so with shift 1 the order is 1, 2, …, n-1, 0 and each particle is still drawn once.
            // tint is overwritten with a random frame, and with 3 once the tick reaches duration -
            // 1.
            case 140:
            case 167:
                {
                    int shift = MathUtil.nextInt(2);
                    for (int i = 0; i < particles.size(); i++) {
                        int index;
                        if ((index = i + shift) >= particles.size()) {
                            index = 0;
                        }
                        Particle particle;
                        if ((particle = (Particle) particles.get(index)).frameIndex == 1) {
                            if (super.frame > duration - 2) {
                                tint = 3;
                            } else {
                                tint = MathUtil.nextInt(3);
                            }
                            // frameIndex 1 particles appear only in type 140. Type 167 draws just
                            // the others, pushed 10 px forward by flip and 10 px down.
                            if (effectType == 140) {
                                sprites.drawFlipped(tint, particle.x, particle.y, 0, 33, c);
                            }
                        } else {
                            if (super.frame > duration - 2) {
                                tint = 3;
                            } else {
                                tint = MathUtil.nextInt(3);
                            }
                            int offsetX = 0;
                            int offsetY = 0;
                            if (effectType == 167) {
                                if (flip == 0) {
                                    offsetX = 10;
                                } else if (flip == 2) {
                                    offsetX = -10;
                                }
                                offsetY = 10;
                            }
                            tiles.drawFlipped(tint, particle.x + offsetX, particle.y + offsetY, 0, 33, c);
                        }
                    }
                    return;
                }
            // The cycle runs 0–3. Steps 2 and 3 go through drawFlipped and steps 0 and 1 through
            // drawAlternate.
            case 141:
                if (super.frame / frameDivisor % 4 > 1) {
                    sprites.drawFlipped(super.frame / frameDivisor % 4, x, y, flip, 33, c);
                    return;
                }
                sprites.drawAlternate(super.frame / frameDivisor % 4, x, y, flip, 33, c);
                return;
            // Table value 4 draws only the lower half of its cell. With frameHeight 21 the source
            // starts at y 11 and is 10 px tall.
            case 142:
                if (super.frame < frames.length && sprites.getImage() != null) {
                    if (frames[super.frame] == 4) {
                        c.drawRegion(sprites.getImage(), frames[super.frame] * sprites.frameWidth,
                                sprites.frameHeight - sprites.frameHeight / 2, sprites.frameWidth,
                                sprites.frameHeight / 2, 0, x, y, 33);
                        return;
                    }
                    c.drawRegion(sprites.getImage(), frames[super.frame] * sprites.frameWidth, 0,
                            sprites.frameWidth, sprites.frameHeight, 0, x, y, 33);
                    return;
                }
                break;
            // Particles are in thousandths and cycle through frames 3–5 by seed.
            case 146:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.draw(3 + particle.seed % 3, particle.x / 1000, particle.y / 1000, flip, 3, c);
                }
                return;
            case 147:
                drawParticles(c);
                return;
            case 148:
                sprites.drawFlipped(0, x, y, 0, 3, c);
                return;
            case 149:
                sprites.drawFlipped(super.frame / frameDivisor % sprites.frameCount, x, y, flip, 33, c);
                return;
            case 151:
                sprites.drawFlipped(mode * sprites.columns + super.frame / frameDivisor % sprites.columns,
                        x, y, flip, 3, c);
                return;
            // The table loops with the tick, and negative entries are blank ticks.
            case 152:
                if (frames[super.frame % frames.length] >= 0) {
                    sprites.draw(frames[super.frame % frames.length], x, y, flip, 33, c);
                    return;
                }
                break;
            // Each particle is drawn only on a random half of calls, with a random one of four
            // frames in its block, so the cloud sparkles.
            case 153:
                sprites.draw(tint, x, y, 0, 33, c);
                tiles.draw(MathUtil.nextInt(4), x, y - 4, 0, 33, c);
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    if (MathUtil.nextInt(2) == 0) {
                        difficulty.drawFlipped(MathUtil.nextInt(4) + (particle.frameIndex << 2),
                                particle.x, particle.y, flip, 3, c);
                    }
                }
                return;
            // Connects each particle to the next and the last back to the first, closing the
            // outline. An empty list draws nothing, and a single particle gives a zero-length
            // line. The colour steps through colors once per tick.
            case 154:
                c.setColor(colors[super.frame % colors.length]);
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    Particle next;
                    if (i < particles.size() - 1) {
                        next = (Particle) particles.get(i + 1);
                    } else {
                        next = (Particle) particles.get(0);
                    }
                    c.drawLine(particle.x, particle.y, next.x, next.y);
                }
                return;
            case 155:
                c.setColor(colors[super.frame % colors.length]);
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    // The index adds seed % 9 to frame % frameCount without a final wrap, so it
                    // can reach 8 + frameCount - 1.
                    sprites.drawFlipped(particle.seed % 9 + super.frame % sprites.frameCount,
                            particle.x, particle.y, 0, 3, c);
                }
                return;
            case 156:
                sprites.draw(Globals.fxBase, x, y + py, flip, 33, c);
                return;
            // Ticks 0–9 loop frames 0–2 every two ticks. From tick 10 the frame climbs as 3 +
            // (frame - 10) / 2.
            case 157:
                if (super.frame >= 10) {
                    sprites.drawFlipped(3 + (super.frame - 10) / 2, x, y, flip, 33, c);
                    return;
                }
                sprites.drawFlipped(super.frame / 2 % 3, x, y, flip, 33, c);
                return;
            // The tiles piece sits three spacings left of px until tick 35. The markers piece sits
            // thirteen spacings left and rises 1 px every 8 ticks until tick 30. Particles sparkle
            // as in case 153.
            case 158:
                if (super.frame < 35) {
                    tiles.draw(0, px - spacing * 3, py + 12, flip, 33, c);
                }
                sprites.draw(super.frame / 3 % sprites.frameCount, x, y + 5, flip, 33, c);
                if (super.frame < 30) {
                    markers.draw(MathUtil.nextInt(4), px - spacing * 13, py + 6 - super.frame / 8, flip, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    if (MathUtil.nextInt(2) == 0) {
                        difficulty.drawFlipped(MathUtil.nextInt(4) + (particle.frameIndex << 2),
                                particle.x, particle.y, flip, 3, c);
                    }
                }
                return;
            // Hidden particles are skipped, and visible ones use their type as flip.
            case 160:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if (!(particle = (Particle) particles.get(i)).hidden) {
                        sprites.drawFlipped(mode * sprites.columns + particle.frameIndex,
                                particle.x, particle.y, particle.type, 3, c);
                    }
                }
                return;
            // Three phases. For 20 - attackTimer ticks a still frame shows. For the next extraTime
            // ticks, cellGrid[gridRow] supplies the tiles frame. Then only particles remain. For
            // example, attackTimer 5 and extraTime 4 give a still frame on ticks 0–14 and table
            // columns 0–3 on ticks 15–18.
            case 161:
                if (super.frame < 20 - attackTimer) {
                    sprites.drawFlipped(mode * sprites.columns + tint, x, y, 0, 3, c);
                } else if (super.frame < 20 + extraTime - attackTimer) {
                    tiles.drawFlipped(mode * tiles.columns + cellGrid[gridRow][super.frame - (20 - attackTimer)],
                            x, y, 0, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    sprites.drawFlipped(mode * sprites.columns + particle.frameIndex,
                            particle.x / 100, particle.y / 100, 0, 3, c);
                }
                return;
            case 162:
                if (super.frame > 115 && super.frame < 165) {
                    sprites.draw(super.frame / 3 % sprites.columns, x / 100, y / 100, flip, 3, c);
                }
                // The tiles image is revealed from the top, 15 px taller each tick: 30 px at tick
                // 20, 90 px at tick 24. From tick 25 the full 90 px strip is drawn.
                if (super.frame >= 20 && super.frame < 25) {
                    if (tiles.getImage() != null) {
                        c.drawRegion(tiles.getImage(), 0, 0, tiles.frameWidth, 30 + (super.frame - 20) * 15, 0,
                                px, py, 33);
                    }
                } else if (super.frame >= 25) {
                    c.drawRegion(tiles.getImage(), 0, 0, tiles.frameWidth, 90, 0, px, py, 33);
                }
                difficulty.draw(super.frame / 3 % difficulty.columns, px, py + 5, flip, 33, c);
                // Until tick 60, the markers piece at x jitters sideways by
                // MathUtil.nextNonZero(2).
                if (super.frame < 60) {
                    markers.draw(0, x + MathUtil.nextNonZero(2), y, flip, 3, c);
                    return;
                }
                break;
            case 163:
                sprites.draw(super.frame / 3 % sprites.columns, px, py - 6, flip, 33, c);
                return;
            // These types draw nothing in drawEffect.
            case 164:
                return;
            // Drawn at the anchor actor's mid-height using the inherited baseFrame.
            case 165:
                sprites.draw(super.baseFrame, anchor.x, anchor.y - anchor.height / 2, 0, 3, c);
                return;
            case 166:
                return;
            case 168:
                if (super.frame < 10) {
                    sprites.draw(super.frame / 2, x, y, flip, 3, c);
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) particles.get(i)).frameIndex < 2) {
                        tiles.drawFlipped(particle.row * tiles.columns + particle.seed / 2 % tiles.columns,
                                particle.x, particle.y, 0, 3, c);
                    } else {
                        difficulty.drawFlipped(particle.row * difficulty.columns + particle.seed / 2 % difficulty.columns,
                                particle.x, particle.y, 0, 3, c);
                    }
                }
                return;
            case 169:
                if (super.frame < 10) {
                    sprites.draw(super.frame / 2, x, y, flip, 3, c);
                    return;
                }
                break;
            case 172:
                sprites.drawFlipped(super.frame / 3, x, y, 0, 33, c);
                return;
            case 173:
                sprites.draw(super.frame / 2, x, y, flip, 3, c);
                return;
            case 174:
                sprites.draw(super.frame / 2 % sprites.frameCount, anchor.x, anchor.y, 0, 33, c);
                return;
            // The markers piece sits 83 px below y and the difficulty frame uses anchor 17. Both
            // take a random flip each call, and the tiles piece shows on even ticks only.
            case 175:
                markers.draw(super.frame / 2 % markers.frameCount, x, y + 73 + 10, MathUtil.nextInt(2) << 1, 33, c);
                difficulty.draw(0, x, y, MathUtil.nextInt(2) << 1, 17, c);
                if (super.frame % 2 == 0) {
                    tiles.draw(0, x, y + 12, flip, 3, c);
                }
                sprites.draw(3, x, y, flip, 3, c);
                return;
            case 176:
                sprites.draw(super.frame, x, y, flip, 3, c);
                return;
            // Unknown types draw nothing.
            default:
                return;
            }
        } catch (Exception e) {
            new StringBuffer("loi End typeeff=").append(effectType).toString();
            // The failure is printed and the method returns normally, so whatever the case drew
            // before the exception stays on screen.
            e.printStackTrace();
        }
    }

    // Draws the particles, then the main frame taken from frameSequence.
    private void drawParticles(PaintContext c) {
        // With tint 1, each particle gets a random tiles column underneath it, but only when tiles
        // and its overlay exist. All frames here start at 6, so the first six frames of the sheet
        // are not used.
        if (tint == 1) {
            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                if (tiles != null && tiles.overlay != null) {
                    tiles.drawFlipped(MathUtil.nextInt(tiles.columns), particle.x, particle.y, 0, 3, c);
                }
                sprites.drawFlipped(6 + particle.frameIndex, particle.x, particle.y, 0, 3, c);
            }
        } else {
            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                sprites.drawFlipped(6 + particle.frameIndex, particle.x, particle.y, 0, 3, c);
            }
        }
        // frameSequence is indexed by the raw tick, so it needs at least duration entries.
        if (super.frame < duration) {
            sprites.drawFlipped(6 + frameSequence[super.frame], x, y, flip, 3, c);
        }
    }

    // Draws one of three frames per tint row: start, middle and fade-out near the end of duration.
    private void drawFlash(PaintContext c) {
        // With duration 12: ticks 0–1 give step 1, ticks 2–8 give 0, ticks 9–10 give 1, and ticks
        // 11–12 give 2.
        int step = 0;
        if (super.frame < 2) {
            step = 1;
        } else if (super.frame > duration - 4) {
            step = 2 - (duration - super.frame) / 2;
        }
        sprites.drawFlipped(tint * 3 + step, x, y, flip, 3, c);
    }

    // Draws the effect shifted by the given offset.
    public final void drawWithOffset(PaintContext c, int offX, int offY) {
        // Only types 95, 100, 144 and 145 draw here, with every position shifted by offX, offY.
        // There is no try block, so exceptions reach the caller.
        switch (effectType) {
        // Each particle is a 1 px wide vertical bar whose height is its type, all in one fixed
        // colour.
        case 95:
            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.get(i);
                c.setColor(-1767416);
                c.fillRect(particle.x + offX, particle.y + offY, 1, particle.type);
            }
            return;
        case 100:
            sprites.draw(super.frame / frameDivisor % sprites.frameCount, x + offX, y + offY, flip, 3, c);
            return;
        // Same beam drawing as case 30 in drawEffect, with the offset added after converting from
        // thousandths.
        case 144:
        case 145:
            for (int i = 0; i < particles.size(); i++) {
                Beam beam;
                if ((beam = (Beam) particles.get(i)) != null) {
                    int color = 0;
                    if (i / 2 < colors.length) {
                        color = colors[i / 2];
                    }
                    c.setColor(color);
                    c.drawLine(offX + beam.x1 / 1000, offY + beam.y1 / 1000, offX + beam.x2 / 1000,
                            offY + beam.y2 / 1000);
                    if (beam.dashed) {
                        c.drawLine(offX + beam.x1 / 1000 + 1, offY + beam.y1 / 1000,
                                offX + beam.x2 / 1000 + 1, offY + beam.y2 / 1000);
                    }
                }
            }
            break;
        default:
            break;
        }
    }
}
